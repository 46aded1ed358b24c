public final class Avatar implements KeyHandler {
	public String name;
	public byte tier;
	public byte level;
	public byte icon;
	public boolean enabled;
	public boolean visible = true;
	public boolean dirty;
	public byte state;

	/**
	 * Reads bytes 0, 1 and 3 only, so avatarBytes needs at least four entries.
	 */
	public Avatar(byte[] avatarBytes, String avatarName) {
		this.name = avatarName;
		this.tier = avatarBytes[0];
		this.level = avatarBytes[1];
		this.icon = avatarBytes[3];
	}

	/**
	 * Draws three layers centred on (frame, i) using buttons[6]: the icon frame, the tier frame (2
	 * + tier) and the level frame. The level frame base is 19 for an even tier and 6 for an odd
	 * tier, so tier 1 at level 3 uses frame 8. Level is therefore expected to start at 1.
	 */
	public final void drawBadge(int frame, int i) {
		try {
			int[] bounds = new int[] { 0, 0, 0, 0 };
			GameCanvas.buttons[6].computeBounds(bounds, 0, 0, 0, 0, 0);
			int width = bounds[2] - bounds[0];
			int height = bounds[3] - bounds[1];
			GameCanvas.buttons[6].drawFrame(0, this.icon, frame - (width / 2),
					i - (height / 2), 0);
			GameCanvas.buttons[6].drawFrame(2 + this.tier, 0,
					frame - (width / 2) + 2, i - (height / 2) + 2, 0);
			GameCanvas.buttons[6].drawFrame(((this.tier % 2 == 0) ? 19 : 6)
					+ (this.level - 1), 0, frame - (width / 2) + 10,
					i - (height / 2) + 2, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void drawFrame(int frame, int i) {
		int[] bounds = new int[] { 0, 0, 0, 0 };
		GameCanvas.buttons[6].computeBounds(bounds, 0, 0, 0, 0, 0);
		int width = bounds[2] - bounds[0];
		int height = bounds[3] - bounds[1];
		GameCanvas.buttons[6].drawFrame(1, 0, frame - (width / 2), i - (height / 2),
				0);
	}
}
