/*
 * Stores a block-floating-point tensor as two integer tensors: a mantissa and an exponent. The
 * exponent has the same number of dimensions as the mantissa, and each of its dimensions is either
 * equal to the mantissa's or 1, where one exponent is shared along that axis. An element's real
 * value is its mantissa divided by 2^(nofBits-1), or by 2^nofBits when unsigned, then multiplied
 * by 2^exponent. Every reshaping operation (split, unite, permute, slice, cat, pad, reshape) is
 * applied to both tensors in step, and dimensions where the exponent is broadcast are kept at size
 * 1. The SIMD conversions move a split-off lane axis to dimension 0 and repeat the exponent along
 * it. Several instance methods replace or modify the held tensors in place, while the static
 * variants return new Etensor objects.
 */
package dsp.common;

import dsp.common.enums.MemBankNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exponent dimensions of size 1 act as broadcasts, so any code that walks mantissa elements must
 * first expand the exponent (Tensor.rep with Shape.div) or map indices onto it.
 */
public class Etensor {
	/**
	 * Raw fixed-point mantissa values; its bit width and unsigned flag decide the normalisation
	 * factor used when converting to floating point.
	 */
	private Tensor mantTensor;
	/**
	 * Exponent per mantissa element or per broadcast group; each dimension is either the
	 * mantissa's size or 1, as checkExpValidity tests.
	 */
	private Tensor expTensor;
	/**
	 * Cached mantissa element count, refreshed by constructors, splitDim, uniteDim and
	 * tightMantisa; a value of 0 marks the empty Etensor that cat skips.
	 */
	private int size;

	/**
	 * Leaves both tensors null, so only getSize is usable; cat(A,B) returns B when A is this empty
	 * object, which lets it seed an accumulation.
	 */
	public Etensor() {
		size = 0;
	}

	public Etensor(Tensor mantTensor, Tensor expTensor) {
		this.mantTensor = mantTensor;
		this.expTensor = expTensor;
		this.size = this.mantTensor.getTotalSize();
		// Only checked when the JVM runs with assertions enabled; otherwise an illegal exponent
		// shape is accepted silently.
		assert (checkExpValidity()) : "exponent dimensions are ilegal";

	}

	/**
	 * One exponent of 0 shared by every element, in a shape with every dimension set to 1; the
	 * exponent's bit width is copied from the mantissa.
	 */
	public Etensor(Tensor mantTensor) {
		Shape expShape = Shape.getConst(mantTensor.getNofDim(), 1);
		int[] expData = { 0 };
		int expNofBits = mantTensor.getNofBits();
		Tensor expTensor = new Tensor(expShape, expData, expNofBits);
		this.mantTensor = mantTensor;
		this.expTensor = expTensor;
		this.size = this.mantTensor.getTotalSize();
	}

	/**
	 * With repExpFlag, the exponent keeps the mantissa's length on simdAxis and is 1 elsewhere.
	 * The data length is derived separately, as SIMD vector bits divided by mantissa bits, so the
	 * shape and the data agree only when that axis holds exactly one SIMD vector of lanes.
	 */
	public Etensor(Tensor mantTensor, int simdAxis, int exp, boolean repExpFlag) { // repExp along simd axis
		if (repExpFlag) {
			int mantNofDim = mantTensor.getNofDim();
			int expDimSize11[] = new int[mantNofDim];
			Arrays.fill(expDimSize11, 1);
			// Copies the mantissa's size on the SIMD axis so the exponent is not broadcast along
			// it.
			expDimSize11[simdAxis] = mantTensor.getShape().getDimSizes(simdAxis);
			Shape expShape = new Shape(expDimSize11);
			int[] expData = new int[Tensor.NOF_BITS_IN_SIMD_VEC / mantTensor.getNofBits()];
			Arrays.fill(expData, exp);
			int expNofBits = mantTensor.getNofBits();
			Tensor expTensor = new Tensor(expShape, expData, expNofBits);
			this.mantTensor = mantTensor;
			this.expTensor = expTensor;
			this.size = this.mantTensor.getTotalSize();
		} else { // no repeat
			int expNofBits = mantTensor.getNofBits();
			int[] expData = new int[1];
			Arrays.fill(expData, exp);
			Tensor expTensor = new Tensor(Shape.getConst(mantTensor.getNofDim(), 1), expData, expNofBits);
			this.mantTensor = mantTensor;
			this.expTensor = expTensor;
			this.size = this.mantTensor.getTotalSize();
		}
	}
	
	/**
	 * For repExpFlag the SIMD axis is assumed to be dimension 0 for tensors of four or more
	 * dimensions and dimension 2 otherwise; its length is the lane count, SIMD vector bits divided
	 * by mantissa bits.
	 */
	public Etensor(Tensor mantTensor, int exp, boolean repExpFlag) { // repExp
		if (!repExpFlag) {
			int expNofBits = mantTensor.getNofBits();
			int[] expData = new int[1];
			Arrays.fill(expData, exp);
			Tensor expTensor = new Tensor(Shape.getConst(mantTensor.getNofDim(), 1), expData, expNofBits);
			this.mantTensor = mantTensor;
			this.expTensor = expTensor;
			this.size = this.mantTensor.getTotalSize();
		} else { 
			ArrayList<Integer> expDimSize;
			if (mantTensor.getNofDim() >= 4) {
				Shape tempExpShape = Shape.getConst(mantTensor.getNofDim(), 1);
				expDimSize = new ArrayList<Integer>(tempExpShape.getDimSizes());
				// Tensors with four or more dimensions keep their lanes on dimension 0.
				expDimSize.set(0, Tensor.NOF_BITS_IN_SIMD_VEC / mantTensor.getNofBits());
			}else { // nofDim less then 4
				Shape tempExpShape = Shape.getConst(mantTensor.getNofDim(), 1);
				expDimSize = new ArrayList<Integer>(tempExpShape.getDimSizes());
				// With fewer dimensions the lane count goes on index 2, so the tensor needs at
				// least three dimensions for this set call to be valid.
				expDimSize.set(2, Tensor.NOF_BITS_IN_SIMD_VEC / mantTensor.getNofBits());
			}
			Shape expShape = new Shape(expDimSize);
			int[] expData = new int[ Tensor.NOF_BITS_IN_SIMD_VEC / mantTensor.getNofBits()];
			Arrays.fill(expData, exp);
			int expNofBits = mantTensor.getNofBits();
			Tensor expTensor = new Tensor(expShape, expData, expNofBits);
			this.mantTensor = mantTensor;
			this.expTensor = expTensor;
			this.size = this.mantTensor.getTotalSize();
		}
	}

	/**
	 * Builds both tensors from raw arrays; the exponent may use a bit width different from the
	 * mantissa's.
	 */
	public Etensor(Shape mantShape, int[] mantData, int mantNofBits, Shape expShape, int[] expData, int expNofBits) {
		this.mantTensor = new Tensor(mantShape, mantData, mantNofBits);
		this.expTensor = new Tensor(expShape, expData, expNofBits);
		this.size = this.mantTensor.getTotalSize();
		assert (checkExpValidity()) : "exponent dimensions are ilegal";

	}

	/**
	 * Not a deep copy: getMant and getExp return the fields themselves, so the new object shares
	 * the same two Tensor instances as the source.
	 */
	public Etensor(Etensor etensor) {
		this.mantTensor = etensor.getMant();
		this.expTensor = etensor.getExp();
		this.size = this.mantTensor.getTotalSize();
	}

	/**
	 * For example, mantissa [32,8,8,4] with exponent [32,1,1,4] passes, but exponent [16,1,1,4]
	 * fails on dimension 0 because 16 is neither 32 nor 1.
	 */
	private boolean checkExpValidity() {
		// check that expDimension equal to 1 or equal to mantisa dimensions
		assert (mantTensor.getNofDim() == expTensor.getNofDim()) : "mantissa and exp Tensor has different numOfDim";
		for (int dimIdx = 0; dimIdx < this.mantTensor.getNofDim(); dimIdx++) {
			if ((this.mantTensor.getDimSize(dimIdx) != this.expTensor.getDimSize(dimIdx))
					&& (this.expTensor.getDimSize(dimIdx) != 1)) {
				return false;
			}
		}
		return true;
	}

	public int getSize() {
		return this.size;
	}

	public Tensor getMant() {
		return this.mantTensor;
	}

	public Tensor getExp() {
		return this.expTensor;
	}

	public int getNofDim() {
		return this.mantTensor.getNofDim();
	}

	/**
	 * Shape.div gives a repeat factor per dimension. For mantissa [32,4] and exponent [1,4] that
	 * is [32,1], so rep yields one exponent per mantissa element.
	 */
	public int[] getExpandedExpData() throws RuntimeException {
		Tensor expExpanded = Tensor.rep(expTensor, Shape.div(mantTensor.getShape(), expTensor.getShape()));
		return expExpanded.getData();
	}

