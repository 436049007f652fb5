package dsp.common;

/**
 * A Fixed Point tool class.
 *
 *
 */

public class FixedPoint {

	/**
	 * Convert a floating point representation into integer fixed point.
	 * @param value A floating point representation.
	 * @param ml A floating point maximum value.
	 * @param nofBits Number of bits for the fixed point representation.
	 * @param unsigned Specifies if the value is unsigned.
	 */
	static public int float2fxp(double value, double ml, int nofBits, boolean unsigned) {
		// Signed values cover [-2^(n-1), 2^(n-1)-1] and unsigned values cover [0, 2^n-1]. ml maps
		// to twoPowerN, and the result is clamped. Example: with 8 bits signed and ml 1, value 0.5
		// gives 64, while value 1 gives 128 and is clamped to 127.
		long twoPowerN;
		if (unsigned == true) {
			twoPowerN = (long)(Math.pow(2, nofBits));
		} else {
			twoPowerN = (long)Math.pow(2.0, nofBits - 1);
		}
		long minVal = (unsigned == true) ? 0 : (-twoPowerN);
		long maxVal = twoPowerN - 1;
		long fraction = Math.round(value / ml * twoPowerN);
		long  intVal = Math.max(Math.min(fraction, maxVal), minVal);
		return (int)intVal;
	}

	/**
	 * Convert an integer fixed point representation into floating radix point.
	 * @param value A fixed point representation.
	 * @param ml A floating point maximum value.
	 * @param nofBits Number of bits for the fixed point representation.
	 * @param unsigned Specifies if the value is unsigned.
	 */
	static public double fxp2float(int value, double ml, int nofBits, boolean unsigned) {
		double twoPowerN;
		if (unsigned == true) {
			twoPowerN = (long)(Math.pow(2, nofBits));
		} else {
			twoPowerN = (long)Math.pow(2.0, nofBits - 1);
		}
		// No clamping here. With ml 1 and 8 bits signed, 64 gives 0.5.
		double fraction = (value / twoPowerN * ml);
		return fraction;
	}

	/**
	 * Represent float value in quantify float representation.
	 * @param nonQuantVal A floating point representation.
	 * @param ml A floating point maximum value.
	 * @param nofBits Number of bits for the fixed point representation.
	 * @param unsigned Specifies if the value is unsigned.
	 */
	static public double calcQuantFloat(double nonQuantVal, double ml, int nofBits, boolean unsigned) {
		// Snaps the value to the nearest representable level. Example: 0.3 with ml 1 and 8 bits
		// signed becomes 38, then 0.296875. A value of 2.0 saturates to 0.9921875.
		int fxpVal = float2fxp(nonQuantVal, ml, nofBits, unsigned);
		double quantVal = fxp2float(fxpVal, ml, nofBits, unsigned);
		return quantVal;
	}

}
