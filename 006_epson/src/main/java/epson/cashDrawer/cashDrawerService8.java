/*
 * Implements a JavaPOS cash drawer service on top of the static driver calls in epsonCashUtil8.
 * open reads configuration from the jposEntry, and setDeviceEnabled(true) opens the driver and
 * starts a polling thread, so open must come before enabling. release and close disable the device
 * again. The service and the polling thread share drawerOpened, cashDrawerStatus, readerStatus and
 * the status event queue; the thread turns status changes into queued StatusUpdateEvents and hands
 * them to the callbacks. An optional append-only debug log records each JavaPOS call.
 */
package epson.cashDrawer;

import epson.DeviceService;
import epson.epsonCashUtil8;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService111;
import jpos.services.EventCallbacks;

public class cashDrawerService8 extends DeviceService implements CashDrawerService111 {
	
	private boolean capStatusMultiDetect;
	private boolean capStatus;
	private boolean capStatisticsReporting;
	private boolean capUpdateStatistics;
	private boolean capCompareFirmwareVersion;
	/**
	 * Volatile because the polling thread reads it to decide whether to query the drawer, and both
	 * the thread and openDrawer write it.
	 */
	private volatile boolean drawerOpened;
	/**
	 * Keeps the polling loop running; setting it false makes the thread exit at its next loop
	 * check.
	 */
	private volatile boolean readerStatus;
	private int capPowerReporting;
	private EventCallbacks eventCallbacks;
	private int powerNotify;
	/**
	 * Last status seen, 1 for open and 0 for closed; the polling thread raises an event only when
	 * a new reading differs from it.
	 */
	private int cashDrawerStatus;
	/**
	 * Filled by the polling thread and drained by it one event per pass; cleared on open, on
	 * enabling and on release, so events still pending then are dropped.
	 */
	private Vector eventsStatusUpdateQueue = null;
    private epsonCashUtil8 _cDU;
    /**
     * The thread compares itself with this field, so assigning a new handler makes any older
     * thread leave its loop.
     */
    private volatile eventsStateUpdateHandler eSU;
	protected FileOutputStream sigfos = null;
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;
    String debugfilename = "";
    String debugfilelength = "0";
    /**
     * Size limit in bytes from debugFileLength; 0 (the default, also used when parsing fails)
     * turns logging off because no file length is below 0.
     */
    long ldebuglength = 0;
	private String driverVersion = "V49"; 
	
	public cashDrawerService8() {
		super();
        eventsStatusUpdateQueue = new Vector();
	}
	
	private void eventsQueueClear() {
		eventsStatusUpdateQueue.clear();
	}
	
	/**
	 * Runs from open before capStatus is read from the jposEntry, so the false set here only lasts
	 * until that read.
	 */
	private void defineDefaultValue() {
		capStatusMultiDetect = false;
		capStatus = false;
		capStatisticsReporting = false;
		capUpdateStatistics = false;
		capCompareFirmwareVersion = false;
		capPowerReporting = 0; // JPOS_PR_NONE
		drawerOpened = false;
        powerState = 2000;
        powerNotify = 0;
	}
	
	/**
	 * Opens the driver and seeds the cached state, returning the driver's negative code on
	 * failure. If the status read fails, the driver is closed again so no half-open driver is left
	 * behind.
	 */
	private int cashDrawerInit() throws JposException {
		int codeResponse = -1;
        try {
            int sensor = 0;            
            if (capStatus) {
              sensor = 1;
            }   
            // The last argument is 1 when capStatus is configured and 0 otherwise.
            codeResponse = epsonCashUtil8.OpenDrawerDriver(port, baudrate, parity, databit, stopbit, sensor);
            if (codeResponse < 0) {
            	return codeResponse;
            }
            codeResponse = epsonCashUtil8.getCashDrawerStatus();
            if (codeResponse < 0) {
            	epsonCashUtil8.CloseDrawerDriver();
            	return codeResponse;
            }
            // feed into cashDrawerStatus
            if (codeResponse == 1) {
                cashDrawerStatus = 1;
                drawerOpened = true;
            } else {
                cashDrawerStatus = 0;
                drawerOpened = false;
            }
            return codeResponse;
        } 
		catch(Exception e) {
        	// Returns the last code held, which is still -1 if the open call itself threw, so
        	// setDeviceEnabled treats it as a failure.
        	return codeResponse;
        }
	}
	
