package fr.ac6.mcu.debug.launching;

import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.internal.core.StreamsProxy;

/**
 * Streams proxy that swaps the output and error stream monitors of the process.
 */
public class OpenOCDStreamsProxy extends StreamsProxy {

	/**
	 * Constructs a {@link StreamsProxy} to the process.
	 *
	 * @param process
	 *            process to connect input/output streams to
	 * @param encoding
	 *            the text encoding used to convert and output text
	 */
	public OpenOCDStreamsProxy(Process process, String encoding) {
		super(process, encoding);
	}

	@Override
	public IStreamMonitor getErrorStreamMonitor() {
		return super.getOutputStreamMonitor();
	}

	@Override
	public IStreamMonitor getOutputStreamMonitor() {
		return super.getErrorStreamMonitor();
	}

}
