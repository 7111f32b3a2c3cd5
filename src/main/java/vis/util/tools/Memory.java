package vis.util.tools;

/** Memory reports the heap usage of the virtual machine. */

public class Memory {

    /** Prints the heap usage and returns the percentage of the maximum heap in use. */
    public static double printMemory() {
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        // Percent of the maximum heap, not of the current heap size. 512 MB used of a 1024 MB
        // maximum gives 50.0.
        double percent = 100.0 * used / rt.maxMemory();
        System.out.println("Memory: used " + used / 1024 + " KB of " + rt.maxMemory() / 1024
                + " KB (" + (int) percent + "%)");
        return percent;
    }
}
