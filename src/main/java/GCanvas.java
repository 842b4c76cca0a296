/*
 * Runs a side-scrolling fighting game on an MIDP canvas. A background thread calls repaint about
 * every 80 ms, and paint dispatches on `state` to the logo, sound prompt, menu, help and about
 * text, play, level-end and paid-continue screens. During play, onPlay reads input through
 * playKey, advances the player with updatePlayer and the enemies with updateNPC, then draws the
 * background, pickups, depth-sorted NPCs, status bar and darts. Almost all state is static and
 * shared between the paint path and the key callbacks, which only OR action bits into pressedKey
 * that each screen reads with isKey and then drops with clearKey. A level is split into screen
 * segments by trap markers in the map attribute mask: clearing every enemy in a segment opens the
 * next, and SMS forms can buy an extra life or unlock the next level, with the unlock count kept
 * in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class GCanvas extends Canvas implements Runnable, CommandListener 
{
	final static int SCENE_地图1=0;
	final static int SCENE_地图2=1;
	final static int SCENE_地图3=2;
	final static int SCENE_地图4=3;
	/**
	 * Image keys passed to Scene.loadImage and Scene.drawImage and used directly as indices into
	 * Scene.allImage; each is eight times a base number.
	 */
	final static int IMG_5 = 8 * 17;
	final static int IMG_9 = 8 * 19;
	final static int IMG_sala = 8 * 198;
	final static int IMG_4 = 8 * 20;
	final static int IMG_6 = 8 * 14;
	final static int IMG_8 = 8 * 12;
	final static int IMG_1 = 8 * 21;
	final static int IMG_3 = 8 * 15;
	final static int IMG_board = 8 * 168;
	final static int IMG_arrowhead = 8 * 172;
	final static int IMG_ban176x32 = 8 * 332;
	final static int IMG_三 = 8 * 10;
	final static int IMG_2 = 8 * 13;
	final static int IMG_0 = 8 * 16;
	final static int IMG_买关背景2 = 8 * 6;
	final static int IMG_第几关 = 8 * 11;
	final static int IMG_重身背景2 = 8 * 173;
	final static int IMG_继续旅程 = 8 * 175;
	final static int IMG_chick = 8 * 197;
	final static int IMG_重身背景1 = 8 * 176;
	final static int IMG_继续战斗 = 8 * 174;
	final static int IMG_死 = 8 * 41;
	final static int IMG_7 = 8 * 18;
	final static int IMG_life = 8 * 171;
	final static int IMG_数字连 = 8 * 42;
	final static int IMG_bread = 8 * 196;
	final static int IMG_2元 = 8 * 40;
	final static int IMG_二 = 8 * 9;
	final static int IMG_四 = 8 * 8;
	final static int IMG_买关背景1 = 8 * 331;
	/**
	 * Animation ids passed to Scene.loadAct when a level loads and to Scene.paintAct when drawing;
	 * the values are distinct and run from 0 to 56.
	 */
	final static int ACT_4站 = 0;
	final static int ACT_2倒 = 1;
	final static int ACT_BOSS3特殊攻击=2;
	final static int ACT_1走 = 3;
	final static int ACT_BOSS2普通攻击=4;
	final static int ACT_BOSS1被攻击=5;
	final static int ACT_主角投暗器=6;
	final static int ACT_BOSS2走=7;
	final static int ACT_BOSS1站=8;
    final static int ACT_1被打 = 9;
	final static int ACT_3攻击 = 10;
	final static int ACT_BOSS4被攻击=11;
	final static int ACT_主角跑=12;
	final static int ACT_BOSS4攻击 = 13;
    final static int ACT_BOSS4攻击2 = 14;
    final static int ACT_2被打 = 15;
    final static int ACT_BOSS2特殊攻击=16;
    final static int ACT_3站 = 17;
    final static int ACT_2攻击 = 18;
    final static int ACT_主角普通攻击 = 19;//主角正常攻击
    final static int ACT_HIT_ON = 20;
    final static int ACT_BOSS3走 = 21;
    final static int ACT_2走 = 22;
    final static int ACT_暗器 = 23;
    final static int ACT_BOSS1普通攻击=24;
    final static int ACT_BOSS3普通攻击=25;
    final static int ACT_BOSS3倒地=26;
    final static int ACT_主角走 = 27;
    final static int ACT_1站 = 28;
    final static int ACT_BOSS1走 = 29;
    final static int ACT_主角倒地 = 30;
    final static int ACT_主角投暗器_1=31;
    final static int ACT_BOSS2被攻击=32;
    final static int ACT_3走 = 33;
    final static int ACT_BOSS2倒地=34;
	final static int ACT_4被打 = 35;
	final static int ACT_BOSS4倒=36;
	final static int ACT_BOSS3站 = 37;
	final static int ACT_主角大绝招=38;
	final static int ACT_BOSS1特殊攻击=39;
	final static int ACT_3倒 = 40;
	final static int ACT_主角站 = 41;
	final static int ACT_4倒 = 42;
	final static int ACT_2站 = 43;
	final static int ACT_3被打 = 44;
	final static int ACT_BOSS1倒地=45;
	final static int ACT_1倒 = 46;
	final static int ACT_1攻击 = 47;
	final static int ACT_BOSS3被打=48;
	final static int ACT_主角站_1=49;
	final static int ACT_4走 = 50;
	final static int ACT_BOSS4站=51;
	final static int ACT_主角被电 = 52;
	final static int ACT_4攻击 = 53;
	final static int ACT_主角被攻击=54;
	final static int ACT_BOSS2站 = 55;
	final static int ACT_BOSS4走=56;
	/**
	 * Tile attribute values read from Scene.attrMask. playInit turns spawn, trap and pickup values
	 * into game objects, and ATTR_GO in layer 0 marks the tiles that isLevelCanGo and isPlumbCanGo
	 * allow movement into.
	 */
	final static int ATTR_B1=0;
	final static int ATTR_兵1=1;
	final static int ATTR_B3=2;
	final static int ATTR_B4=3;
	final static int ATTR_兵3=4;
	final static int ATTR_陷阱=5;
	final static int ATTR_GO=6;
	final static int ATTR_兵2=7;
	final static int ATTR_面包=8;
	final static int ATTR_兵4=9;
	final static int ATTR_B2=10;
	final static int ATTR_沙拉=11;
	final static int ATTR_鸡腿=12;
	/**
	 * Action bits produced by getAction; one key can map to several (the centre key gives FIRE |
	 * OK), and pressedKey collects every bit pressed since the last clearKey.
	 */
	static final int MENU = 1 << 0;
    static final int CANCEL = 1 << 1;
    static final int OK = 1 << 2;
    static final int UP = 1 << 3;
    static final int DOWN = 1 << 4;
    static final int LEFT = 1 << 5;
    static final int RIGHT = 1 << 6;
    static final int FIRE = 1 << 7;
    static final int WANG_FIRE = 1 << 8;
    static final int START = 1 << 9;
    static final int STAR = 1 << 10;
    static final int WELL = 1 << 11;
    static final int ZERO = 1 << 12;
    static final int ONE = 1 << 13;
    /**
     * Player sub-states driven by updatePlayer; the numeric order matters only for equality tests.
     */
    private final static int STATE_STEPPED = 0;//前进
	private final static int STATE_STAND = STATE_STEPPED+1;//站立
	private final static int STATE_FALLDOWN= STATE_STAND+1;//倒下
	private final static int STATE_ATTACK=STATE_FALLDOWN+1;//攻击
	private final static int STATE_BEATTACKED=STATE_ATTACK+1;//被攻击
	private final static int STATE_MAGIC=STATE_BEATTACKED+1;//魔法攻击
	private final static int STATE_RESET=STATE_MAGIC+1;//重生
	private final static int STATE_OVER=STATE_RESET+1;//结束
	/**
	 * Screen states selected in paint; every handler that switches screens writes this field
	 * directly.
	 */
	private final static int ST_LOGO = 0;
	private final static int ST_ASKSOUND = 1;
	private final static int ST_MENU = 2;
	private final static int ST_ASKEXIT = 3;
	private final static int ST_PLAY = 4;
	private final static int ST_ABOUT = 5;
	private final static int ST_HELP = 6;
	private final static int ST_PASS=7;
	private final static int ST_BOSSDEAD=8;
	private final static int ST_UNIQUE=9;
	private final static int ST_ASKNEXTGATE=10;
	private final static int ST_SHOPPING=11;
	/**
	 * Player position in map coordinates; the camera follows through Scene.windowX, and drawing
	 * code subtracts that offset.
	 */
	private static int playerX;
	private static int playerY;
	/**
	 * Player health, capped at 180 by pickups and respawn; drawStatus scales the red bar as 104 *
	 * playerBlood / 180.
	 */
	private static int playerBlood = 180;

	private static int preImage;
	private static int flickerTime;

	/**
	 * Horizontal step per frame: ±2 walking, ±4 running, and readyFire also resets it to ±2 to set
	 * the dart direction.
	 */
	private static int addX = 2;
	/**
	 * Shared countdown for the player's timed animations (fall, hurt, attack, death); turnNextGate
	 * and drawProcess also reuse it as a frame counter, so any state change must reset it.
	 */
	private static int actCyc;
	private static int frameNo;
	/**
	 * Kind of player attack in progress: 0 none, 1 normal hit, 2 combo finisher, 3 dart throw, 4
	 * special move; updateNPC reads it to decide how enemies react.
	 */
	private static int hitType;
	private static int imageID;
	/**
	 * Player facing, 0 or 2, passed to Scene.paintAct; changeAttedFlip swaps it with 2 - flip.
	 */
	private static int flip;
	private static int addY = 2;
	/**
	 * Player attack reach: 30 px horizontally for normal hits and 45 for the special; the fixed
	 * vertical reach of 6 is also used for enemy reach checks.
	 */
	private static int hitAreaX = 30;
	private static final int hitAreaY = 6;
	/**
	 * Damage of the current player attack: set to 9 (or 400 with the cheat), 70 for the special,
	 * and to 20 when a dart is resolved against a boss; it keeps its last value until the next
	 * attack sets it.
	 */
	private static int hitPower = 20;
	/**
	 * Magic points, kept within 0..100 by clamping after every gain; the special move needs 70,
	 * which updatePlayer deducts partway through the attack.
	 */
	private static int magic = 100;
	/**
	 * Set by keyPressed when the same direction is pressed twice within 600 ms; playKey then uses
	 * the run animation and a step of 4.
	 */
	private static boolean isRun;
	/**
	 * Armed by two FIRE presses within 3 s after a normal hit lands; the next FIRE becomes the
	 * combo finisher and clears it.
	 */
	private static boolean threeFire;
	/**
	 * Set by drawNPC once the player has been drawn between NPCs this frame, so the player is
	 * drawn exactly once.
	 */
	private static boolean playerDrawn;
	/**
	 * Set when a normal hit lands on an enemy; keyPressed uses it to start counting presses toward
	 * the combo.
	 */
	private static boolean geneHited;
	/**
	 * Armed by the left-right-fire (or right-left-fire) sequence; the next FIRE throws a dart
	 * instead of a melee hit.
	 */
	private static boolean isLashFire;
	/**
	 * When true the player is not drawn; updatePlayer toggles it every frame while flickerTime is
	 * positive.
	 */
	private static boolean flicker;
	/**
	 * Gates input: playKey and the combo and run tracking in keyPressed work only while this is
	 * true, and it is cleared during attack, hurt and fall animations.
	 */
	private static boolean keyDeal;
	private static Aureole aureole;
	private static NPC tmpNpc;
	/**
	 * Darts in flight, moved by updateBullet and tested against enemies at the start of updateNPC.
	 */
	private static Vector dartBullet = new Vector();
	private static Bullet tmpBullet;
	/**
	 * Score: +7 per soldier killed and +35 for a boss; updateStatus shows it as four digit images.
	 */
	private static int playerScore = 10;
	/**
	 * Image keys for the thousands, hundreds, tens and ones digits of the score, filled by
	 * updateStatus.
	 */
	private static int img_Count1;
	private static int img_Count2;
	private static int img_Count3;
	private static int img_Count4;
	/**
	 * Pseudo-random selector taken from the current NPC's timer; it picks which AI action starts
	 * this frame.
	 */
	private static int randAct;
	private static int compDistX;
	private static int compDistY;
	/**
	 * Current horizontal reach of the type-10 boss's special attack, widened over the first frames
	 * of that attack.
	 */
	private static int espeInstantX;
	/**
	 * Number of rows filled in allNPCs by playInit; actNpcNum counts living NPCs in the current
	 * segment and reaching zero opens the next one.
	 */
	private static int npcNum;
	private static int actNpcNum;
	/**
	 * Boss maximum health for the current level (250, 320, 400, 500); drawBossBlood divides by it,
	 * so it must never be zero.
	 */
	private static int bsFullBlood = 250;
	private static int npctype;
	private static boolean showBBlood;
	/**
	 * Slots for the NPCs of the current screen segment; drawNPC reorders them by depth every
	 * frame.
	 */
	private static NPC[] activeNPC;
	/**
	 * Up to five food pickups for the level; an eaten pickup's slot is set to null.
	 */
	private static Aureole[] eatable;
	private static final boolean OK_LEFT=false;
	/**
	 * Fixed screen size that the layout constants assume; 88 used for scrolling is half the width.
	 */
	private static final int SCREENH = 204;
	private static final int SCREENW = 176;
	/**
	 * Index into screenFlag for the current segment; currMinX and currMaxX bound the segment, and
	 * winRightX is the right edge of the view in map coordinates.
	 */
	private static int flagNo;
	private static int winRightX;
	/**
	 * The starting values keep the scroll arrow and clamping inactive until turnNextFlag sets real
	 * bounds.
	 */
	private static int currMaxX = 0;
	private static int currMinX = 1000;
	private static boolean nextActive = true;

	/**
	 * While true, onPlay runs initLevel each frame instead of the game; loaded becomes true once
	 * loadRes has finished.
	 */
	private static boolean gameFirst = true;
	private static boolean loaded;
	private static boolean pauseGame;
	private static boolean isInGame;
	private static boolean isSound;

	/**
	 * Key history: previousKey and currentKey are updated on every press, while the older
	 * ppKey..pppppKey chain shifts only on the menu screen for the hidden key sequence.
	 */
	private static int previousKey;
	private static int ppKey = 0;
	private static int pppKey = 0;
	private static int ppppKey = 0;
	private static int pppppKey = 0;
	private static int currentKey;


	/** The last key released on the canvas */
	private static int lastReleasedKey;

	/**
	 * Highlighted menu row, wrapped into range by onMenu.
	 */
	private static int menuNo;
	private static int state;
	/**
	 * Frame counter for the "not enough magic" message, shown while below 20; 100 keeps it hidden.
	 */
	private static int noMgcTime = 100;
	private static nThread loadThread;
	private static GCanvas instance;
	protected static int loop;
	/**
	 * x positions of trap markers in scan order; turnNextFlag uses consecutive entries as a
	 * segment's bounds.
	 */
	private static int[] screenFlag;
	/**
	 * Extra lives shown as icons; it goes below zero when a life is lost with none left, which
	 * leads to the shopping screen.
	 */
	private static int coinNum = 0;
	private static int playState = STATE_STAND;
	private static int level = 0;
	/**
	 * Current boss health for the bar, copied from the boss NPC each time it is hit.
	 */
	private static int curBossBlood = 250;
	/**
	 * Row selected on the hidden settings screen; the three flags below it are toggled there.
	 */
	private static int uNo;
	private static boolean isReduceCoin = true;
	private static boolean isReduceMagic = true;
	private static boolean isPowerest;
	private final static Font fntMedium = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private final static Font fntSmall = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);
	private final static Font fntLarge = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	/***********采取动画帧的方式，主角走动，攻击************/
	private final static int playerAct[] ={ACT_主角站,ACT_主角走,ACT_主角跑,
																					ACT_主角倒地,ACT_主角普通攻击,ACT_主角大绝招,
																					ACT_主角投暗器,ACT_暗器,ACT_主角被攻击,ACT_主角被电,
																					ACT_HIT_ON};
	private final static int monst1Act[] ={ACT_1站, ACT_1走, ACT_1倒, ACT_1攻击, ACT_1被打};
	private final static int monst2Act[] ={ACT_2站, ACT_2走, ACT_2倒, ACT_2攻击, ACT_2被打};
	private final static int monst3Act[]={ACT_3站,ACT_3走,ACT_3倒,ACT_3攻击,ACT_3被打};
	private final static int monst4Act[]={ACT_4站,ACT_4走,ACT_4倒,ACT_4攻击,ACT_4被打};
	/**
	 * Soldier animation tables indexed by npcType 0..3, so a soldier's type selects its own
	 * animations.
	 */
	private final static int monstStand[] = {ACT_1站, ACT_2站, ACT_3站, ACT_4站};//4个杂兵站立动画
	private final static int monstGo[] = {ACT_1走, ACT_2走, ACT_3走, ACT_4走};//4个杂兵行走动画
	private final static int monstFall[] = {ACT_1倒, ACT_2倒, ACT_3倒, ACT_4倒};//兵的倒地动画
	private final static int monstAttack[]={ACT_1攻击,ACT_2攻击,ACT_3攻击,ACT_4攻击};
	private final static int monstBeAtted[] = {ACT_1被打, ACT_2被打, ACT_3被打, ACT_4被打};//被攻击后的动画

