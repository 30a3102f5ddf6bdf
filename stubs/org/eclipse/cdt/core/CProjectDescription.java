/*
 * Serves as the project and its only configuration; CDT keeps several configurations, each its own
 * object.
 */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

/**
 * Stands in for CDT's project description, with its one build configuration.
 */
class CProjectDescription implements ICProjectDescription, ICConfigurationDescription {
	private final IProject project;
	private final String id;

	CProjectDescription(IProject project, String id) {
		this.project = project;
		this.id = id;
	}

	public IProject getProject() {
		return project;
	}

	public String getId() {
		return id;
	}

	public ICProjectDescription getProjectDescription() {
		return this;
	}

	public ICConfigurationDescription getActiveConfiguration() {
		return this;
	}

	public ICConfigurationDescription getConfigurationById(String id) {
		return this.id.equals(id) ? this : null;
	}
}
