package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The string table: /strings.txt holds one UTF-8 string a line, and line n is string id n.
 */
public abstract class TextBase extends GameLoop {

    private char[][] stringTable;

    /**
     * Reads the table on first use.
     */
    public final char[][] getStringTable() {
        if (this.stringTable == null) {
            Vector lines = readLines("/strings.txt");
            this.stringTable = new char[lines.size()][];
            for (int i = 0; i < this.stringTable.length; i++) {
                // Line n of the file becomes id n; a blank line still takes an id.
                this.stringTable[i] = ((String) lines.elementAt(i)).toCharArray();
            }
        }
        return this.stringTable;
    }

    /**
     * The lines of a UTF-8 text resource.
     */
    protected final Vector readLines(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                // '\r' is dropped, so files with CRLF endings give the same strings.
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // A last line with no newline is kept; a trailing newline adds no empty string.
            if (line.length() > 0) lines.addElement(line.toString());
            reader.close();
        } catch (IOException e) {
            // Rethrown unchecked with the path, so callers need no throws clause.
            throw new RuntimeException(path + ": " + e.getMessage());
        }
        return lines;
    }

    /**
     * String id of a table whose first string stands at index offset.
     */
    public final char[] getString(int id, char[][] table, int offset) {
        // E.g. offset 40 and id 3 read table[43].
        return table[offset + id];
    }
}
