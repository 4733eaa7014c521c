/*
 * Maps part of the JavaPOS fiscal printer service contract onto calls into epsonCashUtil7. Each
 * working method checks the same things in turn: whether the device is enabled, then the receipt
 * state, the capability flags or the argument range. It then either sends filtered,
 * code-page-converted text to the printer at once or, when asyncMode is set, queues a
 * bufferedPtrObject tagged with a fresh output ID. Printer results below zero are turned into a
 * JposException. The preLine and postLine values set through their setters are used by the next
 * void or adjustment call and then cleared. Methods the device does not offer log the call and
 * throw JPOS_E_ILLEGAL.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil7;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Fiscal printer service whose state, such as printerState, asyncMode and the capability flags, is
 * held in private fields that the methods shown read but mostly do not set; deviceEnabled and
 * state come from DeviceService.
 */
public class fiscalPrinterService7 extends DeviceService implements FiscalPrinterService111 {

/**
 * Static counter shared by every instance of this class; each queued async request adds one before
 * taking it, so starting at 100 the first queued request gets ID 101.
 */
private static int OUTPUT_ID = 100;
private boolean capAmountAdjustment;
private boolean capPercentAdjustment;
private boolean capAdditionalHeader;
private boolean capAdditionalTrailer;
private boolean capPostPreLine;
private boolean capTotalizerType;
private boolean capCompareFirmwareVersion;
private boolean capPositiveSubtotalAdjustment;
private boolean asyncMode;
private int descriptionLength;
/**
 * Holds the ID handed to the most recently queued async request; it is the same value stored in
 * that object's privateOutId.
 */
private int outputID;
/**
 * Compared against FiscalPrinterConst FPTR_PS_* values to decide whether receipt operations and
 * setFiscalReceiptType are allowed.
 */
private int printerState;
private int fiscalReceiptStation;
private int fiscalReceiptType;
private int totalizerType;
private int messageType;
private int amountDecimalPlaces;
/**
 * Text printed after the next voided item; it must be no longer than descriptionLength and is
 * reset to "" once a synchronous item void is sent.
 */
private String postLine;
/**
 * Text printed before the next subtotal void, item void or item adjustment void; each of those
 * resets it to "" after its synchronous printer call.
 */
private String preLine;
private String additionalHeader;
private String additionalTrailer;
/**
 * Scale for quantities: 1000 stands for one unit, so a quantity of 2500 means 2.5 units.
 */
private int quantityFactor = 1000;
private Vector  asyncObjectVector = null; //container of objects buffered in async mode for further processing
/**
 * Code page name passed to changeCodePage whenever text is turned into bytes for the printer.
 */
private String trueCodePage = "";



/**
 * Package adjustments are not supported, so this and printRecPackageAdjustment only log and throw
 * JPOS_E_ILLEGAL.
 */
public void printRecPackageAdjustVoid(int vatAdjustment, java.lang.String vatID) throws JposException {
	mydebug("Jpos method called: printRecPackageAdjustVoid(), arguments: " + vatAdjustment + ","
	+ vatID);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);	
}

public void printRecPackageAdjustment(int vatAdjustment, java.lang.String vatID, java.lang.String description) throws JposException {
	mydebug("Jpos method called: printRecPackageAdjustment(), arguments: " + vatAdjustment + ","
	+ vatID + "," + description);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);	
}

/**
 * Voids a refund line on an open fiscal receipt; errors are checked in order: disabled device,
 * then wrong printer state, then an invalid VAT value.
 */
