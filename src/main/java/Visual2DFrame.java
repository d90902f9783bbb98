import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** This is the data model for a visual world realisation in 2D.<br> The class encapsulates the notion of ``visual frame'', which is simply conceptualised as a set of points and a set of arrows. Each arrow is a relationship between two points. Each point is contained in a rectangle whose location can be controlled. The class contains low-level methods to add, remove and query points and arrows. **/

class Visual2DFrame 
{
  /** the number of points **/
  private int numPoints;
  /** the number of arrows **/
  private int numArrows;
  private Pt[] points;
  private Arrow[] arrows;

  public Visual2DFrame(int maxPoints, int maxArrows) 
  {
    // Capacity is fixed. Creating past maxPoints or maxArrows throws
    // ArrayIndexOutOfBoundsException.
    points = new Pt[maxPoints]; arrows = new Arrow[maxArrows];
    // Counts start at 1, so slot 0 is never filled by createPoint or createArrow.
    numArrows = 1; numPoints = 1;
  }

  /**
    refill: upload this visual frame to the underlying modal frame.
  **/
  public void refill(Modal2DFrame wr) 
  {
    // numPoints includes freed slots, so modal world indices stay equal to array slots and to each
    // Pt's index.
    wr.reset(numPoints);
    for (int n = 0; n < numPoints; n++) 
    {
      if (points[n] != null) 
      {
        wr.setW(n);
      }
    }
    for (int n = 0; n < numArrows; n++) 
    {
      // Only active arrows are uploaded, with their slot number as identifier.
      if ( (arrows[n] != null) && (arrows[n].status) ) 
      {
        wr.setR(arrows[n].dir, arrows[n].tail.index, arrows[n].head.index, n);
      }
    }
  }

  /** return the index of the point containing (x,y) **/
  public int findPoint (int x, int y) 
  {
    // Searching from the highest slot picks the most recently created point, which is drawn last
    // and so appears on top.
    for (int n = numPoints-1; n>=0; n--) 
    {
      if ((points[n] != null) && (points[n].contains(x,y)))
        return(n);
    }
    return(-1);
  }
  
  public int findArrow (int x, int y) 
  {
    for (int n = numArrows-1; n >= 0; n--) 
    {
      if ((arrows[n] != null) && (arrows[n].mid.contains(x,y)))
        return(n);
    }
    return(-1);
  }

  /** find the Pt to drag at (x,y): an arrow's middle point first, then a node **/
  public  Pt getDraggablePoint(int x, int y) 
  {
    // Arrow midpoint handles take precedence over nodes.
    int n = findArrow(x,y);
    if (n != -1)  return(arrows[n].mid);
    n = findPoint(x,y);
    if (n != -1) return(points[n]);
    return null;
  }

  /** find a target point **/
  public Pt getTargetPoint (Pt p, int x, int y) 
  {
    int n;
    for (n = 0; n < numPoints; n++) 
    {
      // canBeDroppedOn rejects null slots, so freed slots are skipped safely.
      if (p.canBeDroppedOn(points[n]) && (points[n].contains(x,y))) 
        return points[n];
    }
    return null;
  }

  public void identifyPoints (Pt from, Pt to) 
  {
    int n, m;
    // Arrows are redirected before the duplicate pass, because merging endpoints is what creates
    // duplicates.
    for (n = 0; n < numArrows; n++) 
    {
      if (arrows[n] != null) 
      {
        if (arrows[n].head == from) arrows[n].head = to;
        if (arrows[n].tail == from) arrows[n].tail = to;
        arrows[n].updateEndPoints (null);
      }
    }

    for (n = 0; n < numPoints; n++) 
    {
      if (points[n] == from) 
      {
        points[n] = null;
        break;
      }
    }
    // drop duplicate arrows, keeping an active one where there is one
    for (n = numArrows-1; n >= 0; n--) 
    {
      if (arrows[n] != null) 
      {
        // If an earlier twin is active, the later arrow is dropped. Otherwise the earlier twin is
        // dropped and the search continues.
        for (m = n-1; m >= 0; m--) 
        {
          if ( (arrows[m] != null) && (arrows[n].head == arrows[m].head) 
                && (arrows[n].tail == arrows[m].tail) && (arrows[n].dir == arrows[m].dir) ) 
          {
            if (arrows[m].status)
            {
              arrows[n] = null;
              break;
            }
            else 
              arrows[m] = null;
          }
        }
      }
    }
  }

  public void setCurves (Pt p,Rectangle bounds) 
  {
    int n;
    for (n = 0; n < numArrows; n++) 
    {
      if (arrows[n] != null) 
      {
        // Moving an endpoint recomputes the arrow's endpoints. Moving its midpoint recomputes the
        // control point.
        if (arrows[n].head == p || arrows[n].tail == p) {
          arrows[n].updateEndPoints(bounds);
        } 
        else if (arrows[n].mid == p) 
          arrows[n].updateControlPoint();
      }
    }
  }
  
  public void draw (Graphics2D g2d) 
  {
    int n;
    // Arrows are painted first so that points stay on top.
    for (n = 0; n < numArrows; n++) 
    {
      if (arrows[n] != null)  arrows[n].draw(g2d);
    }
    for (n = 0; n < numPoints; n++) 
    {
      if (points[n] != null) points[n].draw(g2d);
    }
  }

