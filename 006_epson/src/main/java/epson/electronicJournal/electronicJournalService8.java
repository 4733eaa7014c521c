/*
 * Implements a JavaPOS ElectronicJournal service on top of native calls in epsonCashUtil8. open
 * reads settings from the jpos entry. setDeviceEnabled opens the driver, seeds the journal status
 * and starts a polling thread; the medium, health, print, query and marker methods refuse with
 * JPOS_E_DISABLED until then. The poll thread reads a one-digit status every five seconds, turns
 * changes into StatusUpdateEvents on a shared queue and fires them unless events are frozen.
 * Device replies are fixed-length strings that getEJStatus splits into fields, and negative native
 * codes become JposException codes through getCodeError. Many optional properties and methods just
 * throw JPOS_E_ILLEGAL.
 */
package epson.electronicJournal;

import epson.DeviceService;
import epson.epsonCashUtil8;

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

public class electronicJournalService8 extends DeviceService implements ElectronicJournalService111
{
	/**
	 * Values returned by the property getters. defineDefaultValue resets all of them on each open,
	 * and no setter here changes them because every matching setter throws JPOS_E_ILLEGAL; only
	 * the medium fields are refreshed, by their own getters, from a fresh device status read.
	 */
	private boolean    asyncMode;       // AsyncMode
	private boolean    capAddMarker;  // CapAddMarker
	private boolean    capCompareFirmwareVersion;  // CapCompareFirmwareVersion
	private boolean    capErasableMedium;  // CapErasableMedium
	private boolean    capInitializeMedium;   // CapInitializeMedium
	private boolean    capMediumIsAvailable;  // CapMediumIsAvailable
	private int        capPowerReporting;  // CapPowerReporting
	private boolean    capPrintContent;  // CapPrintContent
	private boolean    capPrintContentFile;  // CapPrintContentFile
	private boolean    capRetrieveCurrentMarker;  // CapRetrieveCurrentMarker
	private boolean    capRetrieveMarker;   // CapRetrieveMarker
	private boolean    capRetrieveMarkerByDateTime;  // CapRetrieveMarkerByDateTime
	private boolean    capRetrieveMarkersDateTime;  // CapRetrieveMarkersDateTime
	private boolean    capStatisticsReporting;  // CapStatisticsReporting
	private int        capStation;  // CapStation
	private boolean    capStorageEnabled;  // CapStorageEnabled
	private boolean    capSuspendPrintContent;  // CapSuspendPrintContent
	private boolean    capSuspendQueryContent;  // CapSuspendQueryContent
	private boolean    capWaterMark;  // CapWaterMark
	private boolean    flagWhenIdle;  // FlagWhenIdle
	private long       mediumFreeSpace; // MediumFreeSpace
	private String     mediumID;  // MediumId
	private boolean    mediumIsAvailable; // MediumIsAvailable
	private long       mediumSize;  // MediumSize
	private int        station;  // Station
	private boolean    storageEnabled;  // StorageEnabled
	private boolean    suspended;          // Suspended
	private boolean    waterMark;  // WaterMark
	/**
	 * Copied into readerStatus when the device is enabled, so false makes the poll thread exit on
	 * its first loop test; open may override it from the "pollStatus" entry property.
	 */
	private boolean    pollStatus = true;
		
	private epsonCashUtil8 _cDU;
	/**
	 * Written by the caller's thread and read by the poll thread on each pass, hence volatile;
	 * false makes the thread leave its loop at the next test.
	 */
	private volatile boolean readerStatus;
	/**
	 * Last decoded journal status, seeded to 4 by open and by the read in setDeviceEnabled; the
	 * poll thread fires an event only when a new reading differs from it.
	 */
	private int ejStatus;
	private boolean overridePrinter = false;
	
	/**
	 * Append stream for the debug log; opened by debugopen, written by mydebug, closed by close.
	 */
	protected FileOutputStream sigfos = null;
	/**
	 * Output file of the query in progress; getFileByDateNumber opens it on the first chunk and
	 * queryContent closes and clears it on every exit.
	 */
	protected FileOutputStream ejQuery = null;
	/**
	 * Set after the first open attempt, so a failed or refused open is not retried until close
	 * resets it.
	 */
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;
	String debugfilename = "";
	String debugfilelength = "0";
	/**
	 * Size limit for the debug log, parsed from "debugFileLength"; the default 0 keeps logging
	 * off, because no file length is below 0.
	 */
	long ldebuglength = 0;
	
	/**
	 * Current poll thread; each thread compares itself with this field, so assigning a new handler
	 * makes any older one stop at its next loop test.
	 */
	private volatile eventsStateUpdateHandler eSU;
	/**
	 * Events wait here between detection and delivery; the Vector's own lock guards the
	 * check-and-remove in the poll loop.
	 */
	private Vector eventsStatusUpdateQueue;
	/**
	 * Charset name used to encode markers and to decode and write query records; open sets it from
	 * "printerCodePage", falling back to Cp437.
	 */
	private String trueCodePage = "";
	
	/**
	 * Written into the header line of each debug session.
	 */
	private String driverVersion = "V49";

