/*
 * Shows a borderless splash image centred on screen for seven seconds, then hides it and starts
 * the interpreter through GUITerp.main.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class SplashScreen {
  public Component splashStuff() {
    // Loaded by file path, so the image is read from the working directory, not the classpath.
    ImageIcon backgroundIcon = new ImageIcon("aas-splash.gif");
    JLabel splashLabel = new JLabel(backgroundIcon);

    return splashLabel;
    }

  /**
   * Fires once: it hides the splash, runs the interpreter's startup, then stops itself.
   */
  private Timer splashTimer = new Timer(7000,new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
      splashWindow.setVisible(false);
      GUITerp.main(new String[0]);
      splashTimer.stop();
      }
    });
    
  private JWindow splashWindow = new JWindow();

	public SplashScreen() {
		Component contents = splashStuff();
		splashWindow.getContentPane().add(contents,BorderLayout.CENTER);
		splashWindow.setSize(500,200);
		splashWindow.setLocation(50,50);
		splashWindow.setVisible(true);
		Dimension screenSize = splashWindow.getToolkit().getScreenSize();
	                Rectangle windowBounds = splashWindow.getBounds();
	                // Example: a 1920 by 1080 screen and the 500 by 200 window put the top-left at
	                // 710, 440.
	                splashWindow.setLocation((screenSize.width-windowBounds.width)/2,
                                	 	   (screenSize.height-windowBounds.height)/2);
	                   
		splashTimer.start();
    }
	public static void main(String[] args) {
		new SplashScreen();			
	}
}
