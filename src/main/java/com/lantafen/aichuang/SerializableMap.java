/*
 * Holds one string map behind a getter and setter; setMap keeps the exact reference it is given.
 */
package com.lantafen.aichuang;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的Map: carries the reader's returned fields in a Message or an Intent.
 */
public class SerializableMap implements Serializable {
	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
