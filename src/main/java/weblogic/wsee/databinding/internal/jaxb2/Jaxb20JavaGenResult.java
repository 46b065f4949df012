/*
 * Wraps the model produced by XJC schema compilation and maps schema elements and types to
 * generated Java class names. Element lookups go through the model's mappings and type lookups
 * through its type map; both return null for an unknown name. The set of Java types joins the
 * object factory classes with the class of each element mapping. A wrapper element can also be
 * unpacked into one property mapping per child, for wrapper-style operations.
 */
package weblogic.wsee.databinding.internal.jaxb2;

import com.sun.codemodel.JClass;
import com.sun.tools.xjc.api.Mapping;
import com.sun.tools.xjc.api.Property;
import com.sun.tools.xjc.api.S2JJAXBModel;
import com.sun.tools.xjc.api.TypeAndAnnotation;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import weblogic.wsee.databinding.spi.GenerationResult;
import weblogic.wsee.databinding.spi.ValueTypeGenResult;
import weblogic.wsee.databinding.spi.mapping.BeanPropertyMapping;
import weblogic.wsee.databinding.spi.mapping.ValueTypeMapping;

public class Jaxb20JavaGenResult extends GenerationResult implements ValueTypeGenResult {
    private S2JJAXBModel m_model;

    public Jaxb20JavaGenResult(S2JJAXBModel model) {
        m_model = model;
    }

    public String getJavaTypeForSchemaElement(QName elementName) {
        Mapping m = m_model.get(elementName);
        if (m == null) {
            return null;
        }
        TypeAndAnnotation t = m.getType();
        return t.getTypeClass().fullName();
    }

    public Set<String> getJavaTypes() {
        // Starts from a new set of object factory names and adds each mapped class; the HashSet
        // merges duplicates.
        Set<String> set = getIncludedJavaTypes();
        for (Mapping mapping : m_model.getMappings()) {
            set.add(mapping.getType().getTypeClass().fullName());
        }
        return set;
    }

    public String getJavaTypeForSchemaType(QName typeName) {

        TypeAndAnnotation t = m_model.getJavaType(typeName);
        if (t == null) {
            return null;
        }
        return t.getTypeClass().fullName();
    }

    public void writeBindingInfo(OutputStream os) {
    }

    public Set<String> getIncludedJavaTypes() {
        Set<String> seeAlso = new HashSet<String>();
        List<JClass> objectFactories = m_model.getAllObjectFactories();
        if (objectFactories != null) {
            for (JClass jclass : objectFactories) {
                // Uses the package name plus the simple name when the class has a package, and
                // fullName otherwise; package a.b with class ObjectFactory gives
                // a.b.ObjectFactory.
                String qualifiedClassName =
                        (jclass._package() != null) ? jclass._package().name() + "." + jclass.name() :
                        jclass.fullName();
                seeAlso.add(qualifiedClassName);
            }
        }
        return seeAlso;
    }

    public List<BeanPropertyMapping> unpackWrapper(QName wrapperName) {
        Mapping m = m_model.get(wrapperName);
        if (m == null) {
            return null;
        }
        List<? extends Property> props = m.getWrapperStyleDrilldown();
        // A null drilldown means the element is not wrapper-style, and it is reported as null, the
        // same as an unknown name.
        if (props == null)
            return null;
        List<BeanPropertyMapping> wrapperList = new ArrayList<BeanPropertyMapping>();
        for (Property p : props) {
            BeanPropertyMapping eProp = new BeanPropertyMapping();
            eProp.setPropertyName(p.name());
            eProp.setElementName(p.elementName());
            ValueTypeMapping vt = new ValueTypeMapping();
            // Only the raw type name is recorded; no other ValueTypeMapping fields are set here.
            vt.setRawJavaType(p.type().fullName());
            eProp.setType(vt);
            wrapperList.add(eProp);
        }
        return wrapperList;
    }
}
