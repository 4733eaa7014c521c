/*
 * Implements a JavaPOS fiscal printer service on top of DeviceService. It holds the capability
 * flags, device and paper state, and the pending pre/post lines, and it buffers print requests as
 * bufferedPtrObject instances. Two background threads keep it in step with the device, each
 * sleeping 3.5 s per pass. asyncMethodHandler prints buffered requests while async mode is on, and
 * fires queued error and output-complete events. eventsStateUpdateHandler polls paper and power
 * state through epsonCashUtil2, turns it into status codes, queues StatusUpdateEvents and fires
 * them one at a time while events are not frozen. Each loop ends once its controlling flag,
 * asyncMode or readerStatus, turns false.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil2;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Vector;

import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService2 extends epson.DeviceService implements FiscalPrinterService111 {
	/**
	 * Request kinds 1 to 16 are distinct positive codes for bufferedPtrObject.ptrMethod; the two
	 * negative constants below sit outside that range, so they can never be mistaken for a request
	 * kind.
	 */
	private final static int					ASYNC_PTR_RECITEM = 1;
	private final static int					ASYNC_PTR_RECITEMADJUSTMENT = 2;
	private final static int					ASYNC_PTR_RECMESSAGE = 3;
	private final static int					ASYNC_PTR_RECPACKAGEADJUSTMENT = 4;
	private final static int					ASYNC_PTR_RECPACKAGEADJUSTMENTVOID = 5;
	private final static int					ASYNC_PTR_RECREFUND = 6;
	private final static int					ASYNC_PTR_RECREFUNDVOID = 7;
	private final static int					ASYNC_PTR_RECSUBTOTAL = 8;
	private final static int					ASYNC_PTR_RECSUBTOTALADJUSTMENT = 9;
	private final static int					ASYNC_PTR_RECSUBTOTALADJUSTMENTVOID = 10;
	private final static int					ASYNC_PTR_RECTOTAL = 11;
	private final static int					ASYNC_PTR_RECVOID = 12;
	private final static int					ASYNC_PTR_RECVOIDITEM = 13;
	private final static int					ASYNC_PTR_NONFISCAL = 14;
	private final static int					ASYNC_PTR_NOTPAID = 15;


	private final static int					ASYNC_PTR_WRONG_STATE = -14;
	private final static int					ASYNC_PTR_BAD_ITEM_AMOUNT = -19;

	private final static int					ASYNC_PTR_RECITEMVOID = 16;

	public static final int						_FPTR_AC_EUR = 3;

	public static final int						_FPTR_DT_RTC = 4;

	public static final int						_FPTR_RS_RECEIPT = 1;

	public static final int						_FPTR_RT_SALES = 4;

	public static final int						_FPTR_MT_FREE_TEXT = 24;

	public final static int						_FPTR_TT_DAY = 2;
	public final static int						_FPTR_TT_GRAND = 4;

	public final static int						_FPTR_GT_ITEM = 5;
	public final static int						_FPTR_GT_REFUND = 8;
	public final static int						_FPTR_GT_ITEM_VOID = 6;
	public final static int						_FPTR_GT_DISCOUNT = 3;
	public final static int						_FPTR_GT_GROSS = 1;

	public static final int 				_EFPTR_BAD_LENGTH = 222;

	public static final int 				_FPTR_GD_FISCAL_REC = 20;
	public static final int 				_FPTR_GD_FISCAL_REC_VOID = 21;
	public static final int 				_FPTR_GD_NONFISCAL_REC = 24;

	public static final int 				_FPTR_GD_DESCRIPTION_LENGTH = 28;

	public static final int 				_FPTR_MT_EMPTY_LINE = 23;
	public static final int 				_FPTR_RT_REFUND = 7;


	/**
	 * Static, so every instance shares one value, and each new service overwrites it when its
	 * constructor reseeds it.
	 */
	private static int OUTPUT_ID = 100;

	public epsonCashUtil2			_cDU;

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
	private boolean slpEmpty;
	private boolean slpNearEnd;
	private boolean asyncMode;
	private int capPowerReporting;
	private int countryCode;
	private int descriptionLength;
	private int messageLength;
	private int messageLengthReceipt;
	private int numHeaderLines;
	private int numTrailerLines;
	private int numVatRates;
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
	private String predefinedPaymentLines;
	private String reservedWord;
	private int quantityFactor = 1000;
	private int amountFactor = 10000;
	private boolean reWriteReceipt = false;
	private boolean writeNumberOfPieces = false;
	private boolean disableKeyboard = false;
	private boolean endingPaperAlert = false;
	private boolean readerStatus;
	private boolean pollStatus = true;
	/**
	 * Journal and receipt start at 0, which is none of the decoded values 21 to 26, so the first
	 * poll that reads a known code always queues an event for both stations.
	 */
	private int journalPrinterStatus = 0;
	private int receiptPrinterStatus = 0;
	/**
	 * The slip status starts at -1 while raw poll codes are 0 or higher, so the first slip poll
	 * always counts as a change and queues an event.
	 */
	private int slipPrinterStatus = -1;
	/**
	 * 23 and 26 are the same values decodeJrnResponse and decodeRecResponse give for paper OK.
	 */
	private int journalPrinterStatusEnd = 23;
	private int receiptPrinterStatusEnd = 26;
	/**
	 * The constructor creates only eventsStatusUpdateQueue. asyncMethodHandler reads
	 * asyncObjectVector, eventErrorQueue and outputCompleteEventQueue, so they must be assigned
	 * before that thread starts.
	 */
	private Vector asyncObjectVector = null;
	private Vector eventsStatusUpdateQueue = null;
	private Vector eventErrorQueue = null;
	private Vector outputCompleteEventQueue = null;
	private eventsStateUpdateHandler eSU;
	private asyncMethodHandler aMH;

	 /**
	  * A non-static inner class, so each constructor can read and reset the outer preLine and
	  * postLine fields. Each request therefore captures whatever pre/post lines were pending when
	  * it was built.
	  */
	 private class bufferedPtrObject {
		// For all methods
		public int 			ptrMethod;
		public int 			ptrState;
		public String 			description = "";
		public long 			amount = 0;
		public long 			price = 0;
		public long 			unitPrice = 0;
		public long 			payment = 0;
		public long 			total = 0;
		public long 			adjustment = 0;
		public int		 	vatInfo = 0;
		public int 			quantity = 0;
		public int 			adjustmentType = 0;
		public String 			unitName = "";
		public int 			privateOutId;
		public String 			asyncPreline = "";
		public String 			asyncPostLine = "";



		/**
		 * Item variant: description, price, quantity, VAT, unit price and unit name.
		 */
		public bufferedPtrObject(int PtrMethod, int PtrState, String Description, long Price, int Quantity, int VatInfo, long UnitPrice, String UnitName)
		{
			ptrMethod = PtrMethod;
			ptrState = PtrState;
			description = Description;
			price = Price;
			quantity = Quantity;
			unitPrice = UnitPrice;
			unitName = UnitName;
			vatInfo = VatInfo;
			// The lines are copied first and then blanked, so a pending line attaches to exactly
			// one buffered request. Reversing the order would store "" and lose the line.
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Adjustment variant, which carries the adjustment type together with the amount and VAT.
		 */
		public bufferedPtrObject(int PtrMethod, int PtrState, int AdjustmentType, String Description, long Amount, int VatInfo)
		{
			ptrMethod = PtrMethod;
			ptrState = PtrState;
			description = Description;
			adjustmentType = AdjustmentType;
			amount = Amount;
			vatInfo = VatInfo;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		public bufferedPtrObject(int PtrMethod, int PtrState, String Description, long Amount, int VatInfo)
		{
			ptrMethod = PtrMethod;
			ptrState = PtrState;
			description = Description;
			amount = Amount;
			vatInfo = VatInfo;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Amount-only variant; description stays "" and the other numbers stay 0.
		 */
		public bufferedPtrObject(int PtrMethod, int PtrState, long Amount)
		{
			ptrMethod = PtrMethod;
			ptrState = PtrState;
			amount = Amount;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		public bufferedPtrObject(int PtrMethod, int PtrState, long Amount, String Description)
		{
			ptrMethod = PtrMethod;
			ptrState = PtrState;
			amount = Amount;
			description = Description;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Total-and-payment variant, which keeps both the receipt total and the tendered payment.
		 */
		public bufferedPtrObject(int PtrMethod, int PtrState, long Total, long Payment, String Description)
		{
			ptrMethod = PtrMethod;
			ptrState = PtrState;
			total = Total;
			description = Description;
			payment = Payment;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}


		public bufferedPtrObject(int PtrMethod, int PtrState, String Description)
		{
			ptrMethod = PtrMethod;
			ptrState = PtrState;
			description = Description;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Item-with-adjustment variant, which keeps amount, quantity, adjustment type, adjustment
		 * value and VAT together.
		 */
		public bufferedPtrObject(int PtrMethod, int PtrState, String Description, long Amount, int Quantity, int AdjustmentType, long Adjustment, int Vatinfo)
		{
			ptrMethod = PtrMethod;
			ptrState = PtrState;
			description = Description;
			amount = Amount;
			vatInfo = Vatinfo;
			quantity = Quantity;
			adjustment = Adjustment;
			adjustmentType = AdjustmentType;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";

		}


	}


	private int paperWidth = 100;
	private int ZDayTotal = 0;

	private int fixedPaymentLine = 1;

	private boolean duplicateReceipt;
	private boolean checkTotal;

	private String cashPOSID = "xxx";


	/**
	 * Only the status-update queue is created here. The other queues and both handler threads are
	 * left unset.
	 */
	public fiscalPrinterService2() {
		eventsStatusUpdateQueue = new Vector<>();
		Random rn = new Random();
		// nextInt()%1000000 lies in -999999..999999, so the absolute value lies in 0..999999. For
		// example, -1234567 % 1000000 is -234567, which becomes 234567.
		OUTPUT_ID = Math.abs(rn.nextInt()%1000000);

	}


	/**
	 * Cleared when a StatusUpdateEvent with status 2 is fired.
	 */
	private boolean		flagWhenIdle;

	/**
	 * A static nested thread that reaches the service only through its final reference. It
	 * re-reads asyncMode on every pass, so clearing that flag ends the loop after the current
	 * sleep.
	 */
	private static class  asyncMethodHandler extends java.lang.Thread {
		final fiscalPrinterService2	service;


		public void run() {
			try {
				while (service.asyncMode) {
					if (service.deviceEnabled) {
		 
						// asyncMode is checked again because it can change while the thread waits.
						// Buffered output is attempted only when the printer state query returns a
						// positive value, and the queue is left untouched otherwise.
						if (service.asyncMode && !service.asyncObjectVector.isEmpty() && epsonCashUtil2.GetPrinterStateThread()>0) {
			        				service.printBufferedObject();
						}

						// At most one error event is taken per pass, from the head of the queue so
						// events keep their order. While events are frozen they stay queued.
						if (!service.freezeEvents && !service.eventErrorQueue.isEmpty()) {
		
							ErrorEvent ev = (ErrorEvent) service.eventErrorQueue.remove(0);

							service.eventCallbacks.fireErrorEvent(ev);
							// 12: clear response
							if (ev.getErrorResponse() == 12) {
								// Output is cleared first and then the error. A JposException from
								// either call is swallowed so the loop keeps running.
								try {
									service.clearOutput();
									service.clearError();
								} catch (JposException e) {
			        		
								}
							}
						}
		
						// Like error events, output-complete events are fired one per pass in
						// queue order, and only while events are not frozen.
						if (!service.freezeEvents && !service.outputCompleteEventQueue.isEmpty()) {
		
							OutputCompleteEvent oc = (OutputCompleteEvent) service.outputCompleteEventQueue.remove(0);
		
							service.eventCallbacks.fireOutputCompleteEvent(oc);
						}

			 		}
		 
					// Because of this 3500 ms pause, each queue is drained at most once every 3.5
					// s. An interrupt during the sleep exits the loop through the catch below.
					java.lang.Thread.sleep(3500);

		 		}

	 		} catch (InterruptedException e) {
		// do nothing
			}
		}

		private asyncMethodHandler(fiscalPrinterService2 service) {
			this.service = service;
		}

	}

	/**
	 * A separate polling thread that runs while readerStatus is true. Its temp fields are reused
	 * on every pass instead of being local variables.
	 */
	private static class eventsStateUpdateHandler extends java.lang.Thread
	{
		final fiscalPrinterService2	service;
		int codeResponse;
		int tempSlp, tempRec, tempJrn, tempStatus;
	
		public void run() {
			try {
				while (service.readerStatus) {
	
					// A negative response is handled as the printer being offline. A response of
					// zero or more counts as online and carries the paper state.
					codeResponse = epsonCashUtil2.GetRecJrnStateThread();
	
					if (codeResponse >= 0) {
						// each kind of printer has its own handler (5: slip station)
						if (service.printerState == 5) {
							// For the slip station the raw code itself is compared, so an event is
							// queued only when the raw code changes, even if two codes decode to
							// the same status.
							tempSlp = service.slipPrinterStatus;
	
							service.slipPrinterStatus = codeResponse;
							if (tempSlp != service.slipPrinterStatus) {
								// For example, raw 6 decodes to 27 (empty) and raw 2 to 28 (near
								// end). Raw 0, or any code not listed, gives 29 (paper OK).
								tempStatus = service.decodeSlpResponse(service.slipPrinterStatus);
								StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
								service.eventsStatusUpdateQueue.add(sue);
	 
								service.mydebug("EVENT getRecJrnState: " + tempStatus);
	 
								switch (tempStatus) {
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
						else {
							// Both temps start at -1, outside raw 0..2, so an unknown code hits
							// default, neither decode call matches, and no event is raised.
							// Example: code 12 gives journal 1,
							// decoded 22 (near empty), and receipt 2, decoded 26 (paper ok).
							tempRec = -1;
							tempJrn = -1;
	  
							// tens digit: journal, units digit: receipt (0 empty, 1 near empty, 2 paper ok)
							switch (codeResponse) {
								case 0: tempJrn = 0; tempRec = 0; break;
								case 1: tempJrn = 0; tempRec = 1; break;
								case 2: tempJrn = 0; tempRec = 2; break;
								case 10: tempJrn = 1; tempRec = 0; break;
								case 11: tempJrn = 1; tempRec = 1; break;
								case 12: tempJrn = 1; tempRec = 2; break;
								case 20: tempJrn = 2; tempRec = 0; break;
								case 21: tempJrn = 2; tempRec = 1; break;
								case 22: tempJrn = 2; tempRec = 2; break;

								default:
									break;
							}

							// The stored journal status is updated before the event is queued, so
							// the same decoded value on later polls raises nothing.
							tempStatus = service.decodeJrnResponse(tempJrn);
							if (tempStatus != service.journalPrinterStatus) {
								StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
								service.journalPrinterStatus = tempStatus;
								service.eventsStatusUpdateQueue.add(sue);
	
								service.mydebug("EVENT getRecJrnState: " + tempStatus);
	
								switch (tempStatus) {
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

							// Works like the journal step: the decoded receipt status is compared
							// with the stored one, and an event is queued only on a change.
							tempStatus = service.decodeRecResponse(tempRec);
							if (tempStatus != service.receiptPrinterStatus) {
								StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
		 						service.receiptPrinterStatus = tempStatus;
								service.eventsStatusUpdateQueue.add(sue);
	 
								service.mydebug("EVENT getRecJrnState: " + tempStatus);
	 
								switch (tempStatus) {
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
 
						// Only when power notification is set to 1, and only on a change into
						// 2001. Steady online polls queue nothing more; powerPrinterStatus and
						// powerState are both set to 2001.
						if (service.powerNotify == 1 && service.powerPrinterStatus != 2001) {
							StatusUpdateEvent sue = new StatusUpdateEvent(this, 2001);
							service.powerPrinterStatus = 2001;
							service.eventsStatusUpdateQueue.add(sue);
							service.powerState = 2001;
	
							service.mydebug("Status update event: JPOS_SUE_POWER_ONLINE");
						}
	
					}
					else {
						// The offline code 2004 is queued once on the change, under the same
						// powerNotify rule as the online event.
						if (service.powerNotify == 1 && service.powerPrinterStatus != 2004) {
							StatusUpdateEvent sue = new StatusUpdateEvent(this, 2004);
							service.powerPrinterStatus = 2004;
							service.eventsStatusUpdateQueue.add(sue);
							service.powerState = 2004;
	
							service.mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
						}
					}
	
	
					// Only one status event is fired per pass, however many were queued. For
					// example, a first poll that queues journal, receipt and power events needs
					// three passes, about 10.5 s, to fire them all.
					if (!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty()) {
						StatusUpdateEvent sue = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0);
 
						// Status 2 clears flagWhenIdle before the event is delivered to listeners.
						if (sue.getStatus() == 2)
							service.flagWhenIdle = false;
 
						service.eventCallbacks.fireStatusUpdateEvent(sue);
					}
 
					java.lang.Thread.sleep(3500);
 
	 			}
 
			} catch (InterruptedException e) {
		// do nothing
			}	
		}

		private eventsStateUpdateHandler(fiscalPrinterService2 service) {
			this.service = service;
		}

	}

	/**
	 * Raw 0, 1 and 2 map to 21, 22 and 23. Any other input, such as the -1 set for an unknown poll
	 * code, returns the current journalPrinterStatus, so the caller sees no change.
	 */
	private int decodeJrnResponse(int codeResponse) {
		int stateDecod = journalPrinterStatus;
	
		switch (codeResponse) {

			case 0: stateDecod = 21; break;
			case 1: stateDecod = 22; break;
			case 2: stateDecod = 23; break;
	
		}
	
		return stateDecod;
	}

	/**
	 * Raw 0, 1 and 2 map to 24, 25 and 26. Other inputs return the current receiptPrinterStatus,
	 * so no receipt event follows.
	 */
	private int decodeRecResponse(int codeResponse) {
		int stateDecod = receiptPrinterStatus;

		switch (codeResponse) {

			case 0: stateDecod = 24; break;
			case 1: stateDecod = 25; break;
			case 2: stateDecod = 26; break;

		}

		return stateDecod;
	}


	/**
	 * Always returns 27, 28 or 29. The default is 29, so codes other than 2 and 6, such as 1 or 3,
	 * are reported as paper OK.
	 */
	private int decodeSlpResponse(int codeResponse) {
		int stateDecod = 29;

		switch (codeResponse) {

			case 0: stateDecod = 29; break;
			case 2: stateDecod = 28; break;
			case 6: stateDecod = 27; break;


		}	

		return stateDecod;
	}

	private int outputID;

	private int        errorState;

	private int        errorStation;

	private String     errorString;
	private int        errorLevel;
	private int		   errorOutID;

	/**
	 * Starts at 0, matching neither 2001 nor 2004, so with powerNotify at 1 the first poll always
	 * queues a power event.
	 */
	private int        powerPrinterStatus = 0;


	protected FileOutputStream  sigfos = null;
	protected boolean 	debugfileopen = false;
	protected boolean 	isdebug = false;
	private String		debugfilename = "";
	private String		debugCfilename = "";


	String debugfilelength = "0";
	long	ldebuglength = 0;


	private String 	trueCodePage = "";

	private String fiscalRecNumber = "0000";
	private boolean isFiscalRecNumOk = false;

	private boolean 	rawIoEnabled = false;


	private String 	fpCountryCode = "";
	private String 	ejFileName = "";
	private String 	fiscalLogo = "";

	protected FileOutputStream memoEj = null;
	protected FileOutputStream memoSha = null;

	/**
	 * Stored as a String, so the leading zero of "03" is kept when it is compared or sent as text.
	 */
	public static final String PRINTER_MODEL_FPH6000 = "03";

	public final static int FD_NORMAL_INVOICE = 0;


	protected boolean bSha = false;
	private String				trailerFileName = "";
	private String		driverVersion = "V49";
	private boolean printQuantityIfOne = false;

	private int					numDepartment = 99;

	}
