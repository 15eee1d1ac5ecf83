/*
 * Runs a text adventure read from a line-based game file. loadFile fills the title, author,
 * maxscore, intro lines and rooms, with each room's descriptions, exits and items, and collects
 * item ids and exit directions into words. runInit clears the IO, prints the header and intro and
 * enters the first room. runNext then answers one command at a time against the shared
 * currentRoom, carried list and score. complete offers the rest of a word, and every piece of
 * output goes to the IO, each as one line.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/******************************************************************************
** AAS
**
** Loads an AAS game file and plays it, one command at a time.
******************************************************************************/
public class AAS {
	/**
	 * Where the game's output goes; GuiIO passes it to the GUI.
	 */
	public interface IO {
		public void print(String s);

		public String input() throws IOException;

		public void clear();

		public void alert(String s);

		public void setColour(int r, int g, int b);

		public void enterNewRoom();
	}

	public static class Room {
		public String id, name;
		Vector desc = new Vector(); // Lines of description
		Vector exits = new Vector(); // String[] { direction, room id }
		Vector items = new Vector(); // Items lying here
	}

	static class Item {
		String id, text;
		/**
		 * Added to score on the first take, then set to 0.
		 */
		int points;
	}

	private IO io;

	public String title = "", author = "";
	/**
	 * score is the sum of points from items taken.
	 */
	public int score, maxscore;

	private Vector intro = new Vector();
	private Vector rooms = new Vector();
	private Vector carried = new Vector();
	// Item ids and exit directions, in file order, for complete.
	private Vector words = new Vector();
	/**
	 * Set by enterRoom; runNext and describeRoom read it, so runInit must run before the first
	 * command.
	 */
	private Room currentRoom;

	public AAS(IO io) {
		this.io = io;
	}

	public Room getCurrentRoom() {
		return currentRoom;
	}

	public void loadFile(String fileName) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		// Stays null until the first room line, so desc, exit and item lines must follow a room
		// line.
		Room room = null; // The room that desc, exit and item lines belong to
		String line;
		int lineNumber = 0;

