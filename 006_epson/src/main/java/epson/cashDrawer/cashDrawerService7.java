/*
 * Implements a JavaPOS cash drawer service on top of static driver calls in epsonCashUtil7, with
 * an optional append-only debug log. open reads capStatus and the debug settings from the JPOS
 * entry and keeps the event callbacks, so it must run before the other calls. Enabling opens the
 * driver through cashDrawerInit, reads the starting drawer state and starts a polling thread;
 * disabling closes the driver and clears the flag that keeps that thread running. The caller's
 * thread and the poller share drawerOpened, cashDrawerStatus, readerStatus and the event queue.
 * The poller queues a StatusUpdateEvent when a reading differs from the stored status and fires at
 * most one queued event per two-second cycle.
 */
package epson.cashDrawer;

import epson.DeviceService;
import epson.epsonCashUtil7;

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
 * Keeps the JavaPOS properties in its own fields; statistics and firmware-update requests always
 * end in JPOS_E_ILLEGAL.
 */
public class cashDrawerService7 extends DeviceService implements CashDrawerService111 {

    private boolean capStatusMultiDetect;
    /**
     * Taken from the "capStatus" entry property in open; selects sensor mode when the driver is
     * opened and gates every status query.
     */
    private boolean capStatus;
    private boolean capStatisticsReporting;
    private boolean capUpdateStatistics;
    private boolean capCompareFirmwareVersion;
    /**
     * Written by the caller's thread (init, openDrawer) and by the poller, hence volatile; the
     * poller only reads the driver while this is true.
     */
    private volatile boolean drawerOpened;
    /**
     * Keep-running flag for the polling thread: set from capStatus on enable and cleared by
     * release or disable, which ends the loop at its next check.
     */
    private volatile boolean readerStatus;
    private int capPowerReporting;
    private EventCallbacks eventCallbacks;
    private int powerNotify;
    /**
     * Last known state as a CASH_SUE constant, set by cashDrawerInit and by the poller when it
     * sees a change.
     */
    private int cashDrawerStatus;
    // queue's of events
    private Vector eventsStatusUpdateQueue = null;
    private epsonCashUtil7 cashUtil;
    // thread that gets the status of cash drawer
    private volatile eventsStateUpdateHandler stateUpdater;

    /* Debug stuff */
    protected FileOutputStream sigfos = null;
    protected boolean debugfileopen = false;
    protected boolean isdebug = false;
    String debugfilename = "";
    String debugfilelength = "0";
    /**
     * Size limit parsed from debugFileLength; logging starts only if the existing file is smaller
     * than this, so the default 0 keeps it off.
     */
    long ldebuglength = 0;
    private String driverVersion = "V49";


    public cashDrawerService7() {
        super();
        // create the events queue for the status update events
        eventsStatusUpdateQueue = new Vector();
    }

    /*
     *  private methods to manage the events queue
     */
    private void eventsQueueClear() {
        // clear the queue
        eventsStatusUpdateQueue.clear();
    }

