/*
 * Tests Jaxb2Plugin's tool and runtime. It covers schema generation from Java bindings, Java
 * generation from two linked schemas with an external JAXB customization, error logging for
 * schemas with unresolved types, and type validation. It also runs the shared round-trip and
 * wrapper checks from HostSupport. Each test builds its own plugin instance. The only state shared
 * between tests is the static BasePluginLogger, and the handler added to it is removed in a
 * finally block.
 */
package weblogic.wsee.databinding.internal.jaxb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static weblogic.wsee.databinding.internal.HostSupport.NS;
import static weblogic.wsee.databinding.internal.HostSupport.binding;
import static weblogic.wsee.databinding.internal.HostSupport.output;
import static weblogic.wsee.databinding.internal.HostSupport.parse;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.junit.Test;

import weblogic.wsee.databinding.SchemaInfo;
import weblogic.wsee.databinding.XsTool;
import weblogic.wsee.databinding.internal.BasePluginLogger;
import weblogic.wsee.databinding.internal.HostSupport;
import weblogic.wsee.databinding.internal.HostSupport.Item;
import weblogic.wsee.databinding.spi.JavaToXsdExInfo;
import weblogic.wsee.databinding.spi.SchemaGenResult;
import weblogic.wsee.databinding.spi.TypeValidator;
import weblogic.wsee.databinding.spi.ValueTypeGenResult;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsdToJavaExInfo;
import weblogic.wsee.databinding.spi.mapping.BeanPropertyMapping;

public class Jaxb2PluginTest {

  @XmlType(name = "")
  public static class Anonymous {
    public String value;
  }

  public static class Holder {
    @XmlMimeType("image/png")
    public byte[] image;
  }

  @Test
  public void javaToSchema() throws Exception {
    XmlTypeBindingInfo<Type> item = binding("item", Item.class, true);
    XmlTypeBindingInfo<Type> image = binding("image", byte[].class, true,
        Holder.class.getField("image").getAnnotations());
    Map<String, StringWriter> files = new HashMap<String, StringWriter>();
    SchemaGenResult res = new Jaxb2Plugin().createXsTool().generateXmlSchema(new JavaToXsdExInfo(
        new HashSet<XmlTypeBindingInfo<?>>(Arrays.asList(item, image)), NS, output(files), null, null));

    // Both bindings share NS, so exactly one schema file is expected.
    assertEquals(1, files.size());
    String xsd = files.values().iterator().next().toString();
    assertTrue(xsd, xsd.contains("targetNamespace=\"" + NS + "\""));
    // Item becomes a named complex type, while the byte[] image binding becomes a global element.
    assertTrue(xsd, xsd.contains("<xs:complexType name=\"item\">"));
    assertTrue(xsd, xsd.contains("<xs:element name=\"image\""));
    assertEquals(new QName(NS, "item"), res.getTypeName(item));
    // The mime type comes from the annotation passed with the binding. Item has none, so its mime
    // type is null.
    assertEquals("image/png", res.getMimeType(image));
    assertNull(res.getMimeType(item));
  }

  /**
   * MAIN imports urn:common and uses its money type for price, which gives the generator a
   * reference across schemas to resolve.
   */
  static final String MAIN = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:c='urn:common'"
      + " targetNamespace='urn:shop' elementFormDefault='qualified'>"
      + "<xs:import namespace='urn:common' schemaLocation='common.xsd'/>"
      + "<xs:element name='order'><xs:complexType><xs:sequence>"
      + "<xs:element name='id' type='xs:int'/><xs:element name='price' type='c:money'/>"
      + "</xs:sequence></xs:complexType></xs:element></xs:schema>";
  /**
   * COMMON defines only money and is the schema that the JAXB customization below targets.
   */
  static final String COMMON = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:common'>"
      + "<xs:complexType name='money'><xs:sequence><xs:element name='amount' type='xs:decimal'/>"
      + "</xs:sequence></xs:complexType></xs:schema>";

