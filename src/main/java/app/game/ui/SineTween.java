/*
 * Easing helpers that map a step out of steps onto 0..range along a quarter sine or cosine curve,
 * plus fields for a tween's start, target and timing that resetState fills. Step 0 gives 0, and
 * any step at or past steps gives range.
 */
package app.game.ui;

public class SineTween {

	private int currentStep;

	private int stepCount;

	private int offset;

	private int phase;

	private int duration;

	private int delay;

	int startValue;

	int maxAngle;

	int baseAngle;

	int targetValue;

	int currentValue;

	public SineTween() {
		this.currentStep = 0;
		this.stepCount = 0;
		this.offset = 0;
		this.phase = 0;
		this.targetValue = 0;
		this.currentValue = 0;
	}

	public float sinePart(int step, int steps, int range) {
		if (step == 0)
			return 0.0F;
		if (step >= steps)
			return range;
		return (float) (range * Math
				.sin(Math.toRadians(90.0F * step / steps)));
	}

	public int sineInt(int step, int steps, int range) {
		if (step == 0)
			return 0;
		if (step >= steps)
			return range;
		// Example: step 1 of 2 with range 100 gives 100 * sin(45 degrees), about 70.7, truncated
		// to 70.
		return (int) (range * Math.sin(Math.toRadians(90.0F * step
				/ steps)));
	}

	public int cosineInt(int step, int steps, int range) {
		if (step == 0)
			return 0;
		if (step >= steps)
			return range;
		// Eases in: step 1 of 2 with range 100 gives 100 - 70.7 = 29.3, truncated to 29.
		return (int) (range - range * Math.cos(Math.toRadians(90.0F
				* step / steps)));
	}

	public void resetState(int start, int end, int duration) {
		currentStep = 0;
		stepCount = 0;
		offset = 0;
		phase = 0;
		this.duration = duration;
		delay = 0;
		maxAngle = 90;
		baseAngle = 0;
		startValue = start;
		targetValue = end;

	}
}
