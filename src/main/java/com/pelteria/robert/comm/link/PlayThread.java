package com.pelteria.robert.comm.link;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelteria.robert.comm.encode.Encode;
import com.pelteria.robert.comm.setting.CSetting;
import com.pelteria.robert.comm.util.LogFile;
import com.pelteria.robert.comm.util.StringUtil;

/**
 * Feeds encoded PCM from playQueue to an AudioTrack, and plays mMuteData when the queue is empty
 * so the track keeps receiving samples. run holds this thread's monitor for its whole life and
 * gives it up only inside wait(). SuspendPlay and ResumePlay rely on that.
 */
public class PlayThread extends Thread
{
    public  class  PlayData
    {
        public PlayData(short[] data){this.data = data;}

        /**
         * Tags are handed back as arg1 and arg2 of the handler messages built after each write.
         * TAG_NONE marks untagged data.
         */
        public int tag1 = TAG_NONE;

        public int tag2 = TAG_NONE;

        public short[] data = null;
    }

    public static final int TAG_NONE = -1;     // none Tag

    /**
     * Seconds of silence placed before each payload. At 44100 Hz this is 4410 samples.
     */
    private static final float MUTE_TIME = 0.1f;

    //Player parameters
    protected int m_sampleRate = 44100;      //sample rate
    protected int m_playBufRate = 2;         // Buffer Multiples
    protected int m_playBaudRate = 3750;     //play baud rate

    //Audio Track related parameters
    protected AudioTrack audioTrack = null;//audio object
    protected int playBufSize = 0;          //the size of the buffer of play

    //Controlling the commands related to exiting threads
    protected boolean bExit = false;
    protected boolean bSuspend = true;

    protected SyncQueue<PlayData> playQueue = new SyncQueue<PlayData>();//Play data collection:byte -> short

    protected float m_leftVolume = AudioTrack.getMaxVolume();
    protected float m_rightVolume = AudioTrack.getMaxVolume();
    protected float m_minVolume = AudioTrack.getMinVolume();
    protected float m_maxVolume = AudioTrack.getMaxVolume();

    protected Encode encode = null;//real object that do encode playing data to audio format

    protected Handler mRoutineHandler = null;

    protected short[] mMuteData = null;

