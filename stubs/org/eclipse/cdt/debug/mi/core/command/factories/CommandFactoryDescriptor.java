package org.eclipse.cdt.debug.mi.core.command.factories;

/**
 * Stands in for CDT's description of a GDB/MI command factory.
 */
public class CommandFactoryDescriptor {
	private final String name;
	private final String[] miVersions;

	public CommandFactoryDescriptor(String name, String[] miVersions) {
		this.name = name;
		this.miVersions = miVersions;
	}

	public String getName() {
		return name;
	}

	public String[] getMIVersions() {
		return miVersions;
	}
}
