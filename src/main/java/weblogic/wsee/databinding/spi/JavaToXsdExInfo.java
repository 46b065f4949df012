/*
 * Carries what a tool needs for Java-to-schema generation: the bindings to describe, the target
 * namespace, where to write files, a class loader and an optional OXM mapping. It is filled once
 * through the constructor and only read afterwards.
 */
package weblogic.wsee.databinding.spi;

import java.util.Set;

import weblogic.wsee.databinding.spi.mapping.ext.JavaWsdlMappingType;

/**
 * The input of a generation of XML schemas from Java types, filled by the host.
 */
public class JavaToXsdExInfo {
    /**
     * Equality is by identity, so two bindings with the same element name stay distinct entries.
     */
    private Set<XmlTypeBindingInfo<?>> m_typeBindingInfoSet;
    private String m_schemaNamespace;
    /**
     * The tool asks this for one Writer per generated file.
     */
    private ToolOutput m_output;
    /**
     * May be null; the example host passes null.
     */
    private ClassLoader m_classLoader;
    /**
     * May be null. When set, its any list holds the OXM entries and its system id resolves
     * relative OXM paths.
     */
    private JavaWsdlMappingType.XmlSchemaMapping m_xmlSchemaMapping;

    public JavaToXsdExInfo(Set<XmlTypeBindingInfo<?>> typeBindingInfoSet, String schemaNamespace, ToolOutput output,
                           ClassLoader classLoader, JavaWsdlMappingType.XmlSchemaMapping xmlSchemaMapping) {
        m_typeBindingInfoSet = typeBindingInfoSet;
        m_schemaNamespace = schemaNamespace;
        m_output = output;
        m_classLoader = classLoader;
        m_xmlSchemaMapping = xmlSchemaMapping;
    }

    public Set<XmlTypeBindingInfo<?>> getTypeBindingInfoSet() {
        return m_typeBindingInfoSet;
    }

    public String getSchemaNamespace() {
        return m_schemaNamespace;
    }

    public ToolOutput getOutput() {
        return m_output;
    }

    public ClassLoader getClassLoader() {
        return m_classLoader;
    }

    public JavaWsdlMappingType.XmlSchemaMapping getXmlSchemaMapping() {
        return m_xmlSchemaMapping;
    }
}
