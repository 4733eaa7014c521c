/*
 * Stand-in for an RCH fiscal printer (the device behind 001_globe's RCHFiscalPrinterService),
 * which can't be had here. Written from what 001_globe sends and reads (RCHProtocolFrame,
 * RCHFiscalPrinter, RCHFiscalPrinterEth/Serial):
 *  - request frame: STX "01" LLL 'N' data seq CK ETX (LLL = data length, CK = XOR of STX..seq as
 *    two upper-case hex digits). A bad frame is answered NACK; a good one ACK and then a reply
 *    frame in the same layout: "O" done, "s" + "0000" + receipt state (status query "<</?s"),
 *    "E" + family + code(4) + receipt state + follow flag 0 for a refused command
 *    (family W: not allowed now or bad value; family G: unknown command).
 *  - receipt states: 00 idle, 01 sale, 02 partly paid, 04 paid and waiting for "=c", 19 non-fiscal.
 *  - commands: =R<dept>/$price[/*qty][/(text)] item (after =r: a returned item, taken off the
 *    receipt), =V[+]/$amount and =%[+]/*percent adjustment
 *    of the last item (or of the subtotal after =S), =S[/$amount] subtotal (refused when the
 *    amount differs from the receipt's total), =T<type>[/$amount][/(text)] payment (no amount: the
 *    rest; on a receipt of returns, paid out), =k cancel, =c close, =o open non-fiscal, ="/(text) line, =C1/=C2/=C3 key R/X/Z (only
 *    when idle), =C10 daily report (X: reading, Z: closing), =K clear, =t keyboard lock.
 * What it prints goes to the journal file (appended) and to standard output, with each command
 * received and its reply ("<- data   -> reply").
 * Usage: java -jar rch-printer-stub.jar [--port 9100] [--host 127.0.0.1] [--journal journal.txt]
 *        [--serial PTY]   (with --serial it serves that pseudo-terminal instead of TCP)
 */
