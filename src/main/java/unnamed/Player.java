/*
 * Drives the local player actor each frame: while phase2 is 0, update turns directional keys, a
 * confirm key or a screen drag into TouchController moves, and while phase2 is 1 it steers toward
 * homeX/homeY and advances the stored route when tryEnter succeeds. Position packets go out at
 * most every second frame, and only after the position differs from the static lastX/lastY. While
 * paused, advanceTurn repeatedly looks for the nearest sprite with flag 8 and walks toward it.
 * Touching a sprite with flag 0x10 puts both into phase 1 and makes that sprite the focus entity
 * that handleAction later acts on.
 */
package unnamed;

public final class Player extends Actor {

	/**
	 * Last position sent to the server, shared by all instances; update compares against it to
	 * decide whether a new packet is needed.
	 */
	public static int lastX;
	public static int lastY;
	public int savedX;
	public int savedY;
	public int counter;
	public int facing2;
	/**
	 * Flat triples of map id, x and y; routeIndex selects the current triple, and -1 means there
	 * is no route.
	 */
	public int[] route;
	public byte cursor;
	public int routeIndex = -1;
	/**
	 * Movement mode shared by all instances: 0 reads keys and drags, 1 steers toward homeX/homeY;
	 * setPhase(0) also releases the tile.
	 */
	public static int phase2;
	/**
	 * Animation index chosen this frame and the index the frame started with; stepAlong is called
	 * only when they differ.
	 */
	public static int currentAction;
	public static int previousAction;
	public boolean enabled;
	public static Actor overlay;
	public static Actor ghost;
	/**
	 * Two floating-label slots, each holding label index, remaining frames, x and y; cursor cycles
	 * through them, so a third effect overwrites the oldest.
	 */
	public int[][] effects = new int[2][4];
	public String[] effectLabels = { "气血过低", "法力过低" };
	public static ActionSlot[] wideTiles;
	public static ActionSlot[] activeTiles;
	public static ActionSlot[] baseTiles;
	/**
	 * While set, most input is refused and update runs the auto-target countdown.
	 */
	public boolean paused;
	/**
	 * Entity that handleAction acts on; it is the player until a collision in update switches it.
	 */
	public static Actor focusEntity;
	public static Actor extraEntity;

	/**
	 * The slot arrays and helper actors are static, so constructing another Player replaces them
	 * and moves focusEntity to the new instance.
	 */
	public Player(byte type) {
		this.setup(type);
		this.data = new byte[33];
		wideTiles = new ActionSlot[14];
		for (int i = 0; i < wideTiles.length; i++) {
			// (i + 7) % 7 equals i % 7, so the fourteen slots carry ids 0 to 6 twice; slot 9 gets
			// id 2.
			wideTiles[i] = new ActionSlot((i + 7) % 7, 0);
		}
		baseTiles = new ActionSlot[7];
		for (int i = 0; i < baseTiles.length; i++) {
			baseTiles[i] = new ActionSlot(i, 0);
		}
		activeTiles = new ActionSlot[7];
		for (int i = 0; i < activeTiles.length; i++) {
			activeTiles[i] = new ActionSlot(i, 1);
			// Slots sit 114 pixels apart, starting 938 pixels left of the right edge and 120 above
			// the bottom; slot 2 lands at width - 710.
			activeTiles[i].setPosition(GameView.width - 798 - 140 + i * 114, GameView.height - 120);
		}
		focusEntity = this;
		overlay = new Actor();
		overlay.setKind(4);
		overlay.stepAlong(8, 1, 0);
		ghost = new Actor();
		ghost.setKind(165);
		ghost.stepAlong(0, 1, 0);
		flagBits |= 2;
		stepAlong(anim.startIndex, 1, 0);
		resetPosition(posX, posY);
		paused = false;
	}

	public void setup(byte kind) {
		super.setKind(kind);
	}

	/**
	 * Reads signed status bytes 2 and 3 of data; any value below 8, negatives included, queues the
	 * matching label for 10 frames.
	 */
	public void applyLowStatus() {
		byte hp = PacketBuffer.byteAt(this.data, 2);
		byte mp = PacketBuffer.byteAt(this.data, 3);
		if (hp < 8) {
			addEffect(0, 10);
		}
		if (mp < 8) {
			addEffect(1, 10);
		}
	}

