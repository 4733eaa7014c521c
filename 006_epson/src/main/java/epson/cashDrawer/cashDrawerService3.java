/*
 * Implements a JavaPOS cash drawer service on top of a static driver helper. open reads the
 * capStatus and debug-log settings from the device entry. Enabling opens the driver, reads the
 * drawer's initial state and starts a poller thread; disabling or releasing closes the driver and
 * stops the poller. openDrawer, getDrawerOpened, waitForDrawerClose and checkHealth call the
 * helper directly and turn negative return codes into JposException, while the poller shares
 * drawerOpened, cashDrawerStatus, readerStatus and the event queue with the caller's thread. The
 * service methods log each call to an optional, size-capped debug file, and the statistics and
 * firmware operations always throw JPOS_E_ILLEGAL.
 */
package epson.cashDrawer;

import epson.DeviceService;
import epson.epsonCashUtil3;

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

import static jpos.JposConst.*;

public class cashDrawerService3 extends DeviceService implements CashDrawerService111 {
/*
    Properties
*/
    private boolean capStatusMultiDetect;
    /**
     * Read from the capStatus entry property in open. It decides whether the driver is opened with
     * its sensor flag, whether the poller runs, and whether drawer state can be read at all.
     */
    private boolean capStatus;
    /**
     * The statistics and update-statistics flags are never returned: their getters throw instead.
     */
    private boolean capStatisticsReporting;
    private boolean capUpdateStatistics;
    private boolean capCompareFirmwareVersion;

    /**
     * Volatile because openDrawer and the poller thread both write it. The poller reads the
     * hardware only while this is true.
     */
    private volatile boolean drawerOpened;
    /**
     * Keeps the poller loop alive; set from capStatus on enable and cleared by release or disable,
     * so without status capability the poller exits on its first check.
     */
    private volatile boolean readerStatus;

    /**
     * Reset to JPOS_PR_NONE on every open, which leaves setPowerNotify accepting only
     * JPOS_PN_DISABLED.
     */
    private int capPowerReporting;

/*
    Data items
 */

    private EventCallbacks eventCallbacks;
    private int powerNotify;

    /**
     * Last drawer state seen, 1 for open and 0 otherwise; the poller raises an event only when a
     * fresh reading differs from it.
     */
    private int  cashDrawerStatus;

    /**
     * Filled by the poller and drained one event per loop; access that removes events is
     * synchronized on this Vector.
     */
    private Vector eventsStatusUpdateQueue = null;

    private epsonCashUtil3 cashUtil;

    /**
     * Volatile so a poller can see that it has been replaced by a newer instance and stop.
     */
    private volatile eventsStateUpdateHandler eSU;

    protected FileOutputStream sigfos = null;
    protected boolean debugfileopen = false;
    /**
     * True only after debugopen has opened the file, so mydebug writes nothing unless a file name
     * and a length cap were configured.
     */
    protected boolean isdebug = false;
    String debugfilename = "";
    /**
     * Kept as text because the entry property is read as a String; parsed into ldebuglength in
     * open.
     */
    String debugfilelength = "0";
    long ldebuglength = 0;
    /**
     * Written into the header line of each debug session.
     */
    private String driverVersion = "V49";

    /*
    Constructor
     */
    public cashDrawerService3() {
        eventsStatusUpdateQueue = new Vector();
    }
/*
    Private methods
 */
    private void eventsQueueClear() {
        // Called on open, enable and release so events from an earlier session are never fired.
        eventsStatusUpdateQueue.clear();
    }

    /**
     * Restores every capability and state field on each open, so a reopened service does not keep
     * values from the last session.
     */
    private void defineDefaultValue() {
        capStatusMultiDetect = false;
        capStatus = false;
        capStatisticsReporting = false;
        capUpdateStatistics = false;
        capCompareFirmwareVersion = false;

        capPowerReporting = JPOS_PR_NONE;
        drawerOpened = false;
        powerState = JPOS_PS_UNKNOWN;
        powerNotify = JPOS_PN_DISABLED;
    }

