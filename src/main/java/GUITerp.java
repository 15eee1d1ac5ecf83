/*
 * Builds and drives a Swing window for playing an AAS game. main picks a game file, loads it and
 * starts the interpreter. Each Enter hands the command line to the interpreter after a short
 * random pause. Interpreter output comes back through GuiIO into addGameText, which appends it to
 * a styled document and puts icons beside emoticon text. Swing timers do all timed work on the
 * event thread: running a command, exiting after a quit, autocompleting and rotating the status
 * line, which shows strings rebuilt by updateStatusLine after each move.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

/******************************************************************************
** GUITerp
**
** A Swing Interpretor for AAS.
******************************************************************************/
public class GUITerp {
	// Colors
	private Random rGen = new Random();
	/**
	 * Base colour of the status text; the blink at each mode change restores it after the random
	 * colours of the register message.
	 */
	private static final Color statusLineColor = new Color(156, 144, 244);

	// Emoticons
	private Vector emoticons;

	/**
	 * Counts each processed Enter, including the one that quits; shown as Turns on the status
	 * line.
	 */
	private int moveCount; // Current Move Count

	// Animated Icons
	private ImageIcon staticBrowserIcon, animatedBrowserIcon;

	private Graphics scrollPaneGFX;

	// Swing Components
	JFrame terpWindow;
	private JPanel terpPane;
	private JTextField commandLine;
	private JPanel browserIconPanel;
	private JPanel statusLinePanel;
	private JScrollPane gameTextScrollPane;
	private JTextPane gameTextPane;
	public StyledDocument gameDoc;
	private Style gameTextStyle;
	private JLabel browserIconLabel;
	private JScrollBar gameTextScrollBar;

	/**
	 * Created last in the constructor because its output goes through GuiIO into the text pane,
	 * which must already exist.
	 */
	private AAS aas; // An AAS interpretor

	String statusString1, statusString2; // Contents for the rotating status
											// line
	private JLabel statusLineLabel;

	/**
	 * Fills the list that addGameText scans, so it must run before any game text is added; the
	 * added text is upper-cased before matching, so ':d' matches as well as ':D'.
	 */
	private void getEmoticons() {
		emoticons = new Vector();

		emoticons.add(new Emoticon("icons/grin.gif", ":D"));
		emoticons.add(new Emoticon("icons/amazed.gif", ":O"));

		emoticons.add(new Emoticon("icons/hug.gif", "[HUG]"));

		emoticons.add(new Emoticon("icons/hearts.gif", "<3"));
		emoticons.add(new Emoticon("icons/angry.gif", ":@"));

		emoticons.add(new Emoticon("icons/cool.gif", "B)"));
		emoticons.add(new Emoticon("icons/spin.gif", "[SPIN]"));
		emoticons.add(new Emoticon("icons/penguin.gif", "[PENGUIN]"));

		emoticons.add(new Emoticon("icons/cry.gif", "[SAD]"));
		emoticons.add(new Emoticon("icons/love.gif", "[LOVE]"));
		emoticons.add(new Emoticon("icons/wink.gif", "[WINK]"));

		emoticons.add(new Emoticon("icons/banghead.gif", "[BANGHEAD]"));
		emoticons.add(new Emoticon("icons/shocking.gif", "[SHOCKING]"));
	}

	public void drawBlood() {
		scrollPaneGFX.setColor(Color.RED);
		scrollPaneGFX.fillOval(0, 0, 50, 50);
		gameTextScrollPane.repaint();
	}

	public void clearGameText() {
		gameTextPane.setText("");
	}

