/*
 * Runs the game's front-end screens on one full-screen canvas: a loading bar, a sound prompt, the
 * intro, the main and pause menus, story, instructions, credits, local top scores and the
 * end-of-game score. The static state field picks what paint draws and how keyPressed reacts.
 * keyPressed mostly changes state and the next repaint shows it, but some paint branches also move
 * state on their own: the loading bar finishes, and a back request set through backPressed is
 * acted on during drawing. Touches on the drawn keypad are turned into key codes by pointerPressed
 * and fed to keyPressed, so touch and hardware keys share one path. The constructor loads every
 * image, prepares a looping MIDI player and parses the saved record into the score table and the
 * player profile fields on GMIDlet.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Besides its own screens, this canvas owns the menu music player, which hideNotify pauses and
 * showNotify resumes.
 */
public final class MenuCanvas extends Canvas
{

	
	/**
	 * Screen size is read once, when the instance is created, and not refreshed afterwards.
	 */
	private int screenWidth = GMIDlet.screenWidth;
	private int screenHeight = GMIDlet.screenHeight;
	
	private Image backgroundImage;
	private Image buttonImage;
	private Image buttonFocusImage;
	private Image introImage;
	private Image loadingImage;
	private Image arrowUpImage;
	private Image arrowDownImage;
	private Image scoreboardImage;
	private Image soundImage;
	private Image volumeOffImage;
	private Image volumeOnImage;
	/**
	 * Indexed by digit value, so digitImages[7] shows a 7; the end-of-game screen uses these to
	 * draw four score digits.
	 */
	private Image digitImages[] = new Image[10];
	/**
	 * Both arrays get 17 entries in the constructor; index i pairs with GMIDlet.instance.keyX[i],
	 * keyY[i] and keyWidth[i], and with GMIDlet.touchedKey.
	 */
	public Image keypadActiveImages[];
	public Image keypadImages[];
	
	public static final int STATE_LOADING = 0;
	public static final int STATE_INTRO = 1;
	public static final int STATE_MAIN_MENU = 2;
	public static final int STATE_END_OF_GAME = 3;
	public static final int STATE_PAUSE_MENU = 4;
	public static final int STATE_CONTINUE_NEW = 5;
	public static final int STATE_STORY = 6;
	/**
	 * State values are not consecutive; they only need to differ from each other, because they are
	 * only compared by switch and ==.
	 */
	public static final int STATE_HIGH_SCORES = 24;
	public static final int STATE_GLOBAL_SCORECARD = 25;
	public static final int STATE_CREDITS = 26;
	public static final int STATE_SOUND = 1111;
	public static final int STATE_INSTRUCTIONS = 22;
	/**
	 * Public and static, so the current screen can be read or set from outside this class; every
	 * screen starts in the loading state.
	 */
	public static int state = STATE_LOADING;

	/**
	 * Five slots shown by the top-score screen; these defaults stay only if no saved record exists
	 * or parsing fails before reaching a slot.
	 */
	public String playerNames[] = {"A","B","C","D","E"};
	public int[] highScores = new int[5];
	
	/**
	 * The order must match the menuIndex cases in keyPressed. Entry 2 also works as the sound
	 * flag: keyPressed reads its text, "Sound On" or "Sound Off", to decide which way to toggle.
	 */
	private String mainMenuItems[] =
	{
		"Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Bluefin", "Exit"
	};
	
	/**
	 * The order must match the pauseMenuIndex cases in keyPressed.
	 */
	private String pauseMenuItems[] =
	{
		"Continue", "New Game", "Main Menu", "Exit"
	};

	/**
	 * Counts paints on the loading screen from 0 to 20; the bar is loadProgress * 5 pixels wide,
	 * so at 20 it fills 100 px inside the 101 px outline.
	 */
	private int loadProgress;
	/**
	 * Focused main menu row, kept between 0 and 6 by the up and down handlers.
	 */
	private int menuIndex;
	private int pauseMenuIndex;
	/**
	 * Index of the text line drawn at the top of the scrolling area; up and down keep it between 0
	 * and textLines.length - 1, and selecting a main menu item resets it to 0.
	 */
	private int scrollIndex;
	/**
	 * Volume in steps from 0 to 5; VolumeControl gets volumeLevel * 20 (0 to 100), and the
	 * on-screen bar shows 5 px per step.
	 */
	private int volumeLevel = 5;
	private int fadeColor = 0;	
	private int offsetY;

	/**
	 * Replaced by keyPressed just before it enters story, instructions or credits, which are the
	 * states whose paint branches read it.
	 */
	private String textLines[];
	
	public boolean soundOn;
	/**
	 * Set by keyPressed and consumed by paint, which returns to the main menu and clears it on the
	 * next frame of a text or score screen.
	 */
	private boolean backPressed;
	
