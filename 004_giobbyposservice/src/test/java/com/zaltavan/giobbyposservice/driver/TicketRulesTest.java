/*
 * Exercises CustomPrinterDriver's helpers directly, without a printer. It covers cleaning of
 * description text, splitting a flat field array into fixed-width rows, and the TicketItem,
 * TicketPayment and TicketRefound constructors. Those constructors parse strings into integer
 * amounts scaled by amountDecimalFactor. Parse failures are checked by the PosMessage of their
 * PosException.
 */
package com.zaltavan.giobbyposservice.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;

import java.util.List;

import org.junit.Test;

/** The rules the ticket commands rest on: removeInvalidChar, arrayToRows and the row parsing. */
public class TicketRulesTest {

   /**
    * JUnit makes a new instance per test, so an amountDecimalFactor set in one test does not carry
    * into another.
    */
   private final CustomPrinterDriver driver = new CustomPrinterDriver("Custom");

   /**
    * Lets lambdas throw the checked PosException, which Runnable cannot.
    */
   private interface Parse {
      void run() throws PosException;
   }

   private static void refused(PosMessage expected, Parse parse) {
      try {
         parse.run();
         fail("accepted");
      } catch (PosException e) {
         assertEquals(expected, e.errorMessage());
      }
   }

   @Test
   public void removeInvalidCharDropsSymbolsAndRewritesAccents() throws Exception {
      // € and % are dropped, accented letters become the letter plus an apostrophe, and spaces
      // stay.
      assertEquals("Caffe' 5 citta' 10 ", driver.removeInvalidChar("Caffè 5€ città 10% "));
      assertEquals("", driver.removeInvalidChar("€$£%°§ç"));
      assertEquals("a'e'e'i'o'u' AEIOU", driver.removeInvalidChar("àèéìòù AEIOU"));
      // rewritten, then cut to 20 characters
      driver.amountDecimalFactor = 100;
      // The cut comes after the rewrite: "Perche' piu' cosi' p" is exactly 20 characters. An empty
      // discount field is accepted.
      assertEquals("Perche' piu' cosi' p", driver.new TicketItem(new String[] { "Perché più così però", "22", "1", "1", "", "" }).description);
   }

   @Test
   public void arrayToRowsNeedsWholeRows() throws Exception {
      // Six fields at width 3 give two rows. Empty input gives none, and a remainder (4 of 3, 5 of
      // 6) is refused.
      List<String[]> rows = driver.arrayToRows(new String[] { "a", "22", "1", "b", "10", "2" }, 3);
      assertEquals(2, rows.size());
      assertArrayEquals(new String[] { "b", "10", "2" }, rows.get(1));
      assertEquals(0, driver.arrayToRows(new String[0], 6).size());
      refused(PosMessage.WRONG_NUMBER_OF_TICKET_FIELDS, () -> driver.arrayToRows(new String[] { "a", "22", "1", "b" }, 3));
      refused(PosMessage.WRONG_NUMBER_OF_TICKET_FIELDS, () -> driver.arrayToRows(new String[] { "a", "22", "1", "1.5", "pz" }, 6));
   }

   @Test
   public void ticketRowsAreScaledAndBadNumbersRefused() throws Exception {
      driver.amountDecimalFactor = 100;
      // With factor 100, price 1.25 becomes 125 and price is 2 × 125 = 250. Discount 10 gives 25,
      // i.e. 10% of 250, while VAT rate and quantity stay unscaled.
      AbstractPrinterDriver.TicketItem item = driver.new TicketItem(new String[] { "Acqua", "22", "2", "1.25", "pz", "10" });
      assertEquals(22, item.vatRate);
      assertEquals(2, item.quantity);
      assertEquals(125, item.unitPrice);
      assertEquals(250, item.price);
      assertEquals(25, item.discountAmount);
      // 10 becomes 1000 and 9.5 becomes 950; a third field with a | in it is accepted.
      AbstractPrinterDriver.TicketPayment payment = driver.new TicketPayment(new String[] { "10", "9.5", "CONTANTI|1" });
      assertEquals(1000, payment.totalAmount);
      assertEquals(950, payment.receivedPayment);
      assertEquals(150, driver.new TicketRefound(new String[] { "Acqua", "4", "1.5" }).price);

      // Refused in turn: a non-numeric quantity, a fractional VAT rate, a comma decimal, a
      // non-numeric discount, an empty received payment and a non-numeric refund VAT.
      refused(PosMessage.WRONG_FORMAT_OF_TICKET_FIELDS, () -> driver.new TicketItem(new String[] { "Acqua", "22", "due", "1.25", "pz", "" }));
      refused(PosMessage.WRONG_FORMAT_OF_TICKET_FIELDS, () -> driver.new TicketItem(new String[] { "Acqua", "22.5", "2", "1.25", "pz", "" }));
      refused(PosMessage.WRONG_FORMAT_OF_TICKET_FIELDS, () -> driver.new TicketItem(new String[] { "Acqua", "22", "2", "1,25", "pz", "" }));
      refused(PosMessage.WRONG_FORMAT_OF_TICKET_FIELDS, () -> driver.new TicketItem(new String[] { "Acqua", "22", "2", "1.25", "pz", "x" }));
      refused(PosMessage.WRONG_FORMAT_OF_TICKET_FIELDS, () -> driver.new TicketPayment(new String[] { "10", "", "CONTANTI" }));
      refused(PosMessage.WRONG_FORMAT_OF_TICKET_FIELDS, () -> driver.new TicketRefound(new String[] { "Acqua", "IVA", "1.5" }));
   }
}
