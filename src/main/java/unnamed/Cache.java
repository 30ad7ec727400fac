package unnamed;

/**
 * Skill and item use from the action bar: sends the use to the server and keeps the skill that is
 * still pending, so that walking away cancels it once (Player.sendCancel, packet 58).
 */
public final class Cache {

    /** 0 shows the skill and item pages (Player.wideTiles), 1 the base row (Player.baseTiles). */
    public static int mode;
    /** A skill use was sent and has not ended or been cancelled. */
    public static boolean pendingSkill;
    /** Above 0 while the cancel of the pending skill is still owed; -1 once it went out. */
    public static int skillIndex = -1;
    /** Frame count when the pending skill was used; 0 once it is cancelled. */
    public static int skillTimer;
    /** The slot key of the pending skill, as packet 58 carries it. */
    public static byte skillId;

    /** Uses the skill bound to slotKey on the marked battle target, or on none outside battle. */
    public static void useSkill(int slotKey) {
        send(CommandReader.USE_SKILL, slotKey);
        pendingSkill = true;
        skillIndex = slotKey + 1;
        skillId = (byte) slotKey;
        skillTimer = GameView.frameCount;
    }

    /** Uses the item bound to slotKey on the marked battle target, or on none outside battle. */
    public static void useItem(int slotKey) {
        send(CommandReader.USE_ITEM, slotKey);
    }

    /** In battle the use is the player's choice for the round, and the choosing ends. */
    public static void send(int id, int slotKey) {
        Actor target = Combat.state == 1 ? Player.extraEntity : null;
        PacketBuffer out = Game.connection.getWritePacket();
        out.writeByte(id);
        out.writeInt(slotKey);
        out.writeLong(target != null ? target.uid : 0);
        Game.connection.advanceWrite();
        if (Combat.state == 1) {
            Combat.phase = 2;
        }
    }

    /** A short notice over the scene. */
    public static void showMessage(String message) {
        MessageOverlay.pushMessage(message, 7);
    }

    /** Ends the pending skill without a cancel (the server has answered, or the map changed). */
    public static void flush() {
        pendingSkill = false;
        skillIndex = -1;
        skillTimer = 0;
    }

    /** Back to the skill pages, first page, no skill, no cooldown. */
    public static void reset() {
        mode = 0;
        skillId = 0;
        ActionSlot.pageIndex = 0;
        ActionSlot.resetCooldowns();
    }
}
