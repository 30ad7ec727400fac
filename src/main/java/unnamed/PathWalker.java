/*
 * Steps an object along the points of one segment of a TileData track, waiting at each point for a
 * number of ticks and then moving forward or backward according to bit flags. start picks the
 * segment and first point, and moveToNextPoint is called each tick to count the wait and advance.
 * render refreshes points with the current point's bounds after every move or setting change. A
 * negative waitTicks halts movement, and position counts completed loops against count.
 */
package unnamed;

public final class PathWalker {

    // 当前点下标
    public int pointIndex;

    // 下标
    public int startIndex;

    // x方向位移
    public int deltaX;

    // y方向位移
    public int deltaY;

    public int segment;

    public int[] points = new int[4];

    /**
     * The two low bits go to the track when measuring and drawing; 8 marks that the end was
     * reached, 16 holds at the end, 32 runs backward, 64 loops and counts, and 128 suppresses the
     * end mark on the last point.
     */
    public int flags;

    public int waitTicks;

    public byte position;

    public byte count;

    public boolean wrapped;

    public TileData track;

    public byte getPosition() {
        return position;
    }

    /**
     * 更新位移
     */
    public void computeDelta() {
        deltaX = points[0] - points[2];
        deltaY = points[1] - points[3];
    }

    /**
     * 下一点，p_mode 为 0 时先等待当前点的停留时间
     */
    public void moveToNextPoint(int p_mode) {
        int ticks = this.waitTicks;
        if (ticks < 0) {
            return;
        }
        if (p_mode == 0) {
            this.waitTicks = ticks + 1;
            // With p_mode 0 the walker stays while the count before this call is at most the
            // point's entry value. After start (count 0) with an entry value of 2, the calls at 0,
            // 1 and 2 wait and the fourth advances.
            if (ticks <= track.getEntryFlags(segment, pointIndex)) {
                return;
            }
        }
        final int pointCount = track.getEntryCount(segment);
        // 是否逆向
        if ((flags & 32) == 0) {
            // 到达终点
            if (++pointIndex == pointCount - 1 && (flags & 128) == 0) {
                flags |= 8;
            } else if (pointIndex >= pointCount) { // 超过一点
                if ((flags & 16) != 0) { // 停在终点
                    --pointIndex;
                } else if ((flags & 64) != 0) { // 循环并计数
                    pointIndex = 0;
                    position++;
                    wrapped = true;
                    // Once the loop count is used up, the walker stays on the last point and
                    // returns before waitTicks and bounds are reset.
                    if (isFinished()) {
                        pointIndex = pointCount - 1;
                        return;
                    }
                } else if ((flags & 128) == 0) {
                    pointIndex = 0; // 回到第一点
                } else {
                    pointIndex = pointCount - 1;
                }
            }
        } else if (--pointIndex == 0) { // 第一点
            flags |= 8;
        } else if (pointIndex < 0) {
            if ((flags & 16) != 0) {
                pointIndex = 0;
            } else {
                pointIndex = pointCount - 1;
            }
        }
        waitTicks = 1;

        // 更新位移
        render(0, points);
    }

    public void start(int startPoint, int bitFlags, byte[] arr) {
        if (startPoint >= this.track.getGroupCount(0)) {
            startPoint = 0;
        }
        // -249 clears bits 8, 16, 32, 64 and 128 so that only bitFlags sets them; the low bits
        // survive.
        flags &= -249;
        this.startIndex = startPoint;
        flags |= bitFlags;
        this.segment = this.track.getLinkedIndex(0, startPoint, arr);
        if (this.segment == -1) {
            this.pointIndex = -1;
            return;
        }
        if ((this.flags & 32) == 0) {
            this.pointIndex = 0;
        } else {
            this.pointIndex = this.track.getEntryCount(this.segment) - 1;
        }
        this.waitTicks = 0;
        this.render(0, this.points);
    }

    /**
     * 计算当前边界
     */
    public void render(final int p_metr, final int[] p_bounds) {
        if (this.track == null) {
            return;
        }
        // A running walker is measured through getEntryBounds. A halted one uses getBounds for a
        // segment, or computeBounds for a bare point, and with neither p_bounds is left as it was.
        if (this.waitTicks >= 0) {
            this.track.getEntryBounds(
                    p_bounds, this.segment, this.pointIndex, p_metr,
                    this.flags & 3, 0, 0);
        } else if (this.segment >= 0) {
            this.track.getBounds(p_bounds, this.segment, this.pointIndex);
        } else if (this.pointIndex >= 0) {
            this.track.computeBounds(p_bounds, this.pointIndex, p_metr,
                    this.flags & 3, 0, 0);
        }
    }

    /**
     * 画当前路线
     */
    public void renderTo(final GraphicsContext ctx, final int sx,
                         final int sy, final byte[] dat) {
        this.track.drawEntry(ctx, this.segment, this.pointIndex,
                sx, sy, this.flags & 3, 0, 0, 1, dat);
    }

    public void setTrack(final TileData p_track) {
        this.track = p_track;
    }

    /**
     * 停止或开始
     *
     * @param stop 暂停的
     */
    public void setHalted(final boolean stop) {
        if (stop) { // 停止
            this.waitTicks = -1;
        } else { // 开始
            if (waitTicks < 0) {
                waitTicks = 0;
            }
            // Resuming also sets 16, so afterwards the walker holds at the end instead of
            // wrapping.
            flags |= 16;
        }
    }

    /**
     * 是否在末尾？
     */
    public boolean isNearEnd() {
        // With count 0 this is already true, since position 0 is at least -1.
        return position >= count - 1;
    }

    /**
     * 设定逆向
     */
    public boolean setReversed(final boolean p_rev) {
        // Parsed as ((flags & 2) != 0) == p_rev: when bit 2 already matches, nothing changes and
        // false is returned.
        if ((flags & 2) != 0 == p_rev) {
            return false;
        }
        if (p_rev) {
            flags |= 2;
        } else {
            flags &= -3;
        }
        render(0, points);
        return true;
    }

    public void reset() {
        position = count = 0;
    }

    public void setCount(final int p_count) {
        position = 0;
        // The byte cast wraps counts above 127; 200 becomes -56, which makes isFinished true at
        // once.
        this.count = (byte) p_count;
    }

    public boolean isFinished() {
        return position >= count;
    }

    /**
     * Looping wraps from the last point back to the first: it drops the hold on the last point
     * (16), the hold (128) and the counted loop (64). Callers only turn looping on.
     */
    public void setLooping(final boolean loop) {
        if (loop) {
            flags &= ~(16 | 64 | 128);
        }
    }

    /**
     * Plays on from the current point: ends a halt, clears the end mark (8) and measures the
     * frame, so deltaY holds the frame's top minus its bottom (minus the sprite height).
     */
    public void start() {
        if (waitTicks < 0) {
            waitTicks = 0;
        }
        flags &= -9;
        render(0, points);
        computeDelta();
    }

    /**
     * Jumps to point p_frame of the current segment (at most its last point) and waits there anew;
     * a halt is kept.
     */
    public void setFrame(final int p_frame) {
        if (track == null || segment < 0) {
            return;
        }
        final int last = track.getEntryCount(segment) - 1;
        // With 5 points, a p_frame of 7 becomes 4, and the end mark is then left as it was.
        pointIndex = p_frame < last ? p_frame : last;
        if (pointIndex < last) {
            flags &= -9;
        }
        if (waitTicks > 0) {
            waitTicks = 0;
        }
        render(0, points);
    }
}
