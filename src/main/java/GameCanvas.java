/*
 * Runs the whole game on one full-screen canvas as a state machine. screenState holds a two-digit
 * screen code, and its tens digit picks a group in both paint and keyPressed: 1 start-up, 2 side
 * screens, 3 main menu, 4 match flow, 5 sign-up, scores and exit. A thread started by start()
 * requests a repaint about every 100 ms, and each paint draws the current screen and advances its
 * timers; most screens draw their static part once, guarded by painted, and then change
 * screenState when a deadline passes or a key arrives. A match runs from player selection through
 * prepareStage, the stage intro, the timed note game, round results and the score screen, with two
 * round wins needed to clear each of six stages. Settings, the highest unlocked stage and a
 * five-entry high-score table are kept in a record store, and music changes are requested by
 * setting musicTrack and then calling music.startThread.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Manages the total gameplay scenario.
 *
 */
public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Characters available to the main font and to the name input
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+-*#/=()&!;:.\"<>[]";

	/**
	 * Time when the current frame started
	 */
	private long frameStart;
	/**
	 * Time when the current frame ended
	 */
	private long frameEnd;
	/**
	 * Time when the current screen state started
	 */
	private long stateStart;
	/**
	 * Counter reset at the start of each stage
	 */
	private long ticks;
	/**
	 * Time at which the current screen state ends
	 */
	private long stateDeadline;
	/**
	 * Whether the static part of the current screen has been drawn
	 */
	private boolean painted;
	/**
	 * Offset of the sliding menu animation, 0 when at rest
	 */
	private short slideOffset;

	/**
	 * Game loop thread
	 */
	private static Thread thread;
	/**
	 * Midlet Managing this canvas
	 */
	private MasterMIDlet midlet;
	/**
	 * Array of top 5 highscores
	 */
	private static short[] highScores;
	/**
	 * Array of top 5 highscorers' names
	 */
	private static String[] highNames;
	/**
	 * accessory properties of top 5 highest score getters
	 */
	private static short[][] highDetails;
	/**
	 * properties of players saved as top 5 score getters
	 * 0 for boy and 1 for girl
	 */
	private static short[] highPlayerKinds;
	/**
	 * Generates random numbers and does random things
	 */
	private Random random;
	/**
	 * The selection cursor in the menu, starting from the first item as 0
	 */
	private int menuIndex;

	/**
	 * The screen which should be made ready to be drawn for the current frame.
	 */
	private byte screenState;
	/**
	 * Main bitmap font
	 */
	private BitmapFont fontMain;
	/**
	 * Font used for the note numbers on the beat line
	 */
	private BitmapFont fontSmall;
	/**
	 * A boolean that is to toggle in each frame.
	 * The reference usage for this variable is when we need an effect of blinking.
	 */
	private boolean blinkOn;
	/**
	 * Notes of the current stage: key, length and opponent judgement
	 */
	private short[][] notes;
	/**
	 * Midpoints of all notes for current stage
	 */
	private int[] midPoints;
	/**
	 * Timing for all notes for current stage
	 */
	private int[] noteTimes;
	/**
	 * Whether the game is started
	 */
	private boolean started;
	/**
	 * index of last note to be hit
	 */
	private short lastNoteIndex;
	/**
	 * index of current note
	 */
	private short noteIndex;
	/**
	 * Time that basically represents how far the song has gone from the beginning of game,
	 * except for some adjustments needed.
	 */
	private long songTime;
	/**
	 * Time at which the current note started being held
	 */
	private long holdTime;
	/**
	 * Time left for the current note or the pause before the next one
	 */
	private long noteTimeLeft;
	/**
	 * Time elapsed since the last animation update
	 */
	private long danceStepElapsed;
	/**
	 * Time of the last animation update
	 */
	private long danceStepStart;
	/**
	 * Time to wait between animation updates
	 */
	private long danceStepDelay;
	/**
	 * Period of time during which each judgement is to be displayed
	 */
	private long judgeTimer;
	/**
	 * Sound state of the game, 0 when off
	 */
	private short soundVolume;

	/**
	 * the index of the player selected for use
	 */
	private short selectedPlayer;

	/**
	 * style of the male dancer, on whichever side he stands
	 */
	private short leftStyle;
	/**
	 * pose of the male dancer
	 */
	private short leftPose;
	/**
	 * style of the female dancer, on whichever side she stands
	 */
	private short rightStyle;
	/**
	 * pose of the female dancer
	 */
	private short rightPose;
	/**
	 * whether the male dancer is moving in reverse order
	 */
	private boolean leftReverse;
	/**
	 * whether the female dancer is moving in reverse order
	 */
	private boolean rightReverse;
	/**
	 * direction of the male dancer
	 */
	private boolean leftFlip;
	/**
	 * direction of the female dancer
	 */
	private boolean rightFlip;
	/**
	 * current number of notes judged successfully without miss
	 */
	private short comboCount;
	/**
	 * player's score
	 */
	private short score;
	/**
	 * opponent's combo count
	 */
	private short rightCombo;
	/**
	 * opponent's score
	 */
	private short rightScore;
	/**
	 * judgements of each note in current stage
	 */
	private short[] judgements;
	/**
	 * whether current note has been handled
	 */
	private boolean noteHandled;
	/**
	 * position index of the judgement shown for the left player
	 */
	private short leftHitPosition;
	/**
	 * position index of the judgement shown for the right player
	 */
	private short rightHitPosition;
	/**
	 * Current top item in the about screen
	 */
	private short aboutScroll;
	/**
	 * Current top item in the instructions screen
	 */
	private short instructionsScroll;
	/**
	 * Current top item in the hi-scores screen
	 */
	private short scrollIndex;

	/**
	 * players to select from
	 */
	private Sprite[] players;
	/**
	 * the player selected by user
	 */
	private Sprite playerOne;
	/**
	 * the opponent player
	 */
	private Sprite playerTwo;

	/**
	 * Cleared on construction only
	 */
	private boolean spareFlag;
	/**
	 * whether the second intro text is to be shown
	 */
	private boolean stageIntroDone;
	/**
	 * whether the round is to start next
	 */
	private boolean roundIntroDone;
	/**
	 * whether the round end text is being shown
	 */
	private boolean clearShown;
	/**
	 * whether round win/lose result is being shown
	 */
	private boolean resultShown;
	/**
	 * whether the stage result is being shown
	 */
	private boolean resultPending;
	/**
	 * whether the final message and score screen are to be shown
	 */
	private boolean resultDelayed;
	/**
	 * Whether the match was lost
	 */
	private boolean matchLost;
	/**
	 * The logo image
	 */
	private Image logoImage;
	/**
	 * The cover image of all main frames
	 */
	private Image coverImage;
	/**
	 * The image of all sub-components of main menu
	 */
	private Image menuSheet;
	/**
	 * Option images
	 */
	private Image optionSheet;
	/**
	 * The image of the boy's face
	 */
	private Image maleFace;
	/**
	 * The image of the girl's face
	 */
	private Image femaleFace;
	/**
	 * A background image of the panels used in needed parts of game
	 */
	private Image backgroundImage;
	/**
	 * Dance overlay for the male player
	 */
	private Image leftSprite;
	/**
	 * First male dance overlay
	 */
	private Image maleSpriteA;
	/**
	 * Second male dance overlay
	 */
	private Image maleSpriteB;
	/**
	 * Third male dance overlay
	 */
	private Image maleSpriteC;
	/**
	 * Dance overlay for the female player
	 */
	private Image rightSprite;
	/**
	 * First female dance overlay
	 */
	private Image femaleSpriteA;
	/**
	 * Second female dance overlay
	 */
	private Image femaleSpriteB;
	/**
	 * Third female dance overlay
	 */
	private Image femaleSpriteC;
	/**
	 * background image of battle as a unit used during games
	 */
	private Image battleBackdrop;
	/**
	 * image of beat effects used during games
	 */
	private Image effectSheet;
	/**
	 * image of win and lose message
	 */
	private Image winLoseSheet;
	/**
	 * image of texts for all statuses during games
	 */
	private Image textSheet;
	/**
	 * player name
	 */
	private String playerName;
	/**
	 * characters as letter's index chosen for name
	 */
	private short[] nameChars;

	/********************************************
	 * game resuming variables
	 */
	private boolean resumePending = false;
	/**
	 * Pause menu cursor: 0 resumes, 1 opens the in-game settings (49), 2 returns to the main menu
	 * with the round kept for resuming.
	 */
	private short pauseCursor = 0;
	/**
	 * Snapshot of the running round, filled by the game screen's pause keys and by hideNotify, and
	 * copied back field by field when RESUME is chosen on the pause screen; any new round state
	 * that must survive a pause needs an entry here and in all three places.
	 */
	private long savedNoteTimeLeft = 0L;
	private long savedJudgeTimer = 0L;
	private short savedNoteIndex = 0;
	private long savedSongTime = 0L;
	private long savedStateDeadline = 0L;
	private long savedDanceStepElapsed = 0L;
	private short savedLeftStyle;
	private short savedLeftPose;
	private short savedRightStyle;
	private short savedRightPose;
	private boolean savedLeftReverse;
	private boolean savedRightReverse;
	private boolean savedLeftFlip;
	private boolean savedRightFlip;
	/**
	 * Background picked for the current stage (0 to 2), -1 until the first stage is set up; the
	 * menu's resume item passes it to makeBackdrop to rebuild the same battle screen.
	 */
	private short backdropIndex;

	/**
	 * Menu options to be located inside the menu
	 */
	private String[] menuLabels;
	/**
	 * The highest stage available for user to select for start
	 */
	private short highestStage;

	/**
	 * current stage
	 */
	private short stageIndex;
	/**
	 * current round
	 */
	private short roundIndex;
	/**
	 * number of left player wins in current battle
	 */
	private short leftWins;
	/**
	 * number of right player wins in current battle
	 */
	private short rightWins;
	/**
	 * value by which scores are to be divided
	 */
	private short scoreDivisor;
	/**
	 * number of keys used in current stage
	 */
	private short laneCount;
	/**
	 * whether next stage is to be arranged next screen
	 */
	private boolean stageSetupPending;
	/**
	 * whether a new match is to be arranged next screen
	 */
	private boolean noteSetupPending;
	/**
	 * whether stage intro ROUND text is to be shown
	 */
	private boolean stageStartPending;
	/**
	 * whether the first intro text is to be shown
	 */
	private boolean roundStartPending;
	/**
	 * whether current round is won
	 */
	private boolean roundWon;
	/**
	 * whether the match is over
	 */
	private boolean stageEnded;
	/**
	 * whether an introductory animation is currently playing
	 */
	private boolean introAnimating;
	/**
	 * number of notes in current stage
	 */
	private short noteCount;
	/**
	 * opponent name indexes chosen at beginning of new match
	 */
	private short[] opponentNameIndexes;
	/**
	 * best score of the current game
	 */
	private short bestScore;
	/**
	 * music.startThread is called after every change to musicTrack, and after sound is
	 * switched back on.
	 */
	public MusicPlayer music = new MusicPlayer(this);
	/**
	 * Not read or written anywhere in this class.
	 */
	public Player musicPlayer = null;
	/**
	 * Music track ids. musicTrack holds one of these, and round tracks 1 to 3 follow roundIndex +
	 * 1.
	 */
	public final short TRACK_COUNT;
	/**
	 * musicTrack is compared against these values; paint maps roundIndex 0, 1 and 2 to the three
	 * round tracks, and randomRoundTrack returns a value from 1 to 3 that lands on the same ids.
	 */
	public final short TRACK_MENU;
	public final short TRACK_ROUND_1;
	public final short TRACK_ROUND_2;
	public final short TRACK_ROUND_3;
	public final short TRACK_NONE;
	/**
	 * Music track currently requested, -1 for none
	 */
	public short musicTrack;
	/**
	 * Holds the value musicTrack had at construction, which is -1.
	 */
	public short initialMusicTrack;
	/**
	 * Whether the round music has yet to be started
	 */
	public boolean roundMusicPending;

	/**
	 * constructs canvas for this game
	 *
	 * @param midlet The midlet that manages this canvas
	 */
	public GameCanvas(MasterMIDlet midlet) {
		// The track ids are blank finals, so they must be assigned here before anything reads
		// them; musicTrack starts at TRACK_NONE, so the first entry to the loading screen requests
		// the menu track.
		TRACK_COUNT = 3;
		TRACK_MENU = 0;
		TRACK_ROUND_1 = 1;
		TRACK_ROUND_2 = 2;
		TRACK_ROUND_3 = 3;
		TRACK_NONE = -1;
		musicTrack = TRACK_NONE;
		initialMusicTrack = musicTrack;
		roundMusicPending = true;
		// The screen is drawn on a fixed 176 by 208 area; paint adds 6-pixel bands above and below
		// it.
		setFullScreenMode(true);
		frameStart = System.currentTimeMillis();
		painted = false;
		// Code 13 is the splash screen; its first paint moves on to 11, the loading screen.
		screenState = 13;
		// A failed load is swallowed and leaves the field null, so later draws that use these
		// images receive null.
		try {
			logoImage = Image.createImage("/n60logo.png");
			menuSheet = Image.createImage("/menu.png");
			optionSheet = Image.createImage("/selectplayer_menu.png");
			backgroundImage = Image.createImage("/bg.png");
		} catch (Exception ignore) {
		}
		serviceRepaints();
		noteSetupPending = false;
		stageStartPending = false;
		roundStartPending = false;
		leftReverse = false;
		rightReverse = false;
		leftFlip = false;
		stageIntroDone = false;
		roundIntroDone = false;
		clearShown = false;
		noteHandled = false;
		resultShown = false;
		resultPending = false;
		resultDelayed = false;
		matchLost = false;
		stageEnded = false;
		introAnimating = false;
		savedLeftStyle = -1;
		savedLeftPose = -1;
		savedRightStyle = -1;
		savedRightPose = -1;
		backdropIndex = -1;
		savedLeftReverse = false;
		savedRightReverse = false;
		savedLeftFlip = false;
		savedRightFlip = false;
		leftStyle = 0;
		leftPose = 0;
		rightStyle = 0;
		rightPose = 0;
		leftHitPosition = 0;
		rightHitPosition = 0;
		bestScore = 0;
		slideOffset = 0;
		random = new Random();
		this.midlet = midlet;
		ticks = 0L;
		// Default of sound on (any non-zero value means on); loadRecords below replaces it with
		// the stored value.
		soundVolume = 200;
		blinkOn = false;
		spareFlag = false;
		players = null;
		// The high-score arrays and random must exist before loadRecords runs at the end of the
		// constructor, since it fills them and draws random defaults on first launch.
		highScores = new short[5];
		highNames = new String[5];
		highPlayerKinds = new short[5];
		highDetails = new short[5][9];
		// The menu's item indices are fixed by keyPressed: 0 new game, 1 resume, 2 exit, 3 about,
		// 4 instructions, 5 hi-scores, 6 settings, 7 practice.
		menuLabels = GameData.mainMenuItems;
		// -1 marks that no stage, round or difficulty has been set up yet; prepareStage assigns
		// real values.
		stageIndex = -1;
		roundIndex = -1;
		leftWins = -1;
		rightWins = -1;
		stageSetupPending = false;
		noteCount = -1;
		scoreDivisor = -1;
		laneCount = -1;
		// Reads sound, the highest unlocked stage and the score table, or writes first-run
		// defaults when no record exists yet.
		loadRecords();
	}

	/**
	 * draws the current screen
	 * @param graphics
	 */
	protected void paint(Graphics graphics) {
		// Every later drawing call is shifted down by 6 pixels; the two fills paint bands above
		// and below the 208-pixel play area, white (16777215) on the splash and loading screens
		// and black elsewhere.
		graphics.translate(0, 6);
		if (screenState != 13 && screenState != 11)
			graphics.setColor(0);
		else
			graphics.setColor(16777215);
		graphics.fillRect(0, -6, 176, 6);
		graphics.fillRect(0, 208, 176, 6);
		// The tens digit selects the group, then each inner switch matches the full code; a code
		// with no case draws nothing this frame.
		switch (screenState / 10) {
		case 1:
			switch (screenState) {
			case 11:
				// Starts the menu track only once. A musicTrack of TRACK_MENU means it is already
				// requested.
				if (musicTrack != TRACK_MENU) {
					musicTrack = TRACK_MENU;
					if (soundVolume != 0)
						music.startThread();
				}
				drawLoading(graphics);
				break;
			case 12:
				drawTitle(graphics);
				break;
			case 13:
				drawSplash(graphics);
				break;
			}
			break;
		case 2:
			switch (screenState) {
			// Code 21 is only a relay: it becomes the hi-scores screen 52 with the list scrolled
			// to the top and painted again from scratch.
			case 21:
				screenState = 52;
				scrollIndex = 0;
				painted = false;
				break;
			case 22:
				drawInstructions(graphics);
				break;
			case 23:
				drawSetting(graphics);
				break;
			case 24:
				drawAbout(graphics);
				break;
			case 25:
				drawPractice(graphics);
				break;
			}
			break;
		case 3:
			// Entering the menu from practice, a game or a paused round switches back to the menu
			// track, unless sound is off.
			if (soundVolume != 0 && musicTrack != TRACK_MENU) {
				musicTrack = TRACK_MENU;
				music.startThread();
			}
			drawMenu(graphics);
			break;
		case 4:
			switch (screenState) {
			case 40:
				drawSelectStage(graphics);
				break;
			case 41:
				drawPlayerSelect(graphics);
				break;
			case 43:
				// prepareStage sets up notes and switches to the stage intro (45) within this same
				// paint.
				prepareStage(graphics);
				break;
			case 44:
				// Requesting TRACK_NONE once stops the round music while the pause screen shows;
				// the guard avoids restarting the music thread every frame.
				if (musicTrack != TRACK_NONE) {
					musicTrack = TRACK_NONE;
					music.startThread();
				}
				drawPause(graphics);
				break;
			case 45:
				drawStageIntro(graphics);
				break;
			case 46:
				// roundMusicPending marks that the round music has not started yet. It is set again on
				// the score screen (48) and when a new game starts, so each round starts its own track.
				if (soundVolume != 0 && roundMusicPending) {
					roundMusicPending = false;
					// A roundIndex outside 0 to 2 keeps the previous musicTrack but still restarts
					// the music thread.
					switch (roundIndex) {
					case 0:
						musicTrack = TRACK_ROUND_1;
						break;
					case 1:
						musicTrack = TRACK_ROUND_2;
						break;
					case 2:
						musicTrack = TRACK_ROUND_3;
						break;
					}
					music.startThread();
				}
				drawGame(graphics);
				break;
			case 47:
				// Music stops once the round ends, before the result texts are shown.
				if (musicTrack != TRACK_NONE) {
					musicTrack = TRACK_NONE;
					music.startThread();
				}
				drawRoundResult(graphics);
				break;
			case 48:
				// Set every frame on the score screen, so the next round's first game frame starts
				// its own track.
				roundMusicPending = true;
				drawScore(graphics);
				break;
			case 49:
				drawSetting(graphics);
				break;
			}
			break;
		case 5:
			switch (screenState) {
			case 50:
			case 51:
				drawSignUp(graphics);
				break;
			case 52:
				drawHiScores(graphics);
				break;
			case 53:
				exitApp(graphics);
				break;
			}
			break;
		}
	}

	/** Handles key press events */
	protected void keyPressed(int keyCode) {
		// If getGameAction rejects the key code, gameAction stays -9999 and no game-action branch
		// below matches.
		int gameAction = -9999;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception ignore) {
		}
		// The same tens-digit dispatch as paint; in the branches below the code treats raw -1 and
		// -2 as up and down, -3 and -4 as left and right, -5 as select, and -6 and -7 as the left
		// and right soft keys, whose labels drawSoftKeys places at the left and right screen
		// edges.
		switch (screenState / 10) {
		case 1:
			switch (screenState) {
			case 11:
				// Pulls the loading deadline to now, so drawLoading leaves for the title on its
				// next check once the fonts exist.
				stateDeadline = System.currentTimeMillis();
				break;
			case 12:
				// Any key on the title opens the main menu with the first item selected and no
				// slide running.
				screenState = 30;
				painted = false;
				slideOffset = 0;
				menuIndex = 0;
				break;
			}
			break;
		case 2:
			switch (screenState) {
			case 21:
				switch (keyCode) {
				case -7:
					screenState = 30;
					painted = false;
					slideOffset = 0;
					break;
				case -2:
					// Five entries are shown three at a time, so the top entry ranges from 0 to 2.
					if (scrollIndex < 2) {
						scrollIndex++;
						painted = false;
					}
					break;
				case -1:
					if (scrollIndex > 0) {
						scrollIndex--;
						painted = false;
					}
					break;
				default:
					switch (gameAction) {
					case Canvas.UP:
						if (scrollIndex > 0) {
							scrollIndex--;
							painted = false;
						}
						break;
					case Canvas.DOWN:
						if (scrollIndex < 2) {
							scrollIndex++;
							painted = false;
						}
						break;
					}
					break;
				}
				break;
			case 22:
				switch (keyCode) {
				case -7:
					screenState = 30;
					painted = false;
					slideOffset = 0;
					instructionsScroll = 0;
					break;
				case -2:
					// Four lines are shown at once, so the top line stops at length - 4; for
					// example, ten lines give tops 0 to 6.
					if (instructionsScroll < GameData.instructionLines.length - 4) {
						instructionsScroll++;
						painted = false;
					}
					break;
				case -1:
					if (instructionsScroll > 0) {
						instructionsScroll--;
						painted = false;
					}
					break;
				default:
					switch (gameAction) {
					case Canvas.UP:
						if (instructionsScroll > 0) {
							instructionsScroll--;
							painted = false;
						}
						break;
					case Canvas.DOWN:
						if (instructionsScroll < GameData.instructionLines.length - 4) {
							instructionsScroll++;
							painted = false;
						}
						break;
					}
					break;
				}
				break;
			case 23:
				// Any key repaints the settings screen so the ON/OFF text follows the toggle.
				painted = false;
				switch (keyCode) {
				case -7:
					// Saving here stores the sound setting together with the score table.
					saveRecords();
					screenState = 30;
					break;
				case -4:
					// Turning sound off stops whatever track plays; turning it on restarts the
					// menu track at once.
					if (soundVolume != 0) {
						soundVolume = 0;
						if (musicTrack != TRACK_NONE) {
							musicTrack = TRACK_NONE;
							music.startThread();
						}
					} else {
						soundVolume = 200;
						musicTrack = TRACK_MENU;
						music.startThread();
					}
					break;
				default:
					switch (gameAction) {
					case Canvas.RIGHT:
						if (soundVolume != 0) {
							soundVolume = 0;
							if (musicTrack != TRACK_NONE) {
								musicTrack = TRACK_NONE;
								music.startThread();
							}
						} else {
							soundVolume = 200;
							musicTrack = TRACK_MENU;
							music.startThread();
						}
						break;
					}
					break;
				}
				break;
			case 24:
				switch (keyCode) {
				case -7:
					screenState = 30;
					painted = false;
					slideOffset = 0;
					aboutScroll = 0;
					break;
				case -2:
					if (aboutScroll < GameData.aboutTextLines.length - 4) {
						aboutScroll++;
						painted = false;
					}
					break;
				case -1:
					if (aboutScroll > 0) {
						aboutScroll--;
						painted = false;
					}
					break;
				default:
					switch (gameAction) {
					case Canvas.UP:
						if (aboutScroll > 0) {
							aboutScroll--;
							painted = false;
						}
						break;
					case Canvas.DOWN:
						if (aboutScroll < GameData.aboutTextLines.length - 4) {
							aboutScroll++;
							painted = false;
						}
						break;
					}
					break;
				}
				break;
			case 25:
				switch (keyCode) {
				case -7:
					// Leaving practice restores menu music and drops the practice sprites and
					// backdrop; the key switch below does not match -7, so nothing else happens.
					if (soundVolume != 0) {
						musicTrack = TRACK_MENU;
						music.startThread();
					}
					screenState = 30;
					players[0] = null;
					players[1] = null;
					battleBackdrop = null;
					painted = false;
					slideOffset = 0;
					break;
				}
				switch (keyCode) {
				case Canvas.KEY_NUM1:
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM3:
				case Canvas.KEY_NUM4:
				case Canvas.KEY_NUM5:
				case Canvas.KEY_NUM6:
				case Canvas.KEY_NUM7:
				case Canvas.KEY_NUM8:
					// Keys 1 to 8 re-roll both dancers: the do-while loops guarantee each new
					// style differs from the previous one, so every press visibly changes the
					// dance, and poses restart at 0.
					leftFlip = false;
					rightFlip = false;
					leftReverse = false;
					rightReverse = false;
					short oldLeft = leftStyle;
					do {
						leftStyle = (short) (Math.abs(random.nextInt()) % 4);
					} while (leftStyle == oldLeft);
					short oldRight = rightStyle;
					do {
						rightStyle = (short) (Math.abs(random.nextInt()) % 4);
					} while (rightStyle == oldRight);
					try {
						// Styles 0 and 1 share one overlay image; the male dancer always takes an
						// image from the male set and the female one from the female set.
						switch (leftStyle) {
						case 0:
						case 1:
							leftSprite = maleSpriteA;
							break;
						case 2:
							leftSprite = maleSpriteB;
							break;
						case 3:
							leftSprite = maleSpriteC;
							break;
						}
						switch (rightStyle) {
						case 0:
						case 1:
							rightSprite = femaleSpriteB;
							break;
						case 2:
							rightSprite = femaleSpriteA;
							break;
						case 3:
							rightSprite = femaleSpriteC;
							break;
						}
					} catch (Exception ex) {
					}
					players[0].setOverlay(leftSprite);
					players[1].setOverlay(rightSprite);
					leftPose = 0;
					rightPose = 0;
					break;
				}
				break;
			}
			break;
		case 3:
			switch (keyCode) {
			// The right soft key exits the application through state 53.
			case -7:
				screenState = 53;
				introAnimating = false;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				painted = false;
				// When there is no paused round the menu hides item 1, so selecting there is
				// treated as a new game.
				int selectedIndex = menuIndex;
				if (!resumePending && menuIndex == 1) {
					selectedIndex = 0;
				}
				switch (selectedIndex) {
				case 0:
					if (musicTrack != TRACK_NONE) {
						musicTrack = TRACK_NONE;
						if (soundVolume != 0)
							music.startThread();
					}
					// Starting anew discards any paused round, its music flag and the last game's
					// end. A highestStage of 0 skips stage selection.
					resumePending = false;
					roundMusicPending = true;
					stageEnded = false;
					stageIndex = 0;
					noteSetupPending = true;
					nameChars = new short[0];
					playerName = "";
					bestScore = 0;
					if (highestStage == 0)
						screenState = 41;
					else
						screenState = 40;
					break;
				case 1:
					// Resume goes to the pause screen first, rebuilding the battle backdrop from
					// the saved backdropIndex, with the cursor on RESUME GAME.
					screenState = 44;
					battleBackdrop = makeBackdrop(backdropIndex);
					pauseCursor = 0;
					break;
				case 2:
					screenState = 53;
					break;
				case 3:
					screenState = 24;
					break;
				case 4:
					screenState = 22;
					break;
				case 5:
					screenState = 21;
					break;
				case 6:
					screenState = 23;
					break;
				case 7:
					// Practice plays a random round track; musicTrack is set even with sound off,
					// but the thread is only started when sound is on.
					musicTrack = (short) randomRoundTrack();
					if (soundVolume != 0) {
						music.startThread();
					}
					screenState = 25;
					break;
				}
				introAnimating = false;
				break;
			case -2:
			case Canvas.KEY_NUM8:
				// A slide starts only when the previous one has finished; a positive offset slides
				// toward items[1] and a negative one toward items[3], and drawMenu commits the new
				// menuIndex when the offset reaches 10 or -10.
				if (slideOffset == 0) {
					slideOffset = -2;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (slideOffset == 0) {
					slideOffset = 2;
				}
				break;
			default:
				switch (gameAction) {
				case Canvas.UP:
					if (slideOffset == 0) {
						slideOffset = 2;
					}
					break;
				case Canvas.DOWN:
					if (slideOffset == 0) {
						slideOffset = -2;
					}
					break;
				}
				break;
			}
			break;
		case 4:
			switch (screenState) {
			// Handles the in-game settings screen 49; the right soft key saves and returns to the
			// pause screen.
			case 23:
			case 49:
				painted = false;
				switch (keyCode) {
				case -7:
					saveRecords();
					screenState = 44;
					painted = false;
					break;
				// Switching sound back on here only sets the volume; the round track is started
				// again when play resumes from the pause screen.
				case -4:
					if (soundVolume != 0) {
						soundVolume = 0;
						if (musicTrack != TRACK_NONE) {
							musicTrack = TRACK_NONE;
							music.startThread();
						}
					} else {
						soundVolume = 200;
					}
					break;
				default:
					switch (gameAction) {
					case Canvas.RIGHT:
						if (soundVolume != 0) {
							soundVolume = 0;
							if (musicTrack != TRACK_NONE) {
								musicTrack = TRACK_NONE;
								music.startThread();
							}
						} else {
							soundVolume = 200;
						}
						break;
					}
					break;
				}
				break;
			case 40:
				painted = false;
				switch (keyCode) {
				case -7:
					screenState = 30;
					break;
				case -6:
					screenState = 41;
					// Flushes the pending paint right away so the player-selection screen builds
					// its sprites before further input.
					serviceRepaints();
					break;
				case -4:
					// The start stage can range from 0 up to highestStage, the highest stage
					// already cleared into.
					if (stageIndex < highestStage)
						stageIndex++;
					break;
				case -3:
					if (stageIndex > 0)
						stageIndex--;
					break;
				default:
					switch (gameAction) {
					case Canvas.LEFT:
						if (stageIndex > 0)
							stageIndex--;
						break;
					case Canvas.RIGHT:
						if (stageIndex < highestStage)
							stageIndex++;
						break;
					}
					break;
				}
				break;
			case 41:
				switch (keyCode) {
				case -7:
					// With only the first stage unlocked, stage selection was skipped on the way
					// in, so BACK returns to the menu.
					if (highestStage == 0)
						screenState = 30;
					else
						screenState = 40;
					painted = false;
					break;
				case -6:
				case Canvas.KEY_NUM5:
					screenState = 43;
					painted = false;
					break;
				case -4:
					// Wraps over the sprites in players; with two of them, left and right both
					// just toggle between the male and the female.
					selectedPlayer = (short) ((selectedPlayer + 1) % players.length);
					break;
				case -3:
					selectedPlayer = (short) ((selectedPlayer + players.length - 1) % players.length);
					break;
				case Canvas.KEY_NUM1:
					// Keys 1 and 3 step part slot 3 backward or forward through -1 to count - 1,
					// carrying into slot 4 like an odometer; for example with 3 parts, backward
					// from -1 gives (-1 + 3 + 1) % 4 - 1 = 2, and forward from 2 gives (2 + 2) % 4
					// - 1 = -1.
					if (selectedPlayer == 0 || selectedPlayer == 1) {
						if (players[selectedPlayer].getSelected(3) == -1) {
							players[selectedPlayer].setSelected(4, (players[selectedPlayer].getSelected(4) + players[selectedPlayer].getPartCount(4) + 1) % (players[selectedPlayer].getPartCount(4) + 1) - 1);
						}
						players[selectedPlayer].setSelected(3, (players[selectedPlayer].getSelected(3) + players[selectedPlayer].getPartCount(3) + 1) % (players[selectedPlayer].getPartCount(3) + 1) - 1);
					}
					break;
				case Canvas.KEY_NUM3:
					if (selectedPlayer == 0 || selectedPlayer == 1) {
						if (players[selectedPlayer].getSelected(3) == players[selectedPlayer].getPartCount(3) - 1) {
							players[selectedPlayer].setSelected(4, (players[selectedPlayer].getSelected(4) + 2) % (players[selectedPlayer].getPartCount(4) + 1) - 1);
						}
						players[selectedPlayer].setSelected(3, (players[selectedPlayer].getSelected(3) + 2) % (players[selectedPlayer].getPartCount(3) + 1) - 1);
					}
					break;
				case Canvas.KEY_NUM4:
					if (selectedPlayer == 0 || selectedPlayer == 1) {
						// Keys 4 and 6 step slot 0, carrying into slot 1 when slot 0 wraps, and
						// for the female sprite only, into slot 2 when slot 1 wraps too.
						if (players[selectedPlayer].getSelected(0) == -1) {
							if (players[selectedPlayer].getSelected(1) == -1 && selectedPlayer != 0) {
								players[selectedPlayer].setSelected(2, (players[selectedPlayer].getSelected(2) + players[selectedPlayer].getPartCount(2) + 1) % (players[selectedPlayer].getPartCount(2) + 1) - 1);
							}
							players[selectedPlayer].setSelected(1, (players[selectedPlayer].getSelected(1) + players[selectedPlayer].getPartCount(1) + 1) % (players[selectedPlayer].getPartCount(1) + 1) - 1);
						}
						players[selectedPlayer].setSelected(0, (players[selectedPlayer].getSelected(0) + players[selectedPlayer].getPartCount(0) + 1) % (players[selectedPlayer].getPartCount(0) + 1) - 1);
					}
					break;
				case Canvas.KEY_NUM6:
					if (selectedPlayer == 0 || selectedPlayer == 1) {
						if (players[selectedPlayer].getSelected(0) == players[selectedPlayer].getPartCount(0) - 1) {
							if (players[selectedPlayer].getSelected(1) == players[selectedPlayer].getPartCount(1) - 1 && selectedPlayer != 0) {
								players[selectedPlayer].setSelected(2, (players[selectedPlayer].getSelected(2) + 2) % (players[selectedPlayer].getPartCount(2) + 1) - 1);
							}
							players[selectedPlayer].setSelected(1, (players[selectedPlayer].getSelected(1) + 2) % (players[selectedPlayer].getPartCount(1) + 1) - 1);
						}
						players[selectedPlayer].setSelected(0, (players[selectedPlayer].getSelected(0) + 2) % (players[selectedPlayer].getPartCount(0) + 1) - 1);
					}
					break;
				case Canvas.KEY_NUM7:
					// For the male, keys 7 and 9 step slot 5 with carry into slot 8; when both
					// wrap, slots 6 and 7 rotate through three combinations: 6 at its last part
					// with 7 at -1, 6 at -1 with 7 at its last part, and both at their last part.
					if (selectedPlayer == 0) {
						if (players[selectedPlayer].getSelected(5) == -1) {
							if (players[selectedPlayer].getSelected(8) == -1) {
								if (players[selectedPlayer].getSelected(7) == -1) {
									players[selectedPlayer].setSelected(6, -1);
									players[selectedPlayer].setSelected(7, players[selectedPlayer].getPartCount(7) - 1);
								} else if (players[selectedPlayer].getSelected(6) == -1) {
									players[selectedPlayer].setSelected(6, players[selectedPlayer].getPartCount(6) - 1);
								} else {
									players[selectedPlayer].setSelected(7, -1);
								}
							}
							players[selectedPlayer].setSelected(8, (players[selectedPlayer].getSelected(8) + players[selectedPlayer].getPartCount(8) + 1) % (players[selectedPlayer].getPartCount(8) + 1) - 1);
						}
						players[selectedPlayer].setSelected(5, (players[selectedPlayer].getSelected(5) + players[selectedPlayer].getPartCount(5) + 1) % (players[selectedPlayer].getPartCount(5) + 1) - 1);
					} else if (selectedPlayer == 1) {
						// For the female, slot 6 cycles only through 0 to count - 1 with no empty
						// value, and carries into slot 7 when it wraps.
						if (players[selectedPlayer].getSelected(5) == -1) {
							if (players[selectedPlayer].getSelected(6) == 0) {
								players[selectedPlayer].setSelected(7, (players[selectedPlayer].getSelected(7) + players[selectedPlayer].getPartCount(7) + 1) % (players[selectedPlayer].getPartCount(7) + 1) - 1);
							}
							players[selectedPlayer].setSelected(6, (players[selectedPlayer].getSelected(6) + players[selectedPlayer].getPartCount(6) - 1) % players[selectedPlayer].getPartCount(6));
						}
						players[selectedPlayer].setSelected(5, (players[selectedPlayer].getSelected(5) + players[selectedPlayer].getPartCount(5) + 1) % (players[selectedPlayer].getPartCount(5) + 1) - 1);
					}
					break;
				case Canvas.KEY_NUM9:
					if (selectedPlayer == 0) {
						if (players[selectedPlayer].getSelected(5) == players[selectedPlayer].getPartCount(5) - 1) {
							if (players[selectedPlayer].getSelected(8) == players[selectedPlayer].getPartCount(8) - 1) {
								if (players[selectedPlayer].getSelected(6) == -1) {
									players[selectedPlayer].setSelected(6, players[selectedPlayer].getPartCount(6) - 1);
									players[selectedPlayer].setSelected(7, -1);
								} else if (players[selectedPlayer].getSelected(7) == players[selectedPlayer].getPartCount(7) - 1) {
									players[selectedPlayer].setSelected(6, -1);
								} else {
									players[selectedPlayer].setSelected(7, players[selectedPlayer].getPartCount(7) - 1);
								}
							}
							players[selectedPlayer].setSelected(8, (players[selectedPlayer].getSelected(8) + 2) % (players[selectedPlayer].getPartCount(8) + 1) - 1);
						}
						players[selectedPlayer].setSelected(5, (players[selectedPlayer].getSelected(5) + 2) % (players[selectedPlayer].getPartCount(5) + 1) - 1);
					} else if (selectedPlayer == 1) {
						if (players[selectedPlayer].getSelected(5) == players[selectedPlayer].getPartCount(5) - 1) {
							if (players[selectedPlayer].getSelected(6) == players[selectedPlayer].getPartCount(6) - 1) {
								players[selectedPlayer].setSelected(7, (players[selectedPlayer].getSelected(7) + 2) % (players[selectedPlayer].getPartCount(7) + 1) - 1);
							}
							players[selectedPlayer].setSelected(6, (players[selectedPlayer].getSelected(6) + 1) % players[selectedPlayer].getPartCount(6));
						}
						players[selectedPlayer].setSelected(5, (players[selectedPlayer].getSelected(5) + 2) % (players[selectedPlayer].getPartCount(5) + 1) - 1);
					}
					break;
				default:
					switch (gameAction) {
					case Canvas.LEFT:
						selectedPlayer = (short) ((selectedPlayer + players.length - 1) % players.length);
						break;
					case Canvas.RIGHT:
						selectedPlayer = (short) ((selectedPlayer + 1) % players.length);
						break;
					}
					break;
				}
				players[selectedPlayer].clearDirty();
				break;
			case 44:
				switch (keyCode) {
				case -7:
					break;
				case -6:
				case -5:
					// Restores the snapshot taken when the round was paused, then resumes the
					// round with its music.
					if (pauseCursor == 0) {
						painted = false;
						resumePending = false;
						noteTimeLeft = savedNoteTimeLeft;
						judgeTimer = savedJudgeTimer;
						noteIndex = savedNoteIndex;
						songTime = savedSongTime;
						stateDeadline = savedStateDeadline;
						danceStepElapsed = savedDanceStepElapsed;
						leftStyle = savedLeftStyle;
						leftPose = savedLeftPose;
						rightStyle = savedRightStyle;
						rightPose = savedRightPose;
						leftReverse = savedLeftReverse;
						rightReverse = savedRightReverse;
						leftFlip = savedLeftFlip;
						rightFlip = savedRightFlip;
						// Rebasing stateStart on the saved songTime makes the song clock continue
						// from the pause point instead of counting the time spent paused.
						// danceStepStart does the same for the dance animation.
						stateStart = System.currentTimeMillis() - songTime;
						danceStepStart = System.currentTimeMillis() - danceStepElapsed;
						// The dance step delay is fixed at 200 ms, as in the stage intro.
						danceStepDelay = 200;
						screenState = 46;
						switch (roundIndex) {
						case 0:
							musicTrack = TRACK_ROUND_1;
							break;
						case 1:
							musicTrack = TRACK_ROUND_2;
							break;
						case 2:
							musicTrack = TRACK_ROUND_3;
							break;
						}
						if (soundVolume != 0) {
							music.startThread();
						}
						break;
					}
					// Settings opened from the pause screen use state 49, which draws over the
					// battle HUD and returns here.
					if (pauseCursor == 1) {
						screenState = 49;
						painted = false;
						break;
					}
					if (pauseCursor == 2) {
						screenState = 30;
						painted = false;
						slideOffset = 0;
						// Keeps the round resumable and puts the menu cursor on item 1, the resume
						// entry.
						resumePending = true;
						menuIndex = 1;
						pauseCursor = 0;
					}
					break;
				case -2:
					if (pauseCursor < 2) {
						pauseCursor++;
						painted = false;
					}
					break;
				case -1:
					if (pauseCursor > 0) {
						pauseCursor--;
						painted = false;
					}
					break;
				default:
					switch (gameAction) {
					case Canvas.UP:
						if (pauseCursor > 0) {
							pauseCursor--;
							painted = false;
						}
						break;
					case Canvas.DOWN:
						if (pauseCursor < 2) {
							pauseCursor++;
							painted = false;
						}
						break;
					}
					break;
				}
				break;
			case 46:
				// Once every note has passed, the default of 1000 keeps any press outside the
				// 400-ms window.
				int deltaTime = 1000;
				if (noteIndex < noteCount)
					deltaTime = (int) Math.abs(noteTimes[noteIndex] - songTime);
				int noteDirection = -1;
				switch (keyCode) {
				case -7:
				case -6:
					// The left soft key leaves straight to the menu with the round kept for
					// resuming; the right one opens the pause screen; both take the same snapshot.
					if (keyCode == -6) {
						screenState = 30;
						menuIndex = 1;
						slideOffset = 0;
					} else {
						screenState = 44;
					}
					painted = false;
					// remember current status as well
					resumePending = true;
					// The restore in state 44 reads the same fields back, and hideNotify takes the same
					// snapshot.
					savedNoteTimeLeft = noteTimeLeft;
					savedJudgeTimer = judgeTimer;
					savedNoteIndex = noteIndex;
					savedSongTime = songTime;
					savedStateDeadline = stateDeadline;
					savedDanceStepElapsed = danceStepElapsed;
					savedLeftStyle = leftStyle;
					savedLeftPose = leftPose;
					savedRightStyle = rightStyle;
					savedRightPose = rightPose;
					savedLeftReverse = leftReverse;
					savedRightReverse = rightReverse;
					savedLeftFlip = leftFlip;
					savedRightFlip = rightFlip;
					pauseCursor = 0;
					break;
				case Canvas.KEY_NUM1:
					noteDirection = 0;
					break;
				case Canvas.KEY_NUM2:
					noteDirection = 1;
					break;
				case Canvas.KEY_NUM3:
					noteDirection = 2;
					break;
				case Canvas.KEY_NUM4:
					noteDirection = 3;
					break;
				case Canvas.KEY_NUM5:
					noteDirection = 4;
					break;
				case Canvas.KEY_NUM6:
					noteDirection = 5;
					break;
				case Canvas.KEY_NUM7:
					noteDirection = 6;
					break;
				case Canvas.KEY_NUM8:
					noteDirection = 7;
					break;
				}
				// Presses more than 400 ms from the note's time, and keys other than 1 to 8, are
				// ignored; only the first accepted press per note is judged, because noteHandled
				// blocks the rest.
				if (deltaTime < 400 && noteDirection != -1) {
					if (noteIndex < noteCount && !noteHandled) {
						noteHandled = true;// handle the note as soon as the first hit occurs
						// Random slots (0 to 2) in GameData.leftHitPositions and rightHitPositions
						// where drawGame shows the two judgements.
						leftHitPosition = (short) (Math.abs(random.nextInt()) % 3);
						rightHitPosition = (short) (Math.abs(random.nextInt()) % 3);
						// The right lane within 300 ms is a hit: 0-99 ms GREAT, 100-199 GOOD,
						// 200-299 POOR. A wrong lane, or a press 300-399 ms off, is a MISS. Points
						// are divided by scoreDivisor, so early stages pay less. Example: at
						// stageIndex 0 (divisor 4), the first hit of a combo 150 ms off is GOOD
						// and adds comboTierPoints[0][1] / 4.
						if (noteDirection == notes[0][noteIndex] && deltaTime < 300) {// state of hit
							comboCount++;
							switch (deltaTime / 100) {
							case 0:
								judgements[noteIndex] = 0;
								score += GameData.comboTierPoints[comboTier(comboCount)][0] / scoreDivisor;
								break;
							case 1:
								judgements[noteIndex] = 1;
								score += GameData.comboTierPoints[comboTier(comboCount)][1] / scoreDivisor;
								break;
							case 2:
								judgements[noteIndex] = 2;
								score += GameData.comboTierPoints[comboTier(comboCount)][2] / scoreDivisor;
								break;
							}
							// Each hit re-rolls both dance styles, always to a different one, and
							// restarts their poses.
							short lastLeft = leftStyle;
							do {
								leftStyle = (short) (Math.abs(random.nextInt()) % 4);
							} while (leftStyle == lastLeft);
							short lastRight = rightStyle;
							do {
								rightStyle = (short) (Math.abs(random.nextInt()) % 4);
							} while (rightStyle == lastRight);
							try {
								switch (leftStyle) {
								case 0:
								case 1:
									leftSprite = maleSpriteA;
									break;
								case 2:
									leftSprite = maleSpriteB;
									break;
								case 3:
									leftSprite = maleSpriteC;
									break;
								}
								switch (rightStyle) {
								case 0:
								case 1:
									rightSprite = femaleSpriteB;
									break;
								case 2:
									rightSprite = femaleSpriteA;
									break;
								case 3:
									rightSprite = femaleSpriteC;
									break;
								}
							} catch (Exception ex) {
							}
							// The male sprite always gets the male overlay and the female sprite
							// the female one, whichever side the player chose.
							if (playerOne.getKind().equals("M")) {
								playerOne.setOverlay(leftSprite);
								playerTwo.setOverlay(rightSprite);
							} else {
								playerOne.setOverlay(rightSprite);
								playerTwo.setOverlay(leftSprite);
							}
							leftPose = 0;
							rightPose = 0;
							leftFlip = false;
							rightFlip = false;
							leftReverse = false;
							rightReverse = false;
							// Restarts the 4-second judgement timer for the handled note, so the
							// automatic MISS in drawGame cannot fire for it.
							judgeTimer = 4000;
						} else {// wrong key or too late
							comboCount = 0;
							// A wrong key, or a press 300 to 399 ms off, breaks the combo and
							// scores nothing.
							judgements[noteIndex] = 3;
						}
						// The opponent's preset judgement for this note is scored at the same
						// moment, so each note is scored once for each side.
						scoreOpponent();
					}
				}
				break;
			case 48:
				// The score screen accepts a skip only after its first paint; the skip pulls its
				// 10-second deadline to now.
				if (painted) {
					switch (keyCode) {
					case -6:
					case Canvas.KEY_NUM5:
						stateDeadline = System.currentTimeMillis();
						break;
					}
				}
				break;
			}
			break;
		case 5:
			switch (screenState) {
			case 50:
			case 51:
				switch (keyCode) {
				case -7:
					// RESET starts the name over as a single first letter.
					nameChars = new short[1];
					nameChars[0] = 0;
					playerName = String.valueOf(LETTERS.charAt(nameChars[nameChars.length - 1]));
					break;
				case -6:
					// Finds the first table slot that bestScore beats, defaulting to the last one;
					// for example, with scores 3000, 2500, 2000, 1500 and 1000, a best of 2200
					// lands at index 2, entries 2 and 3 move down to 3 and 4, and 1000 drops off.
					int foundIndex = 4;
					if (bestScore > highScores[0])
						foundIndex = 0;
					else if (bestScore > highScores[1])
						foundIndex = 1;
					else if (bestScore > highScores[2])
						foundIndex = 2;
					else if (bestScore > highScores[3])
						foundIndex = 3;
					for (int i = 4; i > foundIndex; i--) {
						highScores[i] = highScores[i - 1];
						highNames[i] = highNames[i - 1];
						highPlayerKinds[i] = highPlayerKinds[i - 1];
						for (int j = 0; j < 9; j++) {
							highDetails[i][j] = highDetails[i - 1][j];
						}
					}
					highScores[foundIndex] = bestScore;
					if (playerName == null)
						playerName = "";
					// Names are padded to ten characters because saveRecords writes exactly ten
					// per entry.
					String paddedName = playerName;
					while (paddedName.length() < 10) {
						paddedName += " ";
					}
					highNames[foundIndex] = paddedName;
					for (int i = 0; i < 9; i++) {
						// The nine part selections are stored so the hi-scores screen can rebuild
						// the player's card.
						highDetails[foundIndex][i] = (short) playerOne.getSelected(i);
					}
					if (playerOne.getKind() != "M" && playerOne.getKind() != "E_M") {
						highPlayerKinds[foundIndex] = 1;
					} else {
						highPlayerKinds[foundIndex] = 0;
					}
					saveRecords();
					// Code 51 follows a finished game and shows the table; code 50 returns to
					// prepareStage for the next round.
					if (screenState == 51) {
						screenState = 52;
					} else {
						screenState = 43;
					}
					scrollIndex = 0;
					painted = false;
					break;
				case -4:
					// Right adds a character, starting from a copy of the last one, until the name
					// has 10; the empty case starts at the first letter.
					if (nameChars.length == 0) {// if empty, a letter is shown
						nameChars = new short[1];
						nameChars[0] = 0;
						if (nameChars[nameChars.length - 1] < LETTERS.length())
							playerName += LETTERS.charAt(nameChars[nameChars.length - 1]);
						else if (nameChars[nameChars.length - 1] == LETTERS.length())
							playerName += "'";
						else
							playerName += " ";
					} else if (nameChars.length < 10) {
						short[] newNames = new short[nameChars.length + 1];
						for (int i = 0; i < nameChars.length; i++)
							newNames[i] = nameChars[i];
						newNames[newNames.length - 1] = newNames[newNames.length - 2];// just copies last one
						nameChars = newNames;
						if (nameChars[nameChars.length - 1] < LETTERS.length())
							playerName += LETTERS.charAt(nameChars[nameChars.length - 1]);
						else if (nameChars[nameChars.length - 1] == LETTERS.length())
							playerName += "'";
						else
							playerName += " ";
					}
					break;
				case -3:
					// Left removes the last character, keeping nameChars and playerName the same
					// length.
					if (nameChars.length > 0) {
						short[] newNames = new short[nameChars.length - 1];
						for (int i = 0; i < newNames.length; i++)
							newNames[i] = nameChars[i];
						nameChars = newNames;
						if (playerName.length() >= 2)
							playerName = playerName.substring(0, playerName.length() - 1);
						else
							playerName = "";
					}
					break;
				case -2:
					if (nameChars.length > 0) {
						// Each character cycles through LETTERS.length() + 2 values: the letters,
						// then an apostrophe at index LETTERS.length(), then a space; with the 54
						// characters of LETTERS, stepping down from 0 gives (0 - 1 + 56) % 56 =
						// 55, the space.
						nameChars[nameChars.length - 1] = (short) ((nameChars[nameChars.length - 1] - 1 + LETTERS.length() + 2) % (LETTERS.length() + 2));
						if (playerName.length() >= 2)
							playerName = playerName.substring(0, playerName.length() - 1);
						else
							playerName = "";
						// The last character of playerName is dropped above and replaced here with
						// the new choice.
						if (nameChars[nameChars.length - 1] < LETTERS.length())
							playerName += LETTERS.charAt(nameChars[nameChars.length - 1]);
						else if (nameChars[nameChars.length - 1] == LETTERS.length())
							playerName += "'";
						else
							playerName += " ";
					}
					break;
				case -1:
					if (nameChars.length > 0) {
						// Stepping up wraps from the space back to the first letter.
						nameChars[nameChars.length - 1] = (short) ((nameChars[nameChars.length - 1] + 1) % (LETTERS.length() + 2));
						if (playerName.length() >= 2)
							playerName = playerName.substring(0, playerName.length() - 1);
						else
							playerName = "";
						if (nameChars[nameChars.length - 1] < LETTERS.length())
							playerName += LETTERS.charAt(nameChars[nameChars.length - 1]);
						else if (nameChars[nameChars.length - 1] == LETTERS.length())
							playerName += "'";
						else
							playerName += " ";
					}
					break;
				default:
					switch (gameAction) {
					case Canvas.UP:
						if (nameChars.length > 0) {
							nameChars[nameChars.length - 1] = (short) ((nameChars[nameChars.length - 1] + 1) % (LETTERS.length() + 2));
							if (playerName.length() >= 2)
								playerName = playerName.substring(0, playerName.length() - 1);
							else
								playerName = "";
							if (nameChars[nameChars.length - 1] < LETTERS.length())
								playerName += LETTERS.charAt(nameChars[nameChars.length - 1]);
							else if (nameChars[nameChars.length - 1] == LETTERS.length())
								playerName += "'";
							else
								playerName += " ";
						}
						break;
					case Canvas.LEFT:
						if (nameChars.length > 0) {
							short[] newNames = new short[nameChars.length - 1];
							for (int i = 0; i < newNames.length; i++)
								newNames[i] = nameChars[i];
							nameChars = newNames;
							if (playerName.length() >= 2)
								playerName = playerName.substring(0, playerName.length() - 1);
							else
								playerName = "";
						}
						break;
					case Canvas.RIGHT:
						if (nameChars.length == 0) {// if empty, a letter is shown
							nameChars = new short[1];
							nameChars[0] = 0;
							if (nameChars[nameChars.length - 1] < LETTERS.length())
								playerName += LETTERS.charAt(nameChars[nameChars.length - 1]);
							else if (nameChars[nameChars.length - 1] == LETTERS.length())
								playerName += "'";
							else
								playerName += " ";
						} else if (nameChars.length < 10) {
							short[] newNames = new short[nameChars.length + 1];
							for (int i = 0; i < nameChars.length; i++)
								newNames[i] = nameChars[i];
							newNames[newNames.length - 1] = newNames[newNames.length - 2];// just copies last one
							nameChars = newNames;
							if (nameChars[nameChars.length - 1] < LETTERS.length())
								playerName += LETTERS.charAt(nameChars[nameChars.length - 1]);
							else if (nameChars[nameChars.length - 1] == LETTERS.length())
								playerName += "'";
							else
								playerName += " ";
						}
						break;
					case Canvas.DOWN:
						if (nameChars.length > 0) {
							nameChars[nameChars.length - 1] = (short) ((nameChars[nameChars.length - 1] - 1 + LETTERS.length() + 2) % (LETTERS.length() + 2));
							if (playerName.length() >= 2)
								playerName = playerName.substring(0, playerName.length() - 1);
							else
								playerName = "";
							if (nameChars[nameChars.length - 1] < LETTERS.length())
								playerName += LETTERS.charAt(nameChars[nameChars.length - 1]);
							else if (nameChars[nameChars.length - 1] == LETTERS.length())
								playerName += "'";
							else
								playerName += " ";
						}
						break;
					}
					break;
				}
				break;
			case 52:
				switch (keyCode) {
				case -7:
					screenState = 30;
					painted = false;
					break;
				case -2:
					// Same bounds as the relay screen 21: three of five entries are visible, so
					// the top entry ranges from 0 to 2.
					if (scrollIndex < 2) {
						scrollIndex++;
						painted = false;
					}
					break;
				case -1:
					if (scrollIndex > 0) {
						scrollIndex--;
						painted = false;
					}
					break;
				default:
					switch (gameAction) {
					case Canvas.UP:
						if (scrollIndex > 0) {
							scrollIndex--;
							painted = false;
						}
						break;
					case Canvas.DOWN:
						if (scrollIndex < 2) {
							scrollIndex++;
							painted = false;
						}
						break;
					}
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Handles key released events
	 */
	protected void keyReleased(int keyCode) {
	}

	/** Thread Loop */
	public void run() {
		// The loop runs only while it is the current game thread, so stop() ends it and start()
		// leaves exactly one.
		while (thread == Thread.currentThread()) {
			// Each pass requests one repaint and sleeps for the rest of 100 ms, giving about ten
			// frames a second; since repaint only queues the paint, the measured time covers the
			// request, not the drawing.
			frameStart = System.currentTimeMillis();
			requestRepaint();
			frameEnd = System.currentTimeMillis();
			int wait = (int) (frameEnd - frameStart);
			if (wait < 100) {
				try {
					Thread.sleep(100 - wait);
				} catch (Exception e) {
				}
			}
		}
	}

	/** request canvas repaint */
	public void requestRepaint() {
		repaint();
	}

	public void drawSplash(Graphics graphics) {
		// The 3-second deadline set here is the one drawLoading waits for before showing the
		// title.
		stateStart = System.currentTimeMillis();
		stateDeadline = stateStart + 3000L;
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 176, 208);
		graphics.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, (208 - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		screenState = 11;
	}

	public void drawLoading(Graphics graphics) {
		// The first loading frame builds both bitmap fonts; every screen drawn after this relies
		// on fontMain existing, so this state must come before any other that draws text.
		if (!painted) {
			fontMain = new BitmapFont("Font1", "/font_n60.png", LETTERS, GameData.mainGlyphWidths);
			fontSmall = new BitmapFont("Font2", "/1-8.png", ".12345678", GameData.smallGlyphWidths);
			painted = !painted;
		} else if (System.currentTimeMillis() >= stateDeadline) {
			screenState = 12;
			painted = !painted;
		}
	}

	public void drawTitle(Graphics graphics) {
		if (!painted) {
			// Loads the cover and the dance overlays on the first title frame and drops the logo
			// image; a failed load leaves the field null.
			try {
				logoImage = null;
				coverImage = Image.createImage("/cover_n60.png");
				maleFace = Image.createImage("/face01.png");
				femaleFace = Image.createImage("/face_girl01.png");
				maleSpriteA = Image.createImage("/dm1.png");
				maleSpriteB = Image.createImage("/dm2.png");
				maleSpriteC = Image.createImage("/dm3.png");
				femaleSpriteA = Image.createImage("/df1.png");
				femaleSpriteB = Image.createImage("/df2.png");
				femaleSpriteC = Image.createImage("/df3.png");
			} catch (Exception ex) {
			}
			graphics.setClip(0, 0, 176, 208);
			graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (blinkOn) {
				fontMain.drawAligned(graphics, "PRESS ANY KEY TO START", 88, 178, 0, Graphics.HCENTER);
			}
			painted = !painted;
			stateStart = System.currentTimeMillis();
			stateDeadline = stateStart + 500L;
			introAnimating = true;
		}
		// Every 500 ms the blink flag flips and the title is drawn again, so the start prompt
		// appears on every other cycle.
		if (stateDeadline < System.currentTimeMillis()) {
			blinkOn = !blinkOn;
			painted = !painted;
		}
	}

	public void drawInstructions(Graphics graphics) {
		if (!painted) {
			if (coverImage != null) {
				graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				drawScanlines(graphics);
			}
			drawFrame(graphics, 22, 86, 136, 66);
			// Title
			ImageDraw.drawClipped(graphics, optionSheet, 38, 74, 0, 0, 60, 19, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 98, 74, 32, 0, 49, 19, 0);
			fontMain.drawAligned(graphics, "INSTRUCTIONS", 54, 77, 0, 0);
			// Arrow
			ImageDraw.drawClipped(graphics, menuSheet, 44, 79, 0, 1, 9, 8, 0);
			// Draws four lines starting at instructionsScroll, the same window size the key
			// handler bounds the scroll by.
			int top = instructionsScroll;
			for (int i = 0; i < 4; i++) {
				fontMain.drawAligned(graphics, GameData.instructionLines[top], 29, GameData.optionYPositions[i], 0, 0);
				top++;
			}
			// At the top only the indicator near the bottom of the frame is drawn, at the last
			// position only the one near the top, and in between both.
			if (instructionsScroll == 0) {
				ImageDraw.drawClipped(graphics, menuSheet, 148, 140, 33, 3, 5, 4, 0);
			} else if (instructionsScroll == GameData.instructionLines.length - 4) {
				ImageDraw.drawClipped(graphics, menuSheet, 148, 95, 26, 3, 5, 4, 0);
			} else {
				ImageDraw.drawClipped(graphics, menuSheet, 148, 140, 33, 3, 5, 4, 0);
				ImageDraw.drawClipped(graphics, menuSheet, 148, 95, 26, 3, 5, 4, 0);
			}
			drawSoftKeys(graphics, "", "BACK");
			painted = !painted;
		}
	}

	public void drawSetting(Graphics graphics) {
		if (!painted) {
			// From the main menu (23) the cover is the background; from the pause screen (49) it
			// is the battle HUD.
			if (screenState == 23)
				graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			else
				drawHud(graphics);
			drawScanlines(graphics);
			drawFrame(graphics, 22, 86, 136, 66);
			// Title
			ImageDraw.drawClipped(graphics, optionSheet, 38, 74, 0, 0, 60, 19, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 98, 74, 32, 0, 49, 19, 0);
			fontMain.drawAligned(graphics, "SETTING", 54, 77, 0, 0);
			// Arrow
			ImageDraw.drawClipped(graphics, menuSheet, 44, 79, 0, 1, 9, 8, 0);
			fontMain.drawAligned(graphics, "SOUND", 36, 96, 0, 0);
			if (soundVolume == 0) {
				fontMain.drawAligned(graphics, "OFF", 57, 108, 0, Graphics.RIGHT);
			} else {
				fontMain.drawAligned(graphics, "ON", 57, 108, 0, Graphics.RIGHT);
			}
			ImageDraw.drawClipped(graphics, menuSheet, 26, 98, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 58, 108, 93, 0, 5, 10, 0);
			drawSoftKeys(graphics, "", "AGREE");
			painted = !painted;
		}
	}

	public void drawAbout(Graphics graphics) {
		if (!painted) {
			if (coverImage != null) {
				graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				drawScanlines(graphics);
			}
			drawFrame(graphics, 22, 86, 136, 66);
			// Title
			ImageDraw.drawClipped(graphics, optionSheet, 38, 74, 0, 0, 60, 19, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 98, 74, 32, 0, 49, 19, 0);
			fontMain.drawAligned(graphics, "ABOUT", 54, 77, 0, 0);
			// Arrow
			ImageDraw.drawClipped(graphics, menuSheet, 44, 79, 0, 1, 9, 8, 0);
			// Draws four lines starting at aboutScroll, the window the key handler bounds the
			// scroll by.
			int top = aboutScroll;
			for (int i = 0; i < 4; i++) {
				fontMain.drawAligned(graphics, GameData.aboutTextLines[top], 29, GameData.menuYPositions[i], 0, 0);
				top++;
			}
			if (aboutScroll == 0) {
				ImageDraw.drawClipped(graphics, menuSheet, 148, 140, 33, 3, 5, 4, 0);
			} else if (aboutScroll == GameData.aboutTextLines.length - 4) {
				ImageDraw.drawClipped(graphics, menuSheet, 148, 95, 26, 3, 5, 4, 0);
			} else {
				ImageDraw.drawClipped(graphics, menuSheet, 148, 140, 33, 3, 5, 4, 0);
				ImageDraw.drawClipped(graphics, menuSheet, 148, 95, 26, 3, 5, 4, 0);
			}
			drawSoftKeys(graphics, "", "BACK");
			painted = !painted;
		}
	}

	public void drawPractice(Graphics graphics) {
		if (!painted) {
			// Practice drops the cover image; drawMenu reloads it when it finds it null.
			coverImage = null;
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 176, 208);
			leftStyle = 3;
			leftPose = 0;
			rightStyle = 3;
			rightPose = 0;
			leftFlip = false;
			rightFlip = false;
			leftReverse = false;
			rightReverse = false;
			// Practice uses two fresh opponent-kind sprites at a fixed position; the male one goes
			// in slot 0 and the female one in slot 1.
			players = new Sprite[2];
			players[0] = new Sprite("E_M", maleFace,
					GameData.boyHeadFrameSpec,
					GameData.boyFaceFrames, GameData.boyHairFrames, GameData.boyTopFrames,
					GameData.boyBottomFrames, null, GameData.boyShoeFrames, GameData.boyBagFrames, GameData.boyArmFrames, GameData.boyEffectFrames,
					24, 78);
			players[1] = new Sprite("E_F", femaleFace,
					GameData.girlHeadFrameSpec,
					GameData.girlFaceFrames, GameData.girlHairFrames, GameData.girlTopFrames,
					GameData.girlBottomFrames, GameData.girlShoeFrames, GameData.girlBagFrames, GameData.girlArmFrames,
					GameData.girlEffectFrames, null,
					24, 78);
			try {
				switch (leftStyle) {
				case 0:
				case 1:
					leftSprite = maleSpriteA;
					break;
				case 2:
					leftSprite = maleSpriteB;
					break;
				default:
					leftSprite = maleSpriteC;
					break;
				}
				switch (rightStyle) {
				case 0:
				case 1:
					rightSprite = femaleSpriteB;
					break;
				case 2:
					rightSprite = femaleSpriteA;
					break;
				default:
					rightSprite = femaleSpriteC;
					break;
				}
			} catch (Exception ex) {
			}
			players[0].setOverlay(leftSprite);
			players[1].setOverlay(rightSprite);
			danceStepStart = System.currentTimeMillis();
			danceStepDelay = 200;// this time is waited until first redraw
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 176, 208);
			fontMain.drawAligned(graphics, "NOW LOADING ...", 88, (208 - fontMain.getHeight()) / 2, 0, Graphics.HCENTER);
			battleBackdrop = makePracticeBackdrop();
			painted = !painted;
		}
		// Every 200 ms the whole practice screen is redrawn from its backdrop and both dancers
		// step one pose.
		danceStepElapsed = System.currentTimeMillis() - danceStepStart;
		if (danceStepElapsed >= danceStepDelay) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 176, 208);
			graphics.drawImage(battleBackdrop, 0, 0, 0);
			// The left style and pose variables always drive the male dancer and the right ones
			// the female, whichever sprite sits in slot 0.
			if (!players[0].getKind().equals("E_M") && !players[0].getKind().equals("M")) {
				players[0].drawFrame(graphics, 0, rightStyle, rightPose, rightFlip);
				players[1].drawFrame(graphics, 1, leftStyle, leftPose, leftFlip);
			} else {
				players[0].drawFrame(graphics, 0, leftStyle, leftPose, leftFlip);
				players[1].drawFrame(graphics, 1, rightStyle, rightPose, rightFlip);
			}
			danceStepStart = System.currentTimeMillis();
			advanceDances();
		}
	}

	public void drawMenu(Graphics graphics) {
		// items holds five menu indices, from the entry above the visible list (items[0]) down to
		// the entry below it (items[4]); items[2] is the highlighted one, drawn with the blinking
		// arrow.
		int itemCount = menuLabels.length;
		int[] items = new int[5];
		items[0] = (menuIndex + 2) % itemCount;
		items[1] = (menuIndex + 1) % itemCount;
		items[2] = menuIndex;
		items[3] = (menuIndex - 1 + itemCount) % itemCount;
		items[4] = (menuIndex - 2 + itemCount) % itemCount;
		// The cover may have been dropped by practice or makeBackdrop, so it is reloaded here.
		if (coverImage == null) {
			try {
				coverImage = Image.createImage("/cover_n60.png");
			} catch (Exception ex) {
			}
		}
		// The battle text sheets are released while the menu shows; drawPause and prepareStage
		// load them again.
		if (effectSheet != null) {
			effectSheet = null;
			winLoseSheet = null;
			textSheet = null;
		}
		// without a game to resume the second item is skipped
		if (!resumePending) {
			// Any slot that lands on item 1 shifts, together with the slots beyond it, one step
			// further from the centre; for example, with eight labels and menuIndex 0, [2, 1, 0,
			// 7, 6] becomes [3, 2, 0, 7, 6], and with menuIndex 2, [4, 3, 2, 1, 0] becomes [4, 3,
			// 2, 0, 7].
			for (int i = 1; i >= 0; i--) {
				if (items[i] == 1) {
					for (; i >= 0; i--)
						items[i] = (items[i] + 1) % itemCount;
				}
			}
			for (int i = 2; i < items.length; i++) {
				if (items[i] == 1) {
					for (; i < items.length; i++)
						items[i] = (items[i] - 1 + itemCount) % itemCount;
				}
			}
		}
		// At rest the static part is drawn once; the list itself is redrawn every frame so the
		// arrow can blink.
		if (slideOffset == 0) {
			if (!painted) {
				introAnimating = true;
				graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				drawSoftKeys(graphics, "SELECT", "EXIT");
				ImageDraw.drawClipped(graphics, optionSheet, 35, 100, 0, 0, 50, 19, 0);
				ImageDraw.drawClipped(graphics, optionSheet, 85, 100, 69, 0, 13, 100, 0);
				ImageDraw.drawClipped(graphics, menuSheet, 39, 106, 0, 1, 9, 8, 0);
				fontMain.drawAligned(graphics, "MENU", 49, 104, 0, 0);
				painted = !painted;
			}
			drawMenuFrame(graphics);
			drawMenuItems(graphics);
		} else if (slideOffset > 0) {
			drawMenuFrame(graphics);
			// Sliding toward items[1]: each frame moves the rows by 2 pixels, passing offsets 2,
			// 4, 6 and 8, and on reaching 10 the item above becomes the selection.
			if (slideOffset < 10) {
				// for showing highest item going down
				ImageDraw.drawClipped(graphics, menuSheet, 44, 126, 0, 11 - slideOffset, 9, slideOffset, 0);
				fontMain.drawAligned(graphics, menuLabels[items[0]], 54, 114 + slideOffset, slideOffset, 0);
				ImageDraw.drawClipped(graphics, menuSheet, 44, 126 + slideOffset, 0, 1, 9, 8, 0);
				fontMain.drawAligned(graphics, menuLabels[items[1]], 54, 124 + slideOffset, 0, 0);
				if (blinkOn) {
					ImageDraw.drawClipped(graphics, menuSheet, 44, 136 + slideOffset, 0, 1, 9, 8, 0);
				} else {
					ImageDraw.drawClipped(graphics, menuSheet, 43, 135 + slideOffset, 12, 0, 11, 9, 0);
				}
				fontMain.drawAligned(graphics, menuLabels[items[2]], 54, 134 + slideOffset, 0, 0);
				ImageDraw.drawClipped(graphics, menuSheet, 44, 146 + slideOffset, 0, 1, 9, 8 - slideOffset, 0);
				fontMain.drawAligned(graphics, menuLabels[items[3]], 54, 144 + slideOffset, slideOffset - 10, 0);
				slideOffset += 2;
			} else {
				menuIndex = items[1];
				drawMenuItems(graphics);
				slideOffset = 0;
			}
		} else {
			drawMenuFrame(graphics);
			// Sliding toward items[3]: the rows move up by 2 pixels a frame, and at -10 the item
			// below becomes the selection.
			if (slideOffset > -10) {
				// for showing highest item going up
				ImageDraw.drawClipped(graphics, menuSheet, 44, 126, 0, 1 - slideOffset, 9, 8 + slideOffset, 0);
				fontMain.drawAligned(graphics, menuLabels[items[1]], 54, 124 + slideOffset, 10 + slideOffset, 0);
				if (blinkOn) {
					ImageDraw.drawClipped(graphics, menuSheet, 44, 136 + slideOffset, 0, 1, 9, 8, 0);
				} else {
					ImageDraw.drawClipped(graphics, menuSheet, 43, 135 + slideOffset, 12, 0, 11, 9, 0);
				}
				fontMain.drawAligned(graphics, menuLabels[items[2]], 54, 134 + slideOffset, 0, 0);
				ImageDraw.drawClipped(graphics, menuSheet, 44, 146 + slideOffset, 0, 1, 9, 8, 0);
				fontMain.drawAligned(graphics, menuLabels[items[3]], 54, 144 + slideOffset, 0, 0);
				ImageDraw.drawClipped(graphics, menuSheet, 44, 156 + slideOffset, 0, 1, 9, -1 * slideOffset, 0);
				fontMain.drawAligned(graphics, menuLabels[items[4]], 54, 154 + slideOffset, slideOffset, 0);
				slideOffset -= 2;
			} else {
				menuIndex = items[3];
				drawMenuItems(graphics);
				slideOffset = 0;
			}
		}
		// Toggled once per menu frame, so the selection arrow alternates between its two images.
		blinkOn = !blinkOn;
	}

	private void drawMenuFrame(Graphics graphics) {
		drawFrame(graphics, 40, 119, 109, 42);
		ImageDraw.drawClipped(graphics, menuSheet, 138, 123, 26, 3, 5, 4, 0);
		ImageDraw.drawClipped(graphics, menuSheet, 138, 153, 33, 3, 5, 4, 0);
	}

	private void drawMenuItems(Graphics graphics) {
		// Repeats drawMenu's item computation and skip rule; the two must stay in step or the list
		// will jump when a slide ends.
		int itemCount = menuLabels.length;
		int[] items = new int[5];
		items[0] = (menuIndex + 2) % itemCount;
		items[1] = (menuIndex + 1) % itemCount;
		items[2] = menuIndex;
		items[3] = (menuIndex - 1 + itemCount) % itemCount;
		items[4] = (menuIndex - 2 + itemCount) % itemCount;
		if (!resumePending) {
			for (int i = 1; i >= 0; i--) {
				if (items[i] == 1) {
					for (; i >= 0; i--)
						items[i] = (items[i] + 1) % itemCount;
				}
			}
			for (int i = 2; i < items.length; i++) {
				if (items[i] == 1) {
					for (; i < items.length; i++)
						items[i] = (items[i] - 1 + itemCount) % itemCount;
				}
			}
		}
		ImageDraw.drawClipped(graphics, menuSheet, 44, 126, 0, 1, 9, 8, 0);
		fontMain.drawAligned(graphics, menuLabels[items[1]], 54, 124, 0, 0);
		if (blinkOn) {
			ImageDraw.drawClipped(graphics, menuSheet, 44, 136, 0, 1, 9, 8, 0);
		} else {
			ImageDraw.drawClipped(graphics, menuSheet, 43, 135, 12, 0, 11, 9, 0);
		}
		fontMain.drawAligned(graphics, menuLabels[items[2]], 54, 134, 0, 0);
		ImageDraw.drawClipped(graphics, menuSheet, 44, 146, 0, 1, 9, 8, 0);
		fontMain.drawAligned(graphics, menuLabels[items[3]], 54, 144, 0, 0);
	}

	public void drawPlayerSelect(Graphics graphics) {
		if (!painted) {
			// The first frame builds two selectable sprites, male in slot 0 and female in slot 1,
			// with slot 6 set to 0, and draws the static layout over a random background.
			selectedPlayer = 0;
			players = new Sprite[2];
			players[0] = new Sprite("M", maleFace,
					GameData.boyHeadFrameSpec,
					GameData.boyFaceFrames, GameData.boyHairFrames, GameData.boyTopFrames,
					GameData.boyBottomFrames, null, GameData.boyShoeFrames, GameData.boyBagFrames, GameData.boyArmFrames, GameData.boyEffectFrames,
					0, 5);
			players[1] = new Sprite("F", femaleFace,
					GameData.girlHeadFrameSpec,
					GameData.girlFaceFrames, GameData.girlHairFrames, GameData.girlTopFrames,
					GameData.girlBottomFrames, GameData.girlShoeFrames, GameData.girlBagFrames, GameData.girlArmFrames,
					GameData.girlEffectFrames, null,
					0, 5);
			players[0].setSelected(6, 0);
			players[1].setSelected(6, 0);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			Image image = null;
			try {
				// Math.abs of nextInt() % 3 is 0 to 2, so one of the three backgrounds is always
				// chosen.
				switch (Math.abs(random.nextInt()) % 3) {
				case 0:
					image = Image.createImage("/bg1.png");
					break;
				case 1:
					image = Image.createImage("/bg2.png");
					break;
				case 2:
					image = Image.createImage("/bg3.png");
					break;
				}
			} catch (Exception ex) {
			}
			ImageDraw.drawClipped(graphics, image, 0, 43, 0, 0, 176, 145, 0);
			drawScanlines(graphics);
			ImageDraw.drawClipped(graphics, optionSheet, 25, 9, 0, 0, 69, 19, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 94, 9, 22, 0, 60, 19, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 28, 15, 0, 1, 9, 8, 0);
			fontMain.drawAligned(graphics, "PLAYER SELECTION", 38, 13, 0, 0);
			drawFrame(graphics, 33, 73, 109, 75);
			ImageDraw.drawClipped(graphics, optionSheet, 25, 55, 0, 0, 82, 19, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 31, 61, 0, 1, 9, 8, 0);
			fontMain.drawAligned(graphics, "Styles", 41, 59, 0, 0);
			drawSoftKeys(graphics, "OK", "BACK");
			ImageDraw.drawClipped(graphics, optionSheet, 46, 93, 84, 0, 5, 10, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 46, 105, 84, 0, 5, 10, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 46, 117, 84, 0, 5, 10, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 125, 93, 93, 0, 5, 10, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 125, 105, 93, 0, 5, 10, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 125, 117, 93, 0, 5, 10, 0);
			fontMain.drawAligned(graphics, "1", 52, 91, 0, 0);
			fontMain.drawAligned(graphics, "4", 52, 103, 0, 0);
			fontMain.drawAligned(graphics, "7", 52, 115, 0, 0);
			fontMain.drawAligned(graphics, "3", 117, 91, 0, 0);
			fontMain.drawAligned(graphics, "6", 117, 103, 0, 0);
			fontMain.drawAligned(graphics, "9", 117, 115, 0, 0);
			painted = !painted;
		}
		// Each frame redraws the card, the sprite being edited and the header, with the arrow
		// beside Male or Female according to selectedPlayer.
		drawCardFrame(graphics, 68, 88);
		players[selectedPlayer].paint(graphics);
		drawSelectionBar(graphics);
		fontMain.drawAligned(graphics, "Male", 25, 29, 0, 0);
		fontMain.drawAligned(graphics, "Female", 113, 29, 0, 0);
		if (selectedPlayer == 0) {
			ImageDraw.drawClipped(graphics, menuSheet, 15, 31, 0, 1, 9, 8, 0);
		} else {
			ImageDraw.drawClipped(graphics, menuSheet, 103, 31, 0, 1, 9, 8, 0);
		}
	}

	public void prepareStage(Graphics graphics) {
		// Set only by starting a new game: loads the battle sheets, makes the chosen sprite player
		// one, builds an opponent of the other sex and picks its names for all six stages.
		if (noteSetupPending) {
			try {
				effectSheet = Image.createImage("/effe_text.png");
				winLoseSheet = Image.createImage("/win-lose.png");
				textSheet = Image.createImage("/text02.png");
			} catch (Exception ex) {
			}
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 176, 208);
			// loading sign
			fontMain.drawAligned(graphics, "NOW LOADING ...", 88, (208 - fontMain.getHeight()) / 2, 0, Graphics.HCENTER);
			opponentNameIndexes = new short[6];
			// Reseeding from the clock makes each new game's opponents and notes differ.
			random.setSeed(System.currentTimeMillis());
			playerOne = players[selectedPlayer];
			if (playerOne.getKind().equals("M")) {
				playerOne.setParts(
						GameData.boyHeadFrameSpec,
						GameData.boyFaceFrames, GameData.boyHairFrames, GameData.boyTopFrames,
						GameData.boyBottomFrames, null, GameData.boyShoeFrames, GameData.boyBagFrames, GameData.boyArmFrames, GameData.boyEffectFrames);
				playerOne.setOffset(-65, 78);
				playerTwo = new Sprite("E_F", femaleFace,
						GameData.girlHeadFrameSpec,
						GameData.girlFaceFrames, GameData.girlHairFrames, GameData.girlTopFrames, GameData.girlBottomFrames,
						GameData.girlShoeFrames, GameData.girlBagFrames, GameData.girlArmFrames, GameData.girlEffectFrames,
						null,
						24, 78);
				// pick distinct opponent names for the six stages
				int j = 0;
				boolean duplicate = false;
				// Each draw repeats until it differs from every earlier pick, so this only ends
				// when the name count offers at least six distinct indices.
				while (j <= 5) {
					do {
						duplicate = false;
						opponentNameIndexes[j] = (short) Math.abs(random.nextInt() % GameData.girlCount);
						for (int i = 0; i < j; i++) {
							if (opponentNameIndexes[j] == opponentNameIndexes[i])
								duplicate = true;
						}
					} while (duplicate);
					j++;
				}
			} else if (playerOne.getKind().equals("F")) {
				playerOne.setParts(
						GameData.girlHeadFrameSpec,
						GameData.girlFaceFrames, GameData.girlHairFrames, GameData.girlTopFrames,
						GameData.girlBottomFrames, GameData.girlShoeFrames, GameData.girlBagFrames,
						GameData.girlArmFrames, GameData.girlEffectFrames, null);
				playerOne.setOffset(-65, 78);
				playerTwo = new Sprite("E_M", maleFace,
						GameData.boyHeadFrameSpec,
						GameData.boyFaceFrames, GameData.boyHairFrames, GameData.boyTopFrames, GameData.boyBottomFrames,
						null, GameData.boyShoeFrames, GameData.boyBagFrames, GameData.boyArmFrames,
						GameData.boyEffectFrames,
						24, 78);
				playerTwo.setOverlay(leftSprite);
				playerOne.setOverlay(rightSprite);
				int j = 0;
				boolean duplicate = false;
				while (j <= 5) {
					do {
						duplicate = false;
						opponentNameIndexes[j] = (short) Math.abs(random.nextInt() % GameData.boyCount);
						for (int i = 0; i < j; i++) {
							if (opponentNameIndexes[j] == opponentNameIndexes[i])
								duplicate = true;
						}
					} while (duplicate);
					j++;
				}
			}
			// The selection sprites are released; playerOne keeps a reference to the chosen one.
			for (int i = 0; i < players.length; i++) {
				players[i] = null;
			}
			stageSetupPending = true;
			noteSetupPending = false;
		}
		// Set by a new game or by winning a stage: randomises the opponent's look, sets the
		// difficulty and picks this stage's backdrop.
		if (stageSetupPending) {
			// setting up opponent player
			for (int i = 0; i < 9; i++) {
				// Slot 6 is 0 for a male opponent and 0 or 1 for a female one; slot 8 of a female
				// and slot 2 of a male keep their previous value, and every other slot gets a
				// random value from -1 to count - 1.
				if (i == 6) {
					if (playerTwo.getKind().equals("E_M")) {
						playerTwo.setSelected(i, 0);
					} else if (playerTwo.getKind().equals("E_F")) {
						playerTwo.setSelected(i, Math.abs(random.nextInt()) % 2);
					}
				} else if ((i != 8 || !playerTwo.getKind().equals("E_F")) && (i != 2 || !playerTwo.getKind().equals("E_M"))) {
					playerTwo.setSelected(i, Math.abs(random.nextInt()) % (playerTwo.getPartCount(i) + 1) - 1);
				}
			}
			// Stages 0 to 3 use 30 notes, divisor 4 - stageIndex and 2 * (stageIndex + 1) keys, so
			// stage 0 has 2 keys and quarter points, and stage 3 has 8 keys and full points; stage
			// 4 has 45 notes and stage 5 has 60.
			if (stageIndex <= 3) {// easier stages use fewer keys
				scoreDivisor = (short) (4 - stageIndex);
				laneCount = (short) (2 * (stageIndex + 1));
				noteCount = 30;
			} else {
				scoreDivisor = 1;
				laneCount = 8;
				if (stageIndex == 4) {
					noteCount = 45;
				} else {
					noteCount = 60;
				}
			}
			stageSetupPending = false;
			roundIndex = 0;
			leftWins = 0;
			rightWins = 0;
			backdropIndex = (short) (Math.abs(random.nextInt()) % 3);
			battleBackdrop = makeBackdrop(backdropIndex);
		}
		// roundIndex is -1 only when no stage is set up; the block above sets it to 0, so a fresh
		// note chart is generated for every round.
		if (roundIndex >= 0) {
			notes = new short[3][noteCount];
			noteTimes = new int[noteCount];
			midPoints = new int[noteCount - 1];
			judgements = new short[noteCount];
			for (int i = 0; i < noteCount; i++) {
				// Row 0 is the key (0 to laneCount - 1), row 1 the length (0 or 1, played as 400
				// or 800 ms) and row 2 the opponent's judgement.
				notes[0][i] = (short) (Math.abs(random.nextInt()) % laneCount);
				notes[1][i] = (short) (Math.abs(random.nextInt()) % 2);
				if (stageIndex > 3) {
					// From stage 4 the opponent is weighted out of 20: 9 GREAT, 6 GOOD, 4 POOR, 1
					// MISS; earlier stages pick all four evenly.
					int temp = Math.abs(random.nextInt()) % 20;
					if (temp >= 0 && temp <= 8)
						notes[2][i] = 0;
					else if (temp >= 9 && temp <= 14)
						notes[2][i] = 1;
					else if (temp >= 15 && temp <= 18)
						notes[2][i] = 2;
					else if (temp >= 19)
						notes[2][i] = 3;
				} else {
					notes[2][i] = (short) (Math.abs(random.nextInt()) % 4);
				}
				judgements[i] = -1;
				if (i > 0) {
					int wait;
					if (i % 10 != 0)
						wait = 200;
					else
						wait = 2000;// break between sections
					// Each note starts after the previous note's length plus a 200-ms gap, or a
					// 2000-ms break before every tenth note; for example, a first note at 5000 of
					// length 0 puts the second at 5000 + 400 + 200 = 5600.
					noteTimes[i] = (notes[1][i - 1] + 1) * 400 + noteTimes[i - 1] + wait;
					// The midpoint between two note times is drawn as a dot on the beat line.
					midPoints[i - 1] = (noteTimes[i - 1] + noteTimes[i]) / 2;
				} else
					noteTimes[i] = 5000;// first note after 5 secs
				judgements[i] = -1;
			}
			lastNoteIndex = (short) (noteCount - 1);
			screenState = 45;
		}
	}

	/**
	 * draws intro animation of each stage and round
	 */
	public void drawStageIntro(Graphics graphics) {
		// The first intro frame resets the round's scores, combos, dance styles and timers and
		// shows the stage number.
		if (!painted) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 176, 208);
			noteIndex = -1;
			songTime = 0L;
			started = true;
			stateStart = System.currentTimeMillis();
			stateDeadline = stateStart + 3000L;
			noteTimeLeft = 200L;
			judgeTimer = 10000L;
			songTime = 0L;
			leftStyle = 3;
			leftPose = 0;
			rightStyle = 3;
			rightPose = 0;
			score = 0;
			rightScore = 0;
			comboCount = 0;
			rightCombo = 0;
			noteHandled = false;
			try {
				switch (leftStyle) {
				case 0:
				case 1:
					leftSprite = maleSpriteA;
					break;
				case 2:
					leftSprite = maleSpriteB;
					break;
				case 3:
					leftSprite = maleSpriteC;
					break;
				}
				switch (rightStyle) {
				case 0:
				case 1:
					rightSprite = femaleSpriteB;
					break;
				case 2:
					rightSprite = femaleSpriteA;
					break;
				case 3:
					rightSprite = femaleSpriteC;
					break;
				}
			} catch (Exception ex) {
			}
			if (playerOne.getKind().equals("M")) {
				playerOne.setOverlay(leftSprite);
				playerTwo.setOverlay(rightSprite);
			} else {
				playerOne.setOverlay(rightSprite);
				playerTwo.setOverlay(leftSprite);
			}
			leftFlip = false;
			rightFlip = false;
			leftReverse = false;
			rightReverse = false;
			stageIntroDone = false;
			roundStartPending = false;
			stageStartPending = true;
			drawHud(graphics);
			fontMain.drawAligned(graphics, "STAGE " + (stageIndex + 1), 88, 57, 0, Graphics.HCENTER);
			painted = !painted;
		}
		// songTime stays 0 during the intro, which runs as a chain of timed phases: stage number
		// for 3 s, round number for 3 s, then two effect-sheet images for 1 s each.
		if (songTime == 0L) {
			if (stageStartPending) {
				if (System.currentTimeMillis() >= stateDeadline) {
					drawHud(graphics);
					fontMain.drawAligned(graphics, "ROUND " + (roundIndex + 1), 88, 57, 0, Graphics.HCENTER);
					stageStartPending = false;
					roundStartPending = true;
					stateStart = System.currentTimeMillis();
					stateDeadline = stateStart + 3000L;
				}
			} else if (roundStartPending) {
				if (System.currentTimeMillis() >= stateDeadline) {
					drawHud(graphics);
					ImageDraw.drawClipped(graphics, effectSheet, 88, 58, 1, 3, 52, 16, Graphics.HCENTER);
					roundStartPending = false;
					stageIntroDone = true;
					stateStart = System.currentTimeMillis();
					stateDeadline = stateStart + 1000L;
				}
			} else if (stageIntroDone) {
				if (System.currentTimeMillis() >= stateDeadline) {
					drawHud(graphics);
					ImageDraw.drawClipped(graphics, effectSheet, 88, 57, 2, 20, 29, 17, Graphics.HCENTER);
					stageIntroDone = false;
					roundIntroDone = true;
					stateStart = System.currentTimeMillis();
					stateDeadline = stateStart + 1000L;
				}
			} else if (roundIntroDone && System.currentTimeMillis() >= stateDeadline) {
				drawHud(graphics);
				roundIntroDone = false;
				stateStart = System.currentTimeMillis();
				noteTimeLeft = 5000L;
				// A songTime of 1 ends the intro; the next frame takes the branch below and
				// switches to the game screen.
				songTime = 1L;
				noteIndex = 0;
				holdTime = 0L;
				ticks = 0L;
				// From here stateDeadline is a song time, not a clock time: the last note's start
				// plus its length plus 2000 ms; for example, a last note at 25000 of length 1 ends
				// the round at 27800.
				stateDeadline = noteTimes[noteTimes.length - 1] + (notes[1][noteCount - 1] + 1) * 400 + 2000;
				danceStepDelay = 200L;
			}
		} else if (songTime > 0L) {
			screenState = 46;
		}
	}

	/** Draws the main gameplay loop */
	public void drawGame(Graphics graphics) {
		// now - stateStart - songTime is the song time elapsed since the previous frame, taken off
		// both countdowns.
		noteTimeLeft -= System.currentTimeMillis() - stateStart - songTime;
		judgeTimer -= System.currentTimeMillis() - stateStart - songTime;
		// If the current note or gap has been overshot, stateStart moves forward by the overshoot
		// so the song clock stops at the end of that note or gap; for example, 30 ms left and a
		// 100-ms frame give -70, so songTime advances only 30.
		if (noteTimeLeft < 0L && noteIndex < noteCount) {
			stateStart -= noteTimeLeft;
			judgeTimer += noteTimeLeft;
			noteTimeLeft = 0L;
		}
		songTime = System.currentTimeMillis() - stateStart;
		if (noteIndex < noteCount) {
			drawHud(graphics);
			drawClearMarks(graphics);
			// When the judgement timer runs out on an unanswered note, the note counts as a MISS
			// and the opponent's judgement is scored.
			if (judgeTimer < 0L) {
				if (!noteHandled) {
					judgements[noteIndex] = 3;
					comboCount = 0;
					scoreOpponent();
					noteHandled = true;
					leftHitPosition = (short) (Math.abs(random.nextInt()) % 3);
					rightHitPosition = (short) (Math.abs(random.nextInt()) % 3);
				}
				judgeTimer = 4000L;
			}
			// The player's judgement is drawn at a random left slot, and the opponent's preset
			// judgement from notes[2] at a random right slot.
			if (noteHandled) {// draw judgements next to the players
				switch (judgements[noteIndex]) {
				case 0:
					ImageDraw.drawClipped(graphics, effectSheet,
							GameData.leftHitPositions[leftHitPosition][0], GameData.leftHitPositions[leftHitPosition][1],
							2, 55, 47, 14, Graphics.HCENTER);// GREAT
					break;
				case 1:
					ImageDraw.drawClipped(graphics, effectSheet,
							GameData.leftHitPositions[leftHitPosition][0], GameData.leftHitPositions[leftHitPosition][1],
							3, 71, 42, 14, Graphics.HCENTER);// GOOD
					break;
				case 2:
					ImageDraw.drawClipped(graphics, effectSheet,
							GameData.leftHitPositions[leftHitPosition][0], GameData.leftHitPositions[leftHitPosition][1],
							3, 87, 40, 14, Graphics.HCENTER);// POOR
					break;
				case 3:
					ImageDraw.drawClipped(graphics, effectSheet,
							GameData.leftHitPositions[leftHitPosition][0], GameData.leftHitPositions[leftHitPosition][1],
							3, 103, 41, 14, Graphics.HCENTER);// MISS
					break;
				}
				switch (notes[2][noteIndex]) {
				case 0:
					ImageDraw.drawClipped(graphics, effectSheet,
							GameData.rightHitPositions[rightHitPosition][0], GameData.rightHitPositions[rightHitPosition][1],
							2, 55, 47, 14, Graphics.HCENTER);// GREAT
					break;
				case 1:
					ImageDraw.drawClipped(graphics, effectSheet,
							GameData.rightHitPositions[rightHitPosition][0], GameData.rightHitPositions[rightHitPosition][1],
							3, 71, 42, 14, Graphics.HCENTER);// GOOD
					break;
				case 2:
					ImageDraw.drawClipped(graphics, effectSheet,
							GameData.rightHitPositions[rightHitPosition][0], GameData.rightHitPositions[rightHitPosition][1],
							3, 87, 40, 14, Graphics.HCENTER);// POOR
					break;
				case 3:
					ImageDraw.drawClipped(graphics, effectSheet,
							GameData.rightHitPositions[rightHitPosition][0], GameData.rightHitPositions[rightHitPosition][1],
							3, 103, 41, 14, Graphics.HCENTER);// MISS
					break;
				}
			}
		}
		// Compares song time with the round end computed by the intro.
		if (stateDeadline > songTime) {
			if (noteIndex < noteCount) {
				// When the song passes the note's start, its length becomes the countdown and the
				// player has 300 ms before the automatic MISS.
				if (holdTime == 0L && songTime > noteTimes[noteIndex]) {
					holdTime = System.currentTimeMillis() - stateStart;
					noteTimeLeft = (notes[1][noteIndex] + 1) * 400;
					judgeTimer = 300L;
				} else if (noteTimeLeft <= 0L) {
					noteIndex++;
					holdTime = 0L;
					if (noteIndex % 10 != 0)
						noteTimeLeft = 200L;
					else
						noteTimeLeft = 2000L;
					noteHandled = false;
				}
			}
			if (noteIndex < noteCount) {
				// Draws at most ten notes, from one before the current note, and only those from 2
				// s in the past to 3.7 s ahead.
				int finish = noteCount;
				int start = noteIndex - 1;
				if (finish > noteIndex + 10) {
					finish = noteIndex + 10;
				}
				if (start < 0) {
					start = 0;
				}
				// draw the upcoming notes on the beat line
				for (int i = start; i < finish; i++) {
					if (noteTimes[i] > songTime - 2000L) {
						if (noteTimes[i] < songTime + 3700L) {
							// 25 ms per pixel, with the hit point at x = 13; a note 3700 ms ahead
							// sits at 3700 / 25 + 13 = 161.
							int x = (int) (noteTimes[i] - songTime) / 25 + 13;
							fontSmall.drawClipped(graphics, String.valueOf(notes[0][i] + 1), x, 128, 2, 163, 0, 0);
							if (i < midPoints.length) {
								int x1 = (int) (midPoints[i] - songTime) / 25 + 13;
								fontSmall.drawClipped(graphics, ".", x1, 128, 2, 163, 0, 0);
							}
						} else {
							// Notes are in time order, so the first one out of range ends the
							// loop.
							i = finish;
						}
					}
				}
				ImageDraw.drawClipped(graphics, backgroundImage, 7, 123, 176, 0, 17, 19, 0);
				danceStepElapsed = System.currentTimeMillis() - danceStepStart;
				// Dancers step one pose every danceStepDelay ms (200), independent of the frame
				// rate.
				if (danceStepElapsed >= danceStepDelay) {
					danceStepStart = System.currentTimeMillis();
					advanceDances();
				}
			}
		} else {
			// The round ends once the song clock passes the end time; the result screen then
			// repaints from scratch.
			screenState = 47;
			painted = false;
		}
	}

	/** Draws the result of each round */
	public void drawRoundResult(Graphics graphics) {
		// The first result frame shows the round-clear image for 1 s; then the win or lose image,
		// then a stage message, then an optional final message, each for 1 s, before the score
		// screen.
		if (!painted) {
			drawHud(graphics);
			ImageDraw.drawClipped(graphics, effectSheet, 88, 58, 2, 38, 56, 16, Graphics.HCENTER);
			stateStart = System.currentTimeMillis();
			stateDeadline = stateStart + 1000L;
			clearShown = true;
			painted = !painted;
		}
		if (System.currentTimeMillis() >= stateDeadline) {
			if (clearShown) {
				clearShown = false;
				resultShown = true;
				// A tie counts as a player win.
				roundWon = score >= rightScore;
				drawHud(graphics);
				if (roundWon) {
					ImageDraw.drawClipped(graphics, winLoseSheet, 88, 56, 0, 0, 76, 18, Graphics.HCENTER);
					leftWins++;
				} else {
					ImageDraw.drawClipped(graphics, winLoseSheet, 88, 55, 1, 19, 84, 19, Graphics.HCENTER);
					rightWins++;
				}
				drawClearMarks(graphics);
				// Two wins clear the stage: before the last stage the next one is queued and
				// unlocked for stage selection and saved; clearing stage index 5 ends the game as
				// won.
				if (leftWins == 2) {
					if (stageIndex < 5) {
						stageSetupPending = true;
						roundIndex = 0;
						stageIndex++;
						if (stageIndex > highestStage) {
							highestStage = stageIndex;
							saveRecords();
						}
					} else {// last stage won
						stageEnded = true;
						resultDelayed = true;
						roundIndex = -1;
						stageIndex = -1;
					}
				} else if (rightWins == 2) {
					matchLost = true;
					stageEnded = true;
					roundIndex = -1;
					stageIndex = -1;
				} else {
					roundIndex++;
				}
				stateStart = System.currentTimeMillis();
				stateDeadline = stateStart + 1000L;
			} else if (resultShown) {
				resultShown = false;
				resultPending = true;
				stateStart = System.currentTimeMillis();
				stateDeadline = stateStart + 1000L;
				drawHud(graphics);
				if (matchLost) {
					ImageDraw.drawClipped(graphics, textSheet, 88, 55, 1, 0, 106, 19, Graphics.HCENTER);
					leftWins++;
				} else if (stageIndex == -1) {
					ImageDraw.drawClipped(graphics, textSheet, 88, 52, 0, 42, 148, 22, Graphics.HCENTER);
				} else if (stageSetupPending) {
					ImageDraw.drawClipped(graphics, textSheet, 88, 52, 1, 20, 116, 22, Graphics.HCENTER);// NEXT STAGE
				} else {
					// With no message to show for this phase, the deadline is now, so the next
					// frame moves on.
					stateDeadline = stateStart;
				}
			} else if (resultPending) {
				matchLost = false;
				resultPending = false;
				stateStart = System.currentTimeMillis();
				// After a won final stage the extra message shows for 1 s; otherwise resultDelayed
				// is set with an immediate deadline, so the next frame reaches the score screen
				// either way.
				if (resultDelayed) {
					drawHud(graphics);
					ImageDraw.drawClipped(graphics, textSheet, 88, 52, 1, 65, 146, 22, Graphics.HCENTER);
					stateDeadline = stateStart + 1000L;
				} else {
					stateDeadline = stateStart;
					resultDelayed = true;
				}
			} else if (resultDelayed) {
				resultDelayed = false;
				screenState = 48;
				painted = false;
			}
		}
	}

	/** Draws the score of the round */
	public void drawScore(Graphics graphics) {
		if (!painted) {
			drawHud(graphics);
			ImageDraw.drawClipped(graphics, backgroundImage, 7, 123, 176, 0, 17, 19, 0);
			drawScanlines(graphics);
			// Counts the round's judgements by kind (0 GREAT to 3 MISS) and finds the longest run
			// of notes without a MISS.
			int[] stats = new int[4];
			int max = 0;
			int streak = 0;
			for (int i = 0; i < stats.length; i++) {
				stats[i] = 0;
			}
			for (int i = 0; i < judgements.length; i++) {
				stats[judgements[i]]++;
				if (judgements[i] == 3) {
					if (streak > max)
						max = streak;
					streak = 0;
				} else {
					streak++;
				}
			}
			if (streak > max)
				max = streak;
			drawFrame(graphics, 23, 115, 127, 40);
			drawFrame(graphics, 23, 44, 127, 77);
			ImageDraw.drawClipped(graphics, optionSheet, 22, 29, 0, 0, 50, 19, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 72, 29, 69, 0, 13, 19, 0);
			fontMain.drawAligned(graphics, "SCORE", 36, 33, 0, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 26, 35, 0, 1, 9, 8, 0);
			fontMain.drawAligned(graphics, "GREAT", 50, 56, 0, 0);
			fontMain.drawAligned(graphics, "GOOD", 50, 69, 0, 0);
			fontMain.drawAligned(graphics, "POOR", 50, 83, 0, 0);
			fontMain.drawAligned(graphics, "MISS", 50, 95, 0, 0);
			fontMain.drawAligned(graphics, "MAX. COMBO", 50, 125, 0, 0);
			fontMain.drawAligned(graphics, "SCORE", 50, 140, 0, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 40, 58, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 40, 71, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 40, 85, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 40, 97, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 40, 127, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 40, 142, 0, 1, 9, 8, 0);
			fontMain.drawAligned(graphics, String.valueOf(stats[0]), 135, 56, 0, Graphics.RIGHT);
			fontMain.drawAligned(graphics, String.valueOf(stats[1]), 135, 69, 0, Graphics.RIGHT);
			fontMain.drawAligned(graphics, String.valueOf(stats[2]), 135, 83, 0, Graphics.RIGHT);
			fontMain.drawAligned(graphics, String.valueOf(stats[3]), 135, 95, 0, Graphics.RIGHT);
			fontMain.drawAligned(graphics, String.valueOf(max), 135, 125, 0, Graphics.RIGHT);
			fontMain.drawAligned(graphics, String.valueOf(score), 135, 140, 0, Graphics.RIGHT);
			drawSoftKeys(graphics, "NEXT", "");
			stateStart = System.currentTimeMillis();
			stateDeadline = stateStart + 10000L;
			painted = !painted;
		}
		// The screen stays for 10 seconds unless skipped by a key.
		if (System.currentTimeMillis() >= stateDeadline) {
			// bestScore is the highest single round score in this game, not a total.
			if (score > bestScore) {
				bestScore = score;
			}
			// At the end of a game, a best above the lowest table entry leads to name entry;
			// otherwise the table is shown, or the next round is prepared.
			if (stageEnded && bestScore > highScores[4]) {
				if (stageIndex == -1) {
					screenState = 51;
				} else {
					screenState = 50;
				}
			} else if (stageIndex == -1) {
				screenState = 52;
				scrollIndex = 0;
			} else {
				screenState = 43;
			}
			painted = false;
		}
	}

	/** drawing pause screen of the game */
	public void drawPause(Graphics graphics) {
		if (!painted) {
			// The battle sheets may have been released by the menu, so they are reloaded before
			// the HUD is drawn.
			if (effectSheet == null) {
				try {
					effectSheet = Image.createImage("/effe_text.png");
					winLoseSheet = Image.createImage("/win-lose.png");
					textSheet = Image.createImage("/text02.png");
				} catch (Exception ex) {
				}
			}
			drawHud(graphics);
			ImageDraw.drawClipped(graphics, backgroundImage, 7, 123, 176, 0, 17, 19, 0);
			drawScanlines(graphics);
			drawFrame(graphics, 40, 119, 109, 42);
			// header box
			ImageDraw.drawClipped(graphics, optionSheet, 35, 100, 0, 0, 50, 19, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 85, 100, 69, 0, 13, 19, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 39, 106, 0, 1, 9, 8, 0);
			fontMain.drawAligned(graphics, "PAUSE", 49, 104, 0, 0);
			// The arrow marks the cursor row: 126, 138 or 150 for RESUME GAME, SETTING and BACK TO
			// MENU.
			if (pauseCursor == 0) {
				ImageDraw.drawClipped(graphics, menuSheet, 44, 126, 0, 1, 9, 8, 0);
			} else if (pauseCursor == 1) {
				ImageDraw.drawClipped(graphics, menuSheet, 44, 138, 0, 1, 9, 8, 0);
			} else if (pauseCursor == 2) {
				ImageDraw.drawClipped(graphics, menuSheet, 44, 150, 0, 1, 9, 8, 0);
			}
			fontMain.drawAligned(graphics, "RESUME GAME", 54, 124, 0, 0);
			fontMain.drawAligned(graphics, "SETTING", 54, 136, 0, 0);
			fontMain.drawAligned(graphics, "BACK TO MENU", 54, 148, 0, 0);
			drawSoftKeys(graphics, "SELECT", "");
			painted = !painted;
		}
	}

	/** name input for a new high score */
	public void drawSignUp(Graphics graphics) {
		if (!painted) {
			// Clearing stageEnded here means the score screen will not route to name entry again
			// for this game.
			stageEnded = false;
			drawHud(graphics);
			ImageDraw.drawClipped(graphics, backgroundImage, 7, 123, 176, 0, 17, 19, 0);
			drawScanlines(graphics);
			drawPanel(graphics, 20, 30, 136, 154, 112, 112);
			ImageDraw.drawClipped(graphics, optionSheet, 14, 17, 0, 0, 82, 19, 0);
			fontMain.drawAligned(graphics, "SIGN UP", 30, 21, 0, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 20, 23, 0, 1, 9, 8, 0);
			String rank;
			// Rank by best score: above 4000 MASTER, above 3000 EXPERT, above 2000 ADVANCE,
			// otherwise BEGINNER.
			if (bestScore > 4000)
				rank = "MASTER";
			else if (bestScore > 3000)
				rank = "EXPERT";
			else if (bestScore > 2000)
				rank = "ADVANCE";
			else
				rank = "BEGINNER";
			fontMain.drawAligned(graphics, rank, 68, 91, 0, 0);
			fontMain.drawAligned(graphics, "YOUR NAME", 49, 144, 0, 0);
			fontMain.drawAligned(graphics, "SCORE", 46, 121, 0, 0);
			fontMain.drawAligned(graphics, String.valueOf(bestScore), 125, 121, 0, Graphics.RIGHT);
			ImageDraw.drawClipped(graphics, menuSheet, 58, 93, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 39, 146, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 36, 123, 0, 1, 9, 8, 0);
			drawCardFrame(graphics, 69, 44);
			// The player's sprite is moved into the card for painting; a female sprite is put back
			// at its battle offset afterwards.
			if (!playerOne.getKind().equals("M") && !playerOne.getKind().equals("E_M")) {
				if (playerOne.getKind().equals("F") || playerOne.getKind().equals("E_F")) {
					playerOne.setOffset(1, -40);
				}
			} else {
				playerOne.setOffset(1, -40);
			}
			playerOne.paint(graphics);
			if (playerOne.getKind().equals("M")) {
				playerOne.setOffset(1, -40);
			} else if (playerOne.getKind().equals("F")) {
				playerOne.setOffset(-65, 78);
			}
			drawSoftKeys(graphics, "OK", "RESET");
			// An empty name starts as the first letter so there is always a character to cycle.
			if (playerName.length() <= 0) {
				nameChars = new short[1];
				nameChars[0] = 0;
				playerName = String.valueOf(LETTERS.charAt(nameChars[nameChars.length - 1]));
			}
			painted = !painted;
		}
		// The name box is redrawn every frame so edits from keyPressed show without a full
		// repaint.
		drawBox(graphics, 46, 156, 84, 13);
		if (!playerName.equals(""))
			fontMain.drawAligned(graphics, playerName, 52, 158, 0, 0);
	}

	/** displays highest scores in memory */
	public void drawHiScores(Graphics graphics) {
		if (!painted) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			drawPanel(graphics, 5, 8, 166, 196, 73, 132);
			drawSoftKeys(graphics, "", "BACK");
			ImageDraw.drawClipped(graphics, optionSheet, 1, 0, 0, 0, 82, 19, 0);
			fontMain.drawAligned(graphics, "HI SCORES", 17, 3, 0, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 7, 5, 0, 1, 9, 8, 0);
			graphics.setClip(0, 0, 176, 208);
			drawCardFrame(graphics, 23, 21);
			drawCardFrame(graphics, 23, 77);
			drawCardFrame(graphics, 23, 136);
			int cardX = 0;
			int cardY = 0;
			// Draws cards for three entries from scrollIndex, each rebuilt from the stored kind (0
			// male, otherwise female) and its nine part selections.
			for (int i = scrollIndex; i < scrollIndex + 5 - 3 + 1; i++) {
				switch (i - scrollIndex) {
				case 0:
					cardX = -45;
					cardY = -63;
					break;
				case 1:
					cardX = -45;
					cardY = -7;
					break;
				case 2:
					cardX = -45;
					cardY = 52;
					break;
				}
				Sprite cardSprite;
				if (highPlayerKinds[i] == 0) {
					cardSprite = new Sprite("X", maleFace,
							GameData.boyHeadFrameSpec,
							GameData.boyFaceFrames, GameData.boyHairFrames, GameData.boyTopFrames, GameData.boyBottomFrames,
							null, GameData.boyShoeFrames, GameData.boyBagFrames, GameData.boyArmFrames,
							null,
							0, 0);
				} else {
					cardSprite = new Sprite("X", femaleFace,
							GameData.girlHeadFrameSpec,
							GameData.girlFaceFrames, GameData.girlHairFrames, GameData.girlTopFrames, GameData.girlBottomFrames,
							GameData.girlShoeFrames, GameData.girlBagFrames, GameData.girlArmFrames, GameData.girlEffectFrames,
							null,
							0, 0);
				}
				cardSprite.setOffset(cardX, cardY);
				for (int j = 0; j < 9; j++) {
					cardSprite.setSelected(j, highDetails[i][j]);
				}
				cardSprite.paint(graphics);
			}
			// The three text blocks match the three cards, using the same rank thresholds as the
			// sign-up screen.
			int entry = scrollIndex;// first visible entry
			String rank;
			if (highScores[entry] > 4000)
				rank = "MASTER";
			else if (highScores[entry] > 3000)
				rank = "EXPERT";
			else if (highScores[entry] > 2000)
				rank = "ADVANCE";
			else
				rank = "BEGINNER";
			fontMain.drawAligned(graphics, highNames[entry], 22, 64, 0, 0);
			fontMain.drawAligned(graphics, GameData.rankLabels[entry], 96, 24, 0, 0);
			fontMain.drawAligned(graphics, rank, 96, 36, 0, 0);
			fontMain.drawAligned(graphics, "SCORE:", 96, 48, 0, 0);
			fontMain.drawAligned(graphics, String.valueOf(highScores[entry]), 151, 60, 0, Graphics.RIGHT);
			ImageDraw.drawClipped(graphics, menuSheet, 86, 26, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 86, 38, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 86, 50, 0, 1, 9, 8, 0);
			entry++;
			if (highScores[entry] > 4000)
				rank = "MASTER";
			else if (highScores[entry] > 3000)
				rank = "EXPERT";
			else if (highScores[entry] > 2000)
				rank = "ADVANCE";
			else
				rank = "BEGINNER";
			fontMain.drawAligned(graphics, highNames[entry], 22, 120, 0, 0);
			fontMain.drawAligned(graphics, GameData.rankLabels[entry], 96, 80, 0, 0);
			fontMain.drawAligned(graphics, rank, 96, 92, 0, 0);
			fontMain.drawAligned(graphics, "SCORE:", 96, 104, 0, 0);
			fontMain.drawAligned(graphics, String.valueOf(highScores[entry]), 151, 116, 0, Graphics.RIGHT);
			ImageDraw.drawClipped(graphics, menuSheet, 86, 82, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 86, 94, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 86, 106, 0, 1, 9, 8, 0);
			entry++;
			if (highScores[entry] > 4000)
				rank = "MASTER";
			else if (highScores[entry] > 3000)
				rank = "EXPERT";
			else if (highScores[entry] > 2000)
				rank = "ADVANCE";
			else
				rank = "BEGINNER";
			fontMain.drawAligned(graphics, highNames[entry], 22, 179, 0, 0);
			fontMain.drawAligned(graphics, GameData.rankLabels[entry], 96, 139, 0, 0);
			fontMain.drawAligned(graphics, rank, 96, 151, 0, 0);
			fontMain.drawAligned(graphics, "SCORE:", 96, 163, 0, 0);
			fontMain.drawAligned(graphics, String.valueOf(highScores[entry]), 151, 175, 0, Graphics.RIGHT);
			ImageDraw.drawClipped(graphics, menuSheet, 86, 141, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 86, 153, 0, 1, 9, 8, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 86, 165, 0, 1, 9, 8, 0);
			// The top position shows only the lower arrow, the last (scrollIndex 2) only the upper
			// one, and the middle both.
			if (scrollIndex == 0) {
				ImageDraw.drawClipped(graphics, menuSheet, 158, 178, 33, 3, 5, 4, 0);
			} else if (scrollIndex + 5 - 3 + 1 == 5) {
				ImageDraw.drawClipped(graphics, menuSheet, 158, 17, 26, 3, 5, 4, 0);
			} else {
				ImageDraw.drawClipped(graphics, menuSheet, 158, 17, 26, 3, 5, 4, 0);
				ImageDraw.drawClipped(graphics, menuSheet, 158, 178, 33, 3, 5, 4, 0);
			}
			painted = !painted;
		}
	}

	public void exitApp(Graphics graphics) {
		// Called from paint, so leaving the application happens on the first frame of state 53.
		midlet.destroyApp(true);
	}

	public void drawSelectStage(Graphics graphics) {
		if (!painted) {
			if (coverImage == null) {
				try {
					coverImage = Image.createImage("/cover_n60.png");
				} catch (Exception ex) {
				}
			}
			graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawScanlines(graphics);
			drawFrame(graphics, 22, 86, 136, 66);
			ImageDraw.drawClipped(graphics, optionSheet, 38, 74, 0, 0, 60, 19, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 98, 74, 32, 0, 49, 19, 0);
			fontMain.drawAligned(graphics, "SELECT STAGE", 54, 77, 0, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 44, 79, 0, 1, 9, 8, 0);
			fontMain.drawAligned(graphics, "START STAGE", 36, 96, 0, 0);
			fontMain.drawAligned(graphics, String.valueOf(stageIndex + 1), 57, 108, 0, Graphics.RIGHT);
			// Arrow Left
			ImageDraw.drawClipped(graphics, optionSheet, 31, 108, 84, 0, 5, 10, 0);
			// Arrow right
			ImageDraw.drawClipped(graphics, optionSheet, 58, 108, 93, 0, 5, 10, 0);
			drawSoftKeys(graphics, "OK", "BACK");
			painted = !painted;
		}
	}

	public synchronized void start() {
		// Replacing the static thread field makes any older loop fail its check in run and end.
		thread = new Thread(this);
		thread.start();
	}

	public synchronized void stop() {
		// Clearing painted makes the current screen redraw its static part when the loop starts
		// again.
		thread = null;
		painted = false;
	}

	public void saveRecords() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("MusGame5", true);
			int offset = 0;
			// Big-endian shorts for sound and highest stage, then per entry: kind, score, nine
			// part selections and ten name characters; this uses 164 bytes and the rest of the
			// buffer stays zero.
			byte[] buffer = new byte[221];
			buffer[offset++] = (byte) (soundVolume >> 8 & 0xFF);
			buffer[offset++] = (byte) (soundVolume & 0xFF);
			buffer[offset++] = (byte) (highestStage >> 8 & 0xFF);
			buffer[offset++] = (byte) (highestStage & 0xFF);
			for (int i = 0; i < 5; i++) {
				buffer[offset++] = (byte) (highPlayerKinds[i] >> 8 & 0xFF);
				buffer[offset++] = (byte) (highPlayerKinds[i] & 0xFF);
				buffer[offset++] = (byte) (highScores[i] >> 8 & 0xFF);
				buffer[offset++] = (byte) (highScores[i] & 0xFF);
				for (int j = 0; j < 9; j++) {
					buffer[offset++] = (byte) (highDetails[i][j] >> 8 & 0xFF);
					buffer[offset++] = (byte) (highDetails[i][j] & 0xFF);
				}
				// Pads the stored names in place so ten characters can always be read; a longer
				// name is cut to ten in the record.
				if (highNames[i].length() < 10) {
					for (int k = 0; k < 10 - highNames[i].length(); k++) {
						highNames[i] += " ";
					}
				}
				for (int j = 0; j < 10; j++) {
					buffer[offset++] = (byte) highNames[i].charAt(j);
				}
			}
			// Records are only added here, and only when the store has not issued an ID yet, so
			// later saves overwrite record 1.
			if (recordStore.getNextRecordID() > 1) {
				recordStore.setRecord(1, buffer, 0, buffer.length);
			} else {
				recordStore.addRecord(buffer, 0, buffer.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception ignore) {
		}
	}

	public void loadRecords() {
		// These two sprites are only used for their part counts while the record is read; later
		// screens assign playerOne and playerTwo again.
		playerOne = new Sprite("M", maleFace,
				GameData.boyHeadFrameSpec,
				GameData.boyFaceFrames, GameData.boyHairFrames, GameData.boyTopFrames, GameData.boyBottomFrames,
				null, GameData.boyShoeFrames, GameData.boyBagFrames, GameData.boyArmFrames,
				null,
				0, 0);// temporary, used for part counts
		playerTwo = new Sprite("F", femaleFace,
				GameData.girlHeadFrameSpec,
				GameData.girlFaceFrames, GameData.girlHairFrames, GameData.girlTopFrames, GameData.girlBottomFrames,
				GameData.girlShoeFrames, GameData.girlBagFrames, GameData.girlArmFrames, GameData.girlEffectFrames,
				null,
				0, 0);
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("MusGame5", true);
			byte[] buffer = recordStore.getRecord(1);
			int offset = 0;
			soundVolume = (short) ((buffer[offset++] & 0xFF) << 8 | buffer[offset++] & 0xFF);
			highestStage = (short) ((buffer[offset++] & 0xFF) << 8 | buffer[offset++] & 0xFF);
			for (int i = 0; i < 5; i++) {
				highPlayerKinds[i] = (short) ((buffer[offset++] & 0xFF) << 8 | buffer[offset++] & 0xFF);
				highScores[i] = (short) ((buffer[offset++] & 0xFF) << 8 | buffer[offset++] & 0xFF);
				Sprite player;
				if (highPlayerKinds[i] == 0)
					player = playerOne;
				else
					player = playerTwo;
				for (int j = 0; j < 9; j++) {
					highDetails[i][j] = (short) ((buffer[offset++] & 0xFF) << 8 | buffer[offset++] & 0xFF);
					// A stored part outside -1 to getPartCount(j) is replaced with -1.
					if (highDetails[i][j] > player.getPartCount(j) || highDetails[i][j] < -1) {
						highDetails[i][j] = -1;
					}
				}
				highNames[i] = "";
				for (int j = 0; j < 10; j++)
					highNames[i] += (char) buffer[offset++];
			}
		} catch (InvalidRecordIDException norec) {
			// On first launch there is no record 1: the defaults are five scores from 3000 down to
			// 1000 with alternating male and female players, random names and random parts, and
			// they are saved at once.
			highestStage = 0;
			soundVolume = 200;
			highScores[0] = 3000;
			highScores[1] = 2500;
			highScores[2] = 2000;
			highScores[3] = 1500;
			highScores[4] = 1000;
			highPlayerKinds[0] = 0;
			highPlayerKinds[1] = 1;
			highPlayerKinds[2] = 0;
			highPlayerKinds[3] = 1;
			highPlayerKinds[4] = 0;
			for (int i = 0; i < 5; i++) {
				if (highPlayerKinds[i] == 0) {
					highNames[i] = GameData.boyNames[Math.abs(random.nextInt()) % GameData.boyNames.length];
				} else {
					highNames[i] = GameData.girlNames[Math.abs(random.nextInt()) % GameData.girlNames.length];
				}
				while (highNames[i].length() < 10) {
					highNames[i] += " ";
				}
			}
			random.setSeed(System.currentTimeMillis());
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 9; j++) {
					Sprite player;
					if (highPlayerKinds[i] == 0)
						player = playerOne;
					else
						player = playerTwo;
					if (j == 6) {
						if (highPlayerKinds[i] == 0) {
							highDetails[i][j] = 0;
						} else {
							highDetails[i][j] = (short) (Math.abs(random.nextInt()) % 2);
						}
					} else if ((j != 8 || highPlayerKinds[i] != 1) && (j != 2 || highPlayerKinds[i] != 0)) {
						highDetails[i][j] = (short) (Math.abs(random.nextInt()) % (player.getPartCount(j) + 1) - 1);
					}
				}
			}
			saveRecords();
		} catch (Exception ignore) {
		} finally {
			try {
				if (recordStore != null)
					recordStore.closeRecordStore();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Composes the static battle screen once into an off-screen image, so drawHud only has to blit
	 * it. It needs opponentNameIndexes, a stageIndex from 0 to 5, and playerTwo set.
	 */
	private Image makeBackdrop(int index) {
		// Releasing the cover here is why the menu and stage selection reload it when it is null.
		coverImage = null;
		Image backdrop = Image.createImage(176, 208);
		Graphics g = backdrop.getGraphics();
		g.setColor(16777215);
		g.fillRect(0, 0, 176, 208);
		Image bgImage = null;
		try {
			// index 0 to 2 picks a background; any other value leaves it null.
			switch (index) {
			case 0:
				bgImage = Image.createImage("/bg1.png");
				break;
			case 1:
				bgImage = Image.createImage("/bg2.png");
				break;
			case 2:
				bgImage = Image.createImage("/bg3.png");
				break;
			}
		} catch (Exception ex) {
		}
		ImageDraw.drawClipped(g, bgImage, 0, 0, 0, 0, 176, 145, 0);
		ImageDraw.drawClipped(g, backgroundImage, 0, 142, 0, 16, 176, 66, 0);
		ImageDraw.drawClipped(g, backgroundImage, 0, 125, 0, 0, 176, 16, 0);
		drawCardFrame(g, 3, 162);
		drawCardFrame(g, 92, 162);
		ImageDraw.drawClipped(g, menuSheet, 4, 149, 0, 1, 9, 8, 0);
		ImageDraw.drawClipped(g, menuSheet, 95, 149, 0, 1, 9, 8, 0);
		fontMain.drawAligned(g, "PLAYER", 14, 147, 0, 0);
		if (playerTwo.getKind() == "E_M") {
			fontMain.drawAligned(g, GameData.boyNames[opponentNameIndexes[stageIndex]], 105, 147, 0, 0);
		} else {
			fontMain.drawAligned(g, GameData.girlNames[opponentNameIndexes[stageIndex]], 105, 147, 0, 0);
		}
		ImageDraw.drawClipped(g, menuSheet, 133, 165, 0, 1, 9, 8, 0);
		ImageDraw.drawClipped(g, menuSheet, 44, 165, 0, 1, 9, 8, 0);
		ImageDraw.drawClipped(g, menuSheet, 133, 186, 0, 1, 9, 8, 0);
		ImageDraw.drawClipped(g, menuSheet, 44, 186, 0, 1, 9, 8, 0);
		ImageDraw.drawClipped(g, backgroundImage, 7, 123, 176, 0, 17, 19, 0);
		fontMain.drawAligned(g, "CB", 54, 163, 0, 0);
		fontMain.drawAligned(g, "SC", 54, 184, 0, 0);
		fontMain.drawAligned(g, "CB", 143, 163, 0, 0);
		fontMain.drawAligned(g, "SC", 143, 184, 0, 0);
		// Both sprites are painted into the image as they are now, so a change to their parts
		// needs a new backdrop.
		playerOne.paint(g);
		playerTwo.paint(g);
		return backdrop;
	}

	/**
	 * Builds the practice screen background on black with a random scene and the key hint; it
	 * draws no dancers, since drawPractice draws them each step.
	 */
	private Image makePracticeBackdrop() {
		coverImage = null;
		Image backdrop = Image.createImage(176, 208);
		Graphics g = backdrop.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		Image bgImage = null;
		try {
			switch (Math.abs(random.nextInt()) % 3) {
			case 0:
				bgImage = Image.createImage("/bg1.png");
				break;
			case 1:
				bgImage = Image.createImage("/bg2.png");
				break;
			case 2:
				bgImage = Image.createImage("/bg3.png");
				break;
			}
		} catch (Exception ex) {
		}
		ImageDraw.drawClipped(g, bgImage, 0, 0, 0, 0, 176, 145, 0);
		fontMain.drawAligned(g, "Press 1 to 8 on keypad", 88, 152, 0, Graphics.HCENTER);
		fontMain.drawAligned(g, "to get a glimpse of", 88, 164, 0, Graphics.HCENTER);
		fontMain.drawAligned(g, "the hip-hop scene", 88, 176, 0, Graphics.HCENTER);
		drawSoftKeys(g, "", "BACK");
		return backdrop;
	}

	private void drawSoftKeys(Graphics graphics, String left, String right) {
		// An empty label hides that soft key; the right-hand plate is drawn with the mirrored
		// pieces of the left one.
		if (left.length() > 0) {
			ImageDraw.drawClipped(graphics, optionSheet, 0, 189, 0, 0, 50, 19, 0);
			ImageDraw.drawClipped(graphics, optionSheet, 50, 189, 69, 0, 13, 19, 0);
			fontMain.drawAligned(graphics, left, 13, 193, 0, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 3, 195, 0, 1, 9, 8, 0);
		}
		if (right.length() > 0) {
			ImageDraw.drawMirrored(graphics, optionSheet, 113, 189, 69, 0, 13, 19, 0);
			ImageDraw.drawMirrored(graphics, optionSheet, 126, 189, 0, 0, 50, 19, 0);
			fontMain.drawAligned(graphics, right, 126, 193, 0, 0);
			ImageDraw.drawClipped(graphics, menuSheet, 116, 195, 0, 1, 9, 8, 0);
		}
	}

	/** steps the dance animation of both players */
	private void advanceDances() {
		// Style 0 bounces poses 0, 1, 2, 1, 0 and flips the dancer each time pose 2 is reached;
		// style 1 climbs from 0 to 2, then bounces between 2 and the body frame count - 1; style 2
		// bounces across the dance frames; style 3 bounces across the leg frames and flips at the
		// top end.
		switch (leftStyle) {
		case 0:
			if (leftPose == 2) {
				leftFlip = !leftFlip;
				leftReverse = true;
			} else if (leftPose == 0) {
				leftReverse = false;
			}
			if (!leftReverse) {
				leftPose++;
			} else {
				leftPose--;
			}
			break;
		case 1:
			if (leftPose < 2)
				leftPose++;
			else if (leftPose == 2)
				leftReverse = false;
			else if (leftPose == GameData.boyBodyFrameCount - 1)
				leftReverse = true;
			if (!leftReverse) {
				leftPose++;
			} else {
				leftPose--;
			}
			break;
		case 2:
			if (leftPose == 0) {
				leftReverse = false;
			} else if (leftPose == GameData.boyDanceFrameCount - 1) {
				leftReverse = true;
			}
			if (!leftReverse) {
				leftPose++;
			} else {
				leftPose--;
			}
			break;
		case 3:
			if (leftPose == 0) {
				leftReverse = false;
			} else if (leftPose == GameData.boyLegFrameCount - 1) {
				leftReverse = true;
				leftFlip = !leftFlip;
			}
			if (!leftReverse) {
				leftPose++;
			} else {
				leftPose--;
			}
			break;
		}
		// Same four patterns for the female dancer, using the girl frame counts.
		switch (rightStyle) {
		case 0:
			if (rightPose == 2) {
				rightFlip = !rightFlip;
				rightReverse = true;
			} else if (rightPose == 0) {
				rightReverse = false;
			}
			if (!rightReverse) {
				rightPose++;
			} else {
				rightPose--;
			}
			break;
		case 1:
			if (rightPose < 2)
				rightPose++;
			else if (rightPose == 2)
				rightReverse = false;
			else if (rightPose == GameData.girlBodyFrameCount - 1)
				rightReverse = true;
			if (!rightReverse) {
				rightPose++;
			} else {
				rightPose--;
			}
			break;
		case 2:
			if (rightPose == 0) {
				rightReverse = false;
			} else if (rightPose == GameData.girlDanceFrameCount - 1) {
				rightReverse = true;
			}
			if (!rightReverse) {
				rightPose++;
			} else {
				rightPose--;
			}
			break;
		case 3:
			if (rightPose == 0) {
				rightReverse = false;
			} else if (rightPose == GameData.girlLegFrameCount - 1) {
				rightReverse = true;
				rightFlip = !rightFlip;
			}
			if (!rightReverse) {
				rightPose++;
			} else {
				rightPose--;
			}
			break;
		}
	}

	/** scores the opponent for the current note */
	private void scoreOpponent() {
		// The opponent's combo is raised before the lookup, so comboTier always sees at least 1; a
		// preset MISS resets the combo and adds nothing.
		rightCombo++;
		switch (notes[2][noteIndex]) {
		case 0:
			rightScore += GameData.comboTierPoints[comboTier(rightCombo)][0] / scoreDivisor;
			break;
		case 1:
			rightScore += GameData.comboTierPoints[comboTier(rightCombo)][1] / scoreDivisor;
			break;
		case 2:
			rightScore += GameData.comboTierPoints[comboTier(rightCombo)][2] / scoreDivisor;
			break;
		case 3:
			rightCombo = 0;
			break;
		}
	}

	private int comboTier(int combo) {
		// Maps a combo count to a row of GameData.comboTierPoints: 1 gives 0, 2 to 5 give 1, 6 to
		// 10 give 2, 11 to 20 give 3, 21 to 25 give 4, 26 and up give 5; a count below 1 returns
		// -1, so callers raise the combo first.
		int tier = -1;
		if (combo == 1)
			tier = 0;
		else if (combo >= 2 && combo <= 5)
			tier = 1;
		else if (combo >= 6 && combo <= 10)
			tier = 2;
		else if (combo >= 11 && combo <= 20)
			tier = 3;
		else if (combo >= 21 && combo <= 25)
			tier = 4;
		else if (combo >= 26)
			tier = 5;
		return tier;
	}

	private void drawScanlines(Graphics graphics) {
		graphics.setColor(0);
		graphics.setClip(0, 0, 176, 208);
		// Black 1-pixel lines on every odd row darken whatever is behind a dialog.
		for (int i = 1; i < 208; i += 2) {
			graphics.fillRect(0, i, 176, 1);
		}
	}

	private void drawHud(Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		// The battle backdrop already holds both name plates and the scenery; this adds both
		// scores, both combos, the two dancers and the win marks.
		graphics.drawImage(battleBackdrop, 0, 0, 0);
		fontMain.drawAligned(graphics, String.valueOf(score), 54, 194, 0, 0);
		fontMain.drawAligned(graphics, String.valueOf(comboCount), 54, 173, 0, 0);
		fontMain.drawAligned(graphics, String.valueOf(rightScore), 143, 194, 0, 0);
		fontMain.drawAligned(graphics, String.valueOf(rightCombo), 143, 173, 0, 0);
		// Player one is always drawn in slot 0; the left variables belong to the male dancer and
		// the right ones to the female, so the pair is swapped when player one is female.
		if (!playerOne.getKind().equals("E_M") && !playerOne.getKind().equals("M")) {
			playerOne.drawFrame(graphics, 0, rightStyle, rightPose, rightFlip);
			playerTwo.drawFrame(graphics, 1, leftStyle, leftPose, leftFlip);
		} else {
			playerOne.drawFrame(graphics, 0, leftStyle, leftPose, leftFlip);
			playerTwo.drawFrame(graphics, 1, rightStyle, rightPose, rightFlip);
		}
		drawClearMarks(graphics);
	}

	/**
	 * pauses a running game when the canvas is hidden
	 */
	protected void hideNotify() {
		// Only an active game screen is paused; hiding during any other screen changes nothing.
		if (screenState == 46) {
			screenState = 44;
			painted = false;
			// remember current status as well
			resumePending = true;
			savedNoteTimeLeft = noteTimeLeft;
			savedJudgeTimer = judgeTimer;
			savedNoteIndex = noteIndex;
			savedSongTime = songTime;
			savedStateDeadline = stateDeadline;
			savedDanceStepElapsed = danceStepElapsed;
			savedLeftStyle = leftStyle;
			savedLeftPose = leftPose;
			savedRightStyle = rightStyle;
			savedRightPose = rightPose;
			savedLeftReverse = leftReverse;
			savedRightReverse = rightReverse;
			savedLeftFlip = leftFlip;
			savedRightFlip = rightFlip;
			pauseCursor = 0;
		}
	}

	/** draws the round win marks of both players */
	private void drawClearMarks(Graphics g) {
		// One mark per round won, up to two for each side.
		if (leftWins > 0) {
			ImageDraw.drawClipped(g, menuSheet, 63, 152, 0, 1, 9, 8, 0);
			if (leftWins == 2) {
				ImageDraw.drawClipped(g, menuSheet, 74, 152, 0, 1, 9, 8, 0);
			}
		}
		if (rightWins > 0) {
			ImageDraw.drawClipped(g, menuSheet, 153, 152, 0, 1, 9, 8, 0);
			if (rightWins == 2) {
				ImageDraw.drawClipped(g, menuSheet, 164, 152, 0, 1, 9, 8, 0);
			}
		}
	}

	/**
	 * picks a random round track
	 */
	private int randomRoundTrack() {
		// nextInt() % 3 is -2 to 2; negating and adding 1 gives 1 to 3, the round track ids.
		int val = new Random().nextInt() % 3;
		if (val < 0)
			val *= -1;
		val++;
		return val;// values from 1 to 3
	}

	private void drawFrame(Graphics graphics, int xOffset, int yOffset, int width, int height) {
		graphics.setClip(0, 0, 176, 208);
		// Bevelled frame: corner pieces from the option sheet, a black outline, two shaded edges
		// on each side, and a filled interior from (x + 2, y + 2).
		ImageDraw.drawClipped(graphics, optionSheet, xOffset, yOffset, 84, 11, 2, 2, 0);
		ImageDraw.drawClipped(graphics, optionSheet, xOffset, yOffset + height - 2, 84, 16, 2, 2, 0);
		ImageDraw.drawClipped(graphics, optionSheet, xOffset + width - 1 - 3, yOffset, 87, 11, 3, 3, 0);
		ImageDraw.drawClipped(graphics, optionSheet, xOffset + width - 1 - 3, yOffset + height - 3, 87, 15, 3, 3, 0);
		graphics.setColor(0);
		graphics.fillRect(xOffset, yOffset + 2, 1, height - 2 - 2);
		graphics.fillRect(xOffset + width - 1, yOffset + 3, 1, height - 3 - 3);
		graphics.fillRect(xOffset + 2, yOffset, width - 2 - 3 - 1, 1);
		graphics.fillRect(xOffset + 2, yOffset + height - 1, width - 2 - 3 - 1, 1);
		graphics.setColor(5588542);
		graphics.fillRect(xOffset + 1, yOffset + 2, 1, height - 2 - 2);
		graphics.fillRect(xOffset + 2, yOffset + height - 2, width - 2 - 3 - 1, 1);
		graphics.setColor(11836034);
		graphics.fillRect(xOffset + width - 2, yOffset + 3, 1, height - 3 - 3);
		graphics.fillRect(xOffset + 2, yOffset + 1, width - 2 - 3 - 1, 1);
		graphics.setColor(8154205);
		graphics.fillRect(xOffset + width - 3, yOffset + 3, 1, height - 3 - 3);
		graphics.fillRect(xOffset + 2, yOffset + 2, width - 2 - 3, height - 2 - 2);
	}

	private void drawPanel(Graphics graphics, int xOffset, int yOffset, int width, int height, int topLineY, int secondLineY) {
		// The two dividers are drawn at absolute y positions, not relative to the frame.
		drawFrame(graphics, xOffset, yOffset, width, height);
		graphics.setColor(0);
		graphics.fillRect(xOffset + 2, topLineY, width - 4, 1);
		graphics.fillRect(xOffset + 2, secondLineY, width - 4, 1);
		graphics.setColor(5588542);
		graphics.fillRect(xOffset + 2, topLineY + 1, width - 4, 1);
		graphics.fillRect(xOffset + 2, secondLineY + 1, width - 4, 1);
	}

	private void drawBox(Graphics graphics, int xOffset, int yOffset, int width, int height) {
		graphics.setClip(0, 0, 176, 208);
		// Bordered box with shaded inner edges and a filled interior, used for the name being
		// entered.
		graphics.setColor(0);
		graphics.drawRect(xOffset, yOffset, width, height);
		graphics.setColor(3355443);
		graphics.fillRect(xOffset, yOffset, 1, 1);
		graphics.fillRect(xOffset, yOffset + height - 1, 1, 1);
		graphics.fillRect(xOffset + width - 1, yOffset, 1, 1);
		graphics.fillRect(xOffset + width - 1, yOffset + height - 1, 1, 1);
		graphics.setColor(10166311);
		graphics.fillRect(xOffset + 1, yOffset + 1, width - 2, 1);
		graphics.fillRect(xOffset + 1, yOffset + 1, 1, height - 2);
		graphics.setColor(16777215);
		graphics.fillRect(xOffset + 1, yOffset + height - 1, width - 2, 1);
		graphics.fillRect(xOffset + width - 1, yOffset + 1, 1, height - 2);
		graphics.setColor(16756229);
		graphics.fillRect(xOffset + 2, yOffset + 2, width - 4, height - 4);
	}

	/** draws the coloured header bar of the player selection screen */
	private void drawSelectionBar(Graphics graphics) {
		// Fixed-position header bar split at x = 87 into the Male and Female halves.
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(16752714);
		graphics.fillRect(0, 28, 176, 1);
		graphics.fillRect(87, 29, 1, 12);
		graphics.setColor(12272437);
		graphics.fillRect(0, 29, 87, 2);
		graphics.fillRect(88, 29, 88, 2);
		graphics.setColor(13395507);
		graphics.fillRect(0, 31, 87, 6);
		graphics.fillRect(88, 31, 88, 6);
		graphics.setColor(15563075);
		graphics.fillRect(0, 37, 87, 4);
		graphics.fillRect(88, 37, 88, 4);
		graphics.setColor(10166311);
		graphics.fillRect(0, 41, 176, 1);
	}

	public static void drawCardFrame(Graphics graphics, int x, int y) {
		// The clip stays at (x, y, 176, 208), so anything drawn next is cut off left of and above
		// the card until a caller resets it.
		graphics.setClip(x, y, 176, 208);
		graphics.setColor(0);
		graphics.fillRect(x, y, 37, 1);
		graphics.fillRect(x, y + 44, 37, 1);
		graphics.fillRect(x, y, 1, 45);
		graphics.fillRect(x + 37, y + 1, 1, 1);
		graphics.fillRect(x + 38, y + 2, 1, 1);
		graphics.fillRect(x + 37, y + 43, 1, 1);
		graphics.fillRect(x + 38, y + 42, 1, 1);
		graphics.fillRect(x + 39, y + 3, 1, 39);
		graphics.setColor(16764006);
		graphics.fillRect(x + 1, y + 1, 36, 1);
		graphics.fillRect(x + 37, y + 2, 1, 1);
		graphics.fillRect(x + 38, y + 3, 1, 39);
		graphics.fillRect(x + 37, y + 42, 1, 1);
		graphics.fillRect(x + 36, y + 42, 1, 1);
		graphics.setColor(16752977);
		graphics.fillRect(x + 2, y + 2, 35, 41);
		graphics.fillRect(x + 37, y + 3, 1, 39);
		graphics.setColor(14186815);
		graphics.fillRect(x + 1, y + 2, 1, 42);
		graphics.fillRect(x + 2, y + 1, 34, 1);
	}
}
