/*
 * Pairs a Java package name with the path of an OXM file for that package. In the tests, a
 * relative path is resolved against the schema mapping's system id and fails without one.
 */
package weblogic.wsee.databinding.spi.mapping.ext;

/**
 * An EclipseLink OXM file for one Java package.
 */
public class ToplinkOxmFile {
    private String m_javaPackage;
    private String m_filePath;

    public ToplinkOxmFile(String javaPackage, String filePath) {
        m_javaPackage = javaPackage;
        m_filePath = filePath;
    }

    public String getJavaPackage() {
        return m_javaPackage;
    }

    public String getFilePath() {
        return m_filePath;
    }
}
