package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil8;
import java.util.Vector;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Implementation of <code>FiscalPrinterService111</code> for fiscal printers
 *
 */
public class fiscalPrinterService8 extends DeviceService implements FiscalPrinterService111
{

    /** Indicates whether asynchronous methods are implemented */
    private boolean		asyncMode;
    
    /** Responds to state of CapPowerReporting */
    private int 		capPowerReporting;

    /** Indicates the country code for the printer */
    private int         	countryCode;

    /** Indicates the current state of the error */
    private int 		errorState;

    /** Indicates the station were the last error occurred */
    private int 		errorStation;

    /** Indicates the number of lines in the header */
    private int 		numHeaderLines;

    /** Indicates the number of lines in the trailer */
    private int 		numTrailerLines;

    /** Indicates the current output ID */
    private int 		outputID;

    /** Indicates whether the slip is empty */
    private boolean 	slpEmpty;
    
    /** Indicates whether the slip is near end */
    private boolean 	slpNearEnd;

    /** Indicates selected slip */
    private int 		slipSelection;

    /** Indicates the number of decimal places */
    private int 		amountDecimalPlace;

    /** Response from CapFiscalReceiptType parameter */
    private boolean 	capFiscalReceiptType;

    /** Response from CapFiscalReceiptStation */
    private boolean		capFiscalReceiptStation;

    /** Response from CapOnlyVoidLastItem */
    private boolean 	capOnlyVoidLastItem;

    /** Response from CapNonFiscalMode */
    private boolean 	capNonFiscalMode;
    
    /** Response from CapOrderAdjustmentFirst */
    private boolean 	capOrderAdjustmentFirst;
    
    /** Response from CapEmptyReceiptIsVoidable */
    private boolean 	capEmptyReceiptIsVoidable;
    
    /** Response from CapSetHeader */
    private boolean 	capSetHeader;
    
    /** Response from CapSetTrailer */
    private boolean 	capSetTrailer;
    
    /** Response from CapPostPreLine */
    private boolean 	capPostPreLine;
    
    /** Response from CapSetPOSID */
    private boolean 	capSetPOSID;
    
    /** Response from CapUpdateStatistics */
    private boolean 	capUpdateStatistics;
    
    /** Response from CapStatisticsReporting */
    private boolean 	capStatisticsReporting;
    
    /** Response from CapCompareFirmwareVersion */
    private boolean 	capCompareFirmwareVersion;
    
    /** Response from CapSetStoreFiscalID */
    private boolean 	capSetStoreFiscalID;
    
    /** Response from CapChangeDue */
    private boolean 	capChangeDue;
    
    /** Response from CapSetCurrency */
    private boolean 	capSetCurrency;
    
    /** Response from CapMultiContractor */
    private boolean 	capMultiContractor;
    
    /** Response from CapPositiveSubtotalAdjustment */
    private boolean 	capPositiveSubtotalAdjustment;

    /** Response from CapAdditionalLines */
    private boolean 	capAdditionalLines;

    /** Response from CapAmountNotPaid */
    private boolean 	capAmountNotPaid;

    /** Response from CapCheckTotal */
    private boolean 	capCheckTotal;

    /** Response from CapDoubleWidth */
    private boolean 	capDoubleWidth;

    /** Response from CapDuplicateReceipt */
    private boolean 	capDuplicateReceipt;

    /** Response from CapFixedOutput */
    private boolean 	capFixedOutput;

    /** Response from CapHasVatTable */
    private boolean 	capHasVatTable;

    /** Response from CapIndependentHeader */
    private boolean 	capIndependentHeader;

    /** Response from CapItemList */
    private boolean 	capItemList;

    /** Response from CapJrnEmptySensor */
    private boolean 	capJrnEmptySensor;

    /** Response from CapJrnNearEndSensor */
    private boolean 	capJrnNearEndSensor;

    /** Response from CapJrnPresent */
    private boolean 	capJrnPresent;

    /** Response from CapPositiveAdjustment */
    private boolean 	capPositiveAdjustment;

    /** Response from CapPowerLossReport */
    private boolean 	capPowerLossReport;

    /** Response from CapPredefinedPaymentLines */
    private boolean 	capPredefinedPaymentLines;

    /** Response from CapRecPresent */
    private boolean 	capRecPresent;

    /** Response from CapReceiptNotPaid */
    private boolean 	capReceiptNotPaid;

    /** Response from CapRemainingFiscalMemory */
    private boolean 	capRemainingFiscalMemory;

