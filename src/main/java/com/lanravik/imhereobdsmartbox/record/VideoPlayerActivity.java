/*
 * Plays a list of local video files one after another in a VideoView, then closes. onCreate reads
 * the path list and start index from the intent and rejects unusable input. play turns the current
 * path into a file URI and starts it. onCompletion moves the index forward and either plays the
 * next file or finishes the activity.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanravik.imhereobdsmartbox.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 播放本地视频列表：extra_play_list 为文件路径列表，从 extra_play_index 开始，播完一个接着下一个
 */
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {

	public static final String EXTRA_PLAY_LIST = "extra_play_list";
	public static final String EXTRA_PLAY_INDEX = "extra_play_index";

	private VideoView mVideoView;
	private ArrayList<String> mPlayList;
	private int mPlayIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video_player);
		mVideoView = (VideoView) findViewById(R.id.vv_record_video_player);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(this);

		mPlayList = getIntent().getStringArrayListExtra(EXTRA_PLAY_LIST);
		mPlayIndex = getIntent().getIntExtra(EXTRA_PLAY_INDEX, 0);
		// Closes at once when the list is missing or the index falls outside 0..size-1. For
		// example, a list of 3 paths with index 3 finishes without playing anything.
		if (mPlayList == null || mPlayIndex < 0 || mPlayIndex >= mPlayList.size()) {
			finish();
			return;
		}
		play();
	}

	private void play() {
		mVideoView.setVideoURI(Uri.fromFile(new File(mPlayList.get(mPlayIndex))));
		mVideoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Example: a list of 2 started at index 0. The first completion moves to index 1 and plays
		// it; the second makes the index 2, equal to the size, so the activity finishes.
		mPlayIndex++;
		if (mPlayIndex < mPlayList.size()) {
			play();
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses when the activity leaves the foreground; nothing in this class starts playback
		// again on return.
		mVideoView.pause();
	}
}
