package fr.ac6.mcu.externaltools.os;

import org.eclipse.core.runtime.Platform;

/**
 * The external tools as this OS names and runs them
 */
public class MCUOSToolsPlugin {

	public static String getOpenOcdBinName() {
		return Platform.OS_WIN32.equals(Platform.getOS()) ? "openocd.exe" : "openocd";
	}

	/**
	 * @return the environment entry that OpenOCD needs, null as an OpenOCD installed on the
	 *         system's paths runs in the caller's environment
	 */
	public static String getOpenOcdEnvp() {
		return null;
	}
}
