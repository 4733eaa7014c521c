/*
 * Defines a JavaPOS fiscal printer service: it holds the capability and property fields, two
 * background threads, event queues and a buffer of pending print calls. The status thread polls
 * epsonCashUtil3.GetRecJrnStateThread every 3.5 seconds while readerStatus is true. It decodes
 * each reply into slip, journal, receipt and power status values and queues a StatusUpdateEvent
 * whenever a value changes. The async thread runs while asyncMode is true: it prints buffered
 * objects through printBufferedObject and fires queued error and output-complete events. Both
 * threads read and change service fields and Vectors directly, so the queues they touch must exist
 * before either thread starts.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil3;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Vector;

import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService3 extends DeviceService implements FiscalPrinterService111 {
	
	/**
	 * Codes naming the kind of buffered print operation; the positive ones run from 1 to 16, and
	 * the two negative ones share no number with them.
	 */
	private static final int ASYNC_PTR_RECITEM=1;
	private static final int ASYNC_PTR_RECITEMADJUSTMENT=2;
	private static final int ASYNC_PTR_RECMESSAGE=3;
	private static final int ASYNC_PTR_RECPACKAGEADJUSTMENT=4;
	private static final int ASYNC_PTR_RECPACKAGEADJUSTMENTVOID=5;
	private static final int ASYNC_PTR_RECREFUND= 6;
	private static final int ASYNC_PTR_RECREFUNDVOID=7;
	private static final int ASYNC_PTR_RECSUBTOTAL= 8;
	private static final int ASYNC_PTR_RECSUBTOTALADJUSTMENT=9;
	private static final int ASYNC_PTR_RECSUBTOTALADJUSTMENTVOID=10;
	private static final int ASYNC_PTR_RECTOTAL=11;
	private static final int ASYNC_PTR_RECVOID=12;
	private static final int ASYNC_PTR_RECVOIDITEM=13;
	private static final int ASYNC_PTR_NONFISCAL=14;
	private static final int ASYNC_PTR_NOTPAID=15;
	private static final int ASYNC_PTR_WRONG_STATE=-14;
	private static final int ASYNC_PTR_BAD_ITEM_AMOUNT=-19;
	private static final int ASYNC_PTR_RECITEMVOID=16;
	
	public static final int _FPTR_AC_EUR                   =3;
	public static final int _FPTR_DT_RTC                   =4;
	public static final int _FPTR_RS_RECEIPT               =1;
	
	
	//Varie
	public static final int _FPTR_RT_SALES = 4;
	public static final int _FPTR_MT_FREE_TEXT = 24;
	public static final int _FPTR_TT_DAY = 2;
	public static final int _FPTR_TT_GRAND = 4;
	public static final int _FPTR_GT_ITEM = 5;
	public static final int _FPTR_GT_REFUND = 8;
	public static final int _FPTR_GT_ITEM_VOID = 6;
	public static final int _FPTR_GT_DISCOUNT = 3;
	public static final int _FPTR_GT_GROSS = 1;
	public static final int _EFPTR_BAD_LENGTH = 222;
	public static final int _FPTR_GD_FISCAL_REC=20;
	public static final int _FPTR_GD_FISCAL_REC_VOID=21;
	public static final int _FPTR_GD_NONFISCAL_REC=24;
	public static final int _FPTR_GD_DESCRIPTION_LENGTH=28;
	public static final int _FPTR_MT_EMPTY_LINE = 23;
	public static final int _FPTR_RT_REFUND = 7;
	
	/**
	 * Static, so every constructor call replaces it for all instances. The value is always 0 to
	 * 999999: the remainder of nextInt by 1000000 lies between -999999 and 999999, and Math.abs of
	 * that range cannot overflow. For example, -1234567 gives a remainder of -234567, which
	 * becomes 234567.
	 */
	private static int OUTPUT_ID = 100;
	
	public epsonCashUtil3 _cDU;
	
	/**
	 * The status thread reports power transitions only when this equals 1.
	 */
	private int powerNotify = 0;
	private int powerState;
	private int printerState;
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
	private int capPowerReporting;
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
	private int numHeaderLines;
	private int numTrailerLines;
	private int messageLength;
	private int messageLengthReceipt;
	private int slipSelection;
	private String errorString;
	private int errorLevel;
	private int errorState;
	private int numVatRates;
	private boolean readerStatus;
	private boolean pollStatus = true;
	private int actualCurrency;
	private int amountDecimalPlace;
	private int contractorId;
	private int countryCode;	
	private int errorStation;
	private String additionalHeader;
	private String additionalTrailer;
	private String changeDue;
	private int dateType;
	private int descriptionLength;
	private int errorOutID;
	private int outputID;
	private int fiscalReceiptStation;
	private int fiscalReceiptType;
	private int totalizerType;	
	private int messageType;
	private String postLine;
	private String preLine;
	private String predefinedPaymentLines;
	private String reservedWord;
	private int quantityDecimalPlace;
	private int quantityLength;
	
	private int amountDecimalPlaces;
	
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
	private boolean capCompareFirmwareVersion ;
	private boolean capPositiveSubtotalAdjustment;
	
	
	private boolean checkTotal;
	private boolean duplicateReceipt;
	private boolean flagWhenIdle;	
	private boolean slpEmpty;
	private boolean slpNearEnd;
	private int paperWidth = 100;
	private int ZDayTotal = 0;
	private int fixedPaymentLine = 1;
	private String cashPOSID = "xxx";
	private int quantityFactor = 1000;
	private int amountFactor = 10000;
	
	private boolean reWriteReceipt = false;
	private boolean writeNumberOfPieces = false;
	private boolean asyncMode;
	private boolean disableKeyboard = false;
	private boolean endingPaperAlert = false;	
	
	
	/**
	 * Journal and receipt statuses start at 0, which matches none of the decoded values 21 to 26.
	 * The first poll that returns a recognised code therefore always queues one event for each
	 * station.
	 */
	private int journalPrinterStatus = 0;
	private int receiptPrinterStatus = 0;
	/**
	 * Holds the raw slip code, not a decoded value. Starting at -1 means the first non-negative
	 * slip reply always counts as a change.
	 */
	private int slipPrinterStatus = -1;
	private int journalPrinterStatusEnd = 23; // FPTR_SUE_JRN_PAPEROK
	private int receiptPrinterStatusEnd = 26; // FPTR_SUE_REC_PAPEROK
	/**
	 * These three queues start as null and are not created by the constructor. The async thread
	 * dereferences them on every pass, so they must be assigned before it runs.
	 */
	private Vector asyncObjectVector = null;
	private Vector eventsStatusUpdateQueue = null;	
	//Async event queues
	private Vector eventErrorQueue=null;
	private Vector outputCompleteEventQueue=null;
	
	
	private eventsStateUpdateHandler eSU;
	private asyncMethodHandler aMH;	
	/**
	 * 0 stands for no power state reported yet. The first poll with powerNotify at 1 then emits
	 * either 2001 or 2004.
	 */
	private int powerPrinterStatus = 0;
	
	protected FileOutputStream sigfos = null;
	protected boolean debugfileopen = false;
	
	/**
	 * Background worker that drains the print buffer and fires error and output-complete events.
	 * It does nothing on a pass while the device is disabled, but keeps looping.
	 */
	private static class asyncMethodHandler extends Thread {
		
		final fiscalPrinterService3 service;
		
		public void run() {
			try{
				// asyncMode is read again on each pass, so clearing it stops the thread after its
				// current sleep.
				while (service.asyncMode) {
					
					if (service.deviceEnabled){
						// Buffered objects are printed only while the printer-state call returns a
						// positive value. Otherwise they stay queued until a later pass.
						if(service.asyncMode && !service.asyncObjectVector.isEmpty() && epsonCashUtil3.GetPrinterStateThread() > 0){
							service.printBufferedObject();
						}
						// Events are fired only while events are not frozen. At most one error
						// event and one output-complete event go out per pass, so a backlog of
						// five errors takes about five passes.
						if (!service.freezeEvents && !service.eventErrorQueue.isEmpty()) {
							//Error events
							ErrorEvent ev =  (ErrorEvent)service.eventErrorQueue.remove(0);
							service.eventCallbacks.fireErrorEvent(ev);
							//12 = JPOS_ER_CLEAR
							if(ev.getErrorResponse()==12){
								// When the listener answers with clear, pending output and the
								// error state are both dropped. A failure here is only logged, so
								// the thread keeps running.
								try{
									service.clearOutput();								
									service.clearError();
								}catch(JposException error){
									service.mydebug("Clear after error event failed: "+error.getErrorCode()+" "+error.getMessage());
								}
								
							}
						}
						//OutputComplete events
						if (!service.freezeEvents && ! service.outputCompleteEventQueue.isEmpty()) {							
							OutputCompleteEvent oc =  (OutputCompleteEvent)service.outputCompleteEventQueue.remove(0);
							service.eventCallbacks.fireOutputCompleteEvent(oc);
						}
					}
					// An interrupt during this sleep lands in the empty catch and ends the thread.
					sleep(3500);						
				}
			}catch (InterruptedException ex) {
			}	
		}
		
		private asyncMethodHandler (fiscalPrinterService3 service) {
			this.service = service;
		}
	}
	
	
	
	/**
	 * Polling thread that turns printer replies into queued StatusUpdateEvents and fires them one
	 * at a time.
	 */
	private static class eventsStateUpdateHandler extends Thread {
		
		/**
		 * Scratch values for a single pass; only this thread uses them.
		 */
		int tempRec;
		int tempJrn;
		int tempSlp;
		int codeResponse;
		int tempStatus;
		
		final fiscalPrinterService3 service;
		
		public void run() {
			try{
				while (service.readerStatus) {
					codeResponse =  epsonCashUtil3.GetRecJrnStateThread();
					// A negative reply is treated as the printer being unreachable. It skips all
					// paper decoding and only affects power reporting.
					if(codeResponse>=0){
						// Printer state 5 selects the slip station. The raw code is compared
						// before decoding, so codes 3 and then 4 still raise an event even though
						// both decode to 29.
						if(service.printerState == 5){
							tempSlp = service.slipPrinterStatus;
							service.slipPrinterStatus = codeResponse;
							if(tempSlp != service.slipPrinterStatus){
								tempStatus = service.decodeSlpResponse(service.slipPrinterStatus);
								StatusUpdateEvent sue = new StatusUpdateEvent(this,tempStatus);						
								service.eventsStatusUpdateQueue.add(sue);
								service.mydebug("EVENT getRecJrnState: "+tempStatus);
								switch(tempStatus){
								
								case 27:	
									service.mydebug("Status update event: FPTR_SUE_SLP_EMPTY");	
								break;
								case 28:
									service.mydebug("Status update event: FPTR_SUE_SLP_NEAREMPTY");	
								break;
								case 29:
									service.mydebug("Status update event: FPTR_SUE_SLP_PAPEROK");	
								break;
								}
							}
						}					
						else{
							// Any reply outside the nine listed codes leaves both values at -1.
							// Each decoder then returns the status already stored, so no event is
							// queued. For example, code 12 gives journal 1, which decodes to 22,
							// and receipt 2, which decodes to 26.
							tempRec = -1;
							tempJrn = -1;
							// Tens digit: journal condition, units digit: receipt condition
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
							
							}
							
							 tempStatus = service.decodeJrnResponse(tempJrn);
							 // The stored status is updated before the event is queued. Each
							 // change is therefore reported once, not on every later poll.
							 if(tempStatus != service.journalPrinterStatus){
								 StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
								 service.journalPrinterStatus = tempStatus; 
								 service.eventsStatusUpdateQueue.add(sue);	
								 service.mydebug("EVENT getRecJrnState: "+tempStatus);
								 switch(tempStatus){
								 case 21:
									 service.mydebug("Status update event: FPTR_SUE_JRN_EMPTY");	
								 break;
								 case 22:
									 service.mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");	
								 break;
								 case 23:
									 service.mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");	
								 break;
								 }
								 
							 }
							 tempStatus = service.decodeRecResponse(tempRec);
							
							
							if(tempStatus != service.receiptPrinterStatus){
								 StatusUpdateEvent sue = new StatusUpdateEvent(this,tempStatus);
								 service.receiptPrinterStatus = tempStatus; 
								service.eventsStatusUpdateQueue.add(sue);
								service.mydebug("EVENT getRecJrnState: "+tempStatus);
								 switch(tempStatus){
								 case 24:
									 service.mydebug("Status update event: FPTR_SUE_REC_EMPTY");	
								 break;
								 case 25:
									 service.mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");	
								 break;
								 case 26:
									 service.mydebug("Status update event: FPTR_SUE_REC_PAPEROK");	
								 break;
								 
								 }
							}					
						}
						//Handle power reporting
						if(service.powerNotify == 1){
							// Online is reported once per transition. A later failed poll switches
							// the stored state to 2004, which lets the next successful poll report
							// 2001 again.
							if(service.powerPrinterStatus != 2001){
								StatusUpdateEvent sue = new StatusUpdateEvent(this,2001);
								service.powerPrinterStatus = 2001; 
								service.eventsStatusUpdateQueue.add(sue);
								service.powerState = 2001;
								service.mydebug("Status update event: JPOS_SUE_POWER_ONLINE");
							}
						}
						
					}
					else{		
						if(service.powerNotify == 1){
							if(service.powerPrinterStatus != 2004){
								StatusUpdateEvent sue = new StatusUpdateEvent(this,2004);
								service.powerPrinterStatus = 2004; 
								service.eventsStatusUpdateQueue.add(sue);
								service.powerState = 2004;
								service.mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
							}
						}
					}
					
					
					// At most one status event is fired per 3.5 second pass. Events queued in
					// bursts, such as a journal change and a receipt change together, reach the
					// listener on separate passes.
					if(!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty()){
						StatusUpdateEvent sue = (StatusUpdateEvent)service.eventsStatusUpdateQueue.remove(0);
						// A fired status of 2 clears flagWhenIdle before the listener is called.
						if(sue.getStatus() == 2)service.flagWhenIdle = false;
						service.eventCallbacks.fireStatusUpdateEvent(sue);					
					}
					sleep(3500);						
				}
			}catch (InterruptedException ex) {
			}	
		}
		
		private eventsStateUpdateHandler (fiscalPrinterService3 service) {
			this.service = service;
		}
	}
	
	/**
	 * Maps 0, 1 and 2 to 21, 22 and 23. Any other input, including -1, returns the current journal
	 * status, so the caller sees no change.
	 */
	private int decodeJrnResponse(int codeResponse){
		int stateDecod = journalPrinterStatus;
		switch(codeResponse){
		case 0: //FPTR_SUE_JRN_EMPTY
			stateDecod = 21;
			break;
		case 1: //FPTR_SUE_JRN_NEAREMPTY
			stateDecod = 22;
			break;
		case 2: //FPTR_SUE_JRN_PAPEROK
			stateDecod = 23;
			break;
		}
		return stateDecod;
	}
	
	/**
	 * Maps 0, 1 and 2 to 24, 25 and 26. Any other input returns the current receipt status, so the
	 * caller queues no event.
	 */
	private int decodeRecResponse(int codeResponse){
		int stateDecod = receiptPrinterStatus;
		switch(codeResponse){
		case 0: //FPTR_SUE_REC_EMPTY
			stateDecod = 24;
			break;
		case 1: //FPTR_SUE_REC_NEAREMPTY
			stateDecod = 25;
			break;
		case 2: //FPTR_SUE_REC_PAPEROK
			stateDecod = 26;
			break;
		}
		return stateDecod;
	}
	
	/**
	 * Unlike the other two decoders, this defaults to 29 rather than to the stored value. Every
	 * code other than 2 or 6 therefore reads as 29; for example, code 4 gives 29.
	 */
	private int decodeSlpResponse(int codeResponse){
		int stateDecod = 29;
		switch(codeResponse){		
		case 0: //FPTR_SUE_SLP_PAPEROK
			stateDecod = 29;
			break;
		case 6: //FPTR_SUE_SLP_EMPTY
			stateDecod = 27;
			break;
		case 2: //FPTR_SUE_SLP_NEAREMPTY
			stateDecod = 28;	
			break;
		}
		return stateDecod;
	}
	
	/**
	 * A pending print call saved with its arguments. Fields that a constructor does not set keep
	 * the defaults shown: 0 for numbers and "" for strings.
	 */
	private class bufferedPtrObject{
		public int ptrMethod;
		public int ptrState;		
		public String description= "";
		public long amount = 0;
		public long price = 0;
		public long unitPrice = 0;
		public long payment =0;
		public long total = 0;
		public long adjustment = 0;		
		public int vatInfo=0;
		public int quantity=0;
		public int adjustmentType=0;
		public String unitName="";
		public int privateOutId;
		public String asyncPreline = "";
		public String asyncPostLine = "";

		/**
		 * Stores price, quantity, unitPrice, unitName and vatInfo. As in every constructor here,
		 * it takes the service's pending preLine and postLine and resets both to "". Lines set
		 * before a call therefore attach only to the next object built.
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState, String description, long price, int quantity, int vatInfo,long unitPrice, String unitName){
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;	
			this.description = description;
			this.price = price;
			this.quantity = quantity;
			this.unitPrice = unitPrice;
			this.unitName = unitName;
			this.vatInfo = vatInfo;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Stores adjustmentType, description, amount and vatInfo. price and quantity stay 0.
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState, int adjustmentType, String description, long amount, int vatInfo){
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			this.adjustmentType = adjustmentType;
			this.amount = amount;
			this.vatInfo = vatInfo;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		public bufferedPtrObject(int ptrMethod, int ptrState, String description, long amount, int vatInfo){
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;	
			this.description = description;
			this.amount = amount;
			this.vatInfo = vatInfo;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Stores only the amount, plus the pre and post lines taken from the service. description
		 * stays "".
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState, long amount){
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;	
			this.amount = amount;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";

		}	

		public bufferedPtrObject(int ptrMethod, int ptrState, long amount, String description){
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;	
			this.amount = amount;
			this.description = description;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Keeps total and payment separately. amount stays 0.
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState,long total, long payment, String description){
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;	
			this.total = total;
			this.description = description;
			this.payment = payment;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";

		}

		public bufferedPtrObject(int ptrMethod,int ptrState,String description) {
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;	
			this.description = description;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";

		}

		/**
		 * Fills description, amount, quantity, vatInfo, adjustment and adjustmentType together in
		 * one object.
		 */
		public bufferedPtrObject(int ptrMethod,int ptrState,String description, 
				long amount, int quantity, int adjustmentType,
				long adjustment, int vatinfo)
		{
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;	
			this.description = description;
			this.amount = amount;
			this.vatInfo = vatinfo;
			this.quantity = quantity;
			this.adjustment = adjustment;
			this.adjustmentType = adjustmentType;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";

		}	
	}
	
