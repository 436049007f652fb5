package dsp.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * File and directory utilities.
 *
 */
public class FileTools {

	/**
	 * create a directory and its missing parents
	 * @param dirPath directory path
	 * @throws RuntimeException if the directory can't be created
	 */
	public static void createDir(String dirPath) throws RuntimeException {
		File dir = new File(dirPath);
		if (!dir.mkdirs() && !dir.isDirectory())
			throw new RuntimeException("Cannot create directory " + dirPath);
	}

	/**
	 * get the directory part of a file path
	 * @param filePath file path (a bare file name lies in the working directory)
	 * @return directory of the file
	 */
	public static String getFileDir(String filePath) {
		return new File(filePath).getAbsoluteFile().getParent();
	}

	/**
	 * write text to a file, creating its directory where missing
	 * @param filePath file's path
	 * @param text text to write
	 * @throws RuntimeException if the file can't be written
	 */
	public static void writeToFile(String filePath, String text) throws RuntimeException {
		writeToFile(filePath, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * write bytes to a file, creating its directory where missing
	 * @param filePath file's path
	 * @param bytes bytes to write
	 * @throws RuntimeException if the file can't be written
	 */
	public static void writeToFile(String filePath, byte[] bytes) throws RuntimeException {
		createDir(getFileDir(filePath));
		try {
			Files.write(Paths.get(filePath), bytes);
		} catch (IOException e) {
			throw new RuntimeException("Cannot write file " + filePath, e);
		}
	}
}
