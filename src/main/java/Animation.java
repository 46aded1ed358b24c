import javax.microedition.lcdui.Graphics;

/**
 * An animated instance over one sprite library: the current action, its current frame and a
 * position. Drawing goes through the library, which uses the Graphics given to Menu.setGraphics.
 */
public final class Animation {
	public Menu sprite;
	public int action;
	public int frame;
	public int x;
	public int y;
	/**
	 * Set by the update that wraps the action back to its first frame, cleared by the next update
	 * or by a change of action.
	 */
	public boolean finished;

	/**
	 * Loads its own copy of library libId, so it does not depend on GameCanvas.buttons.
	 */
	public Animation(int libId) {
		this(new Menu(libId, libId), 0, 0);
	}

	public Animation(Menu m, int action, int frame) {
		this.sprite = m;
		this.action = action;
		this.frame = frame;
	}

	/**
	 * The same action again keeps the current frame.
	 */
	public void setAction(int a) {
		if (a != action) {
			action = a;
			frame = 0;
			finished = false;
		}
	}

	public void setFrame(int f) {
		frame = f;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void draw(Graphics g) {
		sprite.drawFrame(action, frame, x, y, 0);
	}

	/**
	 * Draws the current frame of action a at (x, y); a different action is selected first.
	 */
	public void drawFrame(Graphics g, int a, int x, int y) {
		setAction(a);
		sprite.drawFrame(a, frame, x, y, 0);
	}

	/**
	 * Advances one frame, looping to the first frame after the last.
	 */
	public void update() {
		finished = ++frame >= sprite.getCount(action);
		if (finished) {
			frame = 0;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Steps action a by one frame, selecting it first if needed.
	 */
	public void advance(int a) {
		setAction(a);
		update();
	}
}
