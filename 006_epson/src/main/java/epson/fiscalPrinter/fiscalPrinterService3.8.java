/*
 * Drives a fiscal printer through static calls on epsonCashUtil3, exposing receipt messages,
 * not-paid lines, refunds, subtotals, adjustments, totals, voids and reports as JavaPOS fiscal
 * printer methods. Each method first checks deviceEnabled, then any capability flag and the
 * numeric printerState, and throws a JposException when a check fails. With asyncMode off it
 * filters and converts strings with changeCodePage, calls the native routine and turns a negative
 * result into an exception through getCodeError. With asyncMode on it only marks the service busy
 * and queues a bufferedPtrObject tagged with a fresh output id. preLine and postLine carry extra
 * text into the next refund, adjustment, subtotal or total call and are emptied once that call has
 * run.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil3;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

import static jpos.FiscalPrinterConst.*;
import static jpos.JposConst.*;

/**
 * Keeps receipt state across calls: every print method here except printRecVoid reads
 * printerState, and the results of the not-paid, subtotal, total and void calls advance it, so
 * callers must follow the call order those checks enforce.
 */
public class fiscalPrinterService3 extends DeviceService implements FiscalPrinterService111 {

  /**
   * The checks compare this field with plain numbers while the updates assign FPTR_PS_ constants,
   * so a change on one side has to match the other.
   */
  private int printerState;

  /**
   * When true, calls that pass the enable and capability checks queue a bufferedPtrObject on
   * asyncObjectVector instead of calling epsonCashUtil3.
   */
  private boolean asyncMode;
  /**
   * Starts null and every queued call adds to it, so it must hold a Vector before any call runs
   * with asyncMode true.
   */
  private Vector asyncObjectVector = null;
  /**
   * Id of the request queued most recently, copied from OUTPUT_ID right after that counter is
   * incremented.
   */
  private int outputID;
  
  /*parameters properties*/
  private String preLine;
  /**
   * preLine (declared above) goes into the depName argument of the next refund or subtotal
   * adjustment, and postLine into the next subtotal or total; each is set to an empty string right
   * after the synchronous native call, even when that call fails.
   */
  private String postLine;

  /**
   * Code page handed to changeCodePage for every string before it is sent to the printer.
   */
  private String trueCodePage = "";

  /**
   * Static, so every instance of the service draws ids from one counter; it is incremented before
   * use, so the first queued request gets 101.
   */
  private static int OUTPUT_ID = 100;

  /**
   * Scale passed to RecRefund and multiplied into the unit price computed in printRecVoidItem.
   */
  private int quantityFactor = 1000;

  /**
   * Capability flags that gate calls: the amount and percent pairs gate printRecVoidItem and
   * printRecSubtotalAdjustment, the not-paid pair gates printRecNotPaid, capSubtotal gates
   * printRecSubtotal and capXReport gates printXReport; a call whose flag is off throws
   * JPOS_E_ILLEGAL.
   */
  private boolean capAmountAdjustment;
  private boolean capAmountNotPaid;
  private boolean capPercentAdjustment;
  private boolean capReceiptNotPaid;
  private boolean capSubAmountAdjustment;
  private boolean capSubPercentAdjustment;
  private boolean capSubtotal;
  private boolean capXReport;
  /**
   * When true, RecSubtotal and RecTotal receive 1 as their check flag instead of 0.
   */
  private boolean checkTotal;