	/**
	 * A broadcast exponent dimension (size 1) is split with a left size of 1, so both tensors gain
	 * one dimension and keep the same dimension count. An exponent dimension that matches the
	 * mantissa is split exactly like it.
	 */
	public void splitDim(int dimIdx, int newDimSizeLeft) throws RuntimeException {
		int newDimSizeLeftExp = 1;
		if (expTensor.getDimSize(dimIdx) == mantTensor.getDimSize(dimIdx)) {
			newDimSizeLeftExp = newDimSizeLeft;
		}
		this.mantTensor.splitDim(dimIdx, newDimSizeLeft);
		this.expTensor.splitDim(dimIdx, newDimSizeLeftExp);
		this.size = this.mantTensor.getTotalSize();
	}

	/**
	 * Same rule as the instance splitDim, but it works on new tensors and leaves the input
	 * Etensor's fields as they were.
	 */
	public static Etensor splitDim(Etensor etensor, int dimIdx, int newDimSizeLeft) throws RuntimeException {
		Tensor outMant = Tensor.splitDim(etensor.getMant(), dimIdx, newDimSizeLeft);
		int newDimSizeLeftExp = 1;
		if (etensor.getExp().getDimSize(dimIdx) == etensor.getMant().getDimSize(dimIdx)) {
			newDimSizeLeftExp = newDimSizeLeft;
		}
		Tensor outExp = Tensor.splitDim(etensor.getExp(), dimIdx, newDimSizeLeftExp);
		Etensor outEtensor = new Etensor(outMant, outExp);
		return outEtensor;
	}

	/**
	 * Merges the dimension in both tensors in place and recomputes the cached size.
	 */
	private void uniteDim(int dimIdx) throws RuntimeException {
		mantTensor.uniteDim(dimIdx);
		expTensor.uniteDim(dimIdx);
		this.size = this.mantTensor.getTotalSize();
	}

	/**
	 * Both results are wrapped in new Tensor objects before being paired, and the new Etensor
	 * re-runs the exponent shape assertion.
	 */
	public static Etensor uniteDim(Etensor etensor, int dimIdx) throws RuntimeException {
		Tensor mant = new Tensor(Tensor.uniteDim(etensor.getMant(), dimIdx));
		Tensor exp = new Tensor(Tensor.uniteDim(etensor.getExp(), dimIdx));
		Etensor etensorOut = new Etensor(mant, exp);
		return etensorOut;
	}
	
	/**
	 * Uses the same two-index unite on mantissa and exponent, so the exponent must be uniteable at
	 * the same indices.
	 */
	public static Etensor uniteDims(Etensor etensor, int firstIdx,int secondIdx) { // secondIdx will be united into First Idx
		Tensor mant = new Tensor(Tensor.uniteDim(etensor.getMant(), firstIdx,secondIdx));
		Tensor exp = new Tensor(Tensor.uniteDim(etensor.getExp(), firstIdx,secondIdx));
		Etensor etensorOut = new Etensor(mant, exp);
		return etensorOut;
	}
	

	/**
	 * Chooses between a fast path with one shared exponent and a per-element path. Example: a
	 * signed 16-bit mantissa of 16384 with exponent 3 gives 16384/32768 = 0.5, then 0.5 * 8 = 4.0.
	 */
	public double[] getFloatData() throws RuntimeException {
		boolean cond = true;
		// check if all values are the same
		int reference = expTensor.getData()[0];
		for (int k = 1; k < expTensor.getTotalSize(); k++) {
			if (reference != expTensor.getData()[k]) {
				cond = false;
				break;
			}
		}
		// optimized implementation when all values are the same
		if (cond) {
			// Valid only because every exponent equals the first one, which is the single value
			// getFloatDataOpt reads.
			return getFloatDataOpt();
		} else {
			// Broadcast exponents are expanded so that index idx lines up with the mantissa
			// element at the same flat index.
			Tensor expExpanded = Tensor.rep(expTensor, Shape.div(mantTensor.getShape(), expTensor.getShape()));
			int length = mantTensor.getTotalSize();
			int nofBits = mantTensor.getNofBits();
			boolean unsigned = mantTensor.isUnsigned();
			double[] outData = new double[length];
			double normFactor;
			double outVal;
			// Unsigned mantissas use every bit for magnitude, while signed ones reserve the top
			// bit for sign, hence 2^nofBits versus 2^(nofBits-1).
			if (unsigned) {
				normFactor = Math.pow(2, nofBits);
			} else {
				normFactor = Math.pow(2, nofBits - 1);
			}

			for (int idx = 0; idx < length; idx++) {
				double curDataVal = mantTensor.getDataElement(idx); // mantisa value
				double fracVal = curDataVal / normFactor; // mantisa as frac
				int curExp = expExpanded.getDataElement(idx); // exponent of this element
				double ml = Math.pow(2, curExp); // ml
				outVal = fracVal * ml; // get float format value
				outData[idx] = outVal; // write to out data
			}
			return outData;

		}
	}
	
	/**
	 * Takes one index per dimension. On exponent dimensions of size 1 the index is forced to 0;
	 * for example, index (5,2,1) on exponent shape [32,1,1] reads exponent (5,0,0).
	 */
	public double getFloatValueOfElement(int ... dims) { 
		int nofDims = dims.length;
		List<Integer> mantIndex = Calc.arrayToList(dims);
		int mantValue = mantTensor.getDataElement(mantIndex);
		List<Integer> expIndex = new ArrayList<Integer>();
		for (int i = 0; i < nofDims; i++) {
			if (this.expTensor.getShape().getDimSizes(i) > 1) {
				expIndex.add(mantIndex.get(i));
			}else {
				expIndex.add(0);
			}
			
		}
		int expValue = expTensor.getDataElement(expIndex);
		double ml = Math.pow(2, expValue);
		// The multiplier 2^exp is passed to FixedPoint.fxp2float together with the mantissa's
		// width and signedness.
		double floatVal = FixedPoint.fxp2float(mantValue, ml, mantTensor.getNofBits(), mantTensor.isUnsigned());
		return floatVal;
	}

	/**
	 * Uses only exponent element 0 for every mantissa element, so it gives correct values only
	 * when all exponents are equal; getFloatData checks this before calling it.
	 */
	public double[] getFloatDataOpt() throws RuntimeException {
		int length = mantTensor.getTotalSize();
		int nofBits = mantTensor.getNofBits();
		boolean unsigned = mantTensor.isUnsigned();
		double[] outData = new double[length];
		double normFactor;
		double outVal;
		if (unsigned) {
			normFactor = Math.pow(2, nofBits);
		} else {
			normFactor = Math.pow(2, nofBits - 1);
		}
		// Single exponent read once, so 2^exp is computed once rather than per element.
		int curExp = expTensor.getDataElement(0); // get exponent
		double ml = Math.pow(2, curExp); // ml
		for (int idx = 0; idx < length; idx++) {
			double curDataVal = mantTensor.getDataElement(idx); // mantisa value
			double fracVal = curDataVal / normFactor; // mantisa as frac
			outVal = fracVal * ml; // get float value
			outData[idx] = outVal; // put to outdata

		}
		return outData;

	}

	/**
	 * Replaces both fields with permuted tensors; size is left unchanged because a permutation
	 * keeps the element count.
	 */
	public void permute(ArrayList<Integer> outDimMap) throws RuntimeException {
		this.mantTensor = Tensor.permute(this.mantTensor, outDimMap);
		this.expTensor = Tensor.permute(this.expTensor, outDimMap);
	}

	/**
	 * Both tensors get the same dimension map, which keeps broadcast exponent dimensions aligned
	 * with their mantissa dimensions.
	 */
	public static Etensor permute(Etensor etensor, List<Integer> outDimMap) throws RuntimeException {
		Tensor mantTensor = new Tensor(Tensor.permute(etensor.getMant(), outDimMap));
		Tensor expTensor = new Tensor(Tensor.permute(etensor.getExp(), outDimMap));
		Etensor outEtensor = new Etensor(mantTensor, expTensor);
		return outEtensor;
	}
	
	/**
	 * The mantissa is sliced with the caller's patterns. On broadcast exponent dimensions the
	 * pattern is replaced by a length-1 pattern at offset 0, so the single shared exponent
	 * survives whatever range is taken from the mantissa.
	 */
	public Etensor getSlice(List<Pattern> patternList) throws RuntimeException{
		Tensor mantSlice = Tensor.universalSlicer(mantTensor,patternList);
		List<Pattern> patternListExp = new ArrayList<>();
		Pattern oneSizePat = new Pattern(0,1,1);
		for (int dimIdx = 0; dimIdx < getNofDim();dimIdx++) {
			// A dimension counts as full when the sizes match, which includes a mantissa dimension
			// that itself has size 1.
			if (mantTensor.getDimSize(dimIdx) == expTensor.getDimSize(dimIdx)) patternListExp.add(patternList.get(dimIdx));
			else patternListExp.add(oneSizePat);
		}
				
		Tensor expSlice = Tensor.universalSlicer(expTensor, patternListExp);
		return new Etensor(mantSlice, expSlice);
	}
	
