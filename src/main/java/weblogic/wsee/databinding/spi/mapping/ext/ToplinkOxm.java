package weblogic.wsee.databinding.spi.mapping.ext;

/**
 * An inline EclipseLink OXM xml-bindings element for one Java package.
 */
public class ToplinkOxm {
    private String m_javaPackage;
    /**
     * The xml-bindings content as given; the tests pass a parsed DOM Element here.
     */
    private Object m_any;

    public ToplinkOxm(String javaPackage, Object any) {
        m_javaPackage = javaPackage;
        m_any = any;
    }

    public String getJavaPackage() {
        return m_javaPackage;
    }

    public Object getAny() {
        return m_any;
    }
}
