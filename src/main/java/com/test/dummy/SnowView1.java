/*
 * Simulates snow piling up row by row on the dot grid; a dot whose color differs from snow_color
 * holds a flake. On each animator tick, flakes move from each row into the row before it through a
 * lattice of TreeNode links, rows that are short of flakes are filled again at random, and the
 * grid is redrawn. Row 0 is the pile. Once it is full, or once it has gone several ticks without
 * receiving snow, it fades out over a few ticks and is then emptied. init_base sizes the per-row
 * node and status arrays, and onSurfaceTextureAvailable_base seeds the rows, links the nodes and
 * starts an endless integer animator whose value changes drive the ticks.
 */
package com.test.dummy;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.test.data.Dot;
import com.test.data.TreeNode;
import com.test.data.iDuty;
import com.test.utils.EffectTestUtils;
import com.test.widget.AbstractView;

import java.util.HashSet;
import java.util.TreeSet;

public class SnowView1 extends AbstractView {

    // color of a dot that holds no snow
    private static final int snow_color = -13751245;

    /**
     * Colors from the color listener; only the first entry is used, as the flake color.
     */
    private iDuty[] srcDuty;
    /**
     * One node array per dots_map row, sized in init_base and filled by init_TreeNode; each node
     * wraps the Dot that realDots returns for its grid position.
     */
    private TreeNode[][] trees;
    /**
     * Fade state per row; only row 0's state is ever reset or used for fading, while the other
     * rows' fullCnt only grows.
     */
    private fullStatus[] layerStatus;
    /**
     * Starts at -1 so that the animator's first value, 0, counts as a change and runs a tick.
     */
    private int animatedValue = -1;

    public SnowView1(Context context) {
        super(context);
    }

