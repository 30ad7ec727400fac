/*
 * Network thread whose mode, fixed at construction, picks the step its loop repeats every 30 ms:
 * connect (3), write (0), read (1) or an http heartbeat (2) that does nothing. A connect pump
 * opens the socket, starts a writer pump and a reader pump that share its streams, then stops. The
 * other pumps run until running is cleared or an exception is raised, and any exception goes to
 * the session's onError. Bytes moved, plus a 54-byte allowance per packet, add up in the static
 * totalBytes shared by every pump.
 */
package unnamed;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketPump extends Thread {
    public NetSession connection;
    public boolean running;
    public Socket socket;
    public OutputStream output;
    public InputStream input;
    public byte mode;
    public static volatile int totalBytes;

    public SocketPump(NetSession session) {
        connection = session;
        // The mode comes from the prefix of the session name; a name that starts with none of
        // http, socket or sms throws.
        if (session.getName().startsWith("http")) {
            mode = 2;
        } else if (session.getName().startsWith("socket")) {
            mode = 3;
        } else if (!session.getName().startsWith("sms")) {
            throw new RuntimeException("invaild type!");
        }
        running = true;
    }

    public SocketPump(SocketPump connector, byte pumpMode) {
        connection = connector.connection;
        mode = pumpMode;
        // Only the writer copy gets the socket and the output stream, and only mode 0 closes them
        // when run ends.
        if (pumpMode == 0) {
            output = connector.output;
            input = connector.input;
            socket = connector.socket;
        } else {
            input = connector.input;
        }
        running = true;
    }

    public final void readPacket()
            throws IOException {
        GameSession session = (GameSession) connection;
        int b1 = input.read();
        // End of stream sends the player to the main menu without throwing; closePumps stops this
        // reader, so the loop ends after this pass.
        if (b1 < 0) {
            session.closePumps();
            DeviceInfo.collectGarbage();
            session.kickToMainmenu(1);
            System.out.println("network close....");
            return;
        }
        int b2 = input.read();
        // The length header is two bytes, each XORed with the session key, high byte first; with
        // key 0 the bytes 0x01 0x2C give 300.
        int key = session.getKey();
        int len = (b1 ^ key) & 0xff;
        len = len << 8 | (b2 ^ key) & 0xff;
        int packetcount = len / 1460;
        // Counts 54 bytes per 1460-byte segment, with at least one segment: a 3000-byte packet
        // adds 2*54 + 3000 = 3108.
        totalBytes += (packetcount != 0 ? packetcount : 1) * 54 + len;
        if (len <= 0) {
            return;
        }
        int acc = 0;
        PacketBuffer packet = session.reserveReceivePacket(len);
        do {
            if (acc >= len) {
                break;
            }
            // Reads repeat until len bytes have arrived. A negative count raises EOFException,
            // which run passes to onError.
            int l = packet.readFrom(input, len);
            if (l < 0) {
                throw new EOFException();
            }
            acc += l;
        } while (true);
        // Decryption covers the bytes up to the packet's current position and runs before
        // advanceReserve.
        session.decryptPacket(packet, packet.getPosition());
        session.advanceReserve();
    }

    public final void sendHeartbeat(int i) {
    }


    public final void writePacket()
            throws IOException {
        // Nothing is written unless the session's connected flag is set.
        if (!connection.connected) {
            return;
        }
        PacketBuffer packet = connection.takeOutgoing();
        if (packet != null) {
            connection.encryptPacket(packet, packet.getLimit());
            packet.writeTo(output);
            output.flush();
            // Each sent packet adds a flat 54 bytes, without the 1460-byte split used when
            // reading.
            totalBytes += packet.getLimit() + 54;
        }
    }

    public final void connect()
            throws IOException {
        GameSession session = (GameSession) connection;
        // Setting the key to 0 makes the XOR in readPacket leave the header bytes unchanged until
        // a new key is set.
        session.setKey(0);
        System.out.println((new StringBuilder()).append("connect.....").append(session.host).append(":").append(session.port).toString());
        socket = new Socket(session.host, session.port);
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        // A read that blocks for 60 s throws, which ends the reader through onError.
        socket.setSoTimeout(60000);
        output = socket.getOutputStream();
        input = socket.getInputStream();
        session.setWriterPump(new SocketPump(this, (byte) 0));
        session.getWriterPump().start();
        session.setReaderPump(new SocketPump(this, (byte) 1));
        session.getReaderPump().start();
        // Clears running so this connect pump exits after one pass; the writer and reader pumps
        // keep running.
        running = false;
    }


    @Override
    public void run() {
        try {
            do {
                if (!running) {
                    break;
                }
                switch (mode) {
                    case 0: // '\0'
                        writePacket();
                        break;

                    case 2: // '\002'
                        sendHeartbeat(0);
                        break;

                    case 3: // '\003'
                        connect();
                        break;

                    case 1: // '\001'
                        readPacket();
                        break;
                }
                try {
                    sleep(30);
                } catch (Exception e) {
                }
            } while (true);
        } catch (Exception exception) {
            exception.printStackTrace();
            DeviceInfo.collectGarbage();
            connection.onError(exception);
        }
        try {
            // Only the writer pump closes the shared streams and socket.
            if (mode == 0) {
                Log.d("sdaf", "thread close");
                if (input != null) {
                    input.close();
                }
                if (input != null) {
                    output.close();
                }
                if (input != null) {
                    socket.close();
                }
                input = null;
                output = null;
                socket = null;
            }
        } catch (Exception exception1) {
            exception1.printStackTrace();
            return;
        }
    }
}
