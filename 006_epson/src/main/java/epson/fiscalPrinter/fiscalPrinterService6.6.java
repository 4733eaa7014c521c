/*
 * Answers JavaPOS fiscal printer property and status queries. Capability and configuration values
 * come straight from private fields, while live status and counters come from static calls on
 * epsonCashUtil6, made only while the inherited deviceEnabled flag is true. Those calls return
 * either an int code, where a negative value means failure, or a string, where empty means no
 * data. Failures go through getCodeError and become a JposException: a code whose magnitude is
 * above 10 is raised as extended error 114 carrying the mapped value, and any other as the mapped
 * value itself. getData's receipt-number query shares the fiscalRecNumber and isFiscalRecNumOk
 * state with getCurrentFiscalRecNum.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil6;
import java.text.DecimalFormat;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Most getters log through mydebug and then either return a field or query the printer; the
 * querying ones check deviceEnabled first, so a disabled device fails before any capability test
 * is made.
 */
public class fiscalPrinterService6 extends DeviceService implements FiscalPrinterService111 {

	/**
	 * Capability flags. Several are also gates: the paper-sensor getters return false without
	 * touching the printer when their sensor flag is false, and capRemainingFiscalMemory,
	 * capSlpFiscalDocument and capPredefinedPaymentLines decide whether a query is allowed at all.
	 */
	private boolean capReservedWord;
	private boolean capSetHeader;
	private boolean capSetTrailer;
	private boolean capJrnEmptySensor;
	private boolean capJrnNearEndSensor;
	private boolean capRecEmptySensor;
	private boolean capRecNearEndSensor;
	private boolean capSlpEmptySensor;
	private boolean capSlpFiscalDocument;
	private boolean capSlpValidation;
	private boolean capSlpNearEndSensor;
	private boolean capValidateJournal;
	private boolean capSubAmountAdjustment;
	private boolean capSubPercentAdjustment;
	private boolean capSubtotal;
	private boolean capTrainingMode;
	private boolean capXReport;
	private boolean capRemainingFiscalMemory;
	private boolean capSetPOSID;
	private boolean capSetStoreFiscalID;
	private boolean capSetVatTable;
	private boolean capSlpFullSlip;
	private boolean capSlpPresent;
	private boolean capPredefinedPaymentLines;

	private boolean checkTotal;
	private boolean duplicateReceipt;
	private boolean flagWhenIdle;
	private boolean slpEmpty;

	private int countryCode;
	private int descriptionLength;
	/**
	 * getErrorStation and getErrorString throw JPOS_E_ILLEGAL while this equals 1 and return their
	 * fields for any other value.
	 */
	private int errorLevel;
	private int errorOutID;
	private int errorState;
	private int errorStation;
	private int messageLength;
	private int numHeaderLines;
	private int numTrailerLines;
	private int numVatRates;

	private int powerState;
	/**
	 * Cached state read by getPrinterState without a device call, and used by getData as a gate:
	 * current total (type 1) needs state 2, 3 or 4, and the not-paid amount (type 5) needs 2 or 3.
	 */
	private int printerState;
	private int quantityDecimalPlace;
	private int quantityLength;
	private int slipSelection;

	private String errorString;
	private String predefinedPaymentLines;
	private String reservedWord;
	private int outputID;
	
	/**
	 * Starts at 0 and is returned as stored by getPowerNotify.
	 */
	private int powerNotify = 0;

	/**
	 * Four-digit text of the next fiscal receipt number. getData type 0x14 parses it and reports
	 * the number one below it, so "0042" is reported as "0041".
	 */
	private String fiscalRecNumber = "0000";
	/**
	 * When false, getData type 0x14 first calls getCurrentFiscalRecNum and uses fiscalRecNumber
	 * only if this flag has become true.
	 */
	private boolean isFiscalRecNumOk=false;

	
	public boolean getCapReservedWord() throws JposException
	{
		mydebug("Jpos method called: getCapReservedWord()");
		return capReservedWord;
	}

	public boolean getCapSetHeader() throws JposException
	{
		mydebug("Jpos method called: getCapSetHeader()");
		return capSetHeader;
	}

	public boolean getCapSetPOSID() throws JposException
	{
		mydebug("Jpos method called: getCapSetPOSID()");
		return capSetPOSID;
	}

