import javax.microedition.lcdui.Graphics;

/**
 * An enemy: kind 2 is a truck driving along the bottom, kind 0 hangs under a balloon, and other
 * kinds fly the same way without the balloon.
 */
final class Enemy {
    private int posX;      // X position on screen
    private int posY;      // Y position on screen
    private int anchor;    // Anchor point for drawing
    private int aiState;   // Current AI behavior state (movement behavior)
    private int aimDir;    // Direction the enemy is aiming/shooting
    private int offsetX;   // Horizontal offset of the balloon
    private int offsetY;   // Vertical offset of the balloon
    private boolean pendingShot; // Set when a shot was fired, shows the gun fire once
    private int speed;     // Movement speed
    private int frame;     // Current animation frame
    private int hp;        // Hit points (health)
    private int kind;      // Type/category of enemy (affects behavior and appearance)
    private boolean dying;     // Flag triggered when enemy starts dying
    private boolean dead;      // Flag indicating enemy is fully dead
    private boolean finished;  // Set when the walking animation after death has ended
    private boolean flashing;  // Used to make enemy flash (e.g., when hit)
    private int slideX;    // Falling offset after death
    private int slideY;    // Offset of the falling balloon after death
    private int walkStep;  // Current step for walking animation
    private int walkOffset;// Offset related to walking animation
    private int animIndex; // Index for current animation being played

    private GameScreen world; // Reference to the game world/context object
    /**
     * Public so the game screen can see when the truck has left and can be removed.
     */
    public int done;      // Set to 1 when the truck has left the screen


    public Enemy(GameScreen world, int posX, int posY, int kind, int slot) {
        this.world = world;
        this.aiState = 3;
        this.aimDir = 1;
        this.speed = 3;
        this.hp = 5;
        this.done = 0;
        this.kind = kind;

        // The truck starts 228 pixels left of the cloud X and uses the anchor field's current
        // value of 0, since no anchor has been set yet.
        if (kind == 2) {
            // truck
            setPosition(
                GameScreen.getCloudX(world) - 228,
                GameScreen.getBottomY(world),
            anchor);
            // The truck has 10 hit points against the default 5.
            this.hp = 10;
        } else {
            setPosition(posX, posY, 3);
        }
    }

    public final void draw(Graphics g) {
        if (kind == 2) {
            // Truck health drawn above truck
            g.setColor(255, 255, 255);
            // Bar width is 3 + 3 * (hp - 1): full hp 10 gives 30 pixels, matching the white
            // background; at hp 1 it is 3 pixels.
            g.fillRect(posX, posY - 50, 30, 5);
            g.setColor(255, 0, 0);
            // Other enemies have hp 5, giving 15 pixels, which also matches their background.
            g.fillRect(posX, posY - 50, 3 + 3 * (hp - 1), 5);
        } else {
            // Default health bar for other enemies
            g.setColor(255, 255, 255);
            g.fillRect(posX - 10, posY - 20, 15, 5);
            g.setColor(255, 0, 0);
            // At hp 0 or below the width is 0 or negative.
            g.fillRect(posX - 10, posY - 20, 3 + 3 * (hp - 1), 5);
        }
    }