	/**
	 * Polling thread started by setDeviceEnabled: each pass reads the status digit, queues an
	 * event when the decoded status changes, drains the queue while events are not frozen, then
	 * sleeps five seconds.
	 */
	private static class eventsStateUpdateHandler extends Thread
	{
		final electronicJournalService8 owner;
		int codeResponse;
		int tempStatus;
		public void run()
		{
			try
			{
				// Tested only at the top of each pass, so after disable or replacement the thread
				// can still run one sleep of up to five seconds before it exits.
				while ( owner.readerStatus && owner.eSU == this )
				{
					codeResponse = owner.getEJStatusThread();
					// A negative value means the status read failed; that pass queues nothing and
					// keeps the old ejStatus.
					if ( codeResponse >= 0 )
					{
						tempStatus = owner.decodeEjResponse(codeResponse);
						// Only transitions are reported: a reply digit of 2 while ejStatus is
						// already 4 decodes to 4 and fires nothing.
						if ( tempStatus != owner.ejStatus )
						{
							// ejStatus is updated right after the event is built so the same
							// status is not reported again on the next pass.
							StatusUpdateEvent sue = new StatusUpdateEvent( owner.eventCallbacks.getEventSource(), tempStatus );
							owner.ejStatus = tempStatus;
							// Events are queued on eventsStatusUpdateQueue and delivered below while
							// events are not frozen. Enabling the device clears this queue.
							owner.eventsStatusUpdateQueue.add( sue );
							owner.mydebug( "EVENT getEJStatusThread: " + tempStatus );
							// The switch only names the new status in the debug log; values
							// outside 1 to 5 are queued but not logged by name.
							switch ( tempStatus )
							{
								case 1:
									owner.mydebug( "Status update event: EJ_SUE_MEDIUM_NEAR_FULL" );
									break;
									
								case 2:
									owner.mydebug( "Status update event: EJ_SUE_MEDIUM_FULL" );
									break;
									
								case 3:
									owner.mydebug( "Status update event: EJ_SUE_MEDIUM_REMOVED" );
									break;
									
								case 4:
									owner.mydebug( "Status update event: EJ_SUE_MEDIUM_INSERTED" );
									break;
									
								case 5:
									owner.mydebug( "Status update event: EJ_SUE_SUSPENDED" );
									break;
									
							}
						}
					}
					// Queued events are delivered while events are not frozen; frozen ones wait here.
					StatusUpdateEvent next;
					// Drains the whole queue in one pass; the event is fired after the lock is
					// released, so a listener never runs while the queue is locked.
					do {
						next = null;
						// The frozen test and the removal share one lock so a clear() from
						// setDeviceEnabled cannot empty the queue between them.
						synchronized (owner.eventsStatusUpdateQueue) {
							if (!owner.freezeEvents && !owner.eventsStatusUpdateQueue.isEmpty())
								next = (StatusUpdateEvent) owner.eventsStatusUpdateQueue.remove(0);
						}
						if (next != null)
							owner.eventCallbacks.fireStatusUpdateEvent(next);
					} while (next != null);
					// Poll interval of five seconds; an interrupt here ends the thread through the
					// catch below.
					Thread.sleep( 5000 );
				}
			}
			catch ( InterruptedException e )
			{
			}
		}
	
		/**
		 * Private, so handlers are only built inside this class, by setDeviceEnabled.
		 */
		private eventsStateUpdateHandler( electronicJournalService8 service )
		{
			super();
			this.owner = service;	
		}
	}
	

	/**
	 * Creates the event queue once per service object; setDeviceEnabled clears it instead of
	 * replacing it.
	 */
	public electronicJournalService8()
	{
		super();
		eventsStatusUpdateQueue = new Vector();
		_cDU = new epsonCashUtil8();
	}
	
	/**
	 * Maps the status digit from getEJStatusThread to a StatusUpdateEvent status: 0, 2, 3 and 4
	 * give 4, 1 gives 1, 5 gives 2 and 6 gives 3. Any other value, including -1 from a failed
	 * read, returns the current ejStatus, so it can never trigger a change event.
	 */
	private int decodeEjResponse(int codeResponse) {
		int stateDecod = ejStatus;
		switch ( codeResponse )
		{
			case 0:
				stateDecod = 4;
				break;

			case 1:
				stateDecod = 1;    // EJ_SUE_MEDIUM_NEAR_FULL
				break;

			case 2:
				stateDecod = 4;    // EJ_SUE_MEDIUM_INSERTED
				break;

			case 3:
				stateDecod = 4;    // EJ_SUE_MEDIUM_INSERTED
				break;

			case 4:
				stateDecod = 4;    // EJ_SUE_MEDIUM_INSERTED
				break;

			case 5:
				stateDecod = 2;    // EJ_SUE_MEDIUM_FULL
				break;

			case 6:
				stateDecod = 3;    // EJ_SUE_MEDIUM_REMOVED
				break;
		}

		return stateDecod;
	}

	/**
	 * Called by open on every open, so capabilities and property values start from the same state
	 * each time. Only the capabilities backed by a device call here (initialize medium, medium
	 * available, print content, retrieve marker by date and time) are true.
	 */
	private void defineDefaultValue()
	{
		asyncMode = false;
		capAddMarker = false;
		capCompareFirmwareVersion = false;
		capErasableMedium = false;
		capInitializeMedium = true;
		capMediumIsAvailable = true;
		capPowerReporting = 0;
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
		powerNotify = JPOS_PN_DISABLED; // PowerNotify
		powerState = JPOS_PS_UNKNOWN;  // PowerState
		station = 1;  // Station
		storageEnabled = true;  // StorageEnabled
		suspended = false;
		waterMark = false;
		pollStatus = true;
	}
	
