/*
 * Captures mono 16-bit audio on its own thread and hands full buffers to a consumer through
 * recordQueue. run holds this object's monitor for its whole life except inside wait().
 * SuspendRecord, ResumeRecord and Stop synchronize with it through that monitor, and lockObject
 * serializes the first two. The thread starts suspended, so start() must be followed by
 * ResumeRecord before anything is read; a failed resume is reported to the handler as message -2.
 * Stop interrupts the wait and blocks until run has released the recorder.
 */
package com.pelteria.robert.comm.link;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelteria.robert.comm.setting.CSetting;

import java.util.Date;

/**
 *RecordThread: responsible for voice recording and data collection from the mic
 */
public class RecordThread extends Thread {

    protected int m_sampleRate = 44100;//sampling Rate
    /**
     * AudioRecord's internal buffer is this multiple of the minimum size; for example, 4 × 4000 =
     * 16000.
     */
    protected int m_recordBufRate = 4;//buffer multiple

    protected int recordBufSize = 0;//Cache Size
    protected AudioRecord audioRecord = null;
    /**
     * Length of each buffer that run queues; it is set equal to the minimum buffer size on every
     * rebuild.
     */
    protected int readSize = 0;

    protected SyncQueue<short[]> recordQueue = new SyncQueue<short[]>();

    protected boolean bExit = false;
    protected boolean bSuspend = true;
    /**
     * Milliseconds for which ResumeRecord keeps rebuilding the recorder before giving up.
     */
    protected long blockTimeout = 3*1000;

    protected Handler mRoutineHandler = null;

    /**
     * Guards releaseAudioRecord, which runs both on this thread and on the thread calling
     * ResumeRecord.
     */
    protected Object audioLockObject = new Object();

    public RecordThread(CSetting setting)
    {
        m_sampleRate = setting.getRecordSampleRate();
        m_recordBufRate = setting.getRecordBufRate();

        mRoutineHandler = setting.getRoutineHandler();
        audioSource = checkAudioSource(setting.getRecordSource());
    }

    protected int checkAudioSource(int source)
    {
        // Any source outside these seven, such as VOICE_COMMUNICATION, is replaced by MIC.
        switch (source)
        {
            case MediaRecorder.AudioSource.DEFAULT:
            case MediaRecorder.AudioSource.MIC:
            case MediaRecorder.AudioSource.VOICE_UPLINK:
            case MediaRecorder.AudioSource.VOICE_DOWNLINK:
            case MediaRecorder.AudioSource.VOICE_CALL:
            case MediaRecorder.AudioSource.CAMCORDER:
            case MediaRecorder.AudioSource.VOICE_RECOGNITION:
                break;
            default :
                source = MediaRecorder.AudioSource.MIC;
        }
        return source;
    }

    //Suspend Commands
    protected Object lockObject = new Object();
    public boolean SuspendRecord(){
        // The empty block on this monitor below returns only once run sits in wait() or has ended.
        // A read in progress finishes first, and run then stops the recorder and clears the queue.
        synchronized(lockObject){
            if(!bSuspend){
                bSuspend = true;
            }

            // wait until the record thread releases its monitor
            synchronized (this) {
            }
        }
        return true;
    }


    //resume commands
    public boolean ResumeRecord(){
        synchronized(lockObject){
            if(bSuspend){
                synchronized (this) {
                    // This runs with this monitor held, which run gives up only while waiting or
                    // before it has started.
                    if (blockForStartAudioRecord(blockTimeout)) {
                        bSuspend = false;//thread reactivation
                        this.notify();
                        try{
                            // The monitor is still held during this sleep, so run cannot leave
                            // wait() until the 100 ms have passed.
                            Thread.sleep(100);
                        }catch(InterruptedException e1){}
                    } else {
                        if (null != mRoutineHandler)
                        {
                            Message msg = mRoutineHandler.obtainMessage(-2 , 0 , 0,null);
                            msg.sendToTarget();
                        }
                        return false;
                    }
                }
            }
        }

        return true;
    }


    public void Stop(){
        SuspendRecord();
        bExit = true;
        // The interrupt wakes run from wait(), and with bExit already true it breaks out. The
        // empty block below then waits for run's finally to finish.
        interrupt();
        synchronized (this) {

        }
    }

    public short[] GetDataFromRecordQueue(){
        return recordQueue.decrease();
    }

    public void reset(){
        if(recordQueue!=null)
            recordQueue.clear();
    }

    @Override
    public synchronized void start(){
        bExit = false;
        bSuspend = true;
        super.start();
    }

