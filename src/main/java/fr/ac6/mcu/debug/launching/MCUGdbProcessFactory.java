/*
 * Picks how each launched process is wrapped: when the creation type attribute equals the OpenOCD
 * value, it returns a RuntimeProcess whose streams proxy is an OpenOCDStreamsProxy built from the
 * launch's console encoding. Every other process goes to the GDB factory.
 */
package fr.ac6.mcu.debug.launching;

import fr.ac6.mcu.debug.IMCUDebugConstants;

import java.util.Map;

import org.eclipse.cdt.dsf.gdb.launching.GdbProcessFactory;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * Process factory of the MCU launches: OpenOCD logs on its error stream, which its process shows as output
 */
public class MCUGdbProcessFactory extends GdbProcessFactory {

	@Override
	public IProcess newProcess(ILaunch launch, Process process, String label, Map<String, String> attributes) {
		// Null attributes fall through to the GDB factory. For example, the GDB the hardware
		// delegate starts carries the type "gdb", so it takes the super path.
		if (attributes != null && IMCUDebugConstants.OPENOCD_PROCESS_CREATION_VALUE.equals(attributes.get("org.eclipse.cdt.dsf.gdb.createProcessType"))) {
			return new RuntimeProcess(launch, process, label, attributes) {
				@Override
				protected IStreamsProxy createStreamsProxy() {
					return new OpenOCDStreamsProxy(getSystemProcess(), getLaunch().getAttribute(DebugPlugin.ATTR_CONSOLE_ENCODING));
				}
			};
		}
		return super.newProcess(launch, process, label, attributes);
	}
}
