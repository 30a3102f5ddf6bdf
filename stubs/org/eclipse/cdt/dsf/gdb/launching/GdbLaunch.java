package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * Stands in for CDT's GDB launch. The DSF session that CDT's launch creates and holds, to drive
 * GDB through its MI interface, is not in this stand-in.
 */
public class GdbLaunch extends Launch {

	public GdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	public void initialize() {
		// no DSF session to create
	}

	/**
	 * Null, where CDT gives its DsfSession.
	 */
	public Object getSession() {
		return null;
	}
}
