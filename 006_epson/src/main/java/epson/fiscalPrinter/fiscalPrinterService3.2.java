/*
 * Sets up a fiscal printer service's default capabilities and properties and drives the printer
 * through the static helper epsonCashUtil3. Native printer-state and paper-state codes are mapped
 * onto the service's own state values. Paper status is polled into a queue of StatusUpdateEvents,
 * and at most one event is delivered per poll. Text to print is cleaned, split at newlines and
 * then into fixed-width pieces, encoded with trueCodePage and sent to the non-fiscal or the fiscal
 * print call, depending on printerState. Dates are reordered between the service's DDMMYYYY form
 * and the native YYYYMMDD form.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil3;
import java.util.Vector;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Holds capability flags, emulated properties, the last reported paper status and the event queue
 * in plain fields, so each helper below reads and updates shared instance state rather than
 * passing it along.
 */
public class fiscalPrinterService3 extends DeviceService implements
	FiscalPrinterService111 {

    private int printerState;
    private int outputID;
    private boolean asyncMode;
    private int errorState;
    private int errorStation;
    private int errorLevel;
    private String errorString;
    private int errorOutID;
    
    private boolean capCoverSensor;
    private boolean capJrnPresent;
    private boolean capJrnEmptySensor;
    private boolean capJrnNearEndSensor;
    private boolean capRecPresent;
    private boolean capRecEmptySensor;
    private boolean capRecNearEndSensor;
    private boolean capSlpPresent;
    private boolean capSlpEmptySensor;
    private boolean capSlpNearEndSensor;
    private boolean capSlpFiscalDocument;
    private boolean capSlpFullSlip;
    private boolean capSlpValidation;
    
    private boolean capAdditionalHeader;
    private boolean capAdditionalTrailer;
    private boolean capChangeDue;
    private boolean capEmptyReceiptIsVoidable;
    private boolean capFiscalReceiptStation;
    private boolean capFiscalReceiptType;
    private boolean capHasVatTable;
    private boolean capIndependentHeader;
    private boolean capItemList;
    private boolean capMultiContractor;
    private boolean capOnlyVoidLastItem;
    private boolean capPackageAdjustment;
    private boolean capPostPreLine;
    private boolean capSetCurrency;
    private boolean capSetHeader;
    private boolean capSetPOSID;
    private boolean capSetStoreFiscalID;
    private boolean capSetTrailer;
    private boolean capSetVatTable;
    private boolean capStatisticsReporting;
    private boolean capTotalizerType;
    private boolean capUpdateStatistics;
    private boolean capCompareFirmwareVersion;
    private boolean capPositiveSubtotalAdjustment;

    private boolean capFixedOutput;
    private int fiscalReceiptStation;
    private int fiscalReceiptType;
    private int messageType;
    private int totalizerType;
    private String additionalHeader;
    private String additionalTrailer;
    private String changeDue;
    private String postLine;
    private String preLine;

    private boolean capAdditionalLines;
    private boolean capAmountAdjustment;
    private boolean capAmountNotPaid;
    private int countryCode;
    private boolean capDuplicateReceipt;
    private boolean capCheckTotal;
    private int numHeaderLines;
    private int numTrailerLines;
    private int numVatRates;
    private boolean capSubAmountAdjustment;
    private boolean capPercentAdjustment;
    private boolean capSubPercentAdjustment;
    private boolean capSubtotal;
    private boolean capTrainingMode;
    private boolean capValidateJournal;
    private int amountDecimalPlaces;
    private String predefinedPaymentLines;
    private boolean capReceiptNotPaid;
    private boolean capRemainingFiscalMemory;
    private boolean capReservedWord;
    private String reservedWord;
    private boolean capPositiveAdjustment;
    private boolean capDoubleWidth;
    private boolean capPowerLossReport;
    private int capPowerReporting;

    private boolean capNonFiscalMode;
    private boolean capXReport;
    private boolean capPredefinedPaymentLines;

    // Internal variables
    private boolean slpEmpty;
    private boolean slpNearEnd;

    // Emulated variables
    private int actualCurrency;
    private int amountDecimalPlace;
    private boolean checkTotal;
    private int contractorId;
    private boolean duplicateReceipt;
    private int powerNotify = 0;
    private int powerState;
    private int quantityDecimalPlace;
    private int slipSelection;
    private boolean flagWhenIdle;
    private boolean pollStatus = true;

    // Constant variables
    private int quantityLength;
    private int descriptionLength;
    private int messageLength;
    private int messageLengthReceipt;
    private int dateType;
    private boolean capOrderAdjustmentFirst;

    /**
     * The last paper status reported for each roll. They start at the values the decode helpers
     * label PAPEROK, so a first poll that finds paper ok raises no event.
     */
    private int receiptPrinterStatusEnd = 26;
    private int journalPrinterStatusEnd = 23;

    /**
     * Events wait here until checkEndJrnRec can deliver them, one per call and in the order they
     * were added.
     */
    private Vector eventsStatusUpdateQueue = new Vector();
    private String trueCodePage = "";
    private String ejFileName = "";
    private boolean printQuantityIfOne = false;

    /**
     * Maps a native journal level to an event code: 1 gives 22 and 2 gives 23. Any other level
     * returns the current journalPrinterStatusEnd, which the caller reads as no change.
     */
    private int decodeJrnResponseEnd(int codeResponse) {
	int stateDecod = journalPrinterStatusEnd;

	switch (codeResponse) {
	case 1:
	    stateDecod = 22; // FPTR_SUE_JRN_NEAREMPTY
	    break;
	case 2:
	    stateDecod = 23; // FPTR_SUE_JRN_PAPEROK
	    break;
	}
	return stateDecod;
    }

    /**
     * Same scheme for the receipt roll: 1 gives 25, 2 gives 26, and anything else returns
     * receiptPrinterStatusEnd, so no event is raised.
     */
    private int decodeRecResponseEnd(int codeResponse) {
	int stateDecod = receiptPrinterStatusEnd;

	switch (codeResponse) {
	case 1:
	    stateDecod = 25; // FPTR_SUE_REC_NEAREMPTY
	    break;
	case 2:
	    stateDecod = 26; // FPTR_SUE_REC_PAPEROK
	    break;
	}
	return stateDecod;
    }
    
    /**
     * Reorders "ddmmyyyy" or "ddmmyyyyhhmm" into "yyyymmdd" or "yyyymmddhhmm". strResp is assigned
     * only after every substring succeeds, so null input, fewer than 8 characters, or 9 to 11
     * characters all return "". Characters after the twelfth are dropped.
     */
    private String convertDateToNativeLib(String dateText) {
	String strResp = "";
	try {
	    // Input format: DDMMAAAA(HHMM)
	    String ddmm = dateText.substring(0, 4);
	    String dd = ddmm.substring(0, 2);
	    String mm = ddmm.substring(2, 4);
	    String yyyy = dateText.substring(4, 8);
	    String hhmm = "";
	    if (dateText.length() > 8) {
		hhmm = dateText.substring(8, 12);
	    }

	    strResp = yyyy + mm + dd + hhmm;

	} catch (Exception e) {
	}
	return strResp;
    }
    
    /**
     * Reverses convertDateToNativeLib: "yyyymmddhhmm" becomes "ddmmyyyyhhmm". It has the same
     * failure behaviour, returning "" for inputs that are too short or only partly hold the time.
     */
    private String convertDateFromNativeLib(String dateText) {
	String strResp = "";
	try {
	    // Format: YYYYMMDD(HHMM)
	    String yyyy = dateText.substring(0, 4);
	    String mmdd = dateText.substring(4, 8);
	    String dd = mmdd.substring(2, 4);
	    String mm = mmdd.substring(0, 2);
	    String hhmm = "";
	    if (dateText.length() > 8) {
		hhmm = dateText.substring(8, 12);
	    }

	    strResp = dd + mm + yyyy + hhmm;

	} catch (Exception e) {
	}
	return strResp;
    }

    
    /**
     * Resets every capability and property to its default, including the emulated values and the
     * error fields. The printerState default of 8 matches the fallback in getInitialPrinterState.
     */
    private void defineDefaultValue() {

	actualCurrency = 3;
	additionalHeader = "";
	additionalTrailer = "";
	amountDecimalPlace = 4;
	amountDecimalPlaces = 4;
	asyncMode = false;
	capAdditionalHeader = true;
	capAdditionalLines = false;
	capAdditionalTrailer = true;
	capAmountAdjustment = true;
	capAmountNotPaid = true;
	capChangeDue = false;
	capCheckTotal = false;
	capCoverSensor = false;
	capDoubleWidth = true;
	capDuplicateReceipt = false;
	capEmptyReceiptIsVoidable = true;
	capFiscalReceiptStation = true;
	capFiscalReceiptType = true;
	capFixedOutput = false;
	capHasVatTable = true;
	capIndependentHeader = true;
	capStatisticsReporting = false;
	capUpdateStatistics = false;
	capCompareFirmwareVersion = false;
	capPositiveSubtotalAdjustment = false;
	capItemList = false;
	capJrnEmptySensor = true;
	capJrnNearEndSensor = true;
	capJrnPresent = true;
	capMultiContractor = false;
	capNonFiscalMode = true;
	capOnlyVoidLastItem = true;
	capOrderAdjustmentFirst = false;
	capPackageAdjustment = false;
	capPercentAdjustment = false;
	capPositiveAdjustment = false;
	capPostPreLine = true;
	capPowerLossReport = false;
	capPowerReporting = 1;
	capPredefinedPaymentLines = true;
	capReceiptNotPaid = true;
	capRecEmptySensor = true;
	capRecNearEndSensor = true;
	capRecPresent = true;
	capRemainingFiscalMemory = true;
	capReservedWord = true;
	capSetCurrency = false;
	capSetHeader = true;
	capSetPOSID = true;
	capSetStoreFiscalID = false;
	capSetTrailer = true;
	capSetVatTable = true;
	capSlpEmptySensor = false;
	capSlpFiscalDocument = false;
	capSlpFullSlip = false;
	capSlpNearEndSensor = false;
	capSlpPresent = false;
	capSlpValidation = false;
	capSubAmountAdjustment = true;
	capSubPercentAdjustment = false;
	capSubtotal = true;
	capTotalizerType = true;
	capTrainingMode = true;
	capValidateJournal = false;
	capXReport = true;
	changeDue = "";
	checkTotal = false;
	contractorId = 0;
	countryCode = 8;
	dateType = 4;
	descriptionLength = 32;
	duplicateReceipt = false;
	errorLevel = 1;
	errorOutID = 0;
	errorState = 0;
	errorStation = 0;
	errorString = "";
	fiscalReceiptStation = 1;
	fiscalReceiptType = 4;
	flagWhenIdle = false;
	messageLength = 40;
	messageLengthReceipt = 32;
	messageType = 24;
	numHeaderLines = 6;
	numTrailerLines = 9;
	numVatRates = 4;
	outputID = 0;
	postLine = "";
	preLine = "";
	powerNotify = 0;
	powerState = 2000;
	predefinedPaymentLines = "0,1,2,3";
	printerState = 8;
	quantityDecimalPlace = 3;
	quantityLength = 7;
	reservedWord = "TOTALE";
	slipSelection = 1;
	slpEmpty = false;
	slpNearEnd = false;
	totalizerType = 2;
	pollStatus = true;
	printQuantityIfOne = false;
    }

    /**
     * Turns the native state code into the service's state value. Codes 1 to 4 map to themselves,
     * 5 maps to 9 and 6 maps to 5. Any other code, including a negative one, leaves the default of
     * 8.
     */
    private int getInitialPrinterState() {
	int initialPrinterState = 8;
	int codeResponse = epsonCashUtil3.GetPrinterState();
	switch (codeResponse) {
	case 1:
	    initialPrinterState = 1; // FPTR_PS_MONITOR;
	    break;
	case 2:
	    initialPrinterState = 2; // FPTR_PS_FISCAL_RECEIPT;
	    break;
	case 3:
	    initialPrinterState = 3; // FPTR_PS_FISCAL_RECEIPT_TOTAL;
	    break;
	case 4:
	    initialPrinterState = 4; // FPTR_PS_FISCAL_RECEIPT_ENDING;
	    break;
	case 5:
	    initialPrinterState = 9; // FPTR_PS_NONFISCAL;
	    break;
	case 6:
	    initialPrinterState = 5;
	    break;
	}

	return initialPrinterState;
    }

    /**
     * Calls memoEJFile for the last closure with indexes 0, 1, 2 and so on, and returns the first
     * response that is zero or negative.
     */
    private int memoEJFileEnabled() {
	String lastClosure = "";

	lastClosure = getLastClosure();

	int response = 1;
	int i = 0;

	// response starts at 1 so the loop runs at least once. It keeps going only while each call
	// returns a positive value.
	while (response > 0) {
	    response = memoEJFile(ejFileName, lastClosure, i);
	    i++;
	}

	return response;
    }

    /**
     * Polls the journal and receipt paper state, queues a status event only when one changes, and
     * fires at most one queued event per call. eventsStatusUpdateQueue is created with the
     * service, so it is ready before this runs.
     */
    private void checkEndJrnRec() {
	int codeResponse = epsonCashUtil3.GetRecJrnState();

	// A negative native code skips the paper check, but any events already queued are still
	// delivered below.
	if (codeResponse >= 0) {
	    int tempRec = receiptPrinterStatusEnd;
	    int tempJrn = journalPrinterStatusEnd;

	    // The tens digit of the code is the journal level and the units digit is the receipt
	    // level. For example, 12 gives journal 1 and receipt 2. Unlisted codes keep the temps at
	    // the current status values, and these then decode to "no change".
	    switch (codeResponse) {
	    case 0:
		tempJrn = 0;
		tempRec = 0;
		break;
	    case 1:
		tempJrn = 0;
		tempRec = 1;
		break;
	    case 2:
		tempJrn = 0;
		tempRec = 2;
		break;
	    case 10:
		tempJrn = 1;
		tempRec = 0;
		break;
	    case 11:
		tempJrn = 1;
		tempRec = 1;
		break;
	    case 12:
		tempJrn = 1;
		tempRec = 2;
		break;
	    case 20:
		tempJrn = 2;
		tempRec = 0;
		break;
	    case 21:
		tempJrn = 2;
		tempRec = 1;
		break;
	    case 22:
		tempJrn = 2;
		tempRec = 2;
		break;
	    }

	    // An event is queued only when the decoded status differs from the last one reported. For
	    // example, journal level 1 after a stored 23 queues 22 and stores it, so a repeated level
	    // 1 queues nothing.
	    int tempStatus = decodeJrnResponseEnd(tempJrn);
	    if (tempStatus != journalPrinterStatusEnd) {
		StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
		journalPrinterStatusEnd = tempStatus;
		eventsStatusUpdateQueue.add(sue);

		switch (tempStatus) {
		case 22: // FPTR_SUE_JRN_NEAREMPTY
		    mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");
		    break;
		case 23: // FPTR_SUE_JRN_PAPEROK
		    mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");
		    break;
                }
	    }

	    tempStatus = decodeRecResponseEnd(tempRec);
	    if (tempStatus != receiptPrinterStatusEnd) {
		StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
		receiptPrinterStatusEnd = tempStatus;
		eventsStatusUpdateQueue.add(sue);

		switch (tempStatus) {
		case 25: // FPTR_SUE_REC_NEAREMPTY
		    mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");
		    break;
		case 26: // FPTR_SUE_REC_PAPEROK
		    mydebug("Status update event: FPTR_SUE_REC_PAPEROK");
		    break;
		}
	    }
	}

	// While events are frozen, the queue only grows. Once they are unfrozen, one event is removed
	// and fired on each call.
	if (!freezeEvents && !eventsStatusUpdateQueue.isEmpty()) {
	    StatusUpdateEvent sue = (StatusUpdateEvent) eventsStatusUpdateQueue
		    .remove(0);
	    // An event whose status is 2 also clears flagWhenIdle before it is fired.
	    if (sue.getStatus() == 2) {
		flagWhenIdle = false;
	    }

	    eventCallbacks.fireStatusUpdateEvent(sue);
	}
    }

    private String filterString(String txt, boolean prtNrm) {
	String responseStr = "";
	boolean isOk;
	char deleteChar = 127;
	char ch;
	int asciiCode;

	StringBuffer sb = new StringBuffer(txt);

	for (int i = 0; i < sb.length(); i++) {
	    isOk = true;
	    ch = sb.charAt(i);
	    asciiCode = (int) ch;

	    if ((asciiCode < 32 || asciiCode > 255)
		    && !((asciiCode == 13 || asciiCode == 10) && prtNrm)) {
		isOk = false;
	    }
	    if (!isOk) {
		sb.setCharAt(i, deleteChar);
	    }

	    // With prtNrm false, a CR has already been replaced by 127 above, so this conversion
	    // applies only in normal-print mode.
	    if (sb.charAt(i) == '\r') {
		sb.setCharAt(i, '\n');
	    }
	}

	responseStr = sb.toString();
	return responseStr;
    }

    /**
     * If newCP is not a supported charset, oldStr is encoded with the platform default charset.
     */
    private byte[] changeCodePage(String newCP, String oldStr) {
	byte[] newBytes = new byte[oldStr.length()];

	try {
	    newBytes = oldStr.getBytes(newCP);
	} catch (Exception e) {
	    newBytes = oldStr.getBytes();
	}

	return newBytes;
    }

    /**
     * Prints text one line at a time, split at '\n', and stops at the first negative response,
     * which it returns. Empty text prints nothing and returns 0. A trailing '\n' adds no empty
     * line, but "a\n\nb" prints "a", an empty line, then "b".
     */
    private int sendStringForNormalPrint(String txt) {
	int codeResponse = 0;
	String remaining = txt;
	String line;
	int newlineIndex;

	do {
	    line = "";

	    if (remaining.length() > 0) {
		newlineIndex = remaining.indexOf("\n");
		if (newlineIndex >= 0) {
		    // newlineIndex + 1 so that the \n itself is not kept
		    line = remaining.substring(0, newlineIndex);
		    remaining = remaining.substring(newlineIndex + 1, remaining
			    .length());
		} else {
		    line = remaining;
		    remaining = "";
		}

		// State 9 sends lines through the non-fiscal print call. Every other state sends them
		// through the fiscal one, which uses the narrower receipt width.
		if (printerState == 9) { // FPTR_PS_NONFISCAL
		    codeResponse = executeNormalPrint(line);
		} else {
		    codeResponse = executeNormalPrintReceipt(line);
		}
	    }

	} while (remaining.length() > 0 && codeResponse >= 0);

	return codeResponse;
    }

    /**
     * Sends txt in pieces of messageLength characters, 40 by default. For example, 90 characters
     * go out as 40, 40 and 10. Text of exactly 40 characters goes in one call, and an empty line
     * still makes one call. A negative response ends the loop early.
     */
    private int executeNormalPrint(String txt) {
	int codeResponse = 0;
	boolean cont = false;

	do {
	    String piece;

	    // Only the last, short piece sets cont, so the loop exits after sending it.
	    if (txt.length() > messageLength) {
		piece = txt.substring(0, messageLength);
		txt = txt.substring(messageLength, txt.length());
	    } else {
		piece = txt;
		cont = true;
	    }

	    byte[] newBytes = new byte[piece.length()];
	    newBytes = changeCodePage(trueCodePage, piece);
	    codeResponse = epsonCashUtil3.PrintNonFiscal(newBytes);

	} while (codeResponse >= 0 && cont == false);

	return codeResponse;
    }

    /**
     * Same chunking as executeNormalPrint but with messageLengthReceipt, 32 by default, and
     * PrintFiscal. For example, 70 characters are sent as 32, 32 and 6.
     */
    private int executeNormalPrintReceipt(String txt) {
	int codeResponse = 0;
	boolean cont = false;

	do {
	    String piece;

	    if (txt.length() > messageLengthReceipt) {
		piece = txt.substring(0, messageLengthReceipt);
		txt = txt.substring(messageLengthReceipt, txt.length());
	    } else {
		piece = txt;
		cont = true;
	    }

	    byte[] newBytes = new byte[piece.length()];
	    newBytes = changeCodePage(trueCodePage, piece);
	    codeResponse = epsonCashUtil3.PrintFiscal(newBytes);

	} while (codeResponse >= 0 && cont == false);

	return codeResponse;
    }

    // Method 11 is also accepted while the buffered state is 2 or 3
    private synchronized boolean checkPrinterState(bufferedPtrObject ptrObject) {
	boolean stateOk = false;

	// Accepts a buffered call when the printer is still in the state recorded with that call. The
	// method is synchronized, so the read of printerState is made under the instance lock.
	if (printerState == ptrObject.ptrState) {
	    stateOk = true;
	} else if (ptrObject.ptrMethod == 11
		&& (ptrObject.ptrState == 2 || ptrObject.ptrState == 3)) {
	    stateOk = true;
	}

	return stateOk;
    }

}
