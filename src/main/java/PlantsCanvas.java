/*
 * Runs the whole game on a MIDP canvas. A background thread repeats a frame loop of about 70 ms:
 * it reads the last key, advances a nested state machine (screenState, then menuState or
 * gameState, then gameMode and gamePhase), ticks the world, and repaints through a 240x320
 * offscreen image. Key callbacks only store a normalized code in lastKey, and the loop clears it
 * at the end of each pass, so each press acts for one frame. The state setters load or free image
 * sets as a state is entered. Progress lives in two record stores, which are loaded at startup and
 * on mode choice and saved after a win, a purchase or a reset.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so the constructor can start gameThread on this instance, with run() as the
 * frame loop. paint and the key callbacks are called by the platform's event thread, and they
 * share the static fields below with that loop.
 */
public final class PlantsCanvas extends Canvas implements Runnable {
	/**
	 * 游戏线程
	 */
	private Thread gameThread = new Thread(this);
	/**
	 * 系统帧
	 */
	private static Graphics offscreenGraphics;
	/**
	 * 系统图片
	 */
	private static Image offscreenImage;
	/**
	 * 计时器
	 */
	private static Timer timer = null;
	/**
	 * Guards the one-time timer.schedule in startGame. java.util.Timer throws
	 * IllegalStateException if the same TimerTask is scheduled a second time, so later games only
	 * reset and restart the Clock.
	 */
	private static boolean timerStarted = false;
	/**
	 * 游戏计时任务
	 */
	private static Clock gameTask = null;
	/**
	 * 后台线程生命周期
	 */
	private static boolean running = true;
	/**
	 * 可视区域
	 */
	public static int scrollX;
	/**
	 * 可移动子弹实例（攻击动画）
	 */
	private static FruitBullet[] fruitBullets = new FruitBullet[40];
	/**
	 * 特效实例
	 */
	private static Effect[] effects = new Effect[10];
	/**
	 * 输入
	 */
	private static int lastKey;
	/**
	 * 音量等级
	 */
	public static int volume = 0;
	/**
	 * 所处场景
	 */
	private static byte screenState;
	/**
	 * 菜单种类
	 */
	private static byte menuState;
	/**
	 * 游戏状态
	 */
	private static byte gameState;
	/**
	 * 游戏模式
	 */
	public static byte gameMode = 0;
	/**
	 * 需要执行的游戏
	 */
	public static byte pendingAction = 0;
	/**
	 * Sub-state inside gameState 1. 0 is the intro and story, 1 the shop, 2 the kind-selection
	 * menu drawn by roleRegistry, 3 the start screen and 4 the battle. Keys in phase 3 lead to 4
	 * (-6) or back to 2 (-7).
	 */
	private static byte gamePhase;
	/**
	 * 背景
	 */
	private static Camera background = null;
	/**
	 * 游戏资源
	 */
	private static GameResources resources = null;
	/**
	 * 水果管理器
	 */
	private static RoleRegistry roleRegistry = null;
	/**
	 * Singleton reference used for the instance calls render, update and spawnInitialLayout. The
	 * other ZombieSpawner calls in this class are static.
	 */
	private static ZombieSpawner zombieSpawner = null;
	/**
	 * 声音
	 */
	private static SoundPlayer soundPlayer = null;
	/**
	 * 是否通关
	 */
	private static boolean allLevelsDone = false;
	/**
	 * Millisecond timestamp. It is set in the constructor and again on entering phase 0. The
	 * splash screens (1000 and 2000 ms) and the 3000 ms intro banner in paintGame measure from it.
	 */
	private static long lastTickTime = 0L;
	/**
	 * Story-mode level. It is written to the save as a single byte and stays within 0..15, because
	 * the win handler wraps it to 0 once it reaches 16.
	 */
	private static int levelIndex = 0;
	/**
	 * 当前游戏场景
	 */
	public static int autoLevelIndex = 0;
	/**
	 * 场景映射
	 */
	private static int mapBaseX = 0;
	/**
	 * Together with mapBaseX and cellStep, places the item-bar pointer. Slot i is drawn at x =
	 * mapBaseX + i * cellStep - scrollX. createGame sets 45, 10 and 27.
	 */
	private static int mapBaseY = 0;
	private static int cellStep = 0;
	/**
	 * The field grid's screen origin, taken in createGame as the Camera grid origin plus (15, 10).
	 * Grid cursor positions add column * cellWidth and row * cellHeight to it.
	 */
	private static int gridOffsetX = 0;
	private static int gridOffsetY = 0;
	/**
	 * 0 while the cursor walks the item bar at the top, 1 while it walks the field grid. The # key
	 * toggles it, and up from the top row or the 3 key returns to 0.
	 */
	public static int cursorMode = 0;
	/**
	 * Frame counters for the pointer sprite. idleFrame and cursorFrame cycle 0..3 to choose a
	 * 26-pixel frame, and flashTimer cycles 0..20 to blink the placement hint.
	 */
	private static int idleFrame = 0;
	private static int cursorFrame = 0;
	private static int flashTimer = 0;
	/**
	 * Counts frames once the lose slide has reached scrollX -240. paint clamps it at 30.
	 */
	private int loseTimer = 0;
	/**
	 * 教程
	 */
	private static int tutorialStep = 0;
	/**
	 * Saved. While false, story level 0 holds back zombie updates and the tutorial text box is
	 * drawn.
	 */
	private static boolean tutorialDone = false;
	private static int tutorialTimer = 0;
	/**
	 * Win-screen handshake. 0 means the black squares are still growing, 1 means the win panel is
	 * shown, and 2 means updateGame may accept a key to advance. paint sets 1 and 2, and
	 * updateGame resets it to 0.
	 */
	private static int transitionState;
	/**
	 * Side length of the growing squares in the win transition. It rises by one per painted frame
	 * and is held at 20.
	 */
	private int transitionTimer;
	/**
	 * 剧情
	 */
	private static int introState = 0;
	/**
	 * Choice on the intro's second screen. 0 leads to kind selection (phase 2) and 1 to the shop
	 * (phase 1); up and down toggle between the two.
	 */
	private static int menuSelection = 0;
	private static int pageIndex = 0;
	/**
	 * Number of story pages, computed when phase 0 is entered. It is ceil(storyLines.length /
	 * pageSize).
	 */
	private static int pageCount;
	private static int lineHeight = 20;
	/**
	 * Pixels shifted so far in the running scroll animation. scrollingLeft or scrollingRight is
	 * set by input and cleared by updateScroll once a full cell has been covered; while either is
	 * set, further sideways moves are ignored.
	 */
	private static int scrollProgress = 0;
	private static boolean scrollingLeft = false;
	private static boolean scrollingRight = false;
	/**
	 * Screen width used for the scroll checks. It matches the 240-pixel offscreen image.
	 */
	private static int viewWidth = 240;
	private static int soundDeclined = 0;
	/**
	 * 商店
	 */
	private static int shopIndex = 0;
	/**
	 * Shop result shown over the grid. 0 means browsing, 1 bought, 2 not enough gold and 3 already
	 * owned. Any key returns 1 to 3 back to 0.
	 */
	private static int purchaseState = 0;
	/**
	 * Set by buying shop item 4 and saved. In story mode it turns on ZombieSpawner.renderStatus;
	 * auto mode always draws that status.
	 */
	private static boolean bonusActive = false;
	/**
	 * Story lines per page. drawStoryPage and the page-count arithmetic both use it.
	 */
	private static int pageSize = 9;
	/**
	 * Set by hideNotify. While true, paint shows only the pause message and run waits for any key
	 * before doing anything else.
	 */
	private static boolean paused;
	/**
	 * Clock.now() value of the last type-10 effect spawned in battle. A new one is spawned once 15
	 * Clock units have passed.
	 */
	private static long lastSpawnTime = 0L;
	/**
	 * Toggled by the 0 key during battle. When true, the bottom mini-map bar is drawn.
	 */
	private static boolean showInfo = false;
	/**
	 * 是否通关
	 */
	private static boolean levelComplete = false;
	/**
	 * 游戏提示信息
	 */
	private static String[] tutorialText = { "Press o key open map,chick sunflower,plant a sunflower first",
			"Press middle key to plant sunflower on road", "well done!", "continue collet sunshine,you need more",
			"well done ,you can have a monkey", "press monkey don't let enemy close to you hourse" };
	/**
	 * 过关奖励
	 */
	private static String[] levelRewards = { "Gold 500", "Gold 500", "Gold 500", "Gold 500", "Gold 1000", "Gold 1000",
			"Gold 1000", "Gold 1500", "Gold 1500", "Congratulations game clearance" };
	/**
	 * 剧情内容
	 */
	private static String[] storyLines;
	/**
	 * 商品价格
	 */
	private static int[] itemPrices = { 2000, 2000, 2000, 2000, 200, 350 };
	/**
	 * 商品购买与否
	 */
	private static boolean[] itemBought = new boolean[6];
	/**
	 * 商品名称
	 */
	private static String[] itemNames = { "Heat", "Sword", "small box", "Shield", "Wristwatch", "Ruby" };
	/**
	 * 商品描述
	 */
	private static String[] itemDescriptions = { "increase all plant's life", "increase all plant's attack",
			"you can put more plants", "increase all plant's defence", "record time and scene",
			"increase the probablity of get money" };

	/**
	 * Assigns gameState before doing the per-state setup, and the order matters. createGame reads
	 * gameState, so states 4 and 5 reach it with the new value already set, and scrollX keeps its
	 * current position.
	 */
	private static void setGameState(byte state) {
		gameState = state;
		switch (state) {
		case 1:
			if (gameTask != null) {
				Clock.start();
			}
			return;
		case 3:
			// Pause menu (state 3). It loads only the menu images that are still null, so
			// reopening the pause menu does not reload them.
			for (int idx = 0; idx < GameResources.lightImages.length; ++idx) {
				if (GameResources.lightImages[idx] == null) {
					GameResources.lightImages[idx] = GameResources.loadImage(new StringBuffer("menu/gamemenu").append(idx).toString());
				}
			}
			// Stops the game clock so Clock-based timers (spawns, freezes) do not advance while
			// the pause menu is up.
			if (gameTask != null) {
				Clock.stop();
			}
			Painter.pauseCursor = 0;
			return;
		case 4:
			GameResources.musicImages[0] = GameResources.loadImage("menu/music0");
			for (int idx = 0; idx < GameResources.iconImages.length; ++idx) {
				if (GameResources.iconImages[idx] == null) {
					GameResources.iconImages[idx] = GameResources.loadImage(new StringBuffer("menu/win").append(idx).toString());
				}
			}
			break;
		case 5:
			break;
		case 8:
			if (GameResources.menuBackground == null) {
				GameResources.gameImage = GameResources.loadImage("menu/point");
			}
			if (GameResources.menuBackground == null) {
				GameResources.menuBackground = GameResources.loadImage("menu/about");
			}
			// The help screen (state 8) loads these images and they are freed again when -7 leaves
			// help in updateGame. paginateHelp rebuilds the help pages.
			GameResources.effectImages[0] = GameResources.loadImage("menu/sec0");
			GameResources.monsterImages[2] = GameResources.loadImage("menu/m2");
			GameResources.monsterImages[4] = GameResources.loadImage("menu/m4");
			Painter.paginateHelp();
			return;
		default:
			return;
		}
		// win and clearance screens start a fresh round
		createGame();
	}

