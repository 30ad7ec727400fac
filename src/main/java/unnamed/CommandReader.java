package unnamed;

import xc.yi.XiyouActivity;

/**
 * The game server's message ids and the dispatcher of its messages. Every payload starts with its
 * u8 id; the layout after the id is on each constant. Big-endian, str = s32 byte count + UTF-8.
 * An actor record is the one Actor.readFrom reads; a flag-4 record's name holds three
 * backquotes ("`line0`line1`name"), since readFrom splits it into labels.
 */
public final class CommandReader {

    // Client to server.

    /** [str user][str password][s16 versionCode][str unionId][s8 sdk][str device tag] */
    public static final int LOGIN = 30;
    /** [str command], e.g. "g:shop", "vm:bags", "pk:1". */
    public static final int COMMAND = 31;
    /** [s64 uid]: talk to the NPC. */
    public static final int TALK = 32;
    /** [s16 x][s16 y]: the player's position (written by Player.sendPosition). */
    public static final int POSITION = 33;
    /** [s64 uid]: the player touched this actor (Tracker.track). */
    public static final int CONTACT = 34;
    /**
     * [s32 slot key][s64 target uid, 0 = none]: use the skill of an action bar slot; in battle the
     * player's choice for the round, slot key 0 being a plain attack.
     */
    public static final int USE_SKILL = 36;
    /** [s32 slot key][s64 target uid, 0 = none]: use the item of an action bar slot. */
    public static final int USE_ITEM = 37;

    // Server to client.

    /** [s64 uid][s8 job 0..3][actor record, flag 4, sprite = job]: the player enters the world. */
    public static final int ENTER_WORLD = 1;
    /** [s16 map id][s16 x][s16 y][level, its commands are NPC records]: a new map. */
    public static final int LEVEL = 2;
    /** [s64 uid][u8 kind 0..4 (Actor.applyMode)][actor record]: an actor appears. */
    public static final int ADD_ACTOR = 3;
    /** [s64 uid][s16 x][s16 y]: an actor walks to x, y (the player is placed there). */
    public static final int MOVE_ACTOR = 4;
    /** [s64 uid]: an actor leaves the map. */
    public static final int REMOVE_ACTOR = 5;
    /** ActionSlot.readSlots: [s8 unused][s8 n] n x [s8 kind][s8 key][u8 icon][s32 value]. */
    public static final int ACTION_BAR = 6;
    /** WorldMap.load: [s8 n] n x [s8 id][str name][s16 x][s16 y], [s8 m] m x [s8 id]. */
    public static final int WORLD_MAP = 7;
    /** [str markup]: a form page. */
    public static final int FORM = 8;
    /** [s8 type][str text]: type 0 is a message box, 1/5/6/7 go to MessageOverlay.pushMessage. */
    public static final int MESSAGE = 9;
    /**
     * [s8 n] n x [s64 uid][u8 kind 0..4][s8 row 0..4][s8 line 0..3][s8 hp bar][s8 mp bar][actor
     * record]: a battle begins. Lines 0, 1 are the left side (back, front), 2, 3 the right side
     * (front, back); hp and mp bars run 0..23.
     */
    public static final int BATTLE_START = 10;
    /** [s8 n] n x Selector.load record: one battle round. */
    public static final int BATTLE_ROUND = 11;
    /** [s8 player level]: the battle ends once the rounds already sent are played. */
    public static final int BATTLE_END = 12;
    /**
     * [s8 op][s64 uid], then op 0 add: [s8 job icon][s8 level][s8 hp bar][s8 mp bar][s8 state];
     * op 1 update: [s8 hp bar][s8 mp bar][s8 level][s8 state]; op 2 remove; op 3 leader:
     * [s8 following 0/1] (uid = the leader).
     */
    public static final int TEAM = 13;
    /** [s8 0 start / 1 stop][str text]: SdkCallback.runCommand or pay (pay string). */
    public static final int SDK = 14;
    /** [s8 code]: the server drops the player with GameSession.kickToMainmenu's message. */
    public static final int KICK = 15;
    /** [s8 panel 1 memo / 2 task list / 4 bag]: news there; its bar button blinks till it opens. */
    public static final int NEWS = 16;
    /** [s32 slot key][s8 kind 0 skill / 1 item][s8 rounds]: the slot's cooldown after its use. */
    public static final int COOLDOWN = 17;
    /** [s64 uid][actor record, flag 16]: an NPC; also each command of a level. */
    public static final int NPC = 35;

