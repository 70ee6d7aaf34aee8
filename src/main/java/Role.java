/*
 * Models one planted fruit unit. init copies its kind's row from the static tables, update
 * advances the animation and runs the kind's attack rule each tick, and paint draws the sprite
 * parts and a health bar. paint also sets primaryShot when the drawn part matches the kind's
 * attack frame. update reads that flag through fireShots, which lets fireBullets step the shot
 * sequence and createBullet spawn bullets via PlantsCanvas. State 2 is attacking, 0 idle and 4
 * dead, and init must run before update or paint because it builds the weapon and shot arrays.
 */
import javax.microedition.lcdui.Graphics;

public final class Role extends Entity {
	/** 上次攻击的时间 */
	private long lastAttackTime = 0;
	/**
	 * Indexed by kind; update moves to the next frame only when frameTimer exceeds this value, so
	 * 3 holds each frame for four calls and 0 advances on every call.
	 */
	private static final byte[] FRAME_DELAYS = {3,3,3,3,0,9,3,3,3,3,3,3,3,3,3};
	/**
	 * Set to 10 by a damaging takeDamage call; paint counts it down and draws only on even values,
	 * and takeDamage ignores further damage until it is back to 0.
	 */
	private int blinkTimer = 0; // 受击闪烁剩余帧数
	/** 攻击的间隔时间 */
	private int attackInterval;
	
	/** 是否攻击结束 */
	private boolean finished = false;
	
	/** 初始坐标x */
	private int originX2;
	
	/** 初始坐标y */
	private int originY2;
	
	/** 跳跃阶段: 1 原地弹跳, 2 向前跳 */
	private int aimMode = 0;
	
	/**
	 * Used by kind 3 only: latched true once a zombie enters its trigger area, and cleared by step
	 * when the leap lands.
	 */
	private boolean triggered = false;
	
	/** 当前帧为攻击帧时为1, 否则为0 */
	private int primaryShot = 0;
	
	public static int sunshine = 50;

	/** Health and the column it was planted from. */
	int hp, worldX;
	byte frameDelayLimit;
	
	/** 不同的植物攻击时的sprite的帧号 */
	private static final int[] primaryFrames = {1,4,2,-1,-1,-1,3,-1,-1,1,5,3,2,-1,-1};
	
	/** 该水果的宽度 */
	private static final short[] widths = {30, 40, 40, 40, 20,
		50, 40, 40, 48, 33, 40, 44, 25, 20, 20};

	/** 该水果的高度 */
	private static final short[] heights = {37, 30, 35, 30, 33,
		30, 46, 40, 45, 40, 40, 30, 25, 20, 15};

	/** 水果的基本属性: 图片号, 最大血量, 帧延迟, -, 攻击间隔, 防御, -, -, 攻击模式 */
	static int[][] stats = {
		{0, 100, 3, 0, 10, 1, 1, 1, 0},
		{4, 100, 3, 0, 2, 1, 1, 1, 0},
		{9, 100, 3, 0, 3, 1, 1, 1, 0},
		{17, 100, 3, 0, 2, 1, 1, 1, 1},
		{7, 100, 3, 0, 2, 1, 1, 1, 1},
		{6, 100, 3, 0, 2, 1, 1, 1, 1},
		{11, 100, 3, 0, 2, 1, 1, 1, 1},
		{15, 100, 3, 0, 2, 1, 1, 1, 1},
		{8, 500, 3, 0, 2, 1, 1, 1, 1},
		{19, 100, 3, 0, 4, 1, 1, 1, 0},
		{1, 100, 3, 0, 4, 1, 1, 1, 0},
		{3, 100, 3, 0, 4, 1, 1, 1, 0},
		{13, 100, 3, 0, 4, 1, 1, 1, 0},
		{16, 100, 3, 0, 2, 1, 1, 1, 1},
		{18, 100, 3, 0, 2, 1, 1, 1, 1}};

