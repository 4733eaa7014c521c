/*
 * Drives a JavaPOS cash drawer through static calls on epsonCashUtil2 and reports open and closed
 * changes as StatusUpdateEvents. open reads capStatus and the debug-file settings from the jpos
 * entry. setDeviceEnabled(true) opens the driver through cashDrawerInit, caches the first drawer
 * state and starts a polling thread. That thread polls while the drawer is believed open, queues
 * an event on each change and delivers queued events unless events are frozen. Disabling or
 * release closes the driver and stops the thread, and the statistics and firmware-update calls
 * throw JPOS_E_ILLEGAL (106).
 */
package epson.cashDrawer;

import epson.DeviceService;
import epson.epsonCashUtil2;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jpos.CashDrawerConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService111;
import jpos.services.EventCallbacks;

/**
 * Fields such as port, baudrate, state, claimed, deviceEnabled, freezeEvents, powerState and
 * jposEntry are not declared here and come from DeviceService.
 */
public class cashDrawerService2 extends DeviceService implements CashDrawerService111 {

	private boolean capStatusMultiDetect; // Indicates whether this Drawer supports multiple drawers
	private boolean capStatus; // Indicates whether the Drawer is able to report on its status
	private boolean capStatisticsReporting; // Indicates whether this Drawer supports reporting on its statistics
	private boolean capUpdateStatistics; // Indicates whether this Drawer is able to update its statistics
	private boolean capCompareFirmwareVersion; // Indicates whether this Drawer supports comparing the firmware
	/**
	 * Volatile because openDrawer and the polling thread both write it, and the thread reads it on
	 * every pass to decide whether to poll.
	 */
	private volatile boolean drawerOpened; // whether the drawer is opened
	/**
	 * Loop condition of the polling thread, cleared by release and by disabling.
	 */
	private volatile boolean readerStatus; // reader thread control par
	private int capPowerReporting; // Power reporting
	private EventCallbacks eventCallbacks;
	private int powerNotify;
	/**
	 * Cached state, 1 for open and 0 for closed; the thread compares each polled code with it to
	 * detect a change.
	 */
	private int cashDrawerStatus; // last status of the Cash Drawer
	/**
	 * Filled by the polling thread and drained one event per pass; cleared on open, enable and
	 * release.
	 */
	private Vector eventsStatusUpdateQueue = null;
	
	private epsonCashUtil2 _cDU; // CashDrawer Class
	/**
	 * A new thread is created on each successful enable.
	 */
	private volatile eventsStateUpdateHandler eSU; // EventStateUpdateHandler
	
	protected FileOutputStream sigfos = null;  // for debug
	protected boolean debugfileopen = false;	// for debug
	/**
	 * Set only by debugopen, and only when the file is under the size limit.
	 */
	protected boolean isdebug = false;	// for debug
	String debugfilename =""; // for debug
	String debugfilelength = "0"; // for debug
	/**
	 * Size limit in bytes taken from debugFileLength; with 0 even a missing file (length 0) fails
	 * the 0 < 0 test, so debugging stays off.
	 */
	long ldebuglength = 0;	//for debug

        private String driverVersion = "V49";

	
	public cashDrawerService2() {
		super();
		// Created once and reused across open and close cycles.
		eventsStatusUpdateQueue = new Vector();	
	}

	// Events Queue clearer
	private void eventsQueueClear(){
		eventsStatusUpdateQueue.clear();
	}
	
	// default values
	private void defineDefaultValue(){
		capStatusMultiDetect	= false;
		capStatus 				= false;
		capStatisticsReporting 	= false;
		capUpdateStatistics 	= false;
		capCompareFirmwareVersion = false;
		capPowerReporting 		= 0;
		drawerOpened	= false;
		powerState		= 2000;
		powerNotify 	= 0;
	}
	
