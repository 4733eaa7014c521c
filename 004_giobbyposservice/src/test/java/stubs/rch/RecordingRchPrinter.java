package stubs.rch;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: the RCH printer stand-in, keeping the data of each frame it received. */
public class RecordingRchPrinter extends RchPrinter {

   public final List<String> received = new CopyOnWriteArrayList<>();

   public RecordingRchPrinter(File journal) {
      super(journal);
   }

   @Override
   synchronized String answer(String data) throws IOException {
      received.add(data);
      return super.answer(data);
   }
}
