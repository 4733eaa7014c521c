/*
 * Implements a JavaPOS fiscal printer service that passes each request to a static call on
 * epsonCashUtil7 and turns a negative return code into a JposException. An integer printerState
 * decides which document calls are accepted: beginNonFiscal moves it from 1 to 9, endFiscalReceipt
 * needs 4, endFiscalDocument needs 5, and each successful end sets it back to 1. Slip insertion
 * and removal start a device operation, then spin on a volatile status field that another thread
 * updates until it reaches an end code or a deadline passes. Capability flags are returned
 * unchanged by their getters, and a four-digit receipt counter advances after each completed
 * fiscal receipt.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil7;
import java.text.DecimalFormat;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Each enabled-gated method here checks deviceEnabled first and throws JPOS_E_DISABLED (105) when
 * it is false, before any capability or state check.
 */
public class fiscalPrinterService7 extends DeviceService implements FiscalPrinterService111 {
    /**
     * Capability flags read by the getCap getters and by guards such as capSlpPresent &&
     * capSlpFiscalDocument; as plain fields they hold false until assigned.
     */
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
    private boolean capPredefinedPaymentLines;
    private boolean capRecEmptySensor;
    private boolean capRecNearEndSensor;

    private boolean capRecPresent;
    private boolean capReceiptNotPaid;
    private boolean capRemainingFiscalMemory;
    private boolean capSlpFiscalDocument;
    private boolean capSlpPresent;

    private boolean capTrainingMode;

    /**
     * When true, clearOutput queues a status update event carrying the new state after emptying
     * the output queue.
     */
    private boolean flagWhenIdle;
    private boolean asyncMode;
    private int capPowerReporting;
    /**
     * Compared against 1, 4, 5 and 9 in this code: 1 is required by beginNonFiscal, beginTraining
     * and endTraining and is restored by every successful end, 4 by endFiscalReceipt, 5 by
     * endFiscalDocument, and 9 marks an open non-fiscal document.
     */
    private int printerState;
    /**
     * Returned by getAmountDecimalPlace, which, unlike the capability getters, refuses when the
     * device is disabled.
     */
    private int amountDecimalPlace;
    // Slip status code, updated asynchronously; -1 until the first status arrives
    private volatile int slipPrinterStatus = -1;

    /**
     * Serves as both the pending output list and the lock in clearOutput; it starts null, so
     * clearOutput needs it assigned before it is called.
     */
    private Vector asyncObjectVector = null;
    /**
     * Receives StatusUpdateEvent objects from clearOutput; starts null and must be assigned before
     * clearOutput runs with flagWhenIdle true.
     */
    private Vector eventsStatusUpdateQueue = null;
    /**
     * Emptied by clearOutput under its own lock; starts null and must be assigned before
     * clearOutput is called.
     */
    private Vector eventErrorQueue = null;

    /**
     * Four-digit zero-padded receipt counter, advanced by endFiscalReceipt.
     */
    private String fiscalRecNumber = "0000";
    /**
     * When true, endFiscalReceipt leaves fiscalRecNumber unchanged.
     */
    private boolean rawIoEnabled = false;