	public boolean getCapSetStoreFiscalID() throws JposException
	{
		mydebug("Jpos method called: getCapSetStoreFiscalID()");
		return capSetStoreFiscalID;
	}

	public boolean getCapSetTrailer() throws JposException
	{
		mydebug("Jpos method called: getCapSetTrailer()");
		return capSetTrailer;
	}

	public boolean getCapSetVatTable() throws JposException
	{
		mydebug("Jpos method called: getCapSetVatTable()");
		return capSetVatTable;
	}

	public boolean getCapSlpEmptySensor() throws JposException
	{
		mydebug("Jpos method called: getCapSlpEmptySensor()");
		return capSlpEmptySensor;
	}

	public boolean getCapSlpFiscalDocument() throws JposException
	{
		mydebug("Jpos method called: getCapSlpFiscalDocument()");
		return capSlpFiscalDocument;
	}

	public boolean getCapSlpFullSlip() throws JposException
	{
		mydebug("Jpos method called: getCapSlpFullSlip()");
		return capSlpFullSlip;
	}

	public boolean getCapSlpNearEndSensor() throws JposException
	{
		mydebug("Jpos method called: getCapSlpNearEndSensor()");
		return capSlpNearEndSensor;
	}

	public boolean getCapSlpPresent() throws JposException
	{
		mydebug("Jpos method called: getCapSlpPresent()");
		return capSlpPresent;
	}

	public boolean getCapSlpValidation() throws JposException
	{
		mydebug("Jpos method called: getCapSlpValidation()");
		return capSlpValidation;
	}

	public boolean getCapSubAmountAdjustment() throws JposException
	{
		mydebug("Jpos method called: getCapSubAmountAdjustment()");
		return capSubAmountAdjustment;
	}

	public boolean getCapSubPercentAdjustment() throws JposException
	{
		mydebug("Jpos method called: getCapSubPercentAdjustment()");
		return capSubPercentAdjustment;
	}

	public boolean getCapSubtotal() throws JposException
	{
		mydebug("Jpos method called: getCapSubtotal()");
		return capSubtotal;
	}

	public boolean getCapTrainingMode() throws JposException
	{
		mydebug("Jpos method called: getCapTrainingMode()");
		return capTrainingMode;
	}

	public boolean getCapValidateJournal() throws JposException
	{
		mydebug("Jpos method called: getCapValidateJournal()");
		return capValidateJournal;
	}

	public boolean getCapXReport() throws JposException
	{
		mydebug("Jpos method called: getCapXReport()");
		return capXReport;
	}

	public boolean getCheckTotal() throws JposException
	{
		mydebug("Jpos method called: getCheckTotal()");
		return checkTotal;
	}

	
	public int getCountryCode() throws JposException
	{
		mydebug("Jpos method called: getCountryCode()");
		return countryCode;
	}

	/**
	 * Never throws. When disabled, or when the state call returns anything but 0, including a
	 * negative error code, the result is false.
	 */
	public boolean getCoverOpen() throws JposException
	{
		mydebug("Jpos method called: getCoverOpen()");
		boolean coverOpen = false;
		// resetErrorLevel runs before the native query, so the error level reflects this call.
		if(super.deviceEnabled)
		{
			resetErrorLevel();
			int codeResponse = epsonCashUtil6.GetPrinterState();
			if (codeResponse == 0)
				coverOpen = true;
		}
		return coverOpen;
	}

