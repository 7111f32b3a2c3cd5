/*
 * Lets the user edit one color channel's transfer function and choose the volume field that feeds
 * it, wiring three controls to a PointListModel and a VolumeProperties. A TransferFunctionPanel in
 * the center edits the curve, the combo box on the west sets the model's source index, and the
 * checkbox on the east switches the channel, chosen by destIndex, on or off in VolumeProperties.
 * Call setVolumeProperties and setDestIndex before setModel, since setModel reads both to sync the
 * checkbox and fill the combo box.
 */
package vis.view.filter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import vis.util.swing.ValueTextField;
import vis.view.base.ItemListModel;
import vis.view.base.MainData;
import vis.view.volume.PointListModel;
import vis.view.volume.VolumeProperties;

public class SplitTransferFunctionPanel extends JPanel
{
  @SuppressWarnings("hiding")
  static final long serialVersionUID = 200503311305L;

  /** Data model will be either Red, Green, Blue or Alpha point list model. */
  protected ItemListModel listModel;

  private JPanel buttonPanel;
  private JCheckBox enabledCheckBox = new JCheckBox();
  private JLabel sourceIndexLabel; // Source of destination color component.
  private ValueTextField sourceIndexTextField; // Source of destination color component.
  private JComboBox sourceIndexComboBox; // Source of destination color component.
  private TransferFunctionPanel transferFunctionPanel;

  /** Volume properties associated with this panel. */
  private VolumeProperties volumeProperties;

  /** Index of the destination color component (0=red, 1=green, 2=blue, 3=alpha). */
  private int destIndex = -1;

  /** Creates new SplitTransferFunctionPanel */
  public SplitTransferFunctionPanel()
  {
    initialize();
  }

  /**
   * Builds the editor, label, text field and combo box, then lays them out; the constructor runs
   * it once.
   */
  protected void initialize()
  {
    transferFunctionPanel = new TransferFunctionPanel();
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());
    sourceIndexLabel = new JLabel("Source: ");
    sourceIndexLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    sourceIndexTextField = new ValueTextField();

    setLayout(new BorderLayout());

