/*
 * Enumerates processing-unit types: four processes with seven types each, plus CONTROL, VIRTUAL
 * and UNDEFINED. Every classification is done by substring tests on the constant name ("SDSPA",
 * "SDSPC", "PROCESSn"), so renaming a constant changes its group. A static block builds a
 * code-to-constant map and one set per process, and it counts the process 0 members to get the
 * divisor that getProcessIndex applies to ordinals. Within each block of eight codes, slot 6 is
 * skipped. Code 6 belongs to CONTROL, and 14, 22 and 30 are unused.
 */
package dsp.common.enums;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public enum ProcTypes {
    PROCESS0_CPL2TOL1C(0),
    PROCESS0_SDSPC(1),
    PROCESS0_CPL2TOL1A(2),
    PROCESS0_SDSPA(3),
    PROCESS0_CPL2ToL2(4),
    PROCESS0_CPL1ATOL2(5),
    PROCESS0_CPL1ATOL1A(7),
    PROCESS1_CPL2TOL1C(8),
    PROCESS1_SDSPC(9),
    PROCESS1_CPL2TOL1A(10),
    PROCESS1_SDSPA(11),
    PROCESS1_CPL2ToL2(12),
    PROCESS1_CPL1ATOL2(13),
    PROCESS1_CPL1ATOL1A(15),
    PROCESS2_CPL2TOL1C(16),
    PROCESS2_SDSPC(17),
    PROCESS2_CPL2TOL1A(18),
    PROCESS2_SDSPA(19),
    PROCESS2_CPL2ToL2(20),
    PROCESS2_CPL1ATOL2(21),
    PROCESS2_CPL1ATOL1A(23),
    PROCESS3_CPL2TOL1C(24),
    PROCESS3_SDSPC(25),
    PROCESS3_CPL2TOL1A(26),
    PROCESS3_SDSPA(27),
    PROCESS3_CPL2ToL2(28),
    PROCESS3_CPL1ATOL2(29),
    PROCESS3_CPL1ATOL1A(31),
    CONTROL(6),
    VIRTUAL(32),
    UNDEFINED(33);

    private final int value;

    ProcTypes(int type) {
        value = type;
    }

    public enum PROCESS {
        PROCESS_0, PROCESS_1, PROCESS_2, PROCESS_3
    }

    public PROCESS getProcess() {
        return PROCESS.values()[getProcessIndex()];
    }

    /**
     * Works on the ordinal, not the code. Ordinals 0 to 6 divide by 7 to give 0, and 21 to 27 give
     * 3. CONTROL, VIRTUAL and UNDEFINED (ordinals 28 to 30) give 4, which is clamped to 0, so they
     * report process 0. Reordering the constants changes every result.
     */
    public int getProcessIndex() /* Assuming 4 processes */ {

        int procIdx = this.ordinal() / numberOfProcTypesInProcess;
        return procIdx >= 4 ? 0 : procIdx;
    }

    /**
     * SDSPC types give 0 and SDSPA types give 1. CONTROL gives 3, and every other type gives 2,
     * including the copy types, VIRTUAL and UNDEFINED.
     */
    public int getRmaTypeHashNumber() {
        if (isTypeSdspC())
            return 0;
        if (isTypeSdspA())
            return 1;
        if (this == CONTROL)
            return 3;
        return 2;
    }

    private static final Map<Integer, ProcTypes> map = new HashMap<>();

    private static final Set<ProcTypes> process0ProcTypes = new LinkedHashSet<>();
    private static final Set<ProcTypes> process1ProcTypes = new LinkedHashSet<>();
    private static final Set<ProcTypes> process2ProcTypes = new LinkedHashSet<>();
    private static final Set<ProcTypes> process3ProcTypes = new LinkedHashSet<>();

    /**
     * A blank final, assigned at the end of the static block once the process 0 set is complete.
     * It evaluates to 7.
     */
    private static final int numberOfProcTypesInProcess;

    static {
        for (ProcTypes procTypes : ProcTypes.values()) {
            map.put(procTypes.value, procTypes);

            // Separate ifs, but no name contains two different "PROCESSn" tags, so each constant
            // joins at most one set, and the last three constants join none.
            if (procTypes.name().contains("PROCESS0"))
                process0ProcTypes.add(procTypes);
            if (procTypes.name().contains("PROCESS1"))
                process1ProcTypes.add(procTypes);
            if (procTypes.name().contains("PROCESS2"))
                process2ProcTypes.add(procTypes);
            if (procTypes.name().contains("PROCESS3"))
                process3ProcTypes.add(procTypes);
        }
        numberOfProcTypesInProcess = process0ProcTypes.size();
    }

    /**
     * Returns null for unlisted codes such as 14, 22, 30 or 34.
     */
    public static ProcTypes valueOf(int TPCType) {
        return map.get(TPCType);
    }

    /**
     * Only the PROCESSn_SDSPA constants contain "SDSPA"; names such as CPL1ATOL1A do not match.
     */
    public boolean isTypeSdspA() {
        return name().contains("SDSPA");
    }

    public boolean isTypeSdspC() {
        return name().contains("SDSPC");
    }


    public boolean isTypeProcess0() {
        return name().contains("PROCESS0");
    }

    public boolean isTypeProcess1() {
        return name().contains("PROCESS1");
    }

    public boolean isTypeProcess2() {
        return name().contains("PROCESS2");
    }

    public boolean isTypeProcess3() {
        return name().contains("PROCESS3");
    }


    public int getValue() {
        return value;
    }

    /**
     * Returns the shared static set itself, so any change a caller makes is seen by every later
     * caller.
     */
    public static Set<ProcTypes> getProcess0ProcTypes() {
        return process0ProcTypes;
    }

    public static Set<ProcTypes> getProcess1ProcTypes() {
        return process1ProcTypes;
    }

    public static Set<ProcTypes> getProcess2ProcTypes() {
        return process2ProcTypes;
    }

    public static Set<ProcTypes> getProcess3ProcTypes() {
        return process3ProcTypes;
    }

    public static int getNumberOfProcTypesInProcess() {
        return numberOfProcTypesInProcess;
    }
}
