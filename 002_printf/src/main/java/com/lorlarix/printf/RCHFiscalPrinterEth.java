/*
 * Talks to the printer over a TCP socket. openConnection resolves the configured address, connects
 * to the configured port with a read timeout and keeps the socket's streams, so it must run before
 * send or sendCommand. sendCommand writes the command text, then readFrame waits for ACK or NACK
 * and collects bytes up to ETX, and the resulting frame is kept in the public response field.
 * Lines that end in LF before the ETX are passed to the JavaPOS callbacks as DirectIO events
 * instead of being returned.
 */
package com.lorlarix.printf;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.services.EventCallbacks;
import lombok.SneakyThrows;

public class RCHFiscalPrinterEth implements JposConst
{
	/**
	 * These three fields belong to each instance, and that instance's openConnection sets them.
	 */
	private                 Socket socket;
	private                 OutputStream  outputStream;
    private                 InputStream inputStream;
    private ConnectionParameters   connectionParameters;
    public RCHProtocolFrame        response = null;
    private EventCallbacks eventCallbacks = null;

    public RCHFiscalPrinterEth(ConnectionParameters cp)
    {
        this.connectionParameters = cp;
    }
    
    @SneakyThrows
    public void close()  
    {
        try
        {
            if (inputStream != null) inputStream.close();
        }
        finally
        {
            try
            {
                if (outputStream != null) outputStream.close();
            }
            finally
            {
                if (socket != null) socket.close();
            }
        }
    }
    
    /**
     * Failures come back as CMD_FAILURE (111) rather than as an exception. The text is encoded
     * with the platform default charset, and no reply is read here.
     */
    public int send(String msg) 
    {    	
        int ret = RCHFiscalPrinterConst.CMD_SUCCESS;
        try 
        {
            outputStream.write(msg.getBytes());
           } 
        catch (IOException e) 
        {
            e.printStackTrace();
            ret = RCHFiscalPrinterConst.CMD_FAILURE;
           }       
    	return ret;
    }
    
    /**
     * With readACK set, bytes are skipped until ACK or NACK arrives, and a NACK returns a failure
     * frame at once without reading further. A socket read timeout surfaces as an IOException
     * thrown to the caller.
     */
    final RCHProtocolFrame readFrame(boolean readACK) throws IOException
    {  	
        boolean directIOPending = false;
        RCHProtocolFrame response;    
        byte[] buff = null;
        ArrayList list = new ArrayList();
        if (readACK)
        {
            byte data;
            do  // wait for ACK or NACK
            {
                data = readByte();
            }
            while ((data != RCHFiscalPrinterConst.NACK) && (data != RCHFiscalPrinterConst.ACK));
            if (data == RCHFiscalPrinterConst.NACK) 
            {
                response = new RCHProtocolFrame();
                response.cmdResult = RCHFiscalPrinterConst.CMD_FAILURE;
                return response;
            }
        }
        byte ch;
        do 
        {
            ch = readByte();
            list.add(Byte.valueOf(ch));
        } while ((ch != RCHFiscalPrinterConst.ETX) && (ch != RCHFiscalPrinterConst.LF));
        // An LF terminator marks an intermediate text line; the loop below keeps handling lines
        // until a chunk ends in ETX instead.
        if (ch == RCHFiscalPrinterConst.LF)
        {
            directIOPending = true;
            do 
            { // aspetto dati di complemento (data integration)
                // These two removals drop the LF and the byte before it, which is expected to be
                // CR. The string loop then also leaves out the last remaining byte, so "AB!\r\n"
                // yields "AB".
                list.remove(list.size() - 1);
                list.remove(list.size() - 1);
                String s = "";
                for (int j = 0; j < list.size() - 1; j++) 
                {
                    s += (char) ((Byte) list.get(j)).byteValue();
                }
                if (eventCallbacks != null) 
                {
                    DirectIOEvent directIO = new DirectIOEvent(this, 0, 0, s); // DirectIO
                    eventCallbacks.fireDirectIOEvent(directIO);
                }
                else
                {
                	System.out.println("DirectIOEvent not fired: eventCallback null ("+ s +")");
                }
                // Clearing the list gives each following line, and the final frame, a fresh
                // buffer.
                list.clear();
                do 
                {
                    ch = readByte();
                    list.add(Byte.valueOf(ch));
                }
                while ((ch != RCHFiscalPrinterConst.ETX) && (ch != RCHFiscalPrinterConst.LF));
            } 
            while (ch == RCHFiscalPrinterConst.LF);
        }
        // The frame bytes include the terminating ETX.
        response = new RCHProtocolFrame();
        buff = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) 
        {
            buff[i] = (Byte) list.get(i);
        }
        response.a(buff);
    
        System.out.println("DATA_ANSW: " + response.a);
        // When LF lines came before the frame, the finished frame's a value is also sent as a
        // DirectIO event.
        if (directIOPending) 
        {
        	if(eventCallbacks != null)
        	{
            DirectIOEvent directIO =
                new DirectIOEvent(this, 0, 0, response.a); // DirectIO
                eventCallbacks.fireDirectIOEvent(directIO);
        	}
        	else
        	{
        		System.out.println("DirectIOEvent not fired: eventCallback null");
        	}
        }
        return response;

    }
    /**
     * The callbacks are stored before connecting. Any socket that already exists is closed first,
     * so a second call replaces the earlier connection.
     */
    public void openConnection(int timeout, EventCallbacks eventCallbacks) throws JposException
    {
    	
        this.eventCallbacks = eventCallbacks;
    	try 
        {
            InetAddress address = InetAddress.getByName(connectionParameters.getIpAddress());
            if (socket != null)
            {
                close();
            }
            socket = new Socket(address, connectionParameters.getIpPort());
            try
            {
                // The timeout is in milliseconds, and 0 makes reads wait indefinitely.
                socket.setSoTimeout(timeout);
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
            }
            catch (IOException e)
            {
                // The new socket is closed before rethrowing, so it is not left open when its
                // streams cannot be obtained.
                socket.close();
                throw e;
            }
        } 
        catch (UnknownHostException e) 
        {
            e.printStackTrace();
            throw new JposException(JPOS_E_NOHARDWARE, "Unknown host", e);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            throw new JposException(JPOS_E_OFFLINE, "I/O Error", e);
        }
    	
    }
    public void closeConnection()
    {
        close();
    }

    /**
     * InputStream.read returns -1 at end of stream. Turning that into EOFException stops the read
     * loops in readFrame from spinning on a closed connection.
     */
    private byte readByte() throws IOException
    {
        int b = inputStream.read();
        if (b < 0)
        {
            throw new EOFException("Connection closed");
        }
        return (byte) b;
    }
        
    /**
     * The response field is updated only when a frame is actually read; a failed write returns
     * CMD_FAILURE and leaves the previous frame in place.
     */
    protected int sendCommand(String msg)
    {
        int ret = RCHFiscalPrinterConst.CMD_SUCCESS;
        try 
        {
            if (send(msg) != RCHFiscalPrinterConst.CMD_SUCCESS)
            {
                return RCHFiscalPrinterConst.CMD_FAILURE;
            }
            response = readFrame(true);
            ret = response.cmdResult;
           } 
        catch (IOException e) 
        {
            e.printStackTrace();
            ret = RCHFiscalPrinterConst.CMD_FAILURE;
           }       
    	return ret;
    }
}
