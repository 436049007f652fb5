/*
 * Describes a tensor as a mantissa Shape, an exponent Shape and an EtensorType tag. The
 * constructor used picks the type: the no-arg and the (mant, exp) constructors give FLP_MEMORY,
 * and the mant-only constructor gives FXP. Dimension queries and isEmpty read only mant, so mant
 * must be set first.
 */
package dsp.common;

import dsp.common.enums.EtensorType;

public class SbData {
    public Shape mant;
    public Shape exp;
    public EtensorType type;

    /**
     * Leaves mant and exp null, so dimension queries throw NullPointerException until setMant is
     * called.
     */
    public SbData() {
        type = EtensorType.FLP_MEMORY;
    }

    public SbData(Shape mant){
        // Copies mant, so later edits to the caller's Shape do not reach this object.
        this.mant=new Shape(mant);
        // Exponent is all ones, one per mantissa dimension: mant 4,8 gives exp 1,1.
        this.exp=Shape.getConst(mant.getNumOfDim(),1);
        this.type=EtensorType.FXP;
    }

    public SbData(Shape mant, Shape exp){
        // Stores both references as given, without copying.
        this.mant=mant;
        this.exp=exp;
        this.type=EtensorType.FLP_MEMORY;
    }

    public SbData(Shape mant, Shape exp,EtensorType type){
        this.mant=mant;this.exp=exp;this.type=type;
    }
    public SbData(EtensorType type){
        this.type=type;
    }

    public int getDimSizes(int idx){
        return mant.getDimSizes(idx);
    }
    public EtensorType getType(){
        return type;
    }
    public int getNofDim(){
        return mant.getNumOfDim();
    }

    public Shape getMant(){
        return mant;
    }

    /**
     * True when mant's total size is zero, for example a shape with a zero-size dimension.
     */
    public boolean isEmpty(){
        return mant.isEmpty();
    }

    public void setMant(Shape mant){
        this.mant=mant;
    }

    public Shape getExp(){
        return exp;
    }

    public void setExp(Shape exp){
        this.exp=exp;
    }

    /**
     * copy constructor
     */
    public SbData(SbData other) {
        // Shares the other object's Shape instances rather than copying them.
        this.mant = other.getMant();
        this.exp = other.getExp();
        this.type = other.getType();
    }

    public boolean isEqual(SbData other){

        if (! (this.mant.isEqual(other.getMant())
                && this.exp.isEqual(other.getExp())
                && this.type.equals(other.getType()))){
            return false;
        }else {
            return true;
        }
    }

    @Override
    public String toString(){
        // Null fields print as "null", so a partly built object can still be printed.
        String mantStr ="null";
        String expStr="null";
        String typeStr="null";
        if(this.mant!=null) {
            mantStr = this.mant.toString();
        }
        if(this.exp!=null){
            expStr=this.exp.toString();
        }
        if(this.type!=null){
            typeStr=this.type.toString();
        }

        return "mant:"+ mantStr +",exp:"+expStr+",type:"+typeStr;
    }

}
