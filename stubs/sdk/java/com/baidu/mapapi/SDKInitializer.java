// Stand-in for the map SDK's initializer (the SDK can't be had here): nothing to initialize.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
