/**
 * One item of a /bin/res.rd state list: a sprite library (type 0), an image (type 1) or a music
 * track (type 2), with its id.
 */
public final class Entry {
	public int type;
	public int id;
	/**
	 * The sheet number given to new Menu(id, sheetId); each library has its own sheet.
	 */
	public int sheetId;

	public Entry(int type, int id) {
		this.type = type;
		this.id = id;
		this.sheetId = id;
	}
}
