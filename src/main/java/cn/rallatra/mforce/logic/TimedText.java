/*
 * Pairs a long timestamp with text and exposes no setters; only package code constructs it, and
 * the empty form leaves 0 and null.
 */
package cn.rallatra.mforce.logic;

/**
 * 文本
 * 
 */
public final class TimedText {

	private long timestamp;
	private String text;

	TimedText() {

	}

	TimedText(final long timeStamp, final String text) {
		this.timestamp = timeStamp;
		this.text = text;
	}

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final String getText() {
		return this.text;
	}

}
