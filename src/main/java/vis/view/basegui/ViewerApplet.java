/*
 * Runs the viewer as an applet. init opens a separate ViewerFrame window and turns on the frame's
 * exit handling. When the VOLUME applet parameter is present, its value is passed to initScene;
 * otherwise a notice is printed instead.
 */
package vis.view.basegui;

import javax.swing.JApplet;

public class ViewerApplet extends JApplet {
   
   static final long serialVersionUID = 200601241300L;
   
   
   @Override
   public void init() {
      System.out.println("----------------------------------------");
      System.out.println("TEST: ViewerApplet: Starting...");
      
      ViewerFrame frame = new ViewerFrame();
      frame.setVisible(true);
      frame.enableExit(true);
      
      //Check to see if it is an APPLET param
      String tmp = getParameter("VOLUME");
      // getParameter returns null when the page does not supply VOLUME; in that case no scene is
      // loaded and the frame is left open as it is.
      if (tmp != null) 
         frame.initScene(tmp);
      else 
         System.out.println("DEBUG: ViewerApplet: init: VOLUME parameter is not set");

      System.out.println("TEST: ViewerApplet: Completed!");
      System.out.println("----------------------------------------");      
   }
}
