package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.GameServer.GameMap;
import standin.GameServer.Npc;
import standin.GameServer.Out;
import standin.GameServer.Session;
import unnamed.CommandReader;

/**
 * Part of the stand-in game server (GameServer): one player's battles, written from the client's
 * readers of them (CommandReader.BATTLE_START/ROUND/END, Selector, BattleAi, Instruction).
 * Touching a monster group, or the auto battle (pk:1) reaching a monster, starts a battle. A
 * round is computed from the fighters' stats (hp, mp, attack, defence, speed) and the player's
 * choice: a plain attack (USE_SKILL, slot key 0), the skill 横扫千军 (key 1) or a bag item
 * (USE_ITEM, bag index); the auto battle chooses for the player and sends every round at once.
 * Won battles give experience, 100 a level.
 */
final class Battle {

    /**
     * 横扫千军: its slot key, MP cost, effect and cooldown in rounds; the pack leader's revive costs
     * REVIVE_MP. The effects are actions of sprite 4 whose animation carries the impact mark BattleAi
     * waits for.
     */
    static final int SWEEP = 1, SWEEP_MP = 10, SWEEP_EFFECT = 12, SWEEP_ROUNDS = 3, REVIVE_MP = 20,
            REVIVE_EFFECT = 13;
    /** The bag items of Session.bag a battle uses: 金疮药 heals HP, 回气丹 MP. */
    static final int HEAL = 0, ETHER = 1;
    /** 破甲, the buff 横扫千军 leaves: buff icon 1 in slot 0, an attached effect, for 2 rounds. */
    static final int BROKEN = 1, BROKEN_ROUNDS = 2, BROKEN_EFFECT = 16;
    /** Auto battle monsters: how far (px) they stand from the player, and how close is a meeting. */
    static final int SPREAD = 64, MEET = 24;

    /** A fighter: its actor record fields, its cell [row][line] of Combat.grid, stats and state. */
    static final class Fighter {
        final long uid;
        final String name;
        final int sprite, level, row, line, maxHp, maxMp, attack, defence, speed;
        /** A pack leader guards its weak fellows and revives fallen ones. */
        final boolean leader;
        int hp, mp;
        /** Rounds of 破甲 left: defence halved. */
        int broken;

        Fighter(long uid, String name, int sprite, int level, int row, int line, int hp, int mp, int attack,
                int defence, int speed, boolean leader) {
            this.uid = uid;
            this.name = name;
            this.sprite = sprite;
            this.level = level;
            this.row = row;
            this.line = line;
            this.maxHp = this.hp = hp;
            this.maxMp = this.mp = mp;
            this.attack = attack;
            this.defence = defence;
            this.speed = speed;
            this.leader = leader;
        }

        /** A monster of this level on the right side (lines 2 front, 3 back). */
        static Fighter monster(long uid, String name, int sprite, int level, int row, boolean leader) {
            int hp = 20 + 10 * level;
            return new Fighter(uid, name, sprite, level, row, leader ? 3 : 2, leader ? hp * 3 / 2 : hp,
                    leader ? 40 : 0, 8 + 2 * level, 1 + level, 6 + level, leader);
        }

        boolean alive() {
            return hp > 0;
        }

        boolean left() {
            return line < 2;
        }

        /** The bars the client draws, 0..23; a living fighter keeps at least 1. */
        int hpBar() {
            return hp == 0 ? 0 : Math.max(1, hp * 23 / maxHp);
        }

        int mpBar() {
            return maxMp == 0 ? 0 : mp * 23 / maxMp;
        }

        /** Defence, halved by 破甲. */
        int armour() {
            return broken > 0 ? defence / 2 : defence;
        }
    }

    /** One action of a round (a selector of one action): its header, then its steps. */
    static final class Act {
        final Fighter source, target;
        final int type;
        final Consumer<Out> fields;
        final List<Consumer<Out>> steps = new ArrayList<>();

        Act(Fighter source, Fighter target, int type, Consumer<Out> fields) {
            this.source = source;
            this.target = target;
            this.type = type;
            this.fields = fields;
        }

        /** A step on a fighter: [s64 uid][s8 type] and the type's fields, written by body. */
        Act step(Fighter f, int type, Consumer<Out> body) {
            steps.add(out -> body.accept(out.l(f.uid).b(type)));
            return this;
        }

        /** Type 0 (kind 0 hit or heal, 8 revive) or 1 (MP): the amount and the bar after it. */
        Act change(Fighter f, int type, int kind, int amount) {
            int bar = type == 0 ? f.hpBar() : f.mpBar();
            return step(f, type, out -> out.b(kind).i(amount).b(bar));
        }

