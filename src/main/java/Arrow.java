/*
 * Draws one directed edge between two graph points as a cubic Bézier curve whose bulge follows a
 * draggable mid handle, and writes that edge out as TeX or XML. It keeps three vectors. w runs
 * from tail to head, m is the midpoint of the two ends, and v runs from m to the handle.
 * internalSetVectors refreshes w and m from the end points, and internalSetCurve rebuilds v, the
 * control points and the curve from them, so the first must run before the second whenever an end
 * point has moved. When the end points move, updateEndPoints turns v along with the chord so that
 * the bend keeps its shape.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Arrow(hedge) in graph.
 */
class Arrow {

	/** The tail. */
	public Pt tail;

	/** The head. */
	public Pt head;

	/** The mid. */
	public Pt mid;

	/** The curve. */
	private java.awt.geom.CubicCurve2D.Double curve;

	/** The color. */
	private Color color;

	/** The curve construction points and vectors. */
	private java.awt.geom.Point2D.Double c, c1, c2, m, v, w;

	/** The dir. */
	public int dir;

	/** The selection, status and removal flags. */
	public boolean selected, status, removed;

	/** The dash1. */
	private static final float[] dash1 = { 10f };

	/** The strokes. */
	private final static BasicStroke[] strokes = {
			new BasicStroke(2f), // valid
			new BasicStroke(3f), // selected, valid
			new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					10f, dash1, 0.0f), // invalid
			new BasicStroke(3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					10f, dash1, 0.0f), // selected, invalid
	};

	/** The colors. */
	private final static Color[] colors = {
			new Color(128, 128, 255), // H
			new Color(255, 128, 128), // V
			new Color(0, 0, 192), // selected H
			new Color(192, 0, 0), // selected V
	};

	/** The angle. */
	private double angle;

	/**
	 * Instantiates a new arrow.
	 * 
	 * @param tail
	 *            the tail
	 * @param head
	 *            the head
	 * @param dir
	 *            the dir
	 * @param status
	 *            the status
	 */
	public Arrow(Pt tail, Pt head, int dir, boolean status) {
		int ddx, ddy;

		this.tail = tail;
		this.head = head;
		this.dir = dir;
		this.status = status;
		removed = false;
		selected = false;
		ddx = ddy = 0;
		// When tail and head share a position, the arrow is a self-loop, so the handle is pushed
		// 60 px in a random direction to give the loop a visible size; otherwise it starts on the
		// chord, and the arrow is straight.
		if (tail.point.getX() == head.point.getX()
				&& tail.point.getY() == head.point.getY()) {
			double theta = 2.0 * Math.PI * Math.random();
			ddx = (int) (60.0 * Math.cos(theta));
			ddy = (int) (60.0 * Math.sin(theta));
		}
		mid = new Pt(
				(tail.point.getX() + head.point.getX()) / 2 + ddx,
				(tail.point.getY() + head.point.getY()) / 2 + ddy,
				color, -2, null);
		mid.removable = false;
		c = new java.awt.geom.Point2D.Double();
		c1 = new java.awt.geom.Point2D.Double();
		c2 = new java.awt.geom.Point2D.Double();
		m = new java.awt.geom.Point2D.Double();
		v = new java.awt.geom.Point2D.Double();
		w = new java.awt.geom.Point2D.Double();
		this.curve = new java.awt.geom.CubicCurve2D.Double();
		updateControlPoint();
	}

	/**
	 * Update control point.
	 */
	public void updateControlPoint() {
		internalSetVectors();
		internalSetCurve();
	}

	/**
	 * Update end points.
	 * 
	 * @param maxBound
	 *            the max bound
	 */
	public void updateEndPoints(Rectangle maxBound) {
		// With ends closer than 10 px (squared length below 100), the chord angle is unreliable,
		// so the handle stays where it is and only the curve is rebuilt; a self-loop skips this
		// even though w is zero.
		if (w.getX() * w.getX() + w.getY() * w.getY() < 100 && tail != head) {
			/* fall back */
			internalSetVectors();
			internalSetCurve();
			return;
		}
		// The angle of v relative to the old chord is taken before w is refreshed; for example,
		// with an old chord at 0° and v at 90°, this gives 90°.
		if (tail != head) {
			angle = Math.atan2(v.getY(), v.getX())
					- Math.atan2(w.getY(), w.getX());
		} else {
			angle = Math.atan2(v.getY(), v.getX());
		}
		// The length of v is kept so the handle stays at the same distance from the chord.
		double length = Math.sqrt(v.getX() * v.getX() + v.getY() * v.getY());
		internalSetVectors();
		if (tail != head) {
			// Adding the new chord angle rotates v with the chord: if the chord turns to 30°, the
			// handle ends up at 120°. A self-loop keeps its absolute angle, because m is then the
			// point itself.
			angle += Math.atan2(w.getY(), w.getX());
		}
		mid.setLocation(m.getX() + length * Math.cos(angle), m.getY() + length
				* Math.sin(angle), maxBound);
		internalSetCurve();
	}

	/**
	 * Internal set vectors.
	 */
	private void internalSetVectors() {
		w.setLocation(head.point.getX() - tail.point.getX(),
				head.point.getY() - tail.point.getY());
		m.setLocation((head.point.getX() + tail.point.getX()) / 2, (head.point
				.getY() + tail.point.getY()) / 2);
	}

	/**
	 * Internal set curve.
	 */
	private void internalSetCurve() {
		// c = m + 4/3·v, and c1 and c2 are c offset by ±v turned 90°, so their mean is c and the
		// curve at t = 0.5, (head + 3c1 + 3c2 + tail)/8 = m/4 + 3c/4 = m + v, passes through the
		// handle.
		v.setLocation(mid.point.getX() - m.getX(), mid.point.getY() - m.getY());
		c.setLocation(m.getX() + 4 / 3.0 * v.getX(), m.getY() + 4 / 3.0
				* v.getY());
		c1.setLocation(c.getX() + v.getY(), c.getY() - v.getX());
		c2.setLocation(c.getX() - v.getY(), c.getY() + v.getX());
		// A positive cross product of v and w means c1 lies on the tail side, so the pair is
		// swapped. Example: head (0,0), tail (100,0), handle (50,30) gives c1 (80,40) and c2
		// (20,40), cross 3000, which swaps them to c1 (20,40).
		if (v.getX() * w.getY() - v.getY() * w.getX() > 0) {
			java.awt.geom.Point2D.Double tmp;

			tmp = c2;
			c2 = c1;
			c1 = tmp;
		}
		// The curve starts at the head, so c1 fixes its tangent there, and draw relies on that.
		curve.setCurve(head.point, c1, c2, tail.point);
	}

	/**
	 * Align.
	 */
	public void align() {
		// Only arrows whose ends are more than about 21 px apart (squared length above 450) are
		// straightened, which leaves self-loops alone.
		if (w.getX() * w.getX() + w.getY() * w.getY() > 450) {
			mid.setLocation(m.getX(),
					m.getY(),
					null);
			updateControlPoint();
		}
	}

	/**
	 * Bend.
	 * 
	 * @param curv
	 *            the curv
	 * @param maxBound
	 *            the max bound
	 */
	public void bend(double curv, Rectangle maxBound) {
		if (w.getX() * w.getX() + w.getY() * w.getY() > 450) {
			// The handle is set off at right angles to the chord by curv times the chord length;
			// for example, curv 0.2 with w (100,0) gives an offset of (0,-20).
			mid.setLocation(m.getX() + curv * w.getY(),
					m.getY() - curv * w.getX(), maxBound);
			updateControlPoint();
		}
	}

	/**
	 * Draw.
	 * 
	 * @param g
	 *            the g
	 */
	public void draw(Graphics2D g) {
		// Unselected arrows whose status is false are not drawn at all.
		if (!(selected || status))
			return;
		if (selected) {
			// DIR_H uses the blue entries, and any other value uses the red ones.
			g.setPaint(dir == Modal2DFrame.DIR_H ? colors[2] : colors[3]);
			// Selection widens the stroke to 3; a false status switches to the dashed strokes.
			g.setStroke(status ? strokes[1] : strokes[3]);
		} else {
			g.setPaint(dir == Modal2DFrame.DIR_H ? colors[0] : colors[1]);
			g.setStroke(status ? strokes[0] : strokes[2]);
		}
		g.draw(curve);
		// A 5×5 square marks the handle so it can be seen and grabbed.
		g.fill(new java.awt.geom.Rectangle2D.Double(mid.point.getX() - 2, mid.point.getY() - 2, 5, 5));
		// The transform is saved here and restored after the arrowhead, so later drawing is not
		// rotated.
		AffineTransform saveAT = g.getTransform();
		int px = (int)head.point.getX();
		int py = (int)head.point.getY();
		AffineTransform at = new AffineTransform();
		double defaultTheta = java.lang.Math.PI/2; // since arrow pointed to upward
		// The tangent at the head runs from c1 to the head, so this angle aims the arrowhead along
		// the curve.
		double theta = Math.atan2(py-c1.getY(), px-c1.getX());
		at.rotate(theta - defaultTheta, px, py);
		g.transform(at);
		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
		// The triangle template points toward +y, which is angle π/2 on screen, with its tip 4 px
		// short of the head.
		path.moveTo(px-4, py-14);
		path.lineTo(px, py-4);
		path.lineTo(px+4, py-14);
		path.closePath();
		g.fill(path);
		g.setTransform(saveAT);
	}
		
	/**
	 * To string.
	 * 
	 * @return the string
	 */
	public String toString() {
		return "an arrow " + head + " " + tail;
	}

	/**
	 * To te x.
	 * 
	 * @param target_tex
	 *            the target_tex
	 * @return the string
	 */
	public String toTeX(int target_tex) {
		StringBuffer out = new StringBuffer();
		double tailTheta, headTheta;

		// The y differences are negated because TeX coordinates grow upward while screen y grows
		// downward.
		tailTheta = Math.atan2(-(c2.getY() - tail.point.getY()), c2.getX()
				- tail.point.getX());
		headTheta = Math.atan2(-(c1.getY() - head.point.getY()), c1.getX()
				- head.point.getX());
		if (target_tex == 0) {
			int radius;

			// This equals 30·|v|/|w|, and the floor of 8 prevents division by zero for self-loops.
			// For example, |v| 30 and |w| 100 give 9, so ncurv becomes 1.0.
			radius = (int) Math.sqrt(900
					* (v.getX() * v.getX() + v.getY() * v.getY())
					/ Math.max(w.getX() * w.getX() + w.getY() * w.getY(), 8));
			out.append("\\nccurve[linecolor=")
					.append(dir == Modal2DFrame.DIR_H ? "hcolor" : "vcolor").append(",angleA=")
					.append((int) Math.toDegrees(tailTheta)).append(",angleB=")
					.append((int) Math.toDegrees(headTheta)).append(",ncurv=")
					.append(radius / 10.0 + 0.1).append("]{->}{n")
					.append(tail.index).append("}{n").append(head.index)
					.append("}");
		} else if (target_tex == 1) {
			int x, y;
			int theta = 0, rev = -1, mirror = -1;

			// vector slopes and offsets per 7.5-degree step of the head angle
			int dx[] = { 1, 4, 3, 2, 3, 12,  1, 3, 2, 1, 1, 1, 0 };
			int dy[] = { 0, 1, 1, 1, 2,  3, 1, 4, 3, 2, 3, 3, 1 };
			int dx2[] = { 12, 12, 12, 12, 12, 4, 12, 9, 8, 6, 4, 3, 0 };
			int dy3[] = { 0, 3, 4, 6, 8,  9, 12, 12, 12, 12, 12, 12, 12 };
			// The head angle is split into 7.5° steps that truncate toward zero, for example 45°
			// gives step 6. Negative angles set rev, and steps past 12 are folded back with
			// mirror, so the index stays in 0..12.
			theta = (int) (12 * Math.toDegrees(headTheta) / 90);
			if (theta < 0) {
				theta = -theta;
				rev = 1;
			}
			if (theta > 12) {
				theta = 24 - theta;
				mirror = 1;
			}
			// The start point is pulled 5 px from the head along the head angle so the line clears
			// the node.
			x = (int) (head.point.getX() + 5 * Math.cos(headTheta));
			y = (int) (head.point.getY() - 5 * Math.sin(headTheta));
			out
					.append("\\textcolor{")
					.append(dir == Modal2DFrame.DIR_H ? "RoyalBlue" : "Salmon")
					.append("}{\\cbezier[500](")
					.append(x)
					.append(", -")
					.append(y)
					.append(")(")
					.append((int) c1.getX())
					.append(", -")
					.append((int) c1.getY())
					.append(")(")
					.append((int) c2.getX())
					.append(", -")
					.append((int) c2.getY())
					.append(
							")("
									+ (int) (tail.point.getX() + 5 * Math
											.cos(tailTheta)) + ", -"
									+ (int) (tail.point.getY() - 5 * Math
											.sin(tailTheta))).append(")\\put(");
			// Step 12 is vertical, which the slope tables give no length for, so a fixed vector of
			// length 6 is written instead.
			if (theta != 12) {
				out.append(x - dx2[theta] * mirror).append(", -").append(
						y + dy3[theta] * rev).append("){\\vector(").append(
						dx[theta] * mirror).append(", ").append(
						dy[theta] * rev).append("){").append(dx2[theta]);
			} else {
				out.append(x).append(", -").append(y + 6 * rev).append(
						"){\\vector(0, ").append(rev).append("){6");
			}
			out.append("}}}");
		} else if (target_tex == 2) {
			// The XML element stores the handle position so the bend can be rebuilt, and it
			// returns early without the trailing "%".
			out.append("  <arrow dir=\"").append(dir == Modal2DFrame.DIR_H ? "H" : "V").append(
					"\" tail=\"").append(tail.index).append("\" head=\"")
					.append(head.index).append("\" cx=\"").append(
							(int) mid.point.getX()).append("\" cy=\"").append(
							(int) mid.point.getY()).append("\"/>\n");
			return out.toString();
		}
		// Targets 0 and 1, and any unknown target, end with "%" and a newline.
		out.append("%\n");
		return out.toString();
	}

}
