package app.game.ads.config;

/**
 * Ad settings. Each new AdConfig replaces the shared instance.
 */
public class AdConfig {

	public static AdConfig instance;

	/** A placeholder, not a real ad unit id. */
	private static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	public AdConfig() {
		instance = this;
	}

	public String getAdUnitId() {
		return BANNER_AD_UNIT_ID;
	}
}
