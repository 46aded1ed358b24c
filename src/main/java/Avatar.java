public final class Avatar implements KeyHandler {
	public String name;
	public byte suit;
	public byte rank;
	public byte icon;
	public boolean marked;
	public boolean visible = true;
	public boolean dirty;
	public byte state;

	/**
	 * Reads bytes 0, 1 and 3 only, so cardRow needs at least four entries.
	 */
	public Avatar(byte[] cardRow, String cardName) {
		this.name = cardName;
		this.suit = cardRow[0];
		this.rank = cardRow[1];
		this.icon = cardRow[3];
	}

	/**
	 * Draws three layers centred on (x, y) using buttons[6]: the icon frame, the suit frame (2
	 * + suit) and the rank frame. The rank frame base is 19 for an even suit and 6 for an odd
	 * suit, so suit 1 at rank 3 uses frame 8. Rank is therefore expected to start at 1.
	 */
	public final void drawFace(int x, int y) {
		try {
			int[] bounds = new int[] { 0, 0, 0, 0 };
			GameCanvas.buttons[6].computeBounds(bounds, 0, 0, 0, 0, 0);
			int width = bounds[2] - bounds[0];
			int height = bounds[3] - bounds[1];
			GameCanvas.buttons[6].drawFrame(0, this.icon, x - (width / 2),
					y - (height / 2), 0);
			GameCanvas.buttons[6].drawFrame(2 + this.suit, 0,
					x - (width / 2) + 2, y - (height / 2) + 2, 0);
			GameCanvas.buttons[6].drawFrame(((this.suit % 2 == 0) ? 19 : 6)
					+ (this.rank - 1), 0, x - (width / 2) + 10,
					y - (height / 2) + 2, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void drawBack(int x, int y) {
		int[] bounds = new int[] { 0, 0, 0, 0 };
		GameCanvas.buttons[6].computeBounds(bounds, 0, 0, 0, 0, 0);
		int width = bounds[2] - bounds[0];
		int height = bounds[3] - bounds[1];
		GameCanvas.buttons[6].drawFrame(1, 0, x - (width / 2), y - (height / 2),
				0);
	}
}
