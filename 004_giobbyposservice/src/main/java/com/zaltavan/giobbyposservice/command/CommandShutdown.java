/*
 * Command that terminates the whole JVM with exit status 0 when run without a printer; running it
 * against a printer driver always throws ILLEGAL_EXECUTION.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;
import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandShutdown extends AbstractCommand {

    @Override
    public void execute() {
        System.exit(0);
    }
    
    @Override
    public void execute(IPrinterDriver printer) throws PosException {
        throw new PosException(PosMessage.ILLEGAL_EXECUTION);
    }
}
