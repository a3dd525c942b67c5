/*
 * Factory methods that build dialogs from inflated layouts and return them unshown, so callers
 * must call show(). Button taps are routed to CommonDialogListener or ButtonSelectListener and
 * dismiss the dialog. Three of the builders also start a pool task that waits five seconds and
 * then posts EVENT_REMOVE_DELAY on the default EventBus. createMessageDialog keeps the dialog it
 * last built in a static field and dismisses it before building another. startInstallActivity
 * hands an APK path to the system installer.
 */
package com.renmeza.earphonesetup.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.adapter.EqualizerAdapter;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.manager.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {
    /**
     * Written and read only by createMessageDialog; it becomes null once that dialog is dismissed
     * or replaced.
     */
    private static Dialog showDialog;

    /**
     * defaultIndex marks one row with default=true, and an index outside the list marks none.
     * selectIndex goes to the adapter as the current choice. itemListener is called without a null
     * check, so it must be supplied.
     */
    public static Dialog createButtonDialog(Context context, String title, String[] listStr, int defaultIndex, int selectIndex,
                                            final ButtonSelectListener itemListener) {
        View dialogView = View.inflate(context, R.layout.dialog_button_select, null);
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, params);

        TextView label = dialogView.findViewById(R.id.dialog_title);
        // The title is passed as a format argument to the dialog_button_title string, not shown
        // verbatim.
        label.setText(context.getResources().getString(R.string.dialog_button_title, title));

        ListView listView = dialogView.findViewById(R.id.settinglist);
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        // Example: {"A","B","C"} with defaultIndex 1 gives three rows, and only "B" has
        // default=true. A null array gives one placeholder row from dialog_default_text, and
        // tapping it still reports position 0.
        if (listStr != null) {
            for (int i = 0; i < listStr.length; i++) {
                Map<String, String> item = new HashMap<String, String>();
                if (defaultIndex == i) {
                    item.put("default", "true");
                }
                item.put("itemTitle", listStr[i]);
                data.add(item);
            }
        } else {
            Map<String, String> item = new HashMap<String, String>();
            item.put("itemTitle", context.getResources().getString(R.string.dialog_default_text));
            data.add(item);
        }

        final EqualizerAdapter adapter = new EqualizerAdapter(context, data, R.layout.item_buttonview,
                new String[]{"itemTitle"}, new int[]{R.id.item_title});

        listView.setAdapter(adapter);
        adapter.setCurrentSelect(selectIndex);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is updated before the listener runs, and the dialog closes after
                // the listener returns.
                adapter.setCurrentSelect(position);
                itemListener.onItemSelected(position);
                dialog.dismiss();
            }
        });

        // Runs on a pool thread whether or not the dialog is ever shown or has already been
        // dismissed. After about five seconds the event goes out, and subscribers using EventBus's
        // default posting mode receive it on that pool thread.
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

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 80% of BaseActivity.SCREEN_WIDTH, so a value of 1080 gives 864.
        lp.width = (int) (BaseActivity.SCREEN_WIDTH * 0.8f);
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    public static Dialog createCommonDialog(Context context, String title, String msg, final CommonDialogListener listener) {
        View dialogView = View.inflate(context, R.layout.dialog_common, null);
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        // Both dimensions wrap content, unlike the button dialog, which fills the width.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, params);

        TextView ok_btn = dialogView.findViewById(R.id.ok_btn);
        TextView dialog_title = dialogView.findViewById(R.id.dialog_title);
        TextView dialog_msg = dialogView.findViewById(R.id.dialog_msg);

        dialog_title.setText(title);
        dialog_msg.setText(msg);

        // onOk runs before dismiss here, while the cancel button below dismisses first and then
        // calls onCancel.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
                dialog.dismiss();
            }
        });

        TextView cancel_btn = dialogView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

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

        return dialog;
    }

    public static Dialog createSimpleDialog(Context context, String title, String msg, final CommonDialogListener listener) {
        View dialogView = View.inflate(context, R.layout.dialog_simple, null);
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, params);

        TextView ok_btn = dialogView.findViewById(R.id.ok_btn);
        TextView dialog_title = dialogView.findViewById(R.id.dialog_title);
        TextView dialog_msg = dialogView.findViewById(R.id.dialog_msg);
        dialog_title.setText(title);
        dialog_msg.setText(msg);

        // No cancel handler is set, so this dialog never calls onCancel.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
                dialog.dismiss();
            }
        });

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

        return dialog;
    }

    /**
     * No buttons, listener or timer, so closing it is up to the caller. Outside taps are ignored,
     * but cancelable is left at its default, so the back key can still cancel it.
     */
    public static Dialog createProgressDialog(Context context, String msg) {
        View dialogView = View.inflate(context, R.layout.dialog_progress, null);
        final Dialog dialog = new Dialog(context, R.style.ProgressDialog);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, params);

        TextView dialog_msg = dialogView.findViewById(R.id.dialog_msg);
        dialog_msg.setText(msg);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Dismisses the dialog this method built last before creating a new one. Any exception from
     * that dismiss is ignored, and the reference is dropped either way.
     */
    public static Dialog createMessageDialog(Context context, String title, String message, String ok_str, String cancel_str, final CommonDialogListener listener) {
        if (showDialog != null) {
            try {
                showDialog.dismiss();
            } catch (Exception ex) {

            }
            showDialog = null;
        }

        View dialogView = View.inflate(context, R.layout.dialog_common, null);
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, params);

        TextView ok_btn = dialogView.findViewById(R.id.ok_btn);
        TextView dialog_title = dialogView.findViewById(R.id.dialog_title);
        TextView dialog_msg = dialogView.findViewById(R.id.dialog_msg);
        dialog_title.setText(title);
        dialog_msg.setText(message);
        // A null or empty ok_str keeps the layout's own button text. A null or empty cancel_str
        // removes the cancel button and its divider, which leaves a single-button dialog.
        if (ok_str != null && !ok_str.isEmpty()) {
            ok_btn.setText(ok_str);
        }

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });

        TextView cancel_btn = dialogView.findViewById(R.id.cancel_btn);
        if (cancel_str != null && !cancel_str.isEmpty()) {
            cancel_btn.setText(cancel_str);
        } else {
            cancel_btn.setVisibility(View.GONE);
            dialogView.findViewById(R.id.div_view).setVisibility(View.GONE);
        }
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // Recorded so the next call can close it. The reference is cleared when this dialog is
        // dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // If a newer message dialog has already replaced this one, for example one opened
                // from this dialog's own OK handler, the field points to it and is left alone.
                if (showDialog == dialog) {
                    showDialog = null;
                }
            }
        });
        showDialog = dialog;
        return dialog;
    }

    public static void startInstallActivity(Context context, String path) {
        try {
            // On API 24 and later, a content URI from FileProvider with a read grant is used
            // because file URIs cannot be passed to other apps there; older versions pass the file
            // URI directly.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK lets this start from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider declared in the manifest, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            // Exceptions from building the URI or starting the activity are caught and ignored, so
            // the method returns normally either way.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * onCancel is reached only from the cancel buttons of createCommonDialog and
     * createMessageDialog.
     */
    public interface CommonDialogListener {
        public void onOk();

        public void onCancel();
    }

    /**
     * Receives the tapped row's position, counting from 0.
     */
    public interface ButtonSelectListener {
        public void onItemSelected(int index);
    }
}
