package epson.electronicJournal;

import epson.DeviceService;
import epson.epsonCashUtil4;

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

public class electronicJournalService4 extends DeviceService implements ElectronicJournalService111 {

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
    private boolean pollStatus = true;
    private int capPowerReporting;
    private int capStation;
    private int station;
    private long mediumFreeSpace;
    private long mediumSize;
    private String mediumID;

    private epsonCashUtil4 _cDU;

    private volatile boolean readerStatus;

    private boolean overridePrinter = false;
    protected FileOutputStream sigfos = null;
    protected FileOutputStream ejQuery = null;
    protected boolean debugfileopen = false;
    protected boolean isdebug = false;

    String debugfilename = "";
    String debugfilelength = "0";
    long ldebuglength = 0L;

    private volatile eventsStateUpdateHandler eSU;
    private int ejStatus = 0;

    /**
     * A Vector is used because the polling thread adds to it while other calls may clear it.
     * Vector's methods are synchronized.
     */
    private Vector eventsStatusUpdateQueue = null;
    /** JPOS properties  */
    private String trueCodePage="";

    private String driverVersion = "V49";

    /** Polls the journal status every 5 seconds and queues a StatusUpdateEvent on each change. */
    private static class eventsStateUpdateHandler extends Thread
    {
        final electronicJournalService4 owner;
    
        int codeResponse;
        int tempStatus;
      
        public void run()
        {
              try
              {
                // Runs until readerStatus goes false, which happens on disable, release or a
                // failed enable, or until a later enable replaces this poller. The thread can
                // still run for up to one 5-second sleep after that.
                while (owner.readerStatus && owner.eSU == this)
                {
                    codeResponse = owner.getEJStatusThread();
                    // A negative reply (-1 from getEJStatusThread) is skipped and does not change
                    // ejStatus. Only a change of the decoded state is queued, so a state that
                    // stays the same produces no repeated events.
                    if(codeResponse >=0)
                    {
                        tempStatus = owner.decodeEjResponse(codeResponse);
                        if (tempStatus != owner.ejStatus) 
                        {                 
                          StatusUpdateEvent sue = new StatusUpdateEvent(owner.eventCallbacks.getEventSource(), tempStatus);
                          owner.ejStatus =  tempStatus;

                          owner.eventsStatusUpdateQueue.add(sue);

                          owner.mydebug("EVENT getEJStatusThread: " + tempStatus);

                            switch(tempStatus)
                            {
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
                            }
                        }
                    }
                    // Queued events are delivered while events are not frozen; frozen ones wait here.
                    StatusUpdateEvent next;
                    do {
                        next = null;
                        synchronized (owner.eventsStatusUpdateQueue) {
                            if (!owner.freezeEvents && !owner.eventsStatusUpdateQueue.isEmpty())
                                next = (StatusUpdateEvent) owner.eventsStatusUpdateQueue.remove(0);
                        }
                        if (next != null)
                            owner.eventCallbacks.fireStatusUpdateEvent(next);
                    } while (next != null);
                    Thread.sleep(5000);
                } 
              } catch(InterruptedException conc) {}
        }

        private eventsStateUpdateHandler(electronicJournalService4 owner)
        {/*inizio costruttore*/
            this.owner = owner;
        }/*fine costruttore*/
  
    }

    public electronicJournalService4() 
    {

        eventsStatusUpdateQueue = new Vector();
        _cDU = new epsonCashUtil4();
    }

    private int decodeEjResponse(int codeResponse)
    {
        // Starts from the current status, so any code outside 0-6, including -1, leaves the status
        // as it was. Codes 0, 2, 3 and 4 all mean the medium is inserted.
        int stateDecod = ejStatus;
        switch(codeResponse)
        {
          case 0 : stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED;
            break;
          case 1 : stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_NEAR_FULL;
            break;
          case 2 : stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED;
            break;
          case 3 : stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED;
            break;
          case 4 : stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED;
            break;
          case 5 : stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_FULL;
            break;
          case 6 : stateDecod = ElectronicJournalConst.EJ_SUE_MEDIUM_REMOVED;
            break;
        }
       return stateDecod;
    }

  /**
   * Called from every open, so each open starts from these values. capPrintContent and
   * capRetrieveMarkerByDateTime also decide whether printContent and retrieveMarkerByDateTime do
   * anything.
   */
  private void defineDefaultValue()
  {
    asyncMode 						= false;
    capAddMarker 					= false;
    capCompareFirmwareVersion 		= false;
    capErasableMedium    			= false;
    capInitializeMedium  			= true;
    capMediumIsAvailable 			= true;
    capPowerReporting    			= JposConst.JPOS_PR_NONE;
    capPrintContent 				= true;
    capPrintContentFile 			= false;
    capRetrieveCurrentMarker 		= false;
    capRetrieveMarker 				= false;
    capRetrieveMarkerByDateTime 	= true;
    capRetrieveMarkersDateTime 		= false;
    capStatisticsReporting 			= false;
    capStation 						= 1;
    capStorageEnabled 				= false;
    capSuspendPrintContent 			= false;
    capSuspendQueryContent 			= false;
    capWaterMark 					= false;
    flagWhenIdle 					= false;
    mediumFreeSpace 				= 0;
    mediumID 						= "";
    mediumIsAvailable 				= false;
    mediumSize 						= 0;
    powerNotify 					= JposConst.JPOS_PN_DISABLED;
    powerState 						= JposConst.JPOS_PS_UNKNOWN;
    station 						= 1;
    storageEnabled 					= true;
    suspended 						= false;
    waterMark 						= false;
    pollStatus 						= true;
  }

