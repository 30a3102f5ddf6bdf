package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/**
 * Stands in for CDT's description of a C project.
 */
public interface ICProjectDescription {
	IProject getProject();

	ICConfigurationDescription getActiveConfiguration();

	ICConfigurationDescription getConfigurationById(String id);
}
