import javax.microedition.lcdui.Graphics;

/**
 * A can or mine thrown across the screen toward the boat; state stays -2 while flying,
 * becomes 0 on a hit and -1 once past the right edge.
 */
final class MachineGunFire {
    private int posX;
    private int posY;
    private int type;
    private int speed;
    private int state;
    private boolean hit;

    private GameScreen world;

    public MachineGunFire(GameScreen world, int startX, int startY, int velocity, int type) {
        this.world = world;
        // The initial -2 means neither hit nor missed, which callers can tell apart through
        // getState.
        this.state = -2;
        this.posX = startX;
        this.posY = startY;
        this.type = type;
        this.speed = velocity;
    }

    public final void drawAndMove(Graphics g) {
        // Draw the projectile depending on gun type
        switch (type) {
            case 1: // can
                // Alternate between two can visual states every other frame
                if (GameScreen.getFrame(world) % 2 == 0) {
                    g.drawImage(GameScreen.getCanImages(world)[0], posX, posY - 5, 3);
                } else {
                    g.drawImage(GameScreen.getCanImages(world)[1], posX, posY - 7, 3);
                }
                break;

            case 2: // mine
                // Alternate between two mine visual states every other frame
                if (GameScreen.getFrame(world) % 2 == 0) {
                    g.drawImage(GameScreen.getMineImages(world)[0], posX, posY - 5, 3);
                } else {
                    g.drawImage(GameScreen.getMineImages(world)[1], posX, posY - 6, 3);
                }
                break;
        }

        // Check for collision with the boat
        if (world.boat != null) {
            // Perform a hit test with offset to account for projectile visual size
            hit = world.boat.hitTest(g, posX + 6, posY, 4, 6);

            if (hit) {
                // Decrease fuel when hit
                PlayerSprite.setFuel(world.boat, PlayerSprite.getFuel(world.boat) - 5);
                state = 0; // Mark projectile as "hit"
                GameScreen.startBlast(world, true);
            }

            // If fuel is depleted
            if (PlayerSprite.getFuel(world.boat) <= 0) {
                System.out.println("mgunSound null");

                // Switch game state to menu
                GMIDlet.state = 1;
                GMIDlet.instance.menu.state = MenuCanvas.STATE_END_OF_GAME;

                // Restart music if sound is on
                if (world.midlet.menu.soundOn) {
                    world.midlet.menu.startMusic();
                }

                // Reset display and show menu
                GMIDlet.instance.menu.setFullScreenMode(true);
                GMIDlet.instance.keyHeld = false;
                GMIDlet.display.setCurrent(GMIDlet.instance.menu);
                world.resetGame();
            }
        }

        // Move the projectile across the screen
        posX += speed;

        // If projectile moves off the right side of the screen, mark as "missed"
        if (posX > GameScreen.getScreenWidth(world) + 20) {
            state = -1;
        }
    }

    // Getter for current projectile state (hit, off-screen, flying, etc.)
    static int getState(MachineGunFire mg) {
        return mg.state;
    }
}
