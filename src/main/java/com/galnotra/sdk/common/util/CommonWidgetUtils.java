package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonWidgetUtils {
    public static final int PLAYER_ID_MIN_LENGTH = 6;
    public static final int PLAYER_ID_MAX_LENGTH = 32;

    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 16;

    public static final int VERIFY_CODE_LENGTH = 6;

    public static final int PHONE_NUMBER_LENGTH = 11;

    // A set of special char that a player id can take.
    public static final Set<Character> SPECIAL_CHARSET = new HashSet<>();
    static {
        SPECIAL_CHARSET.add('-');
        SPECIAL_CHARSET.add('_');
        SPECIAL_CHARSET.add('@');
        SPECIAL_CHARSET.add('.');
    }

    /**
     * Check whether a String is a valid Player Id or not. A valid Player Id must be composed of
     * 6 - 32 letters(case insensitive), digits, '-', '_', '@' , and '.'.
     * @param playerId a String that needs to be checked.
     * @return {@code true} or {@code false}.
     */
    public static boolean checkPlayerIdValid(CharSequence playerId) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(playerId) && playerId.length() >= PLAYER_ID_MIN_LENGTH
                && playerId.length() <= PLAYER_ID_MAX_LENGTH) {
            isValid = true;
            for (int i = 0; i < playerId.length(); i++) {
                char ch = playerId.charAt(i);
                // Only ASCII letters and digits count as valid; letters from other scripts are
                // rejected.
                if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
                        && !SPECIAL_CHARSET.contains(ch)) {
                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }

    /**
     * Check whether this String can be used as a password to create a player account. A valid
     * password must not be empty and has 6 to 16 characters
     * @param password a String that needs to be checked.
     * @return {@code true} or {@code false}
     */
    public static boolean checkPasswordValid(CharSequence password) {
        // Only the length is checked, on UTF-16 units, with no rule on character classes.
        return !TextUtils.isEmpty(password) && password.length() >= PASSWORD_MIN_LENGTH
                && password.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * Check whether the phone number is valid or not.
     * @param phoneNum phone number.
     * @return {@code true} or {@code false}
     */
    public static boolean checkPhoneNumValid(CharSequence phoneNum) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == PHONE_NUMBER_LENGTH) {
            isValid = true;
            for (int i = 0; i < phoneNum.length(); i++) {
                char ch = phoneNum.charAt(i);
                if (ch > '9' || ch < '0') {
                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }

    /**
     * Check whether the verify code is valid or not.
     * @param verifyCode verify code.
     * @return {@code true} or {@code false}
     */
    public static boolean checkVerifyCodeValid(CharSequence verifyCode) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(verifyCode) && verifyCode.length() == VERIFY_CODE_LENGTH) {
            isValid = true;
            for (int i = 0; i < verifyCode.length(); i++) {
                char ch = verifyCode.charAt(i);
                if (ch > '9' || ch < '0') {
                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }

    public static boolean checkEmailValid(String email) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(email)) {
            // A loose shape check: any non-blank run, '@', a non-blank run, '.', and a non-blank
            // run. The pattern is compiled again on each call.
            Pattern pattern = Pattern.compile("\\S+@\\S+\\.\\S+");
            Matcher matcher = pattern.matcher(email);
            isValid = matcher.matches();
        }
        return isValid;
    }

    public static boolean checkActivateCodeValid(String activateCode) {
        boolean result = false;
        // Exactly 8 ASCII letters or digits, in either case.
        if (!TextUtils.isEmpty(activateCode) && activateCode.length() == 8) {
            result = true;
            for (char ch : activateCode.toCharArray()) {
                if (ch < 'a' || ch > 'z') {
                    if (ch < 'A' || ch > 'Z') {
                        if (ch < '0' || ch > '9') {
                            result = false;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Set the right drawable of a TextView
     * @param tv the TextView that should be handled.
     * @param resID the resource id of the drawable.
     */
    public static void setDrawableRight(TextView tv, @DrawableRes int resID) {
        if (tv != null) {
            Context context = tv.getContext();
            if (context != null) {
                setDrawableRight(tv, context.getResources().getDrawable(resID));
            }
        }
    }

    /**
     * Set the right drawable of a TextView
     * @param tv the TextView that should be handled.
     * @param drawableRight the drawable.
     */
    public static void setDrawableRight(TextView tv, Drawable drawableRight) {
        if (tv != null) {
            Drawable[] allCompDrawables = tv.getCompoundDrawables();
            // getCompoundDrawables is in left, top, right, bottom order. The other three slots are
            // kept as they are.
            if (allCompDrawables != null && allCompDrawables.length >= 4) {
                tv.setCompoundDrawablesWithIntrinsicBounds(allCompDrawables[0],
                        allCompDrawables[1], drawableRight, allCompDrawables[3]);
            }
        }
    }

    /**
     * Set the left drawable of a TextView
     * @param tv the TextView that should be handled.
     * @param resID the resource id of the drawable.
     */
    public static void setDrawableLeft(TextView tv, @DrawableRes int resID) {
        if (tv != null) {
            Context context = tv.getContext();
            if (context != null) {
                setDrawableLeft(tv, context.getResources().getDrawable(resID));
            }
        }
    }

    /**
     * Set the left drawable of a TextView
     * @param tv the TextView that should be handled.
     * @param drawableLeft the left drawable.
     */
    public static void setDrawableLeft(TextView tv, Drawable drawableLeft) {
        if (tv != null) {
            Drawable[] allCompDrawables = tv.getCompoundDrawables();
            if (allCompDrawables != null && allCompDrawables.length >= 4) {
                tv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, allCompDrawables[1],
                        allCompDrawables[2], allCompDrawables[3]);
            }
        }
    }

    /**
     * Get a AlerDialog builder
     * @param ctx a Context
     * @return a Dialog builder
     */
    public static AlertDialog.Builder getDeviceAlertBuilder(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // From API 21 the Material light alert theme is used. Before that, the builder from the
        // line above takes the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        return builder;
    }

    /**
     * Fit a Dialog that is not shown into an immerse mode by changing some Window flags and
     * adding a OnShowListener.
     * @param dialog a Dialog instance.
     * @param extraOnShowListener a extra OnShowListener that can also be invoked when this
     *  Dialog is shown.
     */
    public static void fitImmerseToDialog(final Dialog dialog,
                                          final DialogInterface.OnShowListener extraOnShowListener) {
        // No need to fit if this dialog is already shown.
        if (dialog != null && !dialog.isShowing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // keep the dialog window from taking focus until it is shown
            Window window = dialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            // add a OnShowListener to get the information we need.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (dialog instanceof Dialog) {
                        Window window = ((Dialog) dialog).getWindow();
                        if (window != null) {
                            Context ctx = ((Dialog) dialog).getContext();
                            if (ctx instanceof Activity) {
                                Activity activity = (Activity) ctx;
                                if (!activity.isFinishing()) {
                                    // copy the activity's system ui visibility to the dialog.
                                    try {
                                        // The activity's immersive flags are copied before focus
                                        // is given back, so the bars stay hidden when the dialog
                                        // takes focus.
                                        window.getDecorView().setSystemUiVisibility(activity.getWindow()
                                                .getDecorView().getSystemUiVisibility());
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // the flag FLAG_NOT_FOCUSABLE is no longer needed now.
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        }

                        // call extra OnShowListener if needed.
                        if (extraOnShowListener != null) {
                            extraOnShowListener.onShow(dialog);
                        }
                    }
                }
            });
        }
    }

    public static boolean handleCommonError(int errCode, final String errMsg, final Context context) {
        boolean result = false;
        // Posting to the main looper lets this be called from any thread, since Toasts must be
        // shown on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        switch (errCode) {
            case ErrorConstants.ERR_SERVER_UNDEFINED:
                if (context != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonToast.makeCommonText(context, errMsg, Toast.LENGTH_LONG).showAtCenter();
                        }
                    });
                }
                // Code 100 counts as handled even without a context. Every other code returns
                // false so the caller deals with it.
                result = true;
                break;
        }
        return result;
    }

    public static String getLocalStringResource(Context context, boolean useAbroad, String nameAbroad, String nameDomestic) {
        String result = null;
        if (context != null) {
            int resId = 0;
            if (useAbroad) {
                if (!TextUtils.isEmpty(nameAbroad)) {
                    resId = context.getResources().getIdentifier(nameAbroad, "string", context.getPackageName());
                }
            } else {
                if (!TextUtils.isEmpty(nameDomestic)) {
                    resId = context.getResources().getIdentifier(nameDomestic, "string", context.getPackageName());
                }
            }

            // getIdentifier returns 0 when no resource matches, so the result stays null for an
            // unknown or empty name.
            if (resId > 0) {
                result = context.getResources().getString(resId);
            }
        }
        return result;
    }

}
