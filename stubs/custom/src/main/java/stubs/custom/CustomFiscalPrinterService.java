/*
 * Stand-in for Custom's own JavaPOS fiscal printer service and its printer, which can't be had
 * here. Written from what CustomPrinterDriver and AbstractJposPrinterDriver call: it is 001_globe's
 * RCH service, printing through the RCH printer stand-in, with what the driver takes differently:
 *  - the printer's address is the entry's portName (the prop CHANGE_IP_ADDRESS rewrites), its port ipPort;
 *  - printRecItem with price 0: the line amount is unitPrice x quantity;
 *  - printRecSubtotal is checked against the receipt's total only when CheckTotal is set;
 *  - the refund document by directIO (see directIO);
 *  - only the JavaPOS cover and paper status events reach the application.
 */
package stubs.custom;

import static jpos.FiscalPrinterConst.FPTR_SUE_COVER_OPEN;
import static jpos.FiscalPrinterConst.FPTR_SUE_REC_PAPEROK;

import com.lorlarix.globe.RCHFiscalPrinterService;

import java.util.Arrays;
import java.util.List;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

public class CustomFiscalPrinterService extends RCHFiscalPrinterService {

   /** The refund document's steps, each after the one before it (refund rows also after each other). */
   private static final List<String> REFUND = Arrays.asList("receipt", "7102600000", "3010P12", "31011", "3011", "3013");

   private boolean checkTotal;
   private String step = "";
   private long refunded;

   public CustomFiscalPrinterService(JposEntry entry) {
      super(atPortName(entry));
   }

   /** 001_globe's service reaches its printer at the entry's ipAddress: here it is portName's. */
   private static JposEntry atPortName(JposEntry entry) {
      entry.removeProperty("ipAddress");
      entry.addProperty("ipAddress", entry.getPropertyValue("portName"));
      return entry;
   }

   @Override
   public void open(String logicalName, final EventCallbacks callbacks) throws JposException {
      // 001_globe also raises a status (3) for a command its printer does not know
      super.open(logicalName, new EventCallbacks() {
         public void fireDataEvent(DataEvent e) {
            callbacks.fireDataEvent(e);
         }

         public void fireDirectIOEvent(DirectIOEvent e) {
            callbacks.fireDirectIOEvent(e);
         }

         public void fireErrorEvent(ErrorEvent e) {
            callbacks.fireErrorEvent(e);
         }

         public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            callbacks.fireOutputCompleteEvent(e);
         }

         public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            if (e.getStatus() >= FPTR_SUE_COVER_OPEN && e.getStatus() <= FPTR_SUE_REC_PAPEROK) {
               callbacks.fireStatusUpdateEvent(e);
            }
         }

         public BaseControl getEventSource() {
            return callbacks.getEventSource();
         }
      });
   }

   @Override
   public void setCheckTotal(boolean checkTotal) throws JposException {
      this.checkTotal = checkTotal;
   }

   @Override
   public void beginFiscalReceipt(boolean printHeader) throws JposException {
      super.beginFiscalReceipt(printHeader);
      step = "receipt";
      refunded = 0;
   }

   @Override
   public void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName) throws JposException {
      super.printRecItem(description, price == 0 ? unitPrice * quantity : price, quantity, vatInfo, unitPrice, unitName);
      step = "sale";
   }

   /** The printer refuses a subtotal amount other than its own total; without CheckTotal none is sent. */
   @Override
   public void printRecSubtotal(long subtotal) throws JposException {
      super.printRecSubtotal(checkTotal ? subtotal : 0);
   }

   /**
    * The refund document, once the receipt is open and before anything is sold on it: 7102600000,
    * 3010P12, a 31011 row per item (VAT as two digits, description length, description, price as
    * nine digits) printed as a returned item, 3011 the subtotal, 3013 the refund paid out in cash;
    * then endFiscalReceipt. A command it does not know, or out of this order, is refused.
    */
   @Override
   public void directIO(int command, int[] data, Object object) throws JposException {
      String c = object.toString(), key = c.startsWith("31011") ? "31011" : c;
      int i = REFUND.indexOf(key);
      if (i < 1 || !(step.equals(REFUND.get(i - 1)) || step.equals("31011") && key.equals("31011"))) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "directIO " + c + " refused after " + step);
      }
      if (key.equals("31011")) {
         refundRow(c);
      } else if (key.equals("3011")) {
         super.printRecSubtotal(0);
      } else if (key.equals("3013")) {
         super.printRecTotal(refunded, refunded, "CONTANTI");
      }
      step = key;
   }

   private void refundRow(String c) throws JposException {
      String text = c.matches("31011\\d{3}.*\\d{9}") ? c.substring(7, c.length() - 9) : "";
      // a description of ten characters or more has a two-digit length
      int digits = text.length() > 10 ? 2 : 1;
      if (text.isEmpty() || !text.substring(0, digits).equals(String.valueOf(text.length() - digits))) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "directIO " + c + " is no refund row");
      }
      long price = Long.parseLong(c.substring(c.length() - 9));
      super.printRecRefund(text.substring(digits), price, Integer.parseInt(c.substring(5, 7)));
      refunded += price;
   }
}
