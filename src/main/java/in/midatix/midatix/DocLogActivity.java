package in.midatix.midatix;

/**
 * The sign-in that the agreement builder asks of a signed-out user; once signed in, the builder
 * opens.
 */
public class DocLogActivity extends LoginActivity {

    @Override
    Class<?> nextScreen() {
        return DocumentGeneratorActivity.class;
    }
}
