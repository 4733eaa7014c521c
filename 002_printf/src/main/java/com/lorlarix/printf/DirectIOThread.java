/*
 * Runs one direct-I/O command on its own thread. The constructor stores the printer, event id,
 * values and command, then starts the thread at once, so run works alongside the caller. run locks
 * the printer object, so it runs one at a time with any other code that also locks that printer.
 * It composes, logs and sends the command, then fires a DirectIOEvent carrying the response
 * payload, or the frame string when the payload is null. A JposException instead fires an
 * ErrorEvent with JPOS_ER_CLEAR.
 */
package com.lorlarix.printf;

import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;

final class DirectIOThread implements Runnable {
		private int eventId;
		private int[] values;
		private Object command;
		private RCHFiscalPrinter printer;
		
		public DirectIOThread(RCHFiscalPrinter po_printer, int pi_eventId, int[] pa_values, Object ps_command){
			this.printer = po_printer;
			this.command = ps_command;
			this.eventId = pi_eventId;
			this.values = pa_values;
			// All fields are assigned before start, so run sees them even though it may begin
			// before the constructor returns.
			Thread t = new Thread(this, "Thread figlio");   // Crea un nuovo Thread.
	        t.start();
		}
		
		@Override
		public final void run() {
			synchronized (this.printer) {
			String cmdToPrinter = RCHFiscalPrinter.composeCmd(this.command.toString(), this.printer.a());
			this.printer.a.doLog(cmdToPrinter);
			try {
				this.printer.sendCommand(cmdToPrinter);
				if(this.printer.e != null){
					
					if(this.printer.response.payload != null){
						// values[0] becomes the event's numeric data, so values must hold at least
						// one element.
						DirectIOEvent data = new DirectIOEvent(this, this.eventId, this.values[0], this.printer.response.payload);
						this.printer.e.fireDirectIOEvent(data);
					}else{
						DirectIOEvent data = new DirectIOEvent(this, this.eventId, this.values[0], this.printer.response.frameString);
						this.printer.e.fireDirectIOEvent(data);
					}
				} else System.out.println("DirectIOEvent not fired: eventCallback null");
			} catch (JposException e) {
				e.printStackTrace();
				if(this.printer.e != null) this.printer.e.fireErrorEvent(new ErrorEvent(this, e.getErrorCode(), e.getErrorCodeExtended(), JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_CLEAR));
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		}
	}
