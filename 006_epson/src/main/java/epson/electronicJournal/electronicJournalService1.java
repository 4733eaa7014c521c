/*
 * Implements the JavaPOS electronic journal service for an Epson device on top of static native
 * calls in epsonCashUtil1. open() loads defaults and configuration entries. setDeviceEnabled(true)
 * then opens the driver, seeds the journal status and starts a background thread that polls the
 * status, sleeping five seconds between polls, and queues a StatusUpdateEvent whenever the decoded
 * value changes. Disabling, release() or close() stop that polling and close the driver. The
 * medium properties parse the seven-character status string from getEJStatus, printContent and
 * queryContent pick a date or number query from the marker length, and optional file logging runs
 * through mydebug under the debugFileName and debugFileLength entries.
 */
package epson.electronicJournal;

import epson.DeviceService;
import epson.epsonCashUtil1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.ElectronicJournalService111;
import jpos.services.EventCallbacks;

/**
 * State used here but not declared here, such as deviceEnabled, claimed, freezeEvents, jposEntry,
 * eventCallbacks, checkHealthText and the serial settings passed to the driver, comes from
 * DeviceService.
 */
public class electronicJournalService1 extends DeviceService 
	implements ElectronicJournalService111
{
	private boolean asyncMode;
	/**
	 * The capability flags below are assigned only in defineDefaultValue during open and are only
	 * read afterwards; no setter in this class changes them.
	 */
	private boolean capAddMarker;
	private boolean capCompareFirmwareVersion;
	private boolean capErasableMedium;
	private boolean capInitializeMedium;
	private boolean capMediumIsAvailable;
	private int capPowerReporting;
	private boolean capPrintContent;
	private boolean capPrintContentFile;
	private boolean capRetrieveCurrentMarker;
	private boolean capRetrieveMarker;
	private boolean capRetrieveMarkerByDateTime;
	private boolean capRetrieveMarkersDateTime;
	private boolean capStatisticsReporting;
	private int capStation;
	private boolean capStorageEnabled;
	private boolean capSuspendPrintContent;
	private boolean capSuspendQueryContent;
	private boolean capWaterMark;
	private boolean flagWhenIdle;
	/**
	 * The medium fields cache the last value computed by their getters, which recompute it from
	 * the device on every call.
	 */
	private long mediumFreeSpace;
	private String mediumID;
	private boolean mediumIsAvailable;
	private long mediumSize;
	private int station;
	private boolean storageEnabled;
	private boolean suspended;
	private boolean waterMark;
	/**
	 * Copied into readerStatus when the device is enabled. When it is false, the polling thread
	 * exits at its first loop test and no status events are produced. The pollStatus configuration
	 * entry overrides it when that entry holds a Boolean.
	 */
	private boolean pollStatus = true;
	/**
	 * Loop condition of the polling thread; disabling and release clear it, so the thread ends
	 * once its current sleep returns.
	 */
	private boolean readerStatus;
	private boolean overridePrinter = false;
	
	// Dichiara ed instanzia l'oggetto cDU
	private epsonCashUtil1 _cDU;  
	
	/**
	 * Polling thread of the current enable session; each enable interrupts the previous one and
	 * replaces it.
	 */
	private eventsStateUpdateHandler eSU = null;
	/**
	 * Last status value reported or seeded at enable. The thread raises an event only when a newly
	 * decoded value differs from it. It starts at 4 after open.
	 */
	private int ejStatus;
	/**
	 * Holds events from the polling thread until they can be fired; its monitor makes the frozen
	 * check and the removal one step.
	 */
	private Vector eventsStatusUpdateQueue = null;
	
	/**
	 * Charset used to encode markers sent to the driver and to decode and write query results;
	 * open() sets it, using Cp437 when the entry is null or empty.
	 */
	private String trueCodePage  = "";
	
	/**
	 * Written into the header line of each debug log session.
	 */
	private String driverVersion = "V49";
	
	/**
	 * Background poller bound to one service instance. Each cycle reads the raw journal status,
	 * decodes it, queues an event when the decoded value changed, fires whatever is queued unless
	 * events are frozen, and then sleeps.
	 */
	private static class eventsStateUpdateHandler extends Thread
	{
		electronicJournalService1 service;
		
		int codeResponse;
		int tempStatus;
		
		public void run()	
		{
			try
			{
				// inizio loop ********************************************
				while(service.readerStatus)
				{
					
					// A negative result means the reply was empty, not seven characters long or
					// not numeric in its first character; the cycle then skips the comparison but
					// still drains the queue.
					codeResponse = service.getEJStatusThread();
					if (codeResponse<0)
					{
					}
					else
					{
						// Unknown raw codes decode to the current ejStatus, so they never raise an
						// event. Example: raw 5 decodes to 2, and if ejStatus was 4, one event
						// with status 2 is queued.
						tempStatus = service.decodeEjResponse(codeResponse);
						if(tempStatus!=service.ejStatus)
						{
							// Crea l'oggetto evento
							StatusUpdateEvent sue = new StatusUpdateEvent(service.eventCallbacks.getEventSource(),tempStatus);
							// Updated before delivery so the next poll compares against the state
							// just reported.
							service.ejStatus = tempStatus;
							// Queued; delivered below while events are not frozen.
							service.eventsStatusUpdateQueue.add(sue);
							
							
							service.mydebug("EVENT getEJStatusThread: " + tempStatus);
							
							// Only logs the value just queued; delivery does not depend on this
							// switch.
							switch(tempStatus)
							{
								case 1: service.mydebug("Status update event: EJ_SUE_MEDIUM_NEAR_FULL");
									break;
								case 2: service.mydebug("Status update event: EJ_SUE_MEDIUM_FULL");
									break;
								case 3: service.mydebug("Status update event: EJ_SUE_MEDIUM_REMOVED");
									break;
								case 4: service.mydebug("Status update event: EJ_SUE_MEDIUM_INSERTED");
									break;
								case 5: service.mydebug("Status update event: EJ_SUE_SUSPENDED");
									break;
								case 6: 
									break;
								default:
							}
							
						}
					}
					
					// Queued events are delivered while events are not frozen; frozen ones wait here.
					StatusUpdateEvent next;
					// Each pass removes one event under the queue lock and fires it after
					// releasing that lock, so the listener never runs while holding the queue
					// monitor. The loop stops when the queue is empty or events are frozen; frozen
					// events wait for the next cycle.
					do {
						next = null;
						synchronized (service.eventsStatusUpdateQueue) {
							if (!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty())
								next = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0);
						}
						if (next != null)
							service.eventCallbacks.fireStatusUpdateEvent(next);
					} while (next != null);
					// The interrupt sent by setDeviceEnabled lands here and ends the thread
					// through the catch below; a cleared readerStatus takes effect only after the
					// sleep returns.
					Thread.sleep(5000);
				} 
				// fine loop *********************************************
			}
			catch (InterruptedException e)
			{
			}
		}
		
		private eventsStateUpdateHandler(electronicJournalService1 service)
		{
			this.service = service; 
		}
	}
	
	/**
	 * Only allocates the event queue and the utility object; defaults and configuration are
	 * applied later in open().
	 */
	public electronicJournalService1()
	{
		eventsStatusUpdateQueue = new Vector();
		// Crea l'oggetto cDU
		_cDU = new epsonCashUtil1();
	}
	
	// Maps the reader status code to a StatusUpdateEvent status value
	private int decodeEjResponse(int codeResponse)
	{
		// Starting from the current status makes any unrecognised code leave it unchanged. Traced
		// mapping: 1 gives 1, 5 gives 2, 6 gives 3, and 0, 2, 3 and 4 all give 4. The poller's log
		// names these results MEDIUM_NEAR_FULL, MEDIUM_FULL, MEDIUM_REMOVED and MEDIUM_INSERTED.
		int stateDecod = ejStatus;
		
		switch (codeResponse)
		{
			case 0:
				stateDecod = 4;
				break;
			case 1:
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
			case 5:
				stateDecod = 2;
				break;
			case 6:
				stateDecod = 3;
				break;
			default:
		}
		
		return stateDecod;
	}
	
	/**
	 * Resets every property this service exposes, including the inherited powerNotify and
	 * powerState, and restores pollStatus to true before open() applies the configuration. The
	 * four boolean capabilities set true match the operations implemented here: initializeMedium,
	 * printContent, retrieveMarkerByDateTime and getMediumIsAvailable.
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
		powerNotify = 0;
		powerState = 2000;
		station = 1;
		storageEnabled = true;
		suspended = false;
		waterMark = false;
		
		pollStatus = true; 
	}
	
	/**
	 * Encodes oldStr in the named charset. If the encoding fails, an IllegalArgumentException
	 * is thrown.
	 */
	private byte[] changeCodePage(String newCP,String oldStr)
	{
		byte newBytes[] = new byte[oldStr.length()];
		
		try
		{
			// The array allocated above is replaced by the getBytes result, whose length depends
			// on the charset. Callers turn the unchecked exception into JPOS_E_ILLEGAL, either in
			// their own catch or, for getFileByDateNumber, in queryContent's catch.
			newBytes = oldStr.getBytes(newCP);
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException(e.toString());
		}
		
		return newBytes;
	}
	
	
	/**
	 * Turns a negative driver result into a JposConst code by negation: -1 gives ILLEGAL, -2
	 * OFFLINE, -3 FAILURE, -4 TIMEOUT and -5 BUSY. Any other value keeps the initial code, which
	 * callers use as the extended code when the magnitude exceeds 10.
	 */
	private int getCodeError(int codeResponse)
	{
		int codeErrorResponse = -codeResponse;
		
		int codeError = 106;
		
		switch (codeErrorResponse)
		{
			case 1: 
				codeError = jpos.JposConst.JPOS_E_ILLEGAL;
				break;
			case 2:
				codeError = jpos.JposConst.JPOS_E_OFFLINE;
				break;
			case 3:
				codeError = jpos.JposConst.JPOS_E_FAILURE;
				break;
			case 4:
				codeError = jpos.JposConst.JPOS_E_TIMEOUT;
				break;
			case 5:
				codeError = jpos.JposConst.JPOS_E_BUSY;
				break;
			default:
				break;
		}
		return codeError;
	}
	
	
	/**
	 * Opens the native journal driver with the inherited serial settings; the last argument is
	 * always 0. A negative result makes setDeviceEnabled throw JPOS_E_NOSERVICE.
	 */
	private int electronicJournalInit() 
		throws JposException
	{
		int codeResponse = -1;
		int notused = 0;
		
		codeResponse = epsonCashUtil1.OpenElectronicJournalDriver(port,baudrate,parity,databit,stopbit,notused);
	
		return codeResponse;
	}

	/**
	 * Debug log path and size limit, read from configuration in open(). ldebuglength is the
	 * numeric limit used by debugopen; it is 0 when the entry is missing or cannot be parsed.
	 */
	String debugfilename="";
	String debugfilelength = "0";
	long ldebuglength = 0;
	
	/**
	 * Append stream for the debug log; debugopen opens it and close() closes it.
	 */
	protected FileOutputStream sigfos = null;
	/**
	 * Output file of the current queryContent call; getFileByDateNumber opens it at index 0 and
	 * queryContent's finally block closes it.
	 */
	protected FileOutputStream ejQuery = null;
	
	/**
	 * Set on the first mydebug call so that debugopen runs once per open session; close() resets
	 * it.
	 */
	protected boolean debugfileopen = false;
	
	
	
	/**
	 * Writes one timestamped line when logging is on. The first call of a session runs debugopen,
	 * so the on/off decision is fixed at that moment. Example: a call at 9:05:03 with text X
	 * writes "09:05:03 - X-" and CRLF, encoded in the platform default charset. Write failures are
	 * printed to standard output and otherwise ignored.
	 */
	private void mydebug(String debugstring)
	{
		if ( !debugfileopen ) 
		{
			debugopen();
			debugfileopen = true;
		}	
		
		String dispdebugstr = "";
		if (isdebug)
		{
			try
			{
				// per mettere l'ora
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));
				
				if (hour.length()==1)
					hour = "0" + hour;
				if (minute.length()==1)
					minute = "0" + minute;
				if (second.length()==1)
					second = "0" + second;
				
				String data = hour + ":" + minute + ":" + second;
				String tofilestring = data + " - " + debugstring + "-";
				
				dispdebugstr+=tofilestring;
				tofilestring+="\r\n";
				sigfos.write(tofilestring.getBytes()); 
				sigfos.flush();
			} 
			catch(IOException e)  
			{ 
				System.out.println("Exception in mydebug(): "+e); 
			}
		} 
	}
	
	
	/**
	 * True only after debugopen opened the log; without it mydebug writes nothing.
	 */
	protected boolean isdebug = false;
	
	
	/**
	 * Turns logging on only when a file name is configured and the existing file is shorter than
	 * the limit, then appends a header with driverVersion and the current time. Example: with
	 * limit 0, a missing file has length 0 and 0 < 0 fails, so logging stays off; with limit
	 * 1000000 and a 1200000-byte file it also stays off. The size is checked once per session, so
	 * the file can grow past the limit while open.
	 */
	private void debugopen()
	{
		try
		{ 
			// Se debugfilename e' settato allora l'oggetto isdebug diventa true
			// altrimenti false e proprio
			if (debugfilename!="")
			{
				// Controlla la lunghezza attuale del file debug
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();
				
				// Se la lunghezza e' minore di ldebuglength si procede al debug
				if (lenFile<ldebuglength)
				{
					// Prende la data e l'ora
					Date data= new Date(); 
					// Facciamo partire l'oggetto f
					sigfos = new FileOutputStream(debugfilename, true); 
					// Scrive nel file: data
					String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";
					sigfos.write(tofilestring.getBytes()); 
					sigfos.flush();
					isdebug = true; 
				}
				else
				{ 
					// Altrimenti esce dall'istruzione if
					isdebug = false; 
				} 
			}
			else
			{
				isdebug  = false;
			} 
		} 
		catch(IOException e) 
		{ 
			System.out.println("Exception in debugopen(): "+e); 
			isdebug = false; 
		} 
	}
	
	
