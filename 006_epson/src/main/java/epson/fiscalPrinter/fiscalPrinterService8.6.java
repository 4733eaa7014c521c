/*
 * Serves JavaPOS fiscal printer properties, some from fields held in this object and some read
 * live from the printer through static calls on epsonCashUtil8. Live queries run only while
 * deviceEnabled is true; otherwise they throw JPOS_E_DISABLED. A negative native result becomes a
 * JposException carrying getCodeError(r), wrapped as JPOS_E_EXTENDED when -r is above 10. getData
 * picks one native string query per code and treats an empty string as failure. Code 20 relies on
 * the cached fiscalRecNumber and isFiscalRecNumOk, and rechecks the flag after calling
 * getCurrentFiscalRecNum.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil8;
import java.text.DecimalFormat;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Implements FiscalPrinterService111, so each getter here answers one JavaPOS property and reports
 * failure only by throwing JposException.
 */
public class fiscalPrinterService8 extends DeviceService implements
		FiscalPrinterService111 {

	// model
	private String reservedWord;
	/**
	 * getErrorString returns this only while errorLevel is not 1; at level 1 it throws
	 * JPOS_E_ILLEGAL instead.
	 */
	private String errorString;
	private String predefinedPaymentLines;
	private boolean checkTotal;
	private boolean duplicateReceipt;
	private boolean flagWhenIdle;
	/**
	 * getSlpEmpty declares a local variable with this same name, so reading the slip state never
	 * changes this field.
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
	/**
	 * Starts at 0 and is returned as is by getPowerNotify.
	 */
	private int powerNotify = 0;
	private int powerState;
	/**
	 * Cached state: getPrinterState returns it without asking the device, and getData answers
	 * codes 1 and 5 only for certain values of it.
	 */
	private int printerState;
	private int quantityDecimalPlace;
	private int quantityLength;
	private int slipSelection;

	// capabilities
	private boolean capJrnEmptySensor;
	/**
	 * Each capability flag is false unless assigned. The sensor getters below use these flags to
	 * decide whether to ask the device at all.
	 */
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

	/*******************************************************
	 * Jpos Properties
	 ******************************************************/
	public boolean getCapReservedWord() throws JposException {
		mydebug("Jpos method called: getCapReservedWord()");
		return capReservedWord;

	}

	/**
	 * Capability getters, like the plain model getters, only log and return their field; they
	 * never check deviceEnabled or talk to the device.
	 */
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
	 * Unlike most live getters, a disabled device yields false here rather than JPOS_E_DISABLED. A
	 * negative printer state is not turned into an exception either.
	 */
	public boolean getCoverOpen() throws JposException {
		mydebug("Jpos method called: getCoverOpen()");	
		boolean ret = false;
		if (deviceEnabled) {
			this.resetErrorLevel();
			int r = epsonCashUtil8.GetPrinterState();
			// Only a printer state of exactly 0 counts as cover open; every other value, negative
			// ones included, leaves ret false.
			if(r == 0)
				ret = true;
		}
		return ret;
	}
	
	/**
	 * Fills pData[0] with the value chosen by code. Any code not listed, an empty native string,
	 * or an unmet state or capability guard leaves r at -1 and ends in an exception.
	 */
	public void getData(int code, int[] count, String[] pData)
			throws JposException {
		// The log line reads count[0], so count must be non-null with at least one element even
		// though nothing else here uses it.
		mydebug(new StringBuffer("Jpos method called: getData(), arguments: ")
				.append(code).append(",").append(count[0]).toString());
		if (this.deviceEnabled) {			
			String s = "";
			int r = -1;
			// Each branch sets r to 1 only after writing pData[0], so success always means
			// pData[0] holds the new value.
			switch (code) {
			case 1:
				// With printerState at 2, 3 or 4 the current total is read; in any other state r
				// stays -1 and the call fails without asking the device.
				if (printerState == 2
						|| printerState == 4
						|| printerState == 3) {
					s = epsonCashUtil8.GetCurrentTotal();
					// The empty string is the native library's failure signal for every string
					// query in this switch.
					if (!s.equals("")) {
						pData[0] = s;
						r = 1;
					}
				}
				break;

			case 2:
				s = epsonCashUtil8.GetDailyTotal();
				if (!s.equals("")) {
					pData[0] = s;
					r = 1;
				}
				break;

			case 3:
				s = epsonCashUtil8.GetFiscalRecNumber();
				if (!s.equals("")) {
					pData[0] = s;
					r = 1;
				}
				break;

			case 4:
				 s = epsonCashUtil8.GetRefundTotal(); 
				 if(!s.equals("")){
				 pData[0] = s;
				 r=1; 
				 }
				 
				break;

			case 5:
				// Narrower than code 1: state 4 is excluded, so the unpaid amount is read only in
				// states 2 and 3.
				if (printerState == 2
						|| printerState == 3) {
					s = epsonCashUtil8.GetNotPaidAmount();
					if (!s.equals("")) {
						pData[0] = s;
						r = 1;
					}
				}
				break;

			case 6:
				s = epsonCashUtil8.GetFiscalRecVoidNumber();
				if (!s.equals("")) {
					pData[0] = s;
					r = 1;
				}
				break;

			case 7:
				s = epsonCashUtil8.GetZreportNumber();
				if (!s.equals("")) {
					pData[0] = s;
					r = 1;
				}
				break;

			case 8:
				s = epsonCashUtil8.GetGrandTotal();
				if (!s.equals("")) {
					pData[0] = s;
					r = 1;
				}
				break;

			case 9:
				s = epsonCashUtil8.GetFiscal_ID();
				if (!s.equals("")) {
					pData[0] = s;
					r = 1;
				}
				break;

			case 10:
				s = epsonCashUtil8.GetFirmware();
				// A length above zero is the same test as not equal to the empty string used by
				// the other cases.
				if (s.length() > 0) {
					pData[0] = s;
					r = 1;
				}
				break;

			case 18:
				// Without capSlpFiscalDocument, codes 18 and 19 fail with r at -1 and never reach
				// the device.
				if (capSlpFiscalDocument) {
					s = epsonCashUtil8.GetFiscalDocNumber();
					if(!s.equals("")){
						pData[0] = s;
						r=1; 
					}
				}				
				break;
			case 19:
				if (capSlpFiscalDocument) {
					s = epsonCashUtil8.GetFiscalDocVoidNumber();
					if(!s.equals("")){
						pData[0] = s;
						r=1; 
					}
				}	
				break;
				
			case 20:
				// Example: a cached "0042" parses to 42, becomes 41, and is formatted as "0041".
				// Numbers above 9999 simply keep all their digits.
				if (this.isFiscalRecNumOk) {
					// the stored number is the next one, report the previous
					int lastNum=0, recNum=0;
					String sLastNum="";
					try {
						recNum = Integer.parseInt(this.fiscalRecNumber);
						lastNum = recNum -1;
						DecimalFormat formatter = new DecimalFormat("0000");
						sLastNum = formatter.format(lastNum);
					} catch (Exception ex) {
						sLastNum = "";
					}
					pData[0] = sLastNum;
					r=1;
				}else {
					// With nothing cached, getCurrentFiscalRecNum is asked first, and the number
					// before its one is reported, as in the cached case.
					getCurrentFiscalRecNum();
					// The flag is checked again after the call. If it is still false, r stays -1
					// and the usual error path throws.
					if (this.isFiscalRecNumOk) {
						try {
							pData[0] = new DecimalFormat("0000").format(Integer.parseInt(this.fiscalRecNumber) - 1);
						} catch (Exception ex) {
							pData[0] = "";
						}
						r=1;
					}					
				}
				break;
				
			case 21:
				s = epsonCashUtil8.GetDailyFiscalRecVoidNumber();
				if(!s.equals("")){
					pData[0] = s;
					r=1;
				}
			 break;
				 
			case 24:
				s = epsonCashUtil8.GetDailyNonFiscalRecNumber();				
				if (!s.equals("")) {
					pData[0] = s;
					r = 1;
				}
				break;
		
			case 28:
				s = epsonCashUtil8.GetDescriptionMaxLenght();
				if(!s.equals("")){
					pData[0] = s;
					r=1; 
				}
				break;
			}

			// In this method r is only ever 1 or -1, so a failure always reaches here as -1, with
			// errSource 1 and the exception code from getCodeError(-1).
			if (r < 0) {
				int errCode = getCodeError(r);
				int errSource = -r;
				// The split on -r above 10 is shared by every live getter. For example, r = -12
				// throws JPOS_E_EXTENDED with getCodeError(-12), while r = -3 throws
				// getCodeError(-3) directly.
				if (errSource > 10) {
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ")
							.append(errCode).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, errCode);
				}
				mydebug(new StringBuffer("Jpos Exception: ").append(errCode)
						.toString());
				throw new JposException(errCode);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");			
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Read only by getData code 20. It holds the next receipt number, so one is subtracted before
	 * reporting.
	 */
	private String fiscalRecNumber="0000";
	/**
	 * While false, getData code 20 calls getCurrentFiscalRecNum before using fiscalRecNumber.
	 */
	private boolean isFiscalRecNumOk=false;

	/**
	 * Both failures, an empty native date and a date that convertDateFromNativeLib turns into "",
	 * throw JPOS_E_ILLEGAL rather than going through getCodeError.
	 */
	public void getDate(String[] pData) throws JposException {
		mydebug("Jpos method called: getDate()");
		if (deviceEnabled) {
			String s = epsonCashUtil8.GetPrinterDate();
			if (!s.equals("")) {
				s = convertDateFromNativeLib(s);
				// The converter's empty string is its own failure signal, handled the same way as
				// an empty native reply.
				if (!s.equals("")) {
					pData[0] = s;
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
	 * The native day state is read three ways: negative is an error, 0 means the day is closed,
	 * and any positive value means it is open.
	 */
	public boolean getDayOpened() throws JposException {
		mydebug("Jpos method called: getDayOpened()");
		if (deviceEnabled) {
			// The error level is reset before each live device query in these getters. getData and
			// getRemainingFiscalMemory do not reset it.
			this.resetErrorLevel();
			int r = epsonCashUtil8.GetFiscalDayState();
			if (r < 0) {
				int errCode = getCodeError(r);
				int errSource = -r;
				if (errSource > 10) {
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ")
							.append(errCode).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, errCode);
				}
				mydebug(new StringBuffer("Jpos Exception: ").append(errCode)
						.toString());
				throw new JposException(errCode);
			} else {
				boolean dopen = false;
				if (r > 0) {
					dopen = true;
				}
				return dopen;
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public int getDescriptionLength() throws JposException {
		mydebug("Jpos method called: getDescriptionLength()");
		return descriptionLength;
	}

	public boolean getDuplicateReceipt() throws JposException {
		mydebug("Jpos method called: getDuplicateReceipt()");
		return duplicateReceipt;
	}

	public int getErrorLevel() throws JposException {
		mydebug("Jpos method called: getErrorLevel()");
		return errorLevel;
	}

	public int getErrorOutID() throws JposException {
		mydebug("Jpos method called: getErrorOutID()");
		return errorOutID;
	}

	public int getErrorState() throws JposException {
		mydebug("Jpos method called: getErrorState()");
		return errorState;
	}

	/**
	 * Same rule as getErrorString: with errorLevel 1 the station is refused with JPOS_E_ILLEGAL.
	 */
	public int getErrorStation() throws JposException {
		mydebug("Jpos method called: getErrorStation()");
		if (errorLevel != 1) {
			return errorStation;
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	public String getErrorString() throws JposException {
		mydebug("Jpos method called: getErrorString()");
		if (errorLevel != 1) {
			return errorString;
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	public boolean getFlagWhenIdle() throws JposException {
		mydebug("Jpos method called: getFlagWhenIdle()");
		return flagWhenIdle;
	}

	/**
	 * The journal state reading is shared with getJrnNearEnd: 0 means empty, 1 means near end, and
	 * other non-negative values mean neither.
	 */
	public boolean getJrnEmpty() throws JposException {
		mydebug("Jpos method called: getJrnEmpty()");
		if (deviceEnabled) {
			// With no empty sensor the answer is false, taken from the flag, and the device is not
			// queried.
			if (!this.capJrnEmptySensor) {
				return capJrnEmptySensor;
			}
			this.resetErrorLevel();
			int r = epsonCashUtil8.GetJournalState();
			if (r < 0) {
				int errCode = getCodeError(r);
				int errSource = -r;
				if (errSource > 10) {
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ")
							.append(errCode).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, errCode);
				}
				mydebug(new StringBuffer("Jpos Exception: ").append(errCode)
						.toString());
				throw new JposException(errCode);
			}
			boolean jrnEmpty = false;
			if (r == 0) {
				jrnEmpty = true;
			}
			return jrnEmpty;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");			
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public boolean getJrnNearEnd() throws JposException {
		mydebug("Jpos method called: getJrnNearEnd()");
		if (deviceEnabled) {
			if (!this.capJrnNearEndSensor) {
				return capJrnNearEndSensor;
			}
			this.resetErrorLevel();
			int r = epsonCashUtil8.GetJournalState();
			if (r < 0) {
				int errCode = getCodeError(r);
				int errSource = -r;
				if (errSource > 10) {
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ")
							.append(errCode).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, errCode);
				}
				mydebug(new StringBuffer("Jpos Exception: ").append(errCode)
						.toString());
				throw new JposException(errCode);
			}

			boolean jrnNearEnd = false;
			// Only 1 counts as near end, so an empty journal (0) reports false here and true from
			// getJrnEmpty.
			if (r == 1) {
				jrnNearEnd = true;
			}
			return jrnNearEnd;

		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");			
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public int getMessageLength() throws JposException {
		mydebug("Jpos method called: getMessageLength()");
		return messageLength;
	}

	public int getNumHeaderLines() throws JposException {
		mydebug("Jpos method called: getNumHeaderLines()");
		return numHeaderLines;
	}

	public int getNumTrailerLines() throws JposException {
		mydebug("Jpos method called: getNumTrailerLines()");
		return numTrailerLines;
	}

	public int getNumVatRates() throws JposException {
		mydebug("Jpos method called: getNumVatRates()");
		return numVatRates;
	}

	public int getOutputID() throws JposException {
		mydebug("Jpos method called: getOutputID()");
		return outputID;
	}

	public int getPowerNotify() throws JposException {
		mydebug("Jpos method called: getPowerNotify()");
		return powerNotify;
	}

	public int getPowerState() throws JposException {
		mydebug("Jpos method called: getPowerState()");
		return powerState;
	}

	/**
	 * Gated by the capability flag alone; it does not need the device to be enabled.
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
	 * Requires an enabled device, yet returns the cached printerState without querying the
	 * printer.
	 */
	public int getPrinterState() throws JposException {
		mydebug("Jpos method called: getPrinterState()");
		if (deviceEnabled) {
			return printerState;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");			
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public int getQuantityDecimalPlaces() throws JposException {
		mydebug("Jpos method called: getQuantityDecimalPlaces()");
		return quantityDecimalPlace;
	}

	public int getQuantityLength() throws JposException {
		mydebug("Jpos method called: getQuantityLength()");
		return quantityLength;
	}

	/**
	 * Mirrors getJrnEmpty with GetReceiptState: 0 means empty, and no sensor means false without a
	 * query.
	 */
	public boolean getRecEmpty() throws JposException {
		mydebug("Jpos method called: getRecEmpty()");
		if (deviceEnabled) {
			if (!this.capRecEmptySensor) {
				return capRecEmptySensor;
			}
			this.resetErrorLevel();
			int r = epsonCashUtil8.GetReceiptState();
			if (r < 0) {
				int errCode = getCodeError(r);
				int errSource = -r;
				if (errSource > 10) {
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ")
							.append(errCode).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, errCode);
				}
				mydebug(new StringBuffer("Jpos Exception: ").append(errCode)
						.toString());
				throw new JposException(errCode);
			}
			boolean recEmpty = false;
			if (r == 0) {
				recEmpty = true;
			}
			return recEmpty;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");			
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public boolean getRecNearEnd() throws JposException {
		mydebug("Jpos method called: getRecNearEnd()");
		if (deviceEnabled) {
			if (!this.capRecNearEndSensor) {
				return capRecNearEndSensor;
			}
			this.resetErrorLevel();
			int r = epsonCashUtil8.GetReceiptState();
			if (r < 0) {
				int errCode = getCodeError(r);
				int errSource = -r;
				if (errSource > 10) {
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ")
							.append(errCode).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, errCode);
				}
				mydebug(new StringBuffer("Jpos Exception: ").append(errCode)
						.toString());
				throw new JposException(errCode);
			}
			boolean recNearEnd = false;
			// As with the journal, only a receipt state of 1 means near end; 0 (empty) gives false
			// here.
			if (r == 1) {
				recNearEnd = true;
			}
			return recNearEnd;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");			
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Checks run in order: disabled gives JPOS_E_DISABLED before the capability is looked at, then
	 * a missing capability gives JPOS_E_ILLEGAL.
	 */
	public int getRemainingFiscalMemory() throws JposException {
		mydebug("Jpos method called: getRemainingFiscalMemory()");
		if (deviceEnabled) {
			if (capRemainingFiscalMemory) {

				int r = epsonCashUtil8.GetFreeFiscalMemory();
				// Any non-negative reading, including 0, is returned. Negative readings take the
				// error path.
				if (r >= 0) {
					return r;
				} else {
					int errCode = getCodeError(r);
					int errSource = -r;
					if (errSource > 10) {
						mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ")
								.append(errCode).toString());
						throw new JposException(JposConst.JPOS_E_EXTENDED,
								errCode);
					}
					mydebug(new StringBuffer("Jpos Exception: ")
							.append(errCode).toString());
					throw new JposException(errCode);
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

	public String getReservedWord() throws JposException {
		mydebug("Jpos method called: getReservedWord()");
		return reservedWord;
	}

	public int getSlipSelection() throws JposException {
		mydebug("Jpos method called: getSlipSelection()");
		return slipSelection;
	}

	public boolean getSlpEmpty() throws JposException {
		mydebug("Jpos method called: getSlpEmpty()");
		if (deviceEnabled) {
			if (!this.capSlpEmptySensor) {
				return capSlpEmptySensor;
			}
			resetErrorLevel();
			// The slip state comes from GetRecJrnState, not from a slip-specific query. Values 6
			// and 7 are read as empty; every other non-negative value means not empty.
			int r = epsonCashUtil8.GetRecJrnState();
			if (r < 0) {
				int errCode = getCodeError(r);
				int errSource = -r;
				if (errSource > 10) {
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ")
							.append(errCode).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, errCode);
				}
				mydebug(new StringBuffer("Jpos Exception: ").append(errCode)
						.toString());
				throw new JposException(errCode);
			}
			boolean slpEmpty = false;
			if (r == 6 || r == 7) {
				slpEmpty = true;
			}
			return slpEmpty;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");			
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
}
