/*
 * Runs a JavaPOS cash drawer service that drives the drawer through epsonCashUtil1 and reports
 * open and closed changes as StatusUpdateEvents. The call order is open, then
 * setDeviceEnabled(true), then drawer calls. open reads the capStatus and debug-log settings.
 * setDeviceEnabled(true) opens the driver, reads the starting drawer state and starts a polling
 * thread. The thread shares drawerOpened, cashDrawerStatus, readerStatus and the event queue with
 * the service methods. It queues one event per detected state change and fires at most one queued
 * event every two seconds.
 */
package epson.cashDrawer;

import epson.DeviceService;
import epson.epsonCashUtil1;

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

public class cashDrawerService1 extends DeviceService implements CashDrawerService111
{
	/**
	 * None of these capability flags is set to true in the code shown here except capStatus, which
	 * comes from the configuration entry in open.
	 */
	private boolean capStatusMultiDetect;
	/**
	 * True when the drawer has a status sensor. It is passed to the driver as sensor 1 or 0, and
	 * when false, status queries and the polling thread are skipped.
	 */
	private boolean capStatus;
	private boolean capStatisticsReporting;
	private boolean capUpdateStatistics;
	private boolean capCompareFirmwareVersion;

	/**
	 * Read by the polling thread, which asks the hardware for status only while this is true.
	 * openDrawer sets it, and the thread clears it once it sees the drawer closed.
	 */
	private volatile boolean drawerOpened;

	/**
	 * Keeps the polling loop running. setDeviceEnabled(true) sets it from capStatus, and disabling
	 * or releasing clears it, so the thread stops at its next check, up to two seconds later.
	 */
	private volatile boolean readerStatus;

	private int capPowerReporting;

	private EventCallbacks eventCallbacks;
	private int powerNotify;

	private int cashDrawerStatus;

	/**
	 * Filled by the polling thread and drained one event per pass. release and a fresh enable
	 * clear it, dropping events not yet fired.
	 */
	private Vector eventsStatusUpdateQueue = null;

	private epsonCashUtil1 cashUtil;

	/**
	 * The polling thread keeps looping only while it is the thread stored here, so replacing this
	 * field retires an older thread.
	 */
	private volatile eventsStateUpdateHandler stateUpdater;

	protected FileOutputStream sigfos = null;
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;

	String debugfilename = "";
	String debugfilelength = "0";
	/**
	 * Debug size limit in bytes. Logging starts only if the existing file is shorter than this, so
	 * 0 never logs, and the size is checked only when the log is opened.
	 */
	long ldebuglength = 0;

	private String driverVersion = "V49";

	public cashDrawerService1()
	{
		eventsStatusUpdateQueue = new Vector();
	}

	private void eventsQueueClear()
	{
		eventsStatusUpdateQueue.clear();
	}

	private void defineDefaultValue()
	{
		capStatusMultiDetect = false;
		capStatus = false;
		capStatisticsReporting = false;
		capUpdateStatistics = false;
		capCompareFirmwareVersion = false;

		capPowerReporting = JposConst.JPOS_PR_NONE;

		drawerOpened = false;

		powerState = JposConst.JPOS_PS_UNKNOWN;
		powerNotify = JposConst.JPOS_PN_DISABLED;
	}

	/**
	 * Returns a negative driver code unchanged, or the status code otherwise. For example, an open
	 * result of 0 and a status of 1 set DRAWEROPEN and return 1, which the caller takes as
	 * success. Any status other than 1, including a failure, records the drawer as closed. An
	 * exception returns the last code, which is -1 if no driver call completed.
	 */
	private int cashDrawerInit() throws JposException 
	{
		int codeResponse = -1;
		try 
		{
			int sensor = 0;
			if (capStatus)
				sensor = 1;

			
			codeResponse = cashUtil.OpenDrawerDriver(port, baudrate, parity, databit, stopbit, sensor );
			if (codeResponse < 0 ) 
				return codeResponse;
			
			codeResponse = cashUtil.getCashDrawerStatus();
			if (codeResponse < 0)
				cashUtil.CloseDrawerDriver();
			if (codeResponse == 1)
            {
				cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWEROPEN;
				drawerOpened = true;
            }
			else
            {
				cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWERCLOSED;
				drawerOpened = false;
            }

			return codeResponse;
		}
		catch (Exception ex) 
		{
			return codeResponse;
		}
	}

