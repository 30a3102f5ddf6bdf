/*
 * Checks the Run and Debug launches end to end by running the example IDE in a child JVM on a
 * fresh copy of the example project and searching its printed output. project() copies the project
 * and edits its build options, ide() runs the example and returns everything it printed, and
 * assertBefore checks that texts appear in a given order. The expected commands name
 * /usr/bin/openocd, /usr/bin/gdb and /usr/share/openocd/scripts, so these tools must be installed
 * there; the dialog test also needs a display and xdotool.
 */
package fr.ac6.mcu.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launch jobs, run through the example that does the IDE's part (stubs/example), with Debian's OpenOCD and GDB and no board
 */
class LaunchTest {
	/**
	 * JUnit gives each test a new folder, holding the project copy and the child's output file
	 * "out".
	 */
	@TempDir
	Path tmp;

	/**
	 * @return a copy of the example project in a folder whose path has a space, with these build options changed ("option=value")
	 */
	private Path project(String... options) throws Exception {
		// The blank in "my work" puts a blank in every project path of the launch commands, so the
		// assertions show how those paths are quoted or braced.
		Path project = Files.createDirectories(tmp.resolve("my work")).resolve("blink");
		// Files.walk lists a folder before its contents, so copying a folder entry first makes the
		// empty target folder that its files are then copied into; the root entry itself creates
		// blink.
		try (Stream<Path> files = Files.walk(Path.of("stubs/example/blink"))) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, project.resolve(Path.of("stubs/example/blink").relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		Path prefs = project.resolve(".settings/org.eclipse.cdt.managedbuilder.core.prefs");
		String text = Files.readString(prefs);
		for (String option : options)
			text = text.replaceFirst("(?m)^" + option.split("=")[0] + "=.*$", option);
		Files.writeString(prefs, text);
		return project;
	}

	/**
	 * @return what the example prints, run on the project with these arguments, with no display unless asked
	 */
	private String ide(Path project, boolean display, String... args) throws Exception {
		// Same Java and class path as the test, so example.Ide finds the plug-in and the bundles
		// it starts.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "example.Ide", project.toString()));
		command.addAll(List.of(args));
		// Both streams go to one file in the order they are written, and nothing has to read them
		// while the child runs.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(tmp.resolve("out").toFile());
		if (!display)
			builder.environment().remove("DISPLAY");
		Process process = builder.start();
		// waitFor gives false after three minutes, which fails the test.
		assertTrue(process.waitFor(3, TimeUnit.MINUTES), "the example ends");
		return Files.readString(tmp.resolve("out"));
	}

	/**
	 * Each search starts where the previous text was found, so the texts must occur in order; "b",
	 * "a" passes on "a b a" (b at 2, then a at 4).
	 */
	private static void assertBefore(String output, String... texts) {
		int at = 0;
		for (String text : texts) {
			at = output.indexOf(text, at);
			assertTrue(at >= 0, text + " in order in:\n" + output);
		}
	}

	@Test
	void configurationOfAProjectWithItsLocalScript() throws Exception {
		// The surrounding newlines make each attribute match a whole printed "name = value" line.
		String output = ide(project(), false, "run");
		for (String attribute : new String[] { "fr.ac6.mcu.ide.OPENOCD_SCRIPT = ${ProjDirPath}/NUCLEO-F401RE.cfg", "fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE = local",
				"DEBBUGER_BOARD_NAME = NUCLEO-F401RE", "DEBBUGER_MCU_NAME = STM32F401RETx", "org.eclipse.cdt.dsf.gdb.DEBUG_NAME = /usr/bin/gdb",
				"org.eclipse.cdt.launch.PROJECT_ATTR = blink", "fr.ac6.mcu.ide.OPENOCD_NAME = ${openstm32_openocd_path}/openocd" })
			assertTrue(output.contains("\n" + attribute + "\n"), attribute + " in:\n" + output);
	}

	@Test
	void runModeProgramsThroughOpenOCD() throws Exception {
		Path project = project();
		String output = ide(project, false, "run");
		// one argument without quotes, or OpenOCD answers: invalid command name "program ...", and the program path one word
		assertBefore(output, "OpenOCD program command (run in " + project + "):\n/usr/bin/openocd -f NUCLEO-F401RE.cfg -s " + project
				+ " -s /usr/share/openocd/scripts -c program {" + project + "/blink} verify reset exit \n",
				"--- console of openocd ---", "Error: open failed", "in procedure 'program'", "--- its error stream ---");
	}

	@Test
	void configurationOfABinary() throws Exception {
		// A fourth argument without "=" selects that file as the binary, so the program path is
		// joined to the project path inside the braces.
		Path project = project();
		String output = ide(project, false, "run", "Debug/blink.elf");
		assertTrue(output.contains("\norg.eclipse.cdt.launch.PROGRAM_NAME = Debug/blink.elf\norg.eclipse.cdt.launch.PROJECT_ATTR = blink\n"), output);
		assertTrue(output.contains("-c program {" + project + "/Debug/blink.elf} verify reset exit"), output);
	}

	@Test
	void preLaunchChecksEndTheLaunch() throws Exception {
		Path project = project();
		// An empty file that exists, for the "cannot be executed" case; a path under the missing
		// bin folder gives "not found".
		Files.writeString(tmp.resolve("openocd"), "");
		assertTrue(ide(project, false, "run", "fr.ac6.mcu.ide.OPENOCD_NAME=" + tmp.resolve("bin/openocd")).contains("Launch failed: OpenOCD Binary not found"));
		assertTrue(ide(project, false, "run", "fr.ac6.mcu.ide.OPENOCD_NAME=" + tmp.resolve("openocd")).contains("Launch failed: OpenOCD Binary cannot be executed"));
		assertTrue(ide(project, false, "run", "fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE=other").contains("Launch failed: Unknown Error"));
		// Without the project's local script the configuration falls back to the board's st_board
		// script, which Debian's OpenOCD scripts lack.
		Files.delete(project.resolve("NUCLEO-F401RE.cfg"));
		String output = ide(project, false, "run");
		assertTrue(output.contains("fr.ac6.mcu.ide.OPENOCD_SCRIPT = ${openstm32_openocd_script_path}/st_nucleo_f4.cfg"), output);
		assertTrue(output.contains("OpenOCD Script not found (or not support yet): st_nucleo_f4.cfg\n[/usr/share/openocd/scripts/st_board]"), output);
	}

	@Test
	void debugModeEndsOpenOCDWhenGDBEnds() throws Exception {
		Path project = project();
		// an adapter that needs no probe: this OpenOCD serves until it is ended
		Files.writeString(project.resolve("NUCLEO-F401RE.cfg"), "adapter driver dummy\n");
		// The quoted option reaches OpenOCD as the one argument "adapter speed 1000"; "Launch
		// ended" before the consoles shows OpenOCD stopped with GDB.
		String output = ide(project, false, "debug", "Debug/blink.elf", "fr.ac6.mcu.ide.OPENOCD_OTHER_OPTIONS=-c \"adapter speed 1000\"");
		assertBefore(output, "OpenOCD launch command (run in " + project + "):\n/usr/bin/openocd -f NUCLEO-F401RE.cfg -s " + project
				+ " -s /usr/share/openocd/scripts -c gdb_port 3333 -c adapter speed 1000 \n", "Launch ended",
				"--- console of openocd ---", "clock speed 1000 kHz", "gdb services need one or more targets defined", "--- console of gdb ---", "localhost:3333");
	}

	@Test
	void manualScriptForTheDeviceAndInterface() throws Exception {
		// MY-BOARD is not a known board, so the launch asks for a debug interface; stlink::swd
		// makes it generate STM32F401RETx-stlink.cfg for the MCU's target.
		Path project = project("fr.ac6.managedbuild.option.gnu.cross.board=MY-BOARD");
		String output = ide(project, false, "run", "fr.ac6.mcu.ide.DBG_INTERFACE=stlink::swd");
		assertBefore(output, "Debug Interface not selected", "OpenOCD program command (run in " + project + "):\n/usr/bin/openocd -f STM32F401RETx-stlink.cfg",
				"--- console of openocd ---", "Error: open failed", "fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE = manual");
		assertTrue(Files.readString(project.resolve("STM32F401RETx-stlink.cfg")).contains("source [find target/stm32f4x.cfg]"));
	}

	@Test
	void boardChosenInTheDialog() throws Exception {
		// Without a display the test is skipped, not failed.
		assumeTrue(System.getenv("DISPLAY") != null, "a display, as under xvfb-run");
		// With both options emptied the project has no board, so the launch must ask for one.
		Path project = project("fr.ac6.managedbuild.option.gnu.cross.board=", "fr.ac6.managedbuild.option.gnu.cross.mcu=");
		// the user picks the second board of the list: NUCLEO-F401RE
		Process user = new ProcessBuilder("sh", "-c", "w=$(xdotool search --sync --name 'Board of blink' | head -1); sleep 1; xdotool windowfocus --sync $w key Down Return").start();
		String output = ide(project, true, "run");
		assertTrue(user.waitFor(1, TimeUnit.MINUTES));
		assertTrue(output.contains("\nDEBBUGER_BOARD_NAME = NUCLEO-F401RE\nDEBBUGER_MCU_NAME = STM32F401RETx\n"), output);
		// The choice must be flushed to the project's own options file.
		String options = Files.readString(project.resolve(".settings/org.eclipse.cdt.managedbuilder.core.prefs"));
		assertTrue(options.contains("board=NUCLEO-F401RE\n") && options.contains("mcu=STM32F401RETx\n"), options);
	}
}
