/*
 * Implements the JavaPOS Electronic Journal service over static native calls in epsonCashUtil,
 * which do the device I/O. open reads settings from the jpos entry and resets capabilities.
 * setDeviceEnabled(true) opens the driver, records a baseline status and starts a polling thread.
 * That thread turns changes in the first status digit into StatusUpdateEvents, queues them in
 * eventsStatusUpdateQueue and fires them while events are not frozen. Medium properties are parsed
 * on each call from a seven-character status string, and printContent and queryContent pick a
 * by-date or by-number driver call from the marker length, 6 or 10. queryContent writes the
 * returned records to a new file one driver call at a time, while many optional methods just log
 * and throw JPOS_E_ILLEGAL.
 */
package epson.electronicJournal;

import epson.DeviceService;
import epson.epsonCashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import static jpos.ElectronicJournalConst.*;
import static jpos.JposConst.*;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.ElectronicJournalService111;
import jpos.services.EventCallbacks;

/**
 * Capability fields are assigned only in defineDefaultValue and every matching setter throws, so
 * the getCap* results depend on that method alone.
 */
public class electronicJournalService extends DeviceService implements ElectronicJournalService111{

//------- Proprieta' del device Electronic Journal
	private boolean	asyncMode;
	private boolean	capAddMarker;
	private boolean	capCompareFirmwareVersion;
	private boolean	capErasableMedium;
	private boolean	capInitializeMedium;
	private boolean	capMediumIsAvailable;
	private int		capPowerReporting;
	private boolean	capPrintContent;
	private boolean	capPrintContentFile;
	private boolean	capRetrieveCurrentMarker;
	private boolean	capRetrieveMarker;
	private boolean	capRetrieveMarkerByDateTime;
	private boolean	capRetrieveMarkersDateTime;
	private boolean	capStatisticsReporting;
	private int		capStation;
	private boolean	capStorageEnabled;
	private boolean	capSuspendPrintContent;
	private boolean	capSuspendQueryContent;
	private boolean	capWaterMark;
	private boolean	flagWhenIdle;
	private long	mediumFreeSpace;
	private String	mediumID;
	private boolean	mediumIsAvailable;
	private long	mediumSize;
	private int		station;
	private boolean	storageEnabled;
	private boolean	suspended;
	private boolean	waterMark;


	private epsonCashUtil	_cDU;
	/**
	 * Polling switch the handler thread tests on each loop; volatile so that a false written on
	 * the caller's thread by setDeviceEnabled, release or open is seen, and the thread ends after
	 * its current sleep.
	 */
	private volatile boolean readerStatus;

	private boolean overridePrinter = false;

	// file debug variables
	protected FileOutputStream sigfos = null;
	
	/**
	 * Stream of the file queryContent is filling: getFileByDateNumber opens it on its i == 0 call
	 * and writes to it on later calls, and queryContent's finally block closes and nulls it.
	 */
	protected FileOutputStream ejQuery = null;

	/**
	 * Set after the first mydebug call so debugopen runs once per open/close cycle; close resets
	 * it.
	 */
	protected boolean debugfileopen = false;
	/**
	 * True only when debugopen has opened sigfos; while it is false mydebug writes nothing.
	 */
	protected boolean isdebug = false;
	String debugfilename = "";
	String debugfilelength = "0";
	/**
	 * Byte limit parsed from debugFileLength; 0, the default and the value after a parse failure,
	 * turns logging off because no file length is below 0.
	 */
	long ldebuglength = 0;
	
	/**
	 * From the pollStatus jpos property; when false, setDeviceEnabled starts the handler with
	 * readerStatus false, so it exits at once and no status events are delivered.
	 */
	private boolean pollStatus = true;


	// Thread gestione stato
	private volatile eventsStateUpdateHandler eSU;
	/**
	 * Last status value reported, shared by setDeviceEnabled, which sets the baseline, and the
	 * handler thread, which queues an event only when a decoded status differs from it. The
	 * handler reference eSU is volatile too; replacing it makes an older thread's eSU == this test
	 * fail.
	 */
	private int ejStatus = 0;

	/**
	 * Pending StatusUpdateEvents; the handler adds to it and drains it under its monitor, and
	 * setDeviceEnabled(true) clears it before polling starts.
	 */
	private Vector eventsStatusUpdateQueue = null;

	/**
	 * Encoding for marker strings and query results; open falls back to Cp437 when printerCodePage
	 * is absent or empty.
	 */
	private String trueCodePage="";
	/**
	 * Printed in the header line debugopen writes to the debug file.
	 */
	private String driverVersion="V49";
	
	/**
	 * Background poller: every 5 seconds it reads the status digit, decodes it and queues an event
	 * on a change, then delivers queued events unless freezeEvents is set. It stops when
	 * readerStatus turns false or a newer handler replaces eSU; an interrupt during the sleep also
	 * ends it.
	 */
	private static class eventsStateUpdateHandler extends Thread {
		final electronicJournalService service;
		int codeResponse;
		int tempStatus;

