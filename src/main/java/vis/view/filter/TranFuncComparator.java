/*
 * Orders Point2f objects by ascending x alone, so points with equal x compare equal and a TreeSet
 * keeps only one.
 */
package vis.view.filter;

import java.util.Comparator;

import javax.vecmath.Point2f;

public class TranFuncComparator implements Comparator
{
  public int compare( Object o1, Object o2 )
  {
    float diff = ((Point2f)o2).x - ((Point2f)o1).x;
    if( diff < 0 )
      return 1;
    else if( diff > 0 )
      return -1;
    else
      return 0;
  }

  @Override
  public boolean equals(Object o)
  { return false; }

}
