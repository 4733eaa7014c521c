/*
 * Implements the JavaPOS fiscal-printer service methods for receipt voids, adjustments and receipt
 * settings, on top of DeviceService. Each public method logs the call through mydebug, then checks
 * deviceEnabled, capability flags, printerState and argument values in a fixed order, throwing
 * JposException 105, 106 or 114 with 207 at the first failure. In synchronous mode, accepted print
 * calls convert their text with changeCodePage using trueCodePage and call epsonCashUtil2, and a
 * negative reply becomes an exception. In asyncMode they instead queue a bufferedPtrObject tagged
 * with a fresh output id. The pre and post lines are shared state: their setters store them, and
 * the item calls send them and then clear them.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil2;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Service side of a JavaPOS FiscalPrinter. The fields below hold property values, and the
 * capability flags decide which setters and adjustment types are accepted.
 */
public class fiscalPrinterService2 extends DeviceService
    implements FiscalPrinterService111 {

  /**
   * Static, so one counter is shared by every instance in the JVM. Each queued async request
   * increments it before use, so the first id handed out is 101.
   */
  private static int OUTPUT_ID = 100;

  // Fiscal Printer Properties
  private boolean capAmountAdjustment;
  private boolean capPercentAdjustment;
  private boolean capAdditionalHeader;
  private boolean capAdditionalTrailer;
  private boolean capPostPreLine;
  private boolean capTotalizerType;
  private boolean capCompareFirmwareVersion;
  private boolean capPositiveSubtotalAdjustment;
  private boolean asyncMode;
  private int     descriptionLength;
  private int     outputID;
  private int     printerState;
  private int     fiscalReceiptStation;
  private int     fiscalReceiptType;
  private int     totalizerType;
  private int     messageType;
  private int     amountDecimalPlaces;
  /**
   * Scale for quantities sent to the printer, where 1000 means one unit. printRecItemVoid uses it
   * as the default quantity and to derive a missing unit price.
   */
  private int     quantityFactor = 1000;
  /**
   * Both lines start empty rather than null because the item calls take their length and convert
   * them without a check. Each is set by its setter and emptied after the next synchronous print
   * that sends it.
   */
  private String  postLine = "";
  private String  preLine = "";
  private String  additionalHeader;
  private String  additionalTrailer;

  // Fiscal Printer Internal
  private String trueCodePage = "";
  
  // Async Mode
  private Vector asyncObjectVector = null;
    
  /**
   * Package adjustments are not supported: both package calls log and refuse with 106 whatever the
   * arguments.
   */
  public void printRecPackageAdjustVoid(int adjustmentType, String vatAdjustment) throws JposException {
    mydebug("Jpos method called: printRecPackageAdjustVoid(), arguments: " + adjustmentType + "," + vatAdjustment);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void printRecPackageAdjustment(int adjustmentType, String description, String vatAdjustment) throws JposException {
    mydebug("Jpos method called: printRecPackageAdjustment(), arguments: " + adjustmentType + "," + description + "," + vatAdjustment);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  /**
   * Checks run in the order enabled, printerState 2, then the VAT index through depIsCorrect, so a
   * disabled device reports 105 even when the arguments are bad. No pre or post line is sent here,
   * so a pending preLine stays set.
   */
  public void printRecRefundVoid(String description, long amount, int vatInfo) throws JposException {
    mydebug("Jpos method called: printRecRefundVoid(), arguments: " + description + "," + amount + "," + vatInfo);
    if (deviceEnabled) {
      if (printerState == 2) {
        if(depIsCorrect(vatInfo)) {
          description = filterString(description,false);
          if (!asyncMode) {
            resetErrorLevel();
            byte bary[] = new byte[description.length()];
            bary = changeCodePage(trueCodePage,description);
            // quantityFactor is passed as the quantity, which is one unit at the default scale of
            // 1000.
            int codeResponse = epsonCashUtil2.RecRefundVoid(bary, quantityFactor, amount, vatInfo);
            if (codeResponse < 0) {
              int typeError = getCodeError(codeResponse);

              // Negative replies are split by size. A reply of -15 negates to 15, which is above
              // 10, so getCodeError's result goes out as an extended code under 114. A reply of -3
              // throws getCodeError's result as the plain error code. Zero and positive replies
              // count as success.
              int cRes = -codeResponse;
              if (cRes > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
              } else {
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
              }
            }
          } else {
            // Async Mode
            state = 3;
            // The new id goes both into outputID and onto the queued object, so the two carry the
            // same value. This path skips resetErrorLevel and makes no printer call.
            OUTPUT_ID++;
            outputID = OUTPUT_ID;
            // Tag 7 marks this kind of request in the queue. The description is already filtered
            // here but not yet converted to the code page.
            bufferedPtrObject aPO = new bufferedPtrObject(7, 2, description, amount, vatInfo);
            aPO.privateOutId = outputID;
            asyncObjectVector.add(aPO);
          }
        
            
          return;
        }
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      }
      mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
      throw new JposException(114, 207);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  public void printRecSubtotalAdjustVoid(int adjustmentType, long amount) throws JposException {
    mydebug("Jpos method called: printRecSubtotalAdjustVoid(), arguments: " + adjustmentType + "," + amount);
    if (deviceEnabled) {
      // && binds tighter than ||, so the type must pass the check that belongs to an enabled
      // capability. With both capabilities off, every type gets 106.
      if (capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType) || 
           capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)) {
        // Mode is tested before printerState here, but both branches require state 2. Only the
        // adjustment type is validated ahead of the state.
        if (!asyncMode) {
          if (printerState == 2) {
            resetErrorLevel();
            byte bary[] = new byte[preLine.length()];
            bary = changeCodePage(trueCodePage,preLine);
            // Only the amount and the pending pre line are sent; adjustmentType serves just for
            // validation.
            int codeResponse = epsonCashUtil2.RecSubtotalDiscountVoid(amount,bary);
            // The pre line is used up whether or not the call succeeds, so a retry after an error
            // prints without it.
            preLine = "";
            if (codeResponse < 0) {
              int typeError = getCodeError(codeResponse);
  
              int cRes = -codeResponse;
              if (cRes > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
              } else {
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
              }
            }
            return;
          }
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(114, 207);
        }
        // Async Mode
        if (printerState != 2) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(114, 207);
        }
        state = 3;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        // The queued request keeps only the amount; on this path preLine is neither queued nor
        // cleared.
        bufferedPtrObject aPO = new bufferedPtrObject(10, 2, amount);
        aPO.privateOutId = outputID;
        asyncObjectVector.add(aPO);
        return;
      }
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  public void printRecTaxID(String taxId) throws JposException {
    mydebug("Jpos method called: printRecTaxID(), arguments: " + taxId);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void setAdditionalHeader(String header) throws JposException {
    mydebug("Jpos method called: setAdditionalHeader(), arguments: " + header);
    if (deviceEnabled) {
      if (capAdditionalHeader) {
        // The filtered text, not the raw argument, is what gets converted, sent and later stored.
        header = filterString(header,true);
        resetErrorLevel();
        byte bary[] = new byte[header.length()];
        bary = changeCodePage(trueCodePage,header);
        int codeResponse = epsonCashUtil2.SetAdditionalHeader(bary);
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);

          int cRes = -codeResponse;
          if (cRes > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
            throw new JposException(114, typeError);
          } else {
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          }
        }
        // The header is remembered only after the printer accepts it. On a negative reply the
        // previous value stays.
        additionalHeader = header;
        return;
      }
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }

  public void setAdditionalTrailer(String trailer) throws JposException {
    mydebug("Jpos method called: setAdditionalTrailer(), arguments: " + trailer);
    if (deviceEnabled) {
      if (capAdditionalTrailer) {
        trailer = filterString(trailer,false);
        resetErrorLevel();
        byte bary[] = new byte[trailer.length()];
        bary = changeCodePage(trueCodePage,trailer);
        int codeResponse = epsonCashUtil2.SetAdditionalTrailer(bary);
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);

          int cRes = -codeResponse;
          if (cRes > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
            throw new JposException(114, typeError);
          } else {
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          }
        }

        // Stored only on success, just as the header is.
        additionalTrailer = trailer;
        return;
      }
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }

  /**
   * Unsupported setters refuse with 106 without checking whether the device is enabled.
   */
  public void setChangeDue(String changeDue) throws JposException {
    mydebug("Jpos method called: setChangeDue(), arguments: " + changeDue);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void setContractorId(int contractorId) throws JposException {
    mydebug("Jpos method called: setContractorId(), arguments: " + contractorId);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void setCurrency(int currency) throws JposException {
    mydebug("Jpos method called: setCurrency(), arguments: " + currency);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void setDateType(int dateType) throws JposException {
    mydebug("Jpos method called: setDateType(), arguments: " + dateType);
    if (deviceEnabled) {
        // Only date type 4 is accepted, and nothing is stored, so the call only validates.
        if (dateType != 4) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(106);
        }
    } else {  
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    }
  }

  public void setFiscalReceiptStation(int station) throws JposException {
    mydebug("Jpos method called: setFiscalReceiptStation(), arguments: " + station);
    if (deviceEnabled) {
      // Station 1 is the only accepted value.
      if (station == 1) {
        fiscalReceiptStation = station;
        return;
      }
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }

  public void setFiscalReceiptType(int receiptType) throws JposException {
    mydebug("Jpos method called: setFiscalReceiptType(), arguments: " + receiptType);
    if (deviceEnabled) {
      // The receipt type can change only in printerState 1, while the print calls here require 2.
      // Only the values 4 and 7 are accepted.
      if (printerState == 1) {
        if (receiptType == 4 || receiptType == 7) {
          fiscalReceiptType = receiptType;
          return;
        }
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      }
      mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
      throw new JposException(114, 207);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }

  public void setMessageType(int type) throws JposException {
    mydebug("Jpos method called: setMessageType(), arguments: " + type);
    // There is no deviceEnabled check, so the message type can be set while the device is
    // disabled. Only 23 and 24 are accepted.
    if (type == 24 || type == 23) {
      messageType = type;
      return;
    }
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void setPostLine(String line) throws JposException {
    mydebug("Jpos method called: setPostLine(), arguments: " + line);
    if (deviceEnabled) {
      if (capPostPreLine) {
        line = filterString(line,false);
        // The limit is inclusive and applies to the filtered text. With descriptionLength 20, a
        // 20-character line is kept, while a 21-character line gets 106 and the previous post line
        // stays.
        if (line.length() <= descriptionLength) {
          postLine = line;
          return;
        } else {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(106);
        }
      }
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }

  public void setPreLine(String line) throws JposException {
    mydebug("Jpos method called: setPreLine(), arguments: " + line);
    if (deviceEnabled) {
      if (capPostPreLine) {
        line = filterString(line,false);
        if (line.length() <= descriptionLength) {
          // The stored pre line is used by the next synchronous item void, item adjustment void or
          // subtotal adjustment void.
          preLine = line;
          return;
        } else {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(106);
        }

      }
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }

  public void setTotalizerType(int type) throws JposException {
    mydebug("Jpos method called: setTotalizerType(), arguments: " + type);
    if (deviceEnabled) {
      boolean isTypeCorrect = false;
      // Only totalizer types 2 and 4 pass. The type is validated before capTotalizerType is
      // checked, and both failures give the same 106.
      switch(type) {
        case 2:
          isTypeCorrect = true;
          break;
        case 4:
          isTypeCorrect = true;
          break;
      }
      if (isTypeCorrect) {
        if (capTotalizerType) {
          totalizerType = type;
          return;
        }
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      }
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  /**
   * Requires the device to be enabled, unlike the two capability getters below that return their
   * flags in any state.
   */
  public int getAmountDecimalPlaces() throws JposException {
    mydebug("Jpos method called: getAmountDecimalPlaces()");
    if (deviceEnabled) {
      return amountDecimalPlaces;
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
 
  /**
   * Statistics are not supported: each statistics method below refuses with 106.
   */
  public boolean getCapStatisticsReporting() throws JposException {
    mydebug("Jpos method called: getCapStatisticsReporting()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public boolean getCapUpdateStatistics() throws JposException {
    mydebug("Jpos method called: getCapUpdateStatistics()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void resetStatistics(String statisticsBuffer) throws JposException {
    mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsBuffer);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
    mydebug("Jpos method called: retrieveStatistics(), arguments: " + statisticsBuffer[0]);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void updateStatistics(String statisticsBuffer) throws JposException {
    mydebug("Jpos method called: updateStatistics(), arguments: " + statisticsBuffer);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public boolean getCapCompareFirmwareVersion() throws JposException {
    mydebug("Jpos method called: getCapCompareFirmwareVersion()");
    return capCompareFirmwareVersion;
  }

  public boolean getCapUpdateFirmware() throws JposException {
    mydebug("Jpos method called: getCapUpdateFirmware()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
    mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public void updateFirmware(String firmwareFileName) throws JposException {
    mydebug("Jpos method called: updateFirmware(), arguments: " + firmwareFileName);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }

  public boolean getCapPositiveSubtotalAdjustment() throws JposException {
    mydebug("Jpos method called: getCapPositiveSubtotalAdjustment()");
    return capPositiveSubtotalAdjustment;
  }

  public void printRecItemVoid(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName) throws JposException {
    mydebug("Jpos method called: printRecItemVoid(), arguments: " + description + "," + price + "," + quantity + "," + vatInfo + "," + unitPrice + "," + unitName);
    if (deviceEnabled) {
      if (printerState == 2) {
        if (depIsCorrect(vatInfo)) {
          description = filterString(description,false);
          unitName = filterString(unitName,false);
          // A zero quantity becomes one unit (quantityFactor). A zero unit price is derived as
          // quantityFactor*price/quantity in long arithmetic, truncating. For example, price 2500
          // with quantity 2000 gives 2500000/2000 = 1250, and price 1000 with quantity 3000 gives
          // 333.
          if (quantity == 0) quantity = quantityFactor;
          if (unitPrice == 0) unitPrice = (quantityFactor*price)/quantity;
          if (!asyncMode) {
            resetErrorLevel();
            byte bary1[] = new byte[description.length()];
            bary1 = changeCodePage(trueCodePage,description);
    
            byte bary2[] = new byte[preLine.length()];
            bary2 = changeCodePage(trueCodePage,preLine);
    
            byte bary3[] = new byte[postLine.length()];
            bary3 = changeCodePage(trueCodePage,postLine);
            // The synchronous call sends the derived unit price, not price, together with the
            // pending pre and post lines.
            int codeResponse = epsonCashUtil2.RecItemVoid(bary1, quantity, unitPrice, vatInfo, bary2, bary3);
            // Both lines are cleared before the reply is checked, so each is used once even if the
            // printer rejects the void.
            preLine = "";
            postLine = "";
            if (codeResponse < 0) {
              int typeError = getCodeError(codeResponse);

              int cRes = -codeResponse;
              if (cRes > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
              } else {
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
              }
            }
          } else {
            // Async Mode
            state = 3;
            OUTPUT_ID++;
            outputID = OUTPUT_ID;
            // The queued request keeps the original price alongside the defaulted quantity and
            // unit price. The pre and post lines stay pending.
            bufferedPtrObject aPO = new bufferedPtrObject(16, 2, description, price, quantity, vatInfo, unitPrice, unitName);
            aPO.privateOutId = outputID;
            asyncObjectVector.add(aPO);
          }
          return;
        }
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
      }
      mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
      throw new JposException(114, 207);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
  public void printRecItemAdjustmentVoid(int adjustmentType, String description, long amount, int vatInfo) throws JposException {
    mydebug("Jpos method called: printRecItemAdjustmentVoid(), arguments: " + adjustmentType + "," + description + "," + amount + "," + vatInfo);
    if (deviceEnabled) {
      // Type 1 is re-sent as a one-unit sale of the amount and type 2 as a refund. Any other type
      // is refused.
      if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {
        if (printerState == 2) {
          if (depIsCorrect(vatInfo)) {
            description = filterString(description,false);
            // This runs after the capability check, so a type that passed that check is still
            // refused here unless it is 1 or 2.
            if (adjustmentType != 1 && adjustmentType != 2) {
              mydebug("Jpos Exception: JPOS_E_ILLEGAL");
              throw new JposException(106);
            }
            if (!asyncMode) {
              resetErrorLevel();
              int codeResponse = -1;
              switch(adjustmentType) {
                case 1:
                  // postL is a local empty line, so the re-sent sale prints no post line and
                  // leaves the stored postLine untouched.
                  String postL = "";
                  byte bary1[] = new byte[description.length()];
                  bary1 = changeCodePage(trueCodePage,description);
     
                  byte bary2[] = new byte[preLine.length()];
                  bary2 = changeCodePage(trueCodePage,preLine);

                  byte bary3[] = new byte[postL.length()];
                  bary3 = changeCodePage(trueCodePage,postL);
                  // Quantity 1000 with unit price amount prints one unit worth amount. The 1000 is
                  // a literal, not quantityFactor.
                  codeResponse = epsonCashUtil2.RecItem(bary1, 1000, amount, vatInfo, bary2, bary3);
                  break;
                case 2:
                  byte bary4[] = new byte[description.length()];
                  bary4 = changeCodePage(trueCodePage,description);
  
                  byte bary5[] = new byte[preLine.length()];
                  bary5 = changeCodePage(trueCodePage,preLine);
                  codeResponse = epsonCashUtil2.RecRefund(bary4, 1000, amount, vatInfo, bary5);
                  break;
                default:
                  break;
              }
              // preLine is cleared for both types before the error check; postLine is not cleared
              // on this path.
              preLine = "";
              if (codeResponse < 0) {
                int typeError = getCodeError(codeResponse);

                int cRes = -codeResponse;
                if (cRes > 10) {
                  mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                  throw new JposException(114, typeError);
                } else {
                  mydebug("Jpos Exception: " + typeError);
                  throw new JposException(typeError);
                }
              }
            } else {
              // Async Mode
              state = 3;
              OUTPUT_ID++;
              outputID = OUTPUT_ID;
              bufferedPtrObject aPO;
              switch(adjustmentType) {
                case 1:
                  // Queued with the fields of a one-unit sale: price and unit price are both
                  // amount, quantity is 1000 and the unit name is empty.
                  aPO = new bufferedPtrObject(1, 2, description, amount, 1000, vatInfo, amount, "");
                  aPO.privateOutId = outputID;
                  asyncObjectVector.add(aPO);
                  break;
                case 2:
                  // Type 2 queues the refund fields, which are the description, the amount and the
                  // VAT index.
                  aPO = new bufferedPtrObject(6, 2, description, amount, vatInfo);
                  aPO.privateOutId = outputID;
                  asyncObjectVector.add(aPO);
                  break;
                default:
                  break;
              }
            }
            return;
          }
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(114, 207);
      }
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(106);
    }
    mydebug("Jpos Exception: JPOS_E_DISABLED");
    throw new JposException(105);
  }
  
}
