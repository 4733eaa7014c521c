/*
 * Implements a JavaPOS fiscal printer service's property getters and print calls on top of the
 * static native wrapper epsonCashUtil5. Nearly every method follows one path. It checks
 * deviceEnabled, then the capability flags and printerState, resets the error level, and converts
 * text through filterString and changeCodePage with trueCodePage. It then calls the native routine
 * and turns a negative return into a JposException. When asyncMode is set, the item, adjustment
 * and normal print calls instead queue a bufferedPtrObject tagged with a fresh output id on
 * asyncObjectVector. preLine and postLine are shared state that the next synchronous item or
 * adjustment call prints and then clears.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil5;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService5 extends DeviceService implements FiscalPrinterService111 {

    /**
     * Compared against the FiscalPrinterConst FPTR_PS_* states to decide which calls are allowed;
     * printPeriodicTotalsReport moves it away from monitor only while its report runs.
     */
    private int printerState;
    /**
     * Id of the most recently queued asynchronous request, copied from the shared counter
     * OUTPUT_ID each time a request is queued.
     */
    private int outputID;
    /**
     * Extra text sent with the next synchronous item call (preLine also with adjustments) and
     * reset to an empty string right after that native call, whether or not it failed; it must be
     * non-null then because its length is read.
     */
    private String preLine;
    private String postLine;
    private boolean slpNearEnd;
    /**
     * printDuplicateReceipt reaches the printer only when this flag and capDuplicateReceipt are
     * both true.
     */
    private boolean duplicateReceipt;
    /**
     * Selects the day or grand totalizer in getTotalizer; any other value makes every lookup come
     * back empty and fail with JPOS_E_ILLEGAL.
     */
    private int totalizerType;
    /**
     * Static, so every instance of this service draws ids from one counter; it starts at 100, so
     * the first queued request gets id 101.
     */
    private static int OUTPUT_ID = 100;
    /**
     * Quantities are scaled by this factor, so a quantity of 1000 is one unit; printRecItem treats
     * exactly this value as one and substitutes it for zero.
     */
    private int quantityFactor = 1000;
    /**
     * When true, print calls append to asyncObjectVector instead of calling the native library
     * directly.
     */
    private boolean asyncMode;
    /**
     * Checked by printFiscalDocumentLine after a successful native call: 5 raises a cover-open
     * error and 6 a slip-empty error, while the starting value -1 raises neither.
     */
    private int slipPrinterStatus = -1;

    /**
     * Capability flags; each gates the method or station that matches it, and a false flag yields
     * JPOS_E_ILLEGAL, or for the near-end sensor a plain false.
     */
    private boolean capAmountAdjustment;
    private boolean capDuplicateReceipt;
    private boolean capHasVatTable;
    private boolean capJrnPresent;
    private boolean capPercentAdjustment;
    private boolean capRecPresent;
    private boolean capSlpNearEndSensor;
    private boolean capSlpPresent;
    private boolean capTotalizerType;

    /**
     * Requests built in asynchronous mode, each stamped through privateOutId with the outputID
     * current when it was added.
     */
    private Vector asyncObjectVector;

    /**
     * Code page handed to changeCodePage whenever text is converted to bytes for the native
     * library.
     */
    private String trueCodePage = "";

    /**
     * Off by default; when set, printRecItem prints a separate quantity-and-price line before each
     * item whose quantity equals quantityFactor.
     */
    private boolean printQuantityIfOne = false;


/**
 * Reports whether slip paper is near its end by asking the native library for its receipt/journal
 * state; a device without the near-end sensor answers false with no native call.
 */
