import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FrameExplorerPanel
   extends JPanel
   implements MouseListener, MouseMotionListener, ActionListener{

   int grid          = 30;
   boolean showGrid  = true;
   boolean pressOut  = false;

   BufferedImage bi  = null;
   Graphics2D big;
   Rectangle area;
   Pt dragging;

   //Position where the last popup menu was opened.
   int popupPointX, popupPointY;
   Pt target;

   Modal2DFrame f;
   Visual2DFrame v;

   JFrame frame;

   JPopupMenu popupGeneral, popupPoint, popupArrow;
   JMenu submenuColor;
   JLabel statusLine;

   static final String[] LongPropertyNames = {
       "Left Commutativity", "Right Commutativity", "Church-Rosser Property",
       "Weak Connectedness", "Irreflexivity", "Antisymmetry",
       "Weak Connectedness", "Irreflexivity", "Antisymmetry"};

   //The data model of the *violations panels* are JLists of property
   //violations, indexed by the properties:
   //     0-2: properties of the product frame K x K
   //     3-5: properties of the H-modality
   //     6-8: properties of the V-modality

   JList[] propertyViolationLists;
   Component[] propertyViolationPanels; //JPanels
   ImageIcon iconOK, iconFail, iconWarn;
   JTabbedPane violationsTabbedPane;
   JPanel violationsH, violationsV; //JPanels

   static final String[] ColorTableNames = {"Black", "Orange", "Green", "Plum"};
   /**
    * This array runs parallel to ColorTableNames, and both have to keep the same length and order.
    */
   static final Color[] ColorTableValues = {
         Color.black, new Color(1.0f,.27f,0.0f), new Color(.13f,.7f,.67f),
         new Color(.73f,.33f,.83f)
   };
   private Dimension dim;

   //The indeces of the tab pages in the violationsTabbedPanel. 0 is
   //the first page (Class K), and 1 and 2 are the optional pages for
   //the individual modalities pageH and pageV.
   int pageH = 0, pageV = 0;

   /**
    * The frame must already have a menu bar, because menus are added to frame.getJMenuBar().
    */
   public FrameExplorerPanel(final JFrame frame, Container cp, ImageIcon iconFail,
                      ImageIcon iconOK, ImageIcon iconWarn){
      this.frame = frame;
      this.iconFail = iconFail;
      this.iconOK = iconOK;
      this.iconWarn = iconWarn;
      JMenuBar menuBar = frame.getJMenuBar();

      // One list and one panel for each of the nine entries of LongPropertyNames. The arrays have
      // to exist before createPropertyViolationsPanel fills them.
      propertyViolationLists = new JList[LongPropertyNames.length];
      propertyViolationPanels = new Component[LongPropertyNames.length];

      //1. Init the JLists and their corresponding panels:
      for(int n=0; n<LongPropertyNames.length; n++)
         propertyViolationPanels[n] = createPropertyViolationsPanel(n);

      JPanel j;
      //2. Put the JLists into the tabbed pane, the main visualisation unit
      //   of property violations.
      violationsTabbedPane = new JTabbedPane();

      //2a. The violations panel for class K has to be a custom panel:
      j = new JPanel(new GridLayout(0,1)); //create one-column grid
      j.add(propertyViolationPanels[0]);
      j.add(propertyViolationPanels[1]);
      j.add(propertyViolationPanels[2]);
      violationsTabbedPane.addTab("K x K",j);
      violationsTabbedPane.setIconAt(0, iconOK);

      violationsTabbedPane.setSelectedIndex(0);

      //2b. Create the other violation panels which will be filled in by
      //    LogicTypeActionListener (see below) as soon as a logic type
      //    has been assigned to a modality.
      violationsH = new JPanel(new GridLayout(0,1));
      violationsV = new JPanel(new GridLayout(0,1));
      // - then add the tabbed pane to the container:
      cp.add(violationsTabbedPane, BorderLayout.EAST);

      statusLine = new JLabel("Press right button to create a point.");
      cp.add(statusLine, BorderLayout.SOUTH);

      //Create the model part of the frame explorer (i.e. class Modal2DFrame,
      //and the view part, i.e. class Visual2DFrame.
      f = new Modal2DFrame(512);
      v = new Visual2DFrame(512,2048);

      this.setBackground(Color.white);
      addMouseMotionListener(this);
      addMouseListener(this);

      JMenu menu = new JMenu("Actions");
      menuBar.add(menu);

      JMenuItem menuItem = new JMenuItem("New Frame");
      menuItem.addActionListener(this);
      menu.add(menuItem);

      menuItem = new JMenuItem("Export to TeX");
      menuItem.addActionListener(this);
      menu.add(menuItem);

      menuItem = new JMenuItem("Dump");
      menuItem.addActionListener(this);
      menu.add(menuItem);

      menuBar.add(createModalityTypeMenu("H-modality", Modal2DFrame.DIR_H));
      menuBar.add(createModalityTypeMenu("V-modality", Modal2DFrame.DIR_V));

      menu = new JMenu("Options");
      menuBar.add(menu);

      JMenu submenu = new JMenu("Grid Size");
      ButtonGroup group = new ButtonGroup();
      JRadioButtonMenuItem radioButtonItem;

      radioButtonItem = new JRadioButtonMenuItem("no grid");
      group.add(radioButtonItem);
      radioButtonItem.addActionListener(this);
      submenu.add(radioButtonItem);

      radioButtonItem = new JRadioButtonMenuItem("15x15");
      group.add(radioButtonItem);
      radioButtonItem.addActionListener(this);
      submenu.add(radioButtonItem);

      radioButtonItem = new JRadioButtonMenuItem("30x30");
      group.add(radioButtonItem);
      radioButtonItem.setSelected(true);
      radioButtonItem.addActionListener(this);
      submenu.add(radioButtonItem);

      menu.add(submenu);

      //Add some machinery that, if toggled, shows/hides the grid lines.
      JMenuItem checkBoxItem = new JCheckBoxMenuItem("Show Grid", true);
      checkBoxItem.addActionListener(this);
      menu.add(checkBoxItem);

      //Submenu to set the color of a point:
      submenuColor = new JMenu("Set Colour");
      group = new ButtonGroup();
      // Item order has to match ColorTableValues, because showPopupMenu looks items up by index.
      for(int n = 0; n < ColorTableNames.length; n++){
         radioButtonItem = new JRadioButtonMenuItem(ColorTableNames[n]);
         group.add(radioButtonItem);
         radioButtonItem.addActionListener(this);
         submenuColor.add(radioButtonItem);
      }

      //3. The three kinds of popup menus and their contents:
      // a popup on the empty canvas
      popupGeneral = createPopupMenu(new JMenuItem[]{
                                        new JMenuItem("New point") });

      // a popup on an existing point of the frame
      popupPoint = createPopupMenu(new JMenuItem[]{
                                        new JMenuItem("New H-arrow"),
                                        new JMenuItem("New V-arrow"),
                                        submenuColor,
                                        new JMenuItem("Remove point") });

      // a popup on an existing arrow of the frame
      popupArrow = createPopupMenu(new JMenuItem[]{
                                        new JMenuItem("Align arrow"),
                                        new JMenuItem("Remove arrow") });
   }

   private JPopupMenu createPopupMenu(JMenuItem[] menuItems){
      JPopupMenu menu = new JPopupMenu();
      for(int n = 0; n < menuItems.length; n++){
         menuItems[n].addActionListener(this);
         menu.add(menuItems[n]);
      }
      return menu;
   }

   private Component createPropertyViolationsPanel(int PropertyNamesInd){
      JPanel p = new JPanel(new BorderLayout());
      p.setBorder(BorderFactory.createTitledBorder(
                                             LongPropertyNames[PropertyNamesInd]));
      propertyViolationLists[PropertyNamesInd] =
                              new JList(new ViolationsListModel());
      propertyViolationLists[PropertyNamesInd].setSelectionMode(
                                              ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      propertyViolationLists[PropertyNamesInd].addListSelectionListener(
                                                 new ListSelectionListener(){
            //Each JList gets its own listener, but every listener
            //collects the selections of all JLists.
            public void valueChanged(ListSelectionEvent e){
               // Intermediate events during a drag selection are skipped. The highlight is then
               // rebuilt from the union of selections in all nine lists, not only in the list that
               // fired.
               if(e.getValueIsAdjusting())
                  return;
               v.clearSelection();
               for(int propInd = 0; propInd < propertyViolationLists.length;
                                                           propInd++){
                  ListSelectionModel lsm = propertyViolationLists[propInd]
                                                      .getSelectionModel();
                  ViolationsListModel model = (ViolationsListModel)
                     propertyViolationLists[propInd].getModel();
                  int firstIndex = lsm.getMinSelectionIndex();
	               int lastIndex = lsm.getMaxSelectionIndex();
      	         // With an empty selection both indexes are -1. isSelectedIndex(-1) is false, so
      	         // nothing is selected.
      	         for(int i = firstIndex; i <= lastIndex; i++)
                     if (lsm.isSelectedIndex(i)){
                        ModalFrameViolation mfv = model.getAt(i);
                        for(int a = 0; a < mfv.num; a++)
                           v.selectArrow(mfv.arrows[a]);
                     }
               }
               repaint();
            }
      });
      JScrollPane listPane =
         new JScrollPane(propertyViolationLists[PropertyNamesInd],
                         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      listPane.setPreferredSize(new Dimension(170,150));
      p.add(listPane, BorderLayout.CENTER);
      return p;
   }

   //A menu to set the logic type of the H- or V-modality.
   private JMenu createModalityTypeMenu(String menuTitle, int direction){
      JMenu menu = new JMenu(menuTitle);
      LogicTypeActionListener ltal = new LogicTypeActionListener(direction);
      ButtonGroup group = new ButtonGroup();
      // setSelected marks the first entry without firing an ActionEvent, so
      // LogicTypeActionListener does not run at start-up.
      for(int n = 0; n < ModalRelation.modalityNames.length; n++){
         JRadioButtonMenuItem item =
            new JRadioButtonMenuItem(ModalRelation.modalityNames[n]);
         group.add(item);
         item.addActionListener(ltal);
         menu.add(item);
         if(n==0) //select the first entry
            item.setSelected(true);
      }
      return menu;
   }

   private void showPopupMenu(MouseEvent e){
      //Pop up the menu for the point or the arrow under the mouse,
      //or the general menu on a blank space.
      int pointInd;

      popupPointX = e.getX();
      popupPointY = e.getY();
      pointInd = v.findPoint(popupPointX,popupPointY);
      if(pointInd != -1){

         // Only the identical Color instance from ColorTableValues gets a check mark. An equal but
         // distinct Color leaves the previous item checked. Item n of submenuColor corresponds to
         // ColorTableValues[n].
         Color pointColor = v.getPointColor(pointInd);
         //Check the item in the submenu Set Color corresponding to the
         //color of the right clicked point.
         for(int n = 0; n < ColorTableValues.length; n++)
            if(ColorTableValues[n] == pointColor){
               ((JMenuItem)(submenuColor.getMenuComponent(n)))
                  .setSelected(true);
               break;
            }
         //Now that the visual is corresponding to the present state, show.
         popupPoint.show(e.getComponent(), popupPointX, popupPointY);
      } else if(v.findArrow(popupPointX,popupPointY) != -1)
         popupArrow.show(e.getComponent(), popupPointX, popupPointY);
      else
         popupGeneral.show(e.getComponent(), popupPointX, popupPointY);
   }

   public void mousePressed(MouseEvent e){
      // Both press and release are tested for the popup trigger, because platforms differ in which
      // of the two events carries it.
      if(e.isPopupTrigger())
         showPopupMenu(e);

      dragging = v.getDraggablePoint(e.getX(), e.getY());
      if (dragging != null)// if found Draggable point...
         updateLocation(e.getX(), e.getY());// move there now.
      else
         pressOut = true;
   }

   public void mouseDragged(MouseEvent e){
      target = null;
      // pressOut is false only when mousePressed found a draggable point, so dragging is non-null
      // here. A merge target is searched only for removable points.
      if (!pressOut){
         if (dragging.removable)
            target = v.getTargetPoint(dragging, e.getX(), e.getY());
         updateLocation(e.getX(), e.getY());
      }
   }

   public void mouseMoved(MouseEvent e){}

   public void mouseReleased(MouseEvent e){
      if(e.isPopupTrigger())
         showPopupMenu(e);

      // After a drop on a target the two points are identified and the model is rechecked. Other
      // drops only snap a removable point to the grid.
      if (target != null){// if dropped on a target point...
         v.identifyPoints(dragging, target);
         target = null;
         updateLocation(e.getX(), e.getY());
         onModelChanged();
      } else {// not dropped on a target point...
         // Non-removable points keep their exact release position.
         if (dragging != null && dragging.removable)// if a non-fixed point was
            // dragged...
            updateLocation(alignOnGrid(e.getX()), alignOnGrid(e.getY()));
         target = null;
         pressOut = false;
      }

   }

   public void mouseClicked(MouseEvent e){}
   public void mouseExited(MouseEvent e){}
   /**
    * Invoked when the mouse enters a component.
    */
   public void mouseEntered(MouseEvent e){}

   /**
    * With grid 0 the value is returned unchanged. Otherwise it snaps to the nearest multiple, and
    * an exact half rounds down. With grid 30: 44 and 45 give 30, 46 gives 60. Integer division
    * truncates toward zero, so -20 gives 0.
    */
   public int alignOnGrid(int v){
      return (grid == 0) ? v : (v + (grid - 1) / 2) / grid * grid;
   }

   private void updateLocation(int x, int y){
      dragging.setLocation(x, y, area);
      v.setCurves(dragging, area);
      repaint();
   }

   public void paintComponent(Graphics g){
      super.paintComponent(g);
      update(g);
   }

   public void update(Graphics g){
      Graphics2D g2 = (Graphics2D) g;
      Dimension d = getSize();

      // The back buffer and area are recreated whenever the panel size changes. area always spans
      // the whole panel from the origin and bounds point locations.
      if ((dim == null) || (dim.width != d.width) || (dim.height != d.height)){
         dim = d;
         bi = null;
      }

      if (bi == null){
         bi = (BufferedImage) createImage(dim.width, dim.height);
         big = bi.createGraphics();

         big.setBackground(Color.white);
         big.setColor(Color.black);
         big.setStroke(new BasicStroke(2f));
         big.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);

         area = new Rectangle(dim);
      }

      big.clearRect(0, 0, area.width, area.height);

      if (showGrid && grid != 0){
         Line2D.Double line = new Line2D.Double();
         big.setPaint(new Color(224, 224, 224));
         big.setStroke(new BasicStroke(0.5f));

         // Lines start at one grid step, so no line is drawn on the left or top edge.
         for (int m = grid; m < area.width; m += grid){
            line.setLine(m, 0, m, area.height - 1);
            big.draw(line);
         }

         for (int m = grid; m < area.height; m += grid){
            line.setLine(0, m, area.width - 1, m);
            big.draw(line);
         }
      }

      v.draw(big);

      // Draws a 12x12 square centred on the point a dragged point would merge with.
      if (target != null){
         big.setPaint(Color.black);
         big.setStroke(new BasicStroke(2));
         big.draw(new Rectangle2D.Double(target.point.getX() - 6,
                  target.point.getY() - 6, 12, 12));
      }

      g2.drawImage(bi, 0, 0, this);
   }

   public void actionPerformed(ActionEvent e){
      JMenuItem source = (JMenuItem)e.getSource();

      // Labels are compared by reference. This matches because each label and the test use the
      // same interned literal. A label built at run time would fall through to the colour branch
      // and be reported as unhandled.
      if(source.getText() == "New point"){
         v.createPoint(alignOnGrid(popupPointX), alignOnGrid(popupPointY), area);
         onModelChanged();
      }
      else if(source.getText() == "Remove point"){
         v.removePoint(popupPointX, popupPointY);
         onModelChanged();
      }
      else if(source.getText() == "New H-arrow"){
         // alignOnGrid(90) stays 90 for grids 0, 15 and 30. With grid 15, (90+7)/15*15 = 90.
         v.createArrow(popupPointX, popupPointY, alignOnGrid(90), 0, area, Modal2DFrame.DIR_H);
         onModelChanged();
      }
      else if(source.getText() == "New V-arrow"){
         v.createArrow(popupPointX, popupPointY, 0, -alignOnGrid(90), area, Modal2DFrame.DIR_V);
         onModelChanged();
      }
      else if(source.getText() == "Remove arrow"){
         v.removeArrow(popupPointX, popupPointY);
         onModelChanged();
      }
      else if(source.getText() == "Align arrow"){
         Arrow a = v.getArrow(popupPointX, popupPointY);
         if(a != null){
            a.align();
            repaint();
         }
      }
      else if(source.getText() == "New Frame"){
         v.clear();
         onModelChanged();

         statusLine.setText("New Frame");
      }
      else if(source.getText() == "Dump"){
         v.refill(f);
         f.H.check(null);
         f.V.check(null);
         System.out.println(f);
      }
      else if(source.getText() == "Export to TeX"){
         // area is set only in update(), so the panel must have been painted before this runs.
         int width = (int) area.getWidth();
         int height = (int) area.getHeight();

         // The picture is scaled to about 120 mm wide. For width 600, scale is 20, so one unit is
         // 0.2 mm and 600 units make 120 mm. A width above 12000 gives a scale of 0.
         final int scale = 12000 / width; // this many 1/100 mm

         StringBuffer res = new StringBuffer();
         StringBuffer res1 = new StringBuffer();
         StringBuffer res2 = new StringBuffer();
         res1.append("\\psset{unit=").append(scale / 100.).append("mm}%\n")
            .append("\\begin{pspicture}(0,0)(").append(width).append(", ")
            .append(height).append(")%\n").append("\\newrgbcolor{hcolor}{.5 .5 1}%\n")
            .append("\\newrgbcolor{vcolor}{1 .5 .5}%\n")
            .append("\\psset{linewidth=1,nodesep=1,arrowsize=2pt 3}%\n");

         // Rounds height to the nearest grid multiple, with a half rounding up. Height 445 with
         // grid 30 gives 450. The rounded height is also used by the ebezier output below.
         if(showGrid && grid != 0){
            //round the height to the grid
            height = (height + grid/2)/grid*grid;
            res1.append("\\psgrid[subgriddiv=1,gridwidth=0.5,").append("unit=")
            .append(grid).append(",gridcolor=lightgray,").append("gridlabels=0pt](0,0)")
            .append("(0,0)(").append(width/grid).append(",").append(height/grid)
            .append(")%\n");
         }

         // Placing the drawing at (0, height) puts its origin at the top-left corner, as in Swing
         // coordinates.
         res1.append("\\put(0, ").append(height).append("){%\n%\n").append(v.toTeX(0))
            .append("%\n}%\n\\end{pspicture}%\n");

         // put everything in ONE picture
         res.append("\\unitlength=").append(scale / 100.).append("mm%\n")
         .append("\\begin{picture}(").append(width).append(", ")
         .append(height).append(")%\n");
         if(showGrid && grid != 0){
            // height is already a grid multiple here, so it does not change. width is rounded for
            // the first time, after the picture header has already used the unrounded width.
            height = (height + grid/2)/grid*grid;
            width = (width + grid/2)/grid*grid;
            res.append("\\definecolor{lightgray}{gray}{.80}%\n")
            .append("\\textcolor{lightgray}{\\multiput(0,0)(0,").append(grid)
            .append("){").append(height/grid+1).append("}{\\line(1,0){")
            .append(width).append("}}").append("\\multiput(0,0)(").append(grid)
            .append(",0){").append(width/grid+1).append("}{\\line(0,1){")
            .append(height).append("}}}%\n");
         }
         res.append("\\put(0, ").append(height).append("){%\n%\n")
            .append(v.toTeX(1)).append("%\n}%\n\\end{picture}%\n");
         res2.append("<logic name=\"").append(f.logicName()).append("\">\n")
            .append(v.toTeX(2)).append("</logic>");

         // The dialog is modal, so setVisible below blocks until OK is pressed or the dialog is
         // closed.
         final JDialog d = new JDialog(frame, "TeX Export", true);

         JTabbedPane tp = new JTabbedPane();
         tp.addTab("ebezier",
            createExportTeX("\\usepackage{ebezier}%\n\\usepackage[usenames]{color}%",
            res.toString()));
         tp.addTab("pstricks",
            createExportTeX("\\usepackage{pst-node}%", res1.toString()));
         tp.addTab("xml", createExportTeX("", res2.toString()));
         tp.setSelectedIndex(0);

         GridBagLayout gbl = new GridBagLayout();
         GridBagConstraints gbc = new GridBagConstraints();

         JPanel p = new JPanel(gbl);
         gbc.gridx = 0; gbc.gridy = 0;
         gbc.weightx = 1.; gbc.weighty = 1.;
         gbc.fill = GridBagConstraints.BOTH;
         gbc.insets = new Insets(10, 10, 0, 10);
         gbl.setConstraints(tp, gbc);
         p.add(tp);

         JButton b = new JButton("OK");
         b.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              d.dispose();
            }});

         gbc.gridx = 0; gbc.gridy = 1;
         gbc.weightx = 0; gbc.weighty = 0;
         gbc.fill = GridBagConstraints.NONE;
         gbc.anchor = GridBagConstraints.SOUTHEAST;
         gbc.insets = new Insets(10, 10, 10, 10);
         gbl.setConstraints(b, gbc);
         p.add(b);

         d.getContentPane().add(p);
         d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         d.pack();
         d.setLocationRelativeTo(frame);
         d.setVisible(true);

      }
      else if(source.getText() == "no grid"){
         grid = 0;
         repaint();
      }
      else if(source.getText() == "15x15"){
         grid = 15;
         repaint();
      }
      else if(source.getText() == "30x30"){
         grid = 30;
         repaint();
      }
      else if(source.getText() == "Show Grid"){
         showGrid = ((JCheckBoxMenuItem)source).isSelected();
         repaint();
      }
      else
         //The entries of the Set Colour submenu end up here.
         if(!setPointColor(source.getText(), popupPointX, popupPointY))
            System.out.println("Unhandled action event detected.\n" +
                               "    Event source: " + source.getText());
   }

   /**
    * The menu entry is compared by reference with ColorTableNames. This works because the colour
    * items were created from those same strings.
    */
   private boolean setPointColor(String colorMenuEntry,
                                 int xPoint, int yPoint){
      for(int n=0; n<ColorTableNames.length; n++)
         if(colorMenuEntry == ColorTableNames[n]){
            v.setPointColor(xPoint, yPoint, ColorTableValues[n]);
            onModelChanged();
            return true;
         }
      return false;
   }

   private Component createExportTeX(String preamble, String tex){
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();

      JPanel p = new JPanel(gbl);

      final JTextArea texArea = new JTextArea(tex);
      texArea.setFont(new Font("SansSerif", Font.PLAIN, 12));
      texArea.setEditable(false);
      texArea.setLineWrap(false);
      JScrollPane sp = new JScrollPane(texArea,
         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      sp.setPreferredSize(new Dimension(500, 200));
      gbc.gridx = 0; gbc.gridy = 3;
      gbc.weightx = 1.; gbc.weighty = 1.;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(5, 10, 10, 10);
      gbl.setConstraints(sp, gbc);
      p.add(sp);

      final JTextArea preambleArea = new JTextArea(preamble);
      preambleArea.setFont(new Font("SansSerif", Font.PLAIN, 12));
      preambleArea.setEditable(false);
      preambleArea.setLineWrap(false);
      gbc.gridx = 0; gbc.gridy = 1;
      gbc.weightx = 0; gbc.weighty = 0;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(5, 10, 5, 10);
      gbl.setConstraints(preambleArea, gbc);
      p.add(preambleArea);

      JLabel l = new JLabel("Required definitions in the preamble");
      gbc.gridx = 0; gbc.gridy = 0;
      gbc.weightx = 0; gbc.weighty = 0;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(10, 10, 0, 10);
      gbl.setConstraints(l, gbc);
      p.add(l);

      l = new JLabel("TeX code for the picture");
      gbc.gridx = 0; gbc.gridy = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 10, 0, 10);
      gbl.setConstraints(l, gbc);
      p.add(l);

      JButton b = new JButton("Copy");
      b.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e){
            copyStringIntoClipboard(preambleArea.getText()+"\n");
         }});
      gbc.gridx = 1; gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(0, 10, 0, 10);
      gbl.setConstraints(b, gbc);
      p.add(b);

      JButton b1 = new JButton("Copy");
      b1.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e){
            copyStringIntoClipboard(texArea.getText());
         }});
      gbc.gridx = 1; gbc.gridy = 2;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(0, 10, 0, 10);
      gbl.setConstraints(b1, gbc);
      p.add(b1);

      // Disable "copy" if no native clipboard is present
      try{
         // The call only probes whether a system clipboard is available. If it throws, both copy
         // buttons are disabled.
         Toolkit.getDefaultToolkit().getSystemClipboard();
      } catch(Exception e) {
         b.setEnabled(false);
         b1.setEnabled(false);
      }

      return p;
   }

   /**
    * Any exception, for example with no clipboard available, is swallowed and nothing is copied.
    */
   static public void copyStringIntoClipboard(String s){
      try{
         Toolkit tk = Toolkit.getDefaultToolkit();
         Clipboard cb = tk.getSystemClipboard();
         cb.setContents(new StringSelection(s), null);
      }catch(Exception e) {
         //ignore, just do nothing
      }
   }

   private void onModelChanged(){
      v.clearSelectionAndMarkHiddenArrows();
      v.refill(f);

      // Tab 0 shows the fail icon when a K x K property is violated. It shows the warning icon
      // when K x K holds but a modality check fails.
      boolean hValid, vValid, kValid;
      int kxRowOffset = 0;

      // Building a listener clears its violation lists first, so each check starts from empty
      // lists. The listeners mark arrows through v.setViolation, so all checks have to run after
      // refill and before clearHiddenArrows.
      hValid = f.H.check(new ModalFrameViolationListener(Modal2DFrame.DIR_H));
      vValid = f.V.check(new ModalFrameViolationListener(Modal2DFrame.DIR_V));

      kValid = f.checkLeftCommutativity(
                                  new Modal2DFrameViolationListener(kxRowOffset+0));
      // A non-short-circuit & is used so that every check runs and fills its list even after an
      // earlier check has failed.
      kValid = kValid & f.checkRightCommutativity(
                                  new Modal2DFrameViolationListener(kxRowOffset+1));
      kValid = kValid & f.checkChurchRosserProperty(
                                  new Modal2DFrameViolationListener(kxRowOffset+2));
      v.clearHiddenArrows();

      //Adjust icons.
      violationsTabbedPane.setIconAt(0, !kValid ? iconFail
                                      : hValid && vValid ? iconOK : iconWarn);
      if(pageH != 0)
         violationsTabbedPane.setIconAt(pageH, hValid ? iconOK : iconFail);
      if(pageV != 0)
         violationsTabbedPane.setIconAt(pageV, vValid ? iconOK : iconFail);

      requestFocus();
      repaint();
   }

   class LogicTypeActionListener implements ActionListener{

      private int direction;

      public LogicTypeActionListener(int direction){
            this.direction = direction;
      }

      public void actionPerformed(ActionEvent e){
         JMenuItem source = (JMenuItem)e.getSource();
         // DIR_H is the H-modality, and any other value is the V-modality.
         ModalRelation mr = direction == Modal2DFrame.DIR_H ? f.H : f.V;
         mr.setModality(source.getText());

         //The logic type adjust mechanism in the tabbed pane consists of two parts:
         // (A) Refill the violation panel of this modality and add or remove
         //     the tab pages of the modalities.
         // (B) Put the violation panels and titles into the tab pages.
         JPanel p;
         // The closure bits are dropped. A nonzero result means this modality has properties to
         // check. MOD_WEAKLY_CONNECTED selects row 0, MOD_IRREFLEXIVE row 1 and MOD_ANTISYMMETRIC
         // row 2; ModalFrameViolationListener.propertyViolated uses the same mapping, so the two
         // must change together.
         int lt = mr.modalityType()
                  & ~(ModalRelation.MOD_REFLEXIVE | ModalRelation.MOD_TRANSITIVE);
         p = direction == Modal2DFrame.DIR_H ? violationsH : violationsV;

         //Part A: refill the violation panel of the modality just changed.
         if(lt != 0){
            // Rows 3-5 belong to the H-modality and 6-8 to the V-modality. When lt is 0 the panel
            // is left as it was, but its tab is removed below.
            int rowBias = direction == Modal2DFrame.DIR_H ? 3 : 6;
            p.removeAll();
            if((lt & ModalRelation.MOD_WEAKLY_CONNECTED) != 0)
               p.add(propertyViolationPanels[rowBias + 0]);
            if((lt & ModalRelation.MOD_IRREFLEXIVE) != 0)
               p.add(propertyViolationPanels[rowBias + 1]);
            if((lt & ModalRelation.MOD_ANTISYMMETRIC) != 0)
               p.add(propertyViolationPanels[rowBias + 2]);
         }

         //Which modalities have properties to check?
         int countH = (f.H.modalityType()
                  & ~(ModalRelation.MOD_REFLEXIVE | ModalRelation.MOD_TRANSITIVE)) != 0 ? 1:0;
         int countV = (f.V.modalityType()
                  & ~(ModalRelation.MOD_REFLEXIVE | ModalRelation.MOD_TRANSITIVE)) != 0 ? 1:0;

         // Tab 0 (K x K) is always present, and tabs 1 and 2 exist only for modalities with
         // something to check. Only the tab count is adjusted here. Part B then reassigns the
         // component and title of every remaining page, so which modality's tab gets removed does
         // not matter. A newly added tab has a null component until Part B fills it.
         int tcount = violationsTabbedPane.getTabCount();

         //ADD or REMOVE the last pane of the tabbedpane, depending on the actual
         //changes of panes count.
         if(countH != 0 && countV != 0){
            // both modalities: add a new pane to the 2 pane TBP
            if(tcount == 2)
               violationsTabbedPane.addTab(mr.modalityName(), null);
         }
         else if((countH | countV) == 0){
            // none of them: remove the modality pane
            if(tcount == 2)
               violationsTabbedPane.removeTabAt(1);
         }
         else
            // remove the last pane of a 3 pane TBP.
            if(tcount == 3)
               violationsTabbedPane.removeTabAt(2);
            else
               //Add a new pane to the 1 pane TPB
               if(tcount == 1)
                  violationsTabbedPane.addTab(mr.modalityName(), null);

         //pageH and pageV are used by onModelChanged.
         pageH = countH != 0 ? 1 : 0;
         // The V page comes second only when the H page also exists. If only V has properties,
         // pageV is 1.
         pageV = countV != 0 ? (countH != 0 ? 2 : 1) : 0;

         //Part B: put the violation panels and titles into the tab pages.
         if(pageH != 0){
            violationsTabbedPane.setComponentAt(pageH, violationsH);
            violationsTabbedPane.setTitleAt(pageH, f.H.modalityName());
         }
         if(pageV != 0){
            violationsTabbedPane.setComponentAt(pageV, violationsV);
            violationsTabbedPane.setTitleAt(pageV, f.V.modalityName());
         }

         // indexOfComponent returns -1 if the changed modality's panel is not in the pane, and
         // index 0 is never a modality page. Either way the current tab stays selected.
         int index = violationsTabbedPane.indexOfComponent(p);
         if(index > 0) violationsTabbedPane.setSelectedIndex(index);

         // The model is rechecked after the tabs are rebuilt, so that the icons are applied to the
         // current page indexes.
         onModelChanged();

         violationsTabbedPane.setTitleAt(0, f.logicName());

         statusLine.setText("Logic: " + f.logicName());
      }
   }

   class ModalFrameViolationListener implements ModalFrameListener{

      private int direction;
      private int baseInd; //JList field index distributed into by callbacks.

      public ModalFrameViolationListener(int direction){
         this.direction = direction;
         if(direction == Modal2DFrame.DIR_H)
            baseInd = 3;
         else
            baseInd = 6;
         // The three lists of this modality are emptied before any violation is added.
         for(int n=0; n<3; n++){
            ViolationsListModel model = (ViolationsListModel)
                           propertyViolationLists[baseInd+n].getModel();
            model.removeAllElements();
         }
      }

      public void propertyViolated(int property, ModalFrameViolation violation){
         int row = 0;
         // Only these three properties pick a row. Any other code lands in row 0.
         if(property == ModalRelation.MOD_WEAKLY_CONNECTED)
            row=0;
         else if(property == ModalRelation.MOD_IRREFLEXIVE)
            row=1;
         else if(property == ModalRelation.MOD_ANTISYMMETRIC)
            row=2;
         ViolationsListModel model =
            (ViolationsListModel)propertyViolationLists[baseInd+row].getModel();
         //Mark in Visual2DFrame the arrow(s) associated with the violation.
         for(int n=0; n<violation.num; n++){
            // The visual arrow returned here is stored in the violation, and the list selection
            // listener later highlights arrows through mfv.arrows.
            violation.setArrow(n,v.setViolation(violation.tails[n], violation.heads[n],
                                                 direction));
         }
         model.addElement(violation);
      }
   }

   //Collects the violations of a property of the product frame K x K.
   class Modal2DFrameViolationListener implements ModalFrameListener {
      private ViolationsListModel model;

      /**
       * index must be 0-2, the K x K rows. The constructor empties that list.
       */
      public Modal2DFrameViolationListener(int index){
         model = (ViolationsListModel)propertyViolationLists[index].getModel();
         model.removeAllElements();
      }

      public void propertyViolated(int property, ModalFrameViolation violation){
         //Mark the horizontal and the vertical arrow of the violation.
         violation.setArrow(0,v.setViolation(violation.tails[0], violation.heads[0],
                                              Modal2DFrame.DIR_H));
         violation.setArrow(1,v.setViolation(violation.tails[1], violation.heads[1],
                                              Modal2DFrame.DIR_V));
         model.addElement(violation);
      }
   }

}
