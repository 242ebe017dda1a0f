/*
 * Runs the game's application shell: it loads sounds and images behind a progress splash, walks a
 * timed chain of internal commands to the main menu, and routes menu, key and media events to the
 * screens and to GameController. initializeApp fills the shared static players, images and
 * commands, then schedules splashCommand. scheduleCommand queues a CommandTask built with this
 * listener on the Timer, and commandAction moves the chain from splashCommand through
 * loadingCommand and transitionCommand to introCommand, which opens the main menu. The integer
 * screenState records which screen is showing and decides what back, confirm and arrow keys do.
 * Choosing a batter plays that batter's clip, and playerUpdate starts the game when the clip
 * stops; settings are read from AppSettings at start and written back in destroyApp.
 */
package peltaro;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import mlib.AppSettings;
import mlib.CommandTask;
import mlib.DisplayNavigator;
import mlib.GameKeyListener;
import mlib.HighScoreScreen;
import mlib.MenuCanvas;
import mlib.PagedTextCanvas;
import mlib.SplashCanvas;

/**
 * Commands, sound players and images are public static and shared across the program; instance
 * fields keep the navigation state of this running MIDlet.
 */
public class SegaHRK2004Midlet extends MIDlet implements CommandListener, GameKeyListener, PlayerListener {

    /**
     * Null until createCommands runs. It is the select command passed to both menus, and in screen
     * state 6 it returns from the score table to the main menu.
     */
    public static Command confirmCommand = null;

    /**
     * Handled as a batter choice only while screenState is 3; in any other state it falls through
     * to the remaining handlers and matches none of them.
     */
    public static Command chooseCommand = null;

    public static Command backCommand = null;

    public static Command chooseAltCommand = null;

    /**
     * okCommand and nextCommand both reopen the main menu with its first row highlighted.
     */
    public static Command okCommand = null;

    public static Command nextCommand = null;

    /**
     * First step of the startup chain, scheduled 3000 ms after initializeApp finishes loading.
     */
    public static Command splashCommand;

    public static Command loadingCommand;

    public static Command transitionCommand;

    public static Command introCommand;

    /**
     * Ends a game: commandAction reads the score and level, schedules releaseCommand and shows the
     * score screen.
     */
    public static Command selectOkCommand;

    public static Command backToListCommand;

    public static Command pauseCommand;

    /**
     * Resumes the controller only if one exists.
     */
    public static Command resumeCommand;

    /**
     * Disposes the controller but keeps the reference, so the next startGame takes the restart
     * branch.
     */
    public static Command releaseCommand;

    public static final Command nullCommand;

    public static final Command spareCommand;

    public static final Command acceptCommand;

    public static Command spareCommandY;

    public static Command yesCommand;

    public static Command noCommand;

    public static Command startGameCommand;

    public static Command highScoresCommand;

    public static Command settingsCommand;

    public static Command helpCommand;

    public static Command exitCommand;

    /**
     * Built once by buildMainMenu from four entries: start game, high scores, settings and help.
     */
    public static Command[] mainMenuCommands;

    public static Command aboutCommand;

    /**
     * Two sound toggle entries. Slot 1 is shown while sound is on and slot 0 while it is off, so
     * choosing the shown entry flips the setting.
     */
    public static Command[] soundCommands;

    public static Command cancelCommand;

    /**
     * Slot 0 is the about entry and slot 1 the sound toggle, which commandAction swaps on each
     * toggle.
     */
    public static Command[] settingsMenuCommands;

    /**
     * Number of selectable batters, 2 to 4, recomputed from the high scores by updateLevelCount.
     */
    public static byte levelCount;

    /**
     * Persisted as settings value 0 and passed to GameController and to the score screen.
     */
    public byte savedLevel;

    /**
     * Persisted as settings value 1; it decides whether the theme and the batter clips play.
     */
    public static boolean soundOn;

    /**
     * Persisted as settings value 2.
     */
    public boolean optionEnabled;

    /**
     * Created on the first game and reused through restart afterwards; set to null in
     * initializeApp and destroyApp.
     */
    private GameController gameController;

    private DisplayNavigator displayManager;

    private Timer timer;

    private MenuCanvas menuScreen;

    private AppSettings settings;

    private HighScoreScreen scoreBoard;

    private PagedTextCanvas textScreen;

    /**
     * Page shown on the help or about screen; createMenu resets it to 0.
     */
    private int scrollIndex;

    /**
     * Main-menu row to highlight when the menu is rebuilt. Entering a submenu records it, and
     * finishing a game resets it to 0.
     */
    private int lastMenuIndex;

    /**
     * Row highlighted when the settings menu opens; sound toggles set it to 1 only while the menu
     * is rebuilt.
     */
    private int settingsIndex;

    /**
     * Selected batter, 0 to levelCount - 1; it indexes selectImages, batterSounds and the GameData
     * batter tables.
     */
    private static byte batterIndex;

    /**
     * Screen codes used here: 0 initial, 1 main menu, 2 settings, 3 batter select, 5 in game, 6
     * score table, 7 help, 8 about.
     */
    private int screenState;

    private byte pendingState;

    private Image[] buttonImages;

    /**
     * Null when the theme failed to load, and after startGame drops it.
     */
    private static Player themePlayer;

    /**
     * One clip per batter in four slots. Each clip that loads is registered with this listener so
     * playerUpdate can start the game.
     */
    public static Player[] batterSounds;

    public static Player catPlayer;

    public static Player glassPlayer;

    public static Player cheerPlayer;

    public static Player swingPlayer;

    public static Player hitPlayer;

    /**
     * Eight slots loaded from GameData.itemSounds; any slot is null when its clip is missing or
     * fails to load.
     */
    public static Player[] effectPlayers;

    /**
     * Five slots loaded from GameData.jerseySounds, null where loading fails.
     */
    public static Player[] bonusPlayers;

    /**
     * Two slots loaded from GameData.flyerSounds, null where loading fails.
     */
    public static Player[] alertPlayers;

