/*
 * Backs a Swing list with a Vector of violation objects. The list displays each element's
 * toString, while getAt returns the stored object cast to ModalFrameViolation. Adding and clearing
 * fire interval events so that attached views refresh.
 */
import java.util.Vector;

import javax.swing.AbstractListModel;

/** Data model for the violations list. It stores an ordered list of the violations. **/

class ViolationsListModel extends AbstractListModel
{
  private Vector delegate;

  public ViolationsListModel()
  {
    delegate = new Vector();
  }

  public int getSize() 
  {
    return delegate.size();
  }

  public Object getElementAt(int index) 
  {
    return delegate.elementAt(index).toString();
  }

  public void addElement(Object elem) 
  { 
    int n = delegate.size();
    delegate.addElement(elem);
    
    fireIntervalAdded(this, n, n);
  }
  
  public void removeAllElements() 
  {
    int n = delegate.size();
    delegate.removeAllElements(); 

    // When the model is already empty, no event fires, which avoids an interval of 0 to -1.
    if (n > 0) fireIntervalRemoved(this, 0, n-1);
  }
  
  public ModalFrameViolation getAt(int index) 
  {
    return (ModalFrameViolation)delegate.elementAt(index);
  }
  
}
