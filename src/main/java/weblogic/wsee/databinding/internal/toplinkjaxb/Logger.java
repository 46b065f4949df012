package weblogic.wsee.databinding.internal.toplinkjaxb;

import java.util.logging.Level;

import weblogic.wsee.databinding.internal.BasePluginLogger;

/**
 * The logger of the plug-in: debug at FINE, error at SEVERE.
 */
class Logger {

    /**
     * The logger is looked up on every call and never cached.
     */
    private java.util.logging.Logger getLogger() {

        return BasePluginLogger.getLogger();
    }

    public boolean isDebugEnabled() {

        return getLogger().isLoggable(Level.FINE);
    }

    public void debug(String msg) {

        getLogger().log(Level.FINE, msg);
    }

    /* logs the text as it is, with no message format applied */
    public void debugNoFormat(String msg) {

        // The text is passed as the only parameter of "{0}", so braces or quotes in it are never
        // read as a pattern.
        getLogger().log(Level.FINE, "{0}", msg);
    }

    public void error(String msg) {

        getLogger().log(Level.SEVERE, msg);
    }

    public void error(String msg, Throwable t) {

        getLogger().log(Level.SEVERE, msg, t);
    }
}
