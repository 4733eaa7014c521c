package epson.fiscalPrinter;

import static jpos.FiscalPrinterConst.*;
import static jpos.JposConst.*;

import epson.DeviceService;
import epson.epsonCashUtil3;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Fiscal printer service that reaches the device through epsonCashUtil3. A negative driver
 * response becomes a JposException, and most operations first require the device to be enabled.
 */
public class fiscalPrinterService3 extends DeviceService implements FiscalPrinterService111 {

	// Properties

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
	private boolean checkTotal;
	private boolean duplicateReceipt;
	private boolean flagWhenIdle;
	private boolean asyncMode;
	private int capPowerReporting;
	/**
	 * Upper bound for lineNumber in setHeaderLine. Valid lines start at 1.
	 */
	private int numHeaderLines;
	/**
	 * Upper bound for lineNumber in setTrailerLine. Valid lines start at 1.
	 */
	private int numTrailerLines;
	/**
	 * Upper bound for rateIndex in setVatValue. Valid indexes start at 1.
	 */
	private int numVatRates;
	private int powerNotify = 0;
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
	 * Pending asynchronous requests. asyncMode can be switched off only while this is empty.
	 */
	private Vector asyncObjectVector = null;
	/**
	 * StatusUpdateEvents are added here instead of being fired directly.
	 */
	private Vector eventsStatusUpdateQueue = new Vector();

	/**
	 * Code page handed to changeCodePage for every text sent to the printer.
	 */
	private String trueCodePage = "";
	/**
	 * Compared with "03" to decide whether a Z report also reads the closure number and stores
	 * journal files.
	 */
	private String fpCountryCode = "";
	/**
	 * Passed to memoEJFile for each journal index after a Z report when fpCountryCode is "03".
	 */
	private String ejFileName = "";

