/*
 * Calls ExceptionUtils.throwException and MixinUtils.throwException with a checked IOException and
 * checks that the very same instance comes out, not a wrapper. Catching Throwable lets each test
 * see whatever is thrown.
 */
package mixins;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.mixins.fusionreactor.api.ExceptionUtils;
import java.mixins.fusionreactor.api.MixinUtils;

import org.junit.Test;

/** The wrappers rethrow a trapped checked exception as itself, never wrapped. */
public class ThrowExceptionTest {

    @Test
    public void exceptionUtilsRethrowsCheckedExceptionUnwrapped() {
        IOException checked = new IOException("disk");
        try {
            ExceptionUtils.throwException(checked);
            // If the call returns, the AssertionError from fail is caught below and then fails
            // assertSame.
            fail("returned");
        } catch (Throwable t) {
            assertSame(checked, t);
        }
    }

    @Test
    public void mixinUtilsRethrowsCheckedExceptionUnwrapped() {
        IOException checked = new IOException("disk");
        try {
            MixinUtils.throwException(checked);
            fail("returned");
        } catch (Throwable t) {
            assertSame(checked, t);
        }
    }
}
