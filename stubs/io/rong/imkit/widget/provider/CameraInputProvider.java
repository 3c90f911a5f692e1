// Stand-in for RongCloud's CameraInputProvider: an input extension the app lists; the plain conversation view sends text only.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
	/**
	 * Does nothing when picked, unlike the SDK's provider, which opens the camera.
	 */
	public CameraInputProvider(RongContext context) {
		super(context);
	}
}
