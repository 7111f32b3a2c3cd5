package vis.view.filter;

import vis.view.volume.VolumeFilterModel;
import vis.view.volumegui.ColorMapPanel;

/**
 * The colour map editor of the Volume Editor's Color Map tab. It hands its volume filter model
 * to the map it shows, and pushes each edit through the ColorMapPanel: at once while dragging
 * in interactive mode, otherwise when the Apply button is pressed.
 */
public class MyInterpolatedColorMapEditor extends InterpolatedColorMapEditor {
    private ColorMapPanel colorMapPanel;
    private VolumeFilterModel volumeFilterModel;
    private boolean interactiveMode;

    /**
     * The casts to MyInterpolatedColorMap in this class rely on the map always being of that type.
     */
    public MyInterpolatedColorMapEditor(MyInterpolatedColorMap icm) {
        super(icm);
    }

    public void setColorMapPanel(ColorMapPanel colorMapPanel) {
        this.colorMapPanel = colorMapPanel;
    }

    public void setVolumeFilterModel(VolumeFilterModel volumeFilterModel) {
        this.volumeFilterModel = volumeFilterModel;
        ((MyInterpolatedColorMap) icm).setVolumeFilterModel(volumeFilterModel);
    }

    public void setInterpolatedColorMap(InterpolatedColorMap icm) {
        super.setInterpolatedColorMap(icm);
        // The filter model is handed on to a new map only once one has been set.
        if (volumeFilterModel != null) {
            ((MyInterpolatedColorMap) icm).setVolumeFilterModel(volumeFilterModel);
        }
    }

    public void setInteractiveMode(boolean interactiveMode) {
        this.interactiveMode = interactiveMode;
    }

    /** Rebuilds the map's colour table; Apply, or the drag itself when interactive, pushes it. */
    protected void knotsChanged(boolean released) {
        ((MyInterpolatedColorMap) icm).buildColorTable();
        // Without interactive mode, or without a panel, the rebuilt table waits for Apply.
        if (interactiveMode && colorMapPanel != null) {
            colorMapPanel.apply();
        }
    }
}
