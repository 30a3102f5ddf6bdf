/*
 * Starts the OpenOCD server for a launch and registers it as one of that launch's processes.
 * addOpenOCDProcess chooses a helper by launch mode. In run mode, OpenOCD flashes the program,
 * verifies it, resets the target and exits. In debug mode, it stays up and serves GDB on the
 * configured port. Both helpers find the script the same way: from a configured path resolved
 * through CDT variables, or from a script generated for the chosen MCU and debug interface. Both
 * return null when no script file exists. The command line is the configured OpenOCD command
 * followed by the script and search-folder arguments.
 */
package fr.ac6.mcu.debug.launching;

import fr.ac6.mcu.debug.IMCUDebugConstants;
import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.externaltools.os.MCUOSToolsPlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Mcu;
import fr.ac6.mcu.ide.engine.OpenOCDScriptGenerator;
import fr.ac6.mcu.ide.utils.CommandLineUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.dsf.concurrent.ThreadSafeAndProhibitedFromDsfExecutor;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * A GdbLaunch that can also own an OpenOCD process alongside its GDB processes.
 */
public class MCUGdbLaunch extends GdbLaunch {

	public MCUGdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	// This method is called from the launch configuration delegate in the launch() method.
	@ThreadSafeAndProhibitedFromDsfExecutor("getDsfExecutor()")
	public IProcess addOpenOCDProcess(ILaunchConfiguration configuration, String mode)
			throws CoreException {
		// The result stays null when the mode is neither run nor debug, and when building the
		// process fails with an IO or URI error. Those errors are printed, not thrown.
		IProcess process = null;
		try {
			Map<String, String> attributes = new HashMap<String, String>();
			// DebugPlugin.newProcess passes these attributes to the process factory. Here the DSF
			// process-type key is set to the OpenOCD creation value.
			attributes.put("org.eclipse.cdt.dsf.gdb.createProcessType",
					IMCUDebugConstants.OPENOCD_PROCESS_CREATION_VALUE);

			if (mode.equals(ILaunchManager.RUN_MODE)) {
				// The Java process is wrapped as an IProcess of this launch, labelled openocd.
				// This puts it among the launch's processes, where the delegate's terminate
				// listener and getProcesses can reach it.
				process = DebugPlugin.newProcess(this, createOpenOCDProgramProcess(configuration), "openocd", attributes);
			} else if (mode.equals(ILaunchManager.DEBUG_MODE)) {
				process = DebugPlugin.newProcess(this, createOpenOCDDebugProcess(configuration), "openocd", attributes);
			}
		} catch (RejectedExecutionException e) {
			// A rejected executor task is rethrown as a CoreException with an error status.
			// CoreExceptions from the helpers also propagate unchanged.
			throw new CoreException(
					new Status(IStatus.ERROR, "fr.ac6.mcu.debug", 0,
							"Debugger shut down before launch was completed.", //$NON-NLS-1$
							e));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return process;
	}

	/**
	 * Create a new OpenOCD Process for the "Run As" mode
	 * The OpenOCD script is determined from the launch configuration
	 *
	 * @param configuration
	 * @return a new process that runs the openocd server and flash the project, or null if no script file is found
	 * @throws IOException
	 * @throws CoreException
	 * @throws URISyntaxException
	 */
	private Process createOpenOCDProgramProcess(ILaunchConfiguration configuration) throws IOException, CoreException, URISyntaxException  {
		Process openOCDProcess = null;
		File scriptFile = null;
		String command;

		String configId = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID,"");
		String openocdScriptLoc = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPT);
		String openocdScriptChoice = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT_CHOICE, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPT_CHOICE);

		IPath programPath = CDebugUtils.getProgramPath(configuration);

		String projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		ICProjectDescription projDescription = CoreModel.getDefault().getProjectDescription(project);
		ICdtVariableManager varManager = CCorePlugin.getDefault().getCdtVariableManager();

		// Backslashes are doubled exactly as in the delegate's pre-launch check, before the CDT
		// variables are resolved.
		openocdScriptLoc = openocdScriptLoc.replace("\\", "\\\\");

		if (openocdScriptChoice.equals(IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_GLOBAL) || openocdScriptChoice.equals(IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_LOCAL)) {
			// Global and local choices differ only in the stored path. Both are resolved against
			// the launch's build configuration.
			openocdScriptLoc = varManager.resolveValue(openocdScriptLoc, "", null, projDescription.getConfigurationById(configId));
			scriptFile = new File(openocdScriptLoc);
		} else if (openocdScriptChoice.equals(IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_MANUAL)) {
			// Manual mode generates a script in the project folder from the chosen MCU and
			// device/interface pair. If the project does not exist, scriptFile stays null and no
			// process is started.
			if (project.exists()) {
				String dbg = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DBG_INTERFACE, IOPENOCDLaunchConfigurationConstants.DEFAULT_DBG_INTERFACE);
				String mcuName = configuration.getAttribute("DEBBUGER_MCU_NAME", "");
				Mcu mcu = MCUIdeResources.getInstance().getMcu(mcuName);
				// The value is split on "::", e.g. "dev::if" gives device "dev" and interface
				// "if". A value without "::" would make index 1 fail, but the delegate's
				// pre-launch check rejects such values first.
				String dbgDEV = dbg.split("::")[0];
				String dbgIF = dbg.split("::")[1];

				scriptFile = OpenOCDScriptGenerator.generate(mcu, dbgDEV, dbgIF, project.getLocation().toOSString());
			}
		}

		// Without an existing script file no command is built, and the method returns null.
		if ((scriptFile != null) && scriptFile.exists()) {
			command = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(
					configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, "\"" + IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PATHVAR + File.separatorChar + MCUOSToolsPlugin.getOpenOcdBinName() + "\""));

			String scriptName = scriptFile.getName();
			String openocdScriptsLocation = MCUDebugPlugin.getOpenOCDScriptLocation();
			String stBoardScriptsLocation = scriptFile.getParentFile().getAbsolutePath();

			// Put the binary and the command together:
			String[] openocdCmdArgs = CommandLineUtils.argumentsToArray(command);
			// The script is passed by file name only, and OpenOCD finds it through the -s search
			// folders: the script's own folder and the shared scripts location. The -c command
			// flashes, verifies, resets and exits, e.g. program {/w/p/Debug/p.elf} verify reset
			// exit. The portable path uses forward slashes on every platform.
			String[] args = new String[] {"-f", scriptName, "-s", stBoardScriptsLocation, "-s", openocdScriptsLocation, "-c", "program {" + programPath.toPortableString() + "} verify reset exit"};

			String[] cmdarray = concat(openocdCmdArgs, args);

			String[] envp = null;
			// With a null envp, Runtime.exec gives the child the current environment. Otherwise
			// the child gets only the single entry supplied by the tools plugin.
			if (MCUOSToolsPlugin.getOpenOcdEnvp() != null) {
				envp = new String[] {MCUOSToolsPlugin.getOpenOcdEnvp()};
			}

			// The full command is echoed to standard output so a failing launch can be reproduced
			// by hand.
			System.out.println("OpenOCD program command " + "(run in "+ scriptFile.getParentFile().getAbsolutePath() + "):");
			for (String arg : cmdarray) {
				System.out.print(arg + " ");
			}
			System.out.println();

			// This process runs from the project folder, unlike the debug helper, which runs from
			// the script's folder.
			openOCDProcess = Runtime.getRuntime().exec(cmdarray, envp, new File(project.getLocation().toOSString()));
		}

		return openOCDProcess;
	}


	/**
	 * Create a new OpenOCD Process for the "Debug As" mode
	 * The OpenOCD script is determined from the launch configuration
	 *
	 * @param configuration
	 * @return a new process that runs the openocd server for debugging, or null if no script file is found
	 * @throws IOException
	 * @throws CoreException
	 * @throws URISyntaxException
	 */
	private Process createOpenOCDDebugProcess(ILaunchConfiguration configuration) throws IOException, CoreException, URISyntaxException  {
		Process openOCDProcess = null;
		File scriptFile = null;
		String command;

		String configId = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID,"");
		String openocdScriptLoc = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPT);
		String openocdScriptChoice = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT_CHOICE, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPT_CHOICE);
		String openocdOptions = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_OTHER_OPTIONS);
		String[] options = null;
		
		// Split the extra options on whitespace, keeping double-quoted groups together, without their quotes
		if ((openocdOptions != null) && !openocdOptions.isEmpty()) {
			ArrayList<String> listOpt = new ArrayList<String>();		
			Matcher m = Pattern.compile("([^\"]\\S*|\"(.+?)\")\\s*").matcher(openocdOptions);
			while (m.find()) {
				listOpt.add(m.group(2) != null ? m.group(2) : m.group(1));
			}
			options = listOpt.toArray(new String[listOpt.size()]);
		}

		// The stored GDB port is read here but validated only once the command is built.
		int storedPort = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_PORT, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);

		String projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);		
		ICProjectDescription projDescription = CoreModel.getDefault().getProjectDescription(project);
		ICdtVariableManager varManager = CCorePlugin.getDefault().getCdtVariableManager();

		openocdScriptLoc = openocdScriptLoc.replace("\\", "\\\\");

		if (openocdScriptChoice.equals(IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_GLOBAL) || openocdScriptChoice.equals(IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_LOCAL)) {
			openocdScriptLoc = varManager.resolveValue(openocdScriptLoc, "", null, projDescription.getConfigurationById(configId));
			scriptFile = new File(openocdScriptLoc);
		} else if (openocdScriptChoice.equals(IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_MANUAL)) {
			if (project.exists()) {
				String dbg = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DBG_INTERFACE, IOPENOCDLaunchConfigurationConstants.DEFAULT_DBG_INTERFACE);
				String mcuName = configuration.getAttribute("DEBBUGER_MCU_NAME", "");
				Mcu mcu = MCUIdeResources.getInstance().getMcu(mcuName);
				String dbgDEV = dbg.split("::")[0];
				String dbgIF = dbg.split("::")[1];

				scriptFile = OpenOCDScriptGenerator.generate(mcu, dbgDEV, dbgIF, project.getLocation().toOSString());
			}
		}

		if ((scriptFile != null) && scriptFile.exists()) {
			command = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(
					configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, "\"" + IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PATHVAR + File.separatorChar + MCUOSToolsPlugin.getOpenOcdBinName() + "\""));

			String scriptName = scriptFile.getName();
			String openocdScriptsLocation = MCUDebugPlugin.getOpenOCDScriptLocation();
			String stBoardScriptsLocation = scriptFile.getParentFile().getAbsolutePath();

			// Only ports 1 to 65535 are used. Any other value gives an empty string, so the
			// command becomes "gdb_port " with no number. e.g. 3333 gives "gdb_port 3333".
			String openocdPort = ((storedPort > 0) && (storedPort <= 65535)) ? Integer.valueOf(storedPort).toString() : ""; 

			// Put the binary and the command together:
			String[] openocdCmdArgs = CommandLineUtils.argumentsToArray(command);
			// Unlike run mode, no program or exit command is given, so OpenOCD keeps running for
			// GDB. The user's extra options are appended after the gdb_port command.
			String[] args = new String[] {"-f", scriptName, "-s", stBoardScriptsLocation, "-s", openocdScriptsLocation, "-c", "gdb_port " + openocdPort};

			
			if (options != null) {
				args = concat(args, options);
			}
			
			String[] cmdarray = concat(openocdCmdArgs, args);

			String[] envp = null;
			if (MCUOSToolsPlugin.getOpenOcdEnvp() != null) {
				envp = new String[] {MCUOSToolsPlugin.getOpenOcdEnvp()};
			}

			System.out.println("OpenOCD launch command " + "(run in "+ scriptFile.getParentFile().getAbsolutePath() + "):");
			for (String arg : cmdarray) {
				System.out.print(arg + " ");
			}
			System.out.println();

			// This process runs from the script's folder, unlike run mode, which uses the project
			// folder.
			openOCDProcess = Runtime.getRuntime().exec(cmdarray, envp, scriptFile.getParentFile());
		}

		return openOCDProcess;
	}

	/**
	 * Returns a new array holding A's elements followed by B's, e.g. {x, y} and {z} give {x, y,
	 * z}. Neither input array is changed.
	 */
	private String[] concat(String[] A, String[] B) {
		String[] C= new String[A.length+B.length];
		System.arraycopy(A, 0, C, 0, A.length);
		System.arraycopy(B, 0, C, A.length, B.length);
		return C;
	}
	
}
