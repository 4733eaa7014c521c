/*
 * Provides a JavaPOS ElectronicJournal service that passes a small set of operations to static
 * calls on epsonCashUtil5 and rejects every other operation with JPOS_E_ILLEGAL after logging it.
 * open() loads default capabilities and configuration entries. setDeviceEnabled(true) opens the
 * driver, reads the current status and starts a polling thread. That thread turns status changes
 * into StatusUpdateEvents, queues them and fires them whenever events are not frozen. The medium
 * properties decode a fixed 7-character status string. printContent and queryContent accept either
 * 6- or 10-character markers, and queryContent writes the returned pages into a new file. Each
 * call is logged through mydebug to an optional debug file whose size is checked when it is
 * opened.
 */
package epson.electronicJournal;

import epson.DeviceService;
import epson.epsonCashUtil5;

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
 * None of the operations check claimed. The working ones only require deviceEnabled and throw
 * JPOS_E_DISABLED when it is false, so a caller must open and then enable before using them.
 */
public class electronicJournalService5 extends DeviceService implements ElectronicJournalService111  {
	// variabili/costanti interne al service
	private  boolean  
			asyncMode,
			capAddMarker,
			capCompareFirmwareVersion,
			capErasableMedium,
			capInitializeMedium,
			capMediumIsAvailable,
			capPrintContent,
			capPrintContentFile,
			capRetrieveCurrentMarker,
			capRetrieveMarker,
			capRetrieveMarkerByDateTime,
			capRetrieveMarkersDateTime,
			capStatisticsReporting,
			capStorageEnabled,
			capSuspendPrintContent,
			capSuspendQueryContent,
			capWaterMark,
			flagWhenIdle,
			mediumIsAvailable,
			storageEnabled,
			suspended,
			waterMark;
	/**
	 * Decides whether setDeviceEnabled(true) lets the polling thread loop. It is reset to true by
	 * defineDefaultValue and can be overridden by the pollStatus configuration entry.
	 */
	private boolean pollStatus = true;
	private int  capPowerReporting,
		capStation,
		station;
	private long mediumFreeSpace,
		mediumSize;
	private String mediumID;
	private epsonCashUtil5 _cDU;
	/**
	 * This is the run flag shared with the polling thread and is volatile so the thread sees
	 * changes. Setting it to false in setDeviceEnabled(false), release() or open() makes the loop
	 * exit at its next check.
	 */
	private volatile boolean readerStatus;
	private boolean overridePrinter = false;

	/**
	 * Append stream for the debug log. It is opened lazily by debugopen and closed in close().
	 */
	protected FileOutputStream sigfos = null;
	/**
	 * Output file of the current queryContent call. It is opened by getFileByDateNumber on the
	 * first page and always closed and nulled in queryContent's finally block.
	 */
	protected FileOutputStream ejQuery = null;
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;
	String debugfilename = "";
	String debugfilelength = "0";
	/**
	 * Size limit in bytes for the debug file. It is parsed from debugFileLength. With the default
	 * 0, no file length is below it, so logging stays off.
	 */
	long ldebuglength = 0;

	/**
	 * The thread currently allowed to poll. Each enable replaces it, and an older thread ends
	 * because its loop requires eSU == this.
	 */
	private volatile eventsStateUpdateHandler eSU;

	/**
	 * Last decoded status shared with the polling thread. An event is queued only when a newly
	 * decoded value differs from it.
	 */
	private int ejStatus = 0;
	/**
	 * FIFO of status events waiting for delivery. It is filled by the polling thread and drained
	 * by it while freezeEvents is false. Each enable clears it.
	 */
	private Vector<StatusUpdateEvent> eventsStatusUpdateQueue = null;

	/**
	 * Charset used to encode markers sent to the driver and to decode and write query pages.
	 * open() sets it to Cp437 when the entry is missing or empty.
	 */
	private String trueCodePage = "";
	/**
	 * Written into the header line each time debugopen starts a logging session.
	 */
	private String driverVersion = "V49";

