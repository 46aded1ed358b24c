import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The battle screen (states 9 and 14) and the menu state that leads to it. Only one object exists;
 * getInstance creates it. Most fields are static and are also reached through getInstance().
 */
public class BattleScreen extends GameData {
	private static BattleScreen instance;

	// Menu and meta state, set by GameCanvas
	/**
	 * Chosen hero id, passed to startLevel.
	 */
	public static byte chosenHero;
	/**
	 * Role chosen on screen 10: 0 lord, 1 loyalist, 2 traitor, 3 rebel.
	 */
	public static byte chosenRole;
	/**
	 * Difficulty cursor on screen 21: 0 easy, 1 hard.
	 */
	public static int difficultyCursor;
	/**
	 * True once the tutorial is passed. Saved to RMS.
	 */
	public static boolean hardMode;
	/**
	 * pauseStart is when the pause began; battleStartTime is the battle start, shifted on resume.
	 */
	public static long pauseStart, battleStartTime;
	/**
	 * Last lottery prize.
	 */
	public static int prizePoints;
	/**
	 * Lottery bonus for the next win: type 0 adds to the points, 1 to the extra reward. The value
	 * is the percent plus 10.
	 */
	public static int bonusType, bonusValue;
	/**
	 * True in the tutorial.
	 */
	public static boolean active;

	// Battle state
	/**
	 * Indexed by seat; players[0] is the human. Dead players stay in the array.
	 */
	public static Player2[] players = new Player2[4];
	public static Vector deck = new Vector();
	/**
	 * The cards just drawn for command 39, not the discard pile.
	 */
	public static Vector drawnCards = new Vector();
	public static Vector savedCards = new Vector();
	public static Vector aiCards = new Vector();
	public static Vector candidateCards = new Vector();
	public static Vector chosenPlayers = new Vector();
	public static Vector cardQueue = new Vector();
	public static Vector commandStack = new Vector();
	public static int currentIndex;
	public static byte defaultAction;
	public static byte chosenSeat;
	public static byte targetIndex = -1;
	public static int[] buffer = new int[4];
	public static byte activeIndex;
	public static byte actionType;
	public static byte lastAction;
	public static int nullifyCount;
	public static byte judgeSlot, judgeSeat;
	public static byte curPlayer, lastPlayer;
	public static byte moveMode;
	public static Avatar judgmentCard, shownCard, targetCard;
	public static byte shownCardKind;
	public static Player2 attacker, leftButton;
	public static byte pendingMode;
	public static byte promptKind, promptId;
	public static boolean inResponse;
	public static byte aliveCount;
	public static byte dyingSeat;
	public static boolean skillChain;
	public static int cooldownCount;
	public static byte trickTargetSeat = -1;
	public static byte trickUserSeat = -1;
	public static int cursorIndex;
	/**
	 * [0] target cursor, [2] phase banner, [3] centre effects, [4] equipment effects, [5] damage
	 * and heal, [6] help-page arrow.
	 */
	public static Animation[] animations = new Animation[7];

	// Instance fields
	/**
	 * Menu popup state: 0 none, 1 confirm, 2 not enough points, 3 done.
	 */
	public int tapCount;
	public byte aiCardType;
	public Vector actionQueue = new Vector();
	public int stepIndex;
	/**
	 * Temporary battle index. It hides GameData.counter on purpose.
	 */
	public int counter;
	public String captionText;
	public boolean isEnemyTurn;

	// Battle engine state that no other file reads
	/**
	 * The real discard pile; the deck is refilled from it.
	 */
	private static Vector usedPile = new Vector();
	/**
	 * Battle-level phase set by setPhase: 0 turns run, 1 resolve the command on top, 2 nullify
	 * round of a judgment, 5 show a card, 6 dying. resumePhase is where dying goes back to.
	 */
	private static byte battlePhase, resumePhase;
	private static boolean promptOpen;
	/**
	 * Icon seat 0 is asked to play through promptTexts (-1 none), and the answer (-1 none yet, 0
	 * declined, 1 played).
	 */
	private static int ask = -1, askAnswer = -1;
	private static int showTick, nullSeat, nullPassed = -1, rescueSeat = -1, rescuePassed;
	private static String[] messages = new String[4];
	private static int[] messageTicks = new int[4];
	/**
	 * A step script of seat 0 is running: 0 a card (scriptCard), 1 a skill (scriptSkill), 2 an
	 * encounter prompt loaded by Player2.
	 */
	private static boolean scriptActive;
	private static int scriptKind, scriptSkill;
	private static Avatar scriptCard;
	private static byte lastActive = -1;
	/**
	 * The lesson's step: a lessonSteps row (see lessonKeys).
	 */
	private static int lesson;
	private static String resultText;
	/**
	 * The roles seat 0 killed this game, one bit each; the screen the result leads to (9: the same
	 * game again); whether seat 0's turn has come.
	 */
	private static int killed, nextScreen;
	private static boolean played;
	private static final String[] roleNames = { "主公", "忠臣", "内奸", "反贼" };

	private BattleScreen() {
		for (int i = 0; i < 6; i++)
			animations[i] = new Animation(i == 0 ? 11 : i == 2 ? 5 : 9);
		animations[6] = new Animation(0);
	}

	public static BattleScreen getInstance() {
		if (instance == null)
			instance = new BattleScreen();
		return instance;
	}

	public void startLevel(int heroId) {
		reset();
		difficulty = (byte) difficultyCursor;
		byte[] roles = { 0, 1, 2, 3 };
		roles[chosenRole] = roles[0];
		roles[0] = chosenRole;
		for (int i = 3; i > 1; i--) {
			int k = 1 + RandomUtil.nextInt(i);
			byte t = roles[i];
			roles[i] = roles[k];
			roles[k] = t;
		}
		int own = heroId >= 30 ? heroId - 30 : heroId;
		Vector ids = new Vector();
		for (int i = 0; i < heroTable.length; i++)
			if (i != own)
				ids.addElement(new Integer(i));
		for (int seat = 0; seat < players.length; seat++) {
			int id = heroId;
			if (seat > 0) {
				Integer k = (Integer) ids.elementAt(RandomUtil.nextInt(ids.size()));
				ids.removeElement(k);
				id = k.intValue();
			}
			players[seat] = newPlayer(roles[seat], seat, id);
			if (roles[seat] == 0)
				activeIndex = (byte) seat;
		}
		for (int i = 0; i < deckCards.length; i++)
			deck.addElement(new Avatar(deckCards[i], cardNames[deckCards[i][3]]));
		shuffleInto(deck, deck);
		for (int i = 0; i < players.length; i++)
			players[i].drawCards(4);
		if ((columnIndex & 1 << 18) != 0)
			players[0].life = ++players[0].lifeCap;
		aliveCount = (byte) players.length;
		battleStartTime = System.currentTimeMillis();
		players[activeIndex].setPhase((byte) 0);
		if (active)
			startLesson();
	}

	private static Player2 newPlayer(int role, int seat, int id) {
		byte[] row = id < heroTable.length ? heroTable[id] : id < heroTable.length + hiddenHeroTable.length ? hiddenHeroTable[id - heroTable.length] : generalTable[id - heroTable.length - hiddenHeroTable.length];
		String name = id < heroTable.length ? heroNames[id] : id < heroTable.length + hiddenHeroTable.length ? hiddenHeroNames[id - heroTable.length] : heroNames[id - heroTable.length - hiddenHeroTable.length];
		return new Player2(role, id, (byte) seat, row, name);
	}

	/**
	 * Moves every card of from to the end of to in random order; from and to may be the same.
	 */
	private static void shuffleInto(Vector from, Vector to) {
		Vector v = new Vector();
		RandomUtil.appendAll(v, from);
		from.removeAllElements();
		while (v.size() > 0) {
			Object c = v.elementAt(RandomUtil.nextInt(v.size()));
			v.removeElement(c);
			to.addElement(c);
		}
	}

