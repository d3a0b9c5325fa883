/*
 * Event object carrying one integer progress value, read through field or getter.
 */
package com.valletor.convert.viewmodel.event;

public class MediaProgressEvent {
	public int progress;
	
	public MediaProgressEvent (int progress) {
		this.progress = progress;
	}
	
	public int getProgress() {
		return progress;
	}
}
