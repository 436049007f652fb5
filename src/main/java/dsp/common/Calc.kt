package dsp.common

import dsp.common.tensorflp.TensorDescFlp

import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Matcher
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.math.tanh

object Calc {

    // log2 lookup table for the powers of 2 from 2^-31 to 2^31
    @JvmStatic
    var log2Map =  HashMap<Double,Int>(63)

    @JvmStatic
    var secureRandom : SecureRandom?
    init {
        for (ii in -31..31) {
            log2Map[Math.pow(2.0,ii.toDouble())] = ii
        }
        try {
            // SHA1PRNG seeded through setSeed before its first output produces a sequence that
            // depends only on the seed. This is why setSeed builds a new instance each time rather
            // than adding to the current one.
            secureRandom = SecureRandom.getInstance("SHA1PRNG")
        }
        catch (nsae : NoSuchAlgorithmException) {
            nsae.printStackTrace()
            // Rethrowing from the object's initializer makes the first access to Calc fail with
            // ExceptionInInitializerError.
            throw nsae
        }
    }


    /** Description:
     * A   B   Result
     * 1   1   0 (arbitrary choice)
     * 0   1   1
     * 1   0   0
     * 0   0   0 (arbitrary choice)
     **/
    @JvmStatic
    fun maxIdx(a: Int, b:Int) : Int = if (a >= b) 0 else 1


    /** Description:
     * A   B   Result
     * 1   1   *
     * 0   1   0
     * 1   0   1
     * 0   0   *
     **/
    @JvmStatic
    fun minIdx(a: Int, b:Int) : Int = if (a < b) 0 else 1


    /** Description:
     * calculates the multiple product of all items in vec
     **/
    @JvmStatic
    fun vecProduct(vec: List<Int>) = vec.fold(1) { acc, elem -> acc * elem }


    /** Description:
     * calculates the multiple product of all items in vec
     **/
    @JvmStatic
    fun vecProduct(vec: Array<Int>) = vec.fold(1) { acc, elem -> acc * elem }


    /** Description:
     * calculates the multiple product of all items in vec
     **/
    @JvmStatic
    fun vecProduct(vec: IntArray) = vec.fold(1) { acc, elem -> acc * elem }


    /** Description:
     * calculates the multiple product of all items in vec
     **/
    @JvmStatic
    fun vecProduct(vec: DoubleArray) = vec.fold(1.0){ acc, elem -> acc * elem }

    /** Description:
     * Performs element-wise operation abs on vec0 and returns result of same size
     *
     */
    @JvmStatic
    fun vecAbs(vec: IntArray)  = IntArray(vec.size) {idx -> Math.abs(vec[idx])}

    /** Description:
     * Performs element-wise operation abs on vec0 and returns result of same size
     *
     */
    @JvmStatic
    fun vecAbs(vec: DoubleArray)  = DoubleArray(vec.size) {idx -> Math.abs(vec[idx])}

    /** Description:
     * Performs element-wise operation repetition of entire vec for num times
     *
     */
    @JvmStatic
    fun vecRep(vec :IntArray, num: Int) = IntArray(num * vec.size) {idx -> vec[idx % vec.size]}

    @JvmStatic
    fun elementRep(element :Int, num: Int) = IntArray(num) {element}

    /** Description:
     * Splits vec into 'nofVecs' equal parts and reverses each part
     * For example, vecSwipe([1,2,3,4,5,6],2) -> [3,2,1,6,5,4]
     *
     */
    @JvmStatic
    fun vecSwipe(vec: IntArray, nofVecs: Int) : IntArray {
        // Elements past nofVecs * (size / nofVecs) are left out of the result. nofVecs of 0 throws
        // ArithmeticException.
        var res = intArrayOf()
        val numOfElemInVector = vec.size / nofVecs
        for (vectorNum in 0 until nofVecs){
            val vectorStart = numOfElemInVector * vectorNum
            val vectorEnd = vectorStart + numOfElemInVector - 1
            res += vec.slice(IntRange(vectorStart, vectorEnd)).reversed()
        }
        return res
    }


    /** Description:
     * calculates the sum of all items in vec
     **/
    @JvmStatic
    fun vecAcc(vec: List<Int>) = vec.fold(0) { acc, elem -> acc + elem }


    /** Description:
     * calculates the sum of all items in vec
     **/
    @JvmStatic
    fun vecAcc(vec: IntArray) = vec.fold(0) { acc, elem -> acc + elem }


    /** Description:
     * calculates the sum of all items in vec
     **/
    @JvmStatic
    fun vecAcc(vec: DoubleArray) = vec.fold(0.0) { acc, elem -> acc + elem }


    /** Description:
     * Performs element-wise multiplication on vec0, vec1 and returns result of same size
     *
     **/
    @JvmStatic
    fun vecMul(vec0: List<Int>, vec1: List<Int>): List<Int> = List(vec0.size){idx-> vec0[idx] * vec1[idx] }


    /** Description:
     * Performs element-wise multiplication on vec0, scalar and returns result of same size
     *
     **/
    @JvmStatic
    fun vecMul(vec0: List<Double>, scalar: Double): List<Double> = List(vec0.size){idx-> vec0[idx] * scalar }

    /** Description:
     * Performs element-wise multiplication on vec0, vec1 and returns result of same size
     *
     **/
    @JvmStatic
    fun vecMul(vec0: DoubleArray, vec1: DoubleArray): DoubleArray = DoubleArray(vec0.size){idx-> vec0[idx] * vec1[idx] }


    /** Description:
     * Performs element-wise multiplication on vec0, scalar and returns result of same size
     *
     **/
    @JvmStatic
    fun vecMul(vec0: DoubleArray, scalar: Double): DoubleArray = DoubleArray(vec0.size){idx-> vec0[idx] * scalar }

    /** Description:
     * Performs element-wise multiplication on vec0, vec1 and returns result of same size
     *
     **/
    @JvmStatic
    fun vecMul(vec0: IntArray, vec1: IntArray): IntArray = IntArray(vec0.size){idx-> vec0[idx] * vec1[idx] }


    /** Description:
     * Performs element-wise multiplication on vec0, scalar and returns result of same size
     **/
    @JvmStatic
    fun vecMul(vec0: IntArray, scalar: Int): IntArray = IntArray(vec0.size){idx-> vec0[idx] * scalar }

    /** Description:
     * Performs element-wise division on vec0, vec1 and returns result of same size
     * Input is valid only if checks are passed (otherwise will throw exception)
     **/
    @JvmStatic
    fun vecDivide(vec0: java.util.ArrayList<Int>, vec1: java.util.ArrayList<Int>): List<Int>
    {
        // assert runs only when JVM assertions are enabled. Without them, a zero divisor still
        // throws ArithmeticException, and non-divisible elements are truncated toward zero.
        assert(!vec1.contains(0)) { "can't divide by zero" }
        assert(vec0.size == vec1.size) {"List must be with same size"}
        return java.util.ArrayList(vec0.mapIndexed{idx, elem ->
            assert((Math.floorMod(vec0[idx],vec1[idx])) == 0) {"vec0[$idx] is not divided by vec1[$idx]"}
            vec0[idx] / vec1[idx]
        })
    }


    /** Description:
     * Performs element-wise DivCeil operation [ceil(a/b)] on vec0, vec1 and returns result of same size
     * Input is valid only if checks are passed (otherwise will throw exception)
     **/

    @JvmStatic
    fun vecDivCeil(vec0: List<Int>,vec1: List<Int>): List<Int>
    {
        assert( vec0.size == vec1.size ) {"List must be with same size"}
        assert(!vec1.contains(0)){"can't divide by zero"}
        // Division goes through double, so 7/2 gives 4 and -7/2 gives -3.
        return ArrayList<Int>(vec0.mapIndexed{idx: Int, elem: Int ->(Math.ceil(vec0[idx].toDouble()/vec1[idx])).toInt()})
    }


