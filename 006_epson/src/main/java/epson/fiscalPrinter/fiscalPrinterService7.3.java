/*
 * Drains a queue of buffered fiscal receipt requests. Each request becomes a call on
 * epsonCashUtil7, and the result becomes an output-complete, status-update or error event added to
 * a queue. printBufferedObject takes the head of asyncObjectVector, dispatches on its ptrMethod,
 * converts text through changeCodePage with trueCodePage, and moves printerState from the native
 * return codes; getCodeError turns negative codes into JavaPOS error numbers and an errorLevel.
 * fiscalPrinterInit opens the driver and derives the capability flags from its return level.
 * mydebug and debugopen append timestamped lines to a size-limited debug file, while the remaining
 * helpers validate parameters, format amounts and read closure counters through getData.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil7;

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

/**
 * Serial settings (port, baudrate, parity, databit, stopbit), state and the JPOS_ and FPTR_
 * constants used below are not declared here and come from the supertypes.
 */
public class fiscalPrinterService7 extends DeviceService implements FiscalPrinterService111{

	/**
	 * The cap flags are only set by fiscalPrinterInit from the level returned by
	 * OpenPrinterDriver; the validators below read them.
	 */
	private boolean capIndependentHeader;
	private boolean capAdditionalLines=false;
	private boolean capCheckTotal=false;
	private boolean capHasVatTable=false;
	private boolean capPositiveAdjustment=false;
	private boolean capPositiveSubtotalAdjustment=false;
	private boolean capSubtotal=false;

	/**
	 * errorOutID and errorState record the output ID and printerState of the request whose failure
	 * produced the latest error event.
	 */
	private int errorOutID;
	private int errorLevel;
	private int errorState;

	private int errorStation;
	/**
	 * Set to 3 or 4 by the total, not-paid, subtotal and void results in printBufferedObject.
	 */
	private int printerState;
	/**
	 * Inclusive upper bound for vatInfoIsCorrect when capHasVatTable is true.
	 */
	private int numVatRates;
	/**
	 * Inclusive upper bound for depIsCorrect, so departments 0 to 99 pass by default.
	 */
	private int numDepartment=99;
	/**
	 * ZDayTotal, fixedPaymentLine and cashPOSID are handed unchanged to OpenPrinterDriver.
	 */
	private int ZDayTotal=0;		// Elimina Totale giornarliero dal PAGAMENTO
	private int fixedPaymentLine=1;
	private String cashPOSID="xxx";

	/**
	 * Written into the header line that debugopen adds to the debug file.
	 */
	private String driverVersion="V49";
	/**
	 * Target code page for every changeCodePage conversion before text reaches the driver.
	 */
	private String trueCodePage="";
	/**
	 * Scale passed to the refund calls and used to derive the unit price in the VoidItem case:
	 * 1000 means quantities carry three implied decimals.
	 */
	private int quantityFactor=1000;

	/**
	 * FIFO of bufferedPtrObject requests; index 0 is the one printed next.
	 */
	private Vector asyncObjectVector=new Vector();
	/**
	 * The three event vectors only collect events here; printBufferedObject appends to them in
	 * completion order.
	 */
	private Vector eventsStatusUpdateQueue=new Vector();
	private Vector eventErrorQueue=new Vector();
	private Vector outputCompleteEventQueue=new Vector();
	/**
	 * Turned into the 1 or 0 checktot flag for the subtotal and total calls.
	 */
	private boolean checkTotal;

	/**
	 * When true, emptying the queue also queues a StatusUpdateEvent for JPOS_S_IDLE.
	 */
	private boolean flagWhenIdle;
	private int outputID;

	protected FileOutputStream sigfos=null;			// Stream su file di debug
	protected boolean debugfileopen=false;			// Vero dopo il tentativo di apertura del file di debug
	protected boolean isdebug=false;				// Se vero scrive il debug su file
	private String debugfilename="";
	/**
	 * The debug file is only enabled when its current length is below this value, so with the
	 * default 0 debugging stays off.
	 */
	long ldebuglength=0;
	private String fiscalRecNumber="0000";
	private boolean isFiscalRecNumOk=false;
	private String trailerFileName="";				//Nome del file per i trailer

