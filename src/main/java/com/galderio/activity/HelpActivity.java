/*
 * Shows one of several help images, chosen by the intent extra index, in a zoomable
 * SubsamplingScaleImageView with a matching toolbar title. Indexes 1 to 5 also bump a per-image
 * view counter kept through SPUtils. Index 6 shows its image without counting. Any other value
 * gets the general help title and no image. The starting zoom comes from calDisplayScale, which
 * relates the screen width to 1080 pixels.
 */
package com.galderio.activity;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.SPUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.galderio.BaseActivity;
import com.galderio.R;

import java.math.BigDecimal;

public class HelpActivity extends BaseActivity {
    private static final String TAG = HelpActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_help);
        init();
    }

    private void init() {
        // Falls back to 1 when there is no intent or it lacks the extra.
        int index = 1;
        if (getIntent() != null)
            index = getIntent().getIntExtra("index", 1);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Any value outside 1 to 6 uses the general help title.
        switch (index) {
            case 1:
                toolbar.setTitle(R.string.tab_help1);
                break;
            case 2:
                toolbar.setTitle(R.string.tab_help2);
                break;
            case 3:
                toolbar.setTitle(R.string.tab_help3);
                break;
            case 4:
                toolbar.setTitle(R.string.tab_help4);
                break;
            case 5:
                toolbar.setTitle(R.string.tab_help5);
                break;
            case 6:
                toolbar.setTitle(R.string.tab_help6);
                break;

            default:
                toolbar.setTitle(R.string.tab_help);
                break;
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SubsamplingScaleImageView imageView = findViewById(R.id.imageView);
        SPUtils spUtils = SPUtils.getInstance();
        switch (index) {
            case 1: {
                // Read, increment, write: the counter starts at 0 and the pre-increment stores the
                // new total, so the third visit stores 3. Cases 2 to 5 repeat this with their own
                // keys.
                int ico = spUtils.getInt("NewC9Help", 0x00);
                // The initial state shows the image at the computed scale with centre point (0, 0)
                // and orientation 0.
                imageView.setImage(ImageSource.resource(R.mipmap.help_la3), new ImageViewState(calDisplayScale(), new PointF(0, 0), 0));
                spUtils.put("NewC9Help", ++ico);
            }
            break;
            case 2: {
                int ico = spUtils.getInt("NewRopeHelp", 0x00);
                imageView.setImage(ImageSource.resource(R.mipmap.help_la7), new ImageViewState(calDisplayScale(), new PointF(0, 0), 0));
                spUtils.put("NewRopeHelp", ++ico);
            }
            break;
            case 3: {
                int ico = spUtils.getInt("OldC9Help", 0x00);
                imageView.setImage(ImageSource.resource(R.mipmap.help_la3_2018), new ImageViewState(calDisplayScale(), new PointF(0, 0), 0));
                spUtils.put("OldC9Help", ++ico);
            }
            break;
            case 4: {
                int ico = spUtils.getInt("OldRopeHelp", 0x00);
                imageView.setImage(ImageSource.resource(R.mipmap.help_la7_2018), new ImageViewState(calDisplayScale(), new PointF(0, 0), 0));
                spUtils.put("OldRopeHelp", ++ico);
            }
            break;
            case 5: {
                int ico = spUtils.getInt("CustomHelp", 0x00);
                imageView.setImage(ImageSource.resource(R.mipmap.custom_group_help), new ImageViewState(calDisplayScale(), new PointF(0, 0), 0));
                spUtils.put("CustomHelp", ++ico);
            }
            break;
            // The privacy image is the only one shown without updating a counter.
            case 6:
                imageView.setImage(ImageSource.resource(R.mipmap.privacy_policy), new ImageViewState(calDisplayScale(), new PointF(0, 0), 0));
                break;
        }

        // Type 3 is the library's custom scale type, which makes setMinScale the lower zoom bound,
        // here scale 1.0.
        imageView.setMinimumScaleType(3);
        imageView.setMinScale(1.0f);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Screen width relative to a 1080px-wide reference, rounded to two decimals
    private float calDisplayScale() {
        double value;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A 720-pixel-wide screen gives 0.666… and a 1440-pixel screen gives 1.333….
        value = (double) displayMetrics.widthPixels / (double) 1080;
        // Two-place rounding turns those into 0.67 and 1.33. Because the BigDecimal is built from
        // the exact binary double, the half-down tie rule almost never applies.
        BigDecimal bigDecimal = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_DOWN);
        return bigDecimal.floatValue();
    }

}
