package epson.cashDrawer;

import epson.DeviceService;
import epson.epsonCashUtil;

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

/** 
 * Service implementation for CashDrawer control.
 */
public class cashDrawerService extends DeviceService implements CashDrawerService111
{

	private boolean capStatusMultiDetect;
	private boolean capStatus;
	private boolean capStatisticsReporting;
	private boolean capUpdateStatistics;
	private boolean capCompareFirmwareVersion;
	private volatile boolean drawerOpened;
	private volatile boolean readerStatus;
	private int capPowerReporting;
	/**
	 * Hides DeviceService.eventCallbacks. Every use in this class, including the event thread,
	 * reads this private copy, which open sets.
	 */
	private EventCallbacks eventCallbacks;
	/**
	 * Hides DeviceService.powerNotify; getPowerNotify and setPowerNotify work on this field only.
	 */
	private int powerNotify;
	private int cashDrawerStatus;
	
    /**
     * Filled by the event thread and cleared by the caller's thread. Vector synchronizes each
     * single call; the event thread holds its lock across the isEmpty check and remove(0).
     */
    private Vector eventsStatusUpdateQueue = null;
	
	private epsonCashUtil _cDU;
	private volatile eventsStateUpdateHandler eSU;

	protected FileOutputStream sigfos = null;
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;
	String debugfilename = "";
	String debugfilelength = "0";
	/**
	 * The log file is written only while its size at first use is below this limit, so the default
	 * 0 turns logging off.
	 */
	long ldebuglength = 0;
    private String driverVersion = "V49";

	/**
	 * Creates a service follows JavaPOS Cash drawer specification.
	 */
	public cashDrawerService()
	{
        eventsStatusUpdateQueue = new Vector();
	}


    /**
     * Clear queues.
     */
    private void eventsQueueClear()
    {
        eventsStatusUpdateQueue.clear(); //Clear queue      
    }

    private void defineDefaultValue()
    {
        this.capStatusMultiDetect = false;
        this.capStatus = false;  
        this.capStatisticsReporting = false;
        this.capUpdateStatistics = false;
        this.capCompareFirmwareVersion = false;
        this.capPowerReporting = 0;
        this.drawerOpened = false;
        this.powerState = JposConst.JPOS_PS_UNKNOWN;
        this.powerNotify = 0;
    }

    /**
     * Returns a negative value when the driver cannot be opened, otherwise the status reading. Any
     * status other than CASH_SUE_DRAWEROPEN is recorded as closed. An exception is swallowed and
     * the last code is returned, which is -1 if OpenDrawerDriver itself threw.
     */
    private int cashDrawerInit() throws JposException {
        int codeResponse = -1;
        try{
            int sensor = 0;
            if (capStatus)
                sensor = 1;
            
            codeResponse = _cDU.OpenDrawerDriver( port, baudrate, parity, databit, stopbit, sensor);
            // Returns before the status fields are touched, so they keep their previous values.
            if (codeResponse < 0) return codeResponse; // If error open driver -> return.
                
            // Check status cash drawer
            codeResponse = _cDU.getCashDrawerStatus();
            if (codeResponse == CashDrawerConst.CASH_SUE_DRAWEROPEN){
                cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWEROPEN;
                drawerOpened = true;
            }
            else
            {
                cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWERCLOSED;
                drawerOpened = false;
            }
            
            return codeResponse;
        }catch(Exception js)
        {
            return codeResponse;
        }
    }

