/*
 * Path helper for the thumbnail cache folders: makes a folder path end with one slash.
 */
package pathutil;

public class PathHelper {

    /** "a/b" and "a/b/" both give "a/b/". */
    public static String normalize(String path) {
        return path.endsWith("/") ? path : path + "/";
    }
}