        Act status(Fighter f, int status) {
            return step(f, 2, out -> out.b(status));
        }

        Act text(Fighter f, String text) {
            return step(f, 4, out -> out.str(text));
        }

        void write(Out out) {
            out.b(1).l(source.uid).l(target.uid).b(type);
            fields.accept(out);
            out.b(steps.size());
            for (Consumer<Out> step : steps) {
                step.accept(out);
            }
        }
    }

    final Session session;
    /** The player's name and job (the sprite of its fighter), level and experience. */
    String name = "";
    int job, level = 1, exp;
    /** The auto battle (pk:1) is on. */
    boolean auto;
    /** The running battle's fighters, the player's first; null between battles. */
    List<Fighter> fighters;
    Fighter hero;
    /** The uid of the map actor the battle is with: a monster group (an NPC) or an auto monster. */
    long foe;
    /** The auto battle's monsters around the player: {uid, x, y}. */
    final List<int[]> wild = new ArrayList<>();
    private int nextWild;

    Battle(Session session) {
        this.session = session;
    }

    /** The character the player plays, as the server sent it with ENTER_WORLD. */
    synchronized void hero(String name, int job) {
        this.name = name;
        this.job = job;
    }

    /** A contact with a monster group of the map: its pack fights the player. */
    synchronized void meet(Npc group) {
        if (fighters != null) {
            return;
        }
        List<Fighter> pack = new ArrayList<>();
        if (group.name.equals("野狼")) {
            pack.add(Fighter.monster(group.uid * 10, "狼王", group.sprite, 6, 2, true));
            pack.add(Fighter.monster(group.uid * 10 + 1, "野狼", group.sprite, 4, 1, false));
            pack.add(Fighter.monster(group.uid * 10 + 2, "野狼", group.sprite, 4, 3, false));
        } else {
            pack.add(Fighter.monster(group.uid * 10, group.name, group.sprite, 2, 1, false));
            pack.add(Fighter.monster(group.uid * 10 + 1, group.name, group.sprite, 2, 3, false));
        }
        start(group.uid, pack);
    }

    /** Places the player and the monsters (BATTLE_START); the auto battle then fights it out. */
    void start(long foe, List<Fighter> monsters) {
        this.foe = foe;
        hero = new Fighter(session.uid, name, job, level, 2, 1, 100 + 20 * level, 20 + 10 * level, 15 + 3 * level,
                5 + 2 * level, 10 + level, false);
        fighters = new ArrayList<>();
        fighters.add(hero);
        fighters.addAll(monsters);
        Out out = new Out(CommandReader.BATTLE_START).b(fighters.size());
        for (Fighter f : fighters) {
            out.l(f.uid).b(f == hero ? 0 : 1).b(f.row).b(f.line).b(f.hpBar()).b(f.mpBar());
            if (f == hero) {
                GameServer.person(out, job, name, "", 0, 0, level);
            } else {
                out.b(f.sprite).str(f.name).s(0).s(0).b(0).b(0);
            }
        }
        session.send(out);
        while (auto && fighters != null) {
            round(0, 0, null);
        }
    }

    /**
     * The player's choice for the next round (USE_SKILL or USE_ITEM with its slot key and target
     * uid, 0 for none); nothing outside battle or in the auto battle.
     */
    synchronized void choose(int id, int key, long target) {
        if (fighters == null || auto) {
            return;
        }
        String refusal = null;
        if (id == CommandReader.USE_ITEM && (key != HEAL && key != ETHER || session.bag[key] == 0)) {
            refusal = "没有可以使用的物品";
        } else if (id == CommandReader.USE_SKILL && key == SWEEP && hero.mp < SWEEP_MP) {
            refusal = "法力不足，无法施放横扫千军";
        } else if (id == CommandReader.USE_SKILL && key != SWEEP && key != 0) {
            refusal = "没有这个技能";
        }
        if (refusal != null) {
            session.message(5, "系统：" + refusal + "。");
            // An empty round gives the choice back to the player.
            session.send(new Out(CommandReader.BATTLE_ROUND).b(0));
        } else {
            round(id, key, find(target));
        }
    }

    Fighter find(long uid) {
        for (Fighter f : fighters) {
            if (f.uid == uid) {
                return f;
            }
        }
        return null;
    }

    /** The first living fighter of the other side, or null. */
    Fighter foeOf(Fighter f) {
        for (Fighter other : fighters) {
            if (other.alive() && other.left() != f.left()) {
                return other;
            }
        }
        return null;
    }

