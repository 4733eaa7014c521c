package com.lorlarix.globe;

/** Costanti */
public interface RCHFiscalPrinterConst {

	/**
	 * Each version part is a single char, so it can hold only one digit.
	 */
	public static final char MAJOR_VERSION = '1'; 
	public static final char MINOR_VERSION = '9'; 
	public static final char BUILD_VERSION = '1'; 
	public static final String BUILD_DATE = "01/11/2016";   // data dell'ultima modifica


	/** tipi di comando alla stampante fiscale (primo carattere del suffisso) */
	public static final char CMD_TIPO_ST_FISC = '='; 
	public static final char CMD_TIPO_LOAD_SET = '>'; 
	public static final char CMD_TIPO_DUMP_ENQ = '<'; 

	/** caratteri di formattazione */
	public static final char SEPARATOR = '/'; 
	public static final char VALORE_1 = '$'; 
	public static final char VALORE_2 = '&'; 
	public static final char VALORE_3 = '['; 
	public static final char INIZIO_DESCR = '('; 
	public static final char FINE_DESCR = ')'; 
	public static final char QUANTITY = '*'; 
	public static final char PLUS = '+'; 
	/**
	 * Same character as QUANTITY; which meaning applies depends on where it sits in the command,
	 * not on the value.
	 */
	public static final char PERCENTAGE_VALUE = '*'; 
	public static final char FIELD_TYPE_ENQ = '?'; 

	/**
	 * These share their characters with FUNC_VARIAZIONE and FUNC_PRECENTUALE.
	 */
	public static final char SCONTOMAGG_VALORE = 'V'; 
	public static final char SCONTOMAGG_PERCENT = '%'; 
	public static final char CREDITO = '2'; 
	
	/** codici di errore protocollo stampante (deve essere un valore < 255 perche' va memorizzato in 1 byte ) */	
	public static final int  DATA_ANSW_ERROR 		= 0; 
	public static final int  DATA_ANSW_OK 			= 1; 
	public static final int  DATA_ANSW_DATA			= 2; 
	/**
	 * CMD_SUCCESS and DATA_ANSW_ERROR are both 0, so compare a result only with constants of its
	 * own group. CMD_FAILURE, 111, stays under the one-byte limit above.
	 */
	public static final int  CMD_SUCCESS 			= 0;
	public static final int  CMD_FAILURE 			= 111;
	
	/** valori dello stato esecuzione comando in uscita dalla stampante (campo [trailer.cmdState]) */
	public static final char EXECUTION_OK_CODE 		= 'O'; 
	public static final char EXECUTION_ERROR_CODE 	= 'E'; 
	
