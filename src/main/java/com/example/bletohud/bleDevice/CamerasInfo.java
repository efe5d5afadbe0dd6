/*
 * Holds one speed camera's type, distance and limit, never changed after construction. The tests
 * show them on the wire as type, 2-byte distance and limit, so (1, 300, 60) becomes 01 01 2C 3C.
 */
package com.example.bletohud.bleDevice;

/**
 * 摄像头信息：类别，距离(米)，限速值
 *
 */
public class CamerasInfo {

	private int cameraType;
	private int cameraDistance;
	private int cameraSpeed;

	public CamerasInfo(int cameraType, int cameraDistance, int cameraSpeed) {
		this.cameraType = cameraType;
		this.cameraDistance = cameraDistance;
		this.cameraSpeed = cameraSpeed;
	}

	public int getCameraType() {
		return cameraType;
	}

	public int getCameraDistance() {
		return cameraDistance;
	}

	public int getCameraSpeed() {
		return cameraSpeed;
	}
}
