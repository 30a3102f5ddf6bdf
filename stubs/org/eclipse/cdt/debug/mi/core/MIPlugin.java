package org.eclipse.cdt.debug.mi.core;

import org.eclipse.cdt.debug.mi.core.command.factories.CommandFactoryManager;

/**
 * Stands in for CDT's MI plug-in.
 */
public class MIPlugin {
	/**
	 * Made when the class loads, unlike CDT's instance, which is set when its bundle starts.
	 */
	private static final MIPlugin plugin = new MIPlugin();
	private final CommandFactoryManager commandFactoryManager = new CommandFactoryManager();

	public static MIPlugin getDefault() {
		return plugin;
	}

	public CommandFactoryManager getCommandFactoryManager() {
		return commandFactoryManager;
	}
}