    /*
     *  private method defining default values for all properties
     */
    private void defineDefaultValue() {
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

    /*
     * opens the drawer driver and reads the initial drawer status
     */
    private int cashDrawerInit() throws JposException {

        // Stays -1 if an exception is thrown before any driver call returns a value.
        int codeResponse = -1;

        try {

            int sensor = 0;

            if (capStatus == true) {
                sensor = 1; // means DRAWER CONTROL using sensor
            }

            // Sensor mode is 1 only when capStatus is true; otherwise 0 is passed.
            codeResponse = epsonCashUtil7.OpenDrawerDriver(this.port, this.baudrate, this.parity, this.databit, this.stopbit, sensor);

            if (codeResponse < 0)
                return codeResponse;

            codeResponse = epsonCashUtil7.getCashDrawerStatus();

            // The driver is closed again when the first status read fails, so a failed enable does
            // not leave it open.
            if (codeResponse < 0) {
                epsonCashUtil7.CloseDrawerDriver();
                return codeResponse;
            }

            // A reading of 1 means open; 0 or any other non-negative value is stored as closed.
            if (codeResponse == 1) {
                this.cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWEROPEN;
                this.drawerOpened = true;
            } else {
                this.cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWERCLOSED;
                this.drawerOpened = false;
            }

        } catch (Exception ex) {
            // Swallows the exception and returns the last code obtained, so the caller sees a
            // negative value only if the driver returned one or no call completed.
            return codeResponse;
        }

        return codeResponse;

    }


    /*
     ***********************************************************************************************************************
     * 
     * Private methods related to the DEBUG feature
     * 
     ***********************************************************************************************************************
     */
    private void mydebug(String debugstring) {
        String dispdebugstr = "";
        String tofilestring = "";
        // Opens the log lazily on first use; the flag is set even if debugopen fails, so no new
        // attempt is made until close resets it.
        if (this.debugfileopen == false) {
            debugopen();
            this.debugfileopen = true;
        }
        // only prints when the debug flag is set to true
        if (this.isdebug == true) {
            try {
                Calendar cal = Calendar.getInstance();
                // get time
                String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                String minute = String.valueOf(cal.get(Calendar.MINUTE));
                String second = String.valueOf(cal.get(Calendar.SECOND));
                // check it's size to include a leading 0
                if (hour.length() == 1)
                    hour = "0" + hour;
                if (minute.length() == 1)
                    minute = "0" + minute;
                if (second.length() == 1)
                    second = "0" + second;
                // Each part is padded to two digits, so 9h 5m 3s gives "09:05:03" and the entry is
                // written as "09:05:03 - <text>-" followed by CRLF.
                String data = hour + ":" + minute + ":" + second;
                tofilestring = data + " - " + debugstring + "-";
                dispdebugstr += tofilestring;
                tofilestring += "\r\n";
                // now write to the file
                this.sigfos.write((tofilestring).getBytes());
                this.sigfos.flush();
            } catch (IOException e) {
                System.out.println("Exception in mydebug(): " + e);
            }

        }
    }

    private void debugopen() {
        try {

            // With no file name configured, debugging stays off for the session.
            if (this.debugfilename != "") {
                File debugFile = new File(this.debugfilename);
                // get size of the file
                long lenFile = debugFile.length();

                // File.length returns 0 for a missing file; with a limit of 100000, a 99999-byte
                // file is appended to, but a 100000-byte one turns debugging off. The size is
                // checked only here, at opening.
                if (lenFile < this.ldebuglength) {
                    Date data = new Date();

                    this.sigfos = new FileOutputStream(this.debugfilename, true);
                    // initial debug
                    String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";
                    this.sigfos.write((tofilestring).getBytes());
                    this.sigfos.flush();
                    // Debugging is switched on only after the header line has been written.
                    this.isdebug = true;

                } else {
                    this.isdebug = false;
                }

            } else {
                this.isdebug = false;
            }
        } catch (IOException e) {
            System.out.println("Exception in debugopen(): " + e);
            this.isdebug = false;
        }
    }

    /*
     ***********************************************************************************************************************
     * 
     * CashDrawerControlProperties
     * 
     ***********************************************************************************************************************
     */
    public void claim(int timeout) throws JposException {

        mydebug("Jpos method called: claim(), arguments: " + timeout);

        // Only sets the flag; the timeout is logged but not used.
        claimed = true;
    }

    public void close() throws JposException {

        mydebug("Jpos method called: close()");

        // Releasing first disables an enabled device and closes the driver before the state
        // becomes closed.
        if (claimed == true) {
            release();
        }

        state = JposConst.JPOS_S_CLOSED;
        // Closing the stream and resetting both debug flags lets the next open and mydebug start a
        // fresh log with newly read settings.
        if (sigfos != null) {
            try {
                sigfos.close();
            } catch (IOException e) {
            }
            sigfos = null;
        }
        isdebug = false;
        debugfileopen = false;
    }

    public void checkHealth(int level) throws JposException {

        mydebug("Jpos method called: checkHealth(), arguments: " + level);

        if (deviceEnabled == true) {

            // The level is passed to the driver unchanged; only a negative result counts as
            // failure.
            int codeResponse = epsonCashUtil7.CheckDrawerHealth(level);

            if (codeResponse < 0) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException((JposConst.JPOS_E_DISABLED));
        }
    }

    public String getCheckHealthText() throws JposException {

        mydebug("Jpos method called: getCheckHealthText()");

        if (deviceEnabled == true) {
            // The driver's text is stored in the inherited checkHealthText before being returned.
            checkHealthText = epsonCashUtil7.GetCheckDrawerHealthText();

            return checkHealthText;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException((JposConst.JPOS_E_DISABLED));
        }
    }

    /*
     ***********************************************************************************************************************
     * 
     * CashDrawerControlMethods
     * 
     ***********************************************************************************************************************
     */
    public void open(String logicalName, EventCallbacks callbacks) throws JposException {

        super.open(logicalName, callbacks);

        // clear the events queue
        eventsQueueClear();
        // define all the default values
        defineDefaultValue();
        // Driver calls elsewhere in this class go through epsonCashUtil7's static methods, not
        // through this instance.
        this.cashUtil= new epsonCashUtil7();
        // keep the callback object to generate the events later
        eventCallbacks = callbacks;
        // update the state
        state = JposConst.JPOS_S_IDLE;

        // Closed is assumed until enabling reads the real state from the driver.
        cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWERCLOSED;

        // information from the jpos entry
        Boolean capStatusProp = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("capStatus")).trim()).booleanValue();
        // Boolean.valueOf is true only for "true" in any case; a missing property becomes the
        // string "null" through String.valueOf and so gives false.
        capStatus = capStatusProp;

