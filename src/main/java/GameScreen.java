import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas. It runs about 20 frames a second: each frame counts frameCounter, updates
 * the current state and paints it. State 51 is the menu of the six modes; choosing one builds a
 * SceneAnimator for the selected hill, loads it over ten frames and then hands every frame to it
 * until the scene calls setState. It also holds the data, the saved values, the text table and
 * the drawing helpers that the scene uses.
 */
public final class GameScreen extends Canvas implements Runnable {
    private static final int STATE_LOADING = 1;
    private static final int STATE_SCENE = 2;
    private static final int STATE_MENU = 51;
    private static final String STORE_NAME = "skijump";
    private static final int TEXT_COLOR = 1054760;
    private static final int HIGHLIGHT_COLOR = 12577023;
    public int screenWidth;
    public int screenHeight;
    public int fontHeight;
    public int largeLineSpacing;
    public int marginX;
    public int bottomBarHeight;
    public int frameCounter;
    public boolean okPressed;
    public boolean backPressed;
    public boolean cancelPressed;
    public boolean selectPressed;
    boolean upPressed;
    boolean downPressed;
    boolean leftPressed;
    boolean rightPressed;
    public int levelPlay;
    public int levelBlock;
    public int soundOption = 2;
    public boolean musicOn = true;
    public Sound beepSound;
    public Sound jumpSound;
    public Sound publicSound;
    public Sound landingSound;
    public TextPanel textPanel;
    public String message;
    public boolean showMessage;
    public int selectedIndex;
    public int[] buttonIds = new int[2];
    public int pageCode;
    public boolean pendingTransition;
    private int highlightedButton;
    private String[] menuItems;
    private int menuX;
    private int menuY;
    private int menuWidth;
    private int menuHeight;
    public int scrollRow;
    private boolean[] wrapFlags;
    public int[] gameVars;
    private int[] stats = new int[70];
    public int selectedSlot;
    public String[] hillNames;
    public int[][] hillStats;
    public short[] bestDistances;
    public int[] cupCalendar;
    public int[] stages;
    public short[][] jumperStats;
    public String[] jumperNames;
    private String[] nationShortNames;
    private String[] nationNames;
    public String playerName;
    private int playerJumper;
    public int[] cupPoints;
    public int prizeMoney;
    public int playerStrength;
    public boolean flagStored;
    public boolean[] achievementDone = new boolean[10];
    public String[][] seasonTable;
    public int playerSeasonRow;
    public int playerCount;
    public String[] playerNames;
    public int[] teamJumpers;
    public int[][] teamSeasonPoints;
    public int[][] rankScores;
    public int teamCount;
    int state;
    SceneAnimator scene;
    private int loadStage;
    volatile boolean running;
    private Random random = new Random();
    private Font font;
    private Hashtable strings = new Hashtable();

    public GameScreen() {
        setFullScreenMode(true);
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.fontHeight = this.font.getHeight();
        this.largeLineSpacing = this.fontHeight + 2;
        this.marginX = 8;
        this.bottomBarHeight = (this.largeLineSpacing << 1) + 8;
        this.textPanel = new TextPanel(this);
        this.beepSound = new Sound("beep");
        this.jumpSound = new Sound("jump");
        this.publicSound = new Sound("public");
        this.landingSound = new Sound("landing");
        DataReader text = openReader("text");
        for (String index = text.readString(); index.length() > 0; index = text.readString()) {
            this.strings.put(Integer.valueOf(index), text.readString());
        }
        loadData();
        loadSaved();
        setState(STATE_MENU);
    }

