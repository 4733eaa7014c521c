/*
 * Implements a JavaPOS fiscal printer service by forwarding requests to static native calls in
 * epsonCashUtil7 and turning their negative return codes into JposException. Most methods first
 * require deviceEnabled, then a capability flag, getDayOpened() being false or printerState being
 * monitor; otherwise they throw JPOS_E_DISABLED or JPOS_E_ILLEGAL. Text headed for the printer
 * goes through filterString and then changeCodePage with trueCodePage before the native call. A
 * negative code whose magnitude is at most 10 becomes a plain JposException carrying
 * getCodeError's result; larger magnitudes become JPOS_E_EXTENDED with that result as the extended
 * code. Several methods only log their arguments and throw JPOS_E_ILLEGAL.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil7;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * deviceEnabled, state and mydebug are not declared here, so they come from DeviceService; the
 * cap* fields below decide which setters and getters are accepted.
 */
public class fiscalPrinterService7 extends DeviceService implements
		FiscalPrinterService111 {

	/**
	 * Read only by setCheckTotal, which refuses the call while this flag is false.
	 */
	private boolean capCheckTotal;

	private boolean capDuplicateReceipt;

	private boolean capSetHeader;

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

	private boolean capTotalizerType;

	/**
	 * Holds an FPTR_PS_* value; printZReport requires FPTR_PS_MONITOR and holds FPTR_PS_REPORT
	 * only for the length of the native Z report call.
	 */
	private int printerState;

	private int actualCurrency;

	private String changeDue;

	private int contractorId;

	private int dateType;

	private int fiscalReceiptStation;

	private int fiscalReceiptType;

	private int totalizerType;

	private String postLine;

	private String preLine;

	/**
	 * Starts null and is dereferenced only when setAsyncMode turns asyncMode from true to false.
	 */
	private Vector asyncObjectVector = null;

	/**
	 * setFlagWhenIdle appends StatusUpdateEvent objects here instead of firing them.
	 */
	private Vector eventsStatusUpdateQueue = new Vector();

	/**
	 * Code page name passed to changeCodePage whenever a string is turned into bytes for a native
	 * call.
	 */
	private String trueCodePage = "";

	/**
	 * Compared with "03" in printZReport to decide whether the closure lookup and the electronic
	 * journal loop run.
	 */
	private String fpCountryCode = "";

	/**
	 * File name handed to memoEJFile on each pass of the journal loop in printZReport.
	 */
	private String ejFileName = "";

	private String additionalHeader;

	private String additionalTrailer;

	/**
	 * Runs the Z report only from monitor state; with country code "03" it then waits and calls
	 * memoEJFile repeatedly until it returns zero or a negative value, and it refreshes
	 * getCurrentFiscalRecNum after success.
	 */
	public void printZReport() throws JposException {

		mydebug("Jpos method called: printZReport()");

		if (this.deviceEnabled == true) {

			if (this.printerState == FiscalPrinterConst.FPTR_PS_MONITOR) {

				this.printerState = FiscalPrinterConst.FPTR_PS_REPORT;
				resetErrorLevel();
				// Read before Z_report runs, so memoEJFile receives the closure value taken before
				// the report; for other country codes it stays empty and is never used.
				String lastClosure = "";
				if (fpCountryCode.equals("03"))
					lastClosure = getNextClosure();

				int codeResponse = epsonCashUtil7.Z_report();
				// Restored before the result is checked, so a failed report still leaves the
				// printer in monitor state for the next call.
				this.printerState = FiscalPrinterConst.FPTR_PS_MONITOR;

				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					// Example: codeResponse -3 gives 3, which is at most 10, so the plain code is
					// thrown; -25 gives 25, so JPOS_E_EXTENDED is thrown with typeError as the
					// extended code.
					if (-(codeResponse) <= 10) {

						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					} else {

						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
				}
				// response starts at 1 so the loop body runs at least once; i is the pass index
				// given to memoEJFile.
				int response = 1;
				int i = 0;
				if (fpCountryCode.equals("03")) {
					try {
						// Fixed five second pause before the journal loop; an interruption is
						// swallowed and the loop still runs.
						Thread.sleep(5000);
					} catch (Exception e) {}
					// Example: returns of 1, 1, 0 mean calls with i = 0, 1, 2 and a normal exit; a
					// negative return at any pass ends the loop and raises
					// JPOS_EFPTR_MISSING_DEVICES below.
					while (response > 0) {
						response = memoEJFile(ejFileName, lastClosure, i);
						i++;
					}
					if (response < 0) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
						throw new JposException(JposConst.JPOS_E_EXTENDED,
								FiscalPrinterConst.JPOS_EFPTR_MISSING_DEVICES);
					}
				}
				// Called for its side effects; the return value is ignored here.
				getCurrentFiscalRecNum();
			} else {

				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JposConst.JPOS_E_EXTENDED,
						FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
			}

		} else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

	}

	/**
	 * Asks the native layer to reset; only on success is state put back to monitor and output,
	 * error and error level cleared, so a failed reset leaves printerState as it was.
	 */
	public void resetPrinter() throws JposException {

		mydebug("Jpos method called: resetPrinter()");

		if (this.deviceEnabled == true) {
			int codeResponse = epsonCashUtil7.resetPrinter();

			if (codeResponse >= 0) {
				this.printerState = FiscalPrinterConst.FPTR_PS_MONITOR;
				clearOutput();
				clearError();
				resetErrorLevel();
				getCurrentFiscalRecNum();
			} else {
				int typeError = getCodeError(codeResponse);
				if (-(codeResponse) <= 10) {

					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				} else {

					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
			}

		} else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

	}

	private boolean asyncMode;

	/**
	 * A change from false to true is refused; a change from true to false is accepted only while
	 * asyncObjectVector is empty; passing the current value again does nothing.
	 */
	public void setAsyncMode(boolean asyncValue) throws JposException {

		mydebug("Jpos method called: setAsyncMode(), arguments: " + asyncValue);

		if (this.asyncMode == false && asyncValue == true) {

			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		} else if (this.asyncMode == true && asyncValue == false) {

			if (this.asyncObjectVector.isEmpty() != true) {

				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);

			} else
				this.asyncMode = asyncValue;

		}

	}

	private boolean checkTotal;

	/**
	 * Stores the flag only when capCheckTotal is set; nothing is sent to the printer here.
	 */
	public void setCheckTotal(boolean checkValue) throws JposException {

		mydebug("Jpos method called: setCheckTotal(), arguments: " + checkValue);

		if (this.capCheckTotal == true)
			this.checkTotal = checkValue;
		else {

			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

	}

	/**
	 * Allowed only while enabled and while getDayOpened() is false; the text is first converted by
	 * convertDateToNativeLib.
	 */
	public void setDate(String dateText) throws JposException {

		mydebug("Jpos method called: setDate(), arguments: " + dateText);

		if (this.deviceEnabled == true) {
			if (getDayOpened() == false) {
				int codeResponse = -1;
				String nativeDate = convertDateToNativeLib(dateText);

				// Any converted date that is not exactly 12 characters long is rejected with
				// JPOS_EFPTR_BAD_DATE before the printer is contacted.
				if (nativeDate.length() == 12) {
					resetErrorLevel();
					byte[] newBytes = new byte[nativeDate.length()];
					// The date reaches SetPrinterDate as bytes encoded with trueCodePage.
					newBytes = changeCodePage(trueCodePage, nativeDate);
					codeResponse = epsonCashUtil7.SetPrinterDate(newBytes);
					if (codeResponse < 0) {
						int typeError = getCodeError(codeResponse);
						if (-(codeResponse) <= 10) {

							mydebug("Jpos Exception: " + typeError);
							throw new JposException(typeError);
						} else {

							mydebug("Jpos Exception: JPOS_E_EXTENDED, "
									+ typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						}
					}
				} else {

					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED,
							FiscalPrinterConst.JPOS_EFPTR_BAD_DATE);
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

	private boolean duplicateReceipt;

	public void setDuplicateReceipt(boolean duplicateValue) throws JposException {

		mydebug("Jpos method called: setDuplicateReceipt(), arguments: "
				+ duplicateValue);
		if (this.capDuplicateReceipt == true) {

			this.duplicateReceipt = duplicateValue;
		} else {

			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

	}

	private boolean flagWhenIdle;

	/**
	 * Unlike the other setters it neither checks deviceEnabled nor logs; if the flag is set while
	 * state is already JPOS_S_IDLE, an idle StatusUpdateEvent is queued at once.
	 */
	public void setFlagWhenIdle(boolean flagValue) throws JposException {

		this.flagWhenIdle = flagValue;
		if (this.flagWhenIdle == true && this.state == JposConst.JPOS_S_IDLE) {
			StatusUpdateEvent sue = new StatusUpdateEvent(this, this.state);
			this.eventsStatusUpdateQueue.add(sue);
			mydebug("Status update event: JPOS_S_IDLE");
		}

	}

	private int numHeaderLines;

	/**
	 * lineNumber counts from 1 up to numHeaderLines; with numHeaderLines 4, values 0 and 5 are
	 * refused with JPOS_E_ILLEGAL, as is any call while the day is opened or capSetHeader is
	 * false.
	 */
	public void setHeaderLine(int lineNumber, String text, boolean flagValue)
			throws JposException {

		mydebug("Jpos method called: setHeaderLine(), arguments: " + lineNumber
				+ "," + text + "," + flagValue);

		if (this.deviceEnabled == true) {

			if (this.capSetHeader == true && getDayOpened() == false
					&& lineNumber > 0 && lineNumber <= numHeaderLines) {

				resetErrorLevel();
				// The text is filtered first, then encoded with trueCodePage, and the encoded
				// bytes plus flagValue go to SetHeaderLine.
				text = filterString(text, false);
				byte[] newBytes = new byte[text.length()];

				newBytes = changeCodePage(trueCodePage, text);

				int codeResponse = epsonCashUtil7.SetHeaderLine(lineNumber,
						newBytes, flagValue);
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					if (-(codeResponse) <= 10) {

						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					} else {

						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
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

	private boolean capSetPOSID;

	/**
	 * Both texts must parse as Java ints: "12a" or an empty string gives JPOS_E_ILLEGAL before any
	 * native call, and any negative Set_POSID result also gives JPOS_E_ILLEGAL instead of going
	 * through getCodeError.
	 */
	public void setPOSID(String posIdText, String opIdText)
			throws JposException {

		mydebug("Jpos method called: setPOSID(), arguments: " + posIdText + ","
				+ opIdText);

		if (this.deviceEnabled == true) {

			if (this.capSetPOSID == true && getDayOpened() == false
					&& capSetPOSID == true) {
				boolean Continue = true;
				int posId = 0;
				int opId = 0;
				try {
					posId = Integer.parseInt(posIdText);
					opId = Integer.parseInt(opIdText);
				} catch (NumberFormatException ex) {

					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}

				int codeResponse = epsonCashUtil7.Set_POSID(posId, opId);
				if (codeResponse < 0) {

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

	private int capPowerReporting;

	private int powerNotify = JposConst.JPOS_PN_DISABLED;

	/**
	 * Accepted only while the device is disabled: JPOS_PN_DISABLED always, JPOS_PN_ENABLED only
	 * when capPowerReporting is not JPOS_PR_NONE; any other mode throws JPOS_E_ILLEGAL.
	 */
	public void setPowerNotify(int mode) throws JposException {

		mydebug("Jpos method called: setPowerNotify(), arguments: " + mode);
		if (!this.deviceEnabled
				&& (mode == JposConst.JPOS_PN_DISABLED || (mode == JposConst.JPOS_PN_ENABLED && this.capPowerReporting != JposConst.JPOS_PR_NONE)))
			this.powerNotify = mode;
		else {

			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Always refused; the argument is only logged.
	 */
	public void setSlipSelection(int slip) throws JposException {

		mydebug("Jpos method called: setSlipSelection(), arguments: " + slip);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");

		throw new JposException(JposConst.JPOS_E_ILLEGAL);

	}

	/**
	 * Always refused; the fiscal id is only logged.
	 */
	public void setStoreFiscalID(String fiscalId) throws JposException {

		mydebug("Jpos method called: setStoreFiscalID(), arguments: " + fiscalId);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");

		throw new JposException(JposConst.JPOS_E_ILLEGAL);

	}

	private int numTrailerLines;

	/**
	 * Same checks and flow as setHeaderLine, but lineNumber is bounded by numTrailerLines,
	 * capSetTrailer is the gate and the bytes go to SetTrailerLine.
	 */
	public void setTrailerLine(int lineNumber, String text, boolean flagValue)
			throws JposException {

		mydebug("Jpos method called: setTrailerLine(), arguments: " + lineNumber
				+ "," + text + "," + flagValue);

		if (this.deviceEnabled == true) {

			if (this.capSetTrailer == true && getDayOpened() == false
					&& lineNumber > 0 && lineNumber <= numTrailerLines) {

				resetErrorLevel();
				text = filterString(text, false);
				byte[] newBytes = new byte[text.length()];
				newBytes = changeCodePage(trueCodePage, text);
				int codeResponse = epsonCashUtil7.SetTrailerLine(lineNumber,
						newBytes, flagValue);

				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					if (-(codeResponse) <= 10) {

						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					} else {

						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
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

	private boolean capHasVatTable;

	private boolean capSetVatTable;

	/**
	 * Needs both capHasVatTable and capSetVatTable and a day not opened; native errors are mapped
	 * with the usual magnitude-10 split.
	 */
	public void setVatTable() throws JposException {

		mydebug("Jpos method called: setVatTable()");

		if (this.deviceEnabled == true) {

			if (this.capHasVatTable == true && this.capSetVatTable == true
					&& getDayOpened() == false) {

				int codeResponse = epsonCashUtil7.setVATtable();

				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					if (-(codeResponse) <= 10) {

						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);

					} else {

						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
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

	private int numVatRates;

	/**
	 * rateIndex counts from 1 up to numVatRates; with numVatRates 3, index 3 is accepted and 0 or
	 * 4 are refused with JPOS_E_ILLEGAL.
	 */
	public void setVatValue(int rateIndex, String rateText)
			throws JposException {

		mydebug("Jpos method called: setVatValue(), arguments: " + rateIndex
				+ "," + rateText);

		if (this.deviceEnabled == true) {
			int vatVal = -1;
			try {
				// rateText is read as an integer; a text that does not parse leaves vatVal at -1.
				vatVal = Integer.parseInt(rateText);
			} catch (NumberFormatException nex) {
				vatVal = -1;
			}
			if (this.capSetVatTable == true && this.capHasVatTable == true
					&& getDayOpened() == false && rateIndex > 0
					&& rateIndex <= numVatRates) {

				int codeResponse = epsonCashUtil7.setVATval(rateIndex, vatVal);

				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					if (-(codeResponse) <= 10) {

						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					} else {

						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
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
	 * Always refused after logging the item code and value.
	 */
	public void verifyItem(String itemCode, int itemValue) throws JposException {

		mydebug("Jpos method called: verifyItem(), arguments: " + itemCode + ","
				+ itemValue);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");

		throw new JposException(JposConst.JPOS_E_ILLEGAL);

	}

	/**
	 * Returns the stored currency only while enabled; nothing here queries the printer.
	 */
	public int getActualCurrency() throws JposException {

		mydebug("Jpos method called: getActualCurrency()");

		if (this.deviceEnabled == true)
			return this.actualCurrency;
		else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

	}

	/**
	 * Requires the device enabled and capAdditionalHeader; the stored string is returned as it is,
	 * which may be null if it was never assigned.
	 */
	public String getAdditionalHeader() throws JposException {

		mydebug("Jpos method called: getAdditionalHeader()");

		if (this.deviceEnabled == true) {

			if (this.capAdditionalHeader == true)
				return this.additionalHeader;
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

	}

	/**
	 * Same checks as getAdditionalHeader, gated by capAdditionalTrailer instead.
	 */
	public String getAdditionalTrailer() throws JposException {

		mydebug("Jpos method called: getAdditionalTrailer()");

		if (this.deviceEnabled == true) {

			if (this.capAdditionalTrailer == true)
				return this.additionalTrailer;
			else {

				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

	}

	/**
	 * The capability getters from here on return their flags without checking deviceEnabled, so
	 * they also answer while the device is disabled.
	 */
	public boolean getCapAdditionalHeader() throws JposException {

		mydebug("Jpos method called: getCapAdditionalHeader()");

		return this.capAdditionalHeader;

	}

	public boolean getCapAdditionalTrailer() throws JposException {

		mydebug("Jpos method called: getCapAdditionalTrailer()");

		return this.capAdditionalTrailer;

	}

	public boolean getCapChangeDue() throws JposException {

		mydebug("Jpos method called: getCapChangeDue()");

		return this.capChangeDue;

	}

	public boolean getCapEmptyReceiptIsVoidable() throws JposException {

		mydebug("Jpos method called: getCapEmptyReceiptIsVoidable()");

		return this.capEmptyReceiptIsVoidable;

	}

	public boolean getCapFiscalReceiptStation() throws JposException {

		mydebug("Jpos method called: getCapFiscalReceiptStation()");

		return this.capFiscalReceiptStation;

	}

	public boolean getCapFiscalReceiptType() throws JposException {

		mydebug("Jpos method called: getCapFiscalReceiptType()");

		return this.capFiscalReceiptType;

	}

	public boolean getCapMultiContractor() throws JposException {

		mydebug("Jpos method called: getCapMultiContractor()");

		return this.capMultiContractor;

	}

	public boolean getCapOnlyVoidLastItem() throws JposException {

		mydebug("Jpos method called: getCapOnlyVoidLastItem()");

		return this.capOnlyVoidLastItem;

	}

	public boolean getCapPackageAdjustment() throws JposException {

		mydebug("Jpos method called: getCapPackageAdjustment()");

		return this.capPackageAdjustment;

	}

	public boolean getCapPostPreLine() throws JposException {

		mydebug("Jpos method called: getCapPostPreLine()");

		return this.capPostPreLine;

	}

	public boolean getCapSetCurrency() throws JposException {

		mydebug("Jpos method called: getCapSetCurrency()");

		return this.capSetCurrency;

	}

	public boolean getCapTotalizerType() throws JposException {

		mydebug("Jpos method called: getCapTotalizerType()");

		return this.capTotalizerType;

	}

	/**
	 * Checks only capChangeDue and not deviceEnabled, so it can return the stored string while the
	 * device is disabled.
	 */
	public String getChangeDue() throws JposException {

		mydebug("Jpos method called: getChangeDue()");

		if (this.capChangeDue == true)
			return this.changeDue;
		else {

			mydebug("Jpos Exception: JPOS_E_ILLEGAL");

			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

	}

	/**
	 * Requires the device enabled and capMultiContractor; otherwise JPOS_E_DISABLED or
	 * JPOS_E_ILLEGAL in that order of checks.
	 */
	public int getContractorId() throws JposException {

		mydebug("Jpos method called: getContractorId()");

		if (this.deviceEnabled == true) {

			if (this.capMultiContractor == true)
				return this.contractorId;
			else {

				mydebug("Jpos Exception: JPOS_E_ILLEGAL");

				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");

			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

	}

	/**
	 * Returns the stored date type only while enabled.
	 */
	public int getDateType() throws JposException {
		mydebug("Jpos method called: getDateType()");
		if (this.deviceEnabled == true)
			return this.dateType;
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Returns the stored station value only while enabled; nothing here asks the printer.
	 */
	public int getFiscalReceiptStation() throws JposException {

		mydebug("Jpos method called: getFiscalReceiptStation()");
		if (this.deviceEnabled == true)
			return this.fiscalReceiptStation;
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Returns the stored receipt type only while enabled.
	 */
	public int getFiscalReceiptType() throws JposException {
		mydebug("Jpos method called: getFiscalReceiptType()");
		if (this.deviceEnabled == true)
			return this.fiscalReceiptType;
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	private int messageType;

	/**
	 * Returns the stored message type only while enabled.
	 */
	public int getMessageType() throws JposException {

		mydebug("Jpos method called: getMessageType()");

		if (this.deviceEnabled == true)
			return this.messageType;
		else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

	}

	/**
	 * Checks deviceEnabled before capPostPreLine, so a disabled device reports JPOS_E_DISABLED
	 * even when the capability is missing.
	 */
	public String getPostLine() throws JposException {
		mydebug("Jpos method called: getPostLine()");
		if (deviceEnabled == true) {
			if (capPostPreLine == true)
				return postLine;
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Same order of checks as getPostLine, returning preLine.
	 */
	public String getPreLine() throws JposException {
		mydebug("Jpos method called: getPreLine()");
		if (deviceEnabled == true) {
			if (capPostPreLine == true)
				return preLine;
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Returns the stored totalizer type only while enabled.
	 */
	public int getTotalizerType() throws JposException {
		mydebug("Jpos method called: getTotalizerType()");
		if (deviceEnabled == true)

			return totalizerType;
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Always refused after logging the amount.
	 */
	public void printRecCash(long amount) throws JposException {

		mydebug("Jpos method called: printRecCash(), arguments: " + amount);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);

	}

	/**
	 * Fuel items are always refused; every argument is only written to the debug log.
	 */
	public void printRecItemFuel(String description, long price, int quantity,
			int vatInfo, long unitPrice, String unitName, long specialTax,
			String specialTaxName) throws JposException {

		mydebug("Jpos method called: printRecItemFuel(), arguments: " + description
				+ "," + price + "," + quantity + "," + vatInfo + "," + unitPrice
				+ "," + unitName + "," + specialTax + "," + specialTaxName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/**
	 * Fuel item voids are always refused after the arguments are logged.
	 */
	public void printRecItemFuelVoid(String description, long price, int vatInfo,
			long specialTax) throws JposException {

		mydebug("Jpos method called: printRecItemFuelVoid(), arguments: "
				+ description + "," + price + "," + vatInfo + "," + specialTax);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);

	}

}