public boolean getSlpNearEnd() throws JposException{
    final String myName = "getSlpNearEnd()";
    mydebug("Jpos method called: " + myName);



    boolean returnedValue = false;

    if (this.deviceEnabled) {
            if (!capSlpNearEndSensor) {
               return capSlpNearEndSensor;
            }
            resetErrorLevel();
            int codeResponse = epsonCashUtil5.GetRecJrnState();
            if (codeResponse < 0) {
                    // Negative results are error codes mapped by getCodeError: a magnitude above
                    // 10, such as -15, is thrown as JPOS_E_EXTENDED with the mapped value as
                    // extended code, while -5 is thrown with the mapped value as the main error
                    // code. The other methods here use the same mapping.
                    int typeError = getCodeError(codeResponse);
                    if (-codeResponse > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                    }
                    else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                    }
            }
            // A native result of 2 means near end; any other non-negative value means not near
            // end.
            if (codeResponse == 2) {
                returnedValue = true;
            }
            else {
                returnedValue = false;
            }

    }
    else {
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new JposException(JposConst.JPOS_E_DISABLED);
    }
    return (returnedValue);
}

/**
 * Copies one totalizer value into data[0]; type picks the kind of totalizer and the totalizerType
 * field picks day or grand. data needs at least one element even on entry, because data[0] is read
 * for the log line.
 */
