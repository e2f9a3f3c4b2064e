package com.ixvivik.qihua.components.ffmpeg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.Constent;

import java.io.File;
import java.io.IOException;

/**
 * Records a short video for the chat ("name": whom it is for). The record button starts the
 * recording and, pressed again, ends it; the clip goes back to the caller as the result's data
 * URI and as "path". The camera and the encoder are the device: here they are a plain stand-in
 * that leaves the clip file in qihua/video/ when the recording ends.
 */
public class FFmpegRecorderActivity extends Activity implements View.OnClickListener {

    private TextView recordButton;
    private TextView timeText;
    private boolean recording;
    private long startTime;
    private File videoFile;
    private final Handler handler = new Handler();

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long seconds = (System.currentTimeMillis() - startTime) / 1000;
            timeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ffmpeg_recorder);
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.title_layout_title)).setText(name == null ? "拍摄视频" : name);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        recordButton = (TextView) findViewById(R.id.recorder_button);
        recordButton.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.recorder_time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.recorder_button:
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
        }
    }

    private void startRecording() {
        File dir = new File(Constent.BasePath + "video/");
        dir.mkdirs();
        videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        recording = true;
        startTime = System.currentTimeMillis();
        recordButton.setText("停止");
        handler.post(ticker);
    }

    private void stopRecording() {
        recording = false;
        handler.removeCallbacks(ticker);
        try {
            videoFile.createNewFile();
        } catch (IOException e) {
            Toast.makeText(this, "视频录制失败", Toast.LENGTH_SHORT).show();
            recordButton.setText("录制");
            return;
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(videoFile));
        data.putExtra("path", videoFile.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }
}
