/*
 * Pairs two values in final fields and compares and hashes them through a SimpleEntry, so nulls
 * are handled and the hash is hash(first) XOR hash(second).
 */
package dsp.common;

public class Tuple2<FIRST_TYPE, SECOND_TYPE> {
    public final FIRST_TYPE first;
    public final SECOND_TYPE second;
    public Tuple2(FIRST_TYPE firstEl, SECOND_TYPE secondEl){
        this.first = firstEl;
        this.second = secondEl;
    }
    @Override
    public boolean equals(Object o){
        // Type arguments are erased, so only the element values decide equality.
        if (!(o instanceof Tuple2)) return false;
        return getPair().equals(((Tuple2<?, ?>) o).getPair());
    };

    @Override
    public int hashCode(){
        return getPair().hashCode();
    }
    private java.util.Map.Entry<FIRST_TYPE,SECOND_TYPE> getPair(){
      return new java.util.AbstractMap.SimpleEntry<FIRST_TYPE,SECOND_TYPE>(this.first,this.second);
    }
}
