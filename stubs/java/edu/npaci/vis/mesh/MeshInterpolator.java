/*
 * Stand-in for the outside mesh library edu.npaci.vis.mesh (SDSC/NPACI), which no package
 * registry serves. It holds only the members vis.view.volumeio.SvtMesh calls.
 */
package edu.npaci.vis.mesh;

/** Mesh interpolator: nearest element. */
public class MeshInterpolator {
    /** Gives the target mesh attributes an interpolator like this one. */
    public MeshInterpolator clone(StructuredMeshAttributes target) {
        MeshInterpolator interpolator = new MeshInterpolator();
        target.meshInterpolator = interpolator;
        return interpolator;
    }
}