    public PlayThread(CSetting setting){
        m_sampleRate = setting.getPlaySampleRate();
        m_playBaudRate = setting.getPlayBaudRate();
        m_playBufRate = setting.getPlayBufRate();
        m_leftVolume = setting.getPlayVolume();
        m_rightVolume = setting.getPlayVolume();
        m_maxVolume = setting.getPlayVolume();
        encode = setting.getEncode();
        mRoutineHandler = setting.getRoutineHandler();

        // The track is created before the thread runs. If creation fails, startForAudioTrack later
        // returns false and tryForStartAudioTrack rebuilds the track once.
        initForAudioTrack();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * init encoding mute and raise the thread priority
     * */
    protected void init(){
        // The mute block length equals the track buffer size times m_playBufRate, and the same
        // product bounds each write in run. Zero means no buffer size was obtained; the exception
        // ends run and releases the track.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        //calculate the size of mute data
        int muteSize = m_playBufRate *playBufSize;
        if(muteSize==0)
            throw new IllegalArgumentException("Arguments Error: PlayThread init() EncodeMuteData throw Exception");
        mMuteData = EncodeMuteData(muteSize);
        //put encoded mute into queue
        Play(mMuteData);
    }

    /**
     * Retries at most once, after releasing the track and building a new one.
     */
    protected boolean tryForStartAudioTrack(){
        boolean bRet = true;
        if(!startForAudioTrack()){//fail for start player, then
            releaseAudioTrack();//try to release memory space for other resouces can be used.
            initForAudioTrack();//trying to reset parameters
            bRet = startForAudioTrack();//in fact just check it
        }
        return bRet;
    }

    /**
     * init audio track parameters
     * but not guarantee to success or fail for its starting
     * */
    protected boolean initForAudioTrack(){
        try {
            playBufSize=AudioTrack.getMinBufferSize(m_sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    m_sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    playBufSize*m_playBufRate,
                    AudioTrack.MODE_STREAM);
            if(AudioTrack.STATE_INITIALIZED == audioTrack.getState())
                return true;
        } catch (Exception e) {
            Log.e("PlayThread", "PlayThread : initForAudioTrack exception...");
            e.printStackTrace();

        }
        return false;
    }
    protected boolean startForAudioTrack(){
        try {
            if(audioTrack!=null && AudioTrack.STATE_INITIALIZED == audioTrack.getState())
            {
                audioTrack.play();

                if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                {
                    // The volume is forced to maximum on every start, replacing any earlier
                    // SetSoftVolume setting.
                    if(audioTrack.setStereoVolume(AudioTrack.getMaxVolume() , AudioTrack.getMaxVolume()) != AudioTrack.SUCCESS)
                        Log.e("AudioTrack" , "setStereoVolume fail...");
                    return true;
                }
            }
        } catch (IllegalStateException e) {
            Log.e("PlayThread", "audioTrack play() fail...throw exception(1)");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stops playback but keeps the track, so it can be restarted after a suspension.
     */
    protected void stopAudioTrack(){

        try {
            if(audioTrack!=null){
                if(audioTrack.getPlayState()!=AudioTrack.PLAYSTATE_STOPPED){
                    try {
                        audioTrack.stop();
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void releaseAudioTrack(){
        try {
            if(audioTrack!=null){
                if(audioTrack.getPlayState()!=AudioTrack.PLAYSTATE_STOPPED){
                    audioTrack.stop();
                }
                audioTrack.release();
                audioTrack = null;
            }
        } catch (Exception e) {
            Log.e("PlayThread", "PlayThread : releaseAudioTrack exception...");
            e.printStackTrace();
        }
    }


    protected void release(){
        // AudioTrack release
        releaseAudioTrack();
        //rubbish cleaning work
        if(playQueue!=null)
            playQueue.clear();
    }

    /**
     * suspend commands
     * */
    protected Object lockObject = new Object();
    /**
     * Taking and leaving this monitor blocks until run is inside wait() or has finished, so run is
     * no longer in its write loop when this returns. lockObject serializes this with ResumePlay
     * and SetSoftVolume.
     */
    public boolean SuspendPlay(){
        synchronized(lockObject){
            if(!bSuspend){
                bSuspend = true;
            }

            // wait until the play thread releases its monitor
            synchronized (this) {
            }
        }
        return true;
    }

    /**
     * resume commands
     * */
    public boolean ResumePlay(){
        // The track is started while holding this monitor, which is only free when run is waiting.
        // On failure the thread stays suspended and what -4 goes to the handler, yet the method
        // still returns true.
        synchronized(lockObject){
            if(bSuspend){
                synchronized (this)
                {
                    if (tryForStartAudioTrack())
                    {
                        bSuspend = false;
                        this.notify();
                    }
                    else
                    {
                        if (mRoutineHandler != null)
                        {
                            Message msg = mRoutineHandler.obtainMessage(-4, 0, 0, null);
                            msg.sendToTarget();
                        } }
                }
            }
        }
        return true;
    }
    /**
     * to adjust the player's software volume settings
     * */
    protected void SetSoftVolume(float leftVolume, float rightVolume){
        synchronized (lockObject)
        {
            try
            {
                m_leftVolume = leftVolume;
                m_rightVolume = rightVolume;
                if (audioTrack != null) {
                    audioTrack.setStereoVolume(leftVolume, rightVolume);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void SetSoftMute(){
        SetSoftVolume(m_minVolume,m_minVolume);
    }
    public void SetSoftPower(){
        SetSoftVolume(m_maxVolume,m_maxVolume);
    }


    public void Play(byte[] playData){
        short[] encodeData = EncodeData(playData);
        playQueue.increase(new PlayData(encodeData));
    }

    public void Play(short[] encodeData){
        playQueue.increase(new PlayData(encodeData));
    }

    public void Play(byte[] playData, int playTag1, int playTag2) throws IllegalArgumentException
    {
        // Negative tags are rejected, including TAG_NONE; 0 is accepted.
        if (playTag1 < 0 || playTag2 < 0)
            throw new IllegalArgumentException("the argument playTag value must be > 0.");
        short[] encodeData = EncodeData(playData);
        PlayData pd = new PlayData(encodeData);
        pd.tag1 = playTag1;
        pd.tag2 = playTag2;
        playQueue.increase(pd);
    }
    public void Play(short[] encodeData, int playTag1, int playTag2) throws IllegalArgumentException
    {
        if (playTag1 < 0 || playTag2 < 0)
            throw new IllegalArgumentException("the argument playTag value must be > 0.");
        PlayData pd = new PlayData(encodeData);
        pd.tag1 = playTag1;
        pd.tag2 = playTag2;
        playQueue.increase(pd);
    }

    /**
     * to generate mute data of the given length
     * Attention: Automatic addition of a player's queue
     * @param length the length of the mute data
     * */
    public void PlayMuteStream(int length) {
        short[] encodeData = EncodeMuteData(length);
        playQueue.increase(new PlayData(encodeData));
    }

    /**
     * Suspending first puts run into wait(). The interrupt then wakes it, run sees bExit and
     * leaves the loop, and its finally releases the track and clears the queue.
     */
    public void Stop(){
        SuspendPlay();
        bExit = true;
        interrupt();
        synchronized (this) {

        }
    }

    /**
     * to empty collection and parameters
     * */
    public void Reset(){
        if(playQueue!=null)
            playQueue.clear();
    }
    /**
     * encoding data packets, preceded by mute data
     *@param sendData original data
     * @return encoded array of shorts
     * */
    public short[] EncodeData(byte[] sendData){

        int encodeLength = encode.LengthOfEncodeData(sendData);
        // Example: 44100 Hz times 0.1 gives 4410 mute samples ahead of the encoded payload.
        int muteLength = (int)(m_sampleRate * MUTE_TIME);//ensure the accuracy of parsing, add mute data to prevent data from being cut
        short[] encodeData = new short[encodeLength + muteLength];

        int iPos = 0;
        iPos = encode.EncodeMuteStream(encodeData, iPos, muteLength);//add mute data to the array
        encode.EncodeData(encodeData, iPos, sendData, sendData.length);//encoded data

        // Every encoded block is also written to the playQueue.pcm log through LogFile.
        LogFile.writeLog("playQueue.pcm", StringUtil.shortArrayToByteArray(encodeData));
        return encodeData;
    }

    /**
     * to generate an array of shorts that is not valid or have no meaning
     * but normalizaiton,will call in init phase
     * @param length the length of the mute data
     * @return array of shorts
     * */
    protected short[] EncodeMuteData(int length)
    {
        int muteLength = length;//Calculation of the data length of the Mute
        short[] encodeData = new short[muteLength];
        int iPos = 0;
        //encode mute data of the given length
        encode.EncodeMuteStream(encodeData, iPos, muteLength);
        return encodeData;
    }
    /**
     * start thread
     * */
    public synchronized void start(){
        // The thread always starts suspended; nothing is written until ResumePlay succeeds.
        bExit = false;
        bSuspend = true;
        super.start();
    }

    @Override
    public void run()
    {
        synchronized (this) {
            // Thread.run does nothing here, because this thread was built without a Runnable.
            super.run();
            try{
                init();
                int iAudioBufSize = m_playBufRate * playBufSize;//initialize the available Audiotrack player buffer size by the audio player buffer
                while(true)
                {
                   if(bSuspend)
                   {
                       stopAudioTrack();
                       try
                       {
                           wait();
                       } catch (InterruptedException e) {
                       }
                       // ResumePlay normally started the track already; this call covers a wake-up
                       // without it.
                       startForAudioTrack();
                   }
                    if(bExit)
                        break;
                    //play data
                    PlayData pdData = playQueue.getCurrentCount() > 0 ? playQueue.decrease(1L) :  null;
                    short[] playData;
                    int tag1 = TAG_NONE;
                    int tag2 = TAG_NONE;
                    if (pdData != null)
                    {
                        playData = pdData.data;
                        tag1 = pdData.tag1;
                        tag2 = pdData.tag2;
                    }
                    else
                        playData = mMuteData;

                    // A null or empty block is skipped with no status message.
                    if (playData == null || playData.length <= 0)
                        continue;

                    int iAmountSize = playData.length;

                    //write data into the player's buffer, at most iAudioBufSize per write
                    int iPos = 0;
                    int iSendSize = 0;
                    // Writes in chunks of at most iAudioBufSize. A write returning 0 or an error
                    // ends the loop and drops the rest of the block.
                    do
                    {
                        if (iAmountSize > iAudioBufSize)
                            iSendSize = iAudioBufSize;
                        else
                            iSendSize = iAmountSize;
                        int retVal = audioTrack.write(playData, iPos, iSendSize);
                        if (retVal <= 0)
                        {
                            break;
                        }
                        iAmountSize = iAmountSize - retVal;
                        iPos += retVal;
                    } while (iAmountSize > 0);

                    // The status what is 0 when the whole block was written and -1 otherwise. The
                    // tags go in arg1 and arg2, and the samples go in obj.
                    if (iAmountSize <= 0 && null != mRoutineHandler)
                        mRoutineHandler.obtainMessage(0, tag1, tag2, playData).sendToTarget();
                    //write failed
                    else if (null != mRoutineHandler)
                        mRoutineHandler.obtainMessage(-1, tag1, tag2, playData).sendToTarget();
                }
            } catch (Exception e) {
                Log.e("PlayThread", "PlayThread-Exception...");
                e.printStackTrace();
            } finally{
                //reset parameters
                release();
            }
        }
    }
}
