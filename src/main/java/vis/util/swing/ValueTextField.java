/*
 * Edits one number as text. Each Up or Down key press parses the current text, adds or subtracts
 * the offset, clamps the result to the range and writes it back. It then fires an action event so
 * listeners react as they would on Enter. The result is written as an int or a float depending on
 * which setValue overload was called last.
 */
package vis.util.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * ValueTextField is a text field holding one number. The Up and Down arrow keys add or take
 * away the offset, kept within the range.
 */

public class ValueTextField extends JTextField {
    private float offset = 1.0f;
    private float min = -Float.MAX_VALUE;
    private float max = Float.MAX_VALUE;
    private boolean integer;

    public ValueTextField() {
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_UP) step(offset);
                else if (e.getKeyCode() == KeyEvent.VK_DOWN) step(-offset);
            }
        });
    }

    private void step(float delta) {
        try {
            float value = Math.max(min, Math.min(max, getFloat() + delta));
            // Example: text "2", offset 0.6 and integer set give 2.6, which is written as "3".
            if (integer) setValue(Math.round(value));
            else setValue(value);
            postActionEvent();
        } catch (NumberFormatException e) {
            // not a number: leave the text as it is
        }
    }

    public void setValue(float value) {
        integer = false;
        setText(String.valueOf(value));
    }

    public void setValue(int value) {
        integer = true;
        setText(String.valueOf(value));
    }

    public float getFloat() throws NumberFormatException {
        return Float.parseFloat(getText().trim());
    }

    public int getInt() throws NumberFormatException {
        String text = getText().trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // The fallback parses the text as a float and truncates toward zero, so "2.9" gives 2
            // and "-2.9" gives -2.
            return (int) Float.parseFloat(text);
        }
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
