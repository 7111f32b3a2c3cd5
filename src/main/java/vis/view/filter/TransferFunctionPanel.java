package vis.view.filter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import javax.vecmath.Point2f;

import vis.view.base.MainData;
import vis.view.volume.PointListItem;
import vis.view.volume.PointListModel;
import vis.view.volumegui.HistogramPanel;

/**
 * Display and edit a transfer function.
 */
public class TransferFunctionPanel extends HistogramPanel
{
  @SuppressWarnings("hiding")
  static final long serialVersionUID = 200503311306L;

  /**
   * Create a transfer function panel object.
   */
  public TransferFunctionPanel()
  {
     setMinimumSize(new Dimension(100,50));

     circleSize = 10;
     // Half the marker size rounded, so 10 gives a 5 pixel strip below the graph.
     graphBorder = (int)(circleSize/2+.5);
     initialX = 0;
     initialY = 0;
     selectFlag = false;
     p = new Point2f();
     
     // Create the comparator
     TranFuncComparator comp = new TranFuncComparator();

     // Create a TreeSet.
     points = new TreeSet<Point2f>(comp);
     // The set starts with endpoints at x 0 and x 1; painting needs at least two points.
     points.add(new Point2f(0.0f,0.0f));
     points.add(new Point2f(1.0f,1.0f));

     addMouseListener(new MouseAdapter()
     {
       public void mousePressed(MouseEvent e) { handleMousePress(e); }
       public void mouseReleased(MouseEvent e) { handleMouseRelease(e); }
       public void mouseClicked(MouseEvent e) { handleMouseClick(e); }

     });
     
     addMouseMotionListener(new MouseMotionAdapter()
     {
       public void mouseDragged(MouseEvent e) { handleMouseDrag(e); }
     });

  } // End constructor.

  public void handleMousePress(MouseEvent e)
  {
    int mx = e.getX();
    int my = e.getY();
    initialX = mx;
    initialY = my;

    int dx = 0;
    int dy = 0;

    int w = (int)(getSize().getWidth());
    int h = (int)(getSize().getHeight()) - graphBorder;

    Iterator itr = points.iterator();
    selectFlag = false;
    while( itr.hasNext() )
    {
      p = (Point2f)itr.next();

      int lx = (int)(p.x*w);
      int ly = h - (int)(p.y*h);
      // A press selects the first point whose marker lies within half the marker size of the
      // cursor, in ascending x order.
      if(lx > mx - circleSize/2 && lx < mx + circleSize/2 &&
         ly > my - circleSize/2 && ly < my + circleSize/2)
      {
        selectFlag = true;
        if( MainData.DEBUG )
          System.out.println("DEBUG: TransferFunctionPanel: handleMousePress: selected point p = " + p);
        break;
      }
      // Points at x = 0 and x = 1 can be selected within a larger area.
      else if( (p.x == 0 || p.x == 1) && lx > mx - circleSize && lx < mx + circleSize &&
              ly > my - circleSize && ly < my + circleSize )
      {
        selectFlag = true;
        if( MainData.DEBUG )
          System.out.println("DEBUG: TransferFunctionPanel: handleMousePress: selected point p = " + p);
        break;
      }
    }
  } // End handleMousePress.

  public void handleMouseRelease(MouseEvent e)
  {
    if( MainData.DEBUG )
      System.out.println("DEBUG: TransferFunctionPanel: handleMouseRelease:");
    // The model is updated on release whatever the interactive mode, so a drag always ends with
    // the model holding the final points.
    if( listModel != null )
      listModel.set(getPoints());
    selectFlag = false;
  }

  /**
   * Add and remove control points.
   *
   * @param e mouse event
   */
  public void handleMouseClick(MouseEvent e)
  {
    int mx = e.getX();
    int my = e.getY();

    int dx = 0;
    int dy = 0;

    int w = (int)(getSize().getWidth());
    int h = (int)(getSize().getHeight()) - graphBorder;

    Iterator itr = points.iterator();
    while( itr.hasNext() )
    {
      p = (Point2f)itr.next();

      int lx = (int)(p.x*w);
      int ly = h - (int)(p.y*h);
      // Click selection excludes any point on a border value of x or y, so right-clicking can
      // never delete the endpoints.
      if(lx > mx - circleSize/2 && lx < mx + circleSize/2 &&
         ly > my - circleSize/2 && ly < my + circleSize/2 &&
         p.x != 1 && p.y != 1 && p.x != 0 && p.y != 0)
      {
        selectFlag = true;
        break;
      }
    }

    // Right mouse.
    if (e.getButton() == MouseEvent.BUTTON3)
    {
      // Delete a point.
      if( selectFlag == true )
      {
        points.remove(p);
        p = new Point2f();
      }
      else // Add a point.
      {
        // A right click away from any point adds one at the cursor, scaled to 0..1; x is measured
        // from the left, y upward from the graph's baseline.
        points.add(new Point2f((float)mx/(float)w,(float)(h-my)/(float)h));
      }
    }

    repaint();

    if( listModel != null && listModel.getInteractiveMode() )
    { listModel.set(getPoints()); }

  } // End handleMouseClick.