	/**
	 * Compresses the exponent portion of the {@link Etensor} if all of its
	 * values are equal.
	 * 
	 * @return a compressed {@link Etensor} with a single exponent value.
	 * @throws RuntimeException
	 */
	public Etensor expCompres() throws RuntimeException {
		// Example: exponent [32,1,1,1] holding 5 everywhere becomes shape [1,1,1,1] holding {5}.
		// This replaces this.expTensor in place, and the returned Etensor shares both tensors with
		// this object.
		Tensor exp = expTensor;
		boolean isEqual = true;
		int [] dataExp = exp.getData();
		// A one-element exponent is already compressed and is left untouched.
		if (dataExp.length > 1) {
			for (int i = 1;i < dataExp.length;i++) {
				// The loop stops at the first mismatch, so isEqual stays false for any differing
				// value.
				isEqual = (dataExp[0] == dataExp[i]);
				if (!isEqual) {
					break;
				}
			}
			if (isEqual) {
						List<Integer> dimSizes = new ArrayList<>(this.expTensor.getShape().getDimSizes());
						for (int i = 0; i < dimSizes.size(); i++) dimSizes.set(i, 1);
						Shape newShape = new Shape(dimSizes);
						int[] dataExpCompressed = new int[1];
						Arrays.fill(dataExpCompressed, dataExp[0]);
						this.expTensor = new Tensor(newShape, dataExpCompressed, this.expTensor.getNofBits());
			}
		}
		return new Etensor(this.mantTensor,this.expTensor); // create new etensor
	}

	/**
	 * Every dimension other than dimIndex gets a full-range pattern from offset 0 with step 1, so
	 * only dimIndex is cut.
	 */
	public Etensor getSlice(int dimIndex,int offset,int inc,int length) throws RuntimeException{
		List<Pattern> patternList = new ArrayList<>();
		for (int dimIdx = 0; dimIdx < getNofDim();dimIdx++) {
			if (dimIdx==dimIndex) {
				patternList.add(new Pattern(offset,inc,length));
			}else {
				patternList.add(new Pattern(0,1,getMant().getDimSize(dimIdx))); // split without effect on current dim
			}
		}
		return this.getSlice(patternList);
	}

	/**
	 * slice / dice on the N lower dims, ignores the upper dim
	 * e.g. if we take all data beyond index 44 on dim 0 for tensor of 4dims,we slice the sub tensors
	 * the result data will moved to one dim up, patternList length is reduced to patternList.length-1
	 * @param patternList for for lower dimensions starting from dim 1 - include ALL dimensions
	 * @return 
	 * @throws RuntimeException
	 */
	
	public Etensor getVSlice(List<Pattern> patternList) throws RuntimeException{
		// Dimension 0 is always taken whole, and the caller's list is shifted to start at
		// dimension 1.
		Pattern pattern0 = new Pattern(0,1,getMant().getDimSize(0)); // use all elements of dim0
		ArrayList<Pattern> scalarPatternList = new ArrayList<Pattern>(patternList);
		scalarPatternList.add(0,pattern0);
		return this.getSlice(scalarPatternList);
	}
	
	/**
	 * With catExpFlag, the exponents are joined along dimIdx, which requires them to be full-size
	 * there. Without it, both exponents must be equal and A's is reused for the result. An empty A
	 * returns B itself, not a copy; an empty B is not checked.
	 */
	public static Etensor cat(int dimIdx,Etensor etensorA,Etensor etensorB,boolean catExpFlag) throws RuntimeException {
		if (etensorA.getSize()==0) return etensorB; // no need to cat because one of the vector is empty
		// These assertions only run when assertions are enabled.
		assert (!catExpFlag || (catExpFlag && (etensorA.getMant().getDimSize(dimIdx)==etensorA.getExp().getDimSize(dimIdx)))) : "can't cat on dim "+dimIdx+" because exp shape on this dim is different than mant shape";
		assert (!catExpFlag || (catExpFlag && (etensorB.getMant().getDimSize(dimIdx)==etensorB.getExp().getDimSize(dimIdx)))) : "can't cat on dim "+dimIdx+" because exp shape on this dim is different than mant shape";
		assert (etensorA.getMant().getShape().getExcludeShape(dimIdx).equals(etensorB.getMant().getShape().getExcludeShape(dimIdx))) : "mantisa shape of tensor B and A must be equal on all dimensions expect dimIdx";
		assert (etensorA.getExp().getShape().getExcludeShape(dimIdx).equals(etensorB.getExp().getShape().getExcludeShape(dimIdx))) : "mantisa shape of tensor B and A must be equal on all dimensions expect dimIdx";

		Tensor outMant = Tensor.cat(dimIdx,etensorA.getMant(),etensorB.getMant());
		Tensor outExp;
		if (catExpFlag) {
			outExp = Tensor.cat(dimIdx,etensorA.getExp(),etensorB.getExp());
		}else {
			assert (etensorA.getExp().equals(etensorB.getExp())) : "exp Tensors must be the same if catExpFlag is false";
			outExp = etensorA.getExp();
		}
		Etensor outEtensor = new Etensor(outMant,outExp);
		return outEtensor;
		
	}
	
	/**
	 * Folds left pairwise: for three inputs the result is cat(cat(e0,e1),e2). A one-element list
	 * returns that element itself.
	 */
	public static Etensor cat(int dimIdx, List<Etensor> etensorsIn, boolean catExpFlag) throws RuntimeException {
		int listSize = etensorsIn.size();
		assert (listSize>0) : "list size is empty";
		if (listSize == 1) return etensorsIn.get(0);
		Etensor uniteTensors = etensorsIn.get(0);
		for (int i = 1;i < listSize;i++) {
			uniteTensors = Etensor.cat(dimIdx, uniteTensors, etensorsIn.get(i), catExpFlag);
		}
		return uniteTensors;
	}
	
	/**
	 * Splits dimIdx so its left part has simdSize entries, then moves that part to the front.
	 * Example with 3 dims and dimIdx=1: after the split there are 4 dims, the series [0,1,2,3]
	 * becomes [1,0,1,2,3], and removing index 2 leaves [1,0,2,3].
	 */
	public void scalar2simd(int dimIdx,int simdSize) throws RuntimeException {
		// The dimension size must be a whole multiple of simdSize for the split to be exact.
		assert (Math.floorMod(getMant().getDimSize(dimIdx),simdSize)==0) : "dimIdx size is not devided by simdSize";
		if (this.mantTensor.getDimSize(dimIdx) == this.expTensor.getDimSize(dimIdx)) {
			this.expTensor.splitDim(dimIdx,simdSize);
		}else {
			// A broadcast exponent axis is split into 1 and 1 so the dimension count still matches
			// the mantissa's.
			this.expTensor.splitDim(dimIdx,1);
		}
		this.mantTensor.splitDim(dimIdx,simdSize);
		ArrayList<Integer> permuteDimMap = Calc.getSeries(0,1,getNofDim());
		permuteDimMap.add(0,dimIdx);
		// remove is called with an int index, so this drops the duplicate entry at position
		// dimIdx+1, not the value dimIdx+1.
		permuteDimMap.remove(dimIdx+1);
		this.permute(permuteDimMap);
	}
	
	public void scalar2simd(int dimIdx) throws RuntimeException {
		assert (Math.floorMod(Tensor.NOF_BITS_IN_SIMD_VEC, getMant().getNofBits())==0) : "NofBits in Simd vector is not divided by etensor nofBits";
		// The lane count is the SIMD vector width in bits divided by mantissa bits, so a wider
		// mantissa gives fewer lanes.
		int simdSize = Tensor.NOF_BITS_IN_SIMD_VEC / getMant().getNofBits();
		this.scalar2simd(dimIdx,simdSize);
	}
	
	/**
	 * Unlike the instance version, the result also goes through repExpSimd, so the new dimension 0
	 * of the exponent always matches the mantissa's lane count.
	 */
	public static Etensor scalar2simd(Etensor etensor,int dimIdx,int simdSize) throws RuntimeException {
		assert (Math.floorMod(etensor.getMant().getDimSize(dimIdx),simdSize)==0) : "dimIdx size is not devided by simdSize";
		Tensor expOutTensor;
		if (etensor.getMant().getDimSize(dimIdx) == etensor.getExp().getDimSize(dimIdx)) {
			expOutTensor = Tensor.splitDim(etensor.getExp(),dimIdx,simdSize);
		}else {
			expOutTensor = Tensor.splitDim(etensor.getExp(),dimIdx,1);
		}
		Tensor mantOutTensor = Tensor.splitDim(etensor.getMant(),dimIdx,simdSize);
		Etensor etensorSplited = new Etensor(mantOutTensor,expOutTensor);
		ArrayList<Integer> permuteDimMap = Calc.getSeries(0,1,etensorSplited.getNofDim());
		permuteDimMap.add(0,dimIdx);
		permuteDimMap.remove(dimIdx+1);
		Etensor etensorPermuteOut = Etensor.permute(etensorSplited,permuteDimMap);
		return Etensor.repExpSimd(etensorPermuteOut);
	}
	
