/*
 * Tests JaxbToplinkPlugin. It covers schema generation with mime types, generic arrays and OXM
 * bindings given inline or as files, and repeated elements whose item type comes from @XmlElement
 * or an OXM xml-element. It also checks unmarshal error messages, the conversion of reflective
 * Types to classes, debug logging, message lookup and loading the plugin by name. Several public
 * fields and the numbers method exist only to supply annotations and generic types through
 * reflection. Tests that add a handler to the shared BasePluginLogger remove it again in finally.
 */
package weblogic.wsee.databinding.internal.toplinkjaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static weblogic.wsee.databinding.internal.HostSupport.NS;
import static weblogic.wsee.databinding.internal.HostSupport.binding;
import static weblogic.wsee.databinding.internal.HostSupport.output;
import static weblogic.wsee.databinding.internal.HostSupport.parse;
import static weblogic.wsee.databinding.internal.HostSupport.reader;
import static weblogic.wsee.databinding.internal.HostSupport.write;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceException;

import org.eclipse.persistence.Version;
import org.junit.Test;
import org.w3c.dom.Element;

import weblogic.wsee.databinding.XmlBindingHandler;
import weblogic.wsee.databinding.internal.BasePluginLogger;
import weblogic.wsee.databinding.internal.HostSupport;
import weblogic.wsee.databinding.internal.HostSupport.Item;
import weblogic.wsee.databinding.spi.JavaToXsdExInfo;
import weblogic.wsee.databinding.spi.SchemaGenResult;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsPluginFactory;
import weblogic.wsee.databinding.spi.mapping.ext.JavaWsdlMappingType.XmlSchemaMapping;
import weblogic.wsee.databinding.spi.mapping.ext.ToplinkOxm;
import weblogic.wsee.databinding.spi.mapping.ext.ToplinkOxmFile;

public class JaxbToplinkPluginTest {
    /**
     * Namespace of EclipseLink OXM documents, used both for whole xml-bindings and for single
     * xml-element fragments.
     */
    static final String OXM = "http://www.eclipse.org/eclipselink/xsds/persistence/oxm";

    /**
     * These annotations are reused twice. The mime type feeds the image binding. The element type
     * String replaces the declared List type of the repeated tag binding.
     */
    @XmlMimeType("image/png")
    @XmlElement(type = String.class)
    public List<Object> tags;

    @XmlElement(name = "word")
    public List<String> words;

    /**
     * Never called. Only its generic return type T[] and its type parameter T extends Number are
     * read through reflection.
     */
    public static <T extends Number> T[] numbers() {
        return null;
    }

    /* OXM bindings of the package of Item that rename its element "name" */
    static String bindings(String name) {
        // The package-name and the nested-class name HostSupport$Item point these bindings at
        // Item, and the given name replaces the element name of its name field.
        return "<xml-bindings xmlns='" + OXM + "' package-name='weblogic.wsee.databinding.internal'>"
            + "<xml-schema namespace='" + NS + "'/><java-types><java-type name='HostSupport$Item'><java-attributes>"
            + "<xml-element java-attribute='name' name='" + name + "'/></java-attributes></java-type></java-types></xml-bindings>";
    }

    /**
     * Generates a schema for the given bindings under an optional mapping. It returns the captured
     * files joined by the collection's toString, which is enough for substring checks.
     */
    static String schema(XmlSchemaMapping mapping, XmlTypeBindingInfo<?>... bindings) {
        Map<String, StringWriter> files = new HashMap<String, StringWriter>();
        new JaxbToplinkPlugin().createXsTool().generateXmlSchema(new JavaToXsdExInfo(
            new HashSet<XmlTypeBindingInfo<?>>(Arrays.asList(bindings)), NS, output(files), null, mapping));
        return files.values().toString();
    }

    @Test
    public void javaToSchema() throws Exception {
        XmlTypeBindingInfo<Type> item = binding("item", Item.class, true);
        // The generic array T[] is expected to map to the JAXB array type numberArray in the array
        // namespace, as asserted below.
        XmlTypeBindingInfo<Type> numbers = binding("numbers", getClass().getMethod("numbers").getGenericReturnType(), true);
        XmlTypeBindingInfo<Type> image = binding("image", byte[].class, true, getClass().getField("tags").getAnnotations());
        Map<String, StringWriter> files = new HashMap<String, StringWriter>();
        SchemaGenResult res = new JaxbToplinkPlugin().createXsTool().generateXmlSchema(new JavaToXsdExInfo(
            new HashSet<XmlTypeBindingInfo<?>>(Arrays.asList(item, numbers, image)), NS, output(files), null, null));

        String xsd = files.values().toString();
        assertTrue(xsd, xsd.contains("targetNamespace=\"" + NS + "\""));
        assertTrue(xsd, xsd.contains("name=\"name\""));
        assertEquals(new QName(NS, "item"), res.getTypeName(item));
        assertEquals(new QName("http://jaxb.dev.java.net/array", "numberArray"), res.getTypeName(numbers));
        assertEquals("image/png", res.getMimeType(image));
        // An OXM xml-element set on the binding after generation changes the mime type the result
        // reports, taking the place of the @XmlMimeType value.
        image.setXmlElementAnnotation(new Element[] {parse("<xml-element xmlns='" + OXM + "' xml-mime-type='image/jpeg'/>")});
        assertEquals("image/jpeg", res.getMimeType(image));

        // Inline bindings in the mapping rename Item's name element to title, replacing the
        // default name checked above.
        XmlSchemaMapping mapping = new XmlSchemaMapping(null);
        mapping.getAny().add(new ToplinkOxm("weblogic.wsee.databinding.internal", parse(bindings("title"))));
        xsd = schema(mapping, item);
        assertTrue(xsd, xsd.contains("name=\"title\""));
    }

