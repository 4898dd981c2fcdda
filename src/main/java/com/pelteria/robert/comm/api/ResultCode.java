/*
 * Pairs a numeric transaction status with a human-readable message. The constants give the codes
 * and their English texts, and autoDescription looks up a code and stores the matching text
 * without touching the stored code. Codes are not contiguous: 14 to 16 and 19 have no constant,
 * and 20 marks the Bluetooth disconnect.
 */
package com.pelteria.robert.comm.api;

public class ResultCode {
	// 交易状态码
	public static final int TRANS_SUCCESS=0;	// 成功
    /**
     * Protected, so only this package and subclasses can name these two codes, yet autoDescription
     * maps them like the public ones.
     */
    protected static final int TRANS_ERROR_NOT_OVER=1;	// 解码数据未完成
    protected static final int TRANS_ERROR_ALREADY_OVER=2;	// 解码数据已完成
	public static final int TRANS_RECV_ERROR_HAS_NOISE=3;		// 解码错误,解码已完成,但有噪音
	public static final int TRANS_RECV_ERROR_MALLOC_MEMORY=4;		// 内存不足
	public static final int TRANS_ERROR_TIMEOUT=5; 	// 超时
	public static final int TRANS_DECODE_ERROR_BYTEFORMAT=6;	// 通信格式错误
	public static final int TRANS_DECODE_ERROR_FRAMEFORMAT=7; 	// 数据帧格式错误
	public static final int TRANS_ERROR_UNKNOWN=8;	// 未知错误
	public static final int TRANS_ERROR_TRACK_FAILED = 9;	// AudioTrack播放失败
	public static final int TRANS_ERROR_RECORD_FAILED = 10;		// AudioRecord录音失败
	public static final int TRANS_EXCHANGE_ERROR_STATE=11; 	// 交换状态错误
	/**
	 * Cancel outcomes share the error range, where 12 means the cancel worked and 13 that it did
	 * not.
	 */
	public static final int TRANS_ERROR_USER_CANCEL_SUCCESS=12;    // 用户取消交换成功
	public static final int TRANS_ERROR_USER_CANCEL_FAILED=13;    // 用户取消交换失败
	public static final int TRANS_ERROR_BLUETOOTH_DISCONNECTED=20;    // 蓝牙通道断开错误

	public static final int TRANS_ERROR_REPEAT = 17;	// 操作重复
	public static final int TRANS_ERROR_SUBFRAME = 18;


	/**
	 * Code and CodeDescription are set independently, and nothing keeps the text matching the code
	 * unless autoDescription is called with the same value.
	 */
	private int Code;
	private String CodeDescription;

	
    /**
     * Messages are linked to codes only by name, and the switch in autoDescription is the one
     * place that pairs them.
     */
    protected static final String TRANS_ERROR_NOT_OVER_MESSAGE="Parse the wave data isn't over!";
    protected static final String TRANS_ERROR_ALREADY_OVER_MESSAGE="Parse the wave data is already over!";
	/**
	 * Several texts tell the caller what to do next, such as sending the command again or
	 * reopening the device.
	 */
	public static final String TRANS_RECV_ERROR_HAS_NOISE_MESSAGE="Failed to decode audio waveform, prompt send command again.";
	public static final String TRANS_RECV_ERROR_MALLOC_MEMORY_MESSAGE="Not enough memory, call closeAudioResource and open device again.";
	public static final String TRANS_ERROR_TIMEOUT_MESSAGE = "Timeout,prompt check the device is power on. ";
	public static final String TRANS_DECODE_ERROR_BYTEFORMAT_MESSAGE = "Byte format error, prompt send command again.";
	public static final String TRANS_DECODE_ERROR_FRAMEFORMAT_MESSAGE = "Frame format error, prompt send command again.";
	public static final String TRANS_ERROR_UNKNOWN_MESSAGE = "Unknown Error, call closeAudioResource and open device again.";
	public static final String TRANS_ERROR_TRACK_FAILED_MESSAGE = "AudioTrack write data error, you must call openDevice again.";
	public static final String TRANS_ERROR_RECORD_FAILED_MESSAGE = "AudioRecord read data error, you must call openDevice again.";
	public static final String TRANS_EXCHANGE_ERROR_STATE_MESSAGE = "Exchage state error,prompt send command again.";
	public static final String TRANS_ERROR_USER_CANCEL_SUCCESS_MESSAGE = "Cancel success.";
	public static final String TRANS_ERROR_USER_CANCEL_FAILED_MESSAGE = "Cancel failed.";
	public static final String TRANS_ERROR_BLUETOOTH_DISCONNECTED_MESSAGE = "Bluetooth channel disconnected";
	
