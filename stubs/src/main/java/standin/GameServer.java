package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CommandReader;

/**
 * A stand-in for the game's server, written from the client's code alone: it speaks the framing
 * of GameSession/SocketPump (client frames [u16 len+1][u8 seq][payload] chained-XOR, server frames
 * [u16 len][body] XOR, key = the session key 0) and the message ids and layouts of
 * CommandReader. It keeps a tiny world: two maps, an NPC with a dialog, a portal between the maps,
 * a monster group on each, a bag, a task list, a memo, a team mate who leads the player's team,
 * a world map whose map nodes teleport, and a shop whose buying goes to the SDK (pay string,
 * web screen). One session per connection, on daemon threads, with a keep-alive frame every 20 s.
 */
public final class GameServer {

    /** The XOR key of both directions: the client's session key, 0 after connect. */
    static final int KEY = 0;
    static final String[] SECTS = { "战鬼", "仙灵", "圣僧", "罗刹" };
    /** The bag: the first two are used from the item slot (value = bag index) or QuickItem. */
    static final String[] BAG = { "金疮药", "回气丹", "布衣" };
    static final int USABLE = 2;
    /** The task list: each task and what it asks, longer than a screen (the form drags). */
    static final String[] TASKS = { "拜见长安老者", "在长安城中找到长安老者，听他讲讲城外的情形。",
        "清剿城外山贼", "城东的山贼拦路抢劫，击败他们，还百姓一个太平。",
        "初入江湖", "打开系统菜单，看看世界地图上的各处地方。",
        "整理行装", "打开背包，看看物品和装备。",
        "结伴同行", "加入小白的队伍，跟随队长一同历练。",
        "城外野狼", "城外野狼出没，击败野狼群。",
        "花果山", "听说花果山上有猴王，去那里看看吧。",
        "高老庄", "高老庄的高太公家里出了怪事，前去打听打听。" };
    /** The task that the elder's news gives: the task list's button blinks till it opens. */
    static final String[] NEWS_TASK = { "拜访传送使者", "城北的传送使者能把人送到城外，去找他。" };
    static final String[] MEMO = { "新手提示：点击地面即可行走，菜单键打开系统菜单。", "系统菜单里可查看世界地图，长安老者处可进入商城。" };
    static final String SITE = "https://xiyou.example.com/";
    /** The team mate and leader, shown beside the spawn of map 1. */
    static final long MATE = 900;
    /** World map nodes (id, x, y on worldmap.png's 960x640) by name; nodes 0 and 1 are maps 1 and 2. */
    static final String[] NODES = { "长安", "城外", "花果山", "高老庄", "流沙河", "五庄观", "火焰山", "天宫" };
    static final int[][] NODE_XY = { {0, 480, 330}, {1, 380, 450}, {2, 820, 220}, {3, 200, 240}, {4, 660, 470},
        {5, 300, 540}, {6, 120, 420}, {70, 580, 170} };

    /** Tile ids: mi0.png grass, meadow, water, stone; mi1.png earth, rock, water, deep water. */
    static final int GRASS = 0, WATER = 2, STONE = 3, EARTH = 4, ROCK = 5;

    /** A portal or monster group: an NPC of kind 1 that the client reports by CONTACT. */
    static final int PORTAL = 1, PLAIN = 2;

    /** An NPC of a map: its uid, sprite, name, cell, title index, npcKind and portal target. */
    static final class Npc {
        final long uid;
        final int sprite, col, row, title, kind, target;
        final String name;

        Npc(long uid, int sprite, String name, int col, int row, int title, int kind, int target) {
            this.uid = uid;
            this.sprite = sprite;
            this.name = name;
            this.col = col;
            this.row = row;
            this.title = title;
            this.kind = kind;
            this.target = target;
        }
    }

    /** A map: its cells [layer 0 tile, layer 1 tile, attr], spawn cell and NPCs. */
    static final class GameMap {
        final int id, cols, rows, spawnCol, spawnRow;
        final String name;
        final byte[] cells;
        final Npc[] npcs;

