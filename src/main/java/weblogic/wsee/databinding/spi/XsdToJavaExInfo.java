/*
 * Carries what a tool needs for schema-to-Java generation: the parsed schemas, a class name
 * allocator, optional JAXB binding files, the target package and where to write the sources. It is
 * set once through the constructor.
 */
package weblogic.wsee.databinding.spi;

import java.util.Set;

import com.sun.tools.xjc.api.ClassNameAllocator;

import org.w3c.dom.Element;

import weblogic.wsee.databinding.SchemaInfo;

/**
 * The input of a generation of Java value types from XML schemas, filled by the host.
 */
public class XsdToJavaExInfo {
    private Set<SchemaInfo> m_schemaInfo;
    /**
     * The XJC allocator that gets the final say on each generated class name; an identity lambda
     * keeps the proposed names.
     */
    private ClassNameAllocator m_classNameAllocator;
    private Set<Element> m_customization;
    /**
     * The package the generated types go into.
     */
    private String m_packageName;
    /**
     * The tool asks this for one Writer per generated source file.
     */
    private ToolOutput m_output;

    /**
     * @param customization the JAXB binding files, or null
     */
    public XsdToJavaExInfo(Set<SchemaInfo> schemaInfo, ClassNameAllocator classNameAllocator, Set<Element> customization,
                           String packageName, ToolOutput output) {
        m_schemaInfo = schemaInfo;
        m_classNameAllocator = classNameAllocator;
        m_customization = customization;
        m_packageName = packageName;
        m_output = output;
    }

    public Set<SchemaInfo> getSchemaInfo() {
        return m_schemaInfo;
    }

    public ClassNameAllocator getClassNameAllocator() {
        return m_classNameAllocator;
    }

    public Set<Element> getCustomization() {
        return m_customization;
    }

    public String getPackageName() {
        return m_packageName;
    }

    public ToolOutput getOutput() {
        return m_output;
    }
}
