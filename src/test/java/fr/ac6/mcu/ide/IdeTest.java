/*
 * Unit tests, run without starting the platform, of the command line splitter, the generated
 * OpenOCD script and the boards and MCUs read from boards.properties.
 */
package fr.ac6.mcu.ide;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.core.Mcu;
import fr.ac6.mcu.ide.engine.OpenOCDScriptGenerator;
import fr.ac6.mcu.ide.utils.CommandLineUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IdeTest {

	@Test
	void commandLineSplitsOnBlanksAndKeepsQuotedPartsWhole() {
		// Two blanks in a row give no empty argument, since the pattern matches runs of at least
		// one character.
		assertArrayEquals(new String[] { "/opt/my tools/openocd", "-f", "board.cfg", "-c", "gdb_port 3333" },
				CommandLineUtils.argumentsToArray("\"/opt/my tools/openocd\"  -f board.cfg -c \"gdb_port 3333\""));
	}

	@Test
	void scriptForAnMcuThroughADevice(@TempDir Path project) throws Exception {
		File script = OpenOCDScriptGenerator.generate(new Mcu("STM32F401RETx", "stm32f4x"), "stlink", "swd", project.toString());
		assertEquals(project.resolve("STM32F401RETx-stlink.cfg").toFile(), script);
		assertEquals("source [find interface/stlink.cfg]\ntransport select hla_swd\nsource [find target/stm32f4x.cfg]\n",
				Files.readString(script.toPath()).replaceFirst("#.*\n", ""));
		assertEquals("transport select jtag", Files.readAllLines(OpenOCDScriptGenerator.generate(new Mcu("STM32F401RETx", "stm32f4x"), "cmsis-dap", "jtag", project.toString()).toPath()).get(2));
	}

	@Test
	void knownBoardsAndMcus() {
		MCUIdeResources resources = MCUIdeResources.getInstance();
		assertEquals(new Board("NUCLEO-F401RE", "STM32F401RETx", "st_nucleo_f4.cfg"), resources.getBoard("NUCLEO-F401RE"));
		assertEquals(new Mcu("STM32F401RETx", "stm32f4x"), resources.getMcu("STM32F401RETx"));
		assertNull(resources.getBoard("NO-SUCH-BOARD"));
		assertNull(resources.getMcu("NO-SUCH-MCU"));
		// Every listed board must name an MCU that boards.properties also knows.
		for (String name : resources.getBoardNames())
			assertNotNull(resources.getMcu(resources.getBoard(name).mcu()), name);
	}
}
