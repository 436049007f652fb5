/*
 * Describes how a tensor sits in memory (dimension sizes, a per-dimension memory increment, an
 * optional base address, element bit width, SIMD width, the index of the SIMD dimension, memory
 * bank, datapath dimensions and signedness) and derives new layouts from it. Slicing, splitting,
 * appending, uniting, squeezing, permuting and stacking build new descriptors, moving the base by
 * increment times offset whenever a base is known and leaving it null otherwise. Most of these
 * derived descriptors get their own copies of the size and increment lists, so changing one does
 * not touch its source. splitDim instead changes this object and its own increment list in place.
 */
package dsp.common;

import dsp.common.enums.MemBankNames;

import java.util.ArrayList;
import java.util.List;

public class TensorDescriptor {
    public Shape shape;
    public int bits;
    public int simd;
    public int simdIdx;
    public MemBankNames memBankName;
    /**
     * Memory step per dimension, kept at the same length and order as the shape's dimensions,
     * which the constructors with an explicit increment list check by assertion.
     */
    public List<Integer> meminc;
    public List<Integer> dataPathDims;//dims that should be loaded to the datapath
    /**
     * Null means the address is not known; getSlice, split and append then skip every address
     * calculation, and equals does not compare it.
     */
    public Integer base;
    public Boolean unsigned=false;

    /**
     * Starts with an empty shape and empty lists so that the chaining constructors only overwrite
     * what they are given.
     */
    public TensorDescriptor() {
        this.shape = new Shape();
        this.bits = 8; // default
        this.simd = 32; // default
        this.simdIdx = 2; // default
        this.memBankName = null;
        this.meminc = new ArrayList<>();
        this.dataPathDims = new ArrayList<>();
        this.base = null;
    }

    public void setDataPathDims(List<Integer> dataPathDims) {
        this.dataPathDims = dataPathDims;
    }

    /**
     * Every other chaining constructor runs through this one: it copies the shape and the datapath
     * list, then takes the increments from the shape's default distances, so callers that pass
     * their own increments overwrite them afterwards.
     */
    public TensorDescriptor(Shape shape, int bits, int simd, int simdIdx, MemBankNames memBankName, List<Integer> dataPathDims) {
        this();
        this.shape = new Shape(shape);
        this.bits = bits;
        this.simd = simd;
        this.simdIdx = simdIdx;
        this.memBankName = memBankName;
        this.dataPathDims = new ArrayList<>(dataPathDims);
        setDefaultMemInc();
    }

    /**
     * The datapath dimensions are reset to empty and unsigned keeps its default of false.
     */
    public TensorDescriptor(Shape shape, List<Integer> meminc, int base, int bits, int simd, int simdIdx, MemBankNames memBankName) {
        this(shape, bits, simd, simdIdx, memBankName, new ArrayList());
        this.meminc = new ArrayList<>(meminc);
        this.dataPathDims = new ArrayList<>();
        this.base = base;
    }

    public TensorDescriptor(Shape shape, int base, int bits, int simd, int simdIdx, MemBankNames memBankName, Boolean unsigned) {
        this(shape, bits, simd, simdIdx, memBankName, new ArrayList());
        setDefaultMemInc();
        this.base = base;
        this.unsigned = unsigned;
    }

    public TensorDescriptor(Shape shape, List<Integer> meminc, int bits, int simd, int simdIdx, MemBankNames memBankName, List<Integer> dataPathDims, Integer base) {
        this(shape, bits, simd, simdIdx, memBankName, dataPathDims);
        this.meminc = new ArrayList<>(meminc);
        // Only checked when assertions are enabled; otherwise a length mismatch surfaces later as
        // an index error in getDimInc or getSlice.
        assert (shape.getNumOfDim() == meminc.size()) : "shape and meminc has different length";
        this.base = base;
    }