	/**
	 * slice tensor along two dimensions of subtensors and use additional diemnsion
	 * as SIMD
	 * @param etensor
	 * @param simdIds under tensor hyp3
	 * @param simdSizes
	 * @return
	 * @throws RuntimeException
	 */
	public static Etensor scalar2simd(Etensor etensor,List<Integer> simdIds,List<Integer> simdSizes) 
			throws RuntimeException {
		assert (Math.floorMod(etensor.getMant().getDimSize(simdIds.get(0)),simdSizes.get(0))==0) : "dimIdx 2 size is not devided by simd0Size";
		assert (Math.floorMod(etensor.getMant().getDimSize(simdIds.get(1)),simdSizes.get(1))==0) : "dimIdx 3 size is not devided by simd1Size";
		// Splitting the first id adds one dimension before any higher index, so the second id is
		// shifted by 1 when it is larger. Example: ids [2,3] give offset1=1 and offset0=0; ids
		// [3,2] give offset1=0 and offset0=1.
		int offset1 = simdIds.get(0)<simdIds.get(1) ? 1 : 0; 
		int offset0 = 1-offset1;
		Tensor expOutTensor2;
		if (etensor.getMant().getDimSize(simdIds.get(0)) == etensor.getExp().getDimSize(simdIds.get(0))) {
			expOutTensor2 = Tensor.splitDim(etensor.getExp(),simdIds.get(0),simdSizes.get(0));
		}else {
			expOutTensor2 = Tensor.splitDim(etensor.getExp(),simdIds.get(0),1);
		}
		Tensor mantOutTensor2 = Tensor.splitDim(etensor.getMant(),simdIds.get(0),simdSizes.get(0));
		Etensor etensorSplited2 = new Etensor(mantOutTensor2,expOutTensor2);
		
		Tensor expOutTensor3;
		// The second split uses the shifted index of the second id, measured after the first
		// split.
		if (etensorSplited2.getMant().getDimSize(simdIds.get(1)+offset1)==etensorSplited2.getExp().getDimSize(simdIds.get(1)+offset1)) {
			expOutTensor3 = Tensor.splitDim(etensorSplited2.getExp(),simdIds.get(1)+offset1,simdSizes.get(1));
		}else {
			expOutTensor3 = Tensor.splitDim(etensorSplited2.getExp(),simdIds.get(1)+offset1,1);
		}
		
		Tensor mantOutTensor3 = Tensor.splitDim(etensorSplited2.getMant(),simdIds.get(1)+offset1,simdSizes.get(1));
		Etensor etensorSplited3 = new Etensor(mantOutTensor3,expOutTensor3);
		// Example with ids [2,3] on 4 dims (6 after both splits): the series [0..5] gets 2
		// inserted, then 4, giving [2,4,0,1,2,3,4,5]. Removing index 4 and then index 5 leaves
		// [2,4,0,1,3,5], so both lane parts lead.
		ArrayList<Integer> permuteDimMap = Calc.getSeries(0,1,etensorSplited3.getNofDim());
		permuteDimMap.add(0,simdIds.get(0)+offset0); // offset 
		permuteDimMap.add(1,simdIds.get(1)+offset1);
		permuteDimMap.remove(simdIds.get(0)+simdIds.size()+offset0);
		permuteDimMap.remove(simdIds.get(1)+simdIds.size());
		Etensor etensorPermuteOut = Etensor.permute(etensorSplited3,permuteDimMap);
		
		// Only the first two dimensions, the new lane axes, are checked; a broadcast exponent
		// there is repeated to the mantissa's size, and the other factors stay 1.
		List<Integer> repExpSizes = Calc.getConstList(permuteDimMap.size(),1);
		for (int i = 0;i<simdIds.size();i++) { // repeat exp if needed
			if (etensorPermuteOut.getMant().getDimSize(i) != etensorPermuteOut.getExp().getDimSize(i)) {
				repExpSizes.set(i,etensorPermuteOut.getMant().getDimSize(i));
			}
		}
		Shape repExpShape = new Shape(repExpSizes);
		Tensor repeatedExp = Tensor.rep(etensorPermuteOut.getExp(),repExpShape);
		Etensor repeatedExpEtensor = new Etensor(etensorPermuteOut.getMant(),repeatedExp);
		// Uniting at dimension 0 merges the two leading lane axes so the result has a single SIMD
		// dimension in front.
		return Etensor.uniteDim(repeatedExpEtensor, 0); 
	}
	
	public static Etensor scalar2simd(Etensor etensor,int dimIdx) throws RuntimeException {
		assert (Math.floorMod(Tensor.NOF_BITS_IN_SIMD_VEC, etensor.getMant().getNofBits())==0) : "NofBits in Simd vector is not divided by etensor nofBits";
		int simdSize = Tensor.NOF_BITS_IN_SIMD_VEC / etensor.getMant().getNofBits();
		return scalar2simd(etensor,dimIdx,simdSize);
	}
	
	/**
	 * The first lane axis is fixed at 32 and the second gets SIMD bits / (mantissa bits * 32), so
	 * together they hold exactly SIMD bits / mantissa bits lanes.
	 */
	public static Etensor scalar2simd(Etensor etensor,List<Integer> simdIds) throws RuntimeException {
		assert (Math.floorMod(Tensor.NOF_BITS_IN_SIMD_VEC, etensor.getMant().getNofBits() * 32)==0) : "NofBits in Simd vector is not divided by etensor nofBits * 32";
		int simd3Size = Tensor.NOF_BITS_IN_SIMD_VEC / (etensor.getMant().getNofBits()*32);
		return scalar2simd(etensor,simdIds,Arrays.asList(32,simd3Size));
	}
	
	/**
	 * The repeat factor is mantissa dim 0 over exponent dim 0; for example, 32 over 1 repeats the
	 * exponent 32 times. It is 1 when the exponent already matches.
	 */
	private static Etensor repExpSimd(Etensor in) throws RuntimeException {
		int simdRep = in.getMant().getDimSize(0)/in.getExp().getDimSize(0);
		Shape tempExpShape = Shape.getConst(in.getNofDim(), 1);						// create repExp shape
		List<Integer> expRepDim = new ArrayList<Integer>(tempExpShape.getDimSizes());
		expRepDim.set(0, simdRep);
		Tensor expOut = Tensor.rep(in.getExp(), new Shape(expRepDim));
		return new Etensor(in.getMant(), expOut);
	}
	
	/**
	 * Reverses scalar2simd by moving dimension 0 back next to dimIdx and merging them. If the
	 * exponent is broadcast on dimension 0 or dimIdx and all its values are equal, it is first
	 * collapsed to a single value so the permutation and merge cannot separate exponents from
	 * their elements.
	 */
	public static Etensor simd2scalar(Etensor etensor,int dimIdx) throws RuntimeException {
		Etensor afterExpFix = etensor;
		boolean cond = (!(etensor.getExp().getDimSize(0) == etensor.getMant().getDimSize(0)) ||
                        !(etensor.getExp().getDimSize(dimIdx) == etensor.getMant().getDimSize(dimIdx)));
		// check if the exponent of the data is the same for all elements in the Etensor
		if (cond && Calc.isAllEqualTo(etensor.expTensor.getData(), etensor.expTensor.getData()[0])) {
		     Tensor expT = etensor.getExp();
		     int[] dims = new int[expT.getNofDim()];
		     Arrays.fill(dims, 1);
		     Shape shapeExp = new Shape(dims);

		     int [] data = new int[1];
		     data[0] = expT.getData()[0];
		     // This constructor keeps the original exponent's bit width and signedness.
		     Tensor expNew = new Tensor(shapeExp, data, expT.getNofBits(), expT.isUnsigned());
		     Tensor mantInput = new Tensor(etensor.getMant());
		     afterExpFix = new Etensor(mantInput, expNew);
		}
		ArrayList<Integer> permuteDimMap = Calc.getSeries(0,1,afterExpFix.getNofDim());
		// Example with 4 dims and dimIdx=2: [0,1,2,3] becomes [0,1,0,2,3] after the insert, and
		// removing index 0 gives [1,0,2,3]. The old dimension 0 now sits at dimIdx-1, directly
		// before the old dimIdx, so dimIdx must be at least 1.
		permuteDimMap.add(dimIdx,0);
		permuteDimMap.remove(0);
		Etensor permuterEtensor = Etensor.permute(afterExpFix, permuteDimMap);
		// Any remaining broadcast is expanded to the full mantissa shape so the merge does not
		// need to line up shapes of different sizes.
		if (!permuterEtensor.getMant().getShape().equals(permuterEtensor.getExp().getShape())) {
			Shape repShape = Shape.div(permuterEtensor.getMant().getShape(), permuterEtensor.getExp().getShape());
			Tensor expTensor = Tensor.rep(permuterEtensor.getExp(), repShape);
			permuterEtensor = new Etensor(permuterEtensor.getMant(), expTensor);
		}
		return Etensor.uniteDim(permuterEtensor,dimIdx-1);
	}
	
