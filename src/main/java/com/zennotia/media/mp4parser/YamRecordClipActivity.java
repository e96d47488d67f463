package com.zennotia.media.mp4parser;

import android.support.v7.app.AppCompatActivity;

/**
 * 录制并裁剪视频
 */
public class YamRecordClipActivity extends AppCompatActivity {
}
