/*
 * Tests the game window, its IO and the interpreter working together against example.aas in the
 * working directory. Private fields are read by reflection. Commands go in through the Enter key
 * listener, and the timers' first action listeners are called directly so no test waits for them.
 * Covered are the splash window, main's file chooser, a full play-through, error replies, loader
 * errors, icons, completion and the status line's modes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.StyleConstants;

import org.junit.Test;

/**
 * Drives GUITerp, GuiIO and AAS as the program joins them; needs a display (xvfb-run).
 */
public class GUITerpTest {
	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so the field must be
		// declared there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Gives a window whose game has been loaded and introduced, ready for commands.
	 */
	private static GUITerp game() throws Exception {
		GUITerp g = new GUITerp();
		AAS aas = (AAS) field(g, "aas");
		aas.loadFile("example.aas");
		aas.runInit();
		return g;
	}

	private static String text(GUITerp g) throws Exception {
		return g.gameDoc.getText(0, g.gameDoc.getLength());
	}

	// Presses Enter as the user does, then runs processDelayTimer at once instead of waiting.
	private static void command(GUITerp g, String command) throws Exception {
		JTextField commandLine = (JTextField) field(g, "commandLine");
		commandLine.setText(command);
		g.enterTextListener.keyPressed(new KeyEvent(commandLine, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_ENTER, '\n'));
		// The command line must be disabled while the command waits for the timer.
		assertFalse(commandLine.isEnabled());
		Timer processDelayTimer = (Timer) field(g, "processDelayTimer");
		processDelayTimer.getActionListeners()[0].actionPerformed(null);
	}

	@Test
	public void splashShowsCentredAndHandsOnAfterSevenSeconds() throws Exception {
		SplashScreen s = new SplashScreen();
		Timer splashTimer = (Timer) field(s, "splashTimer");
		// Stopped so that GUITerp.main's chooser does not open.
		splashTimer.stop();
		JWindow w = (JWindow) field(s, "splashWindow");
		Dimension screen = w.getToolkit().getScreenSize();
		// Centred for a 500 by 200 window; on a 1920 by 1080 screen that is (710, 440).
		assertEquals(new Point((screen.width - 500) / 2, (screen.height - 200) / 2),
				w.getLocation());
		assertEquals(500, ((JLabel) w.getContentPane().getComponent(0)).getIcon().getIconWidth());
		// 7000 ms is the seven-second wait.
		assertEquals(7000, splashTimer.getInitialDelay());
		w.dispose();
	}