	/**
	 * The pane is made editable only for the inserts and is read-only again at the end, so the
	 * user cannot type into the game text.
	 */
	public void addGameText(String newText) {
		gameTextPane.setEditable(true);
		// Only text from addedStart onward is scanned, so icons are never inserted twice for
		// earlier output.
		int addedStart = gameDoc.getLength();

		try {
			gameDoc.insertString(gameDoc.getLength(), newText, gameTextStyle);
		} catch (Exception e) {
		}

		for (int j = 0; j < emoticons.size(); j++) {
			Emoticon thisEmoticon = (Emoticon) emoticons.get(j);

			// The added text is read afresh for each emoticon, so the icons already put in for
			// earlier emoticons are counted in its positions.
			int addedLength = gameDoc.getLength() - addedStart;
			String addedText = "";
			try {
				addedText = gameTextPane.getText(addedStart, addedLength).toUpperCase();
			} catch (Exception e) {
			}

			// Example: with addedStart 100 and added text 'HI :D :D', ':D' is found at 3, so an
			// icon goes in at 103 in front of the text, which stays; count is then 1, so the next
			// match at 6 goes in at 107.
			int i = addedText.indexOf(thisEmoticon.toString());
			int count = 0;
			// Each icon inserted for this emoticon shifts its later matches by one.
			while (i != -1) {
				// Positions are offsets into the added text, so add addedStart; each icon inserted
				// for this emoticon adds one character, so count shifts later matches by one.
				gameTextPane.setCaretPosition(addedStart + i + count++);
				gameTextPane.insertIcon(thisEmoticon.getIcon());
				i = addedText.indexOf(thisEmoticon.toString(), i + 1);
			}
		}

		// Scroll so that the last bit of text added is visible.
		gameTextScrollBar.setValue(gameTextScrollBar.getMaximum());
		gameTextPane.setCaretPosition(gameDoc.getLength());
		gameTextPane.setEditable(false);
	}

	/**
	 * Inserts t at the caret and selects it, so the next keystroke replaces the suggestion; null
	 * does nothing. Example: 'go n' with the caret at 4 and t 'orth' gives 'go north' with 4 to 8
	 * selected.
	 */
	public void addSelected(String t) {
		if (t == null || t == "") {
			return;
		}

		try {
			int insertionPoint = commandLine.getCaretPosition();

			commandLine.setSelectionStart(commandLine.getCaretPosition());
			String inputTextBefore = commandLine.getText(0,
					insertionPoint);
			String inputTextAfter = commandLine.getText(commandLine
					.getCaretPosition(), commandLine.getText()
					.length()
					- insertionPoint);
			commandLine.setText(new StringBuffer().append(
					inputTextBefore).append(t).append(inputTextAfter)
					.toString());
			commandLine.setCaretPosition(insertionPoint+t.length());
			commandLine.setSelectionEnd(commandLine.getCaretPosition());
			commandLine.select(insertionPoint,insertionPoint+t.length());
			
		} catch (Exception e) {
		}
	}

	/**
	 * Needs a loaded game with a current room, so main calls it only after loadFile and runInit;
	 * the status timer shows these stored strings, so each move must call it again.
	 */
	public void updateStatusLine() {
		statusString1 = new StringBuffer().append("Location: ").append(
				aas.getCurrentRoom().name).append(
				" - ").append("Points: ").append(aas.score).append(
				"/").append(aas.maxscore).append(" - ")
				.append("Turns: ").append(moveCount).toString();

		statusString2 = new StringBuffer().append("Now Playing: \"")
				.append(aas.title).append("\" (").append(aas.author)
				.append(")").toString();
	}

