package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil8;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/** 
 * This class implements the service methods relative to the fiscal printer device.
 */
public class fiscalPrinterService8 extends DeviceService
 implements FiscalPrinterService111
{
    // CAPABILITIES
    private int   capPowerReporting;
    private boolean   capAdditionalHeader;
    private boolean   capAdditionalTrailer;
    private boolean   capChangeDue;
    private boolean   capEmptyReceiptIsVoidable;
    private boolean   capFiscalReceiptStation;
    private boolean   capFiscalReceiptType;
    private boolean   capHasVatTable;
    private boolean   capMultiContractor;
    private boolean   capOnlyVoidLastItem;
    private boolean   capPackageAdjustment;
    private boolean   capPostPreLine;
    private boolean   capSetCurrency;
    private boolean   capSetHeader;
    private boolean   capSetPOSID;
    private boolean   capSetTrailer;
    private boolean   capSetVatTable;
    private boolean   capTotalizerType;
    private boolean   capCheckTotal;
    private boolean   capDuplicateReceipt;

    // DEVICE DATA
    private int   actualCurrency;
    private String   changeDue;
    private int   contractorId;
    private int   dateType;
    private int   fiscalReceiptStation;
    private int   fiscalReceiptType;
    private int   totalizerType;
    private int   messageType;
    private String   postLine;
    private String   preLine;
    private String   additionalHeader;
    private String   additionalTrailer;
    private int   numHeaderLines;                // number of header lines
    private int   numTrailerLines;               // number of trailer lines
    private int   numVatRates;                   // number of vat rates
    /**
     * Values used in this class: 1 means ready, and 10 means a Z report is in progress.
     */
    private int   printerState;
    private int   powerNotify = 0;               // PTR_PN_DISABLED
    private boolean   checkTotal;
    private boolean   duplicateReceipt;

    // BEHAVIOR
    private boolean flagWhenIdle;
    private boolean asyncMode;

    /**
     * asyncObjectVector starts null and setAsyncMode dereferences it, so it has to be created
     * before that path runs. The event queue used by setFlagWhenIdle is created here.
     */
    private Vector  asyncObjectVector = null;
    private Vector eventsStatusUpdateQueue = new Vector();

    /**
     * Code page passed to changeCodePage for every date and text line sent to the printer.
     */
    private String trueCodePage = "";
    /**
     * printZReport stores electronic journal files only when this equals "03".
     */
    private String fpCountryCode = "";
    /**
     * Passed unchanged to memoEJFile on every journal iteration.
     */
    private String ejFileName = "";


    /**
     * Prints the Z report.
     * For country code "03" the electronic journal files of the closure
     * are stored after the report has been printed.
     */
    public void printZReport() throws JposException
    {
        mydebug("Jpos method called: printZReport()");
        if (deviceEnabled == true) {
            // A Z report starts only from state 1; any other value, including 10 while a report is
            // running, is a wrong-state error.
            if (printerState == 1) {
                // State 10 marks a Z report in progress. A call that reads this value fails the
                // printerState == 1 test with JPOS_EFPTR_WRONG_STATE.
                printerState = 10;
                resetErrorLevel();
                int codeResponse = 0;
                String lastClosure = "";
                if (fpCountryCode.equals("03")) {
                    // The closure identifier is read before Z_report runs, and this earlier value
                    // is what memoEJFile receives after the report.
                    lastClosure = getNextClosure();
                }
                codeResponse = epsonCashUtil8.Z_report();
                // printerState goes back to 1 before the result is examined, so a printer error
                // leaves the service ready for another Z report instead of stuck at 10.
                printerState = 1;
                if (codeResponse >= 0) {
                    int nIterations = 1;
                    int countIteration = 0;
                    if (fpCountryCode.equals("03")) {
                        // Blocks the calling thread for 5 seconds before the journal is read. An
                        // InterruptedException is swallowed here, which clears the thread's
                        // interrupt status.
                        try {Thread.sleep(5000);} catch (Exception e) {}
                        // Each call gets the same file name and closure plus an iteration index 0,
                        // 1, 2 and so on. A positive result asks for another call and zero ends
                        // the loop normally. The loop has no upper bound on iterations.
                        while (nIterations > 0) {
			                nIterations = memoEJFile(ejFileName, lastClosure, countIteration);
                            countIteration++;
                        }
                        // A negative result from memoEJFile ends the loop and raises
                        // JPOS_EFPTR_MISSING_DEVICES. By then the Z report has already been
                        // printed and printerState set back to 1, so the caller sees an error for
                        // a closure that did happen. getCurrentFiscalRecNum is skipped in this
                        // case.
                        if (nIterations < 0) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
                            // Numeric codes follow the log text: 105 disabled, 106 illegal and 114
                            // extended, with extended codes 206 missing devices, 207 wrong state
                            // and 219 bad date.
                            throw new JposException(114, 206);
                        }
                    }
                    // Refreshes the fiscal receipt number only after a fully successful closure,
                    // including the journal storage for country "03".
                    getCurrentFiscalRecNum();
                } else {
                    // Error mapping used after every printer call in this class. The printer
                    // returns a negative code; if its magnitude exceeds 10, the mapped code is
                    // reported as an extended code under JPOS_E_EXTENDED, otherwise it becomes the
                    // error code itself. For example, -11 gives JposException(114, typeError) and
                    // -10 gives JposException(typeError).
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    } else {
                        mydebug("Jpos Exception: " + typeError);
                        throw new JposException(typeError);
                    }
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /** Resets the printer, then clears output, errors and the error level. */
    public void resetPrinter() throws JposException
    {
        mydebug("Jpos method called: resetPrinter()");
        if (deviceEnabled == true) {
            int codeResponse = epsonCashUtil8.resetPrinter();
            // The local state is reset only on success. After a printer error, printerState,
            // pending output and errors are left as they were.
            if (codeResponse >= 0) {
                printerState = 1;
                clearOutput();
                clearError();
                resetErrorLevel();
                getCurrentFiscalRecNum();
            } else {
                int typeError = getCodeError(codeResponse);
                int cRes = -codeResponse;
                if (cRes > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(114, typeError);
                } else {
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }


    /**
     * Asynchronous mode can only be switched off, and only while no
     * asynchronous request is pending. Switching it on throws JPOS_E_ILLEGAL.
     */
    public void setAsyncMode(boolean asyncModeArg) throws JposException
    {
        // A request that keeps the current value matches neither branch and returns without error
        // or change.
        mydebug("Jpos method called: setAsyncMode(), arguments: " + asyncModeArg);
        // if asyncMode is false try to set it true --> JPOS_E_ILLEGAL is thrown out
        if ((asyncMode == false)&&(asyncModeArg == true)) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        // if asyncMode is true try to set it false: firstly see if there are no
        // pending requests
        } else if ((asyncMode == true)&&(asyncModeArg == false)) {
            // Holds requests still waiting for their result; switching to sync mode is refused
            // while any remain.
            if (asyncObjectVector.isEmpty() == true) {	// it is ok
                asyncMode = asyncModeArg;	// it will be false, fiscal printer will be in sync mode
            } else {		// there are some object waiting the return of a method
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        }
    }


    /**
     * Enables or disables verification of the total during fiscal receipt printing.
     * Allowed only if capCheckTotal is true, otherwise a JposException is thrown.
     * @param enable  Specifies if the total verification during receipt printing
     * 				   must be enabled (true) or disabled (false).
     * @throws JposException  With the following error codes:
     *    <ul><li> JPOS_E_ILLEGAL if <i>checkTotal</i> is not supported</li></ul>
     */
    public void setCheckTotal(boolean enable) throws JposException 
    {
        mydebug("Jpos method called: setCheckTotal(), arguments: " + enable);
        // deviceEnabled is not checked. The flag is only stored here; nothing is sent to the
        // printer by this method.
        if (capCheckTotal) {
            checkTotal= enable;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }


     /**
     * Sets the date in the printer. 
     * The date can be set only if no fiscal day is opened. 
     * @param date  date string, converted to the format of the native library.
     * @throws JposException  with the following error codes:
     *   <ul>
     *   <li> JPOS_E_ILLEGAL if a fiscal day is open;  
     *   <li> JPOS_E_EXTENDED + JPOS_EFPTR_BAD_DATE if date is malformed;
     *   <li> the error reported by the printer if the date is refused.
     * 	</ul>
     */
    public void setDate(String date) throws JposException
    {    
        mydebug("Jpos method called: setDate(), arguments: " + date);
        if (deviceEnabled == true) {
            // The open-day test runs before the date is converted, so an open fiscal day gives
            // JPOS_E_ILLEGAL even for a malformed date.
            if( getDayOpened() == false) {
                int codeResponse = -1;
                String converted = convertDateToNativeLib(date);
                // Only a converted string of exactly 12 characters is sent. Any other length,
                // shorter or longer, is reported as JPOS_EFPTR_BAD_DATE without contacting the
                // printer.
                if(converted.length() == 12) {
                    resetErrorLevel();
                	byte[] newBytes = new byte[converted.length()];
                    // The date goes through the same code page conversion as the header and
                    // trailer text.
                    newBytes = changeCodePage(trueCodePage,converted);
		            codeResponse = epsonCashUtil8.SetPrinterDate(newBytes);
                    if (codeResponse < 0) {
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(114, typeError);
                        } else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                        }
                    }
                } else  {
                    //Converted date has not the expected length
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                    throw new JposException(114, 219);
                }

            } else {
				//Current fiscal day is not closed yet
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
			}
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }


     /**
     * Sets duplicateReceipt mode.
     * CapDuplicateReceipt must be true or a JposException is thrown.
     *
     * @param  duplicate  true enables duplicateReceipt,
     *    false disables. 
     * @throws JposException with the following error codes:<br>
     * 		<ul><li>JPOS_E_ILLEGAL if capDuplicateReceipt is false</ul>
     */
    public void setDuplicateReceipt(boolean duplicate) throws JposException
    {
        mydebug("Jpos method called: setDuplicateReceipt(), arguments: " + 
		duplicate);
        // The flag is only stored here; nothing is sent to the printer, and deviceEnabled is not
        // checked.
        if (capDuplicateReceipt) {
            duplicateReceipt = duplicate;
        } else  {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }


    /**
     * Controls whether a StatusUpdateEvent is generated when the device is idle.
     * If set to true while the device is idle, a status update event is queued.
     * @param flagWhenIdle  The flag for enabling / disabling status update events when idle.
     */
    public void setFlagWhenIdle(boolean flagWhenIdle)  
                                                    throws JposException 
    {
        this.flagWhenIdle = flagWhenIdle;
		// The event is only queued here, not delivered. It carries the current state value, 2,
		// which the log reports as JPOS_S_IDLE. deviceEnabled is not checked, so this also runs
		// while disabled.
		if(this.flagWhenIdle && state == 2) {
			StatusUpdateEvent sue = new StatusUpdateEvent(this,this.state);
			this.eventsStatusUpdateQueue.add(sue);
            mydebug("Status update event: JPOS_S_IDLE");
		}	
    }

    
    /** 
     * Sets a line of text printed at the beginning of fiscal receipts.
     * Indexing starts at 1 and may not exceed numHeaderLines.
     * Allowed only if capSetHeader is true and no fiscal day is opened.
     *
     * @throws	JposException with the following error codes:<br>
     * 	<ul>
     *  <li>JPOS_E_ILLEGAL: if a fiscal day is opened;
     *  <li>JPOS_E_ILLEGAL: if the fiscal printer does not support the ability to set header lines;
     *  <li>JPOS_E_ILLEGAL: if the line number is out of range;
     *  <li>the error reported by the printer if the line is refused.
     * 	</ul>
     */
    public void setHeaderLine(int lineNumber, String text, boolean doubleWidth)
                                                throws JposException 
    {
        mydebug("Jpos method called: setHeaderLine(), arguments: " + 
            lineNumber + "," + text + "," + doubleWidth);
        if (deviceEnabled == true) {
            // Unsupported header lines and an open fiscal day give the same JPOS_E_ILLEGAL, so
            // callers cannot tell them apart by code.
            if ((capSetHeader == true)&&(getDayOpened() == false)) {
                // Lines are numbered from 1. Zero, negative values and values above numHeaderLines
                // are rejected before the printer is contacted.
                if (lineNumber > 0 && (lineNumber <= numHeaderLines)) {
                    resetErrorLevel();
                    // Text is filtered first and then converted to the printer code page, so what
                    // is sent is the filtered text, not the argument as given.
                    text = filterString(text,false);
                	byte[] newBytes = new byte[text.length()];
                	newBytes = changeCodePage(trueCodePage,text);
                    int codeResponse = 0;
                    codeResponse = epsonCashUtil8.SetHeaderLine(lineNumber, newBytes, doubleWidth);
                    if (codeResponse < 0) {
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(114, typeError);
                        } else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                        }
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
     * Sets POS and cashier numbers.
     * @throws	JposException with the following error codes:<br>
	 * 		<ul><li>JPOS_E_ILLEGAL if capSetPOSID is false
	 * 		<li>JPOS_E_ILLEGAL if a fiscal day is opened
	 * 		<li>JPOS_E_ILLEGAL if an argument is not a number
	 * 		<li>JPOS_E_ILLEGAL if the printer refuses the values</ul>
     */
    public void setPOSID(String posID, String cashierID) throws JposException
    {
        mydebug("Jpos method called: setPOSID(), arguments: " + 
		posID + "," + cashierID);
        if (deviceEnabled == true) {
	        if ((capSetPOSID == true)&&(getDayOpened() == false)) {
                if (capSetPOSID == false) {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
                }
                int pos = 0;
                int op = 0;
                boolean Continue = true;
                try {
                    // Both IDs must parse as decimal ints. Null, empty or blank strings, decimals
                    // and values outside the int range all raise NumberFormatException and end as
                    // JPOS_E_ILLEGAL without contacting the printer.
                    pos = Integer.parseInt(posID);
                    op = Integer.parseInt(cashierID);
                } catch (NumberFormatException ex) {
                    Continue = false;
                }
                if (Continue) {
                   int codeResponse = epsonCashUtil8.Set_POSID(pos, op);
                   // Unlike the other setters, a printer refusal here is always JPOS_E_ILLEGAL;
                   // the negative code is not mapped through getCodeError.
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
     * Specifies how to handle power conditions from the fiscal printer.
     * Can be changed only while the device is disabled; enabling requires
     * capPowerReporting different from PTR_PR_NONE.
     * @param  powerNotify  PTR_PN_ENABLED or PTR_PN_DISABLED
     * @throws JposException with the following error codes:
     *    <ul><li>JPOS_E_ILLEGAL if the value can not be set
     * 		</ul>
     */
    public void setPowerNotify(int powerNotify) throws JposException 
    {
        mydebug("Jpos method called: setPowerNotify(), arguments: " + 
		powerNotify);
     	// The && binds tighter than ||, so this reads: device disabled, and either 0, or 1 with
     	// capPowerReporting non-zero. Any other value, or any change while the device is enabled,
     	// gives JPOS_E_ILLEGAL.
     	if ( (! deviceEnabled) && 
     	     ( (powerNotify == 0) || 
             (powerNotify == 1) && (capPowerReporting != 0)) ) {
         	this.powerNotify = powerNotify;
     	} else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
     	}	
    }

    
    /**
     * Not supported: always throws JPOS_E_ILLEGAL.
     * @throws	JposException 
     */    
    public void setSlipSelection(int slipSelection) throws JposException 
    {
        mydebug("Jpos method called: setSlipSelection(), arguments: " + 
		slipSelection);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }
    
    /**
     * Not supported: always throws JPOS_E_ILLEGAL.
     * @throws	JposException 
     */
    public void setStoreFiscalID(String storeFiscalID) throws JposException 
    {
        mydebug("Jpos method called: setStoreFiscalID(), arguments: " + 
		storeFiscalID);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);        
    }
    
    /**
     * Sets a line of text printed at the end of fiscal receipts.
     * Indexing starts at 1 and may not exceed numTrailerLines.
     * Allowed only if capSetTrailer is true and no fiscal day is opened.
     * @throws JposException with the following error codes:<br>
     * 		<ul><li>JPOS_E_ILLEGAL: capSetTrailer is false or a fiscal day is opened
	 *		<li>JPOS_E_ILLEGAL: the line number is out of range
	 * 		<li>the error reported by the printer if the line is refused</ul>
     */
    public void setTrailerLine(int lineNumber, String text, boolean doubleWidth)
                                throws JposException 
    {
        mydebug("Jpos method called: setTrailerLine(), arguments: " + 
		        lineNumber + "," + text + "," + doubleWidth);
        if (deviceEnabled == true) {
            if ((capSetTrailer == true)&&(getDayOpened() == false)) {
                // Same rules as setHeaderLine: 1-based line numbers up to numTrailerLines, and
                // filtered text converted to the printer code page.
                if (lineNumber > 0 && (lineNumber <= numTrailerLines)) {
                    resetErrorLevel();
                    text = filterString(text,false);
                	byte[] newBytes = new byte[text.length()];
                	newBytes = changeCodePage(trueCodePage,text);
                    int codeResponse = 0;
                    codeResponse = epsonCashUtil8.SetTrailerLine(lineNumber, newBytes, doubleWidth);
                    if (codeResponse < 0) {
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(114, typeError);
                        } else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                        }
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
     * Sends the VAT table to the printer.
     * The values of the VAT rates are set by calls to 
     * {@link #setVatValue setVatValue}. 
     * @throws JposException with the following error codes:<br>
	 *		<ul><li>JPOS_E_ILLEGAL if a fiscal day is opened
	 *			<li>JPOS_E_ILLEGAL if capHasVatTable is false
	 * 		<li>JPOS_E_ILLEGAL if capSetVatTable is false
	 *		<li>the error reported by the printer if the table is refused</ul>
     */
    public void setVatTable() throws JposException
    {
        mydebug("Jpos method called: setVatTable()");
        if (deviceEnabled == true) {
            // Any of the three conditions failing gives the same JPOS_E_ILLEGAL. The table sent is
            // whatever earlier setVatValue calls left in the printer.
            if ((capHasVatTable == true)&&(capSetVatTable == true)&&(getDayOpened() == false)) {
                int codeResponse = epsonCashUtil8.setVATtable();
                if (codeResponse < 0) {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                         throw new JposException(114, typeError);
                    } else {
                        mydebug("Jpos Exception: " + typeError);
                         throw new JposException(typeError);
                    }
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
     * Sets the tax value for the tax rate matching the index.
     * The allowed index range is 1 to numVatRates.
     * A value that is not a number is passed to the printer as -1.
     * @param vatID  Value that matches an index in the printer's VAT table.
     * @param vatValue  New tax value.
     * @throws	JposException with the following error codes:<br>
     *		<ul><li>JPOS_E_ILLEGAL if a fiscal day is opened
     *			<li>JPOS_E_ILLEGAL if capHasVatTable is false
     * 		<li>JPOS_E_ILLEGAL if capSetVatTable is false
     *		<li>JPOS_E_ILLEGAL if vatID is out of range
     *		<li>the error reported by the printer if the value is refused</ul>
     */
    public void setVatValue(int vatID, String vatValue) throws JposException 
    {
        mydebug("Jpos method called: setVatValue(), arguments: " + 
		vatID + "," + vatValue);
        if (deviceEnabled == true) {
            int vatVal = -1;
            try {
                // Parsing happens before the capability and range checks. Anything that is not a
                // plain decimal int, such as "22.5", "" or null, becomes -1 and is still sent to
                // the printer, which decides whether to accept it. For example, "22" is sent as 22
                // and "22.5" as -1.
                vatVal = Integer.parseInt(vatValue);
            } catch (NumberFormatException nex) {
                vatVal = -1;
            }                
            if ((capSetVatTable == true)&&(capHasVatTable == true)&&(getDayOpened() == false)) {
                // vatID is 1-based; 0, negative values and values above numVatRates are rejected
                // locally with JPOS_E_ILLEGAL.
                if (vatID > 0 && (vatID <= numVatRates)) {
                    int codeResponse = epsonCashUtil8.setVATval(vatID, vatVal);
                    if (codeResponse < 0) {
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(114, typeError);
                        } else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                        }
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
     * Not supported: always throws JPOS_E_ILLEGAL.
     * @throws	JposException 
     */
    public void verifyItem(String itemName, int department)
                           throws JposException
    {
        mydebug("Jpos method called: verifyItem(), arguments: " + 
		itemName + "," + department);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Value of the active currency.
     */
    public int getActualCurrency() throws JposException 
    {
        mydebug("Jpos method called: getActualCurrency()");
        if (deviceEnabled == true) {
            return actualCurrency;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * Returns the additional header.
     * @throws	JposException ( JPOS_E_ILLEGAL ) if capAdditionalHeader is false.
     */
    public String getAdditionalHeader() throws JposException
    {
        mydebug("Jpos method called: getAdditionalHeader()");
        // The enabled check comes first, so a disabled device reports JPOS_E_DISABLED even when
        // the capability is missing. The other capability-guarded getters use the same order.
        if (deviceEnabled == true) {
            if (capAdditionalHeader == true) {
                return additionalHeader;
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
     * Returns the additional trailer.
     * @throws	JposException ( JPOS_E_ILLEGAL ) if capAdditionalTrailer is false.
     */
    public String getAdditionalTrailer() throws JposException
    {
        mydebug("Jpos method called: getAdditionalTrailer()");
        if (deviceEnabled == true) {
            if (capAdditionalTrailer == true) {
                return additionalTrailer;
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
     * Capability getters answer whether or not the device is enabled.
     */
    public boolean getCapAdditionalHeader() throws JposException
    {
        mydebug("Jpos method called: getCapAdditionalHeader()");
         return capAdditionalHeader;
    }

    public boolean getCapAdditionalTrailer() throws JposException
    {
        mydebug("Jpos method called: getCapAdditionalTrailer()");
        return capAdditionalTrailer;
    }

    public boolean getCapChangeDue() throws JposException
    {
        mydebug("Jpos method called: getCapChangeDue()");
        return capChangeDue;
    }

    public boolean getCapEmptyReceiptIsVoidable() throws JposException
    {
        mydebug("Jpos method called: getCapEmptyReceiptIsVoidable()");
	    return capEmptyReceiptIsVoidable; 
    }

    /** return the value of capFiscalReceiptStation. */
    public boolean getCapFiscalReceiptStation() throws JposException
    {
        mydebug("Jpos method called: getCapFiscalReceiptStation()");
        return capFiscalReceiptStation;
    }

    /** return the value of capFiscalReceiptType. */
    public boolean getCapFiscalReceiptType() throws JposException
    {
        mydebug("Jpos method called: getCapFiscalReceiptType()");
        return capFiscalReceiptType;
    }

    public boolean getCapMultiContractor() throws JposException
    {
        mydebug("Jpos method called: getCapMultiContractor()");
        return capMultiContractor;
    }

    /**
     * True if the fiscal printer supports void
     * of receipt items only for the last item.
     */
    public boolean getCapOnlyVoidLastItem() throws JposException
    {
        mydebug("Jpos method called: getCapOnlyVoidLastItem()");
        return capOnlyVoidLastItem;
    }

    public boolean getCapPackageAdjustment() throws JposException
    {
        mydebug("Jpos method called: getCapPackageAdjustment()");
        return capPackageAdjustment;	
    }

    public boolean getCapPostPreLine() throws JposException
    {
        mydebug("Jpos method called: getCapPostPreLine()");
        return capPostPreLine;
    }

    public boolean getCapSetCurrency() throws JposException
    {
        mydebug("Jpos method called: getCapSetCurrency()");
        return capSetCurrency;
    }

    public boolean getCapTotalizerType() throws JposException
    {
        mydebug("Jpos method called: getCapTotalizerType()");
        return capTotalizerType;
    }

    public String getChangeDue() throws JposException
    {
        mydebug("Jpos method called: getChangeDue()");
	    // Unlike the other property getters, this one does not require the device to be enabled.
	    if (capChangeDue == true) {
            return changeDue;
	    } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
	    }
    }

    public int getContractorId() throws JposException
    {
        mydebug("Jpos method called: getContractorId()");
        if (deviceEnabled == true) {
            if (capMultiContractor == true) {
                return contractorId;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }


    /** get the value of the type of Date used. */
    public int getDateType() throws JposException
    {
        mydebug("Jpos method called: getDateType()");
        if (deviceEnabled == true) {
            return dateType;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /** return the FiscalReceiptStation. */
    public int getFiscalReceiptStation() throws JposException
    {
        mydebug("Jpos method called: getFiscalReceiptStation()");
      	if (deviceEnabled == true) {
            return fiscalReceiptStation;
	    } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
	    }
    }


    /** return the FiscalReceiptType. */
    public int getFiscalReceiptType() throws JposException 
    {
        mydebug("Jpos method called: getFiscalReceiptType()");
        if (deviceEnabled == true) {
            return fiscalReceiptType;
	    } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
	    }
    }

    /** get the value of type of messages that can be printed. */
    public int getMessageType() throws JposException
    {
        mydebug("Jpos method called: getMessageType()");
        if (deviceEnabled == true) {
            return messageType;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /** return the post line, if capPostPreLine is true */
    public String getPostLine() throws JposException
    {
        mydebug("Jpos method called: getPostLine()");
      	if (deviceEnabled == true) {
            if (capPostPreLine == true) {
                return postLine;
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
     * return the pre line, if capPostPreLine is true
     */    
    public String getPreLine() throws JposException
    {
        mydebug("Jpos method called: getPreLine()");
        if (deviceEnabled == true) {
            if (capPostPreLine == true) {
                return preLine;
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
     *  get the value of the type of totalizer used
     */
    public int getTotalizerType() throws JposException
    {
        mydebug("Jpos method called: getTotalizerType()");
        if (deviceEnabled == true) {
            return totalizerType;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }    


    // *** Print methods ***

    /**
     * Not supported: always throws JPOS_E_ILLEGAL.
     * @throws	JposException 
     */    
    public void printRecCash(long amount)
                              throws JposException 
    {
        mydebug("Jpos method called: printRecCash(), arguments: " + amount);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);	
    }


    /**
     * Not supported: always throws JPOS_E_ILLEGAL.
     * @throws	JposException 
     */    
    public void printRecItemFuel(String description, long price, int quantity, 
        int vatInfo, long unitPrice, String unitName, long amount, String vatID)
        throws JposException 
    {
        mydebug("Jpos method called: printRecItemFuel(), arguments: " + 
		description + "," + price + "," + quantity + "," + vatInfo + "," + 
		unitPrice + "," + unitName + "," + amount + "," + vatID);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Not supported: always throws JPOS_E_ILLEGAL.
     * @throws	JposException 
     */    
    public void printRecItemFuelVoid(String description, long price, 
		int vatInfo, long unitPrice) throws JposException 
    {
        mydebug("Jpos method called: printRecItemFuelVoid(), arguments: " + 
		description + "," + price + "," + vatInfo + "," + unitPrice);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);	
    }


}// EOF fiscalPrinterService8