	public static final char NO_ERROR 			= 'N'; 	// errori stampante
	public static final char GENERIC_ERROR 		= 'G'; 	// errori generici (protocollo)
	public static final char WARNING_ERROR 		= 'W'; 	// not blocking
	public static final char BLOCKING_ERROR 	= 'S'; 	// errori che causano blocco stampante
	public static final char END_OF_PAPER_ERROR = 'P'; 	// [TRAILER.addError] 
	public static final char OPEN_COVER_ERROR 	= 'C'; 	// [TRAILER.addError] 
	

	
	/** comandi per il blocco della tastiera del terminale P207 GLOBE */
	public static final String  BLOCCO_TASTIERA 	= "=t/*1";
	/**
	 * The two strings differ only in the last character: 1 locks the keyboard, 0 unlocks it.
	 */
	public static final String  SBLOCCO_TASTIERA 	= "=t/*0";
	
	
	/** codici funzioni stampante */
	public static final char FUNC_VENDITA_REPARTO 		= 'R'; 
	public static final char FUNC_PRECENTUALE 			= '%'; 
	public static final char FUNC_VARIAZIONE 			= 'V'; 
	public static final char FUNC_PAGAMENTO 			= 'T'; 
	public static final char FUNC_SUBTOTALE 			= 'S'; 
	public static final char FUNC_OPERATORE 			= 'O'; // utilizzata solo per settare anche operatore 
	public static final char FUNC_CODICE_NUM 			= '#'; 
	public static final char FUNC_CODICE_ALPHANUM 		= '"'; 	
	public static final char FUNC_CHIAVE 				= 'C'; 	// se deve essere abbinata a un r deve anche avere la variante z
	public static final char FUNC_CLEAR 				= 'K'; 
	public static final char FUNC_REFUND 				= 'r'; 
	/**
	 * Same character as FUNC_CODICE_ALPHANUM, so a switch on these codes cannot have both as case
	 * labels.
	 */
	public static final char FUNC_STAMPA_CODICE_ALFANUM = '"';  
	public static final char FUNC_OPEN_NON_FISCAL 		= 'o'; 
	public static final char FUNC_CLOSE_NON_FISCAL 		= 'c'; 
	
	
	public static final String FUNC_CHIAVE_Z 			= "C3"; 
	public static final String FUNC_CHIAVE_X 			= "C2"; 
	public static final String FUNC_CHIAVE_R 			= "C1";
	/**
	 * Starts with FUNC_CHIAVE_R, so matching key commands by prefix would confuse the two.
	 */
	public static final String FUNC_REPORT_GIORNALIERO 	= "C10";

	
	/**
	 * Same character as FUNC_SUBTOTALE.
	 */
	public static final char FUNC_REPORT 			= 'S'; 		// deve essere preceduta dalla "SFC
	public static final String CHR_R_MF_RANGE_DATE 	= "C401";
	public static final String CHR_R_MF_RANGE_NUMERO= "C402"; 

	
	/** FUNZIONI DI LETTURA */
	public static final char FUNC_LETTURA_GRAND = '8'; 
	public static final char FUNC_GET_STATE 	= 's'; 	// get stato fiscale e aliquote
	public static final char FUNC_GET_SET_DATE 	= 'd'; 	// get/set data e ora

	
	/** caratteri di protocollo */
	public static final char STX = (char) 2 ; 
	/**
	 * Both readers treat ETX as the end of a response frame and LF as the end of an intermediate
	 * line. In the Ethernet reader, ACK and NACK are the only bytes that end the wait for
	 * acknowledgement.
	 */
	public static final char ETX = (char) 3 ; 	
	public static final char CR = (char) 13 ; 
	public static final char LF = (char) 10 ; 
	public static final char ACK = (char) 6 ; 
	public static final char NACK = (char) 21 ; 
	public static final char PROT_ID_N = 'N';

	
	/** Indirizzo default stampante */
	public static final String DEFAULT_ADDRESS = "01";
		
	
	/** stato stampante (campo [trailer.receiptState]) */
	public static final int RECEIPT_IDLE 							= 0; 
	public static final int RECEIPT_TRANSAZIONE_FISCALE 			= 1; 
	public static final int RECEIPT_PAGAMENTO_FISCALE 				= 2; 
	public static final int RECEIPT_INPUT_ALFANUMERICO 				= 3; 
	public static final int RECEIPT_ATTESA_CHIUSURA 				= 4; 
	public static final int RECEIPT_STATO_RAPPORTI 					= 5; 
	public static final int RECEIPT_PROGRAMMAZIONE 					= 6; 
	public static final int RECEIPT_STAMPA_RAPPORTI_NON_FISCALE 	= 7; 
	public static final int RECEIPT_PAGAMENTO_NON_FISCALE 			= 8;
	public static final int RECEIPT_ATTESA_OPERATORE 				= 9;
	public static final int RECEIPT_ATTESA_VALUTA 					= 10;
	/**
	 * No constants exist for 11 to 15.
	 */
	public static final int RECEIPT_RICEVUTA_FISCALE 				= 16; 
	public static final int RECEIPT_PRECONTO 						= 17; 
	public static final int RECEIPT_DICHIARAZIONE_DI_CASSA 			= 18; 
	public static final int RECEIPT_TRANSAZIONE_NON_FISCALE 		= 19; 
	public static final int RECEIPT_ATTESA_INFO_PLU 				= 20; 
	public static final int RECEIPT_PAGAMENTO_MISTO_NON_FISCALE 	= 21; 

	/** comandi chiave esterna KL PON Shift REG ---- Shift X P ----- Z S (tassativa) */
	public static final byte KEY_LOCK 		= (byte) 'L'; 
	public static final byte KEY_REG 		= (byte) 'R'; 
	public static final byte KEY_LETTURE 	= (byte) 'X'; 
	public static final byte KEY_Z 			= (byte) 'Z'; 
	public static final byte KEY_P 			= (byte) 'P'; 
	public static final byte KEY_T 			= (byte) 'T'; 
	public static final byte KEY_S 			= (byte) 'S'; 
	public static final byte EURO 			= (byte) 'E'; 

}
