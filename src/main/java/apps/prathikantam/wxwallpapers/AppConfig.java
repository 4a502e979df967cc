/*
 * Holds a server-supplied configuration in one static SanketaParserModel and exposes its fields to
 * the rest of the app. loadConfig reads a Base64 string from Prefs, decodes it as UTF-8 JSON and
 * parses it with Gson. Every getter reads that shared field. Until loadConfig has run with a
 * stored value, the getters return null, or 0 for getAham.
 */
package apps.prathikantam.wxwallpapers;

import android.util.Base64;

import apps.prathikantam.wxwallpapers.enmodels.SanketaParserModel;
import apps.prathikantam.wxwallpapers.enmodels.Sanketas;
import apps.prathikantam.wxwallpapers.net.Prefs;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class AppConfig {

    private static SanketaParserModel parserModel;

    static void loadConfig() {
        Prefs prefs = new Prefs();
        String loadedJson = prefs.getString("R00XURWXLX5");

        // A stored value of "Default" leaves parserModel untouched, so a config loaded earlier in
        // the process is kept rather than cleared.
        if (!loadedJson.equals("Default")) {
            byte[] decodecCon = Base64.decode(loadedJson.getBytes(),
                    Base64.DEFAULT);
            loadedJson = new String(decodecCon, StandardCharsets.UTF_8);
            Gson gson = new Gson();
            parserModel = gson.fromJson(loadedJson, SanketaParserModel.class);
        }
    }

    static String getCommunity() {
        if (parserModel != null && parserModel.Community != null) {
            return parserModel.Community;
        }
        return null;
    }

    static String[] getPrasara() {
        if (parserModel != null && parserModel.Prasara != null) {
            byte[] decodecCon = Base64.decode(parserModel.Prasara.getBytes(),
                    Base64.DEFAULT);
            String loadedPrasara = new String(decodecCon,
                    StandardCharsets.UTF_8);
            // Prasara carries its own Base64 text; once decoded, it is split on the literal
            // "%wx%", so "a%wx%b" gives {"a", "b"}.
            String otherUrls[] = loadedPrasara.split("%wx%");
            return otherUrls;
        }
        return null;
    }

    static Integer getAham() {
        if (parserModel != null) {
            return parserModel.Aham;
        }
        return 0;
    }

    public static String getAhamText() {
        return String.valueOf(getAham());
    }

    public static Sanketas getSanketaList() {
        if (parserModel != null) {
            return parserModel.Sanketa_List;
        }
        return null;
    }
}