    /** Response from CapReservedWord */
    private boolean 	capReservedWord;

    /** Response from CapSetVatTable */
    private boolean 	capSetVatTable;

    /** Response from CapSubtotal */
    private boolean 	capSubtotal;

    /** Response from CapValidateJournal */
    private boolean 	capValidateJournal;

    /** Response from CapXReport */
    private boolean 	capXReport;

    /** Response from CapAdditionalHeader */
    private boolean 	capAdditionalHeader;

    /** Response from CapAdditionalTrailer */
    private boolean 	capAdditionalTrailer;

    /** Response from CapPackageAdjustment */
    private boolean 	capPackageAdjustment;

    /** Response from CapTotalizerType */
    private boolean 	capTotalizerType;

    /** Response from CapAmountAdjustment */
    private boolean 	capAmountAdjustment;

    /** Response from CapPercentAdjustment */
    private boolean 	capPercentAdjustment;

    /** Response from CapCoverSensor */
    private boolean capCoverSensor;

    /** Response from CapRecEmptySensor */
    private boolean 	capRecEmptySensor;

    /** Response from CapRecNearEndSensor */
    private boolean 	capRecNearEndSensor;

    /** Response from CapSlpEmptySensor */
    private boolean 	capSlpEmptySensor;

    /** Response from CapSlpFiscalDocument */
    private boolean 	capSlpFiscalDocument;

    /** Response from CapSlpFullSlip */
    private boolean 	capSlpFullSlip;

    /** Response from CapSlpNearEndSensor */
    private boolean 	capSlpNearEndSensor;

    /** Response from CapSlpPresent */
    private boolean capSlpPresent;
    
    /** Response from CapSlpValidation */
    private boolean 	capSlpValidation;

    /** Response from CapSubAmountAdjustment */
    private boolean 	capSubAmountAdjustment;

    /** Response from CapSubPercentAdjustment */
    private boolean 	capSubPercentAdjustment;

    /** Indicates the CheckTotal property */
    private boolean checkTotal;

    /** Indicates the DuplicateReceipt property */
    private boolean duplicateReceipt;
    
    /** Response from CapTrainingMode */
    private boolean 	capTrainingMode;
    
    /** Date type */
    private int 		dateType;

    /** Indicates the length for the description */
    private int 		descriptionLength;

    /** Indicates the amount of decimal places */
    private int 		amountDecimalPlaces;

    /** Indicates the error based in Level */
    private int 		errorLevel;

    /** Indicates the last error output ID */
    private int 		errorOutID;

    /** Indicates the line length when printing in non fiscal mode */
    private int 		messageLength;

    /** Indicates the message length when printing on Receipt */
    private int 		messageLengthReceipt;

    /** Indicates the printer state */
    private int 		printerState;

    /** Indicates the length for quantities */
    private int 		quantityLength;

    /** Indicates the amount of decimal places for quantities */
    private int 		quantityDecimalPlace;

    /** Indicates the number of VAT rates */
    private int 		numVatRates;

    /** Indicates type of current fiscal receipt */
    private int 		fiscalReceiptType;

    /** Indicates the current number of station used */
    private int		fiscalReceiptStation;

    /** Indicates the type of message for start non fiscal */
    private int 		messageType;

    /** Indicates the contractor id */
    private int 		contractorId;

    /** Indicates the actual currency */
    private int 		actualCurrency;

    /** Indicates the total type */
    private int 		totalizerType;

    /** Indicates the post line */
    private String 		postLine;
 	
    /** Indicates the pre line */
    private String 		preLine;

    /** Indicates additional header */
    private String 				additionalHeader;

    /** Indicates additional trailer */
    private String 				additionalTrailer;

    /** Indicates the amount to change */
    private String 				changeDue;

    /** Indicates the message to the error */
    private String 				errorString;

    /** Indicates the Predefined payments */
    private String 				predefinedPaymentLines;

    /** Indicates the reserved Words */
    private String 				reservedWord;

    /** Indicates the power notification setting */
    private int powerNotify = 0;

    /** Indicates the power state */
    private int powerState; 

    /** Indicates the FlagWhenIdle property */
    private boolean flagWhenIdle; 

    /** Indicates whether the printer status is polled */
    private boolean pollStatus = true;

    /** End State of Journal Printer */
    private int journalPrinterStatusEnd = 23;

    /** End State of Receipt Printer */
    private int receiptPrinterStatusEnd = 26;

