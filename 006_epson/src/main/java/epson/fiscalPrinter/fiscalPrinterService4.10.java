/*
 * Handles JavaPOS fiscal printer calls that void item lines, item adjustments, refunds and
 * subtotal adjustments, together with property setters and capability, statistics and firmware
 * entry points. The print and setter methods check, in a fixed order, that the device is enabled,
 * that the argument or capability is allowed, and that printerState fits. They then either send
 * code-page converted text straight to epsonCashUtil4, or, when asyncMode is set, mark the service
 * busy, stamp a new output ID and append a bufferedPtrObject to asyncObjectVector. A negative
 * device result is mapped through getCodeError into a plain or an extended JposException. preLine
 * and postLine are stored by their setters, then sent and cleared by the next synchronous void
 * call that uses them.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil4;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/*
 * This file shows one portion of the fiscal printer service class. The portion holds the
 * JavaPOS receipt printing methods for voids, refunds and adjustments, together with the
 * setters and statistics or firmware stubs that reject calls or report capabilities.
 * The following members of the rest of the class are used here:
 *
 *   private class bufferedPtrObject
 *   private String filterString(String txt, boolean prtNrm)
 *   private byte[] changeCodePage(String newCP, String oldStr)
 *   private void resetErrorLevel()
 *   private boolean amountAdjustmentTypeIsCorrect(int adjustmentType)
 *   private boolean depIsCorrect(int dep)
 *   private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType)
 *   private int getCodeError(int codeResponse)
 *   private void mydebug(String debugstring)
 */
public class fiscalPrinterService4 extends DeviceService implements FiscalPrinterService111 {

    /**
     * Static, so one counter serves all instances. Each queued request increments it and copies
     * the result into outputID; from the starting value of 100, the first queued request gets ID
     * 101.
     */
    private static int OUTPUT_ID = 100;

    /**
     * Capability flags read below. capAmountAdjustment and capPercentAdjustment gate the
     * adjustment voids, the header and trailer flags gate their setters, capPostPreLine gates
     * setPreLine and setPostLine, and capTotalizerType gates setTotalizerType; the last two flags
     * are only returned by their getters.
     */
    private boolean capAmountAdjustment;
    private boolean capPercentAdjustment;
    private boolean capAdditionalHeader;
    private boolean capAdditionalTrailer;
    private boolean capPostPreLine;
    private boolean capTotalizerType;
    private boolean capCompareFirmwareVersion;
    private boolean capPositiveSubtotalAdjustment;

    /**
     * When true, print requests are queued in asyncObjectVector instead of being sent to the
     * device, and the method returns without a device result.
     */
    private boolean asyncMode;

    /**
     * Upper bound that setPreLine and setPostLine apply to the filtered text length.
     */
    private int descriptionLength;

    /**
     * ID of the most recently queued asynchronous request, copied from OUTPUT_ID.
     */
    private int outputID;

    /**
     * Compared with 1 (no receipt open) and 2 (fiscal receipt in progress) to decide which calls
     * are allowed.
     */
    private int printerState;

    private int fiscalReceiptStation;
    private int fiscalReceiptType;

    private int totalizerType;

    private int messageType;

    private int amountDecimalPlaces;

    /**
     * printRecItemVoid sends both lines and clears them after its device call; the subtotal and
     * item adjustment voids send and clear preLine only.
     */
    private String postLine;
    private String preLine;
    private String additionalHeader;
    private String additionalTrailer;

    /**
     * Quantity scale: printRecRefundVoid sends it as the quantity, and printRecItemVoid uses it in
     * place of a zero quantity.
     */
    private int quantityFactor = 1000;
    /**
     * Requests built in asyncMode, each tagged with its privateOutId.
     */
    private Vector asyncObjectVector = null;

    /**
     * Target code page handed to changeCodePage for every string sent to the device.
     */
    private String trueCodePage = "";

