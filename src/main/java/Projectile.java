import javax.microedition.lcdui.Graphics;

/**
 * One shot in flight, drawn and advanced once per drawAndMove call until kind becomes 6, after
 * which callers can drop it via getKind.
 */
final class Projectile {
    private int posX;     // X position
    private int posY;     // Y position
    private int speed;    // speed of projectile
    private int yStep;    // vertical speed
    private int kind;     // type of projectile
    private int direction;

    private GameScreen world; // reference to game world

    // projectile types
    // 1 - bullet (direction 0 hits enemies, other directions hit the player)
    // 2..5 - player weapons, damage taken from the player's weapon state
    // 6 - expired projectile

    public Projectile(GameScreen world, int startX, int startY, int type, int direction) {
        // Only kinds 1 to 5 get a speed; any other type leaves speed and yStep at zero, so the
        // shot stays where it was created.
        this.world = world;
        this.posX = startX;
        this.posY = startY;
        this.kind = type;
        this.direction = direction;

        switch (type) {
            case 1:
                // bullet directions
                // 0 = left, 1 = right and up, 2 = right, 3 = right and down, 4 = slowly right and up
                if (direction == 0) {
                    speed = 10;
                } else {
                    speed = 3;
                    yStep = 1; // vertical movement
                }
                break;
            case 2:
                speed = 10;
                yStep = 0; // horizontal only
                break;
            case 3:
                speed = 10;
                yStep = 0;
                break;
            case 4:
                speed = 10;
                yStep = 0;
                break;
            case 5:
                speed = 10;
                yStep = 0;
                break;
        }
    }

