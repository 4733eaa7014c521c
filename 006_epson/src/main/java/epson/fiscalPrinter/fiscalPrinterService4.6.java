package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil4;
import java.text.DecimalFormat;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * JavaPOS fiscal printer service. Capability and setting properties come from fields with no
 * device access. The status getters query epsonCashUtil4 only while deviceEnabled is true and
 * throw JPOS_E_DISABLED otherwise. Negative library codes are turned into exceptions. Codes below
 * -10 become JPOS_E_EXTENDED with the mapped code as the extended code, and codes from -1 to -10
 * are thrown as the mapped code itself.
 */
public class fiscalPrinterService4 extends DeviceService implements
		FiscalPrinterService111 {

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
    private int printerState;
    private int quantityDecimalPlace;
    private int quantityLength;
    private int slipSelection;
    private String errorString;
    private String predefinedPaymentLines;
    private String reservedWord;
	/**
	 * Receipt number kept for data item 20, as a four-digit string. It is read only while
	 * isFiscalRecNumOk is true, so the default "0000" is never returned as it stands.
	 */
	private String fiscalRecNumber = "0000";
	/**
	 * Starts false so that the first request for item 20 goes through getCurrentFiscalRecNum
	 * instead of using the default number.
	 */
	private boolean isFiscalRecNumOk = false;

	/**
	 * Returns whether the printer uses a reserved word.
	 * 
	 * @return The reserved word capability.
	 */
	public boolean getCapReservedWord() throws JposException {
		mydebug("Jpos method called: getCapReservedWord()");
		return capReservedWord;
	}

	/**
	 * Returns whether header lines can be set.
	 * 
	 * @return <i>true</i> if header lines can be set, <i>false</i> otherwise.
	 */
	public boolean getCapSetHeader() throws JposException {
		mydebug("Jpos method called: getCapSetHeader()");
		return capSetHeader;
	}

	public boolean getCapSetPOSID() throws JposException {
		mydebug("Jpos method called: getCapSetPOSID()");
		return capSetPOSID;
	}

	/**
	 * Returns whether the store fiscal ID can be set.
	 * 
	 * @return <i>true</i> if SetStoreFiscalID is supported, <i>false</i>
	 *         otherwise.
	 */
	public boolean getCapSetStoreFiscalID() throws JposException {
		mydebug("Jpos method called: getCapSetStoreFiscalID()");
		return capSetStoreFiscalID;
	}

	/**
	 * Returns whether trailer lines can be set.
	 * 
	 * @return <i>true</i> if trailer lines can be set, <i>false</i> otherwise.
	 */
	public boolean getCapSetTrailer() throws JposException {
		mydebug("Jpos method called: getCapSetTrailer()");
		return capSetTrailer;
	}

	/**
	 * Returns whether the VAT table can be set.
	 * 
	 * @return <i>true</i> if the VAT table can be set, <i>false</i> otherwise.
	 */
	public boolean getCapSetVatTable() throws JposException {
		mydebug("Jpos method called: getCapSetVatTable()");
		return capSetVatTable;
	}

	/**
	 * Determines if there is an empty sensor on the slip station.
	 * 
	 * @return True if the slip station has an empty sensor, otherwise - false.
	 */
	public boolean getCapSlpEmptySensor() throws JposException {
		mydebug("Jpos method called: getCapSlpEmptySensor()");
		return capSlpEmptySensor;
	}

	/**
	 * Returns whether fiscal documents on the slip station are supported.
	 * 
	 * @return True if fiscal documents are supported, otherwise - false.
	 */
	public boolean getCapSlpFiscalDocument() throws JposException {
		mydebug("Jpos method called: getCapSlpFiscalDocument()");
		return capSlpFiscalDocument;
	}

	/**
	 * Returns the full slip capability.
	 * 
	 * @return The full slip capability.
	 */
	public boolean getCapSlpFullSlip() throws JposException {
		mydebug("Jpos method called: getCapSlpFullSlip()");
		return capSlpFullSlip;
	}

	/**
	 * Determines if there is a near-end sensor on the slip station.
	 * 
	 * @return True if the slip station has a near-end sensor, otherwise -
	 *         false.
	 */
	public boolean getCapSlpNearEndSensor() throws JposException {
		mydebug("Jpos method called: getCapSlpNearEndSensor()");
		return capSlpNearEndSensor;
	}

	/**
	 * Determines if the fiscal printer has a slip station.
	 * 
	 * @return True if the fiscal printer has a slip station, otherwise - false.
	 */
	public boolean getCapSlpPresent() throws JposException {
		mydebug("Jpos method called: getCapSlpPresent()");
		return capSlpPresent;
	}

	/**
	 * Returns the slip validation capability.
	 * 
	 * @return The slip validation capability.
	 */
	public boolean getCapSlpValidation() throws JposException {
		mydebug("Jpos method called: getCapSlpValidation()");
		return capSlpValidation;
	}

	/**
	 * Returns whether subtotal amount adjustments are supported.
	 * 
	 * @return True if subtotal amount adjustments are supported, otherwise -
	 *         false.
	 */
	public boolean getCapSubAmountAdjustment() throws JposException {
		mydebug("Jpos method called: getCapSubAmountAdjustment()");
		return capSubAmountAdjustment;
	}

	/**
	 * Returns whether subtotal percent adjustments are supported.
	 * 
	 * @return True if subtotal percent adjustments are supported, otherwise -
	 *         false.
	 */
	public boolean getCapSubPercentAdjustment() throws JposException {
		mydebug("Jpos method called: getCapSubPercentAdjustment()");
		return capSubPercentAdjustment;
	}

	/**
	 * Returns whether subtotals are supported.
	 * 
	 * @return True if subtotals are supported, otherwise - false.
	 */
	public boolean getCapSubtotal() throws JposException {
		mydebug("Jpos method called: getCapSubtotal()");
		return capSubtotal;
	}

	/**
	 * Returns whether training mode is supported.
	 * 
	 * @return True, if training mode is supported, otherwise - false.
	 */
	public boolean getCapTrainingMode() throws JposException {
		mydebug("Jpos method called: getCapTrainingMode()");
		return capTrainingMode;
	}

	/**
	 * Determines if the printer is capable to validate the journal.
	 * 
	 * @return <i>true</i> if the journal can be validated, <i>false</i>
	 *         otherwise.
	 */
	public boolean getCapValidateJournal() throws JposException {
		mydebug("Jpos method called: getCapValidateJournal()");
		return capValidateJournal;
	}

	/**
	 * Returns whether X reports are supported.
	 * 
	 * @return True, if X reports are supported, otherwise - false.
	 */
	public boolean getCapXReport() throws JposException {
		mydebug("Jpos method called: getCapXReport()");
		return capXReport;
	}

	/**
	 * Returns whether the printer checks the total passed to the ending
	 * methods.
	 * 
	 * @return True, if the total is checked, otherwise - false.
	 */
	public boolean getCheckTotal() throws JposException {
		mydebug("Jpos method called: getCheckTotal()");
		return checkTotal;
	}

	/**
	 * Returns the configured country code.
	 * 
	 * @return The currently configured country code.
	 */
	public int getCountryCode() throws JposException {
		mydebug("Jpos method called: getCountryCode()");
		return countryCode;
	}

	/**
	 * Returns the state of the cover (open/closed). Returns <i>false</i> while
	 * the device is disabled.
	 * 
	 * @return <i>true</i> if printer cover is opened, <i>false</i> otherwise.
	 */
	public boolean getCoverOpen() throws JposException {
		mydebug("Jpos method called: getCoverOpen()");
		boolean coverOpen = false;
		if (deviceEnabled) {
			resetErrorLevel();
			int codeResponse = epsonCashUtil4.GetPrinterState();
			// Only a printer state of exactly 0 counts as an open cover. A negative value is an
			// error and throws; any other value reports the cover closed.
			if (codeResponse < 0) {
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				if (cRes > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED,
							typeError);
				}
				mydebug("Jpos Exception: " + typeError);
				throw new JposException(typeError);
			}
			if (codeResponse == 0) {
				coverOpen = true;
			}
		}
		return coverOpen;
	}

	/**
	 * Reads the requested data item from the printer and stores it in
	 * <i>strings[0]</i>. Throws an exception when the device is disabled or
	 * the item could not be obtained.
	 * 
	 * @param dataType
	 *            The data item code to retrieve.
	 * @param values
	 *            Optional arguments; only the first one is logged.
	 * @param strings
	 *            Receives the retrieved value in its first element.
	 */
	public void getData(int dataType, int[] values, String[] strings)
			throws JposException {
		// values must hold at least one element, because this log line reads values[0] before
		// anything else. A null or empty array throws here, before the enabled check.
		mydebug("Jpos method called: getData(), arguments: " + dataType + ","
				+ values[0]);
		if (deviceEnabled) {
			String value = "";
			// Stays -1 unless a case stores a value. An unknown dataType, an empty answer from the
			// library or a failed state check all end in the exception below, and strings[0] is
			// written only on success.
			int codeResponse = -1;
			// dataType holds a fiscal printer data item code
			switch (dataType) {
			case 1:
				// The current total is read only in printer states 2, 3 and 4. In any other state
				// the request fails without calling the library.
				if (printerState == 2
						|| printerState == 4
						|| printerState == 3) {
					// The library string is passed on as it is, without parsing or formatting.
					value = epsonCashUtil4.GetCurrentTotal();
					if (!value.equals("")) {
						strings[0] = value;
						codeResponse = 1;
					}
				}
				break;
			case 2:
				value = epsonCashUtil4.GetDailyTotal();
				if (!value.equals("")) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;
			case 3:
				value = epsonCashUtil4.GetFiscalRecNumber();
				if (!value.equals("")) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;
			case 4:
				value = epsonCashUtil4.GetRefundTotal();
				if (!value.equals("")) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;
			case 5:
				// The unpaid amount is read only in printer states 2 and 3, a narrower set than
				// item 1.
				if (printerState == 2
						|| printerState == 3) {
					value = epsonCashUtil4.GetNotPaidAmount();
					if (!value.equals("")) {
						strings[0] = value;
						codeResponse = 1;
					}
				}
				break;
			case 6:
				value = epsonCashUtil4.GetFiscalRecVoidNumber();
				if (!value.equals("")) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;
			case 7:
				value = epsonCashUtil4.GetZreportNumber();
				if (!value.equals("")) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;
			case 8:
				value = epsonCashUtil4.GetGrandTotal();
				if (!value.equals("")) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;
			case 9:
				value = epsonCashUtil4.GetFiscal_ID();
				if (!value.equals("")) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;
			case 10:
				value = epsonCashUtil4.GetFirmware();
				// A length above zero is the same test as the non-empty check used by the other
				// cases.
				if (value.length() > 0) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;
			case 18:
				// Items 18 and 19 need slip fiscal document support. Without it they fail without
				// calling the library.
				if (capSlpFiscalDocument) {
					value = epsonCashUtil4.GetFiscalDocNumber();
					if (!value.equals("")) {
						strings[0] = value;
						codeResponse = 1;
					}
				}
				break;
			case 19:
				if (capSlpFiscalDocument) {
					value = epsonCashUtil4.GetFiscalDocVoidNumber();
					if (!value.equals("")) {
						strings[0] = value;
						codeResponse = 1;
					}
				}
				break;
			case 20:
				// With a known number, the stored value minus one is returned, zero-padded to four
				// digits: "0042" gives 41 and then "0041". The printer is not asked.
				if (isFiscalRecNumOk) {
					int lastNum = 0;
					int nextNum = 0;
					String sLastNum = "";
					try {
						nextNum = Integer.parseInt(fiscalRecNumber);
						lastNum = nextNum - 1;
						DecimalFormat formatter = new DecimalFormat("0000");
						sLastNum = formatter.format(lastNum);
					} catch (Exception e) {

					}
					strings[0] = sLastNum;
					codeResponse = 1;
				}else{
					// Without a known number, getCurrentFiscalRecNum is called first and, as
					// above, the number before fiscalRecNumber is returned. If the flag is still
					// false afterwards, the request fails.
					getCurrentFiscalRecNum();
					if (isFiscalRecNumOk) {
						try {
							strings[0] = new DecimalFormat("0000").format(Integer.parseInt(fiscalRecNumber) - 1);
						} catch (Exception e) {
							strings[0] = "";
						}
						codeResponse = 1;
					}
				}
				break;				
			case 21:
				value = epsonCashUtil4.GetDailyFiscalRecVoidNumber();
				if (!value.equals("")) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;

			// Cases are matched by value, so their order in the switch has no effect.
			case 28:
				value = epsonCashUtil4.GetDescriptionMaxLenght();
				if (!value.equals("")) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;
			case 24:
				value = epsonCashUtil4.GetDailyNonFiscalRecNumber();
				if (!value.equals("")) {
					strings[0] = value;
					codeResponse = 1;
				}
				break;
			default:
				break;
			}
			// Codes below zero always throw here. The -1 left by a case without a value has
			// magnitude 1, so it is thrown as a plain error rather than JPOS_E_EXTENDED.
			if (codeResponse < 0) {
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				if (cRes > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED,
							typeError);
				}
				mydebug("Jpos Exception: " + typeError);
				throw new JposException(typeError);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Retrieves the date and time from the fiscal printer, converted with
	 * convertDateFromNativeLib().
	 * 
	 * @param dates
	 *            Receives the date and time in its first element.
	 */
	public void getDate(String[] dates) throws JposException {
		mydebug("Jpos method called: getDate()");
		if (deviceEnabled) {
			String strResponse = epsonCashUtil4.GetPrinterDate();
			// Both the raw library answer and its converted form must be non-empty. If either is
			// empty, JPOS_E_ILLEGAL is thrown and dates is left untouched.
			if (!strResponse.equals("")) {
				strResponse = convertDateFromNativeLib(strResponse);				
				if (!strResponse.equals("")) {
					dates[0] = strResponse;
				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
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
	 * Determines whether the fiscal day has been opened.
	 * 
	 * @return <i>true</i> if day is opened, <i>false</i> otherwise.
	 */
	public boolean getDayOpened() throws JposException {
		mydebug("Jpos method called: getDayOpened()");
		if (deviceEnabled) {
			resetErrorLevel();
			boolean dayOpened = false;
			// Negative values are errors, zero means the day is closed and any positive value
			// means it is open.
			int codeResponse = epsonCashUtil4.GetFiscalDayState();
			if (codeResponse < 0) {
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				if (cRes > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED,
							typeError);
				}
				mydebug("Jpos Exception: " + typeError);
				throw new JposException(typeError);
			}
			if (codeResponse > 0) {
				dayOpened = true;
			}
			return dayOpened;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Returns the maximum length of fiscal receipt descriptions.
	 * 
	 * @return The maximum description length.
	 */
	public int getDescriptionLength() throws JposException {
		mydebug("Jpos method called: getDescriptionLength()");
		return descriptionLength;
	}

	/**
	 * Returns whether receipt duplication is set.
	 * 
	 * @return <i>true</i> if receipts duplication is set, <i>false</i>
	 *         otherwise.
	 */
	public boolean getDuplicateReceipt() throws JposException {
		mydebug("Jpos method called: getDuplicateReceipt()");
		return duplicateReceipt;
	}

	/**
	 * Returns the error level of the current error.
	 * 
	 * @return The current error level.
	 */
	public int getErrorLevel() throws JposException {
		mydebug("Jpos method called: getErrorLevel()");
		return errorLevel;
	}

	/**
	 * Returns the output ID of the request that caused the error.
	 * 
	 * @return The output ID of the failed request.
	 */
	public int getErrorOutID() throws JposException {
		mydebug("Jpos method called: getErrorOutID()");
		return errorOutID;
	}

	/**
	 * Returns the state of the printer when the error occurred.
	 * 
	 * @return The printer state at the time of the error.
	 */
	public int getErrorState() throws JposException {
		mydebug("Jpos method called: getErrorState()");
		return errorState;
	}

	/**
	 * Returns the station on which the error occurred. Fails when there is no
	 * error.
	 * 
	 * @return The station on which the error occurred.
	 */
	public int getErrorStation() throws JposException {
		mydebug("Jpos method called: getErrorStation()");
		// Only meaningful while an error is pending, so this throws JPOS_E_ILLEGAL when errorLevel
		// is JPOS_EL_NONE. getErrorString follows the same rule.
		if (errorLevel != JposConst.JPOS_EL_NONE) {
			return errorStation;
		}
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/**
	 * Returns the description of the current error. Fails when there is no
	 * error.
	 * 
	 * @return The error description string.
	 */
	public String getErrorString() throws JposException {
		mydebug("Jpos method called: getErrorString()");
		if (errorLevel != JposConst.JPOS_EL_NONE) {
			return errorString;
		}
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/**
	 * Returns the flag-when-idle setting.
	 * 
	 * @return The flag-when-idle setting.
	 */
	public boolean getFlagWhenIdle() throws JposException {
		mydebug("Jpos method called: getFlagWhenIdle()");
		return flagWhenIdle;
	}

	/**
	 * Indicates whether the journal is out of paper. Returns <i>false</i>
	 * without a journal empty sensor.
	 * 
	 * @return <i>true</i> if journal is empty, <i>false</i> otherwise.
	 */
	public boolean getJrnEmpty() throws JposException {
		mydebug("Jpos method called: getJrnEmpty()");
		if (deviceEnabled) {
			if (capJrnEmptySensor) {
				resetErrorLevel();
				boolean jrnEmpty = false;
				// GetJournalState feeds both journal getters: 0 reads as empty here, and 1 reads
				// as near end in getJrnNearEnd. Other non-negative values report neither.
				int codeResponse = epsonCashUtil4.GetJournalState();
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,
								typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
				if (codeResponse == 0) {
					jrnEmpty = true;
				}
				return jrnEmpty;
			}
			return capJrnEmptySensor;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Indicates whether the journal paper is near its end. Returns
	 * <i>false</i> without a journal near-end sensor.
	 * 
	 * @return <i>true</i> if the journal paper is near its end, <i>false</i>
	 *         otherwise.
	 */
	public boolean getJrnNearEnd() throws JposException {
		mydebug("Jpos method called: getJrnNearEnd()");
		if (deviceEnabled) {
			if (capJrnNearEndSensor) {
				resetErrorLevel();
				boolean jrnNearEnd = false;
				int codeResponse = epsonCashUtil4.GetJournalState();
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,
								typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
				// Only 1 counts as near end, so 0, which getJrnEmpty reads as empty, returns false
				// here.
				if (codeResponse == 1) {
					jrnNearEnd = true;
				}
				return jrnNearEnd;
			}
			return capJrnNearEndSensor;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Returns the maximum message length.
	 * 
	 * @return The maximum number of characters allowed for a message.
	 */
	public int getMessageLength() throws JposException {
		mydebug("Jpos method called: getMessageLength()");
		return messageLength;
	}

	/**
	 * Returns the number of header lines.
	 * 
	 * @return The number of header lines.
	 */
	public int getNumHeaderLines() throws JposException {
		mydebug("Jpos method called: getNumHeaderLines()");
		return numHeaderLines;
	}

	/**
	 * Returns the number of trailer lines.
	 * 
	 * @return The number of trailer lines.
	 */
	public int getNumTrailerLines() throws JposException {
		mydebug("Jpos method called: getNumTrailerLines()");
		return numTrailerLines;
	}

	/**
	 * Returns the number of VAT rates that the printer is able to support.
	 * 
	 * @return The number of VAT rates that the printer is able to support.
	 */
	public int getNumVatRates() throws JposException {
		mydebug("Jpos method called: getNumVatRates()");
		return numVatRates;
	}

	public int getOutputID() throws JposException {
		mydebug("Jpos method called: getOutputID()");
		return outputID;
	}

	/**
	 * This property contains the value of the most recently set power
	 * notification request.
	 * 
	 * @return The power notification setting.
	 */
	public int getPowerNotify() throws JposException {
		mydebug("Jpos method called: getPowerNotify()");
		return this.powerNotify;
	}

	/**
	 * Returns the current power state.
	 * 
	 * @return The current power state.
	 */
	public int getPowerState() throws JposException {
		mydebug("Jpos method called: getPowerState()");
		return this.powerState;
	}

	/**
	 * Returns the predefined payment lines. Fails when they are not supported.
	 * 
	 * @return The predefined payment lines.
	 */
	public String getPredefinedPaymentLines() throws JposException {
		mydebug("Jpos method called: getPredefinedPaymentLines()");
		if (capPredefinedPaymentLines) {
			return predefinedPaymentLines;
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Returns the state of the printer. Fails when the device is disabled.
	 * 
	 * @return The printer state.
	 */
	public int getPrinterState() throws JposException {
		mydebug("Jpos method called: getPrinterState()");
		if (deviceEnabled) {
			// Returns the cached field; the printer is not queried.
			return printerState;
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);

	}

	/**
	 * Returns the number of decimal places used for quantities.
	 * 
	 * @return The number of decimal places used for quantities.
	 */
	public int getQuantityDecimalPlaces() throws JposException {
		mydebug("Jpos method called: getQuantityDecimalPlaces()");
		return quantityDecimalPlace;
	}

	/**
	 * Returns the maximum number of quantity digits.
	 * 
	 * @return The maximum number of quantity digits.
	 */
	public int getQuantityLength() throws JposException {
		mydebug("Jpos method called: getQuantityLength()");
		return quantityLength;
	}

	/**
	 * Indicates whether the receipt station is out of paper. Returns
	 * <i>false</i> without a receipt empty sensor.
	 * 
	 * @return <i>true</i> if receipt is empty, <i>false</i> otherwise.
	 */
	public boolean getRecEmpty() throws JposException {
		mydebug("Jpos method called: getRecEmpty()");
		if (deviceEnabled) {
			if (capRecEmptySensor) {
				resetErrorLevel();
				boolean recEmpty = false;
				// GetReceiptState feeds both receipt getters in the same way as the journal: 0 is
				// empty and 1 is near end.
				int codeResponse = epsonCashUtil4.GetReceiptState();
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,
								typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
				if (codeResponse == 0) {
					recEmpty = true;
				}
				return recEmpty;
			}
			// Reached only when capRecEmptySensor is false, so this always returns false.
			return capRecEmptySensor;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Indicates whether the receipt paper is near its end. Returns
	 * <i>false</i> without a receipt near-end sensor.
	 * 
	 * @return <i>true</i> if the receipt paper is near its end, <i>false</i>
	 *         otherwise.
	 */
	public boolean getRecNearEnd() throws JposException {
		mydebug("Jpos method called: getRecNearEnd()");
		if (deviceEnabled) {
			if (capRecNearEndSensor) {
				resetErrorLevel();
				boolean recNearEnd = false;
				int codeResponse = epsonCashUtil4.GetReceiptState();
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,
								typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
				// Only 1 counts as near end, so 0, which getRecEmpty reads as empty, returns false
				// here.
				if (codeResponse == 1) {
					recNearEnd = true;
				}
				return recNearEnd;
			}
			// Reached only when capRecNearEndSensor is false, so this always returns false.
			return capRecNearEndSensor;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Returns the remaining fiscal memory reported by the printer.
	 * 
	 * @return The remaining fiscal memory.
	 */
	public int getRemainingFiscalMemory() throws JposException {
		mydebug("Jpos method called: getRemainingFiscalMemory()");
		if (deviceEnabled) {
			if (capRemainingFiscalMemory) {
				int codeResponse = epsonCashUtil4.GetFreeFiscalMemory();
				// Only a positive result is returned as memory. Zero is never returned: it goes
				// down the error path with magnitude 0 and is thrown as a plain error, like a
				// small negative code.
				if (codeResponse > 0) {
					return codeResponse;
				}
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				if (cRes > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED,
							typeError);
				}
				mydebug("Jpos Exception: " + typeError);
				throw new JposException(typeError);
			}
			// Without the remaining fiscal memory capability, the call fails with JPOS_E_ILLEGAL
			// even though the device is enabled.
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

	}

	/**
	 * Returns the reserved word.
	 * 
	 * @return The reserved word.
	 */
	public String getReservedWord() throws JposException {
		mydebug("Jpos method called: getReservedWord()");
		return reservedWord;
	}

	/**
	 * Returns which slip is currently selected.
	 * 
	 * @return The slip selection.
	 */
	public int getSlipSelection() throws JposException {
		mydebug("Jpos method called: getSlipSelection()");
		return slipSelection;
	}

	/**
	 * This property indicates whether or not a slip is currently flagged as
	 * empty. Returns <i>false</i> without a slip empty sensor.
	 * 
	 * @return <i>True</i> if slip is empty, <i>false</i> otherwise.
	 */
	public boolean getSlpEmpty() throws JposException {
		mydebug("Jpos method called: getSlpEmpty()");
		if (deviceEnabled) {
			if (capSlpEmptySensor) {
				resetErrorLevel();
				boolean slpEmpty = false;
				// The slip state comes from GetRecJrnState. Only 6 and 7 count as empty, and any
				// other non-negative value reports the slip as not empty.
				int codeResponse = epsonCashUtil4.GetRecJrnState();
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,
								typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
				if (codeResponse == 6 || codeResponse == 7) {
					slpEmpty = true;
				}
				return slpEmpty;
			}
			// Reached only when capSlpEmptySensor is false, so this always returns false.
			return capSlpEmptySensor;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

}
