package unnamed;

/**
 * The items a map wants: a monster whose drop is listed here drops it thirty times as often.
 */
public class Drop {
	public int count;
	public short[] ids;
}
