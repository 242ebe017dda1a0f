/*
 * Holds the game's fixed text: dialog line arrays shown one element per line, menu labels,
 * difficulty and stat names, and level ids.
 */
package peltaro;

/**
 * 文本常量
 * 
 */
public class Texts {
	public static String[] loadingMessage = { "Reading scores..." };
	public static String[] checkingMessage = { "Checking score..." };
	public static final String[] confirmExitText = { "你确定想", "要退出吗" };
	public static final String[] menuItems = { "Play", "Scores", "About", "Help", "Options" };
	public static final String[] difficultyNames = { "简单", "普通", "Hard" };
	public static final String[] statNames = { "力量", "技巧", "运气" };
	public static final byte[] levelIds = { 0, 1, 2 };
}
