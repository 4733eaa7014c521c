/*
 * Implements a fiscal printer service on top of a native helper class (epsonCashUtil2), keeping
 * the device's capability flags and properties in fields that defineDefaultValue fills. The
 * helpers convert dates between the ddmmyyyy[hhmm] and yyyymmdd[hhmm] layouts, and map native
 * state codes to the printer states and status update codes used by the service. Text to print is
 * filtered, split into lines and then into chunks of at most messageLength or messageLengthReceipt
 * characters, and each chunk is encoded with trueCodePage. checkEndJrnRec polls the paper state,
 * queues a StatusUpdateEvent only when a station's state changes, and delivers at most one queued
 * event per call. checkPrinterState lets a buffered request through only when it fits the current
 * printerState.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil2;
import java.util.Vector;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService2 extends DeviceService
    implements FiscalPrinterService111
{
	
  private boolean  		capAdditionalLines;
  private boolean  		capAmountAdjustment;
  private boolean  		capAmountNotPaid;
  private boolean  		capCheckTotal;
  private boolean  		capCoverSensor;
  private boolean  		capDoubleWidth;
  private boolean  		capDuplicateReceipt;
  private boolean  		capFixedOutput;
  private boolean  		capHasVatTable;
  private boolean  		capIndependentHeader;
  private boolean  		capItemList;
  private boolean  		capJrnEmptySensor;
  private boolean  		capJrnNearEndSensor;
  private boolean  		capJrnPresent;
  private boolean  		capNonFiscalMode;
  private boolean  		capOrderAdjustmentFirst;
  private boolean  		capPercentAdjustment;
  private boolean  		capPositiveAdjustment;
  private boolean  		capPowerLossReport;
  private boolean  		capPredefinedPaymentLines;
  private boolean  		capRecEmptySensor;
  private boolean  		capRecNearEndSensor;
  private boolean  		capRecPresent;
  private boolean  		capReceiptNotPaid;
  private boolean  		capRemainingFiscalMemory;
  private boolean  		capReservedWord;
  private boolean  		capSetHeader;
  private boolean  		capSetPOSID;
  private boolean  		capSetStoreFiscalID;
  private boolean  		capSetTrailer;
  private boolean  		capSetVatTable;
  private boolean  		capSlpEmptySensor;
  private boolean  		capSlpFiscalDocument;
  private boolean  		capSlpFullSlip;
  private boolean  		capSlpNearEndSensor;
  private boolean  		capSlpPresent;
  private boolean  		capSlpValidation;
  private boolean  		capSubAmountAdjustment;
  private boolean  		capSubPercentAdjustment;
  private boolean  		capSubtotal;
  private boolean  		capTrainingMode;
  private boolean  		capValidateJournal;
  private boolean  		capXReport;
  private boolean  		capAdditionalHeader;
  private boolean  		capAdditionalTrailer;
  private boolean  		capChangeDue;
  private boolean  		capEmptyReceiptIsVoidable;
  private boolean  		capFiscalReceiptStation;
  private boolean  		capFiscalReceiptType;
  private boolean  		capMultiContractor;
  private boolean  		capOnlyVoidLastItem;
  private boolean  		capPackageAdjustment;
  private boolean  		capPostPreLine;
  private boolean  		capSetCurrency;
  private boolean  		capTotalizerType;
  private boolean  		capStatisticsReporting;
  private boolean  		capUpdateStatistics;
  private boolean  		capCompareFirmwareVersion;
  private boolean  		capPositiveSubtotalAdjustment;
  private boolean  		checkTotal;
  private boolean  		duplicateReceipt;
  private boolean  		flagWhenIdle;
  private boolean  		slpEmpty;
  private boolean  		slpNearEnd;
  private boolean        asyncMode;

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
	 * Last paper status reported for the journal and the receipt. Both start at paper OK (23 and
	 * 26), so the first poll raises an event only if a station is found nearly empty.
	 */
	private int journalPrinterStatusEnd = 23;
	private int receiptPrinterStatusEnd = 26;
	/**
	 * Holds status events waiting for delivery; checkEndJrnRec appends to it and removes one event
	 * per call from the front.
	 */
	private Vector eventsStatusUpdateQueue = null;
	
	/**
	 * Charset name passed to changeCodePage for every printed chunk.
	 */
	private String trueCodePage = "";
	private String ejFileName = "";

	private boolean printQuantityIfOne = false;

  
  /**
   * Maps a native journal code to a status code: 1 gives 22 (near empty) and 2 gives 23 (paper
   * OK). 0 and any other code return the last reported status, so the caller sees no change and
   * raises no event.
   */
  private int decodeJrnResponseEnd(int codeResponse) {
  	int stateDecod = journalPrinterStatusEnd;
  	switch (codeResponse)
		{
			case 0:
				break;
			case 1:
				stateDecod = 22; // FPTR_SUE_JRN_NEAREMPTY
				break;
			case 2:
				stateDecod = 23; // FPTR_SUE_JRN_PAPEROK
				break;
		}
		return stateDecod;
	}

	/**
	 * Same mapping for the receipt: 1 gives 25, 2 gives 26, and every other code keeps
	 * receiptPrinterStatusEnd.
	 */
	private int decodeRecResponseEnd(int codeResponse) {
		int stateDecod = receiptPrinterStatusEnd;
		switch (codeResponse)
		{
			case 0:
				break;
			case 1:
				stateDecod = 25; // FPTR_SUE_REC_NEAREMPTY
				break;
			case 2:
				stateDecod = 26; // FPTR_SUE_REC_PAPEROK
				break;
		}
		return stateDecod;
	}
  
  /**
   * Reorders ddmmyyyy[hhmm] into yyyymmdd[hhmm]; for example "250320241530" becomes
   * "202403251530". Input shorter than 8 characters, or 9 to 11 characters long, makes substring
   * throw, and the method then returns "".
   */
  private String convertDateToNativeLib(String dateStr)
	{

  	String strResp = "";
		try
		{
			String ddmm = dateStr.substring(0, 4);
			String dd = ddmm.substring(0, 2);
			String mm = ddmm.substring(2, 4);

			String yyyy = dateStr.substring(4, 8);
			String hhmm = "";
			if (dateStr.length() > 8) {
				hhmm = dateStr.substring(8, 12);
			}

			strResp = yyyy+mm+dd+hhmm;
		}
		catch(Exception e)
		{
			return strResp;
		}
		return strResp;
	}

	/**
	 * Inverse of convertDateToNativeLib: "202403251530" becomes "250320241530". It gives "" under
	 * the same length rules.
	 */
	private String convertDateFromNativeLib(String dateStr)
	{
		String strResp = "";
		try
		{
			String yyyy = dateStr.substring(0, 4);
			String mmdd = dateStr.substring(4, 8);
			String dd = mmdd.substring(2, 4);
			String mm = mmdd.substring(0, 2);
			String hhmm = "";
			if (dateStr.length() > 8) {
				hhmm = dateStr.substring(8, 12);
			}

			strResp = dd+mm+yyyy+hhmm;
		}
		catch(Exception e)
		{
			return strResp;
		}
		return strResp;
	}

  /**
   * Resets every capability flag and property to the service's fixed defaults. Fields not set here
   * keep their values.
   */
  private void defineDefaultValue() {
		actualCurrency = 3;
		additionalHeader = "";
		additionalTrailer = "";
		amountDecimalPlace = 4;
		// amountDecimalPlace and amountDecimalPlaces are separate fields and are both set to 4.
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
		countryCode = 8;
		dateType = 4;
		descriptionLength = 32;
		duplicateReceipt = false;
		errorLevel = 1; // nessun errore
		errorOutID = 0;

		errorState = 0;
		errorStation = 0;
		errorString = "";

		fiscalReceiptStation = 1;
		fiscalReceiptType = 4;
		flagWhenIdle = false;

		messageLength = 40;

		messageLengthReceipt = 32;

		messageType = 24;
		
		numHeaderLines = 6;
		
		numTrailerLines = 9;
		
		numVatRates = 4;

		outputID = 0;
		postLine = "";
		preLine = "";
		powerNotify = 0;
		powerState = 2000;
		// Comma-separated list of predefined payment line indexes.
		predefinedPaymentLines = "0,1,2,3";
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
  
  // Maps the native printer state code to the JavaPOS printer state
  private int getInitialPrinterState() {
  	// 8 is also the result for any native code not listed below.
  	int initialPrinterState = 8;
  	
  	int codeResponse = epsonCashUtil2.GetPrinterState();
  	switch(codeResponse) {
  		case 1 :
  			initialPrinterState = 1;
    	break;
    	case 2 :
    		initialPrinterState = 2;
    	break;
    	case 3 :
    		initialPrinterState = 3;
    	break;
    	case 4 :
    		initialPrinterState = 4;
    	break;
    	// Native codes 1 to 4 keep their value, while 5 maps to 9 and 6 maps to 5. State 9 is the
    	// one sendStringForNormalPrint checks to choose non-fiscal printing.
    	case 5 :
    		initialPrinterState = 9;
    	break;
    	case 6 :
    		initialPrinterState = 5;
    	break;
  	}
		
		return initialPrinterState;
  }
	
	/**
	 * Fetches the last closure once, then calls memoEJFile with index 0, 1, 2 and so on while each
	 * call returns a positive value. The first result that is 0 or negative ends the loop and is
	 * returned.
	 */
	private int memoEJFileEnabled() {
		String lastClosure = "";
		lastClosure = getLastClosure();
		
  	int response = 1;
  	int i = 0;
  	
		while (response > 0) {
			response = memoEJFile(ejFileName, lastClosure, i);
    	i ++;
		}
  	
		return response;
	}

	private void checkEndJrnRec() {
	  	
		
  	// A negative native code skips the state decoding, but any event already queued can still be
  	// delivered below.
  	int codeResponse = epsonCashUtil2.GetRecJrnState();
  	if (codeResponse >= 0) {
  		int tempRec = receiptPrinterStatusEnd;
  		int tempJrn = journalPrinterStatusEnd;


			// tens digit: journal state, units digit: receipt state
			switch (codeResponse) {
				// For example, 12 gives journal 1 (near empty) and receipt 2 (paper OK). A
				// non-negative code not listed leaves both values at the last reported status, so
				// no event is queued.
				case 0 :
					tempJrn = 0;
					tempRec = 0;
					break;
				case 1 :
					tempJrn = 0;
					tempRec = 1;
					break;
				case 2 :
					tempJrn = 0;
					tempRec = 2;
					break;
				case 10 :
					tempJrn = 1;
					tempRec = 0;
					break;
				case 11 :
					tempJrn = 1;
					tempRec = 1;
					break;
				case 12 :
					tempJrn = 1;
					tempRec = 2;
					break;
				case 20 :
					tempJrn = 2;
					tempRec = 0;
					break;
				case 21 :
					tempJrn = 2;
					tempRec = 1;
					break;
				case 22 :
					tempJrn = 2;
					tempRec = 2;
					break;
			}

  		int tempStatus = decodeJrnResponseEnd(tempJrn);

			// An event is queued and the stored status updated only on a change, so repeated polls
			// in the same state raise nothing new. The journal event is queued before the receipt
			// event.
			if (tempStatus != journalPrinterStatusEnd)
			{
				StatusUpdateEvent sue;

				sue = new StatusUpdateEvent(this, (int)tempStatus);
				journalPrinterStatusEnd = tempStatus;
				eventsStatusUpdateQueue.add(sue);

				switch (tempStatus) {
					case 23 :
						mydebug ("Status update event: FPTR_SUE_JRN_PAPEROK");
						break;
					case 22 :
						mydebug ("Status update event: FPTR_SUE_JRN_NEAREMPTY");
						break;
				}

			}

  		tempStatus = decodeRecResponseEnd(tempRec);

			if (tempStatus != receiptPrinterStatusEnd)
			{
				StatusUpdateEvent sue;

				sue = new StatusUpdateEvent(this, (int)tempStatus);
				receiptPrinterStatusEnd = tempStatus;
				eventsStatusUpdateQueue.add(sue);

				switch (tempStatus) {
					case 26 :
						mydebug ("Status update event: FPTR_SUE_REC_PAPEROK");
						break;
					case 25 :
						mydebug ("Status update event: FPTR_SUE_REC_NEAREMPTY");
						break;
				}
			}
  	}


		// Only one event is delivered per call, and none while freezeEvents is true, so queued
		// events stay in order until later polls. An event with status 2 also clears flagWhenIdle
		// before it is fired.
		if (!freezeEvents && !eventsStatusUpdateQueue.isEmpty())
		{
			StatusUpdateEvent sue;
			
			sue = (StatusUpdateEvent) eventsStatusUpdateQueue.remove(0);
	
			if (sue.getStatus() == 2)
				flagWhenIdle = false;
	
			eventCallbacks.fireStatusUpdateEvent(sue);
		}

	}

	
	/**
	 * Replaces each character below 32 or above 255 with DEL (127). CR and LF are kept only when
	 * prtNrm is true, and then CR is turned into LF. With prtNrm false both become 127, so the CR
	 * check below never matches.
	 */
	private String filterString(String txt, boolean prtNrm) {
		String responseStr = "";
		char delChar = (char)127;
		boolean isOk = true;
		StringBuffer sb = new StringBuffer(txt);
		char c;
		int asciiCode;
		for (int i=0; i<sb.length(); i++) {
			isOk = true;
			c = sb.charAt(i);
			asciiCode = (int)c;
			if (asciiCode < 32 || asciiCode > 255) {
				if (asciiCode == 13 || asciiCode == 10) {
					if (prtNrm)
						isOk = true;
					else {
						isOk = false;
					}
				}
				else {
					isOk = false;
				}
			}
			if (!isOk) {
				sb.setCharAt(i, delChar);
			}
			if (sb.charAt(i) == 13) {
				sb.setCharAt(i, (char)10);
			}
		}
		responseStr = sb.toString();
		return responseStr;
	}
	

	/**
	 * Encodes with the named charset; if that fails, the platform default charset is used, not an
	 * error.
	 */
	private byte[] changeCodePage(String newCP, String oldStr) {
		byte[] newBytes = new byte[oldStr.length()];
		
		try {
			// throws UnsupportedEncodingException 
			newBytes = oldStr.getBytes(newCP);
		}
		catch (Exception e) {
			// Any failure, such as an unknown charset name, falls back to the platform default
			// encoding.
			return oldStr.getBytes();
		}
		
		return newBytes;
	}

	
	/**
	 * Splits the text on LF and prints each piece as its own line; "ab\ncd" prints "ab" and then
	 * "cd". A trailing LF adds no empty line, and empty text prints nothing and returns 0.
	 * Printing stops at the first negative response, which is returned.
	 */
	private int sendStringForNormalPrint(String txt) {
		String s = "";
		String s1 = "";
		int k = 0;
		int codeResponse = 0;
		
		s = txt;
		
		do {
			if (s.length() > 0) {
				s1 = "";
				k = s.indexOf("\n");
				if (k >= 0) {
					s1 = s.substring(0,k);
					s = s.substring(k+1, s.length());
				}
				else {
					s1 = s;
					s = "";
				}
				
				// In printer state 9 the line goes through the non-fiscal print call with
				// 40-column chunks. Otherwise it goes through the fiscal print call with 32-column
				// chunks.
				if (printerState == 9)
					codeResponse = executeNormalPrint(s1);
				else
					codeResponse = executeNormalPrintReceipt(s1);
			}
		} while (s.length() > 0 && codeResponse >= 0);
		
		return codeResponse;
	}

	
	/**
	 * Cuts the line into messageLength-sized chunks and sends each one: a 90-character line goes
	 * out as 40, 40 and 10 characters. It stops early on a negative response and returns the last
	 * response.
	 */
	private int executeNormalPrint(String txt) {
		String s = "";
		int codeResponse = 0;
		boolean cont = false;

		do {
			if (txt.length() > messageLength) {
				s = txt.substring(0,messageLength);
				txt = txt.substring(messageLength, txt.length());
			}
			else {
				s = txt;
				cont = true;
			}

			byte[] newBytes = new byte[s.length()];
			newBytes = changeCodePage(trueCodePage, s);
			codeResponse = epsonCashUtil2.PrintNonFiscal(newBytes);
		} while (codeResponse >= 0 && cont==false);
		
		return codeResponse;
	}
	

	/**
	 * Same chunking as executeNormalPrint but with messageLengthReceipt and the fiscal print call,
	 * so a 70-character line goes out as 32, 32 and 6 characters.
	 */
	private int executeNormalPrintReceipt(String txt) {
		String s = "";
		int codeResponse = 0;
		boolean cont = false;

		do {
			if (txt.length() > messageLengthReceipt) {
				s = txt.substring(0,messageLengthReceipt);
				txt = txt.substring(messageLengthReceipt, txt.length());
			}
			else {
				s = txt;
				cont = true;
			}

			byte[] newBytes = new byte[s.length()];
			newBytes = changeCodePage(trueCodePage, s);
			codeResponse = epsonCashUtil2.PrintFiscal(newBytes);
		} while (codeResponse >= 0 && cont==false);
		
		return codeResponse;
	}
	

	/**
	 * Accepts a buffered request when its expected state equals printerState. A request with
	 * ptrMethod 11 is also accepted when it expects state 2 or 3, whatever the current state is.
	 */
	private synchronized boolean checkPrinterState(bufferedPtrObject bufferedPtr) {
		boolean stateOk = false;
		
		if (printerState == bufferedPtr.ptrState)
			stateOk = true;
		else if (bufferedPtr.ptrMethod == 11) {
			if ((bufferedPtr.ptrState == 2 || bufferedPtr.ptrState == 3))
				stateOk = true;
		}
		
		return stateOk;
	}

}
