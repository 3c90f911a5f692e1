/*
 * Holds one article record as a BmobObject subclass: title, subtitle, author, an Integer count,
 * body text, a BmobDate and a BmobFile image, each stored and returned as given by its own setter
 * and getter with no checks or derived values.
 */
package com.example.xx.entityxinwen;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

//继承自obmob object  
public class Baby extends BmobObject {  
	private String Title;
	private String SubTitle;
	private String Author;
	/**
	 * Boxed Integer, so it stays null until setSum is called.
	 */
	private Integer Sum;
	private String Content;
	
	private BmobDate CreatTime;
	private BmobFile Image;
	
	
	
	public String getAuthor() {
		return Author;
	}
	public String getContent() {
		return Content;
	}
	public BmobDate getCreatTime() {
		return CreatTime;
	}
	/**
	 * The accessor pair is named Img while the field is Image, so callers use getImg and setImg.
	 */
	public BmobFile getImg() {
		return Image;
	}
	
	public String getSubTitle() {
		return SubTitle;
	}
	public Integer getSum() {
		return Sum;
	}
	public String getTitle() {
		return Title;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public void setContent(String content) {
		Content = content;
	}
	public void setCreatTime(BmobDate creatTime) {
		CreatTime = creatTime;
	}
	public void setImg(BmobFile img) {
		Image = img;
	}
	
	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}
	public void setSum(Integer sum) {
		Sum = sum;
	}
	public void setTitle(String title) {
		Title = title;
	}
	
	
	
	
	
	

}
