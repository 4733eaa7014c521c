/*
 * Reads one printer response on a dedicated thread and stores it in printer.response. The
 * constructor records the thread in printer.lettura before starting it. When printer.j is 1, the
 * read is retried until it succeeds or ten counted IOExceptions occur, and the last of these is
 * kept in printer.erroreLettura. Otherwise it reads exactly once. When a read returns
 * dataAnswerType 1, a StatusUpdateEvent may fire depending on printer.k, and printer.b is then set
 * to 1.
 */
package com.lorlarix.printf;

import java.io.IOException;
import java.net.SocketTimeoutException;

import jpos.events.StatusUpdateEvent;

final class ReadThread implements Runnable {
		
		private boolean done;
		
		private RCHFiscalPrinter printer;
		
		public ReadThread(RCHFiscalPrinter pri){
			
			this.printer = pri;
			done = false;
			Thread it = new Thread(this, "Thread lettura");   // Crea un nuovo Thread.
			pri.lettura = it;
	        it.start();

		}
		@Override
		public final void run(){
		
			if(this.printer.j == 1){
				int tentativi = 0;
				do{
					try{
						this.printer.response = this.printer.d.a(false);
						done = true;
					
						if(this.printer.response.dataAnswerType == 1){
							switch(this.printer.k){
							// 0xC9 gives status 12 and 0xCB gives status 26; any other value fires
							// nothing. These are the cmdResult values checkResponse sets for error
							// families 'C' and 'P'.
							case 0xC9:
								this.printer.e.fireStatusUpdateEvent(new StatusUpdateEvent(this, 12));
								break;
							case 0xCB:
								this.printer.e.fireStatusUpdateEvent(new StatusUpdateEvent(this, 26));
								break;
							}
						
							RCHFiscalPrinter.access$200(this.printer, 0);
							this.printer.b = 1;
						}
					}
					catch(IOException ex){
						// a carta esaurita o coperchio aperto il seguito arriva quando l'operatore
						// interviene: i timeout non si contano
						boolean attesaOperatore = ex instanceof SocketTimeoutException
								&& (this.printer.b == 3 || this.printer.b == 2);
						// Timeouts while printer.b is 2 or 3 are not counted, so the loop can wait
						// indefinitely there. Any other IOException counts: on the tenth,
						// tentativi reaches 10 and the loop ends with response unchanged.
						if(!attesaOperatore && ++tentativi >= 10){
							ex.printStackTrace();
							this.printer.erroreLettura = ex;
							done = true;
						}
					}
				}while(!done);
			}else{
				do{
					this.printer.response = this.printer.c.readResponse();
					done = true;
					
					if(this.printer.response.dataAnswerType == 1){
						switch(this.printer.k){
						case 0xC9:
							this.printer.e.fireStatusUpdateEvent(new StatusUpdateEvent(this, 12));
							break;
						case 0xCB:
							this.printer.e.fireStatusUpdateEvent(new StatusUpdateEvent(this, 26));
							break;
						}
					
						RCHFiscalPrinter.access$200(this.printer, 0);
						this.printer.b = 1;
					}
				}while(!done);
			}
		}
	}
