/*
 * Shows a grid of per-axis text fields and sliders that edit the translation, scale and Euler
 * rotation of a TransformModel. Every edit follows one read-modify-write path: a handler reads the
 * model's whole vector, replaces one component, and writes the vector back through the matching
 * setter. Slider handlers also copy the new value into that axis's text field, while text-field
 * handlers only write to the model. Until setModel stores a model, every handler returns at once.
 * setModel fills all nine fields and adds a listener that refreshes the scale fields whenever the
 * model dispatches a new Transform3D.
 */
package vis.view.basegui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.j3d.Transform3D;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Vector3d;

import vis.util.java3d.T3DListener;
import vis.util.swing.ValueSlider;
import vis.util.swing.ValueTextField;
import vis.view.base.MainData;
import vis.view.base.TransformModel;

public class TransformPanel extends JPanel {
   
   static final long serialVersionUID = 200503311259L;
   
   //A reference to the model being controlled by this GUI
   TransformModel transformModel;
   
   /** Creates new form TransformPanel */
   public TransformPanel() {
      // initComponents must run first because it creates every slider and text field; the set,
      // setOffset and setRange calls below would otherwise be made on null fields.
      initComponents();
      
      // All three translation sliders get identical settings, so the X, Y and Z controls start out
      // alike; the translation text fields get no range of their own here.
      xTransSlider.set(-1, 1, 0);
      yTransSlider.set(-1, 1, 0);
      zTransSlider.set(-1, 1, 0);      
      
      //Default scale, with 0.0001 as the lower limit
      xScaleSlider.set(0.0001f, 1, 0.5f);
      yScaleSlider.set(0.0001f, 1, 0.5f);
      zScaleSlider.set(0.0001f, 1, 0.5f);
      
      xRotateTextField.setOffset(1);
      yRotateTextField.setOffset(1);
      zRotateTextField.setOffset(1);
      // The rotation text fields get the same -180 to 180 bounds that the rotation sliders receive
      // just below, so both controls for an axis work over one interval.
      xRotateTextField.setRange(-180, 180);
      yRotateTextField.setRange(-180, 180);
      zRotateTextField.setRange(-180, 180);
      xRotateSlider.set(-180, 180, 0);
      yRotateSlider.set(-180, 180, 0);
      zRotateSlider.set(-180, 180, 0);
   }
   
