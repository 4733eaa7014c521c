package epson;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * JavaPOS base: Common model for EPSON JavaPOS drivers.
 */
public abstract class DeviceService implements BaseService, JposServiceInstance
{

	protected String checkHealthText;
	protected boolean claimed;
	protected boolean deviceEnabled;
	protected boolean dataEventEnabled;
	protected boolean freezeEvents;
	protected int powerNotify;
	protected int powerState;
	protected int deviceServiceVersion;

	protected int state;
	protected String deviceServiceDescription;
	protected String physicalDeviceDescription;
	protected String physicalDeviceName;
	
	/**
	 * These serial defaults hold only until setVariablesXml reads the configured settings.
	 */
	protected int port = 0;
	protected int baudrate = 9600;
	protected int parity = 0;
	protected int databit = 8;
	protected int stopbit = 1;
	
	protected EventCallbacks eventCallbacks;
	protected JposEntry jposEntry;

	/**
	 * Constructs a DeviceService instance.
	 */
	public DeviceService() {
	    this.checkHealthText = "";
	    this.claimed = false;
	    this.deviceEnabled = false;
	    this.deviceServiceDescription = "";
	    // JavaPOS encodes versions as major*1000000 + minor*1000 + build, so 1011000 reports
	    // 1.11.0.
	    this.deviceServiceVersion = 1011000;
	    this.freezeEvents = false;
	    this.physicalDeviceDescription = "";
	    this.physicalDeviceName = "";
	    // 1 is the value of JposConst.JPOS_S_CLOSED, the state before open.
	    this.state = 1;
	    this.eventCallbacks = null;
	    this.jposEntry = null;
	}

	/**
	 * @return the health text for DeviceService.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public String getCheckHealthText()
	throws JposException {
	    return this.checkHealthText;
	}

	/**
	 * @return true if the device is claimed.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public boolean getClaimed()
	throws JposException {
	    return this.claimed;
	}

	/**
	 * @return the device enabled state.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public boolean getDeviceEnabled()
	throws JposException {
	    return this.deviceEnabled;
	}

	/**
	 * Sets the device enabled state.
	 * @param deviceEnabled true to enable the device, or false disable the device.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public void setDeviceEnabled(boolean deviceEnabled)
	throws JposException {
	  // Only stores the flag; nothing is opened or closed on the device here.
	  this.deviceEnabled = deviceEnabled;
	}

	/**
	 * @return the description of DeviceService.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public String getDeviceServiceDescription()
	throws JposException {
	    return this.deviceServiceDescription;
	}

	/**
	 * @return the version of DeviceService.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public int getDeviceServiceVersion()
	throws JposException {
	    return this.deviceServiceVersion;
	}

	/**
	 * @return the freeze events state.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public boolean getFreezeEvents()
	throws JposException {
	    return this.freezeEvents;
	}

	/**
	 * Sets the freeze events state.
	 * @param freezeEvents true to freeze event callbacks, or false to defrost the event callbacks.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public void setFreezeEvents(boolean freezeEvents)
	throws JposException {
	    this.freezeEvents = freezeEvents;
	}

	/**
	 * @return the physical device description.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public String getPhysicalDeviceDescription()
	throws JposException {
	    return this.physicalDeviceDescription;
	}

	/**
	 * @return the physical device name.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public String getPhysicalDeviceName()
	throws JposException {
	    return this.physicalDeviceName;
	}

	/**
	 * @return the JavaPOS state.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public int getState()
	throws JposException {
	    return this.state;
	}

	/**
	 * Claim the specified JavaPOS device to use.
	 * @param timeout A time-out value (in milliseconds).
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public void claim(int timeout)
	throws JposException {
	    // Only records the flag; the timeout is ignored and no device is contacted.
	    this.claimed = true;
	}

	/**
	 * Close the JavaPOS device.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public void close()
	throws JposException {
	}

	/**
	 * Check for health for the JavaPOS device.
	 * @param level the specified level of health check.
	 * @exception jpos.JposException Indicates any JavaPOS error.
	 */
	public void checkHealth(int level)
	throws JposException {
	}

