package vis.view.volume;

import java.util.EventObject;

/**
 * Volume Data Event: 
 *   a simple wrapper for data contained in a volume data model
 */

public class VolumeDataEvent extends EventObject {

    static final long serialVersionUID = 200503311302L;

    /** See description in the EventObject class. */
    public VolumeDataEvent(Object source, int type, int index0, int index1) {
        // Only CONTENTS_CHANGED is accepted here; the property name stays null for this kind of
        // event.
        super(source);
        if (type != CONTENTS_CHANGED) 
            throw new IllegalArgumentException(
             "ERROR: type not VolumeDataEvent.CONTENTS_CHANGED");
        this.type = type;        
        this.index0 = index0;
        this.index1 = index1;        
    }

    /**
     * Property-change constructor: only PROPERTY_CHANGED is accepted, and the indices keep their
     * default of -1.
     */
    public VolumeDataEvent(Object source, int type, String propertyName) {
        super(source);
        if (type != PROPERTY_CHANGED) 
            throw new IllegalArgumentException(
             "ERROR: type not VolumeDataEvent.PROPERTY_CHANGED");
        if (propertyName == null) {
            throw new IllegalArgumentException("ERROR: propertyName is null");            
        }
        this.type = type;
        this.propertyName = propertyName;
    }    
    

    public static final int CONTENTS_CHANGED = 0;
    public static final int PROPERTY_CHANGED = 1;
    
    private int type;                       // the type of the event
    /**
     * Both indices default to -1, which is what property-change events report.
     */
    private int index0 = -1, index1 = -1;   // the indices of the changes
    private String propertyName = null;     // the name of the property that changed
    
    /**
     * Returns the type (CONTENTS_CHANGED or PROPERTY_CHANGED).
     */
    public int getType() {
        return type;
    }

    /**
     * Meaningful only for CONTENTS_CHANGED events.
     */
    public int getIndex0() {
        return index0;
    }


    public int getIndex1() {
        return index1;
    }

     public String getPropertyName() {
         return propertyName;
     }
    
}
