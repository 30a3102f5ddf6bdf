package org.eclipse.cdt.debug.mi.core.command.factories;

/**
 * Stands in for CDT's manager of the GDB/MI command factories: every debugger has the standard one.
 */
public class CommandFactoryManager {

	public CommandFactoryDescriptor getDefaultDescriptor(String debuggerID) {
		return new CommandFactoryDescriptor("Standard", new String[] { "mi" });
	}
}
