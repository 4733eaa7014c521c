package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;
import java.text.DecimalFormat;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * JavaPOS fiscal printer service. Most operations follow the same order: check deviceEnabled, then
 * the capability flag, then printerState, then reset the error level, call epsonCashUtil, and turn
 * a negative result into a JposException.
 */
public class fiscalPrinterService extends DeviceService implements FiscalPrinterService111
{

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
  private int capPowerReporting;
  private boolean capPredefinedPaymentLines;
  private boolean capRecEmptySensor;
  private boolean capRecNearEndSensor;
  private boolean capRecPresent;
  private boolean capReceiptNotPaid;
  private boolean capRemainingFiscalMemory;
  private boolean capSlpFiscalDocument;
  private boolean capSlpPresent;
  private boolean capTrainingMode;
  private int printerState;
  private boolean flagWhenIdle;
  private boolean asyncMode;
  private int amountDecimalPlace;


  /**
   * beginInsertion and beginRemoval busy-wait on this field, so another thread must update it
   * while they spin. The initial -1 matches none of the statuses they wait for.
   */
  private int slipPrinterStatus = -1;
  /**
   * These queues start null and are locked on directly by clearOutput, so they must be created
   * before it runs.
   */
  private Vector asyncObjectVector = null;
  private Vector eventsStatusUpdateQueue = null;
  private Vector eventErrorQueue = null;
  /**
   * Holds the fiscal receipt number as a zero-padded decimal string of at least four digits.
   */
  private String fiscalRecNumber = "0000";
  private boolean rawIoEnabled = false;

