/*
 * Binds a document/literal wrapper element through the shared wrapper base class, supplying a
 * Jaxb2Runtime as the runtime for the wrapper's parts.
 */
package weblogic.wsee.databinding.internal.jaxb2;

import java.util.List;

import weblogic.wsee.databinding.spi.mapping.ParameterMapping;
import weblogic.wsee.databinding.spi.mapping.ParameterWrapper;
import weblogic.wsee.databinding.spi.util.WrapperHandlerBase;

/**
 * A wrapper element whose parts are bound by this plug-in.
 */
class Jaxb2WrapperHandler extends WrapperHandlerBase {
  /**
   * Each handler creates its own new runtime and passes it to the base class along with the
   * wrapper model, the return value and the parameters.
   */
  public Jaxb2WrapperHandler(ParameterWrapper model, ParameterMapping returnValue, List<ParameterMapping> params) {
    super(new Jaxb2Runtime(), model, returnValue, params);
  }
}
