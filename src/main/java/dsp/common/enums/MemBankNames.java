/*
 * Names memory banks as bare constants; their declaration order fixes their ordinals.
 */
package dsp.common.enums;

public enum MemBankNames {
    L0,
    L1_SDSPC_COEFF,
    L1_SDSPC,
    L1_SDSPC_PSUM,
    L1_SDSPA_INPLACE,
    L1_SDSPA_LUT,
    L1_SDSPA_BIAS,
    L1_SDSPA,
    L2,
    VIRTUAL,
    PIPE,
    NONE
}