    /** Buffer for status events */
    private Vector eventsStatusUpdateQueue = null;
    

    /** Working codepage */
    private String trueCodePage = "";
    
    /** E-journal file folder */
    private String ejFileName = "";

    /** Indicates whether a quantity of one is printed */
    private boolean printQuantityIfOne = false;

    /*
     * Converts End State on Journal Printer
     * 
     */
    private int decodeJrnResponseEnd(int codeResponse) {

        // Code 0 and unknown codes return the last reported journal state, so the caller sees no
        // change. Only 1 and 2 set a new state.
        int StateDecod = journalPrinterStatusEnd;

        switch (codeResponse) {
        case 0:
            break;
        case 1:
            StateDecod = 22; // FPTR_SUE_JRN_NEAREMPTY
            break;
        case 2:
            StateDecod = 23; // FPTR_SUE_JRN_PAPEROK
            break;
        default:
            break;
        }
        
        return StateDecod;
    }

    /*
     * Converts End State on Receipt Printer
     * 
     */
    private int decodeRecResponseEnd(int codeResponse) {

        // Same rule as the journal decoder: only 1 and 2 change the receipt state.
        int StateDecod =  receiptPrinterStatusEnd;;

        switch (codeResponse) {
        case 0:
            break;
        case 1:
            StateDecod = 25; // FPTR_SUE_REC_NEAREMPTY
            break;
        case 2:
            StateDecod = 26; // FPTR_SUE_REC_PAPEROK
            break;
        default:
            break;
        }

        return StateDecod;
    }

    /*
     * Converts date to the format required by the native library
     * 
     */
    private String convertDateToNativeLib(String date) {
		String strResp = "";

		try {
    		// Input is DDMMYYYY with optional hhmm, and output is YYYYMMDD plus hhmm. For example,
    		// "12345678" becomes "56783412". Null input, input shorter than 8 characters, or a
    		// length of 9 to 11 makes substring throw, and the result is then "".
    		String ddmm = date.substring(0,4);
    		String dd = ddmm.substring(0,2);
    		String mm = ddmm.substring(2,4);
    		String yyyy = date.substring(4,8);
    		String hhmm;
    		if(date.length() > 8) {
    			hhmm = date.substring(8,12);
    		} else {
    			hhmm = "";
    		}
    		strResp = yyyy + mm + dd + hhmm;
		} catch (Exception e) {}
		return strResp;
    }

    /*
     * Converts date from the format required by the native library
     * 
     */
    private String convertDateFromNativeLib(String date) {
		String strResp = "";
		
		try {
    		// Input is YYYYMMDD with optional hhmm, and output is DDMMYYYY plus hhmm. For example,
    		// "12345678" becomes "78561234". Any characters after position 12 are dropped. Null or
    		// short input returns "".
    		String yyyy = date.substring(0,4);
    		String mmdd = date.substring(4,8);
    		String dd = mmdd.substring(2,4);
    		String mm = mmdd.substring(0,2);
    		String hhmm;
    		if(date.length() > 8) {
    			hhmm = date.substring(8,12);
    		} else {
    			hhmm = "";
    		}
    		strResp = dd + mm + yyyy + hhmm;
		} catch (Exception e) {}
		return strResp;
    }
    
