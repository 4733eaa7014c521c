/*
 * Implements a JavaPOS fiscal printer service. Most public methods log the call through mydebug,
 * check that the device is enabled and that the matching capability flag permits the operation,
 * then forward to a static call on epsonCashUtil1 and turn a negative result into a JposException.
 * The header, trailer, date, POS ID and VAT setters are refused while getDayOpened() reports an
 * open day. printZReport and resetPrinter share printerState, which must be 1 before a Z report
 * may start. The property getters return cached fields, and several unsupported operations always
 * throw JPOS_E_ILLEGAL.
 */
package epson.fiscalPrinter;

import static jpos.FiscalPrinterConst.*;
import static jpos.JposConst.*;

import epson.DeviceService;
import epson.epsonCashUtil1;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Negative device results are mapped the same way in printZReport, resetPrinter, setDate,
 * setHeaderLine, setTrailerLine, setVatTable and setVatValue. getCodeError turns the code into
 * typeError, and the magnitude picks the exception form. For example, -5 gives cRes 5, which is 10
 * or less, so typeError becomes the main JPOS error code. A result of -25 gives cRes 25, so the
 * exception is JPOS_E_EXTENDED with typeError as the extended code.
 */
public class fiscalPrinterService1 extends DeviceService implements FiscalPrinterService111 {

    /**
     * Capability flags gate the setters and getters below. A false flag makes the matching call
     * throw JPOS_E_ILLEGAL rather than reach the device.
     */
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
     * checkTotal and duplicateReceipt are changed only through their setters, and only when
     * capCheckTotal and capDuplicateReceipt are true.
     */
    private boolean checkTotal;
    private boolean duplicateReceipt;
    private boolean flagWhenIdle;
    /**
     * setAsyncMode only ever lets this go from true to false, and only once asyncObjectVector is
     * empty.
     */
    private boolean asyncMode;
    
    /**
     * setPowerNotify compares this to JPOS_PR_NONE to decide whether JPOS_PN_ENABLED may be
     * accepted.
     */
    private int capPowerReporting;
    /**
     * Upper bounds for the 1-based line and VAT indexes checked in setHeaderLine, setTrailerLine
     * and setVatValue.
     */
    private int numHeaderLines;
    private int numTrailerLines;
    private int numVatRates;
    
    /**
     * Starts disabled and can only change while the device is disabled; see setPowerNotify.
     */
    private int powerNotify=JPOS_PN_DISABLED;
    /**
     * printZReport requires the value 1 and holds 10 while the report runs. resetPrinter sets it
     * back to 1 on success.
     */
    private int printerState;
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
    
    /**
     * setAsyncMode dereferences this whenever asyncMode is true, so it must exist before asyncMode
     * can be true.
     */
    private Vector asyncObjectVector = null;
    /**
     * Starts empty. setFlagWhenIdle adds to it when the flag is set while the state is idle.
     */
    private Vector eventsStatusUpdateQueue = new Vector();
    
    /**
     * Code page name handed to changeCodePage for every string converted to bytes before it is
     * sent to the device.
     */
    private String trueCodePage = "";
    /**
     * Compared against "03" in printZReport to switch on the closure lookup and electronic journal
     * saving steps.
     */
    private String fpCountryCode = "";
    /**
     * File name passed to memoEJFile on each pass of the journal loop in printZReport.
     */
    private String ejFileName="";
    
    /**
     * Prints the daily Z report. When the country code is "03", it also saves the electronic
     * journal afterwards and then refreshes the fiscal receipt number.
     */
    public void printZReport()  throws JposException {
        mydebug("Jpos method called: printZReport()");
        if (!deviceEnabled) {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
        // A second report cannot start while one is running, because printerState stays at 10
        // until Z_report returns.
        if (printerState != 1) {
            // throw wrong state
            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
        }
        printerState = 10;
        
        resetErrorLevel();

        int codeResponse=0;
		String lastClosure = "";
        // The closure value must be read before Z_report runs so that memoEJFile is given the
        // closure that this report produces.
        if (fpCountryCode.equals("03"))
			lastClosure = getNextClosure();
       
        // call given method
        codeResponse = epsonCashUtil1.Z_report();
        
        // The state is restored before the result is checked, so a failed report still leaves the
        // printer ready for the next call.
        printerState = 1;
        if (codeResponse < 0) {
            int typeError;
            typeError = getCodeError(codeResponse);
            int cRes = -codeResponse;

            if (cRes > 10) {

                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(JPOS_E_EXTENDED, typeError);
            } else {
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        }

        
        // Starting response at 1 makes the journal loop below run at least once, with index 0.
        int response = 1;
        int i = 0;
        
        
        if (fpCountryCode.equals("03"))
        {
			try{
				// Pauses 5000 ms after the report before the journal is read; an interrupt is
				// swallowed and the loop then starts at once.
				Thread.sleep(5000);
			}
			catch(Exception e) {}
		
			// Calls memoEJFile with an index that grows by one each time until it returns zero or
			// less. For example, results 1, 1, 0 mean calls with i = 0, 1 and 2, ending without
			// error.
			while(response > 0)
			{
				response = memoEJFile(ejFileName,lastClosure,i);
				i++;
			}

			// Only a negative final result is an error; a zero ends the loop normally.
			if (response < 0)
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES);
			}
		}
		// Runs only after a successful report, and after the journal step when that step applies.
		getCurrentFiscalRecNum();
    }
    
