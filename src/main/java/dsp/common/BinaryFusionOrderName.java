/*
 * Holds the two fusion-order names as shared string constants.
 */
package dsp.common;

public class BinaryFusionOrderName {
  public final static String AddMul = "AddMul";
  public final static String MulAdd = "MulAdd";
}
