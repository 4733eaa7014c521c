/*
 * Implements a JavaPOS cash drawer service over static calls into epsonCashUtil5, with an optional
 * timestamped debug log and a background status poller. open reads capStatus and the debug file
 * settings from the jpos entry. setDeviceEnabled(true) opens the drawer driver, records whether
 * the drawer starts open and starts an eventsStateUpdateHandler thread; disabling, directly or
 * through release, closes the driver and stops that thread. The poller and the caller's thread
 * share drawerOpened, cashDrawerStatus, readerStatus and the event queue: openDrawer marks the
 * drawer open so the poller watches it, and each detected change is queued and later delivered
 * through the callbacks unless events are frozen. Statistics and firmware update requests are
 * refused with JPOS_E_ILLEGAL.
 */
package epson.cashDrawer;

import epson.DeviceService;
import epson.epsonCashUtil5;

import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService111;
import jpos.services.EventCallbacks;

/**
 * Inherited state used here (port settings, state, claimed, deviceEnabled, freezeEvents,
 * powerState, checkHealthText, jposEntry) comes from DeviceService.
 */
public class cashDrawerService5 extends DeviceService implements CashDrawerService111{

  /**
   * Capability flags start false in defineDefaultValue. Only capStatus is later changed, from the
   * jpos entry in open, and it decides whether the driver is opened with a sensor and whether
   * status is ever polled.
   */
  private boolean           capStatusMultiDetect;
  private boolean           capStatus;
  private boolean           capStatisticsReporting;
  private boolean           capUpdateStatistics;
  private boolean           capCompareFirmwareVersion;
  /**
   * Written by both the caller's thread and the poller, hence volatile; while true the poller
   * keeps querying the hardware.
   */
  private volatile boolean  drawerOpened;
  /**
   * Run flag for the poller: set to capStatus on enable, cleared by disable and release.
   */
  private volatile boolean  readerStatus;
  private int capPowerReporting;
  private EventCallbacks    eventCallbacks;
  private int               powerNotify;
  /**
   * Last state reported, 1 for open and 0 for closed; the poller compares new readings against it
   * so only changes produce events.
   */
  private int               cashDrawerStatus;
  /**
   * Created once and cleared, not replaced, on open, enable and release; the poller both fills and
   * drains it.
   */
  private Vector            eventsStatusUpdateQueue = null;
  private epsonCashUtil5 	_cDU;
  /**
   * Current poller; a thread keeps running only while it is still the one stored here.
   */
  private volatile eventsStateUpdateHandler eSU;
  protected FileOutputStream sigfos = null;   //arquivo de debug
  protected boolean debugfileopen = false;
  protected boolean isdebug = false;
  String debugfilename = "";
  String debugfilelength = "0";
  /**
   * Size limit parsed from debugFileLength; logging is turned on only when the existing file is
   * shorter than this.
   */
  long ldebuglength = 0 ;
private String driverVersion="V49";
  public cashDrawerService5() {
    eventsStatusUpdateQueue = new Vector();
  }

  private void eventsQueueClear() {
    eventsStatusUpdateQueue.clear();
  }

  private void defineDefaultValue() {
    capStatusMultiDetect = false;
    capStatus = false;
    capStatisticsReporting = false;
    capUpdateStatistics = false;
    capCompareFirmwareVersion = false;
    capPowerReporting = 0;
    drawerOpened = false;
    powerState = 2000;
    powerNotify = 0;
  }

  /**
   * Opens the driver with sensor 1 when capStatus is set and 0 otherwise, then reads the drawer
   * status. A negative driver result is returned at once; otherwise the status code is returned,
   * and only a status of 1 marks the drawer open. A negative status is therefore recorded as
   * closed and also returned, so setDeviceEnabled treats it as failure. If anything throws, the
   * last value of codeResponse is returned, -1 when nothing was assigned yet.
   */
  private int cashDrawerInit() throws JposException {

    int codeResponse = -1;
    try {

    	int sensor = 0;
    	if (capStatus) sensor = 1;
    	codeResponse = epsonCashUtil5.OpenDrawerDriver(port,baudrate,parity,databit,stopbit,sensor);
    	if (codeResponse<0) return codeResponse;

        codeResponse = epsonCashUtil5.getCashDrawerStatus();

        if (codeResponse == 1) {
          cashDrawerStatus = 1;
          drawerOpened = true;
        }
        else {
          cashDrawerStatus = 0;
          drawerOpened = false;
        }

      return codeResponse;


    } catch (Exception ex) {

      return codeResponse;

    }
  }



