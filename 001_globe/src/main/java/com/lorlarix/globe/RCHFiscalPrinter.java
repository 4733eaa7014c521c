/*
 * Drives a fiscal printer over either an Ethernet or a serial link, chosen once in the constructor
 * from the connection parameters. Each public operation builds a command text, wraps it with
 * composeCmd and the next cyclic sequence number from packetCounter, and passes it to the
 * synchronized sendCommand. sendCommand forwards the frame to the active connection, keeps the
 * parsed answer in response, and turns error families into status-update events and printerStatus
 * values. When an answer carries a continuation flag, a readThread keeps reading in the
 * background, and the next sendCommand first waits for it, or refuses to send while paper is out
 * or the cover is open. openConnection must run before any command is sent.
 */
package com.lorlarix.globe;

import com.lorlarix.printf.ConnectionParameters;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

public class  RCHFiscalPrinter implements FiscalPrinterConst, JposConst {

	
	// ------------------------------------------
	// timeout trasmissione
	
	public static final int TIMEOUT_TP1				= 2500;
	public static final int TIMEOUT_TP2				= 4000;

	
	
	// ------------------------------------------
	// stati fiscalPrinterStatus
	public static final int FISCAL_PRINTER_STATUS_NOT_READY		= 0;
	public static final int FISCAL_PRINTER_STATUS_OK			= 1;
	public static final int FISCAL_PRINTER_STATUS_OPEN			= 2;	
	public static final int FISCAL_PRINTER_STATUS_NO_PAPER		= 3;
	public static final int FISCAL_PRINTER_STATUS_IO_ERROR		= 4;		
	
	/**
	 * Number of counted failed Ethernet reads after which readThread stops and stores the error
	 * for the next sendCommand.
	 */
	static final int READ_RETRY = 10;
	static final int READ_TIMEOUT = 4000;


	TraceLog 						traceLog					= null;
	
	/**
	 * Set to OK by any positive answer, and to OPEN, NO_PAPER or NOT_READY by error families 'C',
	 * 'P' and 'G'. While it is OPEN or NO_PAPER, attendiLettura refuses commands and readThread
	 * stops counting read timeouts.
	 */
	int 							printerStatus				= FISCAL_PRINTER_STATUS_OK;
	byte [] 						error_status				= new byte[4];
	int 							receipt_status				= 0;
	byte 							key_status					= 'S';
	byte 							euro						= 'E';
	byte []							last_receipt				= new byte[4]; 
	/**
	 * Next sequence number to hand out; packetCounter keeps it in the range 0 to 9.
	 */
	int 							packet_counter				= 0;
	
	/**
	 * Only one of these two is created, depending on connectionType; the other stays null for the
	 * life of the object.
	 */
	RCHFiscalPrinterSerial 			serialConnection			= null;
	RCHFiscalPrinterEth				ethConnection				= null;
	/**
	 * Receives the status-update, direct-IO and error events fired by sendCommand, readThread and
	 * DirectIOThread; sendCommand and readThread use it without a null check.
	 */
	EventCallbacks 					eventCallback;

	/**
	 * One slot per VAT rate, filled by setVatValue with 1-based indexes and sent in slot order by
	 * setVatTable.
	 */
	VatTableItem					vatTable[]					= null;
	
	public Calendar 				calendar 					= new GregorianCalendar();
	public int 						currentStatus				= 0;
	/**
	 * Sizes vatTable and bounds the loop in setVatTable.
	 */
	public final int	MAX_VAT									= 6;
	public final int	MAX_DESCRIPTION_LEN						= 20;
	public final int	MESSAGE_LEN								= 32;
	public final int	AMOUNT_DECIMAL_PLACES					= 2;
	public final int	QUANTITY_DECIMAL_PLACES					= 0;
	public final String	CONTANTI								= "CONTANTI";
	public final String	CREDITI									= "CREDITI";
	public final String ASSEGNI									= "ASSEGNI";
	public final String EFT										= "EFT";

	
	public boolean CapCompareFirmwareVersion		= false;
	public boolean CapUpdateFirmware				= false;
	public boolean CapStatisticsReporting			= false;
	public boolean CapUpdateStatistics				= false;

	public boolean CapAdditionalHeader				= true;
	public boolean CapAdditionalLines				= true;
	public boolean CapAdditionalTrailer				= true;
	public boolean CapAmountAdjustment				= true;
	public boolean CapChangeDue						= false;
	public boolean CapCheckTotal					= false;
	public boolean CapCoverSensor					= false;
	public boolean CapDuplicateReceipt				= true;
	public boolean CapDoubleWidth					= false;
	public boolean CapEmptyReceiptIsVoidable		= false;
	public boolean CapFiscalReceiptStation			= true;
	public boolean CapFiscalReceiptType				= true;
	public boolean CapFixedOutput					= true;
	public boolean CapHasVatTable					= true;
	public boolean CapJrnEmptySensor				= false;
	public boolean CapJrnNearEndSensor				= false;
	public boolean CapJrnPresent					= true;
	public boolean CapNonFiscalMode					= true;
	public boolean CapOnlyVoidLastItem				= true;
	public boolean CapOrderAdjustmentFirst			= false;
	public boolean CapPercentAdjustment				= true;
	public boolean CapReceiptNotPaid				= true;
	public boolean CapPositiveAdjustment			= true;
	public boolean CapPositiveSubtotalAdjustment	= true;
	public boolean CapSubAmountAdjustment			= true;
	public boolean CapSubPercentAdjustment			= true;
	public boolean CapSubtotal						= true;
	public boolean CapXReport						= true;