	/**
	 * Sends a device-specific command to the JavaPOS device.
	 * @param command INTEGER value that specifies the command to send to the device.
	 * @param data An array of INTEGER in which the method can store input data or return output data to the caller.
	 * @param obj Any object to pass input data to the called service method
	 * @exception jpos.JposException Indicates any JavaPOS error. 
	 */
	public void directIO(int command, int[] data, Object obj)
	throws JposException {
	}

	/**
	 * Open the JavaPOS device. 
	 * @param logicalDeviceName A string which specifies the logical device name for the JavaPOS device.
	 * @param eventCallbacks An object which implements the EventCallbacks interface.
	 */
	public void open(String logicalDeviceName, EventCallbacks eventCallbacks)
	throws JposException {
	}

	/**
	 * Release the JavaPOS device. 
	 * @exception jpos.JposException Indicates any JavaPOS error. 
	 */
	public void release()
	throws JposException {
	    // Clears the claim flag only; the enabled state is left as it is.
	    this.claimed = false;
	}

	/**
	 * Release the service instance. 
	 * @exception jpos.JposException Indicates any JavaPOS error. 
	 */
	public void deleteInstance()
	throws JposException {
	}

	/**
	 * @return the JPOS xml entry information.
	 */
	public JposEntry getJposEntry() {
		return this.jposEntry;
	}

	/**
	 * @param jposEntry the JPOS xml entry information.
	 */
	public void setJposEntry(JposEntry jposEntry) {
		this.jposEntry = jposEntry;
	}

	/**
	 * Set variables from JposEntry.
	 */
	public void setVariablesXml()
	{
		// Requires setJposEntry to have been called first; with no entry this throws
		// NullPointerException. Each property is cast to String, so a value stored as another type
		// fails with ClassCastException.
		this.physicalDeviceName = (String)jposEntry.getPropertyValue("productName"); 
		this.physicalDeviceDescription = (String)jposEntry.getPropertyValue("productDescription"); 
		this.deviceServiceDescription = (String)jposEntry.getPropertyValue("serviceClass");
		
		String S_port = (String)jposEntry.getPropertyValue("port");
                // This default survives only when the port name is empty; any non-empty name
                // overwrites it.
                port = 7; // default
                
                // The port number is taken from the trailing digits of the port name
                int length = S_port.length();
                if (length > 0){
                    // The trailing run of digits is parsed, so "COM3" gives 3 and "COM10" gives 10. A name
                    // ending in a letter makes parseInt throw NumberFormatException.
                    int start = length - 1;
                    while (start > 0 && Character.isDigit(S_port.charAt(start - 1))) {
                        start--;
                    }
                    String portDigit = S_port.substring(start, S_port.length());
                    port = Integer.parseInt(portDigit);
                }
                
		String S_baudrate = (String)jposEntry.getPropertyValue("baudrate");
		// Baud rate, data bits and stop bits must be plain decimal strings such as "9600", "8" and
		// "1". Anything else throws NumberFormatException and leaves the fields after it
		// unchanged.
		baudrate = Integer.parseInt(S_baudrate);
		
		String S_parity = (String)jposEntry.getPropertyValue("parity");
                // Matching is exact and case-sensitive: "none" is 0, "odd" is 1, "even" is 2, and
                // any other text, including "None", keeps 3.
                parity = 3; // default
                if (S_parity.equals("none")){
                    parity = 0;
                }
                if (S_parity.equals("odd")){
                    parity = 1;
                }
                if (S_parity.equals("even")){
                    parity = 2;
                }

                String S_bits = (String)jposEntry.getPropertyValue("bits");
                databit = Integer.parseInt(S_bits);
                String S_stopbits = (String)jposEntry.getPropertyValue("stopbits");
                stopbit = Integer.parseInt(S_stopbits);
	}

}
