/*
 * One RchWsPrinter and one service run are shared by all cases. startPrinterAndService sets
 * flagRCHWS to true, points ipAddress at the RchWsPrinter's port, starts the service and expects
 * START_PRINTER to reply only 100. Each case calls recorded(), which returns the replies to one
 * command followed by the journal text appended meanwhile. In that text, lines starting with >
 * hold a command and its result after the colon, and lines starting with | hold printed text.
 * Writing flags into status.properties makes the RchWsPrinter refuse commands.
 */
package com.zaltavan.giobbyposservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.rchws.RchWsPrinter;

/**
 * "RCH Group" with flagRCHWS=true: websocket commands carried out by RCHWSPrinterDriver
 * against the service.cgi stand-in; each checked by its replies and the stand-in's journal.
 */
public class RchWsPrinterTest {

   /**
    * Unlike RchPrinterTest's START, no 101 comes before it.
    */
   static final String STARTED = "{\"printer\":\"RCHPrintf\",\"type\":\"INFO\",\"code\":\"100\",\"text\":\"Printer started\"}";
   static Path journal, status;
   static RchWsPrinter printer;
   static ServiceRun run;

   @BeforeClass
   public static void startPrinterAndService() throws Exception {
      Path dir = Files.createTempDirectory("rch-ws");
      journal = dir.resolve("journal.txt");
      status = dir.resolve("status.properties");
      // Port 0 lets the RchWsPrinter take a free port, which port() reads back.
      printer = new RchWsPrinter(0, journal.toFile(), status.toFile()).start();
      run = new ServiceRun();
      useWebService(run, "127.0.0.1:" + printer.port());
      run.start().connect();
      assertEquals(Arrays.asList(STARTED), send(run, "START_PRINTER", null));
   }

   @AfterClass
   public static void stop() throws Exception {
      run.close();
      printer.stop();
   }

   /** Points the run directory's RCH entry at address, with flagRCHWS true. */
   static void useWebService(ServiceRun run, String address) throws Exception {
      String jpos = run.read("jpos.xml").replace("name=\"flagRCHWS\" type=\"String\" value=\"false\"", "name=\"flagRCHWS\" type=\"String\" value=\"true\"")
            .replace("name=\"ipAddress\" type=\"String\" value=\"127.0.0.1\"", "name=\"ipAddress\" type=\"String\" value=\"" + address + "\"");
      Files.write(run.dir.resolve("jpos.xml"), jpos.getBytes());
   }

   /** Sends a command to RCHPrintf; returns the replies that come before the reply to a GET_SERVICE_VERSION sent after it. */
   static List<String> send(ServiceRun run, String command, String params) throws Exception {
      String json = "{\"printer\":\"RCHPrintf\",\"command\":\"" + command + "\"" + (params == null ? "" : ",\"params\":" + params) + "}";
      // The version reply, INFO code 1, ends the collection. subList drops it, so only the
      // command's own replies remain.
      List<String> replies = run.repliesThrough("{\"command\":\"GET_SERVICE_VERSION\"}", "\"type\":\"INFO\",\"code\":\"1\"", json);
      return replies.subList(0, replies.size() - 1);
   }

   /** The replies to a command, then what the stand-in recorded meanwhile. */
   static String recorded(String command, String params) throws Exception {
      // This is the journal's byte offset before the command; a journal that does not exist yet
      // counts as empty.
      long mark = Files.exists(journal) ? Files.size(journal) : 0;
      String replies = send(run, command, params).toString();
      byte[] all = Files.exists(journal) ? Files.readAllBytes(journal) : new byte[0];
      String record = new String(Arrays.copyOfRange(all, (int)mark, all.length), "UTF-8");
      // The replies appear in a List's string form, [] when there are none, followed by a newline
      // and the journal excerpt.
      return replies + "\n" + record;
   }

   static void assertHas(String text, String... parts) {
      for (String part : parts) {
         assertTrue(part + " not in:\n" + text, text.contains(part));
      }
   }

   static String code(String type, String code) {
      return "\"type\":\"" + type + "\",\"code\":\"" + code + "\"";
   }