    /**
     * Reads the hills, the nations and jumpers, and the player and season data.
     */
    private void loadData() {
        DataReader hills = openReader("hills");
        this.hillNames = new String[hills.readShort()];
        this.hillStats = new int[this.hillNames.length][5];
        this.bestDistances = new short[this.hillNames.length];
        for (int slot = 0; slot < this.hillNames.length; slot++) {
            this.hillNames[slot] = hills.readString();
            for (int i = 0; i < 5; i++) {
                this.hillStats[slot][i] = hills.readShort();
            }
        }
        DataReader jumpers = openReader("jumpers");
        this.nationShortNames = new String[jumpers.readShort()];
        this.nationNames = new String[this.nationShortNames.length];
        for (int i = 0; i < this.nationNames.length; i++) {
            this.nationShortNames[i] = jumpers.readString();
            this.nationNames[i] = jumpers.readString();
        }
        this.jumperNames = new String[jumpers.readShort()];
        this.jumperStats = new short[this.jumperNames.length][2];
        for (int i = 0; i < this.jumperNames.length; i++) {
            this.jumperNames[i] = jumpers.readString();
            this.jumperStats[i][0] = jumpers.readShort();
            this.jumperStats[i][1] = jumpers.readShort();
        }
        // The player is the extra id after the computer jumpers in the world cup points.
        this.cupPoints = new int[this.jumperNames.length + 1];
        DataReader season = openReader("season");
        this.playerName = season.readString();
        this.playerJumper = season.readShort();
        this.playerStrength = season.readShort();
        int skin = season.readShort();
        int flag = season.readShort();
        this.cupCalendar = readList(season);
        this.playerNames = new String[season.readShort()];
        this.playerCount = this.playerNames.length;
        for (int i = 0; i < this.playerCount; i++) {
            this.playerNames[i] = season.readString();
        }
        int[] teams = readList(season);
        this.teamJumpers = readList(season);
        this.stages = readList(season);
        this.teamCount = teams.length;
        this.teamSeasonPoints = new int[teams.length][2];
        this.rankScores = new int[teams.length][2];
        for (int i = 0; i < teams.length; i++) {
            this.teamSeasonPoints[i][1] = teams[i];
        }
        // A new save: the player is named, the lessons have not been run, and the team season
        // points start at 0 from gameVars[123] on.
        this.gameVars = new int[123 + teams.length];
        this.gameVars[60] = 1;
        this.gameVars[61] = skin;
        this.gameVars[62] = flag;
        this.gameVars[64] = 1;
    }

    private static int[] readList(DataReader dataReader) {
        int[] list = new int[dataReader.readShort()];
        for (int i = 0; i < list.length; i++) {
            list[i] = dataReader.readShort();
        }
        return list;
    }

