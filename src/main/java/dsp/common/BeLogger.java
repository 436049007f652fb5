/*
 * Wraps the external progress-notifier loggers behind one logging facade and chooses which of them
 * is active. The constructor stores the level, name and flags. Setters for context, suffix and CI
 * mode must run before initLogger, which builds either a subprocess or a progress-bar log builder
 * and creates its loggers. In converter mode (TestOptions convBeLoggerMode) there are three phase
 * loggers plus a separate backend logger; otherwise there is one default logger. Each message is
 * prefixed with the caller's simple class name and line, found by walking the stack past this
 * class's frames.
 */
package dsp.common;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Throwables;

import message.ErrorMessage;
import message.WarnMessage;

import org.apache.logging.log4j.Level;

import progress.model.ProgressDuration;
import progress.presenter.ProgressPresentationStrategy;
import progress.view.PlainProgressView;

import sdsplogger.ErrorCode;
import sdsplogger.SdspLoggerFactory;
import sdsplogger.progress.ProgressNotifierSdspLogger;

public class BeLogger {
  private String logPath;
  private Level logLevel;
  private boolean logFileEnable;
  private boolean jsonMode;
  /**
   * Defaults to true, so initLogger picks the subprocess builder unless setCiMode(false) is called
   * first.
   */
  private boolean ciMode = true;
  /**
   * The constructor overwrites this with logName, so setLoggerContext only matters if it is called
   * after construction and before initLogger.
   */
  private String loggerContext = "default";
  /**
   * Appended to every component name in converter mode, so it must be set before initLogger.
   */
  private String loggerComponentSuffix;


  /**
   * Null until initLogger runs; most logging methods check for null and skip, but notifyProgress,
   * hinfo and the converter-mode branches dereference it directly.
   */
  private ProgressNotifierSdspLogger logger;

  /**
   * Exit code handed to ErrorCode.of whenever a caller gives none; it is always paired with the
   * "CBE" error code unless one is passed.
   */
  private static final int DEFAULT_ERROR_CODE = 101;
  private String logName;
  private SdspLoggerFactory.LogBuilder logBuilder;
  /**
   * Phase loggers that setLogger selects from by index.
   */
  private List<ProgressNotifierSdspLogger> loggers;

  /**
   * consolePrintsEnable is accepted but not stored; the level string is parsed at once, so a bad
   * name fails here rather than at initLogger.
   */
  public BeLogger(String logName, String path, String levelStr, boolean logFileEnable, boolean consolePrintsEnable, boolean jsonMode) {
    setLevel(levelStr);
    logPath = path;

    this.logName = logName;
    this.logFileEnable = logFileEnable;
    setJsonMode(jsonMode);
    loggerContext = logName;
  }
  public SdspLoggerFactory.LogBuilder getLogBuilder()
  {
    return logBuilder;
  }
  public void initLogger() {
    // Turns the stored Level into its name and back, so the builder gets the same level that
    // setLevel stored.
    Level level = Level.getLevel(getLevelStr());
    logBuilder = initBuilder(loggerContext, ciMode, level, jsonMode);
    loggers = new ArrayList<>();
    // Converter mode registers the phases at indices 0, 1 and 2 with different progress durations,
    // while the active logger is a separate backend notifier that is not in the list and is
    // reported as 1 of 1 complete.
    if(TestOptions.getInstance().convBeLoggerMode)
    {
      String phase1Type = "EtdConvManager-L2P";
      loggers.add(logBuilder.sdspLoggerProgressNotifier(phase1Type + loggerComponentSuffix, phase1Type, ProgressDuration.STANDARD));
      String phase2Type = "EtdConvManager-Converter";
      loggers.add(logBuilder.sdspLoggerProgressNotifier(phase2Type + loggerComponentSuffix, phase2Type, ProgressDuration.ENDLESS));
      String  phase3Type = "CfgConvManager";
      loggers.add(logBuilder.sdspLoggerProgressNotifier(phase3Type + loggerComponentSuffix, phase3Type, ProgressDuration.SHORT));
     logger =  logBuilder.sdspLoggerProgressNotifier("conv-backend" + loggerComponentSuffix, "conv-backend", ProgressDuration.INSTANT);
      logger.notifyProgress(1,1);
    }
    else
    {
      // Outside converter mode there is one logger at index 0, so any later setLogger call selects
      // it.
      loggers.add(logBuilder.sdspLoggerProgressNotifier( "default", "default", ProgressDuration.INSTANT));
      setLogger(0);
    }

  }
  /**
   * CI mode gets plain subprocess output; otherwise progress is drawn as a bar showing the total
   * and the latest step.
   */
  private SdspLoggerFactory.LogBuilder initBuilder(String context, boolean ci, Level level, boolean json) {
    if (ci) {
      return SdspLoggerFactory.subprocessLogBuilder(context, level, json, true);
    }
    else {
      return SdspLoggerFactory.progressBarLogBuilder(context, level, ProgressPresentationStrategy.TOTAL_AND_LATEST, json, new PlainProgressView(), true);
    }
  }

