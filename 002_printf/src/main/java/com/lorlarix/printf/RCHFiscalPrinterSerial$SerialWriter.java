/*
 * Writes a command to the serial output stream and blocks until the serial reader publishes a
 * reply through RCHFiscalPrinterSerial.responseReady, then returns that reply's cmdResult. The
 * Runnable part only sleeps once and ends.
 */
package com.lorlarix.printf;

import java.io.IOException;
import java.io.OutputStream;

public class RCHFiscalPrinterSerial$SerialWriter implements Runnable
{
    private OutputStream outputStream;
    
    public RCHFiscalPrinterSerial$SerialWriter(OutputStream out)
    {
        this.outputStream = out;
    }
    public int write(String msg)
    {
        int ret = RCHFiscalPrinterConst.CMD_SUCCESS;
        try 
        {
            outputStream.write(msg.getBytes());
            // The flag is polled every 100 ms. Clearing it afterwards makes the next write wait
            // for a new frame instead of reusing this one.
            do 
            {
                System.out.println("wait...");
                Thread.currentThread().sleep(100);
            } while(!RCHFiscalPrinterSerial.responseReady);
            System.out.println("DATA_ANSW: " + RCHFiscalPrinterSerial.response.a);
            ret = RCHFiscalPrinterSerial.response.cmdResult;
            RCHFiscalPrinterSerial.responseReady = false;
           } 
        catch (IOException e) 
        {
            e.printStackTrace();
            ret = RCHFiscalPrinterConst.CMD_FAILURE;
        } catch (InterruptedException e) 
        {
            e.printStackTrace();
            ret = RCHFiscalPrinterConst.CMD_FAILURE;
        }       
    	return ret;
    }
    /**
     * Runs once on the thread started by openConnection, sleeps 100 ms and then returns.
     */
    @Override
    public void run() 
    {
        try 
        {
			Thread.currentThread().sleep(100);
		} 
        catch (InterruptedException e) 
		{
		}
    }
}
