package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;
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

public class fiscalPrinterService
    extends DeviceService
    implements FiscalPrinterService111 {

  /**
   * These codes tag each buffered request in ptrMethod, so they must stay distinct from one
   * another.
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
  private static int OUTPUT_ID = 100;

  public epsonCashUtil _cDU;

  // Device service informations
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
  private boolean capPostPreLine;
  private boolean capSetCurrency;
  private boolean capTotalizerType;

  private boolean capStatisticsReporting;
  private boolean capUpdateStatistics;

  private boolean capCompareFirmwareVersion;
  private boolean capPositiveSubtotalAdjustment;

  private boolean checkTotal;
  private boolean duplicateReceipt;
  private boolean flagWhenIdle;
  private boolean slpEmpty;
  private boolean slpNearEnd;
  private boolean asyncMode;
  private boolean reWriteReceipt = false;
  private boolean writeNumberOfPieces = false;
  private boolean disableKeyboard = false;
  private boolean endingPaperAlert = false;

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
  private int ZDayTotal = 0;

  private int fixedPaymentLine = 1;
  private String cashPOSID = "xxx";
  private String changeDue;
  private String postLine;
  private String preLine;

  private String additionalHeader;
  private String additionalTrailer;
  private String errorString;
  private String predefinedPaymentLines;
  private String reservedWord;

  private int quantityFactor = 1000;
  private int amountFactor = 10000;

  private int paperWidth = 100;

  private boolean readerStatus;
  private boolean pollStatus = true;
  private int journalPrinterStatus = 0;
  private int receiptPrinterStatus = 0;
  private int slipPrinterStatus = -1;

  private int journalPrinterStatusEnd = 23;
  private int receiptPrinterStatusEnd = 26;

  private Vector asyncObjectVector = null;
  private Vector eventsStatusUpdateQueue = null;
  private Vector eventErrorQueue = null;
  private Vector outputCompleteEventQueue = null;
  private eventsStateUpdateHandler eSU;
  private asyncMethodHandler aMH;

  private int powerPrinterStatus = 0;

  private boolean rawIoEnabled = false;

  // DEBUG
  protected FileOutputStream sigfos = null;
  protected boolean debugfileopen = false;
  protected boolean isdebug = false;
  private String debugfilename = "";
  private String debugCfilename = "";
  String debugfilelength = "0";
  long ldebuglength = 0;

  private boolean isFiscalRecNumOk = false;
  private String fiscalRecNumber = "0000";
  private String fpCountryCode = "";
  private String trueCodePage = "";

  // EJ
  protected FileOutputStream memoEj = null;
  protected FileOutputStream memoSha = null;
  protected boolean bSha = false;
  private String ejFileName = "";

  private String fiscalLogo = "";

  public static final String PRINTER_MODEL_FPH6000 = "03";
  public static final int FD_NORMAL_INVOICE = 0;
  private String trailerFileName = "";

  private String driverVersion = "V49";

  private boolean printQuantityIfOne = false;
  private int numDepartment = 99;
  /**
   * Prints the buffered asynchronous requests and delivers the queued
   * error and output complete events while async mode is on.
   */
  private static class asyncMethodHandler
      extends Thread {

    final fiscalPrinterService owner;

    public void run() {

      try {
        // The thread ends once asyncMode turns false, which is seen at most one 3.5 second cycle
        // later; an interrupt also ends it silently.
        while (owner.asyncMode == true) {

          if (owner.deviceEnabled == true) {
            if ( (owner.asyncMode == true) &&
                (owner.asyncObjectVector.isEmpty() == false)) {

              // Buffered requests are printed only when the printer state query returns a positive
              // value; otherwise they wait for a later cycle.
              if (epsonCashUtil.GetPrinterStateThread() > 0) {
                owner.printBufferedObject();
              }
            }
            ErrorEvent ev = null;

            // At most one error event and one output complete event are delivered per cycle, and
            // none while events are frozen.
            if (owner.freezeEvents == false &&
                owner.eventErrorQueue.isEmpty() == false) {
              ev = (ErrorEvent) owner.eventErrorQueue.remove(0);

              owner.eventCallbacks.fireErrorEvent(ev);

              // When the listener answers clear, pending output and the error state are dropped. A
              // failure there is ignored so the thread keeps running.
              if (ev.getErrorResponse() == JposConst.JPOS_ER_CLEAR) {
                try {
                  owner.clearOutput();
                  owner.clearError();
                }
                catch (JposException je) {
                }

              }

            }
            if (owner.freezeEvents == false) {
              if (owner.outputCompleteEventQueue.isEmpty() == false) {
                OutputCompleteEvent oc = (OutputCompleteEvent)
                    owner.outputCompleteEventQueue.remove(0);
                owner.eventCallbacks.fireOutputCompleteEvent(
                    oc);
              }
            }

          }

          sleep(3500);
        }
      }
      catch (InterruptedException ex) {
      }
    }

    private asyncMethodHandler(fiscalPrinterService dev) {
      owner = dev;
    }
  }

  /**
   * Polls the paper and power state, queues a StatusUpdateEvent for each change it sees and
   * delivers queued events to listeners.
   */
  private static class eventsStateUpdateHandler
      extends Thread {

    int tempJrn;
    int tempRec;
    int tempSlp;
    int codeResponse;
    int tempStatus;

    final fiscalPrinterService owner;

    public void run() {

      StatusUpdateEvent sue = null;

      try {

        // Keeps polling every 3.5 seconds while readerStatus stays true; an interrupt ends the
        // thread silently.
        while (owner.readerStatus == true) {
          // Richiede lo stato dello scontrino alla stampante
          codeResponse = epsonCashUtil.GetRecJrnStateThread();

          if (codeResponse >= 0) {

            // With printerState 5 the same response is read as a slip code instead of a journal
            // and receipt pair.
            if ( (owner.printerState == 5)) {

              tempSlp = owner.slipPrinterStatus;

              // slipPrinterStatus keeps the raw code, not the decoded event. Its initial -1 can
              // never equal a non-negative response, so the first slip poll always queues an
              // event.
              owner.slipPrinterStatus = codeResponse;

              if ( (tempSlp) != (owner.slipPrinterStatus)) {

                tempStatus = owner.decodeSlpResponse(owner.slipPrinterStatus);

                sue = new StatusUpdateEvent(this, tempStatus);

                owner.eventsStatusUpdateQueue.add(sue);

                owner.mydebug("EVENT getRecJrnState: " + tempStatus);

                switch (tempStatus) {
                  case FiscalPrinterConst.FPTR_SUE_SLP_PAPEROK:

                    owner.mydebug(
                        "Status update event: FPTR_SUE_SLP_PAPEROK");

                    break;

                  case FiscalPrinterConst.FPTR_SUE_SLP_EMPTY:

                    owner.mydebug(
                        "Status update event: FPTR_SUE_SLP_EMPTY");
                    break;

                  case FiscalPrinterConst.FPTR_SUE_SLP_NEAREMPTY:

                    owner.mydebug("Status update event: FPTR_SUE_SLP_NEAREMPTY");
                    break;

                }
              }

            }
            else {

              // For example, code 21 gives journal 2 (paper ok) and receipt 1 (near empty). A code
              // outside the nine listed leaves the stored statuses as input to the decoders.
              tempRec = owner.receiptPrinterStatus;
              tempJrn = owner.journalPrinterStatus;

              // decine: stato giornale, unita: stato scontrino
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

              tempStatus = owner.decodeJrnResponse(tempJrn);

              if ( (tempStatus) != (owner.journalPrinterStatus)) {

                sue = new StatusUpdateEvent(this, tempStatus);

                owner.journalPrinterStatus = tempStatus;

                owner.eventsStatusUpdateQueue.add(sue);

                owner.mydebug("EVENT getRecJrnState: " + tempStatus);

                switch (tempStatus) {
                  case FiscalPrinterConst.FPTR_SUE_JRN_PAPEROK:

                    owner.mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");
                    break;

                  case FiscalPrinterConst.FPTR_SUE_JRN_EMPTY:

                    owner.mydebug("Status update event: FPTR_SUE_JRN_EMPTY");
                    break;

                  case FiscalPrinterConst.FPTR_SUE_JRN_NEAREMPTY:

                    owner.mydebug(
                        "Status update event: FPTR_SUE_JRN_NEAREMPTY");
                    break;

                }
              }

              tempStatus = owner.decodeRecResponse(tempRec);

              if ( (tempStatus) != (owner.receiptPrinterStatus)) {

                sue = new StatusUpdateEvent(this, tempStatus);

                owner.receiptPrinterStatus = tempStatus;
                owner.eventsStatusUpdateQueue.add(sue);

                owner.mydebug("EVENT getRecJrnState: " + tempStatus);

                switch (tempStatus) {
                  case FiscalPrinterConst.FPTR_SUE_REC_PAPEROK:

                    owner.mydebug("Status update event: FPTR_SUE_REC_PAPEROK");

                    break;

                  case FiscalPrinterConst.FPTR_SUE_REC_EMPTY:

                    owner.mydebug("Status update event: FPTR_SUE_REC_EMPTY");

                    break;

                  case FiscalPrinterConst.FPTR_SUE_REC_NEAREMPTY:

                    owner.mydebug(
                        "Status update event: FPTR_SUE_REC_NEAREMPTY");

                    break;

                }

              }
            }

            // Power events are queued only when power notification is enabled and the state
            // actually changes, so a printer that stays online raises no repeated events.
            if (
                (owner.powerNotify ==
             JposConst.JPOS_PN_ENABLED) &&
                (owner.powerPrinterStatus != JposConst.JPOS_PS_ONLINE)) {

              sue = new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_ONLINE);

              owner.powerPrinterStatus = JposConst.JPOS_PS_ONLINE;
              owner.eventsStatusUpdateQueue.add(sue);
              owner.powerState = JposConst.JPOS_PS_ONLINE;

              owner.mydebug("Status update event: JPOS_SUE_POWER_ONLINE");

            }

          }
          else {
            // A negative response from the state query is taken as the printer being off or
            // offline.
            if (
                (owner.powerNotify == JposConst.JPOS_PN_ENABLED) &&
                (owner.powerPrinterStatus !=
                 JposConst.JPOS_PS_OFF_OFFLINE)) {

              sue = new StatusUpdateEvent(this,
                                          JposConst.JPOS_PS_OFF_OFFLINE);

              owner.powerPrinterStatus = JposConst.JPOS_PS_OFF_OFFLINE;

              owner.eventsStatusUpdateQueue.add(sue);
              owner.powerState = JposConst.JPOS_PS_OFF_OFFLINE;

              owner.mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");

            }

          }

          // At most one status event is delivered per 3.5 second cycle, so a burst of changes
          // drains over several cycles. While events are frozen they stay queued.
          if (owner.freezeEvents == false &&
              owner.eventsStatusUpdateQueue.isEmpty() == false) {

            sue = (StatusUpdateEvent) owner.eventsStatusUpdateQueue.remove(0);

            // Delivering an idle status clears flagWhenIdle, so it must be set again before
            // another idle status is reported this way.
            if (sue.getStatus() == JposConst.JPOS_S_IDLE) {
              owner.flagWhenIdle = false;
            }
            owner.eventCallbacks.fireStatusUpdateEvent(sue);

          }
          sleep(3500);

        }

      }
      catch (InterruptedException ex) {
      }
    }

    private eventsStateUpdateHandler(fiscalPrinterService dev) {
      owner = dev;
    }

  }

  /**
   * One buffered fiscal call waiting to be printed in async mode. ptrMethod holds an ASYNC_PTR
   * code, and only the fields its constructor sets carry meaning; the rest keep zero or empty
   * values. It is an inner class because every constructor reads and resets the owning service's
   * preLine and postLine.
   */
  private class bufferedPtrObject {
    public String description = "";
    public int ptrMethod;
    public int ptrState;

    public String unitName = "";
    public int quantity;
    public int adjustmentType;
    public long price;
    public long unitPrice;
    public long amount;
    public long total;
    public long payment;
    public long adjustment;
    public int vatInfo;
    public int privateOutId;

    // riservo le preline al momento della stampa
    public String asyncPreline = "";
    public String asyncPostLine = "";

    // costruttore x stampa che richiede tipo rettifica, pDescription,
    // pAmount e pVatInfo
    public bufferedPtrObject(int pMethod, int pState, int pAdjustmentType,
        String pDescription, long pAmount, int pVatInfo) {

      ptrMethod = pMethod;
      ptrState = pState;
      description = pDescription;
      adjustmentType = pAdjustmentType;
      amount = pAmount;
      vatInfo = pVatInfo;
      // Each constructor moves the pending preLine and postLine into the request and then clears
      // them, so a pre or post line set before a call prints with that one buffered request only,
      // never with later ones.
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";

    }

    // costruttore x stampa generica che richiede pDescription e pAmount e
    // PVatInfo
    public bufferedPtrObject(int pMethod, int pState, String pDescription,
                             long pAmount, int pVatInfo) {

      ptrMethod = pMethod;
      ptrState = pState;
      description = pDescription;
      amount = pAmount;
      vatInfo = pVatInfo;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";

    }

    // costruttore x stampa generica che richiede pAmount
    public bufferedPtrObject(int pMethod, int pState, long pAmount) {

      ptrMethod = pMethod;
      ptrState = pState;
      amount = pAmount;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";

    }

    // costruttore x stampa generica che richiede pAmount e pDescription
    public bufferedPtrObject(int pMethod, int pState, long pAmount,
                             String pDescription) {

      ptrMethod = pMethod;
      ptrState = pState;
      amount = pAmount;
      description = pDescription;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";

    }

    // costruttore x stampa generica che richiede pTotal e pPayment
    public bufferedPtrObject(int pMethod, int pState, long pTotal,
                             long pPayment, String pDescription) {

      ptrMethod = pMethod;
      ptrState = pState;
      total = pTotal;
      description = pDescription;
      payment = pPayment;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";

    }

    // costruttore x stampa generica che richiede solo la descrizione methodo
    public bufferedPtrObject(int pMethod, int pState, String pDescription) {

      ptrMethod = pMethod;
      ptrState = pState;
      description = pDescription;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";

    }

    // costruttore x stampa voce
    public bufferedPtrObject(int pMethod, int pState, String pDescription,
                             long pPrice, int pQuantity, int pVatInfo,
                             long pUnitPrice, String pUnitName) {

      ptrMethod = pMethod;
      ptrState = pState;
      description = pDescription;
      price = pPrice;
      quantity = pQuantity;
      unitPrice = pUnitPrice;
      unitName = pUnitName;
      vatInfo = pVatInfo;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";

    }

    // costruttore x stampa voce rettifica
    public bufferedPtrObject(int pMethod, int pState, String pDescription,
                             long pAmount, int pQuantity,
                             int pAdjustmentType, long pAdjustment,
                             int pVatinfo) {

      ptrMethod = pMethod;
      ptrState = pState;
      description = pDescription;
      amount = pAmount;
      vatInfo = pVatinfo;
      quantity = pQuantity;
      adjustment = pAdjustment;
      adjustmentType = pAdjustmentType;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      preLine = "";
      postLine = "";

    }

  }

  public fiscalPrinterService() {

    // Only the status queue is created here; the other event queues start out null.
    eventsStatusUpdateQueue = new Vector();
    Random rn = new Random();
    // OUTPUT_ID is static, so each new instance reseeds it for all instances. The remainder lies
    // in -999999..999999, so Math.abs never meets Integer.MIN_VALUE and the result stays in
    // 0..999999.
    OUTPUT_ID = Math.abs(rn.nextInt() % 1000000);

  }

  /**
   * Maps a journal digit 0, 1 or 2 to empty, near empty or paper ok. Any other value returns the
   * current journalPrinterStatus, which the poller reads as no change, so no event is queued.
   */
  private int decodeJrnResponse(int codeResponse) {

    int stateDecod = this.journalPrinterStatus;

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
   * Maps a receipt digit 0, 1 or 2 to empty, near empty or paper ok. Any other value returns the
   * current receiptPrinterStatus, so no event is queued.
   */
  private int decodeRecResponse(int codeResponse) {

    int stateDecod = this.receiptPrinterStatus;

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
   * Unlike the journal and receipt decoders, an unknown slip code maps to paper ok rather than
   * keeping the last state.
   */
  private int decodeSlpResponse(int codeResponse) {

    int stateDecod = FiscalPrinterConst.FPTR_SUE_SLP_PAPEROK;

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
