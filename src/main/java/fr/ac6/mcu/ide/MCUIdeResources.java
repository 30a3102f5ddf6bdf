package fr.ac6.mcu.ide;

import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.core.Mcu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

/**
 * The boards and MCUs that the IDE knows (boards.properties), and the OpenOCD scripts of a project
 */
public class MCUIdeResources {
	private static MCUIdeResources instance;
	private final Properties data = new Properties();

	private MCUIdeResources() {
		try (InputStream in = MCUIdeResources.class.getResourceAsStream("boards.properties")) {
			data.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized MCUIdeResources getInstance() {
		if (instance == null)
			instance = new MCUIdeResources();
		return instance;
	}

	public String[] getBoardNames() {
		return data.stringPropertyNames().stream().filter(key -> key.startsWith("board.")).map(key -> key.substring(6)).sorted().toArray(String[]::new);
	}

	/**
	 * @return the board of that name, null if unknown
	 */
	public Board getBoard(String name) {
		String value = data.getProperty("board." + name);
		if (value == null)
			return null;
		String[] fields = value.split(",");
		return new Board(name, fields[0], fields[1]);
	}

	/**
	 * @return the MCU of that name, null if unknown
	 */
	public Mcu getMcu(String name) {
		String target = data.getProperty("mcu." + name);
		return target == null ? null : new Mcu(name, target);
	}

	public File getOpenOCDLocalScriptFile(IProject project, Board board) {
		return getOpenOCDLocalScriptFile(project, board.name());
	}

	/**
	 * @return the project's own script for the board: <project>/<board>.cfg
	 */
	public File getOpenOCDLocalScriptFile(IProject project, String boardName) {
		return new File(project.getLocation().toFile(), boardName + ".cfg");
	}
}
