package weblogic.wsee.databinding.spi;

/**
 * Tells which Java types a plug-in can bind as global types.
 */
public interface TypeValidator {
    /**
     * Takes a raw info, whatever its Java type parameter.
     */
    boolean supportedGlobalType(XmlTypeBindingInfo vt);
}
