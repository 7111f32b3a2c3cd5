package vis.view.render;

/**
 * Plain holder of per-ray sampling state, filled and read by other classes in this package.
 */
final class MeshSample
{
  float tnear, tfar;                  /* parametric location for data range       */
  int t_beg, t_end;                   /* count for visible region of data range   */
  int Nsamples;

  float Tstart, Tstep;
  
  int num_out_comps;
  float[] out_compT; /* Compositing array to save computation */
}
