/*
 * Starts an RchPrinter on a free port of a given loopback address, rewrites jpos.xml so the
 * RCHPrintf entry uses that port, and drives the service over its websocket. Each case sends its
 * commands through replies(), which ends with GET_IP_ADDRESS and reduces every reply to type, code
 * and text, then compares the RchPrinter's journal with the exact printed text. Further cases
 * cover a printer that takes the connection but never answers, an IP address change that takes
 * effect after a restart, and a sale over a socat serial line. stopPrinter stops whatever
 * RchPrinter startPrinter created.
 */
package com.zaltavan.giobbyposservice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import stubs.rch.RchPrinter;

/**
 * The commands and the driver of the "RCH Group" printer (flagRCHWS false) on 001_globe's service, loaded
 * by JavaPOS from jpos.xml, through the service's websocket, against the RCH printer stand-in.
 */
public class RchPrinterTest {

   /**
    * CustomPrinterTest reuses this to start RCHPrintf alongside Custom.
    */
   static final String START = cmd("START_PRINTER", null);
   private Path journal;
   private RchPrinter printer;

   /**
    * params is inserted as raw JSON, and null leaves the params key out.
    */
   static String cmd(String command, String params) {
      return "{\"printer\":\"RCHPrintf\",\"command\":\"" + command + "\"" + (params == null ? "" : ",\"params\":" + params) + "}";
   }

   /**
    * subTotal goes through Double's string form, so 3.25 stays 3.25, 1.2 stays 1.2 and 0 becomes
    * 0.0.
    */
   static String rows(String items, double subTotal) {
      return cmd("PRINT_FISCAL_TICKET_ROWS", "{\"items\":[" + items + "],\"subTotal\":" + subTotal + "}");
   }

   /** The stand-in on host, any free port; returns the port. */
   private int startPrinter(String host) throws Exception {
      journal = Files.createTempFile("journal", ".txt");
      printer = new RchPrinter(journal.toFile());
      // Port 0 lets the system pick a free port, and start returns the one it bound.
      return printer.start(host, 0);
   }

   @After
   public void stopPrinter() throws Exception {
      // Only the cases that call startPrinter set printer; aPrinterThatDoesNotAnswer and
      // aSaleOverTheSerialLine leave it null.
      if (printer != null) {
         printer.stop();
      }
   }

   /** A run directory whose jpos.xml points the RCH entry at port. */
   static ServiceRun run(int port) throws Exception {
      ServiceRun run = new ServiceRun();
      // String.replace changes every occurrence of value="9100" in jpos.xml, not only the first.
      Files.write(run.dir.resolve("jpos.xml"), run.read("jpos.xml").replace("value=\"9100\"", "value=\"" + port + "\"").getBytes());
      return run;
   }

   /** Sends the commands, then GET_IP_ADDRESS; returns "type code text" of each reply, up to that one's. */
   static List<String> replies(ServiceRun run, String... commands) throws Exception {
      List<String> replies = new ArrayList<>();
      // The match text is the INFO code 0 that GET_IP_ADDRESS answers with. That reply is kept, so
      // every list ends with "INFO 0" and the address.
      for (String reply : run.repliesThrough(cmd("GET_IP_ADDRESS", null), "\"type\":\"INFO\",\"code\":\"0\"", commands)) {
         JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
         replies.add(json.get("type").getAsString() + " " + json.get("code").getAsString() + " " + json.get("text").getAsString());
      }
      return replies;
   }

