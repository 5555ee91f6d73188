/*
 * Callbacks from a row whose order, group, location and direction controls and long press report
 * the parent row's position.
 */
package com.galderio.bluetooth;

import android.view.View;

public interface OnChasingClickListener {

    void onOrderClick(String orderStr, int parentPosition);

    void onGroupClick(String groupStr, int parentPosition);

    void onLocationClick(int parentPosition);

    boolean onLongClick(View view, int position);

    void onDirectionClick(View view, int parentPositon);
}