	/** 各水果每个状态的动画帧序列 */
	private static final byte[][][] animations = {
		{{0,0},{0,0},{0,0},{0,0},{1,1}}, // 0
		{{0,0},{0,0},{1,1},{0,0},{2,2}}, // 1
		{{0,0},{0,0},{1,1},{0,0},{2,2}}, // 2
		{{0,0},{0,0},{1,1},{0,0},{2,2}}, // 3
		{{0,0},{0,0},{1,1},{0,0},{1,1}},  // 4
		{{0,0},{0,0},{1,1},{0,0},{2,2}},  // 5
		{{0,0},{0,0},{1,1},{0,0},{2,2}},  // 6
		{{0,0},{0,0},{0,0},{0,0},{1,1}},  // 7
		{{0,0},{0,0},{1,1},{0,0},{2,2}},  // 8
		{{0,0},{0,0},{1,1},{0,0},{2,2}},  // 9
		{{0,0},{0,0},{1,1},{0,0},{2,2}},  // 10
		{{0,0},{0,0},{1,1},{0,0},{2,2}},  // 11
		{{0,0},{0,0},{1,1},{0,0},{2,2}},  // 12
		{{0,0},{0,0},{1,1},{0,0},{2,2}},  // 13
		{{0,0},{0,0},{0,0},{0,0},{0,0}}  // 14
	};

	/** 类型, 初始子弹坐标X, 初始子弹坐标Y */
	private static final byte[][] weaponParams = {
		{0,0,-21}, // 0
		{0,25,-15}, // 1
		{0,10,-19}, // 2
		{0,0,0}, // 3
		{0,0,0}, // 4
		{0,0,0}, // 5
		{0,7,-33}, // 6
		{0,0,0}, // 7
		{0,0,0}, // 8
		{0,30,-24}, // 9
		{0,25,-16}, // 10
		{0,20,-15}, // 11
		{0,5,-14}, // 12
		{0,0,0}, // 13
		{0,0,0} // 14
	};
	
	/** 水果武器的初始类型, -1为不设置.*/
	static byte[] weaponTypes = {
		0, 1, 2, -1, -1,
		-1, 3, -1, -1, 4,
		 5, 6, 7, -1, -1
	};
	
	/** 该水果的攻击检测范围 */
	private static int[][] hitBoxes = {
	       {288, 400},{288, 58},{288, 58},{60,  30},{48,  58},{48, 58},
	       {288, 400},{48,  58},{48,  58},{288, 58},{288, 58},{288, 58},
	       {288, 58},{48, 58},{48, 58}
	   };
	
	/** 防御值 */
	private int defense;
	/**
	 * Reused by every getHitBox call as {left, top, width, height}, so a later call overwrites the
	 * array an earlier caller holds.
	 */
	private int[] hitBoxBuffer = new int[4];
	
	/**
	 * Width of a full bar; paint scales the red fill by hp over the kind's max hp, e.g. 40 * 75 /
	 * 100 = 30 pixels.
	 */
	private byte barWidth = 40; // 血条长度

	/** 攻击模式: 0 远程, 1 近战 */
	private int mode;
	
	/** 水果的弹药列表 */
	private Plant[] weapons;
	private int firedCount = 0;
	
	/** 子弹发射 */
	private byte[] shotIndexes;
	/**
	 * Per weapon: shotIndexes picks the current entry of its Plant.costs row and shotTimers counts
	 * calls toward that entry's delay.
	 */
	private byte[] shotTimers;

	/**
	 * 初始化
	 * @param fruitType 角色类型
	 */
	public final void init(int fruitType, int screenX, int screenY, int worldX) {
		// Counters start from zero so the animation and kind 3's bounce count begin fresh;
		// originX2 and originY2 below keep the planting point for kind 3's jump and for die's tile
		// lookup.
		this.aimMode = 0;
		this.frameTimer = 0;
		this.ticks = 0;
		this.kind = (byte) fruitType;
		this.x = screenX;
		this.y = screenY;

		this.originX2 = this.x;
		this.originY2 = this.y;
		this.width = widths[fruitType];
		this.height = heights[fruitType];
		this.worldX = worldX;

		// 炸弹
		try {
			// Only one weapon is made; the i * 3 stride lets a weaponParams row hold three bytes
			// per weapon.
			weapons = new Plant[1];
			for (int i = 0; i < weapons.length; i++) {
				byte type = weaponParams[kind][0 + i * 3];
				byte xOff = weaponParams[kind][1 + i * 3];
				byte yOff = weaponParams[kind][2 + i * 3];
				weapons[i] = new Plant(kind, type, xOff, yOff);
				weapons[0].reset();
			}
			// A -1 entry leaves the weapon's cell as built; any other value is set at level 0.
			if (weaponTypes[kind] != -1) {
				byte wType = weaponTypes[kind];
				int wLevel = 0;
				weapons[0].setCell((byte) wLevel, wType);
			}

			// 设置同步
			shotIndexes = new byte[weapons.length];
			shotTimers = new byte[weapons.length];

		} catch (Exception e) {
			System.out.println("Fruits reSetWeap " + e);
		}

		this.image = (byte) stats[kind][0];
		this.hp = stats[kind][1];
		this.frameDelayLimit = (byte) stats[kind][2];

		this.attackInterval = stats[kind][4];
		this.defense = stats[kind][5];
		this.mode = stats[kind][8];

		// Starting the clock here makes a ranged unit wait a full attackInterval before its first
		// attack.
		lastAttackTime = Clock.now();

		setState((byte) 0);
	}