	public void handleInput(int keyBits) {
		if (resultText != null) {
			if ((keyBits & 0xC020) != 0) {
				resultText = null;
				if (nextScreen == 9)
					GameMidlet.canvas.enterState(9);
				else {
					GameMidlet.canvas.enterState(3);
					GameCanvas.setState(nextScreen);
				}
			} else if (keyBits != 0)
				GameCanvas.clearKeys();
			return;
		}
		if (deck.size() < 16)
			shuffleInto(usedPile, deck);
		if (activeIndex != lastActive) {
			lastActive = activeIndex;
			cooldownCount = 0;
			played |= activeIndex == 0;
		}
		if (active && (keyBits = lessonKeys(keyBits)) < 0)
			return;
		boolean free = !promptOpen && ask < 0 && !scriptActive;
		if (free && (keyBits & 0x10000) != 0) {
			pauseStart = System.currentTimeMillis();
			GameCanvas.setState(14);
			return;
		}
		if (free && (keyBits & 0x40000) != 0) {
			pauseStart = System.currentTimeMillis();
			GameCanvas.inspectedSeat = 0;
			GameCanvas.cursorIndex = 0;
			GameCanvas.setState(15);
			return;
		}
		if (ask >= 0) {
			if ((keyBits & 0xC020) != 0) {
				Avatar c = (Avatar) players[0].handCards.elementAt(answerCard(players[0], ask));
				players[0].removeCard(c);
				shownCard = c;
				setMessage(0, cardNames[ask]);
				askAnswer = 1;
				ask = -1;
			} else if ((keyBits & 0x10000) != 0) {
				askAnswer = 0;
				ask = -1;
			}
		} else if (promptOpen) {
			boolean halberd = promptKind == 1 && promptId == 22;
			players[0].handleSoftKey((keyBits & 0x8000) != 0 ? keyBits | 0x4000 : keyBits);
			if (halberd && scriptActive) {
				// 方天画戟: the prompt loaded the targets of seat 0's last 杀
				scriptKind = 0;
				startStep();
			}
		} else if (scriptActive) {
			handleKeyEvent(defaultAction, keyBits);
		} else if (battlePhase == 1) {
			resolveTop();
		} else if (battlePhase == 2) {
			if (nullify(players[judgeSeat], players[judgeSeat], players[judgeSeat].pendingCards[judgeSlot].icon) >= 0) {
				lastAction = 1;
				battlePhase = 0;
			}
		} else if (battlePhase == 5) {
			if (GameCanvas.frameCounter2 - showTick >= 20) {
				if (shownCardKind == 4)
					lastAction = 3;
				else
					pendingMode = 1;
				battlePhase = 0;
			}
		} else if (battlePhase == 6) {
			rescue();
		} else if (activeIndex == 0) {
			players[0].handleKeyInput(keyBits);
		} else {
			players[activeIndex].playAiTurn();
		}
		if (GameCanvas.keyBits != 0)
			GameCanvas.clearKeys();
	}

	public void reset() {
		deck.removeAllElements();
		usedPile.removeAllElements();
		drawnCards.removeAllElements();
		savedCards.removeAllElements();
		aiCards.removeAllElements();
		candidateCards.removeAllElements();
		chosenPlayers.removeAllElements();
		cardQueue.removeAllElements();
		commandStack.removeAllElements();
		actionQueue.removeAllElements();
		currentIndex = counter = stepIndex = nullifyCount = killed = 0;
		defaultAction = actionType = lastAction = pendingMode = battlePhase = resumePhase = 0;
		promptOpen = scriptActive = played = false;
		ask = askAnswer = nullPassed = rescueSeat = -1;
		trickTargetSeat = trickUserSeat = lastActive = -1;
		shownCard = judgmentCard = targetCard = null;
		resultText = null;
		for (int i = 0; i < messages.length; i++)
			messages[i] = null;
		Player2.animating = Player2.healing = Player2.turnEnding = false;
	}

	// ---- the command stack ----

	public void pushCommand(int type, int seat, Vector usedCards, Vector cards) {
		Action o = new Action(type, players[seat], usedCards);
		if (cards != null)
			RandomUtil.appendAll(o.sourceCards, cards);
		if (type == 39)
			RandomUtil.appendAll(o.sourceCards, drawnCards);
		if (type == 68)
			RandomUtil.appendAll(o.actors, chosenPlayers);
		commandStack.addElement(o);
		currentIndex = commandStack.size() - 1;
	}

	/**
	 * Pushes a played card or skill with its targets, as both the human and the AI play.
	 */
	private Action pushPlay(int type, Player2 user, Vector cards, Vector targets) {
		pushCommand(type, user.seat, cards, null);
		Action o = (Action) commandStack.elementAt(currentIndex);
		RandomUtil.appendAll(o.actors, targets);
		RandomUtil.appendAll(o.candidates, targets);
		if (type == 0)
			user.healBlock++;
		return o;
	}

	/**
	 * Pushes user's 杀 at target with the card respond just took, discarded when the play is done.
	 */
	private void pushSha(Player2 user, Object target) {
		Vector targets = new Vector(), cards = new Vector();
		targets.addElement(target);
		cards.addElement(shownCard);
		usedPile.removeElement(shownCard);
		pushPlay(0, user, cards, targets);
	}

	public void finishTop() {
		if (commandStack.size() > 0)
			finish((Action) commandStack.elementAt(currentIndex));
	}

	/**
	 * Takes a command off the stack and discards its cards that nobody holds.
	 */
	private static void finish(Action o) {
		commandStack.removeElement(o);
		currentIndex = commandStack.size() - 1;
		if (currentIndex < 0)
			currentIndex = 0;
		for (int i = 0; i < o.usedCards.size(); i++) {
			Avatar c = (Avatar) o.usedCards.elementAt(i);
			boolean held = false;
			for (int k = 0; k < players.length; k++)
				held |= players[k].handCards.contains(c) || players[k].hasEquipment(c) || players[k].hasPendingCard(c);
			if (!held)
				addToDiscard(c);
		}
		if (commandStack.size() == 0) {
			if (battlePhase == 1)
				battlePhase = 0;
			else if (resumePhase == 1)
				resumePhase = 0;
		}
	}

	private void resolveTop() {
		if (commandStack.size() == 0) {
			battlePhase = 0;
			return;
		}
		currentIndex = commandStack.size() - 1;
		Action o = (Action) commandStack.elementAt(currentIndex);
		if (!resolve(o))
			return;
		if (o.type == 0 && o.actors.size() > 1) {
			// 方天画戟: the 杀 goes on to its next target
			o.actors.removeElementAt(0);
			o.step = o.candidateIndex = 0;
		} else
			finish(o);
	}

	/**
	 * Seat p answers with a card of the icon: 1 played, 0 not, -1 while seat 0 is asked.
	 */
	private int respond(Player2 p, int icon) {
		if (p.dead)
			return 0;
		if (p.seat == 0) {
			if (askAnswer >= 0) {
				int r = askAnswer;
				askAnswer = -1;
				return r;
			}
			if (answerCard(p, icon) < 0) {
				if (icon != 0 || p.handCards.size() < 2 || p.equipments[0] == null || p.equipments[0].icon != 20)
					return 0;
				// 丈八蛇矛: two hand cards played (no target step) as 杀; endScript gives the answer
				weaponPrompt(p, 9, 0);
				actionQueue.removeElement(actionQueue.lastElement());
				return -1;
			}
			ask = icon;
			return -1;
		}
		int k = answerCard(p, icon);
		if (k < 0)
			return 0;
		Avatar c = (Avatar) p.handCards.elementAt(k);
		p.removeCard(c);
		shownCard = c;
		setMessage(p.seat, cardNames[icon]);
		return 1;
	}

	/**
	 * The hand card p answers icon with: one of that icon, else one its skill converts (武圣 red
	 * as 杀, 龙胆 闪 as 杀 and 杀 as 闪, 倾国 black as 闪, 急救 red as 桃 outside its turn); -1 none.
	 */
	private static int answerCard(Player2 p, int icon) {
		int k = p.findHandCard(icon);
		for (int i = 0; k < 0 && i < p.handCards.size(); i++) {
			Avatar c = (Avatar) p.handCards.elementAt(i);
			if (icon < 2 && c.icon == 1 - icon && p.skillSlot((byte) 4) >= 0 || c.suit % 2 == 1 && (icon == 0 && p.skillSlot((byte) 2) >= 0 || icon == 2 && p.seat != activeIndex && p.skillSlot((byte) 35) >= 0) || icon == 1 && c.suit % 2 == 0 && p.skillSlot((byte) 20) >= 0)
				k = i;
		}
		return k;
	}

	/**
	 * 八卦阵: a red judgment card dodges.
	 */
	private static boolean bagua(Player2 p) {
		if (p.equipments[1] == null || p.equipments[1].icon != 24)
			return false;
		shownCard = p.drawJudgeCard();
		setMessage(p.seat, getInstance().cardNames[24]);
		return shownCard.suit % 2 == 1;
	}

	/**
	 * The 无懈可击 round over a trick of type used by from on to, starting at from. Returns -1
	 * while seat 0 is asked, else nullifyCount % 2 (1 = the trick is cancelled).
	 */
	private int nullify(Player2 from, Player2 to, int type) {
		if (nullPassed < 0) {
			nullSeat = from.seat;
			nullPassed = 0;
			nullifyCount = 0;
		}
		while (nullPassed < players.length) {
			Player2 p = players[nullSeat];
			int r = 0;
			if (p.seat == 0) {
				if ((r = respond(p, 12)) < 0)
					return -1;
			} else {
				Avatar c = p.pickNullifyCard(from, to, type);
				if (c != null) {
					r = 1;
					shownCard = c;
					setMessage(p.seat, cardNames[12]);
				}
			}
			if (r == 1) {
				nullifyCount++;
				nullPassed = 0;
			} else
				nullPassed++;
			nullSeat = (nullSeat + 1) % players.length;
		}
		nullPassed = -1;
		return nullifyCount % 2;
	}

