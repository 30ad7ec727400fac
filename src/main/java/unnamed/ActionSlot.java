/*
 * Hotbar slots holding a skill (kind 0), an item (kind 1) or a built-in action (kind 2). They live
 * in Player's wideTiles (paged seven at a time by pageIndex), baseTiles and activeTiles arrays.
 * Server data enters through readSlots, then useSlot, then assign on the chosen slot, while
 * initKeys fills activeTiles with seven actions. updateAll runs update on the visible slots, which
 * turns key or pointer input into Cache.useSkill, Cache.useItem or activate. Cooldowns arrive
 * through the setCooldown methods, drop one unit per updateStates call, and draw shows them as a
 * bar, with a separate layout for 320-pixel-wide screens.
 */
package unnamed;

import xc.yi.XiyouActivity;

public class ActionSlot {
	/**
	 * Current page of wideTiles; page p covers indexes p*7 to p*7+6, so page 2 starts at 14.
	 */
	public static byte pageIndex;
	public byte slotNumber;
	public boolean active;
	public boolean fading;
	public int posX, posY;
	/**
	 * -1 marks an empty slot; update dispatches on 0, 1 and 2.
	 */
	public byte kind = -1;
	public short skillId;
	public short cooldown;
	/**
	 * Pixels of cooldown bar per remaining cooldown unit, chosen by updateLevelFrame.
	 */
	public byte cooldownFrame;
	/**
	 * Side of the square used for hit tests and highlight frames.
	 */
	public static byte slotSize = 110;
	/**
	 * Id passed to Cache.useSkill or useItem and matched by setCooldownIfMatch; for kinds 0 and 1
	 * it holds the packet value, for actions 0.
	 */
	public int slotKey;
	public short fadeTicks;
	public boolean pendingUse;
	/**
	 * For kind 2 slots, the action number 1 to 7 that activate switches on.
	 */
	public short itemId = -1;
	public int remainingAmount = 0;

	/**
	 * Places slot number slot+1 on a row near the bottom: x = marginLeft +
	 * 2*spacing*(slotNumber-1), y = height - 2*halfHeight. With width 320 and kindCode 0, slot 2
	 * lands at x 150 and y height-60; with kindCode 1 marginLeft becomes (320+50-231)>>1 = 69.
	 */
	public ActionSlot(int slot, int kindCode) {
		this.slotNumber = (byte) (slot + 1);
		int halfHeight = 30;
		int spacing = 25;
		int marginLeft = 50;
		if (kindCode == 0) {
			if (GameView.width != 320) {
				int totalWidth = 700;
				// Centres a 700-pixel row: width 1280 gives marginLeft 290 and a 100-pixel step
				// between slots.
				marginLeft = GameView.width - totalWidth >> 1;
				halfHeight = 60;
				spacing = 50;
			}
		} else {
			if (GameView.width == 320) {
				marginLeft = GameView.width + 50 - 231 >> 1;
			} else {
				marginLeft = GameView.width - 102 - 462 >> 1;
				halfHeight = 40;
				spacing = 50;
			}
		}
		int posY = GameView.height - halfHeight * 2;
		this.setPosition(marginLeft + spacing * 2 * (this.slotNumber - 1), posY);
	}

	/**
	 * Maps the seven key codes initKeys uses to slot numbers 1 to 7 in that order; any other code
	 * gives 8.
	 */
	public static int keyToIndex(int key) {
		switch (key) {
			case 7:
				return 1;
			case 8:
				return 2;
			case 10:
				return 3;
			case 14:
				return 4;
			case 16:
				return 5;
			case 17:
				return 6;
			case 18:
				return 7;
			default:
				return 8;
		}
	}