/**
 * Creates only the status-update queue, which the status thread needs. It also re-randomises the
 * shared static OUTPUT_ID.
 */
public fiscalPrinterService3() {
		eventsStatusUpdateQueue = new Vector();		
		Random rn = new Random();
		OUTPUT_ID = Math.abs(rn.nextInt()%1000000);
	}
	
	protected boolean isdebug = false;
	private String debugfilename="";
	private String debugCfilename="";
	String debugfilelength="0";
	/**
	 * Starts at 0 alongside the string form in debugfilelength, which also starts at "0".
	 */
	long ldebuglength=0;
	
	private String trueCodePage = "";
	/**
	 * Starts as "0000" with isFiscalRecNumOk false, so the number is marked as not yet confirmed.
	 */
	private String fiscalRecNumber = "0000";
	private boolean isFiscalRecNumOk = false;
	private boolean rawIoEnabled = false;
	private String fpCountryCode = "";
	private String ejFileName = "";
	private String fiscalLogo = "";
	protected FileOutputStream memoEj = null;
	protected FileOutputStream memoSha = null;
	public static final String PRINTER_MODEL_FPH6000 = "03";
	public static final int FD_NORMAL_INVOICE = 0;
	protected boolean bSha = false;
	private String trailerFileName = "";
	private String driverVersion = "V49";
	private boolean printQuantityIfOne = false;
	private int numDepartment = 99;
	
}
