package java.mixins.fusionreactor.api;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public class ExceptionUtils
{
    /**
     * This will check to see that the {@link sun.misc.Unsafe} class exists within the
     * running JVM.
     *
     * @return whether it does exist or not
     */
    private static boolean unsafeClassExists() {
        try {
            // Looks the class up by name, so a failed lookup returns false instead of throwing.
            Class.forName("sun.misc.Unsafe");
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * This will return the Unsafe object using reflection. If this fails the method will return
     * <code>null</code>.
     *
     * @return the unsafe object or <code>null</code> if it failed
     */
    private static Object getTheUnsafe() {
        try {
            // theUnsafe is a private static field, so it needs setAccessible, and get takes null.
            Field uns = Unsafe.class.getDeclaredField("theUnsafe");
            uns.setAccessible(true);
            return uns.get(null);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * This is used to throw an exception via the unsafe class.
     * @param t the exception to throw
     */
    public static void throwException(Throwable t) {
        // Unsafe.throwException raises t unwrapped, even when t is checked, and does not return.
        // The RuntimeException is reached only when Unsafe cannot be obtained.
        if(unsafeClassExists()){
            Unsafe unsafe = (Unsafe)getTheUnsafe();
            if (unsafe != null) unsafe.throwException(t);
        }
        throw new RuntimeException(t);
    }


}
