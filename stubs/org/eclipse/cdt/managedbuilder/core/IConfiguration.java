package org.eclipse.cdt.managedbuilder.core;

/**
 * Stands in for CDT's managed build configuration.
 */
public interface IConfiguration {
	String getId();

	IToolChain getToolChain();
}
