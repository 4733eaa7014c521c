/*
 * Static front for one SLF4J logger named generic; messages use SLF4J {} placeholders filled from
 * the trailing arguments. getCyclicBufferAppender casts the SLF4J factory to a Logback
 * LoggerContext, so it works only with the Logback binding. It returns the appender named CYCLIC
 * attached to that logger, or null when the logging setup attaches none.
 */
package com.zaltavan.giobbyposservice;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.CyclicBufferAppender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {

   private final static String LOGGER_NAME = "generic";
   private final static Logger LOGGER = LoggerFactory.getLogger(LOGGER_NAME);

   public static void info(String message, Object... os) {
      LOGGER.info(message, os);
   }

   public static void warn(String message, Object... os) {
      LOGGER.warn(message, os);
   }

   public static void error(String message, Object... os) {
      LOGGER.error(message, os);
   }

   public static CyclicBufferAppender<ILoggingEvent> getCyclicBufferAppender() {
      LoggerContext context = (LoggerContext)LoggerFactory.getILoggerFactory();
      return (CyclicBufferAppender<ILoggingEvent>)context.getLogger(LOGGER_NAME).getAppender("CYCLIC");
   }
}
