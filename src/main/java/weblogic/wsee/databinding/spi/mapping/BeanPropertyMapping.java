/*
 * Describes one property of a generated value type, as returned when a wrapper is unpacked: its
 * Java property name, its element name and its value type. Every field starts null until a setter
 * fills it.
 */
package weblogic.wsee.databinding.spi.mapping;

import javax.xml.namespace.QName;

/**
 * One property of a value type: its name, its element and its type.
 */
public class BeanPropertyMapping {
    private String m_propertyName;
    private QName m_elementName;
    /**
     * Holds the raw Java type name as a string.
     */
    private ValueTypeMapping m_type;

    public String getPropertyName() {
        return m_propertyName;
    }

    public void setPropertyName(String propertyName) {
        m_propertyName = propertyName;
    }

    public QName getElementName() {
        return m_elementName;
    }

    public void setElementName(QName elementName) {
        m_elementName = elementName;
    }

    public ValueTypeMapping getType() {
        return m_type;
    }

    public void setType(ValueTypeMapping type) {
        m_type = type;
    }
}