	/**
	 * Stores the phase and then does its entry work. Phase 0 needs storyLines already filled by
	 * loadLevel, since the page count is computed from its length.
	 */
	private static void setGamePhase(byte phase) {
		gamePhase = phase;
		switch (phase) {
		case 0:
			GameResources.menuLetterImages[0] = null;
			GameResources.loadNpcImages();
			pageIndex = 0;
			// Rounds the page count up. For example, 20 lines with pageSize 9 gives 20/9 = 2 with
			// remainder 2, so 3 pages, while 18 lines gives exactly 2.
			if (storyLines.length % pageSize == 0) {
				pageCount = storyLines.length / pageSize;
			} else {
				pageCount = storyLines.length / pageSize + 1;
			}
			lastTickTime = System.currentTimeMillis();
			break;
		case 1:
		default:
			break;
		case 2:
			createGame();
			break;
		case 4:
			// In auto mode, entering battle starts a fresh round and offers every kind. Story mode
			// gets its reset when phase 2 is entered instead.
			if (gameMode == 1) {
				createGame();
				RoleRegistry.offerAllKinds();
			}
			// Starts the spawn interval from now, so the first type-10 effect arrives 15 Clock
			// units into the battle.
			lastSpawnTime = Clock.now();
			break;
		}
	}

	/**
	 * The order matters here. The singletons are created before setScreen(4), which registers
	 * music tracks on soundPlayer. The offscreen image exists and saved progress is loaded before
	 * gameThread starts, because the loop and paint use both. An exception is only printed, and
	 * the thread is then never started.
	 */
	public PlantsCanvas() {
		try {
			timer = new Timer();
			gameTask = new Clock();
			background = Camera.getInstance();
			Painter.getInstance();
			resources = GameResources.getInstance();
			zombieSpawner = ZombieSpawner.getInstance();
			roleRegistry = RoleRegistry.getInstance();
			soundPlayer = SoundPlayer.create();
			setScreen(4);
			GameResources.loadMenuImages();
			lastTickTime = System.currentTimeMillis();
			this.setFullScreenMode(true);
			offscreenImage = Image.createImage(240, 320);
			offscreenGraphics = offscreenImage.getGraphics();
			loadGame();
			loadAutoPlay();
			gameThread.start();
		} catch (Exception ex) {
			System.out.println(new StringBuffer("MyCanvas ").append(ex).toString());
		}
	}

	/**
	 * 监听输入
	 */
	public final void keyPressed(int keyCode) {
		// Normalizes keys so that each direction and confirm has one code. Both -5 and 53 (the 5
		// key) become -6, the confirm code that the handlers test. 54, 52, 56 and 50 map onto -4
		// (right), -3 (left), -2 (down) and -1 (up), the directions the grid handlers give these
		// codes. Any other key, such as -7, 48, 35 or 51, is stored unchanged.
		switch (keyCode) {
		case -5:
		case 53:
			lastKey = -6;
			break;
		case -4:
		case 54:
			lastKey = -4;
			break;
		case -3:
		case 52:
			lastKey = -3;
			break;
		case -2:
		case 56:
			lastKey = -2;
			break;
		case 50:
		case -1:
			lastKey = -1;
			break;
		case -7:
		case -6:
		default:
			lastKey = keyCode;
			break;
		}
	}

	/**
	 * Holding a key re-stores its code on each repeat. Since the loop clears lastKey every frame,
	 * this is what lets a held key keep acting.
	 */
	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	/**
	 * Clears lastKey whatever key was released. run calls it at the end of every frame too.
	 */
	public final void keyReleased(int keyCode) {
		lastKey = 0;
	}

	/**
	 * Sets the same starting sunshine of 50 that createGame gives a new round.
	 */
	public static void resetSunshine() {
		Role.sunshine = 50;
	}

	/**
	 * Resets one round without freeing anything. Pooled bullets and effects are deactivated in
	 * place so the spawn methods can reuse them, and the bar, grid, registries and clock start
	 * over.
	 */
	private static void createGame() {
		try {
			for (int idx = 0; idx < fruitBullets.length; ++idx) {
				if (fruitBullets[idx] != null) {
					fruitBullets[idx].deactivate();
				}
			}
			for (int idx = 0; idx < effects.length; ++idx) {
				if (effects[idx] != null) {
					effects[idx].finish();
				}
			}
			Role.sunshine = 50;
			tutorialStep = 0;
			tutorialTimer = 0;
			cursorMode = 0;
			showInfo = false;
			lastSpawnTime = 0L;
			// The win, clearance and lose screens keep the current scrollX. The lose slide in
			// paint drives scrollX to -240 itself.
			if (gameState != 4 && gameState != 5 && gameState != 6) {
				scrollX = Camera.getGridX();
			}
			// The item-bar origin and slot spacing that drawPlantCursor and the bar-input scroll
			// checks use.
			mapBaseX = 45;
			mapBaseY = 10;
			cellStep = 27;
			gridOffsetX = Camera.getGridX() + 15;
			gridOffsetY = Camera.getGridY() + 10;
			RoleRegistry.reset();
			ZombieSpawner.reset();
			// Clock.start comes before Clock.reset, so the new round's clock runs from zero.
			if (gameTask != null) {
				Clock.start();
				Clock.reset();
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer("createGame ").append(ex).toString());
		}
	}

	/**
	 * Enters battle first, which in auto mode also calls createGame. The clock task is scheduled
	 * only on the first call, with a 1000 ms period; later calls just reset and restart it.
	 */
	public static void startGame() {
		setGamePhase((byte) 4);
		if (gameTask != null) {
			if (!timerStarted) {
				timerStarted = true;
				timer.schedule(gameTask, 0L, 1000L);
			}
			Clock.reset();
			Clock.start();
		}
	}

	/**
	 * Story-mode input, chosen by gamePhase. It reads lastKey, which run clears after this frame.
	 */
	private void handleIntroInput() {
		switch (gamePhase) {
		case 1:
			handleShop();
			return;
		case 2:
			roleRegistry.handleKey(lastKey);
			return;
		case 0:
			// introState 0 is the timed zombie banner. paintGame moves it to 1 after 3 s, so keys
			// are ignored until then.
			if (introState == 0) {
				return;
			} else if (introState == 1) {
				if (lastKey == -7) {
					setGameState((byte) 3);
				} else if (lastKey == -6) {
					// On the last page, confirm moves to the choice screen. pageIndex is clamped
					// to the last page. With 3 pages, presses go 0→1→2, and a press on page 2 sets
					// introState 2 and stays on 2.
					if (pageIndex == pageCount - 1) {
						introState = 2;
					}
					++pageIndex;
					if (pageIndex >= pageCount - 1) {
						pageIndex = pageCount - 1;
					}
				}
			} else if (introState == 2) {
				switch (lastKey) {
				// Back from the choice screen unloads the level and returns to the mode menu. The
				// sec images are reloaded here because that menu draws with them.
				case -7:
					GameResources.monsterImages[2] = GameResources.loadImage("menu/m2");
					for (int idx = 0; idx < GameResources.effectImages.length; ++idx) {
						if (GameResources.effectImages[idx] == null) {
							GameResources.effectImages[idx] = GameResources.loadImage(new StringBuffer("menu/sec").append(idx).toString());
						}
					}
					unloadLevel();
					setScreen((byte) 2);
					setMenu((byte) 6);
					break;
				case -6:
					// The shop needs the first two music images and every shop image, and each is
					// loaded only if it is still null.
					if (menuSelection == 1) {
						for (int idx = 0; idx < 2; ++idx) {
							if (GameResources.musicImages[idx] == null) {
								GameResources.musicImages[idx] = GameResources.loadImage(new StringBuffer("menu/music").append(idx).toString());
							}
						}
						for (int idx = 0; idx < GameResources.extraImages.length; ++idx) {
							if (GameResources.extraImages[idx] == null) {
								GameResources.extraImages[idx] = GameResources.loadImage(new StringBuffer("menu/shop").append(idx).toString());
							}
						}
						setGamePhase((byte) 1);
						break;
					}
					// Start: the NPC images are freed, every zombie is deactivated and the
					// kind-selection phase opens.
					if (menuSelection == 0) {
						for (int idx = 0; idx < GameResources.npcImages.length; ++idx) {
							GameResources.npcImages[idx] = null;
						}
						for (int idx = 0; idx < 2; ++idx) {
							if (GameResources.musicImages[idx] == null) {
								GameResources.musicImages[idx] = GameResources.loadImage(new StringBuffer("menu/music").append(idx).toString());
							}
						}
						ZombieSpawner.deactivateAll();
						setGamePhase((byte) 2);
						break;
					}
					break;
				case -2:
					// Up and down both flip the two-way selection. From 0, down increments to 1;
					// from 1, down wraps to 0.
					menuSelection = (menuSelection >= 1) ? 0 : ++menuSelection;
					break;
				case -1:
					menuSelection = (menuSelection <= 0) ? 1 : --menuSelection;
					break;
				}
			}
			break;
		// Start screen: confirm begins the battle, back returns to kind selection.
		case 3:
			if (lastKey == -6) {
				setGamePhase((byte) 4);
			} else if (lastKey == -7) {
				setGamePhase((byte) 2);
			}
			return;
		case 4:
			// Runs on every battle frame. Music images are freed and each plant and effect frame
			// not in the skip lists is loaded once, since loads happen only on null. The same
			// index lists are used when auto mode starts in run.
			for (int idx = 0; idx < GameResources.musicImages.length; ++idx) {
				GameResources.musicImages[idx] = null;
			}
			for (int idx = 0; idx < GameResources.plantFrames.length; ++idx) {
				if (idx != 1 && idx != 6 && idx != 11 && idx != 12 && idx != 13 && idx != 14 && idx != 15 && idx != 17
						&& idx != 18 && idx != 20 && GameResources.plantFrames[idx] == null) {
					GameResources.plantFrames[idx] = GameResources.loadImage(new StringBuffer("fruits/f").append(idx).toString());
				}
			}
			for (int idx = 0; idx < GameResources.effectFrames.length; ++idx) {
				if (idx != 3 && idx != 4 && idx != 6 && idx != 11) {
					if (GameResources.effectFrames[idx] == null) {
						GameResources.effectFrames[idx] = GameResources.loadImage(new StringBuffer("effects/e").append(idx).toString());
					}
				}
			}
			int action = lastKey;
			try {
				// The 0 key toggles the mini-map bar. The # key (35) toggles cursorMode, and
				// because 35 has no case in either switch below, the same press does nothing more.
				if (action == 48) {
					showInfo = !showInfo;
				}
				if (action == 35) {
					if (cursorMode == 0) {
						cursorMode = 1;
					} else {
						cursorMode = 0;
					}
				}
				if (cursorMode == 0) {
					switch (action) {
					case -7:
						setGameState((byte) 3);
						break;
					case -6:
						// The slot just past the last item switches to the field with the grid
						// cursor aligned under the bar pointer: column = selectedItem * cellStep /
						// cellWidth. For instance, if cellWidth were 27 the column would equal the
						// slot number. Otherwise pickItem's result is stored, and 2 moves the
						// cursor into the grid and advances tutorial step 0 to 1.
						if (RoleRegistry.selectedItem == RoleRegistry.items.size()) {
							cursorMode = 1;
							Camera.cursorIndex = RoleRegistry.selectedItem * cellStep / Camera.cellWidth;
						} else if ((RoleRegistry.lastResult = RoleRegistry.pickItem()) == 2) {
							cursorMode = 1;
							if (tutorialStep == 0) {
								++tutorialStep;
							}
						}
						break;
					case -4:
						// Stepping right stops at slotCount and waits while a scroll is running.
						// If the new slot's x reaches the right edge of the view, a right scroll
						// starts and the grid cursor follows one column, unless it is already in
						// the last column.
						if (RoleRegistry.selectedItem < RoleRegistry.slotCount && !scrollingRight) {
							RoleRegistry.lastResult = -1;
							++RoleRegistry.selectedItem;
							if (mapBaseX + RoleRegistry.selectedItem * cellStep >= scrollX + viewWidth) {
								scrollingRight = true;
								if (Camera.cursorIndex % Camera.columns < Camera.columns - 1
										&& Camera.cursorIndex % Camera.columns != Camera.columns - 1) {
									++Camera.cursorIndex;
								}
							}
						}
						break;
					case -3:
						if (RoleRegistry.selectedItem > 0 && !scrollingLeft) {
							RoleRegistry.lastResult = -1;
							--RoleRegistry.selectedItem;
						}
						// This check runs even when no step was taken. At slot 0, if the bar's
						// left end lies left of scrollX, the view scrolls back and the grid cursor
						// moves one column left.
						if (RoleRegistry.selectedItem == 0
								&& mapBaseX + RoleRegistry.selectedItem * cellStep < scrollX) {
							scrollingLeft = true;
							if (Camera.cursorIndex % Camera.columns > 0 && Camera.cursorIndex % Camera.columns != 0) {
								--Camera.cursorIndex;
							}
						}
						break;
					case -2:
						cursorMode = 1;
						break;
					}
				} else {
					switch (action) {
					case -7:
						setGameState((byte) 3);
						break;
					case -6:
						// The world point handed on is the cell's horizontal center and bottom
						// edge. With columns 5 and cursorIndex 7, column 2 and row 1 give x =
						// gridX + 2*cellWidth + cellWidth/2 and y = gridY + 2*cellHeight. The
						// slotCount slot removes at that point; any other slot plants. A
						// successful plant moves tutorial step 1 to 2.
						if (RoleRegistry.selectedItem == RoleRegistry.slotCount) {
							RoleRegistry.removeAt(
									Camera.cursorIndex % Camera.columns * Camera.cellWidth + Camera.getGridX()
											+ (Camera.cellWidth >> 1),
									Camera.cursorIndex / Camera.columns * Camera.cellHeight + Camera.getGridY()
											+ Camera.cellHeight);
						} else if (RoleRegistry.plantPicked(
								Camera.cursorIndex % Camera.columns * Camera.cellWidth + Camera.getGridX()
										+ (Camera.cellWidth >> 1),
								Camera.cursorIndex / Camera.columns * Camera.cellHeight + Camera.getGridY()
										+ Camera.cellHeight, 0)) {
							if (tutorialStep == 1) {
								++tutorialStep;
							}
						}
						break;
					case -4:
						// Moves one column right unless already in the last column or scrolling.
						// If the cell's screen x passes viewWidth + scrollX - cellWidth, a right
						// scroll starts so the cell stays visible.
						if (Camera.cursorIndex % Camera.columns < Camera.columns - 1 && !scrollingRight
								&& Camera.cursorIndex % Camera.columns != Camera.columns - 1) {
							++Camera.cursorIndex;
							if (gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth > viewWidth
									+ scrollX - Camera.cellWidth) {
								scrollingRight = true;
							}
						}
						break;
					case -3:
						if (Camera.cursorIndex % Camera.columns > 0 && !scrollingLeft
								&& Camera.cursorIndex % Camera.columns != 0) {
							--Camera.cursorIndex;
							if (gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth < scrollX) {
								scrollingLeft = true;
							}
						}
						break;
					case -2:
						// Moving down is allowed only while the target index stays below columns *
						// rows, so the bottom row is the limit.
						if (Camera.cursorIndex + Camera.columns < Camera.columns * Camera.rows) {
							Camera.cursorIndex += Camera.columns;
						}
						break;
					// Up from the top row leaves the grid. Tutorial step 1 goes back to 0, because
					// planting has to be retried from the bar. selectedItem is then clamped to
					// slotCount.
					case -1:
						if (Camera.cursorIndex - Camera.columns >= 0) {
							Camera.cursorIndex -= Camera.columns;
						} else {
							if (tutorialStep == 1) {
								--tutorialStep;
							}
							cursorMode = 0;
							if (RoleRegistry.selectedItem > RoleRegistry.slotCount) {
								RoleRegistry.selectedItem = RoleRegistry.slotCount;
							}
						}
						break;
					// The 3 key (51) also returns from the grid to the bar.
					case 51:
						cursorMode = 0;
						break;
					}
				}
			} catch (Exception ex) {
				System.out.println(new StringBuffer("inputPointer ").append(ex).toString());
			}
			break;
		}
	}

