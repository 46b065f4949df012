package weblogic.wsee.databinding;

/**
 * The status of a generation of Java sources.
 */
public class GenerationStatus {
}
