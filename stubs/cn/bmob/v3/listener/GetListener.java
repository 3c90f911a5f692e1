// Stand-in for Bmob's GetListener: receives the row BmobQuery.getObject fetched, on the main thread.
package cn.bmob.v3.listener;

public abstract class GetListener<T> {
	public abstract void onSuccess(T object);

	public abstract void onFailure(int code, String msg);
}
