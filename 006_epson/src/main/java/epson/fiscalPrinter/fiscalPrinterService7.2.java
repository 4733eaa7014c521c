/*
 * Implements part of a JavaPOS fiscal printer service (FiscalPrinterService111) that passes its
 * work to the native calls in epsonCashUtil7. defineDefaultValue fills the capability and property
 * fields, and getInitialPrinterState maps the native printer state into printerState.
 * checkEndJrnRec polls the combined journal and receipt paper state, queues a StatusUpdateEvent
 * for each change and fires at most one queued event per call. Text printing runs through
 * filterString, then sendStringForNormalPrint, which splits lines, picks the fiscal or non-fiscal
 * native call from printerState, cuts each line to the width limit and encodes it with
 * trueCodePage.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil7;
import java.util.Vector;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Uses the inherited DeviceService fields freezeEvents and eventCallbacks when it delivers queued
 * status events.
 */
public class fiscalPrinterService7 extends DeviceService implements FiscalPrinterService111 {
    private boolean capHasVatTable;
    private boolean capSlpEmptySensor;
    private boolean capSlpNearEndSensor;
    private boolean capSlpPresent;
    private boolean capAdditionalLines;
    private boolean capAmountAdjustment;
    private boolean capAmountNotPaid;
    private boolean capCheckTotal;
    private boolean capOrderAdjustmentFirst;
    private boolean capPercentAdjustment;
    private boolean capReceiptNotPaid;
    private boolean capSetHeader;
    private boolean capSetTrailer;
    private boolean capSubAmountAdjustment;
    private boolean capSubPercentAdjustment;
    private boolean capSubtotal;
    private boolean capValidateJournal;
    private boolean capXReport;
    private boolean capPackageAdjustment;
    private boolean capPositiveAdjustment;
    private boolean capSetStoreFiscalID;
    private boolean capCoverSensor;
    private boolean capPowerLossReport;
    private boolean capPredefinedPaymentLines;
    private boolean capIndependentHeader;
    private boolean capReservedWord;
    private boolean capNonFiscalMode;
    private boolean capPostPreLine;
    private boolean capSlpFullSlip;
    private boolean capSlpValidation;
    private boolean capTotalizerType;
    private boolean capDoubleWidth;
    private boolean capFixedOutput;
    private boolean capSlpFiscalDocument;
    private boolean capSetVatTable;
    private boolean capRemainingFiscalMemory;
    private boolean capMultiContractor;
    private boolean capOnlyVoidLastItem;
    private boolean capSetCurrency;
    private boolean capStatisticsReporting;
    private boolean capUpdateStatistics;
    private boolean capCompareFirmwareVersion;
    private boolean capPositiveSubtotalAdjustment;
    private boolean capAdditionalHeader;
    private boolean capAdditionalTrailer;
    private boolean capChangeDue;
    private boolean capEmptyReceiptIsVoidable;
    private boolean capFiscalReceiptStation;
    private boolean capDuplicateReceipt;
    private boolean capFiscalReceiptType;
    private boolean capItemList;
    private boolean capJrnPresent;
    private boolean capRecPresent;
    private boolean capJrnEmptySensor;
    private boolean capRecEmptySensor;
    private boolean capJrnNearEndSensor;
    private boolean capRecNearEndSensor;
    private int capPowerReporting;
    private boolean capSetPOSID;
    private boolean capTrainingMode;
    private int amountDecimalPlace;
    private int countryCode;
    private int dateType;
    private int descriptionLength;
    private boolean duplicateReceipt;
    private int errorLevel;
    private int errorOutID;
    private int errorState; //state of printer when error occurred
    private int errorStation;
    /**
     * Chunk width used by executeNormalPrint; messageLengthReceipt is the narrower chunk width
     * used by executeNormalPrintReceipt.
     */
    private int messageLength;
    private int messageLengthReceipt;
    private int numVatRates;
    /**
     * Read by sendStringForNormalPrint, where the value 9 sends text through PrintNonFiscal and
     * any other value through PrintFiscal, and compared against the buffered state in
     * checkPrinterState.
     */
    private int printerState;
    private int quantityDecimalPlace;
    private int quantityLength;
    private int fiscalReceiptStation;
    private int fiscalReceiptType;
    private int messageType;
    private int totalizerType;
    private int actualCurrency;
    private int contractorId;
    private int slipSelection;
    private int powerNotify = 0;
    private int powerState;
    private int outputID;
    private boolean checkTotal;
    private String changeDue;
    private String errorString;
    private String predefinedPaymentLines;
    private String preLine;
    private String postLine;
    private String additionalHeader;
    private String additionalTrailer;
    private String reservedWord;
    private int numHeaderLines;
    private int numTrailerLines;
    private boolean slpEmpty;
    private boolean slpNearEnd;
    private boolean asyncMode;
    private int amountDecimalPlaces;

