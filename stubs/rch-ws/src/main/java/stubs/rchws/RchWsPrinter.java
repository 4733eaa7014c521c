/*
 * Stand-in for an RCH fiscal printer's web service (http://<printer>/service.cgi), which can't be
 * had here. Written from what its caller, RCHWSPrinterDriver of 004_giobbyposservice, posts and
 * checks: a POST of <Service><cmd>..</cmd>..</Service>, each cmd one printer command, answered
 * with <errorCode>, <printerError>, <paperEnd> and <coverOpen>.
 * It carries out the commands on a sale state of its own (key, open document, rows, payments,
 * daily totals, payment table) and keeps a journal: every command received with its error code
 * ("> cmd : code") and every line it printed ("| line").
 * Error codes: 1 unknown command, 2 wrong key, 3 out of order, 4 bad or missing field.
 * A status file (key=value lines paperEnd, coverOpen, printerError, 1 for set) makes it report
 * that flag; while a flag is set no command is carried out.
 * Usage: java -jar rch-ws-stub.jar PORT JOURNAL [STATUS_FILE]
 */
package stubs.rchws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class RchWsPrinter {

   static final int UNKNOWN = 1, WRONG_KEY = 2, OUT_OF_ORDER = 3, BAD_FIELD = 4;
   static final int REG = 1, X = 2, Z = 3, PRG = 4;
   private static final Pattern COMMAND = Pattern.compile("(=\"|=C|=R|=%|=T|=o|=r|=k|=K|>T)(\\d*)((?:/.*)?)", Pattern.DOTALL);
   private static final Pattern FIELD = Pattern.compile("/(\\([^)]*\\)(?=/|$)|[^/]*)");

   enum Doc { IDLE, SALE, PAYING, REFUND, NONFISCAL }

   private final File journal;
   private final File status;
   private HttpServer server;

   private int key = REG;
   private Doc doc = Doc.IDLE;
   private long total, paid, lastRow;
   private int lastDepartment;
   private boolean lastWasRow;
   private String fiscalCode;
   private int receiptNumber = 1, closingNumber = 1, receipts, cancelled;
   private long refunds;
   private final Map<Integer, Long> departments = new TreeMap<>();
   /** the open receipt's amounts by department, added to the day's at its close */
   private final Map<Integer, Long> receipt = new TreeMap<>();
   private final Map<Integer, Long> byPayment = new TreeMap<>();
   private final Map<Integer, String[]> paymentTable = new TreeMap<>();
   private final List<String> printed = new ArrayList<>();

   /** A printer answering on 127.0.0.1:port (0 for any free port). */
   public RchWsPrinter(int port, File journal, File status) throws IOException {
      this.journal = journal;
      this.status = status;
      for (int i = 1; i <= 10; i++) {
         // name, rest, in cash desk, on credit, open drawer, amount mandatory
         paymentTable.put(i, new String[] { i == 1 ? "CONTANTI" : i == 2 ? "NON RISCOSSO" : "PAGAMENTO " + i, "1", "1", i == 2 ? "1" : "0", i == 1 ? "1" : "0", "0" });
      }
      // The service binds only to the loopback address, so only callers on the same machine can
      // reach it in this stub, unlike a real printer, which answers on its own network address.
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/service.cgi", this::handle);
   }

   public RchWsPrinter start() {
      server.start();
      return this;
   }

   public int port() {
      return server.getAddress().getPort();
   }

   public void stop() {
      server.stop(0);
   }

   private synchronized void handle(HttpExchange exchange) throws IOException {
      byte[] answer = service(readAll(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(answer);
      }
   }

   /** Carries out the cmd elements of one post in order, stopping at the first that fails. */
   String service(byte[] request) throws IOException {
      // In this stub the paper, cover and error flags are read from the status file again on each
      // post, rather than taken from the printer's sensors. Editing the file changes the answer to
      // the next request without a restart.
      Properties flags = new Properties();
      if (status != null && status.exists()) {
         try (InputStream in = new FileInputStream(status)) {
            flags.load(in);
         }
      }
      String paperEnd = flags.getProperty("paperEnd", "0").trim(), coverOpen = flags.getProperty("coverOpen", "0").trim(), printerError = flags.getProperty("printerError", "0").trim();
      boolean halted = !"0".equals(paperEnd) || !"0".equals(coverOpen) || !"0".equals(printerError);
      StringBuilder log = new StringBuilder();
      int error = 0;
      NodeList commands;
      try {
         commands = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request)).getElementsByTagName("cmd");
      } catch (Exception e) {
         commands = null;
         error = BAD_FIELD;
         log.append("> (unreadable request) : ").append(error).append('\n');
      }
      for (int i = 0; commands != null && i < commands.getLength() && error == 0; i++) {
         String command = commands.item(i).getTextContent();
         printed.clear();
         if (halted) {
            log.append("> ").append(command).append(" : not carried out (paperEnd=").append(paperEnd).append(" coverOpen=").append(coverOpen).append(" printerError=").append(printerError).append(")\n");
            continue;
         }
         error = execute(command);
         log.append("> ").append(command).append(" : ").append(error).append('\n');
         for (String line : printed) {
            log.append("| ").append(line).append('\n');
         }
      }
      try (Writer out = new OutputStreamWriter(new FileOutputStream(journal, true), StandardCharsets.UTF_8)) {
         out.write(log.toString());
      }
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Service>\n<errorCode>" + error + "</errorCode>\n<printerError>" + printerError + "</printerError>\n<paperEnd>" + paperEnd
            + "</paperEnd>\n<coverOpen>" + coverOpen + "</coverOpen>\n</Service>\n";
   }

   int execute(String command) {
      Matcher matcher = COMMAND.matcher(command.trim());
      if (!matcher.matches()) {
         return UNKNOWN;
      }
      String head = matcher.group(1), number = matcher.group(2);
      Map<Character, String> fields = new TreeMap<>();
      Matcher field = FIELD.matcher(matcher.group(3));
      int end = 0;
      while (field.find() && field.start() == end && !field.group(1).isEmpty()) {
         String text = field.group(1);
         fields.put(text.charAt(0), text.charAt(0) == '(' ? text.substring(1, text.length() - 1) : text.substring(1));
         end = field.end();
      }
      if (end != matcher.group(3).length()) {
         return BAD_FIELD;
      }
      try {
         switch (head) {
            case "=C":
               return keyOrFunction(number, fields);
            case "=K":
               return number.isEmpty() && fields.isEmpty() ? 0 : BAD_FIELD;
            case "=R":
               return row(number, fields);
            case "=%":
               return discount(number, fields);
            case "=T":
               return payment(number, fields);
            case "=o":
               return nonFiscal(number, fields);
            case "=r":
               return refund(number, fields);
            case "=k":
               return cancel(number, fields);
            case "=\"":
               return text(number, fields);
            default: // ">T"
               return programPayment(number, fields);
         }
      } catch (NumberFormatException e) {
         return BAD_FIELD;
      }
   }

   private static boolean only(Map<Character, String> fields, String allowed) {
      for (char c : fields.keySet()) {
         if (allowed.indexOf(c) < 0) {
            return false;
         }
      }
      return true;
   }

   private int keyOrFunction(String number, Map<Character, String> fields) {
      if (number.isEmpty() || !only(fields, "$")) {
         return BAD_FIELD;
      }
      int n = Integer.parseInt(number);
      if (n <= 5 && number.length() == 1) {
         if (doc != Doc.IDLE) {
            return OUT_OF_ORDER;
         }
         key = n;
         return 0;
      }
      // Opening the drawer only adds a line to the journal in this stub. No drawer is driven.
      if (n == 86) {
         printed.add("(cassetto aperto)");
         return 0;
      }
      if (n == 10) {
         if (key != Z) {
            return WRONG_KEY;
         }
         if (doc != Doc.IDLE) {
            return OUT_OF_ORDER;
         }
         long day = 0;
         for (long amount : departments.values()) {
            day += amount;
         }
         printed.add("CHIUSURA FISCALE N. " + closingNumber++);
         printed.add(line("SCONTRINI", String.valueOf(receipts)));
         printed.add(line("TOTALE GIORNALIERO", money(day)));
         printed.add(line("RESI", money(refunds)));
         printed.add(line("ANNULLI", String.valueOf(cancelled)));
         departments.clear();
         byPayment.clear();
         receipts = cancelled = 0;
         refunds = 0;
         receiptNumber = 1;
         return 0;
      }
      if (!(n == 501 || n == 503 || n == 508 || n == 514)) {
         return UNKNOWN;
      }
      if (key != X && key != Z) {
         return WRONG_KEY;
      }
      if (doc != Doc.IDLE) {
         return OUT_OF_ORDER;
      }
      long day = 0;
      for (long amount : departments.values()) {
         day += amount;
      }
      switch (n) {
         case 501:
            printed.add("REPORT REPARTI");
            departments.forEach((department, amount) -> printed.add(line("REPARTO " + department, money(amount))));
            break;
         case 503:
            printed.add("REPORT FINANZIARIO");
            printed.add(line("SCONTRINI", String.valueOf(receipts)));
            printed.add(line("VENDITE", money(day)));
            printed.add(line("RESI", money(refunds)));
            printed.add(line("ANNULLI", String.valueOf(cancelled)));
            byPayment.forEach((type, amount) -> printed.add(line(paymentTable.get(type)[0], money(amount))));
            break;
         case 508:
            printed.add("REPORT IVA");
            departments.forEach((department, amount) -> printed.add(line("IVA REPARTO " + department, money(amount))));
            break;
         default:
            printed.add("REPORT OPERATORI");
            printed.add(line("OPERATORE 1", money(day)));
      }
      return 0;
   }

   private int row(String number, Map<Character, String> fields) {
      if (key != REG) {
         return WRONG_KEY;
      }
      if (doc != Doc.IDLE && doc != Doc.SALE && doc != Doc.REFUND) {
         return OUT_OF_ORDER;
      }
      if (number.isEmpty() || !only(fields, "$(*") || !fields.containsKey('$')) {
         return BAD_FIELD;
      }
      int department = Integer.parseInt(number);
      long price = Long.parseLong(fields.get('$'));
      double quantity = fields.containsKey('*') ? Double.parseDouble(fields.get('*')) : 1;
      if (department < 1 || department > 99 || price < 0 || quantity <= 0) {
         return BAD_FIELD;
      }
      String description = fields.containsKey('(') ? fields.get('(') : "REPARTO " + department;
      long amount = Math.round(price * quantity);
      if (doc == Doc.REFUND) {
         printed.add(line("RESO " + description, "-" + money(amount)));
      } else {
         if (doc == Doc.IDLE) {
            open();
         }
         if (quantity != 1) {
            printed.add(trim(quantity) + " x " + money(price));
         }
         printed.add(line(description, money(amount)));
         receipt.merge(department, amount, Long::sum);
         lastDepartment = department;
         lastWasRow = true;
      }
      lastRow = amount;
      total += amount;
      return 0;
   }

   private void open() {
      doc = Doc.SALE;
      total = paid = 0;
      receipt.clear();
      printed.add("SCONTRINO FISCALE");
      if (fiscalCode != null) {
         printed.add("C.F. CLIENTE " + fiscalCode);
         fiscalCode = null;
      }
   }

   private int discount(String number, Map<Character, String> fields) {
      if (key != REG) {
         return WRONG_KEY;
      }
      if (doc != Doc.SALE || !lastWasRow) {
         return OUT_OF_ORDER;
      }
      if (!number.isEmpty() || !only(fields, "*(") || !fields.containsKey('*')) {
         return BAD_FIELD;
      }
      double rate = Double.parseDouble(fields.get('*'));
      if (rate <= 0 || rate > 100) {
         return BAD_FIELD;
      }
      long amount = Math.round(lastRow * rate / 100);
      printed.add(line((fields.containsKey('(') ? fields.get('(') : "SCONTO") + " " + trim(rate) + "%", "-" + money(amount)));
      total -= amount;
      receipt.merge(lastDepartment, -amount, Long::sum);
      lastWasRow = false;
      return 0;
   }

   private int payment(String number, Map<Character, String> fields) {
      if (key != REG) {
         return WRONG_KEY;
      }
      if (doc != Doc.SALE && doc != Doc.PAYING && doc != Doc.REFUND) {
         return OUT_OF_ORDER;
      }
      int type = number.isEmpty() ? 1 : Integer.parseInt(number);
      String[] payment = paymentTable.get(type);
      if (payment == null || !only(fields, "$") || (fields.containsKey('$') ? false : "1".equals(payment[5]))) {
         return BAD_FIELD;
      }
      if (doc == Doc.REFUND) {
         if (total == 0) {
            return OUT_OF_ORDER;
         }
         printed.add(line("TOTALE RESO", "-" + money(total)));
         printed.add(line(payment[0], "-" + money(total)));
         refunds += total;
         drawer(payment);
         doc = Doc.IDLE;
         total = 0;
         return 0;
      }
      long amount = fields.containsKey('$') ? Long.parseLong(fields.get('$')) : total - paid;
      if (amount < 0 || (paid + amount > total && "0".equals(payment[1]))) {
         return BAD_FIELD;
      }
      if (doc == Doc.SALE) {
         printed.add(line("TOTALE EURO", money(total)));
      }
      doc = Doc.PAYING;
      paid += amount;
      printed.add(line(payment[0], money(amount)));
      byPayment.merge(type, Math.min(amount, total - (paid - amount)), Long::sum);
      if (paid >= total) {
         if (paid > total) {
            printed.add(line("RESTO", money(paid - total)));
         }
         printed.add("SCONTRINO N. " + receiptNumber++);
         receipts++;
         receipt.forEach((department, sum) -> departments.merge(department, sum, Long::sum));
         drawer(payment);
         doc = Doc.IDLE;
         lastWasRow = false;
      }
      return 0;
   }

   private void drawer(String[] payment) {
      if ("1".equals(payment[4])) {
         printed.add("(cassetto aperto)");
      }
   }

   private int nonFiscal(String number, Map<Character, String> fields) {
      if (key != REG) {
         return WRONG_KEY;
      }
      if (!number.isEmpty() || !fields.isEmpty()) {
         return BAD_FIELD;
      }
      if (doc == Doc.IDLE) {
         doc = Doc.NONFISCAL;
         printed.add("DOCUMENTO NON FISCALE");
      } else if (doc == Doc.NONFISCAL) {
         doc = Doc.IDLE;
         printed.add("FINE DOCUMENTO NON FISCALE");
      } else {
         return OUT_OF_ORDER;
      }
      return 0;
   }

   private int refund(String number, Map<Character, String> fields) {
      if (key != REG) {
         return WRONG_KEY;
      }
      if (!number.isEmpty() || !fields.isEmpty()) {
         return BAD_FIELD;
      }
      if (doc == Doc.IDLE) {
         doc = Doc.REFUND;
         total = 0;
         printed.add("RESO MERCE");
      } else if (doc != Doc.REFUND) {
         return OUT_OF_ORDER;
      }
      return 0;
   }

   private int cancel(String number, Map<Character, String> fields) {
      if (!number.isEmpty() || !fields.isEmpty()) {
         return BAD_FIELD;
      }
      if (doc == Doc.IDLE) {
         return OUT_OF_ORDER;
      }
      if (doc == Doc.SALE || doc == Doc.PAYING) {
         // a cancelled receipt's rows never reach the day's totals
         cancelled++;
      }
      printed.add(doc == Doc.NONFISCAL ? "FINE DOCUMENTO NON FISCALE" : "ANNULLATO");
      doc = Doc.IDLE;
      total = paid = 0;
      lastWasRow = false;
      return 0;
   }

   private int text(String number, Map<Character, String> fields) {
      if (!number.isEmpty() || !only(fields, "?(") || !fields.containsKey('(')) {
         return BAD_FIELD;
      }
      String kind = fields.get('?');
      if ("C".equals(kind)) {
         if (doc != Doc.IDLE && doc != Doc.SALE) {
            return OUT_OF_ORDER;
         }
         if (doc == Doc.SALE) {
            printed.add("C.F. CLIENTE " + fields.get('('));
         } else {
            fiscalCode = fields.get('(');
         }
      } else if (kind == null || "A".equals(kind)) {
         printed.add(fields.get('('));
      } else {
         return BAD_FIELD;
      }
      return 0;
   }

   private int programPayment(String number, Map<Character, String> fields) {
      if (key != PRG) {
         return WRONG_KEY;
      }
      if (doc != Doc.IDLE) {
         return OUT_OF_ORDER;
      }
      if (number.isEmpty() || !only(fields, "?$&[]^(") || !paymentTable.containsKey(Integer.parseInt(number))) {
         return BAD_FIELD;
      }
      String[] payment = paymentTable.get(Integer.parseInt(number)).clone();
      String flags = "$&[]^";
      for (int i = 0; i < flags.length(); i++) {
         String flag = fields.get(flags.charAt(i));
         if (flag != null && !flag.equals("0") && !flag.equals("1")) {
            return BAD_FIELD;
         }
         if (flag != null) {
            payment[i + 1] = flag;
         }
      }
      if (fields.containsKey('(')) {
         payment[0] = fields.get('(');
      }
      paymentTable.put(Integer.parseInt(number), payment);
      printed.add("PAGAMENTO " + number + " " + payment[0] + " resto=" + payment[1] + " cassa=" + payment[2] + " credito=" + payment[3] + " cassetto=" + payment[4] + " importo=" + payment[5]);
      return 0;
   }

   private static String money(long cents) {
      return String.format("%d.%02d", cents / 100, cents % 100);
   }

   private static String trim(double number) {
      return number == Math.rint(number) ? String.valueOf((long)number) : String.valueOf(number);
   }

   private static String line(String left, String right) {
      StringBuilder line = new StringBuilder(left);
      while (line.length() + right.length() < 32) {
         line.append(' ');
      }
      return line.append(' ').append(right).toString();
   }

   private static byte[] readAll(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0;) {
         out.write(buffer, 0, n);
      }
      return out.toByteArray();
   }

   public static void main(String[] args) throws Exception {
      if (args.length < 2) {
         System.err.println("usage: java -jar rch-ws-stub.jar PORT JOURNAL [STATUS_FILE]");
         System.exit(2);
      }
      RchWsPrinter printer = new RchWsPrinter(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? new File(args[2]) : null).start();
      System.out.println("RCH web service stand-in on http://127.0.0.1:" + printer.port() + "/service.cgi, journal " + args[1]);
   }
}
