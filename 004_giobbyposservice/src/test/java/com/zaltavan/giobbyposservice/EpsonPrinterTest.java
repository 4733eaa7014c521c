package com.zaltavan.giobbyposservice;

import static com.zaltavan.giobbyposservice.CommandsWithoutPrinterTest.reply;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5, Epson: the shipped Epson printer is refused on a 64-bit JVM before any library loads. */
public class EpsonPrinterTest {

   @Test
   public void startIsRefusedOnA64BitJvm() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         run.start().connect();
         // start() first stops the printer
         assertEquals(reply("Epson", "INFO", "101", "Printer stopped"), run.request("{\"printer\":\"Epson\",\"command\":\"START_PRINTER\"}"));
         assertEquals(reply("Epson", "ERROR", "207", "Unsupported architecture"), run.reply(20000));
      }
   }
}
