/*
 * Serial-port counterpart of the Ethernet connection, built on the gnu.io RXTX library.
 * openConnection opens and configures the port, starts a SerialWriter and registers a SerialReader
 * as the port's event listener. The reader assembles incoming bytes on the library's event thread,
 * while SerialWriter.write sends a command on the caller's thread and polls every 100 ms, for
 * about 10 seconds, until the reader publishes a frame. Reader and writer communicate only through
 * static volatile fields (wait_for_ack, response_available, response) plus the static
 * eventCallback, so every instance of this class shares a single in-flight exchange. readResponse
 * waits for a frame that is not preceded by an ACK.
 */
package com.lorlarix.globe;

import com.lorlarix.printf.ConnectionParameters;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.services.EventCallbacks;

/**
 * Implementa i metodi di connessione con la stampante via porta seriale
 * 
 */
public class RCHFiscalPrinterSerial implements JposConst {
	private ConnectionParameters parameters; 
	private OutputStream os;
	private InputStream is;
	private CommPortIdentifier portId;
	private SerialPort serialPort;
	SerialReader reader;
	SerialWriter writer;
	private boolean open;


	boolean timeout;
	/**
	 * Static but assigned in the constructor; SerialWriter.write uses it, so an instance must be
	 * constructed before any write.
	 */
	private static TraceLog traceLog;
	
	/**
	 * True while the reader expects an ACK or NACK before frame bytes; readResponse clears it for
	 * the duration of its wait.
	 */
	private static volatile boolean wait_for_ack=true;
	/**
	 * Handshake flag: the reader sets it after storing response, and each waiter resets it to
	 * false after consuming the frame.
	 */
	private static volatile boolean response_available=false;
	public static volatile RCHProtocolFrame response=null;
	static EventCallbacks eventCallback = null;


	public RCHFiscalPrinterSerial(ConnectionParameters connectionParams) {
		parameters = connectionParams;
		open = false;
		traceLog= TraceLog.getInstance();
	}

	//  openConnection ------------------------------------------------------------------------------
	public void openConnection(int serialTimeout, EventCallbacks callBacks) throws JposException, IOException {
		// Stored statically, so opening another instance replaces the callbacks for all of them.
		eventCallback=callBacks;
		// apre la porta indicata nei parametri di connessione
		// con un timeout pari al serial time out
		try {
			portId=CommPortIdentifier.getPortIdentifier(parameters.getPortName());
		}
		catch (NoSuchPortException e) {
			e.printStackTrace();
			throw new JposException(JPOS_E_NOEXIST, "Device not found on port "+ parameters.getPortName());
		}
		try
		{
			// "jposdriver" is the owner name; serialTimeout is how many milliseconds to wait for
			// ownership of the port.
			serialPort=(SerialPort)portId.open("jposdriver",serialTimeout);
		}
		catch (PortInUseException e)
		{
			throw new JposException(JPOS_E_CLAIMED,"Port in use ",e);
		}
		// configura la porta
		try
		{
			setConnectionParameters();
		}
		catch (JposException e){
			serialPort.close();
			throw e;
		}
		//  recupera gli stream di i/o
		try
		{
			os = serialPort.getOutputStream();
			is = serialPort.getInputStream();
		}
		catch (IOException e){
			serialPort.close();
			throw new JposException(JPOS_E_FAILURE, "Error opening i/o streams", e);
		}
		//  aggiunge il listener per ricezione bytes
		 reader = new SerialReader(is);
		

		 // run only sleeps 100 ms and returns; the actual writing happens in write on the caller's
		 // thread.
		 writer=new SerialWriter(os);
		 new Thread(writer).start();
		 
		try {
			serialPort.addEventListener(reader);
		}
		catch (TooManyListenersException e){
			serialPort.close();
			throw new JposException(JPOS_E_FAILURE, "too many listeners added", e);
		}
		// The reader handles only DATA_AVAILABLE events, so this notification is what drives it.
		serialPort.notifyOnDataAvailable(true);

		// porta pronta 
		serialPort.notifyOnBreakInterrupt(true);
		// questo comando abilita il timeout
		try
		{
			// Bounds each blocking read on the input stream to serialTimeout milliseconds.
			serialPort.enableReceiveTimeout(serialTimeout);
		}
		catch (UnsupportedCommOperationException e)
		{
			serialPort.removeEventListener();
			serialPort.close();
			throw new JposException(JPOS_E_FAILURE, "Enable receive timeout error ", e);
		}

		// Set only after every step succeeded; closeConnection returns immediately while it is
		// false.
		open = true;
	}