        /** A map of ground tiles ringed by wall tiles (tile ids across mi0 then mi1, 4 each). */
        GameMap(int id, String name, int cols, int rows, int spawnCol, int spawnRow, int ground, int wall,
                Npc... npcs) {
            this.id = id;
            this.name = name;
            this.cols = cols;
            this.rows = rows;
            this.spawnCol = spawnCol;
            this.spawnRow = spawnRow;
            this.npcs = npcs;
            this.cells = new byte[cols * rows * 3];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    boolean edge = c == 0 || r == 0 || c == cols - 1 || r == rows - 1;
                    set(c, r, edge ? wall : ground, edge ? 0 : 0x10);
                }
            }
        }

        /** A cell: its layer-0 tile, no layer-1 tile (255) and attr (0x10 walkable, 0 blocked). */
        void set(int c, int r, int tile, int attr) {
            int i = (r * cols + c) * 3;
            cells[i] = (byte) tile;
            cells[i + 1] = (byte) 255;
            cells[i + 2] = (byte) attr;
        }

        /** A block of blocked cells drawn with this tile. */
        GameMap block(int c0, int r0, int c1, int r1, int tile) {
            for (int r = r0; r <= r1; r++) {
                for (int c = c0; c <= c1; c++) {
                    set(c, r, tile, 0);
                }
            }
            return this;
        }

        boolean walkable(int x, int y) {
            int c = x >> 4, r = y >> 4;
            return c >= 0 && r >= 0 && c < cols && r < rows && (cells[(r * cols + c) * 3 + 2] & 0xf0) != 0;
        }

        Npc npc(long uid) {
            for (Npc npc : npcs) {
                if (npc.uid == uid) {
                    return npc;
                }
            }
            return null;
        }
    }

    final GameMap[] maps = {
        new GameMap(1, "长安", 90, 140, 30, 50, GRASS, STONE,
                new Npc(101, 10, "长安老者", 24, 42, 1, PLAIN, 0),
                new Npc(102, 11, "传送使者", 30, 20, 2, PORTAL, 2),
                new Npc(103, 20, "山贼", 44, 72, 3, PORTAL, 0))
                .block(10, 30, 22, 34, STONE).block(36, 56, 40, 60, WATER),
        new GameMap(2, "城外", 80, 130, 25, 74, EARTH, ROCK,
                new Npc(201, 11, "传送使者", 25, 82, 2, PORTAL, 1),
                new Npc(202, 21, "野狼", 20, 30, 3, PORTAL, 0)).block(5, 45, 30, 47, ROCK),
    };
    final ServerSocket server;
    /** The bound port (start(0) picks a free one). */
    public final int port;
    /** The open sessions. */
    public final List<Session> sessions = new CopyOnWriteArrayList<>();
    private int nextUid = 10000;

    private GameServer(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        this.port = server.getLocalPort();
    }

    /** Binds 127.0.0.1:port and accepts connections on a daemon thread. */
    public static GameServer start(int port) {
        try {
            final GameServer game = new GameServer(port);
            daemon(new Runnable() {
                public void run() {
                    game.accept();
                }
            });
            daemon(new Runnable() {
                public void run() {
                    game.keepAlive();
                }
            });
            return game;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void daemon(Runnable body) {
        Thread thread = new Thread(body, "standin-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes the listening socket and every session. */
    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
        kick();
    }

    /** Closes every session's socket, as a server that drops its players. */
    public void kick() {
        for (Session session : sessions) {
            session.close();
        }
    }

    void accept() {
        while (!server.isClosed()) {
            try {
                final Session session = new Session(server.accept(), nextUid++);
                sessions.add(session);
                System.out.println("stand-in server: connection " + session.uid + ", " + sessions.size() + " open");
                daemon(new Runnable() {
                    public void run() {
                        session.read();
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A zero-length frame to each session every 20 s: the client drops a link silent for 60 s. */
    void keepAlive() {
        while (!server.isClosed()) {
            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                return;
            }
            for (Session session : sessions) {
                session.send(new byte[0]);
            }
        }
    }

    /**
     * A message body under construction, starting with its first byte (the message id): big-endian
     * fields, str = s32 byte count + UTF-8.
     */
    static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out(int first) {
            b(first);
        }

        Out b(int v) {
            bytes.write(v);
            return this;
        }

        Out s(int v) {
            return b(v >> 8).b(v);
        }

        Out i(int v) {
            return s(v >> 16).s(v);
        }

        Out l(long v) {
            return i((int) (v >> 32)).i((int) v);
        }

        Out str(String text) {
            byte[] utf = text.getBytes(StandardCharsets.UTF_8);
            i(utf.length);
            bytes.write(utf, 0, utf.length);
            return this;
        }

        Out raw(byte[] raw) {
            bytes.write(raw, 0, raw.length);
            return this;
        }
    }

    /** A flag-16 NPC record after its uid: the level's commands and message 35. */
    static Out npc(Out out, Npc npc) {
        return out.l(npc.uid).b(npc.sprite).str(npc.name).s((npc.col << 4) + 8).s((npc.row << 4) + 12).b(0)
                .b(npc.title).b(npc.kind);
    }

    /** A flag-4 actor record: sprite, "`line0`line1`name", x, y, speed|colour, badge, level, looks. */
    static Out person(Out out, int sprite, String name, String line, int x, int y, int level) {
        return out.b(sprite).str("`" + line + "`" + SECTS[sprite & 3] + "`" + name).s(x).s(y).b(0x41).b(0x10)
                .b(level).i(0);
    }

    /**
     * The level of a map: 16-px tiles, two tilesets (ids 0, 1), the index table of the
     * sprites to load (the four jobs, then the NPCs'), its NPCs.
     */
    static byte[] level(GameMap map) {
        // 16-px tiles (width, height), cols, rows, 2 layers.
        Out out = new Out(16).b(16).b(map.cols).b(map.rows).b(2).raw(map.cells);
        out.b(2).b(16).b(16).b(0).b(1).b(4 + map.npcs.length).b(0).b(1).b(2).b(3);
        for (Npc npc : map.npcs) {
            out.b(npc.sprite);
        }
        out.b(0).b(map.npcs.length);
        for (Npc npc : map.npcs) {
            npc(out, npc);
        }
        return out.bytes.toByteArray();
    }

    /** A form of rows; a page of a form with tabs has no title. */
    static String form(String name, String title, String rows) {
        return "<form nm=\"" + name + (title == null ? "" : "\" tl=\"" + title) + "\"><tb ln=\"l\" w=\"100%\">"
                + rows + "</tb></form>";
    }

    static String link(String command, String text) {
        return "<tr><td><a cmd=\"" + command + "\">" + text + "</a></td></tr>";
    }

    /** A link whose form closes once its command is sent. */
    static String closing(String command, String text) {
        return "<tr><td><a cmd=\"" + command + "\" oc=\"close()\">" + text + "</a></td></tr>";
    }

    /** One client: its socket, the account and the player's map and position. */
    public final class Session {
        final Socket socket;
        final long uid;
        String user;
        GameMap map;
        final int[] bag = { 5, 3, 1 };
        /** The player's battles (Battle, in this stand-in too). */
        final Battle battle = new Battle(this);
        boolean inTeam = true, news;
        /** The player's position as the client last reported it (packet 33). */
        public volatile int x, y;

        Session(Socket socket, long uid) {
            this.socket = socket;
            this.uid = uid;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
            sessions.remove(this);
        }

        /** One server frame: [u16 len][body], each byte XOR KEY. */
        synchronized void send(byte[] body) {
            byte[] frame = new byte[body.length + 2];
            frame[0] = (byte) (body.length >> 8 ^ KEY);
            frame[1] = (byte) (body.length ^ KEY);
            for (int i = 0; i < body.length; i++) {
                frame[i + 2] = (byte) (body[i] ^ KEY);
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void send(Out out) {
            send(out.bytes.toByteArray());
        }

        void message(int type, String text) {
            send(new Out(CommandReader.MESSAGE).b(type).str(text));
        }

        /**
         * Reads the client's frames: each is chained-XOR from its first header byte, the chain
         * starting again at KEY for every frame; the plain frame is [u16 len][u8 seq][payload].
         */
        void read() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int prev = KEY;
                    int c0 = in.readUnsignedByte();
                    int c1 = in.readUnsignedByte();
                    int len = (c0 ^ KEY ^ prev) << 8 | (c1 ^ KEY ^ c0);
                    prev = c1;
                    byte[] frame = new byte[len];
                    in.readFully(frame);
                    for (int i = 0; i < len; i++) {
                        int c = frame[i] & 255;
                        frame[i] = (byte) (c ^ KEY ^ prev);
                        prev = c;
                    }
                    handle(ByteBuffer.wrap(frame, 1, len - 1));
                }
            } catch (IOException e) {
                close();
            }
        }

        String string(ByteBuffer in) {
            byte[] utf = new byte[in.getInt()];
            in.get(utf);
            return new String(utf, StandardCharsets.UTF_8);
        }

        /** Answers one client message from its content. */
        void handle(ByteBuffer in) {
            int id = in.get() & 255;
            if (id != CommandReader.POSITION) {
                System.out.println("stand-in server: message " + id + " from " + uid);
            }
            switch (id) {
                case CommandReader.LOGIN:
                    user = string(in);
                    if (user.isEmpty() || string(in).isEmpty()) {
                        message(0, "账号或密码不能为空");
                    } else {
                        send(new Out(CommandReader.FORM).str(form("select", "服务器列表",
                                link("g:server:1", "1区 花果山(新)") + link("g:server:2", "2区 水帘洞"))));
                    }
                    break;
                case CommandReader.COMMAND:
                    command(string(in));
                    break;
                case CommandReader.POSITION: {
                    x = in.getShort();
                    y = in.getShort();
                    break;
                }
                case CommandReader.TALK: {
                    Npc npc = map == null ? null : map.npc(in.getLong());
                    if (npc != null && npc.kind == PLAIN) {
                        send(new Out(CommandReader.FORM).str(dialog(npc,
                                "少侠，城外山贼横行，出城可要当心。`有什么想打听的？")));
                    } else {
                        message(5, "系统：对方没有回应。");
                    }
                    break;
                }
                case CommandReader.USE_SKILL:
                case CommandReader.USE_ITEM:
                    battle.choose(id, in.getInt(), in.getLong());
                    break;
                case CommandReader.CONTACT: {
                    Npc npc = map == null ? null : map.npc(in.getLong());
                    if (npc != null && npc.target > 0) {
                        GameMap to = maps[npc.target - 1];
                        Npc back = null;
                        for (Npc other : to.npcs) {
                            if (other.target == map.id) {
                                back = other;
                            }
                        }
                        enter(to, back.col, back.row + (back.row > to.rows / 2 ? -6 : 6));
                        message(5, "系统：你来到了" + to.name + "。");
                    } else if (npc != null) {
                        // A monster group: its pack fights the player.
                        battle.meet(npc);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /** A shop link that buys gold in the chosen count. */
        String buy(int gold, String text) {
            return "<tr><td><a nm=\"buy" + gold + "\" cmd=\"\" oc='send(\"g:buy:" + gold + ":\" + val(\"count\"))'>"
                    + text + "</a></td></tr>";
        }

        String dialog(Npc npc, String text) {
            return "<form nm=\"npc\" mtl=\"" + npc.name + "\" w=\"90%\" h=\"40%\"><tb ln=\"n\" w=\"100%\"><tr><td><a>"
                    + text + "</a></td></tr>" + link("g:npc:" + npc.uid + ":news", "打听消息")
                    + closing("g:shop", "商城")
                    + link("g:npc:" + npc.uid + ":bye", "告辞") + "</tb></form>";
        }

        /** A bag item used from the item slot or QuickItem. */
        void use(int index) {
            if (index < 0 || index >= USABLE || bag[index] == 0) {
                message(0, "没有可以使用的物品");
            } else {
                bag[index]--;
                message(5, "系统：你使用了" + BAG[index] + "，还剩" + bag[index] + "个。");
            }
        }

        /** A team message: [s8 op][s64 uid] and the op's fields (CommandReader.TEAM). */
        Out team(int op, long who) {
            return new Out(CommandReader.TEAM).b(op).l(who);
        }

        /** Form rows of plain text. */
        String rows(String... lines) {
            StringBuilder rows = new StringBuilder();
            for (String line : lines) {
                rows.append("<tr><td><a>").append(line).append("</a></td></tr>");
            }
            return rows.toString();
        }

        /**
         * The text commands of forms and buttons: g:server, g:role, g:sect, g:npc, g:changepwd,
         * g:worldmap, g:trans2, g:shop, g:buy, g:realname, g:team, g:quick and the action bar's
         * vm:bags, vm:memo, vm:taskList, vm:allAroundPlayer, QuickItem, setTeamStatus, setFollow;
         * others get a message.
         */
        void command(String command) {
            String[] part = command.split(":");
            if (command.startsWith("g:server:")) {
                send(new Out(CommandReader.FORM).str(form("select", "选择人物",
                        link("g:role:0", "新建人物"))));
            } else if (command.startsWith("g:role:")) {
                StringBuilder rows = new StringBuilder();
                for (int i = 0; i < SECTS.length; i++) {
                    rows.append(link("g:sect:" + i, SECTS[i]));
                }
                send(new Out(CommandReader.FORM).str(form("select", "BITMAP", rows.toString())));
            } else if (command.startsWith("g:sect:")) {
                int job = Integer.parseInt(part[2]) & 3;
                GameMap start = maps[0];
                // A channel account is a long token: the character takes its first six characters.
                String name = user.substring(0, Math.min(6, user.length()));
                battle.hero(name, job);
                send(person(new Out(CommandReader.ENTER_WORLD).l(uid).b(job), job, name, "新手",
                        (start.spawnCol << 4) + 8, (start.spawnRow << 4) + 12, 1));
                // In the mate's team, not following: the HUD shows the mate, whose update the
                // level brings.
                send(team(0, MATE).b(1).b(12).b(30).b(24).b(0));
                enter(start, start.spawnCol, start.spawnRow);
                // A skill (id 1, key 5, value 1) and an item (id 100, key 6, bag index 0) on the bar.
                send(new Out(CommandReader.ACTION_BAR).b(0).b(2).b(0).b(5).b(1).i(1).b(1).b(6).b(100).i(0));
                send(team(3, MATE).b(0));
                message(5, "系统：欢迎来到西游世界，" + name + "！");
            } else if (command.startsWith("g:npc:") && map != null && map.npc(Long.parseLong(part[2])) != null) {
                Npc npc = map.npc(Long.parseLong(part[2]));
                if (part[3].equals("news")) {
                    send(new Out(CommandReader.FORM).str(dialog(npc, "听说城北的传送使者能把人送到城外。")));
                    if (!news) {
                        news = true;
                        send(new Out(CommandReader.NEWS).b(2));
                    }
                } else {
                    message(5, npc.name + "：少侠慢走。");
                }
            } else if (command.startsWith("g:changepwd:")) {
                message(0, part.length > 4 && !part[4].isEmpty() ? "密码修改成功" : "新密码不能为空");
            } else if (command.equals("vm:bags")) {
                // Two tabs: the usable items, and the gear.
                String[] items = new String[BAG.length];
                for (int i = 0; i < BAG.length; i++) {
                    items[i] = BAG[i] + " x" + bag[i];
                }
                send(new Out(CommandReader.FORM).str("<form nm=\"bags\" tl=\"背包\"><tag><a val=\"items\">物品</a>"
                        + "<a val=\"gear\">装备</a></tag>" + form("items", null, rows(Arrays.copyOf(items, USABLE)))
                        + form("gear", null, rows(Arrays.copyOfRange(items, USABLE, BAG.length))) + "</form>"));
            } else if (command.equals("vm:taskList")) {
                String tasks = rows(TASKS) + (news ? rows(NEWS_TASK) : "");
                send(new Out(CommandReader.FORM).str(form("tasks", "任务", tasks)));
            } else if (command.equals("vm:memo")) {
                send(new Out(CommandReader.FORM).str(form("memo", "备忘录", rows(MEMO) + link("b:" + SITE, "访问官方网站"))));
            } else if (command.equals("vm:allAroundPlayer")) {
                send(new Out(CommandReader.FORM).str(form("around", "周围的人",
                        rows(map.id == 1 ? "小白 仙灵 12级" + (inTeam ? "（队长）" : "") : "附近没有其他玩家"))));
            } else if (command.equals("QuickItem")) {
                StringBuilder links = new StringBuilder();
                for (int i = 0; i < USABLE; i++) {
                    links.append(link("g:quick:" + i, BAG[i] + " x" + bag[i]));
                }
                send(new Out(CommandReader.FORM).str(form("quick", "快捷物品", links.toString())));
            } else if (command.startsWith("g:quick:")) {
                use(Integer.parseInt(part[2]));
            } else if (command.equals("setTeamStatus")) {
                send(new Out(CommandReader.FORM).str(form("team", "队伍", inTeam
                        ? rows("队长 小白 仙灵 12级") + closing("g:team:follow", "跟随队长")
                                + closing("g:team:leave", "离开队伍")
                        : rows("你还没有队伍") + closing("g:team:join", "加入小白的队伍"))));
            } else if (command.equals("g:team:follow") && inTeam) {
                send(team(3, MATE).b(1));
                message(5, "系统：你开始跟随队长小白。");
            } else if (command.equals("setFollow")) {
                send(team(3, MATE).b(0));
                message(5, "系统：你取消了跟随。");
            } else if (command.equals("g:team:leave") && inTeam) {
                inTeam = false;
                send(team(2, MATE));
                // Own uid as the leader: no longer following anyone.
                send(team(3, uid).b(0));
                message(5, "系统：你离开了小白的队伍。");
            } else if (command.equals("g:team:join") && !inTeam) {
                inTeam = true;
                send(team(0, MATE).b(1).b(12).b(30).b(24).b(map.id == 1 ? 0 : 1));
                send(team(3, MATE).b(0));
                message(5, "系统：你加入了小白的队伍。");
            } else if (command.equals("g:worldmap")) {
                Out out = new Out(CommandReader.WORLD_MAP).b(NODES.length);
                for (int i = 0; i < NODES.length; i++) {
                    out.b(NODE_XY[i][0]).str(NODES[i]).s(NODE_XY[i][1]).s(NODE_XY[i][2]);
                }
                // The teleport destinations: the nodes that are maps.
                send(out.b(maps.length).b(0).b(1));
            } else if (command.startsWith("g:trans2:") && Integer.parseInt(part[2]) < maps.length) {
                GameMap to = maps[Integer.parseInt(part[2])];
                enter(to, to.spawnCol, to.spawnRow);
                message(5, "系统：你来到了" + to.name + "。");
            } else if (command.equals("g:shop")) {
                // The count chosen in the dropdown goes with the buying command.
                send(new Out(CommandReader.FORM).str(form("shop", "商城", "<tr><td>数量</td><td><ddl nm=\"count\""
                        + " list=\"1|1:2|2:5|5\"/></td></tr>" + buy(60, "60元宝（6元）") + buy(300, "300元宝（30元）")
                        + link("g:realname", "实名认证"))));
            } else if (command.startsWith("g:buy:")) {
                // The pay string of SdkCallback.pay: goods, name, fen, server id, uid, order.
                int gold = Integer.parseInt(part[2]) * Integer.parseInt(part[3]);
                send(new Out(CommandReader.SDK).b(1).str("gold:" + gold + "元宝:" + gold * 10 + ":1:" + uid + ":"
                        + System.currentTimeMillis()));
            } else if (command.equals("g:realname")) {
                send(new Out(CommandReader.SDK).b(0).str("openurl:" + SITE + "realname?uid=" + uid));
            } else if (command.equals("pk:1") || command.equals("pk:2")) {
                battle.auto(command.equals("pk:1"));
            } else {
                message(5, "系统：未知的指令 " + command);
            }
        }

        /** Puts the player on a map at a cell: the level with its NPCs, then the team mate on map 1. */
        void enter(GameMap to, int col, int row) {
            map = to;
            x = (col << 4) + 8;
            y = (row << 4) + 12;
            send(new Out(CommandReader.LEVEL).s(to.id).s(x).s(y).raw(level(to)));
            if (to.id == 1) {
                send(person(new Out(CommandReader.ADD_ACTOR).l(MATE).b(0), 1, "小白", "队友",
                        (to.spawnCol + 8 << 4) + 8, (to.spawnRow + 4 << 4) + 12, 12));
            }
            if (inTeam) {
                // The mate stays on map 1: its HUD entry darkens (state 1) elsewhere.
                send(team(1, MATE).b(30).b(24).b(12).b(to.id == 1 ? 0 : 1));
            }
        }
    }
}
