package com.galderio.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.AppHost;
import com.galderio.R;

import org.robolectric.RuntimeEnvironment;

/** What a user does on the Bluetooth screens' own widgets: pick from a dropdown, tap a list row. */
public final class BleUi {

    private BleUi() {
    }

    /** Opens the dropdown and taps the row at position in its popup list. */
    public static void pick(View dropdown, int position) {
        dropdown.performClick();
        AppHost.idle(50);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(popup.getContentView().findViewById(R.id.rv_config), position).performClick();
        AppHost.idle(50);
    }

    /** The laid-out row at position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.waitFor("row " + position, 2000, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