    /**
     * Reads the saved stats, gameVars and world cup values (points by jumper, prize money and the
     * player's strength) back from the record store, and the values kept in the stats and
     * gameVars: the best distance of each hill, the achievements and the team season points.
     */
    private void loadSaved() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < this.stats.length; i++) {
                    this.stats[i] = in.readInt();
                }
                for (int i = 0; i < this.gameVars.length; i++) {
                    this.gameVars[i] = in.readInt();
                }
                for (int i = 0; i < this.cupPoints.length; i++) {
                    this.cupPoints[i] = in.readInt();
                }
                this.prizeMoney = in.readInt();
                this.playerStrength = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Without a readable save the game starts as new.
        }
        for (int slot = 0; slot < this.bestDistances.length; slot++) {
            this.bestDistances[slot] = (short) this.stats[13 + slot];
        }
        for (int i = 0; i < this.achievementDone.length; i++) {
            this.achievementDone[i] = (this.stats[12] >> i & 1) == 1;
        }
        for (int i = 0; i < this.teamSeasonPoints.length; i++) {
            this.teamSeasonPoints[i][0] = this.gameVars[123 + i];
        }
    }

    /**
     * Writes stats, gameVars and the world cup values to the record store, as one record.
     */
    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < this.stats.length; i++) {
                out.writeInt(this.stats[i]);
            }
            for (int i = 0; i < this.gameVars.length; i++) {
                out.writeInt(this.gameVars[i]);
            }
            for (int i = 0; i < this.cupPoints.length; i++) {
                out.writeInt(this.cupPoints[i]);
            }
            out.writeInt(this.prizeMoney);
            out.writeInt(this.playerStrength);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A save that fails leaves the game running with the values in memory.
        }
    }

    public final int readStat(int index) {
        return this.stats[index];
    }

    public final void storeStat(int index, int value) {
        this.stats[index] = value;
        save();
    }

    /**
     * 51 shows the mode menu. 64 counts a world cup event and moves to the calendar's next hill,
     * after its last hill to a new season, 67 follows the first run through the lessons, and 75
     * ends the team season; all three then show the menu. 73 starts the next team event.
     */
    public final void setState(int next) {
        this.menuItems = null;
        this.scene = null;
        if (next == 73) {
            startMode(6);
            return;
        }
        if (next == 64) {
            int done = this.stats[69] + 1;
            // After the calendar's last event the season is over: the next one starts on its
            // first hill with every jumper on 0 points. Prize money and strength stay.
            if (done >= this.cupCalendar.length) {
                done = 0;
                for (int i = 0; i < this.cupPoints.length; i++) {
                    this.cupPoints[i] = 0;
                }
            }
            storeStat(69, done);
            this.selectedSlot = this.cupCalendar[this.stats[69]];
        } else if (next == 75) {
            this.gameVars[121] = 0;
            for (int i = 0; i < this.teamSeasonPoints.length; i++) {
                this.gameVars[123 + i] = 0;
                this.teamSeasonPoints[i][0] = 0;
            }
            save();
        }
        this.state = STATE_MENU;
        String[] items = new String[6];
        for (int i = 0; i < items.length; i++) {
            items[i] = getString(1 + i);
        }
        setMenu(this.marginX, this.largeLineSpacing << 2, this.screenWidth - (this.marginX << 1), this.screenHeight - (this.largeLineSpacing << 2) - this.bottomBarHeight, items, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Builds the scene for a mode on the selected hill. The world cup takes the calendar's hill
     * and the team event the season's; modes 3 and 6 put the player's own jumper in the field.
     */
    private void startMode(int mode) {
        int playerId = -1;
        if (mode == 3) {
            playerId = this.playerJumper;
        } else if (mode == 4) {
            this.selectedSlot = this.cupCalendar[this.stats[69] % this.cupCalendar.length];
        } else if (mode == 6) {
            this.selectedSlot = this.stages[this.gameVars[121]];
            playerId = this.playerJumper;
        }
        this.okPressed = false;
        this.backPressed = false;
        this.cancelPressed = false;
        this.selectPressed = false;
        this.pendingTransition = false;
        int[] hill = this.hillStats[this.selectedSlot];
        this.scene = new SceneAnimator(this);
        this.scene.init(mode, hill[0], hill[2], hill[3], hill[4] != 0, playerId);
        this.loadStage = 0;
        this.state = STATE_LOADING;
    }

    /**
     * One frame of the game: loading goes one stage a frame, then the scene updates.
     */
    final synchronized void step() {
        this.frameCounter++;
        if (this.state == STATE_LOADING) {
            this.scene.loadResources(this.loadStage);
            this.loadStage++;
            if (this.loadStage > 9) {
                this.state = STATE_SCENE;
            }
        } else if (this.state == STATE_SCENE) {
            this.scene.update();
        } else if (this.state == STATE_MENU) {
            handleMenuInput();
            chooseHill();
            if (this.okPressed || this.selectPressed) {
                startMode(this.selectedIndex + 1);
            }
        }
    }

    /**
     * In the mode menu LEFT and RIGHT move to the previous and the next hill, round the list.
     */
    private void chooseHill() {
        if (this.leftPressed) {
            this.leftPressed = false;
            this.selectedSlot = (this.selectedSlot + this.hillNames.length - 1) % this.hillNames.length;
        }
        if (this.rightPressed) {
            this.rightPressed = false;
            this.selectedSlot = (this.selectedSlot + 1) % this.hillNames.length;
        }
    }

    public final void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                this.running = false;
            }
        }
    }

    protected final synchronized void paint(Graphics g) {
        if (this.state == STATE_SCENE) {
            this.scene.paint(g);
            return;
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(15858174);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        String title = this.state == STATE_LOADING ? getString(7) : this.hillNames[this.selectedSlot];
        drawText(g, title, this.screenWidth - measureText(title, 0, true) >> 1, this.largeLineSpacing << 1, 0, 0, 0, 0);
        if (this.menuItems != null) {
            drawHatchedBox(g, this.menuX, this.menuY, this.menuWidth, this.menuHeight);
            drawMenu(g);
        }
    }

    /**
     * FIRE and 5 are OK, the left soft key is select, the right soft key is back and the clear
     * key is cancel. Up and down move menus, tables and text; left and right choose the hill.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == -6) {
            this.selectPressed = true;
        } else if (keyCode == -7) {
            this.backPressed = true;
        } else if (keyCode == -8) {
            this.cancelPressed = true;
        } else {
            int action = getGameAction(keyCode);
            if (keyCode == KEY_NUM5 || action == FIRE) {
                this.okPressed = true;
            } else if (action == UP) {
                this.upPressed = true;
            } else if (action == DOWN) {
                this.downPressed = true;
            } else if (action == LEFT) {
                this.leftPressed = true;
            } else if (action == RIGHT) {
                this.rightPressed = true;
            }
        }
    }

    /**
     * A value in 0..|n|-1, and 0 for n 0.
     */
    public final int nextRandom(int n) {
        return n == 0 ? 0 : this.random.nextInt(n < 0 ? -n : n);
    }

    public final Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    public final Image loadOptionalImage(String name) {
        return loadImage(name);
    }

    /**
     * The image with every colour of its own palette (the palette of the image's name) replaced by
     * the colour at the same place in the named palette. Null when the image or either palette is
     * missing.
     */
    public final Image loadImage(String name, String palette) {
        Image image = loadImage(name);
        int[] from = readPalette(name);
        int[] to = readPalette(palette);
        if (image == null || from == null || to == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            for (int c = 0; c < from.length; c++) {
                if ((rgb[i] & 0xFFFFFF) == from[c]) {
                    rgb[i] = rgb[i] & 0xFF000000 | to[c];
                    break;
                }
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * A palette file holds the colour count, then each colour as six hex digits.
     */
    private int[] readPalette(String name) {
        DataReader dataReader = readResource(name + ".pal");
        if (dataReader == null) {
            return null;
        }
        int[] colors = new int[dataReader.readShort()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Integer.parseInt(dataReader.readString(), 16);
        }
        return colors;
    }

    public final DataReader openReader(String name) {
        return readResource(name + ".txt");
    }

    private DataReader readResource(String file) {
        InputStream in = getClass().getResourceAsStream("/" + file);
        if (in == null) {
            return null;
        }
        try {
            return new DataReader(in);
        } catch (IOException e) {
            return null;
        }
    }

    public final String getString(int index) {
        return (String) this.strings.get(new Integer(index));
    }

    /**
     * The nation's short form (for the start list) or its full name.
     */
    public final String getNationName(int nation, boolean shortForm) {
        return shortForm ? this.nationShortNames[nation] : this.nationNames[nation];
    }

    /**
     * The lines of a text, split at "\N".
     */
    static String[] splitLines(String text) {
        int count = 1;
        for (int i = text.indexOf("\\N"); i >= 0; i = text.indexOf("\\N", i + 2)) {
            count++;
        }
        String[] lines = new String[count];
        int start = 0;
        for (int i = 0; i < count - 1; i++) {
            int end = text.indexOf("\\N", start);
            lines[i] = text.substring(start, end);
            start = end + 2;
        }
        lines[count - 1] = text.substring(start);
        return lines;
    }

    /**
     * Draws the text with its top left corner at x, y, a line further down after each "\N". The
     * caller's colour is set again afterwards: the scene fills shapes in a colour it set before.
     */
    public final void drawText(Graphics g, String text, int x, int y, int font, int style, int a, int b) {
        String[] lines = splitLines(text);
        int color = g.getColor();
        g.setFont(this.font);
        g.setColor(TEXT_COLOR);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * this.largeLineSpacing, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color);
    }

    /**
     * The width of the text's widest line.
     */
    public final int measureText(String text, int font, boolean large) {
        String[] lines = splitLines(text);
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            int lineWidth = this.font.stringWidth(lines[i]);
            if (lineWidth > width) {
                width = lineWidth;
            }
        }
        return width;
    }

    public final void drawHatchedBox(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(15922424);
        g.fillRect(x, y, w, h);
        g.setColor(14212326);
        for (int i = -h; i < w; i += 6) {
            g.drawLine(x + i, y + h, x + i + h, y);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(5924984);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * A box in the middle of the screen that fits the text, each line centred.
     */
    public final void drawMessageBox(Graphics g, String text) {
        String[] lines = splitLines(text);
        int w = measureText(text, 0, false) + (this.marginX << 1);
        int h = (lines.length + 1) * this.largeLineSpacing;
        int y = this.screenHeight - h >> 1;
        drawHatchedBox(g, this.screenWidth - w >> 1, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], this.screenWidth - measureText(lines[i], 0, false) >> 1, y + (this.largeLineSpacing >> 1) + i * this.largeLineSpacing, 0, 0, 0, 0);
        }
    }

    public final void setMenu(int x, int y, int w, int h, String[] items, int a, int b, int c, int d, int e, int f, int k) {
        this.menuX = x;
        this.menuY = y;
        this.menuWidth = w;
        this.menuHeight = h;
        this.menuItems = items;
        this.selectedIndex = 0;
        // Keys pressed before, where nothing read them, must not move the new menu.
        this.upPressed = false;
        this.downPressed = false;
        this.leftPressed = false;
        this.rightPressed = false;
    }

    /**
     * The items one a line, centred in the menu's box, the selected one on a bar.
     */
    public final void drawMenu(Graphics g) {
        int top = this.menuY + (this.menuHeight - this.menuItems.length * this.largeLineSpacing >> 1);
        for (int i = 0; i < this.menuItems.length; i++) {
            if (i == this.selectedIndex) {
                g.setColor(HIGHLIGHT_COLOR);
                g.fillRect(this.menuX + this.marginX, top + i * this.largeLineSpacing, this.menuWidth - (this.marginX << 1), this.largeLineSpacing);
            }
            drawText(g, this.menuItems[i], this.menuX + (this.menuWidth - measureText(this.menuItems[i], 0, false) >> 1), top + i * this.largeLineSpacing + 1, 0, 0, 0, 0);
        }
    }

    /**
     * Up and down move the selection round the items. Without a menu the keys are left alone.
     */
    public final void handleMenuInput() {
        if (this.menuItems == null) {
            return;
        }
        if (this.upPressed) {
            this.upPressed = false;
            this.selectedIndex = (this.selectedIndex + this.menuItems.length - 1) % this.menuItems.length;
        }
        if (this.downPressed) {
            this.downPressed = false;
            this.selectedIndex = (this.selectedIndex + 1) % this.menuItems.length;
        }
    }

    public final void highlightButton(int button) {
        this.highlightedButton = button;
    }

    /**
     * A new table starts at its first row, without an up or down pressed before it was shown.
     */
    public final void resetScroll() {
        this.scrollRow = 0;
        this.upPressed = false;
        this.downPressed = false;
    }

    /**
     * Marks the rows that have a cell with "\N"; drawTable gives them two lines.
     */
    public final void computeWrapFlags(String[][] table) {
        this.wrapFlags = new boolean[table[0].length];
        for (int row = 0; row < this.wrapFlags.length; row++) {
            for (int col = 0; col < table.length; col++) {
                if (table[col][row].indexOf("\\N") >= 0) {
                    this.wrapFlags[row] = true;
                }
            }
        }
    }

    /**
     * Up and down move the first shown row, from the first to the last row of the table.
     */
    public final void updateScroll() {
        this.scrollRow = scroll(this.scrollRow, this.wrapFlags.length - 2);
    }

    /**
     * Takes up and down: the position one less (not below 0) or one more (not above last).
     */
    final int scroll(int position, int last) {
        if (this.upPressed) {
            this.upPressed = false;
            if (position > 0) {
                position--;
            }
        }
        if (this.downPressed) {
            this.downPressed = false;
            if (position < last) {
                position++;
            }
        }
        return position;
    }

    /**
     * Draws table[column][row]: row 0 is the header, then the rows from scrollRow + 1 that fit in
     * the height, with the 1-based highlightRow on a bar. Each column is as wide as its widest
     * cell, and the second column takes what is left of the width.
     */
    public final void drawTable(Graphics g, String[][] table, int x, int y, int w, int h, boolean header, boolean lines, int highlightRow, int variant) {
        int[] widths = new int[table.length];
        int used = 0;
        for (int col = 0; col < table.length; col++) {
            for (int row = 0; row < table[col].length; row++) {
                int cellWidth = measureText(table[col][row], 0, false) + 6;
                if (cellWidth > widths[col]) {
                    widths[col] = cellWidth;
                }
            }
            used += widths[col];
        }
        widths[1] += w - used;
        int rowY = y;
        for (int row = 0; row < table[0].length; row++) {
            if (row > 0 && row <= this.scrollRow) {
                continue;
            }
            int rowH = this.wrapFlags[row] ? this.largeLineSpacing << 1 : this.largeLineSpacing;
            if (rowY + rowH > y + h) {
                break;
            }
            if (row == highlightRow) {
                g.setColor(HIGHLIGHT_COLOR);
                g.fillRect(x, rowY, w, rowH);
            }
            int cellX = x;
            for (int col = 0; col < table.length; col++) {
                g.setClip(cellX, rowY, widths[col] - 3, rowH);
                drawText(g, table[col][row], cellX + 3, rowY + 1, 0, 0, 0, 0);
                cellX += widths[col];
            }
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            rowY += rowH;
            if (row == 0) {
                g.setColor(5924984);
                g.drawLine(x, rowY - 1, x + w - 1, rowY - 1);
            }
        }
    }

    /**
     * The world cup standings from cupPoints, most points first; the last id is the player, shown
     * with playerName. playerSeasonRow is the player's row.
     */
    public final void updateSeasonTable() {
        int[] order = new int[this.cupPoints.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        for (int pass = 0; pass < order.length - 1; pass++) {
            for (int i = 0; i < order.length - 1; i++) {
                if (this.cupPoints[order[i + 1]] > this.cupPoints[order[i]]) {
                    int tmp = order[i];
                    order[i] = order[i + 1];
                    order[i + 1] = tmp;
                }
            }
        }
        this.seasonTable = new String[3][order.length + 1];
        this.seasonTable[0][0] = "ID";
        this.seasonTable[1][0] = getString(113);
        this.seasonTable[2][0] = getString(117);
        for (int i = 1; i <= order.length; i++) {
            this.seasonTable[0][i] = "" + i;
            this.seasonTable[1][i] = order[i - 1] == this.jumperNames.length ? this.playerName : this.jumperNames[order[i - 1]];
            this.seasonTable[2][i] = "" + this.cupPoints[order[i - 1]];
            if (order[i - 1] == this.jumperNames.length) {
                this.playerSeasonRow = i;
            }
        }
    }
}
