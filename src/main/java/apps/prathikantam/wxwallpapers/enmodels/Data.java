/*
 * Holds a list item: its id, thumbnail string and favourite flag.
 */
package apps.prathikantam.wxwallpapers.enmodels;

public class Data {

    public String ID;

    public String Thumbnail;

    public boolean Fav;

    public Data() {
    }
}