	// Cash Drawer Initializator
	private int cashDrawerInit() throws JposException {

		// Stays -1 if an exception is thrown before any driver call returns, so the enable fails.
		int codeResponse = -1;
		
		try {
			int sensor = 0; 
			// The driver is told to use the status sensor only when capStatus is configured.
			if(capStatus){
				sensor = 1;
			}
			// Open the drawer driver
			codeResponse = epsonCashUtil2.OpenDrawerDriver(port, baudrate, parity,
			                                             databit, stopbit, sensor);
			// A negative open result is returned before any status read.
			if(codeResponse < 0){
				return codeResponse;
			}
			
			// get the drawer status
			codeResponse = epsonCashUtil2.getCashDrawerStatus();
			if(codeResponse < 0){
				epsonCashUtil2.CloseDrawerDriver();
			}
			// Only 1 counts as open; 0 and negative codes both leave the state cached as closed,
			// e.g. -3 gives cashDrawerStatus 0 and is returned.
			if(codeResponse == 1){
				cashDrawerStatus = 1;
				drawerOpened	 = true;
			}else{
				cashDrawerStatus = 0;
				drawerOpened	 = false;
			}
			
		}catch(Exception e){
		}
	
		// This returns the status read, not the open result. A negative status fails the enable,
		// and the driver opened here is closed again.
		return codeResponse;
	}	
	
    //-----------------------------------------------------------
    private void mydebug(String debugstring)
    {
    	String dispdebugstr= "";

    	// The file is opened on the first log call only; debugfileopen is set even when opening
    	// fails, so no retry happens until close resets it.
    	if (!debugfileopen) {
			debugopen();
			debugfileopen = true;			
    	}
    	
    	if (isdebug) {
	        try
	        {

	            Calendar cal = Calendar.getInstance();
	            String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
	            String minute = String.valueOf(cal.get(Calendar.MINUTE));
	            String second = String.valueOf(cal.get(Calendar.SECOND));
	            // Zero padding turns 9:5:3 into 09:05:03.
	            if(hour.length() == 1)
	                hour = new StringBuffer("0").append(hour).toString();
	            if(minute.length() == 1)
	                minute = new StringBuffer("0").append(minute).toString();
	            if(second.length() == 1)
	                second = new StringBuffer("0").append(second).toString();
	            String data = new StringBuffer(String.valueOf(String.valueOf(hour))).append(":").append(minute).append(":").append(second).toString();
	            
	            String tofilestring = "";
            	tofilestring =  data + " - " + debugstring +  "-";
            	
            	dispdebugstr += tofilestring;
            	tofilestring += "\r\n";
            	
            	// Each line ends with "-" and CRLF and is flushed at once.
            	sigfos.write(tofilestring.getBytes());
                sigfos.flush();
                	               
    		}catch(IOException e){
    			System.out.println(new StringBuffer("Exception in mydebug(): ").append(e).toString());
    		}
    	}
    }
    
    //-----------------------------------------------------------
    private void debugopen(){
    	
    	try{
	    	
    		// Without a configured file name debugging stays off.
    		if(debugfilename != ""){
	    
		    	File debugFile = new File(debugfilename);
		    	
	            long lenFile;
	            
		        lenFile = debugFile.length();

		        // The size is checked only when the file is opened; e.g. with a limit of 100000 a
		        // 120000-byte file is not written, while a 90000-byte file is appended to and may
		        // grow past the limit.
		        if ( lenFile < this.ldebuglength ) {
			    	Date data = new Date();
			        sigfos = new FileOutputStream(debugfilename, true);
		            
			        // A banner with driverVersion and the current time marks each session in the
			        // appended file.
			        String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";
	            	sigfos.write(tofilestring.getBytes());
	                sigfos.flush();
	            	isdebug = true;
		        } else {               	
		        	isdebug = false;
			    }
    		}else{
    			isdebug = false;
    		}
    	
		}catch(IOException e){
			System.out.println(new StringBuffer("Exception in debugopen(): ").append(e).toString());	
			isdebug = false;
		}
	}  
    
	
	
	// ****************************************************
	// BaseService methods
	// ****************************************************
	
	public void claim(int timeout) throws JposException {
		mydebug(new StringBuffer("Jpos method called: claim(), arguments: ").append(timeout).toString());
		// Only sets the flag; the timeout is not used and no exclusive access is checked.
		claimed = true;
	}

