/*
 * A draggable point that keeps a double-precision position, an 11-by-11 hit rectangle around it, a
 * color and an integer label. setLocation moves the position and rectangle together and, when
 * bounds are given, clamps each one separately against the bounds' width and height. contains
 * tests the rectangle, and draw paints the label and a small filled disc. toTeX writes the
 * position as text in one of three formats. canBeDroppedOn allows a drop only onto a different
 * point whose color is the same object reference.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * A point in a visual frame.
 **/
class Pt 
{
  private Rectangle rect;
  public Point2D.Double point;
  
  private Color color;

  public boolean removable=true;
  public int index;

  public Pt(double x, double y, Color c, int i, Rectangle bounds) 
  {
    point = new Point2D.Double();
    // With its corner set at (x-5, y-5), the 11-pixel square spans x-5 to x+5, so the point is its
    // center pixel.
    rect = new Rectangle(11, 11);
    color = c;
    index = i;

    setLocation (x, y, bounds);
  }

  public boolean contains (int x, int y) 
  {
    return (rect.contains(x, y));
  }

  public boolean canBeDroppedOn (Pt p) 
  {
    if ((p == null) || (p == this) || (p.color != color)) 
      return (false);
    return (true);
  }

  public void setColor (Color c) 
  {
    color = c;
  }

  public Color getColor() 
  {
    return (color);
  }

  public void setLocation(double x, double y, Rectangle bounds) 
  {
    // The cast truncates, so x = 20.7 puts the corner at 15.
    rect.setLocation ((int) (x - 5), (int) (y - 5));
    point.setLocation (x, y);

    if (bounds == null) return;

    // Clamping below uses only the bounds' width and height, so their origin is treated as (0,0).
    if ( (bounds.contains(rect)) && (bounds.contains(point)) ) return;

    // keep the point and its hit rectangle inside the bounds
    int recX=rect.x;
    int recY=rect.y;
    double pntX=point.x;
    double pntY=point.y;

    // With width 200 and rect.x 195, 195 + 11 exceeds 200, so recX becomes 200 - 10 = 190.
    if (rect.x + rect.width > bounds.getWidth()) recX = 
        (int) (bounds.getWidth() - (rect.width -1));

    if (rect.x < 0.0) recX = -1;

    if (rect.y + rect.width > bounds.getHeight()) recY = 
        (int) (bounds.getHeight() - (rect.height - 1));

    if (rect.y < 0.0) recY = -1;

    // The point is clamped independently of the rectangle, so after clamping it may no longer sit
    // at the rectangle's center. For example, x = 250 with width 200 becomes 199.
    if (point.x > bounds.getWidth()) pntX = bounds.getWidth() - 1;
    if (point.x < 0.0) pntX = -1;

    if (point.y > bounds.getHeight()) pntY = bounds.getHeight() - 1;
    if (point.y < 0.0) pntY = -1;

    rect.setLocation(recX, recY);
    point.setLocation(pntX, pntY);
  }

  /**
    This method renders this Pt in a graphic object.
  **/
  public void draw (Graphics2D g) 
  {
    g.setColor(Color.black);
    g.drawString(""+index,(int) point.getX()+5,(int) point.getY());
    g.setPaint(color);
    // The 7-pixel disc starts 3 pixels before the point, so it spans x-3 to x+4.
    g.fill (new Ellipse2D.Double (point.getX() - 3.0, point.getY() - 3.0, 7.0, 7.0));
  }

  public String toString() 
  {
    return "[" + (int) point.getX() + ", " + (int) point.getY() + "]";
  }
  
  /**
    toTeX
    LATEX output format:
    <ul>
    <li>0: psfrag compatible </li>
    <li>1: portable format</li>
    <li>2: XML</li>
    </ul>
  **/
  public String toTeX(int format)
  {
    StringBuffer tex = new StringBuffer();
    if(format == 0)
    {
      // y is written negated, so screen y, which grows downward, becomes a decreasing coordinate
      // in the picture.
      tex.append("\\cnode*(").append(point.getX()).append(", -").append(point.getY()).append("){3}{n").append(index).append("}");
      tex.append( "\\put(" ).append(point.getX()+5.0).append(", -" ).append(point.getY()-2.0).append( "){\\textrm{" ).append(index).append("}}" );
    }
    else if(format == 1)
      {
        tex.append( "\\put(" ).append( (int) point.getX() ).append(", -").append( (int) point.getY() ).append( "){\\circle*{7}" );
        tex.append( "\\put(2, 0){\\textrm{" ).append( index ).append("}}}" );
      }
    else if(format == 2)
    // XML format
    {  
      // The XML branch returns at once, without the trailing "%" line. An unknown format yields
      // only "%\n".
      tex.append("  <point id=\"" + index + "\" x=\"" + (int) point.getX() + "\" y=\"" + (int) point.getY() + "\"/>\n");
      return tex.toString();
    }    
    tex.append("%\n");
    return tex.toString();
  }
}
