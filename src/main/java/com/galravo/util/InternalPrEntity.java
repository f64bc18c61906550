/*
 * A plain pair of public, mutable strings taken from the two constructor arguments without any
 * checks.
 */
package com.galravo.util;

/**
 * One promotion of the studio: the image to show and the store link ("id=<package>") it opens.
 */
public class InternalPrEntity {
	public String bitmapUrl;
	public String prLink;

	public InternalPrEntity(String bitmapUrl, String prLink) {
		this.bitmapUrl = bitmapUrl;
		this.prLink = prLink;
	}
}
