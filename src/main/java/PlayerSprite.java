/*
 * Draws the player's boat at the water line, bobbing one pixel up or down on a three-frame cycle
 * with a matching water image, and drawing only on even frames while the screen is blasting.
 * raise() lifts the boat 14 pixels, and draw() then shows the raised image for eight calls before
 * putting it back and setting retracted. While retracted is set, raise() does nothing; a
 * not-raised draw on a frame where frame % 3 == 2 clears it. hitTest checks a small box whose top
 * depends on the raised state.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerSprite {
    private int x;
    private int y;
    private int anchor;
	/**
	 * Set by raise(); cleared by draw() once popTimer has passed 8.
	 */
	private boolean raised;
    /**
     * Counts draw() calls while raised; it runs 1..8 while the raised image is shown and is reset
     * to 0 on the next call.
     */
    private int popTimer;
    /**
     * Set when a raise ends and cleared on the third phase of the bob cycle, so raise() is blocked
     * until that phase is drawn.
     */
    private boolean retracted;
    /**
     * Starts at 100 in the screen constructor; it is read and written only through the static
     * accessors here.
     */
    private int fuel;
    GameScreen screen;
    public PlayerSprite(){        
    }
    public PlayerSprite(GameScreen screen){
	    this.screen=screen;
            this.fuel=100;
	    // Centres the boat horizontally: a 360-pixel screen gives x = 155. Anchor 36 is
	    // Graphics.BOTTOM | Graphics.LEFT, so y is the boat's bottom edge at the water line.
	    setPosition(GameScreen.getScreenWidth(screen)/2-25,GameScreen.getWaterY(screen),36);
    }
    public void draw(Graphics g){
        if (!this.raised) {
            if (!GameScreen.isBlasting(this.screen)) {
                // frame % 3 gives y offsets of -1, 0 and +1, paired with water images 1, 2 and 3,
                // which makes the bob.
                if (GameScreen.getFrame(this.screen) % 3 == 0) {
                    g.drawImage(GameScreen.getBoatImage(this.screen),this.x,this.y-1,this.anchor);
                    g.drawImage(GameScreen.getWater1Image(this.screen),this.x-20,this.y+2,this.anchor);
                } else 
                if (GameScreen.getFrame(this.screen) % 3 == 1) {
                    g.drawImage(GameScreen.getBoatImage(this.screen),this.x,this.y,this.anchor);
                    g.drawImage(GameScreen.getWater2Image(this.screen),this.x-20,this.y+2,this.anchor);
                } else 
                if (GameScreen.getFrame(this.screen) % 3 == 2) {
                    g.drawImage(GameScreen.getBoatImage(this.screen),this.x,this.y+1,this.anchor);
                    g.drawImage(GameScreen.getWater3Image(this.screen),this.x-20,this.y+2,this.anchor);
                    this.retracted = false;
                }
            } else if (GameScreen.getFrame(this.screen) % 2 == 0) {
                if (GameScreen.getFrame(this.screen) % 3 == 0) {
                    g.drawImage(GameScreen.getBoatImage(this.screen),this.x,this.y-1,this.anchor);
                    g.drawImage(GameScreen.getWater1Image(this.screen),this.x-20,this.y+2,this.anchor);
                } else 
                if (GameScreen.getFrame(this.screen) % 3 == 1) {
                    g.drawImage(GameScreen.getBoatImage(this.screen),this.x,this.y,this.anchor);
                    g.drawImage(GameScreen.getWater2Image(this.screen),this.x-20,this.y+2,this.anchor);
                } else 
                if (GameScreen.getFrame(this.screen) % 3 == 2) {
                    g.drawImage(GameScreen.getBoatImage(this.screen),this.x,this.y+1,this.anchor);
                    g.drawImage(GameScreen.getWater3Image(this.screen),this.x-20,this.y+2,this.anchor);
                    this.retracted = false;
                }
            }        
        } else if (this.popTimer < 8) {
            ++this.popTimer;
            if (!GameScreen.isBlasting(this.screen)) {
                if (GameScreen.getFrame(this.screen) % 2 == 0) {
                    g.drawImage(GameScreen.getBoat1Image(this.screen),this.x,this.y-5,this.anchor);
                } else {
                    g.drawImage(GameScreen.getBoat1Image(this.screen),this.x,this.y-7,this.anchor);
                }
            } else if (GameScreen.getFrame(this.screen) % 2 == 0) {
                // Inside this branch the frame is even, so the image is drawn at y-5.
                if (GameScreen.getFrame(this.screen) % 2 == 0) {
                    g.drawImage(GameScreen.getBoat1Image(this.screen),this.x,this.y-5,this.anchor);
                } else {
                    g.drawImage(GameScreen.getBoat1Image(this.screen),this.x,this.y-7,this.anchor);
                }
            }
        } else {
            // The reset call draws nothing in that frame.
            setPosition(GameScreen.getScreenWidth(this.screen)/2-25,GameScreen.getWaterY(this.screen),36);
            this.retracted = true;
            this.raised = false;
            this.popTimer = 0;
        }
    }
    public void raise() {
        if (!this.retracted) {
            // Same x as the resting position, but 14 pixels higher.
            setPosition(GameScreen.getScreenWidth(this.screen)/2-25,GameScreen.getWaterY(this.screen)-14,36);
            this.raised = true;
        }
    }
    /**
     * The anchor is always stored as 36, whatever value is passed.
     */
    private void setPosition(int x, int y,int anchor) {
        this.x = x;
        this.y = y;
        this.anchor=36;
    }
    /**
     * The box is 5 wide and 13 tall at x+6. Its top is y-20 when raised and y-15 otherwise, so a
     * raised boat's box sits 5 pixels higher.
     */
    public boolean hitTest(Graphics g,int x, int y, int w, int h) {
        if (this.raised) {
            return GameScreen.isOverlapping(this.x+6,this.y - 20,5,13,x,y,w,h);
        }
        return GameScreen.isOverlapping(this.x+6,this.y - 15,5,13,x,y,w, h);
    }
    static boolean isRaised(PlayerSprite ps){
        return ps.raised;
    }
    /**
     * The comparisons are strict, so points on an edge count as outside: x1 = x2 = 10 returns
     * false.
     */
    public static boolean isInside(int x1, int y1, int x2, int y2, int w2, int h2) {
        if (x1 > x2 && x1 < x2 + w2 && y1 > y2 && y1 < y2 + h2) {
            return true;
        }
        return false;
    }
     static int getFuel(PlayerSprite ps){
        return ps.fuel;
    }
    static void setFuel(PlayerSprite ps, int fuel){
        ps.fuel=fuel;
    }
    static int getX(PlayerSprite ps){
        return ps.x;
    }
     static int getY(PlayerSprite ps){
        return ps.y;
    }
}
