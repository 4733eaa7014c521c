/*
 * Implements a JavaPOS cash drawer service on top of static calls into epsonCashUtil4, which opens
 * the drawer driver, reads its status and opens the drawer. A client calls open(), which loads
 * defaults and reads the capStatus and debug-file properties, then claim() and
 * setDeviceEnabled(true), which opens the driver, records the initial drawer status and starts a
 * polling thread. The caller's thread and the polling thread share drawerOpened, cashDrawerStatus,
 * readerStatus and the status event queue. The polling thread reads the drawer while it is marked
 * open, queues a StatusUpdateEvent on each change and fires at most one queued event every two
 * seconds. Every public method writes a line to an optional, size-limited debug file.
 */
package epson.cashDrawer;

import static jpos.CashDrawerConst.*;
import static jpos.JposConst.*;

import epson.DeviceService;
import epson.epsonCashUtil4;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService111;
import jpos.services.EventCallbacks;

/**
 * JavaPOS cash drawer service.
 */
public class cashDrawerService4 extends DeviceService implements CashDrawerService111 {

    private boolean capStatusMultiDetect;
    private boolean capStatus, capStatisticsReporting;
    private boolean capUpdateStatistics, capCompareFirmwareVersion;
    /**
     * Set by cashDrawerInit(), openDrawer() and the polling thread; the thread only reads the
     * drawer while this is true, so once the drawer is seen closed, polling pauses until the next
     * openDrawer().
     */
    private volatile boolean drawerOpened;
    /**
     * Loop condition of the polling thread; set to capStatus on enable and cleared on disable or
     * release, so without a status sensor the thread ends right after it starts.
     */
    private volatile boolean readerStatus;
    private int capPowerReporting;
    /**
     * Kept from open(); the polling thread uses it for the event source and to fire status update
     * events.
     */
    private EventCallbacks eventCallbacks;
    private int powerNotify;
    
    //---> State shared with the status update thread
    private int cashDrawerStatus;
    /** Status update events waiting to be fired */
    private Vector eventsStatusUpdateQueue = null;
    private epsonCashUtil4 cashUtil;
    /**
     * Current polling thread, or null while disabled; a new one is created on each enable.
     */
    private volatile eventsStateUpdateHandler stateUpdateHandler;

    public cashDrawerService4() {
        // Created here so that eventsQueueClear() in open() and the polling thread have a queue to
        // work on.
        eventsStatusUpdateQueue = new Vector();
    }

    /** Reset fields of event queue */
    private void eventsQueueClear() {
        eventsStatusUpdateQueue.clear();
    }

    //------------> My methods
    /** Describe the default value for the device */
    private void defineDefaultValue() {
        capStatusMultiDetect = false;
        capStatus = false;
        capStatisticsReporting = false;
        capUpdateStatistics = false;
        capCompareFirmwareVersion = false;
        capPowerReporting = JPOS_PR_NONE;
        drawerOpened = false;
        // Reset on each open() together with the other defaults.
        powerState = JPOS_PS_UNKNOWN;
        powerNotify = JPOS_PN_DISABLED;
    }

    /** Opens the drawer driver and reads the initial drawer status */
    private int cashDrawerInit() throws JposException {
        // Stays -1 if an exception is thrown before the driver replies, which setDeviceEnabled()
        // treats as a failure.
        int codeResponse = -1;
        try {
            //-------> Initialize the drawer driver
            int sensor = 0;
            // The driver is told to use the drawer status sensor only when the capStatus property
            // is true.
            if (capStatus) {
                sensor = 1;
            }
            codeResponse = epsonCashUtil4.OpenDrawerDriver(port, baudrate, parity, databit, stopbit, sensor);
            if (codeResponse < 0) {
                return codeResponse;
            }

            //-------> Get current status
            codeResponse = epsonCashUtil4.getCashDrawerStatus();
            // Any reply other than DRAWEROPEN, including a negative error code, is recorded as
            // closed; a negative code is still returned, so the enable fails.
            if (codeResponse == CASH_SUE_DRAWEROPEN) {
                cashDrawerStatus = CASH_SUE_DRAWEROPEN;
                drawerOpened = true;
            } else {
                cashDrawerStatus = CASH_SUE_DRAWERCLOSED;
                drawerOpened = false;
            }
        } catch (Exception ex) {
        }
        return codeResponse;
    }

