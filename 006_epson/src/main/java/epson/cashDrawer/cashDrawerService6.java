/*
 * Exposes an Epson cash drawer as a JavaPOS cash drawer service by forwarding calls to static
 * native wrappers in epsonCashUtil6 and logging each call to an optional, size-limited debug file.
 * The expected order is open, which reads the capStatus, debugFileName and debugFileLength
 * entries, then claim and setDeviceEnabled(true), which opens the native driver, reads the first
 * drawer state and starts a polling thread. The service and that thread share drawerOpened,
 * cashDrawerStatus and a queue of StatusUpdateEvents. The thread fills the queue when the polled
 * state changes and hands queued events to the callbacks. Disabling, or release while enabled,
 * closes the driver and ends the polling thread.
 */
package epson.cashDrawer;

import epson.DeviceService;
import epson.epsonCashUtil6;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService111;
import jpos.services.EventCallbacks;

/**
 * Classe que implementa a comunicação JPOS com o driver nativo da Epson para
 * gavetas.
 */
public class cashDrawerService6 extends DeviceService implements CashDrawerService111 {
    private boolean capStatusMultiDetect;
    private boolean capStatus;
    private boolean capStatisticsReporting;
    private boolean capUpdateStatistics;
    private boolean capCompareFirmwareVersion;
    /**
     * Set when the drawer is known to be open, either from a reading of 1 at enable or from a
     * successful openDrawer, and cleared when the thread sees it closed. The polling thread reads
     * the hardware only while this is true. It is volatile because both threads read and write it.
     */
    private volatile boolean drawerOpened;
    /**
     * Keeps the polling thread alive. It is copied from capStatus on enable and cleared on disable
     * and release, so without the capStatus entry the thread exits on its first check.
     */
    private volatile boolean readerStatus;
    private int capPowerReporting;
    private EventCallbacks eventCallbacks;
    private int powerNotify;
    /**
     * Last drawer state reported, 1 for open and 0 for closed. The thread raises an event only
     * when a new reading differs from it.
     */
    private int cashDrawerStatus;
    /**
     * Events wait here until the polling thread passes them on. A Vector is used so that clears
     * from the caller's thread and removals from the polling thread lock the same list.
     */
    private Vector eventsStatusUpdateQueue = null;
    private epsonCashUtil6 cashUtil;
    /**
     * The current polling thread. A thread that is no longer the instance stored here leaves its
     * loop, so starting a new one retires the old one.
     */
    private volatile eventsStateUpdateHandler stateUpdateHandler;
    protected FileOutputStream sigfos = null;
    /**
     * debugfileopen makes debugopen run only on the first log call after open. isdebug records
     * whether that call decided to write.
     */
    protected boolean debugfileopen = false;
    protected boolean isdebug = false;
    /**
     * Path and byte limit for the debug log, taken from the debugFileName and debugFileLength
     * entries. With a limit of 0 nothing is ever written, because a file length is never below 0.
     */
    String debugfilename = "";
    String debugfilelength = "0";
    long ldebuglength = (long) 0;
    /**
     * Written into the header line each time the debug file is opened for appending.
     */
    private String driverVersion = "V49";


    /**
     * Construtor padrão
     */
    public cashDrawerService6() {
        eventsStatusUpdateQueue = new Vector();
    }

    /**
     * Limpar eventos
     */
    private void eventsQueueClear() {
        eventsStatusUpdateQueue.clear();
    }

    /**
     * Condigunaração padrão.
     */
    private void defineDefaultValue() {
        // Reset on each open. Because capPowerReporting is 0, setPowerNotify accepts only 0, and
        // of these capabilities only capStatus is changed later, in open.
        capStatusMultiDetect = false;
        capStatus = false;
        capStatisticsReporting = false;
        capUpdateStatistics = false;
        capCompareFirmwareVersion = false;
        capPowerReporting = 0;
        drawerOpened = false;
        powerState = 2000; // JPOS_PS_UNKNOWN
        powerNotify = 0; // JPOS_PN_DISABLED
    }