	// thread interni per eventi di status update
	private static class eventsStateUpdateHandler extends Thread {
		/**
		 * Service whose fields the polling thread reads and updates directly. The thread holds no
		 * state of its own apart from the last response and decoded status.
		 */
		final electronicJournalService5 service;
		int codeResponse;
		int tempStatus;
		/**
		 * The thread polls status, queues an event on each change, drains the queue, then sleeps.
		 * A non-negative raw code is decoded. If the result differs from service.ejStatus,
		 * ejStatus is updated before the event is queued so the same change is not reported twice.
		 */
		public void run() {
			try {
				// Both conditions are checked once per cycle, so a stop request takes effect only
				// after the current 5-second sleep ends.
				while (service.readerStatus && service.eSU == this) {
					codeResponse = service.getEJStatusThread();
					// A negative code means the status string could not be read or parsed. That
					// cycle queues nothing but still delivers anything already waiting.
					if (codeResponse >= 0) {
						tempStatus = service.decodeEjResponse(codeResponse);
						// Raw codes outside 0 to 6 decode to the current ejStatus, so they never
						// produce an event.
						if (tempStatus != service.ejStatus) {
							StatusUpdateEvent sue = new StatusUpdateEvent(service.eventCallbacks.getEventSource(), tempStatus);
							service.ejStatus = tempStatus;
								service.eventsStatusUpdateQueue.add(sue);
								service.mydebug("EVENT getEJStatusThread: " + tempStatus);
							switch (tempStatus) {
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
						synchronized (service.eventsStatusUpdateQueue) {
							if (!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty())
								next = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0);
						}
						if (next != null)
							service.eventCallbacks.fireStatusUpdateEvent(next);
					} while (next != null);
					// The polling interval is 5000 ms. Interrupting the thread during the sleep
					// ends run() silently.
					sleep(5000);
				}
			} catch (InterruptedException e) {}
		}
		private eventsStateUpdateHandler(electronicJournalService5 service) {
			this.service = service;
		}
	}
	
	// metodo Costruttore
	public electronicJournalService5() {
		// The queue is created once here so it is never null. setDeviceEnabled and the polling
		// thread only clear it and add to it.
		eventsStatusUpdateQueue = new Vector<StatusUpdateEvent>();
		_cDU = new epsonCashUtil5();
	}		

	// Converte i codici di risposta della API in formato Costant
	private int decodeEjResponse(int codeResponse) {
		// Starting from ejStatus means unknown codes leave the status unchanged. For example, raw
		// 1 gives EJ_SUE_MEDIUM_NEAR_FULL, raw 6 gives EJ_SUE_MEDIUM_REMOVED, and raw 9 returns
		// whatever ejStatus already holds.
		int stateDecod 		= ejStatus;
		
		// Codes 0, 2, 3 and 4 all map to EJ_SUE_MEDIUM_INSERTED, so a change among them produces
		// no event.
		switch (codeResponse) {
		case 0:
			stateDecod = EJ_SUE_MEDIUM_INSERTED;
			break;
		case 1:
			stateDecod =  EJ_SUE_MEDIUM_NEAR_FULL;
			break;
		case 2:
			stateDecod =  EJ_SUE_MEDIUM_INSERTED;
			break;
		case 3:
			stateDecod =  EJ_SUE_MEDIUM_INSERTED;
			break;
		case 4:
			stateDecod =  EJ_SUE_MEDIUM_INSERTED;
			break;
		case 5:
			stateDecod =  EJ_SUE_MEDIUM_FULL;
			break;
		case 6:
			stateDecod =  EJ_SUE_MEDIUM_REMOVED;
			break;
		}
		return stateDecod;	
	}
	
	
	// Definisce i valori di default per alcune variabili
	private void defineDefaultValue() {
		// Called from open() after super.open, so every reopen resets capabilities and cached
		// medium values. Only initializeMedium, medium availability, printContent and
		// retrieveMarkerByDateTime are advertised as capabilities.
		asyncMode 					= false;
		capAddMarker 				= false;
		capCompareFirmwareVersion 	= false;
		capErasableMedium 			= false;
		capInitializeMedium 		= true;
		capMediumIsAvailable 		= true;
		capPowerReporting 			= JPOS_PR_NONE;
		capPrintContent 			= true;
		capPrintContentFile 		= false;
		capRetrieveCurrentMarker 	= false;
		capRetrieveMarker 			= false;
		capRetrieveMarkerByDateTime = true;
		capRetrieveMarkersDateTime 	= false;
		capStatisticsReporting 		= false;
		capStation 					= 1;
		capStorageEnabled 			= false;
		capSuspendPrintContent 		= false;
		capSuspendQueryContent 		= false;
		capWaterMark 				= false;
		flagWhenIdle 				= false;
		mediumFreeSpace				= 0;
		mediumID					= "";
		mediumIsAvailable 			= false;
		mediumSize 					= 0;
		powerNotify 				= JPOS_PN_DISABLED;
		powerState 					= JPOS_PS_UNKNOWN;
		station 					= 1;
		storageEnabled 				= true;
		suspended 					= false;
		waterMark 					= false;	
		// This must run before the pollStatus configuration entry is read in open(). Otherwise a
		// missing entry would leave the value from a previous session.
		pollStatus = true;	
	}
	
