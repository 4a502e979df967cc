/*
 * Plain holder for an action name and its extra value.
 */
package apps.prathikantam.wxwallpapers.enmodels;

public class Actions {

    public String Action;
    public String Extra;

    public Actions() {

    }
}
