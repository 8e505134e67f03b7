package com.gh.androcodi;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The saved settings and photo arrangement. SaveDatabase keeps it serialized in one row, so
 * every field, the ranking entries included, must be serializable. GameView sets the first-run
 * values; the rest start at plain Java defaults.
 */
public class SaveStore implements Serializable {
	private static final long serialVersionUID = 1L;

	public int revision;
	public int level;
	public int mode;
	public int quality;
	public int sound;
	public int hint;
	public int tutorial;
	public int count;			// 1 once an arrangement is saved; GameScreen.loadAll checks it
	public int rankMode;		// 0 high, 1 low (LogoScreen's toggle)
	public float scale;
	public float soundVolume;	// 0.0f music off, 1.0f music on
	public String name;
	public String version;

	boolean rankingEnabled;
	boolean rankingVisible;
	// 저장된 사진 배치
	final ArrayList<SaveData> saves = new ArrayList<SaveData>();
	// 서버에서 받은 순위 항목
	final ArrayList<RankEntry> ranks = new ArrayList<RankEntry>();

	/**
	 * One ranking entry as the server sends it.
	 */
	static class RankEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		final boolean flag;
		final int score;
		final float factor;
		final String name;
		final String nt;

		RankEntry(boolean flag, int score, float factor, String name, String nt) {
			this.flag = flag;
			this.score = score;
			this.factor = factor;
			this.name = name;
			this.nt = nt;
		}
	}

	/**
	 * The saved arrangement: always the same list, which callers clear and refill.
	 */
	public ArrayList<SaveData> getSaves() {
		return saves;
	}

	public void setRankingEnabled(boolean enabled) {
		this.rankingEnabled = enabled;
	}

	public void setRankingVisible(boolean visible) {
		this.rankingVisible = visible;
	}

	public void addRankEntry(boolean flag, int score, float factor, String name, String nt) {
		ranks.add(new RankEntry(flag, score, factor, name, nt));
	}

	/**
	 * Empties the arrangement and the ranking entries.
	 */
	public void clear() {
		saves.clear();
		ranks.clear();
	}
}
