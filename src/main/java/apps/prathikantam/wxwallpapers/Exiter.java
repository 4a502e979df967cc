/*
 * Finishes itself as soon as it is created, without setting any content view.
 */
package apps.prathikantam.wxwallpapers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Exiter extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}
