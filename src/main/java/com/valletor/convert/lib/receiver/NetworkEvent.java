/*
 * Carries one integer state, set at construction and read back unchanged.
 */
package com.valletor.convert.lib.receiver;

public class NetworkEvent {
	private int state;

	public NetworkEvent(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

}
