/*
 * Builds and saves Eclipse launch configurations for debugging a microcontroller program with GDB,
 * which connects over TCP to a local OpenOCD server. The two createConfiguration overloads fill
 * the same attributes in the same order. These are the program and project names, the active build
 * configuration, and the MCU and board names. They also set the GDB command built from the
 * toolchain's path and prefix options, the OpenOCD command and script, and the startup actions.
 * Each overload stores its project in the shared project field before any script lookup, because
 * getScriptRelativePath reads that field to rewrite absolute script paths into variables.
 */
package fr.ac6.mcu.debug.commands;

import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.debug.launching.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.externaltools.os.MCUOSToolsPlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.engine.ModifyBoardEngine;

import java.io.File;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.MIPlugin;
import org.eclipse.cdt.debug.mi.core.command.factories.CommandFactoryDescriptor;
import org.eclipse.cdt.debug.mi.core.command.factories.CommandFactoryManager;
import org.eclipse.cdt.debug.ui.CDebugUIPlugin;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract handler for Debug commands
 */
public abstract class DebugHandler extends AbstractHandler {

	/**
	 * Identifier of the launch configuration type that getMCULaunchConfigType looks up; every
	 * configuration created here is an instance of it.
	 */
	public static final String LAUNCH_TYPE = "fr.ac6.mcu.debug.config.launchConfigurationType";
	/**
	 * Sent to GDB as the initCommands attribute; the "monitor" prefix makes GDB forward the rest
	 * to the remote target, here OpenOCD.
	 */
	private static final String DEFAULT_INIT_COMMANDS = "monitor reset halt";
	private static final String EMPTY_STRING = "";
	private static final String DOUBLE_QUOTE = "\"";
	/**
	 * Project of the most recent createConfiguration call. Either overload sets it before script
	 * paths are resolved, and getScriptRelativePath needs it non-null. It is instance state shared
	 * by both overloads, not a per-call value.
	 */
	protected IProject project;

	protected ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	protected ILaunchConfigurationType getMCULaunchConfigType() {
		return getLaunchManager().getLaunchConfigurationType(LAUNCH_TYPE);
	}

