/*
 * Connects a GameSession to a loopback server through SocketPump and checks the framing in both
 * directions. Two client packets, built with getWritePacket and sent with advanceWrite, must come
 * out as one exact 13-byte sequence. A frame written by the server must reach the message reader
 * through flushBuffers, and its text must show up in MessageOverlay.sideMessages.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The framing all server traffic rests on, through GameSession, PacketQueue
 * and SocketPump on a loopback socket.
 */
@RunWith(RobolectricTestRunner.class)
public class WireTest {
    @Test
    public void clientFramesAreChainedAndServerFramesReachTheReader() throws Exception {
        // Port 0 takes any free port, and a backlog of 1 is enough for the single pump connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            GameSession session = new GameSession("socket");
            session.host = "127.0.0.1";
            session.port = server.getLocalPort();
            SocketPump pump = new SocketPump(session);
            pump.start();
            Socket peer = server.accept();
            // The pump's thread ends once it has connected. connected is then set by hand so that
            // writes go out.
            pump.join();
            session.connected = true;

            PacketBuffer out = session.getWritePacket();
            out.writeByte(33);
            out.writeShort(100);
            out.writeShort(-2);
            session.advanceWrite();
            out = session.getWritePacket();
            out.writeByte(58);
            out.writeByte(7);
            session.advanceWrite();
            // The payloads of 5 and 2 bytes arrive as frames headed 0, 6 and 0, 3, so each frame's
            // length counts one byte more than its payload, and 13 = 2 + 6 + 2 + 3.
            byte[] wire = new byte[13];
            new DataInputStream(peer.getInputStream()).readFully(wire);
            assertArrayEquals(new byte[] {0, 6, 6, 39, 39, 67, (byte) 188, 66, 0, 3, 2, 56, 63}, wire);

            byte[] text = "你好".getBytes(StandardCharsets.UTF_8);
            OutputStream in = peer.getOutputStream();
            // Two zero bytes go first. Then comes a frame whose length is 6 plus the UTF-8 length
            // of the text, followed by the text bytes.
            in.write(new byte[] {0, 0});
            in.write(new byte[] {0, (byte) (6 + text.length), 9, 1, 0, 0, 0, (byte) text.length});
            in.write(text);
            in.flush();
            // Polls for up to 3 seconds, calling flushBuffers every 10 ms, because the incoming
            // bytes are read on another thread.
            long end = System.currentTimeMillis() + 3000;
            while (MessageOverlay.sideMessages.size() == 0 && System.currentTimeMillis() < end) {
                session.flushBuffers();
                Thread.sleep(10);
            }
            assertEquals("你好", MessageOverlay.sideMessages.elementAt(MessageOverlay.sideMessages.size() - 1));
        }
    }
}
