package weblogic.wsee.databinding;

import java.lang.reflect.Type;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import weblogic.wsee.message.Attachments;

/**
 * Reads and writes the values of one XML element bound to a Java type.
 */
public interface XmlBindingHandler<T> {
    /**
     * Ties the handler to its runtime, along with its init parameters.
     */
    void setParent(XsRuntime parent, Map<String, Object> initParams);

    /**
     * Host passes null for att when there are no attachments.
     */
    T deserialize(XMLStreamReader xml, Attachments att);

    void serialize(T value, XMLStreamWriter w, Attachments att);

    Type getJavaType();

    QName getXmlTag();
}
