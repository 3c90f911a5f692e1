// Stand-in for RongCloud's ImageInputProvider: an input extension the app lists; the plain conversation view sends text only.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
	/**
	 * Does nothing when picked, unlike the SDK's provider, which opens the photo picker.
	 */
	public ImageInputProvider(RongContext context) {
		super(context);
	}
}