		try {
			while ((line = in.readLine()) != null) {
				// Counted before blank and # lines are skipped, so error messages name the
				// physical line in the file.
				lineNumber++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}

				// The keyword is the first word; the rest of the line is its text.
				String[] parts = line.split(" +", 2);
				String keyword = parts[0];
				String rest = parts.length > 1 ? parts[1] : "";
				// Splits into at most three parts, so an item's text keeps its spaces; "key 5 a
				// small brass key" gives "key", "5", "a small brass key".
				String[] args = rest.split(" +", 3);

				if (keyword.equals("title")) {
					title = rest;
				} else if (keyword.equals("author")) {
					author = rest;
				} else if (keyword.equals("maxscore")) {
					// A value that is not a number throws NumberFormatException, not IOException.
					maxscore = Integer.parseInt(rest);
				} else if (keyword.equals("intro")) {
					intro.add(rest);
				} else if (keyword.equals("room")) {
					room = new Room();
					room.id = args[0];
					// The name is the rest after the id; "hall Great Hall" gives id "hall" and
					// name "Great Hall".
					room.name = rest.substring(args[0].length()).trim();
					rooms.add(room);
				} else if (keyword.equals("desc")) {
					room.desc.add(rest);
				} else if (keyword.equals("exit")) {
					room.exits.add(new String[] { args[0], args[1] });
					// words keeps file order and can hold duplicates; complete uses the first
					// match.
					words.add(args[0]);
				} else if (keyword.equals("item")) {
					Item item = new Item();
					item.id = args[0];
					item.points = Integer.parseInt(args[1]);
					item.text = args[2];
					room.items.add(item);
					words.add(item.id);
				} else {
					throw new IOException("Unknown keyword \"" + keyword
							+ "\" on line " + lineNumber + " of " + fileName);
				}
			}
		} finally {
			// Runs on an unknown keyword too, so the reader is closed whichever way the loop ends.
			in.close();
		}
	}

	public void runInit() {
		io.clear();
		println(title);
		println("by " + author);
		for (int i = 0; i < intro.size(); i++) {
			println((String) intro.get(i));
		}
		println("");
		// The first room in the file is the starting room, so a file needs at least one.
		enterRoom((Room) rooms.get(0));
	}

	/**
	 * Answers one command; returns true only after quit.
	 */
	public boolean runNext(String command) {
		println("> " + command);
		// Only the first two words count, so "take brass key" looks for an item "brass"; a blank
		// command gives [""], so the verb is "" and gets "Pardon?".
		String[] commandWords = command.trim().toLowerCase().split(" +");
		String verb = commandWords[0];
		String noun = commandWords.length > 1 ? commandWords[1] : "";

		if (verb.equals("look") || verb.equals("l")) {
			describeRoom();
		} else if (verb.equals("go")) {
			go(noun);
		} else if (findExit(verb) != null) {
			go(verb);
		} else if (verb.equals("take") || verb.equals("get")) {
			Item item = findItem(currentRoom.items, noun);
			if (item == null) {
				println("You can't see that here.");
			} else {
				currentRoom.items.remove(item);
				carried.add(item);
				// Points are only given the first time, so they are used up here.
				score += item.points;
				item.points = 0;
				println("Taken.");
			}
		} else if (verb.equals("drop")) {
			Item item = findItem(carried, noun);
			if (item == null) {
				println("You aren't carrying that.");
			} else {
				carried.remove(item);
				currentRoom.items.add(item);
				println("Dropped.");
			}
		} else if (verb.equals("inventory") || verb.equals("i")) {
			if (carried.isEmpty()) {
				println("You are carrying nothing.");
			} else {
				println("You are carrying:");
				for (int i = 0; i < carried.size(); i++) {
					println("  " + ((Item) carried.get(i)).text);
				}
			}
		} else if (verb.equals("quit")) {
			println("Goodbye!");
			return true;
		} else if (verb.length() == 0) {
			println("Pardon?");
		} else {
			println("I don't understand that.");
		}
		// Every command other than quit returns false, including ones that are not understood.
		return false;
	}

	/**
	 * Returns the rest of the first item id or exit direction that starts with word, or "".
	 */
	public String complete(String word) {
		if (word.length() == 0) {
			return "";
		}
		for (int i = 0; i < words.size(); i++) {
			String w = (String) words.get(i);
			// An exact match is skipped because it has no rest; with "key" in words, "k" gives
			// "ey" and "key" gives "". The rest keeps the case used in the file.
			if (w.length() > word.length()
					&& w.toLowerCase().startsWith(word.toLowerCase())) {
				return w.substring(word.length());
			}
		}
		return "";
	}

	private void go(String direction) {
		String roomId = findExit(direction);
		if (roomId == null) {
			println("You can't go that way.");
			return;
		}
		// There is no break, so every room whose id matches is entered in turn. If no id matches,
		// nothing is printed and the room stays the same.
		for (int i = 0; i < rooms.size(); i++) {
			Room r = (Room) rooms.get(i);
			if (r.id.equalsIgnoreCase(roomId)) {
				enterRoom(r);
			}
		}
	}

	private void enterRoom(Room r) {
		currentRoom = r;
		// The IO is told about the new room before its description is printed.
		io.enterNewRoom();
		describeRoom();
	}

	private void describeRoom() {
		println(currentRoom.name);
		for (int i = 0; i < currentRoom.desc.size(); i++) {
			println((String) currentRoom.desc.get(i));
		}
		for (int i = 0; i < currentRoom.items.size(); i++) {
			println("You can see " + ((Item) currentRoom.items.get(i)).text + ".");
		}
		StringBuffer exits = new StringBuffer("Exits:");
		for (int i = 0; i < currentRoom.exits.size(); i++) {
			// Directions appear in file order, for example "Exits: north down".
			exits.append(" ").append(((String[]) currentRoom.exits.get(i))[0]);
		}
		println(exits.toString());
	}

	private String findExit(String direction) {
		for (int i = 0; i < currentRoom.exits.size(); i++) {
			String[] exit = (String[]) currentRoom.exits.get(i);
			// Matches regardless of case; the first exit with that direction wins.
			if (exit[0].equalsIgnoreCase(direction)) {
				return exit[1];
			}
		}
		return null;
	}

	private Item findItem(Vector items, String id) {
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.get(i);
			// Nouns arrive lowercased from runNext, so this match is what lets ids written in
			// upper case in the file be found.
			if (item.id.equalsIgnoreCase(id)) {
				return item;
			}
		}
		return null;
	}

	private void println(String s) {
		// Each call is one line, so println("") prints an empty line.
		io.print(s + "\n");
	}
}
