/*
 * Callback set for one communication session, covering device plug and unplug, timeout, send
 * completion, errors, progress, the final result, received bytes, and card-reading results
 * delivered as a key-value map.
 */
package com.pelteria.robert.comm.api;

import java.util.Map;

public interface CommunicationCallBack {

    public void onDevicePlugged();

    public void onDeviceUnplugged();
    /**
     * 通讯超时
     *
     * 实际发送一条指令后，进入通讯，直到通讯结束或者超时退出。
     */
    public void onTimeout();

    /**
     * 发送完成
     */
    public void onSendOK(int flag);

    /**
     * 返回错误信息
     *
     * 在通讯过程中的相关错误信息，通过此接口返回
     */
    public void onError(int uErrorCode, String strErrorMessage);

    /**
     * 进度信息提示
     *
     * 给用户一些直观视觉的通讯过程感受
     */
    public void onProgress(byte[] processinf);

    /**
     * 通讯结果返回
     *
     * 一次通讯交换过程结束后，通过此函数的返回值得知通讯是否成功
     */
    public void onResult(int nResult, int nTransResult);

    /**
     * 通讯返回信息
     *
     * 当一次通讯交换成功后，根据交换指令的不同，会得到响应的返回信息，通过此函数返回给用户。
     */
    public void onReceive(byte[] uRecvData);

    /**
     * 刷卡数据返回
     * @param paramMap 读卡结果的键值数据
     */
    public void onReadCardData(Map paramMap);

}
