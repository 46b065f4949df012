package weblogic.wsee.databinding;

import org.w3c.dom.Element;

/**
 * One XML schema document handed to schema-to-Java generation.
 */
public class SchemaInfo {
    private String m_systemID;
    private Element m_schemaElement;
    private boolean m_imported;

    /**
     * @param imported true for a schema that only an import of another schema reaches
     */
    public SchemaInfo(String systemID, Element schemaElement, boolean imported) {
        m_systemID = systemID;
        m_schemaElement = schemaElement;
        // Host always passes false here.
        m_imported = imported;
    }

    public String getSystemID() {
        return m_systemID;
    }

    public Element getSchemaElement() {
        return m_schemaElement;
    }

    public boolean isImported() {
        return m_imported;
    }

    /**
     * This is read from the DOM on each call; getAttribute gives an empty string, not null, when
     * the attribute is absent.
     */
    public String getTargetNamespace() {
        return m_schemaElement.getAttribute("targetNamespace");
    }
}
