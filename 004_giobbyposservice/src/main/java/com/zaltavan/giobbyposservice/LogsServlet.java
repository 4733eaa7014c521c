/*
 * Renders logs.ftl with one line for each event held in the logback cyclic buffer that Log
 * returns, formatted as time, level and message, and puts the lines in the root map under logs.
 */
package com.zaltavan.giobbyposservice;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.CyclicBufferAppender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogsServlet extends BaseServlet {

   @Override
   protected void createVariables() {
      List<String> logs = new ArrayList<>();
      CyclicBufferAppender<ILoggingEvent> appender = Log.getCyclicBufferAppender();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // Indexes run from 0 to getLength() - 1, so lines keep the buffer's order, and an empty
      // buffer gives an empty list.
      for (int i = 0; i < appender.getLength(); i++) {
         ILoggingEvent event = appender.get(i);
         logs.add(new StringBuilder(dateFormat.format(new Date(event.getTimeStamp()))).append(' ').append(event.getLevel()).append(' ').append(event.getFormattedMessage()).toString());
      }
      root.put("logs", logs);
   }

   @Override
   protected String getTemplate() {
      return "logs.ftl";
   }
}
