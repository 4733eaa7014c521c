package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil8;
import java.text.DecimalFormat;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Fiscal printer service for the JavaPOS 1.11 interface. Each operation checks enablement,
 * capability flags and printerState, then resets the error level. It then calls a static method of
 * epsonCashUtil8 and turns a negative result into a JposException.
 */
public class fiscalPrinterService8 extends DeviceService implements FiscalPrinterService111 {

    private int amountDecimalPlace;                 /* Decimal number of places in amount values */
    private boolean asyncMode;                      /* false: synchronous mode, true: asynchronous mode */
    private boolean capAdditionalLines;             /* This property indicates whether additional lines may be printed with a fiscal
                                                          receipt.  */
    private boolean capAmountAdjustment;            /* This property indicates whether Fiscal Printer supports amount adjustment for a
                                                          department using the adjustment argument to the PrintRecItemAdjustment method. */
    private boolean capAmountNotPaid;               /* This property indicates whether Fiscal Printer supports the remittance of an
                                                          amount owed to the customer using the amount argument to the
                                                          PrintRecItemRefundVoid method. */
    private boolean capCheckTotal;                  /* This property indicates whether Fiscal Printer supports comparison of subtotal
                                                          arguments with internally accumulated totals using the total argument to the
                                                          PrintRecSubtotal method. */
    private boolean capCoverSensor;                 /* This property indicates whether Fiscal Printer provides a sensor on its cover
                                                          or equivalent. */
    private boolean capDoubleWidth;                 /* This property indicates whether Fiscal Printer supports double-wide printing
                                                          using the station argument to method PrintNormal. */
    private boolean capDuplicateReceipt;            /* This property indicates whether Fiscal Printer supports an automatic repeat of
                                                          any receipt print commands up until any non-receipt print command is executed. */
    private boolean capFixedOutput;                 /* This property indicates whether Fiscal Printer supports the
                                                          methods BeginFixedOutput and EndFixedOutput. */
    private boolean capHasVatTable;                 /* This property indicates whether Fiscal Printer supports retrieving the VAT
                                                          (Value Added Tax) rate by its VAT ID using the VatID property. */
    private boolean capIndependentHeader;           /* This property indicates whether Fiscal Printer supports the division of the two
                                                          sections of the fiscal receipt or fiscal document transaction header. */
    private boolean capItemList;                    /* This property indicates whether Fiscal Printer supports the item file
                                                          functionality. */
    private boolean capJrnEmptySensor;              /* This property indicates whether there is a sensor in Fiscal Printer that
                                                          indicates when the journal is completely out of paper. */
    private boolean capJrnNearEndSensor;            /* This property indicates whether there is a sensor or detection method in Fiscal
                                                          Printer that informs of an end-of-journal condition while there is still paper
                                                          to complete the current print job. */
    private boolean capJrnPresent;                  /* This property indicates whether Fiscal Printer has a journal printer. */
    private boolean capNonFiscalMode;               /* This property indicates whether Fiscal Printer supports Non-fiscal print mode. */
    private boolean capOrderAdjustmentFirst;        /* This property indicates whether Fiscal Printer supports ordering adjustments
                                                          before ("first") or after ("last") the printing of items. */
    private boolean capPercentAdjustment;           /* This property indicates whether Fiscal Printer supports percent adjustment for
                                                          a department using the adjustment argument to the PrintRecItemAdjustment method. */
    private boolean capPositiveAdjustment;          /* This property indicates whether Fiscal Printer supports positive adjustment
                                                          (adjustments that increase rather than decrease a price) for a department using
                                                          the adjustment argument to the PrintRecItemAdjustment method. */
    private boolean capPowerLossReport;             /* This property indicates whether Fiscal Printer is able to report power losses
                                                          and restorations via StatusUpdateEvents. */
    private int capPowerReporting;                  /* This property indicates the fiscal printer's capabilities for reporting and
                                                          automatically handling power loss and realtime data.  */
    private boolean capPredefinedPaymentLines;      /* This property indicates whether Fiscal Printer supports adding predefined
                                                          payment descriptor lines configured within the device by using the
                                                          PrintPredefinedPayment method. */
    private boolean capRecEmptySensor;              /* This property indicates whether there is a sensor in Fiscal Printer that
                                                          indicates when the receipt paper roll is completely out of paper. */
    private boolean capRecNearEndSensor;            /* This property indicates whether there is a sensor or detection method in Fiscal
                                                          Printer that informs of an end-of-paper condition while there is still paper to
                                                          complete the current print job. */
    private boolean capRecPresent;                  /* This property indicates whether Fiscal Printer has a receipt printer. */
    private boolean capReceiptNotPaid;              /* This property indicates whether Fiscal Printer supports the remittance of
                                                          receipts to the customer as a result of a post-receipt-closure correction. */
    private boolean capRemainingFiscalMemory;       /* This property indicates whether Fiscal Printer supports the retrieval of the
                                                          number of free blocks still available for fiscal transaction storage. */
    private boolean capSlpFiscalDocument;           /* This property indicates whether to print a fiscal document on slip. */
    private boolean capSlpPresent;                  /* This property indicates whether Fiscal Printer has a slip printer. */
    private boolean capTrainingMode;                /* This property indicates whether Fiscal Printer supports Training mode. */
    private boolean flagWhenIdle;                   /* Whether a status update event is queued when the output queue becomes idle */
    /**
     * Holds the JavaPOS FPTR_PS_* values: 1 monitor, 4 receipt ending, 5 fiscal document, 9
     * non-fiscal. Methods here check it before the native call and change it only after that call
     * succeeds.
     */
    private int printerState;                       /* This property contains the state of the fiscal printer. */
    /**
     * -1 means no slip status has been reported yet. The insertion and removal waits set it to -1
     * and keep spinning while it stays there, until their timeout passes.
     */
    private volatile int slipPrinterStatus = -1;    /* Current status of the slip station */
    /**
     * Null until created. clearOutput synchronizes on it, so it must be non-null by then.
     */
    private Vector asyncObjectVector = null;        /* Queued asynchronous output requests */
    private Vector eventsStatusUpdateQueue = null;  /* Pending status update events */
    private Vector eventErrorQueue = null;          /* Pending error events */
    /**
     * Kept as a zero-padded decimal string of at least four digits; endFiscalReceipt advances it.
     */
    private String fiscalRecNumber = "0000";        /* This property contains the fiscal receipt number. */

