/*
 * Holds the state of a JavaPOS fiscal printer service and drives the printer through static calls
 * on epsonCashUtil5. defineDefaultValue fills the capability flags and property fields with
 * starting values. getInitialPrinterState and checkEndJrnRec read the device. checkEndJrnRec turns
 * journal and receipt paper changes into StatusUpdateEvents, queues them in
 * eventsStatusUpdateQueue and delivers them one per call. Text goes to sendStringForNormalPrint,
 * which splits it into lines; each line is cut into fixed-width chunks, encoded with
 * changeCodePage, and sent as non-fiscal or fiscal output depending on printerState.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil5;
import java.util.Vector;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService5 extends DeviceService implements FiscalPrinterService111{

	/**
	 * The cap* flags below get their starting values in defineDefaultValue.
	 */
	private boolean capAdditionalLines;
	private boolean capAmountAdjustment;
	private boolean capAmountNotPaid;
	private boolean capCheckTotal;
	private boolean capCoverSensor;
	private boolean capDoubleWidth;
	private boolean capDuplicateReceipt;
	private boolean capFixedOutput;
	private boolean capHasVatTable;
	private boolean capIndependentHeader;
	private boolean capItemList;
	private boolean capJrnEmptySensor;
	private boolean capJrnNearEndSensor;
	private boolean capJrnPresent;
	private boolean capNonFiscalMode;
	private boolean capOrderAdjustmentFirst;
	private boolean capPercentAdjustment;
	private boolean capPositiveAdjustment;
	private boolean capPowerLossReport;
	private boolean capPredefinedPaymentLines;
	private boolean capRecEmptySensor;
	private boolean capRecNearEndSensor;
	private boolean capRecPresent;
	private boolean capReceiptNotPaid;
	private boolean capRemainingFiscalMemory;
	private boolean capReservedWord;
	private boolean capSetHeader;
	private boolean capSetPOSID;
	private boolean capSetStoreFiscalID; 
	private boolean capSetTrailer; 
	private boolean capSetVatTable; 
	private boolean capSlpEmptySensor; 
	private boolean capSlpFiscalDocument; 
	private boolean capSlpFullSlip;
	private boolean capSlpNearEndSensor; 
	private boolean capSlpPresent; 
	private boolean capSlpValidation; 
	private boolean capSubAmountAdjustment;
	private boolean capSubPercentAdjustment; 
	private boolean capSubtotal;
	private boolean capTrainingMode;
	private boolean capValidateJournal;
	private boolean capXReport;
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
	private boolean capStatisticsReporting; 
	private boolean capUpdateStatistics; 
	private boolean capCompareFirmwareVersion; 
	private boolean capPositiveSubtotalAdjustment; 
	private boolean checkTotal;
	private boolean duplicateReceipt;
	private boolean flagWhenIdle;
	private boolean slpEmpty;
	private boolean slpNearEnd;
	private boolean asyncMode;
	

	private int capPowerReporting;
	private int countryCode;
	private int descriptionLength;
	private int errorLevel;
	private int errorOutID;
	private int errorState;
	private int errorStation;
	private int messageLength;
	private int messageLengthReceipt;
	private int numHeaderLines;
	private int numTrailerLines;
	private int numVatRates;
	private int outputID;
	private int powerNotify = 0;
	private int powerState;
	private int printerState;
	private int quantityDecimalPlace;
	private int quantityLength;
	private int slipSelection;
	private int amountDecimalPlace;
	private int actualCurrency;
	private int contractorId;
	private int dateType;
	private int fiscalReceiptStation;
	private int fiscalReceiptType;
	private int totalizerType;
	private int messageType;
	private int amountDecimalPlaces;
	private String changeDue;
	private String postLine;
	private String preLine;
	private String additionalHeader;
	private String additionalTrailer;
	private String errorString;
	private String predefinedPaymentLines;
	private String reservedWord;

	private boolean pollStatus = true;
	/**
	 * Last journal paper status reported, starting at 23 (the paper-ok value named in
	 * checkEndJrnRec's debug text), so no event fires until the printer reports a different state.
	 */
	private int journalPrinterStatusEnd = 23;
	/**
	 * Last receipt paper status reported, starting at 26 (paper ok), compared and updated the same
	 * way as the journal value.
	 */
	private int receiptPrinterStatusEnd = 26;
	/**
	 * Raw Vector of StatusUpdateEvent: checkEndJrnRec appends to it and takes from index 0, so
	 * events leave in the order they were detected.
	 */
	private Vector eventsStatusUpdateQueue = new Vector();
	/**
	 * Encoding name passed to changeCodePage for every printed chunk.
	 */
	private String trueCodePage = "";
	/**
	 * Passed unchanged to each memoEJFile call in memoEJFileEnabled.
	 */
	private String ejFileName = "";
	private boolean printQuantityIfOne = false;


	/**
	 * Maps a journal code to a status: 1 gives 22 (near empty), 2 gives 23 (paper ok), and any
	 * other code, 0 included, returns the stored status, so the caller sees no change and fires
	 * nothing.
	 */
	private int decodeJrnResponseEnd(int codeResponse) {
		int stateDecod = journalPrinterStatusEnd;
		switch (codeResponse) {
		case 1: stateDecod = 22;
		break;
		case 2: stateDecod = 23;
		break;
		default:
			break;
		}
		return stateDecod;
	}

	/**
	 * Same mapping for the receipt: 1 gives 25, 2 gives 26, and any other code returns
	 * receiptPrinterStatusEnd unchanged.
	 */
	private int decodeRecResponseEnd(int codeResponse) {
		int stateDecod = receiptPrinterStatusEnd;
		switch (codeResponse) {
		case 1: stateDecod = 25;
			break;
		case 2: stateDecod = 26;
			break;
		default:
			break;
		}
		return stateDecod;
	}

	/**
	 * Example: "12345678" gives dd "12", mm "34", yyyy "5678", so the result is "56783412";
	 * characters past index 12 are dropped.
	 */
	private String convertDateToNativeLib(String dateText) {
		//it receive the following string
		// ddmmyyyyhhmm
		//it converts the date from the string in argument
		//to the following format
		//yyyymmddhhmm
		String strResp = "";
		try {
			String s;
			String dd;
			String mm;
			String yyyy;
			String hhmm;
			s =dateText.substring(0, 4);
			dd = s.substring(0,2);
			mm = s.substring(2,4);
			yyyy = dateText.substring(4,8);
			// A length of 9 to 11 makes substring(8,12) throw, so such input yields "" through the
			// catch below.
			if (dateText.length()>8)
				hhmm = dateText.substring(8,12);
			else hhmm = "";
			strResp = yyyy+mm+dd + hhmm;
		} 
		catch (Exception e) {
				return strResp;
		}
		return strResp;
	}

	/**
	 * Inverse of convertDateToNativeLib: "56783412" gives yyyy "5678", month "34" from characters
	 * 4-6 and day "12" from 6-8, producing "12345678"; null or short input returns "".
	 */
	private String convertDateFromNativeLib(String dateText) {
		//it receive the following string
		// yyyymmddhhmm
		//it converts the date from the string in argument
		//to the following format
		//ddmmyyyyhhmm
		String strResp = "";
		try {
			String s;
			String dd;
			String mm;
			String yyyy;
			String hhmm;
			yyyy=dateText.substring(0, 4);
			s = dateText.substring(4,8);
			dd = s.substring(2,4);
			mm = s.substring(0,2);
			if (dateText.length()>8)
				hhmm = dateText.substring(8,12);
			else hhmm = "";
			strResp = dd+mm+yyyy+hhmm;
		} 
		catch (Exception e) {
				return strResp;
		}
		return strResp;
	}

	/**
	 * Does not touch trueCodePage, ejFileName, the event queue or the two paper-status fields, so
	 * those keep their values across a call.
	 */
	private void defineDefaultValue() {
		actualCurrency = 3; 
		additionalHeader = "";
		additionalTrailer = "";
		amountDecimalPlace = 4;
		amountDecimalPlaces = 4;
		asyncMode = false;
		capAdditionalHeader = true;
		capAdditionalLines = false;
		capAdditionalTrailer = true;
		capAmountAdjustment = true;
		capAmountNotPaid = true;
		capChangeDue = false;
		capCheckTotal = false;
		capCoverSensor = false;
		capDoubleWidth = true;
		capDuplicateReceipt = false;
		capEmptyReceiptIsVoidable = true;
		capFiscalReceiptStation = true;
		capFiscalReceiptType = true;  
		capFixedOutput = false;
		capHasVatTable = true;
		capIndependentHeader = true;
		capStatisticsReporting = false;
		capUpdateStatistics = false;
		capCompareFirmwareVersion = false; 
		capPositiveSubtotalAdjustment = false; 
		capItemList = false;
		capJrnEmptySensor = true;
		capJrnNearEndSensor = true;
		capJrnPresent = true;
		capMultiContractor = false;
		capNonFiscalMode = true;
		capOnlyVoidLastItem = true;
		capOrderAdjustmentFirst = false;
		capPackageAdjustment = false; 
		capPercentAdjustment = false;
		capPositiveAdjustment = false;
		capPostPreLine = true;
		capPowerLossReport = false;
		capPowerReporting = 1;
		capPredefinedPaymentLines = true;
		capReceiptNotPaid = true;
		capRecEmptySensor = true;
		capRecNearEndSensor = true;
		capRecPresent = true;
		capRemainingFiscalMemory = true;
		capReservedWord = true;
		capSetCurrency = false;
		capSetHeader = true;
		capSetPOSID = true;
		capSetStoreFiscalID = false; 
		capSetTrailer = true; 
		capSetVatTable = true; 
		capSlpEmptySensor = false; 
		capSlpFiscalDocument = false; 
		capSlpFullSlip = false;
		capSlpNearEndSensor = false; 
		capSlpPresent = false; 
		capSlpValidation = false; 
		capSubAmountAdjustment = true;
		capSubPercentAdjustment = false; 
		capSubtotal = true;
		capTotalizerType = true; 
		capTrainingMode = true;
		capValidateJournal = false;
		capXReport = true;
		changeDue = "";
		checkTotal = false;
		contractorId = 0;
		countryCode = 8; //It is Italy
		dateType = 4;
		descriptionLength = 32;
		duplicateReceipt = false;
		errorLevel = 1;
		errorOutID = 0;
		errorState = 0;
		errorStation = 0;
		errorString = "";
		fiscalReceiptStation = 1;
		fiscalReceiptType = 4;
		flagWhenIdle = false;
		// Chunk widths: executeNormalPrint uses messageLength, executeNormalPrintReceipt uses
		// messageLengthReceipt.
		messageLength = 40;
		messageLengthReceipt = 32;
		messageType=24;
		numHeaderLines = 6;
		numTrailerLines = 9;
		numVatRates = 4;
		outputID = 0;
		postLine = "";
		preLine = "";
		powerNotify = 0;
		powerState = 2000;
		predefinedPaymentLines = "0,1,2,3";
		// Same value that getInitialPrinterState falls back to for an unknown device code.
		printerState = 8;
		quantityDecimalPlace = 3;
		quantityLength = 7;
		reservedWord = "TOTALE";
		slipSelection = 1;
		slpEmpty = false;
		slpNearEnd = false;
		totalizerType = 2;
		pollStatus = true;
		printQuantityIfOne = false;
	}


	/**
	 * Device codes 1 to 4 map to themselves, 5 to 9 and 6 to 5. Any other code, negative results
	 * included, leaves 8. State 9 makes sendStringForNormalPrint use PrintNonFiscal.
	 */
	private int getInitialPrinterState() {
		int initialPrinterState = 8;
		int codeResponse = epsonCashUtil5.GetPrinterState();
		switch (codeResponse) {
		case 1:initialPrinterState = 1;
			break;
		case 2:initialPrinterState = 2;
			break;
		case 3:initialPrinterState = 3;
			break;
		case 4:initialPrinterState = 4;
			break;
		case 5:initialPrinterState = 9;
			break;
		case 6:initialPrinterState = 5;  
			break;
		default:
			break;
		}
		return initialPrinterState;
	}



	/**
	 * getLastClosure runs once. memoEJFile is then called with index 0, 1, 2… while it returns a
	 * positive value, and the loop always runs at least once. The first zero or negative result
	 * ends it, so the returned value is never positive.
	 */
	private int memoEJFileEnabled() {
		int response = 1;
		int i = 0;
		String lastClosure = "";
		//first of all it has to retrieve the last closure
		lastClosure = getLastClosure();
		while (response >0) {
			response = memoEJFile(ejFileName, lastClosure, i);
			i++;
		} 
		return response;
	}


	/**
	 * The device code packs two digits, tens for the journal and units for the receipt, each 0 to
	 * 2. Example: 21 gives tempJrn 2 and tempRec 1, so the journal decodes to 23 and the receipt
	 * to 25. If 26 was stored, a receipt near-empty event is queued. An unlisted non-negative code
	 * leaves both temps at stored values that decode to no change.
	 */
	private void checkEndJrnRec() {
		int codeResponse = epsonCashUtil5.GetRecJrnState();
		// A negative device code skips detection, but a queued event can still be delivered below.
		if (codeResponse>= 0) {
			int tempRec = receiptPrinterStatusEnd;
			int tempJrn = journalPrinterStatusEnd;
			switch (codeResponse) {
			case 0:tempJrn = 0;
				   tempRec = 0;
			break;
			case 10:tempJrn = 1;
					tempRec = 0;
			break;
			case 20:tempJrn = 2;
					tempRec = 0;
			break;
			case 1:tempJrn = 0;
				   tempRec = 1;
			break;
			case 11:tempJrn = 1;
					tempRec = 1;
			break;
			case 21:tempJrn = 2;
					tempRec = 1;
			break;
			case 2:tempJrn = 0;
			tempRec = 2;
			break;
			case 12:tempJrn = 1;
					tempRec = 2;
			break;
			case 22:tempJrn = 2;
					tempRec = 2;
			break;
			}
			int tempStatus = decodeJrnResponseEnd(tempJrn);
			if (tempStatus != journalPrinterStatusEnd) {
				StatusUpdateEvent sue;
				sue = new StatusUpdateEvent(this, tempStatus);
				// The new status is stored before queuing, so the next poll compares against it
				// even if delivery waits.
				journalPrinterStatusEnd = tempStatus;
				// eventsStatusUpdateQueue is created with the service and starts empty.
				eventsStatusUpdateQueue.add(sue);
				switch (tempStatus) {
				case 22:mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");break;
				case 23:mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");break;
				default:break;
				}//end switch
			}//end if
			tempStatus = decodeRecResponseEnd(tempRec);
			if (tempStatus != receiptPrinterStatusEnd) {
				StatusUpdateEvent sue;
				sue = new StatusUpdateEvent(this, tempStatus);
				receiptPrinterStatusEnd = tempStatus;
				eventsStatusUpdateQueue.add(sue);
				switch (tempStatus) {
				case 25:mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");break;
				case 26:mydebug("Status update event: FPTR_SUE_REC_PAPEROK");break;
				default:break;
				}//end switch
			}//end if
		}//end if
		// deliver one queued status event when events are not frozen
		if (!freezeEvents) {
			if (!eventsStatusUpdateQueue.isEmpty()) {
				// Only one event is delivered per call, so events queued while frozen drain one
				// poll at a time afterwards.
				StatusUpdateEvent sue = (StatusUpdateEvent)eventsStatusUpdateQueue.remove(0);
				// A status of 2 clears flagWhenIdle before the event fires, so listeners already
				// see it false.
				if (sue.getStatus() == 2)
					flagWhenIdle = false;
				eventCallbacks.fireStatusUpdateEvent(sue);
			}//end if
		}//end if
	}
	


	/////////////////////////////////////////////////////////////
	private String filterString(String txt,boolean prtNrm) {
		String responseStr = "";
		char replacementChar = '\u007F';
		StringBuffer sb = new StringBuffer(txt);
		for (int i = 0; i < sb.length(); i++) {
			boolean isOk = true;
			char c = sb.charAt(i);
			int asciiCode = (int) c;
			if ((asciiCode < 32 || asciiCode > 255) && !((asciiCode == 13 || asciiCode == 10) && prtNrm)) {
				isOk = false;
			}//end if
			if (!isOk)
				sb.setCharAt(i, replacementChar);
			if (sb.charAt(i) == '\r')
				sb.setCharAt(i, '\n');
		}//end for
		responseStr = sb.toString();
		return responseStr;
	}//end filterString


	/**
	 * If getBytes rejects the encoding name, the text is encoded with the platform default
	 * encoding instead.
	 */
	private byte[] changeCodePage(String newCP, String oldStr) {
		// This array is replaced on every path. A null oldStr throws here, outside the try, while
		// a null encoding name throws inside it and falls back.
		byte[] newBytes = new byte[oldStr.length()];
		try {
			newBytes = oldStr.getBytes(newCP);
		}catch(Exception e) {
				return oldStr.getBytes();
		}//end catch
		return newBytes;
	}

	/**
	 * Empty input sends nothing and returns 0. A trailing "\n" ends the loop without an extra
	 * empty line. The first negative code stops the remaining lines and is returned. printerState
	 * is read again for each line.
	 */
	private int sendStringForNormalPrint(String txt) {
		int k;
		int codeResponse= 0;
		String s=txt;
		do {
			String s1="";
			if (s.length()>0) {
				k=s.indexOf("\n");
				if (k>=0) {
					s1=s.substring(0, k);
					s=s.substring(k+1, s.length());
				}//end if
				else {
					s1=s;
					s="";
				}//end else
				if (printerState==9)
					codeResponse = executeNormalPrint(s1);
				else
					codeResponse = executeNormalPrintReceipt(s1);
			}//end if
		}while ((s.length()>0)&& (codeResponse>=0));
		return codeResponse;
	}//end sendStringForNormalPrint

	/**
	 * Cuts text into messageLength pieces and sends each with PrintNonFiscal. Example: with 40, a
	 * 90-character line goes as 40, 40, 10; exactly 40 is one piece because the test is strict. An
	 * empty line still makes one call with an empty array. The first negative code stops and is
	 * returned.
	 */
	private int executeNormalPrint(String txt) {
		int codeResponse = 0;
		String s;
		boolean cont = false;
		do {
			if (txt.length()>messageLength) {
				s = txt.substring(0, messageLength);
				txt = txt.substring(messageLength, txt.length());
			}//end if
			else {
				s = txt;
				cont = true;
			}//end else
			// The allocated array is discarded; changeCodePage supplies the bytes sent.
			byte[] newBytes = new byte[s.length()];
			newBytes = changeCodePage(trueCodePage, s);
			codeResponse = epsonCashUtil5.PrintNonFiscal(newBytes);
		}while ((codeResponse>=0)&&(cont == false));
		return codeResponse;
	}//end executeNormalPrint

	/**
	 * Same chunking with messageLengthReceipt (32 by default) and PrintFiscal. A 70-character line
	 * goes as 32, 32, 6.
	 */
	private int executeNormalPrintReceipt(String txt) {
		int codeResponse = 0;
		String s;
		boolean cont = false;
		do {
			if (txt.length() > messageLengthReceipt) {
				s = txt.substring(0, messageLengthReceipt);
				txt = txt.substring(messageLengthReceipt, txt.length());
			}//end if
			else {
				s = txt;
				cont = true;
			}//end else
			byte[] newBytes = new byte[s.length()];
			newBytes = changeCodePage(trueCodePage, s);
			codeResponse = epsonCashUtil5.PrintFiscal(newBytes);
		} while ((codeResponse >= 0) && (cont == false));
		return codeResponse;
	}//end executeNormalPrintReceipt

	/**
	 * A buffered call may run only in the state it was queued for; method 11 is also accepted
	 * while the printer is in state 2 or 3.
	 */
	private synchronized boolean checkPrinterState(bufferedPtrObject bufferedPtr) {
		// Any other combination, such as state 2 or 3 with a method other than 11, leaves this
		// false.
		boolean stateOk = false;
		if(printerState == bufferedPtr.ptrState)
			stateOk = true;
		else 
			if((bufferedPtr.ptrMethod == 11)&&
				(printerState==2||printerState==3))
				stateOk = true;
		return stateOk;
	}
}
