/*
 * Holds a flat set of named parameters in three parallel lists (name, boxed value, vector flag)
 * and converts them to and from an XML file or a space-separated text file. Values enter through
 * the add overloads or the readers, and both append, so adding an existing name or reading twice
 * leaves duplicates and every getter returns the first match. Getters find a name with indexOf and
 * then cast or parse the stored object, guarded by assertions that run only when assertions are
 * enabled. XML written by writeToXmlFile uses the same name/type/value layout that readFromXmlFile
 * parses, so a round trip keeps each type.
 */
package dsp.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Params {
	/**
	 * Index i in paramNames, paramValue and paramVecFlag describes the same parameter, so every
	 * insertion adds to all three lists at the same position.
	 */
	private final ArrayList<String> paramNames = new ArrayList<String>();
	private final ArrayList<Object> paramValue = new ArrayList<Object>();
	/**
	 * True only for entries added through addVec, whose value is kept as the raw comma-separated
	 * string until getIntList parses it.
	 */
	private final ArrayList<Boolean> paramVecFlag = new ArrayList<Boolean>();
	/**
	 * Set by the constructor, both readers and writeToXmlFile, and used only to name the source in
	 * assertion messages.
	 */
	private String filePath;
	private final String rootName = "parameters";
	private final String paramChildName = "param";
	/**
	 * Child tag names of each param element, read by position: 0 is the name, 1 the type and 2 the
	 * value.
	 */
	private final List<String> xmlProperties = Arrays.asList("name", "type", "value");
	private static final boolean ELEMENT_INDICATION = false;
	private static final boolean VECTOR_INDICATION = true;
	private static final String PARAM_FILE_EXT = ".xml";

	// Constructors
	public Params() {
	};

	/**
	 * Loads the file at once; errors are logged rather than thrown, so the object may hold only
	 * the parameters read before a failure.
	 */
	public Params(String filePath) {
		this.filePath = filePath;
		readFromXmlFile(filePath);
	}

	// methods
	public void add(String paramName, boolean paramValue) {
		this.paramNames.add(paramName);
		this.paramValue.add(paramValue);
		this.paramVecFlag.add(ELEMENT_INDICATION);
	}

	public void add(String paramName, double paramValue) {
		this.paramNames.add(paramName);
		this.paramValue.add(paramValue);
		this.paramVecFlag.add(ELEMENT_INDICATION);
	}

	/**
	 * Inserts at index and shifts later entries in all three lists; index must be between 0 and
	 * the current size or ArrayList throws.
	 */
	public void add(int index, String paramName, double paramValue) {
		this.paramNames.add(index, paramName);
		this.paramValue.add(index, paramValue);
		this.paramVecFlag.add(index, ELEMENT_INDICATION);
	}

	public void add(String paramName, int paramValue) {
		this.paramNames.add(paramName);
		this.paramValue.add(paramValue);
		this.paramVecFlag.add(ELEMENT_INDICATION);
	}

	public void add(int index, String paramName, int paramValue) {
		this.paramNames.add(index, paramName);
		this.paramValue.add(index, paramValue);
		this.paramVecFlag.add(index, ELEMENT_INDICATION);
	}

	public void add(String paramName, String paramValue) {
		this.paramNames.add(paramName);
		this.paramValue.add(paramValue);
		this.paramVecFlag.add(ELEMENT_INDICATION);
	}

	public void add(int index, String paramName, String paramValue) {
		this.paramNames.add(index, paramName);
		this.paramValue.add(index, paramValue);
		this.paramVecFlag.add(index, ELEMENT_INDICATION);
	}

	/**
	 * The value stays a String and only the flag marks it as an int vector, which writeToXmlFile
	 * writes back as the intVec type.
	 */
	public void addVec(String paramName, String paramValue) {
		this.paramNames.add(paramName);
		this.paramValue.add(paramValue);
		this.paramVecFlag.add(VECTOR_INDICATION);
	}

	public boolean getBoolean(String paramName) {
		// With assertions disabled, a missing name makes indexOf return -1, so get throws
		// IndexOutOfBoundsException instead.
		assert this.paramNames.contains(paramName) : "param: " + paramName + " is not exist in the file: " + this.filePath;
		return (boolean) this.paramValue.get(this.paramNames.indexOf(paramName));
	}

	public double getDouble(String paramName) {
		assert this.paramNames.contains(paramName) : "param: " + paramName + " is not exist in the file: " + this.filePath;
		// Casting the Object to double needs a stored Double; an entry stored as Integer or String
		// throws ClassCastException.
		return (double) this.paramValue.get(this.paramNames.indexOf(paramName));
	}

	public int getInt(String paramName) {
		assert this.paramNames.contains(paramName) : "param: " + paramName + " is not exist in the file: " + this.filePath;
		// Going through toString and Double parsing lets both Integer and Double entries work,
		// such as the Double values that readFromTxtFile stores.
		String valueStr = this.paramValue.get(this.paramNames.indexOf(paramName)).toString();
		double paramDouble = Double.valueOf(valueStr);
		int paramInt = (int) paramDouble;
		// Rejects fractional values: stored 2.5 truncates to 2 and leaves a difference of 0.5,
		// while 3.0 gives 3 with a difference of zero.
		assert(paramDouble - Math.round((double) paramInt))==0 : "param: " + paramName + " is not integer";
		return paramInt;
	}

	public String getString(String paramName) {
		assert this.paramNames.contains(paramName) : "param: " + paramName + " is not exist in the file: " + this.filePath;
		return (String) this.paramValue.get(this.paramNames.indexOf(paramName));
	}

	public List<Integer> getIntList(String paramName) {
		assert this.paramNames.contains(paramName) : "param: " + paramName + " is not exist in the file: " + this.filePath;
		// Only entries added with addVec pass this check; a plain string parameter fails even if
		// it holds commas.
		assert this.paramVecFlag.get(this.paramNames.indexOf(paramName)) : "param: " + paramName + " is not vector type";
		String StrValue = (String) this.paramValue.get(this.paramNames.indexOf(paramName));
		List<Integer> list = new ArrayList<Integer>();
		// Splits on commas, trims each piece and drops blank ones, so "4, 5, ,6" yields [4, 5, 6];
		// a non-numeric piece throws NumberFormatException.
		StringTokenizer tokenizer = new StringTokenizer(StrValue, ",");
		while (tokenizer.hasMoreElements()) {
			String val = tokenizer.nextToken().trim();
			if (!val.isEmpty()) {
				list.add(Integer.parseInt(val));
			}
		}
		return list;
	}

	public void writeToFile(String filePath) {
		// Check file suffix
		String fileSufix;
		// Only a path ending exactly in .xml selects XML; every other path, including one with
		// another extension, goes to the text writer.
		if (filePath.endsWith(".xml")) {
			fileSufix = ".xml";
		} else {
			fileSufix = ".txt";
		}

		switch (fileSufix) {
		case ".xml":
			writeToXmlFile(filePath);
			break;

		case ".txt":
			writeToTxtFile(filePath);
			break;
		}
	}

	/**
	 * Appends every param element to the lists without clearing them first. Any failure, such as a
	 * missing file or an unknown type, is logged and ends the loop, and entries already added are
	 * kept.
	 */
	public void readFromXmlFile(String filePath) {
		File file = null;
		FileInputStream in = null;
		InputStreamReader reader = null;

		// Read XML file
		try {
			// Open file
			this.filePath = filePath;
			file = new File(filePath);
			if (!file.exists()) {
				throw new Exception("Cannot open file " + filePath);
			}

			// Parse file into document
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off external general and parameter entities and external DTD loading, so
			// parsing reads only the given file.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			in = new FileInputStream(file);
			reader = new InputStreamReader(in);

			Document doc = dbf.newDocumentBuilder().parse(new InputSource(reader));

			// Matches param tags at any depth, not only direct children of the root.
			NodeList nList = doc.getElementsByTagName(this.paramChildName);
			for (int nodeIdx = 0; nodeIdx < nList.getLength(); nodeIdx++) {
				// Set current node
				Node nNode = nList.item(nodeIdx);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					// Each param must hold name, type and value children; if one is missing,
					// item(0) returns null and the resulting NullPointerException ends the read
					// through the catch block.
					String curNameStr = eElement.getElementsByTagName(this.xmlProperties.get(0)).item(0).getTextContent();
					String curTypeStr = eElement.getElementsByTagName(this.xmlProperties.get(1)).item(0).getTextContent();
					String curValueStr = eElement.getElementsByTagName(this.xmlProperties.get(2)).item(0).getTextContent();
					// parse node content according to Type
					switch (curTypeStr) {
					case "boolean":
						this.add(curNameStr, Boolean.parseBoolean(curValueStr));
						break;

					// Integer.parseInt rejects text such as "2.0"; a value written that way has to
					// be typed double and read with getInt.
					case "int":
						this.add(curNameStr, Integer.parseInt(curValueStr));
						break;

					case "double":
						this.add(curNameStr, Double.parseDouble(curValueStr));
						break;

					case "string":
						// Only values containing $ are passed to Calc.resolveEnvVars; any other
						// value is stored unchanged.
						if (curValueStr.contains("$"))
							curValueStr = Calc.resolveEnvVars(curValueStr);
						this.add(curNameStr, curValueStr);
						break;

					case "intVec":
						// Kept as raw text; getIntList parses it when asked.
						this.addVec(curNameStr, curValueStr);
						break;

					default:
						// An unknown type stops the whole read, not just this entry.
						throw new Exception(curTypeStr + " is ilegal type");
					}
				}
			}
		} catch (Exception e) {
			TestOptions.getInstance().logger.error(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					TestOptions.getInstance().logger.error(e);
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					TestOptions.getInstance().logger.error(e);
				}
			}
		}
	}

	/**
	 * Writes every entry in list order, appends .xml if it is missing, and records the final path
	 * in filePath. The type tag comes from the runtime class of each value, and for String values
	 * the vector flag chooses intVec over string. Errors are logged, not thrown.
	 */
	public void writeToXmlFile(String filePathOrig) {
		String filePath = filePathOrig;
		try {
			// Check existence and create folders if needed
			if (!filePath.endsWith(PARAM_FILE_EXT)) {
				filePath = filePath + PARAM_FILE_EXT;
			}
			this.filePath = filePath;
			File file = new File(filePath);
			// getParentFile is null for a bare file name, and then no folders are created.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			// An existing file is replaced; when none exists, writing the result creates it.
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			}

			// Start a new document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

			// Create root element
			Element rootElement = doc.createElement(rootName);
			doc.appendChild(rootElement);

			// Write param to each element
			for (int idx = 0; idx < this.paramNames.size(); idx++) {
				// Get param data
				String curNameStr = this.paramNames.get(idx);
				// Every value is written through toString, which gives the text form that the
				// matching parse call in readFromXmlFile accepts.
				String curValueStr = this.paramValue.get(idx).toString();
				boolean curVecFlag = this.paramVecFlag.get(idx);

				// Create param element
				Element param = doc.createElement(this.paramChildName);
				rootElement.appendChild(param);

				// Create name element and add it to param element
				Element name = doc.createElement(xmlProperties.get(0));
				name.appendChild(doc.createTextNode(curNameStr));
				param.appendChild(name);

				// Create type element and add it to param element
				Class<? extends Object> cls = this.paramValue.get(idx).getClass();
				String curTypeStr = cls.getName();
				Element type = doc.createElement(xmlProperties.get(1));
				switch (curTypeStr) {
				case "java.lang.Boolean":
					type.appendChild(doc.createTextNode("boolean"));
					break;

				case "java.lang.Integer":
					type.appendChild(doc.createTextNode("int"));
					break;

				case "java.lang.Double":
					type.appendChild(doc.createTextNode("double"));
					break;

				case "java.lang.String":
					if (curVecFlag) {
						type.appendChild(doc.createTextNode("intVec"));
					} else {
						type.appendChild(doc.createTextNode("string"));
					}
					break;

				default:
					throw new Exception(curTypeStr + " is ilegal type");
				}
				param.appendChild(type);

				// Create value element and add it to param element
				Element value = doc.createElement(xmlProperties.get(2));
				value.appendChild(doc.createTextNode(curValueStr));
				param.appendChild(value);
			}

			// Write document to destination file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// Secure processing limits the resources the transform may use.
			transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets two-space indentation through an Apache-specific output key, because INDENT
			// alone leaves the amount to the transformer.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(file);
			transformer.transform(source, result);
		} catch (Exception e) {
			TestOptions.getInstance().logger.error(e);
		}
	}

	/**
	 * Appends one Double entry per line, where each line is a name and a value separated by a
	 * single space. A blank or malformed line throws and stops the loop, earlier lines are kept,
	 * and the message goes to standard error.
	 */
	public void readFromTxtFile(String filePath) {
		// Read text file
		try {
			this.filePath = filePath;
			File file = new File(filePath);
			if (!file.exists()) {
				throw new Exception("Cannot open file " + filePath);
			}
			try (Scanner scanner = new Scanner(file)) {
				while (scanner.hasNextLine()) {
					// Splits on single spaces, so "gain 2.5" gives the name gain and the value
					// 2.5; any tokens after the value are ignored.
					String curLine[] = scanner.nextLine().split(" ");
					this.paramNames.add(curLine[0]);
					this.paramValue.add(Double.parseDouble(curLine[1]));
					this.paramVecFlag.add(ELEMENT_INDICATION);
				}
			}
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}

	/**
	 * Writes one "name value" line per entry using toString, the layout that readFromTxtFile reads
	 * back; a vector's string is written as it is.
	 */
	public void writeToTxtFile(String filePathOrig) {
		// Create text file
		BufferedWriter outputWriter = null;
		try {
			// Check existence and create folders if needed
			String filePath = filePathOrig;
			// Looks for a dot anywhere in the path, so out.dat keeps its name while out becomes
			// out.txt.
			if (!filePath.contains(".")) {
				filePath = filePath + ".txt";
			}
			File file = new File(filePath);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			}
			// Open buffer to write output
			outputWriter = new BufferedWriter(new FileWriter(filePath));
			for (int idx = 0; idx < this.paramNames.size(); idx++) {
				// Change raw into string
				String curStr = this.paramNames.get(idx) + " " + this.paramValue.get(idx).toString();
				outputWriter.write(curStr);
				outputWriter.newLine();
			}
			// Flush output
			outputWriter.flush();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		} finally {
			if (outputWriter != null) {
				try {
					outputWriter.close();
				} catch (IOException e) {
					System.err.println("Error: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns a "Params:" header followed by one "name value" line per entry, with separators
	 * between lines but none after the last; with no entries it returns the header and one
	 * separator.
	 */
	public String getParamsTxt() {
		String lineSep = System.lineSeparator();
		String outStr = "Params:" + lineSep;
		for (int idx = 0; idx < this.paramNames.size(); idx++) {
			// Change raw into string
			String curStr = this.paramNames.get(idx) + " " + this.paramValue.get(idx).toString();
			outStr += curStr;
			if (idx != this.paramNames.size() - 1)
				outStr += lineSep;
		}
		return outStr;
	}

	/**
	 * Shorthand for new Params(path), which loads the XML file at once.
	 */
	public static Params of(String path) {
		return new Params(path);
	}
}
