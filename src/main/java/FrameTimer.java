/*
 * Repaints the active screen every 40 ms from a java.util.Timer thread that the constructor
 * schedules at once. In state 1 it refreshes the menu and, on the global scorecard, loads scores
 * on step 1 and advances the step counter; in state 2 it repaints the game screen.
 */
import java.util.Timer;
import java.util.TimerTask;

final class FrameTimer extends TimerTask {

	public FrameTimer() {
		new Timer().schedule(this, 0, 40);
	}

	public final void run() {
		
		// state 1 drives the menu screens, state 2 the game screen
		switch (GMIDlet.state) {
		case 1:
			GMIDlet.instance.menu.refresh();
			if(MenuCanvas.state==MenuCanvas.STATE_GLOBAL_SCORECARD){
				if (MenuCanvas.scorecardCanvas != null) {
					if (MenuCanvas.scorecardCanvas.screenState == 1) {
						MenuCanvas.scorecardCanvas.loadHighScores();
					}
					if (MenuCanvas.scorecardCanvas.screenState > 0) {
						MenuCanvas.scorecardCanvas.screenState++;
					}
					MenuCanvas.scorecardCanvas.repaint();
				}
			}
			break;
		case 2:
			GMIDlet.canvas.repaint();
			break;

		}

	}

}
