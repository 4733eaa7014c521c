/*
 * Queues fiscal receipt operations, prints them through the epsonCashUtil2 driver calls, and turns
 * the driver's response codes into JavaPOS events and error properties. printBufferedObject takes
 * the head of asyncObjectVector, converts its text with changeCodePage and dispatches on
 * ptrMethod. On success it queues an OutputCompleteEvent and drops the head; on failure it keeps
 * the head and queues an ErrorEvent whose codes come from getCodeError. fiscalPrinterInit opens
 * the driver and sets the capability flags from its response level, and the validation helpers
 * read those flags. Debug lines go to a file opened lazily by the first mydebug call, and small
 * helpers format amounts, pad strings and derive receipt and closure numbers.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/** This is fiscalPrinterService implementation
 *  class extends the DeviceService class.
 *  and implements the FiscalPrinterService111 interface
 */

public class fiscalPrinterService2 extends DeviceService implements FiscalPrinterService111 {
	
    // Specific Fiscal properties
    //
    
    // capabilities
    
    private boolean capAdditionalLines;
    /**
     * Set by fiscalPrinterInit from the driver's response level; none of these flags are read
     * until that call has run.
     */
    private boolean capCheckTotal;
    private boolean capHasVatTable;
    private boolean capIndependentHeader;    
    private boolean capPositiveAdjustment;
    private boolean capSubtotal;
    /**
     * Read by positiveSubAdjustmentIsCorrect to allow adjustment types 2 and 4.
     */
    private boolean capPositiveSubtotalAdjustment;
    
    /**
     * When true, printBufferedObject passes 1 instead of 0 as the check-total argument for
     * subtotal and total requests.
     */
    private boolean checkTotal;
    /**
     * When true, draining the last queued object also queues a StatusUpdateEvent.
     */
    private boolean flagWhenIdle;
    
    /**
     * Raised by getCodeError to 2, 3 or 4 depending on the failure, and reset to 1 before each
     * buffered print.
     */
    private int errorLevel;
    /**
     * Output ID and printerState captured when a buffered request fails, so they describe the
     * failing request rather than the current one.
     */
    private int errorOutID;
    private int errorState;
    private int errorStation;
    private int numVatRates;
    private int outputID;
    /**
     * Updated only by some total, subtotal, void and not-paid responses; set to 3 or 4 according
     * to the driver result.
     */
    private int printerState;
    
    // Extended properties values
    private int ZDayTotal = 0;
    /**
     * ZDayTotal, fixedPaymentLine and cashPOSID are passed unchanged to OpenPrinterDriver when the
     * printer is initialised.
     */
    private int fixedPaymentLine = 1;
    private String cashPOSID = "xxx";
    
    /**
     * Scale factor for quantities: used as the multiplier when deriving a void-item unit price,
     * and passed in place of a quantity for refunds and refund voids.
     */
    private int quantityFactor=1000;
    
    // Object async vector
    private java.util.Vector asyncObjectVector = null;
    // Object events queue
    private java.util.Vector  eventsStatusUpdateQueue = null;
    private java.util.Vector  eventErrorQueue = null;
    private java.util.Vector  outputCompleteEventQueue = null;
    protected FileOutputStream sigfos=null;
    protected boolean debugfileopen = false;
    protected boolean isdebug=false;
    private String debugfilename="";
    /**
     * Debug file size limit; debugopen enables logging only while the existing file is shorter
     * than this, so with the default 0 logging stays off.
     */
    long ldebuglength=0;
    
    /**
     * Code page name handed to changeCodePage for every string sent to the driver or used as the
     * trailer file name.
     */
    private String trueCodePage="";
    
    private String fiscalRecNumber="0000";
    /**
     * True only after getCurrentFiscalRecNum received a non-empty number from the driver.
     */
    private boolean isFiscalRecNumOk=false;
	
    private String trailerFileName="";
    private String driverVersion="V49";
    /**
     * Upper bound, inclusive, accepted by depIsCorrect when a VAT table is present.
     */
    private int numDepartment=99;
    
