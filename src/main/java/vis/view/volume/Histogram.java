package vis.view.volume;

import vis.util.vecmath.Tup3i;
import vis.view.base.MainData;

/*******************************************************************************
 * Histogram of voxel data.
 ******************************************************************************/
public class Histogram {

  // Number of size 1d fields
  private int numFields;
  
  // Number of histogram buckets per field
  // TODO: This assumes all fields have the same number of buckets. 
  private int numBuckets;
  
  // For each field: hist[numFields][numBuckets]
  private int[][] histogram; // count for this bucket.
  private int[][] subTotal;  // percentage of all voxels in buckets up to and including this bucket.
  
  /***************************************************************************
   * Constructor.
   **************************************************************************/
  public Histogram(int numFields) {
    initialize(numFields);
  }
  
  /***************************************************************************
   * Initialize.
   **************************************************************************/
  private void initialize(int numFields) {
    
    // At least one field is required, so every array below has a first dimension of at least 1.
    if (numFields < 1) {
      throw new IllegalArgumentException("ERROR: numFields: " + numFields);
    }
    
    this.numFields = numFields;
    
    // Every field uses the same fixed number of buckets.
    numBuckets = 256;    
    
    // Calling initialize again drops all counts, subtotals and max values, since the arrays are
    // replaced with fresh zeroed ones.
    if (histogram != null) {
      // TODO: clean up previous arrays.
    }    
    histogram = new int[numFields][numBuckets];
    subTotal = new int[numFields][numBuckets];
    maxBucket = new int[numFields];
  }
  
  /***************************************************************************
   * Get method.
   **************************************************************************/
  public int getNumFields() {
    return numFields;
  }
  
  /***************************************************************************
   * Get method.
   **************************************************************************/
  public int getNumBuckets() {
    return numBuckets;
  }
 
  /***************************************************************************
   * Set the count for the given field and bucket.   
   **************************************************************************/
  public void setCount(int fieldIndex, int bucketIndex, int count) {
    
    if (fieldIndex < 0 || fieldIndex >= numFields) {
      throw new IllegalArgumentException("ERROR: fieldIndex out of range: " + 
          fieldIndex); 
    }
    
    if (bucketIndex < 0 || bucketIndex >= numBuckets) {
      throw new IllegalArgumentException("ERROR: bucketIndex out of range: " + 
          bucketIndex); 
    }
    
    // Zero is allowed, only negative counts are rejected.
    if (count < 0) {
      throw new IllegalArgumentException("ERROR: count not positive: " + count); 
    }
    
    histogram[fieldIndex][bucketIndex] = count;
  }  
  
  /***************************************************************************
   * Increment the count for the given field and bucket.   
   **************************************************************************/
  public void increment(int fieldIndex, int bucketIndex) {
    
    if (fieldIndex < 0 || fieldIndex >= numFields) {
      throw new IllegalArgumentException("ERROR: fieldIndex out of range: " + 
          fieldIndex); 
    }
    
    if (bucketIndex < 0 || bucketIndex >= numBuckets) {
      throw new IllegalArgumentException("ERROR: bucketIndex out of range: " + 
          bucketIndex); 
    }
    
    // No upper bound is checked, so a count at Integer.MAX_VALUE wraps to negative.
    histogram[fieldIndex][bucketIndex] = histogram[fieldIndex][bucketIndex]+1;
  }
  
  /***************************************************************************
   * Get method.
   **************************************************************************/
  public int getCount(int fieldIndex, int bucketIndex) {
    
    if (fieldIndex < 0 || fieldIndex >= numFields) {
      throw new IllegalArgumentException("ERROR: fieldIndex out of range: " + 
          fieldIndex); 
    }
    
    if (bucketIndex < 0 || bucketIndex >= numBuckets) {
      throw new IllegalArgumentException("ERROR: bucketIndex out of range: " + 
          bucketIndex); 
    }
    
    return histogram[fieldIndex][bucketIndex];
  }
  
  /***************************************************************************
   * Get method.
   **************************************************************************/
  public int[] getArray(int fieldIndex) {
    
    if (fieldIndex < 0 || fieldIndex >= numFields) {
      throw new IllegalArgumentException("ERROR: fieldIndex out of range: " + 
          fieldIndex); 
    }
    
    // The internal array is returned, so changes made by the caller alter the histogram directly.
    return histogram[fieldIndex];
  }  
  
  /***************************************************************************
   * Get method.
   **************************************************************************/
  public int[] getSubTotalArray(int fieldIndex) {
    
    if (fieldIndex < 0 || fieldIndex >= numFields) {
      throw new IllegalArgumentException("ERROR: fieldIndex out of range: " + 
          fieldIndex); 
    }
    
    // Also the internal array; values are percentages 0 to 100 and stay zero until setVoxelData
    // runs.
    return subTotal[fieldIndex];
  }  
  
