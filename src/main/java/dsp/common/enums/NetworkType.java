/*
 * Enum with a single constant, MobileNet, and no other members.
 */
package dsp.common.enums;

public enum NetworkType {
    MobileNet;
}
