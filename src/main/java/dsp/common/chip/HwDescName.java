/*
 * Names the hardware targets used to pick test and chip settings.
 */
package dsp.common.chip;

public enum HwDescName{CARACAL, TIGER, LYNX, UNDEFINED}
