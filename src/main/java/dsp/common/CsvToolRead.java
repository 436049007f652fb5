/*
 * Reads a whole CSV file into memory with opencsv. The constructor opens the file at once,
 * readAllLinesFile returns the remaining records as string arrays, and close releases both
 * readers; opening and reading failures are rethrown as unchecked exceptions.
 */
package dsp.common;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CsvToolRead {

    private CSVReader csvReader = null;
    private FileReader fileReader = null;

    public CsvToolRead(String filePath) {
        fileReader = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, so it is wrapped with
            // the path.
            fileReader = new FileReader(filePath);
            this.csvReader = new CSVReader(fileReader);
        } catch (IOException e) {
            throw new RuntimeException("Cannot open " + filePath, e);
        }
    }

    public List<String[]> readAllLinesFile() {
        try {
            List<String[]> list = new ArrayList<>();
            String[] nextRecord;
            // Reads from the current position until readNext returns null.
            while ((nextRecord = csvReader.readNext()) != null) {
                list.add(nextRecord);
            }
            return list;
        } catch (IOException | CsvValidationException e) {
            throw new RuntimeException("Cannot read the CSV file", e);
        }
    }

    /**
     * Each close is guarded on its own so the second runs even if the first fails.
     */
    public void close() {
        try {
            if(fileReader != null) {
                fileReader.close();
            }
        } catch (IOException e) {
            // close failures are ignored
        }

        try {
            if(csvReader != null) {
                csvReader.close();
            }
        } catch (IOException e) {
            // close failures are ignored
        }
    }
}
