package dsp.common;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvValidationException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * CSV tool write class for writing data in CSV format
 *
 */

public class CsvToolWrite {

	private CSVWriter csvWriter = null;
	private FileWriter fileWriter = null;
	private boolean doubleQuotes = true;
	/**
	 * constructor.
	 * @param filePath
	 * 		  - a string of file path
	 */
	public CsvToolWrite(String filePath) {

		// Any existing file is removed first. A failed delete is only printed, because opening the
		// FileWriter below truncates the file anyway.
		try {
			Files.deleteIfExists(Paths.get(filePath));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Parent directories must exist before FileWriter opens, or opening fails and the
		// constructor throws RuntimeException.
		FileTools.createDir(FileTools.getFileDir(filePath));

		// Create CSV writer object
		fileWriter = null;
		try {
			fileWriter = new FileWriter(filePath);
			csvWriter = new CSVWriter(fileWriter);

		} catch (IOException e) {
			throw new RuntimeException("Cannot open " + filePath, e);
		}
	}
	public CsvToolWrite(String filePath, boolean doubleQuotes) {
		this.doubleQuotes =doubleQuotes;

		try {
			Files.deleteIfExists(Paths.get(filePath));
		} catch (IOException e) {
			e.printStackTrace();
		}

		FileTools.createDir(FileTools.getFileDir(filePath));

		// Create CSV writer object
		fileWriter = null;
		try {
			fileWriter = new FileWriter(filePath);
			// When doubleQuotes is false, fields are written without quote characters and rows end
			// with CRLF. When it is true, the opencsv defaults are used.
			if (doubleQuotes) {
				csvWriter = new CSVWriter(fileWriter);
			}
			else
			{
				csvWriter = new CSVWriter(new FileWriter(filePath),
						CSVWriter.DEFAULT_SEPARATOR,
						CSVWriter.NO_QUOTE_CHARACTER,
						CSVWriter.DEFAULT_ESCAPE_CHARACTER,
						"\r\n");
			}


		} catch (IOException e) {
			throw new RuntimeException("Cannot open " + filePath, e);
		}
	}

	/**
	 * write the next line in the file.
	 * @param row
	 * 		  - the array of String to write. Each String value will be written in a different colomn.
	 */
	public void writeNext(String[] row) {

		csvWriter.writeNext(row);
	}

	/**
	 * Close the file.
	 */
	public void close() {

		try {
			if (fileWriter!= null)
				fileWriter.close();
		} catch (IOException e) {
		}

		if (csvWriter != null) {
			try {
				csvWriter.flush();
				csvWriter.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Rewrites the whole file for each appended row, so the cost grows with the file's size. A
	 * missing file is created empty first, giving a one-row file.
	 */
	public static void appendRowToCsvFile(String filePath, String[] newRow) {

		// read the current CSV content (a file not there yet is created empty), add the new row and write everything back

		try {
			FileTools.createDir(FileTools.getFileDir(filePath));
			new File(filePath).createNewFile();
			CSVReader csvReader = new CSVReader(new FileReader(filePath));
			List<String[]> currentCsvContent = new ArrayList<>();

			String values[] = null;
			// This block closes the reader before the writer opens. Opening the FileWriter
			// truncates the file that was being read.
			try (csvReader) {
				while ((values = csvReader.readNext()) != null) {
					currentCsvContent.add(values);
				}
				currentCsvContent.add(newRow);
			}
			try (CSVWriter outCsvWriter = new CSVWriter(new FileWriter(filePath))) {
				outCsvWriter.writeAll(currentCsvContent);
				outCsvWriter.flush();
			}
		} catch (IOException | CsvValidationException e) {
			throw new RuntimeException("Cannot append a row to " + filePath, e);
		}
	}

}