  public void handleMouseDrag(MouseEvent e)
  {
    int mx = e.getX();
    int my = e.getY();

    int w = (int)(getSize().getWidth());
    int h = (int)(getSize().getHeight()) - graphBorder;

    Point2f newPoint = null;
    
    // Endpoints keep their x while dragged and only move vertically, so the function always spans
    // 0 to 1.
    if( p.x == 0.0f)
      newPoint = new Point2f(0.0f,(float)(h-my)/(float)h);
    else if( p.x == 1.0f )
      newPoint = new Point2f(1.0f,(float)(h-my)/(float)h);
    else
      newPoint = new Point2f((float)mx/(float)w,(float)(h-my)/(float)h);

    // The point moves only while it is selected and the cursor is inside the graph area.
    if( selectFlag && mx >= 0 && mx <= w && my >= 0 && my <= h)
    {
      // Delete selected point.
      points.remove(p);
      // Update selected point and add it; if its x is already taken, keep the old point.
      if( points.add(newPoint) )
        p = newPoint;
      else
        points.add(p);
    }

    repaint();

    if( listModel != null && listModel.getInteractiveMode() )
    { listModel.set(getPoints()); }
	
  } // End handleMouseDrag.
    
  /***********
   * DATA.
   ***********/
  
  protected PointListModel listModel;

  /** The set of points that define the transfer function. */
  private TreeSet<Point2f> points;

  private int circleSize;   // Size of the points on the graph ruler.

  private int graphBorder;
  
  // Mouse drag reference points.
  private int initialX;
  private int initialY;

  /** Points in graphs are selected. */
  private boolean selectFlag;

  /** The point the cursor is over or may have selected. */
  private Point2f p;

  /** Color for line. */
  private Color lineColor = Color.black;

  /**
   * Set the color for the line.
   *
   * @param newColor The color for the line.
   */
  public void setLineColor(Color newColor)
  { lineColor = newColor; }

  public void paintComponent(Graphics g)
  {
    int w = (int)(getSize().getWidth());
    int h = (int)(getSize().getHeight()) - graphBorder;

    // Paint the background and border.
    // Background and border.
    super.paintComponent(g);
    g.setColor(Color.lightGray);
    g.fillRect(0,h,w,h+graphBorder);
    g.setColor(Color.black);
    g.drawLine(0,h,w,h);

    //Paint the points and connecting lines in this.
    Iterator itr = points.iterator();
    // Two next calls assume at least two points; fewer throws NoSuchElementException.
    Point2f p1 = (Point2f)itr.next();
    Point2f p2 = (Point2f)itr.next();

    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(3);

    g.getFont();
    FontMetrics fontMetrics = g.getFontMetrics();
    // Font fontMetrics height.
    int fmHeight = fontMetrics.getHeight();

    while( true )
    {
		
      // Point start.
      int x1 = (int)(p1.x*w);
      int y1 = h - (int)(p1.y*h);

      // Point end.
      int x2 = (int)(p2.x*w);
      int y2 = h - (int)(p2.y*h);

      g.setColor(lineColor);
      g.drawLine(x1,y1,x2,y2);

      g.setColor(Color.blue);
      g.fillRect(x1-circleSize/2,y1-circleSize/2,circleSize,circleSize);
      g.setColor(Color.black);
      g.drawRect(x1-circleSize/2,y1-circleSize/2,circleSize,circleSize);

      // Annotate point.
      String ap1 = new String("(" +nf.format(p1.x) +"," +nf.format(p1.y)+"}");
      
      int ax1 = x1;
      // Labels on the right half are shifted left of their point and labels in the upper half drop
      // below it, so they stay inside the panel.
      if( x1 > w/2 )
        ax1 = x1 - fontMetrics.stringWidth(ap1);
      int ay1 = y1 - fmHeight/2;
      if( y1 < h/2 )
        ay1 = y1 + fmHeight;
      g.drawString(ap1, ax1, ay1);
			
      // Each pass draws one segment and its start marker; the last point's marker and label are
      // drawn once the iterator runs out.
      p1 = p2;
			
      if( !itr.hasNext() )
      {
	g.setColor(Color.blue);
	g.fillRect(x2-circleSize/2,y2-circleSize/2,circleSize,circleSize);
	g.setColor(Color.black);
	g.drawRect(x2-circleSize/2,y2-circleSize/2,circleSize,circleSize);

 	// Annotate point.
        String ap2 = new String("(" +nf.format(p2.x) +"," +nf.format(p2.y)+"}");
	int ax2 = x2 - fontMetrics.stringWidth(ap2);
        int ay2 = y2 - fmHeight/2;
        if( y2 < h/2 )
          ay2 = y2 + fmHeight;
        g.drawString(ap2, ax2, ay2);
        break;
      }

      p2 = (Point2f)itr.next();
    
    }// End while.
    
  }// End paintComponent.


  /**
   * Return the list of points that define the transfer function.
   *
   * @return the list of points that define the transfer function.
   */
  public LinkedList getPoints()
  { return new LinkedList(points); }

  /**
   * Associate data model with this graph.
   *
   * @param model data model
   */
  public void setPointListModel(PointListModel model)
  {
    if(model == null)
    { throw new IllegalArgumentException("ERROR: TransferFunctionPanel: setPointListModel: listModel is null"); }

    this.listModel = model;
    Enumeration enumeration = model.elements();
    // The points are replaced by the model's; points sharing an x collapse into one under the
    // comparator.
    points.clear();
    while( enumeration.hasMoreElements() )
    {
      Point2f p = ((PointListItem)enumeration.nextElement()).getPoint();
      points.add(p);
    }
    repaint();

  }

} // End class.
