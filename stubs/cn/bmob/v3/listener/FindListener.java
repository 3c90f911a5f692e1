// Stand-in for Bmob's FindListener: receives the rows a BmobQuery found, on the main thread.
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {
	public abstract void onSuccess(List<T> objects);

	public abstract void onError(int code, String msg);
}