    private byte[] changeCodePage( String newCP, String oldStr ){

        // On an unknown code page an IllegalArgumentException is thrown to the caller.
        byte[] newBytes = new byte[oldStr.length()];
        try{
            newBytes = oldStr.getBytes(newCP);
        }catch(Exception e){
            throw new IllegalArgumentException(e.toString());
        }
        return( newBytes );
    }
/**
* Maps a negative driver response to a JPOS error code.
*/
private int getCodeError(int codeResponse)
{
    // Driver errors are negative, so the value is negated first. For example -4 becomes 4, which
    // is JPOS_E_TIMEOUT. Any magnitude other than 1-5 gives JPOS_E_ILLEGAL.
    int codeErrorResponse = -codeResponse;
    int codeError = JposConst.JPOS_E_ILLEGAL;

    switch(codeErrorResponse)
    {
      case 1 : codeError = JposConst.JPOS_E_ILLEGAL;
        break;
      case 2 : codeError = JposConst.JPOS_E_OFFLINE;
        break;
      case 3 : codeError = JposConst.JPOS_E_FAILURE;
        break;
      case 4 : codeError = JposConst.JPOS_E_TIMEOUT;
        break;
      case 5 : codeError = JposConst.JPOS_E_BUSY;
        break;
    }

   return codeError;
}


/**
* function on C level
*/
private int electronicJournalInit() throws JposException
{
    int codeResponse = -1;
    int notused = 0;

    // Passes the serial settings held by DeviceService. The last argument is always 0. A negative
    // reply means the driver did not open.
    codeResponse = epsonCashUtil4.OpenElectronicJournalDriver(this.port, this.baudrate, this.parity, this.databit, this.stopbit, notused);

    return codeResponse;
}

private void mydebug(String debugstring) {

    String dispdebugstr = "";
	// The open attempt is made only once per open of the service. The flag is set even when
	// debugopen turned logging off, so later calls before the next open never retry and stay silent.
	if (!debugfileopen) {
		debugopen();
		debugfileopen = true;
    }
	
    if(isdebug) {
        try {
            /* format date/time */
            Calendar cal = Calendar.getInstance();

            String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            String minute = String.valueOf(cal.get(Calendar.MINUTE));
            String second = String.valueOf(cal.get(Calendar.SECOND));

            // Pads single-digit fields to two characters, for example 9 becomes "09", so every
            // entry starts with hh:mm:ss.
            if (hour.length()==1) {
                hour = "0" + hour;
            }
            if (minute.length()==1) {
                minute = "0" + minute;
            }
            if (second.length()==1) {
                second = "0" + second;
            }
            String data = hour+":"+ minute+":"+second;

            String tofilestring = data + " - " + debugstring + "-";

            dispdebugstr += tofilestring;

            tofilestring += "\r\n";

            sigfos.write(tofilestring.getBytes());
            sigfos.flush();
        }
        catch (IOException e) {
            System.out.println("Exception in mydebug(): " + e);
        }
    }
}

private void debugopen() {
    try{
        // When no debugFileName entry is configured the name is the literal "", so logging stays
        // off.
        if(debugfilename!="") {
			File debugFile = new File(debugfilename);
			long lenFile = debugFile.length();
			
			// Logging is enabled only while the existing file is shorter than debugFileLength, and
			// this is checked once per open. With the default length 0 logging never starts.
			// With 100000 and a file already at 120000 bytes nothing is written.
			if(lenFile<ldebuglength){
            	Date data = new Date();
            	sigfos = new FileOutputStream(debugfilename, true);
            	String tofilestring = "---------------- "+ driverVersion + " - " + data + " ----------------\r\n";
            	sigfos.write(tofilestring.getBytes());
            	sigfos.flush();
            	isdebug = true;
        	}else{
				isdebug = false;
			}
        }
        else {
            isdebug = false;
        }
    } catch (IOException e) {
        System.out.println("Exception in debugopen(): " + e);
        isdebug = false;
    }
}

