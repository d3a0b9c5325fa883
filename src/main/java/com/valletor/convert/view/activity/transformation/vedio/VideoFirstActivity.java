/*
 * An activity whose onCreate only runs the superclass setup, with a private helper that opens a
 * video path in MediaMetadataRetriever and asks for the sync frame nearest time zero.
 */
package com.valletor.convert.view.activity.transformation.vedio;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class VideoFirstActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    //解析视频
    private void getVideo(String videoPath){
        //动态获取资源的封面
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // The data source has to be set before getFrameAtTime, which reads frames from this
        // source.
        media.setDataSource(videoPath);
        //获取视频的第一帧图片， 0 表示微秒，取离该时间最近的关键帧
        media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
}