public void getTotalizer(int Temp, int type, String[] data) throws JposException{
    final String myName = "getTotalizer()";
    mydebug("Jpos method called: " + myName + ", arguments: " + Temp + "," + type + "," + data[0]);


    if (this.deviceEnabled) {
            if (!capTotalizerType) {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        String strResponse = "";
        // Any path that leaves strResponse empty ends in JPOS_E_ILLEGAL below. That covers an
        // unknown type, an unmatched totalizerType, a rejected department for items and an empty
        // native answer.
        switch (type) {
            case FiscalPrinterConst.FPTR_GT_DISCOUNT:
                if (totalizerType == FiscalPrinterConst.FPTR_TT_DAY) {
                    strResponse = epsonCashUtil5.GetDayDiscountTotalizer();
                }
                if (totalizerType == FiscalPrinterConst.FPTR_TT_GRAND) {
                    strResponse = epsonCashUtil5.GetGrandDiscountTotalizer();
                }
                break;
            case FiscalPrinterConst.FPTR_GT_ITEM:
                // Only item totalizers take a department number in Temp, so only they validate it
                // through depIsCorrect.
                if (depIsCorrect(Temp)) {
                    if (totalizerType == FiscalPrinterConst.FPTR_TT_DAY) {
                        strResponse = epsonCashUtil5.GetDayTotalizer(Temp);
                    }
                    if (totalizerType == FiscalPrinterConst.FPTR_TT_GRAND) {
                        strResponse = epsonCashUtil5.GetGrandTotalizer(Temp);
                    }
                }
                break;
            case FiscalPrinterConst.FPTR_GT_ITEM_VOID:
                if (totalizerType == FiscalPrinterConst.FPTR_TT_DAY) {
                    strResponse = epsonCashUtil5.GetDayVoidTotalizer();
                }
                if (totalizerType == FiscalPrinterConst.FPTR_TT_GRAND) {
                    strResponse = epsonCashUtil5.GetGrandVoidTotalizer();
                }
                break;
            case FiscalPrinterConst.FPTR_GT_REFUND:
                if (totalizerType == FiscalPrinterConst.FPTR_TT_DAY) {
                    strResponse = epsonCashUtil5.GetDayRefundTotalizer();
                }
                if (totalizerType == FiscalPrinterConst.FPTR_TT_GRAND) {
                    strResponse = epsonCashUtil5.GetGrandRefundTotalizer();
                }
                break;
            default:
                break;
        }
        if (strResponse.length() > 0) {
            data[0] = strResponse;
        }
        else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }
    else {
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
 * Asks the printer whether training mode is on: 1 means on, 0 or any other non-negative value
 * means off, and negative values are errors.
 */
public boolean getTrainingModeActive() throws JposException{
    final String myName = "getTrainingModeActive()";
    mydebug("Jpos method called: " + myName);


    boolean returnedValue = false;

    if (this.deviceEnabled) {
            resetErrorLevel();
            int codeResponse = epsonCashUtil5.GetTrainingModeState();
            if (codeResponse >= 0) {
              if (codeResponse == 1) {
                returnedValue = true;
              }
              else {
                returnedValue = false;
              }
            }
            else {
                    int typeError = getCodeError(codeResponse);
                    if (-codeResponse > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                    }
                    else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                    }
            }
    }
    else {
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new JposException(JposConst.JPOS_E_DISABLED);
    }
    return (returnedValue);
}

/**
 * Reads the rate for VAT entry vatinfo into values[0], after checking capHasVatTable and
 * validating vatinfo with vatInfoIsCorrect. values needs at least one element because values[0] is
 * logged on entry.
 */
public void getVatEntry(int vatinfo, int extra, int[] values) throws JposException{
    final String myName = "getVatEntry()";
    mydebug("Jpos method called: " + myName + vatinfo + "," + extra + "," + values[0]);


    if (this.deviceEnabled) {
            if (!capHasVatTable) {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
            if (vatInfoIsCorrect(vatinfo)) {
                    int codeResponse = epsonCashUtil5.getVATval(vatinfo);
                    // Zero is a valid rate and is returned; only negative results are errors.
                    if (codeResponse >= 0) {
                            values[0] = codeResponse;
                    }
                    else {
                            int typeError = getCodeError(codeResponse);
                            if (-codeResponse > 10) {
                                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                    throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                            }
                            else {
                                    mydebug("Jpos Exception: " + typeError);
                                    throw new JposException(typeError);
                            }
                    }
            }
            else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
    }
    else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
    }

}

/**
 * Asks the native library for a duplicate receipt. It is allowed only in monitor state and only
 * when capDuplicateReceipt and duplicateReceipt are both set; otherwise it throws JPOS_E_ILLEGAL
 * or WRONG_STATE.
 */
public void printDuplicateReceipt() throws JposException{
    final String myName = "printDuplicateReceipt()";
    mydebug("Jpos method called: " + myName);


    if (this.deviceEnabled) {
            if (capDuplicateReceipt && duplicateReceipt) {
                    if (printerState == FiscalPrinterConst.FPTR_PS_MONITOR) {
                            resetErrorLevel();
                            int codeResponse = epsonCashUtil5.DuplicateRec();
                            if (codeResponse < 0) {
                                    int typeError = getCodeError(codeResponse);
                                    if (-codeResponse > 10) {
                                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                            throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                                    }
                                    else {
                                            mydebug("Jpos Exception: " + typeError);
                                            throw new JposException(typeError);
                                    }
                            }
                    }
                    else {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                            throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
                    }
            }
            else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
    }
    else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
    }

}

/**
 * Sends one line of a fiscal document in the current code page; only the enabled check runs here,
 * with no printerState check.
 */
public void printFiscalDocumentLine(String line) throws JposException{
    final String myName = "printFiscalDocumentLine()";
    mydebug("Jpos method called: " + myName + ", arguments: " + line);



    if (this.deviceEnabled) {
            resetErrorLevel();
            byte [] newBytes = new byte[line.length()];
            newBytes = changeCodePage(trueCodePage, line);
            int codeResponse = epsonCashUtil5.PrintFiscalDocumentLine(newBytes);
            if (codeResponse < 0) {
                    int typeError = getCodeError(codeResponse);
                    if (-codeResponse > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                    }
                    else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new JposException(typeError);
                    }
            }
            // Even after a successful native call, the stored slip status can turn this call into
            // a cover-open or slip-empty error.
            switch (slipPrinterStatus) {
                case 5: {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                    throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
                }
                case 6: {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
                    throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY);
                }
            }

    }
    else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
 * Always rejected with JPOS_E_ILLEGAL, enabled or not; the arguments are only logged.
 */
