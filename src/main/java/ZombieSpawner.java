/*
 * Drives the enemy side of a level: fixed per-level tables set how many actors each of four stages
 * releases, in what batch sizes, types, lanes and timings, and update() turns them into spawns
 * into a pool of 40 reusable Actor slots. All state is static, so the singleton's instance methods
 * and the static helpers share one pool and one set of counters. reset() clears the counters and
 * lets spawnInitialLayout() place the opening actors again, after which update() is called each
 * tick alongside animateZombies() and render(). The query and action methods let other code find
 * or affect live actors by position. When every stage is spent and no actor is alive, a short idle
 * count hands off through PlantsCanvas.pendingAction.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 僵尸管理器
 * 控制僵尸的生成、更新与绘制
 */
public final class ZombieSpawner {
    private static ZombieSpawner instance = null;          // 单例实例
    /**
     * Fixed pool of 40 slots; a slot holding a dead Actor is reused by spawn() rather than
     * reallocated, so at most 40 objects exist until dispose() drops them.
     */
    private static Actor[] zombies = new Actor[40];          // 僵尸数组
    private static long lastSpawnTime = 0L;       // 最后生成时间
    private static long now = 0L;              // 当前时间
    /**
     * Index of the current stage, 0..3 in every table row; reaching waveCounts[level].length (4)
     * ends spawning for the level.
     */
    private static byte stage = 0;          // 当前阶段
    /**
     * Counts spawns in the current stage, including initial-layout spawns after reset; compared
     * with waveCounts[level][stage] to decide when the stage advances.
     */
    private static byte spawnedInWave = 0;          // 当前波已生成数量
    private static long interval = 0L;          // 生成间隔
    private static byte batchSize = 0;          // 批量生成数量
    private static byte zombieType = 0;          // 僵尸类型
    private static int spawnX = 0;          // 生成X坐标
    private static int spawnY = 0;          // 生成Y坐标
    /**
     * Counts render frames of the stage warning; it stays above 20 after a warning ends and is
     * only zeroed on a stage change or reset, which limits the warning to once per stage.
     */
    private static byte flashTicks = 0;            // 警告闪烁计时
    private static boolean flashing = false;            // 是否正在闪烁

    /**
     * Running total for the level; update() stops spawning once it reaches sumWaveCounts(level),
     * and renderStatus() uses it for the progress marker.
     */
    private static int totalSpawned = 0;          // 总生成数
    private static byte[][] waveCounts;                     // 各关卡各阶段僵尸总数
    private static byte[][] batchSizes;                     // 各关卡各阶段批量大小
    private static long[][] intervals;                     // 各关卡各阶段间隔
    private static byte[][][] zombieTypes;                       // 各关卡各阶段可生成的僵尸类型
    private static byte[][][] spawnLanes;                          // 各关卡各阶段生成行列
    /**
     * Start of the batch-gap wait for the current stage; set on the first eligible tick and
     * cleared only on stage change or reset, so the gap delays only a stage's first batch.
     */
    private static long lastTick = 0L;           // 最后批次计时
    /**
     * Counts update() calls seen with spawning finished and no live actor; past 30 it triggers the
     * level-end action.
     */
    private static int idleTicks = 0;                  // 全部消灭后的计数

    public static String[] typeNames = {            // 僵尸类型名称
            "普通僵尸", "僵尸医生", "游泳僵尸", "自杀僵尸",
            "坑工僵尸", "红发僵尸", "大肚医生", "红巨人僵尸",
            "绿巨人僵尸", "气球僵尸", "僵尸狗", "大虫子"
    };

    private static byte[][] initialLayout;                    // 初始布局的僵尸类型
    private static boolean initialized = false;                   // 是否已初始化

    /**
     * While true, update() spawns nothing and render() draws the red alert, vibrates, and after
     * the timeout posts pendingAction 6.
     */
    public static boolean bloodFlash = false;                   // 红色闪烁事件
    public static long flashStart = 0L;                    // 闪烁开始时间
    /**
     * Set together with freezeStart by applyAction() action 1; nothing in this class reads or
     * clears it.
     */
    public static boolean frozen = false;                   // 僵尸是否冻结
    public static long freezeStart = 0L;                    // 冻结开始时间


