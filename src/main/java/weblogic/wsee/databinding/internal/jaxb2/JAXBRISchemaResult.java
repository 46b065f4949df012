/*
 * Answers schema-generation queries from a JAXB RI context that was already built: the XML type
 * name for a Java class, and the MIME type through the shared tool helper.
 */
package weblogic.wsee.databinding.internal.jaxb2;

import com.sun.xml.bind.api.JAXBRIContext;
import com.sun.xml.bind.api.TypeReference;

import javax.xml.namespace.QName;

import weblogic.wsee.databinding.spi.SchemaGenResult;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.util.XsToolBase;

public class JAXBRISchemaResult extends SchemaGenResult {
    protected JAXBRIContext jaxbContext;

    public JAXBRISchemaResult(JAXBRIContext context) {
        this.jaxbContext = context;
    }

    public QName getTypeName(XmlTypeBindingInfo vt) {
        Class<?> type = (Class<?>) vt.getJavaType();
        // The QName is a placeholder; only the class and its annotations decide the type name. The
        // cast assumes the binding's Java type is a Class.
        TypeReference tr = new TypeReference(new QName("tmp", "tmp"), type, type.getAnnotations());
        return jaxbContext.getTypeName(tr);
    }
    
    public String getMimeType(XmlTypeBindingInfo xtb) {
      return XsToolBase.getMimeType(xtb);
    }    
}