    enabledCheckBox.setText("");
    // Swing also fires this listener when setModel calls setSelected and the state changes, so
    // syncing the checkbox writes the same flag back and rebuilds the color table.
    enabledCheckBox.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent evt) { enabledCheckBoxItemStateChanged(evt); }});

    sourceIndexTextField.setText("sourceIndexTextField");
    sourceIndexTextField.addActionListener( new ActionListener() {public void actionPerformed(ActionEvent evt) { sourceIndexTextFieldActionPerformed(evt); } });
    sourceIndexTextField.setRange(0,4);
    sourceIndexTextField.setOffset(1);

    sourceIndexComboBox = new JComboBox();
    sourceIndexComboBox.addActionListener( new ActionListener() {public void actionPerformed(ActionEvent evt) { sourceIndexComboBoxActionPerformed(evt); } });

    buttonPanel.add(sourceIndexComboBox);

    add(transferFunctionPanel,BorderLayout.CENTER);
    add(buttonPanel,BorderLayout.WEST);
    add(enabledCheckBox,BorderLayout.EAST);
  }

  /**
   * Copies the checkbox state into the on/off flag for the destIndex channel, then rebuilds the
   * model's color table so the change takes effect.
   */
  private void enabledCheckBoxItemStateChanged(ItemEvent evt)
  {
    boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
    if( MainData.DEBUG )
      System.out.println("DEBUG: SplitTransferFunctionPanel: enabledCheckBoxItemStateChanged: selected = " + selected );

    if( listModel == null )
    {
      if( MainData.DEBUG )
        System.out.println("DEBUG: SplitTransferFunctionPanel: enabledCheckBoxItemStateChanged: listModel is null");
      return;
    }
    
    // Used only in the error message of the default branch below.
    int sourceIndex = ((PointListModel)listModel).getSourceIndex();
    if( volumeProperties == null )
    {
      System.out.println("ERROR: SplitTransferFunctionPanel: enabledCheckBoxItemStateChanged: volumeProperties is null");
      return;
    }
    // With destIndex still at its default of -1, no flag is changed and only the error is printed.
    switch(destIndex)
    {
      case 0:
        volumeProperties.setRedColorOn(selected);
        break;
      case 1:
        volumeProperties.setGreenColorOn(selected);
        break;
      case 2:
        volumeProperties.setBlueColorOn(selected);
        break;
      case 3:
        volumeProperties.setAlphaColorOn(selected);
        break;
      default:
        System.out.println("ERROR: SplitTransferFunctionPanel: enabledCheckBoxItemStateChanged: sourceIndex = " + sourceIndex );
        break;
    }
    ((PointListModel)listModel).buildColorTable();
  }

  protected void sourceIndexTextFieldActionPerformed(ActionEvent evt)
  {
    // A parse failure in getInt, or a null model, is caught below and only logged.
    ValueTextField vtf = (ValueTextField)evt.getSource();
    try
    {
      int index = vtf.getInt();
      ((PointListModel)listModel).setSourceIndex(index);
    }
    catch( Exception e )
    {
      System.out.println("ERROR: SplitTransferFunctionPanel: sourceIndexTextFieldActionPerformed: exception: " + e );
    }
  }
  
  /**
   * Accepts a combo selection only when it is non-negative, volumeProperties is set, the index is
   * below the volume's field count and a model exists; only then is it stored as the model's
   * source index.
   */
  private void sourceIndexComboBoxActionPerformed(ActionEvent evt)
  {
    JComboBox cb = (JComboBox)evt.getSource();
    int index = cb.getSelectedIndex();
    // removeAllItems leaves no selection, so getSelectedIndex returns -1 and the event is ignored.
    if( index < 0 )
    {
      return;
    }
    if( volumeProperties == null )
    {
      System.out.println("ERROR: SplitTransferFunctionPanel: sourceIndexComboBoxActionPerformed: volumeProperties is null");
      return;
    }
    int numFields = volumeProperties.getVolumeFile().getNumFields();
    // For example, with 2 fields, index 2 is rejected and the model keeps its previous source
    // index.
    if( index >= numFields )
    {
      System.out.println("ERROR: SplitTransferFunctionPanel: sourceIndexComboBoxActionPerformed: index: " + index
        + " >= numFields: " + numFields );
      return;
    }
    if( listModel == null )
    {
      return;
    }
    ((PointListModel)listModel).setSourceIndex(index);
  }

  public void setLineColor(Color lineColor)
  { transferFunctionPanel.setLineColor(lineColor); }

  /**
   * Delegates to the editor, which returns a new list of its points in ascending x order.
   */
  public LinkedList getPoints()
  { return transferFunctionPanel.getPoints(); }

  public void setVolumeProperties(VolumeProperties volumeProperties)
  { this.volumeProperties = volumeProperties; }

  public void setDestIndex(int destIndex)
  { this.destIndex = destIndex; }

  /**
   * The model must be a PointListModel or the cast below throws ClassCastException; null is
   * rejected before any state changes.
   */
  public void setModel(ItemListModel listModel)
  {
    if( listModel == null )
      throw new IllegalArgumentException("ERROR: listModel is null");

    this.listModel = listModel;
    transferFunctionPanel.setPointListModel((PointListModel)listModel);
    int sourceIndex = ((PointListModel)listModel).getSourceIndex();
    sourceIndexTextField.setValue(sourceIndex);
    // Without volume properties the checkbox and combo box stay as they were, though the model is
    // already attached.
    if( volumeProperties == null )
    {
      System.out.println("ERROR: SplitTransferFunctionPanel: setModel: volumeProperties is null");
      return;
    }
    switch(destIndex)
    {
      case 0:
        enabledCheckBox.setSelected(volumeProperties.getRedColorOn());
        break;
      case 1:
        enabledCheckBox.setSelected(volumeProperties.getGreenColorOn());
        break;
      case 2:
        enabledCheckBox.setSelected(volumeProperties.getBlueColorOn());
        break;
      case 3:
        enabledCheckBox.setSelected(volumeProperties.getAlphaColorOn());
        break;
      default:
        System.out.println("ERROR: SplitTransferFunctionPanel: setModel: sourceIndex = " + sourceIndex );
        break;
    }

    // Voxel type codes 1, 3, 4 and 6 each choose the combo entries; any other code logs and
    // returns, leaving the combo box empty.
    int voxelType = volumeProperties.getVolumeFile().getVolumeAttributes().getVoxelType();
    sourceIndexComboBox.removeAllItems();
    int newIndex;
    switch(voxelType)
    {
      case 1: // Scalar.
        sourceIndexComboBox.addItem("Scalar");
        newIndex = 0;
      break;
      case 3: // RGB.
        sourceIndexComboBox.addItem("Red");
        sourceIndexComboBox.addItem("Green");
        sourceIndexComboBox.addItem("Blue");
        // Keeps a valid stored channel, otherwise falls back to Blue; for example, sourceIndex 1
        // selects Green, while 5 or -1 selects Blue.
        if( sourceIndex > -1 && sourceIndex < 3 )
        {
          newIndex = sourceIndex;
        }
        else
        {
          newIndex = 2;
        }
      break;
      case 4: // RGBA.
        sourceIndexComboBox.addItem("Red");
        sourceIndexComboBox.addItem("Green");
        sourceIndexComboBox.addItem("Blue");
        sourceIndexComboBox.addItem("Alpha");
        if( sourceIndex > -1 && sourceIndex < 4 )
        {
          newIndex = sourceIndex;
        }
        else
        {
          // Out-of-range source indexes fall back to Alpha.
          newIndex = 3;
         }
      break;
      case 6: // Multi-scalar.
          // Lists each field by its number, "0" through numFields-1.
          int numFields = volumeProperties.getVolumeFile().getNumFields();
          for( int i = 0; i < numFields; i++ )
          {
            sourceIndexComboBox.addItem(String.valueOf(i));
          }
        if( sourceIndex > -1 && sourceIndex < numFields )
        {
          newIndex = sourceIndex;
        }
        else
        {
          newIndex = 0;
        }
      break;
      // End multi-scalar case.
      default:
      {
        System.out.println("ERROR: SplitTransferFunctionPanel: setModel: unknown voxelType = " + voxelType );
        return;
      }
    }
    // JComboBox fires its action listener here, so newIndex is written back to the model and
    // replaces a stale source index.
    sourceIndexComboBox.setSelectedIndex(newIndex);
  }

}
