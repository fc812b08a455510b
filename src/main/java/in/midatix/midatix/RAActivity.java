package in.midatix.midatix;

/**
 * The Rent Agreement form: ATSActivity on its own page, title and PDF name.
 */
public class RAActivity extends ATSActivity {

    public RAActivity() {
        title = "Rent Agreement";
        page = "https://formsite.example/form7m/";
    }
}