  public void beginInsertion(int Timeout) throws JposException
  {
    mydebug("Jpos method called: beginInsertion(), arguments: "+Timeout);

    if(deviceEnabled)
    {
      // Slip insertion and removal need both a slip station and slip fiscal document support. If
      // either is missing, the call fails as illegal before any device access.
      if(!capSlpPresent || !capSlpFiscalDocument)
      {
        // The function is not defined for this slp printer.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }

      int res = 0;
      int cRes = 0;
      long micTimeout = 0L;

      // The error level is reset before every device call, so getCodeError reflects only this
      // call.
      resetErrorLevel();

      try
      {
        // JPOS_FOREVER is replaced by a large finite value before widening to long. Any other
        // negative Timeout is passed through unchanged.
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
        // The sign of res marks a failure and its magnitude picks the error kind. For example, res
        // = -12 gives cRes = 12, so the exception is JPOS_E_EXTENDED with typeError as the
        // extended code. res = -4 gives cRes = 4, so typeError itself becomes the error code.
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
      while(slipPrinterStatus != 0 &&
            slipPrinterStatus != 5 &&
            slipPrinterStatus != 7)
      {

        // This loop has no timeout of its own. It exits only when the slip status changes, so a
        // timeout must arrive as status 7. Thread.yield keeps the spin from hogging the CPU but
        // does not block.
        try
        {
         Thread.yield();
        }
        catch(Exception ie){}
      }

      // Status 0 (paper present) matches no case, so the method returns normally.
      switch(slipPrinterStatus)
      {
        case 5:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
        case 7:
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
   * Always fails as illegal, even when the device is disabled or capItemList is set.
   */
  public void beginItemList(int VatID) throws JposException
  {
    mydebug("Jpos method called: beginItemList(), arguments: "+VatID);

    // The function is not defined for this fiscal printer.
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public void beginNonFiscal() throws JposException
  {
    mydebug("Jpos method called: beginNonFiscal()");

    if(deviceEnabled)
    {
      if(capNonFiscalMode)
      {
        int res = 0;
        int cRes = 0;

        // Non-fiscal mode can only be entered from monitor state. The state moves to NONFISCAL
        // only after the device call succeeds.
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
      while(slipPrinterStatus != 5 &&
            slipPrinterStatus != 6 &&
            slipPrinterStatus != 8)
      {

        try
        {
         Thread.yield();
        }
        catch(Exception ie){}
      }

      switch(slipPrinterStatus)
      {
        case 5:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
        case 8:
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

        // Training can only be toggled from monitor state, so it cannot start or stop inside an
        // open document.
        if(printerState != FiscalPrinterConst.FPTR_PS_MONITOR)
        {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        }

        resetErrorLevel();

        actTrainingMode = getTrainingModeActive();

        // If training is already active, nothing is sent to the device. printerState is not
        // changed either way, so training does not count as a printer state here.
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
   * The only effect is resetting the error level. Queued error events are left in place.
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

  public void clearOutput() throws JposException
  {
    mydebug("Jpos method called: clearOutput()");

    // clearOutput does not check deviceEnabled. Pending async requests are dropped, and the idle
    // event is queued inside the same lock, so no request can be added between clearing and going
    // idle. The error queue is cleared under its own lock afterwards.
    synchronized(asyncObjectVector)
    {
      asyncObjectVector.clear();
      // the device goes idle; queue a status update event if one was requested
      state = JposConst.JPOS_S_IDLE;
      if(flagWhenIdle)
      {
        // The event is only queued here, not delivered, and only when flagWhenIdle is set.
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

  public void endFiscalDocument() throws JposException
  {
    mydebug("Jpos method called: endFiscalDocument()");

    if(deviceEnabled)
    {
      int res = 0;
      int cRes = 0;

      // A fiscal document can only be ended from FISCAL_DOCUMENT state. On success the state
      // returns to monitor.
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

  public void endFiscalReceipt(boolean PrintHeader) throws JposException
  {
    mydebug("Jpos method called: endFiscalReceipt(), arguments: "+PrintHeader);

    if(deviceEnabled)
    {
      int res = 0;
      int cRes = 0;
      int header = 0;

      // A receipt can only be closed from the ending state, never directly from FISCAL_RECEIPT.
      if(printerState != FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING)
      {
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
      }

      // The device expects the header flag as 0 or 1.
      if(PrintHeader) header = 1;

      resetErrorLevel();
      // Runs after the state check and before the print call, while printerState still shows the
      // receipt as open.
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

      // printerState changes only after the device call succeeds. A failed end leaves the receipt
      // in the ending state so the caller can retry.
      printerState = FiscalPrinterConst.FPTR_PS_MONITOR;

      // The receipt counter advances only after a successful print and only while raw I/O is off.
      // For example, "0041" becomes "0042" and "9999" becomes "10000", because the pattern sets a
      // minimum of four digits, not a maximum. If parsing fails, the counter is left unchanged and
      // no error is raised.
      if(!rawIoEnabled)
      {
        try
        {
          int currNum = 0;
          int nextNum = 0;
          String sNextNum = "";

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
   * Always fails as illegal, whatever capFixedOutput reports.
   */
  public void endFixedOutput() throws JposException
  {
    mydebug("Jpos method called: endFixedOutput()");

    // The function is not defined for this fiscal printer.
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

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

      // Status 7 means insertion timeout in beginInsertion, but here it is reported as an empty
      // slip.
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
   * Always fails as illegal, like beginItemList.
   */
  public void endItemList() throws JposException
  {
    mydebug("Jpos method called: endItemList()");

    // The function is not defined for this fiscal printer.
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public void endNonFiscal() throws JposException
  {
    mydebug("Jpos method called: endNonFiscal()");

    if(deviceEnabled)
    {
      if(capNonFiscalMode)
      {
        int res = 0;
        int cRes = 0;

        // Only a session opened by beginNonFiscal can be ended here. On failure the state stays
        // NONFISCAL.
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

      // Status 9 is checked only here, after removal, and is reported as a slip form error.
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

        // If training is not active, this returns without calling the device, so ending it twice
        // is harmless.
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
   * Unlike the capability getters, this property needs the device enabled.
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
   * Readable whether or not the device is enabled.
   */
  public boolean getAsyncMode() throws JposException
  {
    mydebug("Jpos method called: getAsyncMode()");

    return(asyncMode);
  }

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

  public int getCapPowerReporting() throws JposException
  {
    mydebug("Jpos method called: getCapPowerReporting()");
    return capPowerReporting;
  }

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

}
