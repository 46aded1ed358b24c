import java.util.Vector;

/**
 * One entry of BattleScreen.commandStack: a played card, a skill (50 + skill id) or a special
 * command such as 39 (cards drawn).
 */
public final class Action {
	public int type;
	/**
	 * Player the command belongs to; addTarget replaces it. It is never null once the command is
	 * on the stack.
	 */
	public Player2 target;
	public Vector actors = new Vector();
	public Vector candidates = new Vector();
	public int candidateIndex;
	/**
	 * Cards played with the command. They fly to the centre of the table.
	 */
	public Vector usedCards;
	/**
	 * Cards handed back by addCardsToHand when usedCards is empty. Never null.
	 */
	public Vector sourceCards = new Vector();
	/**
	 * How far BattleScreen has resolved this command (responses asked, nullify round done).
	 */
	public int step;

	public Action(int type, Player2 target, Vector cards) {
		this.type = type;
		this.target = target;
		this.usedCards = (cards != null) ? cards : new Vector();
	}

	public final void addTarget(Player2 p) {
		target = p;
		candidates.addElement(p);
	}
}
