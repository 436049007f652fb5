/*
 * Stores any parameter as a type tag plus its value rendered as text, and parses the text back
 * with typed getters. Constructors pick the tag from the argument's static type, and the list
 * getters strip brackets and split on commas. Equality and hashing use both tag and text, so
 * Integer 5 and the String "5" are not equal.
 */
package dsp.common;

import dsp.common.enums.EtensorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * A generic class that wraps various parameters as a string with a type tag.
 *
 * Provides utility functions to get the parameter in its original type.
 *
 */

public class Param {

	public String type;
	public String val;

	/**
	 * @param type
	 *            param type name.
	 * @param val
	 *            param value in string format.
	 */
	public Param(String type, String val) {
		this.type = type;
		this.val = val;
	}

	public Param(Param other) {
		this.type = other.type;
		this.val = other.val;
	}

	public Param(Integer val) {
		this("Integer", Integer.toString(val));
	}

	public Param(Double val) {
		this("Double", Double.toString(val));
	}

	/**
	 * Overloads resolve at compile time: an argument typed ArrayList<String> goes to the
	 * StringList constructor, while the same list typed as List<String> is tagged List.
	 */
	public Param(List<? extends Object> val) {
		this("List", Param.getListStr(val));
	}

	/**
	 * A list is treated as tuples only when its first element's class is exactly Tuple2. An empty
	 * list gives [].
	 */
	private static String getListStr(List<? extends Object> vals) {
		if (!vals.isEmpty()) {
			if (vals.get(0).getClass().equals(Tuple2.class)) {
				return getTupleListStr((List<Tuple2<Integer, Integer>>) vals);
			}
		}
		return vals.toString();
	}

	private static String getTupleListStr(List<Tuple2<Integer, Integer>> vals) {
		// Pairs are written without spaces and each is followed by a comma, so [(1,2),(3,4)]
		// becomes [1,2],[3,4], which getTupleIntList reads back.
		String str = "";
		for (Tuple2<Integer, Integer> val : vals) {
			str += "[" + val.first + "," + val.second + "],";
		}
		return str;
	}

	public Param(String val) {
		this("String", val);
	}

	public Param(boolean val) {
		this("Boolean", Boolean.toString(val));
	}

	public Param(Boolean val) {
		this("Boolean", Boolean.toString(val));
	}

	public Param(Shape val) {
		this("Shape", val.toString());
	}

	public Param(EtensorType val) {
		this("EtensorType", val.toString());
	}

	public Param(Object val) {
		this("T", val.toString());
	}

	@Override
	public String toString() {
		return this.val;
	}

	public int getInt() {
		return Integer.parseInt(this.val);
	}

	public Double getDouble() {
		return Double.parseDouble(this.val);
	}

	public boolean getBoolean() {
		return Boolean.parseBoolean(this.val);
	}

	public Param(ArrayList<String> val) {
		this("StringList", val.toString());
	}

	public String getString() {
		return this.val;
	}

	/**
	 * Every bracket is removed, which flattens nesting, so [[1, 2], [3]] parses as 1, 2, 3.
	 * StringTokenizer skips empty pieces and each token is trimmed, so a value that contains a
	 * comma or bracket cannot round-trip.
	 */
	public List<Integer> getIntList() {
		List<Integer> list = new ArrayList<Integer>();
		String strNew = this.val.replace("[", "");
		strNew = strNew.replace("]", "");
		StringTokenizer tokenizer = new StringTokenizer(strNew, ",");
		while (tokenizer.hasMoreElements()) {
			String val = tokenizer.nextToken().trim();
			if (!val.isEmpty()) {
				list.add(Integer.parseInt(val));
			}
		}
		return list;
	}
	
	public List<Tuple2<Integer, Integer>> getTupleIntList() {
		List<Tuple2<Integer, Integer>> list = new ArrayList<Tuple2<Integer, Integer>>();
		String strNew = this.val.replace("[", "");
		strNew = strNew.replace("]", "");
		StringTokenizer tokenizer = new StringTokenizer(strNew, ",");
		// Tokens are consumed two at a time as first and second. An odd count of numbers makes
		// nextToken throw NoSuchElementException.
		while (tokenizer.hasMoreElements()) {
			String val1 = tokenizer.nextToken().trim();
			String val2 = tokenizer.nextToken().trim();
			if (!val.isEmpty()) {				
				list.add(new Tuple2<Integer, Integer>(Integer.parseInt(val1), Integer.parseInt(val2)));

			}
		}
		return list;
	}

	public List<Double> getDoubleList() {
		List<Double> list = new ArrayList<Double>();
		String strNew = this.val.replace("[", "");
		strNew = strNew.replace("]", "");
		StringTokenizer tokenizer = new StringTokenizer(strNew, ",");
		while (tokenizer.hasMoreElements()) {
			String val = tokenizer.nextToken().trim();
			if (!val.isEmpty()) {
				list.add(Double.parseDouble(val));
			}
		}
		return list;
	}

	public List<Boolean> getBooleanList() {
		List<Boolean> list = new ArrayList<Boolean>();
		String strNew = this.val.replace("[", "");
		strNew = strNew.replace("]", "");
		StringTokenizer tokenizer = new StringTokenizer(strNew, ",");
		while (tokenizer.hasMoreElements()) {
			String val = tokenizer.nextToken().trim();
			if (!val.isEmpty()) {
				list.add(Boolean.parseBoolean(val));
			}
		}
		return list;
	}

	public List<String> getStringList() {
		List<String> list = new ArrayList<String>();
		String strNew = this.val.replace("[", "");
		strNew = strNew.replace("]", "");
		StringTokenizer tokenizer = new StringTokenizer(strNew, ",");
		while (tokenizer.hasMoreElements()) {
			String val = tokenizer.nextToken().trim();
			if (!val.isEmpty()) {
				list.add(val);
			}
		}
		return list;
	}

	public Shape getShape() {
		return Shape.fromString(this.val);
	}

	/**
	 * Gives the BoolList tag, which differs from the List tag the list constructor would assign to
	 * the same values.
	 */
	public static Param setBoolList(List<Boolean> val) {
		return new Param("BoolList", val.toString());
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof Param) {
			Param param = (Param) o;
			return param.val.equals(val) && param.type.equals(type);
		} else
			return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, val);
	}

}
