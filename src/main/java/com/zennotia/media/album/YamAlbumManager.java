/*
 * A lazily created singleton that reads images and videos from the device's MediaStore and asks
 * the media scanner to index new files. loadAlbums runs the image and/or video query on a new
 * thread and posts the combined list back through a Handler to the calling thread's listener. Both
 * query methods read the same columns, videos adding duration, and sort newest first. They skip
 * rows whose size is not positive and tag each model with type 1 for images or 2 for videos. A
 * mixed load is sorted again with the models' own ordering.
 */
package com.zennotia.media.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 获取相册图片和视频
 */
public class YamAlbumManager
{
    private static YamAlbumManager instance;

    public static YamAlbumManager getInstance()
    {
        if (instance == null)
        {
            synchronized (YamAlbumManager.class)
            {
                // Checked again inside the lock, so a thread that waited on the lock reuses the
                // instance the first thread created instead of building a second one.
                if (instance == null)
                {
                    instance = new YamAlbumManager();
                }
            }
        }
        return instance;
    }

    private YamAlbumManager()
    {
    }

    /**
     * 通知相册刷新
     *
     * @param context
     * @param filePath
     */
    public void updateMedia(final Context context, String filePath)
    {
        // On KitKat and later, the single file is scanned, and on completion
        // ACTION_MEDIA_SCANNER_SCAN_FILE is broadcast with the resulting content uri. Older
        // versions instead broadcast ACTION_MEDIA_MOUNTED for the file's parent directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                }
            });
        }
        else
        {
            // For a path such as /sdcard/DCIM/a.jpg, the broadcast names the directory
            // /sdcard/DCIM, not the file itself.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(filePath).getParentFile())));
        }
    }

    /**
     * 异步加载相册
     *
     * @param context
     * @param type      0 ALL ,1 image ,2 video
     * @param selection
     * @param listener
     */
    public void loadAlbums(final Context context, final int type, final String selection, final OnResultListener listener)
    {
        // The no-argument Handler binds to the calling thread's Looper, so loadAlbums must be
        // called from a thread that has one, such as the main thread, and the listener runs there.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // With a null listener the queries still run and the result is dropped.
                if (listener != null)
                {
                    List<YamAlbumModel> list = (List<YamAlbumModel>) (msg.obj);
                    listener.onResult(list);
                }
            }
        };
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                List<YamAlbumModel> albumList = new ArrayList<>();
                // Only 1 (images) and 2 (videos) are singled out; 0 and any other value load both.
                if (type == 1)
                {
                    albumList.addAll(getImagesInThread(context, selection));
                }
                else if (type == 2)
                {
                    albumList.addAll(getVideosInThread(context, selection));
                }
                else
                {
                    albumList.addAll(getImagesInThread(context, selection));
                    albumList.addAll(getVideosInThread(context, selection));

                    // Each query is already newest first, but after concatenation every image
                    // precedes every video. The joined list is therefore sorted with
                    // YamAlbumModel's compareTo.
                    Collections.sort(albumList);
                }
                // Message.obtain takes a message from the shared pool rather than allocating one.
                Message msg = Message.obtain();
                msg.obj = albumList;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public interface OnResultListener
    {
        /**
         * 加载结果
         *
         * @param models
         */
        void onResult(List<YamAlbumModel> models);
    }

    /**
     * 获取图片
     *
     * @param context
     * @param selection
     * @return
     */
    protected List<YamAlbumModel> getImagesInThread(Context context, String selection)
    {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projections = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DESCRIPTION, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // selection is used as a raw WHERE clause with no arguments; null matches every row. Rows
        // come back by DATE_ADDED, descending.
        Cursor cursor = context.getContentResolver().query(uri, projections, selection, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        List<YamAlbumModel> list = new ArrayList<>();

        // A null cursor yields an empty list, which still reaches the listener.
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                // Each row is read inside its own try, so a row whose reads throw is logged and
                // skipped and the loop continues with the next row.
                try
                {
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    // Rows reporting a size of 0 or less are left out of the result.
                    if (size > 0)
                    {
                        YamAlbumModel model = new YamAlbumModel();
                        model.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                        model.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)));
                        // Type 1 marks an image; loadAlbums and YamAlbumView branch on this value.
                        model.setType(1);
                        model.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
                        model.setDesc(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION)));
                        model.setSize(size);
                        // MediaStore stores DATE_ADDED in seconds since the epoch.
                        model.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                        model.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)));
                        model.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)));
                        model.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE)));
                        model.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE)));
                        model.setBucketId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
                        model.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                        list.add(model);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取视频
     *
     * @param context
     * @param selection
     * @return
     * @see #getImagesInThread(Context, String)
     */
    protected List<YamAlbumModel> getVideosInThread(Context context, String selection)
    {
        // Same as getImagesInThread, but against the video table, with DURATION read as well and
        // type 2 set on each model.
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projections = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DESCRIPTION, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projections, selection, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        List<YamAlbumModel> list = new ArrayList<>();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                try
                {
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    if (size > 0)
                    {
                        YamAlbumModel model = new YamAlbumModel();
                        model.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                        model.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
                        model.setType(2);
                        model.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
                        model.setDesc(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION)));
                        model.setSize(size);
                        model.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)));
                        // MediaStore reports duration in milliseconds; YamAlbumView divides it by
                        // 1000 for its mm:ss label.
                        model.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                        model.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)));
                        model.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)));
                        model.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.LATITUDE)));
                        model.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.LONGITUDE)));
                        model.setBucketId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)));
                        model.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                        list.add(model);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return list;
    }
}
