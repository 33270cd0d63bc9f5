/*
 * Shows an online top-ten table on a full-screen canvas with an on-screen keypad. loadHighScores
 * fetches the table over HTTP in one blocking call, and parseEntries splits the reply into name
 * and score arrays. paint draws those arrays as scrolled rows, and run repaints every 60 ms.
 * pointerPressed turns touches into key codes, records the touched key in GMIDlet's shared fields
 * for the highlight and passes the code to keyPressed. The keys that leave close the connection
 * and show the menu again, and a failed load returns to the main menu at once.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class HighScoreCanvas extends Canvas implements Runnable {

    HighScoreCanvas(MenuCanvas menuCanvas) {
        menu = menuCanvas;
        screenState = 0;
        // Full-screen mode gives paint and the keypad images the whole display.
        setFullScreenMode(true);
    }

    /**
     * Blocks until the whole reply has been read, and only then parses it.
     */
    public final void loadHighScores() {
        InputStream inputStream = null;
        try {
            responseText = "";
            // The response is read as one string and parsed by parseEntries(); on any failure the
            // catch below returns to the main menu.
            connection = (HttpConnection)Connector.open("http://www.gamestudio.example/backend/globalhighscore1.asp?game=MarineAvengers&top=10");
            inputStream = connection.openInputStream();
            connection.getType();
            connection.getResponseCode();
            int i;
            // Each byte becomes one char, so only single-byte text comes through intact. The
            // string grows by one char per byte until read returns -1 at the end of the stream.
            while((i = inputStream.read()) != -1) 
                responseText += (char)i;
            parseEntries();
        }
        catch(Exception exception)
        {
            // Resetting the menu state and keyHeld here stops the menu from opening with a stale
            // key highlight.
            MenuCanvas.state = MenuCanvas.STATE_MAIN_MENU;
            GMIDlet.instance.keyHeld = false;
            GMIDlet.display.setCurrent(null);
            GMIDlet.display.setCurrent(GMIDlet.instance.menu);
            exception.printStackTrace();
            return;
        }
        finally
        {
            // Closed in finally so the stream and the connection are released on both the success
            // and the failure path.
            if(inputStream != null)
                try
                {
                    inputStream.close();
                }
                catch(Exception exception1) { }
            if(connection != null)
                try
                {
                    connection.close();
                }
                catch(Exception exception1) { }
        }
    }

    // The entry count follows the '{'; the entries are separated by "~~".
    private void parseEntries()
    {
        try
        {
            // The count is parsed from the text after the first '{'; with no '{', indexOf gives -1
            // and the whole text is parsed. A count below 0 or above the reply length is rejected
            // before any array is sized.
            int count = Integer.parseInt(responseText.substring(responseText.indexOf('{') + 1, responseText.length()));
            if(count < 0 || count > responseText.length())
                throw new IllegalArgumentException("Invalid entry count: " + count);
            entryCount = count;

            entries = new String[entryCount];
            playerNames = new String[entryCount];
            playerScores = new String[entryCount];
            int i = 0;
            // Entries are consumed from the front, each pass cutting the text up to and including
            // the next "~~". Text after the last separator is never read as an entry, and an entry
            // of "2.Bo,a-750" gives the name "Bo" and the score "750".
            while(responseText.indexOf("~~") != -1)
            {
                // Each entry is taken to have the form "<rank>.<name>,...-<score>"; a missing '.',
                // ',' or '-' makes substring throw and the catch stops parsing.
                entries[i] = responseText.substring(0, responseText.indexOf("~~"));
                System.out.println(entries[i]);
                responseText = responseText.substring(responseText.indexOf("~~") + 2);
                // When the text between '.' and the first '-' is one fixed reserved name, the row
                // shows "---" and takes the text after the first '-' as the score.
                if(entries[i].substring(entries[i].indexOf(".") + 1, entries[i].indexOf("-")).equals("GameStudio"))
                {
                    playerNames[i] = "---";
                    playerScores[i] = entries[i].substring(entries[i].indexOf("-") + 1);
                } else
                {
                    playerNames[i] = entries[i].substring(entries[i].indexOf(".") + 1, entries[i].indexOf(","));
                    // The loop strips the text up to each '-' in turn, so the score is the text
                    // after the last '-'; for "2.Bo,a-b-750" it is "750".
                    for(String s = entries[i]; s.indexOf("-") != -1; s = s.substring(s.indexOf("-") + 1))
                        playerScores[i] = s.substring(s.indexOf("-") + 1);

                    System.out.println(entries[i].substring(entries[i].indexOf("-") + 1));
                }
                // i stops at the last slot, so entries beyond the stated count keep overwriting
                // that slot instead of running past the arrays. A count of 0 makes the first store
                // throw, and the catch leaves the table empty.
                if(i < entryCount - 1)
                    i++;
                
            }

        }
        catch(Exception exception)
        {
            // A parse failure is logged and empties the table, so no row with unset slots is
            // drawn.
            entryCount = 0;
            exception.printStackTrace();
        }
    }

    protected final void paint(Graphics g)
    {
    	// Anchor 20 is TOP | LEFT, and the title and column headers use 17, which is TOP |
    	// HCENTER.
    	g.drawImage(MenuCanvas.getBackgroundImage(menu), 0, 0, 20);
    	menu.midlet.regularFont.draw(g,"Top 10 Player", MenuCanvas.getScreenWidth(menu) / 2, 110, 17);
    	g.setColor(0x000000);
    	g.fillRect(30, 130, MenuCanvas.getScreenWidth(menu) - 60, 15);
    	menu.midlet.regularFont.draw(g, "Top",MenuCanvas.getScreenWidth(menu) / 2 - 80,130, 17);
    	menu.midlet.regularFont.draw(g, "Name",MenuCanvas.getScreenWidth(menu) / 2 - 10,130, 17);
    	menu.midlet.regularFont.draw(g, "Score",MenuCanvas.getScreenWidth(menu) / 2 + 70,130, 17);
   	
    	// The clip starts at y 145, just below the header bar, so rows scrolled above the header
    	// are hidden.
    	g.setClip(0, 145, MenuCanvas.getScreenWidth(menu), MenuCanvas.getScreenHeight(menu) - 80 - 55);
        // One row for each parsed entry.
        for(int i = 0; i < entryCount; i++)
        {
        	if(i % 2 == 0)
        		g.setColor(70,70,70);
        	else
        		g.setColor(40,40,40);
        	// Row i sits at 130 + (i + 1 - scroll) * 15. With scroll 0, row 0 lands at 145 under
        	// the header, and each scroll step lifts every row by 15 pixels. The shading
        	// alternates by row number, not by screen position.
        	g.fillRect(30, 130+((i+1)-MenuCanvas.getScrollIndex(menu) )*15, MenuCanvas.getScreenWidth(menu) - 60, 15);
        	menu.midlet.regularFont.draw(g, String.valueOf(i+1), MenuCanvas.getScreenWidth(menu) / 2 - 80,130+((i+1)-MenuCanvas.getScrollIndex(menu) )*15, 17);
            menu.midlet.regularFont.draw(g, playerNames[i], MenuCanvas.getScreenWidth(menu) / 2 - 10,130+((i+1)-MenuCanvas.getScrollIndex(menu) )*15, 17);
            menu.midlet.regularFont.draw(g, playerScores[i], MenuCanvas.getScreenWidth(menu) / 2 + 70,130+((i+1)-MenuCanvas.getScrollIndex(menu) )*15, 17);   
        }
        // The clip is widened again so that the Back label and the keypad outside the table area
        // are drawn.
        g.setClip(0, 0, MenuCanvas.getScreenWidth(menu), MenuCanvas.getScreenHeight(menu) + 280);
        
        // Anchor 24 is TOP | RIGHT, so the label ends 5 pixels from the right edge.
        menu.midlet.boldFontZero.draw(g, "Back(#)", MenuCanvas.getScreenWidth(menu) - 5, MenuCanvas.getScreenHeight(menu) - 25, 24);
        for(int toDraw = 0; toDraw < menu.keypadActiveImages.length; toDraw++)
        {
            // Only the keypad image under a held touch is drawn in its active form;
            // pointerReleased clears keyHeld to drop the highlight.
            if(GMIDlet.instance.keyHeld && GMIDlet.touchedKey == toDraw)
                g.drawImage(menu.keypadActiveImages[toDraw], GMIDlet.instance.keyX[toDraw], GMIDlet.instance.keyY[toDraw], 20);
            else
                g.drawImage(menu.keypadImages[toDraw], GMIDlet.instance.keyX[toDraw], GMIDlet.instance.keyY[toDraw], 20);
        }
    }

    /**
     * The keypad rectangles, each 70 pixels tall, are tested in a fixed order, and the first one
     * that contains the touch wins. Keys 8 to 16 give 9999 and keys 0 and 3 to 7 give codes that
     * keyPressed ignores, so only keys 1 and 2 (5 and #) act. A new press is ignored while a key
     * is still held.
     */
    public final void pointerPressed(int x, int y) {
        if(PlayerSprite.isInside(x, y, 0, MenuCanvas.getScreenHeight(menu), MenuCanvas.getScreenWidth(menu), MenuCanvas.getScreenHeight(menu)))
            if(!GMIDlet.instance.keyHeld) {  
                if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[7], GMIDlet.instance.keyY[7], GMIDlet.instance.keyWidth[7], 70)) {
                    GMIDlet.touchedKeyCode = Canvas.KEY_NUM0;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 7;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[8], GMIDlet.instance.keyY[8], GMIDlet.instance.keyWidth[8], 70)) {
                    GMIDlet.touchedKeyCode = 9999;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 8;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[9], GMIDlet.instance.keyY[9], GMIDlet.instance.keyWidth[9], 70)) {
                    GMIDlet.touchedKeyCode = 9999;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 9;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[10], GMIDlet.instance.keyY[10], GMIDlet.instance.keyWidth[10], 70)) {
                    GMIDlet.touchedKeyCode = 9999;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 10;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[11], GMIDlet.instance.keyY[11], GMIDlet.instance.keyWidth[11], 70)) {
                    GMIDlet.touchedKeyCode = 9999;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 11;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[12], GMIDlet.instance.keyY[12], GMIDlet.instance.keyWidth[12], 70)) {
                    GMIDlet.touchedKeyCode = 9999;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 12;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[13], GMIDlet.instance.keyY[13], GMIDlet.instance.keyWidth[13], 70)) {
                    GMIDlet.touchedKeyCode = 9999;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 13;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[14], GMIDlet.instance.keyY[14], GMIDlet.instance.keyWidth[14], 70)) {
                    GMIDlet.touchedKeyCode = 9999;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 14;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[15], GMIDlet.instance.keyY[15], GMIDlet.instance.keyWidth[15], 70)) {
                    GMIDlet.touchedKeyCode = 9999;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 15;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[16], GMIDlet.instance.keyY[16], GMIDlet.instance.keyWidth[16], 70)) {
                    GMIDlet.touchedKeyCode = 9999;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 16;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[0], GMIDlet.instance.keyY[0], GMIDlet.instance.keyWidth[0], 70)) {
                    GMIDlet.touchedKeyCode = Canvas.KEY_STAR;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 0;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[2], GMIDlet.instance.keyY[2], GMIDlet.instance.keyWidth[2], 70)) {
                    GMIDlet.touchedKeyCode = Canvas.KEY_POUND;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 2;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[3], GMIDlet.instance.keyY[3], GMIDlet.instance.keyWidth[3], 70)) {
                    GMIDlet.touchedKeyCode = Canvas.KEY_NUM4;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 3;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[4], GMIDlet.instance.keyY[4], GMIDlet.instance.keyWidth[4], 70)) {
                    GMIDlet.touchedKeyCode = Canvas.KEY_NUM2;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 4;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[5], GMIDlet.instance.keyY[5], GMIDlet.instance.keyWidth[5], 70)) {
                    GMIDlet.touchedKeyCode = Canvas.KEY_NUM8;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 5;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[6], GMIDlet.instance.keyY[6], GMIDlet.instance.keyWidth[6], 70)) {
                    GMIDlet.touchedKeyCode = Canvas.KEY_NUM6;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 6;
                }
                else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[1], GMIDlet.instance.keyY[1], GMIDlet.instance.keyWidth[1], 70)) {
                    GMIDlet.touchedKeyCode = Canvas.KEY_NUM5;
                    GMIDlet.instance.keyHeld = true;
                    GMIDlet.touchedKey = 1;
                }                          
                keyPressed(GMIDlet.touchedKeyCode);
     		}
    }

    /**
     * Releasing anywhere clears keyHeld, which removes the highlight in paint and lets the next
     * press register.
     */
    public final void pointerReleased(int x, int y) {
        GMIDlet.instance.keyHeld = false;
    }

    protected final void keyPressed(int keyCode) {
        
        switch(keyCode) {

            // 5, #, -5 and -7 all leave the screen.
            case Canvas.KEY_NUM5:
            case Canvas.KEY_POUND:
            case -5:
            case -7:
            	// The connection is closed before the menu is shown. If close throws, the state
            	// change and screen switch below it are skipped, and control falls through to the
            	// break of the next group.
            	try{
	            	connection.close();
	                System.gc();
	                MenuCanvas.state = MenuCanvas.STATE_MAIN_MENU;
	                GMIDlet.display.setCurrent(GMIDlet.instance.menu);
	                GMIDlet.instance.keyHeld = false;
	               break;
            	}catch(Exception exception){exception.printStackTrace();}
                
            // The direction and star keys are accepted but have no action on this screen.
            case Canvas.KEY_NUM4:
            case -3:
            case Canvas.KEY_NUM6:
            case -4:
            case -6:
            case Canvas.KEY_STAR:
            default:
                break;
        }
       
    }

    /**
     * Loops forever, repainting about every 60 ms; an interrupt only prints a stack trace, and the
     * loop goes on.
     */
    public final void run() {
        while(true)
        {
            repaint();
            try
            {
                Thread.sleep(60L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
        }
    }

    /**
     * Kept as a field so that keyPressed can close it after loadHighScores has returned.
     */
    private HttpConnection connection;
    private String responseText;
    /**
     * The number of rows paint draws: 0 until a parse succeeds, and 0 again after a failed parse.
     */
    private int entryCount;
    private String entries[];
    /**
     * playerNames and playerScores share their indexes with entries, one slot per row.
     */
    private String playerNames[];
    private String playerScores[];
    private MenuCanvas menu;
    int screenState;
}
