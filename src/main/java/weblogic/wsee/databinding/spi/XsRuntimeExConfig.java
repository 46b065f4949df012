/*
 * Carries a runtime's configuration: the bindings it must read and write, the schema namespace, a
 * class loader and an optional OXM mapping. It is set through the constructor and read through
 * getters.
 */
package weblogic.wsee.databinding.spi;

import java.lang.reflect.Type;
import java.util.Set;

import weblogic.wsee.databinding.spi.mapping.ext.JavaWsdlMappingType;

/**
 * The configuration of a plug-in's runtime, filled by the host.
 */
public class XsRuntimeExConfig {
    /**
     * Only Type-typed bindings are accepted here. The example host passes a singleton set built
     * from one document element.
     */
    private Set<XmlTypeBindingInfo<Type>> m_typeBindingInfoSet;
    private String m_schemaNamespace;
    /**
     * May be null; the example host passes null.
     */
    private ClassLoader m_classLoader;
    /**
     * May be null. Otherwise it supplies the OXM entries and the system id used for relative OXM
     * paths.
     */
    private JavaWsdlMappingType.XmlSchemaMapping m_xmlSchemaMapping;

    public XsRuntimeExConfig(Set<XmlTypeBindingInfo<Type>> typeBindingInfoSet, String schemaNamespace,
                             ClassLoader classLoader, JavaWsdlMappingType.XmlSchemaMapping xmlSchemaMapping) {
        m_typeBindingInfoSet = typeBindingInfoSet;
        m_schemaNamespace = schemaNamespace;
        m_classLoader = classLoader;
        m_xmlSchemaMapping = xmlSchemaMapping;
    }

    public Set<XmlTypeBindingInfo<Type>> getTypeBindingInfoSet() {
        return m_typeBindingInfoSet;
    }

    public String getSchemaNamespace() {
        return m_schemaNamespace;
    }

    public ClassLoader getClassLoader() {
        return m_classLoader;
    }

    public JavaWsdlMappingType.XmlSchemaMapping getXmlSchemaMapping() {
        return m_xmlSchemaMapping;
    }
}
