package org.eclipse.cdt.dsf.gdb.launching;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IProcessFactory;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * Stands in for CDT's GDB process factory: a GDBProcess for the process of type "gdb".
 */
public class GdbProcessFactory implements IProcessFactory {

	@Override
	public IProcess newProcess(ILaunch launch, Process process, String label, Map<String, String> attributes) {
		if (attributes != null && "gdb".equals(attributes.get("org.eclipse.cdt.dsf.gdb.createProcessType"))) {
			return new GDBProcess(launch, process, label, attributes);
		}
		// Inferiors too get RuntimeProcess here, unlike CDT.
		return new RuntimeProcess(launch, process, label, attributes);
	}
}
