/*
 * Implements the receipt and report printing calls of a JavaPOS fiscal printer service by passing
 * each call on to native routines in epsonCashUtil2. The methods share one pattern. Each checks
 * deviceEnabled, then its capability flags and printerState. It converts text with filterString
 * and changeCodePage, calls the native routine, and turns a negative reply into a JposException.
 * In async mode the receipt methods make no native call. They store the arguments in a
 * bufferedPtrObject on asyncObjectVector with a new output id and set state to busy. printerState
 * is the state shared by all methods: receipt calls move it among receipt, total and ending, and
 * report calls switch it to report around the native call and back to monitor. preLine and
 * postLine are one-use texts that the refund, subtotal-adjustment, subtotal and total calls send
 * and then clear.
 */
package epson.fiscalPrinter;

import static jpos.FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT;
import static jpos.FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE;
import static jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT;
import static jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
import static jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL;
import static jpos.FiscalPrinterConst.FPTR_PS_MONITOR;
import static jpos.FiscalPrinterConst.FPTR_PS_REPORT;
import static jpos.FiscalPrinterConst.FPTR_RT_DATE;
import static jpos.FiscalPrinterConst.FPTR_RT_ORDINAL;
import static jpos.FiscalPrinterConst.JPOS_EFPTR_BAD_DATE;
import static jpos.FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT;
import static jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE;
import static jpos.JposConst.JPOS_E_DISABLED;
import static jpos.JposConst.JPOS_E_EXTENDED;
import static jpos.JposConst.JPOS_E_ILLEGAL;
import static jpos.JposConst.JPOS_S_BUSY;

