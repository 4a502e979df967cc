/*
 * Gson target that maps numeric-string JSON keys onto named string fields, one field per key: 99
 * and 100 through 110. Keys not listed here are ignored, and a key that is missing leaves its
 * field null. Field order does not matter to the mapping.
 */
package apps.prathikantam.wxwallpapers.enmodels;

import com.google.gson.annotations.SerializedName;

public class Sanketas {

    @SerializedName("100")
    public String Welcome;

    @SerializedName("101")
    public String Home;

    @SerializedName("102")
    public String Favourites;

    @SerializedName("103")
    public String MostDownloaded;

    @SerializedName("104")
    public String Updates;

    @SerializedName("105")
    public String MostFavourite;

    @SerializedName("106")
    public String EditorPicks;

    @SerializedName("107")
    public String Categories;

    @SerializedName("108")
    public String WallsOnCategories;

    @SerializedName("109")
    public String FavouriteAction;

    @SerializedName("110")
    public String WXLive;

    @SerializedName("99")
    public String Host;

    public Sanketas() {

    }
}