  /**
    Adds a new Pt to the visual object. Note that the visual frame does not perform any graphic update. It just updates the properties of the visual objects.
  **/
  public void createPoint (int x, int y,Rectangle bounds) 
  {
    points[numPoints] = new Pt (x, y, Color.black, numPoints,bounds);
    numPoints++;
  }

  /**
    Removes a Pt from the visual object, together with its arrows. Note that the visual frame does not perform any graphic update. It just updates the properties of the visual objects.
  **/
  public void removePoint(int x, int y) 
  {
    int n,m;
    n = findPoint(x,y);
    if (n != -1) 
    {
      // Attached arrows must be removed while points[n] is still set, since the comparison needs
      // it.
      for (m = 0; m < numArrows; m++) 
      {
        if ( (arrows[m] != null) && ((arrows[m].head == points[n]) || (arrows[m].tail == points[n])) ) 
          arrows[m] = null;
      }
      points[n] = null;
    }
  }

  /**
    setPointColor
  **/
  public void setPointColor (int x, int y, Color c) 
  {
    int index = findPoint(x,y);
    if (index != -1) points[index].setColor (c);
  }

  public Color getPointColor(int index) 
  {
    return (points[index].getColor());
  }

  /** Create an arrow from node at (x,y) to a new node at (tailX,tailY) distance from the original node. Use specified direction **/
  public void createArrow(int x, int y, int tailX, int tailY, Rectangle bounds, int dir) 
  {
    int n = findPoint(x,y);
    if (n != -1) 
    {
      // The tail is offset from the found node. The new Pt's index equals its slot.
      Pt tail = new Pt((int) points[n].point.x + tailX, (int) points[n].point.y + tailY, Color.black, numPoints,bounds);
      points[numPoints++] = tail;
      arrows[numArrows++] = new Arrow(points[n], tail, dir, true);
    }
  }

  public void removeArrow (int x, int y) 
  {
    int n = findArrow(x,y);
    if (n != -1) 
      arrows[n] = null;
  }

  public Arrow getArrow (int x, int y) 
  {
    int n = findArrow(x,y);
    return (n != -1) ? arrows[n] : null;
  }

  /**
    If there is an arrow between tailNode and headNode with direction dir, then the method reactivate it, if not, it creates a new one of the specified dir.
    Returns the identifier of such arrow.
  **/
  public int setViolation (int tailNode, int headNode, int dir) 
  {
    int n;
    int k = -1; 
    for (n = 0; n < numArrows; n++) 
    {
      if ((arrows[n] != null) && (arrows[n].head == points[headNode])
          && (arrows[n].tail == points[tailNode]) && (arrows[n].dir == dir)) 
      {
        k = n; 
        break;
      }
    }
    // A new violation arrow is inactive and bent by 0.3 with a random sign.
    if (k == -1) 
    {
      k = numArrows; 
      arrows[numArrows++] = new Arrow(points[tailNode], points[headNode], dir, false);
      arrows[k].bend((Math.random() > 0.5) ? 0.3 : -0.3,null);
    }
    // Clearing removed keeps the arrow from being deleted by clearHiddenArrows.
    arrows[k].removed = false;
    return k;
  }

  void selectArrow(int i) 
  {
    if (arrows[i] != null) arrows[i].selected = true;
  }

  /**
    This method clears this frame.
  **/
  public void clear() 
  {
    int i;

    for (i = 0; i < numArrows; i++) arrows[i] = null;
    // This resets to 1, matching the constructor.
    numArrows = 1;
    for (i = 0; i < numPoints; i++) points[i] = null;
    numPoints = 1;
  }

  public void clearSelection() 
  {
    int n;
    for (n = 0; n < numArrows; n++) 
    {
      if (arrows[n] != null) arrows[n].selected = false;
    }
  }

  public void clearSelectionAndMarkHiddenArrows() 
  {
    int n;
    for (n = 0; n < numArrows; n++) 
    {
      if (arrows[n] != null) 
      {
        // Inactive arrows are marked and later deleted by clearHiddenArrows unless setViolation
        // revives them first.
        if(arrows[n].status == false) arrows[n].removed = true;
        arrows[n].selected = false;
      }
    }
  }

  public void clearHiddenArrows() 
  {
    int n;
    for (n = 0; n < numArrows; n++) 
    {
      if ((arrows[n] != null) && (arrows[n].removed))
        arrows[n] = null;
    }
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
    int i;
    StringBuffer out = new StringBuffer();
    StringBuffer arrowListAux = new StringBuffer();
    
    for (i = 0; i < numPoints; i++) 
    {
      if (points[i] != null) out.append(points[i].toTeX(format));
    }

    for (i = 0; i < numArrows; i++) 
    {
      if ( (arrows[i] != null) && (arrows[i].status) ) 
      {
        arrowListAux.append( arrows[i].toTeX(format) );
      }
    }
    // Point and arrow output is separated by a newline for XML and by "%\n" otherwise.
    if(  format == 2  ) 
      {
        out.append("\n");out.append(arrowListAux);
     }
     else {out.append("%\n");out.append(arrowListAux);}    
    return out.toString();
  }
}
