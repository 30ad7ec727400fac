package unnamed;

import java.net.UnknownHostException;

/**
 * The session with the main and game socket threads and their packet buffers.
 */
public final class GameSession extends NetSession {

	/** The buffers. */
	public PacketQueue buffers;
	/** The writer pump. */
	public SocketPump writerPump;
	/** The reader pump. */
	public SocketPump readerPump;
	/** Disallows kick messages when set. */
	public boolean kicked = false;

	/**
	 * Creates a subclassed communication session with a given name.
	 * 
	 * @param name
	 *            the session name.
	 */
	public GameSession(String name) {
		super(name);
		setBuffers(new PacketQueue(this, 150, 10240, 150, 10240, 10240));
	}

	/** {@inheritDoc} */
	@Override
	public PacketBuffer takeOutgoing() {
		return buffers.takeReadable();
	}

	/**
	 * Reserves a buffer for a received packet of at least the given size.
	 * 
	 * @param size
	 *            the needed size.
	 * @return the buffer.
	 */
	public PacketBuffer reserveReceivePacket(int size) {
		return buffers.reserveSendBuffer(size);
	}

	/**
	 * Returns the reader pump.
	 * 
	 * @return the value.
	 */
	public SocketPump getReaderPump() {
		return readerPump;
	}

	/** Hands the buffers reserved with reserveReceivePacket(int) to CommandReader. */
	public void flushBuffers() {
		buffers.flushSends();
	}

	/** {@inheritDoc} */
	@Override
	public void onError(Exception err) {
		int msg;
		if (err instanceof SecurityException) {
			msg = 4;
			closePumps();
		} else {
			boolean unknownHost = err instanceof UnknownHostException;
			closePumps();
			msg = !unknownHost ? ((Thread.currentThread()) == writerPump ? 0
					: (Thread.currentThread() == readerPump ? 1 : 3)) : 5;
		}
		kickToMainmenu(msg);
	}

	/** {@inheritDoc} */
	@Override
	public final boolean encryptPacket(PacketBuffer bb, int length) {
		int bufferOffset = 0;
		while (length > 0) {
			int previous = key;
			if (length < 2 || bufferOffset + 2 > bb.buffer.length)
				return false;
			int len = bb.readShortFrom(bufferOffset) + 2;
			if (len <= 0 || len > length || bufferOffset + len > bb.buffer.length)
				return false;
			for (int index = bufferOffset; index < bufferOffset + len; index++) {
				bb.buffer[index] ^= key;
				bb.buffer[index] = (byte) (previous ^ bb.buffer[index]);
				previous = bb.buffer[index];
			}
			length -= len;
			bufferOffset += len;
		}
		return true;
	}

	/**
	 * Returns the writer pump.
	 * 
	 * @return the value.
	 */
	public SocketPump getWriterPump() {
		return writerPump;
	}

	/**
	 * Sets the writer pump.
	 * 
	 * @param screen
	 *            the value.
	 */
	public void setWriterPump(SocketPump pump) {
		this.writerPump = pump;
	}

	/**
	 * XORs the first bytes of a buffer with the session key.
	 * 
	 * @param dst
	 *            the source and destination buffer.
	 * @param size
	 *            the number of bytes.
	 */
	public final boolean decryptPacket(PacketBuffer dst, final int size) {
		int key = this.key;
		int index = size;
		while (--index >= 0)
			dst.buffer[index] ^= key;
		return true;
	}

	/**
	 * Obtains the current packet buffer in the write queue.
	 * 
	 * @return the current packet buffer.
	 */
	public PacketBuffer getWritePacket() {
		return buffers.currentWriteBuffer();
	}

	/** Stops the writer and reader pumps. */
	public final void closePumps() {
		if (readerPump != null)
			readerPump.running = false;
		if (writerPump != null)
			writerPump.running = false;
		snapshotBuffers();
	}

	/**
	 * Displays the error message for the given code.
	 * 
	 * @param msg
	 *            the message code.
	 */
	public final void kickToMainmenu(int msg) {
		if (kicked)
			return;
		System.out.println("kickToMainmenu" + msg + "::: showmsg=" + Game.showMsg);
		String message = "";
		switch (msg) {
		case 0:
			message = "\u53d1\u9001\u8fde\u63a5\u5df2\u65ad\u5f00.";
			break;
		case 1:
			message = "\u63a5\u6536\u8fde\u63a5\u5df2\u65ad\u5f00.";
			break;
		case 3:
			message = "\u670d\u52a1\u5668\u8fde\u4e0d\u901a\uff01";
			break;
		case 4:
			message = "\u60a8\u6ca1\u6709\u540c\u610f\u7a0b\u5e8f\u8bbf\u95ee\u7f51\u7edc\uff0c\u8bf7\u91cd\u8d77\u7a0b\u5e8f\u91cd\u65b0\u8fde\u63a5...";
			break;
		case 5:
			message = "\u6e38\u620f\u7ef4\u62a4\u4e86\uff0c\u53ef\u80fd\u4f1a\u6709\u65b0\u4e1c\u4e1c\uff1f";
			break;
		case 6:
			message = "\u670d\u52a1\u5668\u6ca1\u5f00\u95e8\uff0c\u8981\u7b49\u4f1a\u54e6!";
			break;
		case 7:
			message = "\u7f51\u7edc\u597d\u8c61\u4e0d\u7a33\u5b9a\u4e86\u54e6\uff01";
			break;

		default:
			message = "\u5f02\u5e38\u7684\u7f51\u7edc\uff01";
			break;
		}

		Game.showMessage(message);
	}

	/** Moves the reserve pointer of the buffers to the next buffer. */
	public void advanceReserve() {
		buffers.advanceReserve();
	}

	/** Takes a snapshot of the read/write pointers of the buffer. */
	public final void snapshotBuffers() {
		if (buffers != null)
			buffers.snapshot();
	}

	/**
	 * Sets the reader pump.
	 * 
	 * @param screen
	 *            the value.
	 */
	public void setReaderPump(SocketPump pump) {
		readerPump = pump;
	}

	/** Moves to the next buffer entry. */
	public void advanceWrite() {
		buffers.advanceWrite();
	}

	/**
	 * Sets the buffers for this connection session.
	 * 
	 * @param buffers
	 *            the buffers.
	 */
	public void setBuffers(PacketQueue buffers) {
		this.buffers = buffers;
	}

	/**
	 * Appends a packet to a destination buffer, preceded by its length and the
	 * next sequence number.
	 */
	public void appendPacket(PacketBuffer dst, PacketBuffer src) {
		dst.writeShort(src.remaining() + 1);
		dst.writeByte(sequence++);
		dst.transferFrom(src);
	}

}
