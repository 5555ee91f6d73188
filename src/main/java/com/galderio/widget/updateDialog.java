/*
 * Shows a themed dialog with a message, confirm and cancel buttons and a checkbox, and passes each
 * user action to a caller-supplied ClickListenerInterface. The layout is inflated and wired in
 * onCreate, so the views exist only once the dialog is first shown. setClicklistener must be
 * called before any tap, because the handlers call the interface without a null check. One
 * clickListener type handles both click and checked-change events.
 */
package com.galderio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galderio.R;

public class updateDialog extends Dialog {

    private final String content;
    private final Context context;
    private ClickListenerInterface clickListenerInterface;

    /**
     * Confirm and cancel taps map to doConfirm and doCancel, and every checkbox change passes its
     * new checked state to setIsSelect.
     */
    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();

        void setIsSelect(boolean isSelect);
    }

    public updateDialog(Context context, String content) {
        super(context, R.style.updateDialog);
        this.context = context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Runs from onCreate. The window width is set after setContentView to 80 percent of the screen
     * width, e.g. a 1080 pixel wide screen gives 864.
     */
    private void init() {

        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        setContentView(view);

        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        CheckBox cb_issele = (CheckBox) view.findViewById(R.id.cb_issele);

        tv_content.setText(content);

        confirm.setOnClickListener(new clickListener());
        cancel.setOnClickListener(new clickListener());
        cb_issele.setOnCheckedChangeListener(new clickListener());
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
            lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
            dialogWindow.setAttributes(lp);
        }

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        @Override
        public void onClick(View v) {
            // Routes by view id and ignores clicks on any other id. The dialog is not dismissed
            // here, so closing it is left to the callbacks.
            switch (v.getId()) {
                case R.id.cancel:
                    clickListenerInterface.doCancel();
                    break;
                case R.id.confirm:
                    clickListenerInterface.doConfirm();
                    break;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            clickListenerInterface.setIsSelect(isChecked);

        }
    }
}