public void printRecRefundVoid(java.lang.String description, long amount, int vatInfo) throws JposException {
	mydebug("Jpos method called: printRecRefundVoid(), arguments: " + description + "," + amount + "," + vatInfo);	
	if (deviceEnabled){
		if (printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) {
			// depIsCorrect validates the VAT value before any text is prepared, so a bad vatInfo
			// is reported as JPOS_E_ILLEGAL without touching the printer.
			if (depIsCorrect(vatInfo)) {
				description = filterString(description, false);
				// In synchronous mode the printer is called now; otherwise the request is only
				// queued and the method returns without a printer result.
				if (!asyncMode) {
					resetErrorLevel();			
					byte[] newBytes = new byte[description.length()];
					// The array allocated on the line above is replaced by the one changeCodePage
					// returns; the bytes actually sent are the converted description.
					newBytes = changeCodePage(trueCodePage, description);
                    // quantityFactor is passed as the quantity, so the refund void always counts
                    // as exactly one unit.
                    int codeResponse = epsonCashUtil7.RecRefundVoid(newBytes, quantityFactor, amount, vatInfo);
                    // A negative printer result is an error. getCodeError turns it into a JPOS
                    // code; for example -5 gives cRes 5 and a plain error, while -23 gives cRes 23
                    // and a JPOS_E_EXTENDED error.
                    if (codeResponse < 0){
                    	int typeError = getCodeError(codeResponse);
                    	int cRes = -codeResponse;
                    	// printer codes above 10 are reported as extended errors
                    	if (cRes > 10) {
                    		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError); 
                    		throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                    	} else {
                    		mydebug("Jpos Exception: " + typeError); 
                    		throw new JposException(typeError);
                    	}
                    }
                } else {
					// Queuing puts the service into JPOS_S_BUSY until the buffered work is
					// processed elsewhere.
					state = JposConst.JPOS_S_BUSY;
					// The shared counter is bumped before it is read, so consecutive queued
					// requests get increasing IDs, even across instances.
					OUTPUT_ID++;
					outputID = OUTPUT_ID;
					// The buffered object stores the same filtered description, amount and VAT
					// value the synchronous call would have used.
					bufferedPtrObject aPO = new bufferedPtrObject(7, 2, description, amount, vatInfo);
					aPO.privateOutId = outputID; 
					asyncObjectVector.add(aPO);
                }
            } else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
        } else {
        	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
    } else { 
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);	
	}	
}

/**
 * Voids a subtotal adjustment. The adjustment type must match an enabled capability, either amount
 * or percentage, before the receipt state is checked.
 */
