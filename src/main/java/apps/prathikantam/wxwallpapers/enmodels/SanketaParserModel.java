/*
 * Gson target whose lower-case JSON keys map onto these fields through SerializedName; the nested
 * sanketa object becomes a Sanketas.
 */
package apps.prathikantam.wxwallpapers.enmodels;

import com.google.gson.annotations.SerializedName;

public class SanketaParserModel {

    @SerializedName("prasara")
    public String Prasara;

    @SerializedName("community")
    public String Community;

    @SerializedName("patrasankhya")
    public Integer PerPage;

    @SerializedName("purnapatra")
    public Integer PurnaPatra;

    /**
     * Gson builds this object with the no-argument constructor, so the value stays 0 when the key
     * is absent.
     */
    @SerializedName("bhavan")
    public Integer Aham = 0;

    @SerializedName("sanketa")
    public Sanketas Sanketa_List;

    /**
     * Has no SerializedName, so only a key spelled PurnaSanketa fills it.
     */
    public String PurnaSanketa;

    public SanketaParserModel() {

    }
}
