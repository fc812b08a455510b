package in.midatix.midatix;

/**
 * The Letter Of Intent (LOI) form: ATSActivity on its own page, title and PDF name.
 */
public class LOIActivity extends ATSActivity {

    public LOIActivity() {
        title = "Letter Of Intent (LOI)";
        page = "https://formsite.example/form4m/";
    }
}