    /** Description:
     * Performs DivCeil operation [ceil(a/b)]
     **/
    @JvmStatic
    fun divCeil(num:Int,den:Int): Int
    {
        // A zero den gives an infinite quotient, which toInt saturates to Int.MAX_VALUE or
        // Int.MIN_VALUE. 0/0 gives 0.
        return (Math.ceil(num.toDouble()/den)).toInt()
    }


    /** Description:
     * Performs element-wise division on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecDivide(vec0: DoubleArray, vec1: DoubleArray): DoubleArray
    {
        assert( vec0.size == vec1.size ) {"List must be with same size"}
        // A zero divisor yields 0.0 for that element.
        return DoubleArray(vec0.size){ idx : Int -> if (vec1[idx] == 0.0) 0.0 else vec0[idx] / vec1[idx]}
    }


    /** Description:
     * Performs element-wise division on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecDivideInf(vec0: DoubleArray, vec1: DoubleArray): DoubleArray
    {
        assert( vec0.size == vec1.size ) {"List must be with same size"}
        // A zero divisor yields the finite Double.MAX_VALUE, whatever the numerator's sign.
        return DoubleArray(vec0.size){ idx : Int -> if (vec1[idx] == 0.0) Double.MAX_VALUE else vec0[idx] / vec1[idx]}
    }


    /** Description:
     * Performs element-wise division on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecDividePlusMinusInf(vec0: DoubleArray, vec1: DoubleArray): DoubleArray
    {
        assert( vec0.size == vec1.size ) {"List must be with same size"}
        // Over a zero divisor, a negative numerator gives NEGATIVE_INFINITY. All other numerators,
        // including 0.0, give Double.MAX_VALUE.
        return DoubleArray(vec0.size){ idx : Int -> if (vec1[idx] == 0.0 && vec0[idx] < 0.0) Double.NEGATIVE_INFINITY else if (vec1[idx] == 0.0) Double.MAX_VALUE else vec0[idx] / vec1[idx]}
    }


    /** Description:
     * Performs element-wise addition on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecAdd(vec0: java.util.ArrayList<Int>, vec1: java.util.ArrayList<Int>): List<Int>
            = java.util.ArrayList(vec0.mapIndexed{ idx, elem -> vec0[idx] + vec1[idx]})


    /** Description:
     * Performs element-wise addition on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecAdd(vec0: List<Int>, vec1: List<Int>): List<Int>
            = List(vec0.size){ idx : Int -> vec0[idx] + vec1[idx] }


    /** Description:
     * Performs element-wise addition on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecAdd(vec0: DoubleArray, vec1: DoubleArray): DoubleArray
            = DoubleArray(vec0.size){ idx : Int -> vec0[idx] + vec1[idx] }


    /** Description:
     * Performs element-wise addition on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecAdd(vec0: LongArray, vec1: IntArray): LongArray
            = LongArray(vec0.size){ idx : Int -> vec0[idx] + vec1[idx] }

    @JvmStatic
    fun vecAdd(vec0: LongArray, vec1: LongArray): LongArray
            = LongArray(vec0.size){ idx : Int -> vec0[idx] + vec1[idx] }


    /** Description:
     * Performs element-wise addition on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecAdd(vec0: IntArray, vec1: IntArray): IntArray
            = IntArray(vec0.size){ idx : Int -> vec0[idx] + vec1[idx] }

    @JvmStatic
    fun vecAdd(vec0: IntArray, scalar: Int): IntArray
            = IntArray(vec0.size){ idx : Int -> vec0[idx] + scalar }

    @JvmStatic
    fun vecAdd(vec0: DoubleArray, scalar: Double): DoubleArray
            = DoubleArray(vec0.size){ idx : Int -> vec0[idx] + scalar }

    /** Description:
     * Performs element-wise subtraction on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecSubtract(vec0: java.util.ArrayList<Int>, vec1: java.util.ArrayList<Int>): List<Int>
            = java.util.ArrayList(vec0.mapIndexed{ idx, elem -> vec0[idx] - vec1[idx]})


    /** Description:
     * Performs element-wise subtraction on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecSubtract(vec0: List<Int>, vec1: List<Int>): List<Int>
            = List(vec0.size){ idx : Int -> vec0[idx] - vec1[idx] }

    /** Description:
     * Performs element-wise subtraction on vec0, vec1 and returns result of same size
     **/
    @JvmStatic
    fun vecSubtract(vec0: DoubleArray, vec1: DoubleArray): DoubleArray
            = DoubleArray(vec0.size){ idx : Int -> vec0[idx] - vec1[idx] }

    @JvmStatic
    fun vecSubtract(vec0: IntArray, vec1: IntArray): IntArray
            = IntArray(vec0.size){ idx : Int -> vec0[idx] - vec1[idx] }


    /** Description:
     * Subtracts each element of vec from scalar and returns result of same size
     *
     **/
    @JvmStatic
    fun vecSubtract(scalar: Int, vec : IntArray)
            =IntArray(vec.size){ idx : Int -> scalar - vec[idx] }

    @JvmStatic
    fun vecSubtract(vec: IntArray, scalar: Int)
            =IntArray(vec.size){ idx : Int -> vec[idx] - scalar }

    @JvmStatic
    fun vecMax(vec0 : IntArray, vec1 : IntArray)
        =IntArray(vec0.size){ idx : Int -> Math.max(vec0[idx],vec1[idx]) }

    @JvmStatic
    fun vecMax(vec0 : DoubleArray, vec1 : DoubleArray)
            =DoubleArray(vec0.size){ idx : Int -> Math.max(vec0[idx],vec1[idx]) }

    @JvmStatic
    fun vecMax(vec0 : DoubleArray, scalar: Double)
            =DoubleArray(vec0.size){ idx : Int -> Math.max(vec0[idx],scalar) }

    /**
     * This uses Calc.min(a, b).
     */
    @JvmStatic
    fun vecMin(vec0 : IntArray, vec1 : IntArray)
        =IntArray(vec0.size){ idx : Int -> min(vec0[idx],vec1[idx]) }

    @JvmStatic
    fun vecMin(vec0 : DoubleArray, vec1 : DoubleArray)
            =DoubleArray(vec0.size){ idx : Int -> Math.min(vec0[idx],vec1[idx]) }

    @JvmStatic
    fun vecMin(vec0 : DoubleArray, scalar: Double)
            =DoubleArray(vec0.size){ idx : Int -> Math.min(vec0[idx],scalar) }

    /**
     * Each shift count is masked to its low 5 bits, as with shl.
     */
    @JvmStatic
    fun vecShl(vec0: IntArray, vec1: IntArray)
            = IntArray(vec0.size) {idx : Int -> vec0[idx] shl vec1[idx]}

    /**
     * require checks even without JVM assertions. Products and sums wrap on Int overflow.
     */
    @JvmStatic
    fun dotProduct(vec0: IntArray , vec1: IntArray): Int {
        require(vec0.size == vec1.size)
        return vec0.toList().zip(vec1.toList()) { a, b -> a * b }.sum()
    }

    @JvmStatic
    fun dotProduct(vec0: DoubleArray , vec1: DoubleArray): Double {
        require(vec0.size == vec1.size)
        return vec0.toList().zip(vec1.toList()) { a, b -> a * b }.sum()
    }

    @JvmStatic
    fun dotProduct(vec0: List<Int> , vec1: List<Int>): Int {
        require(vec0.size == vec1.size)
        return vec0.zip(vec1) { a, b -> a * b }.sum()
    }

