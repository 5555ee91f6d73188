/*
 * Shows a list of light-strip devices for one type and lets the user set each device's order,
 * sending a command through Commands at once for each change. Unlike StringsFragment, it has no
 * command queue, handler or background thread. click_test and click_confirm each send a single
 * broadcast that carries the order number of the last device in the sorted list that has one.
 */
package com.galderio.bluetooth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.R;
import com.galderio.bluetooth.OnChasingClickListener;
import com.galderio.bluetooth.adapter.ChasingOldAdapter;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.Bytes2Hex;
import com.galderio.bluetooth.utils.Commands;
import com.galderio.bluetooth.utils.TopLayoutManager;

import java.util.Collections;
import java.util.List;

public class StringsFragment_old extends Fragment {
    private static final String ARG_DEVICE_TYPE_ID = "typeId";
    private static final String TAG = StringsFragment_old.class.getSimpleName();

    private int typeId;
    private List<DeviceModel> models;
    private ChasingOldAdapter adapter;
    private RecyclerView rv_stripes;

    private Context mContext;

    public StringsFragment_old() {
        // Required empty public constructor
    }

    public static StringsFragment_old newInstance(int typeId) {
        StringsFragment_old fragment = new StringsFragment_old();
        Bundle args = new Bundle();
        args.putInt(ARG_DEVICE_TYPE_ID, typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_chasing_old, container, false);
        // Get arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            // typeId stays 0 without arguments; it also becomes the type id for the broadcasts in
            // click_test and click_confirm.
            typeId = bundle.getInt(ARG_DEVICE_TYPE_ID);
        }

        mContext = getActivity();
        init(rootView);
        // initRecyclerView must run before init_listener, which registers on the adapter created
        // there.
        initRecyclerView();
        init_listener();

        return rootView;
    }

    private void init(View view) {
        rv_stripes = (RecyclerView) view.findViewById(R.id.rv_stripes);
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        // Clears the App's mesh handler; this fragment never sets one itself.
        App.getApp().setMeshHandler(null);
        super.onPause();
    }

    private void init_listener() {
        adapter.setOnChasingClickListener(new OnChasingClickListener() {
            @Override
            public boolean onLongClick(View view, int position) {
                // The device id toast appears only when the setting is enabled; returning false
                // leaves the press unconsumed.
                if (App.getApp().getSettings0("ENABLE_LONG_PREESS")) {
                    DeviceModel device = adapter.getItem(position);
                    ToastUtils.showLong(getString(R.string.hint_device_id, device.getDeviceSTId()));
                }
                return false;
            }

            @Override
            public void onDirectionClick(View view, int index) {
                int deviceId = models.get(index).getDeviceId();
                int groupId = models.get(index).getBatchId();
                int typeId = models.get(index).getTypeId();
                // The third byte follows the new state: 1 when the view becomes selected, 0 when
                // it is cleared.
                if (view.isSelected()) {
                    view.setSelected(false);
                    Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)5, (byte)0, (byte)0);
                } else {
                    view.setSelected(true);
                    Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)5, (byte)1, (byte)0);
                }
            }

            @Override
            public void onLocationClick(int index) {
                int deviceId = models.get(index).getDeviceId();
                int groupId = models.get(index).getBatchId();
                int typeId = models.get(index).getTypeId();
                Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)2, (byte)0, (byte)0);
            }

            // Group choices are ignored here; only order is stored and sent.
            @Override
            public void onGroupClick(String value, int position) {

            }

            @Override
            public void onOrderClick(String value, int index) {
                Log.e(TAG, "0.onOrderClick:index = " + index + ", value = " + value);
                byte mOrder;
                if (value.equals("--")) {
                    mOrder = 0;
                } else {
                    // "--" maps to 0. Any other value must parse as a byte, or Byte.parseByte
                    // throws.
                    mOrder = Byte.parseByte(value);
                }
                int deviceId = models.get(index).getDeviceId();
                int groupId = models.get(index).getBatchId();
                int typeId = models.get(index).getTypeId();
                models.get(index).setDeviceStringNumber(mOrder);

                // Command 3 carries the order with a zero group, or all zeros when the order is
                // cleared.
                if (mOrder == 0) {
                    Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)3, (byte)0, (byte)0);
                } else {
                    Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)3, mOrder, (byte)0);
                }

                // The order change can move the device between the ordered and unordered parts of
                // the list, so the list is re-sorted before redrawing.
                sort();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initRecyclerView() {
        if (900 == typeId) {
            models = App.getApp().getChasingDevices(true);
        } else {
            models = App.getApp().getNormalDevices(typeId, true);
        }
        sort();
        adapter = new ChasingOldAdapter(mContext, models);
        rv_stripes.setLayoutManager(new TopLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rv_stripes.setHasFixedSize(true);
        rv_stripes.setAdapter(adapter);
    }

    /**
     * Same rotation as in StringsFragment, but keyed on the string number. Example: orders [0, 1,
     * 2] become [1, 2, 0]. If all orders are 0, the list keeps its sorted order.
     */
    private void sort() {
        Collections.sort(models);
        int i = 0;
        while (i < models.size()) {
            if (models.get(i).getDeviceStringNumber() == 0) {
                i++;
            } else {
                break;
            }
        }
        if (i < models.size()) {
            while (i > 0) {
                DeviceModel model = models.get(0);
                models.remove(0);
                models.add(model);
                i--;
            }
        }
    }

    public void click_test() {
        if (models.size() == 0) {
            return;
        }

        // Scans from the end for the last nonzero order. Example: orders [1, 2, 0] give lastOrder
        // 2. If none is set, lastOrder stays 0 and the broadcast sends 0.
        int lastOrder = 0;
        for(int i=models.size(); i>0; i--) {
            if (models.get(i - 1).getDeviceStringNumber() != 0) {
                lastOrder = models.get(i - 1).getDeviceStringNumber();
                break;
            }
        }

        // Broadcast to device 0 and group 0 using this fragment's typeId; click_confirm differs
        // only in sending command 4.
        Commands.getInstance().setStripes(0, 0, typeId, (byte)1, intToByte(lastOrder), (byte)0);
    }

    public void click_confirm() {
        if (models.size() == 0) {
            return;
        }

        int lastOrder = 0;
        for(int i=models.size(); i>0; i--) {
            if (models.get(i - 1).getDeviceStringNumber() != 0) {
                lastOrder = models.get(i - 1).getDeviceStringNumber();
                break;
            }
        }

        Commands.getInstance().setStripes(0, 0, typeId, (byte)4, intToByte(lastOrder), (byte)0);
    }

    /**
     * Zero is returned directly. Others are written as hex, padded with a leading 0 to an even
     * length, so 5 becomes "05", and the first decoded byte is returned.
     */
    private byte intToByte(int number) {
        if (number == 0) {
            return 0;
        } else {
            String hexNumber = Integer.toHexString(number);
            if (hexNumber.length() % 2 != 0) {
                hexNumber = "0" + hexNumber;
            }
            byte[] b = Bytes2Hex.HexString2Bytes(hexNumber);
            return b[0];
        }
    }
}