	/**
	 * Raises every kind's max hp by a truncated tenth: 100 becomes 110, 500 becomes 550, and a
	 * second call turns 110 into 121. paint and takeDamage read the new max at once, even for
	 * units already planted.
	 */
	public static void boostHealth() {
		for (int i = 0; i < stats.length; i++) {
			int bonus = stats[i][1] / 10;
			stats[i][1] += bonus;
		}
	}

	/**
	 * Same truncated tenth for defense, so a value below 10 gains nothing, e.g. 1 / 10 is 0.
	 */
	public static void boostDefense() {
		for (int i = 0; i < stats.length; i++) {
			int bonus = stats[i][5] / 10;
			stats[i][5] += bonus;
		}
	}

	/**
	 * Movement for kind 3. With direction true it moves 8 forward per call, rising 15 until x
	 * passes half a cell beyond originX2, then falling 15 until y is back at originY2. With a half
	 * cell of 20 it climbs three calls to 45 above and lands three calls later. Landing deals -550
	 * to any zombie under the hit box, spawns effect 7 and kills the unit.
	 */
	private void step(boolean direction) {
        if (direction) {
            if (this.x < this.originX2 + (Camera.cellWidth >> 1)) {
                this.x += 8;
                this.y += -15;
            } else {
                this.x += 8;
                this.y += 15;
                if (this.y >= this.originY2) {
                    Actor a = null;
                    if ((a = ZombieSpawner.findHit(getHitBox())) != null)
                        a.takeHit(-550, 1);
                    hp = 0;
                    PlantsCanvas.spawnEffect((byte) 7, this.x, this.y);
                    this.die();
                    triggered = false;
                }
            }
        } else {
			// ticks counts the bounce here. The fruit rises 10 per tick for 5 ticks, then
			// falls 10 per tick until it is within 10 of originY2.
			ticks++;
			// ticks is incremented first and starts at 0, so the rise covers ticks 1 to 4, 40 in
			// all, and the fall lands on its third call, at originY2 - 10.
			if (this.ticks < 5) {
				this.y += -10;
			} else if (ticks >= 5) {
				this.y = this.y + 10;
				if (this.y + 10 >= this.originY2) {
                    Actor a = null;
                    if ((a = ZombieSpawner.findHit(getHitBox())) != null)
                        a.takeHit(-550, 1);
                    hp = 0;
                    PlantsCanvas.spawnEffect((byte) 7, this.x, this.y);
                    this.die();
                    triggered = false;
				}
			}
		}
    }

	/**
	 * 发射子弹同步更新
	 */
	private void fireBullets() {
		try {
			firedCount = 0;
			for (int i = 0; i < weapons.length; i++) {
				// A weapon is skipped when it is null or when isIdle() returns false.
				if (weapons[i] == null || !weapons[i].isIdle()) {
					continue;
				}

				// Each weapon walks a Plant.costs row of per-shot delays. For a row {2, 3, 0},
				// entry 0 waits two calls and fires, and entry 1 waits three and fires. Entry 2
				// fires nothing but sets finished, and the next call sees index 3 and wraps to 0.
				if (shotIndexes[i] >= Plant.costs[Plant.unitStats[weapons[i].getCol()][weapons[i]
						.getRow()][0]].length) {
					shotTimers[i] = 0;
					shotIndexes[i] = 0;
				}
				if (shotTimers[i] < Plant.costs[Plant.unitStats[weapons[i].getCol()][weapons[i]
						.getRow()][0]][shotIndexes[i]]) {
					shotTimers[i]++;
				} else {
					// fire
					final int last = Plant.costs[Plant.unitStats[weapons[i].getCol()][weapons[i]
							.getRow()][0]].length - 1;
					// The last entry only ends the sequence; fireShots then returns the unit to
					// state 0.
					if (shotIndexes[i] < last) {
						// 每个小段每颗子弹的运动状态
						createBullet(i);

					} else {
						finished = true;
					}
					shotTimers[i] = 0;
					shotIndexes[i]++;
				}
			}
		} catch (Exception e) {
			System.out.println("Role FireUpdate " + e);
		}
	}