  @Test
  public void schemaToJava() throws Exception {
    Set<SchemaInfo> schemas = new HashSet<SchemaInfo>(Arrays.asList(
        new SchemaInfo("file:/schemas/shop.xsd", parse(MAIN), false),
        new SchemaInfo("file:/schemas/common.xsd", parse(COMMON), true)));
    // An external JAXB binding, matched to common.xsd by schemaLocation, renames the complex type
    // money to the class Amount.
    String binding = "<jaxb:bindings xmlns:jaxb='http://java.sun.com/xml/ns/jaxb' version='2.1'"
        + " xmlns:xs='http://www.w3.org/2001/XMLSchema' schemaLocation='file:/schemas/common.xsd'>"
        + "<jaxb:bindings node='//xs:complexType[@name=\"money\"]'><jaxb:class name='Amount'/></jaxb:bindings>"
        + "</jaxb:bindings>";
    Map<String, StringWriter> files = new HashMap<String, StringWriter>();
    ValueTypeGenResult res = new Jaxb2Plugin().createXsTool().generateValueTypes(new XsdToJavaExInfo(
        schemas, (pkg, cls) -> cls, Collections.singleton(parse(binding)), "com.shop", output(files)));

    // Elements and types map to classes in the com.shop package given to the generator, with the
    // customized name used for money.
    assertEquals("com.shop.Order", res.getJavaTypeForSchemaElement(new QName("urn:shop", "order")));
    assertEquals("com.shop.Amount", res.getJavaTypeForSchemaType(new QName("urn:common", "money")));
    // Only ObjectFactory is reported as an included type, while the full list of Java types also
    // holds Order.
    assertEquals(Collections.singleton("com.shop.ObjectFactory"), res.getIncludedJavaTypes());
    assertTrue(res.getJavaTypes().containsAll(Arrays.asList("com.shop.Order", "com.shop.ObjectFactory")));
    // Sources are keyed by package path, so com.shop.Amount is written to com/shop/Amount.java.
    assertTrue(files.get("com/shop/Amount.java").toString().contains("public class Amount"));
    // Unpacking the order wrapper gives one property per child, in sequence order: id as int, then
    // price as Amount. Price is in urn:shop because MAIN sets elementFormDefault to qualified.
    List<BeanPropertyMapping> props = res.unpackWrapper(new QName("urn:shop", "order"));
    assertEquals("id", props.get(0).getPropertyName());
    assertEquals("int", props.get(0).getType().getRawJavaType());
    assertEquals(new QName("urn:shop", "price"), props.get(1).getElementName());
    assertEquals("com.shop.Amount", props.get(1).getType().getRawJavaType());

    // a schema with errors gives no result and logs its errors, only those of the call
    XsTool tool = new Jaxb2Plugin().createXsTool();
    // Captures the plugin logger's output in memory so the error text can be checked.
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
    BasePluginLogger.getLogger().addHandler(handler);
    try {
      // Runs twice with different unresolvable type names. log.reset clears the earlier run's text
      // before each call.
      for (String missing : Arrays.asList("c:nothing", "c:other")) {
        log.reset();
        assertNull(tool.generateValueTypes(new XsdToJavaExInfo(
            new HashSet<SchemaInfo>(Arrays.asList(new SchemaInfo("file:/schemas/shop.xsd",
                parse(MAIN.replace("c:money", missing)), false),
                new SchemaInfo("file:/schemas/common.xsd", parse(COMMON), true))),
            (pkg, cls) -> cls, null, "com.shop", output(files))));
        // StreamHandler buffers its output, so it must be flushed before the log is read.
        handler.flush();
        assertTrue(log.toString(), log.toString().contains("'" + missing + "'"));
      }
      // After the second run the log must not mention the first run's type, which shows that
      // errors from one call on the same tool do not reappear in the next.
      assertFalse(log.toString(), log.toString().contains("c:nothing"));
    } finally {
      // Removing the handler keeps it off the shared logger for the other tests.
      BasePluginLogger.getLogger().removeHandler(handler);
    }
  }

  @Test
  public void readAndWriteXml() throws Exception {
    HostSupport.checkRoundTrip(new Jaxb2Plugin());
  }

  @Test
  public void typeCheck() throws Exception {
    XmlTypeBindingInfo<Type> item = binding("item", Item.class, true);
    TypeValidator tv = HostSupport.runtime(new Jaxb2Plugin(), item).typeValidator();
    assertTrue(tv.supportedGlobalType(item));
    assertTrue(tv.supportedGlobalType(binding("anon", Anonymous.class, true)));
  }

  @Test
  public void wrapperElements() throws Exception {
    HostSupport.checkWrappers(new Jaxb2Plugin());
  }
}
