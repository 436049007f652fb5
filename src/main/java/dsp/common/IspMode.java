/*
 * Maps three ISP mode strings to fixed integer properties: input bit width, output bit width, SIMD
 * axis and an ml value, with one switch per property.
 */
package dsp.common;

public class IspMode {

	public static final String IRGBproprietaryRAW12 = "IRGBproprietaryRAW12";
	public static final String IRGBproprietaryRAW12R = "IRGBproprietaryRAW12R";
	public static final String IRGBproprietaryRAW10 = "IRGBproprietaryRAW10";

	/**
	 * For example, IRGBproprietaryRAW12 reads 12 bits and writes 16, while the R variant is the
	 * reverse, 16 in and 12 out, and uses axis 1 instead of 0.
	 */
	public static int getInNumOfBits(String ispMode) {
		switch (ispMode) {
		case IRGBproprietaryRAW12:
			return 12;
		case IRGBproprietaryRAW12R:
			return 16;
		case IRGBproprietaryRAW10:
			return 10;
		default:
			// An unknown mode fails an assertion when assertions are enabled and otherwise throws
			// a RuntimeException without a message. A null mode throws NullPointerException at the
			// switch.
			assert false : "no isp mode for " + ispMode;
			throw new RuntimeException();
		}
	}

	public static int getOutNumOfBits(String ispMode) {
		switch (ispMode) {
		case IRGBproprietaryRAW12:
			return 16;
		case IRGBproprietaryRAW12R:
			return 12;
		case IRGBproprietaryRAW10:
			return 16;
		default:
			assert false : "no isp mode for " + ispMode;
			throw new RuntimeException();
		}
	}

	public static int getInSimdAxis(String ispMode) {
		switch (ispMode) {
		case IRGBproprietaryRAW12:
			return 0;
		case IRGBproprietaryRAW12R:
			return 1;
		case IRGBproprietaryRAW10:
			return 0;
		default:
			assert false : "no isp mode for " + ispMode;
			throw new RuntimeException();
		}
	}

	public static int getMl(String ispMode) {
		switch (ispMode) {
		case IRGBproprietaryRAW12:
			return 11;
		case IRGBproprietaryRAW12R:
			return 11;
		case IRGBproprietaryRAW10:
			return 9;
		default:
			assert false : "no isp mode for " + ispMode;
			throw new RuntimeException();
		}
	}

}