   @Test
   public void startResetCashDrawerNonFiscalTicketStop() throws Exception {
      // START sends =K and then =C1, the same pair that RESET_PRINTER and the closing send after
      // their own commands.
      assertHas(recorded("START_PRINTER", null), STARTED, "> =K : 0\n> =C1 : 0\n");
      // Price 1.20 is sent in cents as $120 and quantity 2 as *2.0, and an empty sixth field adds
      // no discount line.
      assertHas(recorded("PRINT_FISCAL_TICKET_ROWS", "{\"items\":[\"Caffe\",\"1\",\"2\",\"1.20\",\"pz\",\"\"],\"subTotal\":2.4}"), "[]", "> =R1/$120/(Caffe)/*2.0 : 0");
      assertHas(recorded("RESET_PRINTER", null), code("INFO", "102"), "> =k : 0\n| ANNULLATO\n> =K : 0\n> =C1 : 0\n");
      // OPEN_CASH_DRAWER is the =C86 command, followed by a printed drawer line.
      assertEquals("[]\n> =C86 : 0\n| (cassetto aperto)\n", recorded("OPEN_CASH_DRAWER", null));
      assertEquals("[]\n> =o : 0\n| DOCUMENTO NON FISCALE\n> =\"/(Grazie) : 0\n| Grazie\n> =\"/(Arrivederci) : 0\n| Arrivederci\n> =o : 0\n| FINE DOCUMENTO NON FISCALE\n", recorded("PRINT_NO_FISCAL_TICKET", "{\"items\":[\"Grazie\",\"Arrivederci\"]}"));
      assertEquals("[]\n", recorded("STOP_PRINTER", null));
   }

   @Test
   public void fiscalTicketPaidNotPaidAndRefund() throws Exception {
      String rows = recorded("PRINT_FISCAL_TICKET_ROWS", "{\"items\":[\"Caffe\",\"1\",\"2\",\"1.20\",\"pz\",\"\",\"Torta\",\"2\",\"1\",\"3.50\",\"pz\",\"10\"],\"subTotal\":5.55}");
      // The 10 % discount on Torta at 3.50 prints -0.35, and 2 × 1.20 + 3.50 − 0.35 = 5.55, the
      // subTotal sent.
      assertHas(rows, "> =R1/$120/(Caffe)/*2.0 : 0", "> =R2/$350/(Torta)/*1.0 : 0\n| Torta", "> =%/*10.0/(Sc. Prod. ) : 0\n| Sc. Prod.  10%              -0.35");
      String paid = recorded("PRINT_FISCAL_TICKET_PAYMENTS", "{\"payments\":[\"5.55\",\"5.00\",\"Contanti\",\"5.55\",\"1.00\",\"Card|3\"]}");
      // Each triple sends its tendered amount in cents: 5.00 to T1 for Contanti and 1.00 to T3
      // from Card|3. 6.00 against 5.55 leaves 0.45 change, and the drawer then opens with =C86.
      assertHas(paid, "[]", "> =T1/$500 : 0", "> =T3/$100 : 0", "| TOTALE EURO                  5.55", "| RESTO                        0.45", "| SCONTRINO N.", "> =C86 : 0");
      assertHas(recorded("PRINT_FISCAL_TICKET_ROWS", "{\"items\":[\"Gelato\",\"1\",\"1\",\"2.30\",\"pz\",\"\"],\"subTotal\":2.3}"), "> =R1/$230/(Gelato)/*1.0 : 0");
      // A not-paid receipt closes on tender T2 for the full 230 cents.
      assertHas(recorded("PRINT_FISCAL_TICKET_NOT_PAYED", "{\"description\":\"Non riscosso\",\"amount\":2.3}"), "[]", "> =T2/$230 : 0\n| TOTALE EURO                  2.30\n| NON RISCOSSO");
      String refund = recorded("PRINT_FISCAL_TICKET_REFOUND", "{\"items\":[\"Torta\",\"2\",\"3.50\"],\"amount\":3.5,\"typeOfPayment\":\"Contanti\"}");
      // The refund triple Torta, 2, 3.50 becomes =R2/$350 after =r, and =T1 closes it with a
      // negative total before the drawer opens.
      assertHas(refund, "[]", "> =r : 0\n| RESO MERCE\n> =R2/$350/(Torta) : 0\n| RESO Torta", "> =T1 : 0\n| TOTALE RESO                 -3.50", "> =C86 : 0");
   }

