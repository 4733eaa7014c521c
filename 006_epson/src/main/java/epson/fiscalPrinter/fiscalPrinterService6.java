/*
 * Implements a JavaPOS fiscal printer service and runs two background threads that share its
 * state. eventsStateUpdateHandler polls the printer's paper state every 3.5 s while readerStatus
 * is true. It turns each change into a StatusUpdateEvent on eventsStatusUpdateQueue and fires at
 * most one queued event per cycle. asyncMethodHandler loops while asyncMode is true, printing
 * buffered operations when the printer is ready and firing queued error and output-complete
 * events. bufferedPtrObject holds the arguments of one deferred print call, and the decode methods
 * turn raw device codes into JavaPOS status constants. Both threads stop when their flag is
 * cleared or they are interrupted.
 */
package epson.fiscalPrinter;

import epson.epsonCashUtil6;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService6 extends epson.DeviceService implements
    FiscalPrinterService111 {

  /**
   * Method codes stored in bufferedPtrObject.ptrMethod to say which deferred call a queued entry
   * replays. Operations use positive values from 1 to 16, while -14 and -19 lie outside that range
   * and cannot clash with them.
   */
  private static final int ASYNC_PTR_RECITEM = 1;

  private static final int ASYNC_PTR_RECITEMADJUSTMENT = 2;

  private static final int ASYNC_PTR_RECMESSAGE = 3;

  private static final int ASYNC_PTR_RECPACKAGEADJUSTMENT = 4;

  private static final int ASYNC_PTR_RECPACKAGEADJUSTMENTVOID = 5;

  private static final int ASYNC_PTR_RECREFUND = 6;

  private static final int ASYNC_PTR_RECREFUNDVOID = 7;

  private static final int ASYNC_PTR_RECSUBTOTAL = 8;

  private static final int ASYNC_PTR_RECSUBTOTALADJUSTMENT = 9;

  private static final int ASYNC_PTR_RECSUBTOTALADJUSTMENTVOID = 10;

  private static final int ASYNC_PTR_RECTOTAL = 11;

  private static final int ASYNC_PTR_RECVOID = 12;

  private static final int ASYNC_PTR_RECVOIDITEM = 13;

  private static final int ASYNC_PTR_NONFISCAL = 14;

  private static final int ASYNC_PTR_NOTPAID = 15;

  private static final int ASYNC_PTR_WRONG_STATE = -14;

  private static final int ASYNC_PTR_BAD_ITEM_AMOUNT = -19;

  private static final int ASYNC_PTR_RECITEMVOID = 16;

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

  public static final int _FPTR_GD_FISCAL_REC = 20;

  public static final int _FPTR_GD_FISCAL_REC_VOID = 21;

  public static final int _FPTR_GD_NONFISCAL_REC = 24;

  public static final int _FPTR_GD_DESCRIPTION_LENGTH = 28;

  public static final int _FPTR_MT_EMPTY_LINE = 23;

  public static final int _FPTR_RT_REFUND = 7;

  /**
   * Static, so every instance shares it, and each new service overwrites it in its constructor.
   */
  private static int OUTPUT_ID = 100;

  private int paperWidth = 100;

  private int ZDayTotal = 0;

  private int fixedPaymentLine = 1;

  private boolean capAdditionalLines;

  private boolean capAmountAdjustment;

  private boolean capAmountNotPaid;

  private boolean capCheckTotal;

  private boolean capCoverSensor;

  private boolean capDoubleWidth;

  private boolean capDuplicateReceipt;

  private boolean capFixedOutput;

  private boolean capHasVatTable;

  private boolean capIndependentHeader;

  private boolean capItemList;

  private boolean capJrnEmptySensor;

  private boolean capJrnNearEndSensor;

  private boolean capJrnPresent;

  private boolean capNonFiscalMode;

  private boolean capOrderAdjustmentFirst;

  private boolean capPercentAdjustment;

  private boolean capPositiveAdjustment;

  private boolean capPowerLossReport;

  private boolean capPredefinedPaymentLines;

  private boolean capRecEmptySensor;

  private boolean capRecNearEndSensor;

  private boolean capRecPresent;

  private boolean capReceiptNotPaid;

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

  private boolean capAdditionalHeader;

  private boolean capAdditionalTrailer;

  private boolean capChangeDue;

  private boolean capEmptyReceiptIsVoidable;

  private boolean capFiscalReceiptStation;

  private boolean capFiscalReceiptType;

  private boolean capMultiContractor;

  private boolean capOnlyVoidLastItem;

  private boolean capPackageAdjustment;

  private boolean capSetCurrency;

  private boolean capTotalizerType;

  private boolean capStatisticsReporting;

  private boolean capUpdateStatistics;

  private boolean capCompareFirmwareVersion;

  private boolean capPositiveSubtotalAdjustment;

  private boolean checkTotal;

  private boolean duplicateReceipt;

  /**
   * Power reporting capability, separate from powerNotify, which is what the poller checks before
   * it queues any power event.
   */
  private int capPowerReporting;

  private String cashPOSID = "xxx";

  private int countryCode;

  private String changeDue;

  private int descriptionLength;

  private int errorLevel;

  private int errorOutID;

  private int errorState;

  private int errorStation;

  /**
   * Scale factors kept with the other receipt settings; the shown code does not read them.
   */
  private int quantityFactor = 1000;

  private int amountFactor = 10000;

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

  private String postLine;

  private String preLine;

  private boolean capPostPreLine;

  private int amountDecimalPlaces;

  private String additionalHeader;

  private String additionalTrailer;

  private String errorString;

  private String predefinedPaymentLines;

  private String reservedWord;

  private boolean reWriteReceipt = false;

  private boolean writeNumberOfPieces = false;

  private boolean disableKeyboard = false;

  private boolean readerStatus;

  private boolean pollStatus = true;

  /**
   * Last receipt and journal statuses the poller reported, stored as decoded JavaPOS constants
   * rather than raw codes. A poll whose code is not recognised decodes back to these values, so it
   * produces no event.
   */
  private int journalPrinterStatus = 0;

  private int receiptPrinterStatus = 0;

  /**
   * Starts at -1, which the poller never stores because it only writes codes of 0 or more. The
   * first slip reading therefore always differs from it and queues an event.
   */
  private int slipPrinterStatus = -1;

  private int journalPrinterStatusEnd = 23;

  private int receiptPrinterStatusEnd = 26;

  private boolean slpEmpty;

  private boolean slpNearEnd;

  private boolean asyncMode;

  /**
   * Operations waiting for asyncMethodHandler, which prints one per cycle through
   * printBufferedObject.
   */
  private Vector asyncObjectVector = null;

  private boolean flagWhenIdle;

  /**
   * Status events waiting for delivery; the poller appends to the end and removes from the front.
   * Only one is fired per 3.5 s cycle, so several changes found in the same poll reach the
   * application over successive cycles, oldest first.
   */
  private Vector eventsStatusUpdateQueue = null;

  /**
   * Error and output-complete events that asyncMethodHandler delivers in order, at most one of
   * each per cycle, while events are not frozen.
   */
  private Vector eventErrorQueue = null;

  private Vector outputCompleteEventQueue = null;

  private boolean endingPaperAlert = false;

  private eventsStateUpdateHandler eSU;

  private asyncMethodHandler aMH;

  /**
   * Last power state reported. Its start value 0 equals neither power constant, so the first poll
   * with notification enabled always queues a power event.
   */
  private int powerPrinterStatus = 0;

  protected java.io.FileOutputStream sigfos = null;

  protected boolean debugfileopen = false;

  protected boolean isdebug = false;

  private String debugfilename = "";

  private String debugCfilename = "";

  String debugfilelength = "0";

  long ldebuglength = 0;

  private String trueCodePage = "";

  public epson.epsonCashUtil6 _cDU;

  private String fiscalRecNumber = "0000";

  private boolean isFiscalRecNumOk = false;

  private boolean rawIoEnabled = false;

  private String fpCountryCode = "";

  private String ejFileName = "";

  private String fiscalLogo = "";

  protected java.io.FileOutputStream memoEj = null;

  protected java.io.FileOutputStream memoSha = null;

  public static final String PRINTER_MODEL_FPH6000 = "03";

  public static final int FD_NORMAL_INVOICE = 0;

  protected boolean bSha = false;

  private String trailerFileName = "";

  private String driverVersion = "V49";

  private boolean printQuantityIfOne = false;

  private int numDepartment = 99;

  /**
   * Static nested thread that reaches the service only through the reference passed to its
   * constructor. Its int fields are scratch values, overwritten on every poll.
   */
  private static class eventsStateUpdateHandler extends Thread {

    int codeResponse;

    int tempRec;

    int tempJrn;

    int tempSlp;

    int tempStatus;

    /**
     * Each pass reads one combined status code, updates the stored statuses, queues events for
     * changes, then delivers at most one event. An interrupt during the sleep ends the thread
     * through the catch below.
     */
    public void run() {
      try {
        while (service.readerStatus) {
          // A negative result means the printer did not answer and leads to the power-off branch
          // further down. Zero or more is a paper-state code.
          codeResponse = epsonCashUtil6.GetRecJrnStateThread();
          if (codeResponse >= 0) {
            // When printerState is 5, the code is read as a slip code; otherwise it is read as a
            // two-digit receipt and journal code.
            if (service.printerState == 5) {
              tempSlp = service.slipPrinterStatus;
              // Unlike the journal and receipt paths, the slip path stores the raw device code and
              // compares raw codes. So an event is queued only when the code itself changes, even
              // if two codes decode to the same status.
              service.slipPrinterStatus = codeResponse;
              if (tempSlp != service.slipPrinterStatus) {
                tempStatus = service.decodeSlpResponse(service.slipPrinterStatus);
                StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
                service.eventsStatusUpdateQueue.add(sue);
                service.mydebug("EVENT getRecJrnState: " + tempStatus);
                switch (tempStatus) {
                case FiscalPrinterConst.FPTR_SUE_SLP_EMPTY:
                  service.mydebug("Status update event: FPTR_SUE_SLP_EMPTY");
                  break;
                case FiscalPrinterConst.FPTR_SUE_SLP_NEAREMPTY:
                  service.mydebug("Status update event: FPTR_SUE_SLP_NEAREMPTY");
                  break;
                case FiscalPrinterConst.FPTR_SUE_SLP_PAPEROK:
                  service.mydebug("Status update event: FPTR_SUE_SLP_PAPEROK");
                  break;
                }
              }
            }
            else {
              // These are seeded with -1, which the decoders map to the current status. Only the
              // nine codes below overwrite them with a 0..2 paper state.
              tempRec = -1;
              tempJrn = -1;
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

              // Example: code 12 gives tempJrn 1, which decodes to FPTR_SUE_JRN_NEAREMPTY, and
              // tempRec 2, which decodes to FPTR_SUE_REC_PAPEROK. An unlisted code such as 5
              // leaves both at -1, each decoder returns the stored status, and no event is queued.
              tempStatus = service.decodeJrnResponse(tempJrn);
              if (tempStatus != service.journalPrinterStatus) {
                StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
                // Stores the decoded constant, so the next poll compares JavaPOS values and a
                // steady state never queues duplicates.
                service.journalPrinterStatus = tempStatus;
                service.eventsStatusUpdateQueue.add(sue);
                service.mydebug("EVENT getRecJrnState: " + tempStatus);
                switch (tempStatus) {
                case FiscalPrinterConst.FPTR_SUE_JRN_EMPTY:
                  service.mydebug("Status update event: FPTR_SUE_JRN_EMPTY");
                  break;
                case FiscalPrinterConst.FPTR_SUE_JRN_NEAREMPTY:
                  service.mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");
                  break;
                case FiscalPrinterConst.FPTR_SUE_JRN_PAPEROK:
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
                case FiscalPrinterConst.FPTR_SUE_REC_EMPTY:
                  service.mydebug("Status update event: FPTR_SUE_REC_EMPTY");
                  break;
                case FiscalPrinterConst.FPTR_SUE_REC_NEAREMPTY:
                  service.mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");
                  break;
                case FiscalPrinterConst.FPTR_SUE_REC_PAPEROK:
                  service.mydebug("Status update event: FPTR_SUE_REC_PAPEROK");
                  break;
                }
              }
            }

            // A power event is queued only on a transition and only while power notification is
            // enabled. powerState is updated with it so callers reading the property see the same
            // value.
            if ((service.powerNotify == JposConst.JPOS_PN_ENABLED)
                && (service.powerPrinterStatus != JposConst.JPOS_SUE_POWER_ONLINE)) {
              StatusUpdateEvent sue = new StatusUpdateEvent(this,
                  JposConst.JPOS_SUE_POWER_ONLINE);
              service.powerPrinterStatus = JposConst.JPOS_SUE_POWER_ONLINE;
              service.eventsStatusUpdateQueue.add(sue);
              service.powerState = JposConst.JPOS_SUE_POWER_ONLINE;
              service.mydebug("Status update event: JPOS_SUE_POWER_ONLINE");
            }
          }
          else {
            // Mirrors the online case: the first failed poll queues one off-offline event, and
            // further failures queue nothing until the printer answers again.
            if ((service.powerNotify == JposConst.JPOS_PN_ENABLED)
                && (service.powerPrinterStatus != JposConst.JPOS_SUE_POWER_OFF_OFFLINE)) {
              StatusUpdateEvent sue = new StatusUpdateEvent(this,
                  JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
              service.powerPrinterStatus = JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
              service.eventsStatusUpdateQueue.add(sue);
              service.powerState = JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
              service.mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
            }
          }
          // Events queued while freezeEvents is set stay in the queue and are delivered one per
          // cycle once it is cleared.
          if (!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty()) {
            StatusUpdateEvent sue = (StatusUpdateEvent) service.eventsStatusUpdateQueue
                .remove(0);
            // An event with status 2 clears flagWhenIdle before it is fired, so the flag is
            // already reset when the listener runs.
            if (sue.getStatus() == 2) {
              service.flagWhenIdle = false;
            }
            service.eventCallbacks.fireStatusUpdateEvent(sue);
          }
          // Sets the polling period; a pending interrupt ends the loop here.
          Thread.sleep(3500);
        }
      }
      catch (InterruptedException ie) {
        return;
      }
    }

    private eventsStateUpdateHandler(fiscalPrinterService6 vs) {
      service = vs;
    }

    final fiscalPrinterService6 service;

  }

  /**
   * Static nested thread that does work only while the device is enabled. When disabled it just
   * sleeps, so buffered operations and events wait until enabling.
   */
  private static class asyncMethodHandler extends Thread {

    public void run() {
      try {
        while (service.asyncMode) {
          if (service.deviceEnabled) {
            // asyncMode is checked again because another thread can clear it during the sleep.
            if (service.asyncMode && !service.asyncObjectVector.isEmpty()) {
              // Prints only when the printer reports a positive state; otherwise the entry stays
              // queued and is retried 3.5 s later.
              if (epsonCashUtil6.GetPrinterStateThread() > 0) {
                service.printBufferedObject();
              }
            }
            ErrorEvent ev;
            OutputCompleteEvent oc;
            if (!service.freezeEvents && !service.eventErrorQueue.isEmpty()) {
              ev = (ErrorEvent) service.eventErrorQueue.remove(0);
              service.eventCallbacks.fireErrorEvent(ev);
              // If the error listener set the response to JPOS_ER_CLEAR, pending output and the
              // error are both cleared. Exceptions from that are swallowed so the loop keeps
              // running.
              if (ev.getErrorResponse() == JposConst.JPOS_ER_CLEAR) {
                try {
                  service.clearOutput();
                  service.clearError();
                }
                catch (JposException jpe) {}
              }

            }
            // Output-complete delivery comes after the error step in the same cycle, so an error
            // queued alongside it is always seen first.
            if (!service.freezeEvents && !service.outputCompleteEventQueue.isEmpty()) {
              oc = (OutputCompleteEvent) service.outputCompleteEventQueue
                  .remove(0);
              service.eventCallbacks.fireOutputCompleteEvent(oc);
            }
          }
          Thread.sleep(3500);

        }
      }
      catch (InterruptedException ie) {
        return;
      }

    }

    private asyncMethodHandler(fiscalPrinterService6 vs) {
      service = vs;
    }

    final fiscalPrinterService6 service;

  }

  /**
   * Inner, not static, because every constructor reads and resets the service's preLine and
   * postLine. Taking them here attaches any pending extra lines to this one operation and empties
   * them for the next. The overloads differ only in which payload fields they fill; the rest keep
   * their defaults of 0 or "".
   */
  private class bufferedPtrObject {

    /**
     * One of the ASYNC_PTR_* codes, which selects how the entry is replayed.
     */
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
     * For a description, amount and VAT entry.
     */
    public bufferedPtrObject(int ptrm, int ptrs, String desc, long amnt,
        int vatinf) {
      ptrMethod = ptrm;
      ptrState = ptrs;
      description = desc;
      amount = amnt;
      vatInfo = vatinf;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";
    }
    
    /**
     * For totals: total and payment amounts plus a description. amount stays 0.
     */
    public bufferedPtrObject(int ptrm, int ptrs, long total, long payment,
        String desc) {
      ptrMethod = ptrm;
      ptrState = ptrs;
      this.total = total;
      description = desc;
      this.payment = payment;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";
    }
    
    /**
     * For an amount with a description and no VAT; vatInfo stays 0.
     */
    public bufferedPtrObject(int ptrm, int ptrs, long amnt, String desc) {
      ptrMethod = ptrm;
      ptrState = ptrs;
      amount = amnt;
      description = desc;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";
    }

    /**
     * For an amount alone; description stays "".
     */
    public bufferedPtrObject(int ptrm, int ptrs, long amnt) {

      ptrMethod = ptrm;
      ptrState = ptrs;
      amount = amnt;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";
    }

    /**
     * For adjustments that also carry an adjustment type.
     */
    public bufferedPtrObject(int ptrm, int ptrs, int pafyType, String desc,
        long amnt, int vatinf) {

      ptrMethod = ptrm;
      ptrState = ptrs;
      description = desc;
      adjustmentType = pafyType;
      amount = amnt;
      vatInfo = vatinf;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";
    }

    /**
     * For text-only entries such as messages, where every numeric field stays 0.
     */
    public bufferedPtrObject(int ptrm, int ptrs, String desc) {

      ptrMethod = ptrm;
      ptrState = ptrs;
      description = desc;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";
    }

    /**
     * For items: up goes to price, ua goes to unitPrice, and quantity and unitName are kept as
     * passed. amount is left at 0.
     */
    public bufferedPtrObject(int ptrm, int ptrs, String desc, long up,
        int quantity, int vatinf, long ua, String uname) {
      ptrMethod = ptrm;
      ptrState = ptrs;
      description = desc;
      price = up;
      this.quantity = quantity;
      unitPrice = ua;
      unitName = uname;
      vatInfo = vatinf;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";

    }

    /**
     * For items that carry an adjustment: amount, quantity, adjustment type and value, and VAT.
     */
    public bufferedPtrObject(int ptrm, int ptrs, String desc, long amnt,
        int quantity, int padt, long pav, int vatinf) {
      ptrMethod = ptrm;
      ptrState = ptrs;
      description = desc;
      amount = amnt;
      vatInfo = vatinf;
      this.quantity = quantity;
      this.adjustment = pav;
      adjustmentType = padt;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";

    }

  }

  /**
   * Creates only the status queue. OUTPUT_ID gets a random value from 0 to 999999, because the
   * remainder of nextInt is from -999999 to 999999 and Math.abs makes it non-negative. For
   * example, nextInt of -1234567 leaves -234567, giving 234567.
   */
  public fiscalPrinterService6() {
    eventsStatusUpdateQueue = new Vector();
    Random rn = new Random();
    OUTPUT_ID = Math.abs(rn.nextInt() % 1000000);
  }

  /**
   * Maps journal paper codes 0, 1 and 2 to empty, near-empty and paper-OK. Any other code,
   * including the poller's -1, returns the current journalPrinterStatus, so the caller's change
   * test sees no change.
   */
  private int decodeJrnResponse(int codeResponse) {
    int stateDecod = journalPrinterStatus;
    switch (codeResponse) {
    case 0:
      stateDecod = FiscalPrinterConst.FPTR_SUE_JRN_EMPTY;
      break;
    case 1:
      stateDecod = FiscalPrinterConst.FPTR_SUE_JRN_NEAREMPTY;
      break;
    case 2:
      stateDecod = FiscalPrinterConst.FPTR_SUE_JRN_PAPEROK;
      break;
    }
    return stateDecod;
  }

  /**
   * Same mapping as the journal decoder but with the receipt constants, falling back to
   * receiptPrinterStatus.
   */
  private int decodeRecResponse(int codeResponse) {
    int stateDecod = receiptPrinterStatus;
    switch (codeResponse) {
    case 0:
      stateDecod = FiscalPrinterConst.FPTR_SUE_REC_EMPTY;
      break;
    case 1:
      stateDecod = FiscalPrinterConst.FPTR_SUE_REC_NEAREMPTY;
      break;
    case 2:
      stateDecod = FiscalPrinterConst.FPTR_SUE_REC_PAPEROK;
      break;
    }
    return stateDecod;
  }

  /**
   * Slip codes use their own mapping: 0 is paper-OK, 2 near-empty and 6 empty. Any other code,
   * such as 1 or 5, returns 29 instead of a stored status.
   */
  private int decodeSlpResponse(int codeResponse) {
    int stateDecod = 29;
    switch (codeResponse) {
    case 0:
      stateDecod = FiscalPrinterConst.FPTR_SUE_SLP_PAPEROK;
      break;
    case 2:
      stateDecod = FiscalPrinterConst.FPTR_SUE_SLP_NEAREMPTY;
      break;
    case 6:
      stateDecod = FiscalPrinterConst.FPTR_SUE_SLP_EMPTY;
      break;
    }

    return stateDecod;

  }

}
