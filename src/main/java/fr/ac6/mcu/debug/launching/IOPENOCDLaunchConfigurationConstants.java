/*
 * Constants for an OpenOCD debug launch: attribute keys under which the launch configuration
 * stores its settings, the default value for each setting, the allowed script-choice values, and
 * numeric error codes with their user-facing messages.
 */
package fr.ac6.mcu.debug.launching;

/**
 * Interface to store string used in the launch configuration
 *
 */
public interface IOPENOCDLaunchConfigurationConstants {
	//Extra tab in the run configuration
	public static final String ATTR_OPENOCD_NAME = "fr.ac6.mcu.ide.OPENOCD_NAME";

	public static final String ATTR_OPENOCD_PORT = "fr.ac6.mcu.ide.OPENOCD_PORT";

	/**
	 * Holds one of the three script-choice values declared below.
	 */
	public static final String ATTR_OPENOCD_SCRIPT_CHOICE = "fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE";

	public static final String ATTR_OPENOCD_SCRIPT = "fr.ac6.mcu.ide.OPENOCD_SCRIPT";

	public static final String ATTR_DBG_INTERFACE = "fr.ac6.mcu.ide.DBG_INTERFACE";

	public static final String ATTR_OPENOCD_OTHER_OPTIONS = "fr.ac6.mcu.ide.OPENOCD_OTHER_OPTIONS";

	/**
	 * A variable reference in ${name} form rather than a literal path, so it needs variable
	 * substitution before it can be used as a file path.
	 */
	public static final String DEFAULT_OPENOCD_PATHVAR = "${openstm32_openocd_path}";
	public static final int DEFAULT_OPENOCD_PORT = 3333;

	/**
	 * Equal to OPENOCD_SCRIPT_CHOICE_GLOBAL, so the default is one of the valid choices; change
	 * both together.
	 */
	public static final String DEFAULT_OPENOCD_SCRIPT_CHOICE = "global";
	public static final String DEFAULT_OPENOCD_SCRIPT = "";
	public static final String DEFAULT_DBG_INTERFACE = "";
	public static final String DEFAULT_OPENOCD_OTHER_OPTIONS = "";

	public static final String OPENOCD_SCRIPT_CHOICE_GLOBAL = "global";
	public static final String OPENOCD_SCRIPT_CHOICE_LOCAL = "local";
	public static final String OPENOCD_SCRIPT_CHOICE_MANUAL = "manual";

	/**
	 * Codes run from 200 to 204, and each one pairs by name with an ERR_MSG_ constant below.
	 */
	public static final int ERR_OPENOCD_NOT_FOUND = 200;
	public static final int ERR_SCRIPT_NOT_FOUND = 201;
	public static final int ERR_DBGIF_NOT_SELECTED = 202;
	public static final int ERR_UNKNOWN = 203;
	public static final int ERR_OPENOCD_NOT_RUNNING = 204;

	public static final String ERR_MSG_OPENOCD_NOT_FOUND = "OpenOCD Binary not found";
	public static final String ERR_MSG_OPENOCD_CANNOT_EXECUTE = "OpenOCD Binary cannot be executed";
	/**
	 * Ends with a colon and a space, so the script name can be appended to form the full message.
	 */
	public static final String ERR_MSG_SCRIPT_NOT_FOUND = "OpenOCD Script not found (or not support yet): ";
	public static final String ERR_MSG_DBGIF_NOT_SELECTED = "Debug Interface not selected, Please go to debug configuration and select a device and an interface under Debugger tab";
	public static final String ERR_MSG_UNKNOWN = "Unknown Error, please recreate a debug configuration";
	public static final String ERR_MSG_OPENOCD_NOT_RUNNING = "OpenOCD cannot connect to target, please go to OpenOCD error message in the console (Debug perspective)";


}