	/**
	 * Tiles dimension by dimension, concatenating the running result with itself. Example:
	 * repShape [2,1,3] concatenates 2 copies on dim 0, keeps dim 1 as is, then 3 copies on dim 2,
	 * giving 6 times the elements. Where the flag is false, the copies share one exponent object,
	 * so cat's equality assertion holds.
	 */
	public static Etensor rep(Etensor inputEtens, Shape repShape, ArrayList<Boolean> catExpFlag) throws RuntimeException {
		int nofDim = inputEtens.getNofDim();
		assert (nofDim == repShape.getNumOfDim()) : "num of dimensions must be the same for input tensors";	
		Etensor outEtensor = new Etensor(inputEtens);
		for (int dimIdx = 0; dimIdx < nofDim; dimIdx++) {
			int nofRepitition = repShape.getDimSizes(dimIdx);
			List<Etensor> list = new ArrayList<Etensor>();
			for (int i = 0; i < nofRepitition; i++) {
				list.add(outEtensor);
			}
			outEtensor = Etensor.cat(dimIdx, list, catExpFlag.get(dimIdx));
		}
		return outEtensor;
	}

	/**
	 * Split the etensor along dimIdx axis into slices by number of numOfSlices
	 * @param etensorIn
	 * @param dimIdx
	 * @param numOfSlices
	 * @return
	 * @throws RuntimeException
	 */
	public static List<Etensor> split(Etensor etensorIn,int dimIdx,int numOfSlices) throws RuntimeException{
		int numOfDim = etensorIn.getNofDim();
		int dimSplitLength = etensorIn.getMant().getDimSize(dimIdx);
		assert (Math.floorMod(dimSplitLength, numOfSlices)==0) : "dim size"+dimSplitLength+" cant be devided by "+ numOfSlices; 
		int splitSize = dimSplitLength/numOfSlices;
		ArrayList<Integer> startList = new ArrayList<Integer>(Calc.getConstList(numOfDim, 0)); /* 0,0,0,0 */
		ArrayList<Integer> incList = new ArrayList<Integer>(Calc.getConstList(numOfDim, 1));   /* 1,1,1,1 */
		ArrayList<Integer> lengthList = new ArrayList<Integer>(etensorIn.getMant().getDimSizes());
		lengthList.set(dimIdx, splitSize); // change length only for dimIdx axis
		ArrayList<Etensor> outEtensorList = new ArrayList<Etensor>();
		for (int sliceIdx = 0;sliceIdx < numOfSlices;sliceIdx++) {
			// Only the start on the split axis moves; the other patterns are built anew from the
			// same lists on each pass.
			startList.set(dimIdx, sliceIdx*splitSize);
			List<Pattern> patternList = Pattern.getPatternList(startList,incList, lengthList);
			outEtensorList.add(etensorIn.getSlice(patternList));
		}
		return outEtensorList;
	}
	
	/**
	 * The mantissa is padded with the value mantisa. The exponent is padded with the value exp
	 * only on flagged dimensions, which must be full-size; elsewhere it gets zero padding so
	 * broadcast dimensions stay at size 1.
	 */
	public static Etensor padding(Etensor inputEtensor, ArrayList<Integer> beforePadding,
			ArrayList<Integer> afterPadding, int mantisa, int exp, List<Boolean> expDimFlag) throws RuntimeException {
		ArrayList<Integer> expBeforePadding = new ArrayList<Integer>();
		ArrayList<Integer> expAfterPadding = new ArrayList<Integer>();
		for (int dimIdx = 0; dimIdx < inputEtensor.getNofDim(); dimIdx++) {
			if (expDimFlag.get(dimIdx)) {
				assert (inputEtensor.getExp().getDimSize(dimIdx) == inputEtensor.getMant().getDimSize(dimIdx)) : "can't pad exp while its dim size is different than mantisa dim size";
				expBeforePadding.add(beforePadding.get(dimIdx));
				expAfterPadding.add(afterPadding.get(dimIdx));
			} else {
				expBeforePadding.add(0);
				expAfterPadding.add(0);
			}
		}
		Tensor mantPadded = Tensor.padding(inputEtensor.getMant(), beforePadding, afterPadding, mantisa);
		Tensor expPadded = Tensor.padding(inputEtensor.getExp(), expBeforePadding, expAfterPadding, exp);
		return new Etensor(mantPadded, expPadded);
	}
	
	
	/**
	 * Builds per-dimension lists that are zero everywhere except dimIndex, then calls the list
	 * form of padding.
	 */
	public static Etensor padding(Etensor inputEtensor, int dimIndex, int beforePadding, int afterPadding, int mantisaValue, int expValue, boolean expDimFlag) throws RuntimeException {
		ArrayList<Integer> beforePaddingList = new ArrayList<Integer>();
		ArrayList<Integer> afterPaddingList = new ArrayList<Integer>();
		ArrayList<Boolean> expPaddingFlagList = new ArrayList<Boolean>();
		for (int dimIdx = 0; dimIdx < inputEtensor.getNofDim(); dimIdx++) {
			if (dimIdx == dimIndex) {
				beforePaddingList.add(beforePadding);
				afterPaddingList.add(afterPadding);
				if (expDimFlag) {
					expPaddingFlagList.add(true);
				}else {
					expPaddingFlagList.add(false);
				}
			} else {
				beforePaddingList.add(0);
				afterPaddingList.add(0);
				expPaddingFlagList.add(false);
			}	
		}

		Etensor ofmap = Etensor.padding(inputEtensor, beforePaddingList, afterPaddingList, mantisaValue, expValue, expPaddingFlagList);
		return ofmap;
	}
	
	
	/**
	 * Gives both inputs a common exponent per element by shifting the mantissa with the smaller
	 * exponent right. Example: exponents 3 and 5 give 5; mantissa 64 at exponent 3 becomes 64 >> 2
	 * = 16, so 16 * 2^5 = 64 * 2^3. Bits shifted out are lost.
	 */
	public static Tuple2<Etensor,Etensor> alignMl(Etensor etensor1,Etensor etensor2) throws RuntimeException {
		assert (etensor1.getMant().getShape().equals(etensor2.getMant().getShape())) : "shape of mantisa is not the same";
		assert (etensor1.getExp().getShape().equals(etensor2.getExp().getShape())) : "shape of exp is not the same";
		Tensor expInExpanded1 = Tensor.rep(etensor1.getExp(), Shape.div(etensor1.getMant().getShape(), etensor1.getExp().getShape()));
		Tensor expInExpanded2 = Tensor.rep(etensor2.getExp(), Shape.div(etensor2.getMant().getShape(), etensor2.getExp().getShape()));

		int [] expDataOutExpanded = new int [expInExpanded1.getTotalSize()];
		int [] mantDataOut1 = new int[etensor1.getMant().getTotalSize()];
		int [] mantDataOut2 = new int[etensor2.getMant().getTotalSize()];
		
		
		for (int idx = 0;idx <expInExpanded1.getTotalSize(); idx++) {
			int curExpIn1 = expInExpanded1.getDataElement(idx);
			int curExpIn2 = expInExpanded2.getDataElement(idx);
			// Within a broadcast group both exponents are constant, so the maximum is constant
			// too; this makes slicing back to the exponent shape lossless.
			int maxExp = Math.max(curExpIn1 ,curExpIn2);
			expDataOutExpanded[idx] = maxExp;
			int nofRightShiftsMant1 = maxExp - curExpIn1;
			int nofRightShiftsMant2 = maxExp - curExpIn2;
			// Java's >> is arithmetic, so negative mantissas round toward minus infinity.
			mantDataOut1[idx] = etensor1.getMant().getDataElement(idx) >> nofRightShiftsMant1;
			mantDataOut2[idx] = etensor2.getMant().getDataElement(idx) >> nofRightShiftsMant2;
		}
		Tensor expOutExpanded = new Tensor(etensor1.getMant().getShape(),expDataOutExpanded,etensor1.getExp().getNofBits());
		// Cuts the expanded maximum back down to the original exponent shape, and both results
		// share this one exponent tensor.
		Tensor expOut = expOutExpanded.getSlice(etensor1.getExp().getShape().getDefaultPattern());
		Tensor	mantOut1 = new Tensor(etensor1.getMant().getShape(),mantDataOut1,etensor1.getMant().getNofBits());
		Tensor	mantOut2 = new Tensor(etensor2.getMant().getShape(),mantDataOut2,etensor2.getMant().getNofBits());
		
		Etensor outEtensor1 = new Etensor(mantOut1,expOut);
		Etensor outEtensor2 = new Etensor(mantOut2,expOut);
		Tuple2<Etensor,Etensor> pair = new Tuple2<Etensor,Etensor>(outEtensor1,outEtensor2);
		
		return pair;
	
	}

