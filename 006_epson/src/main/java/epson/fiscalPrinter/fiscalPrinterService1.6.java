/*
 * Implements a fiscal printer's JavaPOS property getters plus the getData and getDate queries.
 * Capability and configuration getters only log the call and return a stored field. Live-state
 * getters first require deviceEnabled, else they throw JPOS_E_DISABLED; they then call static
 * epsonCashUtil1 routines and turn negative result codes into JposException through getCodeError.
 * The fields printerState, errorLevel, fiscalRecNumber and isFiscalRecNumOk are shared across
 * methods and gate which answers are allowed.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil1;
import java.text.DecimalFormat;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Every public method logs its JavaPOS name through mydebug before doing anything else, so the
 * debug log shows the order of calls made by the application.
 */
public class fiscalPrinterService1 extends DeviceService implements FiscalPrinterService111 {

	/**
	 * The Cap getters make no printer call; each returns whatever value its field holds at the
	 * time of the call.
	 */
	public boolean getCapReservedWord() throws JposException {
		mydebug("Jpos method called: getCapReservedWord()");
		return capReservedWord;
	}

	public boolean getCapSetHeader() throws JposException	{
		mydebug("Jpos method called: getCapSetHeader()");
		return capSetHeader;
	}

	public boolean getCapSetPOSID() throws JposException	{
		mydebug("Jpos method called: getCapSetPOSID()");
		return capSetPOSID;
	}

	public boolean getCapSetStoreFiscalID() throws JposException	{
		mydebug("Jpos method called: getCapSetStoreFiscalID()");
		return capSetStoreFiscalID;
	}

	public boolean getCapSetTrailer() throws JposException	{
		mydebug("Jpos method called: getCapSetTrailer()");
		return capSetTrailer;
	}

	public boolean getCapSetVatTable() throws JposException	{
		mydebug("Jpos method called: getCapSetVatTable()");
		return capSetVatTable;
	}

	public boolean getCapSlpEmptySensor() throws JposException	{
		mydebug("Jpos method called: getCapSlpEmptySensor()");
		return capSlpEmptySensor;
	}

	public boolean getCapSlpFiscalDocument() throws JposException	{
		mydebug("Jpos method called: getCapSlpFiscalDocument()");
		return capSlpFiscalDocument;
	}

	public boolean getCapSlpFullSlip() throws JposException	{
		mydebug("Jpos method called: getCapSlpFullSlip()");
		return capSlpFullSlip;
	}

	public boolean getCapSlpNearEndSensor() throws JposException	{
		mydebug("Jpos method called: getCapSlpNearEndSensor()");
		return capSlpNearEndSensor;
	}

	public boolean getCapSlpPresent() throws JposException	{
		mydebug("Jpos method called: getCapSlpPresent()");
		return capSlpPresent;
	}

	public boolean getCapSlpValidation() throws JposException	{
		mydebug("Jpos method called: getCapSlpValidation()");
		return capSlpValidation;
	}

	public boolean getCapSubAmountAdjustment() throws JposException	{
		mydebug("Jpos method called: getCapSubAmountAdjustment()");
		return capSubAmountAdjustment;
	}

	public boolean getCapSubPercentAdjustment() throws JposException	{
		mydebug("Jpos method called: getCapSubPercentAdjustment()");
		return capSubPercentAdjustment;
	}

	public boolean getCapSubtotal() throws JposException {
		mydebug("Jpos method called: getCapSubtotal()");
		return capSubtotal;
	}

	public boolean getCapTrainingMode() throws JposException	{
		mydebug("Jpos method called: getCapTrainingMode()");
		return capTrainingMode;
	}

	public boolean getCapValidateJournal() throws JposException	{
		mydebug("Jpos method called: getCapValidateJournal()");
		return capValidateJournal;
	}

	public boolean getCapXReport() throws JposException	{
		mydebug("Jpos method called: getCapXReport()");
		return capXReport;
	}

	/**
	 * Returns the stored flag; this class does not compare it against any printer total.
	 */
	public boolean getCheckTotal() throws JposException	{
		mydebug("Jpos method called: getCheckTotal()");
		return checkTotal;
	}

