/*
 * Resolves content-id references written by JaxbAttachmentMarshaller to their DataHandlers in the
 * shared Attachments. When JAXB asks for bytes, it reads the attachment's stream to its end. Any
 * read failure becomes a WebServiceException carrying the databinding message.
 */
package weblogic.wsee.databinding.spi.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.xml.bind.attachment.AttachmentUnmarshaller;
import javax.xml.ws.WebServiceException;

import weblogic.wsee.message.Attachments;

/**
 * Reads binary content back from the message's attachments by content id.
 */
public class JaxbAttachmentUnmarshaller extends AttachmentUnmarshaller {
    private Attachments m_attachments;

    public JaxbAttachmentUnmarshaller(Attachments attachments) {
        m_attachments = attachments;
    }

    public DataHandler getAttachmentAsDataHandler(String cid) {
        // The "cid:" prefix is stripped, so "cid:part1@attachments" and "part1@attachments" look
        // up the same key.
        return m_attachments.get(cid.startsWith("cid:") ? cid.substring(4) : cid);
    }

    public byte[] getAttachmentAsByteArray(String cid) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            InputStream is = getAttachmentAsDataHandler(cid).getInputStream();
            // Reads at most 4096 bytes at a time until read returns -1 at the end of the stream.
            for (int n = is.read(buf); n > 0; n = is.read(buf))
                bos.write(buf, 0, n);
            is.close();
        } catch (IOException e) {
            throw new WebServiceException(WsDatabindingLogger.databindingError(e), e);
        }
        return bos.toByteArray();
    }

    public boolean isXOPPackage() {
        return m_attachments != null;
    }
}