	/**
	 * Writes one line of the form "HH:MM:SS - text-" followed by CRLF, but only when debugopen
	 * enabled logging. The first call after open decides that for the whole session.
	 */
	private void mydebug(String debugstring){
        String dispdebugstr = "";
        // calls debugopen first time through
        if (debugfileopen == false) {
                debugopen();
                debugfileopen = true;
        }
        if (isdebug) {
                try {
                        Calendar cal = Calendar.getInstance();
                        String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                        String minute = String.valueOf(cal.get(Calendar.MINUTE));
                        String second = String.valueOf(cal.get(Calendar.SECOND));
                        // Pads each part to two digits, so 9:05:03 gives "09:05:03" and not
                        // "9:5:3".
                        if (hour.length()==1) { hour = "0"+hour; }
                        if (minute.length()==1) { minute = "0"+minute; }
                        if (second.length()==1) { second = "0"+second; }
                        String data = hour+":"+minute+":"+second;
                        String tofilestring = data +" - "+ debugstring+ "-";
                        dispdebugstr = dispdebugstr+tofilestring;
                        tofilestring = tofilestring + "\r\n";
                        sigfos.write(tofilestring.getBytes());
                        sigfos.flush();
                } catch (IOException ex) {
                        System.out.println("Exception in mydebug(): "+ex);;
                }
        }
	}
	
	/**
	 * Checks the size once, when the file is opened; after that, writes during the session are not
	 * limited by ldebuglength. File.length() returns 0 for a missing file, so a new file is
	 * created whenever the limit is above 0.
	 */
	private void debugopen(){
        try {
        	// if an empty filename was provided, do nothing
        	if (!debugfilename.equals("")) {
        		File debugFile = new File(debugfilename);
        		long   lenFile = debugFile.length();
        		// only log while the debug file is smaller than the configured debugFileLength
        		if (lenFile < ldebuglength) {
        			// open the file
        			Date      data = new Date();
        			// The true flag opens the file in append mode, so each session adds a header
        			// line after the earlier content.
        			sigfos = new FileOutputStream(debugfilename,true);
        			
        			String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";
        			sigfos.write(tofilestring.getBytes());
        			sigfos.flush();
        			isdebug = true;
        		}
        		else {
        			isdebug = false;
        		}
        	}
        	else {
        			isdebug = false;
        	}  
        } catch (IOException ex) {
                System.out.println("Exception in debugopen(): "+ex);;
                isdebug = false;
        }
	}
	
	public void claim(int timeout) throws JposException {
		mydebug("Jpos method called: claim(), arguments: " + timeout);
		// Only sets the flag; the timeout is logged and not otherwise used.
		claimed = true;
	}

	/**
	 * Releases first so the driver is closed and polling stops, then closes the log stream.
	 */
	public void close() throws JposException {
		mydebug("Jpos method called: close()");
		if (claimed) {
			release();
		}
		state = JposConst.JPOS_S_CLOSED;
		if (sigfos != null) {
			try {
				sigfos.close();
			} catch (IOException ex) {
			}
			sigfos = null;
		}
		isdebug = false;
		// Resetting this makes the next open read the debug settings again and reopen the log
		// file.
		debugfileopen = false;
	}

