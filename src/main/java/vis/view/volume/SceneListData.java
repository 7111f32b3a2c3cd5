/*
 * Keeps a scene graph, inherited from SceneGraphData, in step with an ItemListModel of
 * VolumeDataModels. initialize builds a default graph: a level-0 transform group holds a level-1
 * box, whose inside is the level-2 group that receives one level-3 transform group per volume.
 * Traversal callbacks record the group and box nodes they visit. On traversal type 0 they also
 * turn each level-3 transform group into a list entry and copy the level-1 box into the
 * SettingsModel. update writes list and settings values back into those nodes and runs before
 * writeFile. set, add, addElement and remove touch only the group node, so the list must be
 * changed alongside them for update's size check to pass.
 */
package vis.view.volume;

import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import vis.view.base.ItemListModel;
import vis.view.base.MainData;
import vis.view.base.SettingsModel;

public class SceneListData extends SceneGraphData {
	
	private SettingsModel settingsModel;
	private ItemListModel listModel;
	private boolean modified;
	/**
	 * This class's own debug switch, separate from MainData.DEBUG, which the other methods check.
	 */
	private static boolean DEBUG = false;
	
	private GroupNode groupNode = null;
  private BoxNode   boxNode = null;
  /**
   * Transform groups whose volume file was missing during the current readFile; they are pruned
   * from groupNode afterwards.
   */
  private ArrayList skippedNodes = new ArrayList();
  
	public SceneListData(ItemListModel listModel) {
    this.settingsModel = new SettingsModel();
		this.listModel = listModel;
		initialize();
	}
	
	public SceneListData(SettingsModel settingsModel, ItemListModel listModel) {
		this.settingsModel = settingsModel;
		this.listModel = listModel;
		initialize();
	}
  
  // Builds the default scene graph...
  private void initialize() {

    TransformGroupNode transformGroupNode;
		BoxNode boxNodeInside, boxNodeOutside;
		TransformNode transformNode, transformNodeInside, transformNodeOutside;
		Vector3d boxCenter, boxSize;
		
		// Inside data...
		
		// A third level scene group node...
		groupNode = new GroupNode();
		// This group is the parent of all volume transform groups, so its size must match
		// listModel.size() in update and clear.
		groupNode.setLevel(2);
		groupNode.setOperator("Add");
		
		// Outside data...
		Color5fNode colorNode = new Color5fNode();
		colorNode.setLevel(2);
		
		// A box node to hold inside and outside data...
		boxNodeInside = new BoxNode();
		boxNodeInside.setLevel(1);

		// A box node center and size...
		boxCenter = new Vector3d(0.0d, 0.0d, 0.0d);
		boxSize   = new Vector3d(1.0d, 1.0d, 1.0d);
		
		boxNodeInside.setCenter(boxCenter.x, boxCenter.y, boxCenter.z);
		boxNodeInside.setSize(boxSize.x, boxSize.y, boxSize.z);
		
		boxNodeInside.setOutsideValue(colorNode);
		boxNodeInside.setInsideValue(groupNode); 

		boxNodeOutside       = null;
		transformNodeInside  = null;
		transformNodeOutside = null;
    
		// Scene contains box node with transform node...
    transformNode = new TransformNode();
		transformNode.setLevel(1);
		transformNode.setTrans(0.0, 0.0, 0.0);
    
		transformGroupNode = new TransformGroupNode();
		transformGroupNode.setLevel(0);
		transformGroupNode.setTransformNode(transformNode);
		transformGroupNode.setOperator("Add");
		// The default graph has no level-3 groups, so traversing it adds nothing to the list.
		// traverseBox can still reach the level-1 box here, which is the only place the boxNode
		// field gets set.
		transformGroupNode.add(boxNodeInside);
		
		rootNode = transformGroupNode;
    
    try {
      traverse();
    } catch (Exception e) {
      System.out.println("ERROR: SceneListData: initialize: exception: "+e);
    }
    
    // Set true by set, add, addElement and remove; cleared by initialize, readFile, writeFile and
    // clear.
    modified = false;
  }
  
