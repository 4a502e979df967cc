/*
 * Plain holder for a category's name and image string.
 */
package apps.prathikantam.wxwallpapers.enmodels;

public class Cats {

    public String name;
    public String image;

    public Cats() {
    }
}
