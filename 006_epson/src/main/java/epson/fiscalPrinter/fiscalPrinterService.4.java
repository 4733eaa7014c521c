package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService extends DeviceService implements
		FiscalPrinterService111 {
	
		private int powerNotify=JposConst.JPOS_PN_DISABLED;
		private int powerState;
		private int printerState;
		private boolean capSubtotal;
		private boolean capCheckTotal;
		private boolean capAdditionalLines;

		private boolean capSlpFiscalDocument;
	    private boolean capSlpPresent;
	    private boolean capSlpEmptySensor;
	    private boolean capSlpFullSlip;
	    private boolean capSlpNearEndSensor;
	    private boolean capPredefinedPaymentLines;
	   	
		private int ZDayTotal = 0;
		private int fixedPaymentLine = 1;
		private int slipSelection;
		private int fiscalReceiptType;
		private String preLine;
		private String postLine;

		private String cashPOSID = "xxx";
	
		private int numVatRates;
	    
		private boolean readerStatus;
	
		private boolean pollStatus=true;
		private int journalPrinterStatus = 0;
		private int receiptPrinterStatus = 0;
			    
	    
		private Vector asyncObjectVector = null;
	    
	    public  epsonCashUtil _cDU;
	    
	    private Vector eventsStatusUpdateQueue=null;
	    private Vector eventErrorQueue=null;
	    private Vector outputCompleteEventQueue=null;
	    
	    // Thread che monitorizza gli eventi
	    private eventsStateUpdateHandler eSU;
	    
	    private int powerPrinterStatus=0;
	
		/**
		 * Returns 1 when a line was handled, 0 on an empty response and -1 on a file error or
		 * short response. Mode 0 creates the folders and opens both output files; any other mode
		 * is forced to 1 and writes to the streams already opened.
		 */
		private int memoEJFile( String dirName, 
									   String lastZ, 
									   int ejMode) {
	    	int codeResponse=1;	
			String strResponse="";
			String strPath="";
	    	String serialNum="";
	    	String dateTime="";
			byte[] newBytes = null;
			
			if (ejMode==0) {
				if (dirName == null) dirName="";
				if (!dirName.equals("")){            	
					try {
						dirName=dirName+"\\";
						File dirFile=new File(dirName);
						if (!dirFile.exists()) dirFile.mkdirs();
					} catch (Exception e) {
						dirName=""; 
					}
				} else {dirName=""; }
				if (lastZ == null) lastZ="";
				if (!lastZ.equals("")){            	
					try {
						// Files go under dirName\lastZ\; if a folder cannot be made, the files go
						// to the level above it.
						strPath=dirName+lastZ + "\\";
						File dir2File=new File(strPath);
						if (!dir2File.exists()) dir2File.mkdirs();
					} catch (Exception e) {
		    	    	strPath=dirName;
					}
				} else {strPath=dirName;}
				try {
					String[] dati={""};
					int[] val = new int[1];
					dati[0]="";
					getData(9,val,dati); // Numero seriale della stampante fiscale 
					serialNum=dati[0];
				} catch (JposException ex) { serialNum="0000000000"; }
				try {
					String[] dati={""};
					String resp = "";
					getDate(dati);
					resp=dati[0];
					if (resp.length() >= 8) {
						// Reorders the date string: for example, "12345678" gives "78" + "34" +
						// "12" = "783412".
						dateTime=resp.substring(6,8) + resp.substring(2,4) + resp.substring(0,2);
					} else { dateTime="000000"; }
				} catch (JposException ex) { dateTime="000000"; }
													
				//Memorizzazione su file EJ
	    		String fileNameEJ="";
				// Name is path + fiscalLogo + serial + lastZ + date + "_a.txt". Both files are
				// opened in append mode, so reopening on the same day adds to them.
				fileNameEJ=strPath + fiscalLogo + serialNum + lastZ + dateTime + "_a.txt";
			   	try {
			   		File ejFile=new File(fileNameEJ);
			   		ejFile.exists();
			   		memoEj = new FileOutputStream(fileNameEJ,true);
			   		memoEj.flush();
			   	} catch (Exception e){
			   		codeResponse=-1;
					return codeResponse;
			   	}
	    		String fileNameSHA="";
				fileNameSHA=strPath + fiscalLogo + serialNum + lastZ + dateTime + "_b.txt";
			   	try {
			   		File shaFile=new File(fileNameSHA);
			   		shaFile.exists();
			   		memoSha = new FileOutputStream(fileNameSHA,true);
			   		memoSha.flush();
			   	} catch (Exception e){
			   		codeResponse=-1;
					return codeResponse;
			   	}
			} else { ejMode=1; }
			newBytes = new byte[lastZ.length()];
			newBytes=changeCodePage(trueCodePage,lastZ);

			// Holds the 40 bytes taken from offsets 17..56 of the raw response plus CR LF at 40
			// and 41, so each written line is exactly 42 bytes.
			byte[] bLine = new byte[42];
			try {
				byte[] test = epsonCashUtil.GetEJData(newBytes,ejMode);
				if (test.length >= 56) {
					int n1=0;
					for (int n2=17;n2<57;n2++) {
						bLine[n1] = test[n2];
						n1++;
					}
				}
				// On failure strResponse becomes "err", whose length of 3 leads to the -1 result
				// below.
				strResponse=new String (test,trueCodePage);
			} catch (Exception e) {strResponse="err";}									

			// An empty response means there is nothing more to read: it returns 0 and clears bSha
			// so the next lines go to the _a file again.
			if (strResponse.equals("")) {
				codeResponse=0;
				bSha=false;
			}					
			else if (strResponse.length() >= 56) {
				codeResponse=1;	
		    	// Field 14..16 equal to "20" sends the line to the _b file and sets bSha; after
		    	// that, other lines are dropped rather than written to the _a file until an empty
		    	// response clears bSha.
		    	if (strResponse.substring(14,16).equals("20")) {
				   	try {
				   		strResponse=strResponse.substring(17,57)+"\r\n";
				   		bLine[40]=13;
				   		bLine[41]=10;
				   		memoSha.write(bLine);
				   		memoSha.flush();
				   		bSha=true;
				   	} catch (Exception e){
				   		codeResponse=-1;
						return codeResponse;
				   	}	    				

				} else {
					if (!bSha) {
					   	try {
					   		strResponse=strResponse.substring(17,57)+"\r\n";
					   		bLine[40]=13;
					   		bLine[41]=10;
					   		memoEj.write(bLine);
					   		memoEj.flush();
					   		bSha=false;
					   	} catch (Exception e){
					   		codeResponse=-1;
							return codeResponse;
					   	}
					}
				}
		   	} else {codeResponse=-1;}

			return (codeResponse);
	    }
	    
		private String debugfilename="";
		private String debugCfilename="";
		String debugfilelength="0";
		long ldebuglength=0;
		private String trueCodePage="";
		private boolean rawIoEnabled=false;
		private String fpCountryCode="";
		private String ejFileName="";
		private String fiscalLogo="";
		protected FileOutputStream memoEj = null;
		protected FileOutputStream memoSha = null;
		protected boolean bSha=false;
		private String trailerFileName="";
		private boolean printQuantityIfOne=false;

		
		public void open(String deviceName, EventCallbacks callbacks)
				throws JposException {
			super.open(deviceName, callbacks);
	
			Boolean b = null;
			eventCallbacks=callbacks;
	        
			asyncObjectVector = new Vector();        	
		
			eventErrorQueue = new Vector();
			outputCompleteEventQueue = new Vector();
			_cDU = new epsonCashUtil();
			defineDefaultValue();
	        
			try {
				// Read first because changeCodePage below uses it to encode the debug file name.
				trueCodePage = ((String)jposEntry.getPropertyValue("printerCodePage"));
				if (trueCodePage==null || trueCodePage.equals("")) trueCodePage="Cp437";
			} catch (Exception e){}
			try {
				debugfilelength = ((String)jposEntry.getPropertyValue("debugFileLength"));
				if (debugfilelength==null) debugfilelength="0";
				ldebuglength=Long.parseLong(debugfilelength);
			} catch (Exception js)  {ldebuglength=0;}
			
			try {
				debugCfilename = ((String)jposEntry.getPropertyValue("debugCFileName"));
				if (debugCfilename==null) debugCfilename="";
				int resp=-1;
				byte[] newBytes = new byte[debugCfilename.length()];
				newBytes=changeCodePage(trueCodePage, debugCfilename);
				resp=epsonCashUtil.SetDebugFileName(newBytes,ldebuglength);
			} catch (Exception e){}		        
			try {
				debugfilename = ((String)jposEntry.getPropertyValue("debugFileName"));
				if (debugfilename==null) debugfilename="";
			} catch (Exception e){}
			try {
				fpCountryCode = ((String)jposEntry.getPropertyValue("countryCode"));
				if (fpCountryCode==null || fpCountryCode.equals("")) fpCountryCode="01";
				ejFileName = ((String)jposEntry.getPropertyValue("ejFileName"));
				if (ejFileName==null || ejFileName.equals("")) ejFileName="";
				fiscalLogo = ((String)jposEntry.getPropertyValue("fiscalLogo"));	
				if (fiscalLogo==null || fiscalLogo.equals("")) fiscalLogo="XXX";
			} catch (Exception e){}
			try { 
				trailerFileName = ((String)jposEntry.getPropertyValue("trailerFileName"));
				if (trailerFileName==null || trailerFileName=="") trailerFileName="";
			} catch (Exception e){}
			
			try { 
				b = (Boolean) jposEntry.getPropertyValue("printQuantityIfOne");
				printQuantityIfOne=b.booleanValue();
			} catch (Exception js) { printQuantityIfOne=false; }
			// Pads or cuts cashPOSID to exactly 3 characters: "7" gives "007", "12" gives "012",
			// "1234" gives "123", and "" gives "xxx".
			try {
				cashPOSID = ((String)jposEntry.getPropertyValue("cashPOSID"));
				int lenP=0;
				try {
					lenP=cashPOSID.length();
					if (lenP > 3) {
						cashPOSID=cashPOSID.substring(0,3);
					} else if (lenP < 3) {
						if (lenP == 2) {
							cashPOSID="0"+cashPOSID; 
						} else if (lenP == 1) {
							cashPOSID="00"+cashPOSID;
						} else {
							cashPOSID="xxx";
						}
					}
				} catch (Exception e) {cashPOSID="xxx";}

				// A missing or non-Boolean entry from here on throws and skips the remaining reads
				// in this block, so those flags keep their previous values.
				b = (Boolean) jposEntry.getPropertyValue("ZDayTotal");
				ZDayTotal=0;
				if (b.booleanValue()) ZDayTotal=1;
	            	
				b = (Boolean) jposEntry.getPropertyValue("FixedPaymentLine");
				capPredefinedPaymentLines=b.booleanValue();
				fixedPaymentLine=0;
				if (capPredefinedPaymentLines) fixedPaymentLine=1;
				
				b = (Boolean) jposEntry.getPropertyValue("pollStatus");
				pollStatus=b.booleanValue();
				
				b = (Boolean) jposEntry.getPropertyValue("CapAdditionalLines");
				capAdditionalLines=b.booleanValue();
				
				b = (Boolean) jposEntry.getPropertyValue("CapSubtotal");
				capSubtotal=b.booleanValue();
				// Check total support always follows the subtotal setting.
				capCheckTotal=capSubtotal;
			} catch (Exception e){}

			mydebug("Jpos method called: open(), arguments: "+deviceName+","+callbacks);
			readerStatus=false;
			
			state=JposConst.JPOS_S_IDLE;
		    journalPrinterStatus=1001;
		    // Country "01" uses 4 VAT rates; every other country code uses 9.
		    if (fpCountryCode.equals("01")) {
		    	numVatRates=4;
		    } else {
		    	numVatRates=9;
		    }
		}

		public void claim(int timeout) throws JposException {
			mydebug("Jpos method called: claim(), arguments: "+timeout);
			claimed=true;
			slipSelection = 1;
		}
		
		/**
		 * Same protocol as directIO, but it does not check deviceEnabled, and the text reply
		 * replaces textarr[0].
		 */
		public void directIONET(int command,
				   				int[] values,
				   				Object payload) throws JposException {
			if (command==0) { 
				String header = String.valueOf(values[0]);
				String[] textarr;
				textarr = (String[]) payload;
				if (values[0] == 1099) {
					rawIoEnabled=true;
				}
				String strResponse =epsonCashUtil.Direct_IO(header,textarr[0]);
				if (strResponse.length() < 4) {
					throw new JposException(JposConst.JPOS_E_FAILURE);
				}
				String s=strResponse.substring(0, 4);
				values[0] = Integer.parseInt(s);
				String ss=strResponse.substring(4);
		        textarr[0] = ss;
			} else { 
				byte[] data;
				try {
					data = (byte[]) payload;
				} catch (Exception ex) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				int codeResponse=epsonCashUtil.Raw_IO(command,data);
				if (codeResponse < 0) {
					throw new JposException(JposConst.JPOS_E_FAILURE);
				}
				rawIoEnabled=false;
				getCurrentFiscalRecNum();
			}
				  
		}
	          
		public void directIO(int command,
				  int[] values,
				  Object payload) throws JposException {
			mydebug("Jpos method called: directIO(), arguments: "+command+","+values[0]);
			
			
			if (deviceEnabled) {
				if (command==0) { 
	         String  header=String.valueOf(values[0]);
	         StringBuffer text;
	         text = (StringBuffer) payload;
			   // Header 1099 marks raw I/O as active; a later raw command clears the mark.
			   if (values[0] == 1099) {
			   	rawIoEnabled=true;
			   }
					String strResponse =epsonCashUtil.Direct_IO(header,text.toString());
					if (strResponse.length() < 4) {
						mydebug("Jpos Exception: JPOS_E_FAILURE");
						throw new JposException(JposConst.JPOS_E_FAILURE);
					}
					// The first 4 characters of the reply are a numeric status returned in
					// values[0]. The rest is inserted at the front of the caller's buffer, ahead
					// of any text already in it.
					String s=strResponse.substring(0, 4);
					values[0] = Integer.parseInt(s);
					String ss=strResponse.substring(4);
	         text.insert(0,ss);
			   } else { 
	     	byte[] data;
					try {
						data = (byte[]) payload;
					} catch (Exception ex) {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
					// Any command other than 0 needs a byte[] payload, and it refreshes the
					// receipt number once it succeeds.
					int codeResponse=epsonCashUtil.Raw_IO(command,data);
					if (codeResponse < 0) {
						mydebug("Jpos Exception: JPOS_E_FAILURE");
						throw new JposException(JposConst.JPOS_E_FAILURE);
					}
			  rawIoEnabled=false;
		      getCurrentFiscalRecNum();
			   }
				return;
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}

		public void checkHealth(int level) throws JposException {
			mydebug("Jpos method called: chackHealth(), arguments: "+level);
			
			if (deviceEnabled) {
				resetErrorLevel();
				int	codeResponse=epsonCashUtil.CheckPrinterHealth(level);
				// Negative results with a magnitude above 10 are reported as extended errors: -12
				// gives E_EXTENDED with the mapped code, while -5 gives the mapped code itself.
				if (codeResponse < 0) {
					int typeError=getCodeError(codeResponse);
					int cRes=-codeResponse;
					if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					} else {
						mydebug("Jpos Exception: "+typeError);
						throw new JposException(typeError);
					}
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		
		public void setDeviceEnabled(boolean enabled) throws JposException {
			mydebug("Jpos method called: setDeviceEnabled(), arguments: "+enabled);
			
			if (claimed) {
				int codeResponse=-1;
				// Initialization runs only on a false-to-true change; enabling an already enabled
				// device skips straight to the refresh below.
				if (enabled && !deviceEnabled) {				    
					eventsStatusUpdateQueue.clear();
					codeResponse=fiscalPrinterInit();
					if (codeResponse < 0) {
						// An init result of -2 becomes extended code 201; any other failure
						// becomes NOSERVICE.
						if (codeResponse == -2) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
							throw new JposException(JposConst.JPOS_E_EXTENDED, 201);
						} else {
							// powerPrinterStatus keeps repeated init failures from queuing the
							// same power-off event twice.
							if (powerNotify==JposConst.JPOS_PN_ENABLED 
								&& !(powerPrinterStatus==JposConst.JPOS_SUE_POWER_OFF_OFFLINE)) {
		 						StatusUpdateEvent sue = new StatusUpdateEvent(this,JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
		 						powerPrinterStatus=JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
		 						eventsStatusUpdateQueue.add(sue);
		 						mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
							}
							mydebug("Jpos Exception: JPOS_E_NOSERVICE");
							throw new JposException(JposConst.JPOS_E_NOSERVICE);
						}
					}
					printerState=getInitialPrinterState();
					codeResponse=epsonCashUtil.GetJournalState();
					journalPrinterStatus=decodeJrnResponse(codeResponse);
					codeResponse=epsonCashUtil.GetReceiptState();
					receiptPrinterStatus=decodeRecResponse(codeResponse);
					// The monitor thread starts only after the printer, journal and receipt states
					// have been read, and it polls only if pollStatus is set.
					eSU = new eventsStateUpdateHandler(this);
					readerStatus=pollStatus;
					eSU.start();					
				}
				deviceEnabled=enabled;
				if (!deviceEnabled) {
					epsonCashUtil.ClosePrinterDriver();
					powerState=JposConst.JPOS_PS_UNKNOWN;
					readerStatus=false;
				} else {
	        	    String strresp="";
	        	    String  model="";
	        	    int len=0;
	        	    strresp=epsonCashUtil.GetPrinterInformation();
	        	     try {
	        	         len=strresp.length();
	        	     } catch (Exception e) {len=0;}
	        	     // An empty information string leaves the slip capabilities as they were;
	        	     // model "03" enables all of them, any other model disables them.
	        	     if (len > 0) { 
	        	         try {
	        	        	 model=strresp.substring(0,2);
	        	         } catch (Exception e){model="";}        	         
	        	         if (model.equals("03")) {
	        	        	 capSlpFiscalDocument=true;
	        	        	 capSlpPresent=true;
	        	        	 capSlpEmptySensor=true;
	        	        	 capSlpFullSlip=true;
	        	        	 capSlpNearEndSensor=true;
	        	         } else {
	        	        	 capSlpFiscalDocument=false;
	        	        	 capSlpPresent=false;
	        	        	 capSlpEmptySensor=false;
	        	        	 capSlpFullSlip=false;
	        	        	 capSlpNearEndSensor=false;
	        	         }
	        	     }
	        	
					// For country "03", EJ download state 4 opens the EJ files; if that fails,
					// enabling throws extended code 206 after deviceEnabled is already true.
					if (fpCountryCode.equals("03")) {
						int resp=-1;
						resp=epsonCashUtil.GetEJDownloadState();
						if (resp==4){
							int response=-1;
							response=memoEJFileEnabled();
							if (response < 0) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
								throw new JposException(JposConst.JPOS_E_EXTENDED, 206);
							}
						}
					}
					getCurrentFiscalRecNum();
				}				
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}

		public String getCheckHealthText() throws JposException {
			mydebug("Jpos method called: getCheckHealthText()");
			
			String	retValue = "";
			if (deviceEnabled) {
				retValue=epsonCashUtil.GetCheckPrinterHealthText();
				return retValue;
			} else {
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);			
			}
		}

		public void close() throws JposException {
			mydebug("Jpos method called: close()");
			// Closing a claimed device also releases and disables it.
			if (claimed)  release();
			state=JposConst.JPOS_S_CLOSED;
		}

		public void release() throws JposException {
			mydebug("Jpos method called: release()");
			if (claimed) {
				readerStatus=false;
				// Disable before clearing claimed, because setDeviceEnabled throws ILLEGAL when
				// the device is not claimed.
				if (deviceEnabled) { setDeviceEnabled(false); }
				claimed=false;
		    }
		}
		
		public void beginFiscalDocument(int param) throws JposException {
			mydebug("Jpos method called: beginFiscalDocument(), arguments: "+param);
			
			if (deviceEnabled) { 
				// Allowed only from state 1; on success the state moves to 5, otherwise it stays
				// 1.
				if (printerState== 1) {	///// MONITOR
					resetErrorLevel();					
					long lparam;
					try {
						lparam=(long)param;
					} catch (Exception e){lparam=0;}
					int codeResponse=epsonCashUtil.BeginFiscalDocument(lparam, 0);
					if (codeResponse < 0) {
						int typeError=getCodeError(codeResponse);
						int cRes=-codeResponse;
						if (cRes > 10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					} else {
						printerState = 5;	///// DOCUMENT
						return;
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);			
			}
		}
				
		public void beginFiscalReceipt(boolean param) throws JposException {
			mydebug("Jpos method called: beginFiscalReceipt(), arguments: "+param);
			
			if (deviceEnabled) { 
				if (printerState== 1) {	///// MONITOR
					rawIoEnabled=false;
					// refund receipt
					if (fiscalReceiptType == 7) {
						resetErrorLevel();
						String strReso="PRATICA DI RESO";
						byte[] newBytes = new byte[strReso.length()];
						newBytes=changeCodePage(trueCodePage, strReso);
						int codeResponse=epsonCashUtil.SetAdditionalHeader(newBytes);
						if (codeResponse < 0) {
							int typeError=getCodeError(codeResponse);
							int cRes=-codeResponse;
							if (cRes > 10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
							} else {
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
					}

					int header=0;
					if (param) header=1;
					resetErrorLevel();					
					int codeResponse=epsonCashUtil.BeginFiscalRec(header);
					// Pre and post lines are cleared even when starting the receipt fails.
					preLine="";
					postLine="";
					if (codeResponse < 0) {
						int typeError=getCodeError(codeResponse);
						int cRes=-codeResponse;
						if (cRes > 10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					} else {
						printerState = 2;	///// RECEIPT
						// The receipt number is not refreshed for type 7 receipts.
						if (fiscalReceiptType != 7) getCurrentFiscalRecNum();
						return;
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED, 207);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);			
			}
		}

		/**
		 * Fixed output is not supported; this always throws ILLEGAL.
		 */
		public void beginFixedOutput(int param, int param1) throws JposException {
			mydebug("Jpos method called: beginFixedOutput(), arguments: "+param+","+param1);
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);			
		}

		
}
