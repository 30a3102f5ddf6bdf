package org.eclipse.cdt.debug.mi.core;

/**
 * Stands in for CDT's MI launch configuration attribute names.
 */
public interface IMILaunchConfigurationConstants {
	/**
	 * Holds only four of CDT's MI attribute names.
	 */
	public static final String ATTR_DEBUG_NAME = "org.eclipse.cdt.debug.mi.core.DEBUG_NAME";
	public static final String ATTR_DEBUGGER_COMMAND_FACTORY = "org.eclipse.cdt.debug.mi.core.commandFactory";
	public static final String ATTR_DEBUGGER_PROTOCOL = "org.eclipse.cdt.debug.mi.core.protocol";
	public static final String ATTR_DEBUGGER_VERBOSE_MODE = "org.eclipse.cdt.debug.mi.core.verboseMode";
}