package stubs.rch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RchPrinter {
   static final int STX = 2, ETX = 3, ACK = 6, NACK = 21;

   private final File journal;
   private ServerSocket server;
   private Thread accept;
   private int state; // receipt state
   private char key = 'R';
   private long total, paid, base, dayTotal;
   private int receipts, zNumber = 1;
   private boolean returned; // the next item is a return

   public RchPrinter(File journal) {
      this.journal = journal;
   }

   public static void main(String[] args) throws Exception {
      Map<String, String> a = new HashMap<>();
      for (int i = 0; i + 1 < args.length; i += 2) {
         a.put(args[i], args[i + 1]);
      }
      RchPrinter printer = new RchPrinter(new File(a.getOrDefault("--journal", "journal.txt")));
      if (a.containsKey("--serial")) {
         System.out.println("RCH printer stand-in on " + a.get("--serial"));
         printer.serveSerial(a.get("--serial"));
      } else {
         int port = printer.start(a.getOrDefault("--host", "127.0.0.1"), Integer.parseInt(a.getOrDefault("--port", "9100")));
         System.out.println("RCH printer stand-in on " + a.getOrDefault("--host", "127.0.0.1") + ":" + port);
      }
   }

   /** Listens on host:port (0 = any free port), one thread per connection; returns the port. */
   public int start(String host, int port) throws IOException {
      server = new ServerSocket();
      server.setReuseAddress(true);
      server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
      accept = new Thread(() -> {
         while (!server.isClosed()) {
            try {
               Socket socket = server.accept();
               new Thread(() -> {
                  try (Socket s = socket) {
                     serve(s.getInputStream(), s.getOutputStream());
                  } catch (IOException e) {
                     // connection closed
                  }
               }).start();
            } catch (IOException e) {
               // server closed
            }
         }
      }, "rch-printer");
      accept.setDaemon(false);
      accept.start();
      return server.getLocalPort();
   }

   /** Stops listening; returns once the listening socket is gone. */
   public void stop() throws IOException, InterruptedException {
      server.close();
      accept.join(5000);
   }

   /** Serves the serial line at path (one end of a pseudo-terminal pair) until it closes. */
   public void serveSerial(String path) throws IOException {
      try (RandomAccessFile line = new RandomAccessFile(path, "rw")) {
         serve(new InputStream() {
            public int read() throws IOException {
               return line.read();
            }
         }, new OutputStream() {
            public void write(int b) throws IOException {
               line.write(b);
            }

            public void write(byte[] b) throws IOException {
               line.write(b);
            }
         });
      }
   }

   void serve(InputStream in, OutputStream out) throws IOException {
      StringBuilder frame = null;
      for (int b; (b = in.read()) != -1;) {
         if (b == STX) {
            frame = new StringBuilder();
         }
         if (frame == null) {
            continue;
         }
         frame.append((char)b);
         if (b == ETX) {
            String data = check(frame.toString());
            if (data == null) {
               out.write(NACK);
            } else {
               String seq = frame.substring(frame.length() - 4, frame.length() - 3);
               String reply = answer(data);
               System.out.println("<- " + data + "   -> " + reply);
               out.write(ACK);
               out.write(frame(reply, seq).getBytes(StandardCharsets.ISO_8859_1));
            }
            out.flush();
            frame = null;
         }
      }
   }

   /** The data of a well-formed request frame, or null. */
   static String check(String f) {
      if (f.length() < 12 || !f.startsWith("\u000201") || f.charAt(6) != 'N' || !f.substring(3, 6).matches("\\d{3}")) {
         return null;
      }
      int length = Integer.parseInt(f.substring(3, 6));
      if (f.length() != length + 11 || !Character.isDigit(f.charAt(7 + length))) {
         return null;
      }
      String head = f.substring(0, 8 + length);
      return checksum(head).equals(f.substring(8 + length, 10 + length)) ? f.substring(7, 7 + length) : null;
   }

   static String checksum(String s) {
      int x = 0;
      for (char c : s.toCharArray()) {
         x ^= c;
      }
      return String.format("%02X", x & 0xff);
   }

   static String frame(String data, String seq) {
      String head = "\u000201" + String.format("%03d", data.length()) + "N" + data + seq;
      return head + checksum(head) + "\u0003";
   }

   private String error(char family, String code) {
      return "E" + family + code + String.format("%02d", state) + "0";
   }

   /** Runs one command against the printer's own state; returns the reply data. */
   synchronized String answer(String data) throws IOException {
      if (data.equals("<</?s")) {
         return "s0000" + String.format("%02d", state);
      }
      if (!data.startsWith("=") || data.length() < 2) {
         return error('G', "0001");
      }
      Map<Character, String> f = fields(data);
      String cmd = data.substring(1).split("/", 2)[0];
      char c = cmd.charAt(0);
      if (cmd.equals("K") || c == 't') {
         return "O";
      }
      if (cmd.matches("C[123]")) {
         if (state != 0) {
            return error('W', "0002");
         }
         key = "RXZ".charAt(cmd.charAt(1) - '1');
         return "O";
      }
      if (cmd.equals("C10")) {
         if (key == 'R' || state != 0) {
            return error('W', "0002");
         }
         print(key == 'X' ? "LETTURA GIORNALIERA" : "CHIUSURA GIORNALIERA N." + zNumber);
         print(line("SCONTRINI", receipts + ""));
         print(line("TOTALE GIORNALIERO", money(dayTotal)));
         if (key == 'Z') {
            zNumber++;
            receipts = 0;
            dayTotal = 0;
         }
         print("");
         return "O";
      }
      if (key != 'R') {
         return error('W', "0002");
      }
      switch (c) {
         case 'o':
            if (state != 0) {
               return error('W', "0002");
            }
            state = 19;
            print("DOCUMENTO NON FISCALE");
            return "O";
         case '"':
            if (state != 19 && state != 1 && state != 2) {
               return error('W', "0002");
            }
            print(f.getOrDefault('(', ""));
            return "O";
         case 'c':
            if (state != 19 && state != 4) {
               return error('W', "0002");
            }
            print(state == 19 ? "FINE DOCUMENTO NON FISCALE" : "CHIUSURA SCONTRINO N." + receipts);
            print("");
            state = 0;
            return "O";
         case 'k':
            if (state != 1 && state != 2) {
               return error('W', "0002");
            }
            print("SCONTRINO ANNULLATO");
            print("");
            dayTotal -= total;
            state = 0;
            return "O";
         case 'r':
            if (state != 0 && state != 1) {
               return error('W', "0002");
            }
            returned = true;
            return "O";
         case 'R': {
            long price = number(f.get('$')), qty = f.containsKey('*') ? number(f.get('*')) : 1;
            if (!cmd.matches("R\\d{1,2}") || price <= 0 || qty <= 0) {
               return error('W', "0003");
            }
            if (state != 0 && state != 1) {
               return error('W', "0002");
            }
            if (state == 0) {
               receipts++;
               total = 0;
               paid = 0;
               print("SCONTRINO FISCALE N." + receipts);
               state = 1;
            }
            base = (returned ? -1 : 1) * price * qty;
            returned = false;
            total += base;
            dayTotal += base;
            if (qty > 1) {
               print("  " + qty + " x " + money(price));
            }
            print(line(f.getOrDefault('(', "REPARTO " + cmd.substring(1)), money(base)));
            return "O";
         }
         case 'V':
         case '%': {
            if (state != 1 || !f.containsKey(c == 'V' ? '$' : '*')) {
               return error('W', "0002");
            }
            long amount = c == 'V' ? number(f.get('$')) : base * number(f.get('*')) / 100;
            boolean plus = cmd.endsWith("+");
            if (!plus && amount >= base) {
               return error('W', "0003");
            }
            total += plus ? amount : -amount;
            dayTotal += plus ? amount : -amount;
            base += plus ? amount : -amount;
            print(line(f.getOrDefault('(', plus ? "MAGGIORAZIONE" : "SCONTO"), (plus ? "" : "-") + money(amount)));
            return "O";
         }
         case 'S':
            if (state != 1 && state != 2) {
               return error('W', "0002");
            }
            if (f.containsKey('$') && number(f.get('$')) != total) {
               return error('W', "0004");
            }
            base = total;
            print(line("SUBTOTALE", money(total)));
            return "O";
         case 'T': {
            if (state != 1 && state != 2 || !cmd.matches("T\\d")) {
               return error('W', "0002");
            }
            long due = Math.abs(total), pay = f.containsKey('$') ? number(f.get('$')) : due - paid;
            paid += pay;
            if (paid >= due) {
               print(line("TOTALE EURO", money(total)));
            }
            print(line(f.getOrDefault('(', "PAGAMENTO " + cmd.substring(1)), money(total < 0 ? -pay : pay)));
            if (paid > due) {
               print(line("RESTO", money(paid - due)));
            }
            state = paid >= due ? 4 : 2;
            return "O";
         }
         default:
            return error('G', "0001");
      }
   }

   /** The fields after the command: '$' value, '*' quantity or percent, '(' text, ... */
   static Map<Character, String> fields(String data) {
      Map<Character, String> f = new HashMap<>();
      int i = data.indexOf('/');
      while (i >= 0 && i + 1 < data.length()) {
         char m = data.charAt(i + 1);
         int end = m == '(' ? data.indexOf(')', i) : data.indexOf('/', i + 1);
         if (m == '(' && end < 0) {
            end = data.length();
         }
         f.put(m, data.substring(i + 2, end < 0 ? data.length() : end));
         i = end < 0 ? -1 : data.indexOf('/', end);
      }
      return f;
   }

   static long number(String s) {
      return s != null && s.matches("\\d{1,12}") ? Long.parseLong(s) : -1;
   }

   static String money(long cents) {
      return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + "," + String.format("%02d", Math.abs(cents) % 100);
   }

   static String line(String text, String amount) {
      return String.format("%-22s%10s", text, amount);
   }

   private void print(String text) throws IOException {
      System.out.println(text);
      try (FileWriter w = new FileWriter(journal, true)) {
         w.write(text + "\n");
      }
   }
}
