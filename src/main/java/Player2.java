/*
 * Holds one seat at the card table, with its life, hand, equipment, pending cards, skills and
 * relation weights, and steps that seat through turn phases 0 to 5. Seat 0 advances on key input
 * through handleKeyInput and handleSoftKey, while computer seats advance through playAiTurn; both
 * read and write shared statics in BattleScreen such as deck, commandStack with currentIndex,
 * actionType, lastAction, chosenPlayers and aiCards. Many steps push a command onto
 * BattleScreen.commandStack and then wait on timers measured from lastTick, or on turnEnding,
 * which the static effect painters set once their animation finishes. Computer choices come from
 * planAiPlay, pickCardsToDrop and pickNullifyCard, guided by the weighted role rows in
 * enemyRelations and friendRelations. shiftRates and updateRatesDead reshape those rows as turns
 * pass and players die.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 extends GameData {
	/**
	 * phase 6 is the idle value that a player returns to when its turn ends, and phases 0 to 5 are
	 * the turn steps shown by buttons[4]. savedPhase keeps the phase that seat 0 asked for while
	 * it is parked in phase 10.
	 */
	public byte seat, phase = 6, savedPhase;
	/**
	 * Both values start from others[1]. gainHealth clamps life at lifeCap, and loseHealth lets it
	 * fall to zero or below, which starts the death handling.
	 */
	public byte life, lifeCap;
	public byte position, gender;
	/**
	 * lastAction records which prompt or skill started the current step (for example 14, 15, 18,
	 * 33, 36 or 38), and -1 means none. actionType selects the board text in paintOperationPanel
	 * case 6. lastSkillChecked is written only by skillSlot when it finds a match.
	 */
	public byte lastAction = -1, actionType = -1, lastSkillChecked;
	/**
	 * These per-turn counters are cleared in resetTurnState. planAiPlay tries skills 22, 33, 36
	 * and 38 only while the matching counter is at most zero.
	 */
	public byte skill22Used, skill36Used, skill33Used, skill38Used, cardsGiven;
	/**
	 * A positive value disables three things: the skill 25 discard skip, the skill 44 heal in
	 * phase 5, and computer icon 0 plays. The last is lifted by a worn icon 15 weapon or by skill
	 * 3.
	 */
	public byte healBlock;
	public byte role, kingdom;
	/**
	 * dead stops all input and computer steps for this seat. picked is read by
	 * collectFlippedPlayers, and ready is read after BattleScreen.markTargets as "can be
	 * targeted". skipPlayPhase, set by a judged pending card, makes the next phase 3 jump straight
	 * to phase 4 once.
	 */
	public boolean dead, picked, locked, ready, skipPlayPhase;
	/**
	 * extraDamage is set when skill 19 draws one card instead of two, and it stays set until
	 * resetTurnState. inResponse sends seat 0's later keys in phase 0 or 2 to BattleScreen instead
	 * of reopening the skill prompt.
	 */
	public boolean extraDamage, inResponse;
	/**
	 * These are the two skill ids from others[3] and others[4]. A negative id marks an empty slot,
	 * and skillSlot matches against these values.
	 */
	public int[] factions = new int[2];

	public Image avatar;
	public String name;
	/**
	 * The indexes match factions. An entry stays null when its skill id is negative.
	 */
	public Image[] skillIcons = new Image[2];

	/**
	 * Two delayed-trick slots. addPendingCard puts the newest card in slot 0 and moves the older
	 * card to slot 1, and the phase 1 scan judges slot 0 first.
	 */
	public Avatar[] pendingCards = new Avatar[2];
	/**
	 * Four equipment slots. Slot 0 is the one read for attack range (weaponRanges) and for icon
	 * 15, 16 and 20 effects, and icons are drawn as buttons[10] frame icon - 15.
	 */
	public Avatar[] equipments = new Avatar[4];
	/**
	 * The order of the hand matters: findHandCard returns the first match, and the pickCardsToDrop
	 * fallback takes element 0.
	 */
	public Vector handCards = new Vector(10, 1);
	/**
	 * Cards chosen in discard phase 4. They are painted flying to the table centre and then
	 * cleared.
	 */
	public Vector discards = new Vector();

	/**
	 * Cards set aside by the repeating skill 21 reveal in phase 0. resetTurnState empties the
	 * list.
	 */
	public Vector keptJudgeCards = new Vector(10, 1);
	/**
	 * Each row is a {role, weight, step} byte[]. rollTarget treats the weights as percentages,
	 * while isEnemy and isFriend only check whether a role is listed.
	 */
	public Vector enemyRelations, friendRelations;
	public byte tempCounter;
	/**
	 * Shake offsets for each seat, indexed by seat. paintActionEffect writes them, and paintAI
	 * adds them to the portrait position.
	 */
	public static byte[] offsetX = { 0, 0, 0, 0 }, offsetY = { 0, 0, 0, 0 };
	/**
	 * loseHealth publishes the damage animation state in these fields and then waits in a loop.
	 * The wait ends only once frameCounter is advanced during the refresh painting.
	 */
	public static boolean animating = false;
	public static byte animSeat, animHealth, animAmount;
	/**
	 * gainHealth does the same for the heal animation, waiting on sprite action 2.
	 */
	public static boolean healing = false;
	public static byte healSeat, healHealth, healAmount;
	/**
	 * Counts the turns in which a skill 25 computer ended play without an icon 15 weapon. Below 5,
	 * planAiPlay holds back icons 0 and 3; once a card is played with a count of 5 or more, the
	 * count resets to 0.
	 */
	public int stallCount = 0;
	/**
	 * A frame stamp from GameCanvas.frameCounter2. Card flights last 20 frames after it, and the
	 * result step waits up to 38 frames after it.
	 */
	public static int lastTick;
	/**
	 * The effect painters set this when their animation has finished. The result step of phase 3
	 * then stops waiting for its 38 frames and clears the flag.
	 */
	public static boolean turnEnding;
	/**
	 * The frameCounter limit for the static image 63 effects (types 2 and 28).
	 */
	public static int maxTicks;
	static {
		maxTicks = 30;
	}

	/**
	 * Each row is {mode, icons...}. Mode 0 drops a random listed icon found in hand, mode 1 drops
	 * the first listed icon found, and mode 2 drops a second copy of a listed icon.
	 * pickCardsToDrop rewrites rows 0, 1 and 3 to 7 on every call, so only rows 2 and 8 to 10 keep
	 * these initial values.
	 */
	public static byte[][] discardOrderTable = { new byte[] { 1, 26, 27 }, new byte[] { 1, 22, 17, 23, 19, 18, 16, 21, 20, 15 }, new byte[] { 2, 0, 1, 11, 14, 8, 10 }, new byte[] { 0, 11, 14, 8, 10 }, new byte[] { 0, 7, 6, 3 }, new byte[] { 0, 5, 4, 13, 9 }, new byte[] { 1, 25, 24 }, new byte[] { 1, 0 }, new byte[] { 1, 12 }, new byte[] { 1, 1 }, new byte[] { 1, 2 } };

	/**
	 * Animation anchors for seats 0 to 3 at the bottom, right, top and left edges, with index 4 at
	 * the screen centre. They are computed once from the screen size when the class loads.
	 */
	public static int[][] seatPositions = { { GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 20 }, { GameCanvas.screenWidth - 20, GameCanvas.screenHeight >> 1 }, { GameCanvas.screenWidth >> 1, 20 }, { 20, GameCanvas.screenHeight >> 1 }, { GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1 } };
	/**
	 * A frame counter shared by all effect animations. loseHealth and gainHealth reset it, and the
	 * result step of phase 3 resets it.
	 */
	public static byte frameCounter = 0;

	/**
	 * The top-left corner of each seat's panel, in the same seat order as seatPositions.
	 */
	public static int[][] panelPositions = { { 4, GameCanvas.screenHeight - 40 }, { 2 * GameCanvas.screenWidth / 3, GameCanvas.screenHeight / 2 - 24 }, { GameCanvas.screenWidth / 2 - 30, 1 }, { 4, GameCanvas.screenHeight / 2 - 24 } };

	/**
	 * The y position of the operation board that paintOperationPanel draws for actions 2, 3, 4, 6,
	 * 8 and 9.
	 */
	public static int boardTop = GameCanvas.screenHeight - 102;
	public static int handTop = GameCanvas.screenHeight - 70;
	/**
	 * Each row is {chance out of 100, mode, icons...}. planAiPlay enters a row when nextInt(100)
	 * falls below its chance. Mode 1 plays the first listed icon that passes, and mode 0 picks at
	 * random among every listed icon that passes. Row 1 is replaced on each planAiPlay call, and
	 * isWorthPlaying reads its order as the weapon ranking.
	 */
	public static byte[][] cardPriorityTable = { { 100, 0, 2 }, { 100, 1, 23, 17, 22, 22, 19, 16, 18, 20, 21, 15 }, { 100, 1, 24, 25, 26, 27 }, { 100, 0, 5, 4, 13, 9 }, { 100, 0, 7, 6 }, { 100, 1, 10, 3 }, { 100, 1, 0 }, { 40, 1, 14, 8 }, { 100, 0, 11 } };

	/**
	 * others is {gender, life and life cap, kingdom, skill slot 0, skill slot 1}. A negative
	 * skill leaves that slot without an icon. Errors are appended to RandomUtil.errorLog instead
	 * of being thrown.
	 */
	public Player2(int role, int position, byte seat, byte[] others, String name) {
		try {
			this.role = (byte) role;
			this.position = (byte) position;
			this.name = name;
			// Picks the avatar image index. Positions inside the hero and hidden-hero ranges keep
			// their value, and positions in the general range are rebased to start at 0. For
			// example, with h heroes and k hidden heroes, position h + k + 2 gives image 65 + 2.
			int i = position;
			if (position < Player2.heroTable.length + Player2.hiddenHeroTable.length)
				i = position;
			else if (i < Player2.heroTable.length + Player2.hiddenHeroTable.length + Player2.generalTable.length)
				i = position - Player2.heroTable.length - Player2.hiddenHeroTable.length;
			avatar = GameCanvas.loadImageFile(ImagePaths.imagePaths[65 + i]);
			this.seat = seat;
			// Life and its cap both start at others[1], so every player begins at full health.
			life = lifeCap = others[1];
			gender = others[0];
			kingdom = others[2];
			factions[0] = others[3];
			factions[1] = others[4];
			for (int k = 0; k < factions.length; k++) {
				if (this.factions[k] >= 0) {
					// The skill icon image for skill id s is imagePaths[6 + s].
					skillIcons[k] = GameCanvas.loadImageFile(ImagePaths.imagePaths[6 + factions[k]]);
				}
			}
			// The vectors start with capacity 4 and grow by 1. They are then filled with the table
			// rows for this role.
			enemyRelations = new Vector(4, 1);
			friendRelations = new Vector(4, 1);
			int n = 0;
			// Each relation row is a byte[] of {role, weight, step}. The rows are added by
			// reference, not copied. shiftRates and updateRatesDead therefore change them inside
			// enemyRelationTable too, and for every player built with the same role.
			while (n < enemyRelationTable[role].length) {
				enemyRelations.addElement(enemyRelationTable[role][n]);
				n++;
			}
			n = 0;
			while (n < friendRelationTable[role].length) {
				friendRelations.addElement(friendRelationTable[role][n]);
				n++;
			}
		} catch (Exception exception) {
			// The exception text is appended to errorLog, and construction stops at the failing
			// step. Fields set after that point keep their defaults, for example null relation
			// vectors.
			RandomUtil.errorLog = new StringBuffer().append(RandomUtil.errorLog).append(exception.toString()).toString();
		}
	}

	public final void setPhase(byte i) {
		phase = i;
		// The side effects run as soon as the phase is requested, even when seat 0 is deferred
		// below. Phase 1 clears the per-turn state, and phase 4 has BattleScreen reset the round
		// for this player.
		switch (phase) {
		case 1:
			resetTurnState();
			break;
		case 4:
			BattleScreen.getInstance().resetRound(this);
			break;
		default:
			break;
		}
		// A phase 0 to 5 request for seat 0 is parked: the seat shows phase 10 while animations[2]
		// plays, and handleKeyInput then restores savedPhase directly. Example: setPhase(3) on
		// seat 0 leaves phase 10 with savedPhase 3.
		if (seat == 0 && i <= 5) {
			phase = 10;
			savedPhase = i;
		}
	}

	/**
	 * Clears the per-turn cooldowns, the selection and BattleScreen.trickTargetSeat at the start of phase 1.
	 */
	private void resetTurnState() {
		healBlock = 0;
		skill22Used = 0;
		skill36Used = 0;
		skill33Used = 0;
		skill38Used = 0;
		cardsGiven = 0;
		extraDamage = false;
		keptJudgeCards.removeAllElements();
		tempCounter = 0;
		BattleScreen.trickTargetSeat = -1;
	}

	/**
	 * For default actions 2, 3, 4, 8 and 9, the target seat comes from the current command. It is
	 * the target for types 35 and 38, and seat 0 for 32, 37 and 41. Otherwise it is seat 0 after
	 * last action 30, or chosenSeat.
	 */
	public final void performAction(byte[] action) {
		// action[0] becomes BattleScreen.defaultAction, which paintOperationPanel and the key
		// handlers switch on, and the shared buffer is zeroed. Only defaults 2, 3, 4, 8 and 9 go
		// on to build a card list.
		BattleScreen.defaultAction = action[0];
		RandomUtil.fill(BattleScreen.buffer, 0);
		if (BattleScreen.defaultAction == 8 || BattleScreen.defaultAction == 9 || BattleScreen.defaultAction == 2 || BattleScreen.defaultAction == 3 || BattleScreen.defaultAction == 4) {
			byte targetSeat = BattleScreen.chosenSeat;
			// With an empty command stack the target stays BattleScreen.chosenSeat.
			if (BattleScreen.commandStack.size() > 0) {
				Action o = (Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex);
				switch (o.type) {
				case 35:
					targetSeat = o.target.seat;
					break;
				case 37:
				case 41:
					targetSeat = 0;
					break;
				case 38:
					targetSeat = o.target.seat;
					break;
				case 32:
					targetSeat = 0;
					break;
				default:
					if (lastAction == 30)
						targetSeat = 0;
					break;
				}
			}

			// listCards runs first, and then updateFlags is given BattleScreen.cardQueue together
			// with the same target seat and this player's lastAction.
			BattleScreen.listCards(BattleScreen.defaultAction, targetSeat);

			BattleScreen.getInstance().updateFlags(lastAction, BattleScreen.cardQueue, targetSeat);
		}
	}

	public final Avatar drawJudgeCard() {
		// The judgement card is the deck's element 0 and is removed from the deck, so the deck
		// must not be empty.
		Avatar badge = (Avatar) BattleScreen.deck.elementAt(0);
		BattleScreen.deck.removeElement(badge);
		// Without skill 13 the card goes to the discard pile at once. With skill 13 it is only
		// returned, so the caller decides where it ends up.
		if (skillSlot((byte) 13) < 0)
			BattleScreen.addToDiscard(badge);
		return badge;
	}

	public final void handleSoftKey(int key) {
		// Dispatches on promptKind, then promptId. A key with any bit of 0x4020 takes the accept
		// branch, and bit 0x10000 takes the decline branch; any other key leaves the prompt open.
		switch (BattleScreen.promptKind) {
		case 0:
			switch (BattleScreen.promptId) {
			case 7:
				// Prompt 7 is opened in phase 0 for skill 7. Accepting sets inResponse so that
				// later keys reach onResponseKey, and declining moves straight to phase 1.
				if ((key & 0x4020) != 0) {
					inResponse = true;
					BattleScreen.closePrompt();
				} else if ((key & 0x10000) != 0) {
					BattleScreen.closePrompt();
					setPhase((byte) 1);
				}
				break;
			case 14:
				if ((key & 0x4020) != 0) {
					// Prompt 14 follows the skill 14 draw in loseHealth. Accepting pushes command
					// 32 aimed at this player, loads the encounterTable rows that findRows returns
					// for key 1, and runs the first queued step.
					BattleScreen.getInstance().pushCommand(32, 0, null, null);
					((Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex)).addTarget(this);

					BattleScreen.getInstance().loadActions(1, RandomUtil.findRows(encounterTable, 0, 1, 1));
					actionType = 1;
					lastAction = 14;
					performAction((byte[]) BattleScreen.getInstance().actionQueue.elementAt(0));
					BattleScreen.getInstance().stepIndex = 0;
					BattleScreen.closePrompt();
				} else if ((key & 0x10000) != 0) {
					BattleScreen.closePrompt();

					// Declining puts the cards that skill 14 drew, copied into savedCards by
					// loseHealth, into the hand, then empties savedCards before finishTop.
					RandomUtil.appendAll(handCards, BattleScreen.savedCards);
					BattleScreen.savedCards.removeAllElements();
					BattleScreen.getInstance().finishTop();
				}
				break;
			case 15:
				if ((key & 0x4020) != 0) {
					// Prompt 15 comes from loseHealth. Accepting pushes command 33 aimed at this
					// player and takes chosenSeat from targetIndex, the seat recorded there.
					BattleScreen.getInstance().pushCommand(33, 0, null, null);
					((Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex)).addTarget(this);
					// Setting chosenSeat before performAction matters because performAction falls
					// back to chosenSeat for the target when the command type does not fix it.
					BattleScreen.chosenSeat = BattleScreen.targetIndex;
					BattleScreen.getInstance().loadActions(1, RandomUtil.findRows(encounterTable, 0, 1, 7));
					actionType = 7;
					lastAction = 15;
					performAction((byte[]) BattleScreen.getInstance().actionQueue.elementAt(0));
					BattleScreen.getInstance().stepIndex = 0;
					BattleScreen.closePrompt();
				} else if ((key & 0x10000) != 0) {
					BattleScreen.closePrompt();
				}
				break;
			case 17:
				if ((key & 0x4020) != 0) {
					// Prompt 17 pushes command 34 and aims it at the player at targetIndex. It
					// then returns the board to battle mode 0 and phase 1.
					BattleScreen.getInstance().pushCommand(34, 0, null, null);
					BattleScreen.chosenSeat = BattleScreen.targetIndex;
					((Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex)).addTarget(BattleScreen.players[BattleScreen.chosenSeat]);
					BattleScreen.setBattleMode((byte) 0);
					BattleScreen.setPhase((byte) 1);
					BattleScreen.closePrompt();
				} else if ((key & 0x10000) != 0) {
					BattleScreen.closePrompt();
				}
				break;
			case 18:
				if ((key & 0x4020) != 0) {
					// Prompt 18 is opened in draw phase 2 for skill 18. Accepting loads the key 0
					// rows and shows the action 6 board text, and declining falls back to a normal
					// two-card draw.
					BattleScreen.getInstance().loadActions(0, RandomUtil.findRows(encounterTable, 0, 1, 0));
					actionType = 0;
					lastAction = 18;
					System.out.println(new StringBuffer().append("actionQueue.size").append(BattleScreen.getInstance().actionQueue.size()).toString());
					performAction(new byte[] { 6 });
					BattleScreen.closePrompt();
				} else if ((key & 0x10000) != 0) {
					// Declining takes the normal draw of two, then moves to the play phase.
					drawCardsAnimated(2);
					BattleScreen.closePrompt();
					setPhase((byte) 3);
				}
				break;
			case 19:
				if ((key & 0x4020) != 0) {
					// Accepting skill 19 trades one of the two draws for extraDamage. Both
					// branches then move to phase 3.
					extraDamage = true;
					drawCardsAnimated(1);
					BattleScreen.closePrompt();
					setPhase((byte) 3);
				} else if ((key & 0x10000) != 0) {
					drawCardsAnimated(2);
					BattleScreen.closePrompt();
					setPhase((byte) 3);
				}
				break;
			case 21:
				if ((key & 0x4020) != 0) {
					Avatar card;
					BattleScreen.shownCard = card = drawJudgeCard();
					// An even suit card is kept aside, and the prompt repeats from phase 0. An odd
					// suit card ends it, and the kept cards go to the hand without the odd card.
					if (card.suit % 2 == 0) {
						keptJudgeCards.addElement(card);
						setPhase((byte) 0);
					} else {
						// The kept cards must be added before setPhase(1), because that call runs
						// resetTurnState, which empties keptJudgeCards. addCard skips any card
						// already in the hand.
						for (int i = 0; i < keptJudgeCards.size(); i++)
							addCard((Avatar) keptJudgeCards.elementAt(i));
						setPhase((byte) 1);
					}
					BattleScreen.closePrompt();
				} else if ((key & 0x10000) != 0) {
					BattleScreen.closePrompt();
					setPhase((byte) 1);
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (BattleScreen.promptId) {
			case 16:
				// Prompt 16 comes from the icon 16 weapon after a play, and accepting it draws one
				// card.
				if ((key & 0x4020) != 0) {
					drawCardsAnimated(1);
					BattleScreen.closePrompt();
				} else if ((key & 0x10000) != 0) {
					BattleScreen.closePrompt();
				}
				break;
			case 22:
				if ((key & 0x4020) != 0) {
					// Prompt 22: accepting loads the key 2 rows with actionType 2 for the board
					// text. Declining runs the first step of cardEffectTable[0].
					BattleScreen.getInstance().loadActions(0, RandomUtil.findRows(encounterTable, 0, 1, 2));
					actionType = 2;
					performAction(new byte[] { 6 });
					BattleScreen.closePrompt();
				} else if ((key & 0x10000) != 0) {
					BattleScreen.getInstance().loadActions(0, cardEffectTable[0]);
					BattleScreen.getInstance().stepIndex = 0;
					performAction((byte[]) BattleScreen.getInstance().actionQueue.elementAt(BattleScreen.getInstance().stepIndex));
					BattleScreen.closePrompt();
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (BattleScreen.promptId) {
			case 0:
				// Prompt 0 of kind 2: accepting moves to discard phase 4, and declining only
				// closes the prompt.
				if ((key & 0x4020) != 0) {
					setPhase((byte) 4);
					BattleScreen.closePrompt();
				} else if ((key & 0x10000) != 0) {
					BattleScreen.closePrompt();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public final void handleKeyInput(int key) {
		// A dead seat ignores every key, and the pending key bits are not cleared on this path.
		if (dead) {
			return;
		}
		// While BattleScreen.active is set, keys go to its own handler. Phases 3 and 10 are the
		// exceptions, because their timers are driven from here.
		if (BattleScreen.active && phase != 3 && phase != 10) {
			BattleScreen.getInstance().onKeyPressed(key);
			return;
		}
		switch (phase) {
		case 0:
			// Start of turn. Skill 21 wins over skill 7, and a player with neither moves to phase
			// 1 on the first key.
			BattleScreen.inResponse = true;
			if (skillSlot((byte) 21) >= 0) {
				BattleScreen.openPrompt((byte) 0, (byte) 21);
			} else if (skillSlot((byte) 7) >= 0) {
				// Once prompt 7 has been accepted, keys go to the response handler instead of
				// showing the top cards again.
				if (inResponse) {
					BattleScreen.getInstance().onResponseKey(key);
					return;
				}
				// Shows one top card for each living player before the skill 7 prompt.
				BattleScreen.getInstance().showTopCards(BattleScreen.aliveCount);
				BattleScreen.openPrompt((byte) 0, (byte) 7);
			} else
				setPhase((byte) 1);
			break;
		case 1:
			switch (BattleScreen.lastAction) {
			case 0:
				// BattleScreen.lastAction steps the judgement: 0 finds a slot, 1 draws the card, 2
				// shows it and 3 resolves it. The scan takes the first non-null slot, so slot 0,
				// the newest card, is judged first.
				boolean exists = false;
				for (byte k = 0; k < pendingCards.length; k++) {
					if (pendingCards[k] != null) {
						exists = true;
						BattleScreen.judgeSlot = k;
						break;
					}
				}
				// When a pending card exists, BattleScreen phase 2 runs its nullify exchange with
				// this seat as judge. Otherwise the player moves to the draw phase.
				if (exists) {
					BattleScreen.setPhase((byte) 2);
					BattleScreen.lastPlayer = BattleScreen.curPlayer = seat;
					BattleScreen.moveMode = 1;
					BattleScreen.judgeSeat = seat;

				} else
					this.setPhase((byte) 2);
				break;
			case 1:
				// An odd nullifyCount means the pending card was cancelled, so no card is drawn
				// and resolution follows directly.
				if (BattleScreen.nullifyCount % 2 == 1)
					BattleScreen.lastAction = 3;
				else {
					BattleScreen.shownCard = BattleScreen.judgmentCard = this.drawJudgeCard();
					// The stamp times the display step. Seat 0 moves on at the next key, while a
					// computer seat waits more than 20 frames.
					lastTick = GameCanvas.frameCounter2;
					BattleScreen.lastAction = 2;

				}
				break;
			case 2:
				// BattleScreen phase 5 with shownCardKind 4 shows the judgement card, with this
				// player as attacker.
				BattleScreen.setPhase((byte) 5);
				BattleScreen.shownCardKind = 4;
				BattleScreen.attacker = this;
				BattleScreen.leftButton = this;
				break;
			case 3:
				if (pendingCards[BattleScreen.judgeSlot] != null) {
					if (pendingCards[BattleScreen.judgeSlot].icon == 14) {
						// The holder loses 3 life only on an even nullifyCount with a suit 0
						// current card of rank 2 to 9. Any other result passes the card on.
						if (BattleScreen.nullifyCount % 2 != 0 || BattleScreen.judgmentCard.suit != 0 || BattleScreen.judgmentCard.rank < 2 || BattleScreen.judgmentCard.rank > 9) {
							// pass the trick on to the next living player who does not already hold one
							int tempSeat = this.seat;
							// Example with 4 seats: this is seat 1, seat 2 is dead and seat 3
							// already holds an icon 14 card. tempSeat moves to 3, so seat 0
							// receives the card. If the walk comes back to this seat, the card
							// goes to nobody.
							while ((BattleScreen.players[(tempSeat + 1) % BattleScreen.players.length].dead || BattleScreen.players[(tempSeat + 1) % BattleScreen.players.length].hasRoamingTrick()) && (tempSeat + 1) % BattleScreen.players.length != this.seat) {
								tempSeat = (tempSeat + 1) % BattleScreen.players.length;
							}
							// A passed card is only referenced by the new holder here. The icon 14
							// check below keeps it off the discard pile before this slot is
							// cleared.
							if ((tempSeat + 1) % BattleScreen.players.length != this.seat)
								BattleScreen.players[(tempSeat + 1) % BattleScreen.players.length].addPendingCard(pendingCards[BattleScreen.judgeSlot]);
						} else {
							BattleScreen.addToDiscard(pendingCards[BattleScreen.judgeSlot]);
							// A card that strikes goes to the discard pile before the life loss,
							// so a death inside loseHealth does not find it still pending.
							loseHealth(3);
						}
					} else if (BattleScreen.nullifyCount % 2 == 1)
						skipPlayPhase = false;
					else if (BattleScreen.judgmentCard != null && BattleScreen.judgmentCard.suit != 1)
						skipPlayPhase = true;
				}
				// a judged 乐不思蜀 goes to the discard pile, as does a 闪电 that struck (above)
				if (pendingCards[BattleScreen.judgeSlot] != null && pendingCards[BattleScreen.judgeSlot].icon != 14)
					BattleScreen.addToDiscard(pendingCards[BattleScreen.judgeSlot]);
				// Clearing the slot and returning lastAction to 0 makes the next key scan again.
				// The draw phase starts only when both slots are empty.
				pendingCards[BattleScreen.judgeSlot] = null;
				BattleScreen.lastAction = 0;
				break;
			default:
				break;
			}
			break;
		case 2:
			// Draw phase order: skill 19 prompt, then skill 18 prompt, then skill 27 (draw three),
			// then the normal two cards.
			if (skillSlot((byte) 19) >= 0) {
				BattleScreen.openPrompt((byte) 0, (byte) 19);
			} else if (skillSlot((byte) 18) >= 0) {
				System.out.println(new StringBuffer().append("突袭操作！").append(inResponse).toString());
				if (inResponse) {
					// After prompt 18 is accepted, keys go to BattleScreen.handleKeyEvent with the
					// action 6 default set by that prompt.
					BattleScreen.getInstance().handleKeyEvent(BattleScreen.defaultAction, key);
					return;
				}
				BattleScreen.openPrompt((byte) 0, (byte) 18);
			} else if (skillSlot((byte) 27) >= 0) {
				// drawCardsAnimated only queues command 39, and the player then moves on to phase
				// 3.
				drawCardsAnimated(3);
				setPhase((byte) 3);
				BattleScreen.setMessage(seat, skillNames[27]);

			} else {
				drawCardsAnimated(2);
				setPhase((byte) 3);
			}
			break;
		case 3:
			// A skipped play phase goes to discard at once, and the flag is cleared so that it
			// applies to one turn only.
			if (skipPlayPhase) {
				setPhase((byte) 4);
				skipPlayPhase = false;
				return;
			}
			// actionType 0 takes input. 2 lets the played cards fly for 20 frames. 3 shows the
			// result until 38 frames have passed or turnEnding is set.
			switch (BattleScreen.actionType) {
			case 0:
				if (BattleScreen.active)
					BattleScreen.getInstance().onKeyPressed(key);
				else
					BattleScreen.getInstance().handleKeyEvent(BattleScreen.defaultAction, key);
				break;
			case 2:
				// Restamping lastTick and resetting frameCounter here starts the 38-frame result
				// window and the effect animation from zero.
				if (GameCanvas.frameCounter2 - lastTick >= 20) {
					BattleScreen.setActionType((byte) 3);
					lastTick = GameCanvas.frameCounter2;
					frameCounter = 0;
				}
				break;
			case 3:
				if (BattleScreen.aiCards.size() > 0)
					BattleScreen.shownCard = (Avatar) BattleScreen.aiCards.elementAt(BattleScreen.aiCards.size() - 1);
				// Leaving this step restores BattleScreen phase 1 and actionType 0. It then runs
				// the after-play triggers on the current command.
				if (GameCanvas.frameCounter2 - lastTick < 38 && !turnEnding)
					break;
				BattleScreen.setPhase((byte) 1);
				BattleScreen.setActionType((byte) 0);
				turnEnding = false;
				if (BattleScreen.commandStack.size() > 0) {
					Action o = (Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex);

					// Skill 9 draws a card after any command of type 3 to 12 that this player
					// played.
					if (o.type >= 3 && o.type < 13) {
						if (skillSlot((byte) 9) >= 0) {
							drawCardsAnimated(1);
							BattleScreen.setMessage(seat, skillNames[9]);
						}
					}
					// A target with skill 32 whose hand is now empty draws one card.
					if (o.target.skillSlot((byte) 32) >= 0 && o.target.handCards.size() == 0) {
						o.target.drawCardsAnimated(1);
						BattleScreen.setMessage(o.target.seat, skillNames[32]);
					}

					// Weapon 16 offers its prompt after a type 0 command from a player of another
					// gender.
					if (o.type == 0 && equipments[0] != null && equipments[0].icon == 16 && this.gender != ((Player2) o.actors.elementAt(0)).gender) {
						BattleScreen.openPrompt((byte) 1, (byte) 16);
					}
				}
				break;
			default:
				break;
			}
			break;
		case 4:
			BattleScreen.getInstance().counter = 0;
			// With skill 25 and no healBlock, the discard step is skipped entirely, whatever the
			// hand size.
			if (skillSlot((byte) 25) >= 0 && healBlock <= 0) {
				setPhase((byte) 5);
				BattleScreen.setMessage(seat, skillNames[25]);
			} else {
				switch (BattleScreen.actionType) {
				case 0:
					// Keys choose the discards. Once any are chosen, they fly for 20 frames, and
					// then the list and aiCards are cleared.
					BattleScreen.getInstance().handleKeyEvent(0, key);
					if (discards.size() > 0) {
						System.out.println(new StringBuffer().append("discards.size():").append(discards.size()).toString());
						BattleScreen.setActionType((byte) 2);
						lastTick = GameCanvas.frameCounter2;
					}
					break;
				case 2:
					if (GameCanvas.frameCounter2 - lastTick >= 20) {
						BattleScreen.setActionType((byte) 0);
						discards.removeAllElements();
						BattleScreen.aiCards.removeAllElements();
					}
					break;
				default:
					break;
				}
				// Discarding repeats until the hand fits life. Example: life 3 with 5 cards stays
				// in phase 4 until two cards are gone.
				if (BattleScreen.actionType == 0 && handCards.size() <= life)
					setPhase((byte) 5);
			}
			break;
		case 5:
			// End of turn: skill 39 draws one card, and skill 44 heals one point unless healBlock
			// is set.
			if (skillSlot((byte) 39) >= 0) {
				drawCardsAnimated(1);
				BattleScreen.setMessage(seat, skillNames[39]);
			}
			if (skillSlot((byte) 44) >= 0 && healBlock <= 0) {
				gainHealth(1);
			}
			// Moves activeIndex past dead seats. Example with 4 seats: active 0 and seat 1 dead
			// gives 1 in the loop and then 2. The loop stops at the latest at this seat, which is
			// alive.
			while (BattleScreen.players[(BattleScreen.activeIndex + 1) % BattleScreen.players.length].dead)
				BattleScreen.activeIndex = (byte) ((BattleScreen.activeIndex + 1) % BattleScreen.players.length);
			BattleScreen.activeIndex = (byte) ((BattleScreen.activeIndex + 1) % BattleScreen.players.length);
			// This player goes idle before the next player is set to phase 0. If the next player
			// is seat 0, that phase is parked as phase 10.
			setPhase((byte) 6);
			BattleScreen.players[BattleScreen.activeIndex].setPhase((byte) 0);
			// Each time the turn passes to a role 0 player, every living player's relation rows
			// take one shiftRates step.
			if (BattleScreen.players[BattleScreen.activeIndex].role == 0) {
				for (int k = 0; k < BattleScreen.players.length; k++) {
					if (BattleScreen.players[k].dead)
						continue;
					shiftRates(BattleScreen.players[k].enemyRelations);
					shiftRates(BattleScreen.players[k].friendRelations);
				}
			}
			break;
		case 10:
			// Phase 10 only plays animations[2]. The restore writes phase directly, so the
			// setPhase side effects and the seat 0 parking do not run again.
			BattleScreen.animations[2].update();
			if (BattleScreen.animations[2].isFinished()) {
				phase = savedPhase;
			}
			break;
		default:
			break;
		}
		// Pending key bits are cleared after each handled step, so one press acts only once.
		if (GameCanvas.keyBits != 0)
			GameCanvas.clearKeys();
	}

	public final void playAiTurn() {
		// Runs one step of the computer turn per call. Any exception is printed and the step is
		// dropped.
		try {
			if (dead)
				return;
			// rate holds a hand position or a random roll, depending on the branch.
			int rate = -1;
			switch (phase) {
			case 0:
				// pendingMode steps the start of a computer turn. 0 reveals a card for skill 21. 1
				// keeps that card if its suit is even, or adds the kept cards to the hand on an
				// odd suit. 2 moves on to phase 1.
				switch (BattleScreen.pendingMode) {
				case 0:
					// Skill 21: reveals a card through BattleScreen phase 5 with shownCardKind 3,
					// and the result is read back in pendingMode 1.
					if (skillSlot((byte) 21) >= 0) {
						BattleScreen.setMessage(seat, skillNames[21]);
						BattleScreen.shownCard = BattleScreen.judgmentCard = drawJudgeCard();
						BattleScreen.setPhase((byte) 5);
						BattleScreen.shownCardKind = 3;
						BattleScreen.attacker = this;
						BattleScreen.leftButton = this;
						return;
					}
					BattleScreen.pendingMode = 2;
					return;
				case 1:
					// The judgement card was already handled by drawJudgeCard, which discards it
					// unless the player has skill 13.
					if (BattleScreen.judgmentCard.suit % 2 == 0) {
						keptJudgeCards.addElement(BattleScreen.judgmentCard);
						BattleScreen.pendingMode = 0;
						return;
					}
					// addCardsToHand adds without a duplicate check. The kept list is emptied
					// later, when pendingMode 2 calls setPhase(1).
					addCardsToHand(keptJudgeCards);
					BattleScreen.pendingMode = 2;
					return;
				case 2:
					// Skill 7 only shows its name for a computer, and phase 1 then starts.
					if (skillSlot((byte) 7) >= 0) {
						BattleScreen.setMessage(seat, skillNames[7]);
					}
					setPhase((byte) 1);
					BattleScreen.pendingMode = 0;
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (BattleScreen.lastAction) {
				case 0:
					boolean exists = false;
					for (byte k = 0; k < pendingCards.length; k++) {
						if (pendingCards[k] != null) {
							exists = true;
							BattleScreen.judgeSlot = k;
							break;
						}
					}
					if (exists) {
						BattleScreen.setPhase((byte) 2);
						BattleScreen.lastPlayer = BattleScreen.curPlayer = seat;
						BattleScreen.moveMode = 1;
						BattleScreen.judgeSeat = seat;

					} else
						this.setPhase((byte) 2);
					break;
				case 1:
					if (BattleScreen.nullifyCount % 2 == 1)
						BattleScreen.lastAction = 3;
					else {
						BattleScreen.shownCard = BattleScreen.judgmentCard = this.drawJudgeCard();
						lastTick = GameCanvas.frameCounter2;
						BattleScreen.lastAction = 2;

					}
					break;
				case 2:
					// Unlike seat 0, a computer waits more than 20 frames after the draw before
					// the judgement is shown.
					if (GameCanvas.frameCounter2 - lastTick > 20) {
						BattleScreen.setPhase((byte) 5);
						BattleScreen.shownCardKind = 4;
						BattleScreen.attacker = this;
						BattleScreen.leftButton = this;
					}
					break;
				case 3:
					if (pendingCards[BattleScreen.judgeSlot] != null) {
						if (pendingCards[BattleScreen.judgeSlot].icon == 14) {
							if (BattleScreen.nullifyCount % 2 != 0 || BattleScreen.judgmentCard.suit != 0 || BattleScreen.judgmentCard.rank < 2 || BattleScreen.judgmentCard.rank > 9) {
								// pass the trick on to the next living player who does not already hold one
								int tempSeat = this.seat;
								while ((BattleScreen.players[(tempSeat + 1) % BattleScreen.players.length].dead || BattleScreen.players[(tempSeat + 1) % BattleScreen.players.length].hasRoamingTrick()) && (tempSeat + 1) % BattleScreen.players.length != this.seat) {
									tempSeat = (tempSeat + 1) % BattleScreen.players.length;
								}
								if ((tempSeat + 1) % BattleScreen.players.length != this.seat)
									BattleScreen.players[(tempSeat + 1) % BattleScreen.players.length].addPendingCard(pendingCards[BattleScreen.judgeSlot]);
							} else {
								BattleScreen.addToDiscard(pendingCards[BattleScreen.judgeSlot]);
								loseHealth(3);
							}
						} else if (BattleScreen.nullifyCount % 2 == 1)
							skipPlayPhase = false;
						else if (BattleScreen.judgmentCard != null && BattleScreen.judgmentCard.suit != 1)
							skipPlayPhase = true;
					}
					// a judged 乐不思蜀 goes to the discard pile, as does a 闪电 that struck (above)
					if (pendingCards[BattleScreen.judgeSlot] != null && pendingCards[BattleScreen.judgeSlot].icon != 14)
						BattleScreen.addToDiscard(pendingCards[BattleScreen.judgeSlot]);
					pendingCards[BattleScreen.judgeSlot] = null;
					BattleScreen.lastAction = 0;
					break;
				default:
					break;
				}
				break;
			case 2:
				// Skill 19 at difficulty 1: with an icon 0 card in hand it always trades a draw
				// for extraDamage. With an icon 3 card it does so on a roll below 50, and
				// otherwise on a roll below 30.
				if (skillSlot((byte) 19) >= 0 && BattleScreen.difficulty == 1) {
					if ((rate = findHandCard(0)) >= 0) {
						extraDamage = true;
						drawCardsAnimated(1);
					} else if ((rate = findHandCard(3)) >= 0) {
						rate = RandomUtil.nextInt(100);
						if (rate < 50) {
							extraDamage = true;
							drawCardsAnimated(1);
						} else
							drawCardsAnimated(2);
					} else {
						rate = RandomUtil.nextInt(100);
						if (rate < 30) {
							extraDamage = true;
							drawCardsAnimated(1);
						} else
							drawCardsAnimated(2);
					}
					if (extraDamage)
						BattleScreen.setMessage(seat, skillNames[19]);
				} else if (skillSlot((byte) 18) >= 0 && BattleScreen.difficulty == 1) {
					// Skill 18: rows are walked in enemyRelations order. For each row, the first
					// living player of that role with cards gives up one random hand card, which
					// is marked. The walk stops at two players.
					Vector candidates = new Vector();
					Vector takenCards = new Vector();
					if (enemyRelations != null) {
						for (int i = 0; i < enemyRelations.size(); i++) {
							byte[] event = (byte[]) enemyRelations.elementAt(i);
							if (candidates.size() >= 2)
								break;
							for (int t = 0; t < BattleScreen.players.length; t++) {
								if (BattleScreen.players[t].dead || BattleScreen.players[t].role != event[0] || BattleScreen.players[t].handCards.size() <= 0)
									continue;
								Avatar e = (Avatar) BattleScreen.players[t].handCards.elementAt(RandomUtil.nextInt(BattleScreen.players[t].handCards.size()));
								candidates.addElement(BattleScreen.players[t]);
								takenCards.addElement(e);
								e.marked = true;
								break;
							}
						}
					}
					rate = RandomUtil.nextInt(100);
					// Two players: command 68 is pushed with the taken cards. One player: the same
					// happens on a roll below 30. Otherwise the normal draw of two follows.
					if (candidates.size() == 2) {
						BattleScreen.chosenPlayers = candidates;
						BattleScreen.getInstance().pushCommand(68, seat, null, takenCards);
						BattleScreen.setPhase((byte) 1);
						BattleScreen.setMessage(seat, skillNames[18]);
					} else if (candidates.size() == 1 && rate < 30) {
						BattleScreen.chosenPlayers = candidates;
						// Each taken card is removed from the hand of the player at the same
						// index.
						for (int i = 0; i < takenCards.size(); i++)
							((Player2) candidates.elementAt(i)).handCards.removeElement(takenCards.elementAt(i));
						BattleScreen.getInstance().pushCommand(68, seat, null, takenCards);
						BattleScreen.setPhase((byte) 1);
						BattleScreen.setMessage(seat, skillNames[18]);
					} else
						drawCardsAnimated(2);

				} else if (skillSlot((byte) 27) >= 0) {
					drawCardsAnimated(3);
					BattleScreen.setMessage(seat, skillNames[27]);
				} else
					drawCardsAnimated(2);
				// Every draw branch ends by moving this player to the play phase.
				setPhase((byte) 3);
				break;
			case 3:
				// A skipped play phase breaks out at once, and the flag is cleared.
				if (skipPlayPhase) {
					setPhase((byte) 4);
					skipPlayPhase = false;
					break;
				}
				switch (BattleScreen.actionType) {
				case 0:
					// A staged play is handed to BattleScreen and starts the 20-frame flight.
					// lastTick is not restamped when the flight ends, so the later 38-frame window
					// is counted from this stamp.
					if (planAiPlay()) {
						lastTick = GameCanvas.frameCounter2;
						BattleScreen.getInstance().pushAiPlay(this);
						BattleScreen.setActionType((byte) 2);
						return;
					}
					// No play was found, so the turn moves to discard.
					BattleScreen.setActionType((byte) 0);
					setPhase((byte) 4);
					// A skill 25 holder without an icon 15 weapon counts another stalled turn. See
					// stallCount.
					if (skillSlot((byte) 25) > -1 && (equipments[0] == null || equipments[0].icon != 15)) {
						stallCount++;
						return;
					}
					break;
				case 2:
					// After the 20-frame flight, the turn moves on to the result step.
					if (GameCanvas.frameCounter2 - lastTick >= 20) {
						BattleScreen.setActionType((byte) 3);
						return;
					}
					break;
				case 3:
					if (BattleScreen.aiCards.size() > 0)
						BattleScreen.shownCard = (Avatar) BattleScreen.aiCards.elementAt(BattleScreen.aiCards.size() - 1);
					// The same 38-frame or turnEnding gate as for seat 0. Then the after-play
					// triggers for skills 9 and 32 run.
					if (GameCanvas.frameCounter2 - lastTick < 38 && !turnEnding)
						break;
					BattleScreen.setPhase((byte) 1);
					BattleScreen.setActionType((byte) 0);
					turnEnding = false;
					if (BattleScreen.commandStack.size() > 0) {
						Action o = (Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex);

						if (o.type >= 3 && o.type < 13) {
							if (skillSlot((byte) 9) >= 0) {
								drawCardsAnimated(1);
								BattleScreen.setMessage(seat, skillNames[9]);
							}
						}
						if (o.target.skillSlot((byte) 32) >= 0 && o.target.handCards.size() == 0) {
							o.target.drawCardsAnimated(1);
							BattleScreen.setMessage(o.target.seat, skillNames[32]);
						}

					}
					break;
				default:
					break;
				}
				break;
			case 4:
				BattleScreen.getInstance().counter = 0;
				// Skill 25 with no healBlock keeps every card. Otherwise planDiscards picks the
				// excess.
				if (healBlock <= 0 && skillSlot((byte) 25) >= 0) {
					setPhase((byte) 5);
					BattleScreen.setMessage(seat, skillNames[25]);
				} else
					switch (BattleScreen.actionType) {
					case 0:
						// The picked cards are already out of the hand and on the discard pile.
						// The 20-frame step only animates them.
						planDiscards();
						if (discards.size() > 0) {
							BattleScreen.setActionType((byte) 2);
							lastTick = GameCanvas.frameCounter2;
						} else
							setPhase((byte) 5);
						break;
					case 2:
						if (GameCanvas.frameCounter2 - lastTick >= 20) {
							BattleScreen.setActionType((byte) 0);
							setPhase((byte) 5);
						}
						break;
					default:
						break;
					}
				break;
			case 5:
				// End of turn: skill 39, then the same move to the next living seat and the same
				// relation shift as for seat 0.
				if (skillSlot((byte) 39) >= 0) {
					drawCardsAnimated(1);
					BattleScreen.setMessage(seat, skillNames[39]);
				}
				while (BattleScreen.players[(BattleScreen.activeIndex + 1) % BattleScreen.players.length].dead)
					BattleScreen.activeIndex = (byte) ((BattleScreen.activeIndex + 1) % BattleScreen.players.length);
				BattleScreen.activeIndex = (byte) ((BattleScreen.activeIndex + 1) % BattleScreen.players.length);
				setPhase((byte) 6);
				BattleScreen.players[BattleScreen.activeIndex].setPhase((byte) 0);
				if (BattleScreen.players[BattleScreen.activeIndex].role == 0) {
					for (int k = 0; k < BattleScreen.players.length; k++) {
						if (BattleScreen.players[k].dead)
							continue;
						shiftRates(BattleScreen.players[k].enemyRelations);
						shiftRates(BattleScreen.players[k].friendRelations);
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void animateCards(Vector ptr, Graphics g, int start, int index) {
		// Draws each card face along a straight path from seat start to anchor index during frames
		// 1 to 19 after lastTick.
		if (ptr.size() <= 0)
			return;
		// Clips off the bottom 57 pixels while the cards fly.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 47 - 10);
		int deltaTime = GameCanvas.frameCounter2 - lastTick;
		if (deltaTime < 20 && deltaTime > 0)
			for (int i = 0; i < ptr.size(); i++) {
				Avatar b = (Avatar) ptr.elementAt(i);
				// x moves linearly, plus a fan offset of (2i - size + 1) * 17. Example: three
				// cards sit at -34, 0 and +34. With a start x of 120, an end x of 160 and
				// deltaTime 10, the centre card is at x 140.
				b.drawFace(seatPositions[start][0] + (seatPositions[index][0] - seatPositions[start][0]) * deltaTime / 20 + (i * 2 - ptr.size() + 1) * 17, seatPositions[start][1] + (seatPositions[index][1] - seatPositions[start][1]) * deltaTime / 20);
			}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// On frame 19 of a flight to the centre, the first card becomes BattleScreen.shownCard.
		if (index == 4 && deltaTime == 20 - 1) {
			BattleScreen.shownCard = (Avatar) ptr.elementAt(0);
		}
	}

	public static void animateCardBacks(Vector vector, Graphics g, int start, int index) {
		if (vector.size() <= 0)
			return;
		// The same flight as animateCards but showing card backs, clipped to a fixed height of
		// 232.
		g.setClip(0, 0, GameCanvas.screenWidth, 232);
		int deltaTime = GameCanvas.frameCounter2 - lastTick;
		if (deltaTime < 20 && deltaTime > 0)
			for (int i = 0; i < vector.size(); i++) {
				vector.elementAt(i);
				Avatar.drawBack(seatPositions[start][0] + (seatPositions[index][0] - seatPositions[start][0]) * deltaTime / 20 + (i * 2 - vector.size() + 1) * 17, seatPositions[start][1] + (seatPositions[index][1] - seatPositions[start][1]) * deltaTime / 20);
			}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

	}

	/**
	 * A single card face on the same 20-frame path with no fan offset, and it also sets shownCard
	 * on frame 19 when flying to the centre.
	 */
	public static void animateCard(Avatar b, Graphics g, int start, int index) {
		if (b == null)
			return;
		g.setClip(0, 0, GameCanvas.screenWidth, 232);
		int deltaTime = GameCanvas.frameCounter2 - lastTick;
		if (deltaTime < 20 && deltaTime > 0)
			b.drawFace(seatPositions[start][0] + (seatPositions[index][0] - seatPositions[start][0]) * deltaTime / 20 + 0, seatPositions[start][1] + (seatPositions[index][1] - seatPositions[start][1]) * deltaTime / 20);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (index == 4 && deltaTime == 20 - 1) {
			BattleScreen.shownCard = b;
		}
	}

	/**
	 * A single card back on the same path.
	 */
	public static void animateCardBack(Avatar b, Graphics g, int start, int index) {
		if (b == null)
			return;
		g.setClip(0, 0, GameCanvas.screenWidth, 232);
		int deltaTime = GameCanvas.frameCounter2 - lastTick;
		if (deltaTime < 20 && deltaTime > 0)
			Avatar.drawBack(seatPositions[start][0] + (seatPositions[index][0] - seatPositions[start][0]) * deltaTime / 20 + 0, seatPositions[start][1] + (seatPositions[index][1] - seatPositions[start][1]) * deltaTime / 20);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

	}

	/**
	 * Paints the seat 0 result step for the current command, and sets turnEnding once the effect
	 * is over.
	 */
	private static void paintResultEffect(Graphics g, Action o) {
		boolean end = false;
		switch (o.type) {
		case 0:
			// Type 0 loops buttons[9] set 2, advancing every second frame, while animations[3]
			// plays. The effect ends when that animation finishes.
			frameCounter %= GameCanvas.buttons[9].getCount(2);
			GameCanvas.buttons[9].drawFrame(2, frameCounter, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 0);
			if (GameCanvas.frameCounter2 % 2 == 0)
				frameCounter++;
			BattleScreen.animations[3].setAction(0);
			BattleScreen.animations[3].drawFrame(g, 0, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
			BattleScreen.animations[3].update();

			end = BattleScreen.animations[3].isFinished();
			break;
		case 1:
			// Type 1 wraps frameCounter before drawing, so end is seen once the count reaches the
			// frame total right after the last frame.
			BattleScreen.animations[3].setAction(2);
			BattleScreen.animations[3].drawFrame(g, 2, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
			if (GameCanvas.frameCounter2 % 2 == 0)
				BattleScreen.animations[3].update();
			frameCounter %= GameCanvas.buttons[9].getCount(1);
			GameCanvas.buttons[9].drawFrame(1, frameCounter, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 0);
			if (GameCanvas.frameCounter2 % 2 == 0)
				frameCounter++;
			end = frameCounter >= GameCanvas.buttons[9].getCount(1);
			break;

		case 2:
			// Types 2 and 28 hold image 63 until frameCounter reaches maxTicks. Any other type
			// ends at once.
			g.drawImage(GameCanvas.images[63], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			end = frameCounter >= maxTicks;
			break;
		default:
			end = true;
			break;
		}

		// turnEnding cuts the 38-frame wait short in the phase 3 result step.
		if (end)
			turnEnding = true;
	}

	/**
	 * Paints the effect of a command. Types 50 and above end at once. The others animate at the
	 * affected player's panel and set turnEnding when done.
	 */
	public static void paintActionEffect(Graphics g, Action o) {
		boolean end = false;
		if (o.type >= 50) {
			switch (o.type - 50) {
			case 0:
				end = true;
				break;
			case 26:
				end = true;
				break;
			case 28:
				end = true;
				break;
			case 33:
			case 36:
				end = true;
				break;
			default:
				end = true;
				break;
			}
			if (end)
				turnEnding = true;
			return;
		}
		switch (o.type) {
		case 0:
		case 3:
		case 6:
		case 7:
		case 29:
			// For types 0, 3, 6, 7 and 29 on an enemy turn, a hit effect is drawn on the chosen
			// candidate for 15 frames.
			if (BattleScreen.getInstance().isEnemyTurn) {
				if (o.candidates.size() > 0) {
					// candidateIndex is clamped to the last candidate, so an index past the end
					// still finds a player.
					int i = o.candidateIndex;
					if (i >= o.candidates.size())
						i = o.candidates.size() - 1;
					Player2 targetPlayer = (Player2) o.candidates.elementAt(i);
					// buttons[13] plays two ticks per frame. It sits 30 pixels below the panel top
					// for seat 0 and 50 pixels below for the others.
					if (frameCounter < 15) {
						if (frameCounter < GameCanvas.buttons[13].getCount(0) * 2) {
							if (targetPlayer.seat == 0) {
								GameCanvas.buttons[13].drawFrame(0, frameCounter / 2, panelPositions[targetPlayer.seat][0] + 0, panelPositions[targetPlayer.seat][1] - 10 + 40, 0);
							} else
								GameCanvas.buttons[13].drawFrame(0, frameCounter / 2, panelPositions[targetPlayer.seat][0] + 0, panelPositions[targetPlayer.seat][1] + 50, 0);
						}
						// shake the hit player's portrait for the first frames
						if (frameCounter < 5) {
							// The offsets are nextInt(4) - 2 and nextInt(6) - 3, drawn afresh each
							// frame, and they return to 0 after frame 5.
							offsetX[targetPlayer.seat] = (byte) (RandomUtil.nextInt(4) - 2);
							offsetY[targetPlayer.seat] = (byte) (RandomUtil.nextInt(6) - 3);
						} else {
							offsetX[targetPlayer.seat] = 0;
							offsetY[targetPlayer.seat] = 0;
						}
						BattleScreen.animations[5].advance(3);
						frameCounter++;
					} else {
						end = true;
					}
				}
			} else if (o.type == 0) {
				// On this player's own turn, type 0 plays animations[3] and buttons[9] set 1. Its
				// frame index is offset by the set's frame count.
				BattleScreen.animations[3].setAction(2);
				BattleScreen.animations[3].drawFrame(g, 2, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
				if (GameCanvas.frameCounter2 % 2 == 0)
					BattleScreen.animations[3].update();
				int index = frameCounter - GameCanvas.buttons[9].getCount(1);
				GameCanvas.buttons[9].drawFrame(1, index, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 0);
				if (GameCanvas.frameCounter2 % 2 == 0)
					frameCounter++;
				end = index >= GameCanvas.buttons[9].getCount(1);
			}
			break;
		case 2:
			g.drawImage(GameCanvas.images[63], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			end = frameCounter >= maxTicks;
			break;
		case 13: {
			// Type 13 is drawn at the first actor's panel, and types 14 to 27 at the target's
			// panel, with offsets chosen per range and for seat 0.
			Player2 targetPlayer = (Player2) o.actors.elementAt(0);
			int x = panelPositions[targetPlayer.seat][0];
			int y = panelPositions[targetPlayer.seat][1];
			if (targetPlayer.seat == 0) {
				x = x + 16;
				y = y - 24;
			} else {
				x = x + 42;
				y = y + 0;
			}
			// These types end when animations[4] finishes its action.
			BattleScreen.animations[4].setAction(2);
			BattleScreen.animations[4].drawFrame(g, 2, x, y);
			BattleScreen.animations[4].update();
			end = BattleScreen.animations[4].isFinished();
			break;
		}
		case 14: {
			Player2 targetPlayer = o.target;
			int x = panelPositions[targetPlayer.seat][0];
			int y = panelPositions[targetPlayer.seat][1];
			if (targetPlayer.seat == 0) {
				x = x + 0;
				y = y - 24;
			} else {
				x = x + 42;
				y = y + 0;
			}
			BattleScreen.animations[4].setAction(2);
			BattleScreen.animations[4].drawFrame(g, 2, x, y);
			BattleScreen.animations[4].update();
			end = BattleScreen.animations[4].isFinished();
			break;
		}
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23: {
			Player2 targetPlayer = o.target;
			int x = panelPositions[targetPlayer.seat][0];
			int y = panelPositions[targetPlayer.seat][1];
			if (targetPlayer.seat == 0) {
				x = x + 70;
				y = y - 15;
			} else {
				x = x + 0;
				y = y + 50;
			}
			BattleScreen.animations[4].setAction(0);
			BattleScreen.animations[4].drawFrame(g, 0, x, y);
			BattleScreen.animations[4].update();
			end = BattleScreen.animations[4].isFinished();
			break;

		}
		case 24:
		case 25: {
			Player2 targetPlayer = o.target;
			int x = panelPositions[targetPlayer.seat][0];
			int y = panelPositions[targetPlayer.seat][1];
			if (targetPlayer.seat == 0) {
				x = x + 70;
				y = y + 5;
			} else {
				x = x + 20;
				y = y + 50;
			}
			BattleScreen.animations[4].setAction(0);
			BattleScreen.animations[4].drawFrame(g, 0, x, y);
			BattleScreen.animations[4].update();
			end = BattleScreen.animations[4].isFinished();
			break;
		}
		case 26:
		case 27: {
			Player2 targetPlayer = o.target;
			int x = panelPositions[targetPlayer.seat][0];
			int y = panelPositions[targetPlayer.seat][1];
			if (targetPlayer.seat == 0) {
				x = x + 70;
				y = y + 25;
			} else {
				x = x + 40;
				y = y + 50;
			}
			BattleScreen.animations[4].setAction(0);
			BattleScreen.animations[4].drawFrame(g, 0, x, y);
			BattleScreen.animations[4].update();
			end = BattleScreen.animations[4].isFinished();
			break;
		}
		case 28:
			// Type 28 holds image 63 until frameCounter reaches maxTicks, like type 2.
			g.drawImage(GameCanvas.images[63], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			end = frameCounter >= maxTicks;
			break;

		case 8:
			end = true;
			break;
		default:
			end = true;
			break;
		}
		if (end)
			turnEnding = true;
	}

	/**
	 * Decides whether a command's effect ends the turn step without painting it.
	 */
	public static void finishActionEffect(Action o, boolean isEnemyTurn) {
		// On an enemy turn, types 0 and 15 to 27 leave turnEnding to their painters, and every
		// other type ends at once.
		if (isEnemyTurn) {
			boolean end = false;
			switch (o.type) {
			case 0:
				break;
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:

				break;
			default:
				end = true;
				break;
			}
			if (end)
				turnEnding = true;
		} else {
			// On this player's turn every type sets turnEnding.
			boolean end = false;
			switch (o.type) {
			case 10:
				end = true;
				break;

			default:
				end = true;
				break;
			}
			if (end) {
				turnEnding = true;
			}
		}
	}

	/**
	 * Paints seat 0's panel, hand, board and active animations. Exceptions are printed and that
	 * frame's drawing stops.
	 */
	public final void paint(Graphics g) {
		try {
			int x = 0, y = 0;
			x = panelPositions[seat][0];
			y = panelPositions[seat][1];
			// Only seat 0 is drawn here. Other seats use paintAI.
			if (seat != 0) {
				RandomUtil.debug(">>>Wrong method called! Use Player2.paintAI()");
				return;
			}
			GameCanvas.drawImage(g, avatar, x, y, 0);
			GameCanvas.buttons[12].drawFrame(5 + role, 0, x + 20, y + 20, 0);
			// An overlay marks avatars from the hidden-hero range with image 61 and those past it
			// with image 96.
			if (position >= Player2.heroTable.length && position < Player2.heroTable.length + Player2.hiddenHeroTable.length) {
				g.drawImage(GameCanvas.images[61], x, y, 0);
			} else
				if (position >= Player2.heroTable.length + Player2.hiddenHeroTable.length) {
					g.drawImage(GameCanvas.images[96], x, y, 0);
				}
			if ((BattleScreen.defaultAction == 1 && (picked || !locked || !ready)) || (dead)) {
				avatar.getWidth();
				avatar.getHeight();

			}
			// The phase badge is shown only for phases 0 to 5, so idle phase 6 and parked phase 10
			// draw none.
			if (phase >= 0 && phase <= 5) {
				GameCanvas.buttons[4].drawFrame(phase, 0, x + 120, y - 15, 0);
			}
			// One pip per point of lifeCap: the kingdom frame for each remaining life point and
			// frame 4 for each lost one. Example: life 2 of 4 draws two kingdom pips and two frame
			// 4 pips.
			for (int i = 0; i < lifeCap; i++) {
				if (i < life)
					GameCanvas.buttons[12].drawFrame(0 + kingdom, 0, x + 8 * i, y - 10, 0);
				else
					GameCanvas.buttons[12].drawFrame(4, 0, x + 8 * i, y - 10, 0);
			}
			GameCanvas.drawImage(g, skillIcons[0], x + 40, y, 0);
			if (skillIcons[1] != null) {
				g.drawImage(skillIcons[1], x + 40, y + 20, 0);
			}
			// A skill whose skillTable row starts with 2 gets the buttons[1] badge beside its
			// icon.
			if (skillTable[factions[0]][0] == 2)
				GameCanvas.buttons[1].drawFrame(0, 0, x + 62, y, 0);
			if (factions[1] >= 0 && skillTable[factions[1]][0] == 2)
				GameCanvas.buttons[1].drawFrame(1, 0, x + 62, y + 20, 0);
			if (equipments[0] != null && equipments[0].icon == 20) {
				if (GameCanvas.images[56] == null)
					GameCanvas.getImage(56);

				GameCanvas.drawImage(g, GameCanvas.images[56], x + 40, y - 20, 0);
			}
			if (pendingCards[0] != null) {
				GameCanvas.buttons[10].drawFrame(pendingCards[0].icon == 14 ? 16 : 15, 0, x, y - 24, 0);
			}
			if (pendingCards[1] != null) {
				GameCanvas.buttons[10].drawFrame(pendingCards[1].icon == 14 ? 16 : 15, 0, x + 16, y - 24, 0);
			}
			// Empty equipment slots show frame 14. Slots 2 and 3 share one box that uses frame 13
			// when either is worn.
			if (equipments[0] != null) {
				GameCanvas.buttons[10].drawFrame(equipments[0].icon - 15, 0, x + 72, y - 20, 0);
			} else {
				GameCanvas.buttons[10].drawFrame(14, 0, x + 72, y - 20, 0);
			}
			if (equipments[1] != null) {
				GameCanvas.buttons[10].drawFrame(equipments[1].icon - 15, 0, x + 72, y, 0);
			} else {
				GameCanvas.buttons[10].drawFrame(14, 0, x + 72, y, 0);
			}
			if (equipments[2] != null || equipments[3] != null)
				GameCanvas.buttons[10].drawFrame(13, 0, x + 72, y + 20, 0);
			else
				GameCanvas.buttons[10].drawFrame(14, 0, x + 72, y + 20, 0);
			if (equipments[2] != null) {
				GameCanvas.buttons[10].drawFrame(equipments[2].icon - 15, 0, x + 70, y + 18, 0);
			}
			if (equipments[3] != null) {
				GameCanvas.buttons[10].drawFrame(equipments[3].icon - 15, 0, x + 72, y + 20, 0);
			}

			// The hand is drawn to the right of the panel, across the rest of the screen width.
			BattleScreen.drawHand(g, handCards, x + 92, y - 10, GameCanvas.screenWidth - (x + 92));
			paintOperationPanel(g, panelPositions);

			switch (phase) {
			case 0:
				if (inResponse) {
					BattleScreen.getInstance().paintResponse(g);
				}

				break;
			case 3:
				switch (BattleScreen.actionType) {
				case 2:
					// In the flight step, commands of type 50 and above, or those with no used
					// cards, skip straight to the result step.
					if (BattleScreen.commandStack.size() > 0) {
						Action o = (Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex);

						if (o.type >= 50) {
							BattleScreen.setActionType((byte) 3);
						} else {
							animateCards(o.usedCards, g, seat, 4);
							if (o.usedCards.size() <= 0)
								BattleScreen.setActionType((byte) 3);
						}

					}
					break;
				case 3:

					if (BattleScreen.commandStack.size() > 0) {
						// The result step hands the current command to paintResultEffect, which
						// sets turnEnding when done.
						paintResultEffect(g, (Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex));
					}

					break;
				}

				break;
			case 4:
				// Discards fly from this seat to the centre while phase 4 lasts.
				animateCards(discards, g, seat, 4);
				break;
			}

			if (dead) {
				GameCanvas.buttons[15].drawFrame(0 + role, 0, x + 20, y, 0);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Paints a computer seat's panel. The seat 0 guard mirrors the one in paint.
	 */
	public final void paintAI(Graphics g) {
		if (seat == 0) {
			RandomUtil.debug(">>>Wrong method called! Use Player2.paint()");
			return;
		}
		int startX = 0, startY = 0;
		startX = panelPositions[seat][0];
		startY = panelPositions[seat][1];

		try {

			// The active seat gets the image 3 frame behind its portrait.
			if (BattleScreen.activeIndex == seat)
				g.drawImage(GameCanvas.images[3], startX - 6, startY - 6, 0);
			// The shake offsets from paintActionEffect move only the portrait.
			GameCanvas.drawImage(g, avatar, startX + Player2.offsetX[seat], startY + Player2.offsetY[seat], 0);
			// The role badge is shown only for role 0, or when bit 0x10000 of columnIndex is set.
			if (role == 0 || (columnIndex & 0x10000) != 0)
				GameCanvas.buttons[12].drawFrame(5 + role, 0, startX + 20, startY + 20, 0);
			if (dead) {
				avatar.getWidth();
				avatar.getHeight();
			}
			// The phase badge offset depends on the seat. Seats outside 1 to 3 draw none.
			if (phase >= 0 && phase <= 5)
				if (seat == 1)
					GameCanvas.buttons[4].drawFrame(phase, 0, startX + 20, startY - 10, 0);
				else
					if (seat == 2) {
						GameCanvas.buttons[4].drawFrame(phase, 0, startX + 42 + 24, startY + 20 + 24, 0);
					} else
						if (seat == 3) {
							GameCanvas.buttons[4].drawFrame(phase, 0, startX + 20, startY - 10, 0);
						}
			if ((BattleScreen.defaultAction == 1 && (picked || !locked || !ready))) {
				avatar.getWidth();
				avatar.getHeight();

			}
			GameCanvas.buttons[12].drawFrame(9, 0, startX + 20 + 16, startY + 20, 0);
			// The hand size is drawn as digits from image 58, not the cards themselves.
			TextUtils.drawImageNumber(g, new StringBuffer().append("").append(handCards.size()).toString(), startX + 20 + 16 + 4, startY + 20 + 8, GameCanvas.images[58], '/', 11, 0, GameCanvas.frameCounter2, 4);
			for (int i = 0; i < lifeCap; i++) {
				if (i < life)
					GameCanvas.buttons[12].drawFrame(0 + kingdom, 0, startX + 8 * i, startY + 20 + 20, 0);
				else
					GameCanvas.buttons[12].drawFrame(4, 0, startX + 8 * i, startY + 20 + 20, 0);
			}
			if (equipments[0] != null) {
				GameCanvas.buttons[10].drawFrame(equipments[0].icon - 15, 0, startX, startY + 50, 0);
			} else {
				GameCanvas.buttons[10].drawFrame(14, 0, startX, startY + 50, 0);
			}
			if (equipments[1] != null) {

				GameCanvas.buttons[10].drawFrame(equipments[1].icon - 15, 0, startX + 20, startY + 50, 0);
			} else {
				GameCanvas.buttons[10].drawFrame(14, 0, startX + 20, startY + 50, 0);
			}
			if (equipments[2] != null || equipments[3] != null)
				GameCanvas.buttons[10].drawFrame(13, 0, startX + 40, startY + 50, 0);
			else
				GameCanvas.buttons[10].drawFrame(14, 0, startX + 40, startY + 50, 0);
			if (equipments[2] != null) {
				GameCanvas.buttons[10].drawFrame(equipments[2].icon - 15, 0, startX + 40, startY + 50, 0);
			}
			if (equipments[3] != null) {
				GameCanvas.buttons[10].drawFrame(equipments[3].icon - 15, 0, startX + 40, startY + 50, 0);
			}
			if (pendingCards[0] != null)

				GameCanvas.buttons[10].drawFrame(pendingCards[0].icon == 14 ? 16 : 15, 0, startX + 36, startY, 0);

			if (pendingCards[1] != null)

				GameCanvas.buttons[10].drawFrame(pendingCards[1].icon == 14 ? 16 : 15, 0, startX + 50, startY, 0);

			switch (phase) {
			case 3:
				switch (BattleScreen.actionType) {

				case 2:
					Avatar badge = null;
					if (BattleScreen.commandStack.size() > 0) {
						Action o = (Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex);

						// Commands of type 50 and above skip the flight. Otherwise the used cards
						// fly to the centre.
						if (o.type >= 50) {
							BattleScreen.setActionType((byte) 3);
						} else {
							animateCards(o.usedCards, g, seat, 4);
						}
					}
					break;
				}
				break;

			case 4:
				switch (BattleScreen.actionType) {
				case 2:
					int deltaTime;
					// The same 1 to 19 frame window is checked here as inside animateCards.
					if (discards.size() > 0 && (deltaTime = GameCanvas.frameCounter2 - lastTick) < 20 && deltaTime > 0)
						animateCards(discards, g, seat, 4);
					break;
				}
				break;
			}

			if (dead) {
				GameCanvas.buttons[15].drawFrame(0 + role, 0, startX, startY, 0);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Draws the board for the current defaultAction. sp is the panel position table, indexed by
	 * BattleScreen.cursorIndex.
	 */
	private void paintOperationPanel(Graphics g, int[][] sp) {
		switch (BattleScreen.defaultAction) {
		case 1:
			// Action 1 draws the selection cursor over the panel at cursorIndex.
			BattleScreen.animations[0].drawFrame(g, 0, sp[BattleScreen.cursorIndex][0] - 4, sp[BattleScreen.cursorIndex][1] - 4);
			BattleScreen.animations[0].update();
			break;
		case 9:
		case 8:

		case 3:

		case 2:
		case 4:
			// Actions 2, 3, 4, 8 and 9 show the card list that performAction built, with buffer[1]
			// passed as the highlight.
			GameCanvas.buttons[8].drawFrame(0, 0, 0, boardTop, 0);
			BattleScreen.chosenPlayers.size();
			BattleScreen.drawPlayerRow(g, BattleScreen.cardQueue, 10, boardTop + 15, GameCanvas.screenWidth - 20, BattleScreen.buffer[1]);

			break;
		case 6:
			GameCanvas.buttons[8].drawFrame(0, 0, 0, boardTop, 0);
			g.setColor(16776960);
			String card = "";
			// Action 6 shows the question or instruction text for this player's actionType. Types
			// without text, such as 7, draw only the board.
			switch (actionType) {
			case 0:
				card = "5键对一个人发动，右软键对两个人发动";
				break;
			case 1:
				card = "5键对一个人分牌，右软键对两个人分牌";
				break;
			case 2:
				card = "5键对两个人发动，右软键对三个人发动";
				break;
			case 3:
				card = "是否发动寒冰剑技能弃掉对方两张牌？";
				break;
			case 4:
				card = "是否发动青龙偃月刀技能继续出杀？";
				break;
			case 5:
				card = "是否发动贯石斧技能弃两张牌使杀生效？";
				break;
			case 6:
				card = "是否发动麒麟弓技能弃掉对方马牌？";
				break;

			case 8:
				card = "5键弃两张牌，右软键掉血";
				break;
			case 9:
				card = "是否发动丈八蛇矛技能用两张牌当杀？";
				break;
			}
			// The text wraps to the screen width minus 20 and is centred one font cell per line.
			if (card.length() > 0) {
				String text[] = TextUtils.wrapText(card, GameCanvas.screenWidth - 20);
				for (int i = 0; i < text.length; i++)
					GameCanvas.font.drawString(g, text[i], GameCanvas.screenWidth >> 1, boardTop + 10 + i * ImageFont.cellSize, 17);
			}
			break;
		}
	}

	/**
	 * Appends every marked hand card, in hand order.
	 */
	public final void collectSelectedHandCards(Vector ptr) {
		for (int i = 0; i < handCards.size(); i++) {
			if (((Avatar) handCards.elementAt(i)).marked)
				ptr.addElement(handCards.elementAt(i));
		}
	}

	/**
	 * Appends every picked player, in seat order.
	 */
	public static void collectFlippedPlayers(Vector ptr) {
		for (int i = 0; i < BattleScreen.players.length; i++) {
			if (BattleScreen.players[i].picked)
				ptr.addElement(BattleScreen.players[i]);
		}
	}

	/**
	 * source 0 drops marked hand cards, 1 marked equipment and 2 marked pending cards. Each goes
	 * to the discard pile.
	 */
	public final void discardSelected(int source) {

		switch (source) {
		case 0:
			for (int i = 0; i < handCards.size(); i++) {
				if (((Avatar) handCards.elementAt(i)).marked) {
					BattleScreen.addToDiscard((Avatar) handCards.elementAt(i));
					handCards.removeElementAt(i);
					// Restarting at -1 after each removal rescans from the front, because
					// removeElementAt shifts the later cards down.
					i = -1;
				}
			}
			break;
		case 1:
			for (int i = 0; i < equipments.length; i++) {
				if (equipments[i] != null && equipments[i].marked) {
					BattleScreen.addToDiscard(equipments[i]);
					equipments[i] = null;

				}
			}
			break;
		case 2:
			for (int i = 0; i < pendingCards.length; i++) {
				if (pendingCards[i] != null && pendingCards[i].marked) {
					BattleScreen.addToDiscard(pendingCards[i]);
					pendingCards[i] = null;
				}
			}
			break;
		}
	}

	/**
	 * Takes the card out of the hand, the equipment slots and the pending slots. A card found in
	 * any of them goes to the discard pile, and a card held nowhere is not discarded.
	 */
	public final void removeCard(Avatar card) {
		if (handCards.contains(card)) {
			BattleScreen.addToDiscard(card);
		}
		handCards.removeElement(card);
		for (int i = 0; i < equipments.length; i++) {
			if (equipments[i] != null && equipments[i].equals(card)) {
				BattleScreen.addToDiscard(card);
				equipments[i] = null;
			}

		}
		for (int i = 0; i < pendingCards.length; i++) {
			if (pendingCards[i] != null && pendingCards[i].equals(card)) {
				BattleScreen.addToDiscard(card);
				pendingCards[i] = null;
			}
		}
	}

	/**
	 * Returns true and enables the first count cards of that icon only when the hand holds at
	 * least count of them. Otherwise nothing is marked. count is expected to be at least 1.
	 */
	public final boolean selectCardsOfType(byte type, int count) {
		int cards = 0;

		// Counts copies of the icon but stops at count, so cards ends up equal to count only when
		// there are enough.
		for (int i = 0; i < handCards.size(); i++) {
			if (((Avatar) handCards.elementAt(i)).icon == type && ++cards >= count)
				break;

		}

		if (cards == count) {

			// Marks copies from the front until the counter runs out. Example: count 2 with icons
			// [3, 0, 3] and type 3 marks the first and third cards and returns true.
			for (int i = 0; i < handCards.size(); i++) {
				if (((Avatar) handCards.elementAt(i)).icon == type) {
					((Avatar) handCards.elementAt(i)).marked = true;
					if (--cards > 0)
						continue;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Moves n cards straight from the top of the deck into the hand with no animation. The deck
	 * must hold n cards.
	 */
	public final void drawCards(int n) {
		for (int i = 0; i < n; i++) {
			handCards.addElement(BattleScreen.deck.elementAt(0));
			BattleScreen.deck.removeElementAt(0);
		}
	}

	public final void drawCardsAnimated(int count) {
		// drawnCards is cleared and reused as the list of just drawn cards for command 39.
		// Nothing is put in the hand here. The deck must hold at least count cards.
		BattleScreen.drawnCards.removeAllElements();
		for (int j = 0; j < count; j++) {
			BattleScreen.drawnCards.addElement(BattleScreen.deck.elementAt(0));
			BattleScreen.deck.removeElementAt(0);
		}
		// The draw happens through command 39 from this seat, and the board is reset to battle
		// mode 0 and phase 1.
		BattleScreen.getInstance().pushCommand(39, seat, null, null);
		BattleScreen.setPhase((byte) 1);
		BattleScreen.setBattleMode((byte) 0);
	}

	/**
	 * Moves the first deck card with the given icon into the hand, and does nothing if none is
	 * found.
	 */
	public final void takeCardFromDeck(int type) {
		for (int i = 0; i < BattleScreen.deck.size(); i++) {
			if (((Avatar) BattleScreen.deck.elementAt(i)).icon == type) {
				addCard(((Avatar) BattleScreen.deck.elementAt(i)));
				BattleScreen.deck.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Adds a card only when the same object is not already in the hand.
	 */
	public final void addCard(Avatar newCard) {
		if (!handCards.contains(newCard))
			handCards.addElement(newCard);
	}

	/**
	 * Appends every card of the list in order, without a duplicate check.
	 */
	public final void addCardsToHand(Vector cardList) {
		System.out.println(new StringBuffer().append("cardList:").append(cardList == null ? 0 : cardList.size()).toString());
		if (cardList.size() > 0) {
			for (int i = 0; i < cardList.size(); i++) {
				handCards.addElement(cardList.elementAt(i));
				System.out.println(new StringBuffer().append("添加cardList:").append(handCards.size()).toString());

			}
		}
		System.out.println(new StringBuffer().append("cardList:").append(handCards.size()).toString());
	}

	/**
	 * Clears the marked flag on every hand, equipment and pending card after a selection.
	 */
	public final void clearSelection() {
		for (int i = 0; i < handCards.size(); i++) {
			if (handCards.size() > 0 && ((Avatar) handCards.elementAt(i)).marked) {

				((Avatar) handCards.elementAt(i)).marked = false;
			}
		}
		for (int i = 0; i < equipments.length; i++) {
			if (equipments[i] != null && equipments[i].marked) {
				equipments[i].marked = false;
			}
		}
		for (int i = 0; i < pendingCards.length; i++) {
			if (pendingCards[i] != null && pendingCards[i].marked) {
				pendingCards[i].marked = false;
			}
		}
	}

	/**
	 * Clears the dirty flag on every held card in the same way.
	 */
	public final void clearDirty() {
		for (int i = 0; i < handCards.size(); i++) {
			if (handCards.size() > 0 && ((Avatar) handCards.elementAt(i)).dirty) {

				((Avatar) handCards.elementAt(i)).dirty = false;
			}
		}
		for (int i = 0; i < equipments.length; i++) {
			if (equipments[i] != null && equipments[i].dirty) {
				equipments[i].dirty = false;
			}
		}
		for (int i = 0; i < pendingCards.length; i++) {
			if (pendingCards[i] != null && pendingCards[i].dirty) {
				pendingCards[i].dirty = false;
			}
		}
	}

	/**
	 * Applies n damage and then runs the death or on-damage skill reactions. The current command,
	 * if any, supplies the other party.
	 */
	public final void loseHealth(int n) {
		Action o = null;
		if (BattleScreen.commandStack.size() != 0) {
			o = (Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex);
		}
		// Only a living player loses life here. A player already at 0 or below skips straight to
		// the death check.
		if (life > 0) {
			if (n > 0) {
				frameCounter = 0;
				animSeat = seat;
				animHealth = life;
				animAmount = (byte) n;
				animating = true;
				// Blocks inside this call, refreshing the canvas every 50 ms until frameCounter
				// reaches the frame count of sprite action 3.
				for (int m = BattleScreen.animations[5].sprite.getCount(3); frameCounter < m;) {
					GameMidlet.canvas.refresh();
					GameCanvas.pause(50);
				}
				animating = false;
			}
			// targetIndex records the other party of the current command: its target, or for types
			// 35, 37 and 38 the selected candidate. It is -1 when there is no command.
			life -= n;
			if (BattleScreen.commandStack.size() != 0) {
				if (o.type != 35 && o.type != 37 && o.type != 38)
					BattleScreen.targetIndex = o.target.seat;
				else
					BattleScreen.targetIndex = ((Player2) o.candidates.elementAt(o.candidateIndex)).seat;
			} else
				BattleScreen.targetIndex = -1;
		}
		// While BattleScreen.active is set, death is applied at once and seat 0 draws three cards.
		// Otherwise BattleScreen phase 6 handles the dying seat.
		if (life <= 0) {
			if (BattleScreen.active) {
				die();
				BattleScreen.players[0].drawCards(3);
			} else {
				BattleScreen.dyingSeat = seat;
				BattleScreen.setPhase((byte) 6);
			}
		} else {
			// With no command (a 闪电 judgment) there is no card for skill 11 to take.
			if (o != null && skillSlot((byte) 11) >= 0) {
				// Skill 11 takes the command's used cards into the hand, or its source cards when
				// none were used. For type 29 it takes BattleScreen.targetCard instead.
				if (o.type != 29) {
					if (o.usedCards == null || o.usedCards.size() <= 0) {
						addCardsToHand(o.sourceCards);
					} else {
						addCardsToHand(o.usedCards);
					}
				} else {
					addCard(BattleScreen.targetCard);
				}
				BattleScreen.setMessage(seat, skillNames[11]);
			}
			if (skillSlot((byte) 14) >= 0) {
				// Skill 14 draws two cards per point of damage, so 2 damage draws 4.
				drawCardsAnimated(n * 2);
				BattleScreen.skillChain = false;
				// With skill 43 the reaction ends here, so the skill 14 message, the saved copy
				// and the skill 15 and 17 checks are skipped.
				if (skillSlot((byte) 43) >= 0)
					return;
				BattleScreen.setMessage(seat, skillNames[14]);
				// For seat 0 a copy of the drawn cards is kept in savedCards. Declining prompt 14
				// later puts that copy into the hand.
				if (seat == 0) {
					BattleScreen.savedCards.removeAllElements();
					RandomUtil.appendAll(BattleScreen.savedCards, BattleScreen.drawnCards);
					lastAction = 14;
				}
			}

			// Skill 15 needs a recorded other party who still holds hand cards. Seat 0 gets prompt
			// 15, and a computer acts only against an enemy.
			if (BattleScreen.targetIndex >= 0 && skillSlot((byte) 15) >= 0 && BattleScreen.players[BattleScreen.targetIndex].handCards.size() > 0) {
				if (seat == 0)
					BattleScreen.openPrompt((byte) 0, (byte) 15);
				else {
					if (isEnemy(BattleScreen.players[BattleScreen.targetIndex])) {

						Avatar currentCard = null;
						Player2 other = BattleScreen.players[BattleScreen.targetIndex];
						// The computer's first choice is the first equipment card with icon 15,
						// 24, 25 or 26, then a random hand card, then any equipment.
						for (int m = 0; m < other.equipments.length; m++) {
							if (other.equipments[m] != null && (other.equipments[m].icon == 15 || other.equipments[m].icon == 26 || (other.equipments[m].icon >= 24 && other.equipments[m].icon < 26))) {
								currentCard = other.equipments[m];
								break;
							}
						}
						if (currentCard == null && other.handCards.size() > 0)
							currentCard = (Avatar) other.handCards.elementAt(RandomUtil.nextInt(other.handCards.size()));
						if (currentCard == null) {
							for (int m = 0; m < other.equipments.length; m++) {
								if (other.equipments[m] != null) {
									currentCard = other.equipments[m];
									break;
								}
							}
						}
						// The chosen card is published in BattleScreen.targetCard, and command 33
						// is pushed from and aimed at this player.
						if (currentCard != null) {
							BattleScreen.targetCard = currentCard;
							BattleScreen.getInstance().pushCommand(33, seat, null, null);
							((Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex)).addTarget(this);
							BattleScreen.setMessage(seat, skillNames[15]);
							BattleScreen.skillChain = false;
						}
					}
				}
			}
			// Skill 17: seat 0 gets prompt 17 and returns. A computer pushes command 34 at an
			// enemy other party.
			if (skillSlot((byte) 17) >= 0 && BattleScreen.targetIndex >= 0) {
				if (seat == 0) {
					BattleScreen.openPrompt((byte) 0, (byte) 17);
					return;
				}
				if (isEnemy(BattleScreen.players[BattleScreen.targetIndex])) {
					BattleScreen.getInstance().pushCommand(34, seat, null, null);
					((Action) BattleScreen.commandStack.elementAt(BattleScreen.currentIndex)).addTarget(BattleScreen.players[BattleScreen.targetIndex]);
					BattleScreen.setMessage(seat, skillNames[17]);
					BattleScreen.skillChain = false;
				}
			}
		}
	}

	/**
	 * Heals only a player below lifeCap, and clamps the result. Example: life 2 of 3 healed by 2
	 * animates, becomes 4 and is clamped to 3.
	 */
	public final void gainHealth(int n) {
		if (life < lifeCap) {
			if (n > 0) {
				frameCounter = 0;
				healSeat = seat;
				healHealth = life;
				healAmount = (byte) n;
				healing = true;
				// Blocks like loseHealth, but waits on sprite action 2 with 100 ms pauses.
				for (int m = BattleScreen.animations[5].sprite.getCount(2); frameCounter < m;) {
					GameMidlet.canvas.refresh();
					GameCanvas.pause(100);
				}
				healing = false;
			}
			life += n;
		}
		if (life > lifeCap) {
			life = lifeCap;
		}
	}

	/**
	 * aliveCount drops by one and dead is set before any card is moved.
	 */
	public final void die() {
		BattleScreen.aliveCount--;

		// Every hand, equipment and pending card goes through removeCard and so reaches the
		// discard pile.
		dead = true;
		while (handCards.size() > 0) {
			removeCard((Avatar) handCards.elementAt(0));
		}
		for (int i = 0; i < equipments.length; i++) {
			if (equipments[i] != null) {
				removeCard(equipments[i]);
			}
		}
		for (int i = 0; i < pendingCards.length; i++) {
			if (pendingCards[i] != null) {
				removeCard(pendingCards[i]);
			}
		}
		setPhase((byte) 6);
		// BattleScreen is told about the death after the cards are gone and the phase is idle.
		BattleScreen.playerDied(this);
		// Every player, dead ones and this one included, reweights its relation rows for the lost
		// role.
		for (int i = 0; i < BattleScreen.players.length; i++) {
			BattleScreen.players[i].updateRatesDead(this);
		}
	}

	/**
	 * The newest card always takes slot 0, so it is judged first. The older card moves to slot 1,
	 * replacing whatever was there.
	 */
	public final void addPendingCard(Avatar b) {
		if (pendingCards[0] == null) {
			pendingCards[0] = b;
		} else {
			pendingCards[1] = pendingCards[0];
			pendingCards[0] = b;
		}
	}

	/**
	 * Returns the position of the first hand card with the icon, or -1 for an empty hand or no
	 * match.
	 */
	public final int findHandCard(int type) {
		if (handCards == null || handCards.size() <= 0)
			return -1;
		for (int i = 0; i < handCards.size(); i++) {
			if (((Avatar) handCards.elementAt(i)).icon == type)
				return i;
		}
		return -1;
	}

	/**
	 * Compares slots with equals against the given card.
	 */
	public final boolean hasEquipment(Avatar b) {
		for (int i = 0; i < equipments.length; i++) {
			if (equipments[i] != null && equipments[i].equals(b)) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasAnyEquipment() {
		for (int i = 0; i < equipments.length; i++) {
			if (equipments[i] != null) {
				return true;
			}
		}
		return false;
	}

	public final int equipmentCount() {
		int n = 0;
		for (int i = 0; i < equipments.length; i++) {
			if (equipments[i] != null) {
				n++;
			}
		}
		return n;
	}

	public final boolean hasPendingCard(Avatar b) {
		for (int i = 0; i < pendingCards.length; i++) {
			if (pendingCards[i] != null && pendingCards[i].equals(b)) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasAnyPending() {
		for (int i = 0; i < pendingCards.length; i++) {
			if (pendingCards[i] != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a pending slot holds an icon 14 card. The pass-on walk uses this to skip players
	 * who already hold one.
	 */
	public final boolean hasRoamingTrick() {
		for (int i = 0; i < pendingCards.length; i++) {
			if (pendingCards[i] != null && pendingCards[i].icon == 14) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a pending slot holds any card other than icon 14. planAiPlay avoids such players
	 * as icon 13 targets.
	 */
	public final boolean hasOtherTrick() {
		for (int i = 0; i < pendingCards.length; i++) {
			if (pendingCards[i] != null && pendingCards[i].icon != 14) {
				return true;
			}
		}
		return false;
	}

	// Returns the skill slot (0 or 1) holding the given skill, or -1.
	public final byte skillSlot(byte type) {
		// Skills 12, 1 and 23 count only for a role 0 player. Example: a role 2 player with skill
		// 1 in slot 0 still gets -1.
		if (role != 0 && (type == 12 || type == 1 || type == 23)) {
			return -1;
		}
		// A slot also matches when it holds the alias found in column 0 of the skillAliases row
		// whose column 1 is the requested skill. Slot 0 is checked first, so a skill in both slots
		// reports 0. lastSkillChecked is set only on a match.
		byte[] b = RandomUtil.findRow(skillAliases, 1, type);

		if (factions[0] != type && (b == null || factions[0] != b[0])) {
			if (factions[1] != type && (b == null || factions[1] != b[0]))
				return -1;
			lastSkillChecked = type;
			return 1;
		}
		lastSkillChecked = type;
		return 0;
	}

	/**
	 * Stages a computer play in BattleScreen.aiCards, candidateCards, chosenPlayers and aiCardType.
	 * It returns true only when something was staged. Skill plays are tried only at difficulty 1,
	 * before the general card table is consulted. Any exception counts as no play.
	 */
	private boolean planAiPlay() {
		byte playIcon = -1;
		Avatar c;
		try {
			// Row 1 is shared, so it is rebuilt on every call. With skill 3, icon 15 moves from
			// last place to fourth, which also ranks that weapon lower in isWorthPlaying.
			if (skillSlot((byte) 3) >= 0) {
				cardPriorityTable[1] = new byte[] { 100, 1, 23, 17, 22, 15, 19, 16, 18, 20, 21 };
			} else
				cardPriorityTable[1] = new byte[] { 100, 1, 23, 17, 22, 19, 16, 18, 20, 21, 15 };
			// The shared staging vectors are cleared so that nothing from an earlier plan stays
			// behind.
			BattleScreen.aiCards.removeAllElements();
			BattleScreen.candidateCards.removeAllElements();
			BattleScreen.chosenPlayers.removeAllElements();
			boolean cardPicked = false;
			// Skill plays are tried in this order: 24, 29, 33, 0, 26, 22, 36. Each later skill
			// except 29 is skipped once skill 24 has staged a card.
			if (BattleScreen.difficulty == 1) {
				boolean skill24Picked = false;
				// Skill 24 stages the first even-suit hand card as an icon 4 play. cardPicked then
				// skips the table loop, and the card goes to icon 4 targeting below.
				if (skillSlot((byte) 24) > -1)
					for (int i = 0; i < handCards.size(); i++) {
						c = (Avatar) handCards.elementAt(i);
						if (c.suit % 2 == 0) {
							playIcon = 4;
							BattleScreen.aiCards.addElement(c);
							c.marked = true;
							cardPicked = true;
							skill24Picked = true;
							break;
						}
					}

				// Skill 29 uses only the first suit 3 card. It needs a living enemy without skill
				// 31 and without a non-icon-14 pending card, and stages the play as icon 13.
				if (!skill24Picked && skillSlot((byte) 29) > -1)
					for (int i = 0; i < handCards.size(); i++) {
						c = (Avatar) handCards.elementAt(i);
						if (c.suit == 3) {
							for (int j = 0; j < BattleScreen.players.length; j++) {
								if (j == seat || BattleScreen.players[j].dead || !isEnemy(BattleScreen.players[j]))
									continue;
								if (BattleScreen.players[j].skillSlot((byte) 31) < 0 && !BattleScreen.players[j].hasOtherTrick()) {
									BattleScreen.getInstance().aiCardType = 13;
									BattleScreen.chosenPlayers.addElement(BattleScreen.players[j]);
									BattleScreen.aiCards.addElement(c);
									c.marked = true;
									BattleScreen.setMessage(seat, skillNames[29]);
									return true;
								}
							}
							break;
						}
					}

				// Skill 33 needs the skill unused, three or more cards and own life below the cap.
				// The partner is a living friend of the other gender who is hurt with at most 2
				// life.
				if (!skill24Picked && skillSlot((byte) 33) > -1)
					if (skill33Used <= 0 && handCards.size() >= 3 && life < lifeCap)
						for (int i = 0; i < BattleScreen.players.length; i++) {
							Player2 other = BattleScreen.players[i];
							if (i == seat || other.gender == gender || !isFriend(other) || other.dead || other.life >= other.lifeCap || other.life > 2)
								continue;
							// pickCardsToDrop chooses the two cards with the discard ordering, and
							// already takes them out of the hand.
							Vector v = pickCardsToDrop(2);
							Avatar c1 = (Avatar) v.elementAt(0);
							Avatar c2 = (Avatar) v.elementAt(1);
							BattleScreen.chosenPlayers.addElement(other);
							BattleScreen.candidateCards.addElement(c1);
							BattleScreen.candidateCards.addElement(c2);
							removeCard(c1);
							removeCard(c2);
							BattleScreen.getInstance().aiCardType = -1;
							lastAction = 33;
							BattleScreen.setMessage(seat, skillNames[lastAction]);
							return true;
						}
				// Skill 0 gathers, in that row order, the first hand card for each icon in table
				// rows 8, 7, 5, 4 and 1.
				if (!skill24Picked && skillSlot((byte) 0) > -1) {
					byte[] priority = new byte[] { 8, 7, 5, 4, 1 };
					int p;
					Vector v = new Vector();
					for (int j = 0; j < priority.length; j++)
						for (int i = 2; i < cardPriorityTable[priority[j]].length; i++) {
							if ((p = findHandCard(cardPriorityTable[priority[j]][i])) >= 0)
								v.addElement(handCards.elementAt(p));
						}
					Player2 friend = null;
					// The friend is the last living friend other than this player in seat order.
					for (int i = 0; i < BattleScreen.players.length; i++) {
						if (isFriend(BattleScreen.players[i]) && i != seat && !BattleScreen.players[i].dead)
							friend = BattleScreen.players[i];
					}
					if (friend != null)
						if (life < lifeCap) {
							// When hurt, two gathered cards are given. If fewer were gathered, the
							// shortfall is filled from other hand cards that are not icon 2.
							if (v.size() >= 2) {
								BattleScreen.candidateCards.addElement(v.elementAt(0));
								BattleScreen.candidateCards.addElement(v.elementAt(1));
								((Avatar) v.elementAt(0)).marked = true;
								((Avatar) v.elementAt(1)).marked = true;
								BattleScreen.chosenPlayers.addElement(friend);
								BattleScreen.getInstance().aiCardType = -1;
								lastAction = 0;
								BattleScreen.setMessage(seat, skillNames[lastAction]);
								return true;
							} else if (handCards.size() >= 2) {
								// p is the number of cards still missing, here 1 or 2.
								p = 2 - v.size();
								for (int i = 0; i < p; i++) {
									for (int j = 0; j < handCards.size(); j++) {
										c = (Avatar) handCards.elementAt(j);
										if (!v.contains(c) && c.icon != 2)
										{
											v.addElement(c);
											break;
										}
									}
								}
								if (v.size() >= 2) {
									BattleScreen.candidateCards.addElement(v.elementAt(0));
									BattleScreen.candidateCards.addElement(v.elementAt(1));
									((Avatar) v.elementAt(0)).marked = true;
									((Avatar) v.elementAt(1)).marked = true;
									BattleScreen.chosenPlayers.addElement(friend);
									BattleScreen.getInstance().aiCardType = -1;
									lastAction = 0;
									BattleScreen.setMessage(seat, skillNames[lastAction]);
									return true;
								}
							}
						} else if (v.size() > 0) {
							// At full life, the skill fires only on a roll below 50, giving up to
							// two gathered cards.
							if (RandomUtil.nextInt(100) < 50) {
								p = v.size() > 2 ? 2 : v.size();
								for (int j = 0; j < p; j++) {
									c = (Avatar) v.elementAt(j);
									c.marked = true;
									BattleScreen.candidateCards.addElement(c);
								}
								BattleScreen.chosenPlayers.addElement(friend);
								BattleScreen.getInstance().aiCardType = -1;
								lastAction = 0;
								BattleScreen.setMessage(seat, skillNames[lastAction]);
								return true;
							}
						}
				}
				// Skill 26 stages no card and fires while life is above 2.
				if (!skill24Picked && skillSlot((byte) 26) > -1 && life > 2) {
					BattleScreen.getInstance().aiCardType = -1;
					lastAction = 26;
					BattleScreen.setMessage(seat, skillNames[lastAction]);
					return true;
				}
				// Skill 22 marks every gathered card from the same rows and fires when there is at
				// least one.
				if (!skill24Picked && skillSlot((byte) 22) > -1 && skill22Used <= 0) {
					byte[] priority = new byte[] { 8, 7, 5, 4, 1 };
					for (int i = 0; i < priority.length; i++) {
						for (int i2 = 2; i2 < cardPriorityTable[priority[i]].length; i2++) {
							int p;
							if ((p = findHandCard(cardPriorityTable[priority[i]][i2])) >= 0) {
								c = (Avatar) handCards.elementAt(p);
								c.marked = true;
								BattleScreen.candidateCards.addElement(c);
							}
						}
					}

					if (BattleScreen.candidateCards.size() > 0) {
						BattleScreen.getInstance().aiCardType = -1;
						lastAction = 22;
						BattleScreen.setMessage(seat, skillNames[lastAction]);
						return true;
					}
				}
				// Skill 36 needs an unused skill and at least one hand card.
				if (!skill24Picked && skillSlot((byte) 36) > -1 && skill36Used <= 0 && handCards.size() > 0) {
					Player2 ally = null, minLife = null;
					// Finds the living hurt friend with the least life. isFriend is true for this
					// player too, and ties keep the first in seat order.
					for (int i = 0; i < BattleScreen.players.length; i++) {
						ally = BattleScreen.players[i];
						if (isFriend(ally) && !ally.dead) {
							if (ally.life < ally.lifeCap) {
								if (minLife == null)
									minLife = ally;
								else if (minLife.life > ally.life)
									minLife = ally;
							}
						}
					}
					// If that friend is another player whose life is not below this player's, this
					// player is chosen instead. Example: self 3 of 4 and a friend found first at 3
					// of 4 gives self.
					if (minLife != null && minLife.seat != seat && minLife.life >= life) {
						minLife = this;
					}
					if (minLife != null) {
						c = null;
						// The card is the first even-suit non-icon-2 card, then the first odd-suit
						// non-icon-2 card, then the first card of the hand.
						for (int i = 0; i < handCards.size(); i++) {
							Avatar c1 = (Avatar) handCards.elementAt(i);
							if (c1.icon != 2 && c1.suit % 2 == 0) {
								c = c1;
								break;
							}
						}
						if (c == null) {
							for (int i = 0; i < handCards.size(); i++) {
								Avatar c1 = (Avatar) handCards.elementAt(i);
								if (c1.icon != 2 && c1.suit % 2 == 1) {
									c = c1;
									break;
								}
							}
						}
						if (c == null)
							c = (Avatar) handCards.elementAt(0);
						c.marked = true;
						BattleScreen.chosenPlayers.addElement(minLife);
						BattleScreen.candidateCards.addElement(c);
						BattleScreen.getInstance().aiCardType = -1;
						lastAction = 36;
						BattleScreen.setMessage(seat, skillNames[lastAction]);
						return true;
					}
				}
			}
			// skill to announce when the chosen card is played through a skill
			int n = -1;
			// Rows are tried in order, and the loop ends once a card is picked or a mode 0 row
			// stages one.
			for (int i = 0; !cardPicked && i < cardPriorityTable.length; i++) {
				n = -1;
				if (RandomUtil.nextInt(100) < cardPriorityTable[i][0]) {
					if (cardPriorityTable[i][1] == 1) {
						for (int j = 2; j < cardPriorityTable[i].length; j++) {
							int p;
							// Skips an icon that skill 25 holds back (icons 0 and 3 without an
							// icon 15 weapon while stallCount is below 5), an icon not in hand, or
							// an icon that isWorthPlaying rejects.
							if (skillSlot((byte) 25) > -1 && (equipments[0] == null || equipments[0].icon != 15) && stallCount < 5 && (cardPriorityTable[i][j] == 0 || cardPriorityTable[i][j] == 3) || (p = findHandCard(cardPriorityTable[i][j])) <= -1 || !isWorthPlaying(cardPriorityTable[i][j]))
								continue;
							c = (Avatar) handCards.elementAt(p);
							playIcon = c.icon;
							c.marked = true;
							BattleScreen.aiCards.addElement(c);
							cardPicked = true;
							break;
						}
					} else if (cardPriorityTable[i][1] == 0) {
						// Mode 0 collects the hand positions of every qualifying icon, then plays
						// one of them at random.
						Vector v = new Vector();
						for (int j = 2; j < cardPriorityTable[i].length; j++) {
							int p;
							if ((p = findHandCard(cardPriorityTable[i][j])) > -1 && isWorthPlaying(cardPriorityTable[i][j])) {
								v.addElement(new Integer(p));
							} else if (cardPriorityTable[i][j] == 0 && isWorthPlaying(cardPriorityTable[i][j])) {
								// Without an icon 0 card in hand, a skill can stand in. Skill 1
								// needs cooldownCount at zero. Skill 2 uses any odd suit card, and
								// skill 4 an icon 1 card. n records which skill message to show
								// once a target is found.
								if (skillSlot((byte) 1) > -1 && BattleScreen.cooldownCount <= 0) {
									BattleScreen.getInstance().aiCardType = -1;
									lastAction = 1;
									BattleScreen.setMessage(seat, skillNames[lastAction]);
									return true;
								} else if (skillSlot((byte) 2) > -1) {
									for (int k = 0; k < handCards.size(); k++) {
										c = (Avatar) handCards.elementAt(k);
										if (c.suit % 2 == 1) {
											cardPicked = true;
											n = 2;
											playIcon = 0;
											c.marked = true;
											BattleScreen.aiCards.addElement(c);
											break;
										}
									}
								} else if (skillSlot((byte) 4) > -1) {
									for (int k = 0; k < handCards.size(); k++) {
										c = (Avatar) handCards.elementAt(k);
										if (c.icon == 1) {
											cardPicked = true;
											n = 4;
											playIcon = 0;
											c.marked = true;
											BattleScreen.aiCards.addElement(c);
											break;
										}
									}
								}
								if (cardPicked)
									break;
							}
						}
						// The break leaves the row loop once a random candidate has been staged.
						if (v.size() > 0) {
							c = (Avatar) handCards.elementAt(((Integer) v.elementAt(RandomUtil.nextInt(v.size()))).intValue());
							playIcon = c.icon;
							c.marked = true;
							BattleScreen.aiCards.addElement(c);
							break;
						}
					}
				}
			}
			if (playIcon > -1) {
				// stallCount resets once an icon 15 weapon lets attacks through, or after five
				// stalled turns.
				if (skillSlot((byte) 25) > -1 && (equipments[0] != null && equipments[0].icon == 15 || stallCount >= 5))
					stallCount = 0;
				BattleScreen.getInstance().aiCardType = playIcon;
				if (playIcon == 0) {
					// Icon 0 picks an enemy role by weight. Range is 1, or column 1 of the worn
					// weapon's weaponRanges row.
					int targetRole = rollTarget(enemyRelations);
					byte range = 1;
					boolean b = false;
					if (equipments[0] != null) {
						// Attack range comes from column 1 of the weaponRanges row for the worn
						// weapon's icon. Without a weapon it is 1.
						range = (RandomUtil.findRow(weaponRanges, 0, equipments[0].icon))[1];
						if (equipments[0].icon == 15)
							b = true;
					}
					// An attack needs a rolled role and one of three things: an icon 15 weapon, no
					// healBlock, or skill 3.
					if (targetRole > -1 && (b || healBlock <= 0 || skillSlot((byte) 3) >= 0)) {
						for (int j = 0; j < BattleScreen.players.length; j++) {
							if (targetRole == BattleScreen.players[j].role) {
								// The first player with the rolled role who has skill 8 and an
								// empty hand stops the search with no target.
								if (BattleScreen.players[j].skillSlot((byte) 8) >= 0 && BattleScreen.players[j].handCards.size() <= 0)
									break;
								if (BattleScreen.distance(this, BattleScreen.players[j]) <= range) {
									BattleScreen.chosenPlayers.addElement(BattleScreen.players[j]);
									if (n > -1)
										BattleScreen.setMessage(seat, skillNames[n]);
									return true;
								}
							}
						}
					}
				} else if (playIcon != 5 && playIcon != 4) {
					// Only icons 3 and 13 need an enemy target here. Any other icon is played with
					// an empty chosenPlayers.
					if (playIcon != 11) {
						if (playIcon != 3 && playIcon != 13)
							return true;
						// The first living enemy found is taken, except one with skill 8 and no
						// cards. For icon 13 the enemy must also lack skill 31, not be at
						// trickTargetSeat and hold no non-icon-14 pending card.
						for (int i = 0; i < BattleScreen.players.length; i++) {
							if (i != seat && BattleScreen.players[i] != null && !BattleScreen.players[i].dead && isEnemy(BattleScreen.players[i])
									&& (playIcon != 13 || BattleScreen.players[i].skillSlot((byte) 31) < 0) && (playIcon != 13 || BattleScreen.trickTargetSeat != i)
									&& (BattleScreen.players[i].skillSlot((byte) 8) < 0 || BattleScreen.players[i].handCards.size() > 0)
									&& (playIcon != 13 || !BattleScreen.players[i].hasOtherTrick())) {
								BattleScreen.chosenPlayers.addElement(BattleScreen.players[i]);
								return true;
							}
						}
					} else {
						// Icon 11 needs two players: a living player other than this one who wears
						// a weapon, and an enemy distinct from both. They go into chosenPlayers in
						// that order.
						for (int i = 0; i < BattleScreen.players.length; i++) {
							if (!BattleScreen.players[i].dead && BattleScreen.players[i].equipments[0] != null && i != seat) {
								for (int j = 0; j < BattleScreen.players.length; j++) {
									if (j != i && j != seat && BattleScreen.players[j] != null && !BattleScreen.players[j].dead && isEnemy(BattleScreen.players[j])) {
										BattleScreen.chosenPlayers.removeAllElements();
										BattleScreen.chosenPlayers.addElement(BattleScreen.players[i]);
										BattleScreen.chosenPlayers.addElement(BattleScreen.players[j]);
										return true;
									}
								}
							}
						}
					}
				} else {
					int range = 1;
					if (skillSlot((byte) 10) >= 0 || playIcon == 4) {
						range = 10;
					}
					// First choice is a friend with a pending card. An icon 14 card is always
					// taken. Any other pending card is taken only if that friend is not at
					// BattleScreen.trickTargetSeat.
					for (int i = 0; i < friendRelations.size(); i++) {
						byte[] b = (byte[]) friendRelations.elementAt(i);
						for (int j = 0; j < BattleScreen.players.length; j++) {
							if ((playIcon != 5 || BattleScreen.players[j].skillSlot((byte) 31) < 0) && b[0] == BattleScreen.players[j].role && !BattleScreen.players[j].dead && BattleScreen.distance(this, BattleScreen.players[j]) <= range) {
								Player2 ally = BattleScreen.players[j];
								for (int i2 = 0; i2 < ally.pendingCards.length; i2++) {
									Avatar pending = ally.pendingCards[i2];
									if (pending != null) {
										if (pending.icon == 14) {
											BattleScreen.targetCard = pending;
											BattleScreen.chosenPlayers.addElement(ally);
											if (playIcon == 4 && BattleScreen.aiCards.size() > 0 && ((Avatar) BattleScreen.aiCards.elementAt(0)).icon != 4 && skillSlot((byte) 24) > -1)
												BattleScreen.setMessage(seat, skillNames[24]);
											return true;
										}
										if (j != BattleScreen.trickTargetSeat) {
											BattleScreen.targetCard = pending;
											BattleScreen.chosenPlayers.addElement(ally);
											if (playIcon == 4 && BattleScreen.aiCards.size() > 0 && ((Avatar) BattleScreen.aiCards.elementAt(0)).icon != 4 && skillSlot((byte) 24) > -1)
												BattleScreen.setMessage(seat, skillNames[24]);
											return true;
										}
									}
								}
							}
						}
					}
					// Otherwise an enemy of the rolled role is robbed. The order is equipment slot
					// 1, then an icon 15 weapon, slot 2, any weapon, slot 3, and last a random
					// hand card. That enemy stays in chosenPlayers even when he has nothing to take.
					int type = rollTarget(enemyRelations);
					for (int j = 0; j < BattleScreen.players.length; j++) {
						if (type == BattleScreen.players[j].role && !BattleScreen.players[j].dead && BattleScreen.distance(this, BattleScreen.players[j]) <= range && (playIcon != 5 || BattleScreen.players[j].skillSlot((byte) 31) < 0)) {
							Player2 enemy = BattleScreen.players[j];
							BattleScreen.chosenPlayers.addElement(enemy);
							if (enemy.equipments[1] != null) {
								BattleScreen.targetCard = enemy.equipments[1];
								if (playIcon == 4 && BattleScreen.aiCards.size() > 0 && ((Avatar) BattleScreen.aiCards.elementAt(0)).icon != 4 && skillSlot((byte) 24) > -1)
									BattleScreen.setMessage(seat, skillNames[24]);
								return true;
							}
							if (enemy.equipments[0] != null && enemy.equipments[0].icon == 15) {
								BattleScreen.targetCard = enemy.equipments[0];
								if (playIcon == 4 && BattleScreen.aiCards.size() > 0 && ((Avatar) BattleScreen.aiCards.elementAt(0)).icon != 4 && skillSlot((byte) 24) > -1)
									BattleScreen.setMessage(seat, skillNames[24]);
								return true;
							}
							if (enemy.equipments[2] != null) {
								BattleScreen.targetCard = enemy.equipments[2];
								if (playIcon == 4 && BattleScreen.aiCards.size() > 0 && ((Avatar) BattleScreen.aiCards.elementAt(0)).icon != 4 && skillSlot((byte) 24) > -1)
									BattleScreen.setMessage(seat, skillNames[24]);
								return true;
							}
							if (enemy.equipments[0] != null) {
								BattleScreen.targetCard = enemy.equipments[0];
								if (playIcon == 4 && BattleScreen.aiCards.size() > 0 && ((Avatar) BattleScreen.aiCards.elementAt(0)).icon != 4 && skillSlot((byte) 24) > -1)
									BattleScreen.setMessage(seat, skillNames[24]);
								return true;
							}
							if (enemy.equipments[3] != null) {
								BattleScreen.targetCard = enemy.equipments[3];
								if (playIcon == 4 && BattleScreen.aiCards.size() > 0 && ((Avatar) BattleScreen.aiCards.elementAt(0)).icon != 4 && skillSlot((byte) 24) > -1)
									BattleScreen.setMessage(seat, skillNames[24]);
								return true;
							}
							if (enemy.handCards.size() > 0) {
								int pick = RandomUtil.nextInt(enemy.handCards.size());
								BattleScreen.targetCard = (Avatar) enemy.handCards.elementAt(pick);
								if (playIcon == 4 && BattleScreen.aiCards.size() > 0 && ((Avatar) BattleScreen.aiCards.elementAt(0)).icon != 4 && skillSlot((byte) 24) > -1)
									BattleScreen.setMessage(seat, skillNames[24]);
								return true;
							}
						}
					}
				}
			}
			// Skill 38 needs at least two living players of the other gender. The first two enemies
			// among them are paired. With only one enemy there is a 20% chance he is paired with
			// another candidate. Otherwise there is no play.
			if (BattleScreen.difficulty == 1 && skillSlot((byte) 38) > -1 && skill38Used <= 0 && handCards.size() > 0) {
				byte type = 0;
				Vector candidates = new Vector();
				Player2 temp;
				for (int i = 0; i < BattleScreen.players.length; i++) {
					temp = BattleScreen.players[i];
					if (!temp.dead && temp.gender != gender && i != seat)
						candidates.addElement(temp);
				}
				if (candidates.size() >= 2) {
					Vector result = new Vector();
					for (int i = 0; i < candidates.size(); i++) {
						temp = (Player2) candidates.elementAt(i);
						if (result.size() >= 2)
							break;
						if (isEnemy(temp))
							result.addElement(temp);
					}
					if (result.size() == 2) {
						BattleScreen.chosenPlayers = result;
						BattleScreen.candidateCards = pickCardsToDrop(1);
						lastAction = 38;
						BattleScreen.getInstance().aiCardType = -1;
						BattleScreen.setMessage(seat, skillNames[lastAction]);
						BattleScreen.getInstance().counter = seat;
						BattleScreen.getInstance().captionText = new StringBuffer().append("对").append(((Player2) BattleScreen.chosenPlayers.elementAt(0)).name).append("和").append(((Player2) BattleScreen.chosenPlayers.elementAt(1)).name).append("发动离间").toString();
						return true;
					} else if (result.size() == 1 && (type = (byte) RandomUtil.nextInt(100)) < 20) {
						for (int i = 0; i < candidates.size(); i++) {
							if (candidates.elementAt(i) != result.elementAt(0)) {
								result.addElement(candidates.elementAt(i));
								break;
							}
						}
						BattleScreen.chosenPlayers = result;
						BattleScreen.candidateCards = pickCardsToDrop(1);
						lastAction = 38;
						BattleScreen.getInstance().aiCardType = -1;
						BattleScreen.setMessage(seat, skillNames[lastAction]);
						BattleScreen.getInstance().counter = seat;
						BattleScreen.getInstance().captionText = new StringBuffer().append("对").append(((Player2) BattleScreen.chosenPlayers.elementAt(0)).name).append("和").append(((Player2) BattleScreen.chosenPlayers.elementAt(1)).name).append("发动离间").toString();
						return true;
					}
					return false;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Fills discards with the excess cards for a computer's discard phase.
	 */
	private void planDiscards() {
		if (discards == null)
			discards = new Vector();
		discards.removeAllElements();
		// Skill 25 with no healBlock leaves the list empty, so no card is dropped.
		if (skillSlot((byte) 25) >= 0 && healBlock <= 0) {
			return;
		}
		// Example: 6 cards at life 4 drops 2. With no excess, n is zero or negative and an empty
		// vector comes back.
		discards = pickCardsToDrop(handCards.size() - life);
	}

	/**
	 * Picks up to n cards to give up, and each pick already goes through removeCard, which
	 * discards it. n is clamped to the hand size.
	 */
	public final Vector pickCardsToDrop(int n) {
		Vector result;
		boolean find;
		if (n > handCards.size())
			n = handCards.size();
		Vector vector = new Vector();
		// The static discardOrderTable is shared by all players, so each call rewrites the rows it
		// relies on first. Rows 3 and 4 are set again just below, so only rows 0 and 1 depend on
		// skill 34.
		if (skillSlot((byte) 34) >= 0) {
			discardOrderTable[0] = new byte[] { 0, 11, 14, 8, 10 };
			discardOrderTable[3] = new byte[] { 1, 26, 27 };
			discardOrderTable[1] = new byte[] { 0, 7, 6, 3 };
			discardOrderTable[4] = new byte[] { 1, 22, 17, 23, 19, 18, 16, 21, 20, 15 };
		} else {
			discardOrderTable[0] = new byte[] { 1, 26, 27 };
			discardOrderTable[3] = new byte[] { 0, 11, 14, 8, 10 };
			discardOrderTable[1] = new byte[] { 1, 22, 17, 23, 19, 18, 16, 21, 20, 15 };
			discardOrderTable[4] = new byte[] { 0, 7, 6, 3 };
		}
		if (skillSlot((byte) 9) >= 0) {
			discardOrderTable[3] = new byte[] { 1, 0 };
			discardOrderTable[4] = new byte[] { 1, 25, 24 };
			discardOrderTable[5] = new byte[] { 0, 11, 14, 8, 10 };
			discardOrderTable[6] = new byte[] { 0, 7, 6, 3 };
			discardOrderTable[7] = new byte[] { 0, 5, 4, 13, 9 };
		} else {
			discardOrderTable[3] = new byte[] { 0, 11, 14, 8, 10 };
			discardOrderTable[4] = new byte[] { 0, 7, 6, 3 };
			discardOrderTable[5] = new byte[] { 0, 5, 4, 13, 9 };
			discardOrderTable[6] = new byte[] { 1, 25, 24 };
			discardOrderTable[7] = new byte[] { 1, 0 };
		}
		// Each pass drops one card: the first row that yields a card wins. Example without skills
		// 9 and 34, hand [26, 0, 5], n 2: row 0 drops icon 26, then row 5 drops icon 5, leaving
		// icon 0.
		for (int i = 0; i < n; i++) {
			find = false;
			// Mode 2 rows are skipped for a skill 3 holder. A pass that finds nothing leaves the
			// shortfall for the fallback below.
			for (int j = 0; !find && j < discardOrderTable.length; j++) {
				switch (discardOrderTable[j][0]) {
				case 0: {
					// any card of the group, picked at random
					result = new Vector();
					for (int k = 1; k < discardOrderTable[j].length; k++) {
						if (findHandCard(discardOrderTable[j][k]) > -1)
							result.addElement(handCards.elementAt(findHandCard(discardOrderTable[j][k])));
					}
					if (result.size() > 0) {
						Avatar b = (Avatar) result.elementAt(RandomUtil.nextInt(result.size()));
						vector.addElement(b);
						removeCard(b);
						find = true;
					}
					break;
				}
				case 1: {
					// first card of the group in listed order
					for (int k = 1; k < discardOrderTable[j].length; k++) {
						int p;
						if ((p = findHandCard(discardOrderTable[j][k])) > -1) {
							Avatar b = (Avatar) handCards.elementAt(p);
							vector.addElement(b);
							removeCard(b);
							find = true;
							break;
						}
					}
					break;
				}
				case 2: {
					// a duplicate of a listed card
					if (skillSlot((byte) 3) >= 0)
						break;
					result = new Vector();
					boolean pair = false;
					for (int l = 1; !pair && l < discardOrderTable[j].length; l++) {
						int p = 0;
						for (int m = 0; m < handCards.size(); m++) {
							Avatar b = (Avatar) handCards.elementAt(m);
							if (b.icon == discardOrderTable[j][l])
								p++;
							if (p > 1) {
								result.addElement(b);
								pair = true;
								break;
							}
						}
					}
					if (result.size() > 0) {
						Avatar b = (Avatar) result.elementAt(0);
						vector.addElement(b);
						removeCard(b);
						find = true;
					}
					result.removeAllElements();
					break;
				}
				default:
					break;
				}
			}
		}
		// Any shortfall is filled from the front of the hand.
		for (int i = n - vector.size(); i > 0; i--) {
			Avatar b = (Avatar) handCards.elementAt(0);
			vector.addElement(b);
			removeCard(b);
		}
		return vector;
	}

	/**
	 * Picks a role from {role, weight} rows by weight. An empty or null list gives -1.
	 */
	private static int rollTarget(Vector candidates) {
		if (candidates == null || candidates.size() <= 0)
			return -1;
		// rand falls into cumulative bands. Example: {1, 60} and {3, 40}: rolls 0 to 59 give role
		// 1, and 60 to 99 give role 3. If the weights total less than 100, a roll past them gives
		// -1.
		int rand = RandomUtil.nextInt(100), s = 0;
		for (int i = 0; i < candidates.size(); i++) {
			byte[] b = (byte[]) candidates.elementAt(i);
			if (rand >= s && rand < s + b[1]) {
				return b[0];
			}
			s += b[1];
		}
		return -1;
	}

	/**
	 * The card kind is column 2 of the deckCards row whose column 3 is the icon. Unknown icons
	 * count as kind 0.
	 */
	private boolean isWorthPlaying(int type) {
		// The kind defaults to 0, so unknown icons reach only the icon 2 and icon 0 checks.
		byte kind = 0;
		for (int j = 0; j < deckCards.length; j++) {
			if (deckCards[j][3] == type) {
				kind = deckCards[j][2];
				break;
			}
		}
		// Kind 2 is always worth playing with skill 34. Icons 24 and above are also always worth
		// it.
		if (kind == 2) {
			if (skillSlot((byte) 34) > -1)
				return true;
			// Icons 15 to 23 are compared as weapons: worth it with no weapon worn, or when the
			// icon ranks later in row 1 than the worn one. Example without skill 3: worn 17
			// (position 3) against 19 (position 5) is worth it, and 23 (position 2) is not.
			if (type >= 15 && type < 24) {
				if (equipments[0] == null)
					return true;
				int typeRank = 0, curRank = 0;
				for (int i = 2; i < cardPriorityTable[1].length; i++) {
					if (equipments[0].icon == cardPriorityTable[1][i]) {
						curRank = i;
					}
					if (type == cardPriorityTable[1][i])
						typeRank = i;
				}
				if (curRank < typeRank)
					return true;
				return false;
			}
			return true;
		}
		// Kind 1: icon 5 needs another living player marked ready, icon 11 a living player among
		// the next three seats who wears a weapon, and icon 14 that this player holds none. Other
		// kind 1 icons are always worth it.
		if (kind == 1) {
			if (type == 5) {
				// markTargets sets the ready flags that the loop below reads.
				BattleScreen.markTargets(this, 5);
				for (int i = 0; i < BattleScreen.players.length; i++) {
					if (i != seat && !BattleScreen.players[i].dead && BattleScreen.players[i].ready)
						return true;
				}
			} else {
				if (type == 11) {
					for (int i = 1; i < 4; i++) {
						int k = (seat + i) % BattleScreen.players.length;
						if (!BattleScreen.players[k].dead && k != seat && BattleScreen.players[k].equipments[0] != null)
							return true;
					}
					return false;
				}
				if (type != 14)
					return true;
				if (!hasRoamingTrick())
					return true;
			}
		}
		// Icon 2 is worth it only below the cap. A role 1 player at life 2 or more also needs life
		// no higher than the role 0 player's.
		if (type == 2 && life < lifeCap) {
			if (role != 1)
				return true;
			if (life < 2)
				return true;
			int j = 0;
			while (j < BattleScreen.players.length && (BattleScreen.players[j].role != 0))
				j++;
			if (life <= BattleScreen.players[j].life)
				return true;
		}
		// Icon 0 needs another ready player who is not protected by skill 8 with an empty hand.
		if (type == 0) {
			BattleScreen.markTargets(this, 0);
			for (int i = 0; i < BattleScreen.players.length; i++) {
				if (i != seat && BattleScreen.players[i].ready && (BattleScreen.players[i].skillSlot((byte) 8) < 0 || BattleScreen.players[i].handCards.size() > 0))
					return true;
			}
		}
		return false;
	}

	/**
	 * Decides whether this computer plays its first icon 12 card against the pending action. A
	 * returned card has already left the hand. Seat 0, a dead player or an empty icon 12 slot
	 * returns null.
	 */
	public final Avatar pickNullifyCard(Player2 actionPlayer, Player2 reactPlayer, int action) {
		int m = findHandCard(12);
		if (!dead && m >= 0) {
			Avatar c = (Avatar) handCards.elementAt(m);
			// An even nullifyCount means the action currently stands, and an odd one means it is
			// cancelled. The cases play to cancel on even counts or to restore on odd ones.
			if (seat != 0) {
				switch (action) {
				case 3: {
					// Action 3 against this player: always cancel a friend's action. Against
					// others, keep the card when life is at least 3 and two or more answers are in
					// hand.
					if (seat == reactPlayer.seat && BattleScreen.nullifyCount % 2 == 0) {
						if (isFriend(actionPlayer)) {
							removeCard(c);
							return c;
						}
						// Icon 0 counts as an answer, as do icon 1 with skill 4 and odd-suit cards
						// with skill 2. Example: life 3 with two icon 0 cards returns null.
						int count = 0;
						for (int i = 0; i < handCards.size(); i++) {
							Avatar c1 = (Avatar) handCards.elementAt(i);
							if (c1.icon == 0)
								count++;
							else if (c1.icon == 1 && skillSlot((byte) 4) >= 0)
								count++;
							else if (c1.suit % 2 == 1 && skillSlot((byte) 2) >= 0)
								count++;
						}
						if (life >= 3 && count >= 2)
							return null;
						removeCard(c);
						return c;
					}
					// A bystander other than the actor who is a friend of the target cancels on a
					// roll below 50.
					if (seat != actionPlayer.seat && isFriend(reactPlayer) && BattleScreen.nullifyCount % 2 == 0 && RandomUtil.nextInt(100) < 50) {
						removeCard(c);
						return c;
					}
					break;
				}
				case 4:
				case 5: {
					// Actions 4 and 5: the target always cancels an enemy's action, and friends of
					// the target do so on a roll below 50.
					if (seat == reactPlayer.seat && BattleScreen.nullifyCount % 2 == 0 && isEnemy(actionPlayer)) {
						removeCard(c);
						return c;
					}
					if (seat != actionPlayer.seat && isFriend(reactPlayer) && BattleScreen.nullifyCount % 2 == 0 && RandomUtil.nextInt(100) < 50) {
						removeCard(c);
						return c;
					}
					break;
				}
				case 6:
				case 7: {
					// Actions 6 and 7: on an even count the target always cancels. A friend
					// cancels when the target is alive with less life than this player.
					if (BattleScreen.nullifyCount % 2 == 0) {
						if (seat == reactPlayer.seat) {
							removeCard(c);
							return c;
						}
						if (isFriend(reactPlayer) && !reactPlayer.dead && reactPlayer.life < life) {
							removeCard(c);
							return c;
						}
					}
					break;
				}
				case 8:
				case 10: {
					// Actions 8 and 10: players other than the target play only to restore, on an
					// odd count.
					if (seat != reactPlayer.seat) {
						if (BattleScreen.nullifyCount % 2 == 1) {
							removeCard(c);
							return c;
						}
						break;
					}
					// isFriend is true for the target's own seat, so the target plays only on an
					// odd count, when the roll is below 50.
					if (isFriend(reactPlayer)) {
						int r = RandomUtil.nextInt(100);
						if (BattleScreen.nullifyCount % 2 == 1 && r < 50) {
							removeCard(c);
							return c;
						}
						break;
					}
					if (isEnemy(reactPlayer)) {
						int r = RandomUtil.nextInt(100);
						if (BattleScreen.nullifyCount % 2 == 0 && r < (action == 8 ? 80 : 30)) {
							removeCard(c);
							return c;
						}
					}
					break;
				}
				// Action 9 mirrors this on the actor: the actor restores on odd counts, friends
				// restore on a roll below 50, and enemies cancel on a roll below 30.
				case 9: {
					if (seat == actionPlayer.seat) {
						if (BattleScreen.nullifyCount % 2 == 1) {
							removeCard(c);
							return c;
						}
						break;
					}
					if (isFriend(actionPlayer)) {
						int r = RandomUtil.nextInt(100);
						if (BattleScreen.nullifyCount % 2 == 1 && r < 50) {
							removeCard(c);
							return c;
						}
						break;
					}
					if (isEnemy(actionPlayer)) {
						int r = RandomUtil.nextInt(100);
						if (BattleScreen.nullifyCount % 2 == 0 && r < 30) {
							removeCard(c);
							return c;
						}
					}
					break;
				}
				case 11: {
					// Action 11: the target cancels when it wears an icon 15 weapon, or when the
					// actor is an enemy and it lacks skill 34.
					if (seat == reactPlayer.seat && BattleScreen.nullifyCount % 2 == 0) {
						if (equipments[0] != null && equipments[0].icon == 15) {
							removeCard(c);
							return c;
						}
						if (isEnemy(actionPlayer) && skillSlot((byte) 34) < 0) {
							removeCard(c);
							return c;
						}
						break;
					}
					// Bystanders cancel for a friendly target, or restore against an enemy target,
					// each on a roll below 30 and only when that target lacks skill 34.
					if (seat != actionPlayer.seat) {
						if (isFriend(reactPlayer) && BattleScreen.nullifyCount % 2 == 0) {
							if (isEnemy(actionPlayer) && reactPlayer.skillSlot((byte) 34) < 0 && RandomUtil.nextInt(100) < 30) {
								removeCard(c);
								return c;
							}
							break;
						}
						if (isEnemy(reactPlayer) && BattleScreen.nullifyCount % 2 == 1 && reactPlayer.skillSlot((byte) 34) < 0 && RandomUtil.nextInt(100) < 30) {
							removeCard(c);
							return c;
						}
					}
					break;
				}
				case 13: {
					// Action 13 plays on an even count when this player is the target, or a friend
					// of the target, unless the target is trickTargetSeat and the actor is
					// trickUserSeat.
					if (seat != reactPlayer.seat && (!isFriend(reactPlayer) || BattleScreen.trickTargetSeat == reactPlayer.seat && BattleScreen.trickUserSeat == actionPlayer.seat) || BattleScreen.nullifyCount % 2 != 0)
						break;
					removeCard(c);
					return c;
				}
				case 14: {
					// Action 14: only the target cancels, on an even count.
					if (seat == reactPlayer.seat && BattleScreen.nullifyCount % 2 == 0) {
						removeCard(c);
						return c;
					}
					break;
				}
				default:
					break;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * True for this player's own seat, or when the other player's role is listed in
	 * friendRelations.
	 */
	public final boolean isFriend(Player2 player) {
		if (seat == player.seat)
			return true;
		if (friendRelations == null || friendRelations.size() <= 0)
			return false;
		for (int i = 0; i < friendRelations.size(); i++) {
			byte[] b = (byte[]) friendRelations.elementAt(i);
			if (b[0] == player.role)
				return true;
		}
		return false;
	}

	/**
	 * Never true for this player's own seat. Otherwise true when the other player's role is listed
	 * in enemyRelations.
	 */
	public final boolean isEnemy(Player2 player) {
		if (seat == player.seat)
			return false;
		if (enemyRelations == null || enemyRelations.size() <= 0)
			return false;
		for (int i = 0; i < enemyRelations.size(); i++) {
			byte[] b = (byte[]) enemyRelations.elementAt(i);
			if (b[0] == player.role)
				return true;
		}
		return false;
	}

	private static void shiftRates(Vector rates) {
		try {
			if (rates == null || rates.size() <= 0)
				return;
			int total = 0;
			// Each weight moves by its step, and the total is summed to check the result.
			for (int i = 0; i < rates.size(); i++) {
				byte[] b = (byte[]) rates.elementAt(i);
				b[1] += b[2];
				total += b[1];
			}
			// undo the shift when the rates no longer add up to 100
			if (total != 100) {
				for (int i = 0; i < rates.size(); i++) {
					byte[] b = (byte[]) rates.elementAt(i);
					b[1] -= b[2];
				}
			}
			// Rows at zero or below are removed, and the scan restarts from the front after each
			// removal. Example: {1, 10, -10} with {3, 90, 10} becomes 0 and 100, so the role 1 row
			// is dropped.
			for (int i = 0; i < rates.size(); i++) {
				byte[] b = (byte[]) rates.elementAt(i);
				if (b[1] <= 0) {
					rates.removeElementAt(i);
					i = -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reweights this player's relation rows after deadPlayer dies. The rules depend on this
	 * player's role, and exceptions are printed.
	 */
	private void updateRatesDead(Player2 deadPlayer) {
		try {
			switch (role) {
			// Role 2: the dead role's enemy weight goes to a single remaining enemy. If no enemy
			// is left, the only enemy becomes role 0 at 100.
			case 2:
				int found = -1;
				byte weight = 0;
				for (int i = 0; i < enemyRelations.size(); i++) {
					byte[] b = (byte[]) enemyRelations.elementAt(i);
					if (b[0] == deadPlayer.role) {
						found = i;
						weight = b[1];
						enemyRelations.removeElementAt(i);
						break;
					}
				}
				if (found > -1) {
					if (enemyRelations != null && enemyRelations.size() == 1) {
						byte[] b = (byte[]) enemyRelations.elementAt(0);
						b[1] += weight;
					} else
						if (enemyRelations != null && enemyRelations.size() == 0) {
							enemyRelations.addElement(new byte[] { 0, 100, 0 });
						}
				}
				// Liveness here is life above 0. If exactly one of roles 1 and 3 survives,
				// friendship becomes role 0 at 100, and with neither alive it is cleared.
				boolean role1Alive = false, role3Alive = false;
				for (int i = 0; i < BattleScreen.players.length; i++) {
					if (BattleScreen.players[i].role == 1) {
						if (BattleScreen.players[i].life > 0)
							role1Alive = true;
					} else
						if (BattleScreen.players[i].role == 3) {
							if (BattleScreen.players[i].life > 0)
								role3Alive = true;
						}
				}
				if (role1Alive && !role3Alive) {
					friendRelations.removeAllElements();
					friendRelations.addElement(new byte[] { 0, 100, 0 });
				} else
					if (!role1Alive && role3Alive) {
						friendRelations.removeAllElements();
						friendRelations.addElement(new byte[] { 0, 100, 0 });
					} else
						if (!role1Alive && !role3Alive) {
							friendRelations.removeAllElements();
						}
				break;
			case 0:
				// Roles 0 and 1 spread the dead role's enemy weight evenly, with integer division.
				// Example: 50 over 3 rows adds 16 to each, for a total of 98.
				found = -1;
				weight = 0;
				for (int i = 0; i < enemyRelations.size(); i++) {
					byte[] b = (byte[]) enemyRelations.elementAt(i);
					if (b[0] == deadPlayer.role) {
						found = i;
						weight = b[1];
						enemyRelations.removeElementAt(i);
						break;
					}
				}
				if (found > -1) {
					if (enemyRelations != null && enemyRelations.size() > 0) {
						for (int i = 0; i < enemyRelations.size(); i++) {
							byte[] b = (byte[]) enemyRelations.elementAt(i);
							b[1] += (weight / enemyRelations.size());
						}
					}
				}
				// Role 0 then removes the dead role from its friends and hands that weight on
				// according to which roles are left.
				found = -1;
				weight = 0;
				for (int i = 0; i < friendRelations.size(); i++) {
					byte[] b = (byte[]) friendRelations.elementAt(i);
					if (b[0] == deadPlayer.role) {
						found = i;
						weight = b[1];
						friendRelations.removeElementAt(i);
						break;
					}
				}
				// With one friend left, role 2 or 3 clears the list, and role 1 takes the weight.
				if (found > -1 && friendRelations != null && friendRelations.size() == 1) {
					byte[] b = (byte[]) friendRelations.elementAt(0);
					if (b[0] == 2 || b[0] == 3)
						friendRelations.removeAllElements();
					else
						if (b[0] == 1)
							b[1] += weight;
				}
				// With two friends left, a role 2 row takes the whole weight, and a role 1 and
				// role 3 pair splits it in half.
				if (found > -1 && friendRelations != null && friendRelations.size() == 2) {
					byte[] b1 = (byte[]) friendRelations.elementAt(0);
					byte[] b2 = (byte[]) friendRelations.elementAt(1);
					if (b1[0] == 1 && b2[0] == 2)
						b2[1] += weight;
					else
						if (b1[0] == 2 && b2[0] == 1)
							b1[1] += weight;
						else
							if (b1[0] == 3 && b2[0] == 2)
								b2[1] += weight;
							else
								if (b1[0] == 2 && b2[0] == 3)
									b1[1] += weight;
								else
									if (b1[0] == 1 && b2[0] == 3 || b1[0] == 3 && b2[0] == 1) {
										b1[1] += weight / 2;
										b2[1] += weight / 2;
									}
				}
				break;
			case 1:
				found = -1;
				weight = 0;
				for (int i = 0; i < enemyRelations.size(); i++) {
					byte[] b = (byte[]) enemyRelations.elementAt(i);
					if (b[0] == deadPlayer.role) {
						found = i;
						weight = b[1];
						enemyRelations.removeElementAt(i);
						break;
					}
				}
				if (found > -1) {
					if (enemyRelations != null && enemyRelations.size() > 0) {
						for (int i = 0; i < enemyRelations.size(); i++) {
							byte[] b = (byte[]) enemyRelations.elementAt(i);
							b[1] += (weight / enemyRelations.size());
						}
					}
				}
				break;
			case 3:
				found = -1;
				weight = 0;
				// Role 3 finds the dead role's enemy row but removes it only in the cases below.
				for (int i = 0; i < enemyRelations.size(); i++) {
					byte[] b = (byte[]) enemyRelations.elementAt(i);
					if (b[0] == deadPlayer.role) {
						found = i;
						weight = b[1];
						break;
					}
				}
				if (found > -1) {
					// A dead role 0 only logs. A dead role 1 either becomes a role 2 row while any
					// role 2 player lives, or is removed with its weight given to the first
					// remaining row.
					if (deadPlayer.role == 0)
						RandomUtil.debug(">>>updateRatesDead(): Game over!");
					else
						if (deadPlayer.role == 1) {
							boolean role2Alive = false;
							for (int i = 0; i < BattleScreen.players.length; i++) {
								if (BattleScreen.players[i].role != 2 || BattleScreen.players[i].life <= 0)
									continue;
								role2Alive = true;
								break;
							}
							if (role2Alive) {
								byte[] b = (byte[]) enemyRelations.elementAt(found);
								b[0] = 2;
							} else {
								enemyRelations.removeElementAt(found);
								byte[] b = (byte[]) enemyRelations.elementAt(0);
								b[1] += weight;
							}
						} else
							if (deadPlayer.role == 2) {
								// A dead role 2 shares both weight and step among the other rows
								// before its row is removed.
								byte[] b = (byte[]) enemyRelations.elementAt(found);
								if (enemyRelations.size() >= 2) {
									for (int i = 0; i < enemyRelations.size(); i++) {
										if (i == found)
											continue;
										byte[] c = (byte[]) enemyRelations.elementAt(i);
										c[1] += b[1] / (enemyRelations.size() - 1);
										c[2] += b[2] / (enemyRelations.size() - 1);
									}
								}
								enemyRelations.removeElementAt(found);
							}
				}
				// After a role 1 or role 2 death, role 3 has no friends left.
				if (deadPlayer.role != 2 && deadPlayer.role != 1)
					return;
				friendRelations.removeAllElements();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
