package unnamed;

/**
 * Answers the commands of a script that are not built in.
 */
public interface ScreenListener {
	void onCommand(ScriptContext ctx, String cmd);
}