  /**
   * rootNode must still be a TransformGroupNode here or the cast throws; clear() runs first and
   * frees the list entries while groupNode is still held.
   */
  protected void finalize() throws Throwable {
    if (MainData.DEBUG) {
      System.out.println("DEBUG: SceneListData: finalize:");
    }
    clear();
    groupNode = null;
    boxNode = null;
    TransformGroupNode transformGroupNode = (TransformGroupNode)rootNode;
    transformGroupNode.clear();
    super.finalize();
  }
  
  public boolean isModified() {
    return modified;
  }
  
  public void readFile(String fileName) throws FileNotFoundException {
    if (MainData.DEBUG) {
      System.out.println("DEBUG: SceneListData: readFile: \""+fileName+"\"");
    }

		try {
      super.readFile(fileName);
    } catch (FileNotFoundException e) {
      // The original exception text is kept and the file name is added to it.
      throw new FileNotFoundException("ERROR: SceneListData: readFile: \""+fileName+"\":\n"+e);
    }

    // The list is emptied before traversal so only nodes skipped in this read are pruned.
    skippedNodes.clear();
    try {
      traverse();
    } catch (Exception e) {
      System.out.println("ERROR: SceneListData: readFile: exception: "+e);
      return;
    }
    
    if (groupNode != null) {
      // The loop walks backwards so removing an index does not shift entries not yet checked.
      // After pruning, groupNode has the same entries as those added to the list.
      for (int index = groupNode.size() - 1; index >= 0; index--) {
        if (skippedNodes.contains(groupNode.get(index))) {
          groupNode.remove(index);
        }
      }
    }
    skippedNodes.clear();
    
    modified = false;
  }
  
  public void writeFile(String fileName) {
    if (MainData.DEBUG) {
      System.out.println("DEBUG: SceneListData: writeFile: \""+fileName+"\"");
    }
    
    // A failed update stops before anything is written, and modified stays as it was.
    if (!update()) {
      System.out.println("ERROR: SceneListData: writeFile: update failed.");
      return;
    }
    
    super.writeFile(fileName);
    modified = false;
  }
  
  /**
   * For every volume this writes its center shifted by the translation and its extent, which
   * the model already holds scaled. Example: center (1,0,0) with translation (2,0,0) becomes 3.
   * Only the first volume is written as VolumePath, together with CompositeQuality; the later
   * ones are DetailVolumePath.
   */
  public String toGalrenString() {
    String str = new String();
    DecimalFormat decimalFormat;
    
    for (int index = 0; index < listModel.size(); index++) {
      VolumeDataModel model = (VolumeDataModel)listModel.get(index);
      
      Vector3d center = model.getCenter();
      Vector3d extent = model.getExtent();
      Vector3d translation = model.getTranslation();
      
      // This changes the vector returned by the model in place. Whether the model's own field
      // changes depends on whether getCenter returns a copy.
      center.x += translation.x;
      center.y += translation.y;
      center.z += translation.z;
      
      String remoteFileName = model.getRemoteFileName();
      
      float alphaBetaDepth = settingsModel.getAlphaBetaDepth();
      // "###.####" keeps at most four decimals, e.g. 3.14159 is written as 3.1416 and 3.0 as 3.
      decimalFormat = new DecimalFormat("###.####");
      
      if (index > 0) {
        str = str.concat("\n");
      }
      str = str.concat("VolumeCenter: "+String.valueOf(decimalFormat.format(center.x))+" "+
                                         String.valueOf(decimalFormat.format(center.y))+" "+
                                         String.valueOf(decimalFormat.format(center.z))+"\n");
      str = str.concat("VolumeExtent: "+String.valueOf(decimalFormat.format(extent.x))+" "+
                                         String.valueOf(decimalFormat.format(extent.y))+" "+
                                         String.valueOf(decimalFormat.format(extent.z))+"\n");
      str = str.concat("AlphaBetaDepth: "+String.valueOf(alphaBetaDepth)+"\n");
      
      if (index == 0) {
        // "CompositeQuality: "+1.0f prints as "CompositeQuality: 1.0".
        str = str.concat("CompositeQuality: "+1.0f+"\n");    
        str = str.concat("VolumePath: "+remoteFileName+"\n");
      } else {
        str = str.concat("DetailVolumePath: "+remoteFileName+"\n");
      }
      
      model = null;
      center = null;
      extent = null;
      translation = null;
    }
    return str;
  }
  
