/*
 * Reads the driver chosen for RCHPrintf from the settings page on port 11001, and the properties
 * written to jpos.xml in the run directory. Each case edits jpos.xml or sends a CHANGE_ command,
 * then stops and starts the service, since the new value is seen only after a restart. The send,
 * code and assertHas helpers come from RchWsPrinterTest.
 */
package com.zaltavan.giobbyposservice;

import static com.zaltavan.giobbyposservice.RchWsPrinterTest.assertHas;
import static com.zaltavan.giobbyposservice.RchWsPrinterTest.code;
import static com.zaltavan.giobbyposservice.RchWsPrinterTest.send;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * For the RCH entry, flagRCHWS in jpos.xml picks RCHPrinterDriver or RCHWSPrinterDriver;
 * CHANGE_FLAG_RCHWS and CHANGE_IP_ADDRESS rewrite jpos.xml for the next start.
 */
public class RchDriverChoiceTest {

   /**
    * Prefix of the flagRCHWS property tag. Callers append the value and the tag's end, so the
    * false and true forms can be matched or removed.
    */
   static final String FLAG = "<prop name=\"flagRCHWS\" type=\"String\" value=\"";

   static void assertDriver(String driver) throws Exception {
      // The page shows each printer as table cells, name then driver. Matching both cells ties the
      // driver to the RCHPrintf row.
      assertHas(ServiceRun.get(11001, "/settings").body(), "<td>RCHPrintf</td><td>" + driver + "</td>");
   }

   static String jpos(ServiceRun run) throws Exception {
      return run.read("jpos.xml");
   }

   @Test
   public void changeFlagRchwsSwitchesTheDriverAfterARestart() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         assertHas(jpos(run), FLAG + "false\"/>");
         run.start().connect();
         assertDriver("RCHPrinterDriver");
         // An empty list means the command sent no reply before the GET_SERVICE_VERSION answer
         // that send waits for.
         assertEquals(Arrays.asList(), send(run, "CHANGE_FLAG_RCHWS", "{\"checked\":true}"));
         assertHas(jpos(run), FLAG + "true\"/>");
         run.stop();
         run.start().connect();
         assertDriver("RCHWSPrinterDriver");
         send(run, "CHANGE_FLAG_RCHWS", "{\"checked\":false}");
         assertHas(jpos(run), FLAG + "false\"/>");
         run.stop();
         // There is no connect here, because the settings page is read over HTTP, not the
         // websocket.
         run.start();
         assertDriver("RCHPrinterDriver");
      }
   }

   @Test
   public void aMissingFlagIsAddedAsFalseAtStart() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         // Removes the property together with its newline. At start the service writes it back as
         // false just before the entry's end tag, as the next assertion checks.
         Files.write(run.dir.resolve("jpos.xml"), jpos(run).replace(FLAG + "false\"/>\n", "").getBytes());
         run.start();
         assertDriver("RCHPrinterDriver");
         assertHas(jpos(run), FLAG + "false\"/></JposEntry>");
      }
   }

   @Test
   public void changeIpAddressTakesEffectAfterARestartAndAnUnreachablePrinterIsReported() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         RchWsPrinterTest.useWebService(run, "127.0.0.1:1");
         run.start().connect();
         assertHas(send(run, "START_PRINTER", null).toString(), code("ERROR", "10"), "Connection refused");
         assertEquals("{\"printer\":\"RCHPrintf\"," + code("INFO", "0") + ",\"text\":\"127.0.0.1:1\"}", run.request("{\"printer\":\"RCHPrintf\",\"command\":\"GET_IP_ADDRESS\"}"));
         // A name under .invalid never resolves, so after the restart START_PRINTER fails with 214
         // instead.
         assertEquals(Arrays.asList(), send(run, "CHANGE_IP_ADDRESS", "{\"ipAddress\":\"printer.invalid\"}"));
         assertHas(jpos(run), "<prop name=\"ipAddress\" type=\"String\" value=\"printer.invalid\"/>");
         run.stop();
         run.start().connect();
         assertHas(run.request("{\"printer\":\"RCHPrintf\",\"command\":\"GET_IP_ADDRESS\"}"), "\"text\":\"printer.invalid\"");
         assertHas(send(run, "START_PRINTER", null).toString(), code("ERROR", "214"));
      }
   }
}
