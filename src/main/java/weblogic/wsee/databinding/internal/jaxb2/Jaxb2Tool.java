/*
 * Design-time tool that works in two directions. Java-to-schema builds a JAXB RI context from the
 * given classes and global elements, and writes each generated schema through the caller's output.
 * Schema-to-Java runs XJC over the supplied schemas and binding customizations and writes the
 * generated sources. XJC errors go into an instance field that is cleared at the start of each
 * generateValueTypes call. Both directions return wrappers around the context or the XJC model for
 * later lookups.
 */
package weblogic.wsee.databinding.internal.jaxb2;

import com.sun.codemodel.CodeWriter;
import com.sun.codemodel.JCodeModel;
import com.sun.codemodel.JPackage;
import com.sun.tools.xjc.api.ClassNameAllocator;
import com.sun.tools.xjc.api.ErrorListener;
import com.sun.tools.xjc.api.S2JJAXBModel;
import com.sun.tools.xjc.api.SchemaCompiler;
import com.sun.tools.xjc.api.XJC;
import com.sun.xml.bind.api.JAXBRIContext;
import com.sun.xml.bind.api.TypeReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.WebServiceException;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

import weblogic.wsee.databinding.GenerationStatus;
import weblogic.wsee.databinding.SchemaInfo;
import weblogic.wsee.databinding.XsdToJavaInfo;
import weblogic.wsee.databinding.internal.BasePluginLogger;
import weblogic.wsee.databinding.spi.JavaToXsdExInfo;
import weblogic.wsee.databinding.spi.SchemaGenResult;
import weblogic.wsee.databinding.spi.ToolOutput;
import weblogic.wsee.databinding.spi.ValueTypeGenResult;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsdToJavaExInfo;
import weblogic.wsee.databinding.spi.util.WsDatabindingLogger;
import weblogic.wsee.databinding.spi.util.XsToolBase;

public class Jaxb2Tool extends XsToolBase {

  /**
   * Filled by XJCErrorListener during a generateValueTypes run, and logged only when binding
   * produces no model.
   */
  private HashSet<String> errorMessages = new HashSet<String>();

  public SchemaGenResult generateXmlSchema(final JavaToXsdExInfo info) {
    // Root classes leave out Collection and Map types; only global elements get TypeReferences.
    List<Class<?>> classList = classes(info.getTypeBindingInfoSet());
    Set<XmlTypeBindingInfo<Type>> set = new HashSet<XmlTypeBindingInfo<Type>>();
    for (XmlTypeBindingInfo<?> o : info.getTypeBindingInfoSet()) {
      if (o.isGlobalElement()) {
        set.add(o.typed(Type.class));
      }
    }
    Collection<TypeReference> typeReferences = Jaxb2Plugin.createTypeReferences(set).values();
    try {
      final JAXBRIContext riContext = JAXBRIContext.newInstance(
          classList.toArray(new Class[0]),
          typeReferences,
          null,
          info.getSchemaNamespace(),
          false, null);

      // Maps each schema file name to its namespace, with a null namespace stored as "".
      final Map<String, String> schemaMap = new HashMap<String, String>();

      SchemaOutputResolver sor = new SchemaOutputResolver() {
        public Result createOutput(String ns, String name) throws IOException {
          // Each schema file the context asks for is opened under the suggested name through the
          // caller's ToolOutput. JAXB requires a system id on each Result and uses it to relate
          // the generated files to one another.
          Writer w = info.getOutput().createOutput(name);
          String tns = ns;
          if (tns == null)
            tns = "";
          schemaMap.put(name, tns);
          StreamResult sr = new StreamResult(w);
          sr.setSystemId(name);
          return sr;
        }
      };

      riContext.generateSchema(sor);

      return new JAXBRISchemaResult(riContext);
    } catch (Exception e) {
      throw new WebServiceException(WsDatabindingLogger.databindingError(e), e);
    }
  }

  /**
   * Keeps only Class-typed Java types that are neither Collections nor Maps. For example, String
   * stays, ArrayList and HashMap are dropped, and a parameterized Type is skipped because it is
   * not a Class.
   */
  private List<Class<?>> classes(Set<XmlTypeBindingInfo<?>> set) {
    ArrayList<Class<?>> list = new ArrayList<Class<?>>();

    for (XmlTypeBindingInfo<?> o : set) {
      if (o.getJavaType() instanceof Class) {
        Class<?> valueType = (Class<?>) o.getJavaType();
        if (Collection.class.isAssignableFrom(valueType))
          continue;
        if (Map.class.isAssignableFrom(valueType))
          continue;
        list.add(valueType);
      }
    }
    return list;
  }

  private List<Class<?>> jaxbValueTypes(Set<Object> set) {
    ArrayList<Class<?>> list = new ArrayList<Class<?>>();

    for (Object o : set) {
      Class<?> valueType = (Class<?>) o;
      if (Collection.class.isAssignableFrom(valueType))
        continue;
      if (Map.class.isAssignableFrom(valueType))
        continue;
      list.add(valueType);
    }
    return list;
  }

