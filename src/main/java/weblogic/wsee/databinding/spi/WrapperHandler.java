package weblogic.wsee.databinding.spi;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import weblogic.wsee.message.Attachments;

/**
 * Reads and writes one document/literal wrapper element, one child element per part.
 */
public interface WrapperHandler {
    /**
     * Writes the wrapper element with one child per part, from the values in part order.
     */
    void serialize(Object[] values, XMLStreamWriter w, Attachments att);

    /**
     * Reads the wrapper element, the reader on its start tag, into the values in part order
     * (null for a missing child), and leaves the reader past its end tag.
     */
    Object[] deserialize(XMLStreamReader r, Attachments att);
}
