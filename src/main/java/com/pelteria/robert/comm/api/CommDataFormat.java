package com.pelteria.robert.comm.api;

//交换的数据部分类型
public class CommDataFormat {
    //交换空闲
    public static final byte COMMAND = 'A';

    //数据发送
    public static final byte DATA = 'D';

    //数据接收应答
    public static final byte NAK = 'N';

    //取消通讯
    public static final byte CANCEL = 'C';

    //消息
    public static final byte MESSAGE = 'M';

    //关机指令
    public static final byte SHUTDOWN = 'S';

    //参数传递
    public static final byte PARAMETER = 'P';
}