	public boolean CapMultiContractor				= false;
	public boolean CapPackageAdjustment				= false;
	public boolean CapSetCurrency					= false;
	public boolean CapPowerLossReport				= false;
	public boolean CapPostPreLine					= false;
	public boolean CapPredefinedPaymentLines		= true;
	public boolean CapRecEmptySensor				= true;
	public boolean CapRecNearEndSensor				= false;	
	public boolean CapRecPresent					= true;
	public boolean CapRemainingFiscalMemory			= false;
	public boolean CapReservedWord					= true;
	public boolean CapSetHeader						= false;
	public boolean CapSetPOSID						= true;
	public boolean CapSetTrailer					= false;
	public boolean CapSetVatTable					= false;
	public boolean CapTotalizerType					= true;

	public boolean CapIndependentHeader			= false;
	public boolean CapItemList					= false;
	public int CapPowerReporting				= 0;

	public boolean CapSlpEmptySensor			= false;
	public boolean CapSetStoreFiscalID			= false;
	public boolean CapSlpFiscalDocument			= false;
	public boolean CapSlpFullSlip				= false;
	public boolean CapSlpNearEndSensor			= false;
	public boolean CapSlpPresent				= false;
	public boolean CapSlpValidation				= false;
	
	public boolean CapTrainingMode				= false;
	
	public boolean CapValidateJournal			= false;

	public boolean CapAmountNotPaid				= false;


	public String	checkHealthText			= "Live";
	
	// data letta da getDateTime
	String 	datetime = "";
	
	/**
	 * Passed to the connection by openConnection; the constructor sets it to TIMEOUT_TP1.
	 */
	private int timeout;
	/**
	 * Only CONN_TYPE_LAN selects Ethernet; every other value selects the serial link.
	 */
	private int connectionType;
	/**
	 * Last parsed answer. sendCommand and readThread write it; getPrinterStatus, getDateTime,
	 * sendGenericCommand and DirectIOThread read it right after their own sendCommand returns.
	 */
	public RCHProtocolFrame response;
	/*	campo gestioneSegueMessaggio:
	 	evento di ripristino da notificare alla prossima risposta positiva (ACK)
	 0 = nessuno (default)
	 201 dopo l'errore di famiglia 'C'
	 203 dopo l'errore di famiglia 'P'
	*/
	private int gestioneSegueMessaggio = 0;
	/**
	 * Thread of the latest continuation read; attendiLettura polls isAlive on it.
	 */
	private Thread lettura = null;
	/**
	 * Read error left by readThread after its retries; attendiLettura throws it once and then
	 * clears it.
	 */
	private IOException erroreLettura = null;
	
	/**
	 * Starts its own thread from the constructor and reads until one answer arrives. On Ethernet
	 * an IOException leaves got false and the read is retried up to READ_RETRY times (timeouts
	 * are not counted while the status is NO_PAPER or OPEN); then the error is kept and thrown by
	 * the next sendCommand. The serial read has no retry loop.
	 * A positive answer fires the pending restore event and clears it, in the same way as
	 * sendCommand.
	 */
	private class readThread implements Runnable {
		/**
		 * Becomes true as soon as any answer has been read, which ends the read loop.
		 */
		boolean got = false;
	    /**
	     * lettura is assigned before start, so a sendCommand arriving right afterwards always
	     * finds this thread to wait for.
	     */
	    public readThread() {
	        Thread t = new Thread(this, "Thread lettura");
	        lettura = t;
	        t.start();
	    }
		public void run() {
			if(connectionType == ConnectionParameters.CONN_TYPE_LAN) {
				// Counts only the failures that count toward READ_RETRY.
				int tentativi = 0;
				do {
					try {
						response = ethConnection.readResponse(false);
						got = true;
						// A positive answer (dataAnswerType 1) settles a pending cover or paper
						// error. Code 201 fires COVER_OK, 203 fires REC_PAPEROK, and any other
						// code is just cleared.
						if(response.dataAnswerType == 1) {
							switch(gestioneSegueMessaggio)
							{
								case 201:
									eventCallback.fireStatusUpdateEvent(new StatusUpdateEvent(this, FPTR_SUE_COVER_OK));
									break;
								case 203:
									eventCallback.fireStatusUpdateEvent(new StatusUpdateEvent(this, FPTR_SUE_REC_PAPEROK));
									break;
							}
							gestioneSegueMessaggio = 0;
							printerStatus = FISCAL_PRINTER_STATUS_OK;
						}
					} catch(IOException e) {
						// a carta esaurita o coperchio aperto il seguito arriva quando l'operatore
						// interviene: i timeout non si contano
						boolean attesaOperatore = e instanceof SocketTimeoutException
								&& (printerStatus==FISCAL_PRINTER_STATUS_NO_PAPER || printerStatus==FISCAL_PRINTER_STATUS_OPEN);
						// Example: with READ_RETRY 10, the tenth counted failure stores the
						// exception and leaves the loop. A SocketTimeoutException while the status
						// is NO_PAPER or OPEN never counts, so the thread keeps reading until the
						// operator acts. Any other IOException in those states still counts.
						if(!attesaOperatore && ++tentativi >= READ_RETRY) {
							erroreLettura = e;
							break;
						}
					}
				} while(!got);
			} else {
				// got is set right after the read, so this loop body runs once.
				do {
					response = serialConnection.readResponse();
					got = true;
					if(response.dataAnswerType == 1) {
						switch(gestioneSegueMessaggio)
						{
							case 201:
								eventCallback.fireStatusUpdateEvent(new StatusUpdateEvent(this, FPTR_SUE_COVER_OK));
								break;
							case 203:
								eventCallback.fireStatusUpdateEvent(new StatusUpdateEvent(this, FPTR_SUE_REC_PAPEROK));
								break;
						}						
						gestioneSegueMessaggio = 0;
						printerStatus = FISCAL_PRINTER_STATUS_OK;
					}
				} while(!got);
			}
		}
	}
	
