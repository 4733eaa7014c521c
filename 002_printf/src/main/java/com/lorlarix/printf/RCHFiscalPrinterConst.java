package com.lorlarix.printf;

/**
 * Protocol characters, command codes and status values shared by the serial and LAN drivers.
 */
public interface RCHFiscalPrinterConst {

	// Versione del driver
	char	MAJOR_VERSION   = '1';
	char	MINOR_VERSION   = '0';
	char	BUILD_VERSION   = '0';
	String	BUILD_DATE      = "18/10/2012";

	// Comandi
	char CMD_TIPO_ST_FISC  = '=';
	
	char CMD_TIPO_LOAD_SET = '>'; 		// programmazione
	char CMD_TIPO_DUMP_ENQ = '<'; 		// lettura stato


	/**
	 * The same character separates fields and also marks a command.
	 */
	char SEPARATOR = '/';   			// Separatore campi, o identificatore comando
	char VALORE_1  = '$';
	char VALORE_2  = '&';
	char VALORE_3  = '[';
	char INIZIO_DESCR = '(';   			// Inizia descrizioni
	char FINE_DESCR   = ')';   			// Finiscono descrizioni
	char QUANTITY  = '*';
	char PLUS      = '+';
	/**
	 * This has the same value as QUANTITY, so the two cannot be told apart by value alone.
	 */
	char PERCENTAGE_VALUE = '*';
	char FIELD_TYPE_ENQ = '?'; 			// Richiede il dato


	char SCONTOMAGG_VALORE   = 'V';  	// Valore intero con segno e 2 decimali
	char SCONTOMAGG_PERCENT = '%';  	// Percentuale (intero con segno e 2 decimali)

	// Comandi che richiedono inserimento di dati
	char CREDITO = '2';


	// Valori di validit? per i dati di risposta (ESC*DATA)
	int  DATA_ANSW_ERROR = 0;
	int  DATA_ANSW_OK    = 1;
	int  DATA_ANSW_DATA  = 2;

	// Possibile risultato all'invio di un messaggio
	int CMD_SUCCESS  = 0;
	/**
	 * send and sendCommand return this when a write or read fails or the printer answers NACK.
	 */
	int CMD_FAILURE  = 111;

	// Possibilit? extra per il comando
	char EXECUTION_OK_CODE    = 'O';
	char EXECUTION_ERROR_CODE = 'E';

	// Possibili stati di errore
	char NO_ERROR           = 'N';
	char GENERIC_ERROR      = 'G';
	char WARNING_ERROR      = 'W';
	char BLOCKING_ERROR     = 'S';
	char END_OF_PAPER_ERROR = 'P';
	char OPEN_COVER_ERROR   = 'C';


	// Comandi per bloccare o sbloccare la tastiera
	String BLOCCO_TASTIERA   = "=t/*1";
	String SBLOCCO_TASTIERA  = "=t/*0";

	// Tipi di funzione
	char FUNC_VENDITA_REPARTO        = 'R';
	char FUNC_PRECENTUALE            = '%';
	char FUNC_VARIAZIONE             = 'V';
	char FUNC_PAGAMENTO              = 'T';
	char FUNC_SUBTOTALE              = 'S';
	char FUNC_OPERATORE              = 'O';
	char FUNC_CODICE_NUM             = '#';
	char FUNC_CODICE_ALPHANUM        = '"';
	char FUNC_CHIAVE                 = 'C';
	char FUNC_CLEAR                  = 'K';
	char FUNC_REFUND                 = 'r';
	
	// Tipi di funzioni non fiscali
	char FUNC_STAMPA_CODICE_ALFANUM  = '"';
	String FUNC_CHIAVE_Z             = "C3";
	String FUNC_CHIAVE_X             = "C2";
	String FUNC_CHIAVE_R             = "C1";
	String FUNC_REPORT_GIORNALIERO    = "C10";
	char FUNC_OPEN_NON_FISCAL        = 'o';
	char FUNC_CLOSE_NON_FISCAL       = 'c';
	/**
	 * This has the same value as FUNC_SUBTOTALE.
	 */
	char FUNC_REPORT                 = 'S';
	// Comandi per la stampa di un report (Chiamati in combinazione con FUNC_REPORT)
	String CHR_R_MF_RANGE_DATE      = "C401";
	String CHR_R_MF_RANGE_NUMERO    = "C402";
	
	// Lettura del gran totale
	char FUNC_LETTURA_GRAND          = '8';

	// Richiesta di state		
	char FUNC_GET_STATE              = 's';

	// Lettura e impostazione della data		
	char FUNC_GET_SET_DATE           = 'd';

	// Caratteri protocollo
	char STX              = 0x02;
	char ETX              = 0x03;
	char CR               = 0x0d;
	char LF               = 0x0a;
	char ACK              = 0x06;
	char NACK             = 0x15;

	char PROT_ID_N        = 'N';

	
	String DEFAULT_ADDRESS = "01";


	// Tipi di ricevuta
	int RECEIPT_IDLE                         = 0;
	int RECEIPT_TRANSAZIONE_FISCALE          = 1;
	int RECEIPT_PAGAMENTO_FISCALE            = 2;
	int RECEIPT_INPUT_ALFANUMERICO           = 3;
	int RECEIPT_ATTESA_CHIUSURA              = 4;
	int RECEIPT_STATO_RAPPORTI               = 5;
	int RECEIPT_PROGRAMMAZIONE               = 6;
	int RECEIPT_STAMPA_RAPPORTI_NON_FISCALE  = 7;
	int RECEIPT_PAGAMENTO_NON_FISCALE        = 8;
	int RECEIPT_ATTESA_OPERATORE             = 9;
	int RECEIPT_ATTESA_VALUTA                = 10;
	/**
	 * The values jump from 10 to 16, and nothing here uses 11 to 15.
	 */
	int RECEIPT_RICEVUTA_FISCALE             = 16;
	int RECEIPT_PRECONTO                     = 17;
	int RECEIPT_DICHIARAZIONE_DI_CASSA       = 18;
	int RECEIPT_TRANSAZIONE_NON_FISCALE      = 19;
	int RECEIPT_ATTESA_INFO_PLU              = 20;
	int RECEIPT_PAGAMENTO_MISTO_NON_FISCALE  = 21;

	/**
	 * Tipi di chiavi disponibili / 7 CHIAVI HW
	 */

	byte KEY_LOCK	= 76;	// Lock
	byte KEY_REG	= 82;	// reg (registration)
	byte KEY_LETTURE= 88;	// X (misure intermedie)
	byte KEY_Z		= 90;	// Z (status chiusure)
	byte KEY_P		= 80;	// P (programming)
	byte KEY_T		= 84;	// T (technical service)
	byte KEY_S		= 83;	// S (Supervisor)

	/**
	 * Codifiche simboli speciali
	 */
	byte EURO             = 'E';	// simbolo euro

}
