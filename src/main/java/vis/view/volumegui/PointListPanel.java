package vis.view.volumegui;

import java.awt.Dimension;

import javax.vecmath.Point2f;

import vis.view.base.ListItem;
import vis.view.basegui.ItemListPanel;
import vis.view.volume.PointListItem;
import vis.view.volume.PointListModel;

/**
 * A panel for displaying and editing a list of points.
 */
public class PointListPanel extends ItemListPanel
{
	static final long serialVersionUID = 200503311345L;
	
	/**
	 * Construct a PointListPanel.
	 */
	public PointListPanel()
	{
		initialize();
	}
		
	/**
	 * Initialize this panel.
	 */
	protected void initialize()
	{
		//first build a list panel
		super.initialize();
    
		//build our data panel
		pointDataPanel = new PointDataPanel();

		//add the data panel to the split pane; replace whatever is there
		splitPane.setRightComponent(pointDataPanel);
  		
		//minimize vertical direction
		Dimension preferredSize = getPreferredSize();
		// Halves the preferred height that the list panel and data panel together report.
		preferredSize.height = preferredSize.height/2;
		setPreferredSize(preferredSize);
	}
  
  /**
	 * This is called when user selects an item in the list panel.
	 */
	protected void selectListItem(int listIndex)
	{
		//listModel must be set, not null
		if (listModel == null)
		{
			System.out.println("ERROR: PointListPanel: selectListItem: listModel is null");
			return;
		}
    
		//get the item
		PointListItem item = (PointListItem)listModel.get(listIndex);
		// No range check on listIndex; the caller must pass a valid index.
		pointDataPanel.setModel(item);
	}
	
	/**
	 * This is called when user clicks the "+" button on the list panel
	 * to insert a new item after the selected item.
	 */
	protected ListItem createListItem()
	{
		//listModel must be set, not null
		if (listModel == null)
		{
			System.out.println("ERROR: PointListPanel: createListItem: listModel is null");
			return null;
		}

		//get currently-selected item
		int selectedIndex = list.getSelectedIndex();

		//selectedIndex must be in range [0,size)
		if (selectedIndex < 0 || selectedIndex >= listModel.size())
		{
			System.out.println("ERROR: PointListPanel: createListItem: index out of range: " +
				selectedIndex);
			return null;
		}
		
		//do not select last item
		if (selectedIndex == listModel.size()-1)
		{
			System.out.println("ERROR: PointListPanel: createListItem: cannot select last item");
			return null;
		}
		
		//create a transfer point with a destination equal to the average of the previous and 
		//and the next transfer point
		Point2f point = ((PointListItem)listModel.get(selectedIndex)).getPoint();
		Point2f nextPoint = ((PointListItem)listModel.get(selectedIndex + 1)).getPoint();
		
		//average
		Point2f pointAverage = new Point2f();
		// Midpoint of the two neighbors; for example (0.2, 0.4) and (0.6, 1.0) give (0.4, 0.7).
		pointAverage.x = (point.x + nextPoint.x)/2;
		pointAverage.y = (point.y + nextPoint.y)/2;
		
		//create item with average destination
		PointListItem item = new PointListItem(pointAverage);
		
    // The new item gets a reference to this panel's model, so later edits in PointDataPanel reach
    // that model.
    item.setPointListModel((PointListModel)listModel);
		return item;
	}
	
	////
	//// private
	////
	
	private PointDataPanel pointDataPanel;
}

//end of file
