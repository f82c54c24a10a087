/*
 * Runs the settings screen. It applies the vertexio font to its labels and lets the user pick
 * American or European temperature units. Each pick is written both to GlobalUtils in memory and
 * to PreferencesManager. Share and rate rows delegate to SettingsUtils. The highlighting of the
 * active unit is redrawn by switchTemperaturePlaneBackground after every change.
 */
package com.cat.weather.smart.forecast.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cat.weather.smart.forecast.R;
import com.cat.weather.smart.forecast.utils.PreferencesManager;
import com.cat.weather.smart.forecast.utils.SettingsUtils;
import com.weather.catforecast.GlobalUtils;

public class SettingsActivity extends Activity implements View.OnClickListener {

    private TextView americanTemperatureFormat;
    private TextView celciumTemperatureFormat;
    private Typeface vertexio;
    private ToggleButton notificationToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        vertexio =  Typeface.createFromAsset(getAssets(), "vertexio.otf");
        findViewById(R.id.backIcon).setOnClickListener(this);

        notificationToggle = (ToggleButton)findViewById(R.id.toggleButton);
        // Sets height to 0.745 of the layout width, e.g. width 100 px gives height 74;
        // requestLayout applies it.
        notificationToggle.getLayoutParams().height = (int)(notificationToggle.getLayoutParams().width * 0.745f);
        notificationToggle.requestLayout();
        // Runs after vertexio is loaded because it applies that font to every label.
        setupSettingsMenu();
    }

    private void setupSettingsMenu(){
        TextView settingsTitle = (TextView)findViewById(R.id.setingsTitle);
        americanTemperatureFormat = (TextView)findViewById(R.id.americanTemperatureFormat);
        celciumTemperatureFormat = (TextView)findViewById(R.id.celciumTemperatureFormat);
        celciumTemperatureFormat.setOnClickListener(this);
        americanTemperatureFormat.setOnClickListener(this);

        TextView notifyLabel = (TextView)findViewById(R.id.notifyLabel);
        TextView shareLabel = (TextView)findViewById(R.id.shareLabel);
        TextView rateLabel = (TextView)findViewById(R.id.rateLabel);

        settingsTitle.setTypeface(vertexio);
        americanTemperatureFormat.setTypeface(vertexio);
        celciumTemperatureFormat.setTypeface(vertexio);
        notifyLabel.setTypeface(vertexio);
        shareLabel.setTypeface(vertexio);
        rateLabel.setTypeface(vertexio);

        switchTemperaturePlaneBackground();

        findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.ShareApp(SettingsActivity.this);
            }
        });

        findViewById(R.id.rateLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.RateApp(SettingsActivity.this);
            }
        });

    }

    /**
     * Exactly one unit row gets the active background, chosen by GlobalUtils.IsAmericanUnits().
     */
    private void switchTemperaturePlaneBackground(){
        if(GlobalUtils.IsAmericanUnits()){
            celciumTemperatureFormat.setBackgroundResource(R.drawable.swith_passive);
            americanTemperatureFormat.setBackgroundResource(R.drawable.active_plane_set);
        }else{
            celciumTemperatureFormat.setBackgroundResource(R.drawable.active_plane_set);
            americanTemperatureFormat.setBackgroundResource(R.drawable.swith_passive);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the back icon and the two unit rows; any other id is ignored.
        switch (v.getId()){
            case R.id.backIcon:
            {
                onBackPressed();
                break;
            }
            case R.id.americanTemperatureFormat:{
                // Updates the in-memory units and the saved preference before redrawing the
                // highlight.
                GlobalUtils.SetUnits(GlobalUtils.AMERICAN_UNITS);
                PreferencesManager.SaveGlobalTemperatureUnits(GlobalUtils.AMERICAN_UNITS, this);
                switchTemperaturePlaneBackground();
                break;
            }
            case R.id.celciumTemperatureFormat:{
                GlobalUtils.SetUnits(GlobalUtils.EUROPEAN_UNITS);
                PreferencesManager.SaveGlobalTemperatureUnits(GlobalUtils.EUROPEAN_UNITS, this);
                switchTemperaturePlaneBackground();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_settings, R.anim.close_settings);
    }
}
