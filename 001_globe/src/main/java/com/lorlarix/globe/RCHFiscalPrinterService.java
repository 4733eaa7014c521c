/*
 * Implements the JavaPOS FiscalPrinterService113 contract by checking each call against local
 * state and then handing the printer work to the RCHFiscalPrinter held in device. The entry
 * constructor builds the connection parameters and a TraceLog from JposEntry properties. open
 * connects and resets the session, and most operations then require the service to be opened,
 * claimed and enabled. printerState carries the receipt state machine: beginFiscalReceipt moves it
 * from 1 to 2, printRecTotal moves it to 3 or 4 as payments accumulate in paymentTotal,
 * endFiscalReceipt returns it to 1, and beginNonFiscal and endNonFiscal switch between 1 and 9.
 * Numeric results from the device pass through checkError, and the capability getters read the
 * public Cap fields of device.
 */
package com.lorlarix.globe;

import com.lorlarix.printf.ConnectionParameters;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService113;

/**
 * Most device calls follow one pattern: an int result starts at 0, an IOException is printed and
 * swallowed so the result stays 0, and checkError then raises only for the codes it knows. Only
 * open, printRecItem, printRecTotal and endFiscalReceipt turn an IOException into JPOS_E_FAILURE.
 */
public class RCHFiscalPrinterService implements FiscalPrinterService113 {

	/**
	 * Only the entry constructor assigns this, and init reads the connection properties from it,
	 * so the empty constructor leaves printerEntry, device and traceLog null.
	 */
	private JposEntry printerEntry = null;
	/**
	 * Protocol layer shared by every operation; capability getters return its public Cap fields,
	 * and open hands it the event callbacks before connecting.
	 */
	RCHFiscalPrinter device;
	/**
	 * Set only by claim, and only while deviceState is IDLE; release, close and open clear it.
	 */
	private boolean deviceClaimed = false; // true -> claimed
	private boolean deviceEnabled = false; // true -> Enabled
	/**
	 * JPOS_S_CLOSED until a successful open sets JPOS_S_IDLE; close puts it back to CLOSED, and
	 * claim depends on it being IDLE.
	 */
	private int deviceState = JposConst.JPOS_S_CLOSED; // DeviceStates

	private int countryCode;
	private boolean freezeEvents;

	// Device control variables
	private int printerState = 1; // PrinterStates
	/**
	 * Set by a successful printRecTotal and cleared by printZReport and by open; while it is true,
	 * setDate and setVatTable refuse to run.
	 */
	private boolean dayOpened; // true -> giornata fiscale aperta
	/**
	 * True only after endFiscalReceipt finishes a receipt that was not voided, or when
	 * setDuplicateReceipt sets it; beginFiscalReceipt and open clear it, and printDuplicateReceipt
	 * sends nothing while it is false.
	 */
	private boolean duplicateReceipt; // true -> lo scontrino è già stato
										// stampato
	private int ActualCurrency = FiscalPrinterConst.FPTR_AC_EUR; // CurrencyCodes
	private int powerNotify = 0; // PowerNotifyTypes

	/**
	 * Set by printRecVoid so that endFiscalReceipt skips the closing command and leaves
	 * duplicateReceipt false; cleared at the start and at the end of each receipt.
	 */
	private boolean fiscalReceiptCanceled = false;
	/**
	 * Chooses what getTotalizer does. setTotalizerType stores any value without checking it, and
	 * getTotalizer rejects values outside 1 to 4; the default FPTR_TT_GRAND falls in case 4.
	 */
	private int fiscalTotalizerType = FiscalPrinterConst.FPTR_TT_GRAND;
	/**
	 * Comma-separated payment descriptions. When CapPredefinedPaymentLines is set, printRecTotal
	 * accepts only these, and it maps them in this order to payment types 1 to 4.
	 */
	private String predefinedPaymentLines = new String("CONTANTI,CREDITI,ASSEGNI,EFT");
	private String strPhysicalDeviceDescription = new String("A javaPOS service of a fiscal printer RCH Print!F");
	private String strPhysicalDeviceName = new String("RCH Print!F");

	/**
	 * Sum of the payments in the current receipt, in the same units as the amounts passed in.
	 * beginFiscalReceipt and open reset it, and printRecTotal compares it with the total to choose
	 * between state 3 and state 4.
	 */
	private long paymentTotal = 0;
	/**
	 * Stays 1 because setFiscalReceiptStation ignores its argument, so the station check in
	 * printNormal always passes.
	 */
	private int receiptStation = 1;
	private boolean recEmpty = false;
	/**
	 * Built once by init in the constructor and handed to the RCHFiscalPrinter created there.
	 */
	ConnectionParameters connectionParams;
	TraceLog traceLog = null;

	/**
	 * Empty constructor
	 */
	public RCHFiscalPrinterService() {

	}

	/**
	 * Constructor with printerEntry
	 * 
	 * @param printerEntry
	 */
	public RCHFiscalPrinterService(JposEntry printerEntry) {
		// printerEntry must be assigned first because init reads its properties through the field
		// rather than through its parameter.
		this.printerEntry = printerEntry;
		connectionParams = init(this.printerEntry.getLogicalName());
		// versione
		String versione = new String("RCH Printf driver ver. 1.9.1 01/11/2016");

		System.out.println("------------------------------------------");
		System.out.println(versione);
		System.out.println("------------------------------------------\r\n");

		// creo l'oggetto di tracciamento
		String tmpFile = (String) this.printerEntry.getPropertyValue("Log");
		// Logging is on only when the LogEnabled property is exactly the string "1". A missing
		// property or any other value leaves it off, while the Log property is passed through as
		// given, even when it is null.
		boolean logEnabled = false;
		String tmp = (String) this.printerEntry.getPropertyValue("LogEnabled");
		if (tmp != null && tmp.equals("1")) {
			logEnabled = true;
		}
		traceLog = new TraceLog(tmpFile, logEnabled);

		traceLog.doLog(versione);
		// The device is created after the trace log so that the next line can hand the same log to
		// it.
		device = new RCHFiscalPrinter(connectionParams);
		device.traceLog = traceLog;

	}

	/**
	 * Initialize the connection parameters
	 * 
	 * @param logicalDeviceName
	 * @return connectionParams
	 */
	ConnectionParameters init(String logicalDeviceName) {
		// Each property is copied with an unchecked cast, so ipPort has to be stored as an Integer
		// in the entry or the cast throws ClassCastException. A missing property hands null to the
		// setter.
		ConnectionParameters connectionParams = new ConnectionParameters();
		connectionParams.setIpAddress((String) this.printerEntry.getPropertyValue("ipAddress"));
		connectionParams.setIpPort((Integer) this.printerEntry.getPropertyValue("ipPort"));
		connectionParams.setConnectionType((String) this.printerEntry.getPropertyValue("ConnType"));
		connectionParams.setPortName((String) this.printerEntry.getPropertyValue("ComPort"));

		return connectionParams;
	}

