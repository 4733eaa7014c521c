/*
 * Answers JavaPOS fiscal printer property and data queries. Capability and configuration getters
 * log the call with mydebug and return a cached field. Status getters, getData, getDate,
 * getDayOpened and getRemainingFiscalMemory query the printer through static epsonCashUtil3 calls,
 * and each needs the inherited deviceEnabled flag, throwing JPOS_E_DISABLED without it, except
 * getCoverOpen, which just returns false. Native calls signal failure with a negative int, or an
 * empty string for the text queries. Negative codes are mapped by getCodeError: a magnitude above
 * 10 becomes a JPOS_E_EXTENDED exception carrying the mapped code as extended code, and smaller
 * ones become a plain JposException with the mapped code. getData item 20 shares fiscalRecNumber
 * and isFiscalRecNumOk with getCurrentFiscalRecNum.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil3;
import java.text.DecimalFormat;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Implements FiscalPrinterService111, so each getter here backs a JavaPOS FiscalPrinter property,
 * and the JposConst code inside any thrown JposException is what the application sees as the
 * error.
 */
public class fiscalPrinterService3 extends epson.DeviceService implements FiscalPrinterService111
{

                // --- property variables ----------------------------
  private boolean capReservedWord;                  //boolean
  /**
   * Capability flags returned unchanged by their getters; capSlpFiscalDocument also gates getData
   * items 18 and 19, and the empty and near-end sensor flags decide whether the paper-state
   * getters query the printer at all.
   */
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
  private boolean checkTotal;
  private boolean duplicateReceipt;
  private boolean flagWhenIdle;
  private boolean slpEmpty;
  private boolean capJrnEmptySensor;
  private boolean capJrnNearEndSensor;
  private boolean capRecEmptySensor;
  private boolean capRecNearEndSensor;
  private boolean capRemainingFiscalMemory;
  private boolean capPredefinedPaymentLines;
  /**
   * errorLevel guards getErrorStation and getErrorString, and printerState is the cached state
   * that getData checks for items 1 and 5 and that getPrinterState returns.
   */
  private int countryCode;                          //int
  private int descriptionLength;
  private int errorLevel;
  private int errorState;
  private int errorStation;
  private int messageLength;
  private int numHeaderLines;
  private int numTrailerLines;
  private int numVatRates;
  private int outputID;
  private int powerState;
  private int printerState;
  private int quantityDecimalPlace;
  private int quantityLength;
  private int slipSelection;
  private int errorOutID;
  /**
   * errorString is returned only while errorLevel is not JPOS_EL_NONE, and predefinedPaymentLines
   * only while capPredefinedPaymentLines is true.
   */
  private String reservedWord;                       //string
  private String errorString;
  private String predefinedPaymentLines;
                // --- other variables -------------------------------
  private int powerNotify = JposConst.JPOS_PN_DISABLED;

  /**
   * Next fiscal receipt number as zero-padded text; getData item 20 reports the number before it,
   * e.g. "0125" gives "0124". The "0000" start value is only read once isFiscalRecNumOk is true.
   */
  private String fiscalRecNumber = "0000";
  /**
   * While false, getData item 20 does not trust fiscalRecNumber; it calls getCurrentFiscalRecNum
   * and checks this flag again before reading the number.
   */
  private boolean isFiscalRecNumOk = false;

  /**
   * Like the other plain getters in this class, logs the call and returns the cached field without
   * contacting the printer or checking deviceEnabled.
   */
  public boolean getCapReservedWord() throws JposException
  {
    mydebug("Jpos method called: getCapReservedWord()");
    return capReservedWord;
  }

  public boolean getCapSetHeader() throws JposException
  {
    mydebug("Jpos method called: getCapSetHeader()");
    return capSetHeader;
  }

  public boolean getCapSetPOSID() throws JposException
  {
    mydebug("Jpos method called: getCapSetPOSID()");
    return capSetPOSID;
  }

  public boolean getCapSetStoreFiscalID() throws JposException
  {
    mydebug("Jpos method called: getCapSetStoreFiscalID()");
    return capSetStoreFiscalID;
  }