	/**
	 * Keeps each value by raising the exponent by n while shifting the mantissa right by n.
	 * Example: n=2 turns mantissa 100 and exponent 3 into 25 and 5. A negative n shifts left, so
	 * n=-1 gives 200 and 2, with no clamping to nofBits.
	 */
	public static Etensor shift(Etensor etensor,int numOfRightShifts) throws RuntimeException {
		int[] expDataOut = new int[etensor.getExp().getTotalSize()];
		int[] mantDataOut = new int[etensor.getMant().getTotalSize()];
		int numOfExp = etensor.getExp().getTotalSize();
		int numOfmant = etensor.getMant().getTotalSize();
		for (int idx = 0;idx <numOfExp; idx++) {
			expDataOut[idx] = etensor.getExp().getDataElement(idx) + numOfRightShifts;
		}

		if (numOfRightShifts <0){ // left shift
			for (int idx = 0;idx <numOfmant; idx++) {
				mantDataOut[idx] = etensor.getMant().getDataElement(idx) << (-numOfRightShifts);
			}
		}else {
			for (int idx = 0;idx <numOfmant; idx++) {
				mantDataOut[idx] = etensor.getMant().getDataElement(idx) >> numOfRightShifts;
			}
		}
		
		Tensor expOut = new Tensor(etensor.getExp().getShape(), expDataOut, etensor.getExp().getNofBits());
		Tensor mantOut = new Tensor(etensor.getMant().getShape(), mantDataOut, etensor.getMant().getNofBits());
		
		Etensor outEtensor = new Etensor(mantOut, expOut);
		return outEtensor;
	}
	
	/**
	 * Each element uses its own shift count. The same array indexes both tensors, so it needs at
	 * least as many entries as the mantissa has elements, and the exponents use only the first
	 * entries.
	 */
	public static Etensor shift(Etensor etensor,int[] numOfRightShifts) throws RuntimeException {
		int[] expDataOut = new int[etensor.getExp().getTotalSize()];
		int[] mantDataOut = new int[etensor.getMant().getTotalSize()];
		int numOfExp = etensor.getExp().getTotalSize();
		int numOfmant = etensor.getMant().getTotalSize();
		for (int idx = 0;idx <numOfExp; idx++) {
			expDataOut[idx] = etensor.getExp().getDataElement(idx) + numOfRightShifts[idx];
		}
		
		for (int idx = 0;idx <numOfmant; idx++) {
				mantDataOut[idx] = Calc.arithmeticRightShift(etensor.getMant().getDataElement(idx),numOfRightShifts[idx]);
		}
		
		
		Tensor expOut = new Tensor(etensor.getExp().getShape(), expDataOut, etensor.getExp().getNofBits());
		Tensor mantOut = new Tensor(etensor.getMant().getShape(), mantDataOut, etensor.getMant().getNofBits());
		
		Etensor outEtensor = new Etensor(mantOut, expOut);
		return outEtensor;
	}
	
	/**
	 * Base 0 and the virtual bank are placeholders until loading into the simulator. meminc is set
	 * from the dimension sizes, and simd is the lane count, SIMD bits / bits, for each tensor on
	 * its own.
	 */
	public static EtensorDescriptor getDescriptor(Etensor etensor) {
		final int BASE_NULL = 0;
		Tensor mant = etensor.getMant();
		Tensor exp = etensor.getExp();
		TensorDescriptor outMant = new TensorDescriptor();
		TensorDescriptor outExp = new TensorDescriptor();
		outMant.setBits(mant.getNofBits());
		outMant.setUnsigned(mant.isUnsigned());
		outMant.setMeminc(mant.getDimSizes());
		outMant.setBase(BASE_NULL); // valid only when loading to sim
		outMant.setShape(mant.getShape());
		outMant.setMemBankName(MemBankNames.VIRTUAL); // valid only when loading to sim
		outMant.setSimd(Tensor.NOF_BITS_IN_SIMD_VEC / mant.getNofBits());
		
		outExp.setBits(exp.getNofBits());
		outExp.setUnsigned(exp.isUnsigned());
		outExp.setMeminc(exp.getDimSizes());
		outExp.setBase(BASE_NULL);
		outExp.setShape(exp.getShape());
		outExp.setMemBankName(MemBankNames.VIRTUAL);
		outExp.setSimd(Tensor.NOF_BITS_IN_SIMD_VEC / exp.getNofBits());
		EtensorDescriptor out = new EtensorDescriptor(outMant,outExp);
		return out;
	}

	/**
	 * Normalises each mantissa so its magnitude fills the bits below the sign bit, minus
	 * backoffBits, and adjusts the exponent by the same amount. This needs a fully expanded
	 * exponent whose shape equals the mantissa's. Zero mantissas keep their exponent.
	 */
	public void tightMantisa(int backoffBits) {
		assert (this.mantTensor.getShape().equals(this.expTensor.getShape())) 
			: "exp & mantisa Shape must be the same";
		int nofElements = this.mantTensor.getTotalSize();
		int[] newMantData = new int[nofElements];
		int[] newExpData = new int[nofElements];
		for (int i = 0;i < nofElements;i++) {
			int curMantData = this.mantTensor.getDataElement(i);
			int curExpData = this.expTensor.getDataElement(i);
			int shift;
			if (curMantData != 0) {
				// Example for 16 bits with no backoff: 100 gives ceil(log2 101) = 7, so the shift
				// is 15 - 7 = 8 and the result is 25600. The +1 for positives makes 128 count as 8
				// bits (giving 16384), while -128 counts as 7 bits and becomes -32768.
				int occupiedBits = (int) Math.ceil(Math.log(Math.abs(curMantData) + (curMantData > 0 ? 1 : 0))/Math.log(2))  ;
				shift = (this.mantTensor.getNofBits()-1)-occupiedBits-backoffBits; // find shift needed (without backoff) + backoff
			}else {
				shift = 0;
			}
			// A negative shift means the value uses more bits than allowed, so it is shifted right
			// instead and the exponent rises.
			newMantData[i] = shift >= 0 ? curMantData << shift : curMantData >> -shift;
			newExpData[i] = curExpData-shift;
		}

		Tensor newMant = new Tensor(this.mantTensor.getShape(), newMantData, this.mantTensor.getNofBits());
		Tensor newExp = new Tensor(this.expTensor.getShape(), newExpData, this.expTensor.getNofBits());
		this.mantTensor = newMant;
		this.expTensor = newExp;
		this.size = nofElements;
	}

	/**
	 * Reads shapes and nofBits from name + "Params.xml", the hex mantissa from name + "Mant.txt"
	 * and the integer exponents from name + "Exp.txt". The exponent bit width is taken from the
	 * mantissa's.
	 */
	public static Etensor readFromFile(String dir,String etensorName) throws RuntimeException {
		final String fileSep = SystemSettings.FILE_SEP;
		// A trailing separator is added when it is missing, so callers may pass the directory
		// either way.
		if (!dir.endsWith(fileSep)) dir += fileSep;
		Params tensorParams = new Params();
		tensorParams.readFromXmlFile(dir + etensorName + "Params.xml");
		// mant
		Shape mantShape = new Shape(tensorParams.getIntList("mantShape"));
		int nofBits = tensorParams.getInt("nofBits");
		Tensor mantisa = Tensor.readDataFromFileHexFormat(dir + etensorName + "Mant.txt", mantShape, nofBits);

		// exp
		Shape expShape = new Shape(tensorParams.getIntList("expShape"));
		int[] expData = Dump.readIntToArray(dir + etensorName + "Exp.txt");
		int nofBitsExp = nofBits;
		Tensor exponent = new Tensor(expShape, expData, nofBitsExp);

		Etensor etensor = new Etensor(mantisa, exponent);

		return etensor;
	}

