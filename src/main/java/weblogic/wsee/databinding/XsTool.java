package weblogic.wsee.databinding;

import weblogic.wsee.databinding.spi.JavaToXsdExInfo;
import weblogic.wsee.databinding.spi.SchemaGenResult;
import weblogic.wsee.databinding.spi.ValueTypeGenResult;
import weblogic.wsee.databinding.spi.XsdToJavaExInfo;

/**
 * The tool of an XML-schema databinding plug-in: Java classes to XML schema, XML schema to Java sources.
 */
public interface XsTool {
    /**
     * Files go to the info's ToolOutput; the result gives the schema type of each binding.
     */
    SchemaGenResult generateXmlSchema(JavaToXsdExInfo info);

    ValueTypeGenResult generateValueTypes(XsdToJavaExInfo info);

    /**
     * Takes the plain XsdToJavaInfo, not the Ex info.
     */
    GenerationStatus generateJava(XsdToJavaInfo info);
}
