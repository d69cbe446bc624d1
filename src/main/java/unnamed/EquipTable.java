package unnamed;

/**
 * The equipment table /gamedb/equip.db, 13 fields: field 10 "spx=N,..." picks the icon in names,
 * 11 is the value and 12 the level.
 */
public class EquipTable {
	public static String[] names = { "/img/equip0.png", "/img/equip1.png", "/img/equip2.png" };
	private static DataFile db;

	public static String[] getRow(int id) {
		if (db == null) {
			db = TextDraw.openDb("/gamedb/equip.db");
		}
		return TextDraw.readRecord(db, "" + id);
	}
}
