package dsp.common;

import java.io.File;

/**
 * A string builder with extra utilities.
 *
 * 
 */
public class Message {

	String message; // message being build

	/** initialize message with empty string */
	public Message() {
		message = "";
	}

	/**
	 * initialize message with a string
	 * @param text any text
	 */
	public Message(String text) {
		message = text;
	}

	/**
	 * add next string tp message
	 * @param text any text
	 */
	public void concat(String text) {
		// Each call builds a new string, and a null text throws NullPointerException.
		message = message.concat(text);
	}

	/**
	 * add next line
	 * @param text any text
	 */
	public void concatLine(String text) {
		// Uses the platform line separator, so the output differs between systems.
		message = message.concat(text + System.lineSeparator());
	}

	/**
	 * add new line to message
	 */
	public void lineSep() {
		message = message.concat(System.lineSeparator());
	}

	/**
	 * add file deparator
	 */
	public void fileSep() {
		message = message.concat(File.separator);
	}

	/**
	 * get current message value
	 * @return current message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * set current message
	 * @param message new message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * store Message to file
	 * @param filePath file's path
	 */
	public void toFile(String filePath) {
		FileTools.writeToFile(filePath, message);
	}

	/**
	 * store bytes to file
	 * @param filePath file's path
	 * @param message new message
	 */
	public static void toFile(String filePath, byte[] message) {
		FileTools.writeToFile(filePath, message);
	}

	/**
	 * concat next CSV line
	 * @param values csv line
	 */
	public void concatCsv(String[] values) {

		// Every value, the last included, is followed by " ," with no quoting. Example: ["a","b"]
		// gives "a ,b ," followed by a line separator.
		for (String string : values) {
			concat(string);
			concat(" ,");
		}
		lineSep();
	}
}