	public void checkHealth(int level) throws JposException {
		mydebug("Jpos method called: checkHealth(), arguments: " + level);
		if (deviceEnabled) {
			// A negative driver result becomes JPOS_E_ILLEGAL; the text it produces is read
			// through getCheckHealthText.
			int codeResponse = epsonCashUtil8.CheckDrawerHealth(level);
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);	
			}
			else {
				return;
			}
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public String getCheckHealthText() throws JposException {
		mydebug("Jpos method called: getCheckHealthText()");
		if (deviceEnabled) {
			checkHealthText = epsonCashUtil8.GetCheckDrawerHealthText();
			return checkHealthText;
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public void open(String logicalName, EventCallbacks callbacks) throws JposException {
		// The queue is cleared and the defaults set before the properties are read, so a reopened
		// service does not keep events or flags from an earlier session.
		super.open(logicalName, callbacks);
		eventsQueueClear();
		defineDefaultValue();
        _cDU = new epsonCashUtil8();
		eventCallbacks = callbacks;
		state = JposConst.JPOS_S_IDLE;
        cashDrawerStatus = 0;
        // A missing property becomes the string "null", so capStatus is true only when the value
        // reads "true" (case-insensitive).
        Boolean b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("capStatus")).trim());
        capStatus = b;
        // read the debug settings from the jpos entry
        try {
    		debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
    		if (debugfilename == null) { 
    			debugfilename = "";
        	}
        } catch (Exception ex) {
        }
        try {
        	debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
        	if (debugfilelength == null) { 
        		debugfilelength = "0";
        	}
        	// parses string in order to get long value
        	ldebuglength = Long.parseLong(debugfilelength);
        } catch (Exception ex) {
        	ldebuglength = 0;
        }
    	// Logged last on purpose: an earlier mydebug call would run debugopen while debugfilename
    	// is still empty and turn logging off for the whole session.
    	mydebug("Jpos method called: open(), arguments: " + logicalName + "," + callbacks);
	}

