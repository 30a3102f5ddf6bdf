package org.eclipse.cdt.managedbuilder.core;

/**
 * Stands in for CDT's managed build information of a project.
 */
public interface IManagedBuildInfo {
	IConfiguration getDefaultConfiguration();
}
