package weblogic.wsee.databinding.spi;

import java.io.IOException;
import java.io.Writer;

/**
 * Where the host wants each generated file (schema, Java source) to go.
 */
public interface ToolOutput {
    /**
     * The name may include subdirectories; the host closes the Writer after the tool returns.
     */
    Writer createOutput(String name) throws IOException;
}
