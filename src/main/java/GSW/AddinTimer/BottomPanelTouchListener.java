/*
 * A touch handler that keeps the gesture's state in AlarmActivity fields: touchStartX is set on
 * down, pendingAction tracks which dot the finger is over, and up or cancel acts on it.
 */
package GSW.AddinTimer;

import android.view.MotionEvent;
import android.view.View;

/**
 * The root AlarmActivity's slider: the button follows the finger; let go over the left dot it
 * snoozes (pendingAction 0), over the right dot it finishes the alarm (1), elsewhere it goes back.
 */
public class BottomPanelTouchListener implements View.OnTouchListener
{
	private AlarmActivity act;

	public BottomPanelTouchListener(AlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			act.touchStartX = x;
			act.pendingAction = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// While touchStartX is negative, moves are ignored and a release acts as -1.
			if (act.touchStartX < 0)
				break;
			act.moveSlideButton((int) x - act.slideButton.getWidth() / 2);
			// Left of dot 1 snoozes, right of dot 2 finishes, and between them gives -1. The
			// vibration fires only on entering a new dot.
			int action = x < act.dotView1.getRight() ? 0 : (x > act.dotView2.getLeft() ? 1 : -1);
			if (action != -1 && action != act.pendingAction)
				act.vibrateShort();
			act.pendingAction = action;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int done = act.touchStartX < 0 ? -1 : act.pendingAction;
			// pendingAction is cleared and the buttons redrawn before acting, so the slider goes
			// back whatever follows.
			act.pendingAction = -1;
			act.updateButtons();
			if (done == 0)
				act.requestSnap();
			else if (done == 1)
				act.requestDismiss();
			break;
		}
		return true;
	}
}
