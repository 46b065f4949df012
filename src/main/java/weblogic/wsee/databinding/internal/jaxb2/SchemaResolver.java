/*
 * Resolves XML entities for the schema compiler from an in-memory set of schemas instead of their
 * locations. A public id is matched against target namespaces; otherwise the system id is matched
 * against each schema's system id. The matching schema's DOM element is serialized to bytes and
 * returned as an input source. No match, a schema with no element, or a serialization error gives
 * null.
 */
package weblogic.wsee.databinding.internal.jaxb2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import weblogic.wsee.databinding.SchemaInfo;

public class SchemaResolver implements EntityResolver {
  private Set<SchemaInfo> schemas;
  /**
   * Created on first use and reused for every later resolution.
   */
  private TransformerFactory transformerFactory;

  SchemaResolver(Set<SchemaInfo> info) {
    schemas = info;
  }

  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
    SchemaInfo schemaInfo = null;
    // A non-null public id alone decides the lookup; if no namespace matches, the system id is not
    // tried.
    if (publicId != null)
      schemaInfo = getSchemaByNamespace(publicId);
    else if (systemId != null)
      schemaInfo = getSchemaBySystemID(systemId);

    InputSource is = toInputSource(schemaInfo);
    if (is != null && schemaInfo != null) {
      is.setPublicId(publicId);
      // The schema's own system id replaces the requested one, so relative references inside it
      // resolve against its location.
      is.setSystemId(schemaInfo.getSystemID());
    }
    return is;
  }

  private InputSource toInputSource(SchemaInfo schemaInfo) {
    if (schemaInfo == null || schemaInfo.getSchemaElement() == null)
      return null;

    if (transformerFactory == null)
      transformerFactory = TransformerFactory.newInstance();

    // setup source
    DOMSource domSource = new DOMSource(schemaInfo.getSchemaElement());

    // setup output stream
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    StreamResult streamResult = new StreamResult(bos);

    //serialize XML on StreamResult
    try {
      // A new Transformer is made for each call; with no stylesheet it is an identity copy of the
      // DOM into bytes.
      Transformer transformer = transformerFactory.newTransformer();
      transformer.transform(domSource, streamResult);
      return new InputSource(new ByteArrayInputStream(bos.toByteArray()));
    } catch (TransformerException e) {
      return null;
    }
  }

  private SchemaInfo getSchemaByNamespace(String ns) {
    if (ns == null)
      return null;
    // When several schemas share a namespace, the first in the set's iteration order wins.
    for (SchemaInfo schema : schemas) {
      if (ns.equals(schema.getTargetNamespace()))
        return schema;
    }
    return null;
  }

  private SchemaInfo getSchemaBySystemID(String id) {
    if (id == null)
      return null;
    for (SchemaInfo schema : schemas) {
      if (id.equals(schema.getSystemID()))
        return schema;
    }
    return null;
  }
}
