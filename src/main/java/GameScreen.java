/*
 * Runs one round of a side-scrolling shooter on a full-screen canvas, where paint is both the
 * renderer and the game tick. The constructor loads every sprite image and then creates the hero
 * and the boat. Each unpaused paint advances the frame counter, scrolls the background layers, and
 * draws the HUD. It then updates and draws enemies, effects, the falling box and the can or mine,
 * and spawns new ones on multiples of the frame counter. Touches on the drawn keypad are mapped to
 * key codes and fed through keyPressed, which moves the hero, cycles weapons, pauses or opens the
 * menu. Other classes read images, the shared Random, the frame counter and flags through static
 * accessors that take the instance, and resetGame clears the round.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {

    /**
     * Copied from GMIDlet once, when the screen is built; later changes there do not reach this
     * field.
     */
    private int screenWidth = GMIDlet.screenWidth;
    private int screenHeight = GMIDlet.screenHeight;
    /**
     * Y of the middle scenery layer (bgImages[1]) and of the blinking danger icon.
     */
    private int groundY = 282;
    private Image[] bgImages = new Image[5];
    /**
     * Scroll offset for bgImages[1] and bgImages[0]; counts up by one per frame and wraps to 0
     * after reaching screenWidth.
     */
    private int bgScrollA;
    /**
     * Scroll offset for bgImages[3]; it is doubled when drawn and wraps at half that image's
     * width.
     */
    private int bgScrollB;
    /**
     * Scroll offset for bgImages[2], stepping 3 per frame; spawnEnemy and getCloudX also read it.
     */
    private int bgScrollC;
    /**
     * Frame counter cycling 0..3000; the spawn timers in paint test it with modulo.
     */
    private int frameCount;
    private Image[] bulletImages = new Image[5];
    /**
     * Left x of the score background; the four score digits sit 11, 25, 39 and 53 pixels to its
     * right.
     */
    private int sbX = 222;
    private Image[] blastImages = new Image[10];
    /**
     * Set through startBlast; paint then plays blastImages at the boat and clears it afterwards.
     */
    private boolean blasting;
    private int blastFrame;
    private Image panelImage;
    private Image sbgImage;
    /**
     * Large digit images 0..9 for the score counter.
     */
    private Image[] scoreImages = new Image[10];
    private int score;
    /**
     * Small digit images 0..9 for the four three-digit timer counters.
     */
    private Image[] digitImages = new Image[10];
    private Image unlimitedImage;
    private Image danger0Image;
    private Image danger1Image;
    /**
     * Raised when a can or mine spawns; paint blinks the warning for 10 frames, counted in
     * dangerFrame.
     */
    private boolean dangerActive;
    private int dangerFrame;
    public Hero player;
    public PlayerSprite boat;
    private MachineGunFire mine;
    /**
     * Pool of 30 effect slots; a null slot is free, and addEffect takes the first free one.
     */
    private Projectile[] effects = new Projectile[30];
    /**
     * Six enemy slots; the last slot only ever holds a kind 2 enemy, the others kind 0 or 1.
     */
    public Enemy[] enemies = new Enemy[6];
    /**
     * At most one falling box exists at a time; a new one is only made while this is null.
     */
    private FallingItem fallingBox;
    private Image boatImage;
    private Image boat1Image;
    private Image water1Image;
    private Image water2Image;
    private Image water3Image;
    private Image aerocraftImage;
    private Image ballutImage;
    private Image enemyDownImage;
    private Image enemyUpImage;
    private Image enemyImage;
    private Image[] fireImages = new Image[2];
    private Image[] gunfireImages = new Image[3];
    private Image[] handImages = new Image[3];
    private Image[] canImages = new Image[2];
    private Image[] mineImages = new Image[2];
    private Image[] boxImages = new Image[5];
    private Image[] edwImages = new Image[3];
    private Image edbImage;
    private Image ed1Image;
    private Image truckImage;
    private Random random = new Random();
    private int waterY = 338;
    /**
     * 24 pixels above waterY, so 314 with the value above; read by other classes through
     * getBottomY.
     */
    private int bottomY = waterY-24;
    GMIDlet midlet;
    public boolean paused = false;
    /**
     * Marks a pause that hideNotify made, so showNotify resumes only that kind and leaves a
     * player's pause alone.
     */
    private boolean pausedByHide = false;
    private int lastHitEnemy;
    /**
     * Set true only as the constructor's last step, after every image and the hero and boat exist.
     */
    public boolean initialized;

    public GameScreen(GMIDlet instance) {
        
        setFullScreenMode(true);
        midlet = instance;
        // Box images are files 2 to 6, stored at indexes 0 to 4.
        for (int i = 0; i < boxImages.length; i++) {
            boxImages[i] = ImageLoader.load("/box/" + (i+2) + ".png");
        }
       
        this.panelImage = ImageLoader.load("/panel/panel.png");
        this.sbgImage = ImageLoader.load("/panel/sbg.png");
        this.danger0Image = ImageLoader.load("/danger0.png");
        this.danger1Image = ImageLoader.load("/danger1.png");
        for (int m = 0; m < 5; m++) {
            this.bgImages[m] = ImageLoader.load("/bg" + (m + 1) + ".png");
        }
        for (int j = 0; j < 5; j++) {
            this.bulletImages[j] = ImageLoader.load("/bullet/" + (j+1) + ".png");
        }
        for (int k = 0; k < 10; k++) {
            this.blastImages[k] = ImageLoader.load("/blast/" + k + ".png");
        }
        this.boatImage = ImageLoader.load("/boat/boat.png");
        this.boat1Image = ImageLoader.load("/boat/boat1.png");
        this.water1Image = ImageLoader.load("/boat/water1.png");
        this.water2Image = ImageLoader.load("/boat/water2.png");
        this.water3Image = ImageLoader.load("/boat/water3.png");
        this.aerocraftImage = ImageLoader.load("/enemy/aerocraft.png");
        this.ballutImage = ImageLoader.load("/enemy/ballut.png");
        this.enemyDownImage = ImageLoader.load("/enemy/enemy_down.png");
        this.enemyUpImage = ImageLoader.load("/enemy/enemy_up.png");
        this.enemyImage = ImageLoader.load("/enemy/enemy.png");
        for (int m = 0; m < 2; m++) {
            this.fireImages[m] = ImageLoader.load("/enemy/fire" + (m + 1) + ".png");
        }
        for (int m = 0; m < 3; m++) {
            this.gunfireImages[m] = ImageLoader.load("/enemy/gunfire" + (m + 1) + ".png");
        }
        for (int m = 0; m < 3; m++) {
            this.handImages[m] = ImageLoader.load("/enemy/hand" + (m + 1) + ".png");
        }
        for (int m = 0; m < 2; m++) {
            if (this.canImages[m] == null) {
                this.canImages[m] = ImageLoader.load("/mine/can" + (m+1) + ".png");
            }
        }
        for (int m = 0; m < 2; m++) {
            if (this.mineImages[m] == null) {
                this.mineImages[m] = ImageLoader.load("/mine/mine" + (m+1) + ".png");
            }
        }
        for (int m = 0; m < 10; m++) {
            this.digitImages[m] = ImageLoader.load("/panel/" + m + ".png");
        }
        this.unlimitedImage = ImageLoader.load("/panel/unlimited.png");
        for (int m = 0; m < scoreImages.length; m++) {
            this.scoreImages[m] = ImageLoader.load("/score/" + m + ".png");
        }
        for (int m = 0; m < edwImages.length; m++) {
            this.edwImages[m] = ImageLoader.load("/ed/edw" + (m+1) + ".png");
        }
        this.ed1Image = ImageLoader.load("/ed/ed1.png");
        this.edbImage = ImageLoader.load("/ed/edb.png");
        this.truckImage = ImageLoader.load("/enemy/truck.png");
        // Hero and boat get this screen so they can use the static accessors below; they are
        // created after all image fields are set.
        this.player = new Hero(this);
        this.boat = new PlayerSprite(this);
        initialized = true;
    }

    /**
     * Draws ten white cells 4 pixels apart from x = 83, then paints one red cell per 10 health
     * over them. For example, health 75 gives 7 red cells, and health below 10 gives none.
     */
    private void drawPlayerHealth(Graphics g) {
        if (this.player != null) {
            g.setColor(0xFFFFFF);
            for (int j = 0; j < 10; j++) {
                g.fillRect(23 + j * 4 + 60, 8, 3, 7);
            }
            g.setColor(0xFF0000);
            for (int i = 0; i < (Hero.getHealth(this.player) / 10); i++) {
                g.fillRect(23 + i * 4 + 60, 8, 3, 7);
            }
        }
    }

    /**
     * Same ten-cell bar as the health bar, starting at x = 166, in green for fuel / 10; fuel 42
     * gives 4 green cells.
     */
    private void drawFuelBar(Graphics g) {
        if (this.boat != null) {
            g.setColor(0xFFFFFF);
            for (int j = 0; j < 10; j++) {
                g.fillRect(106 + j * 4 + 60, 8, 3, 7);
            }
            g.setColor(0x00FF00);
            for (int jj = 0; jj < (PlayerSprite.getFuel(this.boat) / 10); jj++) {
                g.fillRect(106 + jj * 4 + 60, 8, 3, 7);
            }
        }
    }

    /**
     * Puts one new enemy in the first empty slot, always at x = -20 with the given y. Slots 0 to 4
     * get a random kind 0 or 1. The last slot gets kind 2 only while bgScrollC is at most 108.
     * Otherwise the continue ends the loop there, since it is the last index, and nothing spawns
     * this call. When all slots are full nothing spawns either.
     */
    private void spawnEnemy(int posX, int posY) {
        int kind;
        for (int j = 0; j < this.enemies.length; j++) {
            if (this.enemies[j] == null) {
                if (j == this.enemies.length-1) {
                    if (bgScrollC <= 108) {
                        this.enemies[j] = new Enemy(this, -20, posY, 2, j);
                    } else {
                        continue;
                    }
                } else {
                    // The remainder of nextInt() % 2 is -1, 0 or 1, so its absolute value is 0 or
                    // 1.
                    kind = Math.abs(random.nextInt() % 2);
                    this.enemies[j] = new Enemy(this, -20, posY, kind, j);
                }
                break;
            }
        }
    }

    /**
     * Called once per frame from paint to draw, advance and retire every live enemy.
     */
    private void updateEnemies(Graphics g) {
        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i] != null) {
                // The dying flag is set before drawAndUpdate, so an enemy whose hp reached 0
                // starts dying on this same frame.
                if (Enemy.getHp(this.enemies[i]) <= 0 && !Enemy.isDead(this.enemies[i])) {
                    Enemy.setDying(this.enemies[i], true);
                }
                this.enemies[i].drawAndUpdate(g);
                // A kind 2 enemy scores 20 when dead and is dropped without points when its done
                // field is 1. Other kinds score 10 when finished.
                if (Enemy.getKind(this.enemies[i]) == 2) {
                    if (Enemy.isDead(this.enemies[i])) {
                        score += 20;
                        this.enemies[i] = null;
                    }
                    // The slot may have just been cleared above, so it is checked again before
                    // reading done.
                    if (this.enemies[i] != null) {
                        if (this.enemies[i].done == 1) {
                            this.enemies[i] = null;
                        }
                    }
                } else if (Enemy.isFinished(this.enemies[i])) {
                    this.enemies[i] = null;
                    score += 10;
                }
            }
        }
    }

    /**
     * Adds an effect in the first free slot of the 30; when the pool is full the request is
     * dropped.
     */
    public final void addEffect(int posX, int posY, int kind, int direction) {
        for (int j = 0; j < this.effects.length; j++) {
            if (this.effects[j] == null) {
                this.effects[j] = new Projectile(this,posX, posY, kind, direction);
                break;
            }
        }
    }

    private void drawEffects(Graphics g) {
        for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i] != null) {
                // An effect whose kind reads 6 is freed on this pass instead of drawn; every other
                // effect stays in its slot and is drawn and moved.
                if (this.effects[i].getKind() != 6) {
                     this.effects[i].drawAndMove(g);
                }else{
        		this.effects[i] = null;	
                }
            }
        }
    }

    
    
