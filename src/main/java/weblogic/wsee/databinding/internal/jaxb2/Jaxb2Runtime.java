/*
 * Runtime binding layer: it turns the configured type binding info into a JAXB RI context and into
 * per-type handlers that marshal and unmarshal values over StAX streams with attachments. config
 * must run first, because it builds the TypeReference map and the context that the handler and
 * validator methods read. Each handler wraps a Bridge created from the reference stored for its
 * binding info. JAXB failures come out as WebServiceException.
 */
package weblogic.wsee.databinding.internal.jaxb2;

import com.sun.xml.bind.api.Bridge;
import com.sun.xml.bind.api.JAXBRIContext;
import com.sun.xml.bind.api.TypeReference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.ws.WebServiceException;

import weblogic.wsee.databinding.XmlBindingHandler;
import weblogic.wsee.databinding.XsRuntime;
import weblogic.wsee.databinding.spi.TypeValidator;
import weblogic.wsee.databinding.spi.WrapperHandler;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsRuntimeExConfig;
import weblogic.wsee.databinding.spi.mapping.ParameterMapping;
import weblogic.wsee.databinding.spi.mapping.ParameterWrapper;
import weblogic.wsee.databinding.spi.util.JavaTypeValidator;
import weblogic.wsee.databinding.spi.util.JaxbAttachmentMarshaller;
import weblogic.wsee.databinding.spi.util.JaxbAttachmentUnmarshaller;
import weblogic.wsee.databinding.spi.util.WsDatabindingLogger;
import weblogic.wsee.databinding.spi.util.XsRuntimeBase;
import weblogic.wsee.message.Attachments;

public class Jaxb2Runtime extends XsRuntimeBase {
  /**
   * Adapts a JAXB Bridge to the handler interface; the Java type and XML tag are only kept to be
   * returned by the getters.
   */
  static class Jaxb2RiXmlBindingHandler<T> implements XmlBindingHandler<T> {
    private Bridge<T> bridge;
    private Type javaType;
    private QName xmlTag;

    public Jaxb2RiXmlBindingHandler(Bridge<T> b, Type type, QName xml) {
      bridge = b;
      javaType = type;
      xmlTag = xml;
    }

    public void setParent(XsRuntime p, Map<String, Object> initParams) {
      // nothing to do here
    }

    public T deserialize(XMLStreamReader xml, Attachments att) {
      try {
        // The attachment unmarshaller lets JAXB resolve binary content from att while reading.
        return bridge.unmarshal(xml, new JaxbAttachmentUnmarshaller(att));
      } catch (JAXBException e) {
        throw new WebServiceException(WsDatabindingLogger.databindingError(e), e);
      }
    }

    public Type getJavaType() {
      return javaType;
    }

    public QName getXmlTag() {
      return xmlTag;
    }

    public void serialize(T v, XMLStreamWriter w, Attachments att) {
      try {
        bridge.marshal(v, w, new JaxbAttachmentMarshaller(att));
      } catch (JAXBException e) {
        throw new WebServiceException(WsDatabindingLogger.databindingError(e), e);
      }
    }
  }

  protected JAXBRIContext riContext;

  /**
   * Keyed by the same binding info objects passed to config, so lookups in xmlBindingHandler rely
   * on those objects' equals and hashCode.
   */
  protected Map<XmlTypeBindingInfo<Type>, TypeReference> refs = new HashMap<XmlTypeBindingInfo<Type>, TypeReference>();

  public void config(XsRuntimeExConfig config) {
    // Each config call replaces the whole map.
    refs = Jaxb2Plugin.createTypeReferences(config.getTypeBindingInfoSet());
    ArrayList<Class> cls = new ArrayList<Class>();
    for (XmlTypeBindingInfo<Type> e : config.getTypeBindingInfoSet()) {
      // Only raw classes are registered as root classes; other Type kinds reach the context only
      // through their TypeReference.
      if (e.getJavaType() instanceof Class) {
        cls.add((Class) e.getJavaType());
      }
    }
    try {
      // Built from the root classes and the references, with no subclass replacements and the
      // configured schema namespace as the default namespace.
      riContext = JAXBRIContext.newInstance(
          cls.toArray(new Class[0]),
          refs.values(),
          null,
          config.getSchemaNamespace(),
          false, null);
    } catch (JAXBException e) {
      throw new WebServiceException(WsDatabindingLogger.databindingError(e), e);
    }
  }

  public <T> XmlBindingHandler<T> xmlBindingHandler(XmlTypeBindingInfo<Type> info) {
    Type type = info.getJavaType();
    QName xml = info.getName();
    // Binding info with no XML name has no entry, so ref is null for it.
    TypeReference ref = refs.get(info);
    Bridge<T> bridge = (Bridge<T>) riContext.createBridge(ref);
    if(bridge == null)
      System.out.println("Cannot find JAXB Bridge for "+info.getJavaType()+" and "+info.getName());
    return new Jaxb2RiXmlBindingHandler<T>(bridge, type, xml);
  }

  public WrapperHandler wrapperHandler(final ParameterWrapper model, final ParameterMapping returnValue, final List<ParameterMapping> params) {
    return new Jaxb2WrapperHandler(model, returnValue, params);
  }

  public TypeValidator typeValidator() {
    return new TypeValidator() {
      public boolean supportedGlobalType(XmlTypeBindingInfo vt) {
        // Anonymous types are accepted without asking the context.
        if (JavaTypeValidator.isAnonymousType(vt))
          return true;
        Class<?> type = (Class<?>) vt.getJavaType();
        // Placeholder QName; only the class and its annotations matter. A null type name, or an
        // exception, means the class has no global schema type.
        TypeReference tr = new TypeReference(new QName("tmp", "tmp"), type, type.getAnnotations());
        try {
          return riContext.getTypeName(tr) != null;
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
      }
    };
  }

}
