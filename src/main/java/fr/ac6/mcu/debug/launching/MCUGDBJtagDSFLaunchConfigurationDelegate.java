/*
 * Starts an OpenOCD server next to a GDB JTAG debug session and ties the lifetimes of the two
 * processes together. preLaunchCheck validates the OpenOCD binary and the script settings first,
 * and runs the parent checks only if they pass. getLaunch builds the MCUGdbLaunch that launch
 * later casts back and asks to start OpenOCD. The parent then starts GDB. The OpenOCD process is
 * kept in a field so that cleanupLaunch can stop it, and a debug event listener stops every
 * process of a launch once its GDB process terminates.
 */
package fr.ac6.mcu.debug.launching;

import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.externaltools.os.MCUOSToolsPlugin;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.utils.CommandLineUtils;

import java.io.File;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.gdbjtag.core.GDBJtagDSFLaunchConfigurationDelegate;
import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * launch casts the launch it receives to MCUGdbLaunch, so the launch must come from getLaunch or
 * another source of that type.
 */
@ThreadSafe
public class MCUGDBJtagDSFLaunchConfigurationDelegate extends GDBJtagDSFLaunchConfigurationDelegate {
	//Hold the IProcess of the openocd instance that will be launch
	private IProcess processOpenOCD;

	/**
	 * Holds the launch most recently built by getLaunch; each call replaces it.
	 */
	private MCUGdbLaunch fGdbLaunch;

