package in.midatix.midatix;

/**
 * The Leave & License Agreement form: ATSActivity on its own page, title and PDF name.
 */
public class LLAActivity extends ATSActivity {

    public LLAActivity() {
        title = "Leave & License Agreement";
        page = "https://formsite.example/form6m/";
    }
}