//	===========================================================================
//
//	Jpos Overrides
//
//	Note:
//	- All methods must be public
//	- All methods must have the same signatures and exceptions as in the vendor
//	interface document
//
	
	//-----------------------------
	//BaseControlProperties
	//-----------------------------
	//Read-Only Property
	public boolean getAutoDisable() throws JposException
	{
		// Unsupported members in this class follow this pattern: log the call, log the exception
		// name and throw JPOS_E_ILLEGAL without touching the device.
		mydebug("Jpos method called: getAutoDisable()");
		
		// The AutoDisable property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read/Write Property
	public void setAutoDisable(boolean autoDisable) throws JposException
	{
		mydebug("Jpos method called: setAutoDisable()");
		
		// The AutoDisable property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//-----------------------------
	//BaseStatisticProperties
	//-----------------------------
	//Read-Only Property
	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		
		// Non supportata dal driver Epson
		return capCompareFirmwareVersion;
	}
	
	//Read-Only Property
	public int getCapPowerReporting() throws JposException
	{
		mydebug("Jpos method called: getCapPowerReporting()");
		
		// No support for advanced power reporting
		return capPowerReporting;
	}
	
	//Read-Only Property
	public boolean getCapStatisticsReporting() throws JposException
	{
		mydebug("Jpos method called: getCapStatisticsReporting()");
		
		// Non supportata dal driver Epson
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read-Only Property
	public boolean getCapUpdateFirmware() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateFirmware()");
		
		// Non supportata dal driver Epson
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read-Only Property
	public boolean getCapUpdateStatistics() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateStatistics()");
		
		// Non supportata dal driver Epson
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read-Only Property
	public String getCheckHealthText() throws JposException
	{	
		mydebug("Jpos method called: getCheckHealthText()");
		
		if( deviceEnabled )
		{
			// The text comes from the native layer and is stored in the inherited checkHealthText
			// field before being returned.
			checkHealthText = epsonCashUtil1.GetCheckHealthText(); 
		}
		else
		{ 
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		
		return (checkHealthText);
	}
	
	//Read-Only Property
	public int getDataCount() throws JposException
	{
		mydebug("Jpos method called: getDataCount()");
		
		// Per questo service questa informazione non e' supportata
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read-Only Property
	public boolean getDataEventEnabled() throws JposException
	{
		mydebug("Jpos method called: getDataEventEnabled()");
		
		// Per questo service questa informazione non e' supportata
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read/Write Property
	public void setDataEventEnabled( boolean dataEventEnabled ) throws JposException
	{
		mydebug("Jpos method called: setDataEventEnabled()");
		
		// Per questo service questa informazione non e' supportata
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read/Write Property
	public void setDeviceEnabled( boolean flag ) throws JposException
	{ 
		mydebug("Jpos method called: setDeviceEnabled(), arguments: " + flag);
		
		// Only a real transition acts on the driver; enabling an enabled device or disabling a
		// disabled one just rewrites the flag.
		if( flag == true && deviceEnabled == false )
		{
			// Stops any poller left from an earlier session and drops its undelivered events
			// before a new poller is created.
			if (eSU != null)
				eSU.interrupt();
			eventsStatusUpdateQueue.clear();
			
			mydebug("Prima di electronicJournalInit()");
			int codeResponse = electronicJournalInit();
			mydebug("Dopo di electronicJournalInit() - codeResponse: " + codeResponse);
			
			// On failure deviceEnabled stays false, because the assignment at the end of the
			// method is never reached.
			if ( codeResponse < 0)
			{
				// The electronic journal driver cannot be opened
				mydebug("Jpos Exception: JPOS_E_NOSERVICE");
				throw new JposException(JposConst.JPOS_E_NOSERVICE);
			}
			mydebug("Prima di getEJStatusThread()");
			// The first status read seeds ejStatus, so the poller reports only later changes. A
			// failed read returns -1, which decodes to the current ejStatus, 4 right after open.
			codeResponse = getEJStatusThread();
			mydebug("Dopo di getEJStatusThread() - codeResponse: " + codeResponse);
			
			ejStatus = decodeEjResponse(codeResponse);
			mydebug("In setDeviceEnabled() - ejStatus: " + ejStatus);
			eSU = new eventsStateUpdateHandler(this);
			
			// The thread tests this flag at the start of its loop, so it must be set before
			// start(); if pollStatus is false, the thread ends at once.
			readerStatus = pollStatus;
			mydebug("In setDeviceEnabled() - readerStatus: " + readerStatus);
			
			eSU.start();
		}
		else
		if( flag == false && deviceEnabled == true )
		{
			// Closes the driver; the poller is not interrupted here but stops through
			// readerStatus, cleared below, once its sleep returns.
			epsonCashUtil1.CloseElectronicJournalDriver();
		}
		
		deviceEnabled = flag;
		// Any disabled outcome stops polling, including a call that disables an already disabled
		// device.
		if (deviceEnabled==false)
			readerStatus = false;
		mydebug("In setDeviceEnabled() - FINE ");
	}
	
	//Read-Only Property
	public int getOutputID() throws JposException
	{
		mydebug("Jpos method called: getOutputID()");
		
		// The OutputID property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read-Only Property
	public int getPowerNotify() throws JposException
	{
		// setPowerNotify always throws, so this returns the 0 set by defineDefaultValue.
		mydebug("Jpos method called: getPowerNotify()");
		// Return as it was set by a setter (No Power Management)
		return powerNotify;
	}
	
	//Read/Write Property
	public void setPowerNotify( int  powerNotify ) throws JposException
	{
		mydebug("Jpos method called: setPowerNotify()");
		
		// PowerNotify was not used and set by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read-Only Property
	public int getPowerState() throws JposException
	{
		// Returns the value set by defineDefaultValue in open; nothing in this class changes it
		// afterwards.
		mydebug("Jpos method called: getPowerState()");
		// Return as it was set by setter (No Power Management)
		return powerState;
	}
	
	//-----------------------------
	//BaseServiceProperties
	//-----------------------------
	//Read-Only Property
	public boolean getAsyncMode() throws JposException
	{
		// setAsyncMode always throws, so this stays false from defineDefaultValue.
		mydebug("Jpos method called: getAsyncMode()");
		
		// This service does not support asynchronous mode
		// Return as it was set by a setter
		return asyncMode;
	}
	
	//Read/Write Property
	public void setAsyncMode(boolean asyncMode) throws JposException
	{
		mydebug("Jpos method called: setAsyncMode()");
		
		// This service does not support asynchronous mode
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read-Only Property
	public boolean getCapAddMarker() throws JposException
	{
		mydebug("Jpos method called: getCapAddMarker()");
		return capAddMarker;
	}
	
	//Read-Only Property
	public boolean getCapErasableMedium() throws JposException
	{
		mydebug("Jpos method called: getCapErasableMedium()");
		return capErasableMedium;
	}
	
	//Read-Only Property
	public boolean getCapInitializeMedium() throws JposException
	{
		mydebug("Jpos method called: getCapInitializeMedium()");
		return capInitializeMedium;
	}
	
	//Read-Only Property
	public boolean getCapMediumIsAvailable() throws JposException
	{
		mydebug("Jpos method called: getCapMediumIsAvailable()");
		return capMediumIsAvailable;
	}
	
	//Read-Only Property
	public boolean getCapPrintContent() throws JposException
	{
		mydebug("Jpos method called: getCapPrintContent()");
		return capPrintContent;
	}
	
	//Read-Only Property
	public boolean getCapPrintContentFile() throws JposException
	{
		mydebug("Jpos method called: getCapPrintContentFile()");
		return capPrintContentFile;
	}
	
	//Read-Only Property
	public boolean getCapRetrieveCurrentMarker() throws JposException
	{
		mydebug("Jpos method called: getCapRetrieveCurrentMarker()");
		return capRetrieveCurrentMarker;
	}
	
	//Read-Only Property
	public boolean getCapRetrieveMarker() throws JposException
	{
		mydebug("Jpos method called: getCapRetrieveMarker()");
		return capRetrieveMarker;
	}
	
	//Read-Only Property
	public boolean getCapRetrieveMarkerByDateTime() throws JposException
	{
		mydebug("Jpos method called: getCapRetrieveMarkerByDateTime()");
		return capRetrieveMarkerByDateTime;
	}
	
	//Read-Only Property
	public boolean getCapRetrieveMarkersDateTime() throws JposException
	{
		mydebug("Jpos method called: getCapRetrieveMarkersDateTime()");
		return capRetrieveMarkersDateTime;
	}
	
	//Read-Only Property
	public int getCapStation() throws JposException
	{
		mydebug("Jpos method called: getCapStation()");
		return capStation;
	}
	
	//Read-Only Property
	public boolean getCapStorageEnabled() throws JposException
	{
		mydebug("Jpos method called: getCapStorageEnabled()");
		return capStorageEnabled;
	}
	
	//Read-Only Property
	public boolean getCapSuspendPrintContent() throws JposException
	{
		mydebug("Jpos method called: getCapSuspendPrintContent()");
		return capSuspendPrintContent;
	}
	
	//Read-Only Property
	public boolean getCapSuspendQueryContent() throws JposException
	{
		mydebug("Jpos method called: getCapSuspendQueryContent()");
		return capSuspendQueryContent;
	}
	
	//Read-Only Property
	public boolean getCapWaterMark() throws JposException
	{
		mydebug("Jpos method called: getCapWaterMark()");
		return capWaterMark;
	}
	
	//Read-Only Property
	public boolean getFlagWhenIdle() throws JposException
	{
		mydebug("Jpos method called: getFlagWhenIdle()");
		return flagWhenIdle;
	}
	
	//Read/Write Property
	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException
	{
		mydebug("Jpos method called: setFlagWhenIdle()");
		
		// The flagWhenIdle property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read-Only Property
	public long getMediumFreeSpace() throws JposException
	{
		// Estimates free bytes from the capacity in megabytes and the two-digit usage percentage
		// read from the status string. A failed status read or a non-numeric field gives
		// JPOS_E_ILLEGAL.
		mydebug("Jpos method called: getMediumFreeSpace()");
		
		if (deviceEnabled == true)
		{	
			String stato[]    = {""};
			String utilizzo[]  = {""};
			String numero[] = {""};
			String capacita[]  = {""};
			
			int codeResponse = getEJStatus(stato,utilizzo,numero,capacita);
			if (codeResponse>=0)
			{
				try
				{
					long lC = Long.parseLong(capacita[0]);
					long lU = Long.parseLong(utilizzo[0]);
					
					long lR = 100 - lU;
					
					// Multiplying before dividing keeps the percentage from truncating to zero.
					// Example: capacity code 3 gives "128" and usage "25", so lR is 75 and the
					// result is 128*1000000*75/100 = 96000000.
					mediumFreeSpace = (lC*1000000*lR)/100;
					
					return mediumFreeSpace;
				}
				catch(Exception e)
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	//Read-Only Property
	public String getMediumID() throws JposException
	{
		mydebug("Jpos method called: getMediumID()");
		
		if (deviceEnabled == true)
		{	
			String stato[]    = {""};
			String utilizzo[]  = {""};
			String numero[] = {""};
			String capacita[]  = {""};
			
			// Legge lo stato della memoria per EJ
			int codeResponse = getEJStatus(stato,utilizzo,numero,capacita);
			
			if (codeResponse>=0)
			{
				// The two characters at positions 3 and 4 of the status string, returned as text
				// without conversion.
				mediumID = numero[0];
				
				return mediumID;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	//Read-Only Property
	public boolean getMediumIsAvailable() throws JposException
	{
		mydebug("Jpos method called: getMediumIsAvailable()");
		
		if (deviceEnabled == true)
		{
			String stato[]    = {""};
			String utilizzo[]  = {""};
			String numero[] = {""};
			String capacita[]  = {""};
			
			int codeResponse = getEJStatus(stato,utilizzo,numero,capacita);
			
			if (codeResponse>=0)
			{
				try
				{
					int iS = Integer.parseInt(stato[0]);
					
					// Status digits 0 to 4 mean available and 5 or 6 mean not available; any other
					// digit keeps the previous result, which is false after open.
					switch (iS)
					{
						case 0: mediumIsAvailable = true;
							break;
						case 1: mediumIsAvailable = true;
							break;
						case 2: mediumIsAvailable = true;
							break;
						case 3: mediumIsAvailable = true;
							break;
						case 4: mediumIsAvailable = true;
							break;
						case 5: mediumIsAvailable = false;
							break;
						case 6: mediumIsAvailable = false;
							break;
						default:
					}
					
					return mediumIsAvailable;
				}
				catch(Exception e)
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	//Read-Only Property
	public long getMediumSize() throws JposException
	{
		mydebug("Jpos method called: getMediumSize()");
		
		if (deviceEnabled == true)
		{	
			String stato[]    = {""};
			String utilizzo[]  = {""};
			String numero[] = {""};
			String capacita[]  = {"0"};
			
			// Legge lo stato della memoria per EJ
			int codeResponse = getEJStatus(stato,utilizzo,numero,capacita);
			
			if (codeResponse>=0)
			{
				try
				{
					long lC=0;
					lC = Long.parseLong(capacita[0]);
					
					// Example: capacity code 1 gives "32", so the size is 32000000. Every digit 0
					// to 9 sets capacita, so the "0" placeholder is replaced whenever getEJStatus
					// succeeds.
					mediumSize = lC*1000000;
					
					return mediumSize;
				}
				catch(Exception e)
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	//Read-Only Property
	public int getStation() throws JposException
	{
		// Returns the 1 set in defineDefaultValue, because setStation always throws.
		mydebug("Jpos method called: getStation()");
		return station;
	}
	
	//Read/Write Property
	public void setStation(int station) throws JposException
	{
		mydebug("Jpos method called: setStation()");
		
		// The station property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read-Only Property
	public boolean getStorageEnabled() throws JposException
	{
		mydebug("Jpos method called: getStorageEnabled()");
		
		// Returns the true set in defineDefaultValue, because setStorageEnabled always throws;
		// only the enabled check can fail.
		if( deviceEnabled )
		{
			return storageEnabled;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	//Read/Write Property
	public void setStorageEnabled( boolean storageEnabled ) throws JposException
	{
		mydebug("Jpos method called: setStorageEnabled()");
		
		// The storageEnabled property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//Read-Only Property
	public boolean getSuspended() throws JposException
	{
		mydebug("Jpos method called: getSuspended()");
		return suspended;
	}
	
	//Read-Only Property
	public boolean getWaterMark() throws JposException
	{
		mydebug("Jpos method called: getWaterMark()");
		return waterMark;
	}
	
	//Read/Write Property
	public void setWaterMark(boolean waterMark) throws JposException
	{
		mydebug("Jpos method called: setWaterMark()");
		
		// The waterMarkproperty is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//-----------------------------
	//
	//Device control methods
	//
	//-----------------------------
	//Device control
	public void open (	java.lang.String deviceName, 
				EventCallbacks callbacks) throws JposException
	{	
		// Configuration is read after the superclass open and after the defaults below, so a
		// configured value overrides the default.
		super.open(deviceName, callbacks);
		
		Boolean pollStatusValue = null;
		
		eventCallbacks = callbacks;
		
		state = JposConst.JPOS_S_IDLE;
		
		defineDefaultValue();
		
		try
		{
			// A null or empty entry gives Cp437; if reading or casting throws, the previous value
			// stays, which is the empty string on a first open.
			trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");
			if( trueCodePage == null || trueCodePage.equals("") ) 
			{
				trueCodePage = "Cp437";
			} 
		}
		catch (Exception e) 
		{
		}
		
		// Legge il nome per il file di debug ( se non trova nulla o una stringa vuota disabilita il debug )
		try
		{
			debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
			if (debugfilename==null)
				debugfilename = "";
		}
		catch (Exception e) 
		{
		}
		
		try
		{
			// Legge il parametro che sta a significare la dimensione limite del file di debug
			debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
			if (debugfilelength==null)
				debugfilelength = "0";
			// An unparsable length leaves the limit at 0, which keeps logging off in debugopen.
			ldebuglength = Long.parseLong(debugfilelength);
		}
		catch (Exception e)
		{
			ldebuglength = 0;
		}
		
		try
		{
			// A null value throws when unboxed, as does the cast of a non-Boolean; the catch then
			// keeps the true set by defineDefaultValue.
			pollStatusValue = (Boolean)jposEntry.getPropertyValue("pollStatus");
			pollStatus = pollStatusValue;
		}
		catch(Exception e)
		{
		}
		
		// Stampa la riga che entra in open() - Jpos method called: open()
		mydebug("Jpos method called: open(), arguments: " + deviceName + "," + callbacks);
		
		// Polling stays off and the status starts at 4 until setDeviceEnabled(true) reads the real
		// status.
		readerStatus = false;
		ejStatus = 4;
	}
	
	/**
	 * When claimed, release() disables the device and closes the driver; otherwise an enabled
	 * device is disabled through setDeviceEnabled. The debug stream is closed last and its flags
	 * are reset, so the next open starts a new log session with a fresh header.
	 */
	public void close () throws JposException
	{
		mydebug("Jpos method called: close()");
		
		if( claimed )
		{
			release();
		}
		else if( deviceEnabled )
		{
			setDeviceEnabled(false);
		}
		
		state = JposConst.JPOS_S_CLOSED;
		
		super.close();
		
		try
		{
			if (sigfos != null)
				sigfos.close();
		}
		catch(IOException e)
		{
		}
		sigfos = null;
		isdebug = false;
		debugfileopen = false;
	}
	
	/**
	 * Marks the device claimed without contacting it; the timeout is only logged.
	 */
	public void claim (int timeout) throws JposException
	{
		mydebug("Jpos method called: claim(), arguments: " + timeout);
		
		claimed = true;
	}
	
	/**
	 * When not claimed nothing happens. Otherwise it stops the poller through readerStatus and
	 * disables the device by writing deviceEnabled directly rather than through setDeviceEnabled.
	 */
	public void release () throws JposException
	{
		mydebug("Jpos method called: release()");
		if( claimed )
		{
			readerStatus = false;
			claimed = false;
			
			if( deviceEnabled )
			{
				deviceEnabled = false;
				
				// Chiude il driver del lettore
				epsonCashUtil1.CloseElectronicJournalDriver();
			}
		}
	}
	
	//Device Methods
	public void checkHealth (int level) throws JposException
	{
		mydebug("Jpos method called: checkHealth(), arguments: " + level);
		
		if( deviceEnabled )
		{
			// Any negative result from the native health check is reported as JPOS_E_ILLEGAL.
			int codeResponse = epsonCashUtil1.CheckHealth(level);
			
			if( codeResponse < 0 )
			{
				// The electronic journal driver can not recover error state
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	public void clearInput() throws JposException
	{
		mydebug("Jpos method called: clearInput()");
	
		// The ClearInput property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void clearOutput() throws JposException
	{
		mydebug("Jpos method called: clearOutput()");
		// The ClearOutput property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void directIO(int command, int[] data, Object object) throws JposException
	{
		// The log line reads data[0], so a null or empty array ends in a runtime exception before
		// the JposException below.
		mydebug("Jpos method called: directIO(), arguments: " + command + "," + data[0]);
		
		// The directIO property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	//eJournal service specific methods
	//Commands
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
	{
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
		
		// The CompareFirmwareVersion property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void resetStatistics(String statisticsBuffer) throws JposException
	{
		mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsBuffer);
		
		// The ResetStatistics property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException
	{
		// The log line reads statisticsBuffer[0], so a null or empty array ends in a runtime
		// exception before the JposException below.
		mydebug("Jpos method called: retrieveStatistics(), arguments: " + statisticsBuffer[0]);
		
		// The RetrieveStatistics property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void updateFirmware(String firmwareFileName) throws JposException
	{
		mydebug("Jpos method called: updateFirmware(), arguments: " + firmwareFileName);
		
		// The UpdateFirmware property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void updateStatistics(String statisticsBuffer) throws JposException
	{
		mydebug("Jpos method called: updateStatistics(), arguments: " + statisticsBuffer);
		
		// The UpdateStatistics property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void addMarker(String marker) throws JposException
	{
		mydebug("Jpos method called: addMarker(), arguments: " + marker);
		
		// The AddMarker property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void cancelPrintContent() throws JposException
	{
		mydebug("Jpos method called: cancelPrintContent()");
		
		// The CancelPrintContent property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void cancelQueryContent() throws JposException
	{
		mydebug("Jpos method called: cancelQueryContent()");
		
		// The CancelQueryContent property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void eraseMedium() throws JposException
	{
		mydebug("Jpos method called: eraseMedium()");
		
		// The EraseMedium property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void initializeMedium(String mediumID) throws JposException
	{
		// The mediumID argument is only logged; the native initialisation call takes no arguments.
		mydebug("Jpos method called: initializeMedium(), arguments: " + mediumID);
		
		if( deviceEnabled )
		{			
			// chiama il metodo "InitializeMedium" di epsonCashUtil1 che restituisce un valore a "codeResponse"
			int codeResponse = epsonCashUtil1.InitializeMedium();
			
			if ( codeResponse<0 )
			{
				// Definisce il typeError in base al codice ricevuto dal metodo "InitializeMedium"
				int typeError = getCodeError(codeResponse);
				// Magnitudes up to 10 are thrown as the mapped code, larger ones as
				// JPOS_E_EXTENDED carrying the mapped code. Example: -4 throws JPOS_E_TIMEOUT,
				// while -12 throws JPOS_E_EXTENDED with getCodeError's initial value.
				int cRes = -codeResponse;
				
				// Genera l'eccezione
				if (cRes>10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
				}	
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}	
			}
		}
		else
		{ 
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	public void printContent(String fromMarker, String toMarker) throws JposException
	{
		mydebug("Jpos method called: printContent(), arguments: " + fromMarker + "," + toMarker);
				
		if( deviceEnabled )
		{
			if( capPrintContent == true )
			{
				int codeResponse = -1;
				
				try
				{
					// The marker length picks the query: two 6-character markers query by date,
					// two 10-character markers query by number, the same forms
					// retrieveMarkerByDateTime builds. Mixed lengths such as 6 and 10 are
					// rejected.
					if (fromMarker.length()==6 && toMarker.length()==6)
					{
						byte newBytes1[] = new byte[fromMarker.length()];
						newBytes1 = changeCodePage(trueCodePage,fromMarker);
						
						byte newBytes2[] = new byte[toMarker.length()];
						newBytes2 = changeCodePage(trueCodePage,toMarker);
						
						codeResponse = epsonCashUtil1.PrintContentByDate(newBytes1,newBytes2);
					}
					else
					if (fromMarker.length()==10 && toMarker.length()==10)
					{
						byte newBytes1[] = new byte[fromMarker.length()];
						newBytes1 = changeCodePage(trueCodePage,fromMarker);
						
						byte newBytes2[] = new byte[toMarker.length()];
						newBytes2 = changeCodePage(trueCodePage,toMarker);
						
						codeResponse = epsonCashUtil1.PrintContentByNumber(newBytes1,newBytes2);
					}
					else
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}	
				}
				catch(Exception e)
				{
					// Also receives the JposException thrown just above, a NullPointerException
					// from a null marker and encoding errors from changeCodePage, and reports each
					// as JPOS_E_ILLEGAL.
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}	
					
				if( codeResponse < 0 )
				{
					// Search exceptions and throws with specific error code
					int typeError = getCodeError(codeResponse);
					
					// Same split as initializeMedium: for example -2 throws JPOS_E_OFFLINE and -15
					// throws JPOS_E_EXTENDED.
					int cRes = -codeResponse;
					
					// Genera l'eccezione
					if (cRes>10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}	
					else
					{
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}	
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

	}
	
	public void printContentFile(String fileName) throws JposException
	{
		mydebug("Jpos method called: printContentFile(), arguments: " + fileName);
		
		// The PrintContentFile property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void queryContent(String fileName, String fromMarker, String toMarker) throws JposException
	{
		mydebug("Jpos method called: queryContent(), arguments: " + fileName + "," + fromMarker + "," + toMarker);
		
		// Fetches records one index at a time into fileName until getFileByDateNumber returns 0
		// for no more data or a negative error. Example: three records followed by an empty reply
		// give results 1, 1, 1 and 0, that is four calls and three lines in the file.
		if( deviceEnabled )
		{
			// Starting at 1 makes each loop below run at least once.
			int codeResponse = 1;
			int index = 0;
			
			// These are the type codes getFileByDateNumber tests: 0 selects the date query and 1
			// the number query.
			int DATE = 0;
			int NUMBER = 1;
			
			try
			{
				if (fromMarker.length()==6 && toMarker.length()==6)
				{
					while( codeResponse > 0)
					{
						codeResponse = getFileByDateNumber(fileName, fromMarker, toMarker, index, DATE);
						index+=1;
					}
				}
				else
				if (fromMarker.length()==10 && toMarker.length()==10)
				{
					while( codeResponse > 0)
					{
						codeResponse = getFileByDateNumber(fileName, fromMarker, toMarker, index, NUMBER);
						index+=1;
					}
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				
				if( codeResponse < 0 )
				{
					// -2 comes only from the existence check at index 0, so an existing file is
					// neither overwritten nor appended to.
					if( codeResponse == -2 )
					{
						mydebug("Jpos Exception: JPOS_E_EXISTS");
						throw new JposException(JposConst.JPOS_E_EXISTS);
					}
					else
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
				}
			}
			catch(JposException e)
			{
				// Rethrown unchanged so that a specific code such as JPOS_E_EXISTS is not replaced
				// by the generic catch below.
				throw e;
			}
			catch(Exception e)
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}	
			finally
			{
				// Runs on every exit, including errors, and clears the field so the next query
				// opens its own stream.
				try
				{
					if (ejQuery != null)
						ejQuery.close();
				}
				catch(IOException e)
				{
				}
				ejQuery = null;
			}
		}
		else
		{ 
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	public void resumePrintContent() throws JposException
	{
		mydebug("Jpos method called: resumePrintContent()");
	
		// The ResumePrintContent property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void resumeQueryContent() throws JposException
	{
		mydebug("Jpos method called: resumeQueryContent()");
	
		// The ResumeQueryContent property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void retrieveCurrentMarker(int markerType, String[] marker) throws JposException
	{
		mydebug("Jpos method called: retrieveCurrentMarker()");
	
		// The RetrieveCurrentMarker property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void retrieveMarker(int markerType, int sessionNumber, int documentNumber, String[] marker) throws JposException
	{
		mydebug("Jpos method called: retrieveMarker()");
	
		// The RetrieveMarker property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void retrieveMarkerByDateTime(int markerType, String dateTime, String markerNumber, String[] marker) throws JposException
	{
		mydebug("Jpos method called: retrieveMarkerByDateTime()");
		
		// Builds the marker text without contacting the device; markerType is not used.
		if( deviceEnabled )
		{
			if( capRetrieveMarkerByDateTime == true )
			{
				try
				{
					if (dateTime.length()!=14)
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
					else
					{
						String strData = "";
						// Characters 6–7, 4–5 and 2–3 of the 14-character dateTime, in that order,
						// form a 6-character date marker, and a 4-character markerNumber in front
						// makes a 10-character number marker. Example: "abcdefghijklmn" gives
						// "ghefcd", and markerNumber "0012" makes it "0012ghefcd".
						strData = dateTime.substring(6,8) + dateTime.substring(4,6) + dateTime.substring(2,4);
						
						if (markerNumber == null || markerNumber.equals(""))
						{
							marker[0] = strData;
						}
						else
						if (markerNumber.length()==4)
						{
							String strNum = "";
							strNum = markerNumber;
							marker[0] = strNum + strData;
						}	
						else
						{
							mydebug("Jpos Exception: JPOS_E_ILLEGAL");
							throw new JposException(JposConst.JPOS_E_ILLEGAL);
						}	
					
					}	
				}
				catch(Exception e)
				{	
					// Also catches the JposExceptions thrown above and a null dateTime or marker
					// array, and reports each as JPOS_E_ILLEGAL.
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			}
			else
			{ 
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{ 
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	public void retrieveMarkersDateTime(String marker, String[] dateTime) throws JposException
	{
		mydebug("Jpos method called: retrieveMarkersDateTime()");
	
		// The RetrieveMarkersDateTime property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void suspendPrintContent() throws JposException
	{
		mydebug("Jpos method called: suspendPrintContent()");
	
		// The suspendPrintContent property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	public void suspendQueryContent() throws JposException
	{
		mydebug("Jpos method called: suspendQueryContent()");
	
		// The suspendQueryContent property is not supported by this service
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	 * Splits the 7-character native status into out-parameters: position 0 is the status digit,
	 * 1–2 the usage, 3–4 the number and 5 a capacity code; position 6 is not read. It returns 0 on
	 * success and -1 for a null, empty or wrongly sized reply or a non-digit capacity code.
	 * Example: "1253041" gives status "1", usage "25", number "30" and capacity "256".
	 */
	public int getEJStatus(String stato[],String utilizzo[],String numero[],String capacita[])
	{
		mydebug("Internal method called: getEJStatus()");
		int err = -1;
		
		String strResponse = epsonCashUtil1.GetStatus();
		mydebug("Internal method called: getEJStatus() : strResponse = " + strResponse);

		try
		{
			if (strResponse.equals(""))
			{
				return err;
			}
			else
			if (strResponse.length()!=7) 
			{
				return err;
			}
			else
			{
				stato[0]= strResponse.substring(0,1);
				utilizzo[0]= strResponse.substring(1,3);
				numero[0]= strResponse.substring(3,5);
				String strC = strResponse.substring(5,6);
				int iC = Integer.parseInt(strC);
				
				// Digits 0 to 7 double the megabyte figure starting from 16; 8 and 9 both give
				// 4096.
				switch (iC)
				{
					case 0: capacita[0] = "16";
						break;
					case 1: capacita[0] = "32";
						break;
					case 2: capacita[0] = "64";
						break;
					case 3: capacita[0] = "128";
						break;
					case 4: capacita[0] = "256";
						break;
					case 5: capacita[0] = "512";
						break;
					case 6: capacita[0] = "1024";
						break;
					case 7: capacita[0] = "2048";
						break;
					case 8: capacita[0] = "4096";
						break;
					case 9: capacita[0] = "4096";
						break;
					default:
				}
				
				return 0;
			}
		}
		catch(Exception e)
		{
			return err;
		}
	}

	/**
	 * Reads the status through the native call used by the poller and returns only its first
	 * digit, the same digit getMediumIsAvailable interprets. It returns -1 for a null, empty,
	 * wrongly sized or non-numeric reply.
	 */
	public int getEJStatusThread()
	{
		mydebug("Internal method called: getEJStatusThread()");
		int err = -1;
		
		String strResponse = epsonCashUtil1.GetStatusThread();
		mydebug("getEJStatusThread() - strResponse: " + strResponse);
		
		try
		{
			if (strResponse.equals(""))
			{
				return err;
			}
			else
			if (strResponse.length()!=7) 
			{
				return err;
			}
			else
			{
				String strS = "";
				strS = strResponse.substring(0,1);
				int iS = Integer.parseInt(strS);
				
				return iS;
			}
		}
		catch(Exception e)
		{
			return err;
		}
	}
	
	/**
	 * Fetches one record for queryContent and appends it to the output file. Index 0 also checks
	 * the file name, refuses an existing file with -2 and opens the file. It returns 1 when a
	 * 54-character record was written, 0 on an empty reply and -1 on any other reply or error.
	 */
	public int getFileByDateNumber(String fileName, String fromMarker, String toMarker, int index, int type)
	{
		int codeResponse = 1;
		
		String strResponse = "";
		
		if (index == 0)
		{
			// A null name becomes the empty literal, which the next test rejects with -1 before
			// any file is touched.
			if (fileName == null)
				fileName = "";
			
			if (fileName == "")
			{	
				codeResponse = -1;
				return codeResponse;
			}
			else
			{
				try
				{
					File ejFile = new File(fileName);
					
					if (ejFile.exists())
					{
						codeResponse = -2;
						return codeResponse;
					}
					else
					{
						// The file was just checked not to exist; the stream stays open across the
						// following calls until queryContent closes it.
						ejQuery = new FileOutputStream(fileName, true);
						ejQuery.flush();
					}	
				}	
				catch(Exception e)
				{	
					codeResponse = -1;
					return codeResponse;
				}
			}
		}
		else
		{
			// Only the first call sends 0 to the driver; every later call sends 1 whatever the
			// loop index is.
			index = 1;
		}
		
		byte newBytes1[] = new byte[fromMarker.length()];
		// Encoding errors are not caught in this method and reach queryContent's generic catch.
		newBytes1 = changeCodePage(trueCodePage,fromMarker);
		
		byte newBytes2[] = new byte[toMarker.length()];
		newBytes2 = changeCodePage(trueCodePage,toMarker);
		
		if (type == 0)
		{
			try
			{
				byte[] test = epsonCashUtil1.QueryContentByDate(newBytes1,newBytes2,index);
				strResponse = new String(test,trueCodePage);
			}
			catch(Exception e)
			{
				// A failing native call or an unsupported charset becomes "err", which the length
				// test below turns into -1.
				strResponse = "err";
			}
		}
		else
		if (type == 1)
		{
			try
			{
				byte[] test = epsonCashUtil1.QueryContentByNumber(newBytes1,newBytes2,index);
				strResponse = new String(test,trueCodePage);
			}
			catch(Exception e)
			{
				strResponse = "err";
			}
		}
		else
		{
			strResponse = "err";
		}
		
		if (strResponse.equals(""))
		{
			codeResponse = 0;
		}
		else
		if (strResponse.length()==54) 
		{
			codeResponse = 1;
		
			try
			{
				strResponse += "\r\n";
				ejQuery.write(strResponse.getBytes(trueCodePage));
				ejQuery.flush();
			}
			catch(Exception e)
			{
				codeResponse = -1;
				return codeResponse;
			}
		}
		else
		{
			codeResponse = -1;
		}
		
		return codeResponse;
	}
}
