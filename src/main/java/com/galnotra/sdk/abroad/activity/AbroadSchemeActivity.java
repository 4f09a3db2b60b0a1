/*
 * Transparent entry point for a link whose host equals the SDK app's package name and whose
 * "action" query parameter is "resume". It brings another task of that package to the front if one
 * is found, and otherwise starts the package's launch activity. It finishes itself once the link
 * has been handled or rejected.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;

import java.util.List;

public class AbroadSchemeActivity extends BaseActivity {

    private static final String PARAM_NAME_ACTION = "action";
    private static final String ACTIION_RESUME_APPLICATION = "resume";

    private Uri mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null){
            finish();
        }else{
            mData = intent.getData();

            if (mData != null){
                String host = mData.getHost();
                // Links with a missing or different host are closed without action; for package
                // "a.b", only a link such as ...://a.b?action=resume gets through.
                if (TextUtils.isEmpty(host) || !host.equals(SDKRuntime.getInstance().getPackageName())){
                    finish();
                }else{
                    String action = intent.getData().getQueryParameter(PARAM_NAME_ACTION);
                    // The constant is on the left of equals, so a link without the parameter,
                    // where action is null, simply fails the test.
                    if (ACTIION_RESUME_APPLICATION.equals(action)){
                        doResume();
                    }else{
                        finish();
                    }
                }
            }else{
                finish();
            }

        }
    }

    private void doResume() {
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Recent tasks are searched only on Honeycomb or later; older versions always start the
        // launch activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Integer.MAX_VALUE asks for as many recent tasks as the system returns, and
            // RECENT_IGNORE_UNAVAILABLE leaves out tasks that cannot be restored.
            List<ActivityManager.RecentTaskInfo> tasks = manager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

            if (tasks != null && !tasks.isEmpty()){
                boolean bringToFront = false;

                for (ActivityManager.RecentTaskInfo task : tasks){
                    try{
                        // This activity's own task is excluded, so a different task of the package
                        // is brought forward; a null baseIntent or component throws and that task
                        // is skipped.
                        if (SDKRuntime.getInstance().getPackageName().equals(task.baseIntent.getComponent().getPackageName())
                                && task.id != getTaskId()){
                            bringToFront = true;
                            manager.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                            break;
                        }
                    }catch (Exception e){
                        // The flag is set just before moveTaskToFront, so if that call throws, the
                        // flag is reset and the search moves on to the next task.
                        bringToFront = false;
                    }
                }
                if (!bringToFront){
                    startMainActivity();
                }
            }else{
                startMainActivity();
            }
        }else{
            startMainActivity();
        }
        finish();
    }

    private void startMainActivity(){
        PackageManager manager = getPackageManager();
        Intent launcher = manager.getLaunchIntentForPackage(SDKRuntime.getInstance().getPackageName());
        startActivity(launcher);
    }

}
