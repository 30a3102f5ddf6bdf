package org.eclipse.cdt.debug.core;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Stands in for CDT's debug utilities.
 */
public class CDebugUtils {

	/**
	 * @return the configuration's program, a relative one resolved against its project
	 */
	public static IPath getProgramPath(ILaunchConfiguration configuration) throws CoreException {
		IPath path = new Path(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""));
		if (!path.isAbsolute()) {
			String projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "");
			path = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getFile(path).getLocation();
		}
		return path;
	}
}