	/**
	 * 创建子弹对象
	 */
	private void createBullet(int i) {
		try {
			byte col = weapons[i].getCol();
			byte row = weapons[i].getRow();
			int bootsIndex = Plant.unitStats[col][row][1];
			// levelStats rows hold five shorts per bullet, read at j * 5 plus 0 to 4, so length /
			// 5 is the bullet count; Plant.stats holds two target values per bullet.
			int shotCount = Plant.levelStats[col][bootsIndex].length / 5;
			int angleBase = 0;
			for (int j = 0; j < shotCount; j++) {
				short spriteCol = Plant.levelStats[weapons[i].getCol()][Plant.unitStats[weapons[i]
						.getCol()][weapons[i].getRow()][1]][0 + j
						* 5];
				// The start point adds the Role position, the weapon's own offset and the bullet's
				// offsets at 1 and 2.
				int startX = x + weapons[i].getX()
						+ Plant.levelStats[weapons[i].getCol()][Plant.unitStats[weapons[i]
								.getCol()][weapons[i].getRow()][1]][1 + j
								* 5];
				int startY = y
						+ weapons[i].getY()
						+ Plant.levelStats[weapons[i].getCol()][Plant.unitStats[weapons[i]
								.getCol()][weapons[i].getRow()][1]][2 + j
								* 5];

				int targetX = Plant.stats[weapons[i].getCol()][Plant.unitStats[weapons[i]
						.getCol()][weapons[i].getRow()][1]][0
						+ (j << 1)];
				int targetY = Plant.stats[weapons[i].getCol()][Plant.unitStats[weapons[i]
						.getCol()][weapons[i].getRow()][1]][1
						+ (j << 1)];

				// Spreads bullets by the step in unitStats column 2. Step 0 puts them all at
				// angleBase. An even count with a step other than 45 centres them, e.g. 2 bullets
				// with step 30 give -15 and 15. Otherwise they sit one step apart starting at -(n
				// - 1) / 2 steps, e.g. 3 with step 20 give -20, 0, 20.
				int slicePos = 0;
				if (Plant.unitStats[weapons[i].getCol()][weapons[i].getRow()][2] == 0) {
					slicePos = angleBase;
				} else if (shotCount % 2 == 0
						&& Plant.unitStats[weapons[i].getCol()][weapons[i].getRow()][2] != 45) {
					slicePos = angleBase + (1 - shotCount + (j << 1))
							* Plant.unitStats[weapons[i].getCol()][weapons[i].getRow()][2]
							/ shotCount;
				} else {
					slicePos = angleBase
							- (shotCount - 1)
							/ 2
							* Plant.unitStats[weapons[i].getCol()][weapons[i].getRow()][2]
							+ j
							* Plant.unitStats[weapons[i].getCol()][weapons[i].getRow()][2];
				}

				short anglus = Plant.levelStats[weapons[i].getCol()][Plant.unitStats[weapons[i]
						.getCol()][weapons[i].getRow()][1]][3
						+ j * 5];
				// Reads offset 1 of the bullet's entry, the same value added to startX above.
				short OBJECT_NUMBER = Plant.levelStats[weapons[i].getCol()][Plant.unitStats[weapons[i]
						.getCol()][weapons[i].getRow()][1]][1
						+ j * 5];
				short bulletTypeIndex = Plant.levelStats[weapons[i].getCol()][Plant.unitStats[weapons[i]
						.getCol()][weapons[i].getRow()][1]][4
						+ j * 5];
				PlantsCanvas.spawnFruitBullet((byte) spriteCol, weapons[i].getCol(),
						weapons[i].getRow(), startX, startY, targetX, targetY,
						slicePos, (byte) anglus, OBJECT_NUMBER, bulletTypeIndex);
			}
		} catch (Exception ee) {
			System.out.println("Role createBullet " + ee);
		}
	}

