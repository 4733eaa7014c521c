package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;
import java.text.DecimalFormat;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * JavaPOS 1.11 fiscal printer service. Capability and configuration getters return cached fields
 * without touching the device. Status getters query the printer through epsonCashUtil and require
 * the device to be enabled.
 */
public class fiscalPrinterService extends DeviceService implements FiscalPrinterService111{
	
	private boolean capReservedWord;
	private boolean capSetHeader;
	private boolean capSetPOSID;
	private boolean capSetStoreFiscalID;
	private boolean capSetTrailer;
	private boolean capSetVatTable;
	private boolean capSlpEmptySensor;
	private boolean capSlpFiscalDocument;
	private boolean capSlpFullSlip;
	private boolean capSlpNearEndSensor;
	private boolean capSlpPresent;
	private boolean capSlpValidation;
	private boolean capSubAmountAdjustment;
	private boolean capSubPercentAdjustment;
	private boolean capSubtotal;
	private boolean capTrainingMode;
	private boolean capValidateJournal;
	private boolean capXReport;
	private boolean checkTotal;
	private boolean duplicateReceipt;
	private boolean flagWhenIdle;
	private boolean slpEmpty;	
	private int countryCode;
	private int descriptionLength;
	private int errorOutID;
	private int errorStation;
	private int messageLength;
	private int numHeaderLines;
	private int numTrailerLines;
	private int numVatRates;
	private int outputID;
	private int powerState;
	private int quantityDecimalPlace;
	private int quantityLength;
	private int slipSelection;
	private String errorString;
	private String predefinedPaymentLines;
	private String reservedWord;
	
	private int errorState;
	private int printerState;
	private boolean capRemainingFiscalMemory;
	private boolean capJrnEmptySensor;
	private boolean capJrnNearEndSensor;
	private boolean capRecEmptySensor;
	private boolean capRecNearEndSensor;
	private boolean capPredefinedPaymentLines;
	private int errorLevel;
	private int powerNotify = 0;
	
	/**
	 * Four-digit cache of the fiscal receipt number. It is read only while isFiscalRecNumOk is
	 * true.
	 */
	private String fiscalRecNumber = "0000";
	private boolean isFiscalRecNumOk = false;
	
	//Props getters
	public boolean getCapReservedWord() throws JposException {
		this.mydebug("Jpos method called: getCapReservedWord()");
		return this.capReservedWord;		
	}

	public boolean getCapSetHeader() throws JposException {
		this.mydebug("Jpos method called: getCapSetHeader()");
		return this.capSetHeader;		
	}

	public boolean getCapSetPOSID() throws JposException {
		this.mydebug("Jpos method called: getCapSetPOSID()");
		return this.capSetPOSID;
	}

	public boolean getCapSetStoreFiscalID() throws JposException {
		this.mydebug("Jpos method called: getCapSetStoreFiscalID()");
		return this.capSetStoreFiscalID;
	}

	public boolean getCapSetTrailer() throws JposException {
		this.mydebug("Jpos method called: getCapSetTrailer()");
		return this.capSetTrailer;
	}

	public boolean getCapSetVatTable() throws JposException {
		this.mydebug("Jpos method called: getCapSetVatTable()");
		return this.capSetVatTable;
	}

	public boolean getCapSlpEmptySensor() throws JposException {
		this.mydebug("Jpos method called: getCapSlpEmptySensor()");
		return capSlpEmptySensor;
	}

	public boolean getCapSlpFiscalDocument() throws JposException {
		this.mydebug("Jpos method called: getCapSlpFiscalDocument()");
		return capSlpFiscalDocument;
	}

	public boolean getCapSlpFullSlip() throws JposException {
		this.mydebug("Jpos method called: getCapSlpFullSlip()");
		return capSlpFullSlip;
	}

	public boolean getCapSlpNearEndSensor() throws JposException {
		this.mydebug("Jpos method called: getCapSlpNearEndSensor()");
		return capSlpNearEndSensor;
	}

	public boolean getCapSlpPresent() throws JposException {
		this.mydebug("Jpos method called: getCapSlpPresent()");
		return capSlpPresent;
	}