	/**
	 * Encodes the marker text in the configured printer code page. If that code page name is not
	 * supported, an IllegalArgumentException is thrown instead of returning the encoded text.
	 */
	private byte[] changeCodePage(String newCP, String oldStr) {
		// The preallocated array is replaced by the result of getBytes, so its length does not
		// matter.
		byte newBytes[] = new byte[oldStr.length()];
		try
		{
			newBytes = oldStr.getBytes(newCP);
			return newBytes;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Turns a negative native return code into a JposException code by its magnitude: -2 gives
	 * JPOS_E_OFFLINE, -3 JPOS_E_FAILURE, -4 JPOS_E_TIMEOUT, -5 JPOS_E_BUSY; -1 and every other
	 * value give JPOS_E_ILLEGAL. For example -12 gives JPOS_E_ILLEGAL, which callers then wrap in
	 * JPOS_E_EXTENDED because its magnitude exceeds 10.
	 */
	private int getCodeError(int codeResponse) {
		int codeErrorResponse = -codeResponse;
		int codeError = JPOS_E_ILLEGAL;

		switch (codeErrorResponse)
		{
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

	/**
	 * Opens the native driver with the serial settings held in the DeviceService fields;
	 * setDeviceEnabled treats a negative return as JPOS_E_NOSERVICE.
	 */
	private int electronicJournalInit() throws JposException
	{
		int codeResponse = -1;
		int notused = 0;

		codeResponse = epsonCashUtil8.OpenElectronicJournalDriver( port, baudrate, parity, databit, stopbit, notused );

		return codeResponse;
	}

	/**
	 * Writes one timestamped line to the debug log. The first call after open tries to open the
	 * file, and when logging is off the method returns right after that check.
	 */
	private void mydebug(String debugstring)
	{
		String dispdebugstr = "";
		if ( debugfileopen == false )
		{
			debugopen();
			debugfileopen = true;
		}
		if ( isdebug == false ) return;
		try
		{   
			
			Calendar cal = Calendar.getInstance();
			String hour = String.valueOf(cal.get(cal.HOUR_OF_DAY));
			String minute = String.valueOf(cal.get(cal.MINUTE));
			String second = String.valueOf(cal.get(cal.SECOND));
			// Pads single-digit fields, so 9:05:03 becomes "09:05:03" and each line reads
			// "HH:MM:SS - text-".
			if ( hour.length() == 1 ) hour = "0" + hour;
			if ( minute.length() == 1 ) minute = "0" + minute;
			if ( second.length() == 1 ) second = "0" + second;
			String data = hour + ":" + minute + ":" + second;
				
			String tofilestring = dispdebugstr + data + " - " + debugstring + "-"; 
			dispdebugstr = dispdebugstr + tofilestring;
			tofilestring = tofilestring + "\r\n";
			// Bytes use the platform default charset, not trueCodePage, and each line is flushed
			// at once so the log survives a crash.
			sigfos.write(tofilestring.getBytes());
			sigfos.flush();
		}
		catch ( IOException e )
		{
			System.out.println("Exception in mydebug(): " + e );
		}
		return;
	}

	/**
	 * Turns logging on only when debugFileName is set and the file is shorter than
	 * debugFileLength. File.length gives 0 for a missing file, so a new file is created when the
	 * limit is above 0; with the default limit 0 logging stays off. The size is checked only here,
	 * when the file is opened.
	 */
	private void debugopen()
	{
		try
		{
			if ( debugfilename != "" )
			{
				File debugFile = new File ( debugfilename );
				long lenFile = debugFile.length();
				if ( lenFile < ldebuglength )
				{
					Date data = new Date();
					sigfos = new FileOutputStream(debugfilename, true );
					// Session header with driverVersion and the current time, appended before any
					// message of this session.
					String tofilestring = "---------------- "+ driverVersion+" - " + data + " ----------------\r\n";
					sigfos.write(tofilestring.getBytes());
					sigfos.flush();
					isdebug = true;
				}
				else isdebug = false;
			}
			else isdebug = false;
		}
		catch ( IOException e )
		{
			System.out.println("Exception in debugopen(): " + e );
			isdebug = false;
		}
		return;
	}

	/**
	 * AutoDisable, statistics, firmware update and data-count properties are not supported; each
	 * such accessor logs and throws JPOS_E_ILLEGAL.
	 */
	public boolean getAutoDisable() throws JposException
	{
		mydebug("Jpos method called: getAutoDisable()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setAutoDisable(boolean autoDisable) throws JposException
	{
		mydebug("Jpos method called: setAutoDisable()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		return capCompareFirmwareVersion;
	}

	public int getCapPowerReporting() throws JposException
	{
		mydebug("Jpos method called: getCapPowerReporting()");
		return capPowerReporting;
	}

	public boolean getCapStatisticsReporting() throws JposException
	{
		mydebug("Jpos method called: getCapStatisticsReporting()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public boolean getCapUpdateFirmware() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateFirmware()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public boolean getCapUpdateStatistics() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateStatistics()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	/**
	 * Fetches the text fresh from the driver on each call while enabled and keeps it in
	 * checkHealthText.
	 */
	public String getCheckHealthText() throws JposException
	{
		mydebug("Jpos method called: getCheckHealthText()");
		if ( deviceEnabled == true )
		{
			checkHealthText = epsonCashUtil8.GetCheckHealthText();
			return checkHealthText;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public int getDataCount() throws JposException
	{
		mydebug("Jpos method called: getDataCount()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public boolean getDataEventEnabled() throws JposException
	{
		mydebug("Jpos method called: getDataEventEnabled()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException
	{
		mydebug("Jpos method called: setDataEventEnabled()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	/**
	 * Enabling runs in a fixed order: clear old events, open the driver, read the status to seed
	 * ejStatus, then start a new poll thread. Seeding first means the thread reports only changes
	 * from the state at enable time. Setting the flag to its current value does no device work.
	 */
	public void setDeviceEnabled(boolean flag) throws JposException
	{
		mydebug("Jpos method called: setDeviceEnabled(), arguments: " + flag );
		if ( ( flag ) && ( deviceEnabled == false ) )
		{
			// Drops events left from an earlier session so they are not fired after re-enabling.
			eventsStatusUpdateQueue.clear();
			mydebug("Prima di electronicJournalInit()");
			int codeResponse = electronicJournalInit();
			mydebug("Dopo di electronicJournalInit() - codeResponse: " + codeResponse);
			if ( codeResponse < 0 )
			{
				mydebug("Jpos Exception: JPOS_E_NOSERVICE");
				// The device stays disabled here, since deviceEnabled is assigned only after this
				// branch completes.
				throw new JposException( JPOS_E_NOSERVICE );
			}
			mydebug("Prima di getEJStatusThread()");
			codeResponse = getEJStatusThread();
			mydebug("Dopo di getEJStatusThread() - codeResponse: " + codeResponse);
			// A failed read (-1) keeps the ejStatus set by open or by the last session.
			ejStatus = decodeEjResponse(codeResponse);
			mydebug("In setDeviceEnabled() - ejStatus: " + ejStatus);
			// Assigned before readerStatus is set and the thread is started, so any previous
			// handler sees it is no longer current and exits.
			eSU = new eventsStateUpdateHandler( this );
			// With pollStatus false the new thread ends on its first loop test and no status
			// events are produced.
			readerStatus = pollStatus;
			mydebug("In setDeviceEnabled() - readerStatus: " + readerStatus);
			eSU.start();
		}
		else
			if ( ( flag ==  false ) && ( deviceEnabled ) )
			{
				epsonCashUtil8.CloseElectronicJournalDriver();
			}

		deviceEnabled = flag;

		// Stops the poll thread at its next loop test on disable; the thread is not joined here.
		if ( !deviceEnabled ) readerStatus = false;

		mydebug("In setDeviceEnabled() - FINE ");

	}

	public int getOutputID() throws JposException
	{
		mydebug("Jpos method called: getOutputID()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public int getPowerNotify() throws JposException
	{
		mydebug("Jpos method called: getPowerNotify()");
		return powerNotify;
	}

	public void setPowerNotify(int powerNotify) throws JposException
	{
		mydebug("Jpos method called: setPowerNotify()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public int getPowerState() throws JposException
	{
		mydebug("Jpos method called: getPowerState()");
		return powerState;
	}

	public boolean getAsyncMode() throws JposException
	{
		mydebug("Jpos method called: getAsyncMode()");
		return asyncMode;
	}

	public void setAsyncMode(boolean asyncMode) throws JposException
	{
		mydebug("Jpos method called: setAsyncMode()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public boolean getCapAddMarker() throws JposException
	{
		mydebug("Jpos method called: getCapAddMarker()");
		return capAddMarker;
	}

	public boolean getCapErasableMedium() throws JposException
	{
		mydebug("Jpos method called: getCapErasableMedium()");
		return capErasableMedium;
	}

	public boolean getCapInitializeMedium() throws JposException
	{
		mydebug("Jpos method called: getCapInitializeMedium()");
		return capInitializeMedium;
	}

	public boolean getCapMediumIsAvailable() throws JposException
	{
		mydebug("Jpos method called: getCapMediumIsAvailable()");
		return capMediumIsAvailable;
	}

	public boolean getCapPrintContent() throws JposException
	{
		mydebug("Jpos method called: getCapPrintContent()");
		return capPrintContent;
	}

	public boolean getCapPrintContentFile() throws JposException
	{
		mydebug("Jpos method called: getCapPrintContentFile()");
		return capPrintContentFile;
	}

	public boolean getCapRetrieveCurrentMarker() throws JposException
	{
		mydebug("Jpos method called: getCapRetrieveCurrentMarker()");
		return capRetrieveCurrentMarker;
	}

	public boolean getCapRetrieveMarker() throws JposException
	{
		mydebug("Jpos method called: getCapRetrieveMarker()");
		return capRetrieveMarker;
	}

	public boolean getCapRetrieveMarkerByDateTime() throws JposException
	{
		mydebug("Jpos method called: getCapRetrieveMarkerByDateTime()");
		return capRetrieveMarkerByDateTime;
	}

	public boolean getCapRetrieveMarkersDateTime() throws JposException
	{
		mydebug("Jpos method called: getCapRetrieveMarkersDateTime()");
		return capRetrieveMarkersDateTime;
	}

	public int getCapStation() throws JposException
	{
		mydebug("Jpos method called: getCapStation()");
		return capStation;
	}

	public boolean getCapStorageEnabled() throws JposException
	{
		mydebug("Jpos method called: getCapStorageEnabled()");
		return capStorageEnabled;
	}

	public boolean getCapSuspendPrintContent() throws JposException
	{
		mydebug("Jpos method called: getCapSuspendPrintContent()");
		return capSuspendPrintContent;
	}

	public boolean getCapSuspendQueryContent() throws JposException
	{
		mydebug("Jpos method called: getCapSuspendQueryContent()");
		return capSuspendQueryContent;
	}

	public boolean getCapWaterMark() throws JposException
	{
		mydebug("Jpos method called: getCapWaterMark()");
		return capWaterMark;
	}

	public boolean getFlagWhenIdle() throws JposException
	{
		mydebug("Jpos method called: getFlagWhenIdle()");
		return flagWhenIdle;
	}

	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException
	{
		mydebug("Jpos method called: setFlagWhenIdle()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	/**
	 * Reads the status while enabled and estimates free space from capacity and used percentage.
	 * Example: capacity digit 2 gives "64" and utilizzo "25", so lR is 75 and the result is 64 ×
	 * 1,000,000 × 75 / 100 = 48,000,000. A failed read or an unparsable field gives
	 * JPOS_E_ILLEGAL.
	 */
	public long getMediumFreeSpace()  throws JposException
	{
		mydebug("Jpos method called: getMediumFreeSpace()");
		if ( deviceEnabled )
		{
			String stato[] = {""};
			String utilizzo[] = {""};
			String numero[] = {""};
			String capacita[] = {""};

			int codeResponse = getEJStatus( stato, utilizzo, numero, capacita );
			if ( codeResponse >= 0 )
			{
				try
				{
					long lC = Long.parseLong(capacita[0]);
					long lU = Long.parseLong(utilizzo[0]);
					long lR = 100 - lU;
                    mediumFreeSpace = ( lC * 1000000 ) * lR / 100;
					return mediumFreeSpace;
				}
				catch (Exception e)
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException( JPOS_E_ILLEGAL );
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL );
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	/**
	 * Returns the two characters at positions 3 and 4 of the status reply, stored in numero by
	 * getEJStatus, as they stand.
	 */
	public String getMediumID() throws JposException
	{
		mydebug("Jpos method called: getMediumID()");
		if ( deviceEnabled )
		{
			String stato[] = {""};
			String utilizzo[] = {""};
			String numero[] = {""};
			String capacita[] = {""};

			int codeResponse = getEJStatus( stato, utilizzo, numero, capacita );
			if ( codeResponse >= 0 )
			{
				mediumID = numero[0];
				return mediumID;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL );
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	/**
	 * Decides availability from the first status digit: 0 to 4 give true and 5 or 6 give false.
	 * Digits 7 to 9 match no case and return the value kept from the last call, false after open.
	 */
	public boolean getMediumIsAvailable() throws JposException
	{
		mydebug("Jpos method called: getMediumIsAvailable()");
		if ( deviceEnabled )
		{
			String stato[] = {""};
			String utilizzo[] = {""};
			String numero[] = {""};
			String capacita[] = {""};

			int codeResponse = getEJStatus( stato, utilizzo, numero, capacita );
			if ( codeResponse >= 0 )
			{
				try
				{
					int iS = Integer.parseInt(stato[0]);

					switch (iS)
					{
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
				}
				catch (Exception e)
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException( JPOS_E_ILLEGAL );
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL );
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	/**
	 * Capacity string times 1,000,000, so a capacity digit of 3 ("128") gives 128,000,000.
	 */
	public long getMediumSize() throws JposException
	{
		mydebug("Jpos method called: getMediumSize()");
		if ( deviceEnabled )
		{
			String stato[] = {""};
			String utilizzo[] = {""};
			String numero[] = {""};
			String capacita[] = {"0"};

			int codeResponse = getEJStatus( stato, utilizzo, numero, capacita );
			if ( codeResponse >= 0 )
			{
				try
				{
					long lC = 0;
					lC = Long.parseLong(capacita[0]);
					mediumSize = lC * 1000000;

					return mediumSize;
				}
				catch (Exception e)
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException( JPOS_E_ILLEGAL );
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL );
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public int getStation() throws JposException
	{
		mydebug("Jpos method called: getStation()");
		return station;
	}

	public void setStation(int station) throws JposException
	{
		mydebug("Jpos method called: setStation()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	/**
	 * Always returns true once enabled, since setStorageEnabled never changes the value set by
	 * defineDefaultValue.
	 */
	public boolean getStorageEnabled() throws JposException
	{
		mydebug("Jpos method called: getStorageEnabled()");
		if ( deviceEnabled )
			return storageEnabled;
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public void setStorageEnabled(boolean storageEnabled) throws JposException
	{
		mydebug("Jpos method called: setStorageEnabled()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public boolean getSuspended() throws JposException
	{
		mydebug("Jpos method called: getSuspended()");
		return suspended;
	}

	public boolean getWaterMark() throws JposException
	{
		mydebug("Jpos method called: getWaterMark()");
		return waterMark;
	}

	public void setWaterMark(boolean waterMark) throws JposException
	{
		mydebug("Jpos method called: setWaterMark()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	/**
	 * super.open runs first so jposEntry and the inherited fields exist before the properties are
	 * read. Properties are read before the first mydebug call, so the log opens with the
	 * configured name and limit.
	 */
	public void open(String logicalName, EventCallbacks callbacks) throws JposException
	{   
		super.open( logicalName, callbacks );
		Boolean b = null;
		eventCallbacks = callbacks;

		state = JPOS_S_IDLE;

		defineDefaultValue();

		try
		{
			// A missing or empty value falls back to Cp437; if the lookup itself throws, the value
			// from the last open (or the initial empty string) stays.
			trueCodePage = (String ) jposEntry.getPropertyValue("printerCodePage");
			if (trueCodePage == null || trueCodePage.equals("") ) {
				trueCodePage = "Cp437";
			}	
		}
		catch ( Exception e ) {}
		
		try
		{
			debugfilename = (String ) jposEntry.getPropertyValue("debugFileName");
			if (debugfilename == null ) debugfilename = "";
		}
		catch ( Exception e ) {}

		try
		{
			debugfilelength = (String ) jposEntry.getPropertyValue("debugFileLength");
			if (debugfilelength == null ) debugfilelength = "0";
			// A missing or non-numeric length gives 0, which keeps debug logging off.
			ldebuglength = Long.parseLong(debugfilelength);
		}
		catch ( Exception js)
		{
			ldebuglength = 0;
		}
		
		try
		{
			// The property must hold a Boolean; a missing or differently typed value throws, is
			// ignored, and pollStatus keeps the true set by defineDefaultValue.
			b = (Boolean ) jposEntry.getPropertyValue( "pollStatus" );
			pollStatus = b.booleanValue();
		}
		catch( Exception e ) {}

		mydebug("Jpos method called: open(), arguments: " + logicalName + "," + callbacks );

		readerStatus = false;
		// Baseline status for the poll thread until setDeviceEnabled reads the device.
		ejStatus = 4;    // EJ_SUE_MEDIUM_INSERTED
	}

	/**
	 * release disables the device when claimed, otherwise setDeviceEnabled(false) does; either way
	 * the driver is closed and polling stops before super.close. The debug stream is closed and
	 * both flags reset, so the next open starts a fresh log session.
	 */
	public void close() throws JposException
	{
		mydebug("Jpos method called: close()");
		if ( claimed ) release();
		else if ( deviceEnabled ) setDeviceEnabled( false );
		state = JPOS_S_CLOSED;
		super.close();
		try
		{
			if ( sigfos != null ) sigfos.close();
		}
		catch ( IOException e ) {}
		sigfos = null;
		isdebug = false;
		debugfileopen = false;
	}

	/**
	 * Sets the claimed flag only; the timeout is logged and nothing is checked with the device.
	 */
	public void claim(int timeout) throws JposException
	{
		mydebug("Jpos method called: claim(), arguments: " + timeout );
		claimed = true;
	}

	/**
	 * Disables the device directly rather than through setDeviceEnabled: it stops polling, clears
	 * deviceEnabled and closes the driver. Calling it when not claimed does nothing.
	 */
	public void release() throws JposException
	{
		mydebug("Jpos method called: release()");
		if ( claimed )
		{
			readerStatus = false;
			claimed = false;
			if ( deviceEnabled )
			{
				deviceEnabled = false;
				epsonCashUtil8.CloseElectronicJournalDriver();
			}
		}
	}

	/**
	 * Any negative result from the native check becomes JPOS_E_ILLEGAL; the text is read later
	 * through getCheckHealthText.
	 */
	public void checkHealth(int level) throws JposException
	{
		mydebug("Jpos method called: checkHealth(), arguments: " + level );
		if ( deviceEnabled )
		{
			int codeResponse = epsonCashUtil8.CheckHealth( level );
			if ( codeResponse < 0 )
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL );
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public void clearInput() throws JposException 
	{
		mydebug("Jpos method called: clearInput()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}


	public void clearOutput() throws JposException
	{
		mydebug("Jpos method called: clearOutput()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void directIO(int command, int[] data, Object obj) throws JposException
	{
		mydebug("Jpos method called: directIO(), arguments: " + command + "," + data[0] );
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
	{
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName );
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void resetStatistics(String statisticsBuffer) throws JposException
	{
		mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsBuffer );
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void retrieveStatistics(String[] statisticsBuffer) throws JposException
	{
		mydebug("Jpos method called: retrieveStatistics(), arguments: " + statisticsBuffer[0] );
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void updateFirmware(String firmwareFileName) throws JposException
	{
		mydebug("Jpos method called: updateFirmware(), arguments: " + firmwareFileName );
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void updateStatistics(String statisticsBuffer) throws JposException
	{
		mydebug("Jpos method called: updateStatistics(), arguments: " + statisticsBuffer );
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void addMarker(String marker) throws JposException
	{
		mydebug("Jpos method called: addMarker(), arguments: " + marker );
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void cancelPrintContent() throws JposException
	{
		mydebug("Jpos method called: cancelPrintContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void cancelQueryContent() throws JposException
	{
		mydebug("Jpos method called: cancelQueryContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void eraseMedium() throws JposException
	{
		mydebug("Jpos method called: eraseMedium()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	/**
	 * The mediumID argument is only logged; the native call takes no arguments.
	 */
	public void initializeMedium(String mediumID) throws JposException
	{
		mydebug("Jpos method called: initializeMedium(), arguments: " + mediumID );

		if ( deviceEnabled )
		{
			int codeResponse = epsonCashUtil8.InitializeMedium();
			if ( codeResponse >= 0 )
				return;
			else
			{
				// Negative codes are mapped as in printContent: -3 gives
				// JposException(JPOS_E_FAILURE), while -15 has magnitude above 10 and gives
				// JPOS_E_EXTENDED with extended code JPOS_E_ILLEGAL.
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;

				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError );
					throw new JposException( JPOS_E_EXTENDED, typeError );
				}
				else
				{
					mydebug("Jpos Exception: " + typeError );
					throw new JposException( typeError );
				}
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}

	}

	/**
	 * The marker length selects the print mode: both six characters prints by date and both ten
	 * prints by number, matching the two forms built by retrieveMarkerByDateTime. Mixed or other
	 * lengths, null markers and unsupported code pages all end as JPOS_E_ILLEGAL through the catch
	 * below.
	 */
	public void printContent(String fromMarker, String toMarker) throws JposException
	{
		mydebug("Jpos method called: printContent(), arguments: " + fromMarker + "," + toMarker );
		if ( deviceEnabled )
		{
			if ( capPrintContent )
			{
				int codeResponse = -1;
				try
				{
					if ( fromMarker.length() == 6 && toMarker.length() == 6)
					{
						byte newBytes1[] = new byte[fromMarker.length()];
						newBytes1 = changeCodePage(trueCodePage,fromMarker);
						byte newBytes2[] = new byte[toMarker.length()];
						newBytes2 = changeCodePage(trueCodePage,toMarker);
						codeResponse = epsonCashUtil8.PrintContentByDate( newBytes1, newBytes2 );
					}
					else if ( fromMarker.length() == 10 && toMarker.length() == 10)
					{
						byte newBytes1[] = new byte[fromMarker.length()];
						newBytes1 = changeCodePage(trueCodePage,fromMarker);
						byte newBytes2[] = new byte[toMarker.length()];
						newBytes2 = changeCodePage(trueCodePage,toMarker);
						codeResponse = epsonCashUtil8.PrintContentByNumber( newBytes1, newBytes2 );
					}
					else
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException( JPOS_E_ILLEGAL );
					}
	
				}
				catch (Exception e)
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException( JPOS_E_ILLEGAL );
				}
	
				// Reached only after a native call; negative codes go through getCodeError, and
				// magnitudes above 10 are wrapped in JPOS_E_EXTENDED.
				if ( codeResponse >= 0 )
					return;
				else
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
	
					if (cRes > 10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError );
						throw new JposException( JPOS_E_EXTENDED, typeError );
					}
					else
					{
						mydebug("Jpos Exception: " + typeError );
						throw new JposException( typeError );
					}
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL );
			}

		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public void printContentFile(String fileName) throws JposException
	{
		mydebug("Jpos method called: printContentFile(), arguments: " + fileName );
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	/**
	 * Writes the journal records between two markers to a new file by calling getFileByDateNumber
	 * with index 0, 1, 2, … while it returns 1. Example: three records and then an empty reply
	 * give results 1, 1, 1, 0 and a normal return. The starting value 1 lets the loop make its
	 * first call.
	 */
	public void queryContent( String fileName, String fromMarker, String toMarker ) throws JposException
	{
		mydebug("Jpos method called: queryContent(), arguments: " + fileName + "," + fromMarker + "," + toMarker );
		if ( deviceEnabled )
		{
			int codeResponse = 1;
			int index = 0;
			final int DATE = 0;
			final int NUMBER = 1;

			try
			{
				// Six-character markers query by date and ten-character markers by number, as in
				// printContent.
				if ( fromMarker.length() == 6 && toMarker.length() == 6)
				{
					while (codeResponse > 0)
					{
						codeResponse = getFileByDateNumber( fileName, fromMarker, toMarker, index, DATE );
						index++;
					}
				}
				else if ( fromMarker.length() == 10 && toMarker.length() == 10)
				{
					while (codeResponse > 0)
					{
						codeResponse = getFileByDateNumber( fileName, fromMarker, toMarker, index, NUMBER );
						index++;
					}
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException( JPOS_E_ILLEGAL );
				}

			}
			catch (Exception e)
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL );
			}
			finally
			{
				// Runs on success and on every error, so a half-written output file is always
				// closed and ejQuery never carries over to the next query.
				try
				{
					if ( ejQuery != null ) ejQuery.close();
				}
				catch ( IOException e ) {}
				ejQuery = null;
			}

			if ( codeResponse >= 0 )
				return;
			else
				if ( codeResponse == -2 )
				{
					mydebug("Jpos Exception: JPOS_E_EXISTS");
					throw new JposException( JPOS_E_EXISTS );
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException( JPOS_E_ILLEGAL );
				}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public void resumePrintContent() throws JposException
	{
		mydebug("Jpos method called: resumePrintContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void resumeQueryContent() throws JposException
	{
		mydebug("Jpos method called: resumeQueryContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void retrieveCurrentMarker(int markerType, String[] marker) throws JposException
	{
		mydebug("Jpos method called: retrieveCurrentMarker()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void retrieveMarker(int markerType, int sessionNumber, int documentNumber, String[] marker) throws JposException
	{
		mydebug("Jpos method called: retrieveMarker()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	/**
	 * Builds a marker without any device call. The 14-character dateTime supplies characters 6–7,
	 * 4–5 and 2–3 in that order; for "00112233445566" that gives "332211". A four-character
	 * markerNumber such as "0007" is put in front, giving the ten-character "0007332211".
	 * markerType is not used, and a null dateTime or marker array ends as JPOS_E_ILLEGAL through
	 * the catch.
	 */
	public void retrieveMarkerByDateTime(int markerType, String dateTime, String markerNumber, String[] marker) throws JposException
	{
		mydebug("Jpos method called: retrieveMarkerByDateTime()");
		if ( deviceEnabled )
		{
			if ( capRetrieveMarkerByDateTime )
			{
				try
				{
					if ( dateTime.length() == 14 )
					{
						String strData = "";
                        strData = dateTime.substring ( 6,8 ) + dateTime.substring ( 4,6 ) + dateTime.substring ( 2,4 );

						if ( markerNumber != null && !markerNumber.equals(""))
						{
							if ( markerNumber.length() == 4)
							{
								String strNum = "";
								strNum = markerNumber;
								marker[0] = strNum + strData;

							}
							else
							{
								mydebug("Jpos Exception: JPOS_E_ILLEGAL");
								throw new JposException( JPOS_E_ILLEGAL );
							}
						}
						else
						{
							marker[0] = strData;
						}

						return;
					}
					else
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException( JPOS_E_ILLEGAL );
					}

				}
				catch (Exception e)
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException( JPOS_E_ILLEGAL );
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException( JPOS_E_ILLEGAL );
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public void retrieveMarkersDateTime(String marker, String[] dateTime) throws JposException
	{
		mydebug("Jpos method called: retrieveMarkersDateTime()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void suspendPrintContent() throws JposException
	{
		mydebug("Jpos method called: suspendPrintContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void suspendQueryContent() throws JposException
	{
		mydebug("Jpos method called: suspendQueryContent()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException( JPOS_E_ILLEGAL );
	}

	/**
	 * Reads the full status and splits a seven-character reply into one-element output arrays:
	 * character 0 into stato, 1–2 into utilizzo, 3–4 into numero, and digit 5 mapped to a capacity
	 * string; character 6 is not read. Example: "1254030" gives stato "1", utilizzo "25", numero
	 * "40" and capacita "128". Returns 0 on success and -1 for an empty, wrong-length, null or
	 * unparsable reply.
	 */
	public int getEJStatus(String[] stato, String[] utilizzo, String[] numero, String[] capacita)
	{
		mydebug("Internal method called: getEJStatus()");
		int err = -1;

		String strResponse = epsonCashUtil8.GetStatus();
		mydebug("Internal method called: getEJStatus() : strResponse = " + strResponse);

		try
		{
			if ( strResponse.equals("") ) return err;
			else
				if ( strResponse.length() == 7 )
				{
					stato[0] = strResponse.substring(0,1);
					utilizzo[0] = strResponse.substring(1,3);
					numero[0] = strResponse.substring(3,5);
					String strC = strResponse.substring(5,6);
					// A non-digit here throws and returns -1 after stato, utilizzo and numero have
					// already been written.
					int iC = Integer.parseInt(strC);

					switch (iC)
					{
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
				}
				else return err;
		}
		catch (Exception e)
		{
			return err;
		}

		return 0;
	}

	/**
	 * Uses a separate native status call and returns only the first reply digit (0 to 9), or -1 on
	 * an empty, wrong-length, null or non-digit reply; both the poll thread and setDeviceEnabled
	 * feed the result to decodeEjResponse.
	 */
	public int getEJStatusThread()
	{
		mydebug("Internal method called: getEJStatusThread()");
		int err = -1;
		String strResponse = epsonCashUtil8.GetStatusThread();
		mydebug("getEJStatusThread() - strResponse: " + strResponse);

		try
		{
			if ( strResponse.equals("") ) return err;
			else
				if ( strResponse.length() == 7 )
				{
					String strS = "";
					strS = strResponse.substring(0,1);
					int iS = Integer.parseInt(strS);
					return iS;
				}
				else return err;
		}
		catch (Exception e)
		{
			return err;
		}
	}

	/**
	 * Fetches one chunk of a journal query and appends it to the output file. Returns 1 when a
	 * 54-character record was written, 0 on an empty reply (end of data), -2 if the output file
	 * already exists at the first call, and -1 for any other failure. tipo 0 queries by date and 1
	 * by number.
	 */
	public int getFileByDateNumber(String fileName, String fromMarker, String toMarker, int index, int tipo) {
		int codeResponse = 1;
		String strResponse = "";

//		Prima query fatta -> creazione file di uscita
		if ( index == 0 )
		{
			// Only the first call validates and creates the output file; it refuses an existing
			// file instead of appending to it.
			if ( fileName == null ) fileName = "";
			if ( fileName == "" )
			{
				codeResponse = -1;
				return codeResponse;
			}
			else
				try
				{
					File ejFile = new File ( fileName );
					if ( ejFile.exists() )
					{
						codeResponse = -2;
						return codeResponse;
					}
					else
					{
						ejQuery = new FileOutputStream(fileName, true );
						ejQuery.flush();
					}
				}
				catch ( Exception e)
				{
					codeResponse = -1;
					return codeResponse;
				}
		}
		else
//			Query fatta non più solo la prima
			index = 1;

		byte newBytes1[] = new byte[fromMarker.length()];
		// An unsupported code page throws IllegalArgumentException out of this method, which
		// queryContent turns into JPOS_E_ILLEGAL.
		newBytes1 = changeCodePage(trueCodePage,fromMarker);
		byte newBytes2[] = new byte[toMarker.length()];
		newBytes2 = changeCodePage(trueCodePage,toMarker);

		if ( tipo == 0 )
		{
			try
			{
				byte _res[] = epsonCashUtil8.QueryContentByDate( newBytes1, newBytes2, index );
				strResponse = new String(_res, trueCodePage);
			}
			catch (Exception e)
			{
				// "err" has three characters, so it falls into the wrong-length branch below and
				// yields -1.
				strResponse = "err";
			}
		}
		else
		if ( tipo == 1 )
		{
			try
			{
				byte _res[] = epsonCashUtil8.QueryContentByNumber( newBytes1, newBytes2, index );
				strResponse = new String(_res, trueCodePage);
			}
			catch (Exception e)
			{
				strResponse = "err";
			}
		}
		else
			strResponse = "err";

		if ( strResponse.equals("") )
		{
			codeResponse = 0;
		}
		else
			if ( strResponse.length() == 54 )
			{
				codeResponse = 1;

				try
				{
					strResponse = strResponse + "\r\n";
					ejQuery.write(strResponse.getBytes(trueCodePage));
					ejQuery.flush();
				}
				catch ( Exception e )
				{
					codeResponse = -1;
					return codeResponse;
				}
			}
			else
				codeResponse = -1;
		return codeResponse;

	}

}
