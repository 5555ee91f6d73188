/*
 * Shows three buttons, each of which opens ConfigsActivity with a config index and the
 * "mapFileName" extra taken from the starting intent. The activity is the click listener for those
 * buttons, and onClick maps them to indexes 0, 1 and 3; it ignores any other view id. The
 * toolbar's home button finishes the activity.
 */
package com.galderio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.galderio.BaseActivity;
import com.galderio.R;

/**
 * Offers the light layout configs 0, 1 and 3 and opens ConfigsActivity for the chosen one, passing
 * on the "mapFileName" extra of the schema screen.
 */
public class ConfigsPreActivity extends BaseActivity {
    private static final String TAG = ConfigsPreActivity.class.getSimpleName();
    private String mapFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_configs_pre);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.wifi_tab_configs);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // This is null when the starting intent has no such extra, and it is then passed on to
        // ConfigsActivity as null.
        mapFileName = getIntent().getStringExtra("mapFileName");
        findViewById(R.id.bt_config1).setOnClickListener(this);
        findViewById(R.id.bt_config2).setOnClickListener(this);
        findViewById(R.id.bt_config3).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() ends the activity, and the event still goes on to the superclass handler,
            // whose return value is passed back.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int index;
        switch (v.getId()) {
            case R.id.bt_config1:
                index = 0;
                break;
            case R.id.bt_config2:
                index = 1;
                break;
            case R.id.bt_config3:
                // The third button maps to index 3, not 2, and ConfigsActivity receives this value
                // as it is.
                index = 3;
                break;
            default:
                return;
        }
        Intent intent = new Intent(this, ConfigsActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("mapFileName", mapFileName);
        startActivity(intent);
    }
}
