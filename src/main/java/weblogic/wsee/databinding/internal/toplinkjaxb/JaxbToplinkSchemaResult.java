/*
 * Answers schema questions about binding infos from an EclipseLink context. The map from
 * TypeMappingInfo to schema type is taken once at construction. getTypeName is then two map
 * lookups: binding info to mapping, then mapping to QName.
 */
package weblogic.wsee.databinding.internal.toplinkjaxb;

import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.persistence.jaxb.JAXBContext;
import org.eclipse.persistence.jaxb.TypeMappingInfo;
import org.w3c.dom.Element;

import weblogic.wsee.databinding.spi.SchemaGenResult;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.util.XsToolBase;

public class JaxbToplinkSchemaResult extends SchemaGenResult {

    private static Logger log = new Logger();

    protected JAXBContext jaxbContext;
    protected Map<XmlTypeBindingInfo, TypeMappingInfo> mappings;
    protected Map<TypeMappingInfo, QName> typeNames;

    public JaxbToplinkSchemaResult(JAXBContext context, Map<XmlTypeBindingInfo,TypeMappingInfo> refs) {

        jaxbContext = context;
        mappings = refs;

        init();
    }

    private void init() {

        typeNames = jaxbContext.getTypeMappingInfoToSchemaType();
    }

    /*
     * (non-Javadoc)
     * 
     * @see weblogic.wsee.databinding.spi.SchemaGenResult#getTypeName(weblogic.wsee.databinding.spi.XmlTypeBindingInfo)
     */
    public QName getTypeName(XmlTypeBindingInfo vt) {

        TypeMappingInfo tmi = mappings.get(vt);
        // Null when the info has no mapping or the mapping has no schema type.
        return typeNames.get(tmi);
    }

    public String getMimeType(XmlTypeBindingInfo xtb) {

        // An explicit xml-mime-type attribute on the element annotation takes precedence;
        // otherwise the base tool derives the MIME type.
        Element xmlElem = JaxbToplinkPlugin.findXmlElement(xtb.getXmlElementAnnotation());
        if (xmlElem != null) {

            return xmlElem.getAttribute("xml-mime-type");
        } else {

            return XsToolBase.getMimeType(xtb);
        }
    }
}