    /*
     * Set Default Value
     * 
     */
    private void defineDefaultValue() {
    	
        // These are fixed starting values for every property. printerState starts at 8, the same
        // fallback that getInitialPrinterState uses.
        actualCurrency          = 3;
        additionalHeader		= "";
        additionalTrailer		= "";
        // amountDecimalPlace and amountDecimalPlaces are separate fields and are both set to 4
        // here.
        amountDecimalPlace      = 4;
        amountDecimalPlaces     = 4;
        asyncMode          		= false;
        capAdditionalHeader     = true;   
        capAdditionalLines     	= false;
        capAdditionalTrailer	= true;
        capAmountAdjustment     = true;
        capAmountNotPaid		= true;
        capChangeDue            = false;
        capCheckTotal           = false;
        capCoverSensor		    = false;
        capDoubleWidth		    = true;
        capDuplicateReceipt     = false;
        capEmptyReceiptIsVoidable = true;
        capFiscalReceiptStation = true;
        capFiscalReceiptType    = true; 
        capFixedOutput			= false;
        capHasVatTable	        = true;
        capIndependentHeader    = true;
        capStatisticsReporting  = false;
        capUpdateStatistics     = false;
        capCompareFirmwareVersion = false; 
        capPositiveSubtotalAdjustment = false;
        capItemList				= false;
        capJrnEmptySensor       = true;
        capJrnNearEndSensor     = true;
        capJrnPresent           = true;
        capMultiContractor      = false;
        capNonFiscalMode        = true;
        capOnlyVoidLastItem     = true;
        capOrderAdjustmentFirst = false;
        capPackageAdjustment	= false;
        capPercentAdjustment    = false;
        capPositiveAdjustment	= false; 
        capPostPreLine          = true;
        capPowerLossReport		= false;
        capPowerReporting		= 1;
        capPredefinedPaymentLines= true;
        capReceiptNotPaid		= true;
        capRecEmptySensor       = true;
        capRecNearEndSensor     = true;
        capRecPresent           = true;
        capRemainingFiscalMemory= true;
        capReservedWord         = true;
        capSetCurrency          = false;
        capSetHeader            = true;
        capSetPOSID             = true;
        capSetStoreFiscalID     = false;
        capSetTrailer           = true;
        capSetVatTable          = true;
        capSlpEmptySensor       = false;
        capSlpFiscalDocument    = false;
        capSlpFullSlip          = false;
        capSlpNearEndSensor     = false;
        capSlpPresent           = false; 
        capSlpValidation        = false; 
        capSubAmountAdjustment  = true;
        capSubPercentAdjustment = false;
        capSubtotal             = true;
        capTotalizerType		= true;
        capTrainingMode         = true;
        capValidateJournal      = false;
        capXReport		        = true;
        changeDue               = "";
        checkTotal              = false;
        contractorId            = 0; 
        countryCode             = 8;
        dateType				= 4; 
        descriptionLength  	    = 32;
        duplicateReceipt        = false;
        errorLevel				= 1;
        errorOutID              = 0;
        errorState              = 0;
        errorStation            = 0;
        errorString             = "";
        fiscalReceiptStation 	= 1;
        fiscalReceiptType 		= 4;
        flagWhenIdle			= false; 
        messageLength           = 40;
        messageLengthReceipt    = 32;
        messageType             = 24;
        numHeaderLines          = 6; 
        numTrailerLines         = 9; 
        numVatRates             = 4; 
        outputID		        = 0; 
        postLine            	= "";
        preLine           		= "";
        powerNotify				= 0;
        powerState				= 2000;
        // This is a comma separated list of payment line indexes.
        predefinedPaymentLines	= "0,1,2,3";
        printerState            = 8; 
        quantityDecimalPlace    = 3;
        quantityLength          = 7;
        reservedWord            = "TOTALE";
        slipSelection    	    = 1;
        slpEmpty                = false; 
        slpNearEnd              = false;
        totalizerType           = 2;
        pollStatus              = true;
        printQuantityIfOne		= false;
    }

    /*
     * Gets the printer state in the printer
     */
    private int getInitialPrinterState() {
    	// State 8 is returned for any device code other than 1 to 6, including negative codes.
    	// Device code 5 maps to 9, which sendStringForNormalPrint treats as non fiscal. Code 6
    	// maps to 5.
    	int initialPrinterState = 8;
    	int codeResponse = epsonCashUtil8.GetPrinterState();
        switch (codeResponse) {
        case 1:   
        	initialPrinterState = 1;
            break;
        case 2:    	
        	initialPrinterState = 2;
            break;
        case 3:   
        	initialPrinterState = 3;
            break;
        case 4:  
        	initialPrinterState = 4;
        	break;
        case 5:   
        	initialPrinterState = 9;
            break;
        case 6:    	
        	initialPrinterState = 5;
            break;
        default:
       	break;
        }    		
    	return initialPrinterState;
	}

    /*
     * Function to manage memory journal
     */
    private int memoEJFileEnabled(){

		String lastClosure = "";
		int response = 1;
		int i = 0;
		
		lastClosure = getLastClosure();

		// Indexes 0, 1, 2 and so on are requested until memoEJFile returns zero or less. That last
		// value is the result, so a positive value is never returned.
		while(response > 0){
			response = memoEJFile(ejFileName, lastClosure, i);
			i++;
		}
		
		return response;
    }
    