    public TensorDescriptor(Shape shape, List<Integer> meminc, int bits, int simd, int simdIdx, MemBankNames memBankName, List<Integer> dataPathDims, Integer base, Boolean unsigned) {
        this(shape, bits, simd, simdIdx, memBankName, dataPathDims);
        this.meminc = new ArrayList<>(meminc);
        assert (shape.getNumOfDim() == meminc.size()) : "shape and meminc has different length";
        this.base = base;
        this.unsigned = unsigned;
    }

    /**
     * Does not call this(); copies each field by hand, giving the copy new lists so that edits to
     * it leave the source's lists alone.
     */
    public TensorDescriptor(TensorDescriptor tD) {
        this.shape = new Shape(tD.getShape());
        this.bits = tD.getBits();
        this.simd = tD.getSimd();
        this.simdIdx = tD.getSimdIdx();
        this.memBankName = tD.getMemBankName();
        this.meminc = new ArrayList<>(tD.getMeminc());
        this.dataPathDims = new ArrayList<>(tD.getDataPathDims());
        this.base = tD.getBase();
        this.unsigned = tD.getUnsigned();
    }

    public Integer getBase() {
        return base;
    }

    public void setBase(Integer base) {
        this.base = base;
    }

    /**
     * Treats dimension 0 of the given shape as the SIMD width and the remaining dimensions as the
     * tensor shape, so [32, 4, 5] gives simd 32 and shape [4, 5]; bits is the SIMD vector size
     * divided by that width, using integer division. getScalarShape puts the leading dimension
     * back.
     */
    public TensorDescriptor(Shape shape) {
        this();
        List<Integer> tdShapeDim = new ArrayList<>(shape.getDimSizes());
        tdShapeDim.remove(0);
        this.shape = new Shape(tdShapeDim);
        this.simd = shape.getDimSizes(0);
        this.bits = Tensor.NOF_BITS_IN_SIMD_VEC / simd;
        this.memBankName = MemBankNames.NONE;
        this.dataPathDims = new ArrayList<>();
        setDefaultMemInc();
        this.base =null;
    }
    private void setDefaultMemInc() {
        this.meminc = shape.getDimDistances();
    }

    /**
     * Adding an index that is already listed changes nothing; only the upper bound is asserted.
     */
    public void addDataPathDim(int dimIdx) {
        assert (dimIdx < getNofDim()) : "dimIdx>=nofDim";
        if (!dataPathDims.contains(dimIdx))
            dataPathDims.add(dimIdx);
    }

