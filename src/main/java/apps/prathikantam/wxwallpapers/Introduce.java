/*
 * First-run screen. It sets Main.baseUrl from the configured host, fetches an HTML welcome text
 * and shows it. The text view stays hidden while the progress bar shows, until the request answers
 * or fails. The button stores a preference flag and moves on to MainScreen.
 */
package apps.prathikantam.wxwallpapers;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.prathikantam.wxwallpapers.c.Fonts;
import apps.prathikantam.wxwallpapers.net.Prefs;
import apps.prathikantam.wxwallpapers.net.VolleyRequest;

import com.android.volley.VolleyError;

public class Introduce extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);

        // Set before the request below, which builds its URL from it; Category and other screens
        // also build URLs from Main.baseUrl.
        Main.baseUrl = AppConfig.getSanketaList().Host;

        final Prefs prefs = new Prefs();
        final ProgressBar progressBar = findViewById(R.id.intron_progress);

        Button intronCloser = findViewById(R.id.intron_button);


        Button.OnClickListener btnListnr = new View.OnClickListener() {
            public void onClick(View v) {

                // Saves the string "true" under this key before starting MainScreen.
                prefs.putString("FR00X125X5", "true");

                Intent introIntent = new Intent(Introduce.this, MainScreen.class);
                startActivity(introIntent);

                // Finishing removes this screen from the back stack, so Back from MainScreen does
                // not return here.
                finish();
            }
        };

        intronCloser.setOnClickListener(btnListnr);

        TextView appNameShowcase = findViewById(R.id.appname_showcase);
        appNameShowcase.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName()));

        final TextView introTV = findViewById(R.id.intron_whats_new);
        introTV.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName()));

        introTV.setVisibility(View.GONE);

        new VolleyRequest(Main.baseUrl + AppConfig.getSanketaList().Welcome + "/" + AppConfig.getAhamText() + "/firefly/data_frun.wx", new VolleyRequest.Callback() {
            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // On failure the text view is still shown, with whatever text the layout gives it.
                introTV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                introTV.setVisibility(View.VISIBLE);

                // Android N and later take a mode flag; FROM_HTML_MODE_LEGACY matches the parsing
                // of the single-argument call used on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    introTV.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    introTV.setText(Html.fromHtml(result));
                }

            }
        });
    }

}