	public boolean getCapSlpValidation() throws JposException {
		this.mydebug("Jpos method called: getCapSlpValidation()");
		return capSlpValidation;
	}

	public boolean getCapSubAmountAdjustment() throws JposException {
		this.mydebug("Jpos method called: getCapSubAmountAdjustment()");
		return capSubAmountAdjustment;
	}

	public boolean getCapSubPercentAdjustment() throws JposException {
		this.mydebug("Jpos method called: getCapSubPercentAdjustment()");
		return capSubPercentAdjustment;
	}

	public boolean getCapSubtotal() throws JposException {
		this.mydebug("Jpos method called: getCapSubtotal()");
		return capSubtotal;
	}

	public boolean getCapTrainingMode() throws JposException {
		this.mydebug("Jpos method called: getCapTrainingMode()");
		return capTrainingMode;
	}

	public boolean getCapValidateJournal() throws JposException {
		this.mydebug("Jpos method called: getCapValidateJournal()");
		return capValidateJournal;
	}

	public boolean getCapXReport() throws JposException {
		this.mydebug("Jpos method called: getCapXReport()");
		return capXReport;
	}

	public boolean getCheckTotal() throws JposException {
		this.mydebug("Jpos method called: getCheckTotal()");
		return checkTotal;
	}

	public int getCountryCode() throws JposException {
		this.mydebug("Jpos method called: getCountryCode()");
		return countryCode;
	}

	public boolean getCoverOpen() throws JposException {
		this.mydebug("Jpos method called: getCoverOpen()");
		boolean RetFlag = false;
		// a disabled device reports the cover as closed
		if (this.deviceEnabled) {
			//resetErrorLevel
			this.resetErrorLevel();
			// Native state 0 is read as cover open. Negative codes are not thrown here and simply
			// report closed.
			int codeResponse = epsonCashUtil.GetPrinterState();
			if(codeResponse == 0) {
				RetFlag = true;
			}			
		}
		return RetFlag;
	}
	
