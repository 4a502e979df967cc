package apps.prathikantam.wxwallpapers.net;

/**
 * Logging hook; messages are discarded.
 */
public class Logger {
    /**
     * Any message, null included, is accepted and dropped.
     */
    static public void log(String message) {
    }
}