    //bExit = true , break loop stop record thread, thread end
    @Override
    public void run() {
        synchronized (this) {
            // Thread.run does nothing here, because this thread was built without a Runnable.
            super.run();
            try {
                init();
                while (true) {
                    if (bSuspend) {
                        stopAudioRecord();
                        // Buffers still queued at suspension are discarded, so a consumer sees
                        // only audio recorded after the latest resume.
                        reset();
                        try {
                            wait();//suspend, awake this thread
                        } catch (InterruptedException e) {
                            // Only an interrupt that comes with bExit ends the loop; any other
                            // interrupt falls through to the checks below.
                            if (bExit)
                                break;
                        }
                    }
                    if (bExit)
                        break;
                    int sizeToRead = readSize;//limit of amount of data could read once
                    int sizeRead = 0;//amount of data has read
                    short[] readBuf = new short[sizeToRead];
                    int sizeReadCurrent;
                    // Each call asks for the remainder and writes after the samples already read,
                    // so a short read is topped up until readSize samples are in.
                    do {
                        sizeReadCurrent = audioRecord.read(readBuf, sizeRead, sizeToRead);
                        if (sizeReadCurrent == AudioRecord.ERROR_INVALID_OPERATION || sizeReadCurrent == AudioRecord.ERROR_BAD_VALUE || sizeReadCurrent == 0) {
                            break;
                        }
                        sizeToRead = sizeToRead - sizeReadCurrent;
                        sizeRead = sizeRead + sizeReadCurrent;
                    }while(sizeToRead>0);

                    // A zero or error result leaves this at or below zero, and the buffer is
                    // dropped. The recorder is then rebuilt once, unless a suspend or exit is
                    // pending.
                    if (sizeReadCurrent > 0)
                    {
                        recordQueue.increase(readBuf);
                    }
                    else
                    {
                        if (!bSuspend && !bExit) {
                            releaseAudioRecord();
                            tryForStartAudioRecord();
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs however the loop ends, so the recorder is released and the queue emptied
                // after Stop or an exception.
                release();
            }
        }
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Field initializers run before the constructor body, so this default is set first and the
     * constructor's checkAudioSource result replaces it.
     */
    protected int audioSource = MediaRecorder.AudioSource.MIC;
    protected void initForAudioRecord()
    {
        try {
            recordBufSize = AudioRecord.getMinBufferSize(m_sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);//initialize cache

            readSize = recordBufSize;

            audioRecord = new AudioRecord(audioSource, m_sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, m_recordBufRate*recordBufSize);
        } catch (Exception e) {
            Log.e("RecordThread", "RecordThread : initForAudioRecord exception...");
            e.printStackTrace();

        }
    }

    protected boolean startForAudioRecord(){
        try {
            if(audioRecord!=null){

                if(audioRecord.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING){
                    try {
                        int state = audioRecord.getState();

                        if(state == AudioRecord.STATE_INITIALIZED){
                            // Success is judged by reading RECORDSTATE_RECORDING afterwards, not
                            // by the call returning.
                            audioRecord.startRecording();

                            if(audioRecord.getRecordingState()==AudioRecord.RECORDSTATE_RECORDING){
                                return true;
                            }
                        }
                    } catch (IllegalStateException e) {

                    }
                }
                else{
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("RecordThread", "RecordThread : startForAudioRecord exception...");
            e.printStackTrace();

        }
        return false;
    }

    protected boolean tryForStartAudioRecord(){

        boolean bRet = true;

        // Makes only one rebuild attempt. run uses this after a failed read, without the time
        // limit of blockForStartAudioRecord.
        if(!startForAudioRecord()){
            releaseAudioRecord();
            initForAudioRecord();
            bRet = startForAudioRecord();
        }
        return bRet;
    }

    protected boolean blockForStartAudioRecord(long timeout){
        boolean bRet = true;

        if (startForAudioRecord())
            return bRet;

        //check currentTime - basicTime <= timeout ?
        releaseAudioRecord();

        Date beginDate = new Date();
        // Each pass rebuilds the recorder from scratch. The loop ends on success, once timeout ms
        // have passed since beginDate, or when bExit is set. The time check follows an attempt, so
        // at least one rebuild is tried even with a timeout of 0.
        while (true)
        {
            releaseAudioRecord();
            initForAudioRecord();

            if (true == startForAudioRecord())
            {
                bRet = true;
                break;
            }

            Date curDate = new Date();
            long duration = curDate.getTime() - beginDate.getTime();
            if (duration >= timeout)
            {
                bRet = false;
                break;
            }

            if (bExit)
            {
                bRet = false;
                break;
            }
        }
        return bRet;
    }

    protected void stopAudioRecord(){

        try {
            if(audioRecord!=null){
                // Uninitialized recorders are skipped, since stop() throws IllegalStateException
                // on them.
                if(audioRecord.getState()!=AudioRecord.STATE_UNINITIALIZED){
                    try {
                        audioRecord.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("RecordThread", "RecordThread : stopAudioRecord exception...");
            e.printStackTrace();

        }
    }

    protected void releaseAudioRecord(){

        synchronized (audioLockObject) {
            try {
                if (audioRecord != null) {
                    stopAudioRecord();
                    audioRecord.release();
                    audioRecord = null;
                }
            } catch (Exception e) {
                Log.e("RecordThread", "RecordThread : releaseAudioRecord exception...");
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the record thread itself, so the priority applies to the thread doing the reads. A
     * recorder that ResumeRecord built before run took the monitor is kept.
     */
    protected void init(){
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        if (audioRecord == null)
            initForAudioRecord();
    }

    protected void release(){
        // AudioRecord release
        releaseAudioRecord();

        if(recordQueue!=null)
            recordQueue.clear();
    }


}
