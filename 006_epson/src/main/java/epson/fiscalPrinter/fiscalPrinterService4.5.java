/*
 * Adapts the JavaPOS fiscal printer service interface to static calls on epsonCashUtil4. Most
 * operations follow one pattern: reject a disabled device, a missing capability or a wrong
 * printerState; reset the error level; make the call; turn a negative result into a JposException.
 * The printerState field orders the calls: beginNonFiscal moves state 1 to 9 and endNonFiscal
 * returns it to 1, while endFiscalReceipt (from 4) and endFiscalDocument (from 5) also return it
 * to 1. Slip insertion and removal wait on the shared volatile slipPrinterStatus until another
 * thread posts an outcome. The capability getters return plain fields that begin false.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil4;
import java.text.DecimalFormat;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * The slip and non-fiscal operations check these capability flags before calling the printer, and
 * each getter returns its flag unchanged, so a feature counts as unsupported until its field is
 * assigned.
 */
public class fiscalPrinterService4 extends DeviceService implements FiscalPrinterService111 {
  private boolean capAdditionalLines = false;
  private boolean capAmountAdjustment = false;
  private boolean capAmountNotPaid = false;
  private boolean capCheckTotal = false;
  private boolean capCoverSensor = false;
  private boolean capDoubleWidth = false;
  private boolean capDuplicateReceipt = false;
  private boolean capFixedOutput = false;
  private boolean capHasVatTable = false;
  private boolean capIndependentHeader = false;
  private boolean capItemList = false;
  private boolean capJrnEmptySensor = false;
  private boolean capJrnNearEndSensor = false;
  private boolean capJrnPresent = false;
  private boolean capNonFiscalMode = false;
  private boolean capOrderAdjustmentFirst = false;
  private boolean capPercentAdjustment = false;
  private boolean capPositiveAdjustment = false;
  private boolean capPowerLossReport = false;
  /**
   * Has no initializer, so getCapPowerReporting returns 0 until the field is assigned.
   */
  private int capPowerReporting;
  private boolean capPredefinedPaymentLines = false;
  private boolean capRecEmptySensor = false;
  private boolean capRecNearEndSensor = false;
  private boolean capRecPresent = false;
  private boolean capReceiptNotPaid = false;
  private boolean capRemainingFiscalMemory = false;
  private boolean capSlpFiscalDocument = false;
  private boolean capSlpPresent = false;
  private boolean capTrainingMode = false;

  private boolean flagWhenIdle = false;
  private boolean asyncMode = false;
  /**
   * Holds the printer state code. beginNonFiscal, beginTraining and endTraining require 1,
   * endFiscalReceipt requires 4, endFiscalDocument requires 5 and endNonFiscal requires 9. A
   * successful end call sets it back to 1. With its default of 0, every state check in this code
   * fails with the wrong-state extended error.
   */
  private int printerState;
  /**
   * Returned by getAmountDecimalPlace only while the device is enabled.
   */
  private int amountDecimalPlace = 0;
  /**
   * beginInsertion and beginRemoval set this to -1 and spin until another thread sets one of
   * their terminal values or their timeout passes.
   */
  private volatile int slipPrinterStatus = -1;

  /**
   * Guarded by its own monitor in clearOutput, which empties it and sets state to 2 in the same
   * synchronized block.
   */
  private Vector asyncObjectVector = new Vector();
  /**
   * Receives the StatusUpdateEvent that clearOutput queues when flagWhenIdle is true.
   */
  private Vector eventsStatusUpdateQueue = null;
  private Vector eventErrorQueue = new Vector();

  /**
   * Four-digit receipt counter that endFiscalReceipt advances after each successful close, for
   * example "0041" becomes "0042".
   */
  private String fiscalRecNumber = "0000";

  /**
   * While this is false, each successful endFiscalReceipt advances fiscalRecNumber. While it is
   * true, the counter is left alone.
   */
  private boolean rawIoEnabled = false;

