package org.eclipse.cdt.core.settings.model;

/**
 * Stands in for CDT's description of a build configuration.
 */
public interface ICConfigurationDescription {
	String getId();

	ICProjectDescription getProjectDescription();
}
