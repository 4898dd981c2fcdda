/*
 * Defines the adapter contract: a listener gets progress, information and a final result code, one
 * of the three constants, each with a value of type T.
 */
package com.pelteria.robert.comm.adapter;

public abstract class CommAdapter < T > {
    public static final int RESULT_ADAPTER_SUCCESS = 0;
    public static final int RESULT_ADAPTER_FAIL = -1;
    public static final int RESULT_ADAPTER_INTERRUPT = -2;

    public interface ICommAdapterListener < T > {
        public void onProgress(double rate);
        public void onInformation(String tips,T tt);
        public void onComplete(int result, T tt);
    }
    
    public abstract boolean registerAdapterListener(ICommAdapterListener < T > lsn);

    public abstract boolean startAdapt();
    public abstract void stopAdapt();

}
