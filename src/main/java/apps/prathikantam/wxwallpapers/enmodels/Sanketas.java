package apps.prathikantam.wxwallpapers.enmodels;

import com.google.a.a.c;

/**
 * Each field is bound to a numeric string key: Host reads "99", and the rest read "100" through
 * "110".
 */
public class Sanketas {

    @c(a = "100")
    public String Welcome;

    @c(a = "101")
    public String Home;

    @c(a = "102")
    public String Favourites;

    @c(a = "103")
    public String MostDownloaded;

    @c(a = "104")
    public String Updates;

    @c(a = "105")
    public String MostFavourite;

    @c(a = "106")
    public String EditorPicks;

    @c(a = "107")
    public String Categories;

    @c(a = "108")
    public String WallsOnCategories;

    @c(a = "109")
    public String FavouriteAction;

    @c(a = "110")
    public String WXLive;

    @c(a = "99")
    public String Host;

    public Sanketas() {

    }
}