	public final void paint(Graphics g) {
		if(blinkTimer > 0){
			blinkTimer--;
		}
		
		// blinkTimer is counted down before this test, so after a hit the sprite and bar show only
		// on every other call.
		if(blinkTimer % 2 == 0){
			Graphics G = g;
			Role p = this;
			byte realIndex = 0;
			byte drawIndex = 0;
			try {
				realIndex = p.frameIndices[p.direction];
				// A -1 entry draws no parts and leaves primaryShot as it was.
				if (p.frameData[realIndex][p.frame] != -1) {
					int idx = 0;
					byte colorset;
					int alpha = 0;
					drawIndex = p.frameData[p.frameIndices[p.direction]][p.frame];
					short[] drawdata = GameResources.fruitPartRects[p.image][drawIndex];

					// PRIMARYSHOOT
					if (drawIndex == primaryFrames[p.kind]) {
						p.primaryShot = 1;
					} else {
						p.primaryShot = 0;
					}

					short[] curcoldata = new short[4];
					idx = 0;
					// drawdata holds four shorts per part. The first two go to Entity.quadrant.
					// The absolute second value minus 1, times 4, selects four shorts of
					// fruitPartOffsets. The last two offset the part from the Role position,
					// shifted by the scroll.
					while (idx < drawdata.length / 4) {
						// 根据COLDATA的方向，帧数，动作数读出对应的COLDATA文件
						colorset = Entity.quadrant(drawdata[idx << 2], drawdata[1
								+ (idx << 2)]);
						alpha = Math
								.abs(GameResources.fruitPartRects[p.image][drawIndex][1 + (idx << 2)]) - 1;
						alpha <<= 2;
						for (int j = 0; j < curcoldata.length; j++) {
							curcoldata[j] = GameResources.fruitPartOffsets[p.image][alpha + j];
						}
						int dx = p.x + drawdata[2 + (idx << 2)]
								- PlantsCanvas.scrollX;
						int dy = p.y + drawdata[3 + (idx << 2)];
						Painter.drawPart(G, curcoldata, dx, dy,
								colorset, GameResources.plantFrames[p.image]);
						idx++;
					}
				}
				// The clip is reset to the full 240 x 320 area before the bar is drawn.
				G.setClip(0,0,240,320);
				
				// 血条
				Graphics g1 = G;
				Role scr = p;
				g1.setColor(0x00000000);
				// A black frame two pixels wider than the bar holds a red fill inset by one pixel.
				// Its left edge is half a cell left of x, and it sits above the sprite's top.
				g1.fillRect(scr.x - (Camera.cellWidth>>1) - PlantsCanvas.scrollX,
						scr.y - scr.height - 7, scr.barWidth + 2, 5);
				g1.setColor(0x00ff0000);
				g1.fillRect(scr.x - (Camera.cellWidth>>1) - PlantsCanvas.scrollX
						+ 1, scr.y - scr.height + 1 - 7, scr.barWidth
						* scr.hp / stats[scr.kind][1], 3);
			} catch (Exception e) {
				System.out.println("Fruits paint " + e + " imgid=  " + p.image + " type "
						+ p.kind);
				System.out.println("frame " + p.frame + " cartoon_index " + p.direction
						+ " a " + realIndex);
				System.out.println("error " + e + "  framelist  " + drawIndex);
			}
		}

	}

	/**
	 * For kind 3 the box stays on the planting point except during the forward leap (aimMode 2),
	 * and its top is height above the position; other kinds start the box at y.
	 */
	private int[] getHitBox() {
		if (kind == 3) {
			if (aimMode == 2) {
				hitBoxBuffer[0] = x - (width / 2);
				hitBoxBuffer[1] = y - height;
			} else {
				hitBoxBuffer[0] = originX2 - (width / 2);
				hitBoxBuffer[1] = originY2 - height;
			}
		} else {
			hitBoxBuffer[0] = x - (width / 2);
			hitBoxBuffer[1] = y;
		}
		hitBoxBuffer[2] = width;
		hitBoxBuffer[3] = height;
		return hitBoxBuffer;
	}