	/**
	 * Draws the bar pointer or the grid cursor with the blinking placement hint. The world x of
	 * each position has scrollX subtracted to give a screen x. Story mode reads selectedItem and
	 * auto mode reads selectedCell.
	 */
	private static void drawPlantCursor(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (cursorMode == 0) {
			// Four frames 26 pixels wide, taken from the row at y 26 of pointerImage. The grid
			// cursor below uses the row at y 0.
			idleFrame = (idleFrame < 3) ? (idleFrame + 1) : 0;
			if (gameMode == 0) {
				Painter.drawFrame(graphics, 0 + idleFrame * 26, 26, 26, 27,
						mapBaseX + RoleRegistry.selectedItem * cellStep - scrollX, mapBaseY + 10, 0, GameResources.pointerImage);
			} else if (gameMode == 1) {
				Painter.drawFrame(graphics, 0 + idleFrame * 26, 26, 26, 27,
						mapBaseX + RoleRegistry.selectedCell * cellStep - scrollX, mapBaseY + 10, 0, GameResources.pointerImage);
			}
			graphics.setClip(0, 0, 240, 320);
		} else {
			cursorFrame = (cursorFrame < 3) ? (cursorFrame + 1) : 0;
			Painter.drawFrame(graphics, 0 + cursorFrame * 26, 0, 26, 26,
					gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth - scrollX,
					gridOffsetY + Camera.cursorIndex / Camera.columns * Camera.cellHeight + 25, 0,
					GameResources.pointerImage);
			graphics.setClip(0, 0, 240, 320);
			// flashTimer runs 0..20, so the hint is drawn on 15 of every 21 frames.
			flashTimer = (flashTimer < 20) ? (flashTimer + 1) : 0;
			if (flashTimer < 15) {
				if (gameMode == 0) {
					RoleRegistry.drawPickedHint(graphics,
							gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth - scrollX,
							gridOffsetY + Camera.cursorIndex / Camera.columns * Camera.cellHeight + 15);
				} else if (gameMode == 1) {
					RoleRegistry.drawAutoHint(graphics,
							gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth - scrollX,
							gridOffsetY + Camera.cursorIndex / Camera.columns * Camera.cellHeight + 15);
				}
			}
		}
	}

