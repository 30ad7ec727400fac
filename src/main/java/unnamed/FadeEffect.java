/*
 * Static screen wipes sharing one radius: reset restores it to 16, and each draw call shrinks it
 * by 2 before painting, giving sizes 14, 12 and so on. drawCountdown paints vertical bars 20
 * pixels apart; drawIrisFade paints a grid of squares.
 */
package unnamed;

public class FadeEffect {
	public static int centerX;
	public static int pulse;
	public static int radius;
	public static int fadeStep;

	static {
		radius = 16;
		fadeStep = 0;
		centerX = GameView.width >> 1;
	}

	public static void reset() {
		centerX = GameView.width >> 1;
		pulse = 0;
		radius = 16;
		fadeStep = 0;
	}

	public static void drawCountdown(GraphicsContext g) {
		int size;
		if (radius <= 0) {
			return;
		}

		size = radius -= 2;
		g.setColor(0);

		for (int dx = 0; dx < (GameView.width >> 4) + 1; ++dx) {
			g.fillRect(dx * 20, 0, size, GameView.height);
		}
	}

	public static boolean isFinished() {
		return radius < 0;
	}

	public static boolean drawIrisFade(GraphicsContext g) {
		int size;
		// Done only once radius is below zero, the same test isFinished uses.
		if (radius < 0) {
			return true;
		}

		size = radius -= 2;
		g.setColor(0);
		int half = size >> 1;

		for (int y = 0; y < (GameView.height >> 4) + 1; ++y) {
			for (int x = 0; x < (GameView.width >> 4) + 1; ++x) {
				g.fillRect(x * 16 - half, y * 16 - half, size, size);
			}
		}

		return false;
	}

}
