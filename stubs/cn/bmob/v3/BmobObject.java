// Stand-in for Bmob's BmobObject: a row of the table named by the subclass, its columns being the subclass's fields.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.UpdateListener;

import java.io.Serializable;

public class BmobObject implements Serializable {
	private String objectId;

	public String getObjectId() {
		return objectId;
	}

	/** Writes this object's fields to the row with that objectId: PUT /bmob/<Table>/<objectId>. */
	public void update(Context context, final String objectId, final UpdateListener listener) {
		final String table = getClass().getSimpleName();
		Rest.call(() -> {
			try {
				Rest.http("PUT", table + "/" + objectId, Rest.toJson(this).toString());
				Rest.onMain(listener::onSuccess);
			} catch (Rest.Failure f) {
				Rest.onMain(() -> listener.onFailure(f.code, f.getMessage()));
			}
		});
	}
}
