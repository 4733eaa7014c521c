package com.lorlarix.printf;

import java.io.IOException;

import jpos.events.StatusUpdateEvent;

final class ReadThread implements Runnable {
		
		private boolean done;
		
		private RCHFiscalPrinter printer;
		
		public ReadThread(RCHFiscalPrinter pri){
			
			this.printer = pri;
			done = false;
			Thread it = new Thread(this, "Thread lettura");   // Crea un nuovo Thread.
	        it.start();

		}
		@Override
		public final void run(){
		
			if(this.printer.j == 1){
				do{
					try{
						this.printer.response = this.printer.d.a(false);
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
					}
					catch(IOException ex){}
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