    public final void drawAndUpdate(Graphics g) {
        g.setColor(200, 200, 200);

        if (!dead) {
            if (kind == 2) {
                // Draw truck image, one pixel lower on odd frames
                if (GameScreen.getFrame(world) % 2 == 0) {
                    // Anchor 36 places the truck by its bottom left on the ground line, whatever
                    // posY holds.
                    g.drawImage(GameScreen.getTruckImage(world), posX, GameScreen.getBottomY(world), 36);
                } else {
                    g.drawImage(GameScreen.getTruckImage(world), posX, GameScreen.getBottomY(world) + 1, 36);
                }
                System.out.println("y=" + posY);
            } else {
                // Increment frame counter
                frame = (frame > 1000) ? 0 : frame + 1;

                // Update AI state based on enemy position
                if (posX < 20) {
                    aiState = 2; // Move right if too far left
                }
                // Above y 60 the enemy keeps moving down and does not aim.
                if (posY < 60) {
                    aiState = 3; // Move down if too high
                } else {
                    // Every 10 frames, randomly select an aiState
                    if (frame % 10 == 0) {
                        // Math.abs of the remainder gives a state from 0 to 4, since the remainder
                        // of a negative number is between -4 and 0.
                        aiState = Math.abs(GameScreen.getRandom(world).nextInt() % 5);
                    }

                    // Every 20 frames, update aiming direction based on player position
                    if (frame % 20 == 0 && world.player != null) {
                        // Within 20 pixels vertically, the enemy aims straight; beyond that, up or
                        // down.
                        if (Hero.getPosY(world.player) - posY > 20) {
                            aimDir = 3; // Aim down if player is below enemy
                        }
                        if (posY - Hero.getPosY(world.player) > 20) {
                            aimDir = 1; // Aim up if player is above enemy
                        } else if (Math.abs(posY - Hero.getPosY(world.player)) <= 20) {
                            aimDir = 2; // Aim straight if player is roughly aligned
                        }
                    }
                }

                // Draw enemy body and weapon based on aiState and aimDir
                switch (aiState) {
                    case 0:
                        if (kind == 0) {
                            drawBody(g);
                        }

                        // While flashing, the sprite is drawn on even frames, and the first odd
                        // frame clears the flag, so a hit shows for about one frame.
                        if (!flashing) {
                            g.drawImage(GameScreen.getEnemyImage(world), posX, posY, anchor);
                        } else if (frame % 2 == 0) {
                            g.drawImage(GameScreen.getEnemyImage(world), posX, posY, anchor);
                        } else {
                            flashing = false;
                        }
                        break;

                    case 1:
                    case 2:
                        if (kind == 0) {
                            drawBody(g);
                        }

                        if (!flashing) {
                            g.drawImage(GameScreen.getEnemyUpImage(world), posX, posY, anchor);
                        } else if (frame % 2 == 0) {
                            g.drawImage(GameScreen.getEnemyUpImage(world), posX, posY, anchor);
                        } else {
                            flashing = false;
                        }

                        // Draw fire effect on every second frame
                        if (GameScreen.getFrame(world) % 2 == 0) {
                            g.drawImage(GameScreen.getFireImages(world)[0], posX - 12, posY + 7, anchor);
                        }
                        break;

                    case 3:
                    case 4:
                        if (kind == 0) {
                            drawBody(g);
                        }

                        if (!flashing) {
                            g.drawImage(GameScreen.getEnemyDownImage(world), posX, posY, anchor);
                        } else if (frame % 2 == 0) {
                            g.drawImage(GameScreen.getEnemyDownImage(world), posX, posY, anchor);
                        } else {
                            flashing = false;
                        }
                        break;
                }

                // Draw aerocraft
                if (!flashing) {
                    g.drawImage(GameScreen.getAerocraftImage(world), posX - 10, posY, anchor);
                } else if (frame % 2 == 0) {
                    g.drawImage(GameScreen.getAerocraftImage(world), posX - 10, posY, anchor);
                } else {
                    flashing = false;
                }

                // Draw hand gun depending on aimDir
                switch (aimDir) {
                    case 1:
                        if (!flashing) {
                            g.drawImage(GameScreen.getHandImages(world)[0], posX + 7, posY, anchor);
                        } else if (frame % 2 == 0) {
                            g.drawImage(GameScreen.getHandImages(world)[0], posX + 7, posY, anchor);
                        } else {
                            flashing = false;
                        }

                        // Draw gun fire if a shot is pending
                        if (pendingShot) {
                            g.drawImage(GameScreen.getGunfireImages(world)[0], posX + 22, posY - 8, anchor);
                            pendingShot = false;
                        }
                        break;

                    case 2:
                        if (!flashing) {
                            g.drawImage(GameScreen.getHandImages(world)[1], posX + 7, posY, anchor);
                        } else if (frame % 2 == 0) {
                            g.drawImage(GameScreen.getHandImages(world)[1], posX + 7, posY, anchor);
                        } else {
                            flashing = false;
                        }

                        if (pendingShot) {
                            g.drawImage(GameScreen.getGunfireImages(world)[1], posX + 22, posY - 3, anchor);
                            pendingShot = false;
                        }
                        break;

                    case 3:
                        if (!flashing) {
                            g.drawImage(GameScreen.getHandImages(world)[2], posX + 7, posY, anchor);
                        } else if (frame % 2 == 0) {
                            g.drawImage(GameScreen.getHandImages(world)[2], posX + 7, posY, anchor);
                        } else {
                            flashing = false;
                        }

                        if (pendingShot) {
                            g.drawImage(GameScreen.getGunfireImages(world)[2], posX + 22, posY + 8, anchor);
                            pendingShot = false;
                        }
                        break;
                }
            }

            // Every 60 frames, launch a shot projectile in aimed direction
            if (frame % 60 == 0) {
                pendingShot = true;

                if (kind == 2) {
                    if (GameScreen.getFrame(world) % 10 == 0) {
                        // Direction 4 makes the truck bullet move slowly up and to the right.
                        world.addEffect(posX + 42, posY - 48,
                        1, 4);
                    }
                } else {
                    // The effect offsets line up with the gun fire images drawn for the same aim:
                    // 8 up, 3 up, 8 down.
                    switch (aimDir) {
                        case 1:
                            world.addEffect(posX + 25, posY - 8, 1, aimDir);
                            break;
                        case 2:
                            world.addEffect(posX + 25, posY - 3, 1, aimDir);
                            break;
                        case 3:
                            world.addEffect(posX + 25, posY + 8, 1, aimDir);
                            break;
                    }
                }
            }

            // Move enemy based on state
            if (kind == 2) {
                // The truck leaves once 30 pixels past the right edge and then stops moving.
                if (posX < GameScreen.getScreenWidth(world) + 30) {
                    posX += 3;
                } else {
                    done = 1;
                }
            } else {
                switch (aiState) {
                    // Each move is undone when it would cross a bound, keeping the enemy between y
                    // 100 and 275 and x 0 and 300; state 0 stays put.
                    case 1:
                        posY -= speed;
                        // An enemy already above y 100 cannot climb and stays where it is.
                        if (posY < 100) {
                            posY += speed;
                        }
                        break;
                    case 2:
                        posX += speed;
                        if (posX > 300) {
                            posX -= speed;
                        }
                        break;
                    case 3:
                        posY += speed;
                        if (posY > 275) {
                            posY -= speed;
                        }
                        break;
                    case 4:
                        posX -= speed;
                        if (posX < 0) {
                            posX += speed;
                        }
                        break;
                }
            }
        }

        // The blast runs for 10 calls from image 0 to 9, and only then is the enemy marked dead.
        if (dying) {
            if (animIndex < 10) {
                if (kind == 2) {
                    // The truck gets three blasts spread over its body.
                    g.drawImage(GameScreen.getBlastImages(world)[animIndex], posX + 30, posY - 45, anchor);
                    g.drawImage(GameScreen.getBlastImages(world)[animIndex], posX + 15, posY - 60, anchor);
                    g.drawImage(GameScreen.getBlastImages(world)[animIndex], posX, posY - 50, anchor);
                } else {
                    g.drawImage(GameScreen.getBlastImages(world)[animIndex], posX, posY, anchor);
                }
                animIndex++;
                System.out.println(animIndex);
            } else {
                animIndex = 0;
                dying = false;
                dead = true;
            }
        }

        if (dead) {
            // A balloon enemy's balloon drifts away, 3 pixels right and 1 down per 2 of slideY,
            // drawn on even frames until slideY reaches 60.
            if (GameScreen.getFrame(world) % 2 == 0 && kind == 0 && slideY < 60) {
                g.drawImage(GameScreen.getEdbImage(world), posX + slideY * 3, posY - 35 + slideY, anchor);
                slideY += 2;
            }

            // The body falls 4 pixels right and down per frame until it is 10 pixels below the
            // ground line.
            if (slideX + posY < GameScreen.getBottomY(world) + 10) {
                // Draw enemy falling down
                g.drawImage(GameScreen.getEd1Image(world), posX + slideX, posY + slideX, anchor);
                slideX += 4;
            } else {
                // Walking animation
                if (GameScreen.getFrame(world) % 3 == 0) {
                    // Every third frame the walk advances one step, up to step 2, moving 8 pixels
                    // each step; after that finished is set.
                    if (walkStep < 2) {
                        walkStep++;
                        walkOffset++;
                    } else {
                        finished = true;
                    }
                }
                g.drawImage(GameScreen.getEdwImages(world)[walkStep], posX + slideX + (walkOffset << 3), posY + slideX, anchor);
            }
        }
    }