	/**
	 * Processes exactly the head request and returns the driver code, with non-negative meaning
	 * success. Vector.get(0) throws on an empty queue, so callers must only invoke it while a
	 * request is pending.
	 */
	private synchronized int printBufferedObject(){
		int codeResponse=0;
		int checktot=0;
		// errorLevel is reset so a successful call does not report the level left by an earlier
		// failure.
		resetErrorLevel();
		errorStation=3;		// Segnala scontrino
		bufferedPtrObject aPO=(bufferedPtrObject )asyncObjectVector.get(0);
		// A false result skips the driver entirely and uses -14, which getCodeError maps to 207
		// and, being above 10, is reported as extended error 114/207.
		if (checkPrinterState(aPO)){

			// A ptrMethod not listed here, or an adjustmentType other than the two amount types,
			// leaves codeResponse at 0, so the request completes as a success without printing.
			switch (aPO.ptrMethod){
			case 1 :						// Stampa riga standard
				byte[] newBytes1 = new byte[aPO.description.length()];
				newBytes1=changeCodePage(trueCodePage,aPO.description);
				byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
				newBytes2=changeCodePage(trueCodePage,aPO.asyncPreline);
				byte[] newBytes3 = new byte[aPO.asyncPostLine.length()];
				newBytes3=changeCodePage(trueCodePage,aPO.asyncPostLine);
				codeResponse=epsonCashUtil7.RecItem(newBytes1,aPO.quantity, 
						aPO.unitPrice,aPO.vatInfo,newBytes2,newBytes3);
				break;   
			case 2 :						// Stampa voce di aggiustamento  SCONTO/SOPRAPREZZO
				switch (aPO.adjustmentType){

				case FPTR_AT_AMOUNT_DISCOUNT   : 		// Sconto fisso
					byte[] newBytes4 = new byte[aPO.description.length()];
					newBytes4=changeCodePage(trueCodePage,aPO.description);
					byte[] newBytes5 = new byte[aPO.asyncPreline.length()];
					newBytes5=changeCodePage(trueCodePage,aPO.asyncPreline);
					codeResponse=epsonCashUtil7.RecItemDiscount(newBytes4,aPO.amount,
							aPO.vatInfo,newBytes5);

					break;
				case FPTR_AT_AMOUNT_SURCHARGE  :		// Sopraprezzo fisso
					byte[] newBytes6 = new byte[aPO.description.length()];
					newBytes6=changeCodePage(trueCodePage,aPO.description);
					byte[] newBytes7 = new byte[aPO.asyncPreline.length()];
					newBytes7=changeCodePage(trueCodePage,aPO.asyncPreline);
					codeResponse=epsonCashUtil7.RecItemSurcharge(newBytes6,aPO.amount,
							aPO.vatInfo,newBytes7);
					break;
				}
			break;
			case 3 :						// Stampa messaggio
				byte[] newBytes8 = new byte[aPO.description.length()];
				newBytes8=changeCodePage(trueCodePage,aPO.description);
				codeResponse=epsonCashUtil7.RecMessage(newBytes8);
				break;  
			case 6 :						// Comando stampa NOTANCREDITO-RESO
				byte[] newBytes10 = new byte[aPO.description.length()];
				newBytes10=changeCodePage(trueCodePage,aPO.description);
				byte[] newBytes11 = new byte[aPO.asyncPreline.length()];
				newBytes11=changeCodePage(trueCodePage,aPO.asyncPreline);
				codeResponse=epsonCashUtil7.RecRefund(newBytes10,this.quantityFactor,aPO.amount,aPO.vatInfo,
						newBytes11);
				break;
			case 7 :						// Comando stampa NOTANCREDITO STORNO
				byte[] newBytes12 = new byte[aPO.description.length()];
				newBytes12=changeCodePage(trueCodePage,aPO.description);
				codeResponse=epsonCashUtil7.RecRefundVoid(newBytes12,this.quantityFactor,aPO.amount,aPO.vatInfo);
				break;
			case 8 :						// Stampa subtotale
				// checktot is only raised to 1 when checkTotal is set; otherwise the driver
				// receives 0.
				if (checkTotal) checktot=1;
				byte[] newBytes13 = new byte[aPO.asyncPostLine.length()];
				newBytes13=changeCodePage(trueCodePage,aPO.asyncPostLine);
				codeResponse=epsonCashUtil7.RecSubtotal(newBytes13,aPO.amount,checktot);
				// A subtotal result of 1 moves the printer to state 4 but is still reported as
				// -19, which becomes extended error 114/214.
				if (codeResponse==1) {
					codeResponse=-19;			// Cambio di stato
					printerState=4;
				}
				break;
			case 9 :						// Stampa Aggiustamento su subtotale

				switch (aPO.adjustmentType){
				case FPTR_AT_AMOUNT_DISCOUNT   : 		// Sconto fisso
					byte[] newBytes14 = new byte[aPO.description.length()];
					newBytes14=changeCodePage(trueCodePage,aPO.description);
					byte[] newBytes15 = new byte[aPO.asyncPreline.length()];
					newBytes15=changeCodePage(trueCodePage,aPO.asyncPreline);
					codeResponse=epsonCashUtil7.RecSubtotalDiscount(newBytes14,aPO.amount,newBytes15);
					break;
				case FPTR_AT_AMOUNT_SURCHARGE  :		// Sopraprezzo fisso
					byte[] newBytes16 = new byte[aPO.description.length()];
					newBytes16=changeCodePage(trueCodePage,aPO.description);
					byte[] newBytes17 = new byte[aPO.asyncPreline.length()];
					newBytes17=changeCodePage(trueCodePage,aPO.asyncPreline);
					codeResponse=epsonCashUtil7.RecSubtotalSurcharge(newBytes16,aPO.amount,newBytes17);
					break;
				}
				break;
			case 10 :						// Aggiustameto su subtotale di stampa (SUBTOTALDISCOUNTVOID E SUBTOTALSURCHARGEVOID)
				byte[] newBytes18 = new byte[aPO.asyncPreline.length()];
				newBytes18=changeCodePage(trueCodePage,aPO.asyncPreline);
				codeResponse=epsonCashUtil7.RecSubtotalDiscountVoid(aPO.amount,newBytes18);
				break;
			case 11 :						// Set Totale
				if (checkTotal) checktot=1;
				byte[] newBytes19 = new byte[aPO.description.length()];
				newBytes19=changeCodePage(trueCodePage,aPO.description);
				byte[] newBytes20 = new byte[aPO.asyncPostLine.length()];
				newBytes20=changeCodePage(trueCodePage,aPO.asyncPostLine);
				codeResponse=epsonCashUtil7.RecTotal(newBytes19,aPO.payment,newBytes20,
						aPO.total,checktot);
				// Result 0 gives state 3 and 1 gives state 4. Result 2 also gives state 4 but
				// becomes -19, so the state advances while an error event is still raised.
				if (codeResponse>=0){
					switch (codeResponse){
					case 0  :				//Cambio stato
						printerState=3;
						break;
					case 1  : 				//Cambio stato
						printerState=4;
						break;
					case 2  : 				//Cambio stato e genera errore
						printerState=4;
						codeResponse=-19;
						break;

					}

				};
				break;
			case 12 :															// RecVoid()
				codeResponse=epsonCashUtil7.RecVoid();
				// Any non-negative void result puts the printer into state 4.
				if (codeResponse>=0){
					printerState=4;
				};
				break;
			case 13 :															// VoidItem()
				// Derives a unit price from the total amount. For example, amount 500 with
				// quantity 2000 and factor 1000 gives 1000*500/2000 = 250. quantity must be
				// non-zero.
				long unitPrice=this.quantityFactor*aPO.amount/aPO.quantity;
				byte[] newBytes21 = new byte[aPO.description.length()];
				newBytes21=changeCodePage(trueCodePage,aPO.description);
				codeResponse=epsonCashUtil7.RecVoidItem(newBytes21,aPO.quantity,
                        unitPrice,aPO.adjustmentType,
                        aPO.adjustment,aPO.vatInfo);
                    break;
			case 14 :															// Stampa normale
				codeResponse=sendStringForNormalPrint(aPO.description);
				break;
			case 15 :															// RecNotPaid()
				byte[] newBytes22 = new byte[aPO.description.length()];
				newBytes22=changeCodePage(trueCodePage,aPO.description);
				codeResponse=epsonCashUtil7.RecNotPaid(newBytes22,aPO.amount);
				// Same state rule as the total case, but without the error-raising value 2.
				if (codeResponse>=0){
					switch (codeResponse){
					case 0  :				//Cambio stato
						printerState=3;
						break;
					case 1  : 				//Cambio stato
						printerState=4;
						break;
					}
				};
				break;
			case 16 :															// RecItemVoid()
				byte[] newBytes23 = new byte[aPO.description.length()];
				newBytes23=changeCodePage(trueCodePage,aPO.description);
				byte[] newBytes24= new byte[aPO.asyncPreline.length()];
				newBytes24=changeCodePage(trueCodePage,aPO.asyncPreline);
				byte[] newBytes25= new byte[aPO.asyncPostLine.length()];
				newBytes25=changeCodePage(trueCodePage,aPO.asyncPostLine);
				codeResponse=epsonCashUtil7.RecItemVoid(newBytes23,aPO.quantity,
						aPO.unitPrice,aPO.vatInfo,newBytes24,newBytes25);
				break;
			}  // End switch  
		}
		else{  
			codeResponse=-14;}

		// Success path: the request is removed only here, so a failed request stays at the head
		// and is attempted again on the next call.
		if (codeResponse>=0){
			// Svuotare il Vector e rientrare nello stato normale di attesa
			// Emessione Event
			OutputCompleteEvent oce=new OutputCompleteEvent(this, aPO.privateOutId); 
			outputCompleteEventQueue.add(oce);
			mydebug("Output complete event");
			asyncObjectVector.remove(0);

			// Torno in attesa
			if (asyncObjectVector.size()<1) {
				// The service returns to idle only when the last queued request has completed.
				state=JPOS_S_IDLE;

				if (this.flagWhenIdle) {
					StatusUpdateEvent sue=new StatusUpdateEvent(this,state);
					eventsStatusUpdateQueue.add(sue);
					mydebug("Status update event: JPOS_S_IDLE");
				} 
			}          
		}
		else {      
			// Generazione errore 
			int typeError; 
			// In the ErrorEvent below, 1 is the JavaPOS output locus and 11 the retry response.
			int errResponse=11;
			typeError=getCodeError(codeResponse);
			int cRes=-codeResponse;
			errorOutID=aPO.privateOutId;
			errorState=this.printerState;
			int codeError;
			int errExtended;
			// Driver codes -1 to -5 are reported directly, for example -3 gives 111 with extended
			// code 0. Codes from -11 down become extended error 114 with the mapped value as the
			// extended code, for example -12 gives 114/202.
			if (cRes>10) {
				codeError=114;
				errExtended=typeError;}
			else {codeError=typeError;
			errExtended=0;
			}
			ErrorEvent ev=new ErrorEvent (this,codeError,errExtended,1,errResponse); 
			eventErrorQueue.add(ev);
			mydebug("Error event: "+codeError+","+errExtended);
		}
		return codeResponse;
	}
	
