package weblogic.wsee.databinding.spi.mapping;

import javax.xml.namespace.QName;

/**
 * The wrapper element of an operation's request or response.
 */
public class ParameterWrapper {
    private QName m_elementName;

    /**
     * Holds only the wrapper's element name.
     */
    public ParameterWrapper(QName elementName) {
        m_elementName = elementName;
    }

    public QName getElementName() {
        return m_elementName;
    }
}