	/**
	 * 游戏执行
	 */
	private void updateGame() {
		// Per-frame input for the game screen (screen 3), dispatched on gameState.
		switch (gameState) {
		case 2:
			// Volume screen. Confirm resumes the current track and play. Left and right move
			// volume within 0..18, and the player gets volume*5, so 0..90; for example level 18
			// sends 90.
			if (lastKey == -6) {
				SoundPlayer.setPlaying((byte) Painter.trackIndex, true);
				setGameState((byte) 1);
			} else if (lastKey == -3) {
				if (volume > 0) {
					--volume;
				}
				SoundPlayer.setVolume((byte) Painter.trackIndex, volume * 5);
			} else if (lastKey == -4) {
				// After sound was declined at startup, the first volume-up restarts the track from
				// level 0, so this press leaves it at 1.
				if (soundDeclined == 1) {
					SoundPlayer.setPlaying((byte) Painter.trackIndex, true);
					volume = 0;
					soundDeclined = 0;
				}
				if (volume < 18) {
					++volume;
				}
				SoundPlayer.setVolume((byte) Painter.trackIndex, volume * 5);
			}
			return;
		case 1:
			if (gameMode == 0) {
				handleIntroInput();
				return;
			} else if (gameMode != 1) {
				return;
			} else {
				// Auto-mode battle input. It mirrors the story-mode handler but uses selectedCell
				// and cellCount, plants through plantAt and has no tutorial steps.
				switch (gamePhase) {
				case 1:
					handleShop();
					return;
				case 4:
					if (lastKey == 48) {
						showInfo = !showInfo;
					}
					if (lastKey == 35) {
						if (cursorMode == 0) {
							cursorMode = 1;
						} else {
							cursorMode = 0;
						}
					}
					if (cursorMode == 0) {
						switch (lastKey) {
						case -7:
							setGameState((byte) 3);
							break;
						case -6:
							// In auto mode, confirm on the bar always enters the grid, with the
							// column derived from the cell as selectedCell * cellStep / cellWidth.
							Camera.cursorIndex = RoleRegistry.selectedCell * cellStep / Camera.cellWidth;
							cursorMode = 1;
							break;
						case -4:
							if (RoleRegistry.selectedCell < RoleRegistry.cellCount && !scrollingRight) {
								++RoleRegistry.selectedCell;
								if (mapBaseX + RoleRegistry.selectedCell * cellStep >= scrollX + viewWidth) {
									scrollingRight = true;
									if (Camera.cursorIndex % Camera.columns < Camera.columns - 1
											&& Camera.cursorIndex % Camera.columns != Camera.columns - 1) {
										++Camera.cursorIndex;
									}
								}
							}
							break;
						case -3:
							if (RoleRegistry.selectedCell > 0 && !scrollingLeft) {
								--RoleRegistry.selectedCell;
							}
							if (RoleRegistry.selectedCell == 0
									&& mapBaseX + RoleRegistry.selectedCell * cellStep < scrollX) {
								scrollingLeft = true;
								if (Camera.cursorIndex % Camera.columns > 0
										&& Camera.cursorIndex % Camera.columns != 0) {
									--Camera.cursorIndex;
								}
							}
							break;
						case -2:
							cursorMode = 1;
							break;
						}
					} else {
						switch (lastKey) {
						case -7:
							setGameState((byte) 3);
							break;
						case -6:
							if (RoleRegistry.selectedCell == RoleRegistry.cellCount) {
								RoleRegistry.removeAt(
										Camera.cursorIndex % Camera.columns * Camera.cellWidth + Camera.getGridX()
												+ (Camera.cellWidth >> 1),
										Camera.cursorIndex / Camera.columns * Camera.cellHeight + Camera.getGridY()
												+ Camera.cellHeight);
							} else {
								RoleRegistry.plantAt(
										Camera.cursorIndex % Camera.columns * Camera.cellWidth + Camera.getGridX()
												+ (Camera.cellWidth >> 1),
										Camera.cursorIndex / Camera.columns * Camera.cellHeight + Camera.getGridY()
												+ Camera.cellHeight,
										0);
							}
							break;
						case -4:
							if (Camera.cursorIndex % Camera.columns < Camera.columns - 1 && !scrollingRight
									&& Camera.cursorIndex % Camera.columns != Camera.columns - 1) {
								++Camera.cursorIndex;
								if (gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth > viewWidth
										+ scrollX - Camera.cellWidth) {
									scrollingRight = true;
								}
							}
							break;
						case -3:
							if (Camera.cursorIndex % Camera.columns > 0 && !scrollingLeft
									&& Camera.cursorIndex % Camera.columns != 0) {
								--Camera.cursorIndex;
								if (gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth < scrollX) {
									scrollingLeft = true;
								}
							}
							break;
						case -2:
							if (Camera.cursorIndex + Camera.columns < Camera.columns * Camera.rows) {
								Camera.cursorIndex += Camera.columns;
							}
							break;
						case -1:
							if (Camera.cursorIndex - Camera.columns >= 0) {
								Camera.cursorIndex -= Camera.columns;
							} else {
								cursorMode = 0;
								// Leaving the top row converts the grid column back to a bar cell
								// with the inverse scale, cursorIndex * cellWidth / cellStep. The
								// result is written to both cursorIndex and selectedCell, and only
								// selectedCell is clamped to cellCount.
								int cell = Camera.cursorIndex * Camera.cellWidth / cellStep;
								Camera.cursorIndex = cell;
								RoleRegistry.selectedCell = cell;
								if (cell > RoleRegistry.cellCount) {
									RoleRegistry.selectedCell = RoleRegistry.cellCount;
								}
							}
							break;
						}
					}
					return;
				default:
					return;
				}
			}
		// Lose screen. Its images are loaded lazily each frame. Keys only count once paint's slide
		// has brought scrollX to -240, and then any key unloads and returns to the mode menu.
		case 6:
			for (int idx = 0; idx < GameResources.cardImages.length; ++idx) {
				if (GameResources.cardImages[idx] == null) {
					GameResources.cardImages[idx] = GameResources.loadImage(new StringBuffer("menu/fail").append(idx).toString());
				}
			}
			GameResources.monsterImages[2] = GameResources.loadImage("menu/m2");
			for (int idx = 0; idx < GameResources.effectImages.length; ++idx) {
				if (GameResources.effectImages[idx] == null) {
					GameResources.effectImages[idx] = GameResources.loadImage(new StringBuffer("menu/sec").append(idx).toString());
				}
			}
			if (scrollX <= -240 && lastKey != 0) {
				pendingAction = 0;
				unloadLevel();
				setScreen((byte) 2);
				setMenu((byte) 6);
				transitionState = 0;
			}
			return;
		// The in-game help reuses Painter's pages. lastKey is cleared after paging, and -7 frees
		// the help images and resumes play.
		case 8:
			if (lastKey == -4) {
				++Painter.helpPage;
				if (Painter.helpPage > Painter.helpLastPage) {
					Painter.helpPage = Painter.helpLastPage;
				}
				lastKey = 0;
			} else if (lastKey == -3) {
				--Painter.helpPage;
				if (Painter.helpPage < 0) {
					Painter.helpPage = 0;
				}
				lastKey = 0;
			} else if (lastKey == -7) {
				GameResources.gameImage = null;
				GameResources.menuBackground = null;
				GameResources.effectImages[0] = null;
				GameResources.monsterImages[2] = null;
				GameResources.monsterImages[4] = null;
				setGameState((byte) 1);
			}
			return;
		case 3:
			switch (lastKey) {
			case -6:
				// Pause menu items. 0 resumes and frees the pause images, 1 opens help (8), 2 the
				// volume screen (2) and 3 the prompt in state 9.
				switch (Painter.pauseCursor) {
				case 0:
					for (int idx = 0; idx < GameResources.lightImages.length; ++idx) {
						GameResources.lightImages[idx] = null;
					}
					setGameState((byte) 1);
					break;
				case 1:
					setGameState((byte) 8);
					break;
				case 2:
					setGameState((byte) 2);
					break;
				case 3:
					setGameState((byte) 9);
					return;
				default:
					return;
				}
				break;
			case -2:
				// The cursor wraps. With four pause items, down from 3 gives 0 and up from 0 gives
				// 3.
				Painter.pauseCursor = (Painter.pauseCursor != Painter.pauseMenuItems.length - 1) ? ++Painter.pauseCursor : 0;
				break;
			case -1:
				Painter.pauseCursor = (Painter.pauseCursor != 0) ? --Painter.pauseCursor : Painter.pauseMenuItems.length - 1;
				break;
			}
			return;
		// Clearance screen: any key unloads the level and returns to the mode menu.
		case 5:
			if (lastKey != 0) {
				unloadLevel();
				setScreen((byte) 2);
				setMenu((byte) 6);
			}
			return;
		// State 9. -7 goes back to play; -6 unloads the level, reloads the menu monster images and
		// returns to the mode menu.
		case 9:
			switch (lastKey) {
			case -7:
				for (int idx = 0; idx < GameResources.lightImages.length; ++idx) {
					GameResources.lightImages[idx] = null;
				}
				setGameState((byte) 1);
				break;
			case -6:
				unloadLevel();
				for (int idx = 0; idx < GameResources.monsterImages.length; ++idx) {
					GameResources.monsterImages[idx] = GameResources.loadImage(new StringBuffer("menu/m").append(idx).toString());
				}
				setScreen((byte) 2);
				setMenu((byte) 6);
				break;
			}
			return;
		case 4:
			// Waits for the win transition (state 2, set during paint) before accepting a key. The
			// level is then advanced, slots and unlocked kinds raised to their limits, gold added for
			// levels 6-14, and the clearance flag set after 16. Progress is saved before the next
			// level loads.
			if (lastKey != 0 && transitionState == 2) {
				pendingAction = 0;
				if (gameMode == 0) {
					if (RoleRegistry.plantSlots < RoleRegistry.maxPlantSlots) {
						++RoleRegistry.plantSlots;
					}
					if (RoleRegistry.unlockedKinds < 8) {
						++RoleRegistry.unlockedKinds;
					}
					// Matches levelRewards, which the win screen shows for the level just won: 500
					// gold for levels 6-9, 1000 for 10-12, and 1500 for 13-14.
					if (levelIndex == 6 || levelIndex == 7 || levelIndex == 8 || levelIndex == 9) {
						Entity.gold += 500;
					} else if (levelIndex == 10 || levelIndex == 11 || levelIndex == 12) {
						Entity.gold += 1000;
					} else if (levelIndex == 13 || levelIndex == 14) {
						Entity.gold += 1500;
					}
					// levelIndex is raised only here, after the key. drawGameWin therefore still
					// sees the level just won, which keeps its levelRewards text matched to the
					// gold added above.
					++levelIndex;
					if (levelIndex >= 16) {
						levelComplete = true;
						levelIndex = 0;
						allLevelsDone = true;
					}
				} else if (gameMode == 1) {
					++autoLevelIndex;
					if (autoLevelIndex >= 16) {
						autoLevelIndex = 0;
					}
				}
				saveGame();
				saveAutoPlay();
				lastKey = 0;
				transitionState = 0;
				// The current level's camera resources are freed and loading starts. paint shows
				// the loading screen while GameResources.loading is set.
				Camera.releaseResources();
				resources.startLoading();
			}
			break;
		}
	}

	/**
	 * Edge hints drawn while Utils.tick(10) exceeds 5. The left one shows when the grid starts
	 * left of the view. The right one shows while the view's right edge falls short of gridX +
	 * columns * cellWidth.
	 */
	private static void drawScrollArrows(Graphics graphics) {
		if (Utils.tick(10) > 5) {
			if (Camera.getGridX() < scrollX) {
				graphics.drawImage(GameResources.blockImages[4], 0, 52, 20);
			}
			if (scrollX + viewWidth < Camera.getGridX() + Camera.columns * Camera.cellWidth) {
				graphics.drawImage(GameResources.blockImages[5], 240, 52, 24);
			}
		}
	}

