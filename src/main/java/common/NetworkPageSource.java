package common;

/**
 * A page source that reads from a network host (SMB or FTP): besides closing its executor it
 * releases its remote connections when the reader ends.
 */
public interface NetworkPageSource extends PageSource {
  void shutdown();
}
