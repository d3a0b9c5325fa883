/*
 * Carries a single string value, fixed at construction and read through getValue.
 */
package com.valletor.convert.lib.param.event;

public class InputEvent {
	private String value;

	public InputEvent(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