    /**
     * Logs the call and always throws JPOS_E_ILLEGAL (106), without checking arguments, enablement
     * or state.
     */
    public void printRecPackageAdjustVoid(int adjustmentType, String vatAdjustment) throws JposException {
        mydebug("Jpos method called: printRecPackageAdjustVoid(), arguments: " + adjustmentType + "," + vatAdjustment);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Always throws JPOS_E_ILLEGAL after logging, whatever the arguments.
     */
    public void printRecPackageAdjustment(int adjustmentType, String vatAjustment, String description) throws JposException {
        mydebug("Jpos method called: printRecPackageAdjustment(), arguments: " + adjustmentType + "," + vatAjustment + "," + description);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Voids a refund line in the open receipt. Checks run in this order: enabled (else 105),
     * printerState 2 (else extended 207), vatInfo valid (else 106). After that, the filtered
     * description is either sent at once or queued.
     */
    public void printRecRefundVoid(String description, long amount, int vatInfo) throws JposException {
        mydebug("Jpos method called: printRecRefundVoid(), arguments: " + description + "," + amount + "," + vatInfo);

        if (deviceEnabled) {
            // 2: fiscal receipt in progress
            if (printerState == 2) {
                if (depIsCorrect(vatInfo)) {
                    // The description is filtered before either path, so the device call and the
                    // queued object both get the filtered text.
                    description = filterString(description, false);
                    if (!asyncMode) {
                        // Error state is reset before each device call, so the result check below
                        // reflects only this call.
                        resetErrorLevel();

                        byte[] codedDescription = new byte[description.length()];
                        codedDescription = changeCodePage(trueCodePage, description);

                        // quantityFactor is passed as the quantity, so the refund void is always
                        // sent with quantity 1000 at the current scale; amount and vatInfo go
                        // through unchanged.
                        int codeResponse = epsonCashUtil4.RecRefundVoid(codedDescription, quantityFactor, amount, vatInfo);
                        // A negative result is turned into an exception. getCodeError gives the
                        // error code, and the magnitude picks the kind: -5 gives 5, which is at
                        // most 10, so JposException(typeError) is thrown; -25 gives 25, so an
                        // extended 114 exception carries typeError.
                        if (codeResponse < 0) {
                            int typeError = getCodeError(codeResponse);
                            codeResponse = -codeResponse;
                            if (codeResponse > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new JposException(114, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new JposException(typeError);
                            }
                        }
                    } else {
                        // 3: busy, the request is queued for asynchronous output
                        state = 3;
                        // The counter is incremented before it is copied, so this request gets a
                        // fresh ID that is also kept in outputID.
                        OUTPUT_ID++;
                        outputID = OUTPUT_ID;
                        // The queued object holds the filtered description, not the code-page
                        // bytes; amount and vatInfo are stored as passed.
                        bufferedPtrObject aPO = new bufferedPtrObject(7, 2, description, amount, vatInfo);
                        aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
                    }
                } else {
                    // An invalid vatInfo is reported only after the enabled and state checks have
                    // passed.
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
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
     * Voids a subtotal adjustment, sending only the amount to the device. adjustmentType is
     * validated but is not passed to the device.
     */
    public void printRecSubtotalAdjustVoid(int adjustmentType, long amount) throws JposException {
        mydebug("Jpos method called: printRecSubtotalAdjustVoid(), arguments: " + adjustmentType + "," + amount);

        if (deviceEnabled) {
            // A type passes if amountAdjustmentTypeIsCorrect accepts it while capAmountAdjustment
            // is set, or if percentageAdjustmentTypeIsCorrect accepts it while
            // capPercentAdjustment is set. Otherwise JPOS_E_ILLEGAL is thrown before the state is
            // looked at.
            if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {
                if (!asyncMode) {
                    // The state is checked after the type, in both branches. A bad type on a
                    // closed receipt therefore reports 106, not wrong state.
                    if (printerState != 2) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                        throw new JposException(114, 207);
                    }

                    resetErrorLevel();

                    byte[] codedPreLine = new byte[preLine.length()];
                    codedPreLine = changeCodePage(trueCodePage, preLine);

                    int codeResponse = epsonCashUtil4.RecSubtotalDiscountVoid(amount, codedPreLine);
                    // preLine is cleared right after the call and before the result check, so it
                    // is used once even when the device reports an error.
                    preLine = "";
                    if (codeResponse < 0) {
                        int typeError = getCodeError(codeResponse);
                        codeResponse = -codeResponse;
                        if (codeResponse > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(114, typeError);
                        } else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                        }
                    }

                } else {
                    if (printerState != 2) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                        throw new JposException(114, 207);
                    }
                    state = 3;
                    OUTPUT_ID++;
                    outputID = OUTPUT_ID;
                    // Only the amount is queued; preLine is left as set.
                    bufferedPtrObject aPO = new bufferedPtrObject(10, 2, amount);
                    aPO.privateOutId = outputID;
                    asyncObjectVector.add(aPO);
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
     * Always throws JPOS_E_ILLEGAL after logging the tax ID.
     */
    public void printRecTaxID(String taxID) throws JposException {
        mydebug("Jpos method called: printRecTaxID(), arguments: " + taxID);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Sends the header to the device at once, with no asynchronous path. additionalHeader is
     * updated only after the device accepts it, so on a device error the previous value is kept.
     */
    public void setAdditionalHeader(String additionalHeaderLocal) throws JposException {
        mydebug("Jpos method called: setAdditionalHeader(), arguments: " + additionalHeaderLocal);

        if (deviceEnabled) {
            if (capAdditionalHeader) {
                // The header is filtered with true as the second argument; the trailer and all
                // other text here use false.
                additionalHeaderLocal = filterString(additionalHeaderLocal, true);
                resetErrorLevel();

                byte[] codedAdditionalHeaderLocal = new byte[additionalHeaderLocal.length()];
                codedAdditionalHeaderLocal = changeCodePage(trueCodePage, additionalHeaderLocal);

                int codeResponse = epsonCashUtil4.SetAdditionalHeader(codedAdditionalHeaderLocal);
                // Same error mapping as the print methods: a magnitude above 10 gives an extended
                // exception.
                if (codeResponse < 0) {
                    int typeError = getCodeError(codeResponse);
                    codeResponse = -codeResponse;
                    if (codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    } else {
                        mydebug("Jpos Exception: " + typeError);
                        throw new JposException(typeError);
                    }
                }

                // Reached only when the device call succeeded.
                this.additionalHeader = additionalHeaderLocal;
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
     * Same flow as setAdditionalHeader, gated by capAdditionalTrailer. additionalTrailer changes
     * only after the device accepts the text.
     */
    public void setAdditionalTrailer(String additionalTrailerLocal) throws JposException {
        mydebug("Jpos method called: setAdditionalTrailer(), arguments: " + additionalTrailerLocal);

        if (deviceEnabled) {
            if (capAdditionalTrailer) {
                additionalTrailerLocal = filterString(additionalTrailerLocal, false);
                resetErrorLevel();

                byte[] codedAdditionalTrailerLocal = new byte[additionalTrailerLocal.length()];
                codedAdditionalTrailerLocal = changeCodePage(trueCodePage, additionalTrailerLocal);

                int codeResponse = epsonCashUtil4.SetAdditionalTrailer(codedAdditionalTrailerLocal);
                if (codeResponse < 0) {
                    int typeError = getCodeError(codeResponse);
                    codeResponse = -codeResponse;
                    if (codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    } else {
                        mydebug("Jpos Exception: " + typeError);
                        throw new JposException(typeError);
                    }
                }

                // Stores the filtered text, not the argument as passed.
                this.additionalTrailer = additionalTrailerLocal;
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
     * Always throws JPOS_E_ILLEGAL after logging.
     */
    public void setChangeDue(String changeDue) throws JposException {
        mydebug("Jpos method called: setChangeDue(), arguments: " + changeDue);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Always throws JPOS_E_ILLEGAL, whatever the value.
     */
    public void setContractorId(int value) throws JposException {
        mydebug("Jpos method called: setContractorId(), arguments: " + value);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Always throws JPOS_E_ILLEGAL, whatever the value.
     */
    public void setCurrency(int value) throws JposException {
        mydebug("Jpos method called: setCurrency(), arguments: " + value);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Only validates: date type 4 is accepted and nothing is stored; any other value gives
     * JPOS_E_ILLEGAL while enabled.
     */
    public void setDateType(int dateType) throws JposException {
        mydebug("Jpos method called: setDateType(), arguments: " + dateType);
        if (deviceEnabled) {
            // only date type 4 is accepted
            if (dateType == 4) {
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
     * Only station 1 is accepted. There is no printerState check, so it can be set while a receipt
     * is open.
     */
    public void setFiscalReceiptStation(int value) throws JposException {
        mydebug("Jpos method called: setFiscalReceiptStation(), arguments: " + value);

        if (deviceEnabled) {
            if ((value == 1)) {
                fiscalReceiptStation = value;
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
     * Allowed only while no receipt is open. Because state is checked before the value, passing 4
     * during a receipt gives extended 207 rather than 106. Only 4 and 7 are stored.
     */
    public void setFiscalReceiptType(int value) throws JposException {
        mydebug("Jpos method called: setFiscalReceiptType(), arguments: " + value);

        if (deviceEnabled) {
            // 1: monitor state, no receipt open
            if (printerState == 1) {
                if (value == 4 || value == 7) {
                    fiscalReceiptType = value;
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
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
     * Accepts only 23 or 24. Unlike the other setters, it does not require the device to be
     * enabled.
     */
    public void setMessageType(int messageType) throws JposException {
        mydebug("Jpos method called: setMessageType(), arguments: " + messageType);
        if (messageType == 24 || messageType == 23) {
            this.messageType = messageType;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }

    /**
     * Stores the text only; nothing reaches the device until printRecItemVoid sends and clears it.
     */
    public void setPostLine(String postLineLocal) throws JposException {
        mydebug("Jpos method called: setPostLine(), arguments: " + postLineLocal);

        if (deviceEnabled) {
            if (capPostPreLine) {
                postLineLocal = filterString(postLineLocal, false);
                // The limit is checked on the filtered text, not on the argument. A length equal
                // to descriptionLength is accepted.
                if (postLineLocal.length() <= descriptionLength) {
                    this.postLine = postLineLocal;
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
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
     * Stores the text for the next synchronous item void, item adjustment void or subtotal
     * adjustment void, which sends and clears it.
     */
    public void setPreLine(String preLineLocal) throws JposException {
        mydebug("Jpos method called: setPreLine(), arguments: " + preLineLocal);

        if (deviceEnabled) {
            if (capPostPreLine) {
                preLineLocal = filterString(preLineLocal, false);
                if (preLineLocal.length() <= descriptionLength) {
                    this.preLine = preLineLocal;
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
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
     * Accepts only totalizer types 2 and 4, and only when capTotalizerType is set.
     */
    public void setTotalizerType(int totalizerType) throws JposException {
        mydebug("Jpos method called: setTotalizerType(), arguments: " + totalizerType);

        if (deviceEnabled) {
            boolean isTypeCorrect = false;
            // Any other value falls through the switch and leaves isTypeCorrect false.
            switch (totalizerType) {
                case 2:
                    isTypeCorrect = true;
                    break;
                case 4:
                    isTypeCorrect = true;
                    break;
            }
            if (isTypeCorrect && capTotalizerType) {
                this.totalizerType = totalizerType;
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
     * Reading the value requires an enabled device; otherwise it throws 105.
     */
    public int getAmountDecimalPlaces() throws JposException {
        mydebug("Jpos method called: getAmountDecimalPlaces()");

        if (deviceEnabled) {
            return amountDecimalPlaces;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    /**
     * Always throws JPOS_E_ILLEGAL instead of returning a value.
     */
    public boolean getCapStatisticsReporting() throws JposException {
        mydebug("Jpos method called: getCapStatisticsReporting()");

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Always throws JPOS_E_ILLEGAL instead of returning a value.
     */
    public boolean getCapUpdateStatistics() throws JposException {
        mydebug("Jpos method called: getCapUpdateStatistics()");

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Always throws JPOS_E_ILLEGAL after logging.
     */
    public void resetStatistics(String statisticsBuffer) throws JposException {
        mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsBuffer);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * The log line reads the first array element before the exception is thrown.
     */
    public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
        mydebug("Jpos method called: retrieveStatistics(), arguments: " + statisticsBuffer[0]);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Always throws JPOS_E_ILLEGAL after logging.
     */
    public void updateStatistics(String statisticsBuffer) throws JposException {
        mydebug("Jpos method called: updateStatistics(), arguments: " + statisticsBuffer);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Returns the flag without checking deviceEnabled.
     */
    public boolean getCapCompareFirmwareVersion() throws JposException {
        mydebug("Jpos method called: getCapCompareFirmwareVersion()");

        return capCompareFirmwareVersion;
    }

    /**
     * Always throws JPOS_E_ILLEGAL instead of returning a value.
     */
    public boolean getCapUpdateFirmware() throws JposException {
        mydebug("Jpos method called: getCapUpdateFirmware()");

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Always throws JPOS_E_ILLEGAL; pResult is not written.
     */
    public void compareFirmwareVersion(String pFile, int[] pResult) throws JposException {
        mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + pFile);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Always throws JPOS_E_ILLEGAL after logging.
     */
    public void updateFirmware(String pFile) throws JposException {
        mydebug("Jpos method called: updateFirmware(), arguments: " + pFile);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    /**
     * Returns the flag without checking deviceEnabled.
     */
    public boolean getCapPositiveSubtotalAdjustment() throws JposException {
        mydebug("Jpos method called: getCapPositiveSubtotalAdjustment()");

        return capPositiveSubtotalAdjustment;
    }

    /**
     * Voids an item line in the open receipt. The checks are the same as printRecRefundVoid's:
     * enabled, state 2, then a valid vatInfo. A missing quantity and price adjustment are filled
     * in before either path.
     */
    public void printRecItemVoid(String description, long unitPrice, int quantity, int vatInfo, long vatAdjustment, String vatID) throws JposException {
        mydebug("Jpos method called: printRecItemVoid(), arguments: " + description + "," + unitPrice + "," + quantity + "," + vatInfo + "," + vatAdjustment + "," + vatID);

        if (deviceEnabled) {
            if (printerState == 2) {
                if (depIsCorrect(vatInfo)) {
                    description = filterString(description, false);
                    vatID = filterString(vatID, false);

                    // A zero quantity is taken as quantityFactor, which also keeps the division
                    // below from dividing by zero.
                    if (quantity == 0) {
                        quantity = quantityFactor;
                    }
                    if (vatAdjustment == 0) {
                        // The arithmetic is done in long because unitPrice is long, and it
                        // truncates. For example, unitPrice 250 with quantity 0 becomes quantity
                        // 1000 and vatAdjustment 1000*250/1000 = 250. unitPrice 100 with quantity
                        // 3000 gives 100000/3000 = 33.
                        vatAdjustment = quantityFactor * unitPrice / quantity;
                    }

                    if (!asyncMode) {
                        resetErrorLevel();

                        byte[] codedDescription = new byte[description.length()];
                        codedDescription = changeCodePage(trueCodePage, description);
                        byte[] codedPreLine = new byte[preLine.length()];
                        codedPreLine = changeCodePage(trueCodePage, preLine);
                        byte[] codedPostLine = new byte[postLine.length()];
                        codedPostLine = changeCodePage(trueCodePage, postLine);

                        // vatAdjustment, not unitPrice, is the price value sent to the device, so
                        // a nonzero vatAdjustment from the caller takes the place of unitPrice.
                        int codeResponse = epsonCashUtil4.RecItemVoid(codedDescription, quantity, vatAdjustment, vatInfo, codedPreLine, codedPostLine);
                        // Both lines are cleared before the result check, so they apply to this
                        // void only, whether or not it succeeds.
                        preLine = "";
                        postLine = "";
                        if (codeResponse < 0) {
                            int typeError = getCodeError(codeResponse);
                            codeResponse = -codeResponse;
                            if (codeResponse > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new JposException(114, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new JposException(typeError);
                            }
                        }
                    } else {
                        state = 3;
                        OUTPUT_ID++;
                        outputID = OUTPUT_ID;
                        // The queued object keeps unitPrice, the defaulted quantity and
                        // vatAdjustment, and the filtered vatID.
                        bufferedPtrObject aPO = new bufferedPtrObject(16, 2, description, unitPrice, quantity, vatInfo, vatAdjustment, vatID);
                        aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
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
     * Voids an item adjustment by printing a counter-entry. An amount discount (type 1) is sent as
     * an item and an amount surcharge (type 2) as a refund, each with vatAdjustment as the amount.
     */
    public void printRecItemAdjustmentVoid(int adjustmentType, String description, long vatAdjustment, int vatInfo) throws JposException {
        mydebug("Jpos method called: printRecItemAdjustmentVoid(), arguments: " + adjustmentType + "," + description + "," + vatAdjustment + "," + vatInfo);

        if (deviceEnabled) {
            if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {
                if (printerState == 2) {
                    if (depIsCorrect(vatInfo)) {
                        description = filterString(description, false);
                        if (!asyncMode) {
                            resetErrorLevel();
                            // -1 is only a starting value: each handled case overwrites it, and
                            // the default case throws.
                            int codeResponse = -1;
                            // Only types 1 and 2 are handled, even when the capability check above
                            // accepted another type such as a percentage type. Those other types
                            // reach the default case and throw JPOS_E_ILLEGAL.
                            switch (adjustmentType) {
                                case 1:
                                    // voiding an amount discount prints the amount back as an item
                                    String vatID = "";

                                    byte[] codedDescription = new byte[description.length()];
                                    codedDescription = changeCodePage(trueCodePage, description);
                                    byte[] codedPreLine = new byte[preLine.length()];
                                    codedPreLine = changeCodePage(trueCodePage, preLine);
                                    byte[] codedVatID = new byte[vatID.length()];
                                    codedVatID = changeCodePage(trueCodePage, vatID);

                                    // Quantity is fixed at 1000, the value printRecItemVoid
                                    // substitutes for a zero quantity; vatAdjustment is the price
                                    // and vatID is empty.
                                    codeResponse = epsonCashUtil4.RecItem(codedDescription, 1000, vatAdjustment, vatInfo, codedPreLine, codedVatID);
                                    break;
                                case 2:
                                    // voiding an amount surcharge prints the amount as a refund
                                    codedDescription = new byte[description.length()];
                                    // Reuses the locals declared in case 1, because switch cases
                                    // share one scope. Only the description and preLine are sent
                                    // here.
                                    codedDescription = changeCodePage(trueCodePage, description);
                                    codedPreLine = new byte[preLine.length()];
                                    codedPreLine = changeCodePage(trueCodePage, preLine);

                                    codeResponse = epsonCashUtil4.RecRefund(codedDescription, 1000, vatAdjustment, vatInfo, codedPreLine);
                                    break;
                                default:
                                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                    throw new JposException(106);
                            }
                            // Cleared after either case and before the error check, so preLine is
                            // used once.
                            preLine = "";
                            if (codeResponse < 0) {
                                int typeError = getCodeError(codeResponse);
                                codeResponse = -codeResponse;
                                if (codeResponse > 10) {
                                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                    throw new JposException(114, typeError);
                                } else {
                                    mydebug("Jpos Exception: " + typeError);
                                    throw new JposException(typeError);
                                }
                            }

                        } else {
                            // The type is rejected before the state becomes busy and an ID is
                            // taken. An invalid type therefore leaves state, OUTPUT_ID and the
                            // queue unchanged.
                            if (adjustmentType != 1 && adjustmentType != 2) {
                                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                                throw new JposException(106);
                            }
                            state = 3;
                            OUTPUT_ID++;
                            outputID = OUTPUT_ID;
                            switch (adjustmentType) {
                                case 1:
                                    // Mirrors the synchronous case 1: vatAdjustment as both price
                                    // and adjustment, quantity 1000 and an empty vatID.
                                    bufferedPtrObject aPOdiscount = new bufferedPtrObject(1, 2, description, vatAdjustment, 1000, vatInfo, vatAdjustment, "");
                                    aPOdiscount.privateOutId = outputID;
                                    asyncObjectVector.add(aPOdiscount);
                                    break;
                                case 2:
                                    // Mirrors the synchronous refund: the description,
                                    // vatAdjustment as the amount, and vatInfo.
                                    bufferedPtrObject aPOsurcharge = new bufferedPtrObject(6, 2, description, vatAdjustment, vatInfo);
                                    aPOsurcharge.privateOutId = outputID;
                                    asyncObjectVector.add(aPOsurcharge);
                                    break;
                            }
                        }
                    } else {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(106);
                    }
                } else {
                    // Reached only after the type check passed, so a bad type reports 106 before a
                    // wrong state would.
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

}
