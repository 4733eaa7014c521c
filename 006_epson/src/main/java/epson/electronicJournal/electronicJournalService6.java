/*
 * Implements a JavaPOS ElectronicJournal service that passes status, medium, print and query
 * requests to the _cDU driver helper, and turns its string and integer replies into property
 * values or JposException codes. open reads the configuration (code page, debug log, polling) and
 * applies fixed defaults. setDeviceEnabled(true) opens the driver and starts a background thread
 * that polls the status every five seconds. When the decoded status changes, that thread fires
 * StatusUpdateEvents through the callbacks; disabling, release or close stop the thread and close
 * the driver. The medium getters share getEJStatus, which splits the seven-character status reply,
 * and queryContent writes records to a new file through repeated getFileByDateNumber calls.
 */
package epson.electronicJournal;

import epson.DeviceService;
import epson.epsonCashUtil6;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.ElectronicJournalService111;
import jpos.services.EventCallbacks;

/**
 * deviceEnabled, claimed, state, freezeEvents, eventCallbacks, jposEntry, checkHealthText,
 * powerNotify, powerState and the connection settings are not declared here and are inherited from
 * DeviceService.
 */
public class electronicJournalService6 extends DeviceService implements
		ElectronicJournalService111 {

	// ATTRIBUTES
	private boolean asyncMode;
	/**
	 * Capability flags are set by defineDefaultValue on every open and never assigned anywhere
	 * else; their getters just return them.
	 */
	private boolean capAddMarker;
	private boolean capCompareFirmwareVersion;
	private boolean capErasableMedium;
	private boolean capInitializeMedium;
	private boolean capMediumIsAvailable;
	private boolean capPrintContent;
	private boolean capPrintContentFile;
	private boolean capRetrieveCurrentMarker;
	private boolean capRetrieveMarker;
	private boolean capRetrieveMarkerByDateTime;
	private boolean capRetrieveMarkersDateTime;
	private boolean capStatisticsReporting;
	private boolean capStorageEnabled;
	private boolean capSuspendPrintContent;
	private boolean capSuspendQueryContent;
	private boolean capWaterMark;
	private boolean flagWhenIdle;
	private boolean mediumIsAvailable;
	private boolean storageEnabled;
	private boolean suspended;
	private boolean waterMark;
	/**
	 * Copied into readerStatus when the device is enabled. If it is false, the poller's loop ends
	 * at once and no status events are fired. Overridden by the pollStatus registry property.
	 */
	private boolean pollStatus = true;
	private int capPowerReporting;
	private int capStation;
	private int station;
	private long mediumFreeSpace;
	private long mediumSize;
	private String mediumID;
	/**
	 * Created once in the constructor and kept across close and open; every device access in this
	 * class goes through it.
	 */
	private epsonCashUtil6 _cDU;
	/**
	 * Loop condition of the polling thread; volatile because it is written by the calling thread
	 * (setDeviceEnabled, stopPolling) and read by the worker.
	 */
	private volatile boolean readerStatus;
	private boolean overridePrinter = false;

	/**
	 * Append stream for the debug log, opened by debugopen on the first mydebug call and closed in
	 * close.
	 */
	protected FileOutputStream sigfos = null;
	/**
	 * Output file of a running queryContent; opened by getFileByDateNumber at index 0 and closed
	 * in queryContent's finally block.
	 */
	protected FileOutputStream ejQuery = null;
	/**
	 * Set on the first logging attempt so that debugopen runs at most once per open; close resets
	 * it.
	 */
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;
	String debugfilename = "";
	String debugfilelength = "0";
	/**
	 * Size limit parsed from debugFileLength; logging starts only if the existing file is smaller,
	 * so the default 0 keeps it off.
	 */
	long ldebuglength = 0;

	private eventsStateUpdateHandler eSU;
	/**
	 * Last decoded status, shared with the polling thread, which compares each new reading against
	 * it; seeded with 4 in open and with the first reading in setDeviceEnabled.
	 */
	private int ejStatus = 0;
	/**
	 * Pending StatusUpdateEvents, filled and drained by the polling thread and cleared on each
	 * enable.
	 */
	private Vector eventsStatusUpdateQueue = null;
	/**
	 * Charset used to encode markers for the driver and to decode and write query records; from
	 * printerCodePage, else Cp437.
	 */
	private String trueCodePage = "";

	private String driverVersion = "V49";

	/**
	 * Background poller created and started by setDeviceEnabled; it runs until readerStatus is
	 * false or stopPolling interrupts it.
	 */
	private static class eventsStateUpdateHandler extends Thread {
		final electronicJournalService6 service;
		int codeResponse;
		int tempStatus;

		public void run() {
			try {
				while (service.readerStatus == true) {
					codeResponse = service.getEJStatusThread();
					// A negative code means the read failed; that cycle raises no event, but
					// queued events are still delivered below.
					if (codeResponse >= 0) {
						tempStatus = service.decodeEjResponse(codeResponse);
						// Only a change fires an event: readings 0 and then 3 both decode to 4, so
						// nothing is fired, while a later 5 decodes to 2 and fires one.
						if (tempStatus != service.ejStatus) {
							StatusUpdateEvent sue = new StatusUpdateEvent(
									service.eventCallbacks.getEventSource(), tempStatus);
							// ejStatus is updated at once so that the next cycle compares against
							// the new value.
							service.ejStatus = tempStatus;
							service.eventsStatusUpdateQueue.add(sue);
							service
									.mydebug("EVENT getEJStatusThread: "
											+ tempStatus);
							switch (tempStatus) {
							case 1:
								service
										.mydebug("Status update event: EJ_SUE_MEDIUM_NEAR_FULL");
								break;
							case 2:
								service
										.mydebug("Status update event: EJ_SUE_MEDIUM_FULL");
								break;
							case 3:
								service
										.mydebug("Status update event: EJ_SUE_MEDIUM_REMOVED");
								break;
							case 4:
								service
										.mydebug("Status update event: EJ_SUE_MEDIUM_INSERTED");
								break;
							case 5:
								service
										.mydebug("Status update event: EJ_SUE_SUSPENDED");
								break;
							default:
								break;
							}
						}
					}
					// Queued events are delivered while events are not frozen; frozen ones wait here.
					StatusUpdateEvent next;
					do {
						next = null;
						// Each event is taken under the queue lock but fired outside it, so a
						// listener's callback runs without holding the lock.
						synchronized (service.eventsStatusUpdateQueue) {
							if (!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty())
								next = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0);
						}
						if (next != null)
							service.eventCallbacks.fireStatusUpdateEvent(next);
					} while (next != null);
					Thread.sleep(5000); // poll every 5 seconds
				}
			} catch (InterruptedException ex) {
				// An interrupt during the sleep ends the thread at once, so stopPolling's join
				// does not wait up to five seconds.
				return;
			}
		}

		private eventsStateUpdateHandler(electronicJournalService6 service) {
			this.service = service;
		}
	}

	/**
	 * The queue and the driver helper exist from construction, before open, so setDeviceEnabled
	 * can clear the queue on every enable.
	 */
	public electronicJournalService6() {
		eventsStatusUpdateQueue = new Vector();
		_cDU = new epsonCashUtil6();
	}

	/**
	 * Maps a raw status digit to the event code the poller reports: 1 gives 1, 5 gives 2, 6 gives
	 * 3, and 0, 2, 3 and 4 give 4. Any other value, including -1 from a failed read, returns the
	 * current ejStatus, so no change is seen.
	 */
	private int decodeEjResponse(int codeResponse) {
		int stateDecod = ejStatus;
		switch (codeResponse) {
		case 0:
			stateDecod = 4;
			break;
		case 1: // Medium near full
			stateDecod = 1;
			break;
		case 2:
			stateDecod = 4;
			break;
		case 3:
			stateDecod = 4;
			break;
		case 4:
			stateDecod = 4;
			break;
		case 5: // Medium full
			stateDecod = 2;
			break;
		case 6: // Disconnected
			stateDecod = 3;
		default:
			break;
		}
		return (stateDecod);
	}

	/**
	 * Runs on each open, so values left from an earlier session do not carry over. Among the
	 * capabilities, only InitializeMedium, MediumIsAvailable, PrintContent and
	 * RetrieveMarkerByDateTime are set true, matching the operations this class carries out.
	 */
	private void defineDefaultValue() {
		asyncMode = false;
		capAddMarker = false;
		capCompareFirmwareVersion = false;
		capErasableMedium = false;
		capInitializeMedium = true;
		capMediumIsAvailable = true;
		capPowerReporting = JPOS_PR_NONE;
		capPrintContent = true;
		capPrintContentFile = false;
		capRetrieveCurrentMarker = false;
		capRetrieveMarker = false;
		capRetrieveMarkerByDateTime = true;
		capRetrieveMarkersDateTime = false;
		capStatisticsReporting = false;
		capStation = 1;
		capStorageEnabled = false;
		capSuspendPrintContent = false;
		capSuspendQueryContent = false;
		capWaterMark = false;
		flagWhenIdle = false;
		mediumFreeSpace = 0;
		mediumID = "";
		mediumIsAvailable = false;
		mediumSize = 0;
		powerNotify = JPOS_PN_DISABLED;
		powerState = JPOS_PS_UNKNOWN;
		station = 1;
		storageEnabled = true;
		suspended = false;
		waterMark = false;

		// Reset to true here, then overridden in open only if the registry property can be read as
		// a Boolean.
		pollStatus = true;
	}

	/**
	 * If the code page is not supported, an IllegalArgumentException is thrown instead of
	 * returning the encoded text.
	 */
	private byte[] changeCodePage(String newCP, String oldStr) {
		byte[] newBytes = new byte[oldStr.length()];
		try {
			// printContent passes the result straight to the driver; for getFileByDateNumber, an
			// unknown charset name reaches queryContent's generic catch and becomes
			// JPOS_E_ILLEGAL.
			newBytes = oldStr.getBytes(newCP);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString());
		}
		return newBytes;
	}

	/**
	 * Clears readerStatus, then interrupts and waits for the worker. The join is skipped when the
	 * worker itself calls this, because a thread joining itself would never return.
	 */
	private void stopPolling() {
		readerStatus = false;
		if (eSU != null && eSU != Thread.currentThread()) {
			eSU.interrupt();
			try {
				eSU.join();
			} catch (InterruptedException e) {
				// Restores the caller's interrupt flag instead of swallowing it; eSU is still
				// cleared afterwards.
				Thread.currentThread().interrupt();
			}
			eSU = null;
		}
	}

	/**
	 * Driver errors arrive as negative numbers. The code is negated, and -1 to -5 map to 106, 108,
	 * 111, 112 and 113; anything else falls back to 106. For example, -4 becomes 4 and yields 112.
	 */
	private int getCodeError(int codeResponse) {
		// Conversion from Driver Code response to JposExceptionError Code.
		int codeErrorResponse = (-1) * codeResponse;
		int codeError = 106;
		switch (codeErrorResponse) {
		case 1:
			codeError = 106; // JPOS_E_ILLEGAL
			break;
		case 2:
			codeError = 108; // JPOS_E_OFFLINE
			break;
		case 3:
			codeError = 111; // JPOS_E_FAILURE
			break;
		case 4:
			codeError = 112; // JPOS_E_TIMEOUT
			break;
		case 5:
			codeError = 113; // JPOS_E_BUSY
			break;

		default:
			break;
		}
		return (codeError);
	}

	private int electronicJournalInit() throws JposException {
		int codeResponse = -1;
		int notused = 0;
		// Uses the connection settings inherited from DeviceService, and the last argument is
		// always 0. A negative result makes setDeviceEnabled fail with JPOS_E_NOSERVICE.
		codeResponse = _cDU.OpenElectronicJournalDriver(port, baudrate, parity,
				databit, stopbit, notused);
		return (codeResponse);
	}

	/**
	 * The first call after open tries to open the log file; after that, lines are written only if
	 * debugopen set isdebug. Each line is a zero-padded HH:MM:SS time, the message, a dash and
	 * CRLF, so 9:05:03 is written as 09:05:03.
	 */
	private void mydebug(String debugstring) {
		String dispdebugstr = "";
		if (!debugfileopen) {
			debugopen();
			debugfileopen = true;
		}

		if (isdebug == true) {

			try {
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));
				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				if (minute.length() == 1) {
					minute = "0" + minute;
				}
				if (second.length() == 1) {
					second = "0" + second;
				}
				String data = hour + ":" + minute + ":" + second;
				String tofilestring = data + " - " + debugstring + "-";
				dispdebugstr += tofilestring;
				tofilestring += "\r\n";
				sigfos.write(tofilestring.getBytes());
				// Flushed after every line so each entry reaches the file immediately.
				sigfos.flush();
			} catch (IOException e) {
				System.out.println("Exception in mydebug(): " + e);
			}
		}
	}

	/**
	 * Logging is switched on only when debugFileName is set and the file is currently shorter than
	 * ldebuglength. The check is made once per open, so the file can grow past the limit within a
	 * session. For example, with a 5000-byte limit, an existing 6000-byte file leaves isdebug
	 * false.
	 */
	private void debugopen() {
		try {
			if (debugfilename != "") {
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();
				if (lenFile < ldebuglength) {
					Date data = new Date();
					sigfos = new FileOutputStream(debugfilename, true);

					// A header with driverVersion and the current time marks the start of each
					// logging session in the appended file.
					String tofilestring = "---------------- " + driverVersion
							+ " - " + data + " ----------------\r\n";
					sigfos.write(tofilestring.getBytes());
					sigfos.flush();
					isdebug = true;
				} else {
					isdebug = false;
				}
			} else {
				isdebug = false;
			}
		} catch (IOException e) {
			System.out.println("Exception in debugopen(): " + e);
			isdebug = false;
		}
	}

	/**
	 * Unsupported properties and methods in this class share one pattern: they log the call and
	 * the error, then throw JPOS_E_ILLEGAL without touching the device.
	 */
	public boolean getAutoDisable() throws JposException {
		mydebug("Jpos method called: getAutoDisable()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setAutoDisable(boolean autoDisable) throws JposException {
		mydebug("Jpos method called: setAutoDisable()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Capability getters return the values from defineDefaultValue and work before the device is
	 * enabled.
	 */
	public boolean getCapCompareFirmwareVersion() throws JposException {
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		return capCompareFirmwareVersion;
	}

	public int getCapPowerReporting() throws JposException {
		mydebug("Jpos method called: getCapPowerReporting()");
		return capPowerReporting;
	}

	public boolean getCapStatisticsReporting() throws JposException {
		mydebug("Jpos method called: getCapStatisticsReporting()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapUpdateFirmware() throws JposException {
		mydebug("Jpos method called: getCapUpdateFirmware()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapUpdateStatistics() throws JposException {
		mydebug("Jpos method called: getCapUpdateStatistics()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public String getCheckHealthText() throws JposException {
		mydebug("Jpos method called: getCheckHealthText()");
		if (deviceEnabled == true) {
			// Fetched from the driver on each call while enabled and kept in the inherited
			// checkHealthText field.
			checkHealthText = _cDU.GetCheckHealthText();
			return (checkHealthText);
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public int getDataCount() throws JposException {
		mydebug("Jpos method called: getDataCount()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getDataEventEnabled() throws JposException {
		mydebug("Jpos method called: getDataEventEnabled()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setDataEventEnabled(boolean dataEventEnabled)
			throws JposException {
		mydebug("Jpos method called: setDataEventEnabled()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Only a real transition does work. Enabling opens the driver, reads the initial status and
	 * starts the poller; disabling stops the poller and then closes the driver. Setting the
	 * current value again only reassigns the flag.
	 */
	public void setDeviceEnabled(boolean flag) throws JposException {
		int codeResponse;
		mydebug("Jpos method called: setDeviceEnabled(), arguments: " + flag);
		if (flag == true && deviceEnabled == false) {
			// Drops events left from a previous session so they are not fired after re-enabling.
			eventsStatusUpdateQueue.clear();
			mydebug("Prima di electronicJournalInit()");
			codeResponse = electronicJournalInit();
			mydebug("Dopo di electronicJournalInit() - codeResponse: "
					+ codeResponse);
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_NOSERVICE");
				// Throwing here leaves deviceEnabled false, because the assignment below is never
				// reached.
				throw new JposException(JPOS_E_NOSERVICE);
			}
			mydebug("Prima di getEJStatusThread()");
			codeResponse = getEJStatusThread();
			mydebug("Dopo di getEJStatusThread() - codeResponse: "
					+ codeResponse);
			// Seeding ejStatus with the current reading means the poller reports only later
			// changes, not the state found at enable time; a failed read (-1) keeps the previous
			// ejStatus.
			ejStatus = decodeEjResponse(codeResponse);
			mydebug("In setDeviceEnabled() - ejStatus: " + ejStatus);
			eSU = new eventsStateUpdateHandler(this);
			// Set before start so the new thread's first loop check sees it; with pollStatus
			// false, the thread exits immediately.
			readerStatus = pollStatus;
			mydebug("In setDeviceEnabled() - readerStatus: " + readerStatus);
			eSU.start();
		} else if (flag == false && deviceEnabled == true) {
			// The poller is stopped and joined first, so its status reads end before the driver is
			// closed.
			stopPolling();
			_cDU.CloseElectronicJournalDriver();
		}
		deviceEnabled = flag;
		if (deviceEnabled == false) {
			// Cleared again after any disable, even when no transition took place.
			readerStatus = false;
		}
		mydebug("In setDeviceEnabled() - FINE ");

	}

	public int getOutputID() throws JposException {
		mydebug("Jpos method called: getOutputID()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public int getPowerNotify() throws JposException {
		mydebug("Jpos method called: getPowerNotify()");
		// powerNotify and powerState are inherited fields fixed to disabled and unknown by
		// defineDefaultValue.
		return powerNotify;
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		mydebug("Jpos method called: setPowerNotify()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public int getPowerState() throws JposException {
		mydebug("Jpos method called: getPowerState()");
		return powerState;

	}

	public boolean getAsyncMode() throws JposException {
		mydebug("Jpos method called: getAsyncMode()");
		return asyncMode;
	}

	public void setAsyncMode(boolean asyncMode) throws JposException {
		mydebug("Jpos method called: setAsyncMode()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapAddMarker() throws JposException {
		mydebug("Jpos method called: getCapAddMarker()");
		return capAddMarker;
	}

	public boolean getCapErasableMedium() throws JposException {
		mydebug("Jpos method called: getCapErasableMedium()");
		return capErasableMedium;
	}

	public boolean getCapInitializeMedium() throws JposException {
		mydebug("Jpos method called: getCapInitializeMedium()");
		return capInitializeMedium;
	}

	public boolean getCapMediumIsAvailable() throws JposException {
		mydebug("Jpos method called: getCapMediumIsAvailable()");
		return capMediumIsAvailable;
	}

	public boolean getCapPrintContent() throws JposException {
		mydebug("Jpos method called: getCapPrintContent()");
		return capPrintContent;
	}

	public boolean getCapPrintContentFile() throws JposException {
		mydebug("Jpos method called: getCapPrintContentFile()");
		return capPrintContentFile;
	}

	public boolean getCapRetrieveCurrentMarker() throws JposException {
		mydebug("Jpos method called: getCapRetrieveCurrentMarker()");
		return capRetrieveCurrentMarker;
	}

	public boolean getCapRetrieveMarker() throws JposException {
		mydebug("Jpos method called: getCapRetrieveMarker()");
		return capRetrieveMarker;
	}

	public boolean getCapRetrieveMarkerByDateTime() throws JposException {
		mydebug("Jpos method called: getCapRetrieveMarkerByDateTime()");
		return capRetrieveMarkerByDateTime;
	}

	public boolean getCapRetrieveMarkersDateTime() throws JposException {
		mydebug("Jpos method called: getCapRetrieveMarkersDateTime()");
		return capRetrieveMarkersDateTime;
	}

	public int getCapStation() throws JposException {
		mydebug("Jpos method called: getCapStation()");
		return capStation;
	}

	public boolean getCapStorageEnabled() throws JposException {
		mydebug("Jpos method called: getCapStorageEnabled()");
		return capStorageEnabled;
	}

	public boolean getCapSuspendPrintContent() throws JposException {
		mydebug("Jpos method called: getCapSuspendPrintContent()");
		return capSuspendPrintContent;
	}

	public boolean getCapSuspendQueryContent() throws JposException {
		mydebug("Jpos method called: getCapSuspendQueryContent()");
		return capSuspendQueryContent;
	}

	public boolean getCapWaterMark() throws JposException {
		mydebug("Jpos method called: getCapWaterMark()");
		return capWaterMark;
	}

	public boolean getFlagWhenIdle() throws JposException {
		mydebug("Jpos method called: getFlagWhenIdle()");
		return flagWhenIdle;
	}

	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		mydebug("Jpos method called: setFlagWhenIdle()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Free space is the capacity multiplied by 1,000,000 and by the unused percentage. With
	 * capacita "64" and utilizzo "25", lR is 75 and the result is 64 × 1,000,000 × 75 / 100 =
	 * 48,000,000.
	 */
	public long getMediumFreeSpace() throws JposException {
		mydebug("Jpos method called: getMediumFreeSpace()");
		if (deviceEnabled == true) {
			String[] stato = { "" };
			String[] utilizzo = { "" };
			String[] numero = { "" };
			String[] capacita = { "" };
			int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
			if (codeResponse >= 0) {
				try {
					long lC = Long.parseLong(capacita[0]);
					long lU = Long.parseLong(utilizzo[0]);
					long lR = 100 - lU;
					// Multiplying before dividing keeps whole-percent results exact; for example,
					// 16 × 1,000,000 × 33 / 100 gives 5,280,000, whereas 33 / 100 alone would be
					// 0.
					mediumFreeSpace = (lC * 1000000 * lR) / 100;
					return mediumFreeSpace;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public String getMediumID() throws JposException {
		mydebug("Jpos method called: getMediumID()");
		if (deviceEnabled == true) {
			String[] stato = { "" };
			String[] utilizzo = { "" };
			String[] numero = { "" };
			String[] capacita = { "" };
			int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
			if (codeResponse >= 0) {
				// The ID is the two characters numero from the status reply, returned as text and
				// cached in mediumID.
				mediumID = numero[0];
				return mediumID;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public boolean getMediumIsAvailable() throws JposException {
		mydebug("Jpos method called: getMediumIsAvailable()");
		if (deviceEnabled == true) {
			String[] stato = { "" };
			String[] utilizzo = { "" };
			String[] numero = { "" };
			String[] capacita = { "" };
			int iS = 0;
			int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
			if (codeResponse >= 0) {
				try {
					// Status digits 0 to 4 count as available, and 5 and 6 as not. A digit from 7
					// to 9 matches no case and returns the value stored by an earlier call.
					iS = Integer.parseInt(stato[0]);
					switch (iS) {
					case 0:
						mediumIsAvailable = true;
						break;
					case 1: // vicino al pieno
						mediumIsAvailable = true;
						break;
					case 2:
						mediumIsAvailable = true;
						break;
					case 3:
						mediumIsAvailable = true;
						break;
					case 4:
						mediumIsAvailable = true;
						break;
					case 5: // pieno
						mediumIsAvailable = false;
						break;
					case 6: // sconnesso
						mediumIsAvailable = false;
						break;
					}
					return mediumIsAvailable;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public long getMediumSize() throws JposException {
		mydebug("Jpos method called: getMediumSize()");
		if (deviceEnabled == true) {
			String[] stato = { "" };
			String[] utilizzo = { "" };
			String[] numero = { "" };
			String[] capacita = { "0" };
			int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
			if (codeResponse >= 0) {
				try {
					long lC = 0;
					lC = Long.parseLong(capacita[0]);
					// Same scaling as getMediumFreeSpace without the percentage, so capacita "128"
					// gives 128,000,000.
					mediumSize = lC * 1000000;
					return mediumSize;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}

	}

	public int getStation() throws JposException {
		mydebug("Jpos method called: getStation()");
		return station;
	}

	public void setStation(int station) throws JposException {
		mydebug("Jpos method called: setStation()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getStorageEnabled() throws JposException {
		mydebug("Jpos method called: getStorageEnabled()");
		if (deviceEnabled == true) {
			// storageEnabled is fixed true by defineDefaultValue; the device only has to be
			// enabled to read it.
			return storageEnabled;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setStorageEnabled(boolean storageEnabled) throws JposException {
		mydebug("Jpos method called: setStorageEnabled()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getSuspended() throws JposException {
		mydebug("Jpos method called: getSuspended()");
		return suspended;
	}

	public boolean getWaterMark() throws JposException {
		mydebug("Jpos method called: getWaterMark()");
		return waterMark;
	}

	public void setWaterMark(boolean waterMark) throws JposException {
		mydebug("Jpos method called: setWaterMark()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void open(String deviceName, EventCallbacks callbacks)
			throws JposException {
		// super.open runs first so that jposEntry is available; each property read after it is
		// wrapped, so a missing or mistyped property keeps its default.
		super.open(deviceName, callbacks);
		Boolean b = null;
		eventCallbacks = callbacks;
		state = JPOS_S_IDLE;
		defineDefaultValue();
		try {
			trueCodePage = (String) jposEntry
					.getPropertyValue("printerCodePage");
			if (trueCodePage == null || trueCodePage.equals("")) {
				trueCodePage = "Cp437";
			}
		} catch (Exception e) {

		}

		try {
			debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
			if (debugfilename == null) {
				debugfilename = "";
			}
		} catch (Exception e) {
		}

		try {
			debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
			if (debugfilelength == null) {
				debugfilelength = "0";
			}
			// A non-numeric debugFileLength reaches the catch and sets the limit to 0, which keeps
			// logging off.
			ldebuglength = Long.parseLong(debugfilelength);
		} catch (Exception e) {
			ldebuglength = 0;
		}
		try {
			b = (Boolean) jposEntry.getPropertyValue("pollStatus");
			// A missing property yields null, and the call throws here; the empty catch ignores
			// it, so pollStatus stays true.
			pollStatus = b.booleanValue();
		} catch (Exception e) {
		}

		// This is the first logging call in open and comes after the debug properties are read.
		// mydebug opens the log file only once, so an earlier call would see the name before it is
		// read.
		mydebug("Jpos method called: open(), arguments: " + deviceName + ","
				+ callbacks);

		// Polling stays off until setDeviceEnabled; ejStatus starts at 4, the value
		// decodeEjResponse gives for readings 0, 2, 3 and 4.
		readerStatus = false;
		ejStatus = 4;
	}

	public void close() throws JposException {
		mydebug("Jpos method called: close()");
		// For a claimed device, release already stops polling and closes the driver;
		// setDeviceEnabled(false) is needed only when the device was enabled without a claim.
		if (claimed == true) {
			release();
		} else if (deviceEnabled == true) {
			setDeviceEnabled(false);
		}
		state = JPOS_S_CLOSED;
		if (sigfos != null) {
			try {
				sigfos.close();
			} catch (IOException e) {
			}
			sigfos = null;
		}
		// Resetting these lets the next open evaluate the debug file again.
		isdebug = false;
		debugfileopen = false;
		super.close();
	}

	public void claim(int timeout) throws JposException {
		mydebug("Jpos method called: claim(), arguments: " + timeout);
		// Claiming only sets the flag; the device is not contacted and the timeout is only logged.
		claimed = true;
	}

	public void release() throws JposException {
		mydebug("Jpos method called: release()");
		// Releasing an unclaimed device does nothing. Otherwise it disables the device directly,
		// closing the driver without going through setDeviceEnabled.
		if (claimed == true) {
			stopPolling();
			claimed = false;
			if (deviceEnabled == true) {
				deviceEnabled = false;
				_cDU.CloseElectronicJournalDriver();
			}
		}
	}

	public void checkHealth(int level) throws JposException {
		mydebug("Jpos method called: checkHealth(), arguments: " + level);
		if (deviceEnabled == true) {
			int codeResponse = _cDU.CheckHealth(level);
			// Any negative driver result is reported as JPOS_E_ILLEGAL, without the getCodeError
			// mapping used by initializeMedium and printContent.
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void clearInput() throws JposException {
		mydebug("Jpos method called: clearInput()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void clearOutput() throws JposException {
		mydebug("Jpos method called: clearOutput()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void directIO(int command, int[] data, Object object)
			throws JposException {
		mydebug("Jpos method called: directIO(), arguments: " + command + ","
				+ data[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result)
			throws JposException {
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: "
				+ firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void resetStatistics(String statistics) throws JposException {
		mydebug("Jpos method called: resetStatistics(), arguments: "
				+ statistics);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void retrieveStatistics(String[] statistics) throws JposException {
		mydebug("Jpos method called: retrieveStatistics(), arguments: "
				+ statistics[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void updateFirmware(String firmwareFileName) throws JposException {
		mydebug("Jpos method called: updateFirmware(), arguments: "
				+ firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void updateStatistics(String statistics) throws JposException {
		mydebug("Jpos method called: updateStatistics(), arguments: "
				+ statistics);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void addMarker(String marker) throws JposException {
		mydebug("Jpos method called: addMarker(), arguments: " + marker);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void cancelPrintContent() throws JposException {
		mydebug("Jpos method called: cancelPrintContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void cancelQueryContent() throws JposException {
		mydebug("Jpos method called: cancelQueryContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void eraseMedium() throws JposException {
		mydebug("Jpos method called: eraseMedium()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void initializeMedium(String mediumID) throws JposException {
		int codeResponse;
		mydebug("Jpos method called: initializeMedium(), arguments: "
				+ mediumID);
		if (deviceEnabled == true) {
			// mediumID is only logged, because the driver call takes no arguments.
			codeResponse = _cDU.InitializeMedium();
			if (codeResponse < 0) {
				int typeError = getCodeError(codeResponse);
				int cRes = codeResponse * (-1);
				// Errors with magnitude above 10 become JPOS_E_EXTENDED, carrying getCodeError's
				// result as the extended code. For example, -12 gives JPOS_E_EXTENDED with 106,
				// while -2 gives plain error 108.
				if (cRes > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JPOS_E_EXTENDED, typeError);
				} else {
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void printContent(String fromMarker, String toMarker)
			throws JposException {
		mydebug("Jpos method called: printContent(), arguments: " + fromMarker
				+ "," + toMarker);
		if (deviceEnabled == true) {
			if (capPrintContent == true) {
				int codeResponse = -1;
				try {
					// Marker length chooses the driver call: two 6-character markers print by
					// date, and two 10-character markers print by number, as built by
					// retrieveMarkerByDateTime. Any other pair, or a null marker, fails with
					// JPOS_E_ILLEGAL.
					if (fromMarker.length() == 6 && toMarker.length() == 6) {
						byte[] newBytes1 = new byte[fromMarker.length()];
						newBytes1 = changeCodePage(trueCodePage, fromMarker);
						byte[] newBytes2 = new byte[toMarker.length()];
						newBytes2 = changeCodePage(trueCodePage, toMarker);
						codeResponse = _cDU.PrintContentByDate(newBytes1,
								newBytes2);
					} else if (fromMarker.length() == 10
							&& toMarker.length() == 10) {
						byte[] newBytes1 = new byte[fromMarker.length()];
						newBytes1 = changeCodePage(trueCodePage, fromMarker);
						byte[] newBytes2 = new byte[toMarker.length()];
						newBytes2 = changeCodePage(trueCodePage, toMarker);
						codeResponse = _cDU.PrintContentByNumber(newBytes1,
								newBytes2);
					} else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
				} catch (Exception e) {
					// This catch also turns the JposException thrown above, and any code page
					// failure, into a new JPOS_E_ILLEGAL.
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
				// Driver errors are mapped as in initializeMedium.
				if (codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					int cRes = codeResponse * (-1);
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "
								+ typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					} else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void printContentFile(String fileName) throws JposException {
		mydebug("Jpos method called: printContentFile(), arguments: "
				+ fileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void queryContent(String fileName, String fromMarker, String toMarker)
			throws JposException {
		mydebug("Jpos method called: queryContent(), arguments: " + fileName
				+ "," + fromMarker + "," + toMarker);
		// Writes every record between the two markers into fileName by calling getFileByDateNumber
		// with index 0, 1, 2 and so on, until it returns 0 (end) or a negative error. The marker
		// length rule is the same as in printContent.
		if (deviceEnabled == true) {
			int codeResponse = 1;
			int index = 0;
			// These are the type values getFileByDateNumber checks: 0 queries by date and 1 by
			// number.
			int DATE = 0;
			int NUMBER = 1;
			try {
				if (fromMarker.length() == 6 && toMarker.length() == 6) {
					while (codeResponse > 0) {
						codeResponse = getFileByDateNumber(fileName,
								fromMarker, toMarker, index, DATE);
						index++;
					}
				} else{
					if (fromMarker.length() == 10 && toMarker.length() == 10) {
						while (codeResponse > 0) {
							codeResponse = getFileByDateNumber(fileName,
									fromMarker, toMarker, index, NUMBER);
							index++;
						}
					} else{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
				}
				if (codeResponse < 0) {
					// -2 means fileName already exists and is reported as JPOS_E_EXISTS. Other
					// errors, such as an empty name or a record of the wrong length, become
					// JPOS_E_ILLEGAL.
					if( codeResponse==-2 ){
						mydebug("Jpos Exception: JPOS_E_EXISTS");
						throw new JposException(JPOS_E_EXISTS);	
					}else{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
				}
			} catch (JposException e) {
				// Rethrown unchanged so that JPOS_E_EXISTS is not replaced by the generic handler
				// below.
				throw e;
			} catch (Exception e) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			} finally {
				// The output file is closed on every exit path and ejQuery is reset, so the next
				// query starts with no open stream; records already written stay in the file after
				// an error.
				if (ejQuery != null) {
					try {
						ejQuery.close();
					} catch (IOException e) {
					}
					ejQuery = null;
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void resumePrintContent() throws JposException {
		mydebug("Jpos method called: resumePrintContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void resumeQueryContent() throws JposException {
		mydebug("Jpos method called: resumeQueryContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void retrieveCurrentMarker(int markerType, String[] marker)
			throws JposException {
		mydebug("Jpos method called: retrieveCurrentMarker()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void retrieveMarker(int markerType, int sessionNumber,
			int documentNumber, String[] marker) throws JposException {
		mydebug("Jpos method called: retrieveMarker()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void retrieveMarkerByDateTime(int markerType, String dateTime,
			String markerNumber, String[] marker) throws JposException {
		mydebug("Jpos method called: retrieveMarkerByDateTime()");
		// Builds a marker without contacting the device.
		if (deviceEnabled == true) {
			if (capRetrieveMarkerByDateTime == true) {
				try {
					if (dateTime.length() == 14) {
						// day, month and two-digit year taken from dateTime
						String strData = "";
						// Takes characters 6-7, 4-5 and 2-3 of the 14-character value, so
						// "abcdefghijklmn" gives "ghefcd". A null dateTime or marker array ends in
						// the generic catch as JPOS_E_ILLEGAL.
						strData = dateTime.substring(6, 8);
						strData += dateTime.substring(4, 6);
						strData += dateTime.substring(2, 4);
						if (markerNumber == null || markerNumber.equals("")) {
							marker[0] = strData;
						} else {
							if (markerNumber.length() == 4) {
								String strNum = "";
								strNum = markerNumber;
								// The 4-character number in front gives a 10-character marker, the
								// length printContent and queryContent treat as a number range;
								// without it, the 6-character result is a date marker.
								marker[0] = strNum + strData;
							} else {
								mydebug("Jpos Exception: JPOS_E_ILLEGAL");
								throw new JposException(JPOS_E_ILLEGAL);
							}
						}
					} else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void retrieveMarkersDateTime(String marker, String[] dateTime)
			throws JposException {
		mydebug("Jpos method called: retrieveMarkersDateTime()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void suspendPrintContent() throws JposException {
		mydebug("Jpos method called: suspendPrintContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void suspendQueryContent() throws JposException {
		mydebug("Jpos method called: suspendQueryContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	// INTERNAL METHODS
	public int getEJStatus(String[] stato, String[] utilizzo, String[] numero,
			String[] capacita) {
		// Splits the seven-character status reply. stato is character 0, utilizzo characters 1-2
		// and numero characters 3-4; character 5 is a code turned into capacita, and character 6
		// is not read. A reply whose characters are 2,4,0,1,7,3,0 gives stato "2", utilizzo "40",
		// numero "17" and capacita "128". Returns 0 on success and -1 for an empty, missing or
		// wrong-length reply or a non-digit code.
		mydebug("Internal method called: getEJStatus()");
		int err = -1;
		String strResponse = "";
		strResponse = _cDU.GetStatus();
		mydebug("Internal method called: getEJStatus() : strResponse = "
				+ strResponse);
		try {
			if (strResponse.equals("")) {
				return err;
			}
			if (strResponse.length() != 7)
				return err;
			stato[0] = strResponse.substring(0, 1);
			utilizzo[0] = strResponse.substring(1, 3);
			numero[0] = strResponse.substring(3, 5);
			String strC = strResponse.substring(5, 6);
			int iC = Integer.parseInt(strC);
			// Codes 0 to 8 double the value from 16 up to 4096, and 9 also gives 4096; any single
			// digit therefore sets capacita.
			switch (iC) {
			case 0:
				capacita[0] = "16";
				break;
			case 1:
				capacita[0] = "32";
				break;
			case 2:
				capacita[0] = "64";
				break;
			case 3:
				capacita[0] = "128";
				break;
			case 4:
				capacita[0] = "256";
				break;
			case 5:
				capacita[0] = "512";
				break;
			case 6:
				capacita[0] = "1024";
				break;
			case 7:
				capacita[0] = "2048";
				break;
			case 8:
				capacita[0] = "4096";
				break;
			case 9:
				capacita[0] = "4096";
				break;
			}
			return 0;
		} catch (Exception e) {
		}

		return err;
	}

	public int getEJStatusThread() {
		// Applies the same reply checks as getEJStatus, but reads through GetStatusThread and
		// returns only the first digit, so a reply starting with 5 returns 5. -1 marks a failed
		// read; the poller and setDeviceEnabled both rely on this.
		mydebug("Internal method called: getEJStatusThread()");
		int err = -1;
		String strResponse = "";
		strResponse = _cDU.GetStatusThread();
		mydebug("getEJStatusThread() - strResponse: " + strResponse);
		try {
			if (strResponse.equals("")) {
				return err;
			}
			if (strResponse.length() != 7)
				return err;
			String strS = ""; // primo carattere
			strS = strResponse.substring(0, 1);
			int iS = Integer.parseInt(strS);
			return iS;
		} catch (Exception e) {
		}

		return err;
	}

	public int getFileByDateNumber(String fileName, String fromMarker,
			String toMarker, int index, int type) {
		int codeResponse = 1;
		String strResponse = "";
		byte[] newBytes1;
		byte[] newBytes2;
		byte[] test;

		// At index 0 the output file is created first. A null or empty name returns -1, and an
		// existing file returns -2, so no existing file is appended to.
		if (index == 0) {
			if (fileName == null) {
				fileName = "";
			}
			if (fileName == "") {
				codeResponse = -1;
				return (codeResponse);
			}
			try {
				File ejFile = new File(fileName);
				if (ejFile.exists()) {
					codeResponse = -2;
					return (codeResponse); 
				}
				ejQuery = new FileOutputStream(fileName, true);
				ejQuery.flush();
			} catch (Exception e) {
				codeResponse = -1;
				return (codeResponse);
			}
		} else {
			// Any later index is sent to the driver as 1, so the driver sees 0 for the first
			// request and 1 for each following one.
			index = 1;
		}
		newBytes1 = new byte[fromMarker.length()];
		newBytes1 = changeCodePage(trueCodePage, fromMarker);
		newBytes2 = new byte[toMarker.length()];
		newBytes2 = changeCodePage(trueCodePage, toMarker);
		// Type 0 queries by date and 1 by number. A driver exception, or any other type, sets
		// "err", which fails the length check below and returns -1.
		if (type == 0) {
			try {
				test = _cDU.QueryContentByDate(newBytes1, newBytes2, index);
				strResponse = new String(test, trueCodePage);
			} catch (Exception e) {
				strResponse = "err";
			}
		} else if (type == 1) {
			try {
				test = _cDU.QueryContentByNumber(newBytes1, newBytes2, index);
				strResponse = new String(test, trueCodePage);
			} catch (Exception e) {
				strResponse = "err";
			}
		} else {
			strResponse = "err";
		}
		// An empty reply returns 0 and ends queryContent's loop.
		if (strResponse.equals("")) {
			codeResponse = 0; // END
		} else {
			// Only a 54-character record is accepted. It is written with CRLF in the code page it
			// was decoded with, and 1 keeps queryContent's loop going.
			if (strResponse.length() == 54) {
				codeResponse = 1; // OK
				try {
					strResponse += "\r\n";
					ejQuery.write(strResponse.getBytes(trueCodePage));
					ejQuery.flush();
				} catch (Exception e) {
					codeResponse = -1; // writing file error
					return (codeResponse);
				}
			} else {
				codeResponse = -1;
			}
		}
		return codeResponse;
	}

}