	/**
	 * One step of the command; true when it is done. Steps that deal damage end the frame, so that
	 * a dying player is settled (phase 6) before the command goes on.
	 */
	private boolean resolve(Action o) {
		Player2 src = o.target;
		Player2 v = o.actors.size() > 0 ? (Player2) o.actors.elementAt(0) : src;
		int r;
		switch (o.type) {
		case 39:
			if (src.seat == 0 && src.lastAction == 14 && savedCards.size() > 0) {
				src.lastAction = -1;
				o.sourceCards.removeAllElements();
				openPrompt((byte) 0, (byte) 14);
				return false;
			}
			src.addCardsToHand(o.sourceCards);
			return true;
		case 68:
			for (int i = 0; i < o.sourceCards.size(); i++) {
				Avatar c = (Avatar) o.sourceCards.elementAt(i);
				c.marked = false;
				for (int k = 0; k < players.length; k++)
					players[k].handCards.removeElement(c);
				src.addCard(c);
			}
			return true;
		case 32:
			return true;
		case 33:
			if (targetCard != null) {
				for (int k = 0; k < players.length; k++)
					if (players[k] != src)
						take(players[k], targetCard);
				src.addCard(targetCard);
				targetCard = null;
			}
			return true;
		case 34:
			// 刚烈: a judgment that is not a heart makes the source drop two cards or lose 1 life
			shownCard = players[0].drawJudgeCard();
			if (shownCard.suit != 1) {
				if (src.handCards.size() >= 2)
					src.pickCardsToDrop(2);
				else
					src.loseHealth(1);
			}
			return true;
		case 0:
			if (v.dead)
				return true;
			switch (o.step) {
			case 0:
				boolean sword = src.equipments[0] != null && src.equipments[0].icon == 18;
				if (!sword && v.equipments[1] != null && v.equipments[1].icon == 25 && o.usedCards.size() > 0 && ((Avatar) o.usedCards.elementAt(0)).suit % 2 == 0) {
					setMessage(v.seat, cardNames[25]);
					return true;
				}
				o.step = !sword && bagua(v) ? 2 : 1;
				return false;
			case 1:
				if ((r = respond(v, 1)) < 0)
					return false;
				o.step = r == 1 ? 2 : 3;
				return false;
			case 2:
				// 无双 wants a second 闪
				if (src.skillSlot((byte) 37) >= 0 && o.candidateIndex++ % 2 == 0) {
					o.step = 1;
					return false;
				}
				// dodged: 青龙偃月刀 plays another 杀, 贯石斧 drops two cards to hit anyway (seat 0
				// through its prompt, whose end sets step 4 or 5)
				if (src.equipments[0] != null && src.equipments[0].icon == 19) {
					if ((r = respond(src, 0)) < 0)
						return false;
					if (r == 1) {
						o.step = 0;
						return false;
					}
				}
				if (src.seat != 0 && src.equipments[0] != null && src.equipments[0].icon == 21 && src.handCards.size() >= 2 && src.isEnemy(v)) {
					src.pickCardsToDrop(2);
					setMessage(src.seat, cardNames[21]);
					o.step = 3;
					return false;
				}
				if (src.seat == 0 && src.equipments[0] != null && src.equipments[0].icon == 21 && src.handCards.size() + src.equipmentCount() > 2)
					return weaponPrompt(src, 5, 0);
				return true;
			default:
				// 寒冰剑: seat 0 may drop two cards of the target instead (step 4 declined, 5 dropped)
				if (o.step == 3 && src.seat == 0 && src.equipments[0] != null && src.equipments[0].icon == 17 && (v.handCards.size() > 0 || v.hasAnyEquipment() || v.hasAnyPending()))
					return weaponPrompt(src, 3, v.seat);
				if (o.step == 5)
					return true;
				if (src.equipments[0] != null && src.equipments[0].icon == 23) {
					for (int k = 2; k < 4; k++)
						if (v.equipments[k] != null)
							v.removeCard(v.equipments[k]);
				}
				v.loseHealth(src.extraDamage ? 2 : 1);
				return true;
			}
		case 2:
			src.gainHealth(1);
			return true;
		case 3:
			if (o.step == 0) {
				if ((r = nullify(src, v, 3)) < 0)
					return false;
				o.step = 1;
				return r == 1;
			}
			Player2 who = o.candidateIndex % 2 == 0 ? v : src;
			if ((r = respond(who, 0)) < 0)
				return false;
			if (r == 1) {
				// 无双: its foe plays two 杀 each time
				if ((who == v ? src : v).skillSlot((byte) 37) >= 0 && o.step++ == 1)
					return false;
				o.step = 1;
				o.candidateIndex++;
				return false;
			}
			who.loseHealth(who == v && src.extraDamage ? 2 : 1);
			return true;
		case 4:
		case 5:
		case 9:
		case 11:
			if (o.step == 0) {
				if ((r = nullify(src, v, o.type)) < 0)
					return false;
				o.step = 1;
				if (r == 1)
					return true;
			}
			if (o.type == 9) {
				src.drawCards(2);
				return true;
			}
			if (o.type == 11) {
				// 借刀杀人: the holder plays 杀 at the victim, or the user takes the holder's weapon
				if (v.dead || v.equipments[0] == null)
					return true;
				if ((r = respond(v, 0)) < 0)
					return false;
				if (r == 1 && !((Player2) o.actors.elementAt(1)).dead) {
					pushSha(v, o.actors.elementAt(1));
					finish(o);
					return false;
				}
				Avatar w = v.equipments[0];
				take(v, w);
				src.addCard(w);
				return true;
			}
			Avatar c = o.sourceCards.size() > 0 ? (Avatar) o.sourceCards.elementAt(0) : null;
			if (c == null || !(v.handCards.contains(c) || v.hasEquipment(c) || v.hasPendingCard(c)))
				c = anyCard(v);
			if (c != null) {
				if (o.type == 4)
					v.removeCard(c);
				else {
					take(v, c);
					src.addCard(c);
				}
			}
			return true;
		case 6:
		case 7:
		case 8:
		case 10:
			if (o.step == 0) {
				// the targets in turn order from the user
				for (int i = 0; i < players.length; i++) {
					Player2 p = players[(src.seat + i) % players.length];
					if (!p.dead && (p != src || o.type == 8 || o.type == 10))
						o.candidates.addElement(p);
				}
				// 五谷丰登 reveals one deck card per target; drawJudgeCard would also put them on the
				// discard pile while they are handed out
				if (o.type == 10)
					for (int i = 0; i < o.candidates.size(); i++) {
						o.sourceCards.addElement(deck.elementAt(0));
						deck.removeElementAt(0);
					}
				o.step = 1;
			}
			if (o.candidateIndex >= o.candidates.size()) {
				for (int i = 0; i < o.sourceCards.size(); i++)
					addToDiscard((Avatar) o.sourceCards.elementAt(i));
				return true;
			}
			v = (Player2) o.candidates.elementAt(o.candidateIndex);
			if (v.dead || o.type == 8 && v.life >= v.lifeCap) {
				o.candidateIndex++;
				return false;
			}
			if (o.step == 1) {
				if ((r = nullify(src, v, o.type)) < 0)
					return false;
				o.step = r == 1 ? 4 : o.type == 6 && bagua(v) ? 4 : 2;
			}
			if (o.step == 2) {
				if (o.type == 8)
					v.gainHealth(1);
				else if (o.type == 10) {
					Avatar c2 = (Avatar) o.sourceCards.elementAt(0);
					o.sourceCards.removeElement(c2);
					v.addCard(c2);
				} else {
					if ((r = respond(v, o.type == 6 ? 1 : 0)) < 0)
						return false;
					if (r == 0)
						v.loseHealth(1);
				}
			}
			o.candidateIndex++;
			o.step = 1;
			return false;
		case 13:
			v.addPendingCard((Avatar) o.usedCards.elementAt(0));
			trickTargetSeat = v.seat;
			trickUserSeat = src.seat;
			return true;
		case 14:
			src.addPendingCard((Avatar) o.usedCards.elementAt(0));
			return true;
		default:
			if (o.type >= 15 && o.type < 28) {
				int slot = o.type < 24 ? 0 : o.type < 26 ? 1 : o.type - 24;
				if (src.equipments[slot] != null)
					src.removeCard(src.equipments[slot]);
				src.equipments[slot] = (Avatar) o.usedCards.elementAt(0);
				return true;
			}
			if (o.type >= 50)
				return resolveSkill(o, o.type - 50, src, v);
			return true;
		}
	}

	/**
	 * Opens seat 0's weapon prompt: the encounter row of kind, its cards chosen from seat's.
	 */
	private boolean weaponPrompt(Player2 me, int kind, int seat) {
		chosenSeat = (byte) seat;
		me.actionType = (byte) kind;
		loadActions(0, RandomUtil.findRows(encounterTable, 0, 1, kind));
		me.performAction((byte[]) actionQueue.elementAt(0));
		return false;
	}

