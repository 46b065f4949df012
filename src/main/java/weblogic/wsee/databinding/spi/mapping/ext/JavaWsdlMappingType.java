package weblogic.wsee.databinding.spi.mapping.ext;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's Java to WSDL mapping.
 */
public class JavaWsdlMappingType {
    /**
     * The XML schema mapping: its ToplinkOxmFile and ToplinkOxm entries.
     */
    public static class XmlSchemaMapping {
        /**
         * Created empty and returned live, so entries are added through getAny().
         */
        private List<Object> m_any = new ArrayList<Object>();
        private String m_systemId;

        /**
         * @param systemId the URL that relative OXM file paths resolve against, or null
         */
        public XmlSchemaMapping(String systemId) {
            // systemId is null when there is no base for relative OXM paths.
            m_systemId = systemId;
        }

        public List<Object> getAny() {
            return m_any;
        }

        public String systemId() {
            return m_systemId;
        }
    }
}
