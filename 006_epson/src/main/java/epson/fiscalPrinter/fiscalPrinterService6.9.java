/*
 * Puts fiscal printer commands behind checks on whether the device is enabled, on the matching
 * capability flag and, for setup calls, on the fiscal day being closed, then forwards them to
 * native calls in epsonCashUtil6. A negative native result is turned into a JposException through
 * getCodeError. The Z report briefly moves printerState from monitor to report. With country code
 * "03" it also reads the closure number first and exports electronic journal files afterwards.
 * Property getters return cached fields, and several methods log their arguments and then reject
 * every call with 106 (JPOS_E_ILLEGAL).
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil6;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * The javapos fiscal printer service.<br>
 */
public class fiscalPrinterService6 extends DeviceService
implements FiscalPrinterService111 {

	private boolean         capCheckTotal;              /*check total (boolean) */
	private boolean         capDuplicateReceipt;        /*duplicate receipt (boolean) */
	private boolean         capHasVatTable;             /*has VAT table (boolean) */
	private boolean         capSetHeader;               /*capability to set Header (boolean) */
	private boolean         capSetPOSID;                /*capability to set POSID(boolean) */
	private boolean         capSetTrailer;              /*capability to set Trailer (boolean) */
	private boolean         capSetVatTable;             /*set VAT table (boolean) */

	private boolean 		capAdditionalHeader;
	private boolean 		capAdditionalTrailer;
	private boolean			capChangeDue;
	private boolean			capEmptyReceiptIsVoidable;
	private boolean			capFiscalReceiptStation;
	private boolean			capFiscalReceiptType;
	private boolean			capMultiContractor;
	private boolean			capOnlyVoidLastItem;
	private boolean			capPackageAdjustment;
	private boolean			capPostPreLine;
	private boolean			capSetCurrency;
	private boolean			capTotalizerType;

	private boolean         checkTotal;                 /*check total (boolean) */
	private boolean         duplicateReceipt;           /*duplicate receipt (boolean) */
	private boolean         flagWhenIdle;               /*(boolean) */
	private boolean 		asyncMode;

	private int             capPowerReporting;          /*power reporting capability (int)  */
	private int             numHeaderLines;             /*number of header lines in Header buffer (int) */
	private int             numTrailerLines;            /*number of trailer lines in Trailer buffer (int) */
	private int             numVatRates;                /*number of VAT rates (int)  */
	/**
	 * Starts at 0. setPowerNotify changes it only while the device is disabled, and only to
	 * JPOS_PN_ENABLED or JPOS_PN_DISABLED.
	 */
	private int             powerNotify = 0;            /*power notify setting (int) */
	/**
	 * Must be FPTR_PS_MONITOR for printZReport to run. printZReport and resetPrinter both set it
	 * back to monitor.
	 */
	private int        		printerState;            	/*printer state (int) */

	private int             actualCurrency;             
	private int         	contractorId;         
	private int     		dateType; 
	private int         	fiscalReceiptStation;
	private int				fiscalReceiptType;
	private int				totalizerType;
	private int				messageType;

	private String 			changeDue;        
	private String		 	postLine;
	private String			preLine;
	private String 			additionalHeader; 
	private String            additionalTrailer; 

	/**
	 * setAsyncMode reads isEmpty() on this vector when async mode is being switched off.
	 */
	private Vector          asyncObjectVector = null;   /*asynchronous object vector */
	/**
	 * setFlagWhenIdle appends StatusUpdateEvent objects here; nothing in this class removes them.
	 */
	private Vector        eventsStatusUpdateQueue=new Vector();  /*status update event queue */

	/**
	 * Target code page passed to changeCodePage whenever text or a date is turned into bytes for
	 * the native library.
	 */
	private String trueCodePage = "";
	/**
	 * The value "03" turns on closure capture and electronic journal export around the Z report.
	 */
	private String fpCountryCode = "";
	/**
	 * Destination name handed to memoEJFile for every journal chunk exported after a Z report.
	 */
	private String ejFileName = "";

    public void printZReport() throws JposException {

	mydebug("Jpos method called: printZReport()");

    if (deviceEnabled) {
        // A Z report is allowed only from monitor state; any other state gives JPOS_E_EXTENDED
        // with JPOS_EFPTR_WRONG_STATE.
        if (printerState == FPTR_PS_MONITOR) {
            printerState = FPTR_PS_REPORT;

            // reset the errorlevel to ok before calling the dll
	    	resetErrorLevel();

	    	int codeResponse;
	    	int cRes;

	    	// for country code 03, get the closure number before the Z report
	    	String lastClosure = "";
	    	if (fpCountryCode.equals("03")) {
	    		// The closure number read here is later passed to every memoEJFile call, which
	    		// ties the exported journal to this closure.
	    		lastClosure = getNextClosure();
	    	}

	    	codeResponse = epsonCashUtil6.Z_report();
	    	printerState = FPTR_PS_MONITOR;

	    	int typeError = -1;
	    	// Negative codes are errors. getCodeError maps the code, and its magnitude picks the
	    	// exception form. For example, -15 gives cRes 15 > 10, so the exception is 114
	    	// (JPOS_E_EXTENDED) with typeError as the extended code. -3 gives cRes 3, so typeError
	    	// is used as the plain error code.
	    	if (codeResponse < 0) {
	    		typeError = getCodeError(codeResponse);
	    		cRes = (-codeResponse);
	    		if(cRes > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
	    			throw new JposException(114, typeError);
	    		} else {
	    			mydebug("Jpos Exception: " + typeError);
	    			throw new JposException(typeError);
	    		}
	    	}			

	    	// for country code 03, generate the EJ file
	    	if (fpCountryCode.equals("03")) {
	    		try {
	    			// Pauses for five seconds before the journal export; an interruption is
	    			// ignored and the export goes ahead.
	    			Thread.sleep(5000);
	    		} catch (Exception e) {}
		    	int countEJ = 1;
		    	int i = 0;
		    	// Exports chunk after chunk with index i = 0, 1, 2, …. A positive return asks for
		    	// the next index, zero ends the loop normally and a negative value ends it as a
		    	// failure.
		    	while (countEJ > 0) {
		    		countEJ = memoEJFile(ejFileName, lastClosure, i);
		    		i++;
		    	}
		    	// Only a negative final count is an error. A loop that stops on 0 falls through.
		    	if (countEJ < 0) {
	                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
		    		throw new JposException( JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES);
		    	}
	    	}

	    	// Refreshes the current fiscal receipt number after a successful report; the returned
	    	// value is discarded.
	    	this.getCurrentFiscalRecNum();

	    } else {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
            throw new JposException( JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
	    }

    } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException( JPOS_E_DISABLED);
    }

	}

	public void resetPrinter() throws JposException {

		mydebug("Jpos method called: resetPrinter()");

		if (deviceEnabled) {
			
        int codeResponse;
        int typeError = -1;
        int cRes;

	
        // The native reset runs first. State and errors are cleared only if it succeeds, so a
        // failed reset leaves printerState and the pending output as they were.
        codeResponse = epsonCashUtil6.resetPrinter();
        if (codeResponse < 0) {
            typeError = getCodeError(codeResponse);
            cRes = (-codeResponse);
            if(cRes > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        }
        // Puts the service back in monitor state, then clears pending output and errors, the error
        // level and the receipt counter. After this a new Z report or receipt can start from a
        // known state.
        printerState = FPTR_PS_MONITOR;
        this.clearOutput();
        this.clearError();
        this.resetErrorLevel();
        this.getCurrentFiscalRecNum();
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public void setAsyncMode(boolean mode) throws JposException {
		mydebug("Jpos method called: setAsyncMode(), arguments: " + mode);
		// Async mode can only be switched off, never on. false→true is always JPOS_E_ILLEGAL,
		// true→false is allowed only with no pending asynchronous objects, and setting the current
		// value again does nothing.
		if (!asyncMode && mode) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException( JPOS_E_ILLEGAL);
		} else if (asyncMode && !mode) {
			if (!asyncObjectVector.isEmpty()) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL);
			} else {
				asyncMode = mode;
			}
		}
	}

	public void setCheckTotal(boolean value) throws JposException {

		mydebug("Jpos method called: setCheckTotal(), arguments: " + value);
		// The flag can change only when capCheckTotal is set; the device does not have to be
		// enabled.
		if(capCheckTotal) {
			checkTotal = value;
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException( JPOS_E_ILLEGAL);
		}
	}

	public void setDate(String date) throws JposException {

		mydebug("Jpos method called: setDate(), arguments: " + date);


		if (deviceEnabled) {

			// The printer date can be set only while the fiscal day is closed; otherwise the call
			// gives JPOS_E_ILLEGAL.
			if(!this.getDayOpened()) {
				int codeResponse = -1;

				String nativeDate = convertDateToNativeLib(date);

				// The converted date must be exactly 12 characters long. Any other length, for
				// example from a malformed input, gives JPOS_E_EXTENDED with JPOS_EFPTR_BAD_DATE
				// and the printer is never called.
				if( nativeDate.length() == 12 ) {

					
					// reset the errorlevel to ok before calling the dll
					resetErrorLevel();		
					byte[] newBytes = new byte[nativeDate.length()];
					// The bytes sent to the printer are the date encoded in trueCodePage.
					newBytes = changeCodePage(trueCodePage,nativeDate);	
					codeResponse = epsonCashUtil6.SetPrinterDate(newBytes);
					int typeError = -1;
					// Same error mapping as in printZReport: magnitude above 10 gives an extended
					// error, otherwise the plain code.
					if (codeResponse < 0) {
						typeError = getCodeError(codeResponse);
						int cRes = (-codeResponse);
						if(cRes > 10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(114, typeError);
						} else {
							mydebug("Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					}
				} else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                    throw new JposException( JPOS_E_EXTENDED,JPOS_EFPTR_BAD_DATE);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public void setDuplicateReceipt(boolean value) throws JposException {

		mydebug("Jpos method called: setDuplicateReceipt(), arguments: " + value);
		if(capDuplicateReceipt) {
			duplicateReceipt = value;
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			// 106 is the numeric value of JPOS_E_ILLEGAL, which the debug message names.
			throw new JposException(106);
		}
	}

	public void setFlagWhenIdle(boolean flag) throws JposException {

		// The flag is stored even when the device is disabled, because there is no deviceEnabled
		// check here.
		flagWhenIdle = flag;
		// When the flag is set while the state is already idle, an idle status event is queued at
		// once instead of waiting for a later transition.
		if(flagWhenIdle && (this.state == JPOS_S_IDLE)) {
			StatusUpdateEvent sue = new StatusUpdateEvent(this, this.state);
			eventsStatusUpdateQueue.add(sue);		
			mydebug("Status update event: JPOS_S_IDLE");
		}
	}

	public void setHeaderLine(int line, String text, boolean option) throws JposException {

		mydebug( "Jpos method called: setHeaderLine(), arguments: " + line + "," + text + "," + option);	  

		if (deviceEnabled) {
			if((capSetHeader) && !( this.getDayOpened()) && ( line > 0 ) && (line <= numHeaderLines)){
				// reset the errorlevel to ok before calling the dll
				resetErrorLevel();		
				// Text is filtered with the false option and then encoded in trueCodePage before
				// it reaches the native header call.
				text = filterString(text, false);
				byte[] newBytes = new byte[text.length()];
				newBytes = changeCodePage(trueCodePage,text);
				int codeResponse = epsonCashUtil6.SetHeaderLine(line, newBytes, option);
				int typeError = -1;
				if (codeResponse < 0) {
					typeError = getCodeError(codeResponse);
					int cRes = (-codeResponse);
					if(cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(114, typeError);
					} else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public void setPOSID(String posId, String opId) throws JposException {

		mydebug("Jpos method called: setPOSID(), arguments: " + posId + "," + opId);
		boolean Continue;
		int pos;
		int op;

		if (deviceEnabled) {
			// Needs capSetPOSID and a closed fiscal day.
			if((capSetPOSID) && !(this.getDayOpened()) && (capSetPOSID == true)){
				Continue = true;

				// Both identifiers must parse as decimal integers; for example "12A" gives 106
				// before the printer is called.
				try {
					pos = Integer.parseInt(posId);
					op = Integer.parseInt(opId);
				} catch (NumberFormatException ex){
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106);
				}
				int codeResponse = epsonCashUtil6.Set_POSID(pos, op);
				// Any negative native result is reported as plain 106, without the getCodeError
				// mapping used elsewhere.
				if(codeResponse < 0){
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public void setPowerNotify(int notify) throws JposException {

		mydebug("Jpos method called: setPowerNotify(), arguments: " + notify);
		// Rejects the call if the device is enabled, if notify is neither JPOS_PN_ENABLED nor
		// JPOS_PN_DISABLED, or if enabling is asked while capPowerReporting is JPOS_PR_NONE.
		// Example: disabled device, JPOS_PR_NONE, notify = DISABLED → accepted; notify = ENABLED →
		// 106.
		if(deviceEnabled || ((notify != JPOS_PN_ENABLED) && (notify != JPOS_PN_DISABLED)) || (((notify == JPOS_PN_ENABLED) && (capPowerReporting == JPOS_PR_NONE)))) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
		}
		powerNotify = notify;
	}

	public void setSlipSelection(int selection) throws JposException {

		mydebug("Jpos method called: setSlipSelection(), arguments: " + selection);
		// Every call fails with 106, whatever the selection.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}


	public void setStoreFiscalID(String fiscalId) throws JposException {

		mydebug("Jpos method called: setStoreFiscalID(), arguments: " + fiscalId);
		// Every call fails with 106; the fiscal ID is only logged.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void setTrailerLine(int line, String text, boolean option) throws JposException { 

		mydebug("Jpos method called: setTrailerLine(), arguments: " + line + "," + text + "," + option);

		if (deviceEnabled) {
			// Same rules as setHeaderLine, but line is checked against numTrailerLines and
			// capSetTrailer is required.
			if((capSetTrailer) && !( this.getDayOpened()) && ( line > 0 ) && (line <= numTrailerLines)){
				// reset the errorlevel to ok before calling the dll
				resetErrorLevel();		
				// Same filtering and code-page encoding as for header lines.
				text = filterString(text, false);
				byte[] newBytes = new byte[text.length()];
				newBytes = changeCodePage(trueCodePage,text);
				int codeResponse = epsonCashUtil6.SetTrailerLine( line, newBytes, option);
				int typeError = -1;
				if (codeResponse < 0) {
					typeError = getCodeError(codeResponse);
					int cRes = (-codeResponse);
					if(cRes > 10) {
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
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public void setVatTable() throws JposException {    

		mydebug("Jpos method called: setVatTable()");

		if (deviceEnabled) {
			// Needs both the VAT table capability and the set capability, with the fiscal day
			// closed.
			if( capHasVatTable && capSetVatTable && ( ! this.getDayOpened() )) {     
				// Sends the VAT table held by the native layer. No rates are passed here, so
				// values given earlier through setVatValue are what it commits.
				int codeResponse = epsonCashUtil6.setVATtable();
				int typeError = -1;
				if (codeResponse <0) {
					typeError = getCodeError(codeResponse);
					int cRes = (-codeResponse);      
					if(cRes > 10) {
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
			throw new JposException( JPOS_E_DISABLED);
		}  
	}

	public void setVatValue(int rate, String value) throws JposException {

		mydebug("Jpos method called: setVatValue(), arguments: " + rate + "," + value);
		int vatVal = -1;

		if (deviceEnabled) {
			// Parsing happens before the permission checks. "22" becomes 22, while "22.5" or ""
			// becomes -1, and -1 is still forwarded; the native result then decides.
			try {
				vatVal = Integer.parseInt(value);
			} catch (NumberFormatException nex) {
				vatVal = -1;
			}

			// rate is 1-based and must be within numVatRates. For example, with 3 rates, rate 0 or
			// 4 gives 106 before any native call.
			if( capSetVatTable && capHasVatTable && !( this.getDayOpened() ) &&
					( rate > 0 ) && ( rate <=  numVatRates)) {

				int codeResponse = epsonCashUtil6.setVATval(rate, vatVal);
				int typeError = -1;
				if (codeResponse < 0) {
					typeError = getCodeError(codeResponse);
					int cRes = (-codeResponse);
					if(cRes > 10) {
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
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public void verifyItem(String item, int number) throws JposException {

		mydebug("Jpos method called: verifyItem(), arguments: " + item + "," + number);
		// Item verification is rejected for every input.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public int  getActualCurrency() throws JposException { 

		mydebug("Jpos method called: getActualCurrency()");
		if (deviceEnabled) {
			return actualCurrency; 
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public String getAdditionalHeader() throws JposException { 

		mydebug("Jpos method called: getAdditionalHeader()");
		if(deviceEnabled) {
			// Readable only on an enabled device that reports capAdditionalHeader.
			if(capAdditionalHeader) {
				return additionalHeader;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL );
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public String getAdditionalTrailer() throws JposException { 

		mydebug("Jpos method called: getAdditionalTrailer()");
		if (deviceEnabled) {
			// Readable only on an enabled device that reports capAdditionalTrailer.
			if(capAdditionalTrailer) {
				return additionalTrailer;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public boolean getCapAdditionalHeader() throws JposException {
		// Capability getters return their flag without checking deviceEnabled, so they work before
		// the device is enabled.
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

	public String getChangeDue() throws JposException { 

		mydebug("Jpos method called: getChangeDue()");		

		// Only capChangeDue is checked; unlike the other property getters, this one also answers
		// while the device is disabled.
		if(capChangeDue) {
			return changeDue;
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException( JPOS_E_ILLEGAL);
		}
	}

	public int getContractorId() throws JposException { 

		mydebug("Jpos method called: getContractorId()");
		if (deviceEnabled) {
			// Needs an enabled device and the multi-contractor capability; either one missing
			// gives its own error code.
			if(capMultiContractor) {
				return contractorId;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public int getDateType() throws JposException { 

		mydebug("Jpos method called: getDateType()");
		if(deviceEnabled) {
		
			// Returned as cached; this getter never asks the printer.
			return dateType;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public int getFiscalReceiptStation() throws JposException { 

		mydebug("Jpos method called: getFiscalReceiptStation()");
		if(deviceEnabled) {
			
			return fiscalReceiptStation;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public int getFiscalReceiptType() throws JposException { 

		mydebug("Jpos method called: getFiscalReceiptType()");
		if(deviceEnabled) {
			return fiscalReceiptType;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public int getMessageType() throws JposException { 

		mydebug("Jpos method called: getMessageType()");
		if(deviceEnabled) {
			return messageType;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED);
		}
	}

	public String getPostLine() throws JposException { 

		mydebug("Jpos method called: getPostLine()");

		if(deviceEnabled) {
			// postLine and preLine share the single capPostPreLine capability check.
			if(capPostPreLine) {
				return postLine;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}    
	}

	public String getPreLine() throws JposException { 

		mydebug("Jpos method called: getPreLine()");
		if(deviceEnabled) {
			if(capPostPreLine) {
				return preLine;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		} 
	}

	public int getTotalizerType() throws JposException { 

		mydebug("Jpos method called: getTotalizerType()");
		if (deviceEnabled) {
			// Needs an enabled device, but unlike contractorId no capability check is made.
			return totalizerType;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void printRecCash(long amount) throws JposException {

		mydebug("Jpos method called: printRecCash(), arguments: " + amount);
		// Cash receipt lines are rejected with 106 after the amount is logged.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void printRecItemFuel(String description, long unitPrice, int quantity, int vatInfo, long unitPrice1,
			String additionalText, long price2, String vatInfo1) throws JposException {

		mydebug("Jpos method called: printRecItemFuel(), arguments: " + description + "," + unitPrice + "," + quantity + "," + vatInfo + "," + unitPrice1 + "," + additionalText + "," + price2 + "," + vatInfo1);
		// All eight arguments are logged and the call is then rejected with 106.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void printRecItemFuelVoid(String description, long priceVoided, int vatInfo, long unitPrice) throws JposException {

		mydebug("Jpos method called: printRecItemFuelVoid(), arguments: " + description + "," + priceVoided + "," + vatInfo + "," + unitPrice);
		// Voiding a fuel item is rejected the same way as printing one.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

}