    @JvmStatic
    fun getConstArray(length: Int, constVal:Double) = DoubleArray(length) {constVal}

    @JvmStatic
    fun getConstArray(length: Int, constVal:Int) = IntArray(length) {constVal}

    @JvmStatic
    fun getConstArray(length: Int, constVal:Boolean) = BooleanArray(length) {constVal}

    /**
     * Unlike getSequencedList, a length of 0 gives an empty list.
     */
    @JvmStatic
    fun getSequenceList(length: Int) = List(length) {it}

    @JvmStatic
    fun getConstList(length: Int, constVal:Int) = List(length) {constVal}

    @JvmStatic
    fun getConstList(length: Int, constVal:Boolean) = List(length) {constVal}

    /**
     * Dividing by 2^n and flooring rounds toward negative infinity, which matches shr. For
     * example, -5 shifted by 1 gives -3. A negative nofShifts multiplies instead: 3 shifted by -2
     * gives 12.
     */
    @JvmStatic
    fun arithmeticRightShift(x: Int, nofShifts: Int) : Int
        =  if (nofShifts == 0) x else Math.floor(x / Math.pow(2.0, nofShifts.toDouble())).toInt()

    @JvmStatic
    fun arithmeticRightShift(x: IntArray, nofShifts: Int) : IntArray
            =  IntArray(x.size){ arithmeticRightShift(x[it], nofShifts)}

    @JvmStatic
    fun sum(arr: DoubleArray): Double = arr.fold(0.0) { acc, curr -> acc + curr }

    @JvmStatic
    fun sum(arr: IntArray): Int = arr.fold(0) { acc, curr -> acc + curr }

    /**
     * A negative count shifts right with sign extension. Kotlin shifts use only the low 5 bits of
     * the count, so 32 or more wraps around.
     */
    @JvmStatic
    fun arithmeticLeftShift(x: Int, nofShifts: Int) : Int
            =  if (nofShifts == 0) x else if (nofShifts > 0) x shl nofShifts else x shr -nofShifts

    @JvmStatic
    fun arithmeticLeftShift(x: IntArray, nofShifts: Int) : IntArray
            =  IntArray(x.size){ arithmeticLeftShift(x[it], nofShifts)}

    @JvmStatic
    fun floor(x: DoubleArray) : DoubleArray
            =  DoubleArray(x.size){ Math.floor(x[it])}

    /**
     * This is the ceiling of the logarithm, so [8, 9] in base 2 gives [3, 4]. Zero maps to 0
     * instead of -Infinity.
     */
    @JvmStatic
    fun vecLog(vec: IntArray, base:Int) : IntArray
            =  IntArray(vec.size){ if (vec[it] == 0) 0 else Math.ceil(Math.log(vec[it].toDouble())/Math.log(base.toDouble())).toInt() }


    @JvmStatic
    fun setNewSecureRandomInstance() {
        try {
            secureRandom = SecureRandom.getInstance("SHA1PRNG")
        } catch (nsae : NoSuchAlgorithmException) {
            nsae.printStackTrace()
            throw nsae
        }
    }

    /**
     * All random helpers share this one instance, so seeding here also changes the sequence seen
     * by every later unseeded call. If getInstance fails, the previous instance is kept and the
     * seed is added to it.
     */
    @JvmStatic
    fun setSeed(seed: Long) {
        try {
            secureRandom =  SecureRandom.getInstance("SHA1PRNG")
        }
        catch (nsae : NoSuchAlgorithmException)
        {
            nsae.printStackTrace()
        }
        secureRandom!!.setSeed(seed)
    }

    @JvmStatic
    fun getRandomBoolean()  :Boolean {
        return secureRandom!!.nextBoolean()
    }

    @JvmStatic
    fun getRandomDouble()   :Double {
        return secureRandom!!.nextDouble()
    }

    /**
     * The same seed always returns the same value, because each call reseeds a fresh instance.
     */
    @JvmStatic
    fun getRandomDouble(seed : Long) : Double {
        setSeed(seed)
        return getRandomDouble()
    }


    /**
     * The values lie in [-tightness * ML, tightness * ML).
     */
    @JvmStatic
    fun randVec(length: Int, ML: Double, tightness: Double) : DoubleArray
            =  DoubleArray(length){2 * (tightness * (getRandomDouble() - 0.5))  * ML}

    /**
     * Generate a random vector with floats between -0.5 to 0.5
     */
    @JvmStatic
    fun randFloat(length: Int) : DoubleArray
            =  DoubleArray(length){(getRandomDouble() - 0.5)}

    /**
     * Generate matrix with random double elements with magnitude MaxLevel
     * @param N matrix height
     * @param M matrix width
     * @param ML maximum value of random element
     * @return Random matrix of N rows, each of M elements
     */
    @JvmStatic
    fun randMat(N: Int, M: Int, ML: Double) : Array<DoubleArray>
            =  Array(N){DoubleArray(M){2 * (getRandomDouble() - 0.5)  * ML}}


    @JvmStatic
    fun getRandomInt(min: Int, max: Int) : Int
    {
        // nextInt throws IllegalArgumentException unless range is positive. This means max < min
        // fails, and so does a span wide enough to overflow Int.
        val range : Int = max - min + 1
        return secureRandom!!.nextInt(range) + min
    }


    /**
     * Input(s) n,m(inclusive) is(are): int
     * @return output : int
     */
    @JvmStatic
    fun randInt(n: Int, m: Int) : Int {
        assert(n <= m) {"first value must be smaller or equal to second value"}
        // floor((m - n + 1) * u) with u in [0,1) lies in 0..m-n. For example, n = 3, m = 5, u =
        // 0.9 gives floor(2.7) = 2, so the result is 5.
        return n + Math.floor(( (m - n) + 1) * getRandomDouble()).toInt()
    }


    /**
     * Input(s) n,m(inclusive) is(are): int
     * @return output : int
     */
    @JvmStatic
    fun randInt(seed: Long, n: Int, m: Int) : Int {
        assert(n <= m) {"first value must be smaller or equal to second value"}
        return n + Math.floor(( (m - n) + 1) * getRandomDouble(seed)).toInt()
    }


    /**
     * Input(s) n,m(inclusive) is(are): long
     * @return output : int
     */
    fun randInt(seed: Long, n: Long, m: Long) : Int {
        assert(n <= m) {"first value must be smaller or equal to second value"}
        // The offset is computed as a Long and only the final sum is narrowed to Int.
        return (n + Math.floor(( (m - n) + 1) * getRandomDouble(seed)).toLong()).toInt()
    }


    /**
     * Input(s) n,m(inclusive) is(are): int
     * @return output : IntArray
     */
    @JvmStatic
    fun randInt(n: Int, m: Int, length: Int) : IntArray
            =  IntArray(length) { randInt(n, m)}

    /**
     * Input(s) n,m(inclusive) is(are): int
     * @return output : IntArray
     */
    @JvmStatic
    fun randInt(seed: Long, n: Int, m: Int, length: Int) : IntArray
    {
        // Element k equals randInt(seed + 1000 * k, n, m). Base seeds 1000 apart therefore produce
        // shifted copies of the same elements.
        val output = IntArray(length)

        var currentSeed = seed
        for (idx in 0 until length)
        {
            output[idx] = randInt(currentSeed, n.toLong(), m.toLong())
            currentSeed += 1000
        }
        return output
    }


    /**
     * Input(s) n,m(inclusive) is(are): int
     * tightness: double
     * @return output : IntArray
     */
    @JvmStatic
    fun randInt(n: Int, m: Int, length: Int, tightness: Double) : IntArray
            =  IntArray(length){ Math.floor(randInt(n, m) * tightness).toInt()}

