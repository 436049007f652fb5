/*
 * Lists four tensor kinds as bare constants with no codes or methods.
 */
package dsp.common.enums;

public enum  EtensorType {
    FLP_MEMORY,
    FLP_VIRTUAL,
    FXP,
    FLP_NONE,
}
