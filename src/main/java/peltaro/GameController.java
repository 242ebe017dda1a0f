/*
 * Runs a batting game on a MIDP canvas: the loop in run acts on a numbered phase while the key
 * callbacks change that phase from the input thread. begin shows the screen and schedules a
 * command task. commandAction then sets phase 1 on nullCommand and phase 2 on spareCommand, and
 * each step schedules the next task. In phase 0, each frame feeds the elapsed milliseconds to
 * GameLogic, steps its round stage and hands the resulting state to GameScreen to draw. Pause time
 * is kept out of play by storing when a pause starts, turning that into a length on resume and
 * adding it back before the next frame.
 */
package peltaro;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class GameController implements Runnable, CommandListener, mlib.InputListener {
	// 主应用实例
	private SegaHRK2004Midlet midlet;
	// 游戏逻辑
	private GameLogic gameLogic;
	// 游戏界面
	private GameScreen gameScreen;
	// 回调函数
	private mlib.DisplayNavigator callback = null;
	// 计时器
	private Timer timer = null;
	/**
	 * Read by run and written by it and the key handlers: 0 is play, 2 the intro pan, 3 an intro
	 * cut short, 5 a pause, 6 a pause during the intro and 7 the exit dialog. On 1, 4 or any other
	 * value the loop draws nothing.
	 */
	byte phase = 1;
	// 游戏是否处于暂停状态标志
	private boolean paused;
	// 当前待执行动作码
	private byte pendingAction;
	// 播放新游戏动画序号
	private byte stepIndex = 0;
	// 播放新游戏动画计数器
	private int stepElapsed = 0;
	// 游戏难度
	private byte difficulty = 0;
	// 动画步进计数器
	private int counter = 0;
	private int dropCount = 0;
	// 游戏是否已经结束标志
	private boolean finished = false;
	// 是否可以开始下一轮
	private boolean readyToSettle = true;
	private boolean roundPending = false;
	// 是否新游戏
	private boolean newGame = true;
	// 游戏开始时间
	private long startTime;
	// 游戏暂停时的系统时间
	private long pausedSince;
	/**
	 * Milliseconds the result stage has spent with the view centred; once it reaches 2000 the
	 * round is settled and this restarts from zero.
	 */
	private long stageHoldTime;
	/**
	 * Milliseconds a result message has stayed up with the view off centre; at 2500 the message is
	 * cleared, and a key release sets this back to zero.
	 */
	private long idleTime;
	private long roundLength = 360L;

	/**
	 * newGame decides whether the intro pan runs: when it is false, phase 2 in run goes straight
	 * to phase 0.
	 */
	public GameController(SegaHRK2004Midlet midlet, mlib.DisplayNavigator callback, byte difficulty, int mode, boolean newGame) {
		this.midlet = midlet;
		this.callback = callback;
		this.timer = new Timer();
		this.newGame = newGame;
		startTime = System.currentTimeMillis();
		// Long.MIN_VALUE means no pause is waiting to be accounted for; run and resume act on
		// pausedSince only when it is above this value.
		this.pausedSince = Long.MIN_VALUE;
		this.difficulty = difficulty;
		paused = false;
		gameScreen = new GameScreen(this.difficulty);
		gameScreen.setInputListener(this);
		gameScreen.loadSprites();
		gameScreen.setStateListener(this);
		gameScreen.startGame();
		gameLogic = new GameLogic(System.currentTimeMillis(), SegaHRK2004Midlet.soundOn);
		gameLogic.setDifficulty(this.difficulty);
	}

	/**
	 * Reuses the existing GameScreen but builds a new GameLogic and Timer, since dispose cancels
	 * the old Timer and a cancelled Timer takes no more tasks. newGame is forced false, so the
	 * next run skips the intro.
	 */
	public void restart(SegaHRK2004Midlet midlet, mlib.DisplayNavigator callback, byte difficulty, int mode) {
		phase = 1;
		stepIndex = 0;
		stepElapsed = 0;
		counter = 0;
		dropCount = 0;
		finished = false;
		readyToSettle = true;
		roundPending = false;
		this.midlet = midlet;
		this.callback = callback;
		this.timer = new Timer();
		newGame = false;
		startTime = System.currentTimeMillis();
		this.pausedSince = Long.MIN_VALUE;
		this.difficulty = difficulty;
		paused = false;
		gameScreen.setViewMode(this.difficulty);
		gameScreen.setInputListener(this);
		gameScreen.startGame();
		gameScreen.setLabels("游戏暂停", "退出游戏");
		gameLogic = new GameLogic(System.currentTimeMillis(), SegaHRK2004Midlet.soundOn);
		gameLogic.setDifficulty(this.difficulty);
	}

	/**
	 * Every command first clears any message on screen and is then passed on to the midlet.
	 */
	public void commandAction(Command cmd, Displayable able) {
		gameScreen.clearMessage();
		if (cmd == SegaHRK2004Midlet.nullCommand) {
			phase = 1;
			timer.schedule(new mlib.CommandTask(this, SegaHRK2004Midlet.spareCommand, gameScreen), 0L);
		} else if (cmd == SegaHRK2004Midlet.spareCommand) {
			phase = 2;
			timer.schedule(new mlib.CommandTask(this), 0L);
		}
		midlet.commandAction(cmd, able);
	}

	public void begin() {
		SegaHRK2004Midlet.gameOver = false;
		this.callback.show(gameScreen);
		timer.schedule(new mlib.CommandTask(this, SegaHRK2004Midlet.nullCommand, gameScreen), 0L);
		pendingAction = 1;
	}

	// 显示退出对话框
	public void showExitDialog() {
		paused = true;
		// Holds the pause's start time until resume turns it into a length; serviceRepaints makes
		// the dialog appear before this returns.
		pausedSince = System.currentTimeMillis();
		gameScreen.setLabels("是", "否");
		gameScreen.showMessage(Texts.confirmExitText, true);
		gameScreen.repaint();
		gameScreen.serviceRepaints();
	}

	// 显示暂停对话框
	public void showPauseMenu() {
		// No pause once the menu state is 2, which ends the run loop.
		if (gameLogic == null || gameLogic.getMenuState() == 2)
			return;
		paused = true;
		pausedSince = System.currentTimeMillis();
		gameScreen.setLabels("返回游戏", "");
		gameScreen.showPause();
		gameScreen.repaint();
		gameScreen.serviceRepaints();
	}

	// 恢复游戏
	public void resume() {
		if (gameLogic == null || gameLogic.getMenuState() == 2)
			return;
		paused = false;
		// Turns the stored start into the pause length: paused at 10000 and resumed at 13000 gives
		// 3000, which the next play frame adds to prevTime and passes to shiftTimers.
		if (pausedSince > Long.MIN_VALUE) {
			pausedSince = (System.currentTimeMillis() - pausedSince);
		}
		if (gameLogic.getMenuState() != 2)
			gameScreen.clearMessage();
		gameScreen.setLabels("游戏暂停", "退出游戏");
		gameScreen.repaint();
		gameScreen.serviceRepaints();
	}

	// 退出游戏
	public void dispose() {
		// A second dispose, such as destroyApp's after a finished game, finds gameLogic cleared.
		if (gameLogic != null) {
			gameLogic.markFinished();
			gameLogic.resetGame();
			gameLogic = null;
		}
		// The timer is cancelled even if gameLogic was already cleared; run leaves its loop on the
		// next check because gameLogic is null.
		timer.cancel();
		gameScreen.onIdle();
	}

	// 当游戏切换到后台
	public void showScreen() {
		gameScreen.releaseSprites();
	}

	private void settleRound() {
		int stage = gameLogic.getGameStage();
		// readyToSettle alternates with showRoundResult: this acts only while it is true and
		// clears it, and showRoundResult acts only while it is false and sets it again, so each
		// pass reports one outcome.
		if ((stage == 4 || stage == 3) && readyToSettle) {
			long now = System.currentTimeMillis();
			gameLogic.advanceStage(now);
			gameScreen.onTickRetry(now);
			gameScreen.clearMessage();
			readyToSettle = false;
			roundPending = false;
		}
	}

	// 游戏阶段为0时准备新一轮
	private void handleIdle(long time) {
		int stage = gameLogic.getGameStage();
		// Only stage 0 prepares a round; run calls tick with the same time right after, so layout
		// and clocks are ready before the round starts.
		if (stage == 0) {
			dropCount++;
			gameScreen.clearMessage();
			gameLogic.resetTiming();
			gameScreen.computeBallLayout();
			gameLogic.updateClock(time);
			gameScreen.onTickIdle(time);
		}
	}

	// 开始新的一轮
	private void tick(long time) {
		int lane = GameLogic.pickWeightedLane();
		gameLogic
				.start(
						time + 600,
						lane);
		gameScreen.enterPhaseOne(time);
	}

	private void startAction() {
		long now = System.currentTimeMillis();
		gameLogic.updateEvent(now);
		gameScreen.onTickWait(now);
	}

	private void finishAction() {
		long now = System.currentTimeMillis();
		gameLogic.onPress(now, gameScreen);
		gameScreen.onTickEnd(now);
	}

	private void showRoundResult() {
		// Waits until the hit state is no longer -1. The hit check feeds refreshScore before
		// forwardBatting reads the new totals, and resolveHit runs last.
		if (gameLogic.getHitState() != -1 && !readyToSettle) {
			long now = System.currentTimeMillis();
			int lane = gameLogic.getResult();
			boolean hitLetter = gameScreen.checkHit(lane);
			gameLogic.refreshScore(hitLetter);
			gameScreen.forwardBatting(now, gameLogic.getCombo(), gameLogic.getFailCount(),
					gameLogic.getScore(), gameLogic.getComboLevel());
			gameLogic.resolveHit(now);

			int pending = 0;
			// State 2 is a home run with its bonus points, 1 is out of bounds and 0 is out; a
			// reward line is added when there is one. Any other state shows no message but still
			// sets readyToSettle.
			if (2 == gameLogic.getHitState()) {
				gameScreen.setNeedRepaint(true);
				if (gameLogic.getMessage().equals(""))
					gameScreen.showMessage(new String[] { (new StringBuffer("本垒打：")).append(
							gameLogic.getBonusPoints()).append("码！").toString() }, true);
				else
					gameScreen.showMessage(new String[] {
							(new StringBuffer("本垒打：")).append(gameLogic.getBonusPoints()).append(
									"码！").toString(),
							(new StringBuffer("奖励：")).append(gameLogic.getMessage()).toString() },
							true);
			} else if (1 == gameLogic.getHitState()) {
				gameScreen.setNeedRepaint(true);
				if (gameLogic.isMessageActive()) {
					gameScreen.showMessage(new String[] {
							"出界！",
							(new StringBuffer("奖励：")).append(gameLogic.getMessage()).toString() },
							true);
				} else {
					gameScreen.showMessage(new String[] { "出界！" }, true);
				}
			} else if (0 == gameLogic.getHitState()) {
				gameScreen.setNeedRepaint(true);
				gameScreen.showMessage(new String[] { "出局！" }, true);
			}
			readyToSettle = true;
		}
	}

	// 游戏主循环
	public void run() {
		int panX, panY, panDistance, holdTime;
		long sysTime = 0, pauseTime = 0, prevTime = 0, curTime = 0;
		boolean moving = false;
		stageHoldTime = 0;
		idleTime = 0;
		gameLogic.resetGame();
		gameLogic.markPaused();
		long now = System.currentTimeMillis();
		// prevTime is the last play frame's time; for example, frames at 1000 and 1040 advance
		// logic and screen by 40 ms.
		curTime = prevTime = now;
		startTime = now;
		while (gameLogic != null && gameLogic.getMenuState() == 1) {
			try {
				if (!paused) // 游戏是否渲染状态
				{
					switch (phase) // 判断游戏所处阶段
					{
					case 0: // 正式游戏运行状态
						// Adding the pause length to prevTime keeps the paused span out of this
						// frame's step, and shiftTimers moves the logic's own deadlines by the
						// same amount.
						if (pausedSince > Long.MIN_VALUE) {
							prevTime += pausedSince;
							gameLogic.shiftTimers(pausedSince);
							pausedSince = Long.MIN_VALUE;
						}
						long frameTime = System.currentTimeMillis();
						gameLogic.advanceTime(frameTime - prevTime);

						switch (gameLogic.getGameStage()) //游戏状态
						{
						case 0:
							long tickTime = System.currentTimeMillis();
							handleIdle(tickTime);
							tick(tickTime);
							break;

						case 3:
						case 4:
							showRoundResult();
							// With the view centred, the result is held for 2 s and then settled;
							// otherwise a message that is showing is cleared after 2.5 s.
							if (gameScreen.isCentered()) {
								stageHoldTime += (frameTime - prevTime);
								if (stageHoldTime >= 2000L) {
									stageHoldTime = 0;
									settleRound();
								}
							} else if (gameScreen.showingMessage) {
								if ((idleTime += (frameTime - prevTime)) >= 2500L) {
									idleTime = 0;
									gameScreen.clearMessage();
								}
							}
							break;
						}
						// Uses the stage read after the switch, so a stage changed by tick or
						// settleRound is drawn in the same frame.
						gameScreen.update(frameTime - prevTime, gameLogic.getGameStage(), gameLogic.getEventState(), gameLogic.getPendingAction(),
								gameLogic.getNoteStates(), gameLogic.getBonusStates(), gameLogic.isForcedHit(), gameLogic.getNoteIndex(),
								gameLogic.getResult(), gameLogic.getSpeedLevel(), gameLogic.getSpeedIndex());
						gameScreen.setScoreboardBounds(gameLogic.getCombo(), gameLogic.getFailCount(), gameLogic.getScore(), gameLogic.getComboLevel());
						gameScreen.repaint();
						gameScreen.serviceRepaints();
						prevTime = frameTime;
						break;

					case 2: // 游戏初始化状态
						if (!newGame) {
							phase = 0;
						} else {
							// Here pauseTime holds the previous intro frame's time; it starts at
							// 0, so the first intro step is 0 ms.
							sysTime = System.currentTimeMillis();
							if (pauseTime == 0L) {
								pauseTime = sysTime;
							}
							// Each row of introPanStops gives x, y (raised 20), pan distance and
							// hold time. Once panStep returns true, frame steps add up in
							// stepElapsed until holdTime is reached, and then the next of the four
							// stops begins.
							if (stepIndex < 4) {
								panX = GameData.introPanStops[stepIndex][0];
								panY = GameData.introPanStops[stepIndex][1] - 20;
								panDistance = GameData.introPanStops[stepIndex][2];

								holdTime = GameData.introPanStops[stepIndex][3];
								if (!moving) {
									moving = gameScreen.panStep(panX, panY, panDistance, (sysTime - pauseTime));
								} else if (stepElapsed < holdTime) {
									stepElapsed += (int) (sysTime - pauseTime);
								} else {
									moving = false;
									stepElapsed = 0;
									stepIndex++;
								}
							} else {
								// After the stops, the view pans toward the centre in steps of 50
								// until isCentered; play then begins.
								int moveDistance = 50;
								if (!gameScreen.isCentered())
									gameScreen.panToward(moveDistance, (sysTime - pauseTime));
								else {
									// The game clock takes the intro's time, a pause in it
									// included, at once; play's first frame counts from here.
									phase = 0;
									gameLogic.advanceTime(sysTime - prevTime);
									prevTime = sysTime;
									pausedSince = Long.MIN_VALUE;
								}
							}
						}
						gameScreen.repaint();
						gameScreen.serviceRepaints();
						pauseTime = sysTime;
						break;

					case 3: // 等待初始化动画动作完成
						// Entered by a key during the intro: the remaining stops are skipped and
						// the view pans straight to the centre.
						sysTime = System.currentTimeMillis();
						if (pauseTime == 0L)
							pauseTime = sysTime;
						if (!gameScreen.isCentered())
							gameScreen.panToward(50, (sysTime - pauseTime));
						else {
							phase = 0;
							gameLogic.advanceTime(sysTime - prevTime);
							prevTime = sysTime;
							pausedSince = Long.MIN_VALUE;
						}
						gameScreen.repaint();
						gameScreen.serviceRepaints();
						pauseTime = sysTime;
						break;

					case 1:
					case 4:
					case 5: // 游戏暂停状态
					case 6: // 游戏暂停状态（正在新游戏动画中）
					case 7: // 退出游戏对话框状态
					default:
						break;
					}
				} else {
					try {
						// While paused, the loop checks every 100 ms instead of drawing.
						Thread.sleep(100L);
					} catch (Exception ex) {
					}
				}
			} catch (Throwable t) {
				// An error in one frame is printed, and the loop goes on with the next frame.
				t.printStackTrace();
			}
		}
		// dispose may clear gameLogic on another thread meanwhile.
		GameLogic logic = gameLogic;
		// Menu state 2 ends play and brings up the result screen with one confirm label.
		if (logic != null && logic.getMenuState() == 2) {
			gameScreen.showResult(logic.getScore(), logic.getMaxPoints(), logic.getCombo(), logic.getHitCount());
			gameScreen.setLabels("", "确定");
			gameScreen.repaint();
			gameScreen.serviceRepaints();
		}
	}

	public int getScore() {
		return gameLogic.getScore();
	}

	// 返回当前游戏关卡值
	public int getLevel() {
		// Returns the logic's combo count.
		return gameLogic.getCombo();
	}

	// 按键按下的处理函数
	// 参数0 按键码
	public void handleKeyPressed(int keyCode) {
		// Key -6 toggles pause: 0 to 5 and back, or 2 to 6 and back. In dialog 7 it confirms the
		// exit. The return after leaving 6 stops this press from reaching the phase 2 check below,
		// which would cut the intro short.
		if (keyCode == -6) {
			if (phase == 0) {
				phase = 5;
				showPauseMenu();
			} else if (phase == 5) {
				phase = 0;
				resume();
			} else if (phase == 7) {

				midlet.commandAction(SegaHRK2004Midlet.selectOkCommand, null);
			} else if (phase == 2) {
				phase = 6;
				showPauseMenu();
			} else if (phase == 6) {
				phase = 2;
				resume();
				return;
			}
		} else if (keyCode == -7) {
			// Key -7 opens the exit dialog from play and closes it from the dialog; once the game
			// has ended, it confirms.
			if (gameLogic == null || gameLogic.getMenuState() == 2) {
				if (gameLogic != null && gameLogic.getMenuState() == 2)
					midlet.commandAction(SegaHRK2004Midlet.selectOkCommand, null);
			} else if (phase == 0) {
				phase = 7;
				showExitDialog();
			} else if (phase == 7) {
				phase = 0;
				resume();
			}
		}
		if (paused) // 游戏已经停止滚动
			return;
		if ((phase == 0) && (gameLogic != null) && (gameLogic.getMenuState() != 2)) // 正式游戏运行状态
		{
			if (!gameScreen.showingMessage) {
				// A FIRE press starts a swing only while no message is showing.
				if ((gameScreen.getGameAction(keyCode) == Canvas.FIRE)) // 击球事件
				{
					startAction();
				}
			}
		}
		if (phase == 2) // 游戏初始化状态
		{
			// Any key that leaves the intro unpaused skips the remaining pan stops.
			phase = 3; // 等待游戏初始化动画结束
		}

	}

	public void handleKeyRepeated(int keyCode) {
	}

	public void handleKeyReleased(int keyCode) {
		if (paused) // 游戏已经停止滚动
			return;
		if ((phase == 0) && (gameLogic != null) && (gameLogic.getMenuState() != 2)) // 正式游戏运行状态
		{
			// A key release also dismisses a result message and sets the message timer back to
			// zero.
			if (gameScreen.showingMessage) {
				idleTime = 0;
				gameScreen.clearMessage();
			}
			// A FIRE release completes the swing only in event state 1. finishAction hands the
			// time to onPress, and any exception it throws is dropped.
			if (gameLogic.getEventState() == 1 && gameScreen.getGameAction(keyCode) == Canvas.FIRE) {
				try {
					finishAction();
				} catch (Exception ex) {
				}
			}
		}
	}

	public boolean isPaused() {
		return paused;
	}

}