    /**
     * Generate a vector (size length) with random ints according to nofBits (e.g., if nofBits=3 then will get 8 number every call (3 bits represent 2^3=8 numbers)  )
     * @param maxInt   maximum value of the integers in the vector
     * @param minInt   minimum value of the integers in the vector
     * @param nofBits  sets the resolution of the number
     * @return IntArray result of the random
     */

    @JvmStatic
    fun randInt(seed : Long? = null, maxInt:Int, minInt:Int,
                nofBits:Int, length:Int, tightness:Double) : IntArray
    {
        // Generate random vector according to nofBits
        if (seed != null) {
            // The raw value is 2^nofBits * (u, or u - 0.5 when minInt is negative) * tightness.
            // toInt truncates it toward zero, and then it is clamped to [minInt, maxInt]. For
            // example, nofBits = 8, signed, u = 0.75 gives 64. With tightness 1 the raw range is
            // [-128, 128), so the top is clamped to 127. This branch reseeds once and then draws
            // all elements.
            setSeed(seed)
            return IntArray(length) {
                Math.max(
                    minInt,
                    min(maxInt,(Math.pow(2.0, nofBits.toDouble()) * (getRandomDouble() - (if (minInt < 0) 0.5 else 0.0)) * tightness).toInt())
                )
            }
        }
        else {
            return IntArray(length) {
                Math.max(
                    minInt,
                    min(maxInt,(Math.pow(2.0, nofBits.toDouble()) * (getRandomDouble() - (if (minInt < 0) 0.5 else 0.0)) * tightness).toInt())
                )
            }
        }
    }

    /**
     * Generate a vector (size length) with random ints according to nofBits (e.g., if nofBits=3 then will get 8 number every call (3 bits represent 2^3=8 numbers)  )
     * @param nofBits                     sets the resolution of the number
     * @param length                      number of elements to generate
     * @param tightness                   sets the actual range of the random numbers:
     *       For example, for nofBits = 8, length=4, tightness = 1:
     *       minInt=-128, maxInt=127
     *       and 4 numbers are generated in range -128..127
     * @return IntArray result of the random
     */
    @JvmStatic
    fun randInt(nofBits:Int, length:Int, tightness:Double) : IntArray
    {
        // The two's complement range for nofBits: 8 gives maxInt 127 and minInt -128.
        val maxInt = (Math.pow(2.0, (nofBits - 1).toDouble()) - 1).toInt()
        val minInt = (-1 * Math.pow(2.0, (nofBits - 1).toDouble())).toInt()
        return randInt(maxInt=maxInt, minInt=minInt, nofBits=nofBits, length=length, tightness=tightness)
    }

    /**
     * Generate a vector (size length) with random ints according to nofBits (e.g., if nofBits=3 then will get 8 number every call (3 bits represent 2^3=8 numbers)  )
     * @param nofBits                     sets the resolution of the number
     * @param length                      number of elements to generate
     * @param tightness                   sets the actual range of the random numbers:
     *       For example, for nofBits = 8, length=4, tightness = 1:
     *       minInt=-128, maxInt=127
     *       and 4 numbers are generated in range -128..127
     * @return IntArray result of the random
     */
    @JvmStatic
    fun randInt(seed: Long, nofBits:Int, length:Int, tightness:Double) : IntArray
    {
        val maxInt = (Math.pow(2.0, (nofBits - 1).toDouble()) - 1).toInt()
        val minInt = (-1 * Math.pow(2.0, (nofBits - 1).toDouble())).toInt()
        return randInt(seed, maxInt, minInt, nofBits, length,tightness)
    }


    /**
     * Generate a vector (size length) with random unsigned ints according to nofBits (e.g., if nofBits=3 then will get 8 number every call (3 bits represent 2^3=8 numbers)  )
     * @param nofBits                     sets the resolution of the number
     * @param length                      number of elements to generate
     * @param tightness                   sets the actual range of the random numbers from 0:
     *       For example, for nofBits = 8, length=4, tightness = 1:
     *       minInt=0, maxInt=255
     * @return IntArray result of the random
     */
    @JvmStatic
    fun randUnsignedInt(nofBits:Int, length:Int, tightness:Double) : IntArray
    {
        // The full unsigned range: 8 gives maxInt 255.
        val maxInt = (Math.pow(2.0, (nofBits).toDouble()) - 1).toInt()
        val minInt = 0
        return randInt(maxInt=maxInt, minInt=minInt, nofBits=nofBits, length=length, tightness=tightness)
    }


    /**
     * Generate a vector (size length) with random unsigned ints according to nofBits (e.g., if nofBits=3 then will get 8 number every call (3 bits represent 2^3=8 numbers)  )
     * @param nofBits                     sets the resolution of the number
     * @param length                      number of elements to generate
     * @param tightness                   sets the actual range of the random numbers from 0:
     *       For example, for nofBits = 8, length=4, tightness = 1:
     *       minInt=0, maxInt=255
     * @return IntArray result of the random
     */
    @JvmStatic
    fun randUnsignedInt(seed : Long, nofBits:Int, length:Int, tightness:Double) : IntArray
    {
        val maxInt = (Math.pow(2.0, (nofBits).toDouble()) - 1).toInt()
        val minInt = 0
        return randInt(seed, maxInt=maxInt, minInt=minInt, nofBits=nofBits, length=length, tightness=tightness)
    }

    /**
     * Any x at or above maxVal is replaced by setVal.
     */
    @JvmStatic
    fun ConditionalSet(x: Int, maxVal:Int, setVal:Int) : Int =
        if (x < maxVal)  x else setVal

    /**
     * A new formatter is built on each call, because SimpleDateFormat instances are not
     * thread-safe. "S" is milliseconds without zero padding.
     */
    @JvmStatic
    val dateAndTimeStr : String
        get() {
            val date = Date()
            val dateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_S")
            return dateFormat.format(date)
        }

    /**
     * A separator is inserted only when neither side already has one. If both have one, both are
     * kept. A path1 starting with "." or a path2 containing "." returns without a trailing
     * separator. Otherwise a trailing separator is added to path2.
     */
    @JvmStatic
    fun concatePaths(path1: String, path2: String): String {
        var path1temp = path1
        var path2temp = path2
        if (!(path1temp.endsWith(SystemSettings.FILE_SEP)) && !(path2temp.startsWith(SystemSettings.FILE_SEP)))
            path1temp += SystemSettings.FILE_SEP
        if (path1temp.startsWith(".")) {//current directory
            return path1temp + path2temp
        }

        if (path2temp.contains(".")) {//it's a file. appending a file to dir doesn't need a trailing separator
            return path1temp + path2temp
        }
        if (!(path2temp.endsWith(SystemSettings.FILE_SEP)))
            path2temp += SystemSettings.FILE_SEP
        return path1temp + path2temp
    }

    /**
     * Paths are joined pairwise from the end and the pair results are concatenated as plain
     * strings. With an odd count, the first path is joined to the rest through concatePaths. No
     * paths give an empty string.
     */
    @JvmStatic
    fun fullfile(vararg paths: String): String {
        var fullPath = ""
        var n = paths.size - 1
        while (n > 0) {
            fullPath = concatePaths(paths[n - 1], paths[n]) + fullPath
            n -= 2
        }
        if (n == 0)
            fullPath = concatePaths(paths[0], fullPath)
        return fullPath
    }