    /**
     * Asks the device for the journal and receipt paper status and
     * fires the queued status update events
     */
    private void checkEndJrnRec() {

    	// A negative code skips the paper check, but queued events are still dispatched below.
    	int codeResponse = epsonCashUtil8.GetRecJrnState();

    	if( codeResponse >= 0 ) {

    		int tempRec = receiptPrinterStatusEnd;
    		int tempJrn = journalPrinterStatusEnd;

    		// The code packs both paper states into one number: the tens digit is the journal and
    		// the units digit is the receipt, each 0, 1 or 2. For example, 12 gives journal 1 and
    		// receipt 2, and 20 gives journal 2 and receipt 0.
    		switch(codeResponse){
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
    		// Any other code keeps tempJrn and tempRec at the last reported states. The decoders
    		// below then return those same states, so no event is queued.
    		default: 
    			break;
    		}

    		// An event is queued only when the decoded state differs from the last one. Repeated
    		// polls with the same paper condition therefore produce no duplicate events.
    		int tempStatus = decodeJrnResponseEnd(tempJrn);
    		if(tempStatus != journalPrinterStatusEnd) {
    			StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus); 
    			journalPrinterStatusEnd = tempStatus;
    			eventsStatusUpdateQueue.add(sue);
    			switch(tempStatus) {
	    			case 22:
	                    mydebug( "Status update event: FPTR_SUE_JRN_NEAREMPTY" ); 
	    	            break;
	    			case 23:
	                    mydebug( "Status update event: FPTR_SUE_JRN_PAPEROK" ); 
	    	            break;
	    			default:
	    				break;
    			}
    		}

    		tempStatus = decodeRecResponseEnd(tempRec);
    		if(tempStatus != receiptPrinterStatusEnd) {
    			StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
    			receiptPrinterStatusEnd = tempStatus;
    			eventsStatusUpdateQueue.add(sue);
    			switch(tempStatus) {
	    	        case 25:
	                    mydebug( "Status update event: FPTR_SUE_REC_NEAREMPTY" ); 
	    	            break;
	    	        case 26:
	                    mydebug( "Status update event: FPTR_SUE_REC_PAPEROK" ); 
	    	            break;
	    	        default:
	    	        	break;
    			}
    		}
    	}

