package weblogic.wsee.databinding.spi.util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.ws.WebServiceException;

import weblogic.wsee.databinding.XmlBindingHandler;
import weblogic.wsee.databinding.XsRuntime;
import weblogic.wsee.databinding.spi.WrapperHandler;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsRuntimeExConfig;
import weblogic.wsee.databinding.spi.mapping.ParameterMapping;
import weblogic.wsee.databinding.spi.mapping.ParameterWrapper;
import weblogic.wsee.message.Attachments;

/**
 * The wrapper element around the parts of an operation's request or response; each child is
 * read and written by a plug-in's runtime configured with the parts' bindings.
 */
public abstract class WrapperHandlerBase implements WrapperHandler {
    private QName m_elementName;
    private List<XmlBindingHandler<Object>> m_handlers = new ArrayList<XmlBindingHandler<Object>>();

    protected WrapperHandlerBase(XsRuntime runtime, ParameterWrapper model, ParameterMapping returnValue,
                                 List<ParameterMapping> params) {
        m_elementName = model.getElementName();
        // The order is fixed: return value first, then params in order; m_handlers and every
        // values array share these indexes.
        List<XmlTypeBindingInfo<Type>> parts = new ArrayList<XmlTypeBindingInfo<Type>>();
        if (returnValue != null)
            parts.add(returnValue.getTypeBindingInfo());
        for (ParameterMapping p : params)
            parts.add(p.getTypeBindingInfo());
        // One config call with all parts comes before any handler is made, so the runtime knows
        // every binding; the set drops duplicates, while the list keeps the order.
        runtime.config(new XsRuntimeExConfig(new HashSet<XmlTypeBindingInfo<Type>>(parts),
                m_elementName.getNamespaceURI(), null, null));
        for (XmlTypeBindingInfo<Type> part : parts)
            m_handlers.add(runtime.<Object>xmlBindingHandler(part));
    }

    public void serialize(Object[] values, XMLStreamWriter w, Attachments att) {
        try {
            w.writeStartElement(m_elementName.getPrefix(), m_elementName.getLocalPart(), m_elementName.getNamespaceURI());
            // Declares the wrapper's prefix on it so the children can use it.
            w.writeNamespace(m_elementName.getPrefix(), m_elementName.getNamespaceURI());
            // A null value writes no child element at all.
            for (int i = 0; i < values.length; i++)
                if (values[i] != null)
                    m_handlers.get(i).serialize(values[i], w, att);
            w.writeEndElement();
        } catch (XMLStreamException e) {
            throw new WebServiceException(WsDatabindingLogger.databindingError(e), e);
        }
    }

    public Object[] deserialize(XMLStreamReader r, Attachments att) {
        Object[] values = new Object[m_handlers.size()];
        try {
            // Moves from the wrapper's start tag to its first child, or to its end tag when it is
            // empty.
            r.nextTag();
            while (r.isStartElement()) {
                int i = 0;
                // Children are matched by element name, not position, so a missing child leaves
                // its slot null.
                while (!r.getName().equals(m_handlers.get(i).getXmlTag()))
                    i++;
                values[i] = m_handlers.get(i).deserialize(r, att);
                // A handler may stop past its element on whitespace rather than on a tag; nextTag
                // skips that text.
                if (!r.isStartElement() && !r.isEndElement())
                    r.nextTag();
            }
            // Steps past the wrapper's end tag; the next event belongs to the caller.
            r.next();
        } catch (XMLStreamException e) {
            throw new WebServiceException(WsDatabindingLogger.databindingError(e), e);
        }
        return values;
    }
}
