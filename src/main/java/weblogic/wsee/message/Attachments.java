package weblogic.wsee.message;

import java.util.HashMap;
import java.util.Map;

import javax.activation.DataHandler;

/**
 * The attachments of a message, by content id.
 */
public class Attachments {
    private Map<String, DataHandler> m_parts = new HashMap<String, DataHandler>();

    /**
     * @return the content id of the added attachment
     */
    public String add(DataHandler data) {
        // Ids count up from the map size, e.g. the third add gives part3@attachments.
        String cid = "part" + (m_parts.size() + 1) + "@attachments";
        m_parts.put(cid, data);
        return cid;
    }

    public DataHandler get(String cid) {
        return m_parts.get(cid);
    }
}
