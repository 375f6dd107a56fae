/*
 * Flies one projectile of a numbered type from a tower to a demolisher target and applies its
 * impact. launch picks a flight plan: either a straight path split into a fixed number of steps,
 * or a gravity arc whose step count comes from simulating the fall. It also leads the aim point
 * sideways. Each paint call then moves the bullet, counts down its timer and draws it from three
 * static tables: frameOrder gives the slot sequence, pieceOffsets the pieces of each slot, and
 * pieceRects their source rectangles. On impact it hits the target, starts a pooled effect, or
 * both, then sets index to -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bullet.
 * 
 * 
 */
public final class Bullet extends Actor {

    /** The piece rectangles [type][piece] = {x, y, w, h}. */
    private static short[][][] pieceRects = new short[][][]{new short[0][],

        {{0, 0, 11, 13}//
            , {11, 0, 11, 12}//
            , {13, 12, 9, 9}//
            , {0, 13, 13, 11}//

        },

        {{0, 0, 53, 62}, {53, 0, 56, 58}//
            , {53, 58, 54, 57}, {0, 62, 53, 64}

        },

        {
            //
            {0, 0, 36, 36}

        },

        {{0, 0, 21, 22}, {21, 0, 14, 18}, {35, 0, 14, 18}//
            , {49, 0, 10, 21}
            , {21, 18, 28, 19}, {50, 21, 8, 20}//
            , {0, 22, 21, 21}, {21, 37, 21, 18}
            , {42, 37, 8, 19}, {0, 43, 21, 14}},

        {
            { //
                0, 0, 4, 4}, {4, 0, 4, 4}, {8, 0, 4, 4}, {12, 0, 4, 4}},

        new short[0][], new short[0][]};

    /** The piece records [type][slot], four shorts each: image, piece, dx, dy. */
    private static short[][][] pieceOffsets = new short[][][]{new short[0][],

        {{0, 4, -4, -11}, {0, 2, -3, -12}//
            , {0, 1, -3, -10}, {0, 3, -5, -7}},

        {{1, 4, -27, -64}, {1, 1, -27, -63}//
            , {1, 2, -28, -58}, {1, 3, -28, -57}

        },

        {{2, 1, -18, -36}//
        },

        {{3, 4, 3, -21, 3, 6, 13, -20, 3, 10, -18, -14}//
            , {3, 2, -20, -23, 3, 9, -6, -20, 3, 1, 2, -19},
            {3, 8, -16, -29, 3, 5, -10, -11}, {3, 3, -8, -31, 3, 7, -8, -13}},

        {{4, 1, -2, -4}, {4, 2, -2, -4}, {4, 3, -2, -4}, {4, 4, -2, -4}},

        new short[0][],

        new short[0][]};

    /** The frame sequences [type][sequence] = slots. */
    private static short[][][] frameOrder = new short[][][]{new short[0][],
        {{0, 1, 2, 3}},

        {{0, 1, 2, 3}},

        {{0}},

        {{0, 1, 2, 3}},

        {{0, 1, 2, 3}},

        new short[0][],

        new short[0][]};

    /** The Constant offsets[type] = [dx, dy]. */
    private static int[][] offsets = {{0, 0}, {0, 0}, {60, 60}, {60, 60},
        {60, 60}, {0, 0},};

    /**
     * Flight steps left for arcing and straight shots; for the line shot it instead counts paints
     * up to 3.
     */
    private int timer = 0;
    private int attack;
    private int targetIndex;
    /**
     * Aim point; aimX already includes the sideways lead added in launch, and the line shot draws
     * to 20 pixels above aimY.
     */
    private int aimX

      ;
    private int aimY;
    private int distanceX;
    private int deltaY;
    /** The bullet images /b/0.png to /b/9.png. */
    private static Image[] images = new Image[10];
    /**
     * Current slot sequence from frameOrder; launch leaves it unchanged when the type has no
     * sequence, as with type 0, which never draws frames.
     */
    private short[] frames;

    /**
     * Instantiates a new bullet.
     */
    public Bullet(Battle battle) {
        super(battle);
        // index -1 marks the bullet free until launch sets it to 0.
        index = -1;
    }

