/*
 * Connects the AAS I/O interface to the window: print and clear go to GUITerp, input returns null,
 * and the other calls do nothing.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;

class GuiIO implements AAS.IO {
	PrintStream out;
	BufferedReader in;
        GUITerp gui;
	
	public void alert(String s) {
	}
	
	public void setColour(int r,int g,int b) {
	}
	
	public void enterNewRoom() {
	}

	public GuiIO(GUITerp g) {
		gui = g;
	}

	public void print(String a) {
		gui.addGameText(a);
	}

	public String input() throws IOException {			
		return null;
	}
	
	public void clear() {
		gui.clearGameText();
	}

}
