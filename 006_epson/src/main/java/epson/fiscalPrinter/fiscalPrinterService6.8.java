/*
 * Implements the receipt and report calls of a fiscal printer service. Each public method logs its
 * arguments, checks deviceEnabled, then any capability flag and the printerState gate, and only
 * then does its work. In synchronous mode it converts text with changeCodePage, calls one
 * epsonCashUtil6 routine and maps a negative reply to a JposException. In asynchronous mode it
 * instead appends a numbered bufferedPtrObject to asyncObjectVector. Several calls move
 * printerState forward, and preLine and postLine are consumed by the calls that send them. The two
 * report methods always run synchronously and hold printerState at 10 while the device works.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil6;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

// Fiscal receipt and report methods: in synchronous mode the text is sent to the device
// at once, in asynchronous mode the request is queued as a buffered output object.
public class fiscalPrinterService6 extends DeviceService implements FiscalPrinterService111 {
    /**
     * Static, so every instance draws from one counter. Each queued request increments it first,
     * so the first queued id is 101 and ids keep rising across all devices of this class.
     */
    private static int OUTPUT_ID = 100;
    /**
     * Capability flags gate methods before any state check. A false flag makes the gated call fail
     * with JPOS_E_ILLEGAL (106).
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
     * Turned into a 1 or 0 flag that is passed to the device by RecSubtotal and RecTotal. It is
     * not stored in queued requests.
     */
    private boolean checkTotal;
    /**
     * Chooses per call between sending to the device now and appending a request to
     * asyncObjectVector.
     */
    private boolean asyncMode;
    /**
     * Holds the id given to the most recent queued request. It is copied from OUTPUT_ID each time.
     */
    private int outputID;
    /**
     * Gates the calls: reports need 1, item calls need 2, and messages and totals also accept 3 or
     * 4. Successful device replies advance it to 3 or 4, and reports set 10 while they run.
     */
    private int printerState;
    /**
     * Extra text sent with a subtotal or total. It is reset to empty right after the device call,
     * even when that call fails, so it applies to one call only.
     */
    private String postLine = "";
    /**
     * Extra text sent with a refund or subtotal adjustment. Like postLine, it is cleared after the
     * device call whatever the reply.
     */
    private String preLine = "";
    /**
     * Fixed-point scale for quantities: 1000 stands for one unit. It serves as the default
     * quantity, as the unit-price scale and as an argument to RecRefund.
     */
    private int quantityFactor = 1000;
    /**
     * Starts null, yet every asynchronous branch calls add on it, so it must hold a Vector before
     * the first queued request.
     */
    private Vector asyncObjectVector = null;
    /**
     * Code page used by every changeCodePage call, so every string sent to the device goes through
     * the same conversion.
     */
    private String trueCodePage = "";

    /**
     * Accepts printerState 2, 3 or 4. A whole message, including several lines, becomes one queued
     * request in asynchronous mode.
     */
    public void printRecMessage(String message) throws JposException {
        mydebug(new StringBuffer("Jpos method called: printRecMessage(), arguments: ").append(message).toString());
        if (deviceEnabled) {
            if (printerState != 4 && printerState != 2 && printerState != 3) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207);
            }
            // Passes true to filterString, while every other text argument in this class passes
            // false.
            message = filterString(message, true);
            if (!asyncMode) {
                resetErrorLevel();
                int codeResponse = 0;
                String remaining = message;
                // Sends one device call per newline-separated line and stops at the first negative
                // reply. For "A\n\nB" the calls are "A", "", "B". For "A\n" only "A" is sent, and
                // an empty message sends nothing and leaves codeResponse at 0.
                do {
                    String line = "";
                    if (remaining.length() > 0) {
                        int newline = remaining.indexOf("\n");
                        if (newline >= 0) {
                            line = remaining.substring(0, newline);
                            remaining = remaining.substring(newline + 1, remaining.length());
                        } else {
                            line = remaining;
                            remaining = "";
                        }
                        byte[] newBytes = new byte[line.length()];
                        // The array allocated on the line above is replaced by the result of
                        // changeCodePage, so only that result reaches the device.
                        newBytes = changeCodePage(trueCodePage, line);
                        codeResponse = epsonCashUtil6.RecMessage(newBytes);
                    }
                } while (remaining.length() > 0 && codeResponse >= 0);
                // A reply magnitude above 10 becomes an extended error. For example, -12 gives
                // cRes 12 and JposException(114, getCodeError(-12)), while -3 gives
                // JposException(getCodeError(-3)). The same mapping is repeated in every method
                // below.
                if (codeResponse < 0) {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                        throw new JposException(114, typeError);
                    }
                    mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                    throw new JposException(typeError);
                }
                return;
            }
            // 3 is the JavaPOS JPOS_S_BUSY value. Queuing sets it but does not change
            // printerState, so queued requests never advance the fiscal state here.
            state = 3;
            OUTPUT_ID++;
            outputID = OUTPUT_ID;
            // The first constructor argument differs in each method (3, 15, 6, 8, 9, 11, 12, 13).
            // The queued text is the filtered message, not yet split into lines.
            bufferedPtrObject aPO = new bufferedPtrObject(3, 4, message);
            aPO.privateOutId = outputID;
            asyncObjectVector.add(aPO);
            return;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    /**
     * Needs either not-paid capability, then printerState 2 or 3. The capability check comes
     * first, so a disabled capability hides a wrong state.
     */
    public void printRecNotPaid(String description, long amount) throws JposException {
        mydebug(new StringBuffer("Jpos method called: printRecNotPaid(), arguments: ").append(description).append(",")
                .append(amount).toString());
        if (deviceEnabled) {
            if (!capAmountNotPaid && !capReceiptNotPaid) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            if (printerState != 2 && printerState != 3) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207);
            }
            description = filterString(description, false);
            if (!asyncMode) {
                resetErrorLevel();
                byte[] newBytes = new byte[description.length()];
                newBytes = changeCodePage(trueCodePage, description);
                int codeResponse = epsonCashUtil6.RecNotPaid(newBytes, amount);
                if (codeResponse < 0) {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                        throw new JposException(114, typeError);
                    }
                    mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                    throw new JposException(typeError);
                }
                // Reply 0 moves to state 3 and reply 1 to state 4. Any other non-negative reply
                // keeps the current state.
                switch (codeResponse) {
                    case 0:
                        printerState = 3;
                        break;
                    case 1:
                        printerState = 4;
                        break;
                    default:
                        break;
                }
            } else {
                state = 3;
                OUTPUT_ID++;
                outputID = OUTPUT_ID;
                // The queued request holds the amount before the description, which is the reverse
                // of the argument order here.
                bufferedPtrObject aPO = new bufferedPtrObject(15, 2, amount, description);
                aPO.privateOutId = outputID;
                asyncObjectVector.add(aPO);
            }
            return;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    /**
     * Checks are nested: the device must be enabled, printerState must be 2, and dep must pass
     * depIsCorrect. A wrong state therefore reports 207 before a bad department reports 106.
     */
    public void printRecRefund(String description, long amount, int dep) throws JposException {
        mydebug(new StringBuffer("Jpos method called: printRecRefund(), arguments: ").append(description).append(",")
                .append(amount).append(",").append(dep).toString());
        if (deviceEnabled) {
            if (printerState == 2) {
                if (depIsCorrect(dep)) {
                    description = filterString(description, false);
                    if (!asyncMode) {
                        resetErrorLevel();
                        byte[] newBytes1 = new byte[description.length()];
                        newBytes1 = changeCodePage(trueCodePage, description);
                        byte[] newBytes2 = new byte[preLine.length()];
                        newBytes2 = changeCodePage(trueCodePage, preLine);
                        // Sends the description, quantityFactor as a one-unit quantity, the
                        // amount, the department and the pending preLine in that order.
                        int codeResponse = epsonCashUtil6.RecRefund(newBytes1, quantityFactor, amount, dep, newBytes2);
                        // preLine is cleared before the reply is checked, so a failed refund still
                        // discards it. The asynchronous branch neither sends nor clears preLine.
                        preLine = "";
                        if (codeResponse < 0) {
                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;
                            if (cRes > 10) {
                                mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError)
                                        .toString());
                                throw new JposException(114, typeError);
                            }
                            mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                            throw new JposException(typeError);
                        }
                    } else {
                        state = 3;
                        OUTPUT_ID++;
                        outputID = OUTPUT_ID;
                        bufferedPtrObject aPO = new bufferedPtrObject(6, 2, description, amount, dep);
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

    /**
     * Capability is checked before state, so without capSubtotal the call fails with 106 whatever
     * the state.
     */
    public void printRecSubtotal(long amount) throws JposException {
        mydebug(new StringBuffer("Jpos method called: printRecSubtotal(), arguments: ").append(amount).toString());
        if (deviceEnabled) {
            if (capSubtotal) {
                if (printerState == 2) {
                    if (!asyncMode) {
                        resetErrorLevel();
                        int checktot = 0;
                        if (checkTotal) {
                            checktot = 1;
                        }
                        byte[] newBytes = new byte[postLine.length()];
                        newBytes = changeCodePage(trueCodePage, postLine);
                        int codeResponse = epsonCashUtil6.RecSubtotal(newBytes, amount, checktot);
                        // postLine is consumed even when the device rejects the subtotal.
                        postLine = "";
                        if (codeResponse < 0) {
                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;
                            if (cRes > 10) {
                                mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError)
                                        .toString());
                                throw new JposException(114, typeError);
                            }
                            mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                            throw new JposException(typeError);
                        }
                        // Reply 1 moves printerState to 4 and then throws extended 214. The state
                        // change stays in effect after the exception, so the next call sees state
                        // 4.
                        if (codeResponse == 1) {
                            printerState = 4;
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
                            throw new JposException(114, 214);
                        }
                    } else {
                        state = 3;
                        OUTPUT_ID++;
                        outputID = OUTPUT_ID;
                        bufferedPtrObject aPO = new bufferedPtrObject(8, 2, amount);
                        aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
                    }
                    return;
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

    /**
     * Java's && binds tighter than ||, so the call is accepted when the amount branch or the
     * percentage branch holds. Each branch needs its capability flag, a matching type and
     * positiveSubAdjustmentIsCorrect.
     */
    public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount)
            throws JposException {
        mydebug(new StringBuffer("Jpos method called: printRecSubtotalAdjustment(), arguments: ")
                .append(adjustmentType).append(",").append(description).append(",").append(amount).toString());
        if (deviceEnabled) {
            if (capSubAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)
                    && positiveSubAdjustmentIsCorrect(adjustmentType)
                    || capSubPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)
                    && positiveSubAdjustmentIsCorrect(adjustmentType)) {
                // Only the synchronous path checks printerState, so queued requests are accepted
                // in any state. This path reports a wrong state as JPOS_E_EXTENDED (114) with
                // extended code 207.
                if (!asyncMode) {
                    if (printerState != 2) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                        throw new JposException(114, 207);
                    }
                    resetErrorLevel();
                    int codeResponse = -1;
                    // Only types 1 and 2 reach the device. Any other type sends nothing and keeps
                    // codeResponse at -1, which the mapping below turns into a plain
                    // JposException(getCodeError(-1)) because 1 is not above 10.
                    switch (adjustmentType) {
                        case 1:
                            {
                                byte[] newBytes1 = new byte[description.length()];
                                newBytes1 = changeCodePage(trueCodePage, description);
                                byte[] newBytes2 = new byte[preLine.length()];
                                newBytes2 = changeCodePage(trueCodePage, preLine);
                                codeResponse = epsonCashUtil6.RecSubtotalDiscount(newBytes1, amount, newBytes2);
                                break;
                            }
                        case 2:
                            {
                                byte[] newBytes1 = new byte[description.length()];
                                newBytes1 = changeCodePage(trueCodePage, description);
                                byte[] newBytes2 = new byte[preLine.length()];
                                newBytes2 = changeCodePage(trueCodePage, preLine);
                                codeResponse = epsonCashUtil6.RecSubtotalSurcharge(newBytes1, amount, newBytes2);
                                break;
                            }
                        default:
                            break;
                    }
                    // Cleared for every type, including one that sent nothing, and before the
                    // reply check.
                    preLine = "";
                    if (codeResponse < 0) {
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                            throw new JposException(114, typeError);
                        }
                        mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                        throw new JposException(typeError);
                    }
                } else {
                    state = 3;
                    OUTPUT_ID++;
                    outputID = OUTPUT_ID;
                    // The final 0 fills a constructor slot that printRecVoidItem uses for its
                    // department.
                    bufferedPtrObject aPO = new bufferedPtrObject(9, 2, adjustmentType, description, amount, 0);
                    aPO.privateOutId = outputID;
                    asyncObjectVector.add(aPO);
                }
                return;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    /**
     * Accepts printerState 2 or 3, so further payments can follow a first total.
     */
    public void printRecTotal(long amount, long payment, String description) throws JposException {
        mydebug(new StringBuffer("Jpos method called: printRecTotal(), arguments: ").append(amount).append(",")
                .append(payment).append(",").append(description).toString());
        if (deviceEnabled) {
            if (printerState != 2 && printerState != 3) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207);
            }
            description = filterString(description, false);
            if (!asyncMode) {
                resetErrorLevel();
                int checktot = 0;
                if (checkTotal) {
                    checktot = 1;
                }
                byte[] newBytes1 = new byte[description.length()];
                newBytes1 = changeCodePage(trueCodePage, description);
                byte[] newBytes2 = new byte[postLine.length()];
                newBytes2 = changeCodePage(trueCodePage, postLine);
                // The device receives the description, then payment, then postLine, then the
                // amount, then the check flag. This order differs from the method's own argument
                // order.
                int codeResponse = epsonCashUtil6.RecTotal(newBytes1, payment, newBytes2, amount, checktot);
                postLine = "";
                if (codeResponse < 0) {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                        throw new JposException(114, typeError);
                    }
                    mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                    throw new JposException(typeError);
                }
                // Reply 0 gives state 3, reply 1 gives state 4, and reply 2 gives state 4 and then
                // throws extended 214. Other non-negative replies keep state 2 or 3.
                switch (codeResponse) {
                    case 0:
                        printerState = 3;
                        break;
                    case 1:
                        printerState = 4;
                        break;
                    case 2:
                        printerState = 4;
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
                        throw new JposException(114, 214);
                    default:
                        break;
                }
            } else {
                state = 3;
                OUTPUT_ID++;
                outputID = OUTPUT_ID;
                // The queued request keeps amount, payment and description but not postLine or the
                // checkTotal flag.
                bufferedPtrObject aPO = new bufferedPtrObject(11, 2, amount, payment, description);
                aPO.privateOutId = outputID;
                asyncObjectVector.add(aPO);
            }
            return;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    /**
     * No capability or printerState check, so a void is attempted in any state while enabled.
     */
    public void printRecVoid(String description) throws JposException {
        mydebug(new StringBuffer("Jpos method called: printRecVoid(), arguments: ").append(description).toString());
        if (deviceEnabled) {
            description = filterString(description, false);
            if (!asyncMode) {
                resetErrorLevel();
                // RecVoid takes no arguments, so the filtered description reaches only the queued
                // request.
                int codeResponse = epsonCashUtil6.RecVoid();
                if (codeResponse < 0) {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                        throw new JposException(114, typeError);
                    }
                    mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                    throw new JposException(typeError);
                }
                // Only a successful synchronous void sets state 4, and the queued branch leaves
                // printerState unchanged.
                printerState = 4;
            } else {
                state = 3;
                OUTPUT_ID++;
                outputID = OUTPUT_ID;
                bufferedPtrObject aPO = new bufferedPtrObject(12, 2, description);
                aPO.privateOutId = outputID;
                asyncObjectVector.add(aPO);
            }
            return;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    public void printRecVoidItem(String description, long amount, int quantity, int adjustmentType, long adjustment,
            int dep) throws JposException {
        mydebug(new StringBuffer("Jpos method called: printRecVoidItem(), arguments: ").append(description).append(",")
                .append(amount).append(",").append(quantity).append(",").append(adjustmentType).append(",")
                .append(adjustment).append(",").append(dep).toString());
        if (deviceEnabled) {
            // Same precedence as in printRecSubtotalAdjustment: an amount type needs
            // capAmountAdjustment and a percentage type needs capPercentAdjustment. The department
            // is checked only after the state.
            if (capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)
                    || capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)) {
                if (printerState == 2) {
                    if (depIsCorrect(dep)) {
                        description = filterString(description, false);
                        // A quantity of 0 stands for a single item, also for a queued request.
                        if (quantity == 0)
                            quantity = quantityFactor;
                        if (!asyncMode) {
                            // Unit price scales the amount by quantityFactor before dividing by
                            // the quantity. For example, amount 2500 with quantity 2000 gives 1000
                            // * 2500 / 2000 = 1250. The product is a long because amount is long.
                            long unitPrice = quantityFactor * amount / quantity;
                            resetErrorLevel();
                            byte[] newBytes = new byte[description.length()];
                            newBytes = changeCodePage(trueCodePage, description);
                            int codeResponse = epsonCashUtil6.RecVoidItem(newBytes, quantity, unitPrice,
                                    adjustmentType, adjustment, dep);
                            if (codeResponse < 0) {
                                int typeError = getCodeError(codeResponse);
                                int cRes = -codeResponse;
                                if (cRes > 10) {
                                    mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError)
                                            .toString());
                                    throw new JposException(114, typeError);
                                }
                                mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                                throw new JposException(typeError);
                            }
                        } else {
                            state = 3;
                            OUTPUT_ID++;
                            outputID = OUTPUT_ID;
                            // The queued request stores the original amount rather than unitPrice,
                            // but the quantity is the value already replaced from 0.
                            bufferedPtrObject aPO = new bufferedPtrObject(13, 2, description, amount, quantity,
                                    adjustmentType, adjustment, dep);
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
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    /**
     * Needs printerState 1. Types 1 and 3 read from and to as numbers, type 2 reads them as dates,
     * and any other type returns without printing or any error.
     */
    public void printReport(int reportType, String from, String to) throws JposException {
        mydebug(new StringBuffer("Jpos method called: printReport(), arguments: ").append(reportType).append(",")
                .append(from).append(",").append(to).toString());
        if (deviceEnabled) {
            if (printerState == 1) {
                if (reportType != 1 && reportType != 3) {
                    if (reportType == 2) {
                        // convertDateToNativeLib must yield exactly 12 characters for both bounds,
                        // otherwise extended 219 is thrown before the state changes or the device
                        // is called.
                        String date1 = convertDateToNativeLib(from);
                        String date2 = convertDateToNativeLib(to);
                        if (date1.length() != 12 || date2.length() != 12) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                            throw new JposException(114, 219);
                        }
                        // State 10 marks the report in progress. It is set back to 1 before the
                        // reply is checked, so a failed report still leaves the printer ready for
                        // another report.
                        printerState = 10;
                        resetErrorLevel();
                        byte[] newBytes1 = new byte[date1.length()];
                        newBytes1 = changeCodePage(trueCodePage, date1);
                        byte[] newBytes2 = new byte[date2.length()];
                        newBytes2 = changeCodePage(trueCodePage, date2);
                        int codeResponse = epsonCashUtil6.DateReport(newBytes1, newBytes2);
                        printerState = 1;
                        if (codeResponse < 0) {
                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;
                            if (cRes > 10) {
                                mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError)
                                        .toString());
                                throw new JposException(114, typeError);
                            }
                            mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                            throw new JposException(typeError);
                        }
                        // Reads the current fiscal receipt number back after a successful report.
                        // It is skipped when the report fails.
                        getCurrentFiscalRecNum();
                    }
                } else {
                    boolean Continue = true;
                    int startNum;
                    int endNum;
                    try {
                        // A non-numeric bound throws JPOS_E_ILLEGAL, and equal bounds are
                        // accepted. For example "5","5" reports one record, while "7","5" is
                        // rejected by the next check.
                        startNum = Integer.parseInt(from);
                        endNum = Integer.parseInt(to);
                    } catch (NumberFormatException ex) {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(106);
                    }
                    if (startNum > endNum) {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(106);
                    }
                    printerState = 10;
                    resetErrorLevel();
                    // Ordinal reports ignore asyncMode and always run synchronously, as date
                    // reports do.
                    int codeResponse = epsonCashUtil6.OrdinalReport(startNum, endNum);
                    printerState = 1;
                    if (codeResponse < 0) {
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                            throw new JposException(114, typeError);
                        }
                        mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                        throw new JposException(typeError);
                    }
                    getCurrentFiscalRecNum();
                }
                return;
            }
            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
            throw new JposException(114, 207);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    /**
     * Capability first, then state 1. Like printReport, it uses no queue and brackets the device
     * call with state 10 so the state returns to 1 whether or not the call succeeds.
     */
    public void printXReport() throws JposException {
        mydebug("Jpos method called: printXReport()");
        if (deviceEnabled) {
            if (capXReport) {
                if (printerState == 1) {
                    printerState = 10;
                    resetErrorLevel();
                    int codeResponse = epsonCashUtil6.X_report();
                    printerState = 1;
                    if (codeResponse < 0) {
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                            throw new JposException(114, typeError);
                        }
                        mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                        throw new JposException(typeError);
                    }
                    return;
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
