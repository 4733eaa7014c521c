/*
 * Implements a JavaPOS fiscal printer service on top of the static epsonCashUtil4 driver calls.
 * Print requests wait in asyncObjectVector and printBufferedObject handles the head entry: it
 * dispatches on ptrMethod to one driver call, moves printerState from the result, and adds an
 * output-complete, status-update or error event to the matching event vector. Negative driver
 * results are turned into error codes by getCodeError, which also sets errorLevel and
 * errorStation. fiscalPrinterInit opens the driver and sets the capability flags from its return
 * level, and the validator methods check arguments against those flags and counts. Debug lines go
 * to a log file that the first mydebug call opens, and the closure helpers read the Z report
 * number through getData.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService4 extends DeviceService implements FiscalPrinterService111 {

	private int outputID;
	private int printerState; //jpos precondition state

	/**
	 * errorOutID and errorState are copied from the failing head entry and the current
	 * printerState only when printBufferedObject reports an error.
	 */
	private int errorOutID;
	private int errorState;
	private int errorStation;
	/**
	 * Set by getCodeError from the driver response and put back to 1 by resetErrorLevel before
	 * each buffered print.
	 */
	private int errorLevel;
	
	/**
	 * ZDayTotal and fixedPaymentLine are passed unchanged to OpenPrinterDriver in
	 * fiscalPrinterInit.
	 */
	private int ZDayTotal = 0;
	private int fixedPaymentLine = 1;
	
	
	// Capabilities
	private boolean capAdditionalLines;
	/**
	 * The capability flags below start false and are set only by fiscalPrinterInit, from the level
	 * the driver returns when opened.
	 */
	private boolean capCheckTotal;
	private boolean capHasVatTable;
	private boolean capIndependentHeader;
	private boolean capPositiveAdjustment;
	private boolean capSubtotal;
	private boolean capPositiveSubtotalAdjustment;
	
	/**
	 * Identifier handed to OpenPrinterDriver when the printer is opened.
	 */
	private String cashPOSID = "xxx";
	
	/**
	 * Sent as the quantity argument of refund and refund-void calls, and used as the scale when
	 * case 13 derives a unit price.
	 */
	private int quantityFactor = 1000;
	/**
	 * Highest vatInfo value that vatInfoIsCorrect accepts; the bound is inclusive.
	 */
	private int numVatRates;
	/**
	 * When true, subtotal and total calls pass checktot = 1 to the driver instead of 0.
	 */
	private boolean checkTotal;
	
	/**
	 * FIFO of pending bufferedPtrObject requests; printBufferedObject reads and removes only index
	 * 0.
	 */
	private Vector asyncObjectVector = null;
    /**
     * Event queues that printBufferedObject fills; this code only adds to them.
     */
    private Vector eventsStatusUpdateQueue = null;
    private Vector eventErrorQueue = null;
    private Vector outputCompleteEventQueue = null;
    
    /**
     * Inclusive upper bound for department numbers in depIsCorrect.
     */
    private int numDepartment = 99;
    
	/**
	 * When true, emptying the request queue also queues a status-update event.
	 */
	private boolean flagWhenIdle;

    protected FileOutputStream sigfos = null;
	protected boolean debugfileopen = false;
	protected boolean isdebug=false;
	private String debugfilename = "";
	/**
	 * Size limit for the debug file; with its initial 0, no file length can be below it, so
	 * debugopen leaves logging off.
	 */
	long ldebuglength = 0;
	/**
	 * Code page name handed to changeCodePage for every text sent to the driver.
	 */
	private String trueCodePage = "";
	/**
	 * Last fiscal receipt number read by getCurrentFiscalRecNum; it keeps its old value when a
	 * read returns nothing.
	 */
	private String fiscalRecNumber = "0000";
	private boolean isFiscalRecNumOk = false;
	/**
	 * Passed to the driver by fiscalPrinterInit after the same code page conversion as receipt
	 * text.
	 */
	private String trailerFileName = "";
	/**
	 * Written into the header line that debugopen adds to the log.
	 */
	private String driverVersion = "V49";

    
    /**
     * Runs only the head request of asyncObjectVector, so the queue must not be empty when called.
     * Returns the driver response, or a rewritten negative code, after queuing events. Being
     * synchronized, it cannot run at the same time as other synchronized methods of this instance.
     */
    private synchronized int printBufferedObject () {
       
    	int codeResponse = 0;
       	resetErrorLevel();
       	errorStation = 3;
       	int checktot = 0;
       	    
       	// The entry is only read here; it is removed further down, and only on success, so a
       	// failed request stays at the head.
       	bufferedPtrObject aPO = (bufferedPtrObject)asyncObjectVector.get(0);
       	
       	// When the state check fails, no driver call is made and the request ends with code -14.
       	if (checkPrinterState(aPO) ) {
       	    
       	    switch (aPO.ptrMethod) {
       	        
       	    	// Description, pre-line and post-line each pass through changeCodePage before the
       	    	// driver call, as does every text field in the cases below.
       	    	case 1: // receipt item
       	    	    byte[] newBytes1 = new byte[aPO.description.length()];
       		    	newBytes1 = changeCodePage(trueCodePage, aPO.description);
       		    	byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
       		    	newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
       		    	byte[] newBytes3 = new byte[aPO.asyncPostLine.length()];
       		    	newBytes3 = changeCodePage(trueCodePage, aPO.asyncPostLine);
       		    	codeResponse = epsonCashUtil4.RecItem(newBytes1, aPO.quantity, aPO.unitPrice, aPO.vatInfo,newBytes2,newBytes3);
                    break;
                    
       	        case 14: // normal print
       		    	codeResponse = sendStringForNormalPrint(aPO.description);
                    break;
                    
       	        case 2: // item adjustment
       		    	// Only the two amount adjustment types make a driver call; any other type
       		    	// makes none and leaves codeResponse at 0.
       		    	switch (aPO.adjustmentType) {              		    		

       	       	    	case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT:
       	       		    	byte[] newBytesA1 = new byte[aPO.description.length()];
       	       		    	newBytesA1 = changeCodePage(trueCodePage, aPO.description);
       	       		    	byte[] newBytesA2 = new byte[aPO.asyncPreline.length()];
       	       		    	newBytesA2 = changeCodePage(trueCodePage, aPO.asyncPreline);
       	       		    	codeResponse = epsonCashUtil4.RecItemDiscount (newBytesA1, aPO.amount, aPO.vatInfo, newBytesA2);
       	       	    		break;
       	       	         	case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE:
       	       		    	byte[] newBytesB1 = new byte[aPO.description.length()];
       	       		    	newBytesB1 = changeCodePage(trueCodePage, aPO.description);
       	       		    	byte[] newBytesB2 = new byte[aPO.asyncPreline.length()];
       	       		    	newBytesB2 = changeCodePage(trueCodePage, aPO.asyncPreline);
       	       		    	codeResponse = epsonCashUtil4.RecItemSurcharge (newBytesB1, aPO.amount, aPO.vatInfo, newBytesB2);
       	       	    		break;
       	       	    }
       	       	    break;
       	       	 
       	        case 6: // item refund
       	      			byte[] newBytesRefund = new byte[aPO.description.length()];
           			    newBytesRefund = changeCodePage(trueCodePage, aPO.description);
           			    byte[] newBytesRefundP = new byte[aPO.asyncPreline.length()];
           			    newBytesRefundP = changeCodePage(trueCodePage, aPO.asyncPreline);
       		    		// Refund and refund void send quantityFactor as the quantity, so the
       		    		// amount is the only value the caller controls.
       		    		codeResponse = epsonCashUtil4.RecRefund (newBytesRefund, quantityFactor, aPO.amount, aPO.vatInfo,newBytesRefundP);
       	       	 	break;
       	       	 
       	        case 7: // item refund void
       	      			byte[] newBytesRefundV = new byte[aPO.description.length()];
           			    newBytesRefundV = changeCodePage(trueCodePage, aPO.description);
       		    		codeResponse = epsonCashUtil4.RecRefundVoid (newBytesRefundV, quantityFactor, aPO.amount, aPO.vatInfo);
       	       	 	break;
       	       	 
       	        case 16: // item void
       	    		byte[] newBytesVoid1 = new byte[aPO.description.length()];
       		    	newBytesVoid1 = changeCodePage(trueCodePage, aPO.description);
       		    	byte[] newBytesVoid2 = new byte[aPO.asyncPreline.length()];
       		    	newBytesVoid2 = changeCodePage(trueCodePage, aPO.asyncPreline);
       		    	byte[] newBytesVoid3 = new byte[aPO.asyncPostLine.length()];
       		    	newBytesVoid3 = changeCodePage(trueCodePage, aPO.asyncPostLine);
       		    	codeResponse = epsonCashUtil4.RecItemVoid(newBytesVoid1, aPO.quantity, aPO.unitPrice, aPO.vatInfo,newBytesVoid2,newBytesVoid3);
       	       	 	break;
       	       	 
       	        case 3: // receipt message
      				byte[] newBytesMessage = new byte[aPO.description.length()];
          		    newBytesMessage = changeCodePage(trueCodePage, aPO.description);
      				codeResponse = epsonCashUtil4.RecMessage(newBytesMessage);
      	       		break;
      	       		    
      	        case 15: // not paid
            		byte[] newBytesNotPaid = new byte[aPO.description.length()];
            		newBytesNotPaid = changeCodePage(trueCodePage, aPO.description);
       		    	codeResponse = epsonCashUtil4.RecNotPaid (newBytesNotPaid, aPO.amount);
       		    	
       		    	// Result 0 moves printerState to FISCAL_RECEIPT_TOTAL and 1 moves it to
       		    	// FISCAL_RECEIPT_ENDING; other non-negative results leave the state as it was.
       		    	if (codeResponse >= 0) {
						switch (codeResponse) {
							case 0 :
								printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL;
								break;

							case 1 :
								printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
								break;
						}
					}
       		    	
       		    	
       	       	 	break;
       	       	 
       	        case 8: // subtotal
       		    	// checktot is a local reset to 0 on each call, so it is 1 only when checkTotal
       		    	// is set.
       		    	if (checkTotal) {
       		    		checktot = 1;
       		    	}
   		    			byte[] newBytesSubtotal = new byte[aPO.asyncPostLine.length()];
   		    			newBytesSubtotal = changeCodePage(trueCodePage, aPO.asyncPostLine);
   		    	 		codeResponse = epsonCashUtil4.RecSubtotal(newBytesSubtotal, aPO.amount, checktot);
   		    	 		// A result of 1 means the receipt is ending; the response is rewritten to
   		    	 		// -19, so the request takes the error path below even though the state
   		    	 		// moved.
   		    	 		if (codeResponse == 1)
   		    	 		{
   		    	 			printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
   		    	 			codeResponse = -19;
   		    	 		}
       	       	 	break;
       	       	    
       	        case 9: // subtotal adjustment
       	    	    switch (aPO.adjustmentType) {   		    	
       		    	case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT:
       	       		    byte[] newBytesC1 = new byte[aPO.description.length()];
           		    	newBytesC1 = changeCodePage(trueCodePage, aPO.description);
           		    	byte[] newBytesC2 = new byte[aPO.asyncPreline.length()];
           		    	newBytesC2 = changeCodePage(trueCodePage, aPO.asyncPreline);
       	       		    codeResponse = epsonCashUtil4.RecSubtotalDiscount (newBytesC1, aPO.amount,newBytesC2);
       	    		    break;
       	        case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE:
       	       		    byte[] newBytesD1 = new byte[aPO.description.length()];
       		    	    newBytesD1 = changeCodePage(trueCodePage, aPO.description);
       		    	    byte[] newBytesD2 = new byte[aPO.asyncPreline.length()];
       		    	    newBytesD2 = changeCodePage(trueCodePage, aPO.asyncPreline);
       	       		    codeResponse = epsonCashUtil4.RecSubtotalSurcharge (newBytesD1, aPO.amount,newBytesD2);
       	       		    break;
       	       }
       	       break;
       	   
       	       case 10: // subtotal adjustment void
       	      			byte[] newBytesVoidAdj = new byte[aPO.asyncPreline.length()];
           			    newBytesVoidAdj = changeCodePage(trueCodePage, aPO.asyncPreline);
       	            	codeResponse = epsonCashUtil4.RecSubtotalDiscountVoid(aPO.amount, newBytesVoidAdj);
       	       	 break;
       	    	    
       	        case 11: // total
       		    	if (checkTotal) {
       		    		checktot = 1;
       		    	}
       		    	byte[] newBytesRecTot1 = new byte[aPO.description.length()];
       		    	newBytesRecTot1 = changeCodePage(trueCodePage, aPO.description);
       		    	byte[] newBytesRecTot2 = new byte[aPO.asyncPostLine.length()];
       		    	newBytesRecTot2  = changeCodePage(trueCodePage, aPO.asyncPostLine);
       		    	codeResponse = epsonCashUtil4.RecTotal(newBytesRecTot1, aPO.payment, newBytesRecTot2, aPO.total, checktot);
       		    	// Results 0 and 1 set the TOTAL and ENDING states. Result 2 also sets ENDING
       		    	// but becomes -19, so it takes the error path and the request stays queued.
       		    	if (codeResponse >= 0) {
						switch (codeResponse) {
							case 0 :
								printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL;
								break;
							case 1 :
								printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
								break;

							case 2 :
								printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
								codeResponse = -19;
								break;

						}
					}
       		    	break;
       		    	
       	        case 12: // receipt void
       		    	codeResponse = epsonCashUtil4.RecVoid();
       		    	// Any non-negative result puts the printer in the receipt-ending state.
       		    	if (codeResponse >= 0) {
						
						printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
					}
       		    	break;
       		    	
       	        case 13: // void item
       		    	// The unit price is worked out from the line amount. For example, amount 250
       		    	// with quantity 2000 and factor 1000 gives 1000*250/2000 = 125. Integer
       		    	// division truncates, and quantity must be non-zero because integer division
       		    	// by zero throws ArithmeticException.
       		    	long unitPrice = (quantityFactor*aPO.amount)/aPO.quantity;
            		byte[] newBytesVoidI = new byte[aPO.description.length()];
        		    newBytesVoidI = changeCodePage(trueCodePage, aPO.description);
       		    	codeResponse = epsonCashUtil4.RecVoidItem(newBytesVoidI, aPO.quantity, unitPrice, aPO.adjustmentType, aPO.adjustment, aPO.vatInfo);
       		    	break;
    	    }
		} else {
		 	// -14 maps in getCodeError to code 207 with level 2, and because 14 is above 10 it is
		 	// reported as an extended error.
		 	codeResponse = -14;
		}
       	// A ptrMethod with no case also leaves codeResponse at 0 and is completed here without a
       	// driver call.
       	if (codeResponse >= 0) { 
        	//Adds output complete events to the event queue
        	OutputCompleteEvent oce = new OutputCompleteEvent(this,aPO.privateOutId);
        	outputCompleteEventQueue.add(oce);
           	mydebug("Output complete event");                				        	
        	// Removing the head only after success means the next call retries or moves past it
        	// only once it has been handled.
        	asyncObjectVector.remove(0);
	        if ( asyncObjectVector.size() < 1 ) {
		    	// state is written only when the queue becomes empty.
		    	state = 2; // JPOS_S_IDLE
		        // Adds status update events to the event queue if the device is in the idle state
		        if ( flagWhenIdle ) {
					int jposStatus;
					jposStatus = 2;
					StatusUpdateEvent sue = new StatusUpdateEvent(this,jposStatus);
					eventsStatusUpdateQueue.add(sue);					
					mydebug("Status update event: JPOS_S_IDLE");
		        } 
			}
	 	} else {
			// For example, -3 gives typeError 111 with errExtended 0, while -19 gives errExtended
			// 214 reported under typeError 114. The locus and response arguments of the ErrorEvent
			// are always 1 and 11.
			int typeError = getCodeError(codeResponse);
					int errExtended = 0;
					int errResponse = 11;
					int cRes = -codeResponse;
		 errorOutID = aPO.privateOutId;
		    		errorState = printerState;
		    		// driver codes above 10 are reported as extended errors
		    		if(cRes > 10){
		    			errExtended = typeError;
		    			typeError = 114;
		    		}
		            ErrorEvent ev = new ErrorEvent(this, typeError, errExtended, 1, errResponse);
		            eventErrorQueue.add(ev);
		         	mydebug("Error event: " + typeError + "," + errExtended);
         		}
       
       return codeResponse;
    }
    
    /**
     * Called at the start of each buffered print so that a level left by an earlier error does not
     * carry over.
     */
    private void resetErrorLevel() {
        errorLevel = 1;
    }
    
    /**
     * Accepts only the two amount-based types, discount and surcharge.
     */
    private boolean amountAdjustmentTypeIsCorrect(int adjustmentType) {
        boolean isCorrect = false;
        
        switch  (adjustmentType) { 
            case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT: 
            case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE: 
                isCorrect = true;
                break;
            default: isCorrect = false;    
        }
        
        return isCorrect;
    }
    
    /**
     * With a VAT table, values 0 through numVatRates are accepted; without one, only 0 is.
     */
    private boolean vatInfoIsCorrect(int vatinfo) {
        boolean isOK = false;
        
        if ((capHasVatTable && vatinfo >= 0 && vatinfo <= numVatRates) || 
                        (!capHasVatTable && vatinfo == 0)) {               
        	isOK = true;  
        }
        
        return isOK;  
    }
    
	
    /**
     * Checked against numDepartment, but gated by capHasVatTable, so without a VAT table only
     * department 0 passes; with one, 0..99 pass and 100 is rejected.
     */
    private boolean depIsCorrect(int dep) {
    	boolean isOK = false;
        
        if ((capHasVatTable && dep >= 0 && dep <= numDepartment) || 
                        (!capHasVatTable && dep == 0)) {               
        	isOK = true;  
        }
        
        return isOK;    	
    }
    
    /**
     * Accepts only the two percentage-based types.
     */
    private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType) {
        boolean isCorrect = false;
        
        switch (adjustmentType) {  
        	case FiscalPrinterConst.FPTR_AT_PERCENTAGE_DISCOUNT:    
        	case FiscalPrinterConst.FPTR_AT_PERCENTAGE_SURCHARGE:   
        		isCorrect = true;
        		break;
             default: isCorrect = false;
        }
        return isCorrect;
    }
                
    /**
     * Discounts of either kind always pass; surcharges pass only when the driver reported the
     * positive subtotal adjustment capability at open.
     */
    private boolean positiveSubAdjustmentIsCorrect(int adjustmentType) {
        boolean isCorrect = false;
        
        switch (adjustmentType) {
        
        	case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT:
        	case FiscalPrinterConst.FPTR_AT_PERCENTAGE_DISCOUNT:
        		isCorrect = true;
        		break;
        	case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE:
        	case FiscalPrinterConst.FPTR_AT_PERCENTAGE_SURCHARGE:
        		if (capPositiveSubtotalAdjustment) {
        			isCorrect = true;
         		}
        		else {
        			isCorrect = false;
        		}
         		break;
             default: isCorrect = false;
        }
        return isCorrect;
    }
                
    /**
     * Maps the parameter by a fixed table: 1 gives 28, 3 gives 6, 5 gives 1, 6 gives 4, 8 gives 2.
     * Any other value falls back to the initial 1.
     */
    private int getTypeTotalizer(int param) {
        int typeTotalizer = 1;
        
        switch  (param) { 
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
         
        return typeTotalizer;
    }
                
    // Maps a negative driver response to a JavaPOS error code and sets the error level
    private int getCodeError(int codeResponse) {
        // Works on the negated response. For example, -12 gives 12, which maps to 202 with
        // errorLevel 3. A value with no case, such as -7, keeps the defaults 106 and level 1, and
        // errorStation is always set to 3.
        errorLevel = 1;
        int codeErrorResponse = -codeResponse;
        
        errorStation = 3; 
        int codeError	= 106;		    
 
        switch (codeErrorResponse) {
        	case   1 :
        		codeError = 106;
        		errorLevel = 2;
        		break;
        	case	2 :
        		codeError = 108;
        		errorLevel = 2;
        		break;
        	case	3 :
        		codeError = 111;
        		errorLevel = 2;
        		break;
       	 	case	4 :
       	 		codeError = 112;
       	 		errorLevel = 2;
       	 		break;
        	case 	5 :
        		codeError = 113;
        		errorLevel = 2;
        		break;
        	case   11 :
        		codeError = 201;
        		errorLevel = 2;
        		break;
        	case 	12 :
        		codeError = 202;
        		errorLevel = 3;
        		break;
        	case 	13 :
        		codeError = 203;
        		errorLevel = 3;
        		break;
        	case 	14 :
        		codeError = 207;
        		errorLevel = 2;
        		break;
        	case 	15 :
        		codeError = 210;
        		errorLevel = 4;
        		break;
	       	case 	16 :
	       		codeError = 211;
	    		errorLevel = 4;
        		break;
       		case 	17 :
       			codeError = 213;
       			errorLevel = 2;
       			break;
	       	case 	18 :
	       		codeError = 222;
	    		errorLevel = 2;
	    		break;
	       	case 	19 :
	       		codeError = 214;
	    		errorLevel = 2;
	    		break;
	       	case 	20 :
	       		codeError = 215;
	    		errorLevel = 2;
	    		break;
	       	case 	21 :
	       		codeError = 217;
	    		errorLevel = 2;
	    		break;
	       	case 	22 :
	       		codeError = 218;
	    		errorLevel = 2;
	    		break;
	       	case 	23 :
	       		codeError = 219;
	    		errorLevel = 2;
	    		break;
	       	case 	24 :
	       		codeError = 216;
	    		errorLevel = 2;
	    		break;
	       	case 	25 :
	       		codeError = 220;
	    		errorLevel = 2;
	    		break;
	       	case 	26 :
	       		codeError = 221;
	    		errorLevel = 2;
	    		break;
	       	case 	27 :
	       		codeError = 208;
	    		errorLevel = 4;
	    		break;
	       	case 	28 :
	       		codeError = 204;
	    		errorLevel = 2;
	    		break;
	       	case 	29 :
	       		codeError = 205;
	    		errorLevel = 2;
	    		break;
        } 
        return codeError;
    }
              
    /**
     * The driver's return value is a level that decides which capabilities are turned on; the same
     * value is returned to the caller.
     */
    private int fiscalPrinterInit() throws JposException {
        int codeResponse = -1;
        
		// port, baudrate, parity, databit and stopbit come from the superclass; cashPOSID,
		// ZDayTotal and fixedPaymentLine come from this class.
		codeResponse = epsonCashUtil4.OpenPrinterDriver(port, baudrate, parity, databit, stopbit, cashPOSID, ZDayTotal, fixedPaymentLine);
		
		// On a failed open only capIndependentHeader is changed; the other flags keep whatever
		// values they had before.
		this.capIndependentHeader = false;
		
		if ( codeResponse >= 0) {
			this.capAdditionalLines = false;
			this.capCheckTotal = false;
			this.capSubtotal = false;
			this.capPositiveAdjustment = false;
			this.capPositiveSubtotalAdjustment = false;
			
	        // The levels build on each other: 1 turns on check total and subtotal, 2 also adds
	        // additional lines, and 3 or more also adds both positive adjustments. Level 0 turns
	        // on only the independent header.
	        if (codeResponse == 1) {
	        	this.capCheckTotal = true;
	        	this.capSubtotal = true;
	        }
	        else if (codeResponse >= 2) {
	        	this.capCheckTotal = true;
	        	this.capSubtotal = true;
	        	this.capAdditionalLines = true;
	        	if (codeResponse >= 3) {
	        		this.capPositiveAdjustment = true;
	        		this.capPositiveSubtotalAdjustment = true;
	        	}
	        }
	        this.capIndependentHeader = true;
		}
		
		int resp = -1;
		
		// The trailer name is sent whether or not the open succeeded. Its result and any exception
		// are dropped, so a failure here does not change what fiscalPrinterInit returns.
		try {
		    byte[] newBytes = new byte[trailerFileName.length()];
		    newBytes = changeCodePage(trueCodePage, trailerFileName);
			resp = epsonCashUtil4.SetTrailerFileName(newBytes);
		} catch (Exception e) {			
		}

        return codeResponse;
    }
    
    /**
     * Opens the log on the first call only. debugfileopen is set even when opening fails, so a
     * failed open is not tried again and later calls write nothing.
     */
    private void mydebug(String debugstring) {
		
		String dispdebugstr = "";
		
		if(debugfileopen == false){
			debugopen();
			debugfileopen = true;
		}

  	 	if(isdebug == true){
  			try {
  				Calendar cal = Calendar.getInstance();
  				
  				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
  				String minute = String.valueOf(cal.get(Calendar.MINUTE));
  				String second = String.valueOf(cal.get(Calendar.SECOND));
  				
  				// Pads each part to two digits so lines read as HH:MM:SS, for example 9:5:3
  				// becomes 09:05:03.
  				if(hour.length()==1){
  					hour="0" + hour;
  				}
  				if(minute.length()==1){
  					minute="0" + minute;
  				}
  				if(second.length()==1){
  					second="0" + second;
  				}
  				
  				String data = hour+":"+minute+":"+second;
  				
  				String tofilestring = data + " - " + debugstring + "-";
  				dispdebugstr += tofilestring;
  				tofilestring = tofilestring + "\r\n";
  				// Each line is flushed right away, so the log is complete up to the last call even
  				// if the process stops.
  				sigfos.write(tofilestring.getBytes());
  				sigfos.flush();
  			}catch(IOException e){
  				System.out.println("Exception in mydebug(): " + e);
  			}
  		}		
    }

    /**
     * Turns logging on only when a file name is set and the existing file is shorter than
     * ldebuglength; in that case it appends a header line with driverVersion and the current time.
     * An IOException turns logging off.
     */
    private void debugopen() {
    	
    	try {
    		if(debugfilename != ""){
    			File debugFile = new File(debugfilename);
    			long lenFile = debugFile.length();
    			
    			if(lenFile < ldebuglength){
    				Date data = new Date();
    				sigfos = new FileOutputStream (debugfilename,true);
    				String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";;
    				sigfos.write(tofilestring.getBytes());
    				sigfos.flush();
    				isdebug = true;
    			}else{
    				isdebug = false;
    			}
    		}else{
    			isdebug = false;
    		}
    	} catch (IOException e) {
    		System.out.println("Exception in debugopen(): " + e);
    		isdebug = false;
    	}      
    }
    
    /**
     * Treats the input as an amount in hundredths and formats it with a comma before the last two
     * digits and a dot between groups of three. For example, "5" gives "0,05" and "1234567" gives
     * "12.345,67".
     */
    private String addDecimals(String strInput, int decimals){
    	String strFormatted = "";
    	int len = 0;
    	
    	try{
    		// A null input makes length() throw; the exception is caught and treated as length 0,
    		// which gives "0,00".
    		len = strInput.length();
     	} catch (Exception e){
    		len = 0;
    	}
    	
    	if(len == 0){
    		strFormatted = "0,00";
    	}else if(len == 1){
    		strFormatted = "0,0" + strInput;
    	}else if(len == 2){
    		strFormatted = "0," + strInput;
    	}else if(len == 3 || len == 4 || len ==5){
    		strFormatted = strInput.substring(0,len-2)+","+strInput.substring(len-2,len);
    	}else if(len == 6 || len == 7 || len ==8){
    		strFormatted = strInput.substring(0,len-5)+"."+strInput.substring(len-5,len-2)+","+strInput.substring(len-2,len);
    	}else if(len >= 9){
    		// For 9 or more digits, "123456789" gives "1.234.567,89". Past 11 digits the leading
    		// group takes the extra digits and gets no further dot.
    		strFormatted = strInput.substring(0,len-8)+"."+strInput.substring(len-8,len-5)+"."+strInput.substring(len-5,len-2)+","+strInput.substring(len-2,len);
    	}else{
    		strFormatted = "0,00";
    	}
    	
    	return strFormatted;
    }

    /**
     * Left-pads strInput with riempimento up to lenOutput. For example, ("42", 4, "0") gives
     * "0042". Longer input is cut to its first lenOutput characters, and strInput must not be
     * null.
     */
    private String formatStringSx(String strInput, int lenOutput, String riempimento){
    	String strEmpty = "";
    	int lenString = strInput.length();
    	
    	if(lenString > lenOutput){
    		strInput = strInput.substring(0,lenOutput);
    	}
    	
    	// n uses the length before any cut, so a cut string gets no padding because n is negative.
    	// A multi-character riempimento is repeated n times, which makes the result longer than
    	// lenOutput.
    	int n = lenOutput-lenString;
    	
    	for(int i=0; i<n; i++){
    		strEmpty = strEmpty.concat(riempimento);
    	}
    	
    	strInput = strEmpty + strInput;
    	
    	return strInput;
    }
    
    /**
     * An empty result clears isFiscalRecNumOk but keeps the previous fiscalRecNumber, so callers
     * must check the flag before using the number.
     */
    private void getCurrentFiscalRecNum() {
    	String recNum = "";
    	recNum = epsonCashUtil4.GetDailyFiscalRecNumber();
    	if (!recNum.equals("")) {
	    	fiscalRecNumber = recNum; 
	    	isFiscalRecNumOk = true;
	    } else { 
	    	isFiscalRecNumOk = false;
	    }
    }
    
    /**
     * Reads the last Z report number, adds one and returns it as exactly four digits.
     */
    private String getNextClosure(){
    	
    	String lastZ = "";
    	String nextZ = "";
    	String formatS = "0000";
    	int iNext = 0;
    	int lenS = 0;
    	
   		try {
	    	String[] dati = {""};
	   		int[] val = new int[1];
	   	 	
	   		dati[0] = "";
	   		
	   		getData(FiscalPrinterConst.FPTR_GD_Z_REPORT, val, dati);
	    	// If getData throws, lastZ stays empty, the parse below fails, and the method returns
	    	// "0000".
	    	lastZ = dati[0];
   		} catch (JposException e) {
   		}
    	
    	try{
    		iNext = Integer.parseInt(lastZ);
        	iNext = iNext+1;
        	// Prefixing "0000" and keeping the last four characters pads short values and wraps
        	// long ones. For example, "41" gives "000042", which becomes "0042", and "9999" gives
        	// "000010000", which becomes "0000".
        	nextZ = formatS + String.valueOf(iNext);
        	lenS = nextZ.length();
        	nextZ = nextZ.substring(lenS-4, lenS);
    	} catch(Exception e){
    		nextZ = "0000";
    	}
    	return nextZ;
    }

    /**
     * Returns the Z report text exactly as getData leaves it in dati[0], with no parsing or
     * padding. Only a JposException falls back to "0000".
     */
    private String getLastClosure(){
   	 
    	String lastZ = "0000";
   		
   		try {
	    	String[] dati = {""};
	   		int[] val = new int[1];

	   		dati[0] = "";
	   		
	   		getData(FiscalPrinterConst.FPTR_GD_Z_REPORT, val, dati);
	    	lastZ = dati[0];
   		} catch (JposException e) {
   			lastZ = "0000";
      	}
   		
    	return lastZ;
    }
}