    // Collision detection function
    public final boolean hitTest(Graphics g, int otherX, int otherY, int otherWidth, int otherHeight) {
        // The truck's box is 42 by 24, taken from its bottom and not posY; a dying enemy is never
        // hit.
        if (kind == 2) {
            // if collision detected and enemy is not dying, return true
            if (GameScreen.isOverlapping(posX + 42, GameScreen.getBottomY(world) - 48,
                                        42, 24, otherX, otherY, otherWidth, otherHeight) && !dying) {
                return true;
            } else {
                return false;
            }
        } else {
            // A dead enemy still gets hit here; callers must check isDead too.
            if (GameScreen.isOverlapping(posX, posY, 9, 15, otherX, otherY, otherWidth, otherHeight) && !dying) {
                return true;
            } else {
                return false;
            }
        }
    }

    // Enemy body drawing logic based on aiState offset
    private void drawBody(Graphics g) {
        // Offsets are only set on the axis each state uses, so the other axis keeps its earlier
        // value.
        switch (aiState) {
            case 0:
                offsetX = 0;
                offsetY = 0;
                break;
            case 1:
                offsetY = -10;
                break;
            case 2:
                offsetX = -10;
                break;
            case 3:
                offsetY = 5;
                break;
            case 4:
                offsetX = 10;
                break;
        }

        // Draw lines from the balloon down to the enemy
        g.drawLine(posX - 23 + offsetX, posY - 35 + offsetY, posX, posY);
        g.drawLine(posX - 19 + offsetX, posY - 39 + offsetY, posX, posY);
        g.drawLine(posX - 10 + offsetX, posY - 43 + offsetY, posX, posY);
        g.drawLine(posX + offsetX, posY - 43 + offsetY, posX, posY);
        g.drawLine(posX + 12 + offsetX, posY - 43 + offsetY, posX, posY);
        g.drawLine(posX + 15 + offsetX, posY - 30 + offsetY, posX, posY);
        g.drawLine(posX + 22 + offsetX, posY - 35 + offsetY, posX, posY);

        // Draw balloon image with offset
        g.drawImage(GameScreen.getBallutImage(world), posX + offsetX, posY - 40 + offsetY, anchor);
    }

    // Utility method to set position and anchor
    private void setPosition(int x, int y, int anchorPoint) {
        posX = x;
        posY = y;
        anchor = anchorPoint;
    }

    static boolean isDead(Enemy enemy) {
        return enemy.dead;
    }

    static void setFlashing(Enemy enemy, boolean flash) {
        // The flag argument is ignored; this always turns flashing on.
        enemy.flashing = true;
    }

    static int getHp(Enemy enemy) {
        return enemy.hp;
    }

    static void setHp(Enemy enemy, int hp) {
        enemy.hp = hp;
    }

    static void setDying(Enemy enemy, boolean dying) {
        // The flag argument is ignored; this always starts dying.
        enemy.dying = true;
    }

    static int getKind(Enemy enemy) {
        return enemy.kind;
    }

    static boolean isFinished(Enemy enemy) {
        return enemy.finished;
    }
}
