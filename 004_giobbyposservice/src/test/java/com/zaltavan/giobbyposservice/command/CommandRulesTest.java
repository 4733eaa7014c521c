/*
 * Checks rules without a running service. CommandFactory.createCommand gets printer names, command
 * names and JSON params parsed by GsonFactory's Gson, and each refusal must carry the expected
 * PosMessage in its PosException. CommandCheckVersion's private comparisons are called by
 * reflection after Application's version loader has run, since they compare against what it loads.
 */
package com.zaltavan.giobbyposservice.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.zaltavan.giobbyposservice.Application;
import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;

import java.lang.reflect.Method;

import org.junit.Test;

/** The rules the commands rest on: CommandFactory's checks and CommandCheckVersion's comparisons. */
public class CommandRulesTest {

   private static Command create(String printer, String command, String params) throws PosException {
      // Null params are passed as null rather than an empty object, so a missing params differs
      // from {}.
      return CommandFactory.createCommand(printer, command, params == null ? null : GsonFactory.getInstance().fromJson(params, JsonObject.class));
   }

   /**
    * Fails when creation succeeds. The command and params in the message identify which case went
    * wrong.
    */
   private static void refused(PosMessage expected, String printer, String command, String params) {
      try {
         create(printer, command, params);
         fail(command + " " + params + " accepted");
      } catch (PosException e) {
         assertEquals(command + " " + params, expected, e.errorMessage());
      }
   }

   @Test
   public void factoryChecks() throws Exception {
      refused(PosMessage.COMMAND_SYNTAX_ERROR, "P", null, null);
      refused(PosMessage.COMMAND_SYNTAX_ERROR, "P", "", null);
      // A lowercase name is unknown while START_PRINTER is accepted below, so names match
      // case-sensitively.
      refused(PosMessage.NO_SUCH_COMMAND, "P", "start_printer", null);
      // printer commands need a printer name, the others none
      refused(PosMessage.COMMAND_SYNTAX_ERROR, null, "START_PRINTER", null);
      // Even an empty printer name is refused for a command that takes none.
      refused(PosMessage.COMMAND_SYNTAX_ERROR, "", "GET_IP_ADDRESS", null);
      assertNull(create(null, "GET_SERVICE_VERSION", null).printer());
      assertNull(create(null, "SHUTDOWN", null).printer());
      assertEquals("P", create("P", "START_PRINTER", null).printer());
      // params and their required keys
      refused(PosMessage.COMMAND_SYNTAX_ERROR, "P", "PRINT_FISCAL_TICKET_ROWS", null);
      // items without subTotal; the next cases give items that are empty or not an array, and
      // objects lacking keys.
      refused(PosMessage.COMMAND_SYNTAX_ERROR, "P", "PRINT_FISCAL_TICKET_ROWS", "{\"items\":[\"a\"]}");
      refused(PosMessage.COMMAND_SYNTAX_ERROR, "P", "PRINT_FISCAL_TICKET_ROWS", "{\"items\":[],\"subTotal\":1}");
      refused(PosMessage.COMMAND_SYNTAX_ERROR, "P", "PRINT_NO_FISCAL_TICKET", "{\"items\":\"a\"}");
      refused(PosMessage.COMMAND_SYNTAX_ERROR, "P", "PRINT_FISCAL_TICKET_PAYMENTS", "{\"items\":[\"1\",\"1\",\"CONTANTI\"]}");
      refused(PosMessage.COMMAND_SYNTAX_ERROR, "P", "PRINT_FISCAL_TICKET_REFOUND", "{\"items\":[\"a\",\"22\",\"1\"],\"amount\":1}");
      refused(PosMessage.COMMAND_SYNTAX_ERROR, "P", "CHANGE_IP_ADDRESS", "{}");
      refused(PosMessage.COMMAND_SYNTAX_ERROR, null, "CHECK_VERSION", "{\"zaltavanMajorVersion\":\"3\"}");
      assertTrue(create("P", "PRINT_FISCAL_TICKET_ROWS", "{\"items\":[\"a\",3],\"subTotal\":\"12.5\"}") instanceof CommandPrintFiscalTicketRows);
      assertTrue(create(null, "CHECK_VERSION", "{\"zaltavanMajorVersion\":\"3\",\"zaltavanMinorVersion\":\"1\"}") instanceof CommandCheckVersion);
   }

   /**
    * Invokes the first declared method with that name, whatever its parameters, and casts its
    * result to Boolean.
    */
   private static boolean call(Object target, String method, Object... args) throws Exception {
      for (Method m : target.getClass().getDeclaredMethods()) {
         if (m.getName().equals(method)) {
            m.setAccessible(true);
            return (Boolean)m.invoke(target, args);
         }
      }
      throw new NoSuchMethodException(method);
   }

   @Test
   public void versionComparisons() throws Exception {
      // the required Zaltavan version (3.1) and the service version (1.0.0) come from version.properties
      Method load = Application.class.getDeclaredMethod("loadZaltavanVersion");
      load.setAccessible(true);
      load.invoke(null);
      // Against the required 3.1: 2.9 and 3.0 are earlier, and 3.1 itself is not. 10.0 not being
      // earlier shows numeric comparison, since "10" sorts before "3" as text.
      assertTrue(call(new CommandCheckVersion("2", "9"), "isZaltavanVersionEarlierThenRequested"));
      assertTrue(call(new CommandCheckVersion("3", "0"), "isZaltavanVersionEarlierThenRequested"));
      assertFalse(call(new CommandCheckVersion("3", "1"), "isZaltavanVersionEarlierThenRequested"));
      assertFalse(call(new CommandCheckVersion("3", "2"), "isZaltavanVersionEarlierThenRequested"));
      assertFalse(call(new CommandCheckVersion("4", "0"), "isZaltavanVersionEarlierThenRequested"));
      assertFalse(call(new CommandCheckVersion("10", "0"), "isZaltavanVersionEarlierThenRequested"));

      CommandCheckVersion command = new CommandCheckVersion("3", "1");
      // VersionInfo is an inner class and needs an enclosing CommandCheckVersion instance.
      CommandCheckVersion.VersionInfo published = command.new VersionInfo();
      // Against service version 1.0.0: a rise in any of the three parts counts as later, and an
      // equal or lower version does not.
      for (String version : new String[] { "1.0.1", "1.1.0", "2.0.0" }) {
         published.setPosVersion(version);
         assertTrue(version, call(command, "isNewServiceVersionLater", published));
      }
      for (String version : new String[] { "1.0.0", "0.9.9" }) {
         published.setPosVersion(version);
         assertFalse(version, call(command, "isNewServiceVersionLater", published));
      }
   }
}