/*************BOSS**********/
	private final static int BOSS1Act[] ={ACT_BOSS1站,ACT_BOSS1走,ACT_BOSS1倒地,
		ACT_BOSS1普通攻击,ACT_BOSS1特殊攻击,ACT_BOSS1被攻击};
	private final static int BOSS2Act[] ={ACT_BOSS2站,ACT_BOSS2走,ACT_BOSS2倒地,
		ACT_BOSS2普通攻击,ACT_BOSS2特殊攻击,ACT_BOSS2被攻击};
	private final static int BOSS3Act[]={ACT_BOSS3站,ACT_BOSS3走,ACT_BOSS3倒地,
		ACT_BOSS3普通攻击,ACT_BOSS3特殊攻击,ACT_BOSS3被打,ACT_BOSS3特殊攻击};
	private final static int BOSS4Act[]={ACT_BOSS4站,ACT_BOSS4走,ACT_BOSS4倒,
		ACT_BOSS4攻击,ACT_BOSS4攻击2,ACT_BOSS4被攻击};
	/**
	 * Boss fall animations indexed by npcType - 10.
	 */
	private final static int BOSSFallDown[]={ACT_BOSS1倒地,ACT_BOSS2倒地,ACT_BOSS3倒地,ACT_BOSS4倒};
	/**
	 * Animation ids of the current level's boss, chosen by initLevel and used by the boss branch
	 * of updateNPC.
	 */
	private static int BOSSStand;
	private static int BOSSGo;
	private static int BOSSFall;
	private static int BOSSGeneAtt;
	private static int BOSSEspeAtt;
	private static int BOSSBeAtted;
	/**
	 * Spawn list rows of [type, x, y] built by playInit; types 0..3 are soldiers and 10..13
	 * bosses, with room for 62 rows.
	 */
	private static int[][] allNPCs;
	private static Image imgLife;
	private static Image imgState;
	private static Image imgBoard;
	/**
	 * Starts the repaint thread and shows the logo; Scene.initResource runs before any painting
	 * can use Scene.
	 */
	public GCanvas() {
		setFullScreenMode(true);
		Scene.initResource();
		instance = this;
		new Thread(this).start();
		state = ST_LOGO;
		Scene.windowY = -24;
	}
    
	/** Pauses/resumes the game */
	final static void pause(boolean pause) {
		pauseGame = pause;
		if (!pause) {
			initBZSound();initTSSound();initGGSound();
			
		} else {			
			
			closeGG();closeBZ();closeTS();
		}
		
		Display.getDisplay(HMIDlet.instance).setCurrent(instance);
	}
	protected void hideNotify() {
		// Continues only when the canvas is really hidden; because && binds tighter than ||, the
		// menu opens when hidden during loaded play or at any time on the level-end screen.
		if (isShown()) {//MicroEmulator hides the canvas on setCurrent even when it stays current
			return;
		}
		if (loaded && state == ST_PLAY || state == ST_BOSSDEAD) {
			initMenu();
		}
	}
	/**
	 * Builds the level from every layer of the attribute mask: each cell index j becomes x = (j %
	 * mapWidth) * tileWidth and y = (j / mapWidth) * tileHeight, so with a 40-wide map of 16 px
	 * tiles j = 85 gives x = 80, y = 32. Traps fill screenFlag, spawns fill allNPCs and food fills
	 * eatable, whose capacities of 10, 62 and 5 the map must respect.
	 */
	private static void playInit() {
		flagNo = 0;
		npcNum = 0;
		int eataNum = 0;
		screenFlag = new int[10];
		allNPCs = new int[62][3];
		eatable = new Aureole[5];

		for (int i = 0; i < Scene.attrMask.length; i++) {
			byte[] mask = Scene.attrMask[i];
			for (int j = 0; j < mask.length; j++) {
				int x = (j % Scene.mapWidth) * Scene.mapTileWidth;
				int y = (j / Scene.mapWidth) * Scene.mapTileHeight;
				if (Scene.attrMask[i][j] == ATTR_陷阱) {
					screenFlag[flagNo++] = x;
				} else if (Scene.attrMask[i][j] == ATTR_兵1) {
					allNPCs[npcNum][0] = 0;
					allNPCs[npcNum][1] = x;
					allNPCs[npcNum++][2] = y;
				} else if (Scene.attrMask[i][j] == ATTR_兵2) {
					allNPCs[npcNum][0] = 1;
					allNPCs[npcNum][1] = x;
					allNPCs[npcNum++][2] = y;
				} else if (Scene.attrMask[i][j] == ATTR_兵3) {
					allNPCs[npcNum][0] = 2;
					allNPCs[npcNum][1] = x;
					allNPCs[npcNum++][2] = y;
				} else if (Scene.attrMask[i][j] == ATTR_兵4) {
					allNPCs[npcNum][0] = 3;
					allNPCs[npcNum][1] = x;
					allNPCs[npcNum++][2] = y;	
				}else if (Scene.attrMask[i][j] == ATTR_B1) {
					allNPCs[npcNum][0] = 10;
					allNPCs[npcNum][1] = x;
					allNPCs[npcNum++][2] = y;
				}else if (Scene.attrMask[i][j] == ATTR_B2) {
					allNPCs[npcNum][0] = 11;
					allNPCs[npcNum][1] = x;
					allNPCs[npcNum++][2] = y;
				}else if (Scene.attrMask[i][j] == ATTR_B3) {
					allNPCs[npcNum][0] = 12;
					allNPCs[npcNum][1] = x;
					allNPCs[npcNum++][2] = y;
				}else if (Scene.attrMask[i][j] == ATTR_B4) {
					allNPCs[npcNum][0] = 13;
					allNPCs[npcNum][1] = x;
					allNPCs[npcNum++][2] = y;
				}else if (Scene.attrMask[i][j] == ATTR_面包) {
					eatable[eataNum++] = new Aureole(x, y, IMG_bread);
				}else if (Scene.attrMask[i][j] == ATTR_鸡腿) {
					eatable[eataNum++] = new Aureole(x,y,IMG_chick);
				}
				else if (Scene.attrMask[i][j] == ATTR_沙拉) {
					eatable[eataNum++] = new Aureole(x,y,IMG_sala);				}
			}
		}
		// flagNo was used as the fill count above, so it is reset before turnNextFlag reads the
		// first segment pair.
		flagNo = 0;
		turnNextFlag();
	}
	/** Loads resources needed for the game */
	protected static void loadRes() {
		Scene.clearImage();
		// Resets the continue countdown shown on the shopping screen.
		countDown = 20;
		for (int i = 0; i < playerAct.length; i++) {
			Scene.loadAct(playerAct[i]);
		}
		if (level == 0) {
			for (int i = 0; i < monst1Act.length; i++) {
				Scene.loadAct(monst1Act[i]);
			}
			for (int i = 0; i < monst2Act.length; i++) {
				Scene.loadAct(monst2Act[i]);
			}
			for (int i = 0; i < BOSS1Act.length; i++) {
				Scene.loadAct(BOSS1Act[i]);
			}
		}else if (level == 1) {	
			for (int i = 0; i < monst2Act.length; i++) {
				Scene.loadAct(monst2Act[i]);
			}
			for (int i = 0; i < monst3Act.length; i++) {
				Scene.loadAct(monst3Act[i]);
			}
			for (int i = 0; i < BOSS2Act.length; i++) {
				Scene.loadAct(BOSS2Act[i]);
			}
		
		}else if (level == 2) {
			for (int i = 0; i < monst1Act.length; i++) {
				Scene.loadAct(monst1Act[i]);
			}
			for (int i = 0; i < monst3Act.length; i++) {
				Scene.loadAct(monst3Act[i]);
			}
			for (int i = 0; i < BOSS3Act.length; i++) {
				Scene.loadAct(BOSS3Act[i]);
			}
			
		}else if (level == 3) {
			
			for (int i = 0; i < monst4Act.length; i++) {
				Scene.loadAct(monst4Act[i]);
			}
			for (int i = 0; i < BOSS4Act.length; i++) {
				Scene.loadAct(BOSS4Act[i]);
			}
		}		
		Scene.loadScene(level);
		int[] loadImg = new int[] { IMG_ban176x32, IMG_life,IMG_chick, IMG_bread,IMG_sala,
				IMG_arrowhead, IMG_0, IMG_1, IMG_2, IMG_3, IMG_4, IMG_5, IMG_6, IMG_7, IMG_8, 
				IMG_9, IMG_board, IMG_第几关, IMG_二, IMG_继续旅程, IMG_继续战斗, IMG_买关背景1,
				IMG_买关背景2,IMG_三,IMG_数字连,IMG_死,IMG_四,IMG_重身背景1,IMG_重身背景2,IMG_2元};
		for (int i = 0; i < loadImg.length; i++) {
			Scene.loadImage(loadImg[i]);
		}
		Scene.loadImage();
		loadSLevel();
		readTXT();
		imgLife = Scene.allImage[IMG_life];
		imgState = Scene.allImage[IMG_ban176x32];
		imgBoard = Scene.allImage[IMG_board];
		loaded = true;
	}
	/** When the custom painting method is called */
	protected void paint(Graphics g) {
		// Frame counter used by the logo timing and the blinking scroll arrow.
		loop++;
		switch (state) {
		case ST_LOGO:
			onLogo(g);
			break;
		case ST_ASKSOUND:
			onAskSound(g);
			break;
		case ST_MENU:
			onMenu(g);
			break;
		case ST_ASKEXIT:
			onAskExit(g);
			break;
		case ST_PLAY:
			// Marks a game in progress so initMenu offers "continue" instead of "start".
			isInGame = true;
			onPlay(g);
			break;
		case ST_ABOUT:
			String about="[游戏名称]:影子传奇\n"+
			"[容量]:106K\n"+
			"[版本号]:1.0.0\n"+
			"[提供商]:示例公司\n \n";
			showText(g,about, "关于游戏");
		    break;
		case ST_HELP:
			String help="[游戏规则]:\n" +
			"游戏共四关，玩家共有2次重生的机会。\n"+
			"消灭一个敌人，魔法值加3点，必杀技需要消耗70点魔法,特殊攻击需要靠按组合键发动。\n"+
			"胜利条件是消灭所有敌人。\n"+
			"\n"+
			"[操作说明]:\n"+
			"2/ 向上走\n"+
			"4/ 向左走\n"+
			"6/ 向右走\n"+
			"8/ 向下走\n"+
			"按2两次方向键激活跑动状态\n"+
			"5 /普通攻击\n"+
			"7 /必杀技\n"+
			"右软键弹出菜单\n"+
			"中间键确定\n"+
			"左软键返回。\n"+
			"\n"+
			"[组合键说明]:\n"+
			"向左使用特殊攻击的组合键顺序为:\n"+"6键 4键 5键\n"+
			"向右使用特殊攻击的组合键顺序为:\n"+"4键 6键 5键\n"+
			" \n"+
			" \n"+
			" \n"+
			" ..";
			showText(g,help, "游戏帮助");
			break;
		case ST_PASS:
			onPass(g);
			break;
		case ST_BOSSDEAD:
			turnNextGate(g);
			break;
		case ST_UNIQUE:
			onUnique(g);
			break;
		case ST_ASKNEXTGATE:
			onNextGate(g);
			break;
		case ST_SHOPPING:
			onShopping(g);
		    break;
		default:
			break;
		}
	}
	/**
	 * Continue countdown for the shopping screen; countContrl counts its frames so the number
	 * drops every 15 frames.
	 */
	private static int countDown = 20;
	private static int countContrl = 0;
	/**
	 * Commands of the revive purchase form, compared by identity in commandAction.
	 */
	private Command byCoin = null, byBack = null;
	private static Form smsForm = null;
	/**
	 * Death screen with a purchase offer. The countdown drops once every 15 repaints (about 1.2 s
	 * at 80 ms), starting on the first call because 0 % 15 is 0; once it passes below -3 play
	 * resumes, and updatePlayer then returns to the menu unless a purchase raised coinNum back to
	 * zero or more.
	 */
	public void onShopping(Graphics g) {
		if (countContrl++ % 15 == 0)
			countDown--;
		g.setColor(0);
		g.fillRect(0, 0, SCREENW, SCREENH);
		Scene.drawImage(g, IMG_重身背景1, 0, 0, 20);
		Scene.drawImage(g, IMG_重身背景1, 83, 0, 20);
		Scene.drawImage(g, IMG_重身背景2, 35, 34, 20);
		Scene.drawImage(g, IMG_重身背景2, 140, 34, 20);
		if (countDown > 0) {
			drawNumber(g, countDown, IMG_数字连, 0, 68, 40, 26, 27);
		} else {
			Scene.drawImage(g, IMG_死, 68, 40, 20);
		}
		g.setColor(0xffffff);
		g.drawString("你被敌人无情地击倒了,", 0, 115, 20);
		g.drawString("死神正准备带走你的灵魂,", 0, 135, 20);
		g.drawString("未完成的使命还在召唤着你.", 0, 155, 20);
		Scene.drawImage(g, IMG_继续战斗, 5, 179, 20);
		Scene.drawImage(g, IMG_2元, 141, 179, 20);
		// Builds a new form on each OK press and hands the display to it; commandAction handles
		// the choice.
		if (isKey(OK)) {
			smsForm = new Form("SMS");
			byCoin = new Command("确定", Command.OK, 2);
			byBack = new Command("返回", Command.CANCEL, 1);
			byok = new Command("确定", Command.OK, 2);
			smsForm.addCommand(byCoin);
			smsForm.addCommand(byBack);
			smsForm.setCommandListener(this);
			Display.getDisplay(HMIDlet.instance).setCurrent(smsForm);
			smsForm.append("是否发送?");
		}
		if (countDown < -3) {
			state = ST_PLAY;
			Display.getDisplay(HMIDlet.instance).setCurrent(instance);
		}
	}
	/**
	 * Draws a non-negative number from a horizontal strip of digit images: for each digit n the
	 * clip is set to one w-wide cell and the strip is drawn shifted left by n * w. For 12 with w =
	 * 26 at x = 68, the digit 1 draws the strip at 42 clipped to 68..94, and the digit 2 draws it
	 * at 94 - 52 = 42 clipped to 94..120.
	 */
	private final static void drawNumber(Graphics g, int num, int imageid,
			int dis, int x, int y, int w, int h) {
		int nx = x;
		String s = num + "";
		for (int i = 0, n; i < s.length();) {
			n = Integer.parseInt(s.substring(i++, i));
			g.setClip(nx, y, w, h);
			Scene.drawImage(g, imageid, nx - n * w, y, 20);
			nx = nx + w + dis;
		}
		// Restores the full-screen clip so later drawing is not cut off.
		g.setClip(0, 0, SCREENW, SCREENH);
	}
	private  static Command nextBy = null, nextBack = null, nextOk = null;
	private static Form nextForm = null;
	/**
	 * Image key of the next level's number, chosen from level in onNextGate.
	 */
	private static int gate;
	/**
	 * Text read from read.txt by readTXT and appended to each SMS message.
	 */
	private static String strLine;
	/**
	 * Guards initLevel so the loader thread object is created only once per level load; onPass and
	 * resets clear it.
	 */
	private static boolean newThread;
	/**
	 * Offer screen shown when the next level has not been unlocked: OK opens the SMS form that
	 * buys it, and CANCEL sets the state back to play.
	 */
	public void onNextGate(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0, SCREENW, SCREENH);
        if (level==0){
        	gate=IMG_二;	
        }
        else if (level==1)
		{
        	gate=IMG_三;
		}
		else if (level==2)
		{
			gate=IMG_四;
		}
		Scene.drawImage(g, IMG_买关背景2, 63, 34, 20);
		Scene.drawImage(g, IMG_买关背景1, 63, 68, 20);
		Scene.drawImage(g, IMG_第几关, 69, 34, 20);
		Scene.drawImage(g, gate, 69, 57, 20);
		g.setColor(0xffffff);
		g.drawString("你已经击败了城里的恶魔,", 0, 135, 20);
		g.drawString("还有更强大的boss等着你去.", 0, 155, 20);
		Scene.drawImage(g, IMG_继续旅程, 5, 179, 20);
		Scene.drawImage(g, IMG_2元, 151, 179, 20);
        if (isKey(OK)) {
        	nextForm = new Form("发送窗口");
        	nextBy = new Command("发送", Command.OK, 2);
        	nextBack = new Command("取消", Command.CANCEL, 1);
        	nextOk = new Command("确定", Command.OK, 2);
	    	nextForm.addCommand(nextBy);
			nextForm.addCommand(nextBack);
			nextForm.setCommandListener(this);
			Display.getDisplay(HMIDlet.instance).setCurrent(nextForm);
			nextForm.append("是否发送");
		}else if(isKey(CANCEL)){
			state = ST_PLAY;
			Display.getDisplay(HMIDlet.instance).setCurrent(instance);
		}
	}
	/**
	 * Advances every active NPC by one frame. Darts are tested first, inactive NPCs wake when they
	 * enter the view, and NPCs that are not hurt or down turn toward the player. Soldiers and
	 * bosses then pick an action from their timer, resolve the player's current attack, and step
	 * through their state machine: 0 stand, 1 walk, 2 attack, 3 sidestep, 4 charge, 5 hurt, 6
	 * knocked down, and -2 for a boss's special attack.
	 */
	private static void updateNPC() {
		winRightX = Scene.windowX + SCREENW;
		for (int i = 0; i <= activeNPC.length - 1; i++) {
			if (activeNPC[i] != null) {
				tmpNpc = activeNPC[i];
				for (int k = 0; k < dartBullet.size(); k++) {
					tmpBullet = (Bullet) dartBullet.elementAt(k);
					// A dart is fired 18 px above the player's feet, so it hits when within 7 px
					// horizontally and within 6 px of the NPC's y - 18; NPCs already knocked down
					// (state 6) are skipped.
					if (Math.abs(tmpBullet.bX - tmpNpc.npcX) <= 7 &&
							Math.abs(tmpBullet.bY- tmpNpc.npcY+18) <= 6 && tmpNpc.state != 6) {
						// Types below 9 are soldiers and above 9 are bosses; a boss hit also
						// updates the health shown in the boss bar.
						if (tmpNpc.npcType < 9) {
							tmpNpc.imageID = monstFall[tmpNpc.npcType];
							tmpNpc.blood -= tmpBullet.hitPower;
						}
						if (tmpNpc.npcType > 9) {
							tmpNpc.imageID = BOSSFallDown[tmpNpc.npcType - 10];
							tmpNpc.blood -= tmpBullet.hitPower;
							curBossBlood = tmpNpc.blood;
						}
						tmpNpc.actCyc = 0;
						tmpNpc.state = 6;
						dartBullet.removeElementAt(k);
						tmpBullet = null;
					}
				}
				// An NPC stays idle until its x is left of the view's right edge; a boss waking up
				// turns on the boss health bar.
				if (!tmpNpc.activity) {
					if (tmpNpc.npcX < winRightX)
						tmpNpc.activity = true;
					else 
						continue;
					if (tmpNpc.npcType>9) {
						showBBlood=true;
					}
				}
				compDistX = Math.abs(playerX - tmpNpc.npcX);
				compDistY = Math.abs(playerY - tmpNpc.npcY);
				// Only NPCs that are not hurt or knocked down re-aim: flip 0 with a positive step
				// when the player is to the right, and the vertical step's sign follows the
				// player's y while its size stays the same.
				if (tmpNpc.state < 5) {    //小兵朝角色方向走
					if (playerX > tmpNpc.npcX) {
						tmpNpc.flip = 0;
						tmpNpc.addX = Math.abs(tmpNpc.addX);
					} else {
						tmpNpc.flip = 2;
						tmpNpc.addX = -Math.abs(tmpNpc.addX);
					}
					if (playerY > tmpNpc.npcY) 	
						tmpNpc.addY = Math.abs(tmpNpc.addY);
					else 
						tmpNpc.addY = -Math.abs(tmpNpc.addY);
				}
				npctype = tmpNpc.npcType;
				if(npctype<10&&npctype>-1){
				if (tmpNpc.state < 5) {
					// The timer cycles 0..93 and randAct is timer % 23, so each soldier's choices
					// follow its own phase, set from its spawn position.
					if (tmpNpc.timer++ == 93)
						tmpNpc.timer = 0;
					randAct = tmpNpc.timer % 23;
					if (tmpNpc.state != 2) {
						// Attacks when the player is within reach on both axes, randAct is 0
						// (timer 0, 23, 46, 69 or 92) and the player is not immune.
						if (compDistX <= hitAreaX && compDistY <= hitAreaY	&& randAct == 0 && isCanBeAtted()) {
							tmpNpc.state = 2;
							tmpNpc.imageID = monstAttack[npctype];
							tmpNpc.actCyc = 0;
						} else if (tmpNpc.state != 4) {
							// Charges when the player is out of reach on both axes and randAct is
							// 3 or 13.
							if (compDistX > hitAreaX && compDistY > hitAreaY&& randAct%10 == 3) {
								tmpNpc.state = 4;
								tmpNpc.imageID = monstGo[npctype];
								tmpNpc.actCyc = 0;
							} else if (compDistX < hitAreaX && tmpNpc.timer < 20&& compDistY < hitAreaY && randAct > 37) {
								tmpNpc.state = 3;
								tmpNpc.imageID = monstGo[npctype];
								tmpNpc.actCyc = 0;
							}
						}
						// Resolves the player's melee attack; darts (hitType 3) are handled by the
						// bullet test instead. Equal flips mean the player faces away from this
						// soldier, so only the special move (4) lands then, and it always knocks
						// down.
						if (compDistX <= hitAreaX && compDistY <= hitAreaY&& hitType>0&&hitType!=3) {          
							if (hitType == 4|| flip == tmpNpc.flip) {
								if (hitType == 4) {
									tmpNpc.blood -= hitPower;
									magic += 2;
									if (magic > 100)
										magic = 100;
									tmpNpc.state = 6;
									tmpNpc.imageID = monstFall[npctype];
									tmpNpc.actCyc = 0;
								}
							} else {
								// Facing the soldier, a combo finisher or a hit on a soldier with
								// no health left knocks it down for 2 magic, while a normal hit
								// puts it in the hurt state for 1 magic and records geneHited for
								// combo tracking.
								if (hitType == 2 || tmpNpc.blood < 1) {
									tmpNpc.blood -= hitPower;
									magic += 2;
									if (magic > 100)
										magic = 100;
									tmpNpc.state = 6;
									tmpNpc.imageID = monstFall[npctype];
									tmpNpc.actCyc = 0;
								} else if (hitType == 1) {
									tmpNpc.blood -= hitPower;
									magic++;
									if (magic > 100)
										magic = 100;
									geneHited = true;
									tmpNpc.state = 5;
									tmpNpc.imageID = monstBeAtted[npctype];
									tmpNpc.actCyc = 0;
								}
							}
						}
					}
				}
				// Soldier state machine; each case counts frames in actCyc and returns to standing
				// (state 0) when its time runs out.
				switch (tmpNpc.state) {
				case 0:
					// Stands for seven frames (the post-incremented count must exceed 5) and then
					// walks.
					if (tmpNpc.actCyc++ > 5) {
						tmpNpc.state = 1;
						tmpNpc.imageID = monstGo[npctype];
						tmpNpc.actCyc = 0;
					}
					break;
				case 1:
					// Walks toward the player on each axis separately, stopping on an axis once
					// within reach there or when the target tile is not walkable.
					if (compDistX > hitAreaX&& isLevelCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.addX)) {
						tmpNpc.npcX += tmpNpc.addX;
					}
					if (compDistY > hitAreaY&& isPlumbCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.addY)){
						tmpNpc.npcY += tmpNpc.addY;
					}
					if (tmpNpc.actCyc++ > 15) {
						tmpNpc.state = 0;
						tmpNpc.imageID = monstStand[npctype];
						tmpNpc.actCyc = 0;
					}
					break;
				case 2:
					// Damage is dealt only on the attack's first frame and only when the player is
					// not in post-respawn immunity; the player is put into the hurt state with a
					// countdown of 2 and turned to face the attacker.
					if (flickerTime <= 0&&tmpNpc.actCyc==0) {
						playerBlood -= tmpNpc.geneHitPower;	
						hitType=0;
						keyDeal=false;
						playState=STATE_BEATTACKED;
						actCyc =2;
						changeAttedFlip(tmpNpc.flip);
					}
					if (tmpNpc.actCyc++ > 2) {
						tmpNpc.state = 0;
						tmpNpc.imageID = monstStand[npctype];
						tmpNpc.actCyc = 0;
					}
					break;
				case 3:
					if (tmpNpc.actCyc++ == 0) {
						if (randAct == 38) {
							tmpNpc.acrossX = tmpNpc.addX;
							tmpNpc.acrossY = -tmpNpc.addY;
						} else if (randAct == 39) {
							tmpNpc.acrossX = -tmpNpc.addX;
							tmpNpc.acrossY = tmpNpc.addY;
						} else if (randAct == 40) {
							tmpNpc.acrossX = -tmpNpc.addX;
							tmpNpc.acrossY = -tmpNpc.addY;
						} else {
							tmpNpc.acrossX = tmpNpc.addX;
							tmpNpc.acrossY = tmpNpc.addY;
						}
					}
					// Sidesteps diagonally for up to 8 frames, each axis moving only onto walkable
					// tiles.
					if (tmpNpc.actCyc < 8) {
						if(isLevelCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.acrossX)){
							tmpNpc.npcX+=tmpNpc.acrossX;}
						if(isPlumbCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.acrossY)){
							tmpNpc.npcY+=tmpNpc.acrossY;}
					} else {
						tmpNpc.state = 0;
						tmpNpc.imageID = monstStand[npctype];
						tmpNpc.actCyc = 0;
					}
					break;
				case 4:
					if (tmpNpc.actCyc++ == 0) {
						// The charge speed is one and a half times the step, so a step of -2 gives
						// -2 + (-1) = -3.
						tmpNpc.acrossX = tmpNpc.addX + tmpNpc.addX / 2;
					}
					// Charges until frame 19 or a blocked tile, then backs off by one step per
					// frame until frame 26, drifting vertically until frame 22, and attacks if the
					// player comes close enough.
					if (tmpNpc.actCyc < 19&&isLevelCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.acrossX)) {
						tmpNpc.npcX += tmpNpc.acrossX;
					} else if (tmpNpc.actCyc < 26) {
						if(isLevelCanGo(tmpNpc.npcX,tmpNpc.npcY,-tmpNpc.addX)){
							tmpNpc.npcX -= tmpNpc.addX;}
						if(tmpNpc.actCyc<22&&isPlumbCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.addY)){
							tmpNpc.npcY+=tmpNpc.addY;}
						if (compDistX < tmpNpc.geneHitAreaX&& compDistY < hitAreaY&&isCanBeAtted()) {
							tmpNpc.state = 2;
							tmpNpc.imageID = monstAttack[npctype];
							tmpNpc.actCyc = 0;
						}
					} else {
						tmpNpc.state = 0;
						tmpNpc.imageID = monstStand[npctype];
						tmpNpc.actCyc = 0;
					}
					break;
				case 5:
					// Spawns a hit effect 30 px above the soldier on the first hurt frame; the
					// soldier recovers after three frames.
					if (tmpNpc.actCyc++ == 0) {	
						tmpNpc.aureole=new Aureole(tmpNpc.npcX,tmpNpc.npcY-30);
					} 
					if (tmpNpc.actCyc > 2) {
						tmpNpc.state = 0;
						tmpNpc.imageID = monstStand[npctype];
						tmpNpc.actCyc = 0;
					}
					break;
				case 6:
					// Knockdown: effect on frame 0, pushed back three steps on frame 2 (the step
					// points at the player, so subtracting moves away), then held on frame 2 of
					// the animation and flickering when dead.
					if (tmpNpc.actCyc++ == 0) {
						tmpNpc.aureole=new Aureole(tmpNpc.npcX,tmpNpc.npcY-40);
					} else if (tmpNpc.actCyc == 2) {
						tmpNpc.npcX -= 3 * tmpNpc.addX;
					} else if (tmpNpc.actCyc > 3) {
						tmpNpc.frameNo = 2;
						if (tmpNpc.blood < 1) {
							if (tmpNpc.actCyc % 2 == 0) {
								tmpNpc.flicker = false;
							} else {
								tmpNpc.flicker = true;
							}
						}
						// After 20 frames a dead soldier is removed, granting 3 magic and 7
						// points, and the last one in the segment opens the next segment; the
						// break leaves only the switch.
						if (tmpNpc.actCyc > 20) {
							if (tmpNpc.blood < 1) {
								magic+=3;playerScore+=7;
								if (magic > 100) {
									magic = 100;
								}
								activeNPC[i] = null;
								if (--actNpcNum < 1) {
									turnNextFlag();
								}
								break;
							}
							// A soldier that survived gets up and attacks at once if the player is
							// within its own reach and not immune.
							if (compDistX <= tmpNpc.geneHitAreaX&& compDistY <= hitAreaY&&isCanBeAtted()) {
								tmpNpc.state = 2;
								tmpNpc.imageID = monstAttack[npctype];
							} else {
								tmpNpc.state = 0;
								tmpNpc.imageID = monstStand[npctype];
							}
							tmpNpc.actCyc = 0;
						}
					}
					break;
				}
			}else if(npctype>9){	
				// Boss decisions happen only in states below 4; its timer wraps at 113, and
				// randAct is timer % 33.
				if (tmpNpc.state < 4) {
					if (tmpNpc.timer++ == 113)
						tmpNpc.timer = 0;
					randAct = tmpNpc.timer % 33;
					if (tmpNpc.state != 2) {
						// The normal attack fires when timer % 50 is 13 and the player is in
						// reach; the special (state -2) fires when timer % 50 is 0 and the player
						// is inside the boss's special reach.
						if (compDistX<=tmpNpc.geneHitAreaX&&isCanBeAtted()&& compDistY <= hitAreaY&& tmpNpc.timer%50==13){
							tmpNpc.state=2;
							tmpNpc.imageID=BOSSGeneAtt;
							tmpNpc.actCyc=0;
						}else if(compDistX<=tmpNpc.espeHitAreaX&&isCanBeAtted()&&compDistY<=tmpNpc.espeHitAreaY&&tmpNpc.timer%50==0){
							tmpNpc.state=-2;
							tmpNpc.imageID=BOSSEspeAtt;
							tmpNpc.actCyc=0;
						}else if(tmpNpc.state!=4){
							// Charges when the vertical gap is between the hit reach and 30 px and
							// randAct is 5; sidesteps when nearly level with the player and
							// randAct is above 26.
							if (compDistY > hitAreaY&&compDistY<30&&randAct==5){
								tmpNpc.state = 4;
								tmpNpc.imageID = BOSSGo;
								tmpNpc.actCyc = 0;
						   }else if(compDistY<12&&randAct >26){
							   tmpNpc.state = 3;
							   tmpNpc.imageID =BOSSGo;
							   tmpNpc.actCyc = 0;
						 }
					 }
					}
					// Any player attack in reach, darts included, gives 2 magic before its effect
					// is resolved.
					if (hitType>0&&compDistX <= hitAreaX && compDistY <= hitAreaY) { 
						magic+=2;
						if(magic>100){magic=100;}
						if (hitType == 4|| flip == tmpNpc.flip) {
							if (hitType == 4) {
								tmpNpc.blood -= hitPower;
								curBossBlood = tmpNpc.blood;
								tmpNpc.state = 6;
								tmpNpc.imageID = BOSSFall;
								tmpNpc.actCyc = 0;
							}
						} else {
							// With the player facing the boss, a normal hit on a living boss hurts
							// it; combo finishers, darts (which set hitPower to 20) and hits on a
							// boss with no health knock it down.
							if (hitType <= 1&& tmpNpc.blood >= 1) {			
								if (hitType == 1) {
									tmpNpc.blood -= hitPower;
									curBossBlood = tmpNpc.blood;
									geneHited = true;
									tmpNpc.state = 5;
									tmpNpc.imageID = BOSSBeAtted;
									tmpNpc.actCyc = 0;
								}
							} else {
								if (hitType == 3){
									hitPower =20;
								}
								tmpNpc.blood -= hitPower;
								curBossBlood = tmpNpc.blood;
								tmpNpc.state = 6;
								tmpNpc.imageID = BOSSFall;
								tmpNpc.actCyc = 0;									
							}
						}
					}
				}
				switch (tmpNpc.state) {
				// Boss special attacks, chosen by boss type; each can knock the player down with a
				// 30-frame fall and turn them toward the boss.
				case -2: // 特殊攻击
					switch (tmpNpc.npcType) {
						case 10:
							// Type 10's reach grows over the first frames: 10, 22, 48 px, then its
							// full special reach.
							if(tmpNpc.actCyc==0)espeInstantX=10;
							else if(tmpNpc.actCyc==1)espeInstantX=22;
							else if(tmpNpc.actCyc==2)espeInstantX=48;
							else espeInstantX=tmpNpc.espeHitAreaX;
							if(isCanBeAtted())
								if(flickerTime <= 0 && compDistX <=espeInstantX  && compDistY<=tmpNpc.espeHitAreaY){
									playerBlood -= tmpNpc.espeHitPower;	
									hitType=0;
									keyDeal=false;
									imageID=ACT_主角倒地;
									playState=STATE_FALLDOWN;
									actCyc =30;
									changeAttedFlip(tmpNpc.flip);
								}
							// Holds animation frame 4 on frames 8 and 12, and ends the attack
							// after frame 17.
							if(tmpNpc.actCyc>7&&tmpNpc.actCyc<16&&tmpNpc.actCyc%4==0){
								tmpNpc.frameNo=4;
							}else if(tmpNpc.actCyc>17){		
						     	espeInstantX=0;
								tmpNpc.state=0;
								tmpNpc.imageID=BOSSStand;
								tmpNpc.actCyc=0;
							}
						   	tmpNpc.actCyc++;
						    break;
						case 11:
							if(isCanBeAtted())
								if(flickerTime <= 0 && compDistX<=tmpNpc.espeHitAreaX &&compDistY<=tmpNpc.espeHitAreaY){
									playerBlood -= tmpNpc.espeHitPower;	
									hitType=0;
									keyDeal=false;
									imageID=ACT_主角倒地;
									playState=STATE_FALLDOWN;
								    actCyc =30;
									changeAttedFlip(tmpNpc.flip);
								}
							 // Type 11 hits across its whole special reach and holds frame 2 on
							 // frames 6, 9 and 12, ending after frame 15.
							 if(tmpNpc.actCyc>5&&tmpNpc.actCyc<13){
								if(tmpNpc.actCyc%3==0){
									tmpNpc.frameNo=2;
								}
							}else if(tmpNpc.actCyc>15){
							 	tmpNpc.state=0;
							 	tmpNpc.imageID=BOSSStand;
							 	tmpNpc.actCyc=0;
							 }
							 tmpNpc.actCyc++;
						     break;
						case 13:
							 // Type 13 waits two frames, then dashes three steps per frame while
							 // more than 60 px away; once close it shocks the player and jumps its
							 // counter to 18 so the attack ends soon after.
							 if(tmpNpc.actCyc++>1){
								 if(compDistX>60){
									 tmpNpc.npcX+=3*tmpNpc.addX;
									 tmpNpc.frameNo=1;
								 }else if(isCanBeAtted()){
									if(flickerTime <= 0&& compDistX <=60 && compDistY<=tmpNpc.espeHitAreaY){
									 playerBlood -= tmpNpc.espeHitPower;	
									 hitType=0;
									 keyDeal=false;
									 imageID=ACT_主角被电;
									 playState=STATE_FALLDOWN;
									 actCyc=30;
									 tmpNpc.actCyc=18;
									 changeAttedFlip(tmpNpc.flip);
									}
								}
								if(tmpNpc.actCyc>20){
									tmpNpc.state=0;
									tmpNpc.imageID=BOSSStand;
									tmpNpc.actCyc=0;
								 }
							 }
						    break;
					}
					break;
				case 0:
					if (tmpNpc.actCyc++ > 5) {
						tmpNpc.state = 1;
						tmpNpc.imageID = BOSSGo;
						tmpNpc.actCyc = 0;
					}
					break;
				case 1:
					// Keeps the boss at its preferred distance: it closes in when beyond special
					// reach, moves one step left or right (chosen by the timer's parity) when
					// between the two reaches, and backs away when closer than its special reach;
					// it also approaches vertically and stands again after seven frames.
					if (compDistX > tmpNpc.geneHitAreaX) {
						if(compDistX>tmpNpc.espeHitAreaX){
							tmpNpc.npcX += tmpNpc.addX;
						}else if(compDistX<tmpNpc.espeHitAreaX){
							 if (tmpNpc.actCyc == 0) {						
								if (tmpNpc.timer % 2 == 0)
									tmpNpc.acrossX = tmpNpc.addX;
								else 
									tmpNpc.acrossX = -tmpNpc.addX;
							}
							if(isLevelCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.acrossX)){
							   tmpNpc.npcX+=tmpNpc.acrossX;}
						}
					}else if(compDistX<tmpNpc.espeHitAreaX){
						if(isLevelCanGo(tmpNpc.npcX,tmpNpc.npcY,-tmpNpc.addX)){
							 tmpNpc.npcX -= tmpNpc.addX;}
					}
					
					if (compDistY > hitAreaY&&isPlumbCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.addY)){
						tmpNpc.npcY += tmpNpc.addY;
					}
					if (tmpNpc.actCyc++ > 5) {
						tmpNpc.state = 0;
						tmpNpc.imageID = BOSSStand;
						tmpNpc.actCyc = 0;
					}
					break;
				case 2:
					// As with soldiers, damage is tested only on the first frame; the swing lasts
					// nine frames.
					if (tmpNpc.actCyc++ == 0) {
						if(compDistX<=tmpNpc.geneHitAreaX&&compDistY<=hitAreaY){
							 if (flickerTime <= 0) {
								playerBlood -= tmpNpc.geneHitPower;	
								hitType=0;
								keyDeal=false;
								imageID=ACT_主角被攻击;
								playState=STATE_BEATTACKED;
								actCyc =2;
								changeAttedFlip(tmpNpc.flip);
							}
						}
					} else if(tmpNpc.actCyc>8) {
						tmpNpc.state = 0;
						tmpNpc.imageID = BOSSStand;
						tmpNpc.actCyc = 0;
					}
					break;
				case 3:
					// Picks a sidestep direction on the first frame and moves for three frames.
					if (tmpNpc.actCyc++ == 0) {
						if (randAct == 27) {
							tmpNpc.acrossX = -tmpNpc.addX;
							tmpNpc.acrossY = tmpNpc.addY;
						} else if (randAct == 28) {
							tmpNpc.acrossX = -tmpNpc.addX;
							tmpNpc.acrossY = tmpNpc.addY;
						} else if (randAct == 29) {
							tmpNpc.acrossX = -tmpNpc.addX;
							tmpNpc.acrossY = -tmpNpc.addY;
						} else {
							tmpNpc.acrossX = tmpNpc.addX;
							tmpNpc.acrossY = tmpNpc.addY;
						}
					} else if (tmpNpc.actCyc < 5) {
						if(isLevelCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.acrossX)){
							tmpNpc.npcX+=tmpNpc.acrossX;}
						if(isPlumbCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.acrossY)){
							tmpNpc.npcY+=tmpNpc.acrossY;}
					} else {
						tmpNpc.state = 0;
						tmpNpc.imageID = BOSSStand;
						tmpNpc.actCyc = 0;
					}
					break;
				case 4:
					if (tmpNpc.actCyc++ == 0) {
						// Same charge as the soldier's: one and a half times the step, then a
						// back-off with a possible attack.
						tmpNpc.acrossX = tmpNpc.addX + tmpNpc.addX / 2;
					}
					if (tmpNpc.actCyc < 19&&isLevelCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.acrossX)) {
						tmpNpc.npcX += tmpNpc.acrossX;
					} else if (tmpNpc.actCyc < 26) {
						if(isLevelCanGo(tmpNpc.npcX,tmpNpc.npcY,-tmpNpc.addX)){
							tmpNpc.npcX -= tmpNpc.addX;}
						if(tmpNpc.actCyc<22&&isPlumbCanGo(tmpNpc.npcX,tmpNpc.npcY,tmpNpc.addY)){
							tmpNpc.npcY+=tmpNpc.addY;}
						if (compDistX < tmpNpc.geneHitAreaX&& compDistY < hitAreaY&&isCanBeAtted()) {
							tmpNpc.state = 2;
							tmpNpc.imageID = BOSSGeneAtt;
							tmpNpc.actCyc = 0;
						}
					} else {
						tmpNpc.state = 0;
						tmpNpc.imageID = BOSSStand;
						tmpNpc.actCyc = 0;
					}
					break;
				case 5:
					// Hurt reaction: hit effect 40 px above, back to standing after three frames.
					if (tmpNpc.actCyc++ == 0) {		
						tmpNpc.aureole=new Aureole(tmpNpc.npcX,tmpNpc.npcY-40);
					} else if (tmpNpc.actCyc > 2) {
						tmpNpc.state = 0;
						tmpNpc.imageID = BOSSStand;
						tmpNpc.actCyc = 0;
					}
					break;
				case 6:
					// Knockdown: pushed back two steps on frame 2, then held on frame 2 and
					// flickering when dead, with 35 points awarded on frame 5.
					if (tmpNpc.actCyc++ == 0) {
						tmpNpc.aureole=new Aureole(tmpNpc.npcX,tmpNpc.npcY-40);
					} else if (tmpNpc.actCyc == 2) {
						tmpNpc.npcX -= 2 * tmpNpc.addX;
					} else if (tmpNpc.actCyc > 2) {
						tmpNpc.frameNo = 2;
						if (tmpNpc.blood < 1) {
							if (tmpNpc.actCyc == 5) {
								playerScore += 35;
							}
							if (tmpNpc.actCyc % 2 == 0) {
								tmpNpc.flicker = false;
							} else {
								tmpNpc.flicker = true;
							}
						}
					}else if (tmpNpc.actCyc== 7){
						playerScore += 35;
					}
					if (tmpNpc.actCyc > 20) {
						// A dead boss ends the level: the player is reset to standing with input
						// blocked, the magic message hidden, and the level-end screen takes over.
						if (tmpNpc.blood < 1) {
							noMgcTime = 100;
							actCyc = 0;
							imageID = ACT_主角站;
							keyDeal = false;
							flicker = false;
							state = ST_BOSSDEAD;
							break;
						}
						 // A surviving boss gets up and strikes at once if the player is within 40
						 // px and level with it.
						 if (compDistX < 40 && compDistY<=hitAreaY&&isCanBeAtted()) {
							tmpNpc.state = 2;
							tmpNpc.imageID = BOSSGeneAtt;
						} else {
							tmpNpc.state = 0;
							tmpNpc.imageID = BOSSStand;
						}
						tmpNpc.actCyc = 0;
					}
					break;
				}
			  }
			}	
		}		
	}
	/**
	 * Draws NPCs in depth order. The first pass swaps slots so larger y values move to lower
	 * indices, and the second draws from the last slot to the first, putting NPCs lower on screen
	 * in front. The player is drawn just before the first NPC standing below them.
	 */
	private static void drawNPC(Graphics g) {
		for (int i = activeNPC.length - 1; i > 0; i--) {
			if (activeNPC[i] != null) {
				for (int j = i - 1; j >= 0; j--) {
					if (activeNPC[j] != null
							&& activeNPC[j].npcY < activeNPC[i].npcY) {
						tmpNpc = activeNPC[j];
						activeNPC[j] = activeNPC[i];
						activeNPC[i] = tmpNpc;
					}
				}
			}
		}
		for (int i = activeNPC.length - 1; i >= 0; i--) {
			if (activeNPC[i] != null && activeNPC[i].activity) {
				tmpNpc = activeNPC[i];
				if(!playerDrawn&& playerY < tmpNpc.npcY){
					drawPlayer(g); 
					playerDrawn=true;
				}
				if (!tmpNpc.flicker) {
					// A changed animation restarts at frame 0; paintAct returns the next frame
					// number, and the hit effect is dropped once its frame wraps back to 0.
					if (tmpNpc.preImage != tmpNpc.imageID) {
						tmpNpc.frameNo = 0;
					}
					tmpNpc.frameNo = Scene.paintAct(g, tmpNpc.imageID,tmpNpc.flip, tmpNpc.frameNo, tmpNpc.npcX, tmpNpc.npcY);
					tmpNpc.preImage = tmpNpc.imageID;
					if(tmpNpc.aureole!=null){
						tmpNpc.aureole.frameNo=Scene.paintAct(g,tmpNpc.aureole.imageID,0,
						tmpNpc.aureole.frameNo, tmpNpc.aureole.aureoleX,tmpNpc.aureole.aureoleY);
						if(tmpNpc.aureole.frameNo==0){
							tmpNpc.aureole=null;
						}
					}
				}
			}
		} 
		// Draws the player last if every NPC was behind them, otherwise resets the flag for the
		// next frame.
		if(!playerDrawn){drawPlayer(g);}else{playerDrawn =false;}
	}
	/**
	 * Level-end screen. After 21 frames it waits for a key (or frame 200): if the saved unlock
	 * count covers the next level, the level and its boss health are advanced and the level is
	 * reloaded through ST_PASS; otherwise the purchase offer opens. After the last level any key
	 * resets the whole game and shows the menu.
	 */
	private static void turnNextGate(Graphics g) {
		if (level!=3) {
			paintMessage(g, "恭喜过关，继续努力 ", 15, 47);
		}else{
			paintMessage(g, "您过通关了!", 15, 47);
		}
		if (actCyc++ > 20) {		
			if(level!=3) {
				paintMessage(g, "按任意键继进入下一关", 15,67);
				if (pressedKey != 0 || actCyc == 200) {
					System.out.println("sLevel ="+sLevel);
					if((sLevel>=1&&level==0)||(sLevel>=2&&level==1)||(sLevel>=3&&level==2)){
						if(level==0){level=1;bsFullBlood=320;curBossBlood=320;}
						else if(level==1){level=2;bsFullBlood=400;curBossBlood=400;}
						else if(level==2){level=3;bsFullBlood=500;curBossBlood=500;}
						actCyc=0;
						state =ST_PASS;
					}else {
						state = ST_ASKNEXTGATE;
					}
				
				}
			} else {  
				paintMessage(g, "按任意键返回主菜单", 0, 72);
				if (pressedKey != 0) {
					level = 0;
					coinNum=0;
					allNPCs = null;
					activeNPC=null;
					eatable=null;
					isInGame = false;
					gameFirst = true;
					loaded = false;
					newThread = false;
					keyDeal = true;
					bsFullBlood=250;
					curBossBlood=250;
					playerScore=0;
					menuNo=0;
					actCyc=0;
					initMenu();
				}
		    }  
		}
		clearKey();
	}  
	/**
	 * Reads at most 32 bytes of /read.txt in a single read into strLine, using the platform's
	 * default encoding.
	 */
	public static void readTXT(){
		InputStream ins=null;
		ins = "".getClass().getResourceAsStream("/read.txt");
		byte [] preByte=new byte[32];
		try {
			int len = ins.read(preByte);
			strLine=new String(preByte,0,len);			
	 	} catch (IOException e) {
	 	}finally{
	      try {
				if(ins!=null)ins.close();
		    } catch (IOException e) {
		    }
         }
  }
	/**
	 * Runs every frame while gameFirst is set: it starts the loader once, polls it, and returns
	 * until loaded is true. It then resets the player to the level start, chooses the boss
	 * animations for the level, and builds the segments. Only level 0 allocates activeNPC; later
	 * levels reuse the six slots already there.
	 */
	private static void initLevel(Graphics g, int lev) {
		if (!newThread) {
			newThread = true;
			loadThread = new nThread();
		}
		loadThread.load();
		if (!loaded)
			return;
		keyDeal = true;
		gameFirst = false;
		flicker = false;
		showBBlood =false;
		playerX = 16;
		playerY = 120;
		Scene.windowX = 0;
		magic = 100;
		playerBlood = 180;
		imageID = ACT_主角站;
		flip = 0;
		if (level == 0) {
			activeNPC = new NPC[6];
			BOSSStand = ACT_BOSS1站;
			BOSSGo =  ACT_BOSS1走;
			BOSSFall =  ACT_BOSS1倒地;
			BOSSGeneAtt =  ACT_BOSS1普通攻击;
			BOSSEspeAtt = ACT_BOSS1特殊攻击;
			BOSSBeAtted =  ACT_BOSS1被攻击;
		} else if (level == 1) {
			BOSSStand = ACT_BOSS2站;
			BOSSGo =  ACT_BOSS2走;
			BOSSFall =  ACT_BOSS2倒地;
			BOSSGeneAtt =  ACT_BOSS2普通攻击;
			BOSSEspeAtt = ACT_BOSS2特殊攻击;
			BOSSBeAtted =  ACT_BOSS2被攻击;
		} else if (level == 2) {
			BOSSStand = ACT_BOSS3站;
			BOSSGo =  ACT_BOSS3走;
			BOSSFall =  ACT_BOSS3倒地;
			BOSSGeneAtt =  ACT_BOSS3普通攻击;
			BOSSEspeAtt = ACT_BOSS3特殊攻击;
			BOSSBeAtted =  ACT_BOSS3被打;
		} else if (level == 3) {
			BOSSStand = ACT_BOSS4站;
			BOSSGo =  ACT_BOSS4走;
			BOSSFall =  ACT_BOSS4倒;
			BOSSGeneAtt =  ACT_BOSS4攻击;
			BOSSEspeAtt = ACT_BOSS4攻击2;
			BOSSBeAtted =  ACT_BOSS4被攻击;
		}
		playInit();
		updateStatus();
	}
	/**
	 * Requests a reload for the new level: the next play frame sees gameFirst and runs initLevel
	 * again.
	 */
	private static void onPass(Graphics g) {
		gameFirst =true;
		loaded = false;
		newThread = false;
		state = ST_PLAY;
	}
	/**
	 * One game frame, in fixed order: input, the loading screen if needed, menu key, background,
	 * pickups, player, then NPCs (which read the player's new position), status, darts, camera
	 * scroll and foreground. clearKey at the end consumes this frame's presses.
	 */
	private final static void onPlay(Graphics g) { 
		g.setColor(0);
		g.fillRect(0, 0,SCREENW, SCREENH);
		playKey();
		if (gameFirst ) {
			initLevel(g, level);
			drawProcess(g);
			return;
		}
		if ((currentKey & MENU) != 0) {
			initMenu();
			return;
		}
		Scene.paintBG(g);
		if (eatable != null) {
			updateEatable();
			drawEatable(g);
		}
		if (activeNPC != null) {
			updatePlayer();
			// updatePlayer's game-over branch can set activeNPC to null, so it is tested again.
			if (activeNPC != null) {//此为主角死亡时优化处理
				updateNPC();
				drawNPC(g);	
			}
		} else {
			drawPlayer(g);
		}
		updateStatus();
		drawStatus(g);
		updateBullet();
		drawBullet(g);
		// After a segment is cleared the view lags behind the new segment start: it scrolls 3 px
		// per frame while the player is right of its middle, and an arrow blinks every fifth frame
		// while more scrolling remains.
		if (Scene.windowX < currMinX) {
			if (playerX > Scene.windowX + 88) {
				Scene.windowX += 3;
			}
			if (currMinX > Scene.windowX + 88&& loop%5==0) {
				g.drawImage(Scene.allImage[IMG_arrowhead], 126, 80, 20);
			}
		}
		Scene.paintFR(g);
		if (noMgcTime < 20) {
			// The message slides down 7 px per frame for three frames (y = 56, 63, 70, 77) and
			// then stays until the counter reaches 20.
			paintMessage(g, "魔法不足", 70, 56 + (noMgcTime > 3 ? 3 : noMgcTime)*7);
			noMgcTime++;
		}
		 
		// Shown while the lives are below zero; its height moves with the death countdown in
		// actCyc.
		if (coinNum < 0) {
			g.setColor(0xffff00);
			g.drawString("游戏结束", 56, 86-actCyc, 20);
		}
		clearKey();
	}
	/**
	 * Eats a visible pickup when the player is within 24 px horizontally and 12 px vertically and
	 * is not down, dead or respawning: bread adds 90 health, chicken 175 (both capped at 180),
	 * salad 50 magic (capped at 100).
	 */
	private static void updateEatable() {
		winRightX = Scene.windowX + SCREENW;
		for (int i = eatable.length - 1; i >= 0; i--) {
			if (eatable[i] != null && eatable[i].aureoleX <= winRightX) {
				compDistX = Math.abs(playerX - eatable[i].aureoleX);
				compDistY = Math.abs(playerY - eatable[i].aureoleY);
				if (compDistX < 24 && compDistY < 12&&
					(playState != STATE_FALLDOWN&&playState!=STATE_OVER&&playState!=STATE_RESET)) {
					if (eatable[i].imageID == IMG_bread) {
						playerBlood += 90;
						if (playerBlood > 180)
							playerBlood = 180;
						eatable[i] = null;
					} else if(eatable[i].imageID == IMG_chick) {
						playerBlood+=175;
						if (playerBlood > 180)
							playerBlood = 180;
						eatable[i] = null;
					}else if(eatable[i].imageID == IMG_sala){
						magic += 50;
						if (magic > 100){
							magic = 100;
						}
						eatable[i] = null;
					}
				}
			}
		}
	}
	/**
	 * Pickups are stored in map coordinates, so the view offset is subtracted; they are centred 24
	 * px below their stored y.
	 */
	private static void drawEatable(Graphics g) {
		for (int i = eatable.length - 1; i >= 0; i--) {
			if (eatable[i] != null) {
				g.drawImage(Scene.allImage[eatable[i].imageID],
						eatable[i].aureoleX - Scene.windowX,
						eatable[i].aureoleY + 24,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
	/**
	 * Life icons are drawn right to left (i = 1 at x = 159, i = 2 at 143). The bars scale
	 * linearly, so 90 health gives 52 px of the 104 px bar and 70 magic gives 35 of 51.
	 */
	private static void drawStatus(Graphics g) {
		for (int i = coinNum; i > 0; i--) {
			g.drawImage(imgLife, 175 - 16 * i, 54, 20);
		}
		g.drawImage(imgState, 0, 156, 20);
		g.drawImage(imgBoard, 0, 17, 20);
		if (showBBlood)	{
			drawBossBlood(g);
		}
		g.setColor(0xff0000);
		g.fillRect(45, 166, ((104 * playerBlood) / 180), 4);  //设玩家血量
		g.setColor(0x00ff);
		g.fillRect(45, 178, ((51 * magic) / 100), 4);
		g.drawImage(Scene.allImage[img_Count1], 128, 177, 20);
		g.drawImage(Scene.allImage[img_Count2], 135, 177, 20);
		g.drawImage(Scene.allImage[img_Count3], 142, 177, 20);
		g.drawImage(Scene.allImage[img_Count4], 149, 177, 20);
	}
	/**
	 * Loading bar: percent = actCyc * 100 / 65 px, capped at 95, so the 13th frame draws 20 px;
	 * actCyc advances once per loading frame.
	 */
	private static void drawProcess(Graphics g)	{
		g.setColor(0);
		g.fillRect(0, 0, SCREENW, SCREENH);
		g.setColor(0x8b8970);
		g.fillRect(40, 85, 87, 6);
		int percent = (actCyc++ * 100) / 65;  
		g.setColor(0x1234cc);
		g.fillRect(40, 86, (percent > 95 ? 95 : percent), 3);
		g.setColor(0xffff00);
		g.setFont(fntMedium);
		g.drawString("游戏加载中...", 47, 94, 20);
	}
	/**
	 * Boss bar width is 82 * current / full, so 160 of 320 draws 41 px.
	 */
	private static void drawBossBlood(Graphics g){
		g.setColor(0xffffff);
		g.fillRect(48, 31, 82, 6);
		g.setColor(0xff6600);
		g.fillRect(48, 31, ((82 * curBossBlood) / bsFullBlood),6);
	}
	/**
	 * Converts this frame's presses into a player action, handling only the first match in the
	 * order left, right, up, down, fire, special. Attacks clear keyDeal so no further input is
	 * taken until updatePlayer finishes the animation.
	 */
	private static void playKey(){
		if (keyDeal) {
			if (isKey(LEFT)) {
				flip = 2;
				playState = STATE_STEPPED;
				if (isRun) {
					imageID = ACT_主角跑;
					addX = -4;
				}else{
					imageID = ACT_主角走;
					addX = -2;
				}
			} else if (isKey(RIGHT)) {
				flip = 0;
				playState = STATE_STEPPED;
				if (isRun) {
					imageID = ACT_主角跑;
					addX = 4;
				} else {
					imageID = ACT_主角走;
					addX = 2;
				}
			} else if (isKey(UP)) {
				playState = STATE_STEPPED;
				if (isRun) {
					imageID = ACT_主角跑;
					addY = -4;
				} else {
					imageID = ACT_主角走;
					addY = -2;
				}
			} else if (isKey(DOWN)) {
				playState = STATE_STEPPED;
				if (isRun) {
					imageID = ACT_主角跑;
					addY = 4;
				} else {
					imageID = ACT_主角走;
					addY = 2;
				}
			}else if (isKey(FIRE)) {  // 5
				playState=STATE_ATTACK;
				keyDeal=false;
				// With the dart armed, the throw lasts two frames and adds one dart moving the way
				// the player faces.
				if(isLashFire){
					actCyc=2;
					hitType=3;
					imageID=ACT_主角投暗器;
					readyFire();
					playSound(BZSound);	
				}else{
					imageID=ACT_主角普通攻击;
					hitAreaX=30;
					if(isPowerest){
						hitPower =400;
					}else{
						hitPower =9;
					}
					// The combo finisher starts at frame 8 of the attack animation; setting
					// preImage first stops drawPlayer from resetting that frame to 0.
					if(threeFire){			
						preImage= imageID;
						actCyc=3;frameNo=8;
						hitType=2;threeFire=false;geneHited=false;
					}else{
						frameNo=0;actCyc=3;hitType=1;
					}
				}	
			 }else if(isKey(WANG_FIRE)){
			  // The special costs 70 magic, checked here but deducted in updatePlayer when the
			  // attack countdown reaches 5.
			  if (magic >= 70) {
				playState=STATE_ATTACK;
				actCyc=7;//必杀技
				hitType=4;
				imageID=ACT_主角大绝招;
				keyDeal=false;
				hitAreaX=45;
				hitPower=70;
				if(isSound)playSound(TSSound);
			  }else{
				// Restarts the "not enough magic" message only if it is not already showing.
				if(noMgcTime >= 20)
						noMgcTime=0;
					}
				} 
			}
			clearKey();
		}
	/**
	 * Advances the player by one frame according to playState, then handles the post-respawn
	 * flicker. Most timed states count actCyc down and hand control back by setting keyDeal.
	 */
	private static void updatePlayer() {
		switch (playState){ 
		case STATE_STAND:
			imageID = ACT_主角站;
			hitType = 0;
			break;
		case STATE_STEPPED:
			// Moves only while the direction key is still held, because keyReleased stores the
			// released key in lastReleasedKey.
			if (lastReleasedKey != currentKey&& (currentKey == LEFT || currentKey == RIGHT)) {
				if(isLevelCanGo(playerX,playerY,addX)){
					playerX += addX;
					// Once the view has reached the segment, the player is clamped to the segment
					// and the camera keeps them centred (windowX = playerX - 88) while they are
					// more than 88 px from both ends.
					if (Scene.windowX >= currMinX) {
						if (playerX > currMaxX) {
							playerX = currMaxX;
						} else if (playerX < currMinX) {
							playerX = currMinX;
						} else if (playerX > currMinX + 88&& playerX < currMaxX - 88){
							Scene.windowX = (playerX - 88);
						}
					} else {
						// While the view still lags behind the segment, the player cannot leave
						// its left edge, and walking right past its middle pushes the view along
						// by the same step.
						if (playerX < Scene.windowX) {
							playerX = Scene.windowX;
						} else if (addX > 0) {
							if (playerX >= Scene.windowX + 88){
								Scene.windowX += addX;
							}
						}
					}
				}
			}else if(lastReleasedKey != currentKey&&(currentKey == UP || currentKey == DOWN)){	
				if(isPlumbCanGo(playerX,playerY,addY)){
				   playerY+=addY;}
			}else{
				playState = STATE_STAND;
			}
			break;
		case STATE_FALLDOWN:
        // Fall sequence counting 30 down to 0: at 30 it either switches to game over or spawns a
        // hit effect, frames 1..27 hold animation frame 3, and at 0 the player stands with input
        // restored.
        if(actCyc==30){	
        	clearKey();
        	isLashFire=false;
        	if(playerBlood<1){
				playState=STATE_OVER;break;				
			}
        	aureole=new Aureole(playerX,playerY-45);
        	}
         else if (actCyc > 0 &&actCyc < 28) {
			frameNo=3;
        	}else if(actCyc==0){
					imageID = ACT_主角站;
					frameNo=0;
					keyDeal = true;
				    playState = STATE_STAND;
				}
        	 actCyc--;
			break; 
		case STATE_ATTACK:	
			// Counts down the attack; the special starts at 7 and so passes 5, where its magic is
			// deducted once, while normal hits (3) and darts (2) never reach 5.
			if (actCyc-- < 1) {
				keyDeal = true;
				isLashFire=false;
				hitType = 0;
				playState = STATE_STAND;
			}
			if (actCyc == 5) {
				if (isReduceMagic) {
					magic -= 70;
				}
			}
			break;
		case STATE_BEATTACKED:
			// Hurt sequence: the countdown starts at 2 with a hit effect and returns control after
			// going below 0; zero health switches to game over instead.
			if (playerBlood < 1) {
				imageID = ACT_主角倒地;
				clearKey();
				playState = STATE_OVER;
				actCyc = 30;
				break;
			}else{
				imageID=ACT_主角被攻击;
				if (actCyc == 2) {
					isLashFire=false;
					aureole=new Aureole(playerX,playerY-45);
				} else if (actCyc < 0) {
					keyDeal = true;
					playState = STATE_STAND;
				}
				actCyc--;
			 }
			break;
		case STATE_RESET:
			// Respawns at the middle of the current view with full health and magic, and 30
			// flicker frames during which isCanBeAtted and flickerTime block damage.
			clearKey();
			flickerTime = 30;
			keyDeal = true;
			playerX = Scene.windowX + 88;
			playerY = 128;
			playerBlood = 180;
			magic = 100;
			countDown = 20;
			playState = STATE_STAND;
			break;
		case STATE_OVER:			
			// Death sequence counting 30 down to 0: a life is spent at 30 (unless the cheat is
			// on), and with none left the shopping screen opens. At 0 the player respawns if a
			// life remains, otherwise the whole game is reset to the menu.
			if (actCyc == 30) {
				aureole=new Aureole(playerX,playerY-45);
				flickerTime = 20;
				frameNo=0;
				if (isReduceCoin) {
					coinNum--;
					if (coinNum < 0) {
						state = ST_SHOPPING;
					}
				}
			}
			else if (actCyc > 0 && actCyc < 28) {
				frameNo=3;
			} else if (actCyc == 0) {
				if (coinNum >=0) {
					playState = STATE_RESET;
					frameNo=3;
					
				} else {
					level        = 0;
					bsFullBlood  = 250;
					curBossBlood = 250;
					playerScore  = 0;
					allNPCs      = null;
					activeNPC    =null;
					eatable=null;
					isInGame     = false;
					flagNo 		 = 0;
					gameFirst    = true;
					loaded       = false;
					newThread    = false;
					keyDeal      = true;
					playState    = STATE_STAND;
					state        = ST_MENU;
					coinNum      = 0;
				}
			}
			actCyc--;
			break;
		}
		// Even flicker counts hide the player and odd ones show them, giving a blink each frame.
		if (flickerTime > 0) {
			if (flickerTime % 2 == 0) {
				flicker = true;
			} else {
				flicker = false;
			}
			flickerTime--;
		}
	}
	/**
	 * Draws the player and any hit effect above them; as with NPCs, a changed animation restarts
	 * at frame 0.
	 */
	private static void drawPlayer(Graphics g) {
		if (!flicker) {
			if (preImage!=imageID) {//防止角色动作跳帧
				frameNo=0;
			}
			frameNo = Scene.paintAct(g, imageID, flip, frameNo, playerX,playerY);
			if(aureole!=null){
				aureole.frameNo=Scene.paintAct(g,aureole.imageID,0,aureole.frameNo,aureole.aureoleX,aureole.aureoleY);
				if(aureole.frameNo==0){
					aureole=null;
				}
			}
			preImage = imageID;
		}
	}
	/**
	 * The first two labels are filled by initMenu from the game and sound state.
	 */
	private final static String[] MENU_NAME = { "", "", "游戏帮助", "关于游戏", "退出游戏" };
	private final static String[] uniqueMenu = { "返回菜单", "免蓝状态", "无限生命", "秒杀模式", "正常模式" };

	/**
	 * Refreshes the changing labels and shows the menu; it is also used as the way back to the
	 * menu from other screens.
	 */
	static final void initMenu() {
		MENU_NAME[0] = isInGame ? "继续游戏" : "开始游戏";
		MENU_NAME[1] = isSound ? "关闭音效" : "打开音效";
		state = ST_MENU;
	}
	private final void onMenu(Graphics g) {
		// Opens the hidden settings screen after the keys *, #, 1, 0, up, right pressed in that
		// order on the menu; the history is cleared so the sequence must be entered again.
		if((pppppKey&STAR)!=0&&(ppppKey&WELL)!=0&&(pppKey&ONE)!=0&&(ppKey&ZERO)!=0
				&&(previousKey&UP)!=0&&(currentKey &RIGHT)!=0){
		    state = ST_UNIQUE;
            pppppKey = ppppKey = pppKey = ppKey = 0;
		}
		int x, y;
		// With a game loaded, the frozen play screen is drawn behind a framed menu; otherwise the
		// logo fills the screen.
		if (loaded) {
			refreshPlayScreen(g);
			x =88;y = 40;
			g.setColor(0xffffff);
			g.fillRect(43, y - 9, 90, 22 * MENU_NAME.length + 17);
			g.setColor(0x226666);
			g.fillRect(44, y - 8, 88, 22 * MENU_NAME.length + 15);
		} else {
			x = SCREENW / 2;
			y = 90;
			if (imgGameLogo == null)
				imgGameLogo = getImage("/logo.png");
			g.drawImage(imgGameLogo, 0, 0, 20);
		}
		if (isKey(UP)){
			menuNo--;
	 	}else if (isKey(DOWN)){
			menuNo++;
		}
		// Wraps the selection, so up from the first row selects the last.
		if (menuNo < 0)	{
			menuNo = MENU_NAME.length - 1;
		} else if (menuNo >= MENU_NAME.length) {
			menuNo = 0;
		}
		g.setColor(0x43cd80);
		g.fillRect(x - 34, y - 1 + (22 * menuNo), 67, 20);
		for (int i = 0; i < MENU_NAME.length; i++) {
			g.setColor(0xee2c2c);
			g.drawString(MENU_NAME[i], x, y - 1, 17);
			g.drawString(MENU_NAME[i], x - 1, y, 17);
			g.drawString(MENU_NAME[i], x, y + 1, 17);
			g.drawString(MENU_NAME[i], x - 1, y, 17);
			g.setColor(0xffff00);
			g.drawString(MENU_NAME[i], x, y, 17);
			y += 22;
		}
		if (isKey(OK)) {
			switch (menuNo) {
			case 0:
				imgGameLogo = null;
				initPlay();
				break;
			case 1:
				setSound();
				break;
			case 2:
				state = ST_HELP;
				break;
			case 3:
				state = ST_ABOUT;
				break;
			case 4:
				state = ST_ASKEXIT;
				break;
			}
		}
		clearKey();
	}
	/**
	 * Hidden settings: each choice sets one of the flags read during play (no magic cost, no life
	 * loss, 400 damage) or restores all three, then returns to the menu.
	 */
	private final void onUnique(Graphics g) {
		g.setColor(0x8787da);
		g.fillRect(0, 0, SCREENW, SCREENH);
		if (isKey(UP)){
			uNo--;
	 	}else if (isKey(DOWN)){
			uNo++;
		}
		if (uNo < 0)	{
			uNo =  uniqueMenu.length - 1;
		} else if (uNo >=  uniqueMenu.length) {
			uNo = 0;
		}
		 int x =85;
		 int y =60;
		g.setColor(0x43cd80);
		g.fillRect(51, 58  +(22 * uNo), 66, 20);
		for (int i = 0; i < uniqueMenu.length; i++) {
			g.setColor(0xffffcc);
			g.drawString(uniqueMenu[i], x, y - 1, 17);
			g.drawString(uniqueMenu[i], x - 1, y, 17);
			g.drawString(uniqueMenu[i], x, y + 1, 17);
			g.drawString(uniqueMenu[i], x - 1, y, 17);
			g.setColor(0xf70ccd);
			g.drawString(uniqueMenu[i], x, y, 17);
			y += 22;
		}
		if (isKey(OK)) {
			switch (uNo) {
			case 0:
				state=ST_MENU;
				break;
			case 1:
				isReduceMagic=false;
				state=ST_MENU;
				break;
			case 2:
				isReduceCoin=false;
				state =ST_MENU;
				break;
			case 3:
				isPowerest=true;
				state =ST_MENU;
				break;
			case 4:
				isReduceMagic=true;
				isReduceCoin=true;
				isPowerest=false;
				state =ST_MENU;
				break;
			}
		}
		clearKey();
	}
	/**
	 * Returns null when the image cannot be created, so callers get no exception.
	 */
	final static Image getImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Throwable ex) {
		}
		return null;
	}
	private static Image imgGameLogo;
	/**
	 * Shows each logo entry for 18 frames, drawing it only on frames where loop % 18 is 1; after
	 * frame 36 it moves to the sound prompt and keeps the logo for the menu.
	 */
	private static final void onLogo(Graphics g) {
		String[] LOGO_NAME = { "/logo.png", "/logo.png" };
		int step = 18;
		int n = LOGO_NAME.length;
		if (loop > n * step) {
			state = ST_ASKSOUND;
			imgGameLogo = getImage("/logo.png");
		} else if (loop % step == 1) {
			int tn = loop / step;
			Image img = getImage(LOGO_NAME[tn]);
			g.setColor(0xffffff);
			g.fillRect(0, 0, SCREENW, SCREENH);
			g.drawImage(img, SCREENW / 2, SCREENH / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		clearKey();
	}
	private static final void onAskExit(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREENW, SCREENH);
		g.setColor(0xffffff);
		g.drawString("是否离开游戏?", SCREENW / 2, SCREENH / 2, Graphics.HCENTER
				| Graphics.BASELINE);
		g.drawChar('否', 0, SCREENH, Graphics.BOTTOM | Graphics.LEFT);
		g.drawChar('是', SCREENW, SCREENH, Graphics.BOTTOM | Graphics.RIGHT);
		if (isKey(OK)) {
			HMIDlet.quitApp();
		} else if (isKey(CANCEL)) {
			state = ST_MENU;
		}
		clearKey();
	}
	private static Player GGSound,BZSound,SWSound,TSSound;
	private static boolean canPlaySound = false;
	/**
	 * Creates and realizes a player from a bundled resource; on failure the trace is printed and
	 * the field keeps its previous value.
	 */
	public static void initBZSound() {
		try {
			BZSound = Manager.createPlayer("".getClass()
					.getResourceAsStream("/bianzi.wav"), "audio/x-wav");
			BZSound.realize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public static void initGGSound() {
		try {
			
			GGSound = Manager.createPlayer("".getClass()
					.getResourceAsStream("/guoguang.mid"), "audio/midi");
			GGSound.realize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public static void initTSSound() {
	  	try {
	    		TSSound = Manager.createPlayer("".getClass()
	    				.getResourceAsStream("/teshu.mid"), "audio/midi");
	    		TSSound.realize();
	    	} catch (Throwable e) {
	    		e.printStackTrace();
	    	}
	  }

	/**
	 * Closes the player and drops the reference so the next initGGSound creates a new one.
	 */
	public static void closeGG() {
	    	if (GGSound != null) {
	    		try {
	    			GGSound.close();
	    			GGSound = null;
	    		} catch (Throwable e) {
	    		}
	    	 }
	}
	public static void closeTS() {
	  	if (TSSound != null) {
	  		try {
	  			TSSound.close();
	  			TSSound = null;		   		
	  		} catch (Throwable e) {
	  		}
	  	 }
	}
	 public static void closeBZ() {
    	if (BZSound != null) {
    		try {
    			BZSound.close();
    			BZSound = null;
    		} catch (Throwable e) {
    		}
    	 }
     }
	 /**
	  * Scrollable text page. The TextBox1 is built on first use and kept until CANCEL, so the text
	  * passed on later frames is ignored.
	  */
	 private final static void showText(Graphics g,String s, String title) {
			if (textBox == null) {
				Font font = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				textBox = new TextBox1(font, s, 0, 20, SCREENW, SCREENH - 16);
			}
			if (isKey(UP)) {
				textBox.up();
			}
			if (isKey(DOWN)) {
				textBox.down();
			}
			g.setColor(0xffffff);
			g.fillRect(0, 0, SCREENW, 208);
			g.setColor(0);
			g.drawString(title, SCREENW / 2, 18, Graphics.BOTTOM
					| Graphics.HCENTER);
			textBox.draw(g, 0);
			if (isKey(CANCEL)) {
				state = ST_MENU;
				textBox = null;
			}
			clearKey();
		}
	private static TextBox1 textBox;
	/**
	 * OK turns sound on (isSound starts false), starts the music player, and opens the menu;
	 * CANCEL opens the menu with sound off.
	 */
	private final void onAskSound(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREENW, SCREENH);
		g.setColor(0xffffff);
		g.drawString("是否打开音效?", SCREENW / 2, SCREENH / 2, Graphics.HCENTER
				| Graphics.BASELINE);
		g.drawChar('否', 0, SCREENH, Graphics.BOTTOM | Graphics.LEFT);
		g.drawChar('是', SCREENW, SCREENH, Graphics.BOTTOM | Graphics.RIGHT);
		if (isKey(OK)) {
			setSound();
			playSound(GGSound);
			initMenu();
		} else if (isKey(CANCEL)) {		
			initMenu();
		}
		clearKey();
	}

	/**
	 * Stops whichever player is running before starting the given one, so only one sound plays at
	 * a time; nothing happens with sound off.
	 */
	public static void playSound(Player player) {
		if (isSound) {
			try {
				stopSound();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void stopSound() {
		if (BZSound != null) {
			try {
				if (BZSound.getState() == Player.STARTED) {
					BZSound.stop();
				}
			} catch (Throwable e) {
			}
		}
		if (SWSound != null) {
			try {
				if (SWSound.getState() == Player.STARTED) {
					SWSound.stop();
				}
			} catch (Throwable e) {
			}
		}
		if (TSSound != null) {
			try {
				if (TSSound.getState() == Player.STARTED) {
					TSSound.stop();
				}
			} catch (Throwable e) {
			}
		}
		if (GGSound != null) {
			try {
				if (GGSound.getState() == Player.STARTED) {
					GGSound.stop();
				}
			} catch (Throwable e) {
			}
		}	
    }
	/**
	 * True if the key was pressed at any time since the last clearKey, even if it has since been
	 * released.
	 */
	protected final static boolean isKey(final int key) {
		return (pressedKey & key) != 0;
	}
	private static int pressedKey;
	private static int releasedKey;
	private static int runCount;
	private static int fireCount;
	private static long runTime;
	private static long currentTime;
	private static long previousTime;
	private static long fireTime;
	/**
	 * Toggles sound and refreshes the menu label; initMenu also keeps the screen on the menu.
	 */
	private final void setSound() {
		isSound = !isSound;
		initMenu();
	}
	/**
	 * Maps device key codes to action bits: negative codes are the device's navigation and soft
	 * keys, and 35, 42 and 48..56 are the MIDP codes for #, * and the digits. The right soft key
	 * means MENU during play and OK elsewhere.
	 */
	private final static int getAction(final int code) {
		switch (code) {
		case -23://软中键
		case -20:
			return FIRE | OK;
		case -22://软右键
			return (state == ST_PLAY) ? MENU:OK;
		case -21://软左键
			return CANCEL;
		case -6:
			return DOWN;
		case -5:
			return RIGHT;
		case -2:
			return LEFT;
		case -1:
			return UP;
		case 35://硬件#按键
			return WELL;
		case 42:
			return STAR;//* 星号
		case 48:
			return ZERO;//0
		case 49:
			return ONE;	
		case 50://硬件按键2
			return UP;//上
		case 52:
			return LEFT;//左
		case 53:
			return FIRE | OK;
		case 54:
			return RIGHT;//右
		case 55://硬件7按键
			return WANG_FIRE;
		case 56://硬件按键8
			return DOWN;//下
		}
		return 0;
	}
	/**
	 * Translates a press into action bits and updates the run, dart and combo detection that
	 * depends on press timing, then records the key in the history and in pressedKey for the next
	 * frame.
	 */
	protected void keyPressed(final int code) {
		final int act = getAction(code);
		if (keyDeal) {
		   if((act&LEFT)!=0||(act&RIGHT)!=0||(act&UP)!=0||(act&DOWN)!=0){
			   // Run detection: the first direction press records its time, and a second press of
			   // the same direction within 600 ms sets isRun; any other key cancels running.
			   if(runCount==0){
				   runTime=System.currentTimeMillis();
				   runCount++;
			   }else if(runCount==1){
				   if(((act&currentKey)!=0)&&(System.currentTimeMillis()-runTime)<600){
					   isRun=true;
				    }else{
				    	runTime=System.currentTimeMillis();
				    	runCount=1;
				    }
			   }
		   }else{
			   isRun=false;
			   runCount=0;
		   }
		   // FIRE right after opposite directions (left then right, or right then left) within 600
		   // ms of the last direction press arms the dart.
		   if ((act & FIRE) != 0 ) {
			   if(((currentKey & RIGHT)!=0&&(previousKey & LEFT)!=0)||
					 ((currentKey & LEFT)!=0&&(previousKey & RIGHT)!=0)){
			   	    if (previousTime-currentTime < 600&& System.currentTimeMillis()-currentTime < 600) {
				   	    isLashFire=true;
			   	    }
		   	   }
			   else if (geneHited) {
				   if (fireCount == 0) fireTime = currentTime;
				   if (++fireCount == 2) {
				   if (System.currentTimeMillis() - fireTime < 3000) {
					   threeFire = true;
					   fireCount = 0;
					} else {
						fireTime = currentTime;
						fireCount = 1;
					}
				  }
			  }
			} else {
				threeFire = false;
				geneHited = false;
				fireCount = 0;
			}
	      }
		if(state==ST_MENU){
			pppppKey=ppppKey;
			ppppKey=pppKey;
			pppKey=ppKey;
			ppKey=previousKey;
		}
		previousKey = currentKey;
		previousTime = currentTime;
		currentKey = act;
		currentTime = System.currentTimeMillis();
		// A mask of many bits, so it never equals a single direction; updatePlayer therefore
		// treats the current direction as held until keyReleased overwrites this.
		lastReleasedKey = MENU | CANCEL | OK | UP | DOWN | LEFT | RIGHT | WANG_FIRE | START | STAR;
		pressedKey |= act;
	}
	/**
	 * Records releases; the stored key stops walking in updatePlayer.
	 */
	protected void keyReleased(final int code) {
		final int act = getAction(code);
		lastReleasedKey = act;
		releasedKey |= act;
	}
	/**
	 * Called at the end of each screen's frame so each press is handled once.
	 */
	protected final static void clearKey() {
		pressedKey = 0;
		releasedKey = 0;
	}
	/**
	 * Enters play; the next play frame loads the level if gameFirst is still set.
	 */
	private final static void initPlay() {
		flicker=false;
		state = ST_PLAY;
	}
	/**
	 * Paints black bands over the top and bottom 68 px of the screen; the position and size
	 * arguments are not used.
	 */
	static void paintTxtBg(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x000000);
		g.fillRect(0, 0, SCREENW, 68);
		g.fillRect(0, 136, SCREENW, 68);
	}
	/**
	 * Draws yellow text with its top-left corner at the given point.
	 */
	static void paintMessage(Graphics g, String msg, int x, int y) {
		g.setColor(0xffff00);
		g.setFont(fntMedium);
		g.drawString(msg, x, y, Graphics.LEFT | Graphics.TOP);	
    }
	/**
	 * Tests the walkability tile at the target x in layer 0: row = pY / tileHeight, column = (pX +
	 * aX) / tileWidth + 1. With 16 px tiles, pX = 30 and aX = 2 give column 2 + 1 = 3.
	 */
	static boolean isLevelCanGo(int pX, int pY, int aX) {
		if (Scene.attrMask[0][(pY / Scene.mapTileHeight) * Scene.mapWidth
				+ ((pX + aX) / Scene.mapTileWidth) + 1] == ATTR_GO) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Vertical counterpart: the row comes from the target y and the column from the current x,
	 * with the same +1 column offset.
	 */
	static boolean isPlumbCanGo(int pX, int pY, int aY) {
		if (Scene.attrMask[0][((pY + aY) / Scene.mapTileHeight)
				* Scene.mapWidth + (pX / Scene.mapTileWidth) + 1] == ATTR_GO) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * If the player faces the same way as the attacker, meaning their back is to it, they are
	 * turned around (0 and 2 swap).
	 */
	static void changeAttedFlip(int npcFlip) {
		if (flip == npcFlip) {
			flip = 2 - flip;		
		}
	}
    /**
     * The player cannot be hit while already hurt or falling, during the special move, during the
     * death sequence or while respawning; NPCs check this before starting attacks.
     */
    static boolean isCanBeAtted(){
    	if(playState==STATE_BEATTACKED||playState==STATE_FALLDOWN||
    			hitType==4||playState==STATE_OVER||playState==STATE_RESET){
    		return false;
    	}else{return true;}
    }
	/**
	 * Opens the next segment: its bounds are screenFlag[flagNo] and the next entry, and flagNo is
	 * left on the upper bound so the following segment starts where this one ended (markers 0,
	 * 176, 400 give [0, 176) then [176, 400)). Running past the ten entries is caught and treated
	 * as the level being finished.
	 */
	static void turnNextFlag() {
		try {
			currMinX = screenFlag[flagNo]; 
			currMaxX = screenFlag[++flagNo];
		} catch (ArrayIndexOutOfBoundsException oe) { 
			state = ST_BOSSDEAD;	
			return;
		}
		actNpcNum = 0;
		// Clears all slots and then spawns every listed NPC whose x lies in the segment, so
		// activeNPC must be large enough for the busiest segment.
		for (int i = activeNPC.length - 1; i >= 0; i--) {
			activeNPC[i] = null;
		}
		for (int i = 0; i < npcNum; i++) {
			int x = allNPCs[i][1];
			if (x >= currMinX && x < currMaxX) {
				int type = allNPCs[i][0];
				int y = allNPCs[i][2];
				switch (type) {
				case 0:
					// Soldiers get a position-derived value in 0..92 from (x + y * 777) % 93, so
					// soldiers in different spots do not act in step.
					activeNPC[actNpcNum++] = new NPC(0, x, y, 70, 9,(x + y * 777) % 93, ACT_1站);
					break;
				case 1:
					activeNPC[actNpcNum++] = new NPC(1, x, y, 90,11, (x + y * 777) % 93, ACT_2站);
					break;
				case 2:
					activeNPC[actNpcNum++] = new NPC(2, x, y, 100,13,(x + y * 777) % 93, ACT_3站);		
					break;
				case 3:
					activeNPC[actNpcNum++] = new NPC(3, x, y, 120,15,(x + y * 777) % 93, ACT_4站);		
					break;
				case 10:
					activeNPC[actNpcNum++] = new NPC(10,x,y,250,18, 20, 40,45,6,5,6,ACT_BOSS1站);		
					break;
				case 11:
					activeNPC[actNpcNum++] = new NPC(11,x,y,320,18, 30, 40,60,6,5,6,ACT_BOSS2站);		
					break;
				case 12:
					activeNPC[actNpcNum++] = new NPC(12,x,y,400,21, 30, 50,0,6,5,6,ACT_BOSS3站);		
					break;
				case 13:
					activeNPC[actNpcNum++] = new NPC(13,x,y,500,23, 40, 60,70,30,6,7,ACT_BOSS4站);		
					break;
				
				}
			}
		}
	}
	/**
	 * Moves each dart by twice its dx per frame (a dart fired by readyFire has dx ±4, so 8 px) and
	 * removes it once outside the view; i-- keeps the index on the element that moved into the
	 * removed slot.
	 */
	private static void updateBullet() {
		for (int i = 0; i < dartBullet.size(); i++) {
			tmpBullet = (Bullet) dartBullet.elementAt(i);
			tmpBullet.bX += tmpBullet.dx * 2;
			if (tmpBullet.bX < Scene.windowX
					|| tmpBullet.bX > Scene.windowX + SCREENW) {
				tmpBullet = null;
				dartBullet.removeElementAt(i--);
			}
		}
	}
	private static void drawBullet(Graphics g) {
		for (int i = 0; i < dartBullet.size(); i++) {
			tmpBullet = (Bullet) dartBullet.elementAt(i);
			Scene.paintAct(g, tmpBullet.imageID,0,tmpBullet.bX,tmpBullet.bY);		
		}
	}
	/**
	 * Fires a dart from 18 px above the player's feet in the facing direction, with dx = 2 * addX
	 * = ±4.
	 */
	private static void readyFire() {
		if (flip == 0) {
			addX = 2;
		} else {
			addX = -2;
		}
		dartBullet.addElement(new Bullet(playerX, playerY - 18, 2 * addX, 0));//主角飞镖高度
	}
	/**
	 * Draws the current game without advancing it; used as the menu background while a game is
	 * paused.
	 */
	private static void refreshPlayScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0,SCREENW, SCREENH);
		Scene.paintBG(g);
		if (eatable != null) {
			drawEatable(g);
		}
		if (activeNPC != null) {
			drawNPC(g);
		} else {
			drawPlayer(g);
		}
		drawStatus(g);
		Scene.paintFR(g);
	}	
	/**
	 * Splits the score into decimal digits and picks the matching image for each; 1234 gives one =
	 * 4, ten = (34 - 4) / 10 = 3, hundred = (234 - 4 - 30) / 100 = 2, thousand = (1234 - 200 - 30
	 * - 4) / 1000 = 1. Scores of 10000 or more show only their last four digits.
	 */
	private static void updateStatus(){
		int one = 0;
		int ten = 0;
		int hundred = 0;
		int thousand = 0;
		if (playerScore == 0) {
			img_Count4 = IMG_0;
			img_Count3 = IMG_0;
			img_Count2 = IMG_0;
			img_Count1 = IMG_0;
		}else { one = playerScore % 10; }
		ten = ((playerScore % 100) - one) / 10;
		hundred = ((playerScore % 1000) - one - ten * 10) / 100;
		thousand = ((playerScore % 10000) - hundred * 100 - ten * 10 - one) / 1000;
		switch (one) {
		case 0:
			img_Count4 = IMG_0;
			break;
		case 1:
			img_Count4 = IMG_1;
			break;
		case 2:
			img_Count4 = IMG_2;
			break;
		case 3:
			img_Count4 = IMG_3;
			break;
		case 4:
			img_Count4 = IMG_4;
			break;
		case 5:
			img_Count4 = IMG_5;
			break;
		case 6:
			img_Count4 = IMG_6;
			break;
		case 7:
			img_Count4 = IMG_7;
			break;
		case 8:
			img_Count4 = IMG_8;
			break;
		case 9:
			img_Count4 = IMG_9;
			break;
		}
		switch (ten) {
		case 0:
			img_Count3 = IMG_0;
			break;
		case 1:
			img_Count3 = IMG_1;
			break;
		case 2:
			img_Count3 = IMG_2;
			break;
		case 3:
			img_Count3 = IMG_3;
			break;
		case 4:
			img_Count3 = IMG_4;
			break;
		case 5:
			img_Count3 = IMG_5;
			break;
		case 6:
			img_Count3 = IMG_6;
			break;
		case 7:
			img_Count3 = IMG_7;
			break;
		case 8:
			img_Count3 = IMG_8;
			break;
		case 9:
			img_Count3 = IMG_9;
			break;
		}
		switch (hundred) {
		case 0:
			img_Count2 = IMG_0;
			break;
		case 1:
			img_Count2 = IMG_1;
			break;
		case 2:
			img_Count2 = IMG_2;
			break;
		case 3:
			img_Count2 = IMG_3;
			break;
		case 4:
			img_Count2 = IMG_4;
			break;
		case 5:
			img_Count2 = IMG_5;
			break;
		case 6:
			img_Count2 = IMG_6;
			break;
		case 7:
			img_Count2 = IMG_7;
			break;
		case 8:
			img_Count2 = IMG_8;
			break;
		case 9:
			img_Count2 = IMG_9;
			break;
		}
		switch (thousand) {
		case 0:
			img_Count1 = IMG_0;
			break;
		case 1:
			img_Count1 = IMG_1;
			break;
		case 2:
			img_Count1 = IMG_2;
			break;
		case 3:
			img_Count1 = IMG_3;
			break;
		case 4:
			img_Count1 = IMG_4;
			break;
		case 5:
			img_Count1 = IMG_5;
			break;
		case 6:
			img_Count1 = IMG_6;
			break;
		case 7:
			img_Count1 = IMG_7;
			break;
		case 8:
			img_Count1 = IMG_8;
			break;
		case 9:
			img_Count1 = IMG_9;
			break;
		}
	}
	/**
	 * Repaint loop of about 12 frames per second; all game logic runs in paint, so the frame rate
	 * sets the game speed.
	 */
	public void run() {
		setFullScreenMode(true);
		while (true) {
			try {
				Thread.sleep(80);
			} catch (final Throwable ex) {
				ex.printStackTrace();
			}
			repaint();
		}
	}
    /**
     * Reads the unlock count as an int from record 1 of the "level" record store; an empty store
     * gives 0, and a record shorter than two bytes leaves sLevel unchanged.
     */
    private static void loadSLevel(){
		try {
			RecordStore rc = RecordStore.openRecordStore("level", true);
			int n=rc.getNumRecords();
			if(n<1){
				sLevel=0; 
				return;
			}
			byte[] t = rc.getRecord(1);
			if (t == null || t.length < 2)  return;
			rc.closeRecordStore();
			DataInputStream di=new DataInputStream(new ByteArrayInputStream(t)); 
			sLevel = di.readInt();
		} catch (Exception e) {
			System.out.println("   loadSLevel err   !!!!");
			e.printStackTrace();
		}
		System.out.println("loadSave!");	
	}
	/**
	 * Number of levels unlocked by purchase; turnNextGate lets the player continue without paying
	 * while it is at least the next level's number.
	 */
	private static int sLevel=0;
	/**
	 * Confirmation command added to the revive form after a successful purchase.
	 */
	private static Command byok = null;
	public boolean sendSMS(String objectNumber,String sms){
		MessageConnection conn = null; 
		boolean isOK = true;
		try{
		 final String address="sms://"+objectNumber;
		 conn = (MessageConnection)Connector.open(address); 
		 if(conn.newMessage(MessageConnection.TEXT_MESSAGE)==null){
			 return sendSMS(objectNumber,sms);
		  }
		 TextMessage txtmessage = (TextMessage)(conn.newMessage(MessageConnection.TEXT_MESSAGE));
		 txtmessage.setAddress(address);
		 txtmessage.setPayloadText(""+sms);
		 conn.send(txtmessage);
		}catch(IOException e){
			return sendSMS(objectNumber,sms);
		} catch(Throwable t){
			isOK = false;
		}
		if (conn != null) {
			try {
				conn.close();
				return isOK;
			} catch (Exception ioe) {
				return false;
			}
		}
		return false;
	 }
    /**
     * Writes sLevel as an int to record 1 of the "level" store, adding the record on the first
     * save and overwriting it afterwards.
     */
    private static void saveLevel(){
    	ByteArrayOutputStream bs = new ByteArrayOutputStream();
    	DataOutputStream ds=new DataOutputStream(bs);
    	try {
    		ds.writeInt(sLevel); 
    		byte[] t1=bs.toByteArray();
    		RecordStore r=RecordStore.openRecordStore("level", true);
    		int  n1=r.getNumRecords();
    		 if(n1<1){ 
    			 r.addRecord(t1,0,t1.length);
    		 }else{	
    			r.setRecord(1,t1,0,t1.length);
     		}
    	       r.closeRecordStore();
    	} catch (Exception e2) {
    		System.out.println("level  err  !!");
    		e2.printStackTrace();
    	}
    	System.out.println("saveLevel!");
    }
	/**
	 * Handles both purchase forms. A successful revive purchase adds a life and returns to play; a
	 * successful level purchase advances the level and its boss health, saves the higher unlock
	 * count and reloads through ST_PASS. A failed send restores the original buttons so the player
	 * can retry, and declining the level purchase resets the whole game to the menu.
	 */
	public void commandAction(Command c, Displayable d) {
		    if (c==byCoin) {
		    	  smsForm.removeCommand(byCoin);
		    	  smsForm.removeCommand(byBack);
		    	  smsForm.deleteAll();
                  smsForm.append("正在发送中请稍候.......");
		    	  // The message is a fixed code followed by the text read from read.txt.
		    	  if(sendSMS("5550100", "PLACEHOLDER_REVIVE_CODE"+strLine)){
		    		  coinNum++;
		    		  smsForm.deleteAll();
                      smsForm.append("发送成功!!!");
		    		  smsForm.addCommand(byok);
		    		  smsForm.setCommandListener(this);
		    		  state=ST_PLAY;
		    		  Display.getDisplay(HMIDlet.instance).setCurrent(instance);
		    	  }else{ 
			    	  smsForm.deleteAll();
			    	  smsForm.addCommand(byCoin);
		    		  smsForm.addCommand(byBack);
		    		  smsForm.append("是否发送");
			    	  smsForm.setCommandListener(this);
		    	  }
		    }else if(c==byBack){
		    	  state=ST_PLAY;
	    		  Display.getDisplay(HMIDlet.instance).setCurrent(instance);	    		  
		    }else if (c==byok){
		      state  =ST_PLAY;
	    	  Display.getDisplay(HMIDlet.instance).setCurrent(instance);	    		  		    	
		    }else if(c==nextBy){
		    	nextForm.removeCommand(nextBy);
		    	nextForm.removeCommand(nextBack);
		    	nextForm.deleteAll();
		    	nextForm.append("正在发送中请稍候.......");
		    	if(sendSMS("5550100", "PLACEHOLDER_LEVEL_CODE"+strLine)){
		    		nextForm.deleteAll();
        	        nextForm.append("发送成功!!!");
		    		nextForm.addCommand(nextOk);
		    		nextForm.setCommandListener(this);	    	
		    		if(level==0){level=1;bsFullBlood=320;curBossBlood=320;
		    		}else if(level==1){level=2;bsFullBlood=400;curBossBlood=400;;
		    		}else if(level==2){level=3;bsFullBlood=500;curBossBlood=500;}
		    		actCyc=0;
		    		sLevel++;saveLevel();
		    		state =ST_PASS;
		    		Display.getDisplay(HMIDlet.instance).setCurrent(instance);
		    	}else{ 
		    		nextForm.deleteAll();
		    		nextForm.addCommand(nextBy);
		    		nextForm.addCommand(nextBack);
		    		nextForm.append("是否发送");
		    		nextForm.setCommandListener(this);
		    	}
		    }else if(c== nextBack){
		    	level = 0;
				bsFullBlood = 250;
				curBossBlood = 250;
			    playerScore  = 0;
			    activeNPC=null;
				eatable=null;
				allNPCs     = null;
				isInGame    = false;
				flagNo      = 0;
				gameFirst   = true;
				loaded      = false;
				newThread   = false;
				keyDeal     = true;
				playState   = STATE_STAND;
				state       = ST_MENU;
				initMenu();
				clearKey();
				Display.getDisplay(HMIDlet.instance).setCurrent(instance);
		    }
	  }
}
