/*
 * Runs one scripted battle action for a source actor and a target actor: it is loaded from a
 * packet and then stepped once per tick. load reads the actors, the action kind and a list of
 * Instruction steps; buildLists sorts the steps into lists, and classifyEffect turns them into an
 * attackMode. While state is 1 or 2, update dispatches on actionType. Actions that move go through
 * behavior stages 0 to 4 in runBehavior, updateIdle, attack and retreat, and the queued steps are
 * played as popups, effects and buffs, either on animation frames that yield a non-zero statBonus
 * or all at once through applyAllSteps. An optional protecting unit is escorted in parallel by
 * transitionPhase, and an idle counter forces the action to end if it stalls. load must run before
 * setState(1), because entering state 1 starts the first behavior from the loaded fields.
 */
package unnamed;

public final class BattleAi {

    /**
     * Told to advance every time setState(2) is entered.
     */
    public Selector controller;
    /**
     * Escort phase of protectedUnit, from 0 to 3, advanced only by transitionPhase; it stays 0
     * when there is no protector.
     */
    public byte phase;
    /**
     * Set by setState(3); while it is false, update keeps counting toward the stall timeout.
     */
    public boolean finished;
    /**
     * Incremented once per ten ticks of tickCount; at 5, update flushes the steps and walks the
     * source home. attack sets it to 4, so the next ten-tick boundary triggers that path.
     */
    public byte idleTicks;
    /**
     * States 1 and 2 let update dispatch on actionType, and 3 is final; written only through
     * setState, which also does the entry work for each state.
     */
    public int state;

    public Actor targetUnit;
    /**
     * Source of a type-6 step from a unit other than the source; buildLists sets it together with
     * protectStep, and transitionPhase escorts it.
     */
    public Actor protectedUnit;
    public Actor sourceUnit;

    /**
     * Read from the packet; load can rewrite it to 1 or 8. It selects both the update case and the
     * animations that setBehavior starts.
     */
    public int actionType;
    /**
     * Stays 0 unless buildLists sets 1 or 2 from the steps, or classifyEffect sets 3 or 4 from
     * effectId; the value decides which Combat.showOverlay call fires.
     */
    public byte attackMode;
    public int effectId;
    public int skillAttackType;
    /**
     * Index into steps of the first step that sendEffects attached an effect to; -1 means no step
     * got one, which makes attack skip the wait and return home.
     */
    public byte magicIndex;
    public short skillId;
    public byte meleeAttackType;
    public int playEffect;
    public int rangeEffect;
    /**
     * Effect ids that classifyEffect maps to attackMode 3 while no mode is set yet.
     */
    public int[] meleeEffectIds = new int[]{0, 27, 10, 20, 5, 26, 54};
    /**
     * Progress of attack: 0 before the effects are sent, 1 while counterUnit plays, 2 once
     * counterUnit has finished.
     */
    public byte phaseFlag;
    /**
     * Popup slot used by mode-0 hits in playAttackAnimation; nothing in this class changes it.
     */
    public byte slot;
    public byte tickCount;
    /**
     * Added to rangedCounter to form the popup index of hits in applyRecover; it grows every time
     * a hit is consumed under rangeEffect 3.
     */
    public byte slotOffset;
    public byte rangedCounter;
    public byte secondCounter;
    /**
     * Starts at 0. buildLists moves it to 1 on a foreign type-0 step whose first is 1, and
     * setBehavior(0) then adds the guard mount once and moves it to 2.
     */
    public byte guardStage;
    /**
     * Passed to anim.render by applyStats and applyStatBonus; a frame on which any of the four
     * entries is non-zero is the one on which queued steps are applied.
     */
    public int[] statBonus = new int[4];
    /**
     * Stack successive labels: each label from the same counter is drawn 20 pixels above the one
     * before it, and neither counter is reset.
     */
    public byte firstTextCounter;
    public byte secondTextCounter;
    /**
     * Effect ids that classifyEffect maps to attackMode 4.
     */
    public int[] specialEffectIds = new int[]{61, 17};
    /**
     * Stage of the source's movement: 0 waits for the start animation, 1 moves to the target, 2
     * performs the action, 3 walks back and 4 waits to end. Set only through setBehavior.
     */
    public int behavior;
    /**
     * Used only by actionType 7: 0 before the spawned effect exists, 1 while waiting for it to
     * clear.
     */
    public byte subPhase;

    /**
     * With baseSpeed 12, moveSpeed is 2 and runSpeed is 4, so the protector moves at twice the
     * source's walking speed.
     */
    public final int moveSpeed = Combat.baseSpeed / 6;
    public final int runSpeed = moveSpeed << 1;
    /**
     * Grid entity recorded by a kind-17 status step; while it is set, actionType 7 finishes
     * without waiting for the target's effect.
     */
    public Actor guardUnit;

    /**
     * Steps whose source is another unit, excluding protect, special and ranged steps; built by
     * buildLists and left null when the source or target was missing.
     */
    public ObjectVector actionList;
    /**
     * Steps whose source is sourceUnit, excluding chargeStep and followUpStep.
     */
    public ObjectVector secondActionList;
    /**
     * Type-0 and type-1 steps whose first is 8, created on first use; applyStatus kind 12 looks up
     * a unit's entries here.
     */
    public ObjectVector specialList;
    public ObjectVector rangedList;
    /**
     * All instructions from the packet, in read order; sendEffects walks this array and magicIndex
     * points into it.
     */
    public Instruction[] steps;
    public Instruction protectStep;
    /**
     * The source's own type-0 step with first 6 under rangeEffect 4; it is played at wind-up by
     * setBehavior(0) instead of with the lists.
     */
    public Instruction chargeStep;
    /**
     * The source's own type-1 step with a negative second in a skill action; it is played at
     * wind-up instead of with the lists.
     */
    public Instruction followUpStep;
    /**
     * Last actor in the chain after the source of the magicIndex step; attack waits on its
     * animation, and playProjectile checks its position under rangeEffect 3.
     */
    public Actor counterUnit;

    public BattleAi(Selector controller) {
        this.controller = controller;
    }