	/**
	 * Checks that the device is opened, claimed and enabled
	 */
	private boolean Open_Claim_Enable() {
		// All three flags must hold together: open sets IDLE, claim sets deviceClaimed only while
		// IDLE, and setDeviceEnabled sets deviceEnabled. release clears the last two, and close
		// clears all three.
		if ((deviceState == JposConst.JPOS_S_IDLE) && deviceClaimed && deviceEnabled) {
			return true;
		}
		return false;
	}

	/**
	 * Refunds an item inside an open receipt (state 2). The description must fit in 20 characters,
	 * the amount must not be negative and vatInfo must lie in 0 to 99 before device.resoItem is
	 * called. A null description throws NullPointerException at the length check.
	 */
	public void printRecItemRefund(String description, long amount, int quantity, int vatInfo, long unitAmount,
			String unitName) throws JposException {

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (description.length() > 20) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		} // fine controllo lunghezza

		if (amount < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		} // fine controllo price

		if (vatInfo >= 0 && vatInfo <= 99) {
			int err = 0;

			try {
				err = device.resoItem(description, amount, quantity, vatInfo, unitAmount, unitName);
			} catch (IOException e) {
				e.printStackTrace();
			}

			checkError(err);
		} else {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_VAT, "The rate is from 0 to 6");
		}

	}

	/**
	 * Applies the same checks as printRecItemRefund and ends in device.resoItemVoid, which cancels
	 * a refunded item.
	 */
	public void printRecItemRefundVoid(String description, long amount, int quantity, int vatInfo, long unitAmount,
			String unitName) throws JposException {

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (description.length() > 20) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		} // fine controllo lunghezza

		if (amount < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		} // fine controllo price

		if (vatInfo >= 0 && vatInfo <= 99) {
			int err = 0;

			try {
				err = device.resoItemVoid(description, amount, quantity, vatInfo, unitAmount, unitName);
			} catch (IOException e) {
				e.printStackTrace();
			}

			checkError(err);
		} else {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_VAT, "The rate is from 0 to 6");
		}

	}

	public boolean getCapPositiveSubtotalAdjustment() throws JposException {

		return device.CapPositiveSubtotalAdjustment;
	}

	public void printRecItemAdjustmentVoid(int adjustmentType, String description, long amount, int vatInfo)
			throws JposException {
		// - Check printer open, enabled and claimed status.
		// - Check if the printer is in valid state.
		// - If description string is too big JPOS_EFPTR_BAD_ITEM_DESCRIPTION.
		// - If amount is less than 0 reject the amount.
		// - If vatInfo is out of range JPOS_EFPTR_BAD_VAT.
		// - If adjustmentType is invalid JPOS_E_ILLEGAL.
		// - Check if a printer issues any errors.

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		if (description.length() > 20) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		} // fine controllo lunghezza

		if (amount < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		} // fine controllo price

		if (vatInfo >= 0 && vatInfo <= 99) {
			// The range check runs first, with its own message, so the switch decides only by
			// capability: types 1, 2 and 5 need CapAmountAdjustment, and types 3, 4 and 6 need
			// CapPercentAdjustment.
			if (!(adjustmentType >= 1 && adjustmentType <= 6)) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "adjustmentType not valid");
			}
			switch (adjustmentType) {
			case 1:
				// Valore positivo solo se CapAmountAdjustment
				if (!getCapAmountAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			case 2:
				// Valore negativo solo se CapAmountAdjustment
				if (!getCapAmountAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			case 3:
				// Valore positivo solo se CapPercentAdjustment
				if (!getCapPercentAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			case 4:
				// Valore negativo solo se CapPercentAdjustment
				if (!getCapPercentAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			case 5:
				if (!getCapAmountAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			case 6:
				if (!getCapPercentAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			int err = 0;

			try {
				// Reached only after every check passes; the non-negative amount is sent as given,
				// and the adjustment type alone tells the kind of adjustment.
				err = device.printRecItemAdjustmentVoid(adjustmentType, description, amount, vatInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}

			checkError(err);
		} else {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_VAT, "The rate is from 0 to 6");
		}

	}

	public void printRecItemVoid(String description, long price, int quantity, int vatInfo, long unitPrice,
			String unitName) throws JposException {
		// - Check printer state, quantity, description, price and VAT

		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		// Quantity 0 is read as one piece, so a call with quantity 0 reaches printItemVoid with
		// quantity 1.
		if (quantity == 0) {
			quantity = 1;
		} else if (quantity < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_QUANTITY);
		}
		if (description == null || description.length() > 20) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		} // fine controllo lunghezza

		// The price must be above 0 here, which is stricter than printRecItem, where 0 is
		// accepted; unitPrice may still be 0.
		if (price <= 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		} // fine controllo price

		if (unitPrice < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The unitPrice is less than 0");
		} // fine controllo unitPrice

		if (vatInfo >= 0 && vatInfo <= 99) {
			int err = 0;

			try {
				err = device.printItemVoid(description, price, quantity, vatInfo, unitPrice, unitName);
			} catch (IOException e) {
				e.printStackTrace();
			}

			checkError(err);
		} else {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_VAT, "The rate is from 0 to 6");
		}
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public boolean getCapCompareFirmwareVersion() throws JposException {
		return device.CapCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() throws JposException {
		return device.CapUpdateFirmware;
	}

	public void updateFirmware(String fileName) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public boolean getCapStatisticsReporting() throws JposException {
		return device.CapStatisticsReporting;
	}

	public boolean getCapUpdateStatistics() throws JposException {
		return device.CapUpdateStatistics;
	}

	public void resetStatistics(String statistics) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public void retrieveStatistics(String[] statistics) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public void updateStatistics(String statistics) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public int getAmountDecimalPlaces() throws JposException {

		return 2;
	}

	public int getActualCurrency() throws JposException {
		return ActualCurrency;
	}

	public String getAdditionalHeader() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public String getAdditionalTrailer() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public boolean getCapAdditionalHeader() throws JposException {
		return device.CapAdditionalHeader;
	}

	public boolean getCapAdditionalTrailer() throws JposException {
		return device.CapAdditionalTrailer;
	}

	public boolean getCapChangeDue() throws JposException {
		return device.CapChangeDue;
	}

	public boolean getCapEmptyReceiptIsVoidable() throws JposException {
		return device.CapEmptyReceiptIsVoidable;
	}

	public boolean getCapFiscalReceiptStation() throws JposException {
		return device.CapFiscalReceiptStation;
	}

	public boolean getCapFiscalReceiptType() throws JposException {
		return device.CapFiscalReceiptType;
	}

	public boolean getCapMultiContractor() throws JposException {
		return device.CapMultiContractor;
	}

	public boolean getCapOnlyVoidLastItem() throws JposException {
		return device.CapOnlyVoidLastItem;
	}

	public boolean getCapPackageAdjustment() throws JposException {
		return device.CapPackageAdjustment;
	}

	public boolean getCapPostPreLine() throws JposException {
		return device.CapPostPreLine;
	}

	public boolean getCapSetCurrency() throws JposException {
		return device.CapSetCurrency;
	}

	public boolean getCapTotalizerType() throws JposException {
		return device.CapTotalizerType;
	}

	public String getChangeDue() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public int getContractorId() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public int getDateType() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public int getFiscalReceiptStation() throws JposException {
		return receiptStation;
	}

	public int getFiscalReceiptType() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public int getMessageType() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public String getPostLine() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public String getPreLine() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public int getTotalizerType() throws JposException {
		return this.fiscalTotalizerType;
	}

	public void printRecCash(long arg0) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public void printRecItemFuel(String arg0, long arg1, int arg2, int arg3, long arg4, String arg5, long arg6,
			String arg7) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public void printRecItemFuelVoid(String arg0, long arg1, int arg2, long arg3) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public void printRecPackageAdjustVoid(int adjustmentType, String vatAdjustment) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public void printRecPackageAdjustment(int adjustmentType, String description, String vatAdjustment)
			throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	/**
	 * Voids an amount refund inside a receipt. Once device.resoVoid passes checkError,
	 * printerState is read back from the printer.
	 */
	public void printRecRefundVoid(String description, long amount, int vatInfo) throws JposException {
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (description.length() > 20) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		} // fine controllo lunghezza

		if (amount < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		} // fine controllo price

		if (vatInfo >= 0 && vatInfo <= 99) {
			int err = 0;

			try {
				err = device.resoVoid(description, amount, vatInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}

			checkError(err);

			// The default 1 is kept when getPrinterStatus throws IOException, so a failed read
			// drops the local state back to 1.
			int status = 1;
			try {
				status = device.getPrinterStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}

			printerState = status;

		} else {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_VAT, "The rate is from 0 to 6");
		}

	}

	public void printRecSubtotalAdjustVoid(int adjustmentType, long amount) throws JposException {

		// chiudo sempre il subtotale, se fosse già chiuso, è come avesse fatto
		// un subtotale con amount = 0
		try {
			device.subTotale(0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// These checks run after the subtotal command above has already been sent, so a call
		// rejected here has still closed the subtotal on the device.
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (amount < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		} // fine controllo price

		// Unlike printRecSubtotalAdjustment this variant takes no description, so only the type
		// and the amount reach subTotalAdjustVoid.
		if (!(adjustmentType >= 1 && adjustmentType <= 6)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "adjustmentType not valid");
		}

		switch (adjustmentType) {
		case 1:
			// Valore positivo solo se CapAmountAdjustment
			if (!getCapAmountAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		case 2:
			// Valore negativo solo se CapAmountAdjustment
			if (!getCapAmountAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		case 3:
			// Valore positivo solo se CapPercentAdjustment
			if (!getCapPercentAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		case 4:
			// Valore negativo solo se CapPercentAdjustment
			if (!getCapPercentAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		case 5:
			if (!getCapAmountAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		case 6:
			if (!getCapPercentAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

		int err = 0;

		try {
			err = device.subTotalAdjustVoid(adjustmentType, amount);
		} catch (IOException e) {
			e.printStackTrace();
		}

		checkError(err);
	}

	public void printRecTaxID(String taxId) throws JposException {

		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setAdditionalHeader(String additionalHeader) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setAdditionalTrailer(String additionalTrailer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setChangeDue(String changeDue) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setContractorId(int contractorId) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setCurrency(int currency) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setDateType(int dateType) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setFiscalReceiptStation(int fiscalReceiptStation) throws JposException {

		this.receiptStation = 1;
	}

	public void setFiscalReceiptType(int fiscalReceiptType) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setMessageType(int messageType) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setPostLine(String postLine) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setPreLine(String preLine) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setTotalizerType(int totalizerType) throws JposException {
		// totalizerType FPTR_TT_DAY, FPTR_TT_RECEIPT, FPTR_TT_GRAND, or
		// FPTR_TT_DOCUMENT
		this.fiscalTotalizerType = totalizerType;
	}

	public void beginFiscalDocument(int documentAmount) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * Nothing is sent to the device here. The method only switches printerState from 1 to 2 and
	 * resets the per-receipt fields, and printHeader has no effect on it.
	 */
	public void beginFiscalReceipt(boolean printHeader) throws JposException {
		/* user calls prior to printing a fiscal receipt using one of */
		/* the printRec* methods. */

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Open_Claimed_Enabled / BeginFiscalReceipt in wrong state");
		}
		if (printerState != 1) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}

		duplicateReceipt = false; // Nuovo scontrino
		printerState = 2; // Sono in fiscale
		paymentTotal = 0; // Pago = 0.00
		fiscalReceiptCanceled = false;

	}

	public void beginFixedOutput(int station, int documentType) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void beginInsertion(int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void beginItemList(int vatID) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * The checks run in this order: open, claimed and enabled first, then the device capability,
	 * then state 1.
	 */
	public void beginNonFiscal() throws JposException {
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "not open/claimed/enabled");
		}
		if (!getCapNonFiscalMode()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "beginNonFiscal not allowed");
		}

		if (printerState != 1) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		try {
			// printerState moves to 9 only if device.beginNonFiscal returns normally; on
			// IOException it stays 1 and the caller gets no exception.
			device.beginNonFiscal();
			printerState = 9;

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void beginRemoval(int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void beginTraining() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * Sends the clear command only when the service is open, claimed and enabled. printerState is
	 * not touched, so a receipt in progress keeps its state.
	 */
	public void clearError() throws JposException {

		if (Open_Claim_Enable()) {
			try {
				device.sendClearCmd();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "clearError in wrong state.");
		}
	}

	public void clearOutput() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void endFiscalDocument() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * Needs state 4, which is reached through a fully paid printRecTotal or through printRecVoid;
	 * the boolean argument is not used.
	 */
	public void endFiscalReceipt(boolean arg0) throws JposException {
		/* The user calls this method to end the fiscal receipt. */

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "EndFiscalReceipt in wrong state");
		}

		if (printerState != 4) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"EndFiscalReceipt in wrong state (" + printerState + ")");
		}

		if (!fiscalReceiptCanceled) {
			try {
				// The receipt is closed with the same device call that endNonFiscal uses. An
				// IOException here throws before printerState changes, so it stays 4 and the call
				// can be repeated.
				this.device.endNonFiscal();
			} catch (IOException e) {
				e.printStackTrace();
				throw new JposException(JposConst.JPOS_E_FAILURE, "endFiscalReceipt failed", e);
			}
			duplicateReceipt = true; // Ora è permesso fare una copia dello
										// stesso
		}
		// Both paths end in state 1 with the cancel flag cleared, so the next receipt has to start
		// with beginFiscalReceipt.
		fiscalReceiptCanceled = false;
		printerState = 1;
	}

	public void endFixedOutput() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void endInsertion() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void endItemList() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * Mirrors beginNonFiscal: it requires state 9 and returns to state 1 only when
	 * device.endNonFiscal returns normally.
	 */
	public void endNonFiscal() throws JposException {

		if (!Open_Claim_Enable())
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "endNonFiscal in wrong state");

		if (!device.CapNonFiscalMode)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "endNonFiscal not allowed");

		if (printerState != 9)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "EndNonFiscal in wrong state");

		try {
			device.endNonFiscal();
			printerState = 1;

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void endRemoval() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void endTraining() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public int getAmountDecimalPlace() throws JposException {

		return 2;
	}

	public boolean getAsyncMode() throws JposException {
		return false;
	}

	public boolean getCapAdditionalLines() throws JposException {

		return device.CapAdditionalLines;
	}

	public boolean getCapAmountAdjustment() throws JposException {

		return device.CapAmountAdjustment;
	}

	public boolean getCapAmountNotPaid() throws JposException {

		return device.CapAmountNotPaid;
	}

	public boolean getCapCheckTotal() throws JposException {

		return device.CapCheckTotal;
	}

	public boolean getCapCoverSensor() throws JposException {

		return device.CapCoverSensor;
	}

	public boolean getCapDoubleWidth() throws JposException {

		return device.CapDoubleWidth;
	}

	public boolean getCapDuplicateReceipt() throws JposException {

		return device.CapDuplicateReceipt;
	}

	public boolean getCapFixedOutput() throws JposException {

		return device.CapFixedOutput;
	}

	public boolean getCapHasVatTable() throws JposException {

		return device.CapHasVatTable;
	}

	public boolean getCapIndependentHeader() throws JposException {

		return device.CapIndependentHeader;
	}

	public boolean getCapItemList() throws JposException {
		return device.CapItemList;
	}

	public boolean getCapJrnEmptySensor() throws JposException {

		return device.CapJrnEmptySensor;
	}

	public boolean getCapJrnNearEndSensor() throws JposException {

		return device.CapJrnNearEndSensor;
	}

	public boolean getCapJrnPresent() throws JposException {

		return device.CapJrnPresent;
	}

	public boolean getCapNonFiscalMode() throws JposException {

		return device.CapNonFiscalMode;
	}

	public boolean getCapOrderAdjustmentFirst() throws JposException {

		return device.CapOrderAdjustmentFirst;
	}

	public boolean getCapPercentAdjustment() throws JposException {

		return device.CapPercentAdjustment;
	}

	public boolean getCapPositiveAdjustment() throws JposException {

		return device.CapPositiveAdjustment;
	}

	public boolean getCapPowerLossReport() throws JposException {

		return device.CapPowerLossReport;
	}

	public int getCapPowerReporting() throws JposException {

		return device.CapPowerReporting;
	}

	public boolean getCapPredefinedPaymentLines() throws JposException {

		return device.CapPredefinedPaymentLines;
	}

	public boolean getCapRecEmptySensor() throws JposException {

		return device.CapRecEmptySensor;
	}

	public boolean getCapRecNearEndSensor() throws JposException {

		return device.CapRecNearEndSensor;
	}

	public boolean getCapRecPresent() throws JposException {

		return device.CapRecPresent;
	}

	public boolean getCapReceiptNotPaid() throws JposException {

		return device.CapReceiptNotPaid;
	}

	public boolean getCapRemainingFiscalMemory() throws JposException {

		return device.CapRemainingFiscalMemory;
	}

	public boolean getCapReservedWord() throws JposException {

		return device.CapReservedWord;
	}

	public boolean getCapSetHeader() throws JposException {

		return device.CapSetHeader;
	}

	public boolean getCapSetPOSID() throws JposException {

		return device.CapSetPOSID;
	}

	public boolean getCapSetStoreFiscalID() throws JposException {

		return device.CapSetStoreFiscalID;
	}

	public boolean getCapSetTrailer() throws JposException {

		return device.CapSetTrailer;
	}

	public boolean getCapSetVatTable() throws JposException {

		return device.CapSetVatTable;
	}

	public boolean getCapSlpEmptySensor() throws JposException {

		return device.CapSlpEmptySensor;
	}

	public boolean getCapSlpFiscalDocument() throws JposException {

		return device.CapSlpFiscalDocument;
	}

	public boolean getCapSlpFullSlip() throws JposException {

		return device.CapSlpFullSlip;
	}

	public boolean getCapSlpNearEndSensor() throws JposException {

		return device.CapSlpNearEndSensor;
	}

	public boolean getCapSlpPresent() throws JposException {

		return device.CapSlpPresent;
	}

	public boolean getCapSlpValidation() throws JposException {

		return device.CapSlpValidation;
	}

	public boolean getCapSubAmountAdjustment() throws JposException {

		return device.CapSubAmountAdjustment;
	}

	public boolean getCapSubPercentAdjustment() throws JposException {

		return device.CapSubPercentAdjustment;
	}

	public boolean getCapSubtotal() throws JposException {

		return device.CapSubtotal;
	}

	public boolean getCapTrainingMode() throws JposException {

		return device.CapTrainingMode;
	}

	public boolean getCapValidateJournal() throws JposException {

		return device.CapValidateJournal;
	}

	public boolean getCapXReport() throws JposException {

		return device.CapXReport;
	}

	public boolean getCheckTotal() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public int getCountryCode() throws JposException {
		return this.countryCode;
	}

	public boolean getCoverOpen() throws JposException {

		return false;
	}

	/**
	 * Maps the data item to a short query string, sends it behind the prefix "<</" and copies the
	 * reply into data[0]. Items 3 and 20 share the same query, and item 28 is answered without any
	 * command. Unknown items throw JPOS_E_ILLEGAL before anything is sent.
	 */
	public void getData(int dataItem, int[] optArgs, String[] data) throws JposException {
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}

		// creo la stringa di richiesta da dar in pasto al comando.
		String tmpCmd = null;
		// Item numbers left out of the switch (6, 12 to 19, 22, 23, 25 to 27, and anything below 1
		// or above 28) reach default and are rejected.
		switch (dataItem) {
		case 1:
			tmpCmd = "?S";
			break;
		case 2:
			tmpCmd = "?1";
			break;
		case 3:
			tmpCmd = "?s";
			break;
		case 4:
			tmpCmd = "?r";
			break;
		case 5:
			tmpCmd = "?5";
			break;
		case 7:
			tmpCmd = "?7";
			break;
		case 8:
			tmpCmd = "?8";
			break;
		case 9:
			tmpCmd = "?m";
			break;
		case 10:
			tmpCmd = "?f";
			break;
		case 11:
			tmpCmd = "?0";
			break;
		case 20:
			tmpCmd = "?s";
			break;
		case 21:
			tmpCmd = "?k";
			break;
		case 24:
			tmpCmd = "?N";
			break;
		case 28: // answered locally, no command sent
			break;

		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

		String tmpStr = null;
		// For example, dataItem 1 sends the five characters <</?S, and the raw reply string comes
		// back in tmpStr.
		if (tmpCmd != null) {
			// costruisco la stringa di richiesta da mandare al servizio
			StringBuilder sB = new StringBuilder();
			sB.append('<');
			sB.append('<');
			sB.append('/');
			sB.append(tmpCmd);
			try {
				tmpStr = device.sendGenericCommand(sB.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Item 28 always yields the string "20", whatever state the printer is in.
		if (dataItem == 28) {
			data[0] = new StringBuilder().append(20).toString();
		} else {
			// When the command throws IOException, tmpStr stays null and data[0] keeps whatever
			// the caller put there. For items 3 and 20, substring(8, 12) returns the four
			// characters at indexes 8 to 11, so a reply of exactly 12 characters gives its last
			// four and a shorter one throws StringIndexOutOfBoundsException.
			if (tmpStr != null) {
				if (dataItem == 3) {
					data[0] = tmpStr.substring(8, 12);
				} else if (dataItem == 20) {
					data[0] = tmpStr.substring(8, 12);
				} else {
					data[0] = tmpStr;
				}
			}
		}
	}

	/**
	 * The result is whatever device.datetime holds after getDateTime. It is copied into date[0]
	 * whatever getDateTime returns, and a return of 0 is also logged.
	 */
	public void getDate(String[] date) throws JposException {
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		try {
			if (this.device.getDateTime() == 0) {
				this.traceLog.doLog("device.datetime " + this.device.datetime);
			}
			date[0] = this.device.datetime;

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public boolean getDayOpened() throws JposException {
		return dayOpened;
	}

	/**
	 * Matches the 20-character description limit enforced by the item, refund and adjustment
	 * methods.
	 */
	public int getDescriptionLength() throws JposException {
		return 20;
	}

	public boolean getDuplicateReceipt() throws JposException {
		return duplicateReceipt;
	}

	public int getErrorLevel() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public int getErrorOutID() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public int getErrorState() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public int getErrorStation() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public String getErrorString() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public boolean getFlagWhenIdle() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public boolean getJrnEmpty() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public boolean getJrnNearEnd() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * Matches the 32-character limit that printRecMessage enforces.
	 */
	public int getMessageLength() throws JposException {
		return 32;
	}

	public int getNumHeaderLines() throws JposException {
		return 0;
	}

	public int getNumTrailerLines() throws JposException {
		return 0;
	}

	public int getNumVatRates() throws JposException {
		return 0;
	}

	public int getOutputID() throws JposException {
		return 0;
	}

	public int getPowerNotify() throws JposException {
		return 0;
	}

	public int getPowerState() throws JposException {
		return JposConst.JPOS_PS_ONLINE;
	}

	public String getPredefinedPaymentLines() throws JposException {

		return predefinedPaymentLines;
	}

	public int getPrinterState() throws JposException {
		return printerState;
	}

	public int getQuantityDecimalPlaces() throws JposException {
		return 0;
	}

	public int getQuantityLength() throws JposException {
		return 6;
	}

	public boolean getRecEmpty() throws JposException {
		return recEmpty;
	}

	public boolean getRecNearEnd() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public int getRemainingFiscalMemory() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public String getReservedWord() throws JposException {

		return new String("TOTALE");
	}

	public int getSlipSelection() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public boolean getSlpEmpty() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public boolean getSlpNearEnd() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * Types 1 to 3 return without sending anything, type 4 asks the device for the grand total,
	 * and any other stored type throws JPOS_E_ILLEGAL.
	 */
	public void getTotalizer(int vatID, int optArg, String[] data) throws JposException {

		switch (this.fiscalTotalizerType) {
		case 1:
		case 2:
		case 3:
			break;
		case 4: // gran totale
			try {
				this.device.letturaGranTotale();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
		}
	}

	public boolean getTrainingModeActive() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void getVatEntry(int sliG, int vatAdjustment, int[] vatRate) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * Sends nothing while duplicateReceipt is false, that is before the first receipt finished
	 * since open or beginFiscalReceipt, or after a voided one. The flag is not cleared here, so
	 * repeated calls ask for repeated copies.
	 */
	public void printDuplicateReceipt() throws JposException {
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (!getCapDuplicateReceipt()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
		}
		if (!duplicateReceipt)
			return;

		int err = 0;

		try {
			err = device.printDuplicate();
		} catch (IOException e) {
			e.printStackTrace();
		}

		checkError(err);
	}

	public void printFiscalDocumentLine(String documentLine) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void printFixedOutput(int documentType, int lineChars, String data) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * Free text can be printed only inside a non-fiscal document (state 9) opened by
	 * beginNonFiscal. The station argument itself is not checked; only the stored receipt station
	 * is, and it is always 1.
	 */
	public void printNormal(int station, String data) throws JposException {
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Open_Claimed_Enabled / BeginFiscalReceipt in wrong state");
		}
		if (!(getFiscalReceiptStation() == 1)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "PrintNormal illegal printer station");
		}
		if (printerState != 9) {
			// Dokument-Modus muß vorher gestartet sein
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "PrintNormal illegal state");
		}

		int err = 0;
		try {
			err = device.printNormal(data);
		} catch (IOException e) {
			e.printStackTrace();
		}

		checkError(err);

	}

	public void printPeriodicTotalsReport(String date1, String date2) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void printPowerLossReport() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * Sells an item in state 2. For a quantity above 1 the device gets a unit price: unitPrice
	 * when given, otherwise price divided by quantity when it divides evenly, and otherwise the
	 * line is sent as quantity 1 at the full price so the receipt total is kept.
	 */
	public void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName)
			throws JposException {

		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (description == null || description.length() > 20)
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		if (price < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		}
		if (unitPrice < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The unitPrice is less than 0");
		}

		if (vatInfo >= 0 && vatInfo <= 99) {
			// con quantità > 1 si invia il prezzo unitario
			if (quantity > 1) {
				if (unitPrice > 0)
					price = unitPrice;
				else {
					if ((price % quantity) == 0) {
						price = (price / quantity);
					} else
						quantity = 1;
				}
			}

			int err = 0;

			try {
				// unitPrice is also passed with its original value, next to the price that may
				// have been adjusted above.
				err = device.printItem(description, price, quantity, vatInfo, unitPrice, unitName);
			} catch (IOException e) {
				e.printStackTrace();
				throw new JposException(JposConst.JPOS_E_FAILURE, "printRecItem failed", e);
			}

			checkError(err);
		} else {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_VAT, "The rate is from 0 to 6");
		}

	}

	public void printRecItemAdjustment(int adjustmentType, String description, long amount, int vatInfo)
			throws JposException {
		// Standard JavaPOS call to handle adjustment of an item:
		// - adjustmentType - the type of adjustment (see FPTR_AT_ JavaPOS)
		// constants.
		// - description - the description of the adjustment; this value is
		// printed on the
		// receipt.
		// - amount - how much the original price will be adjusted.
		// - vatInfo - which VAT table to use.
		// - If device doesn't support adjustments JPOS_E_ILLEGAL.

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		if (description.length() > 20) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		}
		if (amount < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		}
		if (vatInfo >= 0 && vatInfo <= 99) {
			// The same type-to-capability rule applies as in printRecItemAdjustmentVoid. The
			// amount is never negative here, so the adjustment type alone carries discount or
			// surcharge.
			if (!(adjustmentType >= 1 && adjustmentType <= 6)) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "adjustmentType not valid");
			}
			switch (adjustmentType) {
			case 1:
				// Valore positivo solo se CapAmountAdjustment
				if (!getCapAmountAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			case 2:
				// Valore negativo solo se CapAmountAdjustment
				if (!getCapAmountAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			case 3:
				// Valore positivo solo se CapPercentAdjustment
				if (!getCapPercentAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			case 4:
				// Valore negativo solo se CapPercentAdjustment
				if (!getCapPercentAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			case 5:
				if (!getCapAmountAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			case 6:
				if (!getCapPercentAdjustment())
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				break;
			default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}

			int err = 0;

			try {
				err = device.printRecItemAdjustment(adjustmentType, description, amount, vatInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}

			checkError(err);
		} else {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_VAT, "The rate is from 0 to 6");
		}
	}

	/**
	 * Has no printerState check, which lets printRecVoid call it in states 2 and 3. A null message
	 * throws NullPointerException at the length check.
	 */
	public void printRecMessage(String message) throws JposException {

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (message.length() > 32) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		}

		if (message.length() == 0)
			message = " "; // Null message: print an empty line

		int err = 0;

		try {
			err = device.printMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
		}

		checkError(err);
	}

	/**
	 * Records an amount left unpaid, in state 2 or 3. Errors are mapped inline with the same four
	 * codes as checkError, and afterwards printerState is taken from the printer, or set to 1 if
	 * that read throws IOException.
	 */
	public void printRecNotPaid(String description, long amount) throws JposException {

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2 && printerState != 3) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}

		if (description.length() > 20) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		}
		if (amount < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		}

		int err = 0;
		try {
			err = device.recNotPaid(description, amount);
		} catch (IOException e) {
			e.printStackTrace();
		}

		switch (err) {
		case 113:
			throw new JposException(113);
		case 201:
			throw new JposException(201);
		case 202:
			throw new JposException(202);
		case 203:
			throw new JposException(203);
		}

		// aggiorno lo stato leggendolo dalla stampante
		int status = 1;
		try {
			status = device.getPrinterStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.printerState = status;

	}

	/**
	 * Refunds an amount through device.resoValore with the same checks as the other refund calls.
	 * Unlike printRecRefundVoid, it does not read the state back afterwards.
	 */
	public void printRecRefund(String description, long amount, int vatInfo) throws JposException {
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (description.length() > 20) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		} // fine controllo lunghezza

		if (amount < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		} // fine controllo price

		if (vatInfo >= 0 && vatInfo <= 99) {
			int err = 0;

			try {
				err = device.resoValore(description, amount, vatInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}

			checkError(err);
		} else {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_VAT, "The rate is from 0 to 6");
		}

	}

	public void printRecSubtotal(long subtotal) throws JposException {
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		// Negative subtotals are rejected, while 0 is allowed; 0 is the value the subtotal
		// adjustment methods send to close the subtotal first.
		if (subtotal < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		}

		int err = 0;
		try {
			err = device.subTotale(subtotal);
		} catch (IOException e) {
			e.printStackTrace();
		}

		checkError(err);

	}

	public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws JposException {

		// chiudo sempre il subtotale, se fosse già chiuso, è come avesse fatto
		// un subtotale con amount = 0
		try {
			device.subTotale(0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// As in printRecSubtotalAdjustVoid, the subtotal command above has gone out before any of
		// these checks run.
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (amount < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE,
					"The price is less than 0");
		} // fine controllo price

		// The description is checked after the amount here, so a call failing both checks reports
		// BAD_PRICE.
		if (description.length() > 20) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		}

		if (!(adjustmentType >= 1 && adjustmentType <= 6)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "adjustmentType not valid");
		}

		switch (adjustmentType) {
		case 1:
			// Valore positivo solo se CapAmountAdjustment
			if (!getCapAmountAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		case 2:
			// Valore negativo solo se CapAmountAdjustment
			if (!getCapAmountAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		case 3:
			// Valore positivo solo se CapPercentAdjustment
			if (!getCapPercentAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		case 4:
			// Valore negativo solo se CapPercentAdjustment
			if (!getCapPercentAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		case 5:
			if (!getCapAmountAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		case 6:
			if (!getCapPercentAdjustment())
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			break;
		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

		int err = 0;

		try {
			err = device.subTotalAdjustment(adjustmentType, description, amount);
		} catch (IOException e) {
			e.printStackTrace();
		}

		checkError(err);
	}

	public void printRecTotal(long total, long payment, String description) throws JposException {
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		// A zero payment is handled before the state check and without contacting the device: it
		// only forces state 2, so it also takes state 3 back to 2.
		if (payment == 0) {
			this.printerState = 2;
			return;
		}
		// Only states 2 and 3 are accepted, so several partial payments can follow one another
		// until the total is reached.
		if (printerState != 2 && printerState != 3) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE,
					"Wrong state " + printerState);
		}
		if (total < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, 214, "Total is invalid " + total);
		}
		if (payment < 0) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, 214,
					"Payment is invalid " + payment);
		}

		// With CapPredefinedPaymentLines set, the description must match one entry exactly, case
		// included, so "contanti" is rejected.
		if (this.getCapPredefinedPaymentLines()) {
			// Verifico se la descrizione passata è prevista
			StringTokenizer stT = new StringTokenizer(this.predefinedPaymentLines, ",");
			boolean bOK = false;
			while (stT.hasMoreTokens()) {
				String pay = stT.nextToken();
				if (pay.equals(description)) {
					bOK = true;
					break;
				}
			}
			if (!bOK) {
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION,
						"Unknown description of payment (" + description + ")");
			}
		}
		// The mapping follows the order of predefinedPaymentLines: CONTANTI gives 1, CREDITI 2,
		// ASSEGNI 3 and EFT 4. Any other description, possible only when the capability is off,
		// keeps type 1.
		int paymentType = 1;

		if (description.equals("CONTANTI"))
			paymentType = 1;
		else if (description.equals("CREDITI"))
			paymentType = 2;
		else if (description.equals("ASSEGNI"))
			paymentType = 3;
		else if (description.equals("EFT"))
			paymentType = 4;

		int err = 0;
		try {
			err = device.printRecTotal(paymentType, payment, description);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_FAILURE, "printRecTotal failed", e);
		}

		checkError(err);

		// Example: a total of 1000 paid as 600 and then 400. After the first call paymentTotal is
		// 600, below 1000, so the state is 3; after the second it is 1000, so the state is 4,
		// which endFiscalReceipt requires.
		this.paymentTotal += payment;

		if (this.paymentTotal < total) {
			// Totale parziale
			this.printerState = 3;
		} else {
			// Totale finale
			this.printerState = 4;
		}

		// Giorno aperto
		this.dayOpened = true;
		// The printer's own status then has the final say: status 2 keeps a local 4 and otherwise
		// sets 3, status 3 forces 3, and any other value forces 4, including the default 1 kept
		// when the read throws IOException.
		int status = 1;
		try {
			status = device.getPrinterStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("printRecTotal status = " + status + "; printerState = " + printerState);

		if (status == 2) {
			if (printerState != 4) {
				this.printerState = 3;
			}
		} else if (status == 3) {
			this.printerState = 3;
		} else {
			this.printerState = 4;
		}

	}

	/**
	 * Voids the whole receipt in state 2 or 3: the description is printed first through
	 * printRecMessage, then the receipt is cancelled. The cancel flag and state 4 mean
	 * endFiscalReceipt must still be called, and it then skips the closing command.
	 */
	public void printRecVoid(String description) throws JposException {

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}
		if (printerState != 2 && printerState != 3) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE,
					("Wrong state"));
		}
		// Checked at 20 characters even though printRecMessage would accept 32, so the void text
		// follows the item description limit.
		if (description.length() > 20)
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION);
		this.printRecMessage(description);
		int err = 0;
		try {
			// If cancelReceipt throws IOException, the two assignments below are skipped, so
			// neither the cancel flag nor the state changes.
			err = device.cancelReceipt();
			this.fiscalReceiptCanceled = true; // Scontrino annullato
			this.printerState = 4;
		} catch (IOException e) {
			e.printStackTrace();
		}

		checkError(err);

	}

	public void printRecVoidItem(String arg0, long arg1, int arg2, int arg3, long arg4, int arg5) throws JposException {
		throw new JposException(JposConst.JPOS_E_DEPRECATED, "The method is deprecated.");

	}

	/**
	 * Needs state 1. Only type 2, a date range, sends anything; type 3 is refused, and every other
	 * type returns without action.
	 */
	public void printReport(int reportType, String startNum, String endNum) throws JposException {
		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}

		if (printerState != 1) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE,
					"Wrong state");
		}

		String startDateInterval = null;
		String endDateInterval = null;
		StringBuilder sb;

		switch (reportType) {
		case 2: // Report in un intervallo di date
			try {
				Date tmpDT = new Date();
				DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				// startNum and endNum must be eight digits in ddMMyyyy order. They are rebuilt as
				// dd/MM/yyyy, parsed, and reformatted as ddMMyy, which keeps only the last two
				// digits of the year. Fewer than eight characters makes substring throw
				// StringIndexOutOfBoundsException, which is not turned into a JposException.
				// SimpleDateFormat is lenient by default, so an out-of-range day or month rolls
				// over instead of failing; only text that cannot be parsed at all reaches error
				// 219.
				String startdt = startNum.substring(0, 2) + "/" + startNum.substring(2, 4) + "/"
						+ startNum.substring(4, 8);
				tmpDT = formatter.parse(startdt);
				SimpleDateFormat dateformatDDMMYY = new SimpleDateFormat("ddMMyy");
				sb = new StringBuilder(dateformatDDMMYY.format(tmpDT));
				startDateInterval = sb.toString();
				sb.setLength(0);

				String enddt = endNum.substring(0, 2) + "/" + endNum.substring(2, 4) + "/" + endNum.substring(4, 8);
				tmpDT = formatter.parse(enddt);

				sb = new StringBuilder(dateformatDDMMYY.format(tmpDT));
				endDateInterval = sb.toString();
			} catch (ParseException e) {
				// Throwing JposException because of unsupported Date
				// Format
				throw new JposException(JposConst.JPOS_E_EXTENDED, 219);
			}
			try {
				// The device receives reportType unchanged, with both dates in their six-digit
				// form.
				device.printReport(reportType, startDateInterval, endDateInterval);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported.");
		default:
			break;
		}

	}

	/**
	 * Prints the daily read-out. Unlike printZReport, it is not limited to state 1 and leaves
	 * dayOpened alone.
	 */
	public void printXReport() throws JposException {

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}

		try {

			int err = device.letturaGiornaliera();
			checkError(err);
		} catch (IOException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Runs the daily reset, only from state 1. dayOpened is cleared only after checkError accepts
	 * the result, so a device error or an IOException keeps setDate and setVatTable blocked.
	 */
	public void printZReport() throws JposException {

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}

		if (printerState != 1) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE,
					"Invalid printer state");
		}

		try {
			int err = device.azzeramentoGiornaliero();
			checkError(err);
			this.dayOpened = false;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void resetPrinter() throws JposException {
		// Reset printer status
		// Sets state to default state. If in fiscal mode all fiscal receipts
		// are canceled.

		if (printerState == 9) {
			// In modo nonfiscale, non posso interrompere nonfiscal
			return;
		}
		// In state 1 nothing is sent. Otherwise the action follows the printer's reported status
		// rather than the local state: 2 cancels the receipt, 3 settles the rest in cash, 4 closes
		// with endNonFiscal, and anything else sends nothing; local state then becomes 1. An
		// IOException at any step leaves printerState unchanged.
		if (printerState != 1) {
			try {
				int status = device.getPrinterStatus();
				this.traceLog.doLog("resetPrinter status: " + status);

				switch (status) {
				case 2:
					// Modo fiscale
					device.cancelReceipt();
					break;
				case 3:
					// Modo pagato parzialmente - chiudo sempre in contanti
					device.totaleContanti();
					break;
				case 4:
					device.endNonFiscal();
					break;
				default:
					break;
				}

				// Aggiorno lo stato necessario
				status = device.getPrinterStatus();
				this.printerState = 1;

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	public void setAsyncMode(boolean asyncMode) throws JposException {

		// scontato sincrono

	}

	public void setCheckTotal(boolean checkTotal) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * Refused once a fiscal day is open, that is after a printRecTotal and before the next
	 * successful printZReport; the date string goes to the device as given.
	 */
	public void setDate(String date) throws JposException {

		if (!Open_Claim_Enable()) {
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Invalid printer state");
		}

		if (dayOpened) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Fiscal day was already opened");
		}
		try {
			device.setDateTime(date);
		} catch (IOException e) {
			e.printStackTrace();

		}

	}

	public void setDuplicateReceipt(boolean duplicateReceipt) throws JposException {
		this.duplicateReceipt = duplicateReceipt;
	}

	public void setFlagWhenIdle(boolean arg0) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setHeaderLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
		// no capHeader
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setPOSID(String POSID, String cashier) throws JposException {
		// no capPOSID
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setPowerNotify(int notify) throws JposException {

		powerNotify = 0;

	}

	public void setSlipSelection(int slipSelection) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setStoreFiscalID(String arg0) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void setTrailerLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	/**
	 * The capability check comes first, then the open-day check, so the table is sent only while
	 * no fiscal day is open.
	 */
	public void setVatTable() throws JposException {

		if (!getCapHasVatTable())
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
		if (dayOpened)
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE, "Day already opened");
		try {
			device.setVatTable();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * vatValue is parsed as a float and, when below 100, scaled by 100 before being truncated to
	 * int. For example "22" becomes 2200, "22.5" becomes 2250 and "4" becomes 400, while "2200"
	 * stays 2200. A vatID outside 1 to 6 returns silently, and any exception, including one from a
	 * null or non-numeric string, becomes JPOS_E_ILLEGAL.
	 */
	public void setVatValue(int vatID, String vatValue) throws JposException {
		float tmpValue = 0.0f;
		try {

			tmpValue = Float.parseFloat(vatValue);

			if (tmpValue < 100.0f) {
				tmpValue *= 100;
			}

			if (vatID > 0 && vatID <= 6)
				device.setVatValue(vatID, Integer.toString((int) tmpValue));
			else {
				return;
			}
		} catch (Exception e) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setVatValue error.");
		}
	}

	public void verifyItem(String arg0, int arg1) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

	}

	public void checkHealth(int level) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");
	}

	public void claim(int timeout) throws JposException {

		// A timeout below JPOS_FOREVER (-1) is refused. Any other value is not used when deciding
		// the claim.
		if (timeout < JposConst.JPOS_FOREVER)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The method or operation is not implemented.");

		// Claiming before open, or after close, does not throw; it just leaves deviceClaimed
		// false, so Open_Claim_Enable keeps failing with a wrong-state error.
		if (deviceState == JposConst.JPOS_S_IDLE) {
			deviceClaimed = true;
		} else {
			deviceClaimed = false;
		}
	}

	/**
	 * The connection is closed first, and the local flags are reset even when closeConnection
	 * throws IOException. printerState, dayOpened and paymentTotal keep their values until the
	 * next open initialises them again.
	 */
	public void close() throws JposException {

		// Reset status variables
		try {
			device.closeConnection();
		} catch (IOException e) {
			e.printStackTrace();

		}

		freezeEvents = false;
		deviceClaimed = false;
		deviceEnabled = false;
		deviceState = JposConst.JPOS_S_CLOSED;

	}

	/**
	 * data must hold at least one element, because data[0] is read for the log line before the
	 * call is forwarded to the device without any state check.
	 */
	public void directIO(int command, int[] data, Object object) throws JposException {
		// IO between application and device service
		this.traceLog.doLog("directIO: command=" + command + " data=" + data[0] + " obj=" + object);
		device.directIO(command, data, object);
	}

	public String getCheckHealthText() throws JposException {
		return device.checkHealthText;
	}

	public boolean getClaimed() throws JposException {
		return this.deviceClaimed;
	}

	public boolean getDeviceEnabled() throws JposException {
		return this.deviceEnabled;
	}

	public String getDeviceServiceDescription() throws JposException {
		return strPhysicalDeviceDescription;
	}

	/**
	 * 1013000 encodes JavaPOS version 1.13.0 as major*1000000 + minor*1000 + build, matching
	 * FiscalPrinterService113.
	 */
	public int getDeviceServiceVersion() throws JposException {
		return 1013000;
	}

	public boolean getFreezeEvents() throws JposException {
		return freezeEvents;
	}

	public String getPhysicalDeviceDescription() throws JposException {

		return this.strPhysicalDeviceDescription;
	}

	public String getPhysicalDeviceName() throws JposException {
		return this.strPhysicalDeviceName;
	}

	public int getState() throws JposException {
		return deviceState;
	}

	/**
	 * The callbacks are stored on the device before connecting. initOpenParameters runs only when
	 * openConnection succeeds; on IOException deviceState is not changed and JPOS_E_FAILURE is
	 * thrown. After a successful open the service is IDLE but neither claimed nor enabled, so
	 * claim and setDeviceEnabled(true) must follow before any receipt.
	 */
	public void open(String logicalName, EventCallbacks callBacks) throws JposException {

		this.traceLog.doLog(getClass().getName() + ".open(" + logicalName + ")");

		device.eventCallback = callBacks;

		try {
			device.openConnection(callBacks);
			this.initOpenParameters();
		} catch (IOException e) {
			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_FAILURE, "open failed", e);
		}

	}

	/**
	 * Resets the session flags and takes printerState from the printer, so a receipt left open on
	 * the device is seen after reconnecting. When the status read throws, state 1 is assumed, and
	 * countryCode is always set to FPTR_CC_ITALY.
	 */
	void initOpenParameters() {
		// Default status values for open normal
		this.dayOpened = false;
		this.deviceClaimed = false;
		this.deviceEnabled = false;
		this.freezeEvents = false;
		this.deviceState = JposConst.JPOS_S_IDLE;
		this.countryCode = FiscalPrinterConst.FPTR_CC_ITALY;
		this.printerState = 1;
		try {
			this.printerState = device.getPrinterStatus();
		} catch (JposException e) {
			this.printerState = 1;
			e.printStackTrace();
		} catch (IOException e) {
			this.printerState = 1;
			e.printStackTrace();
		}

		this.duplicateReceipt = false;
		this.paymentTotal = 0;

	}

	/**
	 * Clears claim and enable but keeps deviceState IDLE, so claim can be called again without
	 * reopening.
	 */
	public void release() throws JposException {

		this.deviceEnabled = false;
		this.deviceClaimed = false;

	}

	/**
	 * Stores the flag without checking that the service is claimed; Open_Claim_Enable still needs
	 * all three flags before operations run.
	 */
	public void setDeviceEnabled(boolean enable) throws JposException {
		this.deviceEnabled = enable;

	}

	public void setFreezeEvents(boolean freezeEvents) throws JposException {

		this.freezeEvents = false;
	}

	public void deleteInstance() throws JposException {

	}

	/**
	 * Turns a device result into an exception only for 113, 201, 202 and 203, using that number as
	 * the JposException error code; 0 and every other value return normally.
	 */
	private void checkError(int err) throws JposException {
		switch (err) {
		case 113:
			throw new JposException(113);
		case 201:
			throw new JposException(201);
		case 202:
			throw new JposException(202);
		case 203:
			throw new JposException(203);
		}
	}

}
