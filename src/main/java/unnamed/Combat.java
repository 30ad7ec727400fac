package unnamed;

/**
 * Battle state for scene 13: the fighters in their grid cells, the queue of rounds (Selectors)
 * and the effects, labels and screen tint the rounds show. Positions are screen pixels: a
 * fighter's spot is offset plus its grid entry, and fighters are drawn with no scroll.
 */
public final class Combat {

    /**
     * Spots per cell [row 0..4][line 0..3][slot][x, y], relative to offsetX/Y. Slot 0 is the
     * fighter's home, 1 where an attacker stands to hit it, 2 where a protector stands for it.
     */
    public static final int[][][][] grid = new int[5][4][3][2];
    /** The fighter in each cell [row][line]; its extra is the row and its teamSize the line. */
    public static final Actor[][] entityGrid = new Actor[5][4];
    public static int offsetX;
    public static int offsetY;
    /** 1 while a battle runs, else 0. */
    public static int state;
    /**
     * 1 the player chooses an action, 2 the choice is sent, 3 a round plays, 4 the player marks a
     * target (Player.extraEntity).
     */
    public static int phase;
    /** Set in battle: actors then draw no map columns over themselves. */
    public static boolean hidden;
    /** Numbers the actions chained onto one another within a round. */
    public static byte linkCounter;
    /**
     * Battle walking speed; BattleAi walks at a sixth of it and runs at a third. begin scales it
     * with the screen, as it does the field: a twelfth of the width, 60 on 720 px.
     */
    public static int baseSpeed = 30;
    /** The digit sheet for damage numbers of styles other than 1. */
    public static Image defaultImage;
    /** Rounds not yet played, first to last; a chained action hangs on its Selector's next. */
    public static ObjectVector selectors = new ObjectVector();
    /** The round playing now, or null. */
    public static Selector current;
    /** The server ended the battle; it closes once the queued rounds are played. */
    public static boolean ending;
    /** Effect animations; each one's spare counts the frames before it shows. */
    public static ObjectVector effects = new ObjectVector();
    /** Floating labels: [x, y, timer, life]; a label shows while its timer is above 0. */
    public static int[][] labels = new int[8][4];
    public static String[] labelTexts = new String[8];
    public static int labelCursor;
    /** The screen tint: [colour index, delay, frames, alpha / 16]. */
    public static int[] overlay = new int[4];
    public static final int[] overlayColours = {0x000000, 0xffffff, 0xff0000};

    /** Starts a battle with an empty field laid out for the screen. */
    public static void begin() {
        clear();
        offsetX = GameView.width / 2;
        offsetY = GameView.height * 2 / 5;
        int[] lineX = {-5, -2, 2, 5};
        for (int row = 0; row < grid.length; row++) {
            for (int line = 0; line < grid[row].length; line++) {
                int x = lineX[line] * GameView.width / 14;
                int y = (row - 2) * GameView.height / 12;
                // The attack and protect spots lie toward the other side.
                int toward = line < 2 ? 1 : -1;
                grid[row][line][0][0] = x;
                grid[row][line][0][1] = y;
                grid[row][line][1][0] = x + toward * GameView.width / 10;
                grid[row][line][1][1] = y;
                grid[row][line][2][0] = x + toward * GameView.width / 20;
                grid[row][line][2][1] = y;
            }
        }
        baseSpeed = GameView.width / 12;
        defaultImage = Game.getImage(3);
        state = 1;
        phase = 1;
        hidden = true;
    }