  /**
   * Writes the same keys as toGalrenString, with plain double text instead of rounded values. Here
   * the extent is also multiplied by the scale, e.g. extent (2,2,2) with scale (0.5,1,1) gives
   * "1.0 2.0 2.0".
   */
  public String toVistaString() {
    String str = new String();
    
    for (int index = 0; index < listModel.size(); index++) {
      VolumeDataModel model = (VolumeDataModel)listModel.get(index);
      
      Vector3d center = model.getCenter();
      Vector3d extent = model.getExtent();
      Vector3d translation = model.getTranslation();
      Vector3d scale = model.getScale();
      
      // The center is really when added to the translation...
      center.x += translation.x;
      center.y += translation.y;
      center.z += translation.z;
      
      // The extent is really when multiplied by the scale...
      extent.x *= scale.x;
      extent.y *= scale.y;
      extent.z *= scale.z;
      
      String remoteFileName = model.getRemoteFileName();
      
      float alphaBetaDepth = settingsModel.getAlphaBetaDepth();
      
      if (index > 0) {
        str = str.concat("\n");
      }
      str = str.concat("VolumeCenter: "+String.valueOf(center.x)+" "+String.valueOf(center.y)+" "+String.valueOf(center.z)+"\n");
      str = str.concat("VolumeExtent: "+String.valueOf(extent.x)+" "+String.valueOf(extent.y)+" "+String.valueOf(extent.z)+"\n");
      str = str.concat("AlphaBetaDepth: "+String.valueOf(alphaBetaDepth)+"\n");
      
      if (index == 0) {
        str = str.concat("CompositeQuality: "+1.0f+"\n");    
        str = str.concat("VolumePath: "+remoteFileName+"\n");
      } else {
        str = str.concat("DetailVolumePath: "+remoteFileName+"\n");
      }
      
      model = null;
      center = null;
      extent = null;
      translation = null;
      scale = null;
    }
    return str;
  }
  
	/**
	 * Each group visited overwrites this.groupNode, so after traversal it holds the last group
	 * reached. An operator other than Add or Over is only reported; traversal goes on.
	 */
	protected void traverseGroup(GroupNode groupNode) throws Exception {
		
		super.traverseGroup(groupNode);
		
		String operator;
		
		if (DEBUG) {
			System.out.println("DEBUG: SceneListData: traverseGroup:");
		}
		
		this.groupNode = groupNode;
		
		int level = groupNode.getLevel();
		
		operator = groupNode.getOperator();
		if (operator != null && operator.compareTo("Add") != 0 && operator.compareTo("Over") != 0) {
			System.out.println("ERROR: SceneListData: traverseGroup: Unknown operator: "+operator);
		}
	}
  