  public void notifyProgress(int progress, int total) {

    logger.notifyProgress(progress, total);

  }

  /**
   * Indices past the end are clamped to the last logger: with the three converter phases,
   * setLogger(5) selects index 2.
   */
  public void setLogger(int index) {
    if (index < 0)
      throw new RuntimeException("setLogger called with negative index: " + index);
    if (index >= loggers.size())
      logger = loggers.get(loggers.size() - 1);
    else
      logger = loggers.get( index);
  }
  public void hinfo(Object obj)
  {
    // Unlike info, this skips the caller prefix and the mode check and logs at info level
    // directly.
    String str = obj.toString();
    logger.info(str);
  }

  public void info(Object obj) {
    // In converter mode info text is logged at debug level, one call per line, and each line gets
    // its own caller prefix.
    if (TestOptions.getInstance().convBeLoggerMode) {

      for (String msg : getMultilineMessage(obj))
        logger.debug(getMessageWithPrefix(msg));
    }
    else
    {
      String str = getMessageWithPrefix(obj);
      if (logger != null)
        logger.info(str);
    }
  }

  private String[] getMultilineMessage(Object obj) {
    // Concatenating with "" turns a null argument into the text "null" before splitting on the
    // platform line separator.
    return ("" + obj).split(System.lineSeparator());
  }

  public void debug(Object obj) {
    // Gating uses this object's stored level name, not the underlying logger's level; in converter
    // mode debug output appears only at TRACE and is emitted at trace level.
    String logLevel = getLevelStr();
    if (TestOptions.getInstance().convBeLoggerMode) {
      if (logLevel.equals("TRACE"))
        for (String msg : getMultilineMessage(obj))
          logger.trace(getMessageWithPrefix(msg));

    }
    else if (logLevel.equals("DEBUG") || logLevel.equals("TRACE")) {
      if (logger != null)
        logger.debug(getMessageWithPrefix(obj));

    }
  }

  public void debug(Object obj, String prefix) {
    // The explicit prefix replaces the caller location, giving "[prefix] text".
    String msg = concatPrefix(prefix, obj == null ? "" : obj.toString());
    if (TestOptions.getInstance().convBeLoggerMode) {
      for (String singleLineMsg : getMultilineMessage(obj))
        logger.trace(concatPrefix(prefix, singleLineMsg));
    }
    else {
      if (logger != null)
        logger.debug(msg);
    }
  }

  public void warn(Object obj) {
    if (logger != null)
      logger.warnMessage(new WarnMessage("CBE", getMessageWithPrefix(obj)));
  }

  public void error(Object obj) {
    error(obj, DEFAULT_ERROR_CODE);
  }

  /**
   * Logs only when the condition is false, so callers pass the expectation that should hold.
   */
  public void error(boolean condition, Object str) {
    if (!condition) {
      error(str, DEFAULT_ERROR_CODE);
    }
  }

  public void error(Object obj, String errorCode) {
    error(obj, errorCode, DEFAULT_ERROR_CODE);
  }

  public void error(Object obj, int exitCode) {
    error(obj, "CBE", exitCode);
  }

  /**
   * Every error overload ends here; the message gets the caller prefix and the pair of exit code
   * and error code.
   */
  public void error(Object obj, String errorCode, int exitCode) {
    if (logger != null)
      logger.errorMessage(new ErrorMessage(ErrorCode.of(exitCode, errorCode), getMessageWithPrefix(obj)));
  }

  public void error(Exception e) {
    if (logger != null)
      error(e.getMessage(), e);
  }

  public void error(Object obj, Exception e) {
    error(obj, (Throwable) e);
  }

