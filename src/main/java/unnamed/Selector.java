/*
 * Node in a chain of BattleAi action groups that load builds from a packet and evaluate steps each
 * tick. Items run one at a time through cursor. next links further selectors that setState(1)
 * starts along with this one, and evaluate ANDs their states into its result.
 */
package unnamed;

public final class Selector {
    public int state;
    public Selector next;
    public int cursor;
    public BattleAi[] items;

    public int evaluate() {
        if (state != 0) switch (state) {
            default:
                break;

            case 1: // '\001'
                // With cursor at 0, a 3 from the first item moves this selector to state 2. A 3
                // from a later item starts the next item, and the cursor wraps to 0 after the
                // last.
                if (cursor == 0) {
                    if (items[cursor].update() == 3) {
                        setState(2);
                    }
                    break;
                }
                if (items[cursor].update() == 3) {
                    cursor++;
                    if (cursor >= items.length) {
                        cursor = 0;
                        break;
                    }
                    items[cursor].setState(1);
                }
                break;
        }
        // Bitwise AND with every later selector's result: for example, states 2 and 3 give 2.
        int i = state;
        if (next != null) {
            i &= next.evaluate();
        }
        return i;
    }

    public void advance() {
        cursor++;
        // At the end the cursor is stepped back, so it stays on the last item and nothing is
        // restarted.
        if (cursor >= items.length) {
            cursor--;
            return;
        } else {
            items[cursor].setState(1);
            return;
        }
    }

    public void setState(int i) {
        state = i;
        // Only state 1 starts the current item and spreads along next; other states change this
        // node alone.
        if (state == 1) {
            items[cursor].setState(1);
            if (next != null) {
                next.setState(1);
                return;
            }
        }
    }

    /**
     * Takes the last entry of vector as the previous selector. A single type-0 action of the same side
     * is appended to that chain's tail and not pushed. Other chained cases push this one. Type 6
     * and unknown types return without pushing, and so does an empty count.
     */
    public void load(PacketBuffer buffer, ObjectVector vector) {
        Selector previous = null;
        previous = vector.size() != 0 ? (Selector) vector.lastElement() : previous;
        byte count = buffer.readNextByte();
        items = new BattleAi[count];

        int in = -1;
        while (++in < count) {
            items[in] = new BattleAi(this);
            items[in].load(buffer);
        }
        cursor = 0;
        if(items.length < 1)
            return;
        switch (items[0].actionType) {
            case 6: // '\006'
            default:
                return;

            case 0: // '\0'
                // chain onto the previous single action of the same side
                if (previous != null && !previous.items[0].hasProtector() && !previous.items[cursor].isLinkedEffectActive() && previous.items[cursor].isSameSide(items[cursor].sourceUnit) && (previous.items[cursor].actionType == 0) && (previous.items.length <= 1)&& (items.length <= 1)) {
                    // Walks to the tail so the new selector joins the end of an existing chain;
                    // the incremented linkCounter becomes its first item's slot.
                    for (; previous.next != null; previous = previous.next)
                        ;
                    previous.next = this;
                    Combat.linkCounter++;
                    previous.next.items[0].slot = Combat.linkCounter;
                    return;
                }
                break;

            case 1: // '\001'
            case 5: // '\005'
            case 4: // '\004'
            case 3: // '\003'
            case 2: // '\002'
            case 7: // '\007'
            case 8: // '\b'
                break;
        }
        // Types 1 to 5, 7 and 8, and a type 0 that cannot chain, are added as a new entry.
        vector.addElement(this);
    }
}
