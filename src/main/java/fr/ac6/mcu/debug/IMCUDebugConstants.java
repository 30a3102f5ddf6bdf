package fr.ac6.mcu.debug;

/**
 * Constants shared by the MCU debug launches
 */
public interface IMCUDebugConstants {
	// value of the process type attribute "org.eclipse.cdt.dsf.gdb.createProcessType" of the OpenOCD process
	public static final String OPENOCD_PROCESS_CREATION_VALUE = "openocd";
}