import epson.DeviceService;
import epson.epsonCashUtil2;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService2 extends DeviceService implements FiscalPrinterService111 {

    /**
     * Static counter shared by every instance, raised once for each queued async call. It starts
     * at 100, so the first queued call gets id 101, the next 102, and so on.
     */
    private static int OUTPUT_ID = 100;

    /**
     * Capability flags that gate methods: not-paid needs either of its two flags, subtotal
     * adjustments and void items need the matching amount or percent flag, and subtotal and X
     * report each need their own.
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
     * When true, subtotal and total pass 1 to the native routine instead of 0 as their check-total
     * argument.
     */
    private boolean checkTotal;
    /**
     * Chooses between calling the native routine now and recording the call on asyncObjectVector.
     */
    private boolean asyncMode;
    /**
     * Holds the id given to the most recently queued async call, copied from OUTPUT_ID right after
     * it is raised.
     */
    private int outputID;
    /**
     * Fiscal state machine checked by every method here except printRecVoid and updated from
     * native reply codes.
     */
    private int printerState;
    /**
     * Extra text sent with the next subtotal or total call. It is set to empty after that native
     * call returns, even when the call fails.
     */
    private String postLine;
    /**
     * Extra text sent with the next refund or subtotal adjustment. It is cleared after that native
     * call returns, whether or not the call succeeded.
     */
    private String preLine;
    /**
     * Scale passed with refunds and multiplied into the void-item unit price before dividing by
     * quantity.
     */
    private int quantityFactor = 1000;

    /**
     * Queue of recorded calls for async mode. Each entry carries its privateOutId so it can be
     * matched to outputID.
     */
    private Vector asyncObjectVector = null;
    /**
     * Name of the code page that changeCodePage uses to turn every outgoing string into bytes.
     */
    private String trueCodePage = "";

    /**
     * Prints free text inside a receipt. It is allowed in the receipt, total and ending states,
     * and the text is sent one line at a time.
     */
    public void printRecMessage(String msg) throws JposException {

        mydebug(new StringBuffer("Jpos method called: printRecMessage(), arguments: ").append(msg).toString());

        if (deviceEnabled) {

            if (printerState == FPTR_PS_FISCAL_RECEIPT || printerState == FPTR_PS_FISCAL_RECEIPT_TOTAL
                    || printerState == FPTR_PS_FISCAL_RECEIPT_ENDING) {

                // The filter here is called with true, unlike the other receipt calls, which pass
                // false.
                msg = filterString(msg, true);

                if (!asyncMode) {

                    resetErrorLevel();

                    int codeResponse = 0;

                    // Break the incoming message in several lines in terms of "\n"
                    String receipt = msg;

                    // Each pass cuts off the text up to the next newline and sends it. For "A\nB"
                    // the passes send "A" and then "B". "A\n" sends only "A", because the rest
                    // becomes empty and ends the loop. "A\n\nB" also sends an empty line. An empty
                    // message sends nothing and leaves codeResponse at 0, so no error follows.
                    do {

                        String line = "";

                        if (receipt.length() > 0) {

                            int index = receipt.indexOf("\n");

                            if (index >= 0) {

                                // Dropping the newline itself (index + 1) keeps the printed lines
                                // free of the separator.
                                line = receipt.substring(0, index);
                                receipt = receipt.substring(index + 1, receipt.length());

                            } else {           // No more occurrences

                                line = receipt;
                                receipt = "";
                            }

                            byte[] auxLine = new byte[line.length()];
                            auxLine = changeCodePage(trueCodePage, line);
                            codeResponse = epsonCashUtil2.RecMessage(auxLine);
                        }
                    } while (receipt.length() > 0 && codeResponse >= 0); // Just abort all if error

                    // Uses the same error mapping as every method here. getCodeError translates
                    // the native code, and a magnitude above 10 is thrown as JPOS_E_EXTENDED with
                    // that code as the extended result. For example, -12 gives cRes 12 and an
                    // extended exception, while -3 throws the translated code directly.
                    if (codeResponse < 0) {

                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;

                        if (cRes > 10) {
                            mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                            throw new JposException(JPOS_E_EXTENDED, typeError);
                        } else {
                            mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                            throw new JposException(typeError);
                        }
                    }

                } else {

                    // In async mode nothing is printed now. The state becomes busy, and the
                    // message is queued with the next output id.
                    state = JPOS_S_BUSY;
                    OUTPUT_ID++;
                    outputID = OUTPUT_ID;
                    bufferedPtrObject aPO = new bufferedPtrObject(3, FPTR_PS_FISCAL_RECEIPT_ENDING, msg);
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
     * Prints a not-paid line. It needs either not-paid capability and a receipt or total state,
     * and the native reply picks the next state.
     */
    public void printRecNotPaid(String description, long amount)

            throws JposException {

        mydebug(new StringBuffer("Jpos method called: printRecNotPaid(), arguments: ").append(description).append(",").append(amount).toString());

        if (deviceEnabled) {

            if (capAmountNotPaid || capReceiptNotPaid) {

                if (printerState == FPTR_PS_FISCAL_RECEIPT || printerState == FPTR_PS_FISCAL_RECEIPT_TOTAL) {

                    description = filterString(description, false);

                    if (!asyncMode) {

                        resetErrorLevel();

                        byte[] auxdescription = new byte[description.length()];
                        auxdescription = changeCodePage(trueCodePage, description);

                        int codeResponse = epsonCashUtil2.RecNotPaid(auxdescription, amount);

                        if (codeResponse < 0) {

                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;

                            if (cRes > 10) {
                                mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                                throw new JposException(JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                                throw new JposException(typeError);
                            }
                        }
                        // A reply of 0 moves to the total state and 1 to the ending state. Any
                        // other non-negative reply keeps the current state.
                        switch (codeResponse) {
                            case 0:
                                printerState = FPTR_PS_FISCAL_RECEIPT_TOTAL;
                                break;
                            case 1:
                                printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
                                break;
                            default:
                                break;
                        }

                    } else {

                        state = JPOS_S_BUSY;
                        OUTPUT_ID++;
                        outputID = OUTPUT_ID;
                        // The queued record keeps the amount and the filtered description.
                        bufferedPtrObject aPO = new bufferedPtrObject(15, FPTR_PS_FISCAL_RECEIPT, amount, description);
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
     * Prints a refund line. It is allowed only in the plain receipt state and only for a vatInfo
     * that depIsCorrect accepts; otherwise it throws JPOS_E_ILLEGAL.
     */
    public void printRecRefund(String description, long amount, int vatInfo)

            throws JposException {

        mydebug(new StringBuffer("Jpos method called: printRecRefund(), arguments: ").append(description).append(",").append(amount).append(",").append(vatInfo).toString());

        if (deviceEnabled) {

            if (printerState == FPTR_PS_FISCAL_RECEIPT) {

                if (depIsCorrect(vatInfo)) {

                    description = filterString(description, false);

                    if (!asyncMode) {

                        resetErrorLevel();
                        byte[] auxdescription = new byte[description.length()];
                        auxdescription = changeCodePage(trueCodePage, description);
                        byte[] auxPreLine = new byte[preLine.length()];
                        auxPreLine = changeCodePage(trueCodePage, preLine);

                        // Sends quantityFactor and the pending preLine with the refund. preLine is
                        // cleared on the next line, before the error check, so a failed refund
                        // still uses it up.
                        int codeResponse = epsonCashUtil2.RecRefund(auxdescription, quantityFactor, amount, vatInfo, auxPreLine);
                        preLine = "";

                        if (codeResponse < 0) {

                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;

                            if (cRes > 10) {
                                mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                                throw new JposException(JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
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
     * Prints a subtotal. It needs capSubtotal and the plain receipt state, and it sends and then
     * clears postLine.
     */
    public void printRecSubtotal(long amount)

            throws JposException {

        mydebug(new StringBuffer("Jpos method called: printRecSubtotal(), arguments: ").append(amount).toString());

        if (deviceEnabled) {

            if (capSubtotal) {

                if (printerState == FPTR_PS_FISCAL_RECEIPT) {

                    if (!asyncMode) {

                        resetErrorLevel();
                        int codeResponse;
                        int checktot = 0;

                        if (checkTotal) {
                            checktot = 1;
                        }

                        byte[] auxPostLine = new byte[postLine.length()];
                        auxPostLine = changeCodePage(trueCodePage, postLine);

                        // checktot is 1 when checkTotal is set and 0 otherwise. The amount is
                        // passed as given.
                        codeResponse = epsonCashUtil2.RecSubtotal(auxPostLine, amount, checktot);

                        postLine = "";

                        if (codeResponse < 0) {

                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;

                            if (cRes > 10) {
                                mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                                throw new JposException(JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                                throw new JposException(typeError);
                            }
                        }

                        // A reply of 1 is not success: the receipt moves to the ending state, and
                        // JPOS_EFPTR_BAD_ITEM_AMOUNT is thrown. A reply of 0 or any other
                        // non-negative value leaves the state unchanged.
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
     * Applies a discount or surcharge to the subtotal. The type must match an enabled capability
     * and also pass positiveSubAdjustmentIsCorrect.
     */
    public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount)

            throws JposException {

        mydebug(new StringBuffer("Jpos method called: printRecSubtotalAdjustment(), arguments: ").append(adjustmentType).append(",").append(description).append(",").append(amount).toString());

        if (deviceEnabled) {

            if ((capSubAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType) && positiveSubAdjustmentIsCorrect(adjustmentType))
                    || (capSubPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType) && positiveSubAdjustmentIsCorrect(adjustmentType))) {

                // The printer state is checked only on this synchronous path. The async branch
                // queues the call without looking at printerState.
                if (!asyncMode) {

                    if (printerState == FPTR_PS_FISCAL_RECEIPT) {

                        resetErrorLevel();
                        // Starting at -1 means a type that passes validation but is neither amount
                        // discount nor amount surcharge hits the default case. It then reaches the
                        // error mapping with cRes 1 and throws the translated code as a plain
                        // exception.
                        int codeResponse = -1;

                        switch (adjustmentType) {

                            case FPTR_AT_AMOUNT_DISCOUNT:
                                byte[] auxDescription1 = new byte[description.length()];
                                auxDescription1 = changeCodePage(trueCodePage, description);
                                byte[] auxPreLine1 = new byte[preLine.length()];
                                auxPreLine1 = changeCodePage(trueCodePage, preLine);
                                codeResponse = epsonCashUtil2.RecSubtotalDiscount(auxDescription1, amount, auxPreLine1);

                                break;
                            case FPTR_AT_AMOUNT_SURCHARGE:
                                byte[] auxDescription2 = new byte[description.length()];
                                auxDescription2 = changeCodePage(trueCodePage, description);
                                byte[] auxPreLine2 = new byte[preLine.length()];
                                auxPreLine2 = changeCodePage(trueCodePage, preLine);
                                codeResponse = epsonCashUtil2.RecSubtotalSurcharge(auxDescription2, amount, auxPreLine2);
                                break;
                            default:
                                break;
                        }
                        // preLine is used up whichever branch ran, and it is cleared before any
                        // error is thrown.
                        preLine = "";

                        if (codeResponse < 0) {

                            int typeError = getCodeError(codeResponse);
                            int cRes = -codeResponse;

                            if (cRes > 10) {
                                mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                                throw new JposException(JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                                throw new JposException(typeError);
                            }
                        }

                    } else {

                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                        throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
                    }

                } else {

                    state = JPOS_S_BUSY;
                    OUTPUT_ID++;
                    outputID = OUTPUT_ID;
                    // The trailing 0 fills the last argument of the queued record; this call
                    // passes no other value for it.
                    bufferedPtrObject aPO = new bufferedPtrObject(9, FPTR_PS_FISCAL_RECEIPT, adjustmentType, description, amount, 0);
                    aPO.privateOutId = outputID;
                    asyncObjectVector.add(aPO);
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
     * Prints the total and payment. It is allowed in the receipt or total state, so a partial
     * payment can be followed by further total calls while the state stays at total.
     */
    public void printRecTotal(long total, long payment, String description)

            throws JposException {

        mydebug(new StringBuffer("Jpos method called: printRecTotal(), arguments: ").append(total).append(",").append(payment).append(",").append(description).toString());

        if (deviceEnabled) {

            if (printerState == FPTR_PS_FISCAL_RECEIPT || printerState == FPTR_PS_FISCAL_RECEIPT_TOTAL) {

                description = filterString(description, false);

                if (!asyncMode) {

                    resetErrorLevel();
                    int checktot = 0;

                    if (checkTotal) {
                        checktot = 1;
                    }

                    byte[] auxDescription = new byte[description.length()];
                    auxDescription = changeCodePage(trueCodePage, description);
                    byte[] auxPostLine = new byte[postLine.length()];
                    auxPostLine = changeCodePage(trueCodePage, postLine);

                    // The argument order differs from this method's signature: description,
                    // payment, postLine, total, then the check flag.
                    int codeResponse = epsonCashUtil2.RecTotal(auxDescription, payment, auxPostLine, total, checktot);
                    postLine = "";

                    if (codeResponse < 0) {

                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;

                        if (cRes > 10) {
                            mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                            throw new JposException(JPOS_E_EXTENDED, typeError);
                        } else {
                            mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                            throw new JposException(typeError);
                        }
                    }

                    // A reply of 0 keeps or sets the total state, 1 moves to the ending state, and
                    // 2 also moves to ending but throws JPOS_EFPTR_BAD_ITEM_AMOUNT. The state
                    // change happens before the throw, so callers see the ending state after
                    // catching it.
                    switch (codeResponse) {
                        case 0:
                            printerState = FPTR_PS_FISCAL_RECEIPT_TOTAL;
                            break;
                        case 1:
                            printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
                            break;
                        case 2:
                            // For this error set the ResultCodeExtended property to JPOS_EFPTR_BAD_ITEM_AMOUNT
                            printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
                            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT);
                        default:
                            break;
                    }

                } else {

                    state = JPOS_S_BUSY;
                    OUTPUT_ID++;
                    outputID = OUTPUT_ID;
                    // The queued record keeps total, payment and the filtered description.
                    // postLine is not captured at this point.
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
     * Voids the current receipt. Apart from deviceEnabled, it checks no capability or printer
     * state before calling the native routine.
     */
    public void printRecVoid(String description)

            throws JposException {

        mydebug(new StringBuffer("Jpos method called: printRecVoid(), arguments: ").append(description).toString());

        if (deviceEnabled) {

            // The description is filtered for both paths but used only by the async record,
            // because RecVoid takes no arguments.
            description = filterString(description, false);

            if (!asyncMode) {

                resetErrorLevel(); // clear error variables

                int codeResponse = epsonCashUtil2.RecVoid();

                if (codeResponse < 0) {

                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;

                    if (cRes > 10) {
                        mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                        throw new JposException(JPOS_E_EXTENDED, typeError);
                    } else {
                        mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                        throw new JposException(typeError);
                    }
                }

                // A successful void always leaves the receipt in the ending state.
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
     * Voids one item line. It checks the adjustment capability and type, the plain receipt state,
     * and vatInfo, in that order, and each failure has its own exception.
     */
    public void printRecVoidItem(String description, long amount, int quantity, int adjustmentType, long adjustment, int vatInfo)

            throws JposException {

        mydebug(new StringBuffer("Jpos method called: printRecVoidItem(), arguments: ").append(description).append(",").append(amount).append(",").append(quantity).append(",").append(adjustmentType).append(",").append(adjustment).append(",").append(vatInfo).toString());

        if (deviceEnabled) {

            if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType))
                    || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {

                if (printerState == FPTR_PS_FISCAL_RECEIPT) {

                    if (depIsCorrect(vatInfo)) {

                        description = filterString(description, false);

                        if (!asyncMode) {

                            // Converts the line amount into a scaled unit price, multiplying
                            // before dividing to keep precision. For example, amount 250 and
                            // quantity 2000 give 1000 * 250 / 2000 = 125. The long division drops
                            // any remainder.
                            long unitPrice = quantityFactor * amount / quantity;
                            resetErrorLevel();
                            byte[] auxDescription = new byte[description.length()];
                            auxDescription = changeCodePage(trueCodePage, description);

                            int codeResponse = epsonCashUtil2.RecVoidItem(auxDescription, quantity, unitPrice, adjustmentType, adjustment, vatInfo);

                            if (codeResponse < 0) {

                                int typeError = getCodeError(codeResponse);
                                int cRes = -codeResponse;

                                if (cRes > 10) {
                                    mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                                    throw new JposException(JPOS_E_EXTENDED, typeError);
                                } else {
                                    mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                                    throw new JposException(typeError);
                                }
                            }

                        } else {

                            state = JPOS_S_BUSY;
                            OUTPUT_ID++;
                            outputID = OUTPUT_ID;
                            // The async record keeps the raw amount and quantity, not the computed
                            // unit price.
                            bufferedPtrObject aPO = new bufferedPtrObject(13, FPTR_PS_FISCAL_RECEIPT, description, amount, quantity, adjustmentType, adjustment, vatInfo);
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

                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }

        } else {

            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Prints a fiscal memory report in the monitor state, either by number range (FPTR_RT_ORDINAL
     * or type 3) or by date range (FPTR_RT_DATE).
     */
    public void printReport(int reportType, String startNum, String endNum)

            throws JposException {

        mydebug(new StringBuffer("Jpos method called: printReport(), arguments: ").append(reportType).append(",").append(startNum).append(",").append(endNum).toString());

        if (deviceEnabled) {

            if (printerState == FPTR_PS_MONITOR) {

                if (reportType == FPTR_RT_ORDINAL || reportType == 3) {

                    boolean Continue = true;
                    int start_Num = 0;
                    int end_Num = 0;

                    // Both bounds must parse as decimal integers; Integer.parseInt throws
                    // NumberFormatException for null or non-numeric text, which becomes
                    // JPOS_E_ILLEGAL.
                    try {
                        start_Num = Integer.parseInt(startNum);
                        end_Num = Integer.parseInt(endNum);
                    } catch (NumberFormatException e) {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(JPOS_E_ILLEGAL);
                    }
                    // Equal bounds are accepted and give a one-entry range. Only a start above the
                    // end is rejected.
                    if (start_Num > end_Num) {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(JPOS_E_ILLEGAL);
                    }

                    // The state is report only for the native call, and it is put back to monitor
                    // before the result is checked. A failed report therefore still leaves the
                    // printer in monitor.
                    printerState = FPTR_PS_REPORT;
                    resetErrorLevel();
                    int codeResponse = epsonCashUtil2.OrdinalReport(start_Num, end_Num);
                    printerState = FPTR_PS_MONITOR;

                    if (codeResponse < 0) {

                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;

                        if (cRes > 10) {
                            mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                            throw new JposException(JPOS_E_EXTENDED, typeError);
                        } else {
                            mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                            throw new JposException(typeError);
                        }
                    }

                    // After a successful report, getCurrentFiscalRecNum is called, and its return
                    // value is not used.
                    getCurrentFiscalRecNum();

                } else if (reportType == FPTR_RT_DATE) {

                    // Both dates must convert to exactly 12 characters; any other length,
                    // including a failed conversion giving a shorter string, throws
                    // JPOS_EFPTR_BAD_DATE before the state changes.
                    String auxString1 = convertDateToNativeLib(startNum);
                    String auxString2 = convertDateToNativeLib(endNum);

                    //to test date format 12 characters  
                    if (auxString1.length() != 12 || auxString2.length() != 12) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                        throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE);
                    }

                    printerState = FPTR_PS_REPORT;
                    resetErrorLevel();

                    byte[] auxStartNum = new byte[auxString1.length()];
                    // The converted date strings are encoded with the same code page as receipt
                    // text before the native call.
                    auxStartNum = changeCodePage(trueCodePage, auxString1);
                    byte[] auxEndNum = new byte[auxString2.length()];
                    auxEndNum = changeCodePage(trueCodePage, auxString2);

                    int codeResponse = epsonCashUtil2.DateReport(auxStartNum, auxEndNum);
                    printerState = FPTR_PS_MONITOR;

                    if (codeResponse < 0) {

                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;

                        if (cRes > 10) {
                            mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                            throw new JposException(JPOS_E_EXTENDED, typeError);
                        } else {
                            mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
                            throw new JposException(typeError);
                        }
                    }

                    getCurrentFiscalRecNum();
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
     * Prints an X report. It needs capXReport and the monitor state, and it has no async path.
     */
    public void printXReport()

            throws JposException {

        mydebug("Jpos method called: printXReport()");

        if (deviceEnabled) {

            if (capXReport) {

                if (printerState == FPTR_PS_MONITOR) {

                    // As with printReport, the state is report only while the native routine runs
                    // and returns to monitor before any error is thrown.
                    printerState = FPTR_PS_REPORT;
                    resetErrorLevel();
                    int codeResponse = epsonCashUtil2.X_report();
                    printerState = FPTR_PS_MONITOR;

                    if (codeResponse < 0) {

                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;

                        if (cRes > 10) {
                            mydebug(new StringBuffer("Jpos Exception: JPOS_E_EXTENDED, ").append(typeError).toString());
                            throw new JposException(JPOS_E_EXTENDED, typeError);
                        } else {
                            mydebug(new StringBuffer("Jpos Exception: ").append(typeError).toString());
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
