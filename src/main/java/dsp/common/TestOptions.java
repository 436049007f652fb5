/*
 * Keeps one shared set of per-test options: the test name and paths, a debug directory, a logger,
 * a progress manager and a list of hardware descriptions. The name and path setters pass their
 * values on to the logger unless convBeLoggerMode is set. testInit applies them before it
 * initializes the logger and writes the first log lines. Most mode, level and log-file methods
 * just delegate to the same BeLogger.
 */
package dsp.common;

import dsp.common.chip.HwDescName;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;

public class TestOptions {
    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static TestOptions instance = null;
    public String testName;
    public String fullTestName;
    public String testPath;
    /**
     * When true, setTestName and setTestPath leave the logger's name and path unchanged.
     */
    public boolean convBeLoggerMode = false;
    private String debugDir;
    public BeLogger logger;
    public BeProgressManager progressManager;
    public List<HwDescName> hwDescNameList;

    private boolean debugMode;
    private boolean testMode;

    /**
     * Starts as defaultTest under WORK_DIR/build/testoutput and gives the logger the string OFF;
     * the directory is not created here.
     */
    private TestOptions() {
        testName = "defaultTest";
        debugMode = false;
        testMode = false;
        String testPath = Calc.fullfile(SystemSettings.WORK_DIR, "build", "testoutput", testName);
        String logPath = Calc.fullfile(testPath, "log.log");
        logger = new BeLogger(testName, logPath, "OFF", false, true, false);
        // Must follow the logger's creation, because setTestPath may call setLogPath on it.
        setTestPath(testPath);
        progressManager = new BeProgressManager();
        hwDescNameList = new ArrayList<>();
    }

    /**
     * For example, "conv1" gives WORK_DIR/build/testoutput/conv1.
     */
    public void testInit(String testName) {
        String testPath = Calc.fullfile(SystemSettings.WORK_DIR, "build", "testoutput", testName);
        testInit(testName, testPath);
    }

    /**
     * The directory is created, and the name and path are set, before initLogger, so the logger
     * starts with them.
     */
    public void testInit(String testName, String testPath) {
        setTestName(testName);
        FileTools.createDir(testPath);
        setTestPath(testPath);
        initLogger();
        logger.info("log File Path is " + getLogPath());
        logger.info("Test Started " + testName);
    }

    /**
     * Reuses the current testName and leaves the directory and paths as they are; the name is only
     * re-applied to the logger.
     */
    public void testInit() {
        setTestName(testName);
        initLogger();
        logger.info("log File Path is " + getLogPath());
        logger.info("Test Started " + testName);
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public String getDebugDir() {
        return debugDir;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public static TestOptions getInstance() {
        if (instance == null) {
            instance = new TestOptions();
        }
        return instance;
    }

    public void setJsonMode(boolean jsonMode) {
        logger.setJsonMode(jsonMode);
    }

    public void setCiMode(boolean ciMode) {
        logger.setCiMode(ciMode);
    }

    public void setLoggerContext(String loggerContext) {
        logger.setLoggerContext(loggerContext);
    }

    public void setLoggerComponentSuffix(String loggerComponentSuffix) {
        logger.setLoggerComponentSuffix(loggerComponentSuffix);
    }

    public void setDebugDir(String debugDir) {
        this.debugDir = debugDir;
    }

    public boolean isEnableLogFile() {
        return logger.isLogFileEnable();
    }

    public void enableLogFile() {
        logger.setLogFileEnable(true);
    }

    public void setTestName(String testName) {
        this.testName = testName;
        if (!convBeLoggerMode) {
            logger.setLogName(testName);
        }
    }

    /**
     * debugDir always moves to <testPath>/debug, even in convBeLoggerMode; the logger path is set
     * to the directory itself.
     */
    public void setTestPath(String testPath) {
        this.testPath = testPath;
        setDebugDir(Calc.fullfile(testPath, "debug"));
        if (!convBeLoggerMode) {
            String logPath = testPath;
            setLogPath(logPath);
        }
    }

    public String getLogPath() {
        return logger.getLogPath();
    }

    public void setLogPath(String logPath) {
        logger.setLogPath(logPath);
    }

    public void initLogger() {
        logger.initLogger();
    }

    public void setLogLevelOFF() {
        setLogLevel("OFF");
    }

    public boolean isLogLevelOFF() {
        return false;
    }

    public void setLogLevel(String logLevelStr) {
        // Upper-cases first, so "debug" becomes "DEBUG"; a null string throws
        // NullPointerException.
        logger.setLevel(logLevelStr.toUpperCase());
    }

    public void setLogLevelDebug() {
        setLogLevel("DEBUG");
    }

    public void setLogLevelInfo() {
        setLogLevel("INFO");
    }

    public String getLogLevelStr() {
        return logger.getLevelStr();
    }

    public void setLogLevel(Level logLevelStr) {
        logger.setLevel(logLevelStr.toString());
    }

    public Level getLogLevel() {
        return Level.valueOf(logger.getLevelStr());
    }

    public void activateLogFile() {
        logger.setLogFileEnable(true);
    }

    public void assertion(boolean cond, String msg) {
        // Returns at once when the condition holds, so the logger sees only failures; the prefixed
        // form below passes every call on.
        if (cond) return;
        if (logger != null) {
            logger.assertion(cond, msg);
        }
    }

    public void assertion(boolean cond, String msg, String prefix) {
        if (logger != null) {
            logger.assertion(cond, msg, prefix);
        }
    }

    public void setTestFullName(String fullName){
        fullTestName = fullName;
    }

    public void initProgressManager(){
        progressManager.initialize();
    }

    public void setHwDescNameList() {
        // With the property absent, CARACAL is added; otherwise lower-cased substrings decide, so
        // "Lynx-Tiger" adds LYNX then CARACAL and "foo" adds nothing. Entries are appended, so
        // repeated calls add duplicates.
        String hwName = System.getProperty("hw");
        if(hwName == null) {
            hwDescNameList.add(HwDescName.CARACAL);
        } else {
            hwName = hwName.toLowerCase();
            if(hwName.contains("lynx")) {
                hwDescNameList.add(HwDescName.LYNX);
            }
            if(hwName.contains("caracal") || hwName.contains("tiger") || hwName.isEmpty()) {
                hwDescNameList.add(HwDescName.CARACAL);
            }
        }
    }
}