    /**
     * The result is in decibels: 10 * log10 of the mean squared error normalised by maxLevel.
     * Errors of 0.1 with level 1 give a mean of 0.01, which is -20 dB. Identical arrays give
     * -Infinity and empty arrays give NaN. maxLevel needs at least calcVec.size entries.
     */
    @JvmStatic
    fun meanSquareRelativeError(calcVec: DoubleArray, refVec: DoubleArray, maxLevel: DoubleArray) : Double
    {
        assert(calcVec.size == refVec.size) {"both array must have equal lengths"}
        var sum = 0.0
        for (idx in calcVec.indices) {
            sum += Math.pow((refVec[idx] - calcVec[idx]) / maxLevel[idx], 2.0);
        }
        return 10 * Math.log10(sum / calcVec.size)
    }

    @JvmStatic
    fun meanSquareRelativeError(calcVec: DoubleArray, refVec: DoubleArray, maxLevel: Double) : Double
    {
        return meanSquareRelativeError(calcVec, refVec, Calc.getConstArray(calcVec.size, maxLevel))
    }

    @JvmStatic
    fun meanSquareRelativeError(calcVec: DoubleArray, refVec: DoubleArray, log2Ml: IntArray) : Double
    {
        assert(calcVec.size == refVec.size) {"both array must have equal lengths"}
        // log2Ml holds exponents, so each level is 2^exponent.
        var ml= DoubleArray(log2Ml.size ){idx -> Math.pow(2.0, log2Ml[idx].toDouble())}
        return meanSquareRelativeError(calcVec, refVec, ml)
    }

    /**
     * Uses the same dB scale, but over the largest normalised squared error. Starting from 0.0
     * means identical arrays give -Infinity.
     */
    @JvmStatic
    fun maxSquareRelativeError(calcVec: DoubleArray, refVec: DoubleArray, maxLevel: DoubleArray) : Double
    {
        assert(calcVec.size == refVec.size) {"both array must have equal lengths"}
        var currMax = 0.0
        for (idx in 0 until calcVec.size) {
            currMax = Math.max(currMax, Math.pow((refVec[idx] - calcVec[idx]) / maxLevel[idx], 2.0))
        }
        return 10 * Math.log10(currMax)
    }

    @JvmStatic
    fun maxSquareRelativeError(calcVec: DoubleArray, refVec: DoubleArray, maxLevel: Double) : Double
    {
        return maxSquareRelativeError(calcVec, refVec, Calc.getConstArray(calcVec.size, maxLevel))
    }

    @JvmStatic
    fun maxSquareRelativeError(calcVec: DoubleArray, refVec: DoubleArray, log2Ml: IntArray) : Double
    {
        assert(calcVec.size == refVec.size) {"both array must have equal lengths"}
        // Define ml
        var ml= DoubleArray(log2Ml.size ){idx -> Math.pow(2.0, log2Ml[idx].toDouble())}
        return maxSquareRelativeError(calcVec, refVec, ml)
    }

    @JvmStatic
    fun arrayToList(x : IntArray) : ArrayList<Int> {
        return x.toCollection(ArrayList())
    }

    @JvmStatic
    fun arrayToList(x : DoubleArray) : ArrayList<Double> {
        return x.toCollection(ArrayList())
    }

    @JvmStatic
    fun listTarray(list: List<Int>) : IntArray {
        return IntArray(list.size){idx -> list[idx]}
    }

    @JvmStatic
    fun listTarrayLong(list: List<Long>) : LongArray {
        return LongArray(list.size){idx -> list[idx]}
    }

    @JvmStatic
    fun listToarray(list: List<Double>) : DoubleArray {
        return DoubleArray(list.size){idx -> list[idx]}
    }

    @JvmStatic
    /**
     * converts primitive doubles to boxed Double values
     */
    fun dblToDbl(input: DoubleArray): Array<Double>{
        return Array(input.size) { i -> input[i] }
    }

    @JvmStatic
    fun dblToDbl(input: Double): Double{
        return (input)
    }

    @JvmStatic
    fun DblTodbl(input: Array<Double>) : DoubleArray {
        return DoubleArray(input.size){i -> input[i]}
    }

    @JvmStatic
    fun intToDouble(input: IntArray): DoubleArray
    {
        return DoubleArray(input.size){idx -> input[idx].toDouble()}
    }

    @JvmStatic
    fun doubleToInt(input: DoubleArray): IntArray
    {
        // Values are truncated toward zero. NaN becomes 0 and out-of-range values saturate.
        return IntArray(input.size){idx -> input[idx].toInt()}
    }


    @JvmStatic
    fun longToInt(input: LongArray): IntArray
    {
        // toIntExact throws ArithmeticException on overflow instead of wrapping.
        return IntArray(input.size){idx -> Math.toIntExact(input[idx])}
    }

    @JvmStatic
    fun boolToInt(input: Boolean): Int
    {
        return if (input) 1 else 0
    }


    @JvmStatic
    fun concatenateDbl(list1 : List<Double>, list2 : List<Double>) : List<Double> {
        return list1 + list2
    }

    @JvmStatic
    fun doubleArrToCeilArr(list : List<Double>) : IntArray {
        return IntArray(list.size){idx -> Math.ceil(list[idx]).toInt()}
    }



    @JvmStatic
    fun compareArrays (in0 : DoubleArray, in1 : DoubleArray) : Boolean {
        // DoubleArray contentEquals compares bit patterns, so NaN equals NaN but 0.0 differs from
        // -0.0.
        assert(in0.size == in1.size) { "arrays have different length" }
        return in0.contentEquals(in1)
    }


    @JvmStatic
    fun compareArrays (in0 : IntArray, in1 : IntArray) : Boolean {
        assert(in0.size == in1.size) { "arrays have different length" }
        return in0.contentEquals(in1)
    }

    @JvmStatic
    fun concatenateInt(list1 : List<Int>, list2 : List<Int>) : List<Int> {
        return list1 + list2
    }


    @JvmStatic
    fun concatenate(arr1 : IntArray, arr2 : IntArray) : IntArray {
        return arr1 + arr2
    }


    @JvmStatic
    fun concatenate(arr1 : LongArray, arr2 : LongArray) : LongArray {
        return arr1 + arr2
    }
    @JvmStatic
    fun concatenate(arr1 : DoubleArray, arr2 : DoubleArray) : DoubleArray {
        return arr1 + arr2
    }

    /**
     * For example, from 5, inc -1, length 3 gives [5, 4, 3].
     */
    @JvmStatic
    fun getSeries(from : Int, inc: Int, length : Int): ArrayList<Int> {
        val tempArr = IntArray(length) { i ->  (from + i * inc) }
        return tempArr.toCollection(ArrayList())
    }

