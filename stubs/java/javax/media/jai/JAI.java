/*
 * Stand-in for javax.media.jai.JAI of Java Advanced Imaging, which no package registry serves.
 * The applets only look for this class before they use the codec stand-ins of
 * com.sun.media.jai.codec; nothing else of it is called.
 */
package javax.media.jai;

/**
 * Empty here, unlike the real JAI, which holds static create operations.
 */
public class JAI {
}
