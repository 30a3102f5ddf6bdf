package org.eclipse.cdt.debug.gdbjtag.core;

import java.util.Map;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Stands in for CDT's GDB hardware debugging delegate. DSF, through which CDT drives GDB's MI
 * interface, is not here: in debug mode GDB is started on the program, connected to the
 * configuration's remote target, and ends once it has run that.
 */
public abstract class GDBJtagDSFLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	protected IDsfDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
		return null;
	}

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor) throws CoreException {
		setDefaultProcessFactory(config);
		return super.preLaunchCheck(config, mode, monitor);
	}

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		if (!mode.equals(ILaunchManager.DEBUG_MODE)) {
			return;
		}
		String target = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost") + ":"
				+ config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3333);
		String[] cmdLine = { config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "gdb"), "-batch", "-ex",
				"target extended-remote " + target, CDebugUtils.getProgramPath(config).toOSString() };
		try {
			DebugPlugin.newProcess(launch, DebugPlugin.exec(cmdLine, null), "gdb", Map.of("org.eclipse.cdt.dsf.gdb.createProcessType", "gdb"));
		} catch (CoreException e) {
			cleanupLaunch();
			abort("Error starting GDB: " + e.getMessage(), e, 0);
		}
	}

	protected void abort(String message, Throwable exception, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, getPluginID(), code, message, exception));
	}

	protected void cleanupLaunch() throws DebugException {
		// no DSF session to shut down
	}

	protected ISourceLocator getSourceLocator(ILaunchConfiguration configuration, Object session) {
		return null;
	}

	protected void setDefaultProcessFactory(ILaunchConfiguration config) throws CoreException {
		// CDT names its GDB process factory here
	}

	protected abstract String getPluginID();
}
