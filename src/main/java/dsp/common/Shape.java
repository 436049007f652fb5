package dsp.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * holds the sizes of the tensor dimensions, and the distance between items of each dimension.
 * the first distance is 1, each next one is the previous distance times the previous dim size.
 *
 */
public class Shape {

    /**
     * totalSize starts at 1 so the list and array constructors can multiply sizes into it; the
     * default constructor overrides it and dimDistances.
     */
    private final List<Integer> dimSizes;
    private ArrayList<Integer> dimDistances = new ArrayList<Integer>(1);
    private int numOfDim = 1;
    private int totalSize = 1;

    /**
     * Default constructor. Builds an empty shape
     */
    public Shape() {
        dimSizes = new ArrayList<Integer>();
        dimDistances = new ArrayList<Integer>();
        numOfDim = 0;
        totalSize = 0;
    }

    /**
     * Constructor from an array of dim sizes
     *
     * @param sizes
     */
    public Shape(int[] sizes) {
        this.dimSizes = Calc.arrayToList(sizes);
        numOfDim = dimSizes.size();
        // A zero size makes totalSize 0; the product is int and wraps on overflow without error.
        for (int i = 0; i < numOfDim; i++)
            totalSize *= dimSizes.get(i);
        // Distances are running products of earlier sizes: sizes [4,3,2] give distances [1,4,12]
        // and totalSize 24. The last size feeds only totalSize.
        dimDistances.add(1);
        for (int i = 0; i < numOfDim - 1; i++) {
            dimDistances.add(dimDistances.get(i) * dimSizes.get(i));
        }
    }

    /**
     * Constructor, assigns the dim sizes list and calculates dimDistances list.
     *
     * @param dimSizes
     *         List of sizes INTs of tensor dimension .
     */
    public Shape(List<Integer> dimSizes) {
        // The list is kept, not copied; changing it later leaves totalSize and dimDistances stale.
        // An empty list gives numOfDim 0 but totalSize 1, unlike Shape().
        this.dimSizes = dimSizes;
        numOfDim = this.dimSizes.size();
        for (int i = 0; i < numOfDim; i++)
            totalSize *= this.dimSizes.get(i);
        dimDistances.add(1);
        for (int i = 0; i < numOfDim - 1; i++) {
            dimDistances.add(dimDistances.get(i) * this.dimSizes.get(i));
        }
    }

    /**
     * copy constructor
     */
    public Shape(Shape other) {
        this.dimSizes = new ArrayList<Integer>(other.getDimSizes());
        this.dimDistances = new ArrayList<Integer>(other.getDimDistances());
        this.numOfDim = other.getNumOfDim();
        this.totalSize = other.getTotalSize();
    }

    /**
     * Returns a list of sizes for dimension
     */
    public List<Integer> getDimSizes() {
        // Returns the internal list; mutating it leaves totalSize and dimDistances out of step.
        return dimSizes;
    }

    public int getDimSizes(int i) {
        return dimSizes.get(i);
    }

    /**
     * Returns a list of distances between items in each dimension.
     */
    public List<Integer> getDimDistances() {
        return dimDistances;
    }

    public int getDimDistances(int i) {
        return dimDistances.get(i);
    }

    /**
     * Returns number of dimensions
     */
    public int getNumOfDim() {
        return numOfDim;
    }

    /**
     * Returns total size of the Shape dim.
     */
    public int getTotalSize() {
        return totalSize;
    }

    /**
     * Converts dimSize from list to int array
     *
     * @return Int array
     *
     */
    public int[] getDimSizesArray() {
        return Calc.listTarray(this.getDimSizes());
    }


    /**
     * returns true if dim sizes are equal
     *
     * @param shape
     * @return
     */
    public boolean equals(Shape shape) {
        // Compares sizes only, since distances follow from them. A null argument throws
        // NullPointerException.
        return dimSizes.equals(shape.getDimSizes());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Shape other = (Shape) obj;
        // other is typed Shape, so this resolves to equals(Shape) and does not recurse.
        return this.equals(other);
    }

