/*
 * Moves one pickup down from the top middle of the screen by 3 pixels per draw call and applies
 * its effect when it touches the player or the boat. Types 2 to 5 add 150 to the matching weapon
 * timer in Hero, and types 6 to 8 restore health. Any touch, or falling past the bottom edge, sets
 * finished to 1, which callers read through isFinished.
 */
import javax.microedition.lcdui.Graphics;

final class FallingItem
{

    public FallingItem(GameScreen gamescreen, int type)
    {
        finished = 0;
        world= gamescreen;
        x = GameScreen.getScreenWidth(world) / 2;
        y = 60;
        this.type = type;
    }

    public void draw(Graphics g)
    {
        // Types 2 to 5 use box images 0 to 3, and every type above 5 uses image 4.
        if(type <= 6)
        {
            g.drawImage(GameScreen.getBoxImages(world)[type - 2], x, y,3);

        } else
        {
            g.drawImage(GameScreen.getBoxImages(world)[4], x, y,3);
        }
        // Movement happens inside draw, so each draw call moves the item down by one 3 pixel step.
        y += 3;
        if(y > GameScreen.getScreenHeight(world))
            finished = 1;
        if(world.player != null && world.player.hitTest(g, x, y - 2, 15, 10))
        {
            switch(type)
            {
            default:
                break;

            case 2:
            	Hero.setTimer2(world.player,Hero.getTimer2(world.player) + 150);
                break;

            case 3:
            	Hero.setTimer3(world.player,Hero.getTimer3(world.player)  + 150);
                break;

            case 4:
            	Hero.setTimer4(world.player,Hero.getTimer4(world.player)  + 150);
                break;

            case 5:
            	Hero.setTimer5(world.player,Hero.getTimer5(world.player)  + 150);
                break;

            case 6:
            case 7:
            case 8:
				// Health gains 40 but is capped at 100, so 80 becomes 100 rather than 120.
				if (Hero.getHealth(world.player) + 40 <= 100) {
					Hero.setHealth(world.player,Hero.getHealth(world.player) + 40);
				} else {
					Hero.setHealth(world.player,100);
				}
                break;
            }
            finished = 1;
        }
        // Types 6 to 8 also refill fuel by 40, capped at 100, when they touch the boat
        // sprite.
        if(world.boat.hitTest(g, x, y - 2, 15, 10) && (type == 6 || type == 7 || type == 8))
        {
            if(PlayerSprite.getFuel(world.boat) + 40 <= 100)
            	PlayerSprite.setFuel(world.boat,PlayerSprite.getFuel(world.boat) + 40);
            else
            	PlayerSprite.setFuel(world.boat,100);
            finished = 1;
        }
    }

    static int isFinished(FallingItem fallingitem)
    {
        return fallingitem.finished;
    }

    private int x;
    private int y;
    private int type;
    /**
     * 0 while the item is live and 1 once it was collected or has left the screen; nothing here
     * sets it back to 0.
     */
    private int finished;
    private GameScreen world;
}