	/**
	 * Overlap along x uses the span from the leftmost left edge to the other box's right edge. A
	 * role at x 100 with width 40 (80 to 120) and a box {60, y, 30} give a span of 60, under 70,
	 * so this returns true. A box at 50 gives 70, so edges that only touch do not count. The box's
	 * top must also equal y exactly.
	 */
	public final boolean collides(int[] box, int flag) {
		int l1;
		int r1;
		if (box[0] < x - (width >> 1)) {
			l1 = box[0];
			r1 = x - (width >> 1) + width;
		} else {
			l1 = x - (width >> 1);
			r1 = box[0] + box[2];
		}

		if (((r1 - l1) < (box[2] + width)) && (box[1] == y)) {
			return true;
		}

		return false;
	}

	public final boolean isDead() {
		if (state == 4) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Kind 3 uses its planting point because it may have leapt away; the tile half a cell left and
	 * one cell above goes to Camera.consume with RoleRegistry.tileCosts[kind].
	 */
	public final void die() {
		hp = 0;
		frame = 0;
		setState((byte) 4);
		if (kind == 3) {
			Camera.consume(Camera.findTileIndex(originX2
					- (Camera.cellWidth >> 1), originY2
					- Camera.cellHeight), RoleRegistry.tileCosts[kind]);
		} else {
			Camera.consume(Camera.findTileIndex(x
					- (Camera.cellWidth >> 1), y
					- Camera.cellHeight), RoleRegistry.tileCosts[kind]);
		}
	}

	private void setState(byte stat) {
		frame = 0;
		this.state = stat;
		// In state 4, frameIndices and frameData keep the previous sequence, which paint keeps
		// drawing.
		if (isDead() || animations[this.kind][this.state] == null) {
		} else {
			this.frameIndices = animations[this.kind][this.state];
			this.frameData = GameResources.fruitPartPixels[image];
		}

	}

	public final void update() {
		// Leaving the area x -100 to 750, or going below y 320, kills the unit.
		if (x < -100 || x > 750 || y > 320) {
			die();
		}

		// The frame-list length for the current state sets where frames wrap while alive or stop
		// once dead.
		int index = animations[this.kind][this.state][this.direction];
		int imageInfoLength = GameResources.fruitPartPixels[image][index].length;

		if (state == 4) {
			// 死亡时最后一帧不消失
			this.frameTimer++;
			if (this.frameTimer > FRAME_DELAYS[this.kind]) {
				this.frame = (byte) (this.frame < imageInfoLength - 1 ? this.frame + 1
						: imageInfoLength - 1);
				this.frameTimer = 0;
			}

		} else {
			this.frameTimer++;
			if (this.frameTimer > FRAME_DELAYS[this.kind]) {
				this.frame = (byte) (this.frame < imageInfoLength - 1 ? this.frame + 1
						: 0);
				this.frameTimer = 0;
			}
		}
		
		// 攻击检查
		{
			Role p = this;
			// Kind 0 attacks on its interval whether or not a zombie is near. Other ranged kinds
			// need one between x and x plus the kind's range on the same y. Math.abs keeps the
			// delay positive if Clock.now() is below lastAttackTime.
			if (p.mode == 0) { // 远程
				if (p.kind == 0
						|| ZombieSpawner.anyInRange(p.x, p.y,
								p.x + hitBoxes[p.kind][0], p.y)) {
					long delay = Math.abs(Clock.now() - p.lastAttackTime);
					if (delay > p.attackInterval) {
						p.setState((byte) 2);
						p.lastAttackTime = Clock.now();
					}
				}
			} else if (p.mode == 1) { // 近战
				// Kind 4 acts once on contact: it deals -550 to the target and dies in the same
				// call.
				if (p.kind == 4) {
					Actor a = null;
					if ((a = ZombieSpawner.findTarget(p.getHitBox())) != null) {
						p.setState((byte) 2);
						a.takeHit(-550, 0);
						p.die();
					}
				} else if (p.kind == 7) {
					// 治疗碰到的角色
					Role s = null;
					// Kind 7 heals a touched Role after 10 contact updates, passing that Role's
					// full max hp so takeDamage clamps it to full, then dies.
					if ((s = RoleRegistry.findRole(p.getHitBox())) != null) {
						p.ticks++;
						if (p.ticks >= 10) {
							p.ticks = 0;
							s.takeDamage(stats[s.kind][1]);
							p.die();
						}
					}
				} else if (p.kind == 13) {
					// Kind 13 waits 20 updates, then calls applyAction over the rectangle from 0,0
					// to columns by rows cells past its position, and dies.
					p.ticks++;
					if (p.ticks >= 20) {
						p.ticks = 0;
						ZombieSpawner.applyAction(0, 0, p.x
								+ Camera.columns
								* Camera.cellWidth, p.y + Camera.rows
								* Camera.cellHeight, 1, 0, 0);
						p.die();
						PlantsCanvas.spawnEffect((byte) 0, p.x, p.y);
					}
				} else if (p.kind == 5) {
					// Kind 5 shows state 2 for ticks 20 to 29, then at 30 deals -550 in the square
					// one cell around it and dies.
					p.ticks++;
					if (p.ticks >= 20 && p.ticks < 30) {
						p.setState((byte) 2);
					} else if (p.ticks >= 30) {
						p.ticks = 0;
						PlantsCanvas.spawnEffect((byte) 4, p.x,
								p.y);
						ZombieSpawner.applyAction(p.x
								- Camera.cellWidth, p.y - Camera.cellHeight,
								p.x + Camera.cellWidth, p.y + Camera.cellHeight,
								0, -550, 0);
						p.hp = 0;
						p.die();
					}
				} else if (p.kind == 6) {
					// Kind 6 attacks for ticks 20 to 29, idles through 39 and dies at 40, calling
					// fireShots every update.
					p.ticks++;
					if (p.ticks >= 20 && p.ticks < 30) {
						p.setState((byte) 2);
					} else if (p.ticks >= 40) {
						p.ticks = 0;
						p.die();
					}
					p.fireShots();
				} else if (p.kind == 3) {
					// 撞得花
					if (!p.triggered) {
						// The area spans from half a width left of the planting point to the
						// kind's first range value right of it, and down by the second range value
						// minus height.
						p.triggered = ZombieSpawner.anyInRange(
								p.originX2 - (p.width >> 1), p.originY2,
								p.originX2 + hitBoxes[p.kind][0],
								p.originY2 + hitBoxes[p.kind][1] - p.height);
					}
					if (p.triggered) {
						Actor a = null;
						// While a zombie overlaps the box and no forward leap has begun, the fruit
						// bounces in place; once aimMode is 2 it keeps leaping until it lands.
						if ((a = ZombieSpawner.findHit(p.getHitBox())) != null) {							
							if(p.aimMode != 2){
								p.step(false);
								p.aimMode = 1;
							}else{
								p.step(true);
								p.aimMode = 2;
							}
						}else{
							p.step(true);
							p.aimMode = 2;
						}
					}
				}

				
			}
		}

		if (mode == 0) {
			fireShots();
		}else if(mode == 1 && kind == 6 && primaryShot == 1) {
			fireBullets();
		}
	}

	/**
	 * Acts only in state 2. While the sequence runs, it fires only on the painted attack frame.
	 * Once finished is set, the unit returns to state 0 and fresh arrays restart each weapon at
	 * entry 0.
	 */
	private void fireShots() {
		Role p = this;
		if (p.state == 2) {
			if (!p.finished) {
				if (p.primaryShot == 1) {
					p.fireBullets();
				}
			} else {
				finished = false;
				p.setState((byte) 0);
				p.shotIndexes = new byte[p.weapons.length];
				p.shotTimers = new byte[p.weapons.length];
			}
		}
	}

	/**
	 * Negative values damage and positive values heal. Damage counts only while blinkTimer is 0
	 * and is reduced by defense, e.g. -10 with defense 1 takes 9, and a defense larger than the
	 * damage turns it into healing. Health is clamped to the kind's max after the death check.
	 */
	public final void takeDamage(int damage) {
		if (damage < 0) {
			// 拼攻击才有闪烁效果
			if (blinkTimer == 0) {
				damage += defense;
				hp += damage;
				blinkTimer = 10;
			}
		} else {
			hp += damage;
		}
		if (hp <= 0) {
			this.die();
		}
		if (hp > stats[kind][1]) {
			hp = stats[kind][1];
		}
	}
}
