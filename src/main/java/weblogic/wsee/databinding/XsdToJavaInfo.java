package weblogic.wsee.databinding;

/**
 * The input of a generation of Java sources from XML schemas.
 */
public class XsdToJavaInfo {
}