	/**
	 * Type 0 updates the seven visible slots, taken from the current wideTiles page when
	 * Cache.mode is 0 and from the first seven baseTiles otherwise; type 1 updates activeTiles 0
	 * to 6; other types do nothing.
	 */
	public static void updateAll(int type) {
		ActionSlot tile;
		int i;
		if (type == 0) {
			int base = pageIndex * 7;
			for (i = -1; ++i < 7;) {
				if (Cache.mode == 0) {
					tile = Player.wideTiles[base + i];
				} else {
					tile = Player.baseTiles[i];
				}

				// Skips slots whose slotNumber is outside 1 to 7.
				if (tile.slotNumber >= 1 && tile.slotNumber <= 7) {
					tile.update();
				}
			}
		} else if (type == 1) {
			for (i = -1; ++i < 7;) {
				tile = Player.activeTiles[i];
				tile.update();
			}
		}

	}

	/**
	 * Kind 2 fills the activeTiles slot found by keyToIndex and stores itemIndex as its action
	 * number. Other kinds fill wideTiles at keyCode-5 on the current page (key 5 on page 1 gives
	 * index 7) and keep itemIndex as slotKey instead.
	 */
	public static void useSlot(int keyCode, int kindCode, int itemIndex, int skillId) {
		int idx;
		if (kindCode == 2) {
			idx = keyToIndex(keyCode);
			Player.activeTiles[idx - 1].assign(skillId, (short) itemIndex, kindCode, 0);
		} else {
			idx = keyCode - 5 + pageIndex * 7;
			Player.wideTiles[idx].assign(skillId, (short) 0, kindCode, itemIndex);
		}

	}

	/**
	 * After one skipped byte and a count byte, each record is a kind byte, a key byte, an unsigned
	 * skill byte and an int value, 7 bytes in all. The count is signed, so a raw value above 127
	 * reads as negative and no records are read.
	 */
	public static void readSlots(PacketBuffer buf) {
		buf.readNextByte();
		byte count = buf.readNextByte();

		for (int i = -1; ++i < count;) {
			byte kind = buf.readNextByte();
			byte key = buf.readNextByte();
			int skillId = buf.readUnsignedByte();
			int value = buf.readInt();
			useSlot(key, kind, value, skillId);
		}

	}

	/**
	 * Draws every activeTiles slot: a frame, then its icon from column i*76 of slotImage. Slot 1
	 * switches to altSlotImage when MapNodeRegistry.canTeleport is false.
	 */
	public static void drawSlots(GraphicsContext g) {
		int length = Player.activeTiles.length;
		Game.slotSheet.doubleSize();

		int i;
		for (i = 0; i < length; ++i) {
			TileScroller.drawTileClipped(g, Game.slotSheet, Player.activeTiles[i].posX, Player.activeTiles[i].posY, 0, 0,
					100, 100, 0);
			if (i != 1 || MapNodeRegistry.canTeleport()) {
				Game.slotImage.doubleSize();
				TileScroller.drawTileClipped(g, Game.slotImage, Player.activeTiles[i].posX + 10,
						Player.activeTiles[i].posY + 10, i * 38 * 2, 0, 76, 74, 0);
			} else {
				Game.altSlotImage.doubleSize();
				TileScroller.drawTileClipped(g, Game.altSlotImage, Player.activeTiles[i].posX + 10,
						Player.activeTiles[i].posY + 10, 0, 0, 76, 74, 0);
			}

			// Slots 2, 4 and 3 blink when Game.isUnlocked holds for 1, 2 and 4 respectively; the
			// outline is skipped on frames divisible by 5.
			boolean shouldBlink = i == 2 && Game.isUnlocked(1) || i == 4 && Game.isUnlocked(2)
					|| i == 3 && Game.isUnlocked(4);
			if (shouldBlink && GameView.frameCount % 5 != 0) {
				g.setPaintColor(Color2.RED);
				g.strokeRect(Player.activeTiles[i].posX, Player.activeTiles[i].posY, slotSize, slotSize);
				g.strokeRect(Player.activeTiles[i].posX - 1, Player.activeTiles[i].posY - 1, slotSize + 2,
						slotSize + 2);
			}
		}

	}