    private boolean flagWhenIdle;  // cleared when the idle status update event is fired
    private boolean pollStatus = true;  // true=enabled; false=disabled

    private boolean printQuantityIfOne = false;

    /**
     * Because the tracker starts at the paper-ok code, a first reading of paper ok queues no
     * event; only a change away from the last fired code does.
     */
    private int journalPrinterStatusEnd = 23;  // last journal paper status event fired
    private int receiptPrinterStatusEnd = 26;  // last receipt paper status event fired
    /**
     * FIFO of StatusUpdateEvent objects: checkEndJrnRec appends at the end and removes from index
     * 0, one per call, so events keep the order in which changes were seen.
     */
    private Vector eventsStatusUpdateQueue = new Vector();
    /**
     * Encoding name given to changeCodePage for every printed chunk.
     */
    private String trueCodePage = "";
    /**
     * Passed unchanged to every memoEJFile call made by memoEJFileEnabled.
     */
    private String ejFileName = "";

    /**
     * Maps a journal code to a status-update code: 1 gives near-empty (22), 2 gives paper ok (23),
     * and 0 or any other value returns the current tracker, so the caller sees no change and fires
     * nothing.
     */
    private int decodeJrnResponseEnd(int codeResponse) {
        int stateDecod = journalPrinterStatusEnd;
        switch(codeResponse) {
            case 0: { /*state unknown*/ break; }
            case 1: { stateDecod = 22; /* FPTR_SUE_JRN_NEAREMPTY */ break; }
            case 2: { stateDecod = 23; /* FPTR_SUE_JRN_PAPEROK */ break; }
        }
        return stateDecod;
    }
    /**
     * Receipt counterpart of decodeJrnResponseEnd: 1 gives 25, 2 gives 26, and anything else keeps
     * receiptPrinterStatusEnd so that no event follows.
     */
    private int decodeRecResponseEnd(int codeResponse) {
        int stateDecod = receiptPrinterStatusEnd;
        switch(codeResponse) {
            case 0: { /*state unknown*/ break; }
            case 1: { stateDecod = 25; /* FPTR_SUE_REC_NEAREMPTY */ break; }
            case 2: { stateDecod = 26; /* FPTR_SUE_REC_PAPEROK */ break; }
        }
        return stateDecod;
    }

    /* Convert ddmmyyyy[hhmm] to yyyymmdd[hhmm] */
    private String convertDateToNativeLib(String dateText) {
        // Stays empty when any substring call throws, and that includes a null input, which throws
        // NullPointerException inside the try.
        String strResp = "";
        try {
            // Characters 0-1 are the day, 2-3 the month and 4-7 the year; they are reordered as
            // year, month, day.
            String ddmm = dateText.substring(0,4);
            String dd = ddmm.substring(0,2);
            String mm = ddmm.substring(2,4);
            String yyyy = dateText.substring(4,8);
            String hhmm;
            // Only the length beyond 8 is checked, so a 9 to 11 character input makes
            // substring(8,12) throw, and the whole result becomes empty, not just the time part.
            if (dateText.length() > 8)
                hhmm = dateText.substring(8,12);
            else
                hhmm = "";
            strResp = yyyy + mm + dd + hhmm;
        } catch(Exception e){
            // Malformed date: empty result
        }
        return strResp;
    }
    /* Convert yyyymmdd[hhmm] to ddmmyyyy[hhmm] */
    private String convertDateFromNativeLib(String dateText) {
        String strResp = "";
        try {
            String yyyy = dateText.substring(0,4);
            // The input's month is at positions 4-5 and its day at 6-7, and they come out in the
            // order day, month, year.
            String mmdd = dateText.substring(4,8);
            String dd = mmdd.substring(2,4);
            String mm = mmdd.substring(0,2);
            String hhmm;
            // As in convertDateToNativeLib, a 12-character input keeps characters 8-11 as the
            // time, while a length of 9 to 11 yields an empty string.
            if (dateText.length() > 8)
                hhmm = dateText.substring(8,12);
            else
                hhmm = "";
            strResp = dd + mm + yyyy + hhmm;
        } catch(Exception e){
            // Malformed date: empty result
        }
        return strResp;
    }

