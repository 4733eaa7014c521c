/*
 * Catalogue of status messages reported by the service, each a constant carrying a severity type
 * (ERROR, WARNING or INFO), a code string, a human-readable text and a printer name that starts
 * empty. Codes repeat across types, so "0" exists as ERROR, WARNING and INFO, and only the pair of
 * type and code tells such messages apart. Constants are raised through PosException, as
 * PrinterHandler does with NO_SUCH_PRINTER, and PosMessageTypeAdapter writes the four fields as a
 * JSON object. The printer and text fields can be changed after creation through fluent setters.
 */
package com.zaltavan.giobbyposservice;

@SuppressWarnings("unused")
public enum PosMessage {
    /**
     * Numbered error codes with empty text; each code string matches the number in the constant
     * name, including the underscored codes 10_1 to 10_3, which are kept as strings rather than
     * numbers.
     */
    ERROR_CODE_0("ERROR", "0", ""),
    ERROR_CODE_1("ERROR", "1", ""),
    ERROR_CODE_2("ERROR", "2", ""),
    ERROR_CODE_3("ERROR", "3", ""),
    ERROR_CODE_4("ERROR", "4", ""),
    ERROR_CODE_5("ERROR", "5", ""),
    ERROR_CODE_6("ERROR", "6", ""),
    ERROR_CODE_7("ERROR", "7", ""),
    ERROR_CODE_8("ERROR", "8", ""),
    ERROR_CODE_9("ERROR", "9", ""),
    ERROR_CODE_10("ERROR", "10", ""),
    ERROR_CODE_10_1("ERROR", "10_1", ""),
    ERROR_CODE_10_2("ERROR", "10_2", ""),
    ERROR_CODE_10_3("ERROR", "10_3", ""),
    ERROR_CODE_11("ERROR", "11", ""),
    ERROR_CODE_12("ERROR", "12", ""),
    ERROR_CODE_13("ERROR", "13", ""),
    ERROR_CODE_14("ERROR", "14", ""),
    ERROR_CODE_15("ERROR", "15", ""),
    ERROR_CODE_16("ERROR", "16", ""),
    ERROR_CODE_17("ERROR", "17", ""),
    ERROR_CODE_18("ERROR", "18", ""),
    ERROR_CODE_19("ERROR", "19", ""),
    ERROR_CODE_20("ERROR", "20", ""),
    ERROR_CODE_21("ERROR", "21", ""),
    ERROR_CODE_22("ERROR", "22", ""),
    ERROR_CODE_23("ERROR", "23", ""),
    ERROR_CODE_24("ERROR", "24", ""),
    ERROR_CODE_25("ERROR", "25", ""),
    ERROR_CODE_26("ERROR", "26", ""),
    ERROR_CODE_27("ERROR", "27", ""),

    WARNING_CODE_0("WARNING", "0", ""),
    WARNING_CODE_1("WARNING", "1", ""),
    WARNING_CODE_2("WARNING", "2", ""),
    WARNING_CODE_3("WARNING", "3", ""),
    WARNING_CODE_4("WARNING", "4", ""),
    WARNING_CODE_5("WARNING", "5", ""),
    WARNING_CODE_6("WARNING", "6", ""),
    WARNING_CODE_7("WARNING", "7", ""),
    WARNING_CODE_8("WARNING", "8", ""),
    WARNING_CODE_9("WARNING", "9", ""),
    WARNING_CODE_10("WARNING", "10", ""),

    INFO_CODE_0("INFO", "0", ""),
    INFO_CODE_1("INFO", "1", ""),

    /**
     * From here on the codes carry their own text: 100 to 103 are INFO, and 200 onward are ERROR.
     */
    PRINTER_STARTED("INFO", "100", "Printer started"),
    PRINTER_STOPPED("INFO", "101", "Printer stopped"),
    PRINTER_RESET("INFO", "102", "Printer reset"),
    NEW_VERSION_AVAILABLE("INFO", "103", "New version available"),

    NO_SUCH_COMMAND("ERROR", "200", "Comando inesistente"),
    COMMAND_SYNTAX_ERROR("ERROR", "201", "Errore nella sintassi del comando"),
    NO_SUCH_PRINTER("ERROR", "202", "Stampante inesistente"),
    LIBRARY_NOT_LOADED("ERROR", "203", "Errore nel caricamento della libreria"),
    WRONG_NUMBER_OF_TICKET_FIELDS("ERROR", "204", "Errore nel numero dei campi della riga scontrino"),
    WRONG_FORMAT_OF_TICKET_FIELDS("ERROR", "205", "Errore nel formato dei campi della riga scontrino"),
    ILLEGAL_EXECUTION("ERROR", "206", "Illegal execution"),
    UNSUPPORTED_ARCHITECTURE("ERROR", "207", "Unsupported architecture"),
    /**
     * These two ERROR codes start with empty text, which a caller can fill in through
     * text(String).
     */
    WRONG_ZALTAVAN_VERSION("ERROR", "208", ""),
    CANNOT_CHANGE_IP_ADDRESS("ERROR", "209", ""),

    NOT_SUPPORTED_COMMAND("ERROR", "210", "Funzione non supportata su questo modello di stampante"),
    NOT_SUPPORTED_DECIMAL_QUANTITY("ERROR", "211", "La stampante non supporta quantità con cifre decimali"),
    DISCOUNT_NOT_SUPPORTED("ERROR", "212", "La stampante non supporta uno sconto pari al 100%"),
    ZERO_UNIT_PRICE_NOT_SUPPORTED("ERROR", "213", "La stampante non supporta prezzo unitario pari a zero"),
    CANNOT_FIND_PRINTER_HOST("ERROR", "214", "Impossibile trovare la stampante con indirizzo IP assegnato"),
    PRINTER_GENERIC_ERROR("ERROR", "215", "Impossibile eseguire l'operazione: leggere il messaggio sul display della stampante"),
    NOT_SUPPORTED_FISCAL_CODE("ERROR", "216", "La stampante non supporta la stampa del codice fiscale");


    /**
     * Starts empty for every constant, because the three-argument constructor does not touch it;
     * only printer(String) changes it.
     */
    private String printer = "";
    private final String type;
    private final String code;
    /**
     * Left non-final so that text(String) can replace it.
     */
    private String text;


    PosMessage(String type, String id, String text) {
        this.type = type;
        this.code = id;
        this.text = text;
    }

    PosMessage(String printer, String type, String id, String text) {
        this.printer = printer;
        this.type = type;
        this.code = id;
        this.text = text;
    }


    public String printer() {
        return this.printer;
    }

    public String type() {
        return this.type;
    }

    public String code() {
        return this.code;
    }

    public String text() {
        return this.text;
    }

    /**
     * Mutates the single shared enum constant and returns it for chaining, so the new printer name
     * stays on that constant for every later use of it, not just the current message.
     */
    public PosMessage printer(String printer) {
        this.printer = printer;
        return this;
    }

    /**
     * Like printer(String), this replaces the text on the shared constant itself, so later uses of
     * the same constant see the new text.
     */
    public PosMessage text(String text) {
        this.text = text;
        return this;
    }
}