        // This runs even when the device poll failed, so queued events are still delivered. Only
        // one event leaves the queue per call. While freezeEvents is set, events stay in the queue
        // and keep their order. eventsStatusUpdateQueue must be created before this method is
        // called, because it starts as null.
        if( !freezeEvents && !eventsStatusUpdateQueue.isEmpty() )
        {
            StatusUpdateEvent sue = (StatusUpdateEvent)(eventsStatusUpdateQueue.remove( 0 ));
            // Status 2 clears flagWhenIdle before the event is fired, so listeners already see the
            // cleared flag.
            if( sue.getStatus() == 2 ) 
            	flagWhenIdle = false;
            eventCallbacks.fireStatusUpdateEvent( sue );
            
        }
    }

    
    /**
     *  Receives a String and turns every carriage return into a line feed
     *  
     *  @param txt The String to be analyzed
     *  @param prtNrm True if it is executed in printNormal method
     *  @return The String modified
     */
    private String filterString(String txt, boolean prtNrm)
    { 
    	int i,asciiCode;
    	String responseStr = "";
        char c127 = (char) 0x7f;
    	// The length never changes: each character is either kept or replaced in place.
    	StringBuffer sb = new StringBuffer(txt);
        boolean isOk;
    	for (i=0;i<sb.length();i++){
    		isOk = true;
            char c = sb.charAt(i);
    		asciiCode = (int)(c);
    		if ((asciiCode < 32 || asciiCode > 255) && !((asciiCode == 0x0D || asciiCode == 0x0A) && prtNrm))
    			isOk = false;
    		
    		if (isOk == false)
    			sb.setCharAt(i,c127);

    		// CR is turned into LF so that sendStringForNormalPrint splits on it. "a\r\nb" becomes
    		// "a\n\nb", which prints an empty line between "a" and "b".
    		if (sb.charAt(i) == 0x0D)
    			sb.setCharAt(i,(char)0x0A);    		
    	}
    	responseStr = sb.toString();
    	return responseStr;
    }
    
    /** 
     * Encodes a string in the given code page
     * 
     * @param newCP Code page name
     * @param oldStr String to encode
     * @return The encoded bytes
     */
    private byte[] changeCodePage(String newCP, String oldStr){
    	byte[] newBytes = new byte[oldStr.length()];

		try{
			// The bytes come from the named code page. If getBytes throws, the text is encoded
			// with the platform default encoding instead.
			newBytes = oldStr.getBytes(newCP);
		}catch(Exception e){
			newBytes = oldStr.getBytes();
		}
		
    	return newBytes;
    }
    
    /**
	 * Internal function to separate the string in lines and to print them with the method printNormal
	 * 
	 * @param txt
	 * @return
	 */
    private int sendStringForNormalPrint(String txt)
    {
    	int codeResponse = 0;
		boolean cont;
 		String s = txt;
 		do
 		{
 			String s1 = "";
 			cont = false;
 			if (s.length() > 0)
 			{
 				// Lines are split on "\n" only. A trailing "\n" produces no extra empty line:
 				// "abc\n" prints just "abc". "a\n\nb" prints "a", an empty line, then "b".
 				int k = s.indexOf("\n");
 				if (k >= 0)
 				{
 					s1 = s.substring(0,k);
 					s = s.substring(k+1,s.length());
 				}
 				else
 				{
 					s1 = s;
 					s = "";
 				}
 				
 	    		// 9: non fiscal state
 	    		if (printerState == 9){
 	    			codeResponse = executeNormalPrint(s1);
 	    		}else{
 	    			codeResponse = executeNormalPrintReceipt(s1);	    			
 	    		}
 	    			
 				
 				// Printing stops at the first negative code, and that code is returned. Empty
 				// input prints nothing and returns 0.
 				if (s.length() > 0 && codeResponse >= 0)
 					cont = true;
 			}
 		}while (cont == true);
 		
 		return codeResponse;
    	
    }
   
    /**
     * Executes the printNormal when nonFiscalMode
     * 
     * @param txt
     * @return
     */
    private int executeNormalPrint(String txt){
    	int codeResponse = 0;
    	String s;
    	boolean cont = false;
        byte[]  newBytes;
		
 		do{
 			// The text is cut into chunks of messageLength characters. With the default of 40, 90
 			// characters are sent as 40, 40 and 10. Exactly 40 characters are sent as one chunk.
 			// An empty string still makes one call with no bytes.
 			if (txt.length() > messageLength)
 			{
 				s= txt.substring(0,messageLength);
 				txt = txt.substring(messageLength,txt.length());
 			}
 			else
 			{
 				cont = true;
 				s = txt;
 			}
 				
 			newBytes = new byte[s.length()];
 			newBytes = changeCodePage(trueCodePage,s);
 	    	codeResponse = epsonCashUtil8.PrintNonFiscal(newBytes);
 	    	
 		}while (codeResponse >= 0 && cont == false);
 		
 		return codeResponse;
   }
    
    /**
     * Executes the printNormal when fiscalReceipt
     * 
     * @param txt
     * @return
     */
    private int executeNormalPrintReceipt(String txt){
    	int codeResponse = 0;
    	String s;
    	boolean cont = false;
        byte[]  newBytes;
		
 		do{
 			// This is the same chunking as executeNormalPrint, but with messageLengthReceipt. With
 			// the default of 32, 70 characters are sent as 32, 32 and 6.
 			if (txt.length() > messageLengthReceipt)
 			{
 				s=txt.substring(0,messageLengthReceipt);
 				txt = txt.substring(messageLengthReceipt,txt.length());
 			}
 			else
 			{
 				cont = true;
 				s = txt;
 			}
 				
 			newBytes = new byte[s.length()];
 			newBytes = changeCodePage(trueCodePage,s);
 	    	// Receipt lines go through PrintFiscal, while non fiscal lines go through
 	    	// PrintNonFiscal.
 	    	codeResponse = epsonCashUtil8.PrintFiscal(newBytes);
 	    	
 		}while (codeResponse >= 0 && cont == false);
 		
    	return codeResponse;
    	
    }
    
    /**
     * Check the actual printer state, if the state is not the correct
     * set in the bufferedPtrObject check a possible exception to put
     * in wait the command.
     * 
     * @param bufPtr Buffered object
     * @return true if printer state is ok
     */
    private synchronized boolean checkPrinterState(bufferedPtrObject bufPtr)
    {
		boolean stateOk = false;
		// A command is accepted when the current state equals the state stored with it.
		if (printerState == bufPtr.ptrState)
			stateOk = true;
		else
		{
			// Method 11 is also accepted in states 2 and 3, whatever state is stored with it.
			if(bufPtr.ptrMethod == 11) {
				if (printerState == 2 ||
					printerState == 3)
				stateOk = true;
			}
		}
		
		return stateOk;		
    }     
}