    @Test
    public void oxmFiles() throws Exception {
        // Only the OXM file is written to the temporary directory. The mapping.xml named below
        // serves just as a base URI and is never created.
        File dir = Files.createTempDirectory("oxm").toFile();
        Files.write(new File(dir, "item-oxm.xml").toPath(), bindings("label").getBytes("UTF-8"));
        XmlTypeBindingInfo<Type> item = binding("item", Item.class, true);

        // The relative path item-oxm.xml is resolved against the mapping's system id, a file URI
        // inside dir.
        XmlSchemaMapping relative = new XmlSchemaMapping(new File(dir, "mapping.xml").toURI().toString());
        relative.getAny().add(new ToplinkOxmFile("weblogic.wsee.databinding.internal", "item-oxm.xml"));
        String xsd = schema(relative, item);
        assertTrue(xsd, xsd.contains("name=\"label\""));

        XmlSchemaMapping absolute = new XmlSchemaMapping(null);
        // An absolute path needs no system id.
        absolute.getAny().add(new ToplinkOxmFile("weblogic.wsee.databinding.internal", new File(dir, "item-oxm.xml").getPath()));
        xsd = schema(absolute, item);
        assertTrue(xsd, xsd.contains("name=\"label\""));

        // a relative path needs the mapping's system id
        XmlSchemaMapping noSystemId = new XmlSchemaMapping(null);
        noSystemId.getAny().add(new ToplinkOxmFile("weblogic.wsee.databinding.internal", "item-oxm.xml"));
        try {
            schema(noSystemId, item);
            fail();
        } catch (WebServiceException e) {
            // The outer message is generic, and the cause carries the specific reason.
            assertEquals("Failed to generate the XML schema", e.getMessage());
            assertEquals("An OXM file with a relative path needs the system id of the XML schema mapping",
                e.getCause().getMessage());
        }
    }

    @Test
    public void readAndWriteXml() throws Exception {
        HostSupport.checkRoundTrip(new JaxbToplinkPlugin());
    }

    @Test
    public void repeatedElements() throws Exception {
        // The field's @XmlElement(type = String.class) turns the binding's Java type from List
        // into String, as checked once the handler is built.
        XmlTypeBindingInfo<Type> byAnnotation = binding("tag", List.class, false, getClass().getField("tags").getAnnotations());
        byAnnotation.setRepeatedElement(true);
        XmlBindingHandler<String> tag = HostSupport.runtime(new JaxbToplinkPlugin(), byAnnotation).xmlBindingHandler(byAnnotation);
        assertEquals(String.class, byAnnotation.getJavaType());
        // The element is written qualified by an ns0 prefix bound to NS.
        assertTrue(write(tag, "red", null).endsWith(">red</ns0:tag>"));

        // an @XmlElement that names no type keeps the host's type
        XmlTypeBindingInfo<Type> untyped = binding("word", String.class, false, getClass().getField("words").getAnnotations());
        untyped.setRepeatedElement(true);
        XmlBindingHandler<String> word = HostSupport.runtime(new JaxbToplinkPlugin(), untyped).xmlBindingHandler(untyped);
        assertEquals(String.class, untyped.getJavaType());
        assertTrue(write(word, "blue", null).endsWith(">blue</ns0:word>"));

        // With no annotations, the item type comes from the type attribute of an OXM xml-element.
        XmlTypeBindingInfo<Type> byOxm = binding("size", List.class, false);
        byOxm.setRepeatedElement(true);
        byOxm.setXmlElementAnnotation(new Element[] {parse("<xml-element xmlns='" + OXM + "' type='java.lang.Integer'/>")});
        XmlBindingHandler<Integer> size = HostSupport.runtime(new JaxbToplinkPlugin(), byOxm).xmlBindingHandler(byOxm);
        assertEquals(Integer.valueOf(12), size.deserialize(reader("<size xmlns='" + NS + "'>12</size>"), null));

        // An OXM type naming a class that cannot be loaded makes runtime configuration fail with
        // the unknown-class message.
        byOxm.setXmlElementAnnotation(new Element[] {parse("<xml-element xmlns='" + OXM + "' type='com.nowhere.Missing'/>")});
        try {
            HostSupport.runtime(new JaxbToplinkPlugin(), byOxm);
            fail();
        } catch (WebServiceException e) {
            assertEquals("Unknown class name: com.nowhere.Missing", e.getMessage());
        }
    }

