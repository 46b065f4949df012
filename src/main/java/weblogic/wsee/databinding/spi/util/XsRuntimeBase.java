package weblogic.wsee.databinding.spi.util;

import weblogic.wsee.databinding.XsRuntime;

/**
 * The base of the plug-ins' runtimes.
 */
public abstract class XsRuntimeBase implements XsRuntime {
}
