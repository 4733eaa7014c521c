package com.zaltavan.giobbyposservice;

import static com.zaltavan.giobbyposservice.CommandsWithoutPrinterTest.reply;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.rch.RchPrinter;

/**
 * The shipped Custom printer (CustomPrinterDriver on the stand-in for Custom's
 * service, printing through the RCH printer stand-in at portName, port 9101) with its cash drawer
 * (006_epson's service and device stand-in).
 */
public class CustomPrinterTest {

   /**
    * MODULE is resolved and normalized, so the ../ segment is folded away before it goes into the
    * -D option. EpsonPrinterTest reuses the constant.
    */
   static final String NATIVE = "-Djava.library.path=" + ServiceRun.MODULE.resolve("../006_epson/target/native").normalize();
   private static final String GET_IP_ADDRESS = "{\"printer\":\"Custom\",\"command\":\"GET_IP_ADDRESS\"}";
   /**
    * Two rows of six strings each. Here the third field is the quantity, the fourth the unit price
    * and the sixth a discount percent: 2 × 3 = 6, plus 3 × 2 = 6 less 50 % = 3, gives the subTotal
    * of 9.
    */
   private static final String SALE = "{\"printer\":\"Custom\",\"command\":\"PRINT_FISCAL_TICKET_ROWS\",\"params\":{\"items\":[\"Caffè 5€ città\",\"22\",\"2\",\"3\",\"pz\",\"\",\"Perché più così però\",\"10\",\"3\",\"2\",\"pz\",\"50\"],\"subTotal\":9}}";
   /**
    * Payments come in triples of total, amount tendered and type. As RchWsPrinterTest shows, a |n
    * suffix on the type selects tender n.
    */
   private static final String PAYMENT = "{\"printer\":\"Custom\",\"command\":\"PRINT_FISCAL_TICKET_PAYMENTS\",\"params\":{\"payments\":[\"9\",\"10\",\"CONTANTI|1\"]}}";

   private Path journal;
   private RchPrinter printer;
   private ServiceRun run;

   @Before
   public void startPrinter() throws Exception {
      journal = Files.createTempFile("journal", ".txt");
      printer = new RchPrinter(journal.toFile());
      printer.start("127.0.0.1", 9101);
      run = new ServiceRun().start(NATIVE).connect();
      // START_PRINTER returns 101 to the request itself, and the 100 follows later, so it is read
      // with reply(20000).
      assertEquals(reply("Custom", "INFO", "101", "Printer stopped"), run.request("{\"printer\":\"Custom\",\"command\":\"START_PRINTER\"}"));
      assertEquals(reply("Custom", "INFO", "100", "Printer started"), run.reply(20000));
   }

   @After
   public void stopPrinter() throws Exception {
      run.close();
      printer.stop();
   }

   private String printed() throws Exception {
      return new String(Files.readAllBytes(journal));
   }

   @Test
   public void saleOfQuantitiesOneAndTwo() throws Exception {
      // the RCH printer of the shipped configuration, started after Custom, keeps a connection of its own
      RchPrinter rch = new RchPrinter(Files.createTempFile("journal", ".txt").toFile());
      rch.start("127.0.0.1", 9100);
      try {
         // The RCHPrintf printer on 9100 starts with 101 and 100 while Custom is running. The last
         // entry is the GET_IP_ADDRESS answer that replies() appends.
         assertEquals(asList("INFO 101 Printer stopped", "INFO 100 Printer started", "INFO 0 127.0.0.1"), RchPrinterTest.replies(run, RchPrinterTest.START));
         assertEquals(asList("INFO 0 127.0.0.1"), RchPrinterTest.replies(run,
               "{\"printer\":\"Custom\",\"command\":\"PRINT_FISCAL_TICKET_ROWS\",\"params\":{\"items\":[\"Pizza\",\"1\",\"1\",\"7.50\",\"pz\",\"10\",\"Caffè\",\"1\",\"2\",\"1.20\",\"pz\",\"0\"],\"subTotal\":9.15}}",
               "{\"printer\":\"Custom\",\"command\":\"PRINT_FISCAL_TICKET_PAYMENTS\",\"params\":{\"payments\":[\"9.15\",\"10\",\"CONTANTI\"]}}"));
      } finally {
         rch.stop();
      }
      // Pizza 7,50 less 10 % = 0,75, plus 2 × 1,20 = 2,40, gives 9,15, and 10,00 paid leaves 0,85
      // change. Caffè is printed as Caffe', and the two empty strings add a blank line and a final
      // newline.
      assertEquals(String.join("\n", "SCONTRINO FISCALE N.1", "Pizza                       7,50", "Sc. Prod. 10%              -0,75", "  2 x 1,20",
            "Caffe'                      2,40", "SUBTOTALE                   9,15", "TOTALE EURO                 9,15", "CONTANTI                   10,00",
            "RESTO                       0,85", "CHIUSURA SCONTRINO N.1", "", ""), printed());
   }

   @Test
   public void refundByDirectIO() throws Exception {
      assertEquals(asList("INFO 0 127.0.0.1"), RchPrinterTest.replies(run,
            "{\"printer\":\"Custom\",\"command\":\"PRINT_FISCAL_TICKET_REFOUND\",\"params\":{\"items\":[\"Birra\",\"1\",\"4.50\",\"Acqua frizzante 1l\",\"4\",\"1.50\"],\"amount\":6,\"typeOfPayment\":\"CONTANTI\"}}"));
      // Each refunded row prints negative: 4,50 + 1,50 = 6,00, which matches amount 6. The third
      // field of each triple is the printed price.
      assertEquals(String.join("\n", "SCONTRINO FISCALE N.1", "Birra                      -4,50", "Acqua frizzante 1l         -1,50", "SUBTOTALE                  -6,00",
            "TOTALE EURO                -6,00", "CONTANTI                   -6,00", "CHIUSURA SCONTRINO N.1", "", ""), printed());
   }

   @Test
   public void cashDrawerOpensOnCommandAndAfterPayment() throws Exception {
      run.send("{\"printer\":\"Custom\",\"command\":\"OPEN_CASH_DRAWER\"}");
      // The GET_IP_ADDRESS reply comes back after the sent command has been handled, so the log is
      // read only after it.
      run.request(GET_IP_ADDRESS);
      // A limit of -1 keeps trailing empty pieces, so the number of pieces minus one counts every
      // occurrence, including one at the very end of the log.
      assertEquals(1, run.log().split("\\[drawer\\] drawer opened", -1).length - 1);
      run.send(SALE);
      run.send(PAYMENT);
      run.request(GET_IP_ADDRESS);
      // The sale and payment raise the count to 2, because the payment opens the drawer again.
      assertEquals(2, run.log().split("\\[drawer\\] drawer opened", -1).length - 1);
   }
}
