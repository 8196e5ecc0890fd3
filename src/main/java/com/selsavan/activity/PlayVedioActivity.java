/*
 * Shows one video scaled to fit a SurfaceView, playing either a file path given in the intent or a
 * remote file that is first downloaded into a cache folder on external storage. onCreate picks the
 * source, and setSufaceDispaly hands the path to the single MediaPlayer and prepares it
 * asynchronously. onPrepared then sizes the SurfaceView to the video and starts playback, while
 * surfaceCreated attaches the surface to the same player. Tapping the surface pauses playback, the
 * play button resumes it, and completion shows the play button again.
 */
package com.selsavan.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.FileDownloadListner;
import com.selsavan.tools.T;
import com.selsavan.util.HttpPostSender;
import com.selsavan.util.OssFileUrlParser;

import java.io.File;
import java.io.IOException;

/**
 * 查看视频
 */
public class PlayVedioActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback {
	/**
	 * Created once in onCreate and released in onDestroy; every listener callback below is
	 * registered on it.
	 */
	private MediaPlayer player;
	private SurfaceHolder holder;

	/**
	 * Video size in pixels, read in onPrepared and then overwritten with the scaled size given to
	 * the SurfaceView.
	 */
	private int vWidth;

	private int vHeight;

	private SurfaceView surfaceView;

	private ImageView btnPlayIv;

	private ProgressBar progressBar;

	/**
	 * Folder name appended to the external storage root to hold downloaded videos.
	 */
	private final String VedioPath = "/rc_vedios";

	private ImageView bgIv;

	/**
	 * Full cache path of the downloaded video: the cache folder plus the last segment of
	 * romoteUrl.
	 */
	private String fileName = "";

	private String romoteUrl = "";

	private String localPath = "";