	/**
	 * Writes the value selected by type into ct[0] as text. amount is only read for the log line,
	 * but that read means it must be non-null and have at least one element. Unknown types, failed
	 * state or capability gates, and empty strings all leave codeResponse at -1 and end in an
	 * exception.
	 */
	public void getData(int type, int[] amount, String[] ct)
			throws JposException
	{
		mydebug("Jpos method called: getData(), arguments: " + type + "," + amount[0]);

		if(super.deviceEnabled)
		{
			String S = "";
			// Only ever -1 or 1 in this method: each case that gets a non-empty string sets it to
			// 1, and every other path keeps -1.
			int codeResponse = -1;

			switch (type)
			{
			case 1:
				if ((printerState == 2) || (printerState == 4) || (printerState == 3))
				{
					S = epsonCashUtil6.GetCurrentTotal();
					if (!S.equals(""))
					{
						ct[0] = S;
						codeResponse = 0x01;
					}
				}
				break;

			case 2:
				S = epsonCashUtil6.GetDailyTotal();
				if (!S.equals(""))
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;

			case 3:
				S = epsonCashUtil6.GetFiscalRecNumber();
				if (!S.equals(""))
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;

			case 4:
				S = epsonCashUtil6.GetRefundTotal();
				if (!S.equals(""))
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;

			case 5:
				// Stricter than type 1: printerState 4 is not accepted here.
				if ((printerState == 2) || (printerState == 3))
				{
					S = epsonCashUtil6.GetNotPaidAmount();
					if (!S.equals(""))
					{
						ct[0] = S;
						codeResponse = 0x01;
					}
				}
				break;

			case 6:
				S = epsonCashUtil6.GetFiscalRecVoidNumber();
				if (!S.equals(""))
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;

			case 7:
				S = epsonCashUtil6.GetZreportNumber();
				if (!S.equals(""))
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;

			case 8:
				S = epsonCashUtil6.GetGrandTotal();
				if (!S.equals(""))
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;

			case 9:
				S = epsonCashUtil6.GetFiscal_ID();
				if (!S.equals(""))
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;

			case 10:
				S = epsonCashUtil6.GetFirmware();
				// For a non-null string this length test is the same as the !equals("") test the
				// other cases use.
				if (S.length() > 0)
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;

			// Case labels mix hex and decimal. 0x12 to 0x15 are 18 to 21 and 0x18 is 24, while the
			// later 28 is 0x1C.
			case 0x12:
				if (capSlpFiscalDocument)
				{
					S = epsonCashUtil6.GetFiscalDocNumber();
					if (!S.equals(""))
					{
						ct[0] = S;
						codeResponse = 0x01;
					}
				}
				break;

			case 0x13:
				if (capSlpFiscalDocument)
				{
					S = epsonCashUtil6.GetFiscalDocVoidNumber();
					if (!S.equals(""))
					{
						ct[0] = S;
						codeResponse = 0x01;
					}
				}
				break;
			case 0x14:
				// Fast path. It trusts the cached number and makes no device call.
				if (isFiscalRecNumOk)
				{
					// the stored number is the next one; report the one before it
					int lastNum = 0;
					int nextNum = 0;
					String sLastNum = "";
					try
					{
						// A parse failure here is swallowed and leaves sLastNum empty. The call
						// still succeeds and returns "" in ct[0].
						nextNum = Integer.parseInt(fiscalRecNumber);
						lastNum = nextNum - 1;
						DecimalFormat formatter = new DecimalFormat("0000");
						sLastNum = formatter.format(lastNum);
					}
					catch (Exception e) {}
					// "0000" gives -1, which DecimalFormat("0000") formats as "-0001".
					ct[0] = sLastNum;
					codeResponse = 0x01;
					
				}
				else
				{
					// The flag is checked again after this call. Only if it is now set is the
					// number before the stored one returned, as the other branch does.
					this.getCurrentFiscalRecNum();
					if (isFiscalRecNumOk)
					{	
						try
						{
							// Same arithmetic as the fast path, for example "0100" becomes "0099".
							// Here a parse failure sets ct[0] to "" explicitly, and the call still
							// counts as a success.
							ct[0] = new DecimalFormat("0000").format(Integer.parseInt(fiscalRecNumber) - 1);
						}
						catch (Exception e) { ct[0] = ""; }
						codeResponse = 0x01;
					}
				}
				break;
				
			case 0x15:
				S = epsonCashUtil6.GetDailyFiscalRecVoidNumber();
				if (!S.equals(""))
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;

			case 0x18:
				S = epsonCashUtil6.GetDailyNonFiscalRecNumber();
				if (!S.equals(""))
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;

			case 28:
				S = epsonCashUtil6.GetDescriptionMaxLenght();
				if (!S.equals(""))
				{
					ct[0] = S;
					codeResponse = 0x01;
				}
				break;
			}

			// Worked example: any failed lookup leaves -1, so cRes is 1. That is not above 10, so
			// the plain JposException carrying getCodeError(-1) is thrown.
			if (codeResponse < 0)
			{
				int typeError = getCodeError(codeResponse);
				// Error codes are negative, so the magnitude is compared. For example -12 gives
				// 12, which is above 10, so JPOS_E_EXTENDED (114) is thrown with the mapped code
				// as its extended value.
				int cRes = -codeResponse;
				if (cRes>10){
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
					JposException ex = new JposException(114, typeError);
					throw ex;
				}
				else{
					mydebug("Jpos Exception: " + typeError);
					JposException ex = new JposException(typeError);
					throw ex;
				}
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Writes the converted printer date into date[0]. An empty reply from the printer, or an empty
	 * result from convertDateFromNativeLib, both throw JPOS_E_ILLEGAL, and date[0] is left
	 * unchanged.
	 */
	public void getDate(String[] date) throws JposException
	{
		mydebug("Jpos method called: getDate()");

		if(super.deviceEnabled)
		{
			String strResponse = epsonCashUtil6.GetPrinterDate();
			if (!strResponse.equals(""))
			{
				// Runs only on a non-empty reply. The converter's own empty result is then treated
				// as a failure too.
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
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Maps GetFiscalDayState as follows: a negative value is an error, zero means closed and a
	 * positive value means open. For example -3 throws the plain mapped error and 2 returns true.
	 */
	public boolean getDayOpened() throws JposException
	{
		mydebug("Jpos method called: getDayOpened()");
		if(super.deviceEnabled){
			resetErrorLevel();
			int codeResponse = epsonCashUtil6.GetFiscalDayState();
			
			// The same threshold as elsewhere: -11 and below are raised as extended errors, and -1
			// to -10 as plain ones.
			if (codeResponse < 0){

				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				if (cRes>10){
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
					JposException ex = new JposException(114, typeError);
					throw ex;
				}
				else{
					mydebug("Jpos Exception: " + typeError);
					JposException ex = new JposException(typeError);
					throw ex;
				}
			}
			
			boolean dayOpened = false;
			
			if (codeResponse > 0)
				dayOpened = true;
			
			return dayOpened;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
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
	 * Unlike most getters, this one does not check deviceEnabled. It only checks errorLevel.
	 */
	public int getErrorStation() throws JposException
	{
		mydebug("Jpos method called: getErrorStation()");
		if (errorLevel != 1)
			return errorStation;
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	public String getErrorString() throws JposException
	{
		mydebug("Jpos method called: getErrorString()");
		if (errorLevel != 1)
			return errorString;
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	public boolean getFlagWhenIdle() throws JposException
	{
		mydebug("Jpos method called: getFlagWhenIdle()");
		return flagWhenIdle;
	}

	/**
	 * Without the sensor capability it returns false at once, with no resetErrorLevel and no
	 * device call. With the sensor, a GetJournalState result of 0 means empty.
	 */
	public boolean getJrnEmpty() throws JposException
	{
		mydebug("Jpos method called: getJrnEmpty()");

		if(super.deviceEnabled)
		{
			// capJrnEmptySensor is false on this branch, so returning it returns false.
			if(!capJrnEmptySensor)
				return capJrnEmptySensor;
			else
			{
				resetErrorLevel();
				boolean jrnEmpty = false;
				int codeResponse = epsonCashUtil6.GetJournalState();
				if (codeResponse < 0)
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes>10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						JposException ex = new JposException(114, typeError);
						throw ex;
					}
					else{
						mydebug("Jpos Exception: " + typeError);
						JposException ex = new JposException(typeError);
						throw ex;
					}
				}

				// Any other non-negative code, including 1, which getJrnNearEnd reads as near end,
				// gives false here.
				if (codeResponse == 0)
					jrnEmpty = true;

				return jrnEmpty;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Calls the same GetJournalState as getJrnEmpty but tests a different code, so each getter
	 * makes its own device call.
	 */
	public boolean getJrnNearEnd() throws JposException
	{
		mydebug("Jpos method called: getJrnNearEnd()");

		if(super.deviceEnabled)
		{
			if(!capJrnNearEndSensor)
				return capJrnNearEndSensor;
			else
			{
				resetErrorLevel();
				boolean jrnNearEnd = false;
				int codeResponse = epsonCashUtil6.GetJournalState();
				if (codeResponse < 0)
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes>10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						JposException ex = new JposException(114, typeError);
						throw ex;
					}
					else{
						mydebug("Jpos Exception: " + typeError);
						JposException ex = new JposException(typeError);
						throw ex;
					}
				}

				// Only code 1 means near end, so an empty journal (0) reports false here.
				if (codeResponse == 1)
					jrnNearEnd = true;

				return jrnNearEnd;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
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

		return this.powerNotify;
	}

	public int getPowerState() throws JposException
	{
		mydebug("Jpos method called: getPowerState()");
		return powerState;
	}

	/**
	 * JPOS_E_ILLEGAL when the capability is false. No enabled check is made.
	 */
	public String getPredefinedPaymentLines() throws JposException
	{
		mydebug("Jpos method called: getPredefinedPaymentLines()");
		if(capPredefinedPaymentLines)
			return predefinedPaymentLines;
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Returns the cached field, with no device query, and only while enabled.
	 */
	public int getPrinterState() throws JposException
	{
		mydebug("Jpos method called: getPrinterState()");
		if (super.deviceEnabled)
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

	/**
	 * Same pattern as getJrnEmpty, using GetReceiptState: a missing sensor gives false, a negative
	 * code throws and 0 means empty.
	 */
	public boolean getRecEmpty() throws JposException
	{
		mydebug("Jpos method called: getRecEmpty()");
		if(super.deviceEnabled)
		{
			if(!capRecEmptySensor)
				return capRecEmptySensor;
			else
			{
				resetErrorLevel();
				boolean recEmpty = false;
				int codeResponse = epsonCashUtil6.GetReceiptState();
				if (codeResponse < 0){
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes>10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						JposException ex = new JposException(114, typeError);
						throw ex;
					}
					else{
						mydebug("Jpos Exception: " + typeError);
						JposException ex = new JposException(typeError);
						throw ex;
					}
				}

				if (codeResponse == 0)
					recEmpty = true;

				return recEmpty;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Calls GetReceiptState separately from getRecEmpty. Only code 1 gives true.
	 */
	public boolean getRecNearEnd() throws JposException
	{
		mydebug("Jpos method called: getRecNearEnd()");

		if(super.deviceEnabled)
		{
			if(!capRecNearEndSensor)
				return capRecNearEndSensor;
			else
			{
				resetErrorLevel();
				boolean recNearEnd = false;
				int codeResponse = epsonCashUtil6.GetReceiptState();
				if (codeResponse < 0)
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes>10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						JposException ex = new JposException(114, typeError);
						throw ex;
					}
					else{
						mydebug("Jpos Exception: " + typeError);
						JposException ex = new JposException(typeError);
						throw ex;
					}
				}

				if (codeResponse == 1)
					recNearEnd = true;

				return recNearEnd;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Checks run in this order: enabled (JPOS_E_DISABLED), then capability (JPOS_E_ILLEGAL), then
	 * the device query.
	 */
	public int getRemainingFiscalMemory() throws JposException
	{
		mydebug("Jpos method called: getRemainingFiscalMemory()");

		if (super.deviceEnabled)
		{
			if (capRemainingFiscalMemory)
			{
				int codeResponse = epsonCashUtil6.GetFreeFiscalMemory();
				// Any non-negative count, including 0, is returned. Negative codes take the error
				// path.
				if (codeResponse >= 0)
					return codeResponse;
				else
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes>10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						JposException ex = new JposException(114, typeError);
						throw ex;
					}
					else{
						mydebug("Jpos Exception: " + typeError);
						JposException ex = new JposException(typeError);
						throw ex;
					}
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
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

	/**
	 * Reads GetRecJrnState rather than a slip-specific status. A missing sensor gives false
	 * without a device call.
	 */
	public boolean getSlpEmpty() throws JposException
	{
		mydebug("Jpos method called: getSlpEmpty()");
		if(super.deviceEnabled)
		{
			if(!capSlpEmptySensor)
				return capSlpEmptySensor;
			else
			{
				resetErrorLevel();
				// This local shadows the slpEmpty field, so the field is not changed by this call.
				boolean slpEmpty = false;
				int codeResponse = epsonCashUtil6.GetRecJrnState();
				if (codeResponse < 0)
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes>10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						JposException ex = new JposException(114, typeError);
						throw ex;
					}
					else{
						mydebug("Jpos Exception: " + typeError);
						JposException ex = new JposException(typeError);
						throw ex;
					}
				}

				// Only codes 6 and 7 count as empty. Every other non-negative code returns false.
				if (codeResponse == 6 || codeResponse == 7)
					slpEmpty = true;

				return slpEmpty;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

}