  protected void traverseTransformGroup(TransformGroupNode transformGroupNode) throws Exception {
    
		VolumeDataModel volumeData;
		String operator;
		
    super.traverseTransformGroup(transformGroupNode);
    
    int level = transformGroupNode.getLevel();
		
		// On traversal type 0, each level-3 transform group becomes one list entry. A volume whose
		// file cannot be found is skipped, and readFile then removes its group from the graph so
		// the list and the group keep the same size.
		if (traversalType == 0) {
			if (level == 3) {
				if (DEBUG) {
					System.out.println("DEBUG: SceneListData: traverseTransformGroup:");
				}
        
        try {
          // createVolumeData may return null for an unexpected first child, and that null is still
          // added to the list.
          volumeData = createVolumeData(transformGroupNode);
		    	listModel.addElement(volumeData);
        } catch (FileNotFoundException e) {
          System.out.println("ERROR: SceneListData: traverseTransformGroup: file not found: skipping...");
          skippedNodes.add(transformGroupNode);
        }
			}
		}
    
		operator = transformGroupNode.getOperator();
		if (operator != null && operator.compareTo("Add") != 0 && operator.compareTo("Over") != 0) {
			System.out.println("ERROR: SceneListData: traverseTransformGroup: Unknown operator: "+operator);
		}
	}
  
	/**
	 * Builds a VolumeProperties from the group's first child and its transform node. Only parts
	 * that are non-null are copied; anything else keeps the VolumeProperties defaults. An empty
	 * group throws FileNotFoundException, which traverseTransformGroup catches to record the skip.
	 */
	private VolumeDataModel createVolumeData(TransformGroupNode transformGroupNode) throws FileNotFoundException {
    
		VolumeProperties volumeProperties = null;
		String name;
		
		if (DEBUG) {
			System.out.println("DEBUG: SceneListData: createVolumeData:");
		}
		
		TransformNode transformNode = transformGroupNode.getTransformNode();
    
		// parseVolume drops a volume whose file does not exist, leaving the group empty.
		if (transformGroupNode.isEmpty()) {
			throw new FileNotFoundException("ERROR: SceneListData: createVolumeData: no volume");
		}
		VolumeNode volumeNode = (VolumeNode)transformGroupNode.get(0);
		name = volumeNode.getClass().getName();
		// The exact class name is compared, so a subclass of VolumeNode is also rejected.
		if (name.compareTo("vis.view.volume.SceneGraphData$VolumeNode") != 0) {
			System.out.println("ERROR: SceneListData: createVolumeData: Unexpected node: "+name);
			return null;
		}
    
		String localFileName = volumeNode.getLocalFileName();
    volumeProperties = new VolumeProperties(localFileName);
    
		Vector3d translation = transformNode.getTrans();
		if (translation != null) {
			volumeProperties.setTranslation(translation);
		}
		Vector3d scale = transformNode.getScale();
		if (scale != null) {
			volumeProperties.setScale(scale);
		}
		Quat4d rotation = transformNode.getRotat();
		if (rotation != null) {
			volumeProperties.setRotation(rotation);
		}
		Vector3d center = volumeNode.getCenter();
		if (center != null) {
			volumeProperties.setCenter(center);
		}
		Vector3d size = volumeNode.getSize();
		if (size != null) {
			volumeProperties.setExtent(size);
		}
		
		return volumeProperties;
	}
  
	/**
	 * this.boxNode records the last box visited at any level. Only a level-1 box, on traversal
	 * type 0, is copied into the settings.
	 */
	protected void traverseBox(BoxNode boxNode) throws Exception {
		
		super.traverseBox(boxNode);
		
		this.boxNode = boxNode;
		
		int level = boxNode.getLevel();
    
		if (traversalType == 0) {
			if (level == 1) {
				if (DEBUG) {
					System.out.println("DEBUG: SceneListData: traverseBox:");
				}
        setSceneData(boxNode);
			}
		}
	}
  
	/**
	 * Copies the box's center and size into the settings, skipping either one that is null, so the
	 * SettingsModel keeps its previous value for it.
	 */
	private void setSceneData(BoxNode boxNode) {
    
		if (boxNode == null) {
      System.out.println("ERROR: SceneListData: setSceneData: boxNode is null");
      return;
    }
    
    if (settingsModel == null) {
      System.out.println("ERROR: SceneListData: setSceneData: settingsModel is null");
      return;
    }
    
		Vector3d center;
		Vector3d extent;
		
		center = boxNode.getCenter();
		if (center != null) {
			settingsModel.setSceneCenter(center);
		}
		extent = boxNode.getSize();
		if (extent != null) {
			settingsModel.setSceneExtent(extent);
		}
	}
  
