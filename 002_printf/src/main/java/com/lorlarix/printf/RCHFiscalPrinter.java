/*
 * Drives a fiscal receipt printer over either an Ethernet or a serial link, picked once in the
 * constructor from the connection type. Every public operation builds a short text command, takes
 * a sequence number from nextSequence, frames it with composeCmd and passes it to sendCommand.
 * sendCommand is synchronized: it waits for any running continuation read, sends, copies the
 * answer into response and updates printerState, lastErrorCode and the status events. The log and
 * callbacks fields must be assigned before a connection is opened or a command is sent. The VAT
 * table must be filled slot by slot through setVatValue before setVatTable writes it.
 */
package com.lorlarix.printf;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

public class RCHFiscalPrinter implements FiscalPrinterConst, JposConst {
   /**
    * TIMEOUT_TP1 holds the same value, 2500, that the constructor puts into timeout for
    * openConnection.
    */
   public static final int TIMEOUT_TP1 = 2500;
   public static final int TIMEOUT_TP2 = 4000;
   public static final int FISCAL_PRINTER_STATUS_NOT_READY = 0;
   public static final int FISCAL_PRINTER_STATUS_OK = 1;
   public static final int FISCAL_PRINTER_STATUS_OPEN = 2;
   public static final int FISCAL_PRINTER_STATUS_NO_PAPER = 3;
   public static final int FISCAL_PRINTER_STATUS_IO_ERROR = 4;
   TraceLog log = null;
   /**
    * Set only by sendCommand: 1 after a positive answer, 2 after a family 'C' error, 3 after 'P'
    * and 0 after 'G'. attendiLettura refuses commands in states 2 and 3 while a continuation read
    * is alive.
    */
   int printerState = 1;
   /**
    * Next frame number handed out by nextSequence. It is only changed under the object lock, so it
    * stays in 0..9.
    */
   private int sequence = 0;
   RCHFiscalPrinterSerial serialPrinter = null;
   RCHFiscalPrinterEth ethPrinter = null;
   EventCallbacks callbacks;
   /**
    * Six slots indexed 0..5. They hold the 1-based entries given to setVatValue and are read in
    * order by setVatTable.
    */
   private RCHFiscalPrinter.VatTableItem[] vatTable = null;
   public Calendar calendar = new GregorianCalendar();
   public int currentStatus = 0;
   /**
    * The constructor and the setVatTable loop both use a literal 6, not this field. Changing
    * MAX_VAT alone resizes neither.
    */
   public final int MAX_VAT = 6;
   public final int MAX_DESCRIPTION_LEN = 20;
   public final int MESSAGE_LEN = 25;
   public final int AMOUNT_DECIMAL_PLACES = 2;
   public final String CONTANTI = "CONTANTI";
   public final String CREDITI = "CREDITI";
   public final String ASSEGNI = "ASSEGNI";
   public final String EFT = "EFT";
   public boolean CapCompareFirmwareVersion = false;
   public boolean CapUpdateFirmware = false;
   public boolean CapStatisticsReporting = false;
   public boolean CapUpdateStatistics = false;
   public boolean CapAdditionalHeader = true;
   public boolean CapAdditionalLines = true;
   public boolean CapAdditionalTrailer = true;
   public boolean CapAmountAdjustment = true;
   public boolean CapChangeDue = false;
   public boolean CapCheckTotal = false;
   public boolean CapCoverSensor = false;
   public boolean CapDuplicateReceipt = true;
   public boolean CapDoubleWidth = false;
   public boolean CapEmptyReceiptIsVoidable = false;
   public boolean CapFiscalReceiptStation = true;
   public boolean CapFiscalReceiptType = true;
   public boolean CapFixedOutput = true;
   public boolean CapHasVatTable = true;
   public boolean CapJrnEmptySensor = true;
   public boolean CapJrnNearEndSensor = false;
   public boolean CapJrnPresent = true;
   public boolean CapNonFiscalMode = true;
   public boolean CapOnlyVoidLastItem = true;
   public boolean CapOrderAdjustmentFirst = false;
   public boolean CapPercentAdjustment = true;
   public boolean CapReceiptNotPaid = true;
   public boolean CapPositiveAdjustment = true;
   public boolean CapPositiveSubtotalAdjustment = true;
   public boolean CapSubAmountAdjustment = true;
   public boolean CapSubPercentAdjustment = true;
   public boolean CapSubtotal = true;
   public boolean CapXReport = true;
   public boolean CapMultiContractor = false;
   public boolean CapPackageAdjustment = false;
   public boolean CapSetCurrency = false;
   public boolean CapPowerLossReport = false;
   public boolean CapPostPreLine = false;
   public boolean CapPredefinedPaymentLines = true;
   public boolean CapRecEmptySensor = true;
   public boolean CapRecNearEndSensor = false;
   public boolean CapRecPresent = true;
   public boolean CapRemainingFiscalMemory = false;
   public boolean CapReservedWord = true;
   public boolean CapSetHeader = false;
   public boolean CapSetPOSID = true;
   public boolean CapSetTrailer = false;
   public boolean CapSetVatTable = false;
   public boolean CapTotalizerType = true;
   public boolean CapIndependentHeader = false;
   public boolean CapItemList = false;
   public int CapPowerReporting = 0;
   public boolean CapSlpEmptySensor = false;
   public boolean CapSetStoreFiscalID = false;
   public boolean CapSlpFiscalDocument = false;
   public boolean CapSlpFullSlip = false;
   public boolean CapSlpNearEndSensor = false;
   public boolean CapSlpPresent = false;
   public boolean CapSlpValidation = false;
   public boolean CapTrainingMode = false;
   public boolean CapValidateJournal = false;
   public boolean CapAmountNotPaid = false;
   public String checkHealthText = "Live";
   String dateTime = "";
   /**
    * Passed to the link's openConnection. It is set once in the constructor and never changed
    * afterwards.
    */
   private int timeout;
   /**
    * 1 selects the Ethernet link. Any other value selects the serial link, and only the matching
    * printer object is ever created.
    */
   int connectionType;
   /**
    * Replaced on every sendCommand. getPrinterStatus, getDateTime and sendGenericCommand read it
    * right after their own send, so it reflects only the last command.
    */
   public RCHProtocolFrame response;
   /**
    * Holds 0, 3, 201 or 203. The next positive answer reads it to choose the recovery event: 201
    * fires event 12 and 203 fires event 26. It is then reset to 0.
    */
   int lastErrorCode = 0;
   // thread che legge la risposta di seguito e suo errore di lettura
   Thread lettura = null;
   IOException erroreLettura = null;

