package vis.util.swing;

/**
 * Defines an exception for image errors. 
 * 
 **/
public class ImageException extends Exception {

	/**
	 * Fixes the serialized form so it matches across builds of this class.
	 */
	static final long serialVersionUID = 200503311122L;

	ImageException() {
		super();
	}

	ImageException(String s) {
		super(s);
	}
}
