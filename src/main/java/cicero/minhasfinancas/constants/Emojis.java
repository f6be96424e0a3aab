/*
 * Appends Unicode characters, given as integer code points, to a string after one separating
 * space.
 */
package cicero.minhasfinancas.constants;

public final class Emojis {
    public static String appendEmojis(String originalText, int... emojis) {
        // A null or empty code-point list returns the text unchanged, with no trailing space.
        if (emojis == null || emojis.length <= 0) return originalText;
        originalText += " ";
        for (int emoji : emojis) originalText += codePointToString(emoji);
        return originalText;
    }

    public static String codePointToString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    public static String appendEmoji(String originalText, int emoji) {
        return appendEmojis(originalText, emoji);
    }
}
