/*
 * A command-line driver that loads one of two databinding plug-in factories by name and runs one
 * of three commands: Java-to-schema generation, schema-to-Java generation, or an XML round trip
 * through the plug-in's runtime. main dispatches on the first argument. The schema and java
 * commands each fill an info object and give the tool a ToolOutput that opens files under the
 * output directory and records every Writer in a shared list. Those writers are closed once the
 * tool call returns, and then one result line is printed per input. roundtrip names its binding
 * after the first tag of the XML file, configures a runtime with that single binding, then reads
 * the value and writes it back to standard output.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weblogic.wsee.databinding.SchemaInfo;
import weblogic.wsee.databinding.XmlBindingHandler;
import weblogic.wsee.databinding.XsRuntime;
import weblogic.wsee.databinding.spi.JavaToXsdExInfo;
import weblogic.wsee.databinding.spi.SchemaGenResult;
import weblogic.wsee.databinding.spi.ToolOutput;
import weblogic.wsee.databinding.spi.ValueTypeGenResult;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsPluginFactory;
import weblogic.wsee.databinding.spi.XsRuntimeExConfig;
import weblogic.wsee.databinding.spi.XsdToJavaExInfo;

/**
 * A host's part, and no more: loads a plug-in factory, fills the info objects, calls the plug-in
 * and writes what it returns.
 *
 *   schema <plugin> <namespace> <outDir> <class>...   Java to schema
 *   java <plugin> <package> <outDir> <schema.xsd>...  schema to Java
 *   roundtrip <plugin> <class> <file.xml>             XML to a value and back to standard output
 *
 * where <plugin> is jaxb2 or toplink.
 */
public class Host {
    /**
     * The XML Schema namespace, which java() uses to find element declarations in each parsed
     * schema.
     */
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public static void main(String[] args) {
        // Every command needs at least four arguments: the command, the plug-in name and two more.
        // roundtrip uses exactly these; schema and java also read any arguments after them. Status
        // 2 marks a usage error and status 1 any later failure.
        if (args.length < 4) {
            System.err.println("usage: schema|java|roundtrip <plugin> ... (see example/Host.java)");
            System.exit(2);
        }
        try {
            // The plug-in is loaded before the command is checked, so an unknown plug-in name is
            // reported even when the command is also unknown.
            XsPluginFactory plugin = plugin(args[1]);
            if (args[0].equals("schema"))
                schema(plugin, args[2], new File(args[3]), rest(args));
            else if (args[0].equals("java"))
                java(plugin, args[2], new File(args[3]), rest(args));
            else if (args[0].equals("roundtrip"))
                roundtrip(plugin, args[2], new File(args[3]));
            else
                throw new IllegalArgumentException("unknown command: " + args[0]);
        } catch (Exception e) {
            // Any exception from reflection, parsing or the plug-in ends here; it is printed
            // through its toString.
            System.err.println("error: " + e);
            System.exit(1);
        }
    }

    static XsPluginFactory plugin(String name) throws Exception {
        // Only the two accepted names map to an implementation class; any other name yields null
        // and is rejected below.
        String cls = name.equals("jaxb2") ? "weblogic.wsee.databinding.internal.jaxb2.Jaxb2Plugin"
            : name.equals("toplink") ? "weblogic.wsee.databinding.internal.toplinkjaxb.JaxbToplinkPlugin" : null;
        if (cls == null)
            throw new IllegalArgumentException("unknown plug-in: " + name + " (jaxb2 or toplink)");
        // The class is loaded by name and built through its no-argument constructor, so neither
        // plug-in is referenced at compile time.
        return (XsPluginFactory) Class.forName(cls).getDeclaredConstructor().newInstance();
    }

    /**
     * Returns the arguments after the first four. For example, "schema jaxb2 urn:a out A B" gives
     * [A, B], and exactly four arguments give an empty list.
     */
    static List<String> rest(String[] args) {
        List<String> list = new ArrayList<String>();
        for (int i = 4; i < args.length; i++)
            list.add(args[i]);
        return list;
    }

