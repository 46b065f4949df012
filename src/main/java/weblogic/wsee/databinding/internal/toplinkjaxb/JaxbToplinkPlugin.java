/*
 * Builds EclipseLink JAXB contexts for web service data binding and acts as the plugin factory
 * that hands out the matching runtime and tool objects. createContext gathers per-package OXM
 * override sources from the schema mapping, either as files or as inline elements. For each
 * package reached by the context types that has neither @XmlSchema nor an override, it adds a
 * generated OXM that sets only the default target namespace. Both the override map and the
 * namespace go to JAXBContextFactory as properties. createTypeMappings turns binding info into
 * TypeMappingInfo entries, while addType and getContextType reduce generic arrays to classes and
 * type variables to their bounds.
 */
package weblogic.wsee.databinding.internal.toplinkjaxb;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.WebServiceException;

import org.eclipse.persistence.jaxb.JAXBContext;
import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.eclipse.persistence.jaxb.TypeMappingInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import weblogic.wsee.databinding.XsRuntime;
import weblogic.wsee.databinding.XsTool;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsPluginFactory;
import weblogic.wsee.databinding.spi.mapping.ext.JavaWsdlMappingType;
import weblogic.wsee.databinding.spi.mapping.ext.ToplinkOxm;
import weblogic.wsee.databinding.spi.mapping.ext.ToplinkOxmFile;
import weblogic.wsee.databinding.spi.util.Helper;

@SuppressWarnings({"unchecked"})
public class JaxbToplinkPlugin implements XsPluginFactory {

  static {
    // Verify the EclipseLink version is compatible
    EclipselinkVersionChecker.checkCompatibility();
  }

  private static Logger log = new Logger();
  
  public XsRuntime createXsRuntime() {
    return new JaxbToplinkRuntime();
  }

  public XsTool createXsTool() {
    return new JaxbToplinkTool();
  }

  // types must not be null, since its length is read before any check. Example: a type com.a.Foo
  // whose package has no @XmlSchema and no override gets the generated namespace-only OXM under
  // the key "com.a".
  public static JAXBContext createContext(TypeMappingInfo[] types, JavaWsdlMappingType.XmlSchemaMapping xsdMapping, String defaultTns, ClassLoader cl) throws JAXBException, IOException {
    if (log.isDebugEnabled()) {
      log.debug(ToplinkJaxbPluginLogger.createContextInfo(types.length));
      for (TypeMappingInfo ti : types) {
        log.debugNoFormat(ti.getXmlTagName() + ": " + ti.getType().toString() + ", " + ti.getType().getClass());
      }
    }

    // Setup external XML schema mappings
    Map<String, Source> extMapping = getXmlOverrides(xsdMapping);

    // Now for any packages we know about that don't get an oxm entry,
    // generate one with no changes and use the correct namespace.
    Source nsOxm = null;
    // Only the Java types drive package discovery; tag names and annotations play no part here.
    Type[] tarray = new Type[types.length];
    for (int i = 0; i < types.length; i++)
      tarray[i] = types[i].getType();
    for (String pkg : packagesWithoutXmlSchema(tarray))
      if (!extMapping.keySet().contains(pkg)) {
        // The generated source is built lazily and shared by every uncovered package, so nothing
        // is parsed when the overrides already cover all packages.
        if (nsOxm == null)
          nsOxm = generateXmlSchemaOxm(defaultTns);
        extMapping.put(pkg, nsOxm);
      }

    Map<String, Object> properties = new HashMap<String, Object>();
    // EclipseLink reads this property as a map from Java package name to OXM source.
    properties.put("eclipselink-oxm-xml", extMapping);
    properties.put("defaultTargetNamespace", defaultTns);

    // A null loader falls back to the calling thread's context class loader.
    if (cl == null)
      cl = Thread.currentThread().getContextClassLoader();
    return (JAXBContext) JAXBContextFactory.createContext(types, properties, cl);
  }

