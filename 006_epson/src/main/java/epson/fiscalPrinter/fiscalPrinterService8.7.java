/*
 * Implements part of a JavaPOS fiscal printer service for an Epson device, turning each JavaPOS
 * call into a call on the native epsonCashUtil8 wrapper. Most methods follow one path: log the
 * call, require deviceEnabled, check capability flags, printerState and the arguments, convert
 * text with filterString and changeCodePage using trueCodePage, then call the native function. A
 * negative native result becomes a JposException through getCodeError, using JPOS_E_EXTENDED when
 * its magnitude exceeds 10. In asyncMode, printNormal, printRecItem and printRecItemAdjustment set
 * the state to busy and queue a bufferedPtrObject under a new output ID instead of printing. The
 * preLine and postLine fields hold extra text that item calls consume.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil8;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Class: fiscalPrinterService8
 *
 *
 * Jpos Service for Epson Fiscal Printer device control
 *
 */

public class fiscalPrinterService8 extends DeviceService implements FiscalPrinterService111 {

  // Static variables
  private static int OUTPUT_ID = 100;

  // private variables that reflect the Capabilities of the Jpos Device
  private boolean capAmountAdjustment;
  /**
   * Must be true together with duplicateReceipt for printDuplicateReceipt to go ahead; otherwise
   * that method throws JPOS_E_ILLEGAL.
   */
  private boolean capDuplicateReceipt;
  /**
   * When false, getVatEntry throws JPOS_E_ILLEGAL before the VAT ID is validated.
   */
  private boolean capHasVatTable;
  /**
   * capJrnPresent, capRecPresent and capSlpPresent decide which printNormal destinations are
   * accepted: 1 journal, 2 receipt, 4 slip.
   */
  private boolean capJrnPresent;
  private boolean capPercentAdjustment;
  private boolean capRecPresent;
  /**
   * When false, getSlpNearEnd returns this false value without querying the device.
   */
  private boolean capSlpNearEndSensor;
  private boolean capSlpPresent;
  /**
   * Gates getTotalizer; when false, every totalizer request fails with JPOS_E_ILLEGAL.
   */
  private boolean capTotalizerType;

  /**
   * Second condition, next to capDuplicateReceipt, that printDuplicateReceipt requires.
   */
  private boolean duplicateReceipt;
  private boolean slpNearEnd;

  /**
   * When true, the print methods queue their request in asyncObjectVector and return at once
   * instead of calling the native library.
   */
  private boolean asyncMode;

  /**
   * Output ID most recently taken from the static OUTPUT_ID counter for a queued request.
   */
  private int outputID;
  /**
   * Values tested here: 1 monitor state, 2 fiscal receipt open, 9 non-fiscal;
   * printPeriodicTotalsReport holds 10 only while its native call runs.
   */
  private int printerState;
  /**
   * Quantities are in thousandths of a unit, so a quantity of 1000 means one item.
   */
  private int quantityFactor = 1000;
  /**
   * Only values 5 and 6 raise an exception there; the initial -1 and any other value let the line
   * succeed.
   */
  private int slipPrinterStatus = -1; // Checked by printFiscalDocumentLine()
                                      // for cover open or slip empty
  private int totalizerType;
  /**
   * Extra text passed to the native item call; printRecItem clears it after each synchronous item.
   */
  private String postLine = "";
  /**
   * Extra text passed to the native item and adjustment calls; both synchronous paths clear it
   * after use.
   */
  private String preLine = "";

  // Buffered objects used to perform the asynchronous version of the class
  // methods
  private Vector asyncObjectVector = null;

  /**
   * Code page given to changeCodePage for every string that is sent to the native library.
   */
  private String trueCodePage = "";

  // When true, printRecItem prints a "1x" quantity line for an item whose
  // quantity is one
  private boolean printQuantityIfOne = false;

  //
  // method: getSlpNearEnd
  //
  // Reports whether the slip station is running low on forms.
  // Returns false when the device has no slip near-end sensor.
  //

