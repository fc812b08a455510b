package in.midatix.midatix;

/**
 * One property type of the search carousel: its title and its picture.
 */
public class SnapData {
    String title;
    int image;

    public SnapData(String title, int image) {
        this.title = title;
        this.image = image;
    }
}
