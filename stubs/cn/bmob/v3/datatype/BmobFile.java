// Stand-in for Bmob's BmobFile: a file column by its URL. The stand-in server has no thumbnail service, so the
// file itself serves as its thumbnail (Universal Image Loader scales it to the view).
package cn.bmob.v3.datatype;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.bmob.v3.listener.ThumbnailUrlListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Serializable;

public class BmobFile implements Serializable {
	private final String filename;
	private final String url;

	public BmobFile(String filename, String url) {
		this.filename = filename;
		this.url = url;
	}

	public String getFileUrl(Context context) {
		return url;
	}

	public void loadImageThumbnail(Context context, ImageView view, int width, int height, int quality) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		ImageLoader.getInstance().displayImage(url, view);
	}

	public void getThumbnailUrl(Context context, int width, int height, int quality, final ThumbnailUrlListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (url != null) listener.onSuccess(url);
			else listener.onFailure(-1, "file " + filename + " has no url");
		});
	}
}
