/*
 * Implements a JavaPOS fiscal printer service that keeps every capability flag and property in
 * fields, and drives the device through static calls on epsonCashUtil4. defineDefaultValue fills
 * those fields, and getInitialPrinterState turns the device's reported state into the service's
 * printerState code. checkEndJrnRec polls a combined journal and receipt paper code, splits it,
 * decodes each half, queues a StatusUpdateEvent only when a half changes, and fires at most one
 * queued event per call. Text to print goes through filterString, then sendStringForNormalPrint,
 * which splits it on newlines and picks executeNormalPrint or executeNormalPrintReceipt by
 * printerState. The date helpers swap between the ddmmyyyy[hhmm] and yyyymmdd[hhmm] layouts.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil4;
import java.util.Vector;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService4 extends DeviceService implements FiscalPrinterService111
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

	// ultimo stato carta di giornale e scontrino notificato
	private int journalPrinterStatusEnd = 23;
	/**
	 * Starts at 26, the receipt paper-ok code from decodeRecResponseEnd, just as the journal field
	 * starts at 23, its paper-ok code, so the first poll raises an event only for a half that is
	 * not paper ok.
	 */
	private int receiptPrinterStatusEnd = 26;
	/**
	 * Starts null and defineDefaultValue never sets it, so it must hold a Vector before
	 * checkEndJrnRec runs, or its add and isEmpty calls fail.
	 */
	private Vector eventsStatusUpdateQueue = null; // coda eventi

	/**
	 * Encoding name passed to changeCodePage for every chunk sent by executeNormalPrint and
	 * executeNormalPrintReceipt.
	 */
	private String trueCodePage = "";

	/**
	 * Passed unchanged to memoEJFile on every step of memoEJFileEnabled.
	 */
	private String ejFileName = "";

	private boolean printQuantityIfOne = false;

	/**
	 * Maps one journal digit to a status code: 1 gives 22 and 2 gives 23, while any other value,
	 * such as 0, returns the current journalPrinterStatusEnd, so checkEndJrnRec sees no change and
	 * queues nothing.
	 */
	private int decodeJrnResponseEnd(int codeResponse) {

		int stateDecod = journalPrinterStatusEnd;

		switch (codeResponse) {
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
	 * Same scheme for the receipt digit: 1 gives 25, 2 gives 26, and any other value returns the
	 * current receiptPrinterStatusEnd, so no event follows.
	 */
	private int decodeRecResponseEnd(int codeResponse) {

		int stateDecod = receiptPrinterStatusEnd;

		switch (codeResponse) {
			case 1:
				stateDecod = 25; // FPTR_SUE_REC_NEAREMPTY
				break;
	
			case 2:
				stateDecod = 26; // FPTR_SUE_REC_PAPEROK
				break;
		}

		return stateDecod;
	}

	// ddmmyyyy[hhmm] -> yyyymmdd[hhmm]
	private String convertDateToNativeLib(String dateText)
	{
		// Returns "" for any input that makes substring throw. That means input shorter than 8
		// chars, or 9 to 11 chars, since hhmm needs chars 8 to 11; chars past the twelfth are
		// dropped.
		String strResp = "";
		
		try
		{
			String ddmm = dateText.substring(0, 4);
	
			String dd = ddmm.substring(0, 2);
			String mm = ddmm.substring(2, 4);
			
			String yyyy = dateText.substring(4, 8);
			String hhmm;
	
			if(dateText.length() > 8)
				hhmm = dateText.substring(8, 12);
			else
				hhmm = "";
			
			// Reorders the parts, so DDMMYYYYhhmm becomes YYYYMMDDhhmm; an 8-char input yields 8
			// chars with no time.
			strResp = new StringBuffer().append(yyyy).append(mm).append(dd).append(hhmm).toString();
		}
		catch(Exception e)
		{
			return strResp;
		}
		
		return strResp;
	}

	/**
	 * Inverse of convertDateToNativeLib: YYYYMMDD[hhmm] becomes DDMMYYYY[hhmm], with the same
	 * length rules, so a bad length returns "".
	 */
	private String convertDateFromNativeLib(String dateText)
	{
		String strResp = "";
		
		try {
			String yyyy = dateText.substring(0, 4); // yyyymmdd
			String mmdd = dateText.substring(4, 8);
			
			String dd = mmdd.substring(2, 4);
			String mm = mmdd.substring(0, 2);
	
			String hhmm;
	
			if(dateText.length() > 8)
				hhmm = dateText.substring(8, 12);
			else
				hhmm = "";
	
			strResp = new StringBuffer().append(dd).append(mm).append(yyyy).append(hhmm).toString(); // ddmmyyyy
		}
		catch (Exception e)
		{
			return strResp;
		}
		
		return strResp;
	}

	/**
	 * Resets the capability flags and property fields to their starting values. It leaves the
	 * paper-end status fields, the event queue, trueCodePage and ejFileName untouched, so those
	 * keep whatever they held before.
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

		// Scontrino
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
		// Payment line indexes kept as one comma-separated string, not as an array.
		predefinedPaymentLines = "0,1,2,3";
		// Same fallback value that getInitialPrinterState returns for an unrecognised device code.
		printerState = 8;
		quantityDecimalPlace = 3; // Tre cifre decimali con arrotondamento
		quantityLength = 7;
		reservedWord = "TOTALE";
		slipSelection = 1;
		slpEmpty = false;
		slpNearEnd = false;
		totalizerType = 2;

		pollStatus = true;
	
		printQuantityIfOne = false;
	
	}

	// state machine management
	private int getInitialPrinterState()
	{
		// Device codes 1 to 4 keep their value, 5 becomes 9 and 6 becomes 5, while any other code,
		// including a negative error, leaves 8. A result of 9 is the state in which
		// sendStringForNormalPrint routes text to executeNormalPrint.
		int initialPrinterState = 8;
		
		int codeResponse = epsonCashUtil4.GetPrinterState();

		switch(codeResponse)
		{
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
		}

		return initialPrinterState;
	}

	// salva i file del giornale elettronico finché memoEJFile restituisce un valore positivo
	private int memoEJFileEnabled() {

		String lastClosure = "";
		// Fetched once, so every memoEJFile call in the loop gets the same closure value.
		lastClosure = getLastClosure();
	
		int response = 1;
		int i = 0;
	
		// Calls memoEJFile with index 0, 1, 2 and so on while the result stays positive, so it
		// always calls at least once. It returns the first result that is zero or negative.
		while (response > 0) {
	
			response = memoEJFile(ejFileName, lastClosure, i);
			i++;
		}
	
		return response;
	}
























    // Simulazione degli eventi di status update della stampante negli stati di End (On Line//Off Line)
    private void checkEndJrnRec()
    {

        // A negative code skips decoding, but the queued-event dispatch below still runs.
        int codeResponse = epsonCashUtil4.GetRecJrnState();

        if(codeResponse >= 0)
        {
            // Start from the last notified values, so a code missing from the table decodes to no
            // change and queues no event.
            int tempRec = receiptPrinterStatusEnd;
            int tempJrn = journalPrinterStatusEnd;

            // decine: stato del giornale, unità: stato dello scontrino
            switch (codeResponse) {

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

            // Example: code 12 gives journal digit 1, which decodes to 22, and receipt digit 2,
            // which decodes to 26. Starting from 23 and 26, only a journal near-empty event is
            // queued.
            int tempStatus = decodeJrnResponseEnd(tempJrn);

            if(tempStatus != journalPrinterStatusEnd){

                StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
                // The field is updated when the event is queued, not when it is fired, so later
                // polls compare against the queued state.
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

            if(tempStatus != receiptPrinterStatusEnd){

                StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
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

        }//if-- codeResponse

        // Fires only the oldest queued event per call. Events queued while freezeEvents is true
        // stay in the queue and go out one per later poll.
        if(!freezeEvents && !eventsStatusUpdateQueue.isEmpty())
        {
            // estrae il primo elemento della coda
            StatusUpdateEvent sue = (StatusUpdateEvent)eventsStatusUpdateQueue.remove(0);
            // evento di idle: azzera flagWhenIdle
            if(sue.getStatus() == 2)
                flagWhenIdle = false;
            // Status 2 is treated as the idle event, which is why flagWhenIdle is cleared just
            // before it is fired.
            eventCallbacks.fireStatusUpdateEvent(sue);

        }
    }

    // Elaborazione generica su txt in formato testo (converte i ritorni carrello in a capo)
    private String filterString(String txt, boolean prtNrm){


    // Chars below 32 or above 255 become char 127, except CR and LF when prtNrm is true. Then each
    // remaining CR becomes LF, so "A\r\nB" turns into "A\n\nB". With prtNrm false a CR has already
    // become 127 and stays so.
    String responseStr = "";
    char c127 = 127;

    StringBuffer sb = new StringBuffer(txt);
    char c = 0;

    for(int i = 0; i < sb.length(); i++){

        boolean isOk = true;

        c = sb.charAt(i);

        int asciiCode = c;

        if((asciiCode < 32) || (asciiCode > 255))
        {
            isOk = false;
            if((asciiCode == 13 || asciiCode == 10) && prtNrm){
                            isOk = true;
            }
        }

        if(!isOk){
            sb.setCharAt(i, c127);
        }
        if (sb.charAt(i) == '\r') sb.setCharAt(i, '\n');
    }

    responseStr = sb.toString();

    return responseStr;
}

    /**
     * If the encoding name is rejected, the exception is swallowed and the text is encoded with
     * the platform default encoding.
     */
    private byte[] changeCodePage(String newCP, String oldStr)
    {
        byte[] newBytes = new byte[oldStr.length()];

            try{
                newBytes = oldStr.getBytes(newCP);
            }
            catch(Exception e){
                newBytes = oldStr.getBytes();
            }

            return newBytes;
    }

	// divide the string on "\n" and prints each line
	private int sendStringForNormalPrint(String txt){

		// Empty txt prints nothing and returns 0. The loop stops at the first negative printer
		// response and returns it, so later lines are not printed.
		int codeResponse = 0;
		int newlineIndex = 0; // indice di a capo
		String remaining = txt;
		String line = "";

		do{

			line = "";

			if(remaining.length() > 0){

				// Example: "A\n\nB" prints "A", then an empty line, then "B". A trailing "\n" adds
				// no empty last line, because remaining becomes "" and the loop ends.
				newlineIndex = remaining.indexOf("\n");

				if(newlineIndex >= 0){
					line = remaining.substring(0, newlineIndex);
					remaining = remaining.substring(newlineIndex + 1, remaining.length());

				}else{
					line = remaining;
					remaining = "";

				}

				// State 9 sends text through PrintNonFiscal with messageLength; any other state
				// uses PrintFiscal with messageLengthReceipt.
				if(printerState == 9){
					codeResponse = executeNormalPrint(line);

				}else{
					codeResponse = executeNormalPrintReceipt(line);
				}
			}

		}while(remaining.length() > 0 && codeResponse >= 0);

		return codeResponse;
	}

	// stampa di testo normale
	private int executeNormalPrint(String txt){

		// Splits txt into pieces of messageLength chars, sending each through PrintNonFiscal. With
		// 40 and a 90-char line, that gives pieces of 40, 40 and 10; an exact 40-char line is one
		// piece. An empty line still sends one empty byte array. It stops at the first negative
		// response.
		int codeResponse = 0;
		boolean cont = false;

		do{

			// Usa le dimensioni del messaggio per spezzetta la stringa
			String chunk;

			if(txt.length() > messageLength){
				chunk = txt.substring(0, messageLength);
				txt = txt.substring(messageLength, txt.length());

			}else{
				chunk = txt;
				cont = true;
			}

			// Converte in bytes per la stampante
			byte[] newBytes = new byte[chunk.length()];

			// Cambia la codepage
			newBytes = changeCodePage(trueCodePage, chunk);

			// Stampa la linea
			codeResponse = epsonCashUtil4.PrintNonFiscal(newBytes);

		}while(codeResponse >= 0 && cont == false);

		return codeResponse;
	}

	// stampa di testo normale
	private int executeNormalPrintReceipt(String txt){

		// Same chunking as executeNormalPrint, but uses messageLengthReceipt (32 by default) and
		// sends through PrintFiscal. With 32, a 70-char line gives pieces of 32, 32 and 6.
		int codeResponse = 0;
		boolean cont = false;

		do{

			// Usa le dimensioni del messaggio per spezzetta la stringa
			String chunk;

			if(txt.length() > messageLengthReceipt){
				chunk = txt.substring(0, messageLengthReceipt);
				txt = txt.substring(messageLengthReceipt, txt.length());

			}else{
				chunk = txt;
				cont = true;
			}

			// Converte in bytes per la stampante
			byte[] newBytes = new byte[chunk.length()];

			// Cambia la codepage
			newBytes = changeCodePage(trueCodePage, chunk);

			// Stampa la linea
			codeResponse = epsonCashUtil4.PrintFiscal(newBytes);

		}while(codeResponse >= 0 && cont == false);

		return codeResponse;
	}







    /**
     * Accepts a buffered request when its ptrState equals the current printerState. A request with
     * ptrMethod 11 is also accepted when its own ptrState is 2 or 3, whatever the current state.
     * Being synchronized, it reads printerState under the service's lock.
     */
    private synchronized boolean checkPrinterState(bufferedPtrObject bufferedPtr){

        boolean stateOk = false;

        if(printerState == bufferedPtr.ptrState){

            stateOk = true;

        }else if(bufferedPtr.ptrMethod == 11){

            if(bufferedPtr.ptrState == 2 || bufferedPtr.ptrState == 3){
                stateOk = true;
            }

        }
        
    
        return stateOk;
    }



}
