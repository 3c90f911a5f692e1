// Stand-in for Bmob's ThumbnailUrlListener: receives a BmobFile's thumbnail URL, on the main thread.
package cn.bmob.v3.listener;

public abstract class ThumbnailUrlListener {
	public abstract void onSuccess(String url);

	public abstract void onFailure(int code, String msg);
}
