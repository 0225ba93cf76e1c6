package java.mixins.fusionreactor.api;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public class MixinUtils {
    /**
     * Any value of _FR_DEBUG, even an empty one, turns debug output on. It is read once, when the
     * class loads.
     */
    public final static boolean FR_DEBUG = (System.getProperty("_FR_DEBUG")!=null);
    public static int JVM_JAVA_VERSION;
    static {
        try {
            // java.class.version is for example "52.0"; truncating it gives the class-file major
            // version, 52 for Java 8.
            JVM_JAVA_VERSION = (int)Float.parseFloat(System.getProperty("java.class.version"));
        } catch (NumberFormatException nfe){
            nfe.printStackTrace();
            // Falls back to 49, the Java 5 class-file version.
            JVM_JAVA_VERSION = 49;
        }
    }

    public static boolean isJava7() {
        // 51 is the Java 7 class-file version, so this is also true on every later Java version.
        return JVM_JAVA_VERSION >= 51;
    }

    /**
     * This will check to see that the {@link sun.misc.Unsafe} class exists within the
     * running JVM.
     * 
     * @return whether it does exist or not
     */
    private static boolean unsafeClassExists() {
        try {
            Class.forName("sun.misc.Unsafe");
            return true;
        } catch (Exception ex) {
    		debugLogError("Cannot use unsage",ex);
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
    		Field uns = Unsafe.class.getDeclaredField("theUnsafe");
        	uns.setAccessible(true);
        	return uns.get(null);
    	} catch (Exception ex) {debugLogError("Cannot getTheUnsafe",ex);}
    	return null;
    }

    /**
     * This is used to throw an exception via the unsafe class.
     * 
     * @param t the exception to throw
     */
    public static final void throwException(Throwable t) {
    	// Same throw path as ExceptionUtils, but failures to reach Unsafe are logged when
    	// debugging.
    	if(unsafeClassExists()) {
    		Unsafe unsafe = (Unsafe)getTheUnsafe();
    		if(unsafe != null) {
    			unsafe.throwException(t);
    		}
    	}
    	throw new RuntimeException(t);
    }
    public static void debugLogError(String msg, Throwable t) {
        // Outside debug mode, errors passed here are dropped without output.
        if (FR_DEBUG){
            System.err.println("FusionReactor Mixin ERROR: "+msg);
            if ( t != null ) {
                t.printStackTrace(System.err);
            }
        }
    }
}
