/*
 * Describes a strided index range per dimension as a start index, an increment and a count, and
 * provides static helpers over lists of these, one element per dimension. Lists are built from
 * parallel start, increment and length inputs, reordered by a permutation or its inverse, or
 * reduced to one field per dimension or to a Shape made from the lengths.
 */
package dsp.common;

import java.util.ArrayList;
import java.util.List;

public class Pattern {

	// Consider using a couple of different objects to save overhead of
	// calculation when dimension != 3 and to keep usage intuative

	public int startIdx;
	public int inc;
	public int length;

	public Pattern(int startIdx , int inc , int length ) {
		this.startIdx = startIdx;
		this.inc = inc;
		this.length = length;
	}

	/**
	 * The Shape takes only the lengths, dimension by dimension; starts and increments are ignored.
	 */
	public static Shape getRectShape(List<Pattern> patterns){
		int numOfDim = patterns.size();
		ArrayList<Integer> shapeDim = new ArrayList<Integer>();
		for(int i = 0 ; i < numOfDim ; i++){
			shapeDim.add(i, patterns.get(i).length);
		}	
		Shape outShape = new Shape(shapeDim);
		return outShape;
	}
	
	public static List<Pattern> getPatternList(List<Integer> startIdx, List<Integer> inc,
			List<Integer> length) {
		List<Pattern> outPatterns = new ArrayList<Pattern>();
		assert startIdx.size()==inc.size() && startIdx.size()==length.size() : "list must have the same length";
		for (int dimIdx = 0; dimIdx < startIdx.size(); dimIdx++) {
			Pattern curPattern = new Pattern(startIdx.get(dimIdx), inc.get(dimIdx), length.get(dimIdx));
			outPatterns.add(dimIdx, curPattern);
		}
		return outPatterns;
	}
	public static List<Pattern> getPatternList(int[] startIdx, int[] inc,
			int[] length) {
		List<Pattern> outPatterns = new ArrayList<Pattern>();
		// The sizes are checked only by an assertion; without it, a shorter inc or length array
		// throws ArrayIndexOutOfBoundsException in the loop.
		assert startIdx.length==inc.length && startIdx.length==length.length : "list must have the same length";
		for (int dimIdx = 0; dimIdx < startIdx.length; dimIdx++) {
			Pattern curPattern = new Pattern(startIdx[dimIdx], inc[dimIdx], length[dimIdx]);
			outPatterns.add(dimIdx, curPattern);
		}
		return outPatterns;
	}
	/**
	 * Builds patterns that cover the given shape, passing Calc.getConstList with 0 for the starts
	 * and 1 for the increments, and taking each length from shape.
	 */
	public static List<Pattern> getRectPatternList(List<Integer> shape) {		
		List<Integer> start = Calc.getConstList(shape.size(),0);
		List<Integer> inc = Calc.getConstList(shape.size(),1);
		
		return Pattern.getPatternList(start, inc, shape);
	}

    public enum  fields {
    	INC,OFFSET,RPT
    }

    /**
     * Element k of the result is in[permute[k]]; for [A, B, C] and the permutation [2, 0, 1] that
     * gives [C, A, B].
     */
    public static List<Pattern> permute(List<Pattern> in, List<Integer> permute){
    	List<Pattern> out = new ArrayList<Pattern>();
    	for (Integer i : permute) {
			out.add(in.get(i));
		}
    	return out;
    }
    
    /**
     * Undoes permute by taking element i from the position where i appears in the permutation, so
     * [C, A, B] with [2, 0, 1] gives [A, B, C]. The input list is overwritten with the result and
     * returned.
     */
    public static List<Pattern> ipermute(List<Pattern> in, List<Integer> permute){
    	List<Pattern> out = new ArrayList<Pattern>();
    	for (int i = 0; i < permute.size(); i++) {
			out.add(in.get(permute.indexOf(i)));
		}
    	in.clear();
    	in.addAll(out);
    	return in;
    }
    
    /**
     * OFFSET maps to startIdx and RPT maps to length.
     */
    public static List<Integer> getField(List<Pattern> in, fields f){
    	List<Integer> out = new ArrayList<Integer>();
    	for (Pattern p : in) {
    		switch (f) {
			case INC:
				out.add(p.inc);
				break;
			case OFFSET:
				out.add(p.startIdx);
				break;
			case RPT:
				out.add(p.length);
				break;
			}
		}
    	return out;
    }

}