    /**
     * Starts slip insertion and blocks the caller until the slip status reports a result or param
     * milliseconds pass.
     */
    public void beginInsertion(int param) throws JposException {
        mydebug("Jpos method called: beginInsertion(), arguments: " + param);
        if (deviceEnabled) {
            if (capSlpPresent && capSlpFiscalDocument) {
                resetErrorLevel();
                // A param of -1 becomes a 999999 ms wait, about 16.7 minutes; other values,
                // including 0, are used as given.
                if (param == -1) {
                    param = 999999;
                }
                long lparam = 0;
                try {
                    lparam = (long) param;
                } catch (Exception e) {
                    lparam = 0;                    
                }
                // Clearing the status before the device call keeps a code left over from an
                // earlier slip operation from ending the wait loop at once.
                slipPrinterStatus = -1;
                int codeResponse = epsonCashUtil7.BeginInsertion(lparam);
                // Negative codes are mapped by getCodeError; a magnitude above 10 becomes an
                // extended error, so -15 gives JposException(114, typeError) while -3 gives
                // JposException(typeError).
                if (codeResponse < 0) {
                    // Error
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
                // Wait until the slip reaches idle, cover open or timeout
                long deadline = System.currentTimeMillis() + lparam;
                // Busy-waits with Thread.yield until the asynchronous status is 0, 5 or 7; the
                // volatile field makes the other thread's write visible here.
                while (!(slipPrinterStatus == 0) && !(slipPrinterStatus == 5) && !(slipPrinterStatus == 7)) {
                    if (System.currentTimeMillis() > deadline) {
                        mydebug("Jpos Exception: JPOS_E_TIMEOUT");
                        throw new JposException(112);
                    }
                    try {
                        Thread.yield();
                    } catch (Exception e) { }
                }
                // Status 0 falls through and returns normally; 5 is reported as cover open and 7
                // as a timeout, the same error the local deadline gives.
                switch (slipPrinterStatus) {
                    case 5:
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                        throw new JposException(114, 201);
                    case 7:
                        mydebug("Jpos Exception: JPOS_E_TIMEOUT");
                        throw new JposException(112);
                }                
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * Always throws JPOS_E_ILLEGAL, without checking whether the device is enabled.
     */
    public void beginItemList(int param) throws JposException {
        // We don't implement this method
        mydebug("Jpos method called: beginItemList(), arguments: " + param);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    public void beginNonFiscal() throws JposException {
        mydebug("Jpos method called: beginNonFiscal()");
        if (deviceEnabled) {
            if (capNonFiscalMode) {
                // Non-fiscal printing can only start from state 1; any other state is reported as
                // wrong state (extended 207).
                if (printerState == 1) {
                    resetErrorLevel();
                    int codeResponse = epsonCashUtil7.BeginNonFiscal();
                    if (codeResponse >= 0) {
                        // State 9 is what endNonFiscal later requires, so an unsuccessful begin
                        // leaves the state at 1.
                        printerState = 9;
                        return;
                    } else {
                        // Error
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(114, typeError);
                        }
                        mydebug("Jpos Exception: " + typeError);
                        throw new JposException(typeError);
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(114, 207);                    
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);            
        }
    }

    /**
     * Mirrors beginInsertion for removal: starts the device operation and blocks until the slip
     * status reports a result or param milliseconds pass, with -1 again meaning 999999 ms.
     */
    public void beginRemoval(int param) throws JposException {
        mydebug("Jpos method called: beginRemoval(), arguments: " + param);
        if (deviceEnabled) {
            if (capSlpPresent && capSlpFiscalDocument) {
                resetErrorLevel();
                if (param == -1) {
                    param = 999999;
                }
                long lparam = 0;
                try {
                    lparam = (long) param;
                } catch (Exception e) {
                    lparam = 0;                    
                }
                // Cleared before the call so a stale status such as 5 from a prior insertion
                // cannot end this wait immediately.
                slipPrinterStatus = -1;
                int codeResponse = epsonCashUtil7.BeginRemoval(lparam);
                if (codeResponse < 0) {
                    // Error
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
                // Wait until the slip reaches cover open, removed or timeout
                long deadline = System.currentTimeMillis() + lparam;
                // Exits on status 5, 6 or 8; 6 is the only one that returns normally, while 5 and
                // 8 are turned into errors below.
                while (!(slipPrinterStatus == 5) && !(slipPrinterStatus == 6) && !(slipPrinterStatus == 8)) {
                    if (System.currentTimeMillis() > deadline) {
                        mydebug("Jpos Exception: JPOS_E_TIMEOUT");
                        throw new JposException(112);
                    }
                    try {
                        Thread.yield();
                    } catch (Exception e) { }
                }
                // Status 8 is reported as a timeout, matching the error the local deadline throws.
                switch (slipPrinterStatus) {
                    case 5:
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                        throw new JposException(114, 201);
                    case 8:
                        mydebug("Jpos Exception: JPOS_E_TIMEOUT");
                        throw new JposException(112);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * Only acts in state 1 and when capTrainingMode is set; calling it while training is already
     * active is a silent no-op.
     */
    public void beginTraining() throws JposException {
        mydebug("Jpos method called: beginTraining()");
        if (deviceEnabled) {
            if (capTrainingMode) {
                if (printerState == 1) {
                    resetErrorLevel();
                    // Checking the current mode first means BeginTraining is sent only when
                    // training is off, so a repeated call never reaches the device.
                    boolean actTrainingMode = getTrainingModeActive();
                    if (actTrainingMode) {
                        return;
                    } else {
                        int codeResponse = epsonCashUtil7.BeginTraining();
                        if (codeResponse < 0) {
                            // Error
                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new JposException(114, typeError);
                            }
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                        }
                        return;
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(114, 207);                    
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);            
        }
    }

    /**
     * Only resets the error level; it touches neither printerState nor the queues.
     */
    public void clearError() throws JposException {
        mydebug("Jpos method called: clearError()");
        if (deviceEnabled) {
            resetErrorLevel();
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);          
        }
    }

    /**
     * Unlike the other methods it runs even when the device is disabled, and it leaves
     * printerState as it was.
     */
    public void clearOutput() throws JposException {
        mydebug("Jpos method called: clearOutput()");
        synchronized(asyncObjectVector) {
            asyncObjectVector.clear();
            // State 2 is the value the queued event carries; the debug text labels it JPOS_S_IDLE.
            state = 2;
            if (flagWhenIdle) {
                // The event is created and queued while the output lock is held, so it follows the
                // clear without another thread adding output in between.
                StatusUpdateEvent sue = new StatusUpdateEvent(this, state);
                eventsStatusUpdateQueue.add(sue);
                mydebug("Status update event: JPOS_S_IDLE");
            }            
        }
        // The error queue has its own lock, taken only after the output lock is released, so this
        // method never holds both at once.
        synchronized(eventErrorQueue) {
             eventErrorQueue.clear();
        }
    }

    public void endFiscalDocument() throws JposException {
        mydebug("Jpos method called: endFiscalDocument()");
        if (deviceEnabled) {
            // Only accepted in state 5; endFiscalReceipt uses state 4, so the two end calls cannot
            // stand in for each other.
            if (printerState == 5) {
                resetErrorLevel();
                int codeResponse = epsonCashUtil7.EndFiscalDocument();
                if (codeResponse >= 0) {
                    printerState = 1;
                    return;
                } else {
                    // Error
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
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
     * Closes a fiscal receipt from state 4; param true is sent to the device as 1 and false as 0.
     */
    public void endFiscalReceipt(boolean param) throws JposException {
        mydebug("Jpos method called: endFiscalReceipt(), arguments: " + param);
        if (deviceEnabled) {
            if (printerState == 4) {
                int header = 0;
                if (param) {
                    header = 1;
                }     
                resetErrorLevel();
                // Runs after the error reset and before EndFiscalRec, so it sees the state as it
                // was before the receipt is closed.
                checkEndJrnRec();
                int codeResponse = epsonCashUtil7.EndFiscalRec(header);
                if (codeResponse >= 0) {
                    // The state goes back to 1 before the counter update, so a counter failure
                    // cannot leave the printer in state 4.
                    printerState = 1;

                    // Increments the four-digit counter: "0041" parses to 41 and is stored as
                    // "0042"; "9999" becomes "10000" because the pattern sets a minimum, not a
                    // maximum, width.
                    if (!rawIoEnabled) {
                        try {
                            int currNum = 0;
                            int nextNum = 0;
                            String sNextNum = "";
                            currNum = Integer.parseInt(fiscalRecNumber);
                            nextNum = currNum + 1;
                            DecimalFormat formatter =
                            new DecimalFormat("0000");
                            sNextNum = formatter.format(nextNum);
                            fiscalRecNumber = sNextNum;
                        } catch (Exception e) {}
                    }
                    return;
                } else {
                    // Error
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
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
     * Always throws JPOS_E_ILLEGAL, even for a disabled device.
     */
    public void endFixedOutput() throws JposException {
        // We don't implement this method
        mydebug("Jpos method called: endFixedOutput()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Does not wait: it checks the slip status as last reported by the asynchronous updates right
     * after EndInsertion returns.
     */
    public void endInsertion() throws JposException {
        mydebug("Jpos method called: endInsertion()");
        if (deviceEnabled) {
            if (capSlpPresent && capSlpFiscalDocument) {
                resetErrorLevel();
                int codeResponse = epsonCashUtil7.EndInsertion();
                if (codeResponse < 0) {
                    // Error
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
                // Status 5 maps to cover open and 7 to slip empty (extended 204); any other value,
                // including -1, returns normally.
                switch (slipPrinterStatus) {
                    case 5:
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                        throw new JposException(114, 201);
                    case 7:
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
                        throw new JposException(114, 204);
                }                
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * Always throws JPOS_E_ILLEGAL regardless of device or state.
     */
    public void endItemList() throws JposException {
        // We don't implement this method
        mydebug("Jpos method called: endItemList()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Closes a non-fiscal document opened by beginNonFiscal; it needs both capNonFiscalMode and
     * state 9.
     */
    public void endNonFiscal() throws JposException {
        mydebug("Jpos method called: endNonFiscal()");
        if (deviceEnabled) {
            if (capNonFiscalMode) {
                // Any state other than 9 is reported as wrong state, so calling this twice fails
                // the second time.
                if (printerState == 9) {
                    resetErrorLevel();
                    checkEndJrnRec();
                    int codeResponse = epsonCashUtil7.EndNonFiscal();
                    if (codeResponse >= 0) {
                        printerState = 1;
                        return;
                    } else {
                        // Error
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(114, typeError);
                        }
                        mydebug("Jpos Exception: " + typeError);
                        throw new JposException(typeError);
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(114, 207);                    
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * Like endInsertion it does not wait; it inspects whatever slip status the asynchronous
     * updates last stored.
     */
    public void endRemoval() throws JposException {
        mydebug("Jpos method called: endRemoval()");
        if (deviceEnabled) {
            if (capSlpPresent && capSlpFiscalDocument) {
                resetErrorLevel();
                int codeResponse = epsonCashUtil7.EndRemoval();
                if (codeResponse < 0) {
                    // Error
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
                // Status 5 maps to cover open and 9 to a slip form error (extended 205); other
                // values return normally.
                switch (slipPrinterStatus) {
                    case 5:
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                        throw new JposException(114, 201);
                    case 9:
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_FORM");
                        throw new JposException(114, 205);
                }                
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * The mirror of beginTraining: only in state 1 with capTrainingMode, and a no-op when training
     * is not active.
     */
    public void endTraining() throws JposException {
        mydebug("Jpos method called: endTraining()");
        if (deviceEnabled) {
            if (capTrainingMode) {
                if (printerState == 1) {
                    resetErrorLevel();
                    boolean actTrainingMode = getTrainingModeActive();
                    // Skipping the device call when training is already off makes repeated calls
                    // harmless.
                    if (!actTrainingMode) {
                        return;
                    } else {
                        int codeResponse = epsonCashUtil7.EndTraining();
                        if (codeResponse < 0) {
                            // Error
                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new JposException(114, typeError);
                            }
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                        }
                        return;
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(114, 207);                    
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * The only getter in this code that requires an enabled device.
     */
    public int getAmountDecimalPlace() throws JposException {
        mydebug("Jpos method called: getAmountDecimalPlace()");
        if (deviceEnabled) {
            return amountDecimalPlace;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);            
        }
    }

    /**
     * Readable whether or not the device is enabled, like the capability getters that follow.
     */
    public boolean getAsyncMode() throws JposException {
        mydebug("Jpos method called: getAsyncMode()");
        return asyncMode;
    }

    /**
     * The capability getters each return their field unchanged, without checking enablement or
     * printerState.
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
     * Unlike the other capabilities this is an int, returned as stored without range checks.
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
     * Last capability getter shown; like the rest it only logs the call and returns the stored
     * flag.
     */
    public boolean getCapRemainingFiscalMemory() throws JposException {
        mydebug("Jpos method called: getCapRemainingFiscalMemory()");
        return capRemainingFiscalMemory;
    }

}