  /**
   * Accepts free text while printerState is 2, 3 or 4 and sends it to the printer as one
   * RecMessage per line.
   */
  public void printRecMessage(String arg1) throws jpos.JposException {
    mydebug("Jpos method called: printRecMessage(), arguments: " + arg1);
    if (deviceEnabled) {
      if ((printerState != 4) && (printerState != 2) && (printerState != 3)) {
        //wrong state
        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + "JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
      }
      // filterString is called with true here and with false in every other method.
      arg1 = filterString(arg1, true);
      if (!asyncMode) {
        resetErrorLevel();
        int j;
        String substr;
        String filestr = arg1;
        // print the message line by line, stopping at the first error
        do {
          j = 0;
          substr = "";
          if (filestr.length() > 0) {
            int k = filestr.indexOf("\n");
            if (k >= 0) {
              substr = filestr.substring(0, k);
              filestr = filestr.substring(k + 1, filestr.length());
            }
            else {
              substr = filestr;
              filestr = "";
            }
            byte[] buff = new byte[substr.length()];
            buff = changeCodePage(trueCodePage, substr);
            // A negative j ends the loop after this piece, so the lines after a failing one are
            // never sent.
            j = epsonCashUtil3.RecMessage(buff);
          }
        }
        while ((filestr.length() > 0) && (j >= 0));
        // For j = -12, k is 12, so the exception is JPOS_E_EXTENDED carrying getCodeError's value
        // as the extended code; for j = -3, k is 3 and that value becomes the main error code.
        // Every native call below maps its result the same way.
        if (j < 0) {
          int lCodeError = getCodeError(j);
          int k = -j;
          if (k > 10) {
            mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " +lCodeError);
            throw new JposException(JPOS_E_EXTENDED, lCodeError);
          }
          else {
            mydebug("Jpos Exception: " + lCodeError);
            throw new JposException(lCodeError);
          }
        }
      }
      else {
        //asyncMode
        state = JPOS_S_BUSY;
        // The message is queued whole, already filtered, under the next shared id.
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        bufferedPtrObject ptrObj = new bufferedPtrObject(3,
            4,
            arg1);
        ptrObj.privateOutId = outputID;
        asyncObjectVector.add(ptrObj);
      }
    }
    else {
      //device is disabled
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }
 /**
  * Needs at least one of capAmountNotPaid and capReceiptNotPaid, and printerState 2 or 3.
  */
 public void printRecNotPaid(String arg1, long arg2) throws jpos.JposException {
    mydebug("Jpos method called: printRecNotPaid(), arguments: " + arg1 + ","
        + arg2);
    if (deviceEnabled) {
      if (!capAmountNotPaid && !capReceiptNotPaid) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
      }
      if ((printerState != 2) && (printerState != 3)) {
        //wrong state
        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + "JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
      }
      arg1 = filterString(arg1, false);
      if (!asyncMode) {
        resetErrorLevel();
        byte[] buff = new byte[arg1.length()];
        buff = changeCodePage(trueCodePage, arg1);
        int j = epsonCashUtil3.RecNotPaid(buff, arg2);
        if (j < 0) {
          int lCodeError = getCodeError(j);
          int k = -j;
          if (k > 10) {
            mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " +lCodeError);
            throw new JposException(JPOS_E_EXTENDED, lCodeError);
          }
          else {
            mydebug("Jpos Exception: " + lCodeError);
            throw new JposException(lCodeError);
          }
        }
        else {
          // A result of 0 or 1 picks the next state; any other non-negative result leaves
          // printerState unchanged.
          switch (j) {
            case 0:
              printerState = FPTR_PS_FISCAL_RECEIPT_TOTAL;
              break;
            case 1:
              printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
              break;
          }
        }
      }
      else {
        //asyncMode
        state = JPOS_S_BUSY;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        // The queued object gets the amount before the description, the reverse of the argument
        // order.
        bufferedPtrObject ptrObj = new bufferedPtrObject(15,
            2,
            arg2,
            arg1);
        ptrObj.privateOutId = outputID;
        asyncObjectVector.add(ptrObj);
      }
    }
    else {
      //device is disabled
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  /**
   * Checks run in this order: enabled, printerState 2, then the department value through
   * depIsCorrect; the first one that fails decides which exception the caller sees.
   */
  public void printRecRefund(String arg1, long arg2,
                             int arg3) throws jpos.JposException {
    mydebug("Jpos method called: printRecRefund(), arguments: " +
            arg1 + "," + arg2 + "," + arg3);
    if (deviceEnabled) {
      if (printerState == 2) {
        if (depIsCorrect(arg3)) {
          arg1 = filterString(arg1, false);
          if (!asyncMode) {
            resetErrorLevel();
            byte[] buff = new byte[arg1.length()];
            buff = changeCodePage(trueCodePage, arg1);
            byte[] depName = new byte[preLine.length()];
            depName = changeCodePage(trueCodePage, preLine);
            int j = epsonCashUtil3.RecRefund(buff,
                                             quantityFactor,
                                             arg2,
                                             arg3,
                                             depName);
            // preLine is emptied before the result is checked, so a failed refund also uses it up;
            // the async branch leaves it untouched.
            preLine = "";
            if (j < 0) {
              int lCodeError = getCodeError(j);
              int k = -j;
              if (k > 10) {
                mydebug("Jpos Exception: " +
                        "JPOS_E_EXTENDED, " + lCodeError);
                throw new JposException(JPOS_E_EXTENDED, lCodeError);
              }
              else {
                mydebug("Jpos Exception: " + lCodeError);
                throw new JposException(lCodeError);
              }
            }
          }
          else {
            //asyncMode
            state = JPOS_S_BUSY;
            OUTPUT_ID++;
            outputID = OUTPUT_ID;
            bufferedPtrObject ptrObj = new bufferedPtrObject(6,
                2,
                arg1,
                arg2,
                arg3);
            ptrObj.privateOutId = outputID;
            asyncObjectVector.add(ptrObj);
          }
        }
        else {
          //dep parameter isn't correct
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JPOS_E_ILLEGAL);
        }
      }
      else {
        //wrong state
        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                "JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
      }
    }
    else {
      //device is disabled
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  /**
   * Checks run in this order: enabled, capSubtotal, then printerState 2.
   */
  public void printRecSubtotal(long arg1) throws jpos.JposException {
    mydebug("Jpos method called: printRecSubtotal(), arguments: " + arg1);
    if (deviceEnabled) {
      if (capSubtotal) {
        if (printerState == 2) {
          if (!asyncMode) {
            resetErrorLevel();
            int checkN = 0;
            // checkTotal becomes a 0 or 1 flag for the native call.
            if (checkTotal) checkN = 1;
            byte[] buff = new byte[postLine.length()];
            buff = changeCodePage(trueCodePage, postLine);
            int j = epsonCashUtil3.RecSubtotal(buff, arg1, checkN);
// postLine is used up even when RecSubtotal fails.
postLine = "";
            if (j < 0) {
              int lCodeError = getCodeError(j);
              int k = -j;
              if (k > 10) {
                mydebug("Jpos Exception: " +
                        "JPOS_E_EXTENDED, " + lCodeError);
                throw new JposException(JPOS_E_EXTENDED, lCodeError);
              }
              else {
                mydebug("Jpos Exception: " + lCodeError);
                throw new JposException(lCodeError);
              }
            }
            else {
              // A result of 1 first moves printerState to FPTR_PS_FISCAL_RECEIPT_ENDING and then
              // throws JPOS_EFPTR_BAD_ITEM_AMOUNT, so the caller gets an exception after the state
              // has changed.
              if (j == 1) {
                printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                        "JPOS_EFPTR_BAD_ITEM_AMOUNT");
                throw new JposException(JPOS_E_EXTENDED,
                                        JPOS_EFPTR_BAD_ITEM_AMOUNT);
              }
            }
          }
          else {
            //asyncMode
            state = JPOS_S_BUSY;
            OUTPUT_ID++;
            outputID = OUTPUT_ID;
            bufferedPtrObject ptrObj = new bufferedPtrObject(8,
                2, arg1);
            ptrObj.privateOutId = outputID;
            asyncObjectVector.add(ptrObj);
          }
        }
        else {
          //wrong state
          mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                  "JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
        }
      }
      else {
        //capSubtotal is false
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
      }
    }
    else {
      //device is disabled
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  /**
   * The call passes when capSubAmountAdjustment and an amount type hold, or
   * capSubPercentAdjustment and a percentage type hold; both paths also need
   * positiveSubAdjustmentIsCorrect.
   */
  public void printRecSubtotalAdjustment(int arg1, String arg2,
                                         long arg3) throws jpos.JposException {
    mydebug("Jpos method called: printRecSubtotalAdjustment(), arguments: " +
            arg1 + "," + arg2 + "," + arg3);
    if (deviceEnabled) {
      if ((capSubAmountAdjustment &&
           amountAdjustmentTypeIsCorrect(arg1) &&
           positiveSubAdjustmentIsCorrect(arg1)) ||
          (capSubPercentAdjustment &&
           percentageAdjustmentTypeIsCorrect(arg1) &&
           positiveSubAdjustmentIsCorrect(arg1))) {
        if (!asyncMode) {
          // The state check sits inside the synchronous branch, so in async mode a request is
          // queued whatever printerState is.
          if (printerState != 2) {
            //wrong state
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                    "JPOS_EFPTR_WRONG_STATE");
            throw new JposException(JPOS_E_EXTENDED,
                                    JPOS_EFPTR_WRONG_STATE);
          }
          resetErrorLevel();
          // s starts at -1: an adjustment type other than 1 or 2 that passed the checks makes no
          // native call and ends in getCodeError(-1), where k = 1 gives a non-extended exception.
          int s = -1;
          switch (arg1) {
            case 1:
              //discount
              byte[] buff = new byte[arg2.length()];
              buff = changeCodePage(trueCodePage, arg2);
              byte[] depName = new byte[preLine.length()];
              depName = changeCodePage(trueCodePage, preLine);
              s = epsonCashUtil3.RecSubtotalDiscount(buff, arg3, depName);
              break;
            case 2:
              //surcharge
              buff = new byte[arg2.length()];
              buff = changeCodePage(trueCodePage, arg2);
              depName = new byte[preLine.length()];
              depName = changeCodePage(trueCodePage, preLine);
              s = epsonCashUtil3.RecSubtotalSurcharge(buff, arg3, depName);
              break;
          }
          // preLine is emptied whether or not the native call succeeded.
          preLine = "";
          if (s < 0) {
            int lCodeError = getCodeError(s);
            int k = -s;
            if (k > 10) {
              mydebug("Jpos Exception: " +
                      "JPOS_E_EXTENDED, " + lCodeError);
              throw new JposException(JPOS_E_EXTENDED, lCodeError);
            }
            else {
              mydebug("Jpos Exception: " + lCodeError);
              throw new JposException(lCodeError);
            }
          }
        }
        else {
          //asyncMode
          state = JPOS_S_BUSY;
          OUTPUT_ID++;
          outputID = OUTPUT_ID;
          bufferedPtrObject ptrObj = new bufferedPtrObject(9,
              2, arg1, arg2, arg3, 0);
          ptrObj.privateOutId = outputID;
          asyncObjectVector.add(ptrObj);
        }
      }
      else {
        //adjustment not supported or adjustmentType isn't correct
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
      }
    }
    else {
      //device is disabled
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  /**
   * Needs printerState 2 or 3; the result of RecTotal chooses the next state.
   */
  public void printRecTotal(long arg1, long arg2,
                            String arg3) throws jpos.JposException {
    mydebug("Jpos method called: printRecTotal(), arguments: " +
            arg1 + "," + arg2 + "," + arg3);
    if (deviceEnabled) {
      if ((printerState != 2) && (printerState != 3)) {
        //wrong state
        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + "JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
      }
      arg3 = filterString(arg3, false);
      if (!asyncMode) {
        resetErrorLevel();
        int a = 0;
        if (checkTotal) a = 1;
        byte[] buff = new byte[arg3.length()];
        buff = changeCodePage(trueCodePage, arg3);
        byte[] depName = new byte[postLine.length()];
        depName = changeCodePage(trueCodePage, postLine);
        // The native routine takes arg2 before arg1, and postLine is passed in the depName slot.
        int j = epsonCashUtil3.RecTotal(buff, arg2, depName, arg1, a);
        postLine = "";
        if (j < 0) {
          int lCodeError = getCodeError(j);
          int k = -j;
          if (k > 10) {
            mydebug("Jpos Exception: " +
                    "JPOS_E_EXTENDED, " + lCodeError);
            throw new JposException(JPOS_E_EXTENDED, lCodeError);
          }
          else {
            mydebug("Jpos Exception: " + lCodeError);
            throw new JposException(lCodeError);
          }
        }
        else {
          // 0 gives FPTR_PS_FISCAL_RECEIPT_TOTAL, 1 gives FPTR_PS_FISCAL_RECEIPT_ENDING, and 2
          // sets FPTR_PS_FISCAL_RECEIPT_ENDING and then throws JPOS_EFPTR_BAD_ITEM_AMOUNT; any
          // other non-negative result leaves the state as it was.
          switch (j) {
            case 0:
              printerState = FPTR_PS_FISCAL_RECEIPT_TOTAL;
              break;
            case 1:
              printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
              break;
            case 2:
              printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                      "JPOS_EFPTR_BAD_ITEM_AMOUNT");
              throw new JposException(JPOS_E_EXTENDED,
                                      JPOS_EFPTR_BAD_ITEM_AMOUNT);
          }
        }
      }
      else {
        //asyncMode
        state = JPOS_S_BUSY;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        bufferedPtrObject ptrObj = new bufferedPtrObject(11,
            2,
            arg1,
            arg2,
            arg3);
        ptrObj.privateOutId = outputID;
        asyncObjectVector.add(ptrObj);
      }
    }
    else {
      //device is disabled
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  /**
   * Has no capability or state check, so it is accepted whenever the device is enabled.
   */
  public void printRecVoid(String arg1) throws jpos.JposException {
    mydebug("Jpos method called: printRecVoid(), arguments: " + arg1);
    if (deviceEnabled) {
      arg1 = filterString(arg1, false);
      if (!asyncMode) {
        resetErrorLevel();
        int j = epsonCashUtil3.RecVoid();
        // Any non-negative result moves printerState to FPTR_PS_FISCAL_RECEIPT_ENDING.
        if (j < 0) {
          int lCodeError = getCodeError(j);
          int k = -j;
          if (k > 10) {
            mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " +lCodeError);
            throw new JposException(JPOS_E_EXTENDED, lCodeError);
          }
          else {
            mydebug("Jpos Exception: " + lCodeError);
            throw new JposException(lCodeError);
          }
        }
        else printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
      }
      else {
        //asyncMode
        state = JPOS_S_BUSY;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        bufferedPtrObject ptrObj = new bufferedPtrObject(12,
            2,
            arg1);
        ptrObj.privateOutId = outputID;
        asyncObjectVector.add(ptrObj);
      }
    }
    else {
      //device is disabled
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  /**
   * Checks run in this order: enabled, adjustment type against its capability flag, printerState
   * 2, then the department value in arg6.
   */
  public void printRecVoidItem(String arg1, long arg2, int arg3,
                               int arg4, long arg5,
                               int arg6) throws jpos.JposException {
    mydebug("Jpos method called: printRecVoidItem(), arguments: " +
            arg1 + "," + arg2 + "," + arg3 + "," + arg4 + "," + arg5 +
            "," + arg6);
    if (deviceEnabled) {
      if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(arg4)) ||
          (capPercentAdjustment &&
           percentageAdjustmentTypeIsCorrect(arg4))) {
        if (printerState == 2) {
          if (depIsCorrect(arg6)) {
            arg1 = filterString(arg1, false);
            if (!asyncMode) {
              // Unit price from total and quantity: arg2 = 5000 and arg3 = 2000 give 1000 * 5000 /
              // 2000 = 2500, computed as long because arg2 is long; an arg3 of 0 makes this
              // division throw ArithmeticException before any native call.
              long unitPrice = quantityFactor * arg2 / arg3;
              resetErrorLevel();
              byte[] buff = new byte[arg1.length()];
              buff = changeCodePage(trueCodePage, arg1);
              // The native routine gets the quantity and the derived unit price, not the raw arg2.
              int j = epsonCashUtil3.RecVoidItem(buff,
                                                 arg3,
                                                 unitPrice,
                                                 arg4,
                                                 arg5,
                                                 arg6);
              if (j < 0) {
                int lCodeError = getCodeError(j);
                int k = -j;
                if (k > 10) {
                  mydebug("Jpos Exception: " +
                          "JPOS_E_EXTENDED, " + lCodeError);
                  throw new JposException(JPOS_E_EXTENDED, lCodeError);
                }
                else {
                  mydebug("Jpos Exception: " + lCodeError);
                  throw new JposException(lCodeError);
                }
              }
            }
            else {
              //asyncMode
              state = JPOS_S_BUSY;
              OUTPUT_ID++;
              outputID = OUTPUT_ID;
              bufferedPtrObject ptrObj = new bufferedPtrObject(13,
                  2,
                  arg1,
                  arg2,
                  arg3,
                  arg4,
                  arg5,
                  arg6);
              ptrObj.privateOutId = outputID;
              asyncObjectVector.add(ptrObj);
            }
          }
          else {
            //dep parameter isn't correct
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JPOS_E_ILLEGAL);
          }
        }
        else {
          //wrong state
          mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                  "JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
        }
      }
      else {
        //adjustmentType  isn't correct
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
      }
    }
    else {
      //device is disabled
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  /**
   * Runs only while printerState is 1 and always runs synchronously, whatever asyncMode is.
   */
  public void printReport(int arg1, String arg2,
                          String arg3) throws jpos.JposException {
    mydebug("Jpos method called: printReport(), arguments: " +
            arg1 + "," + arg2 + "," + arg3);
    if (deviceEnabled) {
      if (printerState == 1) {
        // A report type that matches no case falls through the switch without printing and without
        // throwing.
        switch (arg1) {
          case FPTR_RT_ORDINAL:
          // Ordinal reports and type 3 share this branch: both strings must parse as integers and
          // begNum must not exceed endNum, while equal values are allowed.
          case 3:
            boolean Continue = true;
            int begNum;
            int endNum;
            try {
              begNum = Integer.parseInt(arg2);
              endNum = Integer.parseInt(arg3);
            }
            catch (NumberFormatException e) {
              mydebug("Jpos Exception: JPOS_E_ILLEGAL");
              throw new JposException(JPOS_E_ILLEGAL);
            }
            if (begNum > endNum) {
              mydebug("Jpos Exception: JPOS_E_ILLEGAL");
              throw new JposException(JPOS_E_ILLEGAL);
            }
            // printerState shows FPTR_PS_REPORT only during the native call and goes back to
            // FPTR_PS_MONITOR before the result is checked, so a failed report still returns to
            // monitor state.
            printerState = FPTR_PS_REPORT;
            resetErrorLevel();
            int j = epsonCashUtil3.OrdinalReport(begNum, endNum);
            printerState = FPTR_PS_MONITOR;
            if (j < 0) {
              int lCodeError = getCodeError(j);
              int k = -j;
              if (k > 10) {
                mydebug("Jpos Exception: " +
                        "JPOS_E_EXTENDED, " + lCodeError);
                throw new JposException(JPOS_E_EXTENDED, lCodeError);
              }
              else {
                mydebug("Jpos Exception: " + lCodeError);
                throw new JposException(lCodeError);
              }
            }
            // The fiscal receipt number is refreshed only after a successful report.
            getCurrentFiscalRecNum();
            break;
          case FPTR_RT_DATE:
            String beg_str = convertDateToNativeLib(arg2);
            String end_str = convertDateToNativeLib(arg3);
            // Each converted date must be exactly 12 characters long; otherwise nothing is printed
            // and printerState is not changed.
            if ((beg_str.length() != 12) || (end_str.length() != 12)) {
              //wrong date format
              mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                      "JPOS_EFPTR_BAD_DATE");
              throw new JposException(JPOS_E_EXTENDED,
                                      JPOS_EFPTR_BAD_DATE);
            }
            printerState = FPTR_PS_REPORT;
            resetErrorLevel();
            byte[] buff = new byte[beg_str.length()];
            buff = changeCodePage(trueCodePage, beg_str);
            byte[] buff1 = new byte[end_str.length()];
            buff1 = changeCodePage(trueCodePage, end_str);
            j = epsonCashUtil3.DateReport(buff, buff1);
            printerState = FPTR_PS_MONITOR;
            if (j < 0) {
              int lCodeError = getCodeError(j);
              int k = -j;
              if (k > 10) {
                mydebug("Jpos Exception: " +
                        "JPOS_E_EXTENDED, " + lCodeError);
                throw new JposException(JPOS_E_EXTENDED, lCodeError);
              }
              else {
                mydebug("Jpos Exception: " + lCodeError);
                throw new JposException(lCodeError);
              }
            }
            getCurrentFiscalRecNum();
        }
      }
      else {
        //wrong state
        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                "JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
      }
    }
    else {
      //device is disabled
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  /**
   * Checks run in this order: enabled, capXReport, then printerState 1; like printReport it
   * ignores asyncMode.
   */
  public void printXReport() throws jpos.JposException {
    mydebug("Jpos method called: printXReport()");
    if (deviceEnabled) {
      if (capXReport) {
        if (printerState == 1) {
          printerState = FPTR_PS_REPORT;
          resetErrorLevel();
          int j = epsonCashUtil3.X_report();
          // The state is restored before the result is checked, so a failed X report still leaves
          // FPTR_PS_MONITOR.
          printerState = FPTR_PS_MONITOR;
          if (j < 0) {
            int lCodeError = getCodeError(j);
            int k = -j;
            if (k > 10) {
              mydebug("Jpos Exception: " +
                      "JPOS_E_EXTENDED, " + lCodeError);
              throw new JposException(JPOS_E_EXTENDED, lCodeError);
            }
            else {
              mydebug("Jpos Exception: " + lCodeError);
              throw new JposException(lCodeError);
            }
          }
        }
        else {
          //wrong state
          mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                  "JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JPOS_E_EXTENDED,
                                  JPOS_EFPTR_WRONG_STATE);
        }
      }
      else {
        //capXReport is false
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
      }
    }
    else {
      //device is disabled
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }
}
