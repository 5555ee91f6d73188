/*
 * Shows a menu of six help rows. onCreate makes the activity the click listener of every row in
 * ROWS, and onClick finds the clicked view's position in ROWS to choose the page index. The
 * toolbar's up arrow closes the screen.
 */
package com.galderio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.galderio.BaseActivity;
import com.galderio.R;

/**
 * Lists the help pages; each row opens HelpActivity with its index, 1 to 6.
 */
public class HelpPreActivity extends BaseActivity {
    private static final String TAG = HelpPreActivity.class.getSimpleName();
    /**
     * The order of this array sets each row's index: rl_help3 is at position 2 and opens page 3.
     */
    private static final int[] ROWS = {R.id.rl_help1, R.id.rl_help2, R.id.rl_help3,
            R.id.rl_help4, R.id.rl_help5, R.id.rl_help6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_help_pre);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_help);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        for (int id : ROWS) {
            // Passing this compiles only because BaseActivity supplies View.OnClickListener, so
            // all six rows share the onClick below.
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ROWS.length; i++) {
            if (v.getId() == ROWS[i]) {
                Intent intent = new Intent(this, HelpActivity.class);
                // i + 1 turns the zero-based array position into the 1-to-6 index; rl_help2 is
                // found at i = 1 and sends 2.
                intent.putExtra("index", i + 1);
                startActivity(intent);
                // Only the first matching row starts an activity.
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home. The item is still passed to the superclass
        // after finish.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
