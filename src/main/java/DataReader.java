import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text data file field by field. Fields are separated by tabs and line breaks, so a
 * field may hold spaces. readShort parses the next field as a number, readString returns it as
 * it stands.
 */
public final class DataReader {
    private String text;
    private int pos;

    public DataReader(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        this.text = new String(out.toByteArray(), "UTF-8");
        this.pos = 0;
    }

    public final short readShort() {
        return Short.parseShort(readString());
    }

    public final String readString() {
        while (this.pos < this.text.length() && isSeparator(this.text.charAt(this.pos))) {
            this.pos++;
        }
        int start = this.pos;
        while (this.pos < this.text.length() && !isSeparator(this.text.charAt(this.pos))) {
            this.pos++;
        }
        return this.text.substring(start, this.pos);
    }

    private static boolean isSeparator(char c) {
        return c == '\t' || c == '\n' || c == '\r';
    }
}
