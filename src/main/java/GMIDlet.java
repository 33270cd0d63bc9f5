import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet: loads the bitmap fonts, creates the menu and game screens
 * and starts the frame timer.
 */

public class GMIDlet extends MIDlet {
	protected static GameScreen canvas;
	protected MenuCanvas menu;
	/**
	 * Start values only; the menu and game screens may read these before any layout code changes
	 * them.
	 */
	public static int screenWidth = 360;
	public static int screenHeight = 360;
	protected static GMIDlet instance;
	protected static Display display;
	public ScoreForm scoreForm;
	public static String playerCountry="";
	public static String playerName="";
	public static String playerEmail="";
	/**
	 * Chooses what FrameTimer drives each tick: 1 refreshes the menu, 2 repaints the game screen.
	 */
	public static int state=1;
	public static int touchedKey;
	public static int touchedKeyCode;
	/**
	 * The on-screen keypad's key boxes: left x, top y and width, one entry per key in each of the
	 * three tables, which must keep the same length; every box is 70 pixels high.
	 */
	int[] keyX={0,90,270,
									0,90,180,270,
									0,72, 144, 216,288,
									0,72,144,216,288   };
	int[] keyY={360,360,360,
									430,430,430,430,
									500,500,500,500,500,
									570,570,570,570, 570};
	int[] keyWidth={90,180,90,
									90,90,90,90,
									72,72, 72,72,72,
									72,72,72,72, 72};
	boolean keyHeld;
	BitmapFont boldFontZero,boldFontRed,regularFont;
	private FrameTimer frameTimer;
	public GMIDlet() {
		instance=this;
		GMIDlet.display = Display.getDisplay(this);
		// Each font loads in its own try, so one missing file leaves only that font null and the
		// rest still load.
		try{
			this.boldFontZero = BitmapFont.load("/text/16bold_0_Fugu.fnt", 16);
		}catch(Exception e){
			System.out.println("create is error");
		}
		try{
			this.boldFontRed = BitmapFont.load("/text/16bold_r_Fugu.fnt", 16);
		}catch(Exception e){
			System.out.println("create is error");
		}
		try{
			this.regularFont = BitmapFont.load("/text/16reg_0_Fugu.fnt", 16);
		}catch(Exception e){
			System.out.println("create is error");
		}
		menu=new MenuCanvas(this);
		canvas = new GameScreen(this);
		// The menu is shown first; the game screen is built here but waits until state becomes 2.
		GMIDlet.display.setCurrent(this.menu);
		// The timer schedules itself in its constructor, so frames start ticking as soon as the
		// MIDlet is built.
		frameTimer = new FrameTimer();
	}

	protected void startApp() {

	}

	protected void pauseApp() {

	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		frameTimer.cancel();
	}
}
