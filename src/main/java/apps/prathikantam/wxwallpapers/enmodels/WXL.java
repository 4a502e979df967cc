package apps.prathikantam.wxwallpapers.enmodels;

import com.google.a.a.c;

/**
 * ID is compared with currentId to skip reloading the shown image.
 */
public class WXL {

    @c(a = "id")
    public String ID;

    @c(a = "URL")
    public String URL;

    public WXL() {
    }
}