    /**
     * Returns a negative code if the driver cannot be opened or the first status read fails; the
     * status read closes the driver again in that case. A reading of 1 marks the drawer open, so
     * the poller starts watching at once; any other value marks it closed. Exceptions are
     * swallowed and the last code obtained is returned.
     */
    private int cashDrawerInit() throws JposException {
        int codeResponse = -1;
        try {
            // The sensor argument is 1 only when the entry declares status capability.
            int sensor = 0;
            if (capStatus) {
                sensor = 1;
            }
            codeResponse = epsonCashUtil3.OpenDrawerDriver(port, baudrate, parity, databit, stopbit, sensor);
            if (codeResponse < 0) {
                return codeResponse;
            }

            codeResponse = epsonCashUtil3.getCashDrawerStatus();
            if (codeResponse < 0) {
                epsonCashUtil3.CloseDrawerDriver();
            }
            if (codeResponse == 1) {
                cashDrawerStatus = 1;
                drawerOpened = true;
            }
            else {
                cashDrawerStatus = 0;
                drawerOpened = false;
            }
            return codeResponse;
        }
        catch (Exception ex) {
            return codeResponse;
        }
    }

    // Polls the drawer every 2 seconds while it is open and queues/fires status update events.
    private static class eventsStateUpdateHandler extends Thread {
        final cashDrawerService3 owner;
        /**
         * Holds the latest poll result; -100 results are skipped, so they never change the state
         * or queue an event.
         */
        int codeResponse;
        public void run() {
            try {
                // Runs until readerStatus is cleared by release or disable, or a newer poller
                // replaces this one; hardware is polled only while enabled and the drawer is
                // believed open, so polling resumes only after openDrawer.
                while (owner.readerStatus && owner.eSU == this) {
                    // This check lets the thread idle without reading hardware once the drawer is
                    // seen closed, until openDrawer sets drawerOpened again.
                    if (owner.deviceEnabled && owner.drawerOpened) {
                        codeResponse = epsonCashUtil3.getCashDrawerStatusThread();
                        if (codeResponse != -100 && codeResponse != owner.cashDrawerStatus) {
                            // The raw poll result is passed as the event status, so the switch
                            // below matches it against the JavaPOS drawer open and closed status
                            // codes.
                            StatusUpdateEvent sue = new StatusUpdateEvent(owner.eventCallbacks.getEventSource(), codeResponse);
                            if (codeResponse == 1) {
                                owner.cashDrawerStatus = 1;
                                owner.drawerOpened = true;
                            }
                            else {
                                owner.cashDrawerStatus = 0;
                                owner.drawerOpened = false;
                            }
                            owner.eventsStatusUpdateQueue.add(sue);
                            switch (codeResponse) {
                                case CashDrawerConst.CASH_SUE_DRAWERCLOSED:
                                    owner.mydebug("Status update event: CASH_SUE_DRAWERCLOSED");
                                    break;
                                case CashDrawerConst.CASH_SUE_DRAWEROPEN:
                                    owner.mydebug("Status update event: CASH_SUE_DRAWEROPEN");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Queued events are fired while enabled even after the drawer is seen closed,
                    // so an event held by freezeEvents is delivered once events are thawed.
                    StatusUpdateEvent next = null;
                    // At most one queued event is fired per two-second pass, so a backlog drains
                    // at that rate.
                    synchronized (owner.eventsStatusUpdateQueue) {
                        if (owner.deviceEnabled && !owner.freezeEvents && !owner.eventsStatusUpdateQueue.isEmpty())
                            next = (StatusUpdateEvent) owner.eventsStatusUpdateQueue.remove(0);
                    }
                    // The event is fired outside the lock so a listener that calls back into the
                    // service does not hold the queue.
                    if (next != null)
                        owner.eventCallbacks.fireStatusUpdateEvent(next);
                    // Two seconds is both the polling interval and the delay before a state change
                    // is reported.
                    Thread.sleep(2000);
                }
            } catch (final InterruptedException e) {
            }
        }

        private eventsStateUpdateHandler(final cashDrawerService3 owner) {
            this.owner = owner;
        }
    }

    //------------------------------------------------------------------
//Debug Methods...
//------------------------------------------------------------------

    private void mydebug(String debugstring) {
        // Only the first mydebug call of a session opens the file; later calls reuse sigfos until
        // close resets debugfileopen.
        String dispdebugstr = "";
        if (!debugfileopen) {
            debugopen();
            debugfileopen = true;
        }

        if (isdebug) {
            try {
                Calendar cal = Calendar.getInstance();

                String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                String minute = String.valueOf(cal.get(Calendar.MINUTE));
                String second = String.valueOf(cal.get(Calendar.SECOND));

                // Pads single digits, so 9:05:03 is written as 09:05:03 and not 9:5:3.
                if (hour.length() == 1) {
                    hour = "0" + hour;
                }

                if (minute.length() == 1) {
                    minute = "0" + minute;
                }

                if (second.length() == 1) {
                    second = "0" + second;
                }

                String data = hour + ":" + minute + ":" + second + "";

                String tofilestring = data + " - " + debugstring + "-";
                dispdebugstr = dispdebugstr + tofilestring;

                // Each entry ends with CRLF and is flushed at once, so the log is complete up to
                // the last call.
                tofilestring = tofilestring + "\r\n";
                sigfos.write(tofilestring.getBytes());
                sigfos.flush();

            } catch (IOException e) {
                System.out.println("Exception in mydebug(): " + e);
            }
        }

    }


    private void debugopen() {
        try {
            // With no file name configured, logging stays off for the whole session.
            if (debugfilename != "") {
                File debugFile = new File(debugfilename);
                long lenFile = debugFile.length();
                // The cap is checked only when the file is opened. With the default length 0 no
                // file length is below it, so logging stays off; with a cap of 1000 and a 500-byte
                // file, lines are appended for the rest of the session even past 1000 bytes.
                if (lenFile < ldebuglength) {
                    Date data = new Date();
                    sigfos = new FileOutputStream(debugfilename, true);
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
            System.out.println("Exception in debugopen(): " + e);
            isdebug = false;
        }
    }

    /**
     * Only the claimed flag is set: the timeout is logged and otherwise unused, and the port is
     * not opened here.
     */
    public void claim(int timeout)
            throws JposException {
        mydebug("Jpos method called: claim(), arguments: " + timeout);
        this.claimed = true;
    }

    public void close()
            throws JposException {
        mydebug("Jpos method called: close()");
        // Releasing first disables the device and stops the poller before the state becomes
        // closed.
        if (this.claimed) {
            release();
        }
        this.state = JPOS_S_CLOSED;
        if (sigfos != null) {
            try {
                sigfos.close();
            } catch (IOException e) {
                System.out.println("Exception in close(): " + e);
            }
            sigfos = null;
        }
        // Resetting these lets the next open create a fresh debug session with its own header.
        debugfileopen = false;
        isdebug = false;
    }

    public void checkHealth(int level)
            throws JposException {
        mydebug("Jpos method called: checkHealth(), arguments: " + level);
        int codeResponse;
        if (this.deviceEnabled) {
            // The level is passed straight to the helper, and any negative result is reported as
            // JPOS_E_ILLEGAL.
            codeResponse = epsonCashUtil3.CheckDrawerHealth(level);
            if (codeResponse < 0) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public String getCheckHealthText()
            throws JposException {
        mydebug("Jpos method called: getCheckHealthText()");
        if (this.deviceEnabled) {
            // The text is fetched again from the helper on each call rather than kept from
            // checkHealth.
            this.checkHealthText = epsonCashUtil3.GetCheckDrawerHealthText();
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
        return this.checkHealthText;
    }

    public void open(String deviceName, EventCallbacks eventCallbacks)
            throws JposException {

        // Runs before the entry properties are read below, because they come from jposEntry.
        super.open(deviceName, eventCallbacks);
        eventsQueueClear();
        defineDefaultValue();

        cashUtil = new epsonCashUtil3();

        this.eventCallbacks = eventCallbacks;
        this.state = JPOS_S_IDLE;
        this.cashDrawerStatus = 0;

        // The capStatus property may hold a Boolean or text; a missing one counts as false.
        Boolean statusValue = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("capStatus")).trim());
        capStatus = statusValue.booleanValue();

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
            // A non-numeric length lands in the catch and disables logging by leaving the cap at
            // 0.
            ldebuglength = Long.parseLong(debugfilelength);
        } catch (Exception ex) {
            ldebuglength = 0;
        }

        // Logged last so the first mydebug call opens the debug file only after its name and cap
        // are known.
        mydebug("Jpos method called: open(), arguments: " + deviceName + "," + eventCallbacks);
    }

    public void setDeviceEnabled(boolean deviceEnabled)
            throws JposException {
        mydebug("Jpos method called: setDeviceEnabled(), arguments: " + deviceEnabled);
        // Work is done only on a false-to-true change; enabling again while enabled just reassigns
        // the flag.
        if ((deviceEnabled != this.deviceEnabled) && deviceEnabled) {
            int codeResponse;
            eventsQueueClear();
            codeResponse = cashDrawerInit();
            // Set before the failure check; if init fails the exception leaves deviceEnabled
            // unchanged and no poller is started.
            this.readerStatus = getCapStatus();
            if (codeResponse < 0) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }

            // A new poller replaces the previous one, and the old thread exits on its next
            // identity check.
            this.eSU = new eventsStateUpdateHandler(this);
            this.eSU.start();
        }
        this.deviceEnabled = deviceEnabled;
        if (!this.deviceEnabled) {
            // Runs on every call that passes false, even when the device was already disabled.
            epsonCashUtil3.CloseDrawerDriver();
            this.readerStatus = false;
        }
    }

    public void release()
            throws JposException {
        mydebug("Jpos method called: release()");
        this.claimed = false;
        // Cleared before disabling so the poller stops even if the device is not enabled.
        this.readerStatus = false;
        eventsQueueClear();
        if (this.deviceEnabled) {
            setDeviceEnabled(false);
        }
    }

    public boolean getCapStatus()
            throws JposException {
        mydebug("Jpos method called: getCapStatus()");
        return this.capStatus;
    }

    /**
     * Reads the hardware on each call instead of the cached drawerOpened field, and does not
     * require the device to be enabled. Any positive result counts as open.
     */
    public boolean getDrawerOpened()
            throws JposException {
        mydebug("Jpos method called: getDrawerOpened()");
        boolean isOpen = false;
        int codeResponse;
        if (!this.capStatus) {
            return false;
        }
        codeResponse = epsonCashUtil3.getCashDrawerStatus();
        if (codeResponse > 0){
            isOpen = true;
        }
        else if (codeResponse < 0) {
            mydebug("Jpos Exception: JPOS_E_FAILURE");
            throw new JposException(JPOS_E_FAILURE);
        }
        return isOpen;
    }

    public void openDrawer()
            throws JposException {
        mydebug("Jpos method called: openDrawer()");
        int codeResponse;
        if (this.deviceEnabled) {
            codeResponse = epsonCashUtil3.OpenDrawer();
            if (codeResponse < 0) {
                mydebug("Jpos Exception: JPOS_E_FAILURE");
                throw new JposException(JPOS_E_FAILURE);
            }
            // Lets the poller start reading the drawer so it can report the close that follows.
            this.drawerOpened = true;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
            throws JposException {
        mydebug("Jpos method called: waitForDrawerClose(), arguments: "+ beepTimeout + "," + beepFrequency + "," + beepDuration + "," + beepDelay);
        boolean isOpen = true;
        int codeResponse;
        try {
            if (this.deviceEnabled) {
                // Without status capability the wait returns at once, as if the drawer had closed.
                if (!this.capStatus) {
                    return;
                }
                codeResponse = epsonCashUtil3.getCashDrawerStatus();
                if (codeResponse < 0) {
                    mydebug("Jpos Exception: JPOS_E_FAILURE");
                    throw new JposException(JPOS_E_FAILURE);
                }
                if (codeResponse == 0) { //---close
                    return;
                }
                // Waits beepTimeout ms before the first beep, then polls and beeps every beepDelay
                // ms until the close is detected.
                Thread.sleep(beepTimeout);
                while (isOpen){
                    codeResponse = epsonCashUtil3.getCashDrawerStatus();
                    if (codeResponse < 0) {
                        mydebug("Jpos Exception: JPOS_E_FAILURE");
                        throw new JposException(JPOS_E_FAILURE);
                    }
                    if (codeResponse == 0) { //---close
                        isOpen = false;
                        break;
                    }
                    Thread.sleep(beepDelay);
                    Toolkit.getDefaultToolkit().beep();
                }

            } else {
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new JposException(JPOS_E_DISABLED);
            }
        }
        catch (final InterruptedException e){
            // Restores the interrupt flag before reporting the wait as a failure.
            Thread.currentThread().interrupt();
            mydebug("Jpos Exception: JPOS_E_FAILURE");
            throw new JposException(JPOS_E_FAILURE);
        }
    }

    public int getPowerNotify()
            throws JposException {
        mydebug("Jpos method called: getPowerNotify()");
        return this.powerNotify;
    }

    public void setPowerNotify(int powerNotify)
            throws JposException {
        mydebug("Jpos method called: setPowerNotify(), arguments: " + powerNotify);

        // Throws while enabled, and otherwise for any value except JPOS_PN_DISABLED, unless the
        // value is JPOS_PN_ENABLED and power reporting is supported. Because open sets
        // capPowerReporting to JPOS_PR_NONE, JPOS_PN_ENABLED is refused here.
        if (this.deviceEnabled || ((powerNotify != JPOS_PN_DISABLED) && !(powerNotify == JPOS_PN_ENABLED && this.capPowerReporting != JPOS_PR_NONE))) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JPOS_E_ILLEGAL);
        } else {
            this.powerNotify = powerNotify;
        }
    }

    public int getPowerState()
            throws JposException {
        mydebug("Jpos method called: getPowerState()");
        // Set to JPOS_PS_UNKNOWN on open, and no method here changes it.
        return this.powerState;
    }

    public int getCapPowerReporting()
            throws JposException {
        mydebug("Jpos method called: getCapPowerReporting()");
        return this.capPowerReporting;
    }

    public boolean getCapStatusMultiDrawerDetect()
            throws JposException {
        mydebug("Jpos method called: getCapStatusMultiDrawerDetect()");
        return this.capStatusMultiDetect;
    }

    /**
     * The statistics and firmware members below only log the call and throw JPOS_E_ILLEGAL; none
     * of them touches the hardware.
     */
    public boolean getCapStatisticsReporting()
            throws JposException {
        mydebug("Jpos method called: getCapStatisticsReporting()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapUpdateStatistics()
            throws JposException {
        mydebug("Jpos method called: getCapUpdateStatistics()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void resetStatistics(String statisticsBuffer)
            throws JposException {
        mydebug("Jpos method called: resetStatistics(), arguments: "+ statisticsBuffer);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void retrieveStatistics(String[] statisticsBuffer)
            throws JposException {
        // The first buffer element is logged, so a null or empty array fails before the
        // JposException is thrown.
        mydebug("Jpos method called: retrieveStatistics(), arguments: " + statisticsBuffer[0]);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void updateStatistics(String statisticsBuffer)
            throws JposException {
        mydebug("Jpos method called: updateStatistics(), arguments: " + statisticsBuffer);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapCompareFirmwareVersion()
            throws JposException {
        mydebug("Jpos method called: getCapCompareFirmwareVersion()");
        // Always false after open, as set by defineDefaultValue.
        return this.capCompareFirmwareVersion;
    }

    public boolean getCapUpdateFirmware()
            throws JposException {
        mydebug("Jpos method called: getCapUpdateFirmware()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void compareFirmwareVersion(String firmwareFileName, int[] result)
            throws JposException {
        mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void updateFirmware(String firmwareFileName)
            throws JposException {
        mydebug("Jpos method called: updateFirmware(), arguments: " +  firmwareFileName);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
    }
}
