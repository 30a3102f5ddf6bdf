package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Stands in for CDT's managed build manager. The build options of a project are kept in its
 * preferences (.settings/org.eclipse.cdt.managedbuilder.core.prefs): "configuration" the id of
 * its build configuration, "toolchain" the id of its toolchain, and each toolchain option by its id.
 */
public class ManagedBuildManager {

	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		IEclipsePreferences options = new ProjectScope(resource.getProject()).getNode("org.eclipse.cdt.managedbuilder.core");
		IToolChain toolChain = new IToolChain() {
			public String getBaseId() {
				return options.get("toolchain", "");
			}

			public IOption getOptionBySuperClassId(String id) {
				String value = options.get(id, null);
				return value == null ? null : () -> value;
			}
		};
		IConfiguration configuration = new IConfiguration() {
			public String getId() {
				return options.get("configuration", "");
			}

			public IToolChain getToolChain() {
				return toolChain;
			}
		};
		return () -> configuration;
	}
}
