package apps.prathikantam.wxwallpapers;

import apps.prathikantam.wxwallpapers.enmodels.Cats;
import apps.prathikantam.wxwallpapers.enmodels.Data;
import apps.prathikantam.wxwallpapers.enmodels.Details;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Parses API responses with Gson and builds list URLs under Main.baseUrl, each carrying the Aham
 * id as a path segment.
 */
class ApiParser {

    Data parseData(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, Data.class);
    }

    Details parseDetails(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, Details.class);
    }

    Cats parseCats(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, Cats.class);
    }

    /**
     * For category "x", firefly "f" and Aham 3 this gives baseUrl + "x/3/firefly/f/List.wx".
     * Category and firefly go in unencoded.
     */
    String buildListUrl(String category, String firefly) {
        return Main.baseUrl + category + "/" + AppConfig.getAhamText()
                + "/firefly/" + firefly + "/List.wx";
    }

    /**
     * Only subCat is form-encoded, so a space becomes "+". If encoding throws, the raw subCat is
     * used.
     */
    String buildFireflyUrl(String category, String firefly, String subCat){
        try {
            subCat = URLEncoder.encode(subCat, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Main.baseUrl + category + "/" + AppConfig.getAhamText()
                + "/firefly/" + firefly + "/" + subCat + "/List.wx";
    }
}
