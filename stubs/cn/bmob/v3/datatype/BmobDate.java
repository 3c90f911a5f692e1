// Stand-in for Bmob's BmobDate: a date column, as "yyyy-MM-dd HH:mm:ss" text.
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BmobDate implements Serializable {
	private final String date;

	public BmobDate(Date date) {
		this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public String getDate() {
		return date;
	}
}
