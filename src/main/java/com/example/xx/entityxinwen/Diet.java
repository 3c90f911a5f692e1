/*
 * Holds one article record as a BmobObject subclass with title, subtitle, author, Integer count,
 * body text, a BmobDate and a BmobFile image, each stored as given and returned unchanged.
 */
package com.example.xx.entityxinwen;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

//继承自obmob object  
public class Diet extends BmobObject {  
	private String Title;
	/**
	 * Declared ahead of the SubTitle field, which Java allows because it is an instance field.
	 */
	public String getSubTitle() {
		return SubTitle;
	}
	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}
	private String SubTitle;
	private String Author;
	/**
	 * Boxed Integer, null until setSum is called.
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
	 * Named Img while the field is Image.
	 */
	public BmobFile getImg() {
		return Image;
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
	
	
	public void setSum(Integer sum) {
		Sum = sum;
	}
	public void setTitle(String title) {
		Title = title;
	}
	
	
	
	
	
	

}
