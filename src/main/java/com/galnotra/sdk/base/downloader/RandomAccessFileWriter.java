/*
 * Writes downloaded blocks into a ".tmp" file beside the target and keeps resume progress in a
 * ".cfg" file, then on success renames the temp file to the target and optionally checks its MD5.
 * onDownloadStart must run first: it sets tempFile and configFile, decides whether saved progress
 * is usable, and reports that state to the listener. writeBuffer then puts each block at its byte
 * range in the temp file, onDownloadUpdate rewrites the progress file, and onDownloadSuccess
 * finishes. The progress file holds longs in order: total length, highest downloaded block index,
 * the working block indices, and a -1 terminator.
 */
package com.galnotra.sdk.base.downloader;

import com.galnotra.sdk.base.downloader.DownloadManager.Buffer;
import com.galnotra.sdk.base.downloader.DownloadTask.Error;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

class RandomAccessFileWriter implements BufferWriter {

	private static final String TAG = "RandomAccessFileWriter";
	private File target;
	private File tempFile;
	private File configFile;
	private String md5;
	/**
	 * -1 means no resumable progress; reset() restores this value.
	 */
	private long configMaxDownloadedIndex = -1;
	/**
	 * Total milliseconds spent in onDownloadUpdate; used only for logging on success.
	 */
	private long writeConfigInterval;
	private final Set<Long> configWorkingIndexSet = new HashSet<Long>();

	RandomAccessFileWriter(File target, String md5) {
		this.target = target;
		this.md5 = md5;
		this.writeConfigInterval = 0;
	}

	private void reset() {
		configMaxDownloadedIndex = -1;
		configWorkingIndexSet.clear();
	}

