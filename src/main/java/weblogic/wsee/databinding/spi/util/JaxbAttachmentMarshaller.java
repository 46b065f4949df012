/*
 * Stores binary content in a shared Attachments object and returns a "cid:" reference that JAXB
 * writes into the element in its place. Byte-array content is copied into a DataHandler and then
 * takes the same path as DataHandler content. isXOPPackage reports whether an Attachments object
 * was given, and JAXB checks it before choosing MTOM.
 */
package weblogic.wsee.databinding.spi.util;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.bind.attachment.AttachmentMarshaller;

import weblogic.wsee.message.Attachments;

/**
 * Puts binary content into the message's attachments, written as a reference by content id;
 * with no attachments the content stays inline.
 */
public class JaxbAttachmentMarshaller extends AttachmentMarshaller {
    private Attachments m_attachments;

    public JaxbAttachmentMarshaller(Attachments attachments) {
        m_attachments = attachments;
    }

    public String addMtomAttachment(DataHandler data, String elementNamespace, String elementLocalName) {
        return "cid:" + m_attachments.add(data);
    }

    public String addMtomAttachment(byte[] data, int offset, int length, String mimeType,
                                    String elementNamespace, String elementLocalName) {
        // Copies only the requested slice. For example, offset 2 and length 3 of a 10-byte array
        // give bytes 2 to 4. arraycopy throws if the slice runs past the array.
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        // A missing mime type falls back to the generic binary type, so the data source always has
        // a content type.
        String type = mimeType == null ? "application/octet-stream" : mimeType;
        return addMtomAttachment(new DataHandler(new ByteArrayDataSource(part, type)), elementNamespace, elementLocalName);
    }

    public String addSwaRefAttachment(DataHandler data) {
        return "cid:" + m_attachments.add(data);
    }

    /**
     * A null Attachments makes JAXB keep MTOM content inline as base64.
     */
    public boolean isXOPPackage() {
        return m_attachments != null;
    }
}