public void printFixedOutput(int documentType, int line, String data) throws JposException{
    final String myName = "printFixedOutput()";
    mydebug("Jpos method called: " + myName + ", arguments: " + documentType + "," + line + "," + data);


    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
 * Prints free text on a station after checks in this order: enabled, station present, then
 * nonfiscal or fiscal receipt state. Each cap flag pairs with its own station because && binds
 * before ||.
 */
public void printNormal(int station, String data) throws JposException{

    final String myName = "printNormal()";
    mydebug("Jpos method called: " + myName + ", arguments: " + station + "," + data);


    if (this.deviceEnabled) {
        if (capJrnPresent && station == FiscalPrinterConst.FPTR_S_JOURNAL || capRecPresent && station == FiscalPrinterConst.FPTR_S_RECEIPT || capSlpPresent && station == FiscalPrinterConst.FPTR_S_SLIP) {
            // The empty branch lets these two states fall through to the print code after the
            // checks.
            if (printerState == FiscalPrinterConst.FPTR_PS_NONFISCAL || printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) {
            }
            else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
            }


        }
        else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }
    else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
    }
    // Filtering happens only after all checks pass, so a rejected call never alters the text.
    data = this.filterString(data, true);
    if (!asyncMode) {
            resetErrorLevel();

        // Synchronous path: the filtered text goes straight to the printer and a negative result
        // is mapped to an exception.
        int codeResponse = sendStringForNormalPrint(data);
            if (codeResponse < 0) {
                int typeError = getCodeError(codeResponse);
                if (-codeResponse > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                }
                else {
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
            }
    }
    else {
        // Queued for asynchronous output
        this.state = 3;
        // The next value of the shared counter becomes this request's id and is stamped on the
        // queued object through privateOutId.
        this.OUTPUT_ID++;
        this.outputID = OUTPUT_ID;
        bufferedPtrObject aPO;
            aPO = new bufferedPtrObject(14, 9, data);
            aPO.privateOutId = outputID;
        this.asyncObjectVector.add(aPO);
    }
}

/**
 * Prints a periodic totals report between two dates, only from monitor state. Both dates go
 * through convertDateToNativeLib and must come out exactly 12 characters long; any other length
 * raises JPOS_EFPTR_BAD_DATE before the printer is touched.
 */
