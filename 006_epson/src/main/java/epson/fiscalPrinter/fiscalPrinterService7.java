/*
 * Implements a JavaPOS fiscal printer service on top of the epsonCashUtil7 helper. It holds the
 * device properties in many capability and state fields, and it keeps queues of events and
 * buffered print requests. Two worker threads read and change these shared fields without locks.
 * One polls the paper and power state every 3.5 seconds and turns changes into status update
 * events. The other prints the buffered requests and fires the queued error and output complete
 * events. bufferedPtrObject stores the arguments of each deferred print call and takes over the
 * pending pre and post lines.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil7;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Vector;

import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService7 extends DeviceService implements FiscalPrinterService111 {
	
	/**
	 * Codes that mark which fiscal print call a bufferedPtrObject stands for. They are stored in
	 * ptrMethod, so each value must stay unique.
	 */
	private static final int ASYNC_PTR_RECITEM = 1;
	private static final int ASYNC_PTR_RECITEMADJUSTMENT = 2;
	private static final int ASYNC_PTR_RECMESSAGE = 3;
	private static final int ASYNC_PTR_RECPACKAGEADJUSTMENT = 4;
	private static final int ASYNC_PTR_RECPACKAGEADJUSTMENTVOID = 5;
	private static final int ASYNC_PTR_RECREFUND = 6;
	private static final int ASYNC_PTR_RECREFUNDVOID = 7;
	private static final int ASYNC_PTR_RECSUBTOTAL = 8;
	private static final int ASYNC_PTR_RECSUBTOTALADJUSTMENT = 9;
	private static final int ASYNC_PTR_RECSUBTOTALADJUSTMENTVOID = 10;
	private static final int ASYNC_PTR_RECTOTAL = 11;
	private static final int ASYNC_PTR_RECVOID = 12;
	private static final int ASYNC_PTR_RECVOIDITEM = 13;
	private static final int ASYNC_PTR_NONFISCAL = 14;
	private static final int ASYNC_PTR_NOTPAID = 15;
	/**
	 * Unlike the codes around them, these two are negative. A value added here must not collide
	 * with any other code in this set.
	 */
	private static final int ASYNC_PTR_WRONG_STATE = -14;
	private static final int ASYNC_PTR_BAD_ITEM_AMOUNT = -19;
	private static final int ASYNC_PTR_RECITEMVOID = 16;
	
	
	public static final int _FPTR_AC_EUR = 3;
	public static final int _FPTR_DT_RTC = 4;
	public static final int _FPTR_RS_RECEIPT = 1;//	Receipt slip.
	public static final int _FPTR_RT_SALES = 4;//	Sales receipt.
	public static final int _FPTR_MT_FREE_TEXT = 24;
	public static final int _FPTR_TT_DAY = 2;
	public static final int _FPTR_TT_GRAND = 4;
	
	public static final int _FPTR_GT_ITEM = 5;
	public static final int _FPTR_GT_REFUND = 8;
	public static final int _FPTR_GT_ITEM_VOID = 6;
	public static final int _FPTR_GT_DISCOUNT = 3;
	public static final int _FPTR_GT_GROSS = 1;
	
	public static final int _EFPTR_BAD_LENGTH = 222;
	
	public static final int _FPTR_GD_FISCAL_REC = 20;
	public static final int _FPTR_GD_FISCAL_REC_VOID = 21;
	public static final int _FPTR_GD_NONFISCAL_REC = 24;
	public static final int _FPTR_GD_DESCRIPTION_LENGTH = 28;
	public static final int _FPTR_MT_EMPTY_LINE = 0x17; //int (23) = Write empty line.
	public static final int _FPTR_RT_REFUND = 7;// Refund receipt.

	
	/**
	 * This is static, so the random value drawn by the most recent constructor is shared by every
	 * instance of the service.
	 */
	private static int OUTPUT_ID = 100;
	
	public epsonCashUtil7 _cDU;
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
	/**
	 * While this stays at JPOS_PN_DISABLED, the poller queues no power events at all, even when
	 * the printer goes offline.
	 */
	private int powerNotify = jpos.JposConst.JPOS_PN_DISABLED;
	private int powerState;
	/**
	 * When the poller sees the value 5 here, it checks the slip station; any other value makes it
	 * check the journal and receipt stations.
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

	
	private boolean checkTotal;
	private boolean duplicateReceipt;
	private boolean flagWhenIdle;
	private boolean slpEmpty;
	private boolean slpNearEnd;
	private boolean asyncMode;
	
	private int amountDecimalPlaces; //Number of decimal places used in expressing monetary values.

	private String changeDue;
	private String postLine;
	private String preLine;
	private String additionalHeader;
	private String additionalTrailer;
	
	
	private String errorString;
	private String predefinedPaymentLines;
	private String reservedWord;
	
	private int paperWidth = 100;
	private int ZDayTotal = 0;
	private int fixedPaymentLine = 1;  //0 = Fixed number of payment lines not allowed (JavaPOS default). 1 = Fixed number of payment lines allowed.
	private String cashPOSID = "xxx";
	private int quantityFactor = 1000;
	private int amountFactor = 10000;
	private boolean reWriteReceipt = false;
	private boolean writeNumberOfPieces = false;
	private boolean disableKeyboard = false;
	private boolean endingPaperAlert = false;

	private boolean readerStatus;
	private boolean pollStatus = true;
	
	
	/**
	 * The poller compares these last reported statuses with each new reading. They start at 0,
	 * which matches none of the decoded values 21 to 26, so the first valid reading of each
	 * station always queues an event.
	 */
	private int journalPrinterStatus = 0;	
	private int receiptPrinterStatus = 0;	
	/**
	 * The slip status holds the raw code from the printer, not a decoded value. It starts at -1 so
	 * that the first slip reading always counts as a change.
	 */
	private int slipPrinterStatus = -1;
	private int journalPrinterStatusEnd = 23;
	private int receiptPrinterStatusEnd = 26;
	
	
	
	/**
	 * Only the status queue is created in the constructor. asyncMethodHandler reads the object,
	 * error and output complete vectors without null checks, so they must be assigned before
	 * asyncMode lets that thread run.
	 */
	private Vector asyncObjectVector = null;
	private Vector eventsStatusUpdateQueue = null;  // status update events collected by the reader thread
	private Vector eventErrorQueue = null; // error events waiting to be fired
	private Vector outputCompleteEventQueue = null;
	
	
	private fiscalPrinterService7.eventsStateUpdateHandler eSU;
	private  fiscalPrinterService7.asyncMethodHandler aMH;
	
	private int powerPrinterStatus = 0;
	
	protected FileOutputStream sigfos = null; //this is for logger
	protected boolean debugfileopen = false; //this is for logger
	protected boolean isdebug = false;//this is for logger
	private String debugfilename = ""; //this is for logger
	private String debugCfilename = ""; //this is for logger
	String debugfilelength = "0";//this is for logger
	long ldebuglength = 0;//this is for logger
	
	
	
	private String trueCodePage = "";
	private String fiscalRecNumber = "0000";
	private boolean isFiscalRecNumOk = false;
	
	private boolean rawIoEnabled = false;

	private String fpCountryCode = "";
	private String ejFileName = "";

	private String fiscalLogo = "";
	

	
	protected FileOutputStream memoEj = null; 
	protected FileOutputStream memoSha = null;
	
	public final static String PRINTER_MODEL_FPH6000 = "03";

	public final static int FD_NORMAL_INVOICE = 0;
	
	
	protected boolean bSha = false;

	
	private String trailerFileName = "";

	private String driverVersion = "V49";
	
	private boolean printQuantityIfOne = false;

	private int numDepartment = 99;
	
	//polls the paper and power state and fires status update events
	private static class eventsStateUpdateHandler extends Thread {
		final fiscalPrinterService7 service;
		/**
		 * These are kept as fields and not locals, so each polling pass overwrites the previous
		 * pass's values.
		 */
		int codeResponse;
		int tempRec;
		int tempJrn;
		int tempSlp;
		int tempStatus;
		
		private eventsStateUpdateHandler(fiscalPrinterService7 eventService){
			service = eventService;
		}
		
		/**
		 * The loop runs while readerStatus is true. Clearing that flag stops the thread once the
		 * current sleep ends, and an interrupt stops it at once.
		 */
		public void run(){
			try {
				while (service.readerStatus) { 
					codeResponse = epsonCashUtil7.GetRecJrnStateThread();

					// A negative code means the printer did not answer. Only the power branch
					// below then runs, so the paper statuses keep their last values.
					if (codeResponse >= 0){ //ok printer is online

						if(service.printerState == 5){ // slip selected
							// A change is detected on the raw code, not the decoded value. For
							// example, codes 0x03 and 0x04 both decode to 29, yet going from one
							// to the other still queues an event.
							tempSlp = service.slipPrinterStatus;
							service.slipPrinterStatus = codeResponse;
							if(tempSlp != service.slipPrinterStatus){
								tempStatus = service.decodeSlpResponse(service.slipPrinterStatus);
								StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
								service.eventsStatusUpdateQueue.add(sue);
								
								service.mydebug("EVENT getRecJrnState: " + tempStatus);
								switch(tempStatus) {
									case 27: service.mydebug("Status update event: FPTR_SUE_SLP_EMPTY"); break;// 27 == Slip empty event
									case 28: service.mydebug("Status update event: FPTR_SUE_SLP_NEAREMPTY"); break;// 28 == Slip near end event
									case 29: service.mydebug("Status update event: FPTR_SUE_SLP_PAPEROK"); break;// 29 == Slip paper ok event
								}
							}
						}else {// receipt and journal stations
							
							// The temps are reset on each pass so that a stale reading can never
							// be decoded again.
							tempRec = -1;
							tempJrn = -1;
							// The code packs both stations as journal*10 + receipt, e.g. 0x0c = 12
							// is journal 1 and receipt 2. Any other code leaves the temps at -1,
							// which the decode methods map to the stored statuses, so no event
							// fires.
							switch (codeResponse) {
							    case 0x00: tempJrn = 0; tempRec = 0; break;
							    case 0x01: tempJrn = 0; tempRec = 1; break;
							    case 0x02: tempJrn = 0; tempRec = 2; break;
							    
							    case 0x0a: tempJrn = 1; tempRec = 0; break;
							    case 0x0b: tempJrn = 1; tempRec = 1; break;
							    case 0x0c: tempJrn = 1; tempRec = 2; break;
							
							    case 0x14: tempJrn = 2; tempRec = 0; break;
							    case 0x15: tempJrn = 2; tempRec = 1; break;
							    case 0x16: tempJrn = 2; tempRec = 2; break;
							}
								
							// decodeJrnResponse returns the stored status for -1. That makes the
							// comparison equal, so no event fires for a code the switch does not
							// know.
							tempStatus = service.decodeJrnResponse(tempJrn);
							if(tempStatus != service.journalPrinterStatus){
								StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
								service.journalPrinterStatus = tempStatus;
								service.eventsStatusUpdateQueue.add(sue);
								
								service.mydebug("EVENT getRecJrnState: " + tempStatus);
								switch(tempStatus) {
									case 21: service.mydebug("Status update event: FPTR_SUE_JRN_EMPTY"); break;// 21 == Journal empty event
									case 22: service.mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY"); break;// 22 == Journal near end event
									case 23: service.mydebug("Status update event: FPTR_SUE_JRN_PAPEROK"); break;// 23 == Journal paper ok event
								}
							}
							
							tempStatus = service.decodeRecResponse(tempRec);
							if(tempStatus != service.receiptPrinterStatus){
								StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
								service.receiptPrinterStatus = tempStatus;
								service.eventsStatusUpdateQueue.add(sue);
								
								service.mydebug("EVENT getRecJrnState: " + tempStatus);
								switch (tempStatus) {
									case 24: service.mydebug("Status update event: FPTR_SUE_REC_EMPTY"); break;// 24 == Receipt empty event
									case 25: service.mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY"); break;// 25 == Receipt near end event
									case 26: service.mydebug("Status update event: FPTR_SUE_REC_PAPEROK"); break;// 26 == Receipt paper ok event
								}
							}	
						}	

						// powerPrinterStatus starts at 0, so the first online reading after power
						// notification is enabled queues JPOS_SUE_POWER_ONLINE once. After that,
						// only a switch between online and offline queues another event.
						if(service.powerNotify == jpos.JposConst.JPOS_PN_ENABLED){
							if (service.powerPrinterStatus != jpos.JposConst.JPOS_SUE_POWER_ONLINE){
								StatusUpdateEvent sue = new StatusUpdateEvent(this, jpos.JposConst.JPOS_SUE_POWER_ONLINE);
								service.powerPrinterStatus = jpos.JposConst.JPOS_SUE_POWER_ONLINE;
								service.eventsStatusUpdateQueue.add(sue);
								
								service.powerState = jpos.JposConst.JPOS_PS_ONLINE;
								service.mydebug("Status update event: JPOS_SUE_POWER_ONLINE");
							}
						}
					}else{  //printer is offline
					
						if(service.powerNotify == jpos.JposConst.JPOS_PN_ENABLED){
							if (service.powerPrinterStatus != jpos.JposConst.JPOS_SUE_POWER_OFF_OFFLINE){
								StatusUpdateEvent sue = new StatusUpdateEvent(this, jpos.JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
								service.powerPrinterStatus = jpos.JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
								service.eventsStatusUpdateQueue.add(sue);
								
								service.powerState = jpos.JposConst.JPOS_PS_OFF_OFFLINE;
								service.mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
							}
						}
						
					}
					
					
					
					// At most one event is fired per pass. For example, if the journal, the
					// receipt and the power state change together, the three events reach the
					// application over about 10.5 seconds. While freezeEvents is set, events pile
					// up in the queue and are delivered later in the order they were added.
					if( ! service.freezeEvents ) {
						if (!service.eventsStatusUpdateQueue.isEmpty()){
							StatusUpdateEvent sue = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0); 
							// A status value of 2 also resets flagWhenIdle before the event is
							// fired.
							if(sue.getStatus() == 2)
								service.flagWhenIdle = false;
							service.eventCallbacks.fireStatusUpdateEvent(sue);
						}
					}
					
					Thread.sleep(3500L);
				}
			}
			catch (InterruptedException e) {}
		}
	}


	
	
	//prints buffered async objects and fires error and output complete events
	private static class asyncMethodHandler extends Thread {
		final fiscalPrinterService7 service;
		
		private asyncMethodHandler(fiscalPrinterService7 eventService){
			service = eventService;
		}
		
		/**
		 * The loop runs only while asyncMode is true. Clearing asyncMode ends the thread after the
		 * current 3.5 second sleep.
		 */
		public void run(){
			try {
				while (service.asyncMode){	
					ErrorEvent ev_a = null;
					OutputCompleteEvent oc = null;
					
					// While the device is disabled, nothing is printed and no events are fired,
					// but the queues keep their contents.
					if(service.deviceEnabled){
					
						// asyncMode is checked again because another thread may clear it during
						// the sleep. One buffered object is printed per pass, and only while
						// GetPrinterStateThread reports a positive state.
						if(service.asyncMode && !service.asyncObjectVector.isEmpty()&& epsonCashUtil7.GetPrinterStateThread() > 0){
							service.printBufferedObject();
						}
						
						if( ! service.freezeEvents) {
							if (!service.eventErrorQueue.isEmpty()){
								ev_a = (ErrorEvent) service.eventErrorQueue.remove(0);
								service.eventCallbacks.fireErrorEvent(ev_a);
								// When the application answers with JPOS_ER_CLEAR, the pending
								// output and the error state are cleared here. A JposException
								// from these calls is swallowed, so the loop goes on.
								if (ev_a.getErrorResponse() == 12){ // JPOS_ER_CLEAR
									try {
										service.clearOutput(); 
										service.clearError();
									} 
									catch (JposException e) {}
								}
							} 
						
							// The error queue is drained before output completions within a pass.
							// Each pass removes at most one event from each queue.
							if (!service.outputCompleteEventQueue.isEmpty()){
								oc = (OutputCompleteEvent) service.outputCompleteEventQueue.remove(0);
								service.eventCallbacks.fireOutputCompleteEvent(oc);
							}
						}
					}
					
					Thread.sleep(500*7);
				}
			}
			catch (InterruptedException e) {}
		}
	}
	
	
	
	
	/**
	 * This is an inner class and not static. Each constructor therefore reads the outer preLine
	 * and postLine, copies them into the object, and resets them to empty, so a pre or post line
	 * belongs only to the next call that is buffered. The fields that a constructor does not set
	 * keep their defaults: empty strings and zeros.
	 */
	private class bufferedPtrObject{
		public int ptrMethod;
		public int ptrState;
		public String description = "";
		public long amount = 0;
		public long price = 0;
		public long unitPrice = 0;
		public long payment = 0;
		public long total = 0; 
		public long adjustment = 0;  
		public int vatInfo = 0;
		public int quantity = 0;
		public int adjustmentType = 0;
		public String unitName = "";
		
		/**
		 * No constructor sets this field, so it stays 0 unless it is assigned after construction.
		 */
		public int privateOutId;
		
		public String asyncPreline = "";
		public String asyncPostLine = "";
		
		/**
		 * This overload stores the price, quantity, unit price and unit name of an item, and it
		 * leaves amount at 0.
		 */
		public bufferedPtrObject(int _ptrMethod, int _ptrState, String _description, long _price, int _quantity, int avatInfo, long _unitPrice, String _unitName ){
			ptrMethod = _ptrMethod;
			ptrState = _ptrState;
			description = _description;
			price = _price;
			quantity = _quantity;
			unitPrice = _unitPrice;
			unitName = _unitName;
			vatInfo = avatInfo;
			
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		/**
		 * The adjustment type comes before the description here. That order separates this
		 * overload from the (int, int, String, long, int) one below.
		 */
		public bufferedPtrObject(int _ptrMethod, int _ptrState, int _adjustmentType, String _description, long _amount, int avatInfo){
			ptrMethod = _ptrMethod;
			ptrState = _ptrState;
			description = _description;
			adjustmentType = _adjustmentType;
			amount = _amount;
			vatInfo = avatInfo;
			
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		public bufferedPtrObject(int _ptrMethod, int _ptrState, String _description, long _amount, int avatInfo){
			ptrMethod = _ptrMethod;
			ptrState = _ptrState;
			description = _description;
			amount = _amount;
			vatInfo = avatInfo;
			
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		/**
		 * This overload and the next one differ only by the trailing description. Overloads are
		 * chosen by the order of the parameter types, so swapping long and String arguments would
		 * pick a different constructor.
		 */
		public bufferedPtrObject(int _ptrMethod, int _ptrState,  long _amount){
			ptrMethod = _ptrMethod;
			ptrState = _ptrState;
			amount = _amount;
			
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		public bufferedPtrObject(int _ptrMethod, int _ptrState,  long _amount, String _description){
			ptrMethod = _ptrMethod;
			ptrState = _ptrState;
			amount = _amount;
			description = _description;
			
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		/**
		 * total and payment are separate fields here; amount is left at 0.
		 */
		public bufferedPtrObject(int _ptrMethod, int _ptrState, long _total, long _payment, String _description){
			ptrMethod = _ptrMethod;
			ptrState = _ptrState;
			total = _total;
			description = _description;
			payment = _payment;
			
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		public bufferedPtrObject(int _ptrMethod, int _ptrState, String _description){
			ptrMethod = _ptrMethod;
			ptrState = _ptrState;
			description = _description;
			
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		/**
		 * This overload is the only one that sets both adjustment and adjustmentType together with
		 * quantity and amount.
		 */
		public bufferedPtrObject(int _ptrMethod, int _ptrState, String _description, long _amount, int _quantity, int _adjustmentType, long _adjustment, int _vatinfo){
			ptrMethod = _ptrMethod;
			ptrState = _ptrState;
			description = _description;
			amount = _amount;
			vatInfo = _vatinfo;
			quantity = _quantity;
			adjustment = _adjustment;
			adjustmentType =_adjustmentType;
			
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
}




	/**
	 * Only the status update queue is created here. The poller adds to that queue without a null
	 * check.
	 */
	public fiscalPrinterService7(){
		eventsStatusUpdateQueue =  new Vector();
		Random rn = new Random();
		// Taking the remainder before Math.abs keeps the value between 0 and 999999. For example,
		// nextInt() = -1234567 gives a remainder of -234567, and Math.abs turns it into 234567.
		OUTPUT_ID = Math.abs(rn.nextInt() % 1000000);
	}

	

	//implementation functions
	
	private int decodeJrnResponse(int codeResponse){
		// Starting from the stored status makes any code other than 0, 1 or 2 (including the
		// poller's -1) return the current status, so no change is seen. For example, 0x01 gives
		// 22, and 5 gives journalPrinterStatus unchanged.
		int stateDecod = this.journalPrinterStatus;
		switch(codeResponse) {
			case 0x00: stateDecod = 21; break; // journal empty
			case 0x01: stateDecod = 22; break; // journal near empty
			case 0x02: stateDecod = 23; break; // journal paper ok
		}	
		return stateDecod;
	}
	
	private int decodeRecResponse(int codeResponse){
		// Works the same way as the journal decoder but maps to 24, 25 and 26. An unknown code
		// returns receiptPrinterStatus.
		int stateDecod = this.receiptPrinterStatus;
		switch(codeResponse) {
		    case 0x00: stateDecod = 24; break; // receipt empty
		    case 0x01: stateDecod = 25; break; // receipt near empty
		    case 0x02: stateDecod = 26; break; // receipt paper ok
		}
		return stateDecod;
	}
	
	private int decodeSlpResponse(int codeResponse){
		// Unlike the other two decoders, this one falls back to 29 and not to the stored status.
		// Only 0x02 gives 28 and 0x06 gives 27, while 0x00 and every other code give 29.
		int stateDecod = 29; // slip paper ok
		switch(codeResponse) {
			case 0x00: stateDecod = 29; break; // slip paper ok
			case 0x02: stateDecod = 28; break; // slip near empty
			case 0x06: stateDecod = 27; break; // slip empty
		}
		return stateDecod;
	}
}