    /**
     * Binds each named class as a global element in namespace ns, asks the plug-in's tool for
     * schemas, and prints the schema type name assigned to each class.
     */
    static void schema(XsPluginFactory plugin, String ns, File outDir, List<String> classNames) throws Exception {
        Map<Class<?>, XmlTypeBindingInfo<Type>> bindings = new LinkedHashMap<Class<?>, XmlTypeBindingInfo<Type>>();
        for (String name : classNames) {
            Class<?> cls = Class.forName(name);
            XmlRootElement root = cls.getAnnotation(XmlRootElement.class);
            // The local name is the @XmlRootElement name unless the annotation is absent or left
            // at "##default". Otherwise it is the simple class name with its first letter
            // lowercased, so OrderLine becomes orderLine.
            String local = root != null && !root.name().equals("##default") ? root.name()
                : Character.toLowerCase(cls.getSimpleName().charAt(0)) + cls.getSimpleName().substring(1);
            // XmlTypeBindingInfo equality is identity, so the map holds the exact objects needed
            // to look up each type name in the result. Its insertion order also fixes the print
            // order.
            bindings.put(cls, new XmlTypeBindingInfo<Type>(new QName(ns, local), cls, new Annotation[0], true));
        }
        // Filled by the ToolOutput with every Writer the tool opens.
        List<Writer> files = new ArrayList<Writer>();
        // No class loader and no schema mapping are passed to the tool.
        SchemaGenResult res = plugin.createXsTool().generateXmlSchema(new JavaToXsdExInfo(
            new HashSet<XmlTypeBindingInfo<?>>(bindings.values()), ns, output(outDir, files), null, null));
        // The files are closed before the results are printed.
        close(files);
        for (Map.Entry<Class<?>, XmlTypeBindingInfo<Type>> e : bindings.entrySet())
            System.out.println(e.getKey().getName() + " " + res.getTypeName(e.getValue()));
    }

    /**
     * Parses each schema file, asks the plug-in's tool for Java value types in package pkg, and
     * prints the Java type chosen for each global element.
     */
    static void java(XsPluginFactory plugin, String pkg, File outDir, List<String> schemaFiles) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // getElementsByTagNameNS and the namespace lookups below depend on namespace-aware
        // parsing.
        dbf.setNamespaceAware(true);
        Set<SchemaInfo> schemas = new LinkedHashSet<SchemaInfo>();
        for (String name : schemaFiles) {
            File f = new File(name);
            Element schema = dbf.newDocumentBuilder().parse(new FileInputStream(f)).getDocumentElement();
            // Each schema uses its file URI as its system id and is marked as not imported.
            schemas.add(new SchemaInfo(f.toURI().toString(), schema, false));
        }
        List<Writer> files = new ArrayList<Writer>();
        // The allocator (p, c) -> c keeps every class name the generator proposes unchanged, and
        // no binding customizations are given.
        ValueTypeGenResult res = plugin.createXsTool().generateValueTypes(new XsdToJavaExInfo(
            schemas, (p, c) -> c, null, pkg, output(outDir, files)));
        close(files);
        if (res == null)
            throw new IllegalStateException("the plug-in generated no Java types");
        for (SchemaInfo s : schemas) {
            NodeList elements = s.getSchemaElement().getElementsByTagNameNS(XSD, "element");
            for (int i = 0; i < elements.getLength(); i++) {
                Element e = (Element) elements.item(i);
                // Only direct children of the schema element are global declarations, so nested
                // local element declarations are skipped.
                if (e.getParentNode() == s.getSchemaElement()) {
                    QName q = new QName(s.getTargetNamespace(), e.getAttribute("name"));
                    System.out.println(q + " " + res.getJavaTypeForSchemaElement(q));
                }
            }
        }
    }

    /**
     * Reads the XML file into a value of the named class through the plug-in's runtime and writes
     * that value back out as XML.
     */
    static void roundtrip(XsPluginFactory plugin, String className, File xml) throws Exception {
        Class<?> cls = Class.forName(className);
        XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new FileInputStream(xml));
        // Moves past the prolog to the first start tag, so r.getName() is the document element's
        // name and the reader sits on that tag for deserialize.
        r.nextTag();
        XmlTypeBindingInfo<Type> b = new XmlTypeBindingInfo<Type>(r.getName(), cls, new Annotation[0], true);
        XsRuntime rt = plugin.createXsRuntime();
        // The runtime is configured with only this binding and takes the document element's
        // namespace as the schema namespace.
        rt.config(new XsRuntimeExConfig(Collections.singleton(b), r.getNamespaceURI(), null, null));
        XmlBindingHandler<Object> h = rt.xmlBindingHandler(b);
        Object value = h.deserialize(r, null);
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(System.out);
        h.serialize(value, w, null);
        // The stream writer may still hold output, so it is flushed before the trailing newline is
        // printed.
        w.flush();
        System.out.println();
    }

    /* writes each generated file into outDir, under its own path */
    static ToolOutput output(File outDir, List<Writer> files) {
        // Parent directories are created so that a name containing a path, such as a package
        // directory, can be written. Each writer is added to files for the caller to close.
        return name -> {
            File f = new File(outDir, name);
            f.getParentFile().mkdirs();
            Writer w = new FileWriter(f);
            files.add(w);
            return w;
        };
    }

    /**
     * Closes the writers in the order they were opened.
     */
    static void close(List<Writer> files) throws Exception {
        for (Writer w : files)
            w.close();
    }
}