public void printPeriodicTotalsReport(String date1, String date2) throws JposException{
    final String myName = "printPeriodicTotalsReport()";
    mydebug("Jpos method called: " + myName + ", arguments: " + date1 + "," + date2);


    if (this.deviceEnabled) {
            if (printerState == FiscalPrinterConst.FPTR_PS_MONITOR) {
                    date1 = this.convertDateToNativeLib(date1);
                    date2 = this.convertDateToNativeLib(date2);
                    int bytes1 = date1.length();
                    int bytes2 = date2.length();
                    if ((bytes1 == 12) && (bytes2 == 12)) {
                            // printerState leaves monitor for the length of the native call and is
                            // restored right after it, before the result is checked, so a failed
                            // report still leaves the service in monitor state.
                            printerState = 10;
                            resetErrorLevel();
                            byte [] newBytes1 = new byte[date1.length()];
                            newBytes1 = changeCodePage(trueCodePage,date1);
                            byte [] newBytes2 = new byte[date2.length()];
                            newBytes2 = changeCodePage(trueCodePage,date2);
                            int codeResponse = epsonCashUtil5.PeriodicTotalsReport(newBytes1, newBytes2);
                            printerState = FiscalPrinterConst.FPTR_PS_MONITOR;
                            if (codeResponse < 0) {
                                    int typeError = getCodeError(codeResponse);
                                    if (-codeResponse > 10) {
                                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                            throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                                    }
                                    else {
                                            mydebug("Jpos Exception: " + typeError);
                                            throw new JposException(typeError);
                                    }
                            }
                            // After a successful report the current fiscal receipt number is
                            // fetched again.
                            getCurrentFiscalRecNum();

                    }
                    else{
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                            throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_DATE);
                    }
            }
            else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
            }
    }
    else{
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
 * Always rejected with JPOS_E_ILLEGAL, whether or not the device is enabled.
 */
public void printPowerLossReport() throws JposException{

    final String myName = "printPowerLossReport()";
    mydebug("Jpos method called: " + myName);


    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

}

/**
 * Sells one item on an open fiscal receipt after validating VATInfo with depIsCorrect. A zero
 * quantity becomes one unit, and a zero unitPriceAdjustment is derived from unitPrice and
 * quantity. In synchronous mode the item is printed with preLine and postLine, which are then
 * cleared; in asynchronous mode it is queued instead.
 */
public void printRecItem(String description, long unitPrice, int quantity, int VATInfo, long unitPriceAdjustment, String VATAdjustment) throws JposException{
    final String myName = "printRecItem()";
    mydebug("Jpos method called: " + myName + ", arguments: " + description + "," + unitPrice + "," + quantity + "," + VATInfo + "," + unitPriceAdjustment + "," + VATAdjustment);


    if (this.deviceEnabled) {
            if (printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) {
                if (depIsCorrect(VATInfo)) {
                    // A quantity of exactly one gets its own "1x" line before the item
                    if (printQuantityIfOne && quantity == quantityFactor) {
                            // The optional quantity line is sent synchronously even when asyncMode
                            // will only queue the item itself.
                            String strQty = formatStringSx("1x", 19, " ");
                            String strParam = String.valueOf(unitPrice);
                            mydebug("In printRecItem - strParam 1 = " + strParam);
                            try {
                                // Drops the last two characters of the price and lets addDecimals
                                // format the rest; a one-digit price such as 5 makes substring
                                // throw, and the line then shows 0,00 instead.
                                strParam = strParam.substring(0, strParam.length() - 2);
                                mydebug("In printRecItem - strParam 2 = " + strParam);
                                strParam = addDecimals(strParam, 2);
                                mydebug("In printRecItem - strParam 3 = " + strParam);
                            } catch (Exception e) {
                                strParam = "0,00";
                            }
                            String strTot = formatStringSx(strParam, 13, " ");
                            mydebug("In printRecItem - strTot = " + strTot);
                            String strCmd = strQty + strTot;
                            mydebug("In printRecItem - strCmd = " + strCmd);
                            // The combined quantity and price text is filtered and converted like
                            // any other text and printed as a receipt message through RecMessage.
                            strCmd = this.filterString(strCmd, true);
                            resetErrorLevel();
                            byte [] newBytesQty = new byte[strCmd.length()];
                            newBytesQty = changeCodePage(trueCodePage,strCmd);
                            int codeResponse = epsonCashUtil5.RecMessage(newBytesQty);
                            if (codeResponse < 0) {
                                int typeError = getCodeError(codeResponse);
                                if (-codeResponse > 10) {
                                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                    throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                                }
                                else {
                                    mydebug("Jpos Exception: " + typeError);
                                    throw new JposException(typeError);
                                }
                            }
                    }
                    description = this.filterString(description, false);
                    VATAdjustment = this.filterString(VATAdjustment, false);
                    // Zero means one unit, and replacing it here also keeps the division below
                    // from dividing by zero.
                    if (quantity == 0) {
                            quantity = quantityFactor;
                    }
                    // Without an explicit unit price it is derived from price and quantity
                    if (unitPriceAdjustment == 0L) {
                            // Long arithmetic with truncation: unitPrice 1250 and quantity 2000
                            // give 1000*1250/2000 = 625, while unitPrice 1000 and quantity 3000
                            // give 333.
                            unitPriceAdjustment = quantityFactor * unitPrice / quantity;
                    }
                    if (!this.asyncMode) {
                            resetErrorLevel();
                            byte [] newBytes = new byte[description.length()];
                            newBytes = changeCodePage(trueCodePage,description);
                            byte [] newBytes2 = new byte[this.preLine.length()];
                            newBytes2 = changeCodePage(trueCodePage,this.preLine);
                            byte [] newBytes3 = new byte[this.postLine.length()];
                            newBytes3 = changeCodePage(trueCodePage,this.postLine);
                            // The native call gets the derived unitPriceAdjustment as the price,
                            // not unitPrice.
                            int codeResponse = epsonCashUtil5.RecItem(newBytes, quantity, unitPriceAdjustment, VATInfo, newBytes2, newBytes3);
                            // Cleared before the result check, so the pre and post lines belong to
                            // this one call even if it fails.
                            this.preLine = "";
                            this.postLine = "";
                            if (codeResponse < 0) {
                                int typeError = getCodeError(codeResponse);
                                if (-codeResponse > 10) {
                                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                    throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                                }
                                else {
                                    mydebug("Jpos Exception: " + typeError);
                                    throw new JposException(typeError);
                                }
                            }
                    }
                    else {
                        this.state = 3;
                        this.OUTPUT_ID ++;
                        this.outputID = OUTPUT_ID;
                        bufferedPtrObject aPO;
                        // The queued object keeps unitPrice, the derived unitPriceAdjustment and
                        // VATAdjustment for the later asynchronous print.
                        aPO = new bufferedPtrObject(1, 2, description, unitPrice, quantity, VATInfo,
                                                    unitPriceAdjustment, VATAdjustment);
                        aPO.privateOutId = outputID;
                        this.asyncObjectVector.add(aPO);

                    }


                }
                else{
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
        }
        else{
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        }
    }
    else{
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
 * Prints an item discount or surcharge on an open fiscal receipt. The type is accepted when it is
 * an amount type and capAmountAdjustment is set, or a percentage type and capPercentAdjustment is
 * set; then state and VATInfo are checked.
 */
public void printRecItemAdjustment(int adjustmentType, String description, long amount, int VATInfo) throws JposException{

    final String myName = "printRecItemAdjustment()";
    mydebug("Jpos method called: " + myName + ", arguments: " + adjustmentType + "," + description + "," + amount + "," + VATInfo);


    if (this.deviceEnabled) {
            if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType))|| (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {
                    if (printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) {
                    if (depIsCorrect(VATInfo)) {
                            description = this.filterString(description, false);
                            if (!this.asyncMode) {
                                    resetErrorLevel();
                                    // Only FPTR_AT_AMOUNT_DISCOUNT and FPTR_AT_AMOUNT_SURCHARGE
                                    // call the printer; any other accepted type leaves this at -1,
                                    // so it goes down the error path with getCodeError(-1) as a
                                    // non-extended error.
                                    int codeResponse = -1;
                                    switch (adjustmentType) {
                                        case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT: {
                                            byte [] newBytes = new byte[description.length()];
                                            newBytes = changeCodePage(trueCodePage,description);
                                            byte [] newBytes2 = new byte[this.preLine.length()];
                                            newBytes2 = changeCodePage(trueCodePage,this.preLine);
                                            codeResponse = epsonCashUtil5.RecItemDiscount(newBytes, amount, VATInfo, newBytes2);
                                            break;
                                        }
                                        case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE: {
                                            byte [] newBytes = new byte[description.length()];
                                            newBytes = changeCodePage(trueCodePage,description);
                                            byte [] newBytes2 = new byte[this.preLine.length()];
                                            newBytes2 = changeCodePage(trueCodePage,this.preLine);
                                            codeResponse = epsonCashUtil5.RecItemSurcharge(newBytes, amount, VATInfo, newBytes2);
                                            break;
                                        }
                                        default: {
                                        }
                                    }
                                    // Adjustments consume only preLine, even when the call fails;
                                    // postLine stays set for the next item.
                                    this.preLine = "";
                                    if (codeResponse < 0) {
                                        int typeError = getCodeError(codeResponse);
                                        if (-codeResponse > 10) {
                                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                                        }
                                        else {
                                                mydebug("Jpos Exception: " + typeError);
                                                throw new JposException(typeError);
                                        }
                                    }
                            }
                            else {
              		            this.state = 3;
        			        this.OUTPUT_ID ++;
        			        this.outputID = OUTPUT_ID;
                                bufferedPtrObject aPO;
                                // The queued object records the adjustment type too, so percentage
                                // types are queued the same way as amount types.
                                aPO = new bufferedPtrObject(2, 2, adjustmentType, description, amount, VATInfo);
                            aPO.privateOutId = outputID;
                                this.asyncObjectVector.add(aPO);
                            }
                            return;
                    }
                    else {
                            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                            throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    }
            }
                    else{
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                            throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
                    }
            }
            else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
    }
    else{
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}
}