	private boolean resolveSkill(Action o, int skill, Player2 src, Player2 v) {
		switch (skill) {
		case 0:
			for (int i = 0; i < o.usedCards.size(); i++)
				v.addCard((Avatar) o.usedCards.elementAt(i));
			// the second card given in a turn heals 1; cardsGiven counts them for the turn
			if (src.cardsGiven < 2 && (src.cardsGiven += o.usedCards.size()) >= 2)
				src.gainHealth(1);
			break;
		case 1:
			// 激将: a friend who holds 杀 plays it for the lord
			cooldownCount = 1;
			markTargets(src, 0);
			for (int i = 0; i < players.length; i++) {
				Player2 p = players[i];
				if (p == src || p.seat == 0 || p.dead || !p.isFriend(src) || p.findHandCard(0) < 0)
					continue;
				for (int k = 0; k < players.length; k++) {
					// the target the lord chose, or for the AI any enemy in range, other than the friend
					if (players[k] != p && players[k].ready && (v != src ? players[k] == v : src.isEnemy(players[k]))) {
						respond(p, 0);
						pushSha(src, players[k]);
						finish(o);
						return false;
					}
				}
			}
			break;
		case 22:
			src.drawCards(o.usedCards.size());
			src.skill22Used = 1;
			break;
		case 26:
			if (o.step == 0) {
				o.step = 1;
				src.loseHealth(1);
				return false;
			}
			if (!src.dead)
				src.drawCards(2);
			break;
		case 33:
			src.gainHealth(1);
			v.gainHealth(1);
			src.skill33Used = 1;
			break;
		case 36:
			v.gainHealth(1);
			src.skill36Used = 1;
			break;
		case 38:
			src.skill38Used = 1;
			if (o.actors.size() > 1) {
				Vector t = new Vector();
				t.addElement(o.actors.elementAt(1));
				pushPlay(3, v, new Vector(), t);
				finish(o);
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Takes card c out of p's hand, equipment or judgment slots without discarding it.
	 */
	private static void take(Player2 p, Avatar c) {
		p.handCards.removeElement(c);
		for (int i = 0; i < p.equipments.length; i++)
			if (p.equipments[i] == c)
				p.equipments[i] = null;
		for (int i = 0; i < p.pendingCards.length; i++)
			if (p.pendingCards[i] == c)
				p.pendingCards[i] = null;
	}

	private static Avatar anyCard(Player2 p) {
		if (p.handCards.size() > 0)
			return (Avatar) p.handCards.elementAt(RandomUtil.nextInt(p.handCards.size()));
		for (int i = 0; i < p.equipments.length; i++)
			if (p.equipments[i] != null)
				return p.equipments[i];
		for (int i = 0; i < p.pendingCards.length; i++)
			if (p.pendingCards[i] != null)
				return p.pendingCards[i];
		return null;
	}

	/**
	 * Phase 6: from the active seat on, each player may save the dying one with 桃; the AI saves
	 * itself and its friends. Nobody: die().
	 */
	private void rescue() {
		Player2 d = players[dyingSeat];
		if (rescueSeat < 0) {
			rescueSeat = activeIndex;
			rescuePassed = 0;
		}
		while (d.life <= 0 && rescuePassed < players.length) {
			Player2 p = players[rescueSeat];
			int r = 0;
			if (p.seat == 0 || p == d || p.isFriend(d))
				if ((r = respond(p, 2)) < 0)
					return;
			if (r == 1) {
				d.gainHealth(1);
				rescuePassed = 0;
			} else {
				rescuePassed++;
				rescueSeat = (rescueSeat + 1) % players.length;
			}
		}
		rescueSeat = -1;
		battlePhase = resumePhase;
		// 备份桃牌: seat 0 plays it as its own 桃 when nobody saved it
		if (d.seat == 0 && d.life <= 0 && (columnIndex & 1 << 17) != 0) {
			columnIndex &= ~(1 << 17);
			d.gainHealth(1);
		}
		if (d.life <= 0)
			d.die();
	}

	public static void playerDied(Player2 p) {
		if (targetIndex == 0 && p.seat != 0) {
			kills++;
			killed |= 1 << p.role;
		}
		boolean lord = false, traitor = false;
		int rebels = 0, loyal = 0;
		for (int i = 0; i < players.length; i++) {
			if (players[i].dead)
				continue;
			lord |= players[i].role == 0;
			traitor |= players[i].role == 2;
			rebels += players[i].role == 3 ? 1 : 0;
			loyal += players[i].role == 1 ? 1 : 0;
		}
		if (!lord)
			getInstance().finishGame(rebels == 0 && loyal == 0 && traitor ? 2 : 3);
		else if (rebels == 0 && !traitor)
			getInstance().finishGame(0);
		else if (p.seat == activeIndex) {
			// the player died in his own turn: the turn passes on
			commandStack.removeAllElements();
			currentIndex = 0;
			actionType = 0;
			resumePhase = 0;
			Player2.turnEnding = false;
			while (players[(activeIndex + 1) % players.length].dead)
				activeIndex = (byte) ((activeIndex + 1) % players.length);
			activeIndex = (byte) ((activeIndex + 1) % players.length);
			players[activeIndex].setPhase((byte) 0);
		}
	}

	/**
	 * The end of a game, winner by role: 0 the lord and the loyalists, 2 the traitor, 3 the rebels.
	 * Counts seat 0's merit, the statistics, the achievements and the challenge or extreme
	 * progress, uses up the role's one-time items and saves; nextScreen is where OK then leads.
	 */
	private void finishGame(int winner) {
		boolean won = winner == 0 ? players[0].role <= 1 : players[0].role == winner;
		resultText = new StringBuffer().append(winner == 0 ? "主公和忠臣" : roleNames[winner]).append("胜利！").append(won ? "你赢了" : "你输了").toString();
		battlePhase = resumePhase = 0;
		commandStack.removeAllElements();
		Player2 me = players[0], lord = null, loyal = null;
		for (int i = 0; i < players.length; i++)
			if (players[i].role == 0)
				lord = players[i];
			else if (players[i].role == 1)
				loyal = players[i];
		int k = me.role, mode = GameCanvas.gameMode, merit = 0, extra = 0;
		points++;
		nextScreen = mode == 3 ? 26 : 16;
		if (won) {
			// 200 merit, 400 as the traitor, and an extra reward of 100 for each player seat 0 killed
			merit = k == 2 ? 400 : 200;
			for (int r = killed; r != 0; r >>= 1)
				extra += (r & 1) * 100;
			// the items of the role (GameData.itemDescriptions): 令牌 +50%, 法宝 double merit,
			// 秘石 double extra reward
			if ((columnIndex >> 4 + k & 1) != 0)
				merit += merit / 2;
			if ((columnIndex >> 8 + k & 1) != 0)
				merit *= 2;
			if ((columnIndex >> 12 + k & 1) != 0)
				extra *= 2;
			// the 抽奖券 bonus of the next win: bonusValue - 10 percent more merit (type 0) or extra
			// reward (type 1)
			if (bonusValue > 0) {
				if (bonusType == 0)
					merit += merit * (bonusValue - 10) / 100;
				else
					extra += extra * (bonusValue - 10) / 100;
				bonusValue = 0;
			}
			merit += extra;
			roundIndex += merit;
			gold++;
			roleWins[k]++;
			GameCanvas.timeLimit = Math.min(GameCanvas.timeLimit, System.currentTimeMillis() - battleStartTime);
			if (mode == 1 && merit > slotCounts[0])
				nextScreen = 31;
			for (int i = slotCounts.length - 1; i >= 0 && merit > slotCounts[i]; i--) {
				if (i < slotCounts.length - 1)
					slotCounts[i + 1] = slotCounts[i];
				slotCounts[i] = merit;
			}
			resultText += "，战功+" + merit;
			if (mode == 2 && ++battleFlags[chosenHero] == 10) {
				// level 10 is a success; the hero's first one unlocks its 神 version with two skills
				battleFlags[chosenHero] = 0;
				GameCanvas.challengeWins++;
				if (++battleStates[chosenHero] == 1) {
					selectedMode |= 1 << chosenHero;
					byte[] row = generalTable[chosenHero];
					row[3] = (byte) RandomUtil.nextInt(skillNames.length);
					do
						row[4] = (byte) RandomUtil.nextInt(skillNames.length);
					while (row[4] == row[3]);
				}
			}
			if (mode == 3) {
				// the special heroes come with the streaks 5, 12, 20, 30 and 50
				int[] marks = { 5, 12, 20, 30, 50 };
				level++;
				for (int i = 0; i < marks.length; i++)
					if (level >= marks[i])
						GameData.counter |= 1 << i;
			}
		} else if (mode >= 2 && (columnIndex & 1 << 19) != 0) {
			// 涅磐符: the same game again, the level or the streak kept
			nextScreen = 9;
			resultText += "，涅磐符生效，重新开始此局";
		} else if (mode == 2)
			battleFlags[chosenHero] = 0;
		else if (mode == 3)
			level = level < 5 ? 0 : level < 12 ? 5 : level < 20 ? 12 : level < 30 ? 20 : 30;
		// the role's one-time items are used up: the bits the give-up in the pause menu clears
		columnIndex &= ~(0xf0003 | 1 << 4 + k) | (mode == 1 ? 1 << 19 : 0);
		int heroes = 0;
		for (int i = 0; i < battleStates.length; i++)
			heroes += battleStates[i] > 0 ? 1 : 0;
		long time = System.currentTimeMillis() - GameCanvas.startTime + GameCanvas.lastTime;
		// indexed like achievementTable; 0 is the tutorial's, 24 to 26, 31 and 35 the shop's
		boolean[] met = { false, true, time >= 3600000L, time >= 36000000L,
				(killed & 8) != 0, (killed & 4) != 0, (killed & 2) != 0, (killed & 1) != 0,
				me.dead && !played, GameCanvas.timeLimit < 180000L,
				won && k == 0 && (killed & 12) == 12 && loyal.dead, won && k == 0 && (killed & 12) == 12 && !loyal.dead,
				k == 3 && (killed & 6) != 0, won && k == 3 && !loyal.dead,
				k == 1 && (killed & 12) != 0, won && k == 1 && !me.dead && lord.life == lord.lifeCap,
				won && k == 2, (killed & 11) == 11, gold >= 100, points >= 1000,
				roundIndex > 5000, roundIndex > 100000, kills >= 100, kills >= 1000, false, false, false,
				roleWins[0] >= 100, roleWins[3] >= 100, roleWins[1] >= 100, roleWins[2] >= 100, false,
				GameCanvas.challengeWins > 0, GameCanvas.challengeWins >= 10, heroes == battleStates.length, false,
				GameData.counter != 0, (GameData.counter & 16) != 0 };
		for (int i = 0; i < met.length; i++)
			if (met[i])
				GameCanvas.unlockAchievement(i);
		GameMidlet.canvas.saveState();
	}

	// ---- the AI's and the human's plays ----

	public void pushAiPlay(Player2 ai) {
		Vector cards = new Vector();
		Vector src = aiCardType >= 0 ? aiCards : candidateCards;
		for (int i = 0; i < src.size(); i++) {
			Avatar c = (Avatar) src.elementAt(i);
			ai.handCards.removeElement(c);
			cards.addElement(c);
		}
		ai.clearSelection();
		Action o = pushPlay(aiCardType >= 0 ? aiCardType : 50 + ai.lastAction, ai, cards, chosenPlayers);
		if ((aiCardType == 4 || aiCardType == 5) && targetCard != null)
			o.sourceCards.addElement(targetCard);
	}

	public void resetRound(Player2 p) {
		buffer[0] = 0;
		actionType = 0;
		p.clearSelection();
		p.discards.removeAllElements();
	}

	public void loadActions(int mode, byte[][] steps) {
		actionQueue.removeAllElements();
		for (int i = 0; i < steps.length; i++)
			actionQueue.addElement(steps[i]);
		stepIndex = 0;
		chosenPlayers.removeAllElements();
		candidateCards.removeAllElements();
		scriptKind = 2;
		scriptActive = true;
	}

	/**
	 * Seat 0's keys: the step script when one runs, else its hand (play phase 3, discard phase 4);
	 * buffer[0] is the hand cursor.
	 */
	public void handleKeyEvent(int mode, int key) {
		Player2 me = players[0];
		if (scriptActive) {
			scriptKey(key);
			return;
		}
		int n = me.handCards.size();
		if (n > 0 && (key & 0x1414) != 0)
			buffer[0] = (buffer[0] + n - 1) % n;
		else if (n > 0 && (key & 0x2940) != 0)
			buffer[0] = (buffer[0] + 1) % n;
		if (buffer[0] >= n)
			buffer[0] = 0;
		if (me.phase == 4) {
			if (n > 0 && (key & 0x4020) != 0) {
				Avatar c = (Avatar) me.handCards.elementAt(buffer[0]);
				c.marked = !c.marked;
				Vector v = new Vector();
				me.collectSelectedHandCards(v);
				if (v.size() >= n - me.life) {
					RandomUtil.appendAll(me.discards, v);
					me.discardSelected(0);
					buffer[0] = 0;
				}
			}
			return;
		}
		if ((key & 0x8000) != 0) {
			openPrompt((byte) 2, (byte) 0);
		} else if ((key & 0xA) != 0) {
			// keys 1 and 3: the skill in slot 0 or 1
			int s = me.factions[(key & 0x2) != 0 ? 0 : 1];
			byte[][] rows = s >= 0 && skillTable[s][0] == 2 ? RandomUtil.findRows(specialSkillTable, 0, 0, s) : null;
			if (rows != null && (s != 22 || me.skill22Used <= 0) && (s != 36 || me.skill36Used <= 0) && (s != 33 || me.skill33Used <= 0) && (s != 38 || me.skill38Used <= 0) && (s != 1 || cooldownCount == 0 && playable(me, new Avatar(new byte[] { 0, 0, 0, 0 }, cardNames[0])))) {
				byte[][] steps = new byte[rows.length - 1][];
				System.arraycopy(rows, 1, steps, 0, steps.length);
				startScript(1, s, null, steps);
			}
		} else if (n > 0 && (key & 0x4020) != 0) {
			Avatar c = (Avatar) me.handCards.elementAt(buffer[0]);
			int weaponIcon = me.equipments[0] == null ? -1 : me.equipments[0].icon;
			if (weaponIcon == 22 && c.icon == 0 && n == 1 && playable(me, c)) {
				// 方天画戟: the last hand card is a 杀; the prompt loads its targets
				scriptCard = c;
				openPrompt((byte) 1, (byte) 22);
			} else if (playable(me, c))
				startScript(0, -1, c, cardEffectTable[c.icon]);
			else if (weaponIcon == 20 && n > 1 && (me.healBlock <= 0 || me.skillSlot((byte) 3) >= 0)) {
				// 丈八蛇矛: two hand cards used as 杀, at a target in range
				byte[][] rows = RandomUtil.findRows(encounterTable, 0, 1, 9), steps = new byte[rows.length - 1][];
				System.arraycopy(rows, 1, steps, 0, steps.length);
				startScript(0, -1, new Avatar(new byte[] { 0, 0, 0, 0 }, cardNames[0]), steps);
			}
		}
	}

	private boolean playable(Player2 p, Avatar c) {
		switch (c.icon) {
		case 1:
		case 12:
			return false;
		case 2:
			return p.life < p.lifeCap;
		case 14:
			return !p.hasRoamingTrick();
		case 0:
			if (p.healBlock > 0 && p.skillSlot((byte) 3) < 0 && (p.equipments[0] == null || p.equipments[0].icon != 15))
				return false;
		case 3:
		case 4:
		case 5:
		case 11:
		case 13:
			markTargets(p, c.icon);
			for (int i = 0; i < players.length; i++)
				if (players[i].ready)
					return true;
			return false;
		default:
			return true;
		}
	}

	private void startScript(int kind, int skill, Avatar card, byte[][] steps) {
		loadActions(0, steps);
		chosenSeat = 0;
		scriptKind = kind;
		scriptSkill = skill;
		scriptCard = card;
		if (steps.length == 0)
			endScript();
		else {
			players[0].performAction(steps[0]);
			startStep();
		}
	}

	/**
	 * Marks the choosable seats of a choose-a-player step (op 1); its arg is 0 in the range of the
	 * first chosen player, 1 a target of the card, 2 holds a weapon, 3 hurt male, 4 hurt, 5 male.
	 */
	private void startStep() {
		if (defaultAction != 1)
			return;
		Player2 me = players[0];
		int arg = ((byte[]) actionQueue.elementAt(stepIndex))[1];
		int icon = scriptKind == 0 ? scriptCard.icon : scriptKind == 1 && RandomUtil.findRow(skillCardTable, 0, scriptSkill) != null ? RandomUtil.findRow(skillCardTable, 0, scriptSkill)[2] : scriptKind == 1 && scriptSkill == 1 ? 0 : -1;
		if (arg == 1)
			markTargets(me, icon);
		else if (arg == 2)
			markTargets(me, 11);
		for (int i = 0; i < players.length; i++) {
			Player2 p = players[i];
			if (arg == 0) {
				Player2 first = (Player2) chosenPlayers.elementAt(0);
				p.ready = !p.dead && p != first && distance(first, p) <= range(first);
			} else if (arg >= 3)
				p.ready = !p.dead && (p != me || arg == 4) && (arg == 4 || p.gender == 0) && (arg == 5 ? !p.picked : p.life < p.lifeCap);
			else if (arg == 1 && scriptKind == 2 && me.lastAction == 18)
				p.ready &= p.handCards.size() > 0;
			p.ready &= !p.picked;
		}
		cursorIndex = -1;
		moveCursor(1);
		if (cursorIndex < 0)
			endScript(false);
	}

	private void moveCursor(int d) {
		for (int i = 1; i <= players.length; i++) {
			int s = (cursorIndex + players.length + d * i) % players.length;
			if (s >= 0 && players[s].ready) {
				cursorIndex = s;
				return;
			}
		}
	}

	private void scriptKey(int key) {
		int step = defaultAction;
		if ((key & 0x10000) != 0) {
			// back: a two-player prompt variant is the next encounter row; otherwise cancel
			byte[] first = (byte[]) actionQueue.elementAt(0);
			int row = -1;
			for (int i = 0; i < encounterTable.length; i++)
				if (encounterTable[i][0][1] == first[1] && encounterTable[i].length == actionQueue.size() && first[0] == 6)
					row = i;
			if (step == 6 && row >= 0 && row + 1 < encounterTable.length && encounterTable[row + 1][0][1] == first[1]) {
				int kind = scriptKind;
				loadActions(0, encounterTable[row + 1]);
				scriptKind = kind;
				nextStep();
			} else
				endScript(false);
		} else if (step == 1) {
			if ((key & 0x1414) != 0)
				moveCursor(-1);
			else if ((key & 0x2940) != 0)
				moveCursor(1);
			else if ((key & 0xC020) != 0) {
				players[cursorIndex].picked = true;
				chosenPlayers.addElement(players[cursorIndex]);
				chosenSeat = (byte) cursorIndex;
				nextStep();
			}
		} else if (step == 6) {
			if ((key & 0xC020) != 0)
				nextStep();
		} else if (cardQueue.size() > 0) {
			if ((key & 0x1414) != 0)
				buffer[1] = (buffer[1] + cardQueue.size() - 1) % cardQueue.size();
			else if ((key & 0x2940) != 0)
				buffer[1] = (buffer[1] + 1) % cardQueue.size();
			else if ((key & 0xC020) != 0) {
				Avatar c = (Avatar) cardQueue.elementAt(buffer[1]);
				int need = ((byte[]) actionQueue.elementAt(stepIndex))[1], chosen = 0, open = 0;
				// arg 2 of a skill (仁德, 制衡) is any number of cards: fire marks, the left soft key confirms
				boolean any = scriptKind == 1 && need == 2, confirm = any && (key & 0x8000) != 0;
				if (c.dirty && !confirm)
					c.marked = !c.marked;
				for (int i = 0; i < cardQueue.size(); i++) {
					chosen += ((Avatar) cardQueue.elementAt(i)).marked ? 1 : 0;
					open += ((Avatar) cardQueue.elementAt(i)).dirty ? 1 : 0;
				}
				// otherwise arg 0 is one card, 1 and 2 two (结姻, 寒冰剑, 贯石斧, 丈八蛇矛)
				if ((any ? confirm : chosen >= Math.min(need < 1 ? 1 : 2, open)) && chosen > 0) {
					for (int i = 0; i < cardQueue.size(); i++)
						if (((Avatar) cardQueue.elementAt(i)).marked)
							candidateCards.addElement(cardQueue.elementAt(i));
					nextStep();
				}
			}
		} else
			endScript(false);
	}

	private void nextStep() {
		for (int i = 0; i < cardQueue.size(); i++)
			((Avatar) cardQueue.elementAt(i)).visible = true;
		for (int i = 0; i < players.length; i++) {
			players[i].clearSelection();
			players[i].clearDirty();
		}
		if (++stepIndex >= actionQueue.size())
			endScript();
		else {
			players[0].performAction((byte[]) actionQueue.elementAt(stepIndex));
			startStep();
		}
	}

	private void endScript() {
		endScript(true);
	}

	/**
	 * The script is over: done pushes what it chose, else it is cancelled.
	 */
	private void endScript(boolean done) {
		Player2 me = players[0];
		scriptActive = false;
		defaultAction = 0;
		cardQueue.removeAllElements();
		for (int i = 0; i < players.length; i++) {
			players[i].picked = false;
			players[i].clearSelection();
			players[i].clearDirty();
		}
		Vector targets = new Vector();
		RandomUtil.appendAll(targets, chosenPlayers);
		Action top = commandStack.size() > 0 ? (Action) commandStack.elementAt(currentIndex) : null;
		if (scriptKind == 2) {
			if (me.lastAction == 18) {
				// 突袭: take one hand card of each chosen player
				if (done) {
					pushCommand(68, 0, null, candidateCards);
					setPhase((byte) 1);
				} else
					me.drawCardsAnimated(2);
				me.setPhase((byte) 3);
			} else if (top != null && top.type == 32) {
				// 遗计: the chosen cards go to the chosen player, the rest to seat 0
				for (int i = 0; i < savedCards.size(); i++) {
					Avatar c = (Avatar) savedCards.elementAt(i);
					(done && targets.size() > 0 && candidateCards.contains(c) ? (Player2) targets.elementAt(0) : me).addCard(c);
				}
				savedCards.removeAllElements();
				finish(top);
			} else if (top != null && top.type == 33) {
				if (done && candidateCards.size() > 0) {
					targetCard = (Avatar) candidateCards.elementAt(0);
					setPhase((byte) 1);
				} else
					finish(top);
			} else if (me.actionType == 9) {
				// 丈八蛇矛 answering 杀 (respond)
				for (int i = 0; done && i < candidateCards.size(); i++)
					me.removeCard(shownCard = (Avatar) candidateCards.elementAt(i));
				askAnswer = done ? 1 : 0;
			} else if (top != null && top.type == 0) {
				// 寒冰剑 (3) drops the chosen cards of the target instead of the damage, 贯石斧 (5)
				// seat 0's own so that the dodged 杀 hits
				for (int i = 0; done && i < candidateCards.size(); i++)
					(me.actionType == 3 ? (Player2) top.actors.elementAt(0) : me).removeCard((Avatar) candidateCards.elementAt(i));
				top.step = done == (me.actionType == 3) ? 5 : 4;
			}
			me.lastAction = -1;
			return;
		}
		if (!done)
			return;
		Vector cards = new Vector();
		int type = scriptKind == 0 ? scriptCard.icon : 50 + scriptSkill;
		byte[] map = scriptKind == 1 ? RandomUtil.findRow(skillCardTable, 0, scriptSkill) : null;
		if (scriptKind == 0 && me.handCards.contains(scriptCard))
			cards.addElement(scriptCard);
		else if (map != null && map[2] >= 0 && candidateCards.size() > 0) {
			type = map[2];
			cards.addElement(candidateCards.elementAt(0));
		} else
			RandomUtil.appendAll(cards, candidateCards);
		for (int i = 0; i < cards.size(); i++)
			take(me, (Avatar) cards.elementAt(i));
		me.lastAction = (byte) scriptSkill;
		Action o = pushPlay(type, me, cards, targets);
		for (int i = 0; i < candidateCards.size(); i++)
			if (!cards.contains(candidateCards.elementAt(i)))
				o.sourceCards.addElement(candidateCards.elementAt(i));
		if (type >= 50)
			setMessage(0, skillName(scriptSkill));
		Player2.lastTick = GameCanvas.frameCounter2;
		setActionType((byte) 2);
	}

	// ---- 观星 ----

	public void showTopCards(int n) {
		cardQueue.removeAllElements();
		for (int i = 0; i < n; i++)
			cardQueue.addElement(deck.elementAt(i));
		buffer[1] = 0;
	}

	/**
	 * Left and right pick a card, fire sends it to the bottom of the deck or back on top, the
	 * left soft key puts the cards back and ends the arrangement.
	 */
	public void onResponseKey(int key) {
		int n = cardQueue.size();
		if ((key & 0x1414) != 0)
			buffer[1] = (buffer[1] + n - 1) % n;
		else if ((key & 0x2940) != 0)
			buffer[1] = (buffer[1] + 1) % n;
		else if ((key & 0x4020) != 0) {
			Avatar c = (Avatar) cardQueue.elementAt(buffer[1]);
			c.dirty = !c.dirty;
		} else if ((key & 0x8000) != 0) {
			for (int i = n - 1; i >= 0; i--) {
				Avatar c = (Avatar) cardQueue.elementAt(i);
				deck.removeElement(c);
				if (c.dirty)
					deck.addElement(c);
				else
					deck.insertElementAt(c, 0);
				c.dirty = false;
			}
			cardQueue.removeAllElements();
			players[0].inResponse = false;
			players[0].setPhase((byte) 1);
		}
		if (key != 0)
			GameCanvas.clearKeys();
	}

	// ---- the lesson (教学关卡) ----

	/**
	 * The lesson's table: 刘备 主公, 关羽 忠臣, 张飞 内奸 and 赵云 反贼 (hero, role and seat alike)
	 * with the hands of lessonHands (-n is a card of icon n, so the four 无懈可击 leave the deck), a
	 * 闪 more for seat 0 and 张飞 at 1 life. 赵云 opens with a 杀 at seat 0.
	 */
	private void startLesson() {
		for (int i = 0; i < players.length; i++)
			RandomUtil.appendAll(deck, players[i].handCards);
		for (int i = 0; i < players.length; i++) {
			players[i] = newPlayer(i, i, i);
			for (int k = 0; k < lessonHands[i].length; k++)
				players[i].takeCardFromDeck(Math.abs(lessonHands[i][k]));
		}
		players[0].takeCardFromDeck(1);
		players[2].life = 1;
		Vector cards = new Vector(), targets = new Vector();
		cards.addElement(shownCard = takeIcon(0));
		targets.addElement(players[0]);
		pushPlay(0, players[3], cards, targets);
		setPhase((byte) 1);
		activeIndex = 0;
		players[0].setPhase((byte) 0);
		lesson = 0;
		talk();
	}

	private static Avatar takeIcon(int icon) {
		int i = 0;
		while (((Avatar) deck.elementAt(i)).icon != icon)
			i++;
		Avatar c = (Avatar) deck.elementAt(i);
		deck.removeElementAt(i);
		return c;
	}

	/**
	 * Opens the dialog box on the talk rows from lesson on; fire pages through them.
	 */
	private static void talk() {
		int n = 0;
		while (lesson + n < lessonSteps.length && lessonSteps[lesson + n][3] < 0)
			n++;
		String[] lines = new String[n];
		for (int i = 0; i < n; i++)
			lines[i] = TextUtils.getText(88 + lesson + i, 0);
		GameCanvas.showDialog(lines, true);
	}

	/**
	 * The lesson's steps are the lessonSteps rows, each with the text 88 + row (none for the rows
	 * the box hides at -100). A row with a negative fourth value is talk; the others wait for the
	 * player, take only the keys of the step (fire only on the card or the seat the text names)
	 * and lead to the next talk when done. -1 holds the battle while the box is open.
	 */
	private int lessonKeys(int keys) {
		if (GameCanvas.dialogActive)
			return -1;
		if (lessonSteps[lesson][3] < 0) {
			// the talk is over: the step it leads to, or the end of the lesson
			while (lesson < lessonSteps.length && lessonSteps[lesson][3] < 0)
				lesson++;
			if (lesson < lessonSteps.length) {
				GameCanvas.showDialog(new String[] { TextUtils.getText(88 + lesson, 0) }, false);
				return -1;
			}
			hardMode = true;
			active = false;
			GameCanvas.unlockAchievement(0);
			GameMidlet.canvas.saveState();
			GameMidlet.canvas.enterState(3);
			GameCanvas.setState(16);
			return -1;
		}
		Player2 me = players[0];
		boolean idle = !scriptActive && !promptOpen && ask < 0 && battlePhase == 0 && actionType == 0 && commandStack.size() == 0;
		int icon = -1, seat = -1, allowedKeys = 0x1414 | 0x2940 | 0x4020;
		boolean done;
		switch (lesson) {
		case 21:
			// 闪 at the prompt
			allowedKeys = 0xC020;
			done = idle;
			break;
		case 23:
			// the draw
			allowedKeys = 0x4020;
			done = idle && me.phase == 3;
			break;
		case 27:
			icon = 18;
			done = idle && me.equipments[0] != null;
			break;
		case 29:
			icon = 4;
			done = scriptActive;
			break;
		case 31:
			seat = 2;
			done = scriptActive && defaultAction != 1;
			break;
		case 35:
			// one of 张飞's cards
			done = idle;
			break;
		case 37:
			icon = 24;
			done = idle && me.equipments[1] != null;
			break;
		case 40:
			icon = 27;
			done = idle && me.equipments[3] != null;
			break;
		case 42:
			icon = 0;
			done = scriptActive;
			break;
		case 44:
			seat = 2;
			done = idle && players[2].dead;
			break;
		case 46:
			icon = 21;
			done = idle && me.equipments[0].icon == 21;
			break;
		case 48:
			// the left soft key ends the play phase, then fire or it again confirms
			allowedKeys = promptOpen ? 0xC020 : 0x8000;
			done = me.phase == 4;
			break;
		default:
			// the discard, after which the turn passes on
			done = activeIndex != 0;
			break;
		}
		if (done) {
			lesson++;
			talk();
			return -1;
		}
		Avatar c = buffer[0] < me.handCards.size() ? (Avatar) me.handCards.elementAt(buffer[0]) : null;
		if (scriptActive ? defaultAction == 1 && cursorIndex != seat : icon >= 0 && (c == null || c.icon != icon))
			allowedKeys &= ~0xC020;
		// back (the pause menu) and * (the player view) while nothing waits for an answer
		return keys & (scriptActive || promptOpen || ask >= 0 ? allowedKeys : allowedKeys | 0x50000);
	}

	/**
	 * The lesson's box at the row's height with two lines of its text, and a frame round what the
	 * row points at.
	 */
	private static void paintLesson(Graphics g) {
		int[] row = lessonSteps[lesson + GameCanvas.dialogIndex];
		g.setColor(0xFF0000);
		g.drawRect(row[1], row[2], row[6], row[7]);
		g.setColor(0x000040);
		g.fillRect(0, row[0], GameCanvas.screenWidth, 2 * GameCanvas.lineHeight + 8);
		g.setColor(0xFFFFFF);
		for (int i = GameCanvas.dialogTopLine; i < GameCanvas.dialogTopLine + 2 && i < GameCanvas.dialogWrapped.length; i++)
			g.drawString(GameCanvas.dialogWrapped[i], 10, row[0] + 4 + (i - GameCanvas.dialogTopLine) * GameCanvas.lineHeight, 20);
	}

	/**
	 * Seat 0's keys in the lesson, the wrong ones already dropped: the turn runs as in a free game,
	 * except that the draw waits for its key.
	 */
	public void onKeyPressed(int key) {
		if (key == 0 && players[0].phase == 2)
			return;
		active = false;
		players[0].handleKeyInput(key);
		active = true;
	}

	public static void listCards(int op, int seat) {
		Player2 p = players[seat];
		cardQueue.removeAllElements();
		if (op == 9) {
			RandomUtil.appendAll(cardQueue, savedCards);
			return;
		}
		if (op != 8)
			RandomUtil.appendAll(cardQueue, p.handCards);
		for (int i = op == 8 ? 2 : 0; op != 2 && i < p.equipments.length; i++)
			if (p.equipments[i] != null)
				cardQueue.addElement(p.equipments[i]);
		for (int i = 0; op == 4 && i < p.pendingCards.length; i++)
			if (p.pendingCards[i] != null)
				cardQueue.addElement(p.pendingCards[i]);
	}

	/**
	 * Flags the row: visible unless it is another player's hand card, dirty (choosable) unless a
	 * converting skill wants another colour of seat 0's own card (2 red, 24 black, 29 diamonds) or
	 * it is the weapon whose prompt (贯石斧) asks for two other cards.
	 */
	public void updateFlags(int action, Vector cards, int seat) {
		for (int i = 0; i < cards.size(); i++) {
			Avatar c = (Avatar) cards.elementAt(i);
			c.visible = seat == 0 || !players[seat].handCards.contains(c);
			c.marked = false;
			c.dirty = seat != 0 || (scriptKind != 1 || (scriptSkill != 2 || c.suit % 2 == 1) && (scriptSkill != 24 || c.suit % 2 == 0) && (scriptSkill != 29 || c.suit == 3)) && (scriptKind != 2 || c != players[0].equipments[0]);
		}
	}

	// ---- static helpers called by Player2 ----

	public static void setMessage(int seat, String text) {
		messages[seat] = text;
		messageTicks[seat] = GameCanvas.frameCounter2;
	}

	public static void openPrompt(byte side, byte sub) {
		promptKind = side;
		promptId = sub;
		promptOpen = true;
	}

	public static void closePrompt() {
		promptKind = 0;
		promptId = 0;
		promptOpen = false;
	}

	public static void setPhase(byte p) {
		if (battlePhase == 6 && p != 6) {
			resumePhase = p;
			return;
		}
		if (p == 6)
			resumePhase = battlePhase;
		else if (p == 2)
			nullPassed = -1;
		else if (p == 5)
			showTick = GameCanvas.frameCounter2;
		battlePhase = p;
	}

	public static void setActionType(byte s) {
		actionType = s;
	}

	public static void setBattleMode(byte m) {
		moveMode = m;
	}

	public static void addToDiscard(Avatar c) {
		c.marked = c.dirty = false;
		c.visible = true;
		if (!usedPile.contains(c))
			usedPile.addElement(c);
	}

	private static int range(Player2 p) {
		return p.equipments[0] == null ? 1 : RandomUtil.findRow(weaponRanges, 0, p.equipments[0].icon)[1];
	}

	/**
	 * Seats between the two counting only living players, the shorter way round; +1 horse on to,
	 * -1 horse or 马术 on from; at least 1.
	 */
	public static int distance(Player2 from, Player2 to) {
		int cw = 0, ccw = 0, n = players.length;
		for (int s = from.seat; s != to.seat; s = (s + 1) % n)
			cw += players[(s + 1) % n].dead && (s + 1) % n != to.seat ? 0 : 1;
		for (int s = from.seat; s != to.seat; s = (s + n - 1) % n)
			ccw += players[(s + n - 1) % n].dead && (s + n - 1) % n != to.seat ? 0 : 1;
		int d = Math.min(cw, ccw);
		if (to.equipments[2] != null)
			d++;
		if (from.equipments[3] != null)
			d--;
		if (from.skillSlot((byte) 5) >= 0)
			d--;
		return d < 1 ? 1 : d;
	}

	/**
	 * Sets ready on the legal targets of card icon (-1: any other living player).
	 */
	public static void markTargets(Player2 user, int icon) {
		for (int i = 0; i < players.length; i++) {
			Player2 p = players[i];
			boolean ok = !p.dead && p != user;
			switch (icon) {
			case 0:
				ok &= distance(user, p) <= range(user);
			case 3:
				ok &= p.skillSlot((byte) 8) < 0 || p.handCards.size() > 0;
				break;
			case 5:
				ok &= distance(user, p) <= (user.skillSlot((byte) 10) >= 0 ? 10 : 1) && p.skillSlot((byte) 31) < 0;
			case 4:
				ok &= p.handCards.size() > 0 || p.hasAnyEquipment() || p.hasAnyPending();
				break;
			case 11:
				ok &= p.equipments[0] != null;
				break;
			case 13:
				ok &= p.skillSlot((byte) 31) < 0 && !p.hasOtherTrick();
				break;
			default:
				break;
			}
			p.ready = ok;
		}
	}

	private static String skillName(int s) {
		if (s < skillNames.length)
			return skillNames[s];
		String t = TextUtils.getText(9 + s, 0);
		return t.indexOf('：') > 0 ? t.substring(0, t.indexOf('：')) : t;
	}

	// ---- drawing ----

	private static void drawCard(Graphics g, Avatar c, int x, int y, boolean face, int color) {
		g.setColor(color);
		g.fillRect(x, y, 22, 30);
		g.setColor(0);
		g.drawRect(x, y, 22, 30);
		if (face) {
			g.setColor(c.suit % 2 == 1 ? 0xC00000 : 0);
			g.drawString(c.name.substring(0, 1), x + 2, y + 2, 20);
			g.drawString(String.valueOf(c.rank), x + 2, y + 15, 20);
		}
	}

	public static void drawHand(Graphics g, Vector cards, int x, int y, int width) {
		g.setFont(RandomUtil.font);
		int n = cards.size();
		int step = n > 1 ? Math.min(24, (width - 24) / (n - 1)) : 24;
		boolean mine = activeIndex == 0 && !scriptActive && (players[0].phase == 3 || players[0].phase == 4);
		for (int i = 0; i < n; i++) {
			Avatar c = (Avatar) cards.elementAt(i);
			boolean at = mine && i == buffer[0];
			drawCard(g, c, x + i * step, y - (c.marked ? 8 : 0) - (at ? 4 : 0), true, at ? 0xFFFF80 : 0xFFFFFF);
		}
		if (mine && buffer[0] < n) {
			g.setColor(0xFFFF00);
			g.drawString(((Avatar) cards.elementAt(buffer[0])).name, x, y - 14, 36);
		}
	}

	public static void drawPlayerRow(Graphics g, Vector cards, int x, int y, int width, int selected) {
		g.setFont(RandomUtil.font);
		int n = cards.size();
		int step = n > 1 ? Math.min(26, (width - 24) / (n - 1)) : 26;
		for (int i = 0; i < n; i++) {
			Avatar c = (Avatar) cards.elementAt(i);
			drawCard(g, c, x + i * step, y - (c.marked ? 6 : 0), c.visible, i == selected ? 0xFFFF80 : c.dirty ? 0xFFFFFF : 0xA0A0A0);
			if (c.dirty && c.marked == false && scriptActive == false) {
				g.setColor(0xFF0000);
				g.drawString("底", x + i * step + 11, y + 31, 17);
			}
		}
		if (selected < n && ((Avatar) cards.elementAt(selected)).visible) {
			g.setColor(0xFFFF00);
			g.drawString(((Avatar) cards.elementAt(selected)).name, x, y + 34, 20);
		}
	}

	public void paintResponse(Graphics g) {
		g.setColor(0x303030);
		g.fillRect(0, Player2.boardTop, GameCanvas.screenWidth, 70);
		drawPlayerRow(g, cardQueue, 10, Player2.boardTop + 15, GameCanvas.screenWidth - 20, buffer[1]);
		g.setColor(0xFFFFFF);
		g.drawString("观星：5键放牌堆底/顶，左软键确定", GameCanvas.screenWidth >> 1, Player2.boardTop + 2, 17);
	}

	private static void drawPanel(Graphics g, String text, String left, String right) {
		int h = GameCanvas.screenHeight;
		g.setColor(0x202040);
		g.fillRect(0, h - 102, GameCanvas.screenWidth, 102);
		g.setColor(0xFFFF00);
		String[] lines = TextUtils.splitLines(text, GameCanvas.screenWidth - 20);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], GameCanvas.screenWidth >> 1, h - 92 + i * GameCanvas.lineHeight, 17);
		g.setColor(0xFFFFFF);
		if (left != null)
			g.drawString(left, 2, h - 2, 36);
		if (right != null)
			g.drawString(right, GameCanvas.screenWidth - 2, h - 2, 40);
	}

	public void drawScreen(Graphics g) {
		int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
		g.setColor(0x204020);
		g.fillRect(0, 0, w, h);
		if (players[0] == null)
			return;
		g.setFont(RandomUtil.font);
		for (int i = 1; i < players.length; i++)
			players[i].paintAI(g);
		// seat labels: name, life, and the role when it is known
		for (int i = 0; i < players.length; i++) {
			Player2 p = players[i];
			int x = Player2.panelPositions[i][0], y = Player2.panelPositions[i][1];
			// the target cursor's art is blank, so the seat it points at is drawn in cyan
			g.setColor(defaultAction == 1 && i == cursorIndex ? 0x00FFFF : i == activeIndex ? 0xFFFF00 : 0xFFFFFF);
			String role = i == 0 || p.role == 0 || p.dead || (columnIndex & 1 << 16) != 0 ? roleNames[p.role] : "?";
			g.drawString(new StringBuffer().append(p.name).append(' ').append(role).toString(), x, y, 20);
			g.drawString(new StringBuffer().append(p.dead ? "阵亡" : "").append(p.life).append('/').append(p.lifeCap).append(i == 0 ? "" : " 手" + p.handCards.size()).toString(), x, y + 14, 20);
		}
		if (shownCard != null)
			drawCard(g, shownCard, (w >> 1) - 11, (h >> 1) - 15, true, 0xFFFFFF);
		if (players[0].phase == 10) {
			animations[2].setAction(players[0].savedPhase);
			animations[2].draw(g);
		}
		players[0].paint(g);
		if (activeIndex != 0 && players[activeIndex].phase == 3 && actionType == 3 && commandStack.size() > 0) {
			isEnemyTurn = true;
			Player2.paintActionEffect(g, (Action) commandStack.elementAt(currentIndex));
		}
		if (Player2.animating || Player2.healing) {
			int a = Player2.animating ? 3 : 2, s = Player2.animating ? Player2.animSeat : Player2.healSeat;
			animations[5].setAction(a);
			animations[5].setFrame(Player2.frameCounter % animations[5].sprite.getCount(a));
			animations[5].drawFrame(g, a, Player2.seatPositions[s][0], Player2.seatPositions[s][1]);
			g.setColor(Player2.animating ? 0xFF0000 : 0x00FF00);
			g.drawString(Player2.animating ? "-" + Player2.animAmount : "+" + Player2.healAmount, Player2.seatPositions[s][0], Player2.seatPositions[s][1], 33);
			Player2.frameCounter++;
		}
		for (int i = 0; i < messages.length; i++) {
			if (messages[i] != null && GameCanvas.frameCounter2 - messageTicks[i] < 30) {
				g.setColor(0xFFFF00);
				g.drawString(messages[i], Player2.seatPositions[i][0], Player2.seatPositions[i][1] - 16, 17);
			}
		}
		Player2 me = players[0];
		if (resultText != null)
			drawPanel(g, resultText, "确定", null);
		else if (ask >= 0)
			drawPanel(g, battlePhase == 6 ? players[dyingSeat].name + "濒死，" + promptTexts[2] : promptTexts[ask == 12 ? 3 : ask], "确定", "取消");
		else if (promptOpen)
			drawPanel(g, promptKind == 2 ? "是否结束出牌阶段？" : new StringBuffer().append("是否发动").append(promptKind == 1 ? cardNames[promptId] : skillName(promptId)).append("？").toString(), "确定", "取消");
		else if (scriptActive) {
			g.setColor(0xFFFFFF);
			g.drawString(defaultAction == 1 ? "选择目标" : defaultAction == 6 ? "" : "选择牌", 2, h - 2, 36);
			g.drawString("取消", w - 2, h - 2, 40);
		} else if (activeIndex == 0 && me.phase == 3) {
			g.setColor(0xFFFFFF);
			g.drawString("结束", 2, h - 2, 36);
			g.drawString("菜单", w - 2, h - 2, 40);
		} else if (activeIndex == 0 && me.phase == 4 && me.handCards.size() > me.life) {
			g.setColor(0xFFFFFF);
			g.drawString(new StringBuffer().append("弃").append(me.handCards.size() - me.life).append("张牌").toString(), 2, h - 2, 36);
		}
		if (GameCanvas.screenId == 15) {
			// the player inspector: the seat, the slot under the cursor and its text
			Player2 p = players[GameCanvas.inspectedSeat];
			int slot = GameCanvas.cursorIndex;
			Avatar c = slot < 2 ? null : slot < 4 ? p.pendingCards[slot - 2] : slot < 6 ? p.equipments[slot - 4] : p.equipments[2] != null ? p.equipments[2] : p.equipments[3];
			// the texts begin with the name; ^ breaks a card's text as in the card encyclopedia
			String text = slot < 2 ? (p.factions[slot] < 0 ? "" : TextUtils.getText(9 + p.factions[slot], 0)) : c == null ? "" : TextUtils.getText(59 + c.icon, 0).replace('^', '\n');
			g.setColor(0x000000);
			g.fillRect(0, 40, w, h - 80);
			g.setColor(0xFFFFFF);
			g.drawString(new StringBuffer().append(p.name).append("  ").append(GameCanvas.inspectedSeat == 0 || p.role == 0 || p.dead || (columnIndex & 1 << 16) != 0 ? roleNames[p.role] : "").append("  体力").append(p.life).append('/').append(p.lifeCap).toString(), 4, 44, 20);
			g.drawString("栏位 " + (slot + 1) + "/7", 4, 44 + GameCanvas.lineHeight, 20);
			String[] lines = TextUtils.splitLines(text, w - 8);
			for (int i = 0; i < lines.length; i++)
				g.drawString(lines[i], 4, 44 + (i + 2) * GameCanvas.lineHeight, 20);
			g.drawString("返回", w - 2, h - 2, 40);
		}
		if (active)
			paintLesson(g);
	}
}