	/**
	 * Lays the window out on one GridBagLayout: the status panel and browser icon share the top
	 * row, and the game text and command line each take a full row below.
	 */
	public Component createComponents() {

		terpPane = new JPanel();
		terpPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		GridBagLayout gbl = new GridBagLayout();

		// Create the commandLine.

		commandLine = new JTextField();
		commandLine.setToolTipText("Enter a command here.");

		statusLinePanel = new JPanel();
		statusLinePanel.setBorder(BorderFactory
				.createLineBorder(Color.BLACK));
		statusLinePanel.setBackground(Color.WHITE);

		Font gameTextFont = new Font("Times New Roman", Font.PLAIN, 20);
		Font commandLineFont = gameTextFont;
		Font statusLineFont = new Font("Arial", Font.PLAIN, 35);

		statusLineLabel = new JLabel("AAS v2.0", SwingConstants.CENTER);
		statusLineLabel.setForeground(statusLineColor);
		statusLinePanel.add(statusLineLabel);

		statusLineLabel.setVerticalAlignment(SwingConstants.CENTER);

		statusLineLabel.setFont(statusLineFont);

		gameTextScrollPane = new JScrollPane(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		gameTextPane = new JTextPane();
		gameDoc = (StyledDocument) gameTextPane.getDocument();
		gameTextStyle = gameDoc.addStyle("StyleName", null);

		gameTextScrollPane.getViewport().add(gameTextPane);
		gameTextScrollBar = gameTextScrollPane.getVerticalScrollBar();

		// The Browser Animation in the top right corner.
		staticBrowserIcon = new ImageIcon(ClassLoader
				.getSystemResource("icons/browser1.gif"), "browser");
		animatedBrowserIcon = new ImageIcon(ClassLoader
				.getSystemResource("icons/browser2.gif"), "browser");
		browserIconLabel = new JLabel(staticBrowserIcon);
		browserIconLabel.setBorder(BorderFactory.createLoweredBevelBorder());

		terpPane.setLayout(gbl);

		terpPane.add(statusLinePanel);
		terpPane.add(browserIconLabel);

		terpPane.add(gameTextScrollPane);
		terpPane.add(commandLine);

		// Weight 1.0 in both directions gives the game text all spare space, while the command
		// line below has no vertical weight and keeps its height.
		GridBagConstraints gameTextConstraint = new GridBagConstraints(
				0, GridBagConstraints.RELATIVE,
				GridBagConstraints.REMAINDER, 2, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 0, 0);

		GridBagConstraints commandLineConstraint = new GridBagConstraints(
				0, GridBagConstraints.RELATIVE,
				GridBagConstraints.REMAINDER, 2, 1.0, 0.0,
				GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0);

		GridBagConstraints statusLineConstraint = new GridBagConstraints(
				0, 0,
				GridBagConstraints.RELATIVE, 5, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0);

		// Column 10 puts the icon right of the status panel, which fills the rest of the row.
		GridBagConstraints browserIconConstraint = new GridBagConstraints(
				10, 0,
				GridBagConstraints.RELATIVE, 5, 0.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0);

		gbl.setConstraints(statusLinePanel, statusLineConstraint);

		gbl.setConstraints(browserIconLabel, browserIconConstraint);

		gbl.setConstraints(gameTextScrollPane, gameTextConstraint);

		gbl.setConstraints(commandLine, commandLineConstraint);

		gameTextPane.setBackground(new Color(240, 240, 255));
		gameTextPane.setForeground(new Color(20, 20, 100));
		gameTextPane.setFont(gameTextFont);
		scrollPaneGFX = gameTextScrollPane.getGraphics();

		commandLine.setFont(commandLineFont);

		gameTextPane.setBorder(BorderFactory.createLoweredBevelBorder());
		gameTextPane.setEditable(false);

		return terpPane;
	}

	/**
	 * Runs one command after the delay set on Enter, then stops itself, since Swing timers repeat
	 * by default and would resend the text every 800 ms.
	 */
	private Timer processDelayTimer = new Timer(800,
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					boolean quit = aas.runNext(commandLine.getText());
					browserIconLabel.setIcon(staticBrowserIcon);

					// After a quit the command line stays disabled until the exit timer ends the
					// program.
					if (quit) {
						quitTimer.start();
					} else {
						commandLine.enable();
						commandLine.setText("");
						commandLine.setBackground(Color.WHITE);
						commandLine.requestFocus();
					}
					moveCount++;
					updateStatusLine();
					processDelayTimer.stop();
				}
			});

	private Timer quitTimer = new Timer(1500,
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					System.exit(0);
				}
			});

	// Cycles the status line through location/score, title, date and a
	// register message.
	public Timer statusLineTimer = new Timer(100,
			new ActionListener() {
				private int mode;
				private int ticks;

				public void actionPerformed(ActionEvent ae) {
					ticks++;

					// At one tick per 100 ms each mode lasts 50 ticks, or five seconds: ticks 1 to
					// 49 show mode 0, 50 to 99 mode 1, 100 to 149 the date, 150 to 199 the
					// register text, and 200 starts over.
					mode = (ticks / 50) % 4;

					switch (mode) {
					case 0: // Location, Score, Turns
						statusLineLabel.setText(statusString1);
						break;
					case 1: // "Now Playing..."
						statusLineLabel.setText(statusString2);
						break;
					case 2: // Time & Date
						Date d = new Date();
						statusLineLabel.setText(new StringBuffer().append(
								DateFormat.getDateInstance(DateFormat.SHORT)
										.format(d)).append("  ").append(
								DateFormat.getTimeInstance(DateFormat.MEDIUM)
										.format(d)).toString());
						break;
					case 3:
						statusLineLabel.setForeground(new Color(Math
								.abs(rGen.nextInt()) % 255, Math.abs(rGen
								.nextInt()) % 255, Math.abs(rGen.nextInt()) % 255));
						statusLineLabel.setText("PLEASE REGISTER!!!!");
						break;
					}

					// blink
					if (ticks % 50 == 0) {
						// The first tick of each mode shows a blank label and restores the base
						// colour, so the random colour from mode 3 never carries into mode 0.
						statusLineLabel.setText(" ");
						statusLineLabel.setForeground(statusLineColor);
					}
				}
			});

	/**
	 * The 10 ms delay lets the pressed letter reach the field before the text up to the caret is
	 * read.
	 */
	private Timer autocompleteTimer = new Timer(10,
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						String oldText = commandLine.getText(0,
								commandLine.getCaretPosition());
						String currentWord;
						// Before the first space the word passed is empty; otherwise it is
						// everything after the last space before the caret.
						if (oldText.indexOf(" ") == -1) {
							currentWord = "";
						} else {
							currentWord = oldText.substring(oldText
									.lastIndexOf(' ') + 1);
						}
						addSelected(aas.complete(currentWord));

					}

					catch (Exception ex) {
					}

					autocompleteTimer.stop();
				}
			});

	KeyListener enterTextListener = new KeyListener() {
		public void keyPressed(KeyEvent ke) {
			// Only letters trigger completion, so spaces, digits and editing keys do not.
			if (Character.isLetter(ke.getKeyChar())) {
				autocompleteTimer.start();
			}
			if (ke.getKeyCode() == KeyEvent.VK_ENTER) {

				browserIconLabel.setIcon(animatedBrowserIcon);

				// The field stays disabled and grey until processDelayTimer re-enables it; the
				// first delay is 200 ms plus a random remainder modulo 1000, so replies come after
				// an uneven pause.
				commandLine.disable();
				commandLine.setBackground(Color.LIGHT_GRAY);
				processDelayTimer
						.setInitialDelay(200 + (Math.abs(rGen.nextInt()) % 1000));
				processDelayTimer.start();
			}
		}

		public void keyTyped(KeyEvent ke) {
		}

		public void keyReleased(KeyEvent ke) {

		}
	};

	/**
	 * The look and feel is set before any component is made so they all use it, and a failure
	 * leaves the default; the window is packed and maximised but not shown here.
	 */
	public GUITerp() {
		getEmoticons();

		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

		terpWindow = new JFrame("AAS Interpreter v2.0");

		Component contents = createComponents();
		terpWindow.getContentPane().add(contents, BorderLayout.CENTER);

		commandLine.addKeyListener(enterTextListener);

		browserIconLabel.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent me) {
			}

			public void mouseReleased(MouseEvent me) {
			}

			public void mouseEntered(MouseEvent me) {
			}

			public void mouseExited(MouseEvent me) {
			}

			public void mousePressed(MouseEvent me) {
			}
		});

		terpWindow.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		terpWindow.pack();

		terpWindow.setExtendedState(Frame.MAXIMIZED_BOTH);
		commandLine.requestFocus();

		aas = new AAS(new GuiIO(this));
	}

	public static void main(String[] args) {
		try {

			GUITerp g = new GUITerp();
			g.terpWindow.setVisible(false);

			JFileChooser fc = new JFileChooser();

			File gameFile;
			fc.setDialogTitle("Open An AAS Game");
			fc.addChoosableFileFilter(new AasFilter());
			fc.showOpenDialog(g.terpWindow);
			while (!fc.isEnabled()) {
			}
			gameFile = fc.getSelectedFile();

			// A cancelled dialog leaves no selected file, so the program exits.
			if (gameFile == null) {
				System.exit(0);
			}

			g.terpWindow.setVisible(true);

			// runInit can print through GuiIO, so the window is shown first; the status line is
			// filled before its timer starts because the timer reads these strings.
			g.aas.loadFile(gameFile.toString());
			g.aas.runInit();

			g.updateStatusLine();
			g.statusLineTimer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
