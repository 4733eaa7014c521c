package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * JavaPOS fiscal printer service that forwards calls to epsonCashUtil. Most methods share one
 * pattern: refuse with 105 when disabled, refuse with 106 when a capability or day-state check
 * fails, then map a negative library code through getCodeError.
 */
public class fiscalPrinterService extends DeviceService implements FiscalPrinterService111 {

    private boolean capCheckTotal;
    private boolean capDuplicateReceipt;
    private boolean capHasVatTable;
    private boolean capSetHeader;
    private boolean capSetPOSID;
    private boolean capSetTrailer;
    private boolean capSetVatTable;
    private boolean capAdditionalHeader;
    private boolean capAdditionalTrailer;
    private boolean capChangeDue;
    private boolean capEmptyReceiptIsVoidable;
    private boolean capFiscalReceiptStation;
    private boolean capFiscalReceiptType;
    private boolean capMultiContractor;
    private boolean capOnlyVoidLastItem;
    private boolean capPackageAdjustment;
    private boolean capPostPreLine;
    private boolean capSetCurrency;
    private boolean capTotalizerType;
    private int capPowerReporting;
    private boolean checkTotal;
    private boolean duplicateReceipt;
    private boolean flagWhenIdle;
    private boolean asyncMode;
    private int numHeaderLines;
    private int numTrailerLines;
    private int numVatRates;
    /**
     * Stays 0 until setPowerNotify accepts a change.
     */
    private int powerNotify = 0;
    /**
     * 1 is the state a Z report requires and the one resetPrinter restores; 10 is held only while
     * a Z report runs.
     */
    private int printerState;
    private int actualCurrency;
    private int contractorId;
    private int dateType;
    private int fiscalReceiptStation;
    private int fiscalReceiptType;
    private int totalizerType;
    private int messageType;
    private String changeDue;
    private String postLine;
    private String preLine;
    private String additionalHeader;
    private String additionalTrailer;
    private Vector asyncObjectVector = null;
    private Vector eventsStatusUpdateQueue = null;
    /**
     * Code page used to turn header, trailer and date text into bytes for the library.
     */
    private String trueCodePage = "";
    /**
     * The value "03" turns on saving the electronic journal after each Z report.
     */
    private String fpCountryCode = "";
    /**
     * File name handed to memoEJFile when journal files are saved after a Z report.
     */
    private String ejFileName = "";

