/*
 * Implements the receipt-closing, voiding, refund, subtotal and report calls of a JavaPOS fiscal
 * printer service on top of static device calls. Every method first checks that the device is
 * enabled, and most then check a capability flag and the current printerState, throwing a
 * JposException when a check fails. In synchronous mode, arguments are filtered and turned into
 * bytes with changeCodePage and trueCodePage before being sent. A negative device result is mapped
 * through getCodeError into an exception, while a non-negative one can move printerState along the
 * receipt sequence. In asynchronous mode the receipt calls instead mark the service busy, take the
 * next output id and append a bufferedPtrObject to asyncObjectVector. The pending preLine and
 * postLine texts are shared across calls and are emptied by the calls that send them.
 */
package epson.fiscalPrinter;

import static jpos.FiscalPrinterConst.*;
import static jpos.JposConst.*;

import epson.DeviceService;
import epson.epsonCashUtil8;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Holds the capability flags, the receipt state and the request queue that the methods below read
 * before they talk to the device.
 */
public class fiscalPrinterService8 extends DeviceService implements FiscalPrinterService111 {
    /**
     * Static, so it is shared by every instance of this class; each queued request increments it
     * first, so the first queued id is 101 and ids keep rising across instances.
     */
    private static int OUTPUT_ID = 100;
    /**
     * The cap flags gate methods: a method that needs one throws JPOS_E_ILLEGAL when it is false.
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
     * When true, printRecSubtotal and printRecTotal pass 1 as the last device argument, otherwise
     * 0.
     */
    private boolean checkTotal;
    /**
     * Chooses between sending each receipt request to the device now and queuing it in
     * asyncObjectVector.
     */
    private boolean asyncMode;
    /**
     * Id of the most recently queued request, copied from OUTPUT_ID.
     */
    private int outputID;
    /**
     * Holds an FPTR_PS_ state; methods check it before acting, and only the synchronous paths
     * change it. Queued requests leave it untouched, so later calls are checked against the state
     * as it was when they were queued.
     */
    private int printerState;
    /**
     * Sent with the next printRecSubtotal or printRecTotal call and reset to empty right after the
     * device call, before the result is checked, so it is used once even when that call fails.
     */
    private String postLine = "";
    /**
     * Sent with the next printRecRefund or printRecSubtotalAdjustment device call and reset to
     * empty straight after it, whatever the result.
     */
    private String preLine = "";
    /**
     * Scale for quantities: a quantity of 1000 stands for one item, and the same factor is used to
     * work out unit prices in printRecVoidItem.
     */
    private int quantityFactor = 1000;
    /**
     * Starts null, so it has to be assigned before any receipt call runs in asynchronous mode.
     */
    private Vector asyncObjectVector = null;
    /**
     * Code page name handed to changeCodePage whenever a string is turned into bytes for the
     * device.
     */
    private String trueCodePage = "";

