package apps.prathikantam.wxwallpapers.enmodels;

import com.google.a.a.c;

public class SanketaParserModel {

    @c(a = "prasara")
    public String Prasara;

    @c(a = "community")
    public String Community;

    @c(a = "patrasankhya")
    public Integer PerPage;

    @c(a = "purnapatra")
    public Integer PurnaPatra;

    /**
     * Starts at 0, unlike PerPage and PurnaPatra, which stay null when not set.
     */
    @c(a = "bhavan")
    public Integer Aham = 0;

    @c(a = "sanketa")
    public Sanketas Sanketa_List;

    /**
     * Has no serialized-name annotation, unlike every other field here.
     */
    public String PurnaSanketa;

    public SanketaParserModel() {

    }
}