    //ElectronicJournal

/**
* This property indicates whether or not the Electronic Journal will perform error processing when the current medium is near full or near unrecoverable errors occur.
*/
public boolean getAutoDisable() throws JposException {
    mydebug("Jpos method called: getAutoDisable()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This property indicates whether or not the Electronic Journal will perform error processing when the current medium is near full or near unrecoverable errors occur.
*/
public void setAutoDisable(boolean autoDisable) throws JposException {
    mydebug("Jpos method called: setAutoDisable()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This read-only property indicates whether the CompareFirmwareVersion method is supported.
*/
public boolean getCapCompareFirmwareVersion() throws JposException {
    mydebug("Jpos method called: getCapCompareFirmwareVersion()");
    return capCompareFirmwareVersion;
}

/**
* This read-only property indicates the electronic journal's ability to report power conditions.
*/
public int getCapPowerReporting() throws JposException {
    mydebug("Jpos method called: getCapPowerReporting()");
    return capPowerReporting;
}

/**
* This read-only property indicates whether or not the Electronic Journal service supports statistics reporting.
*/
public boolean getCapStatisticsReporting() throws JposException {
    mydebug("Jpos method called: getCapStatisticsReporting()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This read-only property indicates whether or not the Electronic Journal service supports UpdateFirmware method.
*/
public boolean getCapUpdateFirmware() throws JposException {
    mydebug("Jpos method called: getCapUpdateFirmware()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This read-only property indicates whether or not the Electronic Journal service supports UpdateStatistics method.
*/
public boolean getCapUpdateStatistics() throws JposException {
    mydebug("Jpos method called: getCapUpdateStatistics()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}


/**
* This read-only property contains the text resulting from the most recently executed CheckHealth method.
*/
public String getCheckHealthText() throws JposException {
    mydebug("Jpos method called: getCheckHealthText()");

    // The text is fetched again from the driver on every read while enabled.
    if(deviceEnabled){
        checkHealthText = epsonCashUtil4.GetCheckHealthText();
        return checkHealthText;
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

public int getDataCount() throws JposException {
    mydebug("Jpos method called: getDataCount()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This property indicates whether the application wants to enable DataEvents.
*/
public boolean getDataEventEnabled() throws JposException {
    mydebug("Jpos method called: getDataEventEnabled()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This property indicates whether the application wants to enable DataEvents.
*/
public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
    mydebug("Jpos method called: setDataEventEnabled()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void setDeviceEnabled(boolean flag) throws JposException {

    mydebug("Jpos method called: setDeviceEnabled(), arguments: " + flag);

    // Enabling clears events left over from an earlier session before the driver is opened. If
    // opening fails, JPOS_E_NOSERVICE is thrown and deviceEnabled stays false.
    if (flag && !deviceEnabled) {
        eventsStatusUpdateQueue.clear();
        mydebug("Prima di electronicJournalInit()");
        int codeResponse = electronicJournalInit();
        mydebug("Dopo di electronicJournalInit() - codeResponse: " + codeResponse);
        if(codeResponse < 0){
            mydebug("Jpos Exception: JPOS_E_NOSERVICE");
            throw new JposException(JposConst.JPOS_E_NOSERVICE);
        }
        mydebug("Prima di getEJStatusThread()");
        codeResponse = getEJStatusThread();
        mydebug("Dopo di getEJStatusThread() - codeResponse: " + codeResponse);
		
        // If the first status read fails (-1), ejStatus keeps the EJ_SUE_MEDIUM_INSERTED value set
        // in open. The poller then compares against that value.
        ejStatus = decodeEjResponse(codeResponse);  
        mydebug("In setDeviceEnabled() - ejStatus: " + ejStatus);
        eSU = new eventsStateUpdateHandler(this);
        
        // readerStatus has to be set before the thread starts, because the thread's loop tests it
        // first. With pollStatus false the thread ends at once and no status events are queued.
        readerStatus = pollStatus;
        
        mydebug("In setDeviceEnabled() - readerStatus: " + readerStatus);
              
        // start status polling
        eSU.start();

    }
    else if (!flag && deviceEnabled) {
        epsonCashUtil4.CloseElectronicJournalDriver();
    }

    deviceEnabled = flag;
    // Stops the polling thread on every disable, including a disable while already disabled.
    if (!deviceEnabled)  
    {
        readerStatus = false;
    }
    mydebug("In setDeviceEnabled() - FINE ");
}

public int getOutputID() throws JposException
{
    mydebug("Jpos method called: getOutputID()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This property indicates the type of power notification selection made by the application.
*/
public int getPowerNotify() throws JposException {
    mydebug("Jpos method called: getPowerNotify()");
    return powerNotify;
}

/**
* This property indicates the type of power notification selection made by the application.
*/
public void setPowerNotify(int powerNotify) throws JposException {
    mydebug("Jpos method called: setPowerNotify()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This read-only property indicates the current power condition of the Electronic Journal.
*/
public int getPowerState() throws JposException {
    mydebug("Jpos method called: getPowerState()");
    return powerState;
}

//ElectronicJournalService111
/**
* This property indicates whether or not I/O is performed asynchronously.
*/
public boolean getAsyncMode() throws JposException {
    mydebug("Jpos method called: getAsyncMode()");
    return asyncMode;
}

/**
* This property indicates whether or not I/O is performed asynchronously.
*/
public void setAsyncMode(boolean asyncMode) throws JposException {
    mydebug("Jpos method called: setAsyncMode()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}


/**
* This read-only property indicates whether or not the Electronic
* Journal device supports inserting markers with the AddMarker
* method.
*/
public boolean getCapAddMarker() throws JposException {
    mydebug("Jpos method called: getCapAddMarker()");
    return capAddMarker;
}

/**
* This read-only property indicates whether or not the Electronic
* Journal write medium can be erased.
*/
public boolean getCapErasableMedium() throws JposException {
    mydebug("Jpos method called: getCapErasableMedium()");
    return capErasableMedium;
}

/**
* This read-only property indicates whether or not the Electronic
* Journal supports initialization of the write medium.
*/
public boolean getCapInitializeMedium() throws JposException {
    mydebug("Jpos method called: getCapInitializeMedium()");
    return capInitializeMedium;
}

/**
* This read-only property indicates whether or not the Electronic
* Journal can indicate the availability of its write medium.
*/
public boolean getCapMediumIsAvailable() throws JposException {
    mydebug("Jpos method called: getCapMediumIsAvailable()");
    return capMediumIsAvailable;
}

/**
* This read-only property indicates whether or not the PrintContent method is supported.
*/
public boolean getCapPrintContent() throws JposException {
    mydebug("Jpos method called: getCapPrintContent()");
    return capPrintContent;
}

/**
* This read-only property indicates whether or not the PrintContentFile method is supported.
*/
public boolean getCapPrintContentFile() throws JposException {
    mydebug("Jpos method called: getCapPrintContentFile()");
    return capPrintContentFile;
}

/**
* This read-only property indicates whether or not the RetrieveCurrentMarker method is supported.
*/
public boolean getCapRetrieveCurrentMarker() throws JposException {
    mydebug("Jpos method called: getCapRetrieveCurrentMarker()");
    return capRetrieveCurrentMarker;
}

/**
* This read-only property indicates whether or not the RetrieveMarker method is supported.
*/
public boolean getCapRetrieveMarker() throws JposException {
    mydebug("Jpos method called: getCapRetrieveMarker()");
    return capRetrieveMarker;
}

/**
* This read-only property indicates whether or not the RetrieveMarkerByDateTime method is supported.
*/
public boolean getCapRetrieveMarkerByDateTime() throws JposException {
    mydebug("Jpos method called: getCapRetrieveMarkerByDateTime()");
    return capRetrieveMarkerByDateTime;
}

/**
* This read-only property indicates whether or not the RetrieveMarkersDateTime method is supported.
*/
public boolean getCapRetrieveMarkersDateTime() throws JposException {
    mydebug("Jpos method called: getCapRetrieveMarkersDateTime()");
    return capRetrieveMarkersDateTime;
}

/**
* This read-only property indicates the type of current stations supported by the Electronic Journal.
*/
public int getCapStation() throws JposException {
    mydebug("Jpos method called: getCapStation()");
    return capStation;
}

/**
* This read-only property indicates whether or not a logical storage control is supported by the Electronic Journal.
*/
public boolean getCapStorageEnabled() throws JposException {
    mydebug("Jpos method called: getCapStorageEnabled()");
    return capStorageEnabled;
}

/**
* This read-only property indicates whether or not the SuspendPrintContent method is supported.
*/
public boolean getCapSuspendPrintContent() throws JposException {
    mydebug("Jpos method called: getCapSuspendPrintContent()");
    return capSuspendPrintContent;
}

/**
* This read-only property indicates whether or not the SuspendQueryContent method is supported.
*/
public boolean getCapSuspendQueryContent() throws JposException {
    mydebug("Jpos method called: getCapSuspendQueryContent()");
    return capSuspendQueryContent;
}

/**
* This read-only property indicates whether or not the Electronic Journal supports printing a Water Mark.
*/
public boolean getCapWaterMark() throws JposException {
    mydebug("Jpos method called: getCapWaterMark()");
    return capWaterMark;
}

/**
* This property indicates whether events are delivered only when the application becomes idle.
*/
public boolean getFlagWhenIdle() throws JposException {
    mydebug("Jpos method called: getFlagWhenIdle()");
    return flagWhenIdle;
}

/**
* This property indicates whether events are delivered only when the application becomes idle.
*/
public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
    mydebug("Jpos method called: setFlagWhenIdle()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This read-only property contains the amount of free space available on the Electronic Journal write medium.
*/
public long getMediumFreeSpace() throws JposException {
    mydebug("Jpos method called: getMediumFreeSpace()");
    if (deviceEnabled) {
        int codeResponse;
        String [] stato = new String[]{""};
        String [] utilizzo = new String[]{""};
        String [] numero = new String[]{""};
        String [] capacita = new String[]{""};
        codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
        if(codeResponse >= 0){
            try{
                long lC = Long.parseLong(capacita[0]);
                long lU = Long.parseLong(utilizzo[0]);

                // Usage is taken as a percentage, so the free part is 100 minus it. For example
                // capacity "64" and usage "25" give 64*1000000*75/100 = 48000000.
                long lR = 100-lU;
                mediumFreeSpace = lC*1000000*lR/100;
                return mediumFreeSpace;
            }catch(Exception e){
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        }else{
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
* This read-only property contains an identification string for the current Electronic Journal write medium.
*/
public String getMediumID() throws JposException {
    mydebug("Jpos method called: getMediumID()");
    if (deviceEnabled) {
        int codeResponse;
        String [] stato = new String[]{""};
        String [] utilizzo = new String[]{""};
        String [] numero = new String[]{""};
        String [] capacita = new String[]{""};
        codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
        if(codeResponse >= 0){
            // The two digits at positions 3-4 of the status reply are returned as the ID.
            mediumID = numero[0];
            return mediumID;
        }else{
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
* This read-only property indicates the availability of the Electronic Journal's write medium.
*/
public boolean getMediumIsAvailable() throws JposException {
    mydebug("Jpos method called: getMediumIsAvailable()");
    if (deviceEnabled) {
        int codeResponse;
        String [] stato = new String[]{""};
        String [] utilizzo = new String[]{""};
        String [] numero = new String[]{""};
        String [] capacita = new String[]{""};
        codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
        if(codeResponse >= 0){
            try{
                int iS = Integer.parseInt(stato[0]);
                // States 0-4 count as available and 5-6 (full and removed, as in decodeEjResponse)
                // do not. Any other digit returns the last cached value, which is false after
                // open.
                switch(iS){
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
            }catch(Exception e){
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        }else{
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
* This read-only property contains the size of the Electronic Journal's write medium.
*/
public long getMediumSize() throws JposException {
    mydebug("Jpos method called: getMediumSize()");
    if (deviceEnabled) {
        int codeResponse;
        String [] stato = new String[]{""};
        String [] utilizzo = new String[]{""};
        String [] numero = new String[]{""};
        String [] capacita = new String[]{"0"};
        codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
        if(codeResponse >= 0){
            try{
                long lC = 0;
                lC = Long.parseLong(capacita[0]);
                // The capacity string is multiplied by 1000000. For example code 3 gives "128",
                // which becomes 128000000.
                mediumSize = lC*1000000;
                return mediumSize;
            }catch(Exception e){
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        }else{
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
* This property indicates the type of current station the application is interested in.
*/
public int getStation() throws JposException {
    mydebug("Jpos method called: getStation()");
    return station;
}

/**
* This property indicates the type of current station the application is interested in.
*/
public void setStation(int station) throws JposException {
    mydebug("Jpos method called: setStation()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This property indicates whether storage is enabled.
*/
public boolean getStorageEnabled() throws JposException {
    mydebug("Jpos method called: getStorageEnabled()");
    if (deviceEnabled) {
        return storageEnabled;
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
* This property indicates whether storage is enabled.
*/
public void setStorageEnabled(boolean storageEnabled) throws JposException {
    mydebug("Jpos method called: setStorageEnabled()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* This read-only property indicates whether or not the Electronic Journal is suspended.
*/
public boolean getSuspended() throws JposException {
    mydebug("Jpos method called: getSuspended()");
    return suspended;
}

/**
* This read-only property indicates whether or not a Water Mark is printed by the Electronic Journal.
*/
public boolean getWaterMark() throws JposException {
    mydebug("Jpos method called: getWaterMark()");
    return waterMark;
}

public void setWaterMark(boolean waterMark) throws JposException {
    mydebug("Jpos method called: setWaterMark()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}



/**
 * Reads configuration after the base open and after the defaults are reset, so the entries
 * override the defaults. A missing entry, an empty entry or one of the wrong type leaves the
 * default value.
 */
public void open(String logicalName, EventCallbacks callbacks) throws JposException {

    super.open(logicalName, callbacks);
    Boolean pollValue = null;    
    this.eventCallbacks = callbacks;
    this.state = JposConst.JPOS_S_IDLE;

    defineDefaultValue();

    try {
        // The code page is used for every marker sent to the driver and for decoding query
        // replies. It falls back to Cp437 when the entry is empty or missing.
        trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");
        if(trueCodePage==null || trueCodePage.equals("")){
            trueCodePage = "Cp437";
        }
    } catch (Exception ex) {
    }

    try {
        debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
        if(debugfilename==null){
            debugfilename = "";
        }
    } catch (Exception ex) {
    }
    
    try {

        debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
        if(debugfilelength==null || debugfilelength.equals("")){
            debugfilelength = "0";
        }
        
        // A non-numeric debugFileLength gives 0, which keeps debug logging off.
        ldebuglength = Long.parseLong(debugfilelength);
        
    } catch (Exception ex) {
        ldebuglength = 0;
    }

    try {
        // Only a Boolean entry is accepted. If the entry is missing or is not a Boolean, the
        // exception is caught and pollStatus keeps the true set by defineDefaultValue.
        pollValue = (Boolean)jposEntry.getPropertyValue("pollStatus");
        pollStatus = pollValue.booleanValue();
    } catch (Exception ex) {
    }

    // This is the first logging call in open, and it comes after the debugFileName and
    // debugFileLength entries are read. Logging earlier would fix the one-time open with no file
    // name and keep logging off.
    debugfileopen = false;
    mydebug("Jpos method called: open(), arguments: " + logicalName + "," + callbacks);

    // Polling starts only in setDeviceEnabled. The status baseline is set to inserted so that the
    // first poll raises an event only if the state differs.
    readerStatus = false;
    ejStatus = ElectronicJournalConst.EJ_SUE_MEDIUM_INSERTED;
}/*fine open*/

public void close() throws JposException {
    mydebug("Jpos method called: close()");
    // Releasing first also stops polling and closes the driver when the device is still enabled.
    if (claimed) {
        release();
    } else if (deviceEnabled) {
        setDeviceEnabled(false);
    }

    if (sigfos != null) {
        try {
            sigfos.close();
        } catch (IOException e) {
        }
        sigfos = null;
    }
    isdebug = false;

    state = JposConst.JPOS_S_CLOSED;
    super.close();

}

public void claim(int timeout) throws JposException {
    mydebug("Jpos method called: claim(), arguments: " + timeout);
    // Only sets the flag. The timeout is not used, and claim never fails.
    claimed = true;
}

public void release() throws JposException {
    mydebug("Jpos method called: release()");
    // readerStatus is cleared before the driver is closed, so the poller stops within one sleep.
    // The driver is closed only if it was opened by an enable.
    if(claimed) {
        readerStatus = false;
        claimed = false;

        if(deviceEnabled) {
            deviceEnabled = false;
            epsonCashUtil4.CloseElectronicJournalDriver();
        }
    }
}

public void checkHealth(int level) throws JposException {
    mydebug("Jpos method called: checkHealth(), arguments: " + level);
    if(deviceEnabled){
        int codeResponse=42;
        codeResponse = epsonCashUtil4.CheckHealth(level);
        
        // Any negative reply from the driver is reported as JPOS_E_ILLEGAL. The initial 42 is
        // always replaced by that reply.
        if(codeResponse < 0){
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
        
        return;
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

public void clearInput() throws JposException {
    mydebug("Jpos method called: clearInput()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void clearOutput() throws JposException {
    mydebug("Jpos method called: clearOutput()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
* Implements the DirectIO interface; not supported.
* @param command Command number
* @param data Command data
* @param arg Additional data
*/
public void directIO(int command, int[] data, Object arg) throws JposException {
    mydebug("Jpos method called: directIO(), arguments: " + command + "," + data[0] );
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/***Methods - from Jpos**/
public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
    mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void resetStatistics(String statisticsName) throws JposException {
    mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsName);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void retrieveStatistics(String[] statistics) throws JposException {
    mydebug("Jpos method called: retrieveStatistics(), arguments: " + statistics[0]);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void updateFirmware(String fileName) throws JposException {
    mydebug("Jpos method called: updateFirmware(), arguments: " + fileName);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void updateStatistics(String statistics) throws JposException {
    mydebug("Jpos method called: updateStatistics(), arguments: " + statistics);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
     * Adds the specified marker to the Electronic Journal; not supported.
     * 
     * @param marker identifies the marker
     * @exception JposException always, with JPOS_E_ILLEGAL
     */
public void addMarker(String marker) throws JposException {
    mydebug("Jpos method called: addMarker(), arguments: " + marker);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
     * Cancels the current printing of Electronic Journal data; not supported.
     * 
     * @exception JposException always, with JPOS_E_ILLEGAL
     */
public void cancelPrintContent() throws JposException {
    mydebug("Jpos method called: cancelPrintContent()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
     * Cancels the current Electronic Journal query; not supported.
     * 
     * @exception JposException always, with JPOS_E_ILLEGAL
     */
public void cancelQueryContent() throws JposException {
    mydebug("Jpos method called: cancelQueryContent()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void eraseMedium() throws JposException {
    mydebug("Jpos method called: eraseMedium()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void initializeMedium(String mediumID) throws JposException {
    mydebug("Jpos method called: initializeMedium(), arguments: " + mediumID);
    if(deviceEnabled){
        int codeResponse=42;
        codeResponse = epsonCashUtil4.InitializeMedium();

        if(codeResponse < 0){
            int typeError = getCodeError(codeResponse);
            int cRes = -codeResponse;
            // Replies whose magnitude is above 10 never match a case in getCodeError, so the
            // extended code passed here is always JPOS_E_ILLEGAL. Magnitudes 1-10 are thrown as
            // the mapped error code itself.
            if(cRes > 10){
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
            }else{
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        } //<codeResponse < 0
        return;
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
     * Outputs the EJ data specified by the "fromMarker" and "toMarker" parameters. For devices where CapPrintContent is FALSE, the service will throw a JPOS_E_ILLEGAL exception.
     * 
     * @param fromMarker Indicates the beginning point of a range of marker-delimited EJ content to output.
     * @param toMarker Indicates the endpoint of a range of marker-delimited EJ content to retrieve.
     * @exception JposException if an error occurs with the Service Object or the device
     */
public void printContent(String fromMarker, String toMarker) throws JposException {
    mydebug("Jpos method called: printContent(), arguments: " + fromMarker + "," +toMarker );
    if(deviceEnabled){
        if(capPrintContent){
            int codeResponse = -1;
            try{
                // Six-character markers on both sides are sent as dates (DDMMAA) and ten-character
                // markers as number plus date (NNNNDDMMAA). Mixed lengths, or a null marker, end
                // as JPOS_E_ILLEGAL.
                if( fromMarker.length()==6 && toMarker.length()==6 ){      //DDMMAA
                    byte[] newBytes1 = new byte[fromMarker.length()];
                    newBytes1 = changeCodePage(trueCodePage, fromMarker);
                    byte[] newBytes2 = new byte[toMarker.length()];
                    newBytes2 = changeCodePage(trueCodePage, toMarker);
                    codeResponse = epsonCashUtil4.PrintContentByDate(newBytes1, newBytes2);
                }
                else if( fromMarker.length()==10 && toMarker.length()==10 ) { //NNNNDDMMAA
                    byte[] newBytes1 = new byte[fromMarker.length()];
                    newBytes1 = changeCodePage(trueCodePage, fromMarker);
                    byte[] newBytes2 = new byte[toMarker.length()];
                    newBytes2 = changeCodePage(trueCodePage, toMarker);
                    codeResponse = epsonCashUtil4.PrintContentByNumber(newBytes1, newBytes2);
                }
                else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
            }catch(Exception e){
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
            if(codeResponse < 0){
                int typeError = getCodeError(codeResponse);
                int cRes = -codeResponse;
                if(cRes > 10){
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
                    throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                }else{
                    mydebug("Jpos Exception: "+typeError);
                    throw new JposException(typeError);
                }
            } //<codeResponse < 0
        return;
        }else{
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

/**
     * Prints the Electronic Journal content of a file; not supported.
     * 
     * @param fileName Specifies the filename that is to have its content printed.
     * @exception JposException always, with JPOS_E_ILLEGAL
     */
public void printContentFile(String fileName) throws JposException {
    mydebug("Jpos method called: printContentFile(), arguments: " + fileName);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
     * Initiates a query of Electronic Journal content over a range of document markers specified by the "fromMarker" and "toMarker" parameters. Results are placed into a specified filename.
     * 
     * @param fileName Specifies the fully qualified filename to which electronic journal content is to be placed.
     * @param fromMarker Indicates the beginning point of a range of marker-delimited EJ content to retrieve.
     * @param toMarker Indicates the endpoint of a range of marker-delimited EJ content to retrieve.
     * @exception JposException if an error occurs with the Service Object or the device
     */
public void queryContent(String fileName, String fromMarker, String toMarker) throws JposException {
    mydebug("Jpos method called: queryContent(), arguments: " + fileName + "," + fromMarker + "," +toMarker);
    if(deviceEnabled){
        int codeResponse = 1;
        int index=0;
        final int DATE=0;
        final int NUMBER=1;
        try{
            if( fromMarker.length()==6 && toMarker.length()==6 ){      //DDMMAA
                // Calls the query repeatedly with index 0, 1, 2 and so on while each call reports
                // one more record (1). The loop stops on 0, which is the end of the data, or on a
                // negative value, which is an error.
                while (codeResponse > 0){
                    codeResponse = getFileByDateNumber(fileName, fromMarker, toMarker , index , DATE);
                    index++;
                }
            }
            else if( fromMarker.length()==10 && toMarker.length()==10 ) { //NNNNDDMMAA
                while (codeResponse > 0){
                    codeResponse = getFileByDateNumber(fileName, fromMarker, toMarker , index , NUMBER);
                    index++;
                }
            }
            else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        }catch(Exception e){
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }finally{
            if(ejQuery != null){
                try{
                    ejQuery.close();
                }catch(IOException e){
                }
                ejQuery = null;
            }
        }

        if(codeResponse < 0){
            // -2 comes only from getFileByDateNumber when the target file already exists. Every
            // other failure, including an empty or null file name, is reported as JPOS_E_ILLEGAL.
            if(codeResponse == -2) { 
                mydebug("Jpos Exception: JPOS_E_EXISTS");
                throw new JposException(JposConst.JPOS_E_EXISTS);
            }else{
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } //<codeResponse < 0
        return;
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

public void resumePrintContent() throws JposException {
    mydebug("Jpos method called: resumePrintContent()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void resumeQueryContent() throws JposException {
    mydebug("Jpos method called: resumeQueryContent()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void retrieveCurrentMarker(int markerType, String[] marker) throws JposException {
    mydebug("Jpos method called: retrieveCurrentMarker()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void retrieveMarker(int markerType, int sessionNumber, int documentNumber, String[] marker) throws JposException {
    mydebug("Jpos method called: retrieveMarker()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
     * Builds an EJ marker from a date and an optional document number.
     * 
     * @param markerType Not used.
     * @param dateTime Date and time of the marker, 14 characters starting with the year in four digits, then month and day.
     * @param markerNumber Document number of 4 characters; a zero length string is allowed.
     * @param marker Receives the marker as NNNNDDMMAA, or DDMMAA when no document number is given.
     * @exception JposException if an error occurs with the Service Object or the device
     */
public void retrieveMarkerByDateTime(int markerType, String dateTime, String markerNumber, String[] marker) throws JposException {
    mydebug("Jpos method called: retrieveMarkerByDateTime()");
    if(deviceEnabled){
        if(capRetrieveMarkerByDateTime){
            try{
                // Positions 0-3 hold the four-digit year, 4-5 the month and 6-7 the day.
                // Characters 8-13 are checked only for the total length and are not used.
                if( dateTime.length()!=14 ){
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
                String strData="";
                String strNum="";

                // DDMMAA
                strData = dateTime.substring(6,8);
                strData += dateTime.substring(4,6);
                strData += dateTime.substring(2,4);

                // A four-character number is put in front of the date. This gives the 10-character
                // NNNNDDMMAA form that printContent and queryContent accept. Without a number, the
                // 6-character date form is returned. markerType is never read.
                if(markerNumber!=null && !markerNumber.equals("")){
                    if( markerNumber.length()!=4 ){ //NNNN
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    }
                    strNum = markerNumber;
                    marker[0] = strNum + strData;
                }
                else{
                    marker[0] = strData;
                }
            }catch(Exception e){
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        }else{
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }else{
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
    }
}

public void retrieveMarkersDateTime(String marker, String[] dateTime) throws JposException {
    mydebug("Jpos method called: retrieveMarkersDateTime()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void suspendPrintContent() throws JposException {
    mydebug("Jpos method called: suspendPrintContent()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public void suspendQueryContent() throws JposException {
    mydebug("Jpos method called: suspendQueryContent()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
 * Parses the 7-character status reply. Character 0 is the state, 1-2 the usage, 3-4 the number and
 * 5 a capacity code; character 6 is not read. For example "1250320" gives state "1", usage "25",
 * number "03" and capacity code 2, which becomes "64". Returns -1 when the reply is empty, has any
 * other length, or has a non-digit capacity code. Otherwise it returns 0 and has written all four
 * out-parameters.
 */
public int getEJStatus(String[] stato, String[] utilizzo, String[] numero, String[] capacita){
    mydebug("Internal method called: getEJStatus()");
    int err = -1;

    // GetStatus is used for property reads. The polling thread uses GetStatusThread instead.
    String strResponse = epsonCashUtil4.GetStatus();
    mydebug("Internal method called: getEJStatus() : strResponse = " + strResponse);

    try{
        // An empty reply means the driver returned no status.
        if(strResponse.equals("")){
            return err;
        }

        if(strResponse.length()!=7){
            return err;
        }
        stato[0] = strResponse.substring(0,1);
        utilizzo[0] = strResponse.substring(1,3);
        numero[0] = strResponse.substring(3, 5);
        String strC = strResponse.substring(5,6);

        int iC = Integer.parseInt(strC);
        // Every digit 0-9 has a case, so on a 0 return capacita[0] always holds one of these
        // values. Codes 8 and 9 both give "4096".
        switch(iC){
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
        
    }catch(Exception e){
        return err;
    }

    return 0;
}

/**
 * Returns only the first status character as a number, 0-9. It returns -1 for an empty reply, a
 * wrong length or a non-digit, and the poller ignores -1.
 */
public int getEJStatusThread(){
    mydebug("Internal method called: getEJStatusThread()");
    int err = -1;

    String strResponse = epsonCashUtil4.GetStatusThread();
    mydebug("getEJStatusThread() - strResponse: " + strResponse);

    try{
        if(strResponse.equals("")){
            return err;
        }

        if(strResponse.length()!=7){
            return err;
        }
        String strS = "";
        strS = strResponse.substring(0,1);
        int iS = Integer.parseInt(strS);

        return iS;
    }
    catch(Exception e){
        return err;
    }

}

public int getFileByDateNumber(String fileName, String fromMarker, String toMarker , int index , int type) {

    int codeResponse = 1;

    String strResponse="";
    // Only the first call (index 0) creates the output file. A name that already exists is refused
    // with -2, so earlier content is never appended to, even though the stream is opened in append
    // mode.
    if (index==0){
        if(fileName==null) { fileName=""; }
        if(fileName==""){
            codeResponse = -1;
            return codeResponse;
        }
        try{
            File ejFile = new File(fileName);
            if (ejFile.exists())
            {
                codeResponse = -2;
                return codeResponse;
            }
            // Kept in ejQuery so the later calls (index above 0) can append records to the same
            // stream.
            ejQuery = new FileOutputStream(fileName, true);
            ejQuery.flush();
          
        }
        catch(Exception e){
            codeResponse = -1;
            return codeResponse;
        }
    }
    else
    {
        // Every call after the first passes index 1 to the driver. So the driver sees 0 for the
        // first record and 1 for each following record, never the running count.
        index=1;
    }

    byte[] newBytes1 = new byte[fromMarker.length()];
    newBytes1 = changeCodePage(trueCodePage, fromMarker);
    byte[] newBytes2 = new byte[toMarker.length()];
    newBytes2 = changeCodePage(trueCodePage, toMarker);

    // Type 0 queries by date (DATE in queryContent) and type 1 by number (NUMBER). Any other type
    // gives -1.
    if (type==0){
        try{
            byte[] test = epsonCashUtil4.QueryContentByDate(newBytes1, newBytes2,index); 
            strResponse = new String( test,trueCodePage );
        }
        catch(Exception e){
            strResponse = "err";
        }
    }
    else if (type==1){
        try{
            byte[] test = epsonCashUtil4.QueryContentByNumber(newBytes1, newBytes2,index); 
            strResponse = new String( test,trueCodePage );
        }
        catch(Exception e){
            strResponse = "err";
        }
    }
    else
    {
        strResponse = "err";
    }

    // An empty reply means no more records and gives 0. Only a reply of exactly 54 characters
    // counts as one record and is written with CRLF. Any other length, including the "err"
    // placeholder set above, gives -1.
    if(strResponse.equals("")){
        codeResponse = 0;
    }

    else if( strResponse.length()== 54 ){
        codeResponse = 1;
        try{
            strResponse +="\r\n";
            // Records are written in the configured code page, the same one used to decode the
            // driver reply.
            ejQuery.write(strResponse.getBytes(trueCodePage));
            ejQuery.flush();
        }
        catch(Exception e){
            codeResponse = -1;
            return codeResponse;
        }
    }
    else {
        codeResponse = -1;
    }

    return codeResponse;
}

}
