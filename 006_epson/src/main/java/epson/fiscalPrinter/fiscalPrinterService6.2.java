/*
 * Implements a JavaPOS fiscal printer service (FiscalPrinterService111) on top of DeviceService,
 * keeping capability flags and property values in fields that defineDefaultValue seeds.
 * checkEndJrnRec polls epsonCashUtil6.GetRecJrnState, turns the combined journal/receipt paper
 * code into status-update codes, queues a StatusUpdateEvent whenever either code changes, and
 * fires at most one queued event per call while events are not frozen. Text printing flows from
 * sendStringForNormalPrint, which splits on line feeds, to executeNormalPrint or
 * executeNormalPrintReceipt, chosen by printerState. Those two cut each line to the width limit,
 * encode it with changeCodePage and trueCodePage, and send it to PrintNonFiscal or PrintFiscal.
 * Two helpers reorder date strings between day-first and year-first layouts.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil6;
import java.util.Vector;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * defineDefaultValue gives initial values to the capability and property fields. The paper-status,
 * event-queue, code-page and file-name fields keep only their declared initializers.
 */
public class fiscalPrinterService6 extends DeviceService implements FiscalPrinterService111 {
    private boolean capAdditionalHeader;
    private boolean capAdditionalLines;
    private boolean capAdditionalTrailer;
    private boolean capAmountAdjustment;
    private boolean capAmountNotPaid;
    private boolean capChangeDue;
    private boolean capCheckTotal;
    private boolean capCoverSensor;
    private boolean capDoubleWidth;
    private boolean capDuplicateReceipt;
    private boolean capEmptyReceiptIsVoidable;
    private boolean capFiscalReceiptStation;
    private boolean capFiscalReceiptType;
    private boolean capFixedOutput;
    private boolean capHasVatTable;
    private boolean capIndependentHeader;
    private boolean capItemList;
    private boolean capJrnEmptySensor;
    private boolean capJrnNearEndSensor;
    private boolean capJrnPresent;
    private boolean capMultiContractor;
    private boolean capNonFiscalMode;
    private boolean capOnlyVoidLastItem;
    private boolean capOrderAdjustmentFirst;
    private boolean capPackageAdjustment;
    private boolean capPercentAdjustment;
    private boolean capPositiveAdjustment;
    private boolean capPostPreLine;
    private boolean capPowerLossReport;
    private boolean capPredefinedPaymentLines;
    private boolean capRecEmptySensor;
    private boolean capRecNearEndSensor;
    private boolean capRecPresent;
    private boolean capReceiptNotPaid;
    private boolean capRemainingFiscalMemory;
    private boolean capReservedWord;
    private boolean capSetCurrency;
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
    private boolean capTotalizerType;
    private boolean capTrainingMode;
    private boolean capValidateJournal;
    private boolean capXReport;
    private boolean capCompareFirmwareVersion;
    private boolean capPositiveSubtotalAdjustment;
    private boolean capStatisticsReporting;
    private boolean capUpdateStatistics;
    private boolean checkTotal;
    private boolean duplicateReceipt;
    private boolean flagWhenIdle;
    private boolean slpEmpty;
    private boolean slpNearEnd;
    private boolean asyncMode;
    private int capPowerReporting;
    private int countryCode;
    private int descriptionLength;
    private int errorLevel;
    private int errorOutID;
    private int errorState;
    private int errorStation;
    private int messageLength;
    private int messageLengthReceipt;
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
    private int amountDecimalPlace;
    private int actualCurrency;
    private int contractorId;
    private int dateType;
    private int fiscalReceiptStation;
    private int fiscalReceiptType;
    private int totalizerType;
    private int messageType;
    private int amountDecimalPlaces;
    private String changeDue;
    private String postLine;
    private String preLine;
    private String additionalHeader;
    private String additionalTrailer;
    private String errorString;
    private String predefinedPaymentLines;
    private String reservedWord;
    private boolean pollStatus = true;
    /**
     * Last journal status reported. It starts at 23, the code logged as paper OK, so no event is
     * queued until the journal first reports a different state.
     */
    private int journalPrinterStatusEnd = 23;
    /**
     * Last receipt status reported. It starts at 26, the code logged as paper OK, so the first
     * event appears only when the receipt leaves that state.
     */
    private int receiptPrinterStatusEnd = 26;
    /**
     * Pending status events. checkEndJrnRec appends them and removes them from index 0, so they
     * are delivered in the order they were detected.
     */
    private Vector eventsStatusUpdateQueue = new Vector();
    /**
     * Charset name given to changeCodePage for every chunk sent to the printer.
     */
    private String trueCodePage = "";
    /**
     * File name passed unchanged to each memoEJFile call in memoEJFileEnabled.
     */
    private String ejFileName = "";
    private boolean printQuantityIfOne = false;

