// Stand-in for Umeng's IUmengRegisterCallback: the outcome of PushAgent.register, on the main thread.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String code, String msg);
}
