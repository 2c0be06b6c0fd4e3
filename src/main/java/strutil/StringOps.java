/*
 * String trimming helper for ListActivity: cuts a number of characters from both ends of a string.
 */
package strutil;

public class StringOps {

    /** Drops fromEnd characters at the end and fromStart at the start. */
    public static String trimEnds(int fromEnd, int fromStart, String s) {
        return s.substring(fromStart, s.length() - fromEnd);
    }
}