    public SnowView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = SnowView1.class.getSimpleName();
        // Only the row arrays are created here; the nodes themselves are built when the surface
        // becomes available.
        if (null != dots_map) {
            trees = new TreeNode[dots_map.length][];
            layerStatus = new fullStatus[dots_map.length];
            for (int i = 0; i < dots_map.length; i++) {
                trees[i] = new TreeNode[dots_map[i].length];
                layerStatus[i] = new fullStatus();
            }
        }
    }

    /**
     * Adds random values from rand(max) to a set until it holds number distinct values. The loop
     * ends only if rand(max) can produce at least that many distinct values, and a number of 0
     * gives an empty array.
     */
    private int[] createRandomPosition(int number, int max) {
        HashSet s = new HashSet();
        while (s.size() < number) {
            s.add(rand(max));
        }
        // Sorting ascending lets createSnow and addSnow match the positions against the row with a
        // single forward cursor k.
        TreeSet set = new TreeSet(s);
        Object[] array = set.toArray(new Integer[0]);

        int[] pos = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            pos[i] = (int) array[i];
        }
        return pos;
    }

    /**
     * Rows before the last four want snow while they are more than two flakes short of three
     * quarters of their length. A row of 12 targets 9, so refilling happens at 6 flakes or fewer
     * and stops at 7. The last four rows target half their length, and a row shorter than two dots
     * gets snow only while it is empty.
     */
    private boolean isNeedAddSnow(int layer) {
        boolean ret = true;
        if (layer < (trees.length - 4)) {
            int total = trees[layer].length * 3 / 4;
            int cnt = getSnowNumber(layer);

            if ((total - cnt) <= 2) {
                ret = false;
            }
        } else {
            if (trees[layer].length >= 2) {
                int total = trees[layer].length / 2;
                int cnt = getSnowNumber(layer);

                if ((total - cnt) <= 0) {
                    ret = false;
                }
            } else if (0 == getSnowNumber(layer)) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * A null link counts as empty, so a missing neighbour never gives or receives snow.
     */
    private boolean isSnow(TreeNode node) {
        if (null == node) {
            return false;
        }
        return node.getData().color != snow_color;
    }

    /**
     * A row index out of range reports full, as does a row with no dots.
     */
    private boolean isLayerFull(int layer) {
        if (layer >= 0 && layer < trees.length) {
            for (int i = 0; i < trees[layer].length; i++) {
                if (!isSnow(trees[layer][i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A row index out of range counts 0 flakes.
     */
    private int getSnowNumber(int layer) {
        int cnt = 0;
        if (layer >= 0 && layer < trees.length) {
            for (int i = 0; i < trees[layer].length; i++) {
                if (isSnow(trees[layer][i])) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    private void createSnow(int layer) {
        // Roughly half the row gets a flake, length/2 + rand(3) - 1, and at least one is always
        // chosen; for example, a row of 6 with rand(3) returning 1 gets 3.
        int snow_number = dots_map[layer].length / 2 + rand(3) - 1;
        int[] snow_pos = createRandomPosition(snow_number > 0 ? snow_number : 1, dots_map[layer].length);
        int k = 0;
        for (int i = 0; i < dots_map[layer].length; i++) {
            realDots.get(dots_map[layer][i]).color = snow_color;
            // Every dot is first cleared, then marked with the flake color when it matches the
            // next sorted position.
            if (k < snow_pos.length && snow_pos[k] == i) {
                realDots.get(dots_map[layer][i]).color = srcDuty[0].color;
                k++;
            }
        }
    }

    /**
     * Recolors the entire row rather than adding to it: every dot is reset to snow_color and a
     * fresh random subset gets the flake color, so the flakes already in the row are replaced. The
     * count is clamped at zero, and the extra logging traces only the last row.
     */
    private void addSnow(int layer) {
        int snow_number = dots_map[layer].length / 2 + rand(3) - 1;
        if (snow_number < 0) {
            snow_number = 0;
        }
        if (layer == dots_map.length - 1) {
            Log.e(TAG, "snow_number = " + snow_number);
        }
        int[] snow_pos = createRandomPosition(snow_number, dots_map[layer].length);
        if (layer == dots_map.length - 1) {
            Log.e(TAG, "snow_pos.length = " + snow_pos.length);
        }
        int k = 0;
        for (int i = 0; i < dots_map[layer].length; i++) {
            realDots.get(dots_map[layer][i]).color = snow_color;
            if (k < snow_pos.length && snow_pos[k] == i) {
                realDots.get(dots_map[layer][i]).color = srcDuty[0].color;
                if (layer == dots_map.length - 1) {
                    Log.e(TAG, "set color ");
                }
                k++;
            } else if (layer == dots_map.length - 1) {
                Log.e(TAG, "not set color ");
            }
        }
    }

    // 计算两层
    private int mergeTwoLayer(TreeNode[] thisLayer, boolean left) {
        // Moves snow one step: each empty node in thisLayer takes the flake of the one linked
        // next-row node that holds one, and that node is emptied. When both links hold flakes, the
        // pass with left true skips the node, and the pass with false picks one by rand(2). The
        // caller runs the true pass first, so single-candidate moves settle before the random
        // ones. Returns the number of moves.
        int ret = 0;
        for (TreeNode node : thisLayer) {
            if (isSnow(node)) {
                continue;
            }

            TreeNode next1 = node.getNext1();
            TreeNode next2 = node.getNext2();
            if (isSnow(next1) || isSnow(next2)) {
                if (isSnow(next1) && !isSnow(next2)) {
                    node.getData().color = next1.getData().color;
                    next1.getData().color = snow_color;
                } else if (!isSnow(next1) && isSnow(next2)) {
                    node.getData().color = next2.getData().color;
                    next2.getData().color = snow_color;
                } else {
                    if (left) {
                        continue;
                    } else {
                        if (0 == rand(2)) {
                            node.getData().color = next1.getData().color;
                            next1.getData().color = snow_color;
                        } else {
                            node.getData().color = next2.getData().color;
                            next2.getData().color = snow_color;
                        }
                    }
                }
                ret++;
            }
        }
        return ret;
    }

    /**
     * Builds nodes depth-first and returns an existing node when one is present, so neighbours
     * share children and the links form a lattice rather than a tree. Last-row nodes get no links.
     * On even rows next1 goes to nextLength-position and next2 to nextLength-position-1, and odd
     * rows swap the two. For example, with a next row of 5, position 2 on an even row links next1
     * to 3 and next2 to 2. Edge positions drop the link that would fall outside the row.
     */
    private TreeNode init_TreeNode(int layer, int position) {
        if (layer == dots_map.length) {
            trees[layer][position] = null;
            return null;
        } else {
            if (null != trees[layer][position]) {
                return trees[layer][position];
            }
            TreeNode node = new TreeNode(realDots.get(dots_map[layer][position]));
            trees[layer][position] = node;
            if (layer + 1 == dots_map.length) {
                return node;
            }

            if (layer % 2 == 0) { // 左飞层
                if (position == 0) {
                    node.setNext1(null);
                } else {
                    node.setNext1(init_TreeNode(layer + 1, dots_map[layer + 1].length - position));
                }

                if (position == dots_map[layer].length - 1) {
                    node.setNext2(null);
                } else {
                    node.setNext2(init_TreeNode(layer + 1, dots_map[layer + 1].length - position - 1));
                }
            } else { // 右飞层
                if (position == dots_map[layer].length - 1) {
                    node.setNext1(null);
                } else {
                    node.setNext1(init_TreeNode(layer + 1, dots_map[layer + 1].length - position - 1));
                }

                if (position == 0) {
                    node.setNext2(null);
                } else {
                    node.setNext2(init_TreeNode(layer + 1, dots_map[layer + 1].length - position));
                }
            }
            return node;
        }
    }

    /**
     * fullCnt grows by 2 on each tick in which the row receives no flake; alphaPercent, in tenths,
     * scales the alpha of row 0 while it fades.
     */
    class fullStatus {
        int fullCnt = 0;// 全部雪花集中后的周期计数器
        int alphaPercent = 10;// 0~10
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (null == valueAnimator) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (null != mOnColorChangeListener) {
                srcDuty = (iDuty[]) mOnColorChangeListener.getColors();
                // An empty color list leaves valueAnimator null, so nothing is animated or drawn.
                if (srcDuty.length > 0) {
                    // init Point, main dots_map
                    int index = 0;
                    // Each row is seeded, and every dot gets a running index in row-by-row order.
                    for (int i = 0; i < dots_map.length; i++) {
                        createSnow(i);
                        for (int j : dots_map[i]) {
                            realDots.get(j).index = index;
                            index++;
                        }
                    }

                    // init TreeNode
                    for (int i = 0; i < trees[0].length; i++) {
                        // Linking from each row-0 dot builds every node reachable below it through
                        // the shared-node recursion.
                        init_TreeNode(0, i);
                    }

                    // The animator serves only as a clock. It counts from 0 to Integer.MAX_VALUE
                    // over that many seconds, so at normal speed the value changes about once per
                    // 1000 ms and each change runs one tick.
                    valueAnimator = ValueAnimator.ofInt(Integer.MAX_VALUE);
                    valueAnimator.setDuration(Integer.MAX_VALUE * 1000L);

                    if (null != mOnSpeedChangeListener) {
                        int currentSpeed = mOnSpeedChangeListener.getSpeed();
                        // Speeds 0 to 4 give 1500, 1250, 1000, 750 or 500 ms per tick; any other
                        // value keeps 1000 ms.
                        switch (currentSpeed) {
                            case 0:
                                valueAnimator.setDuration(Integer.MAX_VALUE * 1500L);
                                break;
                            case 1:
                                valueAnimator.setDuration(Integer.MAX_VALUE * 1250L);
                                break;
                            case 2:
                                valueAnimator.setDuration(Integer.MAX_VALUE * 1000L);
                                break;
                            case 3:
                                valueAnimator.setDuration(Integer.MAX_VALUE * 750L);
                                break;
                            case 4:
                                valueAnimator.setDuration(Integer.MAX_VALUE * 500L);
                                break;
                        }
                    }

                    // Linear interpolation keeps the ticks evenly spaced.
                    valueAnimator.setInterpolator(new LinearInterpolator());

                    valueAnimator.addUpdateListener(
                            animation -> {
                                int position = (Integer) animation.getAnimatedValue();
                                // Work runs only when the integer value changes; updates in
                                // between draw nothing.
                                if (position != animatedValue) {
                                    animatedValue = position;
                                    Canvas canvas = lockCanvas();
                                    if (null != canvas) {
                                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                        // merge two layer
                                        for (int j = 0; j < trees.length - 1; j++) {
                                            if (0 == j) {
                                                // Row 0 fades once it is full, or once fullCnt
                                                // exceeds 6, which takes four ticks without incoming
                                                // flakes counted across the whole run. alphaPercent
                                                // drops by 2 per tick, skipping the merge meanwhile,
                                                // and on the fifth tick it reaches 0. The row is
                                                // then emptied, its counters are reset, and it
                                                // merges again.
                                                if (isLayerFull(j) || layerStatus[j].fullCnt > 6) {
                                                    if (layerStatus[j].alphaPercent > 0) {
                                                        layerStatus[j].alphaPercent -= 2;
                                                    }

                                                    if (layerStatus[j].alphaPercent <= 0) {
                                                        layerStatus[0].alphaPercent = 10;
                                                        layerStatus[0].fullCnt = 0;
                                                        for (int k = 0; k < trees[0].length; k++) {
                                                            trees[0][k].getData().color = snow_color;
                                                        }
                                                    } else {
                                                        continue;
                                                    }
                                                }
                                            }

                                            // fullCnt grows only when neither the unambiguous pass
                                            // nor the random pass moves a flake.
                                            int left_merge_num = mergeTwoLayer(trees[j], true);
                                            int right_merge_num = mergeTwoLayer(trees[j], false);

                                            if ((0 == left_merge_num) && (0 == right_merge_num)) {
                                                layerStatus[j].fullCnt += 2;
                                            }
                                        }

                                        // add new snow
                                        for (int i = 0; i < trees.length; i++) {
                                            Log.e(TAG, "line " + i + " snow number = " + getSnowNumber(i) + "/" + trees[i].length);
                                            if (isNeedAddSnow(i)) {
                                                Log.e(TAG, "line " + i + " need add new snow");
                                                addSnow(i);
                                            }
                                        }

                                        for (int i = 0; i < dots_map.length; i++) {
                                            for (int j = 0; j < dots_map[i].length; j++) {
                                                Dot dot = realDots.get(dots_map[i][j]);
                                                if (0 == dot.radius1) {
                                                    continue;
                                                }
                                                borderPaint.setStrokeWidth(dot.width);

                                                int cur_alpha = 0;
                                                // Brightness scales the alpha by level/4 only for
                                                // dots holding a flake; empty dots keep their own
                                                // alpha.
                                                if (null != mOnBrightnessChangeListener
                                                        && dot.color != snow_color) {
                                                    cur_alpha = (Color.alpha(dot.color) * mOnBrightnessChangeListener.getBrightness()) / 4;
                                                } else {
                                                    cur_alpha = Color.alpha(dot.color);
                                                }

                                                // While row 0 fades, its alpha is multiplied by
                                                // alphaPercent/10; for example, alpha 200 at 6 gives
                                                // 120.
                                                if ((0 == i)
                                                        && (layerStatus[i].alphaPercent > 0)
                                                        && (isLayerFull(i) || (layerStatus[i].fullCnt > 6)))
                                                {
                                                    cur_alpha = cur_alpha * layerStatus[i].alphaPercent / 10;
                                                    mCirclePaint.setColor(EffectTestUtils.NewColor(dot.color, cur_alpha));
                                                } else {
                                                    mCirclePaint.setColor(EffectTestUtils.NewColor(dot.color, cur_alpha));
                                                }

                                                // The ring is drawn at radius2 with the border
                                                // paint, then the fill at radius1 is drawn over it.
                                                canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                                                canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);
                                            }
                                        }
                                    }
                                    unlockCanvasAndPost(canvas);
                                }
                            });

                    // Repeating without end keeps the clock, and with it the snowfall, running.
                    valueAnimator.setRepeatMode(ValueAnimator.RESTART);
                    valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    valueAnimator.start();
                }
            }
        }
    }
}