    @Test
    public void unmarshalError() throws Exception {
        XmlTypeBindingInfo<Type> b = binding("item", Item.class, true);
        XmlBindingHandler<Item> h = HostSupport.runtime(new JaxbToplinkPlugin(), b).xmlBindingHandler(b);
        try {
            // <count> closed by </name> is not well-formed. The failure is reported with a message
            // naming the element and the target class.
            h.deserialize(reader("<item xmlns='" + NS + "'><count>1</name></item>"), null);
            fail();
        } catch (WebServiceException e) {
            assertEquals("Failed to unmarshal element {" + NS + "}item as " + Item.class, e.getMessage());
        }
    }

    @Test
    public void wrapperElements() throws Exception {
        HostSupport.checkWrappers(new JaxbToplinkPlugin());
    }

    @Test
    public void typeToClass() throws Exception {
        // Lambdas can implement GenericArrayType because getGenericComponentType is its only
        // abstract method.
        GenericArrayType ofInt = () -> int.class;
        GenericArrayType ofString = () -> String.class;
        // Nested component types give nested arrays: a String[] component yields String[][].
        GenericArrayType ofArray = () -> ofString;
        assertEquals(int[].class, JaxbToplinkTool.typeToClass(ofInt, null));
        assertEquals(String[].class, JaxbToplinkTool.typeToClass(ofString, null));
        assertEquals(String[][].class, JaxbToplinkTool.typeToClass(ofArray, null));
        // The type variable T maps to Number, its bound.
        Type t = getClass().getMethod("numbers").getTypeParameters()[0];
        assertEquals(Number.class, JaxbToplinkTool.typeToClass(t, null));
        // The parameterized List<Object> maps to its raw class.
        assertEquals(List.class, JaxbToplinkTool.typeToClass(getClass().getField("tags").getGenericType(), null));
        // The wildcard ? in List<?> has no class and is rejected with a WebServiceException.
        Type wildcard = ((ParameterizedType) getClass().getField("any").getGenericType()).getActualTypeArguments()[0];
        try {
            JaxbToplinkTool.typeToClass(wildcard, null);
            fail();
        } catch (WebServiceException e) {
            assertEquals("Unexpected type ?: it has no class", e.getMessage());
        }
    }

    /**
     * Declared only to supply the List<?> wildcard for typeToClass.
     */
    public List<?> any;

    /**
     * The subclass gives the test access to getString. It fills a message found by id with one
     * argument, and for an unknown id it returns the id itself, as asserted at the end of
     * debugMessages.
     */
    static class Messages extends BasePluginLogger {
        static String text(String id) {
            return getString(id, "x");
        }
    }

    @Test
    public void debugMessages() throws Exception {
        final List<String> logged = new ArrayList<String>();
        // Collects formatted messages so their exact texts can be compared. formatMessage applies
        // the parameters but adds no header.
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                logged.add(new SimpleFormatter().formatMessage(r));
            }

            public void flush() {
            }

            public void close() {
            }
        };
        java.util.logging.Logger logger = BasePluginLogger.getLogger();
        // FINE lets the debug messages through. Setting the level back to null afterwards makes
        // the logger inherit its parent's level again.
        logger.setLevel(Level.FINE);
        logger.addHandler(handler);
        try {
            HostSupport.checkRoundTrip(new JaxbToplinkPlugin());
            // Schema generation for the generic array adds the messages about mapping T[] to
            // Number[].
            schema(null, binding("numbers", getClass().getMethod("numbers").getGenericReturnType(), true));
        } finally {
            logger.removeHandler(handler);
            logger.setLevel(null);
        }
        // "[Ljava.lang.Number;" is the JVM's name for Number[]. The expected texts come from the
        // round trip and from the array schema run above.
        assertTrue(logged.toString(), logged.containsAll(Arrays.asList("Creating the JAXB context for 1 types",
            "Marshalled", "Creating 1 global type mappings", "Generic array type mapped to class [Ljava.lang.Number;",
            "{" + NS + "}numbers: class [Ljava.lang.Number;, class java.lang.Class")));
        assertEquals("Unknown class name: x", Messages.text("SOAPWS-DATABIND-10002"));
        assertEquals("SOAPWS-DATABIND-99999", Messages.text("SOAPWS-DATABIND-99999"));
    }

    @Test
    public void loading() throws Exception {
        // Loading by name and calling newInstance checks that the plugin has a public no-argument
        // constructor and creates the EclipseLink tool and runtime.
        XsPluginFactory plugin = (XsPluginFactory) Class.forName(
            "weblogic.wsee.databinding.internal.toplinkjaxb.JaxbToplinkPlugin").newInstance();
        assertTrue(plugin.createXsTool() instanceof JaxbToplinkTool);
        assertTrue(plugin.createXsRuntime() instanceof JaxbToplinkRuntime);
        // The EclipseLink found on the classpath must report a major version of 2.
        assertTrue(Version.getVersion().startsWith("2."));
    }
}
