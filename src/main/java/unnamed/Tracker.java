package unnamed;

/**
 * Reports the player's contact with an actor (a portal, a monster group, a trigger area) to the
 * game server, which answers with what the contact starts.
 */
public final class Tracker {

    /** Sends the contact with the actor of this uid. */
    public static void track(long uid) {
        PacketBuffer out = Game.connection.getWritePacket();
        out.writeByte(CommandReader.CONTACT);
        out.writeLong(uid);
        Game.connection.advanceWrite();
    }
}
