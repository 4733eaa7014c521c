/*
 * Implements the JavaPOS fiscal printer service interface by forwarding each standard call to
 * static native printer calls, and turns their negative return codes, usually through
 * getCodeError, into JposException values. The caller must open the service, which creates the
 * queues and reads registry entries over defineDefaultValue's defaults, then claim it, then enable
 * it. Enabling opens the printer driver, reads the printer and paper states, and starts
 * eventsStateUpdateHandler, which polls the printer and fires queued StatusUpdateEvents. The print
 * methods check deviceEnabled and mostly the cached printerState, call the printer, and move
 * printerState on success. When asyncMode is true they instead queue bufferedPtrObject requests,
 * which printBufferedObject sends one at a time while queueing the output complete or error events
 * that asyncMethodHandler fires.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import static jpos.FiscalPrinterConst.*;
import static jpos.JposConst.*;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService
    extends DeviceService
    implements FiscalPrinterService111 {

  /**
   * Method codes stored in bufferedPtrObject.ptrMethod. The queueing methods and
   * printBufferedObject's switch use the same numbers as literals, for example 1 for an item, 11
   * for a total, 14 for normal printing and 16 for an item void, so a new code must be added in
   * both places.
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

  /**
   * Codes that printBufferedObject makes up itself: -14 when a request's required state does not
   * match printerState, and -19 when a subtotal or total reply has to be reported as a bad amount.
   * Passed through getCodeError, they become extended codes 207 and 214. 207 is also the code the
   * synchronous methods throw for a wrong state.
   */
  private static final int ASYNC_PTR_WRONG_STATE = -14;
  private static final int ASYNC_PTR_BAD_ITEM_AMOUNT = -19;
  private static final int ASYNC_PTR_RECITEMVOID = 16;

  /**
   * Public copies of values that the methods below write as literals: 4 for the date type and the
   * default receipt type, 7 for the refund receipt type, 24 and 23 for message types, 2 and 4 for
   * totalizer types, 3, 5, 6 and 8 for getTotalizer selectors, and 20, 21, 24 and 28 for getData
   * indexes. 222 is what getCodeError returns for native code -18.
   */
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
   * Shared by every instance because it is static. The constructor reseeds it with Math.abs of a
   * random remainder, so it starts between 0 and 999999. Each queueing method pre-increments it
   * and copies the new value into outputID and the request's privateOutId, so a listener can match
   * an output complete event to its call.
   */
  private static int OUTPUT_ID = 100;

  /**
   * open stores a new helper instance here; the methods shown call the helper's static methods
   * directly.
   */
  public epsonCashUtil _cDU;

  // Device service informations
  private boolean capAdditionalLines;
  /**
   * defineDefaultValue resets all of these capability flags on open. fiscalPrinterInit then
   * rewrites the subtotal, check total, additional line and positive adjustment flags from the
   * driver open result, open overrides a few from registry entries, and setDeviceEnabled sets the
   * slip flags from the printer model code. A getter can therefore return a different value before
   * and after enabling.
   */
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

  /**
   * When true, printBufferedObject and the synchronous subtotal and total calls pass 1 as the
   * check flag. setCheckTotal accepts a change only while capCheckTotal is true.
   */
  private boolean checkTotal;
  private boolean duplicateReceipt;
  /**
   * When true, going idle queues an idle status event. The polling thread and checkEndJrnRec set
   * it back to false when they fire that event, so the caller must set it again to be told about
   * the next idle period.
   */
  private boolean flagWhenIdle;
  private boolean slpEmpty;
  private boolean slpNearEnd;
  /**
   * Chooses between calling the printer at once and queueing a bufferedPtrObject. Each print
   * method reads it, and the asyncMethodHandler loop keeps running only while it is true.
   */
  private boolean asyncMode;
  private boolean reWriteReceipt = false;
  private boolean writeNumberOfPieces = false;
  private boolean disableKeyboard = false;
  private boolean endingPaperAlert = false;

  private int capPowerReporting;
  private int countryCode;
  private int descriptionLength;
  /**
   * 1 means no error. getCodeError raises it to 2, 3 or 4 depending on the native code, and
   * getErrorStation and getErrorString refuse with 106 while it is 1. Almost every printer call
   * starts with resetErrorLevel so that a stale level does not survive a successful call.
   */
  private int errorLevel;
  /**
   * errorOutID and errorState are filled only by printBufferedObject on a failed queued request:
   * the failed request's id and the printerState at that moment.
   */
  private int errorOutID;
  private int errorState;
  private int errorStation;
  private int messageLength;
  private int messageLengthReceipt;
  private int numHeaderLines;
  private int numTrailerLines;
  private int numVatRates;
  private int outputID;
  /**
   * JPOS_PN_ENABLED makes the polling thread and setDeviceEnabled queue power status events.
   * setPowerNotify may change it only while the device is disabled.
   */
  private int powerNotify = 0;
  private int powerState;
  /**
   * Cached state that each method compares before calling the printer and moves after a success;
   * the printer itself is read only at enable time through getInitialPrinterState. It starts at 8.
   * The code marks 1 as monitor, 2 as receipt and 5 as document, and it mixes these literals with
   * the FPTR_PS_ constants, so both spellings must be kept in step when states change.
   */
  private int printerState;
  private int quantityDecimalPlace;
  private int quantityLength;
  private int slipSelection;

  /**
   * amountDecimalPlace and amountDecimalPlaces both default to 4 and back two separate getters.
   */
  private int amountDecimalPlace;
  private int actualCurrency;
  private int contractorId;
  private int dateType;
  private int fiscalReceiptStation;
  private int fiscalReceiptType;
  private int totalizerType;
  private int messageType;
  private int amountDecimalPlaces;
  /**
   * 1 when the ZDayTotal registry entry is Boolean true, otherwise 0. It is passed to the driver
   * open in fiscalPrinterInit.
   */
  private int ZDayTotal = 0;

  /**
   * Derived in open as 1 when capPredefinedPaymentLines ends up true and 0 otherwise, then passed
   * to the driver open.
   */
  private int fixedPaymentLine = 1;
  /**
   * Three characters passed to the driver open. open pads a shorter registry value with leading
   * zeros, cuts a longer one to its first three characters, and uses "xxx" when the value is empty
   * or null.
   */
  private String cashPOSID = "xxx";
  private String changeDue;
  /**
   * postLine and preLine hold text set by setPostLine and setPreLine. The next synchronous call
   * that prints a line sends it and clears it; building a bufferedPtrObject captures both and
   * clears them. beginFiscalReceipt clears both at the start of a receipt.
   */
  private String postLine;
  private String preLine;

  private String additionalHeader;
  private String additionalTrailer;
  private String errorString;
  private String predefinedPaymentLines;
  private String reservedWord;

  /**
   * Quantities are scaled by 1000, so 1000 means one unit. It replaces a quantity of 0, is sent as
   * the quantity of refunds, and scales every unit price derived from an amount.
   */
  private int quantityFactor = 1000;
  private int amountFactor = 10000;

  private int paperWidth = 100;

  /**
   * Loop flag for eventsStateUpdateHandler. setDeviceEnabled sets it from pollStatus just before
   * starting the thread, and disabling or release sets it false, which ends the loop after its
   * current sleep.
   */
  private boolean readerStatus;
  private boolean pollStatus = true;
  /**
   * Last decoded journal and receipt statuses. The polling thread queues an event only when a new
   * decoded value differs from these, then stores the new value.
   */
  private int journalPrinterStatus = 0;
  private int receiptPrinterStatus = 0;
  /**
   * Raw slip code written by the polling thread while printerState is 5, and read by the
   * insertion, removal and document line methods in the caller's thread. It is volatile so that
   * those 100 ms wait loops see each new write. -1 means no reading yet.
   */
  private volatile int slipPrinterStatus = -1;

  /**
   * Separate journal and receipt statuses used only by checkEndJrnRec. The values 22 and 23, and
   * 25 and 26, are the ones that decodeJrnResponseEnd and decodeRecResponseEnd return, and the
   * debug text labels them near empty and paper ok.
   */
  private int journalPrinterStatusEnd = 23;
  private int receiptPrinterStatusEnd = 26;

  /**
   * Vector methods are synchronized, so single add and remove calls from the polling thread and
   * the caller's thread do not interleave. The constructor creates eventsStatusUpdateQueue, and
   * open creates the other three, so no print call may run before open.
   */
  private Vector asyncObjectVector = null;
  private Vector eventsStatusUpdateQueue = null;
  private Vector eventErrorQueue = null;
  private Vector outputCompleteEventQueue = null;
  private eventsStateUpdateHandler eSU;
  private asyncMethodHandler aMH;

  /**
   * Last power status reported as an event, so that each transition is queued only once.
   */
  private int powerPrinterStatus = 0;

  /**
   * Set when directIO or directIONET sends header 1099. It is cleared by a raw write or by
   * beginFiscalReceipt. While it is set, endFiscalReceipt does not advance the cached receipt
   * number.
   */
  private boolean rawIoEnabled = false;

  // DEBUG
  protected FileOutputStream sigfos = null;
  /**
   * mydebug calls debugopen once, on the first call, and debugopen sets isdebug. Logging happens
   * only when a debug file name is set and that file is shorter than ldebuglength bytes at that
   * moment. With the default length 0, no file can be shorter, so nothing is written.
   */
  protected boolean debugfileopen = false;
  protected boolean isdebug = false;
  private String debugfilename = "";
  private String debugCfilename = "";
  String debugfilelength = "0";
  long ldebuglength = 0;

  /**
   * Cached number read by getCurrentFiscalRecNum. endFiscalReceipt adds one to it locally, and
   * getData index 20 returns it minus one. The flag marks whether the last read returned text.
   */
  private boolean isFiscalRecNumOk = false;
  private String fiscalRecNumber = "0000";
  /**
   * fpCountryCode comes from the countryCode registry entry and defaults to "01". "01" gives 4 VAT
   * rates and any other value gives 9, and "03" turns on the electronic journal file copies.
   * trueCodePage is the charset name used to encode every string sent to the printer, Cp437 when
   * the entry is empty.
   */
  private String fpCountryCode = "";
  private String trueCodePage = "";

  // EJ
  protected FileOutputStream memoEj = null;
  protected FileOutputStream memoSha = null;
  protected boolean bSha = false;
  private String ejFileName = "";

  /**
   * Prefix of the journal file names; "XXX" when the registry entry is empty.
   */
  private String fiscalLogo = "";

  /**
   * setDeviceEnabled compares the first two characters of the printer information with "03" to
   * turn the slip capabilities on.
   */
  public static final String PRINTER_MODEL_FPH6000 = "03";
  public static final int FD_NORMAL_INVOICE = 0;
  /**
   * Sent to the driver by fiscalPrinterInit after the port is opened; an empty name is sent as
   * given.
   */
  private String trailerFileName = "";

  private String driverVersion = "V49";

  /**
   * When true, printRecItem prints a separate "1x" line with the price before an item whose
   * quantity is exactly quantityFactor.
   */
  private boolean printQuantityIfOne = false;
  /**
   * Upper bound of the department index accepted by depIsCorrect, so 0 through 99 pass.
   */
  private int numDepartment = 99;
  /**
   * Prints the buffered asynchronous requests and delivers the queued
   * error and output complete events while async mode is on.
   */
  private static class asyncMethodHandler
      extends Thread {

    /**
     * All state is read from and written to the owning service through this reference; the nested
     * class is static, so this is its only link to the service.
     */
    final fiscalPrinterService owner;

    /**
     * Each pass, every 3.5 seconds while asyncMode is true and the device is enabled, sends at
     * most one queued request, fires at most one error event and at most one output complete
     * event. Events wait in their queues while freezeEvents is true, but requests are still sent.
     */
    public void run() {

      try {
        while (owner.asyncMode == true) {

          if (owner.deviceEnabled == true) {
            if ( (owner.asyncMode == true) &&
                (owner.asyncObjectVector.isEmpty() == false)) {

              // A positive printer state is taken as ready; otherwise the request waits for a
              // later pass.
              if (epsonCashUtil.GetPrinterStateThread() > 0) {
                // printBufferedObject removes the head only on success. A failed request stays at
                // the head, is tried again on the next pass, and queues a new error event each
                // time.
                owner.printBufferedObject();
              }
            }
            ErrorEvent ev = null;

            if (owner.freezeEvents == false &&
                owner.eventErrorQueue.isEmpty() == false) {
              ev = (ErrorEvent) owner.eventErrorQueue.remove(0);

              owner.eventCallbacks.fireErrorEvent(ev);

              // A listener that answers JPOS_ER_CLEAR makes the loop drop every queued request and
              // queued error event and reset the error level. Failures of those two calls are
              // ignored.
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

          // An interrupt during this sleep ends the thread through the catch below.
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
   * Polls the printer every 3.5 seconds while readerStatus is true. It turns the paper code into
   * journal, receipt or slip status changes and power changes, queues a StatusUpdateEvent for each
   * change, and fires at most the head of the queue per pass unless events are frozen.
   */
  private static class eventsStateUpdateHandler
      extends Thread {

    /**
     * Scratch values for the current pass, kept as fields of the thread so that each pass
     * overwrites them.
     */
    int tempJrn;
    int tempRec;
    int tempSlp;
    int codeResponse;
    int tempStatus;

    final fiscalPrinterService owner;

    public void run() {

      StatusUpdateEvent sue = null;

      try {

        while (owner.readerStatus == true) {
          // Richiede lo stato dello scontrino alla stampante
          codeResponse = epsonCashUtil.GetRecJrnStateThread();

          // A negative code is taken as the printer not answering and leads to the power-off
          // branch below. The journal, receipt and slip statuses are left as they were.
          if (codeResponse >= 0) {

            // While printerState is 5, the code is a slip code. It is stored raw in
            // slipPrinterStatus for the insertion and removal waits, and an event is queued only
            // when it changes from the previous reading.
            if ( (owner.printerState == 5)) {

              tempSlp = owner.slipPrinterStatus;

              owner.slipPrinterStatus = codeResponse;

              if ( (tempSlp) != (owner.slipPrinterStatus)) {

                // Every slip code except 2 and 6 decodes to paper ok, so a change to 5, which the
                // waits treat as cover open, is reported as paper ok.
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
              // outside the nine listed leaves -1, which the decoders map to the stored statuses.
              tempRec = -1;
              tempJrn = -1;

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

              // decodeJrnResponse returns the stored status for -1, so a code outside the nine
              // listed never counts as a change and queues nothing.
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

            // Power events are queued only on a transition and only when power notification is
            // enabled. The first good reading after enabling reports online, because
            // powerPrinterStatus starts at 0.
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
            // The printer did not answer. With notification enabled this queues one off-offline
            // event per transition and sets powerState to match.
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

          // Only the head of the queue is fired on each pass, so a burst of three changes reaches
          // the listener over three passes, about 10.5 seconds.
          if (owner.freezeEvents == false &&
              owner.eventsStatusUpdateQueue.isEmpty() == false) {

            sue = (StatusUpdateEvent) owner.eventsStatusUpdateQueue.remove(0);

            // An idle event clears flagWhenIdle, so the caller must set it again to be told about
            // the next idle period.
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
   * Queued print request. ptrMethod selects the native call in printBufferedObject, and ptrState
   * is the printerState that checkPrinterState requires when the request is sent. As an inner
   * class it reads the service's preLine and postLine, and every constructor moves them into the
   * request and clears them.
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
    /**
     * Set by the queueing method right after construction to the new outputID. It is used for the
     * output complete event or copied into errorOutID on failure.
     */
    public int privateOutId;

    // riservo le preline al momento della stampa
    public String asyncPreline = "";
    public String asyncPostLine = "";

    // costruttore x stampa che richiede tipo rettifica, pDescription,
    // pAmount e pVatInfo
    public bufferedPtrObject(int pMethod, int pState, int pAdjustmentType,
        String pDescription, long pAmount, int pVatInfo) {

      // Used for item adjustments (method 2) and subtotal adjustments (method 9); adjustmentType
      // selects discount or surcharge when the request is sent.
      ptrMethod = pMethod;
      ptrState = pState;
      description = pDescription;
      adjustmentType = pAdjustmentType;
      amount = pAmount;
      vatInfo = pVatInfo;
      asyncPostLine = postLine;
      asyncPreline = preLine;
      // The lines are consumed when the request is queued, not when it is printed, so a preLine
      // set after queueing goes with the next request.
      preLine = "";
      postLine = "";

    }

    // costruttore x stampa generica che richiede pDescription e pAmount e
    // PVatInfo
    public bufferedPtrObject(int pMethod, int pState, String pDescription,
                             long pAmount, int pVatInfo) {

      // Used for refunds and refund voids (methods 6 and 7), including the surcharge void that
      // printRecItemAdjustmentVoid queues as a refund.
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

      // Used for subtotals (method 8) and subtotal adjustment voids (method 10), which need only
      // the amount and the captured lines.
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

      // Used for not paid lines (method 15); the amount is sent with the filtered message.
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

      // Used for totals (method 11). total and payment are kept apart because the native total
      // call takes both.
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

      // Used for messages (3), receipt voids (12) and normal print text (14); the text is already
      // filtered by the caller.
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

      // Used for items (1) and item voids (16), and for the discount void that
      // printRecItemAdjustmentVoid sends as an item of quantity 1000 with unit price equal to the
      // amount. printBufferedObject sends unitPrice, not price.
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

      // Used for void items (13). The unit price is derived only when the request is sent, from
      // amount and quantity.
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

  /**
   * Creates only the status queue and reseeds the shared output id. The request, error and output
   * queues are created in open, which must run before any print or event code touches them.
   */
  public fiscalPrinterService() {

    eventsStatusUpdateQueue = new Vector();
    Random rn = new Random();
    OUTPUT_ID = Math.abs(rn.nextInt() % 1000000);

  }

  /**
   * Maps journal code 0 to empty, 1 to near empty and 2 to paper ok. Any other code, including -1
   * from the polling decode, returns the current journalPrinterStatus, so no change is seen.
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
   * Maps receipt code 0 to empty, 1 to near empty and 2 to paper ok. Any other code returns the
   * current receiptPrinterStatus.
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
   * Maps slip code 0 to paper ok, 2 to near empty and 6 to empty. Unlike the journal and receipt
   * decoders, every other code gives paper ok instead of the previous status.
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

	

	/**
	 * Variant used by checkEndJrnRec: code 1 gives 22 and 2 gives 23. Anything else, including 0
	 * for an empty journal, keeps journalPrinterStatusEnd, so this path never reports an empty
	 * journal.
	 */
	private int decodeJrnResponseEnd(int codeResponse) {
		int stateDecod = journalPrinterStatusEnd;

		switch(codeResponse) {
		case 1:	//	near-paper
			stateDecod = 22;
			break;
			
		case 2:	// paper
			stateDecod = 23;
			break;
		}
		
		return stateDecod;
	}

	/**
	 * Receipt variant of the same mapping: 1 gives 25, 2 gives 26, and anything else keeps
	 * receiptPrinterStatusEnd.
	 */
	private int decodeRecResponseEnd(int codeResponse) {
		int stateDecod = receiptPrinterStatusEnd;

		switch(codeResponse) {
		case 1:	//	near-paper
			stateDecod = 25;
			break;
			
		case 2:	// paper
			stateDecod = 26;
			break;
		}
		
		return stateDecod;
	}

	/**
	 * Reorders DDMMYYYY or DDMMYYYYhhmm into YYYYMMDD followed by hhmm. Input shorter than 8
	 * characters, or between 9 and 11, throws inside and yields an empty string, and characters
	 * past the twelfth are dropped. Callers that need a time check for a result length of 12,
	 * which rejects a date without a time.
	 */
	private String convertDateToNativeLib(String dateText) {
		String strResp="";

		try {
			String yyyy, ddmm, dd, mm, hhmm;
			
			ddmm = dateText.substring(0, 4);
			dd = ddmm.substring(0, 2);
			mm = ddmm.substring(2, 4);
			yyyy = dateText.substring(4,8);
			if (dateText.length() > 8) {
				hhmm = dateText.substring(8, 12);				
			}
			else {
				hhmm = "";
			}
			
			strResp = new StringBuffer(yyyy).append(mm).append(dd).append(hhmm).toString();
		}
		catch (Exception e) {
			strResp = "";
		}
		
		return strResp;
	}

	/**
	 * Reverse of convertDateToNativeLib: YYYYMMDD plus optional hhmm becomes DDMMYYYY plus hhmm. A
	 * reply of 9 to 11 characters, or under 8, gives an empty string, which getDate treats as an
	 * error.
	 */
	private String convertDateFromNativeLib(String dateText) {
		String strResp="";
		
		try {
			String yyyy, ddmm, dd, mm, hhmm;
			
			yyyy = dateText.substring(0, 4);
			ddmm= dateText.substring(4, 8);
		    dd = ddmm.substring(2, 4);
		    mm = ddmm.substring(0, 2);
		    if (dateText.length() > 8) {
		    	hhmm = dateText.substring(8, 12);				
		    }
		    else {
		    	hhmm = "";
		    }
			
			strResp = new StringBuffer(dd).append(mm).append(yyyy).append(hhmm).toString();
		}
		catch (Exception e) {
			strResp = "";
		}
		
		return strResp;
	}

	/**
	 * Called by open before the registry entries are read, so those entries override these values.
	 * It resets every property on each open, including printerState to 8, errorLevel to 1 and both
	 * pending lines to empty.
	 */
	private void defineDefaultValue() {
		actualCurrency = 	3;
		additionalHeader = 	"";
		additionalTrailer = "";
		amountDecimalPlace = 4;
		amountDecimalPlaces = 4;
		asyncMode = 		false;
		capAdditionalHeader = true;
		capAdditionalLines = false; 
		capAdditionalTrailer = true;
		capAmountAdjustment =	true;  
		capAmountNotPaid = 	true;
		capChangeDue = 	false;
		capCheckTotal = 	false;
		capCoverSensor = 	false;
		capDoubleWidth =  	true;
		capDuplicateReceipt = 	false; 
		capEmptyReceiptIsVoidable = 	true;
		capFiscalReceiptStation = true;
		capFiscalReceiptType = true;
		capFixedOutput = 		false;
		capHasVatTable =  true;
		capIndependentHeader =  true;
		capStatisticsReporting = false;
		capUpdateStatistics = false;
		capCompareFirmwareVersion = false;
		capPositiveSubtotalAdjustment = false;
		capItemList = 	false;
		capJrnEmptySensor =  	true;
		capJrnNearEndSensor = 	true; 
		capJrnPresent =	 		true;
		capMultiContractor = false; 
		capNonFiscalMode =	 	true;
		capOnlyVoidLastItem =	true;
		capOrderAdjustmentFirst = false;
		capPackageAdjustment = false;
		capPercentAdjustment = 	false;  
		capPositiveAdjustment = false;
		capPostPreLine =  true;
		capPowerLossReport = 	false;
		capPowerReporting =	 	1;
		capPredefinedPaymentLines =  true;
		capReceiptNotPaid =  	true;
		capRecEmptySensor =  	true;
		capRecNearEndSensor =  	true; 
		capRecPresent =  		true;
		capRemainingFiscalMemory =  true;
		capReservedWord =  	true;
		capSetCurrency =	 	false;
		capSetHeader =  		true;
		capSetPOSID =  	true;
		capSetStoreFiscalID =  	false;
		capSetTrailer =  		true;
		capSetVatTable =  		true;
		capSlpEmptySensor =  	false;
		capSlpFiscalDocument =  false;
		capSlpFullSlip =  		false;
		capSlpNearEndSensor =  	false;
		capSlpPresent =  		false;
		capSlpValidation =  	false;
		capSubAmountAdjustment =  		true;
		capSubPercentAdjustment =  	false;
		capSubtotal =  			true; 
		capTotalizerType =  	true;
		capTrainingMode =  		true;
		capValidateJournal =  	false;
		capXReport =  			true;
		changeDue = "";
		checkTotal =  	false;
		contractorId = 0;
		countryCode = 	8;
		dateType =  		4;
		// descriptionLength limits setPreLine and setPostLine. messageLength and
		// messageLengthReceipt are the widths at which executeNormalPrint and
		// executeNormalPrintReceipt cut a line.
		descriptionLength = 32;
		duplicateReceipt =  false;
		errorLevel =  			1;
		errorOutID =  			0;
		errorState =  			0;
		errorStation = 			0;
		errorString =  			"";
		fiscalReceiptStation =  1;
		fiscalReceiptType = 	4;
		flagWhenIdle = 			false; 
		messageLength = 40;
		messageLengthReceipt = 32;
		messageType = 			24;
		numHeaderLines = 		6;
		numTrailerLines = 		9;
		numVatRates = 			4;
		outputID =  			0;
		postLine = "";
		preLine = "";
		powerNotify = 			0;
		powerState =  			2000;
		predefinedPaymentLines = 	"0,1,2,3";
		printerState =  		8;
		quantityDecimalPlace = 	3; 
		quantityLength = 7;
		reservedWord = "TOTALE"; 
		slipSelection =  		1;
		slpEmpty =  false;
		slpNearEnd =  false;
		totalizerType = 		2;
		
		pollStatus = true;
		printQuantityIfOne = false;
	}

	/**
	 * Translates the native document state into a printerState: 1 to 4 map to themselves, 5 to 9
	 * and 6 to 5. Any other reply, negative ones included, leaves 8.
	 */
	private int getInitialPrinterState() {
		int		initialPrinterState;
		
		initialPrinterState = 8;
		
		int 	codeResponse = epsonCashUtil.GetPrinterState();
		
		switch(codeResponse) {
		case 1:	//	Nessun documento aperto
			initialPrinterState = 1;
			break;
			
		case 2: //	sono aperti solo documenti fiscali
			initialPrinterState = 2;
			break;
			
		case 3:  //	e’ aperto solo il DF
			initialPrinterState = 3;
			break;
			
		case 4:  //	e’ aperto sia un DF che un documento fiscale
			initialPrinterState = 4;
			break;
			
		case 5:  // sono aperti solo I documenti non fiscali	
			initialPrinterState = 9;
			break;
			
		case 6:  //	e’ aperto un documento non fiscale ed uno fiscale 
			initialPrinterState = 5;
			break;
		}
		
		return initialPrinterState;
	}

	/**
	 * Copies the journal for the last closure number. The first call, with mode 0, opens the
	 * files. memoEJFile returns 1 while it handles a line, so the loop ends on 0 when the printer
	 * has no more data, or on a negative failure, which is returned.
	 */
	private int memoEJFileEnabled() {
		String	   			lastClosure =	"";
		
		lastClosure = getLastClosure();

		int response = 1;
		int i = 0;
		while(response > 0) {
			response = memoEJFile(ejFileName, lastClosure, i);
			i++;
		}
		return response;
	}
	
	/**
	 * Reads the paper code once, right before a receipt or non-fiscal document ends. It queues an
	 * event for a changed near-end or paper-ok state using the 22 and 23 and the 25 and 26 values,
	 * then fires the head of the status queue in the caller's thread, so an event can be delivered
	 * without waiting for the polling thread.
	 */
	private void	checkEndJrnRec() {
		
		int	codeResponse = epsonCashUtil.GetRecJrnState();
		if (codeResponse >= 0) {
			// The temps start at the stored end statuses, which decode back to themselves, so a
			// code outside the nine listed changes nothing.
			int tempRec = receiptPrinterStatusEnd;
			int tempJrn = journalPrinterStatusEnd;
			
			// tens digit: journal state, units digit: receipt state
			switch(codeResponse) {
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
			int tempStatus = decodeJrnResponseEnd(tempJrn);
			if(tempStatus != journalPrinterStatusEnd) {
				StatusUpdateEvent		sue =  new StatusUpdateEvent(this, tempStatus);
				journalPrinterStatusEnd = tempStatus;
	            eventsStatusUpdateQueue.add(sue);
	            switch(tempStatus) {
	            case 22:
			    	mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");	
	            	break;
	            	
	            case 23:
			    	mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");	
	            	break;
	            }
			}
			tempStatus = decodeRecResponseEnd(tempRec);
			if(tempStatus != receiptPrinterStatusEnd) {
				StatusUpdateEvent		sue =  new StatusUpdateEvent(this, tempStatus);
				receiptPrinterStatusEnd = tempStatus;
	            eventsStatusUpdateQueue.add(sue);
	            switch(tempStatus) {
	            case 25:
			    	mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");	
	                break;
	                
	            case 26:
			    	mydebug("Status update event: FPTR_SUE_REC_PAPEROK");	
	            	break;
	            }
				
			}
		}
      	if (!freezeEvents && !eventsStatusUpdateQueue.isEmpty()) {
			StatusUpdateEvent sue = (StatusUpdateEvent) eventsStatusUpdateQueue.remove(0);
		    // 2 is JPOS_S_IDLE, the value the polling thread tests by name; firing an idle event
		    // clears flagWhenIdle here too.
		    if (sue.getStatus() ==  2) {
		    	flagWhenIdle = false;
		    }
		    eventCallbacks.fireStatusUpdateEvent(sue);
        }
	}

	 /**
	  * Replaces every character below 32 or above 255 with 0x7F. CR and LF are kept only when
	  * prtNrm is true, so text with prtNrm false loses its line breaks. For example, "A" TAB "B"
	  * becomes "A", 0x7F, "B".
	  */
	 private String filterString(String txt, boolean prtNrm) {
		 String		responseStr = "";
		 // With prtNrm false, a CR has already become 0x7F before the CR check below, so that
		 // check acts only on text filtered for printing with line breaks.
		 char			c127 = 0x7f;
		 
		 StringBuffer sb = new StringBuffer(txt);
		 for(int i = 0; i < sb.length(); i++){
			 boolean	isOk = true;
			 char c = sb.charAt(i);
			 int  asciiCode = (int) c;
			 if(asciiCode < 32 || asciiCode > 255) { 
				 isOk = false;
 				 if (asciiCode == 13 || asciiCode == 10) {
 					 if (prtNrm) {
 						isOk = true;
 					 }
 				 }
 			}
		 		
 			if (!isOk) {
				 sb.setCharAt(i, c127);
			}
 			// A carriage return followed by a line feed is dropped, and any other carriage return
 			// becomes a newline, so a CR LF pair gives a single line end when
 			// sendStringForNormalPrint splits.
 			if(sb.charAt(i) == '\r') {
 				if(i + 1 < sb.length() && sb.charAt(i + 1) == '\n') {
 					sb.deleteCharAt(i);
 					// Stepping back makes the next pass look again at this position, which now
 					// holds the LF.
 					i--;
 				} else
 					sb.setCharAt(i, '\n');
 			}
		 }
		 responseStr = sb.toString();
		 return responseStr;
	 }
	
	 /**
	  * If encoding fails, the text is encoded with the platform default encoding rather than
	  * raising an exception.
	  */
	 private byte[] changeCodePage(String newCP, String oldStr) {
		 // The encoded result replaces the presized array, and its length follows the charset, so
		 // a multi-byte charset can give more bytes than characters.
		 byte[] newBytes = new byte[oldStr.length()];
		 
		try {
				newBytes =  oldStr.getBytes(newCP);
		} catch (Exception e) {
				newBytes = oldStr.getBytes();
		}
		 return newBytes;
	 }

	 /**
	  * Splits the text at each newline and prints each piece as a non-fiscal line when
	  * printerState is 9, or as a receipt line otherwise, stopping at the first negative code.
	  * "ab\ncd" prints "ab" and then "cd". "ab\n" prints only "ab", because a trailing newline
	  * leaves nothing to print. An empty text prints nothing and returns 0.
	  */
	 private int sendStringForNormalPrint(String txt) {
		int codeResponse = 0;

 		String s1 = "";
		String s = txt;
		do {
			s1 = "";
			if(s.length() > 0) {
				int k = s.indexOf("\n");
				if(k >= 0) {
					s1 = s.substring(0, k);
					s = s.substring(k + 1, s.length());
				}
				else {
					s1 = s;
					s = "";
				}
				if (printerState == 9) {
					codeResponse = executeNormalPrint(s1);
				}
				else {
					codeResponse = executeNormalPrintReceipt(s1);
				}
			}
		}while((s.length() > 0)
			   && (codeResponse >= 0));
		
		return codeResponse;
	}

	/**
	 * Cuts one line into pieces of messageLength (40) characters and sends each as non-fiscal text
	 * until the last piece or an error. A 90-character line goes out as 40, 40 and 10 characters,
	 * and an empty line still sends one empty piece.
	 */
	private int executeNormalPrint(String txt) {
		int codeResponse = 0;
		boolean cont = false;
		
		do {
			String s;
			if(txt.length() > messageLength)  { //and divide into segments
				s  = txt.substring(0, messageLength);
				txt = txt.substring(messageLength, txt.length());
			}
			else {
				s=txt;
				cont = true;
			}
			byte[] newBytes = new byte[s.length()];
			newBytes = changeCodePage(trueCodePage, s);
			codeResponse = epsonCashUtil.PrintNonFiscal(newBytes);
		}while( (codeResponse >= 0)
			&&	(!cont) );
		
		return codeResponse;
	}

	
	/**
	 * Same cutting at messageLengthReceipt (32) characters, sent as receipt text: a 70-character
	 * line goes out as 32, 32 and 6.
	 */
	private int executeNormalPrintReceipt(String txt) {
		int codeResponse = 0;
		boolean cont = false;
		
		do {
			String s;
			if(txt.length() > messageLengthReceipt)  { //and divide into segments
				s  = txt.substring(0, messageLengthReceipt);
				txt = txt.substring(messageLengthReceipt, txt.length());
			}
			else {
				s=txt;
				cont = true;
			}
			byte[] newBytes = new byte[s.length()];
			newBytes = changeCodePage(trueCodePage, s);
			codeResponse = epsonCashUtil.PrintFiscal(newBytes);
		}while( (codeResponse >= 0)
			&&	(!cont) );
		
		return codeResponse;
	}

	/**
	 * A request passes when its expected state equals printerState. Method 11 is also accepted
	 * while the printer state is 2 or 3.
	 */
	private synchronized boolean checkPrinterState(bufferedPtrObject ptrObj) {
		// Called only from printBufferedObject, which holds the same lock.
		boolean stateOk = false;
		
		if(printerState == ptrObj.ptrState) {
			// is ok
			stateOk = true;
		}
		else {
			// is not ok or degradation?
			if( (ptrObj.ptrMethod == 11)
					&&	(  (printerState == 2)
						|| (printerState == 3)
				       )
			  ) {
				// Is degradation but is allowed
				stateOk = true;
			}
		}
		return stateOk;
	}
 

	// methods

	private synchronized int printBufferedObject() {

		// Sends the head of the request queue, which must not be empty because get(0) would throw,
		// and returns the native code or a code made up here. On success it removes the head and
		// queues an output complete event, and going empty sets the state idle. On failure the
		// head stays queued and an error event is queued.
		int codeResponse = 0;
		int checktot = 0;
		resetErrorLevel();
		// errorStation 3 is set for every queued request before it is sent; getCodeError sets the
		// same value again on failure.
		errorStation = 3;
		bufferedPtrObject aPO = (bufferedPtrObject) asyncObjectVector.get(0);

		if (checkPrinterState(aPO) == true) {
			switch (aPO.ptrMethod) {
			case 1: { // PM_RECITEM
				byte [] newBytes1 = new byte [aPO.description.length()];
				newBytes1 = changeCodePage (trueCodePage,aPO.description);
				byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
				newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
				byte [] newBytes3 = new byte [aPO.asyncPostLine.length()];
				newBytes3 = changeCodePage (trueCodePage,aPO.asyncPostLine);
				codeResponse = epsonCashUtil.RecItem(newBytes1, aPO.quantity,
						aPO.unitPrice, aPO.vatInfo, newBytes2,
						newBytes3);
				break;
			}
			case 2: { // PM_RECITEMADJUSTMENT
				switch (aPO.adjustmentType) {
				case 1: { // amount discount
					byte [] newBytes1 = new byte [aPO.description.length()];
					newBytes1 = changeCodePage (trueCodePage,aPO.description);
					byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
					newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
					codeResponse = epsonCashUtil.RecItemDiscount(newBytes1,
							aPO.amount, aPO.vatInfo, newBytes2);
					break;
				}
				case 2: { // amount surcharge
					byte [] newBytes1 = new byte [aPO.description.length()];
					newBytes1 = changeCodePage (trueCodePage,aPO.description);
					byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
					newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
					codeResponse = epsonCashUtil.RecItemSurcharge(newBytes1,
							aPO.amount, aPO.vatInfo, newBytes2);
					break;
				}
				}
				break;
			}
			case 3: { // PM_RECMESSAGE
				byte [] newBytes = new byte [aPO.description.length()];
				newBytes = changeCodePage (trueCodePage,aPO.description);
				codeResponse = epsonCashUtil.RecMessage(newBytes);
				break;
			}
			case 6: { // PM_RECREFUND
				byte [] newBytes1 = new byte [aPO.description.length()];
				newBytes1 = changeCodePage (trueCodePage,aPO.description);
				byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
				newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
				// A refund is sent as one unit, quantityFactor, with the amount as its price,
				// matching the synchronous printRecRefund.
				codeResponse = epsonCashUtil.RecRefund(newBytes1,
						quantityFactor, aPO.amount, aPO.vatInfo, newBytes2);
				break;
			}
			case 7: { // PM_RECREFUNDVOID
				byte [] newBytes = new byte [aPO.description.length()];
				newBytes = changeCodePage (trueCodePage,aPO.description);
				codeResponse = epsonCashUtil.RecRefundVoid(newBytes,
						quantityFactor, aPO.amount, aPO.vatInfo);
				break;
			}
			case 8: { // PM_RECSUBTOTAL
				if (checkTotal) {
					checktot = 1;
				}
				byte [] newBytes = new byte [aPO.asyncPostLine.length()];
				newBytes = changeCodePage (trueCodePage,aPO.asyncPostLine);
				codeResponse = epsonCashUtil.RecSubtotal(newBytes, aPO.amount, checktot);
				// A reply of 1 moves printerState to 4 and is turned into -19, so this reply takes
				// the error path and the head stays queued.
				if (codeResponse == 1) {
					printerState = 4;
					codeResponse = -19;
				}

				break;
			}
			case 9: { // PM_RECSUBTOTALADJUSTMENT
				switch (aPO.adjustmentType) {
				case 1: { // amount discount
					byte [] newBytes1 = new byte [aPO.description.length()];
					newBytes1 = changeCodePage (trueCodePage,aPO.description);
					byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
					newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
					codeResponse = epsonCashUtil.RecSubtotalDiscount(newBytes1,
							aPO.amount, newBytes2);
					break;
				}
				case 2: { // amount surcharge
					byte [] newBytes1 = new byte [aPO.description.length()];
					newBytes1 = changeCodePage (trueCodePage,aPO.description);
					byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
					newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
					codeResponse = epsonCashUtil.RecSubtotalSurcharge(newBytes1,
							aPO.amount, newBytes2);
					break;
				}
				}
				break;
			}
			case 10: { // PM_RECSUBTOTALADJUSTVOID
				byte [] newBytes = new byte [aPO.asyncPreline.length()];
				newBytes = changeCodePage (trueCodePage,aPO.asyncPreline);
				codeResponse = epsonCashUtil.RecSubtotalDiscountVoid(
						aPO.amount, newBytes);
				break;
			}
			case 11: { // PM_RECTOTAL
				if (checkTotal) {
					checktot = 1;
				}
				byte [] newBytes1 = new byte [aPO.description.length()];
				newBytes1 = changeCodePage (trueCodePage,aPO.description);
				byte [] newBytes2 = new byte [aPO.asyncPostLine.length()];
				newBytes2 = changeCodePage (trueCodePage,aPO.asyncPostLine);
				codeResponse = epsonCashUtil.RecTotal(newBytes1, aPO.payment,
						newBytes2, aPO.total, checktot);
				// Reply 0 moves to state 3 and 1 to state 4; reply 2 also moves to 4 but becomes
				// -19, so the listener gets an error event while the printer state has moved on.
				if (codeResponse >= 0) { // tutto ok
					switch (codeResponse) {
					case 0: {
						printerState = 3;
						break;
					}
					case 1: {
						printerState = 4;
						break;
					}
					case 2: {
						printerState = 4;
						codeResponse = -19;
						break;
					}
					}
				}
				break;
			}
			case 12: { // PM_RECVOID
				codeResponse = epsonCashUtil.RecVoid();
				if (codeResponse >= 0) {
					printerState = 4;
				}
				break;
			}
			case 13: { // PM_RECVOIDITEM
				// Here quantityFactor is an int and amount is a long, so the product is computed
				// as a long. For example, amount 900 and quantity 3000 give 1000 * 900 / 3000 =
				// 300. The quantity was already set to 1000 when it was 0 at queue time, so the
				// division does not see zero from that path.
				long unitPrice = (quantityFactor * aPO.amount / aPO.quantity);
				byte [] newBytes = new byte [aPO.description.length()];
				newBytes = changeCodePage (trueCodePage,aPO.description);
				codeResponse = epsonCashUtil.RecVoidItem(newBytes,
						aPO.quantity, unitPrice, aPO.adjustmentType,
						aPO.adjustment, aPO.vatInfo);
				break;
			}
			// Whether this prints non-fiscal or receipt lines depends on printerState at send
			// time, not at queue time.
			case 14: { // PM_PRINTNORMAL PER COMANDI TESTINA
				codeResponse = sendStringForNormalPrint(aPO.description);
				break;
			}
			case 15: { // PM_RECNOTPAID
				byte [] newBytes = new byte [aPO.description.length()];
				newBytes = changeCodePage (trueCodePage,aPO.description);
				codeResponse = epsonCashUtil.RecNotPaid(newBytes, aPO.amount);
				if (codeResponse >= 0) { // tutto ok
					switch (codeResponse) {
					case 0: {
						printerState = 3;
						break;
					}
					case 1: {
						printerState = 4;
						break;
					}
					}
				}
				break;
			}
			case 16: { // PM_RECITEMVOID
				byte [] newBytes1 = new byte [aPO.description.length()];
				newBytes1 = changeCodePage (trueCodePage,aPO.description);
				byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
				newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
				byte [] newBytes3 = new byte [aPO.asyncPostLine.length()];
				newBytes3 = changeCodePage (trueCodePage,aPO.asyncPostLine);
				codeResponse = epsonCashUtil.RecItemVoid(newBytes1,
						aPO.quantity, aPO.unitPrice, aPO.vatInfo,
						newBytes2, newBytes3);
				break;
			}

			} // end of "case" structure
		} else {// Printer not ready case E_EXTENDED Errore esteso
			// Leaves the request at the head; getCodeError turns -14 into extended code 207 below.
			codeResponse = -14;
		}

		// push the event into the events queue if no errors are returned
		if (codeResponse >= 0) { 

			OutputCompleteEvent oce = new OutputCompleteEvent(
					this, aPO.privateOutId);
			outputCompleteEventQueue.add(oce);
			mydebug("Output complete event");

			// put the printer back to JPOS_S_IDLE status if no more objects 
			// to print
			asyncObjectVector.remove(0);
			if (asyncObjectVector.size() < 1) {
				// 2 is JPOS_S_IDLE; the idle event is queued only when the caller set
				// flagWhenIdle.
				state = 2;
				if (flagWhenIdle) {
					StatusUpdateEvent sue = new StatusUpdateEvent(
							this, state);
					eventsStatusUpdateQueue.add(sue);
					mydebug("Status update event: JPOS_S_IDLE");
				}
			}

		} else { // error return case
			// getCodeError also sets errorLevel. A negated code of 10 or less becomes the error
			// code itself; above 10 the event carries 114 with the mapped value as extended code,
			// as the synchronous methods do by throwing JPOS_E_EXTENDED. For -14 this gives 114
			// and 207.
			int typeError = getCodeError(codeResponse);
			int errResponse = 11;
			int cRes = -codeResponse; //E_EXTENDED Errore esteso
			errorOutID = aPO.privateOutId;
			errorState = printerState;
			int codeError;
			int errExtended;
			if (cRes > 10) {
				codeError = 114;
				errExtended = typeError;
			} else {
				codeError = typeError;
				errExtended = 0;
			}
			ErrorEvent ev = new ErrorEvent(this,
					codeError, errExtended, 1,
					errResponse);
			eventErrorQueue.add(ev);
			mydebug("Error event: "+codeError+","+errExtended);
		}
		return codeResponse;
	}

	/**
	 * Level 1 is the no-error level that getErrorStation and getErrorString refuse.
	 */
	private void resetErrorLevel() {
		errorLevel = 1;
	}

	/**
	 * Accepts only types 1 and 2, the two types that the print methods send as amount discount and
	 * amount surcharge.
	 */
	private boolean amountAdjustmentTypeIsCorrect(int adjustmentType) {
		boolean isCorrect = false;
		switch (adjustmentType) {
		case 1:
		case 2: {
			isCorrect = true;
			break;
		}
		}
		return isCorrect;
	}

	/**
	 * The && binds tighter than ||. With a VAT table, 0 through numVatRates pass, so with 4 rates
	 * 0 to 4 pass and 5 fails; without a table only 0 passes.
	 */
	private boolean vatInfoIsCorrect(int vatinfo) {
		boolean isOK = false;
		if (capHasVatTable && (vatinfo >= 0) && (vatinfo <= numVatRates) ||
				!capHasVatTable && (vatinfo == 0)) {
			isOK = true;
		}
		return isOK;
	}

	/**
	 * Same rule with numDepartment as the bound: with a VAT table 0 to 99 pass and 100 fails;
	 * without one only 0 passes. The item, refund and adjustment methods check their vatInfo
	 * argument with this, not with vatInfoIsCorrect.
	 */
	private boolean depIsCorrect(int dep) {
		boolean isOK = false;
		if (capHasVatTable && (dep >= 0) && (dep <= numDepartment) ||
				!capHasVatTable && (dep == 0)) {
			isOK = true;
		}
		return isOK;
	}


	/**
	 * Accepts only types 3 and 4. Callers pair it with capPercentAdjustment or
	 * capSubPercentAdjustment, both false by default.
	 */
	private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType) {
		boolean isCorrect = false;
		switch (adjustmentType) {
		case 3:
		case 4: {
			isCorrect = true;
			break;
		}
		}
		return isCorrect;
	}

	//	per verifica percentuali positive nel sottototale
	private boolean positiveSubAdjustmentIsCorrect(int adjustmentType) {
		// Types 1 and 3 always pass. Types 2 and 4 pass only when capPositiveSubtotalAdjustment is
		// true, which fiscalPrinterInit sets when the driver open returns 3 or more. Any other
		// type fails.
		boolean isCorrect = false;
		switch (adjustmentType) {
		case 1:
		case 3: {
			isCorrect = true;
			break;
		}
		case 2:
		case 4: {
			if (capPositiveSubtotalAdjustment) {
				isCorrect = true;
			} else {
				isCorrect = false;
			}
			break;
		}
		}
		return isCorrect;
	}

	/**
	 * Maps 1 to 28, 3 to 6, 5 to 1, 6 to 4 and 8 to 2; any other value gives 1.
	 */
	private int getTypeTotalizer(int param) {
		int typeTotalizer = 1;
		switch (param) {
		case 1: {
			typeTotalizer = 28;
			break;
		}
		case 3: {
			typeTotalizer = 6;
			break;
		}
		case 5: {
			typeTotalizer = 1;
			break;
		}
		case 6: {
			typeTotalizer = 4;
			break;
		}
		case 8: {
			typeTotalizer = 2;
			break;
		}
		}
		return typeTotalizer;
	}

	/** Gestisce i codici di ERRORE
	 *
	 * To send corrispondence between Return Error Codes and JPOS std Error Codes 
	 * and management of error level 
	 * @param codeResponse	errore ritornato dalla dll
	 * @return errore standard jpos
	 */
	private int getCodeError(int codeResponse) {
		// Besides the mapping, this sets errorLevel from 1 up to 2, 3 or 4 by case, and sets
		// errorStation to 3. A negative code with no case, such as -7 or -30, returns 106 and
		// leaves errorLevel at 1.
		errorLevel = 1;
		// Callers negate the same code and compare it with 10: 1 to 10 are thrown as plain codes,
		// above 10 as JPOS_E_EXTENDED with this value. For example, -3 throws 111 and -21 throws
		// JPOS_E_EXTENDED with 217.
		int codeErrorResponse = -codeResponse;
		errorStation = 3;
		int codeError = 106;
		switch (codeErrorResponse) {
		// Native codes 1 to 5 map to plain codes 106, 108, 111, 112 and 113. Codes 6 to 10 have no
		// case, so they give 106.
		case 1: {
			codeError = 106;
			errorLevel = 2;
			break;
		}
		case 2: {
			codeError = 108;
			errorLevel = 2;
			break;
		}
		case 3: {
			codeError = 111;
			errorLevel = 2;
			break;
		}
		case 4: {
			codeError = 112;
			errorLevel = 2;
			break;
		}
		case 5: {
			codeError = 113;
			errorLevel = 2;
			break;
		}
		// From 11 on, each code maps to an extended value. Codes 12 and 13 raise the level to 3;
		// 15, 16 and 27 raise it to 4.
		case 11: {
			codeError = 201;
			errorLevel = 2;
			break;
		}
		case 12: {
			codeError = 202;
			errorLevel = 3;
			break;
		}  
		case 13: {
			codeError = 203;
			errorLevel = 3;
			break;
		}
		case 14: {
			codeError = 207;
			errorLevel = 2;
			break;
		}
		case 15: {
			codeError = 210;
			errorLevel = 4;
			break;
		}
		case 16: {
			codeError = 211;
			errorLevel = 4;
			break;
		}
		case 17: {
			codeError = 213;
			errorLevel = 2;
			break;
		}
		case 18: {
			codeError = 222;
			errorLevel = 2;
			break;
		}
		case 19: {
			codeError = 214;
			errorLevel = 2;
			break;
		}
		case 20: {
			codeError = 215;
			errorLevel = 2;
			break;
		}
		case 21: {
			codeError = 217;
			errorLevel = 2;
			break;
		}
		case 22: {
			codeError = 218;
			errorLevel = 2;
			break;
		}
		case 23: {
			codeError = 219;
			errorLevel = 2;
			break;
		}
		case 24: {
			codeError = 216;
			errorLevel = 2;
			break;
		}
		case 25: {
			codeError = 220;
			errorLevel = 2;
			break;
		}
		case 26: {
			codeError = 221;
			errorLevel = 2;
			break;
		}
		case 27: {
			codeError = 208;
			errorLevel = 4;
			break;
		}          	
		case 28: { 
			codeError = 204;
			errorLevel = 2;
			break;
		}          	
		case 29: {
			codeError = 205;
			errorLevel = 2;
			break;
		}         
		}

		return codeError;

	}


	/**
	 * Apre un canale di comunicazione con la stampante fiscale (apertura porta e set parametri).<br>
	 * Setta le variabili riportanti le capabilities destinate a restare inalterate nel tempo.
	 * Imposta il nome del file trailer.
	 * 
	 * @return intero riportante errore in caso di esito negativo
	 */
	private int fiscalPrinterInit() throws JposException {

		// port, baudrate, parity, databit and stopbit are inherited fields. A non-negative open
		// result sets the feature capabilities: 0 none, 1 subtotal and check total, 2 adds
		// additional lines, 3 or more adds both positive adjustments. A result of 2 gives
		// capCheckTotal, capSubtotal and capAdditionalLines true with the positive ones false,
		// replacing what open read from the CapSubtotal and CapAdditionalLines entries.
		int codeResponse = -1;
		codeResponse = epsonCashUtil.OpenPrinterDriver(port, baudrate,
			parity, databit, stopbit,cashPOSID,ZDayTotal,fixedPaymentLine);

		//Set characteristics here
		capIndependentHeader = false;
		if (codeResponse >= 0) {
			capAdditionalLines = false;
			capCheckTotal = false;
			capSubtotal = false;
			capPositiveAdjustment = false;
			capPositiveSubtotalAdjustment = false;
			if (codeResponse == 1) {
				capCheckTotal = true;
				capSubtotal = true;
			} else if (codeResponse >= 2) {
				capCheckTotal = true;
				capSubtotal = true;
				capAdditionalLines = true;
				if (codeResponse >= 3) {
					capPositiveAdjustment = true;
					capPositiveSubtotalAdjustment = true;
				}
			}
			capIndependentHeader = true;
		}
		// set trailer file name
		
			int resp = -1;
			// The trailer file name is sent even when the open failed; its result and any
			// exception are ignored, so only the open result reaches the caller.
			try {
				byte [] newBytes = new byte [trailerFileName.length()];
				newBytes = changeCodePage (trueCodePage,trailerFileName);
				resp = epsonCashUtil.SetTrailerFileName(newBytes);
			}catch (Exception e){}
		return codeResponse;	
	}
 

	/**
	 * Scrive una riga nel file di DEBUG
	 * @param debugstring testo da scrivere
	 */
	private void mydebug(String debugstring) {
		// Opens the debug file on the first call; debugfileopen is set even when debugopen
		// declines, so the check runs once per service. It then appends "hh:mm:ss - text-" with
		// CRLF and flushes after every line. With isdebug false it writes nothing.
		final String CRLF = "\r\n";
		String dispdebugstr = "";
		String tofilestring = "";
		if (!debugfileopen) {
			debugopen();
			debugfileopen = true;
		}
		if (isdebug) {
			try {

				// Each field is padded to two digits, so 9, 5 and 3 give "09:05:03".
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));

				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				if (minute.length() == 1) {
					minute = "0" + minute;
				}
				if (second.length() == 1) {
					second = "0" + second;
				}

				String data = hour + ":" + minute + ":" + second;
				tofilestring = data + " - " + debugstring + "-";
				dispdebugstr += tofilestring ;
				tofilestring +=CRLF;

				sigfos.write(tofilestring.getBytes());
				sigfos.flush();

			} catch (IOException e) {
				System.out.println("Exception in mydebug(): " + e);
			}
		}
	}

	/**
	 * Turns logging on only when a debug file name is set and the file's current length is below
	 * ldebuglength. A missing file has length 0, so any positive limit starts a new file. On
	 * success it appends a header line with driverVersion and the current time; an IO failure
	 * turns logging off.
	 */
	private void debugopen() {

		try {
		
			if (debugfilename != ""){
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();
			
				if (lenFile < ldebuglength){
					Date data = new Date();
					sigfos = new FileOutputStream(debugfilename, true);
					String tofilestring = "---------------- "+driverVersion+" - " + data + " ----------------\r\n";
					sigfos.write(tofilestring.getBytes());
					sigfos.flush();
					isdebug = true;
				} else {
					isdebug=false;
				}
				
			}	else {
				isdebug=false;

			}

		} catch (IOException e) {
			System.out.println("Exception in debugopen(): " + e);
			isdebug = false;
		}
	}
	/**
	 * Formatta e ritorna il prezzo mettedno il separatore delle migliaia il punto e la virgola per i decimali.
	 */
	private String addDecimals(String strInput,int decimals){
	    	
	    	// Puts a comma before the last two digits and dots every three digits above them: "5"
	    	// gives "0,05", "42" gives "0,42", "12345" gives "123,45", "1234567" gives "12.345,67"
	    	// and "123456789" gives "1.234.567,89". From nine digits on the leading part is not
	    	// split further. Empty or null input gives "0,00".
	    	String strFormatted="";
	    	int len=0;
	    	try{
	    		len=strInput.length();	
	    	} catch (Exception e){len=0;}
					
			  if (len==0) strFormatted="0,00"; // da fare con carattere separatore
		    	else
					  if (len==1) strFormatted="0,0"+strInput;   
				    else  
				    	if (len==2) strFormatted="0,"+strInput;
					else 
						if ((len==3)||(len==4)||(len==5)) {
						
					      strFormatted=strInput.substring(0,len-2)+ "," + strInput.substring(len-2,len); 
						}
							else 
								if ((len==6)||(len==7)||(len==8)) {
									strFormatted=strInput.substring(0,len-5)+ "."+ strInput.substring(len-5,len-2)+"," + strInput.substring(len-2,len);
								}
								else  	
									if (len>=9){
								      strFormatted=strInput.substring(0,len-8)+ "."+strInput.substring(len-8,len-5)+"."+ strInput.substring(len-5,len-2)+"," + strInput.substring(len-2,len);
										}	
								else 
									strFormatted="0,00";
			  
	    	return strFormatted;
	    }
		
    /**
     * Tronca o riempie una stringa di occorenze ciascuna di lunghezza determinata dal carattere
     */
    private String formatStringSx(String strInput,int lenOutput,String riempimento){
    	// Left-pads with the fill string up to lenOutput, or keeps only the first lenOutput
    	// characters. ("1x", 19, " ") gives 17 spaces then "1x". The pad count uses the original
    	// length, so a string that was cut gets no padding.
    	String strEmpty="";
    	int lenString=strInput.length();
    	if (lenString > lenOutput) strInput = strInput.substring(0,lenOutput);
    	int n=lenOutput-lenString;
    	for (int i=0;i<n;i++) strEmpty=strEmpty.concat(riempimento);
    	strInput= strEmpty + strInput;
    	return strInput;
    }
    
    /**
     * Legge dalla stampante il numero dello scontrino fiscale giornaliero e imposta
     * il flag <code>isFiscalRecNumOk </code> a seconda dell'esito della lettura.
     */
    private void getCurrentFiscalRecNum(){
    	// An empty reply keeps the old cached number but marks it as not read, so getData index 20
    	// reads it again before answering.
    	String S="";
		S = epsonCashUtil.GetDailyFiscalRecNumber();
			if (! S.equals("")){
				fiscalRecNumber = S;
					isFiscalRecNumOk = true;		
			} else isFiscalRecNumOk = false;
    }
    
/**
 * Returns the last Z report number plus one, as four digits: "0041" gives "0042", and "9999" gives
 * "0000" because only the last four characters of "000010000" are kept. A read failure, including
 * the exception getData throws for an empty reply, leaves the text empty, the parse fails, and the
 * result is "0000".
 */
private String getNextClosure(){
		
	String lastZ = "";
	String nextZ = "";
	String formatS = "0000";
	int iNext = 0;
	int lenS = 0;
	
	
	try{
		String [] dati = {""};
		int [] val = new int[1];
		dati[0] = "";
		this.getData (FiscalPrinterConst.FPTR_GD_Z_REPORT, val, dati); // Z report number
		lastZ = dati[0];
	}catch (JposException e){
		
	}
	
	try {
		iNext = Integer.parseInt(lastZ);
		iNext++;
		nextZ = formatS+String.valueOf(iNext);
		lenS = nextZ.length();
		nextZ = nextZ.substring(lenS-4,lenS);
	}
	catch (Exception e) {
		nextZ = "0000";
	}
	
	return nextZ;
}
    
    /**
     * Same read without the increment. The number is returned as the printer sent it, and any
     * failure gives "0000", which becomes the directory and file name part in memoEJFile.
     */
    private String getLastClosure(){
		
	String lastZ = "0000";
	
	try{
		String [] dati = {""};
		int [] val = new int[1];
		dati[0] = "";
		this.getData (FiscalPrinterConst.FPTR_GD_Z_REPORT, val, dati); // Z report number
		lastZ = dati[0];
	}catch (JposException e){
		lastZ = "0000";
	}
		return lastZ;

}

	
		/**
		 * Copies one journal line per call. Mode 0 first creates the directory ejFileName\lastZ\,
		 * reads the serial number and printer date, and reopens the _a and _b append files. Other
		 * modes go straight to reading. It returns 0 when the printer sends nothing, 1 after
		 * handling a reply of 56 or more characters, and -1 for a shorter reply or any file or
		 * read error.
		 */
		private int memoEJFile( String dirName, 
									   String lastZ, 
									   int ejMode) {
	    	int codeResponse=1;	
			String strResponse="";
			String strPath="";
	    	String serialNum="";
	    	String dateTime="";
			byte[] newBytes = null;
			
			if (ejMode==0) {
				if (dirName == null) dirName="";
				if (!dirName.equals("")){            	
					try {
						// A backslash is used as the separator for both directory levels. A
						// failure to create the base directory drops it and uses the working
						// directory.
						dirName=dirName+"\\";
						File dirFile=new File(dirName);
						if (!dirFile.exists()) dirFile.mkdirs();
					} catch (Exception e) {
						dirName=""; 
					}
				} else {dirName=""; }
				if (lastZ == null) lastZ="";
				if (!lastZ.equals("")){            	
					try {
						strPath=dirName+lastZ + "\\";
						File dir2File=new File(strPath);
						if (!dir2File.exists()) dir2File.mkdirs();
					} catch (Exception e) {
		    	    	strPath=dirName;
					}
				} else {strPath=dirName;}
				try {
					String[] dati={""};
					int[] val = new int[1];
					dati[0]="";
					// Index 9 is the serial number request that getData serves; when it fails, ten
					// zeros take its place in the file names.
					getData(9,val,dati); // Numero seriale della stampante fiscale 
					serialNum=dati[0];
				} catch (JposException ex) { serialNum="0000000000"; }
				try {
					String[] dati={""};
					String resp = "";
					getDate(dati);
					resp=dati[0];
					if (resp.length() >= 8) {
						// getDate returns DDMMYYYY..., so characters 6-8, 2-4 and 0-2 give the
						// two-digit year, month and day. The file names therefore end in the
						// serial, the closure number and that six-digit date.
						dateTime=resp.substring(6,8) + resp.substring(2,4) + resp.substring(0,2);
					} else { dateTime="000000"; }
				} catch (JposException ex) { dateTime="000000"; }
													
				//Memorizzazione su file EJ
	    		String fileNameEJ="";
				fileNameEJ=strPath + fiscalLogo + serialNum + lastZ + dateTime + "_a.txt";
			   	try {
			   		if (memoEj != null) memoEj.close();
			   	} catch (Exception e) {}
			   	try {
			   		File ejFile=new File(fileNameEJ);
			   		ejFile.exists();
			   		memoEj = new FileOutputStream(fileNameEJ,true);
			   		memoEj.flush();
			   	} catch (Exception e){
			   		codeResponse=-1;
					return codeResponse;
			   	}
	    		String fileNameSHA="";
				fileNameSHA=strPath + fiscalLogo + serialNum + lastZ + dateTime + "_b.txt";
			   	try {
			   		if (memoSha != null) memoSha.close();
			   	} catch (Exception e) {}
			   	try {
			   		File shaFile=new File(fileNameSHA);
			   		shaFile.exists();
			   		memoSha = new FileOutputStream(fileNameSHA,true);
			   		memoSha.flush();
			   	} catch (Exception e){
			   		codeResponse=-1;
					return codeResponse;
			   	}
			} else { ejMode=1; }
			// The closure number is encoded and sent with the mode, so the printer knows which
			// closure's journal to return.
			newBytes = new byte[lastZ.length()];
			newBytes=changeCodePage(trueCodePage,lastZ);

			// Holds up to 40 bytes taken from offsets 17..56 of the raw response plus CR LF at 40
			// and 41, so each written line is exactly 42 bytes.
			byte[] bLine = new byte[42];
			try {
				byte[] test = epsonCashUtil.GetEJData(newBytes,ejMode);
				if (test.length >= 56) {
					int n1=0;
					for (int n2=17;n2<57 && n2<test.length;n2++) {
						bLine[n1] = test[n2];
						n1++;
					}
				}
				// If reading or decoding throws, strResponse becomes "err", which is not empty but
				// shorter than 56 characters, so the call returns -1.
				strResponse=new String (test,trueCodePage);
			} catch (Exception e) {strResponse="err";}									

			if (strResponse.equals("")) {
				codeResponse=0;
				bSha=false;
			}					
			else if (strResponse.length() >= 56) {
				codeResponse=1;	
		    	// Characters 14 and 15 of the reply decide the target. "20" sends the line to the
		    	// _b file and sets bSha; any other value goes to the _a file only while bSha is
		    	// false.
		    	if (strResponse.substring(14,16).equals("20")) {
				   	try {
				   		strResponse=strResponse.substring(17,Math.min(57, strResponse.length()))+"\r\n";
				   		bLine[40]=13;
				   		bLine[41]=10;
				   		memoSha.write(bLine);
				   		memoSha.flush();
				   		bSha=true;
				   	} catch (Exception e){
				   		codeResponse=-1;
						return codeResponse;
				   	}	    				

				} else {
					if (!bSha) {
					   	try {
					   		strResponse=strResponse.substring(17,Math.min(57, strResponse.length()))+"\r\n";
					   		bLine[40]=13;
					   		bLine[41]=10;
					   		memoEj.write(bLine);
					   		memoEj.flush();
					   		bSha=false;
					   	} catch (Exception e){
					   		codeResponse=-1;
							return codeResponse;
					   	}
					}
				}
		   	} else {codeResponse=-1;}

			return (codeResponse);
	    }

		
		/**
		 * Must run before claim and enable. It creates the request, error and output queues, loads
		 * defaults, then reads the registry entries, each in its own try, so an unreadable entry
		 * keeps its earlier value. It ends with the state idle, polling off and the VAT rate count
		 * chosen from countryCode.
		 */
		public void open(String deviceName, EventCallbacks callbacks)
				throws JposException {
			// jposEntry and the port settings used later are inherited fields of DeviceService.
			super.open(deviceName, callbacks);
	
			Boolean b = null;
			eventCallbacks=callbacks;
	        
			asyncObjectVector = new Vector();        	
		
			eventErrorQueue = new Vector();
			outputCompleteEventQueue = new Vector();
			_cDU = new epsonCashUtil();
			defineDefaultValue();
	        
			try {
				trueCodePage = ((String)jposEntry.getPropertyValue("printerCodePage"));
				// If the entry cannot be read, trueCodePage stays empty; changeCodePage then fails
				// on the empty charset name and falls back to the platform default encoding.
				if (trueCodePage==null || trueCodePage.equals("")) trueCodePage="Cp437";
			} catch (Exception e){}
			try {
				debugfilelength = ((String)jposEntry.getPropertyValue("debugFileLength"));
				if (debugfilelength==null) debugfilelength="0";
				// A non-numeric value gives 0, which keeps the debug file closed.
				ldebuglength=Long.parseLong(debugfilelength);
			} catch (Exception js)  {ldebuglength=0;}
			
			try {
				debugCfilename = ((String)jposEntry.getPropertyValue("debugCFileName"));
				if (debugCfilename==null) debugCfilename="";
				int resp=-1;
				byte[] newBytes = new byte[debugCfilename.length()];
				newBytes=changeCodePage(trueCodePage, debugCfilename);
				// The native side gets its own debug file name and the same length limit.
				resp=epsonCashUtil.SetDebugFileName(newBytes,ldebuglength);
			} catch (Exception e){}		        
			try {
				debugfilename = ((String)jposEntry.getPropertyValue("debugFileName"));
				if (debugfilename==null) debugfilename="";
			} catch (Exception e){}
			try {
				fpCountryCode = ((String)jposEntry.getPropertyValue("countryCode"));
				if (fpCountryCode==null || fpCountryCode.equals("")) fpCountryCode="01";
				ejFileName = ((String)jposEntry.getPropertyValue("ejFileName"));
				if (ejFileName==null || ejFileName.equals("")) ejFileName="";
				fiscalLogo = ((String)jposEntry.getPropertyValue("fiscalLogo"));	
				if (fiscalLogo==null || fiscalLogo.equals("")) fiscalLogo="XXX";
			} catch (Exception e){}
			try { 
				trailerFileName = ((String)jposEntry.getPropertyValue("trailerFileName"));
				if (trailerFileName==null || trailerFileName=="") trailerFileName="";
			} catch (Exception e){}
			
			try { 
				// A missing or non-Boolean entry throws, which gives false.
				b = (Boolean) jposEntry.getPropertyValue("printQuantityIfOne");
				printQuantityIfOne=b.booleanValue();
			} catch (Exception js) { printQuantityIfOne=false; }
			try {
				// "7" becomes "007", "12" becomes "012", "1234" becomes "123", and an empty or
				// missing value becomes "xxx".
				cashPOSID = ((String)jposEntry.getPropertyValue("cashPOSID"));
				int lenP=0;
				try {
					lenP=cashPOSID.length();
					if (lenP > 3) {
						cashPOSID=cashPOSID.substring(0,3);
					} else if (lenP < 3) {
						if (lenP == 2) {
							cashPOSID="0"+cashPOSID; 
						} else if (lenP == 1) {
							cashPOSID="00"+cashPOSID;
						} else {
							cashPOSID="xxx";
						}
					}
				} catch (Exception e) {cashPOSID="xxx";}

				// A missing Boolean entry leaves its setting at the previous value; the remaining
				// entries are still read.
				b = (Boolean) jposEntry.getPropertyValue("ZDayTotal");
				ZDayTotal=0;
				if (Boolean.TRUE.equals(b)) ZDayTotal=1;
	            	
				b = (Boolean) jposEntry.getPropertyValue("FixedPaymentLine");
				// A present entry replaces the capability; fixedPaymentLine then follows it as 1
				// or 0 for the driver open.
				if (b != null) capPredefinedPaymentLines=b.booleanValue();
				fixedPaymentLine=0;
				if (capPredefinedPaymentLines) fixedPaymentLine=1;
				
				b = (Boolean) jposEntry.getPropertyValue("pollStatus");
				if (b != null) pollStatus=b.booleanValue();
				
				b = (Boolean) jposEntry.getPropertyValue("CapAdditionalLines");
				if (b != null) capAdditionalLines=b.booleanValue();
				
				b = (Boolean) jposEntry.getPropertyValue("CapSubtotal");
				if (b != null) capSubtotal=b.booleanValue();
				// capCheckTotal follows capSubtotal here, and fiscalPrinterInit overwrites both at
				// enable.
				capCheckTotal=capSubtotal;
			} catch (Exception e){}

			mydebug("Jpos method called: open(), arguments: "+deviceName+","+callbacks);
			// Polling is off until setDeviceEnabled starts the thread and sets readerStatus from
			// pollStatus.
			readerStatus=false;
			
			state=JposConst.JPOS_S_IDLE;
		    journalPrinterStatus=1001;
		    // "01" gives 4 VAT rates and anything else 9; vatInfoIsCorrect and setVatValue use
		    // this bound.
		    if (fpCountryCode.equals("01")) {
		    	numVatRates=4;
		    } else {
		    	numVatRates=9;
		    }
		}

		/**
		 * Only marks the service claimed and resets slipSelection to 1; setDeviceEnabled and
		 * release require the flag.
		 */
		public void claim(int timeout) throws JposException {
			mydebug("Jpos method called: claim(), arguments: "+timeout);
			claimed=true;
			slipSelection = 1;
		}
		
		/**
		 * Same exchange as directIO but with a String[] payload and without the enabled check or
		 * logging. For command 0, the first four reply characters become values[0] and the rest
		 * replaces textarr[0]. Other commands send the byte[] payload raw, clear rawIoEnabled and
		 * reload the cached receipt number.
		 */
		public void directIONET(int command,
				   				int[] values,
				   				Object payload) throws JposException {
			if (command==0) { 
				String header = String.valueOf(values[0]);
				String[] textarr;
				textarr = (String[]) payload;
				// Header 1099 sets rawIoEnabled, which keeps endFiscalReceipt from advancing the
				// cached receipt number until a raw write or beginFiscalReceipt clears it.
				if (values[0] == 1099) {
					rawIoEnabled=true;
				}
				String strResponse =epsonCashUtil.Direct_IO(header,textarr[0]);
				if (strResponse.length() < 4) {
					throw new JposException(JposConst.JPOS_E_FAILURE);
				}
				String s=strResponse.substring(0, 4);
				values[0] = Integer.parseInt(s);
				String ss=strResponse.substring(4);
		        textarr[0] = ss;
			} else { 
				byte[] data;
				try {
					data = (byte[]) payload;
				} catch (Exception ex) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				int codeResponse=epsonCashUtil.Raw_IO(command,data);
				if (codeResponse < 0) {
					throw new JposException(JposConst.JPOS_E_FAILURE);
				}
				rawIoEnabled=false;
				getCurrentFiscalRecNum();
			}
				  
		}
	          
		public void directIO(int command,
				  int[] values,
				  Object payload) throws JposException {
			mydebug("Jpos method called: directIO(), arguments: "+command+","+values[0]);
			
			
			if (deviceEnabled) {
				if (command==0) { 
	         // Command 0 sends values[0] as a decimal header with the text of the StringBuffer
	         // payload; any other command number is a raw write of a byte[] payload.
	         String  header=String.valueOf(values[0]);
	         StringBuffer text;
	         text = (StringBuffer) payload;
			   if (values[0] == 1099) {
			   	// Header 1099 sets rawIoEnabled, so endFiscalReceipt stops advancing the cached
			   	// receipt number until a raw write or a new fiscal receipt clears it.
			   	rawIoEnabled=true;
			   }
					String strResponse =epsonCashUtil.Direct_IO(header,text.toString());
					if (strResponse.length() < 4) {
						mydebug("Jpos Exception: JPOS_E_FAILURE");
						throw new JposException(JposConst.JPOS_E_FAILURE);
					}
					// The first 4 characters of the reply are a numeric status returned in
					// values[0]. The rest replaces the text in the caller's buffer.
					String s=strResponse.substring(0, 4);
					values[0] = Integer.parseInt(s);
					String ss=strResponse.substring(4);
	         text.replace(0, text.length(), ss);
			   } else { 
	     	byte[] data;
					try {
						data = (byte[]) payload;
					} catch (Exception ex) {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						// A payload that is not a byte[] fails the cast and is reported as
						// JPOS_E_ILLEGAL.
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
					int codeResponse=epsonCashUtil.Raw_IO(command,data);
					if (codeResponse < 0) {
						mydebug("Jpos Exception: JPOS_E_FAILURE");
						throw new JposException(JposConst.JPOS_E_FAILURE);
					}
			  rawIoEnabled=false;
		      // Raw writes can change the printer's counters without this service knowing, so the
		      // cached receipt number is read again from the printer after each one.
		      getCurrentFiscalRecNum();
			   }
				return;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}

		/**
		 * Passes the level to the printer. A negative reply is thrown like any printer error, and
		 * getCheckHealthText returns the printer's own text afterwards.
		 */
		public void checkHealth(int level) throws JposException {
			mydebug("Jpos method called: chackHealth(), arguments: "+level);
			
			if (deviceEnabled) {
				resetErrorLevel();
				int	codeResponse=epsonCashUtil.CheckPrinterHealth(level);
				if (codeResponse < 0) {
					int typeError=getCodeError(codeResponse);
					int cRes=-codeResponse;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					} else {
						mydebug("Jpos Exception: "+typeError);
						throw new JposException(typeError);
					}
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		
		/**
		 * Requires claim. Enabling from disabled clears queued status events, opens the driver,
		 * reads the printer, journal and receipt states, and restarts polling. Every enabling
		 * call, even when already enabled, then reads the model code, copies journal data for
		 * country "03" when the download state is 4, and reloads the receipt number. Disabling
		 * closes the driver and stops polling.
		 */
		public void setDeviceEnabled(boolean enabled) throws JposException {
			mydebug("Jpos method called: setDeviceEnabled(), arguments: "+enabled);
			
			if (claimed) {
				int codeResponse=-1;
				if (enabled && !deviceEnabled) {				    
					eventsStatusUpdateQueue.clear();
					codeResponse=fiscalPrinterInit();
					if (codeResponse < 0) {
						// -2 from the open is thrown as extended 201, logged as cover open. Any
						// other failure queues a power-off event when notification is on and
						// throws JPOS_E_NOSERVICE, leaving deviceEnabled false.
						if (codeResponse == -2) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
							throw new JposException(JposConst.JPOS_E_EXTENDED, 201);
						} else {
							if (powerNotify==JposConst.JPOS_PN_ENABLED 
								&& !(powerPrinterStatus==JposConst.JPOS_SUE_POWER_OFF_OFFLINE)) {
		 						StatusUpdateEvent sue = new StatusUpdateEvent(this,JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
		 						powerPrinterStatus=JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
		 						eventsStatusUpdateQueue.add(sue);
		 						mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
							}
							mydebug("Jpos Exception: JPOS_E_NOSERVICE");
							throw new JposException(JposConst.JPOS_E_NOSERVICE);
						}
					}
					printerState=getInitialPrinterState();
					codeResponse=epsonCashUtil.GetJournalState();
					journalPrinterStatus=decodeJrnResponse(codeResponse);
					codeResponse=epsonCashUtil.GetReceiptState();
					receiptPrinterStatus=decodeRecResponse(codeResponse);
					// An older polling thread is interrupted and ends at its next sleep. The new
					// thread takes readerStatus from pollStatus, so with pollStatus false it exits
					// at once, and slip statuses and paper events are then never updated.
					if (eSU != null) eSU.interrupt();
					eSU = new eventsStateUpdateHandler(this);
					readerStatus=pollStatus;
					eSU.start();					
				}
				deviceEnabled=enabled;
				if (!deviceEnabled) {
					// Also runs when the service was already disabled; powerState becomes unknown
					// and polling stops after its current sleep.
					epsonCashUtil.ClosePrinterDriver();
					powerState=JposConst.JPOS_PS_UNKNOWN;
					readerStatus=false;
				} else {
	        	    String strresp="";
	        	    String  model="";
	        	    int len=0;
	        	    strresp=epsonCashUtil.GetPrinterInformation();
	        	     try {
	        	         len=strresp.length();
	        	     } catch (Exception e) {len=0;}
	        	     if (len > 0) { 
	        	         try {
	        	        	 model=strresp.substring(0,2);
	        	         } catch (Exception e){model="";}        	         
	        	         // Model "03" turns on every slip capability; any other non-empty
	        	         // information turns them off. An empty reply leaves them as they were.
	        	         if (model.equals("03")) {
	        	        	 capSlpFiscalDocument=true;
	        	        	 capSlpPresent=true;
	        	        	 capSlpEmptySensor=true;
	        	        	 capSlpFullSlip=true;
	        	        	 capSlpNearEndSensor=true;
	        	         } else {
	        	        	 capSlpFiscalDocument=false;
	        	        	 capSlpPresent=false;
	        	        	 capSlpEmptySensor=false;
	        	        	 capSlpFullSlip=false;
	        	        	 capSlpNearEndSensor=false;
	        	         }
	        	     }
	        	
					if (fpCountryCode.equals("03")) {
						int resp=-1;
						resp=epsonCashUtil.GetEJDownloadState();
						// Download state 4 starts a full copy of the last closure's journal; a
						// failed copy throws extended 206, logged as missing devices, and
						// deviceEnabled stays true.
						if (resp==4){
							int response=-1;
							response=memoEJFileEnabled();
							if (response < 0) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
								throw new JposException(JposConst.JPOS_E_EXTENDED, 206);
							}
						}
					}
					getCurrentFiscalRecNum();
				}				
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}

		/**
		 * Returns the printer's text for the last health check without checking it.
		 */
		public String getCheckHealthText() throws JposException {
			mydebug("Jpos method called: getCheckHealthText()");
			
			String	retValue = "";
			if (deviceEnabled) {
				retValue=epsonCashUtil.GetCheckPrinterHealthText();
				return retValue;
			} else {
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);			
			}
		}

		/**
		 * Releases first if claimed, then marks the state closed. The queues and threads are not
		 * touched here.
		 */
		public void close() throws JposException {
			mydebug("Jpos method called: close()");
			if (claimed)  release();
			state=JposConst.JPOS_S_CLOSED;
		}

		/**
		 * Stops polling and disables the device before dropping the claim; when the service is not
		 * claimed it does nothing.
		 */
		public void release() throws JposException {
			mydebug("Jpos method called: release()");
			if (claimed) {
				readerStatus=false;
				if (deviceEnabled) { setDeviceEnabled(false); }
				claimed=false;
		    }
		}
		
		/**
		 * Allowed only from state 1. The parameter, widened to long, goes to the printer, and
		 * success moves printerState to 5, the state in which polling reads slip codes.
		 */
		public void beginFiscalDocument(int param) throws JposException {
			mydebug("Jpos method called: beginFiscalDocument(), arguments: "+param);
			
			if (deviceEnabled) { 
				if (printerState== 1) {	///// MONITOR
					resetErrorLevel();					
					long lparam;
					try {
						lparam=(long)param;
					} catch (Exception e){lparam=0;}
					int codeResponse=epsonCashUtil.BeginFiscalDocument(lparam, 0);
					if (codeResponse < 0) {
						int typeError=getCodeError(codeResponse);
						int cRes=-codeResponse;
						if (cRes > 10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					} else {
						printerState = 5;	///// DOCUMENT
						return;
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);			
			}
		}
				
		/**
		 * Allowed only from state 1. For receipt type 7 a fixed additional header is sent first.
		 * Then the receipt opens with header flag 1 when param is true. Both pending lines are
		 * cleared even if the open fails. Success moves printerState to 2 and, except for type 7,
		 * reloads the receipt number.
		 */
		public void beginFiscalReceipt(boolean param) throws JposException {
			mydebug("Jpos method called: beginFiscalReceipt(), arguments: "+param);
			
			if (deviceEnabled) { 
				if (printerState== 1) {	///// MONITOR
					// Opening a fiscal receipt ends any raw I/O session, so endFiscalReceipt will
					// advance the cached receipt number again.
					rawIoEnabled=false;
					// refund receipt
					if (fiscalReceiptType == 7) {
						resetErrorLevel();
						String strReso="PRATICA DI RESO";
						byte[] newBytes = new byte[strReso.length()];
						newBytes=changeCodePage(trueCodePage, strReso);
						int codeResponse=epsonCashUtil.SetAdditionalHeader(newBytes);
						if (codeResponse < 0) {
							int typeError=getCodeError(codeResponse);
							int cRes=-codeResponse;
							if (cRes > 10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
							} else {
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
					}

					int header=0;
					if (param) header=1;
					resetErrorLevel();					
					int codeResponse=epsonCashUtil.BeginFiscalRec(header);
					preLine="";
					postLine="";
					if (codeResponse < 0) {
						int typeError=getCodeError(codeResponse);
						int cRes=-codeResponse;
						if (cRes > 10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					} else {
						printerState = 2;	///// RECEIPT
						if (fiscalReceiptType != 7) getCurrentFiscalRecNum();
						return;
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);			
			}
		}

		/**
		 * capFixedOutput is false, and this always throws JPOS_E_ILLEGAL.
		 */
		public void beginFixedOutput(int param, int param1) throws JposException {
			mydebug("Jpos method called: beginFixedOutput(), arguments: "+param+","+param1);
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);			
		}


  /**
   * Asks the printer to accept a slip, then waits in 100 ms steps for slipPrinterStatus to reach
   * 0, 5 or 7. That value changes only while the polling thread runs and printerState is 5, so
   * with polling off or in another state the last value stays and the wait runs to its deadline.
   */
  public void beginInsertion(int Timeout) throws JposException
  {
    mydebug("Jpos method called: beginInsertion(), arguments: "+Timeout);

    if(deviceEnabled)
    {
      if(!capSlpPresent || !capSlpFiscalDocument)
      {
        // The function is not defined for this slp printer.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }

      int res = 0;
      int cRes = 0;
      long micTimeout = 0L;

      resetErrorLevel();

      try
      {
        // JPOS_FOREVER becomes 999999, so the wait is bounded at about 16.7 minutes; the same
        // value goes to the printer.
        if(Timeout == JposConst.JPOS_FOREVER) Timeout = 999999;
        micTimeout = (long)Timeout;
      }
      catch(Exception e)
      {
        micTimeout = 0L;
      }


      res = epsonCashUtil.BeginInsertion(micTimeout);

      if(res < 0)
      {
        int typeError = getCodeError(res);
        cRes = -res;
        if(cRes > 10)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
          throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
        }
        else
        {
          mydebug("Jpos Exception: "+typeError);
          throw new JposException(typeError);
        }
      }

      // wait until the slip status reports paper present, cover open or insertion timeout
      long deadline = System.currentTimeMillis() + micTimeout;
      while(slipPrinterStatus != 0 &&
            slipPrinterStatus != 5 &&
            slipPrinterStatus != 7 &&
            System.currentTimeMillis() < deadline)
      {

        // The loop also ends once Timeout milliseconds have passed, which is reported as a
        // timeout. Sleeping between checks keeps the wait from hogging the CPU.
        try
        {
         Thread.sleep(100);
        }
        catch(Exception ie){}
      }

      // Status 0 (paper present) returns normally; any status other than 0 or 5 is a timeout.
      switch(slipPrinterStatus)
      {
        case 0:
          break;
        case 5:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
        case 7:
        default:
          mydebug("Jpos Exception: JPOS_E_TIMEOUT");
          throw new JposException(JposConst.JPOS_E_TIMEOUT);
      }

    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * capItemList is false, and this always throws JPOS_E_ILLEGAL.
   */
  public void beginItemList(int VatID) throws JposException
  {
    mydebug("Jpos method called: beginItemList(), arguments: "+VatID);

    // The function is not defined for this fiscal printer.
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  /**
   * Requires capNonFiscalMode and the monitor state. Success moves to FPTR_PS_NONFISCAL, the value
   * 9 that printNormal accepts and that sends normal text as non-fiscal lines.
   */
  public void beginNonFiscal() throws JposException
  {
    mydebug("Jpos method called: beginNonFiscal()");

    if(deviceEnabled)
    {
      if(capNonFiscalMode)
      {
        int res = 0;
        int cRes = 0;

        if(printerState != FiscalPrinterConst.FPTR_PS_MONITOR)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        }

        resetErrorLevel();

        res = epsonCashUtil.BeginNonFiscal();

        if(res < 0)
        {
          int typeError = getCodeError(res);
          cRes = -res;
          if(cRes > 10)
          {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
          }
          else
          {
            mydebug("Jpos Exception: "+typeError);
            throw new JposException(typeError);
          }
        }

        printerState = FiscalPrinterConst.FPTR_PS_NONFISCAL;
      }
      else
      {
        // The function is not defined for this fiscal printer.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Same protocol as beginInsertion and the same dependence on the polling thread. Here the wait
   * ends on 5, 6 or 8, and only 6 returns normally.
   */
  public void beginRemoval(int Timeout) throws JposException
  {
    mydebug("Jpos method called: beginRemoval(), arguments: "+Timeout);

    if(deviceEnabled)
    {
      if(!capSlpPresent || !capSlpFiscalDocument)
      {
        // The function is not defined for this slp printer.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }

      int res = 0;
      int cRes = 0;
      long micTimeout = 0L;

      resetErrorLevel();

      try
      {
        if(Timeout == JposConst.JPOS_FOREVER) Timeout = 999999;
        micTimeout = (long)Timeout;
      }
      catch(Exception e)
      {
        micTimeout = 0L;
      }

      res = epsonCashUtil.BeginRemoval(micTimeout);

      if(res < 0)
      {
        int typeError = getCodeError(res);
        cRes = -res;
        if(cRes > 10)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
          throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
        }
        else
        {
          mydebug("Jpos Exception: "+typeError);
          throw new JposException(typeError);
        }
      }

      // wait until the slip status reports cover open, paper removed or removal timeout
      long deadline = System.currentTimeMillis() + micTimeout;
      while(slipPrinterStatus != 5 &&
            slipPrinterStatus != 6 &&
            slipPrinterStatus != 8 &&
            System.currentTimeMillis() < deadline)
      {

        try
        {
         Thread.sleep(100);
        }
        catch(Exception ie){}
      }

      switch(slipPrinterStatus)
      {
        case 6:
          break;
        case 5:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
        case 8:
        default:
          mydebug("Jpos Exception: JPOS_E_TIMEOUT");
          throw new JposException(JposConst.JPOS_E_TIMEOUT);
      }

    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Requires capTrainingMode and the monitor state. When the printer already reports training
   * mode, it returns without sending anything, so a second call does not fail.
   */
  public void beginTraining() throws JposException
  {
    mydebug("Jpos method called: beginTraining()");

    if(deviceEnabled)
    {
      if(capTrainingMode)
      {
        int res = 0;
        int cRes = 0;
        boolean actTrainingMode = true;

        if(printerState != FiscalPrinterConst.FPTR_PS_MONITOR)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        }

        resetErrorLevel();

        actTrainingMode = getTrainingModeActive();

        if(actTrainingMode) return;

        res = epsonCashUtil.BeginTraining();

        if(res < 0)
        {
          int typeError = getCodeError(res);
          cRes = -res;
          if(cRes > 10)
          {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
          }
          else
          {
            mydebug("Jpos Exception: "+typeError);
            throw new JposException(typeError);
          }
        }

      }
      else
      {
        // The function is not defined for this fiscal printer.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Only resets errorLevel to 1; no printer call is made and no queue is touched.
   */
  public void clearError() throws JposException
  {
    mydebug("Jpos method called: clearError()");

    if(deviceEnabled)
    {
      resetErrorLevel();
      return;
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Drops queued requests and queued error events, but not output complete or status events. Each
   * block locks the Vector itself, which is the monitor Vector's own methods use. There is no
   * enabled check, but open must have created the vectors.
   */
  public void clearOutput() throws JposException
  {
    mydebug("Jpos method called: clearOutput()");

    synchronized(asyncObjectVector)
    {
      asyncObjectVector.clear();
      // the device goes idle; queue a status update event if one was requested
      state = JposConst.JPOS_S_IDLE;
      if(flagWhenIdle)
      {
        StatusUpdateEvent sue = new StatusUpdateEvent(this, state);
        eventsStatusUpdateQueue.add(sue);
        mydebug("Status update event: JPOS_S_IDLE");
      }
    }
    synchronized(eventErrorQueue)
    {
      eventErrorQueue.clear();
    }

  }

  /**
   * Allowed only in the document state that beginFiscalDocument sets; success returns to monitor.
   */
  public void endFiscalDocument() throws JposException
  {
    mydebug("Jpos method called: endFiscalDocument()");

    if(deviceEnabled)
    {
      int res = 0;
      int cRes = 0;

      if(printerState != FiscalPrinterConst.FPTR_PS_FISCAL_DOCUMENT)
      {
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
      }

      resetErrorLevel();

      res = epsonCashUtil.EndFiscalDocument();

      if(res < 0)
      {
        int typeError = getCodeError(res);
        cRes = -res;
        if(cRes > 10)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
          throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
        }
        else
        {
          mydebug("Jpos Exception: "+typeError);
          throw new JposException(typeError);
        }
      }

      printerState = FiscalPrinterConst.FPTR_PS_MONITOR;

    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Allowed only in the ending state, which printRecTotal, printRecNotPaid, printRecSubtotal and
   * printRecVoid can reach. checkEndJrnRec runs first, so paper warnings are queued and one event
   * fired before the receipt closes. Success returns to monitor.
   */
  public void endFiscalReceipt(boolean PrintHeader) throws JposException
  {
    mydebug("Jpos method called: endFiscalReceipt(), arguments: "+PrintHeader);

    if(deviceEnabled)
    {
      int res = 0;
      int cRes = 0;
      int header = 0;

      if(printerState != FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING)
      {
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
      }

      if(PrintHeader) header = 1;

      resetErrorLevel();
      checkEndJrnRec();
      res = epsonCashUtil.EndFiscalRec(header);

      if(res < 0)
      {
        int typeError = getCodeError(res);
        cRes = -res;
        if(cRes > 10)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
          throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
        }
        else
        {
          mydebug("Jpos Exception: "+typeError);
          throw new JposException(typeError);
        }
      }

      printerState = FiscalPrinterConst.FPTR_PS_MONITOR;

      if(!rawIoEnabled)
      {
        try
        {
          int currNum = 0;
          int nextNum = 0;
          String sNextNum = "";

          // Advances the cached number locally by one, without asking the printer: "0041" becomes
          // "0042", "9999" becomes "10000", and a non-numeric cache is left unchanged.
          currNum = Integer.parseInt(fiscalRecNumber);
          nextNum = currNum + 1;
          DecimalFormat formatter = new DecimalFormat("0000");
          sNextNum = formatter.format(nextNum);
          fiscalRecNumber = sNextNum;
        }
        catch(Exception e){}
      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * capFixedOutput is false, and this always throws JPOS_E_ILLEGAL.
   */
  public void endFixedOutput() throws JposException
  {
    mydebug("Jpos method called: endFixedOutput()");

    // The function is not defined for this fiscal printer.
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  /**
   * After the printer confirms, the last polled slip status decides: 5 throws cover open, 7 throws
   * slip empty, and others pass.
   */
  public void endInsertion() throws JposException
  {
    mydebug("Jpos method called: endInsertion()");

    if(deviceEnabled)
    {
      if(!capSlpPresent || !capSlpFiscalDocument)
      {
        // The function is not defined for this slp printer.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }

      int res = 0;
      int cRes = 0;

      resetErrorLevel();

      res = epsonCashUtil.EndInsertion();

      if(res < 0)
      {
        int typeError = getCodeError(res);
        cRes = -res;
        if(cRes > 10)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
          throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
        }
        else
        {
          mydebug("Jpos Exception: "+typeError);
          throw new JposException(typeError);
        }
      }

      switch(slipPrinterStatus)
      {
        case 5:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
        case 7:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY);
      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * capItemList is false, and this always throws JPOS_E_ILLEGAL.
   */
  public void endItemList() throws JposException
  {
    mydebug("Jpos method called: endItemList()");

    // The function is not defined for this fiscal printer.
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  /**
   * Requires capNonFiscalMode and the non-fiscal state. checkEndJrnRec runs before the document
   * closes so paper warnings are delivered, and success returns to monitor.
   */
  public void endNonFiscal() throws JposException
  {
    mydebug("Jpos method called: endNonFiscal()");

    if(deviceEnabled)
    {
      if(capNonFiscalMode)
      {
        int res = 0;
        int cRes = 0;

        if(printerState != FiscalPrinterConst.FPTR_PS_NONFISCAL)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        }

        resetErrorLevel();
        checkEndJrnRec();

        res = epsonCashUtil.EndNonFiscal();

        if(res < 0)
        {
          int typeError = getCodeError(res);
          cRes = -res;
          if(cRes > 10)
          {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
          }
          else
          {
            mydebug("Jpos Exception: "+typeError);
            throw new JposException(typeError);
          }
        }

        printerState = FiscalPrinterConst.FPTR_PS_MONITOR;
      }
      else
      {
        // The function is not defined for this fiscal printer.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * After the printer confirms, the last polled slip status 5 throws cover open and 9 throws slip
   * form; others pass.
   */
  public void endRemoval() throws JposException
  {
    mydebug("Jpos method called: endRemoval()");

    if(deviceEnabled)
    {
      if(!capSlpPresent || !capSlpFiscalDocument)
      {
        // The function is not defined for this slp printer.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }

      int res = 0;
      int cRes = 0;

      resetErrorLevel();

      res = epsonCashUtil.EndRemoval();

      if(res < 0)
      {
        int typeError = getCodeError(res);
        cRes = -res;
        if(cRes > 10)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
          throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
        }
        else
        {
          mydebug("Jpos Exception: "+typeError);
          throw new JposException(typeError);
        }
      }

      switch(slipPrinterStatus)
      {
        case 5:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
        case 9:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_FORM");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_SLP_FORM);
      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Requires capTrainingMode and the monitor state. When training mode is not active it returns
   * without sending anything.
   */
  public void endTraining() throws JposException
  {
    mydebug("Jpos method called: endTraining()");

    if(deviceEnabled)
    {
      if(capTrainingMode)
      {
        int res = 0;
        int cRes = 0;
        boolean actTrainingMode = false;

        if(printerState != FiscalPrinterConst.FPTR_PS_MONITOR)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        }

        resetErrorLevel();

        actTrainingMode = getTrainingModeActive();

        if(!actTrainingMode) return;

        res = epsonCashUtil.EndTraining();

        if(res < 0)
        {
          int typeError = getCodeError(res);
          cRes = -res;
          if(cRes > 10)
          {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
          }
          else
          {
            mydebug("Jpos Exception: "+typeError);
            throw new JposException(typeError);
          }
        }

      }
      else
      {
        // The function is not defined for this fiscal printer.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Fixed at 4 by defineDefaultValue; readable only while enabled.
   */
  public int getAmountDecimalPlace() throws JposException
  {
    mydebug("Jpos method called: getAmountDecimalPlace()");

    if(deviceEnabled)
    {
      return amountDecimalPlace;
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Readable in any state, even before open.
   */
  public boolean getAsyncMode() throws JposException
  {
    mydebug("Jpos method called: getAsyncMode()");

    return(asyncMode);
  }

  /**
   * After enabling, this reflects the driver open result (2 or more) instead of the
   * CapAdditionalLines registry entry.
   */
  public boolean getCapAdditionalLines() throws JposException
  {
    mydebug("Jpos method called: getCapAdditionalLines()");

    return capAdditionalLines;
  }

  public boolean getCapAmountAdjustment() throws JposException
  {
    mydebug("Jpos method called: getCapAmountAdjustment()");

    return capAmountAdjustment;
  }

  public boolean getCapAmountNotPaid() throws JposException
  {
    mydebug("Jpos method called: getCapAmountNotPaid()");

    return capAmountNotPaid;
  }

  /**
   * After enabling, this is true when the driver open returned 1 or more; setCheckTotal depends on
   * it.
   */
  public boolean getCapCheckTotal() throws JposException
  {
    mydebug("Jpos method called: getCapCheckTotal()");

    return capCheckTotal;
  }

  public boolean getCapCoverSensor() throws JposException
  {
    mydebug("Jpos method called: getCapCoverSensor()");

    return capCoverSensor;
  }

  public boolean getCapDoubleWidth() throws JposException
  {
    mydebug("Jpos method called: getCapDoubleWidth()");

    return capDoubleWidth;
  }

  public boolean getCapDuplicateReceipt() throws JposException
  {
    mydebug("Jpos method called: getCapDuplicateReceipt()");

    return capDuplicateReceipt;
  }

  public boolean getCapFixedOutput() throws JposException
  {
    mydebug("Jpos method called: getCapFixedOutput()");

    return capFixedOutput;
  }

  public boolean getCapHasVatTable() throws JposException
  {
    mydebug("Jpos method called: getCapHasVatTable()");

    return capHasVatTable;
  }

  /**
   * Default true, false while an enable fails, then true again after a successful driver open.
   */
  public boolean getCapIndependentHeader() throws JposException
  {
    mydebug("Jpos method called: getCapIndependentHeader()");

    return capIndependentHeader;
  }

  public boolean getCapItemList() throws JposException
  {
    mydebug("Jpos method called: getCapItemList()");

    return capItemList;
  }

  public boolean getCapJrnEmptySensor() throws JposException
  {
    mydebug("Jpos method called: getCapJrnEmptySensor()");

    return capJrnEmptySensor;
  }

  public boolean getCapJrnNearEndSensor() throws JposException
  {
    mydebug("Jpos method called: getCapJrnNearEndSensor()");

    return capJrnNearEndSensor;
  }

  public boolean getCapJrnPresent() throws JposException
  {
    mydebug("Jpos method called: getCapJrnPresent()");

    return capJrnPresent;
  }

  public boolean getCapNonFiscalMode() throws JposException
  {
    mydebug("Jpos method called: getCapNonFiscalMode()");

    return capNonFiscalMode;
  }

  public boolean getCapOrderAdjustmentFirst() throws JposException
  {
    mydebug("Jpos method called: getCapOrderAdjustmentFirst()");

    return capOrderAdjustmentFirst;
  }

  public boolean getCapPercentAdjustment() throws JposException
  {
    mydebug("Jpos method called: getCapPercentAdjustment()");

    return capPercentAdjustment;
  }

  /**
   * After enabling, true only when the driver open returned 3 or more.
   */
  public boolean getCapPositiveAdjustment() throws JposException
  {
    mydebug("Jpos method called: getCapPositiveAdjustment()");

    return capPositiveAdjustment;
  }

  public boolean getCapPowerLossReport() throws JposException
  {
    mydebug("Jpos method called: getCapPowerLossReport()");

    return capPowerLossReport;
  }

  /**
   * 1 by default. setPowerNotify accepts 1 only while this is non-zero.
   */
  public int getCapPowerReporting() throws JposException
  {
    mydebug("Jpos method called: getCapPowerReporting()");
    return capPowerReporting;
  }

  /**
   * Default true; a present FixedPaymentLine registry entry replaces it, and
   * getPredefinedPaymentLines refuses when it is false.
   */
  public boolean getCapPredefinedPaymentLines() throws JposException
  {
    mydebug("Jpos method called: getCapPredefinedPaymentLines()");

    return capPredefinedPaymentLines;
  }

  public boolean getCapRecEmptySensor() throws JposException
  {
    mydebug("Jpos method called: getCapRecEmptySensor()");

    return capRecEmptySensor;
  }

  public boolean getCapRecNearEndSensor() throws JposException
  {
    mydebug("Jpos method called: getCapRecNearEndSensor()");

    return capRecNearEndSensor;
  }

  public boolean getCapRecPresent() throws JposException
  {
    mydebug("Jpos method called: getCapRecPresent()");

    return capRecPresent;
  }

  public boolean getCapReceiptNotPaid() throws JposException
  {
    mydebug("Jpos method called: getCapReceiptNotPaid()");

    return capReceiptNotPaid;
  }

  public boolean getCapRemainingFiscalMemory() throws JposException
  {
    mydebug("Jpos method called: getCapRemainingFiscalMemory()");

    return capRemainingFiscalMemory;
  }

	
	//Props getters
	public boolean getCapReservedWord() throws JposException {
		// The reserved word itself is fixed at "TOTALE" and returned by getReservedWord.
		this.mydebug("Jpos method called: getCapReservedWord()");
		return this.capReservedWord;		
	}

	public boolean getCapSetHeader() throws JposException {
		this.mydebug("Jpos method called: getCapSetHeader()");
		return this.capSetHeader;		
	}

	public boolean getCapSetPOSID() throws JposException {
		this.mydebug("Jpos method called: getCapSetPOSID()");
		return this.capSetPOSID;
	}

	public boolean getCapSetStoreFiscalID() throws JposException {
		this.mydebug("Jpos method called: getCapSetStoreFiscalID()");
		return this.capSetStoreFiscalID;
	}

	public boolean getCapSetTrailer() throws JposException {
		this.mydebug("Jpos method called: getCapSetTrailer()");
		return this.capSetTrailer;
	}

	public boolean getCapSetVatTable() throws JposException {
		this.mydebug("Jpos method called: getCapSetVatTable()");
		return this.capSetVatTable;
	}

	/**
	 * The slip capabilities are false until an enable reads model code "03".
	 */
	public boolean getCapSlpEmptySensor() throws JposException {
		this.mydebug("Jpos method called: getCapSlpEmptySensor()");
		return capSlpEmptySensor;
	}

	/**
	 * Gates beginInsertion, beginRemoval, endInsertion, endRemoval and getData indexes 18 and 19.
	 */
	public boolean getCapSlpFiscalDocument() throws JposException {
		this.mydebug("Jpos method called: getCapSlpFiscalDocument()");
		return capSlpFiscalDocument;
	}

	public boolean getCapSlpFullSlip() throws JposException {
		this.mydebug("Jpos method called: getCapSlpFullSlip()");
		return capSlpFullSlip;
	}

	public boolean getCapSlpNearEndSensor() throws JposException {
		this.mydebug("Jpos method called: getCapSlpNearEndSensor()");
		return capSlpNearEndSensor;
	}

	public boolean getCapSlpPresent() throws JposException {
		this.mydebug("Jpos method called: getCapSlpPresent()");
		return capSlpPresent;
	}

	public boolean getCapSlpValidation() throws JposException {
		this.mydebug("Jpos method called: getCapSlpValidation()");
		return capSlpValidation;
	}

	public boolean getCapSubAmountAdjustment() throws JposException {
		this.mydebug("Jpos method called: getCapSubAmountAdjustment()");
		return capSubAmountAdjustment;
	}

	public boolean getCapSubPercentAdjustment() throws JposException {
		this.mydebug("Jpos method called: getCapSubPercentAdjustment()");
		return capSubPercentAdjustment;
	}

	/**
	 * After enabling, this follows the driver open result; printRecSubtotal refuses while it is
	 * false.
	 */
	public boolean getCapSubtotal() throws JposException {
		this.mydebug("Jpos method called: getCapSubtotal()");
		return capSubtotal;
	}

	public boolean getCapTrainingMode() throws JposException {
		this.mydebug("Jpos method called: getCapTrainingMode()");
		return capTrainingMode;
	}

	public boolean getCapValidateJournal() throws JposException {
		this.mydebug("Jpos method called: getCapValidateJournal()");
		return capValidateJournal;
	}

	public boolean getCapXReport() throws JposException {
		this.mydebug("Jpos method called: getCapXReport()");
		return capXReport;
	}

	public boolean getCheckTotal() throws JposException {
		this.mydebug("Jpos method called: getCheckTotal()");
		return checkTotal;
	}

	/**
	 * Returns the fixed default 8. The countryCode registry entry goes to fpCountryCode, which
	 * this getter does not read.
	 */
	public int getCountryCode() throws JposException {
		this.mydebug("Jpos method called: getCountryCode()");
		return countryCode;
	}

	public boolean getCoverOpen() throws JposException {
		this.mydebug("Jpos method called: getCoverOpen()");
		boolean RetFlag = false;
		// a disabled device reports the cover as closed
		if (this.deviceEnabled) {
			//resetErrorLevel
			this.resetErrorLevel();
			// Native state 0 is read as cover open. A negative code is an error and is thrown; any
			// other value reports closed.
			int codeResponse = epsonCashUtil.GetPrinterState();
			if(codeResponse < 0) {
				int typeError = this.getCodeError(codeResponse);				
				int cRes = -codeResponse;
	    		if(cRes > 10) {
	    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
	    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
	    		}else {								    		
	    			this.mydebug("Jpos Exception: " + typeError);
	    			throw new JposException(typeError);
	    		}				
			}
			if(codeResponse == 0) {
				RetFlag = true;
			}			
		}
		return RetFlag;
	}
	
	/**
	 * Writes data[0] only when the printer returns text. Otherwise codeResponse stays -1, which
	 * getCodeError maps to 106, so an empty reply and an index with no case both throw 106.
	 * optArgs[0] is logged, so optArgs must hold at least one element.
	 */
	public void getData(int index, int[] optArgs, String[] data) throws JposException {		
		this.mydebug("Jpos method called: getData(), arguments: " + index + "," + optArgs[0] );
		if (this.deviceEnabled) {			
			String myDatas = "";
			int codeResponse = -1;			
			switch (index) {				
			case 1:
				// only available while a fiscal receipt is in progress
				if((this.printerState == 2) || 
						(this.printerState == 4) ||
						(this.printerState == 3)){
					myDatas = epsonCashUtil.GetCurrentTotal();
					if (!myDatas.equals("")) {
						data[0] = myDatas; 
						codeResponse = 1;
					}
				}				
				break;
			case 2:
				myDatas = epsonCashUtil.GetDailyTotal();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 3:
				myDatas = epsonCashUtil.GetFiscalRecNumber();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 4:
				myDatas = epsonCashUtil.GetRefundTotal();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 5:
				if((this.printerState == 2) ||
						(this.printerState == 3)){
					myDatas = epsonCashUtil.GetNotPaidAmount();
					if (!myDatas.equals("")) {
						data[0] = myDatas; 
						codeResponse = 1;
					}
				}				
				break;
			case 6:
				myDatas = epsonCashUtil.GetFiscalRecVoidNumber();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 7:
				myDatas = epsonCashUtil.GetZreportNumber();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 8:
				myDatas = epsonCashUtil.GetGrandTotal();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 9:
				myDatas = epsonCashUtil.GetFiscal_ID();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 10:
				myDatas = epsonCashUtil.GetFirmware();
				if (myDatas.length() > 0) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 18:
				if(this.capSlpFiscalDocument){
					myDatas = epsonCashUtil.GetFiscalDocNumber();
					if (!myDatas.equals("")) {
						data[0] = myDatas; 
						codeResponse = 1;
					}
				}				
				break;
			case 19:
				if(this.capSlpFiscalDocument){
					myDatas = epsonCashUtil.GetFiscalDocVoidNumber();
					if (!myDatas.equals("")) {
						data[0] = myDatas; 
						codeResponse = 1;
					}
				}
				break; 
			case 20:
				// Returns the cached next number minus one as four digits: "0042" gives "0041". A
				// cached "0000" gives "-0001". An unparsable cache gives an empty string that is
				// still reported as found.
				int nextNum = 0;
				String sNextNum = "";
				if (this.isFiscalRecNumOk)
				{
					try
					{
						nextNum = Integer.parseInt(this.fiscalRecNumber);
						
						nextNum  = nextNum - 1; //returns last fiscal rec num
						
						DecimalFormat df = new DecimalFormat( "0000" );
						sNextNum = df.format(nextNum);
					}catch(Exception ex){}
					
					data[0] = sNextNum;
					codeResponse = 1;
				}else
				{
					// reload the cached fiscal receipt number
					this.getCurrentFiscalRecNum();
					if (this.isFiscalRecNumOk)
					{
						try
						{
							data[0] = new DecimalFormat( "0000" ).format(Integer.parseInt(this.fiscalRecNumber) - 1);
						}catch(Exception ex)
						{
							data[0] = "";
						}
						codeResponse = 1;
					}
				}
				break;
			case 21:
				myDatas = epsonCashUtil.GetDailyFiscalRecVoidNumber();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 24:
				myDatas = epsonCashUtil.GetDailyNonFiscalRecNumber();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
			case 28:
				myDatas = epsonCashUtil.GetDescriptionMaxLenght();
				if (!myDatas.equals("")) {
					data[0] = myDatas; 
					codeResponse = 1;
				}
				break;
				
			}//end case
			if (codeResponse < 0) {
				int typeError = this.getCodeError(codeResponse);				
				int cRes = -codeResponse;
	    		if(cRes > 10) {
	    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
	    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
	    		}else {								    		
	    			this.mydebug("Jpos Exception: " + typeError);
	    			throw new JposException(typeError);
	    		}
			}
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	
	/**
	 * Returns the printer date as DDMMYYYY plus hhmm after reordering the printer's reply with
	 * convertDateFromNativeLib. An empty or unconvertible reply throws 106, logged as
	 * JPOS_E_ILLEGAL.
	 */
	public void getDate(String[] date) throws JposException {
		this.mydebug("Jpos method called: getDate()");
		if (this.deviceEnabled) {			
			String strResponse = "";
			strResponse = epsonCashUtil.GetPrinterDate();
			if (!strResponse.equals("")) {
				strResponse = this.convertDateFromNativeLib(strResponse);
				if (strResponse.equals(""))
				{
					this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106);
				}
				
				date[0] = strResponse;
				return;
			}else{
				this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	
	/**
	 * Any positive day state counts as opened. setDate and the header, trailer, POS ID and VAT
	 * setters refuse with 106 while it is true.
	 */
	public boolean getDayOpened() throws JposException {
		this.mydebug("Jpos method called: getDayOpened()");
		if (this.deviceEnabled) {
			//resetErrorLevel
			this.resetErrorLevel();
			int codeResponse = epsonCashUtil.GetFiscalDayState();
			boolean RetFlag = false;
			if(codeResponse < 0) {
				int typeError = this.getCodeError(codeResponse);				
				int cRes = -codeResponse;
	    		if(cRes > 10) {
	    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
	    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
	    		}else {								    		
	    			this.mydebug("Jpos Exception: " + typeError);
	    			throw new JposException(typeError);
	    		}				
			}else {
				RetFlag = (codeResponse > 0);
			}	
			return RetFlag;
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	
	public int getDescriptionLength() throws JposException {
		this.mydebug("Jpos method called: getDescriptionLength()");
		return this.descriptionLength;
	}
	
	
	public boolean getDuplicateReceipt() throws JposException {
		this.mydebug("Jpos method called: getDuplicateReceipt()");
		return this.duplicateReceipt;
	}
	
	
	public int getErrorLevel() throws JposException {
		this.mydebug("Jpos method called: getErrorLevel()");
		return this.errorLevel;
	}
	
	
	public int getErrorOutID() throws JposException {
		this.mydebug("Jpos method called: getErrorOutID()");
		return this.errorOutID;
	}
	
	
	public int getErrorState() throws JposException {
		this.mydebug("Jpos method called: getErrorState()");
		return this.errorState;
	}
	
	
	/**
	 * Readable only after an error has raised errorLevel above 1; otherwise it throws 106.
	 */
	public int getErrorStation() throws JposException {
		this.mydebug("Jpos method called: getErrorStation()");
		if (this.errorLevel != 1) {
			return this.errorStation;
		}
		this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);		
	}
	
	public String getErrorString() throws JposException {
		this.mydebug("Jpos method called: getErrorString()");
		if (this.errorLevel != 1) {
			return this.errorString;
		}
		this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);		
	}
	
	public boolean getFlagWhenIdle() throws JposException {
		this.mydebug("Jpos method called: getFlagWhenIdle()");
		return this.flagWhenIdle;
	}
	
	/**
	 * With the sensor, journal state 0 means empty. Without the sensor it returns the capability
	 * value, false.
	 */
	public boolean getJrnEmpty() throws JposException {
		this.mydebug("Jpos method called: getJrnEmpty()");
		if (this.deviceEnabled) {
			if(this.capJrnEmptySensor) {
				//resetErrorLevel
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil.GetJournalState();
				if(codeResponse < 0) {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}				
				}else {
					boolean RetFlag = false;
					if(codeResponse == 0) {
						RetFlag = true;
					}
					return RetFlag;
				}				
			}else {
				return this.capJrnEmptySensor;
			}			
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	
	
	/**
	 * With the sensor, journal state 1 means near end; 0 and 2 give false.
	 */
	public boolean getJrnNearEnd() throws JposException {
		this.mydebug("Jpos method called: getJrnNearEnd()");
		if (this.deviceEnabled) {
			if(this.capJrnNearEndSensor) {
				//resetErrorLevel
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil.GetJournalState();
				if(codeResponse < 0) {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}				
				}else {
					boolean RetFlag = false;
					if(codeResponse == 1) {
						RetFlag = true;
					}		
					return RetFlag;
				}				
			}else {			
				return this.capJrnNearEndSensor;
			}			
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	/**
	 * The width at which executeNormalPrint cuts non-fiscal text.
	 */
	public int getMessageLength() throws JposException {
		this.mydebug("Jpos method called: getMessageLength()");
		return this.messageLength;
	}
	
	
	public int getNumHeaderLines() throws JposException {
		this.mydebug("Jpos method called: getNumHeaderLines()");
		return this.numHeaderLines;
	}
	
	public int getNumTrailerLines() throws JposException {
		this.mydebug("Jpos method called: getNumTrailerLines()");
		return this.numTrailerLines;
	}
	
	/**
	 * 4 for country "01" and 9 otherwise, as set by open.
	 */
	public int getNumVatRates() throws JposException {
		this.mydebug("Jpos method called: getNumVatRates()");
		return this.numVatRates;
	}
	
	/**
	 * The id given to the most recently queued request; 0 before any request.
	 */
	public int getOutputID() throws JposException {
		this.mydebug("Jpos method called: getOutputID()");	
		return this.outputID;
	}
	
	/**
	 * JPOS_PN_DISABLED = 0 
	 * JPOS_PN_ENABLED  = 1
	 * */
	public int getPowerNotify() throws JposException {
		this.mydebug("Jpos method called: getPowerNotify()");
		return this.powerNotify;
	}
	
	/**
	 * Changed by the polling thread only while power notification is enabled; disabling sets
	 * JPOS_PS_UNKNOWN.
	 */
	public int getPowerState() throws JposException {
		this.mydebug("Jpos method called: getPowerState()");
		return this.powerState;
	}
	
	public String getPredefinedPaymentLines() throws JposException {
		this.mydebug("Jpos method called: getPredefinedPaymentLines()");
		if (this.capPredefinedPaymentLines) {
			return this.predefinedPaymentLines;
		}else{
			this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
		}
	}
	
	/**
	 * Returns the cached state, not a fresh reading from the printer.
	 */
	public int getPrinterState() throws JposException {
		this.mydebug("Jpos method called: getPrinterState()");
		if (this.deviceEnabled) {
			return this.printerState;
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}		
	}
	
	public int getQuantityDecimalPlaces() throws JposException {
		this.mydebug("Jpos method called: getQuantityDecimalPlaces()");
		return this.quantityDecimalPlace;
	}
	
	public int getQuantityLength() throws JposException {
		this.mydebug("Jpos method called: getQuantityLength()");
		return this.quantityLength;
	}
	
	
	/**
	 * With the sensor, receipt state 0 means empty; without it the capability value is returned.
	 */
	public boolean getRecEmpty() throws JposException {
		this.mydebug("Jpos method called: getRecEmpty()");
		if (this.deviceEnabled) {
			if(this.capRecEmptySensor) {
				//resetErrorLevel
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil.GetReceiptState();
				if(codeResponse < 0) {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}				
				}else {
					boolean RetFlag = false;
					if(codeResponse == 0) {
						RetFlag = true;
					}	
					return RetFlag;
				}				
			}else {
				return this.capRecEmptySensor;
			}			
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	/**
	 * With the sensor, receipt state 1 means near end.
	 */
	public boolean getRecNearEnd() throws JposException {
		this.mydebug("Jpos method called: getRecNearEnd()");
		if (this.deviceEnabled) {
			if(this.capRecNearEndSensor) {
				//resetErrorLevel
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil.GetReceiptState();
				if(codeResponse < 0) {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}				
				}else {
					boolean RetFlag = false;
					if(codeResponse == 1) {
						RetFlag = true;
					}
		    
					return RetFlag;
				}				
			}else {
				return this.capRecNearEndSensor;
			}			
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	
	public int getRemainingFiscalMemory() throws JposException {
		this.mydebug("Jpos method called: getRemainingFiscalMemory()");
		if (this.deviceEnabled) {			
			if(this.capRemainingFiscalMemory) {				
				int codeResponse = epsonCashUtil.GetFreeFiscalMemory();
				// Any non-negative count, including 0, is returned. Negative codes take the error
				// path.
				if(codeResponse >= 0) {
					return codeResponse;
				}else {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}	
				}					
			}else {
				this.mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}					
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
	public String getReservedWord() throws JposException {
		this.mydebug("Jpos method called: getReservedWord()");
		return this.reservedWord;
	}
	
	public int getSlipSelection() throws JposException {
		this.mydebug("Jpos method called: getSlipSelection()");
		return this.slipSelection;
	}
	
	/**
	 * Reads the combined paper code that polling also uses; 6 or 7 count as slip empty.
	 */
	public boolean getSlpEmpty() throws JposException {
		this.mydebug("Jpos method called: getSlpEmpty()");
		if (this.deviceEnabled) {
			if(this.capSlpEmptySensor) {
				//resetErrorLevel
				this.resetErrorLevel();
				int codeResponse = epsonCashUtil.GetRecJrnState();
				if(codeResponse < 0) {
					int typeError = this.getCodeError(codeResponse);				
					int cRes = -codeResponse;
		    		if(cRes > 10) {
		    			this.mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    			throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);					    
		    		}else {								    		
		    			this.mydebug("Jpos Exception: " + typeError);
		    			throw new JposException(typeError);
		    		}				
				}else {
					boolean RetFlag = false;
					if((codeResponse == 6) || (codeResponse == 7)) {
						RetFlag = true;
					}
					
					return RetFlag;
				}				
			}else {
				return this.capSlpEmptySensor;
			}			
		}else {
			this.mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}


  /**
   * Combined code 2 is read as slip near end; without the sensor it returns false.
   */
  public boolean getSlpNearEnd() throws JposException {
    mydebug("Jpos method called: getSlpNearEnd()");
    if (deviceEnabled) {
      if (capSlpNearEndSensor) {
        resetErrorLevel();
        final int vst = epsonCashUtil.GetRecJrnState();
        if (vst < 0) {
          final int v = this.getCodeError(vst);
          if ( -vst > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + v);
            throw new JposException(JposConst.JPOS_E_EXTENDED, v);
          }
          else {
            mydebug("Jpos Exception: " + v);
            throw new JposException(v);
          }
        }
        if (vst == 2) return true;
        return false;
      }
      else {
        return capSlpNearEndSensor;
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException( JposConst.JPOS_E_DISABLED);
    }
  }
  /**
   * OptArgs selects discounts, items, voids or refunds, and totalizerType picks the day or grand
   * call. VatID is checked only for items, with depIsCorrect. An unknown selector, a rejected
   * VatID or an empty reply leaves the result empty and throws JPOS_E_ILLEGAL. Data[0] is logged,
   * so Data must hold one element.
   */
  public void getTotalizer(int VatID, int OptArgs, String[] Data) throws
      JposException {
    mydebug("Jpos method called: getTotalizer()" +
            ", arguments: " + VatID + "," + OptArgs + "," +
            Data[0]);
    if (this.deviceEnabled) {
      if (this.capTotalizerType) {
        String strResponse = "";
        // totalizer type 2 is the day totalizer, 4 the grand totalizer
        switch (OptArgs) {
          case 3: // discounts
            if (totalizerType == 2) {
              strResponse = epsonCashUtil.GetDayDiscountTotalizer();
            }
            if (totalizerType == 4) {
              strResponse = epsonCashUtil.GetGrandDiscountTotalizer();
            }
            break;
          case 5: // items
            if (this.depIsCorrect(VatID)) {
              if (totalizerType == 2) {
                strResponse = epsonCashUtil.GetDayTotalizer(VatID);
              }
              if (totalizerType == 4) {
                strResponse = epsonCashUtil.GetGrandTotalizer(VatID);
              }
            }
            break;
          case 6: // voids
            if (totalizerType == 2) {
              strResponse = epsonCashUtil.GetDayVoidTotalizer();
            }
            if (totalizerType == 4) {
              strResponse = epsonCashUtil.GetGrandVoidTotalizer();
            }
            break;
          case 8: // refunds
            if (totalizerType == 2) {
              strResponse = epsonCashUtil.GetDayRefundTotalizer();
            }
            if (totalizerType == 4) {
              strResponse = epsonCashUtil.GetGrandRefundTotalizer();
            }
            break;
          default:
            break;
        }
        if (strResponse.length() > 0) {
          Data[0] = strResponse;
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
   * Reply 1 means training is active; any other non-negative reply means not active. beginTraining
   * and endTraining use this to skip redundant calls.
   */
  public boolean getTrainingModeActive() throws JposException {
    mydebug("Jpos method called: getTrainingModeActive()");
    if (deviceEnabled) {
      resetErrorLevel();
      final int vst = epsonCashUtil.GetTrainingModeState();
      if (vst >= 0) {
        if (vst == 1) {
          return true;
        }
        else {
          return false;
        }
      }
      else {
        final int v = this.getCodeError(vst);
        if ( -vst > 10) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, " + v);
          throw new JposException(JposConst.JPOS_E_EXTENDED, v);
        }
        else {
          mydebug("Jpos Exception: " + v);
          throw new JposException(v);
        }
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException( JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * VatID must pass vatInfoIsCorrect, so 0 to numVatRates. The printer's non-negative value is
   * returned in pVatRate[0] as received.
   */
  public void getVatEntry(int VatID, int OptArgs, int[] pVatRate) throws
      JposException {
    mydebug("Jpos method called: getVatEntry()" + VatID + "," + OptArgs + "," +
            pVatRate[0]);
    if (deviceEnabled) {
      if (capHasVatTable && vatInfoIsCorrect(VatID)) {
        final int vst = epsonCashUtil.getVATval(VatID);
        if (vst < 0) {
          final int v = this.getCodeError(vst);
          if ( -vst > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + v);
            throw new JposException(JposConst.JPOS_E_EXTENDED, v);
          }
          else {
            mydebug("Jpos Exception: " + v);
            throw new JposException(v);
          }
        } else {
          pVatRate[0] = vst;
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException( JposConst.JPOS_E_DISABLED);
    }
  }
  /**
   * Needs both capDuplicateReceipt and the duplicateReceipt flag, and the monitor state.
   */
  public void printDuplicateReceipt() throws JposException {
    mydebug("Jpos method called: printDuplicateReceipt()");
    if (deviceEnabled) {
      if (capDuplicateReceipt && duplicateReceipt) {
        if (printerState == 1) {
          resetErrorLevel();
          final int v = epsonCashUtil.DuplicateRec();
          if (v < 0) {
            final int r = this.getCodeError(v);
            if ( -v > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + r);
              throw new JposException(JposConst.JPOS_E_EXTENDED, r);
            }
            else {
              mydebug("Jpos Exception: " + r);
              throw new JposException(r);
            }

          }

        }
        else {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED,
                                  FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException( JposConst.JPOS_E_DISABLED);
    }
  }
  /**
   * Has no printerState check. After the line is accepted, the last polled slip status 5 or 6 is
   * still thrown as cover open or slip empty.
   */
  public void printFiscalDocumentLine(String documentLine) throws
      JposException {
    mydebug("Jpos method called: printFiscalDocumentLine()" +
            ", arguments: " + documentLine);
    if (deviceEnabled) {
      resetErrorLevel();
      byte[] newBytes = new byte[documentLine.length()];
      newBytes = changeCodePage(this.trueCodePage, documentLine);

      final int v = epsonCashUtil.PrintFiscalDocumentLine(newBytes);
      if (v < 0) {
        final int r = this.getCodeError(v);
        if ( -v > 10) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, " + r);
          throw new JposException(JposConst.JPOS_E_EXTENDED, r);
        }
        else {
          mydebug("Jpos Exception: " + r);
          throw new JposException(r);
        }

      }
      switch (this.slipPrinterStatus) {
        case 5: // cover open
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
          throw new JposException(JposConst.JPOS_E_EXTENDED,
                                  FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
        case 6: // slip empty
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
          throw new JposException(JposConst.JPOS_E_EXTENDED,
                                  FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY);
        default:
          break;

      }

    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException( JposConst.JPOS_E_DISABLED);
    }
  }
  public void printFixedOutput(int cStat, int lineToPrint, String docText) throws
      JposException {
    mydebug("Jpos method called: printFixedOutput()" +
            ", arguments: " + cStat + "," + lineToPrint + "," +
            docText);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

  }
  /**
   * The station must be present: journal or receipt by default, slip only after a model "03"
   * enable. Printing is allowed only in states 2 and 9. The text keeps CR and LF and is printed
   * line by line through sendStringForNormalPrint.
   */
  public void printNormal(int station, String text) throws JposException {
    mydebug("Jpos method called: printNormal()" +
            ", arguments: " + station + "," + text);

    if (deviceEnabled) {
      // station 1 = journal, 2 = receipt, 4 = slip
      if( !((this.capJrnPresent && station == 1) ||
		(this.capRecPresent && station == 2) ||
		(this.capSlpPresent && station == 4))) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }

      if (printerState == 2 || printerState == 9) {
        text = filterString(text, true);
        if (!asyncMode) {
          resetErrorLevel();
          final int v = this.sendStringForNormalPrint(text);
          if (v < 0) {
            final int r = this.getCodeError(v);
            if ( -v > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + r);
              throw new JposException(JposConst.JPOS_E_EXTENDED, r);
            }
            else {
              mydebug("Jpos Exception: " + r);
              throw new JposException(r);
            }
          }
        }
        else {
          // asyncMode
          state = JposConst.JPOS_S_BUSY;
          OUTPUT_ID++;

          outputID = OUTPUT_ID;
          // Queued with required state 9, which checkPrinterState compares when the request is
          // sent.
          bufferedPtrObject aPO = new bufferedPtrObject(14, 9, text);
          aPO.privateOutId = this.outputID;
          asyncObjectVector.add(aPO);

        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JposConst.JPOS_E_EXTENDED,
                                FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException( JposConst.JPOS_E_DISABLED);
    }
  }
  /**
   * Both dates must convert to 12 characters, so each needs DDMMYYYYhhmm. printerState is 10
   * during the call and 1 after it, failure included, and the receipt number is reloaded on
   * success.
   */
  public void printPeriodicTotalsReport(String d1, String d2) throws
      JposException {
    mydebug("Jpos method called: printPeriodicTotalsReport()" +
            ", arguments: " + d1 + "," + d2);
    if (deviceEnabled) {
      if (this.printerState == 1) {
        d1 = this.convertDateToNativeLib(d1);
        d2 = this.convertDateToNativeLib(d2);

        if (d1.length() == 12 && d2.length() == 12) {
          printerState = 10;
          resetErrorLevel();
          byte[] newBytes = new byte[d1.length()];
          newBytes = changeCodePage(this.trueCodePage, d1);
          byte[] newBytes2 = new byte[d2.length()];
          newBytes2 = changeCodePage(this.trueCodePage, d2);
          final int v = epsonCashUtil.PeriodicTotalsReport(newBytes, newBytes2);
          printerState = 1;
          if (v < 0) {
            final int r = this.getCodeError(v);
            if ( -v > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + r);
              throw new JposException(JposConst.JPOS_E_EXTENDED, r);
            }
            else {
              mydebug("Jpos Exception: " + r);
              throw new JposException(r);
            }
          }
          getCurrentFiscalRecNum();
        }
        else {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED,
                                  FiscalPrinterConst.JPOS_EFPTR_BAD_DATE);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JposConst.JPOS_E_EXTENDED,
                                FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException( JposConst.JPOS_E_DISABLED);
    }
  }
  public void printPowerLossReport() throws JposException {
    mydebug("Jpos method called: printPowerLossReport()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

  }
  /**
   * Allowed only in state 2, with vatInfo accepted by depIsCorrect as a department from 0 to 99.
   * Both pending lines go with a synchronous item and are cleared even when it fails.
   */
  public void printRecItem(String description, long price, int quantity,
                           int vatInfo, long unitPrice, String unitName) throws
      JposException {
    mydebug("Jpos method called: printRecItem()" +
            ", arguments: " + description + "," + price + "," + quantity + "," +
            vatInfo + "," + unitPrice + "," + unitName);
    if (deviceEnabled) {
      if (printerState == 2) {
        if (depIsCorrect(vatInfo)) {
          // print an explicit "1x" line with the price when the quantity is one
          if(this.printQuantityIfOne && quantity==this.quantityFactor) {
            String strQty = "1x";
            String strTot = "";
            String strCmd = "";
            String strParam = "";
            // The 19-character quantity field and the 13-character price field make a 32-character
            // line, the receipt line width.
            strQty = formatStringSx(strQty, 19, " ");
            strParam = String.valueOf(price);
            mydebug("In printRecItem - strParam 1 = "+strParam);
            try {
              // Dropping the last two digits before addDecimals: price 123400 becomes "1234" and
              // prints as "12,34". A price under 100 leaves an empty string, which prints "0,00".
              // A single digit throws, which also gives "0,00".
              strParam = strParam.substring(0,strParam.length()-2);
              mydebug("In printRecItem - strParam 2 = "+strParam);
              strParam = addDecimals(strParam,2);
              mydebug("In printRecItem - strParam 3 = "+strParam);
            }
            catch(Exception e) {
              strParam = "0,00";
            }
            strTot = formatStringSx(strParam,13," ");
            mydebug("In printRecItem - strTot = "+strTot);
            strCmd = strQty + strTot;
            mydebug("In printRecItem - strCmd = "+strCmd);
            strCmd = filterString(strCmd,true);
            resetErrorLevel();
            byte [] newBytes = new byte[strCmd.length()];
            newBytes = changeCodePage(this.trueCodePage,strCmd);
            final int v = epsonCashUtil.RecMessage(newBytes);
            if (v < 0) {
              final int r = this.getCodeError(v);
              if ( -v > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + r);
                throw new JposException(JposConst.JPOS_E_EXTENDED, r);
              }
              else {
                mydebug("Jpos Exception: " + r);
                throw new JposException(r);
              }
            }
          }
          description = filterString(description, false);
          unitName = filterString(unitName, false);
          // A quantity of 0 means one unit. A unit price of 0 is derived as a long: price 30000
          // and quantity 2000 give 1000 * 30000 / 2000 = 15000.
          if (quantity == 0) quantity = this.quantityFactor;
          if (unitPrice == 0L) unitPrice = (this.quantityFactor * price) /
              quantity;

          if (!asyncMode) {
            resetErrorLevel();
            byte[] newBytes = new byte[description.length()];
            newBytes = changeCodePage(this.trueCodePage, description);
            byte[] newBytes2 = new byte[this.preLine.length()];
            newBytes2 = changeCodePage(this.trueCodePage, this.preLine);
            byte[] newBytes3 = new byte[this.postLine.length()];
            newBytes3 = changeCodePage(this.trueCodePage, this.postLine);

            final int v = epsonCashUtil.RecItem(newBytes, quantity,
                                                unitPrice, vatInfo,
                                                newBytes2, newBytes3);
            this.preLine = "";
            this.postLine = "";
            if (v < 0) {
              final int r = this.getCodeError(v);
              if ( -v > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + r);
                throw new JposException(JposConst.JPOS_E_EXTENDED, r);
              }
              else {
                mydebug("Jpos Exception: " + r);
                throw new JposException(r);
              }
            }

          }
          else { // asyncMode
            state = JposConst.JPOS_S_BUSY;
            OUTPUT_ID++;
            outputID = OUTPUT_ID;
            bufferedPtrObject aPO = new bufferedPtrObject(1, 2,
                description, price, quantity,
                vatInfo, unitPrice, unitName);
            aPO.privateOutId = this.outputID;
            asyncObjectVector.add(aPO);
          }
        }
        else {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JposConst.JPOS_E_EXTENDED,
                                FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException( JposConst.JPOS_E_DISABLED);
    }

  }
  /**
   * Types 1 and 2 pass only with capAmountAdjustment; 3 and 4 would need capPercentAdjustment,
   * which is false by default. Only the preLine is sent, and it is cleared afterwards; postLine
   * stays pending.
   */
  public void printRecItemAdjustment(int adjustmentType, String description, long amount, int vatInfo) throws
      JposException {
    mydebug("Jpos method called: printRecItemAdjustment()" +
            ", arguments: " + adjustmentType + "," + description + "," + amount + "," + vatInfo);
    if (deviceEnabled) {
      if ( (capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) ||
          (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {
        if (printerState == 2) {
          if (depIsCorrect(vatInfo)) {
            description = filterString(description, false);

            if (!asyncMode) {
              resetErrorLevel();
              int v = -1;
              switch (adjustmentType) {

                case 1: // amount discount
                  {
                  byte[] newBytes = new byte[description.length()];
                  newBytes = changeCodePage(this.trueCodePage, description);
                  byte[] newBytes2 = new byte[this.preLine.length()];
                  newBytes2 = changeCodePage(this.trueCodePage, this.preLine);
                  v = epsonCashUtil.RecItemDiscount(newBytes, amount,
                                                    vatInfo, newBytes2);
                  break;
                }
                case 2: { // amount surcharge
                  byte[] newBytes = new byte[description.length()];
                  newBytes = changeCodePage(this.trueCodePage, description);
                  byte[] newBytes2 = new byte[this.preLine.length()];
                  newBytes2 = changeCodePage(this.trueCodePage, this.preLine);
                  v = epsonCashUtil.RecItemSurcharge(newBytes,
                                                   amount,
                                                   vatInfo,
                                                   newBytes2);
                  break;
                }
                // A type with no call leaves v at -1, which getCodeError maps to 106, so it is
                // thrown as 106.
                default:
                  break;

              }
              this.preLine = "";
              if (v < 0) {
                final int r = this.getCodeError(v);
                if ( -v > 10) {
                  mydebug("Jpos Exception: JPOS_E_EXTENDED, " + r);
                  throw new JposException(JposConst.JPOS_E_EXTENDED, r);
                }
                else {
                  mydebug("Jpos Exception: " + r);
                  throw new JposException(r);
                }
              }
            }
            else {
              // asyncMode
              state = JposConst.JPOS_S_BUSY;
              OUTPUT_ID++;
              outputID = OUTPUT_ID;

              bufferedPtrObject aPO = new bufferedPtrObject(2,
                  2,
                  adjustmentType, description, amount, vatInfo);
              aPO.privateOutId = this.outputID;
              asyncObjectVector.add(aPO);
            }
          }
          else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
          }
        }
        else {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED,
                                  FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }

  }

	
	
	/**
	* Prints a receipt message. Each newline (\n) in the message starts a new
	* printed line. In asynchronous mode the call is queued.
	* @param message The text of the message.
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecMessage(String message) throws JposException {
		int codeResponse=0,cRes,typeError;
		String s="";
		bufferedPtrObject aPO;		
		mydebug("Jpos method called: printRecMessage(), arguments: "+message);
		if(this.deviceEnabled) {
			if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING || 
					this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ||
					this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL ) {
				// CR and LF are kept so the message can be split; each line goes to the receipt as
				// a separate message, without cutting to a width.
				String client=filterString(message,true);
				
				// Synchronous call
				if (!this.asyncMode) {
					this.resetErrorLevel();
					byte[] newBytes=null;
					String aux=client;
					// An empty message sends nothing and succeeds with code 0.
					do {
						if (aux.length()>0) {
							int k=aux.indexOf("\n");
							if (k>=0) {
								s=aux.substring(0,k);
								aux=aux.substring(k+1,aux.length());
							} else {
								s=aux;
								aux="";
							}
							newBytes = new byte[s.length()];
							newBytes=this.changeCodePage(trueCodePage, s);
							codeResponse = epsonCashUtil.RecMessage(newBytes);  // Prints one line of the message
						}
					}while(aux.length()>0 && codeResponse>=0);
					if (codeResponse < 0) {
						typeError=this.getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					}
				} else { // Asynchronous call
					this.state=JposConst.JPOS_S_BUSY;
					fiscalPrinterService.OUTPUT_ID++;
					this.outputID=fiscalPrinterService.OUTPUT_ID;
					// Queued with required state 4, so when sent it needs printerState 4
					// regardless of the state in which it was queued.
					aPO=new bufferedPtrObject(3,4,client);
					aPO.privateOutId=this.outputID;
					this.asyncObjectVector.add(aPO);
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
	* Prints a not paid line. Requires CapAmountNotPaid or CapReceiptNotPaid.
	* In asynchronous mode the call is queued.
	* @param message The text of the line. 
	* @param amount The amount not paid. 
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_ILLEGAL: The capability is not supported. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecNotPaid(String message, long amount) throws JposException {
		byte[] newBytes=null;
		int codeResponse=0,cRes,typeError;
		bufferedPtrObject aPO;
		
		mydebug("Jpos method called: printRecNotPaid(), arguments: "+
				message+","+amount);
		if(this.deviceEnabled) {
			if (this.capAmountNotPaid || this.capReceiptNotPaid) {
				if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ||
						this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL ){
					// Line breaks are dropped here, so the message goes out as one line.
					String client=filterString(message,false);

					// Synchronous call
					if (!this.asyncMode) {
						this.resetErrorLevel();
						newBytes = new byte[client.length()];
						newBytes=this.changeCodePage(trueCodePage, client);
						codeResponse = epsonCashUtil.RecNotPaid(newBytes, amount);
						if (codeResponse < 0) {
							typeError=this.getCodeError(codeResponse);
							cRes=-codeResponse;
							if (cRes>10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
							} else {
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
						//Update printer state
						switch (codeResponse) {
						case 0: 
							this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL;
							break;
						case 1:
							this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
							break;
						}
					} else { // Asynchronous call
						this.state=JposConst.JPOS_S_BUSY;
						fiscalPrinterService.OUTPUT_ID++;
						this.outputID=fiscalPrinterService.OUTPUT_ID;
						aPO=new bufferedPtrObject(15,2,amount,client);
						aPO.privateOutId=this.outputID;
						this.asyncObjectVector.add(aPO);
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

	/**
	* Prints a refund line, preceded by the pending pre-line text.
	* In asynchronous mode the call is queued.
	* @param description The reason of the refund. 
	* @param totalAmount The refunded amount. 
	* @param vatInfo The department index.	 
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_ILLEGAL: The department is not correct. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecRefund(String description, long totalAmount, int vatInfo) throws JposException {
		byte[] newBytes=null,newPreLine;
		int codeResponse=0,cRes,typeError;
		bufferedPtrObject aPO;
		mydebug("Jpos method called: printRecRefund(), arguments: "+description+","+
				totalAmount+","+vatInfo);
		if(this.deviceEnabled) {
			if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) {
				if (depIsCorrect(vatInfo)){
					String client=filterString(description,false);

					// Synchronous call
					if (!this.asyncMode) {
						this.resetErrorLevel();
						newBytes = new byte[client.length()];
						newBytes=this.changeCodePage(trueCodePage, client);
						newPreLine = new byte[this.preLine.length()];
						newPreLine=this.changeCodePage(trueCodePage, this.preLine);
						// Sent as one unit, quantityFactor, at totalAmount, with the pending
						// preLine. postLine stays pending for a later call.
						codeResponse = epsonCashUtil.RecRefund(newBytes,this.quantityFactor,totalAmount,vatInfo,newPreLine);
						this.preLine="";
						if (codeResponse < 0) {
							typeError=this.getCodeError(codeResponse);
							cRes=-codeResponse;
							if (cRes>10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
							} else {
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
					} else { // Asynchronous call
						this.state=JposConst.JPOS_S_BUSY;
						fiscalPrinterService.OUTPUT_ID++;
						this.outputID=fiscalPrinterService.OUTPUT_ID;
						aPO=new bufferedPtrObject(6,2,client,totalAmount,vatInfo);
						aPO.privateOutId=this.outputID;
						this.asyncObjectVector.add(aPO);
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
	* Prints the current subtotal, followed by the pending post-line text.
	* In asynchronous mode the call is queued.
	* @param amount The value of the subtotal. 
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_ILLEGAL: CapSubtotal is false. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT: The printer rejected the amount. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecSubtotal(long amount) throws JposException {
		byte[] newBytes=null;
		int checktot=0;
		int codeResponse=0,cRes,typeError;
		bufferedPtrObject aPO;
		
		mydebug("Jpos method called: printRecSubtotal(), arguments: "+amount);
		if(this.deviceEnabled) {
			if(this.capSubtotal) {
				if (this.printerState==FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT){
					// Synchronous call
					if (!this.asyncMode) {
						this.resetErrorLevel();
						// Only the pending postLine is sent, and it is cleared even when the call
						// fails.
						if (this.checkTotal) 
							checktot=1;
						newBytes = new byte[this.postLine.length()];
						newBytes=this.changeCodePage(trueCodePage, this.postLine);
						codeResponse = epsonCashUtil.RecSubtotal(newBytes,amount,checktot);
						this.postLine="";
						if (codeResponse < 0) {
							typeError=this.getCodeError(codeResponse);
							cRes=-codeResponse;
							if (cRes>10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
							} else {
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
						// Reply 1 moves the state to ending before throwing, so after this
						// exception the caller is already past the sale lines.
						if (codeResponse==1) {
							this.printerState=FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
							mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
							throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT);
						} 
					} else { // Asynchronous call
						this.state=JposConst.JPOS_S_BUSY;
						fiscalPrinterService.OUTPUT_ID++;
						this.outputID=fiscalPrinterService.OUTPUT_ID;
						aPO=new bufferedPtrObject(8,2,amount);
						aPO.privateOutId=this.outputID;
						this.asyncObjectVector.add(aPO);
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
	
	
	/**
	* Prints a discount or surcharge on the subtotal, preceded by the pending
	* pre-line text. In asynchronous mode the call is queued.
	* @param adjustmentType Type of adjustment: FPTR_AT_AMOUNT_DISCOUNT or
	* FPTR_AT_AMOUNT_SURCHARGE are printed.
	* @param description Describes the adjustment. 
	* @param amount Amount of the adjustment. 
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_ILLEGAL: The adjustment type is not supported. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws JposException {
		byte[] newBytes=null;
		byte[] newPreLine;
		int codeResponse=-1;
		int cRes,typeError;
		bufferedPtrObject aPO;
		
		mydebug("Jpos method called: printRecSubtotalAdjustment(), arguments: "+adjustmentType+","+description+
				","+amount);
		if(this.deviceEnabled) {
			// The type must pass both the capability check and positiveSubAdjustmentIsCorrect, so
			// a surcharge (type 2) also needs capPositiveSubtotalAdjustment, which comes from a
			// driver open result of 3 or more. The synchronous branch requires the receipt state;
			// the queued branch leaves the state check to send time.
			if ((this.capSubAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType) 
					&& positiveSubAdjustmentIsCorrect(adjustmentType)) || 
					(this.capSubPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType) 
							&& positiveSubAdjustmentIsCorrect(adjustmentType))) {
				// Synchronous call
				if (!this.asyncMode) {
					if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT){
						this.resetErrorLevel();
						// codeResponse starts at -1, so an accepted type without a case here
						// throws 106 through getCodeError.
						switch(adjustmentType){
						case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT: //Subtotal discount
							newBytes = new byte[description.length()];
							newBytes=this.changeCodePage(trueCodePage, description);
							newPreLine = new byte[this.preLine.length()];
							newPreLine=this.changeCodePage(trueCodePage, this.preLine);
							codeResponse= epsonCashUtil.RecSubtotalDiscount(newBytes,amount,newPreLine);
							break;
						case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE: //Subtotal surcharge
							newBytes = new byte[description.length()];
							newBytes=this.changeCodePage(trueCodePage, description);
							newPreLine = new byte[this.preLine.length()];
							newPreLine=this.changeCodePage(trueCodePage, this.preLine);
							codeResponse= epsonCashUtil.RecSubtotalSurcharge(newBytes,amount,newPreLine);
							break;
						}
						this.preLine="";
						if (codeResponse < 0) {
							typeError=this.getCodeError(codeResponse);
							cRes=-codeResponse;
							if (cRes>10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
							} else {
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
					} else {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
						throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
					}
				} else { // Asynchronous call
					this.state=JposConst.JPOS_S_BUSY;
					fiscalPrinterService.OUTPUT_ID++;
					this.outputID=fiscalPrinterService.OUTPUT_ID;
					aPO=new bufferedPtrObject(9,2,adjustmentType,description,amount,0);
					aPO.privateOutId=this.outputID;
					this.asyncObjectVector.add(aPO);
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
	* Prints the total and the payment, followed by the pending post-line text.
	* In asynchronous mode the call is queued.
 	* @param total The total of the receipt. 
 	* @param payment The amount tendered. 
 	* @param description The text describing the method of payment. 
 	* @throws JposException 
 	* JPOS_E_DISABLED: DeviceEnabled property is false. 
 	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
 	* JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT: The printer rejected the amount. 
 	* Other codes: error reported by the printer. 
 	*/
	@Override
	public void printRecTotal(long total, long payment, String description) throws JposException {
		byte[] newBytes=null, newPreLine;
		int codeResponse,checkTot,cRes,typeError;
		bufferedPtrObject aPO;

		mydebug("Jpos method called: printRecTotal(), arguments: "+total+","+payment+","+description);
		if(this.deviceEnabled) {
			if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ||
					this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL) {
				String message=filterString(description,false);
				// Synchronous call
				if (!this.asyncMode) {
					this.resetErrorLevel();
					checkTot=0;
					if (this.checkTotal) 
						checkTot=1;
					newBytes = new byte[message.length()];
					newBytes=this.changeCodePage(trueCodePage, message);
					newPreLine = new byte[this.postLine.length()];
					newPreLine=this.changeCodePage(trueCodePage, this.postLine);
					// The pending postLine is sent (through the variable named newPreLine) after
					// the payment, and it is cleared even on failure. The native call takes
					// payment before total.
					codeResponse = epsonCashUtil.RecTotal(newBytes,payment,newPreLine, total, checkTot);
					this.postLine="";
					if (codeResponse < 0) {
						typeError=this.getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					}
					//Update printer state
					switch (codeResponse) {
					case 0: 
						this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL;
						break;
					case 1:
						this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
						break;
					case 2: 
						this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
						throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT);
					}
				}  else {
					this.state=JposConst.JPOS_S_BUSY;
					fiscalPrinterService.OUTPUT_ID++;
					this.outputID=fiscalPrinterService.OUTPUT_ID;
					aPO=new bufferedPtrObject(11,2,total,payment,message);
					aPO.privateOutId=this.outputID;
					this.asyncObjectVector.add(aPO);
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
	* Cancels the receipt in progress. In asynchronous mode the call is queued.
	* @param description The text describing why the receipt was cancelled. 
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecVoid(String description) throws JposException {
		int codeResponse,cRes,typeError;
		bufferedPtrObject aPO;
		
		mydebug("Jpos method called: printRecVoid(), arguments: "+description);
		if(this.deviceEnabled) {
			// Has no printerState check. The filtered description travels only with a queued
			// request; the synchronous void call takes no arguments.
			String s=filterString(description,false);

			// Synchronous call
			if (!this.asyncMode) {
				this.resetErrorLevel();
				codeResponse = epsonCashUtil.RecVoid();
				if (codeResponse < 0) {
					typeError=this.getCodeError(codeResponse);
					cRes=-codeResponse;
					if (cRes>10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					} else {
						mydebug("Jpos Exception: "+typeError);
						throw new JposException(typeError);
					}
				}
				// A successful void moves to the ending state, so endFiscalReceipt can close the
				// receipt.
				this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
			} else { // Asynchronous call
				this.state=JposConst.JPOS_S_BUSY;
				fiscalPrinterService.OUTPUT_ID++;
				this.outputID=fiscalPrinterService.OUTPUT_ID;
				aPO=new bufferedPtrObject(12,2,s);
				aPO.privateOutId=this.outputID;
				this.asyncObjectVector.add(aPO);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	
	/**
	* Voids an item. The unit price sent to the printer is the amount, scaled by
	* the quantity factor, divided by the quantity. In asynchronous mode the call
	* is queued.
	* @param description The text which describes the voided item. 
	* @param amount The amount voided. 
	* @param quantity The quantity of units voided. 
	* @param adjustmentType Type of adjustment. 
	* @param adjustment Amount of the adjustment. 
	* @param vatInfo The department index.
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_ILLEGAL: The adjustment type or the department is not correct. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecVoidItem(String description, long amount, int quantity, int adjustmentType, long adjustment, int vatInfo) throws JposException {
		byte[] newBytes=null;
		int codeResponse,cRes,typeError;
		long unitPrice;
		bufferedPtrObject aPO;
		
		mydebug("Jpos method called: printRecVoidItem(), arguments: "+description+","+ amount+","+quantity+","+
				adjustmentType+","+adjustment+","+vatInfo);
		if(this.deviceEnabled) {
			if ((this.capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) ||
					(this.capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))){
				if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT){
					if (depIsCorrect(vatInfo)){
						String s=filterString(description,false);
						// A quantity of 0 stands for a single item, also for a queued request.
						if (quantity == 0)
							quantity = this.quantityFactor;

						// Synchronous call
						if (!this.asyncMode) {
							// int times long is computed as long, so the product does not overflow
							// int. Division truncates. For example, amount 2500 and quantity 2000
							// give 1000 * 2500 / 2000 = 1250, and amount 100 and quantity 3 give
							// 33333.
							unitPrice=(this.quantityFactor * amount) / quantity;
							this.resetErrorLevel();
							newBytes = new byte[s.length()];
							newBytes=this.changeCodePage(trueCodePage, s);
							codeResponse = epsonCashUtil.RecVoidItem(newBytes,quantity,unitPrice,adjustmentType,adjustment,vatInfo);
							if (codeResponse < 0) {
								typeError=this.getCodeError(codeResponse);
								cRes=-codeResponse;
								if (cRes>10) {
									mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
									throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
								} else {
									mydebug("Jpos Exception: "+typeError);
									throw new JposException(typeError);
								}
							}
						} else { // Asynchronous call
							this.state=JposConst.JPOS_S_BUSY;
							fiscalPrinterService.OUTPUT_ID++;
							this.outputID=fiscalPrinterService.OUTPUT_ID;
							aPO=new bufferedPtrObject(13,2,s,amount,quantity,adjustmentType,adjustment,vatInfo);
							aPO.privateOutId=this.outputID;
							this.asyncObjectVector.add(aPO);
						}
					}  else {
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
	

	/**
	* Prints the specified report:
	* FPTR_RT_ORDINAL, FPTR_RT_EOD_ORDINAL	Prints the report between number1 and number2
	* FPTR_RT_DATE	Prints the report between date1 and date2
	*/
	@Override
	public void printReport(int reportType, String startNum, String endNum) throws JposException {
		// Ordinal reports need numeric bounds with start not above end, such as "5" and "12". Date
		// reports need two DDMMYYYYhhmm strings. printerState is a report value during the call
		// and monitor afterwards, failure included. Any other report type does nothing and returns
		// normally.
		boolean contin;
		String startInt,endInt;
		int intNumber1=0,intNumber2=0,codeResponse,cRes,typeError;
		byte[] newBytes1=null;
		byte[] newBytes2=null;
		
		mydebug("Jpos method called: printReport(), arguments: "+reportType+","+ startNum+","+endNum);
		if(this.deviceEnabled) {
			if (this.printerState == FiscalPrinterConst.FPTR_PS_MONITOR){
				switch(reportType) {
				case FiscalPrinterConst.FPTR_RT_ORDINAL:
				case FiscalPrinterConst.FPTR_RT_EOD_ORDINAL:
					contin=true;
					try{
						intNumber1=Integer.parseInt(startNum,10);
						intNumber2=Integer.parseInt(endNum,10);
					}catch(NumberFormatException ex)
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
					// Check that the first report number is not greater than the second report number
					if (intNumber1>intNumber2) { 
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
					this.printerState=FiscalPrinterConst.FPTR_PS_REPORT;
					this.resetErrorLevel();
					codeResponse = epsonCashUtil.OrdinalReport(intNumber1,intNumber2); 
					this.printerState = FiscalPrinterConst.FPTR_PS_MONITOR; 
					if (codeResponse < 0) {
						typeError=this.getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					} 
					this.getCurrentFiscalRecNum();
					break;
				case FiscalPrinterConst.FPTR_RT_DATE:
					startInt=convertDateToNativeLib(startNum);
					endInt=convertDateToNativeLib(endNum);
					if (startInt.length()!=12 ||  endInt.length()!=12) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
						throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_DATE);
					}
					this.printerState=10;
					this.resetErrorLevel();
					newBytes1 = new byte[startInt.length()];
					newBytes1=this.changeCodePage(trueCodePage, startInt);
					newBytes2 = new byte[endInt.length()];
					newBytes2=this.changeCodePage(trueCodePage, endInt);
					codeResponse = epsonCashUtil.DateReport(newBytes1,newBytes2); 
					this.printerState = FiscalPrinterConst.FPTR_PS_MONITOR;
					if (codeResponse < 0) {
						typeError=this.getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					} 
					this.getCurrentFiscalRecNum();
					break;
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
	 * Prints an X type report.
	 * @throws JposException
	 * JPOS_E_DISABLED: DeviceEnabled property is false.
	 * JPOS_E_ILLEGAL: CapXReport is false.
	 * JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state.
	 * Other codes: error reported by the printer.
 	 */
	@Override
	public void printXReport() throws JposException {
		// Requires capXReport and the monitor state; printerState is 10 during the call and
		// monitor after it, failure included.
		int codeResponse,cRes,typeError;
		mydebug("Jpos method called: printXReport()");
		if(this.deviceEnabled) {
			if (this.capXReport) {
				if(this.printerState == FiscalPrinterConst.FPTR_PS_MONITOR){
					this.printerState=10;
					this.resetErrorLevel();
					codeResponse = epsonCashUtil.X_report(); 
					this.printerState = FiscalPrinterConst.FPTR_PS_MONITOR;
					if (codeResponse < 0) {
						typeError=this.getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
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


    /**
     * Allowed only from state 1. For country "03" it reads the next closure number before
     * printing, waits 5 seconds after the report, then copies journal lines into files named with
     * that number, and throws extended 206 if a copy fails. The receipt number is reloaded at the
     * end.
     */
    @Override
    public void printZReport() throws JposException {
        mydebug("Jpos method called: printZReport()");
        String lastClosure = "";
        if (this.deviceEnabled) {
            if (this.printerState == 1) {
                this.printerState = 10;
                this.resetErrorLevel();
                if (this.fpCountryCode.equals("03")) {
                    lastClosure = this.getNextClosure();
                }
                int codeResponse = epsonCashUtil.Z_report();
                this.printerState = 1;
                if (codeResponse < 0) {
                    int typeError = this.getCodeError(codeResponse);
                    // codes beyond 10 are reported as extended errors
                    if (-codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
                if (this.fpCountryCode.equals("03")) {
                    try {
                        Thread.sleep(5000);
                    } catch (Exception exception) {
                    }
                    int response = 1;
                    int i = 0;
                    while (response > 0) {
                        response = this.memoEJFile(this.ejFileName, lastClosure, i);
                        ++i;
                    }
                    if (response < 0) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
                        throw new JposException(114, 206);
                    }
                }
                this.getCurrentFiscalRecNum();
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * On success it returns to state 1, drops queued requests and errors, resets the error level
     * and reloads the receipt number. On failure the state stays as it was.
     */
    @Override
    public void resetPrinter() throws JposException {
        mydebug("Jpos method called: resetPrinter()");
        if (this.deviceEnabled) {
            int codeResponse = epsonCashUtil.resetPrinter();
            if (codeResponse >= 0) {
                this.printerState = 1;
                this.clearOutput();
                this.clearError();
                this.resetErrorLevel();
                this.getCurrentFiscalRecNum();
            } else {
                int typeError = this.getCodeError(codeResponse);
                if (-codeResponse > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(114, typeError);
                }
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * Only switching off is accepted, and only while no request is queued; a request to switch on
     * throws 106, and asking for the current value changes nothing.
     */
    @Override
    public void setAsyncMode(boolean value) throws JposException {
        mydebug("Jpos method called: setAsyncMode(), arguments: " + value);
        if (!this.asyncMode && value) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        if (this.asyncMode && !value) {
            if (!this.asyncObjectVector.isEmpty()) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            this.asyncMode = value;
        }
    }

    /**
     * Accepted only while capCheckTotal is true, which after enabling follows the driver open
     * result.
     */
    @Override
    public void setCheckTotal(boolean value) throws JposException {
        mydebug("Jpos method called: setCheckTotal(), arguments: " + value);
        if (this.capCheckTotal) {
            this.checkTotal = value;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }

    /**
     * Allowed only while the fiscal day is closed. The date must convert to 12 characters, so a
     * date without a time throws extended 219, logged as bad date.
     */
    @Override
    public void setDate(String dateText) throws JposException {
        mydebug("Jpos method called: setDate(), arguments: " + dateText);
        if (this.deviceEnabled) {
            if (this.getDayOpened()) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            int codeResponse = -1;
            String S = this.convertDateToNativeLib(dateText);
            if (S.length() == 12) {
                this.resetErrorLevel();
                byte[] newBytes = new byte[S.length()];
                newBytes = this.changeCodePage(this.trueCodePage, S);
                codeResponse = epsonCashUtil.SetPrinterDate(newBytes);
                if (codeResponse < 0) {
                    int typeError = this.getCodeError(codeResponse);
                    if (-codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                throw new JposException(114, 219);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * Accepted only while capDuplicateReceipt is true.
     */
    @Override
    public void setDuplicateReceipt(boolean value) throws JposException {
        mydebug("Jpos method called: setDuplicateReceipt(), arguments: " + value);
        if (this.capDuplicateReceipt) {
            this.duplicateReceipt = value;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }

    /**
     * Setting it while the state is already 2, idle, queues an idle event at once; the polling
     * thread fires that event and clears the flag.
     */
    @Override
    public void setFlagWhenIdle(boolean value) throws JposException {
        this.flagWhenIdle = value;
        if (this.flagWhenIdle) {
            if (this.state == 2) {
                StatusUpdateEvent sue = new StatusUpdateEvent(this, this.state);
                this.eventsStatusUpdateQueue.add(sue);
                mydebug("Status update event: JPOS_S_IDLE");
            }
        }
    }

    /**
     * Needs an enabled device, capSetHeader, a closed fiscal day and a line from 1 to
     * numHeaderLines (6). The text is filtered with line breaks dropped.
     */
    @Override
    public void setHeaderLine(int lineNumber, String text, boolean flag) throws JposException {
        mydebug("Jpos method called: setHeaderLine(), arguments: " + lineNumber + "," + text + "," + flag);
        if (!this.deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
        if (!this.capSetHeader || this.getDayOpened() || lineNumber <= 0 || lineNumber > this.numHeaderLines) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        this.resetErrorLevel();
        text = this.filterString(text, false);
        byte[] newBytes = new byte[text.length()];
        newBytes = this.changeCodePage(this.trueCodePage, text);
        int codeResponse = epsonCashUtil.SetHeaderLine(lineNumber, newBytes, flag);
        if (codeResponse < 0) {
            int typeError = this.getCodeError(codeResponse);
            if (-codeResponse > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
        }
    }

    /**
     * Both ids must parse as integers: "12" and "3" pass, "A1" throws 106. A negative printer
     * reply is also thrown as 106, without getCodeError.
     */
    @Override
    public void setPOSID(String posId, String operatorId) throws JposException {
        mydebug("Jpos method called: setPOSID(), arguments: " + posId + "," + operatorId);
        if (!this.deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
        if (!this.capSetPOSID || this.getDayOpened() || !this.capSetPOSID) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        boolean Continue = true;
        int pos = 0;
        int op = 0;
        try {
            pos = Integer.parseInt(posId);
            op = Integer.parseInt(operatorId);
        } catch (NumberFormatException ex) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        int codeResponse = epsonCashUtil.Set_POSID(pos,op);
        if (codeResponse < 0) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }

    /**
     * Allowed only while disabled: 0 is always accepted, 1 only when capPowerReporting is
     * non-zero, and any other value throws 106.
     */
    @Override
    public void setPowerNotify(int value) throws JposException {
        mydebug("Jpos method called: setPowerNotify(), arguments: " + value);
        if (this.deviceEnabled || value != 0 && (value != 1 || this.capPowerReporting == 0)) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        this.powerNotify = value;
    }

    @Override
    public void setSlipSelection(int station) throws JposException {
        mydebug("Jpos method called: setSlipSelection(), arguments: " + station);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    @Override
    public void setStoreFiscalID(String fiscalId) throws JposException {
        mydebug("Jpos method called: setStoreFiscalID(), arguments: " + fiscalId);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Needs capSetTrailer, a closed fiscal day and a line from 1 to numTrailerLines (9). The text
     * is filtered with line breaks dropped.
     */
    @Override
    public void setTrailerLine(int lineNumber, String text, boolean flag) throws JposException {
        mydebug("Jpos method called: setTrailerLine(), arguments: " + lineNumber + "," + text + "," + flag);
        if (this.deviceEnabled) {
            if (!this.capSetTrailer || this.getDayOpened() || lineNumber <= 0 || lineNumber > this.numTrailerLines) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            this.resetErrorLevel();
            text = this.filterString(text, false);
            byte[] newBytes = new byte[text.length()];
            newBytes = this.changeCodePage(this.trueCodePage, text);
            int codeResponse = epsonCashUtil.SetTrailerLine(lineNumber, newBytes, flag);
            if (codeResponse < 0) {
                int typeError = this.getCodeError(codeResponse);
                if (-codeResponse > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(114, typeError);
                }
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * Needs both VAT capabilities and a closed fiscal day.
     */
    @Override
    public void setVatTable() throws JposException {
        mydebug("Jpos method called: setVatTable()");
        if (this.deviceEnabled) {
            if (!this.capHasVatTable || !this.capSetVatTable || this.getDayOpened()) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            int codeResponse = epsonCashUtil.setVATtable();
            if (codeResponse < 0) {
                int typeError = this.getCodeError(codeResponse);
                if (-codeResponse > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(114, typeError);
                }
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * The value must be decimal digits; a non-numeric string is sent as -1 and left to the printer
     * to reject. rateIndex must be from 1 to numVatRates, so 1 to 4 for country "01" and 1 to 9
     * otherwise.
     */
    @Override
    public void setVatValue(int rateIndex, String value) throws JposException {
        mydebug("Jpos method called: setVatValue(), arguments: " + rateIndex + "," + value);
        if (this.deviceEnabled) {
            int vatVal = -1;
            try {
                vatVal = Integer.parseInt(value);
            } catch (NumberFormatException nex) {
                vatVal = -1;
            }
            if (!this.capSetVatTable || !this.capHasVatTable || this.getDayOpened() || rateIndex <= 0 || rateIndex > this.numVatRates) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            int codeResponse = epsonCashUtil.setVATval(rateIndex, vatVal);
            if (codeResponse < 0) {
                int typeError = this.getCodeError(codeResponse);
                if (-codeResponse > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(114, typeError);
                }
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    @Override
    public void verifyItem(String itemCode, int count) throws JposException {
        mydebug("Jpos method called: verifyItem(), arguments: " + itemCode + "," + count);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Fixed at 3 by defineDefaultValue; setCurrency always refuses, so it does not change.
     */
    @Override
    public int getActualCurrency() throws JposException {
        mydebug("Jpos method called: getActualCurrency()");
        if (this.deviceEnabled) {
            return this.actualCurrency;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public String getAdditionalHeader() throws JposException {
        mydebug("Jpos method called: getAdditionalHeader()");
        if (this.deviceEnabled) {
            if (this.capAdditionalHeader) {
                return this.additionalHeader;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    public String getAdditionalTrailer() throws JposException {
        mydebug("Jpos method called: getAdditionalTrailer()");
        if (this.deviceEnabled) {
            if (this.capAdditionalTrailer) {
                return this.additionalTrailer;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public boolean getCapAdditionalHeader() throws JposException {
        mydebug("Jpos method called: getCapAdditionalHeader()");
        return this.capAdditionalHeader;
    }

    @Override
    public boolean getCapAdditionalTrailer() throws JposException {
        mydebug("Jpos method called: getCapAdditionalTrailer()");
        return this.capAdditionalTrailer;
    }

    @Override
    public boolean getCapChangeDue() throws JposException {
        mydebug("Jpos method called: getCapChangeDue()");
        return this.capChangeDue;
    }

    @Override
    public boolean getCapEmptyReceiptIsVoidable() throws JposException {
        mydebug("Jpos method called: getCapEmptyReceiptIsVoidable()");
        return this.capEmptyReceiptIsVoidable;
    }

    @Override
    public boolean getCapFiscalReceiptStation() throws JposException {
        mydebug("Jpos method called: getCapFiscalReceiptStation()");
        return this.capFiscalReceiptStation;
    }

    @Override
    public boolean getCapFiscalReceiptType() throws JposException {
        mydebug("Jpos method called: getCapFiscalReceiptType()");
        return this.capFiscalReceiptType;
    }

    @Override
    public boolean getCapMultiContractor() throws JposException {
        mydebug("Jpos method called: getCapMultiContractor()");
        return this.capMultiContractor;
    }

    @Override
    public boolean getCapOnlyVoidLastItem() throws JposException {
        mydebug("Jpos method called: getCapOnlyVoidLastItem()");
        return this.capOnlyVoidLastItem;
    }

    @Override
    public boolean getCapPackageAdjustment() throws JposException {
        mydebug("Jpos method called: getCapPackageAdjustment()");
        return this.capPackageAdjustment;
    }

    @Override
    public boolean getCapPostPreLine() throws JposException {
        mydebug("Jpos method called: getCapPostPreLine()");
        return this.capPostPreLine;
    }

    @Override
    public boolean getCapSetCurrency() throws JposException {
        mydebug("Jpos method called: getCapSetCurrency()");
        return this.capSetCurrency;
    }

    @Override
    public boolean getCapTotalizerType() throws JposException {
        mydebug("Jpos method called: getCapTotalizerType()");
        return this.capTotalizerType;
    }

    /**
     * capChangeDue is false, so this throws 106.
     */
    @Override
    public String getChangeDue() throws JposException {
        mydebug("Jpos method called: getChangeDue()");
        if (this.capChangeDue) {
            return this.changeDue;
        }
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    @Override
    public int getContractorId() throws JposException {
        mydebug("Jpos method called: getContractorId()");
        if (this.deviceEnabled) {
            if (this.capMultiContractor) {
                return this.contractorId;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public int getDateType() throws JposException {
        mydebug("Jpos method called: getDateType()");
        if (this.deviceEnabled) {
            return this.dateType;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public int getFiscalReceiptStation() throws JposException {
        mydebug("Jpos method called: getFiscalReceiptStation()");
        if (this.deviceEnabled) {
            return this.fiscalReceiptStation;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public int getFiscalReceiptType() throws JposException {
        mydebug("Jpos method called: getFiscalReceiptType()");
        if (this.deviceEnabled) {
            return this.fiscalReceiptType;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public int getMessageType() throws JposException {
        mydebug("Jpos method called: getMessageType()");
        if (this.deviceEnabled) {
            return this.messageType;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public String getPostLine() throws JposException {
        mydebug("Jpos method called: getPostLine()");
        if (this.deviceEnabled) {
            if (this.capPostPreLine) {
                return this.postLine;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public String getPreLine() throws JposException {
        mydebug("Jpos method called: getPreLine()");
        if (this.deviceEnabled) {
            if (this.capPostPreLine) {
                return this.preLine;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public int getTotalizerType() throws JposException {
        mydebug("Jpos method called: getTotalizerType()");
        if (this.deviceEnabled) {
            return this.totalizerType;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public void printRecCash(long amount) throws JposException {
        mydebug("Jpos method called: printRecCash(), arguments: " + amount);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    @Override
    public void printRecItemFuel(String fuelCode, long quantity, int priceDecimals, int amountDecimals, long unitPrice, String vatCode, long total, String description) throws JposException {
        mydebug("Jpos method called: printRecItemFuel(), arguments: " + fuelCode + "," + quantity + "," + priceDecimals + "," + amountDecimals + "," + unitPrice + "," + vatCode + "," + total + "," + description);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    @Override
    public void printRecItemFuelVoid(String fuelCode, long quantity, int priceDecimals, long total) throws JposException {
        mydebug("Jpos method called: printRecItemFuelVoid(), arguments: " + fuelCode + "," + quantity + "," + priceDecimals + "," + total);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }
	



	public void printRecPackageAdjustVoid(int adjustmentType,String description) throws JposException
	{
		mydebug("Jpos method called: printRecPackageAdjustVoid(), arguments: " + adjustmentType + "," + description);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL); 
	}

	public void printRecPackageAdjustment(int adjustmentType,String vatAdjustment, String description) throws JposException
	{
		mydebug("Jpos method called: printRecPackageAdjustment(), arguments: " + adjustmentType + "," + vatAdjustment + ","+ description);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL); 
	}

	/**
	 * Sent as one unit at the given amount, like printRecRefund but without the pending preLine,
	 * which stays for the next call.
	 */
	public void printRecRefundVoid(String description, long amount, int vatInfo) throws JposException
	{
		mydebug("Jpos method called: printRecRefundVoid(), arguments: " + description + "," + amount + "," + vatInfo);
		if (deviceEnabled)
		{
			if (printerState == FPTR_PS_FISCAL_RECEIPT)
			{			
				if (depIsCorrect(vatInfo)){
					description = filterString(description,false);
					if (!asyncMode)
					{
						resetErrorLevel();
						byte[] newBytes = new byte[description.length()];
						newBytes = changeCodePage(trueCodePage,description);
						int codeResponse = epsonCashUtil.RecRefundVoid(newBytes,quantityFactor, amount,  vatInfo);
						
							if (codeResponse<0)
							{
								int typeError = getCodeError(codeResponse);
								int cRes = -codeResponse;
								if (cRes > 10) //Extended codes
								{
									mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
									throw new JposException(JPOS_E_EXTENDED, typeError);
								}
								else
								{
									mydebug("Jpos Exception: " + typeError) ;
									throw new JposException(typeError);
								}			
							}
					}
					else
					{
						state = JPOS_S_BUSY;
						OUTPUT_ID ++;
						outputID = OUTPUT_ID;
						bufferedPtrObject aPO = new bufferedPtrObject(7,2,description, amount,vatInfo);
						aPO.privateOutId = outputID;
						asyncObjectVector.add(aPO);
					}
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void printRecSubtotalAdjustVoid(int adjustmentType, long amount) throws JposException
	{
		mydebug("Jpos method called: printRecSubtotalAdjustVoid(), arguments: " + adjustmentType + "," + amount);
		if (deviceEnabled)
		{
			// Uses the item adjustment capabilities, not the subtotal ones. Both accepted types go
			// to the same discount void call with the pending preLine, and the queued request
			// keeps only the amount.
			if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)))
			{
				if (printerState != FPTR_PS_FISCAL_RECEIPT)
				{						
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
				}
				if (!asyncMode)
				{
					resetErrorLevel();
					byte[] newBytes = new byte[preLine.length()];
					newBytes = changeCodePage(trueCodePage,preLine);
					int codeResponse = epsonCashUtil.RecSubtotalDiscountVoid(amount, newBytes);
					preLine = "";
					
					if (codeResponse<0)
					{
						int typeError = getCodeError(codeResponse);
						int cRes = -codeResponse;
						if (cRes > 10) //Extended codes
						{
							mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(JPOS_E_EXTENDED, typeError);
						}
						else
						{
							mydebug("Jpos Exception: " + typeError) ;
							throw new JposException(typeError);
						}			
					}			
				}
				else
				{
					state = JPOS_S_BUSY;
					OUTPUT_ID ++;
					outputID = OUTPUT_ID;
					bufferedPtrObject aPO = new bufferedPtrObject(10,2,amount);
					aPO.privateOutId = outputID;
					asyncObjectVector.add(aPO);
				}				
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}		
	}

	public void printRecTaxID(String taxId) throws JposException
	{
		mydebug("Jpos method called: printRecTaxID(), arguments: " + taxId);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * The header keeps CR and LF and is stored in additionalHeader only after the printer accepts
	 * it.
	 */
	public void setAdditionalHeader(String header) throws JposException
	{
		mydebug("Jpos method called: setAdditionalHeader(), arguments: " + header);
		if (deviceEnabled)
		{
			if (capAdditionalHeader)
			{
				header = filterString(header,true);
				resetErrorLevel();
				byte[] newBytes = new byte[header.length()];
				newBytes = changeCodePage(trueCodePage,header);
				int codeResponse = epsonCashUtil.SetAdditionalHeader(newBytes);
				
				if (codeResponse<0)
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10) //Extended codes
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					}
					else
					{
						mydebug("Jpos Exception: " + typeError) ;
						throw new JposException(typeError);
					}			
				}
				additionalHeader = header;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Unlike the header, the trailer loses its line breaks. It is stored only after the printer
	 * accepts it.
	 */
	public void setAdditionalTrailer(String trailer) throws JposException
	{
		mydebug("Jpos method called: setAdditionalTrailer(), arguments: " + trailer);
		if (deviceEnabled)
		{
			if (capAdditionalTrailer)
			{
				trailer = filterString(trailer,false);
				resetErrorLevel();
				byte[] newBytes = new byte[trailer.length()];
				newBytes = changeCodePage(trueCodePage,trailer);
				int codeResponse = epsonCashUtil.SetAdditionalTrailer(newBytes);

				if (codeResponse<0)
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10) //Extended codes
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					}
					else
					{
						mydebug("Jpos Exception: " + typeError) ;
						throw new JposException(typeError);
					}			
				}
				additionalTrailer = trailer;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setChangeDue(String changeDue) throws JposException
	{
		mydebug("Jpos method called: setChangeDue(), arguments: " + changeDue);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setContractorId(int contractorId) throws JposException
	{
		mydebug("Jpos method called: setContractorId(), arguments: " + contractorId);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setCurrency(int currency) throws JposException
	{
		mydebug("Jpos method called: setCurrency(), arguments: " + currency);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setDateType(int dateType) throws JposException
	{
		mydebug("Jpos method called: setDateType(), arguments: " + dateType);
		if (deviceEnabled)
		{
			if (dateType == FPTR_DT_RTC)
			{
				// only the real-time clock date is supported; nothing to store
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Only 1 is accepted, and storing it does not change what is printed.
	 */
	public void setFiscalReceiptStation(int station) throws JposException
	{
		mydebug("Jpos method called: setFiscalReceiptStation(), arguments: " + station);
		if (deviceEnabled)
		{
			if (station == FPTR_RS_RECEIPT)
			{
				fiscalReceiptStation = station;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);				
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Only types 4 and 7, and only in the monitor state. Type 7 makes beginFiscalReceipt send a
	 * fixed additional header first and skip the receipt number reload.
	 */
	public void setFiscalReceiptType(int type) throws JposException
	{
		mydebug("Jpos method called: setFiscalReceiptType(), arguments: " + type);
		if (deviceEnabled)
		{
			if (printerState == FPTR_PS_MONITOR)
			{
				if (type == 4 || type == 7)
				{
					fiscalReceiptType = type;
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);				
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Only 24 and 23 are accepted, with no enabled check.
	 */
	public void setMessageType(int type) throws JposException
	{
		mydebug("Jpos method called: setMessageType(), arguments: " + type);
		if (type != 24 && type != 23) 
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		this.messageType = type;
	}

	/**
	 * The line is filtered with line breaks dropped, then may hold at most descriptionLength (32)
	 * characters, so a 33-character line throws JPOS_E_ILLEGAL. It waits for the next call that
	 * prints a postLine: a subtotal, a total, an item or an item void.
	 */
	public void setPostLine(String line) throws JposException
	{
		mydebug("Jpos method called: setPostLine(), arguments: " + line);
		if (deviceEnabled)
		{
			if (capPostPreLine)
			{
				line = filterString(line,false);
				if (line.length() <= descriptionLength)
				{
					postLine = line;
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);	
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);				
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Same filtering and 32-character limit. The line is consumed by the next item, adjustment,
	 * refund or subtotal adjustment call, or by a queued request.
	 */
	public void setPreLine(String line) throws JposException
	{
		mydebug("Jpos method called: setPreLine(), arguments: " + line);
		if (deviceEnabled)
		{
			if (capPostPreLine)
			{
				line = filterString(line,false);
				if (line.length() <= descriptionLength)
				{
					preLine = line;
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);	
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);				
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Only 2 or 4 are accepted, and only while capTotalizerType is true; getTotalizer uses the
	 * stored value to pick day or grand.
	 */
	public void setTotalizerType(int type) throws JposException
	{
		mydebug("Jpos method called: setTotalizerType(), arguments: " + type);
		if (deviceEnabled)
		{
			boolean isTypeCorrect = false;
			switch (type)
			{
			case 2: isTypeCorrect = true; break;
			case 4: isTypeCorrect = true; break;
			}
			if (isTypeCorrect && capTotalizerType)
			{
				totalizerType = type;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);				
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public int getAmountDecimalPlaces() throws JposException
	{
		mydebug("Jpos method called: getAmountDecimalPlaces()");
		if (deviceEnabled)
		{
			return amountDecimalPlaces;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Throws instead of returning the stored false.
	 */
	public boolean getCapStatisticsReporting() throws JposException
	{
		mydebug("Jpos method called: getCapStatisticsReporting()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapUpdateStatistics() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateStatistics()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void resetStatistics(String statisticsInfo) throws JposException
	{
		mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsInfo);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void retrieveStatistics(String[] statistics) throws JposException
	{
		mydebug("Jpos method called: retrieveStatistics(), arguments: " + statistics[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void updateStatistics(String statistics) throws JposException
	{
		mydebug("Jpos method called: updateStatistics(), arguments: " + statistics);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	
	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		return capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateFirmware()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
	{
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void updateFirmware(String fileName) throws JposException
	{
		mydebug("Jpos method called: updateFirmware(), arguments: " + fileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}


	public boolean getCapPositiveSubtotalAdjustment() throws JposException
	{
		mydebug("Jpos method called: getCapPositiveSubtotalAdjustment()");
		return capPositiveSubtotalAdjustment;
	}

	/**
	 * A quantity of 0 means one unit, and a unit amount of 0 is derived as amount * 1000 /
	 * quantity, so amount 4500 and quantity 3000 give 1500. Both pending lines go with the
	 * synchronous void and are cleared even when it fails.
	 */
	public void printRecItemVoid(String description, long amount, int quantity, int vatInfo, long unitAmount, String unitName) throws JposException
	{
		mydebug("Jpos method called: printRecItemVoid(), arguments: " + description + "," +amount+ "," +quantity+ "," +vatInfo+ "," +unitAmount+ "," + unitName);
		if (deviceEnabled)
		{
			if (printerState == FPTR_PS_FISCAL_RECEIPT)
			{
				if (depIsCorrect(vatInfo))
				{
					description = filterString(description,false);
					unitName = filterString(unitName,false);
					if (quantity == 0)
						quantity = quantityFactor;
					if (unitAmount == 0)
						unitAmount = amount * quantityFactor/quantity ;
					if (!asyncMode)
					{
						resetErrorLevel();

					byte[] newBytes = new byte[description.length()];
					newBytes = changeCodePage(trueCodePage,description);
					
					byte[] newBytes2 = new byte[preLine.length()];
					newBytes2 = changeCodePage(trueCodePage,preLine);
					
					byte[] newBytes3 = new byte[postLine.length()];
					newBytes3 = changeCodePage(trueCodePage,postLine);
						
						int codeResponse = epsonCashUtil.RecItemVoid(newBytes, quantity, unitAmount, vatInfo, newBytes2, newBytes3);
						preLine = "";
						postLine ="";
						
							if (codeResponse<0)
							{
								int typeError = getCodeError(codeResponse);
								int cRes = -codeResponse;
								if (cRes > 10) //Extended codes
								{
									mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
									throw new JposException(JPOS_E_EXTENDED, typeError);
								}
								else
								{
									mydebug("Jpos Exception: " + typeError) ;
									throw new JposException(typeError);
								}			
							}
					}
					else
					{
						state = JPOS_S_BUSY;
						OUTPUT_ID ++;
						outputID = OUTPUT_ID;
						bufferedPtrObject aPO = new bufferedPtrObject(16,2,description, amount,quantity,vatInfo,unitAmount,unitName);
						aPO.privateOutId = outputID;
						asyncObjectVector.add(aPO);
					}
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
			}				
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}


	/**
	 * A discount void is sent as an item line of one unit (1000) at the amount, with the pending
	 * preLine and an empty postLine. A surcharge void is sent as a refund of one unit at the
	 * amount. The queued requests are built the same way, with methods 1 and 6.
	 */
	public void printRecItemAdjustmentVoid(int adjustmentType, String description, long amount, int vatInfo) throws JposException
	{
		mydebug("Jpos method called: printRecItemAdjustmentVoid(), arguments: " + adjustmentType + "," +description+ "," +amount+ "," +vatInfo);
		if (deviceEnabled)
		{
			if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)))
			{
				if (printerState == FPTR_PS_FISCAL_RECEIPT)
				{

					if (depIsCorrect(vatInfo))
					{
						description = filterString(description,false);				
						// A type that is neither an amount discount nor an amount surcharge, such
						// as a percentage type that passed the capability check, has no printer
						// call and is refused in both modes.
						if (adjustmentType != FPTR_AT_AMOUNT_DISCOUNT && adjustmentType != FPTR_AT_AMOUNT_SURCHARGE)
						{
							mydebug("Jpos Exception: JPOS_E_ILLEGAL");
							throw new JposException(JPOS_E_ILLEGAL);
						}
						if (!asyncMode)
						{
							resetErrorLevel();
							int codeResponse = -1;
							switch (adjustmentType)
							{
							case FPTR_AT_AMOUNT_DISCOUNT:
								{
									String postL = "";
									byte[] newBytes = new byte[description.length()];
									newBytes = changeCodePage(trueCodePage,description);
									
									byte[] newBytes2 = new byte[preLine.length()];
									newBytes2 = changeCodePage(trueCodePage,preLine);
									
									byte[] newBytes3 = new byte[postL.length()];
									newBytes3 = changeCodePage(trueCodePage,postL);
									
									codeResponse = epsonCashUtil.RecItem(newBytes, 1000, amount, vatInfo, newBytes2, newBytes3);
									break;
								}
							case FPTR_AT_AMOUNT_SURCHARGE:
								{
								byte[] newBytes = new byte[description.length()];
								newBytes = changeCodePage(trueCodePage,description);	
									
								byte[] newBytes2 = new byte[preLine.length()];
								newBytes2 = changeCodePage(trueCodePage,preLine);
								
								codeResponse = epsonCashUtil.RecRefund(newBytes, 1000, amount, vatInfo, newBytes2);
									break;
								}
							}
							preLine = "";
							if (codeResponse<0)
							{
								int typeError = getCodeError(codeResponse);
								int cRes = -codeResponse;
								if (cRes > 10) //Extended codes
								{
									mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
									throw new JposException(JPOS_E_EXTENDED, typeError);
								}
								else
								{
									mydebug("Jpos Exception: " + typeError) ;
									throw new JposException(typeError);
								}			
							}
						}
						else
						{
							state = JPOS_S_BUSY;
							OUTPUT_ID ++;
							outputID = OUTPUT_ID;
							bufferedPtrObject aPO;
							switch (adjustmentType)
							{
							case FPTR_AT_AMOUNT_DISCOUNT:
								{
									aPO = new bufferedPtrObject(1,2,description, amount,1000,vatInfo,amount,"");
									aPO.privateOutId = outputID;
									asyncObjectVector.add(aPO);
									break;
								}
							case FPTR_AT_AMOUNT_SURCHARGE:
								{
									aPO = new bufferedPtrObject(6,2,description, amount,vatInfo);
									aPO.privateOutId = outputID;
									asyncObjectVector.add(aPO);
									break;
								}
							}
						}
					}
					else
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

}
