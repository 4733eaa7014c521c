/*
 * Drives an Epson fiscal printer through the JavaPOS fiscal printer interface by sending receipt
 * operations to the static calls of epsonCashUtil3. Queued requests (bufferedPtrObject entries in
 * asyncObjectVector) are handled one at a time from the head of the queue by printBufferedObject.
 * Each text field is converted to the printer code page, and each driver result becomes an
 * OutputCompleteEvent, a StatusUpdateEvent or an ErrorEvent, appended to a queue for later
 * delivery. A failed request stays at the head of the queue. Helpers check adjustment types, VAT
 * and department indices, map negative driver codes to error codes and levels, format amounts and
 * read closure numbers through getData. fiscalPrinterInit opens the driver and derives the
 * capability flags from its return value, and mydebug writes timestamped lines to a log file that
 * is opened the first time it is used.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil3;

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

// JavaPOS fiscal printer service for Epson fiscal printers.
@SuppressWarnings("all")
public class fiscalPrinterService3 extends DeviceService implements FiscalPrinterService111 {
	
	/**
	 * When true, emptying the request queue also queues a StatusUpdateEvent carrying the new
	 * state.
	 */
	private boolean flagWhenIdle;
	private boolean capAdditionalLines;
	private boolean capCheckTotal;
	private boolean capHasVatTable;
	@SuppressWarnings("unused")
	private boolean capIndependentHeader;
	@SuppressWarnings("unused")
	private boolean capPositiveAdjustment;
	private boolean capSubtotal;
	/**
	 * Allows adjustment types 2 and 4 in positiveSubAdjustmentIsCorrect; fiscalPrinterInit sets it
	 * only when the driver open returns 3 or more.
	 */
	private boolean capPositiveSubtotalAdjustment;

	/**
	 * When true, receipt total and subtotal requests pass 1 instead of 0 as the check-total
	 * argument to the driver.
	 */
	private boolean checkTotal;
	
	@SuppressWarnings("unused")
	private int outputID;
	/**
	 * Filled only when an error event is built: the output id of the failing request, the
	 * printerState at that moment, and the level and station set by getCodeError.
	 */
	private int errorOutID;
	private int errorState;
	private int errorLevel;
	private int errorStation;
	@SuppressWarnings("unused")
	private int printerState;
	/**
	 * Inclusive upper bound for vatInfoIsCorrect when capHasVatTable is set.
	 */
	private int numVatRates;
	/**
	 * Inclusive upper bound for depIsCorrect, so by default departments 0 to 99 pass when
	 * capHasVatTable is set.
	 */
	private int numDepartment = 99;
	
    /**
     * These three values are passed unchanged to OpenPrinterDriver in fiscalPrinterInit.
     */
    private int ZDayTotal = 0;
    private int fixedPaymentLine = 1;
    private String cashPOSID = "xxx";
    /**
     * Quantity scale: used as the multiplier when an item void derives a unit price, and passed in
     * the quantity position of refund and refund void calls.
     */
    private int quantityFactor = 1000;

	/**
	 * FIFO of pending print requests; printBufferedObject reads index 0 and removes it only after
	 * the driver call succeeds.
	 */
	private Vector asyncObjectVector = null;
    
	/**
	 * Event queues that this code only appends to; something else must drain and deliver them.
	 */
	private Vector eventsStatusUpdateQueue = null;
	private Vector eventErrorQueue = null;
	private Vector outputCompleteEventQueue = null;
	
	/**
	 * Debug log state: debugopen opens sigfos in append mode only if the existing file is shorter
	 * than ldebuglength. With ldebuglength at 0, a file length of 0 fails the 0 < 0 test, so
	 * logging stays off until a positive limit is set.
	 */
	protected FileOutputStream sigfos = null;
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;
	private String debugfilename = "";
	long ldebuglength = 0;
	/**
	 * Code page name handed to changeCodePage for every text sent to the printer.
	 */
	private String trueCodePage = "";
	/**
	 * Set by getCurrentFiscalRecNum; the flag records whether the last read returned a non-empty
	 * number.
	 */
	private String fiscalRecNumber = "0000";
	private boolean isFiscalRecNumOk = false;
	/**
	 * Converted to the printer code page and passed to SetTrailerFileName at the end of
	 * fiscalPrinterInit.
	 */
	private String trailerFileName = "";
	
	/**
	 * Written into the header line that debugopen adds to the log.
	 */
	private String driverVersion = "V49";
	
	//  -----------------------------------------------------------
	//  private 
	//  -----------------------------------------------------------
	
    private synchronized int printBufferedObject(){
	int codeResponse = 0;
	int checktot = 0;

	// errorStation is set again inside getCodeError; errorLevel starts at 1 so that a success
	// leaves no stale level behind.
	resetErrorLevel();
	errorStation = 3;
	bufferedPtrObject aPO = (bufferedPtrObject) asyncObjectVector.get(0);
	if (checkPrinterState(aPO)){
	    switch(aPO.ptrMethod){
		
	    case 1: // item sale
	      {
		byte[] newBytes1 = new byte[aPO.description.length()];
		newBytes1 = changeCodePage(trueCodePage, aPO.description );
		byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
		newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline );
		byte[] newBytes3 = new byte[aPO.asyncPostLine.length()];
		newBytes3 = changeCodePage(trueCodePage, aPO.asyncPostLine );
		// Item sale passes the stored quantity and unit price unchanged, along with the converted
		// pre-line and post-line texts.
		codeResponse = epsonCashUtil3.RecItem(newBytes1, aPO.quantity , aPO.unitPrice, aPO.vatInfo, newBytes2 ,newBytes3);
		break;
	      }
	    case 3: // receipt message
	      { 
		byte[] newBytes = new byte[aPO.description.length()];
		newBytes = changeCodePage(trueCodePage, aPO.description );
		codeResponse = epsonCashUtil3.RecMessage(newBytes);
		break;
	      }
	    case 14: // normal print
	      {
		codeResponse = sendStringForNormalPrint(aPO.description);
		break;
	      }	
	    case 11: // receipt total
	      {
		if (checkTotal) checktot = 1;
		
		byte[] newBytes1 = new byte[aPO.description.length()];
		newBytes1 = changeCodePage(trueCodePage, aPO.description );
		byte[] newBytes2 = new byte[aPO.asyncPostLine.length()];
		newBytes2 = changeCodePage(trueCodePage, aPO.asyncPostLine );
		codeResponse = epsonCashUtil3.RecTotal(newBytes1, aPO.payment , newBytes2, aPO.total, checktot);
		// Return codes 0, 1 and 2 set printerState to 3, 4 and 4. Code 2 is also turned into -19,
		// so the request takes the error path: getCodeError(-19) gives 214, and because 19 > 10
		// this is reported as error 114 with extended code 214.
		if (codeResponse >= 0){
		    switch(codeResponse){
		    case 0:
			printerState = 3;
			break;
		    case 1:
			printerState = 4;
			break;
		    case 2:
			printerState= 4;
			codeResponse = -19;
			break;
		    }
		}
		break;
	      }
	    case 12: // receipt void
	      {
		codeResponse = epsonCashUtil3.RecVoid();
		if (codeResponse >= 0){
		    printerState = 4;
		}
		break;
	      }
	    case 13: // void of an item
	      {
		// Derives a unit price from the line amount. For example, amount 250 with quantity 2000
		// and factor 1000 gives 250000 / 2000 = 125. Integer division truncates, and a quantity of
		// 0 throws ArithmeticException.
		long unitPrice = (quantityFactor * aPO.amount) / aPO.quantity;
		byte[] newBytes = new byte[aPO.description.length()];
		newBytes = changeCodePage(trueCodePage, aPO.description );
		codeResponse = epsonCashUtil3.RecVoidItem(newBytes, aPO.quantity , unitPrice, aPO.adjustmentType,  aPO.adjustment,  aPO.vatInfo);
		break;
	      }
	    case 7: // refund void
	      {
		byte[] newBytes = new byte[aPO.description.length()];
		newBytes = changeCodePage(trueCodePage, aPO.description );
		// Refund void sends quantityFactor as the quantity, so the amount is treated as one unit
		// at the factor's scale.
		codeResponse = epsonCashUtil3.RecRefundVoid(newBytes, quantityFactor, aPO.amount, aPO.vatInfo);
		break;
	      }
	    case 6: // refund
	      {
		byte[] newBytes1 = new byte[aPO.description.length()];
		newBytes1 = changeCodePage(trueCodePage, aPO.description );
		byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
		newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline );
		codeResponse = epsonCashUtil3.RecRefund(newBytes1, quantityFactor, aPO.amount, aPO.vatInfo, newBytes2);
		break;
	      }
	    case 9: // subtotal adjustment
	      {
		// Type 1 is sent as a discount and type 2 as a surcharge. Any other type makes no driver
		// call, so codeResponse stays 0 and the request completes as a success.
		switch(aPO.adjustmentType){
		case 1:
		  {
		    byte[] newBytes1 = new byte[aPO.description.length()];
		    newBytes1 = changeCodePage(trueCodePage, aPO.description );
		    byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
		    newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline );
		    codeResponse = epsonCashUtil3.RecSubtotalDiscount(newBytes1, aPO.amount, newBytes2);
		    break;
		  }
		case 2:
		  {
		    byte[] newBytes1 = new byte[aPO.description.length()];
		    newBytes1 = changeCodePage(trueCodePage, aPO.description );
		    byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
		    newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline );
		    codeResponse = epsonCashUtil3.RecSubtotalSurcharge(newBytes1, aPO.amount, newBytes2);
		    break;
		  }
		default:
		  break;
		}
		break;
	      }
	    case 8: // subtotal
	     {
		if (checkTotal) checktot = 1;
		
		byte[] newBytes = new byte[aPO.asyncPostLine.length()];
		newBytes = changeCodePage(trueCodePage, aPO.asyncPostLine );
		codeResponse = epsonCashUtil3.RecSubtotal(newBytes,aPO.amount,checktot);
		// Only result 1 is treated specially: it sets printerState to 4 and becomes error -19,
		// which is reported as extended code 214.
		if (codeResponse==1){
		    printerState = 4;
		    codeResponse = -19;
		}
		break;
	      }
	    case 10: // subtotal adjustment void
	      {
		byte[] newBytes = new byte[aPO.asyncPreline.length()];
		newBytes = changeCodePage(trueCodePage, aPO.asyncPreline );
		// The subtotal adjustment void sends only the amount and the converted pre-line text, not
		// the description.
		codeResponse = epsonCashUtil3.RecSubtotalDiscountVoid(aPO.amount, newBytes);
		break;
	      }
	    case 2: // item adjustment
	      {
		switch(aPO.adjustmentType){
		case 1:
		  {
		    byte[] newBytes1 = new byte[aPO.description.length()];
		    newBytes1 = changeCodePage(trueCodePage, aPO.description );
		    byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
		    newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline );
		    codeResponse = epsonCashUtil3.RecItemDiscount(newBytes1, aPO.amount, aPO.vatInfo, newBytes2);
		    break;
		  }
		case 2:
		  {
		    byte[] newBytes1 = new byte[aPO.description.length()];
		    newBytes1 = changeCodePage(trueCodePage, aPO.description );
		    byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
		    newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline );
		    codeResponse = epsonCashUtil3.RecItemSurcharge(newBytes1, aPO.amount, aPO.vatInfo, newBytes2);
		    break;
		  }
		default:
		  break;
		}
		break;
	      }
	    case 15: // receipt not paid
	      {
		byte[] newBytes = new byte[aPO.description.length()];
		newBytes = changeCodePage(trueCodePage, aPO.description );
		codeResponse = epsonCashUtil3.RecNotPaid(newBytes, aPO.amount);
		// Result 0 sets printerState to 3 and result 1 sets it to 4; other non-negative results
		// leave the state unchanged.
		if (codeResponse >= 0){
		    switch(codeResponse){
		    case 0:
			printerState = 3;
			break;
		    case 1:
			printerState = 4;
			break;
		    }
		}
		break;
	      }	
	    case 16: // item void
	     {
		byte[] newBytes1 = new byte[aPO.description.length()];
		newBytes1 = changeCodePage(trueCodePage, aPO.description );
		byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
		newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline );
		byte[] newBytes3 = new byte[aPO.asyncPostLine.length()];
		newBytes3 = changeCodePage(trueCodePage, aPO.asyncPostLine );
		codeResponse = epsonCashUtil3.RecItemVoid(newBytes1, aPO.quantity , aPO.unitPrice, aPO.vatInfo, newBytes2 ,newBytes3);
		break;
	      }
	    }
	}
	else{
	    // Rejected by checkPrinterState: no driver call is made, and the request is reported
	    // through the error path.
	    codeResponse = -14;
	}
	
	if (codeResponse >= 0){
	    OutputCompleteEvent oce = new OutputCompleteEvent(this, aPO.privateOutId);
	    outputCompleteEventQueue.add(oce);
	    mydebug("Output complete event");
	    
	    // The request is removed only on success, so a failed request stays at the head of the
	    // queue and is the next one tried.
	    asyncObjectVector.remove(0);
	    // State 2 is set once the queue is empty; the status event is queued only when
	    // flagWhenIdle is true.
	    if (asyncObjectVector.size()<1){
		state = 2;
		if (flagWhenIdle){
		    StatusUpdateEvent sue = new StatusUpdateEvent(this, state);
		    eventsStatusUpdateQueue.add(sue);
		    mydebug("Status update event: JPOS_S_IDLE");
		}
	    }
	}
	else{
	    // getCodeError also sets errorLevel and errorStation as side effects, and these stay
	    // available after the event is queued.
	    int typeError = getCodeError(codeResponse);
	    int errResponse =  11;
	    int cRes = -codeResponse;
	    int errExtended = 0;
	    errorOutID = aPO.privateOutId;
	    errorState = printerState;
	    
	    // Driver codes -1 to -5 keep their mapped code with extended 0; for example, -3 gives 111.
	    // Codes below -10 use 114 with the mapped code as extended; for example, -12 gives 114
	    // with extended 202.
	    int codeError = typeError;
	    // printer-specific errors are reported as extended errors
	    if ( cRes > 10){
	    	codeError = 114;
	    	errExtended = typeError;
	    }
	    
	    ErrorEvent ev = new ErrorEvent(this, codeError, errExtended, 1, errResponse);
	    eventErrorQueue.add(ev);
	    mydebug("Error event: " + codeError + "," + errExtended);
	}
	return (codeResponse);
    }
    
    /**
     * Level 1 is also the level getCodeError leaves for codes it does not list.
     */
    private void resetErrorLevel(){
	errorLevel = 1;
    }
    
    /**
     * Accepts only types 1 and 2, the two values printBufferedObject dispatches as discount and
     * surcharge.
     */
    private boolean amountAdjustmentTypeIsCorrect(int adjustmentType){
    	boolean isCorrect = false;
    	switch ( adjustmentType ){
    	case 1:
    	case 2:
    		isCorrect = true;
    		break;
    	default:
    		break;
    	}
    	return (isCorrect);
    }
    
    /**
     * With a VAT table, indices 0 to numVatRates pass inclusively, so with 4 rates 0–4 pass and 5
     * fails. Without a table, only 0 passes. Negative values always fail.
     */
    private boolean vatInfoIsCorrect( int vatinfo ){
    	boolean isOK = false;
    	if ( (capHasVatTable && (vatinfo >=0 && vatinfo <= numVatRates) ) ||  
    		 (!capHasVatTable && vatinfo == 0) )
 		   isOK = true;
    	return isOK; 	
    }
    
    /**
     * Uses capHasVatTable as well: with a table, 0 to numDepartment passes; without one, only 0
     * passes.
     */
    private boolean depIsCorrect( int dep ){
    	boolean isOK = false;
    	if ( (capHasVatTable && (dep >=0 && dep <= numDepartment) ) ||  
    		 (!capHasVatTable && dep == 0) )
 		   isOK = true;
    	return isOK; 	
    }
    
    /**
     * Accepts only types 3 and 4.
     */
    private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType){
    	boolean isCorrect = false;
    	switch ( adjustmentType ){
    	case 3:
    	case 4:
    		isCorrect = true;
    		break;
    	default:
    		break;
    	}
    	return (isCorrect);
    }
    
    /**
     * Types 1 and 3 always pass, types 2 and 4 pass only when capPositiveSubtotalAdjustment is
     * set, and any other type fails.
     */
    private boolean positiveSubAdjustmentIsCorrect(int adjustmentType){
    	boolean isCorrect = false;
    	switch ( adjustmentType ){
    	case 1:
    	case 3:
    		isCorrect = true;
    		break;
    	case 2:
    	case 4:
    		if ( capPositiveSubtotalAdjustment ){
    			isCorrect = true;
    		}
    		else{
    			isCorrect = false;
    		}
    		break;
    	default:
    		break;
    	}
    	return (isCorrect);
    }
    
    /**
     * Any param without its own case, such as 2 or 7, falls back to 1, the same result as param 5.
     */
    private int getTypeTotalizer( int param ){
    	int typeTotalizer = 1;
    	switch ( param ){
    		case 1:
    			typeTotalizer = 28;
    			break;
    		case 3:
    			typeTotalizer = 6;
    			break;
    		case 5:
    			typeTotalizer = 1;
    			break;
    		case 6:
    			typeTotalizer = 4;
    			break;
    		case 8:
    			typeTotalizer = 2;
    			break;
    	}
    	return ( typeTotalizer );
    }
    
    /**
     * Negates the driver code before matching, so -12 becomes 12, which maps to 202 at level 3.
     * Unlisted codes, such as -6 or -30, keep the default 106 with level 1, while -1 also gives
     * 106 but at level 2.
     */
    private int getCodeError(int codeResponse){
	errorLevel = 1;
	int codeErrorResponse = - codeResponse;
	errorStation = 3;
	int codeError = 106;
	
	switch(codeErrorResponse){
	case 1:
	    codeError = 106;
	    errorLevel = 2;
	    break;
	case 2:
	    codeError = 108;
	    errorLevel = 2;
	    break;
	case 3:
	    codeError = 111;	
	    errorLevel = 2;
	    break;
	case 4:
	    codeError = 112;
	    errorLevel = 2;
	    break;
	case 5:
	    codeError = 113;
	    errorLevel = 2;
	    break;
	case 11:
	    codeError = 201;
	    errorLevel = 2;
	    break;
	case 12:
	    codeError = 202;
	    errorLevel = 3;
	    break;
	case 13:
	    codeError = 203;
	    errorLevel = 3;
	    break;
	case 14:
	    codeError = 207;
	    errorLevel = 2;
	    break;
	case 15:
	    codeError = 210;
	    errorLevel = 4;
	    break;
	case 16:
	    codeError = 211;
	    errorLevel = 4;
	    break;
	case 17:
	    codeError = 213;
	    errorLevel = 2;
	    break;	
	case 18:
	    codeError = 222;
	    errorLevel = 2;
	    break;	
	case 19:
	    codeError = 214;
	    errorLevel = 2;
	    break;	
	case 20:
	    codeError = 215;
	    errorLevel = 2;
	    break;
	case 21:
	    codeError = 217;
	    errorLevel = 2;
	    break;	
	case 22:
	    codeError = 218;
	    errorLevel = 2;
	    break;	
	case 23:
	    codeError = 219;
	    errorLevel = 2;
	    break;
	case 24:
	    codeError = 216;
	    errorLevel = 2;
	    break;
	case 25:
	    codeError = 220;
	    errorLevel = 2;   
	    break;
	case 26:
	    codeError = 221;
	    errorLevel = 2;
	    break;
	case 27:
	    codeError = 208;
	    errorLevel = 4;
	    break;
	case 28:
	    codeError = 204;
	    errorLevel = 2;
	    break;
	case 29:
	    codeError = 205;
	    errorLevel = 2;
	    break;
	}
	return (codeError);
    }
    
    /**
     * The open result sets capabilities in tiers: 1 enables check total and subtotal; 2 or more
     * also enables additional lines; 3 or more also enables both positive adjustments. On a
     * negative result only capIndependentHeader is cleared, and the other flags keep their earlier
     * values.
     */
    private int fiscalPrinterInit()throws JposException{
	int codeResponse = -1;
	
    codeResponse = epsonCashUtil3.OpenPrinterDriver(port, baudrate, parity, databit, stopbit, cashPOSID, ZDayTotal, fixedPaymentLine);
    
	capIndependentHeader = false;
	if (codeResponse >= 0){
	    capAdditionalLines = false;
	    capCheckTotal = false;
	    capSubtotal = false;
	    capPositiveAdjustment = false;
	    capPositiveSubtotalAdjustment = false;

	    if (codeResponse==1){
		capCheckTotal = true;
		capSubtotal = true;
	    }
	    else if (codeResponse>=2){
		capCheckTotal = true;
		capSubtotal = true;
		capAdditionalLines = true;
		if (codeResponse >= 3){
		    capPositiveAdjustment = true;
		    capPositiveSubtotalAdjustment = true;
		}
	    }
	    capIndependentHeader = true;
	}
	// The trailer file name is sent whether or not the open succeeded, and any exception here is
	// swallowed, so the return value reflects only OpenPrinterDriver.
	int resp = -1; 
	try
	{
		byte[] newBytes = new byte[trailerFileName.length()];
		newBytes = changeCodePage(trueCodePage, trailerFileName);
		resp = epsonCashUtil3.SetTrailerFileName( newBytes );
	}
	catch(Exception e){}
	return ( codeResponse );
}   
      
    /**
     * debugfileopen is set after the first attempt whether or not debugopen succeeded, so a failed
     * open is never retried and logging stays off.
     */
    private void mydebug(String debugstring){
       
        String dispdebugstr = "";
        
        if (!debugfileopen){
            debugopen();
            debugfileopen = true;
        }
        
        if (isdebug){
            try{
        	Calendar cal = Calendar.getInstance();
        	String hour = String.valueOf( cal.get(Calendar.HOUR_OF_DAY) );
        	String minute = String.valueOf( cal.get(Calendar.MINUTE) );
        	String second = String.valueOf( cal.get(Calendar.SECOND) );
        	// Pads each time field to two digits, so 9:05:03 is written as 09:05:03.
        	if(hour.length()==1) hour = "0" + hour;
        	if(minute.length()==1) minute = "0" + minute;
        	if(second.length()==1) second = "0" + second;
        	
        	String data = hour + ":" + minute + ":" + second;
        	// Each entry has the form "HH:MM:SS - message-" and ends with CR LF; the stream is
        	// flushed after every write.
        	String tofilestring = data + " - " + debugstring + "-";
            	dispdebugstr += tofilestring;
                tofilestring += "\r\n";
                sigfos.write( tofilestring.getBytes() );
                sigfos.flush();
            }catch(IOException e){
        	System.out.println("Exception in mydebug(): " + e);
            }
        }
    }

    /**
     * Logging turns on only when a file name is set and the existing file is shorter than
     * ldebuglength; otherwise, or after an IOException, isdebug stays false.
     */
    private void debugopen(){
	try{
		if (debugfilename != ""){
			File debugFile = new File (debugfilename);
			long lenFile = debugFile.length();
			if ( lenFile < ldebuglength ) {
			    Date data = new Date();
			    sigfos = new FileOutputStream(debugfilename,true);
			    String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";
			    sigfos.write(tofilestring.getBytes());
			    sigfos.flush();
			    isdebug = true;
			}
			else {
				isdebug = false;
			}
		}
		else {
			isdebug = false;
		}	
	}catch(IOException e){
	    System.out.println("Exception in debugopen(): " + e);
	    isdebug = false;
	}
    }
    
   /**
    * Treats the input as a digit string whose last two characters are decimals: a comma goes
    * before them and dots go after every three digits above that. For example, "1234567" becomes
    * "12.345,67", and "5" becomes "0,05". Null input gives "0,00". Only two dots are ever
    * inserted, so "123456789012" becomes "1234.567.890,12".
    */
   private String addDecimals(String strInput, int decimals){
	String strFormatted = "";
	int len = 0;
	try {
		len = strInput.length();
	} 
	catch(Exception e){
		len = 0;
	}
	if ( len == 0 )
		strFormatted = "0,00";
	else if ( len == 1 )
		strFormatted = "0,0" + strInput;
	else if ( len == 2 )
		strFormatted = "0," + strInput;
	else if ( len == 3 || len == 4 || len == 5 )
		strFormatted = strInput.substring( 0, len-2 ) + "," + strInput.substring( len-2, len );
	else if ( len == 6 || len == 7 || len == 8 )
		strFormatted = strInput.substring( 0, len-5 ) + "." + strInput.substring( len-5, len-2 ) + "," + strInput.substring( len-2, len );
	else if ( len >= 9 ) 
		strFormatted = strInput.substring( 0, len-8 ) + "." + 
					   strInput.substring( len-8, len-5 ) + "." + 
					   strInput.substring( len-5, len-2 ) + "," + 
					   strInput.substring( len-2, len );
	else strFormatted = "0,00";
	return (strFormatted);
}

    private String formatStringSx(String strInput, int lenOutput, String riempimento){
	// left-pads the input with riempimento up to lenOutput characters; longer input is truncated
	String strEmpty = "";
	int lenString = strInput.length();
	if ( lenString > lenOutput ){
		strInput = strInput.substring( 0, lenOutput );
	}
	// The padding count is lenOutput minus the original length. For example, "7" with length 4 and
	// "0" gives "0007", while a longer input gives a negative count and is only truncated.
	int n = lenOutput - lenString;
	for (int i=0; i<n; i++) { 
	    strEmpty = strEmpty.concat(riempimento);
	}
	strInput = strEmpty + strInput;
	return (strInput);
    }
    
