/*
 * Builds Android Dialog instances from layout resources for message, text-input, phone-binding and
 * exit-test prompts, and returns them unshown so the caller decides when to show them. Each
 * builder inflates a layout, wires the OK and cancel clicks to an optional listener, and sets how
 * the dialog may be cancelled. The message and input builders also size the window to 80% of
 * BaseActivity.SCREEN_WIDTH. Listener methods that return a boolean decide whether the dialog
 * closes, and with no listener the message and input buttons close it directly. The input dialog
 * keeps the shared BaseActivity.dialogShow flag in step with its visibility, and the exit-test
 * builder starts a delayed background event as soon as it is called.
 */
package com.renmeza.earphonesetup.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.view.BindPhoneView;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.manager.ToastManager;

import org.greenrobot.eventbus.EventBus;

public class DialogUtilsV2 {

    private static Dialog showDialog;


    // 单按钮的AlertDialog
    public static Dialog createSingleButtonDialog(Context mContext, String title, String message, String ok_btn_text,
                                                  CommonDialogListener listener) {
        // Passing an empty cancel text hides the cancel button and its divider, leaving one
        // button; back press and outside taps are disabled, so only the OK handler can close it.
        return createMessageDialog(mContext, title, message, ok_btn_text, "", false, false, listener);
    }


    // 创建消息AlertDialog
    public static Dialog createMessageDialog(Context mContext, String title, String message, String ok_btn_text, String cancel_btn_text,
                                             CommonDialogListener listener) {

        // Both back press and touching outside close this variant; a null cancel text leaves the
        // layout's own cancel label in place.
        return createMessageDialog(mContext, title, message, ok_btn_text, cancel_btn_text, true, true, listener);
    }

    /**
     * Returns the dialog without showing it; cancelable controls the back key and canTouchOut
     * controls taps outside the window.
     */
    public static Dialog createMessageDialog(Context mContext, String title, String message, String ok_btn_text, String cancel_btn_text,
                                             boolean cancelable, boolean canTouchOut, CommonDialogListener listener) {

        final View dialogView = View.inflate(mContext, R.layout.dialog_message, null);
        Dialog mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView mTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        mTitle.setText(title);

        TextView mMsg = (TextView) dialogView.findViewById(R.id.dialog_msg);
        mMsg.setText(message);

        TextView ok_btn = (TextView) dialogView.findViewById(R.id.ok_btn);
        TextView cancel_btn = (TextView) dialogView.findViewById(R.id.cancel_btn);

        // A null or empty OK text keeps the label defined in the layout.
        if (ok_btn_text != null && !ok_btn_text.isEmpty()) {
            ok_btn.setText(ok_btn_text);
        }

        // Null keeps the layout's cancel button as it is, empty removes it together with its
        // divider, and any other text relabels it.
        if (cancel_btn_text != null) {
            if (cancel_btn_text.isEmpty()) {
                cancel_btn.setVisibility(View.GONE);
                dialogView.findViewById(R.id.div_view).setVisibility(View.GONE);
            } else {
                cancel_btn.setText(cancel_btn_text);
            }
        }

        // The dialog closes only when onOk returns true, so the caller can keep it open, for
        // example while its input is invalid; with no listener each click closes it.
        ok_btn.setOnClickListener(v -> {
            if (listener != null) {
                if (listener.onOk())
                    mDialog.dismiss();
            } else {
                mDialog.dismiss();
            }

        });

        // Same rule as OK: the value onCancel returns decides whether the dialog stays open.
        cancel_btn.setOnClickListener(v -> {
            if (listener != null) {
                if (listener.onCancel())
                    mDialog.dismiss();
            } else {
                mDialog.dismiss();
            }
        });


        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(canTouchOut);

        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // Width is 80% of the screen width recorded by BaseActivity, truncated to an int: 1080 px
        // gives 864 px.
        params.width = (int) (BaseActivity.SCREEN_WIDTH * .8f);
        mDialog.getWindow().setAttributes(params);

        Log.e("dialogShow", BaseActivity.dialogShow + "1");

        return mDialog;
    }

