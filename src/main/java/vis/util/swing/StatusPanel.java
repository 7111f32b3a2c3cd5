package vis.util.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import vis.util.tools.FileIO;

/**
 * <p>StatusPanel implements a GUI for viewing status information.</p>
 */
public class StatusPanel extends JPanel
{
    static final long serialVersionUID = 200503311335L;

    private StatusFrame frame;
    private StatusModel model;

    /**
     * <p>Creates a new StatusPanel object to display the status text.</p>
     *
     * @param frame the frame holding the panel.
     * @param model the model storing the data to be displayed.
     */
    public StatusPanel(StatusFrame frame, StatusModel model)
    {
        super();

        this.frame = frame;
        this.model = model;

        JScrollPane scroll = new JScrollPane(model.getTextArea());
        JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(new ClearButtonActionListener(this));
        JButton saveButton = new JButton("Save...");
        saveButton.addActionListener(new SaveButtonActionListener(this));
        // The Close button gets a listener but is never added to the buttons panel, so only Clear
        // and Save appear.
        JButton close = new JButton("Close");
        close.addActionListener(new CloseButtonActionListener(this));

        JPanel buttons = new JPanel();
        buttons.add(clearButton);
        buttons.add(saveButton);

        setLayout(new BorderLayout());
        add(scroll, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        // Same call StatusFrame makes each time the window is shown; it currently does nothing.
        loadFields();
    }

    /**
     * <p>Places the component values in the GUI.</p>
     */
    public void loadFields()
    {
    }

    /**
     * <p>ClearButtonActionListener handles user clicks on the clear button
     *    by clearing the text area.</p>
     */
    class ClearButtonActionListener implements ActionListener
    {
        private StatusPanel panel;

        public ClearButtonActionListener(StatusPanel panel) { this.panel = panel; }
        /**
         * Clears the shared model, so every view holding the same text area is emptied too.
         */
        public void actionPerformed(ActionEvent e) { model.clear(); }
    }

    /**
     * <p>SaveButtonActionListener handles user clicks on the save button
     *    by writing the text area to a file.</p>
     */
    class SaveButtonActionListener implements ActionListener
    {
        private StatusPanel panel;

        public SaveButtonActionListener(StatusPanel panel) { this.panel = panel; }
        public void actionPerformed(ActionEvent e) { saveButtonHandler(); }
    }

    /**
     * <p>CloseButtonActionListener handles user clicks on the close button
     *    by closing the window.</p>
     */
    class CloseButtonActionListener implements ActionListener
    {
        private StatusPanel panel;

        public CloseButtonActionListener(StatusPanel panel) { this.panel = panel; }
        /**
         * Hides the owning frame rather than disposing it, so it can be shown again with its text
         * intact.
         */
        public void actionPerformed(ActionEvent e) { panel.frame.setVisible(false); }
    }

    /**
     * <p>Handles a click of the button in the GUI by displaying a file chooser.</p>
     */
    private void saveButtonHandler()
    {
        // Text is taken before the chooser opens, so lines appended while the dialog is up are not
        // saved.
        String data = model.getText();
        if (data == null)
        {
            if (StatusModel.DEBUG) System.out.println("DEBUG: StatusPanel: saveButtonHandler: statusModel text is null");
            return;
        }

        String fileName = FileChooserFactory.saveFileChooser(this, "Save Results File", new String[] { "txt" });
        if (StatusModel.DEBUG) System.out.println("DEBUG: StatusPanel: saveButtonHandler: fileName = " + fileName);
        // A null file name means the user cancelled the chooser; nothing is written.
        if (fileName == null) return;


        FileIO output = new FileIO(fileName);
        if (StatusModel.DEBUG) System.out.println("DEBUG: StatusPanel: saveButtonHandler: output =\n" + data);
        try {
            // Write failures are only printed to stdout; the user sees no error dialog.
            output.writeBytes(data);
        } catch (IOException ioe) {
            System.out.println("ERROR: StatusPanel: saveButtonHandler:\n" + ioe);
        }
    }

}
