/*
 * Fixed integer codes for the download, share, set-wallpaper and open-with requests.
 */
package apps.prathikantam.wxwallpapers;

public class RequestCodes {
    public static final int DOWNLOAD = 100;
    public static final int SHARE = 101;
    public static final int SET_WALLPAPER = 102;
    public static final int OPEN_WITH = 103;

}