	/**
	 * 游戏帧
	 */
	private void paintGame(Graphics graphics) {
		// Draws the game screen. Story mode is chosen by gamePhase, and auto mode draws only its
		// battle phase. Some state changes happen here rather than in run (introState 0 to 1, the
		// tutorial steps, the scroll animation), so they advance once per painted frame.
		try {
			if (gameMode == 0) {
				switch (gamePhase) {
				case 0:
					try {
						// The banner alternates between red (0xFF0000) and black on
						// Utils.tick(30). introState moves to 1 after 3000 ms counted from the
						// time phase 0 was entered.
						if (introState == 0) {
							background.drawMap(graphics, levelIndex);
							zombieSpawner.render(graphics);
							ZombieSpawner.animateZombies();
							graphics.setClip(0, 0, 240, 320);
							if (Utils.tick(30) > 15) {
								graphics.setColor(16711680);
							} else {
								graphics.setColor(0);
							}
							graphics.drawString("We are coming,haha!!!", 120, 160, 17);
							if (System.currentTimeMillis() - lastTickTime > 3000L) {
								introState = 1;
							}
						} else if (introState == 1) {
							graphics.drawImage(GameResources.npcImages[0], 0, 0, 20);
							graphics.drawImage(GameResources.npcImages[4], 0, 19, 20);
							drawStoryPage(graphics);
						} else if (introState == 2) {
							graphics.drawImage(GameResources.npcImages[0], 0, 0, 20);
							graphics.drawImage(GameResources.npcImages[1], 0, 76, 20);
							// The selector moves 5 pixels right and 60 down per option. It sits at
							// (26,135) or (31,195), each 5 pixels up and left of its option image
							// at (31,139) or (36,199).
							graphics.drawImage(GameResources.musicImages[5], 26 + menuSelection * 5,
									135 + menuSelection * 60, 20);
							graphics.drawImage(GameResources.npcImages[2], 31, 139, 20);
							graphics.drawImage(GameResources.npcImages[3], 36, 199, 20);
							drawCorners(graphics, 0);
						}
					} catch (Exception ex) {
						System.out.println(new StringBuffer("drawIntroduce ").append(ex).append(" introState ")
								.append(introState).toString());
					}
					return;
				case 1:
					graphics.drawImage(GameResources.musicImages[0], 0, 0, 20);
					graphics.drawImage(GameResources.musicImages[1], 0, 7, 20);
					graphics.drawImage(GameResources.extraImages[0], 20, 15, 20);
					graphics.drawImage(GameResources.extraImages[1], 145, 10, 20);
					graphics.drawImage(GameResources.showImages[0], 43, 260, 20);
					drawCorners(graphics, 0);
					// Shop highlight for a 3-by-2 grid spaced 50 pixels. Item 4 is column 1, row
					// 1, which gives (93, 141).
					graphics.drawImage(GameResources.showImages[3], 50 * (shopIndex % 3) + 43,
							61 + shopIndex / 3 * 50 + 30, 20);
					graphics.setClip(0, 0, 240, 320);
					for (int row = 0; row < 2; ++row) {
						for (int col = 0; col < 3; ++col) {
							graphics.drawImage(GameResources.showImages[2], col * 50 + 45,
									63 + row * 50 + 30, 20);
						}
					}
					for (int idx = 0; idx < 6; ++idx) {
						// Each item icon is a 20x27 cut from a strip, taken at x = idx * 20.
						Painter.drawClipped(graphics, idx * 20, 0, 20, 27, 50 * (idx % 3) + 55,
								61 + idx / 3 * 50 + 40, GameResources.extraImages[2]);
					}
					Painter.drawNumber(graphics, new StringBuffer().append(Entity.gold).toString(), 165, 18, 8, 10,
							true, GameResources.extraImages[3]);
					graphics.setClip(0, 0, 240, 320);
					if (Utils.tick(10) > 5) {
						Painter.drawFrame(graphics, 0, 0, 14, 14, 60, 265, 0, GameResources.extraImages[5]);
					} else {
						Painter.drawFrame(graphics, 14, 2, 12, 12, 61, 266, 0, GameResources.extraImages[5]);
					}
					graphics.drawImage(GameResources.extraImages[4], 85, 268, 20);
					Painter.drawNumber(graphics, new StringBuffer().append(itemPrices[shopIndex]).toString(), 80, 267, 8,
							10, true, GameResources.extraImages[3]);
					drawItemInfo(graphics);
					// The purchase result banner is one of three 13-pixel rows in extraImages[6].
					if (purchaseState == 1) {
						Painter.drawFrame(graphics, 0, 13, 54, 13, 90, 205, 0, GameResources.extraImages[6]);
					} else if (purchaseState == 2) {
						Painter.drawFrame(graphics, 0, 0, 54, 13, 90, 205, 0, GameResources.extraImages[6]);
					} else if (purchaseState == 3) {
						Painter.drawFrame(graphics, 0, 26, 54, 13, 90, 205, 0, GameResources.extraImages[6]);
					}
					return;
				case 2:
					roleRegistry.drawMenu(graphics);
					return;
				case 3:
					RoleRegistry.drawStart(graphics);
					return;
				// The draw order sets the layering: map, item bar (hidden on the lose screen),
				// roles, zombies, bullets, cursor, effects, HUD, optional mini-map, tutorial,
				// scroll hints and overlay. Each later layer is drawn over the earlier ones.
				case 4:
					background.drawMap(graphics, levelIndex);
					if (gameState != 6) {
						RoleRegistry.drawStoryBar(graphics);
					}
					RoleRegistry.drawRoles(graphics);
					zombieSpawner.render(graphics);
					drawFruitBullets(graphics);
					// In remove mode the grid cell gets a marker image under the cursor instead of
					// the usual pointer and hint.
					if (cursorMode == 1 && RoleRegistry.selectedItem == RoleRegistry.slotCount) {
						graphics.drawImage(GameResources.blockImages[3],
								gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth - scrollX,
								gridOffsetY + Camera.cursorIndex / Camera.columns * Camera.cellHeight, 20);
						cursorFrame = (cursorFrame < 3) ? (cursorFrame + 1) : 0;
						Painter.drawFrame(graphics, 0 + cursorFrame * 26, 0, 26, 26,
								gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth - scrollX,
								gridOffsetY + Camera.cursorIndex / Camera.columns * Camera.cellHeight + 25, 0,
								GameResources.pointerImage);
						graphics.setClip(0, 0, 240, 320);
					} else {
						drawPlantCursor(graphics);
					}
					drawEffects(graphics);
					drawCorners(graphics, 2);
					graphics.drawImage(GameResources.effectFrames[9], 0, 320, 36);
					Painter.drawNumber(graphics, new StringBuffer().append(Entity.gold).toString(), 18, 310, 5, 7,
							true, GameResources.blockImages[2]);
					if (bonusActive) {
						ZombieSpawner.renderStatus(graphics, levelIndex);
					}
					if (showInfo) {
						drawBottomBar(graphics);
					}
					Graphics graphics2 = graphics;
					// The tutorial steps index tutorialText. Steps 0 and 1 advance from input
					// (pick, then plant). Steps 2 and 4 wait over 30 frames, step 3 waits for 100
					// sunshine, and step 5 ends the tutorial after its timer passes 30.
					if (!tutorialDone) {
						graphics2.drawImage(GameResources.msgImage, 120, 170, 17);
						graphics2.setFont(Painter.font);
						Painter.drawLabel(graphics2, tutorialText[tutorialStep], 65280, 40, 197, 17);
						if (tutorialStep == 0) {
							if (Utils.tick(10) > 5) {
								graphics2.setColor(16777215);
								graphics2.fillRect(39, 60, 10, 20);
								graphics2.fillTriangle(44, 50, 34, 65, 54, 65);
							}
						} else if (tutorialStep == 2) {
							++tutorialTimer;
							if (tutorialTimer > 30) {
								tutorialTimer = 0;
								++tutorialStep;
							}
						} else if (tutorialStep == 3) {
							if (Role.sunshine >= 100) {
								++tutorialStep;
							}
						} else if (tutorialStep == 4) {
							++tutorialTimer;
							if (tutorialTimer > 30) {
								tutorialTimer = 0;
								++tutorialStep;
							}
						} else if (tutorialStep == 5) {
							++tutorialTimer;
							if (tutorialTimer > 30) {
								tutorialDone = true;
							}
							// In step 5 the save is rewritten on every frame, so tutorialDone
							// reaches storage on the frame it turns true.
							saveGame();
						}
					}
					// The scroll animation advances from paint, once per painted frame.
					updateScroll();
					drawScrollArrows(graphics);
					RoleRegistry.drawOverlay(graphics);
					return;
				default:
					return;
				}
			} else if (gameMode != 1) {
				return;
			} else {
				switch (gamePhase) {
				case 4:
					background.drawMap(graphics, autoLevelIndex);
					RoleRegistry.drawAutoBar(graphics);
					RoleRegistry.drawRoles(graphics);
					zombieSpawner.render(graphics);
					drawFruitBullets(graphics);
					if (cursorMode == 1 && RoleRegistry.selectedCell == RoleRegistry.cellCount) {
						graphics.drawImage(GameResources.blockImages[3],
								gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth - scrollX,
								gridOffsetY + Camera.cursorIndex / Camera.columns * Camera.cellHeight, 20);
						cursorFrame = (cursorFrame < 3) ? (cursorFrame + 1) : 0;
						Painter.drawFrame(graphics, 0 + cursorFrame * 26, 0, 26, 26,
								gridOffsetX + Camera.cursorIndex % Camera.columns * Camera.cellWidth - scrollX,
								gridOffsetY + Camera.cursorIndex / Camera.columns * Camera.cellHeight + 25, 0,
								GameResources.pointerImage);
						graphics.setClip(0, 0, 240, 320);
					} else {
						drawPlantCursor(graphics);
					}
					drawEffects(graphics);
					drawCorners(graphics, 2);
					graphics.drawImage(GameResources.effectFrames[9], 0, 320, 36);
					Painter.drawNumber(graphics, new StringBuffer().append(Entity.gold).toString(), 18, 310, 5, 7,
							true, GameResources.blockImages[2]);
					// Auto mode always draws the spawner status for its level, with no shop item
					// required.
					ZombieSpawner.renderStatus(graphics, autoLevelIndex);
					if (showInfo) {
						drawBottomBar(graphics);
					}
					updateScroll();
					drawScrollArrows(graphics);
					return;
				default:
					return;
				}
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer("level ").append(levelIndex).toString());
			System.out.println(
					new StringBuffer("gameingDraw mode = ").append(gameMode).append(" GameingState = ").append(gamePhase)
							.append("  ").append(ex).toString());
		}
	}

	/**
	 * 获胜
	 */
	private static void drawGameWin(Graphics graphics) {
		// Draws the win panel over the transition. In story levels 0..5 it shows the kind unlocked
		// next, itemOrder[levelIndex + 2]. From level 6 on it shows levelRewards[levelIndex - 6];
		// for example level 7 shows index 1, "Gold 500". Auto mode shows a fixed image.
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(GameResources.musicImages[0], 0, 0, 20);
		graphics.drawImage(GameResources.iconImages[0], 0, 5, 20);
		graphics.drawImage(GameResources.iconImages[1], 0, 155, 20);
		graphics.drawImage(GameResources.showImages[0], 45, 75, 20);
		drawCorners(graphics, 1);
		try {
			if (gameMode == 0) {
				if (levelIndex < 6 && !levelComplete) {
					graphics.setClip(0, 0, 240, 320);
					RoleRegistry.drawKindPicture(graphics, RoleRegistry.itemOrder[levelIndex + 2], 105, 200);
					graphics.setColor(16777215);
					graphics.drawString(RoleRegistry.itemTitles[RoleRegistry.itemOrder[levelIndex + 2]], 55, 80, 20);
					Painter.drawLabel(graphics, RoleRegistry.itemCosts[RoleRegistry.itemOrder[levelIndex + 2]],
							16711680, 55, 100, 14);
				} else if (levelIndex >= 6 || levelComplete) {
					graphics.setColor(16777215);
					graphics.drawString(levelRewards[levelIndex - 6], 120, 85, 17);
				}
			} else {
				graphics.drawImage(GameResources.alertImages[5], 120, 80, 17);
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer("drawGameWin ").append(ex).append(" ven_level ").append(levelIndex)
					.toString());
		}
	}

	private static void drawStoryPage(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		for (int idx = 0; idx < pageSize && (idx + pageIndex * pageSize) <= storyLines.length
				- 1; ++idx) {
			graphics.drawString(storyLines[idx + pageIndex * pageSize], 25, 50 + lineHeight * idx, 20);
		}
	}

	/**
	 * Each call moves scrollX 12 pixels until scrollProgress reaches cellWidth. The call that
	 * finds it reached moves nothing and clears the flag, so the total shift is cellWidth rounded
	 * up to a multiple of 12; a cellWidth of 30 gives 36.
	 */
	private static void updateScroll() {
		if (scrollingLeft) {
			if (scrollProgress >= Camera.cellWidth) {
				scrollProgress = 0;
				scrollingLeft = false;
			} else {
				scrollX -= 12;
				scrollProgress += 12;
				scrollingLeft = true;
			}
		} else if (scrollingRight) {
			if (scrollProgress >= Camera.cellWidth) {
				scrollProgress = 0;
				scrollingRight = false;
			} else {
				scrollX += 12;
				scrollProgress += 12;
				scrollingRight = true;
			}
		}
	}

	/**
	 * Screen 2 resets the main-menu cursor. Screen 4, the sound prompt, registers the three MIDI
	 * tracks that the music menu and volume code select by index.
	 */
	private static void setScreen(int screen) {
		screenState = (byte) screen;
		switch (screenState) {
		case 0:
		case 1:
			return;
		case 2:
			Painter.mainMenuCursor = 0;
			break;
		case 4:
			soundPlayer.setTrack((byte) 0, "/sound/game0.mid");
			soundPlayer.setTrack((byte) 1, "/sound/game1.mid");
			soundPlayer.setTrack((byte) 2, "/sound/game2.mid");
			return;
		}
	}

	/**
	 * Each menu loads what it draws. The about menu (1) always reloads sec image 0 and loads image
	 * 2 only if null. Help (3) also rebuilds pagination. The reset prompt (5) loads its two
	 * images. The mode menu (6) resets the clock, frees the reset images and the monster images
	 * other than 2 and 3, and loads any missing sec images.
	 */
	private static void setMenu(int menu) {
		menuState = (byte) menu;
		switch (menuState) {
		case 0:
			Painter.mainMenuCursor = 0;
			return;
		case 1:
			GameResources.gameImage = GameResources.loadImage("menu/point");
			for (int idx = 0; idx < GameResources.effectImages.length; ++idx) {
				if ((GameResources.effectImages[idx] == null && idx == 2) || idx == 0) {
					GameResources.effectImages[idx] = GameResources.loadImage(new StringBuffer("menu/sec").append(idx).toString());
				}
			}
			if (GameResources.menuBackground == null) {
				GameResources.menuBackground = GameResources.loadImage("menu/about");
			}
			return;
		case 2:
			for (int idx = 0; idx < 6; ++idx) {
				if (GameResources.musicImages[idx] == null) {
					GameResources.musicImages[idx] = GameResources.loadImage(new StringBuffer("menu/music").append(idx).toString());
				}
			}
			return;
		case 3:
			if (GameResources.menuBackground == null) {
				GameResources.gameImage = GameResources.loadImage("menu/point");
			}
			for (int idx = 0; idx < GameResources.effectImages.length; ++idx) {
				if (GameResources.effectImages[idx] == null && idx == 0) {
					GameResources.effectImages[idx] = GameResources.loadImage(new StringBuffer("menu/sec").append(idx).toString());
				}
			}
			if (GameResources.menuBackground == null) {
				GameResources.menuBackground = GameResources.loadImage("menu/about");
			}
			Painter.paginateHelp();
			return;
		case 4:
			return;
		case 5:
			if (GameResources.deleteBackground == null) {
				GameResources.deleteBackground = GameResources.loadImage("menu/delbg");
			}
			if (GameResources.deleteText == null) {
				GameResources.deleteText = GameResources.loadImage("menu/delStr");
			}
			break;
		case 6:
			if (gameTask != null) {
				Clock.reset();
			}
			Painter.modeCursor = 0;
			GameResources.deleteBackground = null;
			GameResources.deleteText = null;
			for (int idx = 0; idx < GameResources.monsterImages.length; ++idx) {
				if (idx != 2 && idx != 3) {
					GameResources.monsterImages[idx] = null;
				}
			}
			for (int idx = 0; idx < GameResources.effectImages.length; ++idx) {
				if (GameResources.effectImages[idx] == null) {
					GameResources.effectImages[idx] = GameResources.loadImage(new StringBuffer("menu/sec").append(idx).toString());
				}
			}
			return;
		}
	}