	private InputStream is;
	private Player player;
	
	/**
	 * Static, so the volume control is shared by every instance of this canvas.
	 */
	private static VolumeControl vc;
	public static HighScoreCanvas scorecardCanvas;
	GMIDlet midlet;

	/**
	 * Set only when hideNotify stops music that was playing, so showNotify restarts playback only
	 * in that case.
	 */
	private boolean resumeAudioOnShow = false;
	
	
	/**
	 * Loads all images up front. It then creates the music player and restores saved scores and
	 * profile fields from ScoreForm's record. A failing player setup or a record that will not
	 * parse is printed and skipped, so the constructor still completes.
	 */
	public MenuCanvas(GMIDlet midlet)
	{
		setFullScreenMode(true);

		this.midlet = midlet;
		backgroundImage = ImageLoader.load("/menu.png");
		buttonImage = ImageLoader.load("/btn.png");
		buttonFocusImage = ImageLoader.load("/btn0.png");	
		introImage = ImageLoader.load("/intro.png");
		loadingImage = ImageLoader.load("/loading.png");
		scoreboardImage = ImageLoader.load("/scorecard/score.png");
		soundImage = ImageLoader.load("/sound.png");
		volumeOffImage = ImageLoader.load("/vol0.png");
		volumeOnImage = ImageLoader.load("/vol1.png");
		arrowUpImage = ImageLoader.load("/arrow1.png");
		arrowDownImage = ImageLoader.load("/arrow.png");
		
		// Loads /scorecard/0.png to /scorecard/9.png into the matching digit slots.
		for (int i = 0; i < digitImages.length; i++)
			digitImages[i] = ImageLoader.load("/scorecard/"
				+ String.valueOf(i) + ".png");

		keypadActiveImages = new Image[17];
		keypadImages = new Image[17];
		// Files are numbered 1 to 17 while array slots are 0 to 16; the _1 file is the pressed
		// look and the _0 file the normal one.
		for (int i = 0; i < keypadActiveImages.length; i++)
		{
			keypadActiveImages[i] = ImageLoader.load("/keypad/keypad_" + (i + 1) + "_1.png");
			keypadImages[i] = ImageLoader.load("/keypad/keypad_" + (i + 1) + "_0.png");
		}
		
		// load and initialize music stuff
		is = this.getClass().getResourceAsStream("/sound/intro.mid");			
		try{
			// The player is prefetched and realized before use. setLoopCount(-1) makes it loop
			// without end, and it must be called while the player is not started.
			player = Manager.createPlayer(is, "audio/midi");
			player.prefetch();
			player.realize();
			player.setLoopCount(-1);
			// Looked up by control name. The first level is 5 * 20 = 100, matching volumeLevel's
			// starting value.
			vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
			vc.setLevel(volumeLevel * 20);				
		} catch (IOException e) {
			e.printStackTrace();
		}catch (MediaException e){
			e.printStackTrace();
		}
		
		// Fills ScoreForm.scoreData; both a null record and an empty one skip the parse below.
		ScoreForm.loadRecord();
		if(ScoreForm.scoreData != null && !ScoreForm.scoreData.equals(""))
		{
			try{
				String mySavedGame = ScoreForm.scoreData;
				//parse it
				playerNames[0] = mySavedGame.substring(0, mySavedGame.indexOf('@'));
				highScores[0] = Integer.parseInt(mySavedGame.substring(mySavedGame.indexOf('@') + 1, mySavedGame.indexOf('/')));
				
				playerNames[1] = mySavedGame.substring(mySavedGame.indexOf('/') + 1, mySavedGame.indexOf('*'));
				highScores[1] = Integer.parseInt(mySavedGame.substring(mySavedGame.indexOf('*') + 1, mySavedGame.indexOf('~')));
				
				playerNames[2] = mySavedGame.substring(mySavedGame.indexOf('~') + 1, mySavedGame.indexOf('^'));
				highScores[2] = Integer.parseInt(mySavedGame.substring(mySavedGame.indexOf('^') + 1, mySavedGame.indexOf('(')));
				
				playerNames[3] = mySavedGame.substring(mySavedGame.indexOf('(') + 1, mySavedGame.indexOf(')'));
				highScores[3] = Integer.parseInt(mySavedGame.substring(mySavedGame.indexOf(')') + 1, mySavedGame.indexOf('!')));
				
				playerNames[4] = mySavedGame.substring(mySavedGame.indexOf('!') + 1, mySavedGame.indexOf('#'));
				highScores[4] = Integer.parseInt(mySavedGame.substring(mySavedGame.indexOf('#') + 1, mySavedGame.indexOf('%')));
			
				GMIDlet.playerName = mySavedGame.substring(mySavedGame.indexOf('%') + 1, mySavedGame.indexOf('&'));
				GMIDlet.playerEmail = mySavedGame.substring(mySavedGame.indexOf('&') + 1, mySavedGame.indexOf('$'));
				GMIDlet.playerCountry = mySavedGame.substring(mySavedGame.indexOf('$') + 1, mySavedGame.indexOf('+'));
				
				System.out.println("gameData:" + ScoreForm.scoreData);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	
	}
	
	
	/**
	 * Draws the current state, then always draws the 17-key touch pad on top. The clip reaches 280
	 * px below screenHeight so that the keypad area under the game screen is painted too.
	 */
	protected final void paint(Graphics g)
	{
		// GRAPHIC STUFF FOR KEYPAD - DONT CHANGE
		g.setClip(0, 0, screenWidth, screenHeight + 280);
		
		
		switch(state)
		{
		
		// Each paint draws the bar and then adds one, so the bar fills over 21 paints; after the
		// full 100 px frame it resets and moves on to the sound prompt. It only advances when
		// something repaints the canvas.
		case STATE_LOADING:
			
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(loadingImage, screenWidth / 2, screenHeight / 2,
				Graphics.VCENTER | Graphics.HCENTER);
			g.setColor(0x000000);
			g.drawRect(screenWidth / 2 - 51, screenHeight - 60, 101, 9);
			g.setColor(0xff0000);			
			g.fillRect(screenWidth / 2 - 50, screenHeight - 59, loadProgress * 5, 8);
			if (loadProgress < 20) loadProgress++;
			else
			{
				loadProgress = 0;
				state = STATE_SOUND;
			}
			break;
					
		case STATE_INTRO:
			
			// The loading image is no longer needed after this point, so it is dropped once and a
			// collection is requested.
			if (loadingImage != null)
			{
				loadingImage = null;
				System.gc();
			}
			g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		      		      
			break;
		
		case STATE_MAIN_MENU:
			
			// The intro image is dropped on the first main-menu frame in the same way.
			if (introImage != null)
			{
				introImage = null;
				System.gc();
			}
			
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			for (int i = 0; i < mainMenuItems.length; i++)
			{
			
				// Row i is centred at y = 116 + 25 * i, so row 2 (the sound row) sits at 166; the
				// focus marker goes 70 px left of centre.
				g.drawImage(buttonImage, screenWidth / 2, 108 + i * 25 + 8,
					Graphics.HCENTER | Graphics.VCENTER);
				if (i == menuIndex)
				{
					g.drawImage(buttonFocusImage, screenWidth / 2 - 70, 108 + i * 25 + 8,
						Graphics.HCENTER | Graphics.VCENTER);
					midlet.boldFontRed.draw(g, mainMenuItems[i], screenWidth / 2, 108 + i * 25,
						Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					midlet.boldFontZero.draw(g, mainMenuItems[i], screenWidth / 2, 110 + i * 25,
						Graphics.TOP | Graphics.HCENTER);
				}
			}
			
			// The empty bar is drawn whole, then the clip is narrowed to volumeLevel * 5 px so
			// only that much of the full bar shows; level 3 gives 15 px. The clip is then restored
			// so the keypad is not cut off.
			if (soundOn)
			{
				g.drawImage(volumeOffImage, screenWidth / 2 + 40, 159, Graphics.LEFT | Graphics.TOP);
				g.setClip(screenWidth / 2 + 40 + 9, 160, volumeLevel * 5, 15);
				g.drawImage(volumeOnImage, screenWidth / 2 + 40 + 9, 160, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, screenWidth, screenHeight + 280);
			}
			
				break;
				
		case STATE_END_OF_GAME:
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(scoreboardImage, screenWidth / 2, 126, Graphics.VCENTER | Graphics.HCENTER);
			
			// Splits the score into four digits; 4827 gives 4827 / 1000 = 4, (4827 - 4000) / 100 =
			// 8, (4827 - 4800) / 10 = 2 and 4827 % 10 = 7. Scores of 10000 or more are shown as
			// 9999.
			if (ScoreForm.score < 10000)
			{
				g.drawImage(digitImages[ScoreForm.score / 1000], 121, 167, Graphics.LEFT | Graphics.TOP);
				g.drawImage(digitImages[(ScoreForm.score - ((ScoreForm.score) / 1000) * 1000) / 100], 151, 167, Graphics.LEFT | Graphics.TOP);
				g.drawImage(digitImages[(ScoreForm.score - ((ScoreForm.score) / 100) * 100) / 10], 181, 167, Graphics.LEFT | Graphics.TOP);
				g.drawImage(digitImages[(ScoreForm.score) % 10], 211, 167, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				g.drawImage(digitImages[9], 121, 167, Graphics.LEFT | Graphics.TOP);
				g.drawImage(digitImages[9], 151, 167, Graphics.LEFT | Graphics.TOP);
				g.drawImage(digitImages[9], 181, 167, Graphics.LEFT | Graphics.TOP);
				g.drawImage(digitImages[9], 211, 167, Graphics.LEFT | Graphics.TOP);
			}
			midlet.boldFontZero.draw(g, "Submit(#)", screenWidth - 5, screenHeight - 20,
				Graphics.RIGHT | Graphics.TOP);
			
			break;
			
		case STATE_PAUSE_MENU:
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			for (int i = 0; i < pauseMenuItems.length; i++)
			{
			
				g.drawImage(buttonImage, screenWidth / 2, 108 + i * 25 + 8,
					Graphics.HCENTER | Graphics.VCENTER);
				if (i == pauseMenuIndex)
				{
					g.drawImage(buttonFocusImage, screenWidth / 2 - 70, 108 + i * 25 + 8,
						Graphics.HCENTER | Graphics.VCENTER);
					midlet.boldFontRed.draw(g, pauseMenuItems[i], screenWidth / 2, 108 + i * 25,
						Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					midlet.boldFontZero.draw(g, pauseMenuItems[i], screenWidth / 2, 110 + i * 25,
						Graphics.TOP | Graphics.HCENTER);
				}
			}
				break;	
				
		case STATE_CONTINUE_NEW:
			// fadeColor rises by 0x030303 on each paint until it reaches the cap, where it is
			// held.
			if (fadeColor < 0x0fffffff)
			{
				fadeColor += 0x00030303;
			}	
			else
			{
				fadeColor = 0x0fffffff;	
			}			
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(fadeColor);
			
			for (int i = 0; i < 10; i++)
			{
				// Adds up 0 + 10 + 20 + 30 + 40, so offsetY moves 100 px up on every paint of this
				// state.
				if (i < 5) offsetY -= i * 10;
			
				for (int j = 0; j < 10; j++)
					g.fillRect(0 + screenWidth / 10 * i, offsetY + screenHeight / 5 * j,
						screenWidth / 10, screenHeight / 10);
		    }			    

			break;	
			
		// Star answers yes and pound answers no; keyPressed handles both and moves on to the
		// intro.
		case STATE_SOUND:		
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(soundImage, screenWidth / 2, screenHeight / 2,
				Graphics.VCENTER | Graphics.HCENTER);
			g.setColor(0x000000);
			g.fillRect(0, screenHeight - 20, screenWidth, 20);
			midlet.boldFontZero.draw(g, "Yes(*)", 5, screenHeight - 18,
				Graphics.LEFT | Graphics.TOP);
			midlet.boldFontZero.draw(g, "No(#)", screenWidth - 5, screenHeight - 18,
				Graphics.RIGHT | Graphics.TOP);
			break;	
		
		// Rows alternate two grey shades; each score is right-aligned at x = 255 and each rank is
		// drawn at x = 75.
		case STATE_HIGH_SCORES:
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		    g.setColor(0x000000);
		    g.fillRect(30, 120, screenWidth - 60, 25);
		    midlet.regularFont.draw(g, "TOP5", 75, 124, Graphics.TOP | Graphics.HCENTER);
		    midlet.regularFont.draw(g, "Score", 240, 124, Graphics.TOP | Graphics.HCENTER);
		    
		    for(int i = 0; i < 5; i++)
		    {	
		    	if(i % 2 == 0)
		    		g.setColor(0x282828);
		    	else
		    		g.setColor(0x464646);
		    	g.fillRect(30, 120 + (i + 1) * 25, screenWidth - 60, 25);
			    
		    	midlet.regularFont.draw(g, String.valueOf(highScores[i]), 255, 148 + i * 25, Graphics.TOP | Graphics.RIGHT); 
		    	midlet.regularFont.draw(g, String.valueOf(i + 1), 75, 148 + i * 25, Graphics.TOP | Graphics.LEFT); 
		    }
		    g.setColor(0xffffff);
		    g.fillRect(screenWidth/2, 120, 3, 150);
		    // Checked after the table is drawn, so this frame still shows the scores and the main
		    // menu appears on the next repaint.
		    if (backPressed)
		    {
		    	state = STATE_MAIN_MENU;
				backPressed = false;
		    }
		    
			midlet.boldFontZero.draw(g, "Back(#)", screenWidth - 5, screenHeight - 20,
				Graphics.RIGHT | Graphics.TOP);
		    
		    
		    
		    break;

		case STATE_STORY:
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The y argument is passed, but drawScrollingText places lines from its own fixed top
			// of 120.
			drawScrollingText(g, textLines, screenWidth / 2, 120);
			break;
			
			
		case STATE_CREDITS:
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Every line is drawn at 20 px steps with no scrolling, although keyPressed still
			// moves scrollIndex in this state.
			for (int i = 0; i < textLines.length; i++)
				midlet.regularFont.draw(g, textLines[i], screenWidth / 2, 120 + i * 20,
					Graphics.TOP | Graphics.HCENTER);
			if (backPressed)
			{
				state = STATE_MAIN_MENU;
				backPressed = false;
			}
			
			midlet.boldFontZero.draw(g, "Back(#)", screenWidth - 5, screenHeight - 20,
				Graphics.RIGHT | Graphics.TOP);

			break;
			
			
			case STATE_INSTRUCTIONS:
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				for (int i = 0; i < textLines.length; i++)
					midlet.regularFont.draw(g, textLines[i], screenWidth / 2, 120 + i * 20,
						Graphics.TOP | Graphics.HCENTER);
				if (backPressed)
				{
					state = STATE_MAIN_MENU;
					backPressed = false;
				}
				
				midlet.boldFontZero.draw(g, "Back(#)", screenWidth - 5, screenHeight - 20,
					Graphics.RIGHT | Graphics.TOP);

			break;	
			
		}
		
		//keypad stuff
		for (int i = 0; i < keypadActiveImages.length; i++)
		{
			// The key whose index is in touchedKey is drawn with its pressed image only while
			// keyHeld is true, which is between a touch and its release.
			if (GMIDlet.instance.keyHeld && GMIDlet.touchedKey == i)
				g.drawImage(keypadActiveImages[i], GMIDlet.instance.keyX[i], GMIDlet.instance.keyY[i], Graphics.LEFT | Graphics.TOP);
			else
				g.drawImage(keypadImages[i], GMIDlet.instance.keyX[i], GMIDlet.instance.keyY[i], Graphics.LEFT | Graphics.TOP);
		}
		// Prints the keyHeld flag as the text "true" or "false" at the middle of the screen on
		// every frame.
		midlet.regularFont.draw(g, GMIDlet.instance.keyHeld + "", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawScrollingText(Graphics g, String theText[], int x, int y)
	{
		g.setClip(0, 120, screenWidth, screenHeight - 60 - 120);
		for (int i = 0; i < theText.length; i++)
			midlet.regularFont.draw(g, theText[i], x, 120 + 20 * (i - scrollIndex),
				Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, screenWidth, screenHeight + 280);
		
		if (this.scrollIndex == 0)
			g.drawImage(arrowDownImage, screenWidth / 2, screenHeight - 20,
				Graphics.HCENTER | Graphics.VCENTER);
		else
			if (this.scrollIndex == textLines.length - 1)
				g.drawImage(arrowUpImage, screenWidth / 2, screenHeight - 20,
					Graphics.HCENTER | Graphics.VCENTER);
			else
			{
				g.drawImage(arrowUpImage, screenWidth / 2, screenHeight - 20 - 8,
					Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(arrowDownImage, screenWidth / 2, screenHeight - 20,
					Graphics.HCENTER | Graphics.VCENTER);
			}
	}
	
	
	
	/**
	 * Acts only on a touch in the keypad band starting at screenHeight, and only while no key is
	 * held, so a second touch before release is ignored. Key boxes are tested in a fixed order, 7
	 * to 16 and then 0, 2, 3, 4, 5, 6, 1; the first hit wins. Each box uses that key's keyX, keyY
	 * and keyWidth with a fixed height of 70.
	 */
	public final void pointerPressed(int posX, int posY)
	{
		//keypad stuff
		if (PlayerSprite.isInside(posX, posY, 0, screenHeight, screenWidth, screenHeight) && !GMIDlet.instance.keyHeld)
		{
			if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[7], GMIDlet.instance.keyY[7], GMIDlet.instance.keyWidth[7], 70))
			{
				// Key 7 sends KEY_NUM0, which keyPressed ignores, but the key is still drawn
				// pressed.
				GMIDlet.touchedKeyCode = Canvas.KEY_NUM0;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 7;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[8], GMIDlet.instance.keyY[8], GMIDlet.instance.keyWidth[8], 70))
			{
				// 9999 matches no case in keyPressed, so keys 8 to 16 show as pressed but do
				// nothing on these screens.
				GMIDlet.touchedKeyCode = 9999;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 8;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[9], GMIDlet.instance.keyY[9], GMIDlet.instance.keyWidth[9], 70))
			{
				GMIDlet.touchedKeyCode = 9999;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 9;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[10], GMIDlet.instance.keyY[10], GMIDlet.instance.keyWidth[10], 70))
			{
				GMIDlet.touchedKeyCode = 9999;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 10;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[11], GMIDlet.instance.keyY[11], GMIDlet.instance.keyWidth[11], 70))
			{
				GMIDlet.touchedKeyCode = 9999;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 11;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[12], GMIDlet.instance.keyY[12], GMIDlet.instance.keyWidth[12], 70))
			{
				GMIDlet.touchedKeyCode = 9999;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 12;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[13], GMIDlet.instance.keyY[13], GMIDlet.instance.keyWidth[13], 70))
			{
				GMIDlet.touchedKeyCode = 9999;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 13;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[14], GMIDlet.instance.keyY[14], GMIDlet.instance.keyWidth[14], 70))
			{
				GMIDlet.touchedKeyCode = 9999;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 14;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[15], GMIDlet.instance.keyY[15], GMIDlet.instance.keyWidth[15], 70))
			{
				GMIDlet.touchedKeyCode = 9999;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 15;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[16], GMIDlet.instance.keyY[16], GMIDlet.instance.keyWidth[16], 70))
			{
				GMIDlet.touchedKeyCode = 9999;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 16;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[0], GMIDlet.instance.keyY[0], GMIDlet.instance.keyWidth[0], 70))
			{
				// Key 0 maps to star, key 2 to pound, and keys 3, 4, 5, 6 and 1 map to 4, 2, 8, 6
				// and 5, the same keys the menus use for left, up, down, right and select.
				GMIDlet.touchedKeyCode = Canvas.KEY_STAR;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 0;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[2], GMIDlet.instance.keyY[2], GMIDlet.instance.keyWidth[2], 70))
			{
				GMIDlet.touchedKeyCode = Canvas.KEY_POUND;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 2;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[3], GMIDlet.instance.keyY[3], GMIDlet.instance.keyWidth[3], 70))
			{
				GMIDlet.touchedKeyCode = Canvas.KEY_NUM4;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 3;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[4], GMIDlet.instance.keyY[4], GMIDlet.instance.keyWidth[4], 70))
			{
				GMIDlet.touchedKeyCode = Canvas.KEY_NUM2;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 4;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[5], GMIDlet.instance.keyY[5], GMIDlet.instance.keyWidth[5], 70))
			{
				GMIDlet.touchedKeyCode = Canvas.KEY_NUM8;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 5;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[6], GMIDlet.instance.keyY[6], GMIDlet.instance.keyWidth[6], 70))
			{
				GMIDlet.touchedKeyCode = Canvas.KEY_NUM6;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 6;
			}
			else if (PlayerSprite.isInside(posX, posY, GMIDlet.instance.keyX[1], GMIDlet.instance.keyY[1], GMIDlet.instance.keyWidth[1], 70))
			{
				GMIDlet.touchedKeyCode = Canvas.KEY_NUM5;
				GMIDlet.instance.keyHeld = true;
				GMIDlet.touchedKey = 1;
			}
			
			// Sends the chosen key to the same handler as a hardware key. If no box was hit,
			// touchedKeyCode keeps its earlier value and that value is sent.
			keyPressed(GMIDlet.touchedKeyCode);
		}
	}
	
	/**
	 * Clears the held flag wherever the release happens, which lets the next touch on the keypad
	 * register.
	 */
	public final void pointerReleased(int posX, int posY)
	{
		GMIDlet.instance.keyHeld = false;
	}
	
	
	/**
	 * Resumes the music only if hideNotify paused it, then clears the flag so a later show does
	 * not restart it again.
	 */
	protected final void showNotify()
	{
		if (resumeAudioOnShow)
		{
			this.startMusic();
			resumeAudioOnShow = false;
		}			
	}
	
	/**
	 * Pauses only music that is on and actually playing, and remembers to restart it when the
	 * canvas is shown again.
	 */
	protected final void hideNotify()
	{
		if (soundOn && player.getState() == Player.STARTED)
		{
			this.stopMusic();
			resumeAudioOnShow = true;
		}
	}
	
	/**
	 * Each case accepts a standard key code and a negative device code for the same action. A
	 * branch that acts returns; if no state test matches, control falls to break and the key has
	 * no effect.
	 */
	protected final void keyPressed(int keyCode)
	{
		switch(keyCode)
		{
		case Canvas.KEY_NUM0:
			return;
						
		case Canvas.KEY_POUND:
		case -7:
			// Answering no also sets the menu label to "Sound Off", so the sound row toggle starts
			// music the first time it is chosen.
			if (state == STATE_SOUND)
			{
				soundOn = false;
				state = STATE_INTRO;
				mainMenuItems[2] = "Sound Off";
				return;
			}

			if (state == STATE_CREDITS || state == STATE_INSTRUCTIONS || state == STATE_HIGH_SCORES)
			{
				backPressed = true;
				return;
			}	
			
			// Hands input to a new ScoreForm. keyHeld is cleared here because pointerReleased on
			// this canvas is what normally clears it, and without that the pad would stay drawn as
			// held.
			if(state == STATE_END_OF_GAME)
			{
				GMIDlet.instance.keyHeld = false;
	    		GMIDlet.instance.scoreForm = new ScoreForm();
	    	    GMIDlet.display.setCurrent(GMIDlet.instance.scoreForm);
				return;
			}
			
			break;
		    	
		    	
		case Canvas.KEY_STAR:
		case -6:
			// Answering yes starts playback; the sound row label keeps its default "Sound On",
			// which matches.
			if (state == STATE_SOUND)
			{
				soundOn = true;
				startMusic();
				state = STATE_INTRO;
				return;
			}
						
			break;
			    	
		    	
		case Canvas.KEY_NUM8:
		case -2:
			if (state == STATE_MAIN_MENU)
			{
				// Clamps at the last row, so pressing down on "Exit" (index 6) keeps it at 6.
				menuIndex = (menuIndex < mainMenuItems.length - 1) ? menuIndex + 1 : mainMenuItems.length - 1;
				return;
			}
			
			if (state == STATE_PAUSE_MENU)
			{
				pauseMenuIndex = (pauseMenuIndex < pauseMenuItems.length - 1) ? pauseMenuIndex + 1 : pauseMenuItems.length - 1;
				return;
			}
			
			if (state == STATE_STORY || state == STATE_CREDITS || state == STATE_INSTRUCTIONS)
			{
				// Stops at the last line; at the end the key falls through to break and does
				// nothing.
				if (this.scrollIndex < textLines.length - 1)
				{
					this.scrollIndex++;
					return;
				}
			}
			
			break;

		case Canvas.KEY_NUM2:
		case -1:
			if (state == STATE_MAIN_MENU)
			{
				menuIndex = (menuIndex > 0) ? menuIndex - 1 : 0;
				return;
			}
			
			if (state == STATE_PAUSE_MENU)
			{
				pauseMenuIndex = (pauseMenuIndex > 0) ? pauseMenuIndex - 1 : 0;
				return;
			}
			
			if (state == STATE_STORY || state == STATE_CREDITS || state == STATE_INSTRUCTIONS)
			{
				if (this.scrollIndex > 0)
				{
					this.scrollIndex--;
					return;
				}
			}
			
			break;
		    	
		case Canvas.KEY_NUM5:
		case -5:
			// Select acts as back on the text and score screens, like pound.
			if (state == STATE_CREDITS || state == STATE_INSTRUCTIONS || state == STATE_HIGH_SCORES)
			{
				backPressed = true;
				return;
			}	
			
			if(state == STATE_END_OF_GAME)
			{
				GMIDlet.instance.keyHeld = false;
	    		GMIDlet.instance.scoreForm = new ScoreForm();
	    	    GMIDlet.display.setCurrent(GMIDlet.instance.scoreForm);
				return;
			}
			
			if (state == STATE_STORY)
			{
				state = STATE_MAIN_MENU;
				return;
			}

			if (state == STATE_MAIN_MENU)
			{
				// Resets scrolling so the next text screen opens at its first line.
				scrollIndex = 0;

				switch (menuIndex)
				{
				case 0:
					this.stopMusic();
					// Switches to the game canvas only once that canvas reports it is initialized;
					// before then, only the music stops.
					if(GMIDlet.canvas.initialized == true)
					{
						GMIDlet.instance.keyHeld = false;
		                GMIDlet.state = 2;
				    	GMIDlet.display.setCurrent(GMIDlet.canvas);	
					}
					break;
					
				case 1:
					textLines = new String[]
					{
						"Use 2,4,6,8 on", "your mobile keypad to", "control the paratrooper.", "Press 0 to select weapons.", "Press 5 to make the", "boat jump over the mines", "(keep your eye out for", "the warning light that", "flashes before the mines ", "appear)"
					};
					state = STATE_INSTRUCTIONS;
					break;
					
				case 2:
					// The label text decides the direction: "Sound On" turns sound off and stops
					// the player, and anything else starts it and relabels the row.
					if(mainMenuItems[menuIndex].equals("Sound On")){
						mainMenuItems[menuIndex] = "Sound Off";
						soundOn = false;
						stopMusic();
					}
					else{
						startMusic();
						soundOn = true;
						mainMenuItems[menuIndex] = "Sound On";
					}	
					break;
					
				case 3:
					state = STATE_HIGH_SCORES;
					break;
				
				case 4:
					state = STATE_GLOBAL_SCORECARD;
					// Display moves to a new HighScoreCanvas built with this canvas and started at
					// screenState 1.
					scorecardCanvas = new HighScoreCanvas(this);
					scorecardCanvas.screenState = 1;
					GMIDlet.display.setCurrent(scorecardCanvas);
					break;
					
				case 5:
					textLines = new String[]
					{
						"Did you know that Fugu", "is a fatal delicacy?", "Now experience the", "same heart pounding ", "yet deliciously prepared", "menu of games @", "www.bluefin.example.", "What r u waiting for?", "Get Hooked!", "www.gameportal.example"
					};
					state = STATE_CREDITS;
					break;
					
					
				case 6:
					// Releases the player and its stream before leaving; failures are only
					// printed, so exit goes ahead regardless.
					try{player.close();is.close();}catch (Exception e){System.out.println("cannot stop");}
					try {
						GMIDlet.instance.destroyApp(false);
						GMIDlet.instance.notifyDestroyed();
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
					break;
				}
				
				return;
			}
			
			if (state == STATE_PAUSE_MENU)
			{
				switch (pauseMenuIndex)
				{
				case 0:
					// Stops music through midlet.menu, and only if that canvas has sound on,
					// before going back to the game without resetting it.
					if(midlet.menu.soundOn){
						midlet.menu.stopMusic();
					}
					GMIDlet.state = 2;
					GMIDlet.canvas.paused = false;
					GMIDlet.instance.keyHeld = false;
					GMIDlet.canvas.setFullScreenMode(true);
					GMIDlet.display.setCurrent(GMIDlet.canvas);	
					break;
					
				case 1:
					// Same as Continue except that the game is reset first, so play starts over.
					if(midlet.menu.soundOn){
						midlet.menu.stopMusic();
					}
					GMIDlet.canvas.paused = false;
					GMIDlet.canvas.resetGame();
					GMIDlet.state = 2;
					GMIDlet.canvas.setFullScreenMode(true);
					GMIDlet.instance.keyHeld = false;
			    	GMIDlet.display.setCurrent(GMIDlet.canvas);	
			    	break;
					
				case 2:
					// Resets the game and changes this canvas's state to the main menu; it does
					// not call setCurrent.
					GMIDlet.canvas.resetGame();
					state = STATE_MAIN_MENU;
					break;
					
				case 3:
					try{player.close();is.close();}catch (Exception e){System.out.println("cannot stop");}
					try {
		    			GMIDlet.instance.destroyApp(false);
						GMIDlet.instance.notifyDestroyed();
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
					break;
				}
				
				return;
			}
			
			if (state == STATE_INTRO)
			{
				// Select on the intro loads the story text, and the story screen then scrolls
				// through it with up and down.
				textLines = new String[]
				{
					"Deep in the swamplands of ", "a tropical rainforest lies ", "the base of 'Vektor', an ", "international terrorist ", "organisation spreading it ", "sinewy arms of death and ", "destruction across the globe.", "As leader of the Alpha team ", "of marine avengers, you have ", "been tasked to seek and ", "destroy this stronghold. Your ", "only point of entry is the ", "river of death leading up to ", "the camp. Good luck..."
				};
				state = STATE_STORY;
			}
			break;
			
			
		case Canvas.KEY_NUM4:
		case -3:
			// Left lowers the volume only on the main menu with the sound row focused and sound
			// on; from 5 it goes to 4 and sets the control to 80.
			if (state == STATE_MAIN_MENU && menuIndex == 2 && soundOn && volumeLevel > 0)
			{
				volumeLevel--;
				vc.setLevel(volumeLevel * 20);
				return;
			}
			break;
			
		case Canvas.KEY_NUM6:
		case -4:
			// Right raises it the same way, capped at 5, which is a level of 100.
			if (state == STATE_MAIN_MENU && menuIndex == 2 && soundOn && volumeLevel < 5)
			{
				volumeLevel++;
				vc.setLevel(volumeLevel * 20);
				return;
			}
			break;
		
		
		}
	}
	protected final void keyReleased(int keyCode)
	{
	}
	
	/**
	 * Queues a repaint. The loading bar and the fade advance only once per paint, so something
	 * must call this repeatedly to animate them.
	 */
	public final void refresh(){
		repaint();
	}
	
	/**
	 * Static accessors give other classes read access to these private fields of a given instance.
	 */
	static Image getBackgroundImage(MenuCanvas instance){
		return instance.backgroundImage;
	}
	
	static int getScreenWidth(MenuCanvas instance){
		return instance.screenWidth;
	}
	
	static int getScreenHeight(MenuCanvas instance){
		return instance.screenHeight;
	}
	
	static int getScrollIndex(MenuCanvas instance){
		return instance.scrollIndex;
	}
	
	/**
	 * Public so other classes can resume the menu music; a media failure is only printed.
	 */
	public final void startMusic(){
		try{
			player.start();
		}catch(MediaException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Pauses the player at its current point, so a later startMusic continues from there.
	 */
	private void stopMusic(){
		try{
			player.stop();
		}catch(MediaException e){
			e.printStackTrace();
		}
		
	}
	
	
}
