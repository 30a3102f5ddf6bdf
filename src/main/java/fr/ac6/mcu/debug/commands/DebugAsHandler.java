package fr.ac6.mcu.debug.commands;

import org.eclipse.debug.core.ILaunchManager;

/**
 * Handler of the Debug command: launches the selected project or binary in debug mode
 */
public class DebugAsHandler extends RunHandler {

	public DebugAsHandler() {
		mode = ILaunchManager.DEBUG_MODE;
	}
}