	/**
	 * Uses the service factory of the parent delegate
	 * @param config
	 * @param version
	 * @return the debug services factory
	 */
	@Override
	protected IDsfDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
		return super.newServiceFactory(config, version);
	}


	@Override
	public boolean preLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor) throws CoreException {
		// If the OpenOCD checks fail, the parent checks never run and false is returned.
		boolean openocdStatus = preLaunchOpenOCDCheck(config);

		// Run the parent checks only if OpenOCD checks are successful
		if (openocdStatus)
		{
			if (super.preLaunchCheck(config, mode, monitor))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Override to register a new Debug Listener
	 * @param config
	 * @param mode
	 * @param launch
	 * @param monitor
	 * @throws CoreException
	 */
	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		
		// Debugger workarround
		// Register a debug event listener to handle correctly debugger termination
		// Else the debugger still alive after debugger termination
		DebugPlugin.getDefault().addDebugEventListener(
	        new IDebugEventSetListener()
	        {
				// Called for every debug event set. Only TERMINATE events whose source is a
				// GDBProcess lead to any action.
				@Override
	            public void handleDebugEvents(DebugEvent[] events)
	            {
	                for (DebugEvent event : events)
	                {
	                    if (event.getKind() == DebugEvent.TERMINATE)
	                    {
	                        final Object source = event.getSource();
	                        // The end of a GDB process triggers the cleanup, which reaches every
	                        // process of that process's launch, including the OpenOCD process
	                        // added by addOpenOCDProcess.
	                        if (source instanceof GDBProcess)
	                        {
	                        	// Get Eclipse "launch"
	                            ILaunch currentLaunch = ((GDBProcess)source).getLaunch();
	                            
								// Terminate GDB and OpenOCD processes even if the process is suspended
	                    		for (IProcess p : currentLaunch.getProcesses()) {
	                    			try {
										// A failure to stop one process is only printed, so the
										// loop still tries the remaining processes.
										p.terminate();
									} catch (DebugException e) {
										e.printStackTrace();
									}
	                    		}
	                        }
	                    }
	                }
	            }
	        });

		// get the custom Eclipse launch for MCU MCUGdbLaunch
		MCUGdbLaunch mcuGdbLaunch = (MCUGdbLaunch) launch;

		//Launch the OpenOCD server
		processOpenOCD = mcuGdbLaunch.addOpenOCDProcess(config, mode);

		//Launch the GDB Server (super call)
		super.launch(config, mode, launch, monitor);
	}


	/**
	 * Configuration check before launching OpenOCD
	 * Check OpenOCD Binary, OpenOCD script and also the Device/Interface
	 * in case of manual mode
	 *
	 * @param config
	 * @return true if all checks succeeded
	 * @throws CoreException
	 */
	protected boolean preLaunchOpenOCDCheck(ILaunchConfiguration config) throws CoreException {
		// The defaults let the check run on a configuration that never set these attributes. The
		// OpenOCD command defaults to the quoted OpenOCD path variable joined with the platform's
		// binary name.
		String projectName = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "");
		String configId = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID,"");
		String openocdCmd = config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, "\"" + IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PATHVAR + File.separatorChar + MCUOSToolsPlugin.getOpenOcdBinName() + "\"");
		String openocdScriptChoice = config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT_CHOICE, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPT_CHOICE);
		String openocdScriptLoc = config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPT);
		String dbgIf = config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DBG_INTERFACE, IOPENOCDLaunchConfigurationConstants.DEFAULT_DBG_INTERFACE);
		// The board name is used only to name the expected script in the error message when the
		// configured script is missing.
		String boardName = config.getAttribute("DEBBUGER_BOARD_NAME", "");

		File scriptFile = null;

		// Eclipse string variables in the command are expanded here, so the binary path checked
		// below is a real file path.
		openocdCmd = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(openocdCmd);

		// Every backslash is doubled before CDT variable resolution, e.g. C:\s\b.cfg becomes
		// C:\\s\\b.cfg. The MCUGdbLaunch helpers do the same, so this check and the launch resolve
		// the same path.
		openocdScriptLoc = openocdScriptLoc.replace("\\", "\\\\");

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		ICProjectDescription projDescription = CoreModel.getDefault().getProjectDescription(project);
		ICdtVariableManager varManager = CCorePlugin.getDefault().getCdtVariableManager();

		// Check Binary
		String[] openocdCmdArgs = CommandLineUtils.argumentsToArray(openocdCmd);
		// Only the first element, the binary path, is checked, so any extra arguments in the
		// command do not affect the check.
		File openocdBinary = new File(openocdCmdArgs[0]);
		if (openocdBinary == null || !openocdBinary.exists()) {
			abort(IOPENOCDLaunchConfigurationConstants.ERR_MSG_OPENOCD_NOT_FOUND, null, IOPENOCDLaunchConfigurationConstants.ERR_OPENOCD_NOT_FOUND);
			return false;
		} else if (!openocdBinary.isFile() || !openocdBinary.canExecute()) {
			// A path that exists but is not a file, or cannot be executed, gets its own message
			// but shares the not-found error code.
			abort(IOPENOCDLaunchConfigurationConstants.ERR_MSG_OPENOCD_CANNOT_EXECUTE, null, IOPENOCDLaunchConfigurationConstants.ERR_OPENOCD_NOT_FOUND);
			return false;
		}

		// Check script
		if (openocdScriptChoice.equals(IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_GLOBAL) || openocdScriptChoice.equals(IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_LOCAL)) {
			// The path is resolved against the build configuration whose id is stored in the
			// launch configuration, so configuration macros expand to that configuration's values.
			openocdScriptLoc = varManager.resolveValue(openocdScriptLoc, "", null, projDescription.getConfigurationById(configId));
			scriptFile = new File(openocdScriptLoc);

			if ((!scriptFile.exists() || !scriptFile.canRead())) {
				// If a board is named, scriptFile is replaced by that board's global script only
				// so that its name appears in the message. Otherwise the configured file's name is
				// used.
				if (!boardName.isEmpty()) {
					scriptFile = MCUDebugPlugin.getOpenOCDGlobalScriptFile(MCUIdeResources.getInstance().getBoard(boardName));
				}

				String errMsg = IOPENOCDLaunchConfigurationConstants.ERR_MSG_SCRIPT_NOT_FOUND + scriptFile.getName() + "\n";
				// The message lists the folders that were searched: st_board under the OpenOCD
				// script location, plus the openocd folder of the additional files when they
				// exist.
				errMsg += "[" + MCUDebugPlugin.getOpenOCDScriptLocation() + File.separatorChar + "st_board" + "]" + "\n";
				if (MCUIdePlugin.hasAdditional()) {
					errMsg += "[" + MCUIdePlugin.getAdditionalFile().getAbsolutePath() + File.separatorChar + "openocd" + "]" + "\n";
				}

				abort(errMsg, null, IOPENOCDLaunchConfigurationConstants.ERR_SCRIPT_NOT_FOUND);
				return false;
			}
		} else if (openocdScriptChoice.equals(IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_MANUAL)) {
			// Manual mode needs a value of the form device::interface. "dev" splits into one part
			// and fails; "dev::if" splits into two and passes. MCUGdbLaunch later reads index 1 of
			// this split, which relies on this check.
			if (dbgIf == null || dbgIf.isEmpty() || dbgIf.split("::").length < 2) {
				abort(IOPENOCDLaunchConfigurationConstants.ERR_MSG_DBGIF_NOT_SELECTED, null, IOPENOCDLaunchConfigurationConstants.ERR_DBGIF_NOT_SELECTED);
				return false;
			}
		} else {
			// Any script choice other than global, local or manual is rejected.
			abort(IOPENOCDLaunchConfigurationConstants.ERR_MSG_UNKNOWN, null, IOPENOCDLaunchConfigurationConstants.ERR_UNKNOWN);
			return false;
		}

		return true;
	}

	@Override
	protected void cleanupLaunch() throws DebugException {
		// The parent cleanup runs first. OpenOCD is then stopped only if a process was stored and
		// is still running; the null test covers the case where addOpenOCDProcess returned null.
		super.cleanupLaunch();

		if ((processOpenOCD != null) && (!processOpenOCD.isTerminated())) {
			processOpenOCD.terminate();
		}
	}


	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		// The launch is built without a locator and initialized. The source locator is attached
		// afterwards because it is built from the launch's session.
		fGdbLaunch = createMCUGdbLaunch(configuration, mode, null);
		fGdbLaunch.initialize();
		fGdbLaunch.setSourceLocator(getSourceLocator(configuration, fGdbLaunch.getSession()));
		return fGdbLaunch;
	}


	/**
	 * Subclasses can override this to make getLaunch return their own MCUGdbLaunch subtype.
	 */
	protected MCUGdbLaunch createMCUGdbLaunch(ILaunchConfiguration configuration, String mode, ISourceLocator locator) throws CoreException {
		return new MCUGdbLaunch(configuration, mode, locator);
	}

	/**
	 * Override GDB process factory to handle OpenOCD process
	 */
	protected void setDefaultProcessFactory(ILaunchConfiguration config) throws CoreException {
		// The factory id is written through a working copy and saved to the stored configuration.
		// DebugPlugin.newProcess reads this attribute to choose the process factory.
		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
		wc.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID, "fr.ac6.mcu.debug.launching.MCUGdbProcessFactory");
		wc.doSave();
	}


	@Override
	protected String getPluginID() {
		// This id is the same one MCUGdbLaunch uses in the status it builds for a rejected launch.
		return "fr.ac6.mcu.debug";
	}
}
