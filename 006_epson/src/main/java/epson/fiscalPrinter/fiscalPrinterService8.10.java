/*
 * Implements fiscal-printer service calls for voids, adjustments, receipt settings and capability
 * queries. Each call checks deviceEnabled, then the relevant capability flag, printerState or
 * argument range, and throws a JposException with the code named in its debug log when a check
 * fails. Accepted print calls pass their text through filterString and changeCodePage. They then
 * either call epsonCashUtil8 at once, turning a negative return into an exception via
 * getCodeError, or, when asyncMode is set, queue a bufferedPtrObject tagged with a new output id
 * on asyncObjectVector. Pre- and post-line text set through their setters is held in fields until
 * the next synchronous print call that sends it.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil8;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService8 extends DeviceService implements
		FiscalPrinterService111 {

	/**
	 * Static, so the counter is shared by every instance of this service; it starts at 100, so the
	 * first queued output gets id 101 and each later one the next integer.
	 */
	private static int OUTPUT_ID = 100;

	/**
	 * Capability flags read by the checks below: the amount and percent flags gate which
	 * adjustment types the void methods accept, and the header, trailer, pre/post-line and
	 * totalizer flags gate their setters.
	 */
	private boolean capAmountAdjustment;
	private boolean capPercentAdjustment;
	private boolean capAdditionalHeader;
	private boolean capAdditionalTrailer;
	private boolean capPostPreLine;
	private boolean capTotalizerType;
	private boolean capCompareFirmwareVersion;
	private boolean capPositiveSubtotalAdjustment;

	/**
	 * When true, print calls queue a bufferedPtrObject and set state to 3 instead of calling
	 * epsonCashUtil8 directly.
	 */
	private boolean asyncMode;

	/**
	 * Upper limit on the filtered length of preLine and postLine; setPreLine and setPostLine
	 * reject anything longer.
	 */
	private int descriptionLength;
	/**
	 * Id of the most recently queued asynchronous output, copied from OUTPUT_ID.
	 */
	private int outputID;
	/**
	 * The print methods require 2 and setFiscalReceiptType requires 1; any other value gives the
	 * wrong-state error there.
	 */
	private int printerState;
	private int fiscalReceiptStation;
	private int fiscalReceiptType;
	private int totalizerType;
	private int messageType;
	private int amountDecimalPlaces;

	/**
	 * Text sent around the next synchronous item. RecItemVoid consumes both lines, while the
	 * subtotal and item-adjustment voids consume only preLine. Each resets what it sent to an
	 * empty string right after the device call, before the error check, so the text is used once
	 * even when the device fails.
	 */
	private String postLine = "";
	private String preLine = "";
	private String additionalHeader;
	private String additionalTrailer;

	/**
	 * Scale for quantities: it is the quantity used when zero is passed and the numerator when
	 * deriving a unit amount, so 1000 stands for one unit.
	 */
	private int quantityFactor = 1000;

	/**
	 * Pending queued outputs; it must hold a Vector whenever asyncMode is true, because the print
	 * methods add to it directly.
	 */
	private Vector asyncObjectVector = null;

	/**
	 * Code page handed to changeCodePage to turn each filtered string into the bytes the device
	 * calls take.
	 */
	private String trueCodePage = "";

	/**
	 * Logs the arguments and always throws the illegal error (106), like every other method here
	 * whose body is only a log line and a throw.
	 */
	public void printRecPackageAdjustVoid(int adjustmentType,
			String vatAdjustment) throws JposException {

		mydebug("Jpos method called: printRecPackageAdjustVoid(), arguments: "
				+ adjustmentType + "," + vatAdjustment);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);

	}

	public void printRecPackageAdjustment(int adjustmentType,
			String vatAdjustment, String description) throws JposException {

		mydebug("Jpos method called: printRecPackageAdjustment(), arguments: "
				+ adjustmentType + "," + vatAdjustment + "," + description);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);

	}

	/**
	 * Checks, in order, that the device is enabled, that printerState is 2 and that depIsCorrect
	 * accepts vatInfo, throwing the disabled, wrong-state or illegal error respectively; only then
	 * is the description filtered and sent or queued.
	 */
	public void printRecRefundVoid(String description, long amount,
			int vatInfo) throws JposException {

		mydebug("Jpos method called: printRecRefundVoid(), arguments: "
				+ description + "," + amount + "," + vatInfo);

		if (deviceEnabled) {
			if (printerState == 2) {
				if (depIsCorrect(vatInfo)) {

					description = filterString(description, false);

					if (!asyncMode) {

						resetErrorLevel();

						int cRes = 0;
						byte[] newBytes = new byte[description.length()];
						newBytes = changeCodePage(trueCodePage, description);

						// quantityFactor is passed as the quantity, so the refund void covers one
						// unit (1000) at the given amount.
						int codeResponse = epsonCashUtil8.RecRefundVoid(newBytes,
								quantityFactor, amount, vatInfo);

						// A negative return is a failure. getCodeError maps the code; a magnitude
						// above 10 is thrown as the extended error carrying the mapped value,
						// otherwise the mapped value is the error code itself. Example: -12 gives
						// cRes 12 and an extended error, while -3 throws getCodeError(-3)
						// directly.
						if (codeResponse < 0) {
							int typeError = getCodeError(codeResponse);
							if ((cRes = -codeResponse) > 10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "
										+ typeError);
								throw new JposException(114, typeError);
							} else {
								mydebug("Jpos Exception: " + typeError);
								throw new JposException(typeError);
							}
						}
					} else {
						// Asynchronous path: sets state to 3, takes the next id from the shared
						// static counter and queues the request; nothing reaches the device in
						// this call.
						state = 3;

						OUTPUT_ID++;

						outputID = OUTPUT_ID;

						// The entry keeps the filtered description, amount and vatInfo, and is
						// tagged with the new id before being queued.
						bufferedPtrObject aPO = new bufferedPtrObject(7,
								2, description, amount,
								vatInfo);

						aPO.privateOutId = outputID;

						asyncObjectVector.add(aPO);

					}
				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106);
				}
			} else {

				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(114, 207);

			}
		} else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);

		}
	}

	/**
	 * The adjustment type is validated before the printer state, and printerState is checked only
	 * on the synchronous path, so a queued request is accepted whatever printerState holds.
	 */
	public void printRecSubtotalAdjustVoid(int amountAdjustment, long amount)
			throws JposException {

		mydebug("Jpos method called: printRecSubtotalAdjustVoid(), arguments: "
				+ amountAdjustment + "," + amount);

		if (deviceEnabled) {
			// A type passes when either capability is on and its matching checker accepts it; a
			// type accepted by neither gives the illegal error.
			if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(amountAdjustment)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(amountAdjustment))) {

				if (!asyncMode) {
					if (printerState == 2) {

						resetErrorLevel();
						int cRes = 0;

						byte[] newBytes = new byte[preLine.length()];
						newBytes = changeCodePage(trueCodePage, preLine);

						// Only the amount and the pending preLine bytes are sent; amountAdjustment
						// serves just the validation above.
						int codeResponse = epsonCashUtil8.RecSubtotalDiscountVoid(
								amount, newBytes);
						preLine = "";

						if (codeResponse < 0) {
							int typeError = getCodeError(codeResponse);
							if ((cRes = -codeResponse) > 10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "
										+ typeError);
								throw new JposException(114, typeError);
							} else {
								mydebug("Jpos Exception: " + typeError);
								throw new JposException(typeError);
							}
						}
					} else {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
						throw new JposException(114, 207);
					}
				} else {
					state = 3;
					OUTPUT_ID++;
					outputID = OUTPUT_ID;
					bufferedPtrObject aPO = new bufferedPtrObject(10,
							2, amount);

					aPO.privateOutId = outputID;

					asyncObjectVector.add(aPO);
				}

			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}

	}

	public void printRecTaxID(String customerId) throws JposException {
		mydebug("Jpos method called: printRecTaxID(), arguments: "
				+ customerId);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	/**
	 * Filters with true as the second argument, whereas the trailer setter and the print methods
	 * pass false.
	 */
	public void setAdditionalHeader(String description) throws JposException {

		mydebug("Jpos method called: setAdditionalHeader(), arguments: "
				+ description);

		if (deviceEnabled) {

			if (capAdditionalHeader) {

				description = filterString(description, true);

				resetErrorLevel();

				int cRes = 0;
				byte[] newBytes = new byte[description.length()];
				newBytes = changeCodePage(trueCodePage, description);

				int codeResponse = epsonCashUtil8.SetAdditionalHeader(newBytes);

				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					if ((cRes = -codeResponse) > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(114, typeError);
					} else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}

				}

				// Stored only after the device call succeeds, since a negative response throws
				// before this line.
				this.additionalHeader = description;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public void setAdditionalTrailer(String description) throws JposException {
		mydebug("Jpos method called: setAdditionalTrailer(), arguments: "
				+ description);

		if (deviceEnabled) {
			if (capAdditionalTrailer) {
				description = filterString(description, false);

				resetErrorLevel();

				int cRes = 0;
				byte[] newBytes = new byte[description.length()];
				newBytes = changeCodePage(trueCodePage, description);

				int codeResponse = epsonCashUtil8.SetAdditionalTrailer(newBytes);

				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					if ((cRes = -codeResponse) > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(114, typeError);
					} else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}

				}

				// As with the header, remembered only once the device has accepted it.
				this.additionalTrailer = description;
			}

			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}

	}

	public void setChangeDue(String changeDue) throws JposException {
		mydebug("Jpos method called: setChangeDue(), arguments: " + changeDue);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void setContractorId(int contractorId) throws JposException {
		mydebug("Jpos method called: setContractorId(), arguments: "
				+ contractorId);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void setCurrency(int currencyCode) throws JposException {
		mydebug("Jpos method called: setCurrency(), arguments: "
				+ currencyCode);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	/**
	 * Stores nothing: while enabled it accepts only type 4 and rejects every other value with the
	 * illegal error.
	 */
	public void setDateType(int dateType) throws JposException {

		mydebug("Jpos method called: setDateType(), arguments: " + dateType);

		if (deviceEnabled) {
			if (dateType != 4) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	/**
	 * Only station 1 is accepted; any other value leaves fiscalReceiptStation unchanged.
	 */
	public void setFiscalReceiptStation(int stationType) throws JposException {
		mydebug("Jpos method called: setFiscalReceiptStation(), arguments: "
				+ stationType);

		if (deviceEnabled) {
			if (stationType == 1) {

				fiscalReceiptStation = stationType;

			} else {

				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	/**
	 * Allowed only while printerState is 1, unlike the print methods, which need 2; only types 4
	 * and 7 are accepted.
	 */
	public void setFiscalReceiptType(int typeFiscalReceipt)
			throws JposException {
		mydebug("Jpos method called: setFiscalReceiptType(), arguments: "
				+ typeFiscalReceipt);

		if (deviceEnabled) {
			if (this.printerState == 1) {
				if (typeFiscalReceipt == 4
						|| typeFiscalReceipt == 7) {
					fiscalReceiptType = typeFiscalReceipt;
				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(114, 207);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	/**
	 * Accepts only 23 and 24 and, unlike the other setters, does not check deviceEnabled.
	 */
	public void setMessageType(int messageType) throws JposException {
		mydebug("Jpos method called: setMessageType(), arguments: "
				+ messageType);

		if (!(messageType == 24 || messageType == 23)) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
		}

		this.messageType = messageType;

	}

	/**
	 * The parameter shadows the field, so the filtered value reaches this.postLine only after the
	 * length check; a string exactly descriptionLength long is allowed.
	 */
	public void setPostLine(String postLine) throws JposException {
		mydebug("Jpos method called: setPostLine(), arguments: " + postLine);
		if (deviceEnabled) {
			if (capPostPreLine) {

				postLine = filterString(postLine, false);

				if (postLine.length() <= descriptionLength) {
					this.postLine = postLine;
				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		} else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}

	}

	/**
	 * Same rules as setPostLine; the stored text goes out with the next synchronous call that
	 * sends preLine and is then cleared.
	 */
	public void setPreLine(String preLine) throws JposException {
		mydebug("Jpos method called: setPreLine(), arguments: " + preLine);

		if (deviceEnabled) {
			if (capPostPreLine) {
				preLine = filterString(preLine, false);

				if (preLine.length() <= descriptionLength) {
					this.preLine = preLine;
				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		} else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}

	}

	/**
	 * Only types 2 and 4 set isTypeCorrect; any other value, or capTotalizerType being false,
	 * gives the illegal error and leaves totalizerType unchanged.
	 */
	public void setTotalizerType(int type) throws JposException {
		mydebug("Jpos method called: setTotalizerType(), arguments: " + type);
		if (this.deviceEnabled) {
			boolean isTypeCorrect = false;
			switch (type) {
			case 2:
			case 4: {
				isTypeCorrect = true;
				break;
			}
			}
			if (!isTypeCorrect || !this.capTotalizerType) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
			this.totalizerType = type;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	/**
	 * Requires the device to be enabled and returns the stored field without asking the printer.
	 */
	public int getAmountDecimalPlaces() throws JposException {
		mydebug("Jpos method called: getAmountDecimalPlaces()");

		if (deviceEnabled) {
			return this.amountDecimalPlaces;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public boolean getCapStatisticsReporting() throws JposException {
		mydebug("Jpos method called: getCapStatisticsReporting()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public boolean getCapUpdateStatistics() throws JposException {
		mydebug("Jpos method called: getCapUpdateStatistics()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void resetStatistics(String statisticsBuffer) throws JposException {
		mydebug("Jpos method called: resetStatistics(), arguments: "
				+ statisticsBuffer);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void retrieveStatistics(String[] statisticsBuffer)
			throws JposException {
		mydebug("Jpos method called: retrieveStatistics(), arguments: "
				+ statisticsBuffer[0]);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void updateStatistics(String statisticsBuffer) throws JposException {
		mydebug("Jpos method called: updateStatistics(), arguments: "
				+ statisticsBuffer);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	/**
	 * Returns the stored flag without checking deviceEnabled; getCapPositiveSubtotalAdjustment
	 * behaves the same way.
	 */
	public boolean getCapCompareFirmwareVersion() throws JposException {
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");

		return capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() throws JposException {
		mydebug("Jpos method called: getCapUpdateFirmware()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void compareFirmwareVersion(String firmwareFileName,
			int[] compareFirmwareResult) throws JposException {
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: "
				+ firmwareFileName);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void updateFirmware(String firmwareFileName) throws JposException {
		mydebug("Jpos method called: updateFirmware(), arguments: "
				+ firmwareFileName);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public boolean getCapPositiveSubtotalAdjustment() throws JposException {
		mydebug("Jpos method called: getCapPositiveSubtotalAdjustment()");

		return capPositiveSubtotalAdjustment;
	}

	/**
	 * Same validation order as printRecRefundVoid: enabled, printerState 2, then vatInfo.
	 */
	public void printRecItemVoid(String description, long unitPrice,
			int quantity, int vatInfo, long unitVATAdjustment,
			String contract) throws JposException {

		mydebug("Jpos method called: printRecItemVoid(), arguments: "
				+ description + "," + unitPrice + "," + quantity + ","
				+ vatInfo + "," + unitVATAdjustment + "," + contract);

		if (deviceEnabled) {
			if (printerState == 2) {
				if (depIsCorrect(vatInfo)) {

					description = filterString(description, false);

					contract = filterString(contract, false);

					// A zero quantity is taken as one unit, i.e. quantityFactor (1000).
					if (quantity == 0)
						quantity = quantityFactor;

					// With no adjustment given, the unit amount is
					// quantityFactor*unitPrice/quantity in long arithmetic, truncating. Example:
					// unitPrice 500 and quantity 2000 give 1000*500/2000 = 250; with quantity left
					// at 0 it becomes 1000, so the result equals unitPrice.
					if (unitVATAdjustment == 0)
						unitVATAdjustment = (quantityFactor * unitPrice)
								/ quantity;

					if (!asyncMode) {

						resetErrorLevel();
						byte[] newBytes1 = new byte[description.length()];
						newBytes1 = changeCodePage(trueCodePage, description);

						byte[] newBytes2 = new byte[preLine.length()];
						newBytes2 = changeCodePage(trueCodePage, preLine);

						byte[] newBytes3 = new byte[postLine.length()];
						newBytes3 = changeCodePage(trueCodePage, postLine);

						// unitVATAdjustment, not unitPrice, is sent as the amount, so the derived
						// value above is what the device receives.
						int codeResponse = epsonCashUtil8.RecItemVoid(newBytes1,
								quantity, unitVATAdjustment, vatInfo, newBytes2,
								newBytes3);

						preLine = "";
						postLine = "";

						if (codeResponse < 0) {
							int typeError = getCodeError(codeResponse);
							int cRes = -codeResponse;
							if (cRes > 10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "
										+ typeError);
								throw new JposException(114, typeError);
							}
							mydebug("Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					} else {
						state = 3;

						OUTPUT_ID++;

						outputID = OUTPUT_ID;

						// The queued entry keeps unitPrice and the derived unitVATAdjustment
						// separately, along with the filtered contract and the possibly defaulted
						// quantity.
						bufferedPtrObject aPO = new bufferedPtrObject(16,
								2, description, unitPrice,
								quantity, vatInfo, unitVATAdjustment, contract);

						aPO.privateOutId = outputID;

						asyncObjectVector.add(aPO);

					}
				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106);
				}
			} else {

				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(114, 207);

			}

		} else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);

		}
	}

	/**
	 * The adjustment type is checked against the capability flags before printerState and vatInfo
	 * are looked at.
	 */
	public void printRecItemAdjustmentVoid(int adjustmentType,
			String description, long amount, int vatInfo) throws JposException {

		mydebug("Jpos method called: printRecItemAdjustmentVoid(), arguments: "
				+ adjustmentType + "," + description + "," + amount + ","
				+ vatInfo);

		if (deviceEnabled) {
			if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType))
					|| (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))) {
				if (printerState == 2) {
					if (depIsCorrect(vatInfo)) {

						description = filterString(description, false);

						if (!asyncMode) {

							resetErrorLevel();
							// Starts at -1, so a type matching neither case below still reaches
							// the error branch: getCodeError(-1) has magnitude 1, not above 10,
							// and is thrown as a plain error.
							int codeResponse = -1;
							switch (adjustmentType) {
							// Type 1 calls RecItem for one unit (1000) at the given amount with
							// the pending preLine and an empty post-line; the stored postLine is
							// left untouched.
							case 1: {

								String postL = "";

								byte[] newBytes1 = new byte[description
										.length()];
								newBytes1 = changeCodePage(trueCodePage,
										description);

								byte[] newBytes2 = new byte[preLine.length()];
								newBytes2 = changeCodePage(trueCodePage,
										preLine);

								byte[] newBytes3 = new byte[postL.length()];
								newBytes3 = changeCodePage(trueCodePage, postL);

								codeResponse = epsonCashUtil8.RecItem(newBytes1,
										1000, amount, vatInfo, newBytes2,
										newBytes3);
								break;
							}
							// Type 2 calls RecRefund with the same quantity, amount and vatInfo
							// plus the pending preLine.
							case 2: {
								byte[] newBytes1 = new byte[description
										.length()];
								newBytes1 = changeCodePage(trueCodePage,
										description);

								byte[] newBytes2 = new byte[preLine.length()];
								newBytes2 = changeCodePage(trueCodePage,
										preLine);

								codeResponse = epsonCashUtil8.RecRefund(newBytes1,
										1000, amount, vatInfo, newBytes2);
								break;
							}
							}

							// Only preLine is cleared, since this path never sends postLine.
							preLine = "";

							if (codeResponse < 0) {
								int typeError = getCodeError(codeResponse);
								int cRes = -codeResponse;
								if (cRes > 10) {
									mydebug("Jpos Exception: JPOS_E_EXTENDED, "
											+ typeError);
									throw new JposException(114, typeError);
								}
								mydebug("Jpos Exception: " + typeError);
								throw new JposException(typeError);
							}
						} else {
							state = 3;
							OUTPUT_ID++;

							outputID = OUTPUT_ID;
							// Queues the same mapping as the synchronous path: type 1 as an item
							// entry of quantity 1000 whose unit price and adjustment are both
							// amount, type 2 as a refund entry; any other type queues nothing.
							switch (adjustmentType) {
							case 1: {
								bufferedPtrObject aPO = new bufferedPtrObject(1,
										2, description,
										amount, 1000, vatInfo, amount, "");

								aPO.privateOutId = outputID;

								asyncObjectVector.add(aPO);
								break;
							}
							case 2: {
								bufferedPtrObject aPO = new bufferedPtrObject(6,
										2, description, amount,
										vatInfo);

								aPO.privateOutId = outputID;

								asyncObjectVector.add(aPO);
								break;
							}
							}

						}
					} else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(106);
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(114, 207);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}
	
}
