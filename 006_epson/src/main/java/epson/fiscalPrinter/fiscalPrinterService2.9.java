/*
 * Implements part of a JavaPOS fiscal printer service on top of DeviceService: fiscal operations
 * are forwarded to static calls on epsonCashUtil2, and JavaPOS property values are kept in fields.
 * Methods that drive the printer follow one path. They check deviceEnabled (JPOS_E_DISABLED
 * otherwise), then the capability flags, getDayOpened and any line or rate range (JPOS_E_ILLEGAL
 * otherwise). Text goes through changeCodePage with trueCodePage, the native routine is called,
 * and a negative result is mostly turned into a JposException through getCodeError. printZReport
 * and resetPrinter share printerState, which must be monitor for a Z report. When fpCountryCode is
 * "03" the Z report also saves the electronic journal to ejFileName.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil2;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Holds the service-side copy of the fiscal printer properties; the capability flags here are
 * read, never assigned, so whatever sets them decides which setters and getters below succeed.
 */
public class fiscalPrinterService2 extends DeviceService implements
                FiscalPrinterService111 {

/**
 * Starts in monitor, the only state in which printZReport proceeds; printZReport sets it to 10
 * only for the duration of the native Z report, and resetPrinter puts it back to monitor on
 * success.
 */
private int printerState = jpos.FiscalPrinterConst.FPTR_PS_MONITOR;
              
/**
 * Compared with "03" in printZReport to decide whether the next closure is fetched and the
 * electronic journal is saved; with the empty default neither step runs.
 */
private String fpCountryCode = "";
/**
 * Passed to memoEJFile as the target of the journal saved after a Z report; only read when
 * fpCountryCode is "03".
 */
private String ejFileName = ""; 
/**
 * Code page name handed to changeCodePage before date, header and trailer text is sent to the
 * printer, so the bytes match what the printer expects.
 */
private String trueCodePage = "";

// FISCALPRINTER PUBLIC PROPERTIES
// BOOLEAN
private boolean asyncMode;
/**
 * Each capability flag gates a setter or getter: capCheckTotal gates setCheckTotal,
 * capDuplicateReceipt setDuplicateReceipt, capSetHeader and capSetTrailer the line setters,
 * capHasVatTable with capSetVatTable both VAT setters, and a false flag makes the call fail with
 * JPOS_E_ILLEGAL.
 */
private boolean capCheckTotal;
private boolean checkTotal;
private boolean capDuplicateReceipt;
private boolean duplicateReceipt;
private boolean capSetHeader;
private boolean capSetPOSID;
private boolean capTotalizerType;
private boolean capHasVatTable;
private boolean capSetVatTable;
private boolean capSetTrailer;
private boolean capAdditionalHeader;
private boolean capAdditionalTrailer;
private boolean capChangeDue;
private boolean capEmptyReceiptIsVoidable;
private boolean capFiscalReceiptStation;
private boolean capFiscalReceiptType;
private boolean capMultiContractor;
private boolean capOnlyVoidLastItem;
private boolean capPackageAdjustment;
private boolean capPostPreLine;
private boolean capSetCurrency; 
/**
 * When set to true while the device state is idle, setFlagWhenIdle appends a StatusUpdateEvent to
 * eventsStatusUpdateQueue; the flag itself stays true afterwards.
 */
private boolean flagWhenIdle;  

// INTEGER
private int capPowerReporting;
/**
 * Starts at 0; setPowerNotify can only change it while the device is disabled.
 */
private int powerNotify = 0;

// STRING
private String changeDue;
/**
 * Returned by getAdditionalHeader only when capAdditionalHeader is true and the device is enabled;
 * additionalTrailer follows the same rule with capAdditionalTrailer.
 */
private String additionalHeader;
private String additionalTrailer;
/**
 * postLine and preLine are readable only while enabled and only when capPostPreLine is true.
 */
private String postLine;
private String preLine;
  
// interface Printer PUBLIC PROPERTIES

private int numHeaderLines;
/**
 * Together with numHeaderLines, sets the inclusive upper bound of the line numbers accepted by
 * setTrailerLine and setHeaderLine; the lower bound is 1.
 */
private int numTrailerLines;

// DriverCash PUBLIC PROPERTIES
private int totalizerType;
/**
 * Inclusive upper bound for vatID in setVatValue; with 0 rates every vatID is rejected.
 */
private int numVatRates;
private int contractorId;
private int fiscalReceiptType;
private int fiscalReceiptStation;
private int actualCurrency;
private int dateType;

// ************************************* Async mode support ************************************************
// Objects waiting to be processed in async mode
private Vector asyncObjectVector = null;
// Events StatusUpdate queue for handle the FIFO order of events
private Vector eventsStatusUpdateQueue = new Vector();
// ************************************* END - Async mode support ************************************************
private int messageType;

/**
 * Runs the fiscal closure. It needs an enabled device and printerState in monitor. For country
 * code "03" it reads the next closure number before printing, waits five seconds after the report,
 * then calls memoEJFile until it stops returning a positive value. Last it refreshes the current
 * fiscal receipt number. Disabled gives JPOS_E_DISABLED, and any other state gives extended 207.
 */
public void printZReport() throws JposException {
                // Stays empty unless fpCountryCode is "03"; it is read again later only inside the
                // "03" branch, where it names the closure whose journal memoEJFile saves.
                String lastClosure = "";
this.mydebug("Jpos method called: printZReport()");
                if (this.deviceEnabled) {
                                if (this.printerState == jpos.FiscalPrinterConst.FPTR_PS_MONITOR) {                   
                                                // While printerState holds 10, a second printZReport
                                                // call that starts before this one ends sees a state
                                                // other than monitor and is rejected with extended
                                                // 207.
                                                this.printerState = 10; // printer state while the Z report runs
                                 
                                                this.resetErrorLevel();

                                                // Retrieve the next closure before the Z report
                                                if(this.fpCountryCode.equals("03")) 
                                                lastClosure = this.getNextClosure();
                                 
                                                // Blocks until the native Z report returns; a
                                                // negative value is a failure code, zero or positive
                                                // is success.
                                                int codeResponse = epsonCashUtil2.Z_report();
  
                                                // State goes back to monitor before the error check,
                                                // so a failed report still leaves the service
                                                // accepting another printZReport or other
                                                // monitor-state calls.
                                                this.printerState = jpos.FiscalPrinterConst.FPTR_PS_MONITOR; // printer state = MONITOR
                                                // Negative codes map through getCodeError: for
                                                // example -3 gives -codeResponse 3, not above 10, so
                                                // a plain JposException(typeError) is thrown; -15
                                                // gives 15, above 10, so JPOS_E_EXTENDED is thrown
                                                // with typeError as the extended code.
                                                if (codeResponse < 0) {
                                                                int typeError = getCodeError(codeResponse);
                                                                if (-codeResponse > 10) {
                                                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                                                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                                                }
                                        else {
                                                mydebug("Jpos Exception: " + typeError);
                                                throw new JposException(typeError);
                                       }

                                }

// EJ ***************************************************************************** 
                int ZrepNum = 1;
                // Passed to memoEJFile as a step counter: 0 on the first call, then incremented
                // after each call. ZrepNum starts at 1 so the loop below always runs at least
                // once.
                int operation = 0;

                // The journal save runs only after a successful Z report, because any failure has
                // already thrown above.
                if(this.fpCountryCode.equals("03")){

// after 5 seconds, save the EJ of the last closure to file until memoEJFile stops returning a positive value
                    try {                      
                            // Pauses 5000 ms before reading the journal; any exception from the
                            // sleep, interruption included, is swallowed so the save still runs.
                            Thread.sleep(5000);
                    } catch( Exception e  ) {}

                    // Repeats while memoEJFile returns a positive value: if it returns 3, then 2,
                    // then 0, it is called three times with operation 0, 1 and 2, and the loop
                    // ends with ZrepNum 0 and no exception.
                    while(ZrepNum > 0) {                             
                                ZrepNum = memoEJFile(this.ejFileName, lastClosure , operation);
                                operation++;
                    }

                    // A negative value from memoEJFile ends the loop and throws extended 206,
                    // logged as JPOS_EFPTR_MISSING_DEVICES; by then the Z report has already
                    // printed and printerState is back to monitor.
                    if(ZrepNum < 0){
                               mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
                               throw new JposException(JposConst.JPOS_E_EXTENDED, 206);
                     }
                }
// ***************************************************************************** EJ
                this.getCurrentFiscalRecNum();
                }
               
           else {
                                // Reached when printerState is anything but monitor; no native
                                // call is made and extended 207 is thrown, logged as
                                // JPOS_EFPTR_WRONG_STATE.
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                                throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
                }
 }
                                else {
                                                // Disabled device: nothing is sent to the printer
                                                // and printerState is left unchanged.
                                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                                throw new JposException(JposConst.JPOS_E_DISABLED);
                                }

}

/**
 * Asks the printer to reset. On success the service returns to monitor, clears output, error and
 * the error level, then refreshes the current fiscal receipt number. On failure the same
 * negative-code mapping as printZReport applies and local state is left as it was. A disabled
 * device gives JPOS_E_DISABLED.
 */
public void resetPrinter() throws JposException {
      this.mydebug("Jpos method called: resetPrinter()");
     
      if (this.deviceEnabled) {

                    int codeResponse = epsonCashUtil2.resetPrinter();

                   if (codeResponse >= 0) {
                            // Putting printerState back to monitor here is what lets printZReport
                            // be accepted again after a reset.
                            this.printerState = jpos.FiscalPrinterConst.FPTR_PS_MONITOR;

                            this.clearOutput();
                            this.clearError();
                            this.resetErrorLevel();

                            // Run last, after the local clears, so the receipt number is read from
                            // the printer's state after the reset.
                            this.getCurrentFiscalRecNum();
                  }

                   else {
                                // A failed reset throws before any local state is touched;
                                // -codeResponse above 10 gives JPOS_E_EXTENDED with typeError,
                                // otherwise typeError itself.
                                int typeError = getCodeError(codeResponse);

                                if (-codeResponse > 10) {
                                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                                }
                    else {
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                                }
                   }
    }
    else {
                    // The reset is only attempted on an enabled device.
                    mydebug("Jpos Exception: JPOS_E_DISABLED");
                    throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

// PUBLIC PROPERTIES VALUE SETTERS
                public void setAsyncMode(boolean async) throws JposException {
                                // Allows only leaving async mode or keeping the current mode.
                                // Going from false to true is rejected with JPOS_E_ILLEGAL. Going
                                // from true to false works only when asyncObjectVector is empty.
                                // Passing the current value changes nothing and throws nothing.
                                this
                                                                .mydebug("Jpos method called: setAsyncMode(), arguments: "
                                                                                                + async);

                                // Turning async mode on from off is always refused here, whatever
                                // the device state.
                                if ((!this.asyncMode) && async) {
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }

                                else if (this.asyncMode && (!async)) {
                                                // Objects still waiting in asyncObjectVector block
                                                // the switch to synchronous mode, so queued work is
                                                // not left behind without a processor; this branch
                                                // is reached only when asyncMode is already true.
                                                if (!this.asyncObjectVector.isEmpty()) {
                                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                                }

                                               else {
                                                                this.asyncMode = async;
                                                    }
                                }
                }

                /**
                 * Needs no enabled device, only capCheckTotal; without that capability the value
                 * is never stored and JPOS_E_ILLEGAL is thrown.
                 */
                public void setCheckTotal(boolean check) throws JposException {
                                this.mydebug("Jpos method called: setCheckTotal(), arguments: "
                                                                + check);

                                if (this.capCheckTotal) {
                                                this.checkTotal = check;
                                }

                                else {
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }

                }

/**
 * Sets the printer clock. It needs an enabled device and a day that is not opened, otherwise
 * JPOS_E_DISABLED or JPOS_E_ILLEGAL. The date is converted by convertDateToNativeLib and must come
 * out exactly 12 characters long, otherwise extended 219 is thrown, logged as JPOS_EFPTR_BAD_DATE.
 * Native failures go through the usual getCodeError mapping.
 */
public void setDate(String Date) throws JposException {
      this.mydebug("Jpos method called: setDate(), arguments: " + Date);

      if (this.deviceEnabled) {

                                // This must be handled ONLY if the day is NOT OPENED.
                                // If the day is OPENED than throw a JPOS_E_ILLEGAL
                                if (!this.getDayOpened()) {

                    int codeResponse = -1;
                    // Whatever format the caller passes, only the converted string's length is
                    // checked here; a converted result of 10 characters is rejected, one of 12 is
                    // sent.
                    String S = this.convertDateToNativeLib(Date);
                   
                    if (S.length() == 12){

                                                 this.resetErrorLevel();

             // The array sent is the one returned by changeCodePage; the preallocated one is
             // replaced.
             byte[] newBytes = new byte[S.length()];
             newBytes = this.changeCodePage(this.trueCodePage, S);

                                                // The native call gets bytes in trueCodePage, not
                                                // the Java string, so conversion must happen before
                                                // this call.
                                                codeResponse = epsonCashUtil2.SetPrinterDate(newBytes);

                                                // Negative codes follow the shared mapping:
                                                // -codeResponse above 10 gives JPOS_E_EXTENDED with
                                                // typeError, otherwise typeError alone.
                                                if (codeResponse < 0) {
                                                                int typeError = getCodeError(codeResponse);

                                                                    if (-codeResponse > 10) {
                                                                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                                                                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                                                                    } else {
                                                                                mydebug("Jpos Exception: " + typeError);
                                                                                throw new JposException(typeError);
                                                                    }

                                                 }
                   }
                    else {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                           throw new JposException(JposConst.JPOS_E_EXTENDED, 219);
                   }
                 }
                                else {
                                                // An opened day makes the date unchangeable from
                                                // this service; no conversion or native call
                                                // happens.
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }
    }
    else {
                    mydebug("Jpos Exception: JPOS_E_DISABLED");
                    throw new JposException(JposConst.JPOS_E_DISABLED);
    }

}

/**
 * Like setCheckTotal, this stores the flag without checking deviceEnabled, and only when
 * capDuplicateReceipt is true.
 */
public void setDuplicateReceipt(boolean duplicate) throws JposException {
                this.mydebug("Jpos method called: setDuplicateReceipt(), arguments: "
                                + duplicate);

                if (this.capDuplicateReceipt) {
                                this.duplicateReceipt = duplicate;
                }
        else {
                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
}

/**
 * Stores the flag with no enabled check and no log line. When the flag is true and the device
 * state is idle, it appends a StatusUpdateEvent carrying that state to eventsStatusUpdateQueue.
 * The event is only queued in FIFO order, not delivered here. Setting false removes nothing
 * already queued.
 */
public void setFlagWhenIdle(boolean flag) throws JposException {
              this.flagWhenIdle = flag;

            if ((this.flagWhenIdle) && (this.state == jpos.JposConst.JPOS_S_IDLE)) {
                     StatusUpdateEvent sue = new StatusUpdateEvent(this, this.state);
                     this.eventsStatusUpdateQueue.add(sue);
                     this.mydebug("Status update event: JPOS_S_IDLE");
      }
}

public void setHeaderLine(int headerLine, String headerText, boolean doubleWidth) throws JposException {
                this.mydebug("Jpos method called: setHeaderLine(), arguments: "
                                                + headerLine + "," + headerText + "," + doubleWidth);

                if (this.deviceEnabled) {

                                // Header set = TRUE, Day must be NOT OPENED and Line number in
                                // range 1 - numHeaderLines
                                if (this.capSetHeader
                                                                && (!this.getDayOpened())
                                                                && (headerLine > 0 && headerLine <= numHeaderLines)) {

                                                this.resetErrorLevel();
                                                // Filtering runs before code page conversion so the
                                                // bytes sent reflect the filtered text, not the
                                                // caller's original.
                                                headerText = this.filterString(headerText,false); 
                                                byte[] newBytes = new byte[headerText.length()];
                                                newBytes = this.changeCodePage(this.trueCodePage,   headerText);

                                                // Line number and doubleWidth go to the printer
                                                // unchanged; only the text is transformed.
                                                int codeResponse = epsonCashUtil2.SetHeaderLine(headerLine,newBytes, doubleWidth);

                                                if (codeResponse < 0) {
                                                                int typeError = getCodeError(codeResponse);

                                                               if (-codeResponse > 10) {
                                                                                mydebug("Jpos Exception: JPOS_E_EXTENDED, "
                                                                                                                + typeError);
                                                                                throw new JposException(JposConst.JPOS_E_EXTENDED,
                                                                                                                typeError);
                                                                }

                                                               else {
                                                                                mydebug("Jpos Exception: " + typeError);
                                                                                throw new JposException(typeError);
                                                                }
                                                }
                                }
                                else {
                                                // One error for three causes: missing capability,
                                                // opened day or out-of-range line number all give
                                                // the same JPOS_E_ILLEGAL, so callers cannot tell
                                                // them apart from the exception.
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }
        }
        else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * Sends the POS and cashier identifiers as integers. It needs an enabled device, capSetPOSID and a
 * day not opened. Either string failing Integer.parseInt, null included, gives JPOS_E_ILLEGAL
 * before anything reaches the printer. Unlike the other setters, a negative native result is not
 * mapped through getCodeError and always becomes JPOS_E_ILLEGAL.
 */
public void setPOSID(String posid, String cashierid) throws JposException {
                this.mydebug("Jpos method called: setPOSID(), arguments: " + posid
                                                                + "," + cashierid);

                if (this.deviceEnabled) {

                                if (this.capSetPOSID && (!this.getDayOpened()) && this.capSetPOSID) {
                                                boolean Continue = true;
                                                int POSID, CASHIER;

                                                // Non-numeric strings generate an "Illegal" error code
                                                try {
                                                                // Parsing is plain decimal: "0012" becomes 12, while
                                                                // " 12" or "12a" throws NumberFormatException and
                                                                // ends the call; both values must parse before the
                                                                // printer is contacted.
                                                                POSID = Integer.parseInt(posid);
                                                                CASHIER = Integer.parseInt(cashierid);
                                                } catch (NumberFormatException ex) {
                                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                                }

                                                int codeResponse = epsonCashUtil2.Set_POSID(POSID,CASHIER);

                                                // Any negative code, whatever its value, is reported
                                                // as JPOS_E_ILLEGAL, so native error detail is lost
                                                // here.
                                                if (codeResponse < 0) {
                                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                                }
                                }
                                else {
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }

                }
                else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * Accepted only while the device is disabled. The value must be JPOS_PN_DISABLED, or
 * JPOS_PN_ENABLED when capPowerReporting is not JPOS_PR_NONE. An enabled device always gets
 * JPOS_E_ILLEGAL. On a disabled device, JPOS_PN_ENABLED with capPowerReporting JPOS_PR_NONE is
 * also refused, and so is any other value.
 */
public void setPowerNotify(int PowerNotify) throws JposException {
                this.mydebug("Jpos method called: setPowerNotify(), arguments: "
                                + PowerNotify);

                if ((this.deviceEnabled)
                                                || !((PowerNotify == JposConst.JPOS_PN_DISABLED)
                                                                || ((PowerNotify == JposConst.JPOS_PN_ENABLED) && (this.capPowerReporting != JposConst.JPOS_PR_NONE)))) {
                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }

                else {
                                // Only stored; nothing is sent to the printer.
                                this.powerNotify = PowerNotify;
                }
}

/**
 * Rejects every call with JPOS_E_ILLEGAL after logging the argument; the value is never stored.
 */
public void setSlipSelection(int slipSelection) throws JposException {
                this.mydebug("Jpos method called: setSlipSelection(), arguments: "
                                + slipSelection);

                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
 * Rejects every call with JPOS_E_ILLEGAL after logging; the fiscal ID is never stored or sent.
 */
public void setStoreFiscalID(String fiscalId) throws JposException {
                this.mydebug("Jpos method called: setStoreFiscalID(), arguments: "
                                + fiscalId);

                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
 * Mirrors setHeaderLine for trailer lines. It needs an enabled device, capSetTrailer, a day not
 * opened and trailerLine in 1..numTrailerLines. The text is filtered and converted to trueCodePage
 * before SetTrailerLine, and native failures use the shared getCodeError mapping.
 */
public void setTrailerLine(int trailerLine, String trailerText,
                                boolean doubleWidth) throws JposException {
                this.mydebug("Jpos method called: setTrailerLine(), arguments: "
                                + trailerLine + "," + trailerText + "," + doubleWidth);

                if (this.deviceEnabled) {

                                // Trailer set = TRUE, Day must be NOT OPENED and Line number in
                                // range 1 - numTrailerLines
                                if (this.capSetTrailer
                                                                && (!this.getDayOpened())
                                                                && (trailerLine > 0 && trailerLine <= numTrailerLines)) {
 
                                                this.resetErrorLevel();
                                                // Filtering comes first so changeCodePage converts
                                                // the filtered text.
                                                trailerText = this.filterString(trailerText,false); 
                                                byte[] newBytes = new byte[trailerText.length()];
                                                newBytes = this.changeCodePage(this.trueCodePage, trailerText);

                                                // The trailer line number and doubleWidth flag pass
                                                // through unchanged; only the text bytes are
                                                // transformed.
                                                int codeResponse = epsonCashUtil2.SetTrailerLine(trailerLine,newBytes, doubleWidth);

                                                // Negative results map as elsewhere: -codeResponse
                                                // above 10 gives JPOS_E_EXTENDED with typeError,
                                                // otherwise typeError as the error code.
                                                if (codeResponse < 0) {
                                                                int typeError = getCodeError(codeResponse);

                                                                if (-codeResponse > 10) {
                                                                                mydebug("Jpos Exception: JPOS_E_EXTENDED, "
                                                                                                                + typeError);
                                                                                throw new JposException(JposConst.JPOS_E_EXTENDED,
                                                                                                                typeError);
                                                                }
                                                else {
                                                                                mydebug("Jpos Exception: " + typeError);
                                                                                throw new JposException(typeError);
                                                                }
                                                               
                                                }
                                }
                                else {
                                                // Missing capability, an opened day and an
                                                // out-of-range line all produce this same
                                                // JPOS_E_ILLEGAL.
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }
                }
                else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * Applies the VAT table on the printer. It needs an enabled device, both capHasVatTable and
 * capSetVatTable, and a day not opened. The native setVATtable call receives no arguments from
 * this method. Negative results use the shared getCodeError mapping.
 */
public void setVatTable() throws JposException {
                this.mydebug("Jpos method called: setVatTable()");

                if (this.deviceEnabled) {
                                if (this.capHasVatTable && this.capSetVatTable
                                                                && this.getDayOpened() == false) {
                                                int codeResponse = epsonCashUtil2.setVATtable();

                                                // -codeResponse above 10 gives JPOS_E_EXTENDED with
                                                // typeError, otherwise a plain
                                                // JposException(typeError).
                                                if (codeResponse < 0) {
                                                                int typeError = getCodeError(codeResponse);

                                                                if (-codeResponse > 10) {
                                                                                mydebug("Jpos Exception: JPOS_E_EXTENDED, "
                                                                                                                + typeError);
                                                                                throw new JposException(JposConst.JPOS_E_EXTENDED,
                                                                                                                typeError);
                                                                }
                                                else {
                                                                                mydebug("Jpos Exception: " + typeError);
                                                                                throw new JposException(typeError);
                                                                }
                                                }
                                }
                                else {
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }
        }else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }

}

/**
 * Sends one VAT rate to the printer. It needs an enabled device, both VAT capabilities, a day not
 * opened and vatID in 1..numVatRates. vatValue is parsed as a decimal integer; if parsing fails,
 * -1 is sent in its place rather than the call being rejected. Native failures use the shared
 * getCodeError mapping.
 */
public void setVatValue(int vatID, String vatValue) throws JposException {
                this.mydebug("Jpos method called: setVatValue(), arguments: "
                                + vatID + "," + vatValue);

                if (this.deviceEnabled) {

                                int Num = -1;

                                // Null or non-numeric strings are passed to the printer as -1
                                //
                                // THE NUMBER RANGE IS FISCAL PRINTER DEPENDENT: WE HAVE TO CHECK
                                // HERE BUT ***DON'T KNOW*** THE RULES.
                                try {
                                                // "22" becomes 22; "22.5", "abc" or null throw
                                                // NumberFormatException and leave Num at -1. Parsing
                                                // runs before the checks below but has no effect
                                                // when they fail.
                                                Num = Integer.parseInt(vatValue);
                                } catch (NumberFormatException ex) {
                                                Num = -1;
                                }

                                // With numVatRates 3, vatID 1 to 3 pass and 0 or 4 give
                                // JPOS_E_ILLEGAL, as do a missing capability and an opened day.
                                if ((this.capSetVatTable && this.capHasVatTable)
                                                                && (!this.getDayOpened()) && (vatID > 0 && vatID <= numVatRates)) {
                                                // The parsed value, or -1, goes to the printer; any
                                                // range rule for it is left to the printer.
                                                int codeResponse = epsonCashUtil2.setVATval(vatID, Num);

                                                if (codeResponse < 0) {
                                                                int typeError = getCodeError(codeResponse);

                                                                if (-codeResponse > 10) {
                                                                                mydebug("Jpos Exception: JPOS_E_EXTENDED, "
                                                                                                                + typeError);
                                                                                throw new JposException(JposConst.JPOS_E_EXTENDED,
                                                                                                                typeError);
                                                                }
                                                else {
                                                                                mydebug("Jpos Exception: " + typeError);
                                                                                throw new JposException(typeError);
                                                                }
                                                }
                                }
                                else {
                                                // Reached on any failed capability, day or vatID
                                                // check; nothing was sent to the printer.
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }
        }else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }

}

/**
 * Rejects every call with JPOS_E_ILLEGAL after logging both arguments.
 */
public void verifyItem(String itemName, int vatID) throws JposException {
                this.mydebug("Jpos method called: verifyItem(), arguments: " + itemName
                                                + "," + vatID);

                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
}


/**
 * Returns the stored actualCurrency only while enabled; it is not read from the printer.
 */
public int getActualCurrency() throws JposException
{
                mydebug("Jpos method called: getActualCurrency()");

                if (this.deviceEnabled) {
                                return this.actualCurrency;
                }
                else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * Returns additionalHeader only when the device is enabled and capAdditionalHeader is true. The
 * local default "" is never returned, because the method either returns the field or throws.
 */
public String getAdditionalHeader() throws JposException {
                String s = "";

                mydebug("Jpos method called: getAdditionalHeader()");

                if (this.deviceEnabled) {

                                if (this.capAdditionalHeader) {
                                                s = this.additionalHeader;
                                                return s;
                                }
                                else {
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }
                }
                else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }

}

/**
 * Same rule as getAdditionalHeader, with capAdditionalTrailer.
 */
public String getAdditionalTrailer() throws JposException {
                String s = "";

                mydebug("Jpos method called: getAdditionalTrailer()");

                if (this.deviceEnabled) {

                                if (this.capAdditionalTrailer) {
                                                s = this.additionalTrailer;
                                                return s;
                                }
                                else {
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }
                }
                else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * The Cap getters check neither deviceEnabled nor any other state, so they can be read before the
 * device is enabled; each logs the call and returns its field.
 */
public boolean getCapAdditionalHeader() throws JposException {
                this.mydebug("Jpos method called: getCapAdditionalHeader()");
                return this.capAdditionalHeader;
}

public boolean getCapAdditionalTrailer() throws JposException {
                this.mydebug("Jpos method called: getCapAdditionalTrailer()");
                return this.capAdditionalTrailer;
}

public boolean getCapChangeDue() throws JposException {
                this.mydebug("Jpos method called: getCapChangeDue()");
                return this.capChangeDue;
}

public boolean getCapEmptyReceiptIsVoidable() throws JposException {
                this.mydebug("Jpos method called: getCapEmptyReceiptIsVoidable()");
                return this.capEmptyReceiptIsVoidable;
}

public boolean getCapFiscalReceiptStation() throws JposException {
                this.mydebug("Jpos method called: getCapFiscalReceiptStation()");
                return this.capFiscalReceiptStation;
}

public boolean getCapFiscalReceiptType() throws JposException {
                this.mydebug("Jpos method called: getCapFiscalReceiptType()");
                return this.capFiscalReceiptType;
}

public boolean getCapMultiContractor() throws JposException {
                this.mydebug("Jpos method called: getCapMultiContractor()");
                return this.capMultiContractor;
}

public boolean getCapOnlyVoidLastItem() throws JposException {
                this.mydebug("Jpos method called: getCapOnlyVoidLastItem()");
                return this.capOnlyVoidLastItem;
}

public boolean getCapPackageAdjustment() throws JposException {
                this.mydebug("Jpos method called: getCapPackageAdjustment()");
                return this.capPackageAdjustment;
}

public boolean getCapPostPreLine() throws JposException {
                this.mydebug("Jpos method called: getCapPostPreLine()");
                return this.capPostPreLine;
}

public boolean getCapSetCurrency() throws JposException {
                this.mydebug("Jpos method called: getCapSetCurrency()");
                return this.capSetCurrency;
}

public boolean getCapTotalizerType() throws JposException {
                this.mydebug("Jpos method called: getCapTotalizerType()");
                return this.capTotalizerType;
}

/**
 * Checks capChangeDue but not deviceEnabled, so on a disabled device it still returns changeDue
 * when the capability is set.
 */
public String getChangeDue() throws JposException {
                this.mydebug("Jpos method called: getChangeDue()");

                if (this.capChangeDue) {
                                return this.changeDue;
                } else {
                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
}

/**
 * Checks deviceEnabled first, so a disabled device reports JPOS_E_DISABLED even without
 * capMultiContractor; only an enabled device without that capability gets JPOS_E_ILLEGAL.
 */
public int getContractorId() throws JposException {
                this.mydebug("Jpos method called: getContractorId()");
                if (this.deviceEnabled) {
                                if (this.capMultiContractor) {
                                                return this.contractorId;
                                } else {
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }
                } else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * Returns the stored dateType while enabled; a disabled device gets JPOS_E_DISABLED.
 */
public int getDateType() throws JposException {
                this.mydebug("Jpos method called: getDateType()");

                if (this.deviceEnabled) {
                                return this.dateType;
                } else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * Returns the stored value without asking the printer; enabled device required.
 */
public int getFiscalReceiptStation() throws JposException {
                this.mydebug("Jpos method called: getFiscalReceiptStation()");

                if (this.deviceEnabled) {
                                return this.fiscalReceiptStation;
                } else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * Enabled device required; the stored fiscalReceiptType is returned as held.
 */
public int getFiscalReceiptType() throws JposException {
                this.mydebug("Jpos method called: getFiscalReceiptType()");

                if (this.deviceEnabled) {
                                return this.fiscalReceiptType;
                } else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * Returns messageType while enabled; this method only reads the field.
 */
public int getMessageType() throws JposException {
                this.mydebug("Jpos method called: getMessageType()");
                if (this.deviceEnabled) {
                                return this.messageType;
                } else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * deviceEnabled is checked before capPostPreLine, so a disabled device always gets
 * JPOS_E_DISABLED.
 */
public String getPostLine() throws JposException {
                this.mydebug("Jpos method called: getPostLine()");

                if (this.deviceEnabled) {
                                if (this.capPostPreLine) {
                                                return this.postLine;
                                } else {
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }
                } else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * Same checks and order as getPostLine, returning preLine.
 */
public String getPreLine() throws JposException {
                this.mydebug("Jpos method called: getPreLine()");

                if (this.deviceEnabled) {
                                if (this.capPostPreLine) {
                                                return this.preLine;
                                } else {
                                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                                }
                } else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

/**
 * Returns the stored totalizerType while enabled, with no capTotalizerType check.
 */
public int getTotalizerType() throws JposException {
                this.mydebug("Jpos method called: getTotalizerType()");

                if (this.deviceEnabled) {
                                return this.totalizerType;
                } else {
                                mydebug("Jpos Exception: JPOS_E_DISABLED");
                                throw new JposException(JposConst.JPOS_E_DISABLED);
                }
}

                /**
                 * Rejects every call with JPOS_E_ILLEGAL after logging the amount.
                 */
                public void printRecCash(long arg0) throws JposException {
                                this.mydebug("Jpos method called: printRecCash(), arguments: "
                                                                + arg0);
                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }

                /**
                 * Logs all eight arguments comma-separated in call order, then rejects every call
                 * with JPOS_E_ILLEGAL.
                 */
                public void printRecItemFuel(String arg0, long arg1, int arg2, int arg3,
                                                long arg4, String arg5, long arg6, String arg7) throws JposException {
                                this.mydebug("Jpos method called: printRecItemFuel(), arguments: "
                                                + arg0
                                                                + ","
                                                                + arg1
                                                                + ","
                                                                + arg2
                                                                + ","
                                                                + arg3
                                                                + ","
                                                                + arg4
                                                                + ","
                                                                + arg5
                                                                + ","
                                                                + arg6
                                                                + ","
                                                                + arg7);
                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }

                /**
                 * Logs its four arguments in call order, then rejects every call with
                 * JPOS_E_ILLEGAL.
                 */
                public void printRecItemFuelVoid(String arg0, long arg1, int arg2,
                                                long arg3) throws JposException {
                                this.mydebug("Jpos method called: printRecItemFuelVoid(), arguments: "
                                                + arg0
                                                                + ","
                                                                + arg1
                                                                + ","
                                                                + arg2
                                                                + ","
                                                                + arg3);
                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
}
