/*
 * Completion listener for a MediaPlayer: when playback reaches its end, it stops the service given
 * at construction.
 */
package GSW.AddinTimer;

import android.media.MediaPlayer;

/**
 * Stops the MusicPlayService once its file has played to the end.
 */
public class PlayCompletionListener implements MediaPlayer.OnCompletionListener
{
	private MusicPlayService service;

	public PlayCompletionListener(MusicPlayService service)
	{
		this.service = service;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Stopping the service ends it; this listener does not release the player itself.
		service.stopSelf();
	}
}
