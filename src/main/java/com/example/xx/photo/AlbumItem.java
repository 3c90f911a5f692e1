/*
 * Groups pictures under one album name. PhotoManager fills imageList in the order it reads them,
 * which is newest first.
 */
package com.example.xx.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（MediaStore 中的一个 bucket）
 */
public class AlbumItem {
    public String name;
    public List<PhotoItem> imageList = new ArrayList<PhotoItem>();
}
