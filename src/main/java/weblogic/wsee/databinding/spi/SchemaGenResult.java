package weblogic.wsee.databinding.spi;

import javax.xml.namespace.QName;

/**
 * The result of a generation of XML schemas from Java types.
 */
public abstract class SchemaGenResult extends GenerationResult {
    /**
     * vt must be the same object that was passed in, because lookups go by identity.
     */
    public abstract QName getTypeName(XmlTypeBindingInfo vt);

    public abstract String getMimeType(XmlTypeBindingInfo vt);
}