		public void run() {
			try {
				while (service.readerStatus && service.eSU == this) {
					codeResponse = service.getEJStatusThread();
					// A negative code means the status read failed; nothing is queued, but events
					// already queued are still delivered below.
					if (codeResponse >= 0) {
						tempStatus = service.decodeEjResponse(codeResponse);
						// Example: with baseline 4, a read of 5 decodes to 2, so one event with
						// status 2 is queued and ejStatus becomes 2; a second read of 5 queues
						// nothing.
						if (tempStatus != service.ejStatus) {
							StatusUpdateEvent sue = new StatusUpdateEvent(service.eventCallbacks.getEventSource(), tempStatus);
							service.ejStatus = tempStatus;
							service.eventsStatusUpdateQueue.add(sue);
							
							service.mydebug("EVENT getEJStatusThread: "+tempStatus);

							switch(tempStatus) {
							case EJ_SUE_MEDIUM_NEAR_FULL:
								service.mydebug("Status update event: EJ_SUE_MEDIUM_NEAR_FULL");
								break;
							case EJ_SUE_MEDIUM_FULL:
								service.mydebug("Status update event: EJ_SUE_MEDIUM_FULL");
								break;
							case EJ_SUE_MEDIUM_REMOVED:
								service.mydebug("Status update event: EJ_SUE_MEDIUM_REMOVED");
								break;
							case EJ_SUE_MEDIUM_INSERTED:
								service.mydebug("Status update event: EJ_SUE_MEDIUM_INSERTED");
								break;
							case EJ_SUE_SUSPENDED:
								service.mydebug("Status update event: EJ_SUE_SUSPENDED");
								break;
							}
						}
					}
					// Queued events are delivered while events are not frozen; frozen ones wait here.
					StatusUpdateEvent next;
					do {
						next = null;
						// Only the removal holds the queue's monitor; the event is fired after the
						// lock is released, so callbacks run without holding it.
						synchronized (service.eventsStatusUpdateQueue) {
							if (!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty())
								next = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0);
						}
						if (next != null)
							service.eventCallbacks.fireStatusUpdateEvent(next);
					} while (next != null);
					// Fixed poll period: a change is seen up to 5 seconds late, and stopping the
					// thread can take as long.
					Thread.sleep(5000);
				}
			} catch (InterruptedException e) {
			}
		}

