/*
 * A JSON request body encoded as UTF-8, with a content type header that names the same charset.
 */
package com.zentezo.fansclub.base;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/** A request body of JSON text sent as UTF-8. */
public class BaseStringEntity extends StringEntity {

	public BaseStringEntity(String json) throws UnsupportedEncodingException {
		super(json, "UTF-8");
		// The header's charset matches the encoding passed to super, so the server decodes the
		// bytes as they were written.
		setContentType("application/json;charset=UTF-8");
	}
}