    @Override
    public void printZReport() throws JposException {
        mydebug("Jpos method called: printZReport()");
        String lastClosure = "";
        if (this.deviceEnabled) {
            // A Z report is accepted only from state 1; any other state raises the extended
            // wrong-state error 207.
            if (this.printerState == 1) {
                // State 10 marks a Z report in progress. It is set back to 1 right after the
                // native call, before the result is checked, so a failed report still leaves the
                // printer in state 1.
                this.printerState = 10;
                this.resetErrorLevel();
                // For country code "03" the closure value is read before the Z report runs. The
                // journal files saved afterwards are looked up with that earlier value.
                if (this.fpCountryCode.equals("03")) {
                    lastClosure = this.getNextClosure();
                }
                int codeResponse = epsonCashUtil.Z_report();
                this.printerState = 1;
                // Negative library codes are errors. For example -3 becomes
                // JposException(getCodeError(-3)), while -12 becomes JposException(114,
                // getCodeError(-12)) because 12 exceeds 10.
                if (codeResponse < 0) {
                    int typeError = this.getCodeError(codeResponse);
                    // codes beyond 10 are reported as extended errors
                    if (-codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
                if (this.fpCountryCode.equals("03")) {
                    try {
                        // Waits five seconds after the Z report before saving journal files. An
                        // interrupt only cuts the wait short and is otherwise ignored.
                        Thread.sleep(5000);
                    } catch (Exception exception) {
                    }
                    int response = 1;
                    int i = 0;
                    // Saves journal files one index at a time, starting at 0, for as long as each
                    // call returns a positive value. Zero ends the loop quietly; a negative value
                    // ends it and raises extended error 206.
                    while (response > 0) {
                        response = this.memoEJFile(this.ejFileName, lastClosure, i);
                        ++i;
                    }
                    if (response < 0) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
                        throw new JposException(114, 206);
                    }
                }
                // The fiscal receipt number is refreshed after every successful Z report, and for
                // "03" only once the journal files have been saved.
                this.getCurrentFiscalRecNum();
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    @Override
    public void resetPrinter() throws JposException {
        mydebug("Jpos method called: resetPrinter()");
        if (this.deviceEnabled) {
            int codeResponse = epsonCashUtil.resetPrinter();
            // Any non-negative reply counts as success: the state goes back to 1, pending output
            // and error state are cleared, and the receipt number is refreshed. On failure the
            // state is left as it was.
            if (codeResponse >= 0) {
                this.printerState = 1;
                this.clearOutput();
                this.clearError();
                this.resetErrorLevel();
                this.getCurrentFiscalRecNum();
            } else {
                int typeError = this.getCodeError(codeResponse);
                if (-codeResponse > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(114, typeError);
                }
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    @Override
    public void setAsyncMode(boolean value) throws JposException {
        mydebug("Jpos method called: setAsyncMode(), arguments: " + value);
        // Turning async mode on through this setter is always refused; only a change from true to
        // false is carried out. Setting the current value again does nothing.
        if (!this.asyncMode && value) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        if (this.asyncMode && !value) {
            // Async mode cannot be turned off while asyncObjectVector still holds entries.
            if (!this.asyncObjectVector.isEmpty()) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            this.asyncMode = value;
        }
    }

    @Override
    public void setCheckTotal(boolean value) throws JposException {
        mydebug("Jpos method called: setCheckTotal(), arguments: " + value);
        if (this.capCheckTotal) {
            this.checkTotal = value;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }

    @Override
    public void setDate(String dateText) throws JposException {
        mydebug("Jpos method called: setDate(), arguments: " + dateText);
        if (this.deviceEnabled) {
            // The date cannot be changed while the fiscal day is open.
            if (this.getDayOpened()) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            int codeResponse = -1;
            String S = this.convertDateToNativeLib(dateText);
            // The converted date must be exactly 12 characters. Anything else is rejected as a bad
            // date (extended 219) before the printer is contacted.
            if (S.length() == 12) {
                this.resetErrorLevel();
                byte[] newBytes = new byte[S.length()];
                newBytes = this.changeCodePage(this.trueCodePage, S);
                codeResponse = epsonCashUtil.SetPrinterDate(newBytes);
                if (codeResponse < 0) {
                    int typeError = this.getCodeError(codeResponse);
                    if (-codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError);
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                throw new JposException(114, 219);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    @Override
    public void setDuplicateReceipt(boolean value) throws JposException {
        mydebug("Jpos method called: setDuplicateReceipt(), arguments: " + value);
        if (this.capDuplicateReceipt) {
            this.duplicateReceipt = value;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }

    @Override
    public void setFlagWhenIdle(boolean value) throws JposException {
        this.flagWhenIdle = value;
        if (this.flagWhenIdle) {
            // Only state 2 queues an event, and it carries the state itself as its status.
            // Clearing the flag or being in any other state queues nothing, and this setter does
            // not require the device to be enabled.
            if (this.state == 2) {
                StatusUpdateEvent sue = new StatusUpdateEvent((Object)this, this.state);
                this.eventsStatusUpdateQueue.add(sue);
                mydebug("Status update event: JPOS_S_IDLE");
            }
        }
    }

    @Override
    public void setHeaderLine(int lineNumber, String text, boolean flag) throws JposException {
        mydebug("Jpos method called: setHeaderLine(), arguments: " + lineNumber + "," + text + "," + flag);
        if (!this.deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
        // Header line numbers are 1-based, from 1 to numHeaderLines. Headers cannot be changed
        // while the fiscal day is open.
        if (!this.capSetHeader || this.getDayOpened() || lineNumber <= 0 || lineNumber > this.numHeaderLines) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        this.resetErrorLevel();
        // The text is filtered and then converted to trueCodePage, so the library receives bytes
        // in the printer code page rather than Java characters.
        text = this.filterString(text, false);
        byte[] newBytes = new byte[text.length()];
        newBytes = this.changeCodePage(this.trueCodePage, text);
        int codeResponse = epsonCashUtil.SetHeaderLine(lineNumber, newBytes, flag);
        if (codeResponse < 0) {
            int typeError = this.getCodeError(codeResponse);
            if (-codeResponse > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError);
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
        }
    }

    @Override
    public void setPOSID(String posId, String operatorId) throws JposException {
        mydebug("Jpos method called: setPOSID(), arguments: " + posId + "," + operatorId);
        if (!this.deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
        if (!this.capSetPOSID || this.getDayOpened() || !this.capSetPOSID) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        boolean Continue = true;
        int pos = 0;
        int op = 0;
        // Both ids must be decimal integers, and a non-numeric value is refused as illegal. A
        // negative library reply is also reported as 106 directly, without going through
        // getCodeError.
        try {
            pos = Integer.parseInt(posId);
            op = Integer.parseInt(operatorId);
        } catch (NumberFormatException ex) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        int codeResponse = epsonCashUtil.Set_POSID(pos,op);
        if (codeResponse < 0) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }

    @Override
    public void setPowerNotify(int value) throws JposException {
        mydebug("Jpos method called: setPowerNotify(), arguments: " + value);
        // Power notification can change only while the device is disabled. 0 is always accepted, 1
        // only when capPowerReporting is nonzero, and every other value is refused.
        if (this.deviceEnabled || value != 0 && (value != 1 || this.capPowerReporting == 0)) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        this.powerNotify = value;
    }

    @Override
    public void setSlipSelection(int station) throws JposException {
        mydebug("Jpos method called: setSlipSelection(), arguments: " + station);
        // Slip selection is not supported; every call is refused with 106 whatever the station.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    @Override
    public void setStoreFiscalID(String fiscalId) throws JposException {
        mydebug("Jpos method called: setStoreFiscalID(), arguments: " + fiscalId);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    @Override
    public void setTrailerLine(int lineNumber, String text, boolean flag) throws JposException {
        mydebug("Jpos method called: setTrailerLine(), arguments: " + lineNumber + "," + text + "," + flag);
        if (this.deviceEnabled) {
            // Same rule as for header lines: numbers run from 1 to numTrailerLines, and changes
            // are allowed only while the fiscal day is closed.
            if (!this.capSetTrailer || this.getDayOpened() || lineNumber <= 0 || lineNumber > this.numTrailerLines) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            this.resetErrorLevel();
            text = this.filterString(text, false);
            byte[] newBytes = new byte[text.length()];
            newBytes = this.changeCodePage(this.trueCodePage, text);
            int codeResponse = epsonCashUtil.SetTrailerLine(lineNumber, newBytes, flag);
            if (codeResponse < 0) {
                int typeError = this.getCodeError(codeResponse);
                if (-codeResponse > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(114, typeError);
                }
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    @Override
    public void setVatTable() throws JposException {
        mydebug("Jpos method called: setVatTable()");
        if (this.deviceEnabled) {
            // Needs both VAT table capabilities and a closed fiscal day.
            if (!this.capHasVatTable || !this.capSetVatTable || this.getDayOpened()) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            int codeResponse = epsonCashUtil.setVATtable();
            if (codeResponse < 0) {
                int typeError = this.getCodeError(codeResponse);
                if (-codeResponse > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(114, typeError);
                }
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    @Override
    public void setVatValue(int rateIndex, String value) throws JposException {
        mydebug("Jpos method called: setVatValue(), arguments: " + rateIndex + "," + value);
        if (this.deviceEnabled) {
            int vatVal = -1;
            // A value that does not parse as an integer is passed on as -1 instead of being
            // refused here. The parse runs before the capability and index checks.
            try {
                vatVal = Integer.parseInt(value);
            } catch (NumberFormatException nex) {
                vatVal = -1;
            }
            // Rate indexes are 1-based, so valid values run from 1 to numVatRates.
            if (!this.capSetVatTable || !this.capHasVatTable || this.getDayOpened() || rateIndex <= 0 || rateIndex > this.numVatRates) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }
            int codeResponse = epsonCashUtil.setVATval(rateIndex, vatVal);
            if (codeResponse < 0) {
                int typeError = this.getCodeError(codeResponse);
                if (-codeResponse > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(114, typeError);
                }
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    @Override
    public void verifyItem(String itemCode, int count) throws JposException {
        mydebug("Jpos method called: verifyItem(), arguments: " + itemCode + "," + count);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    @Override
    public int getActualCurrency() throws JposException {
        mydebug("Jpos method called: getActualCurrency()");
        if (this.deviceEnabled) {
            return this.actualCurrency;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public String getAdditionalHeader() throws JposException {
        mydebug("Jpos method called: getAdditionalHeader()");
        if (this.deviceEnabled) {
            if (this.capAdditionalHeader) {
                return this.additionalHeader;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    public String getAdditionalTrailer() throws JposException {
        mydebug("Jpos method called: getAdditionalTrailer()");
        if (this.deviceEnabled) {
            if (this.capAdditionalTrailer) {
                return this.additionalTrailer;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public boolean getCapAdditionalHeader() throws JposException {
        mydebug("Jpos method called: getCapAdditionalHeader()");
        return this.capAdditionalHeader;
    }

    @Override
    public boolean getCapAdditionalTrailer() throws JposException {
        mydebug("Jpos method called: getCapAdditionalTrailer()");
        return this.capAdditionalTrailer;
    }

    @Override
    public boolean getCapChangeDue() throws JposException {
        mydebug("Jpos method called: getCapChangeDue()");
        return this.capChangeDue;
    }

    @Override
    public boolean getCapEmptyReceiptIsVoidable() throws JposException {
        mydebug("Jpos method called: getCapEmptyReceiptIsVoidable()");
        return this.capEmptyReceiptIsVoidable;
    }

    @Override
    public boolean getCapFiscalReceiptStation() throws JposException {
        mydebug("Jpos method called: getCapFiscalReceiptStation()");
        return this.capFiscalReceiptStation;
    }

    @Override
    public boolean getCapFiscalReceiptType() throws JposException {
        mydebug("Jpos method called: getCapFiscalReceiptType()");
        return this.capFiscalReceiptType;
    }

    @Override
    public boolean getCapMultiContractor() throws JposException {
        mydebug("Jpos method called: getCapMultiContractor()");
        return this.capMultiContractor;
    }

    @Override
    public boolean getCapOnlyVoidLastItem() throws JposException {
        mydebug("Jpos method called: getCapOnlyVoidLastItem()");
        return this.capOnlyVoidLastItem;
    }

    @Override
    public boolean getCapPackageAdjustment() throws JposException {
        mydebug("Jpos method called: getCapPackageAdjustment()");
        return this.capPackageAdjustment;
    }

    @Override
    public boolean getCapPostPreLine() throws JposException {
        mydebug("Jpos method called: getCapPostPreLine()");
        return this.capPostPreLine;
    }

    @Override
    public boolean getCapSetCurrency() throws JposException {
        mydebug("Jpos method called: getCapSetCurrency()");
        return this.capSetCurrency;
    }

    @Override
    public boolean getCapTotalizerType() throws JposException {
        mydebug("Jpos method called: getCapTotalizerType()");
        return this.capTotalizerType;
    }

    @Override
    public String getChangeDue() throws JposException {
        mydebug("Jpos method called: getChangeDue()");
        // Unlike most getters here, this one does not require the device to be enabled, only the
        // capability.
        if (this.capChangeDue) {
            return this.changeDue;
        }
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    @Override
    public int getContractorId() throws JposException {
        mydebug("Jpos method called: getContractorId()");
        if (this.deviceEnabled) {
            if (this.capMultiContractor) {
                return this.contractorId;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public int getDateType() throws JposException {
        mydebug("Jpos method called: getDateType()");
        if (this.deviceEnabled) {
            return this.dateType;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public int getFiscalReceiptStation() throws JposException {
        mydebug("Jpos method called: getFiscalReceiptStation()");
        if (this.deviceEnabled) {
            return this.fiscalReceiptStation;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public int getFiscalReceiptType() throws JposException {
        mydebug("Jpos method called: getFiscalReceiptType()");
        if (this.deviceEnabled) {
            return this.fiscalReceiptType;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public int getMessageType() throws JposException {
        mydebug("Jpos method called: getMessageType()");
        if (this.deviceEnabled) {
            return this.messageType;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public String getPostLine() throws JposException {
        mydebug("Jpos method called: getPostLine()");
        if (this.deviceEnabled) {
            if (this.capPostPreLine) {
                return this.postLine;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public String getPreLine() throws JposException {
        mydebug("Jpos method called: getPreLine()");
        if (this.deviceEnabled) {
            if (this.capPostPreLine) {
                return this.preLine;
            }
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public int getTotalizerType() throws JposException {
        mydebug("Jpos method called: getTotalizerType()");
        if (this.deviceEnabled) {
            return this.totalizerType;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(105);
    }

    @Override
    public void printRecCash(long amount) throws JposException {
        mydebug("Jpos method called: printRecCash(), arguments: " + amount);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    @Override
    public void printRecItemFuel(String fuelCode, long quantity, int priceDecimals, int amountDecimals, long unitPrice, String vatCode, long total, String description) throws JposException {
        mydebug("Jpos method called: printRecItemFuel(), arguments: " + fuelCode + "," + quantity + "," + priceDecimals + "," + amountDecimals + "," + unitPrice + "," + vatCode + "," + total + "," + description);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

    @Override
    public void printRecItemFuelVoid(String fuelCode, long quantity, int priceDecimals, long total) throws JposException {
        mydebug("Jpos method called: printRecItemFuelVoid(), arguments: " + fuelCode + "," + quantity + "," + priceDecimals + "," + total);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106);
    }
}
