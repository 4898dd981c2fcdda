/*
 * Runs the receive side. start launches a daemon recording thread and then this thread, whose loop
 * pulls sample blocks from the recorder, feeds them to the decoder from the settings, and queues
 * each fully decoded byte stream for GetDataFromDecodeQueue. Raw samples are also logged. When the
 * debug level has bit 0x02 or 0x04 set, the blocks since the last decode result go to a PCM file
 * tagged SUCCESS or FAIL. Stop halts the recorder, sets the exit flag and interrupts, and the
 * finally block stops the recorder and clears the queue.
 */
package com.pelteria.robert.comm.link;

import com.pelteria.robert.comm.control.Logger;
import com.pelteria.robert.comm.decode.Decode;
import com.pelteria.robert.comm.setting.CSetting;
import com.pelteria.robert.comm.util.LogFile;
import com.pelteria.robert.comm.util.StringUtil;

import java.util.LinkedList;
import java.util.Queue;

public class DecodeThread extends Thread {
	private final static String LOG_FILENAME = "I-DecodeThread.txt";

	private RecordThread recordThread = null;

	/**
	 * volatile because Stop sets it from another thread while run polls it.
	 */
	private volatile boolean bExit = false;
	private SyncQueue<byte[]> decodeQueue = new SyncQueue<byte[]>();

	private Decode decode = null;
	private Decode.DecodeState decodeState;

	// 缓存录音数据用于调试
	private Queue<short[]> debugQueue = new LinkedList<short[]>();

	private CSetting setting;

	public DecodeThread(CSetting setting) {
		this.setting = setting;
		this.decode = setting.getDecode();
	}

	public byte[] GetDataFromDecodeQueue() {
		return this.decodeQueue.decrease();
	}

	public byte[] GetDataFromDecodeQueue(Long waitForMilliSecond) {
		return this.decodeQueue.decrease(waitForMilliSecond);
	}

	/**
	 * Drops undelivered decoded frames and reinitialises the decoder from the settings, so
	 * decoding restarts from a clean state.
	 */
	public void Reset() {

		if (recordThread != null)
			recordThread.reset();

		if (decodeQueue != null)
			decodeQueue.clear();

		if (this.decode != null)
			this.decode.InitDecoder(this.setting);
	}

	/**
	 * Reset runs only when the recorder reports a successful suspend, and any decoded data not yet
	 * taken is lost then.
	 */
	public boolean SuspendDecode() {
		if (recordThread != null && recordThread.SuspendRecord()) {
			Reset();
			return true;
		}
		return false;
	}

	public boolean ResumeDecode() {
		if (recordThread != null)
			return recordThread.ResumeRecord();
		return false;
	}

	public void Stop() {
		if (recordThread != null) {
			recordThread.Stop();
		}
		bExit = true;
		interrupt();
	}

	private void init() {
		this.Reset();
	}

	private void release() {
		if (recordThread != null)
			recordThread.Stop();

		if (decodeQueue != null)
			decodeQueue.clear();
	}

	@Override
	public synchronized void start() {
		bExit = false;
		// The recorder is created once and reused, and as a daemon thread it does not keep the JVM
		// alive by itself; it starts before this thread so run finds it set.
		if (recordThread == null) {
			recordThread = new RecordThread(setting);
			recordThread.setDaemon(true);
		}
		recordThread.start();
		super.start();
	}

	public void run() {
		synchronized (this) {
			super.run();

			try {
				// The loop starts with an empty queue and a freshly initialised decoder.
				init();

				while (!bExit) {
					short[] recordData = recordThread.GetDataFromRecordQueue();
					// A null block is skipped, and the loop asks again.
					if (recordData != null) {

							Logger.shareInstance().writeLog(
								"DecodeThread_RecordFile.pcm",
								StringUtil.shortArrayToByteArray(recordData));
							this.cacheDebugRecordData(recordData);
						
						byte[] byteStream = this.decode
								.DecodeDataStream(recordData);
						this.decodeState = this.decode
								.GetCurrentDecodeState();
						// Only the error and complete states act; other states keep collecting
						// debug blocks until one of them arrives.
						switch (decodeState) {
						case DECODE_ERROR: {
							this.writeDebugRecordFile(debugQueue, "FAIL");
						}
							break;
						case DECODE_COMPLETE:
							decodeQueue.increase(byteStream);
							Logger.shareInstance().writeLog(LOG_FILENAME,"Decode complete,length:"+byteStream.length);

							Logger.shareInstance().writeLog(
									LOG_FILENAME,
									"Decode Stream:"
											+ StringUtil.byte2HexStr(byteStream,
													true));
							this.writeDebugRecordFile(debugQueue, "SUCCESS");
							break;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.release();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	protected void cacheDebugRecordData(short[] recordData) {

		// 调试级别包含录音缓存标志(0x06)时才缓存
		if ((Logger.shareInstance().getCurrentDebugLevel() & 6) != 0) {
			// Blocks pile up until writeDebugRecordFile drains them; with the debug bits off the
			// cache is emptied instead.
			debugQueue.offer(recordData);
		} else {
			debugQueue.clear();
		}
	}

	protected void writeDebugRecordFile(Queue<short[]> recordQueue, String tag) {

		if ((Logger.shareInstance().getCurrentDebugLevel() & 6) == 0) {
			debugQueue.clear();
		} else {

			// One file per decode result, named with the tag and current milliseconds; all cached
			// blocks are appended in order, emptying the queue.
			String fileName = "DecodeThread_RecordFile_" + tag + "_"
					+ System.currentTimeMillis() + ".pcm";
			while (recordQueue.size() > 0) {
				LogFile.writeLog(fileName,
						StringUtil.shortArrayToByteArray(recordQueue.poll()));
			}
		}
	}
}
