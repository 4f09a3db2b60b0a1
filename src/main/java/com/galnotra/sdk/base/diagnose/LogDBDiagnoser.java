/*
 * Turns the 20 newest log and crash rows of the log database into text lines, oldest first, for
 * the diagnostic report. When no log helper is registered, it returns an empty list.
 */
package com.galnotra.sdk.base.diagnose;

import android.text.TextUtils;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.database.LogSQLiteHelper;
import com.galnotra.sdk.base.model.LogItem;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class LogDBDiagnoser implements LifeCycleInterface {

    LogDBDiagnoser() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    List<String> diagnose() {
        List<String> result = new ArrayList<String>();

        LogSQLiteHelper logSQLiteHelper = (LogSQLiteHelper) SDKRuntime.getInstance().getDBHelper(DBCenter.LOG_DB);
        if (logSQLiteHelper != null) {
            // Rows arrive newest first, and each line is inserted at index 0, so the list ends up
            // oldest first.
            List<LogItem> logItems = logSQLiteHelper.queryLogsOrCrashes(20);
            if (logItems != null && (!logItems.isEmpty())) {
                for(LogItem logItem: logItems) {
                    if (logItem != null) {
                        String text = logItem.getText();
                        if (!TextUtils.isEmpty(text)) {
                            // Each line holds the formatted time, a tab, the type, a tab, then the
                            // stored JSON text with its newlines turned into '|', ending in '|'.
                            result.add(0, LogUtils.LOG_SDF.format(new Date(logItem.getTimeStamp())) + "\t"
                                    + logItem.getType() + "\t"
                                    + text.replace('\n', '|') + "|");
                        }
                    }
                }
            }
        }

        return result;
    }

}