	/**
	 * Creates the connection object without opening it. The vatTable slots stay null until
	 * setVatValue fills them.
	 */
	public RCHFiscalPrinter(ConnectionParameters connectionParams) {
		vatTable = new VatTableItem[MAX_VAT];
		timeout = TIMEOUT_TP1;
		connectionType = connectionParams.getConnectionType();
		// 1 = ethernet, altrimenti seriale
		if(connectionType == ConnectionParameters.CONN_TYPE_LAN)
			ethConnection = new RCHFiscalPrinterEth(connectionParams);
		else
			serialConnection = new RCHFiscalPrinterSerial(connectionParams);
	}
	
	// numero di sequenza pacchetto, ciclico da 0 a 9
	private synchronized int packetCounter() {
		// Returns the current value and then advances it, wrapping from 10 back to 0, so the
		// sequence is 0,1,…,9,0. Synchronized so concurrent callers such as DirectIOThread never
		// receive the same number from one step.
		int counter = packet_counter;
		packet_counter++;
		if (packet_counter==10) packet_counter = 0;			
		return counter;
	}
	
    /**
     * Hands the timeout and the callbacks to the active connection.
     */
    public void openConnection(EventCallbacks callBacks) throws JposException, IOException {
    	if(connectionType == ConnectionParameters.CONN_TYPE_LAN) {
    		traceLog.doLog("ethConnection");
    		ethConnection.openConnection(timeout, callBacks);
    	}
    	else {
    		traceLog.doLog("serialConnection");
    		serialConnection.openConnection(timeout, callBacks);
    	}
    }
	
    /**
     * Closes whichever of the two connections this instance created.
     */
    public void closeConnection() throws JposException, IOException {
    	if(connectionType == ConnectionParameters.CONN_TYPE_LAN)
    		ethConnection.closeConnection();
    	else
    		serialConnection.closeConnection();
    }
	
	// Chiamato col lock tenuto: attende con wait, che rilascia il lock, cosi' un listener chiamato
	// dal thread di lettura puo' usare la stampante senza bloccarsi.
	private void attendiLettura() throws JposException, IOException {
		// Polls every 100 ms until the continuation read thread ends.
		while(lettura != null && lettura.isAlive()) {
			// While the printer waits for the operator, the command is refused at once instead of
			// blocking until the read finishes.
			if(printerStatus==FISCAL_PRINTER_STATUS_NO_PAPER || printerStatus==FISCAL_PRINTER_STATUS_OPEN) throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
			// When the read thread itself calls in, for example from an event listener, waiting
			// for its own end would never return, so the wait is skipped.
			if(lettura == Thread.currentThread()) break;
			try {
				wait(100);
			} catch(InterruptedException e) {
				// Restores the interrupt flag before turning the interruption into an IOException
				// for the caller.
				Thread.currentThread().interrupt();
				throw new IOException("Lettura interrotta");
			}
		}
		// The stored error is thrown to exactly one caller and then cleared, so the following
		// command proceeds normally.
		if(erroreLettura != null) {
			IOException e = erroreLettura;
			erroreLettura = null;
			throw e;
		}
	}
	
