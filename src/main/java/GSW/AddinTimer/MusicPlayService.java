/*
 * Plays one audio path, given in the start intent's "ringUri" extra and looped when "isLoop" is
 * true. It uses a single MediaPlayer that is created on the first start and reused by every later
 * start. onDestroy stops and releases that player.
 */
package GSW.AddinTimer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class MusicPlayService extends Service {
	/**
	 * 音乐播放器
	 */
	MediaPlayer player = null;

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null) {
			return;
		}

		// 获取铃声路径
		String uri = intent.getStringExtra("ringUri");

		if (player == null) {
			player = new MediaPlayer();
		}

		boolean isLoop = intent.getBooleanExtra("isLoop", false);

		// 重置播放器
		player.reset();

		try {
			// 设置播放器信息
			player.setDataSource(uri);
			player.setLooping(isLoop);
			player.setOnCompletionListener(new PlayCompletionListener(this));
			player.prepare();
			player.start();
		} catch (Exception e) {
			// Any failure, such as an unreadable path, is logged, and the reset player waits for
			// the next start.
			Logger.e(e);
		}
	}

	@Override
	public void onDestroy() {
		// A start with a null intent creates no player.
		if (player == null) {
			return;
		}
		// 关闭播放
		player.stop();
		player.release();
		player = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
