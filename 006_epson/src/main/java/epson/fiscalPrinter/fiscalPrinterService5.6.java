/*
 * Answers the JavaPOS fiscal printer service's property and query getters, taking live values from
 * static calls on epsonCashUtil5. Capability and configuration getters just return fields. Most
 * status getters first require deviceEnabled (inherited from DeviceService), call resetErrorLevel,
 * query the printer, and turn a non-negative status code into a boolean or a value. Every negative
 * code goes through one pattern: getCodeError turns the code into an error value, codes below -10
 * raise JPOS_E_EXTENDED with that value as the extended code, and the others raise it directly.
 * getData chooses its query by the param number and writes the answer into strValues[0].
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil5;
import java.text.DecimalFormat;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService5 extends DeviceService implements FiscalPrinterService111
{
   /**
    * Sensor flags gate the status getters: when a flag is false, the matching getter returns false
    * without querying the printer.
    */
   private    boolean capJrnEmptySensor; 
   private    boolean capJrnNearEndSensor; 
   private    boolean capPredefinedPaymentLines; 
   private    boolean capRecEmptySensor; 
   private    boolean capRecNearEndSensor; 
   private    boolean capRemainingFiscalMemory; 
   private    boolean capReservedWord; 
   private    boolean capSetHeader; 
   private    boolean capSetPOSID; 
   private    boolean capSetStoreFiscalID; 
   private    boolean capSetTrailer; 
   private    boolean capSetVatTable; 
   private    boolean capSlpEmptySensor; 
   /**
    * Decides whether getData cases 18 and 19 query the printer at all; when it is false those
    * cases fall to the error path.
    */
   private    boolean capSlpFiscalDocument; 
   private    boolean capSlpFullSlip; 
   private    boolean capSlpNearEndSensor; 
   private    boolean capSlpPresent; 
   private    boolean capSlpValidation; 
   private    boolean capSubAmountAdjustment; 
   private    boolean capSubPercentAdjustment; 
   private    boolean capSubtotal; 
   private    boolean capTrainingMode; 
   private    boolean capValidateJournal; 
   private    boolean capXReport; 
   private    boolean checkTotal; 
   private    int countryCode; 
   private    boolean duplicateReceipt; 
   private    boolean flagWhenIdle; 
   private    int numVatRates; 
   private    boolean slpEmpty; 
   
   /**
    * Compared with the FPTR_PS_FISCAL_RECEIPT states in getData, so cases 1 and 5 answer only
    * while the state is one of those receipt states.
    */
   private    int printerState;
   private    int errorState;
   private    int slipSelection;
   private    int powerState;
   /**
    * While this equals JPOS_EL_NONE, getErrorStation and getErrorString refuse with JPOS_E_ILLEGAL
    * instead of returning errorStation or errorString.
    */
   private    int errorLevel;
   private    int errorStation;
   private    String errorString;
   private    int numHeaderLines;
   private    int messageLength;
   private    int errorOutID;
   private    int descriptionLength; 
   private    int numTrailerLines; 
   private    int outputID; 
   private    int powerNotify = JposConst.JPOS_PN_DISABLED; 
   private    int quantityDecimalPlace; 
   private    int quantityLength; 
   private    String reservedWord; 
   private    String predefinedPaymentLines;
   
   /**
    * Four-digit text that getData case 20 parses and reports less one. It is read only while
    * isFiscalRecNumOk is true.
    */
   private    String fiscalRecNumber = "0000";
   private    boolean     isFiscalRecNumOk = false;
   
   public boolean  getCapReservedWord() throws JposException
   {
	  mydebug("Jpos method called: getCapReservedWord()");
      return capReservedWord; 
   }

   public boolean  getCapSetHeader() throws JposException
   {
	  mydebug("Jpos method called: getCapSetHeader()");
      return capSetHeader;
   }

   public boolean  getCapSetPOSID() throws JposException
   {
	  mydebug("Jpos method called: getCapSetPOSID()");
      return capSetPOSID; // FiscalPrinterService
   }

   public boolean  getCapSetStoreFiscalID() throws JposException
   {
	  mydebug("Jpos method called: getCapSetStoreFiscalID()");
      return capSetStoreFiscalID; 
   }

   public boolean  getCapSetTrailer() throws JposException
   {
	  mydebug("Jpos method called: getCapSetTrailer()");
      return capSetTrailer; 
   }

   public boolean  getCapSetVatTable() throws JposException
   {
	  mydebug("Jpos method called: getCapSetVatTable()");
      return capSetVatTable; 
   }

   public boolean  getCapSlpEmptySensor() throws JposException
   {
	  mydebug("Jpos method called: getCapSlpEmptySensor()");
      return capSlpEmptySensor; 
   }

   public boolean  getCapSlpFiscalDocument() throws JposException
   {
	  mydebug("Jpos method called: getCapSlpFiscalDocument()");
      return capSlpFiscalDocument; 
   }

   public boolean  getCapSlpFullSlip() throws JposException
   {
	  mydebug("Jpos method called: getCapSlpFullSlip()");
      return capSlpFullSlip; 
   }

   public boolean  getCapSlpNearEndSensor() throws JposException
   {
	  mydebug("Jpos method called: getCapSlpNearEndSensor()");
      return capSlpNearEndSensor; 
   }

   public boolean  getCapSlpPresent() throws JposException
   {
	  mydebug("Jpos method called: getCapSlpPresent()");
      return capSlpPresent; 
   }

   public boolean  getCapSlpValidation() throws JposException
   {
	  mydebug("Jpos method called: getCapSlpValidation()");
      return capSlpValidation; 
   }

   public boolean  getCapSubAmountAdjustment() throws JposException
   {
	  mydebug("Jpos method called: getCapSubAmountAdjustment()");
      return capSubAmountAdjustment;  
   }

   public boolean  getCapSubPercentAdjustment() throws JposException
   {
	  mydebug("Jpos method called: getCapSubPercentAdjustment()");
      return capSubPercentAdjustment; 
   }

   public boolean  getCapSubtotal() throws JposException
   {
	  mydebug("Jpos method called: getCapSubtotal()");
      return capSubtotal; 
   }

   public boolean  getCapTrainingMode() throws JposException
   {
	  mydebug("Jpos method called: getCapTrainingMode()");
      return capTrainingMode;
   }

   public boolean  getCapValidateJournal() throws JposException
   {
	  mydebug("Jpos method called: getCapValidateJournal()");
      return capValidateJournal; 
   }

   public boolean  getCapXReport() throws JposException
   {
	  mydebug("Jpos method called: getCapXReport()");
      return capXReport; 
   }

   public boolean  getCheckTotal() throws JposException
   {
	  mydebug("Jpos method called: getCheckTotal()");
      return checkTotal; 
   }

   public int  getCountryCode() throws JposException
   {
      mydebug("Jpos method called: getCountryCode()");
      return countryCode;
   }

   /**
    * Returns false when the device is disabled instead of throwing. When enabled, a
    * GetPrinterState result of exactly 0 means an open cover, and any other value, negative
    * included, means closed.
    */
   public boolean  getCoverOpen() throws JposException // FiscalPrinterService
   {
	   mydebug("Jpos method called: getCoverOpen()");
	   boolean coverOpen = false;
	   if (deviceEnabled){
		   resetErrorLevel();
		   int codeResponse = epsonCashUtil5.GetPrinterState();
		   if (codeResponse == 0)
			   coverOpen = true;
	   } 
	   return coverOpen;
   }

   /**
    * values needs at least one element, because the debug line reads values[0] before anything
    * else. strValues needs one slot, because every successful case writes its answer to
    * strValues[0].
    */
   public void  getData(int param, int[] values, String[] strValues) throws JposException  
   {
       mydebug("Jpos method called: getData(), arguments: " +param  + "," + values[0]);
       if (this.deviceEnabled){
	 		String S   = "";
	 	  	// Starts at -1 and becomes 1 only when a case produces its answer. An unknown param
	 	  	// such as 11, a printer state or capability that blocks a case, or an empty reply all
	 	  	// leave -1 and reach the error path below.
	 	  	int codeResponse = -1;
    	   
	   		switch (param){
	   		   case 1:
			   		  // The current total is only asked for during a fiscal receipt, including its
			   		  // total and ending states; in any other state the call fails with code -1.
			   		  if (	( this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT      ) ||
					        ( this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING) ||
					        ( this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL)) {
				          S = epsonCashUtil5.GetCurrentTotal();
				          if (!S.equals("")){
				        	  strValues[0] = S;
				        	  codeResponse = 1;
				          }
			          }
			          break;
	   		   case 2:
		          	S = epsonCashUtil5.GetDailyTotal();
		          	if (!S.equals("")){
			        	  strValues[0] = S;
			        	  codeResponse = 1;
			          }
                  break;
	   		   case 3:
		          S = epsonCashUtil5.GetFiscalRecNumber();		          
		          if (!S.equals("")){
		        	  strValues[0] = S;
		        	  codeResponse = 1;
		          }
                  break;
	   		   case 4:
	            	S = epsonCashUtil5.GetRefundTotal();
	            	if (!S.equals("")){
		        	  strValues[0] = S;
		        	  codeResponse = 1;
		            }
                  break;
	   		   case 5:
	                 // Unlike case 1, the ending state is not accepted here, so the unpaid amount
	                 // is only queried in the receipt and total states.
	                 if (   ( this.printerState ==  FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ) || 
	                		( this.printerState ==  FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL) ) {
	                	 S = epsonCashUtil5.GetNotPaidAmount();
	                	 if (!S.equals("")){
	  		        	  strValues[0] = S;
	  		        	  codeResponse = 1;
				          }
			          }	         
			          break;
	   		   case 6:
	            	S = epsonCashUtil5.GetFiscalRecVoidNumber();
	            	if (!S.equals("")){
		        	  strValues[0] = S;
		        	  codeResponse = 1;
		            }
	   			  break;
	   		   case 7:
	            	S = epsonCashUtil5.GetZreportNumber();
	            	if (!S.equals("")){
		        	  strValues[0] = S;
		        	  codeResponse = 1;
		            }
	   			  break;
	   		   case 8:
	            	S = epsonCashUtil5.GetGrandTotal();
	            	if (!S.equals("")){
		        	  strValues[0] = S;
		        	  codeResponse = 1;
		            }
	   			  break;
	   		   case 9:
	   			  	S = epsonCashUtil5.GetFiscal_ID();
	   			  	if (!S.equals("")){
		        	  strValues[0] = S;
		        	  codeResponse = 1;
		            }
	   			  break;
	   		   case 10:
	   			  	S = epsonCashUtil5.GetFirmware();
	   			  	// A length test is used here, but like the other cases it accepts any
	   			  	// non-empty reply.
	   			  	if (S.length() > 0) { 
		        	  strValues[0] = S;
		        	  codeResponse = 1;
		              }
	   			  break;
	   		   case 18:
		        	// Slip fiscal-document counters need capSlpFiscalDocument; without it cases 18
		        	// and 19 fail with code -1.
		        	if (capSlpFiscalDocument){
		        		S = epsonCashUtil5.GetFiscalDocNumber();	
			        	if (!S.equals("")){
			        	   strValues[0] = S;
			        	   codeResponse = 1;
			            }
			        }
	   			    break;
	   		   case 19:
		        	if (capSlpFiscalDocument){
		        		S = epsonCashUtil5.GetFiscalDocVoidNumber();	
			        	if (!S.equals("")){
			        	  strValues[0] = S;
			        	  codeResponse = 1;
			            }
			        }
	   			    break; 
	   		   case 20:
	   			     if (isFiscalRecNumOk) {
	   			    	 // the stored number is the next one; report the previous
	   			    	 int lastNum = 0, nextNum = 0; 
		    			 String sLastNum = "";
		   			  
		    			 try{
		   			    	// Example: a stored "0042" parses to 42 and gives 41, which the "0000"
		   			    	// pattern formats as "0041". If parsing fails, the answer is an empty
		   			    	// string but codeResponse is still set to 1, so no exception is
		   			    	// thrown.
		   			    	nextNum = Integer.parseInt(fiscalRecNumber);
		   			    	lastNum = nextNum - 1;
		   			    	DecimalFormat formatter = new DecimalFormat("0000");
		   			    	sLastNum = formatter.format(lastNum);
		   			     }catch(Exception e){
		   				    sLastNum = "";	
		   			     }
		   			     strValues[0] = sLastNum;
		   			     codeResponse = 1;
	   			     } else {
	   			    	 // getCurrentFiscalRecNum is expected to refresh fiscalRecNumber and the
	   			    	 // flag. If the flag is still false afterwards, nothing is written,
	   			    	 // codeResponse stays -1 and the call fails.
	   			    	 this.getCurrentFiscalRecNum();
	   			    	 if (isFiscalRecNumOk) {	   			    		 	
	   			    		// On this path, too, the number before the stored one is reported.
	   			    		try {
	   			    			// Same arithmetic as the first branch, done inline: parse,
	   			    			// subtract one, format to four digits; on failure an empty string
	   			    			// is stored.
	   			    			strValues[0] = new DecimalFormat("0000").format(Integer.parseInt(fiscalRecNumber) - 1);
	   			    		} catch (Exception e) {
	   			    			strValues[0] = "";
	   			    		}
			        	  	codeResponse = 1;	   			    		
	   			    	 }
	   			     }
	   			    break;
	   		   case 21:
		   		     S = epsonCashUtil5.GetDailyFiscalRecVoidNumber();
		   		     if (!S.equals("")){
		   		        strValues[0] = S;
		   		        codeResponse = 1;
				     }
	   			    break;
	   		   case 24:
		   		    S = epsonCashUtil5.GetDailyNonFiscalRecNumber();
		   		    if (!S.equals("")){
		   		       strValues[0] = S;
		   		       codeResponse = 1;
				    }
	   			  break;
	   		   case 28:
		   		    S = epsonCashUtil5.GetDescriptionMaxLenght();
		   		    if (!S.equals("")){
		   		      strValues[0] = S;
		   		      codeResponse = 1;
				    }
	   			  break;
	   		  }
	   		  
	   		  // In getData codeResponse can only be -1 here, so cRes is 1, which is not above 10.
	   		  // The plain JposException(typeError) branch is therefore the one taken, and the
	   		  // extended branch stays for codes below -10.
	   		  if (codeResponse < 0){
	   			  int typeError = getCodeError(codeResponse); 
	   			  
	   			  int cRes = -codeResponse; 
	   			  if (cRes > 10){
	   				  mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
	   				  throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
	   			  } else { 	   				  
	   				  mydebug("Jpos Exception: " + typeError);
	   				  throw new JposException(typeError);
				  }	
	   		  }
	   	} else {
		    mydebug("Jpos Exception: JPOS_E_DISABLED");
	        throw new JposException(JposConst.JPOS_E_DISABLED);
		}	
   }

   /**
    * The raw printer date is passed through convertDateFromNativeLib. An empty raw reply or an
    * empty converted result both raise JPOS_E_ILLEGAL and leave dateOut[0] unchanged.
    */
   public void  getDate(String[] dateOut) throws JposException 
   {
	   mydebug("Jpos method called: getDate()");
	   if (this.deviceEnabled){
		   	   String strResponse = "";		   
			   strResponse = epsonCashUtil5.GetPrinterDate();
		       
			   if (!strResponse.equals("")){
				   strResponse = convertDateFromNativeLib(strResponse);
				   if (!strResponse.equals("")){
					  dateOut[0] = strResponse;
				   }else{
			          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		              throw new JposException(JposConst.JPOS_E_ILLEGAL);
				   }	  
			   }else{
		           mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	               throw new JposException(JposConst.JPOS_E_ILLEGAL);
			   }			  
   	   }else{
	     mydebug("Jpos Exception: JPOS_E_DISABLED");
         throw new JposException(JposConst.JPOS_E_DISABLED);
	   }	
   }

   /**
    * GetFiscalDayState is read three ways: a negative value is an error, 0 means the day is
    * closed, and any positive value means it is open.
    */
   public boolean  getDayOpened() throws JposException 
   {
	   mydebug("Jpos method called: getDayOpened()");
	   if (this.deviceEnabled){
		   resetErrorLevel(); 
  		   int codeResponse = epsonCashUtil5.GetFiscalDayState();
  		   if (codeResponse < 0){
  			  int typeError = getCodeError(codeResponse); 
  			  
  			  // Example of the shared mapping: -12 gives cRes 12, above 10, so JPOS_E_EXTENDED
  			  // carries typeError; -3 gives cRes 3, so typeError itself becomes the error code.
  			  int cRes = -codeResponse; 
  			  if (cRes > 10){
  				  mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
  				  throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
  			  } else { 	   				  
  				  mydebug("Jpos Exception: " + typeError);
  				  throw new JposException(typeError);
			  }	
  		   } else{
				  boolean dayOpened = false;
   			      if (codeResponse > 0) 
   			    	  dayOpened = true;
  		          return dayOpened;	
			   }		
		} else {
		    mydebug("Jpos Exception: JPOS_E_DISABLED");
	        throw new JposException(JposConst.JPOS_E_DISABLED);
		} 
   }

   public int  getDescriptionLength() throws JposException  
   {
	  mydebug("Jpos method called: getDescriptionLength()");
      return descriptionLength; 
   }

   public boolean  getDuplicateReceipt() throws JposException 
   {
	  mydebug("Jpos method called: getDuplicateReceipt()");
      return duplicateReceipt; 
   }

   public int  getErrorLevel() throws JposException
   {
	  mydebug("Jpos method called: getErrorLevel()");
      return errorLevel;
   }

   public int  getErrorOutID() throws JposException  
   {
	  mydebug("Jpos method called: getErrorOutID()");
      return errorOutID;
   }// FiscalPrinterService

   public int  getErrorState() throws JposException  
   {
	  mydebug("Jpos method called: getErrorState()");
      return errorState;
   }// FiscalPrinterService

   /**
    * The station is only meaningful while an error level is set; at JPOS_EL_NONE the call is
    * refused rather than returning a stale errorStation.
    */
   public int  getErrorStation() throws JposException  
   {
	  mydebug("Jpos method called: getErrorStation()");
      if (errorLevel != JposConst.JPOS_EL_NONE)
         return errorStation; 
      else
	  {
		  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		  throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
   } 

   public String  getErrorString() throws JposException
   {
	  mydebug("Jpos method called: getErrorString()");
      if (errorLevel != JposConst.JPOS_EL_NONE)
         return errorString; 
      else
	  {
		  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		  throw new JposException(JposConst.JPOS_E_ILLEGAL);
	  }
   } 

   public boolean  getFlagWhenIdle() throws JposException  
   {
	  mydebug("Jpos method called: getFlagWhenIdle()");
      return flagWhenIdle;
   } // FiscalPrinterService

   /**
    * Without the empty sensor, the false flag itself is returned with no printer query and no
    * error reset, even though the device is enabled.
    */
   public boolean  getJrnEmpty() throws JposException  
   {
	  mydebug("Jpos method called: getJrnEmpty()");
      if (this.deviceEnabled){
    	 if (!capJrnEmptySensor)
            return capJrnEmptySensor;
         else{
        	resetErrorLevel();
			int codeResponse = epsonCashUtil5.GetJournalState();
			
			if (codeResponse < 0){
                int typeError = getCodeError(codeResponse); 
	  			  
	  			int cRes = -codeResponse; 
	  			if (cRes > 10){
	  				mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
	  				throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
	  			} else { 	   				  
	  				mydebug("Jpos Exception: " + typeError);
	  				throw new JposException(typeError);
				}	
	  	    }else{
	  	    	boolean jrnEmpty = false; 
				// Only a journal state of 0 means empty. getJrnNearEnd reads the same
				// GetJournalState call and treats only 1 as near end, so one reading never makes
				// both true.
				if (codeResponse == 0){
					jrnEmpty = true;
				}
				return jrnEmpty;
	  	    }	
		 }
      } else {
 	    mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
 	  } 
   } 

   /**
    * Mirrors getJrnEmpty: the same enable check, the same sensor gate, the same query and the same
    * error mapping, with a different state value tested.
    */
   public boolean  getJrnNearEnd() throws JposException 
   {
       mydebug("Jpos method called: getJrnNearEnd()");
       if (this.deviceEnabled){
     	 if (!capJrnNearEndSensor)
             return capJrnNearEndSensor;
          else{
        	resetErrorLevel();
        	int codeResponse = epsonCashUtil5.GetJournalState();
			
			if (codeResponse < 0){
                 int typeError = getCodeError(codeResponse); 
 	  			  
 	  			int cRes = -codeResponse; 
 	  			if (cRes > 10){
 	  				mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
 	  				throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
 	  			} else { 	   				  
 	  				mydebug("Jpos Exception: " + typeError);
 	  				throw new JposException(typeError);
 				}	
 	  	    }else{
 	  	    	boolean jrnNearEnd = false;
			    if (codeResponse == 1) {
			        jrnNearEnd = true;
				}
				return jrnNearEnd;
 	  	    }	
 		 }
       } else {
  	    mydebug("Jpos Exception: JPOS_E_DISABLED");
         throw new JposException(JposConst.JPOS_E_DISABLED);
  	   } 
   }


   public int  getMessageLength() throws JposException
   {
	  mydebug("Jpos method called: getMessageLength()");
      return messageLength;
   }
	
   public int  getNumHeaderLines() throws JposException  
   {
	  mydebug("Jpos method called: getNumHeaderLines()");
      return numHeaderLines; 
   }

   public int  getNumTrailerLines() throws JposException  
   {
	  mydebug("Jpos method called: getNumTrailerLines()");
      return numTrailerLines;
   }

   public int  getNumVatRates() throws JposException  
   {
	  mydebug("Jpos method called: getNumVatRates()");
      return numVatRates; 
   }

   public int  getOutputID() throws JposException  
   {
	  mydebug("Jpos method called: getOutputID()");
      return outputID; 
   } // FiscalPrinterService

   public int  getPowerNotify() throws JposException  
   {
	  mydebug("Jpos method called: getPowerNotify()");
      return powerNotify;
   }

   public int  getPowerState() throws JposException  // FiscalPrinterService
   {
	  mydebug("Jpos method called: getPowerState()");
      return powerState; 
   }

   /**
    * Refuses with JPOS_E_ILLEGAL unless capPredefinedPaymentLines is set, rather than returning
    * the field.
    */
   public String  getPredefinedPaymentLines() throws JposException  
   {
	  mydebug("Jpos method called: getPredefinedPaymentLines()");
      if (capPredefinedPaymentLines)
         return predefinedPaymentLines;
      else
	  {
		  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		  throw new JposException(JposConst.JPOS_E_ILLEGAL);
	  }
   } 

   /**
    * Needs the device enabled, unlike the plain property getters, which return their fields in any
    * state.
    */
   public int  getPrinterState() throws JposException  // FiscalPrinterService
   {
	  mydebug("Jpos method called: getPrinterState()");
      if (this.deviceEnabled){
         return printerState; 
      }else{
 	    mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JposConst.JPOS_E_DISABLED);
 	  } 	  
   } 

   public int  getQuantityDecimalPlaces() throws JposException  
   {
	  mydebug("Jpos method called: getQuantityDecimalPlaces()");
      return quantityDecimalPlace;
   }

   public int  getQuantityLength() throws JposException  
   {
	  mydebug("Jpos method called: getQuantityLength()");
      return quantityLength; 
   }

   /**
    * GetReceiptState is shared with getRecNearEnd. Here only state 0 means empty; any other
    * non-negative state returns false.
    */
   public boolean  getRecEmpty() throws JposException  // FiscalPrinterService
   {
      mydebug("Jpos method called: getRecEmpty()");
      if (this.deviceEnabled){
	 		if (!capRecEmptySensor)
	 			return capRecEmptySensor; // without the sensor recEmpty is always false
	 		else{
	 		   resetErrorLevel();
			   int codeResponse = epsonCashUtil5.GetReceiptState();
	
			   if (codeResponse < 0){
	              int typeError = getCodeError(codeResponse); 
		  			  
		  	      int cRes = -codeResponse; 
		  	      if (cRes > 10){
		  		    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		  		    throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
		  	      } else { 	   				  
		  		    mydebug("Jpos Exception: " + typeError);
		  		    throw new JposException(typeError);
			      }	
		  	   }else{
		  	    	boolean recEmpty = false; 
				    if (codeResponse == 0) {
				    	recEmpty = true;
				    }
				    return recEmpty;
		  	   }	
			}
	  	} else {
	  	 	mydebug("Jpos Exception: JPOS_E_DISABLED");
	  	    throw new JposException(JposConst.JPOS_E_DISABLED);
	  	}	 
   }

   public boolean  getRecNearEnd() throws JposException  
   {
      mydebug("Jpos method called: getRecNearEnd()");
      if (this.deviceEnabled){
	 		if (!capRecNearEndSensor)
	 			return capRecNearEndSensor; // without the sensor recNearEnd is always false
	 		else{
	 		   resetErrorLevel();
			   int codeResponse = epsonCashUtil5.GetReceiptState();
	
			   if (codeResponse < 0){
	              int typeError = getCodeError(codeResponse); 
		  			  
		  	      int cRes = -codeResponse; 
		  	      if (cRes > 10){
		  		    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		  		    throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
		  	      } else { 	   				  
		  		    mydebug("Jpos Exception: " + typeError);
		  		    throw new JposException(typeError);
			      }	
		  	   }else{
		  	        boolean recNearEnd = false;
				    // Only receipt state 1 counts as near end, so a state of 0 makes getRecEmpty
				    // true and this getter false.
				    if (codeResponse == 1) {
				    	recNearEnd = true;  		
				    }				    
				    return recNearEnd;
		  	  }	
			}
	  	} else {
	  	 	mydebug("Jpos Exception: JPOS_E_DISABLED");
	  	    throw new JposException(JposConst.JPOS_E_DISABLED);
	  	}	  
   }


   /**
    * Requires both an enabled device and capRemainingFiscalMemory; without the capability the call
    * fails with JPOS_E_ILLEGAL before the printer is queried.
    */
   public int  getRemainingFiscalMemory() throws JposException  
   {
	   mydebug("Jpos method called: getRemainingFiscalMemory()");
	   if (this.deviceEnabled){
		   if (capRemainingFiscalMemory) {
			  int codeResponse = epsonCashUtil5.GetFreeFiscalMemory();
			  
			  // Any non-negative amount, including 0, is returned. Negative results take the error
			  // path.
			  if (codeResponse >= 0){ 
				  return codeResponse;
			  } else{
			      int typeError = getCodeError(codeResponse); 
				  			  
				  int cRes = -codeResponse; 
				  if (cRes > 10){
				     mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
				     throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				  } else {
					 mydebug("Jpos Exception: " + typeError);
					 throw new JposException(typeError);
				  }
			  }
		   } else{
		      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		      throw new JposException(JposConst.JPOS_E_ILLEGAL);
		   }
	   } else {
		    mydebug("Jpos Exception: JPOS_E_DISABLED");
	        throw new JposException(JposConst.JPOS_E_DISABLED);
		}	  
   }

   public String  getReservedWord() throws JposException  
   {
	  mydebug("Jpos method called: getReservedWord()");
      return reservedWord; 
   } // FiscalPrinterService

   public int  getSlipSelection() throws JposException  
   {
	  mydebug("Jpos method called: getSlipSelection()");
      return slipSelection;
   }

   /**
    * Slip status is read from GetRecJrnState, not from a slip-specific call. States 6 and 7 mean
    * the slip is empty, and every other non-negative state means it is not.
    */
   public boolean  getSlpEmpty() throws JposException  
   {
	  mydebug("Jpos method called: getSlpEmpty()");
	  if (this.deviceEnabled){
			if (!capSlpEmptySensor)
				return capSlpEmptySensor; 
			else{
			   resetErrorLevel();
			   int codeResponse = epsonCashUtil5.GetRecJrnState();
			   
			   if (codeResponse < 0){
		           int typeError = getCodeError(codeResponse); 
		    	  			  
		    	   int cRes = -codeResponse; 
		    	   if (cRes > 10){
		    		   mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		    		   throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
		    	    } else { 	   				  
		    		   mydebug("Jpos Exception: " + typeError);
		    		   throw new JposException(typeError);
				    }	
			    }else{
			    	// This local slpEmpty hides the field of the same name, so the field is
			    	// neither read nor updated by this getter.
			    	boolean slpEmpty = false;
			        if ((codeResponse == 6) || (codeResponse == 7)) {
			        	slpEmpty = true;
			        }
			        return slpEmpty;
			    }	
			}
		} else {
	      	mydebug("Jpos Exception: JPOS_E_DISABLED");
	        throw new JposException(JposConst.JPOS_E_DISABLED);
		}	
   }
}
