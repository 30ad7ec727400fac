/*
 * Drives battles through AppHarness from a signed-in world. touch() walks the player beside a map
 * actor and taps it. The tests then wait on GameView's key type for the transition and the battle,
 * and act through taps on monsters and action slots or through direct Cache calls. monster(), hp()
 * and level() read state straight from Combat's entity grid and the actors' packed data, so the
 * assertions check what the server's answers changed. fightOut() repeats one action per player
 * turn until the battle's key leaves GameView; the auto battle test uses it to raise the player to
 * level 10 before turning auto battle on.
 */
package xc.yi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActionSlot;
import unnamed.Actor;
import unnamed.Cache;
import unnamed.Combat;
import unnamed.CommandReader;
import unnamed.Game;
import unnamed.GameView;
import unnamed.MessageOverlay;
import unnamed.PacketBuffer;
import unnamed.Player;
import unnamed.TileScroller;

/** Battles from the world against the stand-in server on a free port: a touched monster group, and auto battle. */
public class BattleTest extends ServerJobs {

    /** Walks the player next to the map actor of this uid and taps it: the contact. */
    void touch(long uid) {
        Actor actor = Game.sceneStack.find(uid);
        // Moves the player 60 px left of the actor, then lets 300 ms of frames pass before the tap
        // is aimed at the actor.
        Game.player.resetPosition(actor.posX - 60, actor.posY);
        app.run(300);
        // The tap goes to the actor's screen position, its world position less the map's scroll
        // offsets: an actor at x 500 with scrollX 200 is tapped at x 300.
        app.tap(actor.posX - TileScroller.scrollX, actor.posY - TileScroller.scrollY);
    }

    /** The first living monster of the battle. */
    static Actor monster() {
        // Scans the grid row by row and returns the first match, so the same monster keeps coming
        // back until it no longer passes the test.
        for (Actor[] row : Combat.entityGrid) {
            for (Actor actor : row) {
                // fightOut() counts standing monsters with this same teamSize and flag test.
                if (actor != null && actor.teamSize >= 2 && (actor.flagBits & 64) == 0) {
                    return actor;
                }
            }
        }
        return null;
    }

    static int hp(Actor actor) {
        // HP is byte 2 of an actor's data. MP is read from byte 3 elsewhere in this class, and the
        // level from byte 0 of the player's data.
        return PacketBuffer.byteAt(actor.data, 2);
    }

    static int level() {
        return PacketBuffer.byteAt(Game.player.data, 0);
    }

    void choosing() {
        // Returns once the battle's key is gone or the phase is 1, the value the first test also
        // expects while it is still the player's turn.
        app.until("the player's turn", () -> !GameView.containsKey((byte) 13) || Combat.phase == 1);
    }

    /** Taps the monster where it stands: once to mark it, once more to attack it. */
    void attack(Actor target) {
        // Aims 20 px toward the screen's centre from the monster's x, so the tap lands on it from
        // either side: with a width of 720, a monster at 500 is tapped at 480.
        int x = target.posX + (target.posX > GameView.width / 2 ? -20 : 20);
        app.tap(x, target.posY - 20);
        // The first tap must make the target Player.extraEntity before the second tap attacks it.
        assertEquals("marked", target, Player.extraEntity);
        app.tap(x, target.posY - 20);
    }

    /** Plays a battle to its end: the skill while the MP lasts and more than one monster stands. */
    void fightOut() {
        app.until("the battle", () -> GameView.peekKeyType() == 13);
        choosing();
        while (GameView.containsKey((byte) 13)) {
            // The player's MP is byte 3 of its battle actor, which is looked up by uid on every
            // pass. Otherwise Cache sends USE_SKILL with 0.
            int standing = 0;
            for (Actor[] row : Combat.entityGrid) {
                for (Actor actor : row) {
                    standing += actor != null && actor.teamSize >= 2 && (actor.flagBits & 64) == 0 ? 1 : 0;
                }
            }
            if (standing > 1 && PacketBuffer.byteAt(Combat.findActor(Game.player.uid).data, 3) > 5) {
                Cache.useSkill(1);
            } else {
                Cache.send(CommandReader.USE_SKILL, 0);
            }
            app.run(300);
            choosing();
        }
        // Extra frames after the key is gone let the return to the map run before the caller
        // touches the next group.
        app.run(500);
    }