		private eventsStateUpdateHandler(electronicJournalService service) {
			this.service = service;
		}
	}

	/**
	 * Creates the event queue here so it exists before open or setDeviceEnabled touch it.
	 */
	public electronicJournalService() {
		eventsStatusUpdateQueue=new Vector();
		_cDU = new epsonCashUtil();
	}

	/**
	 * Maps a status digit to the status value the handler reports: 0, 2, 3 and 4 give 4, 1 gives
	 * 1, 5 gives 2 and 6 gives 3. Any other code, including -1 from a failed read, returns the
	 * current ejStatus, so the caller sees no change.
	 */
	private int decodeEjResponse(int codeResponse) {
		int stateDecod=ejStatus;
		switch (codeResponse) {
		case 0 :
			stateDecod = 4;
			break;
		case 1 :
			stateDecod = 1;
			break;
		case 2 :
			stateDecod = 4;
			break;
		case 3 :
			stateDecod = 4;
			break;
		case 4 :
			stateDecod = 4;
			break;
		case 5 :
			stateDecod = 2;
			break;
		case 6 :
			stateDecod = 3;
			break;
		default: break;
		}
		return stateDecod;
	}

	/**
	 * Runs on each open; besides resetting capabilities it puts pollStatus back to true before
	 * open reads that property.
	 */
	private void defineDefaultValue() {
		asyncMode					= false;
		capAddMarker				= false;
		capCompareFirmwareVersion	= false;
		capErasableMedium			= false;
		capInitializeMedium			= true;
		capMediumIsAvailable		= true;
		capPowerReporting			= JPOS_PR_NONE;
		capPrintContent				= true;
		capPrintContentFile			= false;
		capRetrieveCurrentMarker	= false;
		capRetrieveMarker			= false;
		capRetrieveMarkerByDateTime	= true;
		capRetrieveMarkersDateTime	= false;
		capStatisticsReporting		= false;
		capStation					= 1;
		capStorageEnabled			= false;
		capSuspendPrintContent		= false;
		capSuspendQueryContent		= false;
		capWaterMark				= false;
		flagWhenIdle				= false;
		mediumFreeSpace				= 0;
		mediumID					= "";
		mediumIsAvailable			= false;
		mediumSize					= 0;
		powerNotify					= JPOS_PN_DISABLED;
		powerState					= JPOS_PS_UNKNOWN;
		station						= 1;
		storageEnabled				= true;
		suspended					= false;
		waterMark					= false;
		pollStatus					= true;
	}

	/**
	 * If the code page name is not supported, an IllegalArgumentException is thrown, which the
	 * callers report as JPOS_E_ILLEGAL.
	 */
	private byte[] changeCodePage(String newCP, String oldStr) {
		try {
			return oldStr.getBytes(newCP);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Turns a negative driver code into a JposConst error: -1 ILLEGAL, -2 OFFLINE, -3 FAILURE, -4
	 * TIMEOUT, -5 BUSY; any other value keeps the default 106.
	 */
	private int getCodeError(int codeResponse) {
		int codeErrorResponse = -codeResponse;
		int codeError=106;
		switch (codeErrorResponse) {
		case 1 :
			codeError = JPOS_E_ILLEGAL;
			break;
		case 2 :
			codeError = JPOS_E_OFFLINE;
			break;
		case 3 :
			codeError = JPOS_E_FAILURE;
			break;
		case 4 :
			codeError = JPOS_E_TIMEOUT;
			break;
		case 5 :
			codeError = JPOS_E_BUSY;
			break;
		default: break;
		}
		return codeError;
	}


	/**
	 * Opens the driver with the serial settings held by DeviceService, passing 0 as the last
	 * argument; a negative result makes setDeviceEnabled throw JPOS_E_NOSERVICE.
	 */
	private int electronicJournalInit() throws JposException{
		int codeResponse = -1;
		int notused=0;
		codeResponse = epsonCashUtil.OpenElectronicJournalDriver(port, baudrate, parity, databit, stopbit,notused);
		
		return codeResponse;
	}


	/**
	 * Writes one timestamped line to the debug file. The first call after open decides, through
	 * debugopen, whether logging is on for the whole session, so it must come after open has read
	 * debugFileName and debugFileLength.
	 */
	private void mydebug(String debugstring){
		
		String dispdebugstr = "";
		// mydebug opening file
		if (debugfileopen==false) {
			debugopen();
			debugfileopen = true;
		}
		
		
		if (isdebug==false) {
			return;
		}

		try {
			Calendar cal = Calendar.getInstance();
			String hour   = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
			String minute = String.valueOf(cal.get(Calendar.MINUTE));
			String second = String.valueOf(cal.get(Calendar.SECOND));

			// Pads each field to two digits: 9, 5 and 7 become 09:05:07, giving a line such as
			// "09:05:07 - text-" followed by CRLF.
			if (hour.length() == 1) {
				hour = new StringBuffer("0").append(hour).toString();
			}
			
			if (minute.length() == 1) {
				minute = new StringBuffer("0").append(minute).toString();
			}
			
			if (second.length() == 1) {
				second = new StringBuffer("0").append(second).toString();
			}
			
			String data=hour+":"+minute+":"+second;
			String tofilestring = new StringBuffer(data).append(" - ").append(debugstring).append("-").toString();
			dispdebugstr = dispdebugstr + tofilestring;
			tofilestring = new StringBuffer(tofilestring).append("\r\n").toString();
			sigfos.write(tofilestring.getBytes());
			sigfos.flush();

		} catch (IOException e) {
			System.out.println("Exception in mydebug(): "+e);
		}

	} //end mydebug(String debugstring)


	/**
	 * Turns logging on only when a file name is set and the file is shorter than ldebuglength,
	 * then appends a header line. File.length() is 0 for a missing file, so any positive limit
	 * creates it; with a limit of 1000000 and a file of 2000000 bytes logging stays off. The size
	 * is checked only here, not on each write.
	 */
	private void debugopen() {
			try {
			if (debugfilename != "") {
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();

				if (lenFile < ldebuglength) {
					Date data = new Date();
					sigfos = new FileOutputStream(debugfilename,true);
					String tofilestring = new StringBuffer("---------------- ").append(driverVersion).append(" - ").append(data).append(" ----------------\r\n").toString();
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
			System.out.println("Exception in debugopen(): "+e);
			isdebug = false;
		}
	} //end debugopen


	/**
	 * This and the other members that only log and throw JPOS_E_ILLEGAL leave the property or
	 * method unsupported by this service.
	 */
	public boolean getAutoDisable() throws JposException{
		mydebug("Jpos method called: getAutoDisable()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setAutoDisable(boolean autoDisable) throws JposException{
		mydebug("Jpos method called: setAutoDisable()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapCompareFirmwareVersion() throws JposException{
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		return capCompareFirmwareVersion;
	} 

	public int getCapPowerReporting() throws JposException{
		mydebug("Jpos method called: getCapPowerReporting()");
		return capPowerReporting;
	}

	public boolean getCapStatisticsReporting() throws JposException{
		mydebug("Jpos method called: getCapStatisticsReporting()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapUpdateFirmware() throws JposException{
		mydebug("Jpos method called: getCapUpdateFirmware()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapUpdateStatistics() throws JposException{
		mydebug("Jpos method called: getCapUpdateStatistics()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Asks the driver for fresh text on each call and caches it in checkHealthText.
	 */
	public String getCheckHealthText() throws JposException{
		mydebug("Jpos method called: getCheckHealthText()");
		if (deviceEnabled) {
			checkHealthText = epsonCashUtil.GetCheckHealthText();
			return checkHealthText;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public int getDataCount() throws JposException{
		mydebug("Jpos method called: getDataCount()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getDataEventEnabled() throws JposException{
		mydebug("Jpos method called: getDataEventEnabled()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException{
		mydebug("Jpos method called: setDataEventEnabled()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Enabling opens the driver, reads the status digit once as the baseline ejStatus, then starts
	 * a new handler. readerStatus must be set before start(), because the thread tests it on entry
	 * and would otherwise exit at once. Disabling closes the driver and clears readerStatus, which
	 * ends the handler after its sleep; a call that does not change the state touches no driver.
	 */
	public void setDeviceEnabled(boolean flag) throws JposException{
		mydebug("Jpos method called: setDeviceEnabled(), arguments: "+flag);
		if (flag && !deviceEnabled) {
			eventsStatusUpdateQueue.clear();
			mydebug("Prima di electronicJournalInit()");
			int codeResponse = electronicJournalInit();
			mydebug("Dopo di electronicJournalInit() - codeResponse: "+codeResponse);
			// The throw skips the assignment below, so deviceEnabled stays false after a failed
			// open.
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_NOSERVICE");
				throw new JposException(JPOS_E_NOSERVICE);
			} else {
					mydebug("Prima di getEJStatusThread()");
					codeResponse = getEJStatusThread();
					mydebug("Dopo di getEJStatusThread() - codeResponse: "+codeResponse);
					
					// A failed read returns -1, which leaves ejStatus as it was, 4 right after
					// open.
					ejStatus = decodeEjResponse(codeResponse);
					mydebug("In setDeviceEnabled() - ejStatus: "+ejStatus);
					eSU = new eventsStateUpdateHandler(this);
					readerStatus = pollStatus;
					mydebug("In setDeviceEnabled() - readerStatus: "+readerStatus);
					eSU.start();
			}
		} else if (!flag && deviceEnabled) {
			// Reached only when going from enabled to disabled, so the driver is closed once per
			// enable.
			epsonCashUtil.CloseElectronicJournalDriver();
		}
		deviceEnabled=flag;

		if (deviceEnabled==false){
			readerStatus = false;
		}
		mydebug("In setDeviceEnabled() - FINE ");
	}

	public int getOutputID() throws JposException{
		mydebug("Jpos method called: getOutputID()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public int getPowerNotify() throws JposException{
		mydebug("Jpos method called: getPowerNotify()");
		return powerNotify;
	}

	public void setPowerNotify(int powerNotify) throws JposException{
		mydebug("Jpos method called: setPowerNotify()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public int getPowerState() throws JposException{
		mydebug("Jpos method called: getPowerState()");
		return powerState;
	}

	public boolean getAsyncMode() throws JposException{
		mydebug("Jpos method called: getAsyncMode()");
		return asyncMode;
	}

	public void setAsyncMode(boolean asyncMode) throws JposException{
		mydebug("Jpos method called: setAsyncMode()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapAddMarker() throws JposException{
		mydebug("Jpos method called: getCapAddMarker()");
		return capAddMarker;
	}

	public boolean getCapErasableMedium() throws JposException{
		mydebug("Jpos method called: getCapErasableMedium()");
		return capErasableMedium;
	}

	public boolean getCapInitializeMedium() throws JposException{
		mydebug("Jpos method called: getCapInitializeMedium()");
		return capInitializeMedium;
	}

	public boolean getCapMediumIsAvailable() throws JposException{
		mydebug("Jpos method called: getCapMediumIsAvailable()");
		return capMediumIsAvailable;
	}

	public boolean getCapPrintContent() throws JposException{
		mydebug("Jpos method called: getCapPrintContent()");
		return capPrintContent;
	}

	public boolean getCapPrintContentFile() throws JposException{
		mydebug("Jpos method called: getCapPrintContentFile()");
		return capPrintContentFile;
	}

	public boolean getCapRetrieveCurrentMarker() throws JposException{
		mydebug("Jpos method called: getCapRetrieveCurrentMarker()");
		return capRetrieveCurrentMarker;
	}

	public boolean getCapRetrieveMarker() throws JposException{
		mydebug("Jpos method called: getCapRetrieveMarker()");
		return capRetrieveMarker;
	}

	public boolean getCapRetrieveMarkerByDateTime() throws JposException{
		mydebug("Jpos method called: getCapRetrieveMarkerByDateTime()");
		return capRetrieveMarkerByDateTime;
	}

	public boolean getCapRetrieveMarkersDateTime() throws JposException{
		mydebug("Jpos method called: getCapRetrieveMarkersDateTime()");
		return capRetrieveMarkersDateTime;
	}

	public int getCapStation() throws JposException{
		mydebug("Jpos method called: getCapStation()");
		return capStation;
	}

	public boolean getCapStorageEnabled() throws JposException{
		mydebug("Jpos method called: getCapStorageEnabled()");
		return capStorageEnabled;
	}

	public boolean getCapSuspendPrintContent() throws JposException{
		mydebug("Jpos method called: getCapSuspendPrintContent()");
		return capSuspendPrintContent;
	}

	public boolean getCapSuspendQueryContent() throws JposException{
		mydebug("Jpos method called: getCapSuspendQueryContent()");
		return capSuspendQueryContent;
	}

	public boolean getCapWaterMark() throws JposException{
		mydebug("Jpos method called: getCapWaterMark()");
		return capWaterMark;
	}

	public boolean getFlagWhenIdle() throws JposException{
		mydebug("Jpos method called: getFlagWhenIdle()");
		return flagWhenIdle;
	}

	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException{
		mydebug("Jpos method called: setFlagWhenIdle()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Free bytes from the status string: capacity times 1000000, scaled by the unused percentage.
	 * With capacity 64 and usage 25, lR is 75 and the result is 64*1000000*75/100 = 48000000. A
	 * failed status read or a non-numeric field throws JPOS_E_ILLEGAL.
	 */
	public long getMediumFreeSpace() throws JposException{
		mydebug("Jpos method called: getMediumFreeSpace()");
		if (deviceEnabled) {
			String[] stato={""};
			String[] utilizzo={""};
			String[] numero={""};
			String[] capacita={""};
			int codeResponse=getEJStatus(stato, utilizzo, numero, capacita);
			if (codeResponse >=0) {
				try {
					long lC = Long.parseLong(capacita[0]);
					long lU = Long.parseLong(utilizzo[0]);

					long lR = 100 - lU;
					mediumFreeSpace = ((lC * 1000000) * lR) / 100;
					return mediumFreeSpace;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			}
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}

	/**
	 * Returns the two characters at positions 3 and 4 of the status string, 03 for 1250320, with
	 * no parsing, so any characters pass.
	 */
	public String getMediumID() throws JposException{
		mydebug("Jpos method called: getMediumID()");
		if (deviceEnabled) {
			String[] stato={""};
			String[] utilizzo={""};
			String[] numero={""};
			String[] capacita={""};
			int codeResponse=getEJStatus(stato, utilizzo, numero, capacita);
			if (codeResponse >=0) {
				mediumID= numero[0];
				return mediumID;
			}
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}

	/**
	 * Status digit 0 to 4 means available and 5 or 6 not; any other digit returns the value cached
	 * by an earlier call, false after open.
	 */
	public boolean getMediumIsAvailable() throws JposException{
		mydebug("Jpos method called: getMediumIsAvailable()");
		if (deviceEnabled) {
			String[] stato={""};
			String[] utilizzo={""};
			String[] numero={""};
			String[] capacita={""};
			int codeResponse=getEJStatus(stato, utilizzo, numero, capacita);
			if (codeResponse >=0) {
				try {
					int iS = Integer.parseInt(stato[0]);
					switch (iS) {
					case 0 :
						mediumIsAvailable = true;
						break;
					case 1 :
						mediumIsAvailable = true;
						break;
					case 2 :
						mediumIsAvailable = true;
						break;
					case 3 :
						mediumIsAvailable = true;
						break;
					case 4 :
						mediumIsAvailable = true;
						break;
					case 5 :
						mediumIsAvailable = false;
						break;
					case 6 :
						mediumIsAvailable = false;
						break;
					}
					return mediumIsAvailable;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			}
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}

	/**
	 * Capacity times 1000000: capacity digit 2 maps to 64 and gives 64000000.
	 */
	public long getMediumSize() throws JposException{
		mydebug("Jpos method called: getMediumSize()");
		if (deviceEnabled) {
			String[] stato={""};
			String[] utilizzo={""};
			String[] numero={""};
			String[] capacita={"0"};
			int codeResponse=getEJStatus(stato, utilizzo, numero, capacita);
			if (codeResponse >=0) {
				try {
					long lC=0;
					lC=Long.parseLong(capacita[0]);
					mediumSize = lC * 1000000;
					return mediumSize;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			}
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}

	public int getStation() throws JposException{
		mydebug("Jpos method called: getStation()");
		return station;
	}

	public void setStation(int station) throws JposException{
		mydebug("Jpos method called: setStation()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Fixed at true by defineDefaultValue; readable only while enabled.
	 */
	public boolean getStorageEnabled() throws JposException{
		mydebug("Jpos method called: getStorageEnabled()");
		if (deviceEnabled) {
			return storageEnabled;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setStorageEnabled(boolean storageEnabled) throws JposException{
		mydebug("Jpos method called: setStorageEnabled()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getSuspended() throws JposException{
		mydebug("Jpos method called: getSuspended()");
		return suspended;
	}

	public boolean getWaterMark() throws JposException{
		mydebug("Jpos method called: getWaterMark()");
		return waterMark;
	}

	public void setWaterMark(boolean waterMark) throws JposException{
		mydebug("Jpos method called: setWaterMark()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Must run before any other call: it sets up the callbacks and reads the jpos entry
	 * properties, each in its own try so a missing or badly typed one keeps its default. The first
	 * mydebug call comes only after debugFileName and debugFileLength are read, because that call
	 * fixes whether logging is on.
	 */
	public void open(String logicalName, EventCallbacks callbacks) throws JposException{
		super.open(logicalName, callbacks);
		Boolean b = null;

		eventCallbacks=callbacks;
		state = 2;
		defineDefaultValue();
		try {
			trueCodePage = (String) jposEntry.getPropertyValue("printerCodePage");
			if (trueCodePage == null || trueCodePage.equals("")) {
				trueCodePage="Cp437";
			}
		} catch (Exception e) {}
		try {
			debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
			if (debugfilename == null){
				debugfilename="";
			}
		} catch (Exception e) {}
		try {
			debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
			if (debugfilelength == null){
				debugfilelength="0";
			}
			ldebuglength = Long.parseLong(debugfilelength);
		} catch (Exception js) {ldebuglength = 0;}
		try {
			// A missing pollStatus gives null, unboxing it throws, and the true from
			// defineDefaultValue stays.
			b = (Boolean)jposEntry.getPropertyValue("pollStatus");
			pollStatus = b.booleanValue();
		} catch (Exception e) {}
	
		mydebug("Jpos method called: open(), arguments: "+logicalName+","+callbacks);
		readerStatus = false;
		// Baseline status before the first poll; readerStatus false makes any handler still
		// running exit.
		ejStatus = 4;
	}

	/**
	 * Releases a claimed device, which also disables it and closes the driver, or just disables an
	 * enabled one. It then closes the debug file and resets the flags so the next open decides
	 * again whether to log.
	 */
	public void close() throws JposException{
		mydebug("Jpos method called: close()");
		if (claimed) {
			// Se e' "claimed" viene fatto il "release" in modo
			// da liberare il device
			release();
		} else if (deviceEnabled) {
			setDeviceEnabled(false);
		}

        state=JPOS_S_CLOSED;
        super.close();

		try {
			if (sigfos != null)
				sigfos.close();
		} catch (IOException e) {}
		sigfos = null;
		isdebug = false;
		debugfileopen = false;
	}

	/**
	 * Only sets the flag; the timeout is not used and the device is not contacted.
	 */
	public void claim(int timeout) throws JposException{
		mydebug("Jpos method called: claim(), arguments: "+timeout);
			claimed = true;
	}

	/**
	 * Stops polling and closes the driver if enabled, clearing deviceEnabled directly rather than
	 * through setDeviceEnabled; does nothing when not claimed.
	 */
	public void release() throws JposException{
		mydebug("Jpos method called: release()");
		if (claimed) {
			readerStatus = false;
			claimed = false;
			if (deviceEnabled) {
				deviceEnabled = false;
				epsonCashUtil.CloseElectronicJournalDriver();
			}
		}
	}

	/**
	 * Every negative driver result is reported as JPOS_E_ILLEGAL, whatever its value.
	 */
	public void checkHealth(int level) throws JposException{
		mydebug("Jpos method called: checkHealth(), arguments: "+level);
		if (deviceEnabled) {
			int codeResponse = epsonCashUtil.CheckHealth(level);
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void clearInput() throws JposException{
		mydebug("Jpos method called: clearInput()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void clearOutput() throws JposException{
		mydebug("Jpos method called: clearOutput()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void directIO(int command, int[] data, Object object) throws JposException{
		mydebug("Jpos method called: directIO(), arguments: "+command+","+data[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException{
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: "+firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void resetStatistics(String statistics) throws JposException{
		mydebug("Jpos method called: resetStatistics(), arguments: "+statistics);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void retrieveStatistics(String[] statistics) throws JposException{
		mydebug("Jpos method called: retrieveStatistics(), arguments: "+statistics[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void updateFirmware(String firmwareFileName) throws JposException{
		mydebug("Jpos method called: updateFirmware(), arguments: "+firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void updateStatistics(String statistics) throws JposException{
		mydebug("Jpos method called: updateStatistics(), arguments: "+statistics);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void addMarker(String marker) throws JposException{
		mydebug("Jpos method called: addMarker(), arguments: "+marker);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void cancelPrintContent() throws JposException{
		mydebug("Jpos method called: cancelPrintContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void cancelQueryContent() throws JposException{
		mydebug("Jpos method called: cancelQueryContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void eraseMedium() throws JposException{
		mydebug("Jpos method called: eraseMedium()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * The mediumID argument is only logged. A driver result of -4 gives
	 * JposException(JPOS_E_TIMEOUT); a code past -10, such as -12, gives JPOS_E_EXTENDED with
	 * extended code 106, since getCodeError maps only -1 to -5.
	 */
	public void initializeMedium(String mediumID) throws JposException{
		mydebug("Jpos method called: initializeMedium(), arguments: "+mediumID);
		if (deviceEnabled) {
			int codeResponse = epsonCashUtil.InitializeMedium();
			if (codeResponse < 0) {
				int typeError=getCodeError(codeResponse);
				int cRes=-codeResponse;
				if (cRes>10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " +  typeError);
					throw new JposException(JPOS_E_EXTENDED,typeError);
				} else {
					mydebug("Jpos Exception: "+typeError);
					throw new JposException(typeError);
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	/**
	 * The marker lengths choose the driver call: both 6 characters print by date, both 10 print by
	 * number, and any other pair, such as 6 and 10 or a null, gives JPOS_E_ILLEGAL. Markers are
	 * encoded with trueCodePage first, so an unknown code page also ends in JPOS_E_ILLEGAL; driver
	 * errors are mapped as in initializeMedium.
	 */
	public void printContent(String fromMarker, String toMarker) throws JposException{
		mydebug("Jpos method called: printContent(), arguments: "+fromMarker+","+toMarker);
		if (deviceEnabled) {
			if (capPrintContent) {
				int codeResponse = -1;
		
				try {
					
					if (fromMarker.length()==6 && toMarker.length()==6) {
						byte[] newBytes1= new byte[fromMarker.length()];
						newBytes1=changeCodePage(trueCodePage, fromMarker);
						byte[] newBytes2= new byte[toMarker.length()];
						newBytes2=changeCodePage(trueCodePage, toMarker);
						codeResponse = epsonCashUtil.PrintContentByDate(newBytes1,newBytes2);
					} else if (fromMarker.length()==10 && toMarker.length()==10) {
						byte[] newBytes1= new byte[fromMarker.length()];
						newBytes1=changeCodePage(trueCodePage, fromMarker);
						byte[] newBytes2= new byte[toMarker.length()];
						newBytes2=changeCodePage(trueCodePage, toMarker);
						codeResponse = epsonCashUtil.PrintContentByNumber(newBytes1,newBytes2);
					} else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
				
				if (codeResponse < 0) {
					int typeError=getCodeError(codeResponse);
					int cRes=-codeResponse;
					if (cRes>10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " +  typeError);
						throw new JposException(JPOS_E_EXTENDED,typeError);
					} else {
						mydebug("Jpos Exception: "+typeError);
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

	public void printContentFile(String fileName) throws JposException{
		mydebug("Jpos method called: printContentFile(), arguments: "+fileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Calls getFileByDateNumber with i = 0, 1, 2, and so on until it returns 0, meaning done, or a
	 * negative value. For three records the calls return 1, 1, 1, 0 and the file holds three
	 * lines. -2 (file already exists) becomes JPOS_E_EXISTS, other negatives and runtime failures
	 * JPOS_E_ILLEGAL, and the finally block closes any open output file.
	 */
	public void queryContent(String fileName, String fromMarker, String toMarker) throws JposException{
		mydebug("Jpos method called: queryContent(), arguments: "+fileName+","+fromMarker+","+toMarker);
		if (deviceEnabled) {
			
			int codeResponse = 1;
			int i=0;
			// These values match the tipo tests in getFileByDateNumber: 0 selects
			// QueryContentByDate and 1 QueryContentByNumber.
			final int DATE=0;
			final int NUMBER=1;
			int tipo = DATE;
		
			try {
			if (fromMarker.length()==6 && toMarker.length()==6) {
				tipo=DATE;
				while (codeResponse > 0) {
					codeResponse=getFileByDateNumber(fileName, fromMarker,toMarker,i,tipo);
					i++;
				}
				
			} else if (fromMarker.length()==10 && toMarker.length()==10) {
				tipo=NUMBER;
				while (codeResponse > 0) {
					codeResponse=getFileByDateNumber(fileName, fromMarker,toMarker,i,tipo);
					i++;
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
			
			if (codeResponse < 0) {
				if (codeResponse == -2) {
					mydebug("Jpos Exception: JPOS_E_EXISTS");
					throw new JposException(JPOS_E_EXISTS);
				}
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		} catch (JposException e) {
			throw e;
		} catch (Exception e) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		} finally {
			if (ejQuery != null) {
				try { ejQuery.close(); } catch (IOException e) {}
				ejQuery = null;
			}
		}
			
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void resumePrintContent() throws JposException{
		mydebug("Jpos method called: resumePrintContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void resumeQueryContent() throws JposException{
		mydebug("Jpos method called: resumeQueryContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void retrieveCurrentMarker(int markerType, String[] marker) throws JposException{
		mydebug("Jpos method called: retrieveCurrentMarker()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void retrieveMarker(int markerType, int sessionNumber, int documentNumber, String[] marker) throws JposException{
		mydebug("Jpos method called: retrieveMarker()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Builds a marker without asking the device: characters 6-7, 4-5 and 2-3 of the 14-character
	 * dateTime, so 12345678901234 gives 785634. A four-character markerNumber such as 0007 is put
	 * in front, giving 0007785634. Both result lengths, 6 and 10, match what printContent and
	 * queryContent accept; markerType is not used.
	 */
	public void retrieveMarkerByDateTime(int markerType, String dateTime, String markerNumber,
			String[] marker) throws JposException{
		mydebug("Jpos method called: retrieveMarkerByDateTime()");
		if (deviceEnabled) {
			if (capRetrieveMarkerByDateTime) {
				try {
					if (dateTime.length() != 14) {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
					String strData="";
					strData=dateTime.substring(6,8)+dateTime.substring(4,6)+dateTime.substring(2,4);
					if (markerNumber==null || markerNumber.equals("")) {
						marker[0]=strData;
					} else {
						if (markerNumber.length()!=4) {
							mydebug("Jpos Exception: JPOS_E_ILLEGAL");
							throw new JposException(JPOS_E_ILLEGAL);
						}
						String strNum="";
						strNum=markerNumber;
						marker[0]=strNum+strData;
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

	public void retrieveMarkersDateTime(String marker, String[] dateTime) throws JposException{
		mydebug("Jpos method called: retrieveMarkersDateTime()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void suspendPrintContent() throws JposException{
		mydebug("Jpos method called: suspendPrintContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void suspendQueryContent() throws JposException{
		mydebug("Jpos method called: suspendQueryContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Splits the seven-character driver status into out-parameters: position 0 is the status
	 * digit, 1-2 the usage, 3-4 the number, and position 5 a digit mapped to capacity (0 to 16, 1
	 * to 32, doubling up to 8 and 9, both 4096). Position 6 is not read. For 1250320 it yields 1,
	 * 25, 03 and 64. Returns 0, or -1 on an empty, wrong-length or non-numeric response, leaving
	 * the arrays partly filled.
	 */
	public int getEJStatus(String[] stato, String[] utilizzo, String[] numero, String[] capacita) {
		mydebug("Internal method called: getEJStatus()");
		int err=-1;

		String strResponse = epsonCashUtil.GetStatus();
		mydebug("Internal method called: getEJStatus() : strResponse = "+strResponse);

		try {
			if (strResponse.equals("")) {
				return err;
			}
			if (strResponse.length()!=7) {
				return err;
			}
			stato[0] = strResponse.substring(0,1);
			utilizzo[0] = strResponse.substring(1,3);
			numero[0] = strResponse.substring(3,5);
			String strC=strResponse.substring(5,6);
			int iC=Integer.parseInt(strC);
			switch (iC) {
			case 0:
				capacita[0]="16";
				break;
			case 1:
				capacita[0]="32";
				break;
			case 2:
				capacita[0]="64";
				break;
			case 3:
				capacita[0]="128";
				break;
			case 4:
				capacita[0]="256";
				break;
			case 5:
				capacita[0]="512";
				break;
			case 6:
				capacita[0]="1024";
				break;
			case 7:
				capacita[0]="2048";
				break;
			case 8:
				capacita[0]="4096";
				break;
			case 9:
				capacita[0]="4096";
				break;
			}

			return 0;
		} catch (Exception e) {
			return err;
		}
	}

	/**
	 * Reads the status through the driver's separate thread call and returns only its first
	 * character parsed as a number, or -1 on an empty, wrong-length or non-numeric response; used
	 * by the handler and for the baseline in setDeviceEnabled.
	 */
	public int getEJStatusThread() {
		mydebug("Internal method called: getEJStatusThread()");
		int err = -1;
		String strResponse = epsonCashUtil.GetStatusThread();
		mydebug("getEJStatusThread() - strResponse: "+strResponse);

		try {
			if (strResponse.equals("")) {
				return err;
			}
			if (strResponse.length()!=7) {
				return err;
			}
			String strS="";
			strS=strResponse.substring(0,1);
			int iS = Integer.parseInt(strS);
			return iS;
		} catch (Exception e) {
			return err;
		}
	}

	/**
	 * Called by queryContent with i = 0, 1, 2, … and returns 1 when a record was written, 0 when
	 * the device has no more records, and a negative value on error. Only the i == 0 call checks
	 * the target file and opens it; it refuses an existing file with -2. An unsupported
	 * printerCodePage throws IllegalArgumentException instead.
	 */
	public int getFileByDateNumber(String fileName, String fromMarker, String toMarker, int i, int tipo) {
		int codeResponse = 1;
		String strResponse="";
		
		// Only the first call validates and creates the file, so an existing file is never
		// overwritten or appended to.
		if (i==0) {
			
			final int ERR_APPS_ALREADY_EXIST_STATEMENT = -2;
				
			if (fileName==null) {
				fileName="";
			}
		
			if (fileName=="") {
				codeResponse = -1;
				return codeResponse;
			}

			try {
			File ejFile = new File(fileName);
			if (ejFile.exists()) {
				codeResponse = ERR_APPS_ALREADY_EXIST_STATEMENT;
				return codeResponse;
			} else {
				// Opened in append mode, but the exists check above means the file starts empty.
				ejQuery = new FileOutputStream(fileName,true);
				ejQuery.flush();
			}

		} catch (Exception e) {
			codeResponse = -1;
			return codeResponse;
		}
		} else {
			// Every later call passes 1 to the driver query, so the device sees 0 on the first
			// request and 1 on each one after it.
			i=1;
		}
		
			
		byte[] newBytes1= new byte[fromMarker.length()];
		newBytes1=changeCodePage(trueCodePage, fromMarker);
		byte[] newBytes2= new byte[toMarker.length()];
		newBytes2=changeCodePage(trueCodePage, toMarker);

		if (tipo==0) {
			try {
				byte[] test = epsonCashUtil.QueryContentByDate(newBytes1,newBytes2,i);
				strResponse = new String(test,trueCodePage);
			} catch (Exception e) {
				strResponse = "err";
			}
		} else if (tipo==1) {
			try {
				byte[] test = epsonCashUtil.QueryContentByNumber(newBytes1,newBytes2,i);
				strResponse = new String(test,trueCodePage);
			} catch (Exception e) {
				strResponse = "err";
			}
		} else {
			strResponse = "err";
		}
		
		// An empty reply ends the query; a 54-character reply is one record, appended with CRLF in
		// trueCodePage; any other length, including the err marker set after a failed call, gives
		// -1.
		if (strResponse.equals("")) {
			codeResponse = 0;
		} else if (strResponse.length()==54) {
			codeResponse = 1;
			try {
				strResponse = new StringBuffer(strResponse).append("\r\n").toString();
				ejQuery.write(strResponse.getBytes(trueCodePage));
				ejQuery.flush();
		
			} catch (Exception e) {
				codeResponse = -1;
				return codeResponse;
			}
		} else {
			codeResponse =  -1;
		}
		return codeResponse;
	}


}
