/*
 * Supplies Gson with TensorDescFlp objects prebuilt from the values held here, so deserialization
 * starts from those values rather than an empty object.
 */
package dsp.common.tensorflp

import com.google.gson.InstanceCreator
import java.lang.reflect.Type

/**
 * These vars can be changed between deserializations, and each later createInstance call uses
 * their current values.
 */
class TensorDescFlpInstanceCreator(var shape: List<Int>, var ml: List<Double>, var nBits: Int,
                                   var dnnConvTensorId: String, var mlAxis: Int, var dynamicAddr: Int,
                                   var dynamicSize: Int, var staticAddr: Int, var staticSize: Int,
                                   var tensorId: String, var constFlag: Boolean, var unsigned: Boolean,
                                   var semantics: List<String>, var axisList: List<Int>, var prePad: List<Int>,
                                   var postPad: List<Int>, var simdAxis: Int, var recurrentValues: List<Int>,
                                   val mlNBits: Int) : InstanceCreator<TensorDescFlp> {
    /**
     * The type argument is ignored; each call builds a new TensorDescFlp, which Gson then fills
     * with the fields found in the JSON.
     */
    override fun createInstance(type: Type?): TensorDescFlp {
        return TensorDescFlp(shape, ml, nBits, dnnConvTensorId, mlAxis, dynamicAddr, dynamicSize, staticAddr, staticSize,
                tensorId, constFlag, unsigned, semantics, axisList, prePad, postPad, simdAxis, recurrentValues)
    }

}
