/*
 * Contract for turning a scalar into a color written into a caller-supplied array.
 */
package vis.view.filter;

public interface ColorMap {
    public void getColor(float l, float[] c);
}