	/**
	 * Softkey images at the bottom corners, 5 pixels in and 6 up from the edge. Mode 0 draws both,
	 * 1 the right only, 3 the left only, and 2 and 4 put button 2 or 0 at the right. Modes 2 and 4
	 * position the image by button 1's size.
	 */
	static void drawCorners(Graphics graphics, int mode) {
		graphics.setClip(0, 0, 240, 320);
		if (mode == 0) {
			graphics.drawImage(GameResources.buttonImages[0], 5,
					320 - GameResources.buttonImages[0].getHeight() - 1 - 5, 20);
			graphics.drawImage(GameResources.buttonImages[1], 240 - GameResources.buttonImages[1].getWidth() - 5,
					320 - GameResources.buttonImages[1].getHeight() - 1 - 5, 20);
		}
		if (mode == 1) {
			graphics.drawImage(GameResources.buttonImages[1], 240 - GameResources.buttonImages[1].getWidth() - 5,
					320 - GameResources.buttonImages[1].getHeight() - 1 - 5, 20);
		}
		if (mode == 2) {
			graphics.drawImage(GameResources.buttonImages[2], 240 - GameResources.buttonImages[1].getWidth() - 5,
					320 - GameResources.buttonImages[1].getHeight() - 1 - 5, 20);
		}
		if (mode == 3) {
			graphics.drawImage(GameResources.buttonImages[0], 5,
					320 - GameResources.buttonImages[0].getHeight() - 1 - 5, 20);
		}
		if (mode == 4) {
			graphics.drawImage(GameResources.buttonImages[0], 240 - GameResources.buttonImages[1].getWidth() - 5,
					320 - GameResources.buttonImages[1].getHeight() - 1 - 5, 20);
		}
	}

	/**
	 * Main-menu help. It pages like state 8 but returns to the main menu and frees the help and
	 * sec images.
	 */
	private void handleHelpInput() {
		if (lastKey == -4) {
			++Painter.helpPage;
			if (Painter.helpPage > Painter.helpLastPage) {
				Painter.helpPage = Painter.helpLastPage;
			}
			lastKey = 0;
		} else if (lastKey == -3) {
			--Painter.helpPage;
			if (Painter.helpPage < 0) {
				Painter.helpPage = 0;
			}
			lastKey = 0;
		} else if (lastKey == -7) {
			setMenu((byte) 0);
			GameResources.gameImage = null;
			for (int idx = 0; idx < GameResources.effectImages.length; ++idx) {
				GameResources.effectImages[idx] = null;
			}
			GameResources.menuBackground = null;
			keyReleased(-7);
		}
	}

	private void handleMusicInput() {
		if (lastKey == -2) {
			// Down and up cycle tracks 0..2 with wrap, so down from 2 gives 0. Every track is
			// stopped and flagged off, then the chosen one plays at volume 18.
			Painter.trackIndex = (Painter.trackIndex != 2) ? ++Painter.trackIndex : 0;
			for (int idx = 0; idx < SoundPlayer.playing.length; ++idx) {
				SoundPlayer.setPlaying((byte) idx, false);
				SoundPlayer.playing[idx] = false;
			}
			SoundPlayer.setPlaying((byte) Painter.trackIndex, true);
			SoundPlayer.playing[Painter.trackIndex] = true;
			volume = 18;
		} else if (lastKey == -1) {
			Painter.trackIndex = (Painter.trackIndex != 0) ? --Painter.trackIndex : 2;
			for (int idx = 0; idx < SoundPlayer.playing.length; ++idx) {
				SoundPlayer.setPlaying((byte) idx, false);
				SoundPlayer.playing[idx] = false;
			}
			SoundPlayer.setPlaying((byte) Painter.trackIndex, true);
			SoundPlayer.playing[Painter.trackIndex] = true;
			volume = 18;
		} else if (lastKey == -7) {
			setMenu((byte) 0);
			for (int idx = 0; idx < 6; ++idx) {
				GameResources.musicImages[idx] = null;
			}
			keyReleased(-7);
		}
	}

	/**
	 * 绘制子弹
	 */
	private static void drawFruitBullets(Graphics graphics) {
		// Only live pool entries are drawn; finished ones stay in the array for reuse.
		for (int idx = 0; idx < fruitBullets.length; ++idx) {
			if (fruitBullets[idx] != null && !fruitBullets[idx].isFinished()) {
				fruitBullets[idx].paint(graphics);
			}
		}
	}

	private static void updateFruitBullets() {
		for (int idx = 0; idx < fruitBullets.length; ++idx) {
			if (fruitBullets[idx] != null && !fruitBullets[idx].isFinished()) {
				fruitBullets[idx].update();
			}
		}
	}

	/**
	 * 初始化子弹
	 */
	static void spawnFruitBullet(byte buffer, byte sequence, byte type, int x, int y,
			int width, int height, int angle, byte speed, int unused, int ignored) {
		// Uses the first empty or finished slot of the 40, creating the object only the first time
		// a slot is used. If every slot is busy, no bullet is spawned and nothing reports it.
		try {
			for (int idx = 0; idx < fruitBullets.length; ++idx) {
				if (fruitBullets[idx] == null) {
					fruitBullets[idx] = new FruitBullet((byte) 0);
					fruitBullets[idx].start(buffer, sequence, type, x, y, width, height, angle,
							speed, ignored);
					return;
				} else if (fruitBullets[idx].isFinished()) {
					fruitBullets[idx].start(buffer, sequence, type, x, y, width, height, angle,
							speed, ignored);
					return;
				}
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer("initFruBullet ").append(ex).toString());
		}
	}

	/**
	 * 初始化特效
	 */
	static void spawnEffect(byte type, int x, int y) {
		// Same pooling as the bullets, with 10 slots. When all are busy the effect is skipped.
		try {
			for (int idx = 0; idx < effects.length; ++idx) {
				if (effects[idx] == null) {
					effects[idx] = new Effect();
					effects[idx].start(type, x, y);
					return;
				} else if (effects[idx].isFinished()) {
					effects[idx].start(type, x, y);
					return;
				}
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer("initEffects ").append(ex).toString());
		}
	}

	/**
	 * 绘制特效
	 */
	private static void drawEffects(Graphics graphics) {
		for (int idx = 0; idx < effects.length; ++idx) {
			if (effects[idx] != null && !effects[idx].isFinished()) {
				effects[idx].paint(graphics);
			}
		}
	}

	private static void updateEffects() {
		for (int idx = 0; idx < effects.length; ++idx) {
			if (effects[idx] != null && !effects[idx].isFinished()) {
				effects[idx].update();
			}
		}
	}

	/**
	 * Shop input for both modes. Result states block browsing until any key clears them.
	 */
	private void handleShop() {
		if (purchaseState == 0) {
			switch (lastKey) {
			// Leaving frees the shop images and re-enters phase 0, which reloads NPC images and
			// recomputes the story pages.
			case -7:
				for (int idx = 0; idx < GameResources.extraImages.length; ++idx) {
					GameResources.extraImages[idx] = null;
				}
				for (int idx = 0; idx < 2; ++idx) {
					GameResources.musicImages[idx] = null;
				}
				setGamePhase((byte) 0);
				break;
			case -6:
				// A purchase needs the item not yet owned and gold at least the price. Gold may
				// end at exactly 0. Each index applies its effect once, then the price is taken
				// off.
				if (!itemBought[shopIndex] && Entity.gold - itemPrices[shopIndex] >= 0) {
					purchaseState = 1;
					itemBought[shopIndex] = true;
					switch (shopIndex) {
					case 0:
						Role.boostHealth();
						break;
					case 1:
						FruitBullet.scaleMotionParams();
						break;
					case 2:
						RoleRegistry.maxPlantSlots = 7;
						++RoleRegistry.plantSlots;
						break;
					case 3:
						Role.boostDefense();
						break;
					case 4:
						bonusActive = true;
						break;
					case 5:
						Actor.scaleCoinOdds();
						break;
					}
					Entity.gold -= itemPrices[shopIndex];
				} else {
					// Owned is checked first and short of gold second, so an owned item that is
					// also unaffordable reports 2.
					if (itemBought[shopIndex]) {
						purchaseState = 3;
					}
					if (Entity.gold - itemPrices[shopIndex] < 0) {
						purchaseState = 2;
					}
				}
				// Both stores are saved after every confirm press, whether or not a purchase
				// happened.
				saveGame();
				saveAutoPlay();
				return;
			case -4:
				// Left and right wrap over items 0..5. Down and up move by a row of 3 only when
				// the target stays in range, so item 1 goes down to 4 but item 4 stays put.
				shopIndex = (shopIndex != 5) ? ++shopIndex : 0;
				return;
			case -3:
				shopIndex = (shopIndex != 0) ? --shopIndex : 5;
				return;
			case -2:
				if (shopIndex + 3 < 6) {
					shopIndex += 3;
				}
				return;
			case -1:
				if (shopIndex - 3 >= 0) {
					shopIndex -= 3;
				}
				return;
			}
			return;
		} else if (purchaseState == 1 || purchaseState == 2 || purchaseState == 3) {
			if (lastKey != 0) {
				purchaseState = 0;
			}
		}
	}

	/**
	 * The description is drawn one character at a time on a 14-column grid with 9-pixel columns
	 * and 13-pixel lines. Character 15 lands in column 1, row 1, at (69, 293).
	 */
	private static void drawItemInfo(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.drawString(itemNames[shopIndex], 120, 264, 20);
		for (int idx = 0; idx < itemDescriptions[shopIndex].length(); ++idx) {
			graphics.drawString(itemDescriptions[shopIndex].substring(idx, idx + 1),
					60 + idx % 14 * 9, 280 + idx / 14 * 13, 20);
		}
	}

	/**
	 * Resumes the current track only if it was flagged playing. hideNotify leaves that flag set
	 * for this purpose.
	 */
	protected final void showNotify() {
		if (SoundPlayer.playing[Painter.trackIndex]) {
			SoundPlayer.setPlaying((byte) Painter.trackIndex, true);
		}
	}

	/**
	 * Pauses the loop, stops the clock and silences music, but keeps the playing flag so
	 * showNotify can resume the same track.
	 */
	protected final void hideNotify() {
		paused = true;
		Clock.stop();
		if (SoundPlayer.playing[Painter.trackIndex]) {
			SoundPlayer.setPlaying((byte) Painter.trackIndex, false);
		}
	}