    @Test
    public void touchingAMonsterGroupFightsItWithAttackSkillAndItemUntilItIsBeaten() {
        app.enterWorld();
        // Touching group 103 passes through key type 7 before the battle's 13.
        touch(103);
        app.until("the contact's transition", () -> GameView.peekKeyType() == 7);
        app.until("the battle", () -> GameView.peekKeyType() == 13);
        Actor hero = Combat.findActor(Game.player.uid);
        // The hero's x is Combat.offsetX plus the grid's first cell coordinate. The monster's own
        // extra and teamSize fields index its place in entityGrid.
        assertEquals("the player on the left", Combat.offsetX + Combat.grid[2][1][0][0], hero.posX);
        Actor target = monster();
        assertEquals("a monster on the right", target, Combat.entityGrid[target.extra][target.teamSize]);

        choosing();
        attack(target);
        // The test waits for the target's HP byte to drop below 23 and then for a negative damage
        // number in its first popup.
        app.until("hit", () -> hp(target) < 23);
        assertTrue("its damage number", target.popups[0][3] < 0);
        choosing();
        assertTrue("hit back", hp(hero) < 23);

        int mp = PacketBuffer.byteAt(hero.data, 3);
        ActionSlot skill = Player.wideTiles[0];
        // The slot's pixel is sampled before the skill, so the cooldown overlay shows as a changed
        // pixel afterwards.
        int slot = app.frame().getPixel(skill.posX + 30, skill.posY + 40);
        app.tap(skill.posX + 50, skill.posY + 50);
        choosing();
        assertTrue("the skill's MP", PacketBuffer.byteAt(hero.data, 3) < mp);
        // When monster() still returns target, the other monster is the one at target's uid plus
        // one; otherwise target itself is the other one.
        Actor other = monster() == target ? Combat.findActor(target.uid + 1) : target;
        assertEquals("its buff on every monster", 1, other.buffs.size());
        // Its cooldown: the overlay, and a second use in a row is refused.
        assertTrue(skill.hasCooldown());
        assertNotEquals("the cooldown overlay", slot, app.frame().getPixel(skill.posX + 30, skill.posY + 40));
        mp = PacketBuffer.byteAt(hero.data, 3);
        // The refused second use must leave both the phase at 1 and the MP unchanged, and show
        // only the CD未冷却 popup.
        app.tap(skill.posX + 50, skill.posY + 50);
        assertTrue(MessageOverlay.popupMessages.contains("CD未冷却"));
        app.run(500);
        assertEquals("still the player's turn", 1, Combat.phase);
        assertEquals(mp, PacketBuffer.byteAt(hero.data, 3));

        int before = hp(hero);
        ActionSlot item = Player.wideTiles[1];
        // Slot 1 is the item. The HP is saved before the tap, so a later value above it shows the
        // heal.
        app.tap(item.posX + 50, item.posY + 50);
        app.until("healed", () -> hp(hero) > before);

        // Attacks whatever monster() returns on each turn until the battle's key is gone; key type
        // 8 then follows.
        while (GameView.containsKey((byte) 13)) {
            choosing();
            if (monster() != null) {
                attack(monster());
            }
        }
        assertEquals(8, GameView.peekKeyType());
        assertTrue("levels from its experience", level() > 1);
        // Uid 103 is no longer found on the map once the group is beaten.
        assertNull("the group gone", Game.sceneStack.find(103));
    }

    @Test
    public void autoBattleWalksToTheNearestMonsterAndFightsUntilItIsStopped() {
        app.enterWorld();
        // The fixed button pk (slot 1) answers the keypad's 0 too.
        app.key(7);
        assertFalse("refused below level 10", Game.player.paused);
        assertEquals("角色等级需达到10级方可使用挂机功能", ShadowToast.getTextOfLatestToast());

        // Group 103 on the first map, then group 202 after actor 102 leads to map 2: the two
        // fights bring the player to level 10.
        touch(103);
        fightOut();
        touch(102);
        app.until("map 2", () -> Game.mapId == 2 && GameView.peekKeyType() == 8);
        app.run(500);
        touch(202);
        fightOut();
        assertTrue(level() >= 10);

        app.key(7);
        assertTrue(Game.player.paused);
        app.until("monsters around", () -> nearest() != null);
        int x = Game.player.posX, y = Game.player.posY;
        app.until("walked up and fighting", () -> GameView.peekKeyType() == 13);
        // The battle actor's uid divided by 10 is the uid looked up on the map: 2021 gives 202.
        long uid = monster().uid / 10;
        Actor prey = Game.sceneStack.find(uid);
        assertTrue("walked to it", Game.player.posX != x || Game.player.posY != y);
        // distanceSq returns a squared distance, so 40 * 40 bounds the real distance at 40 px.
        assertTrue("next to it", Player.distanceSq(prey.posX, prey.posY, Game.player.posX, Game.player.posY) < 40 * 40);
        app.until("won on its own", () -> GameView.peekKeyType() == 8);
        assertNull("the monster gone", Game.sceneStack.find(uid));
        app.run(500);
        // paused stays true after the win, so auto battle is still on.
        assertTrue(Game.player.paused);

        app.key(7);
        assertFalse(Game.player.paused);
        app.until("the monsters gone", () -> nearest() == null);
    }

    /** The nearest monster (flag 8) the map draws, or null. */
    static Actor nearest() {
        Actor nearest = null;
        // Only the first spriteCount entries are scanned. Comparing squared distances picks the
        // nearest without any square roots.
        for (int i = 0; i < TileScroller.spriteCount; i++) {
            Actor actor = TileScroller.sprites[i];
            if ((actor.flagBits & 8) != 0 && (nearest == null || Player.distanceSq(actor.posX, actor.posY,
                    Game.player.posX, Game.player.posY) < Player.distanceSq(nearest.posX, nearest.posY,
                    Game.player.posX, Game.player.posY))) {
                nearest = actor;
            }
        }
        return nearest;
    }
}