    /**
     * When true, endFiscalReceipt leaves fiscalRecNumber unchanged.
     */
    private boolean rawIoEnabled = false;

    /**
     * This method opens the slip printer for the insertion of a slip form.
     */
    public void beginInsertion(int timeout) throws JposException {
        mydebug("Jpos method called: beginInsertion(), arguments: " + timeout);

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        } else {
            // Slip handling needs both a slip station and fiscal documents on slip; if either flag
            // is false, the call fails with JPOS_E_ILLEGAL. All four insertion and removal methods
            // apply this rule.
            if(!capSlpPresent || !capSlpFiscalDocument) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } 

        // Initialization
        resetErrorLevel();

        // -1 is the JavaPOS JPOS_FOREVER value, and it is replaced by 999999 before it reaches the
        // native layer. Any other value, including 0 or other negatives, is passed unchanged.
        if(timeout == -1) {
            timeout = 999999;
        }
        // The native call takes a long; widening from int keeps the value exactly.
        long ltimeout = 0;
        try {
            ltimeout = timeout;
        } catch(Exception e) {
            ltimeout = 0;
        }

        // Call the C Util.
        slipPrinterStatus = -1;
        int codeResponse = epsonCashUtil8.BeginInsertion(ltimeout);

        // Error handling for C util
        if(codeResponse < 0) {
            // Get JavaPOS error code
            int typeError = getCodeError(codeResponse);
            // A negative native result is an error, and its magnitude picks the exception form.
            // Above 10, the mapped code is thrown as the extended result of JPOS_E_EXTENDED (114);
            // otherwise it is the main error code. For example, -3 gives cRes 3 and a plain
            // exception, while -15 gives cRes 15 and an extended one. Zero and positive results
            // count as success.
            int cRes = -codeResponse;
            if(cRes > 10)  {
                // Throw JPOS_E_EXTENDED extended exception
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                // Throw JPOS_E_... exception
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            // Wait until the slip status reports 0, cover open (5) or timeout (7)
            long deadline = System.currentTimeMillis() + ltimeout;
            while((slipPrinterStatus != 0) && (slipPrinterStatus != 5) && (slipPrinterStatus != 7)) {
                if(System.currentTimeMillis() > deadline) {
                    mydebug("Jpos Exception: JPOS_E_TIMEOUT");
                    throw new JposException(112);
                }
                try {
                    Thread.yield();
                } catch(Exception e) {}
            }
            // Status 0 falls through to default and the method returns normally. Status 5 is
            // thrown as JPOS_E_EXTENDED with extended code 201, and 7 as JPOS_E_TIMEOUT (112).
            switch(slipPrinterStatus) {
                case 5:
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                    throw new JposException(114, 201);
                case 7:
                    mydebug("Jpos Exception: JPOS_E_TIMEOUT");
                    throw new JposException(112);
                default:
            }
        }
    }

