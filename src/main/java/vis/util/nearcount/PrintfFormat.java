package vis.util.nearcount;

/** PrintfFormat turns a printf-style pattern and an index into a string. */

public class PrintfFormat {
    private String format;

    public PrintfFormat(String format) {
        this.format = format;
    }

    public String sprintf(int value) {
        // "img%03d.png" with 7 gives "img007.png"; a pattern not taking one int throws
        // IllegalFormatException.
        return String.format(format, value);
    }
}