    /**
     * Resets the device and, on success, returns printerState to 1 and clears pending output, the
     * error state and the error level before refreshing the receipt number. A negative result goes
     * through the shared mapping and leaves the state untouched.
     */
    public void resetPrinter()  throws JposException {
        mydebug("Jpos method called: resetPrinter()");
        if (deviceEnabled) {
            
            // call given method
            int codeResponse = epsonCashUtil1.resetPrinter();  

            if (codeResponse>=0) {
                // state update
                printerState=1;
                clearOutput();
                clearError();
                resetErrorLevel();
                getCurrentFiscalRecNum();
            } else {
                int typeError;
                typeError=getCodeError(codeResponse);
                int cRes=-codeResponse;
                
                if (cRes>10){
                    
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JPOS_E_EXTENDED,typeError);
                } else {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            }
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);

        }        
    }
    
    /**
     * Only allows turning asynchronous mode off. Requesting true while it is false throws
     * JPOS_E_ILLEGAL. Turning it off throws while asyncObjectVector still holds entries. Any other
     * combination leaves the field unchanged.
     */
    public void setAsyncMode(boolean asyncModeDesired)  throws JposException {
        mydebug("Jpos method called: setAsyncMode(), arguments: "+asyncModeDesired);
        if ((!asyncMode) && (asyncModeDesired)){
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JPOS_E_ILLEGAL);
        }
        if (asyncMode && !asyncModeDesired){
            if (!asyncObjectVector.isEmpty()){
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            } else {
                asyncMode=asyncModeDesired;
            }
        }
    }
    
    public void setCheckTotal(boolean checkTotalDesired)  throws JposException {
        mydebug("Jpos method called: setCheckTotal(), arguments: "+checkTotalDesired);
        if (capCheckTotal) {
            checkTotal=checkTotalDesired;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JPOS_E_ILLEGAL);            
        }
    }

    /**
     * Sets the printer clock. This needs an enabled device and no open day, and the converted date
     * must be exactly 12 characters.
     */
    public void setDate(String date)  throws JposException {
        mydebug("Jpos method called: setDate(), arguments: "+date);
        if (deviceEnabled) {
            if (!getDayOpened()) { 
                // call function

                int codeResponse = -1;

                // The caller's date string is rewritten into the form the native call expects; any
                // other length than 12 is rejected as JPOS_EFPTR_BAD_DATE before the device is
                // contacted.
                String S = convertDateToNativeLib(date);

                if (S.length() == 12) {
                    resetErrorLevel();

                    byte[] newBytes = new byte[S.length()];
                    // The converted date is sent as bytes in the configured code page, not as a
                    // Java string.
                    newBytes = changeCodePage(trueCodePage, S);
                    codeResponse = epsonCashUtil1.SetPrinterDate(newBytes);

                    if (codeResponse < 0) {

                        int typeError;
                        typeError = getCodeError(codeResponse);

                        int cRes = -codeResponse;

                        if (cRes > 10) {

                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(JPOS_E_EXTENDED, typeError);
                        } else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                        }
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                    throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public void setDuplicateReceipt(boolean duplicateReceiptDesired)  throws JposException {
        mydebug("Jpos method called: setDuplicateReceipt(), arguments: "+duplicateReceiptDesired);
        if (capDuplicateReceipt) {
            duplicateReceipt=duplicateReceiptDesired;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JPOS_E_ILLEGAL);            
        }          
    }
    
    /**
     * No enabled check and no logging. If the flag is set while state is JPOS_S_IDLE, a
     * StatusUpdateEvent carrying the current state is queued at once, and the flag itself is left
     * set.
     */
    public void setFlagWhenIdle(boolean flagWhenIdleDesired)  throws JposException {
        flagWhenIdle=flagWhenIdleDesired;
        
        if (flagWhenIdle && (state==JPOS_S_IDLE)) {
            StatusUpdateEvent sue =new StatusUpdateEvent(this,state);
            eventsStatusUpdateQueue.add(sue);
            mydebug("Status update event: JPOS_S_IDLE");
        }       
    }
    
    /**
     * Stores header line lineNumber on the device. Valid numbers run from 1 to numHeaderLines; for
     * example, with 6 header lines, 0 and 7 are both refused with JPOS_E_ILLEGAL.
     */
    public void setHeaderLine(int lineNumber, String text, boolean dontPrint)  throws JposException {
        mydebug("Jpos method called: setHeaderLine(), arguments: "+lineNumber+","+text+","+dontPrint);
        if (deviceEnabled) {
            // check capability
            if (!capSetHeader || (getDayOpened())|| (lineNumber<=0) || (lineNumber>numHeaderLines)) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);                
            }
            resetErrorLevel();
            
            // Text is filtered first and then encoded with trueCodePage, so the device receives
            // bytes in its own code page.
            text = filterString(text,false);
      		byte[] newBytes = new byte[text.length()];
     		newBytes = changeCodePage(trueCodePage,text);
        	
            // call given method
            int codeResponse = epsonCashUtil1.SetHeaderLine(lineNumber,newBytes,dontPrint);
            
            if (codeResponse<0) {
                int typeError;
                typeError=getCodeError(codeResponse);
                int cRes=-codeResponse;
                
                if (cRes>10){
                    
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JPOS_E_EXTENDED,typeError);
                } else {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            }
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Both IDs must parse as decimal integers; for example, "12" and "3" are sent as 12 and 3,
     * while "A1" throws JPOS_E_ILLEGAL. Any negative device result is reported as JPOS_E_ILLEGAL
     * rather than through getCodeError.
     */
    public void setPOSID(String POSID, String cashierID)  throws JposException {
        mydebug("Jpos method called: setPOSID(), arguments: "+POSID+","+cashierID);
        if (deviceEnabled) {
            // check capability & state
            if ((!capSetPOSID || (getDayOpened())) || (!capSetPOSID)) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
            
            int POSIDNummer=1;
            int CashierNummer=1;
            boolean Continue=true;
            try{
                POSIDNummer=Integer.parseInt(POSID);
                CashierNummer=Integer.parseInt(cashierID);
            } catch(NumberFormatException ex){
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
            
            // call given method
            int codeResponse = epsonCashUtil1.Set_POSID(POSIDNummer, CashierNummer);
            if (codeResponse<0) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);

        }
    }
    
    /**
     * When the device is disabled, JPOS_PN_DISABLED is always accepted. JPOS_PN_ENABLED is
     * accepted only when capPowerReporting differs from JPOS_PR_NONE.
     */
    public void setPowerNotify(int powerNotifyDesired)  throws JposException {
        mydebug("Jpos method called: setPowerNotify(), arguments: "+powerNotifyDesired);
        // only while disabled; enabling needs power reporting support
        if (!deviceEnabled && ((powerNotifyDesired==(JPOS_PN_DISABLED)) || ((powerNotifyDesired==(JPOS_PN_ENABLED)) && (capPowerReporting!=JPOS_PR_NONE))) ){
            powerNotify=powerNotifyDesired;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JPOS_E_ILLEGAL);            
        }
    }
    
    public void setSlipSelection(int slipSelection)  throws JposException {
        mydebug("Jpos method called: setSlipSelection(), arguments: "+slipSelection);
        // method not supported anytime
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);   
    }
    
    public void setStoreFiscalID(String ID)  throws JposException {
        mydebug("Jpos method called: setStoreFiscalID(), arguments: "+ID);
        // method not supported anytime
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Same checks and encoding as setHeaderLine, bounded by numTrailerLines, with doubleWidth
     * passed through to the device.
     */
    public void setTrailerLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
        mydebug("Jpos method called: setTrailerLine(), arguments: "+lineNumber+","+text+","+doubleWidth);
        if (deviceEnabled) {
            // check capability
            if (!capSetTrailer || (getDayOpened())|| (lineNumber<=0) || (lineNumber>numTrailerLines)) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);                
            }
            resetErrorLevel();

            text = filterString(text,false);
      		byte[] newBytes = new byte[text.length()];
     		newBytes = changeCodePage(trueCodePage,text);

            // call given method            
            int codeResponse = epsonCashUtil1.SetTrailerLine(lineNumber,newBytes,doubleWidth);
            
            if (codeResponse<0) {
                int typeError;
                typeError=getCodeError(codeResponse);
                int cRes=-codeResponse;
                
                if (cRes>10){
                    
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JPOS_E_EXTENDED,typeError);
                } else {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            }
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);

        }
    }

    /**
     * Sends the VAT table to the device. This needs both capHasVatTable and capSetVatTable and no
     * open day. No resetErrorLevel call is made before the device call.
     */
    public void setVatTable()  throws JposException {
        mydebug("Jpos method called: setVatTable()");
        if (deviceEnabled) {
            // check capabilities
            if (!capHasVatTable || !capSetVatTable || getDayOpened()) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);                                
            }
            
            // call given method
            int codeResponse = epsonCashUtil1.setVATtable();

            if (codeResponse<0) {
                int typeError;
                typeError=getCodeError(codeResponse);
                int cRes=-codeResponse;
                
                if (cRes>10){
                    
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JPOS_E_EXTENDED,typeError);
                } else {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            }
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);

        }
    }
    
    /**
     * vatID must lie between 1 and numVatRates. vatValue is parsed as an integer, and a value that
     * does not parse is passed to the device as -1, so the device's answer decides its fate.
     */
    public void setVatValue(int vatID, String vatValue)  throws JposException {
        mydebug("Jpos method called: setVatValue(), arguments: "+vatID+","+vatValue);
        if(deviceEnabled) {
            // check capabilities
            int vatVal=-1;
            try{
                // The value is parsed before the capability checks, so a bad number alone never
                // causes JPOS_E_ILLEGAL here.
                vatVal=Integer.parseInt(vatValue);
            } catch(NumberFormatException ex){
                vatVal=-1;
            }
            if (!capSetVatTable || !capHasVatTable || (getDayOpened()) || (vatID<=0) || (vatID>numVatRates)) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);                                
            }
            
            // call given method
            int codeResponse = epsonCashUtil1.setVATval(vatID,vatVal);
            if (codeResponse<0) {
                int typeError;
                typeError=getCodeError(codeResponse);
                int cRes=-codeResponse;
                
                if (cRes>10){
                    
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JPOS_E_EXTENDED,typeError);
                } else {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            }
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);

        }
    }
    
    public void verifyItem(String itemName, int vatID) throws JposException {
        mydebug("Jpos method called: verifyItem(), arguments: "+itemName+","+vatID);
        // method not supported anytime
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);        
    }

    /**
     * Like most property getters here, this returns the cached field only while the device is
     * enabled, and otherwise throws JPOS_E_DISABLED.
     */
    public int getActualCurrency() throws JposException {
        mydebug("Jpos method called: getActualCurrency()");
        if (deviceEnabled) {
            return actualCurrency;
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Requires both an enabled device and capAdditionalHeader; the capability check is made only
     * after the enabled check passes.
     */
    public String getAdditionalHeader()  throws JposException {
        mydebug("Jpos method called: getAdditionalHeader()");
        if (deviceEnabled) {
            // check capability
            if (!capAdditionalHeader){
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);                
            }
            return additionalHeader;
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }
    
    public String getAdditionalTrailer()  throws JposException {
        mydebug("Jpos method called: getAdditionalTrailer()");
        if (deviceEnabled) {
            // check capability
            if (!capAdditionalTrailer){
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);                
            }
            return additionalTrailer;
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }
    
    /**
     * The capability getters answer whether or not the device is enabled.
     */
    public boolean getCapAdditionalHeader()  throws JposException {
        mydebug("Jpos method called: getCapAdditionalHeader()");
        return capAdditionalHeader;
    }
    
    public boolean getCapAdditionalTrailer()  throws JposException {
        mydebug("Jpos method called: getCapAdditionalTrailer()");
        return capAdditionalTrailer;
    }

    public boolean getCapChangeDue()  throws JposException {
        mydebug("Jpos method called: getCapChangeDue()");
        return capChangeDue;
    }

    public boolean getCapEmptyReceiptIsVoidable()  throws JposException {
        mydebug("Jpos method called: getCapEmptyReceiptIsVoidable()");
        return capEmptyReceiptIsVoidable;
    }

    public boolean getCapFiscalReceiptStation()  throws JposException {
        mydebug("Jpos method called: getCapFiscalReceiptStation()");
        return capFiscalReceiptStation;
    }

    public boolean getCapFiscalReceiptType()  throws JposException {
        mydebug("Jpos method called: getCapFiscalReceiptType()");
        return capFiscalReceiptType;
    }

    public boolean getCapMultiContractor()  throws JposException {
        mydebug("Jpos method called: getCapMultiContractor()");
        return capMultiContractor;
    }

    public boolean getCapOnlyVoidLastItem()  throws JposException {
        mydebug("Jpos method called: getCapOnlyVoidLastItem()");
        return capOnlyVoidLastItem;
    }

    public boolean getCapPackageAdjustment()  throws JposException {
        mydebug("Jpos method called: getCapPackageAdjustment()");
        return capPackageAdjustment;
    }

    public boolean getCapPostPreLine()  throws JposException {
        mydebug("Jpos method called: getCapPostPreLine()");
        return capPostPreLine;
    }

    public boolean getCapSetCurrency()  throws JposException {
        mydebug("Jpos method called: getCapSetCurrency()");
        return capSetCurrency;        
    }

    public boolean getCapTotalizerType()  throws JposException {
        mydebug("Jpos method called: getCapTotalizerType()");
        return capTotalizerType;
    }

    /**
     * Gated only by capChangeDue; unlike the other property getters, it does not check
     * deviceEnabled.
     */
    public String getChangeDue()  throws JposException {
        mydebug("Jpos method called: getChangeDue()");
        if (capChangeDue) {
            return changeDue;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JPOS_E_ILLEGAL);
        }
    }

    /**
     * Requires an enabled device, then capMultiContractor; a missing capability gives
     * JPOS_E_ILLEGAL rather than JPOS_E_DISABLED.
     */
    public int getContractorId()  throws JposException {
        mydebug("Jpos method called: getContractorId()");
        if (deviceEnabled) {
            // check capability
            if (capMultiContractor) {
            return contractorId;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public int getDateType()  throws JposException {
        mydebug("Jpos method called: getDateType()");
        if (deviceEnabled) {
            return dateType;
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public int getFiscalReceiptStation()  throws JposException {
        mydebug("Jpos method called: getFiscalReceiptStation()");
        if (deviceEnabled) {
            return fiscalReceiptStation;
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }
    
    public int getFiscalReceiptType()  throws JposException {
        mydebug("Jpos method called: getFiscalReceiptType()");
        if (deviceEnabled) {
            return fiscalReceiptType;
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public int getMessageType()  throws JposException {
        mydebug("Jpos method called: getMessageType()");
        if (deviceEnabled) {
            return messageType;
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * postLine and preLine are both gated by the single capPostPreLine flag.
     */
    public String getPostLine()  throws JposException {
        mydebug("Jpos method called: getPostLine()");
        if (deviceEnabled) {
            // check capability
            if (capPostPreLine) {
                return postLine;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);                
            }
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);

        }
    }
    
    public String getPreLine()  throws JposException {
        mydebug("Jpos method called: getPreLine()");
        if (deviceEnabled) {
            // check capability
            if (capPostPreLine) {
                return preLine;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);                
            }
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);

        }
    }
    
    public int getTotalizerType()  throws JposException {
        mydebug("Jpos method called: getTotalizerType()");
        if (deviceEnabled) {
            return totalizerType;
        } else {
            // throw deviced not online exception
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }

    }
    
    /**
     * Always throws JPOS_E_ILLEGAL, whatever the device state or the amount.
     */
    public void printRecCash(long amount)  throws JposException {
        mydebug("Jpos method called: printRecCash(), arguments: "+amount);
        // method not supported
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);        
    }

    /**
     * Logs every argument before refusing the call, so the attempted fuel item still shows up in
     * the debug output.
     */
    public void printRecItemFuel(String description, long price,  int quantity,  int vatId,  long vatInfo,  String unitOfMeasure,  long speficPrice,  String sAmount) throws JposException {
        mydebug("Jpos method called: printRecItemFuel(), arguments: "+description+","+price+","+quantity+","+vatId+","+vatInfo+","+unitOfMeasure+","+speficPrice+","+sAmount);
        // method not supported anytime
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }   

    /**
     * Always throws JPOS_E_ILLEGAL after logging its arguments, like printRecItemFuel.
     */
    public void printRecItemFuelVoid(String description, long price, int vatId, long vatInfo) throws JposException {
        mydebug("Jpos method called: printRecItemFuelVoid(), arguments: "+description+","+price+","+vatId+","+vatInfo);
        // method not supported anytime
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }
    
}
