/*
 * Holds a tensor as a descriptor plus a flat double array whose length is the product of the
 * shape. Elements are reached through desc.indicesToArrayIdx. The flpToInt overloads quantize
 * floats to fixed-point ints. Either they clamp to the signed or unsigned range of nofBits, or
 * they delegate to FixedPoint, and they can optionally remap results to the nearest recurrent
 * value. Static helpers permute axes, slice, build random or constant tensors, and read or write
 * the tensor as JSON through Gson.
 */
package dsp.common.tensorflp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dsp.common.Calc;
import dsp.common.FixedPoint;
import dsp.common.IndexGenerator;
import dsp.common.Pattern;
import dsp.common.Shape;
import dsp.common.TestOptions;
import dsp.common.enums.TensorLayout;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class TensorFlp {

  /**
   * The constructors store this reference rather than a copy, so setNBits and setMl change the
   * descriptor for every tensor that shares it.
   */
  private TensorDescFlp desc;

  private double[] data;

  public TensorDescFlp getDesc() {
    return desc;
  }

  /**
   * Leaves desc and data null; Gson in fromJsonString can build instances through it.
   */
  public TensorFlp() {
    
  }
  
  public TensorFlp(TensorDescFlp desc) {
    this.desc = desc;
    this.data = new double[this.getTotalSize()];
  }
  
 
  public TensorFlp(TensorDescFlp desc, double[] data) {
    // The check runs only when assertions are enabled.
    assert (Calc.vecProduct(desc.getShape()) == data.length)
                    : "descriptor shape=" + desc.getShape() + " is not matched with data length=" + data.length;
    this.desc = desc;
    this.data = data;
  }
  

  /**
   * Unlike the other constructors, this one copies both the descriptor and the data, so the two
   * tensors can be changed independently.
   */
  public TensorFlp(TensorFlp other) {
    this.desc = new TensorDescFlp(other.getDesc());
    this.data = new double[other.getData().length];
    for (int i = 0; i < other.getData().length; i++) {
      this.getData()[i] = other.getData()[i];
    }
  }
  
  public List<Integer> getShape() {
    return desc.getShape();
  }

  public List<Double> getMl() {
    return desc.getMl();
  }

  public int getNBits() {
    return desc.getNBits();
  }

  public void setNBits(int bits) {
    desc.setNBits(bits);
  }

  public double[] getData() {
    return data;
  }
  
  public void setMl(List<Double> ml) {
    desc.setMl(ml);
  }

  public Integer getMlAxis() {
    return desc.getMlAxis();
  }

  public double getElement(List<Integer> indices) {
    int arrIdx = desc.indicesToArrayIdx(indices);
    return data[arrIdx];
  }

  public void setElement(List<Integer> indices, double value) {
    int arrIdx = desc.indicesToArrayIdx(indices);
    data[arrIdx] = value;
  }

  /**
   * An ml axis of -1 means none is set, and the last axis is used instead; shape [2,3,4] gives 2.
   */
  public int getFixedMlAxis() {
    int mlAxis = desc.getMlAxis();
    if (mlAxis != -1) {
      return mlAxis;
    }
    return desc.getShape().size() - 1;

  }

  public Boolean getUnsigned() {
    return desc.getUnsigned();
  }

  public static int flpToInt(double flp, double ml, int nofBits) {
    return flpToInt(flp, ml, nofBits, false);
  }

  public static int flpToInt(double flp, double ml, int nofBits, boolean unsignedFlag) {
    return flpToInt(flp, ml, nofBits, unsignedFlag, true);
  }

  public static int flpToInt(double flp, double ml, int nofBits, boolean unsignedFlag, boolean qcheck) {
    // Dividing by ml here means the core overload gets a value already scaled to 1, and its scaled
    // flag is false.
    double flpScaledTo1 = flp/ml;
    return flpToInt(flpScaledTo1, ml, nofBits, unsignedFlag, qcheck, false);
  }

  public static int flpToInt(double flpScaledTo1, int nofBits, boolean unsignedFlag) {
    // ml is fixed at 1.0 and the quantization check is off, because the input is already scaled.
    return flpToInt(flpScaledTo1, 1.0, nofBits, unsignedFlag, false, true);
  }
  
  /**
   * Scales by 2^(nofBits-1) for signed or 2^nofBits for unsigned, rounds, then clamps. With 8
   * signed bits, 0.5 gives 64, and 1.0 gives 128, which clamps to 127. With 8 unsigned bits, the
   * range is 0..255.
   */
  public static int flpToInt(double flpScaledTo1, double ml, int nofBits, 
                          boolean unsignedFlag, boolean qcheck, boolean scaled) {
    double maxInt;
    double minInt;
    if (!unsignedFlag) {
      maxInt = Math.pow(2, (nofBits - 1)); // max value representable by a SInt of nof_bits 
      minInt = -Math.pow(2, (nofBits - 1)); // min value representable by a SInt of nof_bits 
    } else {
      maxInt = Math.pow(2, (nofBits));// max value representable by a UInt of nof_bits 
      minInt = 0; // min value representable by a UInt of nof_bits 
    }

    long temp = Math.round(flpScaledTo1 * maxInt);
    double flp = flpScaledTo1 * ml;

    // The check only logs; the returned value is unaffected.
    if (qcheck && ((temp * ml) / maxInt) != flp) {
      TestOptions.getInstance().logger.info("Warning! input float values are different from etensor values");
    }

    if ((temp >= maxInt) && (temp >= 0)) {
      return ((int) maxInt - 1);
    } else if ((temp < minInt) && (temp < 0)) {
      return (int) minInt;
    } else {
      return (int) temp;
    }
  }

  public int[] flpToInt(double[] flp, int[] exp, int nofBits, boolean unsignedFlag) {
    return flpToInt(flp, exp, nofBits, unsignedFlag, false);
  }

  public int[] flpToInt(double[] flp, int[] exp, int nofBits, boolean unsignedFlag, boolean hasReccurentValues) {
    int[] res = new int[flp.length];
    long nofValuesWithError = 0;
    // Recurrent values are always handled as 8-bit indices, whatever nofBits is passed.
    nofBits = hasReccurentValues ? 8 : nofBits;
    for (int k = 0; k < flp.length; k++) {
      final double valueFlp = flp[k];
      // Each element has its own exponent, so exp must be at least as long as flp.
      final double ml = Math.pow(2, exp[k]);
      final int valueFxp = FixedPoint.float2fxp(valueFlp, ml, nofBits, unsignedFlag);
      final double valueFlpQuantized = FixedPoint.fxp2float(valueFxp, ml, nofBits, unsignedFlag);
      if (valueFlp != valueFlpQuantized) {
        nofValuesWithError++;
      }
      res[k] = valueFxp;
    }

    List<Integer> newRecurrentValues = getDesc().getFixedRecurrentValues();
    if (hasReccurentValues) {
      int i = 0;
      for (int data : res) {
        int valuePosition = getNearestRecurrentValueIndex(newRecurrentValues, data);
        // The index of the nearest recurrent value is read as a signed 8-bit number. Indices
        // 0..127 stay as they are, and 128..255 wrap, so 200 becomes -56.
        int newSignedValue =
            valuePosition <= Math.pow(2, nofBits - 1) - 1 ? valuePosition : valuePosition - (int) Math.pow(2, nofBits);
        res[i++] = newSignedValue;
      }
    }

    if (nofValuesWithError > 0 && !hasReccurentValues) {
      String warningStr = "Warning! input float values are different from Etensor values on " + nofValuesWithError
          + " Elements";
      TestOptions.getInstance().logger.info(warningStr);
    }
    return res;
  }

  /**
   * flpToInt
   * @param unsignedFlag        whether the values are unsigned
   * @param hasReccurentValues   if true replace fixed idx with ST recurrent idx
   */
  public int[] flpToInt(int nofBits, boolean unsignedFlag, boolean hasReccurentValues, boolean checkQuantization) {
    int[] res = new int[this.getData().length];
    long nofValuesWithError = 0;
    long nofValuesNotTight = 0;

    nofBits = hasReccurentValues ? 8 : nofBits;

    double maxAbsVal = 0.0;
    for (int k = 0; k < this.getData().length; k++) {
      final double valueFlp = this.getData()[k];
      int mlIndex = this.getDesc().getMlArrayIndex(k);
      final double ml = this.getMl().get(mlIndex);
      final int valueFxp = FixedPoint.float2fxp(valueFlp, ml, nofBits, unsignedFlag);
      final double valueFlpQuantized = FixedPoint.fxp2float(valueFxp, ml, nofBits, unsignedFlag);
      if (checkQuantization) {

        if (valueFlp != valueFlpQuantized) {
          nofValuesWithError++;
        }

        if (this.getMl().size() == this.getData().length) {
          double tightness =  Math.abs(valueFlp) / ml;
          if (tightness < 0.5) {
            nofValuesNotTight++;
          }
        } else
        if (this.getMl().size() == 1) {          
          maxAbsVal = Math.max(Math.abs(valueFlp), maxAbsVal);
        }
      }
      res[k] = valueFxp;
    }
    if (checkQuantization && this.getMl().size() == 1) {
      // With ml 4 and a largest magnitude of 1.5, tightness is 0.375, which is reported as one
      // untight value.
      double tightness =  maxAbsVal / this.getMl().get(0);
      if (tightness < 0.5) {
        nofValuesNotTight++;
      }
    }

    List<Integer> newRecurrentValues = getDesc().getFixedRecurrentValues();
    if (hasReccurentValues) {
      int i = 0;
      for (int data : res) {
        int valuePosition = getNearestRecurrentValueIndex(newRecurrentValues, data);
        int newSignedValue =
            valuePosition <= Math.pow(2, nofBits - 1) - 1 ? valuePosition : valuePosition - (int) Math.pow(2, nofBits);
        res[i++] = newSignedValue;
      }
    }

    if (nofValuesWithError > 0 && !hasReccurentValues) {
      String warningStr = "Warning! input float values are different from Etensor values on " + nofValuesWithError
          + " Elements" + " ,tensorId=" + getDesc().getTensorId();
      TestOptions.getInstance().logger.info(warningStr);
    }
    
    if (nofValuesNotTight > 0 && !hasReccurentValues) {
      String warningStr = "Warning! detected Const with " + nofValuesNotTight + " unTight values" + " ,tensorId=" + getDesc().getTensorId();
      TestOptions.getInstance().logger.info(warningStr);
    }

    return res;
  }

  public int[] flpToInt(double[] flp, int exp, int nofBits, boolean unsignedFlag, boolean qcheck) {
    return flpToInt(flp,exp, nofBits, unsignedFlag, qcheck, false);
  }

  public int[] flpToInt(double[] flp, int exp, int nofBits, boolean unsignedFlag, boolean qcheck,
      boolean hasReccurentValues) {
    // The exponent becomes ml = 2^exp, so exp 3 quantizes against 8.
    return flpToInt(flp,Math.pow(2, exp), nofBits, unsignedFlag, qcheck, hasReccurentValues);
  }
    
  public int[] flpToInt(double[] flp, double ml, int nofBits, boolean unsignedFlag, boolean qcheck,
                          boolean hasReccurentValues) {
    nofBits = hasReccurentValues ? 8 : nofBits;
    double maxInt;
    double minInt;
    if (!unsignedFlag) {
      maxInt = Math.pow(2, (nofBits - 1)); // max value representable by a SInt of nof_bits
      minInt = -Math.pow(2, (nofBits - 1)); // min value representable by a SInt of nof_bits
    } else {
      maxInt = Math.pow(2, (nofBits)); // max value representable by a UInt of nof_bits
      minInt = 0; // min value representable by a UInt of nof_bits
    }
    int[] res = new int[flp.length];
    long nofValuesWithError = 0;
    String warningStr = "Warning! input float values are different from etensor values in elem: ";

    for (int k = 0; k < flp.length; k++) {
      // The same scaling as the scalar core overload, applied inline. Values at or above maxInt
      // clamp to maxInt-1, and values below minInt clamp to minInt.
      long temp = Math.round((flp[k] / ml) * maxInt);
      if (qcheck && ((temp * ml) / maxInt) != flp[k]) {
        String indexStr = Long.toString(k);
        if (nofValuesWithError > 0) {
          indexStr = "," + k;
        }
        warningStr = warningStr + indexStr;
        nofValuesWithError++;
      }

      if (temp >= maxInt) {
        temp = (long) maxInt - 1;
      } else if (temp < minInt) {
        temp = (int) minInt;
      }

      res[k] = (int) temp;
    }

    List<Integer> newRecurrentValues = getDesc().getFixedRecurrentValues();
    if (hasReccurentValues) {
      int i = 0;
      for (int data : res) {
        int valuePosition = getNearestRecurrentValueIndex(newRecurrentValues, data);
        int newSignedValue =
            valuePosition <= Math.pow(2, nofBits - 1) - 1 ? valuePosition : valuePosition - (int) Math.pow(2, nofBits);
        res[i++] = newSignedValue;
      }
    }

    if (nofValuesWithError > 0 && !hasReccurentValues) {
      TestOptions.getInstance().logger.info("Warning! input float values are different from etensor values");
    }
    return res;
  }

  /**
   * For each output position k, this gives where listOut[k] sits in listIn. For example, listIn
   * [1,2,0] and listOut [0,1,2] give [2,0,1]. An entry missing from listIn yields -1, and listOut
   * must be at least as long as listIn.
   */
  private static List<Integer> getPermutIndexes(List<Integer> listIn, List<Integer> listOut) {
    List<Integer> permutList = new ArrayList<Integer>();
    for (int k = 0; k < listIn.size(); k++) {
      permutList.add(listIn.indexOf(listOut.get(k)));
    }
    return permutList;
  }

  /**
   * permute - reorders the tensor axes from currDimMap to outDimMap; the data is permuted on the reversed axis lists
   * @param inputTensor
   * @param currDimMap
   * @param outDimMap
   * @throws RuntimeException
   */
  public static TensorFlp permute(final TensorFlp inputTensor, List<Integer> currDimMap,
      List<Integer> outDimMap) throws RuntimeException {
    List<Integer> inputAxisList = new ArrayList<Integer>(currDimMap);
    List<Integer> permuteForTensorDesc = getPermutIndexes(inputAxisList, outDimMap);

    // invert outShape for the data
    List<Integer> reverseInputAxisList = new ArrayList<Integer>(inputAxisList);
    Collections.reverse(reverseInputAxisList);

    List<Integer> reverseOutDimMap = new ArrayList<Integer>(outDimMap);
    Collections.reverse(reverseOutDimMap);

    // The shape and both axis lists are reversed before this permutation is built, so the data
    // permutation uses the opposite axis order from the descriptor permutation. The two must stay
    // consistent if either is changed.
    List<Integer> permuteForData = getPermutIndexes(reverseInputAxisList, reverseOutDimMap);

    Shape inputShape = Shape.reverse(new Shape(inputTensor.getShape()));

    double[] outData = Calc.permuteData(inputShape.getDimSizes(), inputTensor.getData(), permuteForData);
    TensorDescFlp output = TensorDescFlp.permuteTensorDesc(inputTensor.desc, permuteForTensorDesc);
    return new TensorFlp(output, outData);
  }

  /**
   * Clamps offsets into range for broadcasting; fullShape [1,4] with offsets [3,3] gives [0,3].
   * offsets needs at least as many entries as fullShape.
   */
  private static List<Integer> getBroadcastedOffsetsList(List<Integer> offsets, List<Integer> fullShape) {
    List<Integer> broadcastedOffsets = new ArrayList<Integer>();
    for (int i = 0; i < fullShape.size(); i++) {
      // clamp the offset to the last index of dimension i
      broadcastedOffsets.add(Math.min(fullShape.get(i) - 1, offsets.get(i)));
    }
    return broadcastedOffsets;
  }

  public static TensorFlp changeLayout(final TensorFlp inputTensor, List<Integer> currDimMap,
      TensorLayout newLayout) throws RuntimeException {
    // Treats the current data as being in natural axis order, moves it to currDimMap, and then
    // tags the new descriptor with the layout.
    TensorFlp newFlp = TensorFlp.permute(inputTensor, Calc.getSeries(0, 1, currDimMap.size()), currDimMap);
    newFlp.getDesc().setTensorLayout(newLayout);
    return newFlp;

  }

  /**
   * permute - reorders the tensor axes from the natural order 0..N-1 to currDimMap
   * @param inputTensor: Data to be transposed
   * @param currDimMap: Desired output dimmap
   * @throws RuntimeException
   */
  public static TensorFlp permute(final TensorFlp inputTensor, List<Integer> currDimMap) throws RuntimeException {
    return TensorFlp.permute(inputTensor, Calc.getSeries(0, 1, currDimMap.size()), currDimMap);
  }
  
  /**
   * Data depends only on the descriptor: the seed comes from generateSeed, and each element uses
   * the next seed, 1000 higher. Each value is passed through float2fxp and fxp2float, so it is
   * exactly representable at nofBits.
   */
  public static TensorFlp rand(TensorDescFlp desc) {
    int nofBits = desc.getNBits();

    int dataSize = Calc.vecProduct(desc.getShape());

    // creating unique seed for each tensor based on its desc
    long seed = generateSeed(desc);

    double[] data = new double[dataSize];

    boolean vectorML = desc.getMl().size() > 1;

    for (int i = 0; i < dataSize; i++) {
      double ml = desc.getMl(i);
      double randNum = Calc.getRandomDouble(seed);


      double fraction;
      if (desc.getUnsigned()) {
        // With a vector ml, the magnitude is pushed to at least half of ml. For randNum 0.8,
        // unsigned gives 0.9, and signed gives 0.7 through randNum2 = 0.3. With a scalar ml,
        // signed gives 2*0.8-1 = 0.6.
        fraction = vectorML ? 0.5 + randNum / 2 : randNum;
      } else {
        double randNum2 = randNum - 0.5;
        fraction = vectorML ? (1 - Math.abs(randNum2)) * Math.signum(randNum2) : 2 * randNum - 1;
      }
      double floatVal = fraction * ml;

      // quantize the value
      int fxpVal = FixedPoint.float2fxp(floatVal, ml, nofBits, desc.getUnsigned());

      final double floatQuantVal = FixedPoint.fxp2float(fxpVal, ml, nofBits, desc.getUnsigned());
      data[i] = floatQuantVal;

      seed += 1000;
    }
    
    Calc.setNewSecureRandomInstance();
    return new TensorFlp(desc, data);
  }

  /**
   * Builds a seed from the descriptor fields (signedness, SIMD axis, number of bits, dynamic and static sizes,
   * total shape size and the accumulated ml values), so that different descriptors get different random data.
   * 1 or 2 is added to the axis and size fields to avoid multiplying the seed by 0.
   * @param desc
   * @return seed for the Tensor Desc
   */
  public static long generateSeed(TensorDescFlp desc) {
    long seed = 1;
    seed *= desc.getUnsigned() ?  17 : 33;
    seed *= desc.getSimdAxis() + 2;
    seed *= desc.getNBits() * 13L;
    seed *= desc.getDynamicSize() + 1;
    seed *= desc.getStaticSize() + 1;
    // A zero-sized shape makes the seed 0, whatever the other fields are. Long products wrap
    // silently on overflow.
    seed *= Calc.vecProduct(desc.getShape());
    seed *= Calc.vecAcc(desc.getMl().stream().mapToDouble(i -> i).toArray());
    return seed;
  }
  
  /**
   * Every element gets val, and the descriptor is stored by reference, not copied.
   */
  public static TensorFlp getConst(TensorDescFlp desc, double val) {
    int size = Calc.vecProduct(desc.getShape());
    double[] data = new double[size];
    Arrays.fill( data, val);
    return new TensorFlp(desc,data);
  }

  public TensorFlp getSlice(List<Pattern> patternList) {
    List<Integer> inputShape = desc.getShape();
    int numOfDim = patternList.size();
    assert (numOfDim == inputShape.size()) :"patternList length is not equal to shape.NumOfDim";
    // The output shape comes from the rectangle the patterns span, and patternList needs one
    // pattern per dimension.
    List<Integer> outShape = Pattern.getRectShape(patternList).getDimSizes();

    int totalOutSize = Calc.vecProduct(outShape);

    double[] outData = new double[totalOutSize];
    IndexGenerator sourceIndexGenerator = new IndexGenerator(patternList);
    IndexGenerator targetIdxGen = IndexGenerator.getNativeIdxGen(outShape);
    TensorDescFlp outDesc = new TensorDescFlp(desc);
    outDesc.setShape(outShape);
    for (int i = 0; i < totalOutSize; i++) {
      // Each loop pass advances the source and target generators exactly once, so the n-th source
      // index is copied to the n-th native output index.
      ArrayList<Integer> curIndex = new ArrayList<Integer>( sourceIndexGenerator.incIndex());
      targetIdxGen.incIndex();
      int outArrIdx = outDesc.indicesToArrayIdx(targetIdxGen.getCurIndices());
      outData[outArrIdx] = getElement(curIndex); //copying
    }
    return new TensorFlp(outDesc,outData);
  }





  /**
   * begin, inc and length each give one entry per axis. The slice goes into a temporary tensor
   * with the input descriptor's settings and shape equal to length, and only its data array is
   * returned.
   */
  public static double[] getSliceData(TensorFlp inTensor, final List<Integer> begin, final List<Integer> inc, final List<Integer> length) {
    IndexGenerator idxGenSrc = new IndexGenerator(Pattern.getPatternList(begin, inc, length));
    IndexGenerator idxGenDst = IndexGenerator.getNativeIdxGen(length);
    TensorDescFlp outDesc = new TensorDescFlp(inTensor.getDesc());
    outDesc.setShape(length);
    TensorFlp outTensor = new TensorFlp(outDesc);

    for (int idx = 0; idx < idxGenDst.getTotalSize(); idx++) {
      idxGenSrc.incIndex();
      idxGenDst.incIndex();
      List<Integer> curIndicesSrc = idxGenSrc.getCurIndices();
      List<Integer> curIndicesDst = idxGenDst.getCurIndices();

      double val = inTensor.getElement(curIndicesSrc);
      outTensor.setElement(curIndicesDst, val);
    }
    return outTensor.getData();
  }



  /**
   * Sizes the array in the descriptor-only constructor.
   */
  public int getTotalSize() {
    return Calc.vecProduct(desc.getShape());
  }
  
  /**
   * An exact match returns its index. Otherwise the smallest absolute difference wins, and ties
   * keep the earlier index because the comparison is strict. For [-4,0,6] and value 3, the
   * distances are 7, 3 and 3, giving index 1. An empty list gives 0.
   */
  private int getNearestRecurrentValueIndex(List<Integer> recurrentValues, int value) {
    int valuePosition = recurrentValues.indexOf(value);
    if (valuePosition < 0) {
      int minDistance = Integer.MAX_VALUE;
      int minDistanceIndex = 0;
      int curIndex = 0;
      for (Integer recurentVal : recurrentValues) {
        int curDistance = Math.abs(value - recurentVal);
        if (curDistance < minDistance) {
          minDistance = curDistance;
          minDistanceIndex = curIndex;
        }
        curIndex++;
      }

      valuePosition = minDistanceIndex;
    }
    return valuePosition;
  }

  public void toJson(final String filePath) throws RuntimeException {
    toJson(filePath, this);
  }

  /**
   * Serializes first, then writes. A file that cannot be opened is reported through
   * TestOptions.assertion, and the writer is closed in every case.
   */
  public static void toJson(final String filePath, TensorFlp tensorFlp) throws RuntimeException {
    PrintWriter out = null;    
    String jsonStr = toJsonString(tensorFlp);
    try {
      out = new PrintWriter(filePath);
      out.println(jsonStr);
      out.flush();
    } catch (IOException e) {
      TestOptions.getInstance().assertion(false, e.getMessage());
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

    /**
     * Reads the file as UTF-8. An IOException is printed and rethrown as a RuntimeException with
     * no message.
     */
    public static TensorFlp fromJson(final String filePath) throws RuntimeException {
    try {
      File file = new File(filePath);
      String readedStr = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
      TensorFlp tensorFlp = TensorFlp.fromJsonString(readedStr);
      return tensorFlp;
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  public static String toJsonString(TensorFlp tensorFlp) throws RuntimeException {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setPrettyPrinting();
    final Gson gson = gsonBuilder.create();
    // Gson writes the desc and data fields, so the file holds the full descriptor and every
    // element.
    String jsonStr = gson.toJson(tensorFlp);
    return jsonStr;
  }

  public static TensorFlp fromJsonString(String jsonStr) throws RuntimeException {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    final Gson gson = gsonBuilder.create();
    // Parsing fills desc and data directly from the JSON fields, without the shape-length
    // assertion that the two-argument constructor makes.
    return gson.fromJson(jsonStr, TensorFlp.class);
  }

  @Override
  public String toString() {
    // Only the descriptor is printed; data is left out.
    return "TensorFlp [desc=" + desc + "]";
  }
}
