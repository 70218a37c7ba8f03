package com.dortalio.neo.util;

/**
 * A screen that routes the reply of its next request by a hint. RequestMethods sets the hint before
 * it hands a request to Async, and the screen reads it back when returnRespAndMap arrives.
 */
public interface Hintable {

	public void setStrHint(String hint);

}
