/*
 * Binds a document/literal wrapper element through the shared wrapper base class, supplying a
 * JaxbToplinkRuntime as the runtime for the wrapper's parts.
 */
package weblogic.wsee.databinding.internal.toplinkjaxb;

import java.util.List;

import weblogic.wsee.databinding.spi.mapping.ParameterMapping;
import weblogic.wsee.databinding.spi.mapping.ParameterWrapper;
import weblogic.wsee.databinding.spi.util.WrapperHandlerBase;

/**
 * A wrapper element whose parts are bound by this plug-in.
 */
class JaxbToplinkWrapperHandler extends WrapperHandlerBase {

    /**
     * The return value and the parameter list go to the base class unchanged.
     */
    public JaxbToplinkWrapperHandler(ParameterWrapper model, ParameterMapping returnValue, List<ParameterMapping> params) {

        // A fresh runtime is built for every handler rather than shared between handlers.
        super(new JaxbToplinkRuntime(), model, returnValue, params);
    }
}
