/*
 * Parses server JSON text into the Data, Details and Cats models with Gson, and builds the list
 * URLs those responses come from. Both URL builders join Main.baseUrl, a category, the Aham number
 * from AppConfig and a page. AppConfig.loadConfig should therefore run first, or the number in the
 * URL falls back to 0.
 */
package apps.prathikantam.wxwallpapers;

import apps.prathikantam.wxwallpapers.enmodels.Cats;
import apps.prathikantam.wxwallpapers.enmodels.Data;
import apps.prathikantam.wxwallpapers.enmodels.Details;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
     * For category "x", page "2" and Aham 3 this gives baseUrl + "x/3/firefly/2/List.wx".
     * Category and page go in unencoded.
     */
    String buildListUrl(String category, String page) {
        return Main.baseUrl + category + "/" + AppConfig.getAhamText()
                + "/firefly/" + page + "/List.wx";
    }

    String buildCategoryListUrl(String category, String page, String subCat){
        try {
            // Only the sub-category is form-encoded, so "Dark Blue" becomes the path segment
            // "Dark+Blue". If UTF-8 were refused, the raw value would be used.
            subCat = URLEncoder.encode(subCat, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Main.baseUrl + category + "/" + AppConfig.getAhamText()
                + "/firefly/" + page + "/" + subCat + "/List.wx";
    }
}
