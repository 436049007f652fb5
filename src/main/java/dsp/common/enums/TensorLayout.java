/*
 * Names tensor axis orderings; hasBatch is true only for the two B-prefixed layouts.
 */
package dsp.common.enums;

public enum TensorLayout {
    NONE,
    H_W_C,
    C_H_W,
    B_H_W_C,
    B_C_H_W;

    public boolean hasBatch() {
        return (this == B_H_W_C) ||  (this == B_C_H_W);
    }
}