    /** Puts a fighter at home in its cell, facing the other side, with its bars. */
    public static void place(Actor actor, int row, int line, int hp, int mp) {
        actor.extra = (byte) row;
        actor.teamSize = line;
        // lifeTimer 1 lets BattleAi walk the fighter home.
        actor.lifeTimer = 1;
        // slot 1 marks the player's own fighter with the cursor.
        actor.slot = (byte) (actor.uid == Game.player.uid ? 1 : 0);
        // A revive (Actor.setAttackers) gives a fallen fighter its savedType's look back, which
        // readFrom keeps for players only.
        actor.savedType = actor.type;
        PacketBuffer.writeByteAt(actor.data, 2, hp);
        PacketBuffer.writeByteAt(actor.data, 3, mp);
        actor.trailHp = (byte) hp;
        actor.trailMp = (byte) mp;
        actor.resetPosition(offsetX + grid[row][line][0][0], offsetY + grid[row][line][0][1]);
        actor.reverseVelocity(line < 2);
        actor.stepAlong(5, 0, 0);
        entityGrid[row][line] = actor;
    }

    /** The fighter with this uid, or null. */
    public static Actor findActor(long uid) {
        for (int row = 0; row < entityGrid.length; row++) {
            for (int line = 0; line < entityGrid[row].length; line++) {
                Actor actor = entityGrid[row][line];
                if (actor != null && actor.uid == uid) {
                    return actor;
                }
            }
        }
        return null;
    }

    /** The fighter drawn at x, y on the screen (Actor.draw shifts it 20 px inward), or null. */
    public static Actor findAt(int x, int y) {
        for (int row = 0; row < entityGrid.length; row++) {
            for (int line = 0; line < entityGrid[row].length; line++) {
                Actor actor = entityGrid[row][line];
                if (actor != null
                        && actor.overlapsSprite(x - (actor.posX > GameView.width / 2 ? -20 : 20), y, 0, 0, 0, 0, 16)) {
                    return actor;
                }
            }
        }
        return null;
    }

    /** Plays effect animation effect (sprite 4) once at x, y, after delay frames. */
    public static void showEffect(int x, int y, int effect, int delay) {
        Actor actor = new Actor();
        actor.flagBits |= 1024;
        actor.setKind(4);
        actor.stepAlong(effect, 0, 0);
        actor.resetPosition(x, y);
        actor.spare = delay;
        effects.addElement(actor);
    }

    /**
     * Floats text up from x, y for 10 frames. timer counts up each frame and the label shows once
     * it is above 0, so a negative timer delays it.
     */
    public static void showLabel(int x, int y, String text, int timer) {
        int[] label = labels[labelCursor];
        label[0] = x;
        label[1] = y;
        label[2] = timer;
        label[3] = 10;
        labelTexts[labelCursor] = text;
        labelCursor = (labelCursor + 1) % labels.length;
    }

    /**
     * Tints the screen with overlayColours[colour] at alpha step * 16 for frames frames, starting
     * after delay frames.
     */
    public static void showOverlay(int colour, int delay, int frames, int step) {
        overlay[0] = colour;
        overlay[1] = delay;
        overlay[2] = frames;
        overlay[3] = step;
    }

    /**
     * Draws a damage number centred on x. Style 1 sheets hold 12 columns (0-9, '-', '+') and one
     * row per popup kind 1..6; other styles use the shared digit sheet (TouchController.drawDigits,
     * row = kind).
     */
    public static void drawDamage(GraphicsContext g, Image image, int amount, int x, int y, int kind, int style) {
        if (style != 1) {
            TouchController.drawDigits(g, image, amount, x, y, kind);
            return;
        }
        int w = image.getWidth() / 12;
        int h = image.getHeight() / 6;
        String digits = String.valueOf(Math.abs(amount));
        int left = x - (digits.length() + (amount != 0 ? 1 : 0)) * w / 2;
        int top = (kind - 1) * h;
        if (amount != 0) {
            TileScroller.drawTileClipped(g, image, left, y, (amount < 0 ? 10 : 11) * w, top, w, h, 0);
            left += w;
        }
        for (int i = 0; i < digits.length(); i++) {
            TileScroller.drawTileClipped(g, image, left, y, (digits.charAt(i) - '0') * w, top, w, h, 0);
            left += w;
        }
    }