    /**
     * One round (BATTLE_ROUND): the living fighters act by speed, the player as chosen (id 0 in
     * the auto battle: the server's choice); then 破甲 wears off. The battle ends when a side has
     * fallen.
     */
    void round(int id, int key, Fighter aim) {
        List<Act> acts = new ArrayList<>();
        List<Fighter> order = new ArrayList<>(fighters);
        order.sort((a, b) -> b.speed - a.speed);
        for (Fighter f : order) {
            if (!f.alive() || foeOf(f) == null) {
                continue;
            }
            if (f != hero) {
                monster(acts, f);
            } else if (id == 0) {
                autoChoice(acts);
            } else if (id == CommandReader.USE_ITEM) {
                item(acts, key);
            } else if (key == SWEEP) {
                sweep(acts);
            } else {
                attack(acts, hero, aim != null && aim.alive() && !aim.left() ? aim : foeOf(hero));
            }
        }
        for (Fighter f : fighters) {
            if (f.broken > 0 && --f.broken == 0) {
                // Wearing off: an action of its own (type 8) removes the buff and its effect.
                acts.add(new Act(f, f, 8, out -> { }).step(f, 3, out -> out.b(0).b(-1).s(0))
                        .step(f, 5, out -> out.b(-1)));
            }
        }
        Out out = new Out(CommandReader.BATTLE_ROUND).b(acts.size());
        for (Act act : acts) {
            act.write(out);
        }
        session.send(out);
        if (id == CommandReader.USE_SKILL && key == SWEEP) {
            session.send(new Out(CommandReader.COOLDOWN).i(SWEEP).b(0).b(SWEEP_ROUNDS));
        }
        if (foeOf(hero) == null || !hero.alive()) {
            end(hero.alive());
        }
    }

    /** The auto battle's choice: heal when low, sweep a pack, else attack. */
    void autoChoice(List<Act> acts) {
        int living = 0;
        for (Fighter f : fighters) {
            living += f.alive() && !f.left() ? 1 : 0;
        }
        if (hero.hp * 5 < hero.maxHp * 2 && session.bag[HEAL] > 0) {
            item(acts, HEAL);
        } else if (living > 1 && hero.mp >= SWEEP_MP) {
            sweep(acts);
        } else {
            attack(acts, hero, foeOf(hero));
        }
    }

    /** A monster revives a fallen fellow when it leads the pack and has the MP, else attacks. */
    void monster(List<Act> acts, Fighter f) {
        Fighter fallen = null;
        for (Fighter other : fighters) {
            if (!other.alive() && !other.left()) {
                fallen = other;
            }
        }
        if (f.leader && fallen != null && f.mp >= REVIVE_MP) {
            f.mp -= REVIVE_MP;
            fallen.hp = fallen.maxHp / 2;
            Act act = new Act(f, fallen, 1, out -> out.b(REVIVE_EFFECT).s(2).b(0).b(1)).change(f, 1, 0, -REVIVE_MP);
            // The revive list (a kind 8 step), then the status that applies it.
            acts.add(act.change(fallen, 0, 8, fallen.hp).status(fallen, 12)
                    .text(fallen, f.name + "唤醒了" + fallen.name));
        } else {
            attack(acts, f, hero);
        }
    }

    /**
     * A melee attack (type 0, running to the target): attack less the target's defence. A weak
     * monster (under half its HP) is guarded by its pack leader, who takes half of it (type 6).
     */
    void attack(List<Act> acts, Fighter source, Fighter target) {
        Fighter guard = null;
        for (Fighter f : fighters) {
            if (f.leader && f != target && f.alive() && source == hero && target.hp * 2 < target.maxHp) {
                guard = f;
            }
        }
        Act act = new Act(source, target, 0, out -> out.b(0));
        Fighter hit = target;
        int damage = Math.max(1, source.attack - target.armour());
        if (guard != null) {
            act.step(guard, 6, out -> out.l(target.uid));
            hit = guard;
            damage = Math.max(1, (source.attack - guard.armour()) / 2);
        }
        hurt(act, hit, damage);
        acts.add(act);
    }

    void hurt(Act act, Fighter f, int damage) {
        f.hp = Math.max(0, f.hp - damage);
        act.change(f, 0, 0, -damage);
        if (!f.alive()) {
            f.broken = 0;
            act.status(f, 1);
        }
    }

