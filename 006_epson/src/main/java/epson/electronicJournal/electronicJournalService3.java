/*
 * Implements a JavaPOS electronic journal service on top of the _cDU object. open loads default
 * values and configuration properties. setDeviceEnabled opens the journal driver and starts a
 * background poller thread. The property getters and content methods call _cDU and turn its
 * results into JposException codes. A seven-character status string from _cDU feeds both the
 * medium properties, through getEJStatus, and the poller, through getEJStatusThread; the poller
 * turns state changes into queued StatusUpdateEvents. Journal content can be printed or copied to
 * a file for a range given by two markers of 6 or 10 characters, the same shapes
 * retrieveMarkerByDateTime builds, while unsupported JavaPOS features throw JPOS_E_ILLEGAL.
 */
package epson.electronicJournal;

import epson.DeviceService;
import epson.epsonCashUtil3;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

/**
 * Port settings, jposEntry, eventCallbacks, freezeEvents, checkHealthText and the state, claimed
 * and deviceEnabled flags used below are not declared here and come from the DeviceService side.
 */
public class electronicJournalService3 extends DeviceService implements jpos.services.ElectronicJournalService111 {

  /**
   * Capability and property values; defineDefaultValue resets them on every open, and their
   * getters return them without asking the device.
   */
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
  /**
   * Read from the pollStatus property in open and copied into readerStatus on enable, so false
   * starts a poller thread that exits before its first poll.
   */
  private boolean pollStatus = true;
  private int capPowerReporting;
  private int capStation;
  private int station;
  private long mediumFreeSpace;
  private long mediumSize;
  private String mediumID;
  private epsonCashUtil3 _cDU;
  /**
   * Loop flag of the poller thread; volatile so a value cleared on the caller's thread is seen by
   * the poller at its next loop check.
   */
  private volatile boolean readerStatus;
  private boolean overridePrinter = false;

  /**
   * Debug log stream, opened in append mode by debugopen and closed in close.
   */
  protected java.io.FileOutputStream sigfos = null;
  /**
   * Output file of one queryContent run, opened by getFileByDateNumber on its first call and
   * closed in queryContent's finally block.
   */
  protected java.io.FileOutputStream ejQuery = null;

  /**
   * debugfileopen is set after the first mydebug call so debugopen runs only once per open;
   * isdebug then decides whether lines are written.
   */
  protected boolean debugfileopen = false;
  protected boolean isdebug = false;
  String debugfilename = "";
  String debugfilelength = "0";
  /**
   * Limit taken from debugFileLength: logging starts only if the file is shorter than this, so the
   * default 0 keeps logging off.
   */
  long ldebuglength = 0;

  private eventsStateUpdateHandler eSU;

  /**
   * Last status value passed to listeners; the poller queues an event only when a newly decoded
   * status differs from it.
   */
  private int ejStatus = 0;

  /**
   * Events waiting for the poller to deliver them; cleared on each enable, so events left from an
   * earlier session are never fired.
   */
  private java.util.Vector eventsStatusUpdateQueue = null;

  /**
   * Charset name used to encode markers and to decode and write query output, taken from
   * printerCodePage with Cp437 as fallback.
   */
  private String trueCodePage = "";

  /**
   * Written into the header line of each debug session.
   */
  private String driverVersion = "V49";

  // Polls the journal status every 5 seconds and queues and delivers a StatusUpdateEvent when it changes
  private static class eventsStateUpdateHandler extends Thread {

    /**
     * Service whose status methods, ejStatus, queue, freezeEvents and callbacks this thread reads
     * and writes.
     */
    final electronicJournalService3 service;

    /**
     * Raw state digit from the last poll, or -1 when the status string could not be used.
     */
    int codeResponse;

    /**
     * The last poll decoded into a status event value.
     */
    int tempStatus;

    /**
     * Each cycle polls once, queues an event on change, drains the queue and sleeps. The loop ends
     * when readerStatus is false at its top or when the sleep is interrupted.
     */
    public void run() {
      try {
        while (service.readerStatus) {

          codeResponse = service.getEJStatusThread();
          // A negative result means no usable status this cycle, so ejStatus stays as it is and
          // nothing is queued.
          if (codeResponse >= 0) {
            tempStatus = service.decodeEjResponse(codeResponse);
            // Example: with ejStatus 4, a raw digit 6 decodes to 3, so one event with status 3 is
            // queued and ejStatus becomes 3; the next identical poll queues nothing.
            if (tempStatus != service.ejStatus) {
              StatusUpdateEvent sue = new StatusUpdateEvent(service.eventCallbacks.getEventSource(), tempStatus);
              service.ejStatus = tempStatus;
              service.eventsStatusUpdateQueue.add(sue);
              service.mydebug("EVENT getEJStatusThread: " + tempStatus);
              // Only logs a readable name for the value; the event has already been queued above.
              switch (tempStatus) {
                case 4:
                  service.mydebug("Status update event: EJ_SUE_MEDIUM_INSERTED");
                  break;
                case 3:
                  service.mydebug("Status update event: EJ_SUE_MEDIUM_REMOVED");
                  break;
                case 1:
                  service.mydebug("Status update event: EJ_SUE_MEDIUM_NEAR_FULL");
                  break;
                case 2:
                  service.mydebug("Status update event: EJ_SUE_MEDIUM_FULL");
                  break;
                case 5:
                  service.mydebug("Status update event: EJ_SUE_SUSPENDED");
                  break;
              }
            }
          }
          // Queued events are delivered while events are not frozen; frozen ones wait here.
          StatusUpdateEvent next;
          do {
            next = null;
            // The emptiness check and the removal happen under one lock, and fireStatusUpdateEvent
            // is then called outside it.
            synchronized (service.eventsStatusUpdateQueue) {
              if (!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty())
                next = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0);
            }
            if (next != null)
              service.eventCallbacks.fireStatusUpdateEvent(next);
          } while (next != null);

          // Five-second poll period; an interrupt from setDeviceEnabled(false) during this sleep
          // lands in the catch below and ends the thread.
          Thread.sleep(5000);

        }
      }
      catch (InterruptedException e) {
        return;
      }
    }

