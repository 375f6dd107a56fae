/*
 * Runs a tower-defense game on one full-screen canvas. A background thread updates the logic and
 * then repaints about every 80 ms, while the platform's key callbacks turn key codes into single
 * action bits that the loop reads. gameState picks the screen, and stage, stageMode and stagePhase
 * pick sub-screens. updateLogic and paint switch on the same values, so a new screen needs a case
 * in both. Every gameState change goes through changeState, which parks gameState at 100 for a
 * fade-out, applies the change, then fades back in. Entering battle also starts a CleanupTask
 * thread and shows a loading bar until that thread finishes.
 */
package unnamed;

import MR.MyMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs as its own Runnable: startThread hands this canvas to a new thread whose loop drives
 * updateLogic and painting, while keyPressed and keyReleased arrive on the platform's event thread
 * and only write the key fields.
 */
public final class TowerDefenseCanvas extends Canvas implements Runnable {
	// 左右软键的键值
	private static final int KEY_SOFT1 = -6;
	private static final int KEY_SOFT2 = -7;

	// 按键对应的位标志
	private static final int MOVE_UP = 1;
	private static final int MOVE_DOWN = 2;
	private static final int MOVE_LEFT = 4;
	private static final int MOVE_RIGHT = 8;
	private static final int ACTION_FIRE = 16;
	private static final int ACTION_ZERO = 32;
	private static final int DIR_UP_LEFT = 64;
	private static final int DIR_UP_RIGHT = 128;
	private static final int DIR_DOWN_LEFT = 256;
	private static final int DIR_DOWN_RIGHT = 512;
	private static final int ACTION_STAR = 1024;
	private static final int ACTION_POUND = 2048;
	private static final int KEY_SOFT_LEFT = 4096;
	private static final int KEY_SOFT_RIGHT = 8192;

	/**
	 * Top-level screen: 0 title, 2 splash, 3 menus (sub-screen in stage), 4 battle (sub-screen in
	 * stageMode), 5 paused, 6 loading, and 100 while a fade is waiting to apply pendingState.
	 */
	private static int gameState;
	/**
	 * Menu sub-screen while gameState is 3: 0 main menu, 1 level select, 3 volume, 4 help, 5
	 * about, 6 quit dialog, 13 exit prompt.
	 */
	private static int stage;
	/**
	 * Battle sub-screen while gameState is 4: 0 playing, 2 in-game menu, 3 last level cleared, 4
	 * game over, 5 level cleared, 6 a battle view that only swallows fire, 8 recruit and upgrade
	 * screen; 1 draws nothing.
	 */
	private static int stageMode;
	/**
	 * In-game menu page while stageMode is 2: 0 the four-item list, 3 volume, 4 help; 6 has input
	 * handling only.
	 */
	private static int stagePhase;

	private static ResourceLoader resources;
	public static Battle battle;
	public static SoundManager player;

	/**
	 * Copy of the level index, set together with chosenIndex when a level starts.
	 */
	public int selectedIndex = 0;

	/**
	 * Menu images indexed by resource number, so /m/N.png lands in images[N]; state 3 loads slots
	 * 5 to 39 and entering battle frees slots 5 to 10 and 17 to 21.
	 */
	private Image[] images;
	/**
	 * Battle images from /g/N.png, filled by loadGameImages: slots 0 to 5 are picked by
	 * drawCounter per level, 7 is the game-over picture, 8 to 10 are HUD parts, 11 and 12 are
	 * passed to drawText for numbers, 13 is the recruit sprite sheet.
	 */
	private Image[] gameImages;

	/**
	 * Wrapped into helpLines each time a help screen opens, by setStage(4) or setStagePhase(4).
	 */
	private String helpText;

	/**
	 * Wrapped into contactLines when the about screen opens.
	 */
	private String contactText;

	/**
	 * Null until a help screen first opens, so drawHelp and the help scroll code rely on that
	 * setup having run.
	 */
	private String[] helpLines;

	private String[] contactLines;

	/**
	 * Index of the first help line drawn; adjustIndex keeps it between 0 and helpLines.length -
	 * helpVisible.
	 */
	private int helpScroll;

	/**
	 * Number of help lines drawn per page, set to 8 each time help opens.
	 */
	private int helpVisible;

	/**
	 * Created with this canvas; the title screen itself is run through TitleScreen's static tick,
	 * update and draw calls.
	 */
	private TitleScreen titleScreen;

	/**
	 * Action bit of the latest press, or 0; cleared by consumeKey on a match, by any release, by
	 * the quit dialog after reading it, and by the resume code.
	 */
	private static int pendingKey;

	/**
	 * Bits of the keys now down: set on press, cleared bit by bit on release, read through isHeld.
	 */
	private static int heldKeys;

	/**
	 * Bits ORed in on every press; only the resume from the pause screen clears them.
	 */
	private static int pressedKeys;

	/**
	 * Highlighted item shared by every list: main menu 0 to 5, level select 0 to 6, battle menu 0
	 * to 3, recruit grid 0 to 5; setStage, setStagePhase and loadStateImages reset it to 0 when
	 * they open a list.
	 */
	private static int cursor;

	/**
	 * Screen to go back to after the pause: hideNotify records it and the state 5 input restores
	 * it.
	 */
	private int returnState;

	private int[] bgOrder;

	private int bgIndex;

	/**
	 * Either 0 or 1: which of the six main-menu labels sits in the first of the five visible rows.
	 */
	private static int firstRow;

	/**
	 * Ten entries of five values each, refilled by randomizeSlots on every main-menu move.
	 */
	private int[][] towerSlots;

	/**
	 * Pools that randomizeSlots draws entries 2, 3 and 4 of each towerSlots row from.
	 */
	private int[] attackOffsets;

	private int[] attackSpeeds;

	private int[] attackTypes;

	/**
	 * Ten entries whose x and y are picked at random from enemyX and enemyY, with 10 stored in
	 * entry 2, each time the level select opens.
	 */
	private int[][] enemySlots;

	private int[] enemyX;

	private int[] enemyY;

	/**
	 * Vertical distance in pixels between main-menu rows, used for buttons, labels and the
	 * highlight alike.
	 */
	private int rowSpacing;

	/**
	 * Counts run-loop iterations; blinkPhase reduces it mod 30 to animate the menu band.
	 */
	private static int frameTick;

	/**
	 * Frame counter that wraps to 0 once it passes 10000.
	 */
	private static int tickCounter;

	/**
	 * One flag per level, 1 meaning selectable, indexed like the level-select cursor and
	 * chosenIndex; setStageMode(5) sets the flag of the next level.
	 */
	public static int[] unlocked;

	/**
	 * Level being played, 0 to 6; a level clear raises it by one, capped at 6, before the
	 * next-level screen shows.
	 */
	public static int chosenIndex;

	/**
	 * Flips between 0 and 1 on up and down in both volume screens.
	 */
	private int cursorColumn;

	/**
	 * Cycles 0, 1, 2 in drawMenu while sound is enabled.
	 */
	private int blinkFrame;

	/**
	 * Second step of the quit dialog: once true, the next soft key ends the game.
	 */
	private static boolean exitConfirm;

	/**
	 * Whether the recruit sprite is playing; handleInput sets it after a purchase and the recruit
	 * paint clears it at the last frame.
	 */
	private boolean animating;

	/**
	 * Position in animOrder; it rests at 4 while nothing plays.
	 */
	private int animFrame;

	/**
	 * Source rectangles as x, y, width, height inside gameImages[13] for the recruit sprite.
	 */
	private int[][] spriteRects;

	/**
	 * Per animation step: column 1 picks the spriteRects row, columns 2 and 3 offset the sprite
	 * from the slot position.
	 */
	private int[][] spriteOffsets;

	private int[] animOrder;

	/**
	 * Top-left corners of the six recruit slots, a grid of three columns and two rows; the index
	 * equals cursor.
	 */
	private int[][] slotPositions;

	private int spin;

	/** The horizontal view offset that every battle drawing subtracts from its x. */
	public static int scrollX;

	/**
	 * Shake state run by triggerShake and the battle branch of run: shakeStep flips sign each
	 * frame, shakeCount counts the frames left, and shakeBase is restored to shakeOffset at the
	 * end.
	 */
	private static boolean shaking;

	private static int shakeStep;

	private static int shakeCount;

	private static int shakeBase;

	public static int shakeOffset;

	/**
	 * Canvas width, read after full-screen mode is set.
	 */
	public static int screenWidth;

	/**
	 * Set to 320 in the constructor rather than read from getHeight; all layout and the fade
	 * overlay use it.
	 */
	public static int screenHeight;

	/**
	 * Loop flag; once false, run leaves its loop and calls exitApp.
	 */
	private static boolean running;

	/**
	 * Loading bar fill from 0 to 200, where 200 draws a full bar.
	 */
	private static int loadProgress;

	/**
	 * Amount added to loadProgress per frame, 10 at the start of each load.
	 */
	private static int loadStep;

	/**
	 * Alpha of the black fade overlay, 0 for clear up to 255 for opaque.
	 */
	private static int fadeLevel;

	/**
	 * State to apply when the running fade-out completes, or -1 for none.
	 */
	private static int pendingState;

	/**
	 * 1 fades to black and 0 fades back in; with a step of 255 each one finishes in a single
	 * frame.
	 */
	private static int fadeDirection;

	/**
	 * Small proportional font used for all text and for text wrapping.
	 */
	public static Font font;
	static {
		new ImageLoader();
		resources = new ResourceLoader();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Starting speed of the loading bar; level 0 starts as the only unlocked level, and
		// pendingState -1 means no transition is queued.
		loadStep = 10;
		unlocked = new int[] {
			1, 0, 0, 0, 0, 0, 0
		}; // 解锁关卡，除第一关外，其他都锁起来
		chosenIndex = 0; // 选中关卡
		pendingState = -1;
	}

