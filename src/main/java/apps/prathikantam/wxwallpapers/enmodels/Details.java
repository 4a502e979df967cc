/*
 * Holds a wallpaper's detail fields, all public and set one by one; SBytes is an Integer, so it
 * may stay null.
 */
package apps.prathikantam.wxwallpapers.enmodels;

public class Details {

    public int ID;
    public String URL;
    public String Thumbnail;
    public String Content;
    public String FC;
    public String DC;
    public Integer SBytes;
    public String SMURI;
    public int HRes;
    public int WRes;
    public String FXIF;
    public String Preview;
    public String Syz;
    public boolean Fav;

    public Details() {

    }
}