	/**
	 * 绘制当前画面
	 */
	protected final void paint(Graphics graphics) {
		// The pause message is drawn straight to the screen. Every other frame is built in
		// offscreenImage and copied once at the end, so a half-drawn frame never shows.
		if (paused) {
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.setFont(Painter.font);
			graphics.drawString("Pause,press anykey to continue", 120, 160, 17);
			return;
		}
		offscreenGraphics.setFont(Painter.font);
		// While a level loads, the loading screen replaces every other screen.
		if (GameResources.loading) {
			GameResources.drawLoading(offscreenGraphics);
		} else {
			Painter.fillBackground(offscreenGraphics);
			Graphics graphics2 = offscreenGraphics;
			PlantsCanvas canvas = this;
			switch (screenState) {
			case 0:
				Painter.drawModeLabel(graphics2);
				break;
			case 1:
				Painter.drawModeMenu(graphics2);
				break;
			case 2:
				Graphics graphics3 = graphics2;
				switch (menuState) {
				case 0:
					Painter.drawMainMenu(graphics3);
					break;
				case 1:
					Painter.drawAboutScreen(graphics3);
					break;
				case 2:
					Painter.drawMusicMenu(graphics3);
					break;
				case 3:
					Painter.drawHelpScreen(graphics3);
					break;
				case 4:
					Painter.drawExitConfirm(graphics3);
					break;
				case 5:
					graphics3.drawImage(GameResources.deleteBackground, 0, 0, 20);
					graphics3.drawImage(GameResources.deleteText, 120, 80, 17);
					graphics3.drawImage(GameResources.yesButton, 3, 317, 36);
					graphics3.drawImage(GameResources.noButton, 237, 317, 40);
					break;
				case 6:
					Painter.drawModeMenu(graphics3);
					break;
				}
				break;
			case 3:
				Graphics graphics4 = graphics2;
				PlantsCanvas canvas2 = canvas;
				switch (gameState) {
				case 1:
					canvas2.paintGame(graphics4);
					break;
				case 2:
					canvas2.paintGame(graphics4);
					Painter.drawVolumeBar(graphics4);
					break;
				case 3:
					canvas2.paintGame(graphics4);
					Painter.drawPauseMenu(graphics4);
					break;
				case 4:
				case 5:
					canvas2.paintGame(graphics4);
					Graphics graphics5 = graphics4;
					PlantsCanvas canvas3 = canvas2;
					graphics5.setColor(0);
					// Win and clearance transition: a 15-by-20 grid of 16-pixel tiles, each with a
					// black square centred in it that grows by one pixel a frame. With
					// transitionTimer 10 each square starts 3 pixels into its tile and is 10 wide.
					// At 20 it starts at -2 and is 20 wide, overlapping its neighbours and
					// covering the screen.
					if (transitionState == 0) {
						++canvas3.transitionTimer;
						if (canvas3.transitionTimer > 20) {
							transitionState = 1;
							canvas3.transitionTimer = 20;
						}
					}
					for (int i2 = 0; i2 < 15; ++i2) {
						for (int j2 = 0; j2 < 20; ++j2) {
							graphics5.fillRect(i2 * 16 + (8 - (canvas3.transitionTimer >> 1)),
									j2 * 16 + (8 - (canvas3.transitionTimer >> 1)),
									canvas3.transitionTimer, canvas3.transitionTimer);
						}
					}
					// The win panel shows from state 1. State 2, which lets updateGame take a key,
					// is set on a frame where Utils.tick(30) exceeds 20.
					if (transitionState > 0) {
						drawGameWin(graphics5);
						if (Utils.tick(30) > 20) {
							transitionState = 2;
						}
					}
					break;
				case 6:
					canvas2.paintGame(graphics4);
					Graphics graphics6 = graphics4;
					PlantsCanvas canvas4 = canvas2;
					// Lose slide: the view moves 5 pixels left per frame until -240. Frames 21 to
					// 29 after that show the first card; from 30 on the screen shows card 1 and,
					// while Utils.tick(25) exceeds 20, card 2.
					scrollX -= 5;
					if (scrollX <= -240) {
						scrollX = -240;
						++canvas4.loseTimer;
						if (canvas4.loseTimer > 20 && canvas4.loseTimer < 30) {
							graphics6.setColor(0);
							graphics6.fillRect(0, 0, 240, 320);
							graphics6.drawImage(GameResources.cardImages[0], 10, 10, 20);
						} else if (canvas4.loseTimer >= 30) {
							graphics6.setColor(0);
							graphics6.fillRect(0, 0, 240, 320);
							canvas4.loseTimer = 30;
							if (Utils.tick(25) > 20) {
								graphics6.drawImage(GameResources.cardImages[2], 10, 10, 20);
							}
							graphics6.drawImage(GameResources.cardImages[1], 230, 310, 40);
						}
					}
					break;
				case 8:
					Painter.drawHelpScreen(graphics4);
					break;
				case 9:
					Graphics graphics7 = graphics4;
					graphics4.setClip(0, 0, 240, 320);
					graphics7.setColor(0);
					graphics7.fillRect(0, 0, 240, 320);
					graphics7.setColor(16777215);
					// State 9 screen: a centred prompt with two labels at the bottom corners,
					// matching the -6 and -7 keys that updateGame handles there.
					graphics7.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", 120, 100, 17);
					graphics7.drawString("\u662f", 2, 318, 36);
					graphics7.drawString("\u5426", 238, 318, 40);
					break;
				}
				break;
			case 4:
				Painter.drawSoundPrompt(graphics2);
				break;
			}
		}
		graphics.drawImage(offscreenImage, 0, 0, 20);
	}

	/**
	 * Tears down the current level: camera, roles, zombies, then the shared images.
	 */
	private static void unloadLevel() {
		Camera.reset();
		RoleRegistry.unload();
		ZombieSpawner.dispose();
		GameResources.releaseImages();
	}

