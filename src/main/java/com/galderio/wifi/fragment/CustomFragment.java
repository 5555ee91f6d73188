/*
 * Shows the schemas stored for the current device as a grid, and lets the user open one for
 * editing, add a dynamic or static one, or delete one after confirming. onResume chooses between
 * the grid and an empty layout by whether the device's map file exists, and only then starts
 * loadData. loadData's background thread reads the .scm names from the schema directory and hands
 * SchemaDatas objects to the host activity, and addData is where a list comes back into the
 * adapter. Editors are started with request code 3346, and onActivityResult, like deleting the
 * last schema, returns the activity to its backed-up mode.
 */
package com.galderio.wifi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.R;
import com.galderio.utils.BitmapUtil;
import com.galderio.wifi.activity.SchemaDynamicActivity;
import com.galderio.wifi.activity.SchemaStaticActivity;
import com.galderio.wifi.activity.treeMainActivity;
import com.galderio.wifi.adapter.SchemaListAdapter;
import com.galderio.wifi.data.SchemaDatas;
import com.galderio.wifi.utils.GloveBox;
import com.galderio.wifi.utils.SchemaManager;
import com.galderio.wifi.utils.UDPReq;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomFragment extends Fragment implements View.OnClickListener {

    /**
     * Names of the .scm files found by the last loadData run, without extension; it is written on
     * the background thread.
     */
    private List<String> scemaNames;
    private GridView gv_scmlist;
    private RelativeLayout rl_empty;
    private SchemaListAdapter scmListAdapter;
    /**
     * Set true in onResume and false in onPause, and overwritten by setUserVisibleHint,
     * onHiddenChanged and setVisibleToUser; it is read only through isVisibleToUser().
     */
    private boolean isVisibleToUser = false;
    /**
     * The host activity, captured in onCreateView; the click and delete listeners build intents,
     * dialogs and file paths from it.
     */
    private Context mContext;
    private ImageButton btn_camera;

    private static final String TAG = CustomFragment.class.getSimpleName();

    /**
     * Delete mode is the adapter's own flag; before onCreateView creates the adapter, this reports
     * false.
     */
    public boolean isShowDelete(){
        if (scmListAdapter!=null)
            return scmListAdapter.isShowDelete();
        return false;
    }

    /**
     * The delete-icon listener calls this first, so the grid leaves delete mode before the
     * confirmation dialog appears.
     */
    public void cancleDelete(){
        if (isShowDelete())
            scmListAdapter.setIsShowDelete(false);
    }

    /**
     * Returns a new instance of this fragment with the given text argument.
     */
    private static final String ARG_SHOW_TEXT = "text";

    /**
     * Stores the text under ARG_SHOW_TEXT in the arguments; nothing in this class reads it back.
     */
    public static CustomFragment newInstance(String text) {
        CustomFragment fragment = new CustomFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coustom_tree, container, false);
        mContext = getActivity();
        gv_scmlist =  rootView.findViewById(R.id.gv_scmlist);
        rl_empty =  rootView.findViewById(R.id.rl_empty);
        btn_camera =  rootView.findViewById(R.id.btn_camera);
        scmListAdapter = new SchemaListAdapter(getActivity());
        // The listeners include one set on the adapter itself, so init_listener must run after the
        // adapter is created.
        init_listener();
        gv_scmlist.setAdapter(scmListAdapter);

        return rootView;
    }

    private void init_listener(){
        gv_scmlist.setOnItemLongClickListener((parent, view, position, id) -> {
            // Positions below getCount0() are schema cells and the cell past them is the add cell,
            // where a long press is not consumed.
            if(position < scmListAdapter.getCount0()){
                boolean flag = isShowDelete();
                // A long press toggles delete mode for the whole grid; returning true stops a
                // click from following it.
                scmListAdapter.setIsShowDelete(!flag);

                return true;

            }else{
                return false;
            }
        });
        gv_scmlist.setOnItemClickListener((parent, view, position, id) -> {
            if(position < scmListAdapter.getCount0()){ // editor
                // While delete mode is on, taps on schema cells do nothing; a second long press
                // leaves the mode.
                if(isShowDelete()) // cancel
                    return;
                // jump to editActivity
                SchemaDatas mSchemaDatas = (SchemaDatas) scmListAdapter.getItem(position);
                SchemaManager scmManager = mSchemaDatas.getScmManager();
                // Dynamic schemas open in SchemaDynamicActivity with no group, and static ones
                // open in SchemaStaticActivity with their group number.
                if(!scmManager.isStaticScenes()) // dynamic
                {
                    Intent intent = new Intent(mContext, SchemaDynamicActivity.class);
                    intent.putExtra("OPEN_MODE","EDIT");
                    startActivityForResult(intent, 3346);
                }
                else
                {// static
                    Intent intent = new Intent(mContext, SchemaStaticActivity.class);
                    intent.putExtra("OPEN_MODE","EDIT");
                    intent.putExtra("GROUP", scmManager.getGroup());
                    startActivityForResult(intent, 3346);
                }
            }else{ // add
                // With ENABLE_ADD_DYNAMIC_SCHEMA on, the user picks the schema type from a list;
                // otherwise only static schemas can be added.
                if(App.getApp().getSettings0("ENABLE_ADD_DYNAMIC_SCHEMA")) {
                    scmListAdapter.setIsShowDelete(false);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder
                            .setTitle(R.string.custom_hint_title)
                            .setIcon(android.R.drawable.ic_menu_info_details)
                            .setItems(scmListAdapter.getSelectListString(), (dialog, which) -> {
                                // getSelectedIndex maps the tapped row to a type: 0 starts a
                                // dynamic editor, 1 starts a static one with the lowest free
                                // group, and any other value does nothing.
                                switch (scmListAdapter.getSelectedIndex(which)) {
                                    case 0: {
                                        Intent intent = new Intent(mContext, SchemaDynamicActivity.class);
                                        intent.putExtra("OPEN_MODE", "ADD");
                                        startActivityForResult(intent, 3346);
                                        break;
                                    }

                                    case 1: {
                                        Intent intent = new Intent(mContext, SchemaStaticActivity.class);
                                        intent.putExtra("OPEN_MODE", "ADD");
                                        intent.putExtra("GROUP", scmListAdapter.getMinFreeGroupID());
                                        startActivityForResult(intent, 3346);
                                        break;
                                    }
                                }

                            });

                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.setOnCancelListener(dialog1 -> dialog1.dismiss());
                    BitmapUtil.setDialogCenter(getActivity(), dialog);
                }else{
                    // Static schemas are capped at three: with 2 present the editor opens, with 3
                    // present a toast is shown instead.
                    if(scmListAdapter.getStillSchemaCnt() < 3) {
                        Intent intent = new Intent(mContext, SchemaStaticActivity.class);
                        intent.putExtra("OPEN_MODE", "ADD");
                        intent.putExtra("GROUP", scmListAdapter.getMinFreeGroupID());
                        startActivityForResult(intent, 3346);
                    } else {
                        ToastUtils.showShort(R.string.custom_no_more_static);
                    }
                }
            }
        });
        scmListAdapter.setListener(v -> {
            cancleDelete();
            // The adapter tags the delete control with the schema name, and the file is that name
            // plus .scm in the device's schema directory, the same layout loadSchema reads.
            String mName = (String) v.getTag(R.id.tag_first);
            if (mName != null) {
                UDPReq mUdpReq = UDPReq.getInstance();
                String path = GloveBox.getSchemaFilePath(mContext, mUdpReq.getDevice_id()) + File.separator + mName + ".scm";
                final File file = new File(path);
                // No dialog is shown when the file is already gone.
                if (file.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    final AlertDialog dialog = builder
                            .setTitle(R.string.custom_confirm_delete_title)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.custom_confirm_delete_content)
                            .setPositiveButton(R.string.OK, (dialog1, which) -> {
                                // The device is told and the cell removed only after the file is
                                // deleted; on failure only a log line is written and the grid
                                // stays as it was.
                                if (file.delete()) {
                                    SchemaDatas mSchemaDatas = scmListAdapter.getItem(mName);
                                    if (mSchemaDatas != null) {
                                        SchemaManager scmManager = mSchemaDatas.getScmManager();
                                        // Static schemas send their own group, while dynamic ones
                                        // send group 0 and also stop the running schema through
                                        // stopSchema.
                                        if (scmManager.isStaticScenes()) {
                                            Log.e("traceDelete", "Constant.CMD_CUSTOM_MODE_DELETE scmManager.getGroup() = " + scmManager.getGroup());
                                            mUdpReq.treeSetStaticCustomMode(4,
                                                    scmManager.getGroup(), -1,
                                                    null,
                                                    mUdpReq.getmDeviceInfo());
                                        } else {
                                            Log.e("traceDelete", "Constant.CMD_CUSTOM_MODE_DELETE scmManager.getGroup() = " + 0);
                                            mUdpReq.treeSetDynamicCustomMode(4, 0, -1,
                                                    null,
                                                    mUdpReq.getmDeviceInfo());
                                            scmManager.stopSchema();
                                        }
                                    } else {
                                        Log.e("traceDelete", "mSchemaDatas  null");
                                    }
                                    scmListAdapter.removeItem(mName);
                                    // Deleting the last schema reverts the activity to its
                                    // backed-up mode.
                                    if (scmListAdapter.getCount0() == 0) {
                                        Log.e("traceDelete", "scmListAdapter.getCount0() == 0");
                                        restore_mode();
                                    }

                                } else {
                                    Log.e("traceDelete", "file delete failed");
                                }
                            }).setNegativeButton(R.string.str_cancel, null)
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.setOnCancelListener(dialog12 -> dialog12.dismiss());
                    BitmapUtil.setDialogCenter(getActivity(), dialog);
                }
            }
        });

        btn_camera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the camera button is registered here; its click is passed to the host activity's
        // notication_photo.
        switch (v.getId()){
            case R.id.btn_camera:
                treeMainActivity mainatc = (treeMainActivity) getActivity();
                if(mainatc != null)
                    mainatc.notication_photo();
                break;
        }
    }

    private void showCameraBtn(boolean show){
        treeMainActivity mainatc = (treeMainActivity) getActivity();
        if(mainatc != null)
            mainatc.showCameraBtn(show);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        treeMainActivity mainatc = (treeMainActivity) getActivity();
        if(mainatc != null) {
            mainatc.setActivityTitle(getString(R.string.tab_custom1));

            // The device's map file gates the screen: without it the grid is hidden, the empty
            // layout is shown without the camera button, and no schemas are loaded.
            String path = GloveBox.getMapFileName(mContext, mainatc.getDeviceSTId());
            final File file = new File(path);
            if(file.exists()) {
                gv_scmlist.setVisibility(View.VISIBLE);
                rl_empty.setVisibility(View.GONE);
                showCameraBtn(true);
                // Reloads from disk on every resume, so returning from an editor shows added or
                // changed schemas.
                loadData();
            }else{
                gv_scmlist.setVisibility(View.GONE);
                rl_empty.setVisibility(View.VISIBLE);
                showCameraBtn(false);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, "setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged hidden = " + hidden);
        this.isVisibleToUser = !hidden;
    }

    @Override
    public void onPause() {
        isVisibleToUser = false;
        super.onPause();
    }

    public void setVisibleToUser(boolean isVisibleToUser){
        this.isVisibleToUser = isVisibleToUser;
    }
    public boolean isVisibleToUser(){
        return isVisibleToUser;
    }

    /**
     * Returns the names of the .scm files in the device's schema directory without extension, or
     * an empty list when the directory is missing or empty. For example, "party.scm" gives "party"
     * and "a.b.scm" gives "a.b", while ".scm" (dot at index 0) and "name." (dot last) are skipped.
     */
    private List<String> loadSchema(String deviceId){
        List<String> result = new ArrayList<>();
        String path = GloveBox.getSchemaFilePath(mContext, deviceId);
        final File file = new File(path);
        if(!file.exists())
            return result;

        File [] files = file.listFiles();
        if(files!= null && files.length > 0){
            for (File f: files) {
                String fileName = f.getName();
                int idx = fileName.lastIndexOf('.');
                if(idx > 0 && idx < fileName.length()-1){
                    String extension = fileName.substring(idx+1);
                    if(extension.equals("scm")) {
                        result.add(fileName.substring(0, idx));
                    }
                }
            }
        }
        return result;
    }

    private void loadData(){
        // File reading and SchemaDatas construction run off the main thread, and the result goes
        // to the activity through fresh_custom_list. Nothing is sent when no schema file exists,
        // which leaves the adapter's current items in place.
        Thread thread = new Thread(){
            @Override
            public void run() {
                treeMainActivity mainatc = (treeMainActivity) getActivity();
                if(mainatc != null) {
                    scemaNames = loadSchema(mainatc.getDeviceSTId());
                    if(scemaNames.size() > 0) {
                        List<SchemaDatas> schemaDataList = new ArrayList<>();
                        for(String schemaName:scemaNames){
                            schemaDataList.add(new SchemaDatas(mainatc, schemaName));
                        }

                        mainatc.fresh_custom_list(schemaDataList);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * msg.obj must hold the list to append; it is cast without a check and passed to the adapter.
     */
    public void addData(Message msg){
        scmListAdapter.addDatas((List)msg.obj);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 3346:{
                // Any result other than RESULT_OK from an editor, a back-out included, reverts the
                // activity to its backed-up mode.
                if(resultCode != Activity.RESULT_OK) {
                    restore_mode();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Does nothing once the fragment is detached, since getActivity() then returns null.
     */
    private void restore_mode(){
        treeMainActivity mainatc = (treeMainActivity) getActivity();
        if(mainatc != null) {
            mainatc.gotoCurrentMode(mainatc.getBackup_mode());
        }

    }
}
