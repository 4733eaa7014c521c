/*
 * Implements a JavaPOS fiscal printer service that holds the device's capability and property
 * fields, buffers printer calls as bufferedPtrObject records, and runs two polling threads that
 * share the service's state. asyncMethodHandler loops while asyncMode is set: on each tick it
 * hands buffered records to printBufferedObject and fires at most one queued error event and one
 * output-complete event. eventsStateUpdateHandler loops while readerStatus is set: it reads paper
 * and power state, turns changes into StatusUpdateEvent objects, queues them and fires one per
 * tick. The constructor creates only the status queue, so asyncObjectVector, eventErrorQueue and
 * outputCompleteEventQueue must be assigned before asyncMethodHandler runs, because it
 * dereferences all three.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil5;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService5 extends DeviceService implements FiscalPrinterService111 
{
   /** JavaPOS Constant */
   public static final int _FPTR_GD_FISCAL_REC             = 20;

   /** JavaPOS Constant */
   public static final int _FPTR_GD_FISCAL_REC_VOID        = 21;

   /** JavaPOS Constant */
   public static final int _FPTR_GD_NONFISCAL_REC          = 24;

   /** JavaPOS Constant */
   public static final int _FPTR_GD_DESCRIPTION_LENGTH     = 28;

   /** JavaPOS Constant */
   public static final int _FPTR_MT_EMPTY_LINE             = 23;

   /** JavaPOS Constant */
   public static final int _FPTR_MT_FREE_TEXT              = 24;

   /** JavaPOS Constant */
   public static final int _FPTR_TT_DAY                    = 2;

   /** JavaPOS Constant */
   public static final int _FPTR_TT_GRAND                  = 4;

   /** JavaPOS Constant */
   public static final int _FPTR_AC_EUR                    = 3;

   /** JavaPOS Constant */
   public static final int _FPTR_RT_REFUND                 = 7;
   
   /**
    * Fiscal receipt type code for sales; its value 4 equals _FPTR_TT_GRAND and _FPTR_DT_RTC, but
    * those constants belong to different properties, so the values are never compared with each
    * other.
    */
   public static final int _FPTR_RT_SALES		   = 4;

   /** JavaPOS Constant */
   public static final int _EFPTR_BAD_LENGTH               = 222;

   /** JavaPOS Constant */
   public static final int _FPTR_GT_ITEM                   = 5;

   /** JavaPOS Constant */
   public static final int _FPTR_GT_REFUND                 = 8;

   /** JavaPOS Constant */
   public static final int _FPTR_GT_ITEM_VOID              = 6;

   /** JavaPOS Constant */
   public static final int _FPTR_GT_DISCOUNT               = 3;

   /** JavaPOS Constant */
   public static final int _FPTR_GT_GROSS                  = 1;

   /** JavaPOS Constant */
   public static final int _FPTR_RS_RECEIPT                = 1;

   /** JavaPOS Constant */
   public static final int _FPTR_DT_RTC                    = 4;

   /**
    * Tags stored in bufferedPtrObject.ptrMethod to record which fiscal printer call a buffered
    * record stands for; the positive tags, including ASYNC_PTR_RECITEMVOID further down, are all
    * distinct (1 to 16).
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

   /**
    * These two codes are negative, so they can never collide with the positive method tags above.
    */
   private static final int ASYNC_PTR_WRONG_STATE              = -14;
   private static final int ASYNC_PTR_BAD_ITEM_AMOUNT          = -19;
   private static final int ASYNC_PTR_RECITEMVOID              = 16;

   /**
    * Public, so code outside this class can reach the helper through the service instance.
    */
   public epsonCashUtil5       _cDU; // Cash Driver Util
   /** capAdditionalHeader property (FiscalPrinter)     */
   private boolean capAdditionalHeader;
   /** capAdditionalLines property (FiscalPrinter)      */
   private boolean capAdditionalLines;
   /** capAdditionalTrailer property (FiscalPrinter)    */
   private boolean capAdditionalTrailer;
   /** capAmountAdjustment property (FiscalPrinter)     */
   private boolean capAmountAdjustment;
   /** capAmountNotPaid property (FiscalPrinter)        */
   private boolean capAmountNotPaid;
   /** capChangeDue property (FiscalPrinter)            */
   private boolean capChangeDue;
   /** capCheckTotal property (FiscalPrinter)           */
   private boolean capCheckTotal;
   /** capCoverSensor property (FiscalPrinter)          */
   private boolean capCoverSensor;
   /** capDoubleWidth property (FiscalPrinter)          */
   private boolean capDoubleWidth;
   /** capDuplicateReceipt property (FiscalPrinter)     */
   private boolean capDuplicateReceipt;
   /** capEmptyReceiptIsVoidable property (FiscalPrinter)               */
   private boolean capEmptyReceiptIsVoidable;
   /** capFiscalReceiptStation property (FiscalPrinter)                 */
   private boolean capFiscalReceiptStation;
   /** capFiscalReceiptType property (FiscalPrinter)                    */
   private boolean capFiscalReceiptType;
   /** capFixedOutput property (FiscalPrinter)          */
   private boolean capFixedOutput;
   /** capHasVatTable property (FiscalPrinter)          */
   private boolean capHasVatTable;
   /** capIndependentHeader property (FiscalPrinter)    */
   private boolean capIndependentHeader;
   /** capItemList property (FiscalPrinter)             */
   private boolean capItemList;
   /** capJrnEmptySensor property (FiscalPrinter)       */
   private boolean capJrnEmptySensor;
   /** capJrnNearEndSensor property (FiscalPrinter)     */
   private boolean capJrnNearEndSensor;
   /** capJrnPresent property (FiscalPrinter)           */
   private boolean capJrnPresent;
   /** capMultiContractor property (FiscalPrinter)                      */
   private boolean capMultiContractor;
   /** capNonFiscalMode property (FiscalPrinter)        */
   private boolean capNonFiscalMode;
   /** capOnlyVoidLastItem property (FiscalPrinter)                         */
   private boolean capOnlyVoidLastItem;
   /** capOrderAdjustmentFirst property (FiscalPrinter)                 */
   private boolean capOrderAdjustmentFirst;
   /** capPackageAdjustment property (FiscalPrinter)                    */
   private boolean capPackageAdjustment;
   /** capPercentAdjustment property (FiscalPrinter)    */
   private boolean capPercentAdjustment;
   /** capPositiveAdjustment property (FiscalPrinter)   */
   private boolean capPositiveAdjustment;
   /** capPostPreLine property (FiscalPrinter)          */
   private boolean capPostPreLine;
   /** capPowerLossReport property (FiscalPrinter)      */
   private boolean capPowerLossReport;
   /** capPredefinedPaymentLines property (FiscalPrinter)              */
   private boolean capPredefinedPaymentLines;
   /** capReceiptNotPaid property (FiscalPrinter)       */
   private boolean capReceiptNotPaid;
   /** capRecEmptySensor property (FiscalPrinter)       */
   private boolean capRecEmptySensor;
   /** capRecNearEndSensor property (FiscalPrinter)     */
   private boolean capRecNearEndSensor;
   /** capRecPresent property (FiscalPrinter)           */
   private boolean capRecPresent;
   /** capRemainingFiscalMemory property (FiscalPrinter)                */
   private boolean capRemainingFiscalMemory;
   /** capReservedWord property (FiscalPrinter)         */
   private boolean capReservedWord;
   /** capSetCurrency property (FiscalPrinter)                          */
   private boolean capSetCurrency;
   /** capSetHeader property (FiscalPrinter)            */
   private boolean capSetHeader;
   /** capSetPOSID property (FiscalPrinter)                             */
   private boolean capSetPOSID;
   /** capSetStoreFiscalID property (FiscalPrinter)     */
   private boolean capSetStoreFiscalID;
   /** capSetTrailer property (FiscalPrinter)           */
   private boolean capSetTrailer;
   /** capSetVatTable property (FiscalPrinter)          */
   private boolean capSetVatTable;
   /** capSlpEmptySensor property (FiscalPrinter)       */
   private boolean capSlpEmptySensor;
   /** capSlpFiscalDocument property (FiscalPrinter)    */
   private boolean capSlpFiscalDocument;
   /** capSlpFullSlip property (FiscalPrinter)          */
   private boolean capSlpFullSlip;
   /** capSlpNearEndSensor property (FiscalPrinter)     */
   private boolean capSlpNearEndSensor;
   /** capSlpPresent property (FiscalPrinter)           */
   private boolean capSlpPresent;
   /** capSlpValidation property (FiscalPrinter)        */
   private boolean capSlpValidation;
   /** capSubAmountAdjustment property (FiscalPrinter)  */
   private boolean capSubAmountAdjustment;
   /** capSubPercentAdjustment property (FiscalPrinter) */
   private boolean capSubPercentAdjustment;
   /** capSubtotal property (FiscalPrinter)             */
   private boolean capSubtotal;
   /** capTotalizerType property (FiscalPrinter)                        */
   private boolean capTotalizerType;
   /** capTrainingMode property (FiscalPrinter)         */
   private boolean capTrainingMode;
   /** capValidateJournal property (FiscalPrinter)      */
   private boolean capValidateJournal;
   /** capXReport property (FiscalPrinter)              */
   private boolean capXReport;
   /** capStatisticsReporting property (FiscalPrinter)              */
   private boolean capStatisticsReporting;
   /** capUpdateStatistics property (FiscalPrinter)              */
   private boolean capUpdateStatistics;
   /** capCompareFirmwareVersion property (FiscalPrinter)              */
   private boolean capCompareFirmwareVersion;
   /** capPositiveSubtotalAdjustment property (FiscalPrinter)              */
   private boolean capPositiveSubtotalAdjustment;
   /** checkTotal property (FiscalPrinter)              */
   private boolean checkTotal;
   /** duplicateReceipt property (FiscalPrinter)        */
   private boolean duplicateReceipt;
   /** slpEmpty property (FiscalPrinter)                */
   private boolean slpEmpty; 
   /** slpNearEnd property (FiscalPrinter)              */
   private boolean slpNearEnd; 
   
   /**
    * outputID belongs to each instance, while OUTPUT_ID is static and is reseeded by every
    * constructor call, so all instances share the latest seed. Example: nextInt() = -1234567 gives
    * % 1000000 = -234567, and Math.abs gives 234567; the seed always lies in 0..999999.
    */
   private int outputID;
   private static int OUTPUT_ID = 100;
   /**
    * Loop condition of asyncMethodHandler; clearing it stops the thread only after its current
    * 3500 ms sleep ends and the condition is read again.
    */
   private boolean asyncMode;
   /** capPowerReporting property (FiscalPrinter)                       */
   private int capPowerReporting;
   /** errorLevel property (FiscalPrinter)              */
   private int errorLevel;
   /** errorOutID property (FiscalPrinter)              */
   private int errorOutID;
   /** errorState property (FiscalPrinter)              */
   private int errorState;
   /** errorStation property (FiscalPrinter)            */
   private int errorStation;
   /** errorString property (FiscalPrinter)             */
   private String errorString;
   /** messageLength property (FiscalPrinter)           */
   private int messageLength;
   /** messageLengthReceipt property (FiscalPrinter)    */
   private int messageLengthReceipt;
   /** numHeaderLines property (FiscalPrinter)          */
   private int numHeaderLines;
   /** numTrailerLines property (FiscalPrinter)         */
   private int numTrailerLines;
   /** numVatRates property (FiscalPrinter)             */
   private int numVatRates;
   /** POS Power State (recorded)                       */
   private int powerState;
   /** printerState property (FiscalPrinter)            */
   private int printerState;
   /** quantityDecimalPlace property (FiscalPrinter)    */
   private int quantityDecimalPlace;
   /** quantityLength property (FiscalPrinter)          */
   private int quantityLength;
   /** slipSelection property (FiscalPrinter)           */
   private int slipSelection;

   private int amountDecimalPlace;
   
   /** actualCurrency property (FiscalPrinter)          */
   private int actualCurrency;
   /** contractorId property (FiscalPrinter)                            */
   private int contractorId;
   /** amountDecimalPlaces property (FiscalPrinter)     */
   private int amountDecimalPlaces;
   /** dateType property (FiscalPrinter)                */
   private int dateType;
   /** fiscalReceiptStation property (FiscalPrinter)                                    */
   private int fiscalReceiptStation;
   /** fiscalReceiptType property (FiscalPrinter)                      */
   private int fiscalReceiptType;
   /** totalizerType property (FiscalPrinter)                           */
   private int totalizerType;
   /** messageType property (FiscalPrinter)             */
   private int messageType;
   /** countryCode property (FiscalPrinter)             */
   private int countryCode;
   /** additionalHeader property (FiscalPrinter)        */
   private String additionalHeader;
   /** additionalTrailer property (FiscalPrinter)       */
   private String additionalTrailer;
   /** changeDue property (FiscalPrinter)               */
   private String changeDue;
   /** postLine and preLine properties (FiscalPrinter)      */
   private String postLine;
   /**
    * Every bufferedPtrObject constructor copies preLine and postLine and then resets both to "",
    * so a pre or post line applies to exactly one buffered call.
    */
   private String preLine;
   /** predefinedPaymentLines property (FiscalPrinter)                          */
   private String predefinedPaymentLines;
   /** reservedWord property (FiscalPrinter)            */
   private String reservedWord;
   /** descriptionLength property (FiscalPrinter)       */
   private int descriptionLength;

   /** powerNotify property (Device)                    */
   private int powerNotify = 0;
   /**
    * Last power state reported through a status update. It starts at 0, which matches neither
    * JPOS_PS_ONLINE nor JPOS_PS_OFF_OFFLINE, so the first poll made while powerNotify is 1 queues
    * a power event.
    */
   private int powerPrinterStatus = 0;

   /**
    * Debug output stream, file names and length counters, held as instance state.
    */
   protected FileOutputStream sigfos = null;
   protected boolean debugfileopen = false;
   protected boolean isdebug = false;
   private String debugfilename = "";
   private String debugCfilename = "";
   String debugfilelength ="0";
   long ldebuglength = 0;

   private String trueCodePage = "";
   /**
    * Four-character default, with its validity tracked separately in isFiscalRecNumOk.
    */
   private String fiscalRecNumber = "0000";
   private boolean isFiscalRecNumOk = false;

   private boolean rawIoEnabled = false;

   /** fpCountryCode property: empty string if undefined */
   private String fpCountryCode = "";
   
   private String ejFileName = "";
   
   private String fiscalLogo = "";

   private int paperWidth   = 100;
   
   private int ZDayTotal    = 0;

   private int fixedPaymentLine = 1;

   private String cashPOSID = "xxx";
   private int quantityFactor = 1000;
   private int amountFactor = 10000;

   public static final String PRINTER_MODEL_FPH6000 = "03";

   public static final int FD_NORMAL_INVOICE = 0;
   
   protected FileOutputStream memoEj = null;

   protected FileOutputStream memoSha = null;

   protected boolean bSha    = false;
   
   private String trailerFileName = "";
   private boolean reWriteReceipt = false;
   private boolean writeNumberOfPieces = false;
   private String driverVersion = "V49";
   private boolean disableKeyboard   = false;
   
   private boolean endingPaperAlert = false;
  
   private boolean readerStatus;   
   private boolean pollStatus = true;
      
   
   /**
    * journalPrinterStatus and receiptPrinterStatus start at 0, and the decoders only return 21 to
    * 26, so the first readable poll always fires one journal event and one receipt event.
    * slipPrinterStatus holds the raw code rather than a decoded value; it starts at -1 so that the
    * first non-negative slip code counts as a change.
    */
   private int journalPrinterStatus = 0;   
   private int receiptPrinterStatus = 0;
   private int slipPrinterStatus = -1;
   /**
    * 23 and 26 are the same values that decodeJrnResponse and decodeRecResponse return for
    * paper-ok.
    */
   private int journalPrinterStatusEnd = 23;   
   private int receiptPrinterStatusEnd = 26;
   /**
    * Cleared by the status thread whenever it fires a StatusUpdateEvent with status 2.
    */
   private boolean flagWhenIdle;
   
   /**
    * Vector is internally synchronized, so single add and remove(0) calls from the polling threads
    * and the service do not corrupt the queues. The queues are FIFO: handlers always take element
    * 0.
    */
   private Vector asyncObjectVector   = null;
   private Vector eventsStatusUpdateQueue   = null;
   private Vector eventErrorQueue         = null;
   private Vector outputCompleteEventQueue = null;
   
   /**
    * References to the two polling threads.
    */
   private eventsStateUpdateHandler eSU;
   private asyncMethodHandler aMH;
   
   private boolean printQuantityIfOne     = false;
   private int numDepartment = 99;
   
   /**
    * Non-static inner class, so each constructor can read and clear the enclosing service's
    * preLine and postLine. Fields that a constructor does not assign keep their defaults (0 or
    * ""); privateOutId is not assigned by any constructor shown here.
    */
   private class bufferedPtrObject {
     public int ptrMethod;
     public int ptrState;
     public String description = "";
     public long amount = 0;
     
     public long price = 0;
     public long unitPrice = 0;
     public long payment = 0;
     public long total = 0;
     public long adjustment = 0;
     
     public int vatInfo = 0;

     public int quantity = 0;
     public int adjustmentType = 0;
     
     public String unitName = "";
     
     public int privateOutId;
     public String asyncPreline = "";
     public String asyncPostLine = "";
     
     /**
      * Item-style record. The price goes into price, not amount, and vatInfo, unitPrice and
      * unitName are kept as given.
      */
     public bufferedPtrObject (int method, int state, String itemDescription, long price, int quantity, int vatInfo, long unitPrice, String unitName) {
       ptrMethod = method;
       ptrState = state;
       description = itemDescription;
       this.price = price;
       this.quantity = quantity;
       this.unitPrice = unitPrice;
       this.unitName = unitName;
       this.vatInfo = vatInfo;
       // The lines must be copied before they are cleared. Reversing the two steps would store
       // empty strings and lose the caller's pre and post lines.
       asyncPostLine = postLine;
       asyncPreline = preLine;
       preLine = "";
       postLine = "";
     }


     /**
      * Adjustment-style record: the adjustment type, description, amount and VAT index, with the
      * same capture of the pending pre and post lines.
      */
     public bufferedPtrObject (int method, int state, int adjustmentType,  String description, long amount,  int vatInfo) {
       ptrMethod = method;
       ptrState = state;
       this.description = description;
       this.adjustmentType = adjustmentType;
       this.amount = amount;
       this.vatInfo = vatInfo;
       asyncPostLine = postLine;
       asyncPreline = preLine;
       preLine = "";
       postLine = "";
     }

     /**
      * Description, amount and VAT record, used for calls that need no adjustment type.
      */
     public bufferedPtrObject (int method, int state,  String description,  long amount,  int vatInfo) {
       ptrMethod = method;
       ptrState = state;
       this.description = description;
       this.amount = amount;
       this.vatInfo = vatInfo;
       asyncPostLine = postLine;
       asyncPreline = preLine;
       preLine = "";
       postLine = "";
     }

     /**
      * Amount-only record; description stays "".
      */
     public bufferedPtrObject (int method, int state, long amount) {
       ptrMethod = method;
       ptrState = state;
       this.amount = amount;
       asyncPostLine = postLine;
       asyncPreline = preLine;
       preLine = "";
       postLine = "";
     }

     /**
      * Amount record with a name, which is stored in description.
      */
     public bufferedPtrObject (int method, int state, long amount, String objName) {
       ptrMethod = method;
       ptrState = state;
       this.amount = amount;
       this.description = objName;
       asyncPostLine = postLine;
       asyncPreline = preLine;
       preLine = "";
       postLine = "";
     }
     
     /**
      * Payment-style record: total and payment are kept apart from amount, which stays 0.
      */
     public bufferedPtrObject (int method, int state, long total, long payment, String description) {
       ptrMethod = method;
       ptrState = state;
       this.total = total;
       this.description = description;
       this.payment = payment;
       asyncPostLine = postLine;
       asyncPreline = preLine;
       preLine = "";
       postLine = "";
     }     

     /**
      * Description-only record; all numeric fields stay 0.
      */
     public bufferedPtrObject (int method, int state, String description) {
       ptrMethod = method;
       ptrState = state;
       this.description = description;
       asyncPostLine = postLine;
       asyncPreline = preLine;
       preLine = "";
       postLine = "";
     }     
     
     /**
      * Unlike the first constructor, this one stores the passed price in amount and leaves price
      * at 0. It also records quantity, adjustmentType and adjustment.
      */
     public bufferedPtrObject (int method, int state, String itemDescription, long price, int quantity, int adjustmentType, long adjustment, int vatinfo) {
       ptrMethod = method;
       ptrState = state;
       this.description = itemDescription;
       this.amount = price;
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

   /**
    * Static nested thread that works through an explicit service reference, so it reads the
    * service's fields directly and shares them with any other thread that touches them.
    */
   private static class asyncMethodHandler extends Thread {
     final fiscalPrinterService5 service;
     public void run() {
       // an interrupt ends the polling loop
       try {
         // Work is done only while the device is enabled. When it is disabled the thread still
         // wakes every 3500 ms but does nothing.
         while (service.asyncMode) {
           if (service.deviceEnabled) {
             if (service.asyncMode) {
               // A buffered record is handed on only if the queue is non-empty and
               // GetPrinterStateThread reports a positive state; otherwise the record waits for a
               // later tick. printBufferedObject is called at most once per tick.
               if (!service.asyncObjectVector.isEmpty() && 
                   epsonCashUtil5.GetPrinterStateThread() > 0) {
                 service.printBufferedObject();
               }
             }
             // At most one error event per tick, and none while events are frozen; frozen events
             // stay queued until they are unfrozen.
             if (!service.freezeEvents && !service.eventErrorQueue.isEmpty()) {
               ErrorEvent ev = (ErrorEvent) service.eventErrorQueue.remove(0);
               service.eventCallbacks.fireErrorEvent(ev);
               
               // A JPOS_ER_CLEAR response from the listener clears pending output and then the
               // error state. Exceptions are discarded so that one failed clear does not end the
               // polling loop.
               if (ev.getErrorResponse() == JposConst.JPOS_ER_CLEAR) {
                 try {
                   service.clearOutput();
                   service.clearError();
                 } catch (JposException e) {
                 }
              }
             }
             // Output-complete events are fired after any error event in the same tick, also one
             // per tick and only when events are not frozen.
             if (!service.freezeEvents && !service.outputCompleteEventQueue.isEmpty()) {
               OutputCompleteEvent oc = (OutputCompleteEvent) service.outputCompleteEventQueue.remove(0);
               service.eventCallbacks.fireOutputCompleteEvent(oc);
             }
           }
           // The 3500 ms sleep sets the polling period. An interrupt raises InterruptedException,
           // which is caught outside the loop, so the thread ends.
           Thread.sleep(3500);
         }
       } catch (InterruptedException e) {
       }
     }
     private asyncMethodHandler (fiscalPrinterService5 service) {
       this.service = service;
     } 
   }
   


   
   /**
    * Static nested polling thread. The int fields are scratch values owned by this thread and are
    * reused on every tick.
    */
   private static class eventsStateUpdateHandler extends Thread {
     final fiscalPrinterService5 service;
     int codeResponse;
     int tempRec;
     int tempJrn;
     int tempSlp;
     int tempStatus;
     
     public void run() {
       // an interrupt ends the polling loop
       try {
         // Runs until readerStatus is cleared or the thread is interrupted.
         while (service.readerStatus) {
           
           // A negative code is treated as the printer being unreachable and leads to the
           // power-offline branch below. Any non-negative code counts as online.
           codeResponse = epsonCashUtil5.GetRecJrnStateThread();
           
           StatusUpdateEvent sue;
           if (codeResponse >= 0) {
             // in printer state 5 the slip paper is tracked instead of receipt and journal
             if (service.printerState == 5) {
               // Raw slip codes are compared, so an event is queued only when the code changes.
               // Decoding maps 0 to 29, 2 to 28, 6 to 27, and any other code to 29.
               tempSlp = service.slipPrinterStatus;
               service.slipPrinterStatus = codeResponse;
               if (tempSlp != service.slipPrinterStatus) {
                 tempStatus = service.decodeSlpResponse(codeResponse);
                 sue = new StatusUpdateEvent(this, tempStatus);
                 service.eventsStatusUpdateQueue.add(sue);
                 service.mydebug("EVENT getRecJrnState: " + tempStatus);
                 switch (tempStatus) {
                   case 27:
                     service.mydebug("Status update event: FPTR_SUE_SLP_EMPTY");
                     break;
                   case 29:
                     service.mydebug("Status update event: FPTR_SUE_SLP_PAPEROK");
                     break;
                   case 28:
                     service.mydebug("Status update event: FPTR_SUE_SLP_NEAREMPTY");
                     break;
                 }               
               }
             }
             else {
               // The -1 defaults make codes outside the listed set (for example 3 or 15) decode to
               // the current stored status, so they raise no event. Example: code 21 gives journal
               // 2 and receipt 1, which decode to 23 and 25.
               tempRec = -1;
               tempJrn = -1;
               // tens digit: journal paper code, units digit: receipt paper code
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
               
               // The decoded value is compared with the stored status, so an event is queued and
               // the stored value updated only on a change.
               tempStatus = service.decodeJrnResponse(tempJrn);

               if (tempStatus != service.journalPrinterStatus) {
                 sue = new StatusUpdateEvent(this, tempStatus);
                 service.journalPrinterStatus = tempStatus;
                 service.eventsStatusUpdateQueue.add(sue);
                 service.mydebug("EVENT getRecJrnState: " + tempStatus);
                 
                 switch (tempStatus) {
                   case 21:
                     service.mydebug("Status update event: FPTR_SUE_JRN_EMPTY");
                     break;
                   case 23:
                     service.mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");
                     break;
                   case 22:
                     service.mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");
                     break;
                 }   
               }
            
               // Receipt status is handled the same way but separately, so one poll can queue both
               // a journal and a receipt event.
               tempStatus = service.decodeRecResponse(tempRec);

               if (tempStatus != service.receiptPrinterStatus) {
                 sue = new StatusUpdateEvent(this, tempStatus);
                 service.receiptPrinterStatus = tempStatus;                 
                 service.eventsStatusUpdateQueue.add(sue);
                 service.mydebug("EVENT getRecJrnState: " + tempStatus);
                 
                 switch (tempStatus) {
                   case 24:
                     service.mydebug("Status update event: FPTR_SUE_REC_EMPTY");
                     break;
                   case 26:
                     service.mydebug("Status update event: FPTR_SUE_REC_PAPEROK");
                     break;
                   case 25:
                     service.mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");
                     break;
                 }
               }
             }
             // Power events are produced only when powerNotify is 1, and only when the state
             // differs from the last one reported. powerState is updated with it so that the
             // recorded power state matches what listeners were told.
             if (service.powerNotify == 1) {
               if (service.powerPrinterStatus != JposConst.JPOS_PS_ONLINE) {
                 sue = new StatusUpdateEvent(this, JposConst.JPOS_PS_ONLINE);
                 service.powerPrinterStatus = JposConst.JPOS_PS_ONLINE;
                 service.eventsStatusUpdateQueue.add(sue);
                 service.powerState = JposConst.JPOS_PS_ONLINE;
                 service.mydebug("Status update event: JPOS_SUE_POWER_ONLINE");
               }
             }
           }
           else {
             if (service.powerNotify == 1) {
               if (service.powerPrinterStatus != JposConst.JPOS_PS_OFF_OFFLINE) {
                 sue = new StatusUpdateEvent(this, JposConst.JPOS_PS_OFF_OFFLINE);
                 service.powerPrinterStatus = JposConst.JPOS_PS_OFF_OFFLINE;
                 service.eventsStatusUpdateQueue.add(sue);
                 service.powerState = JposConst.JPOS_PS_OFF_OFFLINE;
                 service.mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
               }
             }
           }
           
           // Only one queued status event is fired per tick. Because one poll can queue up to
           // three events (journal, receipt, power), a backlog drains at one event every 3500 ms,
           // in arrival order.
           if (!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty()) {
             sue = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0);
             if (sue.getStatus() == 2) {
               service.flagWhenIdle = false;
             }
             service.eventCallbacks.fireStatusUpdateEvent(sue);
             
           }
           
           Thread.sleep(3500);
         }
       } catch (InterruptedException e) {
       }
     }
     
     private eventsStateUpdateHandler(fiscalPrinterService5 service) {
       this.service = service;
     }
   }

   /**
    * Creates only the status-update queue and reseeds the shared static OUTPUT_ID with a random
    * value.
    */
   public fiscalPrinterService5() {
     eventsStatusUpdateQueue = new Vector<>();
     Random rn = new Random();
     OUTPUT_ID = Math.abs(rn.nextInt() % 1000000);
   }

   /** Maps a journal paper code to a journal status update value. */
   private int decodeJrnResponse (int codeResponse) {
     // Codes outside 0 to 2 (including -1) return the current journal status unchanged, so the
     // caller sees no change and fires no event.
     int stateDecod = this.journalPrinterStatus;
     switch (codeResponse) {
     case 0:
       stateDecod = 21;
       break;
     case 1:
       stateDecod = 22;
       break;
     case 2:
       stateDecod = 23;
       break;
     }
     return stateDecod;
   }
   
    /** Maps a receipt paper code to a receipt status update value. */
    private int decodeRecResponse (int codeResponse) {
      // Same scheme as the journal decoder: codes 0, 1 and 2 map to 24, 25 and 26, and any other
      // code returns the stored receipt status.
      int stateDecod = this.receiptPrinterStatus;
      switch (codeResponse) {
      case 0:
        stateDecod = 24;
        break;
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
     * Maps a raw slip code to a slip status update value.
     */
    private int decodeSlpResponse (int codeResponse) {
      // The default is 29, so any slip code other than 2 or 6 decodes to the same value as code 0.
      int stateDecod = 29;
      switch (codeResponse) {
      case 0:
        stateDecod = 29;
        break;
      case 2:
        stateDecod = 28;
        break;
      case 6:
        stateDecod = 27;
        break;
      }
      return stateDecod;
    }
}