	/**
	 * Replaces the graph node at index with one built from element; listModel is not changed here.
	 * The same element is returned.
	 */
	public VolumeDataModel set(int index, VolumeDataModel element) {
		groupNode.set(index,createTransformGroupNode(element));
		modified = true;
		return element;
	}
  
  public void addElement(VolumeDataModel element) {
    groupNode.add(createTransformGroupNode(element));
    modified = true;
  }
  
	public void add(int index, VolumeDataModel element) {
		groupNode.add(index,createTransformGroupNode(element));
		modified = true;
	}
	
	/**
	 * Builds a level-3 transform group holding a level-4 transform node and a level-4 volume node,
	 * with a level-5 color node as the volume's outside value. Translation and scale are copied
	 * now; rotation and the remote file name are written only later, by update.
	 */
	private TransformGroupNode createTransformGroupNode(VolumeDataModel volumeData) {
		
		if (DEBUG) {
			System.out.println("DEBUG: SceneListData: createTransformGroupNode:");
		}
		
		VolumeNode volumeNode;
		TransformNode transformNode;
		TransformGroupNode transformGroupNode;
		Color5fNode colorNode;
		
		// Outside data...
		
		colorNode = new Color5fNode();
		colorNode.setLevel(5);
		
		Vector3d center = volumeData.getCenter();
		Vector3d extent = volumeData.getExtent();
    
		// A volume node holding the volume data...
		volumeNode = new VolumeNode();
		volumeNode.setLevel(4);
    
		// A volume node center and size...
		volumeNode.setCenter(center.x, center.y, center.z);
		volumeNode.setSize(extent.x, extent.y, extent.z);
    
		volumeNode.setOutsideValue(colorNode); 
    volumeNode.setLocalFileName(volumeData.getLocalFileName());
    volumeNode.setInterpolation("NEAREST");
    
		Vector3d translation = volumeData.getTranslation();
		Vector3d scale       = volumeData.getScale();
		
		// Scene contains volume node with transform node...
		transformNode = new TransformNode();
		transformNode.setLevel(4);
		transformNode.setTrans(translation.x, translation.y, translation.z);
    transformNode.setScale(scale.x, scale.y, scale.z);
		transformNode.addT3DSender(volumeData);
    
		transformGroupNode = new TransformGroupNode();
		transformGroupNode.setLevel(3);
		transformGroupNode.setTransformNode(transformNode);
		transformGroupNode.setOperator("Add");
		transformGroupNode.add(volumeNode);
		
		return transformGroupNode;
	}
  
	public void remove(int index) {
		groupNode.remove(index);
		modified = true;
	}
  
  /**
   * Frees each list entry, then empties groupNode; listModel itself keeps its entries. If the two
   * sizes differ, nothing is freed and modified is not reset. Every list entry must be a
   * VolumeProperties, or the cast throws.
   */
  public void clear() {
    
    if (groupNode == null) {
      return;
    }
    
    int listModelSize = listModel.size();
    int groupNodeSize = groupNode.size();
    
    if (listModelSize != groupNodeSize) {
      System.out.println("ERROR: SceneListData: update: listModel.size = "+listModelSize+" != groupNode.size = "+groupNodeSize);
      return;
    }
    
    VolumeDataModel volumeDataModel = null;
    VolumeProperties volumeProperties = null;
    for (int index = 0; index < listModelSize; index++) {
      volumeProperties = (VolumeProperties)listModel.get(index);
      volumeProperties.freeMemory();
      volumeProperties = null;
      volumeDataModel = null;
    }
    groupNode.clear();
    modified = false;
  }
  
	/**
	 * Both counts come from listModel, not from groupNode.
	 */
	public int size() {
		return listModel.size();
	}
	public boolean isEmpty() {
		return listModel.isEmpty();
	}
	
