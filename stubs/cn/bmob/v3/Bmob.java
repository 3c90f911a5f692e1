// Stand-in for the Bmob SDK's entry point; the stand-in server needs no application id.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
	public static void initialize(Context context, String appId) {
	}
}