    public static Player trainPlayer;

    /**
     * Guards buildMainMenu so the main-menu array is made once.
     */
    private boolean menuBuilt;

    /**
     * True until the first GameController has been constructed; the flag is passed to that
     * constructor only.
     */
    private boolean firstRun;

    /**
     * Set by markGameOver. It decides whether showScoreScreen submits a score or only shows the
     * table.
     */
    public static boolean gameOver;

    public static Image[] selectImages;

    /**
     * Passed to every MenuCanvas; stays null if /title.png fails to load.
     */
    public static Image titleImage;

    public static Image backgroundImage;

    static {
        confirmCommand = null;
        chooseCommand = null;
        backCommand = null;
        chooseAltCommand = null;
        okCommand = null;
        nextCommand = null;
        // Blank-labelled commands serve as internal steps of the timed chains in commandAction.
        splashCommand = new Command("", Command.SCREEN, 0);
        loadingCommand = new Command("", Command.SCREEN, 0);
        transitionCommand = new Command("", Command.SCREEN, 0);
        introCommand = new Command("", Command.SCREEN, 0);
        selectOkCommand = new Command("确定", Command.BACK, 0);
        backToListCommand = new Command("", Command.SCREEN, 0);
        pauseCommand = new Command("PAUSE", Command.BACK, 0);
        resumeCommand = new Command("RESUME", Command.OK, 0);
        releaseCommand = new Command("", Command.SCREEN, 0);
        nullCommand = new Command("", Command.SCREEN, 0);
        spareCommand = new Command("", Command.SCREEN, 0);
        acceptCommand = new Command("确定", Command.OK, 1);
        spareCommandY = new Command("", Command.OK, 0);
        yesCommand = new Command("YES", Command.OK, 0);
        noCommand = new Command("NO", Command.BACK, 0);
        startGameCommand = null;
        highScoresCommand = null;
        settingsCommand = null;
        helpCommand = null;
        exitCommand = null;
        mainMenuCommands = null;
        aboutCommand = null;
        // The array is allocated here so createCommands can fill both slots before initializeApp
        // builds the settings menu from them.
        soundCommands = new Command[2];
        cancelCommand = null;
        settingsMenuCommands = null;
        // Two batters are selectable until high scores unlock more.
        SegaHRK2004Midlet.levelCount = 2;
        SegaHRK2004Midlet.soundOn = true;
        SegaHRK2004Midlet.batterIndex = 0;
        SegaHRK2004Midlet.themePlayer = null;
        SegaHRK2004Midlet.batterSounds = null;
        SegaHRK2004Midlet.catPlayer = null;
        SegaHRK2004Midlet.glassPlayer = null;
        SegaHRK2004Midlet.cheerPlayer = null;
        SegaHRK2004Midlet.swingPlayer = null;
        SegaHRK2004Midlet.hitPlayer = null;
        SegaHRK2004Midlet.effectPlayers = null;
        SegaHRK2004Midlet.bonusPlayers = null;
        SegaHRK2004Midlet.alertPlayers = null;
        SegaHRK2004Midlet.trainPlayer = null;
        SegaHRK2004Midlet.gameOver = false;
        SegaHRK2004Midlet.selectImages = null;
        SegaHRK2004Midlet.titleImage = null;
        SegaHRK2004Midlet.backgroundImage = null;
    }

    // Each of up to two high scores of at least 20000 unlocks one more batter.
    private void updateLevelCount() {
        if (this.scoreBoard == null) {
            // The score table is created lazily with the navigator; several methods repeat this
            // check because startGame drops the reference.
            this.scoreBoard = new HighScoreScreen(this.displayManager, 0);
        }
        // i is shared by both loops, so the second search starts just after the first match.
        // Example: scores 25000, 9000, 18000, 21000, 5000: the first loop stops at i = 0 with
        // levelCount 3, and the second starts at 1 and stops at 3 with levelCount 4. With no
        // match, i reaches 5, becomes 6, and the second loop does not run.
        int i = 0;
        // Reset to 2 first so repeated calls recompute the count instead of adding to it.
        SegaHRK2004Midlet.levelCount = 2;
        if (SegaHRK2004Midlet.levelCount < 4) {
            for (; i < 5; ++i) {
                if (this.scoreBoard.getScore(i) >= 20000) {
                    ++SegaHRK2004Midlet.levelCount;
                    break;
                }
            }
        }
        if (SegaHRK2004Midlet.levelCount < 4) {
            ++i;
            for (; i < 5; ++i) {
                if (this.scoreBoard.getScore(i) >= 20000) {
                    ++SegaHRK2004Midlet.levelCount;
                    break;
                }
            }
        }
    }

    protected void startApp() throws MIDletStateChangeException {
        // MIDP calls startApp again on each resume from pause, and every call launches a new
        // StartupTask.
        new StartupTask(this).launch();
    }

    protected void pauseApp() {
        if (this.screenState == 5) {
        }
    }

    protected void destroyApp(boolean conditional) throws MIDletStateChangeException {
        // settings is normally still set from initializeApp; it is rebuilt here when destroyApp
        // runs before initialisation or a second time.
        if (this.settings == null) {
            this.settings = new AppSettings();
        }
        // Persist the level, sound and option settings before exiting
        if (this.settings.load()) {
            this.settings.setValue(0, this.savedLevel);
            this.settings.setValue(1, SegaHRK2004Midlet.soundOn ? 1 : 0);
            this.settings.setValue(2, this.optionEnabled ? 1 : 0);
        }
        // save is called even when load returned false. The reference is then dropped, so a later
        // destroyApp works on a fresh AppSettings.
        this.settings.save();
        this.settings = null;
        // The controller is nulled after release, so the shutdown block below finds it null and
        // does not run.
        if (this.gameController != null) {
            this.gameController.dispose();
            this.gameController = null;
        }
        if (this.gameController != null) {
            this.gameController.showScreen();
            this.gameController = null;
        }
        // Cancelling the Timer discards any command still scheduled, such as a pending step of the
        // startup chain.
        this.timer.cancel();
    }

