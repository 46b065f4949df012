package weblogic.wsee.databinding.internal.toplinkjaxb;

import org.eclipse.persistence.Version;

/**
 * Refuses an EclipseLink outside the javax-based 2.x line, which the plug-in is built against.
 */
class EclipselinkVersionChecker {

    static void checkCompatibility() {

        String version = Version.getVersion();
        // A check by prefix only: "2.7.9" passes, while "3.0.0" or "4.0.2" throws.
        if (!version.startsWith("2.")) {
            throw new IllegalStateException(ToplinkJaxbPluginLogger.incompatibleEclipselink(version));
        }
    }
}
