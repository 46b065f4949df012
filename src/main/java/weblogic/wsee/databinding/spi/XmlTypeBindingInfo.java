package weblogic.wsee.databinding.spi;

import java.lang.annotation.Annotation;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * One XML element bound to a Java type. The plug-ins key maps by these objects, so equality is identity.
 */
public class XmlTypeBindingInfo<T> {
    /**
     * equals and hashCode are not overridden, so infos with the same name and type are still
     * distinct keys.
     */
    private QName m_name;
    private T m_javaType;
    private Annotation[] m_annotation;
    private boolean m_globalElement;
    private boolean m_repeatedElement;
    private Element[] m_xmlElementAnnotation;

    /**
     * The repeated flag starts false and the OXM elements start null until their setters are
     * called.
     */
    public XmlTypeBindingInfo(QName name, T javaType, Annotation[] annotation, boolean globalElement) {
        m_name = name;
        m_javaType = javaType;
        m_annotation = annotation;
        m_globalElement = globalElement;
    }

    public QName getName() {
        return m_name;
    }

    public T getJavaType() {
        return m_javaType;
    }

    /**
     * Changes the type but keeps the object's identity, so maps keyed by it still find it.
     */
    public void setJavaType(T javaType) {
        m_javaType = javaType;
    }

    public Annotation[] getAnnotation() {
        return m_annotation;
    }

    public boolean isGlobalElement() {
        return m_globalElement;
    }

    public boolean isRepeatedElement() {
        return m_repeatedElement;
    }

    public void setRepeatedElement(boolean repeatedElement) {
        m_repeatedElement = repeatedElement;
    }

    /**
     * @return the OXM xml-element DOM elements of this element
     */
    public Element[] getXmlElementAnnotation() {
        return m_xmlElementAnnotation;
    }

    public void setXmlElementAnnotation(Element[] xmlElementAnnotation) {
        m_xmlElementAnnotation = xmlElementAnnotation;
    }

    /**
     * @return this same object when its Java type is an X, else null
     */
    @SuppressWarnings("unchecked")
    public <X> XmlTypeBindingInfo<X> typed(Class<X> type) {
        // Checked with isInstance on the type object: typed(Class.class) gives this for a Class,
        // and null for a ParameterizedType.
        return type.isInstance(m_javaType) ? (XmlTypeBindingInfo<X>) this : null;
    }
}
