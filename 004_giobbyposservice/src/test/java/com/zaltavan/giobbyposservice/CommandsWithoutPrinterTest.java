/*
 * Drives the service over its websocket with commands that need no started printer: the version
 * queries, the CHECK_VERSION comparison against info.json, the syntax, unknown-command and
 * unknown-printer errors, and a second client taking over from the first. Replies are compared as
 * exact JSON strings built by reply(), which the other printer tests import. ServiceRun starts the
 * service in its own directory and is closed by the try-with-resources.
 */
package com.zaltavan.giobbyposservice;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/** The commands without a printer and the error replies, through the websocket. */
public class CommandsWithoutPrinterTest {

   /**
    * Concatenates the fields without escaping, so the field order printer, type, code, text and
    * the absence of spaces must match the service's output exactly.
    */
   static String reply(String printer, String type, String code, String text) {
      return "{\"printer\":\"" + printer + "\",\"type\":\"" + type + "\",\"code\":\"" + code + "\",\"text\":\"" + text + "\"}";
   }

   private static String checkVersion(String major, String minor) {
      return "{\"command\":\"CHECK_VERSION\",\"params\":{\"zaltavanMajorVersion\":\"" + major + "\",\"zaltavanMinorVersion\":\"" + minor + "\"}}";
   }

   @Test
   public void versionsAndErrorReplies() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         // a cash drawer entry that no printer in printer.xml names
         Files.write(run.dir.resolve("jpos.xml"), run.read("jpos.xml").replace("</JposEntries>", "<JposEntry logicalName=\"SpareDrawer\"><creation factoryClass=\"epson.EpsonServiceInstanceFactory\" serviceClass=\"epson.cashDrawer.cashDrawerService\"/>"
               + "<vendor name=\"Epson\" url=\"\"/><jpos category=\"CashDrawer\" version=\"1.11\"/><product description=\"\" name=\"CashDrawer\" url=\"\"/></JposEntry></JposEntries>").getBytes());
         run.start().connect();
         String version = reply("", "INFO", "1", "1.0.0");
         assertEquals(version, run.request("{\"command\":\"GET_SERVICE_VERSION\"}"));
         // A CHECK_VERSION with 3 and 0 is answered with error 208, whose text carries both 3:0
         // and 3:1.
         assertEquals(reply("", "ERROR", "208", "Versione di Zaltavan non compatibile - versione attuale: 3:0 - versione richiesta: 3:1"), run.request(checkVersion("3", "0")));
         // the published info.json names this service's version: nothing to say
         run.send(checkVersion("3", "1"));
         // If the matching CHECK_VERSION above had sent a reply, this request would receive it
         // instead, so an equal version string shows that it stayed silent.
         assertEquals(version, run.request("{\"command\":\"GET_SERVICE_VERSION\"}"));
         // Publishing posVersion 1.0.1, above the 1.0.0 this service reports, makes the same check
         // answer INFO 103.
         Files.write(ServiceRun.INFO_JSON, "{\"posVersion\":\"1.0.1\",\"zaltavanMajorVersion\":\"3\",\"zaltavanMinorVersion\":\"1\"}".getBytes());
         try {
            assertEquals(reply("", "INFO", "103", "New version available"), run.request(checkVersion("3", "1")));
         } finally {
            // INFO_JSON is a static shared path, so the published copy is copied back even when
            // the assertion above fails.
            Files.copy(ServiceRun.PUBLISHED_INFO_JSON, ServiceRun.INFO_JSON, StandardCopyOption.REPLACE_EXISTING);
         }

         // Code 201 covers each malformed request below: truncated JSON, no printer, an empty
         // message, a printer that is an object, a non-numeric amount, and a CHECK_VERSION without
         // the minor version.
         String syntax = reply("", "ERROR", "201", "Errore nella sintassi del comando");
         assertEquals(syntax, run.request("{\"printer\":\"RCHPrintf\",\"command\":"));
         assertEquals(syntax, run.request("{\"command\":\"START_PRINTER\"}"));
         assertEquals(syntax, run.request(""));
         assertEquals(syntax, run.request("{\"printer\":{},\"command\":\"START_PRINTER\"}"));
         assertEquals(syntax, run.request("{\"printer\":\"RCHPrintf\",\"command\":\"PRINT_FISCAL_TICKET_NOT_PAYED\",\"params\":{\"description\":\"a\",\"amount\":\"a\"}}"));
         assertEquals(syntax, run.request("{\"command\":\"CHECK_VERSION\",\"params\":{\"zaltavanMajorVersion\":\"3\"}}"));
         // Command names are matched by case: start_printer gives 200 rather than 201.
         assertEquals(reply("", "ERROR", "200", "Comando inesistente"), run.request("{\"printer\":\"RCHPrintf\",\"command\":\"start_printer\"}"));
         assertEquals(reply("", "ERROR", "202", "Stampante inesistente"), run.request("{\"printer\":\"Nobody\",\"command\":\"START_PRINTER\"}"));
         // SHUTDOWN: RestartShutdownTest, through the installer's action

         // a second client connects, then the first one closes: replies still reach the second
         java.net.http.WebSocket first = run.webSocket;
         // first holds the earlier client before connect() opens a second one, through which the
         // final request goes.
         run.connect();
         first.sendClose(java.net.http.WebSocket.NORMAL_CLOSURE, "").get();
         // Waits up to 5 s for the first socket's input to close, then 500 ms more so the
         // disconnect has been handled before the last request.
         for (int i = 0; i < 50 && !first.isInputClosed(); i++) {
            Thread.sleep(100);
         }
         Thread.sleep(500);
         assertEquals(version, run.request("{\"command\":\"GET_SERVICE_VERSION\"}"));
      }
   }
}
