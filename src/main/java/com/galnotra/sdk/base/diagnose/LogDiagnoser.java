/*
 * Collects up to 100 of the most recent log lines for the diagnostic report. The in-memory cache
 * is used first. When it holds fewer than 100 lines, the files that LogUtils.getLogFile returns
 * for indexes 0 to 3 are read in turn. From each file, the last lines that still fit are put in
 * front of what was already collected.
 */
package com.galnotra.sdk.base.diagnose;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

class LogDiagnoser implements LifeCycleInterface {

    LogDiagnoser() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    List<String> diagnose() {
        List<String> list = new ArrayList<String>();
        List<String> cacheList = LogUtils.getCacheList();
        int logSize = 100;
        if (cacheList.size() < logSize) {
            list.addAll(cacheList);
            int leftSize = logSize - cacheList.size();
            int i = 0;
            // Example: 30 cached lines leave 70 to fill. If file 0 has 50 lines, all 50 are added
            // and 20 remain; then the last 20 lines of file 1 fill the rest and the loop stops.
            // leftSize stays above zero inside the loop, which the queue capacity below requires.
            while (leftSize > 0 && i <= 3) { //最多回溯到3小时前的日志文件
                File logFile = LogUtils.getLogFile(i++);
                if (logFile.exists() && !logFile.isDirectory()) {
                    BufferedReader bufferedReader = null;
                    try {
                        Queue<String> holder = new LinkedBlockingQueue<String>(leftSize);
                        bufferedReader = new BufferedReader(new FileReader(logFile));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            // The queue is bounded to leftSize. When it is full, the oldest line
                            // is dropped and the new one added, so only the file's last leftSize
                            // lines remain.
                            if (!holder.offer(line)) {
                                holder.poll(); //移除最先入队的元素并返回（有可能为空），插入生效
                                holder.offer(line);
                            }
                        }
                        // Inserted at the front, so lines from each higher index go before those
                        // of lower indexes and before the cache.
                        list.addAll(0, holder);
                        leftSize = leftSize - holder.size();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            // With 100 or more cached lines, no file is read and only the last 100 lines are
            // taken.
            list.addAll(cacheList.subList(cacheList.size() - logSize, cacheList.size()));
        }

        return list;
    }

}
