/*
 * Checks the Epson printer over the websocket in two service runs. On the JVM as it is,
 * START_PRINTER answers 101 and then error 207. With sun.arch.data.model set to 32 and the native
 * path from CustomPrinterTest, the printer starts and prints a sale and a refund. The text written
 * to the file named by EPSON_DEVICE_OUT is then searched for the expected receipts.
 */
package com.zaltavan.giobbyposservice;

import static com.zaltavan.giobbyposservice.CommandsWithoutPrinterTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The Epson printer: refused on a 64-bit JVM before any library loads; run as 32-bit, on the device stand-in. */
public class EpsonPrinterTest {

   private static final String START = "{\"printer\":\"Epson\",\"command\":\"START_PRINTER\"}";

   @Test
   public void startIsRefusedOnA64BitJvm() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         run.start().connect();
         // start() first stops the printer
         assertEquals(reply("Epson", "INFO", "101", "Printer stopped"), run.request(START));
         // The 207 arrives after the 101 reply to the request, so it is read separately with
         // reply.
         assertEquals(reply("Epson", "ERROR", "207", "Unsupported architecture"), run.reply(20000));
      }
   }

   @Test
   public void saleAndRefundOnTheDeviceStandIn() throws Exception {
      try (ServiceRun run = new ServiceRun()) {
         // The service's environment points EPSON_DEVICE_OUT at device.txt in the run directory,
         // which is read back below.
         run.environment.put("EPSON_DEVICE_OUT", run.dir.resolve("device.txt").toString());
         // With the data model overridden to 32, the architecture check passes and the printer
         // starts with 100.
         run.start("-Dsun.arch.data.model=32", CustomPrinterTest.NATIVE).connect();
         assertEquals(reply("Epson", "INFO", "101", "Printer stopped"), run.request(START));
         assertEquals(reply("Epson", "INFO", "100", "Printer started"), run.reply(20000));
         // Sends the sale, payment and refund, then GET_IP_ADDRESS, collecting replies through the
         // first that carries code 0. A single empty INFO 0 shows that the three commands sent no
         // reply of their own.
         assertEquals(Arrays.asList(reply("Epson", "INFO", "0", "")), run.repliesThrough("{\"printer\":\"Epson\",\"command\":\"GET_IP_ADDRESS\"}", "\"code\":\"0\"",
               "{\"printer\":\"Epson\",\"command\":\"PRINT_FISCAL_TICKET_ROWS\",\"params\":{\"items\":[\"Pizza\",\"1\",\"1\",\"7.50\",\"pz\",\"0\",\"Birra\",\"1\",\"3\",\"4.00\",\"pz\",\"25\"],\"subTotal\":16.50}}",
               "{\"printer\":\"Epson\",\"command\":\"PRINT_FISCAL_TICKET_PAYMENTS\",\"params\":{\"payments\":[\"16.50\",\"20.00\",\"CONTANTI\"]}}",
               "{\"printer\":\"Epson\",\"command\":\"PRINT_FISCAL_TICKET_REFOUND\",\"params\":{\"items\":[\"Birra\",\"1\",\"4.00\"],\"amount\":4.00,\"typeOfPayment\":\"CONTANTI\"}}"));
         // The [printer] prefix is stripped before matching, and contains() allows other lines
         // around each receipt. Birra 3 × 4.00 = 12.00 less 25 % = 3.00, and 7.50 + 9.00 = 16.50.
         // Then 20.00 − 16.50 leaves 3.50 change.
         String printed = run.read("device.txt").replace("[printer] ", "");
         assertTrue(printed, printed.contains("Pizza                            7.50  VAT1\n  3.000 x 4.00\nBirra                           12.00  VAT1\n"
               + "DISCOUNT Sc. Prod. 25%          -3.00\nSUBTOTAL                        16.50\nTOTAL                           16.50\n"
               + "CONTANTI                        20.00\nCHANGE                           3.50\n---- END OF RECEIPT 0001 ----\n"));
         assertTrue(printed, printed.contains("PRATICA DI RESO\nREFUND Birra                    -4.00  VAT1\nTOTAL                            4.00\n"
               + "CONTANTI                         4.00\n---- END OF RECEIPT 0002 ----\n"));
      }
   }
}
