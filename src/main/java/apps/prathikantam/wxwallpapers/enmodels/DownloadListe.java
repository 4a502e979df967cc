/*
 * Plain holder pairing an integer id with a name.
 */
package apps.prathikantam.wxwallpapers.enmodels;

public class DownloadListe {

    public int id;
    public String name;

    public DownloadListe() {
    }
}
