package dsp.common;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Tensor {
    /**
     * Not final, because splitDim and uniteDim replace it in place without touching data.
     */
    private Shape shape;
    private final int[] data;
    private int nofBits = 32;
    private boolean unsigned = false;
    /**
     * Width of one physical vector. Dim 0 holds 256 / nofBits lanes, e.g. 32 for 8-bit data.
     */
    final public static int NOF_BITS_IN_SIMD_VEC = 256;


    public Tensor(Shape shape, int[] data, int numOfBits) {
        // The array is stored as given, not copied, so the caller and this tensor share it. The
        // flat position of an element is the sum of each index times its dim distance.
        this.shape = shape;
        this.data = data;
        this.nofBits = numOfBits;
    }

    public Tensor(Shape shape, int[] data, int numOfBits, boolean unsigned) {
        this(shape, data, numOfBits);
        this.setUnsigned(unsigned);
    }

    /**
     * copy constructor
     */
    public Tensor(Tensor tensor) {
        // Shares the source's shape and data array; only the flag and nofBits are separate fields.
        this.shape = tensor.getShape();
        this.data = tensor.getData();
        this.nofBits = tensor.getNofBits();
        this.unsigned = tensor.unsigned;
    }

    public int[] getData() {
        return data;
    }


    public Shape getShape() {
        return shape;
    }

    public int getNofDim() {
        return shape.getNumOfDim();
    }

    public int getTotalSize() {
        return shape.getTotalSize();
    }

    public int getNofBits() {
        return nofBits;
    }

    // returns dimIdx dimension size
    public int getDimSize(int index) {
        return shape.getDimSizes(index);
    }

    // returns dim sizes as list
    public List<Integer> getDimSizes() {
        return shape.getDimSizes();
    }

    // gets element value by list of indexes
    public int getDataElement(List<Integer> indexList) {
        // Per-dim bounds are asserted only when assertions are enabled. The array access itself
        // checks only the flat index.
        assert (indexList.size() == shape.getNumOfDim()) : "IndexList length is not equal to shape.NumOfDim";
        int data_idx = 0;
        for (int i = 0; i < indexList.size(); i++) {
            assert (indexList.get(i) < shape.getDimSizes(i)) : "index is out of bound";
            data_idx += indexList.get(i) * shape.getDimDistances(i);
        }
        return this.data[data_idx];
    }

    public int getDataElement(int index) {
        assert (index < shape.getTotalSize()) : "index must be smaller that data length";
        return this.data[index];
    }

    // sets element value by list of indexes
    public void setDataElement(List<Integer> indexList, int value) {
        assert (indexList.size() == shape.getNumOfDim()) : "IndexList length is not equal to shape.NumOfDim";
        int data_idx = 0;
        for (int i = 0; i < indexList.size(); i++) {
            assert (indexList.get(i) < shape.getDimSizes(i)) : "index is out of bound";
            data_idx += indexList.get(i) * shape.getDimDistances(i);
        }
        this.data[data_idx] = value;
    }

    public void setDataElement(int index, int value) {
        this.data[index] = value;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Tensor.
        if (other == null || getClass() != other.getClass()) return false;
        Tensor tensor = (Tensor) other;
        return equals(this, tensor);
    }

    @Override
    public int hashCode() {
        return 31 * shape.hashCode() + Arrays.hashCode(getData());
    }

    /**
     * divide dimension dimIdx into two dimensions
     * @param dimIdx - tensor dimension to be splitted
     * @param newDimSizeLeft - dim size for left dimension
     * newDimSizeRight = shape.getDimSizes(dimIdx) / newDimSizeLeft
     * newDimSizeRight will be at the iDim+1 position in sizes list
     */
    public void splitDim(int dimIdx, int newDimSizeLeft) {
        // newDimSizeLeft must divide the dim, and 0 throws ArithmeticException. Only the Shape is
        // rebuilt and no element moves. Example: [12,5] split at 0 by 3 gives [3,4,5].
        assert(Math.floorMod(shape.getDimSizes(dimIdx), newDimSizeLeft) == 0 ) : "dimIdx="+dimIdx+" Cant be divided to "+newDimSizeLeft;
        List<Integer> outDimSizes = new ArrayList<>(shape.getDimSizes());
        int newDimSizeRight = shape.getDimSizes(dimIdx) / newDimSizeLeft;
        outDimSizes.add(dimIdx + 1, newDimSizeRight);
        outDimSizes.set(dimIdx, newDimSizeLeft);
        shape = new Shape(outDimSizes);
    }

    /**
     * static version
     * divide dimension dimIdx into two dimensions
     * @param dimIdx - tensor dimension to be splitted
     * @param newDimSizeLeft - dim size for left dimension
     * and returns result tensor
     * newDimSizeRight = shape.getDimSizes(dimIdx) / newDimSizeLeft
     * newDimSizeRight will be at the iDim+1 position in sizes list
     */
    static public Tensor splitDim(Tensor tensor, int dimIdx, int newDimSizeLeft) {
        assert(Math.floorMod(tensor.getDimSize(dimIdx), newDimSizeLeft) == 0 ) : "dimIdx="+dimIdx+" Cant be divided to "+newDimSizeLeft;
        List<Integer> outDimSizes = new ArrayList<>(tensor.getShape().getDimSizes());
        int newDimSizeRight = tensor.getShape().getDimSizes(dimIdx) / newDimSizeLeft;
        outDimSizes.add(dimIdx + 1, newDimSizeRight);
        outDimSizes.set(dimIdx, newDimSizeLeft);
        Shape outShape = new Shape(outDimSizes);
        // Shares the input's data array, so writes through either tensor are seen by both.
        Tensor outTensor = new Tensor(outShape,tensor.getData(), tensor.getNofBits());
        outTensor.setUnsigned(tensor.isUnsigned());
        return outTensor;
    }

    /**
     * unite dim and dim+1 into one dimension with size = shape.size[iDim]*shape.size[iDim+1]
     * instance method
     * @param uniteDimIdx - idx of first dimension to be united.
     *                    united dimension will be placed there, and second dimension will be removed
     */
    void uniteDim(int uniteDimIdx) {
        // uniteDimIdx must be below getNofDim() - 1, because dim uniteDimIdx + 1 is read. Only the
        // shape changes and the data order stays. Example: [3,4,5] united at 0 gives [12,5].
        List<Integer> outDimSizes = new ArrayList<>();
        for (int dimIdx = 0 ; dimIdx < this.getNofDim() ; dimIdx++) {
            if (dimIdx != uniteDimIdx) {
                outDimSizes.add(shape.getDimSizes(dimIdx));
            } else {
                outDimSizes.add(shape.getDimSizes(dimIdx)*shape.getDimSizes(dimIdx+1));
                // Skips the second dim of the pair, which is already folded into the product.
                dimIdx++;
            }
        }
        shape = new Shape(outDimSizes);
    }

    /**
     * unite dim and dim+1 into one dimension with size = shape.size[iDim]*shape.size[iDim+1]
     * static method
     * @param tensor - tensor to be processed
     * @param uniteDimIdx - idx of first dimension to be united.
     *         united dimension will be placed there, and second dimension will be removed
     * return new tensor with united dimension
     */
    static public Tensor uniteDim(Tensor tensor, int uniteDimIdx) {
        // Same result shape as the instance version, but returned as a new tensor that shares the
        // input's data array.
        List<Integer> outDimSizes = new ArrayList<>();
        for (int dimIdx = 0 ; dimIdx < tensor.getNofDim() ; dimIdx++) {
            if (dimIdx != uniteDimIdx) {
                outDimSizes.add(tensor.getShape().getDimSizes(dimIdx));
            } else {
                outDimSizes.add(tensor.getShape().getDimSizes(dimIdx)*tensor.getShape().getDimSizes(dimIdx+1));
                dimIdx++;
            }
        }
        Shape outShape = new Shape(outDimSizes);
        Tensor outTensor = new Tensor(outShape,tensor.getData(), tensor.getNofBits());
        outTensor.setUnsigned(tensor.isUnsigned());
        return outTensor;
    }


    /**
     * unite "firstDim" and "secondDim" dimensions into single dimension
     * "firstDim" < "secondDim"
     * dimensions between "firstDim" and "secondDim" are shrunk to (Nd - (secondDim-firstDim))
     * @param tensor - tensor to be processed
     * @param firstDim - idx of dimension to be united.
     * @param secondDim - idx of dimension to be united
     *                 united dimension will be placed at firstDim position, and secondDim dimension will be removed
     */
    @SuppressWarnings("scan4sly: data_flow")
    public static Tensor uniteDim(Tensor tensor, int firstDim, int secondDim) {
        assert (firstDim < secondDim) : "firstDim should be smaller than secondDim";
        assert (secondDim < tensor.getShape().getNumOfDim()) : "dim index out of range";
        // Moves firstDim to just before secondDim, shifting the dims in between down by one, then
        // merges the pair. Example: shape [a,b,c,d] with firstDim 1 and secondDim 3 is permuted to
        // [a,c,b,d] and returned as [a,c,b*d]. The merged dim sits at secondDim - 1, and the data
        // is reordered by permute.
        List<Integer> permuteShape = new ArrayList<>();
        for (int idx = 0; idx < tensor.getShape().getNumOfDim(); idx++) {
            if (idx >= firstDim && idx < secondDim) {
                if (idx == secondDim - 1) {
                    permuteShape.add(firstDim);
                } else {
                    permuteShape.add(idx + 1);
                }
            } else {
                permuteShape.add(idx);
            }
        }
        Tensor permutedTensor = permute(tensor, permuteShape);
        Tensor outTensor = uniteDim(permutedTensor, secondDim-1);
        return outTensor;
    }

    /**
     * creates default pattern list for shape
     * @return  default pattern list for "copy" and "getSlice"
     */
    public List <Pattern> getDefaultPattern() {
        // patterns cover full data
        return shape.getDefaultPattern();
    }


    /**
     * gets vector slice from tensor
     * @param patternList - pattern to cut
     * @return  universalVSlicer(*this, patternList)
     * @throws RuntimeException if patternList is not rectangular shaped
     */
    public Tensor getVecSlice(List <Pattern> patternList) throws RuntimeException {
        // The wrapper shares this data, but the slicer copies the selected elements into a new
        // array, so the result does not alias this tensor.
        Tensor inputTensor = new Tensor(this.shape, this.data, this.nofBits, this.unsigned);
        return universalVSlicer(inputTensor, patternList);
    }

    /**
     * Gets slice from tensor
     * @param patternList - pattern to cut
     * @return  universalSlicer(this, patternList)
     * @throws RuntimeException if patternList is not rectangular shaped
     */
    public Tensor getSlice(List <Pattern> patternList) throws RuntimeException {
        Tensor inputTensor = new Tensor(this.shape, this.data, this.nofBits, this.unsigned);
        return universalSlicer(inputTensor, patternList);
    }


    /**
     * vector tensor slicer
     * @param inputTensor - tensor to get slice from
     * @param vecPatternList - pattern list in v-dimensions
     * @return tensor with slice of data
     * @throws RuntimeException if vecPatternList [except pattern for 0 dimension] is not rectangular shaped
     */
    public static Tensor universalVSlicer(Tensor inputTensor, List<Pattern> vecPatternList) throws RuntimeException {
        // vecPatternList covers dims 1 onward, while dim 0 is always taken whole, so the list must
        // be one shorter than the rank.
        List<Pattern> scalarPatternList = new ArrayList<>();
        Pattern pattern0 = new Pattern(0,1, inputTensor.getDimSize(0));
        scalarPatternList.add(pattern0);
        for (int idx = 0; idx < vecPatternList.size() ; idx++) {
            scalarPatternList.add(vecPatternList.get(idx));
        }
        return universalSlicer(inputTensor, scalarPatternList);
    }



    /**
     * universal tensor slicer
     * @param inputTensor - tensor to get slice from
     * @param patternList - pattern list to take slice with
     * @return tensor with slice of data
     * @throws RuntimeException if patternList is not rectangular shaped
     */
    public static Tensor universalSlicer(Tensor inputTensor, List<Pattern> patternList) throws RuntimeException {
        Shape inputShape = inputTensor.getShape();
        int numOfDim = patternList.size();
        assert (numOfDim == inputShape.getNumOfDim()) : "patternList length is not equal to shape.NumOfDim";
        Shape outShape = Pattern.getRectShape(patternList);
        int[] outData = new int[outShape.getTotalSize()];
        IndexGenerator sourceIndexGenerator = new IndexGenerator(patternList);
        // incIndex is called once per output element, and the output is filled in the order the
        // generator yields indexes.
        for (int i = 0; i < outShape.getTotalSize(); i++) {
            ArrayList<Integer> curIndex = new ArrayList<>(sourceIndexGenerator.incIndex());
            outData[i] = inputTensor.getDataElement(curIndex);
        }
        Tensor outTensor = new Tensor(outShape, outData, inputTensor.getNofBits());
        outTensor.setUnsigned(inputTensor.isUnsigned());
        return outTensor;
    }

    /**
     * Concatenates the given sequence of tensors along specific dimension<br><br>
     * Tensors must have the same N-dimension<br>
     * Dimensions size must be equal (except of unite dimension)<br>
     * @param dimIdx - tensor dimension index for unite
     * @param tensorA - first tensor
     * @param tensorB - second tensor
     * @return - tensor after concatenation with united dimension size = tensor1.getDimSize(dimIdx) + tensor2.getDimSize(dimIdx)
     * @throws RuntimeException if tensors dimension is not equal to dimIdx or tensors has different nofDim or same tensors dimension sizes all except dimIdx
     */
    public static Tensor cat(int dimIdx, Tensor tensorA, Tensor tensorB) throws RuntimeException {
        int numDimA = tensorA.getShape().getNumOfDim();
        assert(tensorB.getShape().getNumOfDim() == numDimA) : "num of dimensions must be the same for input tensors";
        assert(tensorA.getShape().getNumOfDim() > dimIdx) : "num of dimensions is too small for cat";
        assert(tensorA.getNofBits() == tensorB.getNofBits()) : "nofBits must be same for both tensors";
        assert(tensorA.isUnsigned() == tensorB.isUnsigned()) : "cannot concat unsigned and signed tensors";
        int dimIdxSizeA = tensorA.getDimSize(dimIdx);
        int dimIdxSizeB = tensorB.getDimSize(dimIdx);

        // calculate shape for output tensor
        int[] intshapeU = new int[numDimA];
        for(int i = 0; i < numDimA ; i++) {
            if (i != dimIdx) {
                assert(tensorA.getDimSize(i) == tensorB.getDimSize(i)) : "dimensions size must be the same for input tensors (except of unite dimension)";
                intshapeU[i] = tensorA.getDimSize(i);
            } else {
                intshapeU[i] = dimIdxSizeA + dimIdxSizeB;
            }
        }
        Shape tensorShapeU = new Shape(intshapeU);

        // build output tensor, fill data with first tensor
        Tensor tensorU = Tensor.getConst(tensorShapeU, 0, tensorA.getNofBits());
        // The flag is set before copy, which asserts that target and source flags match.
        tensorU.setUnsigned(tensorA.isUnsigned());
        List<Integer> patternInc = new ArrayList<>();
        ArrayList<Integer> patternLength = new ArrayList<>();
        List<Integer> patternStartIdx = new ArrayList<>();
        for(int i = 0; i < numDimA ; i++) {
            patternInc.add(1);
            patternLength.add(tensorA.getDimSize(i));
            patternStartIdx.add(0);
        }
        List <Pattern> targetPatterns = Pattern.getPatternList(patternStartIdx, patternInc, patternLength);
        tensorU = Tensor.copy(tensorU, targetPatterns, tensorA);

        // update output tensor with second tensor data
        for(int i = 0; i < numDimA ; i++) {
            // Only the lengths and the start along dimIdx change, since the other dims already
            // match by the assert above.
            patternLength.set(i, tensorB.getDimSize(i));
            if (i == dimIdx) {
                patternStartIdx.set(dimIdx, dimIdxSizeA);
            }
        }
        targetPatterns = Pattern.getPatternList(patternStartIdx, patternInc, patternLength);
        tensorU = Tensor.copy(tensorU, targetPatterns, tensorB);

        return tensorU;
    }

    /**
     * Concatenates the given sequence of tensors along specific dimension<br><br>
     * Tensors must have the same N-dimension<br>
     * Dimensions size must be equal (except of unite dimension)<br>
     * @param dimIdx - tensor dimension index for concatenation
     * @param tensorsIn - sequence of tensors after concatenation
     * @return - tensor after concatenation with united dimension size = sum((tensor1.getDimSize(dimIdx) + tensor2.getDimSize(dimIdx) + ...)
     */
    public static Tensor cat(int dimIdx, List<Tensor> tensorsIn) throws RuntimeException {
        int listSize = tensorsIn.size();
        assert(listSize > 0) : "list size is empty";

        // in case of list size = 1, return without any action
        if (listSize == 1) return tensorsIn.get(0);

        Tensor uniteTensors = tensorsIn.get(0);
        // Each step copies the accumulated result into a new tensor.
        for(int i = 1; i < listSize; i++) {
            uniteTensors = Tensor.cat(dimIdx, uniteTensors, tensorsIn.get(i));
        }
        return uniteTensors;
    }

    /**
     * Split a tensor into specific number of chunks by dimension along specific dimension<br><br>
     * @param tensorIn - tensor to be split
     * @param dimIdx - tensor dimension index to be split
     * @param numOfSlices - number of slices by dimension to be split
     * @return - list of tensors after split with certain dimension size = (tensorIn.getDimSize(dimIdx)/numOfSlices
     */
    public static List<Tensor> split(Tensor tensorIn, int dimIdx, int numOfSlices) throws RuntimeException {
        int numOfDim = tensorIn.getShape().getNumOfDim();
        int dimSplitLength = tensorIn.getShape().getDimSizes(dimIdx);
        assert (Math.floorMod((dimSplitLength), numOfSlices) == 0) : "dim size" + dimSplitLength + " cant be devided by " + numOfSlices;
        // Example: size 12 in 3 slices gives length 4 with starts 0, 4, 8, and each slice is a new
        // array. A numOfSlices of 0 throws ArithmeticException.
        int splitSize = (dimSplitLength)/numOfSlices;
        ArrayList<Integer> startList = new ArrayList<>(Calc.getConstList(numOfDim, 0));
        ArrayList<Integer> incList = new ArrayList<>(Calc.getConstList(numOfDim, 1));
        ArrayList<Integer> lengthList = new ArrayList<>(tensorIn.getShape().getDimSizes());
        lengthList.set(dimIdx, splitSize);
        ArrayList<Tensor> outTensorList = new ArrayList<>();
        for(int sliceIdx = 0 ; sliceIdx < numOfSlices ; sliceIdx++) {
            startList.set(dimIdx, sliceIdx*splitSize);
            List<Pattern> patternList = Pattern.getPatternList(startList, incList, lengthList);
            outTensorList.add(Tensor.universalSlicer(tensorIn, patternList));
        }
        return outTensorList;
    }

    /**
     * repeat
     * @param inputTens - first tensor
     * @param repShape - shape of tensor to copy with
     * @return - repeated tensor
     * @throws RuntimeException in case if numOfDim inputTens != numOfDim repShape
     */
    static public Tensor rep(Tensor inputTens, Shape repShape) throws RuntimeException {
        TestOptions.getInstance().assertion(inputTens.getShape().getNumOfDim() == repShape.getNumOfDim(), "num of dimensions must be the same for input tensors");
        Shape outShape = repShape(inputTens.getShape(), repShape);
        Shape inShape = inputTens.getShape();

        int[] outData = new int[outShape.getTotalSize()];
        Tensor outTensor = new Tensor(outShape, outData, inputTens.getNofBits(), inputTens.isUnsigned());

        // Each output index is reduced modulo the input dims, which tiles the input. Example:
        // [2,3] repeated by [2,1] gives [4,3], and output (3,1) reads input (1,1).
        for (int indexOut = 0; indexOut < outShape.getTotalSize(); indexOut++) {
            List<Integer> outOffsets = index2List(indexOut, outTensor.getShape());
            // convert out index to in index
            List<Integer> inOffsets = ListModuloList(outOffsets, inShape.getDimSizes());
            Integer indexIn = Tensor.List2index(inOffsets, inShape);
            int value = inputTens.getDataElement(indexIn);
            // write value in outTensor
            outTensor.setDataElement(indexOut, value);
        }
        return outTensor;
    }

    static private Shape repShape(Shape inShape, Shape repShape) {
        int outSize = 1;
        List<Integer> outShapeList = new ArrayList<>();
        for (int dimIdx = 0; dimIdx < inShape.getNumOfDim(); dimIdx++) {
            outShapeList.add(inShape.getDimSizes(dimIdx) * repShape.getDimSizes(dimIdx));
            outSize *= outShapeList.get(dimIdx);
        }
        return new Shape(outShapeList);
    }

    static public Integer List2index(List<Integer> offsets, Shape shape) {
        Integer index = 0;
        for (int i = 0; i < shape.getNumOfDim(); i++) {
            index += offsets.get(i) * shape.getDimDistances(i);
        }
        return index;
    }

    private static List<Integer> ListModuloList(List<Integer> input, List<Integer> modulo) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            out.add(input.get(i) % modulo.get(i));
        }
        return out;
    }

    static public List<Integer> index2List(int index, Shape shape) {
        List<Integer> res = new ArrayList<>();
        int dimOffset;
        // Walks from the last dim down, dividing by each distance, so it inverts List2index when
        // distances grow with dim index. Indexes are prepended to keep dim order. With distances
        // [1,3], 7 gives [1,2].
        for (int i = shape.getNumOfDim() - 1 ; i >= 0 ; i--) {
            dimOffset = index / shape.getDimDistances(i);
            index -= dimOffset * shape.getDimDistances(i);
            res.add(0, dimOffset);
        }
        return res;
    }

    /**
     * Copies elements from sourceTensor to big shaped targetTensor
     * @param targetTensor - tensor to copy elements to
     * @param targetPatterns - tensor big shape
     * @param sourceTensor - tensor to copy elements from
     * @param sourcePatterns - source tensor shape
     * @return targetTensor after copy
     * @throws RuntimeException if num of dimensions must be the same for both tensors
     *          or num of dimensions must be the same for tensors and patterns
     *          or targetTensor dim sizes must be bigger than sourceTensor dim sizes
     *          or sourcePattern length must be equal to sourceTensor total size
     *          or targetPattern length must be equal to sourcePattern length
     *                  or sourceTensor unsigned must be same as targetTensor unsigned
     */
    public static Tensor copy(Tensor targetTensor, List <Pattern> targetPatterns, Tensor sourceTensor, List<Pattern> sourcePatterns) throws RuntimeException {
        assert(targetTensor.getShape().getNumOfDim() == sourceTensor.getShape().getNumOfDim()) : "num of dimensions must be the same for both tensors";
        assert(targetTensor.getShape().getNumOfDim() == targetPatterns.size()) : "num of dimensions must be the same for tensors and patterns";
        assert(targetTensor.getShape().isGreaterOrEqualThan(sourceTensor.getShape())) : "target Tensor shape sizes must be greater or equal to source Tensor shape sizes";
        assert(targetTensor.isUnsigned() == sourceTensor.isUnsigned()) : "cannot copy from unsigned tensor to signed tensor or vice versa";
        IndexGenerator srcIndexGenerator = new IndexGenerator(sourcePatterns);
        IndexGenerator snkIndexGenerator = new IndexGenerator(targetPatterns);
        int nofElementsToCopy = sourceTensor.getShape().getTotalSize();

        // Both generators advance in lockstep for as many elements as the source holds.
        // targetTensor is written in place and the same instance is returned.
        for (int i = 0; i < nofElementsToCopy; i++) {
            ArrayList<Integer> snkIndex = snkIndexGenerator.incIndex();
            ArrayList<Integer> srcIndex = srcIndexGenerator.incIndex();
            targetTensor.setDataElement(snkIndex, sourceTensor.getDataElement(srcIndex));
        }

        // now targetTensor is not zeros filled, so unsigned is overwritten from sourceTensor
        targetTensor.setUnsigned(sourceTensor.isUnsigned());

        return targetTensor;
    }

    /**
     * Copies elements from sourceTensor to big shaped targetTensor
     * @param targetTensor - tensor to copy elements to
     * @param sourceTensor - tensor to copy elements from
     * @param targetPatterns - tensor big shape
     * @return targetTensor after copy
     * @throws RuntimeException if num of dimensions must be the same for both tensors
     *          or num of dimensions must be the same for tensors and patterns
     *          or targetTensor dim sizes must be bigger than sourceTensor dim sizes
     *          or sourcePattern length must be equal to sourceTensor total size
     *          or targetPattern length must be equal to sourcePattern length
     *                  or sourceTensor unsigned must be same as targetTensor unsigned
     */
    public static Tensor copy(Tensor targetTensor, List <Pattern> targetPatterns, Tensor sourceTensor) throws RuntimeException {
        return copy(targetTensor, targetPatterns, sourceTensor, sourceTensor.getDefaultPattern());
    }

    /**
     * Pad tensor along all dimensions with zeros. Relevant for convolution procedure padding
     * @param inputTensor - tensor to be padded
     * @param beforePadding - pad values to be inserted before data for each dimension
     * @param afterPadding - pad values to be inserted after data for each dimension
     * @return hard copy of input tensor padded for each dimension according beforePadding and afterPadding
     * @throws RuntimeException if size of vecBeforePadding and vecAfterPadding must be same as numOfDim of input tensor
     */
    static public Tensor zeroPadding(Tensor inputTensor, ArrayList<Integer> beforePadding, ArrayList<Integer> afterPadding) throws RuntimeException {
        return padding(inputTensor,beforePadding,afterPadding, 0);
    }

    static public Tensor padding(Tensor inputTensor, ArrayList<Integer> beforePadding, ArrayList<Integer> afterPadding, int paddingValue) throws RuntimeException {
        assert(inputTensor.getShape().getNumOfDim() == beforePadding.size()) : "num of dimensions must be the same as beforePadding size";
        assert(inputTensor.getShape().getNumOfDim() == afterPadding.size()) : "num of dimensions must be the same as afterPadding size";
        // Each dim grows by before plus after. For example, [2,3] with before [1,0] and after
        // [1,2] gives [4,5], with the input placed from [1,0] and paddingValue on the border.
        Shape constTensorShape = new Shape(Calc.vecAdd(inputTensor.getShape().getDimSizes(),Calc.vecAdd(beforePadding,afterPadding)));
        Tensor constTensor = getConst(constTensorShape, paddingValue, inputTensor.getNofBits());
        List<Pattern> sourcePatterns = new ArrayList<>();
        List<Pattern> targetPatterns = new ArrayList<>();

        for(int dimIdx = 0; dimIdx < constTensorShape.getNumOfDim() ;dimIdx++) {
            Pattern curSrcPattern = new Pattern(0, 1, inputTensor.getDimSize(dimIdx));
            sourcePatterns.add(dimIdx,curSrcPattern);

            Pattern curTargetPattern = new Pattern(beforePadding.get(dimIdx), 1, inputTensor.getDimSize(dimIdx));
            targetPatterns.add(dimIdx, curTargetPattern);
        }

        // The flag is set before copy, which asserts that both flags match.
        constTensor.setUnsigned(inputTensor.isUnsigned());

        Tensor outTensor = copy(constTensor, targetPatterns, inputTensor,sourcePatterns);
        return outTensor;
    }

    /**
     * Perform permutation to tensors dimensions, general version of matlab "permute" function
     * @param inputTensor - tensor to be permuted
     * @param outDimMap - new tensors order of dimensions
     *                  Example: to perform matlab permute with order [1,3,2] => outDimMap = new ArrayList<>(Arrays.asList(0,2,1));
     * @return new tensor with permuted dims
     * @throws RuntimeException if size of outDimMap is not equal to numOfDim of input tensor
     */
    public static Tensor permute(Tensor inputTensor, List<Integer> outDimMap) throws RuntimeException { //outDimMap [0,2,1]
        Shape inputShape = inputTensor.getShape(); // 3/5/2
        int numOfDim = inputShape.getNumOfDim(); // 3

        ArrayList<Integer> outDimSize = new ArrayList<>();

        for (int dimIdx = 0 ; dimIdx < numOfDim ; dimIdx++) {
            outDimSize.add(inputShape.getDimSizes(outDimMap.get(dimIdx))); //[3,2,5]
        }

        Shape outShape = new Shape(outDimSize);
        Tensor outTensor = getConst(outShape, 0, inputTensor.getNofBits());

        IndexGenerator srcIndexGenerator = new IndexGenerator(inputTensor.getDefaultPattern());
        int nofElementsToCopy = inputTensor.getShape().getTotalSize();
        // snkIndex is reused: it is cleared before each build and read at once by setDataElement.
        ArrayList<Integer> srcIndex, snkIndex = new ArrayList<>();

        for (int i = 0; i < nofElementsToCopy; i++) {
            srcIndex = srcIndexGenerator.incIndex();
            // swap dimensions (according to dimOrder) in source index
            snkIndex.clear();
            for (int dimIdx = 0 ; dimIdx < numOfDim ; dimIdx++) {
                // The output index along dimIdx is the source index along outDimMap[dimIdx]. With
                // map [0,2,1], source (i,j,k) goes to (i,k,j).
                snkIndex.add(srcIndex.get(outDimMap.get(dimIdx)));
            }

            outTensor.setDataElement(snkIndex, inputTensor.getDataElement(srcIndex));
        }

        // getConst yields a signed tensor, so the flag is copied once all elements are written.
        outTensor.setUnsigned(inputTensor.isUnsigned());

        return outTensor;
    }

    /**
     * change shape of tensor
     * @param inputTensor - tensor to be reshaped
     * @param outShape - new shape of tensor
     * @return tensor with "outShape" shape
     * @throws RuntimeException if outShape and inputShape elements product are not the same
     */
    public static Tensor reshape(Tensor inputTensor, Shape outShape) throws RuntimeException {
        Shape inputShape = inputTensor.getShape();
        assert(Calc.vecProduct(inputShape.getDimSizes()) == Calc.vecProduct(outShape.getDimSizes())) : "outShape elements product must be the same as inputShape";
        // No element moves: the flat order is kept and the array is shared, so only the layout is
        // reinterpreted.
        Tensor outTensor = new Tensor(outShape, inputTensor.getData(), inputTensor.getNofBits());
        outTensor.setUnsigned(inputTensor.isUnsigned());
        return outTensor;
    }

    /**
     * generate tensor with "value" faced data
     * @param shape - shape of tensor
     * @param value - value to fill data
     * @param nofBits - number of bits of data in tensor
     * @return const valued tensor
     */
    public static Tensor getConst(Shape shape, int value, int nofBits) throws RuntimeException {
        int[] data = Calc.getConstArray(shape.getTotalSize(), value);
        Tensor outTensor = new Tensor(shape, data, nofBits);
        return outTensor;
    }

    /**
     * read tensor data and params from folder
     * @param dir - directory where both "Data.txt" and "Params.xml" files are located
     * @param tensorName - Data and Params files names
     * @return tensor read from files
     * @throws RuntimeException in case of filenames are wrong
     */
    public static Tensor readFromFile(String dir, String tensorName) throws RuntimeException {
        // A separator is added so the file names can be appended. Only nofBits and shape are read,
        // so the result is signed.
        if (!dir.endsWith(SystemSettings.FILE_SEP)){
            dir = dir + SystemSettings.FILE_SEP;
        }

        Params tensorParams = new Params();
        tensorParams.readFromXmlFile(dir + tensorName + "Params.xml");
        int nofBits = tensorParams.getInt("nofBits");
        Shape shape = new Shape(tensorParams.getIntList("shape"));

        int[] data = Dump.readIntToArray(dir + tensorName + "Data.txt");

        Tensor tensor = new Tensor(shape, data, nofBits);
        return tensor;
    }

    //@FIXME not the same as writeDataToFileHexFormat(Tensor tensor)
    public static void writeToFile(Tensor tensor, String filename) throws RuntimeException {

        Tensor.writeDataToFileHexFormat(tensor, filename);

        Params tensorParams = new Params();
        tensorParams.addVec("shape",tensor.getShape().toString());
        tensorParams.add("nofBits", tensor.getNofBits());
        tensorParams.writeToXmlFile(filename + "Params.xml");
    }

    //@FIXME not the same as writeDataToFileHexFormat(Tensor tensor)
    /**
     * write tensor to data and params files
     *      data file  -  full data in hex
     *      Params - shape and nofBits for vector platform and should be in hex format (for hw simulation only)
     *          use this function only to write tensors to hw simulation
     * @param filename - Data and Params files names
     * @throws RuntimeException in case of filenames are wrong
     */
    public void writeToFile(String filename) throws RuntimeException {
        Tensor tensor = new Tensor(this.shape, this.data, this.nofBits);
        Tensor.writeToFile(tensor, filename);
    }

    /**
     * write tensor to data and params files (data file in txt format, params file in json format)
     * @param dirPath - directory where both "TensorData.txt" and "TensorParams.json" files will be located
     * @throws RuntimeException in case of filenames are wrong
     */
    public void writeToFileTxtFormat(String dirPath) throws RuntimeException {
        String dataFilePath = Calc.fullfile(dirPath, "TensorData.txt");
        String paramsFilePath = Calc.fullfile(dirPath, "TensorParams.json");
        Dump.writeIntArray(data, dataFilePath);
        // The json params hold the unsigned flag, which the xml params written elsewhere do not,
        // so readFromFileTxtFormat restores it.
        TensorParams tensorParams = new TensorParams(this.shape, this.nofBits, this.unsigned);
        tensorParams.toJson(paramsFilePath);
    }

    /**
     * reads tensor to data and params files (data file in txt format, params file in json format)
     * @param dirPath - directory where both "TensorData.txt" and "TensorParams.json" files are located
     * @throws RuntimeException in case of filenames are wrong
     */
    public static Tensor readFromFileTxtFormat(String dirPath) throws RuntimeException {
        String dataFilePath = Calc.fullfile(dirPath, "TensorData.txt");
        String paramsFilePath = Calc.fullfile(dirPath, "TensorParams.json");
        int[] readedData = Dump.readIntToArray(dataFilePath);
        TensorParams tensorParams =  TensorParams.fromJson(paramsFilePath);
        Tensor tensor = new Tensor(tensorParams.getShape(), readedData, tensorParams.getNofBits(), tensorParams.isUnsigned());
        return tensor;
    }

    /**
     * write tensor in "data.txt" file in hex format
     * in case simd1 make rep to physical simd
     * @param input - tensor to write o file
     * @param filePath - file path to write data
     * @throws RuntimeException in case of filenames are wrong
     */
    public static void writeDataToFileHexFormat(Tensor input, String filePath) throws RuntimeException {

        String filePathFixed = fixFilePath(filePath);

        // A tensor whose dim 0 is 1 is tiled to a full 256-bit vector before writing.
        Tensor inputTensor = simd1Extension(input);
        int simdDimIdx = 0;
        Tensor tensor;
        if (inputTensor.getTotalSize() == 1) {
            List<Integer> repList = Calc.getConstList(inputTensor.getNofDim(), 1);
            repList.set(simdDimIdx, NOF_BITS_IN_SIMD_VEC / inputTensor.getNofBits());
            Shape repShape = new Shape(repList);
            tensor = rep(inputTensor, repShape);
        } else {
            // Each vector must hold a whole number of elements, e.g. 32 lanes of 8 bits.
            assert(Math.floorMod(NOF_BITS_IN_SIMD_VEC, inputTensor.getNofBits()) == 0) : "NOF_BITS_IN_SIMD_VEC is not divided by tensor.nofBits";
            tensor = inputTensor;
        }

        int nofDimSimd = 1;
        Shape vTensorShape = tensor.getShape().getSubShape(nofDimSimd);
        int vTensorNofDim = vTensorShape.getNumOfDim();
        // One vector is written per position of dims 1 onward. For example, [32,4,2] at 8 bits
        // gives 8 lines of 256 bits.
        int numOfSlices = tensor.getShape().getSubShape(nofDimSimd).getTotalSize();
        int simd = tensor.getShape().getSubShape(simdDimIdx, nofDimSimd).getTotalSize();
        Vdt[] outData = new Vdt[numOfSlices];
        List<Pattern> startIdxPatterns = Pattern.getPatternList(Calc.getConstList(vTensorNofDim, 0),
                Calc.getConstList(vTensorNofDim, 1), vTensorShape.getDimSizes());
        IndexGenerator startIdxCounter = new IndexGenerator(startIdxPatterns);

        for (int sliceIdx = 0; sliceIdx < numOfSlices; sliceIdx++) {
            List<Integer> startIdx = startIdxCounter.incIndex();
            List<Pattern> patterns = Pattern.getPatternList(startIdx, Calc.getConstList(vTensorNofDim, 1),
                    Calc.getConstList(vTensorNofDim, 1));
            Tensor curSlice = universalVSlicer(tensor, patterns);
            Vdt curData = new Vdt(simd);
            curData.setData(curSlice.getData());
            outData[sliceIdx] = curData;
        }

        Vdt.writeToFileHexFormat(outData, tensor.getNofBits(), filePathFixed);

    }

    private static String fixFilePath(String filePath) {
        String filePathFixed;
        // Only one trailing separator is removed.
        if (filePath.endsWith(SystemSettings.FILE_SEP)) {
            int length = filePath.length();
            filePathFixed = filePath.substring(0, length - 1);
        } else {
            filePathFixed = filePath;
        }

        // This checks for .txt anywhere in the path, not only at the end. For example, out/
        // becomes out.txt, while a.txt.bak is kept as is.
        if (!filePathFixed.contains(".txt")) {
            filePathFixed = filePathFixed + ".txt";
        }

        return filePathFixed;
    }

    public void writeDataToFileHexFormat(String filename) throws RuntimeException {
        Tensor tensor = new Tensor(this.shape, this.data, this.nofBits);
        Tensor.writeDataToFileHexFormat(tensor, filename);
    }

    //@FIXME Replace with writeToFile
    public void writeToFileHex(String filename) throws RuntimeException {
        writeDataToFileHexFormat(filename);

        Params tensorParams = new Params();
        tensorParams.addVec("shape",this.shape.toString());
        tensorParams.add("nofBits", this.nofBits);
        tensorParams.writeToXmlFile(filename + "Params.xml");
    }

    /**
     * if simd size is 1 make rep to physical simd
     * @param input - tensor to extend
     * @return if simd size is 1 return repeated tensor, else return same tensor
     */
    public static Tensor simd1Extension(Tensor input) throws RuntimeException {
        if (input.getDimSize(0) != 1) {
            return input;
        } else {
            int nofBits = input.getNofBits();
            // Example: 16-bit [1,5] becomes [16,5], with each column's single value repeated in
            // all 16 lanes.
            int newSimd = NOF_BITS_IN_SIMD_VEC / nofBits;

            List<Integer> newExpDimSizes = new ArrayList<>(input.getShape().getDimSizes());
            newExpDimSizes.set(0, newSimd);
            Shape newExpShape = new Shape(newExpDimSizes);

            // The factors are chosen so that rep's output, input size times factor per dim, equals
            // newExpShape.
            Shape repShape = Shape.div(newExpShape, input.getShape());

            Tensor outTensor = rep(input, repShape);
            return outTensor;
        }
    }

    /**
     * read tensor raw data from file in hex format
     * @param path - file path to read data
     * @param shape - Tensor shape
     * @param nofBits - tensor nob bit size
     * @return tensor read from files
     * @throws RuntimeException in case of filenames are wrong
     */
    public static Tensor readDataFromFileHexFormat(String path, Shape shape, int nofBits) throws RuntimeException {
        String filePath = fixFilePath(path);

        int simd = shape.getDimSizes(0);
        int nofElementsInVec = NOF_BITS_IN_SIMD_VEC / nofBits;
        // Each line holds one 256-bit vector as 64 hex chars, so an element spans nofBits / 4
        // chars, e.g. 2 chars for 8 bits. nofBits must therefore be at least 4 and divide 256.
        int nofCharsPerElement = 64 / nofElementsInVec;
        int[] data = new int[shape.getTotalSize()];

        long maxValue = (long) (Math.pow(2, nofBits - 1) - 1);
        long valueToReduce = (long) Math.pow(2, nofBits);


        String[] strVec = Dump.readStringArray(filePath);
        int totalDataIdx = 0;
        // Every line appends simd values in order, so the number of lines times simd must not
        // exceed the shape's total size.
        for (int vecIdx = 0; vecIdx < strVec.length; vecIdx++) {
            String curVec = strVec[vecIdx];
            List<Integer> readedVec = new ArrayList<>();

            // split str_vec hex string to hex words
            List<String> ret = new ArrayList<>((curVec.length() + nofCharsPerElement - 1) / nofCharsPerElement);
            for (int start = 0; start < curVec.length(); start += nofCharsPerElement) {
                ret.add(curVec.substring(start, Math.min(curVec.length(), start + nofCharsPerElement)));
            }

            // extract integers from hex string
            for (int idx = 0 ; idx < simd ; idx++) {
                // Words are counted from the right end of the line, so lane 0 is the rightmost
                // word. Only the first simd lanes are kept, so when simd is below 256 / nofBits
                // the leftmost words are skipped.
                String curElementStr = ret.get(nofElementsInVec - 1 - idx);
                // The word is parsed as a long because a 32-bit word such as FFFFFFFF does not fit
                // a signed int. Words above maxValue then wrap, e.g. FFFFFFFF gives 4294967295 -
                // 2^32 = -1.
                long unsigneLong = Long.parseLong(curElementStr, 16);
                long signedLong = unsigneLong;
                if (unsigneLong > maxValue) {
                    signedLong -= valueToReduce;
                }
                int parseInt = (int) (signedLong);
                readedVec.add(parseInt);
                data[totalDataIdx] = parseInt;
                totalDataIdx++;                
            }
        }
        // The unsigned flag is never set here, so the result is signed.
        Tensor tensor = new Tensor(shape,data,nofBits);
        return tensor;
    }

    /**
     * write tensor to data, params file for debug
     *  should be used for debugging data files explicitly
     *      Data - linear (int32) full dara, not in hex format
     *      Params - shape and nofBits
     * @param tensor - tensor to be written to file
     * @param filename - Data and Params files names
     * @throws RuntimeException in case of filenames are wrong
     */
    public static void writeForDebug(Tensor tensor, String filename) throws RuntimeException {
        Dump.writeIntArray(tensor.getData(), filename + "Data.txt");

        Params tensorParams = new Params();
        tensorParams.addVec("shape",tensor.getShape().toString());
        tensorParams.add("nofBits", tensor.getNofBits());
        tensorParams.writeToXmlFile(filename + "Params.xml");
    }

    /**
     * extend numOfDim of tensor up to "targetNumOfDim" by filling "1" as new dims
     * @param inputTensor - tensor to be extended
     * @param targetNumOfDim - target numOfDim for input tensor
     * @return tensor with dimension "targetNumOfDim"
     * @throws RuntimeException if targetNumOfDim is smaller than original number of dimensions.
     */
    static public Tensor extendDim(Tensor inputTensor, int targetNumOfDim) throws RuntimeException{
        List<Integer> dimSizes = new ArrayList<>(inputTensor.getShape().getDimSizes());
        int numOfDimToAdd = targetNumOfDim - dimSizes.size();
        assert(numOfDimToAdd >= 0) : "targetNumOfDim is smaller than original number of dimensions";
        for (int dimIdx = 0 ; dimIdx < numOfDimToAdd ; dimIdx++) {
            // Trailing dims of size 1 leave every flat index unchanged, so the data array is
            // shared without reordering.
            dimSizes.add(1);
        }
        Shape outShape = new Shape(dimSizes);
        Tensor outputTensor = new Tensor(outShape, inputTensor.getData(), inputTensor.getNofBits());
        outputTensor.setUnsigned(inputTensor.isUnsigned());
        return outputTensor;
    }

    /**
     * create tensor with random data
     * @param shape - tensor shape
     * @param nofBits - number of bits per element
     * @param tightness - data tightness factor - value between 0->1
     *                  tightness = 1: data is full range
     *                  tightness < 1: data values are limited to range [-2^(N-1)*tightness, +2^(N-1)*tightness]
     * @return - tensor with random data values
     */
    public static Tensor randData(Shape shape, int nofBits, double tightness) throws RuntimeException {
        assert((tightness >= 0.0) && (tightness <= 1.0)) : "tightness value must be between 0 and 1";

        int[] data = Calc.randInt(nofBits, shape.getTotalSize(), tightness);
        Tensor outTensor = new Tensor(shape, data, nofBits);
        return outTensor;
    }

    /**
     * create tensor with random data
     * @param seed -  for Random generator
     * @param shape - tensor shape
     * @param nofBits - number of bits per element
     * @param tightness - data tightness factor - value between 0->1
     *                  tightness = 1: data is full range
     *                  tightness < 1: data values are limited to range [-2^(N-1)*tightness, +2^(N-1)*tightness]
     * @return - tensor with random data values
     */
    public static Tensor randData(long seed, Shape shape, int nofBits, double tightness, boolean unsignedFlag) throws RuntimeException {
        assert((tightness >= 0.0) && (tightness <= 1.0)) : "tightness value must be between 0 and 1";
        int[] data;
        Tensor outTensor;
        if (unsignedFlag == false) {
            data = Calc.randInt(seed, nofBits, shape.getTotalSize(), tightness);
            outTensor = new Tensor(shape, data, nofBits);
        }
        else {
            data = Calc.randUnsignedInt(seed,nofBits,shape.getTotalSize(),tightness);
            outTensor = new Tensor(shape, data, nofBits);
            outTensor.setUnsigned(true);
        }
        return outTensor;
    }

    /**
     * create tensor with random data
     * @param shape - tensor shape
     * @param nofBits - number of bits per element
     * @param tightness - data tightness factor - value between 0->1
     *                  tightness = 1: data is full range
     *                  tightness < 1: data values are limited to range [-2^(N-1)*tightness, +2^(N-1)*tightness]
     * @return - tensor with random data values
     */
    public static Tensor randData(Shape shape, int nofBits, double tightness, boolean unsignedFlag) throws RuntimeException {
        assert((tightness >= 0.0) && (tightness <= 1.0)) : "tightness value must be between 0 and 1";
        if (unsignedFlag == false) {
            return randData(shape,nofBits,tightness);
        }
        int[] data = Calc.randUnsignedInt(nofBits, shape.getTotalSize(), tightness);
        Tensor outTensor = new Tensor(shape, data, nofBits);
        outTensor.setUnsigned(true);
        return outTensor;
    }

    /**
     * Gets reverse along specific axis
     * @param inputTensor - tensor
     * @param dimIdx - axis index
     * @return output tensor
     * @throws RuntimeException
     */
    public static Tensor reverse(Tensor inputTensor, int dimIdx) throws RuntimeException {
        // Splitting into size-1 slices and concatenating them backwards reverses the order along
        // dimIdx. A dim of size 1 comes back as its single sliced copy.
        List<Tensor> inputSplit = split(inputTensor,dimIdx,inputTensor.getDimSize(dimIdx));
        List<Tensor> reverseListTensor = new ArrayList<>();
        int N = inputSplit.size();
        for(int i=N-1; i >= 0; i--) {
            reverseListTensor.add(inputSplit.get(i));
        }
        Tensor reverseTensor = Tensor.cat(dimIdx,reverseListTensor);
        return reverseTensor;
    }

    /**
     * Gets reverse along vertical axis (tensor dimension 2)
     * @param inputTensor - tensor 3D
     * @return output tensor
     * @throws RuntimeException
     */
    public static Tensor reverseV(Tensor inputTensor) throws RuntimeException {
        return reverse(inputTensor,2);
    }

    /**
     * Gets reverse along Horizon axis (tensor dimension 1)
     * @param inputTensor - tensor 3D
     * @return output tensor
     * @throws RuntimeException
     */
    public static Tensor reverseH(Tensor inputTensor) throws RuntimeException {
        // Reverses dim 1 and then dim 0, so reverseHV reverses dims 2, 1 and 0.
        return reverse(reverse(inputTensor,1),0);
    }

    /**
     * Gets reverse along Vertical & Horizon axis (tensor dimension 2 & 1)
     * @param inputTensor - tensor 3D
     * @return output tensor
     * @throws RuntimeException
     */
    public static Tensor reverseHV(Tensor inputTensor) throws RuntimeException {
        return reverseH(reverseV(inputTensor));
    }

    public static Tensor imageSlice(Tensor inputTensor, int Wstart, int Wlength, int Hstart, int Hlength) throws RuntimeException {
        // The input must have 4 dims. Dim 0 is kept whole by universalVSlicer, Wstart and Hstart
        // index dims 1 and 2, and dim 3 is taken whole.
        int Clength = inputTensor.getShape().getDimSizes(3);
        List<Integer> patternStartIdx = new ArrayList<>(Arrays.asList(Wstart, Hstart,0));
        List<Integer> patternInc = new ArrayList<>(Arrays.asList(1,1,1));
        List<Integer> patternLength = new ArrayList<>(Arrays.asList(Wlength, Hlength, Clength));
        List<Pattern> patternList = Pattern.getPatternList(patternStartIdx, patternInc, patternLength);

        return universalVSlicer(inputTensor, patternList);
    }

    static public Tensor fromBigInt(List<BigInteger> bigIntList, Shape shape, int nofBits) {
        return fromBigInt(bigIntList, shape, nofBits, false);
    }

    /**
     * create Tensor objacts from bigInteger list
     * @param bigIntList    - list or bigInteger values
     * @param shape      - tensor shape
     * @param nofBits       - nofBits that represents single data element inside long array
     * @return Tensor
     */
    static public Tensor fromBigInt(List<BigInteger> bigIntList, Shape shape, int nofBits, boolean unsigned) {
        int simd = shape.getDimSizes(0);
        int nofElementsInVec = simd;
        int bitsPerChar = 4;
        // This is the number of whole hex chars per element, floored at 1. Only the branch for
        // nofBits of 4 or more uses it.
        int nofCharsPerElement = Math.max(nofBits/bitsPerChar,1);
        int[] data = new int[shape.getTotalSize()];

        long maxValue = (long) (Math.pow(2, nofBits - 1) - 1);
        // For unsigned data valueToReduce is 0, so words above maxValue keep their raw value. For
        // signed data they wrap, e.g. 8-bit FF gives 255 - 256 = -1.
        long valueToReduce = unsigned ? 0 : (long) Math.pow(2, nofBits);

        // convert BI to string hex

        int nofBitsPerVec = nofElementsInVec * nofBits;
        int nofCharsPerVec = nofBitsPerVec/bitsPerChar;

        int totalDataIdx = 0;
        for (int vecIdx = 0; vecIdx < bigIntList.size(); vecIdx++) {

            String curVec = bigIntList.get(vecIdx).toString(16).toUpperCase();
            // toString(16) drops leading zeros, so the string is left-padded back to the full
            // vector width before lanes are counted from the right. For example, 32 lanes of 8
            // bits need 64 chars.
            int nofCharsMissing = nofCharsPerVec - curVec.length();
            String bigIntStr = curVec;
            for(int i=0; i < nofCharsMissing; i++) {
                bigIntStr = "0" + bigIntStr;
            }

            if (nofBits >= bitsPerChar) {
                // split str_vec hex string to hex words
                List<String> ret = new ArrayList<>((bigIntStr.length() + nofCharsPerElement - 1) / nofCharsPerElement);
                for (int start = 0; start < bigIntStr.length(); start += nofCharsPerElement) {
                    ret.add(bigIntStr.substring(start, Math.min(bigIntStr.length(), start + nofCharsPerElement)));
                }

                // extract integers from hex string
                for (int idx = 0 ; idx < simd ; idx++) {
                    // Lane idx is the idx-th word counting from the right, so lane 0 is the least
                    // significant nofBits of the BigInteger.
                    String curElementStr = ret.get(nofElementsInVec - 1 - idx);
                    long unsigneLong = Long.parseLong(curElementStr, 16);
                    long signedLong = unsigneLong;
                    if (unsigneLong > maxValue) {
                        signedLong -= valueToReduce;
                    }
                    data[totalDataIdx] = (int) (signedLong);
                    totalDataIdx++;
                }
            } else {
                // for elements narrower than 4 bits, one char contains multiple elements
                int nofElementsInChar = bitsPerChar / nofBits;
                List<String> ret = new ArrayList<>();
                for (int start = 0; start < bigIntStr.length(); start += 1) {
                    ret.add(bigIntStr.substring(start, Math.min(bigIntStr.length(), start + 1)));
                }

                // extract integers from single hex char
                for (int charIdx = 0 ; charIdx < nofCharsPerVec ; charIdx++) {
                    // Chars are walked from the right end, so the rightmost char supplies lanes 0
                    // to nofElementsInChar - 1.
                    int charStrIdx = nofCharsPerVec - 1 - charIdx;
                    String curElementStr = ret.get(charStrIdx);
                    int unsignedLong = (int) Long.parseLong(curElementStr, 16);
                    // Lanes inside one hex char are taken from the low bits up. With nofBits 2 and
                    // the char B (1011), the first lane is 3 and the next is 2. For signed data
                    // both exceed maxValue 1, so they become 3 - 4 = -1 and 2 - 4 = -2.
                    for (int elementIdx = 0; elementIdx < nofElementsInChar; elementIdx++) {
                        int shift = nofBits * elementIdx;
                        int mask = (int) Math.pow(2, nofBits) - 1;
                        int curVal = (unsignedLong >> shift) & mask;
                        if (curVal > maxValue) {
                            curVal -= valueToReduce;
                        }
                        data[totalDataIdx] = curVal;
                        totalDataIdx++;
                    }
                }
            }
        }
        Tensor tensor = new Tensor(shape, data, nofBits);
        tensor.setUnsigned(unsigned);
        return tensor;
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    public void setUnsigned(boolean unsigned) {
        this.unsigned = unsigned;
    }

    /**
     * conversion from logic view to physical view
     * currently, assumed that simd dimension starts from 0
     * @param tensorLogic - tensor in logic view
     * @param simdIdx - dimension to be used as simd
     * @param simdSize - simd size
     * @return tensor with simd dimension moved to the front
     */
    public Tensor tensorLogicToPhysical(Tensor tensorLogic, int simdIdx, int simdSize){
        List<Integer> shape = tensorLogic.getShape().getDimSizes();
        ArrayList<Integer> beforePad = new ArrayList<>(Collections.nCopies(shape.size(), 0));
        ArrayList<Integer> afterPad = new ArrayList<>(Collections.nCopies(shape.size(), 0));
        // Pads the end of the simd dim so that splitDim's divisibility assert holds. Example:
        // [5,10] with simdIdx 1 and simdSize 4, padded to [5,12], becomes [5,4,3] after the split
        // and [4,5,3] once dim 1 moves to the front.
        afterPad.set(simdIdx, Calc.getPadRequired(shape.get(simdIdx), simdSize));

        Tensor tensorWithSimdOutPadding = Tensor.zeroPadding(tensorLogic, beforePad, afterPad);
        Tensor tensorWithSimdOutInPlace = Tensor.splitDim(tensorWithSimdOutPadding, simdIdx, simdSize);

        List<Integer> permuteListmoveSimdToFront = new ArrayList<>();
        // simdIdx is listed first and the rest keep their order, so the group count at simdIdx + 1
        // stays after the dims before it.
        permuteListmoveSimdToFront.add(0, simdIdx);
        for(int i=0; i < tensorWithSimdOutInPlace.getShape().getDimSizes().size(); i++){
            if(i != simdIdx) {
                permuteListmoveSimdToFront.add(i);
            }
        }
        Tensor moveSimdOutToFront = Tensor.permute(tensorWithSimdOutInPlace, permuteListmoveSimdToFront);

        return  moveSimdOutToFront;
    }

    /**
     * moves the simd of this physical tensor from dimension simdIn to dimension simdOut
     * @param simdIn - input simd dimension
     * @param simdOut - output simd dimension
     * @param originSimdInSize - original simd in size
     * @return tensor in physical view with simdOut as simd dimension
     */
    private Tensor tensorChangeSimdIdx(int simdIn, int simdOut, int originSimdInSize){
        // The lane count of this physical tensor, reused as the size of the new simd dim.
        int simdSize = this.getDimSize(0);

        // simdIn counts logical dims, which sit at physical index simdIn + 1. The list moves dim 0
        // to just before that dim, so uniteDim at simdIn merges lanes with groups. Example:
        // [4,5,3] with simdIn 1 is permuted by [1,0,2] to [5,4,3] and united to [5,12].
        List<Integer> permuteListmoveSimdInBackInPlace = new ArrayList<>();
        //dimStartIdx = 1
        for(int i=1; i < this.getShape().getDimSizes().size(); i++){
            if(i == simdIn + 1){
                permuteListmoveSimdInBackInPlace.add(0);
            }
            permuteListmoveSimdInBackInPlace.add(i);
        }
        Tensor tensorAfterMergingSimdIn = Tensor.permute(this, permuteListmoveSimdInBackInPlace);
        Tensor tensorSimdInUnit = Tensor.uniteDim(tensorAfterMergingSimdIn, simdIn);

        List<Integer> shapeWithSimdMoved = tensorSimdInUnit.getDimSizes();
        List<Integer> shapeWithSlicedSimd = new ArrayList<>(shapeWithSimdMoved);
        // The slice drops padding added when the simd was split, e.g. [5,12] back to [5,10] for
        // originSimdInSize 10.
        shapeWithSlicedSimd.set(simdIn, originSimdInSize);
        Tensor tensorWithSlicedSimdIn = tensorSimdInUnit.getSlice(Pattern.getRectPatternList(shapeWithSlicedSimd));

        return tensorLogicToPhysical(tensorWithSlicedSimdIn, simdOut, simdSize);
    }


    /**
     * Tensor transformation from logic view to physical view with specific simd IN and simd OUT
     * @param permuteList        - permutation
     * @param simdIn             - input simd dimension
     * @param simdOut            - output simd dimension
     * @param originSimdInSize   - original simd in size
     * @return transformed tensor
     */
    public Tensor getTransformedTensor(List<Integer> permuteList, int simdIn, int simdOut, int originSimdInSize){
        List<Integer> permuteListWithSimd = new ArrayList<>(permuteList);
        // offset permutation list by 1, simd dimension stays first
        for(int i=0; i < permuteListWithSimd.size(); i++){
            permuteListWithSimd.set(i, permuteListWithSimd.get(i) + 1);
        }
        // Example: [1,0] becomes [0,2,1].
        permuteListWithSimd.add(0, 0);

        Tensor afterChangingSimd = this;
        // simdIn and simdOut refer to logical dims before permuteList is applied. When they are
        // equal, no padding is removed and originSimdInSize is ignored.
        if(simdIn != simdOut){
            afterChangingSimd = tensorChangeSimdIdx(simdIn, simdOut, originSimdInSize);
        }

        Tensor transformedInput = Tensor.permute(afterChangingSimd, permuteListWithSimd);

        return transformedInput;
    }


    /**
     * convert tensor to a list of biginteger
     * in case simd1 make rep to physical simd
     * @param input     - tensor to convert
     * @return list of big integer
     */
    public static List<BigInteger> toBigInt(Tensor input) throws RuntimeException {
        List<BigInteger> outList = new ArrayList<>();

        // Create Vdt[] vdtArr from input tensor


        Tensor inputTensor = simd1Extension(input);
        int simdDimIdx = 0;
        Tensor tensor;
        if (inputTensor.getTotalSize() == 1) {
            List<Integer> repList = Calc.getConstList(inputTensor.getNofDim(), 1);
            repList.set(simdDimIdx, NOF_BITS_IN_SIMD_VEC / inputTensor.getNofBits());
            Shape repShape = new Shape(repList);
            tensor = rep(inputTensor, repShape);
        } else {
            assert(Math.floorMod(NOF_BITS_IN_SIMD_VEC, inputTensor.getNofBits()) == 0) : "NOF_BITS_IN_SIMD_VEC is not divided by tensor.nofBits";
            tensor = inputTensor;
        }

        int nofDimSimd = 1;
        // Dims 1 onward index the vectors, and each vector is dim 0 taken whole at one position of
        // the rest. Shape [32,4,2] at 8 bits gives 8 vectors of 32 lanes, 256 bits each. This
        // shape must have one dim fewer than the tensor, because universalVSlicer adds dim 0 back.
        Shape vTensorShape = tensor.getShape().getSubShape(nofDimSimd);
        int vTensorNofDim = vTensorShape.getNumOfDim();
        int numOfSlices = tensor.getShape().getSubShape(nofDimSimd).getTotalSize();
        int simd = tensor.getShape().getSubShape(simdDimIdx, nofDimSimd).getTotalSize();
        Vdt[] vdtArr = new Vdt[numOfSlices];
        List<Pattern> startIdxPatterns = Pattern.getPatternList(Calc.getConstList(vTensorNofDim, 0),
                Calc.getConstList(vTensorNofDim, 1), vTensorShape.getDimSizes());
        IndexGenerator startIdxCounter = new IndexGenerator(startIdxPatterns);

        for (int sliceIdx = 0; sliceIdx < numOfSlices; sliceIdx++) {
            List<Integer> startIdx = startIdxCounter.incIndex();
            List<Pattern> patterns = Pattern.getPatternList(startIdx, Calc.getConstList(vTensorNofDim, 1),
                    Calc.getConstList(vTensorNofDim, 1));
            Tensor curSlice = universalVSlicer(tensor, patterns);
            Vdt curData = new Vdt(simd);
            curData.setData(curSlice.getData());
            vdtArr[sliceIdx] = curData;
        }

        int numOfVdt = vdtArr.length;
        int bitMask;
        String StringFormat;
        // There are nofBits / 4 hex digits per element, and 2-bit lanes share one digit per pair.
        // Any width not listed is formatted as 8-bit. The switch reads input's nofBits, which
        // simd1Extension and rep carry over unchanged.
        switch (input.getNofBits()){
            case 2:
                StringFormat = "%1X";
                bitMask = 0x3;
                break;
            case 4:
                StringFormat = "%1X";
                bitMask = 0xF;
                break;
            case 8:
                StringFormat = "%02X";
                bitMask = 0xFF;
                break;
            case 16:
                StringFormat = "%04X";
                bitMask = 0xFFFF;
                break;
            case 32:
                StringFormat = "%08X";
                bitMask = 0xFFFFFFFF;
                break;
            default:
                StringFormat = "%02X";
                bitMask = 0xFF;

                
        }

        for (int vdtIdx = 0; vdtIdx < numOfVdt; vdtIdx++) {
            int[] dataInt = vdtArr[vdtIdx].getData();
            String curVdtStr = "";
            int curDataInt = 0;
            // Two-bit lanes are packed two per hex char. The even lane fills bits 1..0 and the
            // following odd lane fills bits 3..2, and a char is emitted only after the odd lane.
            // Lanes [1, -1] give 1 | (3 << 2) = 13, written as D.
            if (input.getNofBits() == 2) {
                for (int idx = 0; idx < simd; idx++) {
                    if (idx % 2 == 0) {
                        curDataInt = dataInt[idx] & bitMask;
                    } else {
                        curDataInt = curDataInt | (((dataInt[idx] & bitMask) << 2));
                        String curDataStr = String.format(StringFormat, curDataInt);
                        curVdtStr = curDataStr + curVdtStr;
                    }
                }
            } else {
                for (int idx = 0; idx < simd; idx++) {
                    curDataInt = dataInt[idx];
                    // Masking to nofBits keeps the low bits of negative values, e.g. 8-bit -1
                    // becomes FF. With 32 bits the mask is all ones, and %08X prints an int in
                    // two's complement form, so -1 becomes FFFFFFFF.
                    String curDataStr = String.format(StringFormat, curDataInt & bitMask);
                    // Each element is prepended, so lane 0 ends up in the rightmost, least
                    // significant digits. This is the same lane order fromBigInt reads back.
                    curVdtStr = curDataStr + curVdtStr;
                }
            }
            // curVdtStr gets a digit only when simd is at least 1 (at least 2 for 2-bit lanes),
            // and the BigInteger constructor rejects an empty string.
            outList.add(new BigInteger(curVdtStr,16));
        }

        return outList;
    }


    /**
     * interleaves tensors into one tensor, tensor placement along each dimension is given by strides
     * @param tensors - tensors to be mixed, number of tensors equals product of strides
     * @param strides - stride per dimension
     * @return mixed tensor
     */
    public static Tensor mixer(List<Tensor> tensors, List<Integer> strides) {
        int nofDims = tensors.get(0).getNofDim();
        int nofBits = tensors.get(0).getNofBits();
        assert(tensors.size() == Calc.vecProduct(strides)) : "number of tensors is not equal to Product(Strides)";
        for(Tensor tensor : tensors){
            assert(tensor.getNofBits() == nofBits) : "tensors must be with same nofBits";
            assert(tensor.getNofDim() == strides.size()) : "nofDim of tensors must be equal to strides list size";
        }
        List<Pattern> patterns = Pattern.getPatternList(Calc.getConstList(nofDims,0), Calc.getConstList(nofDims,1), strides);
        IndexGenerator indexGenerator = new IndexGenerator(patterns);
        indexGenerator.incIndex(); // First idx

        List<Integer> outDimSize = new ArrayList<>();
        for(int dimIdx=0; dimIdx < nofDims; dimIdx++){
            // tensorJump is the list distance between neighbours along dimIdx, so the list is read
            // with dim 0 varying fastest. With strides [2,3], the tensors at 0 and 1 give dim 0's
            // size, and those at 0, 2 and 4 give dim 1's size.
            int tensorJump;
            if(dimIdx == 0){
                tensorJump = 1;
            } else {
                List<Integer> subStrides = strides.subList(0, dimIdx);
                tensorJump = Calc.vecProduct(subStrides);
            }
            int dimStride = strides.get(dimIdx);
            int curDimSize = 0;
            for(int idx=0; idx < dimStride; idx++) {
                int tensorIdx = idx * tensorJump;
                curDimSize += tensors.get(tensorIdx).getDimSize(dimIdx);
            }
            outDimSize.add(curDimSize);
        }

        Shape outShape = new Shape(outDimSize);

        Tensor outTensor = getConst(outShape,0, nofBits);
        // The flag is set before copying because copy asserts that both flags match.
        outTensor.setUnsigned(tensors.get(0).isUnsigned());

        for(int tensorIdx=0; tensorIdx < tensors.size(); tensorIdx++){
            Tensor sourceTensor = tensors.get(tensorIdx);
            List<Integer> starts = indexGenerator.getCurIndices();
            // Each tensor lands at its grid start and then at every stride-th position after it.
            // Example with one dim and strides [2]: sizes 3 and 2 give an output of 5, with the
            // first tensor at 0, 2, 4 and the second at 1, 3.
            List<Pattern> targetPattern = Pattern.getPatternList(starts, strides, tensors.get(tensorIdx).getDimSizes());
            outTensor = copy(outTensor,targetPattern,sourceTensor,sourceTensor.getDefaultPattern());
            indexGenerator.incIndex();
        }

        outTensor.setUnsigned(tensors.get(0).isUnsigned());

        return outTensor;
    }

    /**
     * Apply XOR operation on each element in element in tensor1 with twosComp(tensor2)
     * @param tensor1 Tensor
     * @param tensor2 Tensor
     * @return (tensor1 XOR tensor2)
     */
    public static Tensor xor(Tensor tensor1, Tensor tensor2){
        assert(tensor1.getShape().isEqual(tensor2.getShape())) : "tensors must have the same shape";
        assert(tensor1.getNofBits() == tensor2.getNofBits()) : "tensors must have the same Nbits";
        assert(tensor1.isUnsigned() == tensor2.isUnsigned()) : "tensors must have the same Unsigned flag";

        int size = tensor1.getShape().getTotalSize();
        int[] data = new int[size];

        int nofBits = tensor1.getNofBits();
        int maxInt = (int)Math.pow(2,nofBits - 1);
        int twoPowN = (int)Math.pow(2,nofBits);
        boolean unsignedFlag = tensor1.isUnsigned();
        for(int idx=0; idx < data.length; idx++){
            boolean zeroFlag = false;
            if(data[idx] == 0){
                zeroFlag = true;
            }
            data[idx] = tensor1.getDataElement(idx) ^ tensor2.getDataElement(idx);

            // Results are brought back into the nofBits range. Signed values outside [-2^(n-1),
            // 2^(n-1)) move by 2^n, e.g. 8-bit 200 ^ 0 becomes -56. Unsigned negatives gain 2^n,
            // e.g. -1 ^ 3 = -4 becomes 252.
            if(!unsignedFlag) {
                if(data[idx] < -maxInt) {
                    data[idx] += twoPowN;
                }
                else if (data[idx] >= maxInt){
                    data[idx] -= twoPowN;
                }
            } else {
                if(data[idx] < 0) {
                    data[idx] += twoPowN;
                }
            }
        }

        return new Tensor(tensor1.getShape(), data, nofBits, tensor1.isUnsigned());
    }

    /**
     * brief inverse msb sign of each element in tensor input
     * @param inTensor
     * @return new tensor of Tensor input
     */
    public static Tensor inverseMsb(Tensor inTensor){
        int nofBits = inTensor.getNofBits();
        int xorVal = 1 << (nofBits-1);
        int dataSize = inTensor.getTotalSize();
        int twoPowN = (int)Math.pow(2,nofBits);
        int twoPowNMinus1 = (int)Math.pow(2,nofBits-1);
        int[] dataOut = new int[dataSize];

        for(int idx = 0; idx < dataSize; idx++){

            int valUnsigned = inTensor.getDataElement(idx);

            // Maps to [0, 2^n), flips the top bit, then maps back to signed. With 8 bits, 5 goes
            // to 133 and then -123, and -1 goes to 255 and then 127.
            if(valUnsigned < 0){
                valUnsigned += twoPowN;
            }

            int valUnsignedInvertedMsb = valUnsigned ^ xorVal;
            int valSignedInvertedMsb = valUnsignedInvertedMsb;

            if(valUnsignedInvertedMsb >= twoPowNMinus1){
                valSignedInvertedMsb -= twoPowN;
            }

            dataOut[idx] = valSignedInvertedMsb;
        }

        // Built without the unsigned flag, so the result is signed.
        return new Tensor(inTensor.getShape(), dataOut, nofBits);
    }

    /**
     * mode type by nofBits and sign:
     *  32 -> 2
     *  16 -> 1
     *   8 -> 0 (signed), 3 (unsigned)
     *   4 -> 4 (signed), 5 (unsigned)
     *  other -> 0
     * @return mode type
     */
    public int getModeType() {
        boolean unsignedFlag = isUnsigned();
        switch (getNofBits()){
            case 32:
                return 2;
            case 16:
                return 1;
            case 8:
                if(!unsignedFlag) {
                    return 0;
                } else {
                    return 3;
                }
            case 4:
                if(!unsignedFlag) {
                    return 4;
                } else {
                    return 5;
                }
            default: return 0;
        }
    }

    /**
     * return bigIntView of current tensor
     * format - 16 use getBigIntView as alias to getBigIntView(16)
     * @return List<String>
     */
    public List<String> getBigIntView(){
        return getBigIntView(16);
    }

    /**
     * return bigIntView of current tensor
     * padding added (leading zeros) to support 256bits always
     * @param radix requested radix of the output strings
     * @return List<String>
     */
    public List<String> getBigIntView(int radix){
        List<String> res = new ArrayList<>();
        List<BigInteger> list = toBigInt(this);
        for(BigInteger bi : list){
            String d = bi.toString(radix).toUpperCase();
            // The number of digits that 256 bits need in this radix, e.g. 64 for radix 16 and 256
            // for radix 2.
            int length = (int) (NOF_BITS_IN_SIMD_VEC / Calc.log2(radix*1.0));
            int nofMissingLeadingZeros = length - d.length();
            String strPadded = d;
            for(int cnt=nofMissingLeadingZeros;cnt>0;cnt--)
                strPadded = "0" + strPadded;
            res.add(strPadded);
        }
        return res;
    }

    public static boolean equals(Tensor t0, Tensor t1) {
        // Compares dim sizes, data contents, nofBits and the unsigned flag.
        boolean isShapeEq = Arrays.equals(t0.getShape().getDimSizesArray(), t1.getShape().getDimSizesArray());
        boolean isDataLenEq = t0.getData().length == t1.getData().length;
        boolean isDataEq = Arrays.equals(t0.getData(), t1.getData());
        boolean isNumOfBitsEq = t0.getNofBits() == t1.getNofBits();
        boolean isUnsighnedEq = t0.isUnsigned() == t1.isUnsigned();
        return isShapeEq && isDataLenEq && isDataEq && isNumOfBitsEq && isUnsighnedEq;
    }


}
