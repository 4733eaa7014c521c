/*
 * Exposes the fiscal printer's JPOS properties. Most getters log the call with mydebug and return
 * a cached field, while the status and data getters query the native epsonCashUtil2 library live.
 * Live queries share one error path: getCodeError maps a negative reply code, and codes below -10
 * raise JPOS_E_EXTENDED carrying the mapped value, while the rest raise the mapped code directly.
 * Nearly every live getter throws JPOS_E_DISABLED unless deviceEnabled is set; getCoverOpen
 * instead answers false. getData picks a query by numeric selector and writes its text answer into
 * strings[0]; selector 20 relies on fiscalRecNumber and isFiscalRecNumOk, which
 * getCurrentFiscalRecNum refreshes.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil2;
import java.text.DecimalFormat;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

// This part holds the JPOS property getters and the data retrieval methods. The members
// below are declared in the other parts of the class and are used here:
//   private String convertDateFromNativeLib(String dateText)
//   private void resetErrorLevel()
//   private int getCodeError(int codeResponse)
//   private void mydebug(String debugstring)
//   private void getCurrentFiscalRecNum()
public class fiscalPrinterService2 extends DeviceService implements FiscalPrinterService111 {
	/**
	 * Capability flags returned by the getters below. The journal, receipt and slip sensor flags,
	 * capPredefinedPaymentLines, capRemainingFiscalMemory and capSlpFiscalDocument also decide
	 * whether the matching live query or getData selector runs at all.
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
	private boolean capSetTrailer;
	private boolean capSetVatTable;
	private boolean capSlpEmptySensor;
	private boolean capSlpFiscalDocument;
	private boolean capSlpFullSlip;
	private boolean capSlpNearEndSensor;
	private boolean capSlpPresent;
	private boolean capSlpValidation;
	private int countryCode;
	private boolean capSubAmountAdjustment;
	private boolean capSubPercentAdjustment;
	private boolean capSubtotal;
	private boolean capXReport;
	private boolean capTrainingMode;
	private boolean capValidateJournal;
	private boolean capSetStoreFiscalID;
	private int descriptionLength;
	private boolean checkTotal;
	private boolean duplicateReceipt;
	private boolean flagWhenIdle;
	/**
	 * Starts as JPOS_PN_DISABLED, so getPowerNotify reports that value until something assigns the
	 * field.
	 */
	private int powerNotify = JposConst.JPOS_PN_DISABLED;
	private int powerState;
	/**
	 * getErrorStation and getErrorString refuse to answer with JPOS_E_ILLEGAL while this equals 1.
	 */
	private int errorLevel;
	private int errorOutID;
	private int errorState;
	private int errorStation;
	private String errorString;
	private int messageLength;
	private int numHeaderLines;
	private int numTrailerLines;
	private int numVatRates;
	private int outputID;
	private String predefinedPaymentLines;
	/**
	 * getPrinterState returns this cached value. getData also reads it: selector 1 needs 2, 3 or
	 * 4, and selector 5 needs 2 or 3.
	 */
	private int printerState;
	private int quantityDecimalPlace;
	private int quantityLength;
	private int slipSelection;
	private boolean slpEmpty;
	private String reservedWord;

	// Fiscal device Status
	private String fiscalRecNumber = "0000";
	/**
	 * getData selector 20 uses fiscalRecNumber only while this is true. Otherwise it calls
	 * getCurrentFiscalRecNum and checks the flag again before answering.
	 */
	private boolean isFiscalRecNumOk = false;
	
	/**
	 * The getters from here through getCountryCode return their cached field without contacting
	 * the printer, and they do so even while the device is disabled.
	 */
	@Override
	public boolean getCapReservedWord() throws JposException {
		mydebug("Jpos method called: getCapReservedWord()");
		return this.capReservedWord;
	}
	
	@Override
	public boolean getCapSetHeader() throws JposException {
		mydebug("Jpos method called: getCapSetHeader()");
		return this.capSetHeader;
	}
	
	@Override
	public boolean getCapSetPOSID() throws JposException {
		mydebug("Jpos method called: getCapSetPOSID()");
		return this.capSetPOSID;
	}
	
	@Override
	public boolean getCapSetStoreFiscalID() throws JposException {
		mydebug("Jpos method called: getCapSetStoreFiscalID()");
		return this.capSetStoreFiscalID;
	}
	
	@Override
	public boolean getCapSetTrailer() throws JposException {
		mydebug("Jpos method called: getCapSetTrailer()");
		return this.capSetTrailer;
	}
	
	@Override
	public boolean getCapSetVatTable() throws JposException {
		mydebug("Jpos method called: getCapSetVatTable()");
		return this.capSetVatTable;
	}
	
	@Override
	public boolean getCapSlpEmptySensor() throws JposException {
		mydebug("Jpos method called: getCapSlpEmptySensor()");
		return this.capSlpEmptySensor;
	}
	
	@Override
	public boolean getCapSlpFiscalDocument() throws JposException {
		mydebug("Jpos method called: getCapSlpFiscalDocument()");
		return this.capSlpFiscalDocument;
	}
	
	@Override
	public boolean getCapSlpFullSlip() throws JposException {
		mydebug("Jpos method called: getCapSlpFullSlip()");
		return this.capSlpFullSlip;
	}
	
	@Override
	public boolean getCapSlpNearEndSensor() throws JposException {
		mydebug("Jpos method called: getCapSlpNearEndSensor()");
		return this.capSlpNearEndSensor;
	}
	
	@Override
	public boolean getCapSlpPresent() throws JposException {
		mydebug("Jpos method called: getCapSlpPresent()");
		return this.capSlpPresent;
	}
	
	@Override
	public boolean getCapSlpValidation() throws JposException {
		mydebug("Jpos method called: getCapSlpValidation()");
		return this.capSlpValidation;
	}
	
	@Override
	public boolean getCapSubAmountAdjustment() throws JposException {
		mydebug("Jpos method called: getCapSubAmountAdjustment()");
		return this.capSubAmountAdjustment;
	}
	
	@Override
	public boolean getCapSubPercentAdjustment() throws JposException {
		mydebug("Jpos method called: getCapSubPercentAdjustment()");
		return this.capSubPercentAdjustment;
	}
	
	@Override
	public boolean getCapSubtotal() throws JposException {
		mydebug("Jpos method called: getCapSubtotal()");
		return this.capSubtotal;
	}
	
	@Override
	public boolean getCapTrainingMode() throws JposException {
		mydebug("Jpos method called: getCapTrainingMode()");
		return this.capTrainingMode;
	}
	
	@Override
	public boolean getCapValidateJournal() throws JposException {
		mydebug("Jpos method called: getCapValidateJournal()");
		return this.capValidateJournal;
	}
	
	@Override
	public boolean getCapXReport() throws JposException {
		mydebug("Jpos method called: getCapXReport()");
		return this.capXReport;
	}
	
	@Override
	public boolean getCheckTotal() throws JposException {
		mydebug("Jpos method called: getCheckTotal()");
		return this.checkTotal;
	}
	
	@Override
	public int getCountryCode() throws JposException {
		mydebug("Jpos method called: getCountryCode()");
		return this.countryCode;
	}
	
	/**
	 * Answers true only when the device is enabled and GetPrinterState returns 0. Any other code,
	 * negative ones included, gives false, and a disabled device also gives false instead of
	 * throwing. A negative code here is never turned into an exception.
	 */
	@Override
	public boolean getCoverOpen() throws JposException {
		mydebug("Jpos method called: getCoverOpen()");
		boolean coverOpen = false;
		if (this.deviceEnabled) {
			this.resetErrorLevel();
			int codeResponse = epsonCashUtil2.GetPrinterState();
			if (codeResponse == 0) {
				coverOpen = true;
			}
		}
		return coverOpen;
	}

	/**
	 * Needs values to have at least one element, because the debug line reads values[0]. Needs
	 * strings to have at least one slot, which receives the answer. The handled selectors are 1 to
	 * 10, 18 to 21 and 28; 24 is handled as well.
	 */
	@Override
	public void getData(int param, int[] values, String[] strings) throws JposException {
		mydebug("Jpos method called: getData(), arguments: " + param + "," + values[0]);
		if (deviceEnabled) {
			String S = "";
			// Starts at -1, so an unknown selector, an empty native reply or a printer state that
			// blocks the query all end in the error path after the switch.
			int codeResponse = -1;
			switch (param) {
			// 1 Totale scontrino corrente rappresentato senza virgola ne separatori di migliaio - Es: $123.45 --> "12345"
			case 1 :
				// The current total is read only in printerState 2, 3 or 4. In any other state
				// codeResponse stays -1 and the call fails.
				if(((printerState == 2) || (printerState == 4) || (printerState == 3))) {
					S = epsonCashUtil2.GetCurrentTotal();
					if (!S.equals("")) {
					    strings[0] = S;
					    codeResponse = 1;
					}
				}
				break;
			// 2 Totale venduto nel giorno
			case 2 :
				S = epsonCashUtil2.GetDailyTotal();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
				break;
			// 3 Numero di scontrino fiscale
			case 3:                  
				S = epsonCashUtil2.GetFiscalRecNumber();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
		    	break;
			// 4 Totale voidato nel giorno
			case 4 :
		    	S = epsonCashUtil2.GetRefundTotal();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
		    	break;
			// 5 Ammontare relativo alle voci del corrispettivo 
			case 5 :
				// The early break keeps codeResponse at -1. For example, printerState 4 makes
				// selector 5 throw, even though selector 1 accepts that state.
				if ((printerState != 2 && printerState != 3)) {
					break;
				}
				S = epsonCashUtil2.GetNotPaidAmount();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
		    	break;
			// 6 Numero di voidi nel giorno
			case 6 :
		    	S = epsonCashUtil2.GetFiscalRecVoidNumber();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
		    	break;
			// 7 Numero di Z giornaliere eseguite
			case 7 :
		    	S = epsonCashUtil2.GetZreportNumber();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
		    	break;
			// 8 Totale generale a partire dall'ultimo Azzeramento Grand Total
			case 8 :
		    	S = epsonCashUtil2.GetGrandTotal();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
		    	break; 
			// 9 Numero seriale del registratore 
			case 9 :
		    	S = epsonCashUtil2.GetFiscal_ID();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
		    	break;
			//10 Firmware del Server_RT
			case 10:
		    	S = epsonCashUtil2.GetFirmware();
				// Tests length instead of equals(""), but an empty reply still leaves codeResponse
				// at -1.
				if (S.length() > 0) {
				    strings[0] = S;
				    codeResponse = 1;
				}
		    	break;
			// 18 Numero di documenti gestionali fiscali emessi
			case 18:
				// Selectors 18 and 19 are answered only when capSlpFiscalDocument is set;
				// otherwise they take the -1 error path.
				if (capSlpFiscalDocument == true)  {
					S = epsonCashUtil2.GetFiscalDocNumber();
					if (!S.equals("")) {
					    strings[0] = S;
					    codeResponse = 1;
					}
				}
		    	break;
			// 19 Numero documenti void
			case 19:
				if (capSlpFiscalDocument == true)  {
					S = epsonCashUtil2.GetFiscalDocVoidNumber();
					if (!S.equals("")) {
					    strings[0] = S;
					    codeResponse = 1;
					}
				}
		    	break;
			// 20 Fiscal receipt number
			case 20 :
				// Reports the number before the cached fiscalRecNumber. For example, "0124" parses
				// to 124, minus 1 gives 123, and the pattern 0000 formats it as "0123". A cached
				// "0000" gives -1, which is formatted as "-0001".
				int lastNum = 0;
				int nextNum = 0;
				String sLastNum = "";
				if (this.isFiscalRecNumOk) {
					try {
						nextNum = Integer.parseInt(fiscalRecNumber);
						lastNum = nextNum - 1;
						DecimalFormat formatter = new DecimalFormat("0000");
						sLastNum = formatter.format(lastNum);
					} catch (Exception e) {
					}
					// If parsing threw, sLastNum is still empty here, so the caller gets "" with
					// codeResponse 1 and no exception.
					strings[0] = sLastNum;
				    codeResponse = 1;
				} else {
					// ricavo prima il progressivo da server RT...
					this.getCurrentFiscalRecNum();
					// Success again depends on the flag after the refresh. If it is still false,
					// codeResponse stays -1 and the error path throws.
					if (this.isFiscalRecNumOk) {
						try {
							// Same minus-one, four-digit formatting as the cached branch, done in
							// one expression. A parse failure stores "" but still counts as
							// success.
							strings[0] = new DecimalFormat("0000").format(Integer.parseInt(fiscalRecNumber) - 1);
						} catch (Exception e) {
							strings[0] = "";
						}
					    codeResponse = 1;
					}
				}
		    	break;
			// 21 Numero di voidi fiscali emessi in giornata di lavoro
			case 21:
				S = epsonCashUtil2.GetDailyFiscalRecVoidNumber();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
				break;	
			// 24 Numero di scontrini non fiscali emessi in giornata di lavoro
			case 24:        
				S = epsonCashUtil2.GetDailyNonFiscalRecNumber();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
		    	break;
			// 28 Get numero max caratteri ammessi per la descrizione dell'articolo
			case 28:
		    	S = epsonCashUtil2.GetDescriptionMaxLenght();
				if (!S.equals("")) {
				    strings[0] = S;
				    codeResponse = 1;
				}
		    	break;
			}
			// Within getData, codeResponse is either 1 or -1 at this point. For -1,
			// getCodeError(-1) gives the JPOS code and cRes is 1, so a plain JposException with
			// that code is thrown.
			if (codeResponse < 0) {
				int typeError = getCodeError(codeResponse);
			    int cRes = 0 - codeResponse;
			    if (cRes > 10) {
			    	mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
			        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
			    } else {
			    	mydebug("Jpos Exception: " + typeError);
			        throw new JposException(typeError);
			    }
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
	    	throw new JposException(JposConst.JPOS_E_DISABLED);
	    }
		
	}

	/**
	 * Reads the date from the native library and passes it through convertDateFromNativeLib. An
	 * empty string at either stage becomes JPOS_E_ILLEGAL; on success the converted text goes into
	 * dateResult[0].
	 */
	@Override
	public void getDate(String[] dateResult) throws JposException {
		mydebug("Jpos method called: getDate()");
		if (this.deviceEnabled) {
	        String strResponse = epsonCashUtil2.GetPrinterDate();
			if (strResponse.equals("")) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	        	throw new JposException(JposConst.JPOS_E_ILLEGAL);
			} else {
				strResponse = convertDateFromNativeLib(strResponse);
				// An empty result from the converter is treated like no reply, so a date the
				// converter cannot handle fails the same way as a missing one.
				if (strResponse.equals("")) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		        	throw new JposException(JposConst.JPOS_E_ILLEGAL);
				} else {
					dateResult[0] = strResponse; 
					return;
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
	    	throw new JposException(JposConst.JPOS_E_DISABLED);
	    }
	}
	
	/**
	 * A positive day-state code means the fiscal day is open and zero means it is not; negative
	 * codes go through the shared error mapping.
	 */
	@Override
	public boolean getDayOpened() throws JposException {
		mydebug("Jpos method called: getDayOpened()");
		if (this.deviceEnabled) {
			this.resetErrorLevel();
	        int codeResponse = epsonCashUtil2.GetFiscalDayState();
			// Worked cases: -12 gives cRes 12, which is above 10, so JPOS_E_EXTENDED is thrown
			// with getCodeError(-12) as the extended code. -3 gives cRes 3, so a plain
			// JposException(getCodeError(-3)) is thrown.
			if (codeResponse < 0) {
				int typeError = getCodeError(codeResponse);
			    int cRes = 0 - codeResponse;
			    if (cRes > 10) {
			    	mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
			        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
			    } else {
			    	mydebug("Jpos Exception: " + typeError);
			        throw new JposException(typeError);
			    }
			} else { // ok
				boolean dayOpened = false; // unknown...
				 if (codeResponse > 0) {
					 dayOpened = true;
				 }
				 return dayOpened;
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
	    	throw new JposException(JposConst.JPOS_E_DISABLED);
	    }
	}

	/**
	 * The getters from here through getFlagWhenIdle, apart from the two error getters, return
	 * cached fields and work while the device is disabled.
	 */
	@Override
	public int getDescriptionLength() throws JposException {
		mydebug("Jpos method called: getDescriptionLength()");
		return this.descriptionLength;
	}

	@Override
	public boolean getDuplicateReceipt() throws JposException {
		mydebug("Jpos method called: getDuplicateReceipt()");
		return this.duplicateReceipt;
	}

	@Override
	public int getErrorLevel() throws JposException {
		mydebug("Jpos method called: getErrorLevel()");
		return this.errorLevel;
	}

	@Override
	public int getErrorOutID() throws JposException {
		mydebug("Jpos method called: getErrorOutID()");
		return this.errorOutID;
	}

	@Override
	public int getErrorState() throws JposException {
		mydebug("Jpos method called: getErrorState()");
		return this.errorState;
	}

	/**
	 * Returns the stored station for any errorLevel other than 1, and throws JPOS_E_ILLEGAL when
	 * it is 1.
	 */
	@Override
	public int getErrorStation() throws JposException {
		mydebug("Jpos method called: getErrorStation()");
		if(this.errorLevel != 1) {
			return this.errorStation;
		}
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/**
	 * Guarded the same way as getErrorStation: the stored string is returned only while errorLevel
	 * is not 1.
	 */
	@Override
	public String getErrorString() throws JposException {
		mydebug("Jpos method called: getErrorString()");
		if(this.errorLevel != 1) {
			return this.errorString;
		}
		mydebug("Jpos Exception: JPOS_E_ILLEGAL"); 
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public boolean getFlagWhenIdle() throws JposException {
		mydebug("Jpos method called: getFlagWhenIdle()");
		return this.flagWhenIdle;
	}
	
	/**
	 * Without capJrnEmptySensor it returns that flag, which is false, without querying the
	 * printer. With the sensor, GetJournalState 0 means empty and any other non-negative code
	 * means not empty.
	 */
	@Override
	public boolean getJrnEmpty() throws JposException {
		mydebug("Jpos method called: getJrnEmpty()");
		if(this.deviceEnabled) {
			if (this.capJrnEmptySensor == false) {
				return this.capJrnEmptySensor;
			} else {
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil2.GetJournalState();
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
				    int cRes = 0 - codeResponse;
				    if (cRes > 10) {
				    	mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
				        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				    } else {
				    	mydebug("Jpos Exception: " + typeError);
				        throw new JposException(typeError);
				    }
				} else { // ok
					boolean jrnEmpty = false; // unknown...
					if (codeResponse == 0) {
						jrnEmpty = true;
					}
					return jrnEmpty;
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
	    	throw new JposException(JposConst.JPOS_E_DISABLED);
	    }
		
	}
	
	/**
	 * Uses the same GetJournalState query as getJrnEmpty but reads code 1 as near end. Code 0,
	 * which getJrnEmpty treats as empty, yields false here.
	 */
	@Override
	public boolean getJrnNearEnd() throws JposException {
		mydebug("Jpos method called: getJrnNearEnd()");
		if(this.deviceEnabled) {
			if (this.capJrnNearEndSensor == false) {
				return this.capJrnNearEndSensor;
			} else {
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil2.GetJournalState();
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
				    int cRes = 0 - codeResponse;
				    if (cRes > 10) {
				    	mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
				        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				    } else {
				    	mydebug("Jpos Exception: " + typeError);
				        throw new JposException(typeError);
				    }
				} else { // ok
					boolean jrnNearEnd = false; // unknown...
					if (codeResponse == 1) { // Vicino fine stampa giornale
						jrnNearEnd = true;
					}
					return jrnNearEnd;
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
	    	throw new JposException(JposConst.JPOS_E_DISABLED);
	    }
	}

	/**
	 * The getters from here to getPowerState return cached fields without checking deviceEnabled.
	 */
	@Override
	public int getMessageLength() throws JposException {
		mydebug("Jpos method called: getMessageLength()");
		return this.messageLength;
	}

	@Override
	public int getNumHeaderLines() throws JposException {
		mydebug("Jpos method called: getNumHeaderLines()");
		return this.numHeaderLines;
	}

	@Override
	public int getNumTrailerLines() throws JposException {
		mydebug("Jpos method called: getNumTrailerLines()");
		return this.numTrailerLines;
	}

	@Override
	public int getNumVatRates() throws JposException {
		mydebug("Jpos method called: getNumVatRates()");
		return this.numVatRates;
	}

	@Override
	public int getOutputID() throws JposException {
		mydebug("Jpos method called: getOutputID()");
		return this.outputID;
	}

	@Override
	public int getPowerNotify() throws JposException {
		mydebug("Jpos method called: getPowerNotify()");
		return this.powerNotify;
	}

	@Override
	public int getPowerState() throws JposException {
		mydebug("Jpos method called: getPowerState()");
		return this.powerState;
	}

	/**
	 * Unlike the plain cached getters, this one throws JPOS_E_ILLEGAL when
	 * capPredefinedPaymentLines is false, instead of returning the stored string.
	 */
	@Override
	public String getPredefinedPaymentLines() throws JposException {
		mydebug("Jpos method called: getPredefinedPaymentLines()");
		if (this.capPredefinedPaymentLines) {
			return this.predefinedPaymentLines;
		}
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/**
	 * Returns the cached state without querying the printer, but only while the device is enabled.
	 */
	@Override
	public int getPrinterState() throws JposException {
		mydebug("Jpos method called: getPrinterState()");
		if (this.deviceEnabled) {
			return this.printerState;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
	    	throw new JposException(JposConst.JPOS_E_DISABLED);
	    }
	}

	@Override
	public int getQuantityDecimalPlaces() throws JposException {
		mydebug("Jpos method called: getQuantityDecimalPlaces()");
		return this.quantityDecimalPlace;
	}

	@Override
	public int getQuantityLength() throws JposException {
		mydebug("Jpos method called: getQuantityLength()");
		return this.quantityLength;
	}

	/**
	 * Mirrors getJrnEmpty for the receipt station: it needs capRecEmptySensor, and GetReceiptState
	 * 0 means empty.
	 */
	@Override
	public boolean getRecEmpty() throws JposException {
		mydebug("Jpos method called: getRecEmpty()");
		if(this.deviceEnabled) {
			if (this.capRecEmptySensor == false) {
				return this.capRecEmptySensor;
			} else {
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil2.GetReceiptState();
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
				    int cRes = 0 - codeResponse;
				    if (cRes > 10) {
				    	mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
				        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				    } else {
				    	mydebug("Jpos Exception: " + typeError);
				        throw new JposException(typeError);
				    }
				} else { // ok
					boolean recEmpty = false; // unknown...
					if (codeResponse == 0) {
						recEmpty = true;
					}
					return recEmpty;
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
	    	throw new JposException(JposConst.JPOS_E_DISABLED);
	    }
	}
	
	/**
	 * Reads the same GetReceiptState code as getRecEmpty. Only code 1 means near end, so an empty
	 * receipt (code 0) reports false here.
	 */
	@Override
	public boolean getRecNearEnd() throws JposException {
		mydebug("Jpos method called: getRecNearEnd()");
		if(this.deviceEnabled) {
			if (this.capRecNearEndSensor == false) {
				return this.capRecNearEndSensor;
			} else {
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil2.GetReceiptState();
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
				    int cRes = 0 - codeResponse;
				    if (cRes > 10) {
				    	mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
				        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				    } else {
				    	mydebug("Jpos Exception: " + typeError);
				        throw new JposException(typeError);
				    }
				} else { // ok
					boolean recNearEnd = false; // unknown...
					if (codeResponse == 1) { // Vicino fine carta scontrino
						recNearEnd = true;
					}
					return recNearEnd;
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
	    	throw new JposException(JposConst.JPOS_E_DISABLED);
	    }
	}

	/**
	 * Needs both an enabled device and capRemainingFiscalMemory. Without the capability it throws
	 * JPOS_E_ILLEGAL before contacting the printer.
	 */
	@Override
	public int getRemainingFiscalMemory() throws JposException {
		mydebug("Jpos method called: getRemainingFiscalMemory()");
		if (this.deviceEnabled) {
			if (this.capRemainingFiscalMemory == true) {
				// Richiedo la memoria fiscale residua alla stampante...
				int codeResponse = epsonCashUtil2.GetFreeFiscalMemory();
				// Only a strictly positive reply counts as a memory size. A reply of 0 goes
				// through the error mapping: cRes is 0, so a plain JposException(getCodeError(0))
				// is thrown.
				if (codeResponse > 0) {
					return codeResponse;
				} else { 
					// ERRORE
					int typeError = getCodeError(codeResponse);
				    int cRes = 0 - codeResponse;
				    if (cRes > 10) {
				    	mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
				        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				    } else {
				    	mydebug("Jpos Exception: " + typeError);
				        throw new JposException(typeError);
				    }
				}
			} else { //errore
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
	    	throw new JposException(JposConst.JPOS_E_DISABLED);
	    }
	}

	/**
	 * Cached getters again, returned regardless of deviceEnabled.
	 */
	@Override
	public String getReservedWord() throws JposException {
		mydebug("Jpos method called: getReservedWord()");
		return this.reservedWord;
	}

	@Override
	public int getSlipSelection() throws JposException {
		mydebug("Jpos method called: getSlipSelection()");
		return this.slipSelection;
	}

	/**
	 * Queries GetRecJrnState rather than a slip-specific state. Codes 6 and 7 mean the slip is
	 * empty, and other non-negative codes mean it is not. Without capSlpEmptySensor it returns
	 * false without contacting the printer.
	 */
	@Override
	public boolean getSlpEmpty() throws JposException {
		mydebug("Jpos method called: getSlpEmpty()");
		if(this.deviceEnabled) {
			if (this.capSlpEmptySensor == false) {
				return this.capSlpEmptySensor;
			} else {
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil2.GetRecJrnState();
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
				    int cRes = 0 - codeResponse;
				    if (cRes > 10) {
				    	mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
				        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				    } else {
				    	mydebug("Jpos Exception: " + typeError);
				        throw new JposException(typeError);
				    }
				} else { // ok
					boolean slpEmpty = false; // unknown...
					// The local slpEmpty declared just above hides the field of the same name, so
					// the result is returned without being stored.
					if ((codeResponse == 6) || (codeResponse == 7)) {
						slpEmpty = true;
					}
					return slpEmpty;
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
	    	throw new JposException(JposConst.JPOS_E_DISABLED);
	    }
	}

}
