/*
 * Shows a dialog in which the user types an activation code. The confirm button validates the text
 * with checkActivateCodeValid and, if it passes, stores it in UserManager under "activate_code"
 * and calls the caller's listener; otherwise it shows a format error toast and leaves the dialog
 * open. A second button that opens the page from UserManager's "activate_url" appears only when
 * that value is set. Cancelling removes any stored code and still calls the listener with
 * WHICH_CANCEL.
 */
package com.galnotra.sdk.base.activate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.widget.CommonDialog;
import com.galnotra.sdk.common.widget.CommonToast;

public class ActivateCodeDialog extends CommonDialog {
    private String mActivateUrl;
    /**
     * Stays null when the caller passes null; then confirm only stores the code and cancel only
     * clears it.
     */
    private CommonDialog.OnClickListener mConfirmClickListener;

    public ActivateCodeDialog(Context context, CommonDialog.OnClickListener confirmClickListener) {
        super(context, R.dimen.lilith_sdk_acti_code_dialog_width, R.dimen.lilith_sdk_common_dialog_height);

        if (null != confirmClickListener) {
            this.mConfirmClickListener = confirmClickListener;
        }

        // Chooses between the abroad and domestic string resources for every text the dialog sets.
        final boolean isForeign = SDKRuntime.getInstance().isForeign();
        setDialogTitle(CommonWidgetUtils.getLocalStringResource(getContext(), isForeign,
                "lilith_sdk_abroad_acti_dialog_title",
                "lilith_sdk_domestic_acti_dialog_title"));

        // With the quit button gone, the user leaves only through confirm or a cancel.
        setQuitButtonVisibility(View.GONE);

        RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pa.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Inflated with no parent; the layout params given to addContent center it in the content
        // area.
        addContent(getLayoutInflater().inflate(R.layout.lilith_sdk_acti_code, null), pa);

        setLeftButtonVisibility(View.VISIBLE);

        setLeftButton(
                CommonWidgetUtils.getLocalStringResource(getContext(), isForeign,
                        "lilith_sdk_abroad_common_confirm",
                        "lilith_sdk_domestic_quit_confirm"),
                new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which) {
                        // If the layout has no such view, the click does nothing at all, not even
                        // the error toast.
                        final EditText actiCodeET = (EditText) findViewById(R.id.acti_code_text);
                        if (null == actiCodeET) {
                            return;
                        }

                        // do/while (false) lets any failed check break out to the toast below;
                        // only a valid code reaches the return.
                        do {
                            final Editable editable = actiCodeET.getText();
                            final UserManager usrMgr = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                            if (null == editable) {
                                break;
                            }

                            final String actiCode = editable.toString();
                            if (!CommonWidgetUtils.checkActivateCodeValid(actiCode)) {
                                break;
                            }

                            // The dialog does not dismiss itself here; the listener gets the
                            // dialog and decides.
                            usrMgr.putExtra("activate_code", actiCode);
                            if (null != mConfirmClickListener) {
                                mConfirmClickListener.onClick(dialog, which);
                            }
                            return;
                        } while (false);

                        // 提示输入正确的激活码...
                        CommonToast.makeCommonText(getContext(),
                                CommonWidgetUtils.getLocalStringResource(getContext(),
                                        SDKRuntime.getInstance().isForeign(),
                                        "lilith_sdk_abroad_err_acti_code_format",
                                        "lilith_sdk_domestic_err_acti_code_format"),
                                Toast.LENGTH_SHORT).showAtCenter();
                    }
                }
        );

        // The caller must put "activate_url" into UserManager before building the dialog, because
        // it is read only once, here.
        final UserManager usrMgr = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        if (usrMgr.containsKey("activate_url")) {
            mActivateUrl = usrMgr.getStringExtra("activate_url");
        }

        // A missing or empty URL hides the second button, leaving confirm as the only button.
        if (TextUtils.isEmpty(mActivateUrl)) {
            setRightButtonVisibility(View.GONE);
        } else {
            setRightButtonVisibility(View.VISIBLE);

            // Splits the row between the two buttons in a 3 to 5 ratio when both are shown.
            setButtonWeights(3, 5);

            setRightButton(
                    CommonWidgetUtils.getLocalStringResource(getContext(), isForeign,
                            "lilith_sdk_abroad_acti_acquire",
                            "lilith_sdk_domestic_acti_acquire"),
                    new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog, int which) {
                            // Without a hosting Activity the button does nothing.
                            Activity activity = getActivity();
                            if (null != activity) {
                                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mActivateUrl));
                                activity.startActivity(intent);
                            }
                        }
                    }
            );
        }

    }

    /**
     * Removes the code so that a cancel leaves no "activate_code" for the login the listener may
     * start next.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);

        final UserManager usrMgr = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        usrMgr.removeKey("activate_code");

        if (null != mConfirmClickListener) {
            // Passes WHICH_CANCEL as the button id so the listener also runs on cancel; the
            // listener cannot tell cancel from confirm unless it checks this value.
            mConfirmClickListener.onClick(this, WHICH_CANCEL);
        }
    }
}
