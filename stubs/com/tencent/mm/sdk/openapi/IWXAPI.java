// Stand-in for the WeChat SDK's IWXAPI: registration and requests to WeChat (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** False unless a test has set the payment result to paid: no WeChat here, so nothing is paid. */
	boolean sendReq(BaseReq req);
}