	/**
	 * Builds the layout tables, switches to full screen before reading the width, queues the title
	 * screen through changeState(0) and starts the loop thread, then creates the SoundManager and
	 * calls ResourceLoader.prepare.
	 */
	public TowerDefenseCanvas() {
		images = new Image[40];
		gameImages = new Image[20];
		helpText = "本产品是一款塔防类游戏。作为攻击方的“拆迁队”从右边出现玩家通过召唤防守人员来抵御进攻的拆迁队。游戏画面呈现的是，一片空荡荡的工地上，一栋四层楼房在屏幕左侧，房子共有100的生命值，如果拆迁队持续攻击，楼房生命值为0的时候，游戏就结束了。游戏中快速按“*”键，可以增长楼房的生命值，按“5”键，召唤队友。此外合理的安排每种人物，和及时的对人物进行升级，是游戏的关键。";
		contactText = "本游戏由示例游戏公司提供\n客服邮箱:service@mail.example\n客服电话：000-00000000";
		helpLines = null;
		contactLines = null;
		helpScroll = 0;
		titleScreen = new TitleScreen(this);
		int[][] frameRects = {
			{
				0, 0, 45, 65
			}, {
				45, 0, 44, 65
			}, {
				89, 0, 42, 65
			}, {
				131, 0, 43, 65
			}, {
				174, 0, 45, 65
			}, {
				219, 0, 36, 65
			}, {
				255, 0, 24, 65
			}, {
				279, 0, 36, 65
			}, {
				315, 0, 36, 65
			}
		};
		int[][] frameOffsets = {
			{
				0, -22
			}, {
				1, -22
			}, {
				2, -21
			}, {
				3, -21
			}, {
				4, -22
			}, {
				5, -15
			}, {
				6, -1
			}, {
				7, -1
			}, {
				8, -1
			}
		};
		bgOrder = new int[] {
			0, 1, 2, 3, 4, 5, 6, 7, 8
		};
		bgIndex = 0;
		pauseX = screenWidth >> 1;
		pauseY = screenHeight >> 1;
		pauseDx = 3;
		pauseDy = 3;
		int[][] rowOffsetsA = {
			{
				32, 48, 64, 0, 16, 32, 48
			}, {
				16, 32, 48, 64, 0, 16, 32
			}, {
				0, 16, 32, 48, 64, 0, 16
			}, {
				64, 0, 16, 32, 48, 64, 0
			}, {
				48, 64, 0, 16, 32, 48, 64
			}
		};
		int[][] rowOffsetsB = {
			{
				58, 87, 116, 0, 29, 58, 87
			}, {
				29, 58, 87, 116, 0, 29, 58
			}, {
				0, 29, 58, 87, 116, 0, 29
			}, {
				116, 0, 29, 58, 87, 116, 0
			}, {
				87, 116, 0, 29, 58, 87, 116
			}
		};
		int[] pathX = {
			290, 282, 274, 266, 257, 248, 239, 229, 219, 210, 201, 191, 181, 172, 163, 154,
			146, 138, 130, 124, 118, 113, 108, 104, 101, 99, 98, 97, 98, 99, 101, 104,
			108, 113, 118, 124, 130, 138, 146, 154, 163, 172, 181, 191, 201, 210, 219, 229,
			239, 248, 257, 266, 274, 282, 290, 296
		};
		int[] pathY = {
			84, 78, 72, 66, 62, 58, 55, 53, 52, 51, 52, 53, 55, 58, 62, 66,
			72, 78, 84, 92, 99, 108, 117, 125, 135, 144, 154, 164, 174, 184, 193, 203,
			212, 220, 229, 236, 244, 250, 256, 262, 266, 270, 273, 275, 276, 277, 276, 275,
			273, 270, 266, 262, 256, 250, 244, 236
		};
		int[][] largeFramesA = {
			{
				0, 0, 81, 150
			}, {
				81, 0, 85, 150
			}, {
				165, 0, 85, 150
			}, {
				250, 0, 87, 150
			}, {
				336, 0, 84, 150
			}
		};
		int[][] largeFramesB = {
			{
				0, 0, 91, 185
			}, {
				91, 0, 91, 185
			}, {
				182, 0, 84, 185
			}, {
				265, 0, 80, 185
			}, {
				346, 0, 80, 185
			}
		};
		towerSlots = new int[10][5];
		attackOffsets = new int[] {
			-10, -5, -3, -2, -15, -20, -10, -5, -3, -2, -15, -20, -10, -5, -3, -2,
			-15, -20
		};
		attackSpeeds = new int[] {
			5, -5, 10, -10, 3, -3, 15, -15, 5, -5, 10, -10,
			3, -3, 15, -15, 5, -5, 10, -10, 3, -3, 15, -15
		};
		attackTypes = new int[] {
			0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0,
			1
		};
		enemySlots = new int[10][5];
		enemyX = new int[] {
			0, 85, 170, 255, 0, 85, 170, 255, 0, 85, 170, 255, 0, 85, 170, 255,
			0, 85, 170, 255
		};
		enemyY = new int[] {
			-85, -190, -305, -370
		}; // 拆迁队，显示的位置
		rowSpacing = 40;
		cursorColumn = 0;
		blinkFrame = 0;
		animFrame = 0;
		spriteRects = new int[][] {
			{
				0, 0, 38, 37
			}, {
				38, 0, 38, 37
			}, {
				76, 0, 23, 23
			}, {
				99, 0, 14, 14
			}, {
				76, 23, 7, 7
			}
		};
		spriteOffsets = new int[][] {
			{
				0, 4, -3, -22
			}, {
				0, 3, -7, -26
			}, {
				0, 2, -11, -30
			}, {
				0, 0, -19, -37
			}, {
				0, 1, -19, -37
			}
		};
		animOrder = new int[] {
			0, 1, 2, 3, 4
		};
		slotPositions = new int[][] { {
				57, 64
		}, {
				101, 64
		}, {
				145, 64
		}, {
				57, 104
		}, {
				101, 104
		}, {
				145, 104
		}
		};

		spin = 0;
		// Full-screen mode comes before getWidth so the width read is the full-screen size.
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = 320;
		// gameState is still 0 here, so changeState only queues state 0 behind a fade, and the run
		// loop applies it.
		changeState(0);
		startThread();
		player = new SoundManager();
		ResourceLoader.prepare();
	}

	private void startThread() {
		System.out.println("<start thread>");
		running = true;
		Thread app = new Thread(this);
		app.start();
	}

