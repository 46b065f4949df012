/*
 * Test fixtures and checks that run against any XsPluginFactory. They build bindings in the NS
 * namespace, capture generated files in a map through a ToolOutput, and parse XML to DOM or to a
 * StAX reader. checkRoundTrip and checkWrappers each create a runtime from the given plugin. They
 * write values with an XMLStreamWriter and read them back with an XMLStreamReader, so a plugin's
 * own test only passes in its factory.
 */
package weblogic.wsee.databinding.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import weblogic.wsee.databinding.XmlBindingHandler;
import weblogic.wsee.databinding.XsRuntime;
import weblogic.wsee.databinding.spi.ToolOutput;
import weblogic.wsee.databinding.spi.WrapperHandler;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsPluginFactory;
import weblogic.wsee.databinding.spi.XsRuntimeExConfig;
import weblogic.wsee.databinding.spi.mapping.ParameterMapping;
import weblogic.wsee.databinding.spi.mapping.ParameterWrapper;
import weblogic.wsee.message.Attachments;

/**
 * The host's part in the plug-ins' tests, and the checks that both plug-ins pass alike.
 */
public class HostSupport {
    public static final String NS = "urn:test";

    /**
     * The root type of the round-trip check. Its byte[] field is what is written either inline as
     * base64 or out as an attachment.
     */
    @XmlRootElement
    public static class Item {
        public String name;
        public int count;
        public byte[] data;
    }

    public static XmlTypeBindingInfo<Type> binding(String local, Type type, boolean global, Annotation... annotations) {
        return new XmlTypeBindingInfo<Type>(new QName(NS, local), type, annotations, global);
    }

    public static ToolOutput output(final Map<String, StringWriter> files) {
        // Each file name the tool asks for gets a fresh StringWriter in the map. A second request
        // for the same name replaces the earlier writer.
        return name -> {
            StringWriter w = new StringWriter();
            files.put(name, w);
            return w;
        };
    }

    public static Element parse(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps schema and binding elements in their namespaces when they are
        // handed to the plugins as DOM.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    public static XsRuntime runtime(XsPluginFactory plugin, XmlTypeBindingInfo<Type> binding) {
        XsRuntime rt = plugin.createXsRuntime();
        // The runtime is configured with just this one binding and with NS as the target
        // namespace.
        rt.config(new XsRuntimeExConfig(new HashSet<XmlTypeBindingInfo<Type>>(Collections.singleton(binding)), NS, null, null));
        return rt;
    }

    public static <T> String write(XmlBindingHandler<T> h, T value, Attachments att) throws Exception {
        StringWriter sw = new StringWriter();
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
        h.serialize(value, w, att);
        // flush pushes the writer's buffered output into the StringWriter before it is read.
        w.flush();
        return sw.toString();
    }

    /** A reader on the start tag of the document's root element. */
    public static XMLStreamReader reader(String xml) throws Exception {
        XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
        // nextTag skips the prolog, whitespace and comments to reach the root START_ELEMENT, where
        // the handlers expect to start.
        r.nextTag();
        return r;
    }

    /** Writes an item as its element and reads it back, its bytes inline and then as an attachment. */
    public static void checkRoundTrip(XsPluginFactory plugin) throws Exception {
        XmlTypeBindingInfo<Type> b = binding("item", Item.class, true);
        XmlBindingHandler<Item> h = runtime(plugin, b).xmlBindingHandler(b);
        Item item = new Item();
        item.name = "box";
        item.count = 3;
        item.data = new byte[] {1, 2, 3};

        String inline = write(h, item, null);
        // Without attachments the three bytes 1, 2, 3 are written as the base64 text "AQID".
        assertTrue(inline, inline.contains("<data>AQID</data>"));
        Item back = h.deserialize(reader(inline), null);
        assertEquals("box", back.name);
        assertEquals(3, back.count);
        assertArrayEquals(item.data, back.data);

        // With an Attachments object the bytes move out of the XML: the base64 text must be gone
        // and an xop Include reference must take its place. Reading back needs the same
        // Attachments to resolve that reference.
        Attachments att = new Attachments();
        String xop = write(h, item, att);
        assertFalse(xop, xop.contains("AQID"));
        assertTrue(xop, xop.contains("Include"));
        back = h.deserialize(reader(xop), att);
        assertArrayEquals(item.data, back.data);
    }

    /** Writes and reads a request wrapper (params only) and a response wrapper (return value, then params). */
    public static void checkWrappers(XsPluginFactory plugin) throws Exception {
        XsRuntime rt = plugin.createXsRuntime();
        ParameterWrapper request = new ParameterWrapper(new QName(NS, "order"));
        List<ParameterMapping> params = Arrays.asList(
                new ParameterMapping(binding("product", String.class, false)),
                new ParameterMapping(binding("quantity", Integer.class, false)));
        WrapperHandler wh = rt.wrapperHandler(request, null, params);
        // The wrapper is placed inside a root with a following sibling, so the check can see where
        // deserialize leaves the reader.
        String xml = "<root>" + write(wh, new Object[] {"pen", 2}) + "<after/></root>";
        // Children may carry any prefix, hence the optional (\w+:)? groups, but they must appear
        // inside order in parameter order.
        assertTrue(xml, xml.matches(".*<order[^>]*><(\\w+:)?product[^>]*>pen</(\\w+:)?product><(\\w+:)?quantity[^>]*>2</(\\w+:)?quantity></order>.*"));
        XMLStreamReader r = reader(xml);
        // Moves from root's start tag to the order start tag before the reader is handed to the
        // wrapper handler.
        r.nextTag();
        assertArrayEquals(new Object[] {"pen", 2}, wh.deserialize(r, null));
        // After deserialize the reader must sit on <after>, which shows the wrapper consumed its
        // own end tag and nothing past it.
        assertEquals("after", r.getLocalName());

        // children are matched by name: the one missing gives null
        r = reader("<order xmlns='" + NS + "'>\n  <quantity>5</quantity>\n</order>");
        // Whitespace between the children is tolerated as well.
        assertArrayEquals(new Object[] {null, 5}, wh.deserialize(r, null));

        ParameterWrapper response = new ParameterWrapper(new QName(NS, "orderResponse"));
        ParameterMapping ret = new ParameterMapping(binding("total", Double.class, false));
        // The response wrapper has the return mapping first and then only the second parameter, so
        // the values {4.5, 7} map to total and to quantity.
        wh = rt.wrapperHandler(response, ret, params.subList(1, 2));
        xml = write(wh, new Object[] {4.5, 7});
        assertTrue(xml, xml.matches("<orderResponse[^>]*><(\\w+:)?total[^>]*>4.5</(\\w+:)?total><(\\w+:)?quantity[^>]*>7</(\\w+:)?quantity></orderResponse>"));
        assertArrayEquals(new Object[] {4.5, 7}, wh.deserialize(reader(xml), null));
    }

    /**
     * Serializes an array of wrapper values with no attachments. The flush is needed for the same
     * reason as in the generic write.
     */
    private static String write(WrapperHandler wh, Object[] values) throws Exception {
        StringWriter sw = new StringWriter();
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
        wh.serialize(values, w, null);
        w.flush();
        return sw.toString();
    }
}
