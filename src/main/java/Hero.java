/*
 * Draws the player figure and, in the same call, advances it by one frame. A ball image tied by
 * five lines follows the aim direction, and the aim direction also picks the body image. The hit
 * flag makes the body blink for ten frames. weaponState picks the gun sprite and how often an
 * effect is spawned through GameScreen.addEffect. Weapons 2 to 5 stay active while their timer is
 * positive, and other code raises those timers through the static setters; when a timer runs out
 * the weapon returns to 1. The velocity fields are set from outside, and draw applies them within
 * fixed bounds after drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Hero
{

    public Hero(GameScreen gamescreen)
    {
        // Slots 0 to 4 hold /gun/1.png to /gun/5.png, and draw indexes them by weaponState minus
        // 1.
        gunImages = new Image[5];
        weaponState = 1;
        offsetX = 0;
        offsetY = 0;
        health = 100;
        world = gamescreen;
        ballImage = ImageLoader.load("/hero/ballut.png");
        gunfireImage = ImageLoader.load("/hero/gunfire.png");
        heroDownImage = ImageLoader.load("/hero/hero_down.png");
        heroUpImage = ImageLoader.load("/hero/hero_up.png");
        heroImage = ImageLoader.load("/hero/hero.png");
        leftHandImage = ImageLoader.load("/hero/lefthand.png");
        hitHeroImage = ImageLoader.load("/hero/hit_hero.png");
        hitHeroHandImage = ImageLoader.load("/hero/hit_hero_hand.png");
        hitHeroDownImage = ImageLoader.load("/hero/hit_hero_down.png");
        for(int i = 0; i < 5; i++)
            gunImages[i] = ImageLoader.load("/gun/" + (i + 1) + ".png");

        // The figure starts 40 pixels right of centre, inside the horizontal range that draw
        // enforces.
        x = GameScreen.getScreenWidth(world) / 2 + 40;
        y = 163;
        // 3 is Graphics.HCENTER | Graphics.VCENTER, so every body image is centred on (x, y).
        anchor = 3;
    }

    public void draw(Graphics g)
    {
        // This colour is set once and used for the arc below and the five lines to the ball.
        g.setColor(200, 200, 200);
        
        // The line to the boat lifts its end while the boat is raised; the two forms differ only in
        // the offsets 12 and 11 and the vertical lift 11 and 30.
        if(!PlayerSprite.isRaised(world.boat))
        	g.drawArc((GameScreen.getScreenWidth(world) / 2 + 12) - (x - GameScreen.getScreenWidth(world) / 2 - 12), y - (GameScreen.getWaterY(world) - 11 - y), (x - GameScreen.getScreenWidth(world) / 2 - 12) << 1, (GameScreen.getWaterY(world) - 11 - y) << 1, 0, -90);
        
        else
        	g.drawArc((GameScreen.getScreenWidth(world) / 2 + 11) - (x - GameScreen.getScreenWidth(world) / 2 - 11), y - (GameScreen.getWaterY(world) - 30 - y), (x - GameScreen.getScreenWidth(world) / 2 - 11) << 1, (GameScreen.getWaterY(world) - 30 - y) << 1, 0, -90);
        
        // Only aim 0 resets both offsets. Directions 1 and 4 change only offsetY, and 2 and 3
        // change only offsetX, so the other offset keeps whatever an earlier frame left in it.
        switch(aimDirection)
        {
        case 1:
            offsetY = -10;
            break;

        case 2:
            offsetX = 20;
            break;

        case 3:
            offsetX = -15;
            break;

        case 0:
            offsetX = 0;
            offsetY = 0;
            break;

        case 4:
            offsetY = 10;
            break;
        }
        // Five lines fan out from (x, y) to points up to 18 pixels on each side above it, and the
        // aim offsets shift their ends together with the ball image.
        g.drawLine(x - 18 + offsetX, (y - 30) + offsetY, x, y);
        g.drawLine(x - 9 + offsetX, (y - 33) + offsetY, x, y);
        g.drawLine(x + offsetX, (y - 35) + offsetY, x, y);
        g.drawLine(x + 9 + offsetX, (y - 33) + offsetY, x, y);
        g.drawLine(x + 18 + offsetX, (y - 30) + offsetY, x, y);
        g.drawImage(ballImage, x + offsetX, (y - 40) + offsetY, anchor);
        
        
        // While hit is false, the normal body for the aim is drawn. While hit is true, the hit
        // image shows only on even frames for ten draws, then hit and hitTimer are cleared and the
        // next draw shows the normal body again.
        switch(aimDirection)
        {
        case 0:
	        if(!hit)
	        {
	        	g.drawImage(heroImage  , x, y, anchor);
	        	g.drawImage(leftHandImage, x, y, anchor);
            }
        	else if(hitTimer < 10)
	        {
	        	if(GameScreen.getFrame(world) % 2 == 0)
	        	{
	        		g.drawImage(hitHeroImage, x, y, anchor);
	        		g.drawImage(hitHeroHandImage, x, y, anchor);
	        	}
	        	hitTimer++;
	       	
	        } else
	        {
	        	hitTimer = 0;
	        	hit = false;
	        }
            break;
            
	    case 1:
	    case 2:
	        if(!hit)
	        {
	        	g.drawImage(heroUpImage, x, y, anchor);
	        	g.drawImage(leftHandImage, x, y, anchor);
            }
	       	else if(hitTimer < 10)
	        {
	        	if(GameScreen.getFrame(world) % 2 == 0)
	        	{
	        		g.drawImage(hitHeroImage, x, y, anchor);
	        		g.drawImage(hitHeroHandImage, x, y, anchor);
	        	}
	        	hitTimer++;
	       
	        } else
	        {
	        	hitTimer = 0;
	        	hit = false;
	        }
            break;
        	
	    case 3:
	    case 4:
	        if(!hit)
	        {
	        	g.drawImage(heroDownImage, x,y, anchor);
	        	g.drawImage(leftHandImage, x, y, anchor);
            }
	       	else if(hitTimer < 10)
	        {
	        	if(GameScreen.getFrame(world) % 2 == 0)
	        	{
	        		g.drawImage(hitHeroDownImage, x, y, anchor);
	        		g.drawImage(hitHeroHandImage, x, y, anchor);
	        	}
	        	hitTimer++;
	       	
	        } else
	        {
	        	hitTimer = 0;
	        	hit = false;
	        }
            break;
        }
        // Weapon 1 shows muzzle fire on every even frame, weapon 2 only while its timer runs, and
        // weapons 3 to 5 never do. Weapon 5 is drawn at x instead of 10 pixels to its left.
        switch(weaponState)
        {
        case 1:
            g.drawImage(gunImages[0], x - 10, y - 2, 3);
            if(GameScreen.getFrame(world) % 2 == 0)
                g.drawImage(gunfireImage, x - 18, y - 2, 3);
            break;

        case 2:
            g.drawImage(gunImages[1], x - 10, y - 2, 3);
            if(timer2 > 0 && GameScreen.getFrame(world) % 2 == 0)
                g.drawImage(gunfireImage, x - 18, y - 2, 3);
            break;

        case 3:
            g.drawImage(gunImages[2], x - 10, y - 2, 3);
            break;

        case 4:
            g.drawImage(gunImages[3], x - 10, y - 2, 3);
            break;

        case 5:
            g.drawImage(gunImages[4], x, y - 4, 3);
            break;
        }
        // Each axis is stepped, and undone on its own if it leaves its range, so a move blocked on
        // one axis still slides on the other. On a 240 pixel wide screen, x stays within 140 to
        // 240, and y stays within 80 to 280.
        x += velocityX;
        y += velocityY;
        if(x < GameScreen.getScreenWidth(world) / 2 + 20 || x > GameScreen.getScreenWidth(world))
            x -= velocityX;
        if(y < 80 || y > 280)
            y -= velocityY;
        // Effects spawn 20 pixels left of and 3 pixels above the figure, with the weapon number as
        // their kind. Weapon 1 spawns on every 4th frame, weapons 2 to 4 on every 6th and weapon 5
        // on every 8th; weapons 2 to 5 spawn only while their timer is nonzero.
        switch(weaponState)
        {
        case 1:
            if(GameScreen.getFrame(world) % 4 == 0)
                world.addEffect(x - 20, y - 3, 1, 0);
            break;

        case 2:
            if(GameScreen.getFrame(world) % 6 == 0 && timer2 != 0)
                world.addEffect(x - 20, y - 3, 2, 0);
            // Each timer counts down by one per draw, so a pickup adding 150 lasts 150 frames. At
            // 0 the weapon drops back to 1, and a negative timer is reset to 0 without changing
            // the weapon.
            if(timer2 > 0)
            {
                timer2--;
                if(timer2 <= 0)
                	weaponState = 1;
            } else
            {
                timer2 = 0;
            }
            break;

        case 3:
            if(GameScreen.getFrame(world) % 6 == 0 && timer3 != 0)
                world.addEffect(x - 20, y - 3, 3, 0);
            if(timer3 > 0)
            {
                timer3--;
                if(timer3 <= 0)
                	weaponState = 1;
            } else
            {
                timer3 = 0;
            }
            break;

        case 4:
            if(GameScreen.getFrame(world) % 6 == 0 && timer4 != 0)
                world.addEffect(x - 20, y - 3, 4, 0);
            if(timer4 > 0)
            {
                timer4--;
                if(timer4 <= 0)
                	weaponState = 1;
            } else
            {
                timer4 = 0;
            }
            break;

        case 5:
            if(GameScreen.getFrame(world) % 8 == 0 && timer5 != 0)
                world.addEffect(x - 20, y - 3, 5, 0);
            if(timer5 > 0)
            {
                timer5--;
                if(timer5 <= 0)
                	weaponState = 1;
            } else
            {
                timer5 = 0;
            }
            break;
        }
    }

    /**
     * Tests a box around (x, y) against the given box through GameScreen.isOverlapping. Aims 0 to
     * 2 first try a 7 by 19 box and then fall through to the 8 by 18 box that aims 3 and 4 use
     * alone. Any other aim value returns false.
     */
    public boolean hitTest(Graphics g, int enemyX, int enemyY, int w, int h)
    {
        switch(aimDirection)
        {
        case 0:
            if(GameScreen.isOverlapping(x, y, 7, 19, enemyX, enemyY, w, h))
                return true;

        case 1:
        case 2:
            if(GameScreen.isOverlapping(x, y, 7, 19, enemyX, enemyY, w, h))
                return true;

        case 3:
        case 4:
            if(GameScreen.isOverlapping(x, y, 8, 18, enemyX, enemyY, w, h))
                return true;

            break;
        }
        return false;
    }

    static int getPosY(Hero hero)
    {
        return hero.y;
    }

    static int getHealth(Hero hero)
    {
        return hero.health;
    }

    static void setHealth(Hero hero, int health)
    {
        hero.health = health;
    }

    static void setHit(Hero hero, boolean b)
    {
        hero.hit = true;
    }

    static int getWeaponState(Hero hero)
    {
        return hero.weaponState;
    }

    static int getTimer2(Hero hero)
    {
        return hero.timer2;
    }

    static void setTimer2(Hero hero, int timer2)
    {
        hero.timer2 = timer2;
    }

    static int getTimer3(Hero hero)
    {
        return hero.timer3;
    }

    static void setTimer3(Hero hero, int timer3)
    {
        hero.timer3 = timer3;
    }

    static int getTimer4(Hero hero)
    {
        return hero.timer4;
    }

    static void setTimer4(Hero hero, int timer4)
    {
        hero.timer4 = timer4;
    }

    static int getTimer5(Hero hero)
    {
        return hero.timer5;
    }

    static void setTimer5(Hero hero, int timer5)
    {
        hero.timer5 = timer5;
    }

    static void setAimDirection(Hero hero, int aimDirection)
    {
        hero.aimDirection = aimDirection;
    }

    static void setWeaponState(Hero hero, int weaponState)
    {
        hero.weaponState = weaponState;
    }

    /**
     * 1 is the default weapon, with no time limit; weapons 2 to 5 are timed by timer2 to timer5.
     */
    private int weaponState;
    private int timer2;
    private int timer3;
    private int timer4;
    private int timer5;
    private int x;
    private int y;
    private int anchor;
    private int aimDirection;
    /**
     * Starts at 100, and FallingItem caps its refills at 100.
     */
    private int health;
    private boolean hit;
    /**
     * Counts the draws of the blinking hit display from 0 up to 10.
     */
    private int hitTimer;
    private GameScreen world;
    /**
     * Set from outside; draw adds velocityX and velocityY to x and y once per call.
     */
    public int velocityX;
    public int velocityY;
    private int offsetX;
    private int offsetY;
    private Image ballImage;
    private Image gunfireImage;
    private Image heroImage;
    private Image leftHandImage;
    private Image heroDownImage;
    private Image heroUpImage;
    private Image hitHeroImage;
    private Image hitHeroHandImage;
    private Image hitHeroDownImage;
    private Image gunImages[];
}
