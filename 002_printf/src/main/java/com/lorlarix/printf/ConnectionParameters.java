/*
 * Holds the settings for reaching a printer either over a serial port or over TCP, with defaults
 * of 9600 baud, both flow-control flags 0, serial connection type, no IP address and port 5000.
 * The serial printer class reads the port name, baud rate and flow-control values, while the
 * Ethernet class reads the IP address and port.
 */
package com.lorlarix.printf;

public class ConnectionParameters
{

    public static final int CONN_TYPE_LAN = 1;
    public static final int CONN_TYPE_SERIAL = 2;	


    private String portName;
    private int baudRate = 9600;
    private int flowControlIn = 0;
    private int flowControlOut = 0;
    private String ipAddress = null;
    private int connectionType = CONN_TYPE_SERIAL;
    private int ipPort = 5000;
    

    public ConnectionParameters() 
    {
    }

    /**
     * Only the port name, baud rate and both flow-control values are stored here; the connection
     * type stays serial and the IP settings keep their defaults.
     */
    public ConnectionParameters(String portName, int bauds, int fcIN, int fcOUT, int data_len,
            						 int stopBit, int parity) 
    {
        this.portName = portName;
        this.baudRate = bauds;
        this.flowControlIn = fcIN;
        this.flowControlOut = fcOUT;
    }
    public int getConnectionType()
    {
    	return connectionType;
    }
    public String getIpAddress()
    {
    	return ipAddress;
    }
    public int getIpPort()
    {
    	return ipPort;
    }
    /**
     * The match is exact and case-sensitive, so "LAN" selects CONN_TYPE_LAN while "lan" or any
     * other text falls back to CONN_TYPE_SERIAL. A null argument throws NullPointerException from
     * equals.
     */
    public void setConnectionType(String connectionType)
    {
    	if(connectionType.equals("LAN")) 
    	{
    		this.connectionType = CONN_TYPE_LAN;
    		return;
    	}
    	this.connectionType = CONN_TYPE_SERIAL;
    }
    public void setIpAddress(String ipAddress)
    {
    	this.ipAddress = ipAddress;
    }
    public void setIpPort(int ipPort)
    {
    	this.ipPort = ipPort;
    }
    public void setPortName(String portName)
    {
        this.portName = portName;
    }

    public String getPortName() 
    {

        return portName;
    }

    /**
     * @param baudRate the baudRate to set
     */
    public void setBaudRate(int baudRate) 
    {

        this.baudRate = baudRate;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text such as "9600 " or "fast", and the
     * previous baud rate then stays in place.
     */
    public void setBaudRate(String baudRate) 
    {
        this.baudRate = Integer.parseInt(baudRate);

    }

    /**
     * @return the baudRate
     */
    public int getBaudRate() 
    {

        return baudRate;
    }

    public String getBaudRateString() 
    {
        return Integer.toString(baudRate);
    }

    /**
     * The serial class ORs this value with flowControlOut to form one flow-control mode, so 0 and
     * 0 give no flow control.
     */
    public void setFlowControlIn(int flowControlIn) 
    {
        this.flowControlIn = flowControlIn;
    }

    public int getFlowControlIn() 
    {
        return flowControlIn;
    }

    public int getFlowControlOut() 
    {
        return flowControlOut;
    }
    
    
}