   /** Creates the components of the form and lays them out. */
   private void initComponents() {
      // Every component is created before any is laid out or wired, because the listener setup and
      // add calls that follow read these fields.
      xLabel = new JLabel();
      yLabel = new JLabel();
      zLabel = new JLabel();
      translateLabel = new JLabel();
      xTransTextField = new ValueTextField();
      yTransTextField = new ValueTextField();
      zTransTextField = new ValueTextField();
      xTransSlider = new ValueSlider();
      yTransSlider = new ValueSlider();
      zTransSlider = new ValueSlider();
      scaleLabel = new JLabel();
      xScaleTextField = new ValueTextField();
      yScaleTextField = new ValueTextField();
      zScaleTextField = new ValueTextField();
      xScaleSlider = new ValueSlider();
      yScaleSlider = new ValueSlider();
      zScaleSlider = new ValueSlider();
      rotateLabel = new JLabel();
      xRotateTextField = new ValueTextField();
      yRotateTextField = new ValueTextField();
      zRotateTextField = new ValueTextField();
      xRotateSlider = new ValueSlider();
      yRotateSlider = new ValueSlider();
      zRotateSlider = new ValueSlider();
      
      // Column 0 holds the row titles and columns 1 to 3 hold X, Y and Z. Row 0 holds the axis
      // headers. Each transform kind then takes two rows: its text fields sit beside its title and
      // its sliders on the row below (translate in rows 1-2, scale in 3-4, rotate in 5-6).
      setLayout(new GridBagLayout());
      
      xLabel.setText("X");
      // A new constraints object for each component resets fill and anchor to their defaults, so a
      // HORIZONTAL fill or WEST anchor set for one cell does not carry over to the next.
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      add(xLabel, gridBagConstraints);
      
      yLabel.setText("Y");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      add(yLabel, gridBagConstraints);
      
      zLabel.setText("Z");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      add(zLabel, gridBagConstraints);
      
      translateLabel.setText("Translate");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      add(translateLabel, gridBagConstraints);
      
      // Each anonymous listener only forwards to a per-axis handler method, so all the model logic
      // lives in those handlers and can change without touching this layout code.
      xTransTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            xTransTextFieldActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(xTransTextField, gridBagConstraints);
      
      yTransTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            yTransTextFieldActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(yTransTextField, gridBagConstraints);
      
      zTransTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            zTransTextFieldActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(zTransTextField, gridBagConstraints);
      
      // Change events from this slider drive the model directly through xTransSliderStateChanged;
      // the five other slider groups below are wired the same way.
      xTransSlider.setBorder(null);
      xTransSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            xTransSliderStateChanged(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(xTransSlider, gridBagConstraints);
      
      yTransSlider.setBorder(null);
      yTransSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            yTransSliderStateChanged(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(yTransSlider, gridBagConstraints);
      
      zTransSlider.setBorder(null);
      zTransSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            zTransSliderStateChanged(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(zTransSlider, gridBagConstraints);
      
      scaleLabel.setText("Scale");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      add(scaleLabel, gridBagConstraints);
      
      // The scale fields start out showing the text 1.0, while the translation and rotation fields
      // get no starting text. This text stays until a slider handler, updateTextFields or the
      // transform listener writes a value.
      xScaleTextField.setText("1.0");
      xScaleTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            xScaleTextFieldActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(xScaleTextField, gridBagConstraints);
      
      yScaleTextField.setText("1.0");
      yScaleTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            yScaleTextFieldActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(yScaleTextField, gridBagConstraints);
      
      zScaleTextField.setText("1.0");
      zScaleTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            zScaleTextFieldActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(zScaleTextField, gridBagConstraints);
      
      xScaleSlider.setBorder(null);
      xScaleSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            xScaleSliderStateChanged(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(xScaleSlider, gridBagConstraints);
      
      yScaleSlider.setBorder(null);
      yScaleSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            yScaleSliderStateChanged(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(yScaleSlider, gridBagConstraints);
      
      zScaleSlider.setBorder(null);
      zScaleSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            zScaleSliderStateChanged(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(zScaleSlider, gridBagConstraints);
      
      rotateLabel.setText("Rotate");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      add(rotateLabel, gridBagConstraints);
      
      xRotateTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            xRotateTextFieldActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(xRotateTextField, gridBagConstraints);
      
      yRotateTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            yRotateTextFieldActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(yRotateTextField, gridBagConstraints);
      
      zRotateTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            zRotateTextFieldActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(zRotateTextField, gridBagConstraints);
      
      xRotateSlider.setBorder(null);
      xRotateSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            xRotateSliderStateChanged(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(xRotateSlider, gridBagConstraints);
      
      yRotateSlider.setBorder(null);
      yRotateSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            yRotateSliderStateChanged(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(yRotateSlider, gridBagConstraints);
      
      zRotateSlider.setBorder(null);
      zRotateSlider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            zRotateSliderStateChanged(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(zRotateSlider, gridBagConstraints);
      
  }

   
    /**
     * The handler reads the model's current translation, replaces only x with the slider's value
     * and writes the whole vector back, so y and z keep their model values. For example,
     * translation (0.2, -0.5, 0) with the slider at 0.7 becomes (0.7, -0.5, 0), and the X field
     * then shows 0.7.
     */
    private void xTransSliderStateChanged(ChangeEvent evt) {
        // Until setModel assigns a model, slider movement is ignored instead of raising a
        // NullPointerException.
        if (transformModel == null) return;
        ValueSlider sl = (ValueSlider) evt.getSource();
        Vector3d v = transformModel.getTranslation();
        v.x = sl.getFloat();
        transformModel.setTranslation(v);
        // The field is updated after the model is set, and the double component is narrowed to
        // float because setValue is given a float here.
        xTransTextField.setValue((float) v.x);
    }
    
    private void yTransSliderStateChanged(ChangeEvent evt) {
        if (transformModel == null) return;
        ValueSlider sl = (ValueSlider) evt.getSource();
        Vector3d v = transformModel.getTranslation();
        v.y = sl.getFloat();
        transformModel.setTranslation(v);
        yTransTextField.setValue((float) v.y);
    }
    
    private void zTransSliderStateChanged(ChangeEvent evt) {
        if (transformModel == null) return;
        ValueSlider sl = (ValueSlider) evt.getSource();
        Vector3d v = transformModel.getTranslation();
        v.z = sl.getFloat();
        transformModel.setTranslation(v);
        zTransTextField.setValue((float) v.z);
    }
    
    /**
     * This is the same read-modify-write as the translation handlers, applied to the scale vector.
     * Scale (1, 2, 3) with the X scale slider at 0.4 becomes (0.4, 2, 3), and the X scale field
     * shows 0.4.
     */
    private void xScaleSliderStateChanged(ChangeEvent evt) {
        if (transformModel == null) return;
        ValueSlider sl = (ValueSlider) evt.getSource();
        Vector3d v = transformModel.getScale();
        v.x = sl.getFloat();
        transformModel.setScale(v);
        xScaleTextField.setValue((float) v.x);
    }
    
    private void yScaleSliderStateChanged(ChangeEvent evt) {
        if (transformModel == null) return;
        ValueSlider sl = (ValueSlider) evt.getSource();
        Vector3d v = transformModel.getScale();
        v.y = sl.getFloat();
        transformModel.setScale(v);
        yScaleTextField.setValue((float) v.y);
    }
    
    private void zScaleSliderStateChanged(ChangeEvent evt) {
        if (transformModel == null) return;
        ValueSlider sl = (ValueSlider) evt.getSource();
        Vector3d v = transformModel.getScale();
        v.z = sl.getFloat();
        transformModel.setScale(v);
        zScaleTextField.setValue((float) v.z);
    }
    
    /**
     * The rotation vector holds one Euler angle per axis, and this slider supplies x from the -180
     * to 180 span it was given in the constructor. The other two angles are read back from the
     * model unchanged before setEulerRotation is called.
     */
    private void xRotateSliderStateChanged(ChangeEvent evt) {
        if (transformModel == null) return;
        ValueSlider sl = (ValueSlider) evt.getSource();
        Vector3d v = transformModel.getEulerRotation();
        v.x = sl.getFloat();
        transformModel.setEulerRotation(v);
        xRotateTextField.setValue((float) v.x);
    }
    
    private void yRotateSliderStateChanged(ChangeEvent evt) {
        if (transformModel == null) return;
        ValueSlider sl = (ValueSlider) evt.getSource();
        Vector3d v = transformModel.getEulerRotation();
        v.y = sl.getFloat();
        transformModel.setEulerRotation(v);
        yRotateTextField.setValue((float) v.y);
    }
    
    private void zRotateSliderStateChanged(ChangeEvent evt) {
        if (transformModel == null) return;
        ValueSlider sl = (ValueSlider) evt.getSource();
        Vector3d v = transformModel.getEulerRotation();
        v.z = sl.getFloat();
        transformModel.setEulerRotation(v);
        zRotateTextField.setValue((float) v.z);
    }
    
    /**
     * This handler follows the slider handlers' read-modify-write on the translation, but it does
     * not touch the slider. The parse and the setter share one try block: if getFloat throws,
     * setTranslation is never reached, so the model keeps its previous translation.
     */
    private void xTransTextFieldActionPerformed(ActionEvent evt) {
        if (transformModel == null) return;
        ValueTextField tf = (ValueTextField) evt.getSource();
        Vector3d v = transformModel.getTranslation();
        try {
            v.x = tf.getFloat();
            transformModel.setTranslation(v);
        } catch (Exception ee) {
            // The failure is only printed to standard output; the field keeps whatever text was
            // typed.
            System.out.println("ERROR: TransformPanel: xTransTextFieldActionPerformed:\n" + ee);
        }
    }
    
    private void yTransTextFieldActionPerformed(ActionEvent evt) {
        if (transformModel == null) return;
        ValueTextField tf = (ValueTextField) evt.getSource();
        Vector3d v = transformModel.getTranslation();
        try {
            v.y = tf.getFloat();
            transformModel.setTranslation(v);
        } catch (Exception ee) {
            System.out.println("ERROR: TransformPanel: yTransTextFieldActionPerformed:\n" + ee);
        }
    }
    
    private void zTransTextFieldActionPerformed(ActionEvent evt) {
        if (transformModel == null) return;
        ValueTextField tf = (ValueTextField) evt.getSource();
        Vector3d v = transformModel.getTranslation();
        try {
            v.z = tf.getFloat();
            transformModel.setTranslation(v);
        } catch (Exception ee) {
            System.out.println("ERROR: TransformPanel: zTransTextFieldActionPerformed:\n" + ee);
        }
    }
    
    /**
     * The typed value replaces only the x scale component; y and z are taken from the model's
     * current scale before setScale is called.
     */
    private void xScaleTextFieldActionPerformed(ActionEvent evt) {
        if (transformModel == null) return;
        ValueTextField tf = (ValueTextField) evt.getSource();
        Vector3d v = transformModel.getScale();
        try {
            v.x = tf.getFloat();
            transformModel.setScale(v);
        } catch (Exception ee) {
            System.out.println("ERROR: TransformPanel: xScaleTextFieldActionPerformed:\n" + ee);
        }
    }
    
    private void yScaleTextFieldActionPerformed(ActionEvent evt) {
        if (transformModel == null) return;
        ValueTextField tf = (ValueTextField) evt.getSource();
        Vector3d v = transformModel.getScale();
        try {
            v.y = tf.getFloat();
            transformModel.setScale(v);
        } catch (Exception ee) {
            System.out.println("ERROR: TransformPanel: yScaleTextFieldActionPerformed:\n" + ee);
        }
    }
    
    private void zScaleTextFieldActionPerformed(ActionEvent evt) {
        if (transformModel == null) return;
        ValueTextField tf = (ValueTextField) evt.getSource();
        Vector3d v = transformModel.getScale();
        try {
            v.z = tf.getFloat();
            transformModel.setScale(v);
        } catch (Exception ee) {
            System.out.println("ERROR: TransformPanel: zScaleTextFieldActionPerformed:\n" + ee);
        }
    }
    
    /**
     * The typed angle replaces only the x Euler angle, and the model receives all three angles
     * through one setEulerRotation call.
     */
    private void xRotateTextFieldActionPerformed(ActionEvent evt) {
        if (transformModel == null) return;
        ValueTextField tf = (ValueTextField) evt.getSource();
        Vector3d v = transformModel.getEulerRotation();
        try {
            v.x = tf.getFloat();
            transformModel.setEulerRotation(v);
        } catch (Exception ee) {
            System.out.println("ERROR: TransformPanel: xRotateTextFieldActionPerformed:\n" + ee);
        }
    }
    
    private void yRotateTextFieldActionPerformed(ActionEvent evt) {
        if (transformModel == null) return;
        ValueTextField tf = (ValueTextField) evt.getSource();
        Vector3d v = transformModel.getEulerRotation();
        try {
            v.y = tf.getFloat();
            transformModel.setEulerRotation(v);
        } catch (Exception ee) {
            System.out.println("ERROR: TransformPanel: yRotateTextFieldActionPerformed:\n" + ee);
        }
    }
    
    private void zRotateTextFieldActionPerformed(ActionEvent evt) {
        if (transformModel == null) return;
        ValueTextField tf = (ValueTextField) evt.getSource();
        Vector3d v = transformModel.getEulerRotation();
        try {
            v.z = tf.getFloat();
            transformModel.setEulerRotation(v);
        } catch (Exception ee) {
            System.out.println("ERROR: TransformPanel: zRotateTextFieldActionPerformed:\n" + ee);
        }
    }
    
    
    
   /**
    * This method reads all three vectors from the model it is given, not from the stored
    * transformModel, and writes them into the nine text fields; the sliders are left where they
    * are. It does not check tModel for null, so passing null throws at the first getter.
    */
   public void updateTextFields(TransformModel tModel) {
      Vector3d v = tModel.getTranslation();
      xTransTextField.setValue((float) v.x);
      yTransTextField.setValue((float) v.y);
      zTransTextField.setValue((float) v.z);
      
      v = tModel.getScale();
      xScaleTextField.setValue((float) v.x);
      yScaleTextField.setValue((float) v.y);
      zScaleTextField.setValue((float) v.z);
      
      v = tModel.getEulerRotation();
      xRotateTextField.setValue((float) v.x);
      yRotateTextField.setValue((float) v.y);
      zRotateTextField.setValue((float) v.z);
   }
   
   /**
    * The model is stored first so that the handlers stop returning early. tModel is used without a
    * null check, so a null argument throws at the getTransform call. Each call registers one more
    * T3DListener on the model it is given, and nothing in this method removes a listener.
    */
   public void setModel(TransformModel tModel) {
      this.transformModel = tModel;

      //Update the display with the new model 
      tModel.getTransform();
      
      // The fields are filled from the new model before the listener is added, so the panel shows
      // the model's values even if no transform is ever dispatched.
      updateTextFields(tModel);
      
      //An event that is created when the model's transform changes
      tModel.addT3DListener(new T3DListener() {
         // Only the scale fields are refreshed from a dispatched transform. The translation and
         // rotation fields keep whatever was last written to them.
         @Override
         public void transformDispatched(Transform3D t3d) {
            Vector3d v = new Vector3d();
            // Transform3D.getScale fills v with the per-axis scale factors of the transform. A
            // transform scaled by (2, 2, 0.5) would put 2.0, 2.0 and 0.5 into the X, Y and Z scale
            // fields.
            t3d.getScale(v);
            
            //Update the fields containing the scale
            xScaleTextField.setValue((float) v.x);
            yScaleTextField.setValue((float) v.y);
            zScaleTextField.setValue((float) v.z);
            
            // This trace prints only when MainData.DEBUG is true.
            if (MainData.DEBUG) System.out.println("DEBUG: TransformPanel: Received t3d = " + t3d);
         }
      });
   }
   
   /**
    * These components are created in initComponents. The handlers, updateTextFields and the
    * transform listener all use them without null checks, which works once the constructor has
    * returned.
    */
   private JLabel rotateLabel;
   private JLabel scaleLabel;
   private JLabel translateLabel;
   private JLabel xLabel;
   private ValueSlider xRotateSlider;
   private ValueTextField xRotateTextField;
   private ValueSlider xScaleSlider;
   private ValueTextField xScaleTextField;
   private ValueSlider xTransSlider;
   private ValueTextField xTransTextField;
   private JLabel yLabel;
   private ValueSlider yRotateSlider;
   private ValueTextField yRotateTextField;
   private ValueSlider yScaleSlider;
   private ValueTextField yScaleTextField;
   private ValueSlider yTransSlider;
   private ValueTextField yTransTextField;
   private JLabel zLabel;
   private ValueSlider zRotateSlider;
   private ValueTextField zRotateTextField;
   private ValueSlider zScaleSlider;
   private ValueTextField zScaleTextField;
   private ValueSlider zTransSlider;
   private ValueTextField zTransTextField;
   
}
