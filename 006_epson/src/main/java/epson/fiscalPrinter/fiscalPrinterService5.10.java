/*
 * Implements part of a JavaPOS fiscal printer service on top of DeviceService, handing receipt
 * operations to the static epsonCashUtil5 layer. Most methods check deviceEnabled first, then
 * capability flags, argument values and printerState, and throw a JposException for the first
 * check that fails. In synchronous mode, text is filtered, converted to bytes with changeCodePage
 * and trueCodePage, and sent, and a negative device result becomes an exception. When asyncMode is
 * set, the request is instead wrapped in a bufferedPtrObject, tagged with a fresh output ID and
 * appended to asyncObjectVector, and the state is set to busy. Pre and post lines stored by their
 * setters are used by the next call that sends them.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil5;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Fiscal Printer Jpos service implementation
 * In that service user can open, claim, enable a fiscal printer, and setup
 * some configuration information and after use
 * disable, release and close it.
 * Service is a part of JPos system and according to JPos rules defining
 * base Commands, Statuses, Error Codes, etc.
 */
public class fiscalPrinterService5 extends DeviceService implements FiscalPrinterService111 {
    /**
     * capability to make amount adjustments
     */
    private boolean capAmountAdjustment;
    /**
     * capability to make percentage adjustments
     */
    private boolean capPercentAdjustment;
    /**
     * capability to print additional header
     */
    private boolean capAdditionalHeader;
    /**
     * capability to print additional trailer
     */
    private boolean capAdditionalTrailer;
    /**
     * capability to print pre and post lines
     */
    private boolean capPostPreLine;
    /**
     * capability to specify type of totalizer
     */
    private boolean capTotalizerType;
    /**
     * capability to compare FW version
     */
    private boolean capCompareFirmwareVersion;
    /**
     * capability to allow positive adjustments
     */
    private boolean capPositiveSubtotalAdjustment;
    /**
     * When true, receipt methods queue a bufferedPtrObject instead of calling epsonCashUtil5 at
     * once; the methods here only read it.
     */
    private boolean asyncMode;
    /**
     * maximum length of pre and post lines
     */
    private int descriptionLength;
    /**
     * Output ID of the most recently queued request, copied from the shared OUTPUT_ID counter and
     * also stored in that object's privateOutId.
     */
    private int outputID;
    /**
     * Compared with 2 before item void, refund void and adjustment void calls, and with 1 before
     * the receipt type may change; any other value makes those calls fail with extended code 207.
     */
    private int printerState;
    /**
     * Receipt station; setFiscalReceiptStation only ever stores 1.
     */
    private int fiscalReceiptStation;
    /**
     * Receipt type; setFiscalReceiptType stores only 4 or 7, and only while printerState is 1.
     */
    private int fiscalReceiptType;
    /**
     * Totalizer type; it is stored only as 2 or 4, and only when capTotalizerType is set.
     */
    private int totalizerType;
    /**
     * Message type; setMessageType stores only 23 or 24.
     */
    private int messageType;
    /**
     * Returned by getAmountDecimalPlaces while the device is enabled; no method here assigns it.
     */
    private int amountDecimalPlaces;
    /**
     * Pending post line. It starts empty so it can be converted and sent even if it was never set,
     * and printRecItemVoid resets it to empty after each synchronous call.
     */
    private String postLine = "";
    /**
     * Pending pre line, limited to descriptionLength characters by setPreLine. Synchronous item
     * void, item adjustment void and subtotal adjustment void send it and reset it to empty even
     * when the device call fails, so it applies to one call only.
     */
    private String preLine = "";
    /**
     * Header text the device last accepted; it changes only after SetAdditionalHeader returns a
     * non-negative code, so a failed call keeps the old value.
     */
    private String additionalHeader;
    private String additionalTrailer;
    /**
     * Static counter shared by every instance; each queued request pre-increments it, so the first
     * ID handed out is 101 and instances never hand out the same ID.
     */
    private static int OUTPUT_ID = 100;
    /**
     * Holds the requests built in async mode; it starts as null, so it must be created before any
     * async add.
     */
    private Vector asyncObjectVector = null;
    // quantity multiplier
    private int quantityFactor = 1000;
    /** real code page */
    private String trueCodePage = "";

