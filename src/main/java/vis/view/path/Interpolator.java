package vis.view.path;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4d;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3d;

import vis.util.interpolator.AltRotPosScaleTCBSplinePathInterpolator;
import vis.util.interpolator.AltTCBKeyFrame;
import vis.util.interpolator.ControllableAlpha;
import vis.view.camera.CameraDataModel;
import vis.view.camera.CameraListModel;

public class Interpolator {
    public static final int X_AXIS = 0;
    public static final int Y_AXIS = 1;
    public static final int Z_AXIS = 2;
    private static boolean DEBUG = false;

    public Interpolator() {
        initialize();
    }

    private void initialize() {

    }

    /**
    * Takes the up vector of the object and the object to target and find the
    * up vector of a camera trained on the object by way of the quaternion
    * rotation that inverts the object's up vector and targets the camera on
    * the object.
    *<p>
    * Overview:
    *<ul>
    * <li>Find the quaternion rotation that inverts the object's up vector.</li>
    * <li>Find the objects up vector after rotation.</li>
    * <li>Find the up vector of the target camera.</li>
    * <li>Find the quaternion rotation that orients the inverted object's up
    *     vector along the up axis of the target camera.</li></ul>
    *
    * @param object_up Vector3d, the up direction vector of the object
    * @param objectNewUp Vector3d, the direction vector to be changed
    * @param viewDir Vector3d, the direction vector to center the object in
    * @param lookAtUp Vector3d, the up vector to rotate about viewDir and parallel to the screen
    * @return Returns a Quat4d: (x, y, z, w)
    */
    public static Quat4d centerQuat(Vector3d object_up, Vector3d objectNewUp, Vector3d viewDir, Vector3d lookAtUp) {
        // viewNeg points from the target back toward the camera and is unit length; every later
        // axis is built from it.
        Vector3d viewNeg = new Vector3d(viewDir);
        viewNeg.negate();
        viewNeg.normalize();

        Vector3d rotationAxis = new Vector3d();
        // If object_up is parallel to viewNeg the cross product is zero, so an axis perpendicular
        // to object_up is used instead.
        rotationAxis.cross(object_up, viewNeg);
        if (rotationAxis.lengthSquared() == 0.0)
            rotationAxis.cross(object_up, new Vector3d(1.0, 0.0, 0.0));
        if (rotationAxis.lengthSquared() == 0.0)
            rotationAxis.cross(object_up, new Vector3d(0.0, 1.0, 0.0));
        rotationAxis.normalize();

        double angle = object_up.angle(viewNeg);

        Transform3D t3d = new Transform3D();
        Transform3D t3d_neg = new Transform3D();
        t3d.set(new AxisAngle4d(rotationAxis, angle));

        // This is the caller's vector, so the caller sees objectNewUp rotated after the call.
        Vector3d v = objectNewUp; // objectNewUp itself is transformed in place
        t3d.transform(v);
        v.normalize();

        Vector3d twistAxis = new Vector3d();
        twistAxis.cross(viewNeg, lookAtUp);
        twistAxis.normalize();

        // Turning viewNeg 90 degrees about twistAxis gives the direction in the screen plane that
        // twist_angle is measured from.
        Vector3d twistBase = new Vector3d(viewNeg);
        t3d.set(new AxisAngle4d(twistAxis, (Math.PI/2.0)));
        t3d.transform(twistBase);

        // Vector3d.angle returns 0 to pi with no sign, so both turn directions are tried below and
        // the one that lands nearer lookAtUp is kept.
        double twist_angle = v.angle(twistBase);

        t3d.set(new AxisAngle4d(viewNeg, twist_angle));
        t3d_neg.set(new AxisAngle4d(viewNeg, -twist_angle));

        Vector3d t3d_v = new Vector3d(v);
        Vector3d t3d_v_neg = new Vector3d(v);
        t3d.transform(t3d_v);
        t3d_neg.transform(t3d_v_neg);

        if (t3d_v_neg.angle(lookAtUp) < t3d_v.angle(lookAtUp))
            twist_angle = -twist_angle;

        Quat4d r = new Quat4d();
        Quat4d r1 = new Quat4d();
        Quat4d r2 = new Quat4d();

        r1.set(new AxisAngle4d(rotationAxis, angle));
        r2.set(new AxisAngle4d(viewNeg, twist_angle));

        // r2 * r1 applies the aiming rotation r1 first and then the twist r2 about the view axis.
        r.mul(r2, r1);
        r.normalize();

        return r;
    }

