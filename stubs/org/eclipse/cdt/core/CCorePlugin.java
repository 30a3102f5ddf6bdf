package org.eclipse.cdt.core;

import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Stands in for CDT's core plug-in: the description of a C project, whose one build
 * configuration has the id kept in the project's build options, and the build variables.
 */
public class CCorePlugin {
	private static final CCorePlugin plugin = new CCorePlugin();

	public static CCorePlugin getDefault() {
		return plugin;
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return new CProjectDescription(project, ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getId());
	}

	/**
	 * @return resolves ${ProjDirPath} to the location of the configuration's project, then the platform's string variables
	 */
	public ICdtVariableManager getCdtVariableManager() {
		return (value, nonexistentMacrosValue, listDelimiter, cfg) -> {
			if (cfg != null) {
				value = value.replace("${ProjDirPath}", cfg.getProjectDescription().getProject().getLocation().toOSString());
			}
			return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(value);
		};
	}
}