protected synchronized final void paint(Graphics g) {
// The current score is handed to ScoreForm every frame of a game in play, paused or not, so it is
// up to date when the form shows; a frame still queued after the game ended keeps the final score.
if (GMIDlet.state == 2) ScoreForm.score = score;
// Unpaused frames advance and draw the whole game; paused frames only draw the PAUSE band, so
// nothing moves or spawns.
if (!paused){
    // The clip reaches 280 pixels below screenHeight, which takes in the keypad drawn further
    // down.
    g.setClip(0, 0, screenWidth, screenHeight+280);
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    int i = this.frameCount;
    // The counter goes 1, 2 … 3000 and then back to 0, so a modulo-30 spawn also fires on the wrap
    // frame.
    if (i < 3000) {
        i++;
    } else {
        i = 0;
    }
    this.frameCount = i;
    g.drawImage( this.bgImages[4], 0, 0, Graphics.TOP|Graphics.LEFT);
 	// Two copies of bgImages[3], one image width apart and right-anchored, both shifted by 2 ×
 	// bgScrollB. Since bgScrollB wraps at half the width, the pair slides one full width and then
 	// jumps back seamlessly.
 	g.drawImage( this.bgImages[3],screenWidth+(bgScrollB<<1)-this.bgImages[3].getWidth(),60,Graphics.TOP|Graphics.RIGHT);
 	g.drawImage( this.bgImages[3],screenWidth+(bgScrollB<<1),60,Graphics.TOP|Graphics.RIGHT);
	// This layer moves 4 pixels per frame with a 246-pixel repeat; for example, bgScrollA = 70
	// gives 280 % 246 = 34.
	g.drawImage( this.bgImages[1],screenWidth+(bgScrollA<<2)%246,groundY,Graphics.TOP|Graphics.RIGHT);
	g.drawImage( this.bgImages[1],(bgScrollA<<2)%246,groundY,Graphics.TOP|Graphics.RIGHT);
	// Two copies of bgImages[2], one width apart, shifted by bgScrollC at y = 38.
	g.drawImage( this.bgImages[2],screenWidth+bgScrollC-this.bgImages[2].getWidth(),38,Graphics.TOP|Graphics.RIGHT);
	g.drawImage( this.bgImages[2],screenWidth+bgScrollC,38,Graphics.TOP|Graphics.RIGHT); 
    // Bottom layer, 15 pixels above screenHeight, moving 8 pixels per frame with a 248-pixel
    // repeat.
    g.drawImage( this.bgImages[0],screenWidth+(bgScrollA<<3)%248,screenHeight-15,Graphics.TOP|Graphics.RIGHT); 
    g.drawImage( this.bgImages[0],(bgScrollA<<3)%248,screenHeight-15,Graphics.TOP|Graphics.RIGHT);   
	 
 	bgScrollA = bgScrollA < screenWidth ? ++ bgScrollA : 0;
    bgScrollB = bgScrollB < bgImages[3].getWidth()/2 ? ++ bgScrollB : 0;
	// Adds 3 while below the width; once at or past it, the step subtracts width - 3, which wraps
	// and still advances 3. With width 200: 198 → 201 → 4.
	bgScrollC = bgScrollC < bgImages[2].getWidth() ? bgScrollC += 3 : (bgScrollC -= bgImages[2].getWidth()-3);
	System.out.println("bgX3="+bgScrollC);
	g.drawImage( this.panelImage, 60, 0, Graphics.TOP|Graphics.LEFT);
	g.drawImage( this.sbgImage, this.sbX, 0, Graphics.TOP|Graphics.LEFT);
	if (this.player != null) {
        g.setColor(0xFF0000);
        // Red frame around the selected weapon slot, 32 pixels per slot from x = 60; weapon 1
        // gives x = 60, weapon 5 gives x = 188.
        g.drawRect((Hero.getWeaponState(this.player) - 1) * 32 + 60, 23, 32, 25);
    }
    // Splits the score into thousands, hundreds, tens and units; for example, 1234 gives 1, (1234
    // - 1000) / 100 = 2, (1234 - 1200) / 10 = 3 and (1234 - 1230) % 10 = 4. Scores of 9999 and up
    // show 9999.
    if (this.score < 9999) {
        g.drawImage(this.scoreImages[this.score / 1000], this.sbX + 11, 16, Graphics.TOP|Graphics.LEFT);
        g.drawImage(this.scoreImages[(this.score - this.score / 1000 * 1000) / 100], this.sbX + 11 + 14, 16, Graphics.TOP|Graphics.LEFT);
        g.drawImage(this.scoreImages[(this.score - this.score / 100 * 100) / 10], this.sbX + 11 + 28, 16, Graphics.TOP|Graphics.LEFT);
        g.drawImage(this.scoreImages[(this.score - this.score / 10 * 10) % 10], this.sbX + 11 + 42, 16, Graphics.TOP|Graphics.LEFT);
    } else {
        g.drawImage(this.scoreImages[9], this.sbX + 11, 16, Graphics.TOP|Graphics.LEFT);
        g.drawImage(this.scoreImages[9], this.sbX + 11 + 14, 16, Graphics.TOP|Graphics.LEFT);
        g.drawImage(this.scoreImages[9], this.sbX + 11 + 28, 16, Graphics.TOP|Graphics.LEFT);
        g.drawImage(this.scoreImages[9], this.sbX + 11 + 42, 16, Graphics.TOP|Graphics.LEFT);
    }
    drawFuelBar(g);
    drawPlayerHealth(g);
    // Slot 1 shows a fixed image, and the four hero timers follow at x = 103, 134, 168 and 200.
    g.drawImage(this.unlimitedImage, 75, 40, Graphics.TOP|Graphics.LEFT);
	     // Each timer is drawn as three digits 4 pixels apart; 57 gives 0, 5, 7, and values of 999
	     // or more show 999.
	     if (Hero.getTimer2(this.player) < 999) {
        g.drawImage(digitImages[Hero.getTimer2(this.player) / 100], 103, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[(Hero.getTimer2(this.player) / 10) % 10], 103 + 4, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[Hero.getTimer2(this.player) - (Hero.getTimer2(this.player) / 10) * 10], 103 + 8, 40, Graphics.TOP|Graphics.LEFT);
    } else {
        g.drawImage(digitImages[9], 103, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[9], 103 + 4, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[9], 103 + 8, 40, Graphics.TOP|Graphics.LEFT);
    }
    if (Hero.getTimer3(this.player) < 999) {
        g.drawImage(digitImages[Hero.getTimer3(this.player) / 100], 134, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[(Hero.getTimer3(this.player) / 10) % 10], 134 + 4, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[Hero.getTimer3(this.player) - (Hero.getTimer3(this.player) / 10) * 10], 134 + 8, 40, Graphics.TOP|Graphics.LEFT);
    } else {
        g.drawImage(digitImages[9], 134, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[9], 134 + 4, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[9], 134 + 8, 40, Graphics.TOP|Graphics.LEFT);
    }
    if (Hero.getTimer4(this.player) < 999) {
        g.drawImage(digitImages[Hero.getTimer4(this.player) / 100], 168, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[(Hero.getTimer4(this.player) / 10) % 10], 168 + 4, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[Hero.getTimer4(this.player) - (Hero.getTimer4(this.player) / 10) * 10], 168 + 8, 40, Graphics.TOP|Graphics.LEFT);
    } else {
        g.drawImage(digitImages[9], 168, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[9], 168 + 4, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[9], 168 + 8, 40, Graphics.TOP|Graphics.LEFT);
    }
    if (Hero.getTimer5(this.player) < 999) {
        g.drawImage(digitImages[Hero.getTimer5(this.player) / 100], 200, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[(Hero.getTimer5(this.player) / 10) % 10], 200 + 4, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[Hero.getTimer5(this.player) - (Hero.getTimer5(this.player) / 10) * 10], 200 + 8, 40, Graphics.TOP|Graphics.LEFT);
    } else {
        g.drawImage(digitImages[9], 200, 40, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[9], 200 + 4, 40,Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImages[9], 200 + 8, 40,Graphics.TOP|Graphics.LEFT);
    }
	// Draw order sets layering: hero, then enemies, then boat, blast and effects on top.
	if (this.player != null) {
           this.player.draw(g);
        }
        updateEnemies(g);
        boat.draw(g);
        // The blast animation plays its 10 frames at the boat's position, then one
        // extra frame clears the flag.
        if (this.blasting) {
            int posX = PlayerSprite.getX(this.boat);
            int posY = PlayerSprite.getY(this.boat);
            
            if (this.blastFrame < 10) {
                // 36 is Graphics.BOTTOM|Graphics.LEFT, the boat's own anchor, so the blast sits
                // where the boat is drawn.
                g.drawImage(this.blastImages[this.blastFrame], posX, posY, 36);
                this.blastFrame++;
            } else {
                this.blastFrame = 0;
                this.blasting = false;
            }
        }
        drawEffects(g);
		//spawn enemy
		if (this.frameCount % 30 == 0) {
            spawnEnemy(-20, Math.abs(random.nextInt() % 180)+100);
        }
        //spawn falling item
        if (this.frameCount % 120 == 0) {
            // Box type 2..8; a type is rolled every 120 frames, but it is only used when no box is
            // falling.
            int boxType = Math.abs(random.nextInt() % 7)+2;
            if (fallingBox == null){
            fallingBox = new FallingItem(this,boxType);
            }
        }
        if (this.fallingBox != null) {
            fallingBox.draw(g);
            // FallingItem reports completion as the int 1, and the slot is then freed for the next
            // spawn.
            if (FallingItem.isFinished(this.fallingBox) == 1) {
                this.fallingBox = null;
            }
        }
        //spawn a can or mine
        if (this.frameCount % 160 == 0) {
            // Its speed is 4..6 and its type 1 (a can) or 2 (a mine); the danger warning is raised
            // even if a can or mine is already on screen.
            int speed = Math.abs(random.nextInt() % 3) + 4;
            int type = Math.abs(random.nextInt() % 2) + 1;
            if (this.mine == null) {
                // The can or mine starts off-screen at x = -20 on the water line.
                this.mine = new MachineGunFire(this, -20, this.waterY, speed, type);
            }
            this.dangerActive = true;
        }
        if (this.dangerActive) {
            if (this.dangerFrame < 10) {
                // frameCount % 6 switches between the two warning images every 3 frames; anchor 3
                // is HCENTER|VCENTER, so the icon is centred on (20, groundY).
                if (this.frameCount % 6 < 3) {
                    g.drawImage(danger0Image, 20, this.groundY, 3);
                } else {
                    g.drawImage(danger1Image, 20, this.groundY, 3);
                }
                this.dangerFrame++;
            } else {
                // The 11th frame after the warning is raised clears it without drawing.
                this.dangerFrame = 0;
                this.dangerActive = false;
            }
        }

        if (this.mine != null) {
            this.mine.drawAndMove(g);
            // A can or mine in state -1 or 0 has left play and its slot is freed for the next
            // spawn; a hit that ends the game has already cleared it through resetGame.
            if (this.mine != null && (MachineGunFire.getState(this.mine) == -1 || MachineGunFire.getState(this.mine) == 0)) {
                this.mine = null;
            }
        }
		midlet.regularFont.draw(g, "Press 0 to select weapon", this.screenWidth/2, this.screenHeight-20, Graphics.TOP|Graphics.HCENTER);
		int j=0;
		int i2=0;
		// random rain streaks
		g.setColor(200, 200, 200);
		// About 3 frames in 10 draw 20 rain streaks, each a line running 20 pixels left and 20
		// down from a random point on the screen.
		i = Math.abs(random.nextInt()) % 10;
        if(i < 3) {
			for (int k = 0; k < 20; k++) {
				i2 = Math.abs(random.nextInt()) % this.screenWidth;
				j = Math.abs(random.nextInt()) % this.screenHeight;
				g.drawLine(i2, j, i2-20, j+20);
			}
		}
	}else{
		if(this.paused) {
			// Black 15-pixel band across mid-screen behind the PAUSE text.
			g.setColor(0);
			g.fillRect(0, this.screenHeight/2,screenWidth,15);
			g.setColor(0xffffff);
			midlet.boldFontZero.draw(g, "PAUSE", this.screenWidth/2, this.screenHeight/2, Graphics.TOP|Graphics.HCENTER);
		}	
	}
	
    // The on-screen keypad is drawn in both the running and paused views; a key shows its active
    // image while the midlet's keyHeld flag is set and it is the last one pressed.
    for(int i=0; i<midlet.menu.keypadActiveImages.length; i++){
		if (GMIDlet.instance.keyHeld && GMIDlet.touchedKey==i)
    	g.drawImage(midlet.menu.keypadActiveImages[i], GMIDlet.instance.keyX[i], GMIDlet.instance.keyY[i], Graphics.TOP|Graphics.LEFT);
    	else 
    	g.drawImage(midlet.menu.keypadImages[i], GMIDlet.instance.keyX[i], GMIDlet.instance.keyY[i], Graphics.TOP|Graphics.LEFT);
    }      
    
}

	public final void pointerPressed(int x, int y) {
	  	// The GMIDlet keyHeld flag marks a held keypad button; pointerReleased clears it.
	  	if(PlayerSprite.isInside(x, y, 0, this.screenHeight, this.screenWidth, this.screenHeight) && !GMIDlet.instance.keyHeld){
				// Key 7 sends KEY_NUM0, which cycles the weapon.
				if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[7], GMIDlet.instance.keyY[7], GMIDlet.instance.keyWidth[7], 70)){
					GMIDlet.touchedKeyCode = Canvas.KEY_NUM0;
					GMIDlet.instance.keyHeld = true;
					GMIDlet.touchedKey = 7;
				
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[8], GMIDlet.instance.keyY[8], GMIDlet.instance.keyWidth[8], 70)){
						// Keys 8 to 16 send 9999, which keyPressed has no case for, so these keys
						// only light up.
						GMIDlet.touchedKeyCode = 9999;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 8;
						
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[9], GMIDlet.instance.keyY[9], GMIDlet.instance.keyWidth[9], 70)){
						GMIDlet.touchedKeyCode = 9999;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 9;
						
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[10], GMIDlet.instance.keyY[10], GMIDlet.instance.keyWidth[10], 70)){
						GMIDlet.touchedKeyCode = 9999;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 10;
						
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[11], GMIDlet.instance.keyY[11], GMIDlet.instance.keyWidth[11], 70)){
						GMIDlet.touchedKeyCode = 9999;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 11;
				
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[12], GMIDlet.instance.keyY[12], GMIDlet.instance.keyWidth[12], 70)){
						GMIDlet.touchedKeyCode = 9999;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 12;
				
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[13], GMIDlet.instance.keyY[13], GMIDlet.instance.keyWidth[13], 70)){
						GMIDlet.touchedKeyCode = 9999;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 13;
				
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[14], GMIDlet.instance.keyY[14], GMIDlet.instance.keyWidth[14], 70)){
						GMIDlet.touchedKeyCode = 9999;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 14;
				
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[15], GMIDlet.instance.keyY[15], GMIDlet.instance.keyWidth[15], 70)){
						GMIDlet.touchedKeyCode = 9999;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 15;
				
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[16], GMIDlet.instance.keyY[16], GMIDlet.instance.keyWidth[16], 70)){
						GMIDlet.touchedKeyCode = 9999;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 16;
					
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[0], GMIDlet.instance.keyY[0], GMIDlet.instance.keyWidth[0], 70)){
						// Key 0 sends KEY_STAR (pause menu), key 2 KEY_POUND (pause toggle), keys
						// 3 to 6 send 4, 2, 8, 6 (movement), and key 1 sends 5 (boat raise).
						GMIDlet.touchedKeyCode = Canvas.KEY_STAR;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 0;
				
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[2], GMIDlet.instance.keyY[2], GMIDlet.instance.keyWidth[2], 70)){
						GMIDlet.touchedKeyCode = Canvas.KEY_POUND;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 2;				
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[3], GMIDlet.instance.keyY[3], GMIDlet.instance.keyWidth[3], 70)){
						GMIDlet.touchedKeyCode = Canvas.KEY_NUM4;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 3;
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[4], GMIDlet.instance.keyY[4], GMIDlet.instance.keyWidth[4], 70)){
						GMIDlet.touchedKeyCode = Canvas.KEY_NUM2;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 4;
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[5], GMIDlet.instance.keyY[5], GMIDlet.instance.keyWidth[5], 70)){
						GMIDlet.touchedKeyCode = Canvas.KEY_NUM8;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 5;
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[6], GMIDlet.instance.keyY[6], GMIDlet.instance.keyWidth[6], 70)){
						GMIDlet.touchedKeyCode = Canvas.KEY_NUM6;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 6;
				}else if(PlayerSprite.isInside(x, y, GMIDlet.instance.keyX[1], GMIDlet.instance.keyY[1], GMIDlet.instance.keyWidth[1], 70)){
						GMIDlet.touchedKeyCode = Canvas.KEY_NUM5;
						GMIDlet.instance.keyHeld = true;
						GMIDlet.touchedKey = 1;
				}

			// The touched key goes through the same keyPressed switch as a hardware key.
			this.keyPressed(GMIDlet.touchedKeyCode);
		}
	}

	public final void pointerReleased(int x, int y) {
		    // Clearing the flag lets the next touch register and draws the key in its idle image
		    // again.
		    GMIDlet.instance.keyHeld = false;
	}

	protected final void showNotify() {
		if (this.pausedByHide){
			this.paused = false;
			this.pausedByHide = false;
		}
	}

	protected final void hideNotify() {
		// Only a running game is paused here, and the flag records that the pause came from
		// hiding.
		if (!this.paused) {
            this.paused = true;
            this.pausedByHide = true;
        }
	}

	/**
	 * Each digit key shares a case with a negative device key code, so both trigger the same
	 * action. Aim directions are 1 up, 2 left, 3 right and 4 down.
	 */
	protected final void keyPressed(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM2:
          	case -1:
                if (this.player != null) {
               		this.player.velocityY = -5;
                	Hero.setAimDirection(this.player, 1);
                }
                break;
            case Canvas.KEY_NUM8: 
			case -2:	
                if (this.player != null) {
                	this.player.velocityY = 5;
                	Hero.setAimDirection(this.player, 4);
	            }
				break;
			case Canvas.KEY_NUM4: 
        	case -3:
            	if (this.player != null) {
                	this.player.velocityX = -5;
                	Hero.setAimDirection(this.player, 2);

	            }
	            break;
			case Canvas.KEY_NUM6: 
			case -4:	
                if (this.player != null) {
                	this.player.velocityX = 5;
                	Hero.setAimDirection(this.player, 3);
                }
				
     	       	break;		
			case Canvas.KEY_NUM5: 
 			case -5: 
	            if (this.boat != null) {
    	            this.boat.raise();
	            }
                break;
    		case Canvas.KEY_STAR: 		
    		case -6:
            	// Pauses this screen and switches display to the menu in its pause state, starting
            	// music when sound is on. keyHeld is cleared so no keypad key stays lit.
            	paused = true;
            	GMIDlet.state = 1;
            	MenuCanvas.state = MenuCanvas.STATE_PAUSE_MENU;
            	if(midlet.menu.soundOn){
            		midlet.menu.startMusic();
            	}	
				GMIDlet.instance.menu.setFullScreenMode(true);
				GMIDlet.instance.keyHeld = false;
				GMIDlet.display.setCurrent(GMIDlet.instance.menu);
				break;
  			case Canvas.KEY_NUM0://weapon selection
  				if (this.player != null) {
	    			// Cycles the weapon 1 → 2 → … → 5 → 1.
	    			Hero.setWeaponState(this.player, Hero.getWeaponState(this.player) < 5 ? Hero.getWeaponState(this.player) + 1 : 1);
    			}
  			break;
  			case Canvas.KEY_POUND: 
  			case -7:
 				// Toggles the user pause; paint then shows either the game or the PAUSE band.
 				paused = !paused;	
				
			break;
  		}
	}

	/**
	 * Releasing a direction zeroes only that axis but always resets aim to 0, even if another
	 * direction is still held. Keys 5, star, 0 and pound have no release action.
	 */
	protected final void keyReleased(int keyCode) {
    	switch (keyCode) {
        	case Canvas.KEY_NUM6: 
        	case -4: 
                if (this.player != null) {
                    this.player.velocityX = 0;
                    Hero.setAimDirection(this.player,0);
            	} 		
				break;	            
            case Canvas.KEY_NUM4: 
            case -3:
                if (this.player != null) {
                	this.player.velocityX = 0; 
                	Hero.setAimDirection(this.player,0);
	            }
   	        	break;
            case Canvas.KEY_NUM8: 
            case -2: 
                if (this.player != null) {
                	this.player.velocityY = 0; 
                	Hero.setAimDirection(this.player,0);
	            }
		        break;
		    case Canvas.KEY_NUM2: 
        	case -1: 
                if (this.player != null) {
                	this.player.velocityY = 0; 
                	Hero.setAimDirection(this.player,0);
                }
                break;
		}
	}


    /**
     * True when the centre distances on both axes are within the summed extents, edges included;
     * for example, x = 10, xb = 25, w = 5, wb = 10 gives 15 <= 15, so true.
     */
    public static boolean isOverlapping(int x, int y, int w, int h, int xb, int yb, int wb, int hb) {
        return Math.abs(x - xb) <= w + wb && Math.abs(y - yb) <= h + hb;
    }
    /**
     * Clears every object slot and counter for a new round. Health and fuel are reset outside the
     * null check, so player and boat must exist.
     */
    public final void resetGame() {
   		for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i] != null) {
                this.effects[i]=null;
            }
        }
   		if (this.mine != null) {
       		this.mine = null;
   		}
        for (int i2 = 0; i2 < this.enemies.length; i2++) {
            if (this.enemies[i2] != null) {
            	this.enemies[i2]=null;
            }
        }   
        if (this.fallingBox != null) {
            this.fallingBox = null;
        }
		// The weapon returns to slot 1 and the four timers return to 0.
		if (this.player != null) {
		    Hero.setWeaponState(this.player, 1);
	   		Hero.setTimer2(this.player, 0);
    		Hero.setTimer3(this.player, 0);
    		Hero.setTimer4(this.player, 0);
    		Hero.setTimer5(this.player, 0);
		}
	   	// With the counter at 0, the next paint makes it 1, so the first enemy spawn check fires
	   	// at frame 30.
	   	this.bgScrollA = 0;
		this.bgScrollB = 0;
		this.bgScrollC = 0;
		this.frameCount = 0;
		Hero.setHealth(this.player, 100);
		PlayerSprite.setFuel(this.boat, 100);
		this.paused = false;
		this.blastFrame = 0;
		this.blasting = false;
		this.dangerActive = false;
		this.dangerFrame = 0;
		this.score = 0;
    }

    static int getScreenWidth(GameScreen instance) {
    	    return instance.screenWidth;
	    }

    static int getWaterY(GameScreen instance) {
    	    return instance.waterY;
	    }

    static int getFrame(GameScreen instance) {
    	    return instance.frameCount;
	    }


    static boolean isBlasting(GameScreen instance) {
    		return instance.blasting;
    }


    static Image getBoatImage(GameScreen instance) {
    		return instance.boatImage;
    }

    static Image getWater1Image(GameScreen instance) {
    		return instance.water1Image;
    }

    static Image getWater2Image(GameScreen instance) {
    		return instance.water2Image;
    }

    static Image getWater3Image(GameScreen instance) {
    		return instance.water3Image;
    }

    static Image getBoat1Image(GameScreen instance) {
            return instance.boat1Image;
    }

    /**
     * Returns bgScrollC, the same offset that gates kind 2 enemies in spawnEnemy.
     */
    static int getCloudX(GameScreen instance) {
    		return instance.bgScrollC;
    }

    static int getBottomY(GameScreen instance) {
    		return instance.bottomY;
    }

    static Image getEdbImage(GameScreen instance) {
    		return instance.edbImage;
    }

    static Image getEd1Image(GameScreen instance) {
    		return instance.ed1Image;
    }

    /**
     * Returns the array field itself, so a caller writing into it changes this screen's images.
     */
    static Image[] getEdwImages(GameScreen instance) {
    		return instance.edwImages;
    }

    static Image[] getBlastImages(GameScreen instance) {
    		return instance.blastImages;
    }

    static Image getTruckImage(GameScreen instance) {
    		return instance.truckImage;
    }

    /**
     * Returns the screen's single Random, so other classes draw from the same sequence as the
     * spawns.
     */
    static Random getRandom(GameScreen instance) {
    		return instance.random;
    }

    static Image getEnemyImage(GameScreen instance) {
    		return instance.enemyImage;
    }

    static Image getEnemyUpImage(GameScreen instance) {
    		return instance.enemyUpImage;
    }

    static Image[] getFireImages(GameScreen instance) {
    		return instance.fireImages;
    }

    static Image getEnemyDownImage(GameScreen instance) {
    		return instance.enemyDownImage;
    }

    static Image getAerocraftImage(GameScreen instance) {
    		return instance.aerocraftImage;
    }

    static Image[] getHandImages(GameScreen instance) {
    		return instance.handImages;
    }

    static Image[] getGunfireImages(GameScreen instance) {
    		return instance.gunfireImages;
    }

    static Image getBallutImage(GameScreen instance) {
    		return instance.ballutImage;
    }

    static Image[] getCanImages(GameScreen instance) {
    		return instance.canImages;
    }

    static Image[] getMineImages(GameScreen instance) {
    		return instance.mineImages;
    }

    static Image[] getBulletImages(GameScreen instance) {
    		return instance.bulletImages;
    }

    static int getLastHitEnemy(GameScreen instance) {
    		return instance.lastHitEnemy;
    }

    static Image[] getBoxImages(GameScreen instance) {
    		return instance.boxImages;
    }

    static int getScreenHeight(GameScreen instance) {
    		return instance.screenHeight;
    }


    /**
     * Any call sets blasting and ignores the boolean argument. paint then plays frames from
     * blastFrame, which is 0 unless a blast is already running.
     */
    static void startBlast(GameScreen instance, boolean bl) {
    		instance.blasting = true;
    }

    /**
     * Records the index passed in; getLastHitEnemy returns it unchanged.
     */
    static void setLastHitEnemy(GameScreen instance, int n) {
    		instance.lastHitEnemy = n;
    }

}