    /**
     * Spherical linear interpolation between two quaternions at a time value
     * t in the range [0, 1]. Falls back to linear interpolation when the
     * quaternions are nearly equal.
     *
     * @param q0 Quat4d, first quaternion, starting time value
     * @param q1 Quat4d, second quaternion, end time value
     * @param t double, the fraction (0 to 1) along the arc
     * @return Quat4d the normalized interpolated quaternion
     */
    public static Quat4d slerp(Quat4d q0, Quat4d q1, double t) {
        Quat4d q = new Quat4d();
        Quat4d a = new Quat4d(q0);
        Quat4d b = new Quat4d(q1);
        double cosom = (a.w * b.w) + (a.x * b.x) + (a.y * b.y) + (a.z * b.z);

        // A negative dot product means the short arc goes through -q1, so b is negated to take
        // the short arc.
        if (cosom < 0.0) {
            cosom = -cosom;
            b.negate();
        }

        double scaler0, scaler1;
        // When the quaternions are nearly equal sinom nears zero, so a cosom within 0.0001 of 1
        // uses linear weights instead.
        if ((1.0 - cosom) > 0.0001) {
            double omega = Math.acos(cosom);
            double sinom = Math.sin(omega);
            scaler0 = Math.sin((1.0 - t) * omega) / sinom;
            scaler1 = Math.sin(t * omega) / sinom;
        } else {
            scaler0 = 1.0 - t;
            scaler1 = t;
        }

        // The weights are cast to float before scaling, so precision drops to float even though
        // the quaternions are double.
        a.scale((float)scaler0);
        b.scale((float)scaler1);
        q.add(a, b);

        q.normalize();
        return q;
    }

    /**
     * Spherical interpolation between two quaternions at a time value t in
     * the range [0,1]. Given a quaternion q1 at value 0 and a quaternion q2
     * at value 1, returns a quaternion representing the orientation on the
     * arc between q1 and q2 at time value t. If the cosine between them is
     * below 0.001, a copy of q2 is returned. The result is not normalized.
     *
     * @param q1 quaternion
     * @param q2 quaternion
     * @param t double
     * @return Quat4d the interpolated quaternion
     */
    public static Quat4d slerp2(Quat4d q1, Quat4d q2, double t) {
        Quat4d dest  = new Quat4d();
        Quat4d start = new Quat4d(q1);
        Quat4d end   = new Quat4d(q2);
        double cosOmega = (start.w * end.w) + (start.x * end.x) + (start.y * end.y) + (start.z * end.z);

        if (cosOmega < 0.0) {
            cosOmega = -cosOmega;
            // Here end is negated, as in slerp above, so the short arc is taken.
            end.negate();
        }
        if (cosOmega > 1.0)
            cosOmega = 1.0;

        double omega = Math.acos(cosOmega);
        double sinOmega = Math.sin(omega);
        if (sinOmega == 0.0) {
            start.scale(1.0 - t);
            end.scale(t);
            dest.add(start, end);
            return dest;
        }

        // This check runs after clamping, so cosOmega is in [0, 1]. Example: cosOmega = 0.0005
        // returns q2 itself whatever t is.
        if (cosOmega < 0.001) {
            return new Quat4d(q2);
        }

        start.scale((float)(Math.sin((1.0 - t) * omega) / sinOmega));
        end.scale((float)(Math.sin(t * omega) / sinOmega));

        dest.add(start, end);

        return dest;
    }

    /**
     * Returns the length of a Quat4d
     *
     * @param q0 The Quat4d that is to be measured
     * @return The length of q0
     */
    public static double qnorm(Quat4d q0) {
        return Math.sqrt((q0.w * q0.w) + (q0.x * q0.x) + (q0.y * q0.y) + (q0.z * q0.z));
    }

