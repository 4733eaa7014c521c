package epson.electronicJournal;

import epson.DeviceService;
import epson.epsonCashUtil2;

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
 * The JavaPOS electronic Journal driver for EPSON printers.
 */
public class electronicJournalService2 extends DeviceService implements ElectronicJournalService111 {
	private boolean asyncMode;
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
	 * Polling is on by default; open reads the "pollStatus" property to override it.
	 */
	private boolean pollStatus = true;
	private int capPowerReporting;
	private int capStation;
	private int station;
	private long mediumFreeSpace;
	private long mediumSize;
	private String mediumID;
	private epsonCashUtil2 _cDU;
	/**
	 * Keeps the polling thread's loop alive. It is cleared whenever the device is disabled,
	 * released or opened.
	 */
	private volatile boolean readerStatus;
	
	private boolean overridePrinter = false;
	
	/**
	 *	FileOutputStream type variable 
	 */
	protected FileOutputStream sigfos = null;
	
	/**
	 *	FileOutputStream type variable for streaming in making a queryContent
	 */
	protected FileOutputStream ejQuery = null;
	
	/**
	 * Debug open and ready
	 */
	protected boolean debugfileopen = false;
	
	/**
	 *	Debug variable
	 */
	protected boolean isdebug = false;
	
	String debugfilename = "";
	String debugfilelength = "0";
	long   ldebuglength = 0;
	
	/**
	* Thread polling the electronic journal status
	*/
	private eventsStateUpdateHandler eSU;
	
	/**
	 * Electronic Journal status relative to the StatusUpdateEvent
	 * 	EJ_SUE_MEDIUM_NEAR_FULL			1
	 * 	EJ_SUE_MEDIUM_FULL				2
	 * 	EJ_SUE_MEDIUM_REMOVED			3
	 * 	EJ_SUE_MEDIUM_INSERTED			4
	 * 	EJ_SUE_SUSPENDED				5
	 */
	private int ejStatus = 0;
	
	/**
	* Queue of the status update events
	*/
	private Vector eventsStatusUpdateQueue = null;
	
	/**
	 * Code page used to convert markers and query results
	 */
	private String trueCodePage = "";
	
	/**
	 * Written into the header line of the debug file.
	 */
	private String driverVersion = "V49";
	
	/**
	 * Background thread started by setDeviceEnabled(true). It polls the journal status and turns
	 * changes into StatusUpdateEvents in the service's queue. Being a static nested class, it
	 * holds the service through its own reference.
	 */
	private static class eventsStateUpdateHandler extends Thread {
		
		public void run() {
			try {
				// The loop runs while readerStatus is true. setDeviceEnabled(false), release and
				// open clear it. An interrupt during the sleep also ends the thread without any
				// report.
				while(outer.readerStatus) {
					codeResponse = outer.getEJStatusThread();
					
					// A negative response is skipped and ejStatus is left as it was.
					if(codeResponse >= 0) {
						tempStatus = outer.decodeEjResponse(codeResponse);
						// An event is queued only when the decoded status differs from the last
						// one. A steady state therefore produces a single event, not one per poll.
						if(tempStatus != outer.ejStatus) {
							StatusUpdateEvent sue = new StatusUpdateEvent(outer.eventCallbacks.getEventSource(),tempStatus);
							// ejStatus is updated before the event is queued, so the next poll
							// compares against the new state.
							outer.ejStatus = tempStatus;
							outer.eventsStatusUpdateQueue.add(sue);
							outer.mydebug("EVENT getEJStatusThread: " + tempStatus);
							switch (tempStatus) {
							case 1 :
								outer.mydebug("Status update event: EJ_SUE_MEDIUM_NEAR_FULL");
								break;
							case 2 :
								outer.mydebug ("Status update event: EJ_SUE_MEDIUM_FULL");
								break;
							case 3 :
								outer.mydebug ("Status update event: EJ_SUE_MEDIUM_REMOVED");
								break;
							case 4 :
								outer.mydebug ("Status update event: EJ_SUE_MEDIUM_INSERTED");
								break;
							case 5 :
								outer.mydebug ("Status update event: EJ_SUE_SUSPENDED");
								break;
							}
						}
					}
					// Queued events are delivered while events are not frozen; frozen ones wait here.
					StatusUpdateEvent next;
					do {
						next = null;
						synchronized (outer.eventsStatusUpdateQueue) {
							if (!outer.freezeEvents && !outer.eventsStatusUpdateQueue.isEmpty())
								next = (StatusUpdateEvent) outer.eventsStatusUpdateQueue.remove(0);
						}
						if (next != null)
							outer.eventCallbacks.fireStatusUpdateEvent(next);
					} while (next != null);
					// Polls every 5 seconds. The flag is only checked after the sleep, so the
					// thread may run for up to one more interval after readerStatus is cleared.
					Thread.sleep(5000);
				}
			} catch(InterruptedException e) {
			}
		}
		
		
		private eventsStateUpdateHandler(electronicJournalService2 service) {
			outer = service;
		}
		/**
		 * Working values of the current poll only.
		 */
		int codeResponse;
		int tempStatus;
		final electronicJournalService2 outer;
	}
	
	/**
	 * The queue and the utility object are created once per instance and are kept across close and
	 * reopen.
	 */
	public electronicJournalService2() {
		eventsStatusUpdateQueue = new Vector();
		_cDU = new epsonCashUtil2();
	}
	