	private boolean readConfigFile(long totalLength, long totalBlockCount) {
		boolean success = false;
		if (configFile != null && configFile.exists()) {
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(configFile, "r");
				// The smallest valid record is total length, max index and the -1 terminator,
				// which is 24 bytes.
				if (raf.length() < 8 * 3) { // at least 3 items of long
					reset();
				} else {
					long configTotalLength = raf.readLong();
					if (configTotalLength != totalLength) {
						reset();
					} else {
						configMaxDownloadedIndex = raf.readLong();
						if (configMaxDownloadedIndex < 0 || configMaxDownloadedIndex >= totalBlockCount) {
							reset();
						} else {
							// Reads working indices until the -1 terminator, keeping only those
							// below the max index, as onDownloadUpdate does when writing.
							for (;;) {
								long workingIndex = raf.readLong();
								if (workingIndex == -1) {
									break;
								}
								if (workingIndex >= 0 && workingIndex < configMaxDownloadedIndex) {
									configWorkingIndexSet.add(workingIndex);
								}
							}
							success = true;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The first three longs are always present here, so an EOFException can only come
				// from a missing terminator, and the indices read so far are still accepted.
				success = (e instanceof EOFException);
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}

	@Override
	public boolean writeBuffer(Buffer buffer) {
		boolean success = false;
		if (buffer != null && buffer.block != null && buffer.block.task != null) {
			RandomAccessFile raf = null;
			try {
				// The temp file exists only after onDownloadStart succeeds, so buffers arriving
				// before that are rejected.
				if (tempFile != null && tempFile.exists() && !tempFile.isDirectory()) {
					raf = new RandomAccessFile(tempFile.getAbsolutePath(), "rw");
					long blockRangeStart = buffer.block.getRangeStart();
					long blockRangeEnd = buffer.block.getRangeEnd();
					if (blockRangeEnd >= blockRangeStart) {
						raf.seek(blockRangeStart);
						// Block ranges are inclusive, so a block covering 8192..16383 writes 8192
						// bytes from the start of its buffer at offset 8192.
						raf.write(buffer.buffer, 0, (int) (blockRangeEnd - blockRangeStart + 1));
						success = true;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}

	@Override
	public boolean isSameWriter(BufferWriter other) {
		// Two writers are the same when they target equal files, whatever their MD5 or progress
		// state.
		return (other instanceof RandomAccessFileWriter) && target != null && target.equals(((RandomAccessFileWriter) other).target);
	}

	@Override
	public String getTargetPath() {
		return (target != null) ? target.getPath() : null;
	}

	@Override
	public Error onDownloadStart(long totalLength, long totalBlockCount, long maxBlockSize, WriterInitListener listener) {
		Error error = null;
		if (target == null) {
			error = new Error();
			error.errCode = DownloadConstants.ERR_PARAM;

		} else if (target.exists()) {
			error = new Error();
			error.errCode = DownloadConstants.ERR_NO_NEED_TO_DOWNLOAD;

		} else {
			File dir = target.getParentFile();
			if (dir == null) {
				error = new Error();
				error.errCode = DownloadConstants.ERR_PARAM;
			} else {
				if (!dir.exists() && !dir.mkdirs()) {
					error = new Error();
					error.errCode = DownloadConstants.ERR_IO;
				} else {
					tempFile = new File(dir, target.getName() + ".tmp");
					configFile = new File(dir, target.getName() + ".cfg");
					boolean bConfigRead = false;
					if (tempFile.exists() && configFile.exists()) {
						bConfigRead = readConfigFile(totalLength, totalBlockCount);
						if (bConfigRead) {
							// Bytes the temp file must hold for the saved progress to be trusted;
							// e.g. total 100000, block size 8192, 13 blocks: index 4 needs 40960
							// bytes, while the last index 12 needs the whole 100000.
							long maxDownloadedLength = (configMaxDownloadedIndex == (totalBlockCount - 1)) ? totalLength : ((configMaxDownloadedIndex + 1) * maxBlockSize);
							if (maxDownloadedLength > tempFile.length()) {
								bConfigRead = false;
							}
						}
					}
					if (!bConfigRead) {
						reset();
					}
					if (listener != null) {
						// The listener gets a copy of the working set, so later changes here do
						// not reach it; without usable progress it receives -1 and an empty set.
						listener.onWriterInit(configMaxDownloadedIndex, new HashSet<>(configWorkingIndexSet));
					}

					if (!bConfigRead) {
						// Stale files from an unusable earlier run are removed; if either
						// survives, the start fails with ERR_IO rather than mixing old data into
						// the new download.
						tempFile.delete();
						configFile.delete();

						if (tempFile.exists() || configFile.exists()) {
							error = new Error();
							error.errCode = DownloadConstants.ERR_IO;
							return error;
						}
					}

					try {
						// On resume the temp file already exists and this call leaves it as it is.
						tempFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!tempFile.exists()) {
						error = new Error();
						error.errCode = DownloadConstants.ERR_IO;
					} else {
						error = Error.newSuccessResult();
					}
				}
			}
		}
		return error;
	}

	@Override
	public Error onDownloadUpdate(long totalLength, long maxDownloadedIndex, long totalBlockCount, Set<Long> workingIndexSet) {
		long start = System.currentTimeMillis();
		Error error;

		if (configFile == null) {
			error = new Error();
			error.errCode = DownloadConstants.ERR_UNKNOWN;
		} else {
			if (!configFile.exists()) {
				try {
					configFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (!configFile.exists()) {
				error = new Error();
				error.errCode = DownloadConstants.ERR_UNKNOWN;

			} else {
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(configFile, "rw");
					// Only a new, empty progress file gets the total length header; an existing
					// header is kept and skipped by the seek below.
					if (raf.length() == 0) {
						raf.writeLong(totalLength);
					}
					raf.seek(8); // skip the totalLength
					if (maxDownloadedIndex < 0 || maxDownloadedIndex >= totalBlockCount) {
						error = new Error();
						error.errCode = DownloadConstants.ERR_UNKNOWN;
					} else {
						raf.writeLong(maxDownloadedIndex);
						for (long workingIndex : workingIndexSet) {
							if (workingIndex >= 0 && workingIndex < maxDownloadedIndex) {
								raf.writeLong(workingIndex);
							}
						}
						raf.writeLong(-1);
						// Truncates after the terminator so longer leftovers from an earlier
						// record cannot follow it.
						raf.setLength(raf.getFilePointer());

						writeConfigInterval += (System.currentTimeMillis() - start);
						error = Error.newSuccessResult();
					}
				} catch (IOException e) {
					e.printStackTrace();

					error = new Error();
					error.errCode = DownloadConstants.ERR_UNKNOWN;

				} finally {
					if (raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return error;
	}

	@Override
	public Error onDownloadSuccess() {
		Error error;
		// If the target already exists, the rename is skipped and the existing file is treated as
		// the result.
		if (target.exists() || tempFile.renameTo(target)) {
			if (!target.exists()) {
				error = new Error();
				error.errCode = DownloadConstants.ERR_IO;
			} else {
				if (configFile != null && configFile.exists()) {
					configFile.delete();
				}

				// The MD5 is checked only when one was supplied, compared without regard to case;
				// on mismatch the renamed target stays in place and the progress file is already
				// deleted.
				if (md5 != null && md5.length() > 0) {
					long t = System.currentTimeMillis();
					String targetMD5 = MD5Util.getFileMD5(target.getPath());
					LOGD("md5 check finished, consumption is %d...", System.currentTimeMillis() - t);
					if (!md5.equalsIgnoreCase(targetMD5)) {
						error = new Error();
						error.errCode = DownloadConstants.ERR_FILE_MD5_MISMATCH;
						return error;
					}
				}
				LOGD("onDownloadSuccess, total write config interval is %d...", writeConfigInterval);
				error = Error.newSuccessResult();
			}

		} else {
			error = new Error();
			error.errCode = DownloadConstants.ERR_IO;
		}
		return error;
	}

	@Override
	public Error onDownloadFail(Error error) {
		// Returns the given error unchanged and leaves the temp and progress files for a later
		// resume.
		return error;
	}

	/**
	 * Formats the message with String.format before handing it to the logger.
	 */
	private static void LOGD(String msg, Object... args) {
		Logger.d(TAG, String.format(msg, args));
	}

}
