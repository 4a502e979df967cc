/*
 * Gson target for one live-wallpaper entry, holding its id and image URL.
 */
package apps.prathikantam.wxwallpapers.enmodels;

import com.google.gson.annotations.SerializedName;

public class WXL {

    @SerializedName("id")
    public String ID;

    @SerializedName("URL")
    public String URL;

    public WXL() {
    }
}
