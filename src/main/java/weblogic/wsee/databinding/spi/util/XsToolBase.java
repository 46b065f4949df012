package weblogic.wsee.databinding.spi.util;

import java.lang.annotation.Annotation;

import javax.xml.bind.annotation.XmlMimeType;

import weblogic.wsee.databinding.XsTool;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;

/**
 * The base of the plug-ins' tools.
 */
public abstract class XsToolBase implements XsTool {
    /**
     * @return the value of the binding's @XmlMimeType, or null
     */
    public static String getMimeType(XmlTypeBindingInfo xtb) {
        // The annotation array may be null; the first @XmlMimeType found wins and other
        // annotations are ignored.
        if (xtb.getAnnotation() != null)
            for (Annotation a : xtb.getAnnotation())
                if (a instanceof XmlMimeType)
                    return ((XmlMimeType) a).value();
        return null;
    }
}
