package fr.ac6.mcu.debug;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.core.Board;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Locations of the OpenOCD scripts; resolves ${openstm32_openocd_script_path}
 */
public class MCUDebugPlugin implements IDynamicVariableResolver {

	/**
	 * @return the scripts folder of the OpenOCD in ${openstm32_openocd_path}: <prefix>/share/openocd/scripts for <prefix>/bin
	 */
	public static String getOpenOCDScriptLocation() {
		String binFolder = VariablesPlugin.getDefault().getStringVariableManager().getValueVariable("openstm32_openocd_path").getValue();
		return new Path(binFolder).removeLastSegments(1).append("share/openocd/scripts").toOSString();
	}

	/**
	 * @param board
	 * @return the board's OpenOCD script in the st_board scripts, else in the additional ones,
	 *         the st_board one if it is in neither; null for an unknown board
	 */
	public static File getOpenOCDGlobalScriptFile(Board board) {
		if (board == null)
			return null;
		File scriptFile = new File(getOpenOCDScriptLocation() + File.separatorChar + "st_board", board.script());
		if (!scriptFile.exists() && MCUIdePlugin.hasAdditional()) {
			File additional = new File(MCUIdePlugin.getAdditionalFile(), "openocd" + File.separatorChar + board.script());
			if (additional.exists())
				return additional;
		}
		return scriptFile;
	}

	@Override
	public String resolveValue(IDynamicVariable variable, String argument) {
		return getOpenOCDScriptLocation() + File.separatorChar + "st_board";
	}
}
