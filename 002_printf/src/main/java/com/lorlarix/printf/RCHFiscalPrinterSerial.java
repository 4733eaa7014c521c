/*
 * Opens and configures a serial port through the gnu.io library, then exchanges command strings
 * with the fiscal printer over the port's streams. openConnection must succeed before sendCommand
 * or readResponse, because it creates the writer and registers the reader as the port's event
 * listener. Replies are passed back through the static response and responseReady fields: waiting
 * code polls responseReady every 100 ms, takes response, then clears the flag. Because these
 * fields are static, every instance shares a single reply slot and a single callback target.
 */
package com.lorlarix.printf;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

/** 
 Implementation of Fiscal Printer for serial connections. 
*/
public class RCHFiscalPrinterSerial implements JposConst {

    private ConnectionParameters connectionParameters;
    private OutputStream outputStream;
    private InputStream inputStream;
    private CommPortIdentifier portIdentifier;
    private SerialPort serialPort;
    private RCHFiscalPrinterSerial$SerialReader reader;
    private RCHFiscalPrinterSerial$SerialWriter writer;
    private boolean opened;
    /**
     * Cleared while readResponse is waiting and set again when it returns, on both the normal path
     * and the interrupted path.
     */
    static volatile boolean unsolicited = true;   // no solicitated events occured
    /**
     * Volatile so the threads that poll it see the change; each consumer resets it to false after
     * taking response, so the next wait needs a new frame.
     */
    static volatile boolean responseReady = false;
    static public RCHProtocolFrame response;    
    static EventCallbacks eventCallbacks = null;
    
    /**
     Constructor.
     @param connectionParameters Parameters for the serial connection.
    */
    public RCHFiscalPrinterSerial(ConnectionParameters connectionParameters) {
        this.connectionParameters = connectionParameters;
        opened = false;
    }

    public void openConnection(int timeout, EventCallbacks eventCallbacks) throws JposException
    {   
    	// Stored in a static field, so opening another instance replaces the callbacks for all
    	// instances.
    	RCHFiscalPrinterSerial.eventCallbacks = eventCallbacks;
        try 
        {
            // An unknown port name becomes JPOS_E_NOEXIST, with the name in the message.
            portIdentifier =    CommPortIdentifier.getPortIdentifier(connectionParameters.getPortName());
        } 
        catch (NoSuchPortException e) 
        {
            e.printStackTrace();
            throw new JposException(JPOS_E_NOEXIST,
                        "Device not found on port "
                        + connectionParameters.getPortName());
        }
        try 
        {
            // name of application is used as owner of port
            serialPort = (SerialPort) portIdentifier.open("jposdriver", timeout);
        } 
        catch (PortInUseException e) 
        {
            // Raised when the port is still held by another owner after timeout milliseconds.
            throw new JposException(JPOS_E_CLAIMED, "Port in use ", e);

        }
        try
        {
            try 
            {
                // Frames are fixed at 8 data bits, 1 stop bit and no parity; only the baud rate
                // comes from the connection parameters.
                serialPort.setSerialPortParams(connectionParameters.getBaudRate(), SerialPort.DATABITS_8,
                                               SerialPort.STOPBITS_1, 
                                               SerialPort.PARITY_NONE);
            } 
            catch (UnsupportedCommOperationException e)
            {
                serialPort.close();
                e.printStackTrace();
                throw new JposException(JPOS_E_ILLEGAL, "Unsupported parameter");
            }
            try 
            {
                // The input and output flow-control flags are ORed into a single mode value.
                serialPort.setFlowControlMode(connectionParameters.getFlowControlIn()
                                              | connectionParameters.getFlowControlOut());
            } 
            catch (UnsupportedCommOperationException e) 
            {
                serialPort.close();
                throw new JposException(JPOS_E_ILLEGAL, "Unsupported flow control", e);
            }
        }
        catch (JposException e)
        {
            serialPort.close();
            throw e;
        }
        try 
        {
            // open the streams
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();

        } 
        catch (IOException e) 
        {
            serialPort.close();
            throw new JposException(JPOS_E_FAILURE, "Error opening i/o streams", e);
        }
        reader = new RCHFiscalPrinterSerial$SerialReader(inputStream);
        writer = new RCHFiscalPrinterSerial$SerialWriter(outputStream);
        // The thread's run only sleeps for 100 ms and then ends; the actual writes happen on the
        // caller's thread through sendCommand.
        new Thread(writer).start();
        try 
        {
            serialPort.addEventListener(reader);
        } 
        catch (TooManyListenersException e) 
        {
            serialPort.close();
            throw new JposException(JPOS_E_FAILURE, "too many listeners added", e);
        }
        // Without this, the registered reader gets no data-available events, and so replies never
        // arrive.
        serialPort.notifyOnDataAvailable(true);
        serialPort.notifyOnBreakInterrupt(true);
        
        try 
        {
            serialPort.enableReceiveTimeout(timeout);
        }
        catch (UnsupportedCommOperationException e) 
        {
			serialPort.close();
			throw new JposException(JPOS_E_FAILURE, "Enable receive timeout error ", e);
		}
	    // Set only after every step has succeeded, so after a failed open closeConnection returns
	    // at once.
	    opened = true;

   }

    public void closeConnection()
    {
        if (!opened) 
        {
            return;
        }
        if (serialPort != null) 
        {
            try 
            {
                outputStream.close();
                inputStream.close();
            } 
            catch (IOException e) 
            {
                System.err.println(e);
            }
            serialPort.close();
        }
        opened = false;
        serialPort.removeEventListener();
    }

      /**
       * Blocks in the writer until the reader flags a complete frame, then returns that frame's
       * cmdResult; after about 10 s without one it returns CMD_FAILURE.
       */
      protected int sendCommand(String msg)
      {
          // Needs a successful openConnection first, because writer is null until then.
          return writer.write(msg);
      }
      
      /**
       * Unlike write, this wait has no time limit; it returns the shared response object rather
       * than a copy, and that object is replaced when the next frame arrives.
       */
      public RCHProtocolFrame readResponse()
      {
          unsolicited = false;          
          try 
          {
            do 
            {
            	Thread.currentThread().sleep(100);
            } while(!responseReady);
            
        	System.out.println("DATA_ANSW: " + response.a);
        	responseReady = false;
        	unsolicited = true;
        } 
          catch (InterruptedException e) 
          {
            e.printStackTrace();
            unsolicited = true;
          }
          return response;
      }
        
}