	/**
	 * The counterpart of readFromFile: mantissa in hex, exponents as plain integers, plus the
	 * params XML holding both shapes and the mantissa bit width.
	 */
	public void writeToFile(String filename) throws RuntimeException{
		Tensor.writeDataToFileHexFormat(this.mantTensor,filename+"Mant");
		Dump.writeIntArray(this.expTensor.getData(),filename+"Exp.txt");
		Params etensorParams = new Params();
		etensorParams.addVec("mantShape",this.mantTensor.getShape().toString());
		etensorParams.addVec("expShape",this.expTensor.getShape().toString());
		etensorParams.add("nofBits",this.mantTensor.getNofBits());
		etensorParams.writeToXmlFile(filename+"Params.xml");
	}


	/**
	 * The exponents are written in hex using the mantissa's bit width rather than their own, and
	 * the assertion requires the exponent to be full-size on dimension 0.
	 */
	public void writeToFileWithExpData(String filename) throws RuntimeException{
		assert (this.expTensor.getDimSize(0) == this.mantTensor.getDimSize(0)) : "SIMD of mantisa and exponent is different";
		Tensor.writeDataToFileHexFormat(this.mantTensor,filename+"Mant");
		Tensor newExp = new Tensor(this.expTensor.getShape(),this.expTensor.getData(),this.mantTensor.getNofBits());
		Tensor.writeDataToFileHexFormat(newExp,filename+"Exp");
		Params etensorParams = new Params();
		etensorParams.addVec("mantShape",this.mantTensor.getShape().toString());
		etensorParams.addVec("expShape",this.expTensor.getShape().toString());
		etensorParams.add("nofBits",this.mantTensor.getNofBits());
		etensorParams.writeToXmlFile(filename+"Params.xml");
	}

	
	/**
	 * Signed-mantissa shortcut for the seeded generator below.
	 */
	public static Etensor randData(long seed, Shape mantShape, int mantNofBits, double mantTightness, Shape expShape,
			int minExp, int maxExp) throws RuntimeException {
		return Etensor.randData(seed, mantShape, mantNofBits, mantTightness, expShape, minExp, maxExp, false);
	}
	
	/**
	 * The same seed drives both the mantissa and the exponent draws, so equal arguments reproduce
	 * the same Etensor. The exponent uses the mantissa's bit width.
	 */
	public static Etensor randData(long seed, Shape mantShape, int mantNofBits, double mantTightness, Shape expShape,
			int minExp, int maxExp, boolean isUnsigned) throws RuntimeException {
		Tensor mant = Tensor.randData(seed, mantShape, mantNofBits, mantTightness, isUnsigned);	
		int [] expData = Calc.randInt(seed, minExp, maxExp, expShape.getTotalSize());
		Tensor exp = new Tensor(expShape, expData, mantNofBits);
		return new Etensor(mant,exp);
	}
	
	/**
	 * Unseeded variant, so results differ from run to run.
	 */
	public static Etensor randData(Shape mantShape, int mantNofBits, double mantTightness, Shape expShape,
			int minExp, int maxExp, boolean isUnsigned) throws RuntimeException {
		Tensor mant = Tensor.randData(mantShape, mantNofBits, mantTightness, isUnsigned);	
		int [] expData = Calc.randInt(minExp, maxExp, expShape.getTotalSize());
		Tensor exp = new Tensor(expShape, expData, mantNofBits);
		return new Etensor(mant,exp);
	}
	
	/**
	 * A constant exponent value is placed in a shape built by Shape.getConstShape with the
	 * mantissa's dimension count.
	 */
	public static Etensor randData(Shape shape, int nofBits, double tightness, int exp) throws RuntimeException {
		Tensor mantTensor = Tensor.randData(shape, nofBits, tightness);
		Shape expShape = Shape.getConstShape(shape.getNumOfDim());
		Tensor expTensor = Tensor.getConst(expShape, exp, nofBits);
		return new Etensor(mantTensor, expTensor);
	}
	/**
	 * randomize data in tensor creates Etensor with the same properties and 
	 * Random Tightness
	 * @param mantShape
	 * @param mantNofBits
	 * @param mantTightness
	 * @param expShape
	 * @param expTightness
	 * @return
	 * @throws RuntimeException
	 */
	public static Etensor randData(Shape mantShape, int mantNofBits, double mantTightness, Shape expShape, 
			 double expTightness) throws RuntimeException {
		// Unlike the other generators, the exponent values come from Tensor.randData with their
		// own tightness rather than from a fixed interval.
		Tensor mant = Tensor.randData(mantShape, mantNofBits, mantTightness);	
		Tensor exp = Tensor.randData(expShape, mantNofBits, expTightness);
		return new Etensor(mant,exp);
	}
	
	/**
	 * randomize data on interval of exponent
	 * @param mantShape
	 * @param mantNofBits
	 * @param mantTightness
	 * @param expShape
	 * @param minExp
	 * @param maxExp
	 * @return
	 */
	public static Etensor randData(Shape mantShape, int mantNofBits, double mantTightness, Shape expShape,
			int minExp, int maxExp) throws RuntimeException {
		// Exponents are drawn by Calc.randInt between minExp and maxExp, one per exponent element.
		Tensor mant = Tensor.randData(mantShape, mantNofBits, mantTightness);	
		int [] expData = Calc.randInt(minExp, maxExp, expShape.getTotalSize());
		Tensor exp = new Tensor(expShape, expData, mantNofBits);
		return new Etensor(mant,exp);
	}
	

	/**
	 * prepare input tensor that exceed soft limit of mantisa.
	 * leftShift by some bits and clean upper bits - use for corner case tests
	 * @param mantShape
	 * @param mantNofBits
	 * @param mantTightness
	 * @param expShape
	 * @param minExp
	 * @param maxExp
	 * @param leftShift # of shifts
	 * @return
	 * @throws RuntimeException
	 */
	public static Etensor randData(Shape mantShape, int mantNofBits, double mantTightness,
								int leftShift, Shape expShape, int minExp, 
								int maxExp) throws RuntimeException {
		// After the shift, each value is masked to its low 24 bits when leftShift is 16 and to its
		// low 16 bits otherwise.
		Tensor mantTensor = Tensor.randData(mantShape, mantNofBits, mantTightness);
		int [] mantData = mantTensor.getData();
		for (int i = 0; i < mantShape.getTotalSize(); i++) {
			mantData[i] = mantData[i] << leftShift;
			if (leftShift == 16 )
				mantData[i] = mantData[i] & 0xFFFFFF;
			else 
				mantData[i] = mantData[i] & 0xFFFF;
		}
		Tensor mant = new Tensor(mantShape,mantData,mantNofBits);	
		int [] expData = Calc.randInt(minExp, maxExp, expShape.getTotalSize());
		Tensor exp = new Tensor(expShape, expData, mantNofBits);
		return new Etensor(mant,exp);
	}
	
	
	/**
	 * get Etensor with all elements const 
	 * both mantisa and exponent in their own shapes
	 * @param mantShape
	 * @param mantValue
	 * @param mantNofBits
	 * @param expShape
	 * @param expValue
	 * @return
	 * @throws RuntimeException
	 */
	public static Etensor getConst(Shape mantShape, int mantValue, int mantNofBits,
			Shape expShape, int expValue) throws RuntimeException{
		// The exponent tensor takes the mantissa's bit width.
		Tensor mantTensor = Tensor.getConst(mantShape, mantValue, mantNofBits);
		Tensor expTensor = Tensor.getConst(expShape,expValue,mantNofBits); 
		return new Etensor(mantTensor, expTensor);
		}
	
	/**
	 * Sizes must be preserved separately for mantissa and exponent, and both new shapes must have
	 * the same dimension count; the broadcast rule is checked later by the constructor.
	 */
	private static boolean checkIfReshapeValid(Shape mantShape,Shape expShape,Shape oldMantDims,Shape oldExpDims){
		if (!(oldMantDims.getTotalSize()==mantShape.getTotalSize())) return false;
		if (!(oldExpDims.getTotalSize()==expShape.getTotalSize())) return false;
		if (!(expShape.getNumOfDim()==mantShape.getNumOfDim())) return false;
		return true;
	}

	/**
	 * Mantissa and exponent are reshaped independently to their own target shapes.
	 */
	public static Etensor reshape(Etensor eTensor,Shape mantShape,Shape expShape) {
		assert(checkIfReshapeValid(mantShape,expShape,eTensor.getMant().getShape(),eTensor.getExp().getShape())) : "reshape dimensions are illegal";
		Tensor tensorMant = Tensor.reshape(eTensor.getMant(),mantShape);
		Tensor tensorExp = Tensor.reshape(eTensor.getExp(), expShape);
		return new Etensor(tensorMant,tensorExp);
	}