   @Test
   public void reportsClosingFiscalCodeAndPaymentList() throws Exception {
      // The report's =C5xx commands are bracketed by =C2 at the start and =C1 at the end.
      assertHas(recorded("PRINT_FINANCIAL_REPORT", null), "[]", "> =C2 : 0\n", "> =C501/$1 : 0\n| REPORT REPARTI", "> =C503/$1 : 0", "> =C508/$1 : 0", "> =C514/$1 : 0", "> =C1 : 0\n");
      assertHas(recorded("PRINT_FISCAL_CLOSING", null), "[]", "> =C3 : 0\n> =C10 : 0\n| CHIUSURA FISCALE N.", "> =K : 0\n> =C1 : 0\n");
      assertEquals("[]\n> =\"/?C/(RSSMRA80A01H501U) : 0\n", recorded("PRINT_FISCAL_CODE", "{\"fiscalCode\":\"RSSMRA80A01H501U\"}"));
      // Sixteen strings make two groups of eight. The first maps field by field into
      // >T3/?A/$0/&1/[0/]0/^1/(CARTA). The second, blank apart from its first two fields, is sent
      // as >T4 with $1, &1, [0, ]1, ^0 and the name PAGAMENTO 4.
      String list = recorded("SET_PAYMENT_LIST", "{\"items\":[\"3\",\"3\",\"CARTA\",\"0\",\"1\",\"0\",\"0\",\"1\",\"4\",\"4\",\"\",\"\",\"\",\"\",\"\",\"\"]}");
      assertHas(list, "[]", "> =C4 : 0\n> >T3/?A/$0/&1/[0/]0/^1/(CARTA) : 0\n", "> >T4/?A/$1/&1/[0/]1/^0/(PAGAMENTO 4) : 0\n", "> =C1 : 0\n");
   }

   @Test
   public void printerFlagsOutOfOrderCommandsAndWrongFieldCounts() throws Exception {
      // Each flag written to status.properties makes the next command come back not carried out,
      // reported with the type and code listed beside it.
      String[][] flags = { { "paperEnd", "WARNING", "5" }, { "coverOpen", "WARNING", "1" }, { "printerError", "ERROR", "215" } };
      try {
         for (String[] flag : flags) {
            Files.write(status, (flag[0] + "=1\n").getBytes());
            assertHas(recorded("OPEN_CASH_DRAWER", null), code(flag[1], flag[2]), "> =C86 : not carried out (" );
         }
      } finally {
         // The status file is deleted even when a flag check fails, so the commands that follow
         // run with no flag set.
         Files.delete(status);
      }
      // a closing with a sale open: the stand-in refuses the Z key (3), the service reports a printer error
      recorded("PRINT_FISCAL_TICKET_ROWS", "{\"items\":[\"Pane\",\"1\",\"1\",\"2.00\",\"pz\",\"\"],\"subTotal\":2}");
      assertHas(recorded("PRINT_FISCAL_CLOSING", null), code("ERROR", "215"), "> =C3 : 3\n");
      // A payment list of two fields gives 204, and the drawer still opens with =C86.
      assertHas(recorded("PRINT_FISCAL_TICKET_PAYMENTS", "{\"payments\":[\"2.00\",\"2.00\"]}"), code("ERROR", "204"), "> =C86 : 0");
      assertHas(recorded("RESET_PRINTER", null), code("INFO", "102"), "> =k : 0");
      // After the reset, this payment alone gives ERROR 24 with empty text, and the drawer opens.
      assertEquals("[" + "{\"printer\":\"RCHPrintf\"," + code("ERROR", "24") + ",\"text\":\"\"}]\n> =C86 : 0\n| (cassetto aperto)\n", recorded("PRINT_FISCAL_TICKET_PAYMENTS", "{\"payments\":[\"2.00\",\"2.00\",\"Card|3\"]}"));
      // A five-field row gives 204, as do the short payment list and the two-field refund below;
      // the refund also sends =K and =C1.
      assertHas(recorded("PRINT_FISCAL_TICKET_ROWS", "{\"items\":[\"Pane\",\"1\",\"1\",\"2.00\",\"pz\"],\"subTotal\":2}"), code("ERROR", "204"));
      assertHas(recorded("SET_PAYMENT_LIST", "{\"items\":[\"3\",\"3\",\"CARTA\",\"0\",\"1\",\"0\",\"0\"]}"), code("ERROR", "204"));
      assertHas(recorded("PRINT_FISCAL_TICKET_REFOUND", "{\"items\":[\"Torta\",\"2\"],\"amount\":3.5,\"typeOfPayment\":\"Contanti\"}"), code("ERROR", "204"), "> =K : 0\n> =C1 : 0\n");
   }
}
