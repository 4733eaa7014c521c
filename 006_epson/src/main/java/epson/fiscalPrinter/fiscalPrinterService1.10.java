/*
 * Implements JavaPOS fiscal printer service calls for voiding refunds, items, item adjustments and
 * subtotal adjustments, for the header and trailer texts, and for several receipt property
 * setters. Most methods test, in a fixed order, that the device is enabled, that the needed
 * capability flag is set, that printerState has the required value and that the arguments are
 * allowed, and they throw a JposException at the first failure. Text goes through filterString and
 * then changeCodePage with trueCodePage before it reaches the static routines of epsonCashUtil1.
 * In synchronous mode a negative library response is turned into a thrown error through
 * getCodeError. In asyncMode the request is wrapped in a bufferedPtrObject, tagged with the next
 * output id and appended to asyncObjectVector, and state is set to busy. Methods for unsupported
 * features only log the call and throw JPOS_E_ILLEGAL.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil1;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Holds the capability flags, receipt settings and async queue that the methods below read and
 * update; the capability flags and printerState are only read in this class, never assigned.
 */
public class fiscalPrinterService1 extends DeviceService implements FiscalPrinterService111
{
    /**
     * Static, so output ids keep growing across every instance of this class; each queued request
     * pre-increments it, so the first id handed out is 101.
     */
    private static int OUTPUT_ID = 100;

    /**
     * Adjustment voids are accepted when this flag is set and amountAdjustmentTypeIsCorrect
     * passes, or when capPercentAdjustment is set and percentageAdjustmentTypeIsCorrect passes.
     */
    private boolean capAmountAdjustment;
    private boolean capPercentAdjustment;
    private boolean  capAdditionalHeader;
    private boolean  capAdditionalTrailer;
    private boolean capPostPreLine;
    private boolean capTotalizerType;
    private boolean  capCompareFirmwareVersion;
    private boolean capPositiveSubtotalAdjustment;
    /**
     * When true, the void methods queue a bufferedPtrObject instead of calling epsonCashUtil1, so
     * no device error can surface from the call itself.
     */
    private boolean asyncMode;

    private String additionalHeader;
    private String additionalTrailer;
    /**
     * Id of the most recently queued request, copied from OUTPUT_ID.
     */
    private int outputID;
    /**
     * The item, refund and subtotal void methods require the value 2 and setFiscalReceiptType
     * requires 1; any other value makes them throw extended code 207, which the logs label wrong
     * state.
     */
    private int printerState;
    private int fiscalReceiptStation;
    private int fiscalReceiptType;
    private int messageType;
    private int totalizerType;
    /**
     * Upper bound on the filtered length of preLine and postLine.
     */
    private int descriptionLength;
    /**
     * Sent with the next synchronous void call that uses them, and cleared to empty by that call
     * whether it succeeded or not; the async branches leave them untouched.
     */
    private String preLine, postLine;
    private int amountDecimalPlaces;
    /**
     * Fixed-point quantity scale where 1000 means one unit; it replaces a zero quantity in
     * printRecItemVoid and is passed unchanged by printRecRefundVoid.
     */
    private int quantityFactor = 1000;

    /**
     * Queue of requests built in asyncMode; each entry carries an operation code, the value 2, the
     * call's arguments and its privateOutId.
     */
    private Vector asyncObjectVector = null;