	/***
	 * usefull to show vectors line by line 
	 */
	public void debugDisplay() throws RuntimeException {
		// Flattens the mantissa to [dim0, product of the remaining dims], then prints each column
		// as one line of its dim0 values.
		Shape subShape = this.getMant().getShape().getSubShape(1,this.getMant().getShape().getNumOfDim()-1);
		int newDimSize = Calc.vecProduct(subShape.getDimSizes());
		Tensor tensor2d = Tensor.reshape(this.getMant(),Shape.of(this.getMant().getDimSize(0),newDimSize));
		for(int vecIdx = 0;vecIdx < tensor2d.getDimSize(1);vecIdx++) {
			List<Pattern> vecPattern  = Pattern.getPatternList(new int[]{vecIdx},new int[]{1},new int[]{1});
			Tensor currentVec = tensor2d.getVecSlice(vecPattern);
			String currentVecStr = "";
			for (int idx = 0;idx < currentVec.getTotalSize();idx++) {
				String currentValue = Integer.toString(currentVec.getDataElement(idx));
				String endString = ",";
				if (idx == currentVec.getTotalSize() - 1) endString = "";
				currentVecStr += currentValue+endString ;
			}
			System.out.println("vecIdx"+vecIdx+"=["+currentVecStr+"]");
		}

	}
	
	/**
	 * Assumes the [32, W, H, C] layout and always takes all 32 entries of dimension 0 and every
	 * channel.
	 */
	public static Etensor imageSlice(Etensor etensorIn,int Wstart,int Wlength,int Hstart,int Hlength) throws RuntimeException{
		int Clength = etensorIn.getMant().getShape().getDimSizes(3);
		List<Integer> patternStartIdx = new ArrayList<Integer>(Arrays.asList(0,Wstart,Hstart,0));
		List<Integer> patternInc = new ArrayList<Integer>(Arrays.asList(1,1,1,1));
		List<Integer> patternLength = new ArrayList<Integer>(Arrays.asList(32,Wlength,Hlength,Clength));
		List<Pattern> patternList = Pattern.getPatternList(patternStartIdx, patternInc, patternLength);
		return etensorIn.getSlice(patternList);
	}
	
	/**
	 *  image vertical (top to bottom) reverse for image with WHC(32) format
	 */
	public static Etensor imageReverseV(Etensor etensorIn) throws RuntimeException{
		// Only the mantissa is reversed and the exponent is reused as is, so the result is correct
		// only when the exponent does not vary along dimension 2.
		return new Etensor(Tensor.reverse(etensorIn.mantTensor, 2),etensorIn.expTensor);
	}
	
	/**
	 * image horizontal (left to right) reverse for image with WHC(32) format
	 */
	public static Etensor imageReverseH(Etensor etensorIn) throws RuntimeException{
		// Reverses the mantissa on dimension 1 and then on dimension 0, again keeping the exponent
		// unchanged.
		return new Etensor(Tensor.reverse(Tensor.reverse(etensorIn.mantTensor, 1),0),etensorIn.expTensor);
	}
	
	/**
	 *  image vertical and horizontal (left to right) reverse for image with WHC(32) format
	 */
	public static Etensor imageReverseHV(Etensor etensorIn) throws RuntimeException{
		return Etensor.imageReverseH(Etensor.imageReverseV(etensorIn));
	}
	
	/**
	 * In order to repeat the exp from ch axis (0) to width axis (2) the repExp should be repeated after permute from <32,W,Exp,C> to 
	 * <C,32,W,Exp> which is permute from the original order 
	 * @param input
	 * @param repExpDim
	 * @return
	 */
	public static Etensor repeatExp(Etensor input,int repExpDim) {
		Shape mantShape = input.getMant().getShape();
		Shape expInShape = input.getExp().getShape();
		List<Integer> expDims = new ArrayList<Integer>(input.getExp().getShape().getDimSizes());
		expDims.set(repExpDim, mantShape.getDimSizes(repExpDim));
		Shape expOutShape = new Shape(expDims);
		Shape repShape = Shape.div(expOutShape, expInShape);
		Tensor outExp = Tensor.rep(input.getExp(), repShape);
		Etensor outputEtensor = new Etensor(input.getMant(),outExp);
		return outputEtensor;
	}
	
	public static Etensor reverseDim(Etensor in) {
		// Builds a descending series, [3,2,1,0] for 4 dims, so the dimension order of both tensors
		// is fully reversed.
		ArrayList<Integer> permuteDims = Calc.getSeries(in.getNofDim()-1, -1, in.getNofDim());
		Etensor permuted = Etensor.permute(in, permuteDims);
		return permuted;
	}
	
	/**
	 * Only the mantissas are combined by Tensor.mixer; the first input's exponent is used for the
	 * output, and the assertion requires every input to have that exponent.
	 */
	public static Etensor mixer(List<Etensor> etensors,List<Integer> strides) {
		Tensor expOut = etensors.get(0).getExp();
		List<Tensor> inMantTensors = new ArrayList<Tensor>();
		for (Etensor etensor : etensors) {
			assert (expOut.equals(etensor.getExp())) : "mixer is not availble to etensors with different exponent";
			inMantTensors.add(etensor.getMant());
		}
		Tensor mantOut = Tensor.mixer(inMantTensors, strides);
		return new Etensor(mantOut, expOut);
	}
	
	/**
	 * Dropping the low bit frees the top bit for sign while keeping the value, because the divisor
	 * falls from 2^nofBits to 2^(nofBits-1). For 16 bits, 40000/65536 and 20000/32768 are both
	 * about 0.61.
	 */
	public static Etensor unsigned2Signed(Etensor etensor) {
		assert(etensor.getMant().isUnsigned()) : "Input Etensor mant is not unsigned";
		int[] mantDataOut = new int[etensor.getMant().getTotalSize()];
		int numOfmant = etensor.getMant().getTotalSize();
		for (int idx = 0;idx <numOfmant; idx++) {
			mantDataOut[idx] = etensor.getMant().getDataElement(idx) >> 1; // percision shift
		}
		Tensor expOut = new Tensor(etensor.getExp());
		Tensor mantOut = new Tensor(etensor.getMant().getShape(), mantDataOut, etensor.getMant().getNofBits());
		mantOut.setUnsigned(false);
		Etensor outEtensor = new Etensor(mantOut, expOut);
		return outEtensor;
	}
	
	/**
	 * The inverse of unsigned2Signed: each non-negative value is doubled to match the larger
	 * unsigned divisor, so the exponent stays unchanged.
	 */
	public static Etensor signed2Unsigned(Etensor etensor) {
		assert(!(etensor.getMant().isUnsigned())) : "Input Etensor mant is not signed";
		int[] mantDataOut = new int[etensor.getMant().getTotalSize()];
		int numOfmant = etensor.getMant().getTotalSize();
		for (int idx = 0;idx <numOfmant; idx++) {
			int dataEle = etensor.getMant().getDataElement(idx);
			assert (dataEle >= 0): "Not all elements are >= 0";
			mantDataOut[idx] = etensor.getMant().getDataElement(idx) << 1; // add bit
		}
		Tensor expOut = new Tensor(etensor.getExp());
		Tensor mantOut = new Tensor(etensor.getMant().getShape(), mantDataOut, etensor.getMant().getNofBits());
		mantOut.setUnsigned(true);
		Etensor outEtensor = new Etensor(mantOut, expOut);
		return outEtensor;
	}
	
	/**
	 * Repeatedly unites at dimension 1 until two dimensions remain, for example 4 dims to 3 to 2.
	 * An input with two or fewer dimensions is returned as the same object.
	 */
	public static Etensor flatten(Etensor etensor) {
		Etensor out = etensor; // prepare out
		while (true) {
				if (out.getMant().getNofDim() <= 2) break;
				out = Etensor.uniteDim(out, 1); // unite from Idx 1
		}
		return out;
	}
	
	/**
	 * Writes each tensor under its own "Mant" and "Exp" subpath of dirPath, the layout that
	 * readFromFileTxtFormat expects.
	 */
	public void writeToFileTxtFormat(String dirPath) throws RuntimeException {
		String mantDir = Calc.fullfile(dirPath, "Mant");
		String expDir = Calc.fullfile(dirPath, "Exp");
		this.mantTensor.writeToFileTxtFormat(mantDir);
		this.expTensor.writeToFileTxtFormat(expDir);
	}
	
	public static Etensor readFromFileTxtFormat(String dirPath) throws RuntimeException {
		String mantDir = Calc.fullfile(dirPath, "Mant");
		String expDir = Calc.fullfile(dirPath, "Exp");
		Tensor mant = Tensor.readFromFileTxtFormat(mantDir);
		Tensor exp = Tensor.readFromFileTxtFormat(expDir);
		return new Etensor(mant, exp);
	}
	
	/**
	 * Static two-argument comparison of both tensors with Tensor.equals; it does not override
	 * Object.equals.
	 */
	public static boolean equals(Etensor e0, Etensor e1) {
		boolean isMantEq = Tensor.equals(e0.getMant(), e1.getMant());
		boolean isExpEq = Tensor.equals(e0.getExp(), e1.getExp());
		return isMantEq && isExpEq;
	}
	

}
