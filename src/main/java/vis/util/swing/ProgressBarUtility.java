package vis.util.swing;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * Create a GUI for displaying progress bar in a separate window.
 * 
 * <p>When starting long processes, an indication of progress is helpful
 * to the user.  This class helps create a GUI with little work.
 * 
 * @see javax.swing.JProgressBar
 * 
 **/
public final class ProgressBarUtility {

	/**
	 * The frame in which the progress bar is displayed.
	 **/
	private static JFrame frame = null;

	/**
	 * The progress bar in the frame.
	 **/
	private static JProgressBar progressBar = null;

	/**
	 * Start the progress bar.  If it is already started, just reset the progress
	 * bar and keep the window displayed.
	 * 
	 * @param dialogTitle tile of window
	 * @param minimum minimum progress bar value
	 * @param maximum maximum progress bar value
	 * 
	 **/
	public static void startProgress(String dialogTitle, int minimum, int maximum) {

		// if necessary, create a frame and a progress bar
		if (frame == null) {
			// One frame and bar are shared by all callers; later starts reuse them, so only one
			// progress display exists at a time.
			frame = new JFrame();
			progressBar = new JProgressBar();
			frame.getContentPane().add(progressBar);
			frame.pack();
			frame.setLocation(10, 10);
		}

		// set dialog tile and progress bar
		frame.setTitle(dialogTitle);
		// The value already set is not reset here, so the bar keeps the old position until
		// setProgress is called.
		progressBar.setMinimum(minimum);
		progressBar.setMaximum(maximum);		

		// display the frame
		frame.setVisible(true);
	}

	
	/**
	 * Set location of progress bar window on screen.
	 * 
	 * @param x location 
	 * @param y location 
	 * 
	 **/
	public static void setLocation(int x, int y) {
		// Calling this, setProgress or stopProgress before the first startProgress throws
		// NullPointerException, because the frame and bar are created only there.
		frame.setLocation(x, y);
	}


	/**
	 * Set progress bar value.
	 * 
	 * @param value current progress value
	 * 
	 **/
	public static void setProgress(int value) {
		progressBar.setValue(value);
	}

	/**
	 * Hide window.
	 **/
	public static void stopProgress() {
		frame.setVisible(false);
	}


	/**
	 * Test this class with a long loop and 10 ms pause each time through the
	 * loop.
	 * 
	 * @see javax.swing.JProgressBar
	 * 
	 **/
	public static void main(String[] args) {

		System.out.println("----------------------------------------");
		System.out.println("TEST: ProgressBarUtility: Starting...\n");

		int num = 4;
		for (int t = 0; t < num; t++) {
			System.out.println("Test: " + (t+1) + "/" + num);

			int count = 100;
			ProgressBarUtility.startProgress("Working...", 0, count);
			for (int i = 0; i < count; i++) {
				try {
					Thread.sleep((long) 10);
				}
				catch (InterruptedException e) {
					System.out.println(e);
					System.exit(1);
				}
				// The loop reaches count - 1, so the bar stops one step short of its maximum.
				ProgressBarUtility.setProgress(i);			
			}

			ProgressBarUtility.stopProgress();
		}

		System.out.println("TEST: ProgressBarUtility: Completed!");
		System.out.println("----------------------------------------");

		System.exit(0);
	}


}