  public boolean getCapSetTrailer() throws JposException
  {
    mydebug("Jpos method called: getCapSetTrailer()");
    return capSetTrailer;
  }

  public boolean getCapSetVatTable() throws JposException
  {
    mydebug("Jpos method called: getCapSetVatTable()");
    return capSetVatTable;
  }

  public boolean getCapSlpEmptySensor() throws JposException
  {
    mydebug("Jpos method called: getCapSlpEmptySensor()");
    return capSlpEmptySensor;
  }

  public boolean getCapSlpFiscalDocument() throws JposException
  {
    mydebug("Jpos method called: getCapSlpFiscalDocument()");
    return capSlpFiscalDocument;
  }

  public boolean getCapSlpFullSlip() throws JposException
  {
    mydebug("Jpos method called: getCapSlpFullSlip()");
    return capSlpFullSlip;
  }

  public boolean getCapSlpNearEndSensor() throws JposException
  {
    mydebug("Jpos method called: getCapSlpNearEndSensor()");
    return capSlpNearEndSensor;
  }

  public boolean getCapSlpPresent() throws JposException
  {
    mydebug("Jpos method called: getCapSlpPresent()");
    return capSlpPresent;
  }

  public boolean getCapSlpValidation() throws JposException
  {
    mydebug("Jpos method called: getCapSlpValidation()");
    return capSlpValidation;
  }

  public boolean getCapSubAmountAdjustment() throws JposException
  {
    mydebug("Jpos method called: getCapSubAmountAdjustment()");
    return capSubAmountAdjustment;
  }
  public boolean getCapSubPercentAdjustment() throws JposException
  {
    mydebug("Jpos method called: getCapSubPercentAdjustment()");
    return capSubPercentAdjustment;
  }

  public boolean getCapSubtotal() throws JposException
  {
    mydebug("Jpos method called: getCapSubtotal()");
    return capSubtotal;
  }

  public boolean getCapTrainingMode() throws JposException
  {
    mydebug("Jpos method called: getCapTrainingMode()");
    return capTrainingMode;
  }

  public boolean getCapValidateJournal() throws JposException
  {
    mydebug("Jpos method called: getCapValidateJournal()");
    return capValidateJournal;
  }

  public boolean getCapXReport() throws JposException
  {
    mydebug("Jpos method called: getCapXReport()");
    return capXReport;
  }

  public boolean getCheckTotal() throws JposException
  {
    mydebug("Jpos method called: getCheckTotal()");
    return checkTotal;
  }

  public int getCountryCode() throws JposException
  {
    mydebug("Jpos method called: getCountryCode()");
    return countryCode;
  }

  /**
   * Unlike the other live getters, a disabled device yields false instead of JPOS_E_DISABLED, and
   * any GetPrinterState result other than exactly 0, negative error codes included, also yields
   * false, so this method never throws for a device error.
   */
  public boolean getCoverOpen() throws JposException
  {
    mydebug("Jpos method called: getCoverOpen()");
    boolean coverOpen = false;

    if(this.deviceEnabled)
    {
      this.resetErrorLevel();  
      int codeResponse = epsonCashUtil3.GetPrinterState();
      if(codeResponse == 0)
      {
        coverOpen = true;
      }
    }
    return coverOpen;
  }