    /**
     * Uses the same button and size rules as createMessageDialog, but the body is an EditText
     * whose hint, not its text, is set from value, so the field starts empty.
     */
    public static Dialog createInputDialog(Context mContext, String title, String value, String ok_btn_text, String cancel_btn_text,
                                           boolean cancelable, boolean canTouchOut, CommonInputListener listener) {

        final View dialogView = View.inflate(mContext, R.layout.dialog_input, null);
        Dialog mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView mTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        mTitle.setText(title);

        EditText msgText = (EditText) dialogView.findViewById(R.id.dialog_inputview);
        msgText.setHint(value);

        TextView ok_btn = (TextView) dialogView.findViewById(R.id.ok_btn);
        TextView cancel_btn = (TextView) dialogView.findViewById(R.id.cancel_btn);

        if (ok_btn_text != null && !ok_btn_text.isEmpty()) {
            ok_btn.setText(ok_btn_text);
        }

        if (cancel_btn_text != null) {
            if (cancel_btn_text.isEmpty()) {
                cancel_btn.setVisibility(View.GONE);
                dialogView.findViewById(R.id.div_view).setVisibility(View.GONE);
            } else {
                cancel_btn.setText(cancel_btn_text);
            }

        }

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceName = msgText.getText().toString();
                // Names must be 1 to 5 characters: "Bass" passes, while "" or "Vocals" (6) shows a
                // toast and leaves the dialog open without calling the listener.
                if (deviceName.isEmpty() || deviceName.length() > 5) {
                    ToastManager.show(mContext, mContext.getString(R.string.device_eq_save_name_tip));
                    return;
                }
                if (listener != null) {
                    // The listener receives the text that just passed the check; returning false
                    // keeps the dialog open for another try.
                    if (listener.onOk(msgText.getText().toString())) {
                        BaseActivity.dialogShow = false;
                        mDialog.dismiss();
                    }

                } else {
                    BaseActivity.dialogShow = false;
                    mDialog.dismiss();
                }

            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike in the message dialog, cancel always closes; onCancel returns nothing and
                // is only notified.
                if (listener != null) {
                    listener.onCancel();
                }
                BaseActivity.dialogShow = false;
                mDialog.dismiss();
            }
        });


        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(canTouchOut);

        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = (int) (BaseActivity.SCREEN_WIDTH * .8f);
        mDialog.getWindow().setAttributes(params);
        Log.e("dialogShow", BaseActivity.dialogShow + "2");
        // The flag is set when the dialog is shown and cleared whenever it is dismissed, however
        // it is closed.
        mDialog.setOnShowListener(dialog -> BaseActivity.dialogShow = true);
        mDialog.setOnDismissListener(dialog -> BaseActivity.dialogShow = false);

        return mDialog;
    }

    /**
     * Callback for the input dialog; onOk is only reached after the entered text has passed the
     * length check.
     */
    public interface CommonInputListener {
        //如果点击 OK 调用这个方法
        //返回参数，标识是否要关闭 输入对话框
        boolean onOk(String value);

        //如果点击 CANCEL 调用这个方法
        void onCancel();
    }

    /**
     * Shared by the message, bind-phone and exit-test dialogs; the exit-test dialog ignores both
     * return values.
     */
    public interface CommonDialogListener {
        //如果点击 OK 调用这个方法
        //返回参数，标识是否要关闭对话框
        boolean onOk();

        //如果点击 CANCEL 调用这个方法
        boolean onCancel();

    }



    /*
     * 绑定手机对话框
     * */
    public static Dialog createBindPhoneDialog(Context mContext, CommonDialogListener clickListener) {
        View dialogView = View.inflate(mContext, R.layout.dialog_bindphone, null);
        Dialog mdialog = new Dialog(mContext, R.style.MyDialog);
        // The window wraps its content instead of taking 80% of the screen width.
        mdialog.setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        BindPhoneView bindPhoneView = dialogView.findViewById(R.id.bindphone);

        TextView ok_btn = (TextView) dialogView.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK only starts the bind in BindPhoneView; the dialog closes later, in
                // bindSuccess, and only if a listener exists and its onOk returns true.
                // verifyCodeError does nothing here, so the dialog stays open for a retry.
                bindPhoneView.bindPhoneAction(new BindPhoneView.BindPhoneListener() {
                    @Override
                    public void bindSuccess() {
                        if (clickListener != null) {
                            if (clickListener.onOk()) {
                                mdialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void verifyCodeError() {
                    }
                });

            }
        });

        TextView cancel_btn = (TextView) dialogView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so the value onCancel returns
                // cannot keep it open.
                mdialog.dismiss();
                if (clickListener != null) {
                    if (clickListener.onCancel()) {
                        mdialog.dismiss();
                    }
                }
            }
        });
        // With cancelling disabled, neither back press nor outside taps close it, so only its
        // buttons close it from the UI.
        mdialog.setCancelable(false);
        return mdialog;
    }

    //退出 Touch Test
    public static Dialog createExitTouchTest(Context mContext, CommonDialogListener clickListener) {
        View dialogView = View.inflate(mContext, R.layout.dialog_testmode_exit, null);
        Dialog mdialog = new Dialog(mContext, R.style.MyDialog);
        mdialog.setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView ok_btn = (TextView) dialogView.findViewById(R.id.ok_btn);
        // OK always closes the dialog; the value onOk returns is ignored.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onOk();
                }

                mdialog.dismiss();

            }
        });

        TextView cancel_btn = (TextView) dialogView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel also closes unconditionally, before the listener is notified.
                mdialog.dismiss();
                if (clickListener != null) {
                    clickListener.onCancel();
                }
            }
        });
        mdialog.setCancelable(false);
        mdialog.setCanceledOnTouchOutside(false);
        // The timer starts when the dialog is built, not when it is shown: about 5 seconds later
        // EVENT_REMOVE_DELAY is posted on the default EventBus whether the dialog is open, closed
        // or was never shown. An interrupt only prints the stack trace, and the event is still
        // posted.
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_REMOVE_DELAY));
            }
        });

        return mdialog;
    }

    /**
     * Single callback that receives the chosen index; no builder in this class takes it.
     */
    public interface ButtonSelectListener {
        void onItemSelected(int selectIndex);
    }
}