    /**
     * Per-tick entry point. While state is 1 or 2 it advances the current action kind, then runs
     * the stall timer, and it returns the state so the caller can see 3 when the action is done.
     * Kinds 3, 4 and 8 flush every step once bit 8 of the source's animation flags is set, kind 5
     * ends on that bit without flushing, and kind 2 ends at once.
     */
    public int update() {
        if (this.state == 1 || this.state == 2) {
            switch (this.actionType) {
                case 0: {
                    this.runBehavior();
                    break;
                }
                case 1: {
                    // Skills with skillAttackType 0 use the walking behaviors; type 1 casts in
                    // place through updateIdle.
                    switch (this.skillAttackType) {
                        case 0: {
                            this.runBehavior();
                            break;
                        }
                        case 1: {
                            this.updateIdle();
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    this.setState(3);
                    break;
                }
                case 3: {
                    if ((this.sourceUnit.anim.flags & 8) != 0) {
                        this.applyAllSteps();
                        this.setState(3);
                        break;
                    }
                    break;
                }
                case 4: {
                    if ((this.sourceUnit.anim.flags & 8) != 0) {
                        this.applyAllSteps();
                        this.setState(3);
                        break;
                    }
                    break;
                }
                case 5: {
                    if ((this.sourceUnit.anim.flags & 8) != 0) {
                        this.setState(3);
                        break;
                    }
                    break;
                }
                case 7: {
                    // The spawned actor becomes the target's target unless a guard status already
                    // redirected the action; setting subPhase to 1 keeps it from being spawned
                    // twice.
                    if (this.subPhase == 0 && (this.sourceUnit.anim.flags & 8) != 0) {
                        Actor effect = new Actor();
                        effect.flagBits |= 0x800;
                        effect.setKind(4);
                        effect.stepAlong(33, 0, 16);
                        if (this.guardUnit == null) {
                            this.targetUnit.setTarget(effect);
                        }
                        this.subPhase = 1;
                    }
                    // Waits until the target's target has cleared. If guardUnit is set, the action
                    // finishes in the same tick the effect was spawned.
                    if (this.subPhase != 1 || this.targetUnit.target != null && this.guardUnit == null) break;
                    this.applyAllSteps();
                    this.setState(3);
                    // Reset so that a later kind-7 action starts again by spawning.
                    this.subPhase = 0;
                    this.guardUnit = null;
                    break;
                }
                case 8: {
                    if ((this.sourceUnit.anim.flags & 8) != 0) {
                        this.applyAllSteps();
                        this.setState(3);
                    }
                    break;
                }
            }
        }
        if (!this.finished) {
            if (++this.tickCount % 10 == 0) {
                ++this.idleTicks;
            }
            // Once idleTicks reaches 5, this block runs on every tick: the steps are flushed and
            // the source takes a step home. The action ends when the source has arrived and the
            // protector, if any, is back.
            if (this.idleTicks >= 5) {
                this.applyAllSteps();
                if (this.walkToPosition(this.sourceUnit) && this.transitionPhase(2)) {
                    this.setState(3);
                }
            }
        }
        return this.state;
    }

    /**
     * Linear search for the first step whose source has the same uid as unit. Returns null for a
     * null or empty list, for a null unit, and when nothing matches.
     */
    public final Instruction findStepFor(ObjectVector actions, Actor unit) {
        if (actions == null || unit == null || actions.size() < 1) {
            return null;
        }
        int i = -1;
        while (++i < actions.size()) {
            Instruction step = (Instruction) actions.elementAt(i);
            if (step.source.uid != unit.uid) continue;
            return step;
        }
        return null;
    }

    /**
     * Follows the next links starting after actor and returns the last node; returns null when
     * actor has no next, and never returns actor itself.
     */
    public Actor findLast(Actor actor) {
        Actor node = actor.next;
        Actor last = null;
        while (node != null) {
            Actor next = node.next;
            last = node;
            node = next;
        }
        return last;
    }

    /**
     * In-place casting path for skills with skillAttackType 1. In behavior 0 it keeps the
     * protector moving and calls attack on each tick until the escort phase passes 2 (with a
     * protector); without a protector the phase stays 0, so attack is always called. In behavior 4
     * it ends the action once the escort is done; other behaviors do nothing here.
     */
    public void updateIdle() {
        switch (this.behavior) {
            case 0: {
                this.transitionPhase(0);
                if ((this.hasProtector() ? 2 : 0) < this.phase) return;
                this.attack();
                return;
            }
            case 4: {
                if (!this.transitionPhase(2)) return;
                this.setState(3);
                return;
            }
        }
    }

    /**
     * Stores the state and runs its entry work. Entering 1 starts behavior 0, or ends at once when
     * load found no source. Entering 2 advances the controller and lets the protector step home.
     * Entering 3 marks the action finished and gives the target one step back toward its grid slot
     * if it is not there.
     */
    public void setState(int state) {
        int n = this.state = state;
        if (n != 1) {
            if (n != 2) {
                if (n == 3) {
                    this.finished = true;
                    if (this.targetUnit != null && !this.isAtPosition(this.targetUnit)) {
                        this.walkToPosition(this.targetUnit);
                    }
                }
            } else {
                this.controller.advance();
                this.transitionPhase(2);
            }
        } else if (this.sourceUnit != null) {
            this.setBehavior(0);
        } else {
            Check.logMessage(true, "_source is null,so finish immediately");
            this.setState(3);
        }
    }

    /**
     * Spawns an effect actor for each entry of steps and attaches it to that step's source. A step
     * qualifies when it is queued in actionList, or in secondActionList with first other than 7,
     * and matches none of the skip patterns. With rangeEffect 2 or 3 the loop returns after the
     * first attachment. magicIndex records the index of the first attached step and stays -1 when
     * none qualifies.
     */
    public final void sendEffects(int effectId, int playEffect, int range) {
        // Counts foreign type-0 steps, leaving out the protector's; when range is 3 this count is
        // set on each effect's animation. Example: three such hits plus one from protectedUnit
        // give 3.
        int meleeCount = 0;
        int j = -1;
        while (this.actionList != null && ++j < this.actionList.size()) {
            Instruction step = (Instruction) this.actionList.elementAt(j);
            if (step.type != 0) continue;
            if (step.source == this.protectedUnit) continue;
            ++meleeCount;
        }
        int shown = 0;
        int i = -1;
        while (this.steps != null && ++i < this.steps.length) {
            if (shown > 0 && (this.rangeEffect == 2 || this.rangeEffect == 3)) {
                return;
            }
            Actor effect = Actor.acquire();
            effect.flagBits |= 0x400;
            effect.setKind(4);
            effect.stepAlong(effectId, 0, this.rangeEffect == 3 ? 64 : 16);
            // The effect faces by the source's side: teamSize 2 or more reverses with false,
            // smaller sizes with true, as the other facing calls in this class do.
            if (this.sourceUnit.teamSize >= 2) {
                effect.reverseVelocity(false);
            } else {
                effect.reverseVelocity(true);
            }
            effect.anim.setCount(range == 3 ? meleeCount : 0);
            Instruction step = this.steps[i];
            if (this.actionList.size() > 0 && this.actionList.contains(step)
                    || step.first != 7 && this.secondActionList.size() > 0 && this.secondActionList.contains(step)) {
                // Skip patterns: type-0 hits with first 4 or 7, type-3 steps with second -1,
                // type-5 steps with first -1, type-2 steps with first 1, and any step from the
                // protector.
                if (step.type == 0 && (step.first == 4 || step.first == 7)) continue;
                if (step.type == 3 && step.second == -1) continue;
                if (step.type == 5 && step.first == -1) continue;
                if (step.type == 2 && step.first == 1 || step.source == this.protectedUnit) continue;
                if (this.magicIndex == -1) {
                    this.magicIndex = (byte) i;
                }
                step.source.appendChild(effect);
                ++shown;
            }
        }
    }

    /**
     * Reads one action in a fixed order: source id, target id, action kind, fields specific to
     * that kind, parameter count, then that many Instructions. Bad input does not throw; it
     * switches actionType to 8, and the declared steps are still read. buildLists has to run
     * before classifyEffect, which only sets attackMode when buildLists left it 0.
     */
    public void load(PacketBuffer dataStream) {
        int i;
        int paramCount;
        this.sourceUnit = Combat.findActor(dataStream.readLong());
        this.targetUnit = Combat.findActor(dataStream.readLong());
        i = dataStream.readNextByte();
        this.actionType = i;
        // Defaults for the fields that only skill actions fill in; sendEffects and attack test
        // magicIndex against -1.
        this.magicIndex = -1;
        this.skillAttackType = -1;
        this.rangeEffect = -1;
        this.effectId = -1;
        if (i == 1) {
            int effectId = dataStream.readUnsignedByte();
            this.effectId = effectId;
            // An unsigned effect id of 255 turns the skill into kind 8, which only waits for the
            // source's animation and then flushes the steps.
            if (effectId == 255) {
                this.actionType = 8;
            }
            this.skillId = dataStream.readShort();
            this.rangeEffect = dataStream.readNextByte();
            this.skillAttackType = dataStream.readNextByte();
            // rangeEffect 3 always casts in place, whatever skill type was sent.
            if (this.rangeEffect == 3) {
                this.skillAttackType = 1;
            }
            Game.log("_effectID:" + this.effectId + ",_playEffect:" + this.playEffect + ",_rangeEffect:" + this.rangeEffect + ",_skillAttackType:" + this.skillAttackType);
        } else if (i == 0) {
            this.meleeAttackType = dataStream.readNextByte();
            Game.log("meleeAttackType:" + (int) this.meleeAttackType);
            // Melee type 50 is rewritten as an in-place skill with effect 50. magicIndex is preset
            // to 0, so attack does not take its no-receiver path even if sendEffects attaches
            // nothing.
            if (this.meleeAttackType == 50) {
                this.actionType = 1;
                this.effectId = this.meleeAttackType;
                this.skillId = -1;
                this.rangeEffect = 0;
                this.skillAttackType = 1;
                this.magicIndex = 0;
            }
        }
        // A count of zero, or a missing source or target, downgrades the action to kind 8. If the
        // source is missing, setState(1) later ends the action immediately.
        if ((paramCount = dataStream.readNextByte()) == 0 && this.actionType != 8) {
            Check.logMessage(true, "_parameters is null,error!");
            this.actionType = 8;
        } else if (this.sourceUnit == null || this.targetUnit == null) {
            Check.logMessage(true, "_source == null||_target == null");
            this.actionType = 8;
        }
        this.steps = new Instruction[paramCount];
        int i2 = -1;
        while (paramCount != 0) {
            if (++i2 >= paramCount) break;
            this.steps[i2] = new Instruction(dataStream);
        }
        this.buildLists();
        this.classifyEffect();
    }

    /**
     * Handles type-5 steps: a first of -1 or -2 calls unmarkEffect; any other value shows the tag
     * effect at the unit and spawns the effect facing by side.
     */
    public final void moveUnit(Instruction t) {
        if (t.type != 5) return;
        int steps = t.first;
        int degree = t.second;
        int tagHash = t.extra;
        Actor unit = t.source;
        if (steps != -1 && steps != -2) {
            Combat.showEffect(unit.posX, unit.posY, tagHash, 3);
            unit.spawnEffect(steps, degree, unit.teamSize < 2);
            return;
        }
        unit.unmarkEffect(steps, degree);
    }

    /**
     * Handles type-4 steps: the label rises 20 pixels per shift and receives shift times -4 as its
     * last argument. With shift 2 it is drawn 40 pixels above the unit and gets -8.
     */
    public final void showText(Instruction t, int shift) {
        if (t.type != 4) return;
        String msg = t.text;
        Actor unit = t.source;
        Combat.showLabel(unit.posX, unit.posY - shift * 20, msg, shift * -4);
    }

    /**
     * Plays one type-0 hit on the step's source (prey): an optional mount effect, an effect
     * specific to the action, the hit reaction with its update of data byte 2, and then a popup
     * placed according to mode. Mode 0 places by the slot field, mode 1 spaces by idx for
     * rangeEffect 0, 3 or 4, and mode 2 always spaces by idx; any other mode returns before the
     * popup.
     */
    public final void playAttackAnimation(Instruction t, int idx, Actor target, int mode) {
        Actor attacker;
        if (t.type != 0) return;
        int action = t.first;
        int arg = t.second;
        int categoryId = t.extra;
        Actor prey = t.source;
        // In mode 0, a hit on a unit other than the source gets a mount effect that uses
        // meleeAttackType as its animation, except for actions 4 and 7.
        if (mode == 0 && action != 4 && action != 7) {
            if (prey != this.sourceUnit && this.meleeAttackType > 0) {
                attacker = new Actor();
                attacker.flagBits |= 0x4000;
                attacker.setKind(4);
                attacker.stepAlong(this.meleeAttackType, 1, 16);
                if (this.sourceUnit.teamSize >= 2) {
                    attacker.reverseVelocity(false);
                } else {
                    attacker.reverseVelocity(true);
                }
                prey.setMount(attacker);
            }
        }
        // Actions 2 and 9 return inside this switch, so they never show a popup or write data byte
        // 2.
        switch (action) {
            case 1: {
                if (this.attackMode == 1) {
                    Combat.showOverlay(2, 0, 4, 8);
                }
                Combat.showEffect(prey.posX, prey.posY, 4, 0);
                break;
            }
            case 2: {
                prey.stepAlong(10, 0, 16);
                Combat.showEffect(prey.posX, prey.posY, 1, 4);
                return;
            }
            case 3: {
                Combat.showEffect(this.sourceUnit.posX, this.sourceUnit.posY, 2, 1);
                break;
            }
            case 4: {
                Combat.showEffect(prey.posX, prey.posY, 5, 3);
                break;
            }
            case 5: {
                Combat.showEffect(this.sourceUnit.posX, this.sourceUnit.posY, 3, 2);
                break;
            }
            case 9: {
                return;
            }
        }
        // A negative arg plays the reaction unless bit 64 is set, and writes categoryId to byte 2
        // only when that does not raise it; a zero or positive arg writes categoryId directly.
        // Example: with byte 2 at 5, categoryId 3 is written and trailHpTicks reset, while
        // categoryId 7 leaves 5 in place.
        if (arg < 0) {
            if ((prey.flagBits & 64) == 0) {
                prey.stepAlong(11, 0, 16);
                attacker = new Actor();
                attacker.flagBits |= 0x800;
                attacker.setKind(4);
                attacker.stepAlong(9, 1, 0);
                prey.setTarget(attacker);
                if (PacketBuffer.byteAt(prey.data, 2) >= categoryId) {
                    PacketBuffer.writeByteAt(prey.data, 2, categoryId);
                    prey.trailHpTicks = 0;
                }
            }
        } else {
            PacketBuffer.writeByteAt(prey.data, 2, categoryId);
        }
        // Popup count is 6 for action 4; otherwise 4 for a positive arg and 1 for zero or a
        // negative arg.
        int count = action == 4 ? 6 : (arg > 0 ? 4 : 1);
        int k;
        int flip;
        int gap;
        if (mode == 0) {
            // k falls by 20 per slot and rises by 25 for the protector. With slot 1 and an
            // ordinary unit, k is -20 and gap is -3.
            k = 0 - this.slot * 20;
            k += prey != this.protectedUnit ? 0 : 25;
            flip = prey.teamSize > 1 ? 1 : 0;
            gap = this.slot * -4 + 1;
        } else if (mode == 1) {
            int offset = 0;
            // Example in mode 1: idx 2 with rangeEffect 4 gives k -40 and gap -14; with
            // rangeEffect 1 it gives k 0 and gap -8.
            if (this.rangeEffect == 4 || this.rangeEffect == 3 || this.rangeEffect == 0) {
                offset = idx * 20;
            }
            k = 0 - offset;
            k += prey != this.protectedUnit ? 0 : 25;
            flip = prey.teamSize <= 1 ? 0 : 1;
            gap = -4;
            if (this.rangeEffect == 4) {
                gap = -7;
            }
            gap *= idx;
        } else if (mode == 2) {
            k = 0 - idx * 20;
            k += prey != this.protectedUnit ? 0 : 25;
            flip = prey.teamSize > 1 ? 1 : 0;
            gap = idx * -4;
        } else {
            return;
        }
        prey.addPopup(arg, 0, k, flip, count, gap);
    }

    /**
     * Used by retreat on every tick of a melee hit. It renders the source's animation into
     * statBonus, and on a frame where any entry is non-zero it applies each step of both lists
     * with mode-0 popups. Each such frame applies the lists again.
     */
    public void applyStatBonus(Actor target) {
        target.anim.render(1, this.statBonus);
        if (this.statBonus[0] == 0 && this.statBonus[1] == 0 && this.statBonus[2] == 0 && this.statBonus[3] == 0) {
            return;
        }
        int j = -1;
        int i = -1;
        block6:
        while (this.actionList != null) {
            Instruction t;
            if (++j >= this.actionList.size()) break;
            t = (Instruction) this.actionList.elementAt(j);
            // Step types outside 0 to 5 are ignored.
            switch (t.type) {
                case 0: {
                    this.playAttackAnimation(t, j, target, 0);
                    break;
                }
                case 1: {
                    this.playProjectile(t);
                    break;
                }
                case 2: {
                    this.applyStatus(t);
                    break;
                }
                case 4: {
                    // Labels share firstTextCounter with applyRecover and applyAllSteps, so they
                    // keep stacking across calls.
                    this.showText(t, this.firstTextCounter++);
                    break;
                }
                case 5: {
                    this.moveUnit(t);
                    continue block6;
                }
                case 3: {
                    this.applyTransfer(t);
                }
                default: {
                }
            }
        }
        block7:
        while (this.secondActionList != null) {
            Instruction t;
            if (++i >= this.secondActionList.size()) break;
            t = (Instruction) this.secondActionList.elementAt(i);
            switch (t.type) {
                case 0: {
                    this.playAttackAnimation(t, i, target, 0);
                    break;
                }
                case 1: {
                    this.playProjectile(t);
                    break;
                }
                case 2: {
                    this.applyStatus(t);
                    break;
                }
                case 4: {
                    this.showText(t, this.secondTextCounter++);
                    break;
                }
                case 5: {
                    this.moveUnit(t);
                    continue block7;
                }
                case 3: {
                    this.applyTransfer(t);
                }
                default: {
                }
            }
        }
    }

    /**
     * True once buildLists has taken a type-6 step from a unit other than the source.
     */
    public boolean hasProtector() {
        return this.protectStep != null || this.protectedUnit != null;
    }

    /**
     * Advances the protector's escort only when n equals the current phase, and returns whether
     * the caller may treat the escort as done. Without a protector, or when n does not match, it
     * returns true at once. Phase 0 runs the protector to slot 2 of the target's grid cell, phase
     * 1 moves on to 2 at its next matching call, and phase 2 runs the protector back to its own
     * slot 0, returning true on arrival with phase set to 3.
     */
    public boolean transitionPhase(int n) {
        boolean done = false;
        if (this.hasProtector() && n == this.phase) {
            switch (this.phase) {
                case 0: {
                    int[] ip = Combat.grid[this.targetUnit.extra][this.targetUnit.teamSize][2];
                    int targetX = Combat.offsetX + ip[0];
                    int targetY = Combat.offsetY + ip[1];
                    this.protectedUnit.moveTowards(targetX, targetY, runSpeed);
                    // Arrival means being within 3 pixels on each axis; the position is then
                    // snapped so that the exact comparison in isAtPosition holds.
                    if (Math.abs(this.protectedUnit.posX - targetX) < 3 && Math.abs(this.protectedUnit.posY - targetY) < 3) {
                        this.protectedUnit.setPosition(targetX, targetY);
                        Game.log("_protect run to _target");
                        this.phase = 1;
                        break;
                    }
                    break;
                }
                case 1: {
                    this.phase = 2;
                    break;
                }
                case 2: {
                    int[] ip = Combat.grid[this.protectedUnit.extra][this.protectedUnit.teamSize][0];
                    int targetX = Combat.offsetX + ip[0];
                    int targetY = Combat.offsetY + ip[1];
                    this.protectedUnit.moveTowards(targetX, targetY, runSpeed);
                    if (Math.abs(this.protectedUnit.posX - targetX) >= 3 ||
                            Math.abs(this.protectedUnit.posY - targetY) >= 3)
                        break;
                    this.protectedUnit.setPosition(targetX, targetY);
                    Actor pEntity = this.protectedUnit;
                    pEntity.reverseVelocity(pEntity.teamSize < 2);
                    Game.log("_protect runback to readyloaction");
                    this.phase = 3;
                    done = true;
                    break;
                }
            }
        } else {
            done = true;
        }
        return done;
    }

    /**
     * Moves a unit one step at baseSpeed toward slot 0 of its grid cell and returns true on
     * arrival. On arrival it snaps and faces the unit, then plays animation 5, or clears the
     * unit's state if bit 64 is set. Null units, and units whose lifeTimer is not 1, are not moved
     * and count as arrived.
     */
    public final boolean walkToPosition(Actor unit) {
        boolean done = true;
        if (unit != null) {
            if (unit.lifeTimer != 1) return true;
            unit.stepAlong(7, 0, 0);
            // While walking, the unit faces by bit 2 of its animation flags; on arrival it faces
            // by side instead.
            int n = (unit.anim.flags & 2) != 0 ? 0 : 1;
            unit.reverseVelocity(n != 0);
            int[] ip = Combat.grid[unit.extra][unit.teamSize][0];
            int targetX = Combat.offsetX + ip[0];
            int targetY = Combat.offsetY + ip[1];
            unit.moveTowards(targetX, targetY, Combat.baseSpeed);
            if (Math.abs(unit.posX - targetX) < 2 && Math.abs(unit.posY - targetY) < 2) {
                unit.setPosition(targetX, targetY);
                boolean isLeft = unit.teamSize < 2;
                unit.reverseVelocity(isLeft);
                if ((unit.flagBits & 64) == 0) {
                    unit.stepAlong(5, 0, 0);
                } else {
                    unit.clearState();
                }
            } else {
                done = false;
            }
        }
        return done;
    }

    /**
     * Stage machine for actions that walk: each call does one tick of work for the current
     * behavior and calls setBehavior to move on to the next.
     */
    public void runBehavior() {
        switch (this.behavior) {
            case 0: {
                this.transitionPhase(0);
                // Stage 0 waits for bit 8 of the source animation and, when there is a protector,
                // for the escort to reach phase 1. A melee source with both units at home walks in
                // first; every other case acts from where it stands.
                if ((this.sourceUnit.anim.flags & 8) == 0) break;
                if ((this.hasProtector() ? 1 : 0) != this.phase) break;
                if (this.meleeAttackType == 0) {
                    if (this.isAtPosition(this.targetUnit) && this.isAtPosition(this.sourceUnit)) {
                        Game.log("MeleeBehavior-----1");
                        this.setBehavior(1);
                    } else {
                        this.setBehavior(2);
                        Game.log("MeleeBehavior-----2");
                    }
                    break;
                }
                this.setBehavior(2);
                Game.log("RemoteBehavior-----2");
                break;
            }
            case 1: {
                Game.log("MeleeBehavior-----3");
                // Level-2 sources stop 75 pixels short on x of slot 1 of the target's cell.
                // Example: slot x 200 with offsetX 10 gives a targetX of 135.
                int stopShort = this.sourceUnit.level == 2 ? 75 : 0;
                int[] ip = Combat.grid[this.targetUnit.extra][this.targetUnit.teamSize][1];
                int targetX = Combat.offsetX + ip[0] - stopShort;
                int targetY = Combat.offsetY + ip[1];
                this.sourceUnit.moveTowards(targetX, targetY, this.moveSpeed);
                if (Math.abs(this.sourceUnit.posX - targetX) >= 3 || Math.abs(this.sourceUnit.posY - targetY) >= 3)
                    break;
                this.sourceUnit.setPosition(targetX, targetY);
                this.setBehavior(2);
                Game.log("MeleeBehavior-----4");
                break;
            }
            case 3: {
                Game.log("MeleeBehavior-----7");
                // The walk animation is restarted only when the animation's startIndex is not 7,
                // so calling this on every tick does not restart it.
                if (this.sourceUnit.anim.startIndex != 7) {
                    this.sourceUnit.stepAlong(7, 0, 0);
                    int n = (this.sourceUnit.anim.flags & 2) != 0 ? 0 : 1;
                    this.sourceUnit.reverseVelocity(n != 0);
                    Game.log("MeleeBehavior-----8");
                }
                this.transitionPhase(2);
                int[] ip = Combat.grid[this.sourceUnit.extra][this.sourceUnit.teamSize][0];
                int targetX = Combat.offsetX + ip[0];
                int targetY = Combat.offsetY + ip[1];
                this.sourceUnit.moveTowards(targetX, targetY, this.moveSpeed);
                if (Math.abs(this.sourceUnit.posX - targetX) >= 2 || Math.abs(this.sourceUnit.posY - targetY) >= 2)
                    break;
                this.sourceUnit.setPosition(targetX, targetY);
                Actor pEntity = this.sourceUnit;
                boolean bl = pEntity.teamSize >= 2;
                pEntity.reverseVelocity(!bl);
                // Stage 4 follows only once the escort is back in phase 3; without a protector the
                // phase stays 0, so stage 4 follows as soon as the source arrives.
                if ((this.hasProtector() ? 3 : 0) == this.phase) {
                    this.setBehavior(4);
                }
                Game.log("MeleeBehavior-----9");
                break;
            }
            case 4: {
                // Ends the action only after an exact arrival home and a finished escort.
                if (!this.isAtPosition(this.sourceUnit) || !this.transitionPhase(2)) break;
                this.setState(3);
                break;
            }
            case 2: {
                // Melee actions play their hits through retreat and let the protector move past
                // phase 1; skills go through attack.
                switch (this.actionType) {
                    case 0: {
                        Game.log("MeleeBehavior-----5");
                        this.retreat();
                        this.transitionPhase(1);
                        break;
                    }
                    case 1: {
                        Game.log("MeleeBehavior-----6");
                        this.attack();
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Stores the stage and starts its animation on the source; stages 0 to 3 do nothing for a
     * source of type 61. Stage 0 depends on actionType and plays a skill's wind-up extras, stage 2
     * picks the action animation, and stage 4 settles the source and protector and gives each one
     * step home.
     */
    public void setBehavior(int n) {
        this.behavior = n;
        switch (n) {
            case 0: {
                if (this.sourceUnit.type == 61) break;
                switch (this.actionType) {
                    case 0: {
                        this.sourceUnit.stepAlong(6, 0, 16);
                        // The guard mount is added only once: guardStage goes from 1 to 2 here,
                        // and nothing in this class sets it back.
                        if (this.guardStage != 1) break;
                        Actor guardMount = new Actor();
                        guardMount.flagBits |= 0x4000;
                        guardMount.setKind(4);
                        guardMount.stepAlong(41, 1, 16);
                        this.sourceUnit.setMount(guardMount);
                        this.guardStage = 2;
                        break;
                    }
                    case 1: {
                        switch (this.skillAttackType) {
                            case 0: {
                                this.sourceUnit.stepAlong(6, 0, 16);
                                Combat.showEffect(this.sourceUnit.posX, this.sourceUnit.posY, this.skillId, 4);
                                break;
                            }
                            case 1: {
                                this.sourceUnit.stepAlong(9, 0, 16);
                            }
                        }
                        // chargeStep is shown at wind-up as a popup on the source and written to
                        // its owner's data byte 2; buildLists kept it out of the lists, so no
                        // later pass plays it.
                        if (this.rangeEffect == 4 && this.chargeStep != null) {
                            Instruction step = this.chargeStep;
                            int flip = this.sourceUnit.teamSize > 1 ? 1 : 0;
                            this.sourceUnit.addPopup(step.second, 0, 0, flip, 1, 1);
                            PacketBuffer.writeByteAt(step.source.data, 2, step.extra);
                        }
                        // followUpStep also plays at wind-up, having been kept out of the lists by
                        // buildLists.
                        if (this.followUpStep == null) break;
                        this.playProjectile(this.followUpStep);
                        break;
                    }
                    case 3: {
                        this.sourceUnit.stepAlong(6, 0, 0);
                        Combat.showLabel(this.sourceUnit.posX - 10, this.sourceUnit.posY, "防御", 0);
                        break;
                    }
                    case 4: {
                        this.sourceUnit.stepAlong(14, 0, 0);
                        break;
                    }
                    case 7: {
                        this.sourceUnit.stepAlong(9, 0, 0);
                        break;
                    }
                    case 8: {
                        this.sourceUnit.stepAlong(5, 0, 0);
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (this.sourceUnit.type == 61) break;
                this.sourceUnit.stepAlong(7, 0, 0);
                break;
            }
            case 2: {
                if (this.sourceUnit.type == 61) break;
                switch (this.actionType) {
                    case 0: {
                        this.sourceUnit.stepAlong(8, 0, 16);
                        break;
                    }
                    case 1: {
                        // Skill sources play animation 9, unless savedType is 0 or 3 or level is
                        // 2, in which case they play 8 like melee.
                        if (this.sourceUnit.savedType != 3 && this.sourceUnit.savedType != 0 && this.sourceUnit.level != 2) {
                            this.sourceUnit.stepAlong(9, 0, 16);
                        } else {
                            this.sourceUnit.stepAlong(8, 0, 16);
                        }
                    }
                }
                if (this.attackMode != 2) break;
                Combat.showOverlay(0, 3, 4, 8);
                break;
            }
            case 3: {
                if (this.sourceUnit.type == 61) break;
                this.sourceUnit.stepAlong(5, 0, 0);
                break;
            }
            case 4: {
                // Stage 4 sets the source's resting animation, or clears state for units marked
                // with bit 64, and gives the source and the protector one step home if they are
                // not there yet.
                if ((this.sourceUnit.flagBits & 64) == 0) {
                    this.sourceUnit.stepAlong(5, 0, 0);
                } else {
                    this.sourceUnit.clearState();
                }
                if (!this.isAtPosition(this.sourceUnit)) {
                    this.walkToPosition(this.sourceUnit);
                }
                if ((!this.hasProtector() ? 0 : 1) == 0) break;
                if ((this.protectedUnit.flagBits & 64) != 0) {
                    this.protectedUnit.clearState();
                }
                if (this.isAtPosition(this.protectedUnit)) break;
                this.walkToPosition(this.protectedUnit);
                break;
            }
        }
    }

    /**
     * Handles type-2 steps; most kinds only show an effect at the unit. Kind 17 records the
     * target's grid entity as guardUnit with lifeTimer 3, kind 12 passes the unit's special and
     * ranged steps to setAttackers, kind 8 sets lifeTimer 2 on the unit's grid entity, and kind 1
     * marks the unit with bit 64, clearing its state at once only if it is already home.
     */
    public final void applyStatus(Instruction t) {
        if (t.type != 2) return;
        int kind = t.first;
        Actor unit = t.source;
        switch (kind) {
            case 17: {
                this.guardUnit = Combat.entityGrid[this.targetUnit.extra][this.targetUnit.teamSize];
                this.guardUnit.lifeTimer = 3;
                break;
            }
            case 14: {
                Combat.showEffect(unit.posX, unit.posY, 18, 0);
                break;
            }
            case 15: {
                Combat.showEffect(unit.posX, unit.posY, 19, 2);
                break;
            }
            case 16: {
                Combat.showEffect(unit.posX, unit.posY, 20, 2);
                break;
            }
            case 12: {
                unit.setAttackers(this.findStepFor(this.specialList, unit), this.findStepFor(this.rangedList, unit));
                break;
            }
            case 9: {
                Combat.showEffect(unit.posX, unit.posY, 22, 4);
                break;
            }
            case 8: {
                Combat.showEffect(unit.posX, unit.posY, 21, 4);
                // A lifeTimer other than 1 makes walkToPosition and isSameSide leave that actor
                // alone.
                Combat.entityGrid[unit.extra][unit.teamSize].lifeTimer = 2;
                break;
            }
            case 1: {
                if (this.isAtPosition(unit)) {
                    // Bit 64 makes walkToPosition and setBehavior(4) clear state instead of
                    // playing animation 5, and makes playAttackAnimation skip the hit reaction.
                    unit.flagBits |= 64;
                    unit.clearState();
                    break;
                }
                unit.flagBits |= 64;
            }
        }
    }

    /**
     * Only refreshes statBonus from the target's animation; attack then checks it for a non-zero
     * frame.
     */
    public void applyStats(Actor target) {
        target.anim.render(1, this.statBonus);
    }

    /**
     * True only when the source has an effect whose type is 35.
     */
    public boolean isLinkedEffectActive() {
        if (this.sourceUnit != null && this.sourceUnit.effect != null && this.sourceUnit.effect.type == 35) {
            return true;
        }
        return false;
    }

    /**
     * Exact match against slot 0 of the unit's grid cell plus the Combat offsets; the walking code
     * snaps positions on arrival so that this can become true.
     */
    public boolean isAtPosition(Actor unit) {
        int[] arr = Combat.grid[unit.extra][unit.teamSize][0];
        int targetX = Combat.offsetX + arr[0];
        int targetY = Combat.offsetY + arr[1];
        if (unit.posX == targetX && unit.posY == targetY) {
            return true;
        }
        return false;
    }

    /**
     * For rangeEffect 4, builds a weapon actor on each call but attaches it to the source only on
     * the frame where the source animation is at point 0 of segment 8; attack calls this on every
     * tick.
     */
    public final void castSpecial() {
        if (this.rangeEffect != 4) return;
        Actor weapon = new Actor();
        weapon.flagBits |= 0x8000;
        weapon.setKind(4);
        weapon.stepAlong(16, 0, 16);
        Actor pEntity = this.sourceUnit;
        if (pEntity.anim.pointIndex == 0 && pEntity.anim.segment == 8) {
            pEntity.setWeapon(weapon);
        }
    }

    /**
     * Handles type-3 steps: a non-negative id and order add a buff and show an effect; id -2 only
     * shows the effect; otherwise an order of -1 or -2 removes the buff. Example: id 4 with order
     * -1 calls removeBuff(-1, 4) and shows no effect.
     */
    public final void applyTransfer(Instruction t) {
        if (t.type != 3) return;
        Actor unit = t.source;
        int id = t.first;
        int order = t.second;
        int category = t.extra;
        if (order > -1 && id > -1) {
            Combat.showEffect(unit.posX, unit.posY, category, 3);
            unit.addBuff(order, id);
        } else if (id == -2) {
            Combat.showEffect(unit.posX, unit.posY, category, 3);
        } else if (order == -1 || order == -2) {
            unit.removeBuff(order, id);
        }
    }

    /**
     * On a frame where statBonus has a non-zero entry, fires the attackMode 3 overlay and then
     * applies the queued steps with mode-1 popups. Under rangeEffect 3, each type-0 hit and type-4
     * label in actionList is removed once played, and until the target animation is near its end
     * only index 0 is handled per call, so the hits are spread over successive frames.
     */
    public void applyRecover(Actor target) {
        int i;
        if (this.statBonus[0] == 0 && this.statBonus[1] == 0 && this.statBonus[2] == 0 && this.statBonus[3] == 0) {
            return;
        }
        if (this.attackMode == 3) {
            Combat.showOverlay(1, 2, 4, 8);
        }
        i = -1;
        block7:
        while (this.actionList != null) {
            Instruction t2;
            if (++i >= this.actionList.size()) break;
            t2 = (Instruction) this.actionList.elementAt(i);
            if (!target.anim.isNearEnd() && i > 0 && this.rangeEffect == 3) {
                return;
            }
            switch (t2.type) {
                case 0: {
                    // The popup index is rangedCounter plus slotOffset, and both grow. Under
                    // rangeEffect 3, starting from zero, the first hit uses 0 and the next uses 2.
                    this.playAttackAnimation(t2, this.rangedCounter++ + this.slotOffset, target, 1);
                    if (this.rangeEffect != 3) break;
                    this.actionList.removeElementAt(i);
                    ++this.slotOffset;
                    break;
                }
                case 1: {
                    this.playProjectile(t2);
                    break;
                }
                case 2: {
                    this.applyStatus(t2);
                    break;
                }
                case 4: {
                    this.showText(t2, this.firstTextCounter++);
                    if (this.rangeEffect != 3) break;
                    this.actionList.removeElementAt(i);
                    break;
                }
                case 5: {
                    this.moveUnit(t2);
                    continue block7;
                }
                case 3: {
                    this.applyTransfer(t2);
                }
                default: {
                }
            }
        }
        i = -1;
        block8:
        while (this.secondActionList != null) {
            Instruction t;
            if (++i >= this.secondActionList.size()) break;
            t = (Instruction) this.secondActionList.elementAt(i);
            switch (t.type) {
                case 0: {
                    // Under rangeEffect 3, hits in secondActionList are removed too, but the
                    // near-end check above applies only to actionList.
                    this.playAttackAnimation(t, this.secondCounter++, target, 1);
                    if (this.rangeEffect != 3) break;
                    this.secondActionList.removeElementAt(i);
                    break;
                }
                case 1: {
                    this.playProjectile(t);
                    break;
                }
                case 2: {
                    this.applyStatus(t);
                    break;
                }
                case 4: {
                    this.showText(t, this.secondTextCounter++);
                    break;
                }
                case 5: {
                    this.moveUnit(t);
                    continue block8;
                }
                case 3: {
                    this.applyTransfer(t);
                }
                default: {
                }
            }
        }
    }

    /**
     * False for null units and for units whose lifeTimer is not 1. Otherwise it compares sides,
     * counting teamSize above 1 as one side and 1 or less as the other.
     */
    public boolean isSameSide(Actor unit) {
        boolean same = false;
        if (unit != null) {
            if (unit.lifeTimer != 1) return same;
            Actor p = this.sourceUnit;
            int[] pxy1 = Combat.grid[unit.extra][unit.teamSize][0];
            int[] pxy2 = Combat.grid[p.extra][p.teamSize][0];
            int xx1 = pxy1[0] + Combat.baseSpeed;
            int xx2 = pxy2[0] + Combat.baseSpeed;
            int unitSide = unit.teamSize > 1 ? 1 : 0;
            int sourceSide = this.sourceUnit.teamSize > 1 ? 1 : 0;
            same = unitSide == sourceSide;
        }
        return same;
    }

    /**
     * While attackMode is still 0, sets 3 for an effectId found in meleeEffectIds, or else 4 for
     * one found in specialEffectIds, so a mode already set by buildLists wins. An effectId of -1
     * matches neither list.
     */
    public final void classifyEffect() {
        int i = -1;
        while (true) {
            if (++i >= this.meleeEffectIds.length) break;
            if (this.effectId != this.meleeEffectIds[i] || this.attackMode != 0) continue;
            this.attackMode = 3;
        }
        i = -1;
        while (true) {
            if (++i >= this.specialEffectIds.length) return;
            if (this.effectId != this.specialEffectIds[i] || this.attackMode != 0) continue;
            this.attackMode = 4;
        }
    }

    /**
     * Handles type-1 steps, skipped under rangeEffect 3 once counterUnit's animation position is 1
     * or more. Effect 31 with a non-negative order only writes extra into data byte 3; otherwise a
     * popup of category 2 (order 0 or more) or 3 (negative order) is shown first. trailMpTicks is
     * reset in both cases.
     */
    public final void playProjectile(Instruction t) {
        int category;
        int n;
        if (t.type != 1) return;
        if (this.rangeEffect == 3 && this.counterUnit != null &&
                this.counterUnit.anim.getPosition() >= 1) {
            return;
        }
        int id = t.first;
        int order = t.second;
        int mount = t.extra;
        Actor target = t.source;
        if (this.effectId == 31 && order >= 0) {
            PacketBuffer.writeByteAt(target.data, 3, mount);
        } else {
            n = target.teamSize > 1 ? 1 : 0;
            category = 3;
            if (order >= 0) {
                category = 2;
            }
            target.addPopup(order, 0, 0, n, category, 1);
            PacketBuffer.writeByteAt(target.data, 3, mount);
        }
        target.trailMpTicks = 0;
    }

    /**
     * Skill driver, called on each tick from behavior 2 or from updateIdle. If key type 13 is not
     * pending it gives up: it enters state 2 and sets idleTicks to 4, so the stall timer ends the
     * action at the next ten-tick boundary. Otherwise it sends effects, on the first statBonus
     * frame (skill type 0) or when the source animation sets bit 8, and takes counterUnit from the
     * first step that received one. It then replays steps on counterUnit's frames, and once
     * counterUnit finishes it picks stage 4 or 3 and enters state 2.
     */
    public void attack() {
        if (GameView.peekKeyType() != 13) {
            this.setState(2);
            this.idleTicks = 4;
            return;
        }
        this.transitionPhase(1);
        this.castSpecial();
        this.applyStats(this.sourceUnit);
        if (this.statBonus[0] != 0 || this.statBonus[1] != 0 || this.statBonus[2] != 0 || this.statBonus[3] != 0) {
            if (this.skillAttackType == 0) {
                this.sendEffects(this.effectId, this.playEffect, this.rangeEffect);
                // No step received an effect, so there is nothing to wait on, and the source heads
                // home directly.
                if (this.magicIndex == -1) {
                    if (!this.isAtPosition(this.sourceUnit) || !this.transitionPhase(2)) {
                        this.setBehavior(3);
                    } else {
                        this.setBehavior(4);
                    }
                    this.setState(2);
                    Check.logMessage(true, "_magicIndex = -1 !");
                    return;
                }
                this.counterUnit = this.findLast(this.steps[this.magicIndex].source);
            }
            if (this.skillAttackType == 0) {
                this.applyRecover(this.sourceUnit);
            }
        }
        // phaseFlag 0 lets this sending block run only once; it becomes 1 after counterUnit has
        // been found.
        if ((this.sourceUnit.anim.flags & 8) != 0 && this.phaseFlag == 0) {
            if (this.skillAttackType == 1) {
                Combat.showEffect(this.sourceUnit.posX, this.sourceUnit.posY, this.skillId, 4);
            }
            this.sendEffects(this.effectId, this.playEffect, this.rangeEffect);
            if (this.magicIndex == -1) {
                if (!this.isAtPosition(this.sourceUnit) || !this.transitionPhase(2)) {
                    this.setBehavior(3);
                } else {
                    this.setBehavior(4);
                }
                this.setState(2);
                Check.logMessage(true, "_magicIndex = -1 !");
                return;
            }
            this.counterUnit = this.findLast(this.steps[this.magicIndex].source);
            this.phaseFlag = 1;
        }
        // In-place skills replay their steps from counterUnit's animation frames instead of the
        // source's.
        if (this.skillAttackType == 1 && this.counterUnit != null && this.phaseFlag == 1) {
            this.applyStats(this.counterUnit);
            this.applyRecover(this.counterUnit);
        }
        // Completion needs both bit 8 and isFinished on counterUnit.
        if (this.counterUnit == null) return;
        if ((this.counterUnit.anim.flags & 8) == 0) return;
        if (!this.counterUnit.anim.isFinished()) return;
        this.phaseFlag = 2;
        if (this.attackMode == 4) {
            Combat.showOverlay(1, 3, 4, 8);
        }
        // transitionPhase(2) is evaluated first, so the protector takes its step back even when
        // the source is not home.
        if (this.transitionPhase(2) && this.isAtPosition(this.sourceUnit)) {
            this.setBehavior(4);
        } else {
            this.setBehavior(3);
        }
        this.setState(2);
    }

    /**
     * Melee stage 2: applies hits on frames where statBonus is non-zero. Once bit 8 of the source
     * animation is set, it walks back (stage 3) or settles (stage 4) and enters state 2.
     */
    public void retreat() {
        this.applyStatBonus(this.sourceUnit);
        Actor pEntity = this.sourceUnit;
        if ((pEntity.anim.flags & 8) != 0) {
            this.setBehavior(this.isAtPosition(pEntity) ? 4 : 3);
            this.setState(2);
        }
    }

    /**
     * Sorts steps. Type-0 and type-1 steps with first 8 go to specialList or rangedList. Steps
     * from other units go to actionList, except a type-6 step, whose source becomes the protector.
     * The source's own steps go to secondActionList unless they become chargeStep or followUpStep.
     * Foreign steps also set attackMode 1 and guardStage 1 for type 0 with first 1, or attackMode
     * 2 for any step with first 3, while guardStage is 0.
     */
    public final void buildLists() {
        if (this.sourceUnit == null || this.targetUnit == null) {
            return;
        }
        this.actionList = new ObjectVector(0);
        this.secondActionList = new ObjectVector(0);
        int i = -1;
        while (this.steps != null && ++i < this.steps.length) {
            if (this.steps[i].type == 0 && this.steps[i].first == 8) {
                // specialList and rangedList are created on first use and are not cleared here.
                if (this.specialList == null) {
                    this.specialList = new ObjectVector(0);
                }
                this.specialList.addElement(this.steps[i]);
                continue;
            }
            if (this.steps[i].type == 1 && this.steps[i].first == 8) {
                if (this.rangedList == null) {
                    this.rangedList = new ObjectVector(0);
                }
                this.rangedList.addElement(this.steps[i]);
                continue;
            }
            if (this.steps[i].source.uid != this.sourceUnit.uid) {
                // Under rangeEffect 1, each foreign unit reached after actionList already holds a
                // step is set to hold its children, with remaining set to three times the step
                // index; for example, index 2 gives 6.
                if (this.actionList.size() > 0 && this.rangeEffect == 1 &&
                        !this.steps[i].source.holdChildren) {
                    this.steps[i].source.holdChildren = true;
                    Actor pEntity = this.steps[i].source;
                    int n = i * 3;
                    pEntity.remaining = n;
                }
                if (this.steps[i].type == 6) {
                    this.protectStep = this.steps[i];
                    this.protectedUnit = this.steps[i].source;
                } else {
                    this.actionList.addElement(this.steps[i]);
                }
                if (this.steps[i].type == 0 && this.steps[i].first == 1 && this.guardStage == 0) {
                    this.guardStage = 1;
                    this.attackMode = 1;
                } else if (this.steps[i].first == 3 && this.guardStage == 0) {
                    this.attackMode = 2;
                }
            } else {
                if (this.rangeEffect == 4 && this.steps[i].type == 0 &&
                        this.steps[i].first == 6) {
                    this.chargeStep = this.steps[i];
                    continue;
                }
                if (this.actionType == 1 && this.steps[i].type == 1 &&
                        this.steps[i].second < 0) {
                    this.followUpStep = this.steps[i];
                    continue;
                }
                this.secondActionList.addElement(this.steps[i]);
            }
        }
    }

    /**
     * Applies every queued step at once, actionList with mode-2 popups and secondActionList with
     * mode-1 popups. update uses it when an action ends on an animation bit or on the stall
     * timeout rather than on statBonus frames.
     */
    public final void applyAllSteps() {
        int i = -1;
        while (true) {
            if (this.actionList == null || ++i >= this.actionList.size()) break;
            Instruction t = (Instruction) this.actionList.elementAt(i);
            switch (t.type) {
                case 0: {
                    this.playAttackAnimation(t, i, this.sourceUnit, 2);
                    break;
                }
                case 1: {
                    this.playProjectile(t);
                    break;
                }
                case 2: {
                    this.applyStatus(t);
                    break;
                }
                case 4: {
                    this.showText(t, this.firstTextCounter++);
                    break;
                }
                case 5: {
                    this.moveUnit(t);
                    break;
                }
                case 3: {
                    this.applyTransfer(t);
                }
            }
        }
        i = -1;
        while (true) {
            if (this.secondActionList == null || ++i >= this.secondActionList.size()) return;
            Instruction t = (Instruction) this.secondActionList.elementAt(i);
            switch (t.type) {
                case 0: {
                    this.playAttackAnimation(t, i, this.sourceUnit, 1);
                    break;
                }
                case 1: {
                    this.playProjectile(t);
                    break;
                }
                case 2: {
                    this.applyStatus(t);
                    break;
                }
                case 4: {
                    this.showText(t, this.secondTextCounter++);
                    break;
                }
                case 5: {
                    this.moveUnit(t);
                    break;
                }
                case 3: {
                    this.applyTransfer(t);
                }
            }
        }
    }

}