	// si occupa di interpretare le risposte ricevute salvando lo stato globale della stampante...
	public synchronized int sendCommand(String cmd) throws JposException, IOException {
		// The return value comes from the connection's own sendCommand; the event handling below
		// does not change it.
		int commandResult = JPOS_SUCCESS;
		// While the status is NO_PAPER or OPEN and readThread is still reading the continuation
		// answer, every command is refused here, before anything is sent. Otherwise a running
		// continuation read is awaited first and its read error, if any, is thrown.
		attendiLettura();
		traceLog.doLog("sendCommand " + cmd);
		if(connectionType == ConnectionParameters.CONN_TYPE_LAN) {
			commandResult = ethConnection.sendCommand(cmd);
			// The Ethernet answer is read from the connection instance, while the serial answer is
			// read from a static field of RCHFiscalPrinterSerial.
			response = ethConnection.response;
		}
		else {
			commandResult = serialConnection.sendCommand(cmd);
			response = RCHFiscalPrinterSerial.response;
		}
		// Example: an answer with family 'C' sets code 201 and status OPEN. The next positive
		// answer fires COVER_OK, sets status OK and resets the code to 0.
		if(response.dataAnswerType == 1) {
			switch(gestioneSegueMessaggio)
			{
				case 201:
					eventCallback.fireStatusUpdateEvent(new StatusUpdateEvent(this, FPTR_SUE_COVER_OK));
					break;
				case 203:
					eventCallback.fireStatusUpdateEvent(new StatusUpdateEvent(this, FPTR_SUE_REC_PAPEROK));
					break;
			}
			printerStatus = FISCAL_PRINTER_STATUS_OK;
			gestioneSegueMessaggio = 0;
		}
		else if(response.dataAnswerType == 0) {
			switch(response.errorFamily) {
				case 'C':
					eventCallback.fireStatusUpdateEvent(new StatusUpdateEvent(this, FPTR_SUE_COVER_OPEN));
					gestioneSegueMessaggio = 201;
					printerStatus = FISCAL_PRINTER_STATUS_OPEN;
					break;
				case 'G':
					eventCallback.fireStatusUpdateEvent(new StatusUpdateEvent(this, 3));
					gestioneSegueMessaggio = 3;
					printerStatus = FISCAL_PRINTER_STATUS_NOT_READY;
					break;
				case 'P':
					eventCallback.fireStatusUpdateEvent(new StatusUpdateEvent(this, FPTR_SUE_REC_EMPTY));
					gestioneSegueMessaggio = 203;
					printerStatus = FISCAL_PRINTER_STATUS_NO_PAPER;
					break;
			}
		}
		// This method returns without waiting for the continuation. The next sendCommand waits for
		// it, or refuses while the status is OPEN or NO_PAPER.
		if(response.flagSegue == 1) {
			// risposta con seguito: la lettura prosegue in un thread separato
			new readThread();
		}
		return commandResult;
	}
	
	/**
	 * Reads a fixed layout: byte 0 is the result, byte 1 is the error type, bytes 2 to 5 are the
	 * error code, bytes 6 and 7 are two receipt-status digits, and byte 8 is the follow flag. The
	 * array needs at least 9 bytes. Only a log line is produced; no field changes.
	 */
	public void handleGenericResponse(byte [] data) {
		
		int i = 0;
		char result = (char) data[i++];
		char error_type = (char) data[i++];
		// the four error-code bytes are logged below as they stand
		i += 4;
	
		char c = (char) data[i];
		// Each digit is read as hexadecimal and combined as tens plus units. Example: '1','2'
		// gives 12, and 'A','3' gives 10*10+3 = 103. A character that is not a hex digit
		// contributes -1.
		int stato_scontrino = Character.digit(c, 16) * 10;
		i++;
		c = (char) data[i];
		stato_scontrino += Character.digit(c, 16);
		i++;	
		c =  (char) data[i];
		int follow = Character.digit(c, 16);
		
		if(result == 'E') {
			switch(error_type)
			{
			default:
				break;
			}
		}
		traceLog.doLog("result " + error_type + "/" + new String(data, 2, 4) + "/" + stato_scontrino + "/" + follow);
	}	


	/**
	 * Componi comando strutturato
	 * @param arg comando
	 * @param packetCounter numero seriale pacchetto
	 * @return comando nel formato di trasmissione
	 */
	public static String composeCmd(String arg, int packetCounter) {
		// Each call builds a fresh RCHProtocolFrame, so nothing carries over between commands.
		// Being static, it uses only the given sequence number.
		RCHProtocolFrame frame = new RCHProtocolFrame();
		StringBuilder data = new StringBuilder();
		data.append(arg);
		frame.buildRequest(data, packetCounter);
		return frame.buffer;
	}

	
	/**
	 * Carries a printer status code. It is an inner class, so an instance can only be created
	 * through an RCHFiscalPrinter.
	 */
	public class FiscalPrinterStatusException extends Exception  {

		private static final long serialVersionUID = 1L;
		public int fiscalPrinterStatus;
		
		public FiscalPrinterStatusException(int ps) {
			fiscalPrinterStatus = ps;
		}
		
	}
	
	
    public void sendClearCmd() throws JposException, IOException {
		// Sends "=K" with no payload and ignores the result code.
		sendCommand(composeCmd("=K", packetCounter()));
	}
	
	/**
	 * Pairs a 1-based VAT index with its percentage text; setVatTable sends both as given.
	 */
	public class VatTableItem {
		
		int vatIndex = 0;
		String vatPercentage = null;
		
		VatTableItem(int index, String percentage) {
			vatIndex = index;
			vatPercentage = percentage;
		}
		
	}
	
