package weblogic.wsee.databinding.spi;

import java.io.OutputStream;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import weblogic.wsee.databinding.spi.mapping.BeanPropertyMapping;

/**
 * The result of a generation of Java value types from XML schemas.
 */
public interface ValueTypeGenResult {
    /**
     * Keyed by the element name in the schema's target namespace; Host prints the result even when
     * it is null.
     */
    String getJavaTypeForSchemaElement(QName elementName);

    String getJavaTypeForSchemaType(QName typeName);

    Set<String> getJavaTypes();

    Set<String> getIncludedJavaTypes();

    void writeBindingInfo(OutputStream os);

    List<BeanPropertyMapping> unpackWrapper(QName wrapperName);
}