   /**
    * Only one of ethPrinter and serialPrinter is built. Every later call branches on
    * connectionType to reach it, so the other one stays null for the life of the object.
    */
   public RCHFiscalPrinter(ConnectionParameters cmd) {
      this.vatTable = new RCHFiscalPrinter.VatTableItem[6];
      this.timeout = 2500;
      this.connectionType = cmd.getConnectionType();
      if (this.connectionType == 1) {
         this.ethPrinter = new RCHFiscalPrinterEth(cmd);
      } else {
         this.serialPrinter = new RCHFiscalPrinterSerial(cmd);
      }

   }

   // frame sequence number, cycles from 0 to 9
   final synchronized int nextSequence() {
      // Post-increment returns the current value before wrapping. With sequence at 9 the call
      // returns 9, the field reaches 10 and is reset to 0, so the next call returns 0.
      int s   = this.sequence++;
      if (this.sequence == 10) {
         this.sequence = 0;
      }

      return s;
   }

   public void openConnection(EventCallbacks cbk) {
      if (this.connectionType == 1) {
         // log is null until assigned from outside, so it must be set before this call.
         this.log.doLog("ethConnection");
         this.ethPrinter.openConnection(this.timeout, cbk);
      } else {
         this.log.doLog("serialConnection");
         this.serialPrinter.openConnection(this.timeout, cbk);
      }

   }

   public void closeConnection() {
      if (this.connectionType == 1) {
         this.ethPrinter.closeConnection();
      } else {
         this.serialPrinter.closeConnection();
      }

   }

