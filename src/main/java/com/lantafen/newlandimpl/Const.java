/*
 * Groups default key-index constants into nested static holder classes; each field is a
 * compile-time int that callers read directly, with nothing instantiated.
 */
package com.lantafen.newlandimpl;

public class Const {
	// mk缺省index
	public static class MKIndexConst {
		public static final int DEFAULT_MK_INDEX = 0x01;
	}

	// pin加密缺省index
	public static class PinWKIndexConst {
		public static final int DEFAULT_PIN_WK_INDEX = 0x02;
	}

	// mac加密缺省index
	public static class MacWKIndexConst {
		public static final int DEFAULT_MAC_WK_INDEX = 0x03;
	}

	// 磁道加密缺省index
	public static class DataEncryptWKIndexConst {
		public static final int DEFAULT_TRACK_WK_INDEX = 0x04;
		/**
		 * The five DEFAULT_ indices take the distinct values 0x01 to 0x05.
		 */
		public static final int DEFAULT_MUTUALAUTH_WK_INDEX = 0x05;
	}

	// 读ksn,初始key针对的masterkey
	public static class KeyIndexConst {
		/**
		 * Holds the same value, 0x01, as DEFAULT_MK_INDEX.
		 */
		public static final int KSN_INITKEY_INDEX = 0x01;
	}

}
