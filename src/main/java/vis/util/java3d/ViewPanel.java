package vis.util.java3d;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.LinearFog;
import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.PlatformGeometry;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import vis.view.base.MainData;
import vis.view.base.SettingsModel;

/**
 * ViewPanel is a Swing panel holding the Java3D canvas and universe of the viewer, with mouse
 * navigation (rotate, zoom, translate about the origin), a headlight on the view platform and a
 * live root group that takes the groups of the scene.
 */
public class ViewPanel extends JPanel {

    static final long serialVersionUID = 200503311200L;

    /** Distance of the default view points from the origin. */
    private static final double VIEW_DISTANCE = 3.0;

    private Canvas3D canvas;
    private SimpleUniverse universe;
    private BranchGroup rootGroup;
    private BranchGroup axisGroup = null;
    private BranchGroup fogGroup = null;
    private BranchGroup boundBoxGroup = null;
    private DirectionalLight headlight;
    private ViewModel viewModel;
    /**
     * Lights, fog and the orbit behavior only act inside this radius of 1000 around the origin,
     * well beyond the view distance of 3.
     */
    private BoundingSphere bounds = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 1000.0);

    /** Create new ViewPanel of MainData.WINWIDTH x MainData.WINHEIGHT. */
    public ViewPanel() {
        super(new BorderLayout());

        canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
        canvas.setPreferredSize(new Dimension(MainData.WINWIDTH, MainData.WINHEIGHT));
        add(canvas, BorderLayout.CENTER);

        universe = new SimpleUniverse(canvas);
        ViewingPlatform viewingPlatform = universe.getViewingPlatform();
        viewModel = new ViewModel(viewingPlatform.getViewPlatformTransform());

        // The headlight rides on the view platform, shining along the view direction.
        PlatformGeometry platformGeometry = new PlatformGeometry();
        headlight = new DirectionalLight(new Color3f(1.0f, 1.0f, 1.0f),
            new Vector3f(0.0f, 0.0f, -1.0f));
        // Without this capability setHeadlightState could not switch the light once it is live.
        headlight.setCapability(Light.ALLOW_STATE_WRITE);
        headlight.setInfluencingBounds(bounds);
        platformGeometry.addChild(headlight);
        viewingPlatform.setPlatformGeometry(platformGeometry);

        OrbitBehavior orbit = new OrbitBehavior(canvas, OrbitBehavior.REVERSE_ALL) {
            // OrbitBehavior tells the middle (zoom) and right (move) buttons apart by ALT and
            // META, which Java 9 and later no longer set for their events.
            protected void processMouseEvent(MouseEvent e) {
                // Wheel events and the left (rotate) button pass through unchanged.
                int mask = e instanceof MouseWheelEvent ? 0
                        : SwingUtilities.isMiddleMouseButton(e) ? InputEvent.ALT_DOWN_MASK
                        : SwingUtilities.isRightMouseButton(e) ? InputEvent.META_DOWN_MASK : 0;
                // Copies the event with only the modifier mask widened; every other field is kept.
                super.processMouseEvent(mask == 0 ? e : new MouseEvent(e.getComponent(), e.getID(),
                        e.getWhen(), e.getModifiersEx() | mask, e.getX(), e.getY(), e.getXOnScreen(),
                        e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
            }
        };
        orbit.setSchedulingBounds(bounds);
        viewingPlatform.setViewPlatformBehavior(orbit);

        rootGroup = new BranchGroup();
        // The three child capabilities let groups be added and detached after the root is live.
        rootGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        rootGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        rootGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        // Capabilities cannot be set once the group is live, so they come before this call.
        universe.addBranchGraph(rootGroup);

        setViewPoint(SettingsModel.XYZ);
    }

    /** Returns the live root group; BranchGroups may be added to and detached from it. */
    public BranchGroup getRootGroup() {
        return rootGroup;
    }

    public ViewModel getViewModel() {
        return viewModel;
    }

    /** Attaches or detaches the x, y, z axes. */
    public void setAxisVisible(boolean visible) {
        // Repeated calls with the same state change nothing.
        if (visible && axisGroup == null) {
            axisGroup = (BranchGroup) ShapeFactory.createAxisGroup(new Vector3f(1.0f, 1.0f, 1.0f));
            rootGroup.addChild(axisGroup);
        }
        else if (!visible && axisGroup != null) {
            axisGroup.detach();
            axisGroup = null;
        }
    }

    public void setHeadlightState(boolean state) {
        headlight.setEnable(state);
    }

    /** Attaches or detaches a box of the given center and extent around the scene. */
    public void setSceneBoundBox(boolean visible, Vector3d center, Vector3d extent) {
        // Always rebuilt, so a new center or extent takes effect on the next call.
        if (boundBoxGroup != null) {
            boundBoxGroup.detach();
            boundBoxGroup = null;
        }
        if (visible) {
            boundBoxGroup = (BranchGroup) ShapeFactory.createBoxGroup(new Point3f(center),
                new Vector3f(extent), new Color3f(0.5f, 0.5f, 0.5f));
            rootGroup.addChild(boundBoxGroup);
        }
    }

    /** Turns depth cueing on or off: a black linear fog over the depth of the scene. */
    public void setDepthCueing(boolean enable) {
        if (enable && fogGroup == null) {
            LinearFog fog = new LinearFog(new Color3f(0.0f, 0.0f, 0.0f),
                VIEW_DISTANCE - 1.0, VIEW_DISTANCE + 1.5);
            fog.setInfluencingBounds(bounds);
            fogGroup = new BranchGroup();
            // Needed so the fog can be detached while live.
            fogGroup.setCapability(BranchGroup.ALLOW_DETACH);
            fogGroup.addChild(fog);
            rootGroup.addChild(fogGroup);
        }
        else if (!enable && fogGroup != null) {
            fogGroup.detach();
            fogGroup = null;
        }
    }

    /**
     * Moves the view to a default view point looking at the origin with +Y up: XYZ from the
     * (1, 1, 1) diagonal, ZSTACK from the +Z axis.
     */
    public void setViewPoint(int viewPoint) {
        Point3d eye;
        // Any value other than ZSTACK gives the diagonal view.
        if (viewPoint == SettingsModel.ZSTACK) {
            eye = new Point3d(0.0, 0.0, VIEW_DISTANCE);
        }
        else {
            // 3 / sqrt(3) = 1.732 per axis keeps the eye 3 from the origin, the same as on the Z
            // axis.
            double d = VIEW_DISTANCE / Math.sqrt(3.0);
            eye = new Point3d(d, d, d);
        }
        Transform3D t3d = new Transform3D();
        t3d.lookAt(eye, new Point3d(0.0, 0.0, 0.0), new Vector3d(0.0, 1.0, 0.0));
        // lookAt gives world to eye; the view platform takes eye to world.
        t3d.invert();
        universe.getViewingPlatform().getViewPlatformTransform().setTransform(t3d);
    }
}
