package vis.view.filter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class RulerPanel extends JPanel
{
  static final long serialVersionUID = 200503311304L;

  /**
   * Construct a RulerPanel.
   */
  public RulerPanel()
  {
    setMinimumSize(new Dimension(100,20));
  }

  /** Color of lines plotted on the ruler. */
  private Color lineColor = Color.black;
  /**
   * Set the color of lines plotted on the ruler.
   *
   * @param lineColor new line color
   */
  public void setLineColor(Color lineColor)
  { this.lineColor = lineColor; }

  /** Number of tick marks to plot on the ruler. */
  private int numTicks = 10;

  /**
   * Set the number of tick marks to plot on the ruler.
   *
   * @param numTicks new number of tick marks
   */
  public void setNumTicks(int numTicks)
  { this.numTicks = numTicks; }
  /**
   * Get the number of tick marks to plot on the ruler.
   *
   * @return the number of tick marks
   */
  public int getNumTicks()
  { return numTicks; }

  // Min and max values for ruler.
  private float min = 0.0F;
  private float max = 1.0F;

  /**
   * Set the range of values that the ruler spans.
   *
   * @param min min
   * @param max max
   */
  public void setRange(float min, float max)
  {
    // A range with min equal to or above max is ignored and the previous range kept, so range
    // below is always positive.
    if(min >= max)
    {
      // TODO: Issue error message.
      return;
    }

    this.min = min;
    this.max = max;
  }

  public void paintComponent(Graphics g)
  {
    int width = (int)(getSize().getWidth());
    int height = (int)(getSize().getHeight());

    super.paintComponent(g);

    g.setColor(Color.lightGray);
    g.fillRect(0,0,width,height);
    g.setColor(Color.black);
    g.drawRect(0,0,width,height);

    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(3);

    g.getFont();
    FontMetrics fontMetrics = g.getFontMetrics();
    // Font fontMetrics height.
    int fmHeight = fontMetrics.getHeight();

    // Spacing between points.
    int tickSpacing = width/numTicks;

    // Bottom edge of the lines.
    int lineHeight = height - fmHeight;

    float range = max - min;
    
    // Draw vertical lines.
    for( int i = 0; i <= numTicks; i++)
    {
      // Integer division makes the last tick land short of the right edge; with width 505 and 10
      // ticks the spacing is 50 and tick 10 sits at x 500.
      int loc = i*tickSpacing;
      g.setColor(lineColor);
      g.drawLine(loc,0,loc,lineHeight);
    
      g.setColor(Color.black);
      // Value at tick i is a linear share of the range; with range 100 to 200 and 10 ticks, tick 3
      // reads 130.
      String value = nf.format( range * i/numTicks + min );
    
      // Width of the value in pixels.
      int fmWidth = fontMetrics.stringWidth(value);
      // Labels are centred on their tick, except the first is pinned to the left edge and the last
      // ends at its tick so neither is clipped.
      int lx = loc - fmWidth/2;

      if(i == 0)
        lx = 1;
      else if(i == numTicks)
        lx = loc - fmWidth;

      // The label baseline is the bottom edge, which is why the lines stop one font height above
      // it.
      g.drawString(value, lx, height);
    }
  } // paintComponent.
  

  /*
   * TEST
   */
  public static void main(String[] args)
  {
    RulerPanel rp = new RulerPanel();
    rp.setLineColor(Color.blue);
    rp.setNumTicks(10);
    rp.setRange(100,200);

    JFrame f = new JFrame("RulerPanel");
    Container con = f.getContentPane();
    con.setLayout(new BorderLayout() );
    con.add("Center", rp);
    f.setSize(500,150);
    f.setVisible(true);

  }

}