    /**
     * Returns the log of a unit quaternion (n sin(angle), cos(angle)): the pure quaternion
     * (n angle, 0).
     */
    private static Quat4d qlog(Quat4d q0) {
        double sinAngle = Math.sqrt((q0.x * q0.x) + (q0.y * q0.y) + (q0.z * q0.z));
        double k = (sinAngle > 0.0) ? Math.atan2(sinAngle, q0.w) / sinAngle : 0.0;
        Quat4d q = new Quat4d();
        q.set(q0.x * k, q0.y * k, q0.z * k, 0.0);
        return q;
    }

    /**
     * Returns the exp of a pure quaternion (v, 0): (v sin|v| / |v|, cos|v|).
     */
    private static Quat4d qexp(Quat4d q0) {
        double angle = qnorm(q0);
        double k = (angle > 0.0) ? Math.sin(angle) / angle : 1.0;
        Quat4d q = new Quat4d();
        q.set(q0.x * k, q0.y * k, q0.z * k, Math.cos(angle));
        return q;
    }

    /**
     * Computes intermediate quaternions from a and b, so that the
     * interpolation forms a continuous change of direction when there are 3
     * or more quaternions to animate.
     *
     * @param q1 first quaternion
     * @param a second quaternion
     * @param b third quaternion
     * @param q2 last quaternion
     * @param t time value between 0 and 1 to determine the quaternion position of the intermediate quaternion
     * @return a quaternion rotation system
     */
    public static Quat4d squad(Quat4d q1, Quat4d a, Quat4d b, Quat4d q2, double t) {
        Quat4d qa = new Quat4d(a);
        Quat4d qb = new Quat4d(b);
        Quat4d temp1 = new Quat4d();
        Quat4d temp2 = new Quat4d();
        Quat4d temp3;
        Quat4d inverse = new Quat4d();

        // Each intermediate is a * exp(-(log(a^-1 q1) + log(a^-1 b)) / 4), and likewise for b.
        inverse.inverse(a);
        temp1.mul(inverse, q1);
        temp2.mul(inverse, b);
        temp1 = qlog(temp1);
        temp1.add(qlog(temp2));
        temp1.scale(-0.25);
        qa.mul(qexp(temp1));

        inverse.inverse(b);
        temp1.mul(inverse, a);
        temp2.mul(inverse, q2);
        temp1 = qlog(temp1);
        temp1.add(qlog(temp2));
        temp1.scale(-0.25);
        qb.mul(qexp(temp1));

        temp1 = slerp(a, b, t);
        temp2 = slerp(qa, qb, t);
        // The blend weight 2t(1-t) is 0 at both ends and 0.5 at t = 0.5, so the result equals
        // slerp(a, b, t) at t = 0 and t = 1.
        temp3 = slerp(temp1, temp2, 2.0 * t * (1.0 - t));

        return temp3;
    }

