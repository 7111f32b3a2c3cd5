/*
 * Holds one read-only monospaced text area that serves as the status log. Callers replace or
 * append text through this class, and the panel that displays the area sees every change because
 * it wraps the same component.
 */
package vis.util.swing;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextArea;

/**
 * <p>Stores the status display for the GUI.</p>
 */
public class StatusModel
{
    /**
     * Global switch that StatusPanel reads to decide whether to print debug lines to standard
     * output.
     */
    public static       boolean DEBUG = true;

    private String      textData;
    private JTextArea   textArea;

    /**
     * <p>Constructs a new status model.</p>
     */
    public StatusModel()
    {
        initialize();
    }

    /**
     * <p>Sets up the read-only text area.</p>
     */
    private void initialize()
    {
        textData = new String("");

        textArea = new JTextArea();
        textArea.setMargin(new Insets(5,5,5,5));
        textArea.setEditable(false);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textArea.setText(textData);
    }

    public JTextArea getTextArea()
    {
        return textArea;
    }

    public String getText()
    {
        return textArea.getText();
    }

    public void clear()
    {
        textArea.setText(null);
    }

    public void setText(String data)
    {
        textArea.setText(data);
        setCaretPositionTop();
    }

    public void append(String data)
    {
        textArea.append(data + "\n");
        // Moving the caret to the end of the document scrolls an enclosing scroll pane to the
        // newest line; setText instead moves it to 0 so the view starts at the top.
        setCaretPositionBottom();
    }

    private void setCaretPositionTop()
    {
        textArea.setCaretPosition(0);
    }

    private void setCaretPositionBottom()
    {
        textArea.setCaretPosition(textArea.getDocument().getLength());
    }

}