    /*
		This method must return an integer that is the same for all Shape objects that have the same dimSizes
		In other words - two dimSizes that are "equal()" must return the same integer
		For this reason using the 'dimSizes' arraylist makes sense, because we don't care about the other fields

		Hence: the hashCode of the arraylist is used, it provides the proper requirements in terms of producing
		the same integer for everyone with the same data
		Remember: it should still try to produce different integers for Shapes with different Contents
		(read: differenet dimSizes)
		*/
    @Override
    public int hashCode() {
        return dimSizes.hashCode();
    }

    /**
     * returns true if shape is greater or equal than dim
     *
     * @param shape - input shape
     * @return boolean result
     */
    public boolean isGreaterOrEqualThan(Shape shape) throws RuntimeException {
        // Checked only when assertions are on. Otherwise a shorter argument may throw
        // IndexOutOfBoundsException, and a longer one has its extra dims ignored.
        assert this.numOfDim == shape.getNumOfDim() :
                "number of dimension must be equal";
        for (int dimIdx = 0; dimIdx < numOfDim; dimIdx++) {
            if (this.getDimSizes(dimIdx) < shape.getDimSizes(dimIdx)) {
                return false;
            }
        }
        return true;
    }

    /**
     * returns the dim sizes separated by commas
     *
     * @return
     */
    public String toString() {
        // A zero-dim shape prints as empty; fromString of that gives a shape from an empty list,
        // whose totalSize is 1, not 0.
        if (this.getNumOfDim() == 0) {
            return "";
        }
        int dimIdx = 0;
        String outStr = dimSizes.get(dimIdx).toString();
        for (dimIdx = 1; dimIdx < dimSizes.size(); dimIdx++) {
            outStr += ",";
            outStr += dimSizes.get(dimIdx).toString();
        }
        return outStr;
    }

    /**
     * create a Shape from a string in the format of the output of toString
     *
     * @param str
     * @return
     */
    public static Shape fromString(String str) {
        List<Integer> list = new ArrayList<>();
        // Brackets are dropped so List.toString output such as [2, 3] also parses. Blank tokens
        // are skipped; any other non-integer throws NumberFormatException.
        str = str.replace("[", "");
        str = str.replace("]", "");
        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        while (tokenizer.hasMoreElements()) {
            String val = tokenizer.nextToken().trim();
            if (!val.isEmpty())
                list.add(Integer.parseInt(val));
        }
        Shape shape = new Shape(list);
        return shape;
    }

    /**
     * vararg constructor
     * here a variable number of dims are received
     *
     * @param dimSizes - input dims
     * @return this dims
     */
    public static Shape of(int... dimSizes) {
        return new Shape(dimSizes);
    }

    /**
     * create a Shape by taking out the dims of size 1 of other shape
     *
     * @param shape
     * @return
     */
    public static Shape squeeze(Shape shape) {
        List<Integer> newDimSizes = new ArrayList<>();
        for (int dimIdx = 0; dimIdx < shape.getNumOfDim(); dimIdx++) {
            // If every dim is 1 the result has no dims and totalSize 1.
            if (shape.getDimSizes(dimIdx) != 1) {
                newDimSizes.add(shape.getDimSizes(dimIdx));
            }
        }
        Shape outShape = new Shape(newDimSizes);
        return outShape;
    }

    /**
     * return a Shape with dimension idxToUnite united with prev dimension
     *
     * @param shape        - input shape
     * @param idxToUnite   - index to unite
     * @return new Shape
     */
    public static Shape uniteDimWithPrev(Shape shape, int idxToUnite) {
        List<Integer> newDimSizes = new ArrayList<>(shape.getDimSizes());
        // Checked only when assertions are on; index 0 otherwise fails in get(-1). Example:
        // [2,3,4] with index 2 gives [2,12].
        assert idxToUnite != 0 : "idx to unite with prev is 0, which is not legal";
        int newDimSize = newDimSizes.get(idxToUnite) * newDimSizes.get(idxToUnite - 1);
        newDimSizes.set(idxToUnite - 1, newDimSize);
        // remove(int) removes by position, after the product is stored in the previous slot.
        newDimSizes.remove(idxToUnite);
        Shape outShape = new Shape(newDimSizes);
        return outShape;
    }

