/*
 * Describes an extended tensor as two tensor descriptors, one for the mantissa and one for the
 * exponent, plus a type tag. getSbData turns it back into an SbData built from the two scalar
 * shapes. permute and getSlice apply the same operation to both descriptors so they stay aligned,
 * and stack joins two instances.
 */
package dsp.common;

import dsp.common.enums.EtensorType;
import dsp.common.enums.MemBankNames;

import java.util.ArrayList;

/**
 * A class for the features of an eTensor
 *
 * The class contains the mant,exp and type.
 *
 */

public class EtensorDescriptor {

	public TensorDescriptor mant;
	public TensorDescriptor exp;
	public EtensorType type;

	public EtensorDescriptor() {
		mant = new TensorDescriptor();
		exp = new TensorDescriptor();
		type = EtensorType.FLP_MEMORY;
	}

	/**
	 * Fixed-point form: only the mantissa carries data, and the exponent is an empty descriptor
	 * placed in the NONE memory bank.
	 */
	public EtensorDescriptor(TensorDescriptor mant) {
		this.mant = new TensorDescriptor(mant);
		type = EtensorType.FXP;
		exp = new TensorDescriptor();
		exp.setMemBankName(MemBankNames.NONE);
	}

	public EtensorDescriptor(EtensorDescriptor eTensor) {
		mant = new TensorDescriptor(eTensor.mant);
		exp = new TensorDescriptor(eTensor.exp);
		type = eTensor.getType();
	}

	public EtensorType getType() {
		return type;
	}

	public EtensorDescriptor(TensorDescriptor mant, TensorDescriptor exp) {
		this.mant = new TensorDescriptor(mant);
		this.exp = new TensorDescriptor(exp);
		type = EtensorType.FLP_MEMORY;
	}

	public EtensorDescriptor(TensorDescriptor mant, TensorDescriptor exp,
			EtensorType type) {
		this(mant, exp);
		this.type = type;
	}

	/**
	 * Calls this() first, then replaces both descriptors. The exponent width is raised to at least
	 * 8 bits, so an SbData with a 5-bit exponent yields 8 while 10 stays 10. An FLP_VIRTUAL source
	 * also moves the exponent to the VIRTUAL bank.
	 */
	public EtensorDescriptor(SbData sbData) {
		this();
		mant = new TensorDescriptor(sbData.getMant());
		exp = new TensorDescriptor(sbData.getExp());
		if (getExp().getBits() < 8) {
			exp.setBits(8);
		}
		if (sbData.getType().equals(EtensorType.FLP_VIRTUAL)) {
			exp.setMemBankName(MemBankNames.VIRTUAL);
		}
		type = sbData.getType();
	}

	public TensorDescriptor getMant() {
		return mant;
	}

	/**
	 * Unlike the constructors, the setters keep the given descriptor itself rather than building a
	 * new one, so changes made through the caller's reference show up here.
	 */
	public void setMant(TensorDescriptor mant) {
		this.mant = mant;
	}

	public TensorDescriptor getExp() {
		return exp;
	}

	public void setExp(TensorDescriptor exp) {
		this.exp = exp;
	}

	public void setType(EtensorType type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if ((other == null) || (getClass() != other.getClass())) {
			return false;
		}
		EtensorDescriptor td = (EtensorDescriptor) other;
		return ((mant.equals(td.getMant()))
				&& (exp.equals(td.getExp()))
				&& (type.equals(td.getType())));
	}

	public SbData getSbData() {
		SbData sbData = new SbData(mant.getScalarShape(), exp.getScalarShape(),
				type);
		return sbData;
	}

	public void permute(ArrayList<Integer> outDimMap) throws RuntimeException {
		mant = mant.permute(outDimMap);
		exp = exp.permute(outDimMap);
	}

	public EtensorDescriptor getSlice(int dimIndex, int offset, int inc,
			int length) {
		return new EtensorDescriptor(
				getMant().getSlice(dimIndex, offset, inc, length),
				getExp().getSlice(dimIndex, offset, inc, length), type);
	}

	public boolean isRealEtensor() {
		return !getType().equals(EtensorType.FLP_NONE);
	}

	@Override
	public String toString() {
		return "[" + "mant=" + mant.toString() + ", exp=" + exp.toString()
				+ ", type=" + type.toString() + "]";
	}

	public static EtensorDescriptor stack(EtensorDescriptor etensorA,
			EtensorDescriptor etensorB, boolean catExpFlag) {
		// An empty first operand (mantissa total size 0) short-circuits: etensorB itself is
		// returned, not a new instance, so its exponent and type are kept even when catExpFlag is
		// false.
		if (etensorA.getMant().getShape().getTotalSize() == 0) {
			return etensorB;
		}
		TensorDescriptor outMantDescriptor = TensorDescriptor.stack(
				etensorA.getMant(), etensorB.getMant());
		TensorDescriptor outExpDescriptor;
		// Without catExpFlag the exponent of etensorA is reused unchanged, and the result takes
		// etensorA's type.
		if (catExpFlag) {
			outExpDescriptor = TensorDescriptor.stack(etensorA.getExp(),
					etensorB.getExp());
		} else {
			outExpDescriptor = etensorA.getExp();
		}
		EtensorDescriptor outEtensor = new EtensorDescriptor(outMantDescriptor,
				outExpDescriptor, etensorA.getType());
		return outEtensor;
	}

}
