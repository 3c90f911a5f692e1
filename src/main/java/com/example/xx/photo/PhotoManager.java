/*
 * Reads all external images and groups them into albums by bucket, newest first. The thumbnail
 * table is read first into a map keyed by image id. Each image row is then attached to its
 * bucket's AlbumItem along with any thumbnail path. The single instance keeps the result until a
 * refresh is asked for, and init must supply the resolver before the first read.
 */
package com.example.xx.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机里的图片（MediaStore），按相册分组
 */
public class PhotoManager {
    /**
     * Created on first use and never replaced, so every caller shares one album list.
     */
    private static PhotoManager instance;
    private ContentResolver resolver;
    private List<AlbumItem> albumList;

    public static synchronized PhotoManager getInstance() {
        if (instance == null) {
            instance = new PhotoManager();
        }
        return instance;
    }

    /**
     * Must be called before getAlbumList, which queries through this resolver.
     */
    public void init(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * The list is read once and kept; refresh reads the images again.
     */
    public synchronized List<AlbumItem> getAlbumList(boolean refresh) {
        // Synchronized, so concurrent callers never read the images twice at once. A refresh
        // replaces the list, and lists handed out earlier stay as they were.
        if (albumList == null || refresh) {
            albumList = readAlbums();
        }
        return albumList;
    }

    private List<AlbumItem> readAlbums() {
        Map<String, String> thumbs = readThumbnails();
        // LinkedHashMap keeps buckets in order of first appearance. Since rows come newest first,
        // the album with the newest picture is listed first.
        Map<String, AlbumItem> albums = new LinkedHashMap<String, AlbumItem>();
        // The getString indexes below rely on this column order: 0 id, 1 path, 2 bucket id, 3
        // bucket name.
        String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Grouping uses the bucket id rather than the name, so two folders with the same
                // display name stay separate albums.
                String bucketId = cursor.getString(2);
                AlbumItem album = albums.get(bucketId);
                if (album == null) {
                    album = new AlbumItem();
                    album.name = cursor.getString(3);
                    albums.put(bucketId, album);
                }
                PhotoItem item = new PhotoItem();
                item.imagePath = cursor.getString(1);
                // Null when the image has no thumbnail row; BitmapCache then decodes the full
                // file.
                item.thumbnailPath = thumbs.get(cursor.getString(0));
                album.imageList.add(item);
            }
            cursor.close();
        }
        // When the query returns no cursor, this is an empty list, not null.
        return new ArrayList<AlbumItem>(albums.values());
    }

    // 图片 id -> 缩略图路径
    private Map<String, String> readThumbnails() {
        Map<String, String> thumbs = new HashMap<String, String>();
        String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
        Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // If two thumbnail rows share an image id, the later row wins.
                thumbs.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        return thumbs;
    }
}