    /**
     * return a Shape with dimension idxToUnite united with next dimension
     *
     * @param shape      - input Shape
     * @param idxToUnite - index to unite
     * @return new Shape
     */
    public static Shape uniteDimWithNext(Shape shape, int idxToUnite) {
        List<Integer> newDimSizes = new ArrayList<>(shape.getDimSizes());
        assert idxToUnite != shape.numOfDim - 1 : "idx to unite with Next is the last Idx, which is not legal";
        // Example: [2,3,4] with index 0 gives [6,4]; the product goes to the next slot, then the
        // removal shifts it down into this index.
        int newDimSize = newDimSizes.get(idxToUnite) * newDimSizes.get(idxToUnite + 1);
        newDimSizes.set(idxToUnite + 1, newDimSize);
        newDimSizes.remove(idxToUnite);
        Shape outShape = new Shape(newDimSizes);
        return outShape;
    }

    /**
     * return a Shape with dimension idxToSplit splitted to two dimensions
     * of dimNewSize size and of size defined by the old dim size / dimNewSize
     *
     * @param shape      - input shape
     * @param idxToSplit - index to Split
     * @param dimNewSize - size of first dim to put split
     * @return
     */
    public static Shape splitDim(Shape shape, int idxToSplit, int dimNewSize) {
        List<Integer> newDimSizes = new ArrayList<>(shape.getDimSizes());
        int oldDimSize = newDimSizes.get(idxToSplit);
        newDimSizes.set(idxToSplit, dimNewSize);
        // Integer division truncates: size 10 split by 4 gives [4,2], totalSize 8. A dimNewSize of
        // 0 throws ArithmeticException.
        newDimSizes.add(idxToSplit + 1, oldDimSize / dimNewSize);
        Shape outShape = new Shape(newDimSizes);
        return outShape;
    }

    /**
     * return a concatenate Shape of two inputs
     *
     * @param shape1 - input shape 1
     * @param shape2 - input shape 2
     * @return
     */
    public static Shape concatenate(Shape shape1, Shape shape2) {
        List<Integer> newDimSizes = new ArrayList<>();
        for (int dimIdx = 0; dimIdx < shape1.getNumOfDim(); dimIdx++) {
            newDimSizes.add(shape1.getDimSizes(dimIdx));
        }
        for (int dimIdx = 0; dimIdx < shape2.getNumOfDim(); dimIdx++) {
            newDimSizes.add(shape2.getDimSizes(dimIdx));
        }
        Shape outShape = new Shape(newDimSizes);
        return outShape;
    }

    /**
     * return a subshape of a Shape starting from dim index fromDimIndex
     *
     * @param fromDimIndex - index to start copying dims
     * @return a subshape
     */
    public Shape getSubShape(int fromDimIndex) {
        return getSubShape(fromDimIndex, numOfDim - fromDimIndex);
    }


    /**
     * return a sub shape of a Shape starting from dim index fromDimIndex
     *
     * @param fromDimIndex - index to start copying dims
     * @param numOfDim     - number of dims to copy
     * @return value
     */
    public Shape getSubShape(int fromDimIndex, int numOfDim) {
        List<Integer> newDimSizes = new ArrayList<>();
        // fromDimIndex + numOfDim past the last dim throws IndexOutOfBoundsException.
        for (int dimIdx = fromDimIndex; dimIdx < fromDimIndex + numOfDim; dimIdx++) {
            newDimSizes.add(getDimSizes(dimIdx));
        }
        Shape outShape = new Shape(newDimSizes);
        return outShape;
    }

    /**
     * create a Shape with all 1's
     * equivalent to identity operation
     *
     * @param numOfDim - num of dims for new shape
     * @return
     */
    public static Shape getConstShape(int numOfDim) {
        return getConstShape(numOfDim, 1);
    }

    /**
     * create a Shape with all dims set to val
     *
     * @param numOfDim - num of dims for new shape
     * @param val      - value to init dims
     * @return
     */
    public static Shape getConstShape(int numOfDim, int val) {
        // A negative numOfDim yields zero dims here, whereas getConst throws
        // IllegalArgumentException from nCopies.
        List<Integer> newDimSizes = new ArrayList<>();
        for (int dimIdx = 0; dimIdx < numOfDim; dimIdx++) {
            newDimSizes.add(val);
        }
        Shape outShape = new Shape(newDimSizes);
        return outShape;
    }

