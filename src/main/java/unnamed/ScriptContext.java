/*
 * Compiles the source once, in the constructor, into token arrays plus a label table, then
 * interprets it later: run points pc at a label and adds the context to the static running list,
 * and each stepAll call runs every listed context until a command clears done or pc leaves the
 * code. The operand stack outlives single commands, so a value pushed by one command, such as a
 * dialog pick, can be popped by a later if or command.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A plain text script. "label:" starts an entry; every other line is "command arg arg ...": its
 * ints, "strings" and true/false are pushed in order, then the command runs and pops them
 * last-first. "if N label" pops an int and jumps when it equals N, "goto label" jumps, "end"
 * stops. The canvas steps running scripts each frame; a command that waits calls setDone(false).
 */
public class ScriptContext {
	/**
	 * Shared by all contexts; a context leaves it once its pc is out of range.
	 */
	private static Vector running = new Vector();
	private Vector code = new Vector();
	private Hashtable labels = new Hashtable();
	private Vector stack = new Vector();
	private ScreenListener listener;
	/**
	 * -1 means no entry is selected; end sets it back, so the next pass drops the context.
	 */
	private int pc = -1;
	private boolean done = true;
	// the argument count of the running command
	int args;

	ScriptContext(String source, ScreenListener listener) {
		this.listener = listener;
		String[] lines = TextDraw.split(source, '\n');
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.endsWith(":")) {
				// A label maps to the index of the next command, so a label on the last line
				// points past the code and ends the script when jumped to.
				labels.put(line.substring(0, line.length() - 1), new Integer(code.size()));
			} else if (line.length() > 0) {
				code.addElement(parse(line));
			}
		}
	}

	private static Object[] parse(String line) {
		Vector words = new Vector();
		int i = 0;
		while (i < line.length()) {
			int end;
			if (line.charAt(i) == ' ' || line.charAt(i) == '\t') {
				i++;
				continue;
			} else if (line.charAt(i) == '"') {
				end = line.indexOf('"', i + 1);
				words.addElement(line.substring(i + 1, end));
				i = end + 1;
				continue;
			}
			end = i;
			while (end < line.length() && line.charAt(end) != ' ' && line.charAt(end) != '\t') {
				end++;
			}
			String word = line.substring(i, end);
			i = end;
			// Each word becomes a Boolean, then an Integer, and failing both a String: "2" becomes
			// an Integer, "fly" stays a String.
			if (word.equals("true") || word.equals("false")) {
				words.addElement(new Boolean(word.equals("true")));
			} else {
				try {
					words.addElement(Integer.valueOf(word));
				} catch (NumberFormatException e) {
					words.addElement(word);
				}
			}
		}
		Object[] out = new Object[words.size()];
		words.copyInto(out);
		return out;
	}

	public void run(String name) {
		Integer at = (Integer) labels.get(name);
		if (at == null) {
			GameCanvas.log("no script entry " + name);
			return;
		}
		pc = at.intValue();
		done = true;
		// Running an entry of a context that is already listed only moves its pc, so the context
		// is never stepped twice in one pass.
		if (!running.contains(this)) {
			running.addElement(this);
		}
	}

	static void stepAll() {
		// The loop works on a copy because step can remove its own context from running while the
		// loop is going.
		ScriptContext[] list = new ScriptContext[running.size()];
		running.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			list[i].step();
		}
	}

	private void step() {
		while (done) {
			if (pc < 0 || pc >= code.size()) {
				running.removeElement(this);
				return;
			}
			Object[] line = (Object[]) code.elementAt(pc++);
			String cmd = (String) line[0];
			if (cmd.equals("end")) {
				pc = -1;
			} else if (cmd.equals("goto")) {
				pc = ((Integer) labels.get(line[1])).intValue();
			} else if (cmd.equals("if")) {
				// The int is popped whether or not it matches: after "seven", "if 6 no" consumes
				// the 7 and falls through.
				if (popInt() == ((Integer) line[1]).intValue()) {
					pc = ((Integer) labels.get(line[2])).intValue();
				}
			} else {
				for (int i = 1; i < line.length; i++) {
					stack.addElement(line[i]);
				}
				// Set before dispatch, so a listener can tell how many values this line pushed; a
				// bare "mark" gives 0.
				args = line.length - 1;
				// These three dialog commands go to the canvas's listener, and every other command
				// goes to the one passed in; when a dialog screen closes, ScreenEvents.finish
				// calls setDone(true) and stepping resumes.
				if (cmd.equals("say") || cmd.equals("choose") || cmd.equals("selectMap")) {
					GameCanvas.scriptListener.onCommand(this, cmd);
				} else {
					listener.onCommand(this, cmd);
				}
			}
		}
	}

	private Object pop() {
		Object top = stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		return top;
	}

	public int popInt() {
		return ((Integer) pop()).intValue();
	}

	public String popString() {
		return (String) pop();
	}

	public boolean popBoolean() {
		return ((Boolean) pop()).booleanValue();
	}

	public void pushInt(int value) {
		stack.addElement(new Integer(value));
	}

	public void pushBoolean(boolean value) {
		stack.addElement(new Boolean(value));
	}

	public void setDone(boolean done) {
		this.done = done;
	}
}