	/**
	 * Each frame runs input logic, a per-state tick, one fade step and a repaint, then sleeps to
	 * fill 80 ms, which gives about 12 frames a second. Exceptions are caught per frame, so one
	 * failing frame does not stop the loop.
	 */
	public final void run() {

		while (running) {
			try {
				final long currentTimeMillis = System.currentTimeMillis();
				updateLogic();
				++frameTick;

				switch (gameState) {
					case 0:
						TitleScreen.tick();
						break;
					case 4:
						switch (stageMode) {
							case 0:
								// Battle only advances while playing (mode 0); menus, clear
								// screens and the recruit screen freeze it.
								battle.update();
								// 屏幕震动
								if (shaking) {
									// Trace from base b with step 4 and count 4: the offsets run
									// b+4, b, b+4, b, then shaking stops and the offset is set
									// back to b.
									if (shakeCount > 0) {
										shakeCount--;
										shakeOffset += shakeStep;
										shakeStep = -shakeStep;
									} else {
										shaking = false;
										shakeOffset = shakeBase;
									}
								}
								// Clearing the last level (chosenIndex 6) shows the end screen
								// (mode 3). Any other clear shows the next-level screen (mode 5),
								// which unlocks that level.
								if (battle.isStageCleared()) {
									ResourceLoader.clearBattle();
									if (chosenIndex == 6) {
										setStageMode(3);
									} else {
										setStageMode(5);
									}
								}
								// Checked after the clear test, so if both hold in the same frame,
								// game over (mode 4) is the mode that stays.
								if (battle.isGameOver()) {
									setStageMode(4);
								}
								break;
							default:
								break;
						}
						break;
					case 6:
						try {
							System.gc();
							// Progress climbs by loadStep each frame, and loadStep grows by 2 per
							// frame once CleanupTask has finished, so the bar speeds up toward the
							// end. Example while the task runs: 10, 20, ..., 200; it is then
							// capped and pulled back by 10, so it swings between 190 and 200 until
							// the task ends.
							loadProgress += loadStep;
							if (!CleanupTask.running)
								loadStep += 2;
							if (loadProgress >= 200) {
								loadProgress = 200;
								// Paints the full bar and holds it for half a second, then applies
								// the state the task was started for and begins the fade-in.
								if (!CleanupTask.running) {
									repaint();
									serviceRepaints();
									try {
										Thread.sleep(500);
									} catch (InterruptedException ex) {
										ex.printStackTrace();
									}

									try {
										loadStateImages(CleanupTask.command);
										setFade(0, -1);
									} catch (Exception ex) {
										ex.printStackTrace();
									}

									// Resets the bar so the next load starts from empty at the
									// starting speed.
									loadProgress = 0;
									loadStep = 10;
								} else
									loadProgress -= loadStep;
							}
							System.gc();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						break;
					default:
						break;
				}
				boolean done = false;
				// Fade-out (1) reaches 255 on its first frame and applies pendingState through
				// changeState while gameState is 100; that call switches to fade-in (0), which
				// clears the overlay on the next frame.
				switch (fadeDirection) {
					case 0:
						fadeLevel -= 255;
						if (fadeLevel <= 0) {
							done = true;
							if (pendingState >= 0) {
								changeState(pendingState);
								pendingState = -1;
							}
							fadeLevel = 0;
						}
						break;
					case 1:
						fadeLevel += 255;
						if (fadeLevel >= 255) {
							done = true;
							if (pendingState >= 0) {
								changeState(pendingState);
								pendingState = -1;
							}
							fadeLevel = 255;
						}
						break;
					default:
						break;
				}
				repaint();
				serviceRepaints();
				// Wrapping at 10000 keeps the counter from growing without end.
				++tickCounter;
				if (tickCounter > 10000)
					tickCounter = 0;
				// Example: 30 ms of work leads to a 50 ms sleep; 80 ms or more of work still
				// sleeps 1 ms, so other threads get time to run.
				final long elapsed = System.currentTimeMillis()
						- currentTimeMillis;
				Thread.yield();
				if (elapsed < 80) // 游戏刷新时间
					Thread.sleep(80 - elapsed);
				else
					Thread.sleep(1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Reached only after running turns false.
		MyMIDlet.instance.exitApp();
	}

	/**
	 * Called when the canvas is hidden: stops both sound channels, remembers the current screen
	 * unless the game is already paused, and fades to the pause screen (5).
	 */
	protected final void hideNotify() {
		System.out.println("<hideNotify>");
		player.stop(0);
		player.stop(1);
		if (gameState != 5)
			returnState = gameState;
		if (gameState == 0)
			returnState = 0;
		changeState(5);
		System.out.println("<hideNotify>");
	}

	/**
	 * Only logs; the game stays on the pause screen until a key is pressed there.
	 */
	protected final void showNotify() {
		System.out.println("<showNotify>");
	}

	/**
	 * True only when the pending action equals key exactly, and then clears it so one press
	 * triggers one handler. Calls chained with || short-circuit, so the second key is tested only
	 * when the first one fails.
	 */
	public static boolean consumeKey(int key) {
		if (pendingKey == key) {
			pendingKey = 0;
			return true;
		}
		return false;
	}

	public static boolean isHeld(int key) {
		if ((heldKeys & key) != 0)
			return true;
		return false;
	}

	/**
	 * True for any unconsumed press; it does not clear the press.
	 */
	private static boolean anyKeyPressed() {
		if (pendingKey != 0)
			return true;
		return false;
	}

	/**
	 * Each press replaces pendingKey, so an earlier press not yet consumed is lost, and an
	 * unmapped key stores 0, which also cancels it.
	 */
	protected final void keyPressed(int keyCode) {
		try {
			pendingKey = keyToAction(keyCode);
			pressedKeys |= pendingKey;
			heldKeys |= pendingKey;
		} catch (Exception ex) {
			System.out.println("ex  = " + ex);
		}
	}

	/**
	 * Clears pendingKey whichever key was released, so the loop has to read a press before its
	 * release arrives.
	 */
	protected final void keyReleased(int keyCode) {
		try {
			final int key = keyToAction(keyCode);
			heldKeys &= ~key;
			pendingKey = 0;
		} catch (Exception e) {
		}
	}

	/**
	 * Digit, star, pound and soft keys are matched by key code first; only other keys fall back to
	 * game actions, so a directional pad up and key 2 both give MOVE_UP. Any other key gives 0.
	 */
	private int keyToAction(int keyCode) {
		if (keyCode == KEY_NUM5)
			return ACTION_FIRE; // 召唤队友
		if (keyCode == KEY_NUM0)
			return ACTION_ZERO;
		if (keyCode == KEY_SOFT1)
			return KEY_SOFT_LEFT;
		if (keyCode == KEY_SOFT2)
			return KEY_SOFT_RIGHT;
		if (keyCode == KEY_NUM2)
			return MOVE_UP;
		if (keyCode == KEY_NUM8)
			return MOVE_DOWN;
		if (keyCode == KEY_NUM4)
			return MOVE_LEFT;
		if (keyCode == KEY_NUM6)
			return MOVE_RIGHT;
		if (keyCode == KEY_NUM1)
			return DIR_UP_LEFT;
		if (keyCode == KEY_NUM3)
			return DIR_UP_RIGHT;
		if (keyCode == KEY_NUM7)
			return DIR_DOWN_LEFT;
		if (keyCode == KEY_NUM9)
			return DIR_DOWN_RIGHT;
		if (keyCode == KEY_STAR)
			return ACTION_STAR; // 快速点击*，增长楼的生命值
		if (keyCode == KEY_POUND)
			return ACTION_POUND;
		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				return MOVE_UP;
			case Canvas.LEFT:
				return MOVE_LEFT;
			case Canvas.RIGHT:
				return MOVE_RIGHT;
			case Canvas.DOWN:
				return MOVE_DOWN;
			case Canvas.FIRE:
				return ACTION_FIRE;
		}
		return 0;
	}

	/**
	 * From any state other than 100, this only queues newState behind a fade-out and sets
	 * gameState to 100. When the fade ends, the run loop calls it again. With gameState at 100 it
	 * starts the fade-in and applies the state. State 4 frees the menu images, moves music to
	 * channel 1, creates a fresh Battle and loads under the loading screen (6) in a CleanupTask
	 * thread. Other states go to loadStateImages.
	 */
	public final void changeState(int newState) {
		try {
			if (gameState != 100) {
				setFade(1, newState);
			} else {
				setFade(0, -1);
				System.out.println("<change state:" + newState + ">");
				switch (newState) {
					case 4:
						images[5] = null;
						images[6] = null;
						images[7] = null;
						images[8] = null;
						images[9] = null;
						images[10] = null;
						images[17] = null;
						images[18] = null;
						images[19] = null;
						images[20] = null;
						images[21] = null;
						System.out
						.println("system message: -- % -- clear image sucess");
						player.stop(0);
						if (player.isEnabled()) {
							player.play(1, 100);
						}
						battle = new Battle();

						if (!CleanupTask.running) {
							final CleanupTask task = new CleanupTask(this);
							// The command records the target state, which the loading branch of
							// run applies once the task has finished.
							CleanupTask.command = newState;
							CleanupTask.running = true;
							final Thread thread = new Thread(task);
							thread.start();
							gameState = 6;
						}
						break;
					default:
						loadStateImages(newState);
						break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets gameState directly, with no fade, and loads what the state needs. Only null slots are
	 * loaded, so images survive repeated visits. State 3 drops the splash images 0 to 4 and starts
	 * menu music on channel 0 after stopping channel 1.
	 */
	private void loadStateImages(int newState) {
		gameState = newState;
		switch (gameState) {
			case 0:
				return;
			case 2:
				images[3] = ImageLoader.loadImage("/m/3.png");
				images[4] = ImageLoader.loadImage("/m/4.png");
				break;

			case 3:
				if (player.isEnabled()) {
					player.play(0, 100);
				}
				if (player.playing[1]) {
					player.stop(1);
				}
				images[0] = null;
				images[1] = null;
				images[2] = null;
				images[3] = null;
				images[4] = null;
				if (images[5] == null)
					images[5] = ImageLoader.loadImage("/m/5.png");
				if (images[6] == null)
					images[6] = ImageLoader.loadImage("/m/6.png");
				if (images[7] == null)
					images[7] = ImageLoader.loadImage("/m/7.png");
				if (images[8] == null)
					images[8] = ImageLoader.loadImage("/m/8.png");
				if (images[9] == null)
					images[9] = ImageLoader.loadImage("/m/9.png");
				if (images[10] == null)
					images[10] = ImageLoader.loadImage("/m/10.png");
				if (images[11] == null)
					images[11] = ImageLoader.loadImage("/m/11.png");
				if (images[12] == null)
					images[12] = ImageLoader.loadImage("/m/12.png");
				if (images[13] == null)
					images[13] = ImageLoader.loadImage("/m/13.png");
				if (images[14] == null)
					images[14] = ImageLoader.loadImage("/m/14.png");
				if (images[15] == null)
					images[15] = ImageLoader.loadImage("/m/15.png");
				if (images[16] == null)
					images[16] = ImageLoader.loadImage("/m/16.png");
				if (images[17] == null)
					images[17] = ImageLoader.loadImage("/m/17.png");
				if (images[18] == null)
					images[18] = ImageLoader.loadImage("/m/18.png");
				if (images[19] == null)
					images[19] = ImageLoader.loadImage("/m/19.png");
				if (images[20] == null)
					images[20] = ImageLoader.loadImage("/m/20.png");
				if (images[21] == null)
					images[21] = ImageLoader.loadImage("/m/21.png");
				if (images[22] == null)
					images[22] = ImageLoader.loadImage("/m/22.png");
				if (images[23] == null)
					images[23] = ImageLoader.loadImage("/m/23.png");
				if (images[24] == null)
					images[24] = ImageLoader.loadImage("/m/24.png");
				if (images[25] == null)
					images[25] = ImageLoader.loadImage("/m/25.png");
				if (images[26] == null)
					images[26] = ImageLoader.loadImage("/m/26.png");
				if (images[27] == null)
					images[27] = ImageLoader.loadImage("/m/27.png");
				if (images[28] == null)
					images[28] = ImageLoader.loadImage("/m/28.png");
				if (images[29] == null)
					images[29] = ImageLoader.loadImage("/m/29.png");
				if (images[30] == null)
					images[30] = ImageLoader.loadImage("/m/30.png");
				if (images[31] == null)
					images[31] = ImageLoader.loadImage("/m/31.png");
				if (images[32] == null)
					images[32] = ImageLoader.loadImage("/m/32.png");
				if (images[33] == null)
					images[33] = ImageLoader.loadImage("/m/33.png");
				if (images[34] == null)
					images[34] = ImageLoader.loadImage("/m/34.png");
				if (images[35] == null)
					images[35] = ImageLoader.loadImage("/m/35.png");
				if (images[36] == null)
					images[36] = ImageLoader.loadImage("/m/36.png");
				if (images[37] == null)
					images[37] = ImageLoader.loadImage("/m/37.png");
				if (images[38] == null)
					images[38] = ImageLoader.loadImage("/m/38.png");
				if (images[39] == null)
					images[39] = ImageLoader.loadImage("/m/39.png");
				break;
			case 4:
				// The battle screen starts with its menus on the first item.
				cursor = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * Fills each null slot of gameImages 0 to 13 from /g/N.png and keeps slots that are already
	 * loaded.
	 */
	public final void loadGameImages() {
		if (gameImages[0] == null)
			gameImages[0] = ImageLoader.loadImage("/g/0.png");
		if (gameImages[1] == null)
			gameImages[1] = ImageLoader.loadImage("/g/1.png");
		if (gameImages[2] == null)
			gameImages[2] = ImageLoader.loadImage("/g/2.png");
		if (gameImages[3] == null)
			gameImages[3] = ImageLoader.loadImage("/g/3.png");
		if (gameImages[4] == null)
			gameImages[4] = ImageLoader.loadImage("/g/4.png");
		if (gameImages[5] == null)
			gameImages[5] = ImageLoader.loadImage("/g/5.png");
		if (gameImages[6] == null)
			gameImages[6] = ImageLoader.loadImage("/g/6.png");
		if (gameImages[7] == null)
			gameImages[7] = ImageLoader.loadImage("/g/7.png");
		if (gameImages[8] == null)
			gameImages[8] = ImageLoader.loadImage("/g/8.png");
		if (gameImages[9] == null)
			gameImages[9] = ImageLoader.loadImage("/g/9.png");
		if (gameImages[10] == null)
			gameImages[10] = ImageLoader.loadImage("/g/10.png");
		if (gameImages[11] == null)
			gameImages[11] = ImageLoader.loadImage("/g/11.png");
		if (gameImages[12] == null)
			gameImages[12] = ImageLoader.loadImage("/g/12.png");
		if (gameImages[13] == null)
			gameImages[13] = ImageLoader.loadImage("/g/13.png");
	}

	/**
	 * Switches the menu sub-screen and prepares it first: the main menu resets the cursor and row
	 * window, the level select rerolls enemy positions, help and about wrap their text to
	 * screenWidth - 60 (drawn from x 30, so 30 px margins), and the quit and exit prompts load
	 * images[2]. stage is set after the preparation.
	 */
	private void setStage(int newStage) {
		switch (newStage) {
			case 0:
				cursor = 0;
				firstRow = 0; // 显示主菜单界面
				break;
			case 1:
				// Rerolled each time the level select opens, including on return from a finished
				// battle.
				for (int l = 0; l < enemySlots.length; ++l) {
					enemySlots[l][0] = enemyX[ImageLoader
							.randomIndex(enemyX.length - 1)]; // 将拆迁队的X坐标放置进去
					enemySlots[l][1] = enemyY[ImageLoader
							.randomIndex(enemyY.length - 1)]; // 将拆迁队的Y坐标放置进去
					enemySlots[l][2] = 10;
				}
				cursor = 0;
				break;
			case 4:
				helpVisible = 8;
				helpScroll = 0;
				helpLines = ImageLoader.wrapText(helpText, font, screenWidth - 60);
				break;
			case 5:
				contactLines = ImageLoader.wrapText(contactText, font, screenWidth - 60);
				break;
			case 6:
				if (images[2] == null)
					images[2] = ImageLoader.loadImage("/m/2.png");
				break;
			case 13:
				if (images[2] == null)
					images[2] = ImageLoader.loadImage("/m/2.png");
				break;
			default:
				break;
		}
		stage = newStage;
	}

	/**
	 * Mode 5 advances chosenIndex, capped at 6, and unlocks it. Example: clearing level 2 sets
	 * chosenIndex to 3 and unlocked[3] to 1.
	 */
	private void setStageMode(int newMode) { // 设置关卡的一些模式
		switch (newMode) {
			case 5:
				if ((++chosenIndex) > 6)
					chosenIndex = 6;
				unlocked[chosenIndex] = 1;
				break;
			default:
				break;
		}
		stageMode = newMode; // 根据用户按键后的选择，将要进入的模式
	}

	/**
	 * Switches the in-game menu page; the list page resets the cursor, and the help page rewraps
	 * the help text and scrolls to the top.
	 */
	private void setStagePhase(int newPhase) {
		switch (newPhase) {
			case 0:
				cursor = 0;
				break;
			case 4:
				helpVisible = 8;
				helpScroll = 0;
				helpLines = ImageLoader.wrapText(helpText, font, screenWidth - 60);
				break;
			default:
				break;
		}
		stagePhase = newPhase;
	}

	/**
	 * Handles input for the current screen once per frame, before the per-state tick. Branches
	 * test keys with else-if and consumeKey, so at most one menu action runs per frame.
	 */
	private void updateLogic() {
		switch (gameState) {
			case 0:
				TitleScreen.update(pendingKey);
				return;

			case 2:
				// Any key leaves the splash for the menu state; the key is not consumed here.
				if (anyKeyPressed()) {
					changeState(3);
				}
				return;

			case 3:
				switch (stage) {
					case 0:
						// The cursor wraps over six rows, 0 to 5, and firstRow shifts the
						// five-row window. Example: going up from 0 moves the cursor to 5 and the
						// window to rows 1 to 5.
						if (consumeKey(MOVE_UP)) {
							if (cursor == 0)
								firstRow = 1;
							if (cursor == 1)
								firstRow = 0;
							cursor = (cursor > 0) ? cursor - 1 : 5;
							// Each menu move rerolls towerSlots.
							randomizeSlots();
						} else if (consumeKey(MOVE_DOWN)) {
							// Going down from 4 shows rows 1 to 5 with the cursor on 5; going down
							// from 5 wraps to 0 and shows rows 0 to 4.
							if (cursor == 4)
								firstRow = 1;
							if (cursor == 5)
								firstRow = 0;
							cursor = (cursor < 5) ? cursor + 1 : 0;
							randomizeSlots();
						} else if (consumeKey(KEY_SOFT_LEFT)
								|| (consumeKey(ACTION_FIRE))) {
							switch (cursor) {
								case 0:
									setStage(1); // 开始新游戏，进入选关界面
									break;
								case 1:
									setStage(13);
									break;
								case 2:
									setStage(3); // 音量设置显示
									break;
								case 3:
									setStage(4); // 帮助信息
									break;
								case 4:
									setStage(5); //  关于游戏
									break;
								case 5:
									setStage(6); // 退出游戏（退出界面）
									player.stop(0);
									player.stop(1);
									break;
							}
						} // 游戏菜单中，根据用户的选择进入不同的模式
						return;

					case 1:
						if (consumeKey(MOVE_UP)) { // 方向键：上下按键实现关卡的选择
							// Wraps over the seven levels, 0 to 6, in both directions.
							cursor = (cursor != 0) ? cursor - 1 : 6;
						} else if (consumeKey(MOVE_DOWN)) {
							cursor = (cursor != 6) ? cursor + 1 : 0;
						} else if (consumeKey(KEY_SOFT_LEFT)
								|| (consumeKey(ACTION_FIRE))) {
							// A locked level ignores the confirm key, and the screen stays.
							if (unlocked[cursor] == 1) {
								chosenIndex = cursor;
								selectedIndex = cursor;
								setStageMode(0); // 显示游戏界面，开始新游戏
								changeState(4);
							}
						} else if (consumeKey(KEY_SOFT_RIGHT)) {
							setStage(0); //返回主菜单
						}
						return;
					case 3:
						if (consumeKey(KEY_SOFT_RIGHT)) {
							setStage(0); // 返回主菜单
						} else if (consumeKey(MOVE_UP)) {
							cursorColumn = (cursorColumn != 0) ? cursorColumn - 1
									: 1;
						} else if (consumeKey(MOVE_DOWN)) {
							cursorColumn = (cursorColumn != 1) ? cursorColumn + 1
									: 0;
						} else if (consumeKey(MOVE_LEFT)) {
							// Each press moves the volume by 20; moving up also restarts menu
							// music on channel 0 when it is enabled and not already playing.
							player.setVolume(SoundManager.getVolume() - 20);
						} // 调整音量
						else if (consumeKey(MOVE_RIGHT)) {
							player.setVolume(SoundManager.getVolume() + 20);
							if (player.isEnabled()
									&& (!player.playing[0])) {
								player.play(0, 100);
							}
						}
						return;
					case 4:
						if (consumeKey(MOVE_UP)) {
							helpScroll = adjustIndex(helpScroll,
									0, helpLines.length - helpVisible, MOVE_UP);
						} else if (consumeKey(MOVE_DOWN)) {
							helpScroll = adjustIndex(helpScroll,
									0, helpLines.length - helpVisible, MOVE_DOWN);
						} else if (consumeKey(KEY_SOFT_RIGHT)) {
							setStage(0);
						}
						return;
					case 5:
						if (consumeKey(KEY_SOFT_RIGHT)) { // 关于游戏界面显示，返回主菜单
							setStage(0);
						}
						return;
					case 6: {
						// Reads pendingKey without consuming it, so only the two soft keys act
						// here.
						final int key = pendingKey;
						// Second step: left soft opens the portal page and then quits, right soft
						// quits directly, and any other key keeps the dialog open.
						if (exitConfirm) {
							switch (key) {
								case KEY_SOFT_LEFT: // “软左” 键，用户选择了更多精彩游戏的请求
									openWebsite();
									break;
								case KEY_SOFT_RIGHT:
									break;
								default:
									return;
							}
							running = false;
							return;
						}
						switch (key) {
							case KEY_SOFT_LEFT:
								exitConfirm = true; // 退出游戏
								// Cleared by hand because the key was read, not consumed; without
								// this, the same press would reach the second step on the next
								// frame and quit.
								pendingKey = 0;
								break;
							case KEY_SOFT_RIGHT:
								setStage(0);
								// Going back reloads the menu state through a fade and restarts
								// menu music when the title screen's sound choice is 0.
								changeState(3);
								if (TitleScreen.soundChoice == 0) {
									player.play(0, 100);
								}
								exitConfirm = false;
								break;
							default:
								break;
						}
						return;
					}
					case 8:
						if (consumeKey(KEY_SOFT_RIGHT)) {
							// Switches to stage 7, which no branch shown here handles or draws.
							setStage(7);
						}
						return;
					case 13:
						if (consumeKey(KEY_SOFT_LEFT)) // 是否进入游戏频道？
						{
							openWebsite();
							running = false;
						} else if (consumeKey(KEY_SOFT_RIGHT)) {
							setStage(0);
						}
						return;
					default:
						return;
				}
			case 4:
				switch (stageMode) {
					case 0:
						// Right soft is consumed and ignored during battle. battle.processInput
						// runs every frame after the menu keys, so it only sees keys not taken
						// here.
						if (!consumeKey(KEY_SOFT_RIGHT)) {
							if (consumeKey(KEY_SOFT_LEFT)) { // 菜单操作
								setStageMode(2);
								setStagePhase(0);
							} else if (consumeKey(ACTION_FIRE)) {
								setStageMode(8);
							}
						}
						battle.processInput();
						return;
					case 2:
						switch (stagePhase) {
							case 0: // 显示菜单界面
								// While the quit-battle dialog is open, only confirm and cancel
								// act; confirm frees the battle and goes back to the main menu
								// through a fade.
								if (resources.isDialogOpen()) {
									if (consumeKey(KEY_SOFT_LEFT)
											|| (consumeKey(ACTION_FIRE))) { // 确认退出本场游戏后，返回主菜单
										ResourceLoader.clearBattle();
										setStage(0);
										changeState(3);
										resources.dismissDialog();
									} else if (consumeKey(KEY_SOFT_RIGHT)) {
										resources.dismissDialog();
									}
								} else if (consumeKey(MOVE_UP)
										|| (consumeKey(MOVE_LEFT))) {
									// The four battle-menu items wrap in both directions, and left
									// and right act like up and down.
									cursor = (cursor > 0) ? cursor - 1 : 3;
								} else if (consumeKey(MOVE_DOWN)
										|| (consumeKey(MOVE_RIGHT))) {
									cursor = (cursor < 3) ? cursor + 1 : 0;
								} else if (consumeKey(ACTION_FIRE)
										|| (consumeKey(KEY_SOFT_LEFT))) {
									switch (cursor) {
										case 0:
											setStageMode(0); // 继续游戏
											break;
										case 1:
											setStagePhase(3);
											break;
										case 2: // 帮助
											setStagePhase(4);
											break;
										case 3:
											resources.openDialog(0); // 退出本场游戏
											break;
									}
								} else if (consumeKey(KEY_SOFT_RIGHT)) {
									setStageMode(0);
								}
								return;
							case 3:
								if (consumeKey(KEY_SOFT_RIGHT)) { // “用户软右”,返回到上一界面
									setStagePhase(0);
								} else if (consumeKey(MOVE_UP)) {
									cursorColumn = (cursorColumn != 0) ? cursorColumn - 1
											: 1;
								} else if (consumeKey(MOVE_DOWN)) {
									cursorColumn = (cursorColumn != 1) ? cursorColumn + 1
											: 0;
								} else if (consumeKey(MOVE_LEFT)) { // 逻辑左键，调整音量
									// The same volume controls as the main menu, but music is
									// restarted on the battle channel 1.
									player.setVolume(SoundManager.getVolume() - 20);
								} else if (consumeKey(MOVE_RIGHT)) { // 逻辑右键
									player.setVolume(SoundManager.getVolume() + 20);
									if (player.isEnabled()
											&& (!player.playing[1])) {
										player.play(1, 100);
									}
								}
								return;
							case 4:
								if (consumeKey(MOVE_UP)) { // 逻辑上键，帮助信息显示
									helpScroll = adjustIndex(
											helpScroll, 0, helpLines.length
													- helpVisible, MOVE_UP);
								} else if (consumeKey(MOVE_DOWN)) { // 逻辑下键，帮助信息显示
									helpScroll = adjustIndex(
											helpScroll, 0, helpLines.length
													- helpVisible, MOVE_DOWN);
								} else if (consumeKey(KEY_SOFT_RIGHT)) { // “用户软右键”
									setStagePhase(0);
								}
								return;
							case 6:
								// Page 6 swallows the up, down, fire and left soft keys so they do
								// not stay pending; only right soft leaves it.
								if ((consumeKey(MOVE_UP)) || (consumeKey(MOVE_DOWN))
										|| (consumeKey(ACTION_FIRE))
										|| (consumeKey(KEY_SOFT_LEFT))) {
									;
								} else if (consumeKey(KEY_SOFT_RIGHT)) {
									setStagePhase(0);
								}
								return;
							default:
								return;
						}
					case 3:
						if (consumeKey(KEY_SOFT_RIGHT)) { // “用户软右键
							setStage(0);
							changeState(3);
						}
						return;
					case 4:
						if (consumeKey(KEY_SOFT_LEFT)
								|| (consumeKey(ACTION_FIRE))) { // 返回到选关界面
							// Game over and level clear both lead back to the level select, which
							// rerolls its enemies and resets the cursor.
							setStage(1);
							changeState(3);
						}
						return;
					case 5:
						if ((consumeKey(KEY_SOFT_LEFT))
								|| (consumeKey(ACTION_FIRE))) { // 返回到选关界面
							setStage(1);
							changeState(3);
						}
						return;
					case 6:
						// Fire is consumed so it cannot pile up while this mode shows.
						consumeKey(ACTION_FIRE);
						return;
					case 8:
						handleInput();
						return;
					default:
						return;
				}
			case 5:
				// Title and battle are restored by setting gameState directly, without
				// changeState, so the battle carries on as it was left; other states go through
				// changeState and restart menu music. All key state is cleared so the waking key
				// triggers nothing else.
				if (anyKeyPressed()) {
					if (returnState == 0) {
						gameState = 0;
					} else if (returnState == 4) {
						gameState = 4;
						if (player.isEnabled()) {
							player.play(1, 100);
						}
					} else {
						changeState(returnState);
						if (player.isEnabled()) {
							player.play(0, 100);
						}
					}
					pendingKey = 0;
					heldKeys = 0;
					pressedKeys = 0;
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Draws the current screen, then always covers it with the fade overlay; during a transition
	 * (gameState 100) only the overlay is drawn.
	 */
	protected final void paint(Graphics g) {
		switch (gameState) {
			case 0:
				TitleScreen.draw(g);
				break;
			case 2:
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(images[3], screenWidth >> 1,
						screenHeight >> 1, Graphics.HCENTER
								| Graphics.VCENTER);
				// The prompt under the splash image shows only on frames where
				// ImageLoader.isTick(3) is true, which makes it blink.
				if (ImageLoader.isTick(3)) {
					g.drawImage(images[4], screenWidth >> 1,
							280, Graphics.TOP | Graphics.HCENTER);
				}
				// Advances ImageLoader.frameCounter once per painted splash frame.
				++ImageLoader.frameCounter;
				break;
			case 3:
				switch (stage) {
					case 0:
						g.drawImage(images[6], 0, 0, Graphics.TOP
								| Graphics.LEFT);
						// The band's x offset changes every 3 frames over a 30-frame cycle: phases
						// 0 to 2 draw at 0, 3 to 5 at -360, then the offset rises by 40 every 3
						// frames up to -40 at 27 to 29.
						if (blinkPhase(30) < 3) {
							g.drawImage(images[7], 0,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 6) {
							g.drawImage(images[7], -360,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 9) {
							g.drawImage(images[7], -320,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 12) {
							g.drawImage(images[7], -280,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 15) {
							g.drawImage(images[7], -240,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 18) {
							g.drawImage(images[7], -200,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 21) {
							g.drawImage(images[7], -160,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 24) {
							g.drawImage(images[7], -120,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 27) {
							g.drawImage(images[7], -80,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 30) {
							g.drawImage(images[7], -40,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						}

						g.drawImage(images[5], 15,
								screenHeight - images[5].getHeight(),
								Graphics.TOP | Graphics.LEFT);
						// Five button backgrounds, one per visible row, 40 px apart from y 90.
						for (int l = 0; l < 5; ++l) {
							g.drawImage(images[10], 90, 90
									+ l * rowSpacing, Graphics.TOP
									| Graphics.LEFT);
						}
						// The highlight row is cursor - firstRow, the cursor's place inside
						// the five visible rows.
						g.drawImage(images[9], 75, 88
								+ (cursor - firstRow) * rowSpacing,
								Graphics.TOP | Graphics.LEFT);
						for (int row = 0; row < 5; ++row) {
							// images[8] holds six stacked labels of equal height, and row i shows
							// label i + firstRow.
							ImageLoader.drawRegion(g, 0, (row + firstRow)
									* (images[8].getHeight() / 6),
									images[8].getWidth(),
									images[8].getHeight() / 6, 98, 95 + row
											* rowSpacing, 0,
									images[8]);
						}
						break;
					case 1:
						g.drawImage(images[6], 0, 0, Graphics.TOP
								| Graphics.LEFT);
						if (blinkPhase(30) < 3) {
							g.drawImage(images[7], 0,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 6) {
							g.drawImage(images[7], -360,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 9) {
							g.drawImage(images[7], -320,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 12) {
							g.drawImage(images[7], -280,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 15) {
							g.drawImage(images[7], -240,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 18) {
							g.drawImage(images[7], -200,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 21) {
							g.drawImage(images[7], -160,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 24) {
							g.drawImage(images[7], -120,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 27) {
							g.drawImage(images[7], -80,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						} else if (blinkPhase(30) < 30) {
							g.drawImage(images[7], -40,
									screenHeight - images[7].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						}

						// The level select uses the same animated background as the main menu,
						// with its own panel on top.
						g.drawImage(images[17], 0, 0, Graphics.TOP
								| Graphics.LEFT);
						// For each level: the normal button (lower half of images[18]), the
						// highlighted button (upper half) at the cursor's row, the level's label
						// (one seventh of images[20]) and the cursor's highlighted label from
						// images[19]; rows are 38 px apart from y 30.
						for (int level = 0; level < 7; ++level) {
							ImageLoader.drawRegion(g, 0, images[18]
									.getHeight() / 2, images[18]
									.getWidth(),
									images[18].getHeight() / 2, 68, 30 + level
											* 38, 0, images[18]);
							ImageLoader.drawRegion(g, 0, 0,
									images[18].getWidth(),
									images[18].getHeight() / 2, 68, 30
											+ cursor * 38, 0, images[18]);
							ImageLoader.drawRegion(g, 0, images[20]
									.getHeight() / 7
									* level, images[20].getWidth(),
									images[20].getHeight() / 7, 107,
									35 + level * 38, 0, images[20]);
							ImageLoader.drawRegion(g, 0, images[19]
									.getHeight() / 7
									* cursor, images[19].getWidth(),
									images[19].getHeight() / 7, 107, 35
											+ cursor * 38, 0, images[19]);
						}
						g.setClip(0, 0, screenWidth, screenHeight);
						// Locked levels get a lock picture drawn over their row.
						for (int n = 0; n < 7; ++n) {
							if (unlocked[n] == 0) {
								g.drawImage(images[21], 115, 30
										+ n * 38, Graphics.TOP | Graphics.LEFT);
							}
						}
						drawSoftKeys(g, 0, images[23], images[22]);
						break;
					case 3:
						drawMenu(g);
						break;
					case 4:
						drawHelp(g);
						break;
					case 5:
						g.setClip(0, 0, screenWidth, screenHeight);
						g.drawImage(images[13], 0, 0, Graphics.TOP
								| Graphics.LEFT);
						g.drawImage(images[11], screenWidth / 2, 5, Graphics.TOP
								| Graphics.HCENTER);
						// Source row 48 picks the about band out of images[14]; drawMenu uses row
						// 0 and drawHelp row 24, each a third of the image's height.
						ImageLoader.drawRegion(g, 0, 48,
								images[14].getWidth(),
								images[14].getHeight() / 3,
								(screenWidth - images[14].getWidth()) / 2, 15, 0,
								images[14]);
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setFont(font);
						g.setColor(0xd4c46c);
						// Contact lines are drawn 20 px apart from y 70, at the same 30 px margin
						// the wrap width allows for.
						for (int line = 0; line < contactLines.length; ++line) {
							g.drawString(contactLines[line], 30, 70
									+ line * 20, Graphics.LEFT | Graphics.TOP);
						}
						drawSoftKeys(g, 0, null, images[22]);
						break;
					case 6:
						drawQuitDialog(g);
						break;
					case 13:
						drawExitPrompt(g);
						break;
					default:
						break;
				}
				break;
			case 4:
				drawStageScreen(g);
				break;
			case 5:
				drawPaused(g);
				break;
			case 6:
				drawLoading(g);
				break;
			default:
				break;
		}
		// 淡入淡出遮罩
		g.setClip(0, 0, screenWidth, screenHeight);
		// Every pixel is black with fadeLevel in the top byte; a 240 by 320 screen builds 76800
		// such values per paint.
		final int alpha = fadeLevel;
		int[] overlay = new int[screenWidth * screenHeight];
		for (int p = 0; p < screenWidth * screenHeight; ++p) {
			overlay[p] = alpha << 24;
		}
		// A clear overlay is skipped: hosts that copy drawRGB pixels without blending would
		// blacken the frame.
		if (alpha > 0)
			g.drawRGB(overlay, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
	}

	/**
	 * Draws a black screen with a progress bar 60 px above the bottom and a footer picture at y
	 * 271.
	 */
	private void drawLoading(Graphics gc) {
		try {
			gc.setFont(font);
			gc.setColor(0x000000);
			gc.fillRect(0, 0, screenWidth, screenHeight);
			int frame = 0;
			int barWidth = screenWidth - 32;
			int innerWidth = barWidth - 2;
			gc.setColor(0xffffff);
			gc.drawRect(16, screenHeight - 60, barWidth, 4);
			gc.setColor(0xff0000);
			// Fill width scales loadProgress out of 200 across the inner width; example: a 240 px
			// screen gives a 208 px bar with 206 px inside, so progress 100 fills 103 px.
			gc.fillRect(17, screenHeight - 60 + 1, loadProgress * innerWidth / 200, 3);
			gc.drawImage(images[34], 0, 271, Graphics.TOP | Graphics.LEFT);
			if (frame >= bgOrder.length - 1) {
				bgIndex = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Puts every towerSlots row at 214, 139 and draws its other three values from the pools
	 * through ImageLoader.randomIndex.
	 */
	private void randomizeSlots() {
		for (int l = 0; l < towerSlots.length; ++l) {
			towerSlots[l][0] = 214;
			towerSlots[l][1] = 139;
			towerSlots[l][2] = attackOffsets[ImageLoader
					.randomIndex(attackOffsets.length - 1)];
			towerSlots[l][3] = attackSpeeds[ImageLoader
					.randomIndex(attackSpeeds.length - 1)];
			towerSlots[l][4] = attackTypes[ImageLoader
					.randomIndex(attackTypes.length - 1)];
		}
	}

	/**
	 * Frame position inside a 30-frame cycle, taken from frameTick.
	 */
	private static int blinkPhase(int period) {
		return frameTick % 30;
	}

	/**
	 * Volume screen: header, volume picture and a two-part bar, where the upper half of images[16]
	 * is the empty bar and the lower half the filled part.
	 */
	private void drawMenu(Graphics gc) {
		gc.setClip(0, 0, screenWidth, screenHeight);
		gc.drawImage(images[13], 0, 0, Graphics.TOP | Graphics.LEFT);
		gc.drawImage(images[11], screenWidth / 2, 5, Graphics.TOP
				| Graphics.HCENTER);
		ImageLoader.drawRegion(gc, 0, 0, images[14].getWidth(),
				images[14].getHeight() / 3, (screenWidth - images[14]
				                                                  .getWidth()) / 2, 15, 0, images[14]);
		gc.setClip(0, 0, screenWidth, screenHeight);
		gc.drawImage(images[12], screenWidth / 2, 80, Graphics.TOP
				| Graphics.HCENTER);
		// 绘制音量图
		ImageLoader.drawRegion(gc, 0, 0, images[16].getWidth(), images[16]
		                                                               .getHeight() / 2,
		                                                               (screenWidth - images[16].getWidth()) / 2, 160, 0, images[16]);
		// Clips the fill to a quarter of the bar per full 20 of volume. Example: a 100 px bar at
		// volume 40 shows 25 * 2 = 50 px, and 80 or more shows it all.
		gc.setClip((screenWidth - images[16].getWidth()) / 2, 160, images[16]
		                                                                  .getWidth()
		                                                                  / 4 * (SoundManager.getVolume() / 20), images[16].getHeight() / 2);
		ImageLoader.drawRegion(gc, 0, images[16].getHeight() / 2, images[16]
		                                                                 .getWidth()
		                                                                 / 4 * (SoundManager.getVolume() / 20), images[16].getHeight() / 2,
		                                                                 (screenWidth - images[16].getWidth()) / 2, 160, 0, images[16]);
		if (player.isEnabled()) {
			blinkFrame++;
		}
		if (blinkFrame > 2) {
			blinkFrame = 0;
		}
		drawSoftKeys(gc, 0, null, images[22]);
	}

	/**
	 * Help screen: header band, a page of wrapped lines and blinking arrows that show whether more
	 * text lies above or below.
	 */
	private void drawHelp(Graphics gc) {
		gc.setClip(0, 0, screenWidth, screenHeight);
		gc.drawImage(images[13], 0, 0, Graphics.TOP | Graphics.LEFT);
		gc.drawImage(images[11], screenWidth / 2, 5, Graphics.TOP
				| Graphics.HCENTER);
		ImageLoader.drawRegion(gc, 0, 24, images[14].getWidth(), images[14]
		                                                                .getHeight() / 3,
		                                                                (screenWidth - images[14].getWidth()) / 2, 15, 0, images[14]);
		gc.setClip(0, 0, screenWidth, screenHeight);
		gc.setFont(font);
		gc.setColor(0xd4c46c);
		// Draws helpVisible lines from helpScroll, 20 px apart from y 70, so helpLines needs at
		// least helpScroll + helpVisible entries.
		for (int l = 0; l < helpVisible; ++l) {
			gc.drawString(helpLines[l + helpScroll], 30, 70 + l * 20,
					Graphics.LEFT | Graphics.TOP);
		}
		if (ImageLoader.isTick(3)) {
			if (helpScroll > 0) {
				ImageLoader.drawArrow(gc, screenWidth / 2, 65, 0, 0xd4c46c);
			}
			// The down arrow shows until the last page is reached.
			if (helpScroll != helpLines.length - helpVisible) {
				ImageLoader.drawArrow(gc, screenWidth / 2, screenHeight - 70, 1,
						0xd4c46c);
			}
		}
		++ImageLoader.frameCounter;
		drawSoftKeys(gc, 0, null, images[22]);
	}

	/**
	 * Confirmation shown for the main menu's second item: left soft opens the portal and quits,
	 * right soft goes back.
	 */
	private void drawExitPrompt(Graphics gc) {
		gc.setClip(0, 0, screenWidth, screenHeight);
		gc.setColor(0x000000);
		gc.fillRect(0, 0, screenWidth, screenHeight);
		gc.drawImage(images[2], screenWidth / 2, screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		gc.setColor(-1);
		gc.drawString("是否进入游戏频道", screenWidth / 2, 100, Graphics.HCENTER
				| Graphics.TOP);
		gc.drawString("并退出游戏？", screenWidth / 2, 125, Graphics.HCENTER
				| Graphics.TOP);
		gc.drawString("确定", 1, screenHeight - font.getHeight() - 3,
				Graphics.TOP | Graphics.LEFT);
		gc.drawString("返回", screenWidth - font.stringWidth("返回") - 10,
				screenHeight - font.getHeight() - 3, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * Draws whichever step of the quit dialog exitConfirm selects; the second step shows the
	 * portal notice with confirm and quit labels over the soft keys.
	 */
	private void drawQuitDialog(Graphics gc) {
		gc.setClip(0, 0, screenWidth, screenHeight);
		gc.setColor(0x000000);
		gc.fillRect(0, 0, screenWidth, screenHeight);
		gc.drawImage(images[2], screenWidth / 2, screenHeight / 2,
				Graphics.VCENTER | Graphics.HCENTER);
		gc.setColor(-1);
		if (exitConfirm) {
			String[] prompt = {
					"更多精彩游戏", "尽在游戏频道", "wap.portal.example"
			};
			for (int l = 0; l < prompt.length; ++l) {
				gc.drawString(prompt[l], screenWidth >> 1, 80 + l * 22,
						Graphics.TOP | Graphics.HCENTER);
			}
			gc.drawString("确定", 1, screenHeight - font.getHeight() - 3,
					Graphics.LEFT | Graphics.TOP);
			gc.drawString("退出", screenWidth - font.stringWidth("退出") - 10,
					screenHeight - font.getHeight() - 3, Graphics.LEFT
					| Graphics.TOP);
			return;
		}
		gc.drawString("是否退出游戏？", screenWidth >> 1, screenHeight >> 1,
				Graphics.TOP | Graphics.HCENTER);
		gc.drawString("是", 1, screenHeight - font.getHeight(), Graphics.LEFT
				| Graphics.TOP);
		gc.drawString("否", screenWidth - font.stringWidth("否") - 4,
				screenHeight - font.getHeight(), Graphics.LEFT
				| Graphics.TOP);
	}

	/**
	 * Asks the MIDlet to open a fixed link through platformRequest; a ConnectionNotFoundException
	 * is only logged, and callers quit either way.
	 */
	private static void openWebsite() {
		try {
			MyMIDlet.instance
			.platformRequest("http://games.portal.example/go");
		} catch (ConnectionNotFoundException ex) {
			System.out.println("访问网站出错" + ex);
		}
	}

	/**
	 * Position and velocity of the bouncing text on the pause screen.
	 */
	private int pauseX;

	private int pauseY;

	private int pauseDx;

	private int pauseDy;

	/**
	 * Moves the "press any key" text 3 px on each axis per paint and turns it back at the edges,
	 * keeping its width and the font height inside the screen.
	 */
	private void drawPaused(Graphics gc) {
		gc.setColor(0x000000);
		gc.fillRect(0, 0, screenWidth, screenHeight);
		gc.setColor(0xffffff);
		gc.drawString("游戏暂停", screenWidth >> 1, screenHeight >> 1, Graphics.TOP
				| Graphics.HCENTER);
		pauseX += pauseDx;
		pauseY += pauseDy;
		if (pauseX <= 0) {
			pauseDx = 3;
		}
		if (pauseX >= screenWidth - font.stringWidth("按任意键返回")) {
			pauseDx = -3;
		}
		if (pauseY <= 0) {
			pauseDy = 3;
		}
		if (pauseY >= screenHeight - font.getHeight()) {
			pauseDy = -3;
		}
		gc.drawString("按任意键返回", pauseX, pauseY, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * Draws the battle sub-screen for stageMode; the playing, menu, swallow-fire and recruit modes
	 * draw the battle and HUD underneath.
	 */
	private void drawStageScreen(Graphics gc) {
		gc.setFont(font);
		switch (stageMode) {
			case 0:
				drawHud(gc);
				return;
			case 1:
				return;
			case 2:
				drawHud(gc);
				switch (stagePhase) {
					case 0:
						gc.setClip(0, 0, screenWidth, screenHeight);
						gc.drawImage(images[24], 30, 50,
								Graphics.TOP | Graphics.LEFT);
						// Four menu labels, each a quarter of images[26], 37 px apart; the
						// cursor's label is redrawn from images[27] and marked by images[25] on
						// the left.
						for (int i = 0; i < 4; ++i) {
							ImageLoader.drawRegion(gc, 0,
									images[26].getHeight() / 4 * i,
									images[26].getWidth(), images[26].getHeight() / 4,
									133, 97 + i * 37, 0, images[26]);
						}
						ImageLoader.drawRegion(gc, 0,
								images[27].getHeight() / 4 * cursor,
								images[27].getWidth(), images[27].getHeight() / 4,
								133, 97 + cursor * 37, 0, images[27]);
						gc.drawImage(images[25], 11, 92
								+ cursor * 37, Graphics.TOP | Graphics.LEFT);
						drawSoftKeys(gc, 0, null, null);
						if (resources.isDialogOpen()) {
							resources.drawDialog(gc);
						}
						return;
					case 3:
						drawMenu(gc);
						return;
					case 4:
						drawHelp(gc);
						return;
					default:
						return;
				}
			// The final clear screen only shows a "返回" label with a 1 px black shadow at the
			// bottom-right.
			case 3: {
				final String text = "返回";
				final int textColor = 0xffffff;
				final int shadowColor = 0x000000;
				final int rightX = screenWidth - 5;
				final int y = screenHeight - 5;
				gc.setFont(font);
				gc.setClip(0, 0, screenWidth, screenHeight);
				gc.setColor(shadowColor);
				gc.drawString(text, rightX + 1, y + 1, Graphics.BOTTOM
						| Graphics.RIGHT);

				gc.setColor(textColor);
				gc.drawString(text, rightX, y, Graphics.BOTTOM
						| Graphics.RIGHT);
				return;
			}
			case 4:
				gc.setClip(0, 0, screenWidth, screenHeight);
				gc.drawImage(gameImages[7],
						screenWidth >> 1, 40, Graphics.TOP
						| Graphics.HCENTER);
				return;
			case 5:
				drawCounter(gc);
				return;
			case 6:
				drawHud(gc);
				setClipFullScreen(gc);
				break;
			case 8: {
				// 人物招募与升级界面
				drawHud(gc);
				gc.setClip(0, 0, screenWidth, screenHeight);
				gc.drawImage(images[28], 30, 10, Graphics.TOP
						| Graphics.LEFT);
				gc.setColor(0xff0000);
				// Every slot gets the right half of images[31]; the selected slot's left half is
				// drawn over it on blinking frames.
				for (int slot = 0; slot < 6; ++slot) {
					ImageLoader.drawRegion(gc,
							images[31].getWidth() / 2, 0,
							images[31].getWidth() / 2, images[31].getHeight(),
							slotPositions[slot][0],
							slotPositions[slot][1], 0,
							images[31]);
				}
				if (ImageLoader.isTick(3)) {
					ImageLoader.drawRegion(gc, 0, 0, images[31]
							.getWidth() / 2, images[31].getHeight(),
							slotPositions[cursor][0],
							slotPositions[cursor][1], 0,
							images[31]);
				}
				gc.drawImage(images[33], 62, 70, Graphics.TOP
						| Graphics.LEFT);
				++ImageLoader.frameCounter;

				// images[32] holds six stacked descriptions, one per slot, and the cursor picks
				// which one shows.
				ImageLoader.drawRegion(gc, 0, cursor
						* images[32].getHeight() / 6,
						images[32].getWidth(), images[32]
								.getHeight() / 6, 97, 147, 0,
						images[32]);
				gc.drawImage(images[29], 105, 160, Graphics.TOP
						| Graphics.LEFT);
				// Maps grid position to unit type, so cursor 0 is type 3 and cursor 4 is type 0;
				// handleInput uses the same table.
				final int[] slotTypes = {
						3, 2, 1, 5, 0, 4
				};
				if (battle.hasUnit(slotTypes[cursor])) {
					ImageLoader.drawRegion(gc, 0, 0,
							images[36].getWidth(), images[36]
									.getHeight(), 10,
							screenHeight
									- images[36].getHeight() - 10, 0,
							images[36]);
				} else {
					ImageLoader.drawRegion(gc, 0, 0,
							images[37].getWidth(), images[37]
									.getHeight(), 10,
							screenHeight
									- images[37].getHeight() - 10, 0,
							images[37]);
				}
				gc.drawImage(images[38], 17, 177, Graphics.TOP
						| Graphics.LEFT);
				gc.drawImage(images[39], 120, 177, Graphics.TOP
						| Graphics.LEFT);

				++spin;
				if (spin >= 10) {
					spin = 0;
				}

				// Example: a purchase sets animFrame to 0, so the next paints draw spriteRects
				// rows 4, 3, 2 and 0 (7, 14, 23 and 38 px wide sprites). After the fourth,
				// animFrame reaches 4 and the animation stops.
				final int idx = spriteOffsets[animOrder[animFrame]][1];
				if (animating) {
					ImageLoader.drawRegion(gc, spriteRects[idx][0],
							spriteRects[idx][1],
							spriteRects[idx][2],
							spriteRects[idx][3],
							slotPositions[cursor][0]
									+ spriteOffsets[animOrder[animFrame]][2],
							slotPositions[cursor][1]
									+ spriteOffsets[animOrder[animFrame]][3]
									+ 20, 0,
							gameImages[13]);
				}
				// Advances even while idle; the check below pulls it back to 4.
				animFrame++;
				if (animFrame >= animOrder.length - 1) {
					animating = false;
					animFrame = animOrder.length - 1;
				}

				final int[] currentProperties = new int[4];
				final int[] upgradeProperties = new int[4];
				final int selectedType = slotTypes[cursor];
				// An existing unit shows its own level, attack, speed and range next to the next
				// level's table row; a missing one shows rows 0 and 1. Table columns 0, 2, 3 and
				// 11 are shown for those four values.
				if (battle.hasUnit(selectedType)) {
					for (int i = 0; i < battle.units.size(); ++i) {
						final Unit unit;
						if ((unit = (Unit) battle.units.elementAt(i)).type == selectedType) { // 查找所选类型的人物
							currentProperties[0] = unit.level;
							currentProperties[1] = unit.attack;
							currentProperties[2] = unit.speed;
							currentProperties[3] = unit.range;
							// Level 5 is treated as the top, and 100 in the first upgrade value
							// marks that no upgrade row exists.
							if (unit.level != 5) {
								upgradeProperties[0] = UnitTable.properties[selectedType][unit.level + 1][0];
								upgradeProperties[1] = UnitTable.properties[selectedType][unit.level + 1][2];
								upgradeProperties[2] = UnitTable.properties[selectedType][unit.level + 1][3];
								upgradeProperties[3] = UnitTable.properties[selectedType][unit.level + 1][11];
							} else {
								upgradeProperties[0] = 100;
							}
						}
					}
				} else {
					currentProperties[0] = UnitTable.properties[selectedType][0][0];
					currentProperties[1] = UnitTable.properties[selectedType][0][2];
					currentProperties[2] = UnitTable.properties[selectedType][0][3];
					currentProperties[3] = UnitTable.properties[selectedType][0][11];
					upgradeProperties[0] = UnitTable.properties[selectedType][1][0];
					upgradeProperties[1] = UnitTable.properties[selectedType][1][2];
					upgradeProperties[2] = UnitTable.properties[selectedType][1][3];
					upgradeProperties[3] = UnitTable.properties[selectedType][1][11];
				}
				// The stored level counts from 0, so 1 is added for display; level 0 shows as 1.
				ImageLoader.drawText(gc, "" + (currentProperties[0] + 1), 11, 15,	88,
						185, gameImages[12], false);
				ImageLoader.drawText(gc, "" + (currentProperties[1]), 11, 15, 75,
						205, gameImages[12], false);
				ImageLoader.drawText(gc, "" + (currentProperties[2]), 11, 15, 90,
						225, gameImages[12], false);
				ImageLoader.drawText(gc, "" + (currentProperties[3]), 11, 15, 68,
						245, gameImages[12], false);

				if (upgradeProperties[0] != 100) { // 已满级（100）时显示“--”
					ImageLoader.drawText(gc, "" + (upgradeProperties[0] + 1), 11,
							15, 190, 185, gameImages[12], false);
					ImageLoader.drawText(gc, "" + (upgradeProperties[1]), 11, 15,
							180, 205, gameImages[12], false);
					ImageLoader.drawText(gc, "" + (upgradeProperties[2]), 11, 15, 188,
							225, gameImages[12], false);
					ImageLoader.drawText(gc, "" + (upgradeProperties[3]), 11, 15, 164,
							245, gameImages[12], false);
				} else {
					ImageLoader.drawLabel("--", 190, 185, 0xffffff, 0xffff00,
							gc);
					ImageLoader.drawLabel("--", 180, 205, 0xffffff, 0xffff00,
							gc);
					ImageLoader.drawLabel("--", 188, 225, 0xffffff, 0xffff00,
							gc);
					ImageLoader.drawLabel("--", 164, 245, 0xffffff, 0xffff00,
							gc);
				}
				drawSoftKeys(gc, 0, null, images[22]);
				return;
			}
			default:
				break;
		}
	}

	/**
	 * Draws the battle, then the HUD parts, the house's health at the bottom and the coins at the
	 * top. Errors are printed and swallowed so a failing frame still finishes painting.
	 */
	private void drawHud(Graphics gc) {
		try {
			battle.draw(gc);
			gc.setClip(0, 0, screenWidth, screenHeight);
			gc.drawImage(gameImages[10], 0, screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);
			gc.drawImage(gameImages[8], 0, 0, Graphics.TOP | Graphics.LEFT);
			gc.drawImage(gameImages[9], 130, screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);
			ImageLoader.drawText(gc, battle.house.blood + "", 11, 15,
					gameImages[10].getWidth() + 1,
					screenHeight - gameImages[11].getHeight(), gameImages[11], false);
			ImageLoader.drawText(gc, battle.coins + "", 11, 15,
					gameImages[8].getWidth() + 1, 5, gameImages[12], false);
		} catch (Exception ex) {
			System.out.println("gameDefaultDraw error =" + ex);
		}
	}

	/**
	 * Starts a shake around the current offset with a fixed step of 4 px lasting four frames,
	 * which the battle branch of run plays out.
	 */
	public static void triggerShake(int amount, int duration) {
		shakeStep = 4;
		shakeCount = 4;
		shaking = true;
		shakeBase = shakeOffset;
	}

	/**
	 * Shows the picture for the level just cleared. Example: clearing level 2 makes chosenIndex 3,
	 * so gameImages[2] is drawn; chosenIndex 0 also uses slot 0.
	 */
	private void drawCounter(Graphics gc) {
		gc.setClip(0, 0, screenWidth, screenHeight);
		int levelIdx = 0;
		if (chosenIndex > 0) {
			levelIdx = chosenIndex - 1;
		}
		gc.drawImage(gameImages[levelIdx], screenWidth >> 1, 20,
				Graphics.HCENTER | Graphics.TOP);
	}

	private static void setClipFullScreen(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Recruit screen input: right soft returns to play, confirm buys or upgrades, and the arrows
	 * move over the 3 by 2 grid.
	 */
	private void handleInput() {
		if (consumeKey(KEY_SOFT_RIGHT)) {
			setStageMode(0);
		} else if (consumeKey(KEY_SOFT_LEFT) || (consumeKey(ACTION_FIRE))) {
			final int[] slotTypes = {
					3, 2, 1, 5, 0, 4
			};
			// When the coins cover it, confirm raises the unit of the chosen type a level, or
			// places a new one on a free post; either one plays the sprite animation.
			if (battle.canAfford(slotTypes[cursor])) {
				if (battle.hasUnit(slotTypes[cursor])) {
					battle.upgradeUnit(slotTypes[cursor]);
					animating = true;
					animFrame = 0;
				} else if (battle.hasFreePost()) {
					battle.placeUnit(slotTypes[cursor]);
					animating = true;
					animFrame = 0;
				}
			}
		} else if (consumeKey(MOVE_UP)) { // 防守人员，菜单方向键按键实现向上移动
			// Up and down move between the two rows of three and stop at the edges rather than
			// wrapping.
			if (cursor > 2) {
				cursor = cursor - 3;
			}
		} else if (consumeKey(MOVE_DOWN)) { // 菜单方向键按键 向下移动
			if (cursor < 3) {
				cursor = cursor + 3;
			}
		} else if (consumeKey(MOVE_LEFT)) {
			// Left and right step through all six slots and wrap from 0 to 5 and back.
			if (cursor != 0) {
				cursor = cursor - 1;
			} else {
				cursor = 5;
			}
		} else if (consumeKey(MOVE_RIGHT)) {
			if (cursor != 5) {
				cursor = cursor + 1;
			} else {
				cursor = 0;
			}
		}
	}

	/**
	 * Draws the left image at the bottom-left and the right one at the bottom-right, 5 px above
	 * the bottom edge; a null image leaves that side empty.
	 */
	private static void drawSoftKeys(Graphics g, int y, Image leftImage,
			Image rightImage) {
		setClipFullScreen(g);
		if (leftImage != null) {
			g.drawImage(leftImage, 0, screenHeight - 5, Graphics.BOTTOM
					| Graphics.LEFT);
		}
		if (rightImage != null) {
			g.drawImage(rightImage, screenWidth, screenHeight - 5, Graphics.BOTTOM
					| Graphics.RIGHT);
		}
	}

	/**
	 * Sets the fade's direction and start level. A pending state of 0 or more also parks gameState
	 * at 100 so no screen logic or drawing runs until the fade applies it.
	 */
	private static void setFade(int direction, int pending) {
		fadeDirection = direction;
		switch (direction) {
			case 0:
				fadeLevel = 255;
				break;
			case 1:
				fadeLevel = 0;
				break;
		}

		pendingState = pending;
		if (pending >= 0) {
			gameState = 100;
		}
	}

	/**
	 * Moves value one step toward 0 (up or left) or toward maxValue (down or right) and holds at
	 * the ends; the lower bound applied is 0. Example with maxValue 4: 4 plus down stays 4, 0 plus
	 * up stays 0.
	 */
	private static int adjustIndex(int value, int minValue, int maxValue,
			int direction) {
		switch (direction) {
			case MOVE_UP:
			case MOVE_LEFT:
				if (value > 0) {
					--value;
				} else {
					value = 0;
				}
				break;
			case MOVE_DOWN:
			case MOVE_RIGHT:
				if (value < maxValue) {
					++value;
				} else {
					value = maxValue;
				}
				break;
			default:
				break;
		}
		return value;
	}
}
