/*
 * Lets the user configure and start the app's live wallpaper, ChangerService. onCreate fills the
 * frequency and action spinners from string resources and fetches the wallpaper types from the
 * server's Choose.wx URL through VolleyRequest. It also restores earlier choices from Prefs.
 * Pressing the button writes the chosen type, frequency, gesture opt-in and action back to Prefs,
 * and opens the system live wallpaper chooser when ChangerService is not the current wallpaper.
 * onResume relabels the button after the user returns, and an ad banner is added only when Main
 * holds ad ids other than "0".
 */
package apps.prathikantam.wxwallpapers;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apps.prathikantam.wxwallpapers.c.CustomTypefaceSpan;
import apps.prathikantam.wxwallpapers.c.Fonts;
import apps.prathikantam.wxwallpapers.net.Prefs;
import apps.prathikantam.wxwallpapers.net.VolleyRequest;
import apps.prathikantam.wxwallpapers.servcs.ChangerService;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WXLive extends AppCompatActivity {

    Button setLiveButton;
    /**
     * Starts empty and is replaced by the server's list. The button looks up the type by the
     * spinner's position in this list, so it must be the same list the spinner's adapter shows.
     */
    List<String> wallpaperChoices = new ArrayList<>();

    /**
     * True only when a live wallpaper is set and its component is this app's class named
     * serviceName. A static wallpaper gives null WallpaperInfo and so false.
     */
    private boolean isWallpaperActive(String serviceName) {
        WallpaperManager wm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
        WallpaperInfo info = wm.getWallpaperInfo();
        if (info != null) {
            if (info.getComponent().equals (new ComponentName (this, serviceName)))
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxlive);

        SpannableString s = new SpannableString(getResources().getString(R.string.nav_wxlive));
        s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(getAssets(), Fonts.FontStyle.SemiBold.getFileName())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        setTitle(s);

        final Prefs preference = new Prefs();
        TextView load_config = findViewById(R.id.wxlive_load_config);
        load_config.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.SemiBold.getFileName()));

        final ConstraintLayout loadingLayout = findViewById(R.id.loading_layout);
        final LinearLayout layout = findViewById(R.id.wx_act_choose);

        setLiveButton = findViewById(R.id.set_wx_live_walls);
        setLiveButton.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName()));
        TextView wx_live_info_textview = findViewById(R.id.wx_live_info_text_view);
        wx_live_info_textview.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName()));
        TextView wx_live_change_frequency = findViewById(R.id.wx_live_change_frequency);
        wx_live_change_frequency.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName()));
        TextView wx_live_change_on = findViewById(R.id.wx_live_change_on);
        wx_live_change_on.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName()));
        TextView wx_live_setfrom_textview = findViewById(R.id.wx_live_setfrom_text_view);
        wx_live_setfrom_textview.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName()));
        TextView wx_live_doubletap_textview = findViewById(R.id.wx_live_doubletap_text_view);
        wx_live_doubletap_textview.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName()));

        final Spinner typeSpinner = findViewById(R.id.spinner_type);
        final Spinner actionSpinner = findViewById(R.id.spinner_action);
        final Spinner frequencySpinner = findViewById(R.id.spinner_frequency);

        final List<String> actionList = new ArrayList<>();
        final List<String> frqncyList = new ArrayList<>();

        // Frequencies are stored in Prefs as these exact display strings. A saved value is found
        // again with indexOf only while the format string and resources still produce the same
        // text. The options are 5 and 15 minutes, 1 and 12 hours, and 1 and 2 days.
        frqncyList.add(getString(R.string.wxlive_freq_opts_format, 5, getString(R.string.wxlive_mins)));
        frqncyList.add(getString(R.string.wxlive_freq_opts_format, 15, getString(R.string.wxlive_mins)));
        frqncyList.add(getString(R.string.wxlive_freq_opts_format, 1, getString(R.string.wxlive_hour)));
        frqncyList.add(getString(R.string.wxlive_freq_opts_format, 12, getString(R.string.wxlive_hours)));
        frqncyList.add(getString(R.string.wxlive_freq_opts_format, 1, getString(R.string.wxlive_day)));
        frqncyList.add(getString(R.string.wxlive_freq_opts_format, 2, getString(R.string.wxlive_days)));
        // This order fixes the positions that the button maps back through actionList.get.
        actionList.add(getString(R.string.wxlive_act_dtap));
        actionList.add(getString(R.string.wxlive_act_lpress));
        actionList.add(getString(R.string.wxlive_act_two_finger_dtap));

        ArrayAdapter<String> adapterAction =
                new ArrayAdapter(this, R.layout.select_wallpapers, actionList);
        ArrayAdapter<String> adapterFreq =
                new ArrayAdapter(this, R.layout.select_wallpapers, frqncyList);

        actionSpinner.setAdapter(adapterAction);
        frequencySpinner.setAdapter(adapterFreq);
        // For Aham 3 this requests baseUrl + "wxlive/3/Choose.wx".
        String url = Main.baseUrl + "wxlive/" + AppConfig.getAhamText() + "/Choose.wx";
        new VolleyRequest(url, new VolleyRequest.Callback() {
            @Override
            public void onSuccess(String result) {
                // A body of exactly "1000" skips parsing and leaves the type spinner without an
                // adapter. Any other body is read as a JSON array of strings.
                if (!result.equals("1000")) {
                    Gson g = new Gson();
                    final Type type = new TypeToken<List<String>>(){}.getType();
                    wallpaperChoices = g.fromJson(result, type);

                    ArrayAdapter<String> adapterType =
                            new ArrayAdapter(WXLive.this, R.layout.select_wallpapers, wallpaperChoices);
                    typeSpinner.setAdapter(adapterType);
                    // The saved type is reselected by its text within the server's list.
                    if (!preference.getString("TLIVSJSUIFC25").equals("Default")) {
                        typeSpinner.setSelection(wallpaperChoices.indexOf(preference.getString("TLIVSJSUIFC25")));
                    }
                }

                // The loading overlay is hidden on both success and error, so the rest of the
                // screen is usable even without the server's list.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
            }
        });

        final CheckBox box = findViewById(R.id.checkBox);
        box.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName()));
        // Ticking the box only changes its label and shows or hides the action panel. Nothing is
        // saved until the button is pressed.
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (box.isChecked()) {
                    box.setText(R.string.wxlive_checkbox_enabled);
                    layout.setVisibility(View.VISIBLE);
                } else {
                    box.setText(R.string.wxlive_checkbox_disabled);
                    layout.setVisibility(View.GONE);
                }
            }
        });

        final String freqSaved = preference.getString("FREQCTXJD2S5");
        // With no saved frequency, "1 day" is preselected by building the same label used in
        // frqncyList.
        if (freqSaved.equals("Default")) {
            frequencySpinner.setSelection(frqncyList.indexOf(getString(R.string.wxlive_freq_opts_format, 1, getString(R.string.wxlive_day))));
        } else {
            frequencySpinner.setSelection(frqncyList.indexOf(freqSaved));
        }

        final String actionSaved = preference.getString("ACTCODJD5D22");
        // With no saved action, the spinner keeps its first entry, the first string of actionList.
        if (!actionSaved.equals("Default")) {
            actionSpinner.setSelection(actionList.indexOf(actionSaved));
        }

        // The label and panel visibility are set here by hand as well, because setChecked does not
        // fire the OnClickListener that normally keeps them in step.
        boolean isChecked = preference.getBoolean("DCXZLICCVAKSJ2693");
        if (isChecked) {
            box.setChecked(true);
            box.setText(R.string.wxlive_checkbox_enabled);
            layout.setVisibility(View.VISIBLE);
        } else {
            box.setChecked(false);
            box.setText(R.string.wxlive_checkbox_disabled);
            layout.setVisibility(View.GONE);
        }

        // The button reads as an update when ChangerService is already the wallpaper, and as a set
        // action otherwise.
        if (isWallpaperActive(ChangerService.class.getName()))
            setLiveButton.setText(R.string.wxlive_update_live);
        else
            setLiveButton.setText(R.string.wxlive_set_live_wallpaper);

        setLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is saved only while the box is checked. Unchecking stores optedIn as
                // false but leaves the earlier action in Prefs.
                boolean optedIn = false;
                if (box.isChecked()) {
                    optedIn = true;
                    String selAction = actionList.get(actionSpinner.getSelectedItemPosition());
                    preference.putString("ACTCODJD5D22", selAction);
                }
                // getSelectedItemPosition returns -1 when the spinner has no adapter or no items,
                // which maps to null here.
                String selType = typeSpinner.getSelectedItemPosition() < 0 ? null
                        : wallpaperChoices.get(typeSpinner.getSelectedItemPosition());
                String selfreqn = frqncyList.get(frequencySpinner.getSelectedItemPosition());

                // Choices are saved before the active check, so they are stored whether or not the
                // chooser opens.
                // Before the server's list has come, or without it, the stored choice stays.
                if (selType != null)
                    preference.putString("TLIVSJSUIFC25", selType);
                preference.putBoolean("DCXZLICCVAKSJ2693", optedIn);
                preference.putString("FREQCTXJD2S5", selfreqn);

                Toast.makeText(WXLive.this, R.string.wxlive_changes_updated, Toast.LENGTH_SHORT).show();

                // Only the user can pick the service in the system chooser, so it is opened just
                // when ChangerService is not already active. Otherwise saving the preferences is
                // the whole update.
                if (!isWallpaperActive(ChangerService.class.getName())) {
                    Toast.makeText(WXLive.this, R.string.wxlive_choose, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    startActivity(intent);
                }

            }
        });

        // A "0" in either Main id turns ads off. Otherwise the banner fills its wrapper layout.
        if (!Main.adUnitId.equals("0") && !Main.adAppId.equals("0")) {
            LinearLayout adLayout = findViewById(R.id.wxlive_ad_view_wrap);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.a);
            adView.setAdUnitId(Main.adUnitId);

            LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            AdRequest mAdRequest = new AdRequest.Builder().build();
            adView.loadAd(mAdRequest);
            adLayout.addView(adView, adParams);
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on return from the chooser, so the label shows whether the
        // user actually set the wallpaper there.
        super.onResume();
        if (isWallpaperActive(ChangerService.class.getName()))
            setLiveButton.setText(R.string.wxlive_update_live);
        else
            setLiveButton.setText(R.string.wxlive_set_live_wallpaper);
    }
}