	// Cambia il codepage di una stringa Java
	private byte[] changeCodePage(String newCP, String oldStr) {
		// Encodes the string in the named charset. An unknown charset name surfaces as an
		// IllegalArgumentException wrapping the encoding exception, which the callers turn into
		// JPOS_E_ILLEGAL or an "err" response.
		byte[] newBytes = new byte[oldStr.length()];
		try {
			newBytes = oldStr.getBytes(newCP);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return newBytes;
	}

	// Converte i codici di errore della API in formato Costant
	private int getCodeError(int codeResponse) {
		// Driver errors arrive negative and are negated for lookup. For example, -4 gives
		// JPOS_E_TIMEOUT and -5 gives JPOS_E_BUSY. Any magnitude outside 1 to 5, such as -12,
		// falls back to JPOS_E_ILLEGAL.
		int codeErrorResponse = -codeResponse;

		int codeError = JPOS_E_ILLEGAL;

		switch (codeErrorResponse) {
		case 1:
			codeError = JPOS_E_ILLEGAL;
			break;
		case 2:
			codeError = JPOS_E_OFFLINE;
			break;
		case 3:
			codeError = JPOS_E_FAILURE;
			break;
		case 4:
			codeError = JPOS_E_TIMEOUT;
			break;
		case 5:
			codeError = JPOS_E_BUSY;
			break;
		}

		return codeError;
	}		
	
		//Lancia il metodo openElectronicJournal della API
	private int electronicJournalInit() throws JposException {
		int codeResponse = -1;
		int notused = 0;
		// Passes the serial settings held by DeviceService plus a trailing 0. A negative result is
		// turned into JPOS_E_NOSERVICE by setDeviceEnabled.
		codeResponse = epsonCashUtil5.OpenElectronicJournalDriver(port, baudrate, parity, databit, stopbit,notused);
		return codeResponse;
	}
	
	private void mydebug(String debugstring) 
	{
		String dispdebugstr = "";
		
		// The first log call after open or close runs debugopen exactly once. If debugopen
		// disables logging, later calls only check isdebug and return.
		if  (!debugfileopen ) {
			debugopen();
			debugfileopen = true;
		}
				
		// Each line has the form "HH:MM:SS - text-" followed by CRLF. It is flushed immediately so
		// the file is complete even if the process stops.
		if ( isdebug ) {
			try {
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(cal.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(cal.MINUTE));
				String second = String.valueOf(cal.get(cal.SECOND));
		
				// Single-digit fields get a leading zero, so 9 hours, 5 minutes and 7 seconds
				// become 09:05:07.
				if (hour.length() == 1) {
					hour = "0" + hour ;
				}
				if (minute.length() == 1) {
					minute = "0" + minute ;
				}
				if (second.length() == 1) {
					second = "0" + second ;
				}
				String data = hour + ":" + minute + ":" + second;

				String tofilestring = data + " - " + debugstring + "-";

				dispdebugstr = dispdebugstr + tofilestring;
				
				tofilestring = tofilestring +  "\r\n";
				
				// getBytes uses the platform default charset here, not trueCodePage.
				sigfos.write  ( tofilestring.getBytes() );
				sigfos.flush();

			} catch (IOException e) {
				System.out.println("Exception in mydebug(): " + e);
			}
		}
	}					
	
	private void debugopen() 
	{
		try {
			// Logging starts only when a file name is configured and the existing file is shorter
			// than ldebuglength. A missing file has length 0, so any positive limit creates it.
			if ( debugfilename != "" ) {
				File debugFile = new File( debugfilename );

				long lenFile = debugFile.length(); 
		
				// The length is checked only when the stream is opened. Lines written during the
				// session are not counted against the limit.
				if ( lenFile < ldebuglength ) {

					Date data = new Date();
					sigfos = new  FileOutputStream( debugfilename , true);
					String tofilestring = "---------------- " + driverVersion + " - "  + data + " ----------------"  + "\r\n";
					sigfos.write  ( tofilestring.getBytes() );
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
	
	////////// ELECTRONIC JOURNAL METHODS
	public boolean getAutoDisable() throws JposException {
		// Like every other member here that only logs and throws, this property is not supported.
		// The call always ends with JPOS_E_ILLEGAL whatever the device state.
		mydebug("Jpos method called: getAutoDisable()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
	public void setAutoDisable(boolean autoDisable) throws JposException {
		mydebug("Jpos method called: setAutoDisable()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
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
		// The text is fetched from the driver on every call while enabled, and the cached field is
		// updated before it is returned.
		if (deviceEnabled) {
			checkHealthText = epsonCashUtil5.GetCheckHealthText(); 
			return checkHealthText;
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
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
	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
		mydebug("Jpos method called: setDataEventEnabled()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
	public void setDeviceEnabled(boolean flag) throws JposException {
		mydebug("Jpos method called: setDeviceEnabled(), arguments: " + flag);
		int codeResponse;
		// Enabling an already enabled device, or disabling a disabled one, skips the driver
		// entirely and only rewrites the flag below.
		if (flag && !deviceEnabled) {				
			// Drops events left over from a previous enable so they are not delivered after a
			// reopen of the driver.
			eventsStatusUpdateQueue.clear();
			mydebug("Prima di electronicJournalInit()");
			
			// inizializzazione parametri e apertura driver
			codeResponse = electronicJournalInit();
			mydebug("Dopo di electronicJournalInit() - codeResponse: " + codeResponse);
			// The method throws before deviceEnabled is set, so a failed open leaves the device
			// disabled and no thread started.
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_NOSERVICE");
				throw new JposException(JPOS_E_NOSERVICE);
			}

			mydebug("Prima di getEJStatusThread()");
			// Seeding ejStatus with the current state stops the first poll from reporting a change
			// for the state found at enable time. If the read fails, -1 keeps the previous
			// ejStatus.
			codeResponse = getEJStatusThread();
			mydebug("Dopo di getEJStatusThread() - codeResponse: " + codeResponse);
			ejStatus = decodeEjResponse(codeResponse);
			mydebug("In setDeviceEnabled() - ejStatus: " + ejStatus);
			
			// creazione thread per gestione eventi di status update
			eSU = new eventsStateUpdateHandler(this);
			// When pollStatus is false, the new thread finds readerStatus false on its first check
			// and exits without polling or delivering events.
			readerStatus = pollStatus;
			mydebug("In setDeviceEnabled() - readerStatus: " + readerStatus);
			eSU.start();
		} else if (!flag && deviceEnabled) {
			// chiusura della periferica
			epsonCashUtil5.CloseElectronicJournalDriver();
		} 
		
		// The flag is written in all cases. The polling thread is then stopped whenever the device
		// ends up disabled.
		deviceEnabled = flag;

		if (!deviceEnabled) {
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
	
	//////////ELECTRONIC JOURNAL PROPERTIES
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
	public long getMediumFreeSpace() throws JposException {
		mydebug("Jpos method called: getMediumFreeSpace()");
		if (deviceEnabled) {
			// Free space is derived from the capacity and usage fields of the status string. Any
			// parse failure or status error becomes JPOS_E_ILLEGAL.
			String stato[] = {""};
			String utilizzo[] = {""};
			String numero[] = {""};
			String capacita[] = {""};
	        int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
	        if (codeResponse >= 0) {
				try {
					long lC = Long.parseLong(capacita[0]);
					long lU = Long.parseLong(utilizzo[0]);
					long lR = 100 - lU;
					// For example, capacity "64" and usage "25" give 100 - 25 = 75, then 64 *
					// 1000000 * 75 / 100 = 48,000,000.
					mediumFreeSpace = ((lC  * 1000000) * lR) / 100;
					return mediumFreeSpace;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);			}
	        } else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
	        }
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}
	public String getMediumID() throws JposException {
		mydebug("Jpos method called: getMediumID()");
		if (deviceEnabled) {
			String stato[] = {""};
			String utilizzo[] = {""};
			String numero[] = {""};
			String capacita[] = {""};
	        int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
	        if (codeResponse >= 0) {
				// The value is the two characters at positions 3 and 4 of the status string,
				// returned as text without parsing.
				mediumID = numero[0];
				return mediumID;
			 } else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
			     }
		 	}
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	public boolean getMediumIsAvailable() throws JposException {
		mydebug("Jpos method called: getMediumIsAvailable()");
		if (deviceEnabled) {
			String stato[] = {""};
			String utilizzo[] = {""};
			String numero[] = {""};
			String capacita[] = {""};
	        int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
	        if (codeResponse >= 0) {
				try {
					// A state digit of 0 to 4 means available and 5 or 6 means not available. Any
					// other digit leaves the value cached from an earlier call.
					int iS = Integer.parseInt(stato[0]);
					switch (iS) {
						case 0:
							mediumIsAvailable = true;
							break;
						case 1:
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
						case 5:
							mediumIsAvailable = false;
							break;
						case 6:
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
			}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
		}
	public long getMediumSize() throws JposException {
		mydebug("Jpos method called: getMediumSize()");
		if (deviceEnabled) {
			String stato[] = {""};
			String utilizzo[] = {""};
			String numero[] = {""};
			// getEJStatus sets this entry for every digit 0 to 9, so the "0" default is only read
			// if that mapping changes.
			String capacita[] = {"0"};
			
	        int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
	        if (codeResponse >= 0) {
				try {
					long lC = 0;
					lC = Long.parseLong(capacita[0]);
					// A capacity code of 3 yields "128", and 128 * 1000000 gives 128,000,000.
					mediumSize = (lC * 1000000);
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);			
				}
			 	} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
			     }
			 return mediumSize;
			}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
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
		if (deviceEnabled) {
			// The value is the default set by defineDefaultValue. It is never changed because
			// setStorageEnabled always throws.
			return storageEnabled;
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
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
	
	//////////ELECTRONIC JOURNAL METHODS
	public void open(String logicalName, EventCallbacks callbacks) throws JposException {
		// super.open must run first because it supplies jposEntry, which the configuration reads
		// below depend on.
		super.open(logicalName, callbacks);
		Boolean b = null;
		eventCallbacks = callbacks;
		state = JPOS_S_IDLE;
		defineDefaultValue();

		//Change Charset
		try {
			// If reading the entry throws, trueCodePage keeps its previous value and is not
			// replaced by the Cp437 fallback.
			trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");
			if (trueCodePage == null || trueCodePage.equals("")) {
				trueCodePage = "Cp437";
			}
		} catch (Exception e) {		   
		}
		
		//debug parameter
		try {
			// A null or unreadable entry leaves the name empty, which keeps debug logging off.
			debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
			if (debugfilename == null) {
				debugfilename = "";
			}
		} catch (Exception e) {		   
		}
		try {
			debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
			if (debugfilelength == null) {
				debugfilelength = "0";
			}
			
			// A missing entry becomes "0". A non-numeric value also ends as 0, and either way
			// logging is off.
			ldebuglength = Long.parseLong(debugfilelength);
		} catch (Exception e) {
			ldebuglength = 0;
		}


		//Polling parameter
		try {
			// A missing entry gives null, and unboxing it throws. A value that is not a Boolean
			// fails the cast. Both are caught, so pollStatus keeps the true set by
			// defineDefaultValue.
			b = (Boolean)jposEntry.getPropertyValue("pollStatus");
			pollStatus = b;
		} catch (Exception e) {		   
		}

		// This is the first log call after the debug entries are loaded, so debugopen sees the
		// configured file name and limit.
		mydebug("Jpos method called: open(), arguments: " + logicalName + "," + callbacks);
		readerStatus = false;
		// Gives ejStatus a starting value. setDeviceEnabled later replaces it with the decoded
		// status when the status read succeeds.
		ejStatus = 4;
	}	
	public void close() throws JposException {
		mydebug("Jpos method called: close()");
		// release() closes the driver itself when claimed. The setDeviceEnabled(false) branch
		// covers an enabled device that was never claimed.
		if (claimed) {
			release();
		} else if (deviceEnabled) {
			setDeviceEnabled(false);
		}
		state = JPOS_S_CLOSED;	
		// The debug stream is closed after super.close so this method's own log lines are still
		// written. Resetting the flags makes the next open re-check the debug file.
		super.close();

		try {
			if (sigfos != null)
				sigfos.close();
		} catch (IOException e) {}
		sigfos = null;
		isdebug = false;
		debugfileopen = false;
	}	
	public void claim(int timeout) throws JposException {
		mydebug("Jpos method called: claim(), arguments: " + timeout);
		// The timeout is ignored and no device access happens here. Claiming only decides how
		// close() shuts the device down.
		claimed = true;
	}
	public void release() throws JposException {
		mydebug("Jpos method called: release()");
		if (claimed) {
			// The driver is closed and the flag cleared directly rather than through
			// setDeviceEnabled. Stopping readerStatus first ends the polling thread.
			readerStatus = false;
			claimed = false;
			if (deviceEnabled) {
				deviceEnabled = false;
				epsonCashUtil5.CloseElectronicJournalDriver();
			}
		}
	}
	public void checkHealth(int level) throws JposException {
		mydebug("Jpos method called: checkHealth(), arguments: " + level);
		if (deviceEnabled) {
			// Any negative result from the driver is reported as JPOS_E_ILLEGAL, not mapped
			// through getCodeError.
			int codeResponse = epsonCashUtil5.CheckHealth(level);
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);					
			}
			return;
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);		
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
	public void directIO(int command, int[] data, Object object) throws JposException {
		mydebug("Jpos method called: directIO(), arguments: " + command + "," + data[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
	public void resetStatistics(String statistics) throws JposException {
		mydebug("Jpos method called: resetStatistics(), arguments: " + statistics);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
	public void retrieveStatistics(String[] statistics) throws JposException {
		mydebug("Jpos method called: retrieveStatistics(), arguments: " + statistics[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
	public void updateFirmware(String firmwareFileName) throws JposException {
		mydebug("Jpos method called: updateFirmware(), arguments: " + firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
	public void updateStatistics(String statistics) throws JposException {
		mydebug("Jpos method called: updateStatistics(), arguments: " + statistics);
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
		mydebug("Jpos method called: initializeMedium(), arguments: "+ mediumID);
		if (deviceEnabled) {
			// The mediumID argument is only logged and never sent to the driver.
			int codeResponse = epsonCashUtil5.InitializeMedium();

			if (codeResponse < 0) {
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				// Magnitudes above 10 are thrown as JPOS_E_EXTENDED with the getCodeError value as
				// the extended code. Such values fall outside 1 to 5, so that code is
				// JPOS_E_ILLEGAL. Magnitudes up to 10 are thrown directly.
				if (cRes > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JPOS_E_EXTENDED, typeError);
				} else {
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			}
			return;
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}
	public void printContent(String fromMarker, String toMarker) throws JposException {
		mydebug("Jpos method called: printContent(), arguments: " + fromMarker + "," + toMarker);
		if (deviceEnabled) {
			if (capPrintContent) {
				int codeResponse = -1;
				try {
					// Marker length selects the mode: two 6-character markers print by date, and
					// two 10-character markers print by number. The markers
					// retrieveMarkerByDateTime builds have exactly these lengths.
					if ((fromMarker.length() == 6) && (toMarker.length() == 6)) {
						byte[] newBytes1 = new byte[fromMarker.length()]; 
						newBytes1 = changeCodePage(trueCodePage, fromMarker);
						byte[] newBytes2 = new byte[toMarker.length()]; 
						newBytes2 = changeCodePage(trueCodePage, toMarker);
					
						codeResponse = epsonCashUtil5.PrintContentByDate(newBytes1, newBytes2);
					} else if ((fromMarker.length() == 10) && (toMarker.length() == 10)) {
						byte[] newBytes1 = new byte[fromMarker.length()]; 
						newBytes1 = changeCodePage(trueCodePage, fromMarker);
						byte[] newBytes2 = new byte[toMarker.length()]; 
						newBytes2 = changeCodePage(trueCodePage, toMarker);

						codeResponse = epsonCashUtil5.PrintContentByNumber(newBytes1, newBytes2);
					} else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
				} catch (Exception e) {
					// This also catches the JposException thrown for mismatched lengths and null
					// markers. Every failure before the driver call therefore ends as
					// JPOS_E_ILLEGAL.
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
					// Driver errors use the same mapping as initializeMedium.
					if (codeResponse < 0) {
						int typeError = getCodeError(codeResponse);
						int cRes = -codeResponse;
						if (cRes > 10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(JPOS_E_EXTENDED, typeError);
						} else {
							mydebug("Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					 }
					
					return;
			}
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}
	public void printContentFile(String fileName) throws JposException {
		mydebug("Jpos method called: printContentFile(), arguments: " + fileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
	public void queryContent(String fileName, String fromMarker, String toMarker) throws JposException {
		mydebug("Jpos method called: queryContent(), arguments: " + fileName + "," + fromMarker + "," + toMarker);

		
		if (deviceEnabled) {
			// Starting at 1 lets the loop run its first pass. Each pass asks getFileByDateNumber
			// for one page and stops as soon as it returns 0 (end of list) or a negative error.
			int codeResponse = 1;
			int index = 0;
			int DATE = 0;
			int NUMBER = 1;
			try {
				// The same length rule as printContent picks date mode (6 characters) or number
				// mode (10 characters).
				if ((fromMarker.length() == 6) && (toMarker.length() == 6)) {

					// Index 0 creates the output file. Every later pass sends page index 1 to the
					// driver.
					while (codeResponse > 0) {
						codeResponse = getFileByDateNumber(fileName, fromMarker, toMarker, index, DATE);
						index++;
					}
				} else if ((fromMarker.length() == 10) && (toMarker.length() == 10)) {
					while (codeResponse > 0) {
						codeResponse = getFileByDateNumber(fileName, fromMarker, toMarker, index, NUMBER);
						index++;
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			} catch (Exception e) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			} finally {
				// The file is closed on success, on error and on exception, so the next query
				// always starts with ejQuery null.
				try {
					if (ejQuery != null) {
						ejQuery.close();
					}
				} catch (IOException e) {
				}
				ejQuery = null;
			}
				// -2 means the target file already existed and nothing was written. Any other
				// negative result keeps the pages written so far and reports JPOS_E_ILLEGAL.
				if (codeResponse < 0) {
					if (codeResponse == -2) {
						mydebug("Jpos Exception: JPOS_E_EXISTS");
						throw new JposException(JPOS_E_EXISTS);
					} else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
				}
				
				return;

		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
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
	public void retrieveCurrentMarker(int markerType, String[] marker) throws JposException {
		mydebug("Jpos method called: retrieveCurrentMarker()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);

	}
	public void retrieveMarker(int markerType, int sessionNumber, int
		documentNumber, String[] marker) throws JposException {
		mydebug("Jpos method called: retrieveMarker()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);

	}
	public void retrieveMarkerByDateTime(int markerType, String dateTime, String markerNumber, String[] marker) throws JposException {
		mydebug("Jpos method called: retrieveMarkerByDateTime()");
		if (deviceEnabled) {
			if(capRetrieveMarkerByDateTime) {
				try {
					// Builds the marker locally without contacting the driver. markerType is
					// ignored, and a null dateTime or marker array ends as JPOS_E_ILLEGAL through
					// the catch.
					if (dateTime.length() == 14) {
						String strData = "";
						// Characters are taken from positions 6 and 7, then 4 and 5, then 2 and 3.
						// For example, "01234567891234" gives "67" + "45" + "23" = "674523", a
						// 6-character date-mode marker.
						strData = 	dateTime.substring(6, 8) +
									dateTime.substring(4, 6) +
									dateTime.substring(2, 4);
						// Without a marker number, the 6-character result suits the date mode of
						// printContent and queryContent.
						if ((markerNumber == null) || (markerNumber.equals(""))) {
							marker[0] = strData;
						} else if (markerNumber.length() == 4) {
							String strNum = "";
							strNum = markerNumber;
							// A 4-character number is prefixed. For example, "0042" with "674523"
							// gives "0042674523", which is the 10-character number-mode marker.
							marker[0] = strNum + strData;
						} else {
							mydebug("Jpos Exception: JPOS_E_ILLEGAL");
							throw new JposException(JPOS_E_ILLEGAL);
						}
					} else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
			     }
				return;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JPOS_E_DISABLED);
	}
	public void retrieveMarkersDateTime(String marker, String[] dateTime) throws JposException {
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

	/**
	 * Parses the driver's status string into the four single-element output arrays. It returns 0
	 * on success and -1 for an empty string, wrong length, null response or non-digit capacity
	 * code.
	 */
	public int getEJStatus(String stato[], String utilizzo[], String numero[], String capacita[]) {
		mydebug("Internal method called: getEJStatus()");
		int err = -1;

		String strResponse = "";
		strResponse = epsonCashUtil5.GetStatus();
		mydebug("Internal method called: getEJStatus() : strResponse = " + strResponse);
		
		try {
			// Only a string of exactly 7 characters is accepted, and character 6 is never read.
			if (strResponse.equals("")) {
				return err;
			} else if (strResponse.length() != 7) {
				return err;
			} else {
				// In the layout "1250730", the state is "1", the usage is "25", the number is "07"
				// and the capacity code is "3".
				stato[0] = strResponse.substring(0, 1);
				utilizzo[0] = strResponse.substring(1, 3);
				numero[0] = strResponse.substring(3, 5);
				
				String strC = strResponse.substring(5, 6);
				int iC = Integer.parseInt(strC);
				// Capacity codes 0 to 7 double from "16" to "2048", and both 8 and 9 give "4096".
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
			}
		} catch (Exception e) {
			return err;
		}
	}

	/**
	 * Uses a separate driver call from getEJStatus and returns only the state digit at position 0,
	 * or -1 on failure. Its result feeds decodeEjResponse.
	 */
	public int getEJStatusThread() {
		mydebug("Internal method called: getEJStatusThread()");
		int err = -1;

		String strResponse = "";
		strResponse = epsonCashUtil5.GetStatusThread();
		mydebug("getEJStatusThread() - strResponse: " + strResponse);
		
		try {
			if (strResponse.equals("")) {
				return err;
			} else if (strResponse.length() != 7) {
				return err;
			} else {
				String strS = "";
				strS = strResponse.substring(0, 1);
				int iS = Integer.parseInt(strS);
				// For the response "1250730" this returns 1, which decodeEjResponse maps to
				// EJ_SUE_MEDIUM_NEAR_FULL.
				return iS;
			}
		} catch (Exception e) {
				return err;
		}
	}

	/**
	 * Fetches one page for queryContent and appends it to ejQuery. tipo 0 means date and 1 means
	 * number. Calls with index above 0 need the stream opened by an index-0 call of the same
	 * query, or the write fails and -1 is returned.
	 */
	public int getFileByDateNumber(String fileName, String fromMarker, String toMarker, int index, int tipo) {
		int codeResponse = 1;
		String strResponse = "";

		//codici errore: -1 file non valido
		//			   :  codeResponse -2 file già esistente (solo per prima pagina)
		//               0 verificato finale lista
		//               1 procedi a richesta successiva
		
		if (index == 0) {
			// Only the first page validates and opens the file.
			if (fileName == null) 
				fileName =  "";

			if ( fileName == "" )
				return -1;

			try {
				File ejFile = new File( fileName );
				// An existing file is refused with -2 before anything is opened, so earlier
				// content is never appended to.
				if ( ejFile.exists() )
					return -2;			

				// Append mode only matters if the file appears between the existence check and
				// this open.
				ejQuery = new  FileOutputStream( fileName, true );
				ejQuery.flush();
			} catch (Exception e) {
				return -1;
			}
		} else {
			// Every page after the first is sent to the driver as index 1, whatever the loop
			// counter reached.
			index = 1;
		}
		
		byte[] newBytes1 = new byte[fromMarker.length()]; 
		newBytes1 = changeCodePage(trueCodePage, fromMarker);
		byte[] newBytes2 = new byte[toMarker.length()]; 
		newBytes2 = changeCodePage(trueCodePage, toMarker);
		
		if (tipo == 0) {
			try {
				// The page is decoded with trueCodePage. A driver or decoding exception becomes
				// "err", whose length then yields -1.
				byte[] test = epsonCashUtil5.QueryContentByDate(newBytes1, newBytes2, index);
				strResponse  = new String(test, trueCodePage);
			} catch (Exception e) {
				strResponse = "err";
			}
		} else if (tipo == 1) {
				try {
					byte[] test = epsonCashUtil5.QueryContentByNumber(newBytes1, newBytes2, index);
					strResponse  = new String(test, trueCodePage);
				} catch (Exception e) {
					strResponse = "err";
				}
		} else {
			strResponse = "err";
		}
		
		
		// An empty page signals the end of the list with 0. A page of exactly 54 characters is
		// stored and asks for another request with 1. Any other length is an error, -1.
		if (strResponse.equals("")) {
			codeResponse = 0;
		} else if (strResponse.length() == 54) {
			codeResponse = 1;
			try {
				strResponse = strResponse + "\r\n";
				// Each page becomes one CRLF-terminated line encoded in trueCodePage. A write
				// failure stops the query with -1.
				ejQuery.write(strResponse.getBytes(trueCodePage));
				ejQuery.flush();
			} catch (Exception e) {
				codeResponse = -1;
				return codeResponse;				
			}
		} else {
			codeResponse = -1;
		}				
		return codeResponse;
	}	


}