    /* private method
     *
     * Print the object in the queue
     *
     * @return response code value
     */
    private synchronized int printBufferedObject() {
        // Keeps 0 if ptrMethod matches no case, which then counts as success and completes the
        // object without a driver call.
        int codeResponse=0;
        int checktot=0;
        
        // Set the station
        resetErrorLevel();
        // Each attempt starts from error level 1; getCodeError raises it again only if the request
        // fails.
        errorStation = 3;
        
        // Get the first object in queue
        bufferedPtrObject abo = (bufferedPtrObject) asyncObjectVector.get(0);
        
        // Only the head of the FIFO is processed per call, so the caller must ensure the vector is
        // non-empty or get(0) throws.
        if (checkPrinterState(abo)) {
            
            // Send the object
            switch(abo.ptrMethod) {
                case 1 : {
                    
                    // A null description, preline or postline makes length() throw
                    // NullPointerException before anything is sent.
                    byte[] buffer1 = new byte[abo.description.length()];
                    buffer1=changeCodePage(trueCodePage,abo.description);
                    
                    byte[] buffer2 = new byte[abo.asyncPreline.length()];
                    buffer2=changeCodePage(trueCodePage,abo.asyncPreline);
                    
                    byte[] buffer3 = new byte[abo.asyncPostLine.length()];
                    buffer3=changeCodePage(trueCodePage,abo.asyncPostLine);

                    codeResponse = epsonCashUtil2.RecItem(buffer1,abo.quantity,abo.unitPrice,abo.vatInfo,buffer2,buffer3);
                    break;
                }
		            
                case 2 :
                    switch(abo.adjustmentType)
                    {
                        case 1: {
                            
                            byte[] buffer1d = new byte[abo.description.length()];
                            buffer1d=changeCodePage(trueCodePage,abo.description);
                            
                            byte[] buffer2d = new byte[abo.asyncPreline.length()];
                            buffer2d=changeCodePage(trueCodePage,abo.asyncPreline);
                            
                            codeResponse = epsonCashUtil2.RecItemDiscount(buffer1d,abo.amount,abo.vatInfo, buffer2d);
                            break;
                        }
                        case 2: {
                            
                            byte[] buffer1s = new byte[abo.description.length()];
                            buffer1s=changeCodePage(trueCodePage,abo.description);
                            
                            byte[] buffer2s = new byte[abo.asyncPreline.length()];
                            buffer2s=changeCodePage(trueCodePage,abo.asyncPreline);
                            
                            codeResponse = epsonCashUtil2.RecItemSurcharge(buffer1s,abo.amount,abo.vatInfo, buffer2s);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                    
                case 3 : {
                    
                    byte[] buffer_normal = new byte[abo.description.length()];
                    buffer_normal=changeCodePage(trueCodePage,abo.description);
                    
                    codeResponse = epsonCashUtil2.RecMessage(buffer_normal);
                    break;
                }

                case 6 : {
                    
                    byte[] buffer_refund = new byte[abo.description.length()];
                    buffer_refund=changeCodePage(trueCodePage,abo.description);
                    
                    byte[] buffer2_refund = new byte[abo.asyncPreline.length()];
                    buffer2_refund=changeCodePage(trueCodePage,abo.asyncPreline);
                    
                    // Refunds send quantityFactor (1000) as the quantity, so the amount is treated
                    // as a single unit.
                    codeResponse = epsonCashUtil2.RecRefund(buffer_refund,quantityFactor,abo.amount,abo.vatInfo,buffer2_refund);
                    break;
                }

                case 7 : {
                    
                    byte[] buffer_refundvoid = new byte[abo.description.length()];
                    buffer_refundvoid=changeCodePage(trueCodePage,abo.description);
                    
                    codeResponse = epsonCashUtil2.RecRefundVoid(buffer_refundvoid,quantityFactor,abo.amount,abo.vatInfo);
                    break;
                }

                case 8 : {
                    // checktot is local and starts at 0 on every call, so it is 1 only while
                    // checkTotal is set.
                    if (checkTotal) checktot=1;
                    
                    byte[] buffer_prt = new byte[abo.asyncPostLine.length()];
                    buffer_prt=changeCodePage(trueCodePage,abo.asyncPostLine);

                    codeResponse = epsonCashUtil2.RecSubtotal(buffer_prt,abo.amount,checktot);
                    // A subtotal response of 1 still changes printerState to 4 but is reported as
                    // failure -19, which maps to 114 with extended code 214.
                    if (codeResponse==1) {
                        printerState=4;
                        codeResponse=-19;
                    }
                    break;
                }

                case 9 :
                    switch(abo.adjustmentType)
                    {
                        case 1: {
                            
                            byte[] buffer1s = new byte[abo.description.length()];
                            buffer1s=changeCodePage(trueCodePage,abo.description);
                            
                            byte[] buffer2s = new byte[abo.asyncPreline.length()];
                            buffer2s=changeCodePage(trueCodePage,abo.asyncPreline);
                            
                            codeResponse = epsonCashUtil2.RecSubtotalDiscount(buffer1s, abo.amount, buffer2s);
                            break;
                        }
                        case 2: {
                            
                            byte[] buffer1ss = new byte[abo.description.length()];
                            buffer1ss=changeCodePage(trueCodePage,abo.description);
                            
                            byte[] buffer2ss = new byte[abo.asyncPreline.length()];
                            buffer2ss=changeCodePage(trueCodePage,abo.asyncPreline);
                            
                            codeResponse = epsonCashUtil2.RecSubtotalSurcharge(buffer1ss,abo.amount,buffer2ss);
                            break;
                        }
                        default:
                            break;
                    }
                    break;

                case 10 : {
                    
                    byte[] buffer_subvoid = new byte[abo.asyncPreline.length()];
                    buffer_subvoid=changeCodePage(trueCodePage,abo.asyncPreline);
                    
                    codeResponse = epsonCashUtil2.RecSubtotalDiscountVoid(abo.amount,buffer_subvoid);
                    break;
                }

                case 11 : { //total to be paid
                    if (checkTotal) checktot=1;
                    
                    byte[] buffer_payline = new byte[abo.description.length()];
                    buffer_payline=changeCodePage(trueCodePage,abo.description);
                    
                    byte[] buffer_total = new byte[abo.asyncPostLine.length()];
                    buffer_total=changeCodePage(trueCodePage,abo.asyncPostLine);

                    codeResponse = epsonCashUtil2.RecTotal(buffer_payline, abo.payment, buffer_total,abo.total,checktot);
                    // Negative responses leave printerState unchanged; 0 sets 3, 1 sets 4, and 2
                    // sets 4 and is turned into failure -19.
                    if (codeResponse >= 0)
                    {
                        switch(codeResponse)
                        {
                            case 0: { printerState=3; break; }
                            case 1: { printerState=4; break; }
                            case 2: { printerState=4; codeResponse = -19; break; }
                            default: break;
                        }
                    }
                    break;
                }

                case 12 : //Void transaction
                    codeResponse = epsonCashUtil2.RecVoid();
                    // Any non-negative void response moves printerState to 4.
                    if (codeResponse >= 0) printerState=4;
                    break;

                case 13 : { //Void Item
                    // Integer arithmetic: amount 250 and quantity 2000 give 1000*250/2000 = 125; a
                    // quantity of 0 throws ArithmeticException.
                    long unitPrice=quantityFactor*abo.amount/abo.quantity;
                    
                    byte[] buffer_voiditem = new byte[abo.description.length()];
                    buffer_voiditem=changeCodePage(trueCodePage,abo.description);
                    
                    codeResponse = epsonCashUtil2.RecVoidItem(buffer_voiditem,abo.quantity,unitPrice,abo.adjustmentType,abo.adjustment,abo.vatInfo);
                    break;
                }

                case 14 :
                    // Plain text goes through sendStringForNormalPrint without the code-page
                    // conversion used by the other cases.
                    codeResponse = sendStringForNormalPrint(abo.description);
                    break;
                    
                case 15 : {
                    byte[] buffer_notpaid = new byte[abo.description.length()];
                    buffer_notpaid=changeCodePage(trueCodePage,abo.description);
                    
                    codeResponse = epsonCashUtil2.RecNotPaid(buffer_notpaid, abo.amount);
                    if (codeResponse >= 0)
                    {
                        switch(codeResponse)
                        {
                            case 0: { printerState=3; break; }
                            case 1: { printerState=4; break; }
                            default: break;
                        }
                    }
                    break;
                }
                    
                case 16 : { //Void Item
                    
                    byte[] buffer1vir = new byte[abo.description.length()];
                    buffer1vir=changeCodePage(trueCodePage,abo.description);
                    
                    byte[] buffer2vir = new byte[abo.asyncPreline.length()];
                    buffer2vir=changeCodePage(trueCodePage,abo.asyncPreline);
                    
                    byte[] buffer3vir = new byte[abo.asyncPostLine.length()];
                    buffer3vir=changeCodePage(trueCodePage,abo.asyncPostLine);
		            
                    codeResponse = epsonCashUtil2.RecItemVoid(buffer1vir,abo.quantity,abo.unitPrice,abo.vatInfo,buffer2vir,buffer3vir);
                    break;
                }
                    
                default :
                    break;
                
            }
            
        } else {
            // Once the state check fails nothing is sent; -14 goes down the error path and maps to
            // 207 (-14 becomes cRes 14, above 10, so codeError 114 with extended 207).
            codeResponse = -14; // "wrong state"
        }
        
        // Only on success is the head removed; a failed object stays first in the queue, so the
        // next call retries the same request.
        if (codeResponse >= 0) {
            // Add event 'OutputCompleteEvent'
            OutputCompleteEvent oce = new OutputCompleteEvent(this, abo.privateOutId);
            outputCompleteEventQueue.add(oce);
            mydebug("Output complete event");
            // Remove object from the vector
            asyncObjectVector.remove(0);
            
            // If the list is empty set the state to 'idle'.
            // If requested also add StatusUpdateEvent
            
            if (asyncObjectVector.size() < 1) {
                // The queue is drained, so the device state returns to idle, as the debug text
                // below records.
                state = 2;
                
                if (flagWhenIdle) {
                    StatusUpdateEvent sue = new StatusUpdateEvent(this, state);
                    eventsStatusUpdateQueue.add(sue);
                    mydebug("Status update event: JPOS_S_IDLE");
                }
            }
            
        } else {
            // getCodeError also resets errorLevel and errorStation as a side effect, so it must
            // run before any code reads those properties for this failure.
            int typeError  = getCodeError(codeResponse);
            int errResponse = 11;
            
            int cRes = -codeResponse;
            
            // The failure records the failed request's output ID and printerState for later queries.
            errorOutID = abo.privateOutId;
            errorState = printerState;
            
            int codeError;
            int errExtended;
            
            // Driver failures above 10 are reported as generic code 114 with the mapped code as
            // extended detail; -19 gives 114/214, while -3 gives 111/0.
            if (cRes > 10) {
                codeError=114;
                errExtended  = typeError;
            }
            else {
                codeError=typeError;
                errExtended  = 0;
            }

            // Fire the error
            ErrorEvent ev =
                    new ErrorEvent(this, codeError,
                    errExtended, 1, errResponse);
            eventErrorQueue.add(ev);
            mydebug("Error event: "+codeError+","+errExtended);
        }
        
        return codeResponse;
        
    }
    
    private void resetErrorLevel() {
        // Level 1 is the baseline that getCodeError's default case also leaves in place.
        errorLevel = 1;
    }
    
    /**
     * Accepts only adjustment types 1 and 2; every other value, including 0, is rejected.
     */
    private boolean amountAdjustmentTypeIsCorrect(int adjustmentType) {
        
        boolean isCorrect = false;
        
        switch (adjustmentType) {
            case 1 :
            case 2 : {
                isCorrect = true;
                break;
            }
            default :
                break;
        }
        
        return isCorrect;
    }
    
    private boolean vatInfoIsCorrect(int vatinfo) {
        
        boolean isOK = false;
        
        // With a VAT table, 0 through numVatRates inclusive pass, so with four rates 4 is accepted
        // and 5 is not; without a table only 0 passes.
        if ((capHasVatTable && (vatinfo>=0) && (vatinfo<=numVatRates)) || (!capHasVatTable && vatinfo==0)) {
            isOK = true;
        }
        
        return isOK;
        
    }
    
    private boolean depIsCorrect(int dep) {
        
        boolean isOK = false;
        
        // Same rule as vatInfoIsCorrect but bounded by numDepartment, so 0 to 99 pass by default;
        // it also depends on capHasVatTable, not on a department capability.
        if ((capHasVatTable && (dep>=0) && (dep<=numDepartment)) || (!capHasVatTable && dep==0)) {
            isOK = true;
        }
        
        return isOK;
        
    }
    
    /**
     * Accepts only adjustment types 3 and 4, the pair that amountAdjustmentTypeIsCorrect rejects.
     */
    private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType) {
        
        boolean isCorrect = false;
        
        switch (adjustmentType) {
            case 3 :
            case 4 : {
                isCorrect = true;
                break;
            }
            default :
                break;
        }
        
        return isCorrect;
    }
    
    private boolean positiveSubAdjustmentIsCorrect(int adjustmentType) {
        
        boolean isCorrect = false;
        
        // Types 1 and 3 are always accepted; 2 and 4 need capPositiveSubtotalAdjustment, which
        // fiscalPrinterInit sets only for driver response level 3 or higher.
        switch (adjustmentType) {
            case 1 : {
                isCorrect = true;
                break;
            }
            case 2 : {
                if (capPositiveSubtotalAdjustment) {
                    isCorrect = true;
                } else {
                    isCorrect = false;
                }
                break;
            }
            case 3 : {
                isCorrect = true;
                break;
            }
            case 4 : {
                if (capPositiveSubtotalAdjustment) {
                    isCorrect = true;
                } else {
                    isCorrect = false;
                }
                break;
            }
            default : 
		break;
        }
        
        return isCorrect;
    }
    
    private int getTypeTotalizer(int param) {
        
        // Unlisted parameters fall back to 1, the same value returned for 5, so callers cannot
        // tell an unmapped parameter from parameter 5.
        int typeTotalizer = 1;
        
        // For example, param 1 yields 28 and param 8 yields 2.
        switch (param) {
            case 1 : {
                typeTotalizer = 28;
                break;
            }
            case 3 : {
                typeTotalizer = 6;
                break;
            }
            case 5 : {
                typeTotalizer = 1;
                break;
            }
            case 6 : {
                typeTotalizer = 4;
                break;
            }
            case 8 : {
                typeTotalizer = 2;
                break;
            }
            
            default :
		break;
                
        }
        return typeTotalizer;
    }
    
    private int getCodeError(int codeResponse) {
        
        errorLevel = 1;

        // Driver failures arrive negative and are negated here, so -12 selects case 12.
        int codeErrorResponse = -codeResponse;

        errorStation = 3;

        // Any value not listed, including a non-negative response, yields 106 with errorLevel left
        // at 1.
        int codeError = 106;

        switch (codeErrorResponse) {

            case 1  : codeError = 106;
                      errorLevel = 2;
                      break;

            case 2  : codeError = 108;
                      errorLevel = 2;
                      break;

            case 3  : codeError = 111;
                      errorLevel = 2;
                      break;

            case 4  : codeError = 112;
                      errorLevel = 2;
                      break;

            case 5  : codeError = 113;
                      errorLevel = 2;
                      break;

            case 11 : codeError = 201;
                      errorLevel = 2;
                      break;

            // Cases 12 and 13 raise errorLevel to 3, and 15, 16 and 27 raise it to 4; all other
            // mapped failures use 2.
            case 12 : codeError = 202;
                      errorLevel = 3;
                      break;

            case 13 : codeError = 203;
                      errorLevel = 3;
                      break;

            case 14 : codeError = 207;
                      errorLevel = 2;
                      break;

            case 15 : codeError = 210;
                      errorLevel = 4;
                      break;

            case 16 : codeError = 211;
                      errorLevel = 4;
                      break;

            case 17 : codeError = 213;
                      errorLevel = 2;
                      break;
                
            case 18 : codeError = 222;
                      errorLevel = 2;
                      break;

            case 19 : codeError = 214;
                      errorLevel = 2;
                      break;

            case 20 : codeError = 215;
                      errorLevel = 2;
                      break;

            case 21 : codeError = 217;
                      errorLevel = 2;
                      break;

            case 22 : codeError = 218;
                      errorLevel = 2;
                      break;

            case 23 : codeError = 219;
                      errorLevel = 2;
                      break;

            case 24 : codeError = 216;
                      errorLevel = 2;
                      break;

            case 25 : codeError = 220;
                      errorLevel = 2;
                      break;

            case 26 : codeError = 221;
                      errorLevel = 2;
                      break;
            
            case 27 : codeError = 208;//mechanical error
                      errorLevel = 4;
                      break;
                
            case 28 : codeError = 204;//offline
                      errorLevel = 2;
                      break;

            case 29 : codeError = 205;//offoffline
                      errorLevel = 2;
                      break;

            default :
                      break;

        }

        return codeError;
        
    }
    
    /* private method
     *
     * connect to the driver
     *
     * @return the driver code response
     */
    private int fiscalPrinterInit() throws JposException {
        int codeResponse = -1;
        
	
        // port, baudrate, parity, databit and stopbit are not declared in this class and must be
        // set before this call.
        codeResponse = epsonCashUtil2.OpenPrinterDriver(
                port,
                baudrate,
                parity,
                databit,
                stopbit,
                cashPOSID,
                ZDayTotal,
                fixedPaymentLine
                );
        
        // Cleared first so a failed open leaves it false; the other capability flags keep their
        // previous values when the open fails.
        capIndependentHeader = false;
        
        if(codeResponse >= 0)
        {
            capAdditionalLines = false;
            capCheckTotal      = false;
            capSubtotal        = false;
            capPositiveAdjustment     = false;
            capPositiveSubtotalAdjustment = false;
            
            // Response levels are cumulative: 1 enables check total and subtotal, 2 adds
            // additional lines, and 3 or higher also enables both positive adjustments; 0 leaves
            // all of them false.
            if(codeResponse == 1)
            {
                capCheckTotal        = true;
                capSubtotal          = true;
            }
            else if(codeResponse >= 2)
            {
                capCheckTotal         = true;
                capSubtotal           = true;
                capAdditionalLines    = true;
                
                if(codeResponse >= 3)
                {
                    capPositiveAdjustment         = true;
                    capPositiveSubtotalAdjustment = true;
                }
            }
            
            capIndependentHeader = true;
        }
        
        int resp=-1;
        
        // The trailer file name is sent even if the open failed; its result and any exception are
        // ignored and do not affect the returned code.
        try {
            byte[] buffer = new byte[trailerFileName.length()];
            buffer=changeCodePage(trueCodePage,trailerFileName);
            resp = epsonCashUtil2.SetTrailerFileName(buffer);
        } catch (Exception e) {
        }

        return codeResponse;
        
    }
    
    /* private method
     *
     * Record a debug message into the debug file
     *
     */
    private void mydebug(String debugstring) {
	String dispdebugstr = "";
	// The flag is set even when debugopen fails, so opening is tried only once and later calls
	// just check isdebug.
	if (debugfileopen == false) {
	    debugopen();
	    debugfileopen = true;
	}
	if (isdebug) {
	    try {
		// Current time
		Calendar cal = Calendar.getInstance();
		// Hours, minutes and seconds are zero-padded to two digits, for example 9:05:03 becomes
		// 09:05:03.
		String hour=String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		String minute=String.valueOf(cal.get(Calendar.MINUTE));
		String second=String.valueOf(cal.get(Calendar.SECOND));
		if (hour.length()==1) hour="0"+hour;
		if (minute.length()==1) minute="0"+minute;
		if (second.length()==1) second="0"+second;
		String data = hour+":"+minute+":"+second;

		String tofilestring = data + " - " + debugstring+ "-";
		dispdebugstr += tofilestring;
		tofilestring += "\r\n";
		// Flushed after every line so the log is complete up to the last call even if the process
		// stops.
		sigfos.write(tofilestring.getBytes());
		sigfos.flush();
	    }
	    catch(IOException e) {
		System.out.println("Exception in mydebug(): "+e);
	    }
	}
    }

    private void debugopen() {
	try {
	    // This compares references, not contents, so a name built at run time that happens to be
	    // empty is still treated as set.
	    if (debugfilename != "") {
		File debugFile = new File(debugfilename);
		// A missing file reports length 0, so it is created only when ldebuglength is positive.
		long lenFile = debugFile.length();
		if (lenFile < ldebuglength) {
		    Date data = new Date();
		    // Opened in append mode; the header line marks where this session's entries start.
		    sigfos = new FileOutputStream(debugfilename, true);
		    String tofilestring = "---------------- "+driverVersion+" - "+data+" ----------------";
		    tofilestring += "\r\n";
		    sigfos.write(tofilestring.getBytes());
		    sigfos.flush();
		    isdebug = true;
		}
		else isdebug = false;
	    }
	    else {
		isdebug = false;
	    }

	}
	catch(IOException e) {
	    System.out.println("Exception in debugopen(): "+e);
	    isdebug = false;
	}
    }

    
    /* private method
     *
     * Add decimal point
     *
     */
    private String addDecimals(String strInput, int decimals) {
	String strFormatted="";
	int len = 0;
	try {
	    // A null input throws here, is caught, and is formatted as "0,00".
	    len=strInput.length();
	} catch(Exception e) {
	    len = 0;
	}
	// Amounts are in hundredths with a comma before the last two digits: "5" gives "0,05" and
	// "12345" gives "123,45".
	if (len == 0) strFormatted = "0,00";
	else if (len == 1) strFormatted = "0,0" + strInput;
	else if (len == 2) strFormatted = "0," + strInput;
	else if (len == 3 || len == 4 || len == 5) {
	    strFormatted = strInput.substring(0,len-2) + "," + strInput.substring(len-2,len);
	}
	else if (len == 6 || len == 7 || len == 8) {
	    // Six to eight digits get one dot: "1234567" gives "12.345,67".
	    strFormatted = strInput.substring(0,len-5) + "." + strInput.substring(len-5,len-2) + "," + strInput.substring(len-2,len);
	}
	else if (len >= 9) {
	    // Nine or more digits get two dots, and anything above millions stays ungrouped:
	    // "123456789" gives "1.234.567,89".
	    strFormatted = strInput.substring(0,len-8) + "." + strInput.substring(len-8,len-5) + "." + strInput.substring(len-5,len-2) + "," + strInput.substring(len-2,len);
	}
	else strFormatted = "0,00";
	return strFormatted;
    }
	/* private method
     *
     * Left-pad the string with the fill string up to the given length
     *
     */
    private String formatStringSx(String strInput,int lenOutput,String riempimento) {
	String strEmpty = "";
	int lenString = 0;
	// A null input throws NullPointerException here.
	lenString = strInput.length();
	// Longer input is cut to its leftmost lenOutput characters, and the loop below then adds
	// nothing.
	if (lenString>lenOutput) {
	    strInput = strInput.substring(0,lenOutput);
	}
	// Pads once per missing character, so ("42", 5, "0") gives "00042"; a fill string longer than
	// one character makes the result longer than lenOutput.
	for (int i=0;i<(lenOutput - lenString);i++) {
	    strEmpty = strEmpty.concat(riempimento);
	}
	strInput = strEmpty + strInput;
	return strInput;
    }
    
    private void getCurrentFiscalRecNum() {
        String S="";
        
        S = epsonCashUtil2.GetDailyFiscalRecNumber();
        
        // An empty reply keeps the previous fiscalRecNumber and only clears the valid flag.
        if (!S.equals("")) {
	    fiscalRecNumber = S;
            isFiscalRecNumOk = true;
        }
        else {
            isFiscalRecNumOk = false;
        }
    }
    
    private String getNextClosure() {
        
        String lastZ = "";
        String nextZ = "";
        int iNext = 0;
        
        try {
            // last Z report number
            String[] dati = {""};
            int[] val = new int[1];
            // Data item 7 is read as the last Z report number; on failure dati stays "" and the
            // parse below falls back.
            getData(7, val, dati);
            lastZ = dati[0];
        } catch (JposException e) {
        }
        
        try {
            // Adds one and keeps the last four digits: "0041" gives "0042", while "9999" wraps to
            // "0000".
            iNext = Integer.parseInt(lastZ) + 1;
            nextZ = "0000" + String.valueOf(iNext);
            nextZ = nextZ.substring(nextZ.length()-4, nextZ.length());
        } catch (Exception e) {
            // A non-numeric or empty last number also yields "0000".
            nextZ = "0000";
        }

	return nextZ;
    }
    
    private String getLastClosure() {
        String lastZ = "0000";
        
        try {
            // last Z report number
            String[] dati = {""};
            int[] val = new int[1];
            getData(7, val, dati);
            // Returned as the driver sent it, without the four-digit padding used by
            // getNextClosure.
            lastZ = dati[0];
        } catch (JposException e) {
            lastZ = "0000";
        }
        
        return lastZ;
    }
}