    /**
     * Item lists are not supported; this method always fails with JPOS_E_ILLEGAL.
     */
    public void beginItemList(int vatID) throws JposException {
        mydebug("Jpos method called: beginItemList(), arguments: " + vatID);

        // Error handling
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * This method begins printing a non-fiscal receipt or document.
     */
    public void beginNonFiscal() throws JposException {
        mydebug("Jpos method called: beginNonFiscal()");

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        } else {
            if(!capNonFiscalMode) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            } else {
                // Non-fiscal printing can start only from state 1 (FPTR_PS_MONITOR). On success
                // the state becomes 9 (FPTR_PS_NONFISCAL), which endNonFiscal requires.
                if(printerState != 1) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(114, 207);
                }
            }
        } 

        // Initialization
        resetErrorLevel();

        // Call the C Util.
        int codeResponse = epsonCashUtil8.BeginNonFiscal();

        // Error handling for C util
        if(codeResponse < 0) {
            // Get JavaPOS error code
            int typeError = getCodeError(codeResponse);
            // Magnitudes above 10 become extended errors, as in beginInsertion.
            int cRes = -codeResponse;
            if(cRes > 10)  {
                // Throw JPOS_E_EXTENDED extended exception
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                // Throw JPOS_E_... exception
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            // Set only after the native call succeeds; a failed call leaves the state at 1.
            printerState = 9;
        }
    }

    /**
     * This method opens the slip printer for slip form removal.
     */
    public void beginRemoval(int timeout) throws JposException {
        mydebug("Jpos method called: beginRemoval(), arguments: " + timeout);

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        } else {
            if(!capSlpPresent || !capSlpFiscalDocument) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } 

        // Initialization
        resetErrorLevel();

        // Same JPOS_FOREVER handling as in beginInsertion: -1 becomes 999999 and other values pass
        // through.
        if(timeout == -1) {
            timeout = 999999;
        }
        long ltimeout = 0;
        try {
            ltimeout = timeout;
        } catch(Exception e) {
            ltimeout = 0;
        }

        // Call the C Util.
        slipPrinterStatus = -1;
        int codeResponse = epsonCashUtil8.BeginRemoval(ltimeout);

        // Error handling for C util
        if(codeResponse < 0) {
            // Get JavaPOS error code
            int typeError = getCodeError(codeResponse);
            // Magnitudes above 10 become extended errors, as in beginInsertion.
            int cRes = -codeResponse;
            if(cRes > 10)  {
                // Throw JPOS_E_EXTENDED extended exception
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                // Throw JPOS_E_... exception
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            // Wait until the slip status reports cover open (5), 6 or timeout (8)
            long deadline = System.currentTimeMillis() + ltimeout;
            while((slipPrinterStatus != 5) && (slipPrinterStatus != 6) && (slipPrinterStatus != 8)) {
                if(System.currentTimeMillis() > deadline) {
                    mydebug("Jpos Exception: JPOS_E_TIMEOUT");
                    throw new JposException(112);
                }
                try {
                    Thread.yield();
                } catch(Exception e) {}
            }
            switch(slipPrinterStatus) {
                case 5:
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                    throw new JposException(114, 201);
                case 8:
                    mydebug("Jpos Exception: JPOS_E_TIMEOUT");
                    throw new JposException(112);
                default:
            }
        }
    }

    /**
     * This method turns on training mode flag so that fiscal receipts (or fiscal
     * documents) are printed as non-fiscal.
     */
    public void beginTraining() throws JposException {
        mydebug("Jpos method called: beginTraining()");

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        } else {
            if(!capTrainingMode) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            } else {
                // Training mode can be switched only from state 1 (FPTR_PS_MONITOR).
                if(printerState != 1) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(114, 207);
                }
            }
        }

        // Initialization
        resetErrorLevel();

        // Get TrainingModeActive
        boolean actTrainingMode = getTrainingModeActive();
        // Already in training mode, so no native call is made and a repeated beginTraining does
        // nothing.
        if(actTrainingMode) {
            return;
        }

        // Call the C Util.
        int codeResponse = epsonCashUtil8.BeginTraining();

        // Error handling for C util
        if(codeResponse < 0) {
            // Get JavaPOS error code
            int typeError = getCodeError(codeResponse);
            int cRes = -codeResponse;
            if(cRes > 10)  {
                // Throw JPOS_E_EXTENDED extended exception
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                // Throw JPOS_E_... exception
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        }
    }

    /** 
     * This method clears previously reported errors by resetting the error level.
     */
    public void clearError() throws JposException {
        mydebug("Jpos method called: clearError()");

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }

        // Initialization
        resetErrorLevel();
    }

    /**
     * This method clears the output queue.
     */
    public void clearOutput() throws JposException {
        mydebug("Jpos method called: clearOutput()");

        // Both vectors start as null, so they must exist before clearOutput is called. This method
        // has no deviceEnabled check. The idle event is queued while the output lock is still
        // held, so it is added only after the queue has been emptied.
        synchronized(asyncObjectVector) {

            // Clear asyncObjectVector
            asyncObjectVector.clear();

            // Update state to idle (JPOS_S_IDLE)
            state = 2;

            // Status update event
            if(flagWhenIdle) {
                // When flagWhenIdle is set, an idle event is queued on every call, even if the
                // output queue was already empty.
                StatusUpdateEvent sue = new StatusUpdateEvent(this, state);
                eventsStatusUpdateQueue.add(sue);
                mydebug("Status update event: JPOS_S_IDLE");
            }
        }

        // Pending error events are dropped under their own lock, after the output lock is
        // released; the two locks are never held together here.
        synchronized(eventErrorQueue) {
            eventErrorQueue.clear();
        }
    }

    /**
     * This method closes a fiscal document.
     */
    public void endFiscalDocument() throws JposException {
        mydebug("Jpos method called: endFiscalDocument()");

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        } else {
            // Valid only while a fiscal document is open (state 5, FPTR_PS_FISCAL_DOCUMENT).
            if(printerState != 5) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207);
            }
        }

        // Initialization
        resetErrorLevel();

        // Call the C Util.
        int codeResponse = epsonCashUtil8.EndFiscalDocument();

        // Error handling for C util
        if(codeResponse < 0) {
            // Get JavaPOS error code
            int typeError = getCodeError(codeResponse);
            int cRes = -codeResponse;
            if(cRes > 10)  {
                // Throw JPOS_E_EXTENDED extended exception
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                // Throw JPOS_E_... exception
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            printerState = 1;
        }
    }

    /**
     * This method prints all the necessary fiscal and non-fiscal data to complete
     * a fiscal receipt.
     */
    public void endFiscalReceipt(boolean printHeader) throws JposException {
        mydebug("Jpos method called: endFiscalReceipt(), arguments: " + printHeader);

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        } else {
            // Valid only in state 4 (FPTR_PS_FISCAL_RECEIPT_ENDING); every other state is rejected
            // with JPOS_EFPTR_WRONG_STATE.
            if(printerState != 4) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207);
            }
        }

        // Initialization
        int header = 0;
        // The native call takes the flag as an int: 1 prints the header and 0 does not.
        if(printHeader) {
            header = 1;
        }

        resetErrorLevel();

        // Runs after the error level is reset and before EndFiscalRec, while printerState is still
        // 4. If it throws, the state stays at 4.
        checkEndJrnRec();

        // Call the C Util.
        int codeResponse = epsonCashUtil8.EndFiscalRec(header);

        // Error handling for C util
        if(codeResponse < 0) {
            // Get JavaPOS error code
            int typeError = getCodeError(codeResponse);
            // Magnitudes above 10 become extended errors, as in beginInsertion.
            int cRes = -codeResponse;
            if(cRes > 10)  {
                // Throw JPOS_E_EXTENDED extended exception
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                // Throw JPOS_E_... exception
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            // The printer returns to monitor state (1) before the receipt number is updated. A
            // failed number update therefore never leaves the printer in the ending state.
            printerState = 1;

            // set next FiscalRecNumber
            if(!rawIoEnabled) {
                // The receipt number advances only when raw I/O is off. It is parsed, incremented
                // and padded to at least four digits. "0041" becomes "0042", and "9999" becomes
                // "10000" because the pattern pads but never truncates. If the stored text does
                // not parse, the exception is swallowed and the number stays as it was.
                try {                
                    int currNum = 0;
                    int nextNum = 0;
                    String sNextNum = "";

                    currNum = Integer.parseInt(fiscalRecNumber);
                    nextNum = currNum + 1;
                    DecimalFormat formatter = new DecimalFormat("0000");
                    sNextNum = formatter.format(nextNum);

                    fiscalRecNumber = sNextNum;
                } catch(Exception e) {
                }
            }
        }
    }

    /**
     * Fixed output is not supported; this method always fails with JPOS_E_ILLEGAL.
     */
    public void endFixedOutput() throws JposException {
        mydebug("Jpos method called: endFixedOutput()");

        // Error handling
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * This method closes the slip station for a slip form insertion after
     * beginInsertion has been called.
     */
    public void endInsertion() throws JposException {
        mydebug("Jpos method called: endInsertion()");

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        } else {
            if(!capSlpPresent || !capSlpFiscalDocument) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } 

        // Initialization
        resetErrorLevel();

        // Call the C Util.
        int codeResponse = epsonCashUtil8.EndInsertion();

        // Error handling for C util
        if(codeResponse < 0) {
            // Get JavaPOS error code
            int typeError = getCodeError(codeResponse);
            int cRes = -codeResponse;
            if(cRes > 10)  {
                // Throw JPOS_E_EXTENDED extended exception
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                // Throw JPOS_E_... exception
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            // This does not wait; slipPrinterStatus is read once, right after the native call.
            // Here 5 is cover open and 7 is reported as JPOS_EFPTR_SLP_EMPTY (204). Any other
            // value, including -1, returns normally.
            switch(slipPrinterStatus) {
                case 5:
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                    throw new JposException(114, 201);
                case 7:
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
                    throw new JposException(114, 204);
                default:
            }
        }
    }

    /**
     * Item lists are not supported; this method always fails with JPOS_E_ILLEGAL.
     */
    public void endItemList() throws JposException {
        mydebug("Jpos method called: endItemList()");

        // Error handling
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * This method ends printing a non-fiscal receipt or document.
     */
    public void endNonFiscal() throws JposException {
        mydebug("Jpos method called: endNonFiscal()");

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        } else {
            if(!capNonFiscalMode) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            } else {
                if(printerState != 9) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(114, 207);
                }
            }
        } 

        // Initialization
        resetErrorLevel();

        // Same placement as in endFiscalReceipt: it runs before EndNonFiscal, while the state is
        // still 9.
        checkEndJrnRec();

        // Call the C Util.
        int codeResponse = epsonCashUtil8.EndNonFiscal();

        // Error handling for C util
        if(codeResponse < 0) {
            // Get JavaPOS error code
            int typeError = getCodeError(codeResponse);
            int cRes = -codeResponse;
            if(cRes > 10)  {
                // Throw JPOS_E_EXTENDED extended exception
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                // Throw JPOS_E_... exception
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            printerState = 1;
        }
    }

    /**
     * This method closes the slip station for a slip form removal after
     * beginRemoval has been called.
     */
    public void endRemoval() throws JposException {
        mydebug("Jpos method called: endRemoval()");

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        } else {
            if(!capSlpPresent || !capSlpFiscalDocument) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } 

        // Initialization
        resetErrorLevel();

        // Call the C Util.
        int codeResponse = epsonCashUtil8.EndRemoval();

        // Error handling for C util
        if(codeResponse < 0) {
            // Get JavaPOS error code
            int typeError = getCodeError(codeResponse);
            int cRes = -codeResponse;
            if(cRes > 10)  {
                // Throw JPOS_E_EXTENDED extended exception
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                // Throw JPOS_E_... exception
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            // Read once, without waiting. 5 is cover open and 9 is reported as JPOS_EFPTR_SLP_FORM
            // (205); any other value returns normally.
            switch(slipPrinterStatus) {
                case 5:
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                    throw new JposException(114, 201);
                case 9:
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_FORM");
                    throw new JposException(114, 205);
                default:
            }
        }
    }

    /**
     * This method turns off training mode flag so that fiscal receipts (or fiscal
     * documents) are printed as fiscal.
     */
    public void endTraining() throws JposException {
        mydebug("Jpos method called: endTraining()");

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        } else {
            if(!capTrainingMode) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            } else {
                if(printerState != 1) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(114, 207);
                }
            }
        }

        // Initialization
        resetErrorLevel();

        // Get TrainingModeActive
        boolean actTrainingMode = getTrainingModeActive();
        // Training mode is already off, so no native call is made and a repeated endTraining does
        // nothing.
        if(!actTrainingMode) {
            return;
        }

        // Call the C Util.
        int codeResponse = epsonCashUtil8.EndTraining();

        // Error handling for C util
        if(codeResponse < 0) {
            // Get JavaPOS error code
            int typeError = getCodeError(codeResponse);
            int cRes = -codeResponse;
            if(cRes > 10)  {
                // Throw JPOS_E_EXTENDED extended exception
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            } else {
                // Throw JPOS_E_... exception
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        }
    }

    /**
     * This property indicates the decimal place to be used for all monetary amounts.
     */
    public int getAmountDecimalPlace() throws JposException {
        mydebug("Jpos method called: getAmountDecimalPlace()");

        // Error handling
        if(!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }

        // Unlike the capability getters, this one requires the device to be enabled.
        return amountDecimalPlace;
    }

    /**
     * This property contains the synchronous/asynchronous mode of the control.
     */
    public boolean getAsyncMode() throws JposException {
        mydebug("Jpos method called: getAsyncMode()");

        // There is no deviceEnabled check, so the mode is readable at any time.
        return asyncMode;
    }

    /**
     * This property indicates whether additional information may be printed with a
     * fiscal receipt.
     */
    public boolean getCapAdditionalLines() throws JposException {
        mydebug("Jpos method called: getCapAdditionalLines()");

        // Capability getters do not check deviceEnabled; they return the field as it stands.
        return capAdditionalLines;
    }

    /**
     * This property indicates whether Fiscal Printer supports amount adjustment for
     * a department using the adjustment argument to the PrintRecItemAdjustment
     * method.
     */
    public boolean getCapAmountAdjustment() throws JposException {
        mydebug("Jpos method called: getCapAmountAdjustment()");

        return capAmountAdjustment;
    }

    /**
     * This property indicates whether Fiscal Printer supports the remittance of an
     * amount owed to the customer using the amount argument to the
     * PrintRecItemRefundVoid method.
     */
    public boolean getCapAmountNotPaid() throws JposException {
        mydebug("Jpos method called: getCapAmountNotPaid()");

        return capAmountNotPaid;
    }

    /**
     * This property indicates whether Fiscal Printer supports comparison of
     * subtotal arguments with internally accumulated totals.
     */
    public boolean getCapCheckTotal() throws JposException {
        mydebug("Jpos method called: getCapCheckTotal()");

        return capCheckTotal;
    }

    /**
     * This property indicates whether Fiscal Printer provides a sensor on its cover
     * or equivalent.
     */
    public boolean getCapCoverSensor() throws JposException {
        mydebug("Jpos method called: getCapCoverSensor()");

        return capCoverSensor;
    }

    /**
     * This property indicates whether Fiscal Printer supports double-wide printing
     * using the station argument to method PrintNormal.
     */
    public boolean getCapDoubleWidth() throws JposException {
        mydebug("Jpos method called: getCapDoubleWidth()");

        return capDoubleWidth;
    }

    /**
     * This property indicates whether Fiscal Printer supports an automatic repeat of
     * any receipt print commands up until any non-receipt print command is executed.
     */
    public boolean getCapDuplicateReceipt() throws JposException {
        mydebug("Jpos method called: getCapDuplicateReceipt()");

        return capDuplicateReceipt;
    }

    /**
     * This property indicates whether Fiscal Printer supports
     * BeginFixedOutput/EndFixedOutput.
     */
    public boolean getCapFixedOutput() throws JposException {
        mydebug("Jpos method called: getCapFixedOutput()");

        return capFixedOutput;
    }

    /**
     * This property indicates whether Fiscal Printer supports retrieving the VAT
     * (Value Added Tax) rate by its VAT ID using the vatID.
     */
    public boolean getCapHasVatTable() throws JposException {
        mydebug("Jpos method called: getCapHasVatTable()");

        return capHasVatTable;
    }

    /**
     * This property indicates whether Fiscal Printer supports the division of the
     * two sections of the fiscal receipt.
     */
    public boolean getCapIndependentHeader() throws JposException {
        mydebug("Jpos method called: getCapIndependentHeader()");

        return capIndependentHeader;
    }

    /**
     * This property indicates whether Fiscal Printer supports the item file
     * functionality.
     */
    public boolean getCapItemList() throws JposException {
        mydebug("Jpos method called: getCapItemList()");

        return capItemList;
    }

    /**
     * This property indicates whether there is a sensor in Fiscal Printer that
     * indicates when the journal is completely out of paper.
     */
    public boolean getCapJrnEmptySensor() throws JposException {
        mydebug("Jpos method called: getCapJrnEmptySensor()");

        return capJrnEmptySensor;
    }

    /**
     * This property indicates whether there is a sensor or detection method in
     * Fiscal Printer that informs of an end-of-journal condition while there is
     * still paper to complete the current print job.
     */
    public boolean getCapJrnNearEndSensor() throws JposException {
        mydebug("Jpos method called: getCapJrnNearEndSensor()");

        return capJrnNearEndSensor;
    }

    /**
     * This property indicates whether Fiscal Printer has a journal printer.
     */
    public boolean getCapJrnPresent() throws JposException {
        mydebug("Jpos method called: getCapJrnPresent()");

        return capJrnPresent;
    }

    /**
     * This property indicates whether the Fiscal Printer supports Non-fiscal
     * print mode.
     */
    public boolean getCapNonFiscalMode() throws JposException {
        mydebug("Jpos method called: getCapNonFiscalMode()");

        return capNonFiscalMode;
    }

    /**
     * This property indicates whether Fiscal Printer supports ordering adjustments
     * before ("first") or after ("last") the printing of items.
     */
    public boolean getCapOrderAdjustmentFirst() throws JposException {
        mydebug("Jpos method called: getCapOrderAdjustmentFirst()");

        return capOrderAdjustmentFirst;
    }

    /**
     * This property indicates whether Fiscal Printer supports percent adjustment
     * for a department using the adjustment argument to the PrintRecItemAdjustment
     * method.
     */
    public boolean getCapPercentAdjustment() throws JposException {
        mydebug("Jpos method called: getCapPercentAdjustment()");

        return capPercentAdjustment;
    }

    /**
     * This property indicates whether Fiscal Printer supports positive adjustment
     * (adjustments that increase rather than decrease a price) for a department
     * using the adjustment argument to the PrintRecItemAdjustment method.
     */
    public boolean getCapPositiveAdjustment() throws JposException {
        mydebug("Jpos method called: getCapPositiveAdjustment()");

        return capPositiveAdjustment;
    }

    /**
     * This property indicates whether Fiscal Printer is able to report power losses
     * and restorations via StatusUpdateEvents.
     */
    public boolean getCapPowerLossReport() throws JposException {
        mydebug("Jpos method called: getCapPowerLossReport()");

        return capPowerLossReport;
    }

    /**
     * This property indicates the fiscal printer's capabilities for reporting and
     * automatically handling power loss and realtime data.
     */
    public int getCapPowerReporting() throws JposException {
        mydebug("Jpos method called: getCapPowerReporting()");

        return capPowerReporting;
    }

    /**
     * This property indicates whether Fiscal Printer supports adding predefined
     * payment descriptor lines configured within the device by using the
     * PrintPredefinedPayment method.
     */
    public boolean getCapPredefinedPaymentLines() throws JposException {
        mydebug("Jpos method called: getCapPredefinedPaymentLines()");

        return capPredefinedPaymentLines;
    }

    /**
     * This property indicates whether there is a sensor in Fiscal Printer that
     * indicates when the receipt paper roll is completely out of paper.
     */
    public boolean getCapRecEmptySensor() throws JposException {
        mydebug("Jpos method called: getCapRecEmptySensor()");

        return capRecEmptySensor;
    }

    /**
     * This property indicates whether there is a sensor or detection method in
     * Fiscal Printer that informs of an end-of-paper condition while there is still
     * paper to complete the current print job.
     */
    public boolean getCapRecNearEndSensor() throws JposException {
        mydebug("Jpos method called: getCapRecNearEndSensor()");

        return capRecNearEndSensor;
    }

    /**
     * This property indicates whether Fiscal Printer has a receipt printer.
     */
    public boolean getCapRecPresent() throws JposException {
        mydebug("Jpos method called: getCapRecPresent()");

        return capRecPresent;
    }

    /**
     * This method indicates whether Fiscal Printer supports the remittance of
     * receipts to the customer as a result of a post-receipt-closure correction.
     */
    public boolean getCapReceiptNotPaid() throws JposException {
        mydebug("Jpos method called: getCapReceiptNotPaid()");

        return capReceiptNotPaid;
    }

    /**
     * This property indicates whether Fiscal Printer supports the retrieval of the
     * number of free blocks still available for fiscal transaction storage.
     */
    public boolean getCapRemainingFiscalMemory() throws JposException {
        mydebug("Jpos method called: getCapRemainingFiscalMemory()");

        return capRemainingFiscalMemory;
    }
}
