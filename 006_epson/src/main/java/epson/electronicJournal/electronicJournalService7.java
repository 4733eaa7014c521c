/*
 * Serves a JavaPOS electronic journal device by turning service calls into static driver calls and
 * parsing fixed-width status strings. open() loads configuration and defaults.
 * setDeviceEnabled(true) opens the driver, reads the initial state digit and starts a polling
 * thread. Disabling, release() or close() close the driver and clear the flag that stops the
 * poller. Medium queries each fetch a seven-character status string; printing and querying content
 * take six-character date markers or ten-character number markers encoded in the configured code
 * page. ejStatus, readerStatus and the event queue are shared between caller threads and the
 * poller.
 */
package epson.electronicJournal;

import epson.DeviceService;
import epson.epsonCashUtil7;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jpos.ElectronicJournalConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.ElectronicJournalService111;
import jpos.services.EventCallbacks;

/**
 * Keeps capability flags fixed at open(), the last decoded medium status in ejStatus, and
 * per-instance debug and query output streams. Most public methods first write a line through
 * mydebug, which does nothing unless a debug file was opened.
 */
public class electronicJournalService7 extends DeviceService implements
		        ElectronicJournalService111 {

	/**
	 * Reset by defineDefaultValue() on every open(). No setter changes them, because each setter
	 * in this class throws JPOS_E_ILLEGAL.
	 */
	private boolean asyncMode;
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
	 * The medium fields hold the last value parsed by their getters. Each getter reads the device
	 * again rather than returning the cached value.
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
	 * Copied into readerStatus when the device is enabled, so false means the poller exits on its
	 * first check. Defaults to true and can be overridden by the pollStatus entry property.
	 */
	private boolean pollStatus = true;

	/**
	 * Loop condition of the polling thread. It is volatile so that a false written by
	 * setDeviceEnabled(false), release() or open() is seen by the poller on its next cycle.
	 */
	private volatile boolean readerStatus;

	private boolean overridePrinter = false;

	/**
	 * sigfos is the debug log stream, opened lazily by the first mydebug call and closed by
	 * close(). ejQuery is the query output file, open only during one queryContent call.
	 */
	protected FileOutputStream sigfos = null;
	protected FileOutputStream ejQuery = null;
	/**
	 * debugfileopen records that an open attempt was made, even a failed one, so debugopen runs at
	 * most once per open/close cycle. isdebug says whether lines are actually written.
	 */
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;
	String debugfilename = "";
	/**
	 * Raw and parsed maximum log size. Logging starts only if the existing file is shorter than
	 * ldebuglength, so the default 0 keeps logging off.
	 */
	String debugfilelength = "0";
	long ldebuglength = 0L;

	/**
	 * Current poller thread. A poller keeps running only while it is the one referenced here, so
	 * replacing it on re-enable makes an older one exit on its next cycle.
	 */
	private volatile eventsStateUpdateHandler eSU;  // thread per la gestione degli stati

	/**
	 * Last decoded status, an EJ_SUE_* constant. setDeviceEnabled and the poller write it, and the
	 * poller compares against it to decide whether a change event is due.
	 */
	private volatile int ejStatus = 0;
	/**
	 * Lo stato e' monotorato su elettronicJournalService7.ejStatus
	 */

	private epsonCashUtil7 _cDU;

	/**
	 * Queue for StatusUpdateEvent objects, cleared each time the device
	 * is enabled.
	 */
	private Vector eventsStatusUpdateQueue = null;
	
	/**
	 * Code page usata per convertire i marker e il contenuto dell'EJ.
	 */
	private String trueCodePage = "";

	/**
	 * Written into the header line of each debug session.
	 */
	private String driverVersion = "V49";
	
	
	
	
	/**
	 * Costruttore
	 */
	public electronicJournalService7() {
		// The queue and helper exist before open(); the queue is cleared again on each enable.
		eventsStatusUpdateQueue = new Vector();
		_cDU = new epsonCashUtil7();
	}
	
	
	
	// Decodifica della lettura dello stato della stampante
private int decodeEjResponse(int codeResponse){
		
		// Maps the state digits 0 to 6 to a status-update constant: 1 gives near full, 5 full, 6
		// removed, and 0, 2, 3 and 4 inserted. Any other value, including the -1 returned for an
		// unreadable status, falls to default and returns the current ejStatus, so a failed read
		// never looks like a change.
		int stateDecod = ejStatus; 
		
		switch (codeResponse) {
			case 0:
				stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED;  
				break;
			case 1:
				stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_NEAR_FULL;  
				break;
			case 2:
				stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED;
				break;
			case 3:
				stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED;
				break;
			case 4:
				stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED;
				break;
			case 5:
				stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_FULL;
				break;
			case 6:  
				stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_REMOVED;
				break;
				
			default:
				break;
		}
        
		return stateDecod;
	}



	/* Definisco i valori di default dei parametri DeviceControl*/
	private void defineDefaultValue() {
	
			// Called from open() after super.open, so each open starts from these values.
			// capPrintContent and capRetrieveMarkerByDateTime gate printContent and
			// retrieveMarkerByDateTime. pollStatus is set true here before the pollStatus property
			// may override it.
			asyncMode = false;
			capAddMarker = false;
			capCompareFirmwareVersion = false;
			capErasableMedium = false;
			capInitializeMedium = true;
			capMediumIsAvailable = true;
			capPowerReporting = JposConst.JPOS_PR_NONE;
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
			powerNotify = JposConst.JPOS_PN_DISABLED;
			powerState = JposConst.JPOS_PS_UNKNOWN;
			station = 1;	
			storageEnabled = true;
			suspended = false;
			waterMark = false;
			pollStatus = true;
	}


	/**
	 * Encodes oldStr in newCP. If the code page name is not supported, an
	 * IllegalArgumentException is thrown. A null oldStr throws
	 * NullPointerException before the try.
	 */
	private byte[] changeCodePage(String newCP,String oldStr){
		
		// getBytes replaces the preallocated array. An unknown code page name surfaces as
		// IllegalArgumentException, which printContent and queryContent catch and report as
		// JPOS_E_ILLEGAL.
		byte[] newBytes = new byte[oldStr.length()];
		try{
			newBytes = oldStr.getBytes(newCP);
		}catch(Exception e){
			throw new IllegalArgumentException(e.toString());
			
		}
		return newBytes;
		
		
	}

	

	// Ottengo l'errore tipico da segnalare attraverso le eccezioni
private int getCodeError(int codeResponse){
		
		// Driver failures are negative, so the code is negated first. For example, -2 becomes 2
		// and maps to JPOS_E_OFFLINE, and -4 maps to JPOS_E_TIMEOUT. Any value outside 1 to 5,
		// such as -12, keeps the JPOS_E_ILLEGAL default.
		int codeErrorResponse = -codeResponse;
		int codeError = JposConst.JPOS_E_ILLEGAL; 
		
		switch(codeErrorResponse){
		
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
	

	// inizializzazione della stampa.
private int electronicJournalInit() throws JposException{
		
		// Uses the port and serial settings inherited from the base service, and the last argument
		// is passed as 0. A negative result makes setDeviceEnabled throw JPOS_E_NOSERVICE.
		int codeResponse = -1;

		int notused = 0;
		codeResponse = epsonCashUtil7.OpenElectronicJournalDriver(port, baudrate, parity, databit, stopbit, notused);
		
		return codeResponse;
	
	}

	// scrive in un file opportuno le stringhe che riceve in input (solo se si abilita isdebug)
private void mydebug(String debugstring) {

		// Opens the log on the first call after open() or construction. open() makes its first
		// call only after reading debugFileName and debugFileLength, so the file decision uses the
		// configured values.
		String dispdebugstr = "";

		if (!debugfileopen) {
			debugopen();
			debugfileopen = true;
		}

		if (isdebug) {
			try {

				String data =""; 
				Calendar cal = Calendar.getInstance();
				
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));	
				String minute = String.valueOf(cal.get(Calendar.MINUTE));	
				String second = String.valueOf(cal.get(Calendar.SECOND));
				
				// Zero-pads each field to two digits, so hour 9 is written as 09.
				if(hour.length() == 1) hour = "0"+hour;
				if(minute.length() == 1) minute = "0"+minute;
				if(second.length() == 1) second = "0"+second;
				
				data = hour+":"+minute+":"+second;

				
				String tofilestring = data + " - " + debugstring + "-";

				dispdebugstr = dispdebugstr + tofilestring;
				tofilestring = tofilestring + "\r\n";
				// Uses the platform default charset and flushes each line so it reaches the file
				// at once.
				sigfos.write(tofilestring.getBytes());
				sigfos.flush();

			} catch (IOException e) {
				// Write failures go to standard output and never reach the JavaPOS caller.
				System.out.println("Exception in mydebug(): " + e);
			}
		}
	}

	// esegue l'apertura del file di debug
private void debugopen() {
		// Appends a header with driverVersion and the current time. Logging is enabled only when a
		// name is set and the existing file is shorter than ldebuglength. For example, with a
		// limit of 1000000 and a 1200000-byte file, nothing is written this session. An I/O
		// failure also leaves logging off.
		try {
			if (debugfilename != "") {
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();
				if (lenFile < ldebuglength) {
					Date data = new Date();
					sigfos = new FileOutputStream(debugfilename, true);
					String tofilestring = "---------------- " + driverVersion
							+ " - " + data + " " + "----------------" + "\r\n";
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




//PROPRIETA'

	/**
	 * AutoDisable non supportato
	 */
	public boolean getAutoDisable() throws JposException {
		// Unsupported members log the call and throw JPOS_E_ILLEGAL without checking the device
		// state. The same pattern recurs in the other unsupported getters, setters and methods
		// below.
		mydebug("Jpos method called: getAutoDisable()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}
	public void setAutoDisable(boolean autoDisable) throws JposException {
		mydebug("Jpos method called: setAutoDisable()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Ottiene se compareFirmwareVersion e' supportato
	 */
	public boolean getCapCompareFirmwareVersion() throws JposException {
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		return capCompareFirmwareVersion;
	}

	/**
	 * Ottiene la capability per power reporting 
	 */
	public int getCapPowerReporting() throws JposException {
		mydebug("Jpos method called: getCapPowerReporting()");
		return capPowerReporting;
	}

	/**
	 * Ottiene la capacita' di avere statistiche.
	 */
	public boolean getCapStatisticsReporting() throws JposException {
		mydebug("Jpos method called: getCapStatisticsReporting()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Ottiene la capacita' di UpdateFirmware
	 */
	public boolean getCapUpdateFirmware() throws JposException {
		mydebug("Jpos method called: getCapUpdateFirmware()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Ottiene la capacita' di UpdateStatistics,
	 */
	public boolean getCapUpdateStatistics() throws JposException {
		mydebug("Jpos method called: getCapUpdateStatistics()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Ottiene del Testo descrittico da parte del device
	 */
	public String getCheckHealthText() throws JposException {
		mydebug("Jpos method called: getCheckHealthText()");
        
		if (deviceEnabled) {

			// The text comes from the driver on each call and is also stored in the inherited
			// checkHealthText field.
			checkHealthText = epsonCashUtil7.GetCheckHealthText();

			
			return checkHealthText;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Ottiene il count dei dati.
	 */
	public int getDataCount() throws JposException {
		mydebug("Jpos method called: getDataCount()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Se l'evento deve partire quando arrivano i dati
	 */
	public boolean getDataEventEnabled() throws JposException {
		mydebug("Jpos method called: getDataEventEnabled()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}
	public void setDataEventEnabled(boolean dataEventEnabled)
			throws JposException {
		mydebug("Jpos method called: setDataEventEnabled()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Abilita/Disabilita il device
	 */
	public void setDeviceEnabled(boolean flag) throws JposException {
		mydebug("Jpos method called: setDeviceEnabled(), arguments: "
				+ flag);

		// Acts only on a change of state. Enabling an enabled device, or disabling a disabled one,
		// just reassigns deviceEnabled.
		if (flag == true && deviceEnabled == false) {
			
			// Drops events left from a previous enabled session so they are never delivered now.
			eventsStatusUpdateQueue.clear();
			mydebug("Prima di electronicJournalInit()");
			int codeResponse = electronicJournalInit();
			mydebug("Dopo di electronicJournalInit() - codeResponse: "+codeResponse);
			// On failure the exception leaves deviceEnabled false and no poller is started.
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_NOSERVICE");
				throw new JposException(JposConst.JPOS_E_NOSERVICE);
			}
			
			// Verifica dello stato iniziale dell'EJ
			mydebug("Prima di getEJStatusThread()");
			// A -1 from an unreadable status decodes to the current ejStatus, so the value set by
			// open() stays.
			codeResponse = getEJStatusThread();
			
			mydebug("Dopo di getEJStatusThread() - codeResponse: "+codeResponse);
			
			// Decodifica la risposta ottenuta
			ejStatus = decodeEjResponse(codeResponse);
			
			mydebug("In setDeviceEnabled() - ejStatus: "+ejStatus);
			
			// readerStatus must be set before start() so the new thread's first loop check sees
			// it. When pollStatus is false the thread exits at once and no status events are
			// produced.
			eSU = new eventsStateUpdateHandler(this);
			readerStatus = pollStatus;
			mydebug("In setDeviceEnabled() - readerStatus: "+readerStatus);
			eSU.start();

		} else if (flag == false && deviceEnabled == true) {

			// The poller is not stopped directly here. readerStatus is cleared below, and the
			// thread leaves its loop after its current sleep.
			epsonCashUtil7.CloseElectronicJournalDriver();
		}

		deviceEnabled = flag;

		if (deviceEnabled == false) {
			readerStatus = false;
		}
		mydebug("In setDeviceEnabled() - FINE ");
	}

	
	/**
	 * ritorna l'ID dell'output (non supportato)
	 */
	public int getOutputID() throws JposException {
		mydebug("Jpos method called: getOutputID()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * ritorna il tipo di notifica del power
	 */
	public int getPowerNotify() throws JposException {
		mydebug("Jpos method called: getPowerNotify()");
		return powerNotify;
	}
	public void setPowerNotify(int powerNotify) throws JposException {
		mydebug("Jpos method called: setPowerNotify()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	
	/**
	 * ritorna il power state
	 */
	public int getPowerState() throws JposException {
		mydebug("Jpos method called: getPowerState()");
		return powerState;
	}

	/**
	 * ritorna se e' attivo il modo sincrono o associncrono
	 */
	public boolean getAsyncMode() throws JposException {
		mydebug("Jpos method called: getAsyncMode()");
		return asyncMode;
	}
	public void setAsyncMode(boolean asyncMode) throws JposException {
		mydebug("Jpos method called: setAsyncMode()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}
	
	

	/**
	 * ritorna se addMarker e' supportato
	 */
	public boolean getCapAddMarker() throws JposException {
		mydebug("Jpos method called: getCapAddMarker()");
		return capAddMarker;
	}
	
	
	/**
	 * indica se puo' essre cancellato il medium
	 */
	public boolean getCapErasableMedium() throws JposException {
		mydebug("Jpos method called: getCapErasableMedium()");
		return capErasableMedium;
	}

	/**
	 * indica se puo' essre inizializzato il medium
	 */
	public boolean getCapInitializeMedium() throws JposException {
		mydebug("Jpos method called: getCapInitializeMedium()");
		return capInitializeMedium;
	}

	/**
	 * indica se si puo' sapere se il medium e' disponibile
	 */
	public boolean getCapMediumIsAvailable() throws JposException {
		mydebug("Jpos method called: getCapMediumIsAvailable()");
		return capMediumIsAvailable;
	}

	/**
	 * indica se riesco a stampare la copia
	 */
	public boolean getCapPrintContent() throws JposException {
		mydebug("Jpos method called: getCapPrintContent()");
		return capPrintContent;
	}

	/**
	 * indica se posso stampare da un file
	 */
	public boolean getCapPrintContentFile() throws JposException {
		mydebug("Jpos method called: getCapPrintContentFile()");
		return capPrintContentFile;
	}

	/**
	 * indica se posso recuperare il marker corrente
	 */
	public boolean getCapRetrieveCurrentMarker() throws JposException {
		mydebug("Jpos method called: getCapRetrieveCurrentMarker()");
		return capRetrieveCurrentMarker;
	}
	
	
	/**
	 * indica se posso recuperare il marker
	 */
	public boolean getCapRetrieveMarker() throws JposException {
		mydebug("Jpos method called: getCapRetrieveMarker()");
		return capRetrieveMarker;
	}

	/**
	 * indica se posso recuperare il marker per data e ora
	 */
	public boolean getCapRetrieveMarkerByDateTime() throws JposException {
		mydebug("Jpos method called: getCapRetrieveMarkerByDateTime()");
		return capRetrieveMarkerByDateTime;
	}

	/**
	 * indica se posso recuperare data e ora di un marker
	 */
	
	public boolean getCapRetrieveMarkersDateTime() throws JposException {
		mydebug("Jpos method called: getCapRetrieveMarkersDateTime()");
		return capRetrieveMarkersDateTime;
	}

	/**
	 * indica Details of the medium stations
	 */
	public int getCapStation() throws JposException {
		mydebug("Jpos method called: getCapStation()");
		return capStation;
	}

	/**
	 * indica se posso abilitare lo storage
	 */
	public boolean getCapStorageEnabled() throws JposException {
		mydebug("Jpos method called: getCapStorageEnabled()");
		return capStorageEnabled;
	}

	/**
	 * indica se posso sospendere i dati da stampare
	 */
	public boolean getCapSuspendPrintContent() throws JposException {
		mydebug("Jpos method called: getCapSuspendPrintContent()");
		return capSuspendPrintContent;
	}

	/**
	 * sospendere i dati da query
	 */
	public boolean getCapSuspendQueryContent() throws JposException {
		mydebug("Jpos method called: getCapSuspendQueryContent()");
		return capSuspendQueryContent;
	}

	/**
	 * indica se posso disegnare watermark
	 */
	public boolean getCapWaterMark() throws JposException {
		mydebug("Jpos method called: getCapWaterMark()");
		return capWaterMark;
	}



	/**
	 * indica se il device puo' segnalare lo stato quando e' idle
	 */
	public boolean getFlagWhenIdle() throws JposException {
		mydebug("Jpos method called: getFlagWhenIdle()");
		return flagWhenIdle;
	}
	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		mydebug("Jpos method called: setFlagWhenIdle()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Ottiene il free space dei medium
	 */
	public long getMediumFreeSpace() throws JposException {
			// All four medium getters follow the same order: they check enablement, make one
			// status read, parse the fields, and turn any parse failure into JPOS_E_ILLEGAL.
			mydebug("Jpos method called: getMediumFreeSpace()");
		
		if (deviceEnabled) {
			
			String[] stato = new String [1];
			stato[0] = "";
			String[] utilizzo = new String [1];
			utilizzo[0] = "";
			String[] numero = new String [1];
			numero[0] = "";
			String[] capacita = new String [1];
			capacita[0] = "";

			// Fills the four one-element arrays from a single status read; each medium getter
			// issues its own read.
			int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
		
			if (codeResponse >= 0) {

				try {
					long lC = Long.parseLong(capacita[0]);
					long lU = Long.parseLong(utilizzo[0]);
					
					// Free space is capacity × 1000000 × (100 − usage) / 100, with usage read as a
					// percentage. For example, capacity code 3 gives "128" and usage "25" gives
					// 128 × 1000000 × 75 / 100 = 96000000.
					long lR = 100 - lU;
					
					mediumFreeSpace = (lC * 1000000 * lR) / 100;
					return mediumFreeSpace;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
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
	 * Ottiene il medium ID
	 */
	public String getMediumID() throws JposException {
		
		mydebug("Jpos method called: getMediumID()");
			if (deviceEnabled) {
				String[] stato = new String [1];
				stato[0] = "";
				String[] utilizzo = new String [1];
				utilizzo[0] = "";
				String[] numero = new String [1];
				numero[0] = "";
				String[] capacita = new String [1];
				capacita[0] = "";
				
				int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
			
				if (codeResponse >= 0) {

					// The ID is the two characters at positions 3 and 4 of the status string, kept
					// as text with any leading zero.
					mediumID = numero[0];

					return mediumID;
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
	* indica se i medium sono disponibili
	 */
	public boolean getMediumIsAvailable() throws JposException {
		mydebug("Jpos method called: getMediumIsAvailable()");

		if (deviceEnabled) {


			String[] stato = new String [1];
			stato[0] = "";
			String[] utilizzo = new String [1];
			utilizzo[0] = "";
			String[] numero = new String [1];
			numero[0] = "";
			String[] capacita = new String [1];
			capacita[0] = "";
			
			int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
		
			if (codeResponse >= 0) {

				try {
				
					// Digits 0 to 4 mean available, and 5 or 6 mean unavailable. Digits 7 to 9
					// match no case and return the value cached by the previous call, which is
					// false right after open(). A non-digit throws JPOS_E_ILLEGAL through the
					// catch.
					int iS = Integer.parseInt(stato[0]);
					
					switch(iS) {
						case 0:		mediumIsAvailable = true;
									break;
						case 1:		mediumIsAvailable = true;
									break;
						case 2:		mediumIsAvailable = true;
									break;
						case 3:		mediumIsAvailable = true;
									break;
						case 4:		mediumIsAvailable = true;
									break;
						case 5:		mediumIsAvailable = false;
									break;
						case 6:		mediumIsAvailable = false;
									break;
						
					}
					
					return mediumIsAvailable;
				} catch (Exception e) {

					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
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
	 * ritorna il medium size in bytes 
	 */
	public long getMediumSize() throws JposException {
		mydebug("Jpos method called: getMediumSize()");

		if (deviceEnabled) {
			
			
			String[] stato = new String [1];
			stato[0] = "";
			String[] utilizzo = new String [1];
			utilizzo[0] = "";
			String[] numero = new String [1];
			numero[0] = "";
			String[] capacita = new String [1];
			// Preset to "0". getEJStatus overwrites it for every capacity digit 0 to 9 and
			// otherwise returns an error.
			capacita[0] = "0";
			
			int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
		
			if (codeResponse >= 0) {

				try {
					
					long lC = 0;
					lC = Long.parseLong(capacita[0]);

					// Capacity is scaled by 1000000, so code 5 gives "512" and a size of
					// 512000000.
					mediumSize = lC * 1000000;

					return mediumSize;
				} catch (Exception e) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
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
	 * ritorna la station corrente
	 */
	public int getStation() throws JposException {
		mydebug("Jpos method called: getStation()");
		return station;
	}
	public void setStation(int station) throws JposException {
		mydebug("Jpos method called: setStation()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * ritorna lo storage enabled
	 */
	public boolean getStorageEnabled() throws JposException {
		mydebug("Jpos method called: getStorageEnabled()");
		// Storage is always reported enabled, but only while the device is enabled.
		if (deviceEnabled) {
			return storageEnabled;
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	public void setStorageEnabled(boolean storageEnabled) throws JposException {
		mydebug("Jpos method called: setStorageEnabled()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * ritorna se e' in stato di suspend
	 */
	public boolean getSuspended() throws JposException {
		mydebug("Jpos method called: getSuspended()");
		return suspended;
	}

	/**
	 * ottiene il watermark utilizzato 
	 */
	
	public boolean getWaterMark() throws JposException {
		mydebug("Jpos method called: getWaterMark()");
		return waterMark;
	}
	public void setWaterMark(boolean waterMark) throws JposException {
		mydebug("Jpos method called: setWaterMark()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	
	
//METODO

	/**
	 * Apre il device
	 */	
	public void open(String logicalName, EventCallbacks callbacks)
			throws JposException {

		// super.open runs first. The properties are then read from jposEntry, each in its own try,
		// so a missing or mistyped entry keeps the current value instead of failing open().
		super.open(logicalName, callbacks);
		Boolean pollStatusValue = null;

		// Ok, Save the open paramiters
		eventCallbacks = callbacks;

		// Set to to the open state
		state = JposConst.JPOS_S_IDLE;

		// Default values.
		defineDefaultValue();

		// Get the codepage for EJ.
        try{
      		trueCodePage = (String) jposEntry.getPropertyValue("printerCodePage");
      		// An absent or empty printerCodePage falls back to Cp437, the encoding used for all
      		// marker and content conversions.
      		if(trueCodePage == null || trueCodePage.equals("")  )trueCodePage = "Cp437";   		
        } catch (Exception e) {  
        }   		

        // Get the debug file.
        try{
        	debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
        	if(debugfilename == null ) debugfilename = "";
        } catch (Exception e) {  

        }   		

        // Get the maximum debug file lenght.
        try{
        	debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
        	if(debugfilelength == null ) debugfilelength = "0";  
        	
            // A missing or non-numeric length ends at 0, which keeps debug logging off.
            ldebuglength = Long.parseLong(debugfilelength);
        } catch (Exception e) { 
            ldebuglength = 0;
        }   		
 
        // Get the value of flag pollstatus.
        try{
        	pollStatusValue = (Boolean) jposEntry.getPropertyValue("pollStatus");
        	// A missing entry makes pollStatusValue null, and a non-Boolean value fails the cast.
        	// Both are swallowed, leaving the true set by defineDefaultValue.
        	pollStatus = pollStatusValue.booleanValue();     
            
        } catch (Exception e) {  
        	
        }   		


		// First debug write of the session, placed after the debug properties are loaded so that
		// debugopen sees them.
		mydebug("Jpos method called: open(), arguments: " + logicalName
				+ "," + callbacks);

		// Readerstatus for reading the errorcodes.
		readerStatus = false;
		
		// Assumed until setDeviceEnabled reads the real state digit.
		ejStatus = ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED;
		
	}

	/**
	 * Chiude il device
	 */
	public void close() throws JposException {
		mydebug("Jpos method called: close()");
		// A claimed device is released, which also closes the driver and stops the poller.
		// Otherwise an enabled device is disabled through setDeviceEnabled.
		if (claimed) {
			release();
		} else if (deviceEnabled) {
			setDeviceEnabled(false);
		}
		state = JposConst.JPOS_S_CLOSED;
		super.close();

		// Closing the log and clearing both debug flags lets the next open() reopen the file with
		// fresh settings.
		try {
			if (sigfos != null)
				sigfos.close();
		} catch (IOException e) {}
		sigfos = null;
		isdebug = false;
		debugfileopen = false;
	}

	/**
	 * richiedo l'occupazione.
	 */
	public void claim(int timeout) throws JposException {
		mydebug("Jpos method called: claim(), arguments: "	+ timeout);
		// Claiming only sets the flag. The timeout is logged but not used, and the device is not
		// contacted.
		claimed = true;
	}

	/**
	 * rilascio il device
	 */	
	public void release() throws JposException {
		mydebug("Jpos method called: release()");
		// Clears deviceEnabled directly rather than through setDeviceEnabled, then closes the
		// driver itself; clearing readerStatus stops the poller after its current sleep.
		if (claimed) {

			readerStatus = false;
			claimed = false;
			if (deviceEnabled) {
				deviceEnabled = false;
				epsonCashUtil7.CloseElectronicJournalDriver();
			}
		}
	}

	/**
	 * verifica lo stato del device.
	 */	
	public void checkHealth(int level) throws JposException {
				
		mydebug("Jpos method called: checkHealth(), arguments: " + level);

		if (deviceEnabled) {
			// Any negative driver result becomes JPOS_E_ILLEGAL whatever the level. The result
			// text is read later through getCheckHealthText.
			int codeResponse = epsonCashUtil7.CheckHealth(level);
	
			if (codeResponse < 0) {
	
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
			else {
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);
			}
	}

	/**
	 * pulisco l'input buffer (non supportato)
	 */
	public void clearInput() throws JposException {
		mydebug("Jpos method called: clearInput()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * pulisco l'output buffer (non supportato)
	 */
	public void clearOutput() throws JposException {
		mydebug("Jpos method called: clearOutput()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * directIO (non supportato)
	 */
	public void directIO(int command, int[] data, Object object)
			throws JposException {
		// data[0] is read for the log first, so a null or empty array throws NullPointerException
		// or ArrayIndexOutOfBoundsException before the JposException.
		mydebug("Jpos method called: directIO(), arguments: " + command
				        + "," + data[0]);
		{

			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Confronto della versione del firmware.
	 */
	public void compareFirmwareVersion(String firmwareFileName, int[] result)
			throws JposException {
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: "
				+ firmwareFileName);
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Questo azzera le statistics.
	 */
	public void resetStatistics(String statisticsBuffer) throws JposException {

		mydebug("Jpos method called: resetStatistics(), arguments: "
				+ statisticsBuffer);
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * retrieves statistics
	 */
	public void retrieveStatistics(String[] statisticsBuffer)
			throws JposException {
		// statisticsBuffer[0] is read for the log first, so a null or empty array throws a runtime
		// exception before the JposException.
		mydebug("Jpos method called: retrieveStatistics(), arguments: "
				+ statisticsBuffer[0]);
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Viene fatto UpdateFirmware
	 */
	public void updateFirmware(String firmwareFileName) throws JposException {
		mydebug("Jpos method called: updateFirmware(), arguments: "
				+ firmwareFileName);
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * updateStatistic
	 */
	public void updateStatistics(String statisticsBuffer) throws JposException {
		mydebug("Jpos method called: updateStatistics(), arguments: "
				+ statisticsBuffer);
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * addMarker
	 */
	public void addMarker(String marker) throws JposException {
		mydebug("Jpos method called: addMarker(), arguments: " + marker);
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");

			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * cancelPrintContent
	 */
	public void cancelPrintContent() throws JposException {
		mydebug("Jpos method called: cancelPrintContent()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	
	/**
	 * cancelQueryContent
	 */
	public void cancelQueryContent() throws JposException {
		mydebug("Jpos method called: cancelQueryContent()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * cancella il medium
	 */
	public void eraseMedium() throws JposException {
		mydebug("Jpos method called: eraseMedium()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * inizializza il medium
	 */
	public void initializeMedium(String mediumID) throws JposException {
		mydebug("Jpos method called: initializeMedium(), arguments: "
				+ mediumID);
		
		if (deviceEnabled) {

			// mediumID is only logged; the driver call takes no arguments.
			int codeResponse = epsonCashUtil7.InitializeMedium();
		
			if (codeResponse >= 0) {
			
				return;
			} else {
				// error
				int typeError = getCodeError(codeResponse);

				//Extended
				int cRes = -codeResponse;
				// Codes below -10 are reported as JPOS_E_EXTENDED, with the mapped code as the
				// extended result. Because getCodeError maps only -1 to -5, such codes carry
				// JPOS_E_ILLEGAL; for example, -12 gives (JPOS_E_EXTENDED, JPOS_E_ILLEGAL). Codes
				// -1 to -10 throw the mapped code directly.
				if(cRes > 10){
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}else{
					mydebug("Jpos Exception: "+typeError);
					throw new JposException(typeError);
				}
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * stampa il contenuto dell'EJ tra due marker
	 * Marker e' di 6 caratteri : stampa per data
	 * Marker e' di 10 caratteri : stampa per numero
	 */
	public void printContent(String fromMarker, String toMarker)
			throws JposException {
		
		mydebug("Jpos method called: printContent(), arguments: "
				+ fromMarker + "," + toMarker);
	
		if (deviceEnabled) {
			// Both markers must have the same form: two six-character date markers or two
			// ten-character number markers. The values retrieveMarkerByDateTime builds have
			// exactly these lengths.
			if(capPrintContent){
	        	int codeResponse = -1;
	        	try
	        	{   	
	        		// A null marker fails on length(). Like the JPOS_E_ILLEGAL thrown for
	        		// mismatched lengths, it is caught below and rethrown as JPOS_E_ILLEGAL.
	        		if(fromMarker.length() == 6 && toMarker.length() == 6)
	        		{   		
		          		byte [] newBytes1 = new byte[fromMarker.length()];
		          		newBytes1 = changeCodePage(trueCodePage,fromMarker);
		          		
		          		byte [] newBytes2 = new byte[toMarker.length()];
		          		newBytes2 = changeCodePage(trueCodePage,toMarker);
		          		
		        		codeResponse = epsonCashUtil7.PrintContentByDate(newBytes1, newBytes2);	
	        		}
	        		else if(fromMarker.length() == 10 && toMarker.length() == 10) 
	        		{   
		          		byte [] newBytes1 = new byte[fromMarker.length()];
		          		newBytes1 = changeCodePage(trueCodePage,fromMarker);
		          		byte [] newBytes2 = new byte[toMarker.length()];
		          		newBytes2 = changeCodePage(trueCodePage,toMarker);
		        		codeResponse = epsonCashUtil7.PrintContentByNumber(newBytes1, newBytes2);			        		
	        		}
	                else {
	        			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	        			throw new JposException(JposConst.JPOS_E_ILLEGAL);
	                }
	        	} catch (Exception e) {
	               mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
	            }	
	        	// Non-negative means success. Negative codes follow the same extended/plain split
	        	// as initializeMedium.
	        	if (codeResponse >= 0) {
	        		
	        		return;
	        	}
	        	else {
	                
	    			int typeError = getCodeError(codeResponse);

	    			//Extended
	    			int cRes = -codeResponse;
	    			if(cRes > 10){
	    				mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
	    				throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
	    			}else{
	    				mydebug("Jpos Exception: "+typeError);
	    				throw new JposException(typeError);
	    			}
	        	}
	        		               
	        }else {
	            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	         	throw new JposException(JposConst.JPOS_E_ILLEGAL);
	         }
	        		
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * printContentFile
	 */
	public void printContentFile(String fileName) throws JposException {
		mydebug("Jpos method called: printContentFile(), arguments: "
				+ fileName);
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}
	

	/**
	 * query content tra due marker 
	 */
	public void queryContent(String fileName, String fromMarker,
			String toMarker) throws JposException {

		mydebug("Jpos method called: queryContent(), arguments: "
				+ fileName + "," + fromMarker + "," + toMarker);

		
		if (deviceEnabled) {
			
        	// Starts at 1 so the loop runs at least once. Each pass fetches one line, and the loop
        	// stops at 0 (no more data) or at a negative error.
        	int codeResponse = 1;
        	// myIndex 0 tells getFileByDateNumber to create the output file; any larger value
        	// reuses the stream opened then.
        	int myIndex = 0;
        	int DATE = 0;
        	int NUMBER = 1;
        	try   	{ 
        		if(fromMarker.length() == 6 && toMarker.length() == 6) {
        			while(codeResponse > 0){    
        				codeResponse = getFileByDateNumber(fileName, fromMarker, toMarker, myIndex,  DATE);
        				myIndex ++;
        				
        			}
        		}else {
        			if(fromMarker.length() == 10 && toMarker.length() == 10) {
        				while(codeResponse > 0){  
        					codeResponse = getFileByDateNumber(fileName, fromMarker, toMarker, myIndex,  NUMBER);
            				myIndex ++;
        				}
        			}
                    else {
            			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            			throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    }
        		}
        	}
        	catch(Exception e){
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
        	}
        	finally {
        		// ejQuery is closed on every exit, including errors, so the next query starts
        		// without an open stream. A partly written file stays on disk.
        		if (ejQuery != null) {
        			try {
        				ejQuery.close();
        			} catch (IOException e) {
        			}
        			ejQuery = null;
        		}
        	}
        
        	if (codeResponse < 0) {
        		
        		// -2 means the target file existed before the query and was not touched.
        		if (codeResponse == -2) {
        			mydebug("Jpos Exception: JPOS_E_EXISTS");
        			throw new JposException(JposConst.JPOS_E_EXISTS);
            	}else{
                	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                	throw new JposException(JposConst.JPOS_E_ILLEGAL);

            	}
            }
        
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * resumePrintContent
	 */
	public void resumePrintContent() throws JposException {
		mydebug("Jpos method called: resumePrintContent()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}
	
	/**
	 * resumeQueryContent
	 */
	public void resumeQueryContent() throws JposException {
		mydebug("Jpos method called: resumeQueryContent()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * retrieveCurrentMarker
	 */
	public void retrieveCurrentMarker(int markerType, String[] marker)
			throws JposException {
		mydebug("Jpos method called: retrieveCurrentMarker()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}



	/**
	 * retrieveMarker
	 */
	public void retrieveMarker(int markerType, int sessionNumber,
			int documentNumber, String[] marker) throws JposException {
		mydebug("Jpos method called: retrieveMarker()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * retrieveMarkerByDateTime
	 */
	public void retrieveMarkerByDateTime(int markerType, String dateTime,
			String markerNumber, String[] marker) throws JposException {
		mydebug("Jpos method called: retrieveMarkerByDateTime()");
			
		if (deviceEnabled) {
			if (capRetrieveMarkerByDateTime) 
			{
				try{
					// Expects YYYYMMDDhhmmss. The time part is dropped and day, month and
					// two-digit year are reordered to DDMMYY, the six-character date marker that
					// printContent and queryContent accept.
					if(dateTime.length() != 14){
		    			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		    			throw new JposException(JposConst.JPOS_E_ILLEGAL);	
		        	}
					String strData = "";
					// da YYYYMMDDhhmmss a DDMMYY
					strData = dateTime.substring(6,8) + dateTime.substring(4,6) + dateTime.substring(2,4);
					// With no markerNumber the marker is the date alone. A four-character number
					// is prefixed to give the ten-character number marker, and any other length is
					// rejected. A null marker array fails here and is reported as JPOS_E_ILLEGAL.
					if(markerNumber == null || markerNumber.equals("")){
						marker[0] = strData;
					}else{
						if(markerNumber.length() == 4){
							String strNum = "";
							strNum = markerNumber;
							marker[0] = strNum + strData;
						}else{
			    			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			    			throw new JposException(JposConst.JPOS_E_ILLEGAL);	
						}
					}
					return;
				}catch(Exception e){
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	    			throw new JposException(JposConst.JPOS_E_ILLEGAL);
	    			
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * retrieveMarkersDateTime
	 */
	public void retrieveMarkersDateTime(String marker, String[] dateTime)
			throws JposException {
		mydebug("Jpos method called: retrieveMarkersDateTime()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * suspendPrintContent
	 */
	public void suspendPrintContent() throws JposException {
		mydebug("Jpos method called: suspendPrintContent()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * suspendQueryContent
	 */
	public void suspendQueryContent() throws JposException {
		mydebug("Jpos method called: suspendQueryContent()");
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}
	
		
	/**
	 * Background poller started by setDeviceEnabled(true). Every 5 seconds it reads the state
	 * digit. When the decoded status differs from owner.ejStatus, it stores the new status and
	 * fires a StatusUpdateEvent through owner.eventCallbacks. It exits once owner.readerStatus is
	 * false. That flag is checked once per cycle, so stopping can lag by up to one sleep.
	 */
	private static class eventsStateUpdateHandler extends Thread {
		/**
		 * Service whose state the thread reads and updates; the thread calls its status read,
		 * decoder, queue and callbacks directly.
		 */
		final electronicJournalService7 owner;

		/**
		 * Scratch values for one cycle, touched only by this thread.
		 */
		int codeResponse;
		int tempStatus;
		
		/**
		 * A new instance is created on each enable because a Thread cannot be started twice.
		 */
		private eventsStateUpdateHandler(electronicJournalService7 ejService7) {
			super();
			owner = ejService7;
		}

		public void run() {

			try {

				// Stops when polling is switched off, or when a newer poller has replaced this one
				// in eSU.
				while (owner.readerStatus && owner.eSU == this) {

					// Uses the driver's thread status call; only the state digit is used, and a
					// negative result leaves ejStatus as it is.
					codeResponse = owner.getEJStatusThread();
				
					//Se la response < 0 rimani in quello stato 
					if(codeResponse >= 0){
					
									
						// Decodifica la response
						tempStatus = owner.decodeEjResponse(codeResponse);
						
						// se cambia stato lo comunico 
						if(tempStatus != owner.ejStatus){
							
							// The event carries the new status, and ejStatus is updated before
							// queuing, so the next cycle compares against it and does not fire the
							// same change twice.
							StatusUpdateEvent sue = new StatusUpdateEvent(owner.eventCallbacks.getEventSource(), tempStatus);
							
							// setto il nuovo stato della stampante 
							owner.ejStatus = tempStatus;
							
							// Queued; delivered below while events are not frozen.
							owner.eventsStatusUpdateQueue.add(sue);
							
							// DEBUG
							owner.mydebug("EVENT getEJStatusThread: "+tempStatus);
	
							// Possibili risposte dell'evento 
							switch(tempStatus)
							{
								
							// The switch only logs which status was reached; no case changes
							// state.
							case ElectronicJournalConst.EJ_SUE_MEDIUM_NEAR_FULL : 
								
								owner.mydebug("Status update event: EJ_SUE_MEDIUM_NEAR_FULL");
								
								break;
								
							case ElectronicJournalConst.EJ_SUE_MEDIUM_FULL : 
								
								owner.mydebug("Status update event: EJ_SUE_MEDIUM_FULL");
								
								break;
								
							case ElectronicJournalConst.EJ_SUE_MEDIUM_REMOVED : 
								
								owner.mydebug("Status update event: EJ_SUE_MEDIUM_REMOVED");
								
								break;
								
							case ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED : 
								
								owner.mydebug("Status update event: EJ_SUE_MEDIUM_INSERTED");
								
								break;
								
							case ElectronicJournalConst.EJ_SUE_SUSPENDED : 
								
								owner.mydebug("Status update event: EJ_SUE_SUSPENDED");
								
								break;
								
							default: break;
							
							}
						}
					} 
						
					// Queued events are delivered while events are not frozen; frozen ones wait here.
					StatusUpdateEvent next;
					// isEmpty and remove(0) run under one lock so the check and removal cannot
					// interleave with other queue users, and the callback fires outside the lock.
					// While freezeEvents is true the queue is kept intact and delivered on a later
					// cycle.
					do {
						next = null;
						synchronized (owner.eventsStatusUpdateQueue) {
							if (!owner.freezeEvents && !owner.eventsStatusUpdateQueue.isEmpty())
								next = (StatusUpdateEvent) owner.eventsStatusUpdateQueue.remove(0);
						}
						if (next != null)
							owner.eventCallbacks.fireStatusUpdateEvent(next);
					} while (next != null);
					// 5000 ms between reads, which also bounds how long a stop request waits. An
					// interrupt ends the thread.
					Thread.sleep(5000);

				}
			} catch (InterruptedException ex) {
			}
		}
	}
	/**
	 * Parses a seven-character status. Position 0 is the state digit, 1-2 are usage, 3-4 the
	 * number, and 5 a capacity code 0-9 mapped to "16" up to "4096" (8 and 9 both give "4096");
	 * position 6 is not read. Returns 0 on success, or -1 for an empty, wrong-length or non-digit
	 * response. For example, "0250730" gives stato "0", utilizzo "25", numero "07", capacita
	 * "128".
	 */
	public int getEJStatus(String[] stato, String[] utilizzo, String[] numero, String[] capacita) {
		
		mydebug("Internal method called: getEJStatus()");
		int err = -1;
		String strResponse = epsonCashUtil7.GetStatus();
		mydebug("Internal method called: getEJStatus() : strResponse = "+strResponse);
		try{
			// A null response throws here and is returned as -1 by the catch.
			if(strResponse.equals("")){
				return err;	
			}
			if(strResponse.length() != 7){
				return err;	
			}
			stato[0] = strResponse.substring(0,1);
			utilizzo[0] = strResponse.substring(1,3);
			numero[0] = strResponse.substring(3,5);
			String strC = strResponse.substring(5,6);
			int iC = Integer.parseInt(strC);
			
			switch(iC) {
			case 0:		capacita[0] = "16";
						break;
			case 1:		capacita[0] = "32";
						break;
			case 2:		capacita[0] = "64";
						break;
			case 3:		capacita[0] = "128";	
						break;
			case 4:		capacita[0] = "256";
						break;
			case 5:		capacita[0] = "512";
						break;
			case 6:		capacita[0] = "1024";
						break;
			case 7:		capacita[0] = "2048";
						break;
			case 8:		capacita[0] = "4096";
						break;
			case 9:		capacita[0] = "4096";
						break;
			}
			
		}catch(Exception e){
			return err;
		}

		return 0;
	}
	/**
	 * Applies the same response checks as getEJStatus but through the thread status call. Returns
	 * the first digit 0 to 9, or -1 when the response is empty, not seven characters long, null or
	 * starts with a non-digit.
	 */
	public int getEJStatusThread() {

		mydebug("Internal method called: getEJStatusThread()");
		int err = -1;
		String strResponse = epsonCashUtil7.GetStatusThread();
		mydebug("getEJStatusThread() - strResponse: "+strResponse);
		
		try{
			if(strResponse.equals("")){
				return err;	
			}
			if(strResponse.length() != 7){
				return err;	
			}
			String strS="";
			strS = strResponse.substring(0,1);
			int iS = Integer.parseInt(strS);
			return iS;
			
		}catch(Exception e){
			return err;
		}
	}

	/* QueryContent per data o tramite numero.
	*/
	
	public int getFileByDateNumber(String fileName, String fromMarker, String toMarker, int index, int type) {

		// Returns 1 when a 54-character line was appended, 0 when the driver gives an empty
		// response (end of data), -2 when the target file already exists, and -1 on any other
		// failure. Index 0 opens the file in append mode and must come first; calls with a nonzero
		// index write to the ejQuery stream opened then.
		int codeResponse = 1;
    	String strResponse = "";
		if(index == 0)	{
	       	if (fileName == null) fileName="";
      		if(fileName == "") 
      		{
    			codeResponse = -1;
    			return codeResponse;
      		}
			try {
	        	File ejFile = new File(fileName);

	    		
	    		if (ejFile.exists()) {
	    			// Il file scelto per la query esiste e non va bene
	    			codeResponse = -2;
	    			return codeResponse;
	    		}
	    		ejQuery = new FileOutputStream(fileName, true);
	    		ejQuery.flush();
	    	} catch (Exception e) {
	    		codeResponse = -1;
	    		return codeResponse;
	    	}			
		}else {
			// Every later call sends index 1 to the driver, whatever the caller's count.
			index=1;
		}
		// A code page failure throws IllegalArgumentException to the caller, which queryContent
		// reports as JPOS_E_ILLEGAL.
		byte [] newBytes1 = new byte[fromMarker.length()];
    	newBytes1 = changeCodePage(trueCodePage,fromMarker);
	    byte [] newBytes2 = new byte[toMarker.length()];
	    newBytes2 = changeCodePage(trueCodePage,toMarker);
      	if(type == 0){
		    try{
		    	byte [] test = epsonCashUtil7.QueryContentByDate(newBytes1, newBytes2, index);
		    	strResponse = new String(test,trueCodePage);
			}catch(Exception e){
				// Driver or decoding failures become "err", whose length matches neither accepted
				// case and so yields -1.
				strResponse = "err";
			}
      	}else if(type == 1){
		    try{
		    	byte [] test = epsonCashUtil7.QueryContentByNumber(newBytes1, newBytes2, index);
		    	strResponse = new String(test,trueCodePage);
			}catch(Exception e){
				strResponse = "err";
			}
      	}else{
      		strResponse = "err";
      	}
      	
      	    	
    	if(strResponse.equals("")){
    		codeResponse = 0;
    	}else if(strResponse.length() == 54) {
    		codeResponse = 1;
    		try {
    			strResponse = strResponse + "\r\n";
    			ejQuery.write(strResponse.getBytes(trueCodePage));
    			ejQuery.flush();
    		} catch (Exception e) {
    			codeResponse = -1;
    			return codeResponse;
    			
    		}
    	}else {
    		codeResponse = -1;
    	}
		return codeResponse;
	}
}
