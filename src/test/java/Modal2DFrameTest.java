/*
 * Builds a Modal2DFrame from lists of H and V arcs and runs its three product checks, with every
 * report collected through one listener. check() returns the three results followed by the
 * reports, each prefixed with the flag passed to the listener.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The three properties of a product frame, and its size. */
public class Modal2DFrameTest {

   /** The three checks' results and reports for the H-arcs h and V-arcs v (tail, head, ...). */
   static String check(int[] h, int[] v) {
      // The frame is reset to 5 worlds, so the worlds 1 to 4 used here fit, and each arc is set
      // with value 1.
      Modal2DFrame f = new Modal2DFrame(8);
      StringBuilder found = new StringBuilder();
      ModalFrameListener fe = (flag, mfv) -> found.append(flag).append(": ").append(mfv).append(";");
      f.reset(5);
      for (int i = 0; i < h.length; i += 2)
         f.setR(Modal2DFrame.DIR_H, h[i], h[i + 1], 1);
      for (int i = 0; i < v.length; i += 2)
         f.setR(Modal2DFrame.DIR_V, v[i], v[i + 1], 1);
      return f.checkLeftCommutativity(fe) + " " + f.checkRightCommutativity(fe) + " "
            + f.checkChurchRosserProperty(fe) + " " + found;
   }

   @Test
   public void aSquareHoldsAndEachMissingSideIsReported() {
      // 1 -H-> 2, 1 -V-> 3, 3 -H-> 4 and 2 -V-> 4
      assertEquals("true true true ", check(new int[] {1, 2, 3, 4}, new int[] {1, 3, 2, 4}));
      // Without 2 -V-> 4 the first and third checks fail, and without 3 -H-> 4 the second and
      // third do; each failing check adds exactly one report.
      assertEquals("false true false 0: 3 -> 4 and 1 -> 3;2: 1 -> 2 and 1 -> 3;",
            check(new int[] {1, 2, 3, 4}, new int[] {1, 3}));
      assertEquals("true false false 1: 1 -> 2 and 2 -> 4;2: 1 -> 2 and 1 -> 3;",
            check(new int[] {1, 2}, new int[] {1, 3, 2, 4}));
   }

   @Test
   public void holdsAsManyWorldsAsItsBuffer() {
      Modal2DFrame f = new Modal2DFrame(512);
      Visual2DFrame v = new Visual2DFrame(512, 2048);
      // Every point sits at (30, 30), and the arrow starts from the last of them, 299, so its head
      // is the new world 300, which refill carries into H.
      for (int i = 1; i < 300; i++)
         v.createPoint(30, 30, null);
      v.createArrow(30, 30, 90, 0, null, Modal2DFrame.DIR_H);
      v.refill(f);
      assertTrue(f.H.toString().contains("299 -> 300 (@1)"));
   }
}
