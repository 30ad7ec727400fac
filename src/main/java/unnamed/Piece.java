package unnamed;

public class Piece {
	public int cellX;
	public int cellY;
	public int frame;
	public byte state;
	public long timestamp;
	
	public void setFrame(int frame) {
		this.frame = frame;
	}
	
	public void setCell(int cellX, int cellY) {
		int shift = TileScroller.tileShift;
		// Pixel coordinates become cell indices by shifting right by TileScroller.tileShift.
		this.cellX = cellX >> shift;
		this.cellY = cellY >> shift;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	// 状态1闪烁画框, 2-5画框, 6及以上画图块
	public void draw(
		GraphicsContext g,
		int offsetX,
		int offsetY,
		int cellSize) {
		g.setColor(frame);
		if(state == 1) {
			// State 1 skips drawing whenever GameView.frameCount is a multiple of 5, so the frame
			// flickers.
			if((GameView.frameCount % 5) == 0) return;
		} else if(state <= 1 || state >= 6) {
			if(state >= 6 && Game.getImage(0) != null) {
				// The source x moves 3 per state: state 6 reads from 93 and state 7 from 96.
				TileScroller.drawTileClipped(
					g,
					Game.getImage(0),
					cellX * cellSize + offsetX,
					cellY * cellSize + offsetY,
					(state - 6) * 3 + 93,
					12,
					3,
					8,
					0);
			}
			return;
		}
		// The frame spans 3×3 cells and starts one pixel up and left of the cell.
		g.strokeRect(cellX * cellSize + offsetX - 1, cellY * cellSize + offsetY - 1, cellSize * 3, cellSize * 3);
	}
	
	public void setState(int state) {
		this.state = (byte)state;
	}

}