        /*
         * debug settings read from the jpos entry
         */
        // read debug file name
        try {
            // If the lookup or the cast to String throws, the file name keeps its earlier value.
            this.debugfilename = (String) jposEntry.getPropertyValue("debugFileName");

            if (this.debugfilename == null) {
                this.debugfilename = "";
            }
        } catch (Exception e) {
        } // leave it blank

        // read limit file size
        try {
            this.debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");

            if (this.debugfilelength == null) {
                this.debugfilelength = "0";
            }

            // A value that does not parse, such as "abc", falls to the catch and sets the limit to
            // 0, which disables debugging.
            this.ldebuglength = Long.parseLong(this.debugfilelength);
        } catch (Exception e) {
            this.ldebuglength = 0;
        } // assume 0

        // Logged last so that debugopen sees the file name and limit just read; logging earlier
        // would open with an empty name and keep debugging off until close.
        mydebug("Jpos method called: open(), arguments: " + logicalName + "," + callbacks);

    }

    /*
     * waits for a polling thread from an earlier enable to end
     */
    private void stopStateUpdater() {
        eventsStateUpdateHandler old = stateUpdater;
        // The current thread is skipped because joining itself would never return; the interrupt
        // wakes the poller's sleep, so the join ends quickly.
        if (old != null && old != Thread.currentThread()) {
            old.interrupt();
            try {
                old.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void setDeviceEnabled(boolean flag) throws JposException {

        mydebug("Jpos method called: setDeviceEnabled(), arguments: " + flag);

        // Work is done only on a change from disabled to enabled; enabling an already enabled
        // device just rewrites the flag.
        if ((flag == true) && (deviceEnabled != true)) {

            // A disable does not wait for the poller, so a thread from the previous enable may
            // still be sleeping and must end before a new one starts.
            stopStateUpdater();

            // clear the events queue
            eventsQueueClear();

            // call for init
            int codeResponse = cashDrawerInit();

            // If capStatus is false the new thread sees readerStatus false at its first check and
            // ends without polling.
            this.readerStatus = getCapStatus();

            // Throwing here returns before deviceEnabled is set, so the device stays disabled.
            if (codeResponse < 0) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }

            // instantiate the status update thread
            stateUpdater = new eventsStateUpdateHandler(this);
            // start the status update events thread
            stateUpdater.start();

        }

        deviceEnabled = flag;

        // Disabling closes the driver and clears readerStatus; the poller stops after its current
        // sleep, up to about two seconds later.
        if (deviceEnabled != true) {
            epsonCashUtil7.CloseDrawerDriver();
            this.readerStatus = false;
        }

    }

    // #############################################################################
    // Thread that monitors the Cash Drawer state.
    // Sends the status update events
    // #############################################################################

    private static class eventsStateUpdateHandler extends Thread {

        /**
         * Static nested thread that works through this back reference to the service's fields.
         */
        final cashDrawerService7 service;
        int codeResponse;

        private eventsStateUpdateHandler(cashDrawerService7 service) {
            this.service = service;
        }

        public void run() {

            try {

                // The identity check also ends a thread that has been replaced by a newer one,
                // even while readerStatus is true.
                while (service.readerStatus == true && service.stateUpdater == this) {
                    // poll only while the device is enabled and the drawer is known to be open
                    if (service.deviceEnabled == true && service.drawerOpened == true) {
                        // compare the current drawer status with the last known one
                        codeResponse = epsonCashUtil7.getCashDrawerStatusThread();

                        // The raw driver code is compared with the stored CASH_SUE value. A
                        // negative response never counts as a change and leaves the state
                        // untouched.
                        if ((codeResponse >= 0) && (codeResponse != service.cashDrawerStatus)) {
                            // status of Drawer changed
                            StatusUpdateEvent sue = new StatusUpdateEvent(service.eventCallbacks.getEventSource(), codeResponse);
                            // Any other non-negative code is recorded
                            // as closed.
                            if (codeResponse == 1) { // drawer open
                                service.cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWEROPEN;
                                service.drawerOpened = true;
                            } else {// drawer close
                                service.cashDrawerStatus = CashDrawerConst.CASH_SUE_DRAWERCLOSED;
                                service.drawerOpened = false;
                            }
                            // queue the event
                            service.eventsStatusUpdateQueue.add(sue);
                            // Only codes 0 and 1 are logged; any other code is queued without a
                            // log entry.
                            switch (codeResponse) {
                                case 0: {
                                    service.mydebug("Status update event: CASH_SUE_DRAWERCLOSED");
                                    break;
                                }
                                case 1: {
                                    service.mydebug("Status update event: CASH_SUE_DRAWEROPEN");
                                    break;
                                }
                                default:
                                    break;
                            }

                        }
                    }
                    // deliver queued events while enabled unless events are frozen
                    // (checked and taken under the queue's lock, fired outside it)
                    StatusUpdateEvent next = null;
                    // Checking and removing under the queue's lock keeps the head event from being
                    // taken twice; firing happens outside the lock.
                    synchronized (service.eventsStatusUpdateQueue) {
                        // One event per cycle: two queued events take two passes, about four
                        // seconds. While events are frozen or the device is disabled, events stay
                        // queued.
                        if (service.deviceEnabled == true && service.freezeEvents == false && !service.eventsStatusUpdateQueue.isEmpty())
                            next = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0);
                    }
                    if (next != null)
                        service.eventCallbacks.fireStatusUpdateEvent(next);
                    // An interrupt from stopStateUpdater lands here or in the sleep and ends the
                    // thread through the catch below.
                    Thread.sleep(2000); // wait a bit between queries
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public void release() throws JposException {

        mydebug("Jpos method called: release()");

        claimed = false;
        // Cleared even when the device is not enabled, so no poller keeps running after release.
        this.readerStatus = false;

        // clear the queue
        eventsQueueClear();
        // set to disable
        if (deviceEnabled == true) {
            // Disabling also closes the driver, so release leaves no open driver behind.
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

        // Without sensor support it always reports closed, without calling the driver; unlike the
        // other drawer calls, it does not require the device to be enabled.
        if (capStatus == false) {
            return false;
        }

        // Calls the service's getCashDrawerStatus method
        int codeResponse = epsonCashUtil7.getCashDrawerStatus();

        // Any positive reading counts as open, 0 as closed, a negative one as failure.
        if (codeResponse > 0) {
            isOpen = true;
        } else if (codeResponse < 0) {
            mydebug("Jpos Exception: JPOS_E_FAILURE");
            throw new JposException(JposConst.JPOS_E_FAILURE);
        }

        return isOpen;
    }

    public void openDrawer() throws JposException {

        mydebug("Jpos method called: openDrawer()");

        if (deviceEnabled == true) {
            // call the driver open function
            int codeResponse = epsonCashUtil7.OpenDrawer();

            if (codeResponse < 0) {
                mydebug("Jpos Exception: JPOS_E_FAILURE");
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }
            // Sets the flag that lets the poller query the driver again; after the poller sees a
            // close, polling stops until the next openDrawer.
            this.drawerOpened = true;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException((JposConst.JPOS_E_DISABLED));
        }

    }

    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
            throws JposException {

        mydebug("Jpos method called: waitForDrawerClose(), arguments: " + beepTimeout + ","
                + beepFrequency + "," + beepDuration + "," + beepDelay);

        boolean isOpen = true;

        if (deviceEnabled == true) {
            // Without sensor support it returns at once and does not wait.
            if (capStatus == false) {

                return;
            }

            try {
                int codeResponse = epsonCashUtil7.getCashDrawerStatus();

                if (codeResponse < 0) {
                    mydebug("Jpos Exception: JPOS_E_FAILURE");
                    throw new JposException(JposConst.JPOS_E_FAILURE);
                } else if (codeResponse == 0) {
                    return;
                }

                // With beepTimeout 3000 and beepDelay 500, a drawer closed at 4.2 s is polled at
                // 3.0, 3.5 and 4.0 s with a beep after each wait, then found closed at 4.5 s,
                // giving three beeps.
                Thread.sleep(beepTimeout);

                while (isOpen) {
                    // Calls the service's getCashDrawerStatus method
                    codeResponse = epsonCashUtil7.getCashDrawerStatus();

                    if (codeResponse < 0) {
                        mydebug("Jpos Exception: JPOS_E_FAILURE");
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    } else if (codeResponse == 0) {
                        isOpen = false;
                        break;
                    }
                    // beepFrequency and beepDuration are only logged; the beep is the toolkit's
                    // default sound.
                    Thread.sleep(beepDelay);
                    // No beep sounds on the pass that detects the close.
                    Toolkit.getDefaultToolkit().beep();
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the failure is reported, so callers can
                // still see it.
                Thread.currentThread().interrupt();
                mydebug("Jpos Exception: JPOS_E_FAILURE");
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException((JposConst.JPOS_E_DISABLED));
        }
    }

    public int getPowerNotify() throws JposException {

        mydebug("Jpos method called: getPowerNotify()");

        return powerNotify;
    }

    public void setPowerNotify(int powerNotify) throws JposException {

        mydebug("Jpos method called: setPowerNotify(), arguments: " + powerNotify);

        if (deviceEnabled == false) {
            // capPowerReporting is set only to JPOS_PR_NONE in this class, so only
            // JPOS_PN_DISABLED is accepted, and only while disabled.
            if (powerNotify == JposConst.JPOS_PN_DISABLED || (powerNotify == JposConst.JPOS_PN_ENABLED && (capPowerReporting != JposConst.JPOS_PR_NONE))) {
                // set the power notify value
                this.powerNotify = powerNotify;
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }

    public int getPowerState() throws JposException {

        mydebug("Jpos method called: getPowerState()");

        // Starts as JPOS_PS_UNKNOWN from defineDefaultValue, and this class never updates it.
        return powerState;
    }

    public int getCapPowerReporting() throws JposException {

        mydebug("Jpos method called: getCapPowerReporting()");

        return capPowerReporting;
    }

    /*
     ***********************************************************************************************************************
     * 
     * CashDrawerControlProperties version 1.11
     * 
     ***********************************************************************************************************************
     */

    public boolean getCapStatusMultiDrawerDetect() throws JposException {

        mydebug("Jpos method called: getCapStatusMultiDrawerDetect()");

        // Always false, from defineDefaultValue.
        return capStatusMultiDetect;
    }

    public boolean getCapStatisticsReporting() throws JposException {

        mydebug("Jpos method called: getCapStatisticsReporting()");

        // Statistics are not supported; the property read itself fails.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public boolean getCapUpdateStatistics() throws JposException {

        mydebug("Jpos method called: getCapUpdateStatistics()");

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void resetStatistics(String statisticsName) throws JposException {

        mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsName);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void retrieveStatistics(String[] statistics)
            throws JposException {

        mydebug("Jpos method called: retrieveStatistics(), arguments: " + statistics[0]);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void updateStatistics(String statistics) throws JposException {

        mydebug("Jpos method called: updateStatistics(), arguments: " + statistics);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public boolean getCapCompareFirmwareVersion() throws JposException {

        mydebug("Jpos method called: getCapCompareFirmwareVersion()");

        // Always false, from defineDefaultValue, while the related firmware calls below always
        // throw.
        return capCompareFirmwareVersion;
    }

    public boolean getCapUpdateFirmware() throws JposException {

        mydebug("Jpos method called: getCapUpdateFirmware()");

        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // Firmware update is not supported, so the capability read throws instead of returning
        // false.
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void compareFirmwareVersion(String firmwareFileName, int[] result)
            throws JposException {

        mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void updateFirmware(String fileName) throws JposException {

        mydebug("Jpos method called: updateFirmware(), arguments: " + fileName);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

}
