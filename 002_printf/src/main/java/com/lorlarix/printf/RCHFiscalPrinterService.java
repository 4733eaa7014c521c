/*
 * Implements the JavaPOS FiscalPrinterService113 contract by checking each call against local
 * state and then delegating device work to an RCHFiscalPrinter. The JposEntry constructor reads
 * connection settings and a log path. open() connects and seeds the state, and claim() plus
 * setDeviceEnabled() complete the readiness that isReady() tests. The printerState field uses
 * JavaPOS values: beginFiscalReceipt moves monitor (1) to fiscal receipt (2), item, refund,
 * adjustment and subtotal calls require 2, printRecTotal and printRecNotPaid move on to 3 or 4,
 * and endFiscalReceipt returns to 1, while beginNonFiscal and endNonFiscal use 9. Printer calls
 * return int codes that checkPrinterError turns into JposExceptions, and most IOExceptions are
 * printed and not rethrown.
 */
package com.lorlarix.printf;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService113;

public class RCHFiscalPrinterService  implements FiscalPrinterService113 {
	/**
	 * Configuration entry supplied by the JavaPOS loader; it stays null when the no-argument
	 * constructor is used.
	 */
	private JposEntry entry = null;
	/**
	 * Device-level object that every print, status and capability query goes through; it is
	 * created only in the JposEntry constructor, so the no-argument constructor leaves it null.
	 */
	private RCHFiscalPrinter printer;
	private ConnectionParameters connectionParameters;

	/**
	 * claimed and deviceEnabled are set by claim() and setDeviceEnabled(), and both are cleared by
	 * release() and close(); isReady() needs both true.
	 */
	private boolean claimed = false;
	private boolean deviceEnabled = false;
	/**
	 * JavaPOS device state: 1 (closed) until open() succeeds and sets 2 (idle); close() puts it
	 * back to 1.
	 */
	private int state = 1;
	private String physicalDeviceName = "RCH Print!F";
	private String deviceServiceDescription = "A javaPOS service of a fiscal printer "
			+ "RCH Print!F";
	/**
	 * Comma-separated names checked by printRecTotal when CapPredefinedPaymentLines is set;
	 * printRecTotal also maps these four names to payment types 1 to 4.
	 */
	private String predefinedPaymentLines = "CONTANTI,CREDITI,ASSEGNI,EFT";
	private boolean freezeEvents;
	private int countryCode;
	/**
	 * JavaPOS printer state for the current document: 1 monitor, 2 fiscal receipt, 3 receipt
	 * total, 4 receipt ending, 9 non-fiscal.
	 */
	private int printerState = 1;
	/**
	 * Set by a successful printRecTotal and cleared by open() and printZReport; setDate and
	 * setVatTable refuse to run while it is true.
	 */
	private boolean dayOpened;
	/**
	 * Running sum of the payments in the current receipt, compared against the total in
	 * printRecTotal; beginFiscalReceipt and open() reset it to 0.
	 */
	private long totalPaid = 0L;
	/**
	 * True once a receipt ends without being voided; printDuplicateReceipt returns without
	 * printing while it is false.
	 */
	private boolean duplicateReceipt;
	/**
	 * Returned unchanged by getActualCurrency; setCurrency throws, so nothing in this class
	 * changes it.
	 */
	private int actualCurrency = 3;
	/**
	 * Set by printRecVoid so that endFiscalReceipt skips the printer call and leaves
	 * duplicateReceipt as it was.
	 */
	private boolean voided = false;
	/**
	 * Selects the branch taken by getTotalizer; setTotalizerType stores any value, and values
	 * outside 1 to 4 only fail when getTotalizer runs.
	 */
	private int totalizerType = 4;
	/**
	 * setFiscalReceiptStation always writes 1 here, and printNormal refuses any other value.
	 */
	private int fiscalReceiptStation = 1;
	private boolean unusedFlag = false;
	/**
	 * Created in the JposEntry constructor from the Log property; open(), directIO, printRecTotal,
	 * resetPrinter and getDate write to it.
	 */
	private TraceLog traceLog = null;

	public RCHFiscalPrinterService() {
	}

	/**
	 * Builds the connection settings from the entry's ipAddress, ipPort, ConnType and ComPort
	 * properties. ipPort must be stored as an Integer for the cast to succeed. The printer object
	 * is created here but not connected; open() does that.
	 */
	public RCHFiscalPrinterService(JposEntry entry) {
		this.entry = entry;
		this.entry.getLogicalName();
		ConnectionParameters connPars = new ConnectionParameters();
		connPars.setIpAddress((String) this.entry.getPropertyValue("ipAddress"));
		connPars.setIpPort((Integer) this.entry.getPropertyValue("ipPort"));
		connPars.setConnectionType((String) this.entry.getPropertyValue("ConnType"));
		connPars.setPortName((String) this.entry.getPropertyValue("ComPort"));
		this.connectionParameters = connPars;
		// The version banner goes both to standard output and to the trace log created below.
		String ver = "RCH Printf driver ver. 1.0.0 18/10/2012";
		System.out.println("------------------------------------------");
		System.out.println(ver);
		System.out.println("------------------------------------------\r\n");
		// The Log property is handed to TraceLog as read, with no check for a missing value.
		String logPath = (String)this.entry.getPropertyValue("Log");
		traceLog = new TraceLog(logPath);
		traceLog.doLog(ver);
		// The printer receives the same ConnectionParameters object built above, and the trace log
		// is then assigned to the printer's a field.
		printer = new RCHFiscalPrinter(this.connectionParameters);
		printer.a = traceLog;

	}
 
	// The device must be open (idle), claimed and enabled
	private boolean isReady() {
		// open() sets state 2, claim() sets claimed, and setDeviceEnabled(true) sets
		// deviceEnabled; release() and close() undo the last two, so after either call the device
		// must be claimed and enabled again.
		if (this.state == 2 && this.claimed && this.deviceEnabled) {
			return true;
		}
		return false;
	}

	@Override
	public void beginFiscalDocument(int arg0) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void beginFiscalReceipt(boolean arg0) {
		// No command is sent to the printer here; the receipt is opened only locally, by moving
		// printerState from 1 to 2.
		if (!isReady()) {
			throw new JposException(106,
					"Open_Claimed_Enabled / BeginFiscalReceipt in wrong state");
		}

		if (this.printerState != 1) {
			throw new jpos.JposException(114, 207, "Invalid printer state");
		}
		// Clearing the flag means a duplicate can be printed only for a receipt that has ended
		// since this call.
		this.duplicateReceipt = false;

		this.printerState = 2;
		// totalPaid and voided restart here, so printRecTotal's sums and endFiscalReceipt's branch
		// see only this receipt.
		this.totalPaid = 0L;
		this.voided = false;
	}