   @Test
   public void saleNotPaidSaleRefundAndReports() throws Exception {
      try (ServiceRun run = run(startPrinter("127.0.0.1"))) {
         run.start().connect();
         // START gives 101 and 100. The printing commands send nothing on success. The refund,
         // absent from the journal, answers 210, and PRINT_FISCAL_CODE answers 216. RESET_PRINTER
         // and STOP_PRINTER then give 102 and 101.
         assertEquals(asList("INFO 101 Printer stopped", "INFO 100 Printer started", "ERROR 210 Funzione non supportata su questo modello di stampante",
               "ERROR 216 La stampante non supporta la stampa del codice fiscale", "INFO 102 Printer reset", "INFO 101 Printer stopped", "INFO 0 127.0.0.1"),
               replies(run, START, cmd("PRINT_NO_FISCAL_TICKET", "{\"items\":[\"Tavolo 4\",\"Coperti 2\"]}"),
                     rows("\"Acqua\",\"1\",\"2\",\"0.50\",\"pz\",\"0\",\"Pane\",\"2\",\"1\",\"2.50\",\"pz\",\"10\"", 3.25),
                     cmd("PRINT_FISCAL_TICKET_PAYMENTS", "{\"payments\":[\"3.25\",\"5.00\",\"CONTANTI\"]}"),
                     rows("\"Caffe\",\"1\",\"1\",\"1.20\",\"pz\",\"\"", 1.2),
                     cmd("PRINT_FISCAL_TICKET_NOT_PAYED", "{\"description\":\"NON RISCOSSO\",\"amount\":1.20}"),
                     cmd("PRINT_FISCAL_TICKET_REFOUND", "{\"items\":[\"Caffe\",\"1\",\"1.20\"],\"amount\":1.20,\"typeOfPayment\":\"CONTANTI\"}"),
                     cmd("PRINT_FINANCIAL_REPORT", null), cmd("PRINT_FISCAL_CLOSING", null),
                     cmd("PRINT_FISCAL_CODE", "{\"fiscalCode\":\"RSSMRA80A01H501U\"}"), cmd("RESET_PRINTER", null), cmd("STOP_PRINTER", null)));
         // Acqua 2 × 0,50 = 1,00 plus Pane 2,50 less 10 % = 0,25 gives 3,25, and 5,00 − 3,25
         // leaves 1,75 change. The day's two receipts total 3,25 + 1,20 = 4,45 in both the reading
         // and the closing.
         assertEquals(String.join("\n", "DOCUMENTO NON FISCALE", "Tavolo 4", "Coperti 2", "FINE DOCUMENTO NON FISCALE", "",
               "SCONTRINO FISCALE N.1", "  2 x 0,50", "Acqua                       1,00", "Pane                        2,50",
               "Sc. Prod. 10%              -0,25", "SUBTOTALE                   3,25", "TOTALE EURO                 3,25",
               "CONTANTI                    5,00", "RESTO                       1,75", "CHIUSURA SCONTRINO N.1", "",
               "SCONTRINO FISCALE N.2", "Caffe                       1,20", "SUBTOTALE                   1,20", "TOTALE EURO                 1,20",
               "NON RISCOSSO                1,20", "CHIUSURA SCONTRINO N.2", "",
               "LETTURA GIORNALIERA", "SCONTRINI                      2", "TOTALE GIORNALIERO          4,45", "",
               "CHIUSURA GIORNALIERA N.1", "SCONTRINI                      2", "TOTALE GIORNALIERO          4,45", "", ""), new String(Files.readAllBytes(journal)));
      }
   }

   @Test
   public void ticketRowErrorsAndPrinterErrorFrames() throws Exception {
      try (ServiceRun run = run(startPrinter("127.0.0.1"))) {
         run.start().connect();
         String water = "\"Acqua\",\"1\",\"1\",\"0.50\",\"pz\"";
         // The first four rows are refused before anything prints: quantity 1.5 gives 211,
         // discount 100 gives 212, price 0 gives 213 and five fields give 204. Subtotal 0.6
         // against a 0,50 total comes back as the printer's error 23, after which the service
         // resets and receipt 1 is cancelled. The X report during receipt 2 gives error 19, and
         // the payment then closes that receipt.
         assertEquals(asList("INFO 101 Printer stopped", "INFO 100 Printer started", "ERROR 211 La stampante non supporta quantità con cifre decimali",
               "ERROR 212 La stampante non supporta uno sconto pari al 100%", "ERROR 213 La stampante non supporta prezzo unitario pari a zero",
               "ERROR 204 Errore nel numero dei campi della riga scontrino", "ERROR 23 202", "INFO 102 Printer reset", "ERROR 19 202", "INFO 0 127.0.0.1"),
               replies(run, START, rows("\"Acqua\",\"1\",\"1.5\",\"0.50\",\"pz\",\"0\"", 0.75), rows(water + ",\"100\"", 0), rows("\"Acqua\",\"1\",\"1\",\"0\",\"pz\",\"0\"", 0),
                     rows(water, 0.5),
                     // the printer refuses a subtotal that is not its total: the service resets it
                     rows(water + ",\"0\"", 0.6),
                     // and an X report while a sale is open
                     rows(water + ",\"0\"", 0.5), cmd("PRINT_FINANCIAL_REPORT", null), cmd("PRINT_FISCAL_TICKET_PAYMENTS", "{\"payments\":[\"0.50\",\"0.50\",\"CONTANTI\"]}")));
         assertEquals(String.join("\n", "SCONTRINO FISCALE N.1", "Acqua                       0,50", "SCONTRINO ANNULLATO", "",
               "SCONTRINO FISCALE N.2", "Acqua                       0,50", "SUBTOTALE                   0,50", "TOTALE EURO                 0,50",
               "CONTANTI                    0,50", "CHIUSURA SCONTRINO N.2", "", ""), new String(Files.readAllBytes(journal)));
      }
   }

