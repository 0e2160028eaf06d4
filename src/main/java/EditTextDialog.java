import javax.microedition.lcdui.Graphics;

/**
 * Modal text editor drawn over the caller's field, run through RaceCanvas.runModal. Left and
 * right move the cursor, up and down step the character at the cursor through the character set
 * (at the end of the text they add one), the left soft key deletes, fire accepts (1) and the
 * right soft key cancels (2). The accepted text is left in result.
 */
public final class EditTextDialog extends BaseScreen implements ModalScreen {
    public static int CHARSET_TEXT = 0;
    public static int STYLE_NAME = 1;
    public static int CHARSET_ALPHA = 2;
    public static int INPUT_CODE = 3;
    private static String[] characterSets = {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 .,-_'&()",
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 -_",
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz",
        "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ"
    };

    /** Tables of the licence check: digit values to code characters, and the key positions. */
    public static char[] ALPHABET = "0123456789abcdef".toCharArray();
    public static char[] ALPHABET_ALT = "0123456789abcdefghijklmnopqrstuvwx".toCharArray();
    public static int[] PERMUTATION = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1, 2, 3};
    public static int[] INVERSE_PERMUTATION = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    public int charset = CHARSET_TEXT;
    public boolean uppercase = false;
    /** The most characters the text may hold; 0 or less means no limit. */
    public int maxLength = 0;
    /** When true, the text must fit inside its field. */
    public boolean limitToField = false;
    public String result;
    private int cursorPos;
    private int x, y, width, height;

    public EditTextDialog(RaceCanvas canvas, String text, int x, int y, int width, int height) {
        super(canvas);
        this.result = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void reset() {
        cursorPos = result.length();
    }

    /** The characters the arrows step through: the set without lower case when uppercase is on. */
    private String characters() {
        String set = characterSets[charset];
        if (!uppercase) {
            return set;
        }
        String upper = "";
        for (int i = 0; i < set.length(); i++) {
            if (!Character.isLowerCase(set.charAt(i))) {
                upper += set.charAt(i);
            }
        }
        return upper;
    }

    /** Takes the new text only when it keeps within maxLength and, if asked, its field. */
    private void change(String text) {
        if (maxLength > 0 && text.length() > maxLength) {
            return;
        }
        if (limitToField && getStringWidth(text, FONT_SMALL) + 10 > width) {
            return;
        }
        result = text;
    }

    private void step(int direction) {
        String set = characters();
        int index = -1;
        if (cursorPos < result.length()) {
            index = set.indexOf(result.charAt(cursorPos));
        }
        if (index < 0) {
            index = direction > 0 ? 0 : set.length() - 1;
        } else {
            index = (index + direction + set.length()) % set.length();
        }
        String tail = cursorPos < result.length() ? result.substring(cursorPos + 1) : "";
        change(result.substring(0, cursorPos) + set.charAt(index) + tail);
    }

    public int handleInput() {
        if (canvas.keys.isPressed(KeyState.KEY_FIRE)) {
            return 1;
        }
        if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT)) {
            return 2;
        }
        if (canvas.keys.isPressed(KeyState.KEY_UP)) {
            step(1);
        } else if (canvas.keys.isPressed(KeyState.KEY_DOWN)) {
            step(-1);
        } else if (canvas.keys.isPressed(KeyState.KEY_LEFT)) {
            if (cursorPos > 0) cursorPos--;
        } else if (canvas.keys.isPressed(KeyState.KEY_RIGHT)) {
            if (cursorPos < result.length()) cursorPos++;
        } else if (canvas.keys.isPressed(KeyState.KEY_SOFT_LEFT)) {
            // Deletes the character at the cursor, or the last one when the cursor is at the end.
            if (cursorPos == result.length() && cursorPos > 0) cursorPos--;
            if (cursorPos < result.length()) {
                result = result.substring(0, cursorPos) + result.substring(cursorPos + 1);
            }
        }
        return 0;
    }

    public void paint(Graphics g) {
        drawFooter(g, "Delete", "Ok", "Cancel");
        drawTextField(g, x, y, width, height, result, true, false, cursorPos);
    }
}