	/**
	 * Packs the focus entity's flags into two bits: bit 0 for flag 0x10 with phase 1, bit 1 for
	 * flag 8. State 1 sends a move, talks to the entity by uid and returns to phase 0. State 3
	 * only reads status byte 20 and leaves phase2 alone. State 2 resets only when the low bits of
	 * byte 20 equal 2, and state 0 always resets. Nothing runs while GameView holds key 13 or the
	 * entity has flag 4.
	 */
	public void handleAction() {
		if (GameView.containsKey((byte) 13)) {
			return;
		}
		int st = 0;
		if ((focusEntity.flagBits & 4) != 0) {
			return;
		}
		if ((focusEntity.flagBits & 0x10) != 0 && focusEntity.phase == 1)
			st |= 0x01;
		if ((focusEntity.flagBits & 8) != 0)
			st |= 0x02;

		switch (st) {
			case 3 :
				PacketBuffer.byteAt(focusEntity.data, 20);
				break;
			case 1 :
				Game.sendMove();
				CommandReader.talk(focusEntity.uid);
				setPhase(0);
				break;
			case 2 :
				// only proceed when the low two status bits equal 2
				if ((PacketBuffer.byteAt(focusEntity.data, 20) & 0x03) != 0x02) {
					return;
				}
				setPhase(0);
				break;
			default :
				setPhase(0);
				break;
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void savePosition() {
		savedX = this.posX;
		savedY = this.posY;
	}

	public boolean getEnabled() {
		return enabled;
	}

	/**
	 * Runs once per frame: input for the current phase, then animation and movement, the paused
	 * countdown, and finally position reporting and collision checks, which are skipped while
	 * teleport is possible.
	 */
	@Override
	public void update() {
		previousAction = currentAction = this.anim.startIndex;
		if (phase2 == 0) {
			// Input is read only in actions 0, 1, 3 and 4; any other action with animation flag 8
			// falls back to action 0, except action 12.
			if (currentAction == 0 || currentAction == 1 || currentAction == 3 || currentAction == 4) {
				TouchController.handleKeyAction(-1, -1, false);
				// Key pairs 21/11, 22/13, 19/9 and 20/15 map to directions 0, 2, 1 and 3; each is
				// refused, with all keys cleared, while teleport is possible or the player is
				// paused.
				if(GameView.getKeyState(21) >=1 || GameView.getKeyState(11) >=1 ) {
					if (MapNodeRegistry.canTeleport() || paused) {
						GameView.resetKeys();
						return;
					}
					TouchController.handleKeyAction(0, GameView.findHeldKey(), false);
					Game.player.clearRoute();
				} else if(GameView.getKeyState(22) >=1 || GameView.getKeyState(13) >=1 ) {
					if (MapNodeRegistry.canTeleport() || paused) {
						GameView.resetKeys();
						return;
					}
					TouchController.handleKeyAction(2, GameView.findHeldKey(), false);
					Game.player.clearRoute();
				} else if(GameView.getKeyState(19) >=1 || GameView.getKeyState(9) >=1 ) {
					if (MapNodeRegistry.canTeleport() || paused) {
						GameView.resetKeys();
						return;
					}
					TouchController.handleKeyAction(1, GameView.findHeldKey(), false);
					Game.player.clearRoute();
				} else if(GameView.getKeyState(20) >=1 || GameView.getKeyState(15) >=1 ) {
					if (MapNodeRegistry.canTeleport() || paused) {
						GameView.resetKeys();
						return;
					}
					TouchController.handleKeyAction(3, GameView.findHeldKey(), false);
					Game.player.clearRoute();
				} else if(GameView.getKeyState(23) == 1 || GameView.getKeyState(12) ==1 ) {
					this.handleAction();
				} else {
					// A drag picks its dominant axis, and ties go to vertical, so a drag of (5,
					// -5) moves in direction 1 with key 19.
					if(GameView.getPointState() == 3 && Game.dragging) {
						int dragendX = GameView.getDraggedX();
						int dragendY = GameView.getDraggedY();
						int absX = dragendX <= 0 ? dragendX * -1 : dragendX;
						int absY = dragendY <= 0 ? dragendY * -1 : dragendY;
						if (absX <= absY) {
							if (GameView.getDraggedY() > 0) {
								if (MapNodeRegistry.canTeleport() || paused) {
									GameView.resetKeys();
									return;
								}
								TouchController.handleKeyAction(3, 20, false);
							} else {
								if (MapNodeRegistry.canTeleport() || paused) {
									GameView.resetKeys();
									return;
								}
								TouchController.handleKeyAction(1, 19, false);
							}
						} else {
							if (GameView.getDraggedX() > 0) {
								if (MapNodeRegistry.canTeleport() || paused) {
									GameView.resetKeys();
									return;
								}
								TouchController.handleKeyAction(2, 22, false);
							} else {
								if (MapNodeRegistry.canTeleport() || paused) {
									GameView.resetKeys();
									return;
								}
								TouchController.handleKeyAction(0, 21, false);
							}
						}
						Game.player.clearRoute();
					} else {
						TouchController.handlePointerUp();
					}
				}
			} else if (currentAction != 12 && (this.anim.flags & 8) != 0) {
				currentAction = 0;
			}
		} else if (phase2 == 1) {
			// If the position matches the current route triple when tryEnter succeeds, the route
			// advances and is dropped once routeIndex * 3 reaches its length; a 6-entry route
			// clears after its second step.
			if (GameView.containsKey((byte) 13)) {
				;
			} else {
				if (tryEnter(this)) {
					if (Game.player.routeIndex != -1) {
						if (isOnRoute()) {
							Game.player.routeIndex++;
							if (Game.player.routeIndex * 3 >= Game.player.route.length) {
								Game.player.clearRoute();
							}
						}
					}
					setPhase(0);
					currentAction = 0;
				}
			}
			// A new drag cancels the walk. A tap that TouchController.isAllowed accepts on both
			// axes, released above the bottom 140 pixels, retargets the walk to that point in map
			// coordinates.
			if(GameView.getPointState() == 3 && Game.dragging) {
				if (paused) {
					GameView.resetKeys();
					return;
				}
				setPhase(0);
				Game.player.clearRoute();
			} else if (!Game.dragging && GameView.getPointState() == -1 
					&& TouchController.isAllowed(GameView.getUpX(), GameView.downX)
					&& TouchController.isAllowed(GameView.getUpY(), GameView.downY)
					&& GameView.getUpY() < GameView.height - 140) {
				if (paused) {
					GameView.resetKeys();
					return;
				}
				TouchController.tryMoveTo(GameView.getPointX() + TileScroller.scrollX, GameView.getPointY() + TileScroller.scrollY);
				GameView.resetPoint();
				Game.player.clearRoute();
			}else {
				TouchController.handlePointerUp();
			}
		}
		// Key 1 opens the system menu and key 2 the memo, each only at state 1 and blocked while
		// paused; the memo is also blocked while teleport is possible.
		if(GameView.getKeyState(1) == 1) {
			if (paused) {
				GameView.resetKeys();
				return;
			}
			Popups.show("sysMenu");
			GameView.resetKeys();
		} else if(GameView.getKeyState(2) == 1) {
			if (MapNodeRegistry.canTeleport() || paused) {
				GameView.resetKeys();
				return;
			}
			openMemo();
		}
		if (currentAction != previousAction) {
			this.stepAlong(currentAction, 1, 0);
		}
		if (phase2 == 0) {
			this.moveStep(true, -1, -1);
		} else {
			this.moveStep(false, homeX, homeY);
		}
		this.tickChildren();
		overlay.update();
		this.anim.moveToNextPoint(0);
		// Below 30, advanceTurn searches and may jump counter to 30; from 30 to 49 it waits, and
		// at 50 it wraps to 0 even if no longer paused.
		if (paused && counter < 30) {
			this.advanceTurn();
		} else if (paused && counter >= 30 && counter < 50) {
			counter++;
		} else if (counter >= 50) {
			counter = 0;
		}
		if (MapNodeRegistry.canTeleport()) {
			return;
		}
		// A player that stays still sends nothing; a skill cancel follows the position when the
		// queued key type is 8.
		if (GameView.frameCount % 2 == 0) {
			if (lastX != this.posX || lastY != this.posY) {
				this.sendPosition();
				if (GameView.peekKeyType() == 8) {
					this.sendCancel();
				}
			}
		}
		// Only the first sprite with flag 0x10 that collides while both are in phase 0 is taken,
		// because this.phase becomes 1 at once.
		if (paused || phase2 == 1 || phase == 1)
			return;
		for (int i = 0; i < TileScroller.spriteCount; i++) {
			if (TileScroller.sprites[i] != this && (TileScroller.sprites[i].flagBits & 0x10) != 0) {
				if (TouchController.piecesCollide(this, TileScroller.sprites[i], false)) {
					if (TileScroller.sprites[i].phase == 0 && this.phase == 0) {
						TileScroller.sprites[i].phase = this.phase = 1;
						this.beginRoute();
						if (focusEntity != TileScroller.sprites[i]) {
							focusEntity = TileScroller.sprites[i];
						}
					}
				}
			}
		}
	}

	/**
	 * Opcode 33 with x and y as shorts; recording them stops update from resending until the next
	 * move.
	 */
	public void sendPosition() {
		PacketBuffer out = Game.connection.getWritePacket();
		out.writeByte(33);
		out.writeShort(this.posX);
		out.writeShort(this.posY);
		Game.connection.advanceWrite();
		lastX = posX;
		lastY = posY;
	}

	/**
	 * Sends opcode 58 with the skill id only when a skill is pending and skillIndex is positive,
	 * clearing the index and timer first.
	 */
	public void sendCancel() {
		if (Cache.pendingSkill && Cache.skillIndex > 0) {
			Cache.skillIndex = -1;
			Cache.skillTimer = 0;
			PacketBuffer out = Game.connection.getWritePacket();
			out.writeByte(58);
			out.writeByte(Cache.skillId);
			Game.connection.advanceWrite();
		}
	}

	/**
	 * Acts only with no active route: it returns to phase 0, snaps in place, picks action 0 or 1
	 * by facing and marks the position as already sent.
	 */
	public void beginRoute() {
		if (routeIndex == -1) {
			setPhase(0);
			resetPosition(posX, posY);
			stepAlong(facing == 0 ? 0 : 1, 1, 0);
			lastX = posX;
			lastY = posY;
		}
	}

	public void clearRoute() {
		routeIndex = -1;
		route = null;
	}

	public void halt() {
		setPhase(0);
		clearRoute();
	}

	/**
	 * Each slot's frame count is decremented before the check, and only positive counts draw; odd
	 * types drift right, even types drift left, and all rise one pixel per frame.
	 */
	@Override
	public void draw(GraphicsContext gc, int dx, int dy) {
		super.draw(gc, dx, dy);
		for (int i = 0; i < effects.length; i++) {
			if (--effects[i][1] > 0) {
				if ((effects[i][0] & 1) == 1) {
					effects[i][2]++;
				} else {
					effects[i][2]--;
				}
				effects[i][3]--;
				MessageOverlay.drawOutlinedText(gc, effects[i][2] - dx, effects[i][3] - dy, effectLabels[effects[i][0]],
						0xff0000, 0, 20);
			}
		}
	}

	/**
	 * Odd types start at posX; even types start one label width to the left, so their text ends at
	 * posX; both start 20 pixels above the player.
	 */
	public void addEffect(int type, int duration) {
		int[] effect = effects[cursor++];
		effect[0] = type;
		effect[1] = duration;
		if ((type & 1) == 1) {
			effect[2] = posX;
		} else if ((type & 1) == 0) {
			effect[2] = posX - ScrollBox.primaryFont.stringWidth(effectLabels[type]);
		}
		effect[3] = posY - 20;
		if (cursor >= effects.length) {
			cursor = 0;
		}
	}

	/**
	 * Squared distance needs no square root; (3, 4) to (0, 0) gives 25.
	 */
	public static int distanceSq(int aX, int aY, int bX, int bY) {
		int dx = aX - bX;
		int dy = aY - bY;
		return dx * dx + dy * dy;
	}

	/**
	 * Triple routeIndex sits at entries routeIndex * 3 to routeIndex * 3 + 2; routeIndex 1 reads
	 * entries 3, 4 and 5.
	 */
	public boolean isOnRoute() {
		if (Game.mapId != route[0 + routeIndex * 3]) {
			return false;
		}
		if (posX != route[0 + routeIndex * 3 + 1]) {
			return false;
		}
		if (posY != route[0 + routeIndex * 3 + 2]) {
			return false;
		}
		return true;
	}

	public final void onIdle() {
		if ((phase2 == 0) || (phase2 == 1)) {
			idleAction();
		}
	}

	public final void idleAction() {
	}

	/**
	 * Without a target, the first four calls rotate facing2 through 0 to 3, giving
	 * findNearestTarget a reach of 30, 50, 70 or 90; counter then climbs to 25 and wraps to 0.
	 * With a target, it cancels any pending skill, reports the position, turns and walks toward
	 * the target, and sets counter to 30, so update waits 20 frames.
	 */
	public void advanceTurn() {
		Actor nearest = findNearestTarget();
		// while nothing is in range, widen the search radius a few times
		if (nearest == null && counter < 4) {
			counter++;
			facing2 = (facing2 + 1) % 4;
			return;
		}
		if (nearest != null) {
			sendCancel();
			sendPosition();
			actToward(nearest, 0, 1, 0);
			TouchController.tryMoveTo(nearest.posX, nearest.posY);
			counter = 30;
		} else if (counter >= 4 && counter < 25) {
			counter++;
		} else if (counter >= 25) {
			counter = 0;
		}
	}

	/**
	 * Keeps the sprite with flag 8 and the smallest squared distance among those overlapsSprite
	 * accepts; ties keep the earlier sprite, and null means none qualified.
	 */
	public Actor findNearestTarget() {
		Actor target = null;
		int bestDist = Integer. MAX_VALUE;
		for (int i = -1; ++i < TileScroller.spriteCount;) {
			if ((TileScroller.sprites[i].flagBits & 8) == 0) {
				continue;
			}
			int dist = distanceSq(TileScroller.sprites[i].posX, TileScroller.sprites[i].posY, posX, posY);
			if (!TileScroller.sprites[i].overlapsSprite(posX, posY, 0, 0, 0, 0, facing2 * 20 + 30)) {
				continue;
			}
			if (bestDist > dist) {
				target = TileScroller.sprites[i];
				bestDist = dist;
			}
		}
		return target;
	}

	/**
	 * Clears input, returns the player to phase 0 and makes it the focus again with its actor
	 * phase also 0.
	 */
	public static void reset2() {
		GameView.resetKeys();
		Game.player.setPhase(0);
		focusEntity = Game.player;
		focusEntity.phase = 0;
	}

	public void resetWorld() {
		Game.sceneStack.clear();
		TileScroller.clearSprites();
		Timer.reset();
		clearFreeList();
		MapNodeRegistry.ids = null;
		MapNodeRegistry.stats = null;
		Cache.flush();
		Cache.reset();
		ActionSlot.tickAllC();
		ActionSlot.tickAll();
	}

	/**
	 * Entering phase 0 also releases the held tile.
	 */
	public final void setPhase(int state) {
		phase2 = state;
		if (state == 0) {
			releaseTile();
		}
	}

	/**
	 * Clearing pointer and keys stops the same press from firing again on the next frame.
	 */
	public final void openMemo() {
		CommandReader.execute("vm:memo");
		GameView.resetPoint();
		GameView.resetKeys();
	}

	/**
	 * Ids 0 to 3 get their own labels; any other id, negatives included, gets the fallback label.
	 */
	public static String labelFor(int raceId) {
		switch (raceId) {
			case 0 :
				return "战鬼";
			case 1 :
				return "仙灵";
			case 2 :
				return "圣僧";
			case 3 :
				return "罗刹";
		}
		return "无";
	}
}