	/**
	 * Maps the status digit from getEJStatusThread to a status update code, numbered as listed at
	 * ejStatus. No case produces 5.
	 */
	private int decodeEjResponse(int codeResponse) {
		int stateDecod=ejStatus;
		
		// Unknown codes, including -1 and 7 to 9, keep the current ejStatus, so the polling thread
		// sees no change and raises no event. Codes 0, 2, 3 and 4 all decode to medium inserted.
		switch (codeResponse) {
			case 0:
				stateDecod = 4;// EJ_SUE_MEDIUM_INSERTED
				break;
			case 1:
				stateDecod = 1;// EJ_SUE_MEDIUM_NEAR_FULL
				break;
			case 2:
				stateDecod = 4;// EJ_SUE_MEDIUM_INSERTED
				break;
			case 3:
				stateDecod = 4;// EJ_SUE_MEDIUM_INSERTED
				break;
			case 4:
				stateDecod = 4;// EJ_SUE_MEDIUM_INSERTED
				break;
			case 5:
				stateDecod = 2;// EJ_SUE_MEDIUM_FULL
				break;
			case 6:
				stateDecod = 3;// EJ_SUE_MEDIUM_REMOVED
				break;
		}
		return stateDecod;
	}
	
	/**
	 * Resets capabilities and properties for each open. The capabilities set true here (initialize
	 * medium, medium availability, print content, retrieve marker by date and time) match the
	 * methods that do real work.
	 */
	private void defineDefaultValue() {
		asyncMode									= false;
		capAddMarker 								= false;
		capCompareFirmwareVersion 					= false;
		capErasableMedium 							= false;
		capInitializeMedium 						= true;
		capMediumIsAvailable 						= true;
		capPowerReporting 							= 0;
		capPrintContent 							= true;
		capPrintContentFile 						= false;
		capRetrieveCurrentMarker 					= false;
		capRetrieveMarker 							= false;
		capRetrieveMarkerByDateTime 				= true;
		capRetrieveMarkersDateTime 					= false;
		capStatisticsReporting 						= false;
		capStation 									= 1;
		capStorageEnabled 							= false;
		capSuspendPrintContent 						= false;
		capSuspendQueryContent 						= false;
		capWaterMark 								= false;
		flagWhenIdle 								= false;
		mediumFreeSpace 							= 	0;
		mediumID 									= "";
		mediumIsAvailable 							= false;
		mediumSize 									= 	0;
		powerNotify 					 			= JposConst.JPOS_PN_DISABLED;
		powerState 									= JposConst.JPOS_PS_UNKNOWN;
		station 									= 1;
		storageEnabled 								= true;
		suspended 									= false;
		waterMark 									= false;
		pollStatus = true;
	}
	
	private byte[] changeCodePage(String newCP, String oldStr) {
		// If the code page is not supported, an IllegalArgumentException is thrown. A null oldStr
		// throws here, outside the try.
		byte[] newBytes  = new byte[oldStr.length()];
		
		try{
			newBytes = oldStr.getBytes(newCP);
		} catch (Exception e) {
			throw new IllegalArgumentException(newCP);
		}
		return newBytes;
	}
	
	/**
	 * Maps a negative driver response to a JposException error code
	 */
	private int getCodeError(int codeResponse) {
		// The driver reports errors as negative numbers. -1 to -5 map to ILLEGAL, OFFLINE,
		// FAILURE, TIMEOUT and BUSY, and any other value maps to JPOS_E_ILLEGAL. For example, -4
		// gives JPOS_E_TIMEOUT.
		int codeErrorResponse = (- codeResponse);
		int codeError = JposConst.JPOS_E_ILLEGAL;
		
		switch (codeErrorResponse) {
			case 1:
				codeError = JposConst.JPOS_E_ILLEGAL;
				break;
			case 2:
				codeError = JposConst.JPOS_E_OFFLINE;
				break;
			case 3:
				codeError = JposConst.JPOS_E_FAILURE;
				break;
			case 4:
				codeError = JposConst.JPOS_E_TIMEOUT;
				break;
			case 5:
				codeError = JposConst.JPOS_E_BUSY;
				break;
		}
		return codeError;
	}
	
	/**
	 * Opens the electronic journal driver on the configured port
	 */
	private int electronicJournalInit() throws JposException {
		int codeResponse = -1;
		int notused = 0;
		
		// A negative result means the driver did not open, and setDeviceEnabled turns it into
		// JPOS_E_NOSERVICE. The last argument is always 0.
		codeResponse = epsonCashUtil2.OpenElectronicJournalDriver(port, baudrate, parity, databit, stopbit, notused);
		
		return codeResponse;
	}
	
