/*
 * Plays battles through the same path the server's messages take. battle() starts the harness,
 * enters a world and sends a BATTLE_START built byte by byte for the player and three monsters,
 * then waits for the battle scene. Each test builds action records with melee and step, packs them
 * with round into one BATTLE_ROUND message and waits with played until the round is over.
 * Assertions then read the fighters' state: bytes of data, popups, buffs, flagBits, type, and
 * position measured against Combat.offsetX and Combat.grid. dropWorld clears the scene stack after
 * each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xc.yi.AppHarness;
import xc.yi.FrameSurface;

/**
 * The battle rules, from the server's messages: the step types applied to
 * the fighters, a target that falls and is revived, a protector, and melee actions of one side
 * chained to play together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-xxhdpi", shadows = FrameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleRulesTest {
    final AppHarness app = new AppHarness(false);
    /** The player (uid 7, on the left) and monsters 21, 22 and 23 (on the right). */
    Actor hero, first, second, third;

    @Before
    public void battle() {
        app.start(null);
        ServerMessagesTest.enterWorld(40, 44);
        ServerMessagesTest.level(40, 44, 6, 4);
        PacketBuffer out = ServerMessagesTest.message(CommandReader.BATTLE_START).writeByte(4);
        out.writeLong(7).writeByte(0).writeByte(2).writeByte(1).writeByte(23).writeByte(20);
        out.writeByte(1).writeString("`新手`仙灵`阿飞").writeShort(0).writeShort(0).writeByte(0x41).writeByte(0x26)
                .writeByte(12).writeInt(0);
        for (int i = 1; i <= 3; i++) {
            // Monster i gets uid 20 + i. The 23 written for every fighter is the value the tests
            // later read with byteAt(data, 2) as untouched HP, and the monsters' 20 is the look
            // that a revival restores.
            out.writeLong(20 + i).writeByte(1).writeByte(i).writeByte(i == 2 ? 3 : 2).writeByte(23).writeByte(10);
            out.writeByte(20).writeString("山贼").writeShort(0).writeShort(0).writeByte(0).writeByte(0);
        }
        ServerMessagesTest.send(out);
        // These lookups rely on send having applied BATTLE_START by the time it returns.
        hero = Combat.findActor(7);
        first = Combat.findActor(21);
        second = Combat.findActor(22);
        third = Combat.findActor(23);
        app.until("the battle scene", () -> GameView.peekKeyType() == 13);
    }

    @After
    public void dropWorld() {
        Game.sceneStack.setRoot(null);
        MessageOverlay.updateMessages();
    }

    /** A round message of these actions, each its own selector. */
    static void round(PacketBuffer... actions) {
        PacketBuffer out = ServerMessagesTest.message(CommandReader.BATTLE_ROUND).writeByte(actions.length);
        for (PacketBuffer action : actions) {
            // flip readies the written action for reading, so the loop below copies exactly the
            // bytes the builders wrote, from position up to limit.
            action.flip();
            out.writeByte(1);
            while (action.position < action.limit) {
                out.writeByte(action.readNextByte());
            }
        }
        ServerMessagesTest.send(out);
    }

    /** An action record up to its step count: source, target, melee (type 0, run to the target). */
    static PacketBuffer melee(long source, long target, int steps) {
        // The step count must match the number of step calls that follow; melee(7, 21, 5) is
        // followed by five steps.
        return new PacketBuffer(512).writeLong(source).writeLong(target).writeByte(0).writeByte(0).writeByte(steps);
    }

    static PacketBuffer step(PacketBuffer action, long uid, int type) {
        // Callers append the fields of the type themselves. A type 0 step writes a byte, an int
        // change and the new bar value, so -25 and 10 show up as popup -25 and HP byte 10.
        return action.writeLong(uid).writeByte(type);
    }

    void played() {
        // A waiting round shows phase 3 (asserted below), so phase 1 with no current action marks
        // the end of the round.
        app.until("the round played", () -> Combat.phase == 1 && Combat.current == null);
    }

    @Test
    public void stepTypesZeroToFiveReachTheFighterTheyName() {
        PacketBuffer hit = melee(7, 21, 5);
        step(hit, 21, 0).writeByte(0).writeInt(-25).writeByte(10);
        step(hit, 21, 1).writeByte(0).writeInt(-4).writeByte(6);
        step(hit, 21, 3).writeByte(0).writeByte(1).writeShort(16);
        step(hit, 21, 4).writeString("破甲");
        step(hit, 21, 5).writeByte(16).writeByte(2).writeShort(16);
        round(hit);
        assertEquals("the round waits its turn", 3, Combat.phase);
        played();
        assertEquals("type 0: the HP bar", 10, PacketBuffer.byteAt(first.data, 2));
        assertEquals("type 0: the damage number", -25, first.popups[0][3]);
        assertEquals("type 1: the MP bar", 6, PacketBuffer.byteAt(first.data, 3));
        assertEquals("type 3: the buff", 1, ((Actor) first.buffs.elementAt(0)).buffId);
        assertTrue("type 4: the text", java.util.Arrays.asList(Combat.labelTexts).contains("破甲"));
        assertNotNull("type 5: the attached effect", first.effect);
        assertEquals("the others untouched", 23, PacketBuffer.byteAt(second.data, 2));
        // A melee source runs to its target, so the player has to be back on its home cell,
        // offsetX plus grid[2][1][0][0].
        assertEquals("the player back home", Combat.offsetX + Combat.grid[2][1][0][0], hero.posX);

        // An action of the fighter itself (type 8) takes the buff and the effect off.
        PacketBuffer wearOff = new PacketBuffer(512).writeLong(21).writeLong(21).writeByte(8).writeByte(2);
        // -1 in the places that held buff id 1 and effect 16 in the first round is what the
        // assertions below show as removal.
        step(wearOff, 21, 3).writeByte(0).writeByte(-1).writeShort(0);
        step(wearOff, 21, 5).writeByte(-1);
        round(wearOff);
        played();
        assertEquals(0, first.buffs.size());
        // The effect clears after the round has played, so the test waits for it instead of
        // asserting at once.
        app.until("the effect gone", () -> first.effect == null);
    }

    @Test
    public void aFallenTargetLosesItsBarsAndARevivalBringsItBack() {
        PacketBuffer kill = melee(7, 21, 2);
        // HP falls to 0, and the type 2 step with 1 marks the fall, seen as flag 64 and look 61.
        step(kill, 21, 0).writeByte(0).writeInt(-60).writeByte(0);
        step(kill, 21, 2).writeByte(1);
        // The next action aims at the fallen one: it is still played to its end.
        PacketBuffer again = melee(22, 7, 1);
        step(again, 7, 0).writeByte(0).writeInt(-5).writeByte(20);
        round(kill, again);
        played();
        assertTrue("no bars drawn", (first.flagBits & 64) != 0);
        assertEquals("the fallen look", 61, first.type);
        assertEquals(20, PacketBuffer.byteAt(hero.data, 2));

        // A non-melee action from monster 23; its type 2 step with 12 lifts the fall and HP
        // returns to 12.
        PacketBuffer revive = new PacketBuffer(512).writeLong(23).writeLong(21).writeByte(1).writeByte(13).writeShort(2)
                .writeByte(0).writeByte(1).writeByte(2);
        step(revive, 21, 0).writeByte(8).writeInt(30).writeByte(12);
        step(revive, 21, 2).writeByte(12);
        round(revive);
        played();
        assertFalse("bars again", (first.flagBits & 64) != 0);
        assertEquals("its own look", 20, first.type);
        assertEquals(12, PacketBuffer.byteAt(first.data, 2));
    }

    @Test
    public void aProtectorStepsInFrontOfItsFellowAndTakesTheHit() {
        PacketBuffer guarded = melee(7, 21, 2);
        step(guarded, 22, 6).writeLong(21);
        step(guarded, 22, 0).writeByte(0).writeInt(-8).writeByte(19);
        round(guarded);
        // The third grid entry of the target's cell is where the protector stands; the test waits
        // until monster 22 reaches it.
        int[] spot = Combat.grid[first.extra][first.teamSize][2];
        app.until("the protector in front", () -> second.posX == Combat.offsetX + spot[0]);
        played();
        assertEquals(19, PacketBuffer.byteAt(second.data, 2));
        // The protected monster keeps its starting 23 because the protector took the damage.
        assertEquals(23, PacketBuffer.byteAt(first.data, 2));
        assertEquals("back home", Combat.offsetX + Combat.grid[second.extra][second.teamSize][0][0], second.posX);
    }

    @Test
    public void aGuardWaitsForItsMarkOnTheTargetAndAnActionOnAnUnknownTargetIsPlayedOut() {
        PacketBuffer guard = new PacketBuffer(512).writeLong(7).writeLong(21).writeByte(7).writeByte(1);
        step(guard, 21, 4).writeString("护");
        round(guard);
        // The guard's mark shows up as a target on monster 21 before the round ends.
        app.until("the guard's mark on the target", () -> first.target != null);
        played();
        assertTrue(java.util.Arrays.asList(Combat.labelTexts).contains("护"));

        // Uid 99 is in no cell: the action is played as type 8 and the next one follows.
        PacketBuffer lost = melee(7, 99, 1);
        // The step names monster 21 even though the action aims at uid 99.
        step(lost, 21, 4).writeString("空");
        PacketBuffer hit = melee(22, 7, 1);
        step(hit, 7, 0).writeByte(0).writeInt(-5).writeByte(20);
        round(lost, hit);
        played();
        // HP 20 is the value in the second action, which proves the round went on past the lost
        // action.
        assertEquals(20, PacketBuffer.byteAt(hero.data, 2));
    }

    @Test
    public void meleeActionsOfOneSideChainOntoThePreviousAndPlayTogether() {
        PacketBuffer a = melee(21, 7, 1);
        step(a, 7, 0).writeByte(0).writeInt(-5).writeByte(21);
        PacketBuffer b = melee(22, 7, 1);
        step(b, 7, 0).writeByte(0).writeInt(-5).writeByte(19);
        PacketBuffer answer = melee(7, 21, 1);
        step(answer, 21, 0).writeByte(0).writeInt(-9).writeByte(18);
        round(a, b, answer);
        // Three actions make two selectors: the two monster melees share a side and are chained
        // into one, and the player's answer stays separate.
        assertEquals("the chain and the player's answer", 2, Combat.selectors.size());
        Selector chain = (Selector) Combat.selectors.elementAt(0);
        assertSame(second, chain.next.items[0].sourceUnit);
        // slot is the action's index in the round: b was sent second, so 1.
        assertEquals("numbered in the round", 1, chain.next.items[0].slot);
        int firstHome = first.posX, secondHome = second.posX;
        app.until("both on their way", () -> first.posX != firstHome && second.posX != secondHome);
        // Once both chained fighters have set off, their selector has been taken and only the
        // answer is left.
        assertEquals(1, Combat.selectors.size());
        played();
        assertEquals(19, PacketBuffer.byteAt(hero.data, 2));
        assertEquals(18, PacketBuffer.byteAt(first.data, 2));
        assertNull(Combat.current);
    }
}