  public boolean getSlpNearEnd() throws JposException {

    mydebug("Jpos method called: getSlpNearEnd()");

    if (deviceEnabled) {
      if (capSlpNearEndSensor) {

        resetErrorLevel();
        int codeResponse = epsonCashUtil8.GetRecJrnState();

        // A negative result is an error code; getCodeError maps it and its magnitude picks the
        // exception form, e.g. -15 gives cRes 15 and JPOS_E_EXTENDED with typeError as extended
        // code, while -3 gives cRes 3 and typeError used as the plain error code.
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          int cRes = -codeResponse;

          if (cRes > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
          }
          else
            {
              mydebug("Jpos Exception: "+typeError);
              throw new JposException(typeError);
            }
        }
        else
          {
            boolean slpNearEnd = false;
            // Only a native result of exactly 2 means near end; 0, 1 and any other non-negative
            // value report false.
            if (codeResponse == 2) {
              slpNearEnd = true;
            }
            return slpNearEnd;
          }
      }
      else {
        // Without a sensor capSlpNearEndSensor is false here, so the answer is always false.
        return capSlpNearEndSensor;
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }


  //
  // method: getTotalizer
  //
  // Retrieves the totalizer selected by totalizerId, either daily or grand
  // depending on totalizerType. The department totalizer uses dep as index.
  //

  public void getTotalizer(int dep, int totalizerId, java.lang.String[] results) throws JposException {

    // results[0] is read for logging before any check, so results must hold at least one element
    // even when the device is disabled.
    mydebug("Jpos method called: getTotalizer(), arguments: "+dep+","+totalizerId+","+results[0]);

    if (deviceEnabled) {
      if (capTotalizerType) {
        // strResponse stays empty unless totalizerId is 8, 3, 5 or 6 and totalizerType is 2 or 4.
        String strResponse = "";

        // totalizerType: 2 = daily, 4 = grand
        switch (totalizerId) {
          case 8: // refund
            if (totalizerType == 2) {
              strResponse = epsonCashUtil8.GetDayRefundTotalizer();
            }
            if (totalizerType == 4) {
              strResponse = epsonCashUtil8.GetGrandRefundTotalizer();
            }
            break;

          case 3: // discount
            if (totalizerType == 2) {
              strResponse = epsonCashUtil8.GetDayDiscountTotalizer();
            }
            if (totalizerType == 4) {
              strResponse = epsonCashUtil8.GetGrandDiscountTotalizer();
            }
            break;

          case 5: // department
            // A rejected department also leaves strResponse empty, so it ends as JPOS_E_ILLEGAL
            // rather than as a separate error.
            if (depIsCorrect(dep)) {
              if (totalizerType == 2) {
                strResponse = epsonCashUtil8.GetDayTotalizer(dep);
              }
              if (totalizerType == 4) {
                strResponse = epsonCashUtil8.GetGrandTotalizer(dep);
              }
            }
            break;

          case 6: // void
            if (totalizerType == 2) {
              strResponse = epsonCashUtil8.GetDayVoidTotalizer();
            }
            if (totalizerType == 4) {
              strResponse = epsonCashUtil8.GetGrandVoidTotalizer();
            }
            break;
        }

        // An empty string, whether from an unhandled case or from the native call, is reported as
        // JPOS_E_ILLEGAL and results is left unchanged.
        if (strResponse.length() > 0) {
          results[0] = strResponse;
        }
        else {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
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


  //
  // method: getTrainingModeActive
  //
  // Reports whether the device is in training mode.
  //

  public boolean getTrainingModeActive() throws JposException {

    mydebug("Jpos method called: getTrainingModeActive()");

    if (deviceEnabled) {
      resetErrorLevel();
      int codeResponse = epsonCashUtil8.GetTrainingModeState();

      if (codeResponse < 0) {
        int typeError = getCodeError(codeResponse);
        int cRes = -codeResponse;

        if (cRes > 10) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
          throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
        }
        else
          {
            mydebug("Jpos Exception: "+typeError);
            throw new JposException(typeError);
          }

      }
      else
        {
          // The native call returns '1' if in training mode
          boolean trainingMode = false;
          // Any non-negative value other than 1 is taken as not in training mode.
          if (codeResponse == 1) {
            trainingMode = true;
          }
          return trainingMode;
        }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }


  //
  // method: getVatEntry
  //
  // Retrieves the Vat rate stored for the given Vat ID.
  //

  public void getVatEntry(int vatID, int optArgs, int[] vatRate) throws JposException {

    // vatRate[0] is read for logging, so the array must not be empty.
    mydebug("Jpos method called: getVatEntry()"+vatID+","+optArgs+","+vatRate[0]);

    if (deviceEnabled) {
      // Checks run in order: disabled, then no VAT table, then an invalid vatID; the last two both
      // give JPOS_E_ILLEGAL.
      if (capHasVatTable ) {
        if ( vatInfoIsCorrect(vatID)) {
          int codeResponse = epsonCashUtil8.getVATval(vatID);

          if (codeResponse < 0) {
            int typeError = getCodeError(codeResponse);
            int cRes = -codeResponse;

            if (cRes > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
              throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
            }
            else
              {
                mydebug("Jpos Exception: "+typeError);
                throw new JposException(typeError);
              }
          }
          else
            {
              // A non-negative native result is the rate itself and is stored without rescaling.
              vatRate[0] = codeResponse; // Value indicated by native call
            }
        }
        else {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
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


  //
  // method: printDuplicateReceipt
  //
  // Prints a duplicate of the last receipt. Only allowed in monitor state.
  //

  public void printDuplicateReceipt() throws JposException {

    mydebug("Jpos method called: printDuplicateReceipt()");

    if (deviceEnabled) {
      if (capDuplicateReceipt && duplicateReceipt) {
        // Only monitor state 1 is accepted; any other state raises JPOS_E_EXTENDED with 207,
        // logged as JPOS_EFPTR_WRONG_STATE.
        if ( printerState == 1) {

          resetErrorLevel();
          int codeResponse = epsonCashUtil8.DuplicateRec();

          if (codeResponse < 0) {
            int typeError = getCodeError(codeResponse);
            int cRes = -codeResponse;

            if (cRes > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
              throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
            }
            else
              {
                mydebug("Jpos Exception: "+typeError);
                throw new JposException(typeError);
              }

          }
        }
        else {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED,207);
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


  //
  // method: printFiscalDocumentLine
  //
  // Prints one line of fiscal document data on the slip station, then
  // reports a cover open or slip empty condition of the slip printer.
  //

  public void printFiscalDocumentLine(String documentLine) throws JposException {
    mydebug("Jpos method called: printFiscalDocumentLine(), arguments: "+documentLine);

    // No printerState check is made here, unlike the receipt methods.
    if (deviceEnabled) {

      resetErrorLevel();

      int codeResponse;
      int typeError;
      int cRes;
      byte[] newBytes1 = new byte[documentLine.length()];

      newBytes1 = changeCodePage(trueCodePage, documentLine);

      codeResponse = epsonCashUtil8.PrintFiscalDocumentLine(newBytes1);

      if (codeResponse < 0) {
        typeError = getCodeError(codeResponse);
        cRes = -codeResponse;

        if (cRes > 10) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
          throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
        }
        else
          {
            mydebug("Jpos Exception: "+typeError);
            throw new JposException(typeError);
          }
      }

      // The slip status is checked only after the native print succeeded, so the line is already
      // sent when cover open (201) or slip empty (204) is reported.
      switch (slipPrinterStatus) {

        case 5: // cover open
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
          throw new JposException(JposConst.JPOS_E_EXTENDED,201);

        case 6: // slip empty
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
          throw new JposException(JposConst.JPOS_E_EXTENDED,204);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }


  //
  // method: printFixedOutput
  //
  // This method is not supported by this service.
  //

  public void printFixedOutput(int documentType, int messageOrder, String fixedOutputData)
    throws JposException {

    // Rejects the call with JPOS_E_ILLEGAL even when the device is disabled, since no
    // deviceEnabled check is made.
    mydebug("Jpos method called: printFixedOutput(), arguments: "+documentType+","+messageOrder+","+fixedOutputData);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }


  //
  // method: printNormal
  //
  // Prints data on the specified station. Only allowed in fiscal receipt or
  // non fiscal state.
  //

  public void printNormal(int destination, String printData) throws JposException {
    mydebug("Jpos method called: printNormal(), arguments: "+destination+","+printData);

    // Once enabled, the destination must equal one of the codes 1, 2 or 4 and name a station the
    // device has; a combined value such as 3 is rejected with JPOS_E_ILLEGAL.
    if (deviceEnabled) {

      // destination: 1 = journal, 2 = receipt, 4 = slip
      if ((capJrnPresent && destination == 1)
        || (capRecPresent && destination == 2)
        || (capSlpPresent && destination == 4)) {

        // Accepted in state 9 or 2, the non-fiscal and fiscal receipt states; monitor state 1 is
        // rejected as wrong state.
        if ((printerState == 9) || (printerState == 2)) {
          // Filtering happens before the sync and async branches split, so queued data is already
          // filtered.
          printData = filterString(printData, true);
          if (!asyncMode) {
            resetErrorLevel();
            int codeResponse;

            // Its result is checked with the same negative-code rule as the native calls.
            codeResponse = sendStringForNormalPrint(printData);

            if (codeResponse < 0) {
              int typeError = getCodeError(codeResponse);
              int cRes = -codeResponse;

              if (cRes > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
              }
              else
                {
                  mydebug("Jpos Exception: "+typeError);
                  throw new JposException(typeError);
                }
            }
          }
          else {
            bufferedPtrObject aPO;

            // No device I/O happens on this path; OUTPUT_ID is static and shared by all instances,
            // so each queued request gets a new ID, 101 for the first one in the process.
            state = JposConst.JPOS_S_BUSY;
            OUTPUT_ID++;
            outputID = OUTPUT_ID;
            aPO = new bufferedPtrObject(14, 9, printData);
            aPO.privateOutId = outputID;
            // asyncObjectVector starts as null, so it has to be created before async mode is used.
            asyncObjectVector.add(aPO);
          }
        }
        else {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED,207);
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


  //
  // method: printPeriodicTotalsReport
  //
  // Prints a report of the totals for the specified range of dates.
  //
  // Note: the dates are converted into the format of the native library
  // before being sent to it.
  //

  public void printPeriodicTotalsReport(String startDate, String endDate)
    throws JposException {

    mydebug("Jpos method called: printPeriodicTotalsReport(), arguments: "+startDate+","+endDate);

    if (deviceEnabled) {
      // Reports may only start from monitor state 1.
      if (printerState == 1) {

        // Each converted date must be exactly 12 characters; any other length, including an empty
        // result, raises JPOS_E_EXTENDED 219, logged as JPOS_EFPTR_BAD_DATE.
        startDate = convertDateToNativeLib(startDate);
        endDate = convertDateToNativeLib(endDate);

        if ((startDate.length() == 12) && (endDate.length() == 12)) {
          // State 10 lasts only for the native call; it is set back to 1 before the result is
          // checked, so a failed report still leaves monitor state.
          printerState = 10;
          resetErrorLevel();
          int codeResponse;
          int typeError;
          int cRes;

          byte[] newBytes1 = new byte[startDate.length()];
          newBytes1 = changeCodePage(trueCodePage, startDate);
          byte[] newBytes2 = new byte[endDate.length()];
          newBytes2 = changeCodePage(trueCodePage, endDate);

          codeResponse =
            epsonCashUtil8.PeriodicTotalsReport(newBytes1, newBytes2);

          printerState = 1;

          if (codeResponse < 0) {
            typeError = getCodeError(codeResponse);
            cRes = -codeResponse;

            if (cRes > 10) {
              mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
              throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
            }
            else
              {
                mydebug("Jpos Exception: "+typeError);
                throw new JposException(typeError);
              }
          }
          else
            {
              // getCurrentFiscalRecNum is called only after a successful report.
              getCurrentFiscalRecNum();
            }
        }
        else {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED,219);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JposConst.JPOS_E_EXTENDED,207);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }


  //
  // method: printPowerLossReport
  //
  // This method is not supported by this service.
  //

  public void printPowerLossReport() throws JposException {

    // Like printFixedOutput, fails with JPOS_E_ILLEGAL without checking deviceEnabled.
    mydebug("Jpos method called: printPowerLossReport()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }


  //
  // method: printRecItem
  //
  // Prints a sales item line in an open fiscal receipt. When unitPrice is
  // zero it is computed from price and quantity.
  //

  public void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName)
    throws JposException {

    mydebug("Jpos method called: printRecItem(), arguments: "+description+","+price+","+quantity+","+vatInfo+","+unitPrice+","+unitName);

    if (deviceEnabled) {
      // Items need state 2, an open fiscal receipt, and a vatInfo accepted by depIsCorrect; an
      // invalid vatInfo gives JPOS_E_ILLEGAL.
      if (printerState == 2) {
        if (depIsCorrect(vatInfo)) {

          // Prints an extra "1x" quantity line when the quantity is one
          if (printQuantityIfOne) {
            // Matches exactly one unit, since quantity 1000 equals quantityFactor.
            if (quantity == quantityFactor) {
              String strQty = "1x";
              String strTot = "";
              String strCmd = "";
              String strParam = "";

              strQty = formatStringSx(strQty, 19, " ");
              strParam = String.valueOf(price);
              mydebug("In printRecItem - strParam 1 = " + strParam);

              try {
                // Drops the last two digits of price before addDecimals formats it, e.g. price
                // 12345 gives "123"; a price with fewer than two digits, such as 5, makes
                // substring throw, and the line then shows "0,00".
                strParam = strParam.substring(0, strParam.length() - 2);
                mydebug("In printRecItem - strParam 2 = " + strParam);
                strParam = addDecimals(strParam, 2);
                mydebug("In printRecItem - strParam 3 = " + strParam);
              }
              catch (Exception e) {
                strParam = "0,00";
              }
              strTot = formatStringSx(strParam, 13, " ");
              mydebug("In printRecItem - strTot = " + strTot);
              // The quantity text formatted at width 19 and the total formatted at width 13 are
              // joined into one message line.
              strCmd = strQty + strTot;
              mydebug("In printRecItem - strCmd = " + strCmd);

              strCmd = filterString(strCmd, true);
              resetErrorLevel();

              int codeResponse;
              int typeError;
              int cRes;
              byte[] newBytes = new byte[strCmd.length()];

              newBytes = changeCodePage(trueCodePage, strCmd);
              // This message line is sent through RecMessage before the item, and it is sent in
              // asyncMode too, since this block does not test asyncMode.
              codeResponse = epsonCashUtil8.RecMessage(newBytes);

              if (codeResponse < 0) {
                typeError = getCodeError(codeResponse);
                cRes = -codeResponse;

                if (cRes > 10) {
                  mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                  throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                }
                else
                  {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                  }
              }
            }
          }

          description = filterString(description, false);
          unitName = filterString(unitName, false);

          // A zero quantity is read as one unit, which also keeps the division below from dividing
          // by zero.
          if (quantity == 0) {
            quantity = quantityFactor;
          }

          // Derives the unit price from the line price in long arithmetic with truncation, e.g.
          // price 500 and quantity 2000 give 500 * 1000 / 2000 = 250, while price 100 and quantity
          // 3000 give 33.
          if (unitPrice == 0) {
            unitPrice = (price * quantityFactor) / quantity;
          }

          if (!asyncMode) {
            resetErrorLevel();
            int codeResponse;
            int typeError;
            int cRes;
            byte[] newBytes1 = new byte[description.length()];

            newBytes1 = changeCodePage(trueCodePage, description);
            byte[] newBytes2 = new byte[preLine.length()];

            newBytes2 = changeCodePage(trueCodePage, preLine);

            byte[] newBytes3 = new byte[postLine.length()];

            newBytes3 = changeCodePage(trueCodePage, postLine);

            // The native call receives unitPrice rather than price, and unitName is not sent.
            codeResponse =
              epsonCashUtil8.RecItem(newBytes1, quantity, unitPrice, vatInfo,
                newBytes2, newBytes3);

            // Both lines are cleared before the result is checked, so they apply to one item only,
            // even when the call fails.
            preLine = "";
            postLine = "";

            if (codeResponse < 0) {
              typeError = getCodeError(codeResponse);
              cRes = -codeResponse;

              if (cRes > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
              }
              else
                {
                  mydebug("Jpos Exception: "+typeError);
                  throw new JposException(typeError);
                }
            }
          }
          else {
            // The queued object keeps price, unitPrice and unitName as computed above; preLine and
            // postLine are neither queued nor cleared on this path.
            bufferedPtrObject aPO;

            state = JposConst.JPOS_S_BUSY;
            OUTPUT_ID++;
            outputID = OUTPUT_ID;
            aPO =
              new bufferedPtrObject(1, 2, description,
                price, quantity, vatInfo, unitPrice, unitName);
            aPO.privateOutId = outputID;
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
        throw new JposException(JposConst.JPOS_E_EXTENDED,207);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }


  //
  // method: printRecItemAdjustment
  //
  // Prints a discount or surcharge line for the last item in an open fiscal
  // receipt.
  //

  public void printRecItemAdjustment(
    int adjustment,
    String description,
    long amount,
    int vatInfo)
    throws JposException {

    mydebug("Jpos method called: printRecItemAdjustment(), arguments: "+adjustment+","+description+ ","+amount+","+vatInfo);

    if (deviceEnabled) {
      // A type is accepted only if its kind is enabled: amount types need capAmountAdjustment and
      // percentage types need capPercentAdjustment; this runs before the state check, so a
      // rejected type gives JPOS_E_ILLEGAL in any state.
      if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustment)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustment))) {
        if (printerState == 2) {
          if (depIsCorrect(vatInfo)) {

            description = filterString(description, false);

            if (!asyncMode) {
              resetErrorLevel();
              int codeResponse = -1;

              // Only adjustment codes 1 and 2 reach the device, as amount discount and amount
              // surcharge; both send description and preLine but not postLine.
              switch (adjustment) {
                case 1: // amount discount
                {
                  byte[] newBytes1 = new byte[description.length()];

                  newBytes1 = changeCodePage(trueCodePage, description);

                  byte[] newBytes2 = new byte[preLine.length()];

                  newBytes2 = changeCodePage(trueCodePage, preLine);
                  codeResponse = epsonCashUtil8.RecItemDiscount(newBytes1, amount, vatInfo, newBytes2);

                  break;
                }

                case 2: // amount surcharge
                {
                  byte[] newBytes1 = new byte[description.length()];
                  newBytes1 = changeCodePage(trueCodePage, description);
                  byte[] newBytes2 = new byte[preLine.length()];
                  newBytes2 = changeCodePage(trueCodePage, preLine);
                  codeResponse = epsonCashUtil8.RecItemSurcharge(newBytes1, amount, vatInfo, newBytes2);

                  break;
                }
              }

              // Only preLine is cleared here; postLine stays for the next item call.
              preLine = "";

              if (codeResponse < 0) {
                int typeError = getCodeError(codeResponse);
                int cRes = -codeResponse;

                if (cRes > 10) {
                  mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                  throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                }
                else
                  {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                  }
              }
            }
            else {
              bufferedPtrObject aPO;

              state = JposConst.JPOS_S_BUSY;
              OUTPUT_ID++;
              outputID = OUTPUT_ID;
              // The description is queued already filtered but not yet converted to the code page.
              aPO =
                new bufferedPtrObject(2, 2, adjustment, description, amount, vatInfo);

              aPO.privateOutId = outputID;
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
          throw new JposException(JposConst.JPOS_E_EXTENDED,207);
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
}