    /** Package adjustment void is not supported */
    public void printRecPackageAdjustVoid(int adjustmentType, String vatAdjustment) throws JposException {
        // Logs the arguments and then rejects the call unconditionally, whatever the device state.
        mydebug("Jpos method called: printRecPackageAdjustVoid(), arguments: " +
                adjustmentType + "," + vatAdjustment);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Package adjustment is not supported */
    public void printRecPackageAdjustment(int adjustmentType, String vatAdjustment,
            String description) throws JposException {
        mydebug("Jpos method called: printRecPackageAdjustment(), arguments: " +
                adjustmentType + "," + vatAdjustment + "," + description);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Registers refund voiding at receipt
     */
    public void printRecRefundVoid(String description, long amount, int VatInfo) throws JposException {
        mydebug("Jpos method called: printRecRefundVoid(), arguments: " +
                description + "," + amount + "," + VatInfo);
        // The checks run in a fixed order: enabled, then printerState 2, then the VAT info. A
        // disabled device therefore reports JPOS_E_DISABLED even when the other arguments are also
        // bad.
        if (this.deviceEnabled) {
            if (this.printerState == 2) {
                // depIsCorrect must accept VatInfo; otherwise the call fails with JPOS_E_ILLEGAL
                // before anything is filtered or sent.
                if (depIsCorrect(VatInfo)) {
                    description = filterString(description, false);
                    if (this.asyncMode == false) {
                        resetErrorLevel();
                        byte[] newBytes = new byte[description.length()];
                        newBytes = changeCodePage(trueCodePage, description);
                        // Sends the description with quantityFactor (1000) as the quantity,
                        // together with amount and VatInfo; the pre and post lines are not used
                        // and stay pending.
                        int codeResponse = epsonCashUtil5.RecRefundVoid(newBytes,
                                this.quantityFactor, amount, VatInfo);
                        // A negative code is an error. getCodeError maps it: if its magnitude
                        // exceeds 10, the mapped value is thrown as an extended code under
                        // JPOS_E_EXTENDED, otherwise as the main error code. For example, -3
                        // throws JposException(getCodeError(-3)) and -25 throws JPOS_E_EXTENDED
                        // with getCodeError(-25).
                        if (codeResponse < 0) {
                            int typeError = getCodeError(codeResponse), cRes = -codeResponse;
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new JposException(typeError);
                            }
                        }
                    } else {
                        // In async mode the service is marked busy, takes the next shared output
                        // ID and queues the request with tag 7 instead of printing; no device
                        // result is checked here.
                        this.state = JposConst.JPOS_S_BUSY;
                        this.outputID = ++OUTPUT_ID;
                        bufferedPtrObject aPO = new bufferedPtrObject(7, 2, description, amount,
                                VatInfo);
                        aPO.privateOutId = this.outputID;
                        this.asyncObjectVector.add(aPO);
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
            } else {
                // A wrong printerState is reported as JPOS_E_EXTENDED with extended code 207, the
                // value this log line names JPOS_EFPTR_WRONG_STATE.
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED,
                        207);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Voids a subtotal adjustment */
    public void printRecSubtotalAdjustVoid(int adjustmentType,
            long amount) throws JposException {
        mydebug("Jpos method called: printRecSubtotalAdjustVoid(), arguments: " +
                adjustmentType + "," + amount);
        if (this.deviceEnabled) {
            // The adjustment type must suit a capability the printer has: amount types need
            // capAmountAdjustment and percentage types need capPercentAdjustment. A type matching
            // neither fails with JPOS_E_ILLEGAL.
            if ((this.capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) ||
                    (this.capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {
                // Here the async check comes before the printerState check, so queued requests are
                // accepted in any printer state.
                if (this.asyncMode == false) {
                    if (this.printerState == 2) {
                        resetErrorLevel();
                        byte[] newBytes = new byte[this.preLine.length()];
                        newBytes = changeCodePage(trueCodePage, this.preLine);
                        // Sends the amount with the pending pre line; the adjustment type is not
                        // passed. The pre line is cleared straight after the call, before its
                        // result is checked.
                        int codeResponse = epsonCashUtil5.RecSubtotalDiscountVoid(amount,
                                newBytes);
                        this.preLine = "";
                        // Uses the same error mapping as printRecRefundVoid: a magnitude above 10
                        // becomes an extended code.
                        if (codeResponse < 0) {
                            int typeError = getCodeError(codeResponse), cRes = -codeResponse;
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new JposException(typeError);
                            }
                        }
                    } else {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL, " +
                                "JPOS_EFPTR_WRONG_STATE");
                        // This wrong-state branch uses JPOS_E_ILLEGAL as the main code, with 207
                        // as the extended code.
                        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                                207);
                    }
                } else {
                    this.state = JposConst.JPOS_S_BUSY;
                    this.outputID = ++OUTPUT_ID;
                    // Queued with tag 10 and only the amount; the adjustment type and pre line are
                    // not stored, so preLine stays set.
                    bufferedPtrObject aPO = new bufferedPtrObject(10, 2, amount);
                    aPO.privateOutId = this.outputID;
                    this.asyncObjectVector.add(aPO);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Printing Tax ID is not supported */
    public void printRecTaxID(String taxID) throws JposException {
        mydebug("Jpos method called: printRecTaxID(), arguments: " +
                taxID);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Additional fiscal receipt header */
    public void setAdditionalHeader(String additionalHeader)
            throws JposException {
        mydebug("Jpos method called: setAdditionalHeader(), arguments: " +
                additionalHeader);
        if (this.deviceEnabled) {
            // Requires capAdditionalHeader; unlike the pre and post lines, no length limit is
            // checked here.
            if (this.capAdditionalHeader) {
                // filterString is called with true here and with false everywhere else in this
                // class.
                additionalHeader = filterString(additionalHeader, true);
                resetErrorLevel();
                byte[] newBytes = new byte[additionalHeader.length()];
                newBytes = changeCodePage(trueCodePage, additionalHeader);
                // The header goes straight to the device whatever asyncMode is; it is never
                // queued.
                int codeResponse = epsonCashUtil5.SetAdditionalHeader(newBytes);
                if (codeResponse < 0) {
                    int typeError = getCodeError(codeResponse), cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                    } else {
                        mydebug("Jpos Exception: " + typeError);
                        throw new JposException(typeError);
                    }
                }
                // The field is updated only after a non-negative result, so a rejected header
                // leaves the previous value in place.
                this.additionalHeader = additionalHeader;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Additional fiscal receipt trailer */
    public void setAdditionalTrailer(String additionalTrailer)
            throws JposException {
        mydebug("Jpos method called: setAdditionalTrailer(), arguments: " +
                additionalTrailer);
        if (this.deviceEnabled) {
            if (this.capAdditionalTrailer) {
                // Trailer text is filtered with false, like the receipt descriptions, and then
                // sent directly regardless of asyncMode.
                additionalTrailer = filterString(additionalTrailer, false);
                resetErrorLevel();
                byte[] newBytes = new byte[additionalTrailer.length()];
                newBytes = changeCodePage(trueCodePage, additionalTrailer);
                int codeResponse = epsonCashUtil5.SetAdditionalTrailer(newBytes);
                if (codeResponse < 0) {
                    int typeError = getCodeError(codeResponse), cRes = -codeResponse;
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                    } else {
                        mydebug("Jpos Exception: " + typeError);
                        throw new JposException(typeError);
                    }
                }
                // The field is stored only after the device accepts the trailer, so a failed call
                // keeps the old text.
                this.additionalTrailer = additionalTrailer;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Setting Change Due is not supported */
    public void setChangeDue(String changeDue) throws JposException {
        // Logs the argument and then rejects the call in every state.
        mydebug("Jpos method called: setChangeDue(), arguments: " +
                changeDue);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Setting Contractor ID is not supported */
    public void setContractorId(int contractorID) throws JposException {
        mydebug("Jpos method called: setContractorId(), arguments: " +
                contractorID);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Setting Currency is not supported */
    public void setCurrency(int currency) throws JposException {
        mydebug("Jpos method called: setCurrency(), arguments: " +
                currency);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Date type format, only type 4 is accepted */
    public void setDateType(int dateType) throws JposException {
        mydebug("Jpos method called: setDateType(), arguments: " +
                dateType);
        if (this.deviceEnabled) {
            // Only type 4 passes. The value is not stored anywhere, so this call only validates.
            if (dateType != 4) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Specify current receipt station*/
    public void setFiscalReceiptStation(int station) throws JposException {
        mydebug("Jpos method called: setFiscalReceiptStation(), arguments: " +
                station);
        if (this.deviceEnabled) {
            // Only station 1 is accepted; any other value fails with JPOS_E_ILLEGAL and the stored
            // station is unchanged.
            if (station == 1) {
                this.fiscalReceiptStation = station;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Specify current receipt type*/
    public void setFiscalReceiptType(int type) throws JposException {
        mydebug("Jpos method called: setFiscalReceiptType(), arguments: " +
                type);
        if (this.deviceEnabled) {
            // The receipt type may change only while printerState is 1; in any other state the
            // call fails with extended code 207 before the type is examined.
            if (this.printerState == 1) {
                if ((type == 4) || (type == 7)) {
                    this.fiscalReceiptType = type;
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED,
                        207);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Specify message type*/
    public void setMessageType(int messageType) throws JposException {
        mydebug("Jpos method called: setMessageType(), arguments: " +
                messageType);
        // This setter has no deviceEnabled check, so it also works on a disabled device.
        if ((messageType == 24) || (messageType == 23)) {
            this.messageType = messageType;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }

    /** specify the post line */
    public void setPostLine(String postLine) throws JposException {
        mydebug("Jpos method called: setPostLine(), arguments: " +
                postLine);
        if (this.deviceEnabled) {
            if (this.capPostPreLine) {
                postLine = filterString(postLine, false);
                // The limit applies to the filtered text. With descriptionLength 40, a
                // 41-character filtered line fails and the old post line stays; an empty string is
                // accepted and clears it.
                if (postLine.length() <= this.descriptionLength) {
                    this.postLine = postLine;
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** specify the pre line */
    public void setPreLine(String preLine) throws JposException {
        mydebug("Jpos method called: setPreLine(), arguments: " +
                preLine);
        if (this.deviceEnabled) {
            if (this.capPostPreLine) {
                preLine = filterString(preLine, false);
                // Same rule as setPostLine. The stored pre line is consumed by the next
                // synchronous item void, item adjustment void or subtotal adjustment void.
                if (preLine.length() <= this.descriptionLength) {
                    this.preLine = preLine;
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Set totalizer type which will be affected*/
    public void setTotalizerType(int totalizerType) throws JposException {
        mydebug("Jpos method called: setTotalizerType(), arguments: " +
                totalizerType);
        if (this.deviceEnabled) {
            boolean isTypeCorrect = false;
            // Only 2 and 4 pass the switch; any other value, or a false capTotalizerType, fails
            // with JPOS_E_ILLEGAL.
            switch (totalizerType) {
                case 2:
                case 4:
                    isTypeCorrect = true;
                    break;
            }
            if (isTypeCorrect && this.capTotalizerType) {
                this.totalizerType = totalizerType;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Amount decimal places */
    public int getAmountDecimalPlaces() throws JposException {
        mydebug("Jpos method called: getAmountDecimalPlaces()");
        // Reading needs an enabled device, whereas getCapCompareFirmwareVersion and
        // getCapPositiveSubtotalAdjustment return their flags in any state.
        if (this.deviceEnabled) {
            return this.amountDecimalPlaces;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Capability to report statistics, not supported */
    public boolean getCapStatisticsReporting() throws JposException {
        // Logs the call and rejects it in every state.
        mydebug("Jpos method called: getCapStatisticsReporting()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Capability to update statistics, not supported */
    public boolean getCapUpdateStatistics() throws JposException {
        mydebug("Jpos method called: getCapUpdateStatistics()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Resetting statistics, not supported */
    public void resetStatistics(String parameter) throws JposException {
        mydebug("Jpos method called: resetStatistics(), arguments: " +
                parameter);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Retrieving statistics, not supported */
    public void retrieveStatistics(String[] statistics) throws JposException {
        // The log reads statistics[0] before the rejection, so a null or empty array raises a
        // runtime exception instead of the JposException.
        mydebug("Jpos method called: retrieveStatistics(), arguments: " +
                statistics[0]);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Updating statistics, not supported */
    public void updateStatistics(String parameters) throws JposException {
        mydebug("Jpos method called: updateStatistics(), arguments: " +
                parameters);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Capability to compare firmware version*/
    public boolean getCapCompareFirmwareVersion() throws JposException {
        mydebug("Jpos method called: getCapCompareFirmwareVersion()");
        return this.capCompareFirmwareVersion;
    }

    /** Capability to update firmware, not supported*/
    public boolean getCapUpdateFirmware() throws JposException {
        mydebug("Jpos method called: getCapUpdateFirmware()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Comparing firmware version, not supported*/
    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
        // Even when capCompareFirmwareVersion is true, the comparison itself is rejected and
        // result is left untouched.
        mydebug("Jpos method called: compareFirmwareVersion(), arguments: " +
                firmwareFileName);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Updating firmware version, not supported*/
    public void updateFirmware(String firmwareFileName) throws JposException {
        mydebug("Jpos method called: updateFirmware(), arguments: " +
                firmwareFileName);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /** Capability to allow positive subtotal adjustments*/
    public boolean getCapPositiveSubtotalAdjustment() throws JposException {
        mydebug("Jpos method called: getCapPositiveSubtotalAdjustment()");
        return this.capPositiveSubtotalAdjustment;
    }

    /** Voids an item on the receipt */
    public void printRecItemVoid(String description, long vatAdjustment,
            int quantity, int vatInfo, long unitPrice,
            String unitName) throws JposException {
        mydebug("Jpos method called: printRecItemVoid(), arguments: " +
                description + "," + vatAdjustment + "," + quantity + "," + vatInfo
                + "," + unitPrice + "," + unitName);
        if (this.deviceEnabled) {
            if (this.printerState == 2) {
                if (depIsCorrect(vatInfo)) {
                    // Both description and unitName are filtered before use, so an object queued
                    // in async mode also holds the filtered text.
                    description = filterString(description, false);
                    unitName = filterString(unitName, false);
                    // A zero quantity counts as one unit and becomes quantityFactor, 1000.
                    if (quantity == 0) {
                        quantity = this.quantityFactor;
                    }
                    // A zero unit price is derived as vatAdjustment * 1000 / quantity in long
                    // arithmetic, multiplying first to keep precision. For example, 5000 with
                    // quantity 2000 gives 2500, and 1000 with quantity 3000 truncates to 333. When
                    // a zero quantity was replaced by 1000, the price equals vatAdjustment.
                    if (unitPrice == 0) {
                        unitPrice = vatAdjustment * this.quantityFactor / quantity;
                    }
                    if (this.asyncMode == false) {
                        resetErrorLevel();
                        byte[] newBytes1 = new byte[description.length()];
                        newBytes1 = changeCodePage(trueCodePage, description);
                        byte[] newBytes2 = new byte[this.preLine.length()];
                        newBytes2 = changeCodePage(trueCodePage, this.preLine);
                        byte[] newBytes3 = new byte[this.postLine.length()];
                        newBytes3 = changeCodePage(trueCodePage, this.postLine);
                        // vatAdjustment and unitName are not sent. The device gets the
                        // description, the quantity, the possibly derived unit price, the VAT info
                        // and both pending lines.
                        int codeResponse = epsonCashUtil5.RecItemVoid(newBytes1,
                                quantity, unitPrice, vatInfo, newBytes2, newBytes3);
                        // Both pending lines are cleared before the result is checked, so they are
                        // used up even when the call fails.
                        this.preLine = "";
                        this.postLine = "";
                        if (codeResponse < 0) {
                            int typeError = getCodeError(codeResponse),
                                    cRes = -codeResponse;
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new JposException(typeError);
                            }
                        }
                    } else {
                        this.state = JposConst.JPOS_S_BUSY;
                        this.outputID = ++OUTPUT_ID;
                        // Queued with tag 16, carrying the adjusted quantity and unit price along
                        // with unitName; the pending lines are not copied and remain set.
                        bufferedPtrObject aPO = new bufferedPtrObject(16, 2,
                                description, vatAdjustment, quantity, vatInfo,
                                unitPrice, unitName);
                        aPO.privateOutId = this.outputID;
                        this.asyncObjectVector.add(aPO);
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /** Voids an item adjustment */
    public void printRecItemAdjustmentVoid(int adjustmentType, String description,
            long amount, int vatInfo) throws JposException {
        mydebug("Jpos method called: printRecItemAdjustmentVoid(), arguments: " +
                adjustmentType + "," + description + "," + amount + "," + vatInfo);
        if (this.deviceEnabled) {
            // The same capability-and-type gate as printRecSubtotalAdjustVoid, checked here before
            // the printer state.
            if ((this.capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) ||
                    (this.capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {
                if (this.printerState == 2) {
                    if (depIsCorrect(vatInfo)) {
                        description = filterString(description, false);
                        if (this.asyncMode == false) {
                            resetErrorLevel();
                            // Starts at -1 so that a type accepted by the gate but matched by
                            // neither case below ends as an error: cRes is 1, not above 10, so
                            // getCodeError(-1) is thrown as the main code.
                            int codeResponse = -1;
                            switch (adjustmentType) {
                                // Type 1 is voided by printing a regular item with quantity 1000
                                // and the amount as its price, using the pending pre line and an
                                // empty post line; the stored postLine is left alone.
                                case 1:
                                    String postL = "";
                                    byte[] newBytes1 = new byte[description.length()];
                                    newBytes1 = changeCodePage(trueCodePage, description);
                                    byte[] newBytes2 = new byte[this.preLine.length()];
                                    newBytes2 = changeCodePage(trueCodePage, this.preLine);
                                    byte[] newBytes3 = new byte[postL.length()];
                                    newBytes3 = changeCodePage(trueCodePage, postL);
                                    codeResponse = epsonCashUtil5.RecItem(newBytes1, 1000,
                                            amount, vatInfo, newBytes2, newBytes3);
                                    break;
                                // Type 2 is voided by registering a refund of the amount with
                                // quantity 1000 and the pending pre line; no post line is sent.
                                case 2:
                                    byte[] newBytes4 = new byte[description.length()];
                                    newBytes4 = changeCodePage(trueCodePage, description);
                                    byte[] newBytes5 = new byte[this.preLine.length()];
                                    newBytes5 = changeCodePage(trueCodePage, this.preLine);
                                    codeResponse = epsonCashUtil5.RecRefund(newBytes4, 1000,
                                            amount, vatInfo, newBytes5);
                                    break;
                            }
                            // The pre line is cleared whichever branch ran, before the result is
                            // checked.
                            this.preLine = "";
                            if (codeResponse < 0) {
                                int typeError = getCodeError(codeResponse),
                                        cRes = -codeResponse;
                                if (cRes > 10) {
                                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                    throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                                } else {
                                    mydebug("Jpos Exception: " + typeError);
                                    throw new JposException(typeError);
                                }
                            }
                        } else {
                            // The async path mirrors the two cases with tags 1 and 6. For type 1
                            // the amount is stored both as the adjustment and as the unit price,
                            // with quantityFactor as the quantity and an empty unit name.
                            this.state = JposConst.JPOS_S_BUSY;
                            this.outputID = ++OUTPUT_ID;
                            bufferedPtrObject aPO;
                            switch (adjustmentType) {
                                case 1:
                                    aPO = new bufferedPtrObject(1, 2, description,
                                            amount, this.quantityFactor, vatInfo, amount,
                                            "");
                                    aPO.privateOutId = this.outputID;
                                    this.asyncObjectVector.add(aPO);
                                    break;
                                case 2:
                                    aPO = new bufferedPtrObject(6, 2, description,
                                            amount, vatInfo);
                                    aPO.privateOutId = this.outputID;
                                    this.asyncObjectVector.add(aPO);
                                    break;
                            }
                        }
                    } else {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    }
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }
}
