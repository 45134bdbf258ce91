/*
 * Shows a modal loading dialog with a message and hides it again. createLoadingDialog already
 * calls show before it returns, so callers keep the returned Dialog only to pass it to closeDialog
 * later.
 */
package co.pelveno.databosapp.foodpopularization.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.R;

/**
 * 加载中对话框
 */
public class WeiboDialogUtils {

    // 显示并返回加载对话框
    public static Dialog createLoadingDialog(Context context, String msg) {
        View v = View.inflate(context, R.layout.databos_loading_dialog, null);
        TextView loadingText = (TextView) v.findViewById(R.id.loading_text);
        loadingText.setText(msg);
        Dialog loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is not cancelable, the back key and outside taps do not dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(v);
        loadingDialog.show();
        return loadingDialog;
    }

    // 关闭对话框
    public static void closeDialog(Dialog mDialogUtils) {
        // A null or already hidden dialog is skipped, so a second call does nothing.
        if (mDialogUtils != null && mDialogUtils.isShowing()) {
            mDialogUtils.dismiss();
        }
    }
}
