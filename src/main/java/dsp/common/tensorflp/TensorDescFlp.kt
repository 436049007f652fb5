/*
 * Describes a tensor by its logical shape, a list of ml values, bit width, memory placement,
 * physical axis order and per-axis padding, and derives physical shapes, memory strides and
 * exponents from them. axisList gives the logical axis stored at each physical position, while
 * prePad and postPad are indexed by logical axis. The ml list may hold one shared value, one value
 * per element of the ml axis, or one per tensor element, and the lookups and permutations pick
 * their case from its length. The companion functions work on a copy made by the copy constructor,
 * so the descriptor passed in keeps its fields. An mlAxis of -1 means the last logical axis
 * throughout.
 */
package dsp.common.tensorflp

import dsp.common.Calc
import dsp.common.Shape
import dsp.common.Tensor
import dsp.common.enums.TensorLayout
import java.util.Collections
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Primary constructor, which every secondary constructor reaches. Null semantics, axisList, prePad
 * and postPad fall back to per-axis lists whose length is shape.size, so these lists start with
 * one entry per logical axis.
 */
public open class TensorDescFlp constructor(
    _shape: List<Int>,
    _ml: List<Double> = mutableListOf<Double>(),
    _nBits: Int = 0,
    _dnnConvTensorId: String = "null",
    _mlAxis: Int = 0,
    _dynamicAddr: Int = 0x0,
    _dynamicSize: Int = 0,
    _staticAddr: Int = 0x0,
    _staticSize: Int = 0,
    _tensorId: String = "null",
    _constFlag: Boolean,
    _unsigned: Boolean = false,
    _semantics: List<String>? = null,
    _axisList: List<Int>? = null,
    _prePad: List<Int>? = null,
    _postPad: List<Int>? = null,
    _simdAxis: Int = 0,
    _recurrentValues: List<Int> = mutableListOf<Int>(),
    _tLayout: TensorLayout = TensorLayout.NONE
) {
    /**
     * Copied, so later edits to this descriptor's shape leave the caller's list unchanged.
     */
    public var shape: MutableList<Int> = _shape.toMutableList()
    public var ml: MutableList<Double> = _ml.toMutableList()
    public var nBits: Int = _nBits
    public var dnnConvTensorId: String = _dnnConvTensorId
    public var mlAxis: Int = _mlAxis
    public var dynamicAddr: Int = _dynamicAddr
    public var dynamicSize: Int = _dynamicSize
    public var staticAddr: Int = _staticAddr
    public var staticSize: Int = _staticSize
    public var tensorId: String = _tensorId
    public var constFlag: Boolean = _constFlag
    public var unsigned: Boolean = _unsigned
    public var tensorLayout: TensorLayout = _tLayout
    private var semantics: List<String> = _semantics ?: Collections.nCopies(shape.size, "none")
    public var axisList: List<Int> = _axisList ?: Calc.getSeries(0, 1, shape.size)
    /**
     * This value is replaced by the init block below; both run after shape is set, because
     * property initializers and init blocks run in declaration order.
     */
    public var prePad: List<Int> = Calc.getConstList(shape.size, 0)

    init {
        this.prePad = _prePad ?: Calc.getConstList(shape.size, 0)
    }

    public var postPad: List<Int> = _postPad ?: Calc.getConstList(shape.size, 0)
    public var simdAxis: Int = _simdAxis

    // only 2 and 4 bit tensors carry recurrent values
    public var recurrentValues: List<Int> = _recurrentValues
        get() {
            // The stored list is kept even while hidden, so setting nBits back to 2 or 4 exposes
            // it again; the copy constructor reads through this getter and so drops the list for
            // other widths.
            return if (nBits == 4 || nBits == 2) field else mutableListOf<Int>()
        }

    /**
     * Returns a copy with the first 0 moved to the front by swapping it with the element at index
     * 0, e.g. [3, 0, 5] becomes [0, 3, 5]; the list is unchanged if 0 is absent or already first.
     */
    public fun getFixedRecurrentValues(): ArrayList<Int> {
        if (nBits != 4 && nBits != 2) {
            return arrayListOf()
        }
        val newRecurrentValues: ArrayList<Int> = ArrayList(this.recurrentValues)
        if (newRecurrentValues.contains(0) && newRecurrentValues.get(0) != 0) {
            val temp: Int = newRecurrentValues.get(0)
            val currZeroIdx: Int = newRecurrentValues.indexOf(0)
            newRecurrentValues.set(0, newRecurrentValues.get(currZeroIdx))
            newRecurrentValues.set(currZeroIdx, temp)
        }

        return newRecurrentValues
    }

    /**
     * Checks that the ml length fits one of the layouts permuteTensorDesc can handle: for shape
     * [2, 3, 4] with mlAxis -1 (axis 2), lengths 1, 4 and 24 pass while 3 fails.
     */
    private fun checkIfPermuteIsLegal(): Boolean {
        val numberOfMls: Int = this.ml.size
        if (numberOfMls == 1) {
            return true
        } else {
            val mlAxis: Int = if (this.mlAxis == -1) this.shape.size - 1 else this.mlAxis

            val sizeOfMLDim: Int = this.shape.get(mlAxis)
            if (numberOfMls == sizeOfMLDim) {
                return true
            }
            val totalSize: Int = Shape(this.shape).getTotalSize()
            return numberOfMls == totalSize
        }
    }

    /**
     * With mlVectorFlag, one value is drawn per element from the ml axis to the last axis, e.g.
     * shape [2, 3, 4] with mlAxis 1 gives 12 values; otherwise a single value. Each value is 2
     * raised to a random integer exponent from Calc.randInt.
     */
    private fun randMl(minExp: Int, maxExp: Int, mlVectorFlag: Boolean) {
        val mlAxisFixed: Int = if (mlAxis != -1) mlAxis else shape.size - 1
        val mlLength: Int = if (mlVectorFlag) Calc.vecProduct(shape.slice(mlAxisFixed until shape.size)) else 1
        this.ml = DoubleArray(mlLength) {
            Math.pow(2.0, Calc.randInt(minExp, maxExp).toDouble())
        }
        .toCollection(ArrayList())
    }

    /**
     * Entry i is the size of logical axis axisList[i], e.g. shape [2, 3, 4] with axisList [2, 0,
     * 1] gives [4, 2, 3].
     */
    public fun getPhysicalShape(): ArrayList<Int> {
        val newShape = arrayListOf<Int>()
        var newIdx: Int
        for (idx in 0 until this.axisList.size) {
            newIdx = this.axisList.get(idx)
            newShape.add(this.shape.get(newIdx))
        }
        return newShape
    }
    
    // Physical shape (ordered by axisList) including pre and post padding
    public fun getPhysicalShapePadded(): List<Int> {
        val newShape = arrayListOf<Int>()
        var newIdx: Int
        for (idx in 0 until this.axisList.size) {
            newIdx = this.axisList.get(idx)
            // Padding is looked up by logical axis so it travels with its axis: size 4 with prePad
            // 1 and postPad 2 becomes 7.
            newShape.add(this.shape.get(newIdx) + this.prePad.get(newIdx) + this.postPad.get(newIdx))
        }
        return newShape
    }

    // Logical shape including pre and post padding
    public fun getLogicalShapePadded(): List<Int> {
        return Calc.vecAdd(this.shape, Calc.vecAdd(this.prePad, this.postPad))
    }

    /**
     * Each exponent is Calc.log2 of the value rounded up, so a value that is not a power of two
     * maps to the next higher exponent.
     */
    public fun getExp(): IntArray {
        return IntArray(this.ml.size) {
            ceil(Calc.log2(this.ml[it])).toInt()
        }
    }

    public fun getFloatExp(): DoubleArray {
       return DoubleArray(this.ml.size) {
           Calc.log2(this.ml[it])
       }
    }
    /**
     * A single shared value is first repeated once per element of the ml axis. The list is then
     * extended with 1.0 entries up to the count Calc.getPadRequired gives for the divisor, and
     * exponents are taken as in getExp.
     */
    public fun getPaddedExp(divisor: Int): IntArray {
        val mlAxisUsed: Int = getFixedMlAxis()
        val dataSizeInMlDim: Int = this.shape[mlAxisUsed]
        val expandMl: Boolean = dataSizeInMlDim != this.ml.size && this.ml.size == 1
        val mls: List<Double> = if (expandMl) Collections.nCopies(dataSizeInMlDim, this.ml.get(0)) else this.ml.toMutableList()
        val padRequired: Int = Calc.getPadRequired(mls.size, divisor)
        
        val padList: List<Double> = Collections.nCopies(padRequired, 1.0)
        val paddedMl: List<Double> = Calc.concatenateDbl(mls, padList)
        
        return IntArray(paddedMl.size) {
            ceil(Calc.log2(paddedMl[it])).toInt()
        }
    }

    public fun getMemSizeBytes(): Int {
        val overheadFact = 1
        // Element count times bits, rounded up to whole bytes: 15 elements at 4 bits give 60 / 8 =
        // 7.5, so 8 bytes. The product is formed in Int before the division.
        return  overheadFact * ceil(Calc.vecProduct(this.shape) * this.nBits / 8.0).toInt()
    }

    public fun getFixedMlAxis(): Int {
        return if (this.mlAxis != -1) this.mlAxis else this.shape.size - 1
    }

    /**
     * Returns the memory step of a logical axis as the product of the padded physical dimensions
     * stored before it. The SIMD dimension counts as ceil(size / simdSize), where simdSize is
     * NOF_BITS_IN_SIMD_VEC / nBits. For physical shape [8, 3, 5], SIMD at physical 0 with simdSize
     * 4 and the axis at physical 2, this gives ceil(8 / 4) * 3 = 6. An axis at physical position 0
     * gets 1.
     */
    public fun getMemInc(logicIdx: Int): Int {
        val tensor = physicalTransform(this)
        val phyShape = tensor.shape
        val phyIdx = Calc.logicIdxToPhyIdx(this, logicIdx)

        val simdSize = Tensor.NOF_BITS_IN_SIMD_VEC / this.nBits
        val simdPhyIdx: Int = Calc.logicIdxToPhyIdx(this, this.simdAxis)

        var memInc = 1
        for (phyDim in 0 until phyIdx) {

            var phyDimSize = phyShape[phyDim]

            if (phyDim == simdPhyIdx) {
                phyDimSize = ceil(phyDimSize.toDouble() / simdSize.toDouble()).toInt()
            }

            memInc *= phyDimSize
        }

        return memInc
    }

    /**
     * Converts the flat index to per-axis indices and back inside getMl(indices), so the result
     * matches looking up by indices.
     */
    public fun getMl(arrIdx: Int): Double {
        return this.getMl(this.arrayIdxToIndices(arrIdx))
    }

    public fun getMlArrayIndex(arrIdx: Int): Int {
        return if (this.ml.size == 1) 0 else getMlArrayIndex(arrIdx, this.shape, this.mlAxis, this.ml)
    }

    /**
     * A single value is shared by every element; otherwise the indices are flattened and mapped to
     * an ml position by the companion getMlArrayIndex.
     */
    public fun getMl(indices: List<Int>): Double {
        return if (this.ml.size == 1) 
            this.ml.get(0) 
        else {
            val idx = this.indicesToArrayIdx(indices.toMutableList())
            val mlIdx = getMlArrayIndex(idx, this.shape, this.mlAxis, this.ml)
            this.ml.get(mlIdx)
        }
    }
    /**
     * Gives the ml values as a shape with the tensor's rank: one value gives all ones, one per
     * element gives the tensor shape, and any other length is treated as one per ml-axis element.
     * For example, shape [2, 3, 4] with mlAxis 1 and three values gives [1, 3, 1].
     */
    public open fun getMlShape(): List<Int> {
        val mlShape: MutableList<Int>

        if (this.ml.size == 1)
        {
            val NumOfDim = this.shape.size
            mlShape = Calc.getConstList(NumOfDim, 1).toMutableList()
        }
        else if (this.ml.size == Calc.vecProduct(this.shape))
        {
            mlShape = this.shape.toMutableList()
        }        
        else {
            val NumOfDim = this.shape.size
            mlShape = Calc.getConstList(NumOfDim, 1).toMutableList()
            val mlAxis = this.getFixedMlAxis()
            mlShape.set(mlAxis, this.shape.get(mlAxis))
        }
        return mlShape
    }
    
    public fun getMaxMl(): Double {
        return Calc.max(this.ml)
    }
    public fun arrayIdxToIndices(arrIdx: Int): List<Int> {
        return arrIdxToIndices(arrIdx, this.shape)
    }
    public fun indicesToArrayIdx(indices: List<Int>): Int {
        return Calc.indicesToArrayIdx(indices, this.shape)
    }
        
    /**
     * 2- and 4-bit tensors report 8 bits for their ml values; every other width reports nBits
     * itself.
     */
    public val mlNBits: Int
        get() {
            return if (this.nBits == 4 || this.nBits == 2) 8 else this.nBits
        }

    /**
     * Naming _prePad makes the call resolve to the primary constructor instead of back to this
     * one, which has the same positional parameter types.
     */
    constructor(
        _shape: List<Int>,
        _ml: List<Double>,
        _nBits: Int,
        _dnnConvTensorId: String,
        _mlAxis: Int,
        _dynamicAddr: Int,
        _dynamicSize: Int,
        _staticAddr: Int,
        _staticSize: Int,
        _tensorId: String,
        _constFlag: Boolean
    ) : this(
        _shape, _ml, _nBits, _dnnConvTensorId, _mlAxis, _dynamicAddr, _dynamicSize, _staticAddr,
        _staticSize, _tensorId, _constFlag, _prePad = null
    )

    /**
     * Forwards an empty tensorId, not the primary's "null" default, through the eleven-argument
     * constructor above.
     */
    constructor(
        _shape: List<Int>,
        _ml: List<Double>,
        _nBits: Int,
        _dnnConvTensorId: String,
        _mlAxis: Int,
        _dynamicAddr: Int,
        _dynamicSize: Int,
        _staticAddr: Int,
        _staticSize: Int,
        _constFlag: Boolean
    ) : this(
        _shape, _ml, _nBits, _dnnConvTensorId, _mlAxis, _dynamicAddr, _dynamicSize, _staticAddr,
        _staticSize, "", _constFlag
    )

    /**
     * Takes the unsigned flag before constFlag and forwards them in the primary's order. The casts
     * to List keep the call from resolving back to this ArrayList overload.
     */
    constructor(
        _shape: ArrayList<Int>, _ml: ArrayList<Double>, _nBits: Int, _dnnConvTensorId: String, _mlAxis: Int,
        _dynamicAddr: Int, _dynamicSize: Int, _staticAddr: Int, _staticSize: Int, _tensorId: String, _unsignedFlag: Boolean,
        _constFlag: Boolean
    ) : this(
        _shape as List<Int>, _ml as List<Double>, _nBits, _dnnConvTensorId, _mlAxis, _dynamicAddr, _dynamicSize, _staticAddr,
        _staticSize, _tensorId, _constFlag, _unsignedFlag
    )
    constructor(
        _shape: ArrayList<Int>, _ml: ArrayList<Double>, _nBits: Int, _dnnConvTensorId: String, _mlAxis: Int,
        _dynamicAddr: Int, _dynamicSize: Int, _staticAddr: Int, _staticSize: Int, _tensorId: String, _unsignedFlag: Boolean,
        _constFlag: Boolean, _tLayout: TensorLayout
    ) : this(_shape as List<Int>, _ml as List<Double>, _nBits, _dnnConvTensorId, _mlAxis, _dynamicAddr, _dynamicSize, _staticAddr,
        _staticSize, _tensorId, _constFlag, _unsignedFlag, _tLayout = _tLayout
    )
    /**
     * Reorders its arguments into the primary's order: constFlag before the unsigned flag, and
     * simdAxis after the padding lists.
     */
    constructor(
        _shape: List<Int>,
        _ml: List<Double>,
        _nBits: Int,
        _dnnConvTensorId: String,
        _mlAxis: Int,
        _dynamicAddr: Int,
        _dynamicSize: Int,
        _staticAddr: Int,
        _staticSize: Int,
        _tensorId: String,
        _unsignedFlag: Boolean,
        _semantics: List<String>,
        _constFlag: Boolean,
        _axisList: List<Int>,
        _simdAxis: Int,
        _prePad: List<Int>,
        _postPad: List<Int>
    ) : this(
        _shape, _ml, _nBits, _dnnConvTensorId, _mlAxis, _dynamicAddr, _dynamicSize,
        _staticAddr, _staticSize, _tensorId, _constFlag, _unsignedFlag, _semantics, _axisList, _prePad, _postPad, _simdAxis
    )

    constructor(
        _shape: List<Int>,
        _ml: List<Double>,
        _nBits: Int,
        _dnnConvTensorId: String,
        _mlAxis: Int,
        _dynamicAddr: Int,
        _dynamicSize: Int,
        _staticAddr: Int,
        _staticSize: Int,
        _tensorId: String,
        _unsignedFlag: Boolean,
        _semantics: List<String>,
        _constFlag: Boolean,
        _axisList: List<Int>,
        _simdAxis: Int,
        _prePad: List<Int>,
        _postPad: List<Int>,
        _tLayout: TensorLayout
    ) : this(
        _shape, _ml, _nBits, _dnnConvTensorId, _mlAxis, _dynamicAddr, _dynamicSize, _staticAddr,
        _staticSize, _tensorId, _constFlag, _unsignedFlag, _semantics, _axisList, _prePad, _postPad, _simdAxis, _tLayout = _tLayout
    )

    /**
     * Copies shape, ml, axisList and padding into new lists, so edits to the copy leave other
     * unchanged. semantics is passed as the same list, and recurrentValues comes through its
     * getter.
     */
    constructor(other :  TensorDescFlp) : this(
        other.shape.toMutableList() ,other.ml.toMutableList(), other.nBits,other.dnnConvTensorId, other.mlAxis, other.dynamicAddr,
        other.dynamicSize, other.staticAddr, other.staticSize, other.tensorId,other.constFlag, other.unsigned,
        other.semantics, other.axisList.toMutableList(), other.prePad.toMutableList(), other.postPad.toMutableList(), other.simdAxis,
        other.recurrentValues.toMutableList(), other.tensorLayout
    )

    /**
     * Builds random ml values, as a vector when mlAxis is not -1 and as one value when it is, then
     * sets sizes. The ml area is roundUp(ml.size, 32) * 4. Static placement adds 6 per element to
     * it; dynamic placement keeps only the ml area static and uses 3 * roundUp(elements, 32) as
     * dynamicSize.
     */
    constructor(_shape : List<Int>, _nBits: Int, _mlAxis: Int, _minExp: Int, _maxExp: Int, _staticOrDynamic: Boolean, _constFlag: Boolean): this(
        _shape, mutableListOf<Double>(), _nBits, _mlAxis = _mlAxis, _constFlag = _constFlag
    )
    {
        this.randMl(_minExp, _maxExp, this.mlAxis != -1)
        val mlSize = Calc.roundUp(this.ml.size, 32) * 4
        if (_staticOrDynamic) {
            this.staticSize = 6 * Calc.vecProduct(this.shape) + mlSize
            this.dynamicSize = 0
        }
        else {
            this.staticSize = mlSize
            this.dynamicSize = 3 * Calc.roundUp(Calc.vecProduct(this.shape), 32)
        }
    }

    override public fun toString(): String {
        return this.toString(false)
    }

    public fun toString(detailed: Boolean): String {
        // The ml list is printed only when detailed is set or when it holds a single value.
        val mlStr = if (detailed || this.ml.size == 1) ", ml=" + this.ml else ""
        return "TensorDescFlp [shape= " + this.shape + " , nBits= " + this.nBits +
            ", unsigned= " + this.unsigned + " " + mlStr + " , mlAxis= " + this.mlAxis + " , dynamicAddr= " + this.dynamicAddr + " , dynamicSize =" +
            this.dynamicSize + " , staticAddr= " + this.staticAddr +
            " , staticSize= " + this.staticSize + " , constFlag= " + this.constFlag + " , axisList= " + this.axisList +
            " , simdAxis= " + this.simdAxis + " , prePad= " + this.prePad + " , postPad= " +
            this.postPad + " , semantics= " + this.semantics +
            ", dnnConvTensorId=" + this.dnnConvTensorId +
            ", tensorId= " + this.tensorId + 
            " , tensorLayout= " + this.tensorLayout +
            ", recurrentValues= " + this.recurrentValues
    }


    companion object {
        @JvmStatic
        public fun physicalTransform(descFlp: TensorDescFlp): TensorDescFlp {
            val origAxisList = descFlp.axisList
            val origPrePad = descFlp.prePad
            val origPostPad = descFlp.postPad

            val newAxisList = arrayListOf<Int>()
            val newPrePad = arrayListOf<Int>() 
            val newPostPad = arrayListOf<Int>()
            val newShape = arrayListOf<Int>()
            val newDescFlp = TensorDescFlp(descFlp)

            var newMlAxis = descFlp.mlAxis

            for (idx in 0 until origAxisList.size) {
                val newIdx = origAxisList.get(idx)
                newAxisList.add(idx)
                newPrePad.add(0)
                newPostPad.add(0)

                // Empty padding lists count as zero padding on every axis.
                val prePad = if (origPrePad.isEmpty()) 0 else origPrePad.get(newIdx)
                val postPad =  if (origPostPad.isEmpty()) 0 else origPostPad.get(newIdx)
                val padding = prePad + postPad

                newShape.add(descFlp.shape.get(newIdx) + padding)
                // An mlAxis of -1 never equals a loop index, so it stays -1 and still means the
                // last axis.
                if (descFlp.mlAxis == idx) {
                    newMlAxis = origAxisList.indexOf(idx)
                }

            }

            newDescFlp.axisList = newAxisList
            newDescFlp.prePad = newPrePad
            newDescFlp.postPad = newPostPad
            newDescFlp.shape = newShape
            newDescFlp.mlAxis = newMlAxis
            newDescFlp.simdAxis = origAxisList.indexOf(descFlp.simdAxis)

            return newDescFlp
        }

        /**
         * First prepends size-1 axes until the rank is nofDims, shifting axisList, padding,
         * simdAxis and any explicit mlAxis by the number added; for example, [3, 5] to rank 4
         * gives [1, 1, 3, 5]. It then grows axis padDimIdx, counted after that prepending, to the
         * size Calc.getPadRequired gives for padDivisor.
         */
        public fun align(inDesc: TensorDescFlp, nofDims: Int, padDimIdx: Int, padDivisor: Int): TensorDescFlp {
            val outDesc = TensorDescFlp(inDesc)
            val origShape: MutableList<Int> = inDesc.shape
            val origNofDim: Int = origShape.size
            var outShape: MutableList<Int> = origShape.toMutableList()
            if (nofDims > origNofDim) {
                val nofLeadingOnes = nofDims - origNofDim
                for (dimIdx in 0 until nofLeadingOnes) {
                    outShape.add(0, 1)
                }
                
                outDesc.shape = outShape;
                outDesc.axisList = Calc.getSeries(0, 1, nofLeadingOnes) + inDesc.axisList.map { it + nofLeadingOnes }
                outDesc.prePad = Calc.getConstList(nofLeadingOnes, 0) + inDesc.prePad
                outDesc.postPad = Calc.getConstList(nofLeadingOnes, 0) + inDesc.postPad
                outDesc.simdAxis = inDesc.simdAxis + nofLeadingOnes
                if (inDesc.mlAxis != -1) {
                    val newMlAxis = inDesc.mlAxis + nofLeadingOnes;
                    outDesc.mlAxis = newMlAxis;
                }
            }

            val mlPadValue = 1.0
            val dimSize = outDesc.shape[padDimIdx]; 
            val padRequired =  Calc.getPadRequired(dimSize, padDivisor);
            if (padRequired > 0) {
                val newDimSize = dimSize + padRequired
                outShape = outShape.toMutableList()
                outShape[padDimIdx] = newDimSize
                outDesc.shape = outShape
                // The ml list grows with 1.0 values only when it holds one value per element of
                // the padded axis; shared values are left as they are.
                if (padDimIdx == outDesc.getFixedMlAxis() && outDesc.ml.size == dimSize) {
                    val newMl = outDesc.ml.toMutableList()
                    newMl.addAll(Collections.nCopies(padRequired, mlPadValue))
                    outDesc.ml = newMl;
                }
            }
            return outDesc;
        }
      

        /**
         * Grows axis dimIdx by nofPadding. The ml list is extended with mlVal only when dimIdx is
         * the ml axis and the list holds exactly one value per element of that axis.
         */
        public fun padding(
            input: TensorDescFlp, 
            dimIdx: Int, 
            nofPadding: Int,
            mlVal: Double
        ): TensorDescFlp {
            //create output desc object
            val output = TensorDescFlp(input);

            //padding dim idx
            val oldSize = output.shape[dimIdx];
            output.shape.set(dimIdx, oldSize + nofPadding);

            //padding ml idx
            if (dimIdx == output.getFixedMlAxis() && output.ml.size == oldSize) {
                for (idx in 0 until nofPadding) {
                    output.ml.add(mlVal);
                }
            }

            return output;
        }

        public fun paddingByDivisor(
            input: TensorDescFlp, 
            dimIdx: Int, 
            divisor: Int
        ): TensorDescFlp {
            //calculate nof padding
            val oldSize = input.shape[dimIdx];
            // A size of 10 with divisor 4 leaves remainder 2, so 2 elements are added to reach 12.
            // A divisor of 0 throws ArithmeticException.
            val reminder = oldSize % divisor;
            val nofPadding = if (reminder == 0) 0 else divisor - reminder;

            //padding dim idx and ml idx
            return padding(input, dimIdx, nofPadding, 1.0);
        }
        
        @JvmStatic
        public fun arrIdxToIndices(arrIdx : Int, shape: List<Int>): List<Int> {
            val nofDims = shape.size
            var curSize = arrIdx
            val indices = arrayListOf<Int>()
            val order = Calc.getSeries(nofDims - 1, -1, nofDims)
            val revShape = Shape(Calc.reorder(shape, order))
            val distances = revShape.getDimDistances()
            val reversedDistances = Calc.reorder(distances, order)
    
            for (dim in 0 until nofDims) {
                val curInc = reversedDistances[dim];
                val curIndex = floor((curSize / curInc).toDouble()).toInt()
                indices.add(curIndex)
                curSize -= (floor((curSize / curInc).toDouble()) * curInc).toInt()
            }
    
            return indices
        }

        @JvmStatic
        public fun changeTensorDescLayout(tenDescFlp: TensorDescFlp, newTensorLayout: TensorLayout, orderToChangeLayout: MutableList<Int>): TensorDescFlp {
            val tensorDescFlpWithNewLayout = this.permuteTensorDesc(tenDescFlp, orderToChangeLayout)
            tensorDescFlpWithNewLayout.tensorLayout = newTensorLayout
            return tensorDescFlpWithNewLayout
        }

        @JvmStatic
        public fun permuteTensorDesc(tenDescFlp: TensorDescFlp, orderToPermute: MutableList<Int>): TensorDescFlp {
            val legal = tenDescFlp.checkIfPermuteIsLegal()
            if (!legal) {
               throw  RuntimeException("permute is not legal, check ML")
            }
            val tensorDescFlpWithNewLayout = TensorDescFlp(tenDescFlp)
            val permutedShape: MutableList<Int> = Calc.reorder(tenDescFlp.shape, orderToPermute).toMutableList()
            val prePadHwc: List<Int> = Calc.reorder(tenDescFlp.prePad, orderToPermute)
            val postPadHwc: List<Int> = Calc.reorder(tenDescFlp.postPad, orderToPermute)
            val axisOrder: List<Int> = Calc.getOrder(tenDescFlp.axisList, orderToPermute)
            val simdAxis: Int = orderToPermute.indexOf(tenDescFlp.simdAxis)
            val realMlAxis: Int = if ((tenDescFlp.mlAxis == -1)) tenDescFlp.shape.size - 1 else tenDescFlp.mlAxis
            // An mlAxis of -1 stays -1 only if the last axis is still last. With order [2, 0, 1]
            // on a rank-3 tensor, the last axis moves to position 0, so mlAxis becomes 0.
            val mlAxis: Int = if ((tenDescFlp.mlAxis == -1) && orderToPermute.last() == realMlAxis) -1 else orderToPermute.indexOf(realMlAxis)
            val mlShape = getMlShape(tenDescFlp.ml.size, Shape(tenDescFlp.shape), realMlAxis)


            tensorDescFlpWithNewLayout.shape = permutedShape
            tensorDescFlpWithNewLayout.axisList = axisOrder
            tensorDescFlpWithNewLayout.simdAxis = simdAxis
            tensorDescFlpWithNewLayout.prePad = prePadHwc
            tensorDescFlpWithNewLayout.postPad = postPadHwc
            tensorDescFlpWithNewLayout.mlAxis = mlAxis
            tensorDescFlpWithNewLayout.ml = permuteMl(
                tensorDescFlpWithNewLayout.ml.toDoubleArray(),
                mlShape, orderToPermute
            ).toMutableList()

            return tensorDescFlpWithNewLayout
        }

        @JvmStatic
        private fun getMlShape(mlSize : Int, tensorShape: Shape, mlAxis: Int): Shape {
            // One value gives shape [1], and one per ml-axis element gives [mlSize]. Any other
            // length is laid out over the reversed tensor shape, so only that case has more than
            // one dimension.
            return if (mlSize == 1) Shape(intArrayOf(1)) else if (mlSize == tensorShape.getDimSizes(mlAxis)) Shape(intArrayOf(mlSize)) else Shape.reverse(tensorShape)
        }


        @JvmStatic
        private fun permuteMl(mlData: DoubleArray, mlShape : Shape, orderToPermute: List<Int>): DoubleArray {
            if (mlShape.getNumOfDim() == 1) { // a one-dimensional ml needs no permutation
                return mlData
            }
            val dimSizes = mlShape.getDimSizes()
            // The data is laid out over reversed axes, so the order is reversed and each axis
            // number mirrored: [2, 0, 1] on three axes becomes [1, 2, 0].
            return Calc.permuteData(dimSizes, mlData, orderToPermute.reversed().map { dimSizes.size - 1 - it })
           
        }


        @JvmStatic
        public fun getMlArrayIndex(arrIdx: Int, shape: List<Int>, mlAxis: Int, ml: List<Double>): Int {
            return if (ml.size == 1) {
                0
            } else if (ml.size == Calc.vecProduct(shape)) {
                arrIdx
            } else {
                val indices = arrIdxToIndices(arrIdx, shape)
                indices.get(if (mlAxis == -1) shape.size - 1 else mlAxis)
            }
        }

        @JvmStatic
        public fun logicIndexToPhyIndex(logicIndList: List<Int> , axisOrder: List<Int>, simdAxis: Int, simdSize : Int)
                : List<Int> {
        // permute into physical order, replace the simd axis index by its quotient
        // and put the remainder in front.
       
            val phyOrderIndList = Shape.permute(Shape(logicIndList), axisOrder).getDimSizes()
            // If the permuted list is [2, 5], the SIMD axis sits at physical position 1 and
            // simdSize is 4, then 5 splits into quotient 1 and remainder 1, giving [1, 2, 1]; the
            // result has one more entry than the input.
            val simdPhyAxis = axisOrder.indexOf(simdAxis)
            val indexOnSimd = phyOrderIndList[simdPhyAxis]
            val simdMod = indexOnSimd % simdSize
            val simdDiv = indexOnSimd / simdSize
            val updatedPhyOrderIndList = phyOrderIndList.toMutableList()
            updatedPhyOrderIndList[simdPhyAxis] = simdDiv
            updatedPhyOrderIndList.add(0,simdMod)
            return  updatedPhyOrderIndList
        }
    }
}