	public void getData(int index, int[] optArgs, String[] data) throws JposException {		
		// optArgs[0] is read before any check, so a null or empty optArgs throws here even on a
		// disabled device. data must have at least one slot.
		this.mydebug("Jpos method called: getData(), arguments: " + index + "," + optArgs[0] );
		if (this.deviceEnabled) {			
			String myDatas = "";
			// Starts negative so that an index not listed below, a printer state that blocks the
			// query, or an empty native answer all end in the exception after the switch. -1 maps
			// to magnitude 1, which is below the extended threshold.
			int codeResponse = -1;			
			switch (index) {				
			case 1:
				// only available while a fiscal receipt is in progress
				if((this.printerState == 2) || 
						(this.printerState == 4) ||
						(this.printerState == 3)){
					myDatas = epsonCashUtil.GetCurrentTotal();
					if (!myDatas.equals("")) {
						data[0] = myDatas; 
						codeResponse = 1;
					}
				}				
				break;
			case 2:
				myDatas = epsonCashUtil.GetDailyTotal();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 3:
				myDatas = epsonCashUtil.GetFiscalRecNumber();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 4:
				myDatas = epsonCashUtil.GetRefundTotal();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 5:
				// Unlike index 1, this leaves out state 4, so the unpaid amount is only offered
				// while the receipt is still open or at its total.
				if((this.printerState == 2) ||
						(this.printerState == 3)){
					myDatas = epsonCashUtil.GetNotPaidAmount();
					if (!myDatas.equals("")) {
						data[0] = myDatas; 
						codeResponse = 1;
					}
				}				
				break;
			case 6:
				myDatas = epsonCashUtil.GetFiscalRecVoidNumber();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 7:
				myDatas = epsonCashUtil.GetZreportNumber();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 8:
				myDatas = epsonCashUtil.GetGrandTotal();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 9:
				myDatas = epsonCashUtil.GetFiscal_ID();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 10:
				myDatas = epsonCashUtil.GetFirmware();
				// Firmware is checked by length, not by equality with "", but the effect is the
				// same: an empty reply falls to the error path.
				if (myDatas.length() > 0) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 18:
				// The fiscal document counters only exist on printers that report slip fiscal
				// document support. Without it the call falls through to the -1 error path.
				if(this.capSlpFiscalDocument){
					myDatas = epsonCashUtil.GetFiscalDocNumber();
					if (!myDatas.equals("")) {
						data[0] = myDatas; 
						codeResponse = 1;
					}
				}				
				break;
			case 19:
				if(this.capSlpFiscalDocument){
					myDatas = epsonCashUtil.GetFiscalDocVoidNumber();
					if (!myDatas.equals("")) {
						data[0] = myDatas; 
						codeResponse = 1;
					}
				}
				break; 
			case 20:
				int nextNum = 0;
				String sNextNum = "";
				if (this.isFiscalRecNumOk)
				{
					try
					{
						nextNum = Integer.parseInt(this.fiscalRecNumber);
						
						// The cache holds the next number, so one is subtracted and padded back to
						// four digits. For example, "0042" becomes 41, then "0041". If the cache
						// does not parse, sNextNum stays empty and is still returned as success.
						nextNum  = nextNum - 1; //returns last fiscal rec num
						
						DecimalFormat df = new DecimalFormat( "0000" );
						sNextNum = df.format(nextNum);
					}catch(Exception ex){}
					
					data[0] = sNextNum;
					codeResponse = 1;
				}else
				{
					// reload the cached fiscal receipt number
					this.getCurrentFiscalRecNum();
					// Only a successful reload sets isFiscalRecNumOk; otherwise codeResponse stays
					// -1 and the call throws.
					if (this.isFiscalRecNumOk)
					{
						data[0] = this.fiscalRecNumber;
						codeResponse = 1;
					}
				}
				break;
			case 21:
				myDatas = epsonCashUtil.GetDailyFiscalRecVoidNumber();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 24:
				myDatas = epsonCashUtil.GetDailyNonFiscalRecNumber();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 28:
				myDatas = epsonCashUtil.GetDescriptionMaxLenght();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
				
			}//end case
			if (codeResponse < 0) {
				int typeError = this.getCodeError(codeResponse);				
				// Error mapping shared by every device query here: the negative native code's
				// magnitude picks the exception form. For example, -12 gives 12 > 10, so typeError
				// goes out as the extended code under JPOS_E_EXTENDED; -3 gives 3, so typeError
				// itself is the JavaPOS error code.
				int cRes = -codeResponse;
	    		if(cRes > 10) {
	    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
	    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
	    		}else {								    		
	    			this.mydebug("Jpos Exception: " + typeError);
	    			throw new JposException(typeError);
	    		}
			}
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			// 105 is JPOS_E_DISABLED; every live query below needs deviceEnabled.
			throw new JposException(105);
		}
	}
	
	
	public void getDate(String[] date) throws JposException {
		this.mydebug("Jpos method called: getDate()");
		if (this.deviceEnabled) {			
			String strResponse = "";
			strResponse = epsonCashUtil.GetPrinterDate();
			if (!strResponse.equals("")) {
				strResponse = this.convertDateFromNativeLib(strResponse);
				// A date that comes back from the printer but cannot be converted is rejected the
				// same way as an empty reply.
				if (strResponse.equals(""))
				{
					this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					// 106 is JPOS_E_ILLEGAL.
					throw new JposException(106);
				}
				
				date[0] = strResponse;
				return;
			}else{
				this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	
	public boolean getDayOpened() throws JposException {
		this.mydebug("Jpos method called: getDayOpened()");
		if (this.deviceEnabled) {
			//resetErrorLevel
			this.resetErrorLevel();
			int codeResponse = epsonCashUtil.GetFiscalDayState();
			boolean RetFlag = false;
			if(codeResponse < 0) {
				int typeError = this.getCodeError(codeResponse);				
				int cRes = -codeResponse;
	    		if(cRes > 10) {
	    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
	    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
	    		}else {								    		
	    			this.mydebug("Jpos Exception: " + typeError);
	    			throw new JposException(typeError);
	    		}				
			}else {
				// Any positive native code means the fiscal day is open, zero means closed, and a
				// negative code has already thrown above.
				RetFlag = (codeResponse > 0);
			}	
			return RetFlag;
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	
	public int getDescriptionLength() throws JposException {
		this.mydebug("Jpos method called: getDescriptionLength()");
		return this.descriptionLength;
	}
	
	
	public boolean getDuplicateReceipt() throws JposException {
		this.mydebug("Jpos method called: getDuplicateReceipt()");
		return this.duplicateReceipt;
	}
	
	
	public int getErrorLevel() throws JposException {
		this.mydebug("Jpos method called: getErrorLevel()");
		return this.errorLevel;
	}
	
	
	public int getErrorOutID() throws JposException {
		this.mydebug("Jpos method called: getErrorOutID()");
		return this.errorOutID;
	}
	
	
	public int getErrorState() throws JposException {
		this.mydebug("Jpos method called: getErrorState()");
		return this.errorState;
	}
	
	
	public int getErrorStation() throws JposException {
		this.mydebug("Jpos method called: getErrorStation()");
		// Error level 1 means no error is recorded, so the station is only readable after an error
		// has set another level.
		if (this.errorLevel != 1) {
			return this.errorStation;
		}
		this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);		
	}
	
	public String getErrorString() throws JposException {
		this.mydebug("Jpos method called: getErrorString()");
		// Same rule as getErrorStation: no error string exists while the level is 1.
		if (this.errorLevel != 1) {
			return this.errorString;
		}
		this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);		
	}
	
	public boolean getFlagWhenIdle() throws JposException {
		this.mydebug("Jpos method called: getFlagWhenIdle()");
		return this.flagWhenIdle;
	}
	
	public boolean getJrnEmpty() throws JposException {
		this.mydebug("Jpos method called: getJrnEmpty()");
		if (this.deviceEnabled) {
			if(this.capJrnEmptySensor) {
				//resetErrorLevel
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil.GetJournalState();
				if(codeResponse < 0) {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}				
				}else {
					boolean RetFlag = false;
					// Journal state 0 means empty. getJrnNearEnd reads the same native call and
					// treats 1 as near end, so the two flags never hold at once.
					if(codeResponse == 0) {
						RetFlag = true;
					}
					return RetFlag;
				}				
			}else {
				return this.capRecNearEndSensor;
			}			
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	
	
	public boolean getJrnNearEnd() throws JposException {
		this.mydebug("Jpos method called: getJrnNearEnd()");
		if (this.deviceEnabled) {
			if(this.capJrnNearEndSensor) {
				//resetErrorLevel
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil.GetJournalState();
				if(codeResponse < 0) {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}				
				}else {
					boolean RetFlag = false;
					if(codeResponse == 1) {
						RetFlag = true;
					}		
					return RetFlag;
				}				
			}else {			
				return this.capRecNearEndSensor;
			}			
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	public int getMessageLength() throws JposException {
		this.mydebug("Jpos method called: getMessageLength()");
		return this.messageLength;
	}
	
	
	public int getNumHeaderLines() throws JposException {
		this.mydebug("Jpos method called: getNumHeaderLines()");
		return this.numHeaderLines;
	}
	
	public int getNumTrailerLines() throws JposException {
		this.mydebug("Jpos method called: getNumTrailerLines()");
		return this.numTrailerLines;
	}
	
	public int getNumVatRates() throws JposException {
		this.mydebug("Jpos method called: getNumVatRates()");
		return this.numVatRates;
	}
	
	public int getOutputID() throws JposException {
		this.mydebug("Jpos method called: getOutputID()");	
		return this.outputID;
	}
	
	/**
	 * JPOS_PN_DISABLED = 0 
	 * JPOS_PN_ENABLED  = 1
	 * */
	public int getPowerNotify() throws JposException {
		this.mydebug("Jpos method called: getPowerNotify()");
		return this.powerNotify;
	}
	
	public int getPowerState() throws JposException {
		this.mydebug("Jpos method called: getPowerState()");
		return this.powerState;
	}
	
	public String getPredefinedPaymentLines() throws JposException {
		this.mydebug("Jpos method called: getPredefinedPaymentLines()");
		// Predefined payment lines can only be read when the capability is set. Otherwise the call
		// throws JPOS_E_ILLEGAL instead of returning a stale value.
		if (this.capPredefinedPaymentLines) {
			return this.predefinedPaymentLines;
		}else{
			this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
		}
	}
	
	public int getPrinterState() throws JposException {
		this.mydebug("Jpos method called: getPrinterState()");
		if (this.deviceEnabled) {
			// printerState is only exposed while enabled. getData also reads it to gate the
			// receipt-total queries.
			return this.printerState;
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}		
	}
	
	public int getQuantityDecimalPlaces() throws JposException {
		this.mydebug("Jpos method called: getQuantityDecimalPlaces()");
		return this.quantityDecimalPlace;
	}
	
	public int getQuantityLength() throws JposException {
		this.mydebug("Jpos method called: getQuantityLength()");
		return this.quantityLength;
	}
	
	
	public boolean getRecEmpty() throws JposException {
		this.mydebug("Jpos method called: getRecEmpty()");
		if (this.deviceEnabled) {
			if(this.capRecEmptySensor) {
				//resetErrorLevel
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil.GetReceiptState();
				if(codeResponse < 0) {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}				
				}else {
					boolean RetFlag = false;
					// Receipt state 0 means empty. getRecNearEnd reads the same native call and
					// treats 1 as near end.
					if(codeResponse == 0) {
						RetFlag = true;
					}	
					return RetFlag;
				}				
			}else {
				// With no receipt empty sensor, this returns the capability flag, which is false
				// on this branch.
				return this.capRecEmptySensor;
			}			
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	public boolean getRecNearEnd() throws JposException {
		this.mydebug("Jpos method called: getRecNearEnd()");
		if (this.deviceEnabled) {
			if(this.capRecNearEndSensor) {
				//resetErrorLevel
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil.GetReceiptState();
				if(codeResponse < 0) {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}				
				}else {
					boolean RetFlag = false;
					if(codeResponse == 1) {
						RetFlag = true;
					}
		    
					return RetFlag;
				}				
			}else {
				return this.capRecNearEndSensor;
			}			
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	
	public int getRemainingFiscalMemory() throws JposException {
		this.mydebug("Jpos method called: getRemainingFiscalMemory()");
		if (this.deviceEnabled) {			
			if(this.capRemainingFiscalMemory) {				
				int codeResponse = epsonCashUtil.GetFreeFiscalMemory();
				// Only a positive count is returned. Zero is not a valid result: it goes through
				// getCodeError like a negative code and is thrown.
				if(codeResponse > 0) {
					return codeResponse;
				}else {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}	
				}					
			}else {
				// Remaining fiscal memory can only be read when the capability is set; otherwise
				// the call throws JPOS_E_ILLEGAL.
				this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}					
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	public String getReservedWord() throws JposException {
		this.mydebug("Jpos method called: getReservedWord()");
		return this.reservedWord;
	}
	
	public int getSlipSelection() throws JposException {
		this.mydebug("Jpos method called: getSlipSelection()");
		return this.slipSelection;
	}
	
	public boolean getSlpEmpty() throws JposException {
		this.mydebug("Jpos method called: getSlpEmpty()");
		if (this.deviceEnabled) {
			if(this.capSlpEmptySensor) {
				//resetErrorLevel
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil.GetRecJrnState();
				if(codeResponse < 0) {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}				
				}else {
					boolean RetFlag = false;
					// Native codes 6 and 7 are the only values read as slip empty. All other
					// non-negative codes give false.
					if((codeResponse == 6) || (codeResponse == 7)) {
						RetFlag = true;
					}
					
					return RetFlag;
				}				
			}else {
				// With no slip empty sensor, this returns the capability flag, which is false on
				// this branch.
				return this.capSlpEmptySensor;
			}			
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
			
}
