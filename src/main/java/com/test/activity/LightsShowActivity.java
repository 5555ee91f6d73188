/*
 * Shows one of twenty lighting effect views at a time inside a full-size container, with back and
 * forward buttons that step an index from 0 to 19. onCreate binds the widgets, wires both buttons,
 * sets the starting index to 4 and draws it. switch_view turns the index into a fresh effect view,
 * sets the label and hands the view to EffectTestUtils for setup. Button visibility follows the
 * index, so the back button hides at 0 and the forward button hides at 19.
 */
package com.test.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galderio.App;
import com.galderio.R;
import com.test.utils.EffectTestUtils;
import com.test.widget.AlternateView;
import com.test.widget.CarnivalView;
import com.test.widget.ColorRandView;
import com.test.widget.DiagonalView;
import com.test.widget.FadeView;
import com.test.widget.FireworksView;
import com.test.widget.GlowView;
import com.test.widget.HorizontalView;
import com.test.widget.InsteadView;
import com.test.widget.RainbowView;
import com.test.widget.SnakeView;
import com.test.widget.SnowView;
import com.test.widget.SparkleView;
import com.test.widget.SteadyView;
import com.test.widget.SunsetView;
import com.test.widget.TwinkleView;
import com.test.widget.UpDwnView;
import com.test.widget.VertigoView;
import com.test.widget.VintageView;
import com.test.widget.WavesView;

/**
 * One activity holds the index, the label and the container, and only one effect view is attached
 * at any time.
 */
public class LightsShowActivity extends AppCompatActivity {

	private static final String TAG = LightsShowActivity.class.getSimpleName();

	private RelativeLayout rl_layout;
	private TextView        tv_name;

	private Button bt_last;
	private Button bt_next;
	/**
	 * Index of the effect on screen, kept within 0..19 by the button handlers. It picks the switch
	 * case, and for 0..18 it also picks the row of App.defaultTreeInfo301 that gives the label.
	 */
	private int    currentSel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e(TAG, "onCreate");

		// The layout must be inflated before the findViewById calls below, or they find nothing.
		setContentView(R.layout.activity_textureview);

		rl_layout = findViewById(R.id.rl_layout);
		tv_name = findViewById(R.id.tv_name);
		bt_last = findViewById(R.id.bt_last);
		bt_next = findViewById(R.id.bt_next);

		// Only steps back while above 0. Any step back leaves a later effect, so the forward
		// button is shown again. Going from 1 to 0 hides this button.
		bt_last.setOnClickListener(v -> {
			if (currentSel > 0) {
				currentSel--;
				switch_view();
				bt_next.setVisibility(View.VISIBLE);
				if (currentSel == 0)
					bt_last.setVisibility(View.INVISIBLE);
			}
		});

		// Mirrors the back handler, with 19 as the top index because case 19 is the last effect.
		// Going from 18 to 19 hides this button.
		bt_next.setOnClickListener(v -> {
			if (currentSel < 19) {
				currentSel++;
				switch_view();
				bt_last.setVisibility(View.VISIBLE);
				if (currentSel == 19)
					bt_next.setVisibility(View.INVISIBLE);
			}
		});