    /**
     * responsável pela inicialização do driver da gaveta.
     * 
     * @return Código de resposta
     * @throws JposException
     */
    private int cashDrawerInit() throws JposException {

        int codeResponse = -1;

        try {

            // The native driver is told to use the drawer sensor (1) only when capStatus is true.
            int sensor = 0;

            if (capStatus == true) {
                sensor = 1;
            }

            codeResponse = epsonCashUtil6.OpenDrawerDriver(port, baudrate, parity, databit, stopbit, sensor);

            // A negative result from opening the driver is returned unchanged so that
            // setDeviceEnabled fails.
            if (codeResponse < 0)
                return codeResponse;

            codeResponse = epsonCashUtil6.getCashDrawerStatus();

            // Only a reading of 1 counts as open. A reading of 0, or any other value including a
            // negative error, is stored as closed, but the raw value is returned, so a negative
            // reading still makes enabling fail.
            if (codeResponse == 1) {
                cashDrawerStatus = 1;
                drawerOpened = true;
            }

            else {
                cashDrawerStatus = 0;
                drawerOpened = false;
            }

        }

        catch (Exception ex) {
        }

        // If a native call throws, codeResponse keeps its last value, for example -1 when
        // OpenDrawerDriver itself threw, and setDeviceEnabled treats that as a failure.
        return codeResponse;

    }
    
    
    /**
     * Rotina de debug.
     * 
     * @param debugstring
     *            String de debug.
     */
    private void mydebug(String debugstring) {
        String dispdebugstr = "";

        // The log file is opened lazily on the first call after open, once the debug entries have
        // been read. Later calls reuse that decision until close.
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
                if (hour.length() == 1)
                    hour = "0" + hour;
                if (minute.length() == 1)
                    minute = "0" + minute;
                if (second.length() == 1)
                    second = "0" + second;
                String data = hour + ":" + minute + ":" + second;
                // The time is zero padded, so 9 h 5 min 3 s becomes 09:05:03. It is written before
                // the message, followed by a dash and CRLF.
                String tofilestring = data + " - " + debugstring + "-";
                dispdebugstr += tofilestring;
                tofilestring += "\r\n";
                // Flushing after each line keeps the file current even if the stream is never
                // closed.
                sigfos.write(tofilestring.getBytes());
                sigfos.flush();
            }

