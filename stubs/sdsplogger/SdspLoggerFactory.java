// Stand-in for the in-house sdsplogger library (not served by any registry): only the members dsp.common.BeLogger calls; the logging itself is handed on to log4j.
package sdsplogger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import progress.model.ProgressDuration;
import progress.presenter.ProgressPresentationStrategy;
import progress.view.PlainProgressView;
import sdsplogger.progress.ProgressNotifierSdspLogger;

/** Builds a log4j logger context that writes to the console. */
public class SdspLoggerFactory {
  private static final String PLAIN_PATTERN = "%d{HH:mm:ss.SSS} %-5level %c - %m%n";
  private static final String JSON_PATTERN =
      "{\"time\":\"%d{ISO8601}\",\"level\":\"%level\",\"component\":\"%enc{%c}{JSON}\",\"message\":\"%enc{%m}{JSON}\"}%n";

  public static LogBuilder subprocessLogBuilder(String context, Level level, boolean json, boolean validate) {
    return new LogBuilder(context, level, json, new PlainProgressView());
  }

  public static LogBuilder progressBarLogBuilder(String context, Level level, ProgressPresentationStrategy strategy,
      boolean json, PlainProgressView view, boolean validate) {
    return new LogBuilder(context, level, json, view);
  }

  /** One log4j logger context, named after the caller's context. */
  public static class LogBuilder {
    private final LoggerContext loggerContext;
    private final PlainProgressView view;

    private LogBuilder(String context, Level level, boolean json, PlainProgressView view) {
      ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
      builder.setConfigurationName(context);
      builder.setStatusLevel(Level.WARN);
      builder.add(builder.newAppender("console", "Console").addAttribute("follow", true)
          .add(builder.newLayout("PatternLayout").addAttribute("pattern", json ? JSON_PATTERN : PLAIN_PATTERN)));
      builder.add(builder.newRootLogger(level).add(builder.newAppenderRef("console")));
      loggerContext = new LoggerContext(context);
      loggerContext.start(builder.build());
      this.view = view;
    }

    public ProgressNotifierSdspLogger sdspLoggerProgressNotifier(String componentName, String type, ProgressDuration duration) {
      return new ProgressNotifierSdspLogger(loggerContext.getLogger(componentName), componentName, view);
    }

    public void shutdownValidated() {
      loggerContext.stop();
    }

    public void shutdownUnvalidated() {
      loggerContext.stop();
    }
  }
}
