package org.eclipse.cdt.debug.ui;

import org.eclipse.debug.core.DebugPlugin;

/**
 * Stands in for CDT's debug UI plug-in: errors go to the platform's log.
 */
public class CDebugUIPlugin {

	public static void log(Throwable t) {
		DebugPlugin.log(t);
	}
}