	public void close() throws JposException {
		mydebug("Jpos method called: close()");
		// release disables the device first, which closes the driver and stops the thread.
		if(claimed) release();
		state = 1;
		if (sigfos != null) {
			try { sigfos.close(); } catch (IOException e) {}
			sigfos = null;
		}
		// Resetting both flags lets the next open read the debug settings again and reopen the
		// file.
		isdebug = false;
		debugfileopen = false;
	}

	public void checkHealth(int level) throws JposException {
		mydebug(new StringBuffer("Jpos method called: checkHealth(), arguments: ").append(level).toString());
		if(deviceEnabled){
			int codeResponse = epsonCashUtil2.CheckDrawerHealth(level); 
			// Health checks need the device enabled; a negative driver result gives 106 and a
			// disabled device gives 105.
			if(codeResponse < 0){
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public String getCheckHealthText() throws JposException {
		mydebug("Jpos method called: getCheckHealthText()");
		if(deviceEnabled){
			// Stored in the inherited field and also returned.
			checkHealthText = epsonCashUtil2.GetCheckDrawerHealthText();
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
		return checkHealthText;
	}

	public void open(String logicalName, EventCallbacks eventcallbacks)
	throws JposException {

		super.open(logicalName, eventcallbacks);
		
		// Queue and capability defaults are reset so a reopen starts from the same state as a
		// first open.
		this.eventsQueueClear();
		this.defineDefaultValue();
		_cDU = new epsonCashUtil2();

		this.eventCallbacks	= eventcallbacks;
		
		state 				= 2;
		cashDrawerStatus	= 0;
		   
	    // The capStatus entry may hold a Boolean or text. A missing entry counts as false.
	    Boolean b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("capStatus")).trim());
		capStatus = b.booleanValue();
		
	     try{
	            // A non-String entry throws ClassCastException, which is swallowed and keeps the
	            // previous name.
	            debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
	            if(debugfilename == null)
	            {
	               debugfilename = "";
	            }
	        }catch(Exception e){}
	        
	        try{
	            debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
	            if(debugfilelength == null)
	            {
	               debugfilelength = "0";
	            }
	            // A missing length becomes "0" and a non-numeric one falls to 0, which keeps
	            // debugging off.
	            ldebuglength = Long.parseLong(debugfilelength);	            
	        }catch(Exception e){
	            ldebuglength = 0;
	        }
		
		// The first log call is made only here, after the debug settings are read, because mydebug
		// opens the file with them.
		mydebug(new StringBuffer("Jpos method called: open(), arguments: ").append(logicalName).append(",").append(eventcallbacks).toString());
	}

	public void setDeviceEnabled(boolean flag) throws JposException {
		mydebug(new StringBuffer("Jpos method called: setDeviceEnabled(), arguments: ").append(flag).toString());
		
		// Work is done only on a false-to-true change; enabling an enabled device does nothing
		// further.
		if ((flag == true) && (deviceEnabled != flag)) {
			
			eventsQueueClear();
			int codeResponse = this.cashDrawerInit();
			// Without capStatus the thread is still started but its loop ends at once.
			readerStatus = getCapStatus();
			
			// On failure no thread is started and deviceEnabled stays false.
			if(codeResponse < 0){
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}else {				
				eSU = new eventsStateUpdateHandler(this);	
				eSU.start(); // start Waiter
			}
		}
			
		deviceEnabled = flag;
			
		// Runs whenever false is passed, even if the device was already disabled, closing the
		// driver again.
		if (deviceEnabled == false) {
			epsonCashUtil2.CloseDrawerDriver();
			// Ends the polling loop and wakes the thread from its sleep. The thread is not waited for.
			readerStatus = false;
			if (eSU != null) eSU.interrupt();
		}
	}

	public void release() throws JposException {
		mydebug("Jpos method called: release()");
		claimed = false;
		// Stops the thread even if the device is not enabled.
		readerStatus = false;
		this.eventsQueueClear();
		
		if(deviceEnabled) {
			setDeviceEnabled(false);
		}
	}

	// ****************************************************
	// CashDrawerService methods
	// ****************************************************
	
	public boolean getCapStatus() throws JposException {
		mydebug("Jpos method called: getCapStatus()");
		return capStatus;
	}

	public boolean getDrawerOpened() throws JposException {
		mydebug("Jpos method called: getDrawerOpened()");
		boolean isOpen = false;
		
		// Without the status sensor the drawer always reads as closed; this check does not need
		// the device enabled.
		if(capStatus == false)
			return false;

		// Reads a fresh status without updating cashDrawerStatus or drawerOpened; positive is
		// open, 0 closed, negative gives 111.
		int codeResponse = epsonCashUtil2.getCashDrawerStatus();
		if(codeResponse > 0) {
			isOpen = true;
		} else {
			if(codeResponse < 0){
				mydebug("Jpos Exception: JPOS_E_FAILURE");
				throw new JposException(111);
			}
		}
		return isOpen;
	}

	public void openDrawer() throws JposException {
		mydebug("Jpos method called: openDrawer()");
		if(deviceEnabled) {
			int codeResponse = epsonCashUtil2.OpenDrawer();
			if(codeResponse < 0){
				mydebug("Jpos Exception: JPOS_E_FAILURE");
				throw new JposException(111);
			}else{
				// Setting this makes the polling thread start polling; cashDrawerStatus is left
				// unchanged, so the next poll that reports open differs from it and queues an open
				// event.
				drawerOpened = true;
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
	throws JposException {
		mydebug(new StringBuffer("Jpos method called: waitForDrawerClose(), arguments: ").append(beepTimeout).append(",").append(beepFrequency).append(",").append(beepDuration).append(",").append(beepDelay).toString());
		if(deviceEnabled) {
			// Without the status sensor the call returns at once.
			if(capStatus == false)
				return;
			
			boolean isOpen = true;
			
			try{
				int codeResponse = epsonCashUtil2.getCashDrawerStatus();
				if(codeResponse < 0){
					mydebug("Jpos Exception: JPOS_E_FAILURE");
					throw new JposException(111);
				}else if (codeResponse == 0){
					// An already closed drawer returns without any wait or beep.
					return;
				}else {
					// With beepTimeout 3000 and beepDelay 1000 the first recheck comes after 3 s,
					// then one beep per second until the drawer reads closed or a read fails;
					// there is no overall limit, and a negative delay makes Thread.sleep throw
					// IllegalArgumentException.
					Thread.sleep(beepTimeout);
					while(isOpen) {
						codeResponse = epsonCashUtil2.getCashDrawerStatus();
						if(codeResponse < 0){
							mydebug("Jpos Exception: JPOS_E_FAILURE");
							throw new JposException(111);
						} else if(codeResponse == 0){
							isOpen = false;
							break;
						}
						Thread.sleep(beepDelay);
						Toolkit.getDefaultToolkit().beep();
					}
				}
			} catch (InterruptedException e){
				// An interrupt ends the wait with JPOS_E_FAILURE and keeps the interrupt status.
				Thread.currentThread().interrupt();
				throw new JposException(111);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public int getPowerNotify() throws JposException {
		mydebug("Jpos method called: getPowerNotify()");
		return powerNotify;
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		mydebug(new StringBuffer("Jpos method called: setPowerNotify(), arguments: ").append(powerNotify).toString());
		// Only allowed while disabled; since capPowerReporting is always 0 here, only 0 is
		// accepted and 1 gives 106.
		if((deviceEnabled == false) && ((powerNotify == 0) ||
		   ((powerNotify == 1) && (capPowerReporting != 0)))){
			this.powerNotify = powerNotify;
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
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
	 * Statistics are not supported, so each statistics call throws 106.
	 */
	public boolean getCapStatisticsReporting() throws JposException {
		mydebug("Jpos method called: getCapStatisticsReporting()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public boolean getCapUpdateStatistics() throws JposException {
		mydebug("Jpos method called: getCapUpdateStatistics()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void resetStatistics(String statisticsBuffer) throws JposException{
		mydebug(new StringBuffer("Jpos method called: resetStatistics(), arguments: ").append(statisticsBuffer).toString());
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void retrieveStatistics(String[] statistics) throws JposException {
		// statistics[0] is read before the throw, so a null or empty array raises a Java runtime
		// exception instead of JposException.
		mydebug(new StringBuffer("Jpos method called: retrieveStatistics(), arguments: ").append(statistics[0]).toString());
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void updateStatistics(String statistics) throws JposException {
		mydebug(new StringBuffer("Jpos method called: updateStatistics(), arguments: ").append(statistics).toString());
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public boolean getCapCompareFirmwareVersion() throws JposException {
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		// Reports false; compareFirmwareVersion throws 106 whatever this returns.
		return capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() throws JposException {
		mydebug("Jpos method called: getCapUpdateFirmware()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		mydebug(new StringBuffer("Jpos method called: compareFirmwareVersion(), arguments: ").append(firmwareFileName).toString());
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void updateFirmware(String fileName) throws JposException {
		mydebug(new StringBuffer("Jpos method called: updateFirmware(), arguments: ").append(fileName).toString());
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}
	
	
	// ****************************************************
	// Local thread
	// ****************************************************
	
	// state update thread
	private static class eventsStateUpdateHandler extends Thread {
		
		final cashDrawerService2 service;
		int codeResponse;
		
 	    public void run() {
 	    	
 	    	try{
				// The loop ends when readerStatus is cleared or when an interrupt breaks the
				// sleep.
				while(service.readerStatus) {
					
					// Polling happens only while the drawer is believed open, so after a close is
					// seen, an opening is only detected once openDrawer sets drawerOpened again.
					if ((service.deviceEnabled == true) && (service.drawerOpened == true)) {

						codeResponse =  epsonCashUtil2.getCashDrawerStatusThread();

						// -100: driver busy, no status available
						if ((codeResponse != -100) && (codeResponse !=  service.cashDrawerStatus)) {
							
							StatusUpdateEvent sue;
							// The event carries the polled code as its status, so any changed
							// code, not only open or closed, is queued.
							sue = new StatusUpdateEvent(service.eventCallbacks.getEventSource(), codeResponse);

							// Every code other than the open code, including a negative error
							// code, is cached as closed.
							if(codeResponse == CashDrawerConst.CASH_SUE_DRAWEROPEN){
								service.cashDrawerStatus = 1;
								service.drawerOpened	 = true;
							}else{
								service.cashDrawerStatus = 0;
								service.drawerOpened	 = false;
							}
							
							// Vector.add locks the vector itself, the same monitor as the block
							// below, so adding cannot interleave with the check and remove there.
							service.eventsStatusUpdateQueue.add(sue);
							
							// The switch only writes debug lines; it does not change what is
							// queued.
							switch (codeResponse)
							{
							  case CashDrawerConst.CASH_SUE_DRAWEROPEN:
								  service.mydebug("Status update event: CASH_SUE_DRAWEROPEN");
								  break;
								  
							  case CashDrawerConst.CASH_SUE_DRAWERCLOSED:
								  service.mydebug("Status update event: CASH_SUE_DRAWERCLOSED");
								  break;
								  
							}
						}
					}

					// At most one queued event is delivered per 2 s pass, also after the drawer is
					// seen closed, so a close event queued while events are frozen goes out once
					// events are thawed.
					StatusUpdateEvent next = null;
					synchronized (service.eventsStatusUpdateQueue) {
						if (service.deviceEnabled && service.freezeEvents == false && service.eventsStatusUpdateQueue.isEmpty() == false) { // freezevents control
							next = (StatusUpdateEvent)service.eventsStatusUpdateQueue.remove(0);
						}
					}
					if (next != null) {
						// Fired outside the lock so the callback does not hold the queue monitor.
						service.eventCallbacks.fireStatusUpdateEvent(next);
					}
					// An interrupt during this sleep, as sent on disable, ends the thread.
					Thread.sleep(2000);
				}
			}catch(InterruptedException e){
    		}	
 	    }
		
 	    private eventsStateUpdateHandler(cashDrawerService2 service) {
 	    	this.service = service;
 	    } 	
 	    
	}
}
