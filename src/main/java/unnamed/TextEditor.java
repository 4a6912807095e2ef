/*
 * Holds a text entry's state: its text, an optional suffix, length limits and a cursor range.
 * Subclasses react to edits and to showing or hiding through abstract hooks. Each deletion
 * replaces the array with a one-shorter copy, then calls onTextChanged.
 */
package unnamed;

public abstract class TextEditor extends TextBase {

    public char[] title;

    public char[][] items;

    public char[] text;



    public boolean optional;

    public int maxLength;

    public int minLength;



    public char[] suffixText;



    public int width;

    public int cursorStart;

    public int cursorEnd;

    /**
     * True when the field is optional or the text holds at least minLength chars; maxLength is not
     * checked here.
     */
    public final boolean hasMinLength() {
        return (this.optional || this.text.length >= this.minLength);
    }

    /**
     * On empty text, returns false and changes nothing. Otherwise drops the last char and resets
     * the cursor to 0 and -1 after onTextChanged.
     */
    public final boolean deleteLastChar() {
        if (this.text.length != 0) {
            char[] tmp = new char[this.text.length - 1];
            System.arraycopy(this.text, 0, tmp, 0, this.text.length - 1);
            this.text = tmp;
            onTextChanged();
            this.cursorStart = 0;
            this.cursorEnd = -1;
            return true;
        }
        return false;
    }

    public final boolean deleteLastSuffixChar() {
        if (this.suffixText.length != 0) {
            char[] tmp = new char[this.suffixText.length - 1];
            System.arraycopy(this.suffixText, 0, tmp, 0, this.suffixText.length - 1);
            this.suffixText = tmp;
            onTextChanged();
            return true;
        }
        return false;
    }

    public abstract void onTextChanged();

    public abstract void onShow();

    public abstract void onHide();
}
