package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;
import java.util.Vector;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService extends DeviceService implements FiscalPrinterService111 {
	//********************************************************************
	//********************************************************************
	//             JavaPOS  properties implementation
	//********************************************************************
	//********************************************************************
	private boolean 		capAdditionalLines; 
	private boolean 		capAmountAdjustment; 
	private boolean 		capAmountNotPaid; 
	private boolean 		capCheckTotal; 
	private boolean 		capCoverSensor; 
	private boolean 		capDoubleWidth;  
	private boolean 		capDuplicateReceipt; 
	private boolean 		capFixedOutput; 
	private boolean 		capHasVatTable; 
	private boolean 		capIndependentHeader; 
	private boolean 		capItemList; 
	private boolean 		capJrnEmptySensor; 
	private boolean 		capJrnNearEndSensor; 
	private boolean 		capJrnPresent; 
	private boolean 		capNonFiscalMode; 
	private boolean 		capOrderAdjustmentFirst; 
	private boolean 		capPercentAdjustment; 
	private boolean 		capPositiveAdjustment; 
	private boolean 		capPowerLossReport; 
	private boolean 		capPredefinedPaymentLines; 
	private boolean 		capRecEmptySensor; 
	private boolean 		capRecNearEndSensor; 
	private boolean 		capRecPresent; 
	private boolean 		capReceiptNotPaid; 
	private boolean 		capRemainingFiscalMemory; 
	private boolean 		capReservedWord; 
	private boolean 		capSetHeader; 
	private boolean 		capSetPOSID; 
	private boolean 		capSetStoreFiscalID; 
	private boolean 		capSetTrailer; 
	private boolean 		capSetVatTable; 
	private boolean 		capSlpEmptySensor; 
	private boolean 		capSlpFiscalDocument; 
	private boolean 		capSlpFullSlip; 
	private boolean 		capSlpNearEndSensor; 
	private boolean 		capSlpPresent; 
	private boolean 		capSlpValidation; 
	private boolean 		capSubAmountAdjustment; 
	private boolean 		capSubPercentAdjustment; 
	private boolean 		capSubtotal;  
	private boolean 		capTrainingMode; 
	private boolean 		capValidateJournal; 
	private boolean 		capXReport; 
	private boolean 		capAdditionalHeader;
	private boolean 		capAdditionalTrailer; 
	private boolean 		capChangeDue;
	private boolean 		capEmptyReceiptIsVoidable; 
	private boolean 		capFiscalReceiptStation; 
	private boolean 		capFiscalReceiptType; 
	private boolean 		capMultiContractor; 
	private boolean 		capOnlyVoidLastItem;
	private boolean 		capPackageAdjustment; 
	private boolean 		capPostPreLine; 
	private boolean 		capSetCurrency; 
	private boolean 		capTotalizerType;
	private boolean			capStatisticsReporting;
	private boolean			capUpdateStatistics;
	private boolean			capCompareFirmwareVersion;
	private boolean			capPositiveSubtotalAdjustment;
	private boolean 	 	checkTotal; 
	private boolean	 		duplicateReceipt; 	
	private boolean 		flagWhenIdle;
	private boolean	 		slpEmpty; 
	private boolean	 		slpNearEnd; 
	private boolean			asyncMode; 
	private int  			capPowerReporting;
	private int  			countryCode; 
	private int  			descriptionLength; 
	private int 			errorLevel; 
	private int  			errorOutID; 
	private int  			errorState; 
	private int  			errorStation; 
	private int  			messageLength; 
	private int  			messageLengthReceipt; 
	private int  			numHeaderLines; 
	private int  			numTrailerLines; 
	private int  			numVatRates; 
	private int  			outputID; 
	private int  			powerNotify = 0; 
	private int  			powerState;  
	private int				printerState;
	private int  			quantityDecimalPlace; 
	private int  			quantityLength; 
	private int				slipSelection;
	
	private int				amountDecimalPlace;
	private int				actualCurrency;
	private int				contractorId;
	private int				dateType;
	private int				fiscalReceiptStation;
	private int				fiscalReceiptType;
	private int				totalizerType;

	private String 			additionalTrailer;
	private String			changeDue;
	private String			postLine;
	private String			preLine;

	private int messageType;
	private int amountDecimalPlaces;
	private String additionalHeader;
	private String errorString;
	private String predefinedPaymentLines;
	private String reservedWord;
	
	private boolean			pollStatus = true;
	/**
	 * Both start in the paper-ok states, so the first poll queues an event only when it reports
	 * near-end paper.
	 */
	private	int				journalPrinterStatusEnd = 23;
	private	int				receiptPrinterStatusEnd = 26;
	
	/**
	 * Must be created before checkEndJrnRec runs, because that method adds to it and reads it
	 * without a null check.
	 */
	private Vector      eventsStatusUpdateQueue = null;
	private String 		trueCodePage = "";
	private String 		ejFileName = "";
	
	private	boolean			printQuantityIfOne = false;
	

	/**
	 * Maps 1 to 22 and 2 to 23; any other code, including 0, returns the current journal status,
	 * so the caller sees no change.
	 */
	private int decodeJrnResponseEnd(int codeResponse) {
		int stateDecod = journalPrinterStatusEnd;

		switch(codeResponse) {
		case 1:	//	near-paper
			stateDecod = 22;
			break;
			
		case 2:	// paper
			stateDecod = 23;
			break;
		}
		
		return stateDecod;
	}

	/**
	 * Maps 1 to 25 and 2 to 26; any other code returns the current receipt status, so no event is
	 * raised.
	 */
	private int decodeRecResponseEnd(int codeResponse) {
		int stateDecod = receiptPrinterStatusEnd;

		switch(codeResponse) {
		case 1:	//	near-paper
			stateDecod = 25;
			break;
			
		case 2:	// paper
			stateDecod = 26;
			break;
		}
		
		return stateDecod;
	}

	/**
	 * Reorders DDMMYYYY[hhmm] into YYYYMMDD[hhmm], so DDMMYYYY1230 gives YYYYMMDD1230. Null input,
	 * input shorter than 8 characters, or input 9 to 11 characters long throws inside and returns
	 * "". Characters past the twelfth are dropped.
	 */
	private String convertDateToNativeLib(String dateText) {
		String strResp="";

		try {
			String yyyy, ddmm, dd, mm, hhmm;
			
			ddmm = dateText.substring(0, 4);
			dd = ddmm.substring(0, 2);
			mm = ddmm.substring(2, 4);
			yyyy = dateText.substring(4,8);
			if (dateText.length() > 8) {
				hhmm = dateText.substring(8, 12);				
			}
			else {
				hhmm = "";
			}
			
			strResp = new StringBuffer(yyyy).append(mm).append(dd).append(hhmm).toString();
		}
		catch (Exception e) {
			strResp = "";
		}
		
		return strResp;
	}

	/**
	 * Reverses convertDateToNativeLib: YYYYMMDD[hhmm] becomes DDMMYYYY[hhmm], reading characters
	 * 4-5 as the month and 6-7 as the day. Null input, input shorter than 8 characters, or input 9
	 * to 11 characters long yields "".
	 */
	private String convertDateFromNativeLib(String dateText) {
		String strResp="";
		
		try {
			String yyyy, ddmm, dd, mm, hhmm;
			
			yyyy = dateText.substring(0, 4);
			ddmm= dateText.substring(4, 8);
		    dd = ddmm.substring(2, 4);
		    mm = ddmm.substring(0, 2);
		    if (dateText.length() > 8) {
		    	hhmm = dateText.substring(8, 12);				
		    }
		    else {
		    	hhmm = "";
		    }
			
			strResp = new StringBuffer(dd).append(mm).append(yyyy).append(hhmm).toString();
		}
		catch (Exception e) {
			strResp = "";
		}
		
		return strResp;
	}

	/**
	 * Resets every property to its default, including pollStatus and printQuantityIfOne.
	 * amountDecimalPlace and amountDecimalPlaces are both set to 4.
	 */
	private void defineDefaultValue() {
		actualCurrency = 	3;
		additionalHeader = 	"";
		additionalTrailer = "";
		amountDecimalPlace = 4;
		amountDecimalPlaces = 4;
		asyncMode = 		false;
		capAdditionalHeader = true;
		capAdditionalLines = false; 
		capAdditionalTrailer = true;
		capAmountAdjustment =	true;  
		capAmountNotPaid = 	true;
		capChangeDue = 	false;
		capCheckTotal = 	false;
		capCoverSensor = 	false;
		capDoubleWidth =  	true;
		capDuplicateReceipt = 	false; 
		capEmptyReceiptIsVoidable = 	true;
		capFiscalReceiptStation = true;
		capFiscalReceiptType = true;
		capFixedOutput = 		false;
		capHasVatTable =  true;
		capIndependentHeader =  true;
		capStatisticsReporting = false;
		capUpdateStatistics = false;
		capCompareFirmwareVersion = false;
		capPositiveSubtotalAdjustment = false;
		capItemList = 	false;
		capJrnEmptySensor =  	true;
		capJrnNearEndSensor = 	true; 
		capJrnPresent =	 		true;
		capMultiContractor = false; 
		capNonFiscalMode =	 	true;
		capOnlyVoidLastItem =	true;
		capOrderAdjustmentFirst = false;
		capPackageAdjustment = false;
		capPercentAdjustment = 	false;  
		capPositiveAdjustment = false;
		capPostPreLine =  true;
		capPowerLossReport = 	false;
		capPowerReporting =	 	1;
		capPredefinedPaymentLines =  true;
		capReceiptNotPaid =  	true;
		capRecEmptySensor =  	true;
		capRecNearEndSensor =  	true; 
		capRecPresent =  		true;
		capRemainingFiscalMemory =  true;
		capReservedWord =  	true;
		capSetCurrency =	 	false;
		capSetHeader =  		true;
		capSetPOSID =  	true;
		capSetStoreFiscalID =  	false;
		capSetTrailer =  		true;
		capSetVatTable =  		true;
		capSlpEmptySensor =  	false;
		capSlpFiscalDocument =  false;
		capSlpFullSlip =  		false;
		capSlpNearEndSensor =  	false;
		capSlpPresent =  		false;
		capSlpValidation =  	false;
		capSubAmountAdjustment =  		true;
		capSubPercentAdjustment =  	false;
		capSubtotal =  			true; 
		capTotalizerType =  	true;
		capTrainingMode =  		true;
		capValidateJournal =  	false;
		capXReport =  			true;
		changeDue = "";
		checkTotal =  	false;
		contractorId = 0;
		countryCode = 	8;
		dateType =  		4;
		descriptionLength = 32;
		duplicateReceipt =  false;
		errorLevel =  			1;
		errorOutID =  			0;
		errorState =  			0;
		errorStation = 			0;
		errorString =  			"";
		fiscalReceiptStation =  1;
		fiscalReceiptType = 	4;
		flagWhenIdle = 			false; 
		// Segment widths for splitting text: 40 for non-fiscal printing and 32 for receipt
		// printing.
		messageLength = 40;
		messageLengthReceipt = 32;
		messageType = 			24;
		numHeaderLines = 		6;
		numTrailerLines = 		9;
		numVatRates = 			4;
		outputID =  			0;
		postLine = "";
		preLine = "";
		powerNotify = 			0;
		powerState =  			2000;
		predefinedPaymentLines = 	"0,1,2,3";
		printerState =  		8;
		quantityDecimalPlace = 	3; 
		quantityLength = 7;
		reservedWord = "TOTALE"; 
		slipSelection =  		1;
		slpEmpty =  false;
		slpNearEnd =  false;
		totalizerType = 		2;
		
		pollStatus = true;
		printQuantityIfOne = false;
	}

	/**
	 * Native document states are renumbered, not copied: native 5 (only non-fiscal documents open)
	 * becomes 9 and native 6 becomes 5. Any unrecognized code leaves 8.
	 */
	private int getInitialPrinterState() {
		int		initialPrinterState;
		
		initialPrinterState = 8;
		
		int 	codeResponse = epsonCashUtil.GetPrinterState();
		
		switch(codeResponse) {
		case 1:	//	Nessun documento aperto
			initialPrinterState = 1;
			break;
			
		case 2: //	sono aperti solo documenti fiscali
			initialPrinterState = 2;
			break;
			
		case 3:  //	e’ aperto solo il DF
			initialPrinterState = 3;
			break;
			
		case 4:  //	e’ aperto sia un DF che un documento fiscale
			initialPrinterState = 4;
			break;
			
		case 5:  // sono aperti solo I documenti non fiscali	
			initialPrinterState = 9;
			break;
			
		case 6:  //	e’ aperto un documento non fiscale ed uno fiscale 
			initialPrinterState = 5;
			break;
		}
		
		return initialPrinterState;
	}

	/**
	 * Calls memoEJFile with index 0, 1, 2 and so on while it returns a positive value, then
	 * returns the first non-positive result. The call with index 0 always runs.
	 */
	private int memoEJFileEnabled() {
		String	   			lastClosure =	"";
		
		lastClosure = getLastClosure();

		int response = 1;
		int i = 0;
		while(response > 0) {
			response = memoEJFile(ejFileName, lastClosure, i);
			i++;
		}
		return response;
	}
	
	private void	checkEndJrnRec() {
		
		int	codeResponse = epsonCashUtil.GetRecJrnState();
		// A negative code skips the paper check, but a queued event can still be delivered below.
		if (codeResponse >= 0) {
			int tempRec = receiptPrinterStatusEnd;
			int tempJrn = journalPrinterStatusEnd;
			
			// tens digit: journal state, units digit: receipt state
			switch(codeResponse) {
	    	case 0:
	    		tempJrn = 0;
	    		tempRec = 0;
	    		break;
	
	    	case 1:
	    		tempJrn = 0;
	    		tempRec = 1;
	    		break;
	
	    	case 2:
	    		tempJrn = 0;
	    		tempRec = 2;
	    		break;
	
	    	case 10:
	    		tempJrn = 1;
	    		tempRec = 0;
	    		break;
	
	    	case 11:
	    		tempJrn = 1;
	    		tempRec = 1;
	    		break;
	
	    	case 12:
	    		tempJrn = 1;
	    		tempRec = 2;
	    		break;
	
	    	case 20:
	    		tempJrn = 2;
	    		tempRec = 0;
	    		break;
	
	    	case 21:
	    		tempJrn = 2;
	    		tempRec = 1;
	    		break;
	
	    	case 22:
	    		tempJrn = 2;
	    		tempRec = 2;
	    		break;
			}
			// Codes other than the listed ones leave the temporaries at the stored statuses, which
			// the decoders return unchanged, so an unknown code queues no event.
			int tempStatus = decodeJrnResponseEnd(tempJrn);
			if(tempStatus != journalPrinterStatusEnd) {
				StatusUpdateEvent		sue =  new StatusUpdateEvent(this, tempStatus);
				journalPrinterStatusEnd = tempStatus;
	            eventsStatusUpdateQueue.add(sue);
	            switch(tempStatus) {
	            case 22:
			    	mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");	
	            	break;
	            	
	            case 23:
			    	mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");	
	            	break;
	            }
			}
			tempStatus = decodeRecResponseEnd(tempRec);
			if(tempStatus != receiptPrinterStatusEnd) {
				StatusUpdateEvent		sue =  new StatusUpdateEvent(this, tempStatus);
				receiptPrinterStatusEnd = tempStatus;
	            eventsStatusUpdateQueue.add(sue);
	            switch(tempStatus) {
	            case 25:
			    	mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");	
	                break;
	                
	            case 26:
			    	mydebug("Status update event: FPTR_SUE_REC_PAPEROK");	
	            	break;
	            }
				
			}
		}
      	// At most one queued event is delivered per call, oldest first; the rest wait for later
      	// calls, and none leave the queue while events are frozen. Delivering status 2 also clears
      	// flagWhenIdle.
      	if (!freezeEvents && !eventsStatusUpdateQueue.isEmpty()) {
			StatusUpdateEvent sue = (StatusUpdateEvent) eventsStatusUpdateQueue.remove(0);
		    if (sue.getStatus() ==  2) {
		    	flagWhenIdle = false;
		    }
		    eventCallbacks.fireStatusUpdateEvent(sue);
        }
	}

	 private String filterString(String txt, boolean prtNrm) {
		 String		responseStr = "";
		 char			c127 = 0x7f;
		 
		 StringBuffer sb = new StringBuffer(txt);
		 for(int i = 0; i < sb.length(); i++){
			 boolean	isOk = true;
			 char c = sb.charAt(i);
			 int  asciiCode = (int) c;
			 if(asciiCode < 32 || asciiCode > 255) { 
 				 if (asciiCode == 13 || asciiCode == 10) {
 					 if (prtNrm) {
 						isOk = true;
 					 }
 				 }
 			}
		 		
 			if (!isOk) {
				 sb.setCharAt(i, c127);
			}
 			// Turning carriage returns into newlines lets sendStringForNormalPrint treat them as
 			// line ends when it splits.
 			if(sb.charAt(i) == '\r') {
 				sb.setCharAt(i, '\n');
 			}
		 }
		 responseStr = sb.toString();
		 return responseStr;
	 }
	
	 /**
	  * If encoding fails, the result is an all-zero array of the string's length rather than an
	  * exception.
	  */
	 private byte[] changeCodePage(String newCP, String oldStr) {
		 byte[] newBytes = new byte[oldStr.length()];
		 
		try {
				newBytes =  oldStr.getBytes(newCP);
		} catch (Exception e) {
		}
		 return newBytes;
	 }

	 /**
	  * Prints each '\n'-separated segment on its own line. It uses the non-fiscal path only when
	  * printerState is 9 and the receipt path otherwise. Empty input prints nothing and returns 0.
	  * A trailing newline adds no empty line, but empty lines in between are sent. Stops at the
	  * first negative response.
	  */
	 private int sendStringForNormalPrint(String txt) {
		int codeResponse = 0;

 		String s1 = "";
		String s = txt;
		do {
			s1 = "";
			if(s.length() > 0) {
				int k = s.indexOf("\n");
				if(k >= 0) {
					s1 = s.substring(0, k);
					s = s.substring(k + 1, s.length());
				}
				else {
					s1 = s;
					s = "";
				}
				if (printerState == 9) {
					codeResponse = executeNormalPrint(s1);
				}
				else {
					codeResponse = executeNormalPrintReceipt(s1);
				}
			}
		}while((s.length() > 0)
			   && (codeResponse >= 0));
		
		return codeResponse;
	}

	private int executeNormalPrint(String txt) {
		int codeResponse = 0;
		boolean cont = false;
		
		do {
			String s;
			// Splits the text into messageLength pieces: 90 characters at 40 send 40, 40 and 10,
			// and exactly 80 send two pieces. An empty string still sends one empty print. Stops
			// at the first negative response and returns it.
			if(txt.length() > messageLength)  { //and divide into segments
				s  = txt.substring(0, messageLength);
				txt = txt.substring(messageLength, txt.length());
			}
			else {
				s=txt;
				cont = true;
			}
			byte[] newBytes = new byte[s.length()];
			newBytes = changeCodePage(trueCodePage, s);
			codeResponse = epsonCashUtil.PrintNonFiscal(newBytes);
		}while( (codeResponse >= 0)
			&&	(!cont) );
		
		return codeResponse;
	}

	
	private int executeNormalPrintReceipt(String txt) {
		int codeResponse = 0;
		boolean cont = false;
		
		do {
			String s;
			// Splits the same way at messageLengthReceipt (32 by default), but sends each piece
			// through PrintFiscal instead of PrintNonFiscal.
			if(txt.length() > messageLengthReceipt)  { //and divide into segments
				s  = txt.substring(0, messageLengthReceipt);
				txt = txt.substring(messageLengthReceipt, txt.length());
			}
			else {
				s=txt;
				cont = true;
			}
			byte[] newBytes = new byte[s.length()];
			newBytes = changeCodePage(trueCodePage, s);
			codeResponse = epsonCashUtil.PrintFiscal(newBytes);
		}while( (codeResponse >= 0)
			&&	(!cont) );
		
		return codeResponse;
	}

	/**
	 * A request passes when its expected state equals printerState. Method 11 expecting state 2 or
	 * 3 is accepted whatever the printer state is.
	 */
	private synchronized boolean checkPrinterState(bufferedPtrObject ptrObj) {
		boolean stateOk = false;
		
		if(printerState == ptrObj.ptrState) {
			// is ok
			stateOk = true;
		}
		else {
			// is not ok or degradation?
			if( (ptrObj.ptrMethod == 11)
					&&	(  (ptrObj.ptrState == 2)
						|| (ptrObj.ptrState == 3)
				       )
			  ) {
				// Is degradation but is allowed
				stateOk = true;
			}
		}
		return stateOk;
	}


}
