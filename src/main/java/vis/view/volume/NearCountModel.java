/*
 * Holds voxel statistics for three color channels: counts of voxels above per-channel thresholds,
 * counts for channel pairs, intensity sums, and the volume's minimum and maximum. The constructor
 * fills every count, sum and threshold with fixed values, while numVoxels can be changed later
 * through setNumVoxel and every field can be set directly because all are public. toString turns
 * the fields into a tab-separated text table of counts and sums with whole-number percentages, and
 * main prints that table.
 */
package vis.view.volume;

/*******************************************************************************
 * Model for the number of voxels whose intensity is greater than the
 * specified thresholds, and the sums of their intensities.
 ******************************************************************************/
public class NearCountModel {
  
  /**
   * The denominator for every count percentage in toString, so it should be the total voxel count
   * the channel counts were taken from.
   */
  public int numVoxels;
  
  /**
   * The pair counts are printed without a threshold column, unlike the single-channel counts.
   */
  public int redCount;
  public int greenCount;
  public int blueCount;
  public int redGreenCount;
  public int redBlueCount;
  public int greenBlueCount;
  
  /**
   * Percentages for these sums divide by totalSum, not by the sum of the channel sums; with the
   * constructor's values, 25/50 gives 50% for each single channel even though the three add to 75.
   */
  public float redSum;
  public float greenSum;
  public float blueSum;
  public float redGreenSum;
  public float redBlueSum;
  public float greenBlueSum;
  public float totalSum;
  
  /**
   * Used here only for display, in the "Threshold (0-1)" column after a ">" sign.
   */
  public float redThreshold;
  public float greenThreshold;
  public float blueThreshold;
  
  /**
   * initialize does not assign these, so they print as 0.0 until a caller sets them.
   */
  public float minVal;
  public float maxVal;
  
  public NearCountModel() {
    initialize();
  }

// PUBLIC

  /***************************************************************************
   * Set method
   ***************************************************************************/
  public void setNumVoxel(int numVoxels) {
    this.numVoxels = numVoxels;
  }
  
  /***************************************************************************
   * Get method
   ***************************************************************************/
  public int getNumVoxels() {
    return numVoxels;
  }
  
  /***************************************************************************
   * Get a String representation of the state of this model.
   ***************************************************************************/
  @Override
  public String toString() {
    
    // Float division, so a numVoxels of 0 gives NaN or Infinity, which the later (int) cast turns
    // into 0 or Integer.MAX_VALUE; the cast also truncates, so 1 of 3 voxels shows as 33%.
    float redCountPct = ((float)redCount/numVoxels)*100.0f; 
    float greenCountPct = ((float)greenCount/numVoxels)*100.0f;
    float blueCountPct = ((float)blueCount/numVoxels)*100.0f;
    float redGreenCountPct = ((float)redGreenCount/numVoxels)*100.0f;
    float redBlueCountPct = ((float)redBlueCount/numVoxels)*100.0f;
    float greenBlueCountPct = ((float)greenBlueCount/numVoxels)*100.0f;
    
    float redSumPct = (redSum/totalSum)*100.0f; 
    float greenSumPct = (greenSum/totalSum)*100.0f; 
    float blueSumPct = (blueSum/totalSum)*100.0f; 
    float redGreenSumPct = (redGreenSum/totalSum)*100.0f; 
    float redBlueSumPct = (redBlueSum/totalSum)*100.0f; 
    float greenBlueSumPct = (greenBlueSum/totalSum)*100.0f; 
    
    // Builds the table by chaining concat onto an empty string; each row ends with a newline and
    // its columns are separated by tabs.
    return new String()
      
    .concat(
        "Count the number of voxels above a given threshold.\n")
    .concat(
        "Voxel     \tCount\t Prct%\tThreshold (0-1)\n")
    .concat(
        "Total     \t"+numVoxels+"\t 100%\n")
    .concat(
        "Red       \t"+redCount+"\t "+
        (int)redCountPct+"%\t> "+redThreshold+"\n")
    .concat(
        "Green     \t"+greenCount+"\t "+
        (int)greenCountPct+"%\t> "+greenThreshold+"\n")
    .concat(
        "Blue      \t"+blueCount+"\t "+
        (int)blueCountPct+"%\t> "+blueThreshold+"\n")
    .concat(
        "Red/Green \t"+redGreenCount+"\t "+
        (int)redGreenCountPct+"%\n")
    .concat(
        "Red/Blue  \t"+redBlueCount+"\t "+
        (int)redBlueCountPct+"%\n")
    .concat(
        "Green/Blue\t"+greenBlueCount+"\t "+
        (int)greenBlueCountPct+"%\n")
        
    .concat(
        "Sum the voxel intensities.\n")
    .concat(
        "Voxel     \tIntensity\t Prct%\tThreshold (0-1)\n")
    .concat(
        "Total     \t"+totalSum+"\t 100%\n")    
    .concat(
        "Red       \t"+redSum+"\t "+
        (int)redSumPct+"%\t> "+redThreshold+"\n")
    .concat(
        "Green     \t"+greenSum+"\t "+
        (int)greenSumPct+"%\t> "+greenThreshold+"\n")
    .concat(
        "Blue      \t"+blueSum+"\t "+
        (int)blueSumPct+"%\t> "+blueThreshold+"\n")
    .concat(
        "Red/Green \t"+redGreenSum+"\t "+
        (int)redGreenSumPct+"%\n")
    .concat(
        "Red/Blue  \t"+redBlueSum+"\t "+
        (int)redBlueSumPct+"%\n")
    .concat(
        "Green/Blue\t"+greenBlueSum+"\t "+
        (int)greenBlueSumPct+"%\n")
    
    .concat(
        "The minimum and maximum values in the volume.\n")
    .concat(
        "Min       \t"+minVal+"\n")        
    .concat(
        "Max       \t"+maxVal+"\n");
  }  
  


// PRIVATE
  
  /***************************************************************************
   * Initialize the model.
   ***************************************************************************/
  private void initialize() {

    // TODO: Actually query the volume data.
    // For now we initialize to dummy values.
    numVoxels = 100;
    
    // Count the number of voxels above a given threshold.
    redCount = 50;
    // With numVoxels at 100, each single-channel count of 50 prints as 50% and each pair count of
    // 10 prints as 10%.
    greenCount = 50;
    blueCount = 50;
    redGreenCount = 10;
    redBlueCount = 10;
    greenBlueCount = 10;
    
    // Sum the voxel intensities.
    redSum = 25.0f;
    greenSum = 25.0f;
    blueSum = 25.0f;
    // Against totalSum of 50, each pair sum of 5 prints as 10%.
    redGreenSum = 5.0f;
    redBlueSum = 5.0f;
    greenBlueSum = 5.0f;
    totalSum = 50.0f;
    
    // Initialize the thresholds needed to display the counts and sums.
    redThreshold = 0.5f; 
    greenThreshold = 0.5f;
    blueThreshold = 0.5f;
  }
  
  
  /***************************************************************************
   * Test Driver
   ***************************************************************************/
  public static void main(String[] arg) {
    
    System.out.println("----------------------------------------");
    System.out.println("TEST: NearCountModel: Starting...");
    
    // The constructor already fills the fields, so toString prints a complete table without any
    // setter calls.
    NearCountModel stateModel = new NearCountModel();
    System.out.println(stateModel.toString());
    
    System.out.println("TEST: Histogram: Completed!");
    System.out.println("----------------------------------------");
  }
}