    /**
     * Prints free text on an open receipt and is accepted in the receipt, total and ending states.
     * Multi-line text is sent as one device call per line.
     */
    public void printRecMessage(String message) throws JposException {
        mydebug("Jpos method called: printRecMessage(), arguments: " + message);
        if (deviceEnabled) {
            if ((printerState == FPTR_PS_FISCAL_RECEIPT_ENDING) ||
                    (printerState == FPTR_PS_FISCAL_RECEIPT) ||
                    (printerState == FPTR_PS_FISCAL_RECEIPT_TOTAL)) {
                // Filtered with the flag set to true, while the other methods here pass false.
                message = filterString(message, true);
                if (!asyncMode) {
                    resetErrorLevel();
                    String printStr = null;
                    String workStr = message;
                    int pos;
                    // Starts at 0, so an empty message makes no device call and returns without an
                    // error.
                    int codeResponse = 0;
                    // print the message line by line, stopping at the first error
                    do {
                        printStr = "";
                        if (workStr.length() > 0) {
                            // Example: "a\n\nb" is sent as "a", then an empty line, then "b". A
                            // single trailing newline, as in "a\n", sends only "a", because the
                            // loop ends once nothing is left.
                            pos = workStr.indexOf("\n");
                            if (pos >= 0) {
                                printStr = workStr.substring(0, pos);
                                workStr = workStr.substring(pos + 1, workStr.length());
                            } else {
                                printStr = workStr;
                                workStr = "";
                            }
                            byte bytes[] = new byte[printStr.length()];
                            bytes = changeCodePage(trueCodePage, printStr);
                            codeResponse = epsonCashUtil8.RecMessage(bytes);
                        }
                    }
                    while ((workStr.length() > 0) && (codeResponse >= 0));
                    // A negative result is a failure, and getCodeError turns it into a JavaPOS
                    // error code. If its magnitude is above 10, for example -15, the code goes out
                    // as the extended code under JPOS_E_EXTENDED; -3 gives cRes 3 and is thrown as
                    // the main error code. The same mapping follows every device call below.
                    if (codeResponse < 0) {
                        String codeError = null;
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                            mydebug(codeError);
                            throw new JposException(JPOS_E_EXTENDED, typeError);
                        } else {
                            codeError = "Jpos Exception: " + typeError;
                            mydebug(codeError);
                            throw new JposException(typeError);
                        }
                    }
                } else {
                    // The request is queued instead of printed. The service goes busy, the next
                    // shared id is taken, and the request is tagged with that id so later
                    // processing can match it to this call.
                    state = JPOS_S_BUSY;
                    OUTPUT_ID++;
                    outputID = OUTPUT_ID;
                    bufferedPtrObject aPO = new bufferedPtrObject(3, FPTR_PS_FISCAL_RECEIPT_ENDING, message);
                    aPO.privateOutId = outputID;
                    asyncObjectVector.add(aPO);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Records an unpaid amount on an open receipt in the receipt or total state. It needs either
     * of the two not-paid capabilities.
     */
    public void printRecNotPaid(String description, long amount) throws JposException {
        mydebug("Jpos method called: printRecNotPaid(), arguments: " + description + "," + amount);
        if (deviceEnabled) {
            // The capability is checked before the state, so JPOS_E_ILLEGAL takes precedence over
            // JPOS_EFPTR_WRONG_STATE.
            if (!((capAmountNotPaid) || (capReceiptNotPaid))) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
            if ((printerState == FPTR_PS_FISCAL_RECEIPT) ||
                    (printerState == FPTR_PS_FISCAL_RECEIPT_TOTAL)) {
                description = filterString(description, false);
                if (!asyncMode) {
                    int codeResponse;
                    resetErrorLevel();
                    byte bytes[] = new byte[description.length()];
                    bytes = changeCodePage(trueCodePage, description);
                    codeResponse = epsonCashUtil8.RecNotPaid(bytes, amount);
                    if (codeResponse < 0) {
                        String codeError = null;
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                            mydebug(codeError);
                            throw new JposException(JPOS_E_EXTENDED, typeError);
                        } else {
                            codeError = "Jpos Exception: " + typeError;
                            mydebug(codeError);
                            throw new JposException(typeError);
                        }
                    }
                    // A result of 0 moves to the total state and 1 moves to the ending state; any
                    // other non-negative value leaves the state as it was.
                    switch (codeResponse) {
                        case 0:
                            printerState = FPTR_PS_FISCAL_RECEIPT_TOTAL;
                            break;
                        case 1:
                            printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
                            break;
                    }
                } else {
                    state = JPOS_S_BUSY;
                    OUTPUT_ID++;
                    outputID = OUTPUT_ID;
                    bufferedPtrObject aPO = new bufferedPtrObject(15, FPTR_PS_FISCAL_RECEIPT, amount, description);
                    aPO.privateOutId = outputID;
                    asyncObjectVector.add(aPO);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Prints a refund line in the plain receipt state only, sending quantityFactor and any pending
     * preLine with it. The state is checked before vatInfo, which must pass depIsCorrect or
     * JPOS_E_ILLEGAL is thrown. A successful refund leaves printerState unchanged.
     */
    public void printRecRefund(String description,
                               long amount,
                               int vatInfo) throws JposException {
        mydebug("Jpos method called: printRecRefund(), arguments: " + description + "," + amount + "," + vatInfo);
        if (deviceEnabled) {
            if (printerState == FPTR_PS_FISCAL_RECEIPT) {
                if (depIsCorrect(vatInfo)) {
                    description = filterString(description, false);
                    if (!asyncMode) {
                        int codeResponse;
                        resetErrorLevel();
                        byte dText[] = new byte[description.length()];
                        dText = changeCodePage(trueCodePage, description);
                        byte pLine[] = new byte[preLine.length()];
                        pLine = changeCodePage(trueCodePage, preLine);
                        codeResponse = epsonCashUtil8.RecRefund(dText, quantityFactor, amount, vatInfo, pLine);

                        // Cleared before the result is checked, so a failed refund also uses up
                        // the pre-line.
                        preLine = "";
                        if (codeResponse < 0) {
                            String codeError = null;
                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;
                            if (cRes > 10) {
                                codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                                mydebug(codeError);
                                throw new JposException(JPOS_E_EXTENDED, typeError);
                            } else {
                                codeError = "Jpos Exception: " + typeError;
                                mydebug(codeError);
                                throw new JposException(typeError);
                            }
                        }
                    } else {
                        state = JPOS_S_BUSY;
                        OUTPUT_ID++;
                        outputID = OUTPUT_ID;
                        bufferedPtrObject aPO = new bufferedPtrObject(6, FPTR_PS_FISCAL_RECEIPT, description, amount, vatInfo);
                        aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JPOS_E_ILLEGAL);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Prints the subtotal in the receipt state. It checks capSubtotal before the state and sends
     * postLine, the amount and the checkTotal flag.
     */
    public void printRecSubtotal(long amount) throws JposException {
        mydebug("Jpos method called: printRecSubtotal(), arguments: " + amount);
        if (deviceEnabled) {
            if (capSubtotal) {
                if (printerState == FPTR_PS_FISCAL_RECEIPT) {
                    if (!asyncMode) {
                        int checktot;
                        resetErrorLevel();
                        checktot = 0;
                        if (checkTotal) checktot = 1;
                        byte pLine[] = new byte[postLine.length()];
                        pLine = changeCodePage(trueCodePage, postLine);
                        int codeResponse;
                        codeResponse = epsonCashUtil8.RecSubtotal(pLine, amount, checktot);

                        postLine = "";
                        if (codeResponse < 0) {
                            String codeError = null;
                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;
                            if (cRes > 10) {
                                codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                                mydebug(codeError);
                                throw new JposException(JPOS_E_EXTENDED, typeError);
                            } else {
                                codeError = "Jpos Exception: " + typeError;
                                mydebug(codeError);
                                throw new JposException(typeError);
                            }
                        }
                        // A result of 1 first moves the state to ending and then raises
                        // JPOS_EFPTR_BAD_ITEM_AMOUNT, so the caller gets an error while the state
                        // change stays in place.
                        if (codeResponse == 1) {
                            printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
                            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT);
                        }
                    } else {
                        state = JPOS_S_BUSY;
                        OUTPUT_ID++;
                        outputID = OUTPUT_ID;
                        bufferedPtrObject aPO = new bufferedPtrObject(8, FPTR_PS_FISCAL_RECEIPT, amount);
                        aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Applies a subtotal discount or surcharge. The type must pass the amount checks with
     * capSubAmountAdjustment or the percentage checks with capSubPercentAdjustment, and in both
     * cases positiveSubAdjustmentIsCorrect.
     */
    public void printRecSubtotalAdjustment(int adjustmentType,
                                           String description,
                                           long amount) throws JposException {
        mydebug("Jpos method called: printRecSubtotalAdjustment(), arguments: " + adjustmentType + "," + description + "," + amount);
        if (deviceEnabled) {
            if (!((capSubAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType) && positiveSubAdjustmentIsCorrect(adjustmentType)) ||
                    (capSubPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType) && positiveSubAdjustmentIsCorrect(adjustmentType)))) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
            if (!asyncMode) {
                // On the synchronous path the receipt state is required. It is checked after the
                // type, so a bad type reports JPOS_E_ILLEGAL even in the wrong state.
                if (printerState != FPTR_PS_FISCAL_RECEIPT) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
                }
                resetErrorLevel();
                // Starts at -1, so a type that passed the checks but is neither 1 nor 2 makes no
                // device call and goes down the error path below.
                int codeResponse = -1;
                switch (adjustmentType) {
                    case 1: // discount
                        byte dText[] = new byte[description.length()];
                        dText = changeCodePage(trueCodePage, description);
                        byte pLine[] = new byte[preLine.length()];
                        pLine = changeCodePage(trueCodePage, preLine);
                        codeResponse = epsonCashUtil8.RecSubtotalDiscount(dText, amount, pLine);
                        break;
                    case 2: // surcharge
                        byte dText2[] = new byte[description.length()];
                        dText2 = changeCodePage(trueCodePage, description);
                        byte pLine2[] = new byte[preLine.length()];
                        pLine2 = changeCodePage(trueCodePage, preLine);
                        codeResponse = epsonCashUtil8.RecSubtotalSurcharge(dText2, amount, pLine2);
                        break;
                }
                // The pre-line is used for one call only and is cleared whatever the result.
                preLine = "";
                if (codeResponse < 0) {
                    String codeError = null;
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                        mydebug(codeError);
                        throw new JposException(JPOS_E_EXTENDED, typeError);
                    } else {
                        codeError = "Jpos Exception: " + typeError;
                        mydebug(codeError);
                        throw new JposException(typeError);
                    }
                }
            } else {
                state = JPOS_S_BUSY;
                OUTPUT_ID++;
                outputID = OUTPUT_ID;
                bufferedPtrObject aPO = new bufferedPtrObject(9, FPTR_PS_FISCAL_RECEIPT, adjustmentType, description, amount, 0);
                aPO.privateOutId = outputID;
                asyncObjectVector.add(aPO);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Prints the total and payment in the receipt or total state. It sends the filtered
     * description, postLine and the checkTotal flag along with the two amounts.
     */
    public void printRecTotal(long total,
                              long payment,
                              String description) throws JposException {
        mydebug("Jpos method called: printRecTotal(), arguments: " + total + "," + payment + "," + description);
        if (deviceEnabled) {
            if ((printerState == FPTR_PS_FISCAL_RECEIPT) ||
                    (printerState == FPTR_PS_FISCAL_RECEIPT_TOTAL)) {
                description = filterString(description, false);
                if (!asyncMode) {

                    int checktot;
                    resetErrorLevel();
                    checktot = 0;
                    if (checkTotal) checktot = 1;
                    byte dText[] = new byte[description.length()];
                    dText = changeCodePage(trueCodePage, description);
                    byte pLine[] = new byte[postLine.length()];
                    pLine = changeCodePage(trueCodePage, postLine);
                    int codeResponse;
                    // The device argument order is description, payment, post-line, total, flag,
                    // which differs from this method's own parameter order.
                    codeResponse = epsonCashUtil8.RecTotal(dText, payment, pLine, total, checktot);

                    // Cleared before the result is checked, as in printRecSubtotal.
                    postLine = "";
                    String codeError = null;
                    if (codeResponse < 0) {
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                            mydebug(codeError);
                            throw new JposException(JPOS_E_EXTENDED, typeError);
                        } else {
                            codeError = "Jpos Exception: " + typeError;
                            mydebug(codeError);
                            throw new JposException(typeError);
                        }
                    }
                    // A result of 0 moves to the total state, from which printRecTotal or
                    // printRecNotPaid may be called again. 1 moves to ending, and 2 also moves to
                    // ending but then raises JPOS_EFPTR_BAD_ITEM_AMOUNT. Other values leave the
                    // state unchanged.
                    switch (codeResponse) {
                        case 0:
                            printerState = FPTR_PS_FISCAL_RECEIPT_TOTAL;
                            break;
                        case 1:
                            printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
                            break;
                        case 2:
                            printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
                            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT);
                        default:
                    }
                } else {
                    state = JPOS_S_BUSY;
                    OUTPUT_ID++;
                    outputID = OUTPUT_ID;
                    bufferedPtrObject aPO = new bufferedPtrObject(11, FPTR_PS_FISCAL_RECEIPT, total, payment, description);
                    aPO.privateOutId = outputID;
                    asyncObjectVector.add(aPO);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Voids the current receipt. Unlike the other receipt calls it checks no printerState.
     */
    public void printRecVoid(String description) throws JposException {
        mydebug("Jpos method called: printRecVoid(), arguments: " + description);
        if (deviceEnabled) {
            description = filterString(description, false);
            if (!asyncMode) {
                resetErrorLevel();
                int codeResponse = epsonCashUtil8.RecVoid();
                if (codeResponse < 0) {
                    String codeError = null;
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                        mydebug(codeError);
                        throw new JposException(JPOS_E_EXTENDED, typeError);
                    } else {
                        codeError = "Jpos Exception: " + typeError;
                        mydebug(codeError);
                        throw new JposException(typeError);
                    }
                }
                // Reached only when the device call succeeded, so ending is set only after a
                // successful void.
                printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
            } else {
                state = JPOS_S_BUSY;
                OUTPUT_ID++;
                outputID = OUTPUT_ID;
                bufferedPtrObject aPO = new bufferedPtrObject(12, FPTR_PS_FISCAL_RECEIPT, description);
                aPO.privateOutId = outputID;
                asyncObjectVector.add(aPO);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Voids an item on an open receipt. The checks run in this order: device enabled, then the
     * adjustment type against capAmountAdjustment or capPercentAdjustment, then the receipt state,
     * then vatInfo through depIsCorrect.
     */
    public void printRecVoidItem(String description,
                                 long amount,
                                 int quantity,
                                 int adjustmentType,
                                 long vatAdjustment,
                                 int vatInfo) throws JposException {
        mydebug("Jpos method called: printRecVoidItem(), arguments: " + description + "," + amount + "," + quantity + "," + adjustmentType + "," + vatAdjustment + "," + vatInfo);
        if (deviceEnabled) {
            if (!((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) ||
                    (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)))) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
            if (printerState == FPTR_PS_FISCAL_RECEIPT) {
                if (depIsCorrect(vatInfo)) {
                    description = filterString(description, false);
                    // A quantity of 0 stands for a single item, also for a queued request.
                    if (quantity == 0)
                        quantity = quantityFactor;
                    if (!asyncMode) {
                        // The multiplication is done in long before the division. For amount 2500
                        // and quantity 2000: 1000 * 2500 / 2000 = 1250. Integer division drops any
                        // remainder.
                        long unitPrice = quantityFactor * amount / quantity;
                        resetErrorLevel();
                        int codeResponse;
                        byte dText[] = new byte[description.length()];
                        dText = changeCodePage(trueCodePage, description);
                        // The device receives the scaled quantity and the computed unit price, not
                        // the line amount.
                        codeResponse = epsonCashUtil8.RecVoidItem(dText, quantity, unitPrice, adjustmentType, vatAdjustment, vatInfo);
                        if (codeResponse < 0) {
                            String codeError = null;
                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;
                            if (cRes > 10) {
                                codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                                mydebug(codeError);
                                throw new JposException(JPOS_E_EXTENDED, typeError);
                            } else {
                                codeError = "Jpos Exception: " + typeError;
                                mydebug(codeError);
                                throw new JposException(typeError);
                            }
                        }
                    } else {
                        state = JPOS_S_BUSY;
                        OUTPUT_ID++;
                        outputID = OUTPUT_ID;
                        // The queue keeps the line amount and the quantity after the zero
                        // replacement, not the unit price.
                        bufferedPtrObject aPO = new bufferedPtrObject(13, FPTR_PS_FISCAL_RECEIPT, description, amount, quantity, adjustmentType, vatAdjustment, vatInfo);
                        aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JPOS_E_ILLEGAL);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Prints a fiscal report from the monitor state and always runs synchronously, whatever
     * asyncMode is. Types 1 and 3 take a numeric start and end, and type 2 takes two dates. Any
     * other type passes the state check and returns without doing anything.
     */
    public void printReport(int reportType,
                            String startNum,
                            String endNum) throws JposException {
        mydebug("Jpos method called: printReport(), arguments: " + reportType + "," + startNum + "," + endNum);
        if (deviceEnabled) {
            if (printerState != FPTR_PS_MONITOR) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
            }
            if ((reportType == 1) ||
                    (reportType == 3)) {
                boolean Continue = true;
                int startNumAs = 0;
                int endNumAs = 0;

                // Both values must parse and start must not exceed end. "5" to "3", a non-numeric
                // value or a null string gives JPOS_E_ILLEGAL, while "3" to "3" is accepted.
                try {
                    startNumAs = Integer.parseInt(startNum);
                    endNumAs = Integer.parseInt(endNum);
                } catch (NumberFormatException e) {
                    Continue = false;
                }
                if ((startNumAs > endNumAs) || (!Continue)) {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                // The state is REPORT only while the device call runs. It goes back to MONITOR
                // before the result is checked, so a failed report still leaves the monitor state.
                printerState = FPTR_PS_REPORT;
                resetErrorLevel();
                int codeResponse;
                codeResponse = epsonCashUtil8.OrdinalReport(startNumAs, endNumAs);
                printerState = FPTR_PS_MONITOR;
                if (codeResponse < 0) {
                    String codeError = null;
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                        mydebug(codeError);
                        throw new JposException(JPOS_E_EXTENDED, typeError);
                    } else {
                        codeError = "Jpos Exception: " + typeError;
                        mydebug(codeError);
                        throw new JposException(typeError);
                    }
                }
                // Runs only after a successful report, because a failure throws first.
                getCurrentFiscalRecNum();
            } else if (reportType == 2) {
                // Both dates go through convertDateToNativeLib and must come out exactly 12
                // characters long. Otherwise JPOS_EFPTR_BAD_DATE is raised before the state
                // changes.
                startNum = convertDateToNativeLib(startNum);
                endNum = convertDateToNativeLib(endNum);
                if ((startNum.length() != 12) || (endNum.length() != 12)) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                    throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE);
                }
                printerState = FPTR_PS_REPORT;
                resetErrorLevel();
                int codeResponse;
                byte starDate[] = new byte[startNum.length()];
                starDate = changeCodePage(trueCodePage, startNum);
                byte finDate[] = new byte[endNum.length()];
                finDate = changeCodePage(trueCodePage, endNum);
                codeResponse = epsonCashUtil8.DateReport(starDate, finDate);
                printerState = FPTR_PS_MONITOR;
                if (codeResponse < 0) {
                    String codeError = null;
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if (cRes > 10) {
                        codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                        mydebug(codeError);
                        throw new JposException(JPOS_E_EXTENDED, typeError);
                    } else {
                        codeError = "Jpos Exception: " + typeError;
                        mydebug(codeError);
                        throw new JposException(typeError);
                    }
                }
                getCurrentFiscalRecNum();
            }

        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Prints an X report synchronously. It needs capXReport and the monitor state, and wraps the
     * device call in the REPORT state the same way printReport does.
     */
    public void printXReport() throws JposException {
        mydebug("Jpos method called: printXReport()");
        if (deviceEnabled) {
            if (capXReport) {
                if (printerState == FPTR_PS_MONITOR) {
                    printerState = FPTR_PS_REPORT;
                    resetErrorLevel();
                    int codeResponse;
                    codeResponse = epsonCashUtil8.X_report();
                    printerState = FPTR_PS_MONITOR;
                    if (codeResponse < 0) {
                        String codeError = null;
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;
                        if (cRes > 10) {
                            codeError = "Jpos Exception: JPOS_E_EXTENDED, " + typeError;
                            mydebug(codeError);
                            throw new JposException(JPOS_E_EXTENDED, typeError);
                        } else {
                            codeError = "Jpos Exception: " + typeError;
                            mydebug(codeError);
                            throw new JposException(typeError);
                        }
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }
}