  /**
   * Fills strOut[0] with the value picked by param. Each case sets codeResponse to 1 only when its
   * native string is non-empty, so an empty reply, an unmet state or capability condition, or an
   * unlisted param leaves it at -1 and ends in an exception. strOut needs at least one slot, and
   * so does values, since the log line reads values[0] although no case uses it.
   */
  public void getData(int param, int[] values, String[] strOut) throws JposException
  {
      mydebug("Jpos method called: getData(), arguments: " + param + "," + values[0]);
      if(this.deviceEnabled)
      {
        String S = "";
        // -1 is the default failure result; getCodeError(-1) has magnitude 1, so an unanswered
        // request is thrown as a plain JposException with the mapped code.
        int codeResponse = -1;
        switch (param)
        {

          case 1:      //  1 - Total a pagar
          { 
            // printer states 2, 4 and 3: fiscal receipt, receipt ending, receipt total
            if ((this.printerState == 2) || (this.printerState == 4) || (this.printerState == 3))
            {   
              // GetCurrentTotal is only called in those three states; in any other state the item
              // fails with the default code without contacting the printer.
              S = epsonCashUtil3.GetCurrentTotal();
              if(!S.equals(""))
              {
                strOut[0] = (String) S;
                codeResponse = 1;
              }
            }
            break;
          }
          case 2:      //  2 - Total diario
          {      
            S = epsonCashUtil3.GetDailyTotal();
            if(!S.equals(""))
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          case 3:      //  3 - Número de última factura o tiquete
          {      
            // Item 3 reads the last receipt number straight from the printer, whereas item 20
            // derives it from the fiscalRecNumber field.
            S = epsonCashUtil3.GetFiscalRecNumber();
            if(!S.equals(""))
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          case 4:      //  4 - Total devoluciones
          {      
            S = epsonCashUtil3.GetRefundTotal();
            if(!S.equals(""))
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          case 5:      //  5 - Importe pendiente de pago
          {      
            // printer states 2 and 3: fiscal receipt, receipt total
            if ((this.printerState == 2) || (this.printerState == 3))
            {   
              // Only asked in the two listed states; outside them the item fails with the default
              // code.
              S = epsonCashUtil3.GetNotPaidAmount();
              if(!S.equals(""))
              {
                strOut[0] = (String) S;
                codeResponse = 1;
              }
            }
            break;
          }
          case 6:      //  6 - Número de última factura o tiquete anulado
          {      
            S = epsonCashUtil3.GetFiscalRecVoidNumber();
            if(!S.equals(""))
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          case 7:           //  7 - Número de cierres diarios
          {  
            S = epsonCashUtil3.GetZreportNumber();
            if(!S.equals(""))
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          case 8:      //  8 - Total acumulado
          {
            S = epsonCashUtil3.GetGrandTotal();
            if(!S.equals(""))
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          case 9:      //  9 - Número de serie de la máquina
          {      
            S = epsonCashUtil3.GetFiscal_ID();
            if(!S.equals(""))
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          case 10:      //  10 - Version del firmware
          {      
            S = epsonCashUtil3.GetFirmware();
            // Tests length instead of equals(""), which gives the same outcome for a non-null
            // string.
            if(S.length() > 0)
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          case 18:      //  18 - Número de documento fiscal
          {
            // Items 18 and 19 are read only when the slip fiscal document capability is set;
            // otherwise the request fails with the default code.
            if (this.capSlpFiscalDocument == true)
            {
              S = epsonCashUtil3.GetFiscalDocNumber();
              if(!S.equals(""))
              {
                strOut[0] = (String) S;
                codeResponse = 1;
              }
            }
            break;
          }
          case 19:      //  19 - Número de documentos fiscales anulados
          { 
            if (this.capSlpFiscalDocument == true)
            {
              S = epsonCashUtil3.GetFiscalDocVoidNumber();
              if(!S.equals(""))
              {
                strOut[0] = (String) S;
                codeResponse = 1;
              }
            }
            break;
          }
          case 20:      //  20 - Fiscal receipt number: the one before the stored or newly read next number
            {
            // Cached path: the number comes from fiscalRecNumber with no device round trip.
            if(isFiscalRecNumOk == true) {
              int lastNum = 0;
              int nextNum = 0;
              String sLastNum = "";

              try
              {
                // e.g. "0125" parses to 125, lastNum is 124 and the "0000" pattern pads it to
                // "0124"; the pattern only sets a minimum width, so "10000" gives "9999".
                nextNum = Integer.parseInt(fiscalRecNumber);
                lastNum = nextNum - 1;
                DecimalFormat formatter = new DecimalFormat("0000");
                sLastNum = formatter.format(lastNum);
              }catch(Exception e){}
              strOut[0] = sLastNum;
              codeResponse = 1;
            } 
            else
            {
              // The flag is checked again after this call. Only if the call set it is
              // the number before fiscalRecNumber returned, as above. Otherwise
              // codeResponse stays -1 and the request fails.
              getCurrentFiscalRecNum();
              if(isFiscalRecNumOk == true) {
                try {
                  // Same derivation as the cached branch, done in one expression: parse, subtract
                  // one, pad to four digits.
                  strOut[0] = new DecimalFormat("0000").format(Integer.parseInt(fiscalRecNumber) - 1);
                } catch (Exception e) {
                  // As in the cached branch, an unparsable number yields an empty string yet still
                  // counts as success.
                  strOut[0] = "";
                }
                codeResponse = 1;
              }
            }
            break;
          }
          case 21:      //  21 - Número de documentos fiscales anulados del día
          {
            // The void count here is the daily one, separate from item 6, which reads the last
            // voided receipt number.
            S = epsonCashUtil3.GetDailyFiscalRecVoidNumber();
            if(!S.equals(""))
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          case 24:      //  24 - Número de documentos no fiscales del día
          {
            S = epsonCashUtil3.GetDailyNonFiscalRecNumber();
            if(!S.equals(""))
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          case 28:      //  28 - Máximo tamaño para una descripción PLU 
          {   
            // The result is passed on as the printer's text, not converted to a number, so callers
            // must parse it themselves.
            S = epsonCashUtil3.GetDescriptionMaxLenght();
            if(!S.equals(""))
            {
              strOut[0] = (String) S;
              codeResponse = 1;
            }
            break;
          }
          // Unlisted items, such as 11 to 17, 22, 23 and 25 to 27, break out with codeResponse
          // still -1 and so fail.
          default:
          {
            break;
          }
        }

        if(codeResponse < 0)
        {
          // nº error en codeResponse, debe de ser negativo cuando falla
          int typeError = getCodeError(codeResponse);
          int cRes = -codeResponse;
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
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
      }
   
  }

  /**
   * Two separate failures both map to JPOS_E_ILLEGAL: the printer returning an empty date, and
   * convertDateFromNativeLib returning empty for the native text. No resetErrorLevel call is made
   * first, unlike the sensor getters.
   */
  public void getDate(String[] strOut) throws JposException
  {
    mydebug("Jpos method called: getDate()");
    if(this.deviceEnabled)
    {
      String strResponse = epsonCashUtil3.GetPrinterDate();
      if(!strResponse.equals(""))
      {
        // The native date text is reformatted before being handed out; an empty result from the
        // conversion is treated as an unusable date.
        strResponse = convertDateFromNativeLib(strResponse);
        if(!strResponse.equals(""))
        {
          strOut[0] = (String) strResponse;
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

  /**
   * GetFiscalDayState is read three ways: a negative value is an error, 0 means the day is closed
   * and any positive value means it is open.
   */
  public boolean getDayOpened() throws JposException
  {
    mydebug("Jpos method called: getDayOpened()");
    boolean dayOpened = false;
    if(this.deviceEnabled)
    {    
      this.resetErrorLevel(); 
      int codeResponse = epsonCashUtil3.GetFiscalDayState();
      if(codeResponse<0)
      {
        // nº error en codeResponse, debe de ser negativo cuando falla
        int typeError = getCodeError(codeResponse);
        // e.g. -15 gives cRes 15, above 10, so JPOS_E_EXTENDED is thrown with getCodeError(-15) as
        // extended code; -4 gives cRes 4 and a plain JposException(getCodeError(-4)).
        int cRes = -codeResponse;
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
      else
      {
        if(codeResponse > 0)
          dayOpened = true;
      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    } 
    return dayOpened;
  }


  public int getDescriptionLength() throws JposException
  {
    mydebug("Jpos method called: getDescriptionLength()");
    return descriptionLength;
  }

  public boolean getDuplicateReceipt() throws JposException
  {
    mydebug("Jpos method called: getDuplicateReceipt()");
    return duplicateReceipt;
  }

  public int getErrorLevel() throws JposException
  {
    mydebug("Jpos method called: getErrorLevel()");
    return errorLevel;
  }

  public int getErrorOutID() throws JposException
  {
    mydebug("Jpos method called: getErrorOutID()");
    return errorOutID;
  }

  public int getErrorState() throws JposException
  {
    mydebug("Jpos method called: getErrorState()");
    return errorState;
  }

  /**
   * Error station and error string are only meaningful while an error is recorded, so with
   * errorLevel at JPOS_EL_NONE reading either is JPOS_E_ILLEGAL.
   */
  public int getErrorStation() throws JposException
  {
    mydebug("Jpos method called: getErrorStation()");
    if(errorLevel == JposConst.JPOS_EL_NONE)
    {
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    else
      return errorStation;
  }

  public String getErrorString() throws JposException
  {
    mydebug("Jpos method called: getErrorString()");
    if(errorLevel == JposConst.JPOS_EL_NONE)
    {
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JposConst.JPOS_E_ILLEGAL); 
    }
    else
    {
      return errorString;
    }
  }

  public boolean getFlagWhenIdle() throws JposException
  {
    mydebug("Jpos method called: getFlagWhenIdle()");
    return flagWhenIdle;
  }
  

  /**
   * Without an empty sensor it returns the false capability flag, reporting not empty without
   * contacting the printer. With the sensor, GetJournalState 0 means empty and any other
   * non-negative value means not empty.
   */
  public boolean getJrnEmpty() throws JposException
  {
    mydebug("Jpos method called: getJrnEmpty()");
    if(this.deviceEnabled)
    {
      if(capJrnEmptySensor == false)
      {
        return capJrnEmptySensor;
      }
      else
      {
        this.resetErrorLevel();  
        int codeResponse = epsonCashUtil3.GetJournalState();
        if(codeResponse<0)
        {
          // nº error en codeResponse, debe de ser negativo cuando falla
          int typeError = getCodeError(codeResponse);
          int cRes = -codeResponse;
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
        else
        {
          if(codeResponse==0) 
            return true; //empty
          else
            return false; //not empty
        }
      }   
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Reads the same GetJournalState code as getJrnEmpty but differently: only 1 means near end, so
   * a state of 0, which getJrnEmpty reports as empty, gives false here.
   */
  public boolean getJrnNearEnd() throws JposException
  {
    mydebug("Jpos method called: getJrnNearEnd()");
    if(this.deviceEnabled)
    {
      if(capJrnNearEndSensor == false)
      {
        return capJrnNearEndSensor;
      }
      else
      {
        this.resetErrorLevel();  
        int codeResponse = epsonCashUtil3.GetJournalState();
        if(codeResponse<0)
        {
          // nº error en codeResponse, debe de ser negativo cuando falla
          int typeError = getCodeError(codeResponse);
          int cRes = -codeResponse;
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
        else
        {
          if(codeResponse==1) 
            return true;
          else
            return false;
        }
      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  public int getMessageLength() throws JposException
  {
    mydebug("Jpos method called: getMessageLength()");
    return messageLength;
  }
  
  public int getNumHeaderLines() throws JposException
  {
    mydebug("Jpos method called: getNumHeaderLines()");
    return numHeaderLines;
  }

  public int getNumTrailerLines() throws JposException
  {
    mydebug("Jpos method called: getNumTrailerLines()");
    return numTrailerLines;
  }

  public int getNumVatRates() throws JposException
  {
    mydebug("Jpos method called: getNumVatRates()");
    return numVatRates;
  }
 
  public int getOutputID() throws JposException
  {
    mydebug("Jpos method called: getOutputID()");
    return outputID;
  }

  /**
   * Starts as JPOS_PN_DISABLED from its field initializer.
   */
  public int getPowerNotify() throws JposException
  {
    mydebug("Jpos method called: getPowerNotify()");
    return powerNotify;
  }

  public int getPowerState() throws JposException
  {
    mydebug("Jpos method called: getPowerState()");
    return powerState;
  }

  /**
   * The payment line text is only readable when capPredefinedPaymentLines is true; otherwise the
   * read is JPOS_E_ILLEGAL.
   */
  public String getPredefinedPaymentLines() throws JposException
  {
    mydebug("Jpos method called: getPredefinedPaymentLines()");
    if(capPredefinedPaymentLines == true)
    {
      return predefinedPaymentLines;
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
  }
  
  /**
   * Returns the cached printerState without querying the printer, but unlike the plain getters it
   * still requires deviceEnabled.
   */
  public int getPrinterState() throws JposException
  {
    mydebug("Jpos method called: getPrinterState()");
    if(this.deviceEnabled)
    {   
      return printerState;
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    } 
  }
  
  public int getQuantityDecimalPlaces() throws JposException
  {
    mydebug("Jpos method called: getQuantityDecimalPlaces()");
    return quantityDecimalPlace;
  }

  public int getQuantityLength() throws JposException
  {
    mydebug("Jpos method called: getQuantityLength()");
    return quantityLength;
  }

  /**
   * Same pattern as getJrnEmpty on the receipt station: no sensor reports false, otherwise
   * GetReceiptState 0 means empty and other non-negative values mean not empty.
   */
  public boolean getRecEmpty() throws JposException
  {
    mydebug("Jpos method called: getRecEmpty()");
    if(this.deviceEnabled)
    {
      if(capRecEmptySensor == false)
      {
        return capRecEmptySensor;
      }
      else
      {
        this.resetErrorLevel();
        int codeResponse = epsonCashUtil3.GetReceiptState();
        if(codeResponse<0)
        {
          // nº error en codeResponse, debe de ser negativo cuando falla
          int typeError = getCodeError(codeResponse);
          int cRes = -codeResponse;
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
        else
        {
          if(codeResponse==0) 
            return true; //empty
          else
            return false; //not empty
        }

      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }
  
  /**
   * Shares GetReceiptState with getRecEmpty; only 1 means near end, so an empty receipt (state 0)
   * reports false here.
   */
  public boolean getRecNearEnd() throws JposException
  {
    mydebug("Jpos method called: getRecNearEnd()");
    if(this.deviceEnabled)
    {
      if(capRecNearEndSensor == false)
      {
        return capRecNearEndSensor;
      }
      else
      {
        this.resetErrorLevel(); 
        int codeResponse = epsonCashUtil3.GetReceiptState();
        if(codeResponse<0)
        {
          // nº error en codeResponse, debe de ser negativo cuando falla
          int typeError = getCodeError(codeResponse);
          int cRes = -codeResponse;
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
        else
        {
          if(codeResponse==1) 
            return true;
          else
            return false;
        }
      }
      
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Checks deviceEnabled first, then the capability, failing with JPOS_E_ILLEGAL without it. Only
   * a positive GetFreeFiscalMemory result is returned; zero also takes the error path, where cRes
   * 0 gives a plain JposException(getCodeError(0)). No resetErrorLevel call precedes the query.
   */
  public int getRemainingFiscalMemory() throws JposException
  {
    mydebug("Jpos method called: getRemainingFiscalMemory()");
    int codeResponse;
    if(this.deviceEnabled)
    {
      if (capRemainingFiscalMemory == true)
      {
        codeResponse = epsonCashUtil3.GetFreeFiscalMemory();
        if(codeResponse > 0)
        {
          return codeResponse;
        }
        else
        {
          // nº error en codeResponse, debe de ser negativo cuando falla
          int typeError = getCodeError(codeResponse);
          int cRes = -codeResponse;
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

  public String getReservedWord() throws JposException
  {
    mydebug("Jpos method called: getReservedWord()");
    return reservedWord;
  }

  public int getSlipSelection() throws JposException
  {
    mydebug("Jpos method called: getSlipSelection()");
    return slipSelection;
  }

  /**
   * Reads the GetRecJrnState code rather than a slip-specific query; only codes 6 and 7 report an
   * empty slip, and any other non-negative code reports false. Without the slip empty sensor it
   * returns false without contacting the printer.
   */
  public boolean getSlpEmpty() throws JposException
  {
    mydebug("Jpos method called: getSlpEmpty()");
    if(this.deviceEnabled)
    {
      if(capSlpEmptySensor == false)
      {
        return capSlpEmptySensor;
      }
      else
      {
        this.resetErrorLevel(); 
        int codeResponse = epsonCashUtil3.GetRecJrnState();
        if(codeResponse<0)
        {
          // nº error en codeResponse, debe de ser negativo cuando falla
          int typeError = getCodeError(codeResponse);
          int cRes = -codeResponse;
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
        else
        {
          if(codeResponse == 6 || codeResponse == 7)
            return true;
          else
            return false;
        }
      }
    }
    else
    {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

}
