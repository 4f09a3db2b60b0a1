/*
 * Validates user input for the overseas login screens and turns error codes into toasts. Each
 * check method takes its verdict from CommonWidgetUtils and returns it. When the input fails and
 * an activity is given, it also shows a short centered toast describing the rule, so a null
 * activity gives a silent check. handleCommonError maps an error code to a message and toasts it
 * when there is one.
 */
package com.galnotra.sdk.abroad.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.widget.CommonToast;

/**
 * 海外渠道集成专用的Widget工具类。
 */
public class WidgetUtils
{
    public static boolean checkPlayerIdValid(Activity activity, CharSequence playerId)
    {
        // A null player ID is passed on as null rather than converted to text; the verdict comes
        // from the shared rule.
        boolean bValid = CommonWidgetUtils.checkPlayerIdValid(playerId != null ? playerId.toString() : null);

        if (!bValid && activity != null)
        {
            // Collects the characters of SPECIAL_CHARSET, in iteration order and with no
            // separator, into one string for the message.
            StringBuilder specialBuilder = new StringBuilder();
            for (Character c : CommonWidgetUtils.SPECIAL_CHARSET)
            {
                specialBuilder.append(c);
            }

            // The 6 and 16 are only text arguments for the message; the length rule itself is
            // applied in CommonWidgetUtils, so the two must be kept in step.
            CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_abroad_err_player_id_char,
                    "6",
                    "16",
                    specialBuilder.toString()),
                    Toast.LENGTH_SHORT).showAtCenter();
        }
        return bValid;
    }

    public static boolean checkPasswordValid(Activity activity, CharSequence password)
    {
        boolean bValid = CommonWidgetUtils.checkPasswordValid(password);

        if (!bValid && activity != null)
        {
            CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_abroad_err_password_char,
                    "6",
                    "16"),
                    Toast.LENGTH_SHORT).showAtCenter();
        }
        return bValid;
    }

    public static boolean checkVerifyCodeValid(Activity activity, CharSequence verifyCode)
    {
        boolean bValid = CommonWidgetUtils.checkVerifyCodeValid(verifyCode);

        if (!bValid && activity != null)
        {
            // The length in the message is taken from VERIFY_CODE_LENGTH, so the message follows
            // that constant.
            CommonToast.makeCommonText(activity,
                    activity.getString(R.string.lilith_sdk_abroad_err_verify_code_format, CommonWidgetUtils.VERIFY_CODE_LENGTH),
                    Toast.LENGTH_SHORT).showAtCenter();
        }
        return bValid;
    }

    public static boolean checkProtocolValid(Activity activity, boolean bAgree)
    {
        // No shared rule is involved here: the agreement flag itself is the verdict.
        if (!bAgree && activity != null)
        {
            CommonToast.makeCommonText(activity, R.string.lilith_sdk_abroad_err_protocol, Toast.LENGTH_SHORT)
                    .showAtCenter();
        }
        return bAgree;
    }

    public static final void handleCommonError(Context context, int errCode)
    {
        if (context != null)
        {
            String msg = null;
            switch (errCode)
            {
                // Success and an undefined server error both leave msg null, so nothing is shown
                // for them.
                case ErrorConstants.ERR_SUCCESS:
                case ErrorConstants.ERR_SERVER_UNDEFINED:
                {
                    break;
                }
                case ErrorConstants.ERR_NETWORK:
                {
                    msg = context.getString(R.string.lilith_sdk_abroad_err_network);
                    break;
                }
                case ErrorConstants.ERR_SERVER_ACTI_CODE_INCORRECT:
                {
                    msg = context.getString(R.string.lilith_sdk_abroad_err_acti_not_correct);
                    break;
                }
                default:
                {
                    // Any other code falls back to a generic connection message with the code
                    // inserted as text, e.g. 1003 is passed as "1003".
                    msg = context.getString(R.string.lilith_sdk_abroad_err_connection, errCode + "");
                    break;
                }
            }

            // Skips the toast when no message was chosen or the chosen string is empty.
            if (!TextUtils.isEmpty(msg))
            {
                CommonToast.makeCommonText(context, msg, Toast.LENGTH_SHORT).showAtCenter();
            }
        }
    }
}
