package dsp.common;

import java.util.ArrayList;
import java.util.List;

/**
 * the class help to calculate current index based on shape and access pattern.
 *
 * 
 */

public class IndexGenerator {

	private int incNum = 0;

	/**
	 * Parallel lists with one entry per dimension: the pattern, the position within
	 * pattern.length, and the current index value, which moves by pattern.inc.
	 */
	private final ArrayList<Pattern> patternList = new ArrayList<Pattern>();
	private final ArrayList<Integer> curOffsetList = new ArrayList<Integer>();
	private final ArrayList<Integer> curIndexList = new ArrayList<Integer>();

	/**
	 * constructor.
	 *
	 * @param patterns
	 *            - Access pattern.
	 */
	public IndexGenerator(List<Pattern> patterns) {
		incNum = 0;
		for (int i = 0; i < patterns.size(); i++) {
			Pattern pattern = patterns.get(i);
			patternList.add(pattern);
			curOffsetList.add(0);
			curIndexList.add(pattern.startIdx);
		}
	}

	/**
	 * return the current index.
	 * 
	 * @return array list of current index.
	 */
	public List<Integer> getCurIndices() {
		// Returns the internal list itself. It changes on the next incIndex call, so copy it to
		// keep a value.
		return curIndexList;
	}

	/**
	 * calculate the next index.
	 * 
	 * @return array list of next index.
	 */
	public ArrayList<Integer> incIndex() {

		// The first call returns the start indices without advancing. As a result, getTotalSize()
		// calls visit every index exactly once.
		if (incNum == 0) {
			incNum++;
			return curIndexList;
		}
		incNum++;
		// Odometer step: dimension 0 moves fastest. A dimension that reaches its length wraps to
		// startIdx and carries into the next one. After the last index, every dimension wraps back
		// to its start. Example with lengths [2,3]: (0,0),(1,0),(0,1),(1,1),(0,2),(1,2).
		for (int dimIdx = 0; dimIdx < patternList.size(); dimIdx++) {
			Pattern pattern = patternList.get(dimIdx);

			Integer curoffset = curOffsetList.get(dimIdx) + 1;

			if (curoffset < pattern.length) {
				curOffsetList.set(dimIdx, curoffset);
				curIndexList.set(dimIdx, curIndexList.get(dimIdx) + pattern.inc);
				return curIndexList;
			} else {
				curOffsetList.set(dimIdx, 0);
				curIndexList.set(dimIdx, pattern.startIdx);
			}

		}

		return curIndexList;

	}

	/**
	 * Gets total size.
	 * @return the total index generated size by the generator.
	 */
	public int getTotalSize() {
		// With no patterns the size is 1; any zero length gives 0.
		int size = 1;
		for (int i = 0; i < patternList.size(); i++) {
			Pattern pattern = patternList.get(i);
			size *= pattern.length;
		}
		return size;
	}

	/**
	 * @param lengths
	 *            list of the dim sizes.
	 * @return get index generator with native order.
	 */
	public static IndexGenerator getNativeIdxGen(List<Integer> lengths) {
		return getNativeIdxGen(lengths, false);

	}

	/**
	 * @param lengths
	 *            list of the dim sizes.
	 * @param swapDirection
	 *            swap direction for the internal pattern.
	 * @return index generator.
	 */
	public static IndexGenerator getNativeIdxGen(List<Integer> lengths,
			boolean swapDirection) {
		int nofDims = lengths.size();
		List<Integer> starts = Calc.getConstList(nofDims, 0);
		List<Integer> incs = Calc.getConstList(nofDims, 1);
		List<Integer> lengthUsed = new ArrayList<Integer>(lengths);
		// The lengths are reordered by a descending series starting at nofDims - 1, which reverses
		// them so the last dimension varies fastest.
		if (swapDirection) {
			List<Integer> order = Calc.getSeries(nofDims - 1, -1, nofDims);
			lengthUsed = Calc.reorder(lengths, order);
		}
		IndexGenerator indexGenerator = new IndexGenerator(
				Pattern.getPatternList(starts, incs, lengthUsed));
		return indexGenerator;
	}

}
