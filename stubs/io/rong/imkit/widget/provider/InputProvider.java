// Stand-in for RongCloud's input providers: an extension provider only remembers its kit context.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class InputProvider {
	/**
	 * Declares no plugin icon, title or click methods, unlike the SDK's ExtendProvider.
	 */
	public static abstract class ExtendProvider {
		private final RongContext context;

		public ExtendProvider(RongContext context) {
			this.context = context;
		}
	}
}
