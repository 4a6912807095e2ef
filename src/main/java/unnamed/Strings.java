package unnamed;

import java.util.Vector;

public final class Strings {

    private Strings() {
    }

    /**
     * Breaks text at spaces into lines no wider than width and returns them after the lines
     * already in out (null for none); a word wider than a line is cut where the line is full.
     * Text with no words gives one empty line.
     */
    public static char[][] wrap(GameFont font, char[] text, int width, char[][] out) {
        Vector lines = new Vector();
        if (out != null) {
            for (int i = 0; i < out.length; i++) lines.addElement(out[i]);
        }
        int start = 0;
        int n = text.length;
        while (true) {
            while (start < n && text[start] == ' ') start++;
            // Only spaces remain, or the text is empty.
            if (start >= n) break;
            int end = -1;
            // Tries each word end in turn and keeps the last one that fits; i == n stands for the
            // end of the text.
            for (int i = start + 1; i <= n; i++) {
                if (i == n || text[i] == ' ') {
                    if (font.measure(text, start, i - start) > width) break;
                    end = i;
                }
            }
            if (end == -1) {
                // The first word alone is too wide: take as many of its chars as fit, at least one.
                end = start + 1;
                while (end < n && text[end] != ' ' && font.measure(text, start, end + 1 - start) <= width) end++;
            }
            // end > start here in every case, so each pass takes at least one char and the loop
            // ends.
            char[] line = new char[end - start];
            System.arraycopy(text, start, line, 0, line.length);
            lines.addElement(line);
            // The spaces after the line are skipped at the top of the next pass.
            start = end;
        }
        // Empty or all-space text.
        if (lines.size() == 0) lines.addElement(new char[0]);
        char[][] result = new char[lines.size()][];
        lines.copyInto(result);
        return result;
    }
}