	@Test
	public void mainOpensTheGameChosenWithTheAasFilter() throws Exception {
		// main runs on its own thread so this thread can find and answer the chooser while main
		// waits on it.
		Thread main = new Thread() {
			public void run() {
				GUITerp.main(new String[0]);
			}
		};
		main.start();
		JFileChooser fc = null;
		// Polls every 100 ms, up to 100 times, for a showing dialog.
		for (int tries = 0; fc == null && tries < 100; tries++) {
			Thread.sleep(100);
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i].isShowing() && windows[i] instanceof JDialog) {
					fc = (JFileChooser) ((JDialog) windows[i]).getContentPane().getComponent(0);
				}
			}
		}
		assertEquals("Open An AAS Game", fc.getDialogTitle());
		// Index 0 is taken to be JFileChooser's accept-all filter, so index 1 is the AAS filter.
		FileFilter filter = fc.getChoosableFileFilters()[1];
		assertTrue(filter.accept(new File("example.aas")));
		// src is a folder, so it is accepted.
		assertTrue(filter.accept(new File("src")));
		assertFalse(filter.accept(new File("pom.xml")));

		fc.setSelectedFile(new File("example.aas").getAbsoluteFile());
		fc.approveSelection();
		main.join(10000);
		Frame[] frames = Frame.getFrames();
		// The first showing frame is taken to be the game window.
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isShowing()) {
				String shown = textPane(frames[i]).getText();
				assertTrue(shown.contains("Welcome!"));
				assertTrue(shown.contains("Garden"));
				frames[i].dispose();
				return;
			}
		}
		fail("no game window");
	}

	private static JTextPane textPane(Container c) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JTextPane) {
				return (JTextPane) children[i];
			}
			if (children[i] instanceof Container) {
				JTextPane found = textPane((Container) children[i]);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void playsExampleToItsFullScoreThroughTheCommandLine() throws Exception {
		// Text written before runInit must be cleared by it.
		GUITerp g = new GUITerp();
		g.addGameText("old text");
		AAS aas = (AAS) field(g, "aas");
		aas.loadFile("example.aas");
		aas.runInit();
		String start = text(g);
		assertFalse(start.contains("old text"));
		assertTrue(start.startsWith("The Lost Key\nby The AAS Team\nWelcome!"));
		assertTrue(start.contains("Garden\nA sunny garden"));

		command(g, "take key");
		command(g, "drop key");
		// Retaking the dropped key adds no points, because its points were zeroed the first time
		// it was taken.
		command(g, "TAKE Key");
		command(g, "go north");
		command(g, "down");
		command(g, "get penguin");
		command(g, "i");
		assertTrue(text(g).endsWith("> i\nYou are carrying:\n  a small brass key\n  a toy penguin  [PENGUIN]\n"));
		// Each of the seven commands counts as a turn, and the score has reached maxscore.
		assertEquals("Location: Cellar - Points: 10/10 - Turns: 7", g.statusString1);
		assertEquals("Now Playing: \"The Lost Key\" (The AAS Team)", g.statusString2);
		JTextField commandLine = (JTextField) field(g, "commandLine");
		assertEquals("", commandLine.getText());
		// After each command the line is emptied and enabled again.
		assertTrue(commandLine.isEnabled());

		command(g, "quit");
		Timer quitTimer = (Timer) field(g, "quitTimer");
		assertTrue(quitTimer.isRunning());
		// Stopped so the quit timer does not fire after the test.
		quitTimer.stop();
	}

	@Test
	public void answersWhatItCannotDo() throws Exception {
		GUITerp g = game();
		AAS aas = (AAS) field(g, "aas");
		assertFalse(aas.runNext("go west"));
		aas.runNext("west");
		aas.runNext("take lamp");
		aas.runNext("drop key");
		aas.runNext("inventory");
		aas.runNext("dance");
		// The echo keeps the spaces as typed, while the trimmed verb is empty.
		aas.runNext("  ");
		assertTrue(text(g).endsWith("> go west\nYou can't go that way.\n> west\nI don't understand that.\n"
				+ "> take lamp\nYou can't see that here.\n> drop key\nYou aren't carrying that.\n"
				+ "> inventory\nYou are carrying nothing.\n> dance\nI don't understand that.\n"
				+ ">   \nPardon?\n"));
		// None of the failed commands changed the room or the score.
		assertEquals("Garden", aas.getCurrentRoom().name);
		assertEquals(0, aas.score);
	}

	@Test
	public void unknownKeywordNamesItsLine() throws Exception {
		File game = File.createTempFile("bad", ".aas");
		game.deleteOnExit();
		FileWriter out = new FileWriter(game);
		out.write("title Bad\n\n# fine\nroom hall Hall\nmonster orc\n");
		out.close();
		try {
			new AAS(new GuiIO(new GUITerp())).loadFile(game.toString());
			fail("loaded");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 5"));
		}
	}

	@Test
	public void eachIconStandsRightBeforeItsCode() throws Exception {
		GUITerp g = new GUITerp();
		// Five codes: ":D", "<3", ":d", "[HUG]" and "[hug]". The lowercase ones also get icons.
		g.addGameText("Hello :D and <3 and :d again [HUG] [hug]");
		int icons = 0;
		for (int p = 0; p < g.gameDoc.getLength(); p++) {
			ImageIcon icon = (ImageIcon) StyleConstants.getIcon(g.gameDoc.getCharacterElement(p)
					.getAttributes());
			if (icon != null) {
				String code = icon.getDescription();
				// The icon's description is the code in upper case, and that code must follow the
				// icon in the text; ":d" matches ":D".
				assertEquals(code, g.gameDoc.getText(p + 1, code.length()).toUpperCase());
				icons++;
			}
		}
		assertEquals(5, icons);
	}

	@Test
	public void completesTheWordAfterTheVerb() throws Exception {
		GUITerp g = game();
		JTextField commandLine = (JTextField) field(g, "commandLine");
		Timer autocompleteTimer = (Timer) field(g, "autocompleteTimer");
		commandLine.setText("take k");
		// The caret at the end marks the word being completed.
		commandLine.setCaretPosition(6);
		autocompleteTimer.getActionListeners()[0].actionPerformed(null);
		assertEquals("take key", commandLine.getText());
		assertEquals("ey", commandLine.getSelectedText());

		// The first word, and a word that nothing starts with, stay as typed.
		commandLine.setText("ta");
		commandLine.setCaretPosition(2);
		autocompleteTimer.getActionListeners()[0].actionPerformed(null);
		assertEquals("ta", commandLine.getText());
		commandLine.setText("take z");
		commandLine.setCaretPosition(6);
		autocompleteTimer.getActionListeners()[0].actionPerformed(null);
		assertEquals("take z", commandLine.getText());
	}

	@Test
	public void statusLineCyclesThroughItsModes() throws Exception {
		GUITerp g = game();
		g.updateStatusLine();
		JLabel label = (JLabel) field(g, "statusLineLabel");
		ActionListener tick = g.statusLineTimer.getActionListeners()[0];
		String[] shown = new String[4];
		// Each mode lasts 50 ticks. Ticks 25, 75, 125 and 175 sample the middle of each, and t /
		// 50 gives indexes 0 to 3.
		for (int t = 1; t <= 200; t++) {
			tick.actionPerformed(null);
			if (t % 50 == 25) {
				shown[t / 50] = label.getText();
			}
		}
		assertEquals(g.statusString1, shown[0]);
		assertEquals(g.statusString2, shown[1]);
		// The third mode starts with today's short date.
		assertTrue(shown[2].startsWith(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date())));
		assertEquals("PLEASE REGISTER!!!!", shown[3]);
		// The blink at the end of each mode.
		assertEquals(" ", label.getText());
	}
}