    /**
     * return default pattern for a given Shape
     * i.e. start 0, inc 1 and length each dim
     *
     * @return default patterns
     */
    public List<Pattern> getDefaultPattern() {
        ArrayList<Integer> srcStartIdx = new ArrayList<>(Calc.getConstList(this.getNumOfDim(), 0));
        ArrayList<Integer> srcInc = new ArrayList<>(Calc.getConstList(this.getNumOfDim(), 1));
        ArrayList<Integer> srcLength = new ArrayList<>(this.getDimSizes());
        List<Pattern> patternList = Pattern.getPatternList(srcStartIdx, srcInc, srcLength);
        return patternList;
    }

    /**
     * return a shape without  given dimension
     *
     * @param dimIdx - dimension index to exclude
     * @return
     */
    public Shape getExcludeShape(int dimIdx) {
        List<Integer> newDimSizes = new ArrayList<>(dimSizes);
        // Removes by position because dimIdx is an int, not by matching size.
        newDimSizes.remove(dimIdx);
        Shape outShape = new Shape(newDimSizes);
        return outShape;
    }

    /**
     * creates a Shape with randomized dims between minShape and maxShape
     *
     * @param minShape - input minShape
     * @param maxShape - input maxShape
     * @return
     */
    public static Shape rand(Shape minShape, Shape maxShape) throws RuntimeException {
        assert maxShape.isGreaterOrEqualThan(minShape) :
                "max Shape sizes must be greater than min shape sizes";
        List<Integer> newDimSizes = new ArrayList<>();
        for (int dimIdx = 0; dimIdx < minShape.getNumOfDim(); dimIdx++) {
            newDimSizes.add(Calc.randInt(minShape.getDimSizes(dimIdx), maxShape.getDimSizes(dimIdx)));
        }
        Shape outShape = new Shape(newDimSizes);
        return outShape;
    }

    /**
     * return element wise multiplication of dims
     *
     * @param shape1
     * @param shape2
     * @return
     */
    public static Shape mul(Shape shape1, Shape shape2) {
        List<Integer> dimSizes = new ArrayList<>();
        // Only shape1's dims are iterated; shape2 needs at least as many, and extra ones are
        // ignored. The same holds for div and sum.
        for (int i = 0; i < shape1.getNumOfDim(); i++) {
            dimSizes.add(shape1.getDimSizes(i) * shape2.getDimSizes(i));
        }
        return new Shape(dimSizes);
    }

    /**
     * return element wise division of dims
     *
     * @param shape1
     * @param shape2
     * @return
     */
    public static Shape div(Shape shape1, Shape shape2) {
        List<Integer> dimSizes = new ArrayList<>();
        for (int i = 0; i < shape1.getNumOfDim(); i++) {
            // Integer division truncates; a zero dim in shape2 throws ArithmeticException.
            dimSizes.add(shape1.getDimSizes(i) / shape2.getDimSizes(i));
        }
        return new Shape(dimSizes);
    }

    /**
     * return element wise adder
     *
     * @param shape1
     * @param shape2
     * @return
     */
    public static Shape sum(Shape shape1, Shape shape2) {
        List<Integer> dimSizes = new ArrayList<>();
        for (int i = 0; i < shape1.getNumOfDim(); i++) {
            dimSizes.add(shape1.getDimSizes(i) + shape2.getDimSizes(i));
        }
        return new Shape(dimSizes);
    }

    /**
     * a helper function to set list values by indexed list
     *
     * @param indices - indices list
     * @param values  - value list
     * @return result shape
     */
    public static Shape setByIndexList(List<Integer> indices, List<Integer> values) {
        int nofDim = values.size();
        // The result has values.size() dims, defaulting to 1. Each index must be below that; on
        // duplicates the later value wins. Example: indices [2,0], values [5,7] give [7,1,5].
        List<Integer> dimSizes = new ArrayList<>(Collections.nCopies(nofDim, 1));
        for (int idx = 0; idx < nofDim; idx++) {
            int index = indices.get(idx);
            int value = values.get(idx);
            dimSizes.set(index, value);
        }
        return new Shape(dimSizes);
    }