/**
 * Keeps the previous fiscalRecNumber when the driver returns an empty string and only clears the
 * flag.
 */
private void getCurrentFiscalRecNum(){
    	String S = "";
    	S = epsonCashUtil3.GetDailyFiscalRecNumber();
    	if ( !S.equals("") ){
    		fiscalRecNumber = S; 
			isFiscalRecNumOk = true;
    	}
    	else {
    		isFiscalRecNumOk = false;
    	}
}

/**
 * Reads the last closure number through getData(7), adds one and keeps the last four digits of the
 * zero-padded result: "0041" gives "0042", and "9999" gives "0000". An empty or non-numeric value,
 * including the empty value left after a JposException, also gives "0000".
 */
private String getNextClosure(){
	String lastZ = "";
	String nextZ = "";
	String formatS = "0000"; 
	int iNext = 0;
	int lenS = 0;
	 try {
		 String[] dati = { "" };
		 int[] val = new int[1];
		 dati[0] = "";
		 getData( 7, val, dati );
		 lastZ = dati[0];
		}
		catch( JposException ex)
			{ ; }
	try {
		     iNext = (Integer.parseInt( lastZ ));
		 	 iNext ++ ;
			 nextZ = formatS + String.valueOf(iNext);
			 lenS = nextZ.length();
			 nextZ = nextZ.substring( lenS-4, lenS );
	}
	catch (Exception e) {
		nextZ = "0000";
	}
	return (nextZ);
} 

/**
 * Returns whatever getData(7) put in dati[0] without reformatting, or "0000" only when getData
 * throws JposException.
 */
private String getLastClosure(){
	String lastZ = "0000";
	try {
		 String[] dati = { "" };
		 int[] val = new int[1];
		 dati[0] = "";
		 getData( 7, val, dati );
		 lastZ = dati[0];
		}
		catch( JposException ex)
			{ 
			  lastZ = "0000"; 
			}
	return (lastZ);
} 


}