	// Draws the cooldown overlay over a slot, clipped to the given height.
	public static final void drawBar(GraphicsContext g, int x, int y, int height) {
		// The clip is saved here and restored at the end, so the caller's clip survives. The
		// overlay image repeats every 10 pixels down, over a width of slotSize on wide screens and
		// 90 on 320-pixel screens.
		int prevX;
		int prevY;
		int prevW;
		int prevH;
		if (GameView.width != 320) {
			prevX = g.getClipX();
			prevY = g.getClipY();
			prevW = g.getClipWidth();
			prevH = g.getClipHeight();
			g.setClip(x, y, slotSize, height);
			for (int i = 0; i < height; i += 10) {
				g.drawImageAligned(Game.getImage(15), x, y - 1 + i, 0);
			}
		} else {
			prevX = g.getClipX();
			prevY = g.getClipY();
			prevW = g.getClipWidth();
			prevH = g.getClipHeight();
			g.setClip(x, y, 90, height);
			for (int i = 0; i < height; i += 10) {
				g.drawImageAligned(Game.getImage(15), x, y - 1 + i, 0);
			}
		}
		g.setClip(prevX, prevY, prevW, prevH);
	}

	/**
	 * Edges count as inside: a 110-wide rect at x 0 accepts x 110.
	 */
	public static boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
		return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
	}

	/**
	 * Label digit for a slot number: 1 to 7 unchanged, anything else -1.
	 */
	public static final int toIndex(int number) {
		switch (number) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
			case 7:
				return 7;
			default:
				return -1;
		}
	}

	/**
	 * Touches every wideTiles slot, not only the visible page, so a hidden slot with the same
	 * slotKey and kind also gets the cooldown.
	 */
	public static void setCooldownByKey(int key, int kind, int cooldown) {
		for (int i = -1; ++i < Player.wideTiles.length;) {
			Player.wideTiles[i].setCooldownIfMatch(key, kind, cooldown);
		}

	}

	public static void setCooldownAt(int index, int skillId, int kind, int cooldown) {
		Player.baseTiles[index].assign(cooldown, (short) 0, skillId, kind);
	}

	/**
	 * Draws the visible row of seven slots with a counter on the left; the counter shows 5 to 8 by
	 * the player's savedType when Cache.mode is 0, else 17. Each tile.draw uses the slot's own
	 * posX and posY plus the offsets, so icons follow the constructor layout, not the cell x
	 * computed here.
	 */
	public static void drawPanel(GraphicsContext g, int size, int offsetX, int offsetY) {
		int x;
		int y;
		int i;
		if (GameView.width != 320) {
			int base = pageIndex * 7;
			y = offsetY;

			TouchController.drawCounter(g, offsetX - 54, y,
					Cache.mode == 0 ? new int[]{5, 6, 7, 8}[Game.player.savedType] : 17);

			for (i = -1; ++i < 7;) {
				ActionSlot tile =
						Cache.mode == 0 ? Player.wideTiles[base + i] : Player.baseTiles[i];
				x = offsetX + i * size;
				y = offsetY;
				TileScroller.drawTileClipped(g, Game.slotSheet, x, y, 0, 0, size, size, 0);
				tile.draw(g, 7, 35);
				TouchController.drawDigits(g, Game.getImage(3), toIndex(i + 1), x + 36, y + 2, 3);
			}
		} else {
			y = GameView.height - 30;
			int base = pageIndex * 7;
			TouchController.drawCounter(g, 37, y,
					Cache.mode == 0 ? new int[]{5, 6, 7, 8}[Game.player.savedType] : 17);

			for (i = -1; ++i < 7;) {
				ActionSlot tile =
						Cache.mode == 0 ? Player.wideTiles[base + i] : Player.baseTiles[i];
				// Narrow layout: cells 25 pixels apart from x 50, each with a grey rounded backing
				// and a frame cut from image 7 at source x 130.
				int baseX = 50 + i * 25;
				int baseY = y;
				int prevColor = g.getColor();
				g.setColorRgb(76, 77, 78);
				g.fillRoundRect(baseX + 3, baseY + 3, 18, 18, 3, 3);
				g.setColor(prevColor);
				TileScroller.drawTileClipped(g, Game.getImage(7), baseX, baseY, 130, 0, 24, 24, 0);
				tile.draw(g, 3, 3);
				TouchController.drawDigits(g, Game.getImage(3), toIndex(i + 1), baseX + 18, baseY + 2, 3);
			}
		}

	}

	public static void setCooldownForC(int slot, int kind, int cooldown) {
		for (int i = -1; ++i < Player.baseTiles.length;) {
			Player.baseTiles[i].setCooldownIfMatch(slot, kind, cooldown);
		}

	}

	/**
	 * Empties all wideTiles slots; cooldown values are left as they are.
	 */
	public static void tickAll() {
		for (int i = -1; ++i < Player.wideTiles.length;) {
			Player.wideTiles[i].clear();
		}

	}

	public static void tickAllC() {
		for (int i = -1; ++i < Player.baseTiles.length;) {
			Player.baseTiles[i].clear();
		}

	}

	/**
	 * One unit per call, applied only to the current wideTiles page and the first seven baseTiles;
	 * slots on other pages keep their cooldown until shown.
	 */
	public static void updateStates() {
		int base = pageIndex * 7;
		int i;
		for (i = -1; ++i < 7;) {
			if (Player.wideTiles[base + i].hasCooldown()) {
				Player.wideTiles[base + i].decrementCooldown();
			}
		}

		for (i = -1; ++i < 7;) {
			if (Player.baseTiles[i].hasCooldown()) {
				Player.baseTiles[i].decrementCooldown();
			}
		}

	}

	/**
	 * Gives activeTiles slot n (1 to 7) action number n with skill -1; that number is the itemId
	 * activate later switches on.
	 */
	public static void initKeys() {
		int[] keys = new int[]{7, 8, 10, 14, 16, 17, 18};

		for (int i = -1; ++i < 7;) {
			useSlot(keys[i], 2, i + 1, -1);
		}

	}

	public static void resetCooldowns() {
		int base = pageIndex * 7;
		int i;
		for (i = -1; ++i < 7;) {
			Player.wideTiles[base + i].cooldown = 0;
			Player.baseTiles[i].cooldown = 0;
		}

	}

	/**
	 * Key code checked by isAvailable. Skills and items on slots 1 to 7 use 8 to 14; actions reuse
	 * the initKeys codes, so action slot 3 maps to 10. Any other slot number gives -1.
	 */
	public final int getSkillCode() {
		if (this.kind != 2) {
			switch (this.slotNumber) {
				case 1:
					return 8;
				case 2:
					return 9;
				case 3:
					return 10;
				case 4:
					return 11;
				case 5:
					return 12;
				case 6:
					return 13;
				case 7:
					return 14;
				default:
					break;
			}
		} else {
			switch (this.slotNumber) {
				case 1:
					return 7;
				case 2:
					return 8;
				case 3:
					return 10;
				case 4:
					return 14;
				case 5:
					return 16;
				case 6:
					return 17;
				case 7:
					return 18;
				default:
					break;
			}
		}

		return -1;
	}

	public void decrementCooldown() {
		if (this.cooldown > 0) {
			this.cooldown = (short) (this.cooldown - 1);
		}

	}

	public void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	/**
	 * A slot matches only when both slotKey and kind agree; updateLevelFrame then rescales the bar
	 * for the new value.
	 */
	public void setCooldownIfMatch(int slot, int kindCode, int cooldown) {
		if (this.slotKey == slot && this.kind == kindCode) {
			this.cooldown = (short) cooldown;
			this.updateLevelFrame();
		}

	}

	/**
	 * Marks the slot active and leaves its cooldown unchanged.
	 */
	public void assign(int skillId, short itemIndex, int kindCode, int keyCode) {
		this.skillId = (short) skillId;
		this.itemId = itemIndex;
		this.kind = (byte) kindCode;
		this.slotKey = keyCode;
		this.setActive(true);
	}

	/**
	 * Inactive slots draw nothing, and kind 2 draws no icon here. Icon sheets hold 7 cells per
	 * row: on wide screens skillId 9 reads the 72-pixel cell at source (144, 72); items subtract
	 * 100 first, so 108 reads (72, 72).
	 */
	public void draw(GraphicsContext g, int offsetX, int offsetY) {
		if (!this.getActive()) {
			return;
		}

		if (GameView.width != 320) {
			switch (this.kind) {
				case 0:
					TileScroller.drawTileClipped(g, Game.skillSheet, this.posX + offsetX + 8,
							this.posY + offsetY, this.skillId % 7 * 36 * 2, this.skillId / 7 * 36 * 2, 72, 72, 0);
					break;
				case 1:
					TileScroller.drawTileClipped(g, Game.itemSheet, this.posX + offsetX, this.posY + offsetY,
							(this.skillId - 100) % 7 * 36 * 2, (this.skillId - 100) / 7 * 36 * 2, 72, 72, 0);
			}

			if (this.cooldown > 0) {
				// Bar height is cooldown*cooldownFrame capped at 90: cooldown 3 with frame 5 gives
				// 15, cooldown 50 with frame 2 gives 90.
				drawBar(g, this.posX + offsetX, this.posY + offsetY,
						this.cooldown * this.cooldownFrame <= 90 ? this.cooldown * this.cooldownFrame : 90);
				// The extra outline marks the last cooldown unit.
				if (this.cooldown == 1) {
					g.setColor(65280);
					g.strokeRoundRect(this.posX + offsetX - 2, this.posY + offsetY - 2, 96, 96, 5, 5);
				}
			}

			// Wide screens highlight on a plain touch; narrow screens need isHovered's stricter
			// test.
			if (this.isTouched() || this.isAvailable()) {
				g.setColor(16777215);
				g.strokeRect(this.posX + offsetX - 1, this.posY + offsetY - 1, 96, 96);
			}
		} else {
			switch (this.kind) {
				case 0:
					TileScroller.drawTileClipped(g, Game.getImage(4), this.posX + offsetX, this.posY + offsetY,
							this.skillId % 7 * 18 * 2, this.skillId / 7 * 18 * 2, 36, 36, 0);
					break;
				case 1:
					TileScroller.drawTileClipped(g, Game.getImage(11), this.posX + offsetX, this.posY + offsetY,
							(this.skillId - 100) % 7 * 36, (this.skillId - 100) / 7 * 36, 36, 36, 0);
			}

			if (this.cooldown > 0) {
				drawBar(g, this.posX + offsetX, this.posY + offsetY,
						this.cooldown * this.cooldownFrame <= 90 ? this.cooldown * this.cooldownFrame : 90);
				if (this.cooldown == 1) {
					g.setColor(65280);
					g.strokeRoundRect(this.posX + offsetX - 2, this.posY + offsetY - 2, 21, 21, 5, 5);
				}
			}

			if (this.isHovered() || this.isAvailable()) {
				g.setColor(16777215);
				g.strokeRect(this.posX + offsetX - 1, this.posY + offsetY - 1, 21, 21);
			}
		}

		RectBatch.flushRects(g);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getActive() {
		return this.active;
	}

	/**
	 * Counts up to 60 ticks, then ends the fade; fadeTicks is not reset here.
	 */
	public void tickFade() {
		if (this.fading) {
			if (this.fadeTicks < 60) {
				++this.fadeTicks;
			} else {
				this.fading = false;
			}
		}

	}

	public boolean hasCooldown() {
		return this.cooldown > 0;
	}

	/**
	 * Cooldown is kept, so a cleared slot can still tick down.
	 */
	public void clear() {
		this.itemId = this.skillId = -1;
		this.kind = -1;
		this.slotKey = 0;
		this.setActive(false);
	}

	public boolean isAvailable() {
		return GameView.getKeyState(this.getSkillCode()) >= 1;
	}

	/**
	 * Requires a pointer position, state 1, both axes passing TouchController.isAllowed against
	 * the press-down point, and the point inside the slotSize square.
	 */
	public boolean isHovered() {
		int currentX = GameView.getPointX();
		int currentY = GameView.getPointY();
		return currentX != -1 && currentY != -1 && GameView.getPointState() == 1
				&& TouchController.isAllowed(GameView.getPointX(), GameView.downX)
				&& TouchController.isAllowed(GameView.getPointY(), GameView.downY)
				&& inRect(currentX, currentY, this.posX, this.posY, slotSize, slotSize);
	}

	public boolean isTouched() {
		int currentX = GameView.getPointX();
		int currentY = GameView.getPointY();
		return GameView.getPointState() == 1
				&& inRect(currentX, currentY, this.posX, this.posY, slotSize, slotSize);
	}

	/**
	 * Runs the action numbered by itemId 1 to 7. Cases 2, 6 and 7 reach the shared
	 * CommandReader.execute at the end, the rest return early, and other values do nothing.
	 */
	public void activate() {
		String command;
		switch (this.itemId) {
			case 1:
				if (MapNodeRegistry.canTeleport()) {
					GameView.resetPoint();
				} else if (PacketBuffer.byteAt(Game.player.data, 0) >= 10) {
					Player p = Game.player;
					p.paused = !p.paused;
					if (Game.player.paused) {
						Game.player.savePosition();
						command = "pk:1";
					} else {
						Game.player.counter = 0;
						command = "pk:2";
					}

					CommandReader.execute(command);
				} else {
					XiyouActivity.getInstance().sendStatus("角色等级需达到10级方可使用挂机功能", 5000);
					GameView.resetPoint();
				}

				return;
			case 2:
				command = MapNodeRegistry.canTeleport() ? "setFollow" : "setTeamStatus";
				break;
			case 3:
				CommandReader.execute("vm:memo");
				Game.openPanel(1, false);
				return;
			case 4:
				CommandReader.execute("vm:bags");
				Game.openPanel(4, false);
				return;
			case 5:
				CommandReader.execute("vm:taskList");
				Game.openPanel(2, false);
				return;
			case 6:
				command = "QuickItem";
				break;
			case 7:
				command = "vm:allAroundPlayer";
				break;
			default:
				return;
		}
		CommandReader.execute(command);
	}

	/**
	 * Without key 13 held, availability or hover triggers use. With it held, availability or touch
	 * triggers use only when no cooldown remains, otherwise a message is shown. After any dispatch
	 * the flag, keys and pointer are reset, so one press fires once.
	 */
	public void update() {
		if (this.getActive()) {
			if (!GameView.containsKey((byte) 13) && (this.isAvailable() || this.isHovered())) {
				this.pendingUse = true;
			} else if (GameView.containsKey((byte) 13) && (this.isAvailable() || this.isTouched())) {
				this.pendingUse = !this.hasCooldown();
				if (!this.pendingUse) {
					Cache.showMessage("CD未冷却");
				}
			}

			if (this.pendingUse) {
				switch (this.kind) {
					case 0:
						Cache.useSkill(this.slotKey);
						break;
					case 1:
						Cache.useItem(this.slotKey);
						break;
					case 2:
						// Only some actions are allowed while teleport is possible or while auto-battle is on
						if (MapNodeRegistry.canTeleport() && this.itemId != 2 && this.itemId != 6 && this.itemId != 5
								&& this.itemId != 3 || Game.player.paused && this.itemId != 1) {
							// Resets here too, because this early return skips the resets after
							// the switch.
							this.pendingUse = false;
							GameView.resetKeys();
							GameView.resetPoint();
							return;
						}

						this.activate();
						break;
				}

				this.pendingUse = false;
				GameView.resetKeys();
				GameView.resetPoint();
			}

			// The fade advances on every update of an active slot, used or not.
			this.tickFade();
		}

	}

	/**
	 * Bar pixels per cooldown unit: 2 gives 8, 3 gives 5, 4 gives 4, 5 gives 3, anything else 2.
	 * Full bars stay near 15 or 16 pixels for cooldowns 2 to 5, and from 45 up the 90 cap applies.
	 */
	public void updateLevelFrame() {
		switch (this.cooldown) {
			case 2:
				this.cooldownFrame = 8;
				break;
			case 3:
				this.cooldownFrame = 5;
				break;
			case 4:
				this.cooldownFrame = 4;
				break;
			case 5:
				this.cooldownFrame = 3;
				break;
			default:
				this.cooldownFrame = 2;
		}

	}
}
