/*
 * Fixed at class load: platform separators, the absolute working directory, and a path under
 * "test" named by Calc.getDateAndTimeStr().
 */
package dsp.common;

import java.io.File;

public final class SystemSettings {

    public static final String FILE_SEP = File.separator;
    public static final String LINE_SEP = System.lineSeparator();
    public static final String WORK_DIR = new File("").getAbsolutePath();

    public static final String REF_PROJECT_PATH_COMMON =
            "test" + SystemSettings.FILE_SEP + Calc.getDateAndTimeStr();

}
