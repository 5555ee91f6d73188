/*
 * Shows a two-page chooser whose tab titles depend on typeId and whose starting page depends on
 * batchId, each page being a fragment created for that typeId. The test and confirm buttons are
 * forwarded to whichever page fragment is showing, and the question icon opens HelpActivity with
 * an index picked from the page and typeId. A hint line under the pager is shown or hidden per
 * page from a stored counter, but only when the ENABLE_HIDE_GUIDE setting is on. onCreate runs
 * view lookup, then page setup, then listeners, so batchId and typeId are read before the tabs are
 * built.
 */
package com.galderio.bluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.activity.HelpActivity;
import com.galderio.adapter.FragmentAdapter;
import com.galderio.bluetooth.fragment.StringsFragment;
import com.galderio.bluetooth.fragment.StringsFragment_old;

import java.util.ArrayList;
import java.util.List;

public class BLEChasingActivity extends BaseActivity {


    private TabLayout tabs;
    private ViewPager viewpager;
    private Button bt_test;
    private Button bt_confirm;
    private ImageView iv_question;
    /**
     * Page fragments in pager order; onClick casts index 0 to StringsFragment and index 1 to
     * StringsFragment_old, so this order must stay in step with the titles list.
     */
    private List<Fragment> fragments;
    private int batchId;
    private int typeId;
    private TextView tv_blank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_chasing);
        init_view();
        init();
        init_listener();
    }


    private void init_view() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        Intent intent = getIntent();
        // When no batchId extra is passed the value is 48, which is not below 48, so the first
        // page is the starting page.
        batchId = intent.getIntExtra("batchId", 48);
        typeId = intent.getIntExtra("typeId", 0);

        toolbar.setTitle(R.string.chasing);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        iv_question = findViewById(R.id.iv_question);
        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.viewpager);
        tv_blank = findViewById(R.id.tv_blank);
        bt_test = findViewById(R.id.bt_test);
        bt_confirm = findViewById(R.id.bt_confirm);
    }

    private void init() {
        List<String> titles = new ArrayList<>();
        int tabIndex;
        // Example: batchId 47 starts on page 1 (the second title), while batchId 48 or higher
        // starts on page 0.
        if (batchId < 48) {
            tabIndex = 1;
        } else {
            tabIndex = 0;
        }
        // typeId 900 selects the first title pair; the same test also picks the hint counter keys
        // and the help index further down.
        if (900 == typeId) {
            titles.add("2019 Lights Show");
            titles.add("2018 Lights Show");
        } else {
            titles.add("2019 Bar Show");
            titles.add("2018 Bar Show");
        }

        for (int i = 0; i < titles.size(); i++) {
            // Only the tab whose index equals tabIndex is added as selected.
            tabs.addTab(tabs.newTab().setText(titles.get(i)), i == tabIndex);
        }

        fragments = new ArrayList<>();
        fragments.add(StringsFragment.newInstance(typeId));
        fragments.add(StringsFragment_old.newInstance(typeId));

        // The adapter takes the titles list so it can supply the page titles when the tabs are
        // linked to the pager below.
        viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments, titles));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-evaluates the hint visibility each time the user lands on another page,
                // because each page has its own counter.
                setTv_blank(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabs.setupWithViewPager(viewpager);
        // Set after linking the tabs so the tab strip follows the pager to the starting page.
        viewpager.setCurrentItem(tabIndex);

        SpannableString text = new SpannableString(getResources().getString(R.string.hint_custom));
        // Replaces the characters at indices 72 and 73 of the hint string with the question icon;
        // hint_custom must be at least 74 characters long or setSpan throws.
        text.setSpan(new ImageSpan(this, R.mipmap.question, ImageSpan.ALIGN_BASELINE), 72, 74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_blank.setText(text);
        // Called directly so the starting page gets its hint visibility even if no page-selected
        // event fires for it.
        setTv_blank(tabIndex);
    }

    private void setTv_blank(int position) {
        // With the setting off nothing here runs, so the hint keeps the visibility it has in the
        // layout.
        boolean isHide = App.getApp().getSettings0("ENABLE_HIDE_GUIDE");
        if (isHide) {
            SPUtils spUtils = SPUtils.getInstance();
            int count = 0;
            if (0 == position) {
                if (900 == typeId) {
                    count = spUtils.getInt("NewC9Help", 0);
                } else {
                    count = spUtils.getInt("NewRopeHelp", 0);
                }
            } else {
                if (900 == typeId) {
                    count = spUtils.getInt("OldC9Help", 0);
                } else {
                    count = spUtils.getInt("OldRopeHelp", 0);
                }
            }

            // Example: a stored count of 35 shows the hint, while 36 or more hides it; a missing
            // key reads as 0 and shows it.
            if (count < 36) {
                tv_blank.setVisibility(View.VISIBLE);
            } else {
                tv_blank.setVisibility(View.GONE);
            }
        }
    }


    private void init_listener() {
        // The activity itself is the click listener for all three views, so every click arrives in
        // onClick.
        iv_question.setOnClickListener(this);
        bt_test.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeProgress() {
        hideProgress();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_question:
                break;
            // Only the fragment of the visible page gets the call; the two ifs cannot both match
            // because the pager has one current item.
            case R.id.bt_test:
                if (0 == viewpager.getCurrentItem()) {
                    ((StringsFragment) fragments.get(0)).click_test();
                }
                if (1 == viewpager.getCurrentItem()) {
                    ((StringsFragment_old) fragments.get(1)).click_test();
                }

                break;
            case R.id.bt_confirm:
                if (0 == viewpager.getCurrentItem()) {
                    ((StringsFragment) fragments.get(0)).click_confirm();
                }
                if (1 == viewpager.getCurrentItem()) {
                    ((StringsFragment_old) fragments.get(1)).click_confirm();
                }
                break;
        }
        // Help index mapping: page 0 with typeId 900 gives 1, page 0 otherwise 2, page 1 with
        // typeId 900 gives 3, page 1 otherwise 4.
        if (view.getId() == R.id.iv_question) {
            Intent intent = new Intent(this, HelpActivity.class);
            if (0 == viewpager.getCurrentItem()) {
                if (900 == typeId) {
                    intent.putExtra("index", 1);
                } else {
                    intent.putExtra("index", 2);
                }
            } else {
                if (900 == typeId) {
                    intent.putExtra("index", 3);
                } else {
                    intent.putExtra("index", 4);
                }
            }
            startActivity(intent);
        }
    }

    @Override
    protected boolean isBluetoothControlWindow() {
        return true;
    }
}