	private void setConnectionParameters() throws JposException
	{
		try
		{
			// 8 data bits, 1 stop bit, no parity, baud rate from the parameters.
			serialPort.setSerialPortParams(parameters.getBaudRate(), 8, 1, SerialPort.PARITY_NONE);
		}
		catch (UnsupportedCommOperationException e){
			serialPort.close();
			e.printStackTrace();
			throw new JposException(JPOS_E_ILLEGAL, "Unsupported parameter");
		}
		// configura il controllo di flusso
		try
		{
			// The input and output flow-control flags are OR'ed into the single mode the port
			// accepts.
			serialPort.setFlowControlMode(parameters.getFlowControlIn() | parameters.getFlowControlOut());
		}
		catch (UnsupportedCommOperationException e)
		{
			serialPort.close();
			throw new JposException(JPOS_E_ILLEGAL, "Unsupported flow control", e);
		}
	}

	/**
	 * Blocks until a response frame arrives or about 10 seconds pass; returns its cmdResult or
	 * CMD_FAILURE.
	 */
	public int sendCommand(String command) {
		return writer.write(command);
	}

	// closeConnection ---------------------------------------------------------------------------
	public void closeConnection()throws JposException, IOException
	{
		if(open==false)
			return;

		if(serialPort!=null){
			try{
				os.close();
				is.close();
			}
			catch(IOException e){
				System.err.println(e);
			}
			serialPort.close();
		}

		open=false; 
		serialPort.removeEventListener();
	}	

	public static class SerialReader implements SerialPortEventListener   //SerailReader
	{
		private InputStream in;
		private byte[] buffer = new byte[1024];

		public SerialReader(InputStream in)
		{
			this.in = in;
		}

		/**
		 * Kept across events, so a frame split over several DATA_AVAILABLE events accumulates
		 * here; answer_started records that the ACK was already seen.
		 */
		ArrayList<Byte> responseBuffer=new ArrayList<Byte>(); 
		boolean answer_started=false;
		