	/**
	 * The first call opens the log and marks it opened even if logging stays off, so the name and
	 * size are evaluated once per open or close cycle. Fields are zero-padded, so 9:05:03 becomes
	 * "09:05:03 - text-" followed by CRLF.
	 */
	private void mydebug(String debugstring)
	{
		String dispdebugstr = "";
		if (debugfileopen == false) {
			debugopen();
			debugfileopen = true;
		}
		if (isdebug)
		{
			try
			{
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));
				if (hour.length() == 1) hour = "0" + hour;
				if (minute.length() == 1) minute = "0" + minute;
				if (second.length() == 1) second = "0" + second;

				String data = hour + ":" + minute + ":" + second;
				String tofilestring = data + " - " + debugstring +"-";
				dispdebugstr = dispdebugstr + tofilestring;
				tofilestring = tofilestring + "\r\n";
				sigfos.write(tofilestring.getBytes());
				sigfos.flush();
			}
			catch(IOException e) 
			{
				System.out.println("Exception in mydebug(): " + e);
			}
		}
	}

	/**
	 * Appends to the named file and writes a header line with the driver version and the current
	 * time. isdebug ends up true only when that succeeds.
	 */
	private void debugopen()
	{
		try
		{
			if (debugfilename != "") {

				File debugFile = new File(debugfilename);

				long lenFile = debugFile.length();
				if (lenFile < ldebuglength) {
					Date data = new Date();
					sigfos = new FileOutputStream(debugfilename, true);
					String tofilestring ="---------------- " + driverVersion + " - " + data + " ----------------\r\n";
					sigfos.write(tofilestring.getBytes());
					sigfos.flush();
					isdebug = true;
				} else
					isdebug = false;
			} else
				isdebug = false;
		}
		catch(IOException e) 
		{
			System.out.println("Exception in debugopen(): " + e);
			isdebug = false;
		}
	}




	/**
	 * Only sets the claimed flag. The timeout is logged but not used.
	 */
	public void claim(int timeout) throws JposException
	{
		mydebug("Jpos method called: claim(), arguments: " + timeout);

		claimed = true;
	}

	/**
	 * Releasing first also disables the device and closes the driver. Resetting debugfileopen
	 * makes the next open re-check the log file.
	 */
	public void close() throws JposException
	{
		mydebug("Jpos method called: close()");

		if(claimed)
			release();

		if (sigfos != null)
		{
			try
			{
				sigfos.close();
			}
			catch(IOException e)
			{
				System.out.println("Exception in close(): " + e);
			}
			sigfos = null;
		}
		isdebug = false;
		debugfileopen = false;

		state = JposConst.JPOS_S_CLOSED;
	}

	/**
	 * Only allowed while enabled. A negative driver result becomes JPOS_E_ILLEGAL.
	 */
	public void checkHealth(int level) throws JposException
	{
		mydebug("Jpos method called: checkHealth(), arguments: " + level);

		if(deviceEnabled)
		{
			int codeResponse = cashUtil.CheckDrawerHealth(level);
			if (codeResponse < 0)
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

	public String getCheckHealthText() throws JposException 
	{
		mydebug("Jpos method called: getCheckHealthText()");

		if(deviceEnabled)
		{
			checkHealthText = cashUtil.GetCheckDrawerHealthText();
			return checkHealthText;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * mydebug is first called at the end, after the debug name and size are read, so the log opens
	 * with the configured settings.
	 */
	public void open(String logicalName, EventCallbacks callbacks) throws JposException
	{
		super.open(logicalName, callbacks);

		/////////////////////////////////////////////////////////
		//INICIALIZACAO DOS PARAMETROS DA CLASSE + driverSERVICE
		/////////////////////////////////////////////////////////
		eventsQueueClear();
		defineDefaultValue();

		cashUtil = new epsonCashUtil1();

		eventCallbacks = callbacks;
		state = JposConst.JPOS_S_IDLE;
		cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWERCLOSED;

		/////////////////////////////////////////////////////////
		//LEITURA DOS PARAMENTROS REF
		/////////////////////////////////////////////////////////
		Boolean b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("capStatus")).trim());
		// capStatus may be stored as a Boolean or as text. A missing value counts as false.
		capStatus = b.booleanValue();
		// A value that is not a String fails the cast, and the exception is swallowed, leaving the
		// name as it was.
		try
		{
			debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
			if (debugfilename == null)
				debugfilename = "";
		} catch	(Exception e) {
		}
		/* debugFileLength: maximum debug file length in bytes; 0 disables the debug log */
		try
		{
			debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
			if (debugfilelength == null)
				debugfilelength= "0";
			// A non-numeric length makes parseLong throw, and the catch sets the limit to 0, so
			// nothing is logged.
			ldebuglength = Long.parseLong(debugfilelength);
		} catch	(Exception e) {
			ldebuglength = 0;
		}

		mydebug("Jpos method called: open(), arguments: " + logicalName + "," + callbacks);
	}

	/**
	 * Initialization runs only on a false-to-true change. On failure the exception leaves
	 * deviceEnabled false and no thread is started. The thread starts before deviceEnabled becomes
	 * true, so its first pass may skip polling.
	 */
	public void setDeviceEnabled(boolean flag) throws JposException
	{
		mydebug("Jpos method called: setDeviceEnabled(), arguments: " + flag);

		if (flag && !deviceEnabled)
		{
			eventsQueueClear();

			int codeResponse = cashDrawerInit();
			readerStatus = getCapStatus();
			if (codeResponse < 0)
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			//RUNNABLEHANDLER
			stateUpdater = new eventsStateUpdateHandler(this);
			stateUpdater.start();
		}

		deviceEnabled = flag;

		// Every call with false closes the driver again, even when the device was already
		// disabled.
		if (!deviceEnabled)
		{
			cashUtil.CloseDrawerDriver();
			readerStatus = false;
		}
	}

	public void release() throws JposException
	{
		mydebug("Jpos method called: release()");

		claimed = false;
		readerStatus = false;
		eventsQueueClear();

		if (deviceEnabled)
			setDeviceEnabled(false);
	}

	public boolean getCapStatus() throws JposException 
	{
		mydebug("Jpos method called: getCapStatus()");

		return capStatus;
	}

	/**
	 * Does not require the device to be enabled. Without a sensor it always reports closed.
	 * Otherwise a positive status means open, 0 means closed and a negative status raises
	 * JPOS_E_FAILURE.
	 */
	public boolean getDrawerOpened() throws JposException 
	{
		mydebug("Jpos method called: getDrawerOpened()");

		boolean isOpen = false;

		if (capStatus == false)
			return isOpen;

		int codeResponse = cashUtil.getCashDrawerStatus();

		if (codeResponse > 0)
			isOpen = true;
		else if (codeResponse < 0)
		{
			mydebug("Jpos Exception: JPOS_E_FAILURE");
			throw new JposException(JposConst.JPOS_E_FAILURE);
		}

		return isOpen;
	}

	public void openDrawer() throws JposException 
	{
		mydebug("Jpos method called: openDrawer()");

		if(deviceEnabled)
		{
			int codeResponse = cashUtil.OpenDrawer();
			if (codeResponse < 0)
			{
				mydebug("Jpos Exception: JPOS_E_FAILURE");
				throw new JposException(JposConst.JPOS_E_FAILURE);
			}

			// cashDrawerStatus is left at CLOSED, so the thread's next reading of OPEN differs
			// from it and queues a DRAWEROPEN event.
			drawerOpened = true;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Returns at once without a sensor or when the drawer is already closed. For example, with
	 * beepTimeout 1000 and beepDelay 500, a drawer closed within the first second ends the wait
	 * with no beep.
	 */
	public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay) throws JposException 
	{
		mydebug("Jpos method called: waitForDrawerClose(), arguments: " + beepTimeout + "," + beepFrequency + "," + beepDuration + "," + beepDelay);

		int codeResponse;
		boolean isOpen = true;
		if( deviceEnabled )
		{
			if (capStatus == false)
				return;

			// An interrupt ends the wait with JPOS_E_FAILURE and keeps the interrupt status.
			try
			{
				codeResponse = cashUtil.getCashDrawerStatus();
				if (codeResponse < 0)
				{
					mydebug("Jpos Exception: JPOS_E_FAILURE");
					throw new JposException(JposConst.JPOS_E_FAILURE);
				}
				else if (codeResponse == 0)
					return;
				else
				{
					// The method waits beepTimeout ms before the first beep. After that, each poll
					// that still finds the drawer open sleeps beepDelay ms and beeps.
					Thread.sleep(beepTimeout);

					while (isOpen)
					{
						codeResponse = cashUtil.getCashDrawerStatus();
						if (codeResponse < 0)
						{
							mydebug("Jpos Exception: JPOS_E_FAILURE");
							throw new JposException(JposConst.JPOS_E_FAILURE);
						}

						if (codeResponse == 0)
						{
							isOpen = false;
							break;
						}

						Thread.sleep(beepDelay);
						Toolkit.getDefaultToolkit().beep();
					}
				}
			}
			catch (InterruptedException e)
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

	public int getPowerNotify() throws JposException 
	{
		mydebug("Jpos method called: getPowerNotify()");

		return powerNotify;
	}

	public void setPowerNotify(int powerNotify) throws JposException 
	{
		mydebug("Jpos method called: setPowerNotify(), arguments: " + powerNotify);

		// capPowerReporting is always JPOS_PR_NONE here, so only JPOS_PN_DISABLED is accepted, and
		// only while the device is disabled. JPOS_PN_ENABLED fails on its second clause.
		if (deviceEnabled || powerNotify != JposConst.JPOS_PN_DISABLED && (powerNotify != JposConst.JPOS_PN_ENABLED || capPowerReporting == JposConst.JPOS_PR_NONE))
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		else
		{
			this.powerNotify = powerNotify;
		}
	}

	public int getPowerState() throws JposException
	{
		mydebug("Jpos method called: getPowerState()");

		//Nao utilizada no cashdrawer
		return powerState;
	}

	public int getCapPowerReporting() throws JposException 
	{
		mydebug("Jpos method called: getCapPowerReporting()");

		//Nao utilizada no cashdrawer
		return capPowerReporting;
	}

	public boolean getCapStatusMultiDrawerDetect() throws JposException
	{
		mydebug("Jpos method called: getCapStatusMultiDrawerDetect()");

		//Nao utilizada no cashdrawer
		return capStatusMultiDetect;
	}

	/**
	 * The statistics and firmware-update calls from here on always throw JPOS_E_ILLEGAL after
	 * logging the call.
	 */
	public boolean getCapStatisticsReporting() throws JposException 
	{
		mydebug("Jpos method called: getCapStatisticsReporting()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public boolean getCapUpdateStatistics() throws JposException 
	{
		mydebug("Jpos method called: getCapUpdateStatistics()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void resetStatistics(String statisticsBuffer) throws JposException 
	{
		mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsBuffer);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void retrieveStatistics(String[] statisticsBuffer) throws JposException 
	{
		mydebug("Jpos method called: retrieveStatistics(), arguments: " + statisticsBuffer[0]);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void updateStatistics(String statisticsBuffer) throws JposException 
	{
		mydebug("Jpos method called: updateStatistics(), arguments: " + statisticsBuffer);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/**
	 * Reports false, and compareFirmwareVersion still throws JPOS_E_ILLEGAL.
	 */
	public boolean getCapCompareFirmwareVersion() throws JposException 
	{
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");

		return capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() throws JposException 
	{
		mydebug("Jpos method called: getCapUpdateFirmware()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL); 
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException 
	{
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void updateFirmware(String firmwareFileName) throws JposException 
	{
		mydebug("Jpos method called: updateFirmware(), arguments: " + firmwareFileName);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	// Polls the drawer status while enabled and fires queued status update events
	private static class eventsStateUpdateHandler extends Thread
	{
		/**
		 * Last driver reading, kept per thread.
		 */
		int codeResponse;
		final cashDrawerService1 owner;

		/**
		 * The loop ends when readerStatus goes false, when another thread replaces this one in
		 * stateUpdater, or on an interrupt, which ends it silently. With capStatus false,
		 * readerStatus is false and the loop never runs.
		 */
		public void run()
		{
			try
			{
				while (owner.readerStatus && owner.stateUpdater == this)
				{
					if(owner.deviceEnabled && owner.drawerOpened)
					{
						codeResponse = epsonCashUtil1.getCashDrawerStatusThread();
						// A result of -100 or one equal to the recorded status queues nothing, so
						// only changes produce events. Any code other than DRAWEROPEN is recorded
						// as closed, which clears drawerOpened and stops hardware polling until
						// openDrawer sets it again.
						if (codeResponse != -100 && codeResponse != owner.cashDrawerStatus)
						{
							StatusUpdateEvent sue = new StatusUpdateEvent(owner.eventCallbacks.getEventSource(), codeResponse);
							if (codeResponse == CashDrawerConst.CASH_SUE_DRAWEROPEN)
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
							switch (codeResponse)
							{
							    case CashDrawerConst.CASH_SUE_DRAWERCLOSED:
								owner.mydebug("Status update event: CASH_SUE_DRAWERCLOSED");
								break;
							    case CashDrawerConst.CASH_SUE_DRAWEROPEN:
								owner.mydebug("Status update event: CASH_SUE_DRAWEROPEN");
							}
						}
					}

					// At most one queued event is fired per pass, also after the drawer is seen
					// closed, so events held back by freezeEvents go out once events are thawed.
					StatusUpdateEvent next = null;
					// The event is removed under the queue's lock but fired after the lock is
					// released, so listener code never runs while holding it.
					synchronized (owner.eventsStatusUpdateQueue)
					{
						if (owner.deviceEnabled && !owner.freezeEvents && !owner.eventsStatusUpdateQueue.isEmpty())
							next = (StatusUpdateEvent)owner.eventsStatusUpdateQueue.remove(0);
					}
					if (next != null)
						owner.eventCallbacks.fireStatusUpdateEvent(next);
					Thread.sleep(2000);
				}
			}
			catch (InterruptedException e)
			{
			}
		}

		/**
		 * Binds the thread to the service whose fields it reads and updates.
		 */
		private eventsStateUpdateHandler(cashDrawerService1 service)
		{
			owner = service;
		}
	}
}