    /**
     * The index must be 1 to MAX_VAT. Example: index 3 fills vatTable[2], while 0 or 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setVatValue(int vatIndex, String vatPercentage) {
    	VatTableItem vatItem = new VatTableItem(vatIndex, vatPercentage);
    	vatTable[vatIndex-1] = vatItem;
    }
    
    public int setVatTable() throws JposException, IOException {

    	int errorCode = JPOS_SUCCESS;
		StringBuilder sB = new StringBuilder();
		for (int i = 0; i < MAX_VAT; i ++) {
			// The builder is reused, so it is emptied before each slot.
			sB.setLength(0);
			try {
		   		sB = sB.append('>').append('>');
    			sB = sB.append('/').append('?').append("V").append('/').append('$');
    			sB.append(vatTable[i].vatIndex);
    			sB.append('/').append('*').append(vatTable[i].vatPercentage);
    			errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
    			if (errorCode != JPOS_SUCCESS) break;
			}
			catch (JposException e) {
				throw e;
			}
			catch (IOException e) {
				throw e;
			}
			catch (Exception e) {
				// aliquota non impostata: si interrompe con errore
				errorCode = JPOS_E_FAILURE;
				break;
			}
		}
		return errorCode;
	}
    
    public void bloccoTastiera() throws JposException {
    	try {
    		// Sends the same "=K" as sendClearCmd before the lock command. An IOException is
    		// printed and passed to the caller wrapped in a JposException.
    		sendCommand(composeCmd("=K", packetCounter()));
    		// The result of the first command is not checked, so this command is sent even if the
    		// first one failed.
    		sendCommand(composeCmd("=t/*1", packetCounter()));
		} catch (IOException e) {
			e.printStackTrace();
			throw new JposException(JPOS_E_FAILURE, "Errore di comunicazione", e);
		}
	}
    
    /**
     * Sends the same pair as bloccoTastiera with "*0" instead of "*1", and lets an IOException
     * through unwrapped.
     */
    public void sbloccoTastiera() throws JposException, IOException {
    	sendCommand(composeCmd("=K", packetCounter()));
    	sendCommand(composeCmd("=t/*0", packetCounter()));
	}  

    public int printItem(String description, long price, int quantity, 
    		int vatInfo, long unitPrice, String unitName) throws JposException, IOException {
    	StringBuilder data = new StringBuilder();
    	data.append('=');
		data.append('R');
		data.append(vatInfo);
		data.append('/');
		data.append('$');
		data.append(price);
        if(quantity > 1) {
        	data.append('/');
        	data.append("*");
        	data.append(quantity);
        	}
        if (description != null && description.length() > 0) {
    		data.append('/');
    		data.append('(');
    		data.append(description);
    		data.append(')');
    	}
		return sendCommand(composeCmd(data.toString(), packetCounter()));
    }
    
