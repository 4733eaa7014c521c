/*
 * Implements the JavaPOS fiscal printer service by forwarding each request to a static call on
 * epsonCashUtil2 and turning a negative return code into a JposException. Most operations check
 * the checks each method needs, in the order deviceEnabled, then a capability flag, then
 * printerState, and fail with JPOS_E_DISABLED, JPOS_E_ILLEGAL or JPOS_EFPTR_WRONG_STATE
 * respectively. A successful begin or end call moves printerState. The slip insertion and removal
 * methods spin on the volatile slipPrinterStatus, which they reset to -1 and which must be changed
 * by another thread before they can return. The capability getters only report fields that no
 * method here assigns.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil2;
import java.text.DecimalFormat;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService2 extends DeviceService implements	FiscalPrinterService111{
	/**
	 * Capability flags read by the getters below and tested before the slip, training and
	 * non-fiscal operations; no method here assigns them, so each stays false unless set by the
	 * superclass or another caller.
	 */
	private boolean capAdditionalLines;
	private boolean capTrainingMode;
	private boolean capAmountAdjustment;
	private boolean capPercentAdjustment;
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
	private boolean capPositiveAdjustment;
	private boolean capPowerLossReport;
	private int capPowerReporting;
	private boolean capPredefinedPaymentLines;
	private boolean capRecEmptySensor;
	private boolean capRecNearEndSensor;
	private boolean capRecPresent;
	private boolean capReceiptNotPaid;
	private boolean capRemainingFiscalMemory;
	private boolean capSlpFiscalDocument;
	private boolean capSlpPresent;
	/**
	 * Compared against the FPTR_PS_* constants to gate operations; beginNonFiscal moves it to
	 * FPTR_PS_NONFISCAL, while the successful end methods write the literal 1.
	 */
	private int printerState;
	/**
	 * Returned by getAmountDecimalPlace only while the device is enabled.
	 */
	private int amountDecimalPlace;

	/**
	 * -1 matches none of the status values the slip methods test for. beginInsertion and
	 * beginRemoval set it to -1 and wait until something updates it or their timeout passes.
	 */
	private volatile int slipPrinterStatus = -1;
	/**
	 * When true, clearOutput queues a StatusUpdateEvent carrying the idle state after emptying the
	 * async queue.
	 */
	private boolean flagWhenIdle;

	/**
	 * Returned by getAsyncMode without any enabled check.
	 */
	private boolean asyncMode;
	/**
	 * Its monitor also guards the add to eventsStatusUpdateQueue in clearOutput, so code touching
	 * either queue from another thread must take this lock.
	 */
	private Vector asyncObjectVector = new Vector();
	private Vector eventsStatusUpdateQueue = new Vector();
	private Vector eventErrorQueue = new Vector();
	/**
	 * Kept as a zero-padded decimal string and advanced by endFiscalReceipt after each successful
	 * receipt unless raw I/O is enabled.
	 */
	private String fiscalRecNumber = "0000";

	/**
	 * When true, endFiscalReceipt leaves fiscalRecNumber unchanged.
	 */
	private boolean rawIoEnabled = false;

	/**
	 * Starts slip insertion and blocks until slipPrinterStatus becomes 0, 5 or 7, or until timeout
	 * milliseconds pass; only status 0 returns normally.
	 */
	public void beginInsertion(int timeout) throws JposException {
		mydebug("Jpos method called: beginInsertion(), arguments: " + timeout);
		if (deviceEnabled) {
			if (capSlpPresent && capSlpFiscalDocument) {
				resetErrorLevel();
				// -1 is mapped to 999999 ms, roughly 16.7 minutes, rather than an unbounded wait.
				// Any other negative value, say -5, gives a deadline already passed, so the loop
				// throws JPOS_E_TIMEOUT on its first check unless the status has already changed.
				if (timeout == -1)
					timeout = 999999;
				long lparam = 0L;
				try {
					lparam = timeout;
				} catch (Exception e) {
					lparam = 0L;
				}

				// Cleared before the native call so a status left over from an earlier slip
				// operation cannot end this wait at once.
				slipPrinterStatus = -1;
				int _errorRetorno = epsonCashUtil2.BeginInsertion(lparam);
				int cRes;
				if (_errorRetorno < 0) {
					int ubicacionError = 0;
					int typeError = 0;
					ubicacionError = getCodeError(_errorRetorno);
					typeError = ubicacionError;

					// The sign is flipped only to choose the exception form: -3 gives 3 and throws
					// JposException(getCodeError(-3)), while -25 gives 25 and wraps the mapped
					// code as the extended code of JPOS_E_EXTENDED.
					cRes = -_errorRetorno;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}

				// Wait until the slip status reports ok, cover open or timeout
				long deadline = System.currentTimeMillis() + lparam;
				while (slipPrinterStatus != 0
						&& slipPrinterStatus != 5
						&& slipPrinterStatus != 7) {
					if (System.currentTimeMillis() > deadline) {
						mydebug("Jpos Exception: JPOS_E_TIMEOUT");
						throw new JposException(JPOS_E_TIMEOUT);
					}
					try {
						Thread.yield();
					} catch (Exception e) {
					}
				}

				// Status 7 is reported as JPOS_E_TIMEOUT, separate from the loop's own deadline; 0
				// falls to default and returns.
				switch (slipPrinterStatus) {
				case 5:
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
					throw new JposException(JPOS_E_EXTENDED,
							JPOS_EFPTR_COVER_OPEN);
				case 7:
					mydebug("Jpos Exception: JPOS_E_TIMEOUT");
					throw new JposException(JPOS_E_TIMEOUT);
				default:
					return;
				}

			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}

		} else {
			// Jpos Exception device not ready
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Always fails with JPOS_E_ILLEGAL, even when the device is disabled.
	 */
	public void beginItemList(int vatID) throws JposException {
		mydebug("Jpos method called: beginItemList(), arguments: " + vatID);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Enters non-fiscal mode only from FPTR_PS_MONITOR; on success printerState becomes
	 * FPTR_PS_NONFISCAL, and on failure it is left unchanged.
	 */
	public void beginNonFiscal() throws JposException {
		mydebug("Jpos method called: beginNonFiscal()");
		if (deviceEnabled) {
			if (capNonFiscalMode) {
				if (printerState == FPTR_PS_MONITOR) {
					resetErrorLevel();
					int _errorRetorno = epsonCashUtil2.BeginNonFiscal();

					int cRes;
					if (_errorRetorno >= 0) {
						printerState = FPTR_PS_NONFISCAL;
						return;
					}
					int ubicacionError = 0;
					int typeError = 0;
					ubicacionError = getCodeError(_errorRetorno);
					typeError = ubicacionError;

					cRes = -_errorRetorno;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);

				}
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED,
						JPOS_EFPTR_WRONG_STATE);
			}
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}

	/**
	 * Starts slip removal and blocks until slipPrinterStatus becomes 5, 6 or 8, or the timeout
	 * passes; the timeout and reset rules match beginInsertion.
	 */
	public void beginRemoval(int timeout) throws JposException {
		mydebug("Jpos method called: beginRemoval(), arguments: " + timeout);

		if (deviceEnabled) {
			if (capSlpPresent && capSlpFiscalDocument) {
				resetErrorLevel();
				if (timeout == -1)
					timeout = 999999;
				long lparam = 0L;
				try {
					lparam = timeout;
				} catch (Exception e) {
					lparam = 0L;
				}

				slipPrinterStatus = -1;
				int _errorRetorno = epsonCashUtil2.BeginRemoval(lparam);
				int cRes;
				if (_errorRetorno < 0) {
					int ubicacionError = 0;
					int typeError = 0;
					ubicacionError = getCodeError(_errorRetorno);
					typeError = ubicacionError;

					cRes = -_errorRetorno;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);

				}

				// Wait until the slip status reports cover open, removal or timeout
				long deadline = System.currentTimeMillis() + lparam;
				// Unlike beginInsertion, 0 does not end this wait; 6 is the normal completion and
				// reaches the default branch.
				while (slipPrinterStatus != 5
						&& slipPrinterStatus != 6
						&& slipPrinterStatus != 8) {
					if (System.currentTimeMillis() > deadline) {
						mydebug("Jpos Exception: JPOS_E_TIMEOUT");
						throw new JposException(JPOS_E_TIMEOUT);
					}
					try {
						Thread.yield();
					} catch (Exception e) {
					}
				}

				switch (slipPrinterStatus) {
				case 5:
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
					throw new JposException(JPOS_E_EXTENDED,
							JPOS_EFPTR_COVER_OPEN);
				// Status 8 is reported as a timeout here, while 7 plays that role in
				// beginInsertion.
				case 8:
					mydebug("Jpos Exception: JPOS_E_TIMEOUT");
					throw new JposException(JPOS_E_TIMEOUT);
				default:
					return;

				}

			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}

		} else {
			// Jpos Exception device not ready
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);

		}
	}

	/**
	 * Requires FPTR_PS_MONITOR; if getTrainingModeActive already reports true, it returns without
	 * calling the device, so repeated calls are harmless. printerState is not changed on success.
	 */
	public void beginTraining() throws JposException {
		mydebug("Jpos method called: beginTraining()");
		if (deviceEnabled) {
			if (capTrainingMode) {
				if (printerState == FPTR_PS_MONITOR) {
					resetErrorLevel();
					boolean actTrainingMode = getTrainingModeActive();
					if (actTrainingMode)
						return;

					int _errorRetorno = epsonCashUtil2.BeginTraining();
					int cRes;
					if (_errorRetorno < 0) {
						int ubicacionError = 0;
						int typeError = 0;
						ubicacionError = getCodeError(_errorRetorno);
						typeError = ubicacionError;

						cRes = -_errorRetorno;
						if (cRes > 10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "
									+ typeError);
							throw new JposException(JPOS_E_EXTENDED, typeError);
						}
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}

				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JPOS_E_EXTENDED,
							JPOS_EFPTR_WRONG_STATE);
				}

			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}

		} else {
			// Jpos Exception device not ready
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Only resets the error level through resetErrorLevel; no device call is made.
	 */
	public void clearError() throws JposException {
		mydebug("Jpos method called: clearError()");
		if (deviceEnabled) {
			resetErrorLevel();
		} else {

			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Runs without an enabled check. The two queues are locked one after the other, never nested,
	 * so a status event can be queued and then the error queue cleared by another thread in
	 * between.
	 */
	public void clearOutput() throws JposException {
		mydebug("Jpos method called: clearOutput()");
		synchronized (asyncObjectVector) {
			asyncObjectVector.clear();
			// The inherited state field is forced to JPOS_S_IDLE inside the lock, so a reader
			// holding asyncObjectVector sees the empty queue and idle state together.
			state = JPOS_S_IDLE;

			if (flagWhenIdle) {
				StatusUpdateEvent sue = new StatusUpdateEvent(this, state);
				eventsStatusUpdateQueue.add(sue);

				mydebug("Status update event: JPOS_S_IDLE");
			}
		}

		synchronized (eventErrorQueue) {
			// Clear Out Event Error Queue
			eventErrorQueue.clear();
		}

	}

	/**
	 * Valid only in FPTR_PS_FISCAL_DOCUMENT; success sets printerState to 1, while a device error
	 * leaves the state unchanged and throws the mapped code.
	 */
	public void endFiscalDocument() throws JposException {
		mydebug("Jpos method called: endFiscalDocument()");
		if (deviceEnabled) {
			if (printerState == FPTR_PS_FISCAL_DOCUMENT) {
				resetErrorLevel();
				int _errorRetorno = epsonCashUtil2.EndFiscalDocument();
				int cRes;
				if (_errorRetorno >= 0) {
					printerState = 1;
					return;
				}
				int ubicacionError = 0;
				int typeError = 0;
				ubicacionError = getCodeError(_errorRetorno);
				typeError = ubicacionError;

				cRes = -_errorRetorno;
				if (cRes > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JPOS_E_EXTENDED, typeError);
				}
				mydebug("Jpos Exception: " + typeError);
				throw new JposException(typeError);

			}
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}

	/**
	 * Valid only in FPTR_PS_FISCAL_RECEIPT_ENDING. printHeader is passed to the device as 1 or 0,
	 * and checkEndJrnRec runs before the device call.
	 */
	public void endFiscalReceipt(boolean printHeader) throws JposException {
		mydebug("Jpos method called: endFiscalReceipt(), arguments: "
				+ printHeader);
		if (deviceEnabled) {
			if (printerState == FPTR_PS_FISCAL_RECEIPT_ENDING) {
				int header = 0;
				if (printHeader)
					header = 1;

				resetErrorLevel();

				checkEndJrnRec();
				int _errorRetorno = epsonCashUtil2.EndFiscalRec(header);

				int cRes;
				if (_errorRetorno >= 0) {
					printerState = 1;

					// Advance the four-digit fiscal receipt counter
					if (!rawIoEnabled) {
						try {
							int currNum = 0;
							int nextNum = 0;
							String sNextNum = "";
							// Example: "0041" parses to 41, becomes 42 and is formatted "0042".
							// The pattern only sets a minimum width, so "9999" becomes "10000". A
							// value that does not parse is left as it is, and the receipt still
							// counts as finished.
							currNum = Integer.parseInt(fiscalRecNumber);
							nextNum = currNum + 1;
							DecimalFormat formatter = new DecimalFormat("0000");
							sNextNum = formatter.format(nextNum);
							fiscalRecNumber = sNextNum;
						} catch (Exception e) {
						}
					}
					return;
				}
				int ubicacionError = 0;
				int typeError = 0;
				ubicacionError = getCodeError(_errorRetorno);
				typeError = ubicacionError;

				cRes = -_errorRetorno;
				if (cRes > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JPOS_E_EXTENDED, typeError);
				}
				mydebug("Jpos Exception: " + typeError);
				throw new JposException(typeError);

			}
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
		}

		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}

	/**
	 * Always fails with JPOS_E_ILLEGAL, with no enabled check.
	 */
	public void endFixedOutput() throws JposException {
		mydebug("Jpos method called: endFixedOutput()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Reads slipPrinterStatus once after the device call, without waiting. Here 7 means the slip
	 * is empty, while in beginInsertion the same value means a timeout; other values return
	 * normally.
	 */
	public void endInsertion() throws JposException {
		mydebug("Jpos method called: endInsertion()");
		if (deviceEnabled) {
			if (capSlpPresent && capSlpFiscalDocument) {
				resetErrorLevel();
				int _errorRetorno = epsonCashUtil2.EndInsertion();
				int cRes;
				if (_errorRetorno < 0) {
					int ubicacionError = 0;
					int typeError = 0;
					ubicacionError = getCodeError(_errorRetorno);
					typeError = ubicacionError;

					cRes = -_errorRetorno;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);

				}

				switch (slipPrinterStatus) {
				case 5:
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
					throw new JposException(JPOS_E_EXTENDED,
							JPOS_EFPTR_COVER_OPEN);
				case 7:
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
					throw new JposException(JPOS_E_EXTENDED,
							JPOS_EFPTR_SLP_EMPTY);

				default:
					return;

				}

			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);

			}

		} else {
			// Jpos Exception device not ready
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Always fails with JPOS_E_ILLEGAL, with no enabled check.
	 */
	public void endItemList() throws JposException {
		mydebug("Jpos method called: endItemList()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Valid only in FPTR_PS_NONFISCAL; checkEndJrnRec runs before the device call, and success
	 * returns printerState to 1.
	 */
	public void endNonFiscal() throws JposException {
		mydebug("Jpos method called: endNonFiscal()");
		if (deviceEnabled) {
			if (capNonFiscalMode) {
				if (printerState == FPTR_PS_NONFISCAL) {
					resetErrorLevel();
					checkEndJrnRec();
					int _errorRetorno = epsonCashUtil2.EndNonFiscal();
					int cRes;
					if (_errorRetorno >= 0) {
						printerState = 1;
						return;
					}
					int ubicacionError = 0;
					int typeError = 0;
					ubicacionError = getCodeError(_errorRetorno);
					typeError = ubicacionError;

					cRes = -_errorRetorno;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);

				}
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED,
						JPOS_EFPTR_WRONG_STATE);
			}
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}

	/**
	 * Checks slipPrinterStatus once after the device call: 5 reports cover open, 9 reports
	 * JPOS_EFPTR_SLP_FORM, and anything else returns normally.
	 */
	public void endRemoval() throws JposException {
		mydebug("Jpos method called: endRemoval()");
		if (deviceEnabled) {
			if (capSlpPresent && capSlpFiscalDocument) {
				resetErrorLevel();
				int _errorRetorno = epsonCashUtil2.EndRemoval();
				int cRes;
				if (_errorRetorno < 0) {
					int ubicacionError = 0;
					int typeError = 0;
					ubicacionError = getCodeError(_errorRetorno);
					typeError = ubicacionError;

					cRes = -_errorRetorno;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);

				}

				switch (slipPrinterStatus) {
				case 5:
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
					throw new JposException(JPOS_E_EXTENDED,
							JPOS_EFPTR_COVER_OPEN);
				case 9:
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_FORM");
					throw new JposException(JPOS_E_EXTENDED,
							JPOS_EFPTR_SLP_FORM);
				default:
					return;

				}

			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}

		} else {
			// Jpos Exception device not ready
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Mirrors beginTraining: it requires FPTR_PS_MONITOR, returns at once when training mode is
	 * not active, and leaves printerState unchanged on success.
	 */
	public void endTraining() throws JposException {
		mydebug("Jpos method called: endTraining()");

		if (deviceEnabled) {
			if (capTrainingMode) {
				if (printerState == FPTR_PS_MONITOR) {
					resetErrorLevel();
					boolean actTrainingMode = getTrainingModeActive();
					if (!actTrainingMode)
						return;

					int _errorRetorno = epsonCashUtil2.EndTraining();
					int cRes;
					if (_errorRetorno < 0) {
						int ubicacionError = 0;
						int typeError = 0;
						ubicacionError = getCodeError(_errorRetorno);
						typeError = ubicacionError;

						cRes = -_errorRetorno;
						if (cRes > 10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "
									+ typeError);
							throw new JposException(JPOS_E_EXTENDED, typeError);
						}
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}

				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JPOS_E_EXTENDED,
							JPOS_EFPTR_WRONG_STATE);
				}

			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}

		} else {
			// Jpos Exception device not ready
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * Unlike the other getters, this one throws JPOS_E_DISABLED while the device is disabled.
	 */
	public int getAmountDecimalPlace() throws JposException {

		mydebug("Jpos method called: getAmountDecimalPlace()");

		if (deviceEnabled) {
			return amountDecimalPlace;
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}

	public boolean getAsyncMode() throws JposException {
		mydebug("Jpos method called: getAsyncMode()");
		return asyncMode;
	}

	/**
	 * This getter and the ones after it answer with or without an enabled device and return the
	 * field exactly as stored, which is false unless something outside this class set it.
	 */
	public boolean getCapAdditionalLines() throws JposException {
		mydebug("Jpos method called: getCapAdditionalLines()");
		return capAdditionalLines;
	}

	public boolean getCapAmountAdjustment() throws JposException {
		mydebug("Jpos method called: getCapAmountAdjustment()");
		return capAmountAdjustment;
	}

	public boolean getCapAmountNotPaid() throws JposException {
		mydebug("Jpos method called: getCapAmountNotPaid()");
		return capAmountNotPaid;
	}

	public boolean getCapCheckTotal() throws JposException {
		mydebug("Jpos method called: getCapCheckTotal()");
		return capCheckTotal;
	}

	public boolean getCapCoverSensor() throws JposException {
		mydebug("Jpos method called: getCapCoverSensor()");
		return capCoverSensor;
	}

	public boolean getCapDoubleWidth() throws JposException {
		mydebug("Jpos method called: getCapDoubleWidth()");
		return capDoubleWidth;
	}

	public boolean getCapDuplicateReceipt() throws JposException {
		mydebug("Jpos method called: getCapDuplicateReceipt()");
		return capDuplicateReceipt;
	}

	public boolean getCapFixedOutput() throws JposException {
		mydebug("Jpos method called: getCapFixedOutput()");
		return capFixedOutput;
	}

	public boolean getCapHasVatTable() throws JposException {
		mydebug("Jpos method called: getCapHasVatTable()");
		return capHasVatTable;
	}

	public boolean getCapIndependentHeader() throws JposException {
		mydebug("Jpos method called: getCapIndependentHeader()");
		return capIndependentHeader;
	}

	public boolean getCapItemList() throws JposException {
		mydebug("Jpos method called: getCapItemList()");
		return capItemList;
	}

	public boolean getCapJrnEmptySensor() throws JposException {
		mydebug("Jpos method called: getCapJrnEmptySensor()");
		return capJrnEmptySensor;
	}

	public boolean getCapJrnNearEndSensor() throws JposException {
		mydebug("Jpos method called: getCapJrnNearEndSensor()");
		return capJrnNearEndSensor;
	}

	public boolean getCapJrnPresent() throws JposException {
		mydebug("Jpos method called: getCapJrnPresent()");
		return capJrnPresent;
	}

	public boolean getCapNonFiscalMode() throws JposException {
		mydebug("Jpos method called: getCapNonFiscalMode()");
		return capNonFiscalMode;
	}

	public boolean getCapOrderAdjustmentFirst() throws JposException {
		mydebug("Jpos method called: getCapOrderAdjustmentFirst()");
		return capOrderAdjustmentFirst;
	}

	public boolean getCapPercentAdjustment() throws JposException {
		mydebug("Jpos method called: getCapPercentAdjustment()");
		return capPercentAdjustment;
	}

	public boolean getCapPositiveAdjustment() throws JposException {
		mydebug("Jpos method called: getCapPositiveAdjustment()");
		return capPositiveAdjustment;
	}

	public boolean getCapPowerLossReport() throws JposException {
		mydebug("Jpos method called: getCapPowerLossReport()");
		return capPowerLossReport;
	}

	/**
	 * The only capability kept as an int; it is returned without range checking against the
	 * JavaPOS power-reporting constants.
	 */
	public int getCapPowerReporting() throws JposException {
		mydebug("Jpos method called: getCapPowerReporting()");
		return capPowerReporting;
	}

	public boolean getCapPredefinedPaymentLines() throws JposException {
		mydebug("Jpos method called: getCapPredefinedPaymentLines()");
		return capPredefinedPaymentLines;
	}

	public boolean getCapRecEmptySensor() throws JposException {
		mydebug("Jpos method called: getCapRecEmptySensor()");
		return capRecEmptySensor;
	}

	public boolean getCapRecNearEndSensor() throws JposException {
		mydebug("Jpos method called: getCapRecNearEndSensor()");
		return capRecNearEndSensor;
	}

	public boolean getCapRecPresent() throws JposException {
		mydebug("Jpos method called: getCapRecPresent()");
		return capRecPresent;
	}

	public boolean getCapReceiptNotPaid() throws JposException {
		mydebug("Jpos method called: getCapReceiptNotPaid()");
		return capReceiptNotPaid;
	}

	public boolean getCapRemainingFiscalMemory() throws JposException {
		mydebug("Jpos method called: getCapRemainingFiscalMemory()");
		return capRemainingFiscalMemory;
	}

}