  /***************************************************************************
   * Update the histogram values from voxel data.
   **************************************************************************/
  public void setVoxelData(VoxelData voxelData) {
    
    if (voxelData == null) {
      throw new IllegalArgumentException("ERROR: voxelData is null"); 
    }
    
    if (voxelData.getNumFields() != numFields) {
      throw new IllegalArgumentException("ERROR: voxelData numFields " +
          "do not match: " + voxelData.getNumFields()); 
    }    
    
    Tup3i res = voxelData.getRes();
    
    if (MainData.DEBUG) {
      System.out.println("DEBUG: Histogram: setVoxelData: voxelData " +
          "resolution: " + res);
    }
    
    byte[] byteVal = new byte[numFields];
    // Voxels are stored interleaved, x slowest, then y, then z, then field. For res (2,3,4) and 2
    // fields, xOff is 3*4*2 = 24 and yOff is 4*2 = 8, so voxel (1,2,3) starts at 24+16+6 = 46.
    int xOff = res.y*res.z*numFields;
    int yOff = res.z*numFields;
    int iOff;
    int jOff;
    
    // Initialize the max bucket values.
    for (int f=0; f<numFields; ++f) {
      // Resetting here means setVoxelData overwrites any values given earlier to setMaxBucket.
      maxBucket[f] = 0;
      java.util.Arrays.fill(histogram[f], 0);
    }
    
    int[] byteToPositiveInt = new int[numFields]; 
    for (int i=0; i<res.x; ++i) {
      iOff = i*xOff;
      for (int j=0; j<res.y; ++j) {
        jOff = iOff + j*yOff;
        for (int k=0; k<res.z; ++k) {
          voxelData.getVoxel(jOff+(k*numFields), byteVal);
          for (int f=0; f<numFields; ++f) {
            
            // Java bytes are signed. We need to convert to a positive int.
            byteToPositiveInt[f] = byteVal[f] & 0xFF;
            
            // Counts start from zero, since histogram is cleared above, so calling this twice, or
            // after setCount, replaces rather than accumulates.
            histogram[f][byteToPositiveInt[f]]++;
          }
        }
      }
    }
    
    // Get total number of voxels.
    float num = (float) (res.x * res.y * res.z);
    
    for (int f=0; f<numFields; ++f) {
      
      // Set the subtotals and max bucket    
      int sum = 0;
      
      for (int b=0; b<numBuckets; ++b) {
        // maxBucket ends up as the largest single bucket count per field, not the index of that
        // bucket.
        if (histogram[f][b] > maxBucket[f]) {
          maxBucket[f] = histogram[f][b];
        }
        
        // Sum up all buckets up to and including this bucket.
        sum = sum + histogram[f][b]; 
        // Percentages truncate toward zero, so the last bucket reaches 100 only when sum equals
        // num exactly; with 3 voxels and one in bucket 0, bucket 0 reads 33.
        subTotal[f][b] = (int)(((float)sum/num)*(float)100);
      }    
    }
  }

  
  /***************************************************************************
   * Set the maximum bucket values, overriding the ones computed by
   * setVoxelData.
   **************************************************************************/  
  public void setMaxBucket(int[] maxBucket) {
    
    if (maxBucket == null) {
      throw new IllegalArgumentException("ERROR: maxBucket is null"); 
    }
    
    // A longer array is accepted; only the first numFields entries are copied.
    if (maxBucket.length < numFields) {
      throw new IllegalArgumentException("ERROR: maxBucket size: " + 
          maxBucket.length); 
    }    
    
    for (int f=0; f<numFields; ++f) {
      this.maxBucket[f] = maxBucket[f];
    }
  }
  
  /***************************************************************************
   * Get the highest bucket count of each field.
   **************************************************************************/  
  public int[] getMaxBucket() {
    // Returns the internal array, which is null only if initialize has not run; the constructor
    // always runs it.
    return maxBucket;
  }  
  private int[] maxBucket; 
  
  
  /***************************************************************************
   * Test Driver
   **************************************************************************/
  public static void main(String[] arg) {
    
    System.out.println("----------------------------------------");
    System.out.println("TEST: Histogram: Starting...");

    Histogram hgram = new Histogram(4);
    
    int numBuckets = hgram.getNumBuckets();    
    for (int b=0; b<numBuckets; ++b) {
      // These counts are replaced by the voxel counts below, so bucket 0 of each field holds the 8
      // voxels of the 2x2x2 volume if they read as zero.
      hgram.setCount(0, b, b);
      hgram.setCount(1, b, b);
      hgram.setCount(2, b, b);
      hgram.setCount(3, b, b);
    }
    
    Tup3i res = new Tup3i(2,2,2);
    VoxelData voxelData = new VoxelData(res, 4);
    hgram.setVoxelData(voxelData);
    
    int[] array = hgram.getArray(0);
    int[] subTotalArray = hgram.getSubTotalArray(0);
    
    for (int b=0; b<numBuckets; ++b) {
      System.out.println("TEST: bucket: " + b + " count: " + array[b]);
      System.out.println("TEST: bucket: " + b + " subtotal: " + 
          subTotalArray[b] + "%"); 
    }
    
    System.out.println("TEST: Histogram: Completed!");
    System.out.println("----------------------------------------");
  }  
}
