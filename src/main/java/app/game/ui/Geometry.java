package app.game.ui;

public class Geometry {

	// Direction of (dx, dy) in whole degrees, 0 to 359; screen y grows downwards, so 90 points down.
	public static int angleOf(int dx, int dy) {
		int angle = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
		return angle < 0 ? angle + 360 : angle % 360;
	}
}