   // Called with the lock held: waits with wait, which releases the lock, so a listener called
   // from the read thread can use the printer without blocking.
   private void attendiLettura() throws JposException {
      // Loops only while a continuation read thread exists and is still running. It polls every
      // 100 ms instead of joining the thread.
      while (this.lettura != null && this.lettura.isAlive()) {
         // The state check sits inside the loop, so states 2 and 3 block a command only while a
         // read is still in progress.
         if (this.printerState == 3 || this.printerState == 2) {
            throw new JposException(114, 207, "Invalid printer state");
         }
         // The read thread itself may send commands. Without this check it would wait on its own
         // end and never return.
         if (this.lettura == Thread.currentThread()) {
            break;
         }
         try {
            this.wait(100);
         } catch (InterruptedException e) {
            // The interrupt flag is restored before the interruption is turned into a
            // JposException, so callers further up can still see it.
            Thread.currentThread().interrupt();
            throw new JposException(111, "Lettura interrotta", e);
         }
      }
      // A stored read error is reported once. It is cleared before being thrown, so the next
      // command starts clean.
      if (this.erroreLettura != null) {
         IOException e = this.erroreLettura;
         this.erroreLettura = null;
         throw new JposException(111, "Errore di lettura", e);
      }
   }

   // Commands are refused while the printer reports cover open or paper out and the continuation
   // answer is still being read; a running continuation read is awaited first. The next positive
   // answer clears that state and fires the matching event.
   public synchronized int sendCommand(String Com) throws JposException {
      this.attendiLettura();
      {
         this.log.doLog("sendCommand " + Com);
         int retval;
         if (this.connectionType == 1) {
            retval = this.ethPrinter.sendCommand(Com);
            // The Ethernet answer is read from the instance, while the serial answer is read from
            // a static field of RCHFiscalPrinterSerial. Either way it is copied before the answer
            // type is examined.
            this.response = this.ethPrinter.response;
         } else {
            retval = this.serialPrinter.sendCommand(Com);
            this.response = RCHFiscalPrinterSerial.response;
         }

         // dataAnswerType 1 is a positive answer. It fires the recovery event for any pending 201
         // or 203, then returns to state 1. callbacks must already be set for these calls.
         if (this.response.dataAnswerType == 1) {
            switch(this.lastErrorCode) {
            case 201:
               this.callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, 12));
               break;
            case 202:
            default:
               break;
            case 203:
               this.callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, 26));
            }

            this.printerState = 1;
            this.lastErrorCode = 0;
         } else if (this.response.dataAnswerType == 0) {
            // On a negative answer only families 'C', 'G' and 'P' change state or fire events.
            // Every other family leaves printerState and lastErrorCode as they were.
            switch(this.response.errorFamily) {
            case 'C':
               this.callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, 11));
               this.lastErrorCode = 201;
               this.printerState = 2;
               break;
            case 'D':
            case 'E':
            case 'F':
            default:
               break;
            case 'G':
               this.callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, 3));
               this.lastErrorCode = 3;
               this.printerState = 0;
               break;
            case 'P':
               this.callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, 24));
               this.lastErrorCode = 203;
               this.printerState = 3;
               break;
            case 'R':
            case 'S':
            case 'W':
            }
         }

         // When the answer flags that more data follows, an object of class b is built with this
         // printer. attendiLettura relies on the lettura and erroreLettura fields.
         if (this.response.flagSegue == 1) {
            new b(this);
         }

         return retval;
      }
   }

   /**
    * Expects at least nine bytes. Byte 1 is logged as a character, bytes 2 to 5 are logged as
    * text, and bytes 6 to 8 give two numbers.
    */
   public void handleGenericResponse(byte[] buff) {
      int p = 0 + 1 + 1;
      char numeroDoc = (char)buff[1];
      // the four error-code bytes are logged below as they stand
      p += 4;

      int result;

      // Each byte is read as one hex digit and the pair is combined in base ten. For example,
      // bytes '1' and '2' give 1*10+2 = 12.
      result = Character.digit((char)buff[p++], 16) * 10 + Character.digit((char)buff[p++], 16);
      int descrizioneErrore = Character.digit((char)buff[p++], 16);
      this.log.doLog("result " + numeroDoc + "/" + new String(buff, 2, 4) + "/" + result + "/" + descrizioneErrore);
   }

   /**
    * A new RCHProtocolFrame is built for each call. The command text and sequence number are
    * handed to its method a, and its string field a is returned as the framed command.
    */
   public static String composeCmd(String s, int seq) {
      RCHProtocolFrame p = new RCHProtocolFrame();
      StringBuilder b = new StringBuilder();
      b.append(s);
      p.a(b, seq);
      return p.a;
   }

   public void sendClearCmd() throws JposException {
      this.sendCommand(composeCmd("=K", this.nextSequence()));
   }

   /**
    * index is 1-based. Values 1 to 6 fill slots 0 to 5, and any other index throws
    * ArrayIndexOutOfBoundsException.
    */
   public void setVatValue(int index, String o) {
      RCHFiscalPrinter.VatTableItem item = new RCHFiscalPrinter.VatTableItem(this, index, o);
      this.vatTable[index - 1] = item;
   }

   /**
    * All six slots must be filled through setVatValue first. An empty slot throws inside the loop,
    * which ends the loop with JPOS_E_FAILURE. The loop also ends at the first non-zero result, which
    * is returned, so 0 means that all six were written.
    */
   public int setVatTable() {
      int b = 0;
      StringBuilder s = new StringBuilder();

      try {
         for(int i = 0; i < 6; ++i) {
            s.setLength(0);
            s.append('>').append('>');
            s.append('/').append('?');
            s.append("V").append('/');
            s.append('$').append(this.vatTable[i].index);
            s.append('/').append('*').append(this.vatTable[i].value);
            b = this.sendCommand(composeCmd(s.toString(), this.nextSequence()));
            if (b != 0) {
               break;
            }
         }
      } catch (Exception e) {
         // stop at the first entry that cannot be sent
         b = e instanceof JposException ? ((JposException)e).getErrorCode() : JPOS_E_FAILURE;
      }

      return b;
   }

   /**
    * Sends the same "=K" command as sendClearCmd first, then the "=t" command with *1.
    * sbloccoTastiera follows the same pattern with *0.
    */
   public void bloccoTastiera() throws JposException {
      this.sendCommand(composeCmd("=K", this.nextSequence()));
      this.sendCommand(composeCmd("=t/*1", this.nextSequence()));
   }

   public void sbloccoTastiera() throws JposException {
      this.sendCommand(composeCmd("=K", this.nextSequence()));
      this.sendCommand(composeCmd("=t/*0", this.nextSequence()));
   }

   public int printItem(String descrizione, long prezzoTotale, int quantità, int vatIndex, long prezzoUnitario, String reparto) throws JposException {
      StringBuilder buf = new StringBuilder();
      buf.append('=');
      buf.append('R');
      buf.append(vatIndex);
      buf.append('/');
      buf.append('$');
      buf.append(prezzoTotale);
      if (quantità > 1) {
         buf.append('/');
         buf.append("*");
         buf.append(quantità);
      }

      if (descrizione != null && descrizione.length() > 0) {
         buf.append('/');
         buf.append('(');
         buf.append(descrizione);
         buf.append(')');
      }

      return this.sendCommand(composeCmd(buf.toString(), this.nextSequence()));
   }

   public int printItemVoid(String descrizione, long prezzoTotale, int quantità, int vatIndex, long prezzoUnitario, String reparto) throws JposException {
      int v;
      // The item line is sent only if the "=s" command answers 0. Otherwise that first result is
      // returned and nothing else is sent.
      if ((v = this.sendCommand(composeCmd("=s", this.nextSequence()))) == 0) {
         StringBuilder buf = new StringBuilder();
         buf.append('=');
         buf.append('R');
         buf.append(vatIndex);
         buf.append('/');
         buf.append('$');
         buf.append(prezzoTotale);
         if (quantità > 1) {
            buf.append('/');
            buf.append("*");
            buf.append(quantità);
         }

         if (descrizione != null && descrizione.length() > 0) {
            buf.append('/');
            buf.append('(');
            buf.append(descrizione);
            buf.append(')');
         }

         v = this.sendCommand(composeCmd(buf.toString(), this.nextSequence()));
      }

      return v;
   }

   /**
    * payment must not be null. An amount of 0 or less leaves out the "$" part, so tipo 1, 500 and
    * "CONTANTI" gives "=T1/$500/(CONTANTI)", while 0 gives "=T1/(CONTANTI)".
    */
   public int printRecTotal(int tipo, long importo, String payment) throws JposException {
      StringBuilder str = new StringBuilder();
      str.append('=').append('T');
      str.append(tipo);
      if (importo > 0L) {
         str.append('/').append('$').append(importo);
      }

      if (payment.length() > 0) {
         str.append('/').append('(').append(payment).append(')');
      }

      int ret = this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
      return ret;
   }

   public int totaleContanti() throws JposException {
      return this.sendCommand(composeCmd("=T1", this.nextSequence()));
   }

   public int cancelReceipt() throws JposException {
      return this.sendCommand(composeCmd("=k", this.nextSequence()));
   }

   /**
    * Produces the same command text as printNormal: the message is wrapped as =", /, ( and ) with
    * no length limit applied here.
    */
   public int printMessage(String message) throws JposException {
      StringBuilder buf = new StringBuilder();
      buf.append('=');
      buf.append('"');
      buf.append('/');
      buf.append('(');
      buf.append(message);
      buf.append(')');
      return this.sendCommand(composeCmd(buf.toString(), this.nextSequence()));
   }

   public int beginNonFiscal() throws JposException {
      return this.sendCommand(composeCmd("=o", this.nextSequence()));
   }

   public int endNonFiscal() throws JposException {
      return this.sendCommand(composeCmd("=c", this.nextSequence()));
   }

   public int printNormal(String msg) throws JposException {
      StringBuilder buf = new StringBuilder();
      buf.append('=');
      buf.append('"');
      buf.append('/');
      buf.append('(');
      buf.append(msg);
      buf.append(')');
      return this.sendCommand(composeCmd(buf.toString(), this.nextSequence()));
   }

   public int letturaGranTotale() throws JposException {
      StringBuilder str = new StringBuilder();
      str.append('<').append('<').append('/');
      str.append('?').append('8');
      return this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
   }

   /**
    * The result of sendCommand is not checked. The mapping reads statoScontrino from the answer
    * just stored in response.
    */
   public int getPrinterStatus() throws JposException {
      int ret = 0;
      StringBuilder str = new StringBuilder();
      str.append('<').append('<').append('/');
      str.append('?').append('s');
      this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
      // 0, 1 and 2 map to 1, 2 and 3, 4 stays 4, and 19 becomes 9. Every other value, 3 included,
      // falls through to 0.
      switch(this.response.statoScontrino) {
      case 0:
         ret = 1;
         break;
      case 1:
         ret = 2;
         break;
      case 2:
         ret = 3;
         break;
      case 3:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      default:
         break;
      case 4:
         ret = 4;
         break;
      case 19:
         ret = 9;
      }

      return ret;
   }

   public int azzeramentoGiornaliero() throws JposException {
      StringBuilder buf = new StringBuilder();
      buf.append('=').append("C3");
      int retval;
      // This is a three-step chain that stops at the first non-zero result and returns it.
      // letturaGiornaliera differs only in its first command.
      if ((retval = this.sendCommand(composeCmd(buf.toString(), this.nextSequence()))) == 0) {
         // The builder is emptied before each step, so every command carries only its own text.
         buf.delete(0, buf.length());
         buf.append('=').append("C10");
         if ((retval = this.sendCommand(composeCmd(buf.toString(), this.nextSequence()))) == 0) {
            buf.delete(0, buf.length());
            buf.append('=').append("C1");
            retval = this.sendCommand(composeCmd(buf.toString(), this.nextSequence()));
         }
      }

      return retval;
   }

   public int letturaGiornaliera() throws JposException {
      StringBuilder buf = new StringBuilder();
      buf.append('=').append("C2");
      int retval;
      if ((retval = this.sendCommand(composeCmd(buf.toString(), this.nextSequence()))) == 0) {
         buf.delete(0, buf.length());
         buf.append('=').append("C10");
         if ((retval = this.sendCommand(composeCmd(buf.toString(), this.nextSequence()))) == 0) {
            buf.delete(0, buf.length());
            buf.append('=').append("C1");
            retval = this.sendCommand(composeCmd(buf.toString(), this.nextSequence()));
         }
      }

      return retval;
   }

   /**
    * descrizione must not be null. The "=r" command is sent first, and the item line goes out only
    * if that answers 0.
    */
   public int resoItem(String descrizione, long prezzotot, int quantità, int vatIndex, long prezzounitario, String reparto) throws JposException {
      StringBuilder str = new StringBuilder();
      str.append('=').append('r');
      int ret;
      if ((ret = this.sendCommand(composeCmd(str.toString(), this.nextSequence()))) == 0) {
         str.setLength(0);
         str.append('=').append('R').append(vatIndex);
         if (prezzounitario != 0L && quantità != 0) {
            str.append('/').append('$').append(prezzounitario);
            str.append('/').append('*').append(quantità);
         } else {
            str.append('/').append('$').append(prezzotot);
         }

         if (descrizione.length() > 0) {
            str.append('/').append('(').append(descrizione.trim()).append(')');
         }

         ret = this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
      }

      return ret;
   }

   /**
    * Same two-step sequence as resoItem, but the line always carries the single given amount and
    * never a quantity.
    */
   public int resoValore(String descrizione, long prezzounitario, int vatIndex) throws JposException {
      StringBuilder str = new StringBuilder();
      str.append('=').append('r');
      int ret;
      if ((ret = this.sendCommand(composeCmd(str.toString(), this.nextSequence()))) == 0) {
         str.setLength(0);
         str.append('=').append('R').append(vatIndex);
         str.append('/').append('$').append(prezzounitario);
         if (descrizione.length() > 0) {
            str.append('/').append('(').append(descrizione.trim()).append(')');
         }

         ret = this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
      }

      return ret;
   }

   public int getDateTime() throws JposException {
      StringBuilder str = new StringBuilder();
      str.append('<').append('<').append('/').append('?').append('d');
      int ret;
      if ((ret = this.sendCommand(composeCmd(str.toString(), this.nextSequence()))) == 0) {
         // Reads five fixed two-character fields at offsets 7, 10, 13, 16 and 19, giving a
         // ten-character dateTime. The payload must be at least 21 characters long or substring
         // throws.
         this.dateTime = this.response.payload.substring(7, 9);
         this.dateTime = this.dateTime + this.response.payload.substring(10, 12);
         this.dateTime = this.dateTime + this.response.payload.substring(13, 15);
         this.dateTime = this.dateTime + this.response.payload.substring(16, 18);
         this.dateTime = this.dateTime + this.response.payload.substring(19, 21);
         this.log.doLog(this.dateTime);
         return 0;
      } else {
         // A non-zero send result is reported as 111, the same value as JPOS_E_FAILURE, not as the
         // printer's own code.
         return 111;
      }
   }

   public void setDateTime(String MyDateTime) throws JposException {
      String newdate = MyDateTime.substring(0, 4);
      newdate = newdate + MyDateTime.substring(6, 8);
      String newtime = MyDateTime.substring(8, 12);
      StringBuilder str = new StringBuilder();
      str.append('>').append('>').append('/').append('?').append('d');
      str.append('/').append('$').append(newdate);
      str.append('/').append('*').append(newtime).append("00");
      this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
   }

   public int printDuplicate() throws JposException {
      StringBuilder buf = new StringBuilder();
      buf.append('=').append("C453/").append('$').append("1");
      return this.sendCommand(composeCmd(buf.toString(), this.nextSequence()));
   }

   public int printRecItemAdjustment(int adjustmentType, String descrizione, long amount, int vatIndex) throws JposException {
      StringBuilder str = new StringBuilder();
      // Types 1 and 5 send a plain "=V" amount and 2 sends "=V+". Types 3 and 6 send "=%" and 4
      // sends "=%+". The amount is always made positive. Any other type leaves the prefix empty,
      // so only the description part is sent.
      switch(adjustmentType) {
      case 1:
      case 5:
         str.append('=').append('V');
         str.append('/').append('$').append(Math.abs(amount));
         break;
      case 2:
         str.append('=').append('V').append('+');
         str.append('/').append('$').append(Math.abs(amount));
         break;
      case 3:
      case 6:
         str.append('=').append('%');
         str.append('/').append('*').append(Math.abs(amount));
         break;
      case 4:
         str.append('=').append('%').append('+');
         str.append('/').append('*').append(Math.abs(amount));
      }

      if (descrizione.length() > 0) {
         str.append('/').append('(').append(descrizione.trim()).append(')');
      }

      return this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
   }

   public int printRecItemAdjustmentVoid(int adjustmentType, String descrizione, long amount, int vatIndex) throws JposException {
      StringBuilder str = new StringBuilder();
      switch(adjustmentType) {
      case 1:
      case 5:
         str.append('=').append('V').append('+');
         str.append('/').append('$').append(Math.abs(amount));
         break;
      case 2:
         str.append('=').append('V');
         str.append('/').append('$').append(Math.abs(amount));
         break;
      case 3:
      case 6:
         str.append('=').append('%').append('+');
         str.append('/').append('*').append(Math.abs(amount));
         break;
      case 4:
         str.append('=').append('%');
         str.append('/').append('*').append(Math.abs(amount));
      }

      if (descrizione.length() > 0) {
         str.append('/').append('(').append(descrizione.trim()).append(')');
      }

      return this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
   }

   /**
    * Sends a "=T2" total. The amount is added only when it is positive, and descrizione must not
    * be null.
    */
   public int recNotPaid(String descrizione, long amount) throws JposException {
      StringBuilder buf = new StringBuilder();
      buf.append('=').append('T').append('2');
      if (amount > 0L) {
         buf.append('/').append('$').append(Math.abs(amount));
      }

      if (descrizione.length() != 0) {
         buf.append('/').append('(').append(descrizione.trim()).append(')');
      }

      return this.sendCommand(composeCmd(buf.toString(), this.nextSequence()));
   }

   /**
    * Unlike resoItem there is no leading "=r" command. The amount is sent with its sign as given,
    * not made positive.
    */
   public int resoVoid(String descrizione, long amount, int vatIndex) throws JposException {
      StringBuilder buf = new StringBuilder();
      buf.append('=').append('R').append(vatIndex);
      buf.append('/').append('$').append(amount);
      if (descrizione.length() > 0) {
         buf.append('/').append('(').append(descrizione.trim()).append(')');
      }

      return this.sendCommand(composeCmd(buf.toString(), this.nextSequence()));
   }

   /**
    * A zero amount sends a bare "=S". Any other amount is sent as its absolute value, so -500
    * gives "=S/$500".
    */
   public int subTotale(long amount) throws JposException {
      StringBuilder buf = new StringBuilder();
      buf.append('=').append('S');
      if (amount != 0L) {
         buf.append('/').append('$').append(Math.abs(amount));
      }

      return this.sendCommand(composeCmd(buf.toString(), this.nextSequence()));
   }

   /**
    * Uses the same type-to-prefix mapping as printRecItemAdjustment, without a VAT index.
    */
   public int subTotalAdjustment(int adjustmentType, String descrizione, long amount) throws JposException {
      StringBuilder str = new StringBuilder();
      switch(adjustmentType) {
      case 1:
      case 5:
         str.append('=').append('V');
         str.append('/').append('$').append(Math.abs(amount));
         break;
      case 2:
         str.append('=').append('V').append('+');
         str.append('/').append('$').append(Math.abs(amount));
         break;
      case 3:
      case 6:
         str.append('=').append('%');
         str.append('/').append('*').append(Math.abs(amount));
         break;
      case 4:
         str.append('=').append('%').append('+');
         str.append('/').append('*').append(Math.abs(amount));
      }

      if (descrizione.length() > 0) {
         str.append('/').append('(').append(descrizione.trim()).append(')');
      }

      return this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
   }

   /**
    * Uses the reversed markers of printRecItemAdjustmentVoid, and takes no description.
    */
   public int subTotalAdjustVoid(int adjustmentType, long amount) throws JposException {
      StringBuilder str = new StringBuilder();
      switch(adjustmentType) {
      case 1:
      case 5:
         str.append('=').append('V').append('+');
         str.append('/').append('$').append(Math.abs(amount));
         break;
      case 2:
         str.append('=').append('V');
         str.append('/').append('$').append(Math.abs(amount));
         break;
      case 3:
      case 6:
         str.append('=').append('%').append('+');
         str.append('/').append('*').append(Math.abs(amount));
         break;
      case 4:
         str.append('=').append('%');
         str.append('/').append('*').append(Math.abs(amount));
      }

      return this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
   }

   public int resoItemVoid(String descrizione, long prezzotot, int quantità, int vatIndex, long prezzounitario, String reparto) throws JposException {
      StringBuilder str = new StringBuilder();
      str.append('=').append('R').append(vatIndex);
      if (prezzounitario != 0L && quantità != 0) {
         str.append('/').append('$').append(prezzounitario);
         str.append('/').append('*').append(quantità);
      } else {
         str.append('/').append('$').append(prezzotot);
      }

      if (descrizione.length() != 0) {
         str.append('/').append('(').append(descrizione.trim()).append(')');
      }

      return this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
   }

   /**
    * Runs as a chain of "=C3", a middle command and "=C1", stopping at the first non-zero result.
    * Only type 2 gives the middle command its "=C401" text with trimmed start and end numbers. For
    * any other type the middle frame is built from empty text.
    */
   public int printReport(int type, String startNumber, String endNumber) throws JposException {
      StringBuilder str = new StringBuilder();
      str.append('=').append("C3");
      int ret;
      if ((ret = this.sendCommand(composeCmd(str.toString(), this.nextSequence()))) == 0) {
         str.setLength(0);
         if (type == 2) {
            str.append('=').append("C401/");
            str.append('&').append(startNumber.trim()).append('/');
            str.append('[').append(endNumber.trim());
         }

         if ((ret = this.sendCommand(composeCmd(str.toString(), this.nextSequence()))) == 0) {
            str.setLength(0);
            str.append('=').append("C1");
            ret = this.sendCommand(composeCmd(str.toString(), this.nextSequence()));
         }
      }

      return ret;
   }

   /**
    * The framed text is logged before it is sent. The payload of the answer is returned and the
    * numeric result of sendCommand is dropped.
    */
   public String sendGenericCommand(String comando) throws JposException {
      String str = composeCmd(comando, this.nextSequence());
      this.log.doLog(str);
      this.sendCommand(str);
      return this.response.payload;
   }

   public void directIO(int command, int[] data, Object object) {
      // Hands the command, data and object to a new instance of class a, and returns without a
      // result.
      new a(this, command, data, object);
   }

   /**
    * Holds one entry for setVatTable: the 1-based index and the value text, both sent as given.
    * The printer argument is not stored.
    */
   public class VatTableItem {
      int index = 0;
      String value = null;

      VatTableItem(RCHFiscalPrinter printer, int index, String value) {
         this.index = index;
         this.value = value;
      }
   }

   /**
    * Carries a fiscal printer status code in a public field. The printer argument is not stored.
    */
   public static class FiscalPrinterStatusException extends Exception {
      public int fiscalPrinterStatus;

      public FiscalPrinterStatusException(RCHFiscalPrinter printer, int fiscalPrinterStatus) {
         this.fiscalPrinterStatus = fiscalPrinterStatus;
      }
   }
}
