package fr.ac6.mcu.ide;

import java.io.File;

import org.eclipse.core.runtime.Platform;

/**
 * The IDE's install: its additional folder holds more OpenOCD board scripts, in openocd/
 */
public class MCUIdePlugin {

	public static File getAdditionalFile() {
		return new File(Platform.getInstallLocation().getURL().getFile(), "additional");
	}

	public static boolean hasAdditional() {
		return getAdditionalFile().isDirectory();
	}
}