  /**
   * Returns false when boxNode or groupNode is null, when the sizes differ, or when an entry's
   * first child is not a VolumeNode. The box is updated before the groupNode check, and entries
   * before a failing one stay updated. On success, translation, scale, rotation, center, extent
   * and both file names are copied from each list entry into the group at the same index.
   */
  public boolean update() {

		if (DEBUG) {
			System.out.println("DEBUG: SceneListData: update: ");
		}
    
    if (boxNode == null) {
      System.out.println("ERROR: SceneListData: update: boxNode is null");
      return false;
    }
    
    Vector3d sceneCenter = settingsModel.getSceneCenter();
    Vector3d sceneSize   = settingsModel.getSceneExtent();
    boxNode.setCenter(sceneCenter.x, sceneCenter.y, sceneCenter.z);
    boxNode.setSize(sceneSize.x, sceneSize.y, sceneSize.z);
    
    if (groupNode == null) {
      System.out.println("ERROR: SceneListData: update: groupNode is null");
      return false;
    }
    
    int listModelSize = listModel.size();
    int groupNodeSize = groupNode.size();
    
    if (listModelSize != groupNodeSize) {
      System.out.println("ERROR: SceneListData: update: listModel.size = "+listModelSize+" != groupNode.size = "+groupNodeSize);
      return false;
    }
    
    VolumeDataModel volumeDataModel = null;
    VolumeProperties volumeProperties = null;
    for (int index = 0; index < listModelSize; index++) {
      volumeDataModel = (VolumeDataModel)listModel.get(index);
      TransformGroupNode transformGroupNode = (TransformGroupNode)groupNode.get(index);
      TransformNode transformNode = transformGroupNode.getTransformNode();
      Vector3d translation = volumeDataModel.getTranslation();
      transformNode.setTrans(translation.x, translation.y, translation.z);
      translation = null;
      Vector3d scale = volumeDataModel.getScale();
      transformNode.setScale(scale.x, scale.y, scale.z);
      scale = null;
      Quat4d rotation = volumeDataModel.getRotation();
      transformNode.setRotat(rotation.x, rotation.y, rotation.z, rotation.w);
      rotation = null;
      transformNode = null;
      VolumeNode volumeNode = (VolumeNode)transformGroupNode.get(0);
      String name = volumeNode.getClass().getName();
      if (name.compareTo("vis.view.volume.SceneGraphData$VolumeNode") != 0) {
        System.out.println("ERROR: SceneListData: update: Unexpected node: "+name);
        return false;
      }
      Vector3d center = volumeDataModel.getCenter();
      volumeNode.setCenter(center.x, center.y, center.z);
      center = null;
      Vector3d extent = volumeDataModel.getExtent();
      volumeNode.setSize(extent.x, extent.y, extent.z);
      extent = null;
      volumeNode.setLocalFileName(volumeDataModel.getLocalFileName());
      volumeNode.setRemoteFileName(volumeDataModel.getRemoteFileName());
      volumeNode = null;
      volumeProperties = null;
      volumeDataModel = null;
      transformGroupNode = null;
    }
    return true;
  }

	public static void main (String[] arg) {
		
		System.out.println ("----------------------------------------");
		System.out.println ( "TEST: SceneListData: Starting...");
		
		// This turns on only MainData.DEBUG output; the class's own DEBUG prints stay off.
		MainData.DEBUG = true;
		
		SettingsModel settingsModel = new SettingsModel();
		ItemListModel listModel = new ItemListModel();
		SceneListData sceneListData = new SceneListData(settingsModel, listModel);
		
		try {
      // A missing file prints the stack trace and exits with status 1. Otherwise the scene is
      // written straight back, which runs update first.
      sceneListData.readFile("C:/data/CubeVis/cubes.st");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      System.exit(1);
    }
		sceneListData.writeFile("file:/C:/data/CubeVis/test.st");
		
		System.out.println ( "TEST: SceneListData: Completed!");
		System.out.println ( "----------------------------------------");
	}
}
