/*
 * Implements part of a JavaPOS fiscal printer service by turning each call into native calls on
 * epsonCashUtil6. Each working method first checks deviceEnabled, then the capability flags and
 * the printerState field. It passes text through filterString and changeCodePage, and turns a
 * negative native return into a JposException. Receipt and normal printing either call the native
 * layer at once or, when asyncMode is set, mark the service busy, stamp a new output ID from the
 * shared static counter and queue a bufferedPtrObject on asyncObjectVector. preLine and postLine
 * hold text that the next synchronous item call sends and then clears.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil6;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Holds the capability flags, printer state and pending text that the methods below read and
 * update between calls.
 */
public class fiscalPrinterService6 extends DeviceService implements FiscalPrinterService111
{
    /**
     * Static, so every instance in the JVM shares this counter; each queued async request
     * pre-increments it, so the first queued output gets 101.
     */
    private static int OUTPUT_ID = 100;
    /**
     * Capability flags: methods check the matching flag before touching the printer and answer
     * JPOS_E_ILLEGAL when it is false, except the near-end query, which just returns false.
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
     * Must be true, together with capDuplicateReceipt, for printDuplicateReceipt to reach the
     * printer.
     */
    private boolean duplicateReceipt;
    private boolean slpNearEnd;
    /**
     * Chooses, in printNormal, printRecItem and printRecItemAdjustment, between a direct native
     * call and queuing a bufferedPtrObject.
     */
    private boolean asyncMode;
    /**
     * ID of the most recently queued async request, copied from OUTPUT_ID at queue time.
     */
    private int outputID;
    /**
     * Gates calls: 1 for duplicate receipts and periodic reports, 2 for items and adjustments, 2
     * or 9 for normal printing; printPeriodicTotalsReport sets it to 10 only while its native call
     * runs.
     */
    private int printerState;
    /**
     * As the comment in getTotalizer says, 2 selects day and 4 grand totalizers; any other value
     * leaves getTotalizer with no result and so JPOS_E_ILLEGAL.
     */
    private int totalizerType;
    /**
     * Both lines are sent with the next synchronous item; after that call, postLine is reset to
     * empty, and preLine is reset after an item or adjustment.
     */
    private String postLine = "";
    private String preLine = "";
    /**
     * Quantities are scaled by this factor: printRecItem treats a quantity equal to it as one unit
     * and uses it to derive the unit price.
     */
    private int quantityFactor = 1000;
    /**
     * Starts at -1 and is only read here; printFiscalDocumentLine raises an error only for 5
     * (cover open) or 6 (paper empty).
     */
    private int slipPrinterStatus = -1;
    private Vector asyncObjectVector = null;
    /**
     * Target code page passed to changeCodePage for every string turned into bytes before a native
     * call.
     */
    private String trueCodePage = "";
    /**
     * When set, printRecItem prints an extra "1x" line before an item whose quantity equals
     * quantityFactor.
     */
    private boolean printQuantityIfOne = false;

