package weblogic.wsee.databinding.spi;

/**
 * The result of a generation by a plug-in's tool.
 */
public abstract class GenerationResult {
}
