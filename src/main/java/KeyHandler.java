/**
 * Constants shared by the classes that implement it (GameCanvas, GameData and through it Player2,
 * Avatar). Constants only: GameData and Avatar declare no methods for it.
 */
public interface KeyHandler {
	/**
	 * The card list of screen 13 for the categories 4 to 6: basic, trick and equipment cards, as
	 * cardNames indexes.
	 */
	public static final byte[][] categoryCards = {
		{0, 1, 2},
		{3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14},
		{15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27}
	};
}
