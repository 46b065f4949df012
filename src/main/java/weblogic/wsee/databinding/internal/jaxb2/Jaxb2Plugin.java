/*
 * Factory that hands out JAXB 2 runtime and tool objects. It also holds a helper, used by both,
 * that builds JAXB TypeReferences keyed by binding info.
 */
package weblogic.wsee.databinding.internal.jaxb2;

import com.sun.xml.bind.api.TypeReference;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import weblogic.wsee.databinding.XsRuntime;
import weblogic.wsee.databinding.XsTool;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsPluginFactory;

public class Jaxb2Plugin implements XsPluginFactory
{
  public XsRuntime createXsRuntime() {
    return new Jaxb2Runtime();
  }

  public XsTool createXsTool() {
    return new Jaxb2Tool();
  }

  /**
   * A null set gives an empty map. Entries with no XML name are skipped, so callers find no
   * reference for them and map lookups return null.
   */
  static Map<XmlTypeBindingInfo<Type>, TypeReference> createTypeReferences(Set<XmlTypeBindingInfo<Type>> elementInfoSet)
  {
    Map<XmlTypeBindingInfo<Type>, TypeReference> refs = new HashMap<XmlTypeBindingInfo<Type>, TypeReference>();
    if (null == elementInfoSet) {
      return refs;
    }
    
    for(XmlTypeBindingInfo<Type> e : elementInfoSet) {
      if (e.getName() == null) {
        continue;
      }

      // Element name, Java type and annotations together describe the reference to the JAXB
      // context.
      TypeReference tr = new TypeReference(e.getName(), e.getJavaType(), e.getAnnotation());
      refs.put(e, tr);
    }
    return refs;
  }
}
