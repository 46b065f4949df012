package weblogic.wsee.databinding.spi.util;

/**
 * Helpers of the databinding.
 */
public class Helper {
    /**
     * Loads a class with the given loader, the thread's context loader when it is null.
     */
    public static Class<?> classForName(String name, ClassLoader cl) throws ClassNotFoundException {
        if (cl == null)
            cl = Thread.currentThread().getContextClassLoader();
        // Passing false loads the class without running its static initializers yet.
        return Class.forName(name, false, cl);
    }
}