    /**
     * Maps a journal paper code to a status code: 1 gives 22 (logged as near empty) and 2 gives 23
     * (paper OK). Any other value, 0 included, returns the current journalPrinterStatusEnd, so
     * checkEndJrnRec sees no change and queues nothing.
     */
    private int decodeJrnResponseEnd(int codeResponse) {
        int stateDecod = journalPrinterStatusEnd;
        switch (codeResponse) {
        case 1:
            stateDecod = 22;
            break;
        case 2:
            stateDecod = 23;
            break;
        }
        return stateDecod;
    }

    /**
     * Receipt counterpart of decodeJrnResponseEnd: 1 gives 25, 2 gives 26, and any other value
     * returns the current receiptPrinterStatusEnd, which means no change.
     */
    private int decodeRecResponseEnd(int codeResponse) {
        int stateDecod = receiptPrinterStatusEnd;
        switch (codeResponse) {
        case 1:
            stateDecod = 25;
            break;
        case 2:
            stateDecod = 26;
            break;
        }
        return stateDecod;
    }

    /**
     * Reorders DDMMYYYY with optional hhmm into YYYYMMDD plus hhmm. For "12345678": dd "12", mm
     * "34", yyyy "5678", giving "56783412". Null input, fewer than 8 characters, or 9 to 11
     * characters makes substring throw, and the catch returns the empty string. Characters after
     * the twelfth are dropped.
     */
    private String convertDateToNativeLib(String dateStr) {
        String strResp = "";
        try {
            String ddmm = dateStr.substring(0, 4);
            String dd = ddmm.substring(0, 2);
            String mm = ddmm.substring(2, 4);
            String yyyy = dateStr.substring(4, 8);
            String hhmm;
            if (dateStr.length() > 8)
                hhmm = dateStr.substring(8, 12);
            else
                hhmm = "";
            strResp = new StringBuffer(String.valueOf(yyyy)).append(mm).append(dd).append(hhmm).toString();
        } catch (Exception e) {
            return strResp;
        }
        return strResp;

    }

    /**
     * Inverse of convertDateToNativeLib: "56783412" splits into yyyy "5678", mm "34" and dd "12",
     * giving "12345678". Malformed or null input yields the empty string in the same way.
     */
    private String convertDateFromNativeLib(String dateStr) {
        String strResp = "";
        try {
            String yyyy = dateStr.substring(0, 4);
            String mmdd = dateStr.substring(4, 8);
            String dd = mmdd.substring(2, 4);
            String mm = mmdd.substring(0, 2);
            String hhmm;
            if (dateStr.length() > 8)
                hhmm = dateStr.substring(8, 12);
            else
                hhmm = "";
            strResp = new StringBuffer(String.valueOf(dd)).append(mm).append(yyyy).append(hhmm).toString();
        } catch (Exception e) {
            return strResp;
        }
        return strResp;

    }