    public final void drawAndMove(Graphics g) {
        // draw projectile
        g.drawImage(GameScreen.getBulletImages(world)[kind - 1], posX, posY, 3);

        // update position
        switch (kind) {
            case 1:
                // bullet movement
                switch (direction) {
                    // Direction 3 drops by speed rather than yStep, so it falls 3 pixels per frame
                    // while direction 1 climbs only 1.
                    case 0: posX = posX - speed; break;               // left
                    case 1: posX = posX + speed; posY -= yStep; break; // right and up
                    case 2: posX = posX + speed; break;               // right
                    case 3: posX = posX + speed; posY += speed; break; // right and down
                    // Direction 4 ignores speed and yStep and moves a fixed 3 right and 1 up each
                    // frame.
                    case 4: posX += 3; posY -= 1; break;              // slowly right and up
                }
                break;
            case 2:
                // Kinds 2 to 5 all travel left, the same way as a direction 0 bullet.
                posX -= speed; break;
            case 3:
                posX -= speed; break;
            case 4:
                posX -= speed; break;
            case 5:
                posX -= speed; break;
        }

        // expire if off-screen
        if (posX < 0 || posX > GameScreen.getScreenWidth(world)) {
            // Expiring here still lets this frame's collision checks run, but they all require
            // kinds 1 to 5, so an off-screen shot can no longer hit.
            kind = 6;
        }

        // collision checks with enemies and player
        if (kind == 1) {
            // Only a leftward bullet can hurt enemies; every other direction targets the player
            // below.
            if (direction == 0) { // left only
                for (int i = 0; i < world.enemies.length; i++) {
                    // check collision with enemies
                    if (kind == 1 && world.enemies[i] != null &&
                            world.enemies[i].hitTest(g, posX + 10, posY, 2, 2) &&
                            !Enemy.isDead(world.enemies[i])) {
                        // The index of the last enemy hit is stored through setLastHitEnemy and
                        // read back below to pick whose health bar to draw.
                        GameScreen.setLastHitEnemy(world, i);
                        Enemy.setFlashing(world.enemies[i], true);
                        Enemy.setHp(world.enemies[i],
                                Enemy.getHp(world.enemies[i]) - 1); // damage enemy
                        // Setting kind to 6 fails the kind test for the rest of the loop, so a
                        // bullet hits at most one enemy.
                        kind = 6; // projectile expired
                    }

                    // draw health bar of the last hit enemy if not dead
                    if (world.enemies[GameScreen.getLastHitEnemy(world)] != null &&
                            !Enemy.isDead(world.enemies[GameScreen.getLastHitEnemy(world)])) {
                        world.enemies[GameScreen.getLastHitEnemy(world)].draw(g);
                    }
                }
            }

            // check collision with player
            if (world.player != null) {
                // The death check comes before this frame's hit, so a fatal hit ends the game only
                // on a later frame.
                if (Hero.getHealth(world.player) <= 0) { // player dead
                    // Back to the menu: game state 1 with the menu's end-of-game board, music
                    // restarted if sound is on, then the world is reset.
                    GMIDlet.state = 1;
                    GMIDlet.instance.menu.state = MenuCanvas.STATE_END_OF_GAME;

                    if (world.midlet.menu.soundOn) {
                        world.midlet.menu.startMusic();
                    }

                    GMIDlet.instance.menu.setFullScreenMode(true);
                    GMIDlet.instance.keyHeld = false;
                    GMIDlet.display.setCurrent(GMIDlet.instance.menu);
                    world.resetGame();
                }

                // handle player hit detection based on direction
                if (direction > 0) {
                    if (direction == 1) {
                        if (world.player.hitTest(g, posX - 6, posY + 2, 2, 2)) {
                            Hero.setHealth(world.player,
                                    Hero.getHealth(world.player) - 3);
                            Hero.setHit(world.player, true);
                            kind = 6; // projectile expired
                        }
                    } else if (direction == 2 || direction == 4) {
                        if (world.player.hitTest(g, posX - 6, posY, 2, 2)) {
                            Hero.setHealth(world.player,
                                    Hero.getHealth(world.player) - 3);
                            Hero.setHit(world.player, true);
                            kind = 6;
                        }
                    } else if (direction == 3) {
                        if (world.player.hitTest(g, posX - 6, posY - 5, 2, 2)) {
                            Hero.setHealth(world.player,
                                    Hero.getHealth(world.player) - 3);
                            Hero.setHit(world.player, true);
                            kind = 6;
                        }
                    }
                }
            }
        } else if (kind > 1) {
            // player projectiles collision with enemies
            for (int i = 0; i < world.enemies.length; i++) {
                // kind 2
                if (kind == 2 && world.enemies[i] != null) {
                    // The probe size differs by kind: 4 by 2 for kind 2, 6 by 12 for kind 3, 10 by
                    // 2 for kinds 4 and 5.
                    if (world.enemies[i].hitTest(g, posX + 4, posY, 4, 2) &&
                            !Enemy.isDead(world.enemies[i])) {
                        GameScreen.setLastHitEnemy(world, i);
                        Enemy.setFlashing(world.enemies[i], true);
                        Enemy.setHp(world.enemies[i],
                                Enemy.getHp(world.enemies[i]) -
                                Hero.getWeaponState(world.player)); // damage based on weapon
                        // Since kind becomes 6 here, the later kind checks in this pass and the
                        // rest of the loop fail, so a player shot hits at most one enemy.
                        kind = 6;
                    }
                    if (world.enemies[GameScreen.getLastHitEnemy(world)] != null &&
                            !Enemy.isDead(world.enemies[GameScreen.getLastHitEnemy(world)])) {
                        world.enemies[GameScreen.getLastHitEnemy(world)].draw(g);
                    }
                }

                // kind 3
                if (kind == 3 && world.enemies[i] != null) {
                    if (world.enemies[i].hitTest(g, posX + 10, posY, 6, 12) &&
                            !Enemy.isDead(world.enemies[i])) {
                        GameScreen.setLastHitEnemy(world, i);
                        Enemy.setFlashing(world.enemies[i], true);
                        Enemy.setHp(world.enemies[i],
                                Enemy.getHp(world.enemies[i]) -
                                Hero.getWeaponState(world.player));
                        kind = 6;
                    }
                    if (world.enemies[GameScreen.getLastHitEnemy(world)] != null &&
                            !Enemy.isDead(world.enemies[GameScreen.getLastHitEnemy(world)])) {
                        world.enemies[GameScreen.getLastHitEnemy(world)].draw(g);
                    }
                }

                // kind 4
                if (kind == 4 && world.enemies[i] != null) {
                    if (world.enemies[i].hitTest(g, posX, posY, 10, 2) &&
                            !Enemy.isDead(world.enemies[i])) {
                        GameScreen.setLastHitEnemy(world, i);
                        Enemy.setFlashing(world.enemies[i], true);
                        Enemy.setHp(world.enemies[i],
                                Enemy.getHp(world.enemies[i]) -
                                Hero.getWeaponState(world.player));
                        kind = 6;
                    }
                    if (world.enemies[GameScreen.getLastHitEnemy(world)] != null &&
                            !Enemy.isDead(world.enemies[GameScreen.getLastHitEnemy(world)])) {
                        world.enemies[GameScreen.getLastHitEnemy(world)].draw(g);
                    }
                }

                // kind 5
                if (kind == 5 && world.enemies[i] != null) {
                    if (world.enemies[i].hitTest(g, posX, posY, 10, 2) &&
                            !Enemy.isDead(world.enemies[i])) {
                        GameScreen.setLastHitEnemy(world, i);
                        Enemy.setFlashing(world.enemies[i], true);
                        Enemy.setHp(world.enemies[i],
                                Enemy.getHp(world.enemies[i]) -
                                Hero.getWeaponState(world.player));
                        kind = 6;
                    }
                    if (world.enemies[GameScreen.getLastHitEnemy(world)] != null &&
                            !Enemy.isDead(world.enemies[GameScreen.getLastHitEnemy(world)])) {
                        world.enemies[GameScreen.getLastHitEnemy(world)].draw(g);
                    }
                }
            }
        }
    }

    // get projectile kind
    public final int getKind() {
        return kind;
    }
}
