package org.eclipse.cdt.debug.core;

/**
 * Stands in for CDT's launch configuration attribute names.
 */
public interface ICDTLaunchConfigurationConstants {
	/**
	 * Holds three of CDT's many launch attribute names.
	 */
	public static final String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR";
	public static final String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";
	public static final String ATTR_PROJECT_BUILD_CONFIG_ID = "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR";
}
