/*
 * Checks that the generator's constructors and add methods reject bad arguments with
 * IllegalArgumentException and an exact message, for both the one-root and the two-root
 * constructor.
 */
package at.priterio;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class InteractorGeneratorArgumentsTest {
    /**
     * The embedded NUL character cannot appear in a file path, so this value reaches the 'not
     * valid' message rather than the null check.
     */
    private static final String INVALID_PATH = "gen\0erated";

    /**
     * Returning an Executable lets assertAll run every case and report all failures together
     * instead of stopping at the first.
     */
    private static Executable refused(String message, Executable call) {
        return () -> assertEquals(message, assertThrows(IllegalArgumentException.class, call).getMessage());
    }

    @Test
    void constructorsRefuseMissingBasePackageAndMissingOrInvalidPaths() {
        // Each case breaks exactly one argument, so the message shows which check fired; every
        // path parameter is tried both null and invalid.
        assertAll(
                refused("The parameter 'basePackage' can not be null!", () -> new InteractorGenerator(null, "src")),
                refused("The parameter 'basePackage' can not be empty!", () -> new InteractorGenerator("", "src")),
                refused("The parameter 'appPath' can not be null!", () -> new InteractorGenerator("at.priterio", null)),
                refused("The 'appPath' you specified is not valid!", () -> new InteractorGenerator("at.priterio", INVALID_PATH)),
                refused("The parameter 'basePackage' can not be null!", () -> new InteractorGenerator(null, "app", "domain")),
                refused("The parameter 'basePackage' can not be empty!", () -> new InteractorGenerator("", "app", "domain")),
                refused("The parameter 'presenterPath' can not be null!", () -> new InteractorGenerator("at.priterio", null, "domain")),
                refused("The 'presenterPath' you specified is not valid!", () -> new InteractorGenerator("at.priterio", INVALID_PATH, "domain")),
                refused("The parameter 'domainPath' can not be null!", () -> new InteractorGenerator("at.priterio", "app", null)),
                refused("The 'domainPath' you specified is not valid!", () -> new InteractorGenerator("at.priterio", "app", INVALID_PATH)));
    }

    @Test
    void addingRefusesNullPresenterAndNullList() {
        // No generateAll follows, so the 'src' root is only validated and nothing is written.
        final InteractorGenerator generator = new InteractorGenerator("at.priterio", "src");
        assertAll(
                refused("The parameter 'presenter' can not be null!", () -> generator.addPresenter(null)),
                refused("The parameter 'presenters' can not be null!", () -> generator.addAllPresenters(null)));
    }
}