    /** Writes a timestamped line to the debug file, opening it on first use */
    private void mydebug(String debugstring) {
        String dispdebugstr = "";
        // debugopen() runs only on the first call after open or close; debugfileopen is set even
        // when logging ends up off, so the file is not tried again until close() resets the flag.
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
                // Each field is padded to two digits, so 9:5:3 becomes 09:05:03, giving lines such
                // as "09:05:03 - Jpos method called: close()-" followed by CRLF.
                if (hour.length() == 1) {
                    hour = new StringBuffer("0").append(hour).toString();
                }
                if (minute.length() == 1) {
                    minute = new StringBuffer("0").append(minute).toString();
                }
                if (second.length() == 1) {
                    second = new StringBuffer("0").append(second).toString();
                }
                String data = new StringBuffer(String.valueOf(hour)).append(":").append(minute).append(":").append(second).toString();

                String tofilestring = new StringBuffer(String.valueOf(data)).append(" - ").append(debugstring).append("-").toString();

                dispdebugstr = new StringBuffer(String.valueOf(dispdebugstr)).append(tofilestring).toString();
                tofilestring = new StringBuffer(String.valueOf(tofilestring)).append("\r\n").toString();
                // Flushed after each line so every entry reaches the file at once.
                sigfos.write(tofilestring.getBytes());
                sigfos.flush();
            } catch (IOException e) {
                System.out.println(new StringBuffer("Exception in mydebug(): ").append(e).toString());
            }
        }
    }
    
    /**
     * Append stream to the debug file; it is non-null only after debugopen() has enabled logging.
     */
    protected FileOutputStream sigfos= null;
    protected boolean debugfileopen=false;
    protected boolean isdebug=false;
    /**
     * Filled from the debugFileName and debugFileLength properties in open().
     */
    String debugfilename = "", debugfilelength = "0";

    /**
     * Size limit in bytes. Logging is enabled only while the existing file is shorter than this
     * limit, so a limit of 0 turns logging off.
     */
    long ldebuglength = 0L;
    /**
     * Written into the header line each time the debug file is opened.
     */
    private String driverVersion = "V49";

    /**
     * Opens the debug file in append mode and writes a header. Logging stays off when no file name
     * is set, when the file has already reached ldebuglength, or when the open fails.
     */
    private void debugopen() {
        try {
            if (debugfilename != "") {
                File debugFile = new File(debugfilename);
                // File.length() is 0 for a missing file. With a limit of 50000, a new file is
                // created, while an existing 60000-byte file keeps logging off.
                long lenFile = debugFile.length();
                if (lenFile < ldebuglength) {

                    Date data = new Date();
                    sigfos = new FileOutputStream(debugfilename, true);
                    String tofilestring = new StringBuffer("---------------- ").append(driverVersion).append(" - ").append(data).append(" ----------------\r\n").toString();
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
            System.out.println(new StringBuffer("Exception in debugopen(): ").append(e).toString());
            isdebug = false;
        }
    }

    /**
     * Claims the device.
     *
     * @param timeout
     *            - this timeout is ignored
     */
    @Override
    public void claim(int timeout) throws JposException {
        mydebug(new StringBuffer("Jpos method called: claim(), arguments: ").append(timeout).toString());
        // Only the flag is set; the timeout has no effect.
        claimed = true;
    }

    /** Closes the current connection */
    @Override
    public void close() throws JposException {
        mydebug("Jpos method called: close()");
        // Releasing first disables the device, which stops the polling thread and closes the
        // driver.
        if (claimed) {
            release();
        }
        state = JPOS_S_CLOSED;
        if (sigfos != null) {
            try {
                sigfos.close();
            } catch (IOException e) {
            }
            sigfos = null;
        }
        // Resetting these flags makes the next open() read the debug settings again and reopen the
        // file.
        isdebug = false;
        debugfileopen = false;
    }

    /**
     * Perform a check of the device
     *
     * @param level
     *            - the health check level passed to the driver
     */
    @Override
    public void checkHealth(int level) throws JposException {
        mydebug(new StringBuffer("Jpos method called: checkHealth(), arguments: ").append(level).toString());
        // The driver is open only between enable and disable, so the health check needs an enabled
        // device.
        if (deviceEnabled) {
            int codeResponse = epsonCashUtil4.CheckDrawerHealth(level);
            if (codeResponse < 0) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Gets the health check text from the driver.
     *
     * @return text describing the result of the last health check
     */
    @Override
    public String getCheckHealthText() throws JposException {
        mydebug("Jpos method called: getCheckHealthText()");
        if (deviceEnabled) {
            // Fetched from the driver on each call and kept in checkHealthText.
            checkHealthText = epsonCashUtil4.GetCheckDrawerHealthText();
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
        return checkHealthText;
    }

    /**
     * super.open() must run first because jposEntry is read afterwards, and mydebug() is called
     * last so that debugopen() sees the debug file name and size limit.
     */
    @Override
    public void open(String logicalName, EventCallbacks callbacks) throws JposException {
        super.open(logicalName, callbacks);
        eventsQueueClear();
        defineDefaultValue();
        cashUtil = new epsonCashUtil4();
        eventCallbacks = callbacks;
        state = JPOS_S_IDLE;
        cashDrawerStatus = CASH_SUE_DRAWERCLOSED;

        //------> Get cap status
        Boolean capStatusValue = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("capStatus")).trim());
        // String.valueOf turns a missing property into "null", so capStatus is true only for a
        // value that reads true ignoring case, such as TRUE.
        capStatus = capStatusValue.booleanValue();

        try {
            debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
            if (debugfilename == null) {
                debugfilename = "";
            }
        } catch (Exception e) {};
        
        try {
            debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
            if (debugfilelength == null) {
                debugfilelength = "0";
            }
            // A missing value becomes 0, and an unparsable one is caught and also gives 0; both
            // keep debug logging off.
            ldebuglength = Long.parseLong(debugfilelength);
        } catch (Exception e) {
            ldebuglength=0L;
        };

        mydebug(new StringBuffer("Jpos method called: open(), arguments: ").append(logicalName).append(",").append(callbacks).toString());
    }

    /**
     * Enables or disables the JPOS control
     *
     * @param flag - true (enabled) or false (disabled) - boolean
     */
    @Override
    public void setDeviceEnabled(boolean flag) throws JposException {
        mydebug(new StringBuffer("Jpos method called: setDeviceEnabled(), arguments: ").append(flag).toString());
        // Setup runs only on a change from disabled to enabled; passing true again does nothing
        // more.
        if (flag != deviceEnabled) {
            if (flag) {
                eventsQueueClear();
                int codeResponse = cashDrawerInit();
                // The polling thread loops only while readerStatus is true, so without capStatus
                // it exits as soon as it starts.
                readerStatus = getCapStatus();

                // On failure the driver is closed, and the exception leaves deviceEnabled false.
                if (codeResponse < 0) {
                    epsonCashUtil4.CloseDrawerDriver();
                    readerStatus = false;
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                // The thread starts before deviceEnabled is set, and it reads the drawer only once
                // it sees deviceEnabled true.
                stateUpdateHandler = new eventsStateUpdateHandler(this);
                stateUpdateHandler.start();
            }
        }

        deviceEnabled = flag;
        // Runs on every disable call, even when the device is already disabled, closing the driver
        // again.
        if (!deviceEnabled) {
            epsonCashUtil4.CloseDrawerDriver();

            readerStatus = false;
            if (stateUpdateHandler != null) {
                // Clearing readerStatus ends the thread's loop, and the interrupt cuts short its
                // two-second sleep.
                stateUpdateHandler.interrupt();
                stateUpdateHandler = null;
            }
        }
    }

    /** Releases the current device */
    @Override
    public void release() throws JposException {
        mydebug("Jpos method called: release()");
        claimed = false;
        // Cleared before any disable, so the polling loop ends at its next check even when the
        // device was not enabled.
        readerStatus = false;
        eventsQueueClear();
        if (deviceEnabled) {
            setDeviceEnabled(false);
        }
    }

    /** Indicates the cap Status */
    @Override
    public boolean getCapStatus() throws JposException {
        mydebug("Jpos method called: getCapStatus()");
        return capStatus;
    }

    /** Indicates is the drawer opened */
    @Override
    public boolean getDrawerOpened() throws JposException {
        mydebug("Jpos method called: getDrawerOpened()");
        boolean isOpen = false;
        // Without a sensor the drawer is always reported closed; no enabled check is made before
        // the driver is queried.
        if (!capStatus) {
            return false;
        }
        int codeResponse = epsonCashUtil4.getCashDrawerStatus();
        // A positive reply means open, zero means closed and a negative reply is a driver error.
        if (codeResponse > 0) {
            isOpen = true;
        } else if (codeResponse < 0) {
            mydebug("Jpos Exception: JPOS_E_FAILURE");
            throw new JposException(JPOS_E_FAILURE);
        }
        return isOpen;
    }

    /** Opens the cash drawer */
    @Override
    public void openDrawer() throws JposException {
        mydebug("Jpos method called: openDrawer()");
        if (deviceEnabled) {

            int codeResponse = epsonCashUtil4.OpenDrawer();
            if (codeResponse < 0) {
                mydebug("Jpos Exception: JPOS_E_FAILURE");
                throw new JposException(JPOS_E_FAILURE);
            }
            // Marking the drawer open lets the polling thread start reading its status and report
            // when it closes.
            drawerOpened = true;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Waits until the drawer is closed, beeping while it stays open
     *
     * @param beepTimeout -
     *            time in milliseconds to wait before beeping starts
     * @param beepFrequency -
     *            not used
     * @param beepDuration -
     *            not used
     * @param beepDelay -
     *            delay in milliseconds between two beeps
     */
    @Override
    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay) throws JposException {
        mydebug(new StringBuffer("Jpos method called: waitForDrawerClose(), arguments: ").append(beepTimeout).append(",").append(beepFrequency).append(",").append(beepDuration).append(",").append(beepDelay).toString());
        if (deviceEnabled) {

            // Without a sensor there is nothing to wait for, so the method returns at once.
            if (!capStatus) {
                return;
            }
            try {
                // beepTimeout and beepDelay must not be negative, because Thread.sleep rejects
                // negative values with an IllegalArgumentException, which is not caught here.
                boolean isOpen = true;
                int codeResponse = epsonCashUtil4.getCashDrawerStatus();
                if (codeResponse < 0) {
                    mydebug("Jpos Exception: JPOS_E_FAILURE");
                    throw new JposException(JPOS_E_FAILURE);
                } else if (codeResponse == 0) {
                    return;
                }
                // Waits beepTimeout ms before the first check; each later check that still finds
                // the drawer open is followed by a beepDelay ms wait and one beep.
                java.lang.Thread.sleep(beepTimeout);
                while (isOpen) {
                    codeResponse = epsonCashUtil4.getCashDrawerStatus();
                    if (codeResponse < 0) {
                        mydebug("Jpos Exception: JPOS_E_FAILURE");
                        throw new JposException(JPOS_E_FAILURE);
                    } else if (codeResponse == 0) {
                        isOpen = false;
                        break;
                    }
                    // With beepTimeout 1000 and beepDelay 500 and the drawer shut at 2.2 s, the
                    // checks at 1.0, 1.5 and 2.0 s find it open and beep at 1.5, 2.0 and 2.5 s,
                    // and the check at 2.5 s returns.
                    java.lang.Thread.sleep(beepDelay);
                    Toolkit.getDefaultToolkit().beep();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before reporting the interruption as JPOS_E_FAILURE.
                Thread.currentThread().interrupt();
                mydebug("Jpos Exception: JPOS_E_FAILURE");
                throw new JposException(JPOS_E_FAILURE);
            }

        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /** Indicates the state of power notify */
    @Override
    public int getPowerNotify() throws JposException {
        mydebug("Jpos method called: getPowerNotify()");
        return powerNotify;
    }

    /** Describes how to set the state of power */
    @Override
    public void setPowerNotify(int powerNotify) throws JposException {
        mydebug(new StringBuffer("Jpos method called: setPowerNotify(), arguments: ").append(powerNotify).toString());
        // The value is rejected while the device is enabled, for anything other than ENABLED or
        // DISABLED, and for ENABLED while capPowerReporting is NONE. This class only ever sets
        // capPowerReporting to NONE, so only DISABLED is accepted, and only while disabled.
        if (deviceEnabled || ((powerNotify != JPOS_PN_ENABLED 
                && powerNotify != JPOS_PN_DISABLED) 
                || (powerNotify == JPOS_PN_ENABLED 
                && capPowerReporting == JPOS_PR_NONE))) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JPOS_E_ILLEGAL);
        } else {
            this.powerNotify = powerNotify;
        }
    }

    /** Indicates the state of power */
    @Override
    public int getPowerState() throws JposException {
        mydebug("Jpos method called: getPowerState()");
        return powerState;
    }

    /** Indicates the cap power */
    @Override
    public int getCapPowerReporting() throws JposException {
        mydebug("Jpos method called: getCapPowerReporting()");
        return capPowerReporting;
    }

    /** Indicates the cap status multi drawer detect */
    @Override
    public boolean getCapStatusMultiDrawerDetect() throws JposException {
        mydebug("Jpos method called: getCapStatusMultiDrawerDetect()");
        return capStatusMultiDetect;
    }

    /** Not supported; always throws JPOS_E_ILLEGAL */
    @Override
    public boolean getCapStatisticsReporting() throws JposException {
        mydebug("Jpos method called: getCapStatisticsReporting()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    /** Not supported; always throws JPOS_E_ILLEGAL */
    @Override
    public boolean getCapUpdateStatistics() throws JposException {
        mydebug("Jpos method called: getCapUpdateStatistics()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Statistics are not supported; each statistics call only logs its argument and throws.
     */
    @Override
    public void resetStatistics(String statisticsName) throws JposException {
        mydebug(new StringBuffer("Jpos method called: resetStatistics(), arguments: ").append(statisticsName).toString());
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    @Override
    public void retrieveStatistics(String[] statistics) throws JposException {
        // statistics[0] is read for the log before the exception, so a null or empty array raises
        // a runtime exception instead of JposException.
        mydebug(new StringBuffer("Jpos method called: retrieveStatistics(), arguments: ").append(statistics[0]).toString());
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    @Override
    public void updateStatistics(String statistics) throws JposException {
        mydebug(new StringBuffer("Jpos method called: updateStatistics(), arguments: ").append(statistics).toString());
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    /** Returns the CapCompareFirmwareVersion */
    @Override
    public boolean getCapCompareFirmwareVersion() throws JposException {
        mydebug("Jpos method called: getCapCompareFirmwareVersion()");
        return capCompareFirmwareVersion;
    }

    /** Not supported; always throws JPOS_E_ILLEGAL */
    @Override
    public boolean getCapUpdateFirmware() throws JposException {
        mydebug("Jpos method called: getCapUpdateFirmware()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Compare firmware versions; not supported, always throws JPOS_E_ILLEGAL
     *
     * @param firmwareFileName
     *            Current system firmware file name
     * @param firmwareResult
     *            result of the comparison
     */
    @Override
    public void compareFirmwareVersion(String firmwareFileName, int[] firmwareResult) throws JposException {
        mydebug(new StringBuffer("Jpos method called: compareFirmwareVersion(), arguments: ").append(firmwareFileName).toString());
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Load new firmware; not supported, always throws JPOS_E_ILLEGAL
     *
     * @param firmwareFileName -
     *            Current system firmware file name
     */
    @Override
    public void updateFirmware(String firmwareFileName) throws JposException {
        mydebug(new StringBuffer("Jpos method called: updateFirmware(), arguments: ").append(firmwareFileName).toString());
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    //--------> eventsStateUpdateHandler
    /** Polls the cash drawer and fires status update events */
    private static class eventsStateUpdateHandler extends Thread {

        /**
         * Last status read by this thread; it is used only within run().
         */
        int codeResponse;
        /**
         * Owning service; the thread reads and writes its fields directly.
         */
        final cashDrawerService4 service;

        /** Polls the drawer status while the reader is active */
        @Override
        public void run() {
            try {
                // Each cycle reads the drawer at most once, fires at most one event and then
                // sleeps 2000 ms.
                while (service.readerStatus) {
                    if (service.deviceEnabled && service.drawerOpened) {
                        codeResponse = epsonCashUtil4.getCashDrawerStatusThread();
                        // -100 means the status could not be read
                        if ((codeResponse != -100) && (codeResponse != service.cashDrawerStatus)) {
                            // Only a change from cashDrawerStatus is queued. After openDrawer()
                            // with the status still CLOSED, a read of OPEN queues an OPEN event,
                            // and a later read of CLOSED queues a CLOSED event and clears
                            // drawerOpened, which pauses polling.
                            StatusUpdateEvent sue = new StatusUpdateEvent(service.eventCallbacks.getEventSource(), codeResponse);
                            if (codeResponse == CASH_SUE_DRAWEROPEN) {
                                service.cashDrawerStatus = CASH_SUE_DRAWEROPEN;
                                service.drawerOpened = true;
                            } else {
                                service.cashDrawerStatus = CASH_SUE_DRAWERCLOSED;
                                service.drawerOpened = false;
                            }
                            // Queued rather than fired here, so events held back while
                            // freezeEvents is set keep their order.
                            service.eventsStatusUpdateQueue.add(sue);
                            switch (codeResponse) {
                                case CASH_SUE_DRAWERCLOSED:
                                    service.mydebug("Status update event: CASH_SUE_DRAWERCLOSED");
                                    break;
                                case CASH_SUE_DRAWEROPEN:
                                    service.mydebug("Status update event: CASH_SUE_DRAWEROPEN");
                            }
                        }
                    }

                    StatusUpdateEvent next = null;
                    synchronized (service.eventsStatusUpdateQueue) {
                        // While freezeEvents is set, events build up; after it clears, they fire
                        // one per cycle, so three held events take about six seconds to drain.
                        if (!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty())
                            next = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0);
                    }
                    if (next != null)
                        service.eventCallbacks.fireStatusUpdateEvent(next);
                    java.lang.Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
            }
        }

        /** eventsStateUpdateHandler constructor */
        private eventsStateUpdateHandler(final cashDrawerService4 service) {
            this.service = service;
        }
    }//<--------- eventsStateUpdateHandler
}
