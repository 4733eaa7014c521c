package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * JavaPOS fiscal printer service built on epsonCashUtil. Each call logs through mydebug, fails
 * with JPOS_E_DISABLED while the device is disabled, and turns negative native results into
 * JposException.
 */
public class fiscalPrinterService
    extends DeviceService
    implements FiscalPrinterService111 {

  private static int OUTPUT_ID = 100;
  private boolean capAmountAdjustment;
  private boolean capDuplicateReceipt;
  private boolean capHasVatTable;
  private boolean capJrnPresent;
  private boolean capPercentAdjustment;
  private boolean capRecPresent;
  private boolean capSlpNearEndSensor;
  private boolean capSlpPresent;
  private boolean capTotalizerType;
  private boolean duplicateReceipt;
  private boolean slpNearEnd;
  private boolean asyncMode;
  private int outputID;
  private int printerState;
  private int totalizerType;
  private String postLine;
  private String preLine;
  /**
   * Scale for quantities: 1000 represents one unit.
   */
  private int quantityFactor = 1000;
  /**
   * Consulted after printFiscalDocumentLine: 5 and 6 raise cover-open and slip-empty.
   */
  private int slipPrinterStatus = -1;

  private Vector asyncObjectVector = null;
  private String trueCodePage = "";
  private boolean printQuantityIfOne = false;

  public boolean getSlpNearEnd() throws JposException {
    mydebug("Jpos method called: getSlpNearEnd()");
    if (deviceEnabled) {
      if (capSlpNearEndSensor) {
        resetErrorLevel();
        final int vst = epsonCashUtil.GetRecJrnState();
        // Native calls report errors as negative codes. Magnitudes above 10 go out as
        // JPOS_E_EXTENDED with the mapped code: -12 becomes extended, -3 becomes a plain
        // JposException.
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
        // Only state 2 counts as near end. Every other non-negative state reads as false.
        if (vst == 2) return true;
        return false;
      }
      else {
        // Without the sensor this always returns false.
        return capSlpNearEndSensor;
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException( JposConst.JPOS_E_DISABLED);
    }
  }
  public void getTotalizer(int VatID, int OptArgs, String[] Data) throws
      JposException {
    // Data[0] is read for logging before any check, so Data needs at least one element even when
    // the call fails.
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
        // An empty response covers an unknown OptArgs, a totalizerType other than 2 or 4, and a
        // VatID rejected by depIsCorrect. All of these end as JPOS_E_ILLEGAL.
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

  public boolean getTrainingModeActive() throws JposException {
    mydebug("Jpos method called: getTrainingModeActive()");
    if (deviceEnabled) {
      resetErrorLevel();
      final int vst = epsonCashUtil.GetTrainingModeState();
      // Only 1 means training mode. Other non-negative states read as false.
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

  public void getVatEntry(int VatID, int OptArgs, int[] pVatRate) throws
      JposException {
    // pVatRate[0] is read for logging, so the array needs at least one element.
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
          // Non-negative results are the rate itself.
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
  public void printDuplicateReceipt() throws JposException {
    mydebug("Jpos method called: printDuplicateReceipt()");
    if (deviceEnabled) {
      if (capDuplicateReceipt && duplicateReceipt) {
        // A duplicate can only be printed in printer state 1.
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
      // Checked only after the line was sent successfully. A cover-open or slip-empty status still
      // raises an exception even though the print call returned no error.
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
    // Always rejected, whether or not the device is enabled.
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

  }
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

      // Normal printing is accepted only in printer states 2 and 9.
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
          // OUTPUT_ID is static, so IDs are shared by all instances. It is incremented before use,
          // so the first ID handed out is 101.
          OUTPUT_ID++;

          outputID = OUTPUT_ID;
          // The request is only queued. Errors surface later, not from this call, and the state
          // stays BUSY meanwhile.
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
  public void printPeriodicTotalsReport(String d1, String d2) throws
      JposException {
    mydebug("Jpos method called: printPeriodicTotalsReport()" +
            ", arguments: " + d1 + "," + d2);
    if (deviceEnabled) {
      if (this.printerState == 1) {
        d1 = this.convertDateToNativeLib(d1);
        d2 = this.convertDateToNativeLib(d2);

        // Both converted dates must be exactly 12 characters long, or the call fails with
        // JPOS_EFPTR_BAD_DATE.
        if (d1.length() == 12 && d2.length() == 12) {
          // State 10 marks the report as running during the native call.
          printerState = 10;
          resetErrorLevel();
          byte[] newBytes = new byte[d1.length()];
          newBytes = changeCodePage(this.trueCodePage, d1);
          byte[] newBytes2 = new byte[d2.length()];
          newBytes2 = changeCodePage(this.trueCodePage, d2);
          final int v = epsonCashUtil.PeriodicTotalsReport(newBytes, newBytes2);
          // The state is set back to 1 before the result is checked, so a failed report still
          // leaves the printer in state 1 rather than 10.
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
          // Runs only after a successful report.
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
    // Always rejected, whether or not the device is enabled.
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

  }
  public void printRecItem(String description, long price, int quantity,
                           int vatInfo, long unitPrice, String unitName) throws
      JposException {
    mydebug("Jpos method called: printRecItem()" +
            ", arguments: " + description + "," + price + "," + quantity + "," +
            vatInfo + "," + unitPrice + "," + unitName);
    if (deviceEnabled) {
      if (printerState == 2) {
        // vatInfo is checked before any text is sent, so an invalid rate prints nothing.
        if (depIsCorrect(vatInfo)) {
          // print an explicit "1x" line with the price when the quantity is one
          if(this.printQuantityIfOne && quantity==this.quantityFactor) {
            String strQty = "1x";
            String strTot = "";
            String strCmd = "";
            String strParam = "";
            strQty = formatStringSx(strQty, 19, " ");
            strParam = String.valueOf(price);
            mydebug("In printRecItem - strParam 1 = "+strParam);
            try {
              // Drops the last two digits of the price before addDecimals. A single-digit price
              // makes substring throw, so it falls back to "0,00". Any exception from addDecimals
              // falls back the same way.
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
          // Text is filtered with false here, while printNormal and the "1x" line filter with
          // true.
          description = filterString(description, false);
          unitName = filterString(unitName, false);
          // A zero quantity is treated as exactly one unit. This must happen before the unit price
          // is derived, which divides by quantity.
          if (quantity == 0) quantity = this.quantityFactor;
          // Quantities are scaled by quantityFactor, so 1000 means one unit. A missing unit price
          // is derived as quantityFactor * price / quantity, computed in long. For example, price
          // 500 with quantity 2000 gives 250. Integer division truncates, so price 100 with
          // quantity 3000 gives 33.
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
            // preLine and postLine apply to one item only and are cleared even when RecItem fails.
            // In async mode they are neither passed nor cleared here.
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
  public void printRecItemAdjustment(int adjustmentType, String description, long amount, int vatInfo) throws
      JposException {
    mydebug("Jpos method called: printRecItemAdjustment()" +
            ", arguments: " + adjustmentType + "," + description + "," + amount + "," + vatInfo);
    if (deviceEnabled) {
      // Accepted if either the amount or the percentage capability covers this adjustment type.
      if ( (capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) ||
          (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {
        if (printerState == 2) {
          if (depIsCorrect(vatInfo)) {
            description = filterString(description, false);

            if (!asyncMode) {
              resetErrorLevel();
              int v = -1;
              // Only types 1 and 2 are sent. Any other type that passes the capability check
              // leaves v at -1, which getCodeError maps into a non-extended exception.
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
                default:
                  break;

              }
              // preLine is consumed by this one adjustment and cleared whatever the result.
              // postLine is not used or changed here.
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

}
