/*
 * Declares the events an audio-jack exchange reports: timeout, send done, error, result, received
 * bytes and progress.
 */
package com.pelteria.robert.comm.api;

public interface AudioJackCallback {
    public void onTimeout();
    public void onSendOK();
    public void onError(int nCode, String strErrorMessage);
    public void onResult(int nConcurrentNumber, int nTransResult);
    public void onReceive(byte[] uRecvData);
    public void onProgress(byte[] processinf);
}
