/*
 * Only the project-description lookup of CDT's C model.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

/**
 * Stands in for CDT's C model.
 */
public class CoreModel {
	private static final CoreModel model = new CoreModel();

	public static CoreModel getDefault() {
		return model;
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return CCorePlugin.getDefault().getProjectDescription(project);
	}
}