    public boolean getSlpNearEnd() throws JposException
    {
        mydebug("Jpos method called: getSlpNearEnd()");
        if(deviceEnabled) // Check if device is opened and enabled.
        {
            // Without a near-end sensor the method returns false at once and never queries the
            // printer.
            if (!capSlpNearEndSensor) return capSlpNearEndSensor;

            resetErrorLevel();
            int codeResponse = epsonCashUtil6.GetRecJrnState();
            // A negative code is mapped by getCodeError; if its magnitude exceeds 10, e.g. -25,
            // the mapped value becomes the extended code under JPOS_E_EXTENDED, while e.g. -3
            // throws with the mapped value as the main code; the other methods repeat this
            // pattern.
            if(codeResponse < 0) // The driver has responded with an error.
            {
                int typeError = getCodeError(codeResponse);
                int cRes = -codeResponse;
                if(cRes > 10)
                {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                }
                else
                {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            }
            // it answered fine.
            boolean slpNearEnd = false;
            // Only a state value of 2 counts as near end; 0, 1 or any other non-negative value
            // gives false.
            if (codeResponse==2) slpNearEnd = true;
            return slpNearEnd;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    public void getTotalizer(int dep, int totalizer, String[] totals) throws JposException
    {
        // totals[0] is read for logging, so totals must be a non-null array with at least one
        // element even though it is an output parameter.
        mydebug("Jpos method called: getTotalizer(), arguments: " + dep + "," + totalizer + "," + totals[0]);

        if(deviceEnabled) // Check if device is opened and enabled.
        {
            // Without capTotalizerType the call fails before any totalizer is read.
            if (!capTotalizerType)
            {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
            String strResponse="";
            // totalizerType 2 = day totalizers, 4 = grand totalizers
            switch (totalizer)
            {
                case 3: // discount
                    if (totalizerType==2)         strResponse = epsonCashUtil6.GetDayDiscountTotalizer();
                    if (totalizerType==4)         strResponse = epsonCashUtil6.GetGrandDiscountTotalizer();
                    break;

                case 5: // item
                     // Verify it's correct department
                    if (depIsCorrect(dep))
                    {
                        if (totalizerType==2)         strResponse = epsonCashUtil6.GetDayTotalizer(dep);
                        if (totalizerType==4)         strResponse = epsonCashUtil6.GetGrandTotalizer(dep);
                    }
                    break;

                case 6: // void
                   if (totalizerType==2)         strResponse = epsonCashUtil6.GetDayVoidTotalizer();
                    if (totalizerType==4)         strResponse = epsonCashUtil6.GetGrandVoidTotalizer();
                  break;

                case 8: // refund
                   if (totalizerType==2)         strResponse = epsonCashUtil6.GetDayRefundTotalizer();
                    if (totalizerType==4)         strResponse = epsonCashUtil6.GetGrandRefundTotalizer();
                  break;

                default:
                    break;
            }
            // An empty result covers several cases: a totalizer other than 3, 5, 6 or 8, a bad
            // department, a totalizerType other than 2 or 4, or an empty native answer; all become
            // JPOS_E_ILLEGAL.
            if (strResponse.length()>0) totals[0] = strResponse;
            else
            {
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

    public boolean getTrainingModeActive() throws JposException
    {
        mydebug("Jpos method called: getTrainingModeActive()");
        if(deviceEnabled) // Check if device is opened and enabled.
        {
            resetErrorLevel();
            int codeResponse = epsonCashUtil6.GetTrainingModeState();
            if(codeResponse < 0) // The driver has responded with an error.
            {
                int typeError = getCodeError(codeResponse);
                int cRes = -codeResponse;
                if(cRes > 10)
                {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                }
                else
                {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            }
            // it answered fine.
            boolean trainingModeActive = false;
            // Only a state of 1 means training mode; 0 or any other non-negative state means
            // inactive.
            if (codeResponse==1) trainingModeActive = true;
            return trainingModeActive;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    public void getVatEntry(int vatInfo, int vatOption, int[] values) throws JposException
    {
        // values[0] is read for logging, so values must have at least one element.
        mydebug("Jpos method called: getVatEntry()" + vatInfo + "," + vatOption + "," + values[0]);
        if(deviceEnabled) // Check if device is opened and enabled.
        {
            // Both checks run before the printer is contacted, so an unsupported table or bad
            // vatInfo never reaches the native layer.
            if (!capHasVatTable || !vatInfoIsCorrect(vatInfo))
            {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
            // The VAT value comes back as the return code itself, so it is accepted only when
            // non-negative.
            int codeResponse = epsonCashUtil6.getVATval(vatInfo);
            if(codeResponse < 0) // The driver has responded with an error.
            {
                int typeError = getCodeError(codeResponse);
                int cRes = -codeResponse;
                if(cRes > 10)
                {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                }
                else
                {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            }
            // values[0] is written only on success; on error it keeps whatever the caller put
            // there.
            values[0] = codeResponse;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    public void printDuplicateReceipt() throws JposException
    {
        mydebug("Jpos method called: printDuplicateReceipt()");
        if(deviceEnabled) // Check if device is opened and enabled.
        {
            if (!capDuplicateReceipt || !duplicateReceipt)
            {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }

            // Duplicates are only allowed in state 1; any other state gives extended code 207
            // (WRONG_STATE).
            if(printerState == 1)
            {
                resetErrorLevel();
                // Sent synchronously whatever asyncMode says.
                int codeResponse = epsonCashUtil6.DuplicateRec();
                if(codeResponse < 0) // The driver has responded with an error.
                {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if(cRes > 10)
                    {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                        throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                    }
                    else
                    {
                        mydebug("Jpos Exception: "+typeError);
                        throw new JposException(typeError);
                    }
                }
                // it answered fine.
            }
            else
            {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
            }
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    public void printFiscalDocumentLine(String line) throws JposException
    {
        mydebug("Jpos method called: printFiscalDocumentLine(), arguments: "+line);
        if(deviceEnabled) // Check if device is opened and enabled.
        {
            resetErrorLevel();
            byte[] newBytes1 = new byte[line.length()];
            newBytes1 = changeCodePage(trueCodePage,line);
            // Sent straight to the native layer whatever asyncMode says, and no printerState check
            // is made for document lines.
            int codeResponse = epsonCashUtil6.PrintFiscalDocumentLine(newBytes1);
            if(codeResponse < 0) // The driver has responded with an error.
            {
                int typeError = getCodeError(codeResponse);
                int cRes = -codeResponse;
                if(cRes > 10)
                {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                }
                else
                {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            }
            // it answered fine.
            switch (slipPrinterStatus)
            {
                case 5: // slip cover open
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                    throw new JposException(JposConst.JPOS_E_EXTENDED, 201);
                case 6: // slip paper empty
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
                    throw new JposException(JposConst.JPOS_E_EXTENDED, 204);
            }
            return;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /**
     * Always fails with JPOS_E_ILLEGAL, even on a disabled device, since deviceEnabled is not
     * checked.
     */
    public void printFixedOutput(int station, int format, String text) throws JposException
    {
        mydebug("Jpos method called: printFixedOutput(), arguments: " + station + "," + format + "," + text);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void printNormal(int station, String text) throws JposException
    {
        mydebug(
                "Jpos method called: printNormal(), arguments: " + station + "," + text);
        if(deviceEnabled) // Check if device is opened and enabled.
        {
            // stations: 1 = journal, 2 = receipt, 4 = slip
            if((!capJrnPresent || station != 1) &&
               (!capRecPresent || station != 2) &&
               (!capSlpPresent || station != 4))
            {
                // Reached when station matches no present station: station 2 with capRecPresent
                // true makes the middle clause false and passes, while station 3, or 4 without a
                // slip, makes all three clauses true.
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }

            // Normal printing needs state 9 or 2; otherwise extended code 207.
            if((printerState != 9) && (printerState != 2))
            {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
            }
            // Filtering happens before the mode branch, so both the direct call and the queued
            // object get the filtered text.
            text = filterString(text, true);
            if(!asyncMode)   // I am in sync mode
            {
                resetErrorLevel();
                int codeResponse = sendStringForNormalPrint(text);
                if(codeResponse < 0) // The driver has responded with an error.
                {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if(cRes > 10)
                    {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                        throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                    }
                    else
                    {
                        mydebug("Jpos Exception: "+typeError);
                        throw new JposException(typeError);
                    }
                }
            }
            else // I am in async mode
            {
                state = JposConst.JPOS_S_BUSY;
                OUTPUT_ID++;
                outputID = OUTPUT_ID;

                // asyncObjectVector starts null, so async mode needs it to have been assigned
                // before this add runs.
                bufferedPtrObject aPO = new bufferedPtrObject(14, 9, text);
                aPO.privateOutId = outputID;
                asyncObjectVector.add(aPO);
            }
            return;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    public void printPeriodicTotalsReport(String dateFrom, String dateTo) throws JposException
    {
        mydebug("Jpos method called: printPeriodicTotalsReport(), arguments: " + dateFrom + "," + dateTo);

        if(deviceEnabled) // Check if device is opened and enabled.
        {
            // Reports only from state 1.
            if (printerState != 1)
            {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
            }

            String date1 = convertDateToNativeLib(dateFrom);
            String date2 = convertDateToNativeLib(dateTo);
            // Each converted date must be exactly 12 characters; otherwise extended code 219
            // (BAD_DATE) is thrown before printerState changes.
            if ((date1.length()!=12) || (date2.length()!=12))
            {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED, 219);
            }
            printerState = 10;
            resetErrorLevel();
            byte[] newBytes1 = new byte[date1.length()];
            newBytes1 = changeCodePage(trueCodePage,date1);
            byte[] newBytes2 = new byte[date2.length()];
            newBytes2 = changeCodePage(trueCodePage,date2);
            int codeResponse = epsonCashUtil6.PeriodicTotalsReport(newBytes1, newBytes2);
            // Reset to 1 before the error check, so a failed report still leaves state 1 rather
            // than 10.
            printerState = 1;
            // On success the current fiscal record number is refreshed through
            // getCurrentFiscalRecNum before returning.
            if(codeResponse < 0) // The driver has responded with an error.
            {
                int typeError = getCodeError(codeResponse);
                int cRes = -codeResponse;
                if(cRes > 10)
                {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                }
                else
                {
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            }

            // If it printed update the current record number
            getCurrentFiscalRecNum();
            return;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }        
    }

    /**
     * Like printFixedOutput, always JPOS_E_ILLEGAL with no enable check.
     */
    public void printPowerLossReport() throws JposException
    {
        mydebug("Jpos method called: printPowerLossReport()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void printRecItem(String description, long price, int quantity, int dep, long unitPrice, String extraLine) throws JposException
    {
        mydebug("Jpos method called: printRecItem(), arguments: " + description + "," + price + "," + quantity + "," + dep + "," + unitPrice + "," + extraLine);
        if(deviceEnabled) // Check if device is opened and enabled.
        {
            // Items are accepted only in state 2.
            if (printerState != 2)
            {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
            }
            if (!depIsCorrect(dep)) // Verify it's correct department
            {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
            // Compared with the raw quantity, before the zero default below, so quantity 0 does
            // not print the "1x" line even though it is later treated as one unit.
            if (printQuantityIfOne && quantity == quantityFactor)
            {
                String strQty = "1x";

                String strTot = "";
                String strCmd = "";
                String strParam = "";
                strQty = formatStringSx(strQty,19," ");
                // The last two characters are cut from the price string before addDecimals with 2:
                // price 12345 gives "12345", then "123".
                strParam = String.valueOf(price);
                mydebug("In printRecItem - strParam 1 = " + strParam);
                try
                {
                    strParam = strParam.substring(0,strParam.length()-2);
                    mydebug("In printRecItem - strParam 2 = " + strParam);
                    strParam = addDecimals(strParam,2);
                    mydebug("In printRecItem - strParam 3 = " + strParam);
                }
                catch (Exception e)
                {
                    // A price string shorter than two characters, such as for price 5, makes
                    // substring throw, so the total shown falls back to "0,00".
                    strParam = "0,00";
                }
                strTot = formatStringSx(strParam,13," ");
                mydebug("In printRecItem - strTot = " + strTot);
                // The quantity part and the total part form one line sent through RecMessage
                // before the item itself.
                strCmd = strQty + strTot;
                mydebug("In printRecItem - strCmd = " + strCmd);
                strCmd = filterString(strCmd, true);
                resetErrorLevel();
                byte[] newBytes;
                newBytes = new byte[strCmd.length()];
                newBytes = changeCodePage(trueCodePage,strCmd);
                // Printed at once even in async mode, since this block runs before the async
                // branch.
                int codeResponse = epsonCashUtil6.RecMessage(newBytes);
                if(codeResponse < 0) // The driver has responded with an error.
                {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if(cRes > 10)
                    {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                        throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                    }
                    else
                    {
                        mydebug("Jpos Exception: "+typeError);
                        throw new JposException(typeError);
                    }
                }
                // it answered fine.
            }

            description = filterString(description, false);
            extraLine = filterString(extraLine, false);


            // Quantity 0 means one unit: it becomes 1000, which also keeps the division below from
            // dividing by zero.
            if (quantity==0) quantity = quantityFactor;


            // Derived with long integer division: price 2500 and quantity 2000 give 1000*2500/2000
            // = 1250; price 1000 and quantity 3000 give 333, the remainder dropped.
            if  (unitPrice==0) unitPrice = (quantityFactor*price) / quantity;


            if(!asyncMode)   // I am in sync mode
            {
                resetErrorLevel();
                byte[] newBytes1;
                newBytes1 = new byte[description.length()];
                newBytes1 = changeCodePage(trueCodePage,description);
                byte[] newBytes2;
                newBytes2 = new byte[preLine.length()];
                newBytes2 = changeCodePage(trueCodePage,preLine);
                byte[] newBytes3 = new byte[postLine.length()];
                newBytes3 = changeCodePage(trueCodePage,postLine);
                int codeResponse = epsonCashUtil6.RecItem(newBytes1, quantity, unitPrice, dep, newBytes2, newBytes3);
                // Cleared right after the native call and before the error check, so the pending
                // lines are used up even when the item fails.
                preLine = "";
                postLine = "";
                if(codeResponse < 0) // The driver has responded with an error.
                {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if(cRes > 10)
                    {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                        throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                    }
                    else
                    {
                        mydebug("Jpos Exception: "+typeError);
                        throw new JposException(typeError);
                    }
                }
            }
            else // I am in async mode
            {
                // The queued request carries the already defaulted quantity and unitPrice; preLine
                // and postLine are neither queued nor cleared on this path.
                state = JposConst.JPOS_S_BUSY;
                OUTPUT_ID++;
                outputID = OUTPUT_ID;

                bufferedPtrObject aPO = new bufferedPtrObject(1, 2, description, price, quantity, dep, unitPrice, extraLine);
                aPO.privateOutId = outputID;
                asyncObjectVector.add(aPO);
            }
            return;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    public void printRecItemAdjustment(int adjustmentType, String description, long amount, int dep) throws JposException
    {
        mydebug("Jpos method called: printRecItemAdjustment(), arguments: " + adjustmentType + "," + description + "," + amount + "," + dep);
        if(deviceEnabled) // Check if device is opened and enabled.
        {
            // Accepted if amount adjustments are supported and the type passes
            // amountAdjustmentTypeIsCorrect, or percent ones are and it passes
            // percentageAdjustmentTypeIsCorrect; this runs before the state check, so a bad type
            // gets ILLEGAL in any state.
            if (!(capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) && !(capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)))
            {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
            if (printerState != 2)
            {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
            }
            // Verify it's correct department
            if (!depIsCorrect(dep))
            {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }

            description = filterString(description, false);

            if(!asyncMode)   // I am in sync mode
            {
                resetErrorLevel();
                // Starts at -1 so a type other than 1 or 2 falls through the switch into the error
                // path: getCodeError(-1), magnitude 1, a plain JposException.
                int codeResponse = -1;
                switch (adjustmentType)
                {
                  case 1: // amount discount
                      byte[] newBytes1 = new byte[description.length()];
                      newBytes1 = changeCodePage(trueCodePage,description);
                      byte[] newBytes2 = new byte[preLine.length()];
                      newBytes2 = changeCodePage(trueCodePage,preLine);
                      // Discounts and surcharges send preLine only; postLine is left for the next
                      // item.
                      codeResponse = epsonCashUtil6.RecItemDiscount(newBytes1, amount, dep, newBytes2);
                      break;
                  case 2: // amount surcharge
                      newBytes1 = new byte[description.length()];
                      newBytes1 = changeCodePage(trueCodePage,description);
                      newBytes2 = new byte[preLine.length()];
                      newBytes2 = changeCodePage(trueCodePage,preLine);
                      codeResponse = epsonCashUtil6.RecItemSurcharge(newBytes1, amount, dep, newBytes2);
                      break;
                  default:
                      break;
                }
                // preLine is cleared whatever the outcome, before the error check.
                preLine = "";
                if(codeResponse < 0) // The driver has responded with an error.
                {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;
                    if(cRes > 10)
                    {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                        throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
                    }
                    else
                    {
                        mydebug("Jpos Exception: "+typeError);
                        throw new JposException(typeError);
                    }
                }
                // it answered fine.
            }
            else // I am in async mode
            {
                state = JposConst.JPOS_S_BUSY;
                OUTPUT_ID++;
                outputID = OUTPUT_ID;

                // The queued adjustment keeps type, description, amount and dep; preLine stays
                // pending on this path.
                bufferedPtrObject aPO = new bufferedPtrObject(2, 2, adjustmentType, description, amount, dep);
                aPO.privateOutId = outputID;
                asyncObjectVector.add(aPO);
            }
            return;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

}
