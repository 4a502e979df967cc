/*
 * Shows a button that opens the configured community link in whatever app handles it, and hides
 * the button when the link is null or set to "Off".
 */
package apps.prathikantam.wxwallpapers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Button joinTelegram = findViewById(R.id.join_telegram_wx);


        // Read once when the screen is created; the final local lets the click listener reach it.
        final String community = AppConfig.getCommunity();
        if (community != null && !community.equals("Off")) {
            Button.OnClickListener clkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = community;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            };
            joinTelegram.setOnClickListener(clkListener);
        } else {
            // GONE also frees the button's space in the layout.
            joinTelegram.setVisibility(View.GONE);

        }

    }
}
