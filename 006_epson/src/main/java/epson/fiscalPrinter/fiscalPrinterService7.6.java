/*
 * Implements the property getters of a JavaPOS fiscal printer service. Capability flags and
 * configuration values are returned straight from fields. Status getters (cover, journal, receipt,
 * slip, fiscal day, fiscal memory, date, getData) query the printer through static epsonCashUtil7
 * calls and turn the integer or string reply into the JavaPOS result. Negative replies are turned
 * into a JposException by one shared pattern: getCodeError maps the code, and a magnitude above 10
 * is raised as JPOS_E_EXTENDED. Most status getters first require deviceEnabled. printerState,
 * capSlpFiscalDocument and the cached fiscal receipt number decide which getData indexes can
 * succeed.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil7;
import java.text.DecimalFormat;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService7 extends DeviceService implements FiscalPrinterService111
{
	/**
	 * Returned by getErrorString only while errorLevel is not JPOS_EL_NONE; otherwise that getter
	 * throws JPOS_E_ILLEGAL.
	 */
	private String errorString;
	private String predefinedPaymentLines;
	private String reservedWord;
	/**
	 * The cap flags are returned as stored. The sensor getters also read them: when a sensor flag
	 * is false, they return false without querying the printer.
	 */
	private boolean capJrnEmptySensor;
	private boolean capJrnNearEndSensor;
	private boolean capPredefinedPaymentLines;
	private boolean capRecEmptySensor;
	private boolean capRecNearEndSensor;
	private boolean capRemainingFiscalMemory;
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
	/**
	 * getSlpEmpty never writes this field, because it declares a local variable with the same name
	 * that hides it.
	 */
	private boolean slpEmpty;
	private int countryCode;
	private int descriptionLength;
	private int errorLevel;
	private int errorOutID;
	private int errorState;
	private int errorStation;
	private int messageLength;
	private int numHeaderLines;
	private int numTrailerLines;
	private int numVatRates;
	private int outputID;
	private int powerNotify = 0;
	private int powerState;
	/**
	 * getData reads this to decide whether indexes 1 (current total) and 5 (not paid amount) may
	 * query the printer.
	 */
	private int printerState;
	private int quantityDecimalPlace;
	private int quantityLength;
	private int slipSelection;

	/**
	 * Caches the receipt number as a four-digit string; getData index 20 subtracts one from it to
	 * report the last receipt. isFiscalRecNumOk tells whether the cache holds a loaded value, so
	 * the default "0000" is not used until the flag is set.
	 */
	private String fiscalRecNumber = "0000";
	private boolean isFiscalRecNumOk = false;

	public boolean getCapReservedWord() throws JposException {
		mydebug("Jpos method called: getCapReservedWord()");
		return capReservedWord;
	}

	public boolean getCapSetHeader() throws JposException {
		mydebug("Jpos method called: getCapSetHeader()");
		return capSetHeader;
	}

	public boolean getCapSetPOSID() throws JposException {
		mydebug("Jpos method called: getCapSetPOSID()");
		return capSetPOSID;
	}

	public boolean getCapSetStoreFiscalID() throws JposException {
		mydebug("Jpos method called: getCapSetStoreFiscalID()");
		return capSetStoreFiscalID;
	}

	public boolean getCapSetTrailer() throws JposException {
		mydebug("Jpos method called: getCapSetTrailer()");
		return capSetTrailer;
	}

	public boolean getCapSetVatTable() throws JposException {
		mydebug("Jpos method called: getCapSetVatTable()");
		return capSetVatTable;
	}

	public boolean getCapSlpEmptySensor() throws JposException {
		mydebug("Jpos method called: getCapSlpEmptySensor()");
		return capSlpEmptySensor;
	}

	public boolean getCapSlpFiscalDocument() throws JposException {
		mydebug("Jpos method called: getCapSlpFiscalDocument()");
		return capSlpFiscalDocument;
	}

	public boolean getCapSlpFullSlip() throws JposException {
		mydebug("Jpos method called: getCapSlpFullSlip()");
		return capSlpFullSlip;
	}

	public boolean getCapSlpNearEndSensor() throws JposException {
		mydebug("Jpos method called: getCapSlpNearEndSensor()");
		return capSlpNearEndSensor;
	}

	public boolean getCapSlpPresent() throws JposException {
		mydebug("Jpos method called: getCapSlpPresent()");
		return capSlpPresent;
	}

	public boolean getCapSlpValidation() throws JposException {
		mydebug("Jpos method called: getCapSlpValidation()");
		return capSlpValidation;
	}

	public boolean getCapSubAmountAdjustment() throws JposException {
		mydebug("Jpos method called: getCapSubAmountAdjustment()");
		return capSubAmountAdjustment;
	}

	public boolean getCapSubPercentAdjustment() throws JposException {
		mydebug("Jpos method called: getCapSubPercentAdjustment()");
		return capSubPercentAdjustment;
	}

	public boolean getCapSubtotal() throws JposException {
		mydebug("Jpos method called: getCapSubtotal()");
		return capSubtotal;
	}

	public boolean getCapTrainingMode() throws JposException {
		mydebug("Jpos method called: getCapTrainingMode()");
		return capTrainingMode;
	}

	public boolean getCapValidateJournal() throws JposException {
		mydebug("Jpos method called: getCapValidateJournal()");
		return capValidateJournal;
	}

	public boolean getCapXReport() throws JposException {
		mydebug("Jpos method called: getCapXReport()");
		return capXReport;
	}

	public boolean getCheckTotal() throws JposException {
		mydebug("Jpos method called: getCheckTotal()");
		return checkTotal;
	}

	public int getCountryCode() throws JposException {
		mydebug("Jpos method called: getCountryCode()");
		return countryCode;
	}

	/**
	 * When the device is disabled this returns false without throwing, unlike the other status
	 * getters. When enabled, only a GetPrinterState reply of 0 counts as open. Every other reply,
	 * negative ones included, yields false and raises no exception.
	 */
	public boolean getCoverOpen() throws JposException 	{
		mydebug("Jpos method called: getCoverOpen()");
		boolean coverOpen = false;
		if (deviceEnabled) {
			/* Reseteaza level-ul la eroare */
			resetErrorLevel();
			int codeResponse = epsonCashUtil7.GetPrinterState();
			if (codeResponse == 0) {			
				coverOpen = true;
			}
		}
		return coverOpen;     
	}

	/**
	 * Each supported dataIndex calls one epsonCashUtil7 getter. A non-empty string goes into
	 * result[0] and marks success. An unknown index, a printer state that does not allow the
	 * query, or an empty reply leaves codeResponse at -1, and that ends in an exception. result
	 * must have at least one element.
	 */
	public void getData(int dataIndex, int[] values, String[] result) throws JposException {
		// values[0] is read only for this log line, but the read still means values must be
		// non-null with at least one element, or the call fails here.
		mydebug("Jpos method called: getData(), arguments: " + dataIndex + "," + values[0]);
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		} else {
			String S = "";
			// Starting at -1 makes every path that does not set 1 fall into the error branch at
			// the end, so an index outside the switch throws instead of returning silently.
			int codeResponse = -1;
			switch (dataIndex) {
			case 1: 			// get CurrentTotal
				// The current total is asked for only while a fiscal receipt is open, totalled or
				// ending. In any other state, nothing is queried and the call fails.
				if ((printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) 
						|| (printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL)
						|| (printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING)) {
					S = epsonCashUtil7.GetCurrentTotal();
					if (!S.equals(""))
					{
						result[0] = S;
						codeResponse = 1;
					}
				}
				break;
			case 2: // get DailyTotal
				S = epsonCashUtil7.GetDailyTotal();
				if (!S.equals(""))
				{
					result[0] = S;
					codeResponse = 1;
				}

				break;
			case 3: // get FiscalRecNumber
				S = epsonCashUtil7.GetFiscalRecNumber();
				if (!S.equals("")) {
					result[0] = S;
					codeResponse = 1;
				}
				break;     
			case 4: // get RefundTotal
				S = epsonCashUtil7.GetRefundTotal();
				if (!S.equals("")) {
					result[0] = S;
					codeResponse = 1;
				}
				break;     
			case 5: // get NotPaidAmount
				// Unlike index 1, the ENDING state is not accepted here.
				if ((printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) 
						|| (printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL)) {
					S = epsonCashUtil7.GetNotPaidAmount();
					if (!S.equals("")) {
						result[0] = S;
						codeResponse = 1;
					}
				}
				break;     
			case 6: // get FiscalRecVoidNumber
				S = epsonCashUtil7.GetFiscalRecVoidNumber();
				if (!S.equals("")) {
					result[0] = S;
					codeResponse = 1;
				}
				break;     
			case 7: // get ZreportNumber
				S = epsonCashUtil7.GetZreportNumber();
				if (!S.equals("")) {
					result[0] = S;
					codeResponse = 1;
				}
				break;     
			case 8: // get GrandTotal
				S = epsonCashUtil7.GetGrandTotal();
				if (!S.equals("")) {
					result[0] = S;
					codeResponse = 1;
				}
				break;     
			case 9: // Get FiscalID
				S = epsonCashUtil7.GetFiscal_ID();
				if (!S.equals("")) {
					result[0] = S;
					codeResponse = 1;
				}
				break;     
			case 10: // Get Firmware
				S = epsonCashUtil7.GetFirmware();
				if (S.length() > 0) {
					result[0] = S;
					codeResponse = 1;
				}
				break;     
			case 18: // get FiscalDocNumber
				// Both fiscal document indexes (18 and 19) fail through the -1 path when the slip
				// cannot print fiscal documents.
				if (capSlpFiscalDocument) {
					S = epsonCashUtil7.GetFiscalDocNumber();
					if (!S.equals("")) {
						result[0] = S;
						codeResponse = 1;
					}
				}
				break;
			case 19: // get FiscalDocVoidNumber
				if (capSlpFiscalDocument) {
					S = epsonCashUtil7.GetFiscalDocVoidNumber();
					if (!S.equals("")) {
						result[0] = S;
						codeResponse = 1;
					}
				}
				break;
			case 20: // get FiscalRecNumber - Last Receipt
				// Fast path: use the cached number without asking the printer.
				if (isFiscalRecNumOk) {
					int lastNum = 0;
					int nextNum = 0;
					String sLastNum = "";
					try {
						// Example: a cached "0042" parses to 42, lastNum becomes 41, and the
						// "0000" pattern formats it as "0041". A cache of "0000" gives -1, which
						// formats as "-0001".
						nextNum = Integer.parseInt(fiscalRecNumber);
						lastNum = nextNum - 1;
						// keep the four-digit width of the receipt number
						DecimalFormat formatter = new DecimalFormat("0000");
						sLastNum=formatter.format(lastNum);
					} catch (Exception e) {
						// an unparsable number leaves the result empty
					}
					// This runs even when parsing failed, so a bad cached value returns an empty
					// string as success rather than throwing.
					result[0] = sLastNum;
					codeResponse = 1;
					
				} else {
					// In this branch the number is loaded first, then one is subtracted as above.
					getCurrentFiscalRecNum();
					// If loading did not set the flag, codeResponse stays -1 and the error branch
					// below throws.
					if (isFiscalRecNumOk)
					{
						try {
							result[0] = new DecimalFormat("0000").format(Integer.parseInt(fiscalRecNumber) - 1);
						} catch (Exception e) {
							result[0] = "";
						}
						codeResponse = 1;
					}
				}				
				break;
			case 21: // get DailyFiscalRecVoidNumber
				S = epsonCashUtil7.GetDailyFiscalRecVoidNumber();
				if (!S.equals("")) {
					result[0] = S;
					codeResponse = 1;
				}
				break;
			case 24: // get DailyNonFiscalRecNumber
				S = epsonCashUtil7.GetDailyNonFiscalRecNumber();
				if (!S.equals("")) {
					result[0] = S;
					codeResponse = 1;
				}
				break;
			case 28: // get DescriptionMaxLenght
				S = epsonCashUtil7.GetDescriptionMaxLenght();
				if (!S.equals("")) {
					result[0] = S;
					codeResponse = 1;
				}
				break;
			default:
				break;     
			}
			// Worked example of the error mapping: a reply of -15 gives cRes 15, which is above
			// 10, so the exception carries JPOS_E_EXTENDED with typeError as the extended code. A
			// reply of -3, or the default -1, throws typeError itself as the main code.
			if (codeResponse < 0)
			{
				int typeError = getCodeError(codeResponse);
				int cRes = (-1) * codeResponse;
				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}     
			}
		}     
	}

	/**
	 * Reads the printer date and stores the converted text in date[0]. An empty reply from the
	 * printer, or an empty result from convertDateFromNativeLib, throws JPOS_E_ILLEGAL, and date
	 * is left untouched.
	 */
	public void getDate(String[] date) throws JposException
	{
		mydebug("Jpos method called: getDate()");               
		if (!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		String strResponse = epsonCashUtil7.GetPrinterDate();
		if (!strResponse.equals(""))
		{
			strResponse = convertDateFromNativeLib(strResponse);
			if (!strResponse.equals(""))
				date[0] = strResponse;
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	public boolean getDayOpened() throws JposException
	{
		mydebug("Jpos method called: getDayOpened()");
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		} else {
			/* Reseteaza level-ul la eroare */
			resetErrorLevel();
			// GetFiscalDayState: a negative reply is an error mapped as in getData, a positive
			// reply means the day is open, and 0 means it is closed.
			int codeResponse = epsonCashUtil7.GetFiscalDayState();
			if (codeResponse < 0)
			{
				int typeError = getCodeError(codeResponse);
				int cRes = (-1) * codeResponse;
				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}                   
			}
			boolean dayOpened = false;
			if (codeResponse > 0) {
				dayOpened = true;
			}
			return dayOpened;
		}         
	}

	public int getDescriptionLength() throws JposException
	{
		mydebug("Jpos method called: getDescriptionLength()");
		return descriptionLength;
	}

	public boolean getDuplicateReceipt() throws JposException
	{
		mydebug("Jpos method called: getDuplicateReceipt()");
		return duplicateReceipt;
	}

	public int getErrorLevel() throws JposException
	{
		mydebug("Jpos method called: getErrorLevel()");
		return errorLevel;
	}

	public int getErrorOutID() throws JposException
	{
		mydebug("Jpos method called: getErrorOutID()");
		return errorOutID;
	}

	public int getErrorState() throws JposException
	{
		mydebug("Jpos method called: getErrorState()");
		return errorState;
	}

	/**
	 * The error station is reported only after an error level has been set; with JPOS_EL_NONE the
	 * call is illegal.
	 */
	public int getErrorStation() throws JposException {
		mydebug("Jpos method called: getErrorStation()");
		if (errorLevel == JposConst.JPOS_EL_NONE) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		} else {
			return errorStation;
		}
	}

	public String getErrorString() throws JposException
	{
		mydebug("Jpos method called: getErrorString()");
		// Same guard as getErrorStation: errorString is exposed only while an error level is set.
		if (errorLevel == JposConst.JPOS_EL_NONE) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		} else {
			return errorString;
		}
	}

	public boolean getFlagWhenIdle() throws JposException
	{
		mydebug("Jpos method called: getFlagWhenIdle()");
		return flagWhenIdle;
	}

	public boolean getJrnEmpty() throws JposException
	{
		mydebug("Jpos method called: getJrnEmpty()");
		if (!deviceEnabled) 
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}                

		// Without an empty sensor the answer is false and the printer is not queried; returning
		// the flag itself gives that false.
		if (!capJrnEmptySensor) {
			return capJrnEmptySensor;
		} else {
			/* Reseteaza level-ul la eroare */
			resetErrorLevel();
			// Negative replies are mapped to exceptions as in getData; getJrnNearEnd reads the
			// same GetJournalState reply.
			int codeResponse = epsonCashUtil7.GetJournalState();
			if (codeResponse < 0)
			{
				int typeError = getCodeError(codeResponse);
				int cRes = (-1) * codeResponse;
				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}                   
			}
			boolean jrnEmpty = false;
			// Only a reply of 0 means empty, so 1 (near end) and any other non-negative value read
			// as not empty here.
			if (codeResponse == 0) {
				jrnEmpty = true;
			}
			return jrnEmpty;
		}      
	}

	public boolean getJrnNearEnd() throws JposException
	{
		mydebug("Jpos method called: getJrnNearEnd()");  
		/*
       1-jounal is near end
       0-JournalState return not 1 */ 
		if (!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

		// Same sensor guard as getJrnEmpty, using the near-end capability.
		if (!capJrnNearEndSensor)
			return capJrnNearEndSensor;
		else {
			/* Reseteaza level-ul la eroare */
			resetErrorLevel();
			int codeResponse = epsonCashUtil7.GetJournalState();
			if (codeResponse < 0)
			{
				int typeError = getCodeError(codeResponse);
				int cRes = (-1) * codeResponse;
				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}                   
			}
			boolean jrnNearEnd = false;
			// Only 1 means near end, so a reply of 0 (empty) reports false here even though the
			// journal is out.
			if (codeResponse == 1) {
				jrnNearEnd = true;
			}
			return jrnNearEnd;
		}      
	}

	public int getMessageLength() throws JposException
	{
		mydebug("Jpos method called: getMessageLength()");
		return messageLength;
	}

	public int getNumHeaderLines() throws JposException
	{
		mydebug("Jpos method called: getNumHeaderLines()");
		return numHeaderLines;
	}

	public int getNumTrailerLines() throws JposException
	{
		mydebug("Jpos method called: getNumTrailerLines()");
		return numTrailerLines;

	}

	public int getNumVatRates() throws JposException
	{
		mydebug("Jpos method called: getNumVatRates()");
		return numVatRates;
	}

	public int getOutputID() throws JposException
	{
		mydebug("Jpos method called: getOutputID()");
		return outputID;
	}

	public int getPowerNotify() throws JposException
	{
		mydebug("Jpos method called: getPowerNotify()");
		return powerNotify;
	}

	public int getPowerState() throws JposException
	{
		mydebug("Jpos method called: getPowerState()");
		return powerState;
	}

	public String getPredefinedPaymentLines() throws JposException
	{
		mydebug("Jpos method called: getPredefinedPaymentLines()");
		// Payment lines can be read only when the capability is set; otherwise JPOS_E_ILLEGAL is
		// thrown.
		if(!capPredefinedPaymentLines)
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		return predefinedPaymentLines;
	}

	public int getPrinterState() throws JposException
	{
		mydebug("Jpos method called: getPrinterState()");
		// The state is reported only while enabled; this state also gates getData indexes 1 and 5.
		if(deviceEnabled)
			return printerState;
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public int getQuantityDecimalPlaces() throws JposException
	{
		mydebug("Jpos method called: getQuantityDecimalPlaces()");
		return quantityDecimalPlace;
	}

	public int getQuantityLength() throws JposException
	{
		mydebug("Jpos method called: getQuantityLength()");
		return quantityLength;
	}

	public boolean getRecEmpty() throws JposException
	{
		mydebug("Jpos method called: getRecEmpty()");
		if (!deviceEnabled) 
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}  

		// Same sensor guard pattern as the journal getters, applied to the receipt station.
		if (!capRecEmptySensor)
			return capRecEmptySensor;
		else
		{
			/* Reseteaza level-ul la eroare */
			resetErrorLevel();
			// The reply is shared with getRecNearEnd: 0 is read as empty, 1 as near end.
			int codeResponse = epsonCashUtil7.GetReceiptState();
			if (codeResponse < 0)
			{
				int typeError = getCodeError(codeResponse);
				int cRes = (-1) * codeResponse;
				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}                   
			}
			boolean recEmpty = false;
			// Example: a reply of 1 gives false here, while getRecNearEnd returns true for the
			// same reply.
			if (codeResponse == 0) {
				recEmpty = true;
			}
			return recEmpty;
		}
	}

	public boolean getRecNearEnd() throws JposException
	{
		mydebug("Jpos method called: getRecNearEnd()");
		/*
      1 - receipt is near end
      0 - nu este aproape de capat
		 */
		if (!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

		// Without a near-end sensor, false is returned and GetReceiptState is not called.
		if(!capRecNearEndSensor)
			return capRecNearEndSensor;
		else
		{
			/* Reseteaza level-ul la eroare */
			resetErrorLevel();
			int codeResponse = epsonCashUtil7.GetReceiptState();
			if (codeResponse < 0)
			{
				int typeError = getCodeError(codeResponse);
				int cRes = (-1) * codeResponse;
				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}                   
			}
			boolean recNearEnd = false;
			if (codeResponse == 1) {
				recNearEnd = true;
			}
			return recNearEnd;
		}      
	}

	public int getRemainingFiscalMemory() throws JposException
	{
		mydebug("Jpos method called: getRemainingFiscalMemory()");
		if (!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}                                                 

		// The printer is queried only when the capability is set; otherwise JPOS_E_ILLEGAL is
		// thrown before any device call.
		if (capRemainingFiscalMemory)
		{
			int codeResponse = epsonCashUtil7.GetFreeFiscalMemory();
			// Any non-negative reply, including 0, is returned. Negative replies take the error
			// branch.
			if (codeResponse >= 0)
				return codeResponse;
			else
			{
				// Same error mapping as getData: magnitudes above 10 become JPOS_E_EXTENDED.
				int typeError = getCodeError(codeResponse);
				int cRes = (-1) * codeResponse;
				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}                   
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}   

	public String getReservedWord() throws JposException
	{
		mydebug("Jpos method called: getReservedWord()");
		return reservedWord;
	}

	public int getSlipSelection() throws JposException
	{
		mydebug("Jpos method called: getSlipSelection()");
		return slipSelection;
	}

	public boolean getSlpEmpty() throws JposException
	{
		mydebug("Jpos method called: getSlpEmpty()");
		// true when GetRecJrnState returns 6 or 7
		if (!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}                  

		// Without a slip empty sensor the result is false and GetRecJrnState is not called.
		if(!capSlpEmptySensor)
			return capSlpEmptySensor;
		else
		{
			/* Reseteaza level-ul la eroare */
			resetErrorLevel();
			// Negative replies are mapped to exceptions as in getData; the non-negative values are
			// read as described below.
			int codeResponse = epsonCashUtil7.GetRecJrnState();
			if (codeResponse < 0)
			{
				int typeError = getCodeError(codeResponse);
				int cRes = (-1) * codeResponse;
				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}                   
			}
			boolean slpEmpty = false;
			// Any non-negative reply other than 6 or 7, such as 0, reports the slip as not empty.
			if (codeResponse == 6 || codeResponse == 7) {
				slpEmpty = true;
			}
			return slpEmpty;
		}
	}
}
