/*
 * Holds a custom event's class name, parameter and pixel, which are fixed when it is built.
 */
package com.selvanex.lib.sdk;

/**
 * A custom event the ad server names in an X-CustomEvent header: the class that loads the ad, its
 * parameter and the pixel to call when it does.
 */
public class CustomEvent {
	private final String className;
	private final String parameter;
	private final String pixel;

	public CustomEvent(String className, String parameter, String pixel) {
		this.className = className;
		this.parameter = parameter;
		this.pixel = pixel;
	}
}