  /**
   * Starts slip insertion and blocks the caller until slipPrinterStatus reaches 0, 5 or 7, or
   * until param milliseconds pass. Only 0 returns normally. The device must be enabled and both
   * slip capabilities must be set; otherwise it throws before touching the printer.
   */
  public void beginInsertion(int param) throws JposException {
    long lparam = 0;
    int codeResponse = 0;
    int typeError = 0;

    mydebug("Jpos method called: beginInsertion(), arguments: " + param);

    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {
      // 	Checks if the printer has slip station
      if (capSlpPresent == false) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } else {
        // 	Checks if the slip station prints fiscal documents
        if (capSlpFiscalDocument == false) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(106);
        } else {
          resetErrorLevel();

          // A param of -1 becomes 999999 ms, about 16.7 minutes, so the wait below is long but
          // still bounded.
          if (param == -1)
            param = 999999;

          try {
            // Widening int to long cannot fail, so lparam always ends up equal to param here.
            lparam = (long) param;
          } catch (Exception e) {
            lparam = 0;
          }
          // Cleared before the call so that a status left over from an earlier slip operation
          // cannot end the wait below at once.
          slipPrinterStatus = -1;
          // A negative result is an error code. Zero or positive means the insertion started and
          // the code moves on to wait for the outcome.
          codeResponse = epsonCashUtil4.BeginInsertion(lparam);
          if (codeResponse < 0) {
            typeError = getCodeError(codeResponse);

            // 	Errors above 10 are extended errors
            codeResponse = -codeResponse;
            if ((codeResponse) > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
              throw new JposException(114, typeError);
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          } else {
            // 	Waits for the slip station to report the outcome
            long deadline = System.currentTimeMillis() + lparam;
            // This loop only reads slipPrinterStatus. It works because the field is volatile, so a
            // write from another thread becomes visible here.
            while ((slipPrinterStatus != 0) && (slipPrinterStatus != 5) && (slipPrinterStatus != 7)) {
              if (System.currentTimeMillis() > deadline) {
                mydebug("Jpos Exception: JPOS_E_TIMEOUT");
                throw new JposException(112);
              }
              try {
                // The loop spins on yield without sleeping, so the calling thread stays busy for
                // the whole wait.
                Thread.yield();
              } catch (Exception e) {
              }
            }
            // Status 0 matches no case and the method returns normally. Status 5 is reported as
            // cover open, and 7 as a timeout, the same as an expired deadline.
            switch (slipPrinterStatus) {
            case 5:
              mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
              throw new JposException(114, 201);
            case 7:
              mydebug("Jpos Exception: JPOS_E_TIMEOUT");
              throw new JposException(112);
            }
          }
        }
      }
    }
  }

  /**
   * Item lists are not supported. This always throws the illegal error without checking enabled
   * state or capability.
   */
  public void beginItemList(int param) throws JposException {
    mydebug("Jpos method called: beginItemList(), arguments: " + param);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  /**
   * Switches the printer from state 1 to non-fiscal state 9. A later endNonFiscal needs state 9,
   * so the two calls must be paired in that order.
   */
  public void beginNonFiscal() throws JposException {
    mydebug("Jpos method called: beginNonFiscal()");
    int codeResponse = 0;
    int typeError = 0;

    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {

      // 	Checks if the printer supports non fiscal mode
      if (capNonFiscalMode == false) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } else {

        // 	Checks if the printer is in the right state
        if (printerState != 1) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(114, 207);
        } else {
          resetErrorLevel();
          // printerState changes only when the call succeeds. On failure the state stays 1 and the
          // mapped exception is thrown.
          codeResponse = epsonCashUtil4.BeginNonFiscal();
          if (codeResponse >= 0) {
            printerState = 9;
          } else {
            typeError = getCodeError(codeResponse);
            // 	Errors above 10 are extended errors
            codeResponse = -codeResponse;
            if ((codeResponse) > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
              throw new JposException(114, typeError);
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          }
        }
      }
    }
  }

  /**
   * Mirrors beginInsertion for slip removal, but it waits for status 5, 6 or 8, and only 6 returns
   * normally. It uses the same -1 to 999999 ms timeout and the same mapping of negative codes.
   */
  public void beginRemoval(int param) throws JposException {
    mydebug("Jpos method called: beginRemoval(), arguments: " + param);
    long lparam = 0;
    int codeResponse = 0;
    int typeError = 0;

    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {

      // 	Checks if the printer has slip station
      if (capSlpPresent == false) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } else {

        // 	Checks if the slip station prints fiscal documents
        if (capSlpFiscalDocument == false) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(106);
        } else {
          resetErrorLevel();

          if (param == -1)
            param = 999999;

          try {
            lparam = (long) param;
          } catch (Exception e) {
            lparam = 0;
          }

          // Reset so the wait below cannot finish on a status posted by an earlier insertion, for
          // example a 5 that would end the loop at once.
          slipPrinterStatus = -1;
          codeResponse = epsonCashUtil4.BeginRemoval(lparam);
          if (codeResponse < 0) {
            typeError = getCodeError(codeResponse);
            // 	Errors above 10 are extended errors
            codeResponse = -codeResponse;
            if ((codeResponse) > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
              throw new JposException(114, typeError);
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          } else {
            // 	Waits for the slip station to report the outcome
            long deadline = System.currentTimeMillis() + lparam;
            // The terminal values differ from beginInsertion: 0 and 7 do not end this wait, so an
            // insertion-style outcome keeps it spinning until the deadline.
            while ((slipPrinterStatus != 5) && (slipPrinterStatus != 6) && (slipPrinterStatus != 8)) {
              if (System.currentTimeMillis() > deadline) {
                mydebug("Jpos Exception: JPOS_E_TIMEOUT");
                throw new JposException(112);
              }
              try {
                Thread.yield();
              } catch (Exception e) {
              }
            }

            // Status 6 matches no case and returns normally. Status 5 is cover open, and 8 is a
            // timeout.
            switch (slipPrinterStatus) {
            case 5:
              mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
              throw new JposException(114, 201);

            case 8:
              mydebug("Jpos Exception: JPOS_E_TIMEOUT");
              throw new JposException(112);

            }
          }
        }
      }
    }
  }

  /**
   * Enters training mode only from printer state 1. It does nothing when getTrainingModeActive
   * already reports true, so repeated calls do not reach the printer.
   */
  public void beginTraining() throws JposException {
    mydebug("Jpos method called: beginTraining()");
    int codeResponse = 0;
    int typeError = 0;

    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {
      // 	Checks if the device support training mode
      if (capTrainingMode == false) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } else {
        // 	Checks if the printer is in the right state
        if (printerState != 1) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(114, 207);
        } else {
          resetErrorLevel();
          // The mode is queried after resetErrorLevel. A query failure therefore surfaces from a
          // fresh error level.
          boolean actTrainingMode = getTrainingModeActive();
          if (actTrainingMode == true)
            return;
          codeResponse = epsonCashUtil4.BeginTraining();
          if (codeResponse < 0) {
            typeError = getCodeError(codeResponse);
            // 	Errors above 10 are extended errors
            codeResponse = -codeResponse;
            if ((codeResponse) > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
              throw new JposException(114, typeError);
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          }
        }
      }
    }
  }

  /**
   * Besides the enabled check, this only calls resetErrorLevel. It does not empty the queued error
   * events; clearOutput does that.
   */
  public void clearError() throws JposException {
    mydebug("Jpos method called: clearError()");

    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {
      resetErrorLevel();
    }
  }

  /**
   * Has no enabled check, so it can run at any time. It drops every pending asynchronous request,
   * sets state to 2 and, if flagWhenIdle is set, queues an idle status event.
   */
  public void clearOutput() throws JposException {
    mydebug("Jpos method called: clearOutput()");

    synchronized (asyncObjectVector) {
      asyncObjectVector.clear();
      // State and the queue are changed inside the same lock, so another thread synchronizing on
      // asyncObjectVector never sees an empty queue with the old state.
      state = 2;
      if (flagWhenIdle == true) {
        // The event carries state, which was just set to 2, so listeners receive the idle status.
        StatusUpdateEvent sue = new StatusUpdateEvent(this, state);
        eventsStatusUpdateQueue.add(sue);
        mydebug("Status update event: JPOS_S_IDLE");
      }
    }

    // Error events use a separate lock, taken only after the first is released, so the two locks
    // are never held together here.
    synchronized (eventErrorQueue) {
      eventErrorQueue.clear();
    }
  }

  /**
   * Closes a fiscal document. It is allowed only in printer state 5 and returns the state to 1 on
   * success; after a failure the state stays 5.
   */
  public void endFiscalDocument() throws JposException {
    int codeResponse = 0;
    int typeError = 0;

    mydebug("Jpos method called: endFiscalDocument()");
    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {
      // 	Checks if the printer is in the right state
      if (printerState != 5) {
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(114, 207);
      } else {
        resetErrorLevel();
        codeResponse = epsonCashUtil4.EndFiscalDocument();
        if (codeResponse >= 0) {
          printerState = 1;
        } else {
          typeError = getCodeError(codeResponse);

          // 	Errors above 10 are extended errors
          codeResponse = -codeResponse;
          if ((codeResponse) > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
            throw new JposException(114, typeError);
          }
          mydebug("Jpos Exception: " + typeError);
          throw new JposException(typeError);
        }
      }
    }
  }

  /**
   * Closes a fiscal receipt from printer state 4. param true passes header 1 to EndFiscalRec, and
   * false passes 0. On success the state returns to 1 and the receipt counter may advance.
   */
  public void endFiscalReceipt(boolean param) throws JposException {
    mydebug("Jpos method called: endFiscalReceipt(), arguments: " + param);
    int codeResponse = 0;
    int header = 0;
    int typeError = 0;

    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {
      // 	Checks if the printer is in the right state
      if (printerState != 4) {
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(114, 207);
      } else {
        if (param == true)
          header = 1;
        resetErrorLevel();
        // Runs after the state check and error reset but before EndFiscalRec is sent. endNonFiscal
        // makes the same call in the same place.
        checkEndJrnRec();
        codeResponse = epsonCashUtil4.EndFiscalRec(header);
        if (codeResponse >= 0) {
          printerState = 1;
          if (rawIoEnabled == false) {
            // The counter advances only after the printer has accepted the close. A failed close
            // throws before this point and leaves fiscalRecNumber unchanged.
            try {
              int currNum = 0;
              int nextNum = 0;
              String sNextNum = new String("");
              // If fiscalRecNumber does not parse as an integer, the catch below swallows the
              // exception and the counter keeps its old value.
              currNum = (new Integer(fiscalRecNumber)).intValue();
              nextNum = currNum + 1;
              // The pattern pads to at least four digits: 7 becomes "0007", but 10000 prints as
              // "10000", so the string grows beyond four characters after "9999".
              DecimalFormat formatter = new DecimalFormat("0000");
              sNextNum = formatter.format(nextNum);
              fiscalRecNumber = sNextNum;
            } catch (Exception e) {
            }
          }
        } else {
          typeError = getCodeError(codeResponse);
          codeResponse = -codeResponse;
          if ((codeResponse) > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
            throw new JposException(114, typeError);
          }
          mydebug("Jpos Exception: " + typeError);
          throw new JposException(typeError);
        }
      }
    }
  }

  /**
   * Fixed output is not supported. This always throws the illegal error, whatever the device
   * state.
   */
  public void endFixedOutput() throws JposException {
    mydebug("Jpos method called: endFixedOutput()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  /**
   * Finishes slip insertion. After the call succeeds, it reads slipPrinterStatus, which this
   * method does not reset. Its value therefore comes from the last posted outcome, usually the one
   * beginInsertion waited for.
   */
  public void endInsertion() throws JposException {
    mydebug("Jpos method called: endInsertion()");
    int codeResponse = 0;
    int typeError = 0;

    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {
      // 	Checks if the printer has slip station
      if (capSlpPresent == false) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } else {
        // 	Checks if the slip station prints fiscal documents
        if (capSlpFiscalDocument == false) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(106);
        } else {
          resetErrorLevel();
          codeResponse = epsonCashUtil4.EndInsertion();
          if (codeResponse < 0) {
            typeError = getCodeError(codeResponse);

            // 	Errors above 10 are extended errors
            codeResponse = -codeResponse;
            if ((codeResponse) > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
              throw new JposException(114, typeError);
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          } else {
            // In this method, status 7 is reported as slip empty, although beginInsertion reports
            // the same value as a timeout. Status 5 is cover open, and any other value returns
            // normally.
            switch (slipPrinterStatus) {
            case 5:
              mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
              throw new JposException(114, 201);

            case 7:
              mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
              throw new JposException(114, 204);

            }
          }
        }
      }
    }
  }

  /**
   * Item lists are not supported. This always throws the illegal error.
   */
  public void endItemList() throws JposException {
    mydebug("Jpos method called: endItemList()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  /**
   * Leaves non-fiscal mode. It requires state 9, set by beginNonFiscal, and restores state 1 only
   * when EndNonFiscal succeeds.
   */
  public void endNonFiscal() throws JposException {
    mydebug("Jpos method called: endNonFiscal()");
    int codeResponse = 0;
    int typeError = 0;

    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {
      // 	Checks if the printer supports non fiscal mode
      if (capNonFiscalMode == false) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } else {
        // 	Checks if the printer is in the right state
        if (printerState != 9) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(114, 207);
        } else {
          resetErrorLevel();
          // Called before the printer command, as in endFiscalReceipt, so both closing paths do
          // the same check first.
          checkEndJrnRec();
          codeResponse = epsonCashUtil4.EndNonFiscal();
          if (codeResponse >= 0) {
            printerState = 1;
          } else {
            typeError = getCodeError(codeResponse);

            // 	Errors above 10 are extended errors
            codeResponse = -codeResponse;
            if ((codeResponse) > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
              throw new JposException(114, typeError);
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          }
        }
      }
    }
  }

  /**
   * Finishes slip removal and then checks the status left by the last posted outcome, which is not
   * reset here. Status 5 is cover open, 9 is the slip-form error, and anything else returns
   * normally.
   */
  public void endRemoval() throws JposException {
    mydebug("Jpos method called: endRemoval()");
    int codeResponse = 0;
    int typeError = 0;

    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {

      // 	Checks if the printer has slip station
      if (capSlpPresent == false) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } else {
        // 	Checks if the slip station prints fiscal documents
        if (capSlpFiscalDocument == false) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(106);
        } else {
          resetErrorLevel();
          codeResponse = epsonCashUtil4.EndRemoval();
          if (codeResponse < 0) {
            typeError = getCodeError(codeResponse);

            // 	Errors above 10 are extended errors
            codeResponse = -codeResponse;
            if ((codeResponse) > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
              throw new JposException(114, typeError);
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          } else {
            switch (slipPrinterStatus) {
            case 5:
              mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
              throw new JposException(114, 201);
            case 9:
              mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_FORM");
              throw new JposException(114, 205);
            }
          }
        }
      }
    }
  }

  /**
   * Leaves training mode from printer state 1. It returns early without calling the printer when
   * training is not active, so the call is harmless when repeated.
   */
  public void endTraining() throws JposException {
    mydebug("Jpos method called: endTraining()");
    int codeResponse = 0;
    int typeError = 0;

    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {
      // 	Checks if the device support training mode
      if (capTrainingMode == false) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      } else {
        // 	Checks if the printer is in the right state
        if (printerState != 1) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(114, 207);
        } else {
          resetErrorLevel();
          // Mirrors beginTraining: the printer is only told to end training if the mode query
          // reports it active.
          boolean actTrainingMode = getTrainingModeActive();
          if (actTrainingMode == false)
            return;
          codeResponse = epsonCashUtil4.EndTraining();
          if (codeResponse < 0) {
            typeError = getCodeError(codeResponse);

            // 	Errors above 10 are extended errors
            codeResponse = -codeResponse;
            if ((codeResponse) > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
              throw new JposException(114, typeError);
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          }
        }
      }
    }
  }

  /**
   * Unlike the capability getters, this getter requires an enabled device and throws the disabled
   * error otherwise.
   */
  public int getAmountDecimalPlace() throws JposException {
    mydebug("Jpos method called: getAmountDecimalPlace()");
    // 	Checks if the device is enabled!
    if (deviceEnabled == false) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    } else {
      return amountDecimalPlace;
    }
  }

  /**
   * Has no enabled check, so it works on a disabled device and only returns the stored flag.
   */
  public boolean getAsyncMode() throws JposException {
    mydebug("Jpos method called: getAsyncMode()");
    return asyncMode;
  }

  /**
   * This getter and those that follow log the call and return the field with no enabled check, so
   * they answer even before the device is enabled.
   */
  public boolean getCapAdditionalLines() throws JposException {
    mydebug("Jpos method called: getCapAdditionalLines()");
    return capAdditionalLines;
  }

  public boolean getCapAmountAdjustment() throws JposException {
    mydebug("Jpos method called: getCapAmountAdjustment()");
    return capAmountAdjustment;
  }

  public boolean getCapAmountNotPaid() throws JposException {
    mydebug("Jpos method called: getCapAmountNotPaid()");
    return capAmountNotPaid;
  }

  public boolean getCapCheckTotal() throws JposException {
    mydebug("Jpos method called: getCapCheckTotal()");
    return capCheckTotal;
  }

  public boolean getCapCoverSensor() throws JposException {
    mydebug("Jpos method called: getCapCoverSensor()");
    return capCoverSensor;
  }

  public boolean getCapDoubleWidth() throws JposException {
    mydebug("Jpos method called: getCapDoubleWidth()");
    return capDoubleWidth;
  }

  public boolean getCapDuplicateReceipt() throws JposException {
    mydebug("Jpos method called: getCapDuplicateReceipt()");
    return capDuplicateReceipt;
  }

  public boolean getCapFixedOutput() throws JposException {
    mydebug("Jpos method called: getCapFixedOutput()");
    return capFixedOutput;
  }

  public boolean getCapHasVatTable() throws JposException {
    mydebug("Jpos method called: getCapHasVatTable()");
    return capHasVatTable;
  }

  public boolean getCapIndependentHeader() throws JposException {
    mydebug("Jpos method called: getCapIndependentHeader()");
    return capIndependentHeader;
  }

  public boolean getCapItemList() throws JposException {
    mydebug("Jpos method called: getCapItemList()");
    return capItemList;
  }

  public boolean getCapJrnEmptySensor() throws JposException {
    mydebug("Jpos method called: getCapJrnEmptySensor()");
    return capJrnEmptySensor;
  }

  public boolean getCapJrnNearEndSensor() throws JposException {
    mydebug("Jpos method called: getCapJrnNearEndSensor()");
    return capJrnNearEndSensor;
  }

  public boolean getCapJrnPresent() throws JposException {
    mydebug("Jpos method called: getCapJrnPresent()");
    return capJrnPresent;
  }

  public boolean getCapNonFiscalMode() throws JposException {
    mydebug("Jpos method called: getCapNonFiscalMode()");
    return capNonFiscalMode;
  }

  public boolean getCapOrderAdjustmentFirst() throws JposException {
    mydebug("Jpos method called: getCapOrderAdjustmentFirst()");
    return capOrderAdjustmentFirst;
  }

  public boolean getCapPercentAdjustment() throws JposException {
    mydebug("Jpos method called: getCapPercentAdjustment()");
    return capPercentAdjustment;
  }

  public boolean getCapPositiveAdjustment() throws JposException {
    mydebug("Jpos method called: getCapPositiveAdjustment()");
    return capPositiveAdjustment;
  }

  public boolean getCapPowerLossReport() throws JposException {
    mydebug("Jpos method called: getCapPowerLossReport()");
    return capPowerLossReport;
  }

  /**
   * The only capability here that is an int rather than a boolean. It is returned as stored.
   */
  public int getCapPowerReporting() throws JposException {
    mydebug("Jpos method called: getCapPowerReporting()");
    return capPowerReporting;
  }

  public boolean getCapPredefinedPaymentLines() throws JposException {
    mydebug("Jpos method called: getCapPredefinedPaymentLines()");
    return capPredefinedPaymentLines;
  }

  public boolean getCapRecEmptySensor() throws JposException {
    mydebug("Jpos method called: getCapRecEmptySensor()");
    return capRecEmptySensor;
  }

  public boolean getCapRecNearEndSensor() throws JposException {
    mydebug("Jpos method called: getCapRecNearEndSensor()");
    return capRecNearEndSensor;
  }

  public boolean getCapRecPresent() throws JposException {
    mydebug("Jpos method called: getCapRecPresent()");
    return capRecPresent;
  }

  public boolean getCapReceiptNotPaid() throws JposException {
    mydebug("Jpos method called: getCapReceiptNotPaid()");
    return capReceiptNotPaid;
  }

  /**
   * The last capability getter. It follows the same log-and-return pattern and does not contact
   * the printer.
   */
  public boolean getCapRemainingFiscalMemory() throws JposException {
    mydebug("Jpos method called: getCapRemainingFiscalMemory()");
    return capRemainingFiscalMemory;
  }

}