		// setDefaultSel changes button visibility, so it must run after the buttons are bound.
		// Index 4 is the snow case and is neither end, so both buttons stay visible. setDefaultSel
		// only sets state, and switch_view then draws the view.
		setDefaultSel(4);
		switch_view();
	}

	/**
	 * Sets the index and resets both buttons from scratch, so earlier hidden states don't carry
	 * over. It does not redraw; the caller must call switch_view.
	 */
	private void setDefaultSel(int defaultSel) {
		currentSel = defaultSel;
		// 开启一些按钮
		bt_last.setVisibility(View.VISIBLE);
		bt_next.setVisibility(View.VISIBLE);
		if(currentSel == 0)
			bt_last.setVisibility(View.INVISIBLE);
		if(currentSel == 19)
			bt_next.setVisibility(View.INVISIBLE);

	}

	private void switch_view() {
		// Each new effect view fills the whole container in both directions.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// the last effect (Instead) has no theme entry and sets its own name
		if (currentSel < 19) tv_name.setText(App.defaultTreeInfo301[currentSel].getThemeName());
		// Each case clears the container before adding its new view, so the previous effect is
		// dropped and only one is ever attached. Each case then passes the new view to its
		// matching EffectTestUtils initializer. An index above 19 goes to default and leaves the
		// container and label as they were.
		switch (currentSel) {
		case 0: {
			rl_layout.removeAllViews();
			SteadyView textureview = new SteadyView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_steady_view(textureview); //静态
			break;
		}
		case 1: {
			rl_layout.removeAllViews();
			SparkleView textureview = new SparkleView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_sparkle_view(textureview);//闪亮
			break;
		}
		case 2: {
			rl_layout.removeAllViews();
			RainbowView textureview = new RainbowView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_rainbow_view(textureview); //彩虹
			break;
		}
		case 3: {
			rl_layout.removeAllViews();
			FadeView textureview = new FadeView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_fade_view(textureview);//淡入、淡出
			break;
		}
		case 4: {
			rl_layout.removeAllViews();
			SnowView textureview = new SnowView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_snow_view(textureview);//雪
			break;
		}
		case 5: {
			rl_layout.removeAllViews();
			SnakeView textureview = new SnakeView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_snake_view(textureview);
			break;
		}
		case 6: {
			rl_layout.removeAllViews();
			TwinkleView textureview = new TwinkleView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_twinkle_view(textureview); //闪耀
			break;
		}
		case 7: {
			rl_layout.removeAllViews();
			FireworksView textureview = new FireworksView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_fireworks_view(textureview); //烟花
			break;
		}
		case 8: {
			rl_layout.removeAllViews();
			VertigoView textureview = new VertigoView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_vertigo_view(textureview); //眩晕
			break;
		}
		case 9: {
			rl_layout.removeAllViews();
			HorizontalView textureview = new HorizontalView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_horizontal_view(textureview); //横向
			break;
		}
		case 10: {
			rl_layout.removeAllViews();
			WavesView textureview = new WavesView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_waves_view(textureview); //海浪
			break;
		}
		case 11: {
			rl_layout.removeAllViews();
			UpDwnView textureview = new UpDwnView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_upDwn_view(textureview); //上下
			break;
		}
		case 12: {
			rl_layout.removeAllViews();
			DiagonalView textureview = new DiagonalView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_diagonal_view(textureview); //对角线
			break;
		}
		case 13: {
			rl_layout.removeAllViews();
			SunsetView textureview = new SunsetView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_sunset_view(textureview); //日落
			break;
		}
		case 14: {
			rl_layout.removeAllViews();
			VintageView textureview = new VintageView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_vintage_view(textureview); //怀旧
			break;
		}
		case 15: {
			rl_layout.removeAllViews();
			GlowView textureview = new GlowView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_glow_view(textureview);
			break;
		}
		case 16: {
			rl_layout.removeAllViews();
			ColorRandView textureview = new ColorRandView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_color_rand_view(textureview); //随机取色
			break;
		}
		case 17: {
			rl_layout.removeAllViews();
			CarnivalView textureview = new CarnivalView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_carnival_view(textureview); //狂欢
			break;
		}
		case 18: {
			rl_layout.removeAllViews();
			AlternateView textureview = new AlternateView(this);
			rl_layout.addView(textureview, params);
			EffectTestUtils.init_alternate_view(textureview); //交替
			break;
		}
		case 19: {
			rl_layout.removeAllViews();
			InsteadView textureview = new InsteadView(this);
			rl_layout.addView(textureview, params);
			tv_name.setText("Instead");
			EffectTestUtils.init_instead_view(textureview);
			break;
		}
		default:
			break;
		}
	}
}