    // 各关卡僵尸配置
    static {
        // 阶段可生成的僵尸类型配置
        byte[][][] counts = new byte[16][][];
        counts[0] = new byte[][]{{0}, {0}, {0}, {0}};                                            // 第1关
        counts[1] = new byte[][]{{0, 1}, {0, 1}, {0, 1}, {0, 1}};                                // 第2关
        counts[2] = new byte[][]{{0, 1}, {0, 1}, {0, 1}, {0, 1}};                                // 第3关
        counts[3] = new byte[][]{{0, 1, 4}, {0, 1, 4}, {0, 1, 4}, {0, 1, 4}};                    // 第4关
        counts[4] = new byte[][]{{0, 1, 4, 5}, {0, 1, 4, 5}, {0, 1, 4, 5}, {0, 1, 4, 5}};        // 第5关
        counts[5] = new byte[][]{{0, 1, 4, 5}, {0, 1, 4, 5}, {0, 1, 4, 5}, {0, 1, 4, 5}};        // 第6关
        counts[6] = new byte[][]{{0, 1, 4, 5}, {0, 1, 4, 5, 5}, {0, 1, 4, 5}, {0, 1, 4, 5}};     // 第7关
        counts[7] = new byte[][]{{0, 1, 4, 5}, {0, 1, 4, 5, 0}, {0, 1, 4, 5, 0}, {0, 1, 4, 5, 0}}; // 第8关
        counts[8] = new byte[][]{{1, 1, 4, 5, 5}, {0, 1, 4, 5, 5}, {0, 1, 4, 5}, {5, 1, 4, 5, 0}}; // 第9关
        counts[9] = new byte[][]{{1, 1, 4, 5, 0}, {0, 1, 4, 5, 5}, {5, 1, 4, 0, 5}, {0, 1, 4, 5, 0}}; // 第10关
        counts[10] = new byte[][]{{0, 1, 4, 5, 0}, {0, 1, 4, 5, 0}, {0, 1, 4, 4, 5}, {0, 1, 4, 5, 4}};  // 第11关
        counts[11] = new byte[][]{{1, 1, 4, 5, 0}, {0, 1, 4, 5, 0}, {0, 1, 4, 5, 0}, {0, 1, 4, 5, 1}}; // 第12关
        counts[12] = new byte[][]{{0, 4, 1, 4, 5}, {0, 5, 1, 4, 5}, {0, 1, 4, 5}, {0, 1, 4, 5, 5}}; // 第13关
        counts[13] = new byte[][]{{0, 1, 1, 4, 5}, {0, 1, 4, 5}, {0, 1, 4, 5}, {0, 1, 5, 4, 5}};    // 第14关
        counts[14] = new byte[][]{{0, 1, 1, 4, 5}, {0, 1, 4, 5}, {0, 1, 4, 5}, {1, 0, 4, 5}};    // 第15关
        counts[15] = new byte[][]{{0, 5, 1, 4, 4}, {0, 1, 4, 5}, {0, 1, 4, 5}, {0, 1, 5, 4, 5}}; // 第16关
        zombieTypes = counts;

        // 阶段生成行配置
        byte[][][] lanes = new byte[17][][];
        lanes[0] = new byte[][]{{0}, {0}, {0}, {0}};            // 第1关：第0行
        lanes[1] = new byte[][]{{0, 1}, {0, 1}, {0, 1}, {0, 1}}; // 第2关：第0-1行
        lanes[2] = new byte[][]{{0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}}; // 第3关：第0-2行
        lanes[3] = new byte[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}}; // 第4关：第0-3行
        lanes[4] = new byte[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}}; // 第5关：第0-3行
        lanes[5] = new byte[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}}; // 第6关：第0-3行
        lanes[6] = new byte[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}}; // 第7关：第0-3行
        lanes[7] = new byte[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}}; // 第8关：第0-3行
        lanes[8] = new byte[][]{{0}, {0}, {0}, {0}};            // 第9关：第0行
        lanes[9] = new byte[][]{{0, 1}, {0, 1}, {0, 1}, {0, 1}}; // 第10关：第0-1行
        lanes[10] = new byte[][]{{0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}}; // 第11关：第0-2行
        lanes[11] = new byte[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}}; // 第12关：第0-3行
        lanes[12] = new byte[][]{{0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}}; // 第13关：第0-2行
        lanes[13] = new byte[][]{{0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}}; // 第14关：第0-2行
        lanes[14] = new byte[][]{{0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}}; // 第15关：第0-2行
        lanes[15] = new byte[][]{{0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}}; // 第16关：第0-2行
        lanes[16] = new byte[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}}; // 第17关：第0-3行
        spawnLanes = lanes;

        lastTick = 0L;
        idleTicks = 0;

        // 阶段僵尸总数配置
        byte[][] waves = new byte[16][];
        waves[0] = new byte[]{1, 1, 2, 2};                  // 第1关
        waves[1] = new byte[]{2, 2, 5, 5};                  // 第2关
        waves[2] = new byte[]{3, 5, 7, 7};                  // 第3关
        waves[3] = new byte[]{5, 7, 9, 12};                 // 第4关
        waves[4] = new byte[]{7, 10, 12, 15};               // 第5关
        waves[5] = new byte[]{7, 10, 12, 15};               // 第6关
        waves[6] = new byte[]{7, 10, 12, 18};               // 第7关
        waves[7] = new byte[]{7, 10, 12, 18};               // 第8关
        waves[8] = new byte[]{2, 3, 3, 4};                  // 第9关
        waves[9] = new byte[]{3, 4, 6, 6};                  // 第10关
        waves[10] = new byte[]{8, 12, 15, 18};              // 第11关
        waves[11] = new byte[]{8, 12, 15, 18};              // 第12关
        waves[12] = new byte[]{6, 8, 10, 12};               // 第13关
        waves[13] = new byte[]{6, 8, 10, 15};               // 第14关
        waves[14] = new byte[]{6, 10, 12, 15};              // 第15关
        waves[15] = new byte[]{8, 12, 15, 20};              // 第16关
        waveCounts = waves;

        // 阶段批量生成数量配置
        byte[][] batches = new byte[17][];
        batches[0] = new byte[]{1, 1, 2, 2};                // 第1关
        batches[1] = new byte[]{2, 2, 3, 5};                // 第2关
        batches[2] = new byte[]{2, 3, 5, 5};                // 第3关
        batches[3] = new byte[]{2, 5, 6, 7};                // 第4关
        batches[4] = new byte[]{2, 4, 7, 8};                // 第5关
        batches[5] = new byte[]{2, 5, 7, 8};                // 第6关
        batches[6] = new byte[]{2, 5, 7, 10};               // 第7关
        batches[7] = new byte[]{2, 5, 7, 10};               // 第8关
        batches[8] = new byte[]{1, 2, 2, 3};                // 第9关
        batches[9] = new byte[]{2, 3, 4, 5};                // 第10关
        batches[10] = new byte[]{2, 5, 8, 10};              // 第11关
        batches[11] = new byte[]{2, 5, 8, 10};              // 第12关
        batches[12] = new byte[]{3, 4, 5, 6};               // 第13关
        batches[13] = new byte[]{3, 4, 5, 6};               // 第14关
        batches[14] = new byte[]{3, 5, 7, 10};              // 第15关
        batches[15] = new byte[]{3, 5, 8, 12};              // 第16关
        batches[16] = new byte[]{5, 5, 12, 15};             // 第17关
        batchSizes = batches;

        // 阶段僵尸生成间隔配置
        long[][] ivs = new long[16][];
        ivs[0] = new long[]{20, 10, 10, 10, 5};             // 第1关
        ivs[1] = new long[]{30, 16, 16, 10, 5};             // 第2关
        ivs[2] = new long[]{30, 20, 20, 20, 5};             // 第3关
        ivs[3] = new long[]{30, 20, 20, 20, 5};             // 第4关
        ivs[4] = new long[]{30, 20, 20, 20, 5};             // 第5关
        ivs[5] = new long[]{30, 20, 20, 20, 5};             // 第6关
        ivs[6] = new long[]{30, 20, 20, 20, 5};             // 第7关
        ivs[7] = new long[]{30, 20, 20, 20, 5};             // 第8关
        ivs[8] = new long[]{30, 20, 20, 20, 5};             // 第9关
        ivs[9] = new long[]{30, 20, 20, 20, 5};             // 第10关
        ivs[10] = new long[]{30, 20, 20, 20, 5};            // 第11关
        ivs[11] = new long[]{30, 20, 20, 20, 5};            // 第12关
        ivs[12] = new long[]{30, 20, 20, 20, 5};            // 第13关
        ivs[13] = new long[]{30, 20, 20, 20, 5};            // 第14关
        ivs[14] = new long[]{30, 20, 20, 20, 5};            // 第15关
        ivs[15] = new long[]{30, 20, 20, 20, 5};            // 第16关
        intervals = ivs;
    }

    // 各关卡初始布局配置
    static {
        // Types spawned once by spawnInitialLayout(), one actor per entry, so levels 0-3 start
        // with three and later levels with four.
        byte[][] layouts = new byte[16][];
        layouts[0] = new byte[]{0, 0, 0};                   // 第1关
        layouts[1] = new byte[]{0, 1, 0};                   // 第2关
        layouts[2] = new byte[]{1, 0, 0};                   // 第3关
        layouts[3] = new byte[]{0, 1, 4};                   // 第4关
        layouts[4] = new byte[]{0, 1, 4, 5};                // 第5关
        layouts[5] = new byte[]{0, 1, 4, 5};                // 第6关
        layouts[6] = new byte[]{0, 1, 4, 5};                // 第7关
        layouts[7] = new byte[]{0, 1, 4, 5};                // 第8关
        layouts[8] = new byte[]{0, 1, 4, 5};                // 第9关
        layouts[9] = new byte[]{0, 1, 4, 5};                // 第10关
        layouts[10] = new byte[]{0, 1, 4, 5};               // 第11关
        layouts[11] = new byte[]{0, 1, 4, 5};               // 第12关
        layouts[12] = new byte[]{0, 1, 4, 5};               // 第13关
        layouts[13] = new byte[]{0, 1, 4, 5};               // 第14关
        layouts[14] = new byte[]{0, 1, 4, 5};               // 第15关
        layouts[15] = new byte[]{0, 1, 4, 5};               // 第16关
        initialLayout = layouts;
    }

    private ZombieSpawner() {
        // 单例模式，私有构造函数
    }

    /**
     * 更新僵尸生成逻辑
     *
     * @param level 当前关卡
     */
    public final void update(int level) {
        // 红色闪烁事件进行中时停止生成
        if (bloodFlash) {
            // Returning before any timer is read means the stage clock keeps running during the
            // flash, so an overdue batch can spawn on the first tick after it.
            return;
        }

        // 所有波已生成
        if (stage >= waveCounts[level].length || totalSpawned >= sumWaveCounts(level)) {
            // Reached once the stage index has run past the table or the level total is spawned;
            // the scan below treats a null slot and a dead Actor alike.
            boolean allZombiesDead = true;
            for (int i = 0; i < zombies.length; i++) {
                if (zombies[i] != null && !zombies[i].isDead()) {
                    allZombiesDead = false;
                    break;
                }
            }
            // 全部僵尸消灭后，等待一段时间再切换游戏状态
            if (allZombiesDead && ++idleTicks > 30) {
                // Hand-off value consumed by PlantsCanvas; idleTicks must pass 30, i.e. 31 calls
                // with no live actor, and is then zeroed, so the value is posted again every 31
                // such calls.
                PlantsCanvas.pendingAction = 4;
                idleTicks = 0;
            }
            return;
        }

        // 初始化生成时间
        if (lastSpawnTime < 1L) {
            // A zero lastSpawnTime marks a fresh level after reset(), so the first stage wait is
            // measured from here rather than from time 0.
            lastSpawnTime = now = Clock.now();
        }

        // 根据游戏模式调整生成间隔
        if (PlantsCanvas.gameMode == 0) {
            // Any other gameMode leaves interval at its previous value.
            interval = intervals[level][stage];
        } else if (PlantsCanvas.gameMode == 1) {
            interval = intervals[level][stage] / 3;
        }

        now = Clock.now();
        // 检查是否达到生成间隔
        if (now - lastSpawnTime > interval) {
            // 显示波次警告
            if (now - lastSpawnTime > interval + 3L && !flashing && flashTicks == 0) {
                // The warning starts only 3 units past the stage wait and only while flashTicks is
                // 0, so it shows once per stage; render() advances and ends it.
                flashing = true;
            }

            // 初始化批次计时
            if (lastTick < 1L) {
                // Starts the batch-gap wait on the first eligible tick of a stage; nothing later
                // in the stage moves lastTick, so subsequent batches are paced by lastSpawnTime
                // alone.
                lastTick = Clock.now();
            }

            // 检查批次间隔
            long currentTime = Clock.now();
            if (currentTime - lastTick > intervals[level][4]) {
                if (intervals[level][4] > 5L) {
                    // The gap is lowered by one on each passing check, whether it spawns or
                    // advances the stage, down to a floor of 5.
                    intervals[level][4] -= 1L;
                }

                // 随机生成批量数量
                Random random = new Random();
                // Math.abs of a remainder keeps the result in 0..n-1; 0 is then lifted to 1, so
                // for n = 7 the batch is 1 to 6.
                batchSize = (byte) Math.abs(random.nextInt() % batchSizes[level][stage]);
                if (batchSize == 0) {
                    batchSize = 1;
                }

                // 生成僵尸
                if (spawnedInWave < waveCounts[level][stage]) {
                    // The stage count is checked once per batch, before the loop; the loop also
                    // stops as soon as the level total is reached, e.g. with 5 left in the level a
                    // batch of 7 spawns 5.
                    for (int i = 0; i < batchSize && totalSpawned < sumWaveCounts(level); i++) {
                        // 随机选择僵尸类型
                        zombieType = zombieTypes[level][stage][Math.abs(random.nextInt() % zombieTypes[level][stage].length)];
                        // 生成坐标
                        spawnX = Camera.spawnStartX[level] + i * 50;
                        // Each actor in a batch starts 50 further right of the level's start x; y
                        // is lane * cellHeight + gridY + cellHeight, so lane 2 lands three cell
                        // heights below getGridY().
                        spawnY = spawnLanes[level][stage][Math.abs(random.nextInt() % spawnLanes[level][stage].length)] * Camera.cellHeight + Camera.getGridY() + Camera.cellHeight;
                        // 生成僵尸
                        spawn(zombieType, spawnX, spawnY, 0, (byte) 1);
                    }
                    // Restarting the stage wait here makes the next batch wait a full interval;
                    // the stage-advance branch leaves it untouched, so a new stage's wait is
                    // measured from the last spawn of the previous one.
                    lastSpawnTime = Clock.now();
                } else {
                    // 重置为新阶段
                    flashTicks = 0;
                    // Zeroing flashTicks re-arms the warning for the new stage; clearing lastTick
                    // makes the new stage's first batch wait the batch gap again.
                    spawnedInWave = 0;
                    stage++;
                    lastTick = 0L;
                }
            }
        }
    }

    /**
     * 生成僵尸
     *
     * @param type  僵尸类型
     * @param x     X坐标
     * @param y     Y坐标
     * @param extra 额外参数(未使用)
     * @param flag  标志(0初始布局,1波次生成)
     * @return 是否生成成功
     */
    private static boolean spawn(int type, int x, int y, int extra, byte flag) {
        // Linear scan for the first slot that is empty or holds a dead Actor; a live actor is
        // never overwritten.
        int index = 0;
        // 查找空槽(未创建或已失效)
        while (index < zombies.length && zombies[index] != null && !zombies[index].isDead()) {
            index++;
        }
        if (index >= zombies.length) {
            // With all 40 slots live the request is dropped and neither counter moves, so a full
            // pool delays the stage rather than skipping actors.
            return false;
        }

        // 创建僵尸对象
        if (zombies[index] == null) {
            zombies[index] = new Actor();
        }
        // A reused slot keeps its Actor object and is re-initialised through init(), with 0 passed
        // in place of the extra argument.
        zombies[index].init(type, x, y, 0, flag);
        // Both counters rise for initial-layout spawns too, so those count toward stage 0 and the
        // level total.
        spawnedInWave++;
        totalSpawned++;
        return true;
    }

    /**
     * 计算指定关卡僵尸总数
     *
     * @param level 关卡
     * @return 僵尸总数
     */
    private static int sumWaveCounts(int level) {
        // Recomputed on each call, including every loop test in update(); e.g. waves[4] {7, 10,
        // 12, 15} gives 44.
        int total = 0;
        for (int i = 0; i < waveCounts[level].length; i++) {
            total += waveCounts[level][i];
        }
        return total;
    }

    /**
     * 重置生成器状态(新关卡)
     */
    public static void reset() {
        // Slots are deactivated, not nulled, so the objects stay for spawn() to reuse.
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null) {
                zombies[i].deactivate();
            }
        }
        // Clearing initialized lets spawnInitialLayout() run again for the next level; zeroing
        // lastSpawnTime and lastTick makes update() restart both clocks.
        initialized = false;
        bloodFlash = false;
        spawnedInWave = 0;
        stage = 0;
        flashTicks = 0;
        flashing = false;
        totalSpawned = 0;
        now = 0L;
        lastSpawnTime = 0L;
        lastTick = 0L;
        // The coin count on Actor is zeroed with the rest of the level state.
        Actor.coinCount = 0;
    }

    /**
     * 获取单例实例
     *
     * @return 单例实例
     */
    public static ZombieSpawner getInstance() {
        // Created on first call; all state is static, so the instance only gives access to
        // update(), spawnInitialLayout() and render().
        if (instance == null) {
            instance = new ZombieSpawner();
        }
        return instance;
    }

    /**
     * 生成初始僵尸(随机列)
     *
     * @param level 当前关卡
     */
    public final void spawnInitialLayout(int level) {
        // Runs once per reset(); later calls do nothing until reset() clears the flag.
        if (!initialized) {
            // scrollX is set before x is computed because x is offset by it: a random column 0..5
            // times cellWidth plus 100, e.g. column 3 with cellWidth 40 gives 220.
            PlantsCanvas.scrollX = 100;
            Random random = new Random();
            for (int i = 0; i < initialLayout[level].length; i++) {
                zombieType = initialLayout[level][i];
                int x = Math.abs(random.nextInt() % 6) * Camera.cellWidth + PlantsCanvas.scrollX;
                spawnX = x;
                // Uses the current stage's lane row, which is stage 0 after reset().
                spawnY = spawnLanes[level][stage][Math.abs(random.nextInt() % spawnLanes[level][stage].length)] * Camera.cellHeight + Camera.getGridY() + Camera.cellHeight;
                // Flag 0 marks layout spawns; they still increment spawnedInWave, so on level 0
                // the three layout actors already exceed stage 0's count of 1 and the first batch
                // check advances the stage instead of spawning.
                spawn(zombieType, spawnX, spawnY, 0, (byte) 0);
            }
            initialized = true;
        }
    }

    /**
     * 停用所有僵尸
     */
    public static void deactivateAll() {
        // Same loop as in reset() but leaves every counter and flag alone.
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null) {
                zombies[i].deactivate();
            }
        }
    }

    /**
     * 渲染僵尸
     *
     * @param g 图形上下文
     */
    public final void render(Graphics g) {
        // Live actors are drawn in slot order, so a later slot paints over an earlier one where
        // they overlap.
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null && !zombies[i].isDead()) {
                zombies[i].paint(g);
            }
        }

        // 渲染警告
        g.setClip(0, 0, 240, 320);
        // The clip is reset to the full 240x320 area after actor painting; anchor 3 centres the
        // alert on (120,160), with alertImages indexed by stage for the wave warning.
        if (flashing) {
            g.drawImage(GameResources.alertImages[stage], 120, 160, 3);
            // flashTicks rises once per rendered frame, so the warning lasts 21 frames; it is not
            // reset here, which keeps update() from restarting it in the same stage.
            if (++flashTicks > 20) {
                flashing = false;
            }
        }
        // 渲染红色闪烁
        if (bloodFlash) {
            // Index 4 is the red alert; vibrate(80) is requested on every frame while it shows.
            g.drawImage(GameResources.alertImages[4], 120, 160, 3);
            Display.getDisplay(AppContext.midlet).vibrate(80);
            long currentTime = Clock.now();
            // Once more than 2 Clock units pass since flashStart, the flash ends and pendingAction
            // 6 is posted, which also lets update() resume spawning.
            if (Math.abs(currentTime - flashStart) > 2L) {
                flashStart = 0L;
                PlantsCanvas.pendingAction = 6;
                bloodFlash = false;
            }
        }
    }

    /**
     * 更新所有存活的僵尸
     */
    public static void animateZombies() {
        // Only live actors advance; dead slots are skipped until spawn() reuses them.
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null && !zombies[i].isDead()) {
                zombies[i].update();
            }
        }
    }

    /**
     * 渲染小地图标记
     */
    public static void renderMarkers(Graphics g, int unused, int currentH, int originalW, int originalH) {
        g.setColor(0xFF0000); // 红色
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null && !zombies[i].isDead()) {
                // World coordinates are scaled into the map box, multiplying before dividing to
                // keep precision: x 300 on a 600-wide map with originalW 60 gives 30; y uses 320
                // as the full height plus the currentH offset, and anchor 20 is top-left.
                int markerX = 0 + originalW * zombies[i].x / Camera.mapWidth();
                int markerY = currentH + originalH * zombies[i].y / 320;
                g.drawImage(GameResources.smallMapImages[1], markerX, markerY, 20);
            }
        }
    }

    /**
     * 渲染状态栏
     *
     * @param g 图形上下文
     * @param level 当前关卡
     */
    public static void renderStatus(Graphics g, int level) {
        try {
            // The level index splits into four stages per world: level 6 gives world 2, stage 3.
            int world = (level / 4) + 1;           // 世界编号
            // This local stage hides the stage field for the rest of the method.
            int stage = (level % 4) + 1;           // 关卡编号
            Painter.drawNumber(g, world + "", 34, 308, 8, 10, true, GameResources.statusImages[0]); // 世界编号

            g.setClip(0, 0, 240, 320);
            g.drawImage(GameResources.statusImages[1], 44, 311, 20); // 僵尸进度图标
            g.drawImage(GameResources.statusImages[3], 79, 308, 20); // 进度条背景

            // 进度标记动画(两帧交替)
            int healthBarWidth = 135 - (GameResources.statusImages[3].getWidth() * totalSpawned / sumWaveCounts(level));
            // The two 17-pixel-wide frames of statusImages[2] alternate depending on whether
            // Utils.tick(10) exceeds 5.
            int animFrame = Utils.tick(10);
            if (animFrame > 5) {
                Painter.drawFrame(g, 0, 0, 17, 20, healthBarWidth, 298, 0, GameResources.statusImages[2]);
            } else {
                Painter.drawFrame(g, 17, 0, 17, 20, healthBarWidth, 298, 0, GameResources.statusImages[2]);
            }

            g.setClip(0, 0, 240, 320);
            Painter.drawNumber(g, stage + "", 54, 308, 8, 10, true, GameResources.statusImages[0]);
        } catch (Exception e) {
            // Any exception while drawing is printed and the rest of the status bar is skipped for
            // that frame.
            System.out.println("drawStatus " + e + " level " + level);
        }
    }

    /**
     * 查找第一个碰撞的僵尸(跳过类型9)
     */
    public static Actor findFirstHit(int[] region) {
        // Returns the first match in slot order, not the nearest; actors of kind 9 are never
        // returned.
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null && zombies[i].kind != 9 && !zombies[i].isDead() && zombies[i].hitTest(region, 0, 0)) {
                return zombies[i];
            }
        }
        return null;
    }

    /**
     * 查找碰撞的僵尸
     */
    public static Actor findHit(int[] region) {
        // Same as findFirstHit() except that kind 9 actors are included.
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null && !zombies[i].isDead() && zombies[i].hitTest(region, 0, 0)) {
                return zombies[i];
            }
        }
        return null;
    }

    /**
     * 查找影响范围内的僵尸(跳过类型9)
     *
     * @param influenceArea 影响区域
     * @return 影响的僵尸
     */
    public static Actor findTarget(int[] influenceArea) {
        for (int i = 0; i < zombies.length; i++) {
            // Matches with overlapsHorizontally() rather than hitTest(); kind 9 is skipped and the
            // first match in slot order wins.
            if (zombies[i] != null && zombies[i].kind != 9 && !zombies[i].isDead() && zombies[i].overlapsHorizontally(influenceArea, 0)) {
                return zombies[i];
            }
        }
        return null;
    }

    /**
     * 对范围内的僵尸应用动作
     *
     * @param x1       X起点
     * @param y1       Y起点
     * @param x2       X终点
     * @param y2       Y终点
     * @param actionId 动作ID(0受击/1冻结僵尸/2推开类型9的僵尸)
     * @param param1   参数1
     * @param param2   参数2(未使用)
     */
    public static void applyAction(int x1, int y1, int x2, int y2, int actionId, int param1, int param2) {
        for (int i = 0; i < zombies.length; i++) {
            // Bounds are inclusive on all four sides and test only the actor's x,y point.
            if (zombies[i] != null && !zombies[i].isDead() && x1 <= zombies[i].x && zombies[i].x <= x2 && y1 <= zombies[i].y && zombies[i].y <= y2) {
                Actor zombie = zombies[i];
                if (actionId == 0) {
                    // param1 goes to takeHit() with 0 as its second argument.
                    zombie.takeHit(param1, 0);
                } else if (actionId == 1) {
                    // Action 1 sets the shared frozen flag and timestamp rather than changing this
                    // actor, so it takes effect if at least one actor is inside the box;
                    // freezeStart ends as the time of the last match.
                    freezeStart = Clock.now();
                    frozen = true;
                } else if (actionId == 2 && zombie.kind == 9) {
                    // Action 2 pushes only kind 9 actors 30 units right; one pushed beyond map
                    // width + 20 is deactivated, freeing its slot.
                    zombie.x += 30;
                    if (zombie.x > Camera.mapWidth() + 20) {
                        zombie.deactivate();
                    }
                }
            }
        }
    }

    /**
     * 检查范围内是否有僵尸
     *
     * @param startX 起始X
     * @param startY 起始Y
     * @param endX   结束X
     * @param endY   结束Y
     * @return 是否有僵尸
     */
    public static boolean anyInRange(int startX, int startY, int endX, int endY) {
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null && !zombies[i].isDead()) {
                // Besides the box, an actor counts only while its x is less than the map width
                // plus 50.
                boolean xIn = zombies[i].x < Camera.mapWidth() + 50;
                boolean leftX = startX <= zombies[i].x;
                boolean rightX = zombies[i].x <= endX;
                boolean topY = startY <= zombies[i].y;
                boolean bottomY = zombies[i].y <= endY;

                if (xIn && leftX && rightX && topY && bottomY) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取指定X坐标后的下一个僵尸X坐标
     *
     * @param afterX 参考X坐标
     * @return 最近僵尸X坐标
     */
    public static int nextXAfter(int afterX) {
        // The search keeps the smallest live x strictly greater than afterX; 750 is returned when
        // no such x lies below it.
        int nearest = 750; // 未找到时的默认值
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null && !zombies[i].isDead() && nearest > zombies[i].x && zombies[i].x > afterX) {
                nearest = zombies[i].x;
            }
        }
        return nearest;
    }

    /**
     * 释放所有僵尸资源
     */
    public static void dispose() {
        for (int i = 0; i < zombies.length; i++) {
            // Nulling drops the Actor objects, so a later spawn() allocates new ones in the empty
            // slots.
            zombies[i] = null;
        }
        System.out.println("退出游戏时清理一些资源");
    }
}