	@Override
	public void beginFixedOutput(int arg0, int arg1) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void beginInsertion(int arg0) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void beginItemList(int arg0) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void beginNonFiscal() {
		// The checks run in the order readiness, capability, state, so a device that is not
		// enabled reports WRONG_STATE (114/207) before a missing capability can report ILLEGAL
		// (106).
		if (!isReady()) {
			throw new jpos.JposException(114, 207,
			"not open/claimed/enabled");
		}
		if (!getCapNonFiscalMode()) {
			throw new jpos.JposException(106, "beginNonFiscal not allowed");
		}
		if (this.printerState != 1) {
			throw new jpos.JposException(114, 207, "Invalid printer state");
		}
		try {
			this.printer.beginNonFiscal();
			// printerState becomes 9 only when the printer call does not throw; after an
			// IOException it stays 1 and no exception reaches the caller.
			this.printerState = 9;
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}

	@Override
	public void beginRemoval(int arg0) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void beginTraining() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void clearError() {
		// Unlike the receipt calls, clearError ignores printerState; it needs only isReady() and
		// sends the printer's clear command.
		if (!isReady()) {
			throw new jpos.JposException(106, "clearError in wrong state.");
		}
		try {
			this.printer.sendClearCmd();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearOutput() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void endFiscalDocument() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void endFiscalReceipt(boolean arg0) {
		// State 4 is reached through printRecTotal, printRecNotPaid or printRecRefundVoid when the
		// printer status is not 2, or through printRecVoid.
		if (!isReady()) {
			throw new jpos.JposException(106, "EndFiscalReceipt in wrong state");
		}
		if (this.printerState != 4) {  
			throw new jpos.JposException(106, "EndFiscalReceipt in wrong state");
		}
		// For a receipt that was not voided, the printer's endNonFiscal is called and a duplicate
		// becomes available. For a voided one printRecVoid has already cancelled it, so no printer
		// command is sent.
		if (!voided) {
			try {
				this.printer.endNonFiscal();
			} catch (IOException e) {
				e.printStackTrace();
				// An I/O failure is reported as JPOS_E_FAILURE (111) before the state changes, so
				// printerState stays 4 and a later endFiscalReceipt passes the state check again.
				throw new jpos.JposException(111, "endFiscalReceipt failed", e);
			} 
			this.duplicateReceipt  = true;
		}
		// Both branches end in monitor state 1 with voided cleared, ready for the next
		// beginFiscalReceipt.
		voided = false;
		this.printerState = 1;		
	}

	@Override
	public void endFixedOutput() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void endInsertion() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void endItemList() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void endNonFiscal() {
		// The capability is read from the printer field directly; getCapNonFiscalMode returns the
		// same field.
		if (!isReady()) {
			throw new jpos.JposException(106, "endNonFiscal in wrong state");
		}
		if (!this.printer.CapNonFiscalMode) {
			throw new jpos.JposException(106, "endNonFiscal not allowed");
		}
		if (this.printerState != 9) {
			throw new jpos.JposException(106, "EndNonFiscal in wrong state");
		}
		try {
			this.printer.endNonFiscal();
			// The state returns to 1 only if the printer call succeeds; after an IOException it
			// stays 9 and the caller sees no exception.
			this.printerState = 1;
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}

	@Override
	public void endRemoval() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void endTraining() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	/**
	 * Both spellings of the decimal-places property report 2.
	 */
	@Override
	public int getAmountDecimalPlaces() { 
		return 2;
	}

	@Override
	public int getAmountDecimalPlace() {
		return 2;
	}

	@Override
	public boolean getAsyncMode() {
		return false;
	}

	/**
	 * This and every other Cap getter in this class returns a field of the printer object as it is
	 * at call time. The adjustment and payment methods consult these values, so the printer
	 * decides which branches are allowed.
	 */
	@Override
	public int getCapPowerReporting() {
		return this.printer.CapPowerReporting;
	}

	@Override
	public int getPowerNotify() {
		return 0;
	}

	/**
	 * Reports 2001 (JPOS_PS_ONLINE) without querying the device.
	 */
	@Override
	public int getPowerState() {
		return 2001;
	}

	@Override
	public boolean getCapAdditionalLines() {
		return this.printer.CapAdditionalLines;
	}

	@Override
	public boolean getCapAmountAdjustment() {
		return this.printer.CapAmountAdjustment;
	}

	@Override
	public boolean getCapAmountNotPaid() {
		return this.printer.CapAmountNotPaid;
	}

	@Override
	public boolean getCapCheckTotal() {
		return this.printer.CapCheckTotal;
	}

	@Override
	public boolean getCapCoverSensor() {
		return this.printer.CapCoverSensor;
	}

	@Override
	public boolean getCapDoubleWidth() {
		return this.printer.CapDoubleWidth;
	}

	@Override
	public boolean getCapDuplicateReceipt() {
		return this.printer.CapDuplicateReceipt;
	}

	@Override
	public boolean getCapFixedOutput() {
		return this.printer.CapFixedOutput;
	}

	@Override
	public boolean getCapHasVatTable() {
		return this.printer.CapHasVatTable;
	}

	@Override
	public boolean getCapIndependentHeader() {
		return this.printer.CapIndependentHeader;
	}

	@Override
	public boolean getCapItemList() {
		return this.printer.CapItemList;
	}

	@Override
	public boolean getCapJrnEmptySensor() {
		return this.printer.CapJrnEmptySensor;
	}

	@Override
	public boolean getCapJrnNearEndSensor() {
		return this.printer.CapJrnNearEndSensor;
	}

	@Override
	public boolean getCapJrnPresent() {
		return this.printer.CapJrnPresent;
	}

	@Override
	public boolean getCapNonFiscalMode() {
		return this.printer.CapNonFiscalMode;
	}

	@Override
	public boolean getCapOrderAdjustmentFirst() {
		return this.printer.CapOrderAdjustmentFirst;
	}

	@Override
	public boolean getCapPercentAdjustment() {
		return this.printer.CapPercentAdjustment;
	}

	@Override
	public boolean getCapPositiveAdjustment() {
		return this.printer.CapPositiveAdjustment;
	}

	@Override
	public boolean getCapPowerLossReport() {
		return this.printer.CapPowerLossReport;
	}

	@Override
	public boolean getCapPredefinedPaymentLines() {
		return this.printer.CapPredefinedPaymentLines;
	}

	@Override
	public boolean getCapRecEmptySensor() {
		return this.printer.CapRecEmptySensor;
	}

	@Override
	public boolean getCapRecNearEndSensor() {
		return this.printer.CapRecNearEndSensor;
	}

	@Override
	public boolean getCapRecPresent() {
		return this.printer.CapRecPresent;
	}

	@Override
	public boolean getCapReceiptNotPaid() {
		return this.printer.CapReceiptNotPaid;
	}

	@Override
	public boolean getCapRemainingFiscalMemory() {
		return this.printer.CapRemainingFiscalMemory;
	}

	@Override
	public boolean getCapReservedWord() {
		return this.printer.CapReservedWord;
	}

	@Override
	public boolean getCapSetHeader() {
		return this.printer.CapSetHeader;
	}

	@Override
	public boolean getCapSetPOSID() {
		return this.printer.CapSetPOSID;
	}

	@Override
	public boolean getCapSetStoreFiscalID() {
		return this.printer.CapSetStoreFiscalID;
	}

	@Override
	public boolean getCapSetTrailer() {
		return this.printer.CapSetTrailer;
	}

	@Override
	public boolean getCapSetVatTable() {
		return this.printer.CapSetVatTable;
	}

	@Override
	public boolean getCapSlpEmptySensor() {
		return this.printer.CapSlpEmptySensor;
	}

	@Override
	public boolean getCapSlpFiscalDocument() {
		return this.printer.CapSlpFiscalDocument;
	}

	@Override
	public boolean getCapSlpFullSlip() {
		return this.printer.CapSlpFullSlip;
	}

	@Override
	public boolean getCapSlpNearEndSensor() {
		return this.printer.CapSlpNearEndSensor;
	}

	@Override
	public boolean getCapSlpPresent() {
		return this.printer.CapSlpPresent;
	}

	@Override
	public boolean getCapSlpValidation() {
		return this.printer.CapSlpValidation;
	}

	@Override
	public boolean getCapSubAmountAdjustment() {
		return this.printer.CapSubAmountAdjustment;
	}

	@Override
	public boolean getCapSubPercentAdjustment() {
		return this.printer.CapSubPercentAdjustment;
	}

	@Override
	public boolean getCapSubtotal() {
		return this.printer.CapSubtotal;
	}

	@Override
	public boolean getCapTrainingMode() {
		return this.printer.CapTrainingMode;
	}

	@Override
	public boolean getCapValidateJournal() {
		return this.printer.CapValidateJournal;
	}

	@Override
	public boolean getCapXReport() {
		return this.printer.CapXReport;
	}

	@Override
	public boolean getCheckTotal() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	/**
	 * 0 until open() sets it to 8.
	 */
	@Override
	public int getCountryCode() {
		return this.countryCode;
	}

	@Override
	public boolean getCoverOpen() {
		return false;
	}

	/**
	 * Every description check in this class measures against this 20-character limit, and getData
	 * id 28 returns it as text.
	 */
	@Override
	public int getDescriptionLength() {
		return 20;
	}

	@Override
	public boolean getDuplicateReceipt() {
		return this.duplicateReceipt;
	}

	/**
	 * Limit used only by printRecMessage; longer messages are refused with BAD_ITEM_DESCRIPTION
	 * (114/215).
	 */
	@Override
	public int getMessageLength() {
		return 25;
	}

	@Override
	public int getNumTrailerLines() {
		return 0;
	}

	@Override
	public boolean getJrnEmpty() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public boolean getJrnNearEnd() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public int getNumHeaderLines() {
		return 0;
	}

	@Override
	public int getNumVatRates() {
		return 0;
	}

	@Override
	public String getPredefinedPaymentLines() {
		return this.predefinedPaymentLines;
	}

	@Override
	public int getPrinterState() {
		return this.printerState;
	}

	@Override
	public int getQuantityDecimalPlaces() {
		return 0;
	}

	@Override
	public int getQuantityLength() {
		return 6;
	}

	@Override
	public boolean getRecEmpty() {
		return false;
	}

	@Override
	public boolean getRecNearEnd() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public int getRemainingFiscalMemory() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public String getReservedWord() {
		return "TOTALE";
	}

	@Override
	public int getSlipSelection() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public boolean getSlpEmpty() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public boolean getSlpNearEnd() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public boolean getTrainingModeActive() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void printDuplicateReceipt() {
		if(!isReady())
			throw new JposException(114, 207, "Invalid printer state");

		if(!getCapDuplicateReceipt())
			throw new JposException(106, "The method or operation is not implemented.");

		// Returns quietly when no receipt has ended since the last beginFiscalReceipt or open(),
		// unless setDuplicateReceipt(true) was called.
		if(!duplicateReceipt) return; 

		// r starts at 0 and stays 0 if the printer call throws, so an I/O failure passes
		// checkPrinterError without any exception; the other printer calls that keep the
		// IOException here follow the same pattern.
		int r = 0;
		try {
			r = printer.printDuplicate();
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);
	}

	@Override
	public void printFiscalDocumentLine(String arg0) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void printFixedOutput(int arg0, int arg1, String arg2) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	/**
	 * Works only inside a non-fiscal document (state 9) opened by beginNonFiscal. The station
	 * argument is not passed on; only data is sent to the printer.
	 */
	@Override
	public void printNormal(int station, String data) {
		int r = 0;
		if(!isReady())
			throw new JposException(106, "Open_Claimed_Enabled / BeginFiscalReceipt in wrong state");
		if(getFiscalReceiptStation() != 1)
			throw new JposException(106, "PrintNormal illegal printer station");
		if(!(printerState == 9))
			throw new JposException(106, "PrintNormal illegal state");

		try {
			r = printer.printNormal(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		checkPrinterError(r);
	}

	@Override
	public void printPeriodicTotalsReport(String arg0, String arg1) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void printPowerLossReport() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void printRecCash(long arg0) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void printRecItem(String description, long price, int quantity,
			int vatInfo, long unitPrice, String unitName) {
		// Checks printerState only, not isReady(), so the receipt opened by beginFiscalReceipt is
		// what gates this call.
		if(!(printerState == 2))
			throw new JposException(114, 207, "Invalid printer state");

		// A null description and one over 20 characters are both refused with BAD_ITEM_DESCRIPTION
		// (215).
		if(description == null || description.length() > getDescriptionLength())
			throw new JposException(114, 215);
		if(price < 0L)
			throw new JposException(114, 218, "The price is less than 0");
		if(unitPrice < 0L)
			throw new JposException(114, 218, "The unitPrice is less than 0");

		// vatInfo is accepted from 0 to 99, whatever the message text says.
		if(vatInfo < 0 || vatInfo > 99)
			throw new JposException(114, 217, "The rate is from 0 to 6");


		// Send the unit price when the quantity is greater than one
		if(quantity > 1) {
			if (unitPrice > 0L)
				price = unitPrice;
			else {
				// With no unit price, an evenly divisible total is split: price 900, quantity 3
				// sends 300 with quantity 3. Price 1000, quantity 3 leaves a remainder, so
				// quantity becomes 1 and 1000 is sent. A quantity of 1 or less skips this block,
				// so there is no division by zero.
				if (price % quantity == 0) {
					price /= quantity;
				} else {
					quantity = 1;
				}
			}
		}
		int r = 0;
		try {
			// unitPrice is still passed as given, even when it has already replaced price.
			r = printer.printItem(description, price, quantity, vatInfo, unitPrice, unitName);
		} catch (IOException e) { 
			e.printStackTrace();
			// An I/O failure here is rethrown as JPOS_E_FAILURE (111) rather than being swallowed.
			throw new jpos.JposException(111, "printRecItem failed", e);
		}
		checkPrinterError(r);		
	}

	@Override
	public void printRecItemAdjustment(int adjustmentType, String description,
			long amount, int vatInfo) {
		if(!isReady())
			throw new JposException(114, 207, "Invalid printer state");

		if(printerState != 2)
			throw new JposException(114, 207);

		if(description.length() > getDescriptionLength())
			throw new JposException(114, 215);

		if(amount < 0L)
			throw new JposException(114, 218, "The price is less than 0");

		if(vatInfo < 0 || vatInfo > 99)
			throw new JposException(114, 217, "The rate is from 0 to 6");

		// Only the six JavaPOS adjustment types 1 to 6 are accepted; anything else gives ILLEGAL
		// before any capability is checked.
		if(adjustmentType <= 0 || adjustmentType > 6)
			throw new JposException(106, "adjustmentType not valid");

		// Types 1, 2 and 5 are amount adjustments gated by CapAmountAdjustment, and types 3, 4 and
		// 6 are percentage adjustments gated by CapPercentAdjustment, each refused with ILLEGAL
		// (106) when the capability is false.
		switch(adjustmentType) {
		case 1:
			if(!getCapAmountAdjustment())
				throw new JposException(106);
			break;
		case 2:
			if(!getCapAmountAdjustment())
				throw new JposException(106);
			break;
		case 3:
			if(!getCapPercentAdjustment())
				throw new JposException(106);
			break;
		case 4:
			if(!getCapPercentAdjustment())
				throw new JposException(106);
			break;
		case 5:
			if(!getCapAmountAdjustment())
				throw new JposException(106);
			break;
		case 6:
			if(!getCapPercentAdjustment())
				throw new JposException(106);
			break;
		default:
			throw new JposException(106);
		}
		int r = 0;
		try {
			r = printer.printRecItemAdjustment(adjustmentType, description, amount, vatInfo);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);
	}

	@Override
	public void printRecItemAdjustmentVoid(int adjustmentType,
			String description, long amount, int vatInfo) {
		// The validation matches printRecItemAdjustment step for step, so a void is accepted
		// exactly when the matching adjustment would be.
		if(!isReady())
			throw new JposException(114, 207, "Invalid printer state");

		if(printerState != 2)
			throw new JposException(114, 207);

		if(description.length() > getDescriptionLength())
			throw new JposException(114, 215);

		if(amount < 0L)
			throw new JposException(114, 218, "The price is less than 0");

		if(vatInfo < 0 || vatInfo > 99)
			throw new JposException(114, 217, "The rate is from 0 to 6");

		if(adjustmentType <= 0 || adjustmentType > 6)
			throw new JposException(106, "adjustmentType not valid");

		switch(adjustmentType) {
		case 1:
			if(!getCapAmountAdjustment())
				throw new JposException(106);
			break;
		case 2:
			if(!getCapAmountAdjustment())
				throw new JposException(106);
			break;
		case 3:
			if(!getCapPercentAdjustment())
				throw new JposException(106);
			break;
		case 4:
			if(!getCapPercentAdjustment())
				throw new JposException(106);
			break;
		case 5:
			if(!getCapAmountAdjustment())
				throw new JposException(106);
			break;
		case 6:
			if(!getCapPercentAdjustment())
				throw new JposException(106);
			break;
		default:
			throw new JposException(106);
		}
		int r = 0;
		try {
			r = printer.printRecItemAdjustmentVoid(adjustmentType, description, amount, vatInfo);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);
	}

	@Override
	public void printRecItemFuel(String descript, long price, int quantity, int vatInfo,
			long unitPrice, String unitName, long specialTax, String specialTaxName) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void printRecItemFuelVoid(String arg0, long arg1, int arg2, long arg3) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void printRecItemRefund(String description, long amount,
			int quantity, int vatInfo, long unitAmount, String unitName) {
		// quantity and unitAmount go to the printer's resoItem unchecked; only the description,
		// amount and VAT range are validated.
		if(!isReady())
			throw new JposException(114, 207, "Invalid printer state");

		if(!(printerState == 2))
			throw new JposException(114, 207, "Invalid printer state");

		if(description.length() > getDescriptionLength())
			throw new JposException(114, 215);
		if(amount < 0L)
			throw new JposException(114, 218, "The price is less than 0");

		if(vatInfo < 0 || vatInfo > 99)
			throw new JposException(114, 217, "The rate is from 0 to 6");

		int r = 0;
		try {
			r = printer.resoItem(description, amount, quantity,
	                                     vatInfo, unitAmount, unitName);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);		
	}

	@Override
	public void printRecItemRefundVoid(String descript, long amount,
			int quantity, int vatInfo, long unitAmount, String unitName) {
		// Same checks as printRecItemRefund, with the arguments forwarded to resoItemVoid.
		if(!isReady())
			throw new JposException(114, 207, "Invalid printer state");

		if(!(printerState == 2))
			throw new JposException(114, 207, "Invalid printer state");

		if(descript.length() > getDescriptionLength())
			throw new JposException(114, 215);
		if(amount < 0L)
			throw new JposException(114, 218, "The price is less than 0");

		if(vatInfo < 0 || vatInfo > 99)
			throw new JposException(114, 217, "The rate is from 0 to 6");

		int r = 0;
		try {
			r = printer.resoItemVoid(descript, amount, quantity,
	                                         vatInfo, unitAmount, unitName);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);		
	}

	@Override
	public void printRecItemVoid(String description, long price, int quantity,
			int vatInfo, long unitPrice, String unitName) {
		// Like printRecItem, this checks printerState but not isReady().
		if(printerState != 2)
			throw new JposException(114, 207, "Invalid printer state");

		// A zero quantity is treated as 1 and a negative one is refused with BAD_ITEM_QUANTITY
		// (213).
		if(quantity == 0)
			quantity = 1;
		if(quantity < 0)
			throw new JposException(114, 213);

		if(description == null || description.length() > getDescriptionLength())
			throw new JposException(114, 215);
		// The price must be strictly positive here, while printRecItem accepts 0.
		if(price <= 0L)
			throw new JposException(114, 218, "The price is less than 0");
		if(unitPrice < 0L)
			throw new JposException(114, 218, "The unitPrice is less than 0");

		if(vatInfo < 0 || vatInfo > 99)
			throw new JposException(114, 217, "The rate is from 0 to 6");

		int r = 0;
		try {
			r = printer.printItemVoid(description, price, quantity, vatInfo,
	                                          unitPrice, unitName);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);		
	} 

	@Override
	public void printRecMessage(String message) {

		// No printerState check, so this works in any state once ready; printRecVoid relies on
		// that to print its reason mid-receipt.
		if(!isReady())
			throw new JposException(114, 207, "Invalid printer state");

		if(message.length() > getMessageLength())
			throw new JposException(114, 215);
		// An empty message is sent as a single space, so the printer always receives at least one
		// character.
		if (message.length() == 0) 
			message = " ";

		int r = 0;
		try {
			r = printer.printMessage(message);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);
	}

	@Override
	public void printRecNotPaid(String description, long amount) {
		if(!isReady())
			throw new JposException(114, 207, "Invalid printer state");

		// Allowed both while items are being entered (2) and after a partial payment (3).
		if (printerState != 2 && 
				printerState != 3)
			throw new JposException(114, 207, "Invalid printer state");

		if(description.length() > getDescriptionLength())
			throw new JposException(114, 215);
		if(amount < 0L)
			throw new JposException(114, 218, "The price is less than 0");

		int r = 0;
		try {
			r = printer.recNotPaid(description, amount);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		// The same four codes checkPrinterError handles are mapped here, and on any other result
		// the new state comes from the printer's status.
		switch (r) {
		case 201:
			throw new JposException(201);
		case 202: 
			throw new JposException(202);
		case 203:
			throw new JposException(203);
		case 113: 
			throw new JposException(113);
		default:
			int st = 0;
			try {
				st = this.printer.getPrinterStatus();
			} catch (IOException e) { 
				e.printStackTrace();
			}
			// Printer status 2 gives state 3, so more payments may follow; any other status,
			// including the 0 left by a failed read, gives state 4.
			if (st == 2) {
				this.printerState = 3;
			} else {
				this.printerState = 4;
			}

			return;
		} 
	}

	@Override
	public void printRecPackageAdjustVoid(int arg0, String arg1) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void printRecPackageAdjustment(int arg0, String arg1, String arg2) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void printRecRefund(String descript, long amount, int vatInfo) {
		if(!isReady())
			throw new JposException(114, 207, "Invalid printer state");

		if(!(printerState == 2))
			throw new JposException(114, 207, "Invalid printer state");

		if(descript.length() > getDescriptionLength())
			throw new JposException(114, 215);
		if(amount < 0L)
			throw new JposException(114, 218, "The price is less than 0");

		if(vatInfo < 0 || vatInfo > 99)
			throw new JposException(114, 217, "The rate is from 0 to 6");

		int r = 0;
		try {
			// Validation matches printRecItemRefund but without quantity; the amount and VAT index
			// go to resoValore.
			r = printer.resoValore(descript, amount, vatInfo);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);		
	}

	@Override
	public void printRecRefundVoid(String descript, long amount, int vatInfo) {
		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		if(!(printerState == 2))
			throw new jpos.JposException(114, 207, "Invalid printer state");

		if(descript.length() > getDescriptionLength())
			throw new jpos.JposException(114, 215);

		if(amount < 0L)
			throw new jpos.JposException(114, 218, "The price is less than 0");

		if(vatInfo < 0 || vatInfo > 99)
			throw new jpos.JposException(114, 217, "The rate is from 0 to 6");

		int r = 0;
		try {
			r = printer.resoVoid(descript, amount, vatInfo);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);

		// After the printer accepts the void, the state leaves 2: status 2 gives 3, anything else
		// gives 4, so later item calls are refused until the receipt moves on.
		int st = 0;
		try {
			st = this.printer.getPrinterStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (st == 2) {
			this.printerState = 3;
		} else {
			this.printerState = 4;
		}
	}

	@Override
	public void printRecSubtotal(long arg0) {
		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		if(!(printerState == 2))
			throw new jpos.JposException(114, 207, "Invalid printer state");

		// The value is sent to subTotale as given; 0 is accepted.
		if(arg0 < 0L)
			throw new jpos.JposException(114, 218, "The price is less than 0");

		int r = 0;
		try {
			r = printer.subTotale(arg0);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);		
	}

	@Override
	public void printRecSubtotalAdjustVoid(int adjustmentType, long amount) {
		// subTotale(0) is sent before any check, so it reaches the printer even when the call is
		// then refused.
		try {
			printer.subTotale(0L);
		} catch (IOException e) { 
			e.printStackTrace();
		}

		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		if(printerState != 2)
			throw new jpos.JposException(114, 207, "Invalid printer state");

		if(amount < 0L)
			throw new jpos.JposException(114, 218, "The price is less than 0");

		if(adjustmentType <= 0 || adjustmentType > 6)
			throw new jpos.JposException(106, "adjustmentType not valid");

		// Capability gating is the same as for item adjustments: types 1, 2, 5 need
		// CapAmountAdjustment and types 3, 4, 6 need CapPercentAdjustment.
		switch(adjustmentType) {
		case 1:
			if(!getCapAmountAdjustment())
				throw new jpos.JposException(106);
			break;
		case 2:
			if(!getCapAmountAdjustment())
				throw new jpos.JposException(106);
			break;
		case 3:
			if(!getCapPercentAdjustment())
				throw new jpos.JposException(106);
			break;
		case 4:
			if(!getCapPercentAdjustment())
				throw new jpos.JposException(106);
			break;
		case 5:
			if(!getCapAmountAdjustment())
				throw new jpos.JposException(106);
			break;
		case 6:
			if(!getCapPercentAdjustment())
				throw new jpos.JposException(106);
			break;
		default:
			throw new jpos.JposException(106);
		}
		int r = 0;
		try {
			r = printer.subTotalAdjustVoid(adjustmentType, amount);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);
	}

	@Override
	public void printRecSubtotalAdjustment(int adjustmentType,
			String description, long amount) {
		// As in printRecSubtotalAdjustVoid, subTotale(0) is sent first; the description check
		// follows the amount check.
		try {
			printer.subTotale(0L);
		} catch (IOException e) { 
			e.printStackTrace();
		}

		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		if(printerState != 2)
			throw new jpos.JposException(114, 207, "Invalid printer state");

		if(amount < 0L)
			throw new jpos.JposException(114, 218, "The price is less than 0");

		if(description.length() > getDescriptionLength())
			throw new jpos.JposException(114, 215);

		if(adjustmentType <= 0 || adjustmentType > 6)
			throw new jpos.JposException(106, "adjustmentType not valid");

		switch(adjustmentType) {
		case 1:
			if(!getCapAmountAdjustment())
				throw new jpos.JposException(106);
			break;
		case 2:
			if(!getCapAmountAdjustment())
				throw new jpos.JposException(106);
			break;
		case 3:
			if(!getCapPercentAdjustment())
				throw new jpos.JposException(106);
			break;
		case 4:
			if(!getCapPercentAdjustment())
				throw new jpos.JposException(106);
			break;
		case 5:
			if(!getCapAmountAdjustment())
				throw new jpos.JposException(106);
			break;
		case 6:
			if(!getCapPercentAdjustment())
				throw new jpos.JposException(106);
			break;
		default:
			throw new jpos.JposException(106);
		}
		int r = 0;
		try {
			r = printer.subTotalAdjustment(adjustmentType, description, amount);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		checkPrinterError(r);		
	}

	@Override
	public void printRecTaxID(String arg0) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void printRecTotal(long total, long payment, String paymentDesc) {
		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		// A zero payment returns right after isReady() with printerState set to 2, before the
		// state and amount checks and without contacting the printer.
		if(payment == 0L) 
		{
			this.printerState = 2;
			return;
		}

		if (printerState != 2 && 
				printerState != 3)
			throw new jpos.JposException(114, 207, "Wrong state");

		if(total < 0L)
			throw new jpos.JposException(114, 214,
					"Total is invalid " + total);

		if(payment < 0L)
			throw new jpos.JposException(114, 214,
					"Payment is invalid " + payment);

		// With predefined lines enabled, paymentDesc must equal one of the listed names exactly,
		// case included; StringTokenizer drops empty tokens, so ",," adds no blank entry.
		if(getCapPredefinedPaymentLines()) {

			StringTokenizer st = new StringTokenizer(
					predefinedPaymentLines, ",");

			boolean found = false;
			while(st.hasMoreTokens()) {
				String p = st.nextToken();
				if(p.equals(paymentDesc)) {
					found = true;
					break;
				}
			}
			if(!found)
				throw new jpos.JposException(114, 215,
						"Unknown description of payment (" +
						paymentDesc + ")");
		}

		// Maps the name to a printer payment type: CONTANTI 1, CREDITI 2, ASSEGNI 3, EFT 4. Any
		// other name, which can get through when the capability is false, keeps type 1.
		int paymentType = 1;
		if(paymentDesc.equals("CONTANTI")) paymentType = 1;
		if(paymentDesc.equals("CREDITI")) paymentType = 2;
		if(paymentDesc.equals("ASSEGNI")) paymentType = 3;
		if(paymentDesc.equals("EFT")) paymentType = 4;
		int r = 0;
		try {
			r = printer.printRecTotal(paymentType, payment, paymentDesc);
		} catch (IOException e) { 
			e.printStackTrace();
			// An I/O failure is rethrown as JPOS_E_FAILURE (111) before totalPaid changes, so the
			// same payment can be sent again.
			throw new jpos.JposException(111, "printRecTotal failed", e);
		}
		checkPrinterError(r);
		// Payments add up across calls: with total 1000, paying 600 then 400 gives 600 (state 3)
		// and then 1000 (state 4), and the trace log records "600/1000" and "1000/1000".
		totalPaid += payment;
		traceLog.doLog("printRecTotal: " + totalPaid + "/" + total);
		if (totalPaid < total) {
			this.printerState = 3;
		}
		else {
			this.printerState = 4;
		}
		// After a successful payment the fiscal day counts as open, and setDate and setVatTable
		// are refused until printZReport.
		this.dayOpened = true;

		// The state chosen from totalPaid above is replaced here: status 2 gives 3, and any other
		// status, including 0 after a failed read, gives 4.
		int st = 0;
		try {
			st = this.printer.getPrinterStatus();
		} catch (IOException e) { 
			e.printStackTrace();
		}
		if (st == 2) {
			this.printerState = 3;
		} else {
			this.printerState = 4;
		}
	}

	@Override
	public void printRecVoid(String arg0) {
		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		if (printerState != 2 && 
				printerState != 3)
			throw new jpos.JposException(114, 207, "Wrong state");

		// Descriptions longer than 20 characters are refused here, although printRecMessage below
		// would allow 25.
		if(arg0.length() > getDescriptionLength())
			throw new jpos.JposException(114, 215);

		// The reason is printed as a receipt message before the cancel; printRecMessage rechecks
		// readiness and turns an empty reason into a space.
		printRecMessage(arg0);

		int r = 0;
		try {
			// voided and state 4 are set only when cancelReceipt does not throw, and
			// endFiscalReceipt then returns to state 1 without another printer command.
			r = this.printer.cancelReceipt();
			this.voided = true;
			this.printerState = 4;
		} catch (IOException e) {
			e.printStackTrace();
		}
		checkPrinterError(r);
	}

	@Override
	public void printRecVoidItem(String arg0, long arg1, int arg2, int arg3,
			long arg4, int arg5) {
		// Always refused with JPOS_E_DEPRECATED (115).
		throw new jpos.JposException(115, "The method is deprecated.");
	}

	@Override
	public void printReport(int reportType, String startNum, String endNum) {
		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		// Reports run only from monitor state 1. Type 2 is handled and type 3 is refused, and any
		// other type, including 1, falls through the switch and returns without printing.
		if(this.printerState != 1)
			throw new jpos.JposException(114, 207, "Wrong state");


		String number_from = null, number_to = null;
		switch(reportType) {
		case 2:
			// Dates arrive as ddMMyyyy and are sent to the printer as ddMMyy
			try {     
				new Date();   
				DateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy"); 

				// Each bound must have at least 8 characters for substring. SimpleDateFormat is
				// lenient by default, so an out-of-range day or month rolls over instead of
				// failing; only parts that do not parse as numbers reach BAD_DATE (114/219).
				Date d1 = formatter1.parse(startNum.substring(0, 2) + "/" +
						startNum.substring(2, 4) + "/" +
						startNum.substring(4, 8) );
				// Reformatting as ddMMyy keeps the day and month and only the last two digits of
				// the year.
				SimpleDateFormat formatter = new SimpleDateFormat("ddMMyy");    
				StringBuilder temp = new StringBuilder(formatter.format(d1));
				number_from = temp.toString();
				temp.setLength(0);

				Date d2 = formatter1.parse(endNum.substring(0, 2) + "/" +
						endNum.substring(2, 4) + "/" +
						endNum.substring(4, 8)); 


				temp = new StringBuilder(formatter.format(d2));
				number_to = temp.toString();

			} catch(ParseException e) {
				throw new jpos.JposException(114, 219);
			}

			try {
				// Any IOException is printed, and no return code is checked for reports.
				printer.printReport(reportType, number_from, number_to);
			} catch (IOException e) { 
				e.printStackTrace();
			}
			break;
		case 3:
			throw new jpos.JposException(106,"not supported.");
		}
	}

	@Override
	public void printXReport() {
		// Needs only readiness, so it may run in any printerState; checkPrinterError runs inside
		// the try block, but its JposException is not an IOException and so reaches the caller.
		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		try {
			int r = this.printer.letturaGiornaliera();
			checkPrinterError(r);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void printZReport() {
		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		// dayOpened is cleared only after the return code passes, and that re-enables setDate and
		// setVatTable.
		if(this.printerState != 1)
			throw new jpos.JposException(114, 207, "Invalid printer state");

		try {
			int r = this.printer.azzeramentoGiornaliero();
			checkPrinterError(r);
			this.dayOpened = false;
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}

	@Override
	public void resetPrinter() {
		// In non-fiscal state 9 it returns at once, and in state 1 it does nothing. In any other
		// state it needs no isReady() and loops until the printer status reads 0.
		if(printerState == 9){ 
			return;
		}
		if(printerState != 1) { 
			try {
				int status = printer.getPrinterStatus();
				traceLog.doLog("resetPrinter status: " + status);
				// Close whatever document is open until the printer is idle
				while (status != 0) {
					// A status other than 0, 1, 2 or 4 triggers no command, so the loop keeps
					// re-reading the status until the printer reports 0 on its own.
					switch (status) {
					case 1: 
						printer.cancelReceipt(); 
						break;
					case 2: 
						printer.totaleContanti(); 
						break;
					case 4:   
						printer.endNonFiscal(); 
						break;
					}
					status = printer.getPrinterStatus();
				}

				// printerState goes back to 1 only when the loop ends; an IOException leaves it
				// unchanged.
				printerState = 1;
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}

	}

	@Override
	public void setCheckTotal(boolean arg0) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setDate(String date) {
		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");
		// The date string is passed to the printer unchanged, and only before the first payment of
		// the day.
		if (dayOpened)
			throw new jpos.JposException(106, "Fiscal day was already opened");

		try {
			printer.setDateTime(date);
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}

	@Override
	public void setPowerNotify(int arg0) {
	}

	@Override
	public void setVatValue(int vatId, String vatValue) {
		// Values under 100 are scaled by 100: "22" becomes 2200 and "22.5" becomes 2250, while
		// "2200" stays 2200. The cast to int drops any fraction left after scaling.
		float value = 0.0F;
		try {
			value = Float.parseFloat(vatValue);
			if(value < 100F) {
				value *= 100F;
			}
			// An id outside 1 to 6 is ignored without error, but only after parsing, so a
			// malformed value still raises 106 for an ignored id.
			if(vatId <= 0) {
				return;
			}
			if(vatId > 6) {
				return;
			}
			printer.setVatValue(vatId, Integer.toString((int)value));
		} catch(Exception e) {
			throw new jpos.JposException(106, "setVatValue error.");
		}
	}

	@Override
	public void checkHealth(int arg0) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void claim(int timeout) {
		// -1 (JPOS_FOREVER) is a valid timeout; only lower values are refused.
		if (timeout < -1)
			throw new JposException(106,
			"The method or operation is not implemented.");
		// When the device is not open, claim returns without an exception and leaves claimed
		// false; the timeout is never waited on.
		if(this.state != 2) {
			this.claimed = false;
			return;
		}
		this.claimed = true;
	}

	@Override
	public void close() {
		// The flags are cleared and the state becomes closed even if closing the connection
		// throws.
		try {
			printer.closeConnection();
		} catch (IOException e) { 
			e.printStackTrace();
		}
		this.freezeEvents = false;
		claimed = false;
		this.deviceEnabled = false;
		this.state = 1;
	}

	@Override
	public void directIO(int command, int[] data, Object obj) {
		// data must hold at least one element, because data[0] is logged before the call reaches
		// the printer.
		traceLog.doLog("directIO: command=" + command + " data=" + data[0] + " obj=" +obj);
		this.printer.directIO(command, data, obj);
	}

	@Override
	public void open(String logicalDeviceName, EventCallbacks callbacks) {
	
		traceLog.doLog(this.getClass().getName() + ".open(" + logicalDeviceName + ")");
		// The callbacks are stored in the printer's e field and also passed to openConnection.
		printer.e = callbacks;
		try {
			printer.openConnection(callbacks);
			dayOpened = false;
			this.claimed = false;
			deviceEnabled = false;
			this.freezeEvents = false;
			this.state = 2;
			this.countryCode = 8;
			this.printerState = 1;
			try {
				// The printer's status value is stored as printerState unchanged; if reading it
				// fails, printerState keeps the 1 set just above.
				this.printerState = printer.getPrinterStatus();
			} catch (JposException e) {
				this.printerState = 1;
				e.printStackTrace();
			} catch (IOException e) {
				this.printerState = 1;
				e.printStackTrace();
			}
			System.out.println("printerState = " + this.printerState);
			this.duplicateReceipt = false;
			totalPaid = 0L;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		// deviceEnabled is cleared as well, so after claiming again the caller must also call
		// setDeviceEnabled(true) again.
		deviceEnabled = false;
		claimed = false;
	}

	@Override
	public void setDeviceEnabled(boolean enable) {
		// Stores the flag without checking open or claim state; isReady() still requires all
		// three.
		this.deviceEnabled = enable;
	}

	@Override
	public void setFreezeEvents(boolean arg0) {
		// The argument is ignored: freezeEvents stays false, and getFreezeEvents reports false in
		// any case.
		this.freezeEvents = false;
	}

	@Override
	public int getActualCurrency() {
		return this.actualCurrency;
	}

	@Override
	public String getAdditionalHeader() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public String getAdditionalTrailer() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public boolean getCapAdditionalHeader() {
		return this.printer.CapAdditionalHeader;
	}

	@Override
	public boolean getCapAdditionalTrailer() {
		return this.printer.CapAdditionalTrailer;
	}

	@Override
	public boolean getCapChangeDue() {
		return this.printer.CapChangeDue;
	}

	@Override
	public boolean getCapEmptyReceiptIsVoidable() {
		return this.printer.CapEmptyReceiptIsVoidable;
	}

	@Override
	public boolean getCapFiscalReceiptStation() {
		return this.printer.CapFiscalReceiptStation;
	}

	@Override
	public boolean getCapFiscalReceiptType() {
		return this.printer.CapFiscalReceiptType;
	}

	@Override
	public boolean getCapMultiContractor() {
		return this.printer.CapMultiContractor;
	}

	@Override
	public boolean getCapOnlyVoidLastItem() {
		return this.printer.CapOnlyVoidLastItem;
	}

	@Override
	public boolean getCapPackageAdjustment() {
		return this.printer.CapPackageAdjustment;
	}

	@Override
	public boolean getCapPostPreLine() {
		return this.printer.CapPostPreLine;
	}

	@Override
	public boolean getCapSetCurrency() {
		return this.printer.CapSetCurrency;
	}

	@Override
	public boolean getCapTotalizerType() {
		return this.printer.CapTotalizerType;
	}

	@Override
	public String getChangeDue() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public int getContractorId() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public int getDateType() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public boolean getDayOpened() {
		return this.dayOpened;
	}

	@Override
	public int getErrorLevel() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public int getErrorOutID() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public int getErrorState() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public int getErrorStation() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public String getErrorString() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public boolean getFlagWhenIdle() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public int getFiscalReceiptStation() {
		return this.fiscalReceiptStation;
	}

	@Override
	public int getFiscalReceiptType() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public int getMessageType() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public String getPostLine() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public String getPreLine() {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public int getTotalizerType() {
		return totalizerType;
	}

	@Override
	public void setAdditionalHeader(String header) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setAdditionalTrailer(String trailer) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setChangeDue(String changeDue) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setContractorId(int newContractorId) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setCurrency(int currency) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setDateType(int newDateType) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setDuplicateReceipt(boolean value) {
		// Lets the caller set or clear the flag that printDuplicateReceipt tests.
		duplicateReceipt = value;
	}

	@Override
	public void setFiscalReceiptStation(int station) {
		// Only the receipt station is supported
		this.fiscalReceiptStation = 1;
	}

	@Override
	public void setFiscalReceiptType(int newReceiptType) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setFlagWhenIdle(boolean flagWhenIdle) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setHeaderLine(int lineNumber, String text, boolean doubleWidth) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setMessageType(int newMessageType) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setPOSID(String newPOSID, String newCashierID) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setPostLine(String newPostLine) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setPreLine(String newPreLine) {
		throw new JposException(106 ,
				"The method or operation is not implemented.");
	}

	@Override
	public void setSlipSelection(int slipSelection) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setStoreFiscalID(String id) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setTotalizerType(int newTotalizerType) {
		// Stored unchecked; getTotalizer throws ILLEGAL (106) for any value outside 1 to 4.
		this.totalizerType = newTotalizerType;
	}

	@Override
	public void setTrailerLine(int lineNumber, String text, boolean doubleWidth) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public void setVatTable() {
		// No isReady() check here; the call is refused without the capability and while the fiscal
		// day is open.
		if(!getCapHasVatTable())
			throw new JposException(106,
					"The method or operation is not implemented.");

		if(dayOpened)
			throw new jpos.JposException(114, 207,"Day already opened");

		try {
			printer.setVatTable();
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}

	@Override
	public void verifyItem(String itemName, int vatId) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}

	@Override
	public boolean getClaimed() {
		return this.claimed;
	}

	@Override
	public boolean getDeviceEnabled() {
		return deviceEnabled;
	}

	@Override
	public String getPhysicalDeviceDescription() {
		// Returns the same text as getDeviceServiceDescription.
		return deviceServiceDescription;
	}

	@Override
	public String getPhysicalDeviceName() {
		return this.physicalDeviceName;
	}


	@Override
	public String getDeviceServiceDescription() {
		return deviceServiceDescription;
	}


	@Override
	public int getDeviceServiceVersion() {
		// JavaPOS version encoding major*1000000 + minor*1000 + build, here 1.13.0, matching the
		// FiscalPrinterService113 interface.
		return 1013000;
	}


	@Override
	public boolean getFreezeEvents() {
		return false;
	}


	@Override
	public String getCheckHealthText() {
		return this.printer.checkHealthText;
	}


	@Override
	public int getOutputID() {
		return 0;
	}


	@Override
	public int getState() {
		return this.state;
	}


	@Override
	public void getData(int dataId, int[] data, String[] dataStr) {
		// Maps each supported data id to a printer query string; ids 3 and 20 map to the same
		// query, and unlisted ids are refused with ILLEGAL (106).
		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		String cmdStr = null;
		switch(dataId) {
		case 1:
		  cmdStr = "?S";
		  break;
		case 2:
		  cmdStr = "?1";
		  break;
		case 3:
		  cmdStr = "?s";
		  break;
		case 4:
		  cmdStr = "?r";
		  break;
		case 5:
		  cmdStr = "?5";
		  break;
		case 7:
		  cmdStr = "?7";
		  break;
		case 8:
		  cmdStr = "?8";
		  break;
		case 9:
		  cmdStr = "?m";
		  break;
		case 10:
		  cmdStr = "?f";
		  break;
		case 11:
		  cmdStr = "?0"; 
		  break;
		case 20:
		  cmdStr = "?s";
		  break;
		case 21:
		  cmdStr = "?k";    
		  break;
		case 24:
		  cmdStr = "?N";
		  break;
		// Id 28 sends no command and is answered locally below.
		case 28:
		  break;
		default:
		  throw new jpos.JposException(106);
		}
		String replyStr = null;
		if(cmdStr != null) {
		    StringBuilder request = new StringBuilder();
			// The query is sent after a fixed three-character prefix built from character codes.
			request.append((char)0x3C).append((char)0x3C).append((char)0x2F).append(cmdStr);

			try {

				replyStr = this.printer.sendGenericCommand(request.toString());
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}

		if (dataId == 28) {
			StringBuilder s = new StringBuilder();
			// Id 28 returns the description length as text, "20".
			dataStr[0] = s.append(getDescriptionLength()).toString();
			return;
		}

		if (replyStr != null) {
			if(dataId == 3) {
				// For ids 3 and 20 only the characters at indexes 8 to 11 of the reply are
				// returned, so the reply must have at least 12 characters.
				dataStr[0] = replyStr.substring(8, 12);
				return;
			}

			if(dataId == 20) {
				dataStr[0] = replyStr.substring(8, 12);
				return;
			}

			// Every other id returns the whole reply; when the send failed, replyStr is null and
			// dataStr is left untouched.
			dataStr[0] = replyStr;
		}
	}


	@Override
	public void getDate(String[] date) {
		if(!isReady())
			throw new jpos.JposException(114, 207, "Invalid printer state");

		try { 
			// date[0] is taken from the printer's f field even when r is nonzero; the value is
			// logged only when r is 0.
			int r = this.printer.getDateTime();
			if(r == 0) {
				traceLog.doLog("device.datetime " + this.printer.f);
			}
			date[0] = this.printer.f;
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}


	@Override
	public void getVatEntry(int vatId, int optArgs, int[] vatRate) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}


	@Override
	public void getTotalizer(int vatId, int optArgs, String[] data) {
		// Only type 4 sends a request to the printer, and types 1 to 3 return at once; no branch
		// writes into data.
		switch(this.totalizerType) {
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			try {
				this.printer.letturaGranTotale();
			} catch (IOException e) { 
				e.printStackTrace();
			}
			break;
		default:
			throw new JposException(106,
					"The method or operation is not implemented.");
		}

	}


	@Override
	public void setAsyncMode(boolean asyncMode) {
	}


	@Override
	public boolean getCapPositiveSubtotalAdjustment() {
		return this.printer.CapPositiveSubtotalAdjustment;
	}


	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}


	@Override
	public boolean getCapCompareFirmwareVersion() {
		return this.printer.CapCompareFirmwareVersion;
	}


	@Override
	public boolean getCapUpdateFirmware() {
		return this.printer.CapUpdateFirmware;
	}


	@Override
	public void updateFirmware(String firmwareFileName) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}


	@Override
	public boolean getCapStatisticsReporting() {
		return this.printer.CapStatisticsReporting;
	}


	@Override
	public boolean getCapUpdateStatistics() {
		return this.printer.CapUpdateStatistics;
	}


	@Override
	public void resetStatistics(String statisticsBuffer) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}


	@Override
	public void retrieveStatistics(String[] statisticsBuffer) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}


	@Override
	public void updateStatistics(String statisticsBuffer) {
		throw new JposException(106,
				"The method or operation is not implemented.");
	}


	@Override
	public void deleteInstance() {
	}

	// Turns printer error codes into exceptions
	private static void checkPrinterError(int printerError) {
		// 113 (JPOS_E_BUSY) and 201 to 203 (cover open, journal empty, receipt empty) become
		// exceptions; any other value, including 0, counts as success.
		switch(printerError) {
		case 113: 
			throw new JposException(113);
		case 201:
			throw new JposException(201);
		case 202:
		    throw new JposException(202);
		case 203:
			throw new JposException(203);
		default:
			return;
		}
	}

}