public void printRecSubtotalAdjustVoid(int adjustmentType, long amount) throws JposException {
	mydebug("Jpos method called: printRecSubtotalAdjustVoid(), arguments: " + adjustmentType + ","
	+ amount);
	if (deviceEnabled){
		// A type passes if amount adjustments are supported and it is a valid amount type, or if
		// percentage adjustments are supported and it is a valid percentage type.
		if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) || 
			(capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))){
			if (!asyncMode) {
				// The fiscal-receipt state check happens only on the synchronous path; a queued
				// request is accepted in any printer state.
				if (printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) {
					resetErrorLevel();
					byte[] newBytes = new byte[preLine.length()];
					newBytes = changeCodePage(trueCodePage, preLine);
                    int codeResponse = epsonCashUtil7.RecSubtotalDiscountVoid(amount, newBytes);
                    // preLine is cleared right after the printer call and before the result is
                    // checked, so it is used up even when the call fails.
                    preLine = "";
					if (codeResponse < 0) {
						int typeError = getCodeError(codeResponse);
                    	int cRes = -codeResponse;
                    	if (cRes > 10) {
                    		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError); 
                    		throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                    	} else {
                    		mydebug("Jpos Exception: " + typeError); 
                    		throw new JposException(typeError);
                    	}
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			} else {
				// The queued object carries only the amount; the adjustment type and preLine are
				// not stored in it.
				state = JposConst.JPOS_S_BUSY;
				OUTPUT_ID++;
				outputID = OUTPUT_ID;
				bufferedPtrObject aPO = new bufferedPtrObject(10, 2, amount);
				aPO.privateOutId = outputID; 
				asyncObjectVector.add(aPO);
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
 * Tax IDs on receipts are not supported, and neither are the change-due, contractor and currency
 * setters below.
 */
public void printRecTaxID(java.lang.String taxID) throws JposException {
	mydebug("Jpos method called: printRecTaxID(), arguments: " + taxID);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);	
}

/**
 * Sends an additional header to the printer and keeps it in the field only after the printer
 * accepts it, so a failed call leaves the earlier header in place.
 */
public void setAdditionalHeader(java.lang.String additionalHeader) throws JposException {
	mydebug("Jpos method called: setAdditionalHeader(), arguments: " + additionalHeader);
	if (deviceEnabled) {
		if (capAdditionalHeader) {
			// The header is filtered with the second flag set to true, while the trailer and
			// description texts in this class use false.
			additionalHeader = filterString(additionalHeader, true);
			resetErrorLevel();
			byte[] newBytes = new byte[additionalHeader.length()];
			newBytes = changeCodePage(trueCodePage, additionalHeader);
			int codeResponse = epsonCashUtil7.SetAdditionalHeader(newBytes);
			if (codeResponse < 0) {
				int typeError = getCodeError(codeResponse);
                   	int cRes = -codeResponse;
                   	if (cRes > 10) {
                   		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError); 
                   		throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                   	} else {
                   		mydebug("Jpos Exception: " + typeError); 
                   		throw new JposException(typeError);
                   	}
			}
			// this.additionalHeader is needed here because the parameter hides the field; without
			// it the assignment would only change the local copy.
			this.additionalHeader = additionalHeader;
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
 * Works like setAdditionalHeader but for the trailer, with the same rule that the field changes
 * only after the printer reports success.
 */
public void setAdditionalTrailer(java.lang.String additionalTrailer) throws JposException {
	mydebug("Jpos method called: setAdditionalTrailer(), arguments: " + additionalTrailer);
	if (deviceEnabled) {
		if (capAdditionalTrailer) {
			additionalTrailer = filterString(additionalTrailer, false);
			resetErrorLevel();
			byte[] newBytes = new byte[additionalTrailer.length()];
			newBytes = changeCodePage(trueCodePage, additionalTrailer);
			int codeResponse = epsonCashUtil7.SetAdditionalTrailer(newBytes);
			if (codeResponse < 0) {
				int typeError = getCodeError(codeResponse);
                   	int cRes = -codeResponse;
                   	if (cRes > 10) {
                   		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError); 
                   		throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                   	} else {
                   		mydebug("Jpos Exception: " + typeError); 
                   		throw new JposException(typeError);
                   	}
			}
			// Saved only after a non-negative printer result, because any negative result has
			// already thrown above.
			this.additionalTrailer = additionalTrailer;
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}

public void setChangeDue(java.lang.String changeDue) throws JposException {
	mydebug("Jpos method called: setChangeDue(), arguments: " + changeDue);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void setContractorId(int contractorId) throws JposException {
	mydebug("Jpos method called: setContractorId(), arguments: " + contractorId);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void setCurrency(int currency) throws JposException {
	mydebug("Jpos method called: setCurrency(), arguments: " + currency);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
 * Accepts only dateType 4 and does not store it; any other value throws JPOS_E_ILLEGAL, and a
 * disabled device throws JPOS_E_DISABLED first.
 */
public void setDateType(int dateType) throws JposException {
	mydebug("Jpos method called: setDateType(), arguments: " + dateType);
	if (deviceEnabled) {
		if (dateType != 4) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}


/**
 * The receipt station is the only fiscal receipt station accepted; any other value is rejected
 * without changing the field.
 */
public void setFiscalReceiptStation(int fiscalReceiptStation) throws JposException {
	mydebug("Jpos method called: setFiscalReceiptStation(), arguments: " + fiscalReceiptStation);
	if (deviceEnabled) {
		if (fiscalReceiptStation == FiscalPrinterConst.FPTR_RS_RECEIPT) {
			this.fiscalReceiptStation = fiscalReceiptStation;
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
 * The receipt type may change only while the printer is in monitor state, that is outside an open
 * receipt, and only to sales or refund.
 */
public void setFiscalReceiptType(int fiscalReceiptType) throws JposException {
	mydebug("Jpos method called: setFiscalReceiptType(), arguments: " + fiscalReceiptType);
	if (deviceEnabled){
		if (printerState == FiscalPrinterConst.FPTR_PS_MONITOR) {
			if ((fiscalReceiptType == FiscalPrinterConst.FPTR_RT_SALES) || 
			(fiscalReceiptType == FiscalPrinterConst.FPTR_RT_REFUND)) {
				this.fiscalReceiptType = fiscalReceiptType;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}   
		} else {
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
	}  else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}

/**
 * Accepts message types 23 and 24 only. Unlike the other setters it does not check deviceEnabled,
 * so it works on a disabled device.
 */
public void setMessageType(int messageType) throws JposException {
	mydebug("Jpos method called: setMessageType(), arguments: " + messageType);
	if ((messageType == 24) || (messageType == 23)) {
		this.messageType = messageType;
	} else {
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}			
}

/**
 * Stores the text for the next voided item. The length limit is checked after filtering, so the
 * stored string is what gets measured.
 */
public void setPostLine(java.lang.String postLine) throws JposException {
	mydebug("Jpos method called: setPostLine(), arguments: " + postLine);
	if (deviceEnabled) {
		if (capPostPreLine) {
			postLine = filterString(postLine, false);
			// A string exactly descriptionLength characters long is accepted; one character more
			// throws JPOS_E_ILLEGAL and leaves the old postLine in place.
			if (postLine.length() <= descriptionLength) {
				this.postLine = postLine;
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
 * Same rules as setPostLine: preLine must fit descriptionLength after filtering and needs
 * capPostPreLine.
 */
public void setPreLine(java.lang.String preLine) throws JposException {
	mydebug("Jpos method called: setPreLine(), arguments: " + preLine);
	if (deviceEnabled) {
		if (capPostPreLine) {
			preLine = filterString(preLine, false);
			if (preLine.length() <= descriptionLength) {
				this.preLine = preLine;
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
 * Only totalizer types 2 and 4 are accepted, and only when capTotalizerType is set; anything else
 * gives JPOS_E_ILLEGAL.
 */
public void setTotalizerType(int totalizerType) throws JposException {
	mydebug("Jpos method called: setTotalizerType(), arguments: " + totalizerType);
	if (deviceEnabled) {
		boolean isTypeCorrect = false;
		// Any value not listed falls through the switch with isTypeCorrect still false.
		switch (totalizerType) { 
			case 2: 
				isTypeCorrect = true;
				break;
			case 4: 
				isTypeCorrect = true;
				break;
		}
		if ((isTypeCorrect) && (capTotalizerType)) {
			this.totalizerType = totalizerType;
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
 * Returns the stored decimal place count, and only while the device is enabled.
 */
public int getAmountDecimalPlaces() throws JposException {
	mydebug("Jpos method called: getAmountDecimalPlaces()");
	if (deviceEnabled) {
		return amountDecimalPlaces;
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}

/**
 * Statistics reporting, statistics updates and firmware updates are not supported, so each of
 * these methods logs and throws JPOS_E_ILLEGAL.
 */
public boolean getCapStatisticsReporting() throws JposException {
	mydebug("Jpos method called: getCapStatisticsReporting()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public boolean getCapUpdateStatistics() throws JposException {
	mydebug("Jpos method called: getCapUpdateStatistics()");	
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void resetStatistics(java.lang.String addressStatistics) throws JposException {
	mydebug("Jpos method called: resetStatistics(), arguments: " + addressStatistics);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void retrieveStatistics(java.lang.String[] statisticsBufferArray) throws JposException {
	mydebug("Jpos method called: retrieveStatistics(), arguments: " + statisticsBufferArray[0]);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void updateStatistics(java.lang.String statisticsBuffer) throws JposException {
	mydebug("Jpos method called: updateStatistics(), arguments: " + statisticsBuffer);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
 * Returns the flag without checking deviceEnabled, so it can be read on a disabled device.
 */
public boolean getCapCompareFirmwareVersion() throws JposException {
	mydebug("Jpos method called: getCapCompareFirmwareVersion()");
	return capCompareFirmwareVersion;
}

public boolean getCapUpdateFirmware() throws JposException {
	mydebug("Jpos method called: getCapUpdateFirmware()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void compareFirmwareVersion(java.lang.String firmwareFileName, int[] result) throws JposException {
	mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void updateFirmware(java.lang.String firmwareFileName) throws JposException {
	mydebug("Jpos method called: updateFirmware(), arguments: " + firmwareFileName);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
 * Like getCapCompareFirmwareVersion, this returns the stored flag without any enabled-state check.
 */
public boolean getCapPositiveSubtotalAdjustment() throws JposException {
	mydebug("Jpos method called: getCapPositiveSubtotalAdjustment()");
	return capPositiveSubtotalAdjustment;
}


/**
 * Voids an item sale on an open fiscal receipt. Missing quantity and unit price are derived from
 * quantityFactor before the choice between a direct call and queuing, so both paths use the same
 * values.
 */
public void printRecItemVoid(java.lang.String description, long price, int quantity, 
    int vatInfo, long unitPrice, java.lang.String unitName) throws JposException {
	mydebug("Jpos method called: printRecItemVoid(), arguments: " + description + "," + price + "," + quantity + 
	"," + vatInfo + "," + unitPrice + "," + unitName);
	if (deviceEnabled){
		if (printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) {
			if (depIsCorrect(vatInfo)) {
				description = filterString(description, false);
				unitName = filterString(unitName, false);
				// A zero quantity means one unit, so it becomes quantityFactor, which is 1000.
				if (quantity == 0) quantity = quantityFactor;
				// With no unit price given, it is derived from the line total: price 2500 and
				// quantity 2000 (two units) give 2500 * 1000 / 2000 = 1250. With quantity
				// defaulted to 1000, the unit price equals the price.
				if (unitPrice == 0)	unitPrice = (price * quantityFactor)/quantity;	
				if (!asyncMode){			
					resetErrorLevel();						
					byte[] newBytes = new byte[description.length()];
					newBytes = changeCodePage(trueCodePage, description);
					byte[] preBytes = new byte[preLine.length()];
					preBytes = changeCodePage(trueCodePage, preLine);
					byte[] postBytes = new byte[postLine.length()];
					postBytes = changeCodePage(trueCodePage, postLine);
      				// The printer receives the unit price rather than the line price, together
      				// with the converted preLine and postLine bytes.
      				int codeResponse = epsonCashUtil7.RecItemVoid(newBytes, quantity, unitPrice, vatInfo, preBytes, postBytes)  ;
					// Both pre and post lines are used up by this void and reset before the result
					// is checked, so they do not carry over to the next item even if this call
					// failed.
					preLine = "";
					postLine = "";
					if (codeResponse < 0){
						int typeError = getCodeError(codeResponse);
                      	int cRes = -codeResponse;
                      	if (cRes > 10) {
                      		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError); 
                      		throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                      	} else {
                      		mydebug("Jpos Exception: " + typeError); 
                      		throw new JposException(typeError);
                      	}
                    }
                } else {
					// The queued object keeps both the original price and the derived unit price,
					// plus the unit name, which the synchronous path does not send.
					state = JposConst.JPOS_S_BUSY;
					OUTPUT_ID++;
					outputID = OUTPUT_ID;
					bufferedPtrObject aPO = new bufferedPtrObject(16, 2, description, price, quantity, 
					vatInfo, unitPrice, unitName);	
					aPO.privateOutId = outputID;			 
					asyncObjectVector.add(aPO);	
                }	
                } else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL"); 
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
        } else {
        	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
    } else { 
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}

/**
 * Voids an item adjustment by printing the opposite entry. An amount discount is undone with a
 * sale line of the same amount, and an amount surcharge with a refund line. Capabilities are
 * checked first, then receipt state, then VAT.
 */
public void printRecItemAdjustmentVoid(int adjustmentType, java.lang.String description, long amount,
    int vatInfo) throws JposException {
	mydebug("Jpos method called: printRecItemAdjustmentVoid(), arguments: " + adjustmentType + "," + description + "," + amount + 
	"," + vatInfo);  
	if (deviceEnabled){
		if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) ||
			(capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {
			if (printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) {
				if (depIsCorrect(vatInfo)) {
					description = filterString(description, false);
					if (!asyncMode) {
						resetErrorLevel();
						// The starting value of -1 stays in place for any type not handled by the
						// switch, such as a percentage type that passed the capability check, so
						// that call ends in the error path below.
						int codeResponse = -1;
						switch (adjustmentType) {
							case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT:
								String postL = "";
								byte[] newBytes1 = new byte[description.length()];
								newBytes1 = changeCodePage(trueCodePage, description);
								byte[] preBytes1 = new byte[preLine.length()];
								preBytes1 = changeCodePage(trueCodePage, preLine);
								byte[] postBytes1 = new byte[postL.length()];
								postBytes1 = changeCodePage(trueCodePage, postL);
								// An empty post line is sent, so any postLine set by the caller is
								// not used here, and 1000 passes the amount as exactly one unit.
								codeResponse = epsonCashUtil7.RecItem(newBytes1, 1000, amount, vatInfo, preBytes1, postBytes1);
								break;
							case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE: 
								byte[] newBytes2 = new byte[description.length()];
								newBytes2 = changeCodePage(trueCodePage, description);
								byte[] preBytes2 = new byte[preLine.length()];
								preBytes2 = changeCodePage(trueCodePage, preLine);
								// The refund call takes a pre line but no post line, and also
								// passes 1000 as one unit.
								codeResponse = epsonCashUtil7.RecRefund(newBytes2, 1000, amount, vatInfo, preBytes2);	
								break;
						}
						// Only preLine is cleared here, which matches the fact that only the pre
						// line was sent to the printer.
						preLine = "";
						if (codeResponse < 0){
    						int typeError = getCodeError(codeResponse);
                         	int cRes = -codeResponse;
                         	if (cRes > 10) {
                         		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError); 
                         		throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                         	} else {
                         		mydebug("Jpos Exception: " + typeError); 
                         		throw new JposException(typeError);
                         	}
                        }
                	} else {
						state = JposConst.JPOS_S_BUSY;
						OUTPUT_ID++;
						outputID = OUTPUT_ID;
						// Queued requests use the same mapping as the synchronous path: a discount
						// void is buffered as an item with the amount used as both price and unit
						// price, and a surcharge void is buffered as a refund.
						switch (adjustmentType) {
							case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT:
								bufferedPtrObject aPO = new bufferedPtrObject(1, 2, description, amount, 1000,
								vatInfo, amount, "");
								aPO.privateOutId = outputID;
								asyncObjectVector.add(aPO);	
								break;								
							case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE: 
								bufferedPtrObject aPO1 = new bufferedPtrObject(6, 2, description, amount, vatInfo);
								aPO1.privateOutId = outputID;
								asyncObjectVector.add(aPO1);								
								break;
						} 
					}
                } else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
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

}
