/*
 * Drives a fiscal receipt printer through epsonCashUtil5 calls as a JavaPOS fiscal printer
 * service, turning queued print requests into printer commands and printer results into JavaPOS
 * events. printBufferedObject takes the request at the head of asyncObjectVector, converts its
 * text with changeCodePage and calls the matching receipt command. On success it removes the
 * request and queues an OutputCompleteEvent; on failure it maps the code through getCodeError and
 * queues an ErrorEvent. fiscalPrinterInit opens the driver and sets the capability flags from its
 * result, and validators such as positiveSubAdjustmentIsCorrect read those flags. Debug lines go
 * through mydebug, which calls debugopen once per instance, and the other helpers format amounts
 * and strings and read receipt and closure counters.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil5;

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

public class fiscalPrinterService5 extends DeviceService  implements FiscalPrinterService111  {


	
	/**
	 * Set to 3 or 4 from the results of total, not-paid and void commands, and copied into
	 * errorState when a request fails.
	 */
	private int printerState;
	/**
	 * Reset to 1 before each buffered request; getCodeError raises it to 2, 3 or 4 for known
	 * printer codes.
	 */
	private int errorLevel;
	private int errorState;
	private int errorStation;

	/**
	 * Passed unchanged to OpenPrinterDriver in fiscalPrinterInit, together with ZDayTotal and
	 * cashPOSID.
	 */
	private int fixedPaymentLine = 1;
	/**
	 * Inclusive upper bound for VAT codes in vatInfoIsCorrect, used only when capHasVatTable is
	 * true.
	 */
	private int numVatRates;
	private boolean capHasVatTable;

	/**
	 * privateOutId of the most recent request that failed, kept with errorState for error
	 * reporting.
	 */
	private int errorOutID;
	private int outputID;
	private int ZDayTotal = 0;
	private String cashPOSID = "xxx";
	/**
	 * Scale sent with refund and refund-void commands, and used to derive the unit price of a
	 * voided item.
	 */
	private int quantityFactor = 1000;
	/**
	 * When true, emptying the request queue also queues a StatusUpdateEvent carrying the new
	 * state.
	 */
	private boolean flagWhenIdle;

	/**
	 * Sent to RecSubtotal and RecTotal as 1 when true and 0 when false.
	 */
	private boolean checkTotal;
	/**
	 * These capability flags are written only by fiscalPrinterInit, from the level
	 * OpenPrinterDriver returns.
	 */
	private boolean capAdditionalLines;
	private boolean capCheckTotal;
	private boolean capIndependentHeader;
	private boolean capPositiveAdjustment;
	private boolean capSubtotal;
	private boolean capPositiveSubtotalAdjustment;
	

	/**
	 * FIFO of pending bufferedPtrObject requests; only index 0 is processed, and it is removed
	 * only after a successful command.
	 */
	private Vector asyncObjectVector = null;
	/**
	 * Events built while processing requests are appended to these queues.
	 */
	private Vector eventsStatusUpdateQueue = null;
	private Vector eventErrorQueue = null;
	private Vector outputCompleteEventQueue = null;


	protected FileOutputStream sigfos = null;
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;
	private String debugfilename = "";
	/**
	 * Size limit for the debug file; debugopen enables debugging only while the file is shorter
	 * than this.
	 */
	long ldebuglength=0;
	/**
	 * Code page handed to changeCodePage before any text is sent to the printer.
	 */
	private String trueCodePage = "";
	private String 	fiscalRecNumber = "0000";
	/**
	 * True only after GetDailyFiscalRecNumber returned a non-empty value.
	 */
	private boolean isFiscalRecNumOk = false;
	/**
	 * Converted with changeCodePage and sent to SetTrailerFileName during fiscalPrinterInit.
	 */
	private String trailerFileName = "";
	private String driverVersion = "V49";
	/**
	 * Inclusive upper bound for department numbers in depIsCorrect.
	 */
	private int numDepartment = 99;
	
	
	/**
	 * Runs one queued request and returns the printer code, negative on failure. Vector.get(0)
	 * throws on an empty vector, so at least one request must be queued.
	 */
	private synchronized int printBufferedObject()
	{	
		int codeResponse = 0;
		int checktot = 0;
		// Cleared first so a level raised by an earlier failure is not reported for this request.
		resetErrorLevel();
		errorStation = 3;
		bufferedPtrObject aPO = (bufferedPtrObject)asyncObjectVector.get(0);

		// When checkPrinterState rejects the request no command is sent and the code becomes -14,
		// reported as extended error 207.
		if (checkPrinterState(aPO))	{

			// A ptrMethod with no case here, like an adjustmentType other than 1 or 2 below,
			// leaves codeResponse at 0 and is treated as a success.
			switch(aPO.ptrMethod) {

				case 1:
				    byte[] newBytes1 = new byte[aPO.description.length()];
                    newBytes1 = changeCodePage(trueCodePage, aPO.description);
					
					byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
					
					
					byte[] newBytes3 = new byte[aPO.asyncPostLine.length()];
                    newBytes3 = changeCodePage(trueCodePage, aPO.asyncPostLine);
					
					codeResponse = epsonCashUtil5.RecItem(newBytes1, aPO.quantity, aPO.unitPrice, aPO.vatInfo, newBytes2, newBytes3);
					break;

				case 2:
					switch (aPO.adjustmentType) {
						case 1: //AMOUNT_DISCOUNT

							
							byte[] newBytes1a = new byte[aPO.description.length()];
                            newBytes1a = changeCodePage(trueCodePage, aPO.description);
  
		
							byte[] newBytes2a = new byte[aPO.asyncPreline.length()];
							newBytes2a = changeCodePage(trueCodePage, aPO.asyncPreline);

						
							codeResponse = epsonCashUtil5.RecItemDiscount(newBytes1a, aPO.amount, aPO.vatInfo, newBytes2a);
							break;
						case 2: //AMOUNT_SURCHARGE

							
							byte[] newBytes1b = new byte[aPO.description.length()];
                            newBytes1b = changeCodePage(trueCodePage, aPO.description);
 
							byte[] newBytes2b = new byte[aPO.asyncPreline.length()];
							newBytes2b = changeCodePage(trueCodePage, aPO.asyncPreline);
						

							codeResponse = epsonCashUtil5.RecItemSurcharge(newBytes1b, aPO.amount, aPO.vatInfo, newBytes2b);

							break;
					}
				break;

				case 3:
					

					byte[] newBytes4 = new byte[aPO.description.length()];
                    newBytes4 = changeCodePage(trueCodePage, aPO.description);
 
					codeResponse = epsonCashUtil5.RecMessage(newBytes4);
					break;

				case 6:
					
					byte[] newBytes5 = new byte[aPO.description.length()];
                    newBytes5 = changeCodePage(trueCodePage, aPO.description);
					
					byte[] newBytes6 = new byte[aPO.asyncPreline.length()];
					newBytes6 = changeCodePage(trueCodePage, aPO.asyncPreline);
					
					// Passes quantityFactor where RecItem passes aPO.quantity; the request's own
					// quantity is not sent.
					codeResponse = epsonCashUtil5.RecRefund(newBytes5, quantityFactor, aPO.amount, aPO.vatInfo, newBytes6);
					break;

				case 7:
		
					byte[] newBytes7 = new byte[aPO.description.length()];
                    newBytes7 = changeCodePage(trueCodePage, aPO.description);
				
					codeResponse = epsonCashUtil5.RecRefundVoid(newBytes7, quantityFactor, aPO.amount, aPO.vatInfo);
					break;

				case 8:
					// checktot starts at 0 on each call, so it is 1 only while checkTotal is set.
					if (checkTotal) {
						checktot = 1;
					}

					byte[] newBytes8 = new byte[aPO.asyncPostLine.length()];
					newBytes8 = changeCodePage(trueCodePage, aPO.asyncPostLine);
					
					codeResponse = epsonCashUtil5.RecSubtotal(newBytes8, aPO.amount, checktot);

					// Example: a result of 1 sets printerState to 4 and becomes -19, which
					// getCodeError maps to 214 and which is then reported as extended error 214
					// under 114.
					if (codeResponse == 1) {
						printerState = 4;
						codeResponse = -19;
					}
					break;

				case 9:
					switch (aPO.adjustmentType) {
						case 1: 

							byte[] newBytes1c = new byte[aPO.description.length()];
                            newBytes1c = changeCodePage(trueCodePage, aPO.description);
 
							byte[] newBytes2c = new byte[aPO.asyncPreline.length()];
							newBytes2c = changeCodePage(trueCodePage, aPO.asyncPreline);
							
							codeResponse = epsonCashUtil5.RecSubtotalDiscount(newBytes1c, aPO.amount, newBytes2c);
							break;
						case 2:

							byte[] newBytes1d = new byte[aPO.description.length()];
                            newBytes1d = changeCodePage(trueCodePage, aPO.description);

							byte[] newBytes2d = new byte[aPO.asyncPreline.length()];
							newBytes2d = changeCodePage(trueCodePage, aPO.asyncPreline);
							
							codeResponse = epsonCashUtil5.RecSubtotalSurcharge(newBytes1d, aPO.amount, newBytes2d);

							break;
					}
					break;

				case 10:

					byte[] newBytes2ca = new byte[aPO.asyncPreline.length()];
					newBytes2ca = changeCodePage(trueCodePage, aPO.asyncPreline);
					
					// Only the amount and the preline are sent; the request's description is not
					// used for this command.
					codeResponse = epsonCashUtil5.RecSubtotalDiscountVoid(aPO.amount, newBytes2ca);
					
					break;

				case 11:
					if (checkTotal) {
						checktot = 1;
					}

					
					byte[] newBytes1g = new byte[aPO.description.length()];
                    newBytes1g = changeCodePage(trueCodePage, aPO.description);

					byte[] newBytes2g = new byte[aPO.asyncPostLine.length()];
					newBytes2g = changeCodePage(trueCodePage, aPO.asyncPostLine);

					codeResponse = epsonCashUtil5.RecTotal(newBytes1g, aPO.payment, newBytes2g, aPO.total, checktot);

					// 0 gives state 3 and 1 gives state 4; 2 also gives state 4 but is turned into
					// the -19 failure, so the request stays queued.
					if (codeResponse >= 0)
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

					break;

				case 12:

					codeResponse = epsonCashUtil5.RecVoid();

					// Any non-negative result of the void sets printerState to 4.
					if (codeResponse >= 0)
						printerState = 4;
					break;

				case 13:
					
					// Example: quantityFactor 1000, amount 500 and quantity 2000 give
					// (1000*500)/2000 = 250. A quantity of 0 makes this division throw
					// ArithmeticException.
					long fpUnitPrice = (quantityFactor * aPO.amount) / aPO.quantity;

					byte[] newBytes9 = new byte[aPO.description.length()];
                    newBytes9 = changeCodePage(trueCodePage, aPO.description);
					
					codeResponse = epsonCashUtil5.RecVoidItem(newBytes9, aPO.quantity, fpUnitPrice, aPO.adjustmentType, aPO.adjustment, aPO.vatInfo);
					break;

				case 14:
				
				// The raw description goes to sendStringForNormalPrint without changeCodePage
				// conversion here.
				codeResponse = sendStringForNormalPrint(aPO.description);
                
				break;

				case 15:

					byte[] newBytes11 = new byte[aPO.description.length()];
                    newBytes11 = changeCodePage(trueCodePage, aPO.description);
					
					codeResponse = epsonCashUtil5.RecNotPaid(newBytes11, aPO.amount);

					// Non-negative results other than 0 and 1 leave printerState unchanged.
					if (codeResponse >= 0)
						switch (codeResponse) {
							case 0:
								printerState = 3;
								break;
							case 1:
								printerState = 4;
								break;
						}
					break;

				case 16:

					byte[] newBytes10a = new byte[aPO.description.length()];
                    newBytes10a = changeCodePage(trueCodePage, aPO.description);

					byte[] newBytes2h = new byte[aPO.asyncPreline.length()];
					newBytes2h = changeCodePage(trueCodePage, aPO.asyncPreline);
					
					byte[] newBytes3h = new byte[aPO.asyncPostLine.length()];
                    newBytes3h = changeCodePage(trueCodePage, aPO.asyncPostLine);
					
					codeResponse = epsonCashUtil5.RecItemVoid(newBytes10a, aPO.quantity, aPO.unitPrice, aPO.vatInfo, newBytes2h, newBytes3h);
					
					break;

			}
		} else codeResponse = -14;

		if (codeResponse >= 0) {
			OutputCompleteEvent oce = new OutputCompleteEvent(this, aPO.privateOutId);
			outputCompleteEventQueue.add(oce);

			mydebug("Output complete event");

			// Removal happens only here, so a failed request stays at index 0 and the next call
			// sends the same request again.
			asyncObjectVector.remove(0);
			if (asyncObjectVector.size() < 1) {
				// Set to 2 only when the last queued request has completed.
				state = 2;

				if (flagWhenIdle) {
					StatusUpdateEvent sue = new StatusUpdateEvent(this, state);
					eventsStatusUpdateQueue.add(sue);
					mydebug("Status update event: JPOS_S_IDLE");
				}
			}
		} else {

			int typeError = getCodeError(codeResponse);
			int errExtended = 0;
			int errResponse = 11;
			int cRes = -codeResponse;
			// Keeps the failing request's id and the printer state at the moment of failure.
			errorOutID = aPO.privateOutId;
			errorState = printerState;
			int codeError = typeError;

			// printer-specific errors are reported as extended errors
			if (cRes > 10) {
				// Example: -14 gives typeError 207 and cRes 14, so the event carries 114 with
				// extended code 207; -3 gives 111 directly with extended code 0.
				codeError = 114;
				errExtended = typeError;
			}

			// Locus 1 and response 11 are the same for every failure.
			ErrorEvent ev = new ErrorEvent(this, codeError, errExtended, 1, errResponse);
			eventErrorQueue.add(ev);

			mydebug("Error event: " + codeError + "," + errExtended);
		}
		return codeResponse;
	}

	private void resetErrorLevel()
	{
		errorLevel = 1;
	}

	/**
	 * Accepts only types 1 and 2; any other value, including percentage types, is rejected.
	 */
	private boolean amountAdjustmentTypeIsCorrect(int adjustmentType){
		boolean isCorrect = false;
		switch (adjustmentType) {
			case 1: //AMOUNT_DISCOUNT
			case 2: //AMOUNT_SURCHARGE
				isCorrect = true;
				break;
		}
		return isCorrect;
	}

	private boolean vatInfoIsCorrect(int vatinfo) {
		boolean isOK = false;
		// With a VAT table, codes 0 through numVatRates are valid; without one, only 0 is. For
		// example, with numVatRates 4, both 4 and 0 pass and 5 fails.
		if (capHasVatTable && vatinfo >= 0 && vatinfo <= numVatRates || !capHasVatTable && vatinfo == 0) {
			isOK = true;
		}
		return isOK;
	}
	
	private boolean depIsCorrect(int dep) {
		boolean isOK = false;
		// Same rule as vatInfoIsCorrect, bounded by numDepartment and still switched by
		// capHasVatTable.
		if (capHasVatTable && dep >= 0 && dep <= numDepartment || !capHasVatTable && dep == 0) {
			isOK = true;
		}
		return isOK;
	}

	private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType){
		boolean isCorrect = false;
		switch (adjustmentType) {
			case 3: //FP_AT_PERCENTAGE_DISCOUNT
			case 4: //FP_AT_PERCENTAGE_SURCHARGE
				isCorrect = true;
				break;
		}
		return isCorrect;
	}

	/**
	 * Types 1 and 3 always pass, types 2 and 4 pass only when fiscalPrinterInit reported level 3
	 * or higher, and any other type fails.
	 */
	private boolean positiveSubAdjustmentIsCorrect(int adjustmentType){
		boolean isCorrect = false;
		switch (adjustmentType) {
			case 1:
			case 3:
				isCorrect = true;
				break;
			case 2:
			case 4:
				if(capPositiveSubtotalAdjustment){
					isCorrect = true;
				}
				else{
					isCorrect = false;
				}
				break;
		}
		return isCorrect;
	}

	

	/**
	 * Maps 1, 3, 5, 6 and 8 to fixed totalizer codes; any other value gets the default 1, the same
	 * as 5.
	 */
	private int getTypeTotalizer(int param) {
		int typeTotalizer = 1;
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
	 * Negates the printer code and maps it to an error code, setting errorLevel and errorStation
	 * as side effects. Example: -12 maps to 202 with level 3. Codes with no case keep 106 and
	 * level 1.
	 */
	private int getCodeError (int codeResponse){
		errorLevel = 1;
		int codeErrorResponse = -codeResponse;
		errorStation = 3;
		int codeError = 106;
		switch (codeErrorResponse) {
			case 1: 
				codeError = 106;//UNRECUPERABLE ERROR
				errorLevel = 2;
				break;
			case 2: 
				codeError = 108;//CASH DRAWER NOT CONNECTED
				errorLevel = 2;
				break;
			case 3: 
				codeError = 111;//MEMORY OVERFLOW
				errorLevel = 2;
				break;
			case 4: 
				codeError = 112;//TAX ERROR
				errorLevel = 2;
				break;
			case 5: 
				codeError = 113;//COMMUNICATION ERROR BETWEEN PC AND PRINTER
				errorLevel = 2;
				break;

			case 11:
				codeError = 201;
				errorLevel = 2;
				break;
			case 12:
				codeError = 202;//PAPER JAM
				errorLevel = 3;
				break;
			case 13:
				codeError = 203;//COVER OPEN
				errorLevel = 3;
				break;
			case 14:
				codeError = 207;//El cortador NO responde
				errorLevel = 2;
				break;
			case 15:
				codeError = 210;//EPSON_OPOS_PAPER_SENSORS
				errorLevel = 4;
				break;
			case 16:
				codeError = 211;//EPSON_OPOS_PAPER_SENSORS
				errorLevel = 4;
				break;
			case 17:
				codeError = 213;//HOURS GREATER THAN 24
				errorLevel = 2;
				break;
			case 18:
				codeError = 222;//MIN OR SEC IS NOT A NUMBER
				errorLevel = 2;
				break;
			case 19: 
				codeError = 214;//MINUTES GREATER THAN 59
				errorLevel = 2;
				break;
			case 20:
				codeError = 215;//SECONDS GREATER THAN 59
				errorLevel = 2;
				break;
			case 21:
				codeError = 217;//DAY IS NOT A NUMBER
				errorLevel = 2;
				break;
			case 22:
				codeError = 218;//MONTH IS NOT A NUMBER
				errorLevel = 2;
				break;
			case 23:
				codeError = 219;//YEAR IS NOT A NUMBER
				errorLevel = 2;
				break;
			case 24: 
				codeError = 216;//TIME IS NOT A NUMBER
				errorLevel = 2;
				break;
			case 25:
				codeError = 220;//DAY IS NOT VALID IN THIS MONTH
				errorLevel = 2;
				break;
			case 26:
				codeError = 221;//MONTH IS NOT VALID
				errorLevel = 2;
				break;
			case 27:
				codeError = 208;//EJECTOR TIMEOUT
				errorLevel = 4;
				break;
			case 28:
				codeError = 204;//OUT OF PAPER
				errorLevel = 2;
				break;
			case 29:
				codeError = 205;//OUT OF PAPER
				errorLevel = 2;
				break;
		}
		return codeError;
	}
	
	/**
	 * Opens the driver and returns its result; a negative value means failure and any value of 0
	 * or more is a capability level.
	 */
	private int fiscalPrinterInit() throws JposException {

			int codeResponse = -1;
			codeResponse = epsonCashUtil5.OpenPrinterDriver(port, baudrate, parity, databit, stopbit, cashPOSID, ZDayTotal,fixedPaymentLine);

			// Cleared before the check, so a failed open leaves it false while the other
			// capability flags keep their previous values.
			capIndependentHeader = false;

			if (codeResponse >= 0) {
				capAdditionalLines = false;
				capCheckTotal = false;
				capSubtotal = false;
				capPositiveAdjustment = false;
				capPositiveSubtotalAdjustment = false;

				// Example: level 2 turns on check total, subtotal and additional lines but not
				// positive adjustments, which need level 3 or more; level 0 leaves only
				// capIndependentHeader on.
				if (codeResponse == 1) {
					capCheckTotal = true;
					capSubtotal = true;
				} else if (codeResponse >= 2) {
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
			//-----Impostazione nome del file di legenda
			int resp = -1;
			// Runs even when the open failed; any exception is swallowed and never changes the
			// returned code.
			try{
				
				
				byte[] newBytes = new byte[trailerFileName.length()];
                newBytes = changeCodePage(trueCodePage, trailerFileName);
					
				resp = epsonCashUtil5.SetTrailerFileName(newBytes);
			}
			catch (Exception e){
			}
				return codeResponse;
	}
	
	/********************************************************************
	 * Funzione per la gestione del debugging
	 *******************************************************************/
	private void mydebug( String debugstring ) {
		String dispdebugstr = "";

		// The flag is set even if opening fails, so debugopen runs only once per instance.
		// After that, isdebug alone decides whether lines are written.
		if (debugfileopen == false) {
			debugopen();
			debugfileopen = true;
		}

		// Example: at 9:05:03 the message "x" is written as "09:05:03 - x-" followed by CRLF; each
		// field is padded to two digits.
		if (isdebug) {
			try {
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));
				if (hour.length() == 1)
					hour = new StringBuffer().append("0").append(hour).toString();
				if (minute.length() == 1)
					minute = new StringBuffer().append("0").append(minute).toString();
				if (second.length() == 1)
					second = new StringBuffer().append("0").append(second).toString();
				String data = new StringBuffer(String.valueOf(hour)).append(":").append(
						minute).append(":").append(second).toString();

				String tofilestring = new StringBuffer(String.valueOf(data)).append(
				" - ").append( debugstring ).append("-").toString();
				dispdebugstr = new StringBuffer(String.valueOf(dispdebugstr)).append(
						tofilestring).toString();
				tofilestring = new StringBuffer(String.valueOf(tofilestring)).append(
						"\r\n").toString();
				// Opened in append mode for each message and closed in finally, so no stream stays
				// open between calls.
				FileOutputStream fos = new FileOutputStream(debugfilename, true);
				try {
					fos.write(tofilestring.getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				System.out.println(new StringBuffer("Exception in mydebug(): ").append(e).toString());
		}
	}
}
/********************************************************************
* Funzione di apertura del file di debug.
* Il file viene aperto in append solo se le sue dimensioni
* sono sotto il limite, altrimenti il debug resta disattivato
********************************************************************/
private void debugopen() {

	try {

		// Debugging is left off when no debug file name is set.
		if (debugfilename != "") {
			File debugFile = new File(debugfilename);
			long lenFile = debugFile.length();
			// Example: with a limit of 1000000 and a 20000-byte file, a header line with
			// driverVersion and the date is written and debugging turns on. A missing file has
			// length 0, and no length passes while ldebuglength is 0.
			if (lenFile < ldebuglength) {

				Date data = new Date();
				// The stream is closed right after the header; mydebug opens its own stream for
				// each message.
				sigfos = new FileOutputStream(debugfilename, true);

				String tofilestring = new StringBuffer( "---------------- " + driverVersion + " - "
				+ data + " ----------------\r\n").toString();
				try {
					sigfos.write(tofilestring.getBytes());
					sigfos.flush();
				} finally {
					sigfos.close();
				}
				isdebug = true;
			} else
				isdebug = false;
		} else
			isdebug = false;
	} catch (IOException e) {
		System.out.println(new StringBuffer("Exception in debugopen(): ").append(e).toString());
		isdebug = false;
		}
}
/********************************************************************
* Funzione che formatta una stringa comprendente i decimali
********************************************************************/
private String addDecimals(String strInput, int decimals) {
	// Treats the input as an amount in hundredths and inserts a comma before the last two digits
	// and dots between groups of three. Examples: "5" gives "0,05", "12345" gives "123,45" and
	// "1234567" gives "12.345,67".
	int len = 0;
	String strFormatted = "";

	// A null input makes length() throw, which is caught, so null gives "0,00" like an empty
	// string.
	try {
		len = strInput.length();
	}
	catch (Exception e) {
		len = 0;
	}
	if (len == 0) {
		strFormatted = "0,00";
	}
	else if (len == 1) {
		strFormatted = new StringBuffer("0,0").append(strInput).toString();
	}

	else if (len == 2) {
		strFormatted = new StringBuffer("0,").append(strInput).toString();
	}

	else if (len == 3 || len == 4 || len == 5) {
		strFormatted = new StringBuffer(String.valueOf(strInput.substring(0, len - 2))).
		append(",").append(strInput.substring(len - 2, len)).toString();
	}
	else if (len == 6 || len == 7 || len == 8) {
		strFormatted = new StringBuffer(String.valueOf(strInput.substring(0, len - 5))).
		append(".").append(strInput.substring(len - 5, len - 2)).append(",").append(strInput.substring(len - 2, len)).toString();
	}
	else if (len >= 9) {
		strFormatted = new StringBuffer(String.valueOf(strInput.substring(0, len - 8))).
		append(".").append(strInput.substring(len - 8, len - 5)).append(".").append(strInput.substring(len - 5, len - 2)).
		append(",").append(strInput.substring(len - 2, len)).toString();
	}
	else strFormatted = "0,00";
	return strFormatted;
}

/********************************************************************
 * Funzione di formattazione di una stringa
   */

	private String formatStringSx(String strInput, int lenOutput, String riempimento) {
		// Left-pads with riempimento up to lenOutput, or cuts the input to lenOutput. Example:
		// ("42", 5, "0") gives "00042". A fill longer than one character yields a result longer
		// than lenOutput.
		String strEmpty = "";
		int lenString = strInput.length();
		if (lenString > lenOutput) strInput = strInput.substring(0, lenOutput);
		// n uses the original length, so a cut input gets no padding: ("abcdef", 3, " ") gives
		// "abc".
		int n = lenOutput - lenString;
		for (int i = 0; i < n; i++) {
			strEmpty = strEmpty.concat(riempimento);
		}
		strInput = new StringBuffer(String.valueOf(strEmpty)).append(strInput).toString();
		return strInput;
	}
	
	/********************************************************************
	 * Legge il valore corrente del numero scontrino nella memoria
	 * RAM se esiste almeno uno scontrino registrato; altrimenti
     * isFiscalRecNumOk viene posto a false
     ********************************************************************/
    private void getCurrentFiscalRecNum() {
    	String S = "";
	
	    S = epsonCashUtil5.GetDailyFiscalRecNumber();
	   
		    // On an empty result only the flag changes; fiscalRecNumber keeps the last value read,
		    // initially "0000".
		    if (!S.equals("")) {
		    	
		    	fiscalRecNumber = S;
			 	isFiscalRecNumOk = true;
		 	}
		 	else isFiscalRecNumOk = false;
    }
    
	/********************************************************************
	 * Legge il valore corrente del progressivo fiscale dei registratori
	 * legge cioè il numero dell'ultima chiusura memorizzata più 1
	 ********************************************************************/
    private String getNextClosure() {
	   // Returns the stored closure number plus one as four digits, or "0000" when it cannot be
	   // read or parsed.
	   String lastZ = "";
 	   String nextZ = "";
 	   String formatS = "0000";
 	   int iNext = 0;
 	   int lenS = 0;
	   try {
	   		String[] dati = new String[1];
	   		int[] val = new int[1];
	   		dati[0] = "";
	   		// If getData throws, lastZ stays empty, parsing fails and the result is "0000".
	   		getData(7, val, dati);
	   		lastZ = dati[0];
	   			
	   	}
	   	catch (JposException e) {
	      	;
	   	}

	   	try {
	    	iNext = Integer.parseInt(lastZ);
	       	iNext++;
		    // Prefixing "0000" and keeping the last four characters pads and wraps: "0041" gives
		    // "0042", and "9999" gives "10000" and then "0000".
		    nextZ = new StringBuffer(String.valueOf(formatS)).append(String.valueOf(iNext)).toString();
			lenS = nextZ.length();
			nextZ = nextZ.substring(lenS - 4, lenS);
		}
	   	catch (Exception e) {
		    nextZ = "0000";
	  	}
	   	return nextZ;
    }
    
    
    
    /**
     * Returns the string from getData unchanged and unpadded; "0000" is used only when getData
     * throws.
     */
    private String getLastClosure() {
 	   String lastZ = "0000";
	   try {
	   		String[] dati = new String[1];
	   		int[] val = new int[1];
	   		dati[0] = "";
	   		getData(7, val, dati);
	   		lastZ = dati[0];
	   			
	   	}
	   	catch (JposException ex) {
	       	lastZ = "0000";
	   	}
	   	return lastZ;
    }	
    
    
    
}
