/*
 * Exercises Visual2DFrame on its own, with no window: points and arrows are created at pixel
 * positions, violations are attached with setViolation, points are merged with identifyPoints, and
 * the result is read back as text from toTeX. Format 0 is the pstricks form, 1 the ebezier form
 * and 2 the XML form that the other tests use to compare whole drawings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The visual frame's rules for merging points, marking violations and writing TeX and XML. */
public class Visual2DFrameTest {

   /**
    * JUnit creates a new instance for each test, so every test starts from an empty frame.
    */
   Visual2DFrame v = new Visual2DFrame(16, 16);

   @Test
   public void identifyPointsKeepsTheActiveTwin() {
      v.createPoint(60, 150, null);                     // 1
      v.createPoint(150, 150, null);                    // 2
      v.setViolation(1, 2, Modal2DFrame.DIR_H);         // inactive 1 -> 2, before its twin
      v.createArrow(60, 150, 90, 0, null, Modal2DFrame.DIR_H);   // 1 -> 3, 3 at (150, 150)
      v.createArrow(60, 150, 0, -90, null, Modal2DFrame.DIR_V);  // 1 -> 4, 4 at (60, 60)
      v.createPoint(60, 60, null);                      // 5
      v.setViolation(1, 5, Modal2DFrame.DIR_V);         // inactive 1 -> 5, after its twin
      Pt from = v.getDraggablePoint(150, 150);          // 3 onto 2
      v.identifyPoints(from, v.getTargetPoint(from, 150, 150));
      from = v.getDraggablePoint(60, 60);               // 5 onto 4
      v.identifyPoints(from, v.getTargetPoint(from, 60, 60));
      // Each merge leaves one arrow per pair of points: 1 -> 2 and 1 -> 4 survive with their
      // default midpoints, and the inactive twin goes whether it was created before or after the
      // drawn arrow; ids are not renumbered, so the merged-away points 3 and 5 leave gaps.
      assertEquals("  <point id=\"1\" x=\"60\" y=\"150\"/>\n  <point id=\"2\" x=\"150\" y=\"150\"/>\n"
            + "  <point id=\"4\" x=\"60\" y=\"60\"/>\n\n"
            + "  <arrow dir=\"H\" tail=\"1\" head=\"2\" cx=\"105\" cy=\"150\"/>\n"
            + "  <arrow dir=\"V\" tail=\"1\" head=\"4\" cx=\"60\" cy=\"105\"/>\n", v.toTeX(2));
   }

   @Test
   public void setViolationRevivesAnArrowOrCreatesAnInactiveOne() {
      v.createPoint(60, 150, null);
      v.createArrow(60, 150, 90, 0, null, Modal2DFrame.DIR_H);
      v.clearSelectionAndMarkHiddenArrows();
      // On an arrow that exists setViolation returns its index, 1; on 2 -> 1, which was never
      // drawn, it creates a new hidden arrow with index 2 that the XML leaves out.
      assertEquals(1, v.setViolation(1, 2, Modal2DFrame.DIR_H));
      int back = v.setViolation(2, 1, Modal2DFrame.DIR_H);
      assertEquals(2, back);
      assertEquals(-1, v.toTeX(2).indexOf("tail=\"2\""));
      // clearHiddenArrows keeps a hidden arrow that setViolation has used since the last
      // clearSelectionAndMarkHiddenArrows, so 2 -> 1 keeps index 2 through two clears; after a
      // mark and a clear with no setViolation between them it is removed, and the next call
      // creates a new arrow.
      v.clearHiddenArrows();
      v.clearSelectionAndMarkHiddenArrows();
      assertEquals(back, v.setViolation(2, 1, Modal2DFrame.DIR_H));
      v.clearHiddenArrows();
      assertEquals(back, v.setViolation(2, 1, Modal2DFrame.DIR_H));
      v.clearSelectionAndMarkHiddenArrows();
      v.clearHiddenArrows();
      assertNotEquals(back, v.setViolation(2, 1, Modal2DFrame.DIR_H));
      assertEquals(1, v.setViolation(1, 2, Modal2DFrame.DIR_H));
   }

   @Test
   public void texAndXmlForms() {
      v.createPoint(60, 150, null);
      v.createArrow(60, 150, 90, 0, null, Modal2DFrame.DIR_H);
      // pstricks form: y is negated, each point is a node nI of radius 3 with its label 5 to the
      // right and 2 up, and the arrow is an nccurve between the two nodes.
      assertEquals("\\cnode*(60.0, -150.0){3}{n1}\\put(65.0, -148.0){\\textrm{1}}%\n"
            + "\\cnode*(150.0, -150.0){3}{n2}\\put(155.0, -148.0){\\textrm{2}}%\n%\n"
            + "\\nccurve[linecolor=hcolor,angleA=0,angleB=-180,ncurv=0.1]{->}{n1}{n2}%\n", v.toTeX(0));
      // ebezier form: the curve runs from 5 pixels short of the head (145) to 5 past the tail
      // (65), with both control points on the handle (105, -150), and the 12-pixel arrowhead
      // starts at 133 so that it ends at 145.
      assertEquals("\\put(60, -150){\\circle*{7}\\put(2, 0){\\textrm{1}}}%\n"
            + "\\put(150, -150){\\circle*{7}\\put(2, 0){\\textrm{2}}}%\n%\n"
            + "\\textcolor{RoyalBlue}{\\cbezier[500](145, -150)(105, -150)(105, -150)(65, -150)"
            + "\\put(133, -150){\\vector(1, 0){12}}}%\n", v.toTeX(1));
      // XML form: the points, a blank line, then the arrows with their handles, here the midpoint
      // (105, 150).
      assertEquals("  <point id=\"1\" x=\"60\" y=\"150\"/>\n  <point id=\"2\" x=\"150\" y=\"150\"/>\n\n"
            + "  <arrow dir=\"H\" tail=\"1\" head=\"2\" cx=\"105\" cy=\"150\"/>\n", v.toTeX(2));
   }
}
