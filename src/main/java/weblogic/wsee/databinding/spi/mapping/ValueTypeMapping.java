package weblogic.wsee.databinding.spi.mapping;

/**
 * The Java type of a value.
 */
public class ValueTypeMapping {
    /**
     * Null until set; the type is held as a string name, not a Class.
     */
    private String m_rawJavaType;

    public String getRawJavaType() {
        return m_rawJavaType;
    }

    public void setRawJavaType(String rawJavaType) {
        m_rawJavaType = rawJavaType;
    }
}
