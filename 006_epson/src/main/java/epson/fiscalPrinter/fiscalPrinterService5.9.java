/*
 * Drives a fiscal printer through a JavaPOS service built on DeviceService. It forwards the Z
 * report, printer reset, date, header and trailer lines, POS ID and VAT settings to static calls
 * in epsonCashUtil5, and turns their negative return codes into JposException. Most commands first
 * need the device to be enabled. Setup commands also need the fiscal day to be closed, and any
 * text is encoded with changeCodePage and the trueCodePage field before it reaches the native
 * layer. Capability flags, line counts and the printerState field decide which calls are accepted,
 * and several receipt operations always reject with JPOS_E_ILLEGAL. For country code "03", a Z
 * report is followed by saving EJ files.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil5;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService5 extends DeviceService implements FiscalPrinterService111 {

    /**
     * Capability flags read by the methods below. Where a flag gates a setter or a property
     * getter, a false value makes that call throw JPOS_E_ILLEGAL (106). The getCap methods return
     * these flags without checking whether the device is enabled.
     */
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
    /**
     * Stored only by setCheckTotal and setDuplicateReceipt, and only when capCheckTotal or
     * capDuplicateReceipt allows it.
     */
    private boolean checkTotal;
    private boolean duplicateReceipt;
    /**
     * Written on every setFlagWhenIdle call. When it is set true while the service state is idle
     * (2), an idle status event is queued at once.
     */
    private boolean flagWhenIdle;
    /**
     * setAsyncMode can only change this from true to false, and only when asyncObjectVector is
     * empty; a request to turn it on while it is off is rejected.
     */
    private boolean asyncMode;
    /**
     * Zero means power reporting is unavailable, and setPowerNotify then refuses the enabled value
     * 1.
     */
    private int capPowerReporting;
    /**
     * numHeaderLines, numTrailerLines and numVatRates are inclusive upper bounds for the 1-based
     * line and option numbers checked in setHeaderLine, setTrailerLine and setVatValue.
     */
    private int numHeaderLines;
    private int numTrailerLines;
    private int numVatRates;
    /**
     * Starts at 0 (JPOS_PN_DISABLED) and changes only through setPowerNotify while the device is
     * disabled.
     */
    private int powerNotify = 0;
    /**
     * Holds 1 for the monitor state and 10 while a Z report is printing. printZReport runs only
     * from 1, and resetPrinter sets it back to 1 after a successful reset.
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
    /**
     * Starts as null and is read only by setAsyncMode, when asyncMode is true and a caller asks to
     * turn it off.
     */
    private Vector asyncObjectVector = null;
    /**
     * Collects StatusUpdateEvent objects appended by setFlagWhenIdle; they are added to this
     * Vector rather than delivered from here.
     */
    private Vector eventsStatusUpdateQueue = new Vector();
    /**
     * Code page name handed to changeCodePage whenever a date, header or trailer string is turned
     * into bytes for the native layer.
     */
    private String trueCodePage = "";
    /**
     * Compared with "03" in printZReport. Only that value triggers the closure lookup before the
     * report and the EJ file saving after it.
     */
    private String fpCountryCode = "";
    /**
     * File name passed to every memoEJFile call in the EJ saving loop of printZReport.
     */
    private String ejFileName = "";

    /**
     * Prints the daily Z report. The device must be enabled and printerState must be 1, otherwise
     * the call throws 105 or the extended 207. The steps are: mark the printer busy, optionally
     * look up the next closure, run the report, restore the monitor state, optionally save EJ
     * files, then call getCurrentFiscalRecNum, which runs only when every earlier step succeeded.
     */
    public void printZReport() throws JposException {

        //-----------------------------------------------------------------------
        mydebug("Jpos method called: printZReport()");
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        //testing device
        //-----------------------------------------------------------------------
        if (deviceEnabled == true) {
            // A second call made while a report is running finds printerState at 10 and falls
            // through to the wrong-state branch.
            if (printerState == 1) { //monitor state
                // Marks the printer busy so that overlapping Z report requests are refused while
                // the native call runs.
                printerState = 10; //busy printing the Z report
                // Clears the error level before the native call, so that only errors from this
                // report are seen afterwards.
                resetErrorLevel();
                int codeResponse;
                int typeError;
                int response = 1;
                int i = 0;
                String lastClosure = "";
                //-----------------------------------------------------------------------
                //searching next Z closure for country code 03
                //-----------------------------------------------------------------------
                if (fpCountryCode.equals("03")) {
                    // The closure is looked up before the Z report runs, because the report itself
                    // performs that closure. The saved value then tells memoEJFile which closure's
                    // files to store.
                    lastClosure = getNextClosure();
                }
                //-----------------------------------------------------------------------

                codeResponse = epsonCashUtil5.Z_report();
                // The monitor state is restored before the result is checked, so a failed report
                // still leaves printerState at 1 and a later Z report or other command can run.
                printerState = 1;
                // Negative codes are failures. typeError is taken from the original negative
                // value, and only its magnitude decides the exception form. For example, -3 gives
                // magnitude 3 and a plain JposException carrying typeError, while -25 gives
                // magnitude 25, which is above 10, so typeError becomes the extended code under
                // JPOS_E_EXTENDED (114).
                if (codeResponse < 0) {
                    typeError = getCodeError(codeResponse);
                    codeResponse = -codeResponse;
                    // Magnitudes 1 to 10 are reported with typeError as the main error code.
                    // Anything larger is wrapped as JPOS_E_EXTENDED.
                    if (codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError); //JPOS_E_EXTENDED
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }

                //-----------------------------------------------------------------------
                //saving EJ files for country code 03 and checking saving errors
                //-----------------------------------------------------------------------
                if (fpCountryCode.equals("03")) {

                    //-----------------------------------------------------------------------
                    //waiting before saving the EJ files
                    //-----------------------------------------------------------------------
                    try {
                        // Fixed 5000 ms pause between finishing the Z report and saving EJ files.
                        // An interrupt during the pause is caught, and saving then begins at once.
                        Thread.sleep(5000);
                    } catch (Exception ex) {
                    }

                    // Because response starts at 1, memoEJFile runs at least once. The index i
                    // grows by one per call while the result stays positive: returns of 1, 1, 0
                    // mean three calls with indexes 0, 1 and 2, and the loop ends on the first
                    // zero or negative result.
                    while (response > 0) {
                        response = memoEJFile(ejFileName, lastClosure, i);
                        i++;
                    }

                    // A negative final result means the EJ files could not all be saved. It is
                    // reported as the extended error 206, even though the Z report itself has
                    // already been printed.
                    if (response < 0) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
                        throw new JposException(114, 206); //JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES
                    }
                }
                //-----------------------------------------------------------------------
                getCurrentFiscalRecNum();
                return;
            } else {
                // Reached whenever printerState is not 1, for example 10 while another Z report is
                // running, and reported as extended error 207.
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207); //JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED      
        }
    }

    /**
     * Asks the native layer to reset the printer. On success it returns the service to the monitor
     * state, clears output, error information and the error level, then calls
     * getCurrentFiscalRecNum. A failed reset leaves printerState and the cleared data untouched
     * and throws the mapped error.
     */
    public void resetPrinter() throws JposException {

        //-----------------------------------------------------------------------
        int codeResponse;
        int typeError;
        //-----------------------------------------------------------------------
        mydebug("Jpos method called: resetPrinter()");
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        if (deviceEnabled == true) {
            codeResponse = epsonCashUtil5.resetPrinter();
            // Zero counts as success here; only negative codes go on to the error mapping below.
            if (codeResponse >= 0) {
                // Also ends a busy state of 10, so a reset lets printZReport run again.
                printerState = 1; //monitor state
                clearOutput();
                clearError();
                resetErrorLevel();
                getCurrentFiscalRecNum();
                return;
            }
            // Same mapping as in printZReport: magnitudes up to 10 give a plain error, and larger
            // ones give JPOS_E_EXTENDED with typeError.
            typeError = getCodeError(codeResponse);
            codeResponse = -codeResponse;
            if (codeResponse > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(114, typeError); //JPOS_E_EXTENDED
            }
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }
    }

    /**
     * Setting the same value that is already stored does nothing and throws nothing. Turning async
     * mode on from off is refused with 106.
     */
    public void setAsyncMode(boolean Async) throws JposException {

        mydebug("Jpos method called: setAsyncMode(), arguments: " + Async);

        if (asyncMode == false && Async == true) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106); //JPOS_E_ILLEGAL
        }
        if (asyncMode == true && Async == false) {
            // Async mode is cleared only when the vector is empty. Any entry still present keeps
            // async mode on and throws 106.
            if (asyncObjectVector.isEmpty() == false) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            } else {
                asyncMode = Async;
            }
        }
    }

    /**
     * Checks only capCheckTotal, so the property can be set while the device is disabled.
     */
    public void setCheckTotal(boolean CheckTotal) throws JposException {

        mydebug("Jpos method called: setCheckTotal(), arguments: " + CheckTotal);

        if (capCheckTotal == true) {
            checkTotal = CheckTotal;
            return; //setting checktotal property
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106); //JPOS_E_ILLEGAL
        }

    }

    /**
     * Sets the printer date. The device must be enabled and the fiscal day closed. The date text
     * is converted by convertDateToNativeLib, and the result must be exactly 12 characters,
     * otherwise the extended code 219 is thrown before anything reaches the printer.
     */
    public void setDate(String Date) throws JposException {

        //-----------------------------------------------------------------------
        int codeResponse;
        int typeError;
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        mydebug("Jpos method called: setDate(), arguments: " + Date);
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        //testing device
        //-----------------------------------------------------------------------
        if (deviceEnabled == true) {
            // An open fiscal day blocks date changes with JPOS_E_ILLEGAL (106), which is checked
            // before the date string is even converted.
            if (getDayOpened() != true) {
                codeResponse = -1;
                String S = convertDateToNativeLib(Date);
                // Only the length of the converted string is checked here; any further format
                // checks are left to convertDateToNativeLib and the printer.
                if (S.length() == 12) {
                    resetErrorLevel();
                    byte D[] = new byte[S.length()];
                    // The code-page conversion replaces the array allocated on the line above, so
                    // the bytes sent to SetPrinterDate are the encoded form of the converted
                    // 12-character string.
                    D = changeCodePage(trueCodePage, S);
                    codeResponse = epsonCashUtil5.SetPrinterDate(D);
                    if (codeResponse < 0) {
                        typeError = getCodeError(codeResponse);
                        codeResponse = -codeResponse;
                        if (codeResponse > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new JposException(114, typeError); //JPOS_E_EXTENDED
                        }
                        mydebug("Jpos Exception: " + typeError);
                        throw new JposException(typeError);
                    }
                    return;
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                    throw new JposException(114, 219); //JPOS_E_EXTENDED---String with date pattern incorrect
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL==date can't be set while the day is open
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }
    }

    /**
     * Checks only capDuplicateReceipt; no enabled check and no native call.
     */
    public void setDuplicateReceipt(boolean duplicate) throws JposException {

        mydebug("Jpos method called: setDuplicateReceipt(), arguments: " + duplicate);

        if (capDuplicateReceipt == true) {
            duplicateReceipt = duplicate; //setting duplicate property
            return;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106); //JPOS_E_ILLEGAL
        }
    }

    /**
     * Never throws and does not check whether the device is enabled. The flag is always stored
     * first, then an event is queued only when the flag is true and the state is already idle.
     */
    public void setFlagWhenIdle(boolean FlagWhenIdle) throws JposException {

        StatusUpdateEvent s = null;

        flagWhenIdle = FlagWhenIdle;
        if ((flagWhenIdle == true) && (state == 2)) { //JPOS_S_IDLE
            // The event carries the current state value, which is 2 (JPOS_S_IDLE) on this branch.
            s = new StatusUpdateEvent(this, state);
            eventsStatusUpdateQueue.add(s);
            mydebug("Status update event: JPOS_S_IDLE");
        }
    }

    /**
     * Writes one header line to the printer. The device must be enabled, capSetHeader must be
     * true, the fiscal day closed, and LineNumber between 1 and numHeaderLines. For example, with
     * six header lines, 0 and 7 are both rejected with 106 before any native call.
     */
    public void setHeaderLine(int LineNumber,
            String Text, boolean DoubleWidth) throws JposException {

        //-----------------------------------------------------------------------
        int codeResponse;
        int typeError;
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        mydebug("Jpos method called: setHeaderLine(), arguments: " + LineNumber + "," + Text + "," + DoubleWidth);
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        //testing device
        //-----------------------------------------------------------------------
        if (deviceEnabled == true) {
            if (capSetHeader == true && getDayOpened() != true && LineNumber > 0 && LineNumber <= numHeaderLines) {
                resetErrorLevel();
                // The text is filtered before encoding, so the byte array sent to SetHeaderLine
                // comes from the filtered string, not from the caller's original text.
                Text = filterString(Text, false);
                byte S[] = new byte[Text.length()];
                S = changeCodePage(trueCodePage, Text);
                codeResponse = epsonCashUtil5.SetHeaderLine(LineNumber, S, DoubleWidth);
                // Failure codes follow the same magnitude rule as printZReport: above 10 gives
                // JPOS_E_EXTENDED, and up to 10 gives a plain error code.
                if (codeResponse < 0) {
                    typeError = getCodeError(codeResponse);
                    codeResponse = -codeResponse;
                    if (codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError); //JPOS_E_EXTENDED
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
                return;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }
    }

    /**
     * Both IDs must be decimal integer strings, because the native call takes two ints. For
     * example, "12" and "3" give Set_POSID(12, 3), while "A1" or an empty string ends in
     * JPOS_E_ILLEGAL.
     */
    public void setPOSID(String POSID,
            String CashierID) throws JposException {

        //-----------------------------------------------------------------------
        int codeResponse;
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        mydebug("Jpos method called: setPOSID(), arguments: " + POSID + "," + CashierID);
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        //testing device
        //-----------------------------------------------------------------------
        if (deviceEnabled == true) {
            // Needs capSetPOSID and a closed fiscal day. The same conditions as setHeaderLine
            // decide between 106 and proceeding.
            if (capSetPOSID == true && getDayOpened() != true && capSetPOSID == true) {
                int pos;
                int op;
                boolean Continue = true;

                try {
                    pos = Integer.parseInt(POSID);
                    op = Integer.parseInt(CashierID);
                } catch (NumberFormatException ex) {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106); //JPOS_E_ILLEGAL
                }

                // Unlike the other setters, any negative code from Set_POSID is reported as
                // JPOS_E_ILLEGAL, without using getCodeError.
                codeResponse = epsonCashUtil5.Set_POSID(pos, op);
                if (codeResponse < 0) {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106); //JPOS_E_ILLEGAL
                }
                return;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }
    }

    /**
     * Accepted only while the device is disabled. The value 0 is always allowed, 1 only when
     * capPowerReporting is non-zero, and any other value throws 106.
     */
    public void setPowerNotify(int PowerNotify) throws JposException {

        mydebug("Jpos method called: setPowerNotify(), arguments: " + PowerNotify);

        //0 = JPOS_PN_DISABLED, 1 = JPOS_PN_ENABLED, 0 = JPOS_PR_NONE
        if (deviceEnabled == false && (PowerNotify == 0 || (PowerNotify == 1 && capPowerReporting != 0))) {
            powerNotify = PowerNotify;
            return;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106); //JPOS_E_ILLEGAL
        }
    }

    /**
     * Always rejects with JPOS_E_ILLEGAL, whatever the argument; the call is logged first.
     */
    public void setSlipSelection(int SlipSelection) throws JposException {

        mydebug("Jpos method called: setSlipSelection(), arguments: " + SlipSelection);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106); //JPOS_E_ILLEGAL

    }

    /**
     * Always rejects with JPOS_E_ILLEGAL, and the ID is never sent to the printer.
     */
    public void setStoreFiscalID(String ID) throws JposException {

        mydebug("Jpos method called: setStoreFiscalID(), arguments: " + ID);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106); //JPOS_E_ILLEGAL

    }

    /**
     * Mirrors setHeaderLine for trailer lines. It requires capSetTrailer, a closed day and
     * LineNumber from 1 to numTrailerLines, then filters and encodes the text before calling
     * SetTrailerLine.
     */
    public void setTrailerLine(int LineNumber,
            String Text,
            boolean DoubleWidth) throws JposException {

        //-----------------------------------------------------------------------
        int codeResponse;
        int typeError;
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        mydebug("Jpos method called: setTrailerLine(), arguments: " + LineNumber + "," + Text + "," + DoubleWidth);
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        //testing device
        //-----------------------------------------------------------------------
        if (deviceEnabled == true) {
            if (capSetTrailer == true && getDayOpened() != true && LineNumber > 0 && LineNumber <= numTrailerLines) {
                resetErrorLevel();
                Text = filterString(Text, false);
                byte S[] = new byte[Text.length()];
                S = changeCodePage(trueCodePage, Text);
                codeResponse = epsonCashUtil5.SetTrailerLine(LineNumber, S, DoubleWidth);
                if (codeResponse < 0) {
                    typeError = getCodeError(codeResponse);
                    codeResponse = -codeResponse;
                    if (codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError); //JPOS_E_EXTENDED
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
                return;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }

    }

    /**
     * Sends the VAT table to the printer. Both capHasVatTable and capSetVatTable must be true and
     * the fiscal day closed, otherwise the call throws 106.
     */
    public void setVatTable() throws JposException {

        //-----------------------------------------------------------------------
        int codeResponse;
        int typeError;
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        mydebug("Jpos method called: setVatTable()");
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        //testing device
        //-----------------------------------------------------------------------
        if (deviceEnabled == true) {
            if (capHasVatTable == true && capSetVatTable == true && getDayOpened() != true) {
                // Failures are mapped by magnitude as in printZReport.
                codeResponse = epsonCashUtil5.setVATtable();
                if (codeResponse < 0) {
                    typeError = getCodeError(codeResponse);
                    codeResponse = -codeResponse;
                    if (codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError); //JPOS_E_EXTENDED
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
                return;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }
    }

    /**
     * Stores one VAT rate in the printer. OptionNumber must be from 1 to numVatRates, both VAT
     * capability flags must be true, and the day must be closed.
     */
    public void setVatValue(int OptionNumber,
            String VatValue) throws JposException {

        //-----------------------------------------------------------------------
        int codeResponse;
        int typeError;
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        mydebug("Jpos method called: setVatValue(), arguments: " + OptionNumber + "," + VatValue);
        //-----------------------------------------------------------------------

        //-----------------------------------------------------------------------
        //testing device
        //-----------------------------------------------------------------------
        if (deviceEnabled == true) {
            int vatVal = -1;
            try {
                // VatValue must be a whole-number string. "22" becomes 22, while "22.5" or "" fall
                // back to -1, and that -1 is still passed to setVATval when the other checks
                // succeed.
                vatVal = Integer.parseInt(VatValue);
            } catch (NumberFormatException nex) {
                vatVal = -1;
            }
            // The string is parsed before these checks, so a bad VatValue alone never causes
            // JPOS_E_ILLEGAL here.
            if (capSetVatTable == true && capHasVatTable == true && getDayOpened() != true && OptionNumber > 0 && OptionNumber <= numVatRates) {
                codeResponse = epsonCashUtil5.setVATval(OptionNumber, vatVal);
                if (codeResponse < 0) {
                    typeError = getCodeError(codeResponse);
                    codeResponse = -codeResponse;
                    if (codeResponse > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(114, typeError); //JPOS_E_EXTENDED
                    }
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
                return;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }

    }

    /**
     * Always throws JPOS_E_ILLEGAL after logging the item name and VAT id.
     */
    public void verifyItem(String ItemName, int VatId) throws JposException {

        mydebug("Jpos method called: verifyItem(), arguments: " + ItemName + "," + VatId);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106); //JPOS_E_ILLEGAL
    }

    /**
     * This property getter and the others below that check deviceEnabled throw 105 while the
     * device is disabled, instead of returning the stored field.
     */
    public int getActualCurrency() throws JposException {

        mydebug("Jpos method called: getActualCurrency()");

        if (deviceEnabled == true) {
            return actualCurrency;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }

    }

    /**
     * Needs both an enabled device and capAdditionalHeader; the disabled check comes first, so a
     * disabled device reports 105 even when the capability is missing.
     */
    public String getAdditionalHeader() throws JposException {

        mydebug("Jpos method called: getAdditionalHeader()");

        if (deviceEnabled == true) {

            if (capAdditionalHeader == true) {

                return additionalHeader;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            }

        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }

    }

    /**
     * Same two checks and order as getAdditionalHeader, using capAdditionalTrailer.
     */
    public String getAdditionalTrailer() throws JposException {

        mydebug("Jpos method called: getAdditionalTrailer()");

        if (deviceEnabled == true) {
            if (capAdditionalTrailer == true) {
                return additionalTrailer;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }

    }

    /**
     * The getCap methods that follow only log the call and return their flag, with no state checks
     * and no exceptions raised here.
     */
    public boolean getCapAdditionalHeader() throws JposException {

        mydebug("Jpos method called: getCapAdditionalHeader()");

        return capAdditionalHeader;
    }

    public boolean getCapAdditionalTrailer() throws JposException {

        mydebug("Jpos method called: getCapAdditionalTrailer()");

        return capAdditionalTrailer;
    }

    public boolean getCapChangeDue() throws JposException {

        mydebug("Jpos method called: getCapChangeDue()");

        return capChangeDue;
    }

    public boolean getCapEmptyReceiptIsVoidable() throws JposException {

        mydebug("Jpos method called: getCapEmptyReceiptIsVoidable()");

        return capEmptyReceiptIsVoidable;
    }

    public boolean getCapFiscalReceiptStation() throws JposException {

        mydebug("Jpos method called: getCapFiscalReceiptStation()");

        return capFiscalReceiptStation;
    }

    public boolean getCapFiscalReceiptType() throws JposException {

        mydebug("Jpos method called: getCapFiscalReceiptType()");

        return capFiscalReceiptType;
    }

    public boolean getCapMultiContractor() throws JposException {

        mydebug("Jpos method called: getCapMultiContractor()");

        return capMultiContractor;
    }

    public boolean getCapOnlyVoidLastItem() throws JposException {

        mydebug("Jpos method called: getCapOnlyVoidLastItem()");

        return capOnlyVoidLastItem;
    }

    public boolean getCapPackageAdjustment() throws JposException {

        mydebug("Jpos method called: getCapPackageAdjustment()");

        return capPackageAdjustment;
    }

    public boolean getCapPostPreLine() throws JposException {

        mydebug("Jpos method called: getCapPostPreLine()");

        return capPostPreLine;
    }

    public boolean getCapSetCurrency() throws JposException {

        mydebug("Jpos method called: getCapSetCurrency()");

        return capSetCurrency;
    }

    public boolean getCapTotalizerType() throws JposException {

        mydebug("Jpos method called: getCapTotalizerType()");

        return capTotalizerType;
    }

    /**
     * Checks capChangeDue but not deviceEnabled, so it can return changeDue while the device is
     * disabled.
     */
    public String getChangeDue() throws JposException {

        mydebug("Jpos method called: getChangeDue()");

        if (capChangeDue == true) {
            return changeDue;
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106); //JPOS_E_ILLEGAL
        }
    }

    /**
     * Needs an enabled device and capMultiContractor, checked in that order.
     */
    public int getContractorId() throws JposException {

        mydebug("Jpos method called: getContractorId()");

        if (deviceEnabled == true) {
            if (capMultiContractor == true) {
                return contractorId;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            }

        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }
    }

    public int getDateType() throws JposException {

        mydebug("Jpos method called: getDateType()");

        if (deviceEnabled == true) {
            return dateType;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }

    }

    public int getFiscalReceiptStation() throws JposException {

        mydebug("Jpos method called: getFiscalReceiptStation()");

        if (deviceEnabled == true) {
            return fiscalReceiptStation;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }
    }

    public int getFiscalReceiptType() throws JposException {

        mydebug("Jpos method called: getFiscalReceiptType()");

        if (deviceEnabled == true) {
            return fiscalReceiptType;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }
    }

    public int getMessageType() throws JposException {

        mydebug("Jpos method called: getMessageType()");

        if (deviceEnabled == true) {
            return messageType;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }

    }

    /**
     * The post line and the pre line both depend on capPostPreLine, after the enabled check.
     */
    public String getPostLine() throws JposException {

        mydebug("Jpos method called: getPostLine()");

        if (deviceEnabled == true) {
            if (capPostPreLine == true) {
                return postLine;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }


    }

    public String getPreLine() throws JposException {

        mydebug("Jpos method called: getPreLine()");

        if (deviceEnabled == true) {
            if (capPostPreLine == true) {
                return preLine;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106); //JPOS_E_ILLEGAL
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }

    }

    public int getTotalizerType() throws JposException {

        mydebug("Jpos method called: getTotalizerType()");

        if (deviceEnabled == true) {
            return totalizerType;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105); //JPOS_E_DISABLED
        }
    }

    /**
     * Always throws JPOS_E_ILLEGAL; the amount is only written to the log.
     */
    public void printRecCash(long Amount) throws JposException {

        mydebug("Jpos method called: printRecCash(), arguments: " + Amount);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106); //JPOS_E_ILLEGAL

    }

    /**
     * Always throws JPOS_E_ILLEGAL after logging all eight arguments; nothing is printed.
     */
    public void printRecItemFuel(String ItemName,
            long Price,
            int Quantity,
            int VatInfo,
            long UnitPrice,
            String UnitName,
            long SpecialTax,
            String SpecialTaxName) throws JposException {

        mydebug("Jpos method called: printRecItemFuel(), arguments: " + ItemName + "," + Price + "," + Quantity + "," + VatInfo + "," + UnitPrice + "," + UnitName + "," + SpecialTax + "," + SpecialTaxName);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106); //JPOS_E_ILLEGAL

    }

    /**
     * Always throws JPOS_E_ILLEGAL after logging its arguments, like printRecItemFuel.
     */
    public void printRecItemFuelVoid(String ItemName,
            long Price,
            int VatInfo,
            long SpecialTax) throws JposException {

        mydebug("Jpos method called: printRecItemFuelVoid(), arguments: " + ItemName + "," + Price + "," + VatInfo + "," + SpecialTax);

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(106); //JPOS_E_ILLEGAL
    }
}
