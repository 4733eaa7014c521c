package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;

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

public class fiscalPrinterService extends DeviceService implements
		FiscalPrinterService111 {
	// attributes
	/** Flag indicating whether additional lines can be printed.
	 */
	private boolean capAdditionalLines;

	/** Flag indicating whether the printer can check the application total 
	 * against its own total.
	 */
	private boolean capCheckTotal;

	/** Boolean flag indicating whether or not the Device Service 
	 * can program VAT rates into the Fiscal Printer.
	 */
	private boolean capHasVatTable;

	/** Flag indicating whether header lines can be handled independently.*/
	private boolean capIndependentHeader;

	/** Boolean value indicating whether or not an adjustment 
	 * can be used to increase an item's price.
	 */
	private boolean capPositiveAdjustment;

	/** Flag indicating whether the printer can print a subtotal.
	 */
	private boolean capSubtotal;

	/** Flag indicating that the Fiscal Printer accepts surcharges 
	 * in subtotal adjustments.
	 */
	private boolean capPositiveSubtotalAdjustment;
	
	/** Flag to indicate whether the printer checks the total.*/
	private boolean checkTotal;
	
	/** If set, a status update event is queued when the device goes idle.*/
	private boolean flagWhenIdle;
	
	/** Error level of the last error.*/
	private int errorLevel;
	
	/** Output ID.*/
	private int errorOutID;
	
	/** Printer state.*/
	private int errorState;
	
	/** Station where the error occurred.*/
	private int errorStation;

	/** Maximum number of VAT rates that the Device Service 
	 * can have programmed into the Fiscal Printer.*/
	private int numVatRates;

	/** Output ID.*/
	private int outputID;

	/** Printer state.*/
	private int printerState;

	/**
	 * Passed to OpenPrinterDriver on every open, together with cashPOSID and fixedPaymentLine.
	 */
	private int ZDayTotal = 0;
	
	/** Obbligatorieta' linea pagamento.*/
	private int fixedPaymentLine = 1;
	
	private String cashPOSID = "xxx";

	/**
	 * Quantity scale. Refunds and refund voids send it as the quantity, and item voids use it to
	 * derive the unit price.
	 */
	private int quantityFactor = 1000;
	
	//	queue degli oggetti da stampare in modo asincrono.
	private Vector asyncObjectVector = null;

	// The following queues are part of the asyncrounous print process
	private Vector eventsStatusUpdateQueue = null;

	/**
	 * printBufferedObject adds ErrorEvents here; outputCompleteEventQueue below receives
	 * OutputCompleteEvents.
	 */
	private Vector eventErrorQueue = null;

	private Vector outputCompleteEventQueue = null;

	// debug management
	protected java.io.FileOutputStream sigfos = null;

	protected boolean debugfileopen = false;

	protected boolean isdebug = false;

	private String debugfilename = "";
	
	/* File di log con dimensione limitata (in byte) */
	long ldebuglength = 0;
	
	/**
	 * Code page used to convert every text field sent to the printer.
	 */
	private String trueCodePage = "";
	
//	 Numero dello scontrino fiscale giornaliero.
	private String fiscalRecNumber = "0000";
	
//	 flag di corretta lettura del fiscRecNum.
	private boolean isFiscalRecNumOk = false;

//	 Nome del file trailer.
	private String trailerFileName = "";
	
	/**
	 * Written into the debug file header each time the file is opened.
	 */
	private String driverVersion = "V49";
	
	/** Maximum number of programmable departments.*/
	private int numDepartment = 99; 

	// methods

	private synchronized int printBufferedObject() {

		int codeResponse = 0;
		int checktot = 0;
		// Each call starts at error level 1 and station 3, and getCodeError raises the level on
		// failure.
		resetErrorLevel();
		errorStation = 3;
		// The queue must not be empty. Each call prints only the head object.
		bufferedPtrObject aPO = (bufferedPtrObject) asyncObjectVector.get(0);

		if (checkPrinterState(aPO) == true) {
			// A method or adjustment type not listed here leaves codeResponse at 0, so the object
			// completes as a success without printing.
			switch (aPO.ptrMethod) {
			case 1: { // PM_RECITEM
				byte [] newBytes1 = new byte [aPO.description.length()];
				newBytes1 = changeCodePage (trueCodePage,aPO.description);
				byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
				newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
				byte [] newBytes3 = new byte [aPO.asyncPostLine.length()];
				newBytes3 = changeCodePage (trueCodePage,aPO.asyncPostLine);
				codeResponse = epsonCashUtil.RecItem(newBytes1, aPO.quantity,
						aPO.unitPrice, aPO.vatInfo, newBytes2,
						newBytes3);
				break;
			}
			case 2: { // PM_RECITEMADJUSTMENT
				switch (aPO.adjustmentType) {
				case 1: { // amount discount
					byte [] newBytes1 = new byte [aPO.description.length()];
					newBytes1 = changeCodePage (trueCodePage,aPO.description);
					byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
					newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
					codeResponse = epsonCashUtil.RecItemDiscount(newBytes1,
							aPO.amount, aPO.vatInfo, newBytes2);
					break;
				}
				case 2: { // amount surcharge
					byte [] newBytes1 = new byte [aPO.description.length()];
					newBytes1 = changeCodePage (trueCodePage,aPO.description);
					byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
					newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
					codeResponse = epsonCashUtil.RecItemSurcharge(newBytes1,
							aPO.amount, aPO.vatInfo, newBytes2);
					break;
				}
				}
				break;
			}
			case 3: { // PM_RECMESSAGE
				byte [] newBytes = new byte [aPO.description.length()];
				newBytes = changeCodePage (trueCodePage,aPO.description);
				codeResponse = epsonCashUtil.RecMessage(newBytes);
				break;
			}
			case 6: { // PM_RECREFUND
				byte [] newBytes1 = new byte [aPO.description.length()];
				newBytes1 = changeCodePage (trueCodePage,aPO.description);
				byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
				newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
				codeResponse = epsonCashUtil.RecRefund(newBytes1,
						quantityFactor, aPO.amount, aPO.vatInfo, newBytes2);
				break;
			}
			case 7: { // PM_RECREFUNDVOID
				byte [] newBytes = new byte [aPO.description.length()];
				newBytes = changeCodePage (trueCodePage,aPO.description);
				codeResponse = epsonCashUtil.RecRefundVoid(newBytes,
						quantityFactor, aPO.amount, aPO.vatInfo);
				break;
			}
			case 8: { // PM_RECSUBTOTAL
				if (checkTotal) {
					checktot = 1;
				}
				byte [] newBytes = new byte [aPO.asyncPostLine.length()];
				newBytes = changeCodePage (trueCodePage,aPO.asyncPostLine);
				codeResponse = epsonCashUtil.RecSubtotal(newBytes, aPO.amount, checktot);
				// A reply of 1 ends the receipt (state 4). It is turned into -19 so an error event
				// is queued and the object is not removed.
				if (codeResponse == 1) {
					printerState = 4;
					codeResponse = -19;
				}

				break;
			}
			case 9: { // PM_RECSUBTOTALADJUSTMENT
				switch (aPO.adjustmentType) {
				case 1: { // amount discount
					byte [] newBytes1 = new byte [aPO.description.length()];
					newBytes1 = changeCodePage (trueCodePage,aPO.description);
					byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
					newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
					codeResponse = epsonCashUtil.RecSubtotalDiscount(newBytes1,
							aPO.amount, newBytes2);
					break;
				}
				case 2: { // amount surcharge
					byte [] newBytes1 = new byte [aPO.description.length()];
					newBytes1 = changeCodePage (trueCodePage,aPO.description);
					byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
					newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
					codeResponse = epsonCashUtil.RecSubtotalSurcharge(newBytes1,
							aPO.amount, newBytes2);
					break;
				}
				}
				break;
			}
			case 10: { // PM_RECSUBTOTALADJUSTVOID
				byte [] newBytes = new byte [aPO.asyncPreline.length()];
				newBytes = changeCodePage (trueCodePage,aPO.asyncPreline);
				codeResponse = epsonCashUtil.RecSubtotalDiscountVoid(
						aPO.amount, newBytes);
				break;
			}
			case 11: { // PM_RECTOTAL
				if (checkTotal) {
					checktot = 1;
				}
				byte [] newBytes1 = new byte [aPO.description.length()];
				newBytes1 = changeCodePage (trueCodePage,aPO.description);
				byte [] newBytes2 = new byte [aPO.asyncPostLine.length()];
				newBytes2 = changeCodePage (trueCodePage,aPO.asyncPostLine);
				codeResponse = epsonCashUtil.RecTotal(newBytes1, aPO.payment,
						newBytes2, aPO.total, checktot);
				// Reply 0 sets state 3 and reply 1 sets state 4. Reply 2 also sets state 4 but
				// reports -19 as an error. Negative replies leave the state unchanged.
				if (codeResponse >= 0) { // tutto ok
					switch (codeResponse) {
					case 0: {
						printerState = 3;
						break;
					}
					case 1: {
						printerState = 4;
						break;
					}
					case 2: {
						printerState = 4;
						codeResponse = -19;
						break;
					}
					}
				}
				break;
			}
			case 12: { // PM_RECVOID
				codeResponse = epsonCashUtil.RecVoid();
				if (codeResponse >= 0) {
					printerState = 4;
				}
				break;
			}
			case 13: { // PM_RECVOIDITEM
				// Integer division truncates: factor 1000, amount 250 and quantity 2000 give 125.
				// The quantity must be non-zero.
				long unitPrice = (quantityFactor * aPO.amount / aPO.quantity);
				byte [] newBytes = new byte [aPO.description.length()];
				newBytes = changeCodePage (trueCodePage,aPO.description);
				codeResponse = epsonCashUtil.RecVoidItem(newBytes,
						aPO.quantity, unitPrice, aPO.adjustmentType,
						aPO.adjustment, aPO.vatInfo);
				break;
			}
			case 14: { // PM_PRINTNORMAL PER COMANDI TESTINA
				codeResponse = sendStringForNormalPrint(aPO.description);
				break;
			}
			case 15: { // PM_RECNOTPAID
				byte [] newBytes = new byte [aPO.description.length()];
				newBytes = changeCodePage (trueCodePage,aPO.description);
				codeResponse = epsonCashUtil.RecNotPaid(newBytes, aPO.amount);
				if (codeResponse >= 0) { // tutto ok
					switch (codeResponse) {
					case 0: {
						printerState = 3;
						break;
					}
					case 1: {
						printerState = 4;
						break;
					}
					}
				}
				break;
			}
			case 16: { // PM_RECITEMVOID
				byte [] newBytes1 = new byte [aPO.description.length()];
				newBytes1 = changeCodePage (trueCodePage,aPO.description);
				byte [] newBytes2 = new byte [aPO.asyncPreline.length()];
				newBytes2 = changeCodePage (trueCodePage,aPO.asyncPreline);
				byte [] newBytes3 = new byte [aPO.asyncPostLine.length()];
				newBytes3 = changeCodePage (trueCodePage,aPO.asyncPostLine);
				codeResponse = epsonCashUtil.RecItemVoid(newBytes1,
						aPO.quantity, aPO.unitPrice, aPO.vatInfo,
						newBytes2, newBytes3);
				break;
			}

			} // end of "case" structure
		} else {// Printer not ready case E_EXTENDED Errore esteso
			// getCodeError maps -14 to 207. Since -14 is below -10, it is sent as an extended
			// error.
			codeResponse = -14;
		}

		// push the event into the events queue if no errors are returned
		if (codeResponse >= 0) { 

			// The head object is removed only on success, so a failed object stays queued for the
			// next call. Removing the last object returns the state to 2, the idle state.
			OutputCompleteEvent oce = new OutputCompleteEvent(
					this, aPO.privateOutId);
			outputCompleteEventQueue.add(oce);
			mydebug("Output complete event");

			// put the printer back to JPOS_S_IDLE status if no more objects 
			// to print
			asyncObjectVector.remove(0);
			if (asyncObjectVector.size() < 1) {
				state = 2;
				if (flagWhenIdle) {
					StatusUpdateEvent sue = new StatusUpdateEvent(
							this, state);
					eventsStatusUpdateQueue.add(sue);
					mydebug("Status update event: JPOS_S_IDLE");
				}
			}

		} else { // error return case
			// Codes of -11 and below are reported as E_EXTENDED (114) with the mapped code as the
			// extended error. Other codes are reported as the mapped code with extended 0. For
			// example, -3 gives 111/0 and -19 gives 114/214. The event uses locus 1 and response
			// 11.
			int typeError = getCodeError(codeResponse);
			int errResponse = 11;
			int cRes = -codeResponse; //E_EXTENDED Errore esteso
			errorOutID = outputID;
			errorState = printerState;
			int codeError;
			int errExtended;
			if (cRes > 10) {
				codeError = 114;
				errExtended = typeError;
			} else {
				codeError = typeError;
				errExtended = 0;
			}
			ErrorEvent ev = new ErrorEvent(this,
					codeError, errExtended, 1,
					errResponse);
			eventErrorQueue.add(ev);
			mydebug("Error event: "+codeError+","+errExtended);
		}
		return codeResponse;
	}

	private void resetErrorLevel() {
		errorLevel = 1;
	}

	private boolean amountAdjustmentTypeIsCorrect(int adjustmentType) {
		boolean isCorrect = false;
		switch (adjustmentType) {
		case 1:
		case 2: {
			isCorrect = true;
			break;
		}
		}
		return isCorrect;
	}

	private boolean vatInfoIsCorrect(int vatinfo) {
		boolean isOK = false;
		// && binds tighter than ||. With a VAT table, any value from 0 to numVatRates inclusive
		// passes; without one, only 0 passes.
		if (capHasVatTable && (vatinfo >= 0) && (vatinfo <= numVatRates) ||
				!capHasVatTable && (vatinfo == 0)) {
			isOK = true;
		}
		return isOK;
	}

	private boolean depIsCorrect(int dep) {
		boolean isOK = false;
		// Same rule as vatInfoIsCorrect but bounded by numDepartment. Without a VAT table, the
		// department must also be 0.
		if (capHasVatTable && (dep >= 0) && (dep <= numDepartment) ||
				!capHasVatTable && (dep == 0)) {
			isOK = true;
		}
		return isOK;
	}


	private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType) {
		boolean isCorrect = false;
		switch (adjustmentType) {
		case 3:
		case 4: {
			isCorrect = true;
			break;
		}
		}
		return isCorrect;
	}

	//	per verifica percentuali positive nel sottototale
	private boolean positiveSubAdjustmentIsCorrect(int adjustmentType) {
		// Discounts (1, 3) always pass. Surcharges (2, 4) pass only when
		// capPositiveSubtotalAdjustment is set. Any other type fails.
		boolean isCorrect = false;
		switch (adjustmentType) {
		case 1:
		case 3: {
			isCorrect = true;
			break;
		}
		case 2:
		case 4: {
			if (capPositiveSubtotalAdjustment) {
				isCorrect = true;
			} else {
				isCorrect = false;
			}
			break;
		}
		}
		return isCorrect;
	}

	/**
	 * Parameters not listed, such as 2 or 7, fall back to 1, the same result as 5.
	 */
	private int getTypeTotalizer(int param) {
		int typeTotalizer = 1;
		switch (param) {
		case 1: {
			typeTotalizer = 28;
			break;
		}
		case 3: {
			typeTotalizer = 6;
			break;
		}
		case 5: {
			typeTotalizer = 1;
			break;
		}
		case 6: {
			typeTotalizer = 4;
			break;
		}
		case 8: {
			typeTotalizer = 2;
			break;
		}
		}
		return typeTotalizer;
	}

	/** Gestisce i codici di ERRORE
	 *
	 * To send corrispondence between Return Error Codes and JPOS std Error Codes 
	 * and management of error level 
	 * @param codeResponse	errore ritornato dalla dll
	 * @return errore standard jpos
	 */
	private int getCodeError(int codeResponse) {
		// This also sets errorLevel and errorStation as side effects. Inputs not listed (0,
		// positives, -6 to -10, below -29) give 106 with level 1.
		errorLevel = 1;
		int codeErrorResponse = -codeResponse;
		errorStation = 3;
		int codeError = 106;
		switch (codeErrorResponse) {
		case 1: {
			codeError = 106;
			errorLevel = 2;
			break;
		}
		case 2: {
			codeError = 108;
			errorLevel = 2;
			break;
		}
		case 3: {
			codeError = 111;
			errorLevel = 2;
			break;
		}
		case 4: {
			codeError = 112;
			errorLevel = 2;
			break;
		}
		case 5: {
			codeError = 113;
			errorLevel = 2;
			break;
		}
		case 11: {
			codeError = 201;
			errorLevel = 2;
			break;
		}
		case 12: {
			codeError = 202;
			errorLevel = 3;
			break;
		}  
		case 13: {
			codeError = 203;
			errorLevel = 3;
			break;
		}
		case 14: {
			codeError = 207;
			errorLevel = 2;
			break;
		}
		case 15: {
			codeError = 210;
			errorLevel = 4;
			break;
		}
		case 16: {
			codeError = 211;
			errorLevel = 4;
			break;
		}
		case 17: {
			codeError = 213;
			errorLevel = 2;
			break;
		}
		case 18: {
			codeError = 222;
			errorLevel = 2;
			break;
		}
		case 19: {
			codeError = 214;
			errorLevel = 2;
			break;
		}
		case 20: {
			codeError = 215;
			errorLevel = 2;
			break;
		}
		case 21: {
			codeError = 217;
			errorLevel = 2;
			break;
		}
		case 22: {
			codeError = 218;
			errorLevel = 2;
			break;
		}
		case 23: {
			codeError = 219;
			errorLevel = 2;
			break;
		}
		case 24: {
			codeError = 216;
			errorLevel = 2;
			break;
		}
		case 25: {
			codeError = 220;
			errorLevel = 2;
			break;
		}
		case 26: {
			codeError = 221;
			errorLevel = 2;
			break;
		}
		case 27: {
			codeError = 208;
			errorLevel = 4;
			break;
		}          	
		case 28: { 
			codeError = 204;
			errorLevel = 2;
			break;
		}          	
		case 29: {
			codeError = 205;
			errorLevel = 2;
			break;
		}         
		}

		return codeError;

	}


	/**
	 * Apre un canale di comunicazione con la stampante fiscale (apertura porta e set parametri).<br>
	 * Setta le variabili riportanti le capabilities destinate a restare inalterate nel tempo.
	 * Imposta il nome del file trailer.
	 * 
	 * @return intero riportante errore in caso di esito negativo
	 */
	private int fiscalPrinterInit() throws JposException {

		int codeResponse = -1;
		codeResponse = epsonCashUtil.OpenPrinterDriver(port, baudrate,
			parity, databit, stopbit,cashPOSID,ZDayTotal,fixedPaymentLine);

		//Set characteristics here
		capIndependentHeader = false;
		// Capabilities grow with the reply. 1 adds check total and subtotal, 2 also adds
		// additional lines, and 3 or more also adds positive item and subtotal adjustments. On a
		// negative reply, capIndependentHeader stays false and the other flags keep their previous
		// values.
		if (codeResponse >= 0) {
			capAdditionalLines = false;
			capCheckTotal = false;
			capSubtotal = false;
			capPositiveAdjustment = false;
			capPositiveSubtotalAdjustment = false;
			if (codeResponse == 1) {
				capCheckTotal = true;
				capSubtotal = true;
			} else if (codeResponse >= 2) {
				capCheckTotal = true;
				capSubtotal = true;
				capAdditionalLines = true;
				if (codeResponse >= 3) {
					capPositiveAdjustment = true;
					capPositiveSubtotalAdjustment = true;
				}
			}
			capIndependentHeader = true;
		}
		// set trailer file name
		
			int resp = -1;
			// The trailer name is sent even when the open failed. Any exception here is ignored so
			// the open result is still returned.
			try {
				byte [] newBytes = new byte [trailerFileName.length()];
				newBytes = changeCodePage (trueCodePage,trailerFileName);
				resp = epsonCashUtil.SetTrailerFileName(newBytes);
			}catch (Exception e){}
		return codeResponse;	
	}
 

	/**
	 * Scrive una riga nel file di DEBUG
	 * @param debugstring testo da scrivere
	 */
	private void mydebug(String debugstring) {
		final String CRLF = "\r\n";
		String dispdebugstr = "";
		String tofilestring = "";
		// The open is tried only once. debugfileopen is set even if debugopen fails, in which case
		// isdebug stays false.
		if (!debugfileopen) {
			debugopen();
			debugfileopen = true;
		}
		if (isdebug) {
			try {

				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));

				// Each field is padded to two digits, so 9:5:3 becomes 09:05:03.
				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				if (minute.length() == 1) {
					minute = "0" + minute;
				}
				if (second.length() == 1) {
					second = "0" + second;
				}

				String data = hour + ":" + minute + ":" + second;
				tofilestring = data + " - " + debugstring + "-";
				dispdebugstr += tofilestring ;
				tofilestring +=CRLF;

				sigfos.write(tofilestring.getBytes());
				sigfos.flush();

			} catch (IOException e) {
				// Write errors go to the console and are not rethrown, so a logging failure does
				// not stop the caller.
				System.out.println("Exception in mydebug(): " + e);
			}
		}
	}

	private void debugopen() {

		try {
		
			if (debugfilename != ""){
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();
			
				// Logging starts only while the file is shorter than ldebuglength, so the default
				// of 0 keeps it off. A missing file has length 0. The stream appends to existing
				// content.
				if (lenFile < ldebuglength){
					Date data = new Date();
					sigfos = new FileOutputStream(debugfilename, true);
					String tofilestring = "---------------- "+driverVersion+" - " + data + " ----------------\r\n";
					sigfos.write(tofilestring.getBytes());
					sigfos.flush();
					isdebug = true;
				} else {
					isdebug=false;
				}
				
			}	else {
				isdebug=false;

			}

		} catch (IOException e) {
			System.out.println("Exception in debugopen(): " + e);
			isdebug = false;
		}
	}
	/**
	 * Formatta e ritorna il prezzo mettedno il separatore delle migliaia il punto e la virgola per i decimali.
	 */
	private String addDecimals(String strInput,int decimals){
	    	
	    	String strFormatted="";
	    	int len=0;
	    	try{
	    		len=strInput.length();	
	    	} catch (Exception e){len=0;}
					
			  // The input holds digits with two implied decimals. "" or null gives "0,00", "5"
			  // gives "0,05", "12345" gives "123,45" and "1234567" gives "12.345,67". At most two
			  // dots are inserted: "123456789012" gives "1234.567.890,12".
			  if (len==0) strFormatted="0,00"; // da fare con carattere separatore
		    	else
					  if (len==1) strFormatted="0,0"+strInput;   
				    else  
				    	if (len==2) strFormatted="0,"+strInput;
					else 
						if ((len==3)||(len==4)||(len==5)) {
						
					      strFormatted=strInput.substring(0,len-2)+ "," + strInput.substring(len-2,len); 
						}
							else 
								if ((len==6)||(len==7)||(len==8)) {
									strFormatted=strInput.substring(0,len-5)+ "."+ strInput.substring(len-5,len-2)+"," + strInput.substring(len-2,len);
								}
								else  	
									if (len>=9){
								      strFormatted=strInput.substring(0,len-8)+ "."+strInput.substring(len-8,len-5)+"."+ strInput.substring(len-5,len-2)+"," + strInput.substring(len-2,len);
										}	
								else 
									strFormatted="0,00";
			  
	    	return strFormatted;
	    }
		
    /**
     * Tronca o riempie una stringa di occorenze ciascuna di lunghezza determinata dal carattere
     */
    private String formatStringSx(String strInput,int lenOutput,String riempimento){
    	String strEmpty="";
    	int lenString=strInput.length();
    	// Padding is n copies of riempimento, where n comes from the original length. ("42", 5,
    	// "0") gives "00042". Longer input is cut to its first lenOutput characters and gets no
    	// padding.
    	if (lenString > lenOutput) strInput = strInput.substring(0,lenOutput);
    	int n=lenOutput-lenString;
    	for (int i=0;i<n;i++) strEmpty=strEmpty.concat(riempimento);
    	strInput= strEmpty + strInput;
    	return strInput;
    }
    
    /**
     * Legge dalla stampante il numero dello scontrino fiscale giornaliero e imposta
     * il flag <code>isFiscalRecNumOk </code> a seconda dell'esito della lettura.
     */
    private void getCurrentFiscalRecNum(){
    	String S="";
		S = epsonCashUtil.GetDailyFiscalRecNumber();
			// On an empty reply, fiscalRecNumber keeps its previous value and only the flag
			// records the failure.
			if (! S.equals("")){
				fiscalRecNumber = S;
					isFiscalRecNumOk = true;		
			} else isFiscalRecNumOk = false;
    }
    