	/**
	 * Chooses the source: true plays localPath as given, false downloads or reuses the cached copy
	 * of romoteUrl.
	 */
	private boolean haslocal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_play_vedio_activity);
		bgIv = (ImageView) findViewById(R.id.image_iv_id);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view_id);
		btnPlayIv = (ImageView) findViewById(R.id.btn_player_iv);
		progressBar = (ProgressBar) findViewById(R.id.pb_bar_id);

		holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		/** 监听事件 */
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setVolume(0.8f, 0.8f);

		String bgUrl = getIntent().getStringExtra("bgUrl");
		romoteUrl = getIntent().getStringExtra("romoteUrl");
		localPath = getIntent().getStringExtra("localPath");

		haslocal = getIntent().getBooleanExtra("haslocal", false);
		// Remote branch: a missing or blank romoteUrl, or one with nothing after its last slash,
		// closes the activity before any download starts.
		if (!haslocal) {
			if (bgUrl != null && !bgUrl.trim().equals("")) {
				String imgUrl = OssFileUrlParser.parseOssFileUrl(bgUrl, 250, 250);
				MyApp.getCCBmp().display(bgIv, imgUrl);
			}
			if (romoteUrl == null || romoteUrl.trim().equals("")) {
				this.finish();
				return;
			}
			String path = Environment.getExternalStorageDirectory() + VedioPath;
			File file = new File(path);
			boolean isLoad = false;
			// A folder created just now cannot hold the file yet, so the download is forced
			// without looking for it.
			if (!file.exists()) {
				file.mkdir();
				isLoad = true;
				String name = getLocalFile(romoteUrl);
				if (name == null || name.trim().equals("")) {
					this.finish();
					return;
				}
				fileName = path + "/" + name;
			} else { // 目录存在
				// The cache is keyed only by the last URL segment, so two URLs ending in the same
				// name map to one file.
				String name = getLocalFile(romoteUrl);
				if (name == null || name.trim().equals("")) {
					this.finish();
					return;
				}
				fileName = path + "/" + name;
				File videoFile = new File(fileName);
				// Anything at that path that is not a regular file, such as a directory, also
				// triggers a new download.
				if (videoFile == null || !videoFile.exists() || !videoFile.isFile()) {
					isLoad = true;
				}
			}
			if (isLoad) {
				// While downloading, the background image and progress bar take the place of the
				// hidden surface.
				progressBar.setVisibility(View.VISIBLE);
				bgIv.setVisibility(View.VISIBLE);
				surfaceView.setVisibility(View.GONE);
				HttpPostSender.getInstance().downFile(romoteUrl, fileName, new FileDownloadListner() {

					@Override
					public void onSuccess(final String fileName) {
						// View changes and player setup are posted to the UI thread because the
						// listener is not assumed to run there.
						PlayVedioActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								surfaceView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								bgIv.setVisibility(View.GONE);
								setSufaceDispaly(fileName);
							}
						});
					}

					@Override
					public void onProgress(int size, int tSize) {
					}

					@Override
					public void onError(final String errorMsg, int code) {
						// On failure the surface stays hidden and nothing is prepared; only the
						// error message is shown.
						PlayVedioActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								T.ShortToast(errorMsg);
							}
						});
					}
				});

			} else {
				setSufaceDispaly(fileName);
			}
		} else {
			if (localPath == null || localPath.trim().equals("")) {
				this.finish();
				return;
			}
			File file = new File(localPath);
			// A local path that does not exist or is not a regular file closes the activity.
			if (!file.exists() || !file.isFile()) {
				this.finish();
			} else {
				setSufaceDispaly(localPath);
			}
		}

		btnPlayIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resumes after a tap on the surface paused playback, or after completion showed
				// the button.
				player.start();
				btnPlayIv.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources; player must not be used after this.
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns the text after the last slash, e.g. "videos/clip.mp4" gives "clip.mp4"; a string
	 * with no slash or ending in a slash gives an empty string, which onCreate treats as a reason
	 * to finish.
	 */
	private String getLocalFile(String remoteUrl) {
		String pathName = "";
		int index = remoteUrl.lastIndexOf("/");
		if (index != -1) {
			pathName = remoteUrl.substring(index + 1, remoteUrl.length());
		}
		return pathName;
	}

	/**
	 * 设置视频播放本地路径
	 * 
	 * @param localPath
	 *            设置视频播放的路径
	 */
	private void setSufaceDispaly(String localPath) {
		// Exceptions are only logged, so a bad path or player state leaves the player unprepared
		// and onPrepared never runs.
		try {
			player.setDataSource(localPath);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Binds the player's video output to the surface once the surface exists.
		player.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		vWidth = player.getVideoWidth();
		vHeight = player.getVideoHeight();
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		float wRatio = 0;// 宽度比

		// Video fits the screen: stretch it to the full screen width and scale the height by the
		// same factor, e.g. 540x960 on a 1080x1920 screen gives wRatio 0.5 and a 1080x1920
		// surface.
		if (vWidth <= width && vHeight <= height) {
			wRatio = (float) vWidth / (float) width;
			vHeight = (int) Math.ceil((float) vHeight / (float) wRatio);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, vHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			surfaceView.setLayoutParams(params);
		} else {
			// Video is larger than the screen in at least one dimension: divide both sides by the
			// larger ratio to keep the aspect, e.g. 2160x1080 on a 1080x1920 screen gives ratios
			// 2.0 and 0.5625, so a 1080x540 surface.
			wRatio = (float) vWidth / (float) width;
			float hRatio = (float) vHeight / (float) height;

			float ratio = Math.max(wRatio, hRatio);

			vWidth = (int) Math.ceil((float) vWidth / (float) ratio);
			vHeight = (int) Math.ceil((float) vHeight / (float) ratio);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(vWidth, vHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			surfaceView.setLayoutParams(params);
		}
		mp.start();// 开始播放
		// Registered only after preparation, so taps before then do nothing; pausing also shows
		// the play button.
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mp.isPlaying()) {
					btnPlayIv.setVisibility(View.VISIBLE);
					mp.pause();
				}
			}
		});
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false lets MediaPlayer go on to call onCompletion, which shows the play
		// button.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		btnPlayIv.setVisibility(View.VISIBLE);
	}
}
