package s6;

/**
 * Stand-in for the app's hidden string table. The owner forbids decoding it, so this returns each
 * id as its own decimal text: one id always gives the same text, so a reader and a writer that use
 * the same id meet, while ids that differ never do.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    /**
     * The same id always gives the same text, and distinct ids give distinct text; a negative id
     * keeps its minus sign.
     */
    public static String decode(long id) {
        return String.valueOf(id);
    }
}