	/**
	 * Stores both values as given, so a caller can pass null for the description and call
	 * autoDescription later to fill it.
	 */
	public ResultCode(int Code,String CodeDescription)
	{
		this.Code = Code;
		this.CodeDescription = CodeDescription;
	}
	
	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getCodeDescription() {
		return CodeDescription;
	}

	public void setCodeDescription(String codeDescription) {
		CodeDescription = codeDescription;
	}
	
	/**
	 * ucCode need not equal the stored Code: autoDescription(5) on a ResultCode holding 0 sets the
	 * timeout text while getCode still returns 0.
	 */
	public void autoDescription(int ucCode)
	{
		// Each case sets the message for its own code and breaks, so exactly one text is written
		// per call.
		switch(ucCode)
		{
		case ResultCode.TRANS_RECV_ERROR_HAS_NOISE:
			this.setCodeDescription(ResultCode.TRANS_RECV_ERROR_HAS_NOISE_MESSAGE);
			break;
		case ResultCode.TRANS_RECV_ERROR_MALLOC_MEMORY:
			this.setCodeDescription(ResultCode.TRANS_RECV_ERROR_MALLOC_MEMORY_MESSAGE);
			break;
		case ResultCode.TRANS_ERROR_TIMEOUT:
			this.setCodeDescription(ResultCode.TRANS_ERROR_TIMEOUT_MESSAGE);
			break;
		case ResultCode.TRANS_DECODE_ERROR_BYTEFORMAT:
			this.setCodeDescription(ResultCode.TRANS_DECODE_ERROR_BYTEFORMAT_MESSAGE);
			break;
		case ResultCode.TRANS_DECODE_ERROR_FRAMEFORMAT:
			this.setCodeDescription(ResultCode.TRANS_DECODE_ERROR_FRAMEFORMAT_MESSAGE);
			break;
		case ResultCode.TRANS_ERROR_TRACK_FAILED:
			this.setCodeDescription(ResultCode.TRANS_ERROR_TRACK_FAILED_MESSAGE);
			break;
		case ResultCode.TRANS_ERROR_RECORD_FAILED:
			this.setCodeDescription(ResultCode.TRANS_ERROR_RECORD_FAILED_MESSAGE);
			break;
		case ResultCode.TRANS_EXCHANGE_ERROR_STATE:
			this.setCodeDescription(ResultCode.TRANS_EXCHANGE_ERROR_STATE_MESSAGE);

			break;
		case ResultCode.TRANS_ERROR_NOT_OVER:
			this.setCodeDescription(ResultCode.TRANS_ERROR_NOT_OVER_MESSAGE);
			break;
		case ResultCode.TRANS_ERROR_ALREADY_OVER:
			this.setCodeDescription(ResultCode.TRANS_ERROR_ALREADY_OVER_MESSAGE);
			break;
		case ResultCode.TRANS_ERROR_USER_CANCEL_SUCCESS:
			this.setCodeDescription(ResultCode.TRANS_ERROR_USER_CANCEL_SUCCESS_MESSAGE);
			break;
		case ResultCode.TRANS_ERROR_USER_CANCEL_FAILED:
			this.setCodeDescription(ResultCode.TRANS_ERROR_USER_CANCEL_FAILED_MESSAGE);
			break;
		// 20 is matched by value, and 14 to 16 and 19 have no constant and fall through to
		// default.
		case ResultCode.TRANS_ERROR_BLUETOOTH_DISCONNECTED:
			this.setCodeDescription(ResultCode.TRANS_ERROR_BLUETOOTH_DISCONNECTED_MESSAGE);
			break;
		// Codes without a case here get the unknown-error message. These include TRANS_SUCCESS,
		// 17 and 18, so autoDescription(17) sets the unknown-error text.
		default:
			this.setCodeDescription(ResultCode.TRANS_ERROR_UNKNOWN_MESSAGE);
			break;			
		}
	}

}