    private void mydebug(String debugstring)
    {
        String dispdebugstr = "";
		
		// The log is opened on the first call only. debugfileopen is set even when opening fails,
		// so a failed or disabled log is never retried by this instance.
		if (debugfileopen == false){
			debugopen();
			debugfileopen = true;
		}
		if (isdebug)
		{
			try {
				Calendar cal = Calendar.getInstance();
				
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));
				
				// Pads single digits, so hour 9, minute 5, second 7 print as "09:05:07".
				if (hour.length() == 1){
					hour = "0"+hour;
				}
				if (minute.length() == 1){
					minute = "0"+minute;
				}
				if (second.length() == 1){
					second = "0"+second;
				}
				
				String data	= hour + ":" + minute + ":" + second;
				String tofilestring = data + " - " + debugstring + "-"; 
				dispdebugstr += tofilestring;
				
				tofilestring += "\r\n";
				sigfos.write(tofilestring.getBytes());               
                sigfos.flush();
			} catch (IOException e) {
				System.out.println("Exception in mydebug(): " + e);
			}
		}
    }

	private void debugopen()
	{
		try{
			if (debugfilename != ""){
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();
				
				// The size is compared once, when the log is opened; later writes are not checked
				// against the limit.
				if (lenFile < ldebuglength){
					Date data = new Date();
					
					sigfos = new FileOutputStream(debugfilename, true);
					String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";
					sigfos.write(tofilestring.getBytes()); 
					sigfos.flush();
					isdebug = true;
				}else{
					isdebug = false;
				}
			}else{
				isdebug = false;
			}
		}catch(IOException e){
			System.out.println("Exception in debugopen(): " + e);
			isdebug = false;
		}
	}

	
	/**
	 * Claim the specified JavaPOS device to use.
	 * @param timeout A time-out value (in milliseconds).
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public void claim(int timeout) throws JposException
	{
            // The timeout is not used and no exclusive access is checked; claiming only sets the
            // flag.
            mydebug("Jpos method called: claim(), arguments: "+ timeout);
            claimed = true;
	}

	
	/**
	 * Close the JavaPOS device.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public void close() throws JposException
	{
            mydebug("Jpos method called: close()");
            // Releasing first disables the device, which stops polling and closes the driver
            // before the state becomes closed.
            if (claimed)
                release();
            state = JposConst.JPOS_S_CLOSED;
            if (sigfos != null) {
                try {
                    sigfos.close();
                } catch (IOException e) {
                    System.out.println("Exception in close(): " + e);
                }
                sigfos = null;
            }
            debugfileopen = false;
	}
	
	
	/**
	 *
	 * Check for health for the JavaPOS device.
	 * @param level the specified level of health check.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public void checkHealth(int level) throws JposException
	{
            mydebug("Jpos method called: checkHealth(), arguments: "+ level);
            if(deviceEnabled)
            {                   
                int codeResponse = _cDU.CheckDrawerHealth(level);
                if ( codeResponse < 0 )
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


	/**
	 * @return the health text for CashDrawer.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public String getCheckHealthText() throws JposException
	{
            mydebug("Jpos method called: getCheckHealthText()");
            // Unlike the base class, the text is available only while the device is enabled.
            if(deviceEnabled)
            {
                checkHealthText = _cDU.GetCheckDrawerHealthText();
                return checkHealthText;
            }
            else
            {
                mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
            }
            
	}

	
	/**
	 * @param logicalName A string which specifies the logical name for the JavaPOS device.
	 * @param eventCallbacks An object which implements the EventCallbacks interface.
	 */
	public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException
	{
            super.open(logicalName, eventCallbacks);

            eventsQueueClear();

            // Defaults are set before the capStatus property is read, so the configured value
            // replaces the false default.
            defineDefaultValue(); // Setup default value

            // Create driver utility object
            _cDU = new epsonCashUtil();


            // Keep event callbacks for status update events
            this.eventCallbacks = eventCallbacks;

            // Change State
            state = JposConst.JPOS_S_IDLE;
            // Assumed closed until enabling reads the real status.
            cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWERCLOSED;

            // Get capStatus from config.
            Boolean b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("capStatus")).trim()); 
            capStatus = b.booleanValue();
            
            try{
                // A missing debugFileName leaves logging off. A debugFileLength that is missing or
                // not a number gives a limit of 0, which also leaves it off.
                debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
                if (debugfilename == null) {
                    debugfilename = "";
                }
            }catch (Exception e){
            }
            try{
                debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
				
                if (debugfilelength == null){
                    debugfilelength = "0";
                }
                ldebuglength = Long.parseLong(debugfilelength);
            }catch (Exception js){
                ldebuglength = 0;
            }

            //Debug
            mydebug("Jpos method called: open(), arguments: "+ logicalName + "," + eventCallbacks);
	}

	/**
	 * Polls the drawer every 2 seconds while readerStatus is true and it is still the owner's
	 * current eSU, and fires status update events from this thread rather than the caller's.
	 */
	private static class eventsStateUpdateHandler extends Thread
	{

		final cashDrawerService owner;
        
        public void run(){
            StatusUpdateEvent sue;
			
            //Run handler
            try
            {
                int codeResponse;

                while (owner.readerStatus && owner.eSU == this)
                {
                    if (owner.deviceEnabled){
                        // The drawer is queried only while it is believed open. Once a close is
                        // seen, polling pauses until openDrawer sets drawerOpened again.
                        if (owner.drawerOpened)
                        {
                            codeResponse = owner._cDU.getCashDrawerStatusThread();
                            // A reading of -100 is ignored, and an unchanged status raises no
                            // event, so each open or close is reported once.
                            if ((codeResponse != -100) && (codeResponse != owner.cashDrawerStatus))
                            {
                                sue = new StatusUpdateEvent(owner.eventCallbacks.getEventSource(),codeResponse);
                                // Parse data return 
                                // Ex: codeResponse = CASH_SUE_DRAWEROPEN or CASH_SUE_DRAWERCLOSED
                                if ( codeResponse == CashDrawerConst.CASH_SUE_DRAWEROPEN)
                                {
                                    owner.cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWEROPEN;
                                    owner.drawerOpened = true;
                                }
                                else
                                {
                                    owner.cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWERCLOSED;
                                    owner.drawerOpened = false;                                        
                                }
								
                                owner.eventsStatusUpdateQueue.add(sue);
								
                                switch (codeResponse){
                                    case CashDrawerConst.CASH_SUE_DRAWERCLOSED:
                                        owner.mydebug("Status update event: CASH_SUE_DRAWERCLOSED");
                                        break;
                                    case CashDrawerConst.CASH_SUE_DRAWEROPEN:
                                        owner.mydebug("Status update event: CASH_SUE_DRAWEROPEN");
                                        break;
                                }
                            }
                        }
							
                        // At most one queued event is delivered per cycle, also after the drawer
                        // is seen closed. While freezeEvents is true, events pile up; after
                        // thawing, three queued events take about 6 seconds to drain.
                        sue = null;
                        synchronized (owner.eventsStatusUpdateQueue)
                        {
                            if ((!owner.freezeEvents) && (!owner.eventsStatusUpdateQueue.isEmpty()))
                                sue = (StatusUpdateEvent)owner.eventsStatusUpdateQueue.remove(0);
                        }
                        if (sue != null)
                            owner.eventCallbacks.fireStatusUpdateEvent(sue);
                    }
                    // Clearing readerStatus ends the loop only after the current sleep, so the
                    // thread can outlive a disable by up to 2 seconds.
                    Thread.sleep(2000); // Sleep thread 2s.
                } //end while
            }
            catch (java.lang.InterruptedException e)
            {
            }
        }

		private eventsStateUpdateHandler(cashDrawerService cashDrawerservice){
			owner = cashDrawerservice;
		}
    }


	public void setDeviceEnabled(boolean enabled) throws JposException
	{
            mydebug("Jpos method called: setDeviceEnabled(), arguments: "+ enabled);

            if (enabled)
            {
                // Enabling an already enabled device does nothing, so no second polling thread is
                // started.
                if (!deviceEnabled)
                {
                    eventsQueueClear(); //Clear old events queue
			
                    // Initial cash drawer and get status cash drawer
                    int codeResponse = cashDrawerInit();
					
                    // Set before the error check and before the thread starts, so the loop does
                    // not exit at once. Without capStatus it is false and the thread ends on its
                    // first check.
                    readerStatus = getCapStatus(); // Start read status (enable or disable).

                    if ( codeResponse < 0 )
                    {
			// Error open library, or no connect to cash drawer.
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			// Thrown before deviceEnabled is assigned, so a failed enable leaves the device
			// disabled and no polling thread running.
			_cDU.CloseDrawerDriver();
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    }

                    eSU = new eventsStateUpdateHandler(this);
                    eSU.start(); //Run handler
				
                }
            }

            deviceEnabled = enabled;
            
            if (!deviceEnabled) // Off cash drawer service (device disable)
            {
                // Disable driver
                _cDU.CloseDrawerDriver();
                // Clearing the flag lets the polling thread leave its loop. The driver is closed
                // on every disable call, even when the device is already disabled.
                readerStatus = false;
            }
			
	}
        
        /**
        * Release the JavaPOS device. 
        * @exception jpos.JposException Indicates any JavaPOS error. 
        */
        public void release() throws JposException
        {

            mydebug("Jpos method called: release()");
            
            claimed = false;
            // Polling is stopped and undelivered events are discarded before the device is
            // disabled.
            readerStatus = false;

            eventsQueueClear();
            
            if(deviceEnabled)
                setDeviceEnabled(false);
        }
        

	//******************** JavaPOS Methods ********************//
	
	/**
	 * @return capStatus.
	 */
	public boolean getCapStatus() throws JposException
	{
		mydebug("Jpos method called: getCapStatus()");
                
		return capStatus;
	}

	/**
	 * Drawer open or close.
	 * @return true if the drawer is open.
	 */
	public boolean getDrawerOpened() throws JposException
	{
            // Reads the hardware directly and does not require the device to be enabled. Without
            // capStatus it always reports false. The result is not stored in drawerOpened.
            mydebug("Jpos method called: getDrawerOpened()");
			
            boolean isOpen = false;
                
            // Check capStatus value
            if (!capStatus)
                return false;
				
            // Check status Cash Drawer
            int codeResponse = _cDU.getCashDrawerStatus();
                
            // Parse result
            if ( codeResponse > 0 ) // 0 : close.
            {
                isOpen = true;
            }
            else if ( codeResponse < 0 ) // Error, or no connect to cash drawer.
            {
				mydebug("Jpos Exception: JPOS_E_FAILURE");
				throw new JposException(JposConst.JPOS_E_FAILURE);
            }
                
            return isOpen;
	}
	
	/**
	  * Opens the cash drawer.
	  * @exception jpos.JposException Indicates any JavaPOS error.
	  */
	public void openDrawer() throws JposException
	{
            mydebug("Jpos method called: openDrawer()");

            if(deviceEnabled)
            {
                int codeResponse = _cDU.OpenDrawer();
				
                if (codeResponse < 0) // Error, or no connect to cash drawer.
                {
					mydebug("Jpos Exception: JPOS_E_FAILURE");
					throw new JposException(JposConst.JPOS_E_FAILURE);
                }
                // Marking the drawer open resumes status polling in the event thread.
                drawerOpened = true;
            }
            else
            {
                    mydebug("Jpos Exception: JPOS_E_DISABLED");
                    throw new JposException(JposConst.JPOS_E_DISABLED);
            }
	}
	
	/**
	  * Will not return until the CD is closed.
	  * @exception jpos.JposException Indicates any JavaPOS error.
	  */
	public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
		throws JposException
	{
            mydebug("Jpos method called: waitForDrawerClose(), arguments: "+ beepTimeout +","+ beepFrequency +","+ beepDuration +","+ beepDelay +"");

            if (deviceEnabled)
            {
                // Without status capability the call returns at once instead of waiting.
                if (!capStatus)
                    return;

                try
                {
                    int codeResponse;
                    int bt = beepTimeout;

                    codeResponse = _cDU.getCashDrawerStatus();
                    if ( codeResponse < 0) // Error, or no connect to cash drawer.
                    {
                        mydebug("Jpos Exception: JPOS_E_FAILURE");
			throw new JposException(JposConst.JPOS_E_FAILURE);
                    }
                    else
                    {
                        // Cash drawer is closed -> no beep
                        if( codeResponse == 0 )
                            return; 
                    }

                    // beepTimeout and beepDelay must not be negative, since Thread.sleep rejects
                    // negative values with IllegalArgumentException. No beep sounds during this
                    // first wait.
                    Thread.sleep(bt); // Sleep thread for timeout value. (ms)
                    while (true)
                    {
                        codeResponse = _cDU.getCashDrawerStatus();
                        if ( codeResponse < 0) // Error, or not connect to cash drawer.
                        {
                            mydebug("Jpos Exception: JPOS_E_FAILURE");
                            throw new JposException(JposConst.JPOS_E_FAILURE);
                        }

                        // The pass that sees the drawer closed returns without another sleep
                        // or beep.
                        if ( codeResponse == 0 ) // 0 : close.
                            break;

                        Thread.sleep(beepDelay);

                        // Beep out
                        Toolkit.getDefaultToolkit().beep();
                    }
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
			mydebug("Jpos Exception: JPOS_E_FAILURE");
			throw new JposException(JposConst.JPOS_E_FAILURE);
		}
            }
            else
            {
                    mydebug("Jpos Exception: JPOS_E_DISABLED");
                    throw new JposException(JposConst.JPOS_E_DISABLED);
            }
	}
	
	/**
	 * @return powerNotify.
	 */
	public int getPowerNotify() throws JposException
	{
            mydebug("Jpos method called: getPowerNotify()");
		return powerNotify;
	}


	/**
	 * @param powerNotify
	 */
	public void setPowerNotify(int powerNotify) throws JposException
	{
            mydebug("Jpos method called: setPowerNotify(), arguments: "+ powerNotify);

            // Throws while the device is enabled. Otherwise JPOS_PN_DISABLED is always accepted,
            // JPOS_PN_ENABLED only when capPowerReporting is not JPOS_PR_NONE, and any other value
            // is rejected.
            if (deviceEnabled || (powerNotify != JposConst.JPOS_PN_DISABLED && (powerNotify != JposConst.JPOS_PN_ENABLED || capPowerReporting == JposConst.JPOS_PR_NONE)))
            {
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }

            this.powerNotify = powerNotify;
	}

	/**
	 * @return powerState.
	 */
	public int getPowerState() throws JposException
	{
            mydebug("Jpos method called: getPowerState()");
		return powerState;
	}

	
	/**
	 * @return capPowerReporting.
	 */
	public int getCapPowerReporting() throws JposException
	{
            mydebug("Jpos method called: getCapPowerReporting()");
		return capPowerReporting;
	}
	
	/**
	 * @return capStatusMultiDrawerDetect.
	 */
	public boolean getCapStatusMultiDrawerDetect() throws JposException
	{
            mydebug("Jpos method called: getCapStatusMultiDrawerDetect()");
		return capStatusMultiDetect;
	}
	
	//******************** Statistics and firmware methods ********************//
	
	/**
	 * Not supported.
	 * @exception jpos.JposException Always JPOS_E_ILLEGAL.
	 */
    public boolean getCapStatisticsReporting() throws JposException{
		mydebug("Jpos method called: getCapStatisticsReporting()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
	
	 /**
	  * Not supported.
	  * @exception jpos.JposException Always JPOS_E_ILLEGAL.
	  */
	public boolean getCapUpdateStatistics() throws JposException{
		mydebug("Jpos method called: getCapUpdateStatistics()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
	
	 /**
	  * @param statistics
	  * @exception jpos.JposException Always JPOS_E_ILLEGAL.
	  */
    public void resetStatistics(String statistics) throws JposException{
		mydebug("Jpos method called: resetStatistics(), arguments: "+ statistics);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
	
	 /**
	  * @param statistics
	  * @exception jpos.JposException Always JPOS_E_ILLEGAL.
	  */
	public void retrieveStatistics(String[] statistics) throws JposException{
		// statistics[0] is read before the exception, so a null or empty array fails with
		// NullPointerException or ArrayIndexOutOfBoundsException rather than JposException.
		mydebug("Jpos method called: retrieveStatistics(), arguments: "+ statistics[0]);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
	
	 /**
	  * @param statistics
	  * @exception jpos.JposException Always JPOS_E_ILLEGAL.
	  */
	public void updateStatistics(String statistics) throws JposException{
		mydebug("Jpos method called: updateStatistics(), arguments: "+ statistics);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
	
	/**
	 * This property indicate whether you can support the compareFirmwareVersion method.
	 * @return capCompareFirmwareVersion.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public boolean getCapCompareFirmwareVersion() throws JposException{
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		return capCompareFirmwareVersion;
    }
	
	/**
	 * Not supported.
	 * @exception jpos.JposException Always JPOS_E_ILLEGAL.
	 */
	public boolean getCapUpdateFirmware() throws JposException{
		mydebug("Jpos method called: getCapUpdateFirmware()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
	
	/**
	 * Not supported.
	 * @param firmwareFileName firmware filename.
	 * @param result Reference to the result.
	 * @exception jpos.JposException Always JPOS_E_ILLEGAL.
	 */
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException{
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: "+ firmwareFileName);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
	
	/**
	 * Not supported.
	 * @param fileName Passed in Firmware filename.
	 * @exception jpos.JposException Always JPOS_E_ILLEGAL.
	 */
	public void updateFirmware(String fileName) throws JposException{
		mydebug("Jpos method called: updateFirmware(), arguments: "+ fileName);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
	
}
