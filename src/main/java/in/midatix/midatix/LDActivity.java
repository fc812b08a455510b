package in.midatix.midatix;

/**
 * The Lease Deed form: ATSActivity on its own page, title and PDF name.
 */
public class LDActivity extends ATSActivity {

    public LDActivity() {
        title = "Lease Deed";
        page = "https://formsite.example/form5m/";
    }
}