    /**
     * Generates a series of cameras on the ListModel pathList (only listModel
     * that will be changed) given keyframes in keyList.
     * <p>
     * If pathList is null an IllegalArgumentException is thrown, if keyList is
     * null an IllegalArgumentException is thrown. If keyList contains less than 2
     * cameras generatePath will do nothing but return, if pathList is not
     * empty it will be cleared. Generates the cameras in pathList based on the
     * keyframe information given by keyList, either with cubic Hermite
     * splines or with the TCB spline path interpolator.
     *
     * @param keyListModel CameraListModel, keyframe camera locations and angles
     * @param pathListModel CameraListModel, list of cameras to be changed
     */
    public void generatePath(CameraListModel keyListModel, CameraListModel pathListModel) {
        // This is only a default; the first keyframe always replaces it.
        Vector3d lookAtUp = new Vector3d(0.0, 0.0, 1.0);

        if (keyListModel == null)
            throw new IllegalArgumentException("ERROR: Interpolator: generatePath: keyListModel is null");
        if (pathListModel == null)
            throw new IllegalArgumentException("ERROR: Interpolator: generatePath: pathListModel is null");
        // The path list is cleared before the key count is checked, so a call with fewer than two
        // keys still empties it.
        if (pathListModel.size() != 0) {
            System.out.println("ERROR: Interpolator: generatePath: pathListModel is not empty, clearing...");
            pathListModel.clear();
        }
        if (keyListModel.size() < 2) {
            System.out.println("ERROR: Interpolator: generatePath: keyListModel must contain at least 2 cameras");
            return;
        }

        int i, j, k;
        double length;
        ControllableAlpha alpha = new ControllableAlpha();
        TransformGroup tg = new TransformGroup();
        Transform3D t3d = new Transform3D();

        int framesPerSecond = pathListModel.getFramesPerSecond();
        int numSeconds = pathListModel.getNumSeconds();
        int numFrames = pathListModel.getNumFrames();
        boolean computeArcLength = pathListModel.getComputeArcLength();
        boolean useJava3DInterpolator = pathListModel.getJ3DInterpolator();
        double total;
        CameraDataModel temp;
        AltTCBKeyFrame[] frames = new AltTCBKeyFrame[keyListModel.size()];

        // DEBUG
        if (DEBUG)
            System.out.println("DEBUG: Interpolator: generatePath: fps = " + framesPerSecond);
        if (DEBUG)
            System.out.println("DEBUG: Interpolator: generatePath: numSeconds = " + numSeconds);
        if (DEBUG)
            System.out.println("DEBUG: Interpolator: generatePath: numFrames = " + numFrames);

        // Step one is to get the key frames from the CameraListModel and insert that information
        // into a temporary array: frames[]. The information contained in this array is to be
        // placed in each keyframe (such as tension, continuity, etc . . .).
        float lastAlpha = 0.0f;
        for (i = 0; i < keyListModel.size(); i++) {
            if (DEBUG)
                System.out.println("DEBUG: Interpolator: generatePath: key frame: " + i);

            temp = (CameraDataModel) keyListModel.get(i); // get the CameraDataModel from the keyListModel
            float alphaVal = 0.0f;

            alphaVal = temp.getAlpha(); // the fraction at which the keyframe is taken from the pathListModel
            if (DEBUG)
                System.out.println("DEBUG: Interpolator: generatePath: alpha = " + alphaVal);

            // Alphas must not decrease. Returning here leaves pathListModel already cleared and
            // empty.
            if (lastAlpha > alphaVal) { // alpha values must not decrease
                System.out.println("ERROR: Interpolator: generatePath: invalid alpha = " + alphaVal);
                return;
            }
            lastAlpha = alphaVal;

            // t = tension, c = continuity, b = bias
            float t = temp.getTension(), c = temp.getContinuity(), b = temp.getBias();

            if (DEBUG)
                System.out.println("DEBUG: Interpolator: generatePath: tension = " + t);
            if (DEBUG)
                System.out.println("DEBUG: Interpolator: generatePath: continuity = " + c);
            if (DEBUG)
                System.out.println("DEBUG: Interpolator: generatePath: bias = " + b);

            Point3f point = new Point3f(temp.getTranslation()); // the position information
            Quat4f rotation = new Quat4f(temp.getRotation());   // the orientation information

            if (i == 0) {
                // The centerQuat method requires an exact up value for every computation. For
                // this reason a starting orientation is required. It is assumed that the
                // camera starts upright (not rotated on it's line of sight), but it can
                // be pointing in any direction.

                // The up vector is found by rotating (0,1,0) by the first camera's orientation.
                lookAtUp = new Vector3d(0.0, 1.0, 0.0);
                Transform3D rotateTrans = new Transform3D();
                rotateTrans.set(rotation);
                // The up vector for the whole path is (0,1,0) rotated by the first key's
                // orientation and is never updated for later keys.
                rotateTrans.transform(lookAtUp);
            }

            Point3f scale = new Point3f(1.0f, 1.0f, 1.0f);  // the scale information

            // Snap the keyframe's alpha to a whole frame number.
            alphaVal = (float)Math.floor(alphaVal * numFrames) / numFrames;

            // Place the information gathered from the CameraListModel's keyframes into
            // the array frames.
            frames[i] = new AltTCBKeyFrame(alphaVal, 0, point, rotation, scale, t, c, b);
            // Two keys that snap to the same frame make a zero denominator in the slope and t0
            // sums below.
            frames[i].frame = (int) Math.floor(alphaVal * numFrames);
        }

        // Compute the first derivative of the position-deltas of each camera.
        for (i = 0; i < keyListModel.size(); i++) {
            if (i == 0) {       // the first key frame must be the control point
                frames[i].dxdf = frames[i].dydf = frames[i].dzdf = 0.0;
            } else if ((i + 1) == keyListModel.size()) {    // the last key frame must be the control point
                frames[i].dxdf = frames[i].dydf = frames[i].dzdf = 0.0;
            } else if ((i != 0) && ((i + 1) != keyListModel.size())) {
                // This is a central difference in position per frame, taken between the two
                // neighbouring keys.
                frames[i].dxdf = (frames[i + 1].position.x - frames[i - 1].position.x)
                    / (frames[i + 1].frame - frames[i - 1].frame);
                frames[i].dydf = (frames[i + 1].position.y - frames[i - 1].position.y)
                    / (frames[i + 1].frame - frames[i - 1].frame);
                frames[i].dzdf = (frames[i + 1].position.z - frames[i - 1].position.z)
                    / (frames[i + 1].frame - frames[i - 1].frame);
            }
        }

        /*
        Computes the arc length of the curve, a new knot position based on the distance, and the position delta.
            1 - Computes the curve length.
            2 - ReInsert the key frames based on the distance covered.
            3 - Calculate the position delta for each frame.
        */
        if (computeArcLength) {
            // compute arc length
            // recompute distance b/t points and insert keyframes accordingly
            total = 0;
            Vector3d delta;
            Point3f arc1 = frames[0].position;  // The known position
            Point3f arc2;                       // The unknown (to be) known position

            // k is the current spline segment, j the next key frame whose distance is recorded
            for (i = 1, j = 1, k = 0; i <= numFrames; i++) {
                double b = (double)i / (double)numFrames;
                delta = new Vector3d();

                // Moves to the next segment when frame i reaches the next key's frame, but k stays
                // on the last segment.
                if(k + 2 < frames.length && i == frames[k + 1].frame) {
                    k++;
                }

                if (frames[k].frame == i) {
                    delta.x = frames[k].position.x;
                    delta.y = frames[k].position.y;
                    delta.z = frames[k].position.z;
                }
                else {
                    double ax, bx, cx, dx,
                           ay, by, cy, dy,
                           az, bz, cz, dz,
                           dxdf0, dydf0, dzdf0,
                           dxdfn, dydfn, dzdfn,
                           t0;

                    // Slopes per frame times segment length give tangents in the segment's 0-1
                    // parameter, as the cubic Hermite form needs.
                    dxdf0 = frames[k].dxdf * (frames[k + 1].frame - frames[k].frame);
                    dydf0 = frames[k].dydf * (frames[k + 1].frame - frames[k].frame);
                    dzdf0 = frames[k].dzdf * (frames[k + 1].frame - frames[k].frame);

                    dxdfn = frames[k + 1].dxdf * (frames[k + 1].frame - frames[k].frame);
                    dydfn = frames[k + 1].dydf * (frames[k + 1].frame - frames[k].frame);
                    dzdfn = frames[k + 1].dzdf * (frames[k + 1].frame - frames[k].frame);

                    ax = 2.0 * (frames[k].position.x) - (2.0 * frames[k + 1].position.x) + dxdf0 + dxdfn;
                    ay = 2.0 * (frames[k].position.y) - (2.0 * frames[k + 1].position.y) + dydf0 + dydfn;
                    az = 2.0 * (frames[k].position.z) - (2.0 * frames[k + 1].position.z) + dzdf0 + dzdfn;

                    bx = (-3.0 * frames[k].position.x) + (3.0 * frames[k + 1].position.x) - (2.0 * dxdf0) - dxdfn;
                    by = (-3.0 * frames[k].position.y) + (3.0 * frames[k + 1].position.y) - (2.0 * dydf0) - dydfn;
                    bz = (-3.0 * frames[k].position.z) + (3.0 * frames[k + 1].position.z) - (2.0 * dzdf0) - dzdfn;

                    cx = dxdf0;
                    cy = dydf0;
                    cz = dzdf0;
                    dx = frames[k].position.x;
                    dy = frames[k].position.y;
                    dz = frames[k].position.z;
                    t0 = (i - frames[k].frame) / (double)(frames[k + 1].frame - frames[k].frame);

                    // Horner form of a*t0^3 + b*t0^2 + c*t0 + d. At t0 = 0 it gives the start key
                    // and at t0 = 1 the end key.
                    delta.x = dx + t0 * (cx + t0 * (bx + t0 * ax));
                    delta.y = dy + t0 * (cy + t0 * (by + t0 * ay));
                    delta.z = dz + t0 * (cz + t0 * (bz + t0 * az));
                }
                arc2 = new Point3f(delta);
                length =  Math.sqrt(((arc2.x - arc1.x) * (arc2.x - arc1.x))
                    + ((arc2.y - arc1.y) * (arc2.y - arc1.y))
                    + ((arc2.z - arc1.z) * (arc2.z - arc1.z))
                );

                total += length;

                // Compares against knot, the alpha given when the key frame was built, and records
                // the path length travelled so far for key j.
                if (j < frames.length && b >= frames[j].knot) {
                    frames[j].distance = total;
                    j++;
                }
                arc1 = arc2;
            }

            // ReInsert the key frames with new time-values and recompute their first derivative.
            for (j = 1; j < frames.length - 1; j++) {
                // Example: a key 30 units along a 120-unit path gets alpha 0.25 and frame 25 of
                // 100.
                float alphaVal = (float) (frames[j].distance / total);
                alphaVal = (float)Math.floor(alphaVal * numFrames) / numFrames;
                frames[j].knot = alphaVal;
                frames[j].frame =  (int)Math.floor(alphaVal * numFrames);
            }
            for (j = 1; j < frames.length - 1; j++) {
                if ((j + 1) == keyListModel.size()) {    // the last key frame must be the control point
                    frames[j].dxdf = frames[j].dydf = frames[j].dzdf = 0.0;
                } else {
                    frames[j].dxdf = (frames[j + 1].position.x - frames[j - 1].position.x)
                        / (frames[j + 1].frame - frames[j - 1].frame);
                    frames[j].dydf = (frames[j + 1].position.y - frames[j - 1].position.y)
                        / (frames[j + 1].frame - frames[j - 1].frame);
                    frames[j].dzdf = (frames[j + 1].position.z - frames[j - 1].position.z)
                        / (frames[j + 1].frame - frames[j - 1].frame);
                }
            }
        }

        // The TCB interpolator is always built, but its output is read only when
        // useJava3DInterpolator is set.
        AltRotPosScaleTCBSplinePathInterpolator interpolator = new AltRotPosScaleTCBSplinePathInterpolator
            (alpha, tg, t3d, frames);

        Quat4d q;
        j = 0;
        double ax, bx, cx, dx,
               ay, by, cy, dy,
               az, bz, cz, dz,
               dxdf0, dydf0, dzdf0,
               dxdfn, dydfn, dzdfn,
               t0;

        // Interpolated camera positions are determined at varying time intervals between the key frames.
        // This interpolator returns a position based off an alpha value. By incrementing the alpha by
        // slices, the number of positions (one frame each) can be determined.
        for (i = 0; i <= numFrames; i++) {
            double b = (double) i / (double) numFrames;
            Vector3d deltaVecAbs = new Vector3d();
            q = new Quat4d();

            if (useJava3DInterpolator) {
                alpha.change_val((float) b);
                interpolator.processAlpha();
            } else {
                // The same cubic Hermite segment as the arc-length pass, evaluated here at every
                // frame of segment j.
                dxdf0 = frames[j].dxdf * (frames[j + 1].frame - frames[j].frame);
                dydf0 = frames[j].dydf * (frames[j + 1].frame - frames[j].frame);
                dzdf0 = frames[j].dzdf * (frames[j + 1].frame - frames[j].frame);

                dxdfn = frames[j + 1].dxdf * (frames[j + 1].frame - frames[j].frame);
                dydfn = frames[j + 1].dydf * (frames[j + 1].frame - frames[j].frame);
                dzdfn = frames[j + 1].dzdf * (frames[j + 1].frame - frames[j].frame);

                ax = (2.0 * frames[j].position.x) - (2.0 * frames[j + 1].position.x) + dxdf0 + dxdfn;
                ay = (2.0 * frames[j].position.y) - (2.0 * frames[j + 1].position.y) + dydf0 + dydfn;
                az = (2.0 * frames[j].position.z) - (2.0 * frames[j + 1].position.z) + dzdf0 + dzdfn;

                bx = (-3.0 * frames[j].position.x) + (3.0 * frames[j + 1].position.x) - (2.0 * dxdf0) - dxdfn;
                by = (-3.0 * frames[j].position.y) + (3.0 * frames[j + 1].position.y) - (2.0 * dydf0) - dydfn;
                bz = (-3.0 * frames[j].position.z) + (3.0 * frames[j + 1].position.z) - (2.0 * dzdf0) - dzdfn;

                cx = dxdf0;
                cy = dydf0;
                cz = dzdf0;
                dx = frames[j].position.x;
                dy = frames[j].position.y;
                dz = frames[j].position.z;
                t0 = (i - frames[j].frame) / (double)(frames[j + 1].frame - frames[j].frame);

                deltaVecAbs.x = dx + t0 * (cx + t0 * (bx + t0 * ax));
                deltaVecAbs.y = dy + t0 * (cy + t0 * (by + t0 * ay));
                deltaVecAbs.z = dz + t0 * (cz + t0 * (bz + t0 * az));
                // The camera is aimed from its own position back toward the origin, with its local
                // -Z as the view axis and +Y as up.
                q = centerQuat(new Vector3d(0.0, 0.0, -1.0), new Vector3d(0.0, 1.0, 0.0),
                    deltaVecAbs, lookAtUp
                );
                // j moves on after the frame that lands on the next key, so that key starts the
                // next segment, until j reaches the last segment.
                if (j + 2 < frames.length && i == frames[j + 1].frame) {
                    j++;
                }
            }

            temp = new CameraDataModel();
            if (useJava3DInterpolator) {
                Transform3D transform = new Transform3D();
                tg.getTransform(transform);
                // The transform is copied so the stored camera does not share state with tg.
                temp.setTransform(new Transform3D(transform));
            } else {
                Quat4d r = new Quat4d(q);
                Vector3d center = new Vector3d(deltaVecAbs);
                Transform3D myTrans = new Transform3D(r, center, 1.0);
                temp.setTransform(myTrans);
            }
            // save location
            pathListModel.addElement(temp);
        }
    }