    /**
     * Code page name passed to every changeCodePage conversion before text is sent.
     */
    private String trueCodePage = "";

//********************************************************************
    public void printRecPackageAdjustVoid(int adjustmentType, String adjustment) throws JposException {
      // Package adjustments are not supported: the call is logged and always rejected with
      // JPOS_E_ILLEGAL.
      mydebug("Jpos method called: printRecPackageAdjustVoid(), arguments: " + adjustmentType + "," + adjustment);
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
//********************************************************************
    public void printRecPackageAdjustment(int adjustmentType, String vatAdjustment, String description) throws JposException {
       // Also unsupported; the arguments are only logged.
       mydebug("Jpos method called: printRecPackageAdjustment(), arguments: " + adjustmentType + "," + vatAdjustment + "," + description);
       mydebug("Jpos Exception: JPOS_E_ILLEGAL");
       throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
//*********************************************************************
    public void printRecRefundVoid(String description, long amount, int vatInfo) throws JposException {
       mydebug("Jpos method called: printRecRefundVoid(), arguments: "+ description + ","+amount + ","+vatInfo);
       // Checks run in the order enabled, printerState 2, then vatInfo, so a disabled device
       // reports JPOS_E_DISABLED even when the other arguments are also bad.
       if (deviceEnabled)
       {
          if ((printerState == 2))
          {
             if (depIsCorrect(vatInfo))
             {
                // Filtering happens before the mode split, so the sync call and the queued object
                // carry the same text.
                description = filterString(description,false);
                if (!asyncMode)
                {
                    resetErrorLevel();
                    byte [] bDesc = new byte[description.length()];
                    // Only the array returned by changeCodePage is passed on; the array allocated
                    // on the line above is replaced.
                    bDesc       = changeCodePage(trueCodePage, description);
                    // quantityFactor goes in as the quantity, one unit at the 1000 scale, followed
                    // by amount and vatInfo.
                    int codeResponse = epsonCashUtil1.RecRefundVoid(bDesc, quantityFactor, amount, vatInfo);
                    if (codeResponse < 0)
                    {
                        // Example: a response of -4 has magnitude 4 and is thrown as the plain
                        // error getCodeError gives; -12 has magnitude 12 and is thrown as
                        // JPOS_E_EXTENDED with that translated code as the extended value.
                        int typeError = getCodeError(codeResponse);
                         // response codes beyond -10 are reported as extended errors
                         int cRes = -codeResponse;
                         if (cRes > 10) {
                             mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                             throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                         } else {
                             mydebug("Jpos Exception: " + typeError);
                             throw new JposException(typeError);
                         }
                     }
                 }
                 else
                 {
                     // No library call is made on this path, so device errors for this request
                     // cannot be thrown by this method.
                     state = JposConst.JPOS_S_BUSY;
                     // Pre-increment then copy: with OUTPUT_ID at 100 the request gets id 101,
                     // which is also left in outputID.
                     OUTPUT_ID++;
                     outputID = OUTPUT_ID;
                     // The queued object keeps the filtered description, amount and vatInfo; the
                     // first code differs per method, 7 here, 10 for subtotal voids and 16 for
                     // item voids.
                     bufferedPtrObject aPO = new bufferedPtrObject(7, 2, description, amount, vatInfo);
                     aPO.privateOutId = outputID;
                     asyncObjectVector.add(aPO);
                 }
            }
            else
            {
               mydebug("Jpos Exception: JPOS_E_ILLEGAL");
               throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
          }
          else
          {
             mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
             // 207 is passed as the extended error code; the log line names it
             // JPOS_EFPTR_WRONG_STATE.
             throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
          }
       }
       else
       {
          mydebug("Jpos Exception: JPOS_E_DISABLED");
          throw new JposException(JposConst.JPOS_E_DISABLED);
       }
    }

//**************************************************************************
    public void printRecSubtotalAdjustVoid(int adjustmentType, long amount) throws JposException {
       mydebug("Jpos method called: printRecSubtotalAdjustVoid(), arguments: "+adjustmentType + ","+amount);
       // Unlike the refund void, the capability and adjustment-type test comes before the state
       // test, so a bad type on a device in the wrong state yields JPOS_E_ILLEGAL.
       if (deviceEnabled)
       {
          if (((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) ||
               (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))))
          {
             if(!asyncMode)
             {
                if ((printerState == 2))
                {
                   resetErrorLevel();
                   // preLine, set earlier through setPreLine, is the only text sent with a
                   // subtotal adjustment void.
                   byte [] bDesc = new byte[preLine.length()];
                   bDesc       = changeCodePage(trueCodePage, preLine);
                   // amount is sent with the pre-line; adjustmentType is only validated and never
                   // reaches the library.
                   int codeResponse = epsonCashUtil1.RecSubtotalDiscountVoid(amount, bDesc);
                   // Cleared before the response is checked, so a failed call still uses up the
                   // pre-line.
                   preLine = "";
                    if (codeResponse < 0)
                    {
                       int typeError = getCodeError(codeResponse);
                         int cRes = -codeResponse;
                         if (cRes > 10) {
                             mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                             throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                         } else {
                             mydebug("Jpos Exception: " + typeError);
                             throw new JposException(typeError);
                         }
                     }

                }
                else
                {
                   mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                   throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
                }
             }
             else
              {
                  // The async branch repeats the state test so requests are refused in the same
                  // states as direct ones.
                  if (printerState != 2)
                  {
                     mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                     throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
                  }
                  state = JposConst.JPOS_S_BUSY;
                  OUTPUT_ID++;
                  outputID = OUTPUT_ID;
                  // Only the amount is queued; preLine is neither captured nor cleared on this
                  // path.
                  bufferedPtrObject aPO = new bufferedPtrObject(10, 2, amount);
                  aPO.privateOutId = outputID;
                  asyncObjectVector.add(aPO);
              }
          }
          else
          {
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
//*****************************************************

    public void printRecTaxID(String taxID) throws JposException {
     mydebug("Jpos method called: printRecTaxID(), arguments: "+ taxID );
     // Tax ids are not supported.
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
//*****************************************************
    public void setAdditionalHeader(String data) throws JposException {
      mydebug("Jpos method called: setAdditionalHeader(), arguments: "+ data);
      // Requires an enabled device and capAdditionalHeader; otherwise JPOS_E_DISABLED or
      // JPOS_E_ILLEGAL is thrown.
      if (deviceEnabled)
     {
         if (capAdditionalHeader)
         {
             // Header text is filtered with the flag true, while the trailer and all receipt text
             // use false.
             data = filterString(data,true);
             resetErrorLevel();
             byte [] bDesc = new byte[data.length()];
             bDesc       = changeCodePage(trueCodePage, data);
             int codeResponse = epsonCashUtil1.SetAdditionalHeader(bDesc);
             if (codeResponse < 0)
             {
                int typeError = getCodeError(codeResponse);
                 int cRes = -codeResponse;
                 if (cRes > 10) {
                     mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                     throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                 } else {
                     mydebug("Jpos Exception: " + typeError);
                     throw new JposException(typeError);
                 }

             }
             // Stored only after the device accepted it, so after a failure additionalHeader keeps
             // its previous value.
             additionalHeader = data;
           }
           else
           {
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
//*****************************************************
    public void setAdditionalTrailer(String data) throws JposException {
       mydebug("Jpos method called: setAdditionalTrailer(), arguments: "+data);
       if (deviceEnabled)
       {
          if (capAdditionalTrailer)
          {
              // Filtered with false, unlike the header.
              data = filterString(data,false);
              resetErrorLevel();
              byte [] bDesc = new byte[data.length()];
              bDesc       = changeCodePage(trueCodePage, data);
              int codeResponse = epsonCashUtil1.SetAdditionalTrailer(bDesc);
              if (codeResponse < 0)
              {
                    int typeError = getCodeError(codeResponse);

                 int cRes = -codeResponse;
                 if (cRes > 10) {
                     mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                     throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                 } else {
                     mydebug("Jpos Exception: " + typeError);
                     throw new JposException(typeError);
                 }
              }
              
           // As with the header, updated only after a successful call, and the stored value is the
           // filtered text.
           additionalTrailer = data;
         }
         else
         {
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
//*****************************************************
    public void setChangeDue(String changeDue) throws JposException {
        mydebug("Jpos method called: setChangeDue(), arguments: "+changeDue);
        // Change-due text is not supported and is always rejected.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
//*****************************************************
    public void setContractorId(int id) throws JposException {
       mydebug("Jpos method called: setContractorId(), arguments: "+id);
       // Contractor ids are not supported.
       mydebug("Jpos Exception: JPOS_E_ILLEGAL");
       throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

//*****************************************************
    public void setCurrency(int newCurrency) throws JposException {
      mydebug("Jpos method called: setCurrency(), arguments: "+ newCurrency);
      // Currency changes are not supported.
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
//*****************************************************
    public void setDateType(int dateType) throws JposException {
       mydebug("Jpos method called: setDateType(), arguments: "+dateType);
       if (deviceEnabled)
       {
          // Only type 4 passes and nothing is stored, so the method only validates the request.
          if (dateType != 4)
          {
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
//*****************************************************
    public void setFiscalReceiptStation(int station) throws JposException {
        mydebug("Jpos method called: setFiscalReceiptStation(), arguments: "+ station);
        if (deviceEnabled)
        {
           // Only station 1 can be selected; any other value gives JPOS_E_ILLEGAL.
           if (station == 1)
           {
              fiscalReceiptStation = station;
           }
           else
           {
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
//*****************************************************
    public void setFiscalReceiptType(int type) throws JposException {
      mydebug("Jpos method called: setFiscalReceiptType(), arguments: "+ type);
      if (deviceEnabled)
       {
          // The receipt type can change only while printerState is 1, a state the void methods
          // reject; 7 and 4 are the only accepted types.
          if ((printerState == 1))
          {
              if (type == 7 || type == 4)
              {
                  fiscalReceiptType = type;
             }
              else
              {
                 mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                 throw new JposException(JposConst.JPOS_E_ILLEGAL);
              }
          }
          else
          {
             mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
             throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
          }
       }
       else
       {
          mydebug("Jpos Exception: JPOS_E_DISABLED");
          throw new JposException(JposConst.JPOS_E_DISABLED);
       }
    }
//*****************************************************
    public void setMessageType(int type) throws JposException {
       mydebug("Jpos method called: setMessageType(), arguments: "+ type);
       // No enabled test here, unlike the other setters: types 23 and 24 are accepted even on a
       // disabled device.
       if ((type == 24) || (type == 23))
       {
          messageType = type;
       }
       else
       {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
       }
    }
//*****************************************************
    public void setPostLine(String postLine) throws JposException {
       mydebug("Jpos method called: setPostLine(), arguments: "+ postLine);
       if (deviceEnabled)
       {
          if (capPostPreLine)
          {
               // Length is tested after filtering, so with descriptionLength 20 a 22-character
               // input passes only if filterString shortens it to 20 or less.
               postLine = filterString(postLine,false);
               if (postLine.length() <= descriptionLength)
               {
                   // Kept until the next synchronous printRecItemVoid, which sends and then clears
                   // it.
                   this.postLine = postLine;
               }
               else
               {
                  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                  throw new JposException(JposConst.JPOS_E_ILLEGAL);
               }
          }
          else
          {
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
//*****************************************************
    public void setPreLine(String preLine) throws JposException {
       mydebug("Jpos method called: setPreLine(), arguments: "+ preLine);
       if (deviceEnabled)
       {
          if (capPostPreLine)
          {
                // Same rule as setPostLine; the stored preLine is used by the subtotal, item and
                // adjustment void calls.
                preLine = filterString(preLine,false);
                if (preLine.length() <= descriptionLength)
                {
                    this.preLine = preLine;
                }
                else
                {
                   mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                   throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
          }
          else
          {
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
//*****************************************************
    public void setTotalizerType(int totalizerType) throws JposException {
      mydebug("Jpos method called: setTotalizerType(), arguments: "+ totalizerType);
      if (deviceEnabled)
      {
          boolean isTypeCorrect = false;
          // Cases 2 and 4 share one branch by fall-through; every other value leaves isTypeCorrect
          // false.
          switch (totalizerType)
          {
              case 2:
              case 4:
                  isTypeCorrect = true;
          }
          // Both a valid type and capTotalizerType are needed; either failing gives
          // JPOS_E_ILLEGAL.
          if (isTypeCorrect && capTotalizerType)
          {
            this.totalizerType  = totalizerType;
          }
          else
          {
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

//*****************************************************
    public int getAmountDecimalPlaces() throws JposException {
     mydebug("Jpos method called: getAmountDecimalPlaces()");
     // Needs an enabled device; the value is never assigned in this class.
     if (deviceEnabled)
     {
        return this.amountDecimalPlaces;
     }
     else
     {
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
     }
    }

    /**
     * Statistics are unsupported; this method and the four statistics methods after it all throw
     * JPOS_E_ILLEGAL.
     */
    public boolean getCapStatisticsReporting() throws JposException {
     mydebug("Jpos method called: getCapStatisticsReporting()");
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public boolean getCapUpdateStatistics() throws JposException {
     mydebug("Jpos method called: getCapUpdateStatistics()");
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void resetStatistics(String statisticsBuffer) throws JposException {
     mydebug("Jpos method called: resetStatistics(), arguments: "+statisticsBuffer );
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
      // statisticsBuffer[0] is read for the log before the throw, so a null or empty array fails
      // with NullPointerException or ArrayIndexOutOfBoundsException instead of JposException.
      mydebug("Jpos method called: retrieveStatistics(), arguments: "+statisticsBuffer[0] );
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void updateStatistics(String statisticsBuffer) throws JposException {
      mydebug("Jpos method called: updateStatistics(), arguments: "+statisticsBuffer );
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public boolean getCapCompareFirmwareVersion() throws JposException {
     mydebug("Jpos method called: getCapCompareFirmwareVersion()");
     // Returned without testing deviceEnabled, unlike getAmountDecimalPlaces.
     return this.capCompareFirmwareVersion;
    }

    public boolean getCapUpdateFirmware() throws JposException {
      // Firmware updates are unsupported, and compareFirmwareVersion below also throws even when
      // capCompareFirmwareVersion reports true.
      mydebug("Jpos method called: getCapUpdateFirmware()");
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
      mydebug("Jpos method called: compareFirmwareVersion(), arguments: "+ firmwareFileName );
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void updateFirmware(String firmwareFileName) throws JposException {
     mydebug("Jpos method called: updateFirmware(), arguments: "+firmwareFileName);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public boolean getCapPositiveSubtotalAdjustment() throws JposException {
      mydebug("Jpos method called: getCapPositiveSubtotalAdjustment()");
      // Also returned whatever the device state.
      return capPositiveSubtotalAdjustment;
    }

 //*************************************************************************
    public void printRecItemVoid(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName) throws JposException 
    {
        mydebug("Jpos method called: printRecItemVoid(), arguments: "+ description + "," + price + "," + quantity + "," + vatInfo + "," + unitPrice + "," + unitName);
        // Checks run in the order enabled, printerState 2, then vatInfo; text is filtered before
        // the quantity defaults are filled in.
        if (deviceEnabled)
       {
          if (printerState == 2)
          {
             if (depIsCorrect(vatInfo))
             {
                description = filterString(description,false);
                unitName = filterString(unitName,false);

                // A zero quantity means one unit: it becomes quantityFactor, 1000.
                if (quantity == 0)
                   quantity = quantityFactor;   //multiplier
                // A zero unitPrice is derived from the total: price 2500 with quantity 2000 (two
                // units) gives 1000*2500/2000 = 1250; quantity 0 becomes 1000 and unitPrice equals
                // price. Integer division truncates, so price 1000 over quantity 3000 gives 333.
                if (unitPrice == 0)
                   unitPrice = (quantityFactor * price)/quantity;
                if (!asyncMode)
                {
                   resetErrorLevel();
                   byte [] bDesc = new byte[description.length()];
                   bDesc       = changeCodePage(trueCodePage, description);
                   byte [] bPre  = new byte[preLine.length()];
                   bPre        = changeCodePage(trueCodePage, preLine);
                   byte [] bPost = new byte[postLine.length()];
                   bPost       = changeCodePage(trueCodePage, postLine);
                   // The library receives quantity and the possibly derived unitPrice; price
                   // itself is not sent, and unitName is kept only in the async queue.
                   int codeResponse = epsonCashUtil1.RecItemVoid(bDesc, quantity, unitPrice, vatInfo, bPre, bPost);
                   // Both lines are cleared before the response is checked, so they are used once
                   // even if the void fails.
                   preLine = "";
                   postLine = "";
                   if (codeResponse < 0)
                   {
                       int typeError = getCodeError(codeResponse);
                         int cRes = -codeResponse;
                         if (cRes > 10) {
                             mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                             throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                         } else {
                             mydebug("Jpos Exception: " + typeError);
                             throw new JposException(typeError);
                         }
                    }
                 }
                  else
                 {
                     state = JposConst.JPOS_S_BUSY;
                     OUTPUT_ID++;
                     outputID = OUTPUT_ID;
                     // The queued object keeps price as well as the possibly derived quantity and
                     // unitPrice.
                     bufferedPtrObject aPO = new bufferedPtrObject(16, 2, description, price, quantity, vatInfo, unitPrice, unitName);
                     aPO.privateOutId = outputID;
                     asyncObjectVector.add(aPO);
                 }
             }
              else
              {
                 mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                 throw new JposException(JposConst.JPOS_E_ILLEGAL);
              }
          }
               else
              {
                 mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                 throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
              }
       }
       else
       {
          mydebug("Jpos Exception: JPOS_E_DISABLED");
          throw new JposException(JposConst.JPOS_E_DISABLED);
       }
    }
 //*************************************************************************
    public void printRecItemAdjustmentVoid(int adjustmentType, String description, long amount, int vatInfo) throws JposException {
        mydebug("Jpos method called: printRecItemAdjustmentVoid(), arguments: "+adjustmentType + "," + description + "," + amount + "," + vatInfo);
        // Checks run in the order enabled, adjustment capability and type, printerState 2,
        // vatInfo, then a second test that admits only types 1 and 2.
        if (deviceEnabled)
        {
            if (((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) ||
            (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))))
            {
                if(printerState == 2)
                {
                    if (depIsCorrect(vatInfo))
                    {
                        description = filterString(description,false);
                        // A type that passes the capability helpers is still refused unless it is
                        // 1 or 2, because only those two have a branch below.
                        if (adjustmentType != 1 && adjustmentType != 2)
                        {
                            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                            throw new JposException(JposConst.JPOS_E_ILLEGAL);
                        }
                        if (!asyncMode)
                        {
                            resetErrorLevel();
                            // Starts negative and is overwritten in both branches.
                            int codeResponse = -1;
                            // voiding a discount prints an item, voiding a surcharge prints a refund
                            switch (adjustmentType)
                             {
                                 case 1 :
                                     // An empty post-line is sent in this branch; the stored
                                     // postLine is neither sent nor cleared by this method.
                                     String postL = "";
                                    byte [] bDesc = new byte[description.length()];
                                    bDesc       = changeCodePage(trueCodePage, description);
                                    byte [] bPre  = new byte[preLine.length()];
                                    bPre        = changeCodePage(trueCodePage, preLine);
                                    byte [] bPost = new byte[postL.length()];
                                    bPost       = changeCodePage(trueCodePage, postL);
                                    // Quantity 1000 equals one unit at the initial quantityFactor
                                    // scale, with amount as the value.
                                    codeResponse = epsonCashUtil1.RecItem(bDesc, 1000, amount, vatInfo, bPre, bPost);
                                    break;

                                     case 2:
                                 byte [] bDesc1 = new byte[description.length()];
                                 bDesc1       = changeCodePage(trueCodePage, description);
                                 byte [] bPre1  = new byte[preLine.length()];
                                 bPre1        = changeCodePage(trueCodePage, preLine);
                                 // The refund routine takes no post-line argument.
                                 codeResponse = epsonCashUtil1.RecRefund(bDesc1, 1000, amount, vatInfo, bPre1);
                                 break;
                                  }
                            // Cleared after either branch and before the response check.
                            preLine = "";
                            if (codeResponse < 0)
                            {
                                int typeError = getCodeError(codeResponse);
                                 int cRes = -codeResponse;
                                 if (cRes > 10) {
                                     mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                     throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                                 } else {
                                     mydebug("Jpos Exception: " + typeError);
                                     throw new JposException(typeError);
                                 }
                            }
                        }
                        else
                         {
                             state = JposConst.JPOS_S_BUSY;
                             OUTPUT_ID++;
                             outputID = OUTPUT_ID;
                             switch(adjustmentType)
                             {
                               case 1 :

                                    // Queued as a one-unit item: price and unit price both equal
                                    // amount, the quantity is 1000 and the unit name is empty.
                                    bufferedPtrObject aPO = new bufferedPtrObject(1, 2, description, amount, 1000, vatInfo, amount, "");
                                    aPO.privateOutId = outputID;
                                    asyncObjectVector.add(aPO);
                                    break;

                               case 2:
                                  // Queued with code 6 and only description, amount and vatInfo,
                                  // the same shape as a refund void.
                                  bufferedPtrObject aPO1 = new bufferedPtrObject(6, 2, description, amount, vatInfo);
                                    aPO1.privateOutId = outputID;
                                    asyncObjectVector.add(aPO1);
                                  break;
                             }

                         }
                    }
                    else
                     {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    }
                }
                else
                {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
                }
            }
            else
             {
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

}