	/**
	 * Each frame handles input for the current screen, bumps the frame counters, runs timed and
	 * pending transitions, updates the world, clears the key, then paints. serviceRepaints blocks
	 * until paint has run, so game logic and drawing never overlap. The loop ends when running
	 * turns false.
	 */
	public final void run() {
		try {
			while (running) {
				long elapsed = System.currentTimeMillis();
				PlantsCanvas canvas = this;
				// While paused, a key only ends the pause. The key is then cleared at the end of
				// this frame, so it is not passed on as input.
				if (paused) {
					if (lastKey != 0) {
						paused = false;
						// hideNotify stopped the clock; play resumes with it.
						if (gameState == 1) {
							Clock.start();
						}
					}
				} else {
					PlantsCanvas canvas2 = canvas;
					switch (screenState) {
					case 2:
						PlantsCanvas canvas3 = canvas2;
						switch (menuState) {
						case 0:
							// On the main menu, left and right move the cursor within
							// mainMenuItems. Confirm opens the mode menu, music, about, help or
							// the exit prompt for cursor 0..4.
							int key = lastKey;
							if (key == -6) {
								switch (Painter.mainMenuCursor) {
								case 0:
									setMenu((byte) 6);
									break;
								case 1:
									setMenu((byte) 2);
									break;
								case 2:
									setMenu((byte) 1);
									break;
								case 3:
									setMenu((byte) 3);
									break;
								case 4:
									setMenu((byte) 4);
									break;
								}
							} else if (key == -4) {
								if (Painter.mainMenuCursor + 1 < Painter.mainMenuItems.length) {
									++Painter.mainMenuCursor;
								}
							} else if (key == -3) {
								if (Painter.mainMenuCursor - 1 >= 0) {
									--Painter.mainMenuCursor;
								}
							}
							break;
						case 1:
							if (lastKey == -7) {
								setMenu((byte) 0);
								GameResources.gameImage = null;
								for (int idx = 0; idx < GameResources.effectImages.length; ++idx) {
									GameResources.effectImages[idx] = null;
								}
								GameResources.menuBackground = null;
								canvas3.keyReleased(-7);
							}
							break;
						case 2:
							canvas3.handleMusicInput();
							break;
						case 3:
							canvas3.handleHelpInput();
							break;
						case 4:
							// Confirming the exit prompt stops the loop, which then destroys the
							// MIDlet below.
							if (lastKey == -6) {
								running = false;
							} else if (lastKey == -7) {
								setMenu((byte) 0);
							}
							break;
						// Menu 5 confirms a reset. It wipes the auto-play record and resets the
						// story-mode progress fields to their starting values: 2 slots, 6 max,
						// 2 unlocked kinds, zero gold, no items. It then saves at once, so the
						// reset survives a restart. levelComplete is not reset here.
						case 5:
							if (lastKey == -6) {
								deleteAutoPlay();
								levelIndex = 0;
								Entity.gold = 0;
								RoleRegistry.plantSlots = 2;
								RoleRegistry.maxPlantSlots = 6;
								RoleRegistry.unlockedKinds = 2;
								for (int idx = 0; idx < itemBought.length; ++idx) {
									itemBought[idx] = false;
								}
								bonusActive = false;
								allLevelsDone = false;
								tutorialDone = false;
								saveGame();
								setMenu((byte) 6);
							} else if (lastKey == -7) {
								setMenu((byte) 6);
							}
							break;
						case 6:
							switch (lastKey) {
							case -7:
								setGameState((byte) 1);
								break;
							case -6:
								switch (Painter.modeCursor) {
								// Story mode reloads saved progress and sets gamePhase directly,
								// so the page setup in setGamePhase does not run here.
								// returnToGame's first branch runs it for this menu and game
								// state.
								case 0:
									loadGame();
									setScreen((byte) 3);
									setGameState((byte) 1);
									gameMode = 0;
									gamePhase = 0;
									pageIndex = 0;
									menuSelection = 0;
									introState = 0;
									resources.startLoading();
									break;
								case 1:
									// Auto mode preloads its block, plant, effect and zombie
									// images, skipping the same indexes as the battle handler. It
									// restores its level and calls startGame, which enters battle
									// and schedules the clock.
									for (int idx = 0; idx < GameResources.blockImages.length; ++idx) {
										if (GameResources.blockImages[idx] == null) {
											GameResources.blockImages[idx] = GameResources
													.loadImage(new StringBuffer("menu/block").append(idx).toString());
										}
									}
									for (int idx = 0; idx < GameResources.plantFrames.length; ++idx) {
										if (idx != 1 && idx != 6 && idx != 11 && idx != 12 && idx != 13 && idx != 14
												&& idx != 15 && idx != 17 && idx != 18 && idx != 20
												&& GameResources.plantFrames[idx] == null) {
											GameResources.plantFrames[idx] = GameResources
													.loadImage(new StringBuffer("fruits/f").append(idx).toString());
										}
									}
									for (int idx = 0; idx < GameResources.effectFrames.length; ++idx) {
										if (idx != 3 && idx != 4 && idx != 6 && idx != 11) {
											if (GameResources.effectFrames[idx] == null) {
												GameResources.effectFrames[idx] = GameResources
														.loadImage(new StringBuffer("effects/e").append(idx).toString());
											}
										}
									}
									for (int idx = 0; idx < GameResources.zombieImages.length; ++idx) {
										if (idx != 3 && GameResources.zombieImages[idx] == null) {
											GameResources.zombieImages[idx] = GameResources
													.loadImage(new StringBuffer("zombies/f").append(idx).toString());
										}
									}
									loadAutoPlay();
									setScreen((byte) 3);
									setGameState((byte) 1);
									gameMode = 1;
									startGame();
									resources.startLoading();
									break;
								case 2:
									setMenu((byte) 5);
									break;
								case 3:
									setMenu((byte) 0);
									for (int idx = 0; idx < GameResources.effectImages.length; ++idx) {
										GameResources.effectImages[idx] = null;
									}
									for (int idx = 0; idx < GameResources.monsterImages.length; ++idx) {
										GameResources.monsterImages[idx] = GameResources
												.loadImage(new StringBuffer("menu/m").append(idx).toString());
									}
									break;
								}
								break;
							case -2:
								// The mode cursor wraps at both ends of modeItems.
								Painter.modeCursor = (Painter.modeCursor != Painter.modeItems.length - 1)
										? ++Painter.modeCursor
										: 0;
								break;
							case -1:
								Painter.modeCursor = (Painter.modeCursor != 0)
										? --Painter.modeCursor
										: Painter.modeItems.length - 1;
								break;
							}
							break;
						}
						break;
					case 3:
						canvas2.updateGame();
						break;
					case 4:
						// Sound prompt. Both answers go to the menus and free the prompt letter
						// images. Confirm plays at volume 18, and back records the decline.
						switch (lastKey) {
						case -7:
							// soundDeclined=1 marks that sound was declined. updateGame state 2 checks
							// it on the next volume-up press, restarts playback and sets the level
							// back to 0 before raising it.
							soundDeclined = 1;
							SoundPlayer.setPlaying((byte) Painter.trackIndex, false);
							volume = 0;
							SoundPlayer.playing[0] = false;
							setScreen((byte) 2);
							for (int idx = 0; idx < GameResources.menuLetterImages.length; ++idx) {
								GameResources.menuLetterImages[idx] = null;
							}
							break;
						case -6:
							soundDeclined = 0;
							SoundPlayer.setPlaying((byte) Painter.trackIndex, true);
							volume = 18;
							SoundPlayer.playing[0] = true;
							setScreen((byte) 2);
							for (int idx = 0; idx < GameResources.menuLetterImages.length; ++idx) {
								GameResources.menuLetterImages[idx] = null;
							}
							break;
						}
						break;
					case 5:
						if (lastKey != 0) {
							setScreen((byte) 2);
							setMenu((byte) 0);
						}
						break;
					}
				}
				// These counters advance on every frame, including paused ones. Utils.tick and
				// role timing read them.
				++RoleRegistry.tickCount;
				++Utils.counter;
				switch (screenState) {
				// The splash screens time out against lastTickTime, leaving after 1000 ms and 2000
				// ms from the same start.
				case 0:
					if (System.currentTimeMillis() - lastTickTime > 1000L) {
						setScreen((byte) 1);
					}
					break;
				case 1:
					if (System.currentTimeMillis() - lastTickTime > 2000L) {
						setScreen((byte) 4);
					}
					break;
				case 3:
					// pendingAction is a public request that this loop applies and then clears. 1
					// resumes play, 4 shows the win screen (or clearance once the level index has
					// reached 16), 5 shows clearance and 6 the lose screen.
					if (pendingAction == 1) {
						pendingAction = 0;
						setGameState((byte) 1);
					} else if (pendingAction == 4) {
						pendingAction = 0;
						if (gameMode == 0) {
							if (levelIndex >= 16) {
								setGameState((byte) 5);
							} else {
								setGameState((byte) 4);
							}
						} else if (gameMode == 1) {
							pendingAction = 0;
							if (autoLevelIndex >= 16) {
								setGameState((byte) 5);
							} else {
								setGameState((byte) 4);
							}
						}
					} else if (pendingAction == 5) {
						pendingAction = 0;
						setGameState((byte) 5);
					} else if (pendingAction == 6) {
						pendingAction = 0;
						setGameState((byte) 6);
					}
					switch (gameState) {
					case 1:
						try {
							switch (gameMode) {
							case 0:
								switch (gamePhase) {
								case 4:
									// In story mode this waits only on level 0 with the tutorial
									// unfinished, since gameMode is always 0 inside this case.
									if (gameMode != 0 || levelIndex != 0 || tutorialDone) {
										zombieSpawner.update(levelIndex);
									}
									// Frozen zombies stop animating. Story mode thaws them 5 Clock
									// units after freezeStart; auto mode thaws them on a frame
									// where Utils.tick(100) exceeds 70.
									if (!ZombieSpawner.frozen) {
										ZombieSpawner.animateZombies();
									} else if (Clock.now() - ZombieSpawner.freezeStart >= 5L) {
										ZombieSpawner.frozen = false;
									}
									roleRegistry.updateRoles();
									updateEffects();
									if (gameMode == 0) {
										// Every 15 Clock units a type-10 effect is spawned at the
										// top of the view, 100 pixels in from its left edge.
										if (Clock.now() - lastSpawnTime >= 15L) {
											lastSpawnTime = Clock.now();
											spawnEffect((byte) 10, scrollX + 100, 0);
										}
									} else if (gameMode == 1 && Clock.now() - lastSpawnTime >= 15L) {
										lastSpawnTime = Clock.now();
										spawnEffect((byte) 10, scrollX + 100, 0);
									}
									updateFruitBullets();
									break;
								default:
									break;
								}
								break;
							case 1:
								switch (gamePhase) {
								case 4:
									zombieSpawner.update(autoLevelIndex);
									if (!ZombieSpawner.frozen) {
										ZombieSpawner.animateZombies();
									} else if (Utils.tick(100) > 70) {
										ZombieSpawner.frozen = false;
									}
									roleRegistry.updateRoles();
									updateEffects();
									updateFruitBullets();
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}
						} catch (Exception ex) {
							System.out.println(new StringBuffer("gameUpdate ").append(ex).append(" game_mode ")
									.append(gameMode).append(" GameingState ").append(gamePhase).toString());
						}
						break;
					default:
						break;
					}
					break;
				case 4:
					// Clears GameResources.loadBarImages on every pass through screen 4.
					for (int idx = 0; idx < GameResources.loadBarImages.length; ++idx) {
						GameResources.loadBarImages[idx] = null;
					}
					break;
				default:
					break;
				}
				// Clearing here gives each key press a single frame of effect, unless key repeats
				// store it again.
				keyReleased(lastKey);
				repaint();
				serviceRepaints();
				Thread.yield();
				elapsed = System.currentTimeMillis() - elapsed;
				// Keeps frames near 70 ms. 30 ms of work sleeps 40 ms, and work over 70 ms still
				// sleeps 1 ms so other threads can run.
				if (elapsed < 70L) {
					Thread.sleep(70L - elapsed);
				} else {
					Thread.sleep(1L);
				}
			}
			// After the loop ends the MIDlet is destroyed through the AppContext reference, which
			// is then cleared.
			AppContext.midlet.destroyApp(true);
			AppContext.midlet.notifyDestroyed();
			AppContext.midlet = null;
		} catch (Exception ex) {
			System.out.println(new StringBuffer("run error:").append(ex).toString());
		}
	}

	/**
	 * Mini-map anchored at the bottom-left. Zombie and role markers are scaled into the image's
	 * size less 6 pixels each way.
	 */
	private static void drawBottomBar(Graphics graphics) {
		int barY = 320 - GameResources.smallMapImages[0].getHeight();
		graphics.drawImage(GameResources.smallMapImages[0], 0, barY, 20);
		int barWidth = GameResources.smallMapImages[0].getWidth() - 6;
		int barHeight = GameResources.smallMapImages[0].getHeight() - 6;
		ZombieSpawner.renderMarkers(graphics, 0, barY, barWidth, barHeight);
		RoleRegistry.drawMarkers(graphics, 0, barY, barWidth, barHeight);
	}

	public static void loadLevel() {
		try {
			// Story text is wrapped to 150 pixels with '@' as a break, always for levelIndex. The
			// map uses levelIndex or autoLevelIndex by mode, and the data and images load before
			// the initial zombie layout, which only story mode places.
			storyLines = Utils.splitText(GameResources.storyTexts[levelIndex], Painter.font, 150, '@');
			if (gameMode == 0) {
				background.setLevel(levelIndex);
			} else if (gameMode == 1) {
				background.setLevel(autoLevelIndex);
			}
			GameResources.loadFruitData();
			GameResources.loadZombieData();
			GameResources.loadEffectData();
			GameResources.loadGameImages();
			if (gameMode == 0) {
				zombieSpawner.spawnInitialLayout(levelIndex);
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer("addRes ").append(ex).append(" ven_level ").append(levelIndex)
					.toString());
		}
	}

	public static void returnToGame() {
		try {
			// Entry after a mode is chosen from the mode menu while gameState is 1: story mode
			// opens the intro phase, auto mode the battle.
			if (menuState == 6 && gameState == 1) {
				switch (Painter.modeCursor) {
				case 0:
					setScreen((byte) 3);
					setGameState((byte) 1);
					gameMode = 0;
					setGamePhase((byte) 0);
					return;
				case 1:
					setScreen((byte) 3);
					setGameState((byte) 1);
					// setGamePhase(4) reads gameMode before the assignment below, so it sees the
					// value already set when the mode was chosen.
					setGamePhase((byte) 4);
					gameMode = 1;
					break;
				}
				return;
			}
			// Entry after a win: story mode restarts at the intro with introState 0, auto mode
			// goes straight back into battle.
			if (screenState == 3 && gameState == 4) {
				if (gameMode == 0) {
					setGameState((byte) 1);
					gameMode = 0;
					pendingAction = 0;
					introState = 0;
					setGamePhase((byte) 0);
					return;
				} else if (gameMode != 1) {
					return;
				} else {
					setGameState((byte) 1);
					gameMode = 1;
					pendingAction = 0;
					setGamePhase((byte) 4);
				}
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer("setComeBack ").append(ex).toString());
		}
	}

	/**
	 * 存入
	 */
	private static void saveGame() {
		// Writes the single "plantsVen" record. Field order is the file format and must match
		// loadGame exactly: byte level, four ints (gold counter, plant slots, max slots, unlocked
		// kinds), six item flags, then four booleans. Any failure is swallowed, so progress can
		// silently stay unsaved.
		DataOutputStream dos = null;
		byte[] data = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			dos.writeByte(levelIndex);
			dos.writeInt(Entity.gold);
			dos.writeInt(RoleRegistry.plantSlots);
			dos.writeInt(RoleRegistry.maxPlantSlots);
			dos.writeInt(RoleRegistry.unlockedKinds);
			for (int idx = 0; idx < itemBought.length; ++idx) {
				dos.writeBoolean(itemBought[idx]);
			}
			dos.writeBoolean(bonusActive);
			dos.writeBoolean(allLevelsDone);
			dos.writeBoolean(tutorialDone);
			dos.writeBoolean(levelComplete);
			data = bos.toByteArray();
			bos.close();
			dos.close();
			// Opening with create true makes the store on the first save. Its first added record
			// gets id 1 in RMS, and later saves overwrite that id, which loadGame reads.
			RecordStore store = RecordStore.openRecordStore("plantsVen", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * 读取
	 */
	private static void loadGame() {
		// A missing store throws at the open and is swallowed, leaving the current values. A
		// record shorter than the format throws partway, keeping the fields already read.
		DataInputStream dis = null;
		try {
			RecordStore store = RecordStore.openRecordStore("plantsVen", false);
			ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
			dis = new DataInputStream(bais);
			// The level comes back as a signed byte, which holds the 0..15 range that is saved.
			levelIndex = dis.readByte();
			Entity.gold = dis.readInt();
			RoleRegistry.plantSlots = dis.readInt();
			RoleRegistry.maxPlantSlots = dis.readInt();
			RoleRegistry.unlockedKinds = dis.readInt();
			for (int idx = 0; idx < itemBought.length; ++idx) {
				itemBought[idx] = dis.readBoolean();
			}
			bonusActive = dis.readBoolean();
			allLevelsDone = dis.readBoolean();
			tutorialDone = dis.readBoolean();
			levelComplete = dis.readBoolean();
			bais.close();
			dis.close();
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static void saveAutoPlay() {
		DataOutputStream dos = null;
		byte[] data = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			// loadAutoPlay reads back only this int; the boolean after it is not read.
			dos.writeInt(autoLevelIndex);
			dos.writeBoolean(allLevelsDone);
			data = bos.toByteArray();
			bos.close();
			dos.close();
			RecordStore store = RecordStore.openRecordStore("plantsAuto", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static void loadAutoPlay() {
		DataInputStream dis = null;
		try {
			// A missing store throws at the open; an empty one is closed unread. In both cases
			// autoLevelIndex stays unchanged.
			RecordStore store = RecordStore.openRecordStore("plantsAuto", false);
			if (store.getNumRecords() > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
				dis = new DataInputStream(bais);
				// Only the level is restored; the rest of the auto-mode state starts fresh with
				// each round.
				autoLevelIndex = dis.readInt();
				dis.close();
				bais.close();
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static void deleteAutoPlay() {
		// The whole store goes, so the next save adds record id 1 again, the id loadAutoPlay
		// reads; deleting only the record would leave the next save at id 2.
		RecordStore store = null;
		try {
			// Opening without create throws RecordStoreNotFoundException when the store is absent.
			// It is a RecordStoreException, so the catch below prints it.
			store = RecordStore.openRecordStore("plantsAuto", false);
			System.out.println(
					"delAutoStore " + store.getNumRecords());
			if (store.getNumRecords() > 0) {
				store.closeRecordStore();
				RecordStore.deleteRecordStore("plantsAuto");
			} else {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			System.out.println(
					"delAutoStore " + e);
		}
	}
}