	/**
	* Prints a Z report on the fiscal printer.
	* 
	* @throws JposException
	*   If the device is disabled, the printer is not in monitor state or the printer reports an error.
	*/
	public void printZReport() throws JposException {
		int codeResponse;
		int typeError;
		int i;

		mydebug("Jpos method called: printZReport()");

		if (deviceEnabled) {
			if (printerState == FPTR_PS_MONITOR) {
				// REPORT only for the duration of the Z report call.
				printerState = FPTR_PS_REPORT;
				resetErrorLevel();

				i = 0;

				String lastClosure = "";

				// for country code 03, get the next closure before printing
				if (fpCountryCode.equals("03")) {
					// Read before Z_report runs, so the closure number later passed to memoEJFile
					// is the one taken before this report.
					lastClosure = getNextClosure();
				}

				codeResponse = epsonCashUtil3.Z_report();

				// printerState goes back to MONITOR before the response is checked. A failed Z
				// report therefore also leaves the printer in monitor state, so the call can be
				// retried.
				printerState = FPTR_PS_MONITOR;

				// Error mapping shared by the driver calls: for a response of magnitude above 10
				// (e.g. -12), getCodeError(-12) becomes the extended code under JPOS_E_EXTENDED.
				// For a smaller one (e.g. -5), getCodeError(-5) becomes the main error code.
				if (codeResponse < 0) {
					typeError = getCodeError(codeResponse);
					if ((-codeResponse) > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					} else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}

				// for country code 03, store the electronic journal files
				if (fpCountryCode.equals("03")) {
					try {
						// Fixed 5000 ms pause between the Z report and the journal store. An
						// interrupted sleep is ignored and the store goes ahead.
						Thread.sleep(5000);
					} catch (Exception e) {
					}

					int response;

					response = 1;

					// memoEJFile is called with index i = 0, 1, 2 and so on for as long as it
					// returns a positive value. A return of 0 ends the loop normally. For example,
					// returns of 1, 1, 0 mean three calls with indexes 0, 1 and 2.
					while (response > 0) {
						response = memoEJFile(ejFileName, lastClosure, i);
						i++;
					}

					// Raised after the Z report has already been printed, and it skips the record
					// number refresh below.
					if (response < 0) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
						throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES);
					}
				}

				// Reached only when the Z report, and the journal store where it applies, both
				// succeeded.
				getCurrentFiscalRecNum(); // update Current Record Number

				return;
			} else {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Resets the fiscal printer following an unrecoverable error.
	* 
	* @throws JposException
	*   If the device is disabled or the printer reports an error.
	*/
	public void resetPrinter() throws JposException {
		int codeResponse;
		int typeError;

		mydebug("Jpos method called: resetPrinter()");

		if (deviceEnabled) {
			// State, output and error are cleared only when the reset succeeds. A failed reset
			// leaves them as they were.
			codeResponse = epsonCashUtil3.resetPrinter();
			if (codeResponse >= 0) {
				printerState = FPTR_PS_MONITOR;
				clearOutput();
				clearError();
				resetErrorLevel();

				getCurrentFiscalRecNum(); // update Current Record Number

				return;
			} else {
				typeError = getCodeError(codeResponse);
				if ((-codeResponse) > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JPOS_E_EXTENDED, typeError);
				} else {
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Controls asynchronous processing in the Fiscal Printer.
	* 
	* @param enable
	*   If <B>true</B>, enables asynchronous processing; if <B>false</B>, disables asynchronous processing.
	* @throws JposException
	*/
	public void setAsyncMode(boolean enable) throws JposException {

		mydebug("Jpos method called: setAsyncMode(), arguments: " + enable);

		if (!asyncMode && enable) {
			// Asynchronous processing cannot be switched on here.
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}

		// Enabling while already on, or disabling while already off, falls through and changes
		// nothing.
		if (asyncMode && !enable) {
			// We are trying to disable asynchronous processing: pending async
			// requests must be completed first
			if (!asyncObjectVector.isEmpty()) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			} else
				asyncMode = enable;
		}
	}

	/**
	* Sets the state of the CheckTotal property.
	* 
	* @param enable
	*   State of the CheckTotal property to be set.
	* @throws JposException
	*/
	public void setCheckTotal(boolean enable) throws JposException {
		mydebug("Jpos method called: setCheckTotal(), arguments: " + enable);
		if (capCheckTotal)
			checkTotal = enable;
		else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
	}

	/**
	* Sets the fiscal printer date.
	* 
	* @param date
	*   Date to be set.
	* @throws JposException
	*   If the device is disabled, the day is opened, the date is invalid or the printer reports an error.
	*/
	public void setDate(String date) throws JposException {
		mydebug("Jpos method called: setDate(), arguments: " + date);
		if (deviceEnabled) {
			// The date can only be changed while the day is closed. Otherwise the call fails with
			// ILLEGAL.
			if (!getDayOpened()) {
				int codeResponse = -1;
				String S = convertDateToNativeLib(date);

				// The converted date must be exactly 12 characters. Any other length, including an
				// empty result, is reported as BAD_DATE and the printer is not contacted.
				if (S.length() == 12) {
					resetErrorLevel();

					byte[] newBytes;
					newBytes = new byte[S.length()];
					newBytes = changeCodePage(trueCodePage, S);

					// The printer receives the date as bytes in trueCodePage, not as the Java
					// string.
					codeResponse = epsonCashUtil3.SetPrinterDate(newBytes);

					if (codeResponse < 0) {
						int typeError = getCodeError(codeResponse);
						if ((-codeResponse) > 10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(JPOS_E_EXTENDED, typeError);
						} else {
							mydebug("Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					} else
						return;

				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
					throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE);
				}
			}
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}

		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Sets the state of the DuplicateReceipt property.
	* 
	* @param enable
	*   State of the DuplicateReceipt property to be set.
	* @throws JposException
	*/
	public void setDuplicateReceipt(boolean enable) throws JposException {
		mydebug("Jpos method called: setDuplicateReceipt(), arguments: " + enable);
		if (capDuplicateReceipt)
			duplicateReceipt = enable;
		else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
	}

	/**
	* Sets the state of the FlagWhenIdle property.
	* 
	* @param enable
	*   State of the FlagWhenIdle property to be set: if
	*   <B>true</B>, enables the StatusUpdateEvent event to notify the application when device is
	*   idle; if <B>false</B>, disables the StatusUpdateEvent event from notifying the application when device is idle.
	* @throws JposException
	*/
	public void setFlagWhenIdle(boolean enable) throws JposException {
		StatusUpdateEvent sue;

		// Stored without checking deviceEnabled.
		flagWhenIdle = enable;

		// if enabled while the device is idle:
		// trigger status update immediately
		if (flagWhenIdle && state == JPOS_S_IDLE) {
			// Queued rather than delivered here, and only when the flag is switched on while idle.
			// Switching it off never queues an event.
			sue = new StatusUpdateEvent(this, JPOS_S_IDLE);
			eventsStatusUpdateQueue.add(sue);

			mydebug("Status update event: JPOS_S_IDLE");
		}
	}

	/**
	* Sets header lines in the fiscal receipt.
	* 
	* @param lineNumber
	*   Line number. This must be between number
	*   1 and number indicated by the NumHeaderLines property.
	* @param text
	*   Text to print in the specified line.
	* @param normalPrint
	*   Print mode flag passed to the printer.
	* @throws JposException
	*/
	public void setHeaderLine(int lineNumber, String text, boolean normalPrint) throws JposException {
		int codeResponse;
		int typeError;

		mydebug("Jpos method called: setHeaderLine(), arguments: " + lineNumber + "," + text + "," + normalPrint);

		if (deviceEnabled) {
			// Every failed condition gives ILLEGAL: missing capability, an open day, or a line
			// outside 1..numHeaderLines. With numHeaderLines at 0, every line number is rejected.
			if (capSetHeader && !getDayOpened() && (lineNumber > 0) && (lineNumber <= numHeaderLines)) {
				resetErrorLevel();

				// The text is filtered first, and the filtered result is what gets converted to
				// trueCodePage bytes.
				text = filterString(text, false);

				byte[] newBytes;
				newBytes = new byte[text.length()];
				newBytes = changeCodePage(trueCodePage, text);

				codeResponse = epsonCashUtil3.SetHeaderLine(lineNumber, newBytes, normalPrint);

				if (codeResponse < 0) {
					typeError = getCodeError(codeResponse);
					if ((-codeResponse) > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					} else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				} else
					return;
			}
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Sets the operator and POS Cash ID numbers on the Fiscal Printer.
	* 
	* @param posIdText
	*   Cash ID assigned to the POS.
	* @param opText
	*   Operator Cash ID.
	* @throws JposException
	*/
	public void setPOSID(String posIdText, String opText) throws JposException {
		int codeResponse;

		mydebug("Jpos method called: setPOSID(), arguments: " + posIdText + "," + opText);

		if (deviceEnabled) {
			if ((!capSetPOSID) || (getDayOpened()) || (!capSetPOSID)) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}

		boolean Continue = true;
		int pos;
		int op;

		try {
			// Both IDs must parse as decimal integers. For example, "12" and "3" are accepted,
			// while "A1" or an empty string gives ILLEGAL before the printer is contacted.
			pos = Integer.parseInt(posIdText);
			op = Integer.parseInt(opText);
		} catch (NumberFormatException ex) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}

		// Here any negative driver response is reported as ILLEGAL rather than mapped through
		// getCodeError.
		codeResponse = epsonCashUtil3.Set_POSID(pos, op);
		if (codeResponse < 0) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		} else
			return;
	}

	/**
	* Specifies how power state reporting is handled by the Fiscal Printer.
	* It can be set only while the device is disabled.
	* 
	* @param mode
	*   JPOS_PN_DISABLED, or JPOS_PN_ENABLED when power reporting is supported.
	* @throws JposException
	*/
	public void setPowerNotify(int mode) throws JposException {
		mydebug("Jpos method called: setPowerNotify(), arguments: " + mode);
		// Only allowed while the device is disabled. JPOS_PN_ENABLED is accepted only when
		// capPowerReporting is not JPOS_PR_NONE, and any value other than the two modes is
		// ILLEGAL.
		if (deviceEnabled || 
			!(mode == JPOS_PN_DISABLED || (mode == JPOS_PN_ENABLED && capPowerReporting != JPOS_PR_NONE))) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}

		powerNotify = mode;
	}

	/**
	* Sets the slip selection mode.
	* 
	* @param station
	*   Station where the slip print operation should be performed.
	* @throws JposException
	*             Always, since this method is not supported.
	*/
	public void setSlipSelection(int station) throws JposException {
		// Always rejected with ILLEGAL, whatever the device state or argument.
		mydebug("Jpos method called: setSlipSelection(), arguments: " + station);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);		
	}

	/**
	* Sets the Fiscal ID of the store.
	* 
	* @param fiscalId
	*   Fiscal ID of the store.
	* @throws JposException
	*             Always, since this method is not supported.
	*/
	public void setStoreFiscalID(String fiscalId) throws JposException {
		// Always rejected with ILLEGAL, whatever the device state or argument.
		mydebug("Jpos method called: setStoreFiscalID(), arguments: " + fiscalId);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);		
	}

	/**
	* Sets trailer lines in the fiscal receipt.
	* 
	* @param lineNumber
	*   Line number. This must be between number
	*   1 and number indicated by the NumTrailerLines property.
	* @param text
	*   Text to print in the specified line.
	* @param normalPrint
	*   Print mode flag passed to the printer.
	* @throws JposException
	*/
	public void setTrailerLine(int lineNumber, String text, boolean normalPrint) throws JposException {
		int codeResponse;
		int typeError;

		mydebug("Jpos method called: setTrailerLine(), arguments: " + lineNumber + "," + text + "," + normalPrint);

		if (deviceEnabled) {
			// Same rules as setHeaderLine, using numTrailerLines as the upper bound.
			if (capSetTrailer && !(getDayOpened()) && lineNumber > 0 && lineNumber <= numTrailerLines) {
				resetErrorLevel();

				// Filtered text is then converted to trueCodePage bytes before being sent.
				text = filterString(text, false);

				byte[] newBytes;
				newBytes = new byte[text.length()];
				newBytes = changeCodePage(trueCodePage, text);

				codeResponse = epsonCashUtil3.SetTrailerLine(lineNumber, newBytes, normalPrint);

				if (codeResponse < 0) {
					typeError = getCodeError(codeResponse);
					if ((-codeResponse) > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					} else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				} else
					return;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Sends the VAT table to the fiscal printer.
	* 
	* @throws JposException
	*/
	public void setVatTable() throws JposException {
		mydebug("Jpos method called: setVatTable()");

		int codeResponse;
		int typeError;

		if (deviceEnabled) {
			// Both VAT capabilities and a closed day are required. Otherwise control falls through
			// to ILLEGAL.
			if (capHasVatTable && capSetVatTable && !getDayOpened()) {
				codeResponse = epsonCashUtil3.setVATtable();
				if (codeResponse < 0) {
					typeError = getCodeError(codeResponse);
					if ((-codeResponse) > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					} else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				} else
					return;
			}

			// Reached only when one of the preconditions above failed.
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);

		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Sets the VAT Rate.
	* 
	* @param rateIndex
	*   Identification number that specifies the VAT rate to be changed.
	* @param rateText
	*   New VAT value; a value that is not a number is sent as -1.
	* @throws JposException
	*                   If this service does not have the capability to set the VAT table,
	*   or the day is opened, or the rate index is out of range.
	*/
	public void setVatValue(int rateIndex, String rateText) throws JposException {
		int codeResponse;
		int typeError;

		mydebug("Jpos method called: setVatValue(), arguments: " + rateIndex + "," + rateText);

		if (deviceEnabled) {
			int vatVal = -1;
			try {
				// Parsed before the checks below. Text that Integer.parseInt rejects, e.g. "22.5"
				// or "22%", is sent to the printer as -1 rather than raising an error.
				vatVal = Integer.parseInt(rateText);
			} catch (NumberFormatException nex) {
				vatVal = -1;
			}

			// rateIndex must be in 1..numVatRates, and the VAT table capabilities must be present
			// with the day closed.
			if (!(capSetVatTable	&&
				capHasVatTable		&&
				!getDayOpened()		&&
				(rateIndex > 0)		&&
				(rateIndex <= numVatRates))) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}

			codeResponse = epsonCashUtil3.setVATval(rateIndex, vatVal);
			if (codeResponse < 0) {
				typeError = getCodeError(codeResponse);
				if ((-codeResponse) > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JPOS_E_EXTENDED, typeError);
				} else {
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			} else
				return;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Verifies an item.
	* 
	* @param itemCode
	*             Name or number of the item to be verified.
	* @param number
	*   VAT identifier of the item.
	* @throws JposException
	*             Always, since this method is not supported.
	*/
	public void verifyItem(String itemCode, int number) throws JposException {
		// Always rejected with ILLEGAL, whatever the device state or arguments.
		mydebug("Jpos method called: verifyItem(), arguments: " + itemCode + "," + number);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);		
	}

	///////////////////////////////////////////////////////////////////////
	/// P R O P E R T I E S  G E T T E R S //////////////////////////////
	//////////////////////////////////////////////////////////////////////

	/**
	* Gets the ActualCurrency property. This property is read-only.
	* 
	* @throws JposException
	*/
	public int getActualCurrency() throws JposException {
		mydebug("Jpos method called: getActualCurrency()");
		if (deviceEnabled)
			return actualCurrency;
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Gets the next header line to be printed on the fiscal receipt header. This property is read-only.
	* 
	* @throws JposException
	*/
	public String getAdditionalHeader() throws JposException {
		mydebug("Jpos method called: getAdditionalHeader()");
		if (deviceEnabled) {
			if (capAdditionalHeader)
				return additionalHeader;
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Gets the next trailer line to be printed on the fiscal receipt trailer. This property is read-only.
	* 
	* @throws JposException
	*/
	public String getAdditionalTrailer() throws JposException {
		mydebug("Jpos method called: getAdditionalTrailer()");
		if (deviceEnabled) {
			if (capAdditionalTrailer)
				return additionalTrailer;
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Indicates whether an additional header line is supported. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapAdditionalHeader() throws JposException {
		mydebug("Jpos method called: getCapAdditionalHeader()");
		// The capability getters answer whether or not the device is enabled.
		return capAdditionalHeader;
	}

	/**
	* Indicates whether an additional trailer line is supported. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapAdditionalTrailer() throws JposException {
		mydebug("Jpos method called: getCapAdditionalTrailer()");
		return capAdditionalTrailer;
	}

	/**
	* Indicates whether the ChangeDue property is supported. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapChangeDue() throws JposException {
		mydebug("Jpos method called: getCapChangeDue()");
		return capChangeDue;
	}

	/**
	* Indicates whether an empty receipt can be voided. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapEmptyReceiptIsVoidable() throws JposException {
		mydebug("Jpos method called: getCapEmptyReceiptIsVoidable()");
		return capEmptyReceiptIsVoidable;
	}

	/**
	* Indicates whether the fiscal receipt station can be selected. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapFiscalReceiptStation() throws JposException {
		mydebug("Jpos method called: getCapFiscalReceiptStation()");
		return capFiscalReceiptStation;
	}

	/**
	* Indicates whether the fiscal receipt type can be selected. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapFiscalReceiptType() throws JposException {
		mydebug("Jpos method called: getCapFiscalReceiptType()");
		return capFiscalReceiptType;
	}

	/**
	* Indicates whether multiple contractors are supported. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapMultiContractor() throws JposException {
		mydebug("Jpos method called: getCapMultiContractor()");
		return capMultiContractor;
	}

	/**
	* Indicates whether the printer can only void the last item entered,
	* when printing a fiscal receipt. The value can be true or false. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapOnlyVoidLastItem() throws JposException {
		mydebug("Jpos method called: getCapOnlyVoidLastItem()");
		return capOnlyVoidLastItem;
	}

	/**
	* Indicates whether package adjustments are supported. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapPackageAdjustment() throws JposException {
		mydebug("Jpos method called: getCapPackageAdjustment()");
		return capPackageAdjustment;
	}

	/**
	* Indicates whether the PreLine and PostLine properties are supported. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapPostPreLine() throws JposException {
		mydebug("Jpos method called: getCapPostPreLine()");
		return capPostPreLine;
	}

	/**
	* Indicates whether the currency can be set. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapSetCurrency() throws JposException {
		mydebug("Jpos method called: getCapSetCurrency()");
		return capSetCurrency;
	}

	/**
	* Indicates whether the totalizer type can be selected. This property is read-only.
	* 
	* @throws JposException
	*/
	public boolean getCapTotalizerType() throws JposException {
		mydebug("Jpos method called: getCapTotalizerType()");
		return capTotalizerType;
	}

	/**
	* Gets the ChangeDue property.
	* 
	* @throws JposException
	*   If the ChangeDue property is not supported.
	*/
	public String getChangeDue() throws JposException {
		mydebug("Jpos method called: getChangeDue()");
		// Unlike the other getters here, this one does not check deviceEnabled. Only the
		// capability is required.
		if (capChangeDue)
			return changeDue;
		else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
	}

	/**
	* Gets the ContractorId property.
	* 
	* @throws JposException
	*/
	public int getContractorId() throws JposException {
		mydebug("Jpos method called: getContractorId()");
		if (deviceEnabled) {
			if (capMultiContractor)
				return contractorId;
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Gets the DateType property.
	* 
	* @throws JposException
	*/
	public int getDateType() throws JposException {
		mydebug("Jpos method called: getDateType()");
		if (deviceEnabled)
			return dateType;
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Gets the current fiscal receipt station.
	* 
	* @throws JposException
	*/
	public int getFiscalReceiptStation() throws JposException {
		mydebug("Jpos method called: getFiscalReceiptStation()");
		if (deviceEnabled)
			return fiscalReceiptStation;
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Gets the fiscal receipt type.
	* 
	* @throws JposException
	*/
	public int getFiscalReceiptType() throws JposException {
		mydebug("Jpos method called: getFiscalReceiptType()");
		if (deviceEnabled)
			return fiscalReceiptType;
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Gets the MessageType property.
	* 
	* @throws JposException
	*/
	public int getMessageType() throws JposException {
		mydebug("Jpos method called: getMessageType()");
		if (deviceEnabled)
			return messageType;
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Gets the PostLine property.
	* 
	* @throws JposException
	*/
	public String getPostLine() throws JposException {
		mydebug("Jpos method called: getPostLine()");
		if (deviceEnabled) {
			if (capPostPreLine)
				return postLine;
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Gets the PreLine property.
	* 
	* @throws JposException
	*/
	public String getPreLine() throws JposException {
		mydebug("Jpos method called: getPreLine()");
		if (deviceEnabled) {
			if (capPostPreLine)
				return preLine;
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Gets the TotalizerType property.
	* 
	* @throws JposException
	*/
	public int getTotalizerType() throws JposException {
		mydebug("Jpos method called: getTotalizerType()");
		if (deviceEnabled)
			return totalizerType;
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	* Performs a cash transaction on the fiscal printer.
	* 
	* @param amount
	*   Amount of money.
	* @throws JposException
	*   Always, since this method is not supported.
	*/
	public void printRecCash(long amount) throws JposException {
		// Always rejected with ILLEGAL. The amount is only logged.
		mydebug("Jpos method called: printRecCash(), arguments: " + amount);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	* Prints a fuel item in a fiscal receipt.
	* 
	* @param name
	*   Name of the item.
	* @param price
	*   Price of the item.
	* @param quantity
	*   Quantity of the item.
	* @param vatInfo
	*   VAT information.
	* @param unitPrice
	*   Price per unit.
	* @param unitName
	*   Unit of the item.
	* @param specialTax
	*   Special tax amount.
	* @param specialTaxName
	*   Special tax name.
	* @throws JposException
	*   Always, since this method is not supported.
	*/
	public void printRecItemFuel(
		String name,
		long price,
		int quantity,
		int vatInfo,
		long unitPrice,
		String unitName,
		long specialTax,
		String specialTaxName)
		throws JposException {
			mydebug("Jpos method called: printRecItemFuel(), arguments: " +
			name + "," +
			price + "," +
			quantity + "," +
			vatInfo + "," +
			unitPrice + "," +
			unitName + "," +
			specialTax + "," +
			specialTaxName);
			// Always rejected with ILLEGAL after logging the arguments.
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}

	/**
	* Prints the voiding of a fuel item in a fiscal receipt.
	* 
	* @param name
	*   Name of the item.
	* @param price
	*   Price of the item.
	* @param vatInfo
	*   VAT information.
	* @param specialTax
	*   Special tax amount.
	* @throws JposException
	*   Always, since this method is not supported.
	*/
	public void printRecItemFuelVoid(String name, long price, int vatInfo, long specialTax)
		throws JposException {
			mydebug("Jpos method called: printRecItemFuelVoid(), arguments: " +
			name + "," +
			price + "," +
			vatInfo + "," +
			specialTax);
			// Always rejected with ILLEGAL after logging the arguments.
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
}
