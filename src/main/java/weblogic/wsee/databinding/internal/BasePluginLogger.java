/*
 * Gives subclasses one shared JDK logger tied to a message resource bundle, and turns message ids
 * into readable text. A static initializer creates the logger with the bundle name before any
 * method runs. The bundle itself is fetched from the logger on first use and cached in a static
 * field. The getString overloads look up an id and apply MessageFormat when parameters are given;
 * on any failure they log a warning and return the id itself, so a missing message never throws.
 */
package weblogic.wsee.databinding.internal;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.logging.annotation.LogMessagesResourceBundle;

public abstract class BasePluginLogger {
    public static final String MESSAGE_PREFIX = "SOAPWS-DATABIND-";
    @LogMessagesResourceBundle
    public static final String PLUGINS_LOG_RESOURCE_NAME = "weblogic.wsee.databinding.internal.DatabindingPluginLogMessages";
    public static final String PLUGINS_LOGGER_NAME = "weblogic.wsee.databinding.internal";
    private static Logger m_logger;
    /**
     * Null until the first lookup copies it from the logger, after which it is reused.
     */
    private static ResourceBundle m_resourceBdl;
    
    public BasePluginLogger() {
    }

    public static Logger getLogger() {
        return m_logger;
    }

    public static ResourceBundle getResourceBundle() {
        if(m_resourceBdl == null)
            m_resourceBdl = m_logger.getResourceBundle();
        return m_resourceBdl;
    }
    
    protected static final String getString(String resId, Object ... params) {
        // A null varargs array, as in getString(id, (Object[]) null), goes to the plain lookup
        // instead of reaching MessageFormat.
        if(params == null)
            return getString(resId);
        String message = null;
        try {
            if(m_resourceBdl == null)
                m_resourceBdl = m_logger.getResourceBundle();
            // Parameters fill the numbered placeholders: the pattern "Bad {0}" with params ("x")
            // gives "Bad x".
            message = MessageFormat.format(m_resourceBdl.getString(resId), params);
        } catch (Exception ex) {
            logFailure(resId, ex);
            // Returning the id keeps callers working when the key is missing or formatting fails.
            return resId;
        }
        return message;
    }
    
    protected static final String getString(String resId) {
        String message = null;
        try {
            if(m_resourceBdl == null)
                m_resourceBdl = m_logger.getResourceBundle();
            message = m_resourceBdl.getString(resId);
        } catch (Exception ex) {
            logFailure(resId, ex);
            return resId;
        }
        return message;
    }

    private static final void logFailure(String resId, Exception e)
    {
        Logger lg = getLogger();
        // The level check comes first so the warning string is only built when it will be logged.
        if (lg.isLoggable(Level.WARNING))
            lg.log(Level.WARNING, resId + ": Failed to retrieve message text due to " + e.getClass().getName() + ": " + e.getMessage());
    }
    
    static  {
        m_resourceBdl = null;
        // Passing the bundle name attaches the bundle to the named logger, which getResourceBundle
        // later reads back.
        m_logger = Logger.getLogger(PLUGINS_LOGGER_NAME , PLUGINS_LOG_RESOURCE_NAME );
    }
}