  	/**
  	 * debugopen runs only once per open, even if it fails. Each line is written as "HH:mm:ss - text-"
  	 * followed by CRLF, with padding so that 9:5:3 becomes 09:05:03.
  	 */
  	private void mydebug (String debugstring){ // Debug
	 	String dispdebugstr="";
		if (!debugfileopen) {
			debugopen();
			debugfileopen=true;
		}
		// When debugopen left isdebug false, messages are dropped without any output.
		if (isdebug){
			try {
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));
				if(hour.length() == 1)hour = new StringBuffer("0").append(hour).toString();
				if(minute.length() == 1)minute = new StringBuffer("0").append(minute).toString();
				if(second.length() == 1)second = new StringBuffer("0").append(second).toString();
				String data=	new StringBuffer(String.valueOf(hour)).append(":").append(minute).append(":").append(second).toString();
				String tofilestring	=new StringBuffer(String.valueOf(data)).append(" - ").append(debugstring).append("-").toString();
				dispdebugstr=new StringBuffer(String.valueOf(dispdebugstr)).append(tofilestring).toString();
				tofilestring=new StringBuffer(String.valueOf(tofilestring)).append("\r\n").toString();
				sigfos.write(tofilestring.getBytes());
				sigfos.flush();
			}
			catch (IOException e) {
				// A write failure is only printed to standard output; isdebug stays true, so the
				// next message tries again.
				System.out.println(new StringBuffer("Exception in mydebug(): ").append(e).toString());
			}
		}
	}


	/**
	 * Appends to the log, after a banner with driverVersion and the current date, only when the
	 * file is shorter than ldebuglength. With the default limit of 0 nothing is logged; with
	 * debugFileLength 500000, a file of 499999 bytes is still appended to, while one of 500000
	 * bytes turns logging off for the whole open. A missing file has length 0, so any positive
	 * limit starts a new one.
	 */
	private void debugopen(){ // Debug
		try{

			if(debugfilename!="") {

				java.io.File debugFile = new java.io.File(debugfilename);
				long lenFile=debugFile.length();
				if(lenFile < ldebuglength ){
					java.util.Date data=new java.util.Date();
					sigfos = new FileOutputStream(debugfilename,true);
					String tofilestring = new StringBuffer("---------------- ").append(driverVersion).append(" - ").append( data).append(" ----------------\r\n").toString();
					sigfos.write(tofilestring.getBytes());
					sigfos.flush();
					isdebug=true;
				}
				else{
					isdebug=false;
				}
			}
			else{
				isdebug=false;
			}


		}
		catch (IOException e) {
			System.out.println(new StringBuffer("Exception in debugopen(): ").append(e).toString());
			isdebug=false;
		}
	}

  /**
   * Only sets the inherited claimed flag; the timeout is logged and not otherwise used.
   */
  public void claim(int timeout) throws JposException {

    mydebug(new StringBuffer("Jpos method called: claim(), arguments: ").append(timeout).toString());
    claimed = true;
  }

  /**
   * Release runs first, so a claimed, enabled device is disabled and its driver closed before the
   * state becomes closed. Resetting debugfileopen and isdebug makes the next open read the debug
   * settings again and reopen the log.
   */
  public void close() throws JposException {

    mydebug("Jpos method called: close()");
    if (claimed) {
      this.release();
    }
    state = JposConst.JPOS_S_CLOSED;
    if (sigfos != null) {
      try {
        sigfos.close();
      } catch (IOException e) {
      }
      sigfos = null;
    }
    debugfileopen = false;
    isdebug = false;

  }

  public void checkHealth(int level) throws JposException {
    mydebug(new StringBuffer("Jpos method called: checkHealth(), arguments: ").append(level).toString());
    if (deviceEnabled) {



      // A negative result from the driver maps to JPOS_E_ILLEGAL; any other value counts as
      // success.
      int codeResponse = epsonCashUtil5.CheckDrawerHealth(level);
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

  public String getCheckHealthText() throws JposException {

    mydebug("Jpos method called: getCheckHealthText()");
    if (deviceEnabled) {

      // The driver's text is cached in the inherited checkHealthText before being returned.
      checkHealthText = epsonCashUtil5.GetCheckDrawerHealthText();
      return checkHealthText;
    }

    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }

  }

  public void open(String logicalName, EventCallbacks callbacks) throws
      JposException {

    super.open(logicalName, callbacks);
    // Leftover events and capability values from an earlier session are cleared before the entry
    // is read, so capStatus below overrides the default false.
    eventsQueueClear();
    defineDefaultValue();
   _cDU =new epsonCashUtil5();

    this.eventCallbacks = callbacks;
     state = JposConst.JPOS_S_IDLE;

    cashDrawerStatus = 0;

    // A missing property becomes the text "null", and Boolean.valueOf accepts only "true" in any
    // letter case, so " TRUE " enables the sensor while "yes" or no entry leaves capStatus false.
    Boolean capStatusValue = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("capStatus")).trim());

    capStatus = capStatusValue.booleanValue();
    try {
    	// A missing name becomes empty, which keeps logging off; a value that is not a String
    	// falls to the catch and the previous name is kept.
    	debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
    	if (debugfilename == null){
    		debugfilename="";
    	}
    }
    catch (Exception e){
    }
    try {
    	debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
    	if (debugfilelength == null){
    		debugfilelength="0";
    	}
    	// A missing length becomes "0"; a non-numeric value such as "10k" falls to the catch and
    	// also gives 0, which turns logging off.
    	ldebuglength = Long.parseLong(debugfilelength);
    }
    catch (Exception e){
		ldebuglength = 0 ;
    }


    // This must stay the first mydebug call in open. The first call opens the log file and sets
    // debugfileopen until close, so logging earlier would lock in the empty defaults.
    mydebug(new StringBuffer("Jpos method called: open(), arguments: ").append(logicalName).append(",").append(callbacks).toString());

  }

  public void setDeviceEnabled(boolean flag) throws JposException {

    mydebug(new StringBuffer("Jpos method called: setDeviceEnabled(), arguments: ").append(flag).toString());
    // Start-up runs only on a false-to-true change; enabling an already enabled device only sets
    // the flag again.
    if ( (flag) && (!deviceEnabled)) {
      eventsQueueClear();
      int codeResponse = cashDrawerInit();
      // readerStatus must be set before the poller starts, or its loop would end on the first
      // check.
      readerStatus=getCapStatus();
      if (codeResponse < 0) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // The driver is closed before throwing so a failed enable leaves no open connection, and
        // deviceEnabled stays false.
        epsonCashUtil5.CloseDrawerDriver();
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }

     // The new thread replaces eSU first, so any older poller still sleeping fails its eSU == this
     // check and ends.
     eSU=new eventsStateUpdateHandler();
     eSU.start();
    }

    this.deviceEnabled = flag;


    // Disabling closes the driver even when it was already disabled, and clearing readerStatus
    // stops the poller after its current sleep.
    if (!this.deviceEnabled) {

      epsonCashUtil5.CloseDrawerDriver();
      readerStatus=false;

    }

  }

  public void release() throws JposException {

    mydebug("Jpos method called: release()");
    claimed = false;
    readerStatus=false;
    // Queued events not yet delivered are discarded.
    eventsQueueClear();
    if (deviceEnabled) {
      this.setDeviceEnabled(false);
    }

  }

  public boolean getCapStatus() throws JposException {

    mydebug("Jpos method called: getCapStatus()");

    return capStatus;

  }

  public boolean getDrawerOpened() throws JposException {

    mydebug("Jpos method called: getDrawerOpened()");



    boolean isOpen = false;

    // Without a sensor the answer is false and the driver is not queried; the device need not be
    // enabled for this call.
    if (!capStatus) return false;

    int codeResponse = epsonCashUtil5.getCashDrawerStatus();

    // Any positive code counts as open and zero as closed; a negative code is a failure.
    if (codeResponse > 0) {

      isOpen = true;
    }
    else if (codeResponse < 0) {

      mydebug("Jpos Exception: JPOS_E_FAILURE");
      throw new JposException(JposConst.JPOS_E_FAILURE);

    }

    return isOpen;

  }

  public void openDrawer() throws JposException {

    mydebug("Jpos method called: openDrawer()");


    if (deviceEnabled) {

      int codeResponse = epsonCashUtil5.OpenDrawer();

      if (codeResponse < 0) {
        {
          mydebug("Jpos Exception: JPOS_E_FAILURE");
          throw new JposException(JposConst.JPOS_E_FAILURE);
        }
      }

      // Marking the drawer open is what lets the poller resume querying status after it last saw
      // the drawer closed.
      drawerOpened = true;
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);

    }
  }

  /**
   * Returns at once without a sensor or when the drawer is already closed. Otherwise it waits
   * beepTimeout ms, then repeats: query, stop if closed, else sleep beepDelay ms and beep. For
   * beepTimeout 1000 and beepDelay 500 with the drawer shut at 2.2 s, beeps sound at 1.5, 2.0 and
   * 2.5 s and the call returns at about 2.5 s.
   */
  public void waitForDrawerClose(int beepTimeout, int beepFrequency,
                                 int beepDuration, int beepDelay) throws
      JposException {


    mydebug(new StringBuffer("Jpos method called: waitForDrawerClose(), arguments: ").append(beepTimeout).append(",").append(beepFrequency).append(",").append(beepDuration).append(",").append(beepDelay).toString());

    boolean isOpen = true;

    if (deviceEnabled) {

    	if (!capStatus) return;

    	try {

    		int codeResponse = epsonCashUtil5.getCashDrawerStatus();
    		if (codeResponse < 0) {
                mydebug("Jpos Exception: JPOS_E_FAILURE");
                throw new JposException(JposConst.JPOS_E_FAILURE);
    		}
    		if (codeResponse == 0) return;
    		Thread.sleep(beepTimeout);
    		while (isOpen) {
    			codeResponse = epsonCashUtil5.getCashDrawerStatus();
    			if (codeResponse < 0) {
                    mydebug("Jpos Exception: JPOS_E_FAILURE");
                    throw new JposException(JposConst.JPOS_E_FAILURE);
    			}
    			if (codeResponse == 0) { isOpen = false; break; }
    			Thread.sleep(beepDelay);
    			Toolkit.getDefaultToolkit().beep();
    		}

    	} catch (InterruptedException ie) {
    		// The interrupt flag is restored before the failure is reported so callers can still
    		// see it.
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

    mydebug(new StringBuffer("Jpos method called: setPowerNotify(), arguments: ").append(powerNotify).toString());


    // Changes are allowed only while disabled. capPowerReporting is assigned only 0 in this class,
    // so JPOS_PN_ENABLED is always refused and only JPOS_PN_DISABLED is accepted.
    if ( (!deviceEnabled) &&
        ( (powerNotify == JposConst.JPOS_PN_DISABLED) ||
         ( (powerNotify == JposConst.JPOS_PN_ENABLED) && (capPowerReporting != 0))))
    {

      this.powerNotify = powerNotify;

    }
    else {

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
   * Statistics and firmware update are not offered: these methods log the call and always throw
   * JPOS_E_ILLEGAL.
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

  public void resetStatistics(String statisticsName) throws JposException {

    mydebug(new StringBuffer("Jpos method called: resetStatistics(), arguments: ").append(statisticsName).toString());
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

  }

  public void retrieveStatistics(String[] statistics) throws JposException {

    // The argument log reads statistics[0], so a null or empty array raises a runtime exception
    // before JPOS_E_ILLEGAL is reached.
    mydebug(new StringBuffer("Jpos method called: retrieveStatistics(), arguments: ").append(statistics[0]).toString());
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

  }

  public void updateStatistics(String statisticsName) throws JposException {

    mydebug(new StringBuffer("Jpos method called: updateStatistics(), arguments: ").append(statisticsName).toString());
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

  }

  public boolean getCapCompareFirmwareVersion() throws JposException {

    mydebug("Jpos method called: getCapCompareFirmwareVersion()");
    // Always false, since only defineDefaultValue assigns this flag.
    return capCompareFirmwareVersion;

  }

  public boolean getCapUpdateFirmware() throws JposException {

    mydebug("Jpos method called: getCapUpdateFirmware()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

  }

  public void compareFirmwareVersion(String firmwareFileName, int[] result) throws
       JposException {

    mydebug(new StringBuffer("Jpos method called: compareFirmwareVersion(), arguments: ").append(firmwareFileName).toString());

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

  }

  public void updateFirmware(String fileName) throws JposException {

    mydebug(new StringBuffer("Jpos method called: updateFirmware(), arguments: ").append(fileName).toString());
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);

  }


	 // Polls the drawer status every 2 seconds and fires queued status update events
	 private class eventsStateUpdateHandler extends Thread{

	     /**
	      * Latest poll result, kept between cycles.
	      */
	     int codeResponse;

	     public void run() {
	     try{

	     // The loop runs until readerStatus is cleared by release or disable, or a newer poller
	     // replaces this one. Because readerStatus
	     // mirrors capStatus, the thread exits at once when there is no status sensor.
	     while (readerStatus && eSU == this) {

	       if (deviceEnabled) {

	         // Hardware is queried only while drawerOpened is true; after a close is seen, polling
	         // pauses until openDrawer or a new enable finds the drawer open.
	         if  (drawerOpened) {

	          codeResponse = epsonCashUtil5.getCashDrawerStatusThread();

	          // A -100 response and a response equal to the last reported state are ignored, so
	          // each event marks a change.
	          if ((codeResponse != -100) && (codeResponse !=  cashDrawerStatus )) {

	            StatusUpdateEvent sue = new StatusUpdateEvent(eventCallbacks.getEventSource(), codeResponse);

	           // Only 1 records the drawer as open; any other code records it closed, though the
	           // event carries the raw code.
	           if (codeResponse == 1) {
	              cashDrawerStatus = 1;
	              drawerOpened=true;
	            } else {
	              cashDrawerStatus = 0;
	              drawerOpened=false;
	           }

	            // Events are queued rather than fired here so the freezeEvents check below governs
	            // delivery.
	            eventsStatusUpdateQueue.add(sue);

	        switch (codeResponse) {
	              case 0:
	              {
	                mydebug(
	                    "Status update event: CASH_SUE_DRAWERCLOSED");
	                break;
	              }
	              case 1:
	              {
	                mydebug(
	                    "Status update event: CASH_SUE_DRAWEROPEN");
	                break;
	              }

	          }
	        }
	       }
	          // This delivery sits after the drawerOpened branch. Events queued while
	          // freezeEvents is set are sent one per 2-second cycle, oldest first, whether or not
	          // the drawer is open.
	          StatusUpdateEvent next = null;
	          // Locking the vector makes the empty check and removal one step, using the same
	          // monitor as Vector's own add and clear.
	          synchronized (eventsStatusUpdateQueue) {
	            if (!freezeEvents && !eventsStatusUpdateQueue.isEmpty())
	              next = (StatusUpdateEvent) eventsStatusUpdateQueue.remove(0);
	          }
	          if (next != null)
	            eventCallbacks.fireStatusUpdateEvent(next);
	     }
	       // sleep is static, so this pauses the poller's own thread; an interrupt ends the thread
	       // silently.
	       eSU.sleep(2000);

	     }
	     } catch(InterruptedException ie) {
	     }

	     }

	   }



}