  // A null set yields an empty map. Each binding is the key for its own TypeMappingInfo, and
  // repeatedWrapee returns the same instance, so keys stay the caller's objects.
  static  Map<XmlTypeBindingInfo, TypeMappingInfo> createTypeMappings(Set<XmlTypeBindingInfo<Type>> elementInfoSet, ClassLoader cl) {
    Map<XmlTypeBindingInfo, TypeMappingInfo> refs = new HashMap<XmlTypeBindingInfo, TypeMappingInfo>();

    if(elementInfoSet == null) {
        return refs;
    }
    for (XmlTypeBindingInfo<Type> e : elementInfoSet) {
      Element xmlElem = findXmlElement(e.getXmlElementAnnotation());
      // For repeated elements the Java type is swapped for the item type, and the xml-element
      // config is dropped so it is not also applied to the mapping.
      if (e.isRepeatedElement()) {
        e = repeatedWrapee(e, xmlElem, cl);
        xmlElem = null;
      }
      TypeMappingInfo tmi = new TypeMappingInfo();
      tmi.setXmlTagName(e.getName());
      tmi.setType(e.getJavaType());

      // Eliminate non-jaxb annotations
      Annotation[] aa = e.getAnnotation();
      // Annotation instances are proxies that implement their annotation interface, so an
      // annotation is kept when any interface lies in javax.xml.bind.annotation. A null or empty
      // array passes through unchanged.
      if (aa != null && aa.length != 0) {
        List<Annotation> la = new ArrayList<Annotation>();
        for (Annotation a : aa) {
          for (Class<?> clz : a.getClass().getInterfaces())
            if (clz.getName().startsWith("javax.xml.bind.annotation.")) {
              la.add(a);
              break;
            }
        }
        aa = la.toArray(new Annotation[la.size()]);
      }

      tmi.setAnnotations(aa);
      tmi.setElementScope(e.isGlobalElement() ? TypeMappingInfo.ElementScope.Global : TypeMappingInfo.ElementScope.Local);
      tmi.setXmlElement(xmlElem);
      refs.put(e, tmi);
    }
    return refs;
  }

  // Mutates e in place and returns it. The type attribute of the xml-element config is applied
  // after @XmlElement(type), so it wins: with type=Bar.class and type="com.x.Baz", the result is
  // Baz. A class that cannot be loaded is logged and raised as WebServiceException.
  private static XmlTypeBindingInfo<Type> repeatedWrapee(XmlTypeBindingInfo<Type> e, Element xmlAnn, ClassLoader cl) {
    // Default type
    XmlElement xe = getAnnotation(e, XmlElement.class);
    if (xe != null && xe.type() != XmlElement.DEFAULT.class)
      e.setJavaType(xe.type());

    // Read type attribute
    if (xmlAnn != null) {
      String typeAttr = xmlAnn.getAttribute("type");
      if (typeAttr != null && typeAttr.length() != 0)
        try {
          Class<?> cls = Helper.classForName(typeAttr, cl);
          e.setJavaType(cls);
        } catch (ClassNotFoundException e1) {
          String uc = ToplinkJaxbPluginLogger.unknownClassName(typeAttr);
          log.error(uc);
          throw new WebServiceException(uc);
        }
    }
    return e;
  }

  // Returns the first annotation of the requested type, or null when e, its annotations, or a
  // match is missing.
  private static <T> T getAnnotation(XmlTypeBindingInfo<Type> e, Class<T> cls) {
    if (e == null || e.getAnnotation() == null)
      return null;
    for (Annotation a : e.getAnnotation()) {
      if (cls.isInstance(a))
        return cls.cast(a);
    }
    return null;
  }
  // Returns the first element whose local name is xml-element; its namespace is not checked.
  public static Element findXmlElement(Element[] xa) {
    if (xa == null)
      return null;
    for (Element e : xa)
      if (e.getLocalName().equals("xml-element"))
        return e;
    return null;
  }