	/**
	 * Creates and saves a configuration for a built binary. It returns the saved configuration, or
	 * null when any CoreException is thrown along the way; such an exception is logged through the
	 * CDT debug UI plugin and never reaches the caller.
	 */
	protected ILaunchConfiguration createConfiguration(IBinary bin, String mode) {
		ILaunchConfiguration config = null;
		try {
			// Project-relative path of the binary, for example "Debug/app.elf" for a binary in the
			// project's Debug folder.
			String programName = bin.getResource().getProjectRelativePath().toString();

			ILaunchConfigurationType configType = getMCULaunchConfigType();
			// A null container keeps the configuration in workspace metadata. The launch manager
			// derives a name from the binary's element name that does not clash with existing
			// configurations.
			ILaunchConfigurationWorkingCopy wc = configType.newInstance(null, getLaunchManager().generateLaunchConfigurationName(bin.getElementName()));

			wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, programName);
			wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, bin.getCProject().getElementName());
			wc.setAttribute("org.eclipse.cdt.launch.COREFILE_PATH", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR", true);
			wc.setAttribute("org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR", 2);

			// Records the id of the active build configuration, or an empty string when
			// CCorePlugin has no project description for the project.
			ICProjectDescription projDes = CCorePlugin.getDefault().getProjectDescription(bin.getCProject().getProject());
			if (projDes != null) {
				String buildConfigID = projDes.getActiveConfiguration().getId();
				wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, buildConfigID);
			}
			else {
				wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, EMPTY_STRING);
			}

			// Defaults used when the toolchain is not the cross toolchain: an empty prefix and
			// path, and no script choice or script path.
			String prefix = EMPTY_STRING;
			String path = EMPTY_STRING;
			String scriptPath = null;
			String scriptChoice = null;

			// Must happen before getScriptRelativePath is called further down, since that helper
			// reads this field.
			project = bin.getCProject().getProject();

			// When the project has no board yet, ModifyBoardEngine.selectBoard is called with a
			// new Shell before the toolchain options are read below.
			if (!ModifyBoardEngine.hasExistingBoard(project)) {
				ModifyBoardEngine.selectBoard(project, new Shell());
			}

			// Copies the MCU and board option values into the configuration only when the default
			// configuration's toolchain defines those options.
			if (ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.mcu") != null) {
				wc.setAttribute("DEBBUGER_MCU_NAME", ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.mcu").getValue().toString());
			}
			if (ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board") != null) {
				wc.setAttribute("DEBBUGER_BOARD_NAME", ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board").getValue().toString());
			}


			// Script and GDB settings are resolved only when build info, a default configuration
			// and a toolchain whose base id contains the cross executable id are all present;
			// otherwise prefix and path stay empty.
			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
			if (buildInfo != null) {
				IConfiguration curConfig = buildInfo.getDefaultConfiguration();
				if (curConfig != null) {
					IToolChain toolchain = curConfig.getToolChain();
					if (toolchain.getBaseId().contains("fr.ac6.managedbuild.toolchain.gnu.cross.exe")) {
						// Both options are cast to String, so they must hold string values for the
						// cross toolchain.
						prefix = (String) toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.prefix").getValue();
						path = (String) toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.path").getValue();

						if (toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board") != null) {
							String boardName = (String) toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board").getValue();
							// The board may be null for a name MCUIdeResources does not know; the
							// local script is then looked up by the board name instead.
							Board board = MCUIdeResources.getInstance().getBoard(boardName);
							File projScript = null;
							if (board != null) {
								projScript = MCUIdeResources.getInstance().getOpenOCDLocalScriptFile(project, board);
							} else {
								projScript = MCUIdeResources.getInstance().getOpenOCDLocalScriptFile(project, boardName);
							}
							// Script precedence: a project-local script that exists on disk, then
							// the global script for the board, and otherwise the manual choice
							// with no script path at all.
							if (projScript != null && projScript.exists()) {
								scriptPath = getScriptRelativePath(projScript);
								scriptChoice = IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_LOCAL;
							} else {
								// Reached with the board possibly null when the name was unknown;
								// the result decides between the global and manual choices.
								File scriptFile = MCUDebugPlugin.getOpenOCDGlobalScriptFile(board);
								if (scriptFile != null) {
									scriptPath = getScriptRelativePath(scriptFile);
									scriptChoice = IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_GLOBAL;
								} else {
									scriptChoice = IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_MANUAL;

								}
							}
						}
					}
				}
			}

			// Example: path "/opt/gcc/bin" and prefix "arm-none-eabi-" give
			// "/opt/gcc/bin/arm-none-eabi-gdb" on a Unix system. With both left empty the result
			// is the separator followed by "gdb". The trim below removes only leading and trailing
			// whitespace.
			String gdbCommandAttr = path + File.separatorChar + prefix + "gdb";
			wc.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, gdbCommandAttr.trim());
			// The same GDB command is stored under the DSF GDB key as well, so both CDT debugger
			// back ends read one value.
			wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdbCommandAttr.trim());
			CommandFactoryManager cfManager = MIPlugin.getDefault().getCommandFactoryManager();
			// Takes the default command factory for this MI debugger id. Its first MI version
			// becomes the protocol, so the versions array must not be empty.
			CommandFactoryDescriptor defDesc = cfManager.getDefaultDescriptor("org.eclipse.cdt.debug.mi.core.CDebuggerNew");
			wc.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_COMMAND_FACTORY, defDesc.getName());
			wc.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_PROTOCOL, defDesc.getMIVersions()[0]);
			wc.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_VERBOSE_MODE, false);



			// gdb
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "Generic TCP/IP");
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost");
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);


			// The OpenOCD command joins the path variable constant and the OS-specific binary name
			// from MCUOSToolsPlugin with the platform separator.
			String openOCDCommandAttr = IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PATHVAR + File.separatorChar + MCUOSToolsPlugin.getOpenOcdBinName();
			wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, openOCDCommandAttr);
			wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_PORT, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);
			// Written only when resolved above, so with a non-cross toolchain or no board option
			// neither the script choice nor the script path is set.
			if (scriptChoice != null)
				wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT_CHOICE, scriptChoice);
			if (scriptPath != null)
				wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, scriptPath);
			// The debug interface and extra OpenOCD options start empty.
			wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DBG_INTERFACE, EMPTY_STRING);
			wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, EMPTY_STRING);

			// Startup options

			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.doReset", true);
			// Startup sequence stored here: reset with this delay, halt, run the init commands,
			// then load the image and symbols from the project binary. It leaves the PC register
			// unset, stops at main and then resumes.
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.delay", 3);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.doHalt", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", DEFAULT_INIT_COMMANDS);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForImage", false);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageFileName", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols", false);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", false);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.pcRegister", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt", "main");
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.runCommands", EMPTY_STRING);

			// Persists the working copy and returns the stored configuration; a failure here also
			// lands in the catch and yields null.
			config = wc.doSave();

		} catch (CoreException ce) {
			CDebugUIPlugin.log(ce);
		}

		return config;

	}


	/**
	 * Same as the binary overload except for the program name, which is the project name rather
	 * than a binary path, and the field assignment, which is direct. Attribute changes made to one
	 * overload need the same change in the other.
	 */
	protected ILaunchConfiguration createConfiguration(IProject project, String mode) {
		ILaunchConfiguration config = null;
		try {
			String projectName = project.getName();

			ILaunchConfigurationType configType = getMCULaunchConfigType();
			ILaunchConfigurationWorkingCopy wc = configType.newInstance(null, getLaunchManager().generateLaunchConfigurationName(project.getName()));



			// Program and project names are both the project name, so no specific binary file is
			// named.
			wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, projectName);
			wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectName);
			wc.setAttribute("org.eclipse.cdt.launch.COREFILE_PATH", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR", true);
			wc.setAttribute("org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR", 2);

			// Same fallback as above: the active build configuration id, or an empty string when
			// there is no description.
			ICProjectDescription projDes = CCorePlugin.getDefault().getProjectDescription(project);
			if (projDes != null) {
				String buildConfigID = projDes.getActiveConfiguration().getId();
				wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, buildConfigID);
			}
			else {
				wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, EMPTY_STRING);
			}



			String prefix = EMPTY_STRING;
			String path = EMPTY_STRING;
			String scriptPath = null;
			String scriptChoice = null;

			// Sets the shared field before the script lookup; getScriptRelativePath depends on it.
			this.project = project;

			// Board selection runs before the MCU and board options are read, matching the other
			// overload.
			if (!ModifyBoardEngine.hasExistingBoard(project)) {
				ModifyBoardEngine.selectBoard(project, new Shell());
			}

			if (ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.mcu") != null) {
				wc.setAttribute("DEBBUGER_MCU_NAME", ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.mcu").getValue().toString());
			}
			if (ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board") != null) {
				wc.setAttribute("DEBBUGER_BOARD_NAME", ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board").getValue().toString());
			}

			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
			if (buildInfo != null) {
				IConfiguration curConfig = buildInfo.getDefaultConfiguration();
				if (curConfig != null) {
					IToolChain toolchain = curConfig.getToolChain();
					// Only the cross toolchain supplies prefix, path and board, with the same
					// local, global, manual precedence for the script.
					if (toolchain.getBaseId().contains("fr.ac6.managedbuild.toolchain.gnu.cross.exe")) {
						prefix = (String) toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.prefix").getValue();
						path = (String) toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.path").getValue();

						if (toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board") != null) {
							String boardName = (String) toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board").getValue();
							Board board = MCUIdeResources.getInstance().getBoard(boardName);
							File projScript = null;
							if (board!=null)
								projScript = MCUIdeResources.getInstance().getOpenOCDLocalScriptFile(project, board);
							else
								projScript = MCUIdeResources.getInstance().getOpenOCDLocalScriptFile(project, boardName);
							if (projScript != null && projScript.exists()) {
								scriptPath = getScriptRelativePath(projScript);
								scriptChoice = IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_LOCAL;
							} else {
								File scriptFile = MCUDebugPlugin.getOpenOCDGlobalScriptFile(board);
								if (scriptFile != null) {
									scriptPath = getScriptRelativePath(scriptFile);
									scriptChoice = IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_GLOBAL;
								} else {
									scriptChoice = IOPENOCDLaunchConfigurationConstants.OPENOCD_SCRIPT_CHOICE_MANUAL;
								}
							}
						}
					}
				}
			}

			// Built exactly as in the binary overload, for example
			// "/opt/gcc/bin/arm-none-eabi-gdb".
			String gdbCommandAttr = path + File.separatorChar + prefix + "gdb";
			wc.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, gdbCommandAttr.trim());
			wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdbCommandAttr.trim());
			CommandFactoryManager cfManager = MIPlugin.getDefault().getCommandFactoryManager();
			CommandFactoryDescriptor defDesc = cfManager.getDefaultDescriptor("org.eclipse.cdt.debug.mi.core.CDebuggerNew");
			wc.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_COMMAND_FACTORY, defDesc.getName());
			wc.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_PROTOCOL, defDesc.getMIVersions()[0]);
			wc.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_VERBOSE_MODE, false);



			// gdb
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "Generic TCP/IP");
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost");
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);



			// The OpenOCD command and port settings are identical to the binary overload's.
			String openOCDCommandAttr = IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PATHVAR + File.separatorChar + MCUOSToolsPlugin.getOpenOcdBinName();
			wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, openOCDCommandAttr);
			wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_PORT, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);
			// Left unset when no script was resolved, as in the other overload.
			if (scriptChoice != null)
				wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT_CHOICE, scriptChoice);
			if (scriptPath != null)
				wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, scriptPath);
			wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DBG_INTERFACE, EMPTY_STRING);
			wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, EMPTY_STRING);

			// Startup options

			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.doReset", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.delay", 3);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.doHalt", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", DEFAULT_INIT_COMMANDS);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForImage", false);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageFileName", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols", false);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", false);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.pcRegister", EMPTY_STRING);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt", "main");
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume", true);
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.runCommands", EMPTY_STRING);

			// Saves and returns the configuration, or null after a logged CoreException.
			config = wc.doSave();

		} catch (CoreException ce) {
			CDebugUIPlugin.log(ce);
		}

		return config;

	}

	/**
	 * Turns an absolute script path into a variable-based one. Null input gives null, and the
	 * project field must already be set.
	 */
	private String getScriptRelativePath(File scriptFile) {
		if (scriptFile != null) {
			// For example, with the project at "/ws/p", the script "/ws/p/board.cfg" becomes
			// "${ProjDirPath}/board.cfg".
			String scriptPath = scriptFile.getAbsolutePath();
			// test if script file is in project location
			// replace path with "${ProjDirPath}"
			if (scriptPath.contains(project.getLocation().toOSString())) {
				// contains and replace match anywhere in the path and replace every occurrence,
				// not just a leading prefix. The project check is tried first, so it wins when
				// both locations match.
				scriptPath = scriptPath.replace(project.getLocation().toOSString(), "${ProjDirPath}");
			}
			// script file in the OpenOCD board scripts location: replace path with its variable
			else if (scriptPath.contains(MCUDebugPlugin.getOpenOCDScriptLocation() + File.separatorChar + "st_board")) {
				// Scripts under the "st_board" folder of the OpenOCD script location get that
				// folder replaced by the openstm32 script path variable.
				scriptPath = scriptPath.replace(MCUDebugPlugin.getOpenOCDScriptLocation() + File.separatorChar + "st_board",
						"${openstm32_openocd_script_path}");
			}
			// A path matching neither location is returned as the unchanged absolute path.
			return scriptPath;
		} else {
			return null;
		}
	}

}