	private void resetErrorLevel(){
		errorLevel=1;
	}

	private boolean amountAdjustmentTypeIsCorrect(int adjustmentType){
		boolean isCorrect=false;
		switch (adjustmentType){
		case FPTR_AT_AMOUNT_DISCOUNT   : 		// Sconto fisso
		case FPTR_AT_AMOUNT_SURCHARGE  :		// Sopraprezzo fisso
			isCorrect=true;
			break; 
		}
		return isCorrect;
	}

	/**
	 * With a VAT table, values 0 to numVatRates inclusive pass; without one, only 0 passes. With
	 * numVatRates 4, the values 0 to 4 are accepted and 5 is rejected.
	 */
	private boolean vatInfoIsCorrect(int vatinfo){
		boolean isOK=false;
		if ((capHasVatTable && vatinfo>=0  && vatinfo<=numVatRates) ||
				(!capHasVatTable && vatinfo==0)
		) isOK=true;

		return isOK;
	}

	/**
	 * Gated on capHasVatTable like the VAT check. Without a table only department 0 passes, with
	 * one 0 to numDepartment.
	 */
	private boolean depIsCorrect(int dep){
		boolean isOK=false;
		if ((capHasVatTable && dep>=0  && dep<=numDepartment) ||
				(!capHasVatTable && dep==0)
		) isOK=true;

		return isOK;
	}