    /**
     * This method generates a circular path of 360 cameras around the object at (0,0,0),
     * with a radius of 1.0, each camera raised along the rotation axis by 0.1 of the radius.
     *
     * @param pathListModel List of camera models
     */
    public void generateCircle(CameraListModel pathListModel) {
        // axis to rotate around, radius, tilt, numberOfFrames
        int axis = Z_AXIS;
        double radius = 1.0;
        double tilt = 0.1;
        // Cameras are 2*pi/360 radians apart; i stops at 359, so the start angle is not repeated.
        int numFrames = 360;

        if (pathListModel == null)
            throw new IllegalArgumentException("ERROR: Interpolator: generateCircle: pathListModel is null");
        if (pathListModel.size() != 0) {
            System.out.println("ERROR: Interpolator: generateCircle: pathListModel is not empty, clearing...");
            pathListModel.clear();
        }

        CameraDataModel temp;
        Vector3d zAxis;
        Point3d lookAt = new Point3d(0.0, 0.0, 0.0);      // the point every camera looks at

        if( axis == 0 ) { zAxis = new Vector3d( 1.0, 0.0, 0.0 ); } // up vector along the x axis
        else if( axis == 1 ) { zAxis = new Vector3d( 0.0, 1.0, 0.0 ); } // up vector along the y axis
        else { zAxis = new Vector3d( 0.0, 0.0, 1.0 ); }

        for (int i = 0; i < numFrames; i++ ) {
            Transform3D myTrans = new Transform3D();
            double theta, x, y, cz;
            theta = 2 * Math.PI * ( (double)i / (double)numFrames ); // angle of this camera on the circle
            x = radius * Math.cos(theta);       // get the x position
            y = radius * Math.sin(theta);     // get the y position
            // The height is constant, so the cameras lie on a flat ring 0.1 units above the
            // rotation plane.
            cz = radius * tilt;                 // height along the rotation axis
            Point3d look = null;
            if( axis == 0 ) { look = new Point3d( cz, x, y ); }
            else if( axis == 1 ) { look = new Point3d( x, cz, y ); }
            else { look = new Point3d( x, y, cz ); }

            myTrans.lookAt( look, lookAt, zAxis );
            // lookAt builds a view matrix, so it is inverted to get the camera's placement in the
            // world.
            myTrans.invert();

            temp = new CameraDataModel();
            temp.setTransform(myTrans);
            pathListModel.addElement(temp);
        }
    }

}