    public int getSimdIdx() {
        return simdIdx;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public int getDimSize(int dimIdx) {
        return this.shape.getDimSizes(dimIdx);
    }

    public int getNofDim() {
        return this.shape.getNumOfDim();
    }

    public int getBits() {
        return this.bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public void setSimd(int simd) {
        this.simd = simd;
    }

    public Shape getShape() {
        return this.shape;
    }

    public List<Integer> getMeminc() {
        return this.meminc;
    }

    public int getSimd() {
        return this.simd;
    }

    public MemBankNames getMemBankName() {
        return memBankName;
    }

    public void setMeminc(List<Integer> meminc) {
        this.meminc = new ArrayList<>(meminc);
    }

    public void setSimdIdx(int idx) {
        this.simdIdx = idx;
    }

    public Shape getScalarShape() {
        return Shape.concatenate(Shape.of(simd), shape);
    }

    public int getDimInc(int dimIdx) {
        return this.meminc.get(dimIdx);
    }

    public void setMemBankName(MemBankNames memBankName) {
        this.memBankName = memBankName;
    }

    @Override
    public boolean equals(Object other) {
        // The base is compared only when both sides have one, so a null base matches any base, and
        // the unsigned flag plays no part in equality.
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        TensorDescriptor td = (TensorDescriptor) other;
        boolean baseCheck = true;
        if (base != null && td.getBase() != null)
            baseCheck = base.equals(td.getBase());
        return shape.equals(td.getShape()) && meminc.equals(td.getMeminc()) &&
                bits == td.getBits() && simd == td.getSimd() && simdIdx == td.getSimdIdx() &&
                memBankName == td.getMemBankName() && baseCheck &&
                dataPathDims.equals(td.getDataPathDims());
    }

    /**
     * The offset moves the base through Calc.dotProduct with the increments; the new increments
     * come from Calc.vecMul of the per-dimension step and the old increments. offset, inc and
     * length are expected to have as many dimensions as this descriptor.
     */
    public TensorDescriptor getSlice(Shape offset, Shape inc, Shape length) {
        Integer outBase = null;
        if(base != null)
            outBase = base +Calc.dotProduct(offset.getDimSizes(),meminc);
        ArrayList<Integer> newInc = new ArrayList<>(inc.getDimSizes());
        int i=0;
        for (int len : length.getDimSizes()){
            // A dimension of length 1 is never stepped, so its step factor is forced to 1 and it
            // keeps the source increment.
            newInc.set(i, len==1?1:newInc.get(i));
            i++;
        }
        List<Integer> outMemInc = Calc.vecMul(newInc,new ArrayList<>(meminc));
        TensorDescriptor outTd = new TensorDescriptor(length,outMemInc,bits,simd,simdIdx,memBankName,dataPathDims,outBase);
        // The constructor used above leaves unsigned false, so it has to be copied explicitly.
        outTd.setUnsigned(getUnsigned());
        return outTd;

    }

    /**
     * Merges dimension dim into dim-1. With shape [4, 3] and increments [1, 4], uniting dim 1
     * passes the check because 1*4 == 4 and gives shape [12] with increments [1]; with shape [1,
     * 3] and increments [7, 2] the size-1 dimension's increment is dropped, giving [3] and [2].
     */
    public TensorDescriptor uniteDim(int dim){
        TensorDescriptor t = this;
        TestOptions.getInstance().assertion(dim>0 && dim < t.getShape().getNumOfDim(),"Wrong dimension to unite!!!");
        boolean condDimsTounite = false;
        // The two dimensions can only be merged if stepping through all of dim-1 lands exactly on
        // the next element of dim, or if either of them has size 1.
        condDimsTounite = condDimsTounite|| t.getMeminc().get(dim-1)*t.getShape().getDimSizes(dim-1) == t.getMeminc().get(dim);
        condDimsTounite = condDimsTounite|| t.getShape().getDimSizes(dim-1) == 1 || t.getShape().getDimSizes(dim)==1;
        TestOptions.getInstance().assertion(condDimsTounite,"Bad dimension to unite");

        List<Integer> shape = new ArrayList<>();
        shape.addAll(t.getShape().getDimSizes());
        List<Integer> meminc = new ArrayList<>();
        meminc.addAll(t.getMeminc());
        shape.set(dim-1,shape.get(dim)*shape.get(dim-1));
        shape.remove(dim);
        meminc.remove(t.getShape().getDimSizes(dim-1) == 1 ? dim-1 : dim); // a dim of size 1 has no stride of its own
        // Indices above the removed dimension shift down by one; a SIMD index equal to dim lands
        // on the merged dimension.
        int simdIndex = t.getSimdIdx()>=dim?t.getSimdIdx()-1:t.getSimdIdx();
        return new TensorDescriptor(new Shape(shape),meminc,t.getBits(),t.getSimd(),simdIndex,t.getMemBankName(),t.getDataPathDims(),
                t.getBase(),t.getUnsigned());
    }

    /**
     * Slices a single dimension and keeps all others whole: for shape [8, 4], getSlice(1, 2, 1, 2)
     * builds offset [0, 2], inc [1, 1] and length [8, 2].
     */
    public TensorDescriptor getSlice(int dimIdx, int offset, int inc, int length) {
        final int nofDim = this.getNofDim();
        List<Integer> offsetList = Calc.getConstList(nofDim,0);
        List<Integer> incList = Calc.getConstList(nofDim,1);
        List<Integer> lengthList = new ArrayList<>(this.getShape().getDimSizes());
        offsetList.set(dimIdx,offset);
        incList.set(dimIdx,inc);
        lengthList.set(dimIdx,length);
        return this.getSlice(new Shape(offsetList),new Shape(incList), new Shape(lengthList));
    }

    /**
     * Concatenates td2 after this tensor along dimIndex, keeping this tensor's base, increments,
     * signedness and other settings.
     */
    public TensorDescriptor append(TensorDescriptor td2, int dimIndex){
        if(base!=null && td2.getBase()!=null) {
            // When both bases are known, td2 has to start right after this tensor's last entry
            // along dimIndex, and the inner dimensions must have matching distances unless one of
            // them has size 1.
            assert (td2.getBase() == base + shape.getDimSizes(dimIndex) * meminc.get(dimIndex)) : "address of tensor2 is not near tensor1";
            for (int dim = 0; dim < dimIndex; dim++)
                assert (td2.getShape().getDimSizes(dim) <= 1 || shape.getDimSizes(dim)<=1 || td2.getShape().getDimDistances(dim) == shape.getDimDistances(dim));
        }
        int outDimSize = getDimSize(dimIndex) + td2.getDimSize(dimIndex);
        List<Integer> outSizes = new ArrayList<>(shape.getDimSizes());
        outSizes.set(dimIndex, outDimSize);
        Shape outShape = new Shape(outSizes);
        TensorDescriptor outTd = new TensorDescriptor(outShape, meminc, bits, simd, simdIdx, memBankName, dataPathDims, base);
        // Appending along the last dimension leaves every increment valid; otherwise the outer
        // dimensions grow and their increments have to be recomputed.
        if(dimIndex<shape.getDimSizes().size()-1){
            boolean isAllContinous = isContinous(shape,meminc) && isContinous(td2.getShape(),td2.getMeminc());

            if(isAllContinous) {
                List<Integer> outMemInc = new ArrayList<>(outTd.getMeminc());
                // Each outer increment becomes the product of all lower output sizes: appending
                // [4, 2, 2] to [4, 3, 2] along dimension 1 gives shape [4, 5, 2] and sets
                // increment 2 to 4*5 = 20.
                for (int dim = dimIndex + 1; dim < shape.getDimSizes().size(); dim++) {
                    int curMemInc = 1;
                    for (int i = 0; i < dim; i++) {
                        curMemInc *= outShape.getDimSizes(i);
                    }
                    outMemInc.set(dim, curMemInc);
                }
                outTd.setMeminc(outMemInc);
            }
        }
        outTd.setUnsigned(this.getUnsigned());
        return outTd;
    }

    /**
     * True when every dimension whose size is not 1 has the same increment as the shape's default
     * distances; size-1 dimensions are skipped because they are never stepped.
     */
    public boolean isContinous(Shape shape, List<Integer> taskMemInc){
        List<Integer> fixedMemInc = getFixedMemInc(taskMemInc, shape);
        for (int idx=0; idx<shape.getNumOfDim(); idx++) {
            if (shape.getDimSizes(idx) != 1) {
                if (!shape.getDimDistances().get(idx).equals(fixedMemInc.get(idx)))
                    return false;
            }
        }
        return true;
    }

    /**
     * The shape needs at least one dimension. If the last dimension has size 1, the last increment
     * is replaced by Calc.vecProduct of the earlier ones; otherwise the very list that was passed
     * in is returned rather than a copy.
     */
    public List<Integer> getFixedMemInc(List<Integer> origMemInc, Shape shape) {
        int nofDims = shape.getNumOfDim();
        if (shape.getDimSizes(nofDims - 1) != 1)
            return origMemInc;
        List<Integer> newMemInc =new ArrayList<>(origMemInc.subList(0,nofDims-1));
        int lastDimInc = Calc.vecProduct(newMemInc);
        newMemInc.add(lastDimInc);
        return newMemInc;
    }

    public List<TensorDescriptor> split(int dimIndex, int nofSlices) {
        List<TensorDescriptor> outList = new ArrayList<>();
        int totalSize = getDimSize(dimIndex);
        // nofSlices of 0 makes the modulo throw ArithmeticException before the assertion runs.
        TestOptions.getInstance().assertion(totalSize % nofSlices == 0,"dim size "+totalSize+" cant be divided to "+nofSlices+" slices");
        int partSize = totalSize/nofSlices;
        int nofParts = totalSize/partSize;
        List<Integer> outSizes = new ArrayList<>(shape.getDimSizes());
        outSizes.set(dimIndex,partSize);
        Shape outShape = new Shape(outSizes);
        // Splitting size 12 into 3 slices with increment 5 and base 100 gives parts of size 4 with
        // bases 100, 120 and 140.
        for(int partIdx=0;partIdx<nofParts;partIdx++) {
            Integer outBase = null;
            if(base != null)
                outBase = base+ partIdx*partSize*meminc.get(dimIndex);
            TensorDescriptor outTd = new TensorDescriptor(outShape, meminc, bits, simd, simdIdx, memBankName, dataPathDims, outBase);
            outTd.setUnsigned(getUnsigned());
            outList.add(outTd);
        }
        return outList;
    }
    public List<TensorDescriptor> split(int dimIndex, List<Integer> slicesSizes) {
        List<TensorDescriptor> outList = new ArrayList<>();
        int totalSize = getDimSize(dimIndex);
        // The sizes have to add up to the full dimension, which lets every part start where the
        // previous one ended.
        TestOptions.getInstance().assertion(totalSize == Calc.vecAcc(slicesSizes),"slicesSize are different than totalSize of Dim "+dimIndex);
        int nofParts = slicesSizes.size();
        int count = 0;
        int memInc = meminc.get(dimIndex);
        for(int partIdx=0;partIdx<nofParts;partIdx++) {
            List<Integer> outSizes = new ArrayList<>(shape.getDimSizes());
            int partSize = slicesSizes.get(partIdx);
            outSizes.set(dimIndex,partSize);
            Shape outShape = new Shape(outSizes);
            // count holds the sum of the earlier part sizes, so sizes [2, 3] with increment 4 and
            // base 0 give bases 0 and 8.
            Integer outBase = null;
            if(base != null)
                outBase = base+ count*memInc;
            TensorDescriptor outTd = new TensorDescriptor(outShape, meminc, bits, simd, simdIdx, memBankName, dataPathDims, outBase);
            outTd.setUnsigned(getUnsigned());
            outList.add(outTd);
            count+=partSize;
        }
        return outList;
    }

    /**
     * Drops every size-1 dimension, then pads with size-1 dimensions up to maxDims: shape [1, 4,
     * 1, 3] with increments [9, 1, 9, 4] and maxDims 3 becomes [4, 3, 1] with increments [1, 4,
     * 12].
     */
    public TensorDescriptor squeeze(int maxDims) {
        List<Integer> shapeIn = getShape().getDimSizes();
        List<Integer> shapeOut = new ArrayList<>();
        List<Integer> memIncIn = getMeminc();
        List<Integer> memIncOut = new ArrayList<>();
        for (int i = 0; i < shapeIn.size();i++) {
            Integer dim = shapeIn.get(i);
            if (dim != 1) {
                shapeOut.add(dim);
                memIncOut.add(memIncIn.get(i));
            }
        }
        assert (shapeOut.size() <= maxDims):"Number of dimensions !=1 should be less or equal to "+maxDims;
        // Each padding dimension gets the increment just past the last kept dimension, or 1 when
        // every dimension had size 1.
        int lastMemInc = shapeOut.isEmpty() ? 1 : memIncOut.get(memIncOut.size()-1) * shapeOut.get(shapeOut.size()-1);
        while (shapeOut.size() < maxDims) {
            shapeOut.add(1);
            memIncOut.add(lastMemInc);
        }

        // The copy keeps everything else from this descriptor, including base, bits and
        // signedness.
        TensorDescriptor outTensor = new TensorDescriptor(this);
        outTensor.setShape(new Shape(shapeOut));
        outTensor.setMeminc(memIncOut);
        return outTensor;
    }

    public List<Integer> getDimSizes(List<Integer> dimIndices) {
        List<Integer> dimSizes = new ArrayList<>();

        for (int dimIdx : dimIndices)
            dimSizes.add(getDimSize(dimIdx));
        return dimSizes;
    }

    public List<Integer> getDataPathDims() {
        return dataPathDims;
    }

    /**
     * Returns the dimension indices that are not datapath dimensions, in ascending order.
     */
    public List<Integer> getNonDataPathDims() {
        List<Integer> nonDataPathDims= new ArrayList<>();
        for (int dimIdx=0;dimIdx<getNofDim();dimIdx++)
            if (!dataPathDims.contains(dimIdx)) nonDataPathDims.add(dimIdx);
        return nonDataPathDims;
    }

    /**
     * Uses the shape's default distances as increments; the new descriptor has no datapath
     * dimensions and is signed.
     */
    public static TensorDescriptor getDefaultTd(Shape shape, int base, int bits, int simd, int simdIdx, MemBankNames bank) {
        final List<Integer> memInc = shape.getDimDistances();
        return new TensorDescriptor(shape, memInc, base, bits, simd, simdIdx, bank);
    }

    /**
     * Takes only the shape, increments, bits, SIMD width and SIMD index from ref, so its datapath
     * dimensions and unsigned flag are not carried over.
     */
    public static TensorDescriptor getDefaultTd(TensorDescriptor ref, int base, MemBankNames bank) {
        return new TensorDescriptor(ref.getShape(), ref.getMeminc(), base, ref.getBits(), ref.getSimd(), ref.getSimdIdx(), bank);
    }

    public static TensorDescriptor getDefaultTd(Shape shape, List<Integer> meminc, int base, int bits, int simd, int simdIdx, MemBankNames bank) {
        return new TensorDescriptor(shape, meminc, base, bits, simd, simdIdx, bank);
    }

    @Override
    public String toString() {
        String baseStr;
        if(base==null)
            baseStr = "null";
        else
            baseStr = base.toString();
        return "[" +
                "shape=" + shape.toString() +
                ", meminc=" + meminc.toString() +
                ", base=" +baseStr+
                ", bits=" + bits +
                ", simd=" + simd +
                ", simdIdx=" + simdIdx +
                ", memBankName=" + memBankName+
                ",dimDataPaths=" + dataPathDims.toString()+
                ",unsigned=" + unsigned.toString() +"]";
    }

    public Boolean getUnsigned() {
        return unsigned;
    }

    public void setUnsigned(Boolean unsigned) {
        this.unsigned = unsigned;
    }

    // mode codes: 0 = 8 bit signed, 3 = 8 bit unsigned, 1 = 16 bit, 2 = 32 bit
    public int getModeType(){
        // Unboxes the flag, so the unsigned field must not be null here.
        boolean unsignedFlag = this.getUnsigned();
        switch(getBits()){
            case 8:
                if(unsignedFlag==false)
                    return 0;
                else
                    return 3;
            case 16:
                return 1;
            case 32:
                return 2;
            // Other bit widths fall back to the 8-bit signed code, and for 16 and 32 bits
            // signedness makes no difference.
            default:
                return 0;
        }
    }

    /**
     * outDimMap[i] names the input dimension that becomes output dimension i: shape [4, 3, 2] with
     * increments [1, 4, 12] and map [2, 0, 1] gives [2, 4, 3] with [12, 1, 4], and a SIMD index of
     * 2 moves to 0.
     */
    public TensorDescriptor permute(List<Integer> outDimMap) {
        TensorDescriptor outDesc = new TensorDescriptor(this);
        List<Integer> outMemInc = new ArrayList<Integer>();
        List<Integer> outDimSizes = new ArrayList<Integer>();
        List<Integer> inputDimSizes = this.getShape().getDimSizes();
        List<Integer> inputMemInc = this.getMeminc();
        for (int i=0; i < outDimMap.size(); i++) {
            outMemInc.add(inputMemInc.get(outDimMap.get(i)));
            outDimSizes.add(inputDimSizes.get(outDimMap.get(i)));
        }
        outDesc.setMeminc(outMemInc);
        Shape newMantShape = new Shape(outDimSizes);
        outDesc.setShape(newMantShape);
        int prevSimdLocation = this.simdIdx;

        //(if SIMD inc was permutued to another location )
        int newSimdLocation = findNewSimdLoaction(outDimMap, prevSimdLocation);
        // Becomes -1 if the map does not contain the previous SIMD dimension.
        outDesc.setSimdIdx(newSimdLocation);
        return outDesc;
    }

    /**
     * Returns the first output position whose source is prevSimdLocation.
     */
    private static int findNewSimdLoaction(List<Integer> newOrderList, int prevSimdLocation) {
        int listLength = newOrderList.size();
        for (int newSimdLocation=0;newSimdLocation<listLength;newSimdLocation++){
            if(newOrderList.get(newSimdLocation) == prevSimdLocation) return newSimdLocation;
        }
        return -1;
    }

    /**
     * Changes this descriptor in place: dimension dimIdx keeps its increment with size
     * newDimSizeLeft, and a new dimension after it takes the remaining factor. Size 12 with
     * increment 2 and newDimSizeLeft 4 gives sizes [4, 3] and increments [2, 8]. A newDimSizeLeft
     * of 0 throws ArithmeticException.
     */
    public void splitDim(int dimIdx, int newDimSizeLeft) {
        assert (Math.floorMod(shape.getDimSizes(dimIdx), newDimSizeLeft) == 0): "dimIdx="+dimIdx+" Cant be divided to "+newDimSizeLeft;
        List<Integer> outDimSizes = new ArrayList<Integer>(shape.getDimSizes());
        int newDimSizeRight = shape.getDimSizes(dimIdx)/newDimSizeLeft;
        outDimSizes.add(dimIdx+1,newDimSizeRight);
        outDimSizes.set(dimIdx,newDimSizeLeft);
        this.shape = new Shape(outDimSizes);
        // Inserts into the current increment list itself, so anyone else holding that list sees
        // the change.
        this.getMeminc().add(dimIdx+1, this.getMeminc().get(dimIdx)*newDimSizeLeft);

    }

    /**
     * Joins two tensors of the same shape into a new leading dimension of size 2 whose increment
     * is the distance between their bases. Shapes [4, 3] with bases 100 and 160 give shape [2, 4,
     * 3], the first increment 60, and the base 100. Both bases must be set, since they are unboxed
     * to int.
     */
    public static TensorDescriptor stack(TensorDescriptor first, TensorDescriptor second){
        TensorDescriptor tensorA = new TensorDescriptor(first);
        TensorDescriptor tensorB = new TensorDescriptor(second);

        // Splitting dimension 0 with a left size of 1 puts a size-1 dimension in front and keeps
        // the original dimensions behind it with their increments.
        tensorA.splitDim(0, 1);
        tensorB.splitDim(0, 1);
        assert (tensorA.getShape().getNumOfDim() == tensorB.getShape().getNumOfDim()) : "num of dimensions must be the same for input tensors";
        assert (tensorA.getBits() == tensorB.getBits()) : "nofBits must be same for both tensors";
        assert (tensorA.getUnsigned() == tensorB.getUnsigned()) : "cannot concat unsigned and signed tensors";
        assert (tensorA.getShape().equals(tensorB.getShape())) : "shape must be same for both tensors";
        List<Integer> shapeU = new ArrayList<>(tensorA.getShape().getDimSizes());
        shapeU.set(0,2);
        int baseA = tensorA.getBase();
        int baseB = tensorB.getBase();
        int memincDiff = baseB - baseA;
        List<Integer> memIncU = tensorA.getMeminc();
        // Changing tensorA's increment list here is harmless because tensorA is a private copy of
        // first.
        memIncU.set(0, memincDiff);
        TensorDescriptor tensorDescriptorU = new TensorDescriptor(new Shape(shapeU), memIncU, tensorA.getBase(), tensorB.getBits(), tensorB.getSimd(), tensorA.getSimdIdx(), tensorA.memBankName);
        tensorDescriptorU.setUnsigned(tensorA.getUnsigned());
        return tensorDescriptorU;
    }

}