	public int getCountryCode() throws JposException {
		mydebug("Jpos method called: getCountryCode()");
		return countryCode;
	}

	/**
	 * Unlike the other state getters, this one never throws: when disabled it returns false. A
	 * native result of 0 means open, and any other value, negative error codes included, reads as
	 * closed.
	 */
	public boolean getCoverOpen() throws JposException {
		mydebug("Jpos method called: getCoverOpen()");
		int codeResponse = -1;
		boolean coverOpen = false;
		if(deviceEnabled)	{
			// Clears the previous error level so that this native call's outcome is not mixed up
			// with an earlier one.
			resetErrorLevel();
			codeResponse = epsonCashUtil1.GetPrinterState();
			if(codeResponse==0) coverOpen = true;
		}
		return coverOpen;
	}

	/**
	 * Answers one data item per param code, writing it as a string into str[0]; values is only
	 * read for logging. codeResponse starts at -1, so an unhandled param, an empty native answer
	 * or a failed state gate all end in the error-mapping block below.
	 */
	public void getData(int param, int[] values, String[] str) throws JposException {
		int codeResponse = -1;
		String S = "";
		// values[0] is read here, before the enabled check, so a null or empty values array fails
		// at this point even when the device is disabled.
		mydebug(new StringBuffer("Jpos method called: getData(), arguments: ").append(param).append(",").append(values[0]).toString());
		if(deviceEnabled)	{
			switch(param)	{
				case 1:
					// The current total is only asked for while printerState is 2, 3 or 4; in any
					// other state nothing is written and the call throws.
					if(printerState==2 ||
					   printerState==3 ||
					   printerState==4)	{
						S = epsonCashUtil1.GetCurrentTotal();
						if(!S.equals("")) {
							str[0] = S;
							codeResponse = 1;
						}
					}
					break;	
				case 2:
					S = epsonCashUtil1.GetDailyTotal();
					if(!S.equals("")) {
						str[0] = S;
						codeResponse = 1;
					}
					break;	
				case 3:	
					S = epsonCashUtil1.GetFiscalRecNumber();
					if(!S.equals("")) {
						str[0] = S;
						codeResponse = 1;
					}
					break;	
				case 4:
					S = epsonCashUtil1.GetRefundTotal();
					if(!S.equals("")) {
						str[0] = S;
						codeResponse = 1;
					}
					break;	
				case 5:
					// The unpaid amount has a narrower gate than case 1: only printerState 2 or 3.
					if(printerState==2 ||
					   printerState==3)	{
						S = epsonCashUtil1.GetNotPaidAmount();
						if(!S.equals("")) {
							str[0] = S;
							codeResponse = 1;
						}
					}
					break;	
				case 6:
					S = epsonCashUtil1.GetFiscalRecVoidNumber();
					if(!S.equals("")) {
						str[0] = S;
						codeResponse = 1;
					}
					break;	
				case 7:
					S = epsonCashUtil1.GetZreportNumber();
					if(!S.equals("")) {
						str[0] = S;
						codeResponse = 1;
					}
					break;	
				case 8:
					S = epsonCashUtil1.GetGrandTotal();
					if(!S.equals("")) {
						str[0] = S;
						codeResponse = 1;
					}
					break;	
				case 9:
					S = epsonCashUtil1.GetFiscal_ID();
					if(!S.equals("")) {
						str[0] = S;
						codeResponse = 1;
					}
					break;	
				case 10:
					S = epsonCashUtil1.GetFirmware();
					// length() > 0 is the same test as the !equals("") used by the other cases.
					if(S.length()>0) {
						str[0] = S;
						codeResponse = 1;
					}
					break;	
				case 18:
					// When capSlpFiscalDocument is false, cases 18 and 19 skip the query and fail
					// with the -1 code.
					if(capSlpFiscalDocument) {							
						S = epsonCashUtil1.GetFiscalDocNumber();
						if(!S.equals("")) {
							str[0] = S;
							codeResponse = 1;
						}
					}
					break;
				case 19:
					if(capSlpFiscalDocument) {
						S = epsonCashUtil1.GetFiscalDocVoidNumber();
						if(!S.equals("")) {
							str[0] = S;
							codeResponse = 1;
						}
					}
					break;	
				case 20:
					// Worked example: fiscalRecNumber "0042" parses to 42, so 41 is formatted with
					// "0000" as "0041". If parsing throws, the empty catch leaves sLastNum as "",
					// and that empty string is still returned as a success.
					if(isFiscalRecNumOk)	{
						// the stored number is the next one, so report the one before it
						int lastNum = 0;
						int nextNum = 0;
						String sLastNum = "";
						try	{
							nextNum = Integer.parseInt(fiscalRecNumber);
						 	lastNum = nextNum-1;
		        				// The pattern "0000" pads to at least four digits, for example 7
		        				// becomes "0007", and does not cut longer numbers.
		        				DecimalFormat tf = new DecimalFormat("0000");
		        				sLastNum = tf.format(lastNum);	
						}
		       			catch (Exception e) {}
						str[0] = sLastNum;
						codeResponse = 1;
					}
					else {
						// Without a stored number, the printer is queried and, as above, the
						// number before the one it leaves is reported.
						getCurrentFiscalRecNum();	
						if(isFiscalRecNumOk)	{
							try {
								// Performs the same minus-one and four-digit formatting as the
								// cached branch, written inline; a parse failure here also yields
								// "" and still counts as success.
								str[0] = new DecimalFormat("0000").format(Integer.parseInt(fiscalRecNumber) - 1);
							} catch (Exception e) {
								str[0] = "";
							}
							codeResponse = 1;
						}
						else {
							// Forces failure when the query left no usable number, so the caller
							// gets an exception rather than a stale str[0].
							codeResponse = -1;
						}
					}
					break;
				case 21:
					S = epsonCashUtil1.GetDailyFiscalRecVoidNumber();
					if(!S.equals("")) {
						str[0] = S;
						codeResponse = 1;
					}	
					break;
				case 24:
					S = epsonCashUtil1.GetDailyNonFiscalRecNumber();
					if(!S.equals("")) {
						str[0] = S;
						codeResponse = 1;
					}	
					break;	
				case 28:
					S = epsonCashUtil1.GetDescriptionMaxLenght();
					if(!S.equals("")) {
						str[0] = S;
						codeResponse = 1;
					}
					break;
			}
			// A negative code is translated by getCodeError. If its magnitude is above 10 the
			// result goes out as the extended code under JPOS_E_EXTENDED; otherwise it becomes the
			// main error code. Example: -1 gives cRes 1 and a plain JposException(typeError),
			// while -12 gives cRes 12 and the extended form.
			if(codeResponse<0)	{
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				if(cRes>10)	{
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}	
				mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
				throw new JposException(typeError);
			}
		}
		else	{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Reads the printer clock as a native string and reformats it with convertDateFromNativeLib.
	 * An empty string from either step is reported as JPOS_E_ILLEGAL, and str[0] stays untouched.
	 */
	public void getDate(String[] str) throws JposException {
		mydebug("Jpos method called: getDate()");
		String strResponse = "";
		if(deviceEnabled) {
			strResponse = epsonCashUtil1.GetPrinterDate();
			if(!strResponse.equals("")) {
				strResponse = convertDateFromNativeLib(strResponse);
				if(!strResponse.equals(""))	{
					str[0] = strResponse;
				}
				else	{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			}
			else	{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}	
		else	{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Result codes from GetFiscalDayState: positive means the day is open, zero means closed, and
	 * negative goes through the shared error mapping and throws.
	 */
	public boolean getDayOpened() throws JposException {
		boolean dayOpened = false;
		int codeResponse = -1;
		mydebug("Jpos method called: getDayOpened()");
		if(deviceEnabled)	{
			resetErrorLevel();
			codeResponse = epsonCashUtil1.GetFiscalDayState();
			if(codeResponse<0)	{
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				if(cRes>10)	{
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}	
				mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
				throw new JposException(typeError);
			}
			if(codeResponse>0) dayOpened = true;
		}	
		else	{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		return dayOpened;
	}

	public int getDescriptionLength() throws JposException	{
		mydebug("Jpos method called: getDescriptionLength()");
		return descriptionLength;
	}

	public boolean getDuplicateReceipt() throws JposException	{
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
	 * The station is returned only while errorLevel is not 1; at level 1 the property counts as
	 * illegal to read.
	 */
	public int getErrorStation() throws JposException {
		mydebug("Jpos method called: getErrorStation()");
		if(errorLevel!=1)	{
			return errorStation;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Uses the same errorLevel gate as getErrorStation, so both error properties stay unavailable
	 * together.
	 */
	public String getErrorString() throws JposException	{
		mydebug("Jpos method called: getErrorString()");
		if(errorLevel!=1)	{
			return errorString;
		}
		else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	public boolean getFlagWhenIdle() throws JposException	{
		mydebug("Jpos method called: getFlagWhenIdle()");
		return flagWhenIdle;
	}

	/**
	 * Without the journal-empty capability this returns false at once, with no native call.
	 * Otherwise GetJournalState 0 means empty and any other non-negative value means not empty.
	 */
	public boolean getJrnEmpty() throws JposException {
		boolean jrnEmpty = false;
		int codeResponse = -1;
		mydebug("Jpos method called: getJrnEmpty()");
		if(deviceEnabled)	{
			if(!capJrnEmptySensor)	{
				return capJrnEmptySensor;
			}
			resetErrorLevel();
			codeResponse = epsonCashUtil1.GetJournalState();
			if(codeResponse<0)	{
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				if(cRes>10)	{
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}	
				mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
				throw new JposException(typeError);
			}
			if(codeResponse==0) jrnEmpty = true;
		}
		else	{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		return jrnEmpty;
	}

	/**
	 * Reads the same GetJournalState code as getJrnEmpty, but only the value 1 means near end. One
	 * state call can therefore say empty or near end, never both.
	 */
	public boolean getJrnNearEnd() throws JposException {
		boolean jrnNearEnd = false;
		int codeResponse = -1;
		mydebug("Jpos method called: getJrnNearEnd()");
		if(deviceEnabled)	{
			if(!capJrnNearEndSensor)	{
				return capJrnNearEndSensor;
			}
			resetErrorLevel();
			codeResponse = epsonCashUtil1.GetJournalState();
			if(codeResponse<0)	{
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				if(cRes>10)	{
					mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}	
				mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
				throw new JposException(typeError);
			}
			if(codeResponse==1) jrnNearEnd = true;
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		return jrnNearEnd;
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
	 * The payment-line string is exposed only if capPredefinedPaymentLines is set; otherwise the
	 * read throws JPOS_E_ILLEGAL, whether or not the device is enabled.
	 */
	public String getPredefinedPaymentLines() throws JposException {
		mydebug("Jpos method called: getPredefinedPaymentLines()");
		if(capPredefinedPaymentLines)	{
			return predefinedPaymentLines;
		}
		else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Returns the cached printerState without asking the printer. This is the same value that
	 * gates getData cases 1 and 5.
	 */
	public int getPrinterState() throws JposException {
		mydebug("Jpos method called: getPrinterState()");
		if(deviceEnabled) {
			return printerState;
		}
		else	{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public int getQuantityDecimalPlaces() throws JposException	{
		mydebug("Jpos method called: getQuantityDecimalPlaces()");
		return quantityDecimalPlace;
	}

	public int getQuantityLength() throws JposException	{
		mydebug("Jpos method called: getQuantityLength()");
		return quantityLength;
	}

	/**
	 * Follows the journal pattern for the receipt station: without the sensor capability it
	 * answers false unqueried, and GetReceiptState 0 means empty.
	 */
	public boolean getRecEmpty() throws JposException {
		boolean recEmpty = false;
		int codeResponse = -1;
		mydebug("Jpos method called: getRecEmpty()");
		if(deviceEnabled)	{
			if(capRecEmptySensor)	{
				resetErrorLevel();
				codeResponse = epsonCashUtil1.GetReceiptState();
				if(codeResponse<0)	{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if(cRes>10)	{
						mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}	
					mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
					throw new JposException(typeError);
				}	
				if(codeResponse==0) recEmpty = true;
			}
			else	{
				return capRecEmptySensor;
			}
		}
		else	{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		return recEmpty;
	}

	/**
	 * Shares GetReceiptState with getRecEmpty; here only code 1 means near end.
	 */
	public boolean getRecNearEnd() throws JposException {
		boolean recNearEnd = false;
		int codeResponse = -1;
		mydebug("Jpos method called: getRecNearEnd()");
		if(deviceEnabled)	{
			if(capRecNearEndSensor)	{
				resetErrorLevel();
				codeResponse = epsonCashUtil1.GetReceiptState();
				if(codeResponse<0)	{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if(cRes>10)	{
						mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}	
					mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
					throw new JposException(typeError);
				}
				if(codeResponse==1) recNearEnd = true;
			}
			else	{
				return capRecNearEndSensor;
			}
		}
		else	{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		return recNearEnd;
	}

	/**
	 * Only a strictly positive native result is returned as the free memory. Zero falls into the
	 * error branch: cRes is 0, which is not above 10, so getCodeError(0) is thrown as a plain
	 * error code.
	 */
	public int getRemainingFiscalMemory() throws JposException {
		mydebug("Jpos method called: getRemainingFiscalMemory()");
		if(deviceEnabled) {
			if(capRemainingFiscalMemory)	{
				int codeResponse = epsonCashUtil1.GetFreeFiscalMemory();
				if(codeResponse>0)	{
					return codeResponse;
				}
				else {
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if(cRes>10)	{
						mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}	
					mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
					throw new JposException(typeError);
				}
			}
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else	{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public String getReservedWord() throws JposException {
		mydebug("Jpos method called: getReservedWord()");
		return reservedWord;
	}

	public int getSlipSelection() throws JposException	{
		mydebug("Jpos method called: getSlipSelection()");
		return slipSelection;
	}

	/**
	 * Slip paper state comes from GetRecJrnState rather than a slip-specific call; the codes 6 and
	 * 7 both mean empty, and every other non-negative code means not empty.
	 */
	public boolean getSlpEmpty() throws JposException {
		boolean slpEmpty = false;
		int codeResponse = -1;
		mydebug("Jpos method called: getSlpEmpty()");
		if(deviceEnabled)	{
			if(capSlpEmptySensor)	{
				resetErrorLevel();
				codeResponse = epsonCashUtil1.GetRecJrnState();
				if(codeResponse<0)	{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if(cRes>10)	{
						mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}	
					mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
					throw new JposException(typeError);
				}
				if(codeResponse==6 || codeResponse==7) slpEmpty = true;
			}
			else {
				return capSlpEmptySensor;
			}
		}
		else	{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		return slpEmpty;
	}

	/**
	 * None of these capability flags is given an initializer, so each starts false until something
	 * assigns it. A false sensor flag makes the matching state getter return false without a
	 * query.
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
	 * getSlpEmpty works with its own local variable of the same name, not this field.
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
	 * powerNotify is the only int property given a starting value; the rest start at 0.
	 */
	private int powerNotify = JposConst.JPOS_PN_DISABLED;
	private int powerState;
	/**
	 * printerState is read here and gates getData. getData never changes it itself.
	 */
	private int printerState;
	private int quantityDecimalPlace;
	private int quantityLength;
	private int slipSelection;

	/**
	 * errorString starts null, so getErrorString can return null until something stores a message.
	 */
	private String errorString;
	private String predefinedPaymentLines;
	private String reservedWord;
	/**
	 * fiscalRecNumber holds the next receipt number as digits; getData case 20 reports this value
	 * minus one.
	 */
	private String fiscalRecNumber = "0000";
	/**
	 * Starting at false makes the first getData(20) query the printer through
	 * getCurrentFiscalRecNum instead of using the "0000" default.
	 */
	private boolean isFiscalRecNumOk = false;
}
