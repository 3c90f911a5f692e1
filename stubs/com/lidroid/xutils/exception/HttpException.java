// Stand-in for xUtils' HttpException: an I/O error or a non-2xx status.
package com.lidroid.xutils.exception;

/**
 * No status code is kept, unlike xUtils' HttpException, which carries one for getExceptionCode.
 */
public class HttpException extends Exception {
	public HttpException(String msg) {
		super(msg);
	}
}
