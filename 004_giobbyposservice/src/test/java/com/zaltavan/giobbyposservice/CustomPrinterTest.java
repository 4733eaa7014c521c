package com.zaltavan.giobbyposservice;

import static com.zaltavan.giobbyposservice.CommandsWithoutPrinterTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.rch.RecordingRchPrinter;

/**
 * Job 5, Custom: the shipped Custom printer (CustomPrinterDriver on 001_globe's service, the RCH
 * printer stand-in on 9101) with its cash drawer (006_epson's service and device stand-in).
 */
public class CustomPrinterTest {

   private static final String NATIVE = "-Djava.library.path=" + ServiceRun.MODULE.resolve("../006_epson/target/native").normalize();
   private static final String GET_IP_ADDRESS = "{\"printer\":\"Custom\",\"command\":\"GET_IP_ADDRESS\"}";
   private static final String SALE = "{\"printer\":\"Custom\",\"command\":\"PRINT_FISCAL_TICKET_ROWS\",\"params\":{\"items\":[\"Caffè 5€ città\",\"22\",\"2\",\"3\",\"pz\",\"\",\"Perché più così però\",\"10\",\"3\",\"2\",\"pz\",\"50\"],\"subTotal\":9}}";
   private static final String PAYMENT = "{\"printer\":\"Custom\",\"command\":\"PRINT_FISCAL_TICKET_PAYMENTS\",\"params\":{\"payments\":[\"9\",\"10\",\"CONTANTI|1\"]}}";

   private Path journal;
   private RecordingRchPrinter printer;
   private ServiceRun run;

   @Before
   public void startPrinter() throws Exception {
      journal = Files.createTempFile("journal", ".txt");
      printer = new RecordingRchPrinter(journal.toFile());
      printer.start("127.0.0.1", 9101);
      run = new ServiceRun().start(NATIVE).connect();
      assertEquals(reply("Custom", "INFO", "101", "Printer stopped"), run.request("{\"printer\":\"Custom\",\"command\":\"START_PRINTER\"}"));
      assertEquals(reply("Custom", "INFO", "100", "Printer started"), run.reply(20000));
   }

   @After
   public void stopPrinter() throws Exception {
      run.close();
      printer.stop();
   }

   /** Commands without a reply are done once a later GET_IP_ADDRESS is answered. */
   private String address() throws Exception {
      return run.request(GET_IP_ADDRESS);
   }

   @Test
   public void saleRefundAndAddress() throws Exception {
      run.send(SALE);
      run.send(PAYMENT);
      assertEquals(reply("Custom", "INFO", "0", "127.0.0.1"), address());
      String printed = new String(Files.readAllBytes(journal));
      assertTrue(printed, printed.contains("Caffe' 5 citta'             0,06\n  3 x 0,02\nPerche' piu' cosi' p        0,06\nSc. Prod. 50%              -0,03\nSUBTOTALE                   0,09"));
      assertTrue(printed, printed.contains("CHIUSURA SCONTRINO N.1"));

      // the refund goes out as directIO commands, which the RCH stand-in refuses; the receipt is then reset
      run.send("{\"printer\":\"Custom\",\"command\":\"PRINT_FISCAL_TICKET_REFOUND\",\"params\":{\"items\":[\"Acqua\",\"4\",\"2\",\"Te' verde\",\"10\",\"3\"],\"amount\":5,\"typeOfPayment\":\"CONTANTI\"}}");
      assertEquals(reply("Custom", "ERROR", "25", "EndFiscalReceipt in wrong state (2)"), run.reply(20000));
      // 001_globe sends each directIO from a thread of its own, racing the reset: either reply may come
      String reset = run.reply(20000);
      assertTrue(reset, reset.equals(reply("Custom", "INFO", "102", "Printer reset")) || reset.startsWith("{\"printer\":\"Custom\",\"type\":\"ERROR\",\"code\":\"21\""));
      List<String> refund = Arrays.asList("7102600000", "3010P12", "31011045Acqua000000002", "31011109Te' verde000000003", "3011", "3013");
      for (int i = 0; i < 50 && !printer.received.containsAll(refund); i++) {
         Thread.sleep(100);
      }
      assertTrue(printer.received.toString(), printer.received.containsAll(refund));

      run.send("{\"printer\":\"Custom\",\"command\":\"CHANGE_IP_ADDRESS\",\"params\":{\"ipAddress\":\"192.168.1.50\"}}");
      // the driver keeps the address it read at start; jpos.xml now holds the new one
      assertEquals(reply("Custom", "INFO", "0", "127.0.0.1"), address());
      String jpos = run.read("jpos.xml");
      assertTrue(jpos, jpos.contains("<prop name=\"portName\" type=\"String\" value=\"192.168.1.50\"/>"));
      assertTrue(jpos, jpos.contains("<prop name=\"ipAddress\" type=\"String\" value=\"127.0.0.1\"/>"));
      assertTrue(jpos, jpos.contains("<JposEntry logicalName=\"RCHPrintfFiscalPrinter\">"));
   }

   @Test
   public void cashDrawerOpensOnCommandAndAfterPayment() throws Exception {
      run.send("{\"printer\":\"Custom\",\"command\":\"OPEN_CASH_DRAWER\"}");
      address();
      assertEquals(1, run.log().split("\\[drawer\\] drawer opened", -1).length - 1);
      run.send(SALE);
      run.send(PAYMENT);
      address();
      assertEquals(2, run.log().split("\\[drawer\\] drawer opened", -1).length - 1);
   }
}
