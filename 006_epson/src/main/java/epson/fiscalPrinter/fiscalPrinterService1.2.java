/*
 * A JavaPOS fiscal printer service (it implements FiscalPrinterService111) that keeps its
 * capabilities and properties in fields reset by defineDefaultValue and converts codes from the
 * native epsonCashUtil1 calls into JavaPOS values. checkEndJrnRec polls the journal and receipt
 * paper state, queues a StatusUpdateEvent for each change, and fires at most one queued event per
 * call while events are not frozen. Text to print goes through filterString, is split into lines
 * by sendStringForNormalPrint, and is cut into chunks of messageLength or messageLengthReceipt.
 * Each chunk is encoded with trueCodePage and sent through PrintNonFiscal when printerState is 9,
 * or through PrintFiscal otherwise.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil1;
import java.util.Vector;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * 
 *  <p>Azione di print per la stampante fiscale</p>
 */

public class fiscalPrinterService1 extends DeviceService 
					implements FiscalPrinterService111
{
	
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
    /**
     * The defaults below are assigned in defineDefaultValue, not at declaration, so they hold only
     * after that method has run.
     */
    private int capPowerReporting;
    private int countryCode;
    private int descriptionLength;
    private int errorLevel;
    private int errorOutID;
    private int errorState;
    private int errorStation;
    /**
     * Chunk width for non-fiscal printing in executeNormalPrint; messageLengthReceipt is the width
     * used for fiscal receipt text in executeNormalPrintReceipt.
     */
    private int messageLength;
    private int messageLengthReceipt;
    private int numHeaderLines;
    private int numTrailerLines;
    private int numVatRates;
    private int outputID;
    private int powerNotify = 0;
    private int powerState;
    /**
     * Read by sendStringForNormalPrint to choose the native print call, and by checkPrinterState
     * to accept or reject a buffered request.
     */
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
     * Last journal and receipt paper statuses that were queued as events. They start at the "paper
     * ok" values (23 and 26), so a first poll that finds paper normal queues no event.
     */
    private int journalPrinterStatusEnd = 23;
    private int receiptPrinterStatusEnd = 26;

    /**
     * This is created with the service, because checkEndJrnRec adds to it and reads it without
     * checking.
     */
    private Vector eventsStatusUpdateQueue = new Vector();

    /**
     * Used as the charset name when text is converted to bytes in changeCodePage.
     */
    private String trueCodePage = "";
    /**
     * Passed unchanged to each memoEJFile call in memoEJFileEnabled.
     */
    private String ejFileName = "" ;
    
    private boolean printQuantityIfOne = false;

    
    /**
     * Maps a journal sub-code from checkEndJrnRec to a status: 1 gives 22 and 2 gives 23. Any
     * other value, including 0, returns the current journalPrinterStatusEnd, so the caller sees no
     * change and queues nothing.
     */
    private int decodeJrnResponseEnd(int codeResponse) {
    	
        int stateDecod = journalPrinterStatusEnd;
        
        switch (codeResponse) {
            case 1:                     // ZERO_JRN_NEAREND or JRN_NEAREND
                stateDecod = 22;
                break;
            case 2:                     // JRN_PAPEROK
                stateDecod = 23;
                break;
        }
        
        return stateDecod;
    }
    

    /**
     * Same scheme for the receipt: 1 gives 25, 2 gives 26, and anything else returns the current
     * receiptPrinterStatusEnd, which means no change.
     */
    private int decodeRecResponseEnd(int codeResponse) {
    	
    	
        int stateDecod = receiptPrinterStatusEnd;
        
        switch (codeResponse) {
            case 1:                     // ZERO_REC_NEAREND or REC_NEAREND
                stateDecod = 25;
                break;
            case 2:                     // PAPEROK
                stateDecod = 26;
        }

    	
        return stateDecod;
    	
    	
    }

    /**
     * Reorders DDMMYYYY with optional hhmm into YYYYMMDD plus the same hhmm. Characters past the
     * twelfth are dropped. Any exception returns an empty string, for example on null, on fewer
     * than 8 characters, or on a length from 9 to 11.
     */
    private String convertDateToNativeLib(String dateText) {
        String strResp = "";
        try {
            String ddmm = dateText.substring(0, 4);
            String dd = ddmm.substring(0, 2);
            String mm = ddmm.substring(2, 4);
            String yyyy = dateText.substring(4, 8);
            String hhmm = "";
            if(dateText.length() >  8)
                hhmm = dateText.substring(8, 12);
            strResp = new StringBuffer().append(yyyy).append(mm).append(dd).append(hhmm).toString();          
        } catch(Exception e) {
        }

        
        return strResp;
        
    }

    
    
    /**
     * Inverse of convertDateToNativeLib: YYYYMMDD with optional hhmm becomes DDMMYYYY plus hhmm.
     * The same inputs fall back to an empty string through the caught exception.
     */
    private String convertDateFromNativeLib(String dateText) {
        String strResp = "";
        try {
            String yyyy = dateText.substring(0, 4) ;
            String mmdd = dateText.substring(4, 8) ;
            String dd = mmdd.substring(2, 4) ;
            String mm = mmdd.substring(0, 2) ;
            String hhmm = "";
            if(dateText.length() >  8)
                hhmm = dateText.substring(8, 12);
            strResp = new StringBuffer().append(dd).append(mm).append(yyyy).append(hhmm).toString();        
        } catch(Exception e) {
        }

        
        return strResp;
    }
    

    /**
     * Resets every capability and property to fixed values. It does not touch the paper statuses,
     * the event queue, trueCodePage or ejFileName, so calling it again keeps any pending events
     * and the last reported paper state.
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
        countryCode = 8;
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
        // Comma-separated list of the predefined payment line indices.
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

    /**
     * Converts the native printer state: codes 1 to 4 pass through unchanged, 5 becomes 9, 6
     * becomes 5, and any other code, including an error, leaves the default 8.
     */
    private int getInitialPrinterState()
    {
    	
        int initialPrinterState = 8;
        int codeResponse = epsonCashUtil1.GetPrinterState();
        switch(codeResponse) {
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
        }

        return initialPrinterState;
    	
    }    
    
    /**
     * Calls memoEJFile with indexes 0, 1, 2 and so on while it returns a positive value. It
     * returns the first zero or negative response. The last closure is read once and reused for
     * every call.
     */
    private int memoEJFileEnabled()
    {
    	   	
    	String lastClosure = "";
    	lastClosure = getLastClosure();

    	int response = 1;
    	int i=0;
    	while(response>0){
    		response = memoEJFile(this.ejFileName,lastClosure,i);
    		i++;
    	}
    	
    	return response;
    	
    }    
    
/**
 * <p>Effettua il controllo degli eventi procedendo ai cambiamenti
 * di stato se necessari</p>
 */
    private void checkEndJrnRec() {
    	
    	
        // The native code packs journal state as tens and receipt state as units, for example 12
        // means journal 1 and receipt 2. A negative code skips the decoding but still lets an
        // event already queued be fired below.
        int codeResponse = epsonCashUtil1.GetRecJrnState();

        if (codeResponse >= 0) {
        	
            // Seeded with the current statuses. A code missing from the switch leaves these values
            // unchanged, the decoders do not match them, and so no new event is queued.
            int tempRec = receiptPrinterStatusEnd;
            int tempJrn = journalPrinterStatusEnd;

            switch (codeResponse) {
                case 0:			// JRN_NORMAL REC_NORMAL 
                    tempJrn = 0;
                    tempRec = 0;
                    break;
                case 1:
                    tempJrn = 0;	// JRN_NORMAL REC_NEAREND
                    tempRec = 1;
                    break;
                case 2:			// JRN_NORMAL ZERO_REC_NEAREND
                    tempJrn = 0;
                    tempRec = 2;
                    break;
                case 10:		// JRN_NEAREND REC_NORMAL 
                    tempJrn = 1;
                    tempRec = 0;
                    break;
                case 11:		// JRN_NEAREND REC_NEAREND 
                    tempJrn = 1;
                    tempRec = 1;
                    break;
                case 12:		// JRN_NEAREND ZERO_REC_NEAREND
                    tempJrn = 1;
                    tempRec = 2;
                    break;
                case 20:		// JRN_ZERO_NEAREND REC_NORMAL
                    tempJrn = 2;
                    tempRec = 0;
                    break;
                case 21:		// JRN_ZERO_NEAREND REC_NEAREND
                    tempJrn = 2;
                    tempRec = 1;
                    break;
                case 22:		// JRN_ZERO_NEAREND ZERO_REC_NEAREND
                    tempJrn = 2;
                    tempRec = 2;
                    break;
            }

            // Example: code 12 gives tempJrn 1 and tempRec 2. The journal decodes to 22 and the
            // receipt to 26, so an event is queued for each status that differs from the last one
            // reported.
            int tempStatus = decodeJrnResponseEnd(tempJrn);
            StatusUpdateEvent sue;
            if (tempStatus != journalPrinterStatusEnd) {
                sue = new StatusUpdateEvent(this, tempStatus);
                journalPrinterStatusEnd = tempStatus;
                eventsStatusUpdateQueue.add(sue);
                
                
                
                switch (tempStatus) {
                    case 22:
                        mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");
                        break;
                    case 23:
                        mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");
                        break;
                }
                
                
            }

            tempStatus = decodeRecResponseEnd(tempRec);
            if (tempStatus != receiptPrinterStatusEnd) {
            	
                sue = new StatusUpdateEvent(this, tempStatus);
                receiptPrinterStatusEnd = tempStatus;
                eventsStatusUpdateQueue.add(sue);
                
                switch (tempStatus) {
                    case 25:
                        mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");
                        break;
                    case 26:
                        mydebug("Status update event: FPTR_SUE_REC_PAPEROK");
                        break;
                }
                
            }
        }
        // Only one event is taken from the head of the queue per call. Events queued while
        // freezeEvents is set stay in order and go out one by one on later calls.
        if (!freezeEvents && !eventsStatusUpdateQueue.isEmpty()) {
            StatusUpdateEvent sue = 
            			(StatusUpdateEvent) eventsStatusUpdateQueue.remove(0);
            // Firing a status-2 event clears flagWhenIdle before listeners receive it.
            if (sue.getStatus() == 2) {
            	
            	
                flagWhenIdle = false;
            }
            eventCallbacks.fireStatusUpdateEvent(sue);
        }
    }    
    

/**
 * Replaces every character below 32 or above 255 with the code 127. The exception is CR and LF
 * when prtNrm is true. When prtNrm is false, CR has already become 127, so the CR handling below
 * never applies. Example with prtNrm true: "A\r\nB" and "A\rB" both become "A\nB".
 */
private String filterString(String txt, boolean prtNrm) {
    String responseStr = "";
 
    
    char c127 = 127;
    StringBuffer sb = new StringBuffer(txt);
    for (int i=0; i<sb.length(); i++) { 
        boolean isOk = true;
        char ch = sb.charAt(i);
        
        int asciiCode = ch;  
      
        
        
        if (asciiCode < 32 || asciiCode > 255) {
            isOk = false;
            if((asciiCode==13 || asciiCode==10) && prtNrm) {
                isOk = true;
            }
        }
        if(!isOk)
            sb.setCharAt(i, c127); 
        // A carriage return followed by a line feed is dropped, and any other carriage return
        // becomes a line feed, so a CR LF pair gives a single line break.
        if(sb.charAt(i) == '\r') {
            if(i + 1 < sb.length() && sb.charAt(i + 1) == '\n') {
                sb.deleteCharAt(i);
                // Steps back so the loop looks again at the LF that has moved into position i.
                i--;
            } else
                sb.setCharAt(i, '\n'); 
        }
    }

    
    responseStr = sb.toString();
    return responseStr;       
    
}
    
/**
 * If the encoding fails, the text is encoded with the platform default encoding. A null
 * oldStr throws before the try.
 */
private byte[] changeCodePage(String newCP, String oldStr) {
    
	// The array made here is always replaced by the result of getBytes inside the try.
	byte[] newBytes = new byte[oldStr.length()];
	
	
    try {
        newBytes = oldStr.getBytes(newCP);
    } catch(Exception e) {
        newBytes = oldStr.getBytes();
    }
    
    return newBytes;

}  

/**
 * Splits the text at each LF and sends every line, so "A\n\nB" sends "A", then an empty line, then
 * "B". A trailing LF adds no empty line at the end. Empty input sends nothing and returns 0. The
 * loop stops at the first negative response and returns it.
 */
private int sendStringForNormalPrint(String txt) {
    
    int codeResponse = 0;
    String remaining = txt;

    String line = "";
    do {
        if (remaining.length() > 0) {
            int newlineIndex = remaining.indexOf("\n");
            if (newlineIndex >= 0) {
                line = remaining.substring(0, newlineIndex);                
                remaining = remaining.substring(newlineIndex + 1, remaining.length());                  
            } else {
                line = remaining;
                remaining = "";
            }
            // state 9: non-fiscal document in progress
            if(printerState == 9)  
                codeResponse = executeNormalPrint(line);
            else
                codeResponse = executeNormalPrintReceipt(line);                
        }

    } while( (remaining.length() > 0) && (codeResponse >= 0));
   
    return codeResponse;
    
    
    
}   
   
/**
 * Sends the text in pieces of messageLength characters: with 40, a 90-character line goes out as
 * 40, 40 and 10, and exactly 80 goes out as 40 and 40. An empty line still makes one call. The
 * first negative response stops the loop and is returned.
 */
private int executeNormalPrint(String txt) {
    
    int codeResponse = 0;
    boolean cont = false;
    
    byte[] newBytes;
    String chunk;

    do {
    
        // A chunk exactly messageLength long counts as the last one, because only a longer text is
        // split.
        if (txt.length() > messageLength) {
           chunk = txt.substring(0, messageLength);
           txt = txt.substring(messageLength, txt.length());
        } else {
            chunk = txt;
            cont = true;
        }
        
        newBytes = new byte[chunk.length()];
        newBytes = changeCodePage(trueCodePage, chunk); 
        codeResponse = epsonCashUtil1.PrintNonFiscal(newBytes); 
        
    } while( (codeResponse >= 0) && !cont);
   
    return codeResponse;
    
    
}

/**
 * Works the same way as executeNormalPrint, but uses the width messageLengthReceipt and the fiscal
 * print call.
 */
private int executeNormalPrintReceipt(String txt) {
    
    int codeResponse = 0;
    boolean cont = false;
    
    byte[] newBytes;
    String chunk;

    do {
    
        if (txt.length() > messageLengthReceipt) {
           chunk = txt.substring(0, messageLengthReceipt);
           txt = txt.substring(messageLengthReceipt, txt.length());
        } else {
            chunk = txt;
            cont = true;
        }
        
        newBytes = new byte[chunk.length()];
        newBytes = changeCodePage(trueCodePage, chunk); 
        codeResponse = epsonCashUtil1.PrintFiscal(newBytes); 

    } while( (codeResponse >= 0) && !cont);
   
    return codeResponse;
    
    
}

/**
 * Accepts a buffered request when the current printerState equals the state it was recorded for. A
 * request with ptrMethod 11 is also accepted when its recorded state is 2 or 3, whatever the
 * current state is. Synchronized on the service instance.
 */
private synchronized boolean checkPrinterState(bufferedPtrObject bufferedPtr)
{
    boolean stateOk = false;

    if(printerState == bufferedPtr.ptrState){
        stateOk = true;	
    }
        
    else if ((bufferedPtr.ptrMethod == 11) &&
             ((bufferedPtr.ptrState == 2) ||
             (bufferedPtr.ptrState == 3)))
      
        	stateOk = true;
    
    return stateOk;
  
}
    
}
