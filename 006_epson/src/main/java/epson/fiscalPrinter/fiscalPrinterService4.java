package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil4;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Vector;

import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService4 extends DeviceService
    implements FiscalPrinterService111
{

    /*
     * Asynchronous method identifiers
     */
    private static final int ASYNC_PTR_RECITEM                  = 1;
    private static final int ASYNC_PTR_RECITEMADJUSTMENT        = 2;
    private static final int ASYNC_PTR_RECMESSAGE               = 3;
    private static final int ASYNC_PTR_RECPACKAGEADJUSTMENT     = 4;
    private static final int ASYNC_PTR_RECPACKAGEADJUSTMENTVOID = 5;
    private static final int ASYNC_PTR_RECREFUND                = 6;
    private static final int ASYNC_PTR_RECREFUNDVOID            = 7;
    private static final int ASYNC_PTR_RECSUBTOTAL              = 8;
    private static final int ASYNC_PTR_RECSUBTOTALADJUSTMENT    = 9;
    private static final int ASYNC_PTR_RECSUBTOTALADJUSTMENTVOID= 10;
    private static final int ASYNC_PTR_RECTOTAL                 = 11;
    private static final int ASYNC_PTR_RECVOID                  = 12;
    private static final int ASYNC_PTR_RECVOIDITEM              = 13;
    private static final int ASYNC_PTR_NONFISCAL                = 14;
    private static final int ASYNC_PTR_NOTPAID                  = 15;

    /*
     * Asynchronous results
     *
     */
    private static final int ASYNC_PTR_WRONG_STATE              = -14;
    private static final int ASYNC_PTR_BAD_ITEM_AMOUNT          = -19;
    /**
     * 16 continues the method identifiers after ASYNC_PTR_NOTPAID. The two results above are
     * negative, so they never collide with an identifier.
     */
    private static final int ASYNC_PTR_RECITEMVOID              = 16;

    public static final int _FPTR_AC_EUR = 3;
    public static final int _FPTR_DT_RTC = 4;
    public static final int _FPTR_RS_RECEIPT = 1;
    public static final int _FPTR_RT_SALES = 4;
    public static final int _FPTR_MT_FREE_TEXT = 24;
    public static final int _FPTR_TT_DAY = 2;
    public static final int _FPTR_TT_GRAND = 4;
    public static final int _FPTR_GT_ITEM = 5;
    public static final int _FPTR_GT_REFUND = 8;
    public static final int _FPTR_GT_ITEM_VOID = 6;
    public static final int _FPTR_GT_DISCOUNT = 3;
    public static final int _FPTR_GT_GROSS = 1;
    public static final int _EFPTR_BAD_LENGTH = 222;
    public static final int _FPTR_GD_FISCAL_REC  = 20;
    public static final int _FPTR_GD_FISCAL_REC_VOID  = 21;
    public static final int _FPTR_GD_NONFISCAL_REC  = 24;
    public static final int _FPTR_GD_DESCRIPTION_LENGTH  = 28;
    public static final int _FPTR_MT_EMPTY_LINE  = 23;
    public static final int _FPTR_RT_REFUND  = 7;
    /**
     * Shared by every instance and overwritten by each constructor.
     */
    private static int OUTPUT_ID = 100;

    // pointer to object with japi methods
    public epsonCashUtil4 _cDU;

    /*
     * ----------- Capabilities ------------
     */
    private boolean capAdditionalLines;       // Additional lines supported
    private boolean capAmountAdjustment;      // Amount adjustment
    private boolean capAmountNotPaid;         // Amount not paid
    private boolean capCheckTotal;            // Software validation of total supported
    private boolean capCoverSensor;           // Cover sensor
    private boolean capDoubleWidth;           // Double-wide characters supported
    private boolean capDuplicateReceipt;      // Duplicate receipt
    private boolean capFixedOutput;           // Fixed output
    private boolean capHasVatTable;           // VAT table supported
    private boolean capIndependentHeader;     // Independent header
    private boolean capItemList;              // ItemList supported
    private boolean capJrnEmptySensor;        // Journal empty sensor
    private boolean capJrnNearEndSensor;      // Journal near end sensor
    private boolean capJrnPresent;            // Journal printer present
    private boolean capNonFiscalMode;         // Non-fiscal receipt mode
    private boolean capOrderAdjustmentFirst;  // Adjustment before item
    private boolean capPercentAdjustment;     // Percent adjustment
    private boolean capPositiveAdjustment;    // Positive adjustment
    private boolean capPowerLossReport;       // Power loss report
    private boolean capPredefinedPaymentLines;// Predefined payment text lines
    private boolean capRecEmptySensor;        // Receipt empty sensor
    private boolean capRecNearEndSensor;      // Receipt near end sensor
    private boolean capRecPresent;            // Receipt printer present
    private boolean capReceiptNotPaid;        // Receipt not paid
    private boolean capRemainingFiscalMemory; // Remaining fiscal memory
    private boolean capReservedWord;          // Reserved word on receipt
    private boolean capSetHeader;             // Printer can set header data
    private boolean capSetPOSID;              // Set cashier POS ID
    private boolean capSetStoreFiscalID;      // Set the store fiscal ID
    private boolean capSetTrailer;            // Printer can set trailer data
    private boolean capSetVatTable;           // Printer can set vat table
    private boolean capSlpEmptySensor;        // Slip empty sensor
    private boolean capSlpFiscalDocument;     // Fiscal document supported on slip
    private boolean capSlpFullSlip;           // Full slip supported
    private boolean capSlpNearEndSensor;      // Slip near end sensor
    private boolean capSlpPresent;            // Slip printer present
    private boolean capSlpValidation;         // Slip validation supported
    private boolean capSubAmountAdjustment;   // Subtotal amount adjustment
    private boolean capSubPercentAdjustment;  // Subtotal percent adjustment
    private boolean capSubtotal;              // Subtotal printing supported
    private boolean capTrainingMode;          // Training mode
    private boolean capValidateJournal;       // Validate journal supported
    private boolean capXReport;               // X report print
    private boolean capAdditionalHeader;      // Additional header supported
    private boolean capAdditionalTrailer;     // Additional trailer supported
    private boolean capChangeDue;             // Change due supported
    private boolean capEmptyReceiptIsVoidable;// Empty receipt can be voided
    private boolean capFiscalReceiptStation;  // Fiscal receipt station management
    private boolean capFiscalReceiptType;     // setFiscalReceiptType and its property
    private boolean capMultiContractor;       // setContractorId and its property
    private boolean capOnlyVoidLastItem;      // only the last item can be voided
    private boolean capPackageAdjustment;     // package adjustment
    private boolean capPostPreLine;           // PreLine/PostLine for transaction items
    private boolean capSetCurrency;           // setting the currency
    private boolean capTotalizerType;         // setTotalizerType and its property
    private boolean capStatisticsReporting;   // return statistics
    private boolean capUpdateStatistics;      // update statistics
    private boolean capCompareFirmwareVersion;// comparing versions of firmware
    private boolean capPositiveSubtotalAdjustment; // positive subtotal adjustment
    private boolean checkTotal;
    private boolean duplicateReceipt;
    private boolean flagWhenIdle;
    private boolean slpEmpty;
    private boolean slpNearEnd;

    // events handling: asynchronous or synchronous
    private boolean asyncMode;

    private int capPowerReporting;

    private int countryCode;

    // length of line description
    private int descriptionLength;

    private int errorLevel;

    private int errorOutID;

    private int errorState;

    // station. Constants FPTR_S_***
    private int errorStation;

    // line length, symbols
    private int messageLength;
    private int messageLengthReceipt;

    // number of lines in additional header
    private int numHeaderLines;

    // number of lines in additional trailer
    private int numTrailerLines;

    // number of lines in VAT table
    private int numVatRates;

    // current output number
    private int outputID;

    /**
     * Power status events are queued only while this is 1.
     */
    private int powerNotify = 0;

    private int powerState;

    // Fiscal printer state
    private int printerState;

    // product quantity decimal point position in the string transferred to fiscal printer.
    private int quantityDecimalPlace;

    // length of quantity in the string sent to printer.
    private int quantityLength;

    // Which slip FPTR_SS_FULL_LENGTH or FPTR_SS_VALIDATION
    // in last or current session was or is are used .
    private int slipSelection;
    // price and payment decimal point position
    // on fiscal equipment string
    private int amountDecimalPlace;

    private int actualCurrency;

    private int contractorId;

    private int dateType;

    private int fiscalReceiptStation;

    private int fiscalReceiptType;

    private int totalizerType;

    private int messageType;

    // Decimal point offsets for Amounts
    private int amountDecimalPlaces;

    private String changeDue;
    private String postLine;
    private String preLine;
    private String additionalHeader;
    private String additionalTrailer;
    private String errorString;
    private String predefinedPaymentLines;
    private String reservedWord;
    private int paperWidth;
    private int ZDayTotal;
    private int fixedPaymentLine;
    private String cashPOSID;
    private int quantityFactor;
    private int amountFactor;
    private boolean reWriteReceipt;

    private boolean writeNumberOfPieces;

    private boolean disableKeyboard;

    // Флаг управляющий предупреждением о близости конца бумаги
    private boolean endingPaperAlert;

    // keeps the status reader thread running
    private boolean readerStatus;

    private boolean pollStatus;

    //Supports statuses
    private int journalPrinterStatus;

    private int receiptPrinterStatus;

    private int slipPrinterStatus;

    private int journalPrinterStatusEnd;

    private int receiptPrinterStatusEnd;

    // asynchronous operations queue
    private Vector asyncObjectVector;

    // event queue
    private Vector eventsStatusUpdateQueue;

    // queue of error events
    private Vector eventErrorQueue;

    // queue of outputCompleteEvent
    private Vector outputCompleteEventQueue;

    // Event handler (status) Thread
    private eventsStateUpdateHandler eSU;

    // Asynchronous output and event handler Thread
    private asyncMethodHandler aMH;

    private int powerPrinterStatus;

    /**
     * Class constructor.
     */
    public fiscalPrinterService4 ()
    {
        //class variable initialization
        paperWidth = 100;
        ZDayTotal = 0;
        fixedPaymentLine = 1;
        cashPOSID = "xxx";
        // With a factor of 1000 a quantity of 2500 is 2.5 units, the JavaPOS quantity unit of
        // thousandths.
        quantityFactor = 1000;
        // With a factor of 10000 a currency amount of 12345 is 1.2345, the four implied decimals
        // of JavaPOS currency values.
        amountFactor = 10000;
        reWriteReceipt = false;
        writeNumberOfPieces = false;
        disableKeyboard = false;
        endingPaperAlert = false;
        pollStatus = true;
        // 0 is none of the decoded journal or receipt statuses 21 to 26, so the first successful
        // poll queues one event for each.
        journalPrinterStatus = 0;
        receiptPrinterStatus = 0;
        // -1 is not a code the slip poll produces, so the first slip reading always differs and
        // queues one status event.
        slipPrinterStatus = -1;
        journalPrinterStatusEnd = 23;   // FPTR_SUE_JRN_PAPEROK
        receiptPrinterStatusEnd = 26;   // FPTR_SUE_REC_PAPEROK
        asyncObjectVector = null;
        // Vector for asynchronous operations
        eventsStatusUpdateQueue = new Vector<>();
        //Vector for events
        eventErrorQueue = null;
        // Vector for event errors
        outputCompleteEventQueue = null;
        eSU = null;
        // Thread of events handler
        aMH = null;
        // Thread of asynchronous handler
        powerPrinterStatus = 0;

        // Debugging support variables
        sigfos = null;
        // file to reconstruct signal transactions

        debugfileopen = false;
        // file is open
        isdebug = false;
        // permission to write to file mydebug
        debugfilename = "";
        // name of file for writing of debugging information
        debugCfilename = "";
        // temporary file.
        debugfilelength = "0";
        // maximal size of file
        ldebuglength = 0;
        // Current output encoding
        trueCodePage = "";
        isFiscalRecNumOk = false;

        // random start value for output IDs
        Random rn = new Random();
        // OUTPUT_ID is static, so each new service reseeds the counter shared by all instances.
        // The remainder is taken before Math.abs, so the result is always 0 to 999999 and Math.abs
        // never sees Integer.MIN_VALUE. For example, nextInt() of -1234567890 gives -567890 and
        // then 567890.
        OUTPUT_ID = Math.abs(rn.nextInt() % 1000000);
    }

    private int decodeJrnResponse(int codeResponse)
    {
        // Any code other than 0, 1 or 2 returns the current journal status unchanged, so the
        // caller sees no change and queues no event.
        int stateDecod = journalPrinterStatus;
        switch(codeResponse){
            case 0:
                stateDecod = 21;    // FPTR_SUE_JRN_EMPTY
                break;
            case 1:
                stateDecod = 22;    // FPTR_SUE_JRN_NEAREMPTY
                break;
            case 2:
                stateDecod = 23;    // FPTR_SUE_JRN_PAPEROK
                break;
            default:
                break;
        }
        return stateDecod;
    }

    private int decodeRecResponse(int codeResponse)
    {
        // Same rule as the journal decoder: an unknown code returns the current receipt status.
        int stateDecod = receiptPrinterStatus;
        switch(codeResponse){
            case 0:
                stateDecod = 24;    // FPTR_SUE_REC_EMPTY
                break;
            case 1:
                stateDecod = 25;    // FPTR_SUE_REC_NEAREMPTY
                break;
            case 2:
                stateDecod = 26;    // FPTR_SUE_REC_PAPEROK
                break;
            default:
                break;
        }
        return stateDecod;
    }

    private int decodeSlpResponse(int codeResponse)
    {
        // Unlike the journal and receipt decoders, an unknown slip code maps to 29 paper OK rather
        // than to the previous state.
        int stateDecod = 29;        // FPTR_SUE_SLP_PAPEROK
        switch(codeResponse){
        case 0:
            stateDecod = 29;        // FPTR_SUE_SLP_PAPEROK
            break;
        case 2:
            stateDecod = 28;        // FPTR_SUE_SLP_NEAREMPTY
            break;
        case 6:
            stateDecod = 27;        // FPTR_SUE_SLP_EMPTY
            break;
        default:
            break;
        }
        return stateDecod;
    }

    /**
     * Thread that prints buffered asynchronous output and
     * fires queued error and output complete events.
     */
    private static class asyncMethodHandler extends Thread {
        final fiscalPrinterService4 service;
        public void run() {
            try {

                // asyncMode is read once per pass, so clearing it stops the thread only after the
                // current sleep, up to 3.5 s later. An interrupt ends it at once.
                while (service.asyncMode) {
                    if (service.deviceEnabled == false) {
                        //Nothing is sent while the device is disabled
                    } else {
                        // asyncObjectVector, eventErrorQueue and outputCompleteEventQueue start as
                        // null in the constructor and must exist before asyncMode is set. A
                        // NullPointerException here is not caught and ends the thread.
                        if (service.asyncMode && service.asyncObjectVector.isEmpty() == false) {
                            // When GetPrinterStateThread() returns 0 or less the object stays
                            // queued and is tried again on the next pass.
                            if (epsonCashUtil4.GetPrinterStateThread() > 0) {
                                service.printBufferedObject();
                            }
                        }
                        // While freezeEvents is set, events stay queued for a later pass rather
                        // than being dropped. While the device is disabled, nothing is printed and
                        // no event is fired.
                        if (service.freezeEvents == false) {
                            //Рассылаем очередную ошибку
                            if (service.eventErrorQueue.isEmpty() == false) {
                                // The queues are first in, first out: the oldest error is removed
                                // and fired.
                                ErrorEvent ev = (ErrorEvent) service.eventErrorQueue.remove(0);
                                service.eventCallbacks.fireErrorEvent(ev);
                                // 12 = JPOS_ER_CLEAR
                                if (ev.getErrorResponse() == 12) {
                                    try {
                                        // clearOutput runs before clearError. If clearOutput
                                        // throws, the exception is ignored and clearError is
                                        // skipped for this event.
                                        service.clearOutput();
                                        service.clearError();
                                    } catch (JposException jke) {}
                                }
                            }
                        }
                        if (service.freezeEvents == false) {
                            if (service.outputCompleteEventQueue.isEmpty() == false) {
                                OutputCompleteEvent oc = (OutputCompleteEvent) service.outputCompleteEventQueue.remove(0);
                                service.eventCallbacks.fireOutputCompleteEvent(oc);
                            }
                        }
                    }
                    sleep(3500);
                }
            } catch (InterruptedException ex) {
            }
        }
        private asyncMethodHandler(fiscalPrinterService4 service) {
            this.service = service;
        }
    }

    /**
     * Thread that polls the receipt, journal and slip paper states
     * and fires status update events while readerStatus is set.
     */
    private static class eventsStateUpdateHandler extends Thread {

        int codeResponse;
        int tempRec;
        int tempJrn;
        int tempSlp;
        int tempStatus;
        final fiscalPrinterService4 service;
        public void run() {
            try {
                // readerStatus is read once per pass, so clearing it stops polling only after the
                // current sleep.
                while (service.readerStatus) {
                    codeResponse = epsonCashUtil4.GetRecJrnStateThread();
                    if (codeResponse >= 0) {

                    // While printerState is 5 the poll result is read as a slip code, and the
                    // journal and receipt states are not updated.
                    if (service.printerState == 5) {
                        tempSlp = service.slipPrinterStatus;
                        // slipPrinterStatus holds the raw poll code, not the decoded 27 to 29
                        // status. journalPrinterStatus and receiptPrinterStatus hold decoded
                        // statuses, so each comparison must use the matching form.
                        service.slipPrinterStatus = codeResponse;
                        if (tempSlp != service.slipPrinterStatus) {
                            tempStatus = service.decodeSlpResponse(service.slipPrinterStatus);
                            // The event source is this polling thread, not the service.
                            StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
                            service.eventsStatusUpdateQueue.add(sue);
                            service.mydebug("EVENT getRecJrnState: " + tempStatus);
                    switch (tempStatus) {
                        case 27:
                        service.mydebug("Status update event: FPTR_SUE_SLP_EMPTY");
                        break;
                        case 28:
                        service.mydebug("Status update event: FPTR_SUE_SLP_NEAREMPTY");
                        break;
                        case 29:
                        service.mydebug("Status update event: FPTR_SUE_SLP_PAPEROK");
                        break;
                    }


                        }
                    } else {
                        // A code outside the nine listed leaves tempJrn and tempRec at -1. Decoding
                        // -1 falls to the default and returns the current status, so no event is
                        // queued. Example: code 12 gives
                        // journal 1 and receipt 2, decoded to 22 near empty and 26 paper OK.
                        tempRec = -1;
                        tempJrn = -1;
                        // tens digit: journal state, units digit: receipt state
                        switch(codeResponse){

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
                        tempStatus = service.decodeJrnResponse(tempJrn);
                        if (tempStatus != service.journalPrinterStatus) {
                            StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
                            // The new status is stored before queuing so the next poll compares
                            // against it and each change is queued once.
                            service.journalPrinterStatus = tempStatus;
                            service.eventsStatusUpdateQueue.add(sue);
                            service.mydebug("EVENT getRecJrnState: " + tempStatus);
                            switch (tempStatus) {
                                    case 21:
                                    service.mydebug("Status update event: FPTR_SUE_JRN_EMPTY");
                                    break;
                                    case 22:
                                    service.mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");
                                    break;
                                    case 23:
                                    service.mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");
                                    break;
                            }
                        }
                        tempStatus = service.decodeRecResponse(tempRec);
                        if (tempStatus != service.receiptPrinterStatus) {
                            StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
                            service.receiptPrinterStatus = tempStatus;
                            service.eventsStatusUpdateQueue.add(sue);
                            service.mydebug("EVENT getRecJrnState: " + tempStatus);
                            switch (tempStatus) {
                                    case 24:
                                    service.mydebug("Status update event: FPTR_SUE_REC_EMPTY");
                                    break;
                                    case 25:
                                    service.mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");
                                    break;
                                    case 26:
                                    service.mydebug("Status update event: FPTR_SUE_REC_PAPEROK");
                                    break;
                                 }
                             }
                        }
                    // 1 = JPOS_PN_ENABLED, 2001 = JPOS_SUE_POWER_ONLINE
                    if ((service.powerNotify == 1) && (service.powerPrinterStatus != 2001)) {
                        // powerPrinterStatus remembers the last power event queued and starts at
                        // 0. The first online reading with notification enabled queues one event;
                        // later readings queue nothing until the printer goes offline.
                        StatusUpdateEvent sue = new StatusUpdateEvent(this, 2001);
                        service.powerPrinterStatus = 2001;
                        service.eventsStatusUpdateQueue.add(sue);
                        service.powerState = 2001;
                        service.mydebug("Status update event: JPOS_SUE_POWER_ONLINE");
                    }
                    } else {
                        // 2004 = JPOS_SUE_POWER_OFF_OFFLINE
                        if ((service.powerNotify == 1) && (service.powerPrinterStatus != 2004)) {
                            // A negative poll result is handled as power off or offline. The
                            // journal, receipt and slip states are left as they were.
                            StatusUpdateEvent sue = new StatusUpdateEvent(this, 2004);
                            service.powerPrinterStatus = 2004;
                            service.eventsStatusUpdateQueue.add(sue);
                            service.powerState = 2004;
                            service.mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
                        }
                    }
                    // Only the head of the status queue is delivered per pass. Changes queued
                    // together, such as journal and receipt at once, reach listeners one pass,
                    // about 3.5 s, apart. While freezeEvents is set they stay queued.
                    if(service.freezeEvents == false) {
                        if (service.eventsStatusUpdateQueue.isEmpty() == false) {
                            StatusUpdateEvent sue = (StatusUpdateEvent)service.eventsStatusUpdateQueue.remove(0);
                            // A status of 2 clears flagWhenIdle before the callback runs, so a
                            // listener reading the flag during the event sees it false.
                            if (sue.getStatus() == 2) {
                                service.flagWhenIdle = false;
                            }
                            service.eventCallbacks.fireStatusUpdateEvent(sue);
                        }
                    }
                    sleep(3500);
                }
            } catch (InterruptedException ex) {

            }
        }


        private eventsStateUpdateHandler (fiscalPrinterService4 service) {
            this.service = service;
        }
    }

    /**
     * class for buffered objects
     *
     * ptrMethod - one of ASYNC_PTR_RECITEM..... identifier of the buffered method
     * ptrState - printer state
     * description, amount, price, unitPrice, payment, total, adjustment,
     * vatInfo, quantity, adjustmentType, unitName - arguments of the buffered method
     * asyncPreline / asyncPostLine - preLine and postLine for this frame
     * (the service's preLine and postLine are reset when the object is created)
     */
    private class bufferedPtrObject
    {

        public int ptrMethod;
        public int ptrState;
        public String description;
        public long amount;
        public long price;
        public long unitPrice;
        public long payment;
        public long total;
        public long adjustment;
        public int vatInfo;
        public int quantity;
        public int adjustmentType;
        public String unitName;
        public int privateOutId;
        public String asyncPreline;
        public String asyncPostLine;

        /**
         * Every constructor copies the service's preLine and postLine into this object and then
         * clears them on the service. A pre or post line therefore attaches only to the next
         * buffered operation created. Fields a constructor does not take keep 0 or an empty
         * string.
         */
        public bufferedPtrObject(int ptrMethod, int ptrState, String description, long price, int quantity, int vatInfo, long unitPrice, String unitName)
        {
            this.description = "";      //This class members are initiated next
            amount = 0;
            this.price = 0;
            this.unitPrice = 0;
            payment = 0;
            total = 0;
            adjustment = 0;
            this.vatInfo = 0;
            this.quantity = 0;
            adjustmentType = 0;
            this.unitName = "";
            asyncPreline = "";
            asyncPostLine = "";
            this.ptrMethod = ptrMethod;
            this.ptrState = ptrState;
            this.description = description;
            this.price = price;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
            this.unitName = unitName;
            this.vatInfo = vatInfo;
            // The copy must come before the clear; swapping the two would store empty strings and
            // lose the lines.
            asyncPostLine = postLine;
            asyncPreline = preLine;
            preLine = "";
            postLine = "";
        }

        //Adjustments
        public bufferedPtrObject(int ptrMethod, int ptrState, int adjustmentType, String description,long amount,int vatInfo){
            this.description = "";      //This class members are initiated next
            this.amount = 0;
            this.price = 0;
            this.unitPrice = 0;
            payment = 0;
            total = 0;
            adjustment = 0;
            this.vatInfo = 0;
            this.quantity = 0;
            this.adjustmentType = 0;
            unitName = "";
            asyncPreline = "";
            asyncPostLine = "";
            this.ptrMethod = ptrMethod;
            this.ptrState = ptrState;
            this.description = description;
            this.adjustmentType = adjustmentType;
            this.amount = amount;
            this.vatInfo = vatInfo;
            asyncPostLine = postLine;
            asyncPreline = preLine;
            preLine = "";
            postLine = "";
        }

        public bufferedPtrObject(int ptrMethod, int ptrState, String description,long amount,int vatInfo){
            this.description = "";      //This class members are initiated next
            this.amount = 0;
            this.price = 0;
            this.unitPrice = 0;
            payment = 0;
            total = 0;
            adjustment = 0;
            this.vatInfo = 0;
            this.quantity = 0;
            this.adjustmentType = 0;
            unitName = "";
            asyncPreline = "";
            asyncPostLine = "";
            this.ptrMethod = ptrMethod;
            this.ptrState = ptrState;
            this.description = description;
            this.amount = amount;
            this.vatInfo = vatInfo;
            asyncPostLine = postLine;
            asyncPreline = preLine;
            preLine = "";
            postLine = "";
        }

        /**
         * Only the amount is taken; every other argument field stays 0 or empty.
         */
        public bufferedPtrObject(int ptrMethod, int ptrState, long amount){
            this.description = "";      //This class members are initiated next
            this.amount = 0;
            this.price = 0;
            this.unitPrice = 0;
            payment = 0;
            total = 0;
            adjustment = 0;
            vatInfo = 0;
            this.quantity = 0;
            adjustmentType = 0;
            unitName = "";
            asyncPreline = "";
            asyncPostLine = "";
            this.ptrMethod = ptrMethod;
            this.ptrState = ptrState;
            this.amount = amount;
            asyncPostLine = postLine;
            asyncPreline = preLine;
            preLine = "";
            postLine = "";

        }

        public bufferedPtrObject(int ptrMethod, int ptrState, long amount, String description){
            this.description = "";      //This class members are initiated next
            this.amount = 0;
            price = 0;
            unitPrice = 0;
            payment = 0;
            total = 0;
            adjustment = 0;
            vatInfo = 0;
            quantity = 0;
            adjustmentType = 0;
            unitName = "";
            asyncPreline = "";
            asyncPostLine = "";
            this.ptrMethod = ptrMethod;
            this.ptrState = ptrState;
            this.amount = amount;
            this.description = description;
            asyncPostLine = postLine;
            asyncPreline = preLine;
            preLine = "";
            postLine = "";
        }

        /**
         * Both total and payment are kept; amount stays 0.
         */
        public bufferedPtrObject(int ptrMethod, int ptrState, long total, long payment, String description){
            this.description = "";      //This class members are initiated next
            amount = 0;
            price = 0;
            unitPrice = 0;
            this.payment = 0;
            this.total = 0;
            adjustment = 0;
            vatInfo = 0;
            quantity = 0;
            adjustmentType = 0;
            unitName = "";
            asyncPreline = "";
            asyncPostLine = "";
            this.ptrMethod = ptrMethod;
            this.ptrState = ptrState;
            this.total = total;
            this.description = description;
            this.payment = payment;
            asyncPostLine = postLine;
            asyncPreline = preLine;
            preLine = "";
            postLine = "";
        }

        public bufferedPtrObject(int ptrMethod, int ptrState, String description){
            this.description = "";
            amount = 0;
            price = 0;
            unitPrice = 0;
            payment = 0;
            this.total = 0;
            adjustment = 0;
            vatInfo = 0;
            this.quantity = 0;
            adjustmentType = 0;
            unitName = "";
            asyncPreline = "";
            asyncPostLine = "";
            this.ptrMethod = ptrMethod;
            this.ptrState = ptrState;
            this.description = description;
            asyncPostLine = postLine;
            asyncPreline = preLine;
            preLine = "";
            postLine = "";
        }

        // Full constructor
        public bufferedPtrObject(int ptrMethod, int ptrState, String description, long amount, int quantity, int adjustmentType, long adjustment, int vatinfo)
        {
            this.description = "";      // This class members are initiated next
            this.amount = 0;
            price = 0;
            unitPrice = 0;
            payment = 0;
            total = 0;
            this.adjustment = 0;
            vatInfo = 0;
            this.quantity = 0;
            this.adjustmentType = 0;
            unitName = "";
            asyncPreline = "";
            asyncPostLine = "";
            this.ptrMethod = ptrMethod;
            this.ptrState = ptrState;
            this.description = description;
            this.amount = amount;
            this.vatInfo = vatinfo;
            this.quantity = quantity;
            this.adjustment = adjustment;
            this.adjustmentType = adjustmentType;
            asyncPostLine = postLine;
            asyncPreline = preLine;
            preLine = "";
            postLine = "";
        }
    }

    //Variables for output tracing to file

    protected FileOutputStream sigfos = null;

    // file signals

    protected boolean debugfileopen = false;

    protected boolean isdebug = false;

    private String debugfilename = "";

    // name of file for writing of debugging information

    private String debugCfilename = "";
    // temporary file.

    String debugfilelength = "0";
    // maximal size of file

    long ldebuglength = 0;

    private String trueCodePage = "";

    // реально установленная кодировка
    // Variables to restore fiscal receipt number

    private String fiscalRecNumber = "0000";
    private boolean isFiscalRecNumOk = false;
    // flag of read "normal", not corrupted fiscal receipt number

    // raw I/O enabled flag
    private boolean rawIoEnabled = false;

    // fiscal printer country code
    private String fpCountryCode = "";

    // electronic journal file name
    private String ejFileName = "";

    private String fiscalLogo = "";
    // логотип
    // For memorizing EJ and SHA of memory Fiscal

    protected FileOutputStream memoEj = null;

    protected FileOutputStream memoSha = null;

    public static final String  PRINTER_MODEL_FPH6000 = "03";

    // Normal invoice document type
    public static final int FD_NORMAL_INVOICE = 0;

    // Marker EJ and SHA.
    protected boolean bSha = false;

    private String trailerFileName = ""; // the trailer

    private String driverVersion = "V49";

    private boolean printQuantityIfOne = false; // print quantity if the quantity = 1

    private int numDepartment = 99; // the number of departments

}
