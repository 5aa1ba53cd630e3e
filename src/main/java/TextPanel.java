import javax.microedition.lcdui.Graphics;

/**
 * A box of text. show wraps the text to the box width, with "\N" as a forced line break; when
 * the lines are more than the box holds, update scrolls them with up and down.
 */
public final class TextPanel {
    private GameScreen game;
    private String[] lines;
    private int x;
    private int y;
    private int width;
    private int height;
    private int topLine;

    public TextPanel(GameScreen game) {
        this.game = game;
        this.lines = new String[0];
    }

    public final void show(String text, int x, int y, int width, int height, int style, int a, int b, int c) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.topLine = 0;
        String[] paragraphs = GameScreen.splitLines(text);
        java.util.Vector wrapped = new java.util.Vector();
        for (int i = 0; i < paragraphs.length; i++) {
            String line = "";
            int start = 0;
            String words = paragraphs[i];
            while (start <= words.length()) {
                int end = words.indexOf(' ', start);
                if (end < 0) {
                    end = words.length();
                }
                String word = words.substring(start, end);
                String joined = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && game.measureText(joined, 0, false) > width) {
                    wrapped.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }
                start = end + 1;
            }
            wrapped.addElement(line);
        }
        this.lines = new String[wrapped.size()];
        wrapped.copyInto(this.lines);
    }

    /**
     * Up and down move the first shown line, as long as there is more text in that direction.
     */
    public final void update() {
        this.topLine = game.scroll(this.topLine, this.lines.length - visibleLines());
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < visibleLines() && this.topLine + i < this.lines.length; i++) {
            game.drawText(g, this.lines[this.topLine + i], this.x, this.y + i * game.largeLineSpacing, 0, 0, 0, 0);
        }
    }

    private int visibleLines() {
        return this.height / game.largeLineSpacing;
    }
}