  static DocumentBuilderFactory docBuilderFactory;
  static
  {
    // Namespace awareness keeps the xml-bindings namespace on the parsed elements that the
    // generated OXM relies on.
    docBuilderFactory = DocumentBuilderFactory.newInstance();
    docBuilderFactory.setNamespaceAware(true);
  }
  // Characters that would end the single-quoted attribute or start markup are escaped before the
  // namespace is embedded.
  private static Source generateXmlSchemaOxm(String defaultTns) {
    // Escape the namespace so it cannot break out of the attribute value
    String tns = defaultTns == null ? null
            : defaultTns.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    // java-types is left empty, so the generated binding changes nothing but the package
    // namespace.
    String oxm = "<xml-bindings xmlns='http://www.eclipse.org/eclipselink/xsds/persistence/oxm'>" +
            "<xml-schema namespace='" + tns + "'/>" +
            "<java-types></java-types>" +
            "</xml-bindings>";
    Document doc = null;
    try {
      // Any parse failure is logged and rethrown as WebServiceException.
      doc = docBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(oxm.getBytes()));
    } catch (Exception e) {
      String msg = ToplinkJaxbPluginLogger.runtimeInitializationError();
      log.error(msg, e);
      throw new WebServiceException(msg, e);
    }
    return new DOMSource(doc.getDocumentElement());
  }

  // Results are keyed by Java package, so a later entry for the same package replaces an earlier
  // one. Opened streams are handed to StreamSource and are not closed here.
  protected static HashMap<String, Source> getXmlOverrides(JavaWsdlMappingType.XmlSchemaMapping xsdMapping) throws IOException {
    HashMap<String, Source> overrides = new HashMap<String, Source>();

    if (xsdMapping != null && xsdMapping.getAny() != null) {
      for (Object o : xsdMapping.getAny()) {
        if (o instanceof ToplinkOxmFile) {
          ToplinkOxmFile oxmFile = (ToplinkOxmFile) o;
          if (oxmFile.getFilePath() != null) {
            try {
              File ofile = new File(oxmFile.getFilePath());
              InputStream is;
              // Absolute paths are opened directly. Relative paths resolve against the mapping's
              // systemId URL: "file:/app/META-INF/map.xml" with "oxm/a.xml" gives
              // "file:/app/META-INF/oxm/a.xml".
              if (ofile.isAbsolute())
                is = new FileInputStream(ofile);
              else {
                // Resolve relative to the mapping's system id
                if (xsdMapping.systemId() == null) {
                  String msg = ToplinkJaxbPluginLogger.missingSystemId();
                  log.error(msg);
                  throw new IOException(msg);
                }
                URL xsdUrl = new URL(xsdMapping.systemId());
                URL oxmUrl = new URL(xsdUrl, oxmFile.getFilePath());
                is = oxmUrl.openStream();
              }
              overrides.put(oxmFile.getJavaPackage(), new StreamSource(is));
            } catch (IOException e) {
              log.error(ToplinkJaxbPluginLogger.errOpenExtJAXBFile(oxmFile.getFilePath()), e);
              // The IOException is logged with the file path and then rethrown to the caller.
              throw e;
            }
          }
        }
        if (o instanceof ToplinkOxm) {
          ToplinkOxm oxm = (ToplinkOxm) o;
          Object any = oxm.getAny();
          // Inline OXM is used only when its content is a DOM Element; other content is ignored.
          if (any != null && any instanceof Element) {
            Source src = new DOMSource((Element) any);
            overrides.put(oxm.getJavaPackage(), src);
          }
        }
      }
    }
    return overrides;
  }

  private static Set<String> packagesWithoutXmlSchema(Type[] types) {
    Set<String> set = new HashSet<String>();
    for (Type type : types)
      packagesWithoutXmlSchema(type, set);
    return set;
  }

  // Recurses through arrays, parameterized types and generic arrays. Wildcards and type variables
  // add nothing, and classes without a Package are skipped. Example: List<com.a.Foo>[] yields
  // java.util, because List is a Collection, and com.a, if neither package carries @XmlSchema,
  // while String[] yields nothing because java.lang is skipped.
  private static void packagesWithoutXmlSchema(Type type, Set<String> set) {
    if (type instanceof Class) {
      Class<?> cls = (Class) type;
      while (cls.isArray())
        cls = cls.getComponentType();
      // Collect packages that are not annotated with @XmlSchema
      if (cls.getPackage() != null && cls.getPackage().isAnnotationPresent(XmlSchema.class) == false) {
        String pkg = cls.getPackage().getName();
        // Skip java./javax. packages, except for Collection and Map types
        if (!pkg.startsWith("java.") && !pkg.startsWith("javax.") || Collection.class.isAssignableFrom(cls) || Map.class.isAssignableFrom(cls))
          set.add(pkg);
      }
    } else if (type instanceof ParameterizedType) {
      packagesWithoutXmlSchema(((ParameterizedType) type).getRawType(), set);
      for (Type arg : ((ParameterizedType) type).getActualTypeArguments())
        packagesWithoutXmlSchema(arg, set);
    } else if (type instanceof GenericArrayType) {
      packagesWithoutXmlSchema(((GenericArrayType) type).getGenericComponentType(), set);
    }
  }

  // Generic arrays become concrete array classes, and a type variable contributes every one of its
  // bounds, recursively. The same set is returned for chaining.
  static Set<Type> addType(Type t, Set<Type> typeSet, ClassLoader cl) {
    if (t instanceof GenericArrayType) {
      Class<?> clz = JaxbToplinkTool.typeToClass(t, cl);
      if (log.isDebugEnabled())
        log.debug(ToplinkJaxbPluginLogger.remapArrayType(clz));
      typeSet.add(clz);
    } else if (t instanceof TypeVariable) {
      for (Type b : ((TypeVariable) t).getBounds())
        addType(b, typeSet, cl);
    } else {
      typeSet.add(t);
    }
    return typeSet;
  }

  // Unlike addType, a type variable maps to its first bound only, or null if it reports no bounds.
  static Type getContextType(Type t, ClassLoader cl) {
    if (t instanceof GenericArrayType) {
      Class<?> clz = JaxbToplinkTool.typeToClass(t, cl);
      if (log.isDebugEnabled())
        log.debug(ToplinkJaxbPluginLogger.remapArrayType(clz));
      return clz;
    } else if (t instanceof TypeVariable) {
      for (Type b : ((TypeVariable) t).getBounds())
        return b;
      return null;
    } else {
      return t;
    }
  }
}
