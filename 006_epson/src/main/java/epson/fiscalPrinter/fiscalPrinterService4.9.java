/*
 * Implements a JavaPOS fiscal printer service that forwards each device operation to a static call
 * on epsonCashUtil4. Device-touching methods check deviceEnabled first, then the relevant
 * capability flags and whether the fiscal day is open. Text arguments are converted to bytes with
 * trueCodePage before the native call. A negative native return is turned into a JposException
 * through getCodeError, as an extended error when its magnitude exceeds 10. The capability and
 * property fields are returned by the getters, printerState gates the Z report, and fpCountryCode
 * decides whether journal files are stored after a closure.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil4;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService4 extends DeviceService implements FiscalPrinterService111 {

  
  // device capabilities
  private boolean capCheckTotal;
  private boolean capDuplicateReceipt;
  private boolean capHasVatTable;
  private boolean capSetHeader;
  private boolean capSetPOSID;
  private boolean capSetTrailer;
  private boolean capSetVatTable;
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
  private boolean capTotalizerType;
  /**
   * checkTotal and duplicateReceipt change only through their setters, and only when the matching
   * cap flag is true; otherwise the setter throws JPOS_E_ILLEGAL and the stored value stays as it
   * was.
   */
  private boolean checkTotal;
  private boolean duplicateReceipt;
  private boolean flagWhenIdle;
  /**
   * setAsyncMode can only move this from true to false, and only while asyncObjectVector is empty;
   * the setter never turns it on.
   */
  private boolean asyncMode;
  /**
   * Read by setPowerNotify: while this is zero, a powerNotify value of 1 is rejected.
   */
  private int capPowerReporting;
  private int numHeaderLines;
  private int numTrailerLines;
  private int numVatRates;
  /**
   * Starts at 0 and can change only while the device is disabled, through setPowerNotify.
   */
  private int powerNotify = 0;
  /**
   * printZReport runs only when this is 1, holds 10 while the native Z report runs, and puts 1
   * back before checking the result; a successful resetPrinter also sets it to 1.
   */
  private int printerState;
  
  // attributes
  private int actualCurrency;
  private int contractorId;
  private int dateType;
  private int fiscalReceiptStation;
  private int fiscalReceiptType;
  private int totalizerType;
  private int messageType;
  
  private String changeDue;
  private String postLine;
  private String preLine;
  private String additionalHeader;
  private String additionalTrailer;
  // internal vars
  
  private Vector asyncObjectVector = null;
  /**
   * setFlagWhenIdle appends StatusUpdateEvent objects here; the code shown only adds to the queue.
   */
  private Vector eventsStatusUpdateQueue = new Vector();
  /**
   * Passed to changeCodePage to turn the text arguments of setDate, setHeaderLine and
   * setTrailerLine into the bytes sent to the native library.
   */
  private String trueCodePage ="";
  /**
   * Only the value "03" is tested: it makes printZReport fetch the next closure before the report
   * and store the electronic journal files afterwards.
   */
  private String fpCountryCode = "";
  /**
   * Handed unchanged to every memoEJFile call in printZReport.
   */
  private String ejFileName = "";
 
  
  /**
   * A disabled device gives JPOS_E_DISABLED, and a printerState other than 1 gives the extended
   * error 207 (WRONG_STATE) before anything is sent to the printer.
   */
  public void printZReport() throws JposException { 
    int codeResponse;
    mydebug("Jpos method called: printZReport()");
    if (deviceEnabled) {
      if (printerState == 1) {
        printerState = 10; 
        resetErrorLevel();
        String lastClosure = "";
        // The closure is fetched before Z_report runs and is handed to each memoEJFile call
        // afterwards; for any other country code it stays empty and is not used.
        if (fpCountryCode.equals("03"))
          lastClosure = getNextClosure();
        codeResponse = epsonCashUtil4.Z_report();
        // The state is restored before the result is checked, so a failed report still leaves
        // printerState at 1 and a later printZReport is accepted.
        printerState = 1;
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          int cRes = codeResponse;
          cRes = -cRes;
          // The mapping works like this: a return of -12 gives cRes 12, which is above 10, so the
          // error is thrown as JPOS_E_EXTENDED with getCodeError's value as the extended code; a
          // return of -5 is thrown as a plain code.
          if (cRes > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
            throw new JposException(114, typeError);
          } 
          mydebug("Jpos Exception: " + typeError);
          throw new JposException(typeError); 
        } 
        
        // store the electronic journal files of the closure
        int response = 1;
        int i = 0;
        if (fpCountryCode.equals("03")) { 
          try {
            // Waits five seconds before copying the journal. An interruption only ends the wait
            // early and is swallowed.
            Thread.sleep(5000);
          } catch (Exception ee) {}
          
          // memoEJFile is called with index 0, 1, 2 and so on while it returns a positive value.
          // For example, returns of 1, 1 and 0 mean three calls and a normal finish. A negative
          // return at any step ends the loop.
          while (response > 0) {
            response = memoEJFile(ejFileName, lastClosure, i);
            i++;
          } 
           
          // This failure is thrown after the Z report itself has already succeeded on the printer.
          if (response < 0) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
            throw new JposException(114, 206);
          } 
        }

        // Called only for its effect, and only after the report and any journal storage succeeded;
        // its result is not kept here.
        getCurrentFiscalRecNum();
        return;
      } 
      mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
      throw new JposException(114, 207);
    } 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105); 
  }
  
  /**
   * On a non-negative native reset, the state goes back to 1, pending output and the error state
   * are cleared, the error level is reset and the receipt number is refreshed, in that order. A
   * negative return is mapped the same way as in printZReport.
   */
  public void resetPrinter() throws JposException {
    mydebug("Jpos method called: resetPrinter()");
    if (deviceEnabled) {
        int codeResponse;
        codeResponse = epsonCashUtil4.resetPrinter();
        if (codeResponse >= 0) {
          printerState = 1;
          clearOutput();
          clearError();
          resetErrorLevel();
          getCurrentFiscalRecNum();
        } else {
          int typeError = getCodeError(codeResponse);
          int cRes = codeResponse;
          cRes = -cRes;
          if (cRes > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
            throw new JposException(114, typeError);
          } 
          mydebug("Jpos Exception: " + typeError);
          throw new JposException(typeError);
        } 
    } else {
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }
  }
  

  /**
   * Asking for true while the mode is off always throws. Asking for true when it is already on, or
   * for false when it is already off, changes nothing. The device does not need to be enabled.
   */
  public void setAsyncMode(boolean b) throws JposException { 
    mydebug("Jpos method called: setAsyncMode(), arguments: " + b);
    if (!asyncMode && b) {
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);      
    }
    if (asyncMode && !b) {
      if (!asyncObjectVector.isEmpty()) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);      
      }
      else asyncMode = b;
    }
    
  }
  
  /**
   * This setter only checks the capability, so it works whether or not the device is enabled.
   */
  public void setCheckTotal(boolean b) throws JposException { 
    mydebug("Jpos method called: setCheckTotal(), arguments: " + b);
    if (capCheckTotal) {
      checkTotal = b;
      return;
    } 
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }
  
  /**
   * The device must be enabled and the fiscal day must not be open, otherwise JPOS_E_ILLEGAL is
   * thrown. The date is first converted to the native format.
   */
  public void setDate(String d) throws JposException {
    int codeResponse = -1;
    mydebug("Jpos method called: setDate(), arguments: " + d);
    if (deviceEnabled) {
      if (!getDayOpened()) {
        String S = convertDateToNativeLib(d);
        byte[] newBytes;
        // Only a converted string of exactly 12 characters is sent; any other length becomes the
        // extended error 219 (BAD_DATE) without contacting the printer.
        if (S.length() == 12) {
          resetErrorLevel();          
          newBytes = new byte[(S).length()];
          // The bytes actually sent are the code-page conversion of the native-format date, not
          // the array allocated just above.
          newBytes = changeCodePage(trueCodePage, S);
          codeResponse = epsonCashUtil4.SetPrinterDate(newBytes);
          
          if (codeResponse < 0) {
            int typeError = getCodeError(codeResponse);
            int cRes = codeResponse;
            cRes = -cRes;
            if (cRes > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
              throw new JposException(114, typeError);
            } 
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          } 
        } else {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
          throw new JposException(114, 219);
        }
      } else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      }
    } else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } 
  }
  
  public void setDuplicateReceipt(boolean b) throws JposException { 
    mydebug("Jpos method called: setDuplicateReceipt(), arguments: " + b);
    if (capDuplicateReceipt) {
      duplicateReceipt = b;
      return;
    } 
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }
  
  /**
   * The flag is stored without checking the enabled state or logging the call. When the flag is
   * true and state is already idle, a StatusUpdateEvent carrying that state is queued at once.
   */
  public void setFlagWhenIdle(boolean b) throws JposException { 
    flagWhenIdle = b;
    // state 2 is JPOS_S_IDLE
    if (flagWhenIdle && state == 2) {
      StatusUpdateEvent sue = new StatusUpdateEvent(this, state);
      eventsStatusUpdateQueue.add(sue);
      mydebug("Status update event: JPOS_S_IDLE");
    }
  }
  
  /**
   * The row must lie between 1 and numHeaderLines inclusive, the capability must be set and the
   * fiscal day must be closed. For example, with numHeaderLines 6, a row of 0 or 7 gives
   * JPOS_E_ILLEGAL.
   */
  public void setHeaderLine(int r, String s, boolean b) throws JposException {    
    mydebug("Jpos method called: setHeaderLine(), arguments: " + r + "," + s + "," +b);
    if (deviceEnabled) {
      if (capSetHeader && 
          !getDayOpened() && 
          r > 0 && 
          r <= numHeaderLines) {
        int codeResponse;
        resetErrorLevel();
        // The text is filtered before the code-page conversion, so the native call receives the
        // filtered version rather than the caller's original string.
        s = filterString(s, false);
        byte[] newBytes = new byte[s.length()];
        newBytes = changeCodePage(trueCodePage, s);
        codeResponse = epsonCashUtil4.SetHeaderLine(r, newBytes, b);
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          int cRes = codeResponse;
          cRes = -cRes;
          if (cRes > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
            throw new JposException(114, typeError);
          } 
          mydebug("Jpos Exception: " + typeError);
          throw new JposException(typeError);
        } 
      } else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } 
    } else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    }
  }
  
  /**
   * Both strings must parse as decimal ints, otherwise JPOS_E_ILLEGAL is thrown. The capability
   * must be set and the day must be closed.
   */
  public void setPOSID(String r, String o) throws JposException {
    mydebug("Jpos method called: setPOSID(), arguments: " + r + "," + o);
    if (deviceEnabled) {
        boolean Continue = true;
        int codeResponse;
        if (capSetPOSID && !getDayOpened()) {
          if (capSetPOSID) {
            int pos;
            int op;
            try {
              pos = Integer.parseInt(r);
              op = Integer.parseInt(o);
            }
            catch (NumberFormatException ex) {
              mydebug("Jpos Exception: JPOS_E_ILLEGAL");
              throw new JposException(106);
            }
            // A negative return here is always reported as JPOS_E_ILLEGAL, not mapped through
            // getCodeError as in the other setters.
            codeResponse = epsonCashUtil4.Set_POSID(pos, op);
            if (codeResponse < 0) {
              mydebug("Jpos Exception: JPOS_E_ILLEGAL");
              throw new JposException(106);
            } 
          } else {
              mydebug("Jpos Exception: JPOS_E_ILLEGAL");
              throw new JposException(106);
          } 
        } else {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(106);
        } 
    } else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } 
  }
  
  /**
   * The value is accepted only while the device is disabled, and only if it is 0, or 1 with
   * non-zero capPowerReporting. For example, 2 is always refused, and 1 is refused when
   * capPowerReporting is 0.
   */
  public void setPowerNotify(int b) throws JposException { 
    mydebug("Jpos method called: setPowerNotify(), arguments: " + b);
    if (deviceEnabled || 
        (b != 0 && (b != 1 || capPowerReporting == 0))) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    } else {
      powerNotify = b;
      return;
    }  
  }
  
  /**
   * Not supported: the call is logged and then always rejected with JPOS_E_ILLEGAL.
   */
  public void setSlipSelection(int r) throws JposException { 
    mydebug("Jpos method called: setSlipSelection(), arguments: " + r);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }
  
  /**
   * Not supported: every fiscal ID is rejected with JPOS_E_ILLEGAL after logging.
   */
  public void setStoreFiscalID(String fid) throws JposException { 
    mydebug("Jpos method called: setStoreFiscalID(), arguments: " + fid);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }
  
  /**
   * Same flow as setHeaderLine, but the row is bounded by numTrailerLines and the native
   * SetTrailerLine is called.
   */
  public void setTrailerLine(int r, String s, boolean b) throws JposException {    
    mydebug("Jpos method called: setTrailerLine(), arguments: " + r + "," + s + "," + b);
    if (deviceEnabled) {
      if (capSetTrailer && !getDayOpened() && r > 0 && 
          r <= numTrailerLines) {
        int codeResponse;
        resetErrorLevel();
        s = filterString(s, false);
        byte[] newBytes = new byte[s.length()];
        newBytes = changeCodePage(trueCodePage, s);
        codeResponse = epsonCashUtil4.SetTrailerLine(r, newBytes, b);
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          int cRes = codeResponse;
          cRes = -cRes;
          if (cRes > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
            throw new JposException(114, typeError);
          } 
          mydebug("Jpos Exception: " + typeError);
          throw new JposException(typeError);
        } 
      } else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } 
    } else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } 
  }
  
  /**
   * Both capHasVatTable and capSetVatTable must be true and the day must be closed before the
   * native VAT table command runs.
   */
  public void setVatTable() throws JposException {
    mydebug("Jpos method called: setVatTable()");
    if (deviceEnabled) {
      if (capHasVatTable && capSetVatTable && !getDayOpened()) {
        int codeResponse;
        codeResponse = epsonCashUtil4.setVATtable();
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          int cRes = codeResponse;
          cRes = -cRes;
          if (cRes > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
            throw new JposException(114, typeError);
          } 
          mydebug("Jpos Exception: " + typeError);
          throw new JposException(typeError);
        } 
      } else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } 
    } else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } 
  }
  
  /**
   * v is parsed before any capability check. Text that is not a number becomes -1 and is passed to
   * setVATval unchanged. The rate index must lie between 1 and numVatRates.
   */
  public void setVatValue(int r, String v) throws JposException {
    mydebug("Jpos method called: setVatValue(), arguments: " + r + "," + v);
    if (deviceEnabled) {
        int codeResponse;
        int vatVal = -1;
        try{
          vatVal = Integer.parseInt(v);
        } catch (NumberFormatException nex){vatVal = -1;}
        if (capSetVatTable && capHasVatTable && !getDayOpened() && r > 0 && r <= numVatRates) {
          codeResponse = epsonCashUtil4.setVATval(r, vatVal);
          if (codeResponse < 0) {
            int typeError = getCodeError(codeResponse);
            int cRes = codeResponse;
            cRes = -cRes;
            if (cRes > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
              throw new JposException(114, typeError);
            } 
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          } 
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        } 
    } else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    }
  }  
  
  /**
   * Not supported: every call ends in JPOS_E_ILLEGAL.
   */
  public void verifyItem(String a, int i) throws JposException {
    mydebug("Jpos method called: verifyItem(), arguments: " + a + "," + i);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }
  
  
  /**
   * Property getters of this kind return the stored field only while the device is enabled,
   * otherwise they throw JPOS_E_DISABLED.
   */
  public int getActualCurrency() throws JposException { 
    mydebug("Jpos method called: getActualCurrency()");
    if (deviceEnabled)
      return actualCurrency; 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  /**
   * The device must be enabled first (JPOS_E_DISABLED), then capAdditionalHeader must be set
   * (JPOS_E_ILLEGAL).
   */
  public String getAdditionalHeader() throws JposException {
    mydebug("Jpos method called: getAdditionalHeader()");
    if (deviceEnabled) {
      if (capAdditionalHeader)
        return additionalHeader; 
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    } 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  public String getAdditionalTrailer() throws JposException { 
    mydebug("Jpos method called: getAdditionalTrailer()");
    if (deviceEnabled) {
      if (capAdditionalTrailer)
        return additionalTrailer; 
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    } 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  /**
   * Capability getters return their flag even while the device is disabled.
   */
  public boolean getCapAdditionalHeader() throws JposException {
    mydebug("Jpos method called: getCapAdditionalHeader()");
    return capAdditionalHeader; 
  }
  
  public boolean getCapAdditionalTrailer() throws JposException {
    mydebug("Jpos method called: getCapAdditionalTrailer()");
    return capAdditionalTrailer;
  }
  
  public boolean getCapChangeDue() throws JposException { 
    mydebug("Jpos method called: getCapChangeDue()");
    return capChangeDue; 
  }
  
  public boolean getCapEmptyReceiptIsVoidable() throws JposException { 
    mydebug("Jpos method called: getCapEmptyReceiptIsVoidable()");
    return capEmptyReceiptIsVoidable; 
  }
  
  public boolean getCapFiscalReceiptStation() throws JposException {
    mydebug("Jpos method called: getCapFiscalReceiptStation()");
    return capFiscalReceiptStation;
  }
  
  public boolean getCapFiscalReceiptType() throws JposException {
    mydebug("Jpos method called: getCapFiscalReceiptType()");
    return capFiscalReceiptType; 
  }
  
  public boolean getCapMultiContractor() throws JposException { 
    mydebug("Jpos method called: getCapMultiContractor()");
    return capMultiContractor;
  }
  
  public boolean getCapOnlyVoidLastItem() throws JposException { 
    mydebug("Jpos method called: getCapOnlyVoidLastItem()");
    return capOnlyVoidLastItem;
  }
  
  public boolean getCapPackageAdjustment() throws JposException {
    mydebug("Jpos method called: getCapPackageAdjustment()");
    return capPackageAdjustment;
  }
  
  public boolean getCapPostPreLine() throws JposException {
    mydebug("Jpos method called: getCapPostPreLine()");
    return capPostPreLine;
  }
  
  public boolean getCapSetCurrency() throws JposException {
    mydebug("Jpos method called: getCapSetCurrency()");
    return capSetCurrency;
  }
  
  public boolean getCapTotalizerType() throws JposException {
    mydebug("Jpos method called: getCapTotalizerType()");
    return capTotalizerType;
  }
  
  /**
   * Unlike the other property getters, only the capability is checked here, not deviceEnabled.
   */
  public String getChangeDue() throws JposException {
    mydebug("Jpos method called: getChangeDue()");
    if (capChangeDue)
      return changeDue; 
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }
  
  /**
   * Returns contractorId only when multi-contractor support is reported; otherwise it throws
   * JPOS_E_ILLEGAL.
   */
  public int getContractorId() throws JposException {
    mydebug("Jpos method called: getContractorId()");
    if (deviceEnabled) {
      if (capMultiContractor)
        return contractorId; 
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    } 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  public int getDateType() throws JposException {
    mydebug("Jpos method called: getDateType()");
    if (deviceEnabled)
      return dateType; 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  public int getFiscalReceiptStation() throws JposException {
    mydebug("Jpos method called: getFiscalReceiptStation()");
    if (deviceEnabled)
      return fiscalReceiptStation; 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  public int getFiscalReceiptType() throws JposException {
    mydebug("Jpos method called: getFiscalReceiptType()");
    if (deviceEnabled)
      return fiscalReceiptType; 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  public int getMessageType() throws JposException {
    mydebug("Jpos method called: getMessageType()");
    if (deviceEnabled)
      return messageType; 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  /**
   * postLine and preLine are both gated by the single capPostPreLine flag.
   */
  public String getPostLine() throws JposException {
    mydebug("Jpos method called: getPostLine()");
    if (deviceEnabled) {
      if (capPostPreLine)
        return postLine; 
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    } 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  public String getPreLine() throws JposException {
    mydebug("Jpos method called: getPreLine()");
    if (deviceEnabled) {
      if (capPostPreLine)
        return preLine; 
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    } 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  public int getTotalizerType() throws JposException {
    mydebug("Jpos method called: getTotalizerType()");
    if (deviceEnabled)
      return totalizerType; 
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }  
  
  /**
   * Not supported: cash receipt lines are always rejected with JPOS_E_ILLEGAL.
   */
  public void printRecCash(long amount) throws JposException {
    mydebug("Jpos method called: printRecCash(), arguments: " + amount);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }
  
  /**
   * All arguments are logged and then the call is rejected with JPOS_E_ILLEGAL; nothing reaches
   * the printer.
   */
  public void printRecItemFuel(String description, long price, int quantity, 
                               int vatInfo, long unitPrice, 
                               String unitName, long specialVatInfo, 
                               String specialTax) throws JposException {
      mydebug("Jpos method called: printRecItemFuel(), arguments: " +
              description + "," + price + "," + quantity + "," + vatInfo + "," + 
              unitPrice + "," + unitName + "," + specialVatInfo + "," + specialTax);
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
  }
  
  /**
   * Rejected in the same way as printRecItemFuel.
   */
  public void printRecItemFuelVoid(String description, long price, int vatInfo, long specialTax) throws JposException {
      mydebug("Jpos method called: printRecItemFuelVoid(), arguments: " +
              description + "," + price + "," + vatInfo + "," + specialTax);
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
  }
}
