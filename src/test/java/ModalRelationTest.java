/*
 * Sets one modality's logic on a small frame, lets check() close the relation and report what
 * fails, then inspects the relation matrix. Each check() call resets the frame to four worlds and
 * marks only 1 to 3 present, so world 0 shows what happens to an absent world. Arcs set by the
 * test hold 1, arcs added by the closure hold GEN_ARC and missing ones NO_ARC.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Closures and checks of one modality, on worlds 1 to 3 (world 0 is absent unless marked). */
public class ModalRelationTest {

   Modal2DFrame f = new Modal2DFrame(8);
   /**
    * Reports from the latest check(), which clears them first.
    */
   List<String> found = new ArrayList<>();

   /** Checks H under the logic with the given arcs (tail, head, ...) and returns its validity. */
   boolean check(String logic, int... arcs) {
      found.clear();
      f.reset(4);
      for (int w = 1; w < 4; w++)
         f.setW(w);
      for (int i = 0; i < arcs.length; i += 2)
         f.setR(Modal2DFrame.DIR_H, arcs[i], arcs[i + 1], 1);
      // setModality returns a non-negative value for each logic name used here.
      assertTrue(f.H.setModality(logic) >= 0);
      return f.H.check((flag, v) -> found.add(flag + ": " + v));
   }

   @Test
   public void kTakesTheArcsAsTheyAreAndK4ClosesThemTransitively() {
      assertTrue(check("K", 1, 2, 2, 1));
      // K adds nothing: the cycle 1 -> 2 -> 1 gets no loop at 1.
      assertEquals(ModalRelation.NO_ARC, f.H.R[1][1]);
      // A name built at runtime, as one read from input would be, is matched by its text.
      assertTrue(check(new String("K4"), 1, 2, 2, 3));
      // K4 adds 1 -> 3 from 1 -> 2 -> 3 but not 3 -> 1, the drawn 1 -> 2 keeps its value 1, and
      // nothing is reported.
      assertEquals(ModalRelation.GEN_ARC, f.H.R[1][3]);
      assertEquals(ModalRelation.NO_ARC, f.H.R[3][1]);
      assertEquals(1, f.H.R[1][2]);
      assertEquals(List.of(), found);
   }

   @Test
   public void s4AddsLoopsToPresentWorldsOnly() {
      assertTrue(check("S4", 1, 2));
      // S4 adds a loop at world 3 even though no arc touches it, but none at world 0 until setW(0)
      // marks it present and the check runs again; that second check passes a null listener and
      // reports nothing.
      assertEquals(ModalRelation.GEN_ARC, f.H.R[3][3]);
      assertEquals(ModalRelation.NO_ARC, f.H.R[0][0]);
      assertEquals(1, f.H.R[1][2]);
      f.setW(0);
      assertTrue(f.H.check(null));
      assertEquals(ModalRelation.GEN_ARC, f.H.R[0][0]);
   }

   @Test
   public void glReportsTheLoopsThatClosureMakesOfACycle() {
      assertTrue(check("GL", 1, 2, 2, 3));
      assertFalse(check("GL", 1, 2, 2, 1));
      // GL accepts the chain but not the cycle, whose closure loops at 1 and 2 are each reported
      // with flag 4.
      assertEquals(List.of("4: 1 -> 1", "4: 2 -> 2"), found);
   }

   @Test
   public void grzReportsEachTwoCycleOnceAndNoLoops() {
      assertTrue(check("Grz", 1, 2, 2, 3));
      assertFalse(check("Grz", 1, 2, 2, 1));
      // Grz reports the two-cycle once, with flag 8, and reports none of the loops.
      assertEquals(List.of("8: 2 -> 1 and 1 -> 2"), found);
   }

   @Test
   public void dotThreeLogicsReportUnrelatedSuccessors() {
      for (String logic : new String[] {"K4.3", "S4.3", "GL.3", "Grz.3"}) {
         // In each of the four logics, two successors 2 and 3 of world 1 with no arc between them
         // are reported with flag 16; adding 2 -> 3 makes the frame valid, while K4 accepts the
         // unlinked pair as it is.
         assertFalse(logic, check(logic, 1, 2, 1, 3));
         assertEquals(List.of("16: 1 -> 3 and 1 -> 2"), found);
         assertTrue(logic, check(logic, 1, 2, 1, 3, 2, 3));
      }
      assertTrue(check("K4", 1, 2, 1, 3));
   }
}
