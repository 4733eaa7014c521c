/*
 * Manages a TCP socket to the fiscal printer and the request/response exchange over it.
 * openConnection resolves the host and port from the connection parameters, closes any socket
 * already held, and sets a read timeout; the streams it stores are what send and readResponse use,
 * so it must run first. sendCommand writes a command and then blocks in readResponse until the
 * printer's ACK or NACK and an ETX-terminated frame arrive, keeping the parsed frame in the public
 * response field. Intermediate lines ending in LF are forwarded as DirectIOEvents to the callbacks
 * given at open.
 */
package com.lorlarix.globe;

import com.lorlarix.printf.ConnectionParameters;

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

/**
 * Implementa i metodi di connessione con la stampante via rete ethernet
 * 
 */
public class RCHFiscalPrinterEth implements JposConst
{
	InetAddress 		printerAddr;
	Socket  		socket; 
	OutputStream out;       // valorizzati in openConnection
	InputStream  in;        // valorizzati in openConnection

	boolean 			timeout;	      // TRUE il socket va in time out
	ConnectionParameters params;     // parametri connessione (in base)
	TraceLog traceLog;
	
	public RCHProtocolFrame response = null;
	EventCallbacks eventCallback = null;
	
	public RCHFiscalPrinterEth(ConnectionParameters connectionParams )
	{
		params = connectionParams;
		traceLog = TraceLog.getInstance();
	}

	/**
	 * Returns the next byte, or -1 at end of stream; any IOException, including a socket timeout,
	 * yields 0 with the timeout flag set, so a 0 result is told apart from a real zero byte only
	 * by that flag.
	 */
	int read()  	
	{
		// torna 0 se la lettura dal socket fallisce (timeout)
		int ret = 0;
		timeout = false;
		try
		{
			ret = in.read();
		}
		catch (IOException e)
		{
			timeout = true;
		}
		return ret;
	}
	/**
	 * The nested finally blocks make sure the output stream and socket are still closed when an
	 * earlier close throws.
	 */
	public void close() throws IOException
	{
		try
		{
			if (in != null) in.close();
		}
		finally
		{
			try
			{
				if (out != null) out.close();
			}
			finally
			{
				if (socket != null) socket.close();
			}
		}
	}

	/**
	 * Turns end of stream into an IOException so the read loops in readResponse end instead of
	 * looping on -1; a socket timeout also surfaces here as an IOException from in.read.
	 */
	private byte readByte() throws IOException
	{
		int b = in.read();
		if (b < 0)
		{
			throw new IOException("Connessione chiusa dalla stampante");
		}
		return (byte)b;
	}

	/**
	 * Returns 0 on success or CMD_FAILURE; the string is encoded with the platform default
	 * charset.
	 */
	public int send(String line)
	{
		int sendResult = 0;
		try  
		{
			out.write(line.getBytes());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			sendResult =  RCHFiscalPrinterConst.CMD_FAILURE;
		}
		return sendResult;
	}