   @Test
   public void aPrinterThatDoesNotAnswer() throws Exception {
      // With a backlog of 1, the socket completes the connection but nothing ever reads or
      // answers. START therefore reports ERROR 10 between the 101 and the 100.
      try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); ServiceRun run = run(silent.getLocalPort())) {
         run.start().connect();
         assertEquals(asList("INFO 101 Printer stopped", "ERROR 10 Unhandled exception from Device Service", "INFO 100 Printer started", "INFO 0 127.0.0.1"),
               replies(run, START));
      }
   }

   @Test
   public void changeIpAddressRewritesJposXmlAndARestartReachesThePrinterThere() throws Exception {
      try (ServiceRun run = run(startPrinter("127.0.0.2"))) {
         run.start().connect();
         assertEquals(asList("INFO 101 Printer stopped", "ERROR 10 I/O Error", "INFO 100 Printer started", "INFO 0 127.0.0.1"),
               replies(run, START, cmd("CHANGE_IP_ADDRESS", "{\"ipAddress\":\"127.0.0.2\"}")));
         assertTrue(run.read("jpos.xml").contains("<prop name=\"ipAddress\" type=\"String\" value=\"127.0.0.2\"/>"));
         run.stop();
         run.start().connect();
         assertEquals(asList("INFO 101 Printer stopped", "INFO 100 Printer started", "INFO 0 127.0.0.2"),
               replies(run, START, cmd("PRINT_NO_FISCAL_TICKET", "{\"items\":[\"Tavolo 4\"]}")));
         assertEquals("DOCUMENTO NON FISCALE\nTavolo 4\nFINE DOCUMENTO NON FISCALE\n\n", new String(Files.readAllBytes(journal)));
      }
   }

   @Test
   public void aSaleOverTheSerialLine() throws Exception {
      // The case is skipped unless socat exists at /usr/bin/socat.
      Assume.assumeTrue(new File("/usr/bin/socat").exists());
      // a pseudo-terminal pair stands for the cable: the stand-in serves one end, the service opens the other
      Path line = Files.createTempDirectory("serial");
      // raw and echo=0 keep the pty from changing or echoing the frame bytes.
      Process cable = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + line.resolve("printer"), "pty,raw,echo=0,link=" + line.resolve("pos")).start();
      try (ServiceRun run = new ServiceRun()) {
         // socat creates the two links after it starts, so this waits up to 5 s for both.
         for (int i = 0; i < 50 && !(Files.exists(line.resolve("printer")) && Files.exists(line.resolve("pos"))); i++) {
            Thread.sleep(100);
         }
         journal = Files.createTempFile("journal", ".txt");
         RchPrinter serialPrinter = new RchPrinter(journal.toFile());
         // serveSerial blocks, so it runs on a daemon thread that cannot hold the JVM open, and
         // any IOException it throws is dropped.
         Thread serving = new Thread(() -> {
            try {
               serialPrinter.serveSerial(line.resolve("printer").toString());
            } catch (IOException e) {
            }
         });
         serving.setDaemon(true);
         serving.start();
         // replaceFirst switches the first LAN value to SERIAL and adds a ComPort property naming
         // the pos end.
         Files.write(run.dir.resolve("jpos.xml"), run.read("jpos.xml").replaceFirst("value=\"LAN\"/>", "value=\"SERIAL\"/>\n<prop name=\"ComPort\" type=\"String\" value=\"" + line.resolve("pos") + "\"/>").getBytes());
         // The gnu.io.rxtx.SerialPorts property names the pos link as a serial port that RXTX may
         // open.
         run.start("-Dgnu.io.rxtx.SerialPorts=" + line.resolve("pos")).connect();
         assertEquals(asList("INFO 101 Printer stopped", "INFO 100 Printer started", "INFO 0 127.0.0.1"),
               replies(run, START, rows("\"Acqua\",\"1\",\"2\",\"0.50\",\"pz\",\"0\"", 1), cmd("PRINT_FISCAL_TICKET_PAYMENTS", "{\"payments\":[\"1.00\",\"2.00\",\"CONTANTI\"]}")));
         assertEquals(String.join("\n", "SCONTRINO FISCALE N.1", "  2 x 0,50", "Acqua                       1,00", "SUBTOTALE                   1,00",
               "TOTALE EURO                 1,00", "CONTANTI                    2,00", "RESTO                       1,00", "CHIUSURA SCONTRINO N.1", "", ""), new String(Files.readAllBytes(journal)));
      } finally {
         // socat is ended whether the case passed or failed.
         cable.destroy();
      }
   }
}