    /**
     * Resets every capability and property field to its starting value. The paper-status trackers,
     * the event queue, trueCodePage and ejFileName are not touched here, so they keep their values
     * across calls.
     */
    private void defineDefaultValue(){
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
        countryCode = 8; /* Italy */
        dateType = 4;
        descriptionLength = 32;
        duplicateReceipt = false;
        errorLevel = 1;
        errorOutID = 0;
        errorState = 0; //state of printer when error occurred  0 = unknown
        errorStation = 0;
        errorString = "";
        fiscalReceiptStation = 1; /* FPTR_RS_RECEIPT=1; */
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
        predefinedPaymentLines = "0,1,2,3"; //comma separated list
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
    /* Map the native printer state code to the service printer state */
    private int getInitialPrinterState() {
        // Any native code outside 1-6 leaves 8, the same value defineDefaultValue gives
        // printerState.
        int initialPrinterState = 8;
        int codeResponse = epsonCashUtil7.GetPrinterState();

        switch(codeResponse) {
            case 1: { initialPrinterState = 1; break; }
            case 2: { initialPrinterState = 2; break; }
            case 3: { initialPrinterState = 3; break; }
            case 4: { initialPrinterState = 4; break; }
            // The mapping is not one-to-one with equal numbers from this point: native 5 becomes 9
            // and native 6 becomes 5.
            case 5: { initialPrinterState = 9; break; }
            case 6: { initialPrinterState = 5; break; }
        }
        return initialPrinterState;
    }
    /**
     * Calls memoEJFile with index 0, 1, 2 and so on until it returns zero or a negative value, and
     * then returns that value. Starting response at 1 makes sure index 0 is always tried.
     */
    private int memoEJFileEnabled(){
        int response = 1;
        String lastClosure="";
        // Fetched once, so every indexed call in the loop receives the same closure value.
        lastClosure = getLastClosure();
        for(int i=0;response>0;i++) {
            response = memoEJFile(ejFileName,lastClosure,i);
        }
        return response;
    }

    private void checkEndJrnRec() {
        int codeResponse = epsonCashUtil7.GetRecJrnState();
        // A negative native code skips change detection, but the queue below is still drained by
        // one event.
        if (codeResponse >= 0){
            int tempRec  = receiptPrinterStatusEnd;
            int tempJrn = journalPrinterStatusEnd;
            // tens digit: journal state, units digit: receipt state
            switch(codeResponse) {
                // Any non-negative code that is not listed leaves both temps at the current
                // trackers, so no event is queued. For example, code 12 gives journal 1 and
                // receipt 2; with trackers at 23 and 26, only a near-empty journal event (22) is
                // queued.
                case 0: { tempJrn = 0; tempRec = 0; break; }
                case 1: { tempJrn = 0; tempRec = 1; break; }
                case 2: { tempJrn = 0; tempRec = 2; break; }
                case 10: { tempJrn = 1; tempRec = 0; break; }
                case 11: { tempJrn = 1; tempRec = 1; break; }
                case 12: { tempJrn = 1; tempRec = 2; break; }
                case 20: { tempJrn = 2; tempRec = 0; break; }
                case 21: { tempJrn = 2; tempRec = 1; break; }
                case 22: { tempJrn = 2; tempRec = 2; break; }
            }
            int tempStatus = decodeJrnResponseEnd(tempJrn);
            if(tempStatus != journalPrinterStatusEnd) {
                StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
                // The tracker is updated when the event is queued, not when it is fired, so a
                // repeated reading of the same state never queues a duplicate.
                journalPrinterStatusEnd = tempStatus;
                eventsStatusUpdateQueue.add(sue);
                switch(tempStatus) {
                    case 22: { mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY"); break; }
                    case 23: { mydebug("Status update event: FPTR_SUE_JRN_PAPEROK"); break; }
                }
            }

            tempStatus = decodeRecResponseEnd(tempRec);
            if(tempStatus != receiptPrinterStatusEnd) {
                StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
                receiptPrinterStatusEnd = tempStatus;
                eventsStatusUpdateQueue.add(sue);
                switch(tempStatus) {
                    case 25: { mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY"); break; }
                    case 26: { mydebug("Status update event: FPTR_SUE_REC_PAPEROK"); break; }
                }
            }
        }

        // Only one event leaves per call. While freezeEvents is set, events pile up in the queue
        // and are delivered on later calls once it clears.
        if(!this.freezeEvents && !eventsStatusUpdateQueue.isEmpty()){
            StatusUpdateEvent sue = (StatusUpdateEvent)(eventsStatusUpdateQueue.remove(0));
            // Firing an event with status 2 clears flagWhenIdle before the callback runs.
            if(sue.getStatus() == 2){
                flagWhenIdle = false;
            }
            this.eventCallbacks.fireStatusUpdateEvent(sue);
        }
    }
    /**
     * Replaces every character outside 32-255 with character 127, except CR and LF when prtNrm is
     * true. Then each CR becomes LF. With prtNrm true, "A\r\nB" becomes "A\n\nB"; with prtNrm
     * false both control characters turn into 127 and the CR step never matches.
     */
    private String filterString(String txt, boolean prtNrm) {
        String responseStr="";
        char c127 = (char) 127;
        char c13  = (char) 13;
        char c10  = (char) 10;
        StringBuffer sb = new StringBuffer(txt);
        for(int i=0;i<sb.length();i++){
            boolean isOk = true;
            char c = sb.charAt(i);
            int asciiCode = c;
            if (asciiCode < 32 || asciiCode > 255) {
                isOk = false;
                // Only normal printing keeps line breaks, because sendStringForNormalPrint splits
                // on them.
                if (prtNrm && (asciiCode == 13 || asciiCode == 10)){
                    isOk = true;
                }
            }
            if (!isOk){
                sb.setCharAt(i,c127);
            }
            if (sb.charAt(i)== c13){
                sb.setCharAt(i, c10);
            }
        }
        responseStr = sb.toString();
        return responseStr;
    }
    /**
     * If encoding fails, the text is encoded with the platform default encoding instead. The
     * length follows the encoding and may exceed the character count.
     */
    private byte[] changeCodePage(String newCP, String oldStr){
        byte[] newBytes = new byte[oldStr.length()];
        try {
            newBytes = oldStr.getBytes(newCP);
        } catch (Exception e){
            newBytes = oldStr.getBytes();
        }
        return newBytes;
    }
    /**
     * Splits the text on LF and prints each piece, with the newline removed, as a separate call.
     * Empty input prints nothing and returns 0. A blank line between two LFs still causes one
     * print of an empty string.
     */
    private int sendStringForNormalPrint(String txt) {
        int codeResponse = 0;
        String s = txt;
        do {
            String s1 = "";
            if (s.length()>0) {
                int k = s.indexOf("\n");
                if (k >=0) {
                    s1 = s.substring(0,k);
                    s = s.substring(k+1,s.length());
                } else {
                    s1 = s;
                    s = "";
                }
                // The printer state picks both the native call and the chunk width: 9 selects the
                // non-fiscal path with messageLength, and any other state the fiscal path with
                // messageLengthReceipt.
                if (printerState==9){
                    codeResponse = executeNormalPrint(s1);
                } else
                    codeResponse = executeNormalPrintReceipt(s1);
            }
        } while((s.length()>0) && (codeResponse >= 0));
        return codeResponse;
    }
    /**
     * Cuts the text into messageLength-sized chunks and sends each one encoded. With the default
     * width of 40, a 90-character line goes out as 40, 40 and 10 characters. The loop ends after
     * the last chunk or at the first negative response.
     */
    private int executeNormalPrint(String txt){
        String s;
        int codeResponse = 0;
        boolean cont = false;
        do {
            // The strict greater-than test means a text of exactly messageLength characters goes
            // out in one call; an empty text still causes one call.
            if (txt.length()>messageLength) {
                s = txt.substring(0,messageLength);
                txt = txt.substring(messageLength,txt.length());
            } else {
                s = txt;
                cont = true;
            }

            byte[] newBytes = new byte[s.length()];
            newBytes = changeCodePage(trueCodePage,s);
            codeResponse = epsonCashUtil7.PrintNonFiscal(newBytes);
        } while ((codeResponse >= 0) && (!cont));
        return codeResponse;
    }
    /**
     * Same chunking as executeNormalPrint, but with messageLengthReceipt (32 by default) and
     * PrintFiscal. A 70-character line is sent as 32, 32 and 6.
     */
    private int executeNormalPrintReceipt(String txt){
        String s;
        int codeResponse = 0;
        boolean cont = false;
        do {
            if (txt.length()>messageLengthReceipt) {
                s = txt.substring(0,messageLengthReceipt);
                txt = txt.substring(messageLengthReceipt,txt.length());
            } else {
                s = txt;
                cont = true;
            }

            byte[] newBytes = new byte[s.length()];
            newBytes = changeCodePage(trueCodePage,s);
            codeResponse = epsonCashUtil7.PrintFiscal(newBytes);
        } while ((codeResponse >= 0) && (!cont));
        return codeResponse;
    }

    /**
     * Synchronized on the service, so the check does not interleave with other synchronized
     * methods of this object. It returns true when printerState equals the buffered object's
     * ptrState, and otherwise only for the one method exception below; in every other case it
     * returns false.
     */
    private synchronized boolean checkPrinterState(bufferedPtrObject bufferedPtr){
        boolean stateOk = false;
        if (printerState == bufferedPtr.ptrState){
            stateOk = true;
        } else {
            if (bufferedPtr.ptrMethod == 11 &&
                    (printerState == 2 || printerState == 3)){
                /* Method 11 is also accepted while the printer is in state 2 or 3 */
                stateOk = true;
            }
        }
        return stateOk;
    }

}