    /**
     * setDeviceEnabled creates a new instance for each enable.
     */
    private eventsStateUpdateHandler(electronicJournalService3 service) {
      this.service = service;
    }
  }

  /**
   * The queue and _cDU are created once per service object and reused across every open and
   * enable.
   */
  public electronicJournalService3() {
    eventsStatusUpdateQueue = new java.util.Vector();
    _cDU = new epsonCashUtil3();
  }

  /**
   * Maps a raw state digit to a status event value: 0, 2, 3 and 4 give 4, 1 gives 1, 5 gives 2 and
   * 6 gives 3. Any other input, such as -1 from a failed read, returns the current ejStatus, so no
   * change is seen.
   */
  private int decodeEjResponse(int codeResponse) {
    int stateDecod = ejStatus;
    switch (codeResponse) {
      case 0:
        stateDecod = 4;
        break;
      case 1:
        stateDecod = 1;
        break;
      case 2:
        stateDecod = 4;
        break;
      case 3:
        stateDecod = 4;
        break;
      case 4:
        stateDecod = 4;
        break;
      case 5:
        stateDecod = 2;
        break;
      case 6:
        stateDecod = 3;
        break;
    }
    return stateDecod;
  }

  /**
   * Called from open before the configuration properties are read, so a pollStatus property read
   * there overrides the true set here.
   */
  private void defineDefaultValue() {
    asyncMode = false;
    capAddMarker = false;
    capCompareFirmwareVersion = false;
    capErasableMedium = false;
    // The only feature capabilities set true are initializeMedium, mediumIsAvailable, printContent
    // and retrieveMarkerByDateTime.
    capInitializeMedium = true;
    capMediumIsAvailable = true;
    capPowerReporting = jpos.JposConst.JPOS_PR_NONE;
    capPrintContent = true;
    capPrintContentFile = false;
    capRetrieveCurrentMarker = false;
    capRetrieveMarker = false;
    capRetrieveMarkerByDateTime = true;
    capRetrieveMarkersDateTime = false;
    capStatisticsReporting = false;
    capStation = 1;
    capStorageEnabled = false;
    capSuspendPrintContent = false;
    capSuspendQueryContent = false;
    capWaterMark = false;
    flagWhenIdle = false;
    mediumFreeSpace = 0;
    mediumID = "";
    mediumIsAvailable = false;
    mediumSize = 0;
    powerNotify = jpos.JposConst.JPOS_PN_DISABLED;
    powerState = jpos.JposConst.JPOS_PS_UNKNOWN;
    station = 1;
    // storageEnabled stays true because setStorageEnabled rejects every change.
    storageEnabled = true;
    suspended = false;
    waterMark = false;
    pollStatus = true;
  }

  /**
   * Encodes a marker in the given charset; the preallocated array is replaced by getBytes' result,
   * so the returned length follows the encoding, not the string length.
   */
  private byte[] changeCodePage(String newCP,String oldStr){

    byte[] newBytes = new byte[oldStr.length()];
    try{
    	// If the code page name is unsupported, an IllegalArgumentException is thrown, which the
    	// callers report as JPOS_E_ILLEGAL.
    	newBytes = oldStr.getBytes(newCP);
    }
    catch(Exception e){
        throw new IllegalArgumentException(e.toString());
    }

    return newBytes;
  }

  /**
   * Turns a negative driver code into a JPOS error: -1 ILLEGAL, -2 OFFLINE, -3 FAILURE, -4
   * TIMEOUT, -5 BUSY. Any other value, including codes below -10 that callers wrap as extended
   * errors, falls back to JPOS_E_ILLEGAL.
   */
  private int getCodeError(int codeResponse) {
    int codeErrorResponse = -codeResponse;
    int codeError = JposConst.JPOS_E_ILLEGAL;
    switch (codeErrorResponse) {
      case 1:
        codeError = JposConst.JPOS_E_ILLEGAL;
        break;
      case 2:
        codeError = JposConst.JPOS_E_OFFLINE;
        break;
      case 3:
        codeError = JposConst.JPOS_E_FAILURE;
        break;
      case 4:
        codeError = JposConst.JPOS_E_TIMEOUT;
        break;
      case 5:
        codeError = JposConst.JPOS_E_BUSY;
        break;
    }
    return codeError;
  }

  /**
   * Opens the journal driver with the serial settings held by the base service; a negative result
   * makes setDeviceEnabled throw JPOS_E_NOSERVICE.
   */
  private int electronicJournalInit() throws JposException {
    int codeResponse = -1;
    int notused = 0;

    codeResponse = _cDU.OpenElectronicJournalDriver(port, baudrate, parity, databit, stopbit, notused);

    return codeResponse;
  }

  /**
   * Appends one timestamped line of the form hh:mm:ss - text - to the debug file. The first call
   * after open runs debugopen, so the debug properties must be loaded before any call; later calls
   * write only if debugopen set isdebug.
   */
  private void mydebug(String debugstring) {
    String dispdebugstr = "";


    if (!debugfileopen) {
          debugopen();
          debugfileopen = true;
    }

    if (isdebug){

      try {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        String hour = String.valueOf(cal.get(java.util.Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(cal.get(java.util.Calendar.MINUTE));
        String second = String.valueOf(cal.get(java.util.Calendar.SECOND));
        // Pads each time field to two digits, so 9:5:3 becomes 09:05:03.
        if(hour.length()==1)
          hour = "0" + hour;
        if(minute.length()==1)
          minute = "0" + minute;
        if(second.length()==1)
          second = "0" + second;
        String data = hour + ":" + minute + ":" + second;

        String tofilestring = data + " - " +debugstring + "-";

        dispdebugstr = dispdebugstr + tofilestring;

        tofilestring = tofilestring + '\r' + '\n';

        sigfos.write(tofilestring.getBytes());
        sigfos.flush();

      }
      catch (java.io.IOException e) {
        // A failed write is only reported on the console; the next call tries to write again.
        System.out.println("Exception in mydebug(): " + e);
      }

    }

  }

  /**
   * Opens the log for appending when a file name is configured and the existing file is shorter
   * than ldebuglength, then writes a session header with driverVersion and the current time. A
   * missing file has length 0, so it is created whenever the limit is above 0. Otherwise, or on an
   * I/O error, isdebug stays false.
   */
  private void debugopen() {
    try {
      if (debugfilename != "") {
        java.io.File debugFile = new java.io.File(debugfilename);
        long lenFile = debugFile.length();
        if (lenFile < ldebuglength) {
          java.util.Date data = new java.util.Date();
          sigfos = new java.io.FileOutputStream(debugfilename, true);
          String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------" + '\r' + '\n';
          sigfos.write(tofilestring.getBytes());
          sigfos.flush();
          isdebug = true;
        }
        else
          isdebug = false;
      }
      else
        isdebug = false;
    }
    catch (java.io.IOException e) {
      System.out.println("Exception in debugopen(): " + e);
      isdebug = false;
    }
  }

  // -------------------------------------------------------------------------
  // Electronic Journal Service Class Properties
  // -------------------------------------------------------------------------

  public boolean getAutoDisable() throws JposException {
    // Members built like this one are unsupported: they log the call and throw JPOS_E_ILLEGAL
    // without touching the device.
    mydebug("Jpos method called: getAutoDisable()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public void setAutoDisable(boolean autoDisable) throws JposException {
    mydebug("Jpos method called: setAutoDisable()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public boolean getCapCompareFirmwareVersion() throws JposException {
    mydebug("Jpos method called: getCapCompareFirmwareVersion()");
    return capCompareFirmwareVersion;
  }

  public int getCapPowerReporting() throws JposException {
    mydebug("Jpos method called: getCapPowerReporting()");
    return capPowerReporting;
  }

  public boolean getCapStatisticsReporting() throws JposException {
    mydebug("Jpos method called: getCapStatisticsReporting()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public boolean getCapUpdateFirmware() throws JposException {
    mydebug("Jpos method called: getCapUpdateFirmware()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public boolean getCapUpdateStatistics() throws JposException {
    mydebug("Jpos method called: getCapUpdateStatistics()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public String getCheckHealthText() throws JposException {
    mydebug("Jpos method called: getCheckHealthText()");
    if (deviceEnabled) {
      // Fetches the text from _cDU on every call and caches it in checkHealthText.
      String strCheckHealthText = _cDU.GetCheckHealthText();

      checkHealthText = strCheckHealthText;

      return checkHealthText;
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  public int getDataCount() throws JposException {
    mydebug("Jpos method called: getDataCount()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public boolean getDataEventEnabled() throws JposException {
    mydebug("Jpos method called: getDataEventEnabled()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
    mydebug("Jpos method called: setDataEventEnabled()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  /**
   * Enabling from disabled opens the driver, reads the current status and starts a fresh poller;
   * disabling from enabled closes the driver. Passing the value already set skips both branches
   * and only stores the flag again.
   */
  public void setDeviceEnabled(boolean flag) throws JposException {
    mydebug("Jpos method called: setDeviceEnabled(), arguments: " + flag);
    if (flag && !deviceEnabled) {

      // Events from an earlier session are dropped before the new poller starts.
      eventsStatusUpdateQueue.clear();
      int codeResponse;

      mydebug("Prima di electronicJournalInit()");
      codeResponse = electronicJournalInit();
      mydebug("Dopo di electronicJournalInit() - codeResponse: " + codeResponse);
      // Throws before deviceEnabled is assigned, so a failed open leaves the service disabled and
      // no poller running.
      if (codeResponse < 0) {
        mydebug("Jpos Exception: JPOS_E_NOSERVICE");
        throw new JposException(JposConst.JPOS_E_NOSERVICE);
      }

      mydebug("Prima di getEJStatusThread()");
      codeResponse = getEJStatusThread();
      mydebug("Dopo di getEJStatusThread() - codeResponse: " + codeResponse);

      // Seeds ejStatus with the current state so the poller fires only on changes after enabling;
      // a failed read (-1) keeps the previous value.
      this.ejStatus = decodeEjResponse(codeResponse);
      mydebug("In setDeviceEnabled() - ejStatus: " + this.ejStatus);

      eSU = new eventsStateUpdateHandler(this);

      // readerStatus is set before start() because the thread tests it at its first loop check;
      // with pollStatus false the thread ends at once and no events are delivered.
      readerStatus = pollStatus;
      mydebug("In setDeviceEnabled() - readerStatus: " + readerStatus);

      eSU.start();

    }
    else if (!flag && deviceEnabled) {

      // Closes the driver only; the poller is stopped by the block below.
      _cDU.CloseElectronicJournalDriver();

    }

    deviceEnabled = flag;

    // Clearing readerStatus and interrupting the poller ends it at once, even during its sleep.
    if (!deviceEnabled) {
      readerStatus = false;
      if (eSU != null)
        eSU.interrupt();
    }

    mydebug("In setDeviceEnabled() - FINE ");
  }

  public int getOutputID() throws JposException {
    mydebug("Jpos method called: getOutputID()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public int getPowerNotify() throws JposException {
    mydebug("Jpos method called: getPowerNotify()");
    return powerNotify;
  }

  public void setPowerNotify(int powerNotify) throws JposException {
    mydebug("Jpos method called: setPowerNotify()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public int getPowerState() throws JposException {
    mydebug("Jpos method called: getPowerState()");
    return powerState;
  }

  public boolean getAsyncMode() throws JposException {
    mydebug("Jpos method called: getAsyncMode()");
    return asyncMode;
  }

  public void setAsyncMode(boolean asyncMode) throws JposException {
    mydebug("Jpos method called: setAsyncMode()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public boolean getCapAddMarker() throws JposException {
    mydebug("Jpos method called: getCapAddMarker()");
    return capAddMarker;
  }

  public boolean getCapErasableMedium() throws JposException {
    mydebug("Jpos method called: getCapErasableMedium()");
    return capErasableMedium;
  }

  public boolean getCapInitializeMedium() throws JposException {
    mydebug("Jpos method called: getCapInitializeMedium()");
    return capInitializeMedium;
  }

  public boolean getCapMediumIsAvailable() throws JposException {
    mydebug("Jpos method called: getCapMediumIsAvailable()");
    return capMediumIsAvailable;
  }

  public boolean getCapPrintContent() throws JposException {
    mydebug("Jpos method called: getCapPrintContent()");
    return capPrintContent;
  }

  public boolean getCapPrintContentFile() throws JposException {
    mydebug("Jpos method called: getCapPrintContentFile()");
    return capPrintContentFile;
  }

  public boolean getCapRetrieveCurrentMarker() throws JposException {
    mydebug("Jpos method called: getCapRetrieveCurrentMarker()");
    return capRetrieveCurrentMarker;
  }

  public boolean getCapRetrieveMarker() throws JposException {
    mydebug("Jpos method called: getCapRetrieveMarker()");
    return capRetrieveMarker;
  }

  public boolean getCapRetrieveMarkerByDateTime() throws JposException {
    mydebug("Jpos method called: getCapRetrieveMarkerByDateTime()");
    return capRetrieveMarkerByDateTime;
  }

  public boolean getCapRetrieveMarkersDateTime() throws JposException {
    mydebug("Jpos method called: getCapRetrieveMarkersDateTime()");
    return capRetrieveMarkersDateTime;
  }

  public int getCapStation() throws JposException {
    mydebug("Jpos method called: getCapStation()");
    return capStation;
  }

  public boolean getCapStorageEnabled() throws JposException {
    mydebug("Jpos method called: getCapStorageEnabled()");
    return capStorageEnabled;
  }

  public boolean getCapSuspendPrintContent() throws JposException {
    mydebug("Jpos method called: getCapSuspendPrintContent()");
    return capSuspendPrintContent;
  }

  public boolean getCapSuspendQueryContent() throws JposException {
    mydebug("Jpos method called: getCapSuspendQueryContent()");
    return capSuspendQueryContent;
  }

  public boolean getCapWaterMark() throws JposException {
    mydebug("Jpos method called: getCapWaterMark()");
    return capWaterMark;
  }

  public boolean getFlagWhenIdle() throws JposException {
    mydebug("Jpos method called: getFlagWhenIdle()");
    return flagWhenIdle;
  }

  public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
    mydebug("Jpos method called: setFlagWhenIdle()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  /**
   * Free space is the capacity in millions times the unused percentage. Example: capacity code 2
   * gives 64 and usage 25 leaves 75, so 64 * 1000000 * 75 / 100 = 48000000. A non-numeric usage or
   * capacity field makes parseLong fail and the call throws JPOS_E_ILLEGAL.
   */
  public long getMediumFreeSpace() throws JposException {
    mydebug("Jpos method called: getMediumFreeSpace()");
    if (deviceEnabled) {

      // One-element arrays act as output parameters filled in by getEJStatus.
      String[] stato = new String[] {
          ""};
      String[] utilizzo = new String[] {
          ""};
      String[] numero = new String[] {
          ""};
      String[] capacita = new String[] {
          ""};

      int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
      if (codeResponse >= 0) {
        try {
          long lC = Long.parseLong(capacita[0]);
          long lU = Long.parseLong(utilizzo[0]);
          long lR = 100 - lU;
          mediumFreeSpace = (((lC * 1000000) * lR) / 100);
          return mediumFreeSpace;
        }
        catch (Exception e) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * The medium ID is the two-character number field, positions 3 and 4 of the status string.
   */
  public String getMediumID() throws JposException {
    mydebug("Jpos method called: getMediumID()");
    if (deviceEnabled) {

      String[] stato = new String[] {
          ""};
      String[] utilizzo = new String[] {
          ""};
      String[] numero = new String[] {
          ""};
      String[] capacita = new String[] {
          ""};

      int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
      if (codeResponse >= 0) {
        mediumID = numero[0];
        return mediumID;
      }
      else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Decodes the state digit: 0 to 4 mean available, 5 and 6 unavailable. Any other digit leaves
   * mediumIsAvailable unchanged, so the previous answer is returned, which is false after open.
   */
  public boolean getMediumIsAvailable() throws JposException {
    mydebug("Jpos method called: getMediumIsAvailable()");
    if (deviceEnabled) {

      String[] stato = new String[] {
          ""};
      String[] utilizzo = new String[] {
          ""};
      String[] numero = new String[] {
          ""};
      String[] capacita = new String[] {
          ""};

      int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
      if (codeResponse >= 0) {
        try {
          int iS = Integer.parseInt(stato[0]);
          switch (iS) {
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
        }
        catch (Exception e) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Size is the capacity in millions: capacity code 3 gives 128, so the result is 128000000.
   */
  public long getMediumSize() throws JposException {
    mydebug("Jpos method called: getMediumSize()");
    if (deviceEnabled) {

      String[] stato = new String[] {
          ""};
      String[] utilizzo = new String[] {
          ""};
      String[] numero = new String[] {
          ""};
      String[] capacita = new String[] {
          "0"};

      int codeResponse = getEJStatus(stato, utilizzo, numero, capacita);
      if (codeResponse >= 0) {
        try {
          long lC = 0;
          lC = Long.parseLong(capacita[0]);
          mediumSize = lC * 1000000;
          return mediumSize;
        }
        catch (Exception e) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  public int getStation() throws JposException {
    mydebug("Jpos method called: getStation()");
    return station;
  }

  public void setStation(int station) throws JposException {
    mydebug("Jpos method called: setStation()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  /**
   * Always true after open, but reading it still requires the device to be enabled.
   */
  public boolean getStorageEnabled() throws JposException {
    mydebug("Jpos method called: getStorageEnabled()");
    if (deviceEnabled) {
      return storageEnabled;
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  public void setStorageEnabled(boolean storageEnabled) throws JposException {
    mydebug("Jpos method called: setStorageEnabled()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public boolean getSuspended() throws JposException {
    mydebug("Jpos method called: getSuspended()");
    return suspended;
  }

  public boolean getWaterMark() throws JposException {
    mydebug("Jpos method called: getWaterMark()");
    return waterMark;
  }

  public void setWaterMark(boolean waterMark) throws JposException {
    mydebug("Jpos method called: setWaterMark()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  // -------------------------------------------------------------------------
  // Electronic Journal Service Class Methods
  // -------------------------------------------------------------------------
  public void open(String logicalName, jpos.events.EventCallbacks cb) throws JposException {
    // Order matters: base open, then defaults, then configuration properties. mydebug is first
    // called only after debugFileName and debugFileLength are read, because its first call decides
    // once whether logging is on.
    super.open(logicalName, cb);
    Boolean b = null;

    this.eventCallbacks = cb;

    state = JposConst.JPOS_S_IDLE;

    defineDefaultValue();

    // Begin trueCodePage under Jpos property
    try {
      // A missing or empty printerCodePage falls back to Cp437; if reading the property throws,
      // trueCodePage keeps its previous value.
      trueCodePage = (String) jposEntry.getPropertyValue("printerCodePage");
      if (trueCodePage == null)
        trueCodePage = "Cp437";
      else if (trueCodePage.equals(""))
        trueCodePage = "Cp437";
    }
    catch (Exception e) {}
    // End trueCodePage under Jpos property

    // Debug file name and maximum length from Jpos properties
    try {
      debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
      if (debugfilename == null)
        debugfilename = "";
    }
    catch (Exception e) {}

    try {
      debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
      if (debugfilelength == null)
        debugfilelength = "0";
      // A non-numeric length lands in the catch, and the limit of 0 keeps logging off.
      ldebuglength = Long.parseLong(debugfilelength);
    }
    catch (Exception js) {
      ldebuglength = 0;
    }

    try {
      // A missing pollStatus yields null, the unboxing fails into the empty catch, and the true
      // set by defineDefaultValue stands.
      b = (Boolean) jposEntry.getPropertyValue("pollStatus");
      pollStatus = b.booleanValue();
    }
    catch (Exception e) {}

    mydebug("Jpos method called: open(), arguments: " + logicalName + "," + cb);

    // No poller runs until setDeviceEnabled(true); ejStatus starts at 4, the value
    // decodeEjResponse gives for states 0, 2, 3 and 4.
    readerStatus = false;

    ejStatus = 4;

  }

  public void close() throws JposException {
    mydebug("Jpos method called: close()");
    // Releases or disables first so the driver is closed and the poller stopped before the base class closes.
    if (claimed)
      release();
    else if (deviceEnabled)
      setDeviceEnabled(false);
    state = JposConst.JPOS_S_CLOSED;
    super.close();
    try {
      // Closing the debug stream and resetting its flags lets a later open start a new log
      // session.
      if (sigfos != null)
        sigfos.close();
    }
    catch (java.io.IOException e) {}
    sigfos = null;
    isdebug = false;
    debugfileopen = false;
  }

  /**
   * Only records the claim; the timeout is logged, not used, and the device is not accessed.
   */
  public void claim(int timeout) throws JposException {
    mydebug("Jpos method called: claim(), arguments: " + timeout);

    claimed = true;
  }

  /**
   * Clearing readerStatus stops the poller at its next loop check. The driver is closed here
   * directly, with deviceEnabled cleared in place instead of through setDeviceEnabled.
   */
  public void release() throws JposException {
    mydebug("Jpos method called: release()");
    if (claimed) {
      readerStatus = false;
      claimed = false;
      if (deviceEnabled) {
        deviceEnabled = false;
        _cDU.CloseElectronicJournalDriver();
      }
    }
  }

  /**
   * Passes the level to _cDU; any negative result becomes JPOS_E_ILLEGAL, and the result text is
   * read later through getCheckHealthText.
   */
  public void checkHealth(int level) throws JposException {
    mydebug("Jpos method called: checkHealth(), arguments: " + level);

    if (deviceEnabled) {
      int codeResponse = _cDU.CheckHealth(level);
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
   * data[0] is read for the log line, so data must hold at least one element.
   */
  public void directIO(int command, int[] data, Object object) throws JposException {
    mydebug("Jpos method called: directIO(), arguments: " + command + "," + data[0]);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
    mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public void resetStatistics(String statisticsBuffer) throws JposException {
    mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsBuffer);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
    // statisticsBuffer[0] is read for the log line, so the array must hold at least one element.
    mydebug("Jpos method called: retrieveStatistics(), arguments: " + statisticsBuffer[0]);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public void updateFirmware(String firmwareFileName) throws JposException {
    mydebug("Jpos method called: updateFirmware(), arguments: " + firmwareFileName);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public void updateStatistics(String statisticsBuffer) throws JposException {
    mydebug("Jpos method called: updateStatistics(), arguments: " + statisticsBuffer);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  /////////////////
  // Methods

  public void addMarker(String marker) throws JposException {
    mydebug("Jpos method called: addMarker(), arguments: " + marker);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  public void cancelPrintContent() throws JposException {
    mydebug("Jpos method called: cancelPrintContent()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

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

  /**
   * The mediumID argument is only logged, since InitializeMedium takes no ID. Example: -4 throws
   * JPOS_E_TIMEOUT, while -12 gives cRes 12, above 10, and throws JPOS_E_EXTENDED with extended
   * code JPOS_E_ILLEGAL.
   */
  public void initializeMedium(String mediumID) throws JposException {
    mydebug("Jpos method called: initializeMedium(), arguments: " + mediumID);
    if (deviceEnabled) {
      int codeResponse = _cDU.InitializeMedium();
      if (codeResponse < 0) {
        int typeError = getCodeError(codeResponse);
        int cRes = -codeResponse;
        if (cRes > 10) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
          throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
        }
        else {
          mydebug("Jpos Exception: " + typeError);
          throw new JposException(typeError);
        }
      }

    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  /**
   * Marker length picks the mode: two 6-character markers print by date, two 10-character markers
   * print by number, and any other pair is rejected. A length or encoding error thrown in the try
   * block is caught by the generic catch and reported as JPOS_E_ILLEGAL.
   */
  public void printContent(String fromMarker, String toMarker) throws JposException {
    mydebug("Jpos method called: printContent(), arguments: " + fromMarker + "," + toMarker);
    if (deviceEnabled) {
      if (capPrintContent) {

        int codeResponse = -1;

        try {
          if (fromMarker.length() == 6 && toMarker.length() == 6) {
            byte[] newBytes1 = new byte[fromMarker.length()];
            newBytes1 = changeCodePage(trueCodePage,fromMarker) ;
            byte[] newBytes2 = new byte[toMarker.length()];
            newBytes2 = changeCodePage(trueCodePage,toMarker);

            codeResponse = _cDU.PrintContentByDate(newBytes1,newBytes2);
          }
          else if (fromMarker.length() == 10 && toMarker.length() == 10) {
            byte[] newBytes1 = new byte[fromMarker.length()];
            newBytes1 = changeCodePage(trueCodePage,fromMarker) ;
            byte[] newBytes2 = new byte[toMarker.length()];
            newBytes2 = changeCodePage(trueCodePage,toMarker);

            codeResponse = _cDU.PrintContentByNumber(newBytes1,newBytes2);
          }
          else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
          }
        }
        catch (Exception e) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        // Codes -1 to -5 map to their own JPOS error, -6 to -10 give plain JPOS_E_ILLEGAL, and
        // codes below -10 become JPOS_E_EXTENDED.
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          int cRes = -codeResponse;
          if (cRes > 10) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
            throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
          }
          else {
            mydebug("Jpos Exception: " + typeError);
            throw new JposException(typeError);
          }
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JposConst.JPOS_E_DISABLED);
    }
  }

  public void printContentFile(String fileName) throws JposException {
    mydebug("Jpos method called: printContentFile(), arguments: " + fileName);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  /**
   * Copies the journal lines between two markers into a new file, one line per getFileByDateNumber
   * call, until a call returns 0 at the end of data or a negative error. Marker lengths select
   * date or number mode as in printContent.
   */
  public void queryContent(String fileName, String fromMarker, String toMarker) throws JposException {
    mydebug("Jpos method called: queryContent(), arguments: " + fileName + "," + fromMarker + "," + toMarker);
    if (deviceEnabled) {
      // Starts at 1 so each loop body runs at least once.
      int codeResponse = 1;
      int index = 0;
      final int DATE = 0;
      final int NUMBER = 1;

      try {

          if (fromMarker.length() == 6 && toMarker.length() == 6) {
            while (codeResponse > 0) {
              codeResponse = getFileByDateNumber(fileName, fromMarker, toMarker, index, DATE);
              // index is 0 only on the first call, which creates the file; later calls append to
              // it.
              index++;
            }
          }
          else if (fromMarker.length() == 10 && toMarker.length() == 10) {
            while (codeResponse > 0) {
              codeResponse = getFileByDateNumber(fileName, fromMarker, toMarker, index, NUMBER);
              index++;
            }
          }
          else {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
          }
      }
      catch (Exception e) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
      finally {
        // Closes the output file on every exit path, including errors, so the stream is not left
        // open.
        if (ejQuery != null) {
          try {
            ejQuery.close();
          }
          catch (java.io.IOException e) {}
          ejQuery = null;
        }
      }

      // -2 means the target file already existed; other negative results, such as a missing file
      // name or a reply of the wrong length, give JPOS_E_ILLEGAL.
      if (codeResponse < 0) {
        if (codeResponse == -2) {
          mydebug("Jpos Exception: JPOS_E_EXISTS");
          throw new JposException(JposConst.JPOS_E_EXISTS);
        }
        else {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
      }
    }
    else {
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

  public void retrieveMarker(int markerType, int sessionNumber, int documentNumber, String[] marker)
      throws JposException {
    mydebug("Jpos method called: retrieveMarker()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JposConst.JPOS_E_ILLEGAL);
  }

  /**
   * Builds a marker string locally, with no device call. Characters 6-7, 4-5 and 2-3 of the
   * 14-character dateTime form a 6-character date marker, and a 4-character markerNumber is
   * prefixed to make a 10-character number marker. Example: dateTime 0123456789ABCD gives 674523,
   * and with markerNumber 0007 it gives 0007674523. markerType is never read.
   */
  public void retrieveMarkerByDateTime(int markerType, String dateTime, String markerNumber, String[] marker)
      throws JposException {
    mydebug("Jpos method called: retrieveMarkerByDateTime()");
    if (deviceEnabled) {
      if (capRetrieveMarkerByDateTime) {

        try {

          if (dateTime.length() != 14) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
          }
          else {
            String strData = "";
            strData = dateTime.substring(6, 8) + dateTime.substring(4, 6) + dateTime.substring(2, 4);

            if (markerNumber == null || markerNumber.equals("")) {
              marker[0] = strData;
            }
            else {

              if (markerNumber.length() != 4) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
              }
              else {
                String strNum = "";
                strNum = markerNumber;

                marker[0] = strNum + strData;
              }
            }
          }
        }
        catch (Exception e) {
          // Also turns a null dateTime or an empty marker array into JPOS_E_ILLEGAL, and rethrows
          // the length errors above with the same code.
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
    }
    else {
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

  // -----------------------------------------------------
  // Internal methods
  // -----------------------------------------------------

  public int getEJStatus(String[] stato, String[] utilizzo, String[] numero, String[] capacita) {
    // Parses a 7-character status from GetStatus: character 0 is the state, 1-2 the usage, 3-4 the
    // number and 5 a capacity code; character 6 is not read. Returns 0 on success, or -1 for an
    // empty, wrong-length or non-numeric-capacity response, in which case the outputs may already
    // be partly filled.
    mydebug("Internal method called: getEJStatus()");
    int err = -1;
    String strResponse = _cDU.GetStatus();
    mydebug("Internal method called: getEJStatus() : strResponse = " + strResponse);
    try {
      if (strResponse.equals(""))
        return err;
      else if (strResponse.length() != 7)
        return err;

      stato[0] = strResponse.substring(0, 1);
      utilizzo[0] = strResponse.substring(1, 3);
      numero[0] = strResponse.substring(3, 5);
      String strC = strResponse.substring(5, 6);
      int iC = Integer.parseInt(strC);
      // Capacity codes 0 to 8 double from 16 up to 4096, and code 9 also gives 4096; for example,
      // code 5 gives 512.
      switch (iC) {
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

      return 0;
    }
    catch (Exception e) {
      return err;
    }
  }

  public int getEJStatusThread() {
    // Applies the same length checks as getEJStatus but calls GetStatusThread and returns only the
    // state digit, or -1; the poller and setDeviceEnabled use it.
    mydebug("Internal method called: getEJStatusThread()");
    int err = -1;
    String strResponse = _cDU.GetStatusThread();
    mydebug("getEJStatusThread() - strResponse: " + strResponse);
    try {
      if (strResponse.equals(""))
        return err;
      else if (strResponse.length() != 7)
        return err;

      String strS = "";
      strS = strResponse.substring(0, 1);
      int iS = Integer.parseInt(strS);

      return iS;
    }
    catch (Exception e) {
      return err;
    }
  }

  public int getFileByDateNumber(String fileName, String fromMarker, String toMarker, int index, int type) {
    // Fetches one journal line for queryContent and appends it to ejQuery. Returns 1 after writing
    // a line, 0 when the driver returns nothing, -2 if the file already exists on the first call,
    // and -1 for a missing name, an open or write failure, or a reply that is not 54 characters.
    int codeResponse = 1;
    String strResponse = "";

    // Only the first call checks the name and creates the file, so an existing file is never
    // appended to.
    if (index == 0) {
      if (fileName == null)
        fileName = "";
      if (fileName == "") {
        codeResponse = -1;
        return codeResponse;
      }
      try {

        java.io.File ejFile = new java.io.File(fileName);
        if (ejFile.exists()) {
          codeResponse = -2;
          return codeResponse;
        }

        ejQuery = new java.io.FileOutputStream(fileName, true);
        ejQuery.flush();
      }
      catch (Exception e) {
        codeResponse = -1;
        return codeResponse;
      }
    }
    else {
      // Every call after the first passes 1 to the driver, so the driver receives 0 on the first
      // call and 1 on each later one.
      index = 1;
    }

    byte[] newBytes1 = new byte[fromMarker.length()];
    newBytes1 = changeCodePage(trueCodePage,fromMarker) ;
    byte[] newBytes2 = new byte[toMarker.length()];
    newBytes2 = changeCodePage(trueCodePage,toMarker) ;

    // type 0 queries by date and type 1 by number. An encoding or driver exception becomes the
    // reply err, which fails the length test below and gives -1.
    if (type == 0) {
      try{
            byte[] test = _cDU.QueryContentByDate(newBytes1,newBytes2,index);
            strResponse = new String(test,trueCodePage);
      }catch(Exception e){
            strResponse = "err";
      }

    }
    else if (type == 1) {
      try{
            byte[] test = _cDU.QueryContentByNumber(newBytes1,newBytes2,index);
            strResponse = new String(test,trueCodePage);
      }catch(Exception e){
            strResponse = "err";
      }
    }
    else {
      strResponse = "err";
    }

    // An empty reply ends the loop in queryContent. A 54-character reply is one line, written with
    // CRLF in the same charset it was decoded from.
    if (strResponse.equals(""))
      codeResponse = 0;
    else if (strResponse.length() == 54) {
      codeResponse = 1;
      try {
        strResponse = strResponse + '\r' + '\n';
        ejQuery.write(strResponse.getBytes(trueCodePage));
        ejQuery.flush();

      }
      catch (Exception e) {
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