    /** Reads one received message: its id, then the rest by read. */
    public static void handle(PacketBuffer buf) {
        read(buf.readUnsignedByte(), buf);
    }

    /** Applies the server message id whose fields follow in buf. */
    public static void read(int id, PacketBuffer buf) {
        switch (id) {
            case ENTER_WORLD: {
                long uid = buf.readLong();
                Game.player = new Player(buf.readNextByte());
                Game.player.uid = uid;
                Game.player.readFrom(buf, 4);
                GameCore.session.roleName = Game.player.name;
                ActionSlot.initKeys();
                Cache.reset();
                break;
            }
            case LEVEL: {
                Game.mapId = buf.readShort();
                int x = buf.readShort();
                int y = buf.readShort();
                Cache.flush();
                Game.sceneStack.clear();
                TileScroller.clearSprites();
                HudOverlay.clearSprites();
                Game.player.resetPosition(x, y);
                Player.lastX = x;
                Player.lastY = y;
                Game.sceneStack.insert(Game.player.uid, Game.player);
                TileScroller.loadLevel(buf.buffer, buf.position, true);
                TileScroller.loadTilesets();
                if (!GameView.containsKey((byte) 8)) {
                    // The first map leaves the title and its forms behind.
                    Timer.reset();
                    while (GameView.popKey() != -1) {
                    }
                    GameView.pushKey((byte) 8, 0);
                } else if (GameView.peekKeyType() == 7) {
                    // A portal's contact transition ends on the new map.
                    GameView.popKey();
                }
                break;
            }
            case NPC: {
                Actor actor = Actor.acquire();
                actor.uid = buf.readLong();
                actor.readFrom(buf, 16);
                Game.sceneStack.insert(actor.uid, actor);
                // NPCs are marked on the minimap: contact actors blink.
                Piece mark = new Piece();
                mark.setTimestamp(actor.uid);
                mark.setCell(actor.posX, actor.posY);
                mark.setFrame((actor.flagBits & 128) != 0 ? 0xff0000 : 0xffff00);
                mark.setState((actor.flagBits & 128) != 0 ? 1 : 2);
                HudOverlay.addSprite(mark);
                break;
            }
            case ADD_ACTOR: {
                Actor actor = Actor.acquire();
                actor.uid = buf.readLong();
                actor.kind = buf.readNextByte();
                actor.applyMode();
                actor.readFrom(buf, 0);
                Game.sceneStack.insert(actor.uid, actor);
                break;
            }
            case MOVE_ACTOR: {
                long uid = buf.readLong();
                int x = buf.readShort();
                int y = buf.readShort();
                Actor actor = Game.sceneStack.find(uid);
                if (actor == Game.player) {
                    actor.resetPosition(x, y);
                } else if (actor != null) {
                    actor.moveTo(x, y);
                }
                Piece mark = HudOverlay.findSprite(uid);
                if (mark != null) {
                    mark.setCell(x, y);
                }
                break;
            }
            case REMOVE_ACTOR: {
                long uid = buf.readLong();
                if (Player.focusEntity != null && Player.focusEntity.uid == uid) {
                    Player.focusEntity = Game.player;
                }
                Game.sceneStack.remove(uid);
                HudOverlay.removeSprite(uid);
                break;
            }
            case ACTION_BAR:
                ActionSlot.readSlots(buf);
                break;
            case WORLD_MAP:
                // The <map> element of the worldmap template draws this one.
                ButtonItem.worldMap = new WorldMap();
                ButtonItem.worldMap.load(buf);
                break;
            case FORM:
                Game.ui.setContent(buf.readString());
                break;
            case MESSAGE: {
                int type = buf.readNextByte();
                String text = buf.readString();
                if (type == 0) {
                    Game.showMessage(text);
                } else {
                    MessageOverlay.pushMessage(text, type);
                }
                break;
            }
            case BATTLE_START: {
                Combat.begin();
                for (int n = buf.readNextByte(); n > 0; n--) {
                    Actor actor = new Actor();
                    actor.uid = buf.readLong();
                    actor.kind = buf.readNextByte();
                    actor.applyMode();
                    int row = buf.readNextByte();
                    int line = buf.readNextByte();
                    int hp = buf.readNextByte();
                    int mp = buf.readNextByte();
                    actor.readFrom(buf, 0);
                    Combat.place(actor, row, line, hp, mp);
                }
                Cache.flush();
                GameView.pushKey((byte) 13, 0x30);
                break;
            }
            case BATTLE_ROUND:
                // Cooldowns count in rounds.
                ActionSlot.updateStates();
                Combat.linkCounter = 0;
                for (int n = buf.readNextByte(); n > 0; n--) {
                    new Selector().load(buf, Combat.selectors);
                }
                Combat.phase = 3;
                Cache.flush();
                break;
            case BATTLE_END:
                Combat.ending = true;
                PacketBuffer.writeByteAt(Game.player.data, 0, buf.readNextByte());
                break;
            case TEAM: {
                int op = buf.readNextByte();
                long uid = buf.readLong();
                switch (op) {
                    case 0:
                        MapNodeRegistry.add(uid, buf.readNextByte(), buf.readNextByte(), buf.readNextByte(),
                                buf.readNextByte(), buf.readNextByte());
                        break;
                    case 1:
                        MapNodeRegistry.updateStats(uid, buf.readNextByte(), buf.readNextByte(), buf.readNextByte(),
                                buf.readNextByte());
                        break;
                    case 2:
                        MapNodeRegistry.remove(uid);
                        break;
                    case 3:
                        MapNodeRegistry.setSelectedId(uid);
                        PacketBuffer.writeByteAt(Game.player.data, 15, buf.readNextByte());
                        break;
                }
                break;
            }
            case SDK: {
                final int kind = buf.readNextByte();
                final String text = buf.readString();
                final XiyouActivity activity = XiyouActivity.getInstance();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (kind == 0) {
                            CallbackHolder.getInstance().runCommand(text, activity);
                        } else {
                            CallbackHolder.getInstance().pay(text, activity);
                        }
                    }
                });
                break;
            }
            case NEWS:
                Game.openPanel(buf.readNextByte(), true);
                break;
            case COOLDOWN:
                ActionSlot.setCooldownByKey(buf.readInt(), buf.readNextByte(), buf.readNextByte());
                break;
            case KICK: {
                GameSession session = Game.connection;
                session.kickToMainmenu(buf.readNextByte());
                session.kicked = true;
                session.closePumps();
                break;
            }
        }
    }

    /** Sends a text command; a command from the title opens the link to the server first. */
    public static void execute(String command) {
        if (!LoginManager.isOpen()) {
            LoginManager.connect();
        }
        PacketBuffer out = Game.connection.getWritePacket();
        out.writeByte(COMMAND);
        out.writeString(command);
        Game.connection.advanceWrite();
    }

    /** Asks to talk to the actor with this uid. */
    public static void talk(long uid) {
        PacketBuffer out = Game.connection.getWritePacket();
        out.writeByte(TALK);
        out.writeLong(uid);
        Game.connection.advanceWrite();
    }
}
