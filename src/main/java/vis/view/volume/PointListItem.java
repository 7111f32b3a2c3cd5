/*
 * Holds one 2D point as an entry of a point list model, named after its coordinates in the form
 * "(x, y)". Changing the point through setPoint renames the item and asks the owning model to
 * rebuild its color table, so setPointListModel must come first or the rebuild is skipped with an
 * error message.
 */
package vis.view.volume;

import javax.vecmath.Point2f;

import vis.view.base.SelectableItem;

//------------------------------------------------------------------------------
/**
 * The PointListItem class defines a single point list item for a point list
 * model. It holds a point and its parent point list model.
 */
//------------------------------------------------------------------------------
public class PointListItem extends SelectableItem {
    private Point2f point = null;
    private PointListModel pointListModel = null;

    public PointListItem() {
        super();
        initialize();
    }

    /**
     * A null point is rejected before anything else; the no-argument constructor instead leaves
     * point null and sets no name here.
     */
    public PointListItem(Point2f point) {
        super();
        if (point == null) {
            throw new IllegalArgumentException("ERROR: point is null");
        }
        initialize();
        if (point == null) {
            throw new IllegalArgumentException("ERROR: point is null");
        }
        this.point = point;
        setName("(" + point.x + ", " + point.y + ")");
    }

    private void initialize() {
    }

    public void setPointListModel(PointListModel pointListModel) {
        if (pointListModel == null) {
            throw new IllegalArgumentException(
                    "ERROR: pointListModel is null");
        }
        this.pointListModel = pointListModel;
    }

    public PointListModel getPointListModel() {
        return pointListModel;
    }

    public void setPoint(Point2f point) {
        if (point == null) {
            throw new IllegalArgumentException("ERROR: point is null");
        }
        this.point = point;
        // Example: the point (0.5, 1.0) is named "(0.5, 1.0)" through float-to-string conversion.
        setName("(" + point.x + ", " + point.y + ")");
        update();
    }

    /**
     * It can also be called after the Point2f returned by getPoint is changed in place, since
     * setPoint is the only other path to the rebuild; the name is not refreshed that way.
     */
    public void update() {
        if (pointListModel == null) {
            System.out.println("ERROR: PointListItem: setPoint: " +
                        "update: pointListModel is null");
            return;
        }
        pointListModel.buildColorTable();
    }

    public Point2f getPoint() {
        return point;
    }
}