	public void setDeviceEnabled(boolean enabled) throws JposException {
		mydebug("Jpos method called: setDeviceEnabled(), arguments: " + enabled);
		// Only a change from disabled to enabled opens the driver; enabling twice just keeps the
		// flag set.
		if (enabled && !deviceEnabled) {
			eventsQueueClear();
			int codeResponse = cashDrawerInit();
			// Without status capability, readerStatus is false, so the thread started below leaves
			// run at once and no status events are ever produced.
			readerStatus = getCapStatus();
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);	
			}
			// A fresh handler is started on each enable; the identity check in its loop stops any
			// previous one.
			eSU = new eventsStateUpdateHandler(this);
			eSU.start();
		}
		// Disabling closes the driver even when the device was already disabled.
		deviceEnabled = enabled;
		if (!deviceEnabled)	{
			// close the driver and stop the status polling thread
			epsonCashUtil8.CloseDrawerDriver();
			readerStatus = false;
		}
	}

	/**
	 * Clears the queue before disabling, so events not yet delivered are discarded.
	 */
	public void release() throws JposException {
		mydebug("Jpos method called: release()");
		claimed = false;
		readerStatus = false;
		eventsQueueClear();
		if (deviceEnabled) {
			setDeviceEnabled(false);
		}
	}

	public boolean getCapStatus() throws JposException {
		mydebug("Jpos method called: getCapStatus()");
		return capStatus;
	}

	public boolean getDrawerOpened() throws JposException {
		mydebug("Jpos method called: getDrawerOpened()");
		boolean isOpen = false;
		// Returns false without querying when there is no status sensor; it does not check
		// deviceEnabled. A driver value above 0 means open, 0 means closed and a negative value
		// becomes JPOS_E_FAILURE.
		if (!capStatus) {
			return false;
		}
		int codeResponse = epsonCashUtil8.getCashDrawerStatus();
		if (codeResponse > 0) {
			isOpen = true;
		}
		else {
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_FAILURE");
				throw new JposException(JposConst.JPOS_E_FAILURE);	
			}
		}
		return isOpen;
	}

	public void openDrawer() throws JposException {
        mydebug("Jpos method called: openDrawer()");
		if (deviceEnabled) {
			int codeResponse = epsonCashUtil8.OpenDrawer();
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_FAILURE");
				throw new JposException(JposConst.JPOS_E_FAILURE);
			}
			else {
				// Setting this wakes the polling thread, which stops querying once it has seen the
				// drawer closed.
				drawerOpened = true;
				return;
			}
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Returns at once if the drawer is already closed; otherwise waits beepTimeout ms, then beeps
	 * every beepDelay ms until a read returns 0. With beepTimeout 5000 and beepDelay 1000, the
	 * first beep sounds about 6 s after the call. beepFrequency and beepDuration are only logged.
	 */
	public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay) throws JposException {
		mydebug("Jpos method called: waitForDrawerClose(), arguments: " + beepTimeout + "," + beepFrequency + "," + beepDuration + "," + beepDelay);
		if (deviceEnabled) {
			if (!capStatus) {
				return;
			}
			boolean isOpen = true;
			try {
				int codeResponse = epsonCashUtil8.getCashDrawerStatus();
				if (codeResponse < 0) {
					mydebug("Jpos Exception: JPOS_E_FAILURE");
					throw new JposException(JposConst.JPOS_E_FAILURE);                
				}
				if (codeResponse == 0) {
					return;
				}
				Thread.sleep(beepTimeout);
				while (isOpen){
					codeResponse = epsonCashUtil8.getCashDrawerStatus();
					if (codeResponse < 0) {
						mydebug("Jpos Exception: JPOS_E_FAILURE");
						throw new JposException(JposConst.JPOS_E_FAILURE);                
					}
					if (codeResponse == 0) {
						isOpen = false;
						break;
					}
					Thread.sleep(beepDelay);
					Toolkit.getDefaultToolkit().beep();
				}    
			}
			catch(InterruptedException ex) {
				// Restores the interrupt flag before reporting the interruption as JPOS_E_FAILURE.
				Thread.currentThread().interrupt();
				mydebug("Jpos Exception: JPOS_E_FAILURE");
				throw new JposException(JposConst.JPOS_E_FAILURE);
			}
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public int getPowerNotify() throws JposException {
		mydebug("Jpos method called: getPowerNotify()");
		return powerNotify;
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		mydebug("Jpos method called: setPowerNotify(), arguments: " + powerNotify);
        // Allowed only while disabled. DISABLED is always accepted, but ENABLED needs
        // capPowerReporting to differ from JPOS_PR_NONE, and this class only ever sets
        // capPowerReporting to 0, so ENABLED is rejected.
        if (!deviceEnabled &&
				(powerNotify == JposConst.JPOS_PN_DISABLED ||
				 powerNotify == JposConst.JPOS_PN_ENABLED &&
				 capPowerReporting != JposConst.JPOS_PR_NONE)) {
	        this.powerNotify = powerNotify;
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);	
		}
	}

	public int getPowerState() throws JposException {
		mydebug("Jpos method called: getPowerState()");
		return powerState;
	}

	public int getCapPowerReporting() throws JposException {
		mydebug("Jpos method called: getCapPowerReporting()");
		return capPowerReporting;
	}

	public boolean getCapStatusMultiDrawerDetect() throws JposException {
		mydebug("Jpos method called: getCapStatusMultiDrawerDetect()");
		return capStatusMultiDetect;
	}

	/**
	 * Statistics and firmware update are not supported; each of these methods logs the call and
	 * throws JPOS_E_ILLEGAL.
	 */
	public boolean getCapStatisticsReporting() throws JposException {
		mydebug("Jpos method called: getCapStatisticsReporting()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);	
	}

	public boolean getCapUpdateStatistics() throws JposException {
		mydebug("Jpos method called: getCapUpdateStatistics()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);	
	}

	public void resetStatistics(String statisticsBuffer) throws JposException {
		mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsBuffer);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);	
	}

	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		// Reads element 0 for the log before throwing, so a null or empty array fails with a
		// runtime exception instead of JposException.
		mydebug("Jpos method called: retrieveStatistics(), arguments: " + statisticsBuffer[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);	
	}

	public void updateStatistics(String statisticsBuffer) throws JposException {
		mydebug("Jpos method called: updateStatistics(), arguments: " + statisticsBuffer);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);		
	}

	public boolean getCapCompareFirmwareVersion() throws JposException {
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		return capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() throws JposException {
		mydebug("Jpos method called: getCapUpdateFirmware()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);	
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);	
	}

	public void updateFirmware(String firmwareFileName) throws JposException {
		mydebug("Jpos method called: updateFirmware(), arguments: " + firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);	
	}
	
	/**
	 * Polls every two seconds while the owner's readerStatus is true and this is the owner's
	 * current polling thread. It queries the drawer only
	 * while the device is enabled and drawerOpened is true, so after a close is seen it idles
	 * until openDrawer sets drawerOpened again.
	 */
	private static class eventsStateUpdateHandler extends Thread {

        final cashDrawerService8 owner;
        int codeResponse;

		public void run() {
            try {            	
            	// The loop also ends when release or disabling clears readerStatus; because of the
            	// sleep, that can take up to two seconds.
            	while(owner.readerStatus && owner.eSU == this) {
            	if(owner.deviceEnabled && owner.drawerOpened) {
                    codeResponse = epsonCashUtil8.getCashDrawerStatusThread();
                    // A result of -100 is ignored. Any other value that differs from the cached
                    // status raises an event carrying that raw value. Only 1 counts as open; any
                    // other value is stored as closed, which stops further queries until
                    // openDrawer.
                    if(codeResponse != -100 && codeResponse != owner.cashDrawerStatus) {
                        StatusUpdateEvent sue = new StatusUpdateEvent(owner.eventCallbacks.getEventSource(), codeResponse);
                        //** feed into cashDrawerStatus
                        if(codeResponse == 1) 
                        {
                            owner.cashDrawerStatus = 1;
                            owner.drawerOpened = true;
                        } else {
                            owner.cashDrawerStatus = 0;
                            owner.drawerOpened = false;
                        }
                        // Vector.add is synchronized on the Vector itself, which is the same lock
                        // the block below takes for removing.
                        owner.eventsStatusUpdateQueue.add(sue);
                        switch(codeResponse) {
                        	case CashDrawerConst.CASH_SUE_DRAWERCLOSED:
                        		owner.mydebug("Status update event: CASH_SUE_DRAWERCLOSED");
                        		break;
                        	case CashDrawerConst.CASH_SUE_DRAWEROPEN:
                        		owner.mydebug("Status update event: CASH_SUE_DRAWEROPEN");
                        		break;
                        } 
                    }
            	}
                    // Queued events are delivered here one per pass while enabled and not frozen,
                    // also after the drawer is seen closed.
                    StatusUpdateEvent next = null;
                    // Takes one event under the queue lock and fires it after the lock is
                    // released, so a slow listener does not block the queue. While events are
                    // frozen they stay queued.
                    synchronized (owner.eventsStatusUpdateQueue)
                    {
                        if(owner.deviceEnabled && !owner.freezeEvents && !owner.eventsStatusUpdateQueue.isEmpty()) 
                        {
                        	next = (StatusUpdateEvent)owner.eventsStatusUpdateQueue.remove(0);
                        }    
                    }
                    if(next != null)
                    	owner.eventCallbacks.fireStatusUpdateEvent(next);
            	// poll every two seconds
            	Thread.sleep(2000);
            	}
            }
            catch(InterruptedException ex) {
            }
        }

        private eventsStateUpdateHandler(cashDrawerService8 owner) {
            this.owner = owner;
        }
	}	
}
