package dsp.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Dumps data to text files, one value a line, and reads it back.
 *
 */
public class Dump {

	/**
	 * write int array to file, one decimal value a line
	 * @param data values to write
	 * @param filePath file's path
	 * @throws RuntimeException if the file can't be written
	 */
	public static void writeIntArray(int[] data, String filePath) throws RuntimeException {
		String[] lines = new String[data.length];
		for (int idx = 0; idx < data.length; idx++)
			lines[idx] = Integer.toString(data[idx]);
		writeStringArray(lines, filePath);
	}

	/**
	 * read int array written by writeIntArray
	 * @param filePath file's path
	 * @return values read
	 * @throws RuntimeException if the file can't be read
	 */
	public static int[] readIntToArray(String filePath) throws RuntimeException {
		String[] lines = readStringArray(filePath);
		int[] data = new int[lines.length];
		for (int idx = 0; idx < lines.length; idx++)
			data[idx] = Integer.parseInt(lines[idx].trim());
		return data;
	}

	/**
	 * write string array to file, one string a line
	 * @param lines strings to write
	 * @param filePath file's path
	 * @throws RuntimeException if the file can't be written
	 */
	public static void writeStringArray(String[] lines, String filePath) throws RuntimeException {
		FileTools.writeToFile(filePath, String.join(System.lineSeparator(), lines) + System.lineSeparator());
	}

	/**
	 * read string array written by writeStringArray, skipping empty lines
	 * @param filePath file's path
	 * @return strings read
	 * @throws RuntimeException if the file can't be read
	 */
	public static String[] readStringArray(String filePath) throws RuntimeException {
		try {
			return Files.readAllLines(Paths.get(filePath)).stream().filter(line -> !line.isBlank()).toArray(String[]::new);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read file " + filePath, e);
		}
	}
}