    /**
     * Dispatches on command identity. Timed steps arrive here from scheduleCommand as well as from
     * soft keys, and screenState narrows what back, confirm and choose mean.
     */
    public void commandAction(Command command, Displayable displayable) {
        System.out.println("COMMAND TEST");
        // This test stands outside the else-if chain. After scheduling transitionCommand,
        // loadingCommand drops into the remaining tests and matches none of them.
        if (command == SegaHRK2004Midlet.loadingCommand) {
            this.scheduleCommand(SegaHRK2004Midlet.transitionCommand, null, 0L);
        }
        if (command == SegaHRK2004Midlet.transitionCommand) {
            // transitionCommand leads to introCommand with no delay, and introCommand opens the
            // main menu through the final else.
            this.scheduleCommand(SegaHRK2004Midlet.introCommand, null, 0L);
        } else if (command == SegaHRK2004Midlet.splashCommand) {
            final SplashCanvas splashScreen = new SplashCanvas("");
            try {
                // A missing splash image is ignored, and the splash shows without it.
                splashScreen.showImage(Image.createImage("/splash.png"));
            } catch (Exception ex) {
            }
            this.displayManager.show(splashScreen);
            splashScreen.repaint();
            splashScreen.serviceRepaints();
            try {
                // The theme restarts from time 0 on each splash. A null themePlayer throws here
                // and only prints a stack trace.
                if (SegaHRK2004Midlet.soundOn) {
                    SegaHRK2004Midlet.themePlayer.stop();
                    SegaHRK2004Midlet.themePlayer.setMediaTime(0L);
                    SegaHRK2004Midlet.themePlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The splash stays for 3000 ms before the chain continues with loadingCommand.
            this.scheduleCommand(SegaHRK2004Midlet.loadingCommand, null, 3000L);
        } else if (command != SegaHRK2004Midlet.introCommand && command != SegaHRK2004Midlet.cancelCommand) {
            if (command == SegaHRK2004Midlet.highScoresCommand) {
                this.lastMenuIndex = this.menuScreen.getSelectedIndex();
                this.screenState = 6;
                // A loading message stays on screen while the high-score table is prepared.
                this.showTextList(Texts.loadingMessage, null, null);
                if (this.scoreBoard == null) {
                    this.scoreBoard = new HighScoreScreen(this.displayManager, 0);
                }
                this.scoreBoard.showTable(this, SegaHRK2004Midlet.confirmCommand);
            } else if (command == SegaHRK2004Midlet.settingsCommand) {
                this.lastMenuIndex = this.menuScreen.getSelectedIndex();
                this.showSettingsMenu();
            } else if (command == SegaHRK2004Midlet.soundCommands[1]) {
                SegaHRK2004Midlet.soundOn = false;
                // settingsIndex is set to 1 only for the rebuild, so the menu reopens on the sound
                // entry, and is then restored.
                final int temp = this.settingsIndex;
                this.settingsIndex = 1;
                SegaHRK2004Midlet.settingsMenuCommands[1] = SegaHRK2004Midlet.soundCommands[0];
                this.showSettingsMenu();
                this.settingsIndex = temp;
            } else if (command == SegaHRK2004Midlet.soundCommands[0]) {
                SegaHRK2004Midlet.soundOn = true;
                final int temp = this.settingsIndex;
                this.settingsIndex = 1;
                SegaHRK2004Midlet.settingsMenuCommands[1] = SegaHRK2004Midlet.soundCommands[1];
                this.showSettingsMenu();
                this.settingsIndex = temp;
            } else if (command == SegaHRK2004Midlet.startGameCommand) {
                this.lastMenuIndex = this.menuScreen.getSelectedIndex();
                // The game is not started directly; backToListCommand opens the batter screen
                // first.
                this.scheduleCommand(SegaHRK2004Midlet.backToListCommand, null, 0L);
            } else if (command == SegaHRK2004Midlet.okCommand || command == SegaHRK2004Midlet.nextCommand) {
                this.lastMenuIndex = 0;
                this.showMainMenu();
            } else if (command == SegaHRK2004Midlet.selectOkCommand) {
                // Score and level are read before releaseCommand is scheduled, because that step
                // disposes the controller.
                final int score = this.gameController.getScore();
                final int miniGoal = this.gameController.getLevel();
                this.scheduleCommand(SegaHRK2004Midlet.releaseCommand, null, 0L);
                // okCommand is attached to the score screen, so confirming it returns to the main
                // menu at row 0.
                this.showScoreScreen(this, SegaHRK2004Midlet.okCommand, score, miniGoal, this.savedLevel);
                this.lastMenuIndex = 0;
            } else if (command == SegaHRK2004Midlet.backToListCommand) {
                // Each visit to the batter screen starts at the first batter.
                SegaHRK2004Midlet.batterIndex = 0;
                this.showBatterScreen(SegaHRK2004Midlet.batterIndex);
            } else if (command != SegaHRK2004Midlet.chooseCommand || this.screenState != 3) {
                if (command == SegaHRK2004Midlet.exitCommand) {
                    System.out.println("TESTER");
                    try {
                        // Settings are saved and the timer cancelled through destroyApp before the
                        // MIDlet reports itself destroyed.
                        this.destroyApp(true);
                        this.notifyDestroyed();
                    } catch (MIDletStateChangeException ex) {
                    }
                } else if (command == SegaHRK2004Midlet.helpCommand) {
                    this.lastMenuIndex = this.menuScreen.getSelectedIndex();
                    this.showHelp();
                } else if (command == SegaHRK2004Midlet.aboutCommand) {
                    this.lastMenuIndex = this.menuScreen.getSelectedIndex();
                    this.showAbout();
                } else if (command == SegaHRK2004Midlet.backCommand) {
                    System.gc();
                    // The help screen (7), the batter screen (3) and the settings menu (2) go back
                    // to the main menu; about (8) is opened from settings and returns there. Other
                    // states ignore back.
                    switch (this.screenState) {
                        case 2:
                        case 3:
                        case 7: {
                            this.showMainMenu();
                            break;
                        }
                        case 8: {
                            this.showSettingsMenu();
                            break;
                        }
                    }
                } else if (command == SegaHRK2004Midlet.confirmCommand) {
                    // Only the score table (state 6) acts on confirm here.
                    switch (this.screenState) {
                        case 6: {
                            this.showMainMenu();
                            break;
                        }
                    }
                } else if (command == SegaHRK2004Midlet.resumeCommand) {
                    if (this.gameController != null) {
                        this.gameController.resume();
                    }
                } else if (command == SegaHRK2004Midlet.releaseCommand) {
                    // Disposal failures, including errors, are swallowed. gameController keeps its
                    // reference, so a later game reuses it through restart.
                    try {
                        if (this.gameController != null) {
                            this.gameController.dispose();
                        }
                        System.gc();
                    } catch (Throwable ex) {
                    }
                }
            } else {
                // The game starts once the batter's sound has finished playing
                if (SegaHRK2004Midlet.soundOn) {
                    try {
                        // A clip already playing is left alone, and the game then starts from
                        // playerUpdate once it stops or ends.
                        if (SegaHRK2004Midlet.batterSounds[SegaHRK2004Midlet.batterIndex].getState() != Player.STARTED) {
                            // The clip is rewound and started; playerUpdate begins the game when
                            // it stops or reaches its end.
                            SegaHRK2004Midlet.batterSounds[SegaHRK2004Midlet.batterIndex].stop();
                            SegaHRK2004Midlet.batterSounds[SegaHRK2004Midlet.batterIndex].setMediaTime(0L);
                            SegaHRK2004Midlet.batterSounds[SegaHRK2004Midlet.batterIndex].start();
                        }
                    } catch (Exception ex) {
                        // A null clip slot throws NullPointerException from getState and is caught
                        // here, so the game then starts without the clip.
                        System.out.println(new StringBuffer().append("batter sound ").append(SegaHRK2004Midlet.batterIndex).append(" failed to play").toString());
                        this.startGame();
                    }
                } else {
                    this.startGame();
                }
            }
        } else {
            this.showMainMenu();
        }
    }

    public void onKeyPressed(int gameAction) {
        switch (this.screenState) {
            // On the batter screen, left and right cycle through the unlocked batters with
            // wrap-around, and fire acts like the choose soft key.
            case 3: {
                System.gc();
                if (gameAction == Canvas.LEFT) {
                    // Example with levelCount 3: index 0 goes to -1 on left and wraps to 2, and
                    // index 2 goes to 3 on right and wraps to 0.
                    if (--SegaHRK2004Midlet.batterIndex < 0) {
                        SegaHRK2004Midlet.batterIndex = (byte) (SegaHRK2004Midlet.levelCount - 1);
                    }
                    this.showBatterScreen(SegaHRK2004Midlet.batterIndex);
                    break;
                }
                if (gameAction == Canvas.RIGHT) {
                    if (++SegaHRK2004Midlet.batterIndex >= SegaHRK2004Midlet.levelCount) {
                        SegaHRK2004Midlet.batterIndex = 0;
                    }
                    this.showBatterScreen(SegaHRK2004Midlet.batterIndex);
                    break;
                }
                if (gameAction == Canvas.FIRE) {
                    // Scheduled rather than handled inline, so a key press and the soft key follow
                    // the same commandAction path.
                    this.scheduleCommand(SegaHRK2004Midlet.chooseCommand, null, 0L);
                    break;
                }
                break;
            }
            // Help and about scroll page by page with up and down.
            case 7:
            case 8: {
                if (gameAction == Canvas.UP) {
                    // Up scrolls one page and stops at the first page.
                    if (--this.scrollIndex < 0) {
                        this.scrollIndex = 0;
                    }
                    this.textScreen.setPage(this.scrollIndex);
                    this.textScreen.repaint();
                    this.textScreen.serviceRepaints();
                    break;
                }
                if (gameAction == Canvas.DOWN) {
                    // Down scrolls one page and stops at the last page, getPageCount() - 1.
                    if (++this.scrollIndex >= this.textScreen.getPageCount()) {
                        this.scrollIndex = this.textScreen.getPageCount() - 1;
                    }
                    this.textScreen.setPage(this.scrollIndex);
                    this.textScreen.repaint();
                    this.textScreen.serviceRepaints();
                    break;
                }
                break;
            }
        }
    }

    public void onKeyRepeated(int gameAction) {
    }

    public void onKeyReleased(int gameAction) {
    }

    protected void showAbout() {
        this.showTextPage("关于游戏", "Use of this program is subject to the software license terms set in its entirety at: http://www.publisher.example (c) 2004 Example Publisher Inc. All rights reserved.\n\nDeveloped by Sample Studio\n\n示例站点\nwww.localizer.example\n汉化：sampleuser\n测试：sampleuser", SegaHRK2004Midlet.backCommand, null);
        // The state is set after the page is shown, so back from about returns to the settings
        // menu.
        this.screenState = 8;
    }

    protected void showHelp() {
        this.showTextPage("游戏帮助", "欢迎你玩本垒打之王2这款游戏。请先在角色选择菜单中选择你喜欢的角色。每个球手都有不同的参数，例如说力量，技巧以及运气。更高的力量等级意味着球手可以把球击的更远。更高的技巧等级意味着球手可以更好的控制击球。更高的运气等级意味着球手可以更可能的击中奖励！当你选择了击球手开始游戏之后，可以按确定键来挥动你的球棒。如果你击球出界，你将浪费一次机会。在每一次游戏中，你只有10次出界的机会。你要把球击的更远或者击中那些奖励物来获取更高的分数。取得更高的分数并提升你的排名。如果你能成为下一个“本垒打之王”的话，那么就让我们来看看你的实力吧！", SegaHRK2004Midlet.backCommand, null);
        // State 7 makes back return to the main menu.
        this.screenState = 7;
    }

    protected void showMainMenu() {
        if (!this.menuBuilt) {
            this.buildMainMenu();
        }
        // The main menu has no back command. It reopens on lastMenuIndex, and 24 becomes the
        // menu's extraHeight.
        this.menuScreen = this.createMenu(SegaHRK2004Midlet.mainMenuCommands, SegaHRK2004Midlet.confirmCommand, null, "/title.png", null, 24, this.lastMenuIndex, SegaHRK2004Midlet.mainMenuCommands.length, false);
        this.screenState = 1;
    }

    protected void showSettingsMenu() {
        if (SegaHRK2004Midlet.settingsMenuCommands == null) {
            System.out.println("NULL");
        }
        // settingsMenuCommands is set in initializeApp, whether or not the record store opened.
        this.menuScreen = this.createMenu(SegaHRK2004Midlet.settingsMenuCommands, SegaHRK2004Midlet.confirmCommand, SegaHRK2004Midlet.backCommand, "/title.png", null, 24, this.settingsIndex, SegaHRK2004Midlet.settingsMenuCommands.length, false);
        // Back from state 2 returns to the main menu.
        this.screenState = 2;
    }

    protected void startGame() {
        if (this.gameController == null) {
            try {
                // References to the menu, score table, text page and theme are dropped before gc
                // so their memory can be reclaimed before the game loads.
                this.menuScreen = null;
                this.scoreBoard = null;
                this.textScreen = null;
                SegaHRK2004Midlet.themePlayer = null;
                System.gc();
                // firstRun is passed only to this first construction and is then cleared.
                this.gameController = new GameController(this, this.displayManager, SegaHRK2004Midlet.batterIndex, this.savedLevel, this.firstRun);
                this.firstRun = false;
                this.gameController.begin();
                System.gc();
            } catch (Throwable ex) {
            }
        } else {
            try {
                this.menuScreen = null;
                this.scoreBoard = null;
                this.textScreen = null;
                SegaHRK2004Midlet.themePlayer = null;
                System.gc();
                // Later games reuse the existing controller, restarting it with the current batter
                // and saved level.
                this.gameController.restart(this, this.displayManager, SegaHRK2004Midlet.batterIndex, this.savedLevel);
                this.gameController.begin();
                System.gc();
            } catch (Throwable ex) {
            }
        }
        // State 5 is set even when starting threw. playerUpdate checks it so that a clip stopping
        // during play does not start the game again.
        this.screenState = 5;
    }

    public void showScoreScreen(final CommandListener commandListener, final Command command, final int score, final int miniGoal, final int savedLevel) {
        // A checking message is shown while the table is loaded or the score is submitted.
        this.showTextList(Texts.checkingMessage, null, null);
        if (this.scoreBoard == null) {
            this.scoreBoard = new HighScoreScreen(this.displayManager, 0);
        }
        // After a finished game the score is submitted to the table; otherwise the table is only
        // displayed.
        if (SegaHRK2004Midlet.gameOver) {
            this.scoreBoard.submitScore(score, miniGoal, true, commandListener, command);
        } else {
            this.scoreBoard.showTable(commandListener, command);
        }
    }

    private void showBatterScreen(final int batter) {
        // Unlocks are recomputed on each showing until all four batters are available.
        if (SegaHRK2004Midlet.levelCount < 4) {
            this.updateLevelCount();
        }
        final ScreenCanvas viewer = new ScreenCanvas();
        viewer.setHeading(GameData.batterNames[batter]);
        viewer.addImage(SegaHRK2004Midlet.selectImages[batter], 5, viewer.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
        final Font smallPlainfont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        final int fontHeight = smallPlainfont.getHeight();
        // Stats block height is two font lines per stat, taken from batter 0's stat count.
        // Example: font height 16 and 3 stats give 96; with a canvas height of 200, textY = 5 +
        // (200 - 96) / 2 = 57.
        final int statsHeight = fontHeight * GameData.batterStats[0].length * 2;
        final int textX = 10 + SegaHRK2004Midlet.selectImages[batter].getWidth();
        final int textY = 5 + (viewer.getHeight() - statsHeight) / 2;
        // Each stat takes two lines: the name at textY + 2i font lines, and a 4-pixel bar one line
        // lower.
        for (int i = 0; i < GameData.batterStats[batter].length; ++i) {
            viewer.addText(Texts.statNames[i], smallPlainfont, 0xffffff, textX, textY + fontHeight * i * 2, Graphics.TOP | Graphics.LEFT);
            // The bar runs from the text column to 5 pixels from the right edge, and its fill
            // comes from the stat's level value.
            this.drawSelectionBox(viewer, textX, textY + fontHeight * (2 * i + 1), viewer.getWidth() - textX - 5, 4, Texts.levelIds[GameData.batterStats[batter][i]]);
        }
        viewer.repaint();
        viewer.serviceRepaints();
        // Back returns to the main menu. Choose, or fire through onKeyPressed, plays the batter's
        // clip and then starts the game.
        viewer.addCommand(SegaHRK2004Midlet.backCommand);
        viewer.addCommand(SegaHRK2004Midlet.chooseCommand);
        viewer.setCommandListener(this);
        viewer.setListener(this);
        this.displayManager.show(viewer);
        this.screenState = 3;
    }

    private void drawSelectionBox(final ScreenCanvas screenCanvas, final int x, final int y, final int width, final int height, final byte level) {
        // An outline is always drawn. Level 0 fills a third, 1 fills half, 2 fills the whole bar,
        // and other values leave only the outline. Example: width 90 fills 30, 45 or 90 pixels.
        screenCanvas.addRect(0xf06117, false, x, y, width, height);
        switch (level) {
            case 0: {
                screenCanvas.addRect(0xf06117, true, x, y, width / 3, height);
                break;
            }
            case 1: {
                screenCanvas.addRect(0xf06117, true, x, y, width / 2, height);
                break;
            }
            case 2: {
                screenCanvas.addRect(0xf06117, true, x, y, width, height);
                break;
            }
        }
    }

    protected void showTextList(final String[] lines, final Command command, final Command command2) {
        // Used for short status messages. The canvas is not kept in textScreen, so page keys never
        // act on it.
        final PagedTextCanvas textCanvas = new PagedTextCanvas(null, null, null, lines);
        textCanvas.backgroundColor = 0;
        textCanvas.textColor = 0xffffff;
        if (command != null) {
            textCanvas.addCommand(command);
        }
        if (command2 != null) {
            textCanvas.addCommand(command2);
        }
        this.displayManager.show(textCanvas);
        textCanvas.repaint();
        textCanvas.serviceRepaints();
        // The command and key listeners are set after the canvas is shown.
        textCanvas.setCommandListener(this);
        textCanvas.setKeyListener(this);
    }

    protected MenuCanvas createMenu(final Command[] commands, final Command selectCommand, final Command returnCommand, final String titlePath, final String subtitle, final int top, final int idx, final int itemCount, final boolean altLayout) {
        // The menu is built with the shared title and background images, with this object as
        // listener.
        System.gc();
        final MenuCanvas menu = new MenuCanvas(commands, SegaHRK2004Midlet.titleImage, SegaHRK2004Midlet.backgroundImage, null, returnCommand, selectCommand, this, idx, itemCount);
        menu.extraHeight = top;
        menu.selectedColor = 0xff9e09;
        menu.itemColor = 0xffffff;
        menu.backgroundColor = 0;
        this.displayManager.show(menu);
        // Clearing the text page and scrollIndex makes the next help or about page open at its
        // first page.
        this.textScreen = null;
        this.scrollIndex = 0;
        return menu;
    }

    protected void showTextPage(final String title, final String body, final Command command, final Command command2) {
        // The page opens at scrollIndex, which is 0 whenever the page is reached from a menu.
        this.textScreen = new PagedTextCanvas(0, 0, -1, -1, null, null, null, title, body, this.scrollIndex);
        this.textScreen.backgroundColor = 0;
        this.textScreen.textColor = 0xffffff;
        if (command != null) {
            this.textScreen.addCommand(command);
        }
        if (command2 != null) {
            this.textScreen.addCommand(command2);
        }
        this.displayManager.show(this.textScreen);
        this.textScreen.repaint();
        this.textScreen.serviceRepaints();
        this.textScreen.setCommandListener(this);
        this.textScreen.setKeyListener(this);
    }

    /**
     * Rewinds and replays a clip from its start; media errors and clips that failed to load (null)
     * are ignored.
     */
    public static void restartPlayer(final Player player) {
        try {
            player.stop();
            player.setMediaTime(0L);
            player.start();
        } catch (Exception ex) {
        }
    }

    /**
     * A media error from any player stops the loop early and leaves the rest playing. Any player,
     * and any slot of the per-slot arrays, may be null for a clip that failed to load.
     */
    public static void stopAllSounds() {
        // The arrays are created by initializeApp. Before that they are null, and the
        // NullPointerException is not caught since only MediaException is. Only the current
        // batter's clip is stopped.
        try {
            if (SegaHRK2004Midlet.catPlayer != null) SegaHRK2004Midlet.catPlayer.stop();
            if (SegaHRK2004Midlet.cheerPlayer != null) SegaHRK2004Midlet.cheerPlayer.stop();
            if (SegaHRK2004Midlet.hitPlayer != null) SegaHRK2004Midlet.hitPlayer.stop();
            if (SegaHRK2004Midlet.glassPlayer != null) SegaHRK2004Midlet.glassPlayer.stop();
            if (SegaHRK2004Midlet.swingPlayer != null) SegaHRK2004Midlet.swingPlayer.stop();
            if (SegaHRK2004Midlet.trainPlayer != null) SegaHRK2004Midlet.trainPlayer.stop();
            if (SegaHRK2004Midlet.batterSounds[SegaHRK2004Midlet.batterIndex] != null) SegaHRK2004Midlet.batterSounds[SegaHRK2004Midlet.batterIndex].stop();
            for (int i = 0; i < SegaHRK2004Midlet.effectPlayers.length; ++i) {
                if (SegaHRK2004Midlet.effectPlayers[i] != null) {
                    SegaHRK2004Midlet.effectPlayers[i].stop();
                }
            }
            for (int i = 0; i < SegaHRK2004Midlet.bonusPlayers.length; ++i) {
                if (SegaHRK2004Midlet.bonusPlayers[i] != null) {
                    SegaHRK2004Midlet.bonusPlayers[i].stop();
                }
            }
            for (int i = 0; i < SegaHRK2004Midlet.alertPlayers.length; ++i) {
                if (SegaHRK2004Midlet.alertPlayers[i] != null) {
                    SegaHRK2004Midlet.alertPlayers[i].stop();
                }
            }
        } catch (MediaException ex) {
        }
    }

    public void playerUpdate(final Player player, final String event, final Object eventData) {
        // Only the current batter's clip starts the game, and only when it stops or reaches its
        // end outside state 5; a clip stopped during play is ignored.
        if (this.screenState != 5 && player == SegaHRK2004Midlet.batterSounds[SegaHRK2004Midlet.batterIndex] && (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA)) {
            this.startGame();
        }
    }

    /**
     * when is a delay in milliseconds. All tasks share one Timer thread and run one after another.
     */
    public void scheduleCommand(final Command command, final Displayable displayable, final long when) {
        this.timer.schedule(new CommandTask(this, command, displayable), when);
    }

    /**
     * Creates the localised commands and replaces several made in the static block.
     */
    private void createCommands() {
        SegaHRK2004Midlet.backCommand = new Command("返回", Command.BACK, 1);
        SegaHRK2004Midlet.confirmCommand = new Command("确定", Command.OK, 1);
        SegaHRK2004Midlet.chooseCommand = new Command("选择", Command.OK, 10);
        SegaHRK2004Midlet.okCommand = new Command("确定", Command.OK, 1);
        SegaHRK2004Midlet.nextCommand = new Command("NEXT", Command.OK, 1);
        SegaHRK2004Midlet.chooseAltCommand = new Command("选择", Command.OK, 1);
        SegaHRK2004Midlet.startGameCommand = new Command("开始游戏", Command.SCREEN, 0);
        SegaHRK2004Midlet.highScoresCommand = new Command("高分排行", Command.SCREEN, 0);
        SegaHRK2004Midlet.settingsCommand = new Command("游戏设置", Command.SCREEN, 0);
        SegaHRK2004Midlet.helpCommand = new Command("游戏帮助", Command.SCREEN, 0);
        SegaHRK2004Midlet.exitCommand = new Command("Exit", Command.SCREEN, 0);
        SegaHRK2004Midlet.aboutCommand = new Command("关于游戏", Command.SCREEN, 0);
        SegaHRK2004Midlet.soundCommands[0] = new Command("声音 关", Command.SCREEN, 0);
        SegaHRK2004Midlet.soundCommands[1] = new Command("声音 开", Command.SCREEN, 0);
        SegaHRK2004Midlet.selectOkCommand = new Command("确定", Command.BACK, 0);
        SegaHRK2004Midlet.pauseCommand = new Command("PAUSE", Command.BACK, 0);
        SegaHRK2004Midlet.resumeCommand = new Command("RESUME", Command.OK, 0);
    }

    private void buildMainMenu() {
        // The about and exit commands are not in this array; about is reached through the settings
        // menu.
        this.menuBuilt = true;
        SegaHRK2004Midlet.mainMenuCommands = new Command[] { SegaHRK2004Midlet.startGameCommand, SegaHRK2004Midlet.highScoresCommand, SegaHRK2004Midlet.settingsCommand, SegaHRK2004Midlet.helpCommand };
    }

    public static void markGameOver() {
        // Read by showScoreScreen when a game ends.
        SegaHRK2004Midlet.gameOver = true;
    }

    public void initializeApp() {
        // Every instance field is reset before loading starts.
        this.savedLevel = 0;
        this.optionEnabled = true;
        this.gameController = null;
        this.displayManager = null;
        this.timer = null;
        this.menuScreen = null;
        this.settings = null;
        this.scoreBoard = null;
        this.textScreen = null;
        this.scrollIndex = 0;
        this.lastMenuIndex = 0;
        this.settingsIndex = 0;
        this.screenState = 0;
        this.pendingState = 0;
        this.buttonImages = null;
        this.menuBuilt = false;
        this.firstRun = true;
        // The Timer must exist before the final scheduleCommand call, and createCommands must run
        // before soundCommands is read below.
        this.timer = new Timer();
        this.displayManager = new DisplayNavigator(Display.getDisplay(this));
        this.createCommands();
        final SplashCanvas splashScreen = new SplashCanvas("");
        // The splash is repainted after each loading step so the percentage message shows while
        // assets load.
        this.displayManager.show(splashScreen);
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        splashScreen.showMessage("Loading..... 10%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        this.settings = new AppSettings();
        // Saved level, sound and option flags are taken from the store only when it loads;
        // otherwise the defaults set above stay.
        if (this.settings.load()) {
            this.savedLevel = (byte)this.settings.getValue(0);
            SegaHRK2004Midlet.soundOn = (this.settings.getValue(1) != 0);
            this.optionEnabled = (this.settings.getValue(2) != 0);
        }
        // The sound entry placed in slot 1 is chosen from the saved setting, or the default when
        // the store did not open.
        SegaHRK2004Midlet.settingsMenuCommands = new Command[] { SegaHRK2004Midlet.aboutCommand, SegaHRK2004Midlet.soundOn ? SegaHRK2004Midlet.soundCommands[1] : SegaHRK2004Midlet.soundCommands[0] };
        this.buttonImages = new Image[4];
        try {
            // Each player is realized and prefetched at load time. Any failure leaves its field
            // null, and later callers check for that.
            SegaHRK2004Midlet.themePlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/theme.mid"), "audio/midi");
            SegaHRK2004Midlet.themePlayer.realize();
            SegaHRK2004Midlet.themePlayer.prefetch();
        } catch (Exception ex) {
            SegaHRK2004Midlet.themePlayer = null;
        }
        splashScreen.showMessage("Loading..... 15%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        try {
            SegaHRK2004Midlet.glassPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/glass_break.amr"), "audio/amr");
            SegaHRK2004Midlet.glassPlayer.realize();
            SegaHRK2004Midlet.glassPlayer.prefetch();
        } catch (Exception ex) {
            SegaHRK2004Midlet.glassPlayer = null;
        }
        splashScreen.showMessage("Loading..... 20%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        try {
            SegaHRK2004Midlet.catPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/cat.amr"), "audio/amr");
            SegaHRK2004Midlet.catPlayer.realize();
            SegaHRK2004Midlet.catPlayer.prefetch();
        } catch (Exception ex) {
            SegaHRK2004Midlet.catPlayer = null;
        }
        splashScreen.showMessage("Loading..... 25%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        try {
            SegaHRK2004Midlet.cheerPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/crowd_cheer.amr"), "audio/amr");
            SegaHRK2004Midlet.cheerPlayer.realize();
            SegaHRK2004Midlet.cheerPlayer.prefetch();
        } catch (Exception ex) {
            SegaHRK2004Midlet.cheerPlayer = null;
        }
        splashScreen.showMessage("Loading..... 30%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        try {
            SegaHRK2004Midlet.hitPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/hit.mid"), "audio/midi");
            SegaHRK2004Midlet.hitPlayer.realize();
            SegaHRK2004Midlet.hitPlayer.prefetch();
        } catch (Exception ex) {
            SegaHRK2004Midlet.hitPlayer = null;
        }
        splashScreen.showMessage("Loading..... 35%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        try {
            SegaHRK2004Midlet.swingPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/swing.amr"), "audio/amr");
            SegaHRK2004Midlet.swingPlayer.realize();
            SegaHRK2004Midlet.swingPlayer.prefetch();
        } catch (Exception ex) {
            SegaHRK2004Midlet.swingPlayer = null;
        }
        splashScreen.showMessage("Loading..... 40%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        int i = 0;
        SegaHRK2004Midlet.effectPlayers = new Player[8];
        for (i = 0; i < 8; ++i) {
            try {
                // An empty path in the table is treated as a failed load, and the slot is left
                // null.
                if (GameData.itemSounds[i].equals("")) {
                    throw new Exception();
                }
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(GameData.itemSounds[i]);
                String type = null;
                // Paths ending in .mid are played as MIDI; every other path is treated as AMR.
                if (GameData.itemSounds[i].endsWith(".mid")) {
                    type = "audio/midi";
                } else {
                    type = "audio/amr";
                }
                SegaHRK2004Midlet.effectPlayers[i] = Manager.createPlayer(resourceAsStream, type);
                SegaHRK2004Midlet.effectPlayers[i].realize();
                SegaHRK2004Midlet.effectPlayers[i].prefetch();
            } catch (Exception ex) {
                SegaHRK2004Midlet.effectPlayers[i] = null;
            }
        }
        splashScreen.showMessage("Loading..... 50%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        SegaHRK2004Midlet.bonusPlayers = new Player[5];
        for (i = 0; i < 5; ++i) {
            try {
                if (GameData.jerseySounds[i].equals("")) {
                    throw new Exception();
                }
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(GameData.jerseySounds[i]);
                String type = null;
                if (GameData.jerseySounds[i].endsWith(".mid")) {
                    type = "audio/midi";
                } else {
                    type = "audio/amr";
                }
                SegaHRK2004Midlet.bonusPlayers[i] = Manager.createPlayer(resourceAsStream, type);
                SegaHRK2004Midlet.bonusPlayers[i].realize();
                SegaHRK2004Midlet.bonusPlayers[i].prefetch();
            } catch (Exception ex) {
                SegaHRK2004Midlet.bonusPlayers[i] = null;
            }
        }
        splashScreen.showMessage("Loading..... 60%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        SegaHRK2004Midlet.alertPlayers = new Player[2];
        for (i = 0; i < 2; ++i) {
            try {
                if (GameData.flyerSounds[i].equals("")) {
                    throw new Exception();
                }
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(GameData.flyerSounds[i]);
                String type = null;
                if (GameData.flyerSounds[i].endsWith(".mid")) {
                    type = "audio/midi";
                } else {
                    type = "audio/amr";
                }
                SegaHRK2004Midlet.alertPlayers[i] = Manager.createPlayer(resourceAsStream, type);
                SegaHRK2004Midlet.alertPlayers[i].realize();
                SegaHRK2004Midlet.alertPlayers[i].prefetch();
            } catch (Exception ex) {
                SegaHRK2004Midlet.alertPlayers[i] = null;
            }
        }
        splashScreen.showMessage("Loading..... 70%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        SegaHRK2004Midlet.batterSounds = new Player[4];
        for (i = 0; i < 4; ++i) {
            try {
                if (GameData.batterSounds[i].equals("")) {
                    throw new Exception();
                }
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(GameData.batterSounds[i]);
                String type = null;
                if (GameData.batterSounds[i].endsWith(".mid")) {
                    type = "audio/midi";
                } else {
                    type = "audio/amr";
                }
                SegaHRK2004Midlet.batterSounds[i] = Manager.createPlayer(resourceAsStream, type);
                SegaHRK2004Midlet.batterSounds[i].realize();
                SegaHRK2004Midlet.batterSounds[i].prefetch();
                // Only batter clips get a listener, which is what lets playerUpdate start the
                // game.
                SegaHRK2004Midlet.batterSounds[i].addPlayerListener(this);
            } catch (Exception ex) {
                SegaHRK2004Midlet.batterSounds[i] = null;
            }
        }
        splashScreen.showMessage("Loading..... 80%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        try {
            SegaHRK2004Midlet.trainPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/l_train.amr"), "audio/amr");
            SegaHRK2004Midlet.trainPlayer.realize();
            SegaHRK2004Midlet.trainPlayer.prefetch();
        } catch (Exception ex) {
            SegaHRK2004Midlet.trainPlayer = null;
        }
        splashScreen.showMessage("Loading..... 90%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        try {
            System.out.println("preloading menu image");
            // On failure titleImage stays null, and menus are built without it.
            SegaHRK2004Midlet.titleImage = Image.createImage("/title.png");
        } catch (Exception ex) {
            System.out.println("failed to load menu image");
        }
        splashScreen.showMessage("Loading..... 100%");
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        SegaHRK2004Midlet.selectImages = new Image[4];
        for (i = 0; i < 4; ++i) {
            try {
                // Files are named by index, for example /bt_sel_2.png for batter 2. A failed slot
                // stays null.
                SegaHRK2004Midlet.selectImages[i] = Image.createImage(new StringBuffer().append("/bt_sel_").append(i).append(".png").toString());
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("Error loading image /bt_sel_").append(i).append(".png").toString());
            }
        }
        System.gc();
        try {
            // The logo replaces the progress text once loading is done.
            splashScreen.showImage(Image.createImage("/logo.png"));
        } catch (Exception ex) {
        }
        splashScreen.repaint();
        splashScreen.serviceRepaints();
        // After 3000 ms the startup chain continues with splashCommand.
        this.scheduleCommand(SegaHRK2004Midlet.splashCommand, null, 3000L);
    }

    public void checkGameState() throws MIDletStateChangeException {
        if (this.screenState == 5) {
        }
    }
}
