/*
 * Wraps a ProgressDialog that shows a spinner with a tip string in a custom layout and can dismiss
 * itself after a delay. The constructor builds and prepares the dialog. show displays it, and
 * setTipText changes the text while it is visible. dismiss hides the dialog and drops it, so later
 * show and setTipText calls do nothing and a new instance is needed.
 */
package com.galderio.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.SizeUtils;
import com.galderio.App;
import com.galderio.R;

public class LoadingDialog
{
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the constructing
     * thread, which must have one.
     */
    private final Handler handler = new Handler();
    private final Runnable mRunnable = () -> dismiss();
    private final TextView tipText;
    private ProgressDialog mDialog;

    public LoadingDialog(Context context, @StringRes int tipId, int duration, boolean enableCancel, DialogInterface.OnCancelListener cancelListener)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.view_progress, null);
        RelativeLayout contentView = view.findViewById(R.id.rl_dialog_view);
        tipText = view.findViewById(R.id.tipTextView);
        tipText.setText(tipId);
        mDialog = new ProgressDialog(context, R.style.loading_dialog);
        mDialog.setCanceledOnTouchOutside(enableCancel);////是否可以取消
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setOnCancelListener(cancelListener);
        mDialog.show();
        // The content view is set after the first show because ProgressDialog installs its own
        // layout when first shown. The following dismiss leaves the dialog prepared but hidden.
        mDialog.setContentView(contentView);
        mDialog.dismiss();

        if (duration > 0)
        {
            // duration is in milliseconds, and zero or a negative value means no auto-dismiss.
            handler.postDelayed(mRunnable, duration);
        }
    }

    public LoadingDialog(Context context, @StringRes int tipId, int duration, boolean enableCancel)
    {
        this(context, tipId, duration, enableCancel, null);
    }

    public void show(int gravity)
    {
    	try
    	{
            if (mDialog != null && !mDialog.isShowing())
            {
                // The window is moved only when this setting is on: it is placed by the given
                // gravity and then offset 135dp along y.
                if (App.getApp().getSettings0("ENABLE_SHOE_UPDATE_DETAIL"))
                {
                	if (gravity != Gravity.NO_GRAVITY && mDialog.getWindow() != null)
                    {
						WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                        mDialog.getWindow().setGravity(gravity);
                        params.y = SizeUtils.dp2px(135);
                        mDialog.getWindow().setAttributes(params);
                    }
                }
                mDialog.show();
            }
    	}
        catch (Exception e)
        {
    		e.printStackTrace();
    	}
    }

    public void dismiss()
    {
    	try
    	{
            handler.removeCallbacks(mRunnable);
            if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    	}
        catch (Exception e)
        {
    		e.printStackTrace();
		}
    	finally
    	{
    	    // Runs even when dismissing throws, so each instance can be shown and dismissed only
    	    // once.
    	    mDialog = null;
		}
    }

    public void setTipText(@StringRes int tipId)
    {
    	try
    	{
            if (mDialog != null && mDialog.isShowing())
            {
            	this.tipText.setText(tipId);
            }
    	}
        catch (Exception e)
        {
    		e.printStackTrace();
    	}
    }
}