            catch (IOException e) {
                System.out.println("Exception in mydebug(): " + e);
            }
        }
    }
    
    
    
    
    /**
     * Abre o arquivo para gravação das informações de debug
     */
    private void debugopen() {
        try {
            // Abre e verififca se especificou o caminho do arquivo

            if (debugfilename != "") {
                // Só grava se o arquivo ainda não atingiu o tamanho
                // configurado nas propriedades

                File debugFile = new File(debugfilename);
                // File.length gives 0 for a missing file, so any positive limit creates the file.
                // The size is checked only here. With a limit of 1000 and a 999-byte file, logging
                // is on for the whole session and the file can grow past 1000, while a file
                // already at the limit keeps logging off until the next open.
                long lenFile = debugFile.length();
                if (lenFile < ldebuglength) {
                    Date data = new Date();
                    // Opened in append mode so that each session adds a header line after earlier
                    // output.
                    sigfos = new FileOutputStream(debugfilename, true);
                    String tofilestring = "---------------- " + driverVersion + " - " + data
                            + " ----------------\r\n";
                    sigfos.write(tofilestring.getBytes());
                    sigfos.flush();

                    this.isdebug = true;
                }

                else {
                    this.isdebug = false;
                }

            }

            else {
                this.isdebug = false;
            }

        }

        catch (IOException e) {
            System.out.println("Exception in debugopen(): " + e);
            // Any I/O failure while opening turns logging off for this session.
            isdebug = false;
        }
    }
    
    


    public void claim(int timeout) throws JposException {
        mydebug("Jpos method called: claim(), arguments: " + timeout);
        // Only sets the flag. The hardware is first touched by setDeviceEnabled.
        claimed = true;
    }





    public void close() throws JposException {
        mydebug("Jpos method called: close()");
        if (claimed == true)
            release();
        // release, and through it disabling, runs only when the device is claimed. State 1 is
        // JPOS_S_CLOSED.
        this.state = 1;
        // Closing the log and clearing debugfileopen lets the next open reread the debug entries
        // and reopen the file.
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
            
            // Any negative native result maps to JPOS_E_ILLEGAL. Zero or a positive value counts
            // as success.
            int codeResponse = epsonCashUtil6.CheckDrawerHealth(level);

               if(codeResponse<0){
               mydebug("Jpos Exception: JPOS_E_ILLEGAL");
               throw new JposException(JposConst.JPOS_E_ILLEGAL);
               }

        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }





    public String getCheckHealthText() throws JposException {
        mydebug("Jpos method called: getCheckHealthText()");

        if (deviceEnabled == true) {
            
            // Read fresh from the driver on each call and stored in the inherited checkHealthText.
            checkHealthText = epsonCashUtil6.GetCheckDrawerHealthText();
                                    
            return checkHealthText;
            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
         
    }






    public void open(String deviceName, EventCallbacks eventcallbacks) throws JposException {
        super.open(deviceName, eventcallbacks);
        eventsQueueClear();
        defineDefaultValue();
        cashUtil = new epsonCashUtil6();
        eventCallbacks = eventcallbacks;
        // State 2 is JPOS_S_IDLE.
        state = 2;
        cashDrawerStatus = 0;
        
        
        // The capStatus entry may hold a Boolean or text. A missing entry counts as false.
        Boolean capStatusValue = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("capStatus")).trim());

        capStatus = capStatusValue.booleanValue();

        try {
            // A missing debugFileName leaves an empty name, and any error while reading it is
            // ignored.
            debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
            if(debugfilename == null) debugfilename = "";
        }
        
        catch(Exception e){
            }
        
        
        try {
                debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
                if(debugfilelength == null) debugfilelength = "0";
                // A missing, blank or non-numeric debugFileLength gives a limit of 0, which keeps
                // logging off.
                ldebuglength = Long.parseLong(debugfilelength);
            }
            
        catch(Exception ex){
                ldebuglength = (long)0;
            } 
        

        // Logged last so that the first log call sees the debug entries just read.
        mydebug("Jpos method called: open(), arguments: " + deviceName + "," + eventcallbacks);
    }





    public void setDeviceEnabled(boolean enable) throws JposException {
        mydebug("Jpos method called: setDeviceEnabled(), arguments: " + enable);

        // Initialisation runs only on a change from disabled to enabled. Enabling an enabled
        // device only reassigns the flag.
        if (enable == true && deviceEnabled == false) {
            
            eventsQueueClear();

            int codeResponse = cashDrawerInit();
    
            // When capStatus is false, the thread started below exits on its first check.
            readerStatus = getCapStatus();
                    
           // On failure the driver is closed and deviceEnabled stays false, because the exception
           // is thrown before the assignment.
           if(codeResponse<0){
           mydebug("Jpos Exception: JPOS_E_ILLEGAL");
           epsonCashUtil6.CloseDrawerDriver();
           throw new JposException(JposConst.JPOS_E_ILLEGAL);
           }

            // Replacing stateUpdateHandler also retires any older thread still running.
            stateUpdateHandler = new eventsStateUpdateHandler(this);
            stateUpdateHandler.start();
        }

        deviceEnabled = enable;

        // The driver is closed on every call with false, even when the device is already disabled.
        // Clearing readerStatus ends the thread at its next check, within about 2 seconds.
        if (deviceEnabled != true){
            
        epsonCashUtil6.CloseDrawerDriver();            
        readerStatus = false;
        }
    }





    public void release() throws JposException {
        mydebug("Jpos method called: release()");
        claimed = false;
        readerStatus = false;
        // Pending events are dropped before disabling. setDeviceEnabled(false) then closes the
        // driver.
        eventsQueueClear();
        if (deviceEnabled == true)
            setDeviceEnabled(false);
    }





    public boolean getCapStatus() throws JposException {
        mydebug("Jpos method called: getCapStatus()");
        return capStatus;
    }





    public boolean getDrawerOpened() throws JposException {
        
        mydebug("Jpos method called: getDrawerOpened()");

        boolean isOpen = false;

        // Without the sensor capability the drawer is always reported closed. The driver is read
        // directly, without checking deviceEnabled.
        if (capStatus == false)
            return false;

        int codeResponse = epsonCashUtil6.getCashDrawerStatus();

       // A positive reading means open, 0 means closed and a negative reading means failure.
       if(codeResponse>0)
            isOpen = true;
        else if(codeResponse<0){
        mydebug("Jpos Exception: JPOS_E_FAILURE");
        throw new JposException(JposConst.JPOS_E_FAILURE);
        }

        return isOpen;
    }





    public void openDrawer() throws JposException {
 
        mydebug("Jpos method called: openDrawer()");

        if (deviceEnabled == true) {
            
            int codeResponse = epsonCashUtil6.OpenDrawer();
            if (codeResponse < 0) {

                mydebug("Jpos Exception: JPOS_E_FAILURE");
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }
            // Marking the drawer open makes the polling thread start reading its state, so the
            // later close is reported as an event.
            drawerOpened = true;
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
        
   }





    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
            throws JposException {
        
        mydebug("Jpos method called: waitForDrawerClose(), arguments: " + beepTimeout + "," + beepFrequency + "," + beepDuration + "," + beepDelay);

        int codeResponse;
        
        if (deviceEnabled == true) {
            
            // Without the sensor the state cannot be read, so the call returns at once.
            if (capStatus == false)
                return;
    
            boolean isOpen = true;
    
            try {
                
                codeResponse = epsonCashUtil6.getCashDrawerStatus();
                
                if (codeResponse < 0) {

                    mydebug("Jpos Exception: JPOS_E_FAILURE");
                    throw new JposException(JposConst.JPOS_E_FAILURE);
                }
                
                // If the drawer is already closed, the call returns with no wait and no beep.
                if (codeResponse== 0)
                    return;
    
                // beepTimeout is waited once before any check or beep. After that, each pass
                // sleeps beepDelay, then beeps. The pass that sees the drawer closed returns without
                // a beep. beepFrequency and beepDuration are only logged.
                Thread.sleep(beepTimeout);
    
                // Example: with beepTimeout 1000 and beepDelay 500, and the drawer closed 1700 ms
                // after the call, the method sleeps 1000, reads open, sleeps 500 and beeps, reads
                // open, sleeps 500 and beeps, then reads closed and returns after about 2000 ms.
                while (isOpen == true) {

                    codeResponse = epsonCashUtil6.getCashDrawerStatus();
                
                    if (codeResponse < 0) {
                
                        mydebug("Jpos Exception: JPOS_E_FAILURE");
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }
                    
                    if (codeResponse== 0) {
                        isOpen = false;
                        break;
                    }
                    Thread.sleep(beepDelay);
                    Toolkit.getDefaultToolkit().beep();
                }
    
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the interruption is reported as
                // JPOS_E_FAILURE.
                Thread.currentThread().interrupt();
                mydebug("Jpos Exception: JPOS_E_FAILURE");
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }
        } else {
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
        
        // A request is rejected while the device is enabled. Any value other than 0 is rejected
        // unless it is 1 with a non-zero capPowerReporting. Since capPowerReporting stays 0, only
        // 0 is accepted, so both 1 and 2 fail.
        if (this.deviceEnabled || (powerNotify != 0 && (powerNotify != 1 || capPowerReporting == 0))) {
            
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");            
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        } else {
            this.powerNotify = powerNotify;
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
     * Statistics are not supported: this method and the statistics methods after it always log the
     * call and throw JPOS_E_ILLEGAL.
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
        mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsName);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }





    public void retrieveStatistics(String[] statistics) throws JposException {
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
        // Reports the false set in defineDefaultValue. compareFirmwareVersion and the firmware
        // update methods always throw JPOS_E_ILLEGAL.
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
     * Polling thread. Every 2 seconds, while the owner's readerStatus is set and this thread is
     * still the owner's current handler, it reads the drawer state if a drawer is known open,
     * queues a StatusUpdateEvent on each change, and passes at most one queued event to the
     * callbacks.
     */
    private static class eventsStateUpdateHandler extends Thread {

        int codeResponse;
        final cashDrawerService6 owner;


        public void run() {
            
            try {
                
                // Both conditions are checked again on each pass, so disabling or starting a new
                // handler ends this loop after the current sleep.
                while (owner.readerStatus && owner.stateUpdateHandler == this) {

                    // The hardware is read only while a drawer is known open. Once a close is
                    // seen, polling stops until openDrawer or a new enable sets drawerOpened
                    // again.
                    if (owner.deviceEnabled && owner.drawerOpened) {

                        codeResponse = epsonCashUtil6.getCashDrawerStatusThread();

                        // A reading of -100 is skipped, and an unchanged reading raises nothing.
                        // For example, a reading of 1 while cashDrawerStatus is 1 is ignored.
                        if (codeResponse != -100 && codeResponse != owner.cashDrawerStatus) {

                            // The event carries the raw reading, while the stored state maps 1 to
                            // open and any other value to closed.
                            StatusUpdateEvent sue = new StatusUpdateEvent(owner.eventCallbacks.getEventSource(), codeResponse);

                            if (codeResponse==1) {
                                owner.cashDrawerStatus = 1;
                                owner.drawerOpened = true;
                            } else {
                                owner.cashDrawerStatus = 0;
                                owner.drawerOpened = false;
                            }

                            // Queued rather than fired here so that delivery goes through the
                            // enabled and freezeEvents checks below.
                            owner.eventsStatusUpdateQueue.add(sue);
                            
                            switch (codeResponse) {
                                case 0:
                                    owner.mydebug("Status update event: CASH_SUE_DRAWERCLOSED");
                                    break;
                                case 1:
                                    owner.mydebug("Status update event: CASH_SUE_DRAWEROPEN");
                                    break;
                                    }
                            }
                        }

                        // At most one queued event is delivered per pass while the device is
                        // enabled, also after the drawer is seen closed. While freezeEvents is
                        // set, events stay in the queue.
                        StatusUpdateEvent next = null;
                        synchronized (owner.eventsStatusUpdateQueue) {
                            if (owner.deviceEnabled && !owner.freezeEvents && !owner.eventsStatusUpdateQueue.isEmpty())
                                next = (StatusUpdateEvent) owner.eventsStatusUpdateQueue.remove(0);
                        }
                        if (next != null)
                            owner.eventCallbacks.fireStatusUpdateEvent(next);
                // This sleep sets the pace: a change can take up to one pass to be seen, and each
                // queued event takes one pass to be delivered. An interrupt during the sleep ends
                // the thread quietly.
                Thread.sleep(2000);
                }
            } 
                catch (InterruptedException e) {
                }
            
            }

        /**
         * Keeps the service whose fields the thread reads and writes directly.
         */
        private eventsStateUpdateHandler(cashDrawerService6 owner) {
            this.owner = owner;
        }
    }

}
