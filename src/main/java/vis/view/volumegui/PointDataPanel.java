/*
 * Swing panel for editing one point of a point list: an x and a y float field, both limited to
 * [0,1], plus an integer field for the source index held by the list model that owns the point.
 * setModel binds a PointListItem and fills the fields from it. Pressing Enter in a field parses
 * its text and writes the value back, to the item for x and y or to the list model for the source
 * index. The x and y handlers then refresh all fields and ask the list model to refresh its view.
 * Parse failures inside each handler's try block are swallowed, so the stored data stays as it
 * was.
 */
package vis.view.volumegui;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Point2f;

import vis.util.swing.ValueTextField;
import vis.view.volume.PointListItem;
import vis.view.volume.PointListModel;

/**
 * A panel for displaying and modifying a point.
 * A point is a source and destination pair.
 * A source value and a destination value.
 * Source value is float in [0,1].
 * Destination value is float in [0,1].
 */
public class PointDataPanel extends JPanel
{
	static final long serialVersionUID = 200503311345L;

	//panel components
	private JLabel sourceIndexLabel;
	private ValueTextField sourceIndexTextField;
  private ValueTextField xPointTextField;
	private ValueTextField yPointTextField;
  
	//data
	PointListItem pointListItem;

	/**
	 * Construct a PointDataPanel.
	 */
	public PointDataPanel()
	{
		//auto-generate source code
		initComponents();
		
		// Must follow initComponents, because the ranges and the offset are applied to fields
		// created there.
		postInit();
	}
		
	/**
	 * Build the panel components.
	 */
	private void initComponents()
	{
    // Creation order does not decide placement; the constraints below put x and y on row 0,
    // columns 0 and 1, and the label and source field on row 1.
    xPointTextField  = new vis.util.swing.ValueTextField();
		yPointTextField  = new vis.util.swing.ValueTextField();
    sourceIndexTextField  = new vis.util.swing.ValueTextField();
    sourceIndexLabel  = new javax.swing.JLabel();
    
    setLayout(new java.awt.GridBagLayout());
    // A fresh constraints object is built before each add, so settings such as fill from one
    // component do not carry over to the next.
    java.awt.GridBagConstraints gridBagConstraints0;

    // Placeholder text, overwritten by updateTextFields once setModel binds an item.
    xPointTextField.setText("xPointTextField");
    xPointTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        xPointTextFieldActionPerformed(evt);
      }
    });

    gridBagConstraints0 = new java.awt.GridBagConstraints();
    gridBagConstraints0.gridx = 0;
    gridBagConstraints0.gridy = 0;
    gridBagConstraints0.fill = java.awt.GridBagConstraints.HORIZONTAL;
    add(xPointTextField, gridBagConstraints0);

    yPointTextField.setText("yPointTextField");
    yPointTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        yPointTextFieldActionPerformed(evt);
      }
    });

    gridBagConstraints0 = new java.awt.GridBagConstraints();
    gridBagConstraints0.gridx = 1;
    gridBagConstraints0.gridy = 0;
    gridBagConstraints0.fill = java.awt.GridBagConstraints.HORIZONTAL;
    add(yPointTextField, gridBagConstraints0);

    sourceIndexTextField.setText("sourceIndexTextField");
    sourceIndexTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        sourceIndexTextFieldActionPerformed(evt);
      }
    });

    gridBagConstraints0 = new java.awt.GridBagConstraints();
    gridBagConstraints0.gridx = 1;
    gridBagConstraints0.gridy = 1;
    gridBagConstraints0.fill = java.awt.GridBagConstraints.HORIZONTAL;
    add(sourceIndexTextField, gridBagConstraints0);

    sourceIndexLabel.setText("Source");
    gridBagConstraints0 = new java.awt.GridBagConstraints();
    gridBagConstraints0.gridx = 0;
    gridBagConstraints0.gridy = 1;
    add(sourceIndexLabel, gridBagConstraints0);
	}
  
  private void sourceIndexTextFieldActionPerformed(ActionEvent event)
  {
    ValueTextField sourceTextField = (ValueTextField)event.getSource();

    //ignore input that is not an int
    try
    {
      // The source index is set on the whole PointListModel, not on this point, so it is shared by
      // every point in that list; unlike the x and y handlers, no field or view refresh follows.
      int sourceIndex = sourceTextField.getInt();
		
      pointListItem.getPointListModel().setSourceIndex(sourceIndex);
    }
    catch (Exception exception)
    {
      return;
    }
  }

  private void postInit()
  {
    // Both coordinates are kept in [0,1], and the source field accepts [0,4].
    xPointTextField.setRange(0.0f, 1.0f);
    yPointTextField.setRange(0.0f, 1.0f);
    sourceIndexTextField.setRange(0.0f, 4.0f);
    sourceIndexTextField.setOffset(1.0f);//for display
  }

	private Object makeObj(final String item) 
	{  
		return new Object() { public String toString() { return item; } };  
	} 

  private void xPointTextFieldActionPerformed(ActionEvent event)
  {
    ValueTextField floatTextField = (ValueTextField)event.getSource();
		// The point is changed in place and then passed back through setPoint, so the item records
		// the new x while y keeps its old value.
		Point2f point = pointListItem.getPoint();

    //ignore input that is not a float
    try
    {
			point.x = floatTextField.getFloat();
			pointListItem.setPoint(point);
			// Rewrites all fields from the item, so both coordinates show what was actually
			// stored.
			updateTextFields();
			// Lets the list display pick up the new coordinates of this item.
			pointListItem.getPointListModel().refreshView();
    }
    catch (Exception exception)
    {
      return;
    }
  }

  private void yPointTextFieldActionPerformed(ActionEvent event)
  {
    ValueTextField floatTextField = (ValueTextField)event.getSource();
		Point2f point = pointListItem.getPoint();

    //ignore input that is not a float
    try
    {
			// Same as the x handler, but only y changes and x keeps its old value.
			point.y = floatTextField.getFloat();
			pointListItem.setPoint(point);
			updateTextFields();
			pointListItem.getPointListModel().refreshView();
    }
    catch (Exception exception)
    {
      return;
    }
  }

	////
	//// set/get
	////


	public void setModel(PointListItem pointListItem)
	{
		// Binding also fills the fields, so callers need no separate refresh call.
		this.pointListItem = pointListItem;
		updateTextFields();
	}
	
	private void updateTextFields()
	{
		//pointListItem must be set, not null
		
		//update text fields with information from point
		Point2f point = pointListItem.getPoint();
    xPointTextField.setValue(point.x);
    yPointTextField.setValue(point.y);
		
		//update text fields with information from point list model
		if (pointListItem != null)
		{
			PointListModel pointListModel = pointListItem.getPointListModel();
			
			if (pointListModel != null)
			{
        // The source field is only updated when the item has a list model; otherwise it keeps its
        // previous text.
        sourceIndexTextField.setValue(pointListModel.getSourceIndex());
			}
		}
	}
}

//end of file
