package weblogic.wsee.databinding;

import java.lang.reflect.Type;
import java.util.List;

import weblogic.wsee.databinding.spi.TypeValidator;
import weblogic.wsee.databinding.spi.WrapperHandler;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsRuntimeExConfig;
import weblogic.wsee.databinding.spi.mapping.ParameterMapping;
import weblogic.wsee.databinding.spi.mapping.ParameterWrapper;

/**
 * The runtime of an XML-schema databinding plug-in: reads and writes values as XML.
 */
public interface XsRuntime {
    /**
     * Host calls this before it asks for any handler.
     */
    void config(XsRuntimeExConfig config);

    <T> XmlBindingHandler<T> xmlBindingHandler(XmlTypeBindingInfo<Type> info);

    /**
     * The handler of one wrapper element whose children are the return value (when not null), then the params.
     */
    WrapperHandler wrapperHandler(ParameterWrapper model, ParameterMapping returnValue, List<ParameterMapping> params);

    /**
     * Tells which types this runtime accepts as global types.
     */
    TypeValidator typeValidator();
}
