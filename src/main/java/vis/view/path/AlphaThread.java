package vis.view.path;

import javax.swing.JProgressBar;
import javax.swing.JTextField;

import vis.util.java3d.ViewModel;
import vis.view.base.MainData;
import vis.view.camera.CameraDataModel;
import vis.view.camera.CameraListModel;

public class AlphaThread extends Thread {
    private boolean stopThread = false;
    private int limit = 100;
    CameraListModel cameraListModel;
    private ViewModel viewModel;
    private JTextField textField;
    private JProgressBar progressBar;

    /**
     * Sets the CameraListModel for the Thread to know what camera to send
     * to the ViewModel.
     *
     * @param camListModel
     *            CameraListModel
     */
    public void setListModel(CameraListModel camListModel) {
        if (camListModel == null)
            throw new IllegalArgumentException("ERROR: cameraListModel is null");
        cameraListModel = camListModel;
        viewModel = camListModel.getViewModel();
        if (viewModel == null)
            System.out.println("ERROR: AlphaThread: setListModel: viewModel is null");
    }

    /**
    * Returns the CameraListModel used by the AlphaThread.
    *
    * @return The CameraListModel
    */
    public CameraListModel getListModel() {
        return cameraListModel;
    }

    /**
     * Sets the JTextField to have the current frame number printed in it.
     *
     * @param textField JTextField
     */
    public void setTextField(JTextField textField) {
        if (textField == null)
            throw new IllegalArgumentException("ERROR: textField is null");
        this.textField = textField;
    }

    /**
     * Sets the JProgressBar to indicate the current frame number.
     *
     * @param progressBar JProgressBar
     */
    public void setProgressBar(JProgressBar progressBar) {
        if (progressBar == null)
            throw new IllegalArgumentException("ERROR: progressBar is null");
        this.progressBar = progressBar;
    }

    /**
    * Runs the thread processing a location in the CameraListModel and sends
    * the camera at that location to the ViewModel for the 3d
    * transformation. Will update the JProgressBar and JTextField if it is
    * required.
    */
    public void run() {
        int k = 0;
        stopThread = false;
        // The list size fixes the frame count for this run, so cameras added after start are not
        // played.
        limit = cameraListModel.size();
        if (progressBar != null)
            progressBar.setMaximum(limit - 1);
        // Integer division: 30 fps gives a 33 ms delay. A frame rate of zero throws
        // ArithmeticException here, and above 1000 fps the delay becomes 0.
        int msDelay = 1000  / cameraListModel.getFramesPerSecond();

        // The check comes after setMaximum, so a one-camera list still sets the bar's maximum to 0
        // before returning.
        if (limit < 2) {
            System.out.println("ERROR: AlphaThread: run: limit = " + limit);
            return;
        }

        while (!stopThread) {
            try {
                // The sleep comes before each frame, so even the first camera appears one delay
                // after start; an interrupt only cuts the current delay short.
                sleep(msDelay);
            } catch (InterruptedException e) {}

            if (MainData.DEBUG)
                System.out.println("DEBUG: AlphaThread: run: index = " + k);

            // Index k runs from 0 to limit - 1 and then the loop ends, so a path plays once and
            // never loops.
            CameraDataModel cdm = (CameraDataModel) cameraListModel.get(k);
            viewModel.set(cdm.getTranslation(), cdm.getRotation());

            if (textField != null)
                textField.setText(String.valueOf(k));

            if (progressBar != null) {
                progressBar.setValue(k);
            }

            k++;

            if (k >= limit)
                break;
        }

    }

    /**
     * Will change the value stopThread to true, this will stop the run method
     * from processing any more of the CameraListModel.
     */
    public void stopRunning() {
        if (MainData.DEBUG)
            System.out.println("DEBUG: AlphaThread: stop");
        // The flag is checked once per frame after the sleep, so at most one more camera may be
        // sent after this call.
        stopThread = true;
    }
}
