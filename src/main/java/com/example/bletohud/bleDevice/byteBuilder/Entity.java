/*
 * Holds one command field as a type, a declared length and a raw value, plus byte forms that the
 * encoding code fills in later. Code in the byteBuilder package reads the first three fields
 * directly; the byte forms go through getters and setters.
 */
package com.example.bletohud.bleDevice.byteBuilder;

/**
 * 命令字段：类型，长度，值；V221Builder把它转成字节
 *
 */
public class Entity {

	int argsType;
	int argsLength;
	Object args;
	/**
	 * 长度前缀的字节数，0为无前缀
	 */
	private int attachLent;
	/**
	 * Both byte arrays stay null until their setters are called.
	 */
	private byte[] attachLentBytes;
	private byte[] argsBytes;

	public Entity(int argsType, int argsLength, Object args) {
		this.argsType = argsType;
		this.argsLength = argsLength;
		this.args = args;
	}

	public int getAttachLent() {
		return attachLent;
	}

	public void setAttachLent(int attachLent) {
		this.attachLent = attachLent;
	}

	public byte[] getAttachLentBytes() {
		return attachLentBytes;
	}

	public void setAttachLentBytes(byte[] attachLentBytes) {
		this.attachLentBytes = attachLentBytes;
	}

	public byte[] getArgsBytes() {
		return argsBytes;
	}

	public void setArgsBytes(byte[] argsBytes) {
		this.argsBytes = argsBytes;
	}
}
