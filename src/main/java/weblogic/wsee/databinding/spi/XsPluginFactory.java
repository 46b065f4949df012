package weblogic.wsee.databinding.spi;

import weblogic.wsee.databinding.XsRuntime;
import weblogic.wsee.databinding.XsTool;

/**
 * The entry point by which a host loads an XML-schema databinding plug-in.
 */
public interface XsPluginFactory {
    /**
     * Host makes the factory by reflection and calls only one of these per command.
     */
    XsRuntime createXsRuntime();

    XsTool createXsTool();
}
