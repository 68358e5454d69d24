/*
 * IOException that carries only a message; its constructor is package-private, so only this
 * package can create it.
 */
package com.mobile.chopstick.reading.org.amse.ys.zip;

import java.io.IOException;

public class ZipException extends IOException {

	ZipException(String exception) {
		super(exception);
	}

}
