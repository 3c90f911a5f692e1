// Stand-in for Umeng's IUmengCallback: the outcome of PushAgent.enable/disable, on the main thread.
package com.umeng.message;

public interface IUmengCallback {
	void onSuccess();

	void onFailure(String code, String msg);
}
