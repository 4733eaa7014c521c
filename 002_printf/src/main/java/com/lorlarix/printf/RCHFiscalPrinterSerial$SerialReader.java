/*
 * Listens for serial-port events and assembles incoming bytes into frames for the serial printer
 * class, handing them over through its static response and responseReady fields, which the writer
 * and readResponse poll. While unsolicited is set and no ACK has been seen, ACK and NACK bytes are
 * taken as the handshake, and a NACK posts a failure frame. Lines ending in LF are fired as
 * DirectIO events, and ETX completes a frame, publishes it and resets the ACK state.
 */
package com.lorlarix.printf;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jpos.events.DirectIOEvent;

public class RCHFiscalPrinterSerial$SerialReader implements SerialPortEventListener 
{
    private InputStream inputStream;
    /**
     * The buffer persists across events, so a frame split over several DATA_AVAILABLE chunks is
     * still assembled in one piece.
     */
    private ArrayList buffer = new ArrayList();
    private boolean ackReceived = false;
    public RCHFiscalPrinterSerial$SerialReader(InputStream inputStream) 
    {
        this.inputStream = inputStream;
    }
    public void serialEvent(SerialPortEvent event) 
    {
        switch (event.getEventType()) 
        {
        case SerialPortEvent.DATA_AVAILABLE:
            try 
            {
                // Each read takes at most 60 bytes, and the while loop repeats as long as more
                // bytes are available.
                byte[] readBuffer = new byte[60];
                while(inputStream.available()>0) 
                {
                    byte ch = 0;
                    int numBytes = inputStream.read(readBuffer);
                    for(int i=0;i<numBytes;i++) 
                    {
                        ch = readBuffer[i];
                        // When readResponse has cleared unsolicited, ACK and NACK are not
                        // intercepted and go into the buffer like any other byte.
                        if (RCHFiscalPrinterSerial.unsolicited && !ackReceived)
                        {
                            if (ch == RCHFiscalPrinterConst.NACK) 
                            {
                            	RCHProtocolFrame t = new RCHProtocolFrame();
                                t.cmdResult = RCHFiscalPrinterConst.CMD_FAILURE;
                                RCHFiscalPrinterSerial.response = t;
                                RCHFiscalPrinterSerial.responseReady = true;
                                // This break leaves only the for loop, so the rest of this chunk
                                // is not processed; the while loop then reads any further data.
                                break;
                            }
                            else if (ch == RCHFiscalPrinterConst.ACK) 
                            {
                                ackReceived = true;
                                continue;
                            } 
                        }           
                        buffer.add(Byte.valueOf(ch));
                        if (ch == RCHFiscalPrinterConst.LF)
                        {

                            // These removals assume the line ends in CR LF. The following loop
                            // also leaves out the last remaining byte, so "OK!\r\n" becomes "OK".
                            buffer.remove(buffer.size() - 1); // lf     
                            buffer.remove(buffer.size() - 1); // cr
                            String s = "";
                            for (int j = 0; j < buffer.size() - 1; j++)
                            {
                                s += (char) (((Byte)buffer.get(j)).byteValue());
                            }
                            if(RCHFiscalPrinterSerial.eventCallbacks != null)
                            {
                                DirectIOEvent directIO = new DirectIOEvent(this, 0, 0, s); // DirectIO
                                RCHFiscalPrinterSerial.eventCallbacks.fireDirectIOEvent(directIO);
                            }
                            else
                            {
                            	System.out.println("DirectIOEvent not fired: eventCallback null ("+ s +")");
                            }
                            buffer.clear();                     

                        }
                        else if(ch == RCHFiscalPrinterConst.ETX)
                        {
                            // The ETX byte is included in the published frame.
                            RCHProtocolFrame t = new RCHProtocolFrame();
                            byte buff[] = new byte[buffer.size()];
                            for (int j = 0; j < buffer.size(); j++) 
                            {
                                buff[j] = (Byte) buffer.get(j);
                            }
                            t.a(buff);
                            RCHFiscalPrinterSerial.response = t;
                            buffer.clear();
                            ackReceived = false;
                            // responseReady is volatile, so setting it after assigning response
                            // lets a polling thread that sees true also see the new frame.
                            RCHFiscalPrinterSerial.responseReady = true;
                            // Any bytes after ETX in the same chunk are processed as the start of
                            // the next message. The outer while keeps reading new data.
                        }
                    }
                }
            } 
            catch (IOException e) 
            {
                // On a read error any partial frame is discarded and the ACK and ready flags are
                // reset.
                e.printStackTrace();
                buffer.clear();
                ackReceived = false;
                RCHFiscalPrinterSerial.responseReady = false;
            }
        	break;
        case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
            break;
        default:
        	System.out.println("altro evento");
            break;
        }
    }
}