    /** 横扫千军 (type 1): half as strong again as an attack on every living monster, and 破甲. */
    void sweep(List<Act> acts) {
        hero.mp -= SWEEP_MP;
        Act act = new Act(hero, foeOf(hero), 1, out -> out.b(SWEEP_EFFECT).s(SWEEP).b(0).b(1))
                .change(hero, 1, 0, -SWEEP_MP);
        for (Fighter f : fighters) {
            if (!f.alive() || f.left()) {
                continue;
            }
            hurt(act, f, Math.max(1, hero.attack * 3 / 2 - f.armour()));
            if (f.alive() && f.broken == 0) {
                act.step(f, 3, out -> out.b(0).b(BROKEN).s(BROKEN_EFFECT)).step(f, 5,
                        out -> out.b(BROKEN_EFFECT).b(2).s(BROKEN_EFFECT));
            }
            if (f.alive()) {
                // Counted down at the end of each round, this one's too.
                f.broken = BROKEN_ROUNDS + 1;
            }
        }
        acts.add(act);
    }

    /** A bag item (type 4): 金疮药 heals 60 HP, 回气丹 gives 30 MP. */
    void item(List<Act> acts, int index) {
        session.bag[index]--;
        Act act = new Act(hero, hero, 4, out -> { });
        if (index == HEAL) {
            int heal = Math.min(60, hero.maxHp - hero.hp);
            hero.hp += heal;
            act.change(hero, 0, 0, heal);
        } else {
            int ether = Math.min(30, hero.maxMp - hero.mp);
            hero.mp += ether;
            act.change(hero, 1, 0, ether);
        }
        acts.add(act.text(hero, GameServer.BAG[index]));
    }

    /**
     * BATTLE_END with the player's level. Won: experience (50 a monster level) and the group or
     * monster leaves the map; lost: the player wakes at the map's spawn.
     */
    void end(boolean won) {
        int before = level, gain = 0;
        if (won) {
            for (Fighter f : fighters) {
                gain += f.left() ? 0 : 50 * f.level;
            }
            exp += gain;
            level = 1 + exp / 100;
        }
        fighters = null;
        session.send(new Out(CommandReader.BATTLE_END).b(level));
        if (won) {
            session.message(5, "系统：战斗胜利，获得经验" + gain + (level > before ? "，升到了" + level + "级！" : "。"));
            session.send(new Out(CommandReader.REMOVE_ACTOR).l(foe));
            for (int[] monster : wild) {
                if (monster[0] == foe) {
                    wild.remove(monster);
                    spawn();
                    break;
                }
            }
        } else {
            session.message(5, "系统：你被打败了，在" + session.map.name + "醒来。");
            session.enter(session.map, session.map.spawnCol, session.map.spawnRow);
            wild.clear();
            if (auto) {
                spawn();
            }
        }
    }

    /**
     * pk:1 puts monsters around the player and meets them as the player walks
     * to them; pk:2 takes them away.
     */
    synchronized void auto(boolean on) {
        if (on == auto) {
            return;
        }
        auto = on;
        if (on) {
            for (int i = 0; i < 3; i++) {
                spawn();
            }
            GameServer.daemon(new Runnable() {
                public void run() {
                    watch();
                }
            });
            session.message(5, "系统：一键挂机开始。");
        } else {
            for (int[] monster : wild) {
                session.send(new Out(CommandReader.REMOVE_ACTOR).l(monster[0]));
            }
            wild.clear();
            session.message(5, "系统：一键挂机结束。");
        }
    }

    /** A monster (ADD_ACTOR kind 1) on a walkable spot SPREAD px from the player, if there is one. */
    void spawn() {
        GameMap map = session.map;
        int[][] around = { {1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}, {-1, -1} };
        int[] spot = around[nextWild++ % around.length];
        int x = session.x + spot[0] * SPREAD, y = session.y + spot[1] * SPREAD;
        if (!map.walkable(x, y)) {
            return;
        }
        int uid = 800000 + nextWild;
        wild.add(new int[] {uid, x, y});
        Fighter monster = wildOne(uid);
        session.send(new Out(CommandReader.ADD_ACTOR).l(uid).b(1).b(monster.sprite).str(monster.name).s(x).s(y)
                .b(0).b(0));
    }

    /** An auto battle monster: a weak one of the kind of the map's monster group. */
    Fighter wildOne(long uid) {
        Npc group = null;
        for (Npc npc : session.map.npcs) {
            if (npc.kind == GameServer.PORTAL && npc.target == 0) {
                group = npc;
            }
        }
        return Fighter.monster(uid, group.name, group.sprite, 2, 2, false);
    }

    /** While the auto battle is on: a monster the player reached is fought. */
    void watch() {
        while (auto && !session.socket.isClosed()) {
            synchronized (this) {
                for (int[] monster : wild) {
                    if (fighters == null && Math.abs(session.x - monster[1]) < MEET
                            && Math.abs(session.y - monster[2]) < MEET) {
                        List<Fighter> one = new ArrayList<>();
                        one.add(wildOne(monster[0] * 10L));
                        start(monster[0], one);
                        break;
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