	/**
	 * It is used to write the debug file
	 */
	private void mydebug(String debugstring) {
		String dispdebugstr = "";
		
		// The debug file is opened on the first log call only. debugfileopen is set even when
		// opening fails or logging stays off, so there is no retry for this instance.
		if( !debugfileopen) {
			debugopen();
			debugfileopen=true;
		}
		if (isdebug) {
			try {
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));
				// Pads each field to two digits; hour 9, minute 5, second 7 come out as
				// "09:05:07".
				if(hour.length() == 1) {
					hour = "0" + hour;
				}
				if(minute.length() == 1) {
					minute = "0" + minute;
				}
				if(second.length() == 1) {
					second = "0" + second;
				}
				String data = hour + ":" + minute + ":" + second;
				String tofilestring = data + " - " + debugstring + "-";
				dispdebugstr += tofilestring;
				
				tofilestring += "\r\n";
				sigfos.write(tofilestring.getBytes());
				sigfos.flush();
			} catch (IOException e) {
				System.out.println("Exception in mydebug(): "+e);
			}
		}
	}
	
	
	/**
	 * Opens the debug file
	 */
	private void debugopen() {
		try{
			// Logging is on only with a file name and a file shorter than ldebuglength. A file
			// that does not exist has length 0, so any positive limit starts logging. A file at or
			// past the limit leaves logging off.
			if(debugfilename != "") {
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();
				if(lenFile < ldebuglength){
					Date data = new Date();
					// Opened in append mode, so earlier sessions are kept. Each session starts
					// with a header line carrying driverVersion and the current time.
					sigfos = new FileOutputStream(debugfilename,true);
					String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";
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
	}
	
	/**
	* getAutoDisable is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException  Illegal
	*/
	public boolean getAutoDisable() throws JposException {
		mydebug("Jpos method called: getAutoDisable()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* setAutoDisable is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param boolean autoDisable
	* @exception JposException   Illegal
	*/
	public void setAutoDisable(boolean autoDisable) throws JposException {
		mydebug("Jpos method called: setAutoDisable()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getCapCompareFirmwareVersion is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapCompareFirmwareVersion() throws JposException {
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		
		return capCompareFirmwareVersion;
	}
	
	/**
	* getCapPowerReporting is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return int
	* @exception JposException
	*/
	public int getCapPowerReporting() throws JposException {
		mydebug("Jpos method called: getCapPowerReporting()");
		return capPowerReporting;
	}
	
	/**
	* getCapStatisticsReporting is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException   Illegal
	*/
	public boolean getCapStatisticsReporting() throws JposException {
		mydebug("Jpos method called: getCapStatisticsReporting()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getCapUpdateFirmware is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException   Illegal
	*/
	public boolean getCapUpdateFirmware() throws JposException {
		mydebug("Jpos method called: getCapUpdateFirmware()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getCapUpdateStatistics is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException   Illegal
	*/
	public boolean getCapUpdateStatistics() throws JposException {
		mydebug("Jpos method called: getCapUpdateStatistics()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getCheckHealthText is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return String
	* @exception JposException
	*/
	public String getCheckHealthText() throws JposException {
		mydebug("Jpos method called: getCheckHealthText()");
		
		if( deviceEnabled ) {
			checkHealthText = epsonCashUtil2.GetCheckHealthText();
			
			return checkHealthText;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* getDataCount is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return int
	* @exception JposException
	*/
	public int getDataCount() throws JposException {
		mydebug("Jpos method called: getDataCount()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getDataEventEnabled is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException   Illegal
	*/
	public boolean getDataEventEnabled() throws JposException {
		mydebug("Jpos method called: getDataEventEnabled()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* setDataEventEnabled is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param boolean dataEventEnabled
	* @exception JposException   Illegal
	*/
	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
		mydebug("Jpos method called: setDataEventEnabled()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* setDeviceEnabled is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param boolean
	* @exception JposException
	*/
	public void setDeviceEnabled(boolean flag) throws JposException {
		mydebug("Jpos method called: setDeviceEnabled(), arguments: "+
			flag);

		// Only a disabled-to-enabled transition opens the driver and starts a new polling thread.
		// Enabling an already enabled device does nothing here.
		if((flag == true) && (deviceEnabled == false)){
			// Events left over from an earlier enable are dropped.
			eventsStatusUpdateQueue.clear();
			mydebug("Prima di electronicJournalInit()");
			int codeResponse = electronicJournalInit();
			mydebug ("Dopo di electronicJournalInit() - codeResponse: " + codeResponse);
			// The exception leaves before deviceEnabled is set, so the device stays disabled.
			if(codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_NOSERVICE");
				throw new JposException(JposConst.JPOS_E_NOSERVICE);
			}
			else {
			
				mydebug("Prima di getEJStatusThread()");
				// Reading the status before the thread starts seeds ejStatus, so the first poll
				// does not report the existing state as a change. If this read fails, ejStatus
				// keeps the value set in open (4).
				codeResponse = getEJStatusThread();
				mydebug("Dopo di getEJStatusThread() - codeResponse: " + codeResponse);
					ejStatus = decodeEjResponse(codeResponse);
					mydebug("In setDeviceEnabled() - ejStatus: " + ejStatus);
				
				if (eSU != null) {
					eSU.interrupt();
				}
				eSU = new eventsStateUpdateHandler(this);
				// With pollStatus false the thread still starts, but its loop ends at once and no
				// events are produced.
				readerStatus = pollStatus ;
				mydebug("In setDeviceEnabled() - readerStatus: " + readerStatus);
				eSU.start();
			}
		} else {
			// The driver is closed only on an enabled-to-disabled transition.
			if((flag == false) && (deviceEnabled == true)){
				epsonCashUtil2.CloseElectronicJournalDriver();
			}
		}
		deviceEnabled = flag;
		// Disabling stops the polling loop at its next check.
		if (deviceEnabled == false) {
			readerStatus = false;
		}
 	mydebug("In setDeviceEnabled() - FINE ");
	}
	
	/**
	* getOutputID is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return int
	* @exception JposException
	*/
	public int getOutputID() throws JposException {
		mydebug("Jpos method called: getOutputID()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getPowerNotify is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return int
	* @exception JposException
	*/
	public int getPowerNotify() throws JposException {
		mydebug("Jpos method called: getPowerNotify()");
		
		return powerNotify;
	}
	
	/**
	* setPowerNotify is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param int powerNotify
	* @exception JposException  Illegal
	*/
	public void setPowerNotify(int powerNotify) throws JposException {
		mydebug("Jpos method called: setPowerNotify()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getPowerState is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return int
	* @exception JposException
	*/
	public int getPowerState() throws JposException {
		mydebug("Jpos method called: getPowerState()");
		
		return powerState;
	}
	
	
	/**
	* getAsyncMode is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getAsyncMode() throws JposException {
		mydebug("Jpos method called: getAsyncMode()");
		
		return asyncMode;
	}
	
	/**
	* setAsyncMode is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param boolean asyncMode
	* @exception JposException    Illegal
	*/
	public void setAsyncMode(boolean asyncMode) throws JposException {
		mydebug("Jpos method called: setAsyncMode()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getCapAddMarker is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapAddMarker() throws JposException {
		mydebug("Jpos method called: getCapAddMarker()");
		
		return capAddMarker;
	}
	
	/**
	* getCapErasableMedium is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapErasableMedium() throws JposException {
		mydebug("Jpos method called: getCapErasableMedium()");
		
		return capErasableMedium;
	}
	
	/**
	* getCapInitializeMedium is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapInitializeMedium() throws JposException {
		mydebug("Jpos method called: getCapInitializeMedium()");
		
		return capInitializeMedium;
	}
	
	/**
	* getCapMediumIsAvailable is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapMediumIsAvailable() throws JposException {
		mydebug("Jpos method called: getCapMediumIsAvailable()");
		
		return capMediumIsAvailable;
	}
	
	/**
	* getCapPrintContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapPrintContent() throws JposException {
		mydebug("Jpos method called: getCapPrintContent()");
		
		return capPrintContent;
	}
	
	/**
	* getCapPrintContentFile is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapPrintContentFile() throws JposException {
		mydebug("Jpos method called: getCapPrintContentFile()");
		
		return capPrintContentFile;
	}
	
	/**
	* getCapRetrieveCurrentMarker is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapRetrieveCurrentMarker() throws JposException {
		mydebug("Jpos method called: getCapRetrieveCurrentMarker()");
		
		return capRetrieveCurrentMarker;
	}
	
	/**
	* getCapRetrieveMarker is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapRetrieveMarker() throws JposException {
		mydebug("Jpos method called: getCapRetrieveMarker()");
		
		return capRetrieveMarker;
	}
	
	/**
	* getCapRetrieveMarkerByDateTime is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapRetrieveMarkerByDateTime() throws JposException {
		mydebug("Jpos method called: getCapRetrieveMarkerByDateTime()");
		
		return capRetrieveMarkerByDateTime;
	}
	
	/**
	* getCapRetrieveMarkersDateTime is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapRetrieveMarkersDateTime() throws JposException {
		mydebug("Jpos method called: getCapRetrieveMarkersDateTime()");
		
		return capRetrieveMarkersDateTime;
	}
	
	/**
	* getCapStation is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return int
	* @exception JposException
	*/
	public int getCapStation() throws JposException {
		mydebug("Jpos method called: getCapStation()");
		
		return capStation;
	}
	
	/**
	* getCapStorageEnabled is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapStorageEnabled() throws JposException {
		mydebug("Jpos method called: getCapStorageEnabled()");
		
		return capStorageEnabled;
	}
	
	/**
	* getCapSuspendPrintContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapSuspendPrintContent() throws JposException {
		mydebug("Jpos method called: getCapSuspendPrintContent()");
		
		return capSuspendPrintContent;
	}
	
	/**
	* getCapSuspendQueryContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapSuspendQueryContent() throws JposException {
		mydebug("Jpos method called: getCapSuspendQueryContent()");
		
		return capSuspendQueryContent;
	}
	
	/**
	* getCapWaterMark is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getCapWaterMark() throws JposException {
		mydebug("Jpos method called: getCapWaterMark()");
		
		return capWaterMark;
	}
	
	/**
	* getFlagWhenIdle is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getFlagWhenIdle() throws JposException {
		mydebug("Jpos method called: getFlagWhenIdle()");

		return flagWhenIdle;
	}
	
	/**
	* setFlagWhenIdle is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param boolean flagWhenIdle
	* @exception JposException   Illegal
	*/
	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		mydebug("Jpos method called: setFlagWhenIdle()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getMediumFreeSpace is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return long
	* @exception JposException
	*/
	public long getMediumFreeSpace() throws JposException {
		mydebug("Jpos method called: getMediumFreeSpace()");
		
		if( deviceEnabled ) {
			String[] stato= {""};
			String[] utilizzo= {""};
			String[] numero= {""};
			String[] capacita= {""};
			int codeResponse = getEJStatus(stato,utilizzo,numero,capacita);
			if (codeResponse >= 0) {
				try{
					long lC = Long.parseLong(capacita[0]);
					long lU = Long.parseLong(utilizzo[0]);
					lU = 100 - lU;
					// Free space = capacita * 1,000,000 * (100 - used percentage) / 100. With
					// capacity 64 and used "25": 64,000,000 * 75 / 100 = 48,000,000. Multiplying
					// before dividing keeps precision. The largest product, 4096 * 1,000,000 *
					// 100, fits in a long.
					mediumFreeSpace = ((lC * 1000000) *  lU)/100;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			return mediumFreeSpace;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* getMediumID is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return String
	* @exception JposException
	*/
	public String getMediumID() throws JposException {
		mydebug("Jpos method called: getMediumID()");
		
		if( deviceEnabled ) {
			String[] stato= {""};
			String[] utilizzo= {""};
			String[] numero= {""};
			String[] capacita= {""};
			int codeResponse = getEJStatus(stato,utilizzo,numero,capacita);
			if (codeResponse >= 0) {
				// The medium ID is the two characters at positions 3-4 of the status response.
				mediumID = numero[0];
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			return mediumID;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* getMediumIsAvailable is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getMediumIsAvailable() throws JposException {
		mydebug("Jpos method called: getMediumIsAvailable()");
		
		if( deviceEnabled ) {
			String[] stato= {""};
			String[] utilizzo= {""};
			String[] numero= {""};
			String[] capacita= {""};
			int codeResponse = getEJStatus(stato,utilizzo,numero,capacita);
			if (codeResponse >= 0) {
				try{
					int iS=Integer.parseInt(stato[0]);
					// Status digits 0 to 4 mean the medium is present, and 5 and 6 mean it is not.
					// Other digits leave the last value unchanged.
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
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			return mediumIsAvailable;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* getMediumSize is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return long
	* @exception JposException
	*/
	public long getMediumSize() throws JposException {
		mydebug("Jpos method called: getMediumSize()");
		
		if( deviceEnabled ) {
			String[] stato= {""};
			String[] utilizzo= {""};
			String[] numero= {""};
			String[] capacita= {"0"};
			int codeResponse = getEJStatus(stato,utilizzo,numero,capacita);
			if (codeResponse >= 0) {
				try{
					long lC = 0;
					lC = Long.parseLong(capacita[0]);
					// For the largest capacity, 4096, this is 4,096,000,000, which is above the
					// int range, so the result must stay a long.
					mediumSize = lC * 1000000;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			return mediumSize;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* getStation is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return int
	* @exception JposException
	*/
	public int getStation() throws JposException {
		mydebug("Jpos method called: getStation()");
		
		return station;
	}
	
	/**
	* setStation is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param int station
	* @exception JposException   Illegal
	*/
	public void setStation(int station) throws JposException {
		mydebug("Jpos method called: setStation()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getStorageEnabled is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getStorageEnabled() throws JposException {
		mydebug("Jpos method called: getStorageEnabled()");
		
		if( deviceEnabled ) {
			return storageEnabled;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* setStorageEnabled is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param boolean storageEnabled
	* @exception JposException   Illegal
	*/
	public void setStorageEnabled(boolean storageEnabled) throws JposException {
		mydebug("Jpos method called: setStorageEnabled()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* getSuspended is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getSuspended() throws JposException {
		mydebug("Jpos method called: getSuspended()");
		
		return suspended;
	}
	
	/**
	* getWaterMark is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @return boolean
	* @exception JposException
	*/
	public boolean getWaterMark() throws JposException {
		mydebug("Jpos method called: getWaterMark()");
		
		return waterMark;
	}
	
	/**
	* setWaterMark is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param boolean waterMark
	* @exception JposException   Illegal
	*/
	public void setWaterMark(boolean waterMark) throws JposException {
		mydebug("Jpos method called: setWaterMark()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* open is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException
	*/
	public void open(String logicalName, EventCallbacks eventcallbacks) throws JposException {
		super.open(logicalName, eventcallbacks);
		Boolean pollStatusValue=null;
		eventCallbacks = eventcallbacks;

		state = JposConst.JPOS_S_IDLE;
		
		// Defaults are reapplied on every open. pollStatus therefore returns to true before the
		// property is read, and a missing or unreadable property leaves polling on.
		defineDefaultValue ();
		
		/**
		 * code page reading
		 */
		try {
			trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");
			
			// A missing or empty printerCodePage falls back to Cp437. This code page encodes
			// markers and decodes and re-encodes query records.
			if((trueCodePage == null) || (trueCodePage.equals(""))) {
				trueCodePage = "Cp437";
			}
		} catch (Exception e) {
		}
		/**
		 * code debugFileName reading
		 */
		try {
			debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
			
			if(debugfilename == null) {
				debugfilename = "";
			} 
		} catch (Exception e) {
		}
		/**
		 * code debugFileLength reading
		 */
		try {
			debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
			
			if(debugfilelength == null) {
				debugfilelength = "0";
			} 
			// A missing or non-numeric debugFileLength gives 0. That turns logging off, since no
			// file length is below 0.
			ldebuglength = Long.parseLong(debugfilelength);
		} catch (Exception e) {
			ldebuglength = 0;
		}
		/**
		 * code pollStatus reading
		 */
		try {
			pollStatusValue = (Boolean)jposEntry.getPropertyValue("pollStatus");
			// The property must be a Boolean. A missing value or a value of another type throws,
			// and the default true is kept.
			pollStatus = pollStatusValue.booleanValue();
		} catch (Exception e) {
		}
		
		// This first log call must stay after the debug properties are read. The first call to
		// mydebug opens the debug file using debugfilename and ldebuglength and marks it as
		// opened. An earlier call would use the empty defaults and leave logging off for the whole
		// instance.
		mydebug("Jpos method called: open(), arguments: "+
			logicalName+","+
			eventcallbacks);

		// Polling stays off until setDeviceEnabled(true).
		readerStatus = false;
		
		// EJ_SUE_MEDIUM_INSERTED
		ejStatus = 4;
	}
	
	/**
	* close is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException
	*/
	public void close() throws JposException {
		mydebug("Jpos method called: close()");
		
		// Releasing first closes the driver and stops polling if the device is still enabled.
		if( claimed ) {
			release();
		}
		if( deviceEnabled ) {
			setDeviceEnabled(false);
		}
		
		state = JposConst.JPOS_S_CLOSED;
		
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
	* claim is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param int
	* @exception JposException
	*/
	public void claim(int timeout) throws JposException {
		mydebug("Jpos method called: claim(), arguments: "+ timeout);

		// The timeout is only logged; the claim always succeeds.
		claimed = true;
	}
	
	/**
	* release is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException
	*/
	public void release() throws JposException {
		mydebug("Jpos method called: release()");

		// Only a claimed device is released. The polling loop is stopped and, if enabled, the
		// driver is closed directly, without going through setDeviceEnabled.
		if( claimed ) {
			readerStatus = false;
			claimed = false;
			
			if( deviceEnabled ) {
				deviceEnabled = false;
				epsonCashUtil2.CloseElectronicJournalDriver();
			}
		}
	}
	
	/**
	* checkHealth is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param int level
	* @exception JposException
	*/
	public void checkHealth(int level) throws JposException {
		mydebug("Jpos method called: checkHealth(), arguments: "+ level);
		if( deviceEnabled ){
			// Any negative result is reported as JPOS_E_ILLEGAL, without the error mapping used by
			// printContent.
			int codeResponse =  epsonCashUtil2.CheckHealth(level);
			if(codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* clearInput is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException   Illegal
	*/
	public void clearInput() throws JposException {
		mydebug("Jpos method called: clearInput()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* clearOutput is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException   Illegal
	*/
	public void clearOutput() throws JposException {
		mydebug("Jpos method called: clearOutput()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* directIO is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param int,int[],Object
	* @exception JposException   Illegal
	*/
	public void directIO(int command, int[] data, Object object) throws JposException {
		// data must be non-null with at least one element. Otherwise building the log line throws
		// before JPOS_E_ILLEGAL is raised.
		mydebug("Jpos method called: directIO(), arguments: "+
			command+
			","+data[0]);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* compareFirmwareVersion is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String,int[]
	* @exception JposException   Illegal
	*/
	public void compareFirmwareVersion(String firmwareFileName, int [] result) throws JposException {
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: "+ firmwareFileName);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* resetStatistics is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String
	* @exception JposException   Illegal
	*/
	public void resetStatistics(String statistics) throws JposException {
		mydebug("Jpos method called: resetStatistics(), arguments: "+ statistics);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* retrieveStatistics is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String[]
	* @exception JposException   Illegal
	*/
	public void retrieveStatistics(String [] statistics) throws JposException {
		// statistics must likewise hold at least one element for the log line.
		mydebug("Jpos method called: retrieveStatistics(), arguments: "+ statistics[0]);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* updateFirmware is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String
	* @exception JposException   Illegal
	*/
	public void updateFirmware(String firmwareFileName) throws JposException {
		mydebug("Jpos method called: updateFirmware(), arguments: "+ firmwareFileName);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* updateStatistics is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String
	* @exception JposException   Illegal
	*/
	public void updateStatistics(String statistics) throws JposException {
		mydebug("Jpos method called: updateStatistics(), arguments: "+statistics);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* addMarker is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String
	* @exception JposException   Illegal
	*/
	public void addMarker(String marker) throws JposException {
		mydebug("Jpos method called: addMarker(), arguments: "+marker);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* cancelPrintContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException   Illegal
	*/
	public void cancelPrintContent() throws JposException {
		mydebug("Jpos method called: cancelPrintContent()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* cancelQueryContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException   Illegal
	*/
	public void cancelQueryContent() throws JposException {
		mydebug("Jpos method called: cancelQueryContent()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* eraseMedium is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException   Illegal
	*/
	public void eraseMedium() throws JposException {
		mydebug("Jpos method called: eraseMedium()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* initializeMedium is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String
	* @exception JposException
	*/
	public void initializeMedium(String mediumID) throws JposException {
		mydebug("Jpos method called: initializeMedium(), arguments: "+ mediumID);
		
		if( deviceEnabled ) {
			
			// The mediumID argument is only logged; the driver call takes no identifier.
			int codeResponse = epsonCashUtil2.InitializeMedium();
			if (codeResponse < 0) {
				int typeError = getCodeError (codeResponse);
				int cRes = (- codeResponse);
				// Responses below -10 are raised as JPOS_E_EXTENDED, with the mapped code as the
				// extended code. Only -1 to -5 have their own mapping, so that extended code is
				// JPOS_E_ILLEGAL; -12 gives JPOS_E_EXTENDED with JPOS_E_ILLEGAL. -6 to -10 raise
				// JPOS_E_ILLEGAL directly.
				if ( cRes > 10 ) {
					mydebug ("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
				else {
					mydebug ("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* printContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String,String
	* @exception JposException
	*/
	public void printContent(String fromMarker, String toMarker) throws JposException {
		mydebug("Jpos method called: printContent(), arguments: "+
			fromMarker+
			","+toMarker);
		
		if( deviceEnabled ) {
			if (capPrintContent == true) {
				int codeResponse = -1;
				
				try{
					// A pair of 6-character markers selects the range by date, and a pair of
					// 10-character markers selects it by number. Mixed lengths or any other length
					// give JPOS_E_ILLEGAL. These are the two marker lengths
					// retrieveMarkerByDateTime produces.
					if( (fromMarker.length() == 6) && (toMarker.length() == 6) ) {
						
						byte[] newBytes1  = new byte[fromMarker.length()];
						newBytes1 = changeCodePage(trueCodePage,fromMarker);
						byte[] newBytes2  = new byte[toMarker.length()];
						newBytes2 = changeCodePage(trueCodePage,toMarker);
						codeResponse = epsonCashUtil2.PrintContentByDate(newBytes1, newBytes2);
					} else {
						if( (fromMarker.length() == 10) && (toMarker.length() == 10) ) {
							byte[] newBytes1  = new byte[fromMarker.length()];
							newBytes1 = changeCodePage(trueCodePage,fromMarker);
							byte[] newBytes2  = new byte[toMarker.length()];
							newBytes2 = changeCodePage(trueCodePage,toMarker);
							codeResponse = epsonCashUtil2.PrintContentByNumber(newBytes1, newBytes2);
						} else {
							mydebug("Jpos Exception: JPOS_E_ILLEGAL");
							throw new JposException(JposConst.JPOS_E_ILLEGAL);
						}
					}
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				if (codeResponse < 0) {
					int typeError = getCodeError (codeResponse);
					int cRes = (- codeResponse);
					// Same split as in initializeMedium. -1 to -10 raise the mapped code directly,
					// and anything below -10 raises JPOS_E_EXTENDED.
					if ( cRes > 10 ) {
						mydebug ("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
					else {
						mydebug ("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* printContentFile is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String
	* @exception JposException   Illegal
	*/
	public void printContentFile(String fileName) throws JposException {
		mydebug("Jpos method called: printContentFile(), arguments: "+fileName);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* queryContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String,String,String
	* @exception JposException
	*/
	public void queryContent(String fileName, String fromMarker, String toMarker) throws JposException {
		mydebug("Jpos method called: queryContent(), arguments: "+
			fileName+","+
			fromMarker+","+
			toMarker);
		
		if (deviceEnabled) {
			int codeResponse = 1;
			int index = 0;
			final int DATE = 0;
			final int NUMBER = 1;
			
			try{
				if ( (fromMarker.length() == 6) && (toMarker.length() == 6) ) {
					// The loop runs at least once because codeResponse starts at 1. It ends on 0,
					// which means no more records and is the normal end. A negative value also
					// ends it and is turned into an exception below.
					while (codeResponse > 0 ) {
						codeResponse = getFileByDateNumber (fileName, fromMarker, toMarker, index, DATE);
						index++;
					}
				} else {
					if ( (fromMarker.length() == 10) && (toMarker.length() == 10) ) {
						while (codeResponse > 0 ) {
							codeResponse = getFileByDateNumber (fileName, fromMarker, toMarker, index, NUMBER);
							index++;
						}
					} else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
				}
				if (codeResponse < 0) {
					if (codeResponse == -2) {
						mydebug("Jpos Exception: JPOS_E_EXISTS");
						throw new JposException(JposConst.JPOS_E_EXISTS);
					}
					else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
				}
			} catch (JposException e) {
				throw e;
			} catch (Exception e) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			} finally {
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
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* resumePrintContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException   Illegal
	*/
	public void resumePrintContent() throws JposException {
		mydebug("Jpos method called: resumePrintContent()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* resumeQueryContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException   Illegal
	*/
	public void resumeQueryContent() throws JposException {
		mydebug("Jpos method called: resumeQueryContent()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* retrieveCurrentMarker is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param int,String[]
	* @exception JposException   Illegal
	*/
	public void retrieveCurrentMarker(int markerType, String[] marker) throws JposException {
		mydebug("Jpos method called: retrieveCurrentMarker()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* retrieveMarker is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param int,int,int,String[]
	* @exception JposException   Illegal
	*/
	public void retrieveMarker(int markerType, int sessionNumber, int documentNumber, String[] marker) throws JposException {
		mydebug("Jpos method called: retrieveMarker()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* retrieveMarkerByDateTime is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param int,String,String,String[]
	* @exception JposException
	*/
	public void retrieveMarkerByDateTime(int markerType, String dateTime, String markerNumber, String[] marker) throws JposException {
		mydebug("Jpos method called: retrieveMarkerByDateTime()");
		
		if( deviceEnabled ) {
			if( capRetrieveMarkerByDateTime ) {
				try{
					// Any failure in this block ends as JPOS_E_ILLEGAL through the handler below.
					// This includes a null dateTime and a null or empty marker array.
					if ( dateTime.length() != 14 ) {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
					else {
						// dateTime is YYYYMMDDhhmmss, the marker date is DDMMYY
						String strData = "";
						// Reorders YYYYMMDDhhmmss into DDMMYY by taking characters 6-7, then 4-5,
						// then 2-3. For "abcdefghijklmn" the result is "ghefcd". The century and
						// the time part are dropped.
						strData = dateTime.substring(6,8) + dateTime.substring(4,6) + dateTime.substring(2,4);
						if ( ( markerNumber == null ) || ( markerNumber.equals("") ) ) {
							// With no marker number the marker is the bare 6-character date, which
							// is the by-date form.
							marker[0] = strData;
						}
						else {
							// A marker number must be exactly 4 characters. Prefixed to the
							// 6-character date it gives the 10-character marker that printContent
							// and queryContent treat as a by-number range. No digit check is made.
							if ( markerNumber.length() != 4) {
								mydebug("Jpos Exception: JPOS_E_ILLEGAL");
								throw new JposException(JposConst.JPOS_E_ILLEGAL);
							}
							else {
								String strNum = "";
								strNum = markerNumber;
								marker[0] = strNum + strData;
							}
						}
					}
				}
				catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			}
			else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* retrieveMarkersDateTime is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @param String,String[]
	* @exception JposException   Illegal
	*/
	public void retrieveMarkersDateTime(String marker, String[] dateTime) throws JposException {
		mydebug("Jpos method called: retrieveMarkersDateTime()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* suspendPrintContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException   Illegal
	*/
	public void suspendPrintContent() throws JposException {
		mydebug("Jpos method called: suspendPrintContent()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	* suspendQueryContent is a JavaPOS method
	* jpos.services.ElectronicJournalService111
	*
	* @exception JposException   Illegal
	*/
	public void suspendQueryContent() throws JposException {
		mydebug("Jpos method called: suspendQueryContent()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	 * It returns the information brought by the GetStatus() of epsonCashUtil2
	 *
	 * @param stato - Electronic Journal status
	 * @param utilizzo - used percentage
	 * @param numero - number parcels
	 * @param capacita - Electronic Journal capacity
	 */
	public int getEJStatus(String [] stato, String [] utilizzo, String [] numero, String [] capacita) {
		mydebug("Internal method called: getEJStatus()");
		int err = -1;
		String strResponse = epsonCashUtil2.GetStatus();
		mydebug("Internal method called: getEJStatus() : strResponse = " + strResponse);
		try {
			// An empty response, or any length other than 7, returns -1 and leaves the output
			// arrays untouched.
			if(strResponse.equals(""))
				return err;
			else {
				if(strResponse.length() != 7) 
					return err;
				else {
					// The 7-character response is laid out as follows: position 0 is the status
					// digit, 1-2 the used percentage, 3-4 the value returned as the medium ID, and
					// 5 the capacity code. Position 6 is not read.
					stato[0] = strResponse.substring(0,1);
					utilizzo[0] = strResponse.substring(1,3);
					numero[0] = strResponse.substring(3,5);
					String strC = strResponse.substring(5,6);
					// A non-digit capacity code throws and -1 is returned. By then stato, utilizzo
					// and numero have already been written, so callers must ignore the arrays
					// whenever the result is negative.
					int iC = Integer.parseInt(strC);
					
					// Codes 0 to 8 double from 16 up to 4096. Codes 8 and 9 both give 4096.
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
			}
		} catch(Exception e) {
			return err;
		}
	}
	
	/**
	* It returns the Electronic Journal status digit brought by the GetStatusThread() of epsonCashUtil2,
	* or -1 on an invalid response
	*/
	public int getEJStatusThread() {
		mydebug("Internal method called: getEJStatusThread()");
		int err = -1;
		String strResponse = epsonCashUtil2.GetStatusThread();
		mydebug("getEJStatusThread() - strResponse: " + strResponse);
		try {
			if(strResponse.equals("")) {
				return err;
			} else {
					if (strResponse.length() != 7) {
						return err;
					} else {
						String strS="";
						strS = strResponse.substring(0,1);
						// Only the status digit is used. A non-digit first character throws and
						// gives -1, so a successful result is always 0 to 9.
						int iS=Integer.parseInt(strS);
						return iS;
					}
			}
		}catch (Exception e) {
			return err;
		}
	}
	
	/**
	* Appends one Electronic Journal record to the query file.
	* Returns 1 when a record was written, 0 when there are no more records,
	* -2 when the file already exists and -1 on any other error.
	*
	* @param fileName
	* @param fromMarker
	* @param toMarker
	* @param index - 0 for the first record, creates the file
	* @param type - 0 by date, 1 by number
	*/
	public int getFileByDateNumber(String fileName, String fromMarker, String toMarker, int index, int type) {
		int codeResponse = 1;
		String strResponse = "";
		
		// Only the first call creates the output file. Later calls append to the stream opened
		// here, so a sequence must always start with index 0.
		if( index == 0 ) {
			if (fileName == null) {fileName = "";}
			// A null or empty file name returns -1, which queryContent reports as JPOS_E_ILLEGAL.
			if (fileName == "") {
				codeResponse = -1;
				return codeResponse;
			}
			else {
				try {
					File ejFile = new File(fileName);
					// An existing file is never overwritten or appended to. -2 is returned and
					// queryContent turns it into JPOS_E_EXISTS.
					if ( ejFile.exists() ) {
						codeResponse = -2;
						return codeResponse;
					}
					else {
						ejQuery = new FileOutputStream(fileName,true);
						ejQuery.flush();
					}
				}
				catch (Exception e) {
					codeResponse = -1;
					return codeResponse;
				}
			}
		} else {
			// The native query only ever receives 0 (first record) or 1 (next record). Any later
			// index from queryContent is collapsed to 1, so the running count is never passed on.
			index = 1;
		}
		byte[] newBytes1  = new byte[fromMarker.length()];
		newBytes1 = changeCodePage(trueCodePage,fromMarker);
		byte[] newBytes2  = new byte[toMarker.length()];
		newBytes2 = changeCodePage(trueCodePage,toMarker);
		
		if( type == 0 ) {
			try {
				byte[] test = epsonCashUtil2.QueryContentByDate (newBytes1, newBytes2, index);
				// The record is decoded with trueCodePage and re-encoded with the same code page
				// when written.
				strResponse = new String(test,trueCodePage);
			} catch (Exception e) {
				strResponse = "err";
			}
		} else {
			if( type == 1 ) {
				try {
					byte[] test = epsonCashUtil2.QueryContentByNumber (newBytes1, newBytes2, index);
					strResponse = new String(test,trueCodePage);
				} catch (Exception e) {
					strResponse = "err";
				}
			} else {
				// Any type other than 0 or 1 is treated as a failed read and gives -1.
				strResponse = "err";
			}
		}
		// An empty response means the range is exhausted, which is the normal end of a query.
		if( strResponse.equals("") ) {
			codeResponse = 0;
		} else {
			// A valid record is exactly 54 characters. Anything else, including the "err"
			// placeholder set when the native call or decoding fails, yields -1. That stops the
			// loop in queryContent with JPOS_E_ILLEGAL.
			if( strResponse.length() == 54 ) {
				codeResponse = 1;
				try {
					// Each record is written on its own line, ending in CRLF.
					strResponse += "\r\n";
					ejQuery.write(strResponse.getBytes(trueCodePage));
					ejQuery.flush();
				} catch (Exception e) {
					codeResponse = -1;
					return codeResponse;
				}
			} else {
				codeResponse = -1;
			}
		}
		return codeResponse;
	}
}