  public GenerationStatus generateJava(XsdToJavaInfo info) {
    return null;
  }

  public ValueTypeGenResult generateValueTypes(final XsdToJavaExInfo info) {
    Set<SchemaInfo> schemas = info.getSchemaInfo();
    // Clears messages from an earlier call so only this run's errors are logged.
    errorMessages.clear();

    SchemaCompiler sc = XJC.createSchemaCompiler();
    // Class naming for generated code is handed to the caller's allocator.
    sc.setClassNameAllocator(new ClassNameAllocator() {
      public String assignClassName(String packageName, String className) {
        return info.getClassNameAllocator().assignClassName(packageName, className);
      }
    });
    // Lets XJC resolve imports and includes from the supplied in-memory schemas when one matches.
    sc.setEntityResolver(new SchemaResolver(schemas));
    sc.setErrorListener(new XJCErrorListener());
    sc.setDefaultPackageName(info.getPackageName());

    String systemID;
    for (SchemaInfo schema : schemas) {
      // Imported schemas are reached through the resolver when a parsed schema imports them.
      if (schema.isImported())
        continue; // skip imported ones which will be parsed by the XJC parser
      systemID = schema.getSystemID();
      Element el = schema.getSchemaElement();
      // Spaces are escaped so the system id works as a URI: "my schema.xsd" becomes
      // "my%20schema.xsd".
      systemID = systemID.replace(" ", "%20");
      sc.parseSchema(systemID, el);
    }

    // process customizations
    Set<Element> bindingFiles = info.getCustomization();
    if (bindingFiles != null && !bindingFiles.isEmpty()) {
      int index = 0;
      for (Iterator<Element> it = bindingFiles.iterator(); it.hasNext(); ) {
        Element bindings = it.next();
        systemID = bindings.getOwnerDocument().getBaseURI();
        // A customization with no base URI gets a made-up id of its element namespace plus a
        // counter, so the first two become ns0 and ns1 for namespace ns.
        if (systemID == null || systemID.equals("")) {
          systemID = bindings.getNamespaceURI() + index;
          index++;
        }
        sc.parseSchema(systemID, bindings);
      }
    }

    // bind returns null after errors; the collected messages are then logged once at severe level
    // and the caller gets null.
    S2JJAXBModel model = sc.bind();

    if (model == null) {
      if (!errorMessages.isEmpty()) {
        BasePluginLogger.getLogger().severe(errorMessages.toString());
      }
      return null;
    }

    // Code-generation errors go to a new listener that adds them to the same errorMessages set.
    JCodeModel jcm = model.generateCode(null, new XJCErrorListener());

    final ToolOutput or = info.getOutput();

    // Source files are written straight to the output. Binary resources are buffered in memory and
    // written out as text when close runs.
    CodeWriter cw = new CodeWriter() {
      private ByteArrayOutputStream m_os;
      private String m_currentFile;

      // Converts the buffer with the platform default charset and writes it under the recorded
      // file name. It then drops the buffer, so a second close does nothing.
      public void close() throws IOException {
        if (m_os != null) {
          Writer ow = or.createOutput(m_currentFile);
          ow.write(m_os.toString());
          ow.close();
          m_os.close();
          m_os = null;
        }
      }

      public OutputStream openBinary(JPackage pkg, String fileName) throws IOException {
        m_os = new ByteArrayOutputStream();
        // Package dots become directory separators: package a.b with file jaxb.index gives
        // a/b/jaxb.index on Unix-like systems.
        m_currentFile = toDirName(pkg) + File.separator + fileName;
        return m_os;
      }

      public Writer openSource(JPackage pkg, String fileName) throws IOException {
        return or.createOutput(toDirName(pkg) + File.separator + fileName);
      }
    };

    try {
      jcm.build(cw);
      cw.close();
    } catch (IOException e) {
      // errors while writing the generated classes are ignored
    }
    // The result wraps the model even when writing failed, since lookups only need the model.
    return new Jaxb20JavaGenResult(model);
  }

  private String toDirName(JPackage jpkg) {
    return jpkg.name().replace('.', File.separatorChar);
  }

  /**
   * An inner class, so its callbacks add to the enclosing tool's errorMessages. Fatal errors are
   * prefixed, and info and warning callbacks are dropped.
   */
  class XJCErrorListener implements ErrorListener {
    public void error(SAXParseException exception) {
      errorMessages.add(exception.getMessage());
    }

    public void fatalError(SAXParseException exception) {
      errorMessages.add("[Fatal Error]: " + exception.getMessage());
    }

    public void info(SAXParseException exception) {
    }

    public void warning(SAXParseException exception) {
    }
  }

}