private String getNextClosure(){
		
	String lastZ = "";
	String nextZ = "";
	String formatS = "0000";
	int iNext = 0;
	int lenS = 0;
	
	
	try{
		String [] dati = {""};
		int [] val = new int[1];
		dati[0] = "";
		this.getData (7, val, dati); // Z report number
		lastZ = dati[0];
	}catch (JposException e){
		
	}
	
	// Adds one and keeps the last four digits, so "0042" gives "0043" and "9999" wraps to "0000".
	// A failed read or a non-numeric value also yields "0000".
	try {
		iNext = Integer.parseInt(lastZ);
		iNext++;
		nextZ = formatS+String.valueOf(iNext);
		lenS = nextZ.length();
		nextZ = nextZ.substring(lenS-4,lenS);
	}
	catch (Exception e) {
		nextZ = "0000";
	}
	
	return nextZ;
}
    
    private String getLastClosure(){
		
	String lastZ = "0000";
	
	try{
		String [] dati = {""};
		int [] val = new int[1];
		dati[0] = "";
		// Returns the reply as read, which is empty if getData sets nothing. "0000" is returned
		// only on JposException.
		this.getData (7, val, dati); // Z report number
		lastZ = dati[0];
	}catch (JposException e){
		lastZ = "0000";
	}
		return lastZ;

}

	
}
