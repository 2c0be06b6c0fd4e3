/*
 * Expires after at least 40 seconds since construction or the last reset; Timeout(10) waits 40
 * seconds, while Timeout(60) waits 60.
 */
package com.veltazo.model;

public class Timeout{
	private final int minSeconds;
	private long lastResetTime;
	public Timeout(int timeSeconds){
		this.minSeconds = (40>timeSeconds) ? 40 : timeSeconds;
		lastResetTime = System.currentTimeMillis();
	}
	public boolean isExpired(){
		return System.currentTimeMillis()-lastResetTime > minSeconds*1000;
	}
	public void reset(){
		lastResetTime = System.currentTimeMillis();
	}
}