    /**
     * ${NAME} fills group 1 and $NAME fills group 2. Unset variables become empty.
     * quoteReplacement makes any $ or \ in a value literal. null input is returned as null.
     */
    @JvmStatic
    fun resolveEnvVars(input: String?): String? {
        if (null == input) {
            return null
        }
        // match ${ENV_VAR_NAME} or $ENV_VAR_NAME
        val p = java.util.regex.Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)")
        val m = p.matcher(input) // get a matcher object
        val sb = StringBuffer()
        while (m.find()) {
            val envVarName = if (null == m.group(1)) m.group(2) else m.group(1)
            val envVarValue = System.getenv(envVarName)
            m.appendReplacement(sb, Matcher.quoteReplacement(envVarValue ?: ""))
        }
        m.appendTail(sb)
        return sb.toString()
    }

    /**
     * Uses floor, so negative numbers move away from zero. For example, -1.234 with precision 2
     * gives -1.24, while 1.239 gives 1.23.
     */
    @JvmStatic
    fun truncate(num: Double, precision: java.lang.Integer): Double {
        val power = Math.pow(10.0, precision.toDouble())
        return (Math.floor(num * power) / power)
    }


    /**
     * Powers of two from 2^-31 to 2^31 come from the table, so they give exact integers. ml2Exp
     * relies on this: a ratio of logs landing a hair above an integer would ceil one too high.
     * Zero gives -Infinity and negatives give NaN.
     */
    @JvmStatic
    fun log2(num: Double): Double {
        val returnVal = if (log2Map.containsKey(num)) log2Map[num]?.toDouble() else ln(num) / ln(2.0)
        return returnVal ?: 0.0
    }

    @JvmStatic
    fun log2(vec: DoubleArray): DoubleArray = DoubleArray(vec.size) {idx -> log2(vec[idx])}

    @JvmStatic
    fun vecExp(vec: DoubleArray): DoubleArray = DoubleArray(vec.size) {idx -> exp(vec[idx])}

    /**
     * Returns 2 dimensional array - numOfArr: number of parts to cut, output[numOfArr][arr.size/numOfArr]
     */
    @JvmStatic
    fun arrayto2Darray(arr: IntArray, numOfArr: Int) : Array<IntArray> {
        // Trailing elements that do not fill a whole part are dropped. numOfArr of 0 throws
        // ArithmeticException.
        val subArrLength = arr.size / numOfArr
        val result = Array(numOfArr) {IntArray(subArrLength)}
        for (idx1 in 0 until numOfArr){
            for (idx2 in 0 until subArrLength){
                result[idx1][idx2] = arr[idx2 + idx1 * subArrLength]
            }
        }
        return result
    }

    @JvmStatic
    fun arrayto2Darray(arr: DoubleArray, numOfArr: Int) : Array<DoubleArray> {
        val subArrLength = arr.size / numOfArr
        val result = Array(numOfArr) {DoubleArray(subArrLength)}
        for (idx1 in 0 until numOfArr){
            for (idx2 in 0 until subArrLength){
                result[idx1][idx2] = arr[idx2 + idx1 * subArrLength]
            }
        }
        return result
    }

    /**
     * Row-major: row idx1 starts at idx1 * size2D. Each row needs at least size2D entries.
     */
    @JvmStatic
    fun Convert2Dto1DArray(arr: Array<IntArray>, size1D: Int, size2D: Int) : IntArray {
        var arr1D = IntArray(size1D*size2D)
        for (idx1 in 0 until size1D){
            for (idx2 in 0 until size2D){
                arr1D[idx1 * size2D + idx2] = arr[idx1][idx2]
            }
        }
        return arr1D
    }

    @JvmStatic
    fun Convert2Dto1DArray(arr: Array<DoubleArray>, size1D: Int, size2D: Int) : DoubleArray {
        var arr1D = DoubleArray(size1D*size2D)
        for (idx1 in 0 until size1D){
            for (idx2 in 0 until size2D){
                arr1D[idx1 * size2D + idx2] = arr[idx1][idx2]
            }
        }
        return arr1D
    }

    /** Reorder inList according to the dimsOrder required
     */
    @JvmStatic
    fun reorder(inList: List<Int>, dimsOrder: List<Int>): List<Int>
    {
        // Example:
        // inList = [20, 40]
        // dimsOrder = [1, 0]
        // => outList = [40, 20]
        //
        // Example:
        // inList =   [20, 30, 40]
        // dimsOrder= [2, 0, 1]
        // => outList= [40, 20, 30]
        val outList = inList.toMutableList()
        // out[i] = in[dimsOrder[i]]. dimsOrder needs at least inList.size entries, and any extras
        // are ignored. A repeated entry copies the same input element twice. The input list is not
        // modified.
        for (outDimIdx in inList.indices) {
            val curInDim = dimsOrder[outDimIdx]
            outList[outDimIdx] = inList[curInDim]
        }

        return outList
    }
    @JvmStatic
    fun reverse(inList: List<Int>): List<Int>
    {
        // Example:
        // inList = [20, 40] => outList = [40, 20]
        // inList = [3, 10, 20]  => outList = [20, 10, 3]

        val order = getSeries(               from= inList.size-1,
                                                    inc =-1,
                                                    length = inList.size       )
        return reorder(inList, order)
    }


    /** Returns order which when applied on outList will result in inList
     *
     * Precondition: inList elements exist in outList
     *
     * For example:
     * inList:                   [18, 6, 0]
     * outList:                  [0, 6, 18]
     * will return:              [2, 1, 0]
     *       result[inDim = 0] = outIdx = 2
     *       result[inDim = 1] = outIdx = 1
     *       result[inDim = 2] = outIdx = 0
     *
     * For example:
     * inList:                   [10, 20, 30, 40]
     * outList:                  [10, 30, 20, 40]
     * will return:              [0, 2, 1, 3]
     *       result[inDim = 0] = outIdx = 0
     *       result[inDim = 1] = outIdx = 2
     *       result[inDim = 2] = outIdx = 1
     *       result[inDim = 3] = outIdx = 3
     */
    @JvmStatic
    fun getOrder(inList: List<Int>, outList: List<Int>): List<Int>
    {
        // indexOf returns the first occurrence. A repeated value therefore maps to the same index,
        // and a value missing from outList maps to -1.
        val order = inList.mapIndexed{       inDim,                       inDimItem ->
                  outList.indexOf(inDimItem)
        }
        return order
    }


    /**
     * Rounds up to the next multiple of divisor. For example, 10 with divisor 4 gives 12, since
     * the pad is 2. A divisor of 0 throws ArithmeticException.
     */
    @JvmStatic
    fun roundUp( num:Int, divisor:Int): Int
            = num + getPadRequired(num, divisor)

    @JvmStatic
    fun getPadRequired( num:Int, divisor:Int):Int
            = if (num % divisor == 0) 0 else divisor - (num % divisor)

    /**
     * An empty list gives true. fold visits every element, even after a mismatch.
     */
    @JvmStatic
    fun isAllEqualTo(list: List<Int>, x: Int): Boolean = list.fold(true) {
                                                                acc : Boolean,
                            //boolAccumulated
                                                                elem : Int
                            //IntIter
                                ->                              acc && elem == x}

    @JvmStatic
    fun isAllEqualTo(list: IntArray, x: Int): Boolean = list.fold(true) { acc : Boolean,
                                                                          elem : Int
    ->                                                                          acc && elem == x}

    /**
     * Splits wt into a high part and a signed low byte so that high * 256 + low == wt. When bit 7
     * of the low byte is set, the low byte reads as negative, so the high part gets one more to
     * compensate. For example, wt = 200 gives wl = 200, t = 1, wh = 0, and the result is (1, -56),
     * since 256 - 56 = 200.
     */
    @JvmStatic
    fun signedUnsigned2SignedSigned(wt: Int) : Tuple2<Int, Int> {
        assert(wt < Math.pow(2.0, 15.0) - Math.pow(2.0, 7.0)){"wt is too large, signed-signed range is [-2^15-2^7 , 2^15-2^7-1]"}
        val t = if ((wt and 0x80) == 0) 0 else 1
        val wl = wt and 0xFF
        // The low byte has already been cleared, so this shift is exact. For negative wt it keeps
        // the sign: wt = -1 gives wh = -1, wl = 255 and the result (0, -1).
        var wh = (wt - wl) shr 8
        var wh_new = wh + t
        var wl_new = wl.toByte().toInt()
        return Tuple2(wh_new, wl_new)
    }

    /**
     * This undoes signedUnsigned2SignedSigned when its pair is packed as (high shl 8) + (low and
     * 0xFF). When bit 7 of the low byte is set, the result is wt - 256. For example, (1, -56)
     * packs to 456, which maps back to 200.
     */
    @JvmStatic
    fun singedSigned2SignedUnsigned(wt: Int) : Int {
        assert(wt >= Math.pow(-2.0, 15.0)){"wt is too small, signed-unsigned range is [-2^15, 2^15-1]"}
        val t = if ((wt and 0x80) == 0) 0 else 1
        val wl = wt and 0xFF
        var wh = (wt - wl) shr 8
        var wh_new = wh - t
        return (wh_new shl 8) + wl
    }

    /**
     * An empty input returns 0, which cannot be told apart from a real maximum of 0.
     */
    @JvmStatic
    fun max(inputs: IntArray): Int {
        return inputs.maxOrNull() ?: 0
    }

    @JvmStatic
    fun max(inputs: DoubleArray): Double {
        return inputs.maxOrNull() ?: 0.0
    }

    @JvmStatic
    fun max(inputs: List<Double>): Double {
        return inputs.maxOrNull() ?: 0.0
    }

    /**
     * List<Int> and List<Double> erase to the same JVM signature, so this overload needs its own
     * JVM name.
     */
    @JvmStatic
    @JvmName("max_2")
    fun max(inputs: List<Int>): Int {
        return inputs.maxOrNull() ?: 0
    }


    @JvmStatic
    fun min(inputs: IntArray): Int {
        return inputs.minOrNull() ?: 0
    }

    @JvmStatic
    fun min(inputs: DoubleArray): Double {
        return inputs.minOrNull() ?: 0.0
    }

    @JvmStatic
    fun min(a: Int, b: Int): Int = if (a < b) {
        a
    } else {
        b
    }

    /**
     * The inner dimension is taken from mat1's first row, so all rows must share that length. An
     * empty mat1 throws on mat1[0].
     */
    @JvmStatic
    fun matMul(mat1: Array<DoubleArray>, mat2: Array<DoubleArray>) : Array<DoubleArray>{
        assert(mat1[0].size == mat2.size) { "mat1 w has to be equal to mat2 h" }

        val h = mat1.size
        val w = mat2[0].size

        val res = Array<DoubleArray>(h) { DoubleArray(w) }

        for (i in 0 until h) {
            for (j in 0 until w) {
                res[i][j] = 0.0
                for (k in mat1[0].indices) {
                    res[i][j] = res[i][j] + mat1[i][k] * mat2[k][j]
                }
            }
        }
        return res
    }

    /**
     * Operands are divided as doubles, so a zero divisor gives Infinity or NaN instead of
     * throwing.
     */
    @JvmStatic
    fun elementwiseDiv(mat1: Array<IntArray>, mat2: Array<IntArray>) : Array<DoubleArray>{
        assert(mat1.size == mat2.size) { "mat1 shape has to be equal to mat2 shape" }
        assert(mat1[0].size == mat2[0].size) { "mat1 shape has to be equal to mat2 shape" }

        val h = mat1.size
        val w = mat1[0].size

        val res = Array<DoubleArray>(h) { DoubleArray(w) }

        for (i in 0 until h) {
            for (j in 0 until w) {
                res[i][j] = mat1[i][j].toDouble() / mat2[i][j]
            }
        }
        return res
    }

    /**
     * Outer product of two vectors, returned as a flat vector
     * @param mat1             vector of length N
     * @param mat2             vector of length M
     * @return Matrix of size N*M, in column major order i.e. [x1y1, x2y1, 1..N, x1y2, x2y2 ...]
     */
    @JvmStatic
    fun matMulVec(mat1: DoubleArray, mat2: DoubleArray) : DoubleArray{
        // The result is column-major. With N = 2 and M = 3, element (i = 1, j = 2) is stored at 1
        // + 2 * 2 = 5.
        val N = mat1.size
        val M = mat2.size
        val res = DoubleArray(N*M)
        for (i in 0 until N) {
            for (j in 0 until M) {
                res[i+N*j] = mat1[i] * mat2[j]
            }
        }
        return res
    }

    /**
     * When no dim is bigger than one, the last index is returned. An empty shape gives -1.
     */
    @JvmStatic
    fun getLastLogicDimIdxBiggerThanOne(shape: List<Int>): Int
    {
        val nofDims = shape.size
        for(dimIdx in  (nofDims-1) downTo 0) {
            if (shape[dimIdx] > 1 ) {
                return dimIdx
            }
        }
        return nofDims - 1
    }

    /**
     * Variance is divided by n, not n - 1. An empty array gives NaN for both values.
     */
    @JvmStatic
    fun calcStatistics(data: DoubleArray): Tuple2<Double, Double> {
        val avg = data.fold(0.0){ acc, elem -> acc + elem} / data.size
        val variance = data.fold(0.0){ acc, elem -> acc + elem.minus(avg).pow(2)} / data.size
        return Tuple2(avg, variance)
    }

    @JvmStatic
    fun getSequencedList(length: Int): List<Int> {
        // asList wraps the array instead of copying it.
        assert(length != 0) {"Length should not be 0"}
        val result = IntArray(length) {it}
        return result.asList()
    }

    /**
     * Distances are computed on the reversed shape and then reversed back, so each lines up with
     * its entry in indices. indices and shape must have the same size, or dotProduct's require
     * throws IllegalArgumentException.
     */
    @JvmStatic
    fun indicesToArrayIdx(indices: List<Int>, shape: List<Int>): Int{
        val dims = ArrayList<Int>(indices)
        val order = getSeries(from=dims.size - 1, inc=-1, length=dims.size   )
        val revShape = Shape(reorder(shape,order))
        val distances = revShape.dimDistances
        val reversedDistances = reorder(distances, order)
        return Calc.dotProduct(indices, reversedDistances)
    }

    @JvmStatic
    fun getPhySimdIndex(tensorDesc: TensorDescFlp): Int{
        return logicIdxToPhyIdx(tensorDesc,tensorDesc.simdAxis)
    }

    /**
     * An index of -1 selects the last logical axis. The result is -1 when that axis is not in
     * axisList.
     */
    @JvmStatic
    fun logicIdxToPhyIdx(descFlp: TensorDescFlp, index: Int): Int {
        val usedIdx = if(index == -1) descFlp.shape.size-1 else index
        return descFlp.axisList.indexOf(usedIdx)
    }

    /**
     * out[i] = params[axisList[i]], so params are put into the descriptor's physical axis order.
     */
    @JvmStatic
    fun logicIndicesToPhyIndices(descFlp: TensorDescFlp, params: List<Int>): List<Int> {
        //reordering is needed to arrange the params in descFlp order. if all tensors in a kernel are aligned this can be removed
        return reorder(params,descFlp.axisList)
    }

    /** get simple path of URI variant
     * usually used to correct stream paths acfter concatinationg them.
     */
    @JvmStatic
    fun getSimplePath(path:String): String = Regex("/+").replace(path, "/")

    /**
     * Each entry is the product of the dims before it. For example, [2,3,4] gives [1,2,6].
     */
    @JvmStatic
    fun getProdectOfBeforeDimsPerDim(shape: List<Int>) : List<Int> {
        var prodTillNow = 1
        val newShape = arrayListOf<Int>()
        for (i in shape.indices) {
            newShape.add(prodTillNow)
            prodTillNow *= shape[i]
        }
        return newShape
    }


    /**
     * Each entry is the product of the dims after it. For example, [2,3,4] gives [12,4,1].
     */
    @JvmStatic
    fun getProdectOfAfterDimsPerDim(shape: List<Int>) : List<Int> {
        var prodTillNow = 1
        val newShape = arrayListOf<Int>()
        for (i in (shape.size -1) downTo 0) {
            newShape.add(0, prodTillNow)
            prodTillNow *= shape[i]
        }
        return newShape
    }

    /**
     * For example [2,3,4]
     * will return: [1,2,6]
     */
    @JvmStatic
    private fun getIncList(fullShape: List<Int>): List<Int>{
        val inc = arrayListOf<Int>()
        var currInc = 1
        for (i in fullShape.indices){
            inc.add(currInc)
            currInc *= fullShape[i]
        }
        return inc
    }

    /**
     * Strides put dimension 0 fastest. For shape [2,3], idx 3 gives strides [1,2] and offsets
     * [1,1]. listOfOffsetToIdx maps [1,1] back to 1*1 + 1*2 = 3.
     */
    @JvmStatic
    fun idxToListOfOffsets(idx: Int, fullShape: List<Int>): List<Int> {
        val offsets = arrayListOf<Int>()
        val inc = getIncList(fullShape)
        var reminder = idx
        for (i in inc.size - 1 downTo 0){
            offsets.add(0, reminder / inc[i])
            reminder %= inc[i]
        }
        return offsets
    }

    @JvmStatic
    fun listOfOffsetToIdx(offsets: List<Int>, fullShape: List<Int>): Int {
        val inc = getIncList(fullShape)
        var idx = 0
        for (i in inc.size - 1 downTo 0){
            idx += inc[i] * offsets[i]
        }
        return idx
    }

    @JvmStatic
    fun permuteData(inputShape: List<Int>, inData: DoubleArray, permute: List<Int>): DoubleArray {
        val outData = DoubleArray(inData.size)

        val outShape = Shape.permute(Shape(inputShape), permute)

        // Each input element is scattered to its permuted position. If permute is a true
        // permutation, every output slot is written exactly once.
        for (inputIdx in 0 until Shape(inputShape).totalSize){

            // get the input index as list of offsets in all dims
            val inputIdxAsList = idxToListOfOffsets(inputIdx, inputShape)

            // calc the output index as list of offsets in all dims
            val outputIdxAsList = Shape.permute(Shape(inputIdxAsList), permute).dimSizes

            // get output index int
            val outputIdx = listOfOffsetToIdx(outputIdxAsList, outShape.dimSizes)

            outData[outputIdx] = inData[inputIdx]
        }

        return outData
    }

    /**
     * Going through DoubleArray is lossless, because every Int value is exactly representable as a
     * double.
     */
    @JvmStatic
    fun permuteData(inputShape: List<Int>, inData: IntArray, permute: List<Int>)
        =  doubleToInt(permuteData(inputShape, intToDouble(inData), permute))

    /**
     * Example1: outPattern = [0,2,4], inPattern =[0,1,6]           => returns [0,2,2]
     * Example2: outPattern = [2,8,11,20], inPattern =[0,1,6,7]     => returns [6,7,0]
     * Example3: outPattern = [0,2,4], inPattern =[1,3,4]           => returns [0,1,2]
     * Example4: outPattern = [0,10,20,30], inPattern =[5,6]         => returns [30]
     * Example5: outPattern = [5,6,7,8,9], inPattern =[0,10,20,30]   => returns []
     * Example6: outPattern = [0,10,20,30,40,50,60,70,80], inPattern =[0,20,40,60,80]   => returns [20,20,20,20]
     * Example7: outPattern = [0,10,20,30,40,50,60,70,80], inPattern =[0,20,60,80]   => returns [20,20,20]
     * Example8: outPattern = [0,10,20,30,40,50,60,70,80], inPattern =[5,15,25,35,45,55,65,75,85]   => returns []
     */
    @JvmStatic
    fun getSeriesIntersection(outPattern: Pattern, inPattern: Pattern) : Pattern {
        // The result is given in index space of outPattern's series, not in values. Its offset is
        // the first matching index and its inc is the index gap between the last two matches.
        // inPattern.inc must not be zero, since floorMod by zero throws ArithmeticException.
        val bigSeries = Calc.getSeries(from = outPattern.startIdx,
                                        inc = outPattern.inc,
                                        length = outPattern.length)
        var interOffset = bigSeries.size
        var bigIndex = 0
        var interLength = 0
        var interInc = 0
        var smallSeriesLastIndex = inPattern.startIdx + inPattern.inc * (inPattern.length - 1)
        var prevMatchedBigIndex = 0
        for (bigVal in bigSeries ) {
            // A value matches only if it lies on inPattern's grid and within inPattern's first and
            // last values. floorMod keeps the grid test right when bigVal is below startIdx.
            if (Math.floorMod(bigVal - inPattern.startIdx, inPattern.inc) == 0 && bigVal >= inPattern.startIdx && bigVal <= smallSeriesLastIndex){
                interLength += 1
                interOffset = min(interOffset,bigIndex)
                // prevMatchedBigIndex starts at 0, so with a single match interInc equals that
                // match's index.
                interInc = bigIndex - prevMatchedBigIndex
                prevMatchedBigIndex = bigIndex
            }
            bigIndex += 1
        }
        // interOffset starts at the series size as a sentinel for "no match yet". An empty
        // intersection reports offset 0.
        if (interLength==0){
            interOffset = 0
        }
        return Pattern(interOffset,interInc,interLength)
    }

    /**
     * This gives the smallest exponent whose power of two is at least ml. For example, 8 gives 3,
     * 9 gives 4, and 0.75 gives 0.
     */
    @JvmStatic
    fun ml2Exp(ml: Double): Int = ceil(log2(ml)).toInt()

    @JvmStatic
    fun exp2ml(exp: Int): Double = 2.0.pow(exp)


    /**
     * Integer division truncates toward zero. A zero divisor throws RuntimeException with this
     * message instead of ArithmeticException.
     */
    @JvmStatic
    fun trustedDiv(x: Int, y: Int): Int{
        if (y!=0) {
            return x / y
        } else {
            throw RuntimeException("Attempt dividing by 0 using Calc.trustedDiv()")
        }
    }

    @JvmStatic
    fun trustedDiv(x: Double, y: Int): Double{
        if (y!=0) {
            return x / y
        } else {
            throw RuntimeException("Attempt dividing by 0 using Calc.trustedDiv()")
        }
    }

    /**
     * -0.0 compares equal to 0.0, so it also throws instead of producing an infinity.
     */
    @JvmStatic
    fun trustedDiv(x: Double, y: Double): Double {
        if (y != 0.0) {
            return x / y
        } else {
            throw RuntimeException("Attempt dividing by 0 using Calc.trustedDiv()")
        }
    }

    /**
     * The result takes the sign of y. For example, trustedFloorMod(-7, 3) is 2.
     */
    @JvmStatic
    fun trustedFloorMod(x: Int, y: Int): Int {
        if (y != 0) {
            return Math.floorMod(x, y)
        } else {
            throw RuntimeException("Attempt dividing by 0 using Calc.trustedFloorMod()")
        }
    }

    /**
     * Double.toBigDecimal goes through the double's decimal string, so 0.1 + 0.2 gives 0.3 instead
     * of 0.30000000000000004.
     */
    @JvmStatic
    fun precisePlus(x: Double, y: Double): Double = x.toBigDecimal().plus(y.toBigDecimal()).toDouble()

    @JvmStatic
    fun preciseMinus(x: Double, y: Double): Double = x.toBigDecimal().minus(y.toBigDecimal()).toDouble()

    /**
     * This is the tanh form of GELU. gelu(0) is 0, large positive inputs return about the input,
     * and large negative inputs return about 0.
     */
    @JvmStatic
    fun gelu(inVal: Double): Double {
        val temp = inVal + inVal * inVal * inVal * 0.044715
        val c = sqrt(2.0 / Math.PI)
        return 0.5 * inVal * (1 + tanh(c * temp))
    }

}//Calc
