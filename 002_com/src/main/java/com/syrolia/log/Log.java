package com.syrolia.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
* Log helper class.
*/
public final class Log {
  private static final Logger logger = Logger.getLogger("com.syrolia.log");

  static {
    // Log's records go to the console through LogFormatter alone, which prints the thread name and
    // the exception that each record carries.
    ConsoleHandler console = new ConsoleHandler();
    console.setFormatter(new LogFormatter());
    logger.addHandler(console);
    logger.setUseParentHandlers(false);
  }

  private Log() {}

  public static void info(String message) {
    logCaller(Level.INFO, message);
  }

  public static void severe(String message) {
    logCaller(Level.SEVERE, message);
  }

  public static void severeWithCause(String message, Throwable exception) {
    Throwable judas = new Throwable();
    judas.fillInStackTrace();
    
    // Index 0 is this method, so index 1 is the direct caller of severeWithCause.
    StackTraceElement caller = judas.getStackTrace()[1];
    // The thread name comes first and the Throwable second, matching the order LogFormatter reads
    // them in.
    Object[] params = new Object[] {Thread.currentThread().getName(), exception};
    logger.logp(Level.SEVERE, caller.getClassName(), caller.getMethodName(), message, params);
  }

  public static void error(String message) {
    logCaller(Level.SEVERE, message);
  }

  public static void error(String message, Throwable exception) {
    StackTraceElement caller = new Throwable().getStackTrace()[1];
    logger.logp(Level.SEVERE, caller.getClassName(), caller.getMethodName(), message,
        new Object[] {Thread.currentThread().getName(), exception});
  }

  public static void warn(String message) {
    logCaller(Level.WARNING, message);
  }

  private static void logCaller(Level logLevel, String message) {
    Throwable judas = new Throwable();
    judas.fillInStackTrace();
    
    StackTraceElement[] stack = judas.getStackTrace();
    // Index 0 is logCaller and 1 is info or severe, so 2 is the code that called the public
    // method.
    StackTraceElement caller = stack[2];
    logger.logp(logLevel, caller.getClassName(), caller.getMethodName(), message,
        Thread.currentThread().getName());
  }

  public static String simpleClassName(Object o) {
    if (o == null) {
      return "null";
    }
    // The type name is cut after its last dot, so a nested class keeps its outer name, as in
    // "Outer$Inner", an array reads "String[]" and a class in the default package keeps its name.
    String name = o.getClass().getTypeName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  public static String stackTraceText(Throwable t) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    t.printStackTrace(new PrintStream(output, true));
    return output.toString();
  }
}
