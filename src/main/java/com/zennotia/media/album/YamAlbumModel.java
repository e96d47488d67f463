/*
 * Holds one album item's fields: where and what the file is, its size, date, duration, dimensions,
 * location and bucket. It also holds two selection fields, number and checkEnable, which start at
 * 0 and true. Nothing is validated, so every setter stores what it is given. Ordering uses date
 * alone; equal dates compare as 0, so a stable sort keeps such items in the order it received
 * them.
 */
package com.zennotia.media.album;

/**
 * 相册中的一张图片或一段视频
 *
 * type 1 is an image and 2 a video. number is the item's 1-based place among the picks, 0 when it
 * is not picked. Sorting puts the newest first, by date.
 */
public class YamAlbumModel implements Comparable<YamAlbumModel>
{
    private String path;
    private String title;
    private int type;
    private String mimeType;
    private String desc;
    private long size;
    /**
     * The only field compareTo reads. Its unit is whatever the caller stores, since only the
     * relative order matters.
     */
    private long date;
    private int duration;
    private int width;
    private int height;
    private double latitude;
    private double longitude;
    private int bucketId;
    private String bucketName;
    private int number = 0;
    /**
     * Starts true, so a newly built item can be picked until a caller sets it false.
     */
    private boolean checkEnable = true;

    @Override
    public int compareTo(YamAlbumModel other)
    {
        // Arguments are swapped to get descending order: dates 200 and 100 sort as 200 first.
        // Long.compare also avoids the overflow that subtracting two longs into an int result
        // could cause.
        return Long.compare(other.date, date);
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public long getDate()
    {
        return date;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public int getBucketId()
    {
        return bucketId;
    }

    public void setBucketId(int bucketId)
    {
        this.bucketId = bucketId;
    }

    public String getBucketName()
    {
        return bucketName;
    }

    public void setBucketName(String bucketName)
    {
        this.bucketName = bucketName;
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    public boolean isCheckEnable()
    {
        return checkEnable;
    }

    public void setCheckEnable(boolean checkEnable)
    {
        this.checkEnable = checkEnable;
    }
}
