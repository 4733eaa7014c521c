/*
 * Implements a JavaPOS fiscal printer service that turns buffered receipt requests into calls on
 * the epsonCashUtil1 driver and reports the results through queued JavaPOS events. Requests wait
 * in asyncObjectVector, and printBufferedObject handles only the head entry per call. It
 * translates its text through the configured code page, picks a driver call by the request's
 * method number and updates printerState from some driver replies. A success queues an
 * OutputCompleteEvent and, when the queue empties, possibly a StatusUpdateEvent; a failure queues
 * an ErrorEvent. The other members set capabilities from the driver at open time, check arguments,
 * write a debug log and format amounts and closure numbers.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil1;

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

public class fiscalPrinterService1 extends DeviceService implements FiscalPrinterService111 {
	//Output queue 
	private Vector asyncObjectVector = null;
	// Event queues
	private Vector eventsStatusUpdateQueue = null;		// StatusUpdateEvent
	private Vector eventErrorQueue = null;				// ErrorEvent	
	private Vector outputCompleteEventQueue = null;		// OutputCompleteEvent		
	// Buffer variables
	private int outputID;
	// Error variables
	private int errorOutID;
	/**
	 * errorOutID and errorState are set together when a request fails; errorStation and errorLevel
	 * are set by resetErrorLevel and getCodeError.
	 */
	private int errorState;
	private int errorStation;
	private int errorLevel;
	/**
	 * When true, draining the last queued request also queues a StatusUpdateEvent carrying the new
	 * state.
	 */
	private boolean flagWhenIdle;
	// Printer status
	private int printerState;
	
	/** JavaPOS properties. */
	private boolean capAdditionalLines;
	private boolean capCheckTotal;
	private boolean capHasVatTable;
	private boolean capIndependentHeader;
	private boolean capPositiveAdjustment;
	private boolean capSubtotal;
	private boolean capPositiveSubtotalAdjustment;
	private boolean checkTotal;

	private int numVatRates;
	/**
	 * cashPOSID, ZDayTotal and fixedPaymentLine are passed unchanged to OpenPrinterDriver.
	 */
	private int ZDayTotal = 0;
	private int fixedPaymentLine = 1;
	private String cashPOSID = "xxx";
	/**
	 * Scale applied to quantities: passed to the refund calls and used to derive the unit price
	 * for a voided item.
	 */
	private int quantityFactor = 1000;
	
	/**
	 * Sends the head request of asyncObjectVector to the driver, chosen by its ptrMethod, and
	 * returns the driver code, where a negative value means failure. checkPrinterState gates the
	 * call; if it refuses, the result is -14 and nothing is sent. A ptrMethod with no case leaves
	 * codeResponse at 0, so the request is completed as a success. On failure the request stays at
	 * the head of the queue, so the next call deals with the same request again. The queue must
	 * not be empty when this is called.
	 */
	private synchronized int printBufferedObject() {
		int codeResponse = 0;
		bufferedPtrObject aPO;
		int checktot = 0;
		
		// Clears errorLevel to 1 before any driver call so that a level left over from an earlier
		// failure does not carry into this request.
		resetErrorLevel();		
		errorStation = 3;
		aPO = (bufferedPtrObject)asyncObjectVector.get(0);
		if (true == checkPrinterState(aPO)) {
			switch (aPO.ptrMethod) {
			case 1:
				// Each text field is converted with changeCodePage into the byte form the driver
				// takes; the arrays sized beforehand are replaced by the returned ones.
				byte[] newBytes1 = new byte[aPO.description.length()];
				newBytes1 = changeCodePage(trueCodePage, aPO.description);
				byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
				newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
				byte[] newBytes3 = new byte[aPO.asyncPostLine.length()];
				newBytes3 = changeCodePage(trueCodePage, aPO.asyncPostLine);
				codeResponse = epsonCashUtil1.RecItem(newBytes1,
											 aPO.quantity,
											 aPO.unitPrice,
											 aPO.vatInfo,
											 newBytes2,
											 newBytes3);
				break;
			case 2:
				switch (aPO.adjustmentType) {
				case 1:
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage, aPO.description);
					newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
					codeResponse = epsonCashUtil1.RecItemDiscount(newBytes1,
													 aPO.amount,
													 aPO.vatInfo,
													 newBytes2);
					break;
				case 2:
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage, aPO.description);
					newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
					codeResponse = epsonCashUtil1.RecItemSurcharge(newBytes1,
													  aPO.amount,
													  aPO.vatInfo,
													  newBytes2);
					break;
				}
				break;
			case 3:
				byte[] newBytes = new byte[aPO.description.length()];
				newBytes = changeCodePage(trueCodePage, aPO.description);
				codeResponse = epsonCashUtil1.RecMessage(newBytes);
				break;
			case 15:
				newBytes = new byte[aPO.description.length()];
				newBytes = changeCodePage(trueCodePage, aPO.description);
				codeResponse = epsonCashUtil1.RecNotPaid(newBytes,
											   aPO.amount);
				// For the not-paid call a reply of 0 or 1 selects the next printerState; other
				// non-negative replies leave it as it is.
				if (codeResponse >= 0) {
					switch (codeResponse) {
					case 0:
						printerState = 3;
						break;
					case 1:
						printerState = 4;
						break;
					}
				}
				break;
			case 6:
				newBytes1 = new byte[aPO.description.length()];
				newBytes1 = changeCodePage(trueCodePage, aPO.description);
				newBytes2 = new byte[aPO.asyncPreline.length()];
				newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
				codeResponse = epsonCashUtil1.RecRefund(newBytes1,
											   quantityFactor,
											   aPO.amount,
											   aPO.vatInfo,
											   newBytes2);
				break;
			case 7:
				newBytes = new byte[aPO.description.length()];
				newBytes = changeCodePage(trueCodePage, aPO.description);
				codeResponse = epsonCashUtil1.RecRefundVoid(newBytes,
											   quantityFactor,
											   aPO.amount,
											   aPO.vatInfo);
				break;
			case 8:
				if (checkTotal == true) {
					checktot = 1;
				}
				newBytes = new byte[aPO.asyncPostLine.length()];
				newBytes = changeCodePage(trueCodePage, aPO.asyncPostLine);
				codeResponse = epsonCashUtil1.RecSubtotal(newBytes,
												aPO.amount, 
												checktot);
				// A subtotal reply of 1 is reported as error -19, which the error branch maps to
				// the extended code 114 with extended value 214, after first setting printerState
				// to 4.
				if (codeResponse == 1) {
					printerState = 4;
					codeResponse = -19;
				}
				break;
			case 9:
				switch (aPO.adjustmentType) {
				case 1:
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage, aPO.description);
					newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
					codeResponse = epsonCashUtil1.RecSubtotalDiscount(newBytes1,
										 aPO.amount,
										 newBytes2);
					break;
				case 2:
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage, aPO.description);
					newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
					codeResponse = epsonCashUtil1.RecSubtotalSurcharge(newBytes1,
										  aPO.amount,
										  newBytes2);
					break;
				}
				break;
			case 10:
				newBytes = new byte[aPO.asyncPreline.length()];
				newBytes = changeCodePage(trueCodePage, aPO.asyncPreline);
				codeResponse = epsonCashUtil1.RecSubtotalDiscountVoid(aPO.amount,
												  newBytes);
				break;
			case 11:
				if (checkTotal == true) {
					checktot = 1;
				}
				newBytes1 = new byte[aPO.description.length()];
				newBytes1 = changeCodePage(trueCodePage, aPO.description);
				newBytes2 = new byte[aPO.asyncPostLine.length()];
				newBytes2 = changeCodePage(trueCodePage, aPO.asyncPostLine);
				codeResponse = epsonCashUtil1.RecTotal(newBytes1,
											 aPO.payment, 
											 newBytes2,
											 aPO.total,
											 checktot);
				// Total replies: 0 sets state 3, 1 sets state 4, and 2 sets state 4 but is turned
				// into error -19 so that the request stays queued and an ErrorEvent is raised.
				if (codeResponse >= 0) {
					switch (codeResponse) {
					case 0:
						printerState = 3;
						break;
					case 1:
						printerState = 4;
						break;
					case 2:
						printerState = 4;
						codeResponse = -19;
						break;
					}
				}
				break;
			case 12:
				codeResponse = epsonCashUtil1.RecVoid();
				if (codeResponse >= 0) {
					printerState = 4;
				}
				break;
			case 13:
				// Derives the unit price from the line amount. With quantityFactor 1000, amount
				// 500 and quantity 2000, the unit price is 1000*500/2000 = 250.
				long unitPrice = (quantityFactor*aPO.amount)/aPO.quantity;
				newBytes = new byte[aPO.description.length()];
				newBytes = changeCodePage(trueCodePage, aPO.description);
				codeResponse = epsonCashUtil1.RecVoidItem(newBytes,
												aPO.quantity,
												unitPrice,
												aPO.adjustmentType,
												aPO.adjustment,
												aPO.vatInfo);
				break;
			case 14:
				codeResponse = sendStringForNormalPrint(aPO.description);
				break;
			case 16:
				newBytes1 = new byte[aPO.description.length()];
				newBytes1 = changeCodePage(trueCodePage, aPO.description);
				newBytes2 = new byte[aPO.asyncPreline.length()];
				newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
				newBytes3 = new byte[aPO.asyncPostLine.length()];
				newBytes3 = changeCodePage(trueCodePage, aPO.asyncPostLine);
				codeResponse = epsonCashUtil1.RecItemVoid(newBytes1, 
												aPO.quantity, 
												aPO.unitPrice, 
												aPO.vatInfo, 
												newBytes2, 
												newBytes3);
				break;
			default:
				break;
			}
		}
		else {
			codeResponse = -14;
		}
		// The request leaves the queue only here, after its OutputCompleteEvent has been queued.
		if (codeResponse >= 0) {
			OutputCompleteEvent oce = new OutputCompleteEvent(this, aPO.privateOutId);
			outputCompleteEventQueue.add(oce);
			mydebug("Output complete event");
			asyncObjectVector.remove(0);
			if (asyncObjectVector.size() < 1) {
				// Once the queue is empty, state becomes 2, which the debug text below logs as
				// JPOS_S_IDLE.
				state = 2;
				if (flagWhenIdle == true) {
					StatusUpdateEvent sue = new StatusUpdateEvent(this, state);
					eventsStatusUpdateQueue.add(sue);
					mydebug("Status update event: JPOS_S_IDLE");
				}
			}
		}
		else {
			// getCodeError also updates errorLevel and errorStation as a side effect. Example:
			// codeResponse -19 gives cRes 19 and typeError 214, so the event carries 114 with
			// extended value 214; codeResponse -3 gives 111 with extended value 0.
			int typeError = getCodeError(codeResponse);
			int errResponse = 11;
			int cRes = -codeResponse;
			// Records the failed request's output ID and the printerState at the moment of failure.
			errorOutID = aPO.privateOutId;
			errorState = printerState;
			int codeError, errExtended;
			if (cRes > 10) {  // An extended status response is available
				codeError = 114;
				errExtended = typeError;
			}
			else { // simple error
				codeError = typeError;
				errExtended = 0;
			}
			ErrorEvent ev = new ErrorEvent(this, codeError, errExtended, 1, errResponse);
			eventErrorQueue.add(ev);
			mydebug("Error event: "+codeError+","+errExtended);
		}
		return codeResponse;	
	}
	
	/**
	 * Sets errorLevel back to its base value 1, the same value getCodeError starts from.
	 */
	private void resetErrorLevel() {
		errorLevel = 1;
	}

	/**
	 * Accepts only adjustment types 1 and 2, the two kinds that printBufferedObject sends as a
	 * discount or a surcharge.
	 */
	private boolean amountAdjustmentTypeIsCorrect(int adjustmentType) {
		boolean isCorrect = false;
		switch (adjustmentType) {
		case 1:
		case 2:
			isCorrect = true;
			break;
		}
		return isCorrect;
	}
	
	
	/**
	 * With a VAT table, accepts 0 through numVatRates inclusive; without one, accepts only 0.
	 */
	private boolean vatInfoIsCorrect(int vatinfo) {
		boolean isOK = false;
		if ((capHasVatTable == true && vatinfo >= 0 && vatinfo <= numVatRates) ||
			(capHasVatTable == false && vatinfo == 0)) {
			isOK = true;
		}
		return isOK;
	}
	
	private int numDepartment = 99;

	/**
	 * Uses the same rule as vatInfoIsCorrect, but the upper bound is numDepartment, which is 99,
	 * and it still depends on capHasVatTable.
	 */
	private boolean depIsCorrect(int dep) {
		boolean isOK = false;
		if ((capHasVatTable == true && dep >= 0 && dep <= numDepartment) ||
			(capHasVatTable == false && dep == 0)) {
			isOK = true;
		}
		return isOK;
	}

	/**
	 * Accepts only adjustment types 3 and 4.
	 */
	private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType) {
		boolean isCorrect = false;
		switch (adjustmentType) {
		case 3:
		case 4:
			isCorrect = true;
			break;
		}
		return isCorrect;
	}
	
	/**
	 * Types 1 and 3 are always accepted; types 2 and 4 are accepted only when
	 * capPositiveSubtotalAdjustment is set; any other type is rejected.
	 */
	private boolean positiveSubAdjustmentIsCorrect(int adjustmentType) {
		boolean isCorrect = false;
		
		switch (adjustmentType) {
		case 1:
		case 3:
			isCorrect = true;
			break;
		case 2:
		case 4:
			if (capPositiveSubtotalAdjustment) {
				isCorrect = true;
			}
			else {
				isCorrect = false;
			}
			break;
		}
		return isCorrect;
	}
	
	 /**
	  * Maps a request parameter to a driver totalizer code: 1 gives 28, 3 gives 6, 5 gives 1, 6
	  * gives 4, 8 gives 2, and every other value falls back to 1.
	  */
	 private int getTypeTotalizer(int param) {
		int typeTotalizer;
	
		typeTotalizer = 1;
				
		switch (param) {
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
	 
	/**
	 * Converts a negative driver code into a JavaPOS error code, and sets errorLevel and
	 * errorStation as it does so. Codes not listed keep the defaults, error 106 with level 1. For
	 * example, -12 gives 202 with level 3, and -15 gives 210 with level 4.
	 */
	private int getCodeError(int codeResponse) {
		int codeError, codeErrorResponse;
		errorLevel = 1;
		codeErrorResponse = -codeResponse;
		errorStation = 3;
		
		codeError = 106; 
		
		switch (codeErrorResponse) {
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
		return codeError;
	}
	
	/**
	 * Initializes the Java POS Printer Properties
	 * @throws JposException
	 */
	private int fiscalPrinterInit() throws JposException {
	    int codeResponse = -1;
	    int resp = -1;
	    
	    // Opens the driver; its non-negative reply is a capability level that fiscalPrinterInit
	    // reads below.
	    codeResponse = epsonCashUtil1.OpenPrinterDriver(port, baudrate, parity, databit, stopbit, cashPOSID, ZDayTotal, fixedPaymentLine);
	   
	    capIndependentHeader = false;
	    
	    // Level 0 clears all capabilities, level 1 adds check total and subtotal, level 2 also
	    // adds additional lines, and level 3 or above also adds both positive adjustments. On a
	    // negative reply the capability flags keep their previous values, except
	    // capIndependentHeader, which stays false.
	    if (codeResponse >= 0) {
			capAdditionalLines = false;
			capCheckTotal = false;
			capSubtotal = false;
			capPositiveAdjustment = false;
			capPositiveSubtotalAdjustment = false;
			if (codeResponse == 1) {
				capCheckTotal = true;
				capSubtotal = true;
				}
			else {
			    if (codeResponse >= 2) {
			    	capCheckTotal = true;
			    	capSubtotal = true;
			    	capAdditionalLines = true;
			    	if (codeResponse >= 3) {
			    		capPositiveAdjustment =  true;
			    		capPositiveSubtotalAdjustment = true;
			    	}
			    }
			}
		    capIndependentHeader = true;
	    }
	    // Passes the trailer file name to the driver
	    try{
			    byte[] newBytes = new byte[trailerFileName.length()];
				newBytes = changeCodePage(trueCodePage, trailerFileName);
	    	resp = epsonCashUtil1.SetTrailerFileName(newBytes);
	    }
	    	catch (Exception xx) {
	    }
	    return codeResponse;
	}

	
	protected FileOutputStream sigfos = null;
	protected boolean debugfileopen = false; 
	protected boolean isdebug = false;
	private String debugfilename = "";
	long ldebuglength = 0;
	
	/**
	 * Opens the log file on the first call only; after that it appends a zero-padded HH:MM:SS
	 * timestamp line, but only while isdebug is true, and it flushes after every write.
	 */
	private void mydebug(String debugstring) {
		String tofilestring = "";
		String dispdebugstr = "";
		
		if (!debugfileopen) {
			debugopen();
			debugfileopen = true;
		}

		//code to generate the file only in debug mode
		if (isdebug == true) {
			try {
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));
				if (hour.length() == 1) {
					hour = "0"+hour;
				}
				if (minute.length() == 1) {
					minute = "0"+minute;
				}
				if (second.length() == 1) {
					second = "0"+second;
				}
				String data = hour +":"+minute+":"+second;
			  tofilestring = data + " - " + debugstring + "-";
				dispdebugstr = dispdebugstr + tofilestring;
				
				tofilestring = tofilestring + "\r\n" ;
		   		sigfos.write(tofilestring.getBytes());
		        sigfos.flush(); 
			} 
			catch (IOException e) {
				System.out.println("Exception in mydebug(): " + e); 
		    }
			
		}
	}
	
	/**
	 * Enables logging only when debugfilename is set and the existing file is shorter than
	 * ldebuglength, which caps the log size. File.length() returns 0 for a missing file, so with
	 * ldebuglength at 0 logging stays off. When it is enabled, it appends a header holding
	 * driverVersion and the current time.
	 */
	private void debugopen() {
		try {
			String tofilestring = "";
			File debugFile = null;
			
			if (debugfilename != "") {
				debugFile = new File(debugfilename);
				long lenFile = debugFile.length();
				if (lenFile < ldebuglength) {
				    Date data;
				    
			    	data = new Date();
			    	sigfos = new FileOutputStream(debugfilename, true);
			    	tofilestring = "---------------- "+ driverVersion +" - " + data+" ----------------\r\n" ;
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
		} 
		catch (IOException e) {
			System.out.println("Exception in debugopen(): " + e); 
			isdebug = false;
		}
	}

	/**
	 * Formats a string of digits as an amount whose last two digits are the decimals, using a
	 * comma as the decimal mark and dots between thousands. For example, "123456" becomes
	 * "1.234,56" and "123456789" becomes "1.234.567,89". Null or empty input gives "0,00". For
	 * inputs longer than eleven digits the leading group holds more than three digits.
	 */
	private String addDecimals(String strInput, int decimals) {
		String strFormatted = "";
		int len = 0;
		try {
			len = strInput.length();
		}catch (Exception e) {
			len = 0;
		}
		if (len == 0) {
			strFormatted = "0,00";
		}
		else if (len == 1) {
			strFormatted = "0,0"+strInput;
		}
		else if (len == 2) {
			strFormatted = "0,"+strInput;
		}
		else {
			if ((len == 3) || (len == 4) || (len == 5)) {
				strFormatted = strInput.substring(0, len-2) + ","+ strInput.substring(len-2,len);
			}
			else if ((len == 6) || (len == 7) || (len == 8)) {
					strFormatted = strInput.substring(0, len-5) + "." + strInput.substring(len-5,len-2)+ "," + strInput.substring(len-2,len);
			}
			else {
				if (len >= 9) {
					strFormatted = strInput.substring(0, len-8) + "."+ strInput.substring(len-8, len-5) + "." + strInput.substring(len-5,len-2)+ "," + strInput.substring(len-2,len);
				}
				else {
					strFormatted = "0,00";
				}
			}
		}
		return strFormatted;
	}

	/**
	 * Left-pads strInput with riempimento up to lenOutput, or cuts it to its first lenOutput
	 * characters when it is longer. For example, ("42", 4, "0") gives "0042". A filler longer than
	 * one character makes the result longer than lenOutput.
	 */
	private String formatStringSx(String strInput, int lenOutput, String riempimento) {
		String strEmpty = "";
		int lenString = strInput.length();
		if (lenString > lenOutput) strInput = strInput.substring(0, lenOutput);
		int n = (lenOutput - lenString);
		for (int i = 0; i < n; i++) {
			strEmpty = strEmpty.concat(riempimento); // mette o zeri o spazi all'inizio
		}
		strInput = strEmpty + strInput;
		return strInput;
	}
	
	private String fiscalRecNumber = "0000";
	private boolean isFiscalRecNumOk = false; 
	
	/**
	 * On an empty reply from the driver, the last good fiscalRecNumber is kept and
	 * isFiscalRecNumOk is cleared.
	 */
	private void getCurrentFiscalRecNum() {
		String S = "";
		
		
		S = epsonCashUtil1.GetDailyFiscalRecNumber();
		if (S.equals("") != true) {
			fiscalRecNumber = S;
			isFiscalRecNumOk = true; 
		}
		else {
			isFiscalRecNumOk = false;
		}
	}
	
	/**
	 * Reads the last closure number through getData item 7, adds one and keeps the last four
	 * digits. For example, "0041" becomes "0042", and "9999" becomes 10000, which comes out as
	 * "0000". Any read or parse failure also gives "0000".
	 */
	private String getNextClosure() {
		String lastZ = "";
		String nextZ = "";
		String formatS = "0000";
		int iNext = 0;
		int lenS = 0;
		
		try {
			String[] dati = {""};
			int[] val = new int[1];
			dati[0] = "";
			getData(7, val, dati);
			lastZ = dati[0];
		} catch (JposException e) {
		}
		try {
			iNext = Integer.parseInt(lastZ);
			iNext++;
			nextZ = formatS + String.valueOf(iNext);
			lenS = nextZ.length();
			nextZ = nextZ.substring(lenS-4,lenS);
		}
		catch (Exception e) {
			nextZ = "0000";
		}
		return nextZ;
	}

	
	/**
	 * Returns the number read through getData item 7 unchanged and unpadded, or "0000" if getData
	 * throws.
	 */
	private String getLastClosure() {
		String lastZ = "0000";
		
		try {
			String[] dati = {""};
			int[] val = new int[1];
			dati[0] = "";
			getData(7, val, dati);
			lastZ = dati[0];
		} catch (JposException ex) {
			lastZ = "0000";
		}
		return lastZ;
	}

	/**
	 * trueCodePage is the code page every text field is converted with before it is passed to the
	 * driver.
	 */
	private String trueCodePage = "";
	private String trailerFileName = "";
	private String driverVersion = "V49";
}
