package unnamed;

public final class PacketQueue {

	/** The session using the buffer. */
	public final GameSession session;
	/** The ring of outgoing packet buffers. */
	public final PacketBuffer[] writeBuffers;
	/** The ring of received packet buffers. */
	public final PacketBuffer[] sendBuffers;
	/** The buffer. */
	public final PacketBuffer scratchBuffer;
	/** The queue insert point. */
	public volatile int writeIndex;
	/** The queue flush point. */
	public volatile int reserveIndex;
	/** The queue take point. */
	public volatile int sendIndex;
	/** The read point in the outgoing packet buffers. */
	public int readIndex;

	/**
	 * Creates the buffer rings for a session.
	 *
	 * @param session
	 *            the session.
	 * @param writeQueues
	 *            the array size.
	 * @param queueSize
	 *            the queue size.
	 * @param sendQueues
	 *            the array size.
	 * @param sendBufferSize
	 *            the send buffer size.
	 * @param scratchBufferSize
	 *            the scratch buffer size.
	 */
	public PacketQueue(GameSession session, int writeQueues, int queueSize, int sendQueues,
			int sendBufferSize, int scratchBufferSize) {
		this.session = session;
		this.writeBuffers = new PacketBuffer[writeQueues];
		this.sendBuffers = new PacketBuffer[sendQueues];
		for (int index = -1; ++index < this.writeBuffers.length;)
			this.writeBuffers[index] = new PacketBuffer(queueSize);
		for (int index = -1; ++index < this.sendBuffers.length;)
			this.sendBuffers[index] = new PacketBuffer(sendBufferSize);
		this.scratchBuffer = new PacketBuffer(scratchBufferSize);
	}

	/**
	 * Takes the first queue of data.
	 * 
	 * @return a buffer for the data read, null if no data has been written.
	 */
	public final PacketBuffer takeReadable() {
		int insert = this.writeIndex;
		int take = this.readIndex;
		int size = insert - take;
		if (size == 0)
			return null;
		else if (size < 0)
			size += this.writeBuffers.length;
		scratchBuffer.reset();
		for (int index = take; index != insert;) {
			PacketBuffer bb = this.writeBuffers[index].flip();
			this.session.appendPacket(scratchBuffer, bb);
			++index;
			if (index == writeBuffers.length)
				index = 0;
		}
		this.readIndex = insert;
		return scratchBuffer.flip();
	}

	/**
	 * Reserves a send buffer of at least the given length, waiting until a
	 * slot is free.
	 * 
	 * @param length
	 *            the needed length.
	 */
	public final PacketBuffer reserveSendBuffer(int length) {
		int reserve = this.reserveIndex;
		int insert;
		while (((insert = reserve + 1) % this.sendBuffers.length) == this.sendIndex) {
			try {
				Thread.sleep(10);
			} catch (Exception ex) {
				// Ignore
			}
		}
		if (this.sendBuffers[reserve].buffer.length < length) {
			int take = this.sendIndex;
			for (int index = insert % sendBuffers.length; index != take;) {
				if (this.sendBuffers[index].buffer.length >= length) {
					PacketBuffer bb = this.sendBuffers[reserve];
					this.sendBuffers[reserve] = this.sendBuffers[index];
					this.sendBuffers[index] = bb;
					break;
				} else {
					index++;
					if (index == sendBuffers.length)
						index = 0;
				}
			}
			if (this.sendBuffers[reserve].buffer.length < length)
				this.sendBuffers[reserve].buffer = new byte[length];
		}
		this.sendBuffers[reserve].reset();
		return this.sendBuffers[reserve];
	}

	/** Sends all buffers up to the reserve point. */
	public final void flushSends() {
		int reserve = this.reserveIndex;
		int take = this.sendIndex;
		if (reserve == take)
			return;
		while (take != reserve) {
			PacketBuffer bb = this.sendBuffers[take].flip();
			CommandReader.handle(bb);
			++take;
			if (take == sendBuffers.length)
				take = 0;
		}
		this.sendIndex = reserve;
	}

	/** Returns the reset buffer at the write point. */
	public final PacketBuffer currentWriteBuffer() {
		return writeBuffers[writeIndex].reset();
	}

	/** Moves the reserve pointer to the next buffer. */
	public final void advanceReserve() {
		this.reserveIndex = (this.reserveIndex + 1) % sendBuffers.length;
	}

	/** Takes a snapshot of the current read/write pointers. */
	public final void snapshot() {
		sendIndex = reserveIndex;
		readIndex = writeIndex;
	}

	/** Moves the write pointer to the next buffer. */
	public final void advanceWrite() {
		this.writeIndex = (this.writeIndex + 1) % writeBuffers.length;
	}

}
