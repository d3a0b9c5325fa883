/*
 * Carries one integer offset, set at construction and read back unchanged.
 */
package com.valletor.convert.lib.param.event;

public class MediaTimeEvent {
	private int offset;

	public MediaTimeEvent(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

}
