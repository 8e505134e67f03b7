package app.game.ui;

/**
 * The screen-change effect that the screens start, with the panel ids they show.
 */
public class ButtonPanel extends GameLoop {

	public static final int TITLE_PANEL = 0;

	public static final int SCENE_LOGO = 1;

	public static final int SCENE_GAME = 2;

	public ButtonPanel(BitmapCanvas target) {
		super(target);
	}
}