  public void error(Object obj, Throwable e) {
    // The stack trace follows the message on a new line, all as one error entry with the default
    // codes.
    error(obj + System.lineSeparator() + Throwables.getStackTraceAsString(e), "CBE", DEFAULT_ERROR_CODE);
  }

  public void fatal(Object obj) {
    error(obj, "CBE", DEFAULT_ERROR_CODE);
  }

  public void assertion(boolean condition, String str) {
    // Logs the failure only when a logger exists and file logging is off; when the condition is
    // false it still throws whether or not anything was logged.
    if (logger != null && !logFileEnable && !condition)
      error(str);
    if (!condition)
      throw new RuntimeException(getMessageWithPrefix(str));
  }

  public void assertion(boolean condition, String str, String prefix) {
    if (logger != null && !logFileEnable && !condition)
      error(concatPrefix(prefix, str));
    if (!condition)
      throw new RuntimeException(concatPrefix(prefix, str));
  }

  public void assertLog(boolean condition, String msg) {
    assertion(condition, msg);
  }

  public void assertLog(boolean condition, String msg, String prefix) {
    assertion(condition, msg, prefix);
  }

  public void stopLoggerValidated() {
    if (logBuilder != null)
      logBuilder.shutdownValidated();
  }

  public void stopLoggerUnValidated() {
    if (logBuilder != null)
      logBuilder.shutdownUnvalidated();
  }

  public String getLogPath() {
    return logPath;
  }

  public void setLogPath(String logPath) {
    this.logPath = logPath;
  }

  public String getLogName() {
    return logName;
  }

  public void setLogName(String logName) {
    this.logName = logName;
  }

  public void setJsonMode(boolean jsonMode) {
    this.jsonMode = jsonMode;
  }

  public void setCiMode(boolean ciMode) {
    this.ciMode = ciMode;
  }

  public void setLoggerContext(String loggerContext) {
    this.loggerContext = loggerContext;
  }

  public void setLoggerComponentSuffix(String loggerComponentSuffix) {
    this.loggerComponentSuffix = loggerComponentSuffix;
  }

  public boolean isJsonMode() {
    return jsonMode;
  }

  public void setLevel(Level level) {
    this.logLevel = level;
  }

  public void setLevel(String levelStr) {
    String usedLogLevelStr = levelStr;
    // Only the exact string "OFF" is mapped, to ERROR, so error output stays on.
    if (usedLogLevelStr.equals("OFF"))
      usedLogLevelStr = Level.ERROR.toString();

    logLevel = Level.valueOf(usedLogLevelStr);
  }

  public String getLevelStr() {
    return logLevel.toString();
  }

  public boolean isLogFileEnable() {
    return logFileEnable;
  }

  public void setLogFileEnable(boolean logFileEnable) {
    this.logFileEnable = logFileEnable;
  }

  private String getMessageWithPrefix(Object msg) {
    String prefix = getCallingClassNameAndLine();
    return concatPrefix(prefix, msg == null ? "" : msg.toString());
  }

  private String getCallingClassNameAndLine() {

    // Frame 0 is normally getStackTrace itself; the loop skips frames of this class, stopping
    // before the last frame.
    StackTraceElement stackTraceElementList[] = Thread.currentThread().getStackTrace();
    StackTraceElement stackTraceElement = new StackTraceElement("", "", "", 0);
    int callerIdx = 1; // the first frame after Thread.getStackTrace that is not in this class
    while (callerIdx < stackTraceElementList.length - 1 && stackTraceElementList[callerIdx].getClassName().equals(BeLogger.class.getName()))
      callerIdx++;
    // Deep stacks use the frame found by the loop; shallow stacks fall back to fixed indices, and
    // a stack of one or no frames leaves the empty element, giving ":0".
    if (stackTraceElementList.length > 4)
      stackTraceElement = stackTraceElementList[callerIdx];
    else if (stackTraceElementList.length > 3)
      stackTraceElement = stackTraceElementList[3];
    else if (stackTraceElementList.length > 2)
      stackTraceElement = stackTraceElementList[2];
    else if (stackTraceElementList.length > 1){
      stackTraceElement = stackTraceElementList[1];

    }
    String classNamesParts[] = stackTraceElement.getClassName().split("\\.");
    String className = classNamesParts[classNamesParts.length - 1];
    return className + ":" + stackTraceElement.getLineNumber();

  }

  /**
   * Produces "[Foo:42] message".
   */
  private String concatPrefix(String prefix, String msg) {
    return "[" + prefix + "] " + msg;
  }

}
