/*
 * Runs one ski-jump attempt and the event screens around it, from the in-run through flight and
 * landing to judge marks, result tables and prizes, and draws the scene on a MIDP Graphics. The
 * call order is init, then loadResources for stages 0 to 8, then update and paint once per frame.
 * Stage 6 builds the terrain polyline, tile list, trees and crowd from reader "L1", and stage 8
 * enters the first phase for the mode. setPhase resets the fields a phase needs and then records
 * it in state, which update and paint branch on. update moves playerPos and cameraPos along
 * terrain or path in world pixels, and drawTerrain, drawTrees and paint turn those into screen
 * positions through screenOffset. releaseImages drops the level and images and must be followed by
 * a game state change.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneAnimator {
    private GameScreen game;
    /**
     * Current phase number. setPhase stores it as its very last step, so code inside a setPhase
     * case still sees the previous phase (case 110 relies on this when it tests for 120). The
     * phases are: 104 reset, 110 in-run, 112 flight with balance, 113 landing slider, 114 fall,
     * 115 clean landing and 105 after the jump. 120 to 123 are text pages for mode 1, 125 to 128
     * and 131 to 133 are event tables, and 129 and 130 take turns for mode 5.
     */
    public int state;
    private int width;
    private int height;
    /**
     * Game mode from init. Mode 1 steps through text pages via endJump, 2 offers a retry menu
     * after the jump, 3 and 6 run events against computer rows, 4 adds a player row and awards
     * cupPoints and prizeMoney, and 5 lets playerCount human players jump in turn.
     */
    private int mode;
    private boolean showIntro;
    private boolean countdownActive;
    /**
     * During the intro it counts down from 15 to 24 frames to 0, then restarts at 220 for the
     * start countdown. paint shows countdown / 20, so 220 reads as 11. While running, update adds
     * one back each frame that it subtracts, which holds the value while the light slides away.
     */
    private int countdown;
    /**
     * Number of pixels the start light has slid up after the start. It grows by one per frame
     * until it exceeds half the light image height, and that ends countdownActive.
     */
    private int countdownFlash;
    /**
     * [0] is a base direction from 0 to 3. [1] is the wind image row from 0 to 7, equal to [0] * 2
     * plus 0 to 2, and it is forced to 0 when it leaves that range. [2] is the speed in tenths of
     * m/s, kept between 1 and 30 and shown as 0.1 to 3.0 M/S. update's snow drift and
     * setPhase(112)'s flight grade read all three.
     */
    private int[] windState = {0, 0, 0};
    private boolean started = false;
    private boolean running = false;
    /**
     * Percentage of the take-off zone covered, measured from progressRange. A value above 95 - (20
     * + levelPlay * 5), which is 70 at levelPlay 1, counts as a good take-off in endJump,
     * setPhase(112) and the bar in paint.
     */
    private int progress = 0;
    private boolean progressReached = false;
    private boolean inZone;
    private boolean balancing;
    /**
     * Balance state in phase 112. [0] is the marker position, clamped to 10..990 and starting at
     * 530..545. [1] is the signed drift per frame. [2] counts frames since the last key press. [3]
     * counts balancing frames and [4] counts frames spent outside the zone. computeScores takes a
     * penalty from [4] / [3].
     */
    private int[] jumpState = {0, 0, 0, 0, 0};
    /**
     * [0] and [1] are the arc centre inside the balance frame image and [2] is the arc radius.
     * arcPos is the centre plus the circle point found from the sine.
     */
    private static final int[] ARC_RADII = {32, 50, 72};
    private int[] arcPos = {0, 0};
    private int speedKmh;
    /**
     * Landing slider position from 0 to 100, computed as (50 - slopeOffset) * 100 / 50. A player
     * 50 px above the ground reads 0, 25 px reads 50 and ground level reads 100.
     */
    private int sliderValue = 0;
    private boolean sliderActive = false;
    private boolean perfect;
    /**
     * Terrain height under the player minus the player's y, from groundOffset. A positive value
     * means the player is above the ground, since y grows downward.
     */
    private int slopeOffset;
    /**
     * Jump length in half-metres, from updateDistance. For example 264 is shown as 132.5 M by the
     * shift and the odd-bit test in paint and the tables.
     */
    private int distance;
    private boolean resultShown = false;
    /**
     * Five judge marks in half points from 0 to 40, shown as 0.0 to 20.0. computeTable and phase
     * 130 add five tenths per half point for the marks they keep.
     */
    private int[] jumpScores = {0, 0, 0, 0, 0};
    /**
     * Flag frame per judge, from 0 to 11, drawn from flagSprites above each mark. Slot 0 holds the
     * player's nation value, or a random value when there is no valid player row.
     */
    private byte[] judgeFlags = {0, 0, 0, 0, 0};
    /**
     * Which judge marks are revealed. update sets one more every 5 ticks after computeScores, and
     * max/min are cleared 20 ticks after the last reveal so that only the three counted marks
     * stay.
     */
    private boolean[] markFlags = {false, false, false, false, false};
    private int ticks;
    /**
     * paint copies ticks into this while any mark is still hidden. It therefore freezes at the
     * tick of the last reveal, and update compares ticks to it plus 20.
     */
    private int ticksAtEnd;
    /**
     * Indexes of the dropped highest and lowest marks chosen in computeScores. computeTable zeroes
     * these two entries, and the display blinks and then hides them.
     */
    private byte maxIndex;
    private byte minIndex;
    private int idleTicks;
    private int playerId;
    private int playerRow;
    /**
     * One row per jumper laid out as [id, first distance, first points, second distance, total
     * points], with distances in half-metres and points in tenths. A -1 marks an empty entry.
     * sortTable reorders whole rows, so the row index is the rank and [0] keeps the identity.
     */
    private int[][] tableRows;
    /**
     * Strength per jumper id for this event, a stat plus a small random spread. computeTable turns
     * it into a distance and startFlight uses the player's entry to stretch the flight.
     */
    private int[] rowStrength;
    private boolean secondRound;
    private boolean pagePending;
    private boolean scoreShown;
    private int bonusScore;
    private String statusText;
    private boolean newRecord;
    private boolean bigRecord;
    private boolean noFall;
    private int eventsInRow;
    private int streak;
    private int kPoint;
    private int hillSize;
    private int[] startPos = {0, 0};
    private int[] playerPos = {0, 0};
    /**
     * Step length in pixels per frame along the terrain or flight path. update sets it from
     * position on the in-run and outrun, the fall phase lowers it, and snow drift, spray and puffs
     * follow it.
     */
    private int bounce;
    /**
     * Placed tiles as [cell image index, x, y] in world pixels, with index -1 for unused slots. It
     * is filled in terrain order, so x rises along the array, and the K-point search and
     * placeTrees rely on that.
     */
    private short[][] spriteCells;
    private int[] cameraPos = {0, 0};
    /**
     * [0] is the world x where take-off progress starts and [1] is the zone width. loadLevel sets
     * the width to six times the shortened lip segment, ending at the lip.
     */
    private int[] progressRange = {0, 0};
    /**
     * Screen position of world origin chosen so the start point lands at 30% of the width and 65%
     * of the height. Every draw adds it and subtracts cameraPos.
     */
    private int[] screenOffset = {0, 0};
    private int currentSegment;
    /**
     * Polyline of terrain points as [x, y, type], where type [i][2] describes the stretch from
     * point i to point i + 1. Point 0 is the origin, and the array has cellCount + 2 entries to
     * hold the extra point inserted at the lip.
     */
    private short[][] terrain;
    /**
     * Index of the lip point, set at the take-off cell. The next point lies straight below the
     * unshortened end, so the stretch past the lip drops steeply.
     */
    private int finishSegment;
    private int flatType;
    private int rampType;
    private int pieceFrom;
    /**
     * [0] is the world x of the K-point, 15 * kPoint past the lip. [1] is the terrain y there, [2]
     * the terrain segment index and [3] the tile-surface y used to place pointImage.
     */
    private int[] jumpPos = {0, 0, 0, 0};
    /**
     * Percent factors per flight control point, with [n][0] scaling horizontal offsets and [n][1]
     * vertical ones. startFlight copies pointDefaults into them, and nudgePath and shortenPath
     * adjust them before updatePath rebuilds the path.
     */
    private int[][] pointScale = {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
    private int[][] pointDefaults = {{2, 2}, {5, 1}, {35, 25}, {100, 100}};
    /**
     * [0] and [1] are the horizontal and vertical distance from the lip to the K-point, and [2] is
     * the lip x minus the player x at take-off.
     */
    private int[] flightOffset = {0, 0, 0};
    /**
     * Flight polyline: terrain points up to the lip, the take-off position in slot finishSegment,
     * then four control points that updatePath rebuilds.
     */
    private int[][] path;
    private int maxHeight;
    private int barHeight;
    private int panelOffset;
    /**
     * [x, y] of column images placed at every fourth tile before the lip. The last slot holds the
     * column beside the lip, and pairs of -1 are not drawn.
     */
    private short[][] markerCells;
    private Image columnImage;
    private int colorSet;
    private boolean altBackground;
    private int[][] frontTrees;
    private int[][] backTrees;
    private Image[] treeImages;
    private Image pointImage;
    private boolean snowing;
    private int[][] snowflakes;
    private Image[] cloudImages;
    /**
     * [x, y, speed] per cloud. A speed of 1 moves the cloud one pixel every fourth frame and a
     * speed of 2 every second frame.
     */
    private int[][] cloudPos;
    private Image[] banImages;
    /**
     * [image index, x, y] per banner along the rampType stretch, with indexes cycling 0, 1, 2.
     * pubSlots uses the same layout with random indexes for crowd blocks.
     */
    private int[][] banSlots;
    private Image[] pubImages;
    private int[][] pubSlots;
    /**
     * Crowd frame per pub image type from 1 to 5, advanced in phase 115 and folded to a row offset
     * of 1, 2, 3, 2, 1 in drawTerrain.
     */
    private int[] animFrames;
    /**
     * Page counter for mode 1. Success pages raise it, and at 3 the sequence ends in update.
     */
    private int textStep;
    private boolean fell;
    private int playerIndex;
    private boolean resetTable;
    private int messageIndex;
    private int slideOffset;
    private boolean slideDone;
    private Image backImage;
    private Image snowImage;
    private Image[] cellImages;
    private Image lightImage;
    private Image windImage;
    private Image frameBarImage;
    private Image lbarImage;
    private Image sbarImage;
    private Image hpImage;
    private Image groundImage;
    private Image gpuImage;
    private SpriteSheet flagSprites;
    private Image balloonImage;
    private int[][] balloonPos;
    private SpriteSheet skierSprites;
    private SpriteSheet skiSprites;
    /**
     * Index into animFrameMap for the skier sheet. Values 0 to 23 are set by the phases, for
     * example 15 to 17 for the fall and 18 to 23 for balance poses.
     */
    private int animIndex;
    /**
     * Index into spriteMap for the ski sheet. A negative value hides the skis, as phase 114 does
     * for a fall.
     */
    private int spriteIndex;
    private String[][] tableStrings;
    private int[] animFrameMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
    /**
     * Maps spriteIndex to a ski frame. During the in-run, spriteIndex follows currentSegment + 1,
     * and in balance it takes 13, 6 or 12.
     */
    private int[] spriteMap = {0, 0, 2, 4, 4, 5, 8, 3, 0, 1, 4, 6, 7, 9};
    /**
     * Four spray colours chosen by update from a random roll in quarters. They are the same values
     * paint uses for the first four snow shades.
     */
    private int paletteA;
    private int paletteB;
    private int paletteC;
    private int paletteD;
    /**
     * Set per attempt in phase 110 and cleared when the looping crowd sound starts in phase 115,
     * so the sound is started once per jump.
     */
    private boolean cheerPending;
    /**
     * Ring write position in the 200-slot spray arrays. New particles overwrite the oldest and
     * wrap at particleCount.
     */
    private int particleIndex;
    private int particleCount;
    private int[] particleColors;
    private int[] particleX;
    private int[] particleY;
    private int[] particleDX;
    private int[] particleDY;
    private int[] particleLife;
    private Image[] puffImages;
    /**
     * Ring write position in the 20-slot puff arrays. spawnPuffs wraps it, and a puff lives 10
     * frames.
     */
    private int puffIndex;
    private int puffCount;
    private int[] puffX;
    private int[] puffY;
    private int[] puffDX;
    private int[] puffDY;
    private int[] puffLife;

    /**
     * Allocates the effect rings once, with 200 spray particles and 20 puffs; init only resets
     * their contents. width and height are copied here and not read again from the game.
     */
    public SceneAnimator(GameScreen game) {
        this.game = game;
        this.width = game.screenWidth;
        this.height = game.screenHeight;
        this.particleCount = 200;
        this.particleColors = new int[this.particleCount];
        this.particleX = new int[this.particleCount];
        this.particleY = new int[this.particleCount];
        this.particleDX = new int[this.particleCount];
        this.particleDY = new int[this.particleCount];
        this.particleLife = new int[this.particleCount];
        this.puffCount = 20;
        this.puffX = new int[this.puffCount];
        this.puffY = new int[this.puffCount];
        this.puffDX = new int[this.puffCount];
        this.puffDY = new int[this.puffCount];
        this.puffLife = new int[this.puffCount];
    }

    /**
     * Must run before loadResources, because the loaders read mode, colorSet and altBackground,
     * and loadLevel reads kPoint. It resets effects, snow and clouds, sizes tableRows and
     * rowStrength from jumperStats, and picks the judges' flags. Row contents are filled later by
     * phases 125, 127 and 131.
     */
    public final void init(int mode, int kPoint, int hillSize, int colorSet, boolean altBackground, int playerId) {
        this.mode = mode;
        this.kPoint = kPoint;
        this.hillSize = hillSize;
        this.playerId = playerId;
        this.colorSet = colorSet;
        this.altBackground = altBackground;
        this.paletteA = 16711422;
        this.paletteB = 14540543;
        this.paletteC = 11382442;
        this.paletteD = 14606074;
        this.puffIndex = 0;
        // A life of 0 marks a free slot. update and paint touch only slots with positive life, so
        // the -1 coordinates are never drawn.
        for (int i = 0; i < puffCount; i++) {
            this.puffLife[i] = 0;
            this.puffX[i] = -1;
            this.puffY[i] = -1;
            this.puffDX[i] = -1;
            this.puffDY[i] = -1;
        }
        this.particleIndex = 0;
        for (int i = 0; i < particleCount; i++) {
            this.particleColors[i] = this.paletteA;
            this.particleLife[i] = 0;
            this.particleX[i] = -1;
            this.particleY[i] = -1;
            this.particleDX[i] = -1;
            this.particleDY[i] = -1;
        }
        initSnow();
        this.cloudPos = new int[3][3];
        for (int i = 0; i < cloudPos.length; i++) {
            // Each cloud gets an x on screen, a y in the top sixth and a speed of 1 or 2 from the
            // low bit. Different seeds per index keep the three apart.
            this.cloudPos[i][0] = game.nextRandom(347 + i * 5) % this.width;
            this.cloudPos[i][1] = game.nextRandom(579 + i * 3) % (this.height / 6);
            this.cloudPos[i][2] = 1 + (game.nextRandom(354 + (i << 1)) & 1);
        }
        // Mode 4 adds one extra row at the end for the player. startFlight reads that last
        // rowStrength, and setPhase(127) treats row id 49 as the player.
        if (this.mode == 4) {
            this.tableRows = new int[game.jumperStats.length + 1][5];
            this.rowStrength = new int[game.jumperStats.length + 1];
            this.judgeFlags[0] = (byte) game.gameVars[62];
        } else {
            this.tableRows = new int[game.jumperStats.length][5];
            this.rowStrength = new int[game.jumperStats.length];
            // Outside mode 4 the first flag is the player's nation value from jumperStats. A
            // playerId outside the table, such as -1, gets a random 0 to 11 instead.
            if (this.playerId >= 0 && this.playerId < game.jumperStats.length) {
                this.judgeFlags[0] = (byte) game.jumperStats[this.playerId][1];
            } else {
                this.judgeFlags[0] = (byte) (game.nextRandom(1456) % 12);
            }
        }
        // Judges 1 to 4 each get a random flag from 0 to 11 and are compared, in order, against
        // every earlier judge. On a match the value steps up by one, and 11 wraps to 0. For
        // example, with earlier flags 3 and 4, a draw of 3 becomes 4 at the first check.
        for (int i = 1; i < this.judgeFlags.length; i++) {
            this.judgeFlags[i] = (byte) (game.nextRandom(i * 456) % 12);
            for (int j = 0; j < i; j++) {
                if (this.judgeFlags[i] == this.judgeFlags[j]) {
                    this.judgeFlags[i]++;
                    if (this.judgeFlags[i] > 11) {
                        this.judgeFlags[i] = 0;
                    }
                }
            }
        }
        // Reset for a new run. loadLevel sets maxHeight to 0 and then raises it to the lowest
        // terrain point, and paint divides by maxHeight + 20 for background parallax.
        this.maxHeight = 28;
        this.barHeight = 0;
        this.resultShown = false;
    }

    /**
     * Loads one slice per call so the caller can spread the work over frames. Stage 6 reads
     * columnImage and treeImages from stage 1 and banImages and pubImages from stage 2, so those
     * stages must come first. Stage 8 enters the first phase for the mode and falls through into
     * stage 9, and stage 7 does nothing.
     */
    public final void loadResources(int stage) {
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                switch (stage) {
                    case 0: {
                        // Background variant 1 to 3 for the normal case. altBackground always uses
                        // the BACK1 and SNOW1 names with a second name, and if the background
                        // fails the first pair is loaded plainly.
                        int variant = 1 + game.nextRandom(3567) % 3;
                        if (this.altBackground) {
                            this.backImage = game.loadImage("BACK1", "BACK1B");
                            this.snowImage = game.loadImage("SNOW1", "SNOW2");
                        } else {
                            this.backImage = game.loadImage("BACK" + variant);
                            this.snowImage = game.loadImage("SNOW1");
                        }
                        if (this.backImage == null) {
                            this.backImage = game.loadImage("BACK1");
                            this.snowImage = game.loadImage("SNOW1");
                        }
                        // A missing snow strip is retried with SNOW1. paint skips both images when
                        // they are null.
                        if (this.snowImage == null) {
                            this.snowImage = game.loadImage("SNOW1");
                            return;
                        }
                        return;
                    }
                    case 1: {
                        this.skierSprites = new SpriteSheet(game);
                        this.skiSprites = new SpriteSheet(game);
                        this.skiSprites.load("PLSKIS", game.loadImage("PLSKIS", "PLSKIS"));
                        String prefix = "PL";
                        // Modes 4 and 6 choose the skier sheet from gameVars[61] + 1, and the
                        // other modes pick one of five at random. Mode 5 reloads it per player in
                        // phase 129.
                        if (this.mode == 4 || this.mode == 6) {
                            prefix = prefix + (game.gameVars[61] + 1);
                        } else {
                            prefix = prefix + (1 + game.nextRandom(356) % 5);
                        }
                        this.skierSprites.load("PL1", game.loadImage("PL1", prefix));
                        // Falls back to COL1 for an unknown colorSet. drawTerrain and loadLevel
                        // read columnImage's width without a null test.
                        this.columnImage = game.loadImage("COL" + this.colorSet);
                        if (this.columnImage == null) {
                            this.columnImage = game.loadImage("COL1");
                        }
                        this.pointImage = game.loadImage("KPOINT");
                        this.treeImages = new Image[3];
                        // Any missing tree is replaced by TREE2. placeTrees and drawTrees call
                        // getWidth/getHeight on these entries without null checks.
                        for (int i = 1; i <= 3; i++) {
                            this.treeImages[i - 1] = game.loadImage("TREE" + i);
                        }
                        for (int i = 1; i <= 3; i++) {
                            if (this.treeImages[i - 1] == null) {
                                this.treeImages[i - 1] = game.loadImage("TREE2");
                            }
                        }
                        return;
                    }
                    case 2:
                        this.cloudImages = new Image[3];
                        for (int i = 1; i <= 3; i++) {
                            // Clouds are optional and are dropped entirely with altBackground.
                            // update and paint skip null entries.
                            this.cloudImages[i - 1] = game.loadOptionalImage("CL" + i);
                            if (this.altBackground) {
                                this.cloudImages[i - 1] = null;
                            }
                        }
                        this.banImages = new Image[3];
                        this.pubImages = new Image[3];
                        for (int i = 1; i <= 3; i++) {
                            this.banImages[i - 1] = game.loadImage("BAN" + i);
                            this.pubImages[i - 1] = game.loadImage("PUB" + i);
                        }
                        // A missing banner or crowd image reuses index 0 so that every slot index
                        // 0 to 2 can be drawn. If index 0 is itself missing, drawTerrain draws a
                        // 30 x 12 gradient block for banners.
                        for (int i = 1; i <= 3; i++) {
                            if (this.banImages[i - 1] == null) {
                                this.banImages[i - 1] = this.banImages[0];
                            }
                            if (this.pubImages[i - 1] == null) {
                                this.pubImages[i - 1] = this.pubImages[0];
                            }
                        }
                        return;
                    case 3:
                        this.lightImage = game.loadImage("LIGHTSH");
                        this.windImage = game.loadImage("WIND");
                        this.frameBarImage = game.loadImage("FBAR");
                        this.lbarImage = game.loadImage("LBAR");
                        this.sbarImage = game.loadImage("SBAR");
                        this.hpImage = game.loadImage("HP");
                        return;
                    case 4:
                        this.groundImage = game.loadImage("P");
                        this.gpuImage = game.loadImage("INGPU");
                        this.flagSprites = new SpriteSheet(game);
                        this.flagSprites.load("FLAGS", game.loadImage("FLAGS", "FLAGS"));
                        this.balloonImage = game.loadImage("BALON");
                        return;
                    case 5:
                        this.puffImages = new Image[5];
                        for (int i = 1; i <= 5; i++) {
                            this.puffImages[i - 1] = game.loadOptionalImage("P1_" + i);
                        }
                        // A missing puff frame repeats the one before it, so a gap shows the last
                        // loaded frame again. Frame 0 has no fallback.
                        for (int i = 1; i < 5; i++) {
                            if (this.puffImages[i] == null) {
                                this.puffImages[i] = this.puffImages[i - 1];
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 6:
                loadLevel();
                return;
            case 7:
                return;
            // Mode 1 enters phase 120, which opens the first text page itself. Mode 5 sets
            // resetTable so that phase 129 builds a new table for the players. With no break,
            // control continues into case 9.
            case 8:
                if (mode == 1) {
                    setPhase(120);
                }
                if (mode == 2) {
                    setPhase(110);
                } else if (mode == 3) {
                    setPhase(125);
                } else if (mode == 4) {
                    setPhase(127);
                }
                if (mode == 5) {
                    resetTable = true;
                    setPhase(129);
                }
                if (mode == 6) {
                    setPhase(131);
                }
            case 9:
                game.highlightButton(3);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the level header (cell count, view ratio, and the take-off, flat and ramp type codes),
     * then one name and four shorts per cell. It walks the cells in order, extending the terrain
     * polyline and laying tiles into spriteCells. The take-off cell also sets the lip, the
     * progress zone and the drop. The rampType cell places the crowd, banners and balloons. Then
     * it fixes the start, screen offset and K-point and places trees.
     */
    private void loadLevel() {
        this.maxHeight = 0;
        // Nominal hill length in pixels. For example, kPoint 120 gives 5400.
        int levelNum = 45 * this.kPoint;
        DataReader dataReader = game.openReader("L1");
        short cellCount = dataReader.readShort();
        this.cellImages = new Image[cellCount];
        short viewRatio = dataReader.readShort();
        short takeoffType = dataReader.readShort();
        this.flatType = dataReader.readShort();
        this.rampType = dataReader.readShort();
        // Two more points than cells: point 0 is the origin and one extra is inserted at the lip.
        this.terrain = new short[cellCount + 2][3];
        for (int i = 0; i < this.terrain.length; i++) {
            this.terrain[0][0] = 0;
            this.terrain[0][1] = 0;
            this.terrain[0][1] = 0;
        }
        this.terrain[0][0] = 0;
        this.terrain[0][1] = 0;
        // Sizes the tile and tree arrays from twice the nominal length over the view ratio. For
        // example, kPoint 120 gives 10800, and a view ratio of 20 gives 540 tile slots and 90
        // marker slots.
        int gridSize = (levelNum << 1) / viewRatio;
        this.spriteCells = new short[gridSize][3];
        this.markerCells = new short[gridSize / 6][2];
        int markerIndex = 0;
        for (int i = 0; i < this.markerCells.length; i++) {
            this.markerCells[i][0] = -1;
            this.markerCells[i][1] = -1;
        }
        for (int i = 0; i < this.spriteCells.length; i++) {
            this.spriteCells[i][0] = -1;
            this.spriteCells[i][1] = 0;
            this.spriteCells[i][2] = 0;
        }
        this.spriteCells[0][0] = 0;
        this.spriteCells[0][1] = 0;
        this.spriteCells[0][2] = 0;
        int spriteCount = 0;
        int segIndex = 0;
        for (int cellIdx = 0; cellIdx < cellCount; cellIdx++) {
            String prefix = "L";
            String baseName;
            // For colorSet above 1, a coloured tile is tried first under the two names and then
            // under its prefixed name alone. Any remaining null, including every colorSet 1 cell,
            // falls back to the L1 tile.
            if (this.colorSet > 1) {
                String colorPrefix = prefix + this.colorSet;
                baseName = dataReader.readString();
                this.cellImages[cellIdx] = game.loadImage("L1" + baseName, colorPrefix + baseName);
                if (this.cellImages[cellIdx] == null) {
                    this.cellImages[cellIdx] = game.loadImage(colorPrefix + baseName);
                }
            } else {
                baseName = dataReader.readString();
            }
            if (this.cellImages[cellIdx] == null) {
                this.cellImages[cellIdx] = game.loadImage("L1" + baseName);
            }
            short lift = dataReader.readShort();
            short drop = dataReader.readShort();
            short rise = dataReader.readShort();
            short widthPercent = dataReader.readShort();
            // A widthPercent of 0 places the tile once. The next point is one image width to the
            // right and rise - drop lower, and the tile is drawn drop pixels above the segment
            // start. For example, a 40 px tile with rise 12 and drop 2 from (100, 50) gives the
            // point (140, 60) and a tile at (100, 48).
            if (widthPercent == 0) {
                this.terrain[segIndex + 1][0] = (short) (this.terrain[segIndex][0] + this.cellImages[cellIdx].getWidth());
                this.terrain[segIndex + 1][1] = (short) (this.terrain[segIndex][1] + rise - drop);
                this.terrain[segIndex][2] = lift;
                this.spriteCells[spriteCount][0] = (short) cellIdx;
                this.spriteCells[spriteCount][1] = this.terrain[segIndex][0];
                this.spriteCells[spriteCount][2] = (short) (this.terrain[segIndex][1] - drop);
                spriteCount++;
                // Every fourth tile gets a column at its position until the lip sets markerIndex
                // to -1. After that only the lip column in the last slot is added.
                if ((spriteCount & 3) == 0 && markerIndex > -1 && markerIndex < this.markerCells.length) {
                    this.markerCells[markerIndex][0] = this.spriteCells[spriteCount - 1][1];
                    this.markerCells[markerIndex][1] = this.spriteCells[spriteCount - 1][2];
                    markerIndex++;
                }
                if (lift == takeoffType) {
                    short savedX = this.terrain[segIndex + 1][0];
                    // The lip is pulled back by a quarter of the take-off segment. For a segment
                    // from x 1000 to 1080 the lip moves to 1060, progressRange[1] becomes 60 * 6 =
                    // 360, and [0] becomes 700, so progress runs from 0 at x 700 to 100 at the
                    // lip.
                    this.terrain[segIndex + 1][0] -= this.terrain[segIndex + 1][0] - this.terrain[segIndex][0] >> 2;
                    // Type lift + 1 marks the stretch from the lip to the drop point.
                    this.terrain[segIndex + 1][2] = (short) (lift + 1);
                    this.progressRange[1] = (this.terrain[segIndex + 1][0] - this.terrain[segIndex][0]) * 6;
                    this.progressRange[0] = this.terrain[segIndex + 1][0] - this.progressRange[1];
                    segIndex++;
                    // The drop below the lip is 90 px, or 3/11 of the screen height when that is
                    // larger. A height of 320 gives 87, so 90 is kept, and 400 gives 109.
                    int bottomOffset = 90;
                    if (90 < this.height * 3 / 11) {
                        bottomOffset = this.height * 3 / 11;
                    }
                    // The drop point reuses the unshortened x, so with the numbers above the
                    // stretch past the lip is only 20 px wide.
                    this.terrain[segIndex + 1][0] = savedX;
                    this.terrain[segIndex + 1][1] = (short) (this.terrain[segIndex][1] + bottomOffset);
                    this.finishSegment = segIndex;
                    int lastMarker = this.markerCells.length - 1;
                    this.markerCells[lastMarker][0] = (short) (this.terrain[segIndex][0] - this.columnImage.getWidth());
                    this.markerCells[lastMarker][1] = this.terrain[segIndex][1];
                    markerIndex = -1;
                    // Cells from here on are the landing side. drawTerrain fills the ground below
                    // these tiles down to the screen edge.
                    this.pieceFrom = cellIdx + 1;
                }
            } else {
                // The stretch covers widthPercent of the nominal length, rounded up with one extra
                // tile. With kPoint 120, 20 percent is 1080 px, and a 40 px tile gives 1080 / 40 +
                // 1 = 28 tiles over 1120 px.
                int segmentPixels = levelNum * widthPercent / 100;
                int placed = segmentPixels / this.cellImages[cellIdx].getWidth() + 1;
                this.terrain[segIndex + 1][0] = (short) (this.terrain[segIndex][0] + this.cellImages[cellIdx].getWidth() * placed);
                this.terrain[segIndex + 1][1] = (short) (this.terrain[segIndex][1] + (rise - drop) * placed);
                this.terrain[segIndex][2] = lift;
                for (int i = 0; i < placed; i++) {
                    this.spriteCells[spriteCount][0] = (short) cellIdx;
                    this.spriteCells[spriteCount][1] = (short) (this.terrain[segIndex][0] + i * this.cellImages[cellIdx].getWidth());
                    this.spriteCells[spriteCount][2] = (short) (this.terrain[segIndex][1] + i * (rise - drop) - drop);
                    spriteCount++;
                    if ((spriteCount & 3) == 0 && markerIndex > -1 && markerIndex < this.markerCells.length) {
                        this.markerCells[markerIndex][0] = this.spriteCells[spriteCount - 1][1];
                        this.markerCells[markerIndex][1] = this.spriteCells[spriteCount - 1][2];
                        markerIndex++;
                    }
                }
                // The rampType stretch carries the crowd. Three crowd types get a random start
                // frame from 1 to 3, two balloons are placed near its start and middle, and
                // banners and crowd blocks are laid edge to edge from its left end.
                if (lift == this.rampType) {
                    this.animFrames = new int[3];
                    for (int i = 0; i < this.animFrames.length; i++) {
                        this.animFrames[i] = 1 + game.nextRandom(457 + i) % 3;
                    }
                    int spanWidth = this.terrain[segIndex + 1][0] - this.terrain[segIndex][0];
                    this.balloonPos = new int[2][2];
                    this.balloonPos[0][0] = this.terrain[segIndex][0];
                    this.balloonPos[0][1] = this.terrain[segIndex][1] - 7;
                    this.balloonPos[1][0] = this.terrain[segIndex][0] + (spanWidth >> 1) + this.width / 3;
                    this.balloonPos[1][1] = this.terrain[segIndex][1] + 7;
                    // The banner count covers the span with one extra. Without images it uses 30
                    // px blocks 12 px high, the same size drawTerrain paints as a gradient.
                    if (this.banImages != null && this.banImages[0] != null) {
                        this.banSlots = new int[1 + spanWidth / this.banImages[0].getWidth()][3];
                    } else {
                        this.banSlots = new int[1 + spanWidth / 30][3];
                    }
                    this.pubSlots = new int[1 + spanWidth / this.pubImages[0].getWidth()][3];
                    int xPos = this.terrain[segIndex][0];
                    for (int i = 0; i < this.banSlots.length; i++) {
                        this.banSlots[i][0] = i % 3;
                        this.banSlots[i][1] = xPos;
                        if (this.banImages != null && this.banImages[0] != null) {
                            // Banners sit on the y of the last tile placed, two pixels low, raised
                            // by their own height so that their base lies on the slope.
                            this.banSlots[i][2] = this.spriteCells[spriteCount - 1][2] + 2 - this.banImages[this.banSlots[i][0]].getHeight();
                            xPos += this.banImages[this.banSlots[i][0]].getWidth();
                        } else {
                            this.banSlots[i][2] = this.spriteCells[spriteCount - 1][2] + 2 - 12;
                            xPos += 30;
                        }
                    }
                    int pubX = this.terrain[segIndex][0];
                    for (int i = 0; i < this.pubSlots.length; i++) {
                        this.pubSlots[i][0] = game.nextRandom(237 + i) % 3;
                        this.pubSlots[i][1] = pubX;
                        // Crowd blocks hang from the first banner's y. A quarter of the image
                        // height is used because drawTerrain clips each crowd image to one of four
                        // stacked frames.
                        this.pubSlots[i][2] = this.banSlots[0][2] + 2 - (this.pubImages[this.pubSlots[i][0]].getHeight() >> 2);
                        pubX += this.pubImages[this.pubSlots[i][0]].getWidth();
                    }
                }
            }
            // One terrain point per cell. maxHeight keeps the largest y, which is the lowest point
            // on screen, for the background parallax in paint.
            segIndex++;
            if (this.maxHeight < this.terrain[segIndex][1]) {
                this.maxHeight = this.terrain[segIndex][1];
            }
        }
        // The run starts at the end of the first cell rather than at the origin.
        this.playerPos[0] = this.terrain[1][0];
        this.playerPos[1] = this.terrain[1][1];
        // For example, width 240 and height 320 give offsets 72 - x and 208 - y, so the start
        // point is drawn at (72, 208).
        this.screenOffset[0] = this.width * 3 / 10 - this.playerPos[0];
        this.screenOffset[1] = this.height * 13 / 20 - this.playerPos[1];
        this.startPos[0] = this.playerPos[0];
        this.startPos[1] = this.playerPos[1];
        // The landing point lies 15 * kPoint pixels past the lip. updateDistance maps it to
        // exactly 2 * kPoint half-metres.
        this.jumpPos[0] = this.terrain[this.finishSegment][0] + this.kPoint * 15;
        int targetIdx = findSegmentAt(this.jumpPos[0]);
        this.jumpPos[2] = targetIdx;
        // Linear interpolation on the K-point's terrain segment gives its ground y.
        this.jumpPos[1] = this.terrain[targetIdx][1] + (this.jumpPos[0] - this.terrain[targetIdx][0]) * (this.terrain[targetIdx + 1][1] - this.terrain[targetIdx][1]) / (this.terrain[targetIdx + 1][0] - this.terrain[targetIdx][0]);
        // The same interpolation on the tile list gives the tile-surface y where drawTerrain
        // places pointImage. It relies on tile x values rising along the array.
        for (int i = 0; i < this.spriteCells.length; i++) {
            if (this.jumpPos[0] > this.spriteCells[i][1] && this.jumpPos[0] < this.spriteCells[i + 1][1]) {
                this.jumpPos[3] = this.spriteCells[i][2] + (this.jumpPos[0] - this.spriteCells[i][1]) * (this.spriteCells[i + 1][2] - this.spriteCells[i][2]) / (this.spriteCells[i + 1][1] - this.spriteCells[i][1]);
                break;
            }
        }
        // The flight path copies points 0 to finishSegment and adds the four control points that
        // updatePath writes.
        this.path = new int[this.finishSegment + this.pointDefaults.length + 1][2];
        this.frontTrees = new int[gridSize][3];
        this.backTrees = new int[gridSize][3];
        placeTrees();
    }

    /**
     * jumpX is the first rampType point, or the K-point when there is none. Front trees stand only
     * before it, in front of the scene, at 130 percent parallax and always from image 0. Back
     * trees stand on every second tile at about 85 percent parallax, from image 1 or 2. Unused
     * entries are set to -1, which drawTrees skips.
     */
    private void placeTrees() {
        int jumpX = this.jumpPos[0];
        for (int i = 0; i < this.terrain.length; i++) {
            if (this.terrain[i][2] == this.rampType) {
                jumpX = this.terrain[i][0];
                break;
            }
        }
        int tailStart = this.spriteCells.length < this.frontTrees.length ? this.spriteCells.length : this.frontTrees.length;
        for (int i = 0; i < tailStart; i++) {
            // Only slots holding a tile, or the last three slots before tailStart, get a front
            // tree, and only left of jumpX.
            if (this.spriteCells[i][1] != -1 && this.spriteCells[i][1] < jumpX && (this.spriteCells[i][0] != -1 || i > tailStart - 4)) {
                this.frontTrees[i][0] = 0;
                // x is scaled by 130 percent to match the camera scaling in drawTrees, then
                // jittered left by up to 19. The first five slots are pulled left by 25, 20, 15,
                // 10 and 5, and the last three pushed right by 10 per remaining slot. For example,
                // slot 2 gets -15.
                this.frontTrees[i][1] = (i < 5 ? -(5 - i) * 5 : 0) + this.spriteCells[i][1] * 130 / 100 - game.nextRandom(251 + (i << 1)) % 20 + (i > tailStart - 4 ? 10 * (tailStart - i) : 0);
                this.frontTrees[i][2] = this.spriteCells[i][2] * 130 / 100 + 40 - game.nextRandom(273) % 20;
            } else {
                this.frontTrees[i][0] = -1;
                this.frontTrees[i][1] = -1;
                this.frontTrees[i][2] = -1;
            }
            if (this.spriteCells[i][1] != -1 && (i & 1) == 0 && (this.spriteCells[i][0] != -1 || i > tailStart - 4)) {
                this.backTrees[i][0] = 1 + (game.nextRandom(234 + i * 3) & 1);
                this.backTrees[i][1] = (i < 5 ? -(5 - i) * 5 : 0) + this.spriteCells[i][1] * 86 / 100 - game.nextRandom(251 + (i << 1)) % 20;
                // A back tree is raised by half its image height and jittered down by up to 19. On
                // screens narrower than 130 px, trees past jumpX drop a further 20.
                this.backTrees[i][2] = this.spriteCells[i][2] * 85 / 100 - (this.treeImages[this.backTrees[i][0]].getHeight() >> 1) + game.nextRandom(i + 273) % 20;
                if (this.width < 130 && this.spriteCells[i][1] > jumpX) {
                    this.backTrees[i][2] += 20;
                }
            } else {
                this.backTrees[i][0] = -1;
                this.backTrees[i][1] = -1;
                this.backTrees[i][2] = -1;
            }
        }
        // Slots beyond the shorter of the two arrays are marked empty.
        if (tailStart < this.frontTrees.length) {
            for (int i = tailStart; i < this.frontTrees.length; i++) {
                this.frontTrees[i][0] = -1;
                this.frontTrees[i][1] = -1;
                this.frontTrees[i][2] = -1;
                this.backTrees[i][0] = -1;
                this.backTrees[i][1] = -1;
                this.backTrees[i][2] = -1;
            }
        }
    }

    /**
     * The camera scales with the layer, 130 percent for front trees and 85 for back trees, so
     * layers move at different speeds. Anchor 20 is Graphics.TOP | Graphics.LEFT. A tree is drawn
     * only when some part of it can be on screen horizontally.
     */
    private void drawTrees(Graphics g, int offsetX, int offsetY, boolean front) {
        for (int i = 0; i < this.spriteCells.length; i++) {
            if (front && this.frontTrees[i][0] > -1 || !front && this.backTrees[i][0] > -1) {
                int drawX = offsetX + (front ? this.frontTrees[i][1] : this.backTrees[i][1]) - this.cameraPos[0] * (front ? 130 : 85) / 100;
                int drawY = offsetY + (front ? this.frontTrees[i][2] : this.backTrees[i][2]) - this.cameraPos[1] * (front ? 130 : 85) / 100;
                if (drawX > 0 - this.treeImages[front ? this.frontTrees[i][0] : this.backTrees[i][0]].getWidth() && drawX <= this.width) {
                    g.drawImage(this.treeImages[front ? this.frontTrees[i][0] : this.backTrees[i][0]], drawX, drawY, 20);
                }
            }
        }
    }

    /**
     * Each flake is [x, y, code], where code = 10 * size + shade with a size of 1 to 3 and a shade
     * of 0 to 4. update moves y by code / 10 per frame and paint picks the colour by code % 10.
     * For example, code 23 falls 2 px per frame in shade 3.
     */
    private void initSnow() {
        this.snowflakes = new int[200][3];
        for (int i = 0; i < this.snowflakes.length; i++) {
            this.snowflakes[i][0] = game.nextRandom(947 + i * 5) % this.width;
            this.snowflakes[i][1] = game.nextRandom(579 + i * 3) % this.height;
            this.snowflakes[i][2] = game.nextRandom((i << 1) + 354) % 5;
            this.snowflakes[i][2] += 10 * (1 + game.nextRandom(354) % 3);
        }
    }

    /**
     * Returns the last index i whose stretch [x_i, x_{i+1}) holds the player's x, in path or in
     * terrain. A position outside every stretch gives 0.
     */
    private int findSegment(boolean usePath) {
        int result = 0;
        if (usePath) {
            for (int i = 0; i < this.path.length - 1; i++) {
                if (this.playerPos[0] >= this.path[i][0] && this.playerPos[0] < this.path[i + 1][0]) {
                    result = i;
                }
            }
            return result;
        }
        for (int i = 0; i < this.terrain.length - 1; i++) {
            if (this.playerPos[0] >= this.terrain[i][0] && this.playerPos[0] < this.terrain[i + 1][0]) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Always searches the terrain and returns that segment's type code. The flag is not used.
     */
    private int segmentType(boolean usePath) {
        int seg = findSegment(false);
        return this.terrain[seg][2];
    }

    /**
     * Same search as findSegment on the terrain, for any x, with 0 when none matches. loadLevel
     * and updatePath use it for the K-point and the last control point.
     */
    private int findSegmentAt(int x) {
        int result = 0;
        for (int i = 0; i < this.terrain.length - 1; i++) {
            if (x >= this.terrain[i][0] && x < this.terrain[i + 1][0]) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Terrain y under the player minus the player's y. For a segment from (0, 0) to (100, 50) and
     * a player at (40, 10), the ground is at 20, so the result is 10 px above.
     */
    private int groundOffset() {
        int seg = findSegmentAt(this.playerPos[0]);
        int rise = (this.playerPos[0] - this.terrain[seg][0]) * (this.terrain[seg + 1][1] - this.terrain[seg][1]) / (this.terrain[seg + 1][0] - this.terrain[seg][0]);
        return this.terrain[seg][1] + rise - this.playerPos[1];
    }

    /**
     * Newton iteration on 4 * |x|, halved at the end, which keeps one extra bit while iterating.
     * It stops once two estimates differ by at most 1, and returns 1 for tiny inputs so that
     * callers can divide by it. For x = 100 the estimates run 200, 101, 52, 29, 21, 20 and the
     * result is 10.
     */
    private int isqrt(int x) {
        if (x < 0) {
            x = -x;
        }
        int v = x << 2;
        int r = v >> 1;
        int prev = 0;
        while (abs(r - prev) > 1) {
            prev = r;
            r = (r + v / r) >> 1;
        }
        if (r >> 2 == 0) {
            return 1;
        }
        return r >> 1;
    }

    private static int abs(int x) {
        return x < 0 ? -x : x;
    }

    /**
     * Called once from phase 112, before nudgePath and shortenPath. It copies the terrain into the
     * path, with the lip slot replaced by the player's take-off point. It stores the
     * lip-to-K-point offsets and stretches control points 3 and 4 by the hill size and the
     * jumper's strength. updatePath(true) then builds the first flight path.
     */
    private void startFlight() {
        this.pointScale[0][0] = this.pointDefaults[0][0];
        this.pointScale[1][0] = this.pointDefaults[1][0];
        this.pointScale[2][0] = this.pointDefaults[2][0];
        this.pointScale[3][0] = this.pointDefaults[3][0];
        this.pointScale[0][1] = this.pointDefaults[0][1];
        this.pointScale[1][1] = this.pointDefaults[1][1];
        this.pointScale[2][1] = this.pointDefaults[2][1];
        this.pointScale[3][1] = this.pointDefaults[3][1];
        for (int i = 0; i <= this.finishSegment; i++) {
            if (i == this.finishSegment) {
                this.path[i][0] = this.playerPos[0];
                this.path[i][1] = this.playerPos[1];
            } else {
                this.path[i][0] = this.terrain[i][0];
                this.path[i][1] = this.terrain[i][1];
            }
        }
        this.flightOffset[0] = this.jumpPos[0] - this.terrain[this.finishSegment][0];
        this.flightOffset[1] = this.jumpPos[1] - this.terrain[this.finishSegment][1];
        this.flightOffset[2] = this.terrain[this.finishSegment][0] - this.playerPos[0];
        // For example, hillSize 150 and kPoint 120 give 100 * 25 / 15 / 3 = 55.
        int scale = 100 * (100 * this.hillSize / this.kPoint - 100) / 15 / 3;
        // Strength 85 leaves the factor at 100. In mode 4 the player row is last, in mode 3 it is
        // the playerId row, and mode 5 acts as strength 94. For example, scale 55 and strength 95
        // give 100 + 550 / 104 = 105, so point 3 becomes 36 and 26 percent and point 4 reaches 105
        // percent.
        int factor = 100;
        if (this.mode == 4) {
            factor = 100 + scale * (this.rowStrength[this.rowStrength.length - 1] - 85) / 104;
        } else if (this.mode == 3) {
            factor = 100 + scale * (this.rowStrength[this.playerId] - 85) / 104;
        } else if (this.mode == 5) {
            factor = 100 + scale * 9 / 104;
        }
        this.pointScale[2][0] = this.pointDefaults[2][0] * factor / 100;
        this.pointScale[2][1] = this.pointDefaults[2][1] * factor / 100;
        this.pointScale[3][0] = this.pointDefaults[3][0] * factor / 100;
        updatePath(true);
    }

    /**
     * Rebuilds flight control points finishSegment+1 to +4 from pointScale. An out-of-range index or
     * a zero-width segment stops the update silently, and the remaining points keep their previous
     * values.
     */
    private void updatePath(boolean preJump) {
        try {
            // Control point 1 is measured from the camera x or the lip x, whichever is smaller.
            int baseX = this.cameraPos[0] < this.terrain[this.finishSegment][0] ? this.cameraPos[0] : this.terrain[this.finishSegment][0];
            // The first handle is at least 60 px. On screens narrower than 240 px it is capped at
            // a quarter width minus 5, and that cap wins. For example, width 176 gives 39.
            int handleLen = this.pointScale[0][0] * this.flightOffset[0] / 100;
            if (handleLen < 60) {
                handleLen = 60;
            }
            if (this.width < 240 && handleLen > (this.width >> 2) - 5) {
                handleLen = (this.width >> 2) - 5;
            }
            this.path[this.finishSegment + 1][0] = handleLen + baseX;
            // Point 1 rises above the lip by three quarters of its horizontal distance.
            this.path[this.finishSegment + 1][1] = this.terrain[this.finishSegment][1] - (handleLen * 3 >> 2);
            this.path[this.finishSegment + 2][0] = this.pointScale[1][0] * this.flightOffset[0] / 100 + this.path[this.finishSegment + 1][0];
            this.path[this.finishSegment + 2][1] = this.path[this.finishSegment + 1][1] + this.pointScale[1][1] * this.flightOffset[1] / 100;
            this.path[this.finishSegment + 3][0] = this.pointScale[2][0] * this.flightOffset[0] / 100 + this.path[this.finishSegment + 2][0];
            // Point 3's y is measured from the take-off point in slot finishSegment, not from
            // point 2.
            this.path[this.finishSegment + 3][1] = this.path[this.finishSegment][1] + this.pointScale[2][1] * this.flightOffset[1] / 100;
            // Point 4's x is a percentage of the K-point's x minus half the take-off offset. At
            // 100 percent it lands half that offset short of jumpPos[0].
            this.path[this.finishSegment + 4][0] = this.pointScale[3][0] * this.jumpPos[0] / 100 - (this.flightOffset[2] >> 1);
            int seg = findSegmentAt(this.path[this.finishSegment + 4][0]);
            // Before the jump, point 4's y is taken from the line through the K-point segment's
            // start and the point before it. Later calls use the segment under point 4's x.
            if (preJump) {
                this.path[this.finishSegment + 4][1] = (this.terrain[this.jumpPos[2] - 1][1] - this.terrain[this.jumpPos[2]][1]) * (this.path[this.finishSegment + 4][0] - this.terrain[this.jumpPos[2]][0]) / (this.terrain[this.jumpPos[2] - 1][0] - this.terrain[this.jumpPos[2]][0]) + this.terrain[this.jumpPos[2]][1];
                return;
            }
            this.path[this.finishSegment + 4][1] = (this.terrain[seg + 1][1] - this.terrain[seg][1]) * (this.path[this.finishSegment + 4][0] - this.terrain[seg][0]) / (this.terrain[seg + 1][0] - this.terrain[seg][0]) + this.terrain[seg][1];
        } catch (Exception unused) {
        }
    }

    /**
     * Spreads a change over the control points from the one the player is heading to onward. Point
     * index idx gets dx / (4 - idx), so later points move more; with dx 12, point 0 gets 3 and
     * point 3 gets 12. A result outside 1 to 1.5 times the default is clamped to the nearer end.
     * For example, a default of 5 caps at 7.
     */
    private void nudgePath(int dx, int dy) {
        int i = findSegment(true) - this.finishSegment;
        if (i < 1) {
            i = 1;
        }
        for (int idx = i - 1; idx < 4; idx++) {
            if (this.pointScale[idx][0] + dx / (4 - idx) > 0 && this.pointScale[idx][0] + dx / (4 - idx) < 3 * this.pointDefaults[idx][0] >> 1) {
                this.pointScale[idx][0] += dx / (4 - idx);
            } else if (this.pointScale[idx][0] + dx <= 0) {
                this.pointScale[idx][0] = 1;
            } else {
                this.pointScale[idx][0] = 3 * this.pointDefaults[idx][0] >> 1;
            }
            if (this.pointScale[idx][1] + dy / (4 - idx) > 0 && this.pointScale[idx][1] + dy / (4 - idx) < 3 * this.pointDefaults[idx][1] >> 1) {
                this.pointScale[idx][1] += dy / (4 - idx);
            } else if (this.pointScale[idx][1] + dy / (4 - idx) <= 0) {
                this.pointScale[idx][1] = 1;
            } else {
                this.pointScale[idx][1] = 3 * this.pointDefaults[idx][1] >> 1;
            }
        }
        updatePath(false);
    }

    /**
     * Takes half the change off point 3 and the full change off point 4, with no clamping, then
     * rebuilds the path. For example, dx 22 moves point 4 from 100 to 78 percent of the K-point x
     * and point 3 by 11.
     */
    private void shortenPath(int dx, int dy) {
        this.pointScale[2][0] = this.pointScale[2][0] - (dx >> 1);
        this.pointScale[2][1] = this.pointScale[2][1] - (dy >> 1);
        this.pointScale[3][0] = this.pointScale[3][0] - dx;
        this.pointScale[3][1] = this.pointScale[3][1] - dy;
        updatePath(false);
    }

    /**
     * The distance is in half-metres and equals 2 * kPoint at the landing point. With kPoint
     * 120, landing 180 pixels past that point (1800 from the lip) gives 240 + 240 * 180 / 1800 =
     * 264, shown as 132.0 M.
     */
    private void updateDistance() {
        // The lip-to-K-point width, 15 * kPoint, is the scale for the distance beyond or short of
        // the K-point.
        int before = this.jumpPos[0] - this.terrain[this.finishSegment][0];
        int ahead = this.playerPos[0] - this.jumpPos[0];
        int twice = this.kPoint << 1;
        this.distance = twice + twice * ahead / before;
        // A fall (animIndex 15, set in phase 114) never counts. A new best must beat both 2 *
        // kPoint and the stored best for the slot.
        if (this.animIndex != 15 && this.distance > this.kPoint << 1 && this.distance > game.bestDistances[game.selectedSlot]) {
            this.newRecord = true;
            if (this.distance > game.hillStats[game.selectedSlot][1] << 1 && game.bestDistances[game.selectedSlot] < game.hillStats[game.selectedSlot][1] << 1) {
                this.bigRecord = true;
            }
            game.bestDistances[game.selectedSlot] = (short) this.distance;
        }
    }

    /**
     * Sets resultShown first, which starts the mark reveal in update and stops repeat calls. The
     * base is 40 minus twice the out-of-zone share in tenths. For example, 30 of 120 frames gives
     * 30 * 10 / 120 = 2, so the base is 36. A fall costs 20 more, and a landing missed on the
     * slider costs 2 to 5.
     */
    private void computeScores() {
        this.resultShown = true;
        int base = 40;
        if (this.jumpState[3] != 0) {
            base = 40 - (this.jumpState[4] * 10 / this.jumpState[3] << 1);
        }
        if (this.state == 114) {
            base -= 20;
        } else if (!this.perfect) {
            base -= 2 + (game.nextRandom(234) & 3);
        }
        // Each judge varies around a shared value, 2 below to 1 above, and is clamped to 0..40, so
        // the five marks stay within four half points of each other.
        int shared = base - (game.nextRandom(1431) & 1);
        for (int i = 0; i < this.jumpScores.length; i++) {
            this.jumpScores[i] = shared - 2 + (game.nextRandom(i * 3 + 431) & 3);
            if (this.jumpScores[i] > 40) {
                this.jumpScores[i] = 40;
            }
            if (this.jumpScores[i] < 0) {
                this.jumpScores[i] = 0;
            }
        }
        int low = 100;
        int high = 0;
        for (int i = 0; i < this.jumpScores.length; i++) {
            if (this.jumpScores[i] < low) {
                low = this.jumpScores[i];
            }
            if (this.jumpScores[i] > high) {
                high = this.jumpScores[i];
            }
        }
        // The first mark equal to the minimum becomes minIndex, and low is set to 100 so that
        // later equal marks do not match. Among the others, the first equal to the maximum becomes
        // maxIndex. With five equal marks, index 0 is minIndex and index 1 is maxIndex.
        for (int i = 0; i < this.jumpScores.length; i++) {
            if (this.jumpScores[i] == low) {
                this.minIndex = (byte) i;
                low = 100;
            } else if (this.jumpScores[i] == high) {
                this.maxIndex = (byte) i;
                high = 100;
            }
        }
    }

    /**
     * Computes one round for each row up to end and then sorts. Column 1 is used when the first
     * distance is empty, otherwise column 3. In the second round only the first 30 rows after the
     * last sort jump, except in mode 6 where all rows jump.
     */
    private void computeTable() {
        int gain = 60;
        int scale;
        if (this.kPoint > 150) {
            scale = 12;
            gain = 120;
        } else if (this.kPoint < 100) {
            scale = 20;
        } else {
            scale = 18;
        }
        int end = this.tableRows.length;
        if (this.secondRound) {
            end = 30;
        }
        if (this.mode == 6) {
            end = this.tableRows.length;
        }
        for (int row = 0; row < end; row++) {
            int col = 1;
            if (this.tableRows[row][1] != -1) {
                col += 2;
            }
            // A computer jumper's distance follows its strength. Strength 90 at kPoint 120
            // gives 90 * 11 * 120 / 500 = 237, plus 0..3.
            this.tableRows[row][col] = (this.rowStrength[this.tableRows[row][0]] - (game.nextRandom(row * 3 + 376) & 3)) * 11 * this.kPoint / 500 + (game.nextRandom((row << 1) + 331) & 3);
            // 60 points (600 tenths, or 1200 above kPoint 150) at a distance of 2 * kPoint,
            // plus scale / 2 tenths per half-metre. For example, 237 at kPoint 120 gives 600 +
            // (-3 * 18 >> 1) = 573.
            this.tableRows[row][col + 1] = gain * 10 + ((this.tableRows[row][col] - (this.kPoint << 1)) * scale >> 1);
            // Computer rows get 435 to 590 extra tenths as their share of marks.
            int bump = game.nextRandom(this.tableRows[row][col + 1] + 376) & 0x1F;
            this.tableRows[row][col + 1] += 5 * (bump + 87);
            // The player's row replaces the random result with the real distance and marks. It
            // zeroes the dropped entries inside jumpScores, so later sums over jumpScores see only
            // the three kept marks. Each half point counts five tenths.
            if (this.tableRows[row][0] == this.playerId) {
                this.tableRows[row][col] = this.distance;
                this.tableRows[row][col + 1] = gain * 10 + ((this.tableRows[row][col] - (this.kPoint << 1)) * scale >> 1);
                for (int j = 0; j < this.jumpScores.length; j++) {
                    if (j == this.maxIndex) {
                        this.jumpScores[j] = 0;
                    }
                    if (j == this.minIndex) {
                        this.jumpScores[j] = 0;
                    }
                    this.tableRows[row][col + 1] += this.jumpScores[j] * 5;
                }
            }
            if (this.tableRows[row][col + 1] < 0) {
                this.tableRows[row][col + 1] = 0;
            }
            // On the first round the total is the first points. On the second, the second round's
            // points were just written into column 4, so adding column 2 makes the total.
            if (col == 1) {
                this.tableRows[row][4] = this.tableRows[row][2];
            } else {
                this.tableRows[row][4] += this.tableRows[row][2];
            }
        }
        sortTable();
    }

    /**
     * Bubble sort by total, descending, swapping whole rows. Equal totals keep their order. On the
     * last pass it records the 1-based row of playerId. A table with a single row leaves
     * playerRow unchanged.
     */
    private void sortTable() {
        for (int pass = 0; pass < this.tableRows.length - 1; pass++) {
            for (int i = 0; i < this.tableRows.length - 1; i++) {
                if (this.tableRows[i + 1][4] > this.tableRows[i][4]) {
                    for (int j = 0; j < this.tableRows[0].length; j++) {
                        int tmp = this.tableRows[i + 1][j];
                        this.tableRows[i + 1][j] = this.tableRows[i][j];
                        this.tableRows[i][j] = tmp;
                    }
                }
                if (pass == this.tableRows.length - 2) {
                    if (this.tableRows[i][0] == this.playerId) {
                        this.playerRow = i + 1;
                    }
                    if (this.tableRows[i + 1][0] == this.playerId) {
                        this.playerRow = i + 2;
                    }
                }
            }
        }
    }

    /**
     * Draws every layer tied to the terrain, in this order: columns, tiles with ground fill below
     * the landing side, pointImage at the K-point, then crowd blocks, banners and balloons along
     * the rampType stretch. Each item is drawn only when its x range can touch the screen. It
     * leaves the clip set to the last crowd frame, which paint resets afterwards.
     */
    private void drawTerrain(Graphics g, int offsetX, int offsetY) {
        for (int i = 0; i < this.markerCells.length; i++) {
            int wx = offsetX + this.markerCells[i][0] - this.cameraPos[0];
            int wy = offsetY + this.markerCells[i][1] - this.cameraPos[1];
            if ((this.markerCells[i][0] != -1 || this.markerCells[i][1] != -1) && wx > 0 - this.columnImage.getWidth() && wx <= this.width) {
                g.drawImage(this.columnImage, wx, wy, 20);
            }
        }
        for (int i = 0; i < this.spriteCells.length; i++) {
            int sx = offsetX + this.spriteCells[i][1] - this.cameraPos[0];
            int sy = offsetY + this.spriteCells[i][2] - this.cameraPos[1];
            if (this.spriteCells[i][0] >= 0 && sx > 0 - this.cellImages[this.spriteCells[i][0]].getWidth() && sx <= this.width) {
                if (this.spriteCells[i][0] > 5) {
                    this.cellImages[this.spriteCells[i][0]].getHeight();
                }
                g.drawImage(this.cellImages[this.spriteCells[i][0]], sx, sy, 20);
                // Landing-side tiles that end above the bottom edge get their ground filled below
                // them. Narrow tiles under 22 px use the second colour.
                if (this.spriteCells[i][0] >= this.pieceFrom && sy + this.cellImages[this.spriteCells[i][0]].getHeight() < this.height) {
                    g.setColor(12304863);
                    if (this.cellImages[this.spriteCells[i][0]].getWidth() < 22) {
                        g.setColor(15001324);
                    }
                    g.fillRect(sx, sy + this.cellImages[this.spriteCells[i][0]].getHeight(), this.cellImages[this.spriteCells[i][0]].getWidth(), this.height - sy + this.cellImages[this.spriteCells[i][0]].getHeight());
                }
                // The K-point image is drawn from the tile whose span contains jumpPos[0], at the
                // interpolated tile-surface y.
                if (this.pointImage != null && this.spriteCells[i][1] < this.jumpPos[0] && this.spriteCells[i][1] + this.cellImages[this.spriteCells[i][0]].getWidth() > this.jumpPos[0]) {
                    int markX = offsetX + this.jumpPos[0] - this.cameraPos[0];
                    int markY = offsetY + this.jumpPos[3] - this.cameraPos[1];
                    g.drawImage(this.pointImage, markX, markY, 20);
                }
            }
        }
        // In phase 115 every fifth frame advances each crowd type's frame, and values above 5 wrap
        // to 1.
        if (this.state == 115 && game.frameCounter % 5 == 1) {
            for (int i = 0; i < this.animFrames.length; i++) {
                this.animFrames[i]++;
                if (this.animFrames[i] > 5) {
                    this.animFrames[i] = 1;
                }
            }
        }
        int bounceFrame = 0;
        for (int i = 0; i < this.pubSlots.length; i++) {
            int bx = offsetX + this.pubSlots[i][1] - this.cameraPos[0];
            int by = offsetY + this.pubSlots[i][2] - this.cameraPos[1];
            int type = this.pubSlots[i][0];
            if (type >= 0 && bx > 0 - this.pubImages[type].getWidth() - 50 && bx <= this.width) {
                // The crowd moves only for jumps beyond 90% of 2 * kPoint (216 at kPoint
                // 120) that did not end in a fall.
                if (this.state != 114 && this.distance > (this.kPoint << 1) - (this.kPoint << 1) / 10) {
                    // Frames 1 to 5 fold to row offsets 1, 2, 3, 2, 1, and a frame of 4 gives 6 -
                    // 4 = 2.
                    bounceFrame = this.animFrames[type] > 3 ? 6 - this.animFrames[type] : this.animFrames[type];
                }
                // The crowd block is built from three stacked rows drawn back to front, with d
                // from 1 down to 0. Each image is clipped to one quarter of its height and shifted
                // by bounceFrame quarters to pick a frame, and the other two types alternate
                // inside the block.
                int tileW = this.pubImages[0].getHeight() >> 2;
                g.setColor(13487565);
                g.setClip(0, 0, this.width, this.height);
                g.fillRect(bx + 20 + 20, by - tileW - (tileW >> 1), this.pubImages[type].getWidth(), (tileW << 1) + (tileW >> 1));
                for (int d = 1; d >= 0; d--) {
                    g.setClip(bx + 20 + d * 20, by - tileW - tileW * d, this.pubImages[type].getWidth(), this.pubImages[type].getHeight() >> 2);
                    g.drawImage(this.pubImages[type], bx + 20 + d * 20, by - tileW - tileW * d - (this.pubImages[type].getHeight() >> 2) * bounceFrame, 20);
                    int alt = type == 0 ? 1 : type == 1 ? 2 : 0;
                    g.setClip(bx + 20 + d * 20, by - (tileW << 1) / 3 - tileW * d, this.pubImages[alt].getWidth(), this.pubImages[alt].getHeight() >> 2);
                    g.drawImage(this.pubImages[alt], bx + 20 + d * 20, by - (tileW << 1) / 3 - tileW * d - (this.pubImages[alt].getHeight() >> 2) * bounceFrame, 20);
                    int alt2 = type == 0 ? 2 : type == 1 ? 0 : 1;
                    g.setClip(bx + 10 + d * 20, by - tileW / 3 - tileW * d, this.pubImages[alt2].getWidth(), this.pubImages[alt2].getHeight() >> 2);
                    g.drawImage(this.pubImages[alt2], bx + 10 + d * 20, by - tileW / 3 - tileW * d - (this.pubImages[alt2].getHeight() >> 2) * bounceFrame, 20);
                }
                g.setClip(bx, by, this.pubImages[type].getWidth(), this.pubImages[type].getHeight() >> 2);
                g.drawImage(this.pubImages[type], bx, by - (this.pubImages[type].getHeight() >> 2) * bounceFrame, 20);
            }
        }
        for (int i = 0; i < this.banSlots.length; i++) {
            int bx = offsetX + this.banSlots[i][1] - this.cameraPos[0];
            int by = offsetY + this.banSlots[i][2] - this.cameraPos[1];
            int type = this.banSlots[i][0];
            g.setClip(0, 0, this.width, this.height);
            // A null banner image, including a null banImages array, falls back to a 30 x 12
            // gradient drawn in 2 px bands.
            if (this.banImages != null && this.banImages[type] != null && type >= 0 && bx > 0 - this.banImages[type].getWidth() && bx <= this.width) {
                g.drawImage(this.banImages[type], bx, by, 20);
            } else if (type >= 0 && bx > -30 && bx <= this.width) {
                // fallback banner: vertical gradient from the team colour towards light grey
                int topColor = 15724527;
                int startColor = type == 0 ? 16580608 : type == 1 ? 192528 : 197117;
                int h = 12;
                int w = 30;
                int y = by;
                int x = bx;
                // Channels are kept in 8.8 fixed point. For example, a red of 0xFE becomes 0xFE00,
                // and one sixth of the difference is added per band, so the six bands over 12 px
                // go from the start colour towards the top colour.
                int sr = (startColor & 0xFF0000) >> 8;
                int sg = startColor & 0xFF00;
                int sb = (startColor & 0xFF) << 8;
                int er = (topColor & 0xFF0000) >> 8;
                int eg = topColor & 0xFF00;
                int eb = 239 << 8;
                int dr = er - sr;
                int dg = eg - sg;
                int db = eb - sb;
                int fr = dr / 6;
                int fg = dg / 6;
                int fb = db / 6;
                int end = y + h;
                for (; y < end - 1; y += 2) {
                    g.setColor(sr >> 8, sg >> 8, sb >> 8);
                    g.fillRect(x, y, w, 2);
                    sr += fr;
                    sg += fg;
                    sb += fb;
                }
                // An odd height leaves one row, which is painted 1 px high. With the height of 12,
                // the loop ends at end and this row is not drawn.
                if (y == end - 1) {
                    g.setColor(sr >> 8, sg >> 8, sb >> 8);
                    g.fillRect(x, y, w, 1);
                }
            }
        }
        if (this.balloonImage != null) {
            for (int i = 0; i < 2; i++) {
                int bx = offsetX + this.balloonPos[i][0] - this.cameraPos[0];
                int by = offsetY + this.balloonPos[i][1] - this.cameraPos[1];
                if (bx > 0 - this.balloonImage.getWidth() && bx <= this.width) {
                    // Balloons are anchored at their base by subtracting the image height.
                    g.drawImage(this.balloonImage, bx, by - this.balloonImage.getHeight(), 20);
                }
            }
        }
    }

    /**
     * Drops the scene's tables and images so the heap can reclaim them, releasing sprite sheets
     * first. Afterwards update or paint would hit null arrays, so every call is followed at once
     * by a game state change.
     */
    public final void releaseImages() {
        this.tableRows = null;
        this.rowStrength = null;
        this.terrain = null;
        this.spriteCells = null;
        this.path = null;
        if (this.backImage != null) {
            this.backImage = null;
        }
        if (this.snowImage != null) {
            this.snowImage = null;
        }
        if (this.skierSprites != null) {
            this.skierSprites.release();
            this.skierSprites = null;
        }
        if (this.skiSprites != null) {
            this.skiSprites.release();
            this.skiSprites = null;
        }
        if (this.cellImages != null) {
            this.cellImages = null;
        }
        if (this.lightImage != null) {
            this.lightImage = null;
        }
        if (this.windImage != null) {
            this.windImage = null;
        }
        if (this.frameBarImage != null) {
            this.frameBarImage = null;
        }
        if (this.lbarImage != null) {
            this.lbarImage = null;
        }
        if (this.sbarImage != null) {
            this.sbarImage = null;
        }
        if (this.hpImage != null) {
            this.hpImage = null;
        }
        if (this.groundImage != null) {
            this.groundImage = null;
        }
        if (this.gpuImage != null) {
            this.gpuImage = null;
        }
        if (this.flagSprites != null) {
            this.flagSprites.release();
            this.flagSprites = null;
        }
        if (this.columnImage != null) {
            this.columnImage = null;
        }
        if (this.cloudImages != null) {
            this.cloudImages = null;
        }
        if (this.banImages != null) {
            this.banImages = null;
        }
        if (this.pubImages != null) {
            this.pubImages = null;
        }
        if (this.pointImage != null) {
            this.pointImage = null;
        }
        if (this.treeImages != null) {
            this.treeImages = null;
        }
        if (this.puffImages != null) {
            this.puffImages = null;
        }
    }

    /**
     * Plays only when soundOption is 2 and music is on. Indexes 4 to 7 select the beep, jump,
     * crowd and landing sounds, and any other index does nothing. A loop request passes -1 to
     * play, and a single play passes 1.
     */
    private void playSound(int index, boolean loop) {
        if (game.soundOption == 2 && game.musicOn) {
            if (index == 4) {
                if (loop) {
                    game.beepSound.play(-1);
                    return;
                }
                game.beepSound.play(1);
                return;
            }
            if (index == 5) {
                if (loop) {
                    game.jumpSound.play(-1);
                    return;
                }
                game.jumpSound.play(1);
                return;
            }
            if (index == 6) {
                if (loop) {
                    game.publicSound.play(-1);
                    return;
                }
                game.publicSound.play(1);
                return;
            }
            if (index == 7) {
                if (loop) {
                    game.landingSound.play(-1);
                    return;
                }
                game.landingSound.play(1);
            }
        }
    }

    /**
     * Used only in mode 1 to judge each lesson step. Variant 0 is the take-off, variant 1 the
     * balance and variant 2 the landing. A pass on the current text step opens the next page
     * (122), and a pass on another step continues the jump. A failure opens page 123, and update
     * then repeats the same step. Keys are cleared so that the press that ended the step does not
     * also close the new page.
     */
    private void endJump(int variant) {
        game.okPressed = false;
        game.backPressed = false;
        if (variant == 0) {
            // At levelPlay 1 the threshold is 95 - 25 = 70 percent.
            if (this.progress > 95 - (20 + game.levelPlay * 5)) {
                if (variant == this.textStep) {
                    setPhase(122);
                    return;
                }
                setPhase(112);
                return;
            }
            setPhase(123);
            return;
        }
        if (variant == 1) {
            if (!this.fell) {
                if (variant == this.textStep) {
                    setPhase(122);
                    return;
                }
                setPhase(113);
                return;
            }
            setPhase(123);
            return;
        }
        if (variant == 2) {
            if (this.perfect) {
                setPhase(122);
                return;
            }
            setPhase(123);
        }
    }

    public final void setPhase(int phase) {
        switch (phase) {
            // Common reset for the event-start phases 125, 127, 129 and 131. It puts the player
            // and camera back at the start and shrinks the bottom bar to 28 px. update moves on
            // from 104 to 110 on the next frame.
            case 104:
                this.animIndex = 0;
                this.spriteIndex = 0;
                game.highlightButton(3);
                this.currentSegment = 0;
                this.running = false;
                game.frameCounter = 0;
                this.cameraPos[0] = 0;
                this.cameraPos[1] = 0;
                this.playerPos[0] = this.startPos[0];
                this.playerPos[1] = this.startPos[1];
                this.barHeight = 28;
                this.resultShown = false;
                this.slideDone = false;
                this.slideOffset = 0;
                break;
            case 105:
                // Drops the table strings and season table before collecting garbage, and stops
                // the looping crowd sound.
                this.tableStrings = null;
                game.seasonTable = null;
                System.gc();
                game.publicSound.stop();
                this.slideOffset = -30;
                // The dropped marks are hidden at once.
                this.markFlags[this.maxIndex] = false;
                this.markFlags[this.minIndex] = false;
                // A new best distance shows a message and stores the best as stat 13 + slot.
                // update clears newRecord on a key press and calls 105 again, which then builds
                // the mode 2 menu.
                if (this.newRecord) {
                    this.statusText = "" + game.hillNames[game.selectedSlot] + " " + game.getString(155);
                    if (this.bigRecord) {
                        this.statusText = this.statusText + "\\N" + game.getString(156);
                    }
                    game.storeStat(13 + game.selectedSlot, game.bestDistances[game.selectedSlot]);
                    game.save();
                    break;
                }
                // Mode 2 shows a two-entry menu. In update, entry 0 starts the jump again and the
                // other entry leaves to game state 51.
                if (this.mode == 2) {
                    String[] menu = new String[2];
                    menu[0] = game.getString(118);
                    game.buttonIds[0] = 46;
                    menu[1] = game.getString(106);
                    game.buttonIds[1] = 44;
                    game.setMenu(game.marginX, 0, this.width - (game.marginX << 1), this.height - game.bottomBarHeight, menu, 4, 0, 0, 4, 1, 0, 1);
                }
                break;
            case 110:
                this.animIndex = 0;
                this.spriteIndex = 0;
                this.cheerPending = true;
                // Snow starts when the low four random bits exceed 5, ten cases in sixteen. Coming
                // from phase 120 keeps the weather that phase chose, because state still holds the
                // previous phase here.
                if (this.state != 120 && (game.nextRandom(game.frameCounter + 35678) & 0xF) > 5) {
                    this.snowing = true;
                    initSnow();
                } else {
                    this.snowing = false;
                }
                this.barHeight = 28;
                this.panelOffset = 0;
                this.running = false;
                game.frameCounter = 0;
                this.cameraPos[0] = 0;
                this.cameraPos[1] = 0;
                this.playerPos[0] = this.startPos[0];
                this.playerPos[1] = this.startPos[1];
                this.bounce = 8;
                this.resultShown = false;
                for (int i = 0; i < this.jumpScores.length; i++) {
                    this.jumpScores[i] = 0;
                }
                for (int i = 0; i < this.markFlags.length; i++) {
                    this.markFlags[i] = false;
                }
                this.ticks = 0;
                for (int i = 0; i < this.jumpState.length; i++) {
                    this.jumpState[i] = 0;
                }
                this.balancing = false;
                this.newRecord = false;
                this.bigRecord = false;
                this.idleTicks = 0;
                this.showIntro = true;
                this.countdownActive = false;
                // The intro lasts 15 to 24 frames before the start countdown of 220.
                this.countdown = 15 + game.nextRandom(234 + game.frameCounter) % 10;
                this.countdownFlash = 0;
                this.running = false;
                this.currentSegment = 0;
                this.progress = 0;
                this.progressReached = false;
                this.windState[0] = game.nextRandom(23456) & 3;
                // For example, a base direction of 3 gives rows 6 to 8, and 8 is forced back to 0.
                this.windState[1] = (this.windState[0] << 1) + game.nextRandom(23451 + game.frameCounter) % 3;
                this.windState[2] = 1 + game.nextRandom(23451 + game.frameCounter) % 30;
                if (this.windState[1] < 0 || this.windState[1] > 7) {
                    this.windState[1] = 0;
                }
                this.started = false;
                this.slideDone = false;
                this.slideOffset = 0;
                break;
            case 112: {
                playSound(5, false);
                game.frameCounter = 0;
                this.animIndex = 5;
                this.spriteIndex = 6;
                this.balancing = true;
                int margin;
                // margin is 1 when the wind row is 0 or 6 to 7. It raises the speed by 0.5 km/h
                // and lets stronger wind add to the grade.
                if (this.windState[1] != 0 && this.windState[1] < 6) {
                    margin = 0;
                } else {
                    margin = 1;
                }
                int grade;
                // Wind of 21 to 29 tenths gives windState[2] / 3 with margin, or -2 without. Wind
                // of 11 to 20 or 30 gives windState[2] / 3 or 0. Wind up to 10 gives 2. For
                // example, margin with 24 gives 8.
                if (this.windState[2] <= 20 || this.windState[2] >= 30) {
                    if (this.windState[2] > 10) {
                        grade = 0 + (margin != 0 ? this.windState[2] / 3 : 0);
                    } else {
                        grade = 2;
                    }
                } else {
                    grade = 0 + (margin != 0 ? this.windState[2] / 3 : -2);
                }
                // Speed in tenths of km/h: 89.0 to 90.4, or 99.5 to 100.9 from kPoint 150 up.
                // The marked wind case adds 0.5.
                this.speedKmh = (this.kPoint < 150 ? 890 : 995) + game.nextRandom(245) % 15 + (margin != 0 ? 5 : 0);
                // A good take-off adds 10 to the grade and up to 0.9 km/h; otherwise the grade
                // gains 2.
                if (this.progress > 95 - (20 + game.levelPlay * 5)) {
                    grade += 10;
                    this.speedKmh += game.nextRandom(245) % 10;
                } else {
                    grade += 2;
                }
                // startFlight must build the path before nudgePath and shortenPath adjust it. For
                // example, grade 18 nudges both axes by 6.
                startFlight();
                nudgePath(grade / 3, grade / 3);
                // Pressing near 80 percent keeps the flight long. For example, progress 85 gives
                // cuts of 0 or 1 horizontally and 3 vertically. progress 0, which is set when the
                // lip is reached without a press, cuts 21 to 23 and 23 to 25.
                if (this.progress != 0) {
                    shortenPath(abs((this.progress - 80) / 10) + (game.nextRandom(grade + 2357 + this.windState[2]) & 1), abs((this.progress - 50) / 10));
                } else {
                    shortenPath(21 + game.nextRandom(grade + 231 + this.windState[2]) % 3, 23 + game.nextRandom(2331 + this.windState[2]) % 3);
                }
                // Balance starts near the middle of 10..990 and drifts 17 - 3 * levelBlock per
                // frame in a random direction. jumpState[2] at 10 makes the first press a reversal
                // rather than a doubling.
                this.jumpState[0] = 530 + (game.nextRandom(23 + game.frameCounter) & 0xF);
                this.jumpState[1] = ((game.nextRandom(571) & 1) == 0 ? -1 : 1) * (17 - game.levelBlock * 3);
                this.jumpState[2] = 10;
                // The flight headline is string 169 + messageIndex: 0 to 3 after a good take-off,
                // 4 for a middling one and 5 for very early, late or zero progress.
                if (this.progress > 95 - (20 + game.levelPlay * 5) && this.progress < 98) {
                    this.messageIndex = 0 + (game.nextRandom(this.progress) & 3);
                } else if (this.progress < 98 && this.progress >= 5) {
                    this.messageIndex = 4;
                } else {
                    this.messageIndex = 5;
                }
                this.slideOffset = 0;
                break;
            }
            case 113:
                game.backPressed = false;
                game.okPressed = false;
                game.frameCounter = 0;
                // The slider shows at once. update recomputes its value from slopeOffset each
                // frame until a key press.
                this.sliderValue = 1;
                this.sliderActive = true;
                break;
            case 114:
                playSound(7, false);
                game.frameCounter = 0;
                // animIndex 15 starts the fall sequence, which update advances to 17. The negative
                // spriteIndex hides the skis. noFall is cleared for the season count in phase 128.
                this.animIndex = 15;
                this.spriteIndex = -1;
                this.noFall = false;
                updateDistance();
                // The fall headline is string 175 + 0 to 2.
                this.messageIndex = game.nextRandom(this.distance) % 3;
                this.slideDone = false;
                this.slideOffset = 0;
                break;
            // Clean landing. Headlines 6..9 are used for long jumps (over 90% of 2 * kPoint)
            // and 3..5 for the rest.
            case 115:
                playSound(7, false);
                this.animIndex = 7;
                game.frameCounter = 0;
                updateDistance();
                if (this.distance > (this.kPoint << 1) - (this.kPoint << 1) / 10) {
                    this.messageIndex = 6 + (game.nextRandom(this.distance) & 3);
                } else {
                    this.messageIndex = 3 + game.nextRandom(this.distance) % 3;
                }
                this.slideOffset = 0;
                this.slideDone = false;
                break;
            // Start of the mode 1 sequence. It resets the run and weather and opens the text page
            // for textStep 0.
            case 120:
                this.textStep = 0;
                this.fell = false;
                this.animIndex = 0;
                this.spriteIndex = 0;
                if ((game.nextRandom(game.frameCounter + 35678) & 0xF) > 5) {
                    this.snowing = true;
                    initSnow();
                } else {
                    this.snowing = false;
                }
                this.running = false;
                game.frameCounter = 0;
                this.cameraPos[0] = 0;
                this.cameraPos[1] = 0;
                this.playerPos[0] = this.startPos[0];
                this.playerPos[1] = this.startPos[1];
                setPhase(121);
                break;
            case 121: {
                String message;
                // Pages 0 to 2 each have their own text. Any other step shows "BUG".
                switch (this.textStep) {
                    case 0:
                        message = game.getString(96);
                        break;
                    case 1:
                        message = game.getString(99);
                        break;
                    case 2:
                        message = game.getString(102);
                        break;
                    default:
                        message = "BUG";
                        break;
                }
                game.textPanel.show(message, game.marginX, game.largeLineSpacing + game.bottomBarHeight, this.width - (game.marginX << 1), this.height - (game.bottomBarHeight << 1) - (game.largeLineSpacing << 2), 16, 0, 1, 0);
                break;
            }
            // Success page for the current step. textStep rises, so after the third success update
            // ends the sequence.
            case 122: {
                String contMessage;
                switch (this.textStep) {
                    case 0:
                        contMessage = game.getString(97);
                        break;
                    case 1:
                        contMessage = game.getString(100);
                        break;
                    case 2:
                        contMessage = game.getString(103);
                        break;
                    default:
                        contMessage = "BUG";
                        break;
                }
                this.textStep++;
                game.textPanel.show(contMessage, game.marginX, game.largeLineSpacing + game.bottomBarHeight, this.width - (game.marginX << 1), this.height - (game.bottomBarHeight << 1) - (game.largeLineSpacing << 2), 16, 0, 1, 0);
                break;
            }
            // Failure page. textStep is unchanged, so update returns to the same step's page.
            case 123: {
                String endMessage = game.getString(98);
                game.textPanel.show(endMessage, game.marginX, game.largeLineSpacing + game.bottomBarHeight, this.width - (game.marginX << 1), this.height - (game.bottomBarHeight << 1) - (game.largeLineSpacing << 2), 16, 0, 1, 0);
                break;
            }
            // Mode 3 event start. Rows get ids in table order with empty results, and each
            // strength is the stat minus 3 plus 0 to 6. The start list shows id, name and nation,
            // scrolled so that the player row is second from the top.
            case 125:
                setPhase(104);
                this.pagePending = false;
                this.secondRound = false;
                this.playerRow = this.playerId + 1;
                for (int i = 0; i < this.tableRows.length; i++) {
                    this.tableRows[i][0] = i;
                    for (int col = 1; col < this.tableRows[0].length; col++) {
                        this.tableRows[i][col] = -1;
                    }
                }
                for (int i = 0; i < this.rowStrength.length; i++) {
                    this.rowStrength[i] = game.jumperStats[i][0] - 3 + game.nextRandom((i << 1) + 231) % 7;
                }
                this.tableStrings = new String[3][game.jumperNames.length + 1];
                this.tableStrings[0][0] = "ID";
                this.tableStrings[1][0] = game.getString(113);
                this.tableStrings[2][0] = game.getString(114);
                for (int i = 1; i < this.tableStrings[0].length; i++) {
                    this.tableStrings[0][i] = "" + i;
                    this.tableStrings[1][i] = game.jumperNames[i - 1];
                    this.tableStrings[2][i] = "" + game.getNationName(game.jumperStats[i - 1][1], true);
                }
                game.resetScroll();
                game.computeWrapFlags(this.tableStrings);
                if (this.playerRow > 2) {
                    game.scrollRow = this.playerRow - 2;
                    break;
                }
                game.scrollRow = 0;
                break;
            // After a mode 3 jump: the round result table. pagePending adds a separate page when
            // the player ranks below 30th.
            case 126:
                computeTable();
                if (this.playerRow > 30) {
                    this.pagePending = true;
                }
                // Each entry is the name with the total in tenths, then both distances in
                // half-metres. A missing second jump shows "-".
                this.tableStrings = new String[2][game.jumperNames.length + 1];
                this.tableStrings[0][0] = "ID";
                this.tableStrings[1][0] = game.getString(113) + " +  " + game.getString(117);
                for (int i = 1; i < this.tableStrings[0].length; i++) {
                    this.tableStrings[0][i] = "" + i;
                    this.tableStrings[1][i] = game.jumperNames[this.tableRows[i - 1][0]];
                    this.tableStrings[1][i] += " + " + this.tableRows[i - 1][4] / 10 + "." + this.tableRows[i - 1][4] % 10;
                    this.tableStrings[1][i] += "\\N" + (this.tableRows[i - 1][1] >> 1) + "." + ((this.tableRows[i - 1][1] & 1) == 1 ? 5 : 0) + " M   " + (this.tableRows[i - 1][3] == -1 ? "-" : "" + (this.tableRows[i - 1][3] >> 1) + "." + ((this.tableRows[i - 1][3] & 1) == 1 ? 5 : 0) + " M ");
                }
                game.resetScroll();
                game.computeWrapFlags(this.tableStrings);
                if (this.playerRow > 2) {
                    game.scrollRow = this.playerRow - 2;
                    break;
                }
                game.scrollRow = 0;
                break;
            // Mode 4 event start. It rebuilds rows and strengths and loads the stored in-a-row
            // counters from stats 47 and 48. The season table is shown instead of a start list.
            case 127:
                setPhase(104);
                for (int i = 0; i < this.tableRows.length; i++) {
                    this.tableRows[i][0] = i;
                    for (int col = 1; col < this.tableRows[0].length; col++) {
                        this.tableRows[i][col] = -1;
                    }
                }
                // The last row is the player. Its id is 49 when jumperStats has 49 entries.
                this.playerId = this.tableRows.length - 1;
                this.playerRow = this.playerId + 1;
                for (int i = 0; i < this.rowStrength.length - 1; i++) {
                    // Computer rows get their stat minus 2 plus 0 to 4.
                    this.rowStrength[i] = game.jumperStats[i][0] - 2 + game.nextRandom((i << 1) + 231) % 5;
                }
                // This assumes the player row id is 49. Its strength is playerStrength ±2, which the
                // reward step below raises by one after each top-11 finish.
                this.rowStrength[49] = game.playerStrength - 2 + game.nextRandom(4131) % 5;
                this.pagePending = false;
                this.secondRound = false;
                this.scoreShown = false;
                this.noFall = true;
                this.eventsInRow = game.readStat(47);
                this.streak = game.readStat(48);
                game.updateSeasonTable();
                game.computeWrapFlags(game.seasonTable);
                if (game.playerSeasonRow > 2) {
                    game.scrollRow = game.playerSeasonRow - 2;
                    break;
                }
                game.scrollRow = 0;
                break;
            case 128: {
                // A player outside the top 30 never gets a second jump. Both rounds are computed
                // at once, and secondRound becomes true.
                computeTable();
                if (!this.secondRound && this.playerRow > 30) {
                    this.pagePending = true;
                    this.secondRound = true;
                    computeTable();
                }
                this.scoreShown = false;
                game.showMessage = false;
                game.message = game.getString(157);
                // Achievement 7 needs 440 half-metres (220.0 M) and animIndex other than 17.
                if (!game.achievementDone[7] && this.distance >= 440 && this.animIndex != 17) {
                    game.message = game.message + "\\N" + game.getString(88);
                    game.showMessage = true;
                    game.achievementDone[7] = true;
                }
                // computeTable has already zeroed the dropped marks, so this is the sum of the
                // three kept ones, at most 120. The threshold of 118 means at least 59.0 points.
                int sum = 0;
                for (int i = 0; i < this.jumpScores.length; i++) {
                    sum += this.jumpScores[i];
                }
                if (!game.achievementDone[8] && sum >= 118) {
                    game.message = game.message + "\\N" + game.getString(90);
                    game.showMessage = true;
                    game.achievementDone[8] = true;
                }
                // Achievement 9 needs every hill's best to reach twice its stat, in the same units
                // as updateDistance's big record.
                boolean allMax = true;
                for (int i = 0; i < game.bestDistances.length; i++) {
                    if (game.bestDistances[i] < game.hillStats[i][1] << 1) {
                        allMax = false;
                    }
                }
                if (!game.achievementDone[9] && allMax) {
                    game.message = game.message + "\\N" + game.getString(92);
                    game.showMessage = true;
                    game.achievementDone[9] = true;
                }
                // Season rewards are given only after the second round. eventsInRow counts
                // consecutive completed events and is stored as stat 47.
                if (this.secondRound) {
                    if (this.noFall) {
                        this.eventsInRow++;
                    } else {
                        this.eventsInRow = 0;
                    }
                    game.storeStat(47, this.eventsInRow);
                    if (!game.achievementDone[3] && this.eventsInRow >= 6) {
                        game.message = game.message + "\\N" + game.getString(80);
                        game.showMessage = true;
                        game.achievementDone[3] = true;
                    }
                    // Cup points by rank for the top 30 rows: 100, 80, 60, 50, 45, 40, 36, 32, 29,
                    // 26, then 24 down by 2 to 16, then 15 down by 1 to 1.
                    for (int i = 0; i < 30; i++) {
                        int gain = 100;
                        if (i != 1 && i != 2) {
                            if (i >= 3 && i <= 5) {
                                gain = 50 - (i - 3) * 5;
                            } else if (i != 6 && i != 7) {
                                if (i != 8 && i != 9) {
                                    if (i >= 10 && i <= 14) {
                                        gain = 24 - (i - 10 << 1);
                                    } else if (i > 0) {
                                        gain = 15 - (i - 15);
                                    }
                                } else {
                                    gain = 29 - (i - 8) * 3;
                                }
                            } else {
                                gain = 36 - (i - 6 << 2);
                            }
                        } else {
                            gain = 100 - i * 20;
                        }
                        game.cupPoints[this.tableRows[i][0]] += gain;
                        if (this.tableRows[i][0] == 49) {
                            // Player bonus: 10000 for first, 8000, 7000, then 6500 for 4th falling
                            // by 500 to 1000 for 15th, and 500 below that. The prize money is capped
                            // at 1,000,000.
                            int bonus = 10000;
                            if (i != 1 && i != 2) {
                                if (i >= 3 && i <= 14) {
                                    bonus = 6500 - (i - 3) * 500;
                                } else if (i >= 15 && i < 30) {
                                    bonus = 500;
                                }
                            } else {
                                bonus = 8000 - (i - 1) * 1000;
                            }
                            game.prizeMoney += bonus;
                            if (game.prizeMoney > 1000000) {
                                game.prizeMoney = 1000000;
                            }
                            // bonusScore packs the bonus and rank so that paint can split them.
                            // For example, 8000 at rank index 1 gives 8001, which shows text 187 +
                            // 1 and amount 800 followed by "0".
                            if (i < 3) {
                                this.scoreShown = true;
                                this.bonusScore = bonus + i;
                            }
                            // A top 11 finish raises playerStrength by one, up to 100.
                            if (i < 11 && game.playerStrength < 100) {
                                game.playerStrength++;
                            }
                            if (i > 30 && game.playerStrength > 69) {
                                game.playerStrength--;
                            }
                            // flagStored is set for a win once stat 69 has reached the calendar
                            // length minus 5, and cleared for any other result.
                            if (i == 0 && game.readStat(69) >= game.cupCalendar.length - 5) {
                                if (game.readStat(69) >= game.cupCalendar.length - 5) {
                                    game.flagStored = true;
                                }
                            } else {
                                game.flagStored = false;
                            }
                            if (!game.achievementDone[2] && gain == 100) {
                                game.message = game.message + "\\N" + game.getString(78);
                                game.showMessage = true;
                                game.achievementDone[2] = true;
                            }
                            // streak counts consecutive podium finishes, is stored as stat 48, and
                            // three in a row unlock achievement 6.
                            if (i < 3) {
                                this.streak++;
                            } else {
                                this.streak = 0;
                            }
                            game.storeStat(48, this.streak);
                            if (!game.achievementDone[6] && this.streak >= 3) {
                                game.message = game.message + "\\N" + game.getString(86);
                                game.showMessage = true;
                                game.achievementDone[6] = true;
                            }
                        }
                    }
                }
                // When anything was unlocked, all achievement flags are packed into stat 12 as
                // bits, with bit i set when achievement i is done.
                if (game.showMessage) {
                    int mask = 0;
                    for (int i = 0; i < game.achievementDone.length; i++) {
                        mask += game.achievementDone[i] ? 1 << i : 0;
                    }
                    game.storeStat(12, mask);
                }
                this.tableStrings = new String[2][this.tableRows.length + 1];
                this.tableStrings[0][0] = "ID";
                this.tableStrings[1][0] = game.getString(113) + " +  " + game.getString(117);
                for (int i = 1; i < this.tableStrings[0].length; i++) {
                    this.tableStrings[0][i] = "" + i;
                    // Row id 49 is shown with the player's own name.
                    this.tableStrings[1][i] = this.tableRows[i - 1][0] == 49 ? game.playerName : game.jumperNames[this.tableRows[i - 1][0]];
                    this.tableStrings[1][i] += " + " + this.tableRows[i - 1][4] / 10 + "." + this.tableRows[i - 1][4] % 10;
                    this.tableStrings[1][i] += "\\N" + (this.tableRows[i - 1][1] >> 1) + "." + ((this.tableRows[i - 1][1] & 1) == 1 ? 5 : 0) + " M   " + (this.tableRows[i - 1][3] == -1 ? "-" : "" + (this.tableRows[i - 1][3] >> 1) + "." + ((this.tableRows[i - 1][3] & 1) == 1 ? 5 : 0) + " M ");
                }
                game.resetScroll();
                game.computeWrapFlags(this.tableStrings);
                if (this.playerRow > 2) {
                    game.scrollRow = this.playerRow - 2;
                    break;
                }
                game.scrollRow = 0;
                break;
            }
            // Mode 5 turn start. On the first call of an event it builds one row per human player
            // and resets the turn and round. Each turn loads the current player's skier sheet and
            // shows whose turn it is.
            case 129: {
                setPhase(104);
                if (this.resetTable) {
                    this.resetTable = false;
                    this.tableRows = new int[game.playerCount][5];
                    for (int i = 0; i < this.tableRows.length; i++) {
                        this.tableRows[i][0] = i;
                        for (int col = 1; col < this.tableRows[0].length; col++) {
                            this.tableRows[i][col] = -1;
                        }
                    }
                    this.playerIndex = 0;
                    this.secondRound = false;
                }
                String spriteName = "PL" + (this.playerIndex + 1);
                this.skierSprites.load("PL1", game.loadImage("PL1", spriteName));
                String message = game.playerNames[this.playerIndex] + " " + game.getString(153);
                game.textPanel.show(message, game.marginX, game.largeLineSpacing + game.bottomBarHeight, this.width - (game.marginX << 1), this.height - (game.bottomBarHeight << 1) - (game.largeLineSpacing << 1), 0, 0, 1, 0);
                break;
            }
            // Records the just-finished jump in the current player's row, then moves to the next
            // player. The points use the same formula as computeTable. The marks drop the first
            // minimum and first maximum found, and with five equal marks entries 0 and 1 are
            // dropped. After the last player it sorts and builds the table, and the second round
            // also names the leader.
            case 130: {
                if (this.playerIndex < game.playerCount) {
                    for (int row = 0; row < this.tableRows.length; row++) {
                        if (this.tableRows[row][0] == this.playerIndex) {
                            int base = 60;
                            int scale;
                            if (this.kPoint > 150) {
                                scale = 12;
                                base = 120;
                            } else if (this.kPoint < 100) {
                                scale = 20;
                            } else {
                                scale = 18;
                            }
                            int col = 1;
                            if (this.tableRows[row][1] != -1) {
                                col += 2;
                            }
                            this.tableRows[row][col] = this.distance;
                            this.tableRows[row][col + 1] = base * 10 + ((this.tableRows[row][col] - (this.kPoint << 1)) * scale >> 1);
                            int minValue = 100;
                            int maxValue = 0;
                            for (int i = 0; i < this.jumpScores.length; i++) {
                                if (this.jumpScores[i] < minValue) {
                                    minValue = this.jumpScores[i];
                                }
                                if (this.jumpScores[i] > maxValue) {
                                    maxValue = this.jumpScores[i];
                                }
                            }
                            for (int i = 0; i < this.jumpScores.length; i++) {
                                if (this.jumpScores[i] == minValue) {
                                    minValue = -1;
                                } else if (this.jumpScores[i] == maxValue) {
                                    maxValue = -1;
                                } else {
                                    this.tableRows[row][col + 1] += this.jumpScores[i] * 5;
                                }
                            }
                            if (this.tableRows[row][col + 1] < 0) {
                                this.tableRows[row][col + 1] = 0;
                            }
                            if (col == 1) {
                                this.tableRows[row][4] = this.tableRows[row][2];
                            } else {
                                this.tableRows[row][4] += this.tableRows[row][2];
                            }
                        }
                    }
                }
                this.playerIndex++;
                if (this.playerIndex == game.playerCount) {
                    this.playerIndex = 0;
                    sortTable();
                    this.tableStrings = new String[2][this.tableRows.length + 1];
                    this.tableStrings[0][0] = "ID";
                    this.tableStrings[1][0] = game.getString(113) + " +  " + game.getString(117);
                    for (int i = 1; i < this.tableStrings[0].length; i++) {
                        this.tableStrings[0][i] = "" + i;
                        this.tableStrings[1][i] = game.playerNames[this.tableRows[i - 1][0]];
                        this.tableStrings[1][i] += " + " + this.tableRows[i - 1][4] / 10 + "." + this.tableRows[i - 1][4] % 10;
                        this.tableStrings[1][i] += "\\N" + (this.tableRows[i - 1][1] >> 1) + "." + ((this.tableRows[i - 1][1] & 1) == 1 ? 5 : 0) + " M   " + (this.tableRows[i - 1][3] == -1 ? "-" : "" + (this.tableRows[i - 1][3] >> 1) + "." + ((this.tableRows[i - 1][3] & 1) == 1 ? 5 : 0) + " M ");
                    }
                    game.resetScroll();
                    game.computeWrapFlags(this.tableStrings);
                    if (this.secondRound) {
                        String bestMsg = "" + game.getString(163) + "\\N" + game.playerNames[this.tableRows[0][0]];
                        game.textPanel.show(bestMsg, game.marginX, this.height - game.largeLineSpacing - game.bottomBarHeight - (game.largeLineSpacing << 2) - (game.largeLineSpacing << 1), this.width - (game.marginX << 1), game.largeLineSpacing << 2, 0, 0, 1, 0);
                    }
                }
                break;
            }
            // Mode 6 event start. Rows are built as in mode 3, and the team standings come from
            // teamSeasonPoints.
            case 131: {
                // Phase 104 is run first, so these table and round fields are set on top of the
                // common reset.
                setPhase(104);
                this.panelOffset = 0;
                this.pagePending = false;
                this.secondRound = false;
                this.playerRow = this.playerId + 1;
                for (int i = 0; i < this.tableRows.length; i++) {
                    this.tableRows[i][0] = i;
                    for (int col = 1; col < this.tableRows[0].length; col++) {
                        this.tableRows[i][col] = -1;
                    }
                }
                // Strengths are pulled towards the middle: below 80 gains 7, above 90 loses 5. For
                // example, 78 becomes 85 and 93 becomes 88.
                for (int i = 0; i < this.rowStrength.length; i++) {
                    this.rowStrength[i] = game.jumperStats[i][0] - 2 + game.nextRandom((i << 1) + 231) % 5;
                    if (this.rowStrength[i] < 80) {
                        this.rowStrength[i] += 7;
                    }
                    if (this.rowStrength[i] > 90) {
                        this.rowStrength[i] -= 5;
                    }
                }
                // Each event's team totals start at 0, with team ids copied in the same order as
                // teamSeasonPoints.
                for (int i = 0; i < game.rankScores.length; i++) {
                    game.rankScores[i][0] = 0;
                    game.rankScores[i][1] = game.teamSeasonPoints[i][1];
                }
                // A sorted copy only for display. teamSeasonPoints keeps its order.
                int[][] srcScores = new int[game.rankScores.length][2];
                for (int i = 0; i < game.rankScores.length; i++) {
                    srcScores[i][0] = game.teamSeasonPoints[i][0];
                    srcScores[i][1] = game.teamSeasonPoints[i][1];
                }
                for (int pass = 0; pass < srcScores.length - 1; pass++) {
                    for (int i = 0; i < srcScores.length - 1; i++) {
                        if (srcScores[i + 1][0] > srcScores[i][0]) {
                            int tmp = srcScores[i][0];
                            srcScores[i][0] = srcScores[i + 1][0];
                            srcScores[i + 1][0] = tmp;
                            int tmp2 = srcScores[i][1];
                            srcScores[i][1] = srcScores[i + 1][1];
                            srcScores[i + 1][1] = tmp2;
                        }
                    }
                }
                // bestRank holds the player's nation value. The start list marks the team row with
                // the same nation.
                short bestRank = game.jumperStats[this.playerId][1];
                this.tableStrings = new String[3][game.teamCount + 1];
                this.tableStrings[0][0] = "ID";
                this.tableStrings[1][0] = game.getString(113);
                this.tableStrings[2][0] = game.getString(117);
                for (int i = 1; i < this.tableStrings[0].length; i++) {
                    this.tableStrings[0][i] = "" + i;
                    this.tableStrings[1][i] = "" + game.getNationName(srcScores[i - 1][1], false);
                    this.tableStrings[2][i] = "" + srcScores[i - 1][0];
                    if (bestRank == srcScores[i - 1][1]) {
                        this.playerRow = i;
                    }
                }
                game.resetScroll();
                game.computeWrapFlags(this.tableStrings);
                if (this.playerRow > 2) {
                    game.scrollRow = this.playerRow - 2;
                    break;
                }
                game.scrollRow = 0;
                break;
            }
            // After a mode 6 jump: lists only the rows whose id appears in teamJumpers, in table
            // order. In the second round it adds their totals to the team scores.
            case 132: {
                computeTable();
                this.tableStrings = new String[2][game.teamJumpers.length + 1];
                this.tableStrings[0][0] = "ID";
                this.tableStrings[1][0] = game.getString(113) + " +  " + game.getString(117);
                int tableIdx = 0;
                for (int i = 1; i < this.tableStrings[0].length; i++) {
                    this.tableStrings[0][i] = "" + i;
                    this.tableStrings[1][i] = "BUG";
                    boolean found = false;
                    for (int row = tableIdx; row < this.tableRows.length; row++) {
                        for (int slot = 0; slot < game.teamJumpers.length; slot++) {
                            if (this.tableRows[row][0] == game.teamJumpers[slot] && !found) {
                                this.tableStrings[1][i] = game.jumperNames[this.tableRows[row][0]];
                                this.tableStrings[1][i] += " + " + this.tableRows[row][4] / 10 + "." + this.tableRows[row][4] % 10;
                                this.tableStrings[1][i] += "\\N" + (this.tableRows[row][1] >> 1) + "." + ((this.tableRows[row][1] & 1) == 1 ? 5 : 0) + " M   " + (this.tableRows[row][3] == -1 ? "-" : "" + (this.tableRows[row][3] >> 1) + "." + ((this.tableRows[row][3] & 1) == 1 ? 5 : 0) + " M ");
                                tableIdx = row + 1;
                                found = true;
                                if (this.playerId == game.teamJumpers[slot]) {
                                    this.playerRow = i;
                                }
                                if (this.secondRound) {
                                    for (int j = 0; j < game.rankScores.length; j++) {
                                        if (game.rankScores[j][1] == game.jumperStats[game.teamJumpers[slot]][1]) {
                                            game.rankScores[j][0] += this.tableRows[row][4];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                game.resetScroll();
                game.computeWrapFlags(this.tableStrings);
                if (this.playerRow > 2) {
                    game.scrollRow = this.playerRow - 2;
                    break;
                }
                game.scrollRow = 0;
                break;
            }
            // Sorts the event's team totals, shows them in tenths, and adds season points by
            // place: 400 for first, then 50 less per place, such as 350 for second and 200 for
            // fifth. Points go to the teamSeasonPoints entry with the same nation value.
            case 133: {
                game.frameCounter = 0;
                for (int pass = 0; pass < game.rankScores.length - 1; pass++) {
                    for (int i = 0; i < game.rankScores.length - 1; i++) {
                        if (game.rankScores[i + 1][0] > game.rankScores[i][0]) {
                            int tmp = game.rankScores[i][0];
                            game.rankScores[i][0] = game.rankScores[i + 1][0];
                            game.rankScores[i + 1][0] = tmp;
                            int tmp2 = game.rankScores[i][1];
                            game.rankScores[i][1] = game.rankScores[i + 1][1];
                            game.rankScores[i + 1][1] = tmp2;
                        }
                    }
                }
                short winnerRank = game.jumperStats[this.playerId][1];
                this.tableStrings = new String[3][game.teamCount + 1];
                this.tableStrings[0][0] = "ID";
                this.tableStrings[1][0] = game.getString(113);
                this.tableStrings[2][0] = game.getString(117);
                for (int i = 1; i < this.tableStrings[0].length; i++) {
                    this.tableStrings[0][i] = "" + i;
                    this.tableStrings[1][i] = "" + game.getNationName(game.rankScores[i - 1][1], false);
                    this.tableStrings[2][i] = "" + game.rankScores[i - 1][0] / 10 + "." + game.rankScores[i - 1][0] % 10;
                    if (winnerRank == game.rankScores[i - 1][1]) {
                        this.playerRow = i;
                    }
                    for (int j = 0; j < game.teamSeasonPoints.length; j++) {
                        if (game.teamSeasonPoints[j][1] == game.rankScores[i - 1][1]) {
                            int bonus = 400;
                            if (i >= 2) {
                                bonus = 400 - (i - 1) * 50;
                            }
                            game.teamSeasonPoints[j][0] += bonus;
                        }
                    }
                }
                game.resetScroll();
                game.computeWrapFlags(this.tableStrings);
                if (this.playerRow > 2) {
                    game.scrollRow = this.playerRow - 2;
                    break;
                }
                game.scrollRow = 0;
                break;
            }
            default:
                break;
        }
        this.state = phase;
    }

    /**
     * One frame of logic. It moves snow and clouds, then runs the current phase's input and
     * timing, then the mode 5 phases, and finally, while running, moves the player along the
     * terrain in phases 110, 114 and 115 or along the flight path in 112 and 113. Phases can
     * change several times in one call, and later blocks see the new state.
     */
    public final void update() {
        if (this.snowing) {
            int dir = 0;
            // Rows 5 to 7 blow left and rows 1 to 3 right. Rows 0 and 4 are calm. wind widens the
            // respawn band. For example, width 240 and speed 20 give 96 px.
            if (this.windState[1] > 4 && this.windState[1] < 8) {
                dir = -1;
            }
            if (this.windState[1] > 0 && this.windState[1] < 4) {
                dir = 1;
            }
            int wind = dir * (this.width << 1) * this.windState[2] / 100;
            for (int i = 0; i < this.snowflakes.length; i++) {
                if (!this.running) {
                    this.snowflakes[i][0] += dir * this.windState[2] / 10;
                    this.snowflakes[i][1] += this.snowflakes[i][2] / 10;
                    // Small flakes in the lower third have a 2 in 20 chance per frame to jump
                    // below the screen, so they respawn early and thin out near the ground.
                    if (this.snowflakes[i][1] > (this.height << 1) / 3 && this.snowflakes[i][2] / 10 < 3 && game.nextRandom(this.snowflakes[i][0] + 8765) % 20 < 2) {
                        this.snowflakes[i][1] += this.height;
                    }
                    // Flakes still inside the widened band are kept, and the others respawn at the
                    // top with a new x and code.
                    if (this.snowflakes[i][0] >= -5 - (dir == 1 ? wind : 0) && this.snowflakes[i][0] <= this.width - (dir == -1 ? wind : 0) && this.snowflakes[i][1] <= this.height) {
                        continue;
                    }
                    this.snowflakes[i][0] = game.nextRandom(1347 + i * 5) % (this.width + abs(wind)) - (dir == 1 ? wind : 0);
                } else {
                    // While running, flakes slide left by half the step to follow the camera. Fast
                    // steps respawn them over a wider band to the right.
                    if (this.bounce > 0) {
                        this.snowflakes[i][0] -= this.bounce >> 1;
                    }
                    this.snowflakes[i][1] += this.snowflakes[i][2] / 10;
                    if (this.snowflakes[i][1] > (this.height << 1) / 3 && this.snowflakes[i][2] / 10 < 3 && game.nextRandom(this.snowflakes[i][0] + 8765) % 20 < 2) {
                        this.snowflakes[i][1] += this.height;
                    }
                    if (this.snowflakes[i][0] >= -5 && this.snowflakes[i][1] <= this.height) {
                        continue;
                    }
                    if (this.bounce > 2) {
                        this.snowflakes[i][0] = game.nextRandom(1347 + i * 5) % (this.width + this.width * (this.bounce >> 1) / 2);
                    } else {
                        this.snowflakes[i][0] = game.nextRandom(1447 + i) % this.width;
                    }
                }
                this.snowflakes[i][1] = 0;
                this.snowflakes[i][2] = game.nextRandom((i << 1) + 354) % 5;
                this.snowflakes[i][2] += 10 * (1 + game.nextRandom(354 + i) % 3);
            }
        }
        if ((game.frameCounter & 1) == 1) {
            for (int i = 0; i < this.cloudPos.length; i++) {
                // Clouds move only on odd frames, and the speed value picks every fourth or every
                // second frame.
                if (game.frameCounter % (4 / this.cloudPos[i][2]) == 1) {
                    this.cloudPos[i][0]--;
                }
            }
            for (int i = 0; i < this.cloudPos.length; i++) {
                if (this.cloudImages != null && this.cloudImages[i] != null && this.cloudPos[i][0] + this.cloudImages[i].getWidth() < 0) {
                    this.cloudPos[i][0] = this.width + game.nextRandom(579 + i * 3) % (this.width >> 2);
                    this.cloudPos[i][1] = game.nextRandom(game.frameCounter + 579 + i * 3) % (this.height / 6);
                    this.cloudPos[i][2] = 1 + (game.nextRandom((i << 1) + 354) & 1);
                }
            }
        }
        if (this.state == 104) {
            setPhase(110);
        } else if (this.state == 105) {
            // Reveals one judge mark every 5 ticks, for example mark 0 at tick 5 and mark 4 at
            // tick 25. The dropped two are hidden 20 ticks after the last reveal. The same block
            // runs in phases 114 and 115.
            if (this.resultShown) {
                this.ticks++;
                int tickStep = this.ticks / 5;
                if (tickStep > 0 && tickStep < this.markFlags.length + 1 && !this.markFlags[tickStep - 1]) {
                    this.markFlags[tickStep - 1] = true;
                }
                if (this.ticks > this.ticksAtEnd + 20) {
                    this.markFlags[this.maxIndex] = false;
                    this.markFlags[this.minIndex] = false;
                }
            }
            if (this.newRecord) {
                if (game.selectPressed || game.okPressed || game.backPressed) {
                    game.backPressed = false;
                    game.okPressed = false;
                    game.selectPressed = false;
                    this.newRecord = false;
                    setPhase(105);
                }
            } else if (this.mode == 2) {
                game.handleMenuInput();
                if (game.selectPressed || game.okPressed || game.backPressed) {
                    game.backPressed = false;
                    game.okPressed = false;
                    game.selectPressed = false;
                    if (game.selectedIndex == 0) {
                        setPhase(110);
                    } else {
                        game.pendingTransition = true;
                        releaseImages();
                        game.setState(51);
                    }
                }
            } else if (this.mode == 3) {
                setPhase(126);
            } else if (this.mode == 4) {
                setPhase(128);
            } else if (this.mode == 6) {
                setPhase(132);
            } else if (this.mode == 5) {
                setPhase(130);
            } else {
                game.pendingTransition = true;
                releaseImages();
                game.setState(51);
            }
        } else if (this.state == 110) {
            // Until the start, the wind row and speed are redrawn every 31 frames. The speed moves
            // by up to 5 tenths and stays within 1 to 30.
            if (game.frameCounter % 31 == 0 && !this.started) {
                this.windState[1] = (this.windState[0] << 1) + game.nextRandom(23451 + game.frameCounter) % 3;
                if (this.windState[1] >= 8 || this.windState[1] < 0) {
                    this.windState[1] = 0;
                }
                if ((game.nextRandom(2347) & 1) == 0) {
                    this.windState[2] = this.windState[2] + game.nextRandom(234 + game.frameCounter) % 6;
                    if (this.windState[2] > 30) {
                        this.windState[2] = 30;
                    }
                } else {
                    this.windState[2] = this.windState[2] - game.nextRandom(2345 + game.frameCounter) % 6;
                    if (this.windState[2] < 1) {
                        this.windState[2] = 1;
                    }
                }
            }
            if (this.showIntro && this.countdown == 0) {
                this.showIntro = false;
                this.countdownActive = true;
                this.countdown = 220;
                playSound(4, false);
            }
            if (this.showIntro || this.countdownActive) {
                this.countdown--;
            }
            // Each frame while running, the light slides up one pixel and countdown gets back the
            // tick it lost above, until half the light height is passed.
            if (this.running) {
                if (this.lightImage != null && this.countdownFlash <= this.lightImage.getHeight() >> 1) {
                    this.countdownFlash++;
                    this.countdown++;
                } else {
                    this.countdownActive = false;
                }
            }
            // The run starts when the countdown reaches 0 or on a key press during the countdown.
            // A press during the intro only clears the key.
            if (this.countdownActive && this.countdown == 0) {
                game.frameCounter = 0;
                this.running = true;
                this.started = true;
            }
            if ((game.okPressed || game.backPressed) && !this.running) {
                game.backPressed = false;
                game.okPressed = false;
                if (!this.running && this.countdownActive) {
                    game.frameCounter = 0;
                    this.running = true;
                    this.started = true;
                }
            }
            if (this.playerPos[0] >= this.progressRange[0]) {
                this.progressReached = true;
            }
            if (this.progressReached) {
                this.progress = (this.playerPos[0] - this.progressRange[0]) * 100 / this.progressRange[1];
            }
            // A press is a take-off only past 45 percent of the zone. Earlier presses are ignored,
            // and reaching the lip without one forces a take-off with progress 0 below.
            if ((game.okPressed || game.backPressed) && this.running) {
                game.backPressed = false;
                game.okPressed = false;
                if (this.progressReached && this.progress > 45) {
                    if (this.mode == 1) {
                        endJump(0);
                    } else {
                        setPhase(112);
                    }
                }
            }
        } else if (this.state == 112) {
            if (this.panelOffset < 28) {
                this.panelOffset += 2;
            }
            if (this.panelOffset >= 28 && this.slideOffset < game.fontHeight * 3 >> 1) {
                this.slideOffset += 2;
            }
            if (game.frameCounter >= 5 && this.animIndex == 5) {
                this.animIndex = 6;
            }
            this.jumpState[2]++;
            // Mode 1 subtracts half the drift before adding it, so the marker moves at half speed.
            if (this.mode == 1) {
                this.jumpState[0] -= this.jumpState[1] >> 1;
            }
            this.jumpState[0] += this.jumpState[1];
            if (this.jumpState[0] > 990) {
                this.jumpState[0] = 990;
            }
            if (this.jumpState[0] < 10) {
                this.jumpState[0] = 10;
            }
            if (this.balancing) {
                this.jumpState[3]++;
                // The pose follows position in steps of 150. Pose 3 is frame 6, poses 0 to 2 are
                // frames 18 to 20, and poses 4 to 6 are frames 21 to 23. The ski frame uses steps
                // of 333.
                int pose = this.jumpState[0] / 150;
                if (pose == 3) {
                    this.animIndex = 6;
                } else {
                    this.animIndex = (pose < 3 ? 18 : 17) + pose;
                }
                int skiPose = this.jumpState[0] / 333;
                this.spriteIndex = skiPose == 0 ? 13 : skiPose == 1 ? 6 : 12;
                // Position maps to an angle on the arc. For example, 530 gives swing 79 and rim
                // 319, inside the 290..354 zone. Frames outside it count towards the mark penalty,
                // and in mode 1 they end the step as failed.
                int swing = (3 * this.jumpState[0] >> 1) / 10;
                int rim;
                if (swing < 40) {
                    rim = 38 - swing;
                } else {
                    rim = 398 - swing;
                }
                this.inZone = true;
                if (rim > 354 || rim < 290) {
                    this.jumpState[4]++;
                    this.inZone = false;
                    if (this.mode == 1) {
                        this.fell = true;
                        endJump(1);
                    }
                }
                // fixed-point sine of the marker angle
                int offset = 0;
                int angle = rim % 360;
                int origAngle = angle;
                int reduced = angle;
                if (angle >= 90) {
                    if (reduced < 180) {
                        offset = 180;
                        reduced = -reduced;
                    } else if (reduced < 270) {
                        offset = -180;
                    } else {
                        offset = 360;
                        reduced = -reduced;
                    }
                }
                // The angle is first folded into -90..90 degrees. Multiplying by 71 turns degrees
                // into radians in Q12, the Taylor terms are kept in Q12, and the final shift gives
                // about 256 per unit. For example, 41 degrees gives 167.
                int x = (offset + reduced) * 71;
                int x2 = x * x >> 12;
                int x3 = x * x2 >> 12;
                int term = x - x3 / 6;
                int x5 = x3 * x2 >> 12;
                int x7 = x5 * x2 >> 12;
                int sine = term + x5 / 121 - x7 / 5040 >> 4;
                // The vertical offset r is the sine scaled to the arc radius, and the horizontal
                // offset comes from the circle equation, mirrored for angles between 40 and 270.
                // For rim 319, r is -47 and the horizontal offset is about 54, so the marker sits
                // near (86, 97) in the frame.
                int r = (origAngle < 180 ? sine : -sine) * ARC_RADII[2] / 255;
                int r2 = isqrt(ARC_RADII[2] * ARC_RADII[2] - r * r);
                if (rim < 270 && rim > 40) {
                    r2 = -r2;
                }
                this.arcPos[0] = ARC_RADII[0] + r2;
                this.arcPos[1] = ARC_RADII[1] - r;
                if (game.okPressed || game.backPressed) {
                    game.backPressed = false;
                    game.okPressed = false;
                    // A press after more than 10 frames reverses the drift at base speed. A
                    // quicker press doubles the current drift instead, so repeated tapping speeds
                    // it up.
                    if (this.jumpState[2] > 10) {
                        this.jumpState[1] = (this.jumpState[1] > 0 ? -1 : 1) * (17 - game.levelBlock * 3);
                        this.jumpState[2] = 0;
                    } else {
                        this.jumpState[1] = this.jumpState[1] << 1;
                        this.jumpState[2] = 0;
                    }
                }
            }
        } else if (this.state == 113) {
            if (this.slideOffset > 0) {
                this.slideOffset -= 2;
            }
            // The slider tracks the height above ground each frame until a key press.
            this.sliderValue = (50 - this.slopeOffset) * 100 / 50;
            if (game.okPressed || game.backPressed) {
                game.backPressed = false;
                game.okPressed = false;
                this.sliderActive = false;
                // The perfect band is centred on 50 with a width of 20 + 5 * levelPlay. At
                // levelPlay 1, values from 39 to 61 count as perfect.
                if (this.sliderValue > 50 - (20 + game.levelPlay * 5 >> 1) && this.sliderValue < 50 + (20 + game.levelPlay * 5 >> 1)) {
                    this.perfect = true;
                } else {
                    this.perfect = false;
                }
                // The landing moves the player down by 1.25 times the height above ground and
                // right by a quarter of it. The camera moves with the player, so the screen
                // position does not jump.
                this.playerPos[0] += this.slopeOffset >> 2;
                this.playerPos[1] += this.slopeOffset + (this.slopeOffset >> 2);
                this.cameraPos[0] += this.slopeOffset >> 2;
                this.cameraPos[1] += this.slopeOffset + (this.slopeOffset >> 2);
                setPhase(115);
            }
        } else if (this.state == 115) {
            if (!this.slideDone) {
                if (this.slideOffset < game.fontHeight * 3 >> 1) {
                    this.slideOffset += 2;
                } else {
                    this.slideDone = true;
                }
            }
            if (this.animIndex == 7 && game.frameCounter == 10) {
                this.animIndex++;
            }
            // Reaching the flat type plays the two-frame landing pose and scores the jump once.
            if (this.currentSegment == this.flatType) {
                if (this.animIndex != 13 && this.animIndex != 14) {
                    this.animIndex = 13;
                    game.frameCounter = 0;
                }
                if (this.animIndex == 13 && game.frameCounter == 4) {
                    this.animIndex = 14;
                }
                if (this.mode == 1) {
                    endJump(2);
                }
                if (!this.resultShown) {
                    computeScores();
                    game.frameCounter = 0;
                }
            }
            // On the ramp type the crowd cheers after a long jump. The looping sound starts only
            // once per attempt, because cheerPending is cleared.
            if (this.currentSegment == this.rampType) {
                if (this.slideDone && this.slideOffset > -30) {
                    this.slideOffset -= 2;
                }
                if (this.distance > (this.kPoint << 1) - (this.kPoint << 1) / 10) {
                    if (this.cheerPending) {
                        this.cheerPending = false;
                        playSound(6, true);
                    }
                    if ((this.animIndex == 13 || this.animIndex == 14) && game.frameCounter > 9) {
                        this.animIndex = 10;
                    }
                    if (this.animIndex >= 10 && (game.frameCounter & 7) == 1) {
                        this.animIndex++;
                    }
                    if (this.animIndex > 12) {
                        this.animIndex = 11;
                    }
                } else if (game.frameCounter > 9) {
                    this.animIndex = 9;
                }
                if (!this.resultShown) {
                    computeScores();
                    game.frameCounter = 0;
                }
            }
            if (this.resultShown) {
                this.ticks++;
                int tickStep = this.ticks / 5;
                if (tickStep > 0 && tickStep < this.markFlags.length + 1 && !this.markFlags[tickStep - 1]) {
                    this.markFlags[tickStep - 1] = true;
                }
                if (this.ticks > this.ticksAtEnd + 20) {
                    this.markFlags[this.maxIndex] = false;
                    this.markFlags[this.minIndex] = false;
                }
            }
            // Once the step has dropped below 1, forty more frames pass before the result phase. A
            // key press after scoring skips ahead.
            if (this.bounce < 1) {
                this.idleTicks++;
                if (this.idleTicks > 40) {
                    this.idleTicks = 0;
                    setPhase(105);
                }
            }
            if (this.resultShown && (game.okPressed || game.backPressed)) {
                game.backPressed = false;
                game.okPressed = false;
                setPhase(105);
            }
        } else if (this.state == 114) {
            if (!this.slideDone) {
                if (this.slideOffset < game.fontHeight * 3 >> 1) {
                    this.slideOffset += 2;
                } else {
                    this.slideDone = true;
                }
            }
            // The fall frames 15 to 17 advance every 10 frames.
            if (this.animIndex > 14 && this.animIndex < 17 && game.frameCounter % 10 == 9) {
                this.animIndex++;
            }
            // On the flat type the step shrinks by 3 per frame and the jump is scored, and on the
            // rampType it shrinks by 5, so a fall slows quickly.
            if (this.currentSegment == this.flatType && this.bounce > 0) {
                if (!this.resultShown) {
                    computeScores();
                }
                this.bounce -= 3;
            }
            if (this.currentSegment == this.rampType && this.bounce > 0) {
                this.bounce -= 5;
            }
            if (this.bounce < 1) {
                if (this.slideDone && this.slideOffset > -30) {
                    this.slideOffset -= 2;
                }
                this.idleTicks++;
                if (this.idleTicks > 40) {
                    this.idleTicks = 0;
                    setPhase(105);
                }
            }
            if (this.resultShown && (game.okPressed || game.backPressed)) {
                game.backPressed = false;
                game.okPressed = false;
                setPhase(105);
            }
            if (this.resultShown) {
                this.ticks++;
                int tickStep = this.ticks / 5;
                if (tickStep > 0 && tickStep < this.markFlags.length + 1 && !this.markFlags[tickStep - 1]) {
                    this.markFlags[tickStep - 1] = true;
                }
                if (this.ticks > this.ticksAtEnd + 20) {
                    this.markFlags[this.maxIndex] = false;
                    this.markFlags[this.minIndex] = false;
                }
            }
            // Mode 1 judges a fall at the landing step as a failure.
            if (this.mode == 1 && this.resultShown) {
                this.perfect = false;
                endJump(2);
            }
        } else if (this.state == 125 || this.state == 127 || this.state == 131) {
            // Start lists: any key starts the run.
            game.updateScroll();
            if (game.okPressed || game.selectPressed || game.backPressed) {
                game.backPressed = false;
                game.selectPressed = false;
                game.okPressed = false;
                setPhase(110);
            }
        } else if (this.state == 126 || this.state == 128 || this.state == 132) {
            if (!this.pagePending && !this.scoreShown) {
                game.updateScroll();
                game.handleMenuInput();
            }
            // Each key press closes one layer in turn: the achievement message, the extra page,
            // the prize box, then the table itself. From the first-round table a player in the top
            // 30 jumps again. Phase 132 moves on to the team result, phase 128 leaves to game
            // state 64, and the others leave to 51.
            if (game.okPressed || game.cancelPressed || game.backPressed) {
                game.backPressed = false;
                game.cancelPressed = false;
                game.okPressed = false;
                if (game.showMessage) {
                    game.showMessage = false;
                } else if (this.pagePending) {
                    this.pagePending = false;
                } else if (this.scoreShown) {
                    this.scoreShown = false;
                } else if (!this.secondRound && this.playerRow <= 30) {
                    setPhase(110);
                    this.secondRound = true;
                } else if (this.state == 132) {
                    setPhase(133);
                } else {
                    releaseImages();
                    if (this.state == 128) {
                        game.setState(64);
                    } else {
                        game.setState(51);
                    }
                }
            }
        } else if (this.state == 133) {
            game.updateScroll();
            if (game.okPressed || game.cancelPressed || game.backPressed) {
                game.backPressed = false;
                game.cancelPressed = false;
                game.okPressed = false;
                // gameVars[121] counts finished stages, and gameVars from 123 on keep the team
                // season points. They are saved before leaving to state 73 for the next stage, or
                // to 75 after the last one.
                game.gameVars[121] = game.gameVars[121] + 1;
                for (int i = 0; i < game.teamSeasonPoints.length; i++) {
                    game.gameVars[i + 123] = game.teamSeasonPoints[i][0];
                }
                game.save();
                releaseImages();
                if (game.gameVars[121] < game.stages.length) {
                    game.setState(73);
                } else {
                    game.setState(75);
                }
            }
        } else if (this.state == 120) {
            setPhase(121);
        } else if (this.state == 121) {
            game.textPanel.update();
            if (game.okPressed || game.cancelPressed || game.backPressed) {
                game.backPressed = false;
                game.cancelPressed = false;
                game.okPressed = false;
                setPhase(110);
            }
        } else if (this.state == 122 || this.state == 123) {
            game.textPanel.update();
            if (game.okPressed || game.cancelPressed || game.backPressed) {
                game.backPressed = false;
                game.cancelPressed = false;
                game.okPressed = false;
                // Pages 0 to 2 loop back to the next page, and after the third success the
                // sequence ends. gameVars[64] at 1 sends the game to state 67 once and then marks
                // it as 2.
                if (this.textStep < 3) {
                    setPhase(121);
                } else {
                    releaseImages();
                    if (game.gameVars[64] == 1) {
                        game.setState(67);
                        game.gameVars[64] = 2;
                        game.save();
                    } else {
                        game.setState(51);
                    }
                }
            }
        }
        if (this.state == 129) {
            game.textPanel.update();
            if (game.okPressed || game.cancelPressed || game.backPressed) {
                game.backPressed = false;
                game.cancelPressed = false;
                game.okPressed = false;
                setPhase(110);
            }
        } else if (this.state == 130) {
            // After each non-final turn, phase 130 has already moved playerIndex on, so the next
            // player's turn opens directly. Only the wrap to 0 shows the table.
            if (this.playerIndex != 0) {
                setPhase(129);
            } else {
                game.updateScroll();
                if (this.secondRound) {
                    game.textPanel.update();
                }
                if (game.okPressed || game.cancelPressed || game.backPressed) {
                    game.backPressed = false;
                    game.cancelPressed = false;
                    game.okPressed = false;
                    if (!this.secondRound) {
                        setPhase(129);
                        this.secondRound = true;
                    } else {
                        releaseImages();
                        game.setState(51);
                    }
                }
            }
        }
        if (this.running) {
            if (this.state == 110 || this.state == 115 || this.state == 114) {
                // The step moves bounce pixels towards the next terrain point. If it passes that
                // point, y is taken from the following segment. If it makes no x progress, it
                // advances x along the current segment instead. The result is then kept from
                // rising above the surface.
                int seg = findSegment(false);
                this.currentSegment = segmentType(false);
                int nextY;
                int nextX;
                if (this.bounce > 0) {
                    nextY = this.bounce * (this.terrain[seg + 1][1] - this.playerPos[1]) / isqrt((this.terrain[seg + 1][1] - this.playerPos[1]) * (this.terrain[seg + 1][1] - this.playerPos[1]) + (this.terrain[seg + 1][0] - this.playerPos[0]) * (this.terrain[seg + 1][0] - this.playerPos[0])) + this.playerPos[1];
                    if (this.terrain[seg + 1][1] - this.playerPos[1] != 0) {
                        nextX = (nextY - this.terrain[seg + 1][1]) * (this.terrain[seg + 1][0] - this.playerPos[0]) / (this.terrain[seg + 1][1] - this.playerPos[1]) + this.terrain[seg + 1][0];
                    } else {
                        nextX = this.playerPos[0] + this.bounce;
                    }
                    if (nextX > this.terrain[seg + 1][0] && seg + 2 < this.terrain.length) {
                        nextY = (this.terrain[seg + 2][1] - this.terrain[seg + 1][1]) * (nextX - this.terrain[seg + 1][0]) / (this.terrain[seg + 2][0] - this.terrain[seg + 1][0]) + this.terrain[seg + 1][1];
                    }
                    if (nextX == this.playerPos[0]) {
                        nextX += this.bounce;
                        int rise = (nextX - this.terrain[seg][0]) * (this.terrain[seg + 1][1] - this.terrain[seg][1]) / (this.terrain[seg + 1][0] - this.terrain[seg][0]);
                        nextY = this.terrain[seg][1] + rise;
                    }
                    int surfaceY = (nextX - this.terrain[seg][0]) * (this.terrain[seg + 1][1] - this.terrain[seg][1]) / (this.terrain[seg + 1][0] - this.terrain[seg][0]) + this.terrain[seg][1];
                    if (surfaceY - nextY > 0) {
                        nextY = surfaceY;
                    }
                } else {
                    nextX = this.playerPos[0];
                    nextY = this.playerPos[1];
                }
                // On the in-run the step grows with distance from 8 at x 0 to 20 at the lip.
                // Halfway down it is 14.
                if (this.playerPos[0] <= this.terrain[this.finishSegment][0]) {
                    this.bounce = 8 + this.playerPos[0] * 12 / this.terrain[this.finishSegment][0];
                }
                // On the flat type, and on the rampType in phase 115, the step falls from 20 at
                // the flat start to 0 at the middle of the rampType stretch, so the skier stops
                // there.
                if (this.currentSegment == this.flatType || this.currentSegment == this.rampType && this.bounce > 0 && this.state == 115) {
                    int flatStart = 0;
                    int rampStart = 0;
                    for (int i = 0; i < this.terrain.length; i++) {
                        if (flatStart == 0 && this.terrain[i][2] == this.flatType) {
                            flatStart = i;
                        }
                        if (rampStart == 0 && this.terrain[i][2] == this.rampType) {
                            rampStart = i;
                        }
                    }
                    this.bounce = 20 - (this.playerPos[0] - this.terrain[flatStart][0]) * 20 / (this.terrain[rampStart + 1][0] - (this.terrain[rampStart + 1][0] - this.terrain[rampStart][0] >> 1) - this.terrain[flatStart][0]);
                }
                if (seg + 1 == this.finishSegment && nextX > this.terrain[this.finishSegment][0]) {
                    nextY = this.playerPos[1];
                }
                // Passing the lip without having taken off forces the take-off with progress 0,
                // which setPhase(112) treats as a poor take-off.
                if ((seg == this.finishSegment || seg + 1 == this.finishSegment) && nextX > this.terrain[this.finishSegment][0]) {
                    nextY = this.playerPos[1];
                    this.progress = 0;
                    this.progressReached = false;
                    if (this.mode == 1) {
                        endJump(0);
                    } else {
                        setPhase(112);
                    }
                }
                this.currentSegment = segmentType(false);
                // In the in-run the skier and ski frames follow the segment type, with frame 4
                // near the lip.
                if (this.state == 110) {
                    this.animIndex = this.currentSegment + 1;
                    if (this.animIndex > 3) {
                        this.animIndex = 3;
                    }
                    if (this.currentSegment == this.finishSegment - 1 || this.currentSegment == this.finishSegment) {
                        this.animIndex = 4;
                    }
                    this.spriteIndex = this.currentSegment + 1;
                }
                if (this.state == 115 && this.spriteIndex >= 0) {
                    this.spriteIndex = this.currentSegment + 1;
                }
                // The camera moves by the same delta as the player, so the skier keeps its screen
                // position from screenOffset.
                this.cameraPos[0] += nextX - this.playerPos[0];
                this.cameraPos[1] += nextY - this.playerPos[1];
                this.playerPos[0] = nextX;
                this.playerPos[1] = nextY;
                this.slopeOffset = groundOffset();
                // After landing, the player is snapped back to the ground when more than 3 px off.
                if ((this.state == 113 || this.state == 114 || this.state == 115) && (this.slopeOffset > 3 || this.slopeOffset < -3)) {
                    this.playerPos[1] += this.slopeOffset;
                    this.cameraPos[1] += this.slopeOffset;
                }
                // Spray starts 15 px behind the player, at the ground height there.
                int groundY = (this.playerPos[0] - 15 - this.terrain[seg][0]) * (this.terrain[seg + 1][1] - this.terrain[seg][1]) / (this.terrain[seg + 1][0] - this.terrain[seg][0]) + this.terrain[seg][1];
                // Three spray particles per frame while the step exceeds 2, each with one of the
                // four palette colours chosen by a roll in quarters. The ring overwrites the
                // oldest particles.
                if (this.bounce > 2) {
                    int jx = this.playerPos[0] - 15;
                    int jy = groundY;
                    int jc1 = this.paletteA;
                    int jc2 = this.paletteB;
                    int jc3 = this.paletteC;
                    int jc4 = this.paletteD;
                    for (int i = 3; i > 0; i--) {
                        int roll = game.nextRandom(256);
                        if (roll < 64) {
                            this.particleColors[this.particleIndex] = jc1;
                        } else if (roll < 128) {
                            this.particleColors[this.particleIndex] = jc2;
                        } else if (roll < 192) {
                            this.particleColors[this.particleIndex] = jc3;
                        } else {
                            this.particleColors[this.particleIndex] = jc4;
                        }
                        this.particleX[this.particleIndex] = jx;
                        this.particleY[this.particleIndex] = jy;
                        int dx = -5 - game.nextRandom(-5);
                        this.particleDX[this.particleIndex] = dx >> 2;
                        int dy = -5 - game.nextRandom(-5);
                        this.particleDY[this.particleIndex] = dy >> 1;
                        this.particleLife[this.particleIndex] = 5 + game.nextRandom(10);
                        this.particleIndex++;
                        if (this.particleIndex >= this.particleCount) {
                            this.particleIndex = 0;
                        }
                    }
                }
                for (int i = 0; i < this.particleCount; i++) {
                    if (this.particleLife[i] > 0) {
                        this.particleX[i] += this.particleDX[i];
                        this.particleY[i] += this.particleDY[i];
                        this.particleLife[i]--;
                    }
                }
                // A fall throws six puffs per frame from three points around the skier. A normal
                // run throws two behind the skier, with speed following the step.
                if (this.state == 114 && this.bounce > 5) {
                    spawnPuffs(this.playerPos[0] + 15, groundY + 5, 7, -4);
                    spawnPuffs(this.playerPos[0] + 15 - (game.nextRandom(4632) & 7), groundY - (game.nextRandom(453) & 7), 5 + (game.nextRandom(4563) & 7), -3);
                    spawnPuffs(this.playerPos[0] + 15 - 5 - (game.nextRandom(423) & 0xF), groundY - (game.nextRandom(413) & 3), 7 + (game.nextRandom(143) & 3), -2);
                } else if (this.bounce > 2) {
                    spawnPuffs(this.playerPos[0] - 15 - 10, groundY - 5, -9 + this.bounce, -7);
                }
                for (int i = 0; i < this.puffCount; i++) {
                    if (this.puffLife[i] > 0) {
                        this.puffX[i] += this.puffDX[i];
                        this.puffY[i] += this.puffDY[i];
                        this.puffLife[i]--;
                    }
                }
            }
            // Flight moves along the path's control points with the same step logic as the
            // terrain, with divisors guarded against zero.
            if (this.state == 112 || this.state == 113) {
                int seg = findSegment(true);
                this.currentSegment = seg;
                int nextY = this.bounce * (this.path[seg + 1][1] - this.playerPos[1]) / isqrt((this.path[seg + 1][1] - this.playerPos[1]) * (this.path[seg + 1][1] - this.playerPos[1]) + (this.path[seg + 1][0] - this.playerPos[0]) * (this.path[seg + 1][0] - this.playerPos[0])) + this.playerPos[1];
                int nextX = (nextY - this.path[seg + 1][1]) * (this.path[seg + 1][0] - this.playerPos[0]) / (this.path[seg + 1][1] - this.playerPos[1] == 0 ? 1 : this.path[seg + 1][1] - this.playerPos[1]) + this.path[seg + 1][0];
                if (nextX > this.path[seg + 1][0] && seg + 2 < this.path.length) {
                    nextY = (this.path[seg + 2][1] - this.path[seg + 1][1]) * (nextX - this.path[seg + 1][0]) / (this.path[seg + 2][0] != this.path[seg + 1][0] ? this.path[seg + 2][0] - this.path[seg + 1][0] : 1) + this.path[seg + 1][1];
                }
                if (nextX == this.playerPos[0]) {
                    nextX += this.bounce;
                    int rise = (nextX - this.path[seg][0]) * (this.path[seg + 1][1] - this.path[seg][1]) / (this.path[seg + 1][0] - this.path[seg][0]);
                    nextY = this.path[seg][1] + rise;
                }
                this.cameraPos[0] += nextX - this.playerPos[0];
                this.cameraPos[1] += nextY - this.playerPos[1];
                this.playerPos[0] = nextX;
                this.playerPos[1] = nextY;
                this.slopeOffset = groundOffset();
                // Past the point below the lip, balancing ends under 70 px above ground. Under 50
                // px the landing slider opens, or in mode 1 the balance step is judged.
                if (this.slopeOffset < 70 && this.playerPos[0] > this.terrain[this.finishSegment + 1][0] && this.state == 112) {
                    this.balancing = false;
                }
                if (this.slopeOffset < 50 && this.playerPos[0] > this.terrain[this.finishSegment + 1][0] && this.state == 112) {
                    if (this.mode == 1) {
                        this.fell = false;
                        endJump(1);
                    } else {
                        setPhase(113);
                    }
                }
                // Reaching the ground in phase 112 or 113 is a fall. A landing not confirmed on
                // the slider before touchdown therefore ends in phase 114.
                if (this.slopeOffset < 1 && this.playerPos[0] > this.terrain[this.finishSegment][0]) {
                    this.playerPos[1] += this.slopeOffset;
                    setPhase(114);
                }
            }
        }
    }

    /**
     * Draws back to front: sky fill, background with parallax, snow strip, clouds, back trees, the
     * skier with terrain before or after it by currentSegment, puffs and spray, front trees and
     * falling snow. Then it draws the phase's overlay: header and bars, balance and slider gauges,
     * tables and message boxes. paint also grows barHeight and sets ticksAtEnd, which update
     * reads.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, this.width, this.height);
        g.setColor(15858174);
        g.fillRect(0, 0, this.width, this.height);
        if (this.backImage != null) {
            // The background scrolls with the camera's y as a share of its spare height, a quarter
            // of that sideways and a half upward. It is pinned to the image's right or bottom edge
            // once it would run out.
            int backPos = (this.backImage.getHeight() - this.height) * this.cameraPos[1] / (this.maxHeight + 20);
            if (this.backImage.getWidth() - (backPos >> 2) > this.width && this.backImage.getHeight() - (backPos >> 1) > this.height) {
                g.drawImage(this.backImage, -(backPos >> 2), -(backPos >> 1), 20);
            } else if (this.backImage.getHeight() - (backPos >> 1) > this.height) {
                g.drawImage(this.backImage, this.width - this.backImage.getWidth(), -(backPos >> 1), 20);
            } else if (this.backImage.getWidth() - (backPos >> 2) > this.width) {
                g.drawImage(this.backImage, -(backPos >> 2), this.height - this.backImage.getHeight(), 20);
            } else {
                g.drawImage(this.backImage, this.width - this.backImage.getWidth(), this.height - this.backImage.getHeight(), 20);
            }
        }
        if (this.snowImage != null) {
            // The snow strip is drawn as a widening stack of overlapping tiles over the lower
            // third. While running it shifts in a 10-frame cycle for motion.
            int rows = 1 + (this.height - (this.height << 1) / 3) / ((this.snowImage.getHeight() << 1) / 3);
            for (int r = 0; r < rows; r++) {
                int startY = (this.height << 1) / 3 + (this.snowImage.getHeight() << 1) / 3 * r;
                for (int c = 0; c <= r; c++) {
                    if (this.running && this.state < 120) {
                        g.drawImage(this.snowImage, c * ((this.snowImage.getWidth() << 2) / 6) - this.snowImage.getWidth() / 3 - game.frameCounter % 10 * 3, startY - (game.frameCounter % 10 << 1), 20);
                    } else {
                        g.drawImage(this.snowImage, c * ((this.snowImage.getWidth() << 2) / 6) - this.snowImage.getWidth() / 3, startY, 20);
                    }
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            if (this.cloudImages != null && this.cloudImages[i] != null) {
                g.drawImage(this.cloudImages[i], this.cloudPos[i][0], this.cloudPos[i][1], 20);
            }
        }
        int px = this.screenOffset[0];
        int py = this.screenOffset[1];
        drawTrees(g, px, py, false);
        // Terrain is drawn before the skier when currentSegment is above 3 and after the skier, in
        // front of it, when below 4.
        if (this.currentSegment > 3) {
            drawTerrain(g, px, py);
        }
        int ax = px + this.playerPos[0] - this.cameraPos[0];
        int ay = py + this.playerPos[1] - this.cameraPos[1];
        int animFrame = 0;
        int spriteFrame = 0;
        if (this.animIndex < this.animFrameMap.length) {
            animFrame = this.animFrameMap[this.animIndex];
        }
        if (this.spriteIndex < this.spriteMap.length && this.spriteIndex >= 0) {
            spriteFrame = this.spriteMap[this.spriteIndex];
        }
        // The sheets are anchored 30 px left and 55 px above the foot point. Skis go under the
        // body and are skipped when spriteIndex is negative.
        if (this.skierSprites != null) {
            if (this.spriteIndex >= 0 && this.skiSprites != null) {
                this.skiSprites.draw(g, ax - 30, ay - 55, spriteFrame);
            }
            this.skierSprites.draw(g, ax - 30, ay - 55, animFrame);
        }
        // drawTerrain and the sprite sheets may leave a narrow clip.
        g.setClip(0, 0, this.width, this.height);
        if (this.running) {
            for (int pi = 0; pi < this.puffCount; pi++) {
                if (this.puffLife[pi] > 0) {
                    // Puff frame from the remaining life. Life 10 shows image 0, 9 and 8 show
                    // image 1, 7 and 6 show image 2, and from 5 down nothing is drawn.
                    int idx = (this.puffLife[pi] >> 1) - 1;
                    if (idx < 0) {
                        idx = 0;
                    }
                    if (idx > 4) {
                        idx = 4;
                    }
                    if (idx > 1) {
                        g.drawImage(this.puffImages[4 - idx], px + this.puffX[pi] - this.cameraPos[0], py + this.puffY[pi] - this.cameraPos[1], 20);
                    }
                }
            }
        }
        if (this.running) {
            for (int pi = 0; pi < this.particleCount; pi++) {
                if (this.particleLife[pi] > 0) {
                    g.setColor(this.particleColors[pi]);
                    g.fillRect(px + this.particleX[pi] - this.cameraPos[0], py + this.particleY[pi] - this.cameraPos[1], 1, 1);
                }
            }
        }
        if (this.currentSegment < 4) {
            drawTerrain(g, px, py);
        }
        drawTrees(g, px, py, true);
        if (this.snowing) {
            for (int i = 0; i < this.snowflakes.length; i++) {
                switch (this.snowflakes[i][2] % 10) {
                    case 0:
                        g.setColor(16711422);
                        break;
                    case 1:
                        g.setColor(14540543);
                        break;
                    case 2:
                        g.setColor(11382442);
                        break;
                    case 3:
                        g.setColor(14606074);
                        break;
                    case 4:
                        g.setColor(12435199);
                        break;
                    default:
                        g.setColor(16711422);
                        break;
                }
                // Flakes of size 3 are drawn as a small plus for shades 0 to 2 and as an x for the
                // others. Smaller flakes are squares of their size.
                if (this.snowflakes[i][2] / 10 == 3 && this.snowflakes[i][2] % 10 < 3) {
                    g.drawLine(this.snowflakes[i][0], this.snowflakes[i][1], this.snowflakes[i][0] + 2, this.snowflakes[i][1]);
                    g.drawLine(this.snowflakes[i][0] + 1, this.snowflakes[i][1] - 1, this.snowflakes[i][0] + 1, this.snowflakes[i][1] + 1);
                } else if (this.snowflakes[i][2] / 10 == 3) {
                    g.drawLine(this.snowflakes[i][0], this.snowflakes[i][1], this.snowflakes[i][0] + 2, this.snowflakes[i][1] + 2);
                    g.drawLine(this.snowflakes[i][0], this.snowflakes[i][1] + 2, this.snowflakes[i][0] + 2, this.snowflakes[i][1]);
                } else {
                    g.fillRect(this.snowflakes[i][0], this.snowflakes[i][1], this.snowflakes[i][2] / 10, this.snowflakes[i][2] / 10);
                }
            }
        }
        // Table phases skip the in-game overlay entirely. The header strip is drawn only outside
        // the start lists.
        if (this.state != 126 && this.state != 128 && this.state != 130 && this.state != 132 && this.state != 133) {
            if (this.gpuImage != null && this.state != 125 && this.state != 127 && this.state != 129 && this.state != 131) {
                int topY = game.fontHeight + (game.fontHeight >> 1) + 1;
                if (this.lightImage != null) {
                    topY = (this.lightImage.getHeight() >> 1) + 1;
                }
                for (int x = 0; x < this.width; x += this.gpuImage.getWidth()) {
                    // When the headline has finished sliding in, the strip slides with it as
                    // slideOffset changes.
                    g.drawImage(this.gpuImage, x, -this.gpuImage.getHeight() + topY - (this.slideDone ? (game.fontHeight * 3 >> 1) - this.slideOffset : 0), 20);
                }
            }
            // The headline is string 169 + messageIndex during flight and slider, and 175 +
            // messageIndex otherwise. It is drawn only outside mode 1 and when it fits the width.
            String headline = game.getString((this.state != 112 && this.state != 113 ? 175 : 169) + this.messageIndex);
            if (this.mode != 1 && game.measureText(headline, 0, false) < this.width) {
                game.drawText(g, headline, this.width - game.measureText(headline, 0, false) >> 1, this.slideOffset - game.fontHeight, 0, 20, 0, 0);
            }
            if (this.state == 110 || this.state == 112) {
                if (this.showIntro || this.countdownActive) {
                    if (this.lightImage != null) {
                        int lightX = game.measureText("WW", 0, true) + 10;
                        if (this.countdownActive && this.countdownFlash == 0) {
                            String seconds = "" + this.countdown / 20;
                            game.drawText(g, seconds, 5, game.largeLineSpacing >> 2, 0, 0, 0, 0);
                        }
                        // The light image holds two halves. During the intro it is raised by half
                        // its height so the lower half shows, and during the countdown the upper
                        // half shows. The clip shrinks by countdownFlash, so the light slides up
                        // after the start.
                        g.setClip(lightX, 0, this.lightImage.getWidth(), (this.lightImage.getHeight() >> 1) - this.countdownFlash);
                        g.drawImage(this.lightImage, lightX, (this.showIntro ? -(this.lightImage.getHeight() >> 1) : 0) - this.countdownFlash, 20);
                    } else {
                        if (this.showIntro) {
                            g.setColor(15597568);
                        }
                        if (this.countdownActive) {
                            g.setColor(60928);
                            game.drawText(g, "" + this.countdown / 20, 20, 3, 0, 0, 0, 0);
                        }
                        g.setClip(0, 0, this.width, this.height);
                        g.fillArc(5, 2, 10, 10, 0, 360);
                    }
                }
                if (this.windImage != null) {
                    String windText = "" + this.windState[2] / 10 + "." + this.windState[2] % 10 + " M/S";
                    game.drawText(g, windText, this.width - game.measureText(windText, 0, true) - 5 - this.windImage.getWidth(), (game.largeLineSpacing >> 2) - this.panelOffset, 0, 0, 0, 0);
                    int windY = 2;
                    if (this.width < 170) {
                        windY = 0;
                    }
                    // The wind image is a strip of eight rows, and windState[1] selects the arrow.
                    // panelOffset slides the panel up during flight.
                    g.setClip(this.width - this.windImage.getWidth(), windY, this.windImage.getWidth(), (this.windImage.getHeight() >> 3) - this.panelOffset);
                    g.drawImage(this.windImage, this.width - this.windImage.getWidth(), windY - this.windState[1] * (this.windImage.getHeight() >> 3) - this.panelOffset, 20);
                }
            }
            g.setClip(0, 0, this.width, this.height);
            if (this.groundImage != null) {
                for (int x = 0; x < this.width; x += this.groundImage.getWidth()) {
                    g.drawImage(this.groundImage, x, this.height - this.barHeight, 20);
                }
            } else {
                g.setColor(12961221);
                g.fillRect(0, this.height - this.barHeight, this.width, this.barHeight);
                g.setColor(65793);
                g.fillRect(0, this.height - this.barHeight, this.width, 2);
            }
            // The bottom bar names the jumper: the player's name in mode 4, in modes 1 and 2 when
            // gameVars[60] is positive, the jumper row's name in modes 3 and 6, and the current
            // player in mode 5.
            if (this.playerId > -1 && this.playerId < game.jumperNames.length || this.mode == 4 || this.mode == 1 || this.mode == 2 || this.mode == 5 || this.mode == 6) {
                String name = "";
                if (this.mode != 4) {
                    if (game.gameVars[60] <= 0 || this.mode != 1 && this.mode != 2) {
                        if (this.mode == 3 || this.mode == 6) {
                            name = game.jumperNames[this.playerId];
                        }
                    } else {
                        name = game.playerName;
                    }
                } else {
                    name = game.playerName;
                }
                if (this.mode == 5) {
                    name = game.playerNames[this.playerIndex];
                }
                game.drawText(g, name, 5, this.height - this.barHeight + (game.largeLineSpacing >> 1), 0, 4, 0, 0);
            }
            // The bar shows speed during flight and the distance in half-metres after landing.
            if (this.state == 115 || this.state == 114 || this.resultShown || this.state == 112) {
                String valueText;
                if (this.state == 112) {
                    valueText = "" + this.speedKmh / 10 + "." + this.speedKmh % 10 + " KM/H";
                } else {
                    valueText = "" + (this.distance >> 1) + "." + ((this.distance & 1) == 0 ? 0 : 5) + " M";
                }
                game.drawText(g, valueText, this.width - game.measureText(valueText, 0, true) - 15, this.height - this.barHeight + (game.largeLineSpacing >> 1), 0, 0, 0, 0);
            }
            if (this.resultShown && this.mode != 1) {
                int flagY = this.height - this.barHeight + 28 - 3;
                boolean allShown = true;
                for (int i = 0; i < this.markFlags.length; i++) {
                    if (!this.markFlags[i]) {
                        allShown = false;
                    }
                }
                if (!allShown) {
                    this.ticksAtEnd = this.ticks;
                }
                int flagW = 0;
                int gap = 0;
                if (this.flagSprites != null) {
                    flagW = this.flagSprites.frameWidth(0);
                    // Five flags with equal gaps. For example, width 240 and 30 px flags give gaps
                    // of 15 and flags at 15, 60, 105, 150 and 195.
                    gap = (this.width - flagW * 5) / 6;
                }
                for (int i = 0; i < this.jumpScores.length; i++) {
                    // Once all marks are revealed, the dropped highest and lowest blink on half of
                    // each 8-frame cycle until update hides them. A mark of 0 shows its flag with
                    // no number.
                    if (this.markFlags[i] && (!allShown || i != this.maxIndex && i != this.minIndex || (i != this.maxIndex || i != this.minIndex) && (game.frameCounter & 7) > 3)) {
                        this.flagSprites.draw(g, gap + (flagW + gap) * i, flagY, this.judgeFlags[i]);
                        String scoreText = "" + (this.jumpScores[i] >> 1) + "." + ((this.jumpScores[i] & 1) == 0 ? 0 : 5);
                        if (this.jumpScores[i] > 0) {
                            game.drawText(g, scoreText, gap + (flagW + gap) * i + (flagW - game.measureText(scoreText, 0, false) >> 1), flagY + this.flagSprites.frameHeight(0) + 2, 0, 16, 0, 0);
                        }
                    }
                }
                // The bottom bar grows 2 px per frame to 56 px to make room for the flags.
                if (this.barHeight < 56) {
                    this.barHeight += 2;
                }
            }
        }
        if (this.state == 110) {
            if (this.progress > 0) {
                int slideH = 9;
                int slideY = this.height - 34 - 9;
                // The good-take-off region ends at 95 percent of the bar and is 20 + 5 * levelPlay
                // percent wide. For example, width 240 and levelPlay 1 give a 220 px bar with the
                // region from 164 to 219.
                int regionEnd = 10 + (this.width - 20) * 19 / 20;
                int regionStart = -((this.width - 20) * (20 + game.levelPlay * 5)) / 100 + regionEnd;
                if (this.sbarImage != null) {
                    slideH = this.sbarImage.getHeight();
                    slideY = this.height - 34 - slideH;
                    // sbar holds four frames side by side: left cap, middle, region and right cap.
                    // Each piece is drawn through a clip one frame wide with the image shifted to
                    // that frame.
                    int slideW = this.sbarImage.getWidth() >> 2;
                    for (int i = slideW + 10; i < this.width - 10 - slideW; i += slideW) {
                        g.setClip(i, slideY, slideW, slideH);
                        g.drawImage(this.sbarImage, i - slideW, slideY, 20);
                    }
                    g.setClip(10, slideY, slideW, slideH);
                    g.drawImage(this.sbarImage, 10, slideY, 20);
                    g.setClip(this.width - 10 - slideW, slideY, slideW, slideH);
                    g.drawImage(this.sbarImage, this.width - 10 - (slideW << 2), slideY, 20);
                    for (int i = regionStart; i < regionEnd; i += slideW) {
                        g.setClip(i, slideY, i + slideW < regionEnd ? slideW : regionEnd - i, slideH);
                        g.drawImage(this.sbarImage, i - (slideW << 1), slideY, 20);
                    }
                } else {
                    g.setClip(0, 0, this.width, this.height);
                    g.setColor(12763842);
                    g.fillRect(10, slideY, this.width - 20, 9);
                    g.setColor(7039851);
                    g.fillRect(11, slideY + 1, this.width - 20 - 2, 7);
                    g.setColor(15724527);
                    g.fillRect(regionStart, slideY, regionEnd - regionStart, 9);
                }
                g.setClip(0, 0, this.width, this.height);
                // The marker image has two halves, and the other half shows while progress is
                // inside the good region.
                int markerStart = 95 - (20 + game.levelPlay * 5);
                if (this.hpImage != null) {
                    g.setClip(10 + (this.width - 20) * this.progress / 100, slideY + (slideH - (this.hpImage.getHeight() >> 1) >> 1), this.hpImage.getWidth(), this.hpImage.getHeight() >> 1);
                    if (this.progress > markerStart && this.progress < 95) {
                        g.drawImage(this.hpImage, 10 + (this.width - 20) * this.progress / 100, slideY + (slideH - (this.hpImage.getHeight() >> 1) >> 1) - (this.hpImage.getHeight() >> 1), 20);
                    } else {
                        g.drawImage(this.hpImage, 10 + (this.width - 20) * this.progress / 100, slideY + (slideH - (this.hpImage.getHeight() >> 1) >> 1), 20);
                    }
                } else {
                    g.setColor(6235400);
                    g.fillRect(10 + (this.width - 20) * this.progress / 100 + 1, slideY, 15, 15);
                }
            }
        } else if (this.state == 112) {
            if (this.balancing) {
                g.setClip(0, 0, this.width, this.height);
                // The frame is centred and pushed down by the bottom bar height. The marker's
                // second half shows while the balance is in the zone.
                if (this.frameBarImage != null && this.hpImage != null && this.arcPos[0] != 0) {
                    int frameX = this.width - this.frameBarImage.getWidth() >> 1;
                    int frameY = (this.height - this.frameBarImage.getHeight() >> 1) + game.bottomBarHeight;
                    g.drawImage(this.frameBarImage, frameX, frameY, 20);
                    g.setClip(frameX + this.arcPos[0] - (this.hpImage.getWidth() >> 1), frameY + this.arcPos[1] - (this.hpImage.getHeight() >> 2), this.hpImage.getWidth(), this.hpImage.getHeight() >> 1);
                    g.drawImage(this.hpImage, frameX + this.arcPos[0] - (this.hpImage.getWidth() >> 1), frameY + this.arcPos[1] - (this.hpImage.getHeight() >> 2) - (this.inZone ? this.hpImage.getHeight() >> 1 : 0), 20);
                }
            }
        } else if (this.state == 113) {
            if (this.sliderActive) {
                int slideW = 10;
                // The good landing band is centred on the vertical bar with a height of 20 + 5 *
                // levelPlay percent of the bar's height minus 60.
                int sliderTop = (this.height >> 1) - (this.height - 60) * (20 + game.levelPlay * 5) / 200;
                int sliderBottom = (this.height >> 1) + (this.height - 60) * (20 + game.levelPlay * 5) / 200;
                g.setClip(0, 0, this.width, this.height);
                if (this.lbarImage != null) {
                    slideW = this.lbarImage.getWidth();
                    // lbar holds four frames stacked vertically: top cap, middle, band and bottom
                    // cap. Each is drawn through a clip one frame high.
                    int hStep = this.lbarImage.getHeight() >> 2;
                    for (int i = hStep + 30; i < this.height - 30 - hStep; i += hStep) {
                        g.setClip(this.width - (slideW << 1), i, slideW, hStep);
                        g.drawImage(this.lbarImage, this.width - (slideW << 1), i - hStep, 20);
                    }
                    g.setClip(this.width - (slideW << 1), 30, slideW, hStep);
                    g.drawImage(this.lbarImage, this.width - (slideW << 1), 30, 20);
                    g.setClip(this.width - (slideW << 1), this.height - 30 - hStep, slideW, hStep);
                    g.drawImage(this.lbarImage, this.width - (slideW << 1), this.height - 30 - (hStep << 2), 20);
                    for (int i = sliderTop; i < sliderBottom; i += hStep) {
                        g.setClip(this.width - (slideW << 1), i, slideW, i + hStep < sliderBottom ? hStep : sliderBottom - i);
                        g.drawImage(this.lbarImage, this.width - (slideW << 1), i - (hStep << 1), 20);
                    }
                } else {
                    g.setClip(0, 0, this.width, this.height);
                    g.setColor(12763842);
                    g.fillRect(this.width - 20, 30, 10, this.height - 60);
                    g.setColor(7039851);
                    g.fillRect(this.width - 20 + 1, 31, 8, this.height - 60 - 2);
                    g.setColor(15724527);
                    g.fillRect(this.width - 20, sliderTop, 10, sliderBottom - sliderTop);
                }
                int markerStart = 50 - (20 + game.levelPlay * 5 >> 1);
                int markerEnd = 50 + (20 + game.levelPlay * 5 >> 1);
                if (this.hpImage != null) {
                    g.setClip(this.width - (slideW << 1) + (slideW - this.hpImage.getWidth() >> 1), 30 + (this.height - 60) * this.sliderValue / 100, this.hpImage.getWidth(), this.hpImage.getHeight() >> 1);
                    if (this.sliderValue > markerStart && this.sliderValue < markerEnd) {
                        g.drawImage(this.hpImage, this.width - (slideW << 1) + (slideW - this.hpImage.getWidth() >> 1), 30 + (this.height - 60) * this.sliderValue / 100 - (this.hpImage.getHeight() >> 1), 20);
                    } else {
                        g.drawImage(this.hpImage, this.width - (slideW << 1) + (slideW - this.hpImage.getWidth() >> 1), 30 + (this.height - 60) * this.sliderValue / 100, 20);
                    }
                } else {
                    g.setColor(6235400);
                    g.fillRect(this.width - (slideW << 1) + 1, (this.height - 60) * this.sliderValue / 100, 15, 15);
                }
            }
        } else if (this.state == 105) {
            // After the jump, either the record message or, in mode 2, the retry menu in a hatched
            // box.
            if (this.newRecord) {
                game.drawMessageBox(g, this.statusText);
            } else if (this.mode == 2 && game.pageCode != 19) {
                game.drawHatchedBox(g, game.marginX << 1, (this.height - game.bottomBarHeight >> 1) - (game.largeLineSpacing << 1), this.width - (game.marginX << 2), game.largeLineSpacing << 2);
                game.drawMenu(g);
            }
        } else if (this.state != 125 && this.state != 127 && this.state != 131) {
            if (this.state != 126 && this.state != 128 && this.state != 132 && this.state != 133) {
                if (this.state == 121 || this.state == 124 || this.state == 122 || this.state == 123) {
                    game.drawHatchedBox(g, game.marginX >> 1, game.largeLineSpacing + game.bottomBarHeight, this.width - game.marginX, this.height - (game.bottomBarHeight << 1) - (game.largeLineSpacing << 1));
                    game.textPanel.paint(g);
                    if ((game.frameCounter & 7) > 3) {
                        game.drawText(g, game.getString(164), this.width - game.measureText(game.getString(164), 0, false) >> 1, this.height - game.largeLineSpacing - game.bottomBarHeight - (game.largeLineSpacing + (game.largeLineSpacing >> 1)), 0, 16, 0, 0);
                    }
                }
            } else if (!this.pagePending && !this.scoreShown) {
                game.drawHatchedBox(g, game.marginX >> 1, game.largeLineSpacing >> 1, this.width - game.marginX, this.height - game.largeLineSpacing - game.bottomBarHeight);
                if (this.state == 126 || this.state == 128 || this.state == 132) {
                    game.drawText(g, !this.secondRound ? game.getString(167) : game.getString(168), this.width - game.measureText(!this.secondRound ? game.getString(167) : game.getString(168), 0, true) >> 1, game.largeLineSpacing, 0, 0, 0, 0);
                }
                if (this.state == 133) {
                    game.drawText(g, game.getString(158), this.width - game.measureText(game.getString(158), 0, true) >> 1, game.largeLineSpacing, 0, 0, 0, 0);
                    game.drawText(g, game.hillNames[game.selectedSlot], this.width - game.measureText(game.hillNames[game.selectedSlot], 0, false) >> 1, (game.largeLineSpacing << 1) + (game.largeLineSpacing >> 1), 0, 16, 0, 0);
                    game.drawTable(g, this.tableStrings, 0, (game.largeLineSpacing << 1) + (game.largeLineSpacing << 1) + (game.largeLineSpacing >> 1) + 3, this.width, this.height - (game.largeLineSpacing << 2) - (this.height > 140 ? game.bottomBarHeight : game.bottomBarHeight >> 1) - (game.largeLineSpacing << 2) - game.largeLineSpacing - 5, true, true, this.playerRow, 0);
                }
                if (this.state == 126 || this.state == 128 || this.state == 132) {
                    game.drawTable(g, this.tableStrings, 0, (game.largeLineSpacing << 1) + game.largeLineSpacing + (game.largeLineSpacing >> 1) + 3, this.width, this.height - (game.largeLineSpacing << 2) - (this.height > 140 ? game.bottomBarHeight : game.bottomBarHeight >> 1) - (game.largeLineSpacing << 1) - (game.largeLineSpacing + (game.largeLineSpacing >> 1)) - 5, true, true, this.playerRow, 1);
                }
                if ((game.frameCounter & 7) > 3) {
                    game.drawText(g, game.getString(164), this.width - game.measureText(game.getString(164), 0, false) >> 1, this.height - game.largeLineSpacing - (this.height > 140 ? game.bottomBarHeight : game.bottomBarHeight >> 1) - (game.largeLineSpacing + (game.largeLineSpacing >> 1)), 0, 16, 0, 0);
                }
            } else if (this.scoreShown) {
                String prize = game.getString(186) + " ";
                // bonusScore % 10 picks the rank text and bonusScore / 10 followed by "0" restores
                // the amount. For example, 7002 shows text 189 and 7000.
                String prizeRank = prize + game.getString(187 + this.bonusScore % 10);
                String prizeText = prizeRank + "\\N" + game.getString(190) + " " + this.bonusScore / 10 + "0";
                game.drawMessageBox(g, prizeText);
            } else {
                // With pagePending set, a single message tells a player outside the top 30 that
                // there is no second jump.
                game.drawMessageBox(g, game.getString(185));
            }
        } else {
            // Start lists: phase 125 uses title 22, 127 uses 23 and the season table, and 131 uses
            // 158.
            game.drawHatchedBox(g, game.marginX >> 1, game.largeLineSpacing >> 1, this.width - game.marginX, this.height - game.largeLineSpacing - this.barHeight);
            int strIdx = 22;
            if (this.state == 127) {
                strIdx = 23;
            } else if (this.state == 131) {
                strIdx = 158;
            }
            game.drawText(g, game.getString(strIdx), this.width - game.measureText(game.getString(strIdx), 0, true) >> 1, game.largeLineSpacing, 0, 0, 0, 0);
            game.drawText(g, game.hillNames[game.selectedSlot], this.width - game.measureText(game.hillNames[game.selectedSlot], 0, false) >> 1, (game.largeLineSpacing << 1) + (game.largeLineSpacing >> 1), 0, 16, 0, 0);
            if (this.state == 127) {
                game.drawTable(g, game.seasonTable, game.marginX >> 1, (game.largeLineSpacing << 2) + (game.largeLineSpacing >> 1) + 3, this.width - game.marginX, this.height - (game.largeLineSpacing << 3) - (game.largeLineSpacing >> 1) - this.barHeight - 5, true, true, game.playerSeasonRow, 0);
            } else if (this.state == 125 || this.state == 131) {
                game.drawTable(g, this.tableStrings, game.marginX >> 1, (game.largeLineSpacing << 2) + (game.largeLineSpacing >> 1) + 3, this.width - game.marginX, this.height - (game.largeLineSpacing << 3) - (game.largeLineSpacing >> 1) - this.barHeight - 5, true, true, this.playerRow, 0);
            }
            if ((game.frameCounter & 7) > 3) {
                game.drawText(g, game.getString(164), this.width - game.measureText(game.getString(164), 0, false) >> 1, this.height - game.largeLineSpacing - this.barHeight - (game.largeLineSpacing + (game.largeLineSpacing >> 1)), 0, 16, 0, 0);
            }
        }
        // The mode 5 turn screen shows the title, the hill name and the turn text set in phase
        // 129.
        if (this.state == 129) {
            game.drawHatchedBox(g, game.marginX >> 1, game.largeLineSpacing >> 1, this.width - game.marginX, this.height - game.largeLineSpacing - this.barHeight);
            game.drawText(g, game.getString(150), this.width - game.measureText(game.getString(150), 0, true) >> 1, game.largeLineSpacing, 0, 0, 0, 0);
            game.drawText(g, game.hillNames[game.selectedSlot], this.width - game.measureText(game.hillNames[game.selectedSlot], 0, false) >> 1, (game.largeLineSpacing << 1) + (game.largeLineSpacing >> 1), 0, 16, 0, 0);
            game.textPanel.paint(g);
            if ((game.frameCounter & 7) > 3) {
                game.drawText(g, game.getString(164), this.width - game.measureText(game.getString(164), 0, false) >> 1, this.height - game.largeLineSpacing - game.bottomBarHeight - (game.largeLineSpacing << 1), 0, 16, 0, 0);
            }
        } else if (this.state == 130) {
            game.drawHatchedBox(g, game.marginX >> 1, game.largeLineSpacing >> 1, this.width - game.marginX, this.height - game.largeLineSpacing - game.bottomBarHeight);
            // The table shows only after the last player's turn, when playerIndex has wrapped to
            // 0. In the second round the leader text is added on screens at least 150 px high.
            if (this.playerIndex == 0) {
                game.drawText(g, !this.secondRound ? game.getString(167) : game.getString(168), this.width - game.measureText(!this.secondRound ? game.getString(167) : game.getString(168), 0, true) >> 1, game.largeLineSpacing, 0, 0, 0, 0);
                if (this.secondRound && this.height >= 150) {
                    game.textPanel.paint(g);
                }
                game.drawTable(g, this.tableStrings, 0, game.largeLineSpacing << 2, this.width, this.height - (game.largeLineSpacing << 1) - (game.bottomBarHeight << 1) - (game.largeLineSpacing << 3), true, true, -1, 1);
            }
            if ((game.frameCounter & 7) > 3) {
                game.drawText(g, game.getString(164), this.width - game.measureText(game.getString(164), 0, false) >> 1, this.height - game.largeLineSpacing - game.bottomBarHeight - (game.largeLineSpacing + (game.largeLineSpacing >> 1)), 0, 16, 0, 0);
            }
        }
        // An achievement message is drawn last, above everything else.
        if (game.showMessage) {
            game.drawMessageBox(g, game.message);
        }
    }

    /**
     * Writes two puffs into the ring, each living 10 frames. The speeds are the given values
     * pushed further out by a random amount, then quartered for x and divided by 3 for y. A zero
     * speed stays near zero.
     */
    private void spawnPuffs(int px, int py, int dx, int dy) {
        int count = 2;
        for (int i = 0; i < count; i++) {
            this.puffX[this.puffIndex] = px;
            this.puffY[this.puffIndex] = py;
            this.puffDX[this.puffIndex] = (dx > 0 ? dx + game.nextRandom(dx) : dx - game.nextRandom(dx)) >> 2;
            this.puffDY[this.puffIndex] = (dy > 0 ? dy + game.nextRandom(dy) : dy - game.nextRandom(dy)) / 3;
            this.puffLife[this.puffIndex] = 10;
            this.puffIndex++;
            if (this.puffIndex >= this.puffCount) {
                this.puffIndex = 0;
            }
        }
    }
}