	 RCHProtocolFrame readResponse(boolean wait_for_ack) throws IOException
	{

		boolean scaricoGE=false;
		// variabile locale 
		ArrayList<Byte> responseBuffer=new ArrayList<Byte>(); 
		byte rb;
		
		if (wait_for_ack)
		{
			// Discards any bytes that arrive before the ACK or NACK.
			do
			{
				rb = readByte();
				
			} while ( (rb!=RCHFiscalPrinterConst.ACK) && (rb!=RCHFiscalPrinterConst.NACK) );

			// se A/R e' NACK torna una risposta con result=CMD_FAILURE
			if (rb==RCHFiscalPrinterConst.NACK)
			{
				RCHProtocolFrame response=new RCHProtocolFrame();
				response.cmdResult=RCHFiscalPrinterConst.CMD_FAILURE;
				return response;
			}
		}
		
		// Collects bytes, terminator included, until an ETX ends a frame or an LF ends an
		// intermediate line.
		do
		{
			rb = readByte();
			responseBuffer.add(rb);
		} 
		while ( (rb!=RCHFiscalPrinterConst.ETX)&&(rb!=RCHFiscalPrinterConst.LF) );
		
		if (rb == RCHFiscalPrinterConst.LF){
			
			// righe intermedie terminate da CR/LF: inoltrate come DirectIOEvent
			scaricoGE=true;
			do 
			{
				// Drops the LF and the byte before it; the loop below then copies all but the last
				// remaining byte, so for buffer "AB" CR LF the event text is "A".
				responseBuffer.remove(responseBuffer.size() -1);
				responseBuffer.remove(responseBuffer.size() -1);
				
				String buf="";
				for (int j=0;j<responseBuffer.size()-1; j++)
				{
					buf=buf+(char)responseBuffer.get(j).byteValue();
				}
				if (eventCallback!=null)
				{
					DirectIOEvent ev = new DirectIOEvent(this, 0, 0, buf); 
					eventCallback.fireDirectIOEvent(ev);
				}
				else
				{
					System.out.println("DirectIOEvent not fired: eventCallback null"+" ("+buf+")");
				}
				responseBuffer.clear();
				
				// Reads the next line; the outer loop repeats while lines end in LF and stops on
				// ETX, leaving that final frame in responseBuffer.
				do
				{
					rb = readByte();
					responseBuffer.add(rb);
				} 
				while ( (rb!=RCHFiscalPrinterConst.ETX)&&(rb!=RCHFiscalPrinterConst.LF) );
			
			} while (rb == RCHFiscalPrinterConst.LF);

		}
		
		RCHProtocolFrame response=new RCHProtocolFrame();
		
		byte bytes[]=new byte[responseBuffer.size()];
		for (int j=0;j<responseBuffer.size();j++)
		{
			bytes[j]=responseBuffer.get(j);
		}
		response.parseResponse(bytes);
		
		
		traceLog.doLog("DATA_ANSW: " + response.buffer);
		
		// When intermediate lines were seen, the final frame's text is forwarded as an event too.
		if(scaricoGE)
		{
			if (eventCallback!=null)
			{
				DirectIOEvent ev = new DirectIOEvent(this, 0, 0, response.buffer); 
				eventCallback.fireDirectIOEvent(ev);
			}
			else
			{
				System.out.println("DirectIOEvent not fired: eventCallback null");
			}
		}
		return response;
	}

	// openConnection ------------------------------------------------------------------------------
	public void openConnection(int socketTimeout, EventCallbacks callBacks) throws JposException,IOException   
	{
		InetAddress printerAddr=null;
		
		eventCallback=callBacks;
		
		try
		{
			printerAddr=InetAddress.getByName(params.getIpAddress()); //indirizzo IP della stampante
			// A reconnect closes the previous streams and socket first.
			if (socket != null)
			{
				close();
			}
			socket=new Socket(printerAddr, params.getIpPort()); 
			// If setting the timeout or getting the streams fails, the new socket is closed before
			// rethrowing; the outer catch maps the error to JPOS_E_OFFLINE.
			try
			{
				socket.setSoTimeout(socketTimeout);
				
				out = socket.getOutputStream();
				in  = socket.getInputStream();
			}
			catch (IOException e)
			{
				socket.close();
				throw e;
			}
		}
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
			throw new JposException(JPOS_E_NOHARDWARE,"Unknown host",e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new JposException(JPOS_E_OFFLINE,"I/O Error",e);
		}
	}

	// closeConnection ---------------------------------------------------------------------------
	public void closeConnection() throws JposException,IOException
	{
		close(); // chiude il socket
	}	

	// sendCommand -------------------------------------------------------------------------------
	protected int sendCommand(String command)
	{
		// On a write failure nothing is read back.
		int result=send(command); // invia il comando 
		if (result==RCHFiscalPrinterConst.CMD_FAILURE)
		{
			return result;
		}
		
		try 
		{
			
			// The result is the parsed frame's cmdResult, CMD_FAILURE on NACK, or CMD_FAILURE on
			// an I/O error or timeout.
			response = readResponse(true);
			result=response.cmdResult;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result=RCHFiscalPrinterConst.CMD_FAILURE;
		}
		return result;
	}
}