    /**
     * Resets the capability and property fields to fixed values. It leaves the paper-status
     * fields, the event queue, trueCodePage and ejFileName untouched, so calling it does not
     * resend paper events.
     */
    private void defineDefaultValue() {
        actualCurrency = 3;
        additionalHeader = "";
        additionalTrailer = "";
        // amountDecimalPlace and amountDecimalPlaces are separate fields and both need setting
        // here.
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
        countryCode = 8; // FPTR_CC_ITALY
        dateType = 4;
        descriptionLength = 32;
        duplicateReceipt = false;
        errorLevel = 1; // FPTR_EL_NONE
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
        // Comma-separated list of payment line indices.
        predefinedPaymentLines = "0,1,2,3";
        // Same value that getInitialPrinterState returns for a printer code it does not recognise.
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

    // Maps the state reported by the printer to the service's printer state
    private int getInitialPrinterState() {
        // Codes 1 to 4 keep their value, 5 becomes 9 and 6 becomes 5. Any other code, including a
        // negative one, leaves the default 8.
        int initialPrinterState = 8;
        int codeResponse = epsonCashUtil6.GetPrinterState();
        switch (codeResponse) {
        case 1:
            initialPrinterState = 1;
            break;
        case 2:
            initialPrinterState = 2;
            break;
        case 3:
            initialPrinterState = 3;
            break;
        case 4:
            initialPrinterState = 4;
            break;
        case 5:
            initialPrinterState = 9;
            break;
        case 6:
            initialPrinterState = 5;
            break;
        }
        return initialPrinterState;
    }

    /**
     * Calls memoEJFile with the same file name and last closure and an index of 0, 1, 2 and so on,
     * while each call returns a positive value. It returns the first non-positive result. For
     * example, results 1, 1, 0 mean three calls with indices 0 to 2 and a return of 0.
     */
    private int memoEJFileEnabled() {
        int response = 1;
        int i = 0;
        String lastClosure = "";
        // The last closure is read once, so every call in the loop receives the same value.
        lastClosure = getLastClosure();
        while (response > 0) {
            response = memoEJFile(ejFileName, lastClosure, i);
            i++;
        }
        return response;
    }

    /**
     * Polls paper state, queues an event for each change in journal or receipt status, then
     * delivers one pending event. Calling it repeatedly drains the queue one event per call.
     */
    private void checkEndJrnRec() {
        int tempRec, tempJrn, tempStatus;
        int codeResponse = epsonCashUtil6.GetRecJrnState();
        // A negative code skips decoding but still reaches the delivery step, so earlier queued
        // events are not held back.
        if (codeResponse >= 0) {
            // Starting from the current status values means a code missing from the switch goes
            // through the decoders' default branch and produces no change.
            tempRec = receiptPrinterStatusEnd;
            tempJrn = journalPrinterStatusEnd;
            // tens digit: journal paper state, units digit: receipt paper state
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
            tempStatus = decodeJrnResponseEnd(tempJrn);
            if (tempStatus != journalPrinterStatusEnd) {
                StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
                // The stored status is updated before queuing, so the next poll compares against
                // the state just reported and does not queue it again.
                journalPrinterStatusEnd = tempStatus;
                eventsStatusUpdateQueue.add(sue);
                switch (tempStatus) {
                case 22:
                    mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");
                    break;
                case 23:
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
                case 25:
                    mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");
                    break;
                case 26:
                    mydebug("Status update event: FPTR_SUE_REC_PAPEROK");
                    break;
                }
            }
        }
        // Only one event is removed per call. Any others stay queued until later calls, or until
        // events are no longer frozen.
        if (!freezeEvents) {
            if (!eventsStatusUpdateQueue.isEmpty()) {
                StatusUpdateEvent sue = (StatusUpdateEvent) eventsStatusUpdateQueue.remove(0);
                // An event whose status is 2 clears flagWhenIdle before it is fired.
                if (sue.getStatus() == 2)
                    flagWhenIdle = false;
                eventCallbacks.fireStatusUpdateEvent(sue);

            }
        }
    }

    /**
     * Replaces characters outside 32 to 255 with char 127, keeping CR and LF when prtNrm is true,
     * then turns each remaining CR into LF. With prtNrm true, "A\tB\r" becomes "A", 127, "B", LF.
     * With prtNrm false the CR is replaced by 127 first, so no CR reaches the conversion.
     */
    private String filterString(String txt, boolean prtNrm) {
        String responseStr = "";
        char c127 = (char) 127;

        StringBuffer sb = new StringBuffer(txt);
        for (int i = 0; i < sb.length(); i++) {
            boolean isOk = true;
            int asciiCode;
            char c = sb.charAt(i);
            asciiCode = (int) c;
            if ((asciiCode < 32 || asciiCode > 255) && !((asciiCode == 13 || asciiCode == 10) && prtNrm)) {
                isOk = false;
            }
            if (!isOk) {
                sb.setCharAt(i, c127);
            }
            if (sb.charAt(i) == '\r') {
                sb.setCharAt(i, '\n');
            }
        }
        responseStr = sb.toString();
        return responseStr;
    }

    /**
     * If the encoding is rejected, the text is encoded with the platform default encoding instead.
     */
    private byte[] changeCodePage(String newCP, String oldStr) {
        byte[] newBytes = new byte[oldStr.length()];
        try {
            // The byte count can differ from the character count for multibyte charsets. Callers
            // use the returned array as it is.
            newBytes = oldStr.getBytes(newCP);
        } catch (Exception e) {
            return oldStr.getBytes();
        }
        return newBytes;
    }

    /**
     * Prints text line by line, split on LF, and stops at the first negative response, which it
     * returns. Empty input makes no call and returns 0. "AB\n" prints only "AB", while "\n\n"
     * prints two empty lines, because each leading LF yields an empty segment.
     */
    private int sendStringForNormalPrint(String txt) {
        int codeResponse = 0;
        String s, s1;
        s = txt;
        do {
            s1 = "";
            if (s.length() > 0) {
                int k = s.indexOf("\n");
                if (k >= 0) {
                    s1 = s.substring(0, k);
                    s = s.substring(k + 1, s.length());
                } else {
                    s1 = s;
                    s = "";
                }
                // State 9, which getInitialPrinterState produces for printer code 5, selects
                // PrintNonFiscal with messageLength. Every other state goes through PrintFiscal
                // with messageLengthReceipt.
                if (printerState == 9)
                    codeResponse = executeNormalPrint(s1);
                else
                    codeResponse = executeNormalPrintReceipt(s1);
            }
        } while (s.length() > 0 && codeResponse >= 0);
        return codeResponse;
    }

    /**
     * Sends the line in chunks of messageLength characters. With 40, a 90-character line goes out
     * as 40, 40 and 10 characters in three PrintNonFiscal calls. A 40-character or empty line is a
     * single call. The loop stops at the first negative response.
     */
    private int executeNormalPrint(String txt) {
        int codeResponse = 0;
        String s;
        boolean cont = false;
        do {
            if (txt.length() > messageLength) {
                s = txt.substring(0, messageLength);
                txt = txt.substring(messageLength, txt.length());
            } else {
                s = txt;
                cont = true;
            }
            byte[] newBytes = new byte[s.length()];
            newBytes = changeCodePage(trueCodePage, s);
            codeResponse = epsonCashUtil6.PrintNonFiscal(newBytes);
        } while (codeResponse >= 0 && cont == false);
        return codeResponse;
    }

    /**
     * Same chunking with messageLengthReceipt through PrintFiscal. With 32, a 70-character line is
     * sent as 32, 32 and 6 characters.
     */
    private int executeNormalPrintReceipt(String txt) {
        int codeResponse = 0;
        String s;
        boolean cont = false;

        do {
            if (txt.length() > messageLengthReceipt) {
                s = txt.substring(0, messageLengthReceipt);
                txt = txt.substring(messageLengthReceipt, txt.length());
            } else {
                s = txt;
                cont = true;
            }
            byte[] newBytes = new byte[s.length()];
            newBytes = changeCodePage(trueCodePage, s);
            codeResponse = epsonCashUtil6.PrintFiscal(newBytes);
        } while (codeResponse >= 0 && cont == false);
        return codeResponse;
    }

    /**
     * A buffered call is accepted when its recorded state equals the current printerState. Method
     * 11 is also accepted while the current printerState is 2 or 3.
     */
    private synchronized boolean checkPrinterState(bufferedPtrObject ptrObject) {
        boolean stateOk = false;
        // The check reads printerState, so an update to printerState that has not completed
        // changes which buffered calls pass.
        if (printerState == ptrObject.ptrState) {
            stateOk = true;
        } else if (ptrObject.ptrMethod == 11
                && (printerState == 2 || printerState == 3)) {
            stateOk = true;
        }
        return stateOk;
    }
}