    /** One battle frame: fighters, effects, labels, tint, then the rounds in order. */
    public static void update() {
        for (int row = 0; row < entityGrid.length; row++) {
            for (int line = 0; line < entityGrid[row].length; line++) {
                Actor actor = entityGrid[row][line];
                if (actor != null) {
                    actor.update();
                    actor.updatePopups();
                }
            }
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            Actor effect = (Actor) effects.elementAt(i);
            if (effect.spare > 0) {
                effect.spare--;
                continue;
            }
            effect.update();
            if ((effect.flagBits & 2) == 0) {
                effects.removeElementAt(i);
            }
        }
        for (int i = 0; i < labels.length; i++) {
            if (labels[i][3] > 0 && ++labels[i][2] > 0) {
                labels[i][3]--;
                labels[i][1] -= 2;
            }
        }
        if (overlay[1] > 0) {
            overlay[1]--;
        } else if (overlay[2] > 0) {
            overlay[2]--;
        }
        if (current == null && selectors.size() > 0) {
            current = (Selector) selectors.elementAt(0);
            selectors.removeElementAt(0);
            current.setState(1);
        }
        if (current != null && current.evaluate() == 2) {
            current = null;
        }
        if (current == null && selectors.size() == 0) {
            if (ending) {
                finish();
            } else if (phase == 3) {
                // The round is played: the player chooses anew, with no target marked.
                phase = 1;
                Player.extraEntity = null;
            }
        }
    }

    /** Draws the battle field: fighters from the top of the screen down, effects, labels, tint. */
    public static void draw(GraphicsContext g) {
        g.setColor(0x1a2a3a);
        g.fillRect(0, 0, GameView.width, GameView.height);
        Actor[] fighters = new Actor[entityGrid.length * entityGrid[0].length];
        int count = 0;
        for (int row = 0; row < entityGrid.length; row++) {
            for (int line = 0; line < entityGrid[row].length; line++) {
                Actor actor = entityGrid[row][line];
                if (actor == null) {
                    continue;
                }
                int i = count++;
                while (i > 0 && fighters[i - 1].posY > actor.posY) {
                    fighters[i] = fighters[i - 1];
                    i--;
                }
                fighters[i] = actor;
            }
        }
        for (int i = 0; i < count; i++) {
            fighters[i].draw(g, 0, 0);
        }
        for (int i = 0; i < effects.size(); i++) {
            Actor effect = (Actor) effects.elementAt(i);
            if (effect.spare <= 0) {
                effect.anim.renderTo(g, effect.posX, effect.posY, null);
            }
        }
        for (int i = 0; i < labels.length; i++) {
            if (labels[i][3] > 0 && labels[i][2] > 0) {
                MessageOverlay.drawOutlinedText(g, labels[i][0], labels[i][1], labelTexts[i], 0xffffff, 0, 17);
            }
        }
        if (overlay[1] <= 0 && overlay[2] > 0) {
            g.setColor(overlayColours[overlay[0]]);
            g.setAlpha(overlay[3] * 16);
            g.fillRect(0, 0, GameView.width, GameView.height);
        }
    }

    /** Ends the battle: empties the field and returns to the map. */
    public static void finish() {
        clear();
        while (GameView.containsKey((byte) 13)) {
            GameView.popKey();
        }
        Player.reset2();
    }

    /** Empties the field, the rounds, effects, labels and tint, and leaves battle state. */
    public static void clear() {
        for (int row = 0; row < entityGrid.length; row++) {
            for (int line = 0; line < entityGrid[row].length; line++) {
                entityGrid[row][line] = null;
            }
        }
        selectors.removeAllElements();
        current = null;
        ending = false;
        effects.removeAllElements();
        for (int i = 0; i < labels.length; i++) {
            labels[i][3] = 0;
        }
        overlay[1] = 0;
        overlay[2] = 0;
        linkCounter = 0;
        Player.extraEntity = null;
        state = 0;
        phase = 0;
        hidden = false;
    }
}
