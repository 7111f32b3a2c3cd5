/*
 * Shows a settings window that holds a ViewerSettingsPanel bound to one SettingsModel. Each time
 * the window is shown, the panel reloads its fields from the model first. main opens a standalone
 * window with a new SettingsModel and exits the JVM when that window closes.
 */
package vis.view.basegui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import vis.view.base.MainData;
import vis.view.base.SettingsModel;

public class ViewerSettingsFrame extends JFrame {
   
   static final long serialVersionUID = 200503311326L;
   
   private SettingsModel model;
   private ViewerSettingsPanel panel;
   
   /** Creates a new instance of ViewerSettingsFrame */
   public ViewerSettingsFrame(String title, SettingsModel model) {
      super(title);
      this.model = model;
      // The panel is built before initialize runs because initialize adds it to the content pane
      // and packs around it.
      panel = new ViewerSettingsPanel(this, model);
      initialize();
      // The window sits at x 20 with its top at WINHEIGHT + 60 + WINSPACE, which places it that
      // far down the screen.
      setLocation(20,MainData.WINHEIGHT + 60 + MainData.WINSPACE);
   }
   
   private void initialize() {
      getContentPane().add(panel, BorderLayout.NORTH);
      
      pack();
   }
   
   @Override
   public void setVisible(boolean bVisible) {
      // loadFields runs before the window appears, so it shows the model's current values; hiding
      // the window reloads nothing.
      if (bVisible) {
         panel.loadFields();
      }
      super.setVisible(bVisible);
   }
   
   
   public static void main(String[] args) {
      System.out.println("----------------------------------------");
      System.out.println("TEST: ViewerSettingsFrame: Starting...");
      
      SettingsModel model = new SettingsModel();
      
      ViewerSettingsFrame frame = new ViewerSettingsFrame("Viewer Settings Frame",model);
      frame.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            // Closing this test window ends the whole JVM, since this main opens no other window.
            System.exit(0);
         }
      });
      frame.setVisible(true);

      System.out.println("TEST: ViewerSettingsFrame: Completed!");
      System.out.println("----------------------------------------");      
   }
}
