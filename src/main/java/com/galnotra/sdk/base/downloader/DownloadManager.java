/*
 * Downloads files in parallel byte ranges. Posted tasks wait in a FIFO queue, and a pool of
 * download threads splits the head task into blocks, fetching each range over HTTP into a
 * fixed-size buffer. A smaller pool of output threads passes each filled buffer to that task's
 * writer. Buffers move from free to writing to write-finished to outputting and back to free,
 * under one lock with two wake-up conditions; a second lock guards the task queue, startup
 * readiness and task-finish wake-ups. init must run before posting tasks, and uninit interrupts
 * every worker and clears both queues.
 */
package com.galnotra.sdk.base.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 下载管理类
 */
public class DownloadManager implements ContextLifeCycle {

	private static final String TAG = "DownloadManager";

	/**
	 * 允许的最大的块大小.
	 */
	static final int CONFIG_MAX_BLOCK_SIZE = 64 * 1024;

	/**
	 * 默认允许的并发下载线程数.
	 */
	static final int CONFIG_MAX_DOWNLOADING_THREAD_COUNT = Math.max(2 * Runtime.getRuntime().availableProcessors() - 1, 3);

	/**
	 * 默认缓冲池大小: 允许的缓冲的最大个数(最小为并发下载线程数+1).
	 */
	static final int CONFIG_MAX_WRITING_BUFFER_COUNT = Math.max((int)((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / (2 * CONFIG_MAX_BLOCK_SIZE)), CONFIG_MAX_DOWNLOADING_THREAD_COUNT + 1);

	/**
	 * 默认输出线程数
	 */
	static final int CONFIG_MAX_OUTPUTING_THREAD_COUNT = (CONFIG_MAX_DOWNLOADING_THREAD_COUNT + 1) / 2;

	/**
	 * 最大的版本失效时间
	 */
	static final long MAX_OUT_DATE_TIME = 5 * 24 * 60 * 60 * 1000; // 5 days

	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly
	 * constructed instance to another thread.
	 */
	private static volatile DownloadManager sInstance = null;

	/**
	 * Held weakly; once the context is collected, both preference getters return null and
	 * getVersionCode returns 0.
	 */
	private WeakReference<Context> mContextRef;
	private HttpDownloader mDownloader;
	/**
	 * Set in init; 0 means unknown, which turns off both the upgrade cleanup in init and the path
	 * recording in postDownloadTask.
	 */
	private int mVersionCode = 0;

	private DownloadManager() {

	}

	/**
	 * 获取单例管理类, 注意必须在之后手动调用init()和uninit()
	 * @return DownloadManager
	 */
	public static final DownloadManager getInstance() {
		if (null == sInstance) {
			synchronized (DownloadManager.class) {
				if (null == sInstance) {
					sInstance = new DownloadManager();
				}
			}
		}
		return sInstance;
	}

	@Override
	public void init(Context context) {
		// Stays false until the cleanup thread below finishes, if one starts, so that download
		// workers block on mManagerReadyCondition instead of taking blocks.
		mManagerReady = false;
		// With 4 processors, for example, the download pool has max(2*4-1, 3) = 7 threads and the
		// output pool (7+1)/2 = 4; the buffer cap is free heap divided by 128 KiB, but never below
		// 8.
		LOGD("DownloadManager creating, max block size is %d, max buffer count is %d, download work count is %d...", CONFIG_MAX_BLOCK_SIZE, CONFIG_MAX_WRITING_BUFFER_COUNT, CONFIG_MAX_DOWNLOADING_THREAD_COUNT);
		mContextRef = new WeakReference<Context>(context);
		// The task queue is unbounded, while the buffer queue is capped at
		// CONFIG_MAX_WRITING_BUFFER_COUNT and filled lazily by getBufferWithState.
		mDownloadTaskQueue = new LinkedBlockingQueue<DownloadTask>();
		mBufferQueue = new LinkedBlockingQueue<Buffer>(CONFIG_MAX_WRITING_BUFFER_COUNT);
		mDownloader = new HttpDownloaderImpl();
		mDownloader.init(context);
		downloadWorkers = new DownloadWorker[CONFIG_MAX_DOWNLOADING_THREAD_COUNT];
		outputWorkers = new OutputWorker[CONFIG_MAX_OUTPUTING_THREAD_COUNT];
		// 去除已保存的临时文件
		boolean bCleaningOnUpdate = false;
		mVersionCode = getVersionCode();
		SharedPreferences downloadVersionSP = getDownloadVersionSP();
		final int versionCode = downloadVersionSP.getInt("version_code", 0);
		// Cleanup runs only on an upgrade: a stored 0 or 11 with a running 12 stores 12 and
		// deletes the paths recorded earlier, while an equal version does nothing. The list is
		// removed before the thread starts, so tasks posted under the new version begin a fresh
		// list.
		if (null != downloadVersionSP && mVersionCode > 0 && mVersionCode > versionCode) { // 清除上一个版本的所有临时文件
			final Set<String> oldPathSet = formatStringToSet(downloadVersionSP.getString("path_list", null));
			downloadVersionSP.edit().putInt("version_code", mVersionCode).remove("path_list").commit();
			if (null != oldPathSet && !oldPathSet.isEmpty()) {
				(new Thread(){
					@Override
					public void run() {
						// Files are deleted while this lock is held, and readiness is set and
						// signalled under it too, so a worker blocked in getNextValidBlockByWait
						// wakes only after every old .tmp and .cfg file is gone.
						mBlockQueryLock.lock(); // 其他线程调用, 需要阻断
						try {
							for (String path : oldPathSet) {
								if (null != path){
									File tmpFile = new File(path + ".tmp");
									File cfgFile = new File(path + ".cfg");
									tmpFile.delete();
									cfgFile.delete();
								}
							}
							LOGD("Temp files of version %d cleared...", versionCode);
							mManagerReady = true;
							mManagerReadyCondition.signalAll();
						} finally {
							mBlockQueryLock.unlock();
						}
					}
				}).start();
				// Keeps the flag below from marking the manager ready; the cleanup thread does
				// that itself once it is done.
				bCleaningOnUpdate = true;
			}
		}
		if (!bCleaningOnUpdate) {
			mManagerReady = true;
		}
		// Workers start last because they read the queues and the buffer pool as soon as they run.
		int i = 0;
		for (i = 0; i < downloadWorkers.length; i++) {
			downloadWorkers[i] = new DownloadWorker("lilith_sdk_download_" + i);
			downloadWorkers[i].start();
		}
		for (i = 0; i < outputWorkers.length; i++) {
			outputWorkers[i] = new OutputWorker("lilith_sdk_output_" + i);
			outputWorkers[i].start();
		}
	}

	@Override
	public void uninit() {
		// Workers waiting on a condition get an InterruptedException, set their interrupt flag
		// again, and leave their loops. The queues are cleared but still exist after this call.
		mManagerReady = false;
		if (null != downloadWorkers) {
			for (DownloadWorker worker : downloadWorkers) {
				if (null != worker) {
					worker.quit();
				}
			}
		}
		if (null != outputWorkers) {
			for (OutputWorker worker : outputWorkers) {
				if (null != worker) {
					worker.quit();
				}
			}
		}
		clearDownloadTasks();
		if (null != mBufferQueue) {
			mBufferQueue.clear();
		}
		if (null != mDownloader) {
			mDownloader.uninit();
		}
	}

	/**
	 * Removes every queued task, including the head task whose blocks workers may already hold;
	 * those blocks still report back to their task object through finishDownloadBlock.
	 */
	public void clearDownloadTasks() {
		if (null != mDownloadTaskQueue) {
			mDownloadTaskQueue.clear();
			LOGD("tasks clearing...");
		}
	}

	/**
	 * Workers only ever serve the head of the queue, so removing it drops the task being
	 * downloaded now.
	 */
	public void cancelCurrentDownloadTask() {
		if (null != mDownloadTaskQueue) {
			mDownloadTaskQueue.poll();
		}
	}

	public int getDownloadQueueCount() {
		return null != mDownloadTaskQueue ? mDownloadTaskQueue.size() : 0;
	}

	/**
	 * Returns true once the URL parses and the query thread has started; the length or the error
	 * arrives later on the main thread.
	 */
	public boolean queryFileSize(String url, final DownloadTask.QuerySizeListener listener) {
		boolean bStartOk = false;
		if (!TextUtils.isEmpty(url)) {
			try {
				final URL downloadUrl = new URL(url);
				(new Thread(){
					@Override
					public void run() {
						final Handler mainHandler = new Handler(Looper.getMainLooper());
						HttpDownloader.Result lengthResult;
						try {
							lengthResult = mDownloader.getRemoteFileLength(downloadUrl, 3, new DownloadTask.Config().setAllowUseMobile(true));
						} catch (IllegalArgumentException e) { // neither http nor https
							lengthResult = new HttpDownloader.Result();
							lengthResult.errCode = DownloadConstants.ERR_PARAM;
						}
						// Final copy so that the posted runnables can capture the result.
						final HttpDownloader.Result result = lengthResult;
						if (result.isSuccess()){
							mainHandler.post(new Runnable(){
								@Override
								public void run() {
									if (null != listener){
										listener.onQuerySuccess(result.params.getLong("length"));
									}
								}
							});
						} else {
							mainHandler.post(new Runnable(){
								@Override
								public void run() {
									if (null != listener){
										listener.onQueryFail(result.errCode, result.errMsg);
									}
								}
							});
						}
					}
				}).start();
				bStartOk = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return bStartOk;
	}

	/**
	 * Returns true as soon as the background thread starts, whatever happens next, even when the
	 * task later turns out to be a duplicate.
	 */
	public boolean postDownloadTask(final DownloadTask task) {
		boolean bPostOk = false;
		if (null != mDownloadTaskQueue && null != task) {
			(new Thread(){
				@Override
				public void run() {
					SharedPreferences downloadVersionSP = getDownloadVersionSP();
					if (null != downloadVersionSP) {
						String filePath = null;
						if (null != task && null != task.getWriter()) {
							filePath = task.getWriter().getTargetPath();
						}
						// A path is recorded only while the stored version matches the running
						// one, so the next version's init can delete its .tmp and .cfg files.
						// The preferences object is one per name, so tasks posted together add their
						// paths one at a time.
						synchronized (downloadVersionSP) {
							if (null != filePath && mVersionCode > 0 && mVersionCode == downloadVersionSP.getInt("version_code", 0)) {
								Set<String> pathSet = formatStringToSet(downloadVersionSP.getString("path_list", null));
								if (null == pathSet) {
									pathSet = new HashSet<String>();
								}
								pathSet.add(filePath);
								downloadVersionSP.edit().putString("path_list", formatSetToString(pathSet)).commit();
							}
						}
					}
					mBlockQueryLock.lock(); // 其他线程调用, 需要阻断
					try {
						// If an equal task (isSameTask) is already queued, only its listener is
						// replaced so that the newest caller gets the callbacks; the new task
						// object is dropped.
						for (DownloadTask task1 : mDownloadTaskQueue) {
							if (null != task1) {
								if (task1.isSameTask(task)) {
									task1.setListener(task.getListener());
									return;
								}
							}
						}
						mDownloadTaskQueue.offer(task);
						// Wakes workers waiting in getNextValidBlockByWait on an empty queue.
						mNewTaskCondition.signalAll();
					} finally {
						mBlockQueryLock.unlock();
					}
				}
			}).start();
			bPostOk = true;
		}
		return bPostOk;
	}
	
	/**
	 * Runs the CDN lookup off the calling thread; returns false only when init has not run or
	 * fileName is empty.
	 */
	public boolean postLilithCdnDownloadTask(
			final String filePath, 
			final String fileName, 
			final DownloadTask.Config config,
			final DownloadTask.Listener listener) {
		boolean bPostOk = false;
		if (null != mDownloadTaskQueue && null != fileName && fileName.length() > 0) {
			(new Thread(){
				@Override
				public void run() {
					// First attempt: retry 0, with no earlier length or progress to carry over.
					postLilithCdnDownloadTask(filePath, fileName, config, listener, 0, 0, 0);
				}
			}).start();
			bPostOk = true;
		}
		return bPostOk;
	}
	
	/**
	 * Each call asks getAvailableCdn for fileName with the retry index, derives the target file
	 * from the URL, and posts a normal task whose listener wraps the caller's and may call this
	 * method again with retry + 1.
	 */
	private void postLilithCdnDownloadTask(
			final String filePath,
			final String fileName,
			final DownloadTask.Config config, 
			final DownloadTask.Listener listener,
			final long lastTotalLength, 
			final double lastMaxPercent,
			final int retry) {
		if (mDownloader != null) {
			final HttpDownloader.Result result = mDownloader.getAvailableCdn(fileName, retry);
			if (result != null && result.isSuccess()){
				String url = null;
				String md5 = null;
				if (result.params.containsKey("url")){
					url = result.params.getString("url");
				}
				if (result.params.containsKey("md5")){
					md5 = result.params.getString("md5");
				}
				File target = null;
				if (!TextUtils.isEmpty(url)){
					// For a URL ending in "/a/pack%20v2.zip" the last segment decodes to "pack
					// v2.zip", giving filePath/pack v2.zip; a segment decoding to "../x" fails
					// isPlainFileName and leaves target null.
					String[] split = url.split("\\/");
					if (null != split && split.length > 0) {
						String decodedFileName = split[split.length - 1];
						try {
							decodedFileName = URLDecoder.decode(decodedFileName, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (isPlainFileName(decodedFileName)) {
							target = new File(filePath, decodedFileName);
						}
					}
				}
				if (null != target && !TextUtils.isEmpty(md5)) { // 地址和 MD5 是必须的
					final SharedPreferences downloadSp = getDownloadSP();
					if (null != downloadSp) {
						String path = downloadSp.getString(fileName, null);
						// If this fileName last resolved to another path, that file and its .tmp
						// and .cfg files are deleted before the new path is stored, so a renamed
						// CDN file leaves no leftovers.
						if (!TextUtils.isEmpty(path) && !path.equals(target.getPath())) {
							File file = new File(path);
							File tmpFile = new File(path + ".tmp");
							File cfgFile = new File(path + ".cfg");
							file.delete();
							tmpFile.delete();
							cfgFile.delete();
						}
						downloadSp.edit().putString(fileName, target.getPath()).commit();
					}
					// Reported progress never goes back across retries, since each callback uses
					// the larger of lastMaxPercent and the new percent.
					DownloadTask.Listener realListener = new DownloadTask.Listener() {
						@Override
						public void onDownloadStart(String url, String filePath, long totalLength, double percent) {
							if (null != listener){
								// If the first attempt failed at 0.6 and the retry restarts at
								// 0.2, the caller gets onDownloadProgress at 0.6 with speed 0
								// instead of a second start.
								if (lastMaxPercent > percent && retry > 0) { // 如果失败过一次, 之后的百分比均不从默认开始
									listener.onDownloadProgress(url, filePath, totalLength, lastMaxPercent, 0);
								} else {
									listener.onDownloadStart(url, filePath, totalLength, percent);
								}
							}
						}

						@Override
						public void onDownloadProgress(String url, String filePath, long totalLength, double percent, double speed) {
							if (null != listener){
								listener.onDownloadProgress(url, filePath, totalLength, Math.max(lastMaxPercent, percent), speed);
							}
						}

						@Override
						public void onDownloadSuccess(String url, String filePath, long totalLength, Bundle extra) {
							if (null != listener){
								listener.onDownloadSuccess(url, filePath, totalLength, extra);
							}
						}

						@Override
						public void onDownloadFail(String url, String path, long totalLength, double percent, int errCode, String errMsg) {
							// Only network errors and MD5 mismatches lead to another CDN lookup;
							// every other error goes straight to the caller.
							if (errCode != DownloadConstants.ERR_NETWORK && errCode != DownloadConstants.ERR_FILE_MD5_MISMATCH) {
								if (null != listener){
									listener.onDownloadFail(url, path, totalLength, Math.max(lastMaxPercent, percent), errCode, errMsg);
								}
							} else if (retry >= 4) { // 重试次数用尽
								if (null != listener){
									listener.onDownloadFail(url, path, totalLength, Math.max(lastMaxPercent, percent), errCode, errMsg);
								}
							} else { // 重新获取 CDN 地址后再次下载
								// Retries 0 through 4 allow at most five attempts; a failure at
								// retry 4 is passed on above.
								postLilithCdnDownloadTask(filePath, fileName, config, listener, totalLength, percent, retry + 1);
							}
						}
					};
					// Goes through postDownloadTask, so the duplicate check and temp path
					// recording apply here as well.
					postDownloadTask(new DownloadTask.Builder().setURL(url).setTargetFile(target.getPath()).setMD5(md5).applyConfig(config).setListener(realListener).build());
				} else if (null != listener){
					// Final copies so that the posted runnable can capture them.
					final String finalUrl = url;
					final String finalPath = null == target ? null : target.getPath();
					(new Handler(Looper.getMainLooper())).post(new Runnable(){
						@Override
						public void run() {
							if (null != listener){
								// Reports code -2 when the CDN reply lacks a usable file name or
								// MD5. Progress is lastMaxPercent, a fraction as in the other callbacks.
								listener.onDownloadFail(finalUrl, finalPath, lastTotalLength, lastMaxPercent, DownloadConstants.ERR_NETWORK, null);
							}
						}
					});
				}
			} else if (null != listener){
				(new Handler(Looper.getMainLooper())).post(new Runnable(){
					@Override
					public void run() {
						if (null != listener){
							// No target name is known when the lookup fails, so the path reported
							// is filePath joined with fileName; a null result reports -2 with no
							// message.
							listener.onDownloadFail(null, new File(filePath, fileName).getPath(), lastTotalLength, lastMaxPercent, null == result ? -2 : result.errCode, null == result ? null : result.errMsg);
						}
					}
				});
			}
		}
	}
	
	/**
	 * 文件名不能包含目录分隔符, 也不能是 "." 或 ".."
	 */
	private static boolean isPlainFileName(String name) {
		// "pack.zip" passes; "a/b", "." and ".." fail. Both '/' and File.separatorChar are
		// checked, so the rule still holds if the separator is not '/'.
		return null != name
				&& name.indexOf('/') < 0
				&& name.indexOf(File.separatorChar) < 0
				&& !".".equals(name)
				&& !"..".equals(name);
	}

	/**
	 * Maps each CDN fileName to the target path last used for it; read and rewritten in
	 * postLilithCdnDownloadTask.
	 */
	private SharedPreferences getDownloadSP() {
		SharedPreferences sp = null;
		if (null != mContextRef) {
			Context context = mContextRef.get();
			if (null != context) {
				sp = context.getSharedPreferences(context.getPackageName() + ".lilith.sdk.download", Context.MODE_PRIVATE);
			}
		}
		return sp;
	}

	/**
	 * Holds "version_code" and "path_list", the temp paths recorded under that version for cleanup
	 * after an upgrade.
	 */
	private SharedPreferences getDownloadVersionSP() {
		SharedPreferences sp = null;
		if (null != mContextRef) {
			Context context = mContextRef.get();
			if (null != context) {
				sp = context.getSharedPreferences(context.getPackageName() + ".lilith.sdk.download.version", Context.MODE_PRIVATE);
			}
		}
		return sp;
	}

	/**
	 * 将文件路径字符串转为 Set
	 */
	private Set<String> formatStringToSet(String str) {
		Set<String> set = null;
		if (null != str && str.length() > 0){
			set = new HashSet<String>();
			// "x:y" gives {x, y}; null or empty input gives null rather than an empty set, and
			// callers test for that.
			String[] split = str.split(":");
			if (null != split){
				for (String s : split){
					if (null != s) {
						set.add(s);
					}
				}
			}
		}
		return set;
	}

	/**
	 * 将 Set 转成文件路径字符串
	 */
	private String formatSetToString(Set<String> set) {
		// Inverse of formatStringToSet: {x, y} gives "x:y" in HashSet order; an empty or null set
		// gives null.
		String str = null;
		if (null != set && !set.isEmpty()){
			StringBuilder sb = new StringBuilder();
			boolean bAfterFirst = false;
			for (String s : set){
				if (null != s) {
					if (!bAfterFirst) {
						bAfterFirst = true;
					} else {
						sb.append(":");
					}
					sb.append(s);
				}
			}
			str = sb.toString();
		}
		return str;
	}

	private int getVersionCode() {
		int versionCode = 0;
		if (null != mContextRef) {
			Context context = mContextRef.get();
			if (null != context) {
				PackageInfo packageInfo = null;
				try {
					// A missing package is logged and leaves versionCode at 0.
					packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (null != packageInfo) {
					versionCode = packageInfo.versionCode;
				}
			}
		}
		return versionCode;
	}

	private DownloadTask.Block getNextValidBlockByWait() {
		DownloadTask.Block block = null;
		if (null != mDownloadTaskQueue) {
			// Only the head task is served, so tasks download one after another in the order
			// posted, with every worker sharing the blocks of that one task.
			DownloadTask currentTask = mDownloadTaskQueue.peek(); // 获取队首的下载任务
			mBlockQueryLock.lock(); // 在获取过程中, 可能有新任务到来需要阻断
			
			try {
				if (!mManagerReady) { // 等待就绪后由调用方重新获取
					try {
						mManagerReadyCondition.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
					return block;
				}
				// Empty queue: waits for postDownloadTask to signal, then returns null so that the
				// caller looks again.
				if (null == currentTask) {
					try {
						mNewTaskCondition.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
					return block;
				}
				DownloadTask.Error error = null;
				// The first worker to find a new task fetches its length while holding the lock,
				// so the other workers block here rather than sending the same request.
				if (currentTask.state == DownloadTask.STATE_NEW && null != mDownloader) {
					HttpDownloader.Result result = null;
					try {
						result = mDownloader.getRemoteFileLength(currentTask.getUrl(), 3, currentTask.config);
					} catch (IllegalArgumentException e) {
						error = new DownloadTask.Error();
						error.errCode = DownloadConstants.ERR_PARAM;
					}
					if (null == error) {
						if (null != result && result.isSuccess()) {
							long totalLength = result.params.getLong("length", -1);
							// A missing length (the -1 default) or a zero length counts as a
							// network error.
							if (totalLength > 0) {
								currentTask.setInitInfo(totalLength);
							} else {
								error = new DownloadTask.Error();
								error.errCode = DownloadConstants.ERR_NETWORK;
							}
						} else {
							error = new DownloadTask.Error();
							error.errCode = null != result ? result.errCode : -2;
						}
					}
				}
				// If setInitInfo leaves the task in STATE_NEW, it is failed as unknown rather than
				// served.
				if (null == error && currentTask.state == DownloadTask.STATE_NEW) {
					error = new DownloadTask.Error();
					error.errCode = DownloadConstants.ERR_UNKNOWN;
				}
				if (null != error) { // 初始化失败, 不能继续, 通知失败
					currentTask.onDownloadFail(error);
				}
				if (currentTask.state == DownloadTask.STATE_DOWNLOAD_SUCCESS || currentTask.state == DownloadTask.STATE_DOWNLOAD_FAIL) { // 已经完成
					// 不论成功或者失败, 移出队列
					mDownloadTaskQueue.remove(currentTask);
					if (mDownloadTaskQueue.isEmpty() && null != mBufferQueue) { // 如果队列空了, 清空缓冲区
						mBufferQueue.clear();
					}
					return block;
				}
				// 尝试获取任务
				block = currentTask.getNextValidBlock();
				// No block is free while the task is still unfinished, for instance when all
				// remaining blocks are in flight; waits for finishDownloadBlock or updateBlockFlag
				// to signal.
				if (null == block) {
					try {
						mTaskFinishCondition.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
			} finally {
				mBlockQueryLock.unlock();
			}
		}
		return block;
	}

	/**
	 * 只有当 released 为 true 即被 Buffer 类正常管理时, 直接使用 result 结果; 否则使用 errCode 为 -1 的失败结果
	 */
	private boolean finishDownloadBlock(DownloadTask.Block block, boolean released, HttpDownloader.Result result) {
		// Called from releaseWritableBuffer while mBufferLock is held, so mBlockQueryLock is
		// always taken inside mBufferLock, the same order updateBlockFlag uses; keeping that order
		// avoids deadlock.
		if (null != block && null != block.task) {
			mBlockQueryLock.lock(); // 其他线程调用, 需要阻断
			try {
				if (!released) {
					result = new HttpDownloader.Result();
					result.errCode = DownloadConstants.ERR_UNKNOWN;
				}
				boolean bFinished = block.task.finishDownloadBlock(block, result);
				// a block that failed for good fails the task: workers waiting for its end wake
				if (block.task.state == DownloadTask.STATE_DOWNLOAD_FAIL) {
					mTaskFinishCondition.signalAll();
				}
				return bFinished;
			} finally {
				mBlockQueryLock.unlock();
			}
		}
		return false;
	}

	private boolean updateBlockFlag(DownloadTask.Block block, boolean bSuccess) {
		if (null != block && null != block.task) {
			// Records the block as written (true) or as failed (false) in its task; only the
			// signal below takes mBlockQueryLock.
			block.task.updateBlockFlag(block, bSuccess);
			// A write that finishes the task, with success or failure, wakes workers waiting on
			// mTaskFinishCondition.
			if (block.task.state == DownloadTask.STATE_DOWNLOAD_SUCCESS || block.task.state == DownloadTask.STATE_DOWNLOAD_FAIL) { // 如果检测到完成, 通知其它线程再次确认任务结束
				mBlockQueryLock.lock(); // 其他线程调用, 需要阻断
				try {
					mTaskFinishCondition.signalAll();
				} finally {
					mBlockQueryLock.unlock();
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * A 64 KiB slot in the shared pool. Each transition works only from one state and returns
	 * false otherwise, and the manager makes these transitions while holding mBufferLock.
	 */
	static final class Buffer{
		static final int STATE_FREE = 0;
		static final int STATE_WRITING = 1;
		static final int STATE_WRITE_FINISH = 2;
		static final int STATE_OUTPUTING = 3;

		int state;
		DownloadTask.Block block;
		/**
		 * Counts startOutput calls since the last startWrite; releaseOutputableBuffer gives up
		 * once it exceeds 3.
		 */
		int outputTryCount;
		byte[] buffer = null;
		Buffer() {
			state = STATE_FREE;
			outputTryCount = 0;
			block = null;
			buffer = new byte[DownloadManager.CONFIG_MAX_BLOCK_SIZE];
		}
		boolean startWrite() {
			if (state == STATE_FREE) {
				state = STATE_WRITING;
				// Clears the link and count from any earlier use so that a new download starts
				// with a clean buffer.
				block = null;
				outputTryCount = 0;
				return true;
			}
			return false;
		}
		boolean finishWrite(boolean bSuccess, DownloadTask.Block block) {
			if (state == STATE_WRITING) {
				if (bSuccess) {
					state = STATE_WRITE_FINISH;
					if (null != block) {
						this.block = block;
					}
				} else {
					// A failed download returns the buffer to the free pool; its contents are
					// never output.
					state = STATE_FREE;
				}
				return true;
			}
			return false;
		}
		boolean startOutput() {
			if (state == STATE_WRITE_FINISH) {
				state = STATE_OUTPUTING;
				outputTryCount++;
				return true;
			}
			return false;
		}
		boolean finishOutput(boolean bSuccess) {
			if (state == STATE_OUTPUTING) {
				if (bSuccess) {
					state = STATE_FREE;
				} else {
					// A failed output keeps the data in the buffer so that another output worker
					// can try again.
					state = STATE_WRITE_FINISH;
				}
				return true;
			}
			return false;
		}
	}

	private OutputWorker[] outputWorkers;
	private final class OutputWorker extends Thread {
		OutputWorker(String name) {
			super(name);
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				Buffer buffer = null;
				boolean bSuccess = false;
				try {
					// getOutputableBufferByWait returns null after each wakeup, so the thread
					// waits again until a finished buffer is found, or it is interrupted.
					while (null == buffer && !isInterrupted()) {
						buffer = getOutputableBufferByWait();
					}
					// If the block, task or writer is missing, bSuccess stays false and counts as
					// a failed output attempt.
					if (null != buffer && null != buffer.block && null != buffer.block.task && null != buffer.block.task.getWriter()){
						bSuccess = buffer.block.task.getWriter().writeBuffer(buffer);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Released in finally so that a writer exception still ends the output state
					// and wakes waiting threads.
					if (null != buffer){
						releaseOutputableBuffer(buffer, bSuccess);
					}
				}
			}
		}

		public void quit() {
			interrupt();
		}
	}
	
	private DownloadWorker[] downloadWorkers;
	private final class DownloadWorker extends Thread {
		DownloadWorker(String name) {
			super(name);
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				DownloadTask.Block block = null;
				Buffer buffer = null;
				HttpDownloader.Result result = null;
				try {
					// The block is taken before a buffer, so a worker may hold a block while it
					// waits for a free buffer.
					while (null == block && !isInterrupted()) {
						block = getNextValidBlockByWait();
					}
					while (null == buffer && !isInterrupted()) {
						buffer = getWritableBufferByWait();
					}
					if (null == block || null == buffer) { // interrupted: the loop ends
						continue;
					}
					long rangeStart = block.getRangeStart();
					long rangeEnd = block.getRangeEnd();
					// The result decides the next step: on success the buffer waits for output,
					// otherwise it is freed and the block's failure goes to its task.
					result = mDownloader.downloadRemoteToBuffer(block.task.getUrl(), rangeStart, rangeEnd, buffer.buffer, block.task.config);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// An exception leaves result null, which releaseWritableBuffer treats as a
					// failed download.
					if (null != buffer && null != block) { // 一定要有 block, 否则就不知道是哪个任务了
						releaseWritableBuffer(buffer, result, block);
					}
				}
			}
		}

		public void quit() {
			interrupt();
		}
	}

	private Queue<DownloadTask> mDownloadTaskQueue;
	private Queue<Buffer> mBufferQueue;
	/**
	 * False from the start of init until cleanup finishes, and again after uninit.
	 */
	private boolean mManagerReady = false;

	/**********************************************************************************
	 * 针对缓冲区的读写
	 */
	private final Lock mBufferLock = new ReentrantLock();
	/**
	 * Download workers wait on mWriteCondition for a free buffer; output workers wait on
	 * mOutputCondition for a finished one.
	 */
	private final Condition mWriteCondition = mBufferLock.newCondition();
	private final Condition mOutputCondition = mBufferLock.newCondition();

	/**
	 * 针对下载任务队列的写读
	 */
	private final Lock mBlockQueryLock = new ReentrantLock();
	/**
	 * Signalled once the upgrade cleanup is done.
	 */
	private final Condition mManagerReadyCondition = mBlockQueryLock.newCondition();
	/**
	 * Signalled when a task is queued.
	 */
	private final Condition mNewTaskCondition = mBlockQueryLock.newCondition();
	/**
	 * Signalled when a task succeeds or fails, or a block fails for good.
	 */
	private final Condition mTaskFinishCondition = mBlockQueryLock.newCondition();

	/**
	 * 针对缓冲队列查询的锁
	 */
	private final Lock mBufferQueryLock = new ReentrantLock();

	/**
	 * 查找指定状态的缓冲; create 为 true 且缓冲池未满时新建一个
	 */
	private Buffer getBufferWithState(int state, boolean create) {
		// Returns the first buffer in the given state. The pool grows only when a free buffer is
		// requested with create set and is below the cap; with a cap of 8 and all 8 busy, it
		// returns null and the caller waits.
		Buffer target = null;
		mBufferQueryLock.lock();
		try {
			for (Buffer buffer : mBufferQueue) {
				if (null != buffer && buffer.state == state) {
					target = buffer;
					break;
				}
			}
			if (create && null == target && mBufferQueue.size() < CONFIG_MAX_WRITING_BUFFER_COUNT) {
				target = new Buffer();
				mBufferQueue.offer(target);
			}
		} finally {
			mBufferQueryLock.unlock();
		}
		return target;
	}
	
	private Buffer getWritableBufferByWait() {
		if (null == mBufferQueue) {
			return null;
		}
		Buffer target = null;
		mBufferLock.lock();
		try {
			target = getBufferWithState(Buffer.STATE_FREE, true);
			if (null != target) { // 启动写过程
				target.startWrite();
			} else { // 没有可用, 进入等待
				try {
					// After waking, returns null so that getWritableBufferByWait is called again
					// and rescans the pool.
					mWriteCondition.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					target = null;
				}
			}
		} finally {
			mBufferLock.unlock();
		}
		return target;
	}

	private boolean releaseWritableBuffer(Buffer buffer, HttpDownloader.Result result, DownloadTask.Block block) {
		if (null == buffer) {
			return false;
		}
		// A null result, left by an exception, counts as a failure.
		boolean bSuccess = (null != result && result.isSuccess());
		boolean released = false;
		mBufferLock.lock();
		try {
			// 更新缓冲区状态
			released = buffer.finishWrite(bSuccess, block);
			// 通知
			if (released && bSuccess) {
				mOutputCondition.signalAll();
			} else {
				mWriteCondition.signalAll();
			}
			// The block is reported whether the download worked or not, so its task can mark it
			// done or offer it again.
			finishDownloadBlock(block, released, result);
		} finally {
			mBufferLock.unlock();
		}
		return released;
	}

	private Buffer getOutputableBufferByWait() {
		if (null == mBufferQueue) {
			return null;
		}
		Buffer target = null;
		mBufferLock.lock();
		try {
			// create is false: output workers never grow the pool.
			target = getBufferWithState(Buffer.STATE_WRITE_FINISH, false);
			if (null != target) {
				target.startOutput();
			} else {
				try {
					mOutputCondition.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					target = null;
				}
			}
			
		} finally {
			mBufferLock.unlock();
		}
		return target;
	}

	private boolean releaseOutputableBuffer(Buffer buffer, boolean bSuccess) {
		if (null == buffer) {
			return false;
		}
		boolean released = false;
		mBufferLock.lock();
		try {
			released = buffer.finishOutput(bSuccess);
			if (released && bSuccess) {
				// On success the block is marked written, the buffer is unlinked from it, and the
				// freed buffer wakes download workers.
				updateBlockFlag(buffer.block, true);
				buffer.block = null;
				mWriteCondition.signalAll();
			} else {
				// The block stays in WRITE_FINISH for another try until it has failed more than 3
				// times (4 attempts). Then the block is marked failed and unlinked from the
				// buffer, which goes back to the pool.
				if (buffer.outputTryCount > 3) {
					updateBlockFlag(buffer.block, false);
					buffer.block = null;
					buffer.state = Buffer.STATE_FREE;
					mWriteCondition.signalAll();
				}
				// Wakes other output workers so that a buffer still in WRITE_FINISH is tried
				// again.
				mOutputCondition.signalAll();
			}
		} finally {
			mBufferLock.unlock();
		}
		// True only when this output attempt succeeded.
		return released && bSuccess;
	}

	private static void LOGD(String format, Object... args) {
		// Messages pass through String.format, so a literal percent sign in a message must be
		// written as %%.
		Logger.d(TAG, String.format(format, args));
	}
}