		public void serialEvent(SerialPortEvent event) 
		{
			byte rb;
			switch (event.getEventType()) 
			{

			case SerialPortEvent.DATA_AVAILABLE:
				byte[] readBuffer = new byte[60];
				try 
				{	

					// Drains everything currently available, in chunks of up to 60 bytes.
					while (in.available() > 0)
					{
						// Can be called upon an EOF too.

						// read the buffer.
						int numBytes = in.read(readBuffer);	

						for (int i=0; i<numBytes; i++) {
							// add char to buffer
							rb=readBuffer[i];
							
							// Before the ACK, a NACK produces a failure frame and the ACK itself
							// is swallowed; any other byte falls through and is buffered.
							if (wait_for_ack && !answer_started){
								if (rb==RCHFiscalPrinterConst.NACK){
									RCHProtocolFrame resp=new RCHProtocolFrame();
									resp.cmdResult=RCHFiscalPrinterConst.CMD_FAILURE;
									response=resp;
									response_available=true;
									// Leaves only the for loop, so the rest of this chunk is
									// discarded and answer_started stays false.
									break;
								}else if (rb==RCHFiscalPrinterConst.ACK){
									answer_started=true;	
									continue;					
								}
							}
							
							responseBuffer.add(rb);

							// Same trimming and forwarding as the Ethernet path: the two trailing
							// bytes are removed, then all but the last remaining byte becomes the
							// event text.
							if (rb==RCHFiscalPrinterConst.LF){
								responseBuffer.remove(responseBuffer.size() -1);
								responseBuffer.remove(responseBuffer.size() -1);
								String buf="";
								for (int j=0;j<responseBuffer.size()-1; j++)
								{
									buf=buf+(char)responseBuffer.get(j).byteValue();
								}
								if (RCHFiscalPrinterSerial.eventCallback!=null){
										DirectIOEvent ev = new DirectIOEvent(this, 0, 0, buf); 
									RCHFiscalPrinterSerial.eventCallback.fireDirectIOEvent(ev);
								}else{
									System.out.println("DirectIOEvent not fired: eventCallback null"+" ("+buf+")");
								}
								responseBuffer.clear();
								continue;
							
							}
							// The ETX is part of the parsed frame. response_available is set after
							// response, so the poller sees a complete frame. Bytes after ETX in
							// the same read start the next message.
							if (rb == RCHFiscalPrinterConst.ETX){
								
								RCHProtocolFrame resp=new RCHProtocolFrame();
								byte bytes[]=new byte[responseBuffer.size()];
								for (int j=0;j<responseBuffer.size();j++)
								{
									bytes[j]=responseBuffer.get(j);
								}
								resp.parseResponse(bytes);
								response=resp;
								// azzera il responsebuffer
								responseBuffer.clear();
								answer_started=false;
								response_available=true;
								continue;
							}
				        }
						
					}		
				} 
				catch (IOException e) 
				{
					// On a read error the partial state is reset, and a waiting writer ends up
					// with CMD_FAILURE on its timeout.
					e.printStackTrace();
					responseBuffer.clear();
					answer_started=false;
					response_available=false;
				}	
				break;
			}
		}
	}
	public static class SerialWriter implements Runnable{
		OutputStream out;
		
		public SerialWriter(OutputStream out) {
			this.out = out;
		}

		/**
		 * Clearing response_available before writing keeps a stale frame from being taken as this
		 * command's answer. With 100 ms per attempt and a 10000 limit, attempt 100 gives 10000,
		 * which is not over the limit, and attempt 101 gives 10100, so the wait fails after about
		 * 10.1 s.
		 */
		public int write(String command) {
			int attempt=0;
			int timeout=10000;
			int result=0;
			 try 
			 {                
				response_available=false;
				this.out.write(command.getBytes());
				// aspetta la risposta
				
				do{
					traceLog.doLog("wait...");
		            Thread.currentThread().sleep(100);
			        attempt++;
					if ( (attempt*100)>timeout) {
						return RCHFiscalPrinterConst.CMD_FAILURE;
					}
				 } while(!response_available);
				
        		 traceLog.doLog("DATA_ANSW: " + response.buffer);
        		 result=response.cmdResult;
        		 response_available=false;
        		 
	        } catch (IOException e) {
   	            e.printStackTrace();
   	            result=RCHFiscalPrinterConst.CMD_FAILURE;
   	        } catch (InterruptedException e) {
	            	e.printStackTrace();
	            	result=RCHFiscalPrinterConst.CMD_FAILURE;
	        }
			 return result;
		}

		@Override
		public void run() {
            try {
                Thread.currentThread().sleep(100);
	        } catch (InterruptedException e) {
	        	
	        }
		}
	}
	/**
	 * wait_for_ack is set false so the reader buffers bytes without expecting an ACK, and it is
	 * restored on every exit. Returns null on timeout; on interrupt it returns whatever response
	 * currently holds.
	 */
	public RCHProtocolFrame readResponse(){
		
		int attempt=0;
		int timeout=10000;
		wait_for_ack=false;
		int result=0;
		try {
			do{
	            
				Thread.currentThread().sleep(100);
		         attempt++;
				 if ( (attempt*100)>timeout) {
					wait_for_ack=true;
					return null;
				 }
	        } while(!response_available);
			
       		 traceLog.doLog("DATA_ANSW: " + response.buffer);
       		response_available=false;
       		wait_for_ack=true;
		} catch (InterruptedException e) {
			
			e.printStackTrace();
			wait_for_ack=true;
		}

   		return response;
	}
}
