package fr.ac6.mcu.ide.engine;

import fr.ac6.mcu.ide.core.Mcu;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes the OpenOCD script of an MCU debugged through a debug device
 */
public class OpenOCDScriptGenerator {

	/**
	 * @param mcu
	 * @param device the debug device: interface/<device>.cfg in the OpenOCD scripts
	 * @param dbgInterface its interface to the MCU: swd or jtag
	 * @param projectLocation the folder the script is written in
	 * @return the script, <projectLocation>/<mcu>-<device>.cfg
	 * @throws IOException
	 */
	public static File generate(Mcu mcu, String device, String dbgInterface, String projectLocation) throws IOException {
		// an ST-Link reaches the MCU through its high level adapter transports
		String transport = (device.startsWith("stlink") ? "hla_" : "") + dbgInterface.toLowerCase();
		File scriptFile = new File(projectLocation, mcu.name() + "-" + device + ".cfg");
		Files.writeString(scriptFile.toPath(), "# " + mcu.name() + " through " + device + " (" + dbgInterface + ")\n"
				+ "source [find interface/" + device + ".cfg]\n"
				+ "transport select " + transport + "\n"
				+ "source [find target/" + mcu.target() + ".cfg]\n");
		return scriptFile;
	}
}
