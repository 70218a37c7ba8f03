package com.dortalio.neo.util;

import com.dortalio.neo.AppDortalio;
import com.dortalio.neo.R;

/**
 * The base address of the working-capital deposit web site, which is the server_url setting.
 */
public class ProxyUrlUtil {

	public static final String append = AppDortalio.get().getString(R.string.server_url) + "/";

}
