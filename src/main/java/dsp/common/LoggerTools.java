package dsp.common;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * A logger tool class.
 *
 * 
 */
public class LoggerTools {

	/**
	 * transfer input <k,v> pair map to string using a separator
	 * 
	 * @param <K>
	 *            the key type
	 * @param <V>
	 *            the value type
	 * @param map
	 *            the input <k,v> pairs
	 * @param seperator
	 *            the separator
	 * @return the string formed by the input
	 */
	public static <K, V> String mapToString(Map<K, V> map, String seperator) {
		// Entries appear in the map's iteration order. Example: {a=1, b=2} with ", " gives "{a:1,
		// b:2}", and an empty map gives "{}".
		return map.entrySet().stream()
				.map(entry -> entry.getKey() + ":" + entry.getValue())
				.collect(Collectors.joining(seperator, "{", "}"));
	}

}