    /**
     * Launch.
     * 
     * @param type
     *            the type
     * @param attack
     *            the attack
     * @param x
     *            the x
     * @param y
     *            the y
     * @param targetIndex
     *            the target index
     * @param toX
     *            the to x
     * @param toY
     *            the to y
     * @param dir
     *            the dir
     */
    public final void launch(int type, int attack, int x, int y,
                             int targetIndex, int toX, int toY, int dir) {
        this.type = type
        // 射弹类型
        ;
        this.attack = attack

        ;
        posX = x

        ;
        posY = y

        ;
        this.targetIndex = targetIndex

        ;
        // Mode 1 makes paintFrame draw pieces unmirrored with drawPiece.
        mode = 1

        ;
        // Velocities and gravity are reset so that nothing from an earlier launch of this object
        // carries over.
        velX = 0;
        velY = 0;
        gravity = 0;

        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Screen y grows downward, so posY > toY means the target is higher than the
                // muzzle.
                if (posY > toY) {
                    // 仰射
                    aimX = toX

                    ;
                    aimY = toY

                    ;
                    // Example: y 200 to toY 100, x 50 to toX 150, dir 1 gives aimX 155, distanceX
                    // 105, velY -20 and velX 21 per step. Integer division drops remainders, and
                    // the snap to the aim point at impact absorbs them.
                    timer = 5

                    ;
                    deltaY = Math.abs(y - aimY)

                    ;
                    // The lead is timer times dir, so the aim shifts further the longer the flight
                    // lasts.
                    aimX += timer * dir;
                    
                    distanceX = aimX - x

                    ;
                    velY = -deltaY / timer
                    // 射弹飞行高度
                    ;
                    velX = distanceX / timer;
                } else {
                    aimX = toX

                    ;
                    aimY = toY;
                    gravity = 3;
                    deltaY = Math.abs(y - aimY)
                    // 需要的总帧数
                    ;
                    int speed = 0;
                    int fallen = 0;
                    int steps = 0;
                    // Counts the steps of a fall whose speed rises by gravity each step until the
                    // drop covers deltaY. For deltaY 40 the totals run 3, 9, 18, 30, 45, so steps
                    // is 5; deltaY 0 leaves steps at 0.
                    while (fallen < deltaY) {
                        speed += gravity;
                        fallen += speed;
                        steps++;
                    }
                    timer = steps;

                    // Drops of 4 steps or fewer fly flat over 4 steps: gravity is cleared, velY
                    // stays 0, and the impact snaps the bullet down to the aim point.
                    if (timer <= 4) {
                        timer = 4;
                        gravity = 0;
                    }
                    aimX += timer * dir;

                    distanceX = aimX - x;

                    velX = distanceX / timer;

                }

                break;
            default:

                // This branch serves type 0, type 5 and any other type: a straight line in 5
                // steps, with velY positive unless the start is below the target.
                aimX = toX

                ;
                aimY = toY

                ;
                timer = 5;
                deltaY = Math.abs(y - aimY)

                ;
                aimX += timer * dir;
                
                distanceX = aimX - x;

                velY = deltaY / timer

                ;
                velX = distanceX / timer;

                if (posY > aimY) {

                    velY = -Math.abs(velY);
                }
                // The line shot counts its paints up from 0; the 5 above only leads its aim.
                if (type == 0) {
                    timer = 0;
                }
                break;

        }
        frame = 0

            ;
        index = 0;

        // 更换星星图形索引
        if (index != -1 && frameOrder[type].length > 0) {
            frames = frameOrder[type][index];
        }