	/**
	 * Sends "=s" first, and only after a successful result sends the same item line that printItem
	 * would build. It returns the code of the last command sent.
	 */
	public int printItemVoid(String description, long price, int quantity, 
    		int vatInfo, long unitPrice, String unitName) throws JposException, IOException {
		int errorCode = JPOS_SUCCESS;
		errorCode = sendCommand(composeCmd("=s", packetCounter()));
		if (errorCode == JPOS_SUCCESS) 
		{
	    	StringBuilder data = new StringBuilder();
	    	data.append('=');
			data.append('R');
			data.append(vatInfo);
			data.append('/');
			data.append('$');
			data.append(price);
	        if(quantity > 1) {
	        	data.append('/');
	        	data.append("*");
	        	data.append(quantity);
	        	}
	        if (description != null && description.length() > 0) {
	    		data.append('/');
	    		data.append('(');
	    		data.append(description);
	    		data.append(')');
	    	}
			errorCode = sendCommand(composeCmd(data.toString(), packetCounter()));
		}
		return errorCode;
	}
    // ---------------------------------
    //       METODI STANDARD
    // ---------------------------------
    
    
    /**
     * Chiusura pagamento operazione
     */
	public int printRecTotal(int paymentType, long payment,
		    String description) throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
		sB = sB.append('=').append('T');
		sB.append(paymentType);
		if (payment > 0) sB.append('/').append('$').append(payment);
		if (description.length()>0)
			sB.append('/').append('(').append(description).append(')');
		return sendCommand(composeCmd(sB.toString(), packetCounter()));
	} 
	
	
    /**
     * Chiusura pagamento in contanti
     */
	public int totaleContanti() throws JposException, IOException {
		// Sends the same text as printRecTotal(1, 0, "").
		return sendCommand(composeCmd("=T1", packetCounter()));
	}
    
    public int cancelReceipt() throws JposException, IOException {
    	// The lowercase "=k" is a different command from the "=K" sent by sendClearCmd.
    	return sendCommand(composeCmd("=k", packetCounter()));
    }

    /**
     * Stampa una stringa come messaggio senza formattazione
     */
    public int printMessage(String message) throws JposException, IOException {
    	// Builds the same "=\"/(<message>)" text as printNormal.
    	StringBuilder data = new StringBuilder();
		data.append('=');
		data.append('"');
		data.append('/');
		data.append('(');
		data.append(message);
		data.append(')');
        return sendCommand(composeCmd(data.toString(), packetCounter()));
	}

    // ---------------------------------
    //      METODI NON FISCALI
    // ---------------------------------

    public int beginNonFiscal() throws JposException, IOException {
        // Sends "=o"; endNonFiscal sends "=c".
        return sendCommand(composeCmd("=o", packetCounter()));
    }

    public int endNonFiscal() throws JposException, IOException {
        return sendCommand(composeCmd("=c", packetCounter()));
    }

    public int printNormal(String data) throws JposException, IOException {
    	// The text is placed between the parentheses exactly as given.
    	final String comando = "=\"/(" + data + ")"; 
        return sendCommand(composeCmd(comando, packetCounter()));
    }
    
    /**
     *  Lettura gran totale
     */
	public int letturaGranTotale() throws JposException, IOException {
		// The value read back is left in response; this method returns only the result code.
		StringBuilder sB = new StringBuilder();
		sB = sB.append('<').append('<').append('/');
		sB.append('?').append('8');
		return sendCommand(composeCmd(sB.toString(), packetCounter()));
	}
    
    /**
     * Sends "<</?s", ignores its result code, and maps response.statoScontrino. 0 gives OK (1), 1
     * gives OPEN (2), 2 gives NO_PAPER (3), 4 gives IO_ERROR (4) and 0x13 gives 9. Any other value
     * leaves 0, the same as NOT_READY.
     */
    public int getPrinterStatus() throws JposException, IOException {
		int status = 0;
		StringBuilder sB = new StringBuilder();
		sB.append('<').append('<').append('/');
		sB.append('?').append('s');
		sendCommand(composeCmd(sB.toString(), packetCounter()));
		switch (response.statoScontrino) {
		case 0x00:
			status = FISCAL_PRINTER_STATUS_OK;
			break;
		case 0x01:
			status = FISCAL_PRINTER_STATUS_OPEN;
			break;
		case 0x02:
			status = FISCAL_PRINTER_STATUS_NO_PAPER;
			break;
		case 0x04:
			status = FISCAL_PRINTER_STATUS_IO_ERROR;
			break;
		case 0x13:
			status = 9;
			break;
		}
		return status;
	}
    
    
 	// ---------------------------------
    //        REPORT
    // ---------------------------------

    /**
     * Lettura Giornaliera
     */
	public int letturaGiornaliera() throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
		sB.append('=').append("C2");
		int errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
		if (errorCode == JPOS_SUCCESS) {
			sB.delete(0, sB.length());
			sB.append('=').append("C10");
			errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
			if (errorCode == JPOS_SUCCESS) {
				sB.delete(0, sB.length());
				sB.append('=').append("C1");
				errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
			}
		} 
		return errorCode;
	}
	
	
	   /**
     * Azzeramento Giornaliero
     */
	public int azzeramentoGiornaliero() throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
		sB.append('=').append("C3");
		int errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
		if (errorCode == JPOS_SUCCESS) {
			sB.delete(0, sB.length());
			sB.append('=').append("C10");
			errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
			if (errorCode == JPOS_SUCCESS) {
				sB.delete(0, sB.length());
				sB.append('=').append("C1");
				errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
			}
		} 
		return errorCode;
	}
    	
    

    /**
     * Reso di un articolo.
     */
	public int resoItem(String description, long amount, int quantity, 
            int vatInfo, long unitAmount, String unitName) throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
		sB.append('=').append('r');
		int errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
		if (errorCode == JPOS_SUCCESS) {
			sB.setLength(0);
			sB = sB.append('=').append('R').append(vatInfo);
			if (quantity == 0 || unitAmount == 0)
			{
				sB = sB.append('/').append('$').append(amount);	
			} 
			else 
			{
				sB = sB.append('/').append('$').append(unitAmount);
				sB = sB.append('/').append('*').append(quantity);
			}
			if (description.length() > 0)
				sB = sB.append('/').append('(').append(description.trim()).append(')');
			errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
		} 
		return errorCode;
	}
	
	/**
	 * Works like resoItem, but the line always carries the amount and never a quantity.
	 */
	public int resoValore(String description, long amount, int vatInfo) throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
		sB.append('=').append('r');
		int errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
		if (errorCode == JPOS_SUCCESS) {
			sB.setLength(0);
			sB = sB.append('=').append('R').append(vatInfo);
			sB = sB.append('/').append('$').append(amount);	
			if (description.length() > 0)
				sB = sB.append('/').append('(').append(description.trim()).append(')');
			errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
		} 
		return errorCode;
	}
	
	/**
	 * Legge data e ora della stampante
	 */
	public int getDateTime() throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
		sB.append('<').append('<').append('/').append('?').append('d');
		int errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
		
		if (errorCode == JPOS_SUCCESS) {
			datetime = response.payload.substring(7,9);
			datetime += response.payload.substring(10,12);
			datetime += response.payload.substring(13,15);
			datetime += response.payload.substring(16,18);
			datetime += response.payload.substring(19,21);
			traceLog.doLog(this.datetime );
			return JPOS_SUCCESS;
		} 
		else return JPOS_E_FAILURE;
	}
	
	/**
	 * Aggiorna data e ora della stampante
	 */
	public void setDateTime(String date) throws JposException, IOException {

		String data = date.substring(0, 4);
		data += date.substring(6, 8);
		String ora = date.substring(8, 12);
		StringBuilder ssB = new StringBuilder();
		ssB = ssB.append('>').append('>').append('/').append('?').append('d');
		ssB = ssB.append('/').append('$').append(data);
		ssB = ssB.append('/').append('*').append(ora).append("00");
		sendCommand(composeCmd(ssB.toString(), packetCounter()));
	}
	
	/**
	 * Duplicato dell'ultimo scontrino stampato
	 */
	public int printDuplicate() throws JposException, IOException  {
		// Sends "=C453/$1" and returns its result code.
		StringBuilder sB = new StringBuilder();
		sB = sB.append('=').append("C453").append('/').append('$').append("1");
		return sendCommand(composeCmd(sB.toString(), packetCounter()));
	}

	/**
	 * Sconto o maggiorazione sull'articolo
	 */
	public int printRecItemAdjustment(int adjustmentType, String description, long amount, int vatInfo) throws JposException, IOException {

		StringBuilder sB = new StringBuilder();
		switch (adjustmentType) {
		case 1:
		case 5:
			sB = sB.append('=').append('V');
			sB = sB.append('/').append('$').append(Math.abs(amount));
			break;
		case 2:
			sB = sB.append('=').append('V').append('+');
			sB = sB.append('/').append('$').append(Math.abs(amount));
			break;
		case 3:
		case 6:
			sB = sB.append('=').append('%');
			sB = sB.append('/').append('*').append(Math.abs(amount));	
			break;
		case 4:
			sB = sB.append('=').append('%').append('+');
			sB = sB.append('/').append('*').append(Math.abs(amount));
			break;
		}
		if (description.length() > 0)
			sB = sB.append('/').append('(').append(description.trim()).append(')');

		return sendCommand(composeCmd(sB.toString(), packetCounter()));
	}
	

	/**
	 * Annullo di sconto o maggiorazione sull'articolo
	 */
	public int printRecItemAdjustmentVoid(int adjustmentType, String description, long amount, int vatInfo) throws JposException, IOException {

		StringBuilder sB = new StringBuilder();
		switch (adjustmentType) {
		case 1:
		case 5:
			sB = sB.append('=').append('V').append('+');
			sB = sB.append('/').append('$').append(Math.abs(amount));
			break;
		case 2:
			sB = sB.append('=').append('V');
			sB = sB.append('/').append('$').append(Math.abs(amount));
			break;
		case 3:
		case 6:
			sB = sB.append('=').append('%').append('+');
			sB = sB.append('/').append('*').append(Math.abs(amount));
			break;
		case 4:
			sB = sB.append('=').append('%');
			sB = sB.append('/').append('*').append(Math.abs(amount));	
			break;
		}
		
		
		if (description.length() > 0)
			sB = sB.append('/').append('(').append(description.trim()).append(')');

		return sendCommand(composeCmd(sB.toString(), packetCounter()));
	}
	
	/**
	 * Builds "=T2", adding the amount only when it is above 0 and the trimmed description only
	 * when it is not empty.
	 */
	public int recNotPaid(String description, long amount) throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
		sB = sB.append('=').append('T').append('2');
		if (amount > 0)
			sB = sB.append('/').append('$').append(Math.abs(amount));
		if (description.length() != 0)
			sB = sB.append('/').append('(').append(description.trim()).append(')');
		return sendCommand(composeCmd(sB.toString(), packetCounter()));
	}	
	
	/**
	 * Sends the same line as the second step of resoValore, without the preceding "=r" command.
	 */
	public int resoVoid(String description, long amount, int vatInfo) throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
			sB = sB.append('=').append('R').append(vatInfo);
			sB = sB.append('/').append('$').append(amount);
			if (description.length() > 0)
				sB = sB.append('/').append('(').append(description.trim()).append(')');
			return  sendCommand(composeCmd(sB.toString(), packetCounter()));
	}
	
	/**
	 * A non-zero amount is sent as its absolute value. Example: -1200 gives "=S/$1200", and 0
	 * gives just "=S".
	 */
	public int subTotale(long amount) throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
		sB = sB.append('=').append('S');
		if (amount != 0)
			sB = sB.append('/').append('$').append(Math.abs(amount));
		return sendCommand(composeCmd(sB.toString(), packetCounter()));
	}
	
	/**
	 * Uses the same type-to-command mapping as printRecItemAdjustment.
	 */
	public int subTotalAdjustment(int adjustmentType, String description, long amount) throws JposException, IOException {

		StringBuilder sB = new StringBuilder();
		switch (adjustmentType) {
		case 1:
		case 5:
			sB = sB.append('=').append('V');
			sB = sB.append('/').append('$').append(Math.abs(amount));
			break;
		case 2:
			sB = sB.append('=').append('V').append('+');
			sB = sB.append('/').append('$').append(Math.abs(amount));
			break;
		case 3:
		case 6:
			sB = sB.append('=').append('%');
			sB = sB.append('/').append('*').append(Math.abs(amount));	
			break;
		case 4:
			sB = sB.append('=').append('%').append('+');
			sB = sB.append('/').append('*').append(Math.abs(amount));
			break;
		}
		if (description.length() > 0)
			sB = sB.append('/').append('(').append(description.trim()).append(')');
		return sendCommand(composeCmd(sB.toString(), packetCounter()));
	}
	
	/**
	 * Uses the swapped mapping of printRecItemAdjustmentVoid, with no description part.
	 */
	public int subTotalAdjustVoid(int adjustmentType, long amount) throws JposException, IOException {

		StringBuilder sB = new StringBuilder();
		switch (adjustmentType) {
		case 1:
		case 5:
			sB = sB.append('=').append('V').append('+');
			sB = sB.append('/').append('$').append(Math.abs(amount));
			break;
		case 2:
			sB = sB.append('=').append('V');
			sB = sB.append('/').append('$').append(Math.abs(amount));
			break;
		case 3:
		case 6:
			sB = sB.append('=').append('%').append('+');
			sB = sB.append('/').append('*').append(Math.abs(amount));
			break;
		case 4:
			sB = sB.append('=').append('%');
			sB = sB.append('/').append('*').append(Math.abs(amount));	
			break;
		}
		return sendCommand(composeCmd(sB.toString(), packetCounter()));
	}
	
    /**
     * Annullo del reso di un articolo.
     */
	public int resoItemVoid(String description, long amount, int quantity, 
            int vatInfo, long unitAmount, String unitName) throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
			sB = sB.append('=').append('R').append(vatInfo);
			if (quantity == 0 || unitAmount == 0)
			{
				sB = sB.append('/').append('$').append(amount);	
			} 
			else 
			{
				sB = sB.append('/').append('$').append(unitAmount);
				sB = sB.append('/').append('*').append(quantity);
			}
			if (description.length() != 0)
			{
				sB = sB.append('/').append('(').append(description.trim()).append(')');
			}
			return sendCommand(composeCmd(sB.toString(), packetCounter()));
	}
  

	// Report
	
	public int printReport(int reportType, String startDateInterval, String endDateInterval) throws JposException, IOException {
		StringBuilder sB = new StringBuilder();
		sB = sB.append('=').append("C3");
		int errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
		if (errorCode == JPOS_SUCCESS) {
			sB.setLength(0);
			if (reportType == 2)
				sB = sB.append('=').append("C401").append('/').append('&').append(startDateInterval.trim())
						.append('/').append('[').append(endDateInterval.trim());
			// Stampa periodica negli intervalli indicati
			errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
			if (errorCode == JPOS_SUCCESS) {
				sB.setLength(0);
				sB = sB.append('=').append("C1");
				errorCode = sendCommand(composeCmd(sB.toString(), packetCounter()));
			}
		} 
		return errorCode;
	}
	
	/**
	 * The result code is ignored; the caller gets the payload of the answer just read, which may
	 * be null.
	 */
	public String sendGenericCommand(String command) throws JposException, IOException {
		
		String c = composeCmd(command, packetCounter());
		traceLog.doLog(c);
		sendCommand(c);
		return response.payload;
	}

	
	/**
	 * Returns at once. The command runs on a new thread and its outcome arrives as a DirectIOEvent
	 * or an ErrorEvent. The text sent is object.toString(), and data must hold at least one
	 * element because data[0] is used as the event number.
	 */
	public void directIO(int command, int[] data, Object object) { 
		new DirectIOThread(command, data, object);
	}
	
	
	class DirectIOThread implements Runnable {
		Object directIOInput;
		int directIOCmd;
		int[] data;
		
		public DirectIOThread(int command, int[] data, Object object) {
			
			directIOInput = object;
			directIOCmd = command;
			this.data = data;
			Thread t = new Thread(this, "Thread figlio");
			t.start();
		}
		public void run() { 
			// Holding the printer's lock across framing, sending and reading response means no
			// other synchronized call can send a command and replace the answer in between.
			synchronized (RCHFiscalPrinter.this) {
			String c = composeCmd(directIOInput.toString(), packetCounter());
			traceLog.doLog(c);
			try {
				sendCommand(c);
				if(eventCallback != null) {
					// The parsed payload is preferred, and the raw frame buffer is sent only when
					// there is no payload.
					if(response.payload != null) {
						DirectIOEvent ev = new DirectIOEvent(this, directIOCmd, data[0], response.payload);
						eventCallback.fireDirectIOEvent(ev);
					}
					else {
						DirectIOEvent ev = new DirectIOEvent(this, directIOCmd, data[0], response.buffer);
						eventCallback.fireDirectIOEvent(ev);
					}
				} 
				else {
					System.out.println("DirectIOEvent not fired: eventCallback null");
				}
			} catch (JposException e) {
				e.printStackTrace();
				if(eventCallback != null) eventCallback.fireErrorEvent(new ErrorEvent(this, e.getErrorCode(), e.getErrorCodeExtended(), JPOS_EL_OUTPUT, JPOS_ER_CLEAR));
			} catch (IOException e) {
				e.printStackTrace();
				if(eventCallback != null) eventCallback.fireErrorEvent(new ErrorEvent(this, JPOS_E_FAILURE, 0, JPOS_EL_OUTPUT, JPOS_ER_CLEAR));
			}
			}
		}
	}	

}
