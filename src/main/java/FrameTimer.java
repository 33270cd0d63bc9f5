import java.util.Timer;
import java.util.TimerTask;

final class FrameTimer extends TimerTask {

	public FrameTimer() {
		// The task repeats every 40 ms, about 25 frames per second, on the Timer's own thread, not
		// the UI thread.
		new Timer().schedule(this, 0, 40);
	}

	public final void run() {
		
		// state 1 drives the menu screens, state 2 the game screen
		switch (GMIDlet.state) {
		case 1:
			GMIDlet.instance.menu.refresh();
			if(MenuCanvas.state==25){
				if (MenuCanvas.sc != null) {
					// screenState 1 loads the scores once; after that it keeps counting up every
					// tick, while zero keeps it idle.
					if (MenuCanvas.sc.screenState == 1) {
						MenuCanvas.sc.loadHighScores();
					}
					if (MenuCanvas.sc.screenState > 0) {
						MenuCanvas.sc.screenState++;
					}
					MenuCanvas.sc.repaint();
				}
			}
			break;
		case 2:
			GMIDlet.canvas.repaint();
			break;

		}

	}

}
