package dsp.example;

import dsp.common.Etensor;
import dsp.common.Params;
import dsp.common.Shape;
import dsp.common.Tensor;
import dsp.common.TestOptions;
import dsp.common.tensorflp.TensorDescFlp;
import dsp.common.tensorflp.TensorFlp;

import java.util.Arrays;
import java.util.List;

/**
 * Example of a caller of dsp.common: builds tensors from given values, quantises a float tensor,
 * writes files and reads them back. Usage: Example [output dir]
 */
public class Example {
  public static void main(String[] args) {
    String outDir = args.length > 0 ? args[0] : "build/example";
    TestOptions options = TestOptions.getInstance();
    options.setLogLevelInfo();
    options.testInit("example", outDir);

    // integer tensor [32,2] 8 bit, first dim is the SIMD dim
    int[] values = new int[64];
    for (int i = 0; i < values.length; i++)
      values[i] = i - 32;
    Tensor tensor = new Tensor(Shape.of(32, 2), values, 8);

    // block-floating tensor: that mantissa with one exponent per SIMD element
    int[] exps = new int[32];
    Arrays.fill(exps, -3);
    Etensor etensor = new Etensor(tensor, new Tensor(Shape.of(32, 1), exps, 8));
    options.logger.info("Etensor float data: " + Arrays.toString(Arrays.copyOf(etensor.getFloatData(), 4)) + " ...");

    // float tensor [2,3] with one multiplier, quantised to 8 bit
    TensorDescFlp desc = new TensorDescFlp(List.of(2, 3), List.of(4.0), 8, "example", 0, 0, 0, 0, 0, false);
    TensorFlp flp = new TensorFlp(desc, new double[] {-4.0, -1.5, 0.0, 0.75, 2.0, 3.96875});
    options.logger.info("quantised " + Arrays.toString(flp.getData()) + " -> " + Arrays.toString(flp.flpToInt(8, false, false, true)));

    // tensor files: hex data with its parameters, then read back
    String tensorPath = outDir + "/tensor";
    tensor.writeToFile(tensorPath);
    Params tensorParams = new Params(tensorPath + "Params.xml");
    Tensor readBack = Tensor.readDataFromFileHexFormat(tensorPath, new Shape(tensorParams.getIntList("shape")), tensorParams.getInt("nofBits"));
    options.logger.info("tensor read back " + readBack.getShape() + " equal: " + readBack.equals(tensor));

    // parameter file
    Params params = new Params();
    params.addVec("shape", "2,3");
    params.add("nofBits", 8);
    params.add("name", "example");
    params.writeToXmlFile(outDir + "/params.xml");
    Params paramsRead = new Params(outDir + "/params.xml");
    options.logger.info("params read back " + paramsRead.getParamsTxt().replace(System.lineSeparator(), "; "));
    options.logger.stopLoggerValidated();
  }
}