    /**
     * a helper function to set list values by indexed list
     *
     * @param indices - indices list
     * @param dims
     * @return result shape
     */
    public static Shape setByIndexList(List<Integer> indices, Integer ... dims) {
        return setByIndexList(indices,Arrays.asList(dims));
    }

    /**
     * create a shape of length with const val
     *
     * @param length
     * @param val
     * @return
     */
    public static Shape getConst(int length, int val) {
        List<Integer> dimSizes = new ArrayList<>(Collections.nCopies(length, val));
        return new Shape(dimSizes);
    }

    /**
     * checks if two shapes are equal
     *
     * @param other
     * @return is equal on case proper
     */
    public boolean isEqual(Shape other) {
        boolean retVal = true;
        if (this.getNumOfDim() != other.getNumOfDim())
            return false;
        for (int idx = 0; idx < this.getNumOfDim(); idx++) {
            // getDimSizes(int) returns int, so != compares values, not Integer references.
            if (this.getDimSizes(idx) != other.getDimSizes(idx)) {
                return false;
            }
        }
        return retVal;
    }

    /**
     * check if a shape is empty
     *
     * @return is empty on case proper
     */
    public boolean isEmpty() {
        // True for Shape() or any dim of size 0; a zero-dim shape built from a list has totalSize
        // 1 and is not empty.
        return this.getTotalSize() == 0;
    }

    /**
     * permutes dims and create a new shape
     *
     * @param in      - input shape
     * @param dimList - permute dim order
     * @return permuted shape
     */
    public static Shape permute(Shape in, List<Integer> dimList) {
        List<Integer> newDims = new ArrayList<>();
        for (int idx = 0; idx < in.getNumOfDim(); idx++) {
            // Output dim idx takes input dim dimList[idx]: [2,3,4] with [2,0,1] gives [4,2,3].
            // dimList needs numOfDim entries.
            int oldDim = in.getDimSizes(dimList.get(idx));
            newDims.add(oldDim);
        }
        return new Shape(newDims);
    }

    /**
     * permutes dims and create a new shape
     *
     * @param oldShape     - input shape
     * @param oldAxisList - permute dim order
     * @param newAxisList - permute dim order
     * @return permuted shape
     */
    public static Shape permute(Shape oldShape, List<Integer> oldAxisList, List<Integer> newAxisList) {
        // Starting from a copy leaves any position not named in newAxisList at its old size; both
        // lists need numOfDim entries.
        List<Integer> newDims = new ArrayList<>(oldShape.dimSizes);

        for (int idx = 0; idx < oldShape.getNumOfDim(); idx++) {
            int oldDim = oldShape.getDimSizes(oldAxisList.get(idx));
            int newListIndex = newAxisList.get(idx);
            newDims.set(newListIndex, oldDim);
        }
        return new Shape(newDims);
    }

    /**
     * reverses the dim order and create a new shape
     *
     * @param in      - input shape
     * @return permuted shape
     */
    public static Shape reverse(Shape in) {
        ArrayList<Integer> permuteDims = Calc.getSeries(in.getNumOfDim() - 1, -1, in.getNumOfDim());
        return permute(in, permuteDims);
    }

    /**
     * calculates common (elementwise) out shape
     *
     * @param shape1
     * @param shape2
     * @return common out shape
     */
    public static List<Integer> CalcCommonOutShape(List<Integer> shape1, List<Integer> shape2) {
        // Checked only when assertions are on; otherwise a shorter shape2 throws
        // IndexOutOfBoundsException.
        assert shape1.size() == shape2.size() : "dim sizes should be the same!";
        List<Integer> dimsOut = new ArrayList<Integer>(shape1);
        for (int i = 0; i < shape1.size(); i++) {
            Integer dim1 = shape1.get(i);
            Integer dim2 = shape2.get(i);
            // Per-dim maximum, e.g. [1,4] and [3,1] give [3,4]. Working on a copy leaves shape1
            // unchanged.
            dimsOut.set(i, Math.max(dim1, dim2));
        }
        return dimsOut;
    }

    /**
     * calculates common (elementwise) out shape
     *
     * @param shape1
     * @param shape2
     * @return common out shape
     */
    public static Shape CalcCommonOutShape(Shape shape1, Shape shape2) {
        return new Shape(CalcCommonOutShape(shape1.getDimSizes(), shape2.getDimSizes()));
    }
}
