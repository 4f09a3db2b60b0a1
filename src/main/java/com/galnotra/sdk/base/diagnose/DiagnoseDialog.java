/*
 * Shows a confirm prompt that, when accepted, runs a diagnostic report on a background thread and
 * posts a toast with the outcome to the main thread. A static state shared by every instance
 * decides what may happen next. show moves it from STILL to SHOWING, and dismissing without
 * confirming returns it to STILL. Confirming holds it at REPORTING until the report thread ends,
 * so across all instances only one prompt shows and one report runs at a time. doReportDiagnose
 * does the report itself; here it returns false, so the failure toast appears.
 */
package com.galnotra.sdk.base.diagnose;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.widget.CommonDialog;
import com.galnotra.sdk.common.widget.CommonToast;

import java.lang.ref.WeakReference;

public class DiagnoseDialog extends CommonDialog {

    private static final int STATE_STILL = 0;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_REPORTING = 2;
    /**
     * Static, so one value governs every dialog of this class in the process. It is written from
     * both the main thread and the report thread.
     */
    private static int sState = STATE_STILL;

    private boolean bForeign = true;

    /**
     * Weak reference to the application context. Once it is cleared, getApplicationContext returns
     * null and both toasts are skipped.
     */
    private WeakReference<Context> mApplicationContextRef = null;

    public DiagnoseDialog(Context context, boolean bForeign) { //使用传入的bForeign
        super(context);

        mApplicationContextRef = new WeakReference<Context>(context.getApplicationContext());

        this.bForeign = bForeign;

        setDialogTitleVisibility(View.GONE);
        setCancelable(true);
        // bForeign is passed to each string lookup together with an abroad resource name and a
        // domestic one.
        setContent(CommonWidgetUtils.getLocalStringResource(context, bForeign,
                "lilith_sdk_abroad_diagnose_dialog_content",
                "lilith_sdk_domestic_diagnose_dialog_content"));
        // Cancel only dismisses, and the dismiss listener then returns the state to STILL.
        setLeftButton(CommonWidgetUtils.getLocalStringResource(context, bForeign,
                "lilith_sdk_abroad_common_cancel",
                "lilith_sdk_domestic_quit_cancel"), new CommonDialog.OnClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        setRightButton(CommonWidgetUtils.getLocalStringResource(context, bForeign,
                "lilith_sdk_abroad_common_confirm",
                "lilith_sdk_domestic_quit_confirm"), new CommonDialog.OnClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which) {
                // Dismisses before the report starts, so the prompt closes even when a report is
                // already running and nothing new begins.
                if (dialog != null) {
                    dialog.dismiss();
                }
                onRightButtonClick();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resets only from SHOWING. Confirming sets REPORTING before this runs, so this
                // check does not undo a running report.
                if (sState == STATE_SHOWING) {
                    sState = STATE_STILL;
                }
            }
        });
    }

    private void onRightButtonClick() {
        // While a report is running, a confirm does nothing, not even the start toast.
        if (sState != STATE_REPORTING) { //只允许同一时间一次测试
            //toast 诊断将在后台运行
            Context context = getApplicationContext();
            if (context != null) {
                CommonToast.makeCommonText(context, CommonWidgetUtils.getLocalStringResource(context, bForeign,
                        "lilith_sdk_abroad_diagnose_start", "lilith_sdk_domestic_diagnose_start"),
                        0).showAtCenter();
            }

            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Set inside the thread as well as before start. The finally block resets the
                    // state to STILL as soon as the result toast is posted, not once it appears,
                    // and also when doReportDiagnose throws.
                    sState = STATE_REPORTING;
                    try {
                        final boolean bSuccess = doReportDiagnose();
                        // Posted to the main looper so the toast is created on the main thread
                        // instead of on this worker thread.
                        Handler handler = new Handler(Looper.getMainLooper()); //use Main Looper
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context context = getApplicationContext();
                                if (context != null) {
                                    String msg = null;
                                    if (bSuccess) {
                                        msg = CommonWidgetUtils.getLocalStringResource(context, bForeign,
                                                "lilith_sdk_abroad_diagnose_success", "lilith_sdk_domestic_diagnose_success");
                                    } else {
                                        msg = CommonWidgetUtils.getLocalStringResource(context, bForeign,
                                                "lilith_sdk_abroad_diagnose_fail", "lilith_sdk_domestic_diagnose_fail");
                                    }
                                    CommonToast.makeCommonText(context, msg, 0).showAtCenter();
                                }
                            }
                        });
                    } finally {
                        sState = STATE_STILL;
                    }
                }
            };
            // set here too, so a second dialog confirmed before the thread runs sees the report
            sState = STATE_REPORTING;
            thread.start();
        }
    }

    /**
     * Runs on the report thread, and returning true shows the success toast. This version always
     * returns false, so a working report has to override it.
     */
    protected boolean doReportDiagnose() {
        //...子类实现，上报诊断结果
        return false;
    }

    @Override
    public void show() { //防重复弹出
        // Opens only from STILL, so a show call while a prompt is open or a report runs is
        // silently ignored. The state becomes SHOWING only after super.show.
        if (sState == STATE_STILL) { //空闲
            super.show();
            sState = STATE_SHOWING;
        }
    }

    private Context getApplicationContext() {
        return mApplicationContextRef == null ? null : mApplicationContextRef.get();
    }
}