	private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType){
		boolean isCorrect=false;
		switch (adjustmentType){
		case FPTR_AT_PERCENTAGE_DISCOUNT   	: 		// Sconto percentuale
		case FPTR_AT_PERCENTAGE_SURCHARGE  	:		// Sopraprezzo percentuale 
			isCorrect=true;
			break; 
		}
		return isCorrect;
	}

	/**
	 * Discounts of either kind always pass, surcharges only when capPositiveSubtotalAdjustment is
	 * set, and any other type fails.
	 */
	private boolean positiveSubAdjustmentIsCorrect(int adjustmentType){
		boolean isCorrect=false;
		switch (adjustmentType){
		case FPTR_AT_AMOUNT_DISCOUNT   : 
		case FPTR_AT_PERCENTAGE_DISCOUNT   : 		// Sconti
			isCorrect=true;
			break;
		case FPTR_AT_AMOUNT_SURCHARGE  :
		case FPTR_AT_PERCENTAGE_SURCHARGE  :		// Sopraprezzi
			if (capPositiveSubtotalAdjustment) isCorrect=true;
			else isCorrect=false;
			break; 
		}
		return isCorrect;
	}
	/**
	 * Maps 1, 3, 5, 6 and 8 to 28, 6, 1, 4 and 2; every other input yields 1.
	 */
	private int getTypeTotalizer(int param){
		int typeTotalizer=1;
		switch (param){
		case 1 : typeTotalizer=28;
		break;
		case 3 : typeTotalizer=6;
		break;
		case 5 : typeTotalizer=1;
		break;
		case 6 : typeTotalizer=4;
		break;
		case 8 : typeTotalizer=2;
		break;
		}
		return typeTotalizer;
	}

	/**
	 * Expects the negative driver code and negates it before the lookup. Unlisted values, such as
	 * 6 to 10, keep the default 106 with errorLevel 1; listed ones set errorLevel to 2, 3 or 4.
	 * errorStation is forced to 3 in every case.
	 */
	private int getCodeError(int codeResponse){
		errorLevel=1;
		int codeErrorResponse=-codeResponse;
		errorStation=3;
		int codeError=106;			// Valore di default
		switch (codeErrorResponse){              
		case 1  	:   codeError=106; 
		errorLevel=2;
		break;  
		case 2  	:   codeError=108;
		errorLevel=2;  
		break; 
		case 3  	: 	codeError=111;   
		errorLevel=2;           
		break; 
		case 4  	:   codeError=112;   
		errorLevel=2;        
		break;    
		case 5  	:   codeError=113;       
		errorLevel=2;              
		break;    
		case 11  	: 	codeError=201;   
		errorLevel=2;            
		break;             
		case 12  	: 	codeError=202;         
		errorLevel=3;           
		break;             
		case 13  	: 	codeError=203;        
		errorLevel=3;      
		break;             
		case 14  	: 	codeError=207;        
		errorLevel=2;       
		break; 
		case 15  	: 	codeError=210; 
		errorLevel=4;            
		break;
		case 16  	: 	codeError=211;  
		errorLevel=4;    
		break;    
		case 17  	:   codeError=213;  
		errorLevel=2;                  
		break;        
		case 18  	:   codeError=222;   
		errorLevel=2;                        
		break;           
		case 19  	:   codeError=214;  
		errorLevel=2;                 
		break;               
		case 20  	:   codeError=215;
		errorLevel=2;                         
		break;
		case 21 	: 	codeError=217; 
		errorLevel=2;                                                                               
		break;
		case 22 	:   codeError=218; 
		errorLevel=2;                                   
		break;  
		case 23 	:  codeError=219;      
		errorLevel=2;                                                    
		break;                                               
		case 24 	:   codeError=216;        
		errorLevel=2;                                   
		break;                                        
		case 25 	:  	codeError=220;    
		errorLevel=2;                          
		break;                          
		case 26 	:   codeError=221;  
		errorLevel=2;                                  
		break;                                  
		case 27 	: 	codeError=208;    
		errorLevel=4;                          
		break;                          
		case 28 	: 	codeError=204;  
		errorLevel=2;                                
		break;
		case 29 	: 	codeError=205; 
		errorLevel=2;  																								
		break;
		}
		return codeError;                 
	}    


	/*
	 * Apertura della comunicazione con la stampante,
	 * impostazione delle capacità e del file di trailer
	 */

	private int fiscalPrinterInit() throws JposException{
		// The open result doubles as a capability level: 1 enables check total and subtotal, 2
		// adds additional lines, and 3 or more adds both positive adjustment flags.
		int codeResponse=-1;
		codeResponse=epsonCashUtil7.OpenPrinterDriver(this.port,this.baudrate,this.parity,this.databit,
				this.stopbit,cashPOSID,this.ZDayTotal,this.fixedPaymentLine);

		// Gestione degli Event caps riportati
		capIndependentHeader=false;
		// A negative result leaves every cap flag except capIndependentHeader as it was before,
		// and that one stays false.
		if (codeResponse>=0) {
			capAdditionalLines=false;
			capCheckTotal=false;
			capSubtotal=false;
			capPositiveAdjustment=false;
			capPositiveSubtotalAdjustment=false;
			if (codeResponse==1){
				capCheckTotal=true;
				capSubtotal=true;
			}
			else if (codeResponse>=2){
				capCheckTotal=true;
				capSubtotal=true;
				capAdditionalLines=true;
				if (codeResponse>=3){
					capPositiveAdjustment=true;
					capPositiveSubtotalAdjustment=true;
				}
			}
			this.capIndependentHeader=true;
		}

		/*
		 * Imposta il nome del file di trailer
		 */
		int resp=-1;
		// Failures while setting the trailer file name are ignored, so only the open result
		// decides what the caller sees.
		try{
			byte[] newBytes1 = new byte[trailerFileName.length()];
			newBytes1=changeCodePage(trueCodePage,trailerFileName);
			resp=epsonCashUtil7.SetTrailerFileName(newBytes1);}
		catch (Exception e){};
		return codeResponse;
	}

	/*
	 * Funzione di Debug
	 * Utilizzarla sempre cosi, passando una stringa che identifichi 
	 * il metodo di Chiamata e il significato della chiamata
	 */
	private void mydebug(String debugstring){
		// The first call triggers debugopen exactly once. Afterwards each line reopens the file in
		// append mode and closes it, so no stream stays open between calls.
		String dispdebugstr="";

		if (!debugfileopen){
			debugopen();
			debugfileopen=true;
		}

		if (isdebug){
			try {
				Calendar cal = Calendar.getInstance();
				String hour=String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute=String.valueOf(cal.get(Calendar.MINUTE));
				String second=String.valueOf(cal.get(Calendar.SECOND));
				// Fields are zero-padded to two digits, for example 9:5:3 becomes 09:05:03.
				if (hour.length()==1){
					hour="0"+hour;
				}
				if (minute.length()==1){
					minute="0"+minute;
				}
				if (second.length()==1){
					second="0"+second;
				}

				String data=hour+":"+minute+":"+second;

				String tofilestring=data+" - "+debugstring+"-";
				dispdebugstr=dispdebugstr+tofilestring;
				// Each entry has the form "HH:MM:SS - text-" followed by CRLF.
				tofilestring=tofilestring+"\r\n";
				FileOutputStream fos=new FileOutputStream(this.debugfilename,true);
				try{
					fos.write(tofilestring.getBytes());
					fos.flush();
				}finally{
					fos.close();
				}
			}
			catch(IOException e){
				System.out.println("Exception in mydebug(): "+e);
			}
		}
	}

	/*
	 * Apertura del file di DEBUG per la registrazione delle
	 * chiamate al servizio di stampa; il debug si attiva solo se
	 * il file è più corto di ldebuglength
	 */
	private void debugopen(){
		long lenFile=0;
		try{
			if (this.debugfilename!=""){
				File debugFile=new File(debugfilename);
				lenFile=debugFile.length();
				if (lenFile<ldebuglength){
					Date data=new Date();
					sigfos=new FileOutputStream(this.debugfilename,true);
					String tofilestring="---------------- "+driverVersion+" - "+data+" ----------------\r\n";
					try{
						sigfos.write(tofilestring.getBytes());
						sigfos.flush();
					}finally{
						sigfos.close();
					}
					this.isdebug=true;}
				else this.isdebug=false;
			}
			else this.isdebug=false;

		}
		catch(IOException e){
			System.out.println("Exception in debugopen(): "+e);
			isdebug=false;
		}
	}

	/*
	 * Aggiunge i decimali alla stringa in ingresso
	 * e restituisce la stringa formattata
	 */
	private String addDecimals(String strInput,int decimals){
		String strFormatted="";
		int len=0;

		try{len=strInput.length();
		}
		catch(Exception e){len=0;}
		if (len==0) strFormatted="0,00";
		else
			if (len==1) strFormatted="0,0"+strInput;
			else
				if (len==2) strFormatted="0,"+strInput;
				else
					if (len==3||len==4||len==5) strFormatted=strInput.substring(0,len-2)+","+strInput.substring(len-2,len);
					else
						if (len==6||len==7||len==8) strFormatted=strInput.substring(0,len-5)+"."+strInput.substring(len-5,len-2)+","+strInput.substring(len-2,len);
						else
							if (len>=9) strFormatted=strInput.substring(0,len-8)+"."+strInput.substring(len-8,len-5)+"."+strInput.substring(len-5,len-2)+","+strInput.substring(len-2,len);
							else strFormatted="0,00";

		return strFormatted;
	}

	/*
	 * Formattazione di una stringa in uscita su lunghezza
	 * specificata con aggiunta a sinistra del simbolo
	 * di riempimento
	 */
	private String formatStringSx(String strInput,int lenOutput,String riempimento){
		String strEmpty="";
		int lenString=strInput.length();
		if (lenString>lenOutput) strInput=strInput.substring(0,lenOutput);
		int n=lenOutput-lenString;
		for (int i=0;i<n;i++){
			strEmpty=strEmpty.concat(riempimento);
		}
		strInput=strEmpty+strInput;
		return  strInput;
	}

	/**
	 * An empty driver answer only clears isFiscalRecNumOk and keeps the previously stored number.
	 */
	private void getCurrentFiscalRecNum(){

		String S="";

		// Richiesta del numero progressivo fiscale giornaliero
		S=epsonCashUtil7.GetDailyFiscalRecNumber();


		if (!S.equals("")){
			this.fiscalRecNumber=S;
			isFiscalRecNumOk=true;
		}
		else isFiscalRecNumOk=false;
	}

	/**
	 * Increments the counter that getData returns for code 7 and keeps four digits, for example
	 * "0041" gives "0042". "9999" wraps to "0000", and a read or parse failure also yields "0000".
	 */
	private String getNextClosure(){
		String lastZ="";
		String nextZ="";
		String formatS="0000";
		int iNext=0;
		int lenS=0;
		try{
			String[] dati={""};
			int[] val={0};
			dati[0]="";
			getData(7,val,dati);
			lastZ=dati[0];
		}
		catch (JposException e){};
		try{
			iNext=Integer.parseInt(lastZ);
			iNext++;
			nextZ=formatS+String.valueOf(iNext);
			lenS=nextZ.length();
			nextZ=nextZ.substring(lenS-4, lenS);
		}
		catch (Exception e){
			nextZ="0000";
		}
		return nextZ;
	}

	/**
	 * Returns the raw code 7 value from getData without padding, or "0000" when getData throws.
	 */
	private String getLastClosure(){
		String lastZ="0000";
		try{
			String[] dati={""};
			int[] val={0};
			dati[0]="";
			getData(7,val,dati);
			lastZ=dati[0];
		}
		catch (JposException ex){
			lastZ="0000";
		}
		return lastZ;
	}
}