        System.out.println("Bullet:" + type);
    }

    /**
     * Move.
     */
    private void move() {
        posX = posX + velX

            ;
        posY = posY + velY;
    }

    public final void paint(Graphics g) {
        try {
            switch (type) {
                case 0:
                    // The line shot is a white line from the bullet to 20 pixels above the aim
                    // point, drawn on three paints in a row; the third paint hits the target if it
                    // can be hit and frees the bullet.
                    g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight)

                    ;
                    g.setColor(0xffffff)

                    ;
                    g.drawLine(posX - TowerDefenseCanvas.scrollX, posY - TowerDefenseCanvas.shakeOffset,
                            aimX - TowerDefenseCanvas.scrollX, aimY
                            - TowerDefenseCanvas.shakeOffset - 20);

                    timer++

                        ;
                    if (timer >= 3) {
                        System.out.println("targetIndex=" + targetIndex
                                + ",attack=" + attack);
                        if (battle.demolishers[targetIndex].canHit()) {
                            battle.demolishers[targetIndex].hit(attack);
                        }
                        index = -1;
                    }

                    break;

                case 1:

                    // Moves before adding gravity, so the first step uses the velY set by launch.
                    move();
                    velY = velY + gravity

                    ;
                    // Post-decrement: with timer 5 the check fails on five paints and succeeds on
                    // the sixth, so the bullet moves six times before impact.
                    if (timer-- <= 0) {
                        // 着弹
                        // 发射爆炸小星星
                        if (battle.demolishers[targetIndex].canHit()) {
                            battle.demolishers[targetIndex].hit(attack);
                        }
                        // Impact snaps the bullet to the exact aim point, hiding the rounding in
                        // the per-step velocities.
                        posX = aimX

                        ;
                        posY = aimY;
                        int slot;
                        // When the effect pool has no free slot, the impact shows no effect, but
                        // the bullet still ends.
                        if ((slot = Battle.findFreeSlot(battle.effects)) >= 0) {
                            battle.effects[slot].start(0, 1, 0, 0, posX,
                                                        posY);
                        }
                        index = -1;
                    }

                    // The frame is still drawn on the impact paint, at the aim point, before the
                    // bullet stops being painted.
                    paintFrame(g);

                    frame = frame + 1

                        ;
                    if (frame >= frames.length) {
                        frame = 0;
                    }
                    break;
                case 2:
                    move();
                    velY = velY + gravity

                    ;
                    if (timer-- <= 0) {
                        // 着弹
                        // 发射烟星星
                        posX = aimX

                        ;
                        posY = aimY;
                        int slot;
                        if ((slot = Battle.findFreeSlot(battle.effects)) >= 0) {
                            // Type 2 does not hit the target directly; it passes attack and the
                            // type's offsets to the effect it starts.
                            battle.effects[slot].start(0, 2, 0, posX, posY,
                                                        offsets[type][0], offsets[type][1], attack);
                        }
                        index = -1;
                    }
                    paintFrame(g);

                    frame = frame + 1

                        ;
                    if (frame >= frames.length) {
                        frame = 0;
                    }
                    break;
                case 3:
                    move();
                    velY = velY + gravity

                    ;
                    if (timer-- <= 0) {
                        // 着弹
                        // 发射爆炸小星星
                        if (battle.demolishers[targetIndex].canHit()) {
                            battle.demolishers[targetIndex].hit(attack);
                        }
                        posX = aimX

                        ;
                        posY = aimY;
                        int slot;
                        if ((slot = Battle.findFreeSlot(battle.effects)) >= 0) {
                            battle.effects[slot].start(0, 6, 0, posX, posY,
                                                        offsets[type][0], offsets[type][1], attack);
                        }
                        // Type 3 is the only type that also shakes the screen on impact.
                        TowerDefenseCanvas.triggerShake(4, 4);
                        index = -1;
                    }

                    paintFrame(g);

                    frame = frame + 1

                        ;
                    if (frame >= frames.length) {
                        // Types 3 and 4 hold their last frame, while types 1, 2 and 5 loop back to
                        // 0.
                        frame = frames.length - 1;
                    }
                    break;
                case 4:
                    move();
                    velY = velY + gravity

                    ;
                    if (timer-- <= 0) {
                        // 着弹
                        // 发射烟星星
                        posX = aimX

                        ;
                        posY = aimY;
                        int slot;
                        if ((slot = Battle.findFreeSlot(battle.effects)) >= 0) {
                            battle.effects[slot].start(0, 3, 0, posX, posY,
                                                        offsets[type][0], offsets[type][1], attack);
                        }
                        index = -1;
                    }

                    paintFrame(g);

                    frame = frame + 1

                        ;
                    if (frame >= frames.length) {
                        frame = frames.length - 1;
                    }
                    break;
                case 5:
                    // Type 5 never adds gravity, so its path is straight.
                    move();

                    if (timer-- <= 0) {
                        // 着弹
                        // 发射爆炸小星星
                        posX = aimX

                        ;
                        posY = aimY;
                        velX = 0

                        ;
                        velY = 0;
                        if (battle.demolishers[targetIndex].canHit()) {
                            battle.demolishers[targetIndex].hit(attack);
                        }
                        int slot;
                        if ((slot = Battle.findFreeSlot(battle.effects)) >= 0) {
                            battle.effects[slot].start(0, 4, 0, 0, posX,
                                                        posY);
                        }
                        index = -1;
                    }
                    paintFrame(g);
                    frame = frame + 1

                        ;
                    if (frame >= frames.length) {
                        frame = 0;
                    }
                    break;

            }
        } catch (Exception e) {
            // Any exception, such as a bad table or target index, is logged, and the rest of that
            // paint is skipped.
            System.out.println("bullet paint err:" + e + ",type=" + type);
        }
    }

    /**
     * Draws every piece of the current slot; each group of four shorts in the record holds an
     * image code, a 1-based piece number, dx and dy. Example for type 3: slot 0 holds 2, 1, -18,
     * -36, so rectangle 0, 0, 36, 36 of image 2 is drawn with its corner 18 left of and 36 above
     * the bullet, less scroll and shake.
     */
    private void paintFrame(Graphics g) {
        try {
            if (frame >= 0) {
                // 选择当前帧的组合索引
                short slot = frames[frame];

                short[] data = pieceOffsets[type][slot];

                // A record may hold several pieces: the type 4 records carry 12 or 8 shorts, so
                // three or two pieces.
                for (int i = 0; i < (data.length >> 2); i++) {
                    short piece = data[(i << 2) + 1];
                    int pieceIndex = Math.abs(piece) - 1;

                    short[] rects = pieceRects[type][pieceIndex];

                    int rot = 0;

                    short imageCode = data[i << 2];
                    // The sign of the image code marks a horizontal flip and the sign of the piece
                    // number a vertical one. Both together give rot 3, horizontal alone gives 2,
                    // and vertical alone gives 1, but only with a positive image code.
                    boolean hFlip = (imageCode < 0), vFlip = (data[(i << 2) + 1] < 0);

                    if (hFlip && vFlip) {
                        rot = 3;
                    } else if (hFlip && data[(i << 2) + 1] > 0) {
                        rot = 2;
                    } else if (imageCode > 0 && vFlip) {
                        rot = 1;
                    } else {
                        rot = 0;
                    }

                    int imgIndex = Math.abs(data[i << 2]);

                    final Image img;
                    if ((img = images[imgIndex]) != null) {
                        switch (mode) {
                            case 0:
                                // Mode 0 mirrors the placement: dx is subtracted and the piece
                                // width taken off, so the piece lands on the other side of posX.
                                ImageLoader.drawFlipped(
                                        g,
                                        rects,
                                        posX
                                        - TowerDefenseCanvas.scrollX
                                        - data[(i << 2) + 2]
                                        - rects[2],
                                        posY
                                        - TowerDefenseCanvas.shakeOffset
                                        + data[(i << 2) + 3],
                                        rot, img);
                                break;

                            case 1:
                                ImageLoader.drawPiece(
                                        g,
                                        rects,
                                        posX
                                        - TowerDefenseCanvas.scrollX
                                        + data[(i << 2) + 2],
                                        posY
                                        - TowerDefenseCanvas.shakeOffset
                                        + data[(i << 2) + 3],
                                        rot, img);
                                break;
                        }
                    } else {
                        System.out.println("PIC NOT EXIST ERROR = "
                                           + data[i << 2]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final boolean isActive() {
        if (index != -1) {
            return true;
        }

        return false;
    }

    /**
     * Load images.
     */

    public static void loadImages() {
        // Loads ten images; the piece records refer only to images 0 to 4.
        for (int i = 0; i < images.length; i++) {
            images[i] = ImageLoader.loadImage("/b/" + i + ".png");
        }
    }

}
