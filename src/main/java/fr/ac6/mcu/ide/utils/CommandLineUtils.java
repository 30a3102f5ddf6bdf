package fr.ac6.mcu.ide.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command line helpers
 */
public class CommandLineUtils {

	/**
	 * Splits a command line on blanks; a double-quoted part is kept whole, without its quotes
	 * @param commandLine
	 * @return the arguments
	 */
	public static String[] argumentsToArray(String commandLine) {
		ArrayList<String> args = new ArrayList<String>();
		Matcher m = Pattern.compile("([^\\s\"]|\"[^\"]*\")+").matcher(commandLine);
		while (m.find()) {
			args.add(m.group().replace("\"", ""));
		}
		return args.toArray(new String[0]);
	}
}
