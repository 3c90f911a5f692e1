/*
 * Shows one banner image in a fragment: the caller gives a drawable resource id or a Bitmap before
 * the view is created, and onCreateView inflates the layout and shows the Bitmap when one was set,
 * otherwise the resource.
 */
package com.example.xx.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasalin.R;

public class BannerItemFragment extends Fragment{
	
	private int imageResId;
	
	private Bitmap bitmap;

	/**
	 * Must be called before onCreateView; later calls do not change an image already shown.
	 */
	public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	/**
	 * Public, and assigned only in onCreateView, so it is null until the view exists.
	 */
	public ImageView bannerImage;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_banner_item, container, false);
        bannerImage = (ImageView)view.findViewById(R.id.bannerImgId);
        //没有位图时使用资源图片
        if(bitmap == null){
        	bannerImage.setImageResource(imageResId);
        }else{
        	bannerImage.setImageBitmap(bitmap);
        }
        
        return view;
    }
}
