package com.dortalio.neo.util;

import java.util.LinkedHashMap;

/**
 * An interface for getting the response from requests
 * 
 * @see RequestMethods
 */

public interface ReturnResponse {

	public void returnResponse(final LinkedHashMap<String, Object> responseMap);
	
	public void returnRespAndMap(final LinkedHashMap<String, Object> responseMap,final String response);
	
	
}
