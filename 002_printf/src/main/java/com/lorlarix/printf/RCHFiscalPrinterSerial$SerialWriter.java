package com.lorlarix.printf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends a command and then waits on the reader's static flags for the reply.
 */
public class RCHFiscalPrinterSerial$SerialWriter implements Runnable
{
    private OutputStream outputStream;
    
    public RCHFiscalPrinterSerial$SerialWriter(OutputStream out)
    {
        this.outputStream = out;
    }
    /**
     * Polls every 100 ms until responseReady, for about 10 s at most, then returns CMD_FAILURE.
     * It returns the reply's cmdResult and clears the flag so the next command waits for a new
     * frame.
     */
    public int write(String msg)
    {
        int ret = RCHFiscalPrinterConst.CMD_SUCCESS;
        int attempt = 0;
        try 
        {
            outputStream.write(msg.getBytes());
            do 
            {
                System.out.println("wait...");
                Thread.currentThread().sleep(100);
                if (++attempt * 100 > 10000)
                    return RCHFiscalPrinterConst.CMD_FAILURE;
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
