/*
 * Builds the text of a databinding error from the exception's toString.
 */
package weblogic.wsee.databinding.spi.util;

/**
 * Messages of the databinding.
 */
public class WsDatabindingLogger {
    public static String databindingError(Exception e) {
        return "Databinding failed: " + e;
    }
}
