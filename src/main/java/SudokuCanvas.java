/*
 * Runs a Sudoku game on a MIDP Canvas as one screen-state machine: the integer screen decides what
 * paint draws, how pointerPressed turns a tap into an action code, and what keyPressed does with
 * that code. The constructor starts a thread that loops in run. While loopPaused is true, run only
 * steps the splash, loading and menu screens. While it is false, run plays game frames: the
 * writing animation, the falling-digit challenge, the win and loss checks and the countdown, each
 * followed by repaint and a sleep of about frameDelay milliseconds. Images and sprites come from
 * ImageBank bundles picked by screen width, and most screen changes pair a load call for the next
 * screen with a release call that nulls the previous screen's fields. Puzzles come from
 * PuzzleGenerator as 81-character strings, and progress is kept in the record stores "time",
 * "data" and "score2".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import gfx.sprite.ImageBank;
import gfx.sprite.SpriteAnimator;

/**
 * Canvas that is also the Runnable of its own game thread. paint, the key and pointer handlers and
 * run all read and write the fields below with no locking, and each of them branches on screen
 * first.
 */
public final class SudokuCanvas extends Canvas implements Runnable {
    /**
     * Shared handle for whichever record store is open at the moment. It is reopened for each load
     * or save and set back to null when that operation ends.
     */
    private RecordStore recordStore;
    /**
     * One generator shared through randomInt, used for the challenge digit pool and for the lucky
     * coin bonus.
     */
    private static Random rng = new Random();
    /**
     * Small system font that paint sets before drawing anything; wrapText and the centring
     * arithmetic measure text with it as well.
     */
    public static final Font uiFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Line height of uiFont, used as the spacing unit for stacked text rows and for the soft-key
     * label band along the bottom edge.
     */
    public static final int fontHeight = uiFont.getHeight();
    /**
     * Width of one full-width character in uiFont. Twice this value is reserved on the right for
     * the two-character soft-key labels, and screenWidth minus twice this value is the wrap width
     * used for centred text blocks.
     */
    private static int cjkCharWidth = uiFont.charWidth('宽');
    /**
     * While false, run stays in its inner game loop. While true, run only does the per-screen step
     * and one repaint per frameDelay. It starts true so that the splash, logo and loading screens
     * run through the outer loop.
     */
    private boolean loopPaused = true;
    /**
     * Result overlays for the current puzzle. Whatever sets either flag also pauses the loop, and
     * the next key on the game screen starts a new puzzle.
     */
    private boolean lostVisible, wonVisible;
    /**
     * True from the frame a challenge digit lands on a conflict until run removes that digit 31
     * frames later. While true it hides the falling digit and blocks sideways moves.
     */
    private boolean clashShown;
    /**
     * Whether the shop's quantity popup is open. It switches the shop keys from choosing a row to
     * changing the quantity and buying.
     */
    private boolean confirmOpen;
    private boolean buyReady = true;   // false while the "not enough coins" popup is shown
    /**
     * smartCheck is on for the current puzzle only. lockedTipShown is the scene tip, buyDone
     * the purchase notice, and itemUsed the item-used notice.
     */
    private boolean smartCheck, lockedTipShown, buyDone, itemUsed;
    /**
     * Set by the two exit confirmations, screens 18 and 21. run checks it in its outer loop, opens
     * the platform page and destroys the midlet.
     */
    private boolean exitRequested;
    /**
     * Makes the loading work that run does for screen 14 happen only once.
     */
    private boolean resourcesLoaded;
    /**
     * Digit picker overlay, used only on the device models that take the picker path in
     * keyPressed. While it is open, Left and Right move digitOffset instead of the cursor.
     */
    private boolean selectingDigit;
    /**
     * Five bytes stored in slots 163 to 167 of the saved game. resetProgress sets them to zero and
     * loadRecords restores them.
     */
    private byte savedSpareU = 0, savedSpareV = 0, savedSpareW = 0, savedSpareX = 0, savedSpareY = 0;
    /**
     * Item counts for the star, zero and pound keys. The clue item locks correct cells, the
     * smart-check item enables candidate entry, and the reveal item locks one cell's answer. They
     * are bought in the shop and saved in slots 168 to 170.
     */
    private byte clueItems = 1, smartCheckItems = 1, revealItems = 1;
    /**
     * Set once in the constructor, where screenHeight may be raised to a minimum for some height
     * ranges. They are static because the static drawFrame needs them.
     */
    static int screenWidth, screenHeight;
    /**
     * Quantity in the shop popup. It is reset to 0 after a purchase and when the popup or the shop
     * is left.
     */
    private byte buyCount;
    private byte fallSpeed = 2;    // fall speed of the dropping digit
    /**
     * Holds 3, 4 or 5 once a difficulty is chosen, being difficultyCursor after 3 has been added
     * to it. generatePuzzle passes difficulty - 3, and the timed length is (difficulty - 2) * 600
     * seconds.
     */
    private byte difficulty = 3;
    /**
     * Chosen scene, 0 to 3. loadLevelAssets loads "/" + (bgIndex + 1) + ".png" as the game
     * background, and the value is saved in slot 171.
     */
    private byte bgIndex = 0;
    /**
     * 0 is classic, 1 timed and 2 challenge, as the checks in run show. It holds 3 to 5 only
     * during the mode screen's confirm animation, after which paint subtracts 3.
     */
    private byte mode = 0;
    /**
     * When nonzero, a solved puzzle pays 910 coins instead of 700 on some draws. Saved in slot
     * 173.
     */
    private byte luckyBonus = 0;
    /**
     * After a confirm it holds 3 to 5 until the game starts. The return from the pause menu to the
     * main menu sets it back to 0.
     */
    private byte difficultyCursor = 0;   // difficulty selection 0-2
    /**
     * screen selects the branch taken in paint, pointerPressed, keyPressed and run, and starts at
     * 23, the splash. lastScreen is where the help screen and screen 16 return to.
     */
    private byte screen = 23, lastScreen = 4;
    private String introText = "<4游戏介绍:>\n数独的玩法很简单，就是在<69x9>的小格子里面填上<2合适的数字>，使得每一行，每一列以及每个小九宫格(3x3部分的小格)都要包含从一到九的数字，<6不能重复>。方格事先会被填上一些数字作为提示，而给出数字的多少，决定了数独的难易程度。此外游戏还提供了简单的提示道具，例如：\n<2可以根据其他方格的内容推断出某个方格中能填入的数字；>\n<2显示某一单元格的正确答案；>\n<2或者把已经填好的数字中的正确答案显示出来。>\n\n<4操作说明:>\n在<2没有使用第二种道具（开启自动检测功能）>的情况下，<6确定键>可以用来删除已经填上的数字,<2使用道具>之后，每按一次<6确定键>都会自动列出一个可以填入当前单元格的数字供玩家选择。\n<6数字键>对应九个数字。\n<6“*”，“#”，“0”>三个按键对应三种道具。";
    private String tipText = "必须有在经典模式里获得的开启场景道具才可以开启新的场景。";
    /**
     * Shop help lines. The shop shows only the first three, one for each row of items.
     */
    private String[] helpTexts = {"检查所有已经添上的数字，把正确答案变成默认数字，不能再改变。", "开启智能检测功能(仅本局)。", "显示一个单元格的正确答案。", "永久延长计时模式百分之十的时间。", "将每一关所获得的金币提高百分之十。", "将每一关所获得的金币提高百分之二十，并且开启最后的场景。", "随机使某种道具的使用次数加一。", "可以开启一张场景。"};
    /**
     * Scrolling text view shared by the help screen and the locked-scene tip; setText is called on
     * every paint that shows it.
     */
    private ScrollingText textView = new ScrollingText();
    /**
     * run replaces this array with the tiles it cuts from the sheet. drawFrame reads indices 0 to
     * 8, so it needs screen 14's loading to have run first.
     */
    private static Image[] frameTiles = new Image[8];   // frame tiles cut from properties.png
    /**
     * Last generated puzzle: 81 characters, row by row, where each character minus 48 is the
     * cell's value.
     */
    private String puzzleString = null;
    /**
     * Answer grid. A cell holds its digit, or 10 plus the digit once the cell is locked: given by
     * the puzzle, revealed by an item, or confirmed by the clue item.
     */
    private byte[][] solution = new byte[9][9];
    /**
     * Player grid: 0 is empty, 1 to 9 is a typed digit, and any value above 9 is locked and equal
     * to the same cell in solution.
     */
    private byte[][] board = new byte[9][9];
    /**
     * Grid of challenge mode, built only from landed digits; 0 means an empty cell.
     */
    private byte[][] challengeBoard = new byte[9][9];
    /**
     * Challenge queue. Index 2 is the digit that is falling, index 1 is the preview drawn above
     * column 2, and index 0 is the next digit. When all three are zero, run refills them.
     */
    private byte[] fallingDigits = new byte[3];
    /**
     * menuCursor is the main-menu entry from 0 to 6, and subCursor is the pause-menu entry from 0
     * to 2.
     */
    private byte menuCursor = 0;
    private byte subCursor = 0;
    /**
     * Conflicts a challenge game can absorb. Each conflicting landing takes one, and a conflict
     * when none are left ends the game.
     */
    private byte livesLeft = 3;
    /**
     * Compared with bgIndex + 1 when a scene is confirmed, and used by paint to choose between the
     * open and the locked animation of each scene.
     */
    private byte unlockLevel = 4;   // number of scenes that may be chosen
    /**
     * Ranges from 0 to 3. It also selects which digit strips are loaded and which writing sprite
     * is created.
     */
    private byte writingStyle = 0;    // chosen writing style
    /**
     * Counts paint calls of the splash screen; at 30 the logo screen follows.
     */
    private int introTicks;
    /**
     * Board cell size in pixels, set in the constructor from the screen width.
     */
    private int cellWidth = 24, cellHeight = 24;
    /**
     * Pixel offsets of the cursor cell from the board's top-left corner. They are changed only in
     * steps of the cell size, so dividing by cellWidth or cellHeight gives the column or row
     * index.
     */
    private int cursorCol, cursorRow;
    /**
     * Starts at 5000, is set to 2000 by resetProgress, and is saved in the "time" store together
     * with timeLeft.
     */
    private int coins = 5000;
    /**
     * Running total of challenge points. Each game over adds 10 per filled cell and then appends
     * the total to "score2".
     */
    private int challengeScore = 0;
    /**
     * animTick counts run passes on the shop screen. scrollX is the x position of the shop's
     * scrolling help line.
     */
    private int animTick, scrollX;
    /**
     * Frames since a conflict was shown. While it is nonzero, the challenge step in run does
     * nothing.
     */
    private int clashTicks = 0;
    /**
     * Length of a timed game in seconds; the timer bar's fill is timeLeft divided by this value.
     */
    private int totalTime = 60;
    /**
     * Seconds left in a timed game; saved in the "time" store.
     */
    private int timeLeft = totalTime;
    /**
     * Target length of one frame in milliseconds. It is also the amount the countdown gains per
     * frame when a frame's work takes no time.
     */
    private int frameDelay = 50;
    /**
     * Frames a typed digit has waited for its writing animation. keyPressed ignores keys on the
     * game screen while this is nonzero.
     */
    private int pendingTicks;
    /**
     * Counts paint calls of the logo screen, and each range of values draws one phase of the
     * animation.
     */
    private int logoStep;
    /**
     * Frame counter that wraps to 0 after 100000; the logo screen uses it to cycle images.
     */
    private int globalTick;
    /**
     * y coordinate of the board's top edge on screen.
     */
    private int boardTop;
    /**
     * A digit key leaves its digit in pendingValue, with pendingNumber set, until run writes it
     * into board.
     */
    private boolean pendingNumber;
    /**
     * numbersPlaced counts digits written since the wing sprite last played its group 1; once it
     * reaches 3, the next digit plays that group first.
     */
    private byte pendingValue, numbersPlaced;
    /**
     * x offset of the picker highlight, a multiple of one glyph width between 0 and 9 glyphs.
     */
    private int digitOffset;
    private DeviceInfo deviceInfo;
    private Image introImage;
    private Image menuImage;
    private Image sceneImage;
    private Image timerBar;
    private Image beijingImage;
    private Image djImage;
    private Image fixedDigits;
    private Image userDigits;
    private Image counterDigits;
    private Image shopImage;
    private Image propertiesImage;
    private Image shopListImage;
    private Image moneyImage;
    private Image clashMarkImage;
    private Image lifeImage;
    private Image zi1Image;
    private Image qdImage;
    private Image zi2Image;
    private Image ztImage;
    private Image zt2Image;
    private Image bjImage;
    private Image gmcgImage;
    private Image time1Image;
    private Image time2Image;
    private Image mainMenuBg;
    private Image bgImage;
    private Image logo8Image;
    private Image[] logoImages;
    private Image forwardImage;
    private SpriteAnimator backButton;
    private SpriteAnimator gameMenu;
    private SpriteAnimator moshiSprite;
    private SpriteAnimator hardSprite;
    private SpriteAnimator handSprite;
    private SpriteAnimator gxggSprite;
    private SpriteAnimator cgsbSprite;
    private SpriteAnimator kjdhSprite;
    private SpriteAnimator bgSelectSprite;
    private SpriteAnimator yxcdSprite;
    private SpriteAnimator xzSprite;
    private SpriteAnimator jinduSprite;
    private SpriteAnimator jiantouSprite;
    private SpriteAnimator wingSprite;
    private SpriteAnimator writeNumSprite;
    private SpriteAnimator writeEngSprite;
    private SpriteAnimator writeRomSprite;
    private SpriteAnimator writeChinSprite;
    private ImageBank othersBank;
    private ImageBank bgBank;
    private ImageBank gameBank;
    private ImageBank actBank;
    private syMid parentMidlet;
    /**
     * slideX is the slide-in offset of the falling digit, fallY its top edge in screen coordinates,
     * and sideOffset its sideways moves in whole cells.
     */
    private int slideX;
    private int fallY;
    private int sideOffset;
    /**
     * Digits not yet drawn in the current cycle of nine. nextPoolDigit zeroes each digit it
     * returns and refills all nine once every entry is zero.
     */
    private byte[] digitPool = {1, 2, 3, 4, 5, 6, 7, 8, 9};
    /**
     * Position in the 1 to 9 candidate list from which candidateDigit resumes. Cursor moves reset
     * it to 0, so repeated Confirm presses step through one cell's candidates.
     */
    private int candidateIndex = 0;
    /**
     * Cell found by findConflict, or -1 when there is none. paint marks that cell while the
     * conflict blinks.
     */
    private int conflictRow;
    private int conflictCol;
    /**
     * Milliseconds gathered toward the next second of a timed game.
     */
    private int tickRemainder = 0;
    /**
     * Set in the constructor for some height ranges; keyToAction then remaps a few small key
     * codes.
     */
    private boolean smallScreen;

    /**
     * Works out screen metrics, board geometry and resource bundles from the display size, loads
     * the splash image and the logo frames, and starts the run thread last, so the loop only
     * starts after every field has been set.
     */
    SudokuCanvas(syMid midlet) {
        parentMidlet = midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        int screenEdge = 0;
        // A 176x144 display is laid out as if it were 176x208. The other height ranges get a
        // minimum height and set smallScreen. Example: a height of 180 becomes 205, while heights
        // of 208 and more keep their own value.
        if (screenWidth == 176 && screenHeight == 144) {
            screenEdge = 208;
        } else if (screenHeight > 160 && screenHeight < 208) {
            screenEdge = 205;
            smallScreen = true;
        } else if (screenHeight > 128 && screenHeight <= 150) {
            screenEdge = 149;
            smallScreen = true;
        } else if (screenHeight < 127) {
            screenEdge = 116;
            smallScreen = true;
        }
        // This only raises the height. A screen already at least as tall as screenEdge, or one
        // where screenEdge stayed 0, keeps its real height.
        if (screenHeight < screenEdge) {
            screenHeight = screenEdge;
        }
        // Cells are 16 pixels for widths 129 to 239, 12 pixels for a width of exactly 128, and
        // otherwise the default 24. A 240-wide screen therefore gets a board 216 pixels wide.
        if (screenWidth > 128 && screenWidth < 240) {
            cellWidth = 16;
            cellHeight = 16;
        } else if (screenWidth == 128) {
            cellWidth = 12;
            cellHeight = 12;
        }
        deviceInfo = new DeviceInfo(parentMidlet, "sudoku");
        // One device model gets 20-pixel cells and a board near the top. Elsewhere boardTop is a
        // fifth plus a twenty-fourth of the width: 240 gives 48 + 10 = 58, and 176 gives 35 + 7 =
        // 42.
        if (DeviceInfo.deviceModel.equals("E62")) {
            cellWidth = 20;
            cellHeight = 20;
            boardTop = screenWidth / 10 - 5;
        } else {
            boardTop = screenWidth / 5 + screenWidth / 24;
        }
        // Bundles come in three sizes: over 176 wide (with two model-specific variants), over 128,
        // and 128 or less. Every place that opens a bank repeats this same choice.
        if (actBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                else actBank = new ImageBank("/act.b");
            } else if(screenWidth > 128) {
                actBank = new ImageBank("/act_176.b");
            } else {
                actBank = new ImageBank("/act_128.b");
            }
        }
        deviceInfo = new DeviceInfo(midlet, "sudoku");
        if (othersBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))othersBank = new ImageBank("/others_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))othersBank = new ImageBank("/others_n97.b");
                else othersBank = new ImageBank("/others.b");
            } else if(screenWidth > 128) {
                othersBank = new ImageBank("/others_176.b");
            } else {
                othersBank = new ImageBank("/others_128.b");
            }
        }
        introImage = othersBank.getImage("/first.png");
        // A bank is dropped right after use so its memory can be collected. The later loaders
        // reopen a bank whenever they find the field null.
        othersBank = null;
        wrapText(DeviceInfo.appId, screenWidth - (cjkCharWidth << 1));
        scrollX = screenWidth;
        // The confirm and back sprite and the loading progress sprite exist only on screens wider
        // than 128. Narrower screens draw text labels instead and skip the progress animation.
        if (screenWidth > 128) {
            backButton = new SpriteAnimator();
            backButton.load("/sure_back.a", actBank);
            backButton.posX = screenWidth / 2;
            backButton.posY = screenHeight / 2;

            jinduSprite = new SpriteAnimator();
            jinduSprite.load("/jindu.a", actBank);
            jinduSprite.posX = screenWidth / 2;
            jinduSprite.posY = screenHeight / 2;

        }
        actBank = null;
        // Loads logo0 to logo10 except 8 and 9, which the logo screen never indexes. A failed load
        // only prints a stack trace and leaves that slot null.
        if (logoImages == null) {
            logoImages = new Image[11];
            for (int i = 0;i < logoImages.length;i++) {
                if (i == 8 || i == 9) continue;
                try {
                    logoImages[i] = Image.createImage("/logo" + i + ".png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The help view scrolls at speed 20 and starts from its first line.
        textView.setScrollSpeed(20);
        textView.reset();
        // Started last. run reads screen and loopPaused straight away, finds 23 and true, and so
        // begins in the outer loop that steps the splash.
        Thread thread = new Thread(this);
        thread.start();
    }

    ///
    /// Rendering entry point
    ///
    public final void paint(Graphics graphics) {
        // The anchor values below are MIDP Graphics constants: 20 is TOP|LEFT, 17 is TOP|HCENTER,
        // 3 is HCENTER|VCENTER, 33 is BOTTOM|HCENTER and 40 is BOTTOM|RIGHT. An anchor of 0 is
        // taken as TOP|LEFT.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(uiFont);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        switch(screen) {
            case 1:
            {
                graphics.drawImage(bgImage, 0, 0, 20);
                if (screenWidth > 128) {
                    graphics.setClip(screenWidth - qdImage.getWidth() / 2, screenHeight - qdImage.getHeight(), qdImage.getWidth() / 2, qdImage.getHeight());
                    graphics.drawImage(qdImage, screenWidth - qdImage.getWidth(), screenHeight - qdImage.getHeight(), 20);
                    graphics.setClip(screenWidth - zi1Image.getWidth() / 2 - 13, screenHeight - zi1Image.getHeight() - 5, zi1Image.getWidth() / 2, zi1Image.getHeight());
                    graphics.drawImage(zi1Image, screenWidth - zi1Image.getWidth() - 13, screenHeight - zi1Image.getHeight() - 5, 20);
                } else {
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - fontHeight, 20);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Framed box four fifths of the screen in each direction, with the arrow sprite
                // under it. The clip just inside the frame keeps the scrolling help text off the
                // border.
                drawFrame(graphics, screenWidth / 10 - 10, screenHeight / 20, (screenWidth / 5 << 2) + 20, (screenHeight / 5 << 2));
                jiantouSprite.paint(graphics, screenWidth / 2, (screenHeight / 5 << 2) + 17);
                graphics.setClip(screenWidth / 10, screenHeight / 20 + 8, (screenWidth / 5 << 2) + 4, (screenHeight / 5 << 2) - 16);
                // setText is called on every frame with the box width minus one wide character,
                // and the text starts one line below the box's top edge.
                textView.setText(introText, (screenWidth / 5 << 2) - cjkCharWidth);
                textView.paint(graphics, screenWidth / 10, screenHeight / 20 + 5 + fontHeight);
            }
            break;
            // About screen: DeviceInfo.appId wrapped to the width minus two wide characters, one
            // line every fontHeight + 2 pixels from a quarter of the height down. Any key returns
            // to the menu.
            case 3:
            {                
                graphics.drawImage(bgImage, 0, 0, 20);
                graphics.setColor(0, 0, 0);
                if (screenWidth > 128) {
                    graphics.setClip(screenWidth - qdImage.getWidth() / 2, screenHeight - qdImage.getHeight(), qdImage.getWidth() / 2, qdImage.getHeight());
                    graphics.drawImage(qdImage, screenWidth - qdImage.getWidth(), screenHeight - qdImage.getHeight(), 20);
                    graphics.setClip(screenWidth - zi1Image.getWidth() / 2 - 13, screenHeight - zi1Image.getHeight() - 5, zi1Image.getWidth() / 2, zi1Image.getHeight());
                    graphics.drawImage(zi1Image, screenWidth - zi1Image.getWidth() - 13, screenHeight - zi1Image.getHeight() - 5, 20);
                } else {
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - fontHeight, 20);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                String[] appIdLines = wrapText(DeviceInfo.appId, screenWidth - (cjkCharWidth << 1));
                for(int i = 0; i < appIdLines.length; i += 1) {
                    graphics.drawString(appIdLines[i], screenWidth / 2, (screenHeight / 4) + ((fontHeight + 2) * i), 17);
                }
                break;
            }
            case 4:
                // Main menu. kjdhSprite group 0 is the opening animation, and the menu strip
                // appears only after run has switched the sprite to group 1.
                graphics.drawImage(beijingImage, 0, 0, 20);
                kjdhSprite.paint(graphics, screenWidth / 2, screenHeight / 2);
                if (kjdhSprite.getFrameGroup() == 1) {
                    graphics.drawImage(mainMenuBg, screenWidth / 2, (screenHeight / 5) << 2, 3);
                    // menuImage is a vertical strip of eight equal entries. The clip is one entry
                    // tall, and the strip is moved up by menuCursor entries so the selected entry
                    // fills the clip. Example: a 320-pixel strip has 40-pixel entries, and
                    // menuCursor 4 moves it up 160.
                    graphics.setClip(0,((screenHeight / 5) << 2) - (menuImage.getHeight() / 8 / 2), screenWidth, menuImage.getHeight() / 8);
                    graphics.drawImage(menuImage,(screenWidth - menuImage.getWidth()) / 2, ((screenHeight / 5) << 2) - (menuImage.getHeight() / 8 / 2) - (menuCursor * menuImage.getHeight() / 8), 20);
                }
                break;
            case 5:
                // Pause menu. Wide screens show yxcdSprite with one frame group per entry.
                // 128-wide screens draw three text rows in a block four rows tall, centred
                // vertically.
                graphics.drawImage(bgImage,0,0,20);
                if(screenWidth > 128) {
                    if (yxcdSprite.getFrameGroup() != subCursor) {
                        yxcdSprite.setFrameGroup(subCursor);
                    }
                    yxcdSprite.paint(graphics, screenWidth / 2, screenHeight / 2);
                } else {
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("返回游戏",screenWidth / 2,(screenHeight - ((fontHeight + 3) << 2)) / 2,17);
                    graphics.drawString("游戏帮助",screenWidth / 2,(screenHeight - ((fontHeight + 3) << 2)) / 2 + (fontHeight + 3),17);
                    graphics.drawString("回主菜单",screenWidth / 2,(screenHeight - ((fontHeight + 3) << 2)) / 2 + ((fontHeight + 3) << 1),17);
                    // The arrow image holds a left half and a right half. The first clip shows the
                    // left half before the selected row, and the second shifts the image so that
                    // its right half lands after the row.
                    graphics.setClip((screenWidth - uiFont.stringWidth("返回游戏") - forwardImage.getWidth()) / 2, (screenHeight - ((fontHeight + 3) << 2)) / 2 + (fontHeight + 3) * subCursor, forwardImage.getWidth() / 2, forwardImage.getHeight());
                    graphics.drawImage(forwardImage,(screenWidth - uiFont.stringWidth("返回游戏") - forwardImage.getWidth()) / 2, (screenHeight - ((fontHeight + 3) << 2)) / 2 + (fontHeight + 3) * subCursor, 20);
                    graphics.setClip((screenWidth + uiFont.stringWidth("返回游戏")) / 2, (screenHeight - ((fontHeight + 3) << 2)) / 2 + (fontHeight + 3) * subCursor, forwardImage.getWidth() / 2, forwardImage.getHeight());
                    graphics.drawImage(forwardImage, ((screenWidth + uiFont.stringWidth("返回游戏")) / 2) - (forwardImage.getWidth() / 2), (screenHeight - ((fontHeight + 3) << 2)) / 2 + (fontHeight + 3) * subCursor, 20);
                }
                break;
            // Game screen. Drawn in order: scene background, the mode's HUD, the grid, the digits,
            // then the cursor or the falling digit, then the overlays for item use, results and
            // the digit picker. Overlays come last so they cover the board.
            case 6:
                graphics.drawImage(sceneImage, 0, 0, 20);
                switch (mode) {
                    case 0:
                        // Classic HUD on wide screens: menu sprite, coin counter, the three item
                        // icons with their counts, and the key badges. The break skips the text
                        // HUD below, which only 128-wide screens reach.
                        if (screenWidth > 128) {
                            gameMenu.paint(graphics, screenWidth / 2, screenHeight / 2 + 3);
                            graphics.setClip(20, 10, moneyImage.getWidth() / 2, moneyImage.getHeight());
                            graphics.drawImage(moneyImage, 20, 10, 20);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            DigitRenderer.drawNumber(graphics, 28 + moneyImage.getWidth() / 2, 13, counterDigits.getWidth() / 10, counterDigits.getHeight(), coins, counterDigits);
                            // djImage holds three item icons side by side. Each clip is one third
                            // wide, and the image is shifted so the first, second and third icon
                            // fill the clips in turn, 5 pixels apart. Example: with a 90-pixel
                            // strip, the second clip starts 30 pixels into the image and the third
                            // starts 60 pixels in.
                            graphics.setClip(screenWidth / 2 - djImage.getWidth() / 2 - 5, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                            graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2 - 5, screenHeight - djImage.getHeight() - 4, 20);
                            graphics.setClip(screenWidth / 2 - djImage.getWidth() / 6, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                            graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2, screenHeight - djImage.getHeight() - 4, 20);
                            graphics.setClip(screenWidth / 2 + 5 + djImage.getWidth() / 6, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                            graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2 + 5, screenHeight - djImage.getHeight() - 4, 20);
                            // The counts follow the thirds: clue items on the left, smart check in
                            // the middle and reveal on the right, matching the star, zero and
                            // pound key labels.
                            DigitRenderer.drawNumber(graphics, screenWidth / 2 - djImage.getWidth() / 6 - 5 - ztImage.getWidth() / 10, screenHeight - 4 - ztImage.getHeight(), ztImage.getWidth() / 10, ztImage.getHeight(), clueItems, ztImage);
                            DigitRenderer.drawNumber(graphics, screenWidth / 2 + djImage.getWidth() / 6 - ztImage.getWidth() / 10, screenHeight - 4 - ztImage.getHeight(), ztImage.getWidth() / 10, ztImage.getHeight(), smartCheckItems, ztImage);
                            DigitRenderer.drawNumber(graphics, screenWidth / 2 + djImage.getWidth() / 6 + 5 + djImage.getWidth() / 3 - ztImage.getWidth() / 10, screenHeight - 4 - ztImage.getHeight(), ztImage.getWidth() / 10, ztImage.getHeight(), revealItems, ztImage);
                            graphics.setClip(screenWidth / 2 - 5 - djImage.getWidth() / 2, screenHeight - djImage.getHeight() - 3, zt2Image.getWidth() / 2, zt2Image.getHeight());
                            graphics.drawImage(zt2Image, screenWidth / 2 - 5 - djImage.getWidth() / 2 - zt2Image.getWidth() / 2 - 2, screenHeight - djImage.getHeight() - 4, 20);
                            graphics.setClip(screenWidth / 2 + djImage.getWidth() / 6 + 5, screenHeight - djImage.getHeight() - 3, zt2Image.getWidth() / 2, zt2Image.getHeight());
                            graphics.drawImage(zt2Image, screenWidth / 2 + djImage.getWidth() / 6 + 5, screenHeight - djImage.getHeight() - 3, 20);
                            DigitRenderer.drawNumber(graphics, screenWidth / 2 - djImage.getWidth() / 6, screenHeight - djImage.getHeight() - 3, ztImage.getWidth() / 10, ztImage.getHeight(), 0, ztImage);
                            break;
                        }
                        graphics.setColor(0, 0, 0);
                        graphics.drawString("商店", 3, screenHeight - fontHeight - 3, 20);
                        graphics.drawString("菜单", screenWidth - (cjkCharWidth << 1) - 3, screenHeight - fontHeight - 3, 20);
                        // 1114367 is 0x1100FF, used for the coin line, and 16711680 is 0xFF0000,
                        // used for the red item counts.
                        graphics.setColor(1114367);
                        graphics.drawString("金币:" + coins, screenWidth / 2, 5, 17);
                        graphics.setClip(screenWidth / 2 - djImage.getWidth() / 2 - 5, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                        graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2 - 5, screenHeight - djImage.getHeight() - 4, 20);
                        graphics.setClip(screenWidth / 2 - djImage.getWidth() / 6, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                        graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2, screenHeight - djImage.getHeight() - 4, 20);
                        graphics.setClip(screenWidth / 2 + 5 + djImage.getWidth() / 6, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                        graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2 + 5, screenHeight - djImage.getHeight() - 4, 20);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(0, 0, 0);
                        graphics.drawString("*", screenWidth / 2 - djImage.getWidth() / 2 + djImage.getWidth() / 6 - 5, screenHeight - djImage.getHeight() - 8, 17);
                        graphics.drawString("0", screenWidth / 2, screenHeight - djImage.getHeight() - 8, 17);
                        graphics.drawString("#", (screenWidth + djImage.getWidth()) / 2 - djImage.getWidth() / 6 + 5, screenHeight - djImage.getHeight() - 8, 17);
                        graphics.setColor(16711680);
                        graphics.drawString(clueItems + "", screenWidth / 2 - djImage.getWidth() / 2 + djImage.getWidth() / 3 - 5 - uiFont.stringWidth("0"), screenHeight - djImage.getHeight(), 17);
                        graphics.drawString(smartCheckItems + "", screenWidth / 2 + djImage.getWidth() / 6, screenHeight - djImage.getHeight(), 17);
                        graphics.drawString(revealItems + "", screenWidth / 2 + djImage.getWidth() / 2 + djImage.getWidth() / 3 - djImage.getWidth() / 6 - uiFont.stringWidth("0"), screenHeight - djImage.getHeight(), 17);
                        break;
                    // Timed HUD. The time shows as timeLeft / 60 and timeLeft % 60, so 754 seconds
                    // shows 12 and 34. Where it is drawn depends on the width, and on one device
                    // model the large-screen counter is left out.
                    case 1:
                        if (screenWidth > 128) {
                            gameMenu.paint(graphics, screenWidth / 2, screenHeight / 2 + 3);
                        } else {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("商店", 3, screenHeight - fontHeight - 3, 20);
                            graphics.drawString("菜单", screenWidth - (cjkCharWidth << 1) - 3, screenHeight - fontHeight - 3, 20);
                        }
                        if (screenWidth > 176) {
                            if (!DeviceInfo.deviceModel.equals("E62")) {
                                graphics.drawImage(time1Image, screenWidth - timerBar.getWidth(), 30, 20);
                                graphics.drawImage(time2Image, screenWidth - timerBar.getWidth() + time1Image.getWidth() + 35, 35, 20);
                                DigitRenderer.drawNumber(graphics, screenWidth - timerBar.getWidth() + time1Image.getWidth() + 5, 35, counterDigits.getWidth() / 10, counterDigits.getHeight(), timeLeft / 60, counterDigits);
                                DigitRenderer.drawNumber(graphics, screenWidth - timerBar.getWidth() + time1Image.getWidth() + 45, 35, counterDigits.getWidth() / 10, counterDigits.getHeight(), timeLeft % 60, counterDigits);
                            }
                        } else if (screenWidth > 128) {
                            graphics.drawImage(time1Image, 5, 23, 20);
                            graphics.drawImage(time2Image, 5 + time1Image.getWidth() + 35, 28, 20);
                            DigitRenderer.drawNumber(graphics, 5 + time1Image.getWidth() + 5, 28, counterDigits.getWidth() / 10, counterDigits.getHeight(), timeLeft / 60, counterDigits);
                            DigitRenderer.drawNumber(graphics, 5 + time1Image.getWidth() + 45, 28, counterDigits.getWidth() / 10, counterDigits.getHeight(), timeLeft % 60, counterDigits);
                        } else {
                            graphics.setColor(16711680);
                            graphics.drawString("剩余时间 " + timeLeft / 60 + "：" + timeLeft % 60, 3, 3, 20);
                            graphics.setClip(screenWidth / 2 - djImage.getWidth() / 2 - 5, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                            graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2 - 5, screenHeight - djImage.getHeight() - 4, 20);
                            graphics.setClip(screenWidth / 2 - djImage.getWidth() / 6, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                            graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2, screenHeight - djImage.getHeight() - 4, 20);
                            graphics.setClip(screenWidth / 2 + 5 + djImage.getWidth() / 6, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                            graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2 + 5, screenHeight - djImage.getHeight() - 4, 20);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("*", screenWidth / 2 - djImage.getWidth() / 2 + djImage.getWidth() / 6 - 5, screenHeight - djImage.getHeight() - 8, 17);
                            graphics.drawString("0", screenWidth / 2, screenHeight - djImage.getHeight() - 8, 17);
                            graphics.drawString("#", (screenWidth + djImage.getWidth()) / 2 - djImage.getWidth() / 6 + 5, screenHeight - djImage.getHeight() - 8, 17);
                            graphics.setColor(16711680);
                            graphics.drawString(clueItems + "", screenWidth / 2 - djImage.getWidth() / 2 + djImage.getWidth() / 3 - 5 - uiFont.stringWidth("0"), screenHeight - djImage.getHeight(), 17);
                            graphics.drawString(smartCheckItems + "", screenWidth / 2 + djImage.getWidth() / 6, screenHeight - djImage.getHeight(), 17);
                            graphics.drawString(revealItems + "", screenWidth / 2 + djImage.getWidth() / 2 + djImage.getWidth() / 3 - djImage.getWidth() / 6 - uiFont.stringWidth("0"), screenHeight - djImage.getHeight(), 17);
                        }
                        if (screenWidth > 128) {
                            // The timer bar image is drawn twice. The first draw is clipped to
                            // show its upper part as the empty track. The second draw shifts the
                            // image up so its lower part fills a clip whose width is the remaining
                            // share. The * 1000 keeps precision in integer division: width 200,
                            // totalTime 600 and timeLeft 300 give 333, then 99900, then 99 pixels.
                            graphics.setClip(0, timerBar.getHeight() / 8 * 5, timerBar.getWidth(), timerBar.getHeight() / 8 * 5 + 1);
                            graphics.drawImage(timerBar, 0, timerBar.getHeight() / 8 * 5, 20);
                            graphics.setClip(0, timerBar.getHeight() / 8 * 5 + 3, timerBar.getWidth() * 1000 / totalTime * timeLeft / 1000, timerBar.getHeight() / 8 * 3);
                            graphics.drawImage(timerBar, 0, 2, 20);
                        }
                        graphics.setClip(screenWidth / 2 - djImage.getWidth() / 2 - 5, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                        graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2 - 5, screenHeight - djImage.getHeight() - 4, 20);
                        graphics.setClip(screenWidth / 2 - djImage.getWidth() / 6, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                        graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2, screenHeight - djImage.getHeight() - 4, 20);
                        graphics.setClip(screenWidth / 2 + 5 + djImage.getWidth() / 6, screenHeight - djImage.getHeight() - 4, djImage.getWidth() / 3, djImage.getHeight());
                        graphics.drawImage(djImage, screenWidth / 2 - djImage.getWidth() / 2 + 5, screenHeight - djImage.getHeight() - 4, 20);
                        // the item counter images are only loaded on screens wider than 128
                        if (screenWidth > 128) {
                            DigitRenderer.drawNumber(graphics, screenWidth / 2 - djImage.getWidth() / 6 - 5 - ztImage.getWidth() / 10, screenHeight - 4 - ztImage.getHeight(), ztImage.getWidth() / 10, ztImage.getHeight(), clueItems, ztImage);
                            DigitRenderer.drawNumber(graphics, screenWidth / 2 + djImage.getWidth() / 6 - ztImage.getWidth() / 10, screenHeight - 4 - ztImage.getHeight(), ztImage.getWidth() / 10, ztImage.getHeight(), smartCheckItems, ztImage);
                            DigitRenderer.drawNumber(graphics, screenWidth / 2 + djImage.getWidth() / 6 + 5 + djImage.getWidth() / 3 - ztImage.getWidth() / 10, screenHeight - 4 - ztImage.getHeight(), ztImage.getWidth() / 10, ztImage.getHeight(), revealItems, ztImage);
                            graphics.setClip(screenWidth / 2 - 5 - djImage.getWidth() / 2, screenHeight - djImage.getHeight() - 3, zt2Image.getWidth() / 2, zt2Image.getHeight());
                            graphics.drawImage(zt2Image, screenWidth / 2 - 5 - djImage.getWidth() / 2 - zt2Image.getWidth() / 2 - 2, screenHeight - djImage.getHeight() - 4, 20);
                            graphics.setClip(screenWidth / 2 + djImage.getWidth() / 6 + 5, screenHeight - djImage.getHeight() - 3, zt2Image.getWidth() / 2, zt2Image.getHeight());
                            graphics.drawImage(zt2Image, screenWidth / 2 + djImage.getWidth() / 6 + 5, screenHeight - djImage.getHeight() - 3, 20);
                            DigitRenderer.drawNumber(graphics, screenWidth / 2 - djImage.getWidth() / 6, screenHeight - djImage.getHeight() - 3, ztImage.getWidth() / 10, ztImage.getHeight(), 0, ztImage);
                        }
                        break;
                    case 2:
                        // The challenge HUD has only the menu key. The right half of the button
                        // image is drawn with anchor 40, so its bottom-right corner meets the
                        // corner of the screen; 128-wide screens show a text label instead.
                        if (screenWidth > 176) {
                            graphics.setClip(screenWidth - qdImage.getWidth() / 2, screenHeight - qdImage.getHeight(), qdImage.getWidth() / 2, qdImage.getHeight());
                            graphics.drawImage(qdImage, screenWidth, screenHeight, 40);
                            graphics.setClip(screenWidth - zi2Image.getWidth() / 2 - 10, screenHeight - zi2Image.getHeight() - 5, zi2Image.getWidth() / 2, zi2Image.getHeight());
                            graphics.drawImage(zi2Image, screenWidth - zi2Image.getWidth() - 10, screenHeight - zi2Image.getHeight() - 5, 20);
                        } else if (screenWidth > 128) {
                            graphics.setClip(screenWidth - qdImage.getWidth() / 2, screenHeight - qdImage.getHeight(), qdImage.getWidth() / 2, qdImage.getHeight());
                            graphics.drawImage(qdImage, screenWidth, screenHeight, 40);
                            graphics.setClip(screenWidth - zi2Image.getWidth() / 2 - 13, screenHeight - zi2Image.getHeight() - 2, zi2Image.getWidth() / 2, zi2Image.getHeight());
                            graphics.drawImage(zi2Image, screenWidth - zi2Image.getWidth() - 13, screenHeight - zi2Image.getHeight() - 2, 20);
                        } else {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("菜单", screenWidth - (cjkCharWidth << 1) - 3, screenHeight - fontHeight - 3, 20);
                        }
                        break;
                    default:
                        break;
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // grid lines, the 3x3 box borders are drawn twice as thick
                for (int i = 0; i < 10; i++) {
                    if (i != 3 && i != 6) {
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.setColor(0, 0, 0);
                        graphics.drawLine((screenWidth - cellWidth * 9) / 2 + cellWidth * i - 1, 0 + boardTop, (screenWidth - cellWidth * 9) / 2 + cellWidth * i - 1, cellHeight * 9 + boardTop);
                        graphics.drawLine((screenWidth - cellWidth * 9) / 2, cellHeight * i + boardTop - 1, (screenWidth - cellWidth * 9) / 2 + cellWidth * 9, cellHeight * i + boardTop - 1);
                    }
                    // The board's left edge is (screenWidth - 9 * cellWidth) / 2, which centres
                    // the grid. A 240-wide screen with 24-pixel cells gives 12.
                    graphics.drawLine((screenWidth - cellWidth * 9) / 2 + cellWidth * i, 0 + boardTop, (screenWidth - cellWidth * 9) / 2 + cellWidth * i, cellHeight * 9 + boardTop);
                    graphics.drawLine((screenWidth - cellWidth * 9) / 2, cellHeight * i + boardTop, (screenWidth - cellWidth * 9) / 2 + cellWidth * 9, cellHeight * i + boardTop);
                }
                for (int r = 0; r < 9; r++) {
                    for (int c = 0; c < 9; c++) {
                        // Typed digits are drawn from board in the player style, and locked digits
                        // from solution minus 10 in the fixed style. Challenge mode draws only
                        // challengeBoard.
                        if (board[r][c] != 0 && board[r][c] <= 9 && mode != 2) {
                            // A glyph is centred in its cell using the fixed strip's glyph size.
                            // Each strip is ten glyphs wide, so one glyph is a tenth of the
                            // strip's width.
                            DigitRenderer.drawNumber(graphics, (screenWidth - cellWidth * 9) / 2 + c * cellWidth + cellWidth / 2 - fixedDigits.getWidth() / 10 / 2, boardTop + r * cellHeight + cellHeight / 2 - fixedDigits.getHeight() / 2, userDigits.getWidth() / 10, userDigits.getHeight(), board[r][c], userDigits);
                        }
                        if (solution[r][c] > 9 && mode != 2) {
                            DigitRenderer.drawNumber(graphics, (screenWidth - cellWidth * 9) / 2 + c * cellWidth + cellWidth / 2 - fixedDigits.getWidth() / 10 / 2, boardTop + r * cellHeight + cellHeight / 2 - fixedDigits.getHeight() / 2, fixedDigits.getWidth() / 10, fixedDigits.getHeight(), solution[r][c] - 10, fixedDigits);
                        } else if (mode == 2) {
                            DigitRenderer.drawNumber(graphics, (screenWidth - cellWidth * 9) / 2 + c * cellWidth + cellWidth / 2 - fixedDigits.getWidth() / 10 / 2, boardTop + r * cellHeight + cellHeight / 2 - fixedDigits.getHeight() / 2, userDigits.getWidth() / 10, userDigits.getHeight(), challengeBoard[r][c], userDigits);
                        }
                    }
                }
                switch (mode) {
                    case 0:
                    case 1:
                        // The cursor is a white rectangle one cell in size, drawn at the pixel
                        // offsets held in cursorCol and cursorRow.
                        graphics.setColor(255, 255, 255);
                        graphics.drawRect(cursorCol + (screenWidth - cellWidth * 9) / 2, cursorRow + boardTop, cellWidth, cellHeight);
                        if (screenWidth > 176) {
                            wingSprite.paint(graphics, screenWidth - wingSprite.getBoundsWidth() + 10, 35);
                        } else if (screenWidth > 128) {
                            wingSprite.paint(graphics, screenWidth - wingSprite.getBoundsWidth() / 2, 20);
                        }
                        if (screenWidth > 128) {
                            // loadLevelAssets loads only the sprite of the chosen writing style,
                            // so this switch must use the same index.
                            switch (writingStyle) {
                                case 0:
                                    writeEngSprite.paint(graphics, cursorCol + (screenWidth - cellWidth * 9) / 2 + 12, cursorRow + boardTop + 12);
                                    break;
                                case 1:
                                    writeRomSprite.paint(graphics, cursorCol + (screenWidth - cellWidth * 9) / 2 + 12, cursorRow + boardTop + 12);
                                    break;
                                case 2:
                                    writeNumSprite.paint(graphics, cursorCol + (screenWidth - cellWidth * 9) / 2 + 12, cursorRow + boardTop + 12);
                                    break;
                                case 3:
                                    writeChinSprite.paint(graphics, cursorCol + (screenWidth - cellWidth * 9) / 2 + 12, cursorRow + boardTop + 12);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 2:
                        // The preview digit, fallingDigits[1], sits above column 2 at the top
                        // edge. The falling digit is drawn at column 3 plus slideX and sideOffset,
                        // at height fallY, and is hidden while a conflict is showing.
                        DigitRenderer.drawNumber(graphics, (screenWidth - cellWidth * 9) / 2 + 2 * cellWidth, 0, fixedDigits.getWidth() / 10, fixedDigits.getHeight(), fallingDigits[1], fixedDigits);
                        if (!clashShown) {
                            DigitRenderer.drawNumber(graphics, (screenWidth - cellWidth * 9) / 2 + 3 * cellWidth + slideX + sideOffset, fallY, fixedDigits.getWidth() / 10, fixedDigits.getHeight(), fallingDigits[2], fixedDigits);
                        }
                        // Conflict markers blink: they are hidden when clashTicks is a multiple of
                        // 4 and shown otherwise.
                        if (conflictRow >= 0 && conflictCol >= 0 && clashTicks % 4 != 0) {
                            if (screenWidth > 128) {
                                graphics.drawImage(clashMarkImage, (screenWidth - cellWidth * 9) / 2 + conflictCol * cellWidth - 4, boardTop + conflictRow * cellHeight - 6, 20);
                                // The second marker goes on the cell where the digit landed. x and
                                // y are rounded down to whole cells with the same division run
                                // uses to find the landing column and row.
                                graphics.drawImage(clashMarkImage, (3 * cellWidth + slideX + sideOffset) / cellWidth * cellWidth + (screenWidth - cellWidth * 9) / 2 - 4, boardTop + (fallY - boardTop) / cellHeight * cellHeight - 6, 20);
                            } else {
                                graphics.drawImage(clashMarkImage, (screenWidth - cellWidth * 9) / 2 + conflictCol * cellWidth - 1, boardTop + conflictRow * cellHeight - 3, 20);
                                graphics.drawImage(clashMarkImage, (3 * cellWidth + slideX + sideOffset) / cellWidth * cellWidth + (screenWidth - cellWidth * 9) / 2 - 1, boardTop + (fallY - boardTop) / cellHeight * cellHeight - 3, 20);
                            }
                        }
                        // Remaining lives appear as icons to the right of centre, each one icon
                        // width plus 2 pixels after the last.
                        if (livesLeft > 0) {
                            if (screenWidth > 128) {
                                for (int i = 0; i < livesLeft; i++) {
                                    graphics.drawImage(lifeImage, screenWidth / 2 + 35 + i * lifeImage.getWidth() + (i << 1), 10, 20);
                                }
                            } else {
                                for (int i = 0; i < livesLeft; i++) {
                                    graphics.drawImage(lifeImage, screenWidth / 2 + 20 + i * lifeImage.getWidth() + (i << 1), 10, 20);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (itemUsed) {
                    // Notice that an item was used. It stays until the next key on the game
                    // screen, which only closes it.
                    drawFrame(graphics, screenWidth / 4, screenHeight / 2 - 10, screenWidth / 2, fontHeight << 1);
                    graphics.drawString("道具使用成功！", screenWidth / 2 - uiFont.stringWidth("道具使用成功！") / 2, screenHeight / 2, 20);
                }
                if (lostVisible) {
                    if (screenWidth > 128) {
                        cgsbSprite.paint(graphics, screenWidth / 2, screenHeight / 2);
                    } else {
                        // 128-wide screens draw the result as text in a frame sized to fit it: the
                        // text width plus one frame tile on each side, centred on the screen.
                        drawFrame(graphics, (screenWidth - uiFont.stringWidth("闯关失败") - (frameTiles[0].getWidth() << 1)) / 2, (screenHeight - fontHeight - (frameTiles[0].getHeight() << 1)) / 2, uiFont.stringWidth("闯关失败") + (frameTiles[0].getWidth() << 1), fontHeight + (frameTiles[0].getHeight() << 1));
                        graphics.drawString("闯关失败", screenWidth / 2, (screenHeight - fontHeight) / 2, 17);
                    }
                }
                if (wonVisible) {
                    if (screenWidth > 128) {
                        gxggSprite.paint(graphics, screenWidth / 2, screenHeight / 2);
                    } else {
                        drawFrame(graphics, (screenWidth - uiFont.stringWidth("恭喜过关") - (frameTiles[0].getWidth() << 1)) / 2, (screenHeight - fontHeight - (frameTiles[0].getHeight() << 1)) / 2, uiFont.stringWidth("恭喜过关") + (frameTiles[0].getWidth() << 1), fontHeight + (frameTiles[0].getHeight() << 1));
                        graphics.drawString("恭喜过关", screenWidth / 2, (screenHeight - fontHeight) / 2, 17);
                    }
                }
                if (selectingDigit) {
                    // Digit picker: the whole typed-digit strip is shown centred in a frame, and a
                    // white box one glyph wide marks digitOffset.
                    drawFrame(graphics, (screenWidth - userDigits.getWidth() - (frameTiles[0].getWidth() << 1)) / 2, (screenHeight - userDigits.getHeight() - (frameTiles[0].getHeight() << 1)) / 2, userDigits.getWidth() + (frameTiles[0].getWidth() << 1), userDigits.getHeight() + (frameTiles[0].getHeight() << 1));
                    graphics.drawImage(userDigits, screenWidth / 2, screenHeight / 2, 3);
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect((screenWidth - userDigits.getWidth()) / 2 + digitOffset, (screenHeight - userDigits.getHeight()) / 2, userDigits.getWidth() / 10, fixedDigits.getHeight());
                }
                break;
            case 7:
                // Mode selection. moshiSprite has one frame group for each mode from 0 to 2 and
                // confirm groups 3 to 5, and this branch keeps the sprite on the group that equals
                // mode.
                if (screenWidth > 128) {
                    if (moshiSprite.getFrameGroup() != mode) {
                        moshiSprite.setFrameGroup(mode);
                    }
                    moshiSprite.paint(graphics, screenWidth / 2, screenHeight / 2);
                    backButton.paint(graphics, backButton.posX, backButton.posY);
                    // This is reached after keyPressed has added 3 to mode. Once the confirm
                    // animation ends, mode is taken back to 0 to 2. Classic and timed go on to
                    // difficulty selection; challenge starts at once on the existing challenge
                    // grid, without generating a puzzle.
                    if(moshiSprite.getFrameGroup() > 2 && moshiSprite.isFinished()) {
                        mode -= 3;
                        if (mode != 2) {
                            loadDifficultyAssets();
                            screen = 11;
                            releaseModeAssets();
                        } else {
                            loopPaused = false;
                            loadLevelAssets();
                            screen = 6;
                            releaseModeAssets();
                        }
                    }
                }else{
                    // 128-wide text list. mode is the row index, with the top row one line above
                    // the centre and arrows on both sides of the selected row.
                    graphics.drawImage(bgImage,0,0,20);
                    graphics.setColor(0,0,0);
                    graphics.drawString("模式选择",screenWidth / 2,10,17);
                    graphics.drawString("经典模式",screenWidth / 2,(screenHeight - fontHeight) / 2 - (fontHeight + 3),17);
                    graphics.drawString("任务模式",screenWidth / 2,(screenHeight - fontHeight) / 2,17);
                    graphics.drawString("挑战模式",screenWidth / 2,(screenHeight - fontHeight) / 2 + (fontHeight + 3),17);
                    graphics.drawString("确定",3,screenHeight - fontHeight - 3,20);
                    graphics.drawString("返回",screenWidth - (cjkCharWidth << 1) - 3,screenHeight - fontHeight - 3,20);
                    graphics.setClip((screenWidth - uiFont.stringWidth("经典模式")) / 2 - forwardImage.getWidth() / 2,(screenHeight - fontHeight) / 2 - (fontHeight + 3) + (fontHeight + 3) * mode, forwardImage.getWidth() / 2, forwardImage.getHeight());
                    graphics.drawImage(forwardImage,(screenWidth - uiFont.stringWidth("经典模式")) / 2 - forwardImage.getWidth() / 2, (screenHeight - fontHeight) / 2 - (fontHeight + 3) + (fontHeight + 3) * mode, 20);
                    graphics.setClip((screenWidth + uiFont.stringWidth("经典模式")) / 2, (screenHeight - fontHeight) / 2 - (fontHeight + 3) + (fontHeight + 3) * mode, forwardImage.getWidth() / 2, forwardImage.getHeight());
                    graphics.drawImage(forwardImage, (screenWidth + uiFont.stringWidth("经典模式")) / 2 - forwardImage.getWidth() / 2,(screenHeight - fontHeight) / 2 - (fontHeight + 3) + (fontHeight + 3) * mode, 20);
                }
                break;
            // Scene selection. bgSelectSprite has one group per scene, and the back button is
            // drawn on top of it.
            case 8:
                graphics.drawImage(beijingImage, 0, 0, 20);
                graphics.drawImage(bjImage, (screenWidth - bjImage.getWidth()) / 2, 15, 20);
                if (bgSelectSprite.getFrameGroup() != bgIndex) {
                    bgSelectSprite.setFrameGroup(bgIndex);
                }
                if (DeviceInfo.deviceModel.equals("E62")) {
                    bgSelectSprite.paint(graphics, screenWidth / 2, (screenHeight / 3 << 1) - 10);
                }else {
                    bgSelectSprite.paint(graphics, screenWidth / 2, screenHeight / 2);
                }
                backButton.paint(graphics, screenWidth / 2, screenHeight / 2);
                // Frame looping per scene: groups below unlockLevel loop frames 0 and 1 (reset
                // when frame 2 is reached), and higher groups loop frames 2 and 3 (reset at 4), so
                // open and locked scenes animate differently. With unlockLevel 4, every group
                // loops frames 0 and 1.
                switch (unlockLevel) {
                    case 1:
                        if (bgSelectSprite.getFrameGroup() == 0) {
                            if (bgSelectSprite.getFrameIndex() == 2) {
                                bgSelectSprite.setFrameIndex(0);
                            }
                        } else {
                            if (bgSelectSprite.getFrameIndex() == 4) {
                                bgSelectSprite.setFrameIndex(2);
                            }
                        }
                        break;
                    case 2:
                        if (bgSelectSprite.getFrameGroup() == 0 || bgSelectSprite.getFrameGroup() == 1) {
                            if (bgSelectSprite.getFrameIndex() == 2) {
                                bgSelectSprite.setFrameIndex(0);
                            }
                        } else {
                            if (bgSelectSprite.getFrameIndex() == 4) {
                                bgSelectSprite.setFrameIndex(2);
                            }
                        }
                        break;
                    case 3:
                        if (bgSelectSprite.getFrameGroup() == 0 || bgSelectSprite.getFrameGroup() == 1 || bgSelectSprite.getFrameGroup() == 2) {
                            if (bgSelectSprite.getFrameIndex() == 2) {
                                bgSelectSprite.setFrameIndex(0);
                            }
                        } else {
                            if (bgSelectSprite.getFrameIndex() == 4) {
                                bgSelectSprite.setFrameIndex(2);
                            }
                        }
                        break;
                    case 4:
                        if (bgSelectSprite.getFrameIndex() == 2) {
                            bgSelectSprite.setFrameIndex(0);
                        }
                        break;
                }
                // The locked-scene tip is a fixed 160 by 95 box around the centre, with text
                // wrapped to 148 pixels inside an 8-pixel margin.
                if (lockedTipShown) {
                    drawFrame(graphics, (screenWidth / 2) - 80, (screenHeight / 2) - 40, 160, 95);
                    textView.setText(tipText,160 - 12);
                    textView.paint(graphics, (screenWidth / 2) - 80 + 8, (screenHeight / 2) - 40 + 8);
                }
                break;
            // Difficulty selection. The frame group is difficultyCursor, 0 to 2 while the player
            // is choosing and 3 to 5 during the confirm animation.
            case 11:
                if (screenWidth > 128) {
                    if (hardSprite.getFrameGroup() != difficultyCursor) {
                        hardSprite.setFrameGroup(difficultyCursor);
                    }
                    hardSprite.paint(graphics, hardSprite.posX, hardSprite.posY);
                    backButton.paint(graphics, screenWidth / 2, screenHeight / 2);
                    // Same pattern as the mode screen. difficultyCursor + 3 plays the confirm
                    // animation, and when it finishes the puzzle is built and the game starts from
                    // paint.
                    if(hardSprite.getFrameGroup() > 2 && hardSprite.isFinished()) {
                        difficulty = difficultyCursor;
                        // Example: difficultyCursor 4 after a confirm gives difficulty 4 and a
                        // length of (4 - 2) * 10 * 60 = 1200 seconds. The length is set in every
                        // mode, but only timed play counts it down.
                        totalTime = (difficulty - 2) * 10 * 60;
                        timeLeft = totalTime;
                        generatePuzzle();
                        loopPaused = false;
                        loadLevelAssets();
                        screen = 6;
                        releaseDifficultyAssets();
                    }
                } else {
                    graphics.drawImage(bgImage,0,0,20);
                    graphics.setColor(0,0,0);
                    graphics.drawString("难度选择",screenWidth / 2,10,17);
                    graphics.drawString("初级难度",screenWidth / 2,(screenHeight - fontHeight) / 2 - (fontHeight + 3),17);
                    graphics.drawString("中级难度",screenWidth / 2,(screenHeight - fontHeight) / 2,17);
                    graphics.drawString("高级难度",screenWidth / 2,(screenHeight - fontHeight) / 2 + (fontHeight + 3),17);
                    graphics.drawString("确定",3,screenHeight - fontHeight - 3,20);
                    graphics.drawString("返回",screenWidth - (cjkCharWidth << 1) - 3,screenHeight - fontHeight - 3,20);
                    graphics.setClip((screenWidth - uiFont.stringWidth("经典模式")) / 2 - forwardImage.getWidth() / 2,(screenHeight - fontHeight) / 2 - (fontHeight + 3) + (fontHeight + 3) * difficultyCursor, forwardImage.getWidth() / 2, forwardImage.getHeight());
                    graphics.drawImage(forwardImage,(screenWidth - uiFont.stringWidth("经典模式")) / 2 - forwardImage.getWidth() / 2, (screenHeight - fontHeight) / 2 - (fontHeight + 3) + (fontHeight + 3) * difficultyCursor, 20);
                    graphics.setClip((screenWidth + uiFont.stringWidth("经典模式")) / 2, (screenHeight - fontHeight) / 2 - (fontHeight + 3) + (fontHeight + 3) * difficultyCursor, forwardImage.getWidth() / 2, forwardImage.getHeight());
                    graphics.drawImage(forwardImage,(screenWidth + uiFont.stringWidth("经典模式")) / 2 - forwardImage.getWidth() / 2,(screenHeight - fontHeight) / 2 - (fontHeight + 3) + (fontHeight + 3) * difficultyCursor, 20);
                }
                break;
            // Shop. A hand pointer marks one of three rows and a help line for that row scrolls
            // across the top. The quantity popup and the two notices are drawn over everything
            // else.
            case 12:
                if (screenWidth > 128) {
                    graphics.drawImage(shopImage, 0, 0, 20);
                    backButton.paint(graphics, screenWidth / 2, screenHeight / 2);
                } else {
                    drawFrame(graphics,0,0,screenWidth,screenHeight);
                    // The 128-wide shop lists the three item icons with their prices. Each row
                    // picks its third of djImage by shifting the image one more third to the left.
                    graphics.setClip(screenWidth / 4,screenHeight / 2 - ((djImage.getHeight() / 2) * 3 + 5),djImage.getWidth() / 3, djImage.getHeight());
                    graphics.drawImage(djImage,screenWidth / 4, screenHeight / 2 - ((djImage.getHeight() / 2) * 3 + 5),20);
                    graphics.setClip(screenWidth / 4,screenHeight / 2 - (djImage.getHeight() / 2) + 10,djImage.getWidth() / 3, djImage.getHeight());
                    graphics.drawImage(djImage,screenWidth / 4 - djImage.getWidth() / 3, screenHeight / 2 - (djImage.getHeight() / 2) + 10,20);
                    graphics.setClip(screenWidth / 4,screenHeight / 2 + (djImage.getHeight() / 2) + 5 + 20,djImage.getWidth() / 3, djImage.getHeight());
                    graphics.drawImage(djImage,screenWidth / 4 - (djImage.getWidth() / 3 << 1), screenHeight / 2 + (djImage.getHeight() / 2) + 5 + 20,20);
                    graphics.setClip(0,0,screenWidth,screenHeight);
                    graphics.drawString(" ￥ 1000",screenWidth / 4 + djImage.getWidth() / 3, screenHeight / 2 - ((djImage.getHeight() / 2) * 3 + 5),20);
                    graphics.drawString(" ￥ 800",screenWidth / 4 + djImage.getWidth() / 3, screenHeight / 2 - (djImage.getHeight() / 2) + 10,20);
                    graphics.drawString(" ￥ 500",screenWidth / 4 + djImage.getWidth() / 3, screenHeight / 2 + (djImage.getHeight() / 2) + 5 + 20,20);
                    graphics.drawString("确定",frameTiles[0].getWidth(),screenHeight - frameTiles[0].getHeight() - fontHeight,20);
                    graphics.drawString("返回",screenWidth - frameTiles[0].getWidth() - uiFont.stringWidth("返回"), screenHeight - frameTiles[0].getHeight() - fontHeight,20);
                }
                // animTick advances in run. On one frame in four the hand is given an x shift, and
                // on the other frames a y shift.
                handSprite.paint(graphics, handSprite.posX, handSprite.posY);
                if (animTick % 4 == 0) {
                    handSprite.setShiftX(1, 2);
                }else {
                    handSprite.setShiftY(1, 2);
                }
                drawFrame(graphics,0,0,screenWidth,fontHeight + (frameTiles[0].getHeight() << 1));
                graphics.setClip(frameTiles[0].getWidth(),frameTiles[0].getHeight(), screenWidth - (frameTiles[0].getWidth() << 1),uiFont.getHeight());
                graphics.setColor(0xFFF600);
                // Row index from the hand's y: (posY - (screenHeight / 2 - 20)) / (screenHeight /
                // 6). Example: a height of 320 gives a base of 140 and a step of 53, so posY 193
                // is row 1. keyPressed uses the same expression to choose the item and its price.
                switch((handSprite.posY - screenHeight / 2 + 20) / (screenHeight / 6)) {
                    case 0:
                        graphics.drawString(helpTexts[0], scrollX, 9, 20);
                        break;
                    case 1:
                        graphics.drawString(helpTexts[1], scrollX, 9, 20);
                        break;
                    case 2:
                        graphics.drawString(helpTexts[2], scrollX, 9, 20);
                        break;
                    default:
                        break;
                }
                // scrollX moves 2 pixels left per paint. Once the whole line has passed the left
                // edge, it starts again at the right edge.
                scrollX -= 2;
                if(scrollX < -uiFont.stringWidth(helpTexts[(handSprite.posY - screenHeight / 2 + 20) / (screenHeight / 6)])) {
                    scrollX = screenWidth;
                }
                graphics.setClip(0,0, screenWidth, screenHeight);
                if (confirmOpen) {
                    // Popup contents: the quantity, the current coins, and the total price, which
                    // is the quantity times the row's price of 1000, 800 or 500. One device model
                    // draws these lower down.
                    if (screenWidth > 176) {
                        graphics.drawImage(shopListImage,screenWidth / 2 - shopListImage.getWidth() / 2,screenHeight / 2 - shopListImage.getHeight() / 2, 20);
                        DigitRenderer.drawNumber(graphics,screenWidth / 2 + (counterDigits.getWidth() / 10),screenHeight / 2 - counterDigits.getHeight(), counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount, counterDigits);
                        if (DeviceInfo.deviceModel.equals("E62")) {
                            DigitRenderer.drawNumber(graphics, screenWidth / 2 + 10,screenHeight / 7 * 5 + 15, counterDigits.getWidth() / 10, counterDigits.getHeight(), coins, counterDigits);
                        }else {
                            DigitRenderer.drawNumber(graphics, screenWidth / 2 + 10,screenHeight / 7 * 5 - 5, counterDigits.getWidth() / 10, counterDigits.getHeight(), coins, counterDigits);
                        }
                        switch((handSprite.posY - screenHeight / 2 + 20) / (screenHeight / 6)) {
                            case 0:
                                if (DeviceInfo.deviceModel.equals("E62")) {
                                    DigitRenderer.drawNumber(graphics,screenWidth / 2 - (counterDigits.getWidth() / 5),screenHeight / 5 * 3 + 7, counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount * 1000, counterDigits);
                                }else {
                                    DigitRenderer.drawNumber(graphics,screenWidth / 2 - (counterDigits.getWidth() / 5),screenHeight / 5 * 3 - 3, counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount * 1000, counterDigits);
                                }
                                break;
                            case 1:
                                if (DeviceInfo.deviceModel.equals("E62")) {
                                    DigitRenderer.drawNumber(graphics,screenWidth / 2 - (counterDigits.getWidth() / 5),screenHeight / 5 * 3 + 7, counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount * 800, counterDigits);
                                }else {
                                    DigitRenderer.drawNumber(graphics,screenWidth / 2 - (counterDigits.getWidth() / 5),screenHeight / 5 * 3 - 3, counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount * 800, counterDigits);
                                }
                                break;
                            case 2:
                                if (DeviceInfo.deviceModel.equals("E62")) {
                                    DigitRenderer.drawNumber(graphics,screenWidth / 2 - (counterDigits.getWidth() / 5),screenHeight / 5 * 3 + 7, counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount * 500, counterDigits);
                                }else {
                                    DigitRenderer.drawNumber(graphics,screenWidth / 2 - (counterDigits.getWidth() / 5),screenHeight / 5 * 3 - 3, counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount * 500, counterDigits);
                                }
                                break;
                        }
                    } else if (screenWidth > 128) {
                        graphics.drawImage(shopListImage,screenWidth / 2 - shopListImage.getWidth() / 2,screenHeight / 2 - shopListImage.getHeight() / 2, 20);
                        DigitRenderer.drawNumber(graphics,screenWidth / 2 + (counterDigits.getWidth() / 10),screenHeight / 2 - counterDigits.getHeight(), counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount, counterDigits);
                        DigitRenderer.drawNumber(graphics, screenWidth / 2 + 10,screenHeight / 7 * 6 - 15, counterDigits.getWidth() / 10, counterDigits.getHeight(), coins, counterDigits);
                        switch((handSprite.posY - screenHeight / 2 + 20) / (screenHeight / 6)) {
                            case 0:
                                DigitRenderer.drawNumber(graphics,screenWidth / 2 - (counterDigits.getWidth() / 5),screenHeight / 5 * 3 + 10, counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount * 1000, counterDigits);
                                break;
                            case 1:
                                DigitRenderer.drawNumber(graphics,screenWidth / 2 - (counterDigits.getWidth() / 5),screenHeight / 5 * 3 + 10, counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount * 800, counterDigits);
                                break;
                            case 2:
                                DigitRenderer.drawNumber(graphics,screenWidth / 2 - (counterDigits.getWidth() / 5),screenHeight / 5 * 3 + 10, counterDigits.getWidth() / 10, counterDigits.getHeight(), buyCount * 500, counterDigits);
                                break;
                        }
                    } else {
                        drawFrame(graphics,0,screenHeight / 4,screenWidth,screenHeight / 2);
                        graphics.drawString("数量:" + buyCount,frameTiles[0].getWidth(),screenHeight / 4 + frameTiles[0].getHeight(),20);
                        graphics.drawString("所需金钱:",frameTiles[0].getWidth(),screenHeight / 4 + frameTiles[0].getHeight() + fontHeight + 5,20);
                        int buyCost = 0;
                        switch((handSprite.posY - screenHeight / 2 + 20) / (screenHeight / 6)) {
                            case 0:
                                buyCost = 1000;
                                break;
                            case 1:
                                buyCost = 800;
                                break;
                            case 2:
                                buyCost = 500;
                                break;
                        }
                        graphics.drawString(buyCost * buyCount + "", frameTiles[0].getWidth() + uiFont.stringWidth("所需金钱:"), screenHeight / 4 + frameTiles[0].getHeight() + fontHeight + 5, 20);
                        graphics.drawString("当前金币:" + coins, frameTiles[0].getWidth(), screenHeight / 4 + frameTiles[0].getHeight() + (fontHeight + 5 << 1), 20);
                    }
                }
                // The not-enough-coins notice shows the money image in a frame on wide screens.
                // 128-wide screens draw nothing for it, but the next key still clears the flag.
                if(buyReady == false && screenWidth > 128) {
                    drawFrame(graphics, screenWidth / 2 - moneyImage.getWidth() / 2 - frameTiles[0].getWidth() - 3, screenHeight / 2 - moneyImage.getHeight() / 2 - frameTiles[0].getHeight() - 3, moneyImage.getWidth() + (frameTiles[0].getWidth() << 1) + 6, moneyImage.getHeight() + (frameTiles[0].getHeight() << 1) + 6);
                    graphics.drawImage(moneyImage, screenWidth / 2 - moneyImage.getWidth() / 2, screenHeight / 2 - moneyImage.getHeight() / 2, 20);
                } 
                if(buyDone == true && screenWidth > 128) {
                    drawFrame(graphics, screenWidth / 2 - (gmcgImage.getWidth() / 2) - frameTiles[0].getWidth() - 3, screenHeight / 2 - gmcgImage.getHeight() / 2 - frameTiles[0].getHeight() - 3, gmcgImage.getWidth() + (frameTiles[0].getWidth() << 1) + 6, gmcgImage.getHeight() + (frameTiles[0].getHeight() << 1) + 6);
                    graphics.drawImage(gmcgImage, screenWidth / 2 - gmcgImage.getWidth() / 2, screenHeight / 2 - gmcgImage.getHeight() / 2, 20);
                }
                break;
            // Loading screen. On wide screens paint moves to the main menu once the progress
            // sprite finishes. 128-wide screens have no such sprite, so run moves them on after
            // loading.
            case 14:
                graphics.setColor(0,0,0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 0);
                graphics.drawString("正在加载资源", screenWidth / 2, (screenHeight / 4) * 3, 33);
                if (screenWidth > 128) {
                    jinduSprite.paint(graphics, screenWidth / 2, (screenHeight / 4) * 3 + fontHeight);
                    if(jinduSprite.isFinished()) {
                        screen = 4;
                        jinduSprite = null;
                        SpriteAnimator.clearCache();
                    }
                }
                break;
            // Writing style selection, one xzSprite group per style from 0 to 3.
            case 15:
                if (xzSprite.getFrameGroup() != writingStyle) {
                    xzSprite.setFrameGroup(writingStyle);
                }
                xzSprite.paint(graphics, screenWidth / 2, screenHeight / 2);
                backButton.paint(graphics, screenWidth / 2, screenHeight / 2);
                break;
            // Shown after hideNotify; the next key returns to lastScreen.
            case 16:
                graphics.setColor(0,0,0);
                graphics.fillRect(0,0,screenWidth,screenHeight);
                graphics.setColor(255,255,0);
                graphics.drawString("按任意键返回",screenWidth / 2, screenHeight / 2,17);
                break;
            // Prompt with two soft keys on black. pointerPressed maps the left half of the screen
            // to action 6 and the right half to action 7.
            case 17:
                graphics.setColor(0,0,0);
                graphics.fillRect(0,0,screenWidth,screenHeight);
                graphics.setColor(255,255,0);
                graphics.drawString("是否开启音乐",screenWidth / 2, screenHeight / 2,17);
                graphics.drawString("是",0,screenHeight - fontHeight,20);
                graphics.drawString("否",screenWidth - cjkCharWidth,screenHeight - fontHeight,20);
                break;
            // Confirmation to open the platform page and exit, drawn over logo8Image.
            case 18:
            {
                graphics.setColor(0,0,0);
                graphics.fillRect(0,0,screenWidth,screenHeight);
                graphics.drawImage(logo8Image,0,0,20);
                graphics.setColor(255,255,255);
                String[] exitConfirmLines = wrapText("确定访问游戏频道并退出游戏吗?",screenWidth - (cjkCharWidth << 1));
                for(int i = 0;i < exitConfirmLines.length;i++) {
                    graphics.drawString(exitConfirmLines[i], screenWidth / 2, screenHeight / 3 + (fontHeight + 2) * i, 17);
                }
                graphics.drawString("确定",3,screenHeight - fontHeight - 3,20);
                graphics.drawString("返回",screenWidth - (cjkCharWidth << 1) - 3,screenHeight - fontHeight - 3,20);
            }   
            break;
            case 19:
            {
                graphics.setColor(0,0,0);
                graphics.fillRect(0,0,screenWidth,screenHeight);
                graphics.setColor(255,255,0);
                String[] mainMenuConfirmLines = wrapText("确定要返回主菜单?",screenWidth - (cjkCharWidth << 1));
                for(int i = 0;i < mainMenuConfirmLines.length;i++) {
                    graphics.drawString(mainMenuConfirmLines[i], screenWidth / 2, screenHeight / 3 + (fontHeight + 2) * i, 17);
                }
                graphics.drawString("确定",3,screenHeight - fontHeight - 3,20);
                graphics.drawString("返回",screenWidth - (cjkCharWidth << 1) - 3,screenHeight - fontHeight - 3,20);
            }   
            break;
            case 20:
            {
                graphics.setColor(0,0,0);
                graphics.fillRect(0,0,screenWidth,screenHeight);
                graphics.setColor(255,255,255);
                String[] exitGameLines = wrapText("确定要退出游戏?",screenWidth - (cjkCharWidth << 1));
                for(int i = 0;i < exitGameLines.length;i++) {
                    graphics.drawString(exitGameLines[i], screenWidth / 2, screenHeight / 3 + (fontHeight + 2) * i, 17);
                }
                graphics.drawString("确定",3,screenHeight - fontHeight - 3,20);
                graphics.drawString("返回",screenWidth - (cjkCharWidth << 1) - 3,screenHeight - fontHeight - 3,20);
            }
            break;
            case 21:
            {
                graphics.setColor(0,0,0);
                graphics.fillRect(0,0,screenWidth,screenHeight);
                graphics.drawImage(logo8Image,0,0,20);
                graphics.setColor(0xFFFFFF);
                // The wrap width here is six wide characters instead of the usual screen width
                // minus two.
                String[] moreGamesLines = wrapText("更多精彩游戏尽在游戏频道", cjkCharWidth * 6);
                for(int i = 0;i < moreGamesLines.length;i++) {
                    graphics.drawString(moreGamesLines[i], screenWidth / 2, screenHeight / 3 + (fontHeight + 3) * i, 17);
                }
                graphics.drawString("wap.games.example", screenWidth / 2, screenHeight / 3 + moreGamesLines.length * (fontHeight + 3), 17);
                graphics.drawString("确定",3,screenHeight - fontHeight - 3,20);
                graphics.drawString("退出",screenWidth - (cjkCharWidth << 1) - 3,screenHeight - fontHeight - 3,20);
            }
            break;
            case 22:
            {
                graphics.setColor(0,0,0);
                graphics.fillRect(0,0,screenWidth,screenHeight);
                // The logo frames are placed at fixed pixel offsets from the centred background
                // image logoImages[10].
                int logoX = (screenWidth - logoImages[10].getWidth()) / 2;
                int logoY = (screenHeight - logoImages[10].getHeight()) / 2;
                graphics.drawImage(logoImages[10],logoX,logoY,0);
                // logoStep counts painted frames of the logo animation, and each range of values
                // shows one phase. At 45 the logo images are dropped and loading begins.
                if(logoStep >= 0 && logoStep < 3) {
                    graphics.drawImage(logoImages[2],logoX + 13, logoY +77,0);
                    graphics.drawImage(logoImages[0],logoX + 13 + 50, logoY + 83,0);
                    graphics.drawImage(logoImages[1],logoX + 13 + 103, logoY + 83,0);
                }
                if(logoStep == 3){
                    graphics.drawImage(logoImages[2],logoX + 13, logoY +77 + 5,0);
                    graphics.drawImage(logoImages[0],logoX + 13 + 50, logoY + 83 + 5,0);
                    graphics.drawImage(logoImages[1],logoX + 13 + 103, logoY + 83 + 5,0);
                }
                if(logoStep == 4){
                    graphics.drawImage(logoImages[2],logoX + 13, logoY +77 + 10,0);
                    graphics.drawImage(logoImages[0],logoX + 13 + 50, logoY + 83 + 10,0);
                    graphics.drawImage(logoImages[1],logoX + 13 + 103, logoY + 83 + 10,0);
                }
                if(logoStep >= 5 && logoStep < 20) {
                    // Frames from index 5 are chosen by globalTick modulo 3, shifted by one and by
                    // two for the second and third positions, so the three positions show
                    // different frames.
                    graphics.drawImage(logoImages[5 + globalTick % 3],logoX+10,logoY+73,0);
                    graphics.drawImage(logoImages[5 + (globalTick - 1) % 3],logoX+10+52,logoY+73,0);
                    graphics.drawImage(logoImages[5 + (globalTick - 2) % 3],logoX+10+104,logoY+73,0);
                }
                if(logoStep == 21) {
                    graphics.drawImage(logoImages[5 + globalTick % 3],logoX+10,logoY+73,0);
                    graphics.drawImage(logoImages[2],logoX + 13 + 50, (logoY + 83) -10,0);
                    graphics.drawImage(logoImages[5 + (globalTick - 2) % 3],logoX+10+104,logoY+73,0);
                }
                if(logoStep == 22) {
                    graphics.drawImage(logoImages[4],logoX + 13, (logoY + 77) - 10,0);
                    graphics.drawImage(logoImages[2],logoX + 13 + 50, (logoY + 83) - 5,0);
                    graphics.drawImage(logoImages[5 + (globalTick - 2) % 3],logoX+10+104,logoY+73,0);
                }
                if(logoStep == 23) {
                    graphics.drawImage(logoImages[4],logoX + 13, logoY + 77,0);
                    graphics.drawImage(logoImages[2],logoX + 13 + 50, logoY + 83,0);
                    graphics.drawImage(logoImages[3],(logoX + 13 + 103 + 5),(logoY + 83) - 10,0);
                }
                if(logoStep == 24) {
                    graphics.drawImage(logoImages[4],logoX + 13, logoY + 77,0);
                    graphics.drawImage(logoImages[2],logoX + 13 + 50, logoY + 83,0);
                    graphics.drawImage(logoImages[3],(logoX + 13 + 103 + 5),(logoY + 83) - 5,0);
                }
                if(logoStep >= 25) {
                    graphics.drawImage(logoImages[4],logoX + 13, logoY + 87,0);
                    graphics.drawImage(logoImages[2],logoX + 13 + 50, logoY + 83,0);
                    graphics.drawImage(logoImages[3],(logoX + 13 + 103 + 5),(logoY + 88),0);
                }
                // logoStep advances once per paint call, so after 45 calls the images are dropped
                // and the loading screen takes over.
                logoStep++;
                if(logoStep == 45) {
                    logoStep = 0;
                    logoImages = null;
                    screen = 14;
                }
            }
            break;
            case 23:
                graphics.setColor(0,0,0);
                graphics.fillRect(0,0,screenWidth,screenHeight);
                graphics.drawImage(introImage, screenWidth / 2, screenHeight / 2, 3);
                // The splash shows for 30 paint calls; then its image is dropped and the logo
                // screen follows.
                if(introTicks < 30) {
                    introTicks++;
                } else {
                    screen = 22;
                    introImage = null;
                }
                break;
            default:
                break;
        }
    }

    ///
    /// Touch event routing: maps a tap to the key action of the current screen
    ///
    public final void pointerPressed(int x, int y) {
        int action = 5;
        switch(screen) {
            case 1:
                // Help screen: the bottom-right corner is Back, the upper half scrolls up, and the
                // rest scrolls down.
                if (x > (screenWidth - backButton.getBoundsWidth()) && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 7;
                } else if (y < screenHeight / 2) {
                    action = 1;
                } else {
                    action = 2;
                }
                break;
            case 3:
                if (x > (screenWidth - backButton.getBoundsWidth()) && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 7;
                }
                break;
            case 4:
                // Main menu: the left third moves up, the middle third confirms, and the right
                // third moves down.
                if (x < screenWidth / 3) {
                    action = 1;
                } else if (x > screenWidth / 3 && x < (screenWidth/ 3) << 1) {
                    action = 5;
                } else {
                    action = 2;
                }
                break;
            case 5:
                // Pause menu: the upper half moves up, the lower half above the band moves down,
                // and the left part of the band confirms through action 6.
                if (y < screenHeight / 2) {
                    action = 1;
                } else if (y > screenHeight / 2 && y < screenHeight - backButton.getBoundsHeight()) {
                    action = 2;
                } else if (x < screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 6;
                }
                break;
            case 6:
                // Bottom band of the game screen: the three icon thirds give 42, 48 and 35, the
                // codes of the star, zero and pound keys. Elsewhere in the band the left half
                // opens the shop (6) and the right half the menu (7). Taps on the board give the
                // default 5.
                if (y > (screenHeight - backButton.getBoundsHeight())) {
                    if(x > screenWidth / 2 - djImage.getWidth() / 2 - 5 && x < screenWidth / 2 - 5 - djImage.getWidth() / 6) {
                        action = 42;
                    } else if (x > screenWidth / 2 - djImage.getWidth() / 6 - 5 && x < screenWidth / 2 + djImage.getWidth() / 6) {
                        action = 48;
                    } else if (x > screenWidth / 2 + djImage.getWidth() / 6 + 5 && x < screenWidth / 2 + 5 + djImage.getWidth() / 6 + djImage.getWidth() / 3) {
                        action = 35;
                    } else if (x < (screenWidth / 2)) {
                        action = 6;
                    } else if (x > (screenWidth / 2)) {
                        action = 7;
                    }
                }
                break;
            case 7:
                if (y < screenHeight / 2) {
                    action = 1;
                } else if (y > screenHeight / 2 && y < screenHeight - backButton.getBoundsHeight()) {
                    action = 2;
                } else if (x < screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 5;
                } else if (x > screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 7;
                }
                break;
            case 8:
                // Scene selection: the left quarter moves to the previous scene, the right quarter
                // to the next, and the band confirms or goes back.
                if (x < screenWidth / 4 && y < screenHeight - backButton.getBoundsHeight()) {
                    action = 3;
                } else if (x > (screenWidth / 4) * 3 && y < screenHeight - backButton.getBoundsHeight()) {
                    action = 4;
                } else if (x < screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 5;
                } else if (x > screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 7;
                }
                break;
            case 11:
                // Difficulty selection: a third of the upper area both sets difficultyCursor and
                // confirms it, so one tap picks a difficulty.
                if (x < screenWidth / 3 && y < screenHeight - backButton.getBoundsHeight()) {
                    difficultyCursor = 0;
                    action = 5;
                } else if (x > screenWidth / 3 && x < (screenWidth/ 3) << 1 && y < screenHeight - backButton.getBoundsHeight()) {
                    difficultyCursor = 1;
                    action = 5;
                } else if (x > (screenWidth/ 3) << 1 && y < screenHeight - backButton.getBoundsHeight()) {
                    difficultyCursor = 2;
                    action = 5;
                } else if (x < screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 5;
                } else if (x > screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 7;
                }
                break;
            case 12:
                // Shop: without the popup, the halves move the hand; with the popup open, the
                // halves lower or raise the quantity.
                if (!confirmOpen) {
                    if (y < screenHeight / 2) {
                        action = 1;
                    } else if (y > screenHeight / 2 && y < screenHeight - backButton.getBoundsHeight()) {
                        action = 2;
                    }
                } else {
                    if (x < screenWidth / 2 && y < screenHeight - backButton.getBoundsHeight()) {
                        action = 3;
                    } else if (x > screenWidth / 2 && y < screenHeight - backButton.getBoundsHeight()) {
                        action = 4;
                    } 
                }
                // The bottom band overrides the regions above it: the left half confirms and the
                // right half goes back.
                if (x < screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 5;
                } else if (x > screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 7;
                }
                break;
            case 15:
                if (x < screenWidth / 2 && y < screenHeight - backButton.getBoundsHeight()) {
                    action = 3;
                } else if (x > (screenWidth / 2) && y < screenHeight - backButton.getBoundsHeight()) {
                    action = 4;
                } else if (x < screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 5;
                } else if (x > screenWidth / 2 && y > (screenHeight - backButton.getBoundsHeight())) {
                    action = 7;
                }
                break;
            case 16:
                action = 5;
                break;
            case 17:
                // Screens 17 to 21 split at the middle: the left half gives the confirming action
                // and the right half gives 7.
                if(x < screenWidth / 2){
                    action = 6;
                }else{
                    action = 7;
                }
                break;
            case 18:
                if(x < screenWidth / 2){
                    action = 5;
                }else{
                    action = 7;
                }
                break;
            case 19:
                if(x < screenWidth / 2){
                    action = 5;
                }else{
                    action = 7;
                }
                break;
            case 20:
                if(x < screenWidth / 2){
                    action = 5;
                }else{
                    action = 7;
                }
                break;
            case 21:
                if(x < screenWidth / 2){
                    action = 5;
                }else{
                    action = 7;
                }
                break;
            default:
                break;
        }
        keyPressed(action);
    }

    /**
     * Sends key code -1, which keyToAction turns into action 1 through its absolute value. A
     * release therefore stops help scrolling but does not restore fallSpeed.
     */
    public final void pointerReleased(int x, int y) {
        keyReleased(-1);
    }   

    ///
    ///按键处理程序
    ///
    public final void keyPressed(int keyCode) {
        int action = keyToAction(keyCode);
        switch (screen) {
            case 1:
                switch (action) {
                    // 50 and 56 are the 2 and 8 keys, and they scroll like Up and Down.
                    case 1:  
                    case 50: 
                        ScrollingText.scrollUp();
                        break;
                    case 2:  
                    case 56: 
                        ScrollingText.scrollDown();
                        break;
                    case 7: 
                        // lastScreen 6 means help was opened from the pause menu, so Back returns
                        // there and keeps bgImage for it. Otherwise Back returns to the main menu
                        // and drops bgImage as well.
                        if (lastScreen == 6) {
                            loadPauseMenuAssets();
                            screen = 5;
                            jiantouSprite = null;
                            qdImage = null;
                            zi1Image = null;
                            SpriteAnimator.clearCache();
                            System.gc();
                        } else {
                            loadMenuAssets();
                            screen = 4;
                            bgImage = null;
                            jiantouSprite = null;
                            qdImage = null;
                            zi1Image = null;
                            SpriteAnimator.clearCache();
                            System.gc();
                        }
                        break;
                }
                break;
            case 2:
                if (action == 7) {
                    screen = 4;
                }
                break;
            case 3:
                // Any key leaves the about screen and reloads the main menu.
                loadMenuAssets();
                screen = 4;
                bgImage = null;
                qdImage = null;
                zi1Image = null;
                SpriteAnimator.clearCache();
                System.gc();
                break;
            case 4:
                // Keys are ignored until the opening animation has given way to the menu.
                if (kjdhSprite.getFrameGroup() == 0) {
                    break;
                }
                switch(action) {
                    case 1:
                        if(menuCursor <= 0){
                            break;
                        }else{
                            // Up from 4 and Down from 2 step by two, skipping entry 3, which has
                            // no action. Starting from 0, the keys reach 1, 2, 4, 5 and 6.
                            if(menuCursor == 4){
                                menuCursor -= 2;
                            }else{
                                menuCursor -= 1;
                            }
                        }
                        break;
                    case 2:
                        if(menuCursor >= 6){
                            break;
                        }else{
                            if(menuCursor == 2) {
                                menuCursor += 2;
                            }else{
                                menuCursor += 1;
                            }
                        }
                        break;
                    case 5:
                    case 53:  
                        // The main menu becomes lastScreen, so the help screen returns here.
                        lastScreen = screen;
                        switch(menuCursor) {
                            case 0:
                                // new game
                                startNewGame();
                                break;
                            case 1:
                                // continue a saved game
                                if(mode != 2) {
                                    loadRecords();
                                } else {
                                    loadLevelAssets();
                                    loopPaused = false;
                                    screen = 6;
                                    releaseMenuAssets();
                                }
                                break;
                            case 2:
                                // Entry 2 opens the confirmation for visiting the platform page
                                // and exiting.
                                loadLogoAssets();
                                screen = 18;
                                releaseMenuAssets();
                                break;
                            case 4:
                                // introduction
                                loadHelpAssets();
                                screen = 1;
                                releaseMenuAssets();
                                break;
                            case 5:
                                // Entry 5 opens the about screen, loading its background and
                                // button images directly here.
                                if (bgBank == null) {
                                    if (screenWidth > 176) {
                                        if (DeviceInfo.deviceModel.equals("E62"))bgBank = new ImageBank("/bg_e62.b");
                                        else if (DeviceInfo.deviceModel.equals("N97"))bgBank = new ImageBank("/bg_n97.b");
                                        else bgBank = new ImageBank("/bg.b");
                                    } else if (screenWidth > 128) {
                                        bgBank = new ImageBank("/bg_176.b");
                                    } else {
                                        bgBank = new ImageBank("/bg_128.b");
                                    }
                                }
                                if (screenWidth > 128) {
                                    bgImage = bgBank.getImage("/2.png");
                                }else{
                                    bgImage = bgBank.getImage("/1.png");
                                }
                                bgBank = null;
                                if (actBank == null) {
                                    if (screenWidth > 176) {
                                        if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                                        else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                                        else actBank = new ImageBank("/act.b");
                                    } else if(screenWidth > 128) {
                                        actBank = new ImageBank("/act_176.b");
                                    } else {
                                        actBank = new ImageBank("/act_128.b");
                                    }
                                }
                                qdImage = actBank.getImage("/qd.png");
                                zi1Image = actBank.getImage("/zi1.png");
                                actBank = null;
                                screen = 3;
                                releaseMenuAssets();
                                break;
                            case 6:
                                screen = 20;
                                break;
                        }
                        break;
                }
                break;
            case 5:
                switch(action) {
                    case 1:
                        if (subCursor <= 0) {
                            break;
                        } else {
                            subCursor -= 1;
                        }
                        break;
                    case 2:
                        if (subCursor < 2) {
                            subCursor += 1;
                        }
                        break;
                    case 5:
                    case 6:
                        switch (subCursor) {
                            case 0:
                                // return to game
                                loopPaused = false;
                                loadLevelAssets();
                                screen = 6;
                                releasePauseMenuAssets();
                                break;
                            case 1:
                                // game introduction
                                loadHelpAssets();
                                lastScreen = 6;
                                screen = 1;
                                yxcdSprite = null;
                                SpriteAnimator.clearCache();
                                System.gc();
                                break;
                            case 2:
                                // back to main menu
                                screen = 19;
                                break;
                        }
                        break;
                }
                break;
            case 6:
                // Keys are ignored while a typed digit is still waiting for its writing animation.
                if (pendingTicks != 0) {
                    return;
                }
                // A result overlay takes the next key once its sprite has reached group 1, or at
                // once on 128-wide screens. A win starts a new puzzle and pays 910 coins instead
                // of 700 when luckyBonus is set and randomInt(0, 10) returns 0 to 3.
                if (wonVisible && (screenWidth > 128 && gxggSprite.getFrameGroup() != 0 || screenWidth == 128)) {
                    generatePuzzle();
                    if (screenWidth > 128) {
                        gxggSprite.playSequence(0, 0);
                        gxggSprite.setFrameIndex(0);
                    }
                    if (luckyBonus != 0 && randomInt(0, 10) < 4) {
                        coins += 910;
                    } else {
                        coins += 700;
                    }
                    wonVisible = false;
                    loopPaused = false;
                    return;
                }
                // After a loss, the puzzle, time, lives, challenge grid, queue and digit pool are
                // all reset, so the next game of any mode starts empty.
                if (lostVisible && (screenWidth > 128 && cgsbSprite.getFrameGroup() != 0 || screenWidth == 128)) {
                    if (screenWidth > 128) {
                        cgsbSprite.playSequence(0, 0);
                        cgsbSprite.setFrameIndex(0);
                    }
                    generatePuzzle();
                    timeLeft = totalTime;
                    livesLeft = 3;
                    challengeBoard = new byte[9][9];
                    fallingDigits = new byte[3];
                    for (int i = 0; i < 9; i++) {
                        digitPool[i] = (byte) (i + 1);
                    }
                    clashTicks = 0;
                    slideX = 0;
                    sideOffset = 0;
                    fallY = 0;
                    lostVisible = false;
                    clashShown = false;
                    loopPaused = false;
                    return;
                }
                // When the item notice is open, this key only closes it.
                if(itemUsed) {
                    itemUsed = false;
                    return;
                }

                switch (mode) {
                    case 0:
                    case 1:
                        switch (action) {
                            case 1: //Up
                                // Cursor moves wrap at the board's edges and reset candidateIndex,
                                // so smart Confirm starts from the lowest candidate in the new
                                // cell. Example: Up from row 0 goes to 8 * cellHeight, the bottom
                                // row.
                                candidateIndex = 0;
                                if (cursorRow > 0) {
                                    cursorRow -= cellHeight;
                                } else {
                                    cursorRow = cellHeight << 3;
                                }
                                break;
                            case 2: //Down
                                candidateIndex = 0;
                                if (cursorRow < cellHeight << 3) {
                                    cursorRow += cellHeight;
                                } else {
                                    cursorRow = 0;
                                }
                                break;
                            case 3: //Left
                                // While the picker is open, Left and Right move the highlight one
                                // glyph at a time between 0 and 9 glyphs, and the cursor stays
                                // where it is.
                                if (selectingDigit && mode < 2) {
                                    if (digitOffset > 0) {
                                        digitOffset -= userDigits.getWidth() / 10;
                                    }
                                    return;
                                }
                                candidateIndex = 0;
                                if (cursorCol > 0) {
                                    cursorCol -= cellWidth;
                                } else {
                                    cursorCol = cellWidth << 3;
                                }
                                break;
                            case 4: //Right
                                if (selectingDigit && mode < 2) {
                                    if (digitOffset < userDigits.getWidth() / 10 * 9) {
                                        digitOffset += userDigits.getWidth() / 10;
                                    }
                                    return;
                                }
                                candidateIndex = 0;
                                if (cursorCol < cellWidth << 3) {
                                    cursorCol += cellWidth;
                                } else {
                                    cursorCol = 0;
                                }
                                break;
                            case 5: //Confirm
                                // Two device models use the digit picker. The first Confirm opens
                                // it; the second writes the highlighted slot as slot + 1, where
                                // slot 9 gives 10, which is stored as 0 and empties the cell.
                                // Cells above 10 are locked and ignored.
                                if (DeviceInfo.deviceModel.equals("N97") || DeviceInfo.deviceModel.equals("E680")) {
                                    if (board[cursorRow / cellHeight][cursorCol / cellWidth] > 10) {
                                        return;
                                    }
                                    if (!selectingDigit) {
                                        selectingDigit = true;
                                        break;
                                    }
                                    int numberSelected = digitOffset / (userDigits.getWidth() / 10) + 1;
                                    if (numberSelected == 10) {
                                        numberSelected = 0;
                                    }
                                    board[cursorRow / cellHeight][cursorCol / cellWidth] = (byte) numberSelected;
                                    selectingDigit = false;
                                    digitOffset = 0;
                                } else if (smartCheck) {
                                    byte candidate = candidateDigit();
                                    if (candidate <= 9) {
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = candidate;
                                    }
                                } else if (board[cursorRow / cellHeight][cursorCol / cellWidth] <= 9) {
                                    // Without smart checking, Confirm clears a cell that is not
                                    // locked.
                                    board[cursorRow / cellHeight][cursorCol / cellWidth] = 0;
                                }
                                break;
                            case 6:
                                // open shop
                                loopPaused = true;
                                if (screenWidth > 128) {
                                    if (othersBank == null) {
                                        if (screenWidth > 176) {
                                            if (DeviceInfo.deviceModel.equals("E62"))othersBank = new ImageBank("/others_e62.b");
                                            else if (DeviceInfo.deviceModel.equals("N97"))othersBank = new ImageBank("/others_n97.b");
                                            else othersBank = new ImageBank("/others.b");
                                        } else if (screenWidth > 128) {
                                            othersBank = new ImageBank("/others_176.b");
                                        }
                                    }
                                    shopImage = othersBank.getImage("/shop.png");
                                    shopListImage = othersBank.getImage("/shoplist.png");
                                    if (moneyImage == null) {
                                        moneyImage = othersBank.getImage("/money.png");
                                    }
                                    gmcgImage = othersBank.getImage("/gmcg.png");
                                    othersBank = null;
                                }
                                if (actBank == null) {
                                    if (screenWidth > 176) {
                                        if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                                        else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                                        else actBank = new ImageBank("/act.b");
                                    } else if(screenWidth > 128) {
                                        actBank = new ImageBank("/act_176.b");
                                    } else {
                                        actBank = new ImageBank("/act_128.b");
                                    }
                                }
                                handSprite = new SpriteAnimator();
                                handSprite.load("/hand.a", actBank);
                                handSprite.posX = screenWidth / 2;
                                // The hand starts on row 0, at the base y of screenHeight / 2 -
                                // 20.
                                handSprite.posY = screenHeight / 2 - 20;
                                actBank = null;
                                screen = 12;
                                sceneImage = null;timerBar = null;time1Image = null;time2Image = null;ztImage = null;zt2Image = null;clashMarkImage = null;lifeImage = null;gameMenu = null;cgsbSprite = null;wingSprite = null;writeEngSprite = null;writeRomSprite = null;writeNumSprite = null;writeChinSprite = null;gxggSprite = null;
                                SpriteAnimator.clearCache();
                                System.gc();
                                break;
                            case 7:
                                // in-game menu
                                loopPaused = true;
                                loadPauseMenuAssets();
                                screen = 5;
                                releaseLevelAssets();
                                break;
                            case 35:
                                // reveal the answer of the current cell
                                if(revealItems > 0) {
                                    itemUsed = true;
                                    if (board[cursorRow / cellHeight][cursorCol / cellWidth] == 0) {
                                        solution[cursorRow / cellHeight][cursorCol / cellWidth] += 10;
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = solution[cursorRow / cellHeight][cursorCol / cellWidth];
                                    }
                                    revealItems--;
                                }
                                break;
                            case 42:
                                // lock in all correctly filled cells
                                if (clueItems > 0) {
                                    itemUsed = true;
                                    markCorrectCells();
                                    clueItems--;
                                }
                                break;
                            case 48:
                                // turn on smart checking for this round
                                if(smartCheckItems > 0) {
                                    itemUsed = true;
                                    smartCheck = true;
                                    smartCheckItems--;
                                }
                                break;
                            case 49:
                                // With smart check on, a digit key writes at once when
                                // canPlaceDigit allows it. Otherwise the digit waits in
                                // pendingValue for the writing animation on wide screens, or for
                                // the next loop pass on 128-wide ones. Locked cells accept
                                // nothing.
                                if(smartCheck) {
                                    if (canPlaceDigit(1)) {
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = 1;
                                    }
                                } else if(board[cursorRow / cellHeight][cursorCol / cellWidth] < 10){
                                    if (screenWidth > 128) {
                                        showWritingSprite((byte) 1);
                                    }
                                    pendingNumber = true;
                                    pendingValue = 1;
                                }
                                break;
                            // The keys 2 to 9 follow the same pattern; their codes 50 to 57 carry
                            // the digit as the code minus 48.
                            case 50:
                                if(smartCheck) {
                                    if (canPlaceDigit(2)) {
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = 2;
                                    }
                                } else if(board[cursorRow / cellHeight][cursorCol / cellWidth] < 10) {
                                    if (screenWidth > 128) {
                                        showWritingSprite((byte) 2);
                                    }
                                    pendingNumber = true;
                                    pendingValue = 2;
                                }
                                break;
                            case 51:
                                if(smartCheck) {
                                    if (canPlaceDigit(3)) {
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = 3;
                                    }
                                } else if(board[cursorRow / cellHeight][cursorCol / cellWidth] < 10) {
                                    if (screenWidth > 128) {
                                        showWritingSprite((byte) 3);
                                    }
                                    pendingNumber = true;
                                    pendingValue = 3;
                                }
                                break;
                            case 52:
                                if(smartCheck) {
                                    if (canPlaceDigit(4)) {
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = 4;
                                    }
                                } else if(board[cursorRow / cellHeight][cursorCol / cellWidth] < 10) {
                                    if (screenWidth > 128) {
                                        showWritingSprite((byte) 4);
                                    }
                                    pendingNumber = true;
                                    pendingValue = 4;
                                }
                                break;
                            case 53:
                                if(smartCheck) {
                                    if (canPlaceDigit(5)) {
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = 5;
                                    }
                                } else if(board[cursorRow / cellHeight][cursorCol / cellWidth] < 10) {
                                    if (screenWidth > 128) {
                                        showWritingSprite((byte) 5);
                                    }
                                    pendingNumber = true;
                                    pendingValue = 5;
                                }
                                break;
                            case 54:
                                if(smartCheck) {
                                    if (canPlaceDigit(6)) {
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = 6;
                                    }
                                } else if(board[cursorRow / cellHeight][cursorCol / cellWidth] < 10) {
                                    if (screenWidth > 128) {
                                        showWritingSprite((byte) 6);
                                    }
                                    pendingNumber = true;
                                    pendingValue = 6;
                                }
                                break;
                            case 55:
                                if(smartCheck) {
                                    if (canPlaceDigit(7)) {
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = 7;
                                    }
                                } else if(board[cursorRow / cellHeight][cursorCol / cellWidth] < 10) {
                                    if (screenWidth > 128) {
                                        showWritingSprite((byte) 7);
                                    }
                                    pendingNumber = true;
                                    pendingValue = 7;
                                }
                                break;
                            case 56:
                                if(smartCheck) {
                                    if (canPlaceDigit(8)) {
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = 8;
                                    }
                                } else if(board[cursorRow / cellHeight][cursorCol / cellWidth] < 10) {
                                    if (screenWidth > 128) {
                                        showWritingSprite((byte) 8);
                                    }
                                    pendingNumber = true;
                                    pendingValue = 8;
                                }
                                break;
                            case 57:
                                if(smartCheck) {
                                    if (canPlaceDigit(9)) {
                                        board[cursorRow / cellHeight][cursorCol / cellWidth] = 9;
                                    }
                                } else if(board[cursorRow / cellHeight][cursorCol / cellWidth] < 10) {
                                    if (screenWidth > 128) {
                                        showWritingSprite((byte) 9);
                                    }
                                    pendingNumber = true;
                                    pendingValue = 9;
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (action) {
                            case 2: //Down: speed up the falling digit
                                // keyReleased sets the speed back to 2 when Down is released.
                                fallSpeed = 6;
                                return;
                            case 3: //Left
                                // Sideways moves start only after the slide-in has finished and
                                // while no conflict is showing. The bound 2 * cellWidth + slideX +
                                // sideOffset > 0 keeps the target column, one left of the current
                                // one, at 0 or more. Above the board the digit moves freely.
                                if (!clashShown && slideX >= cellWidth + cellWidth / 2 - fixedDigits.getWidth() / 10 / 2 && 2 * cellWidth + slideX + sideOffset > 0) {
                                    if (fallY - boardTop < 0) {
                                        sideOffset -= cellWidth;
                                        return;
                                    }
                                    // The row is taken at the glyph's bottom edge, fallY plus the
                                    // glyph height. This stops a digit that has partly entered a
                                    // row from sliding into an occupied cell of that row.
                                    if (challengeBoard[(fallY - boardTop + fixedDigits.getHeight()) / cellHeight][(3 * cellWidth + slideX + sideOffset) / cellWidth - 1] == 0) {
                                        sideOffset -= cellWidth;
                                        return;
                                    } 
                                }
                                break;
                            case 4: //Right
                                // The right bound keeps the current position left of column 8, so
                                // the column one to the right is still on the board.
                                if (!clashShown && slideX >= cellWidth + cellWidth / 2 - fixedDigits.getWidth() / 10 / 2 && ((screenWidth - (cellWidth * 9)) / 2) + 3 * cellWidth + slideX + sideOffset < ((screenWidth - (cellWidth * 9)) / 2) + 8 * cellWidth) {
                                    if (fallY - boardTop < 0) {
                                        sideOffset += cellWidth;
                                        return;
                                    }
                                    if (challengeBoard[(fallY - boardTop + fixedDigits.getHeight()) / cellHeight][(3 * cellWidth + slideX + sideOffset) / cellWidth + 1] == 0) {
                                        sideOffset += cellWidth;
                                        return;
                                    } 
                                }
                                break;
                            case 7:
                                loopPaused = true;
                                loadPauseMenuAssets();
                                screen = 5;
                                releaseLevelAssets();
                                break;
                        }
                        break;
                }
                break;
            case 7:
                // Keys are ignored while mode is 3 to 5, during the confirm animation.
                if(mode > 2) {
                    return;
                }
                switch (action) {
                    case 1:
                        if(mode > 0) {
                            mode--;
                        }
                        if(screenWidth > 128) {
                            moshiSprite.playSequence(0, mode);
                        }
                        break;
                    case 2:
                        if(mode < 2) {
                            mode++;
                        }
                        if(screenWidth > 128) {
                            moshiSprite.playSequence(0, mode);
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        // Wide screens add 3 to play the confirm animation and let paint carry on
                        // from there. 128-wide screens go straight to difficulty selection and
                        // keep bgImage and forwardImage for its text list.
                        if(screenWidth > 128) {
                            mode += 3;
                        } else {
                            screen = 11;
                        }
                        break;
                    case 7:
                        if(screenWidth > 128) {
                            loadStyleAssets();
                            screen = 15;
                        }else{
                            loadMenuAssets();
                            screen = 4;
                        }
                        releaseModeAssets();
                        break;
                }
                break;
            case 8:
                // While the locked-scene tip is open, the next key only closes it.
                if(lockedTipShown){
                    lockedTipShown = false;
                    return;
                }
                switch (action) {
                    case 3:
                        if(bgIndex > 0) {
                            bgIndex--;
                        }
                        bgSelectSprite.setFrameGroup(bgIndex);
                        break;
                    case 4:
                        if(bgIndex < 3) {
                            bgIndex++;
                        }
                        bgSelectSprite.setFrameGroup(bgIndex);
                        break;
                    case 5:
                    case 6:
                        // A scene can be chosen only if bgIndex + 1 is at most unlockLevel;
                        // otherwise the tip opens. beijingImage is dropped here because the style
                        // screen draws only its sprite.
                        if((bgIndex + 1) <= unlockLevel) {
                            loadStyleAssets();
                            screen = 15;
                            releaseSceneAssets();
                            beijingImage = null;
                        } else {
                            lockedTipShown = true;
                        }
                        break;
                    case 7:
                        loadMenuAssets();
                        screen = 4;
                        releaseSceneAssets();
                        break;
                }
                break;
            case 11:
                // Keys are ignored during the confirm animation, while difficultyCursor is 3 to 5.
                if(difficultyCursor > 2) {
                    return;
                }
                switch (action) {
                    case 1:
                    case 50:
                        // On 128-wide screens the list is vertical, so Up and Down move through
                        // it. On wide screens Left and Right (and the 4 and 6 keys) move instead
                        // and replay the sprite group.
                        if(screenWidth == 128 && difficultyCursor > 0) {
                            difficultyCursor--;
                        }
                        break;
                    case 2:
                    case 56:
                        if(screenWidth == 128 && difficultyCursor < 2) {
                            difficultyCursor++;
                        }
                        break;
                    case 3:
                    case 52:
                        if(screenWidth > 128) {
                            if(difficultyCursor > 0) {
                                difficultyCursor--;
                            }
                            hardSprite.playSequence(0, difficultyCursor);
                        }
                        break;
                    case 4:
                    case 54:
                        if(screenWidth > 128) {
                            if(difficultyCursor < 2) {
                                difficultyCursor++;
                            }
                            hardSprite.playSequence(0, difficultyCursor);
                        }
                        break;
                    case 5:
                    case 6:
                        if(screenWidth > 128) {
                            difficultyCursor += 3;
                        } else {
                            // 128-wide screens have no confirm animation, so the game starts here
                            // with the same steps paint runs on wide screens.
                            difficultyCursor += 3;
                            difficulty = difficultyCursor;
                            totalTime = (difficulty - 2) * 10 * 60;
                            timeLeft = totalTime;
                            generatePuzzle();
                            loopPaused = false;
                            loadLevelAssets();
                            screen = 6;
                            hardSprite = null;
                            bgImage = null;
                            forwardImage = null;
                            SpriteAnimator.clearCache();
                            System.gc();
                        }
                        break;
                    case 7:
                        // Going back to mode selection puts mode back to 0.
                        mode = 0;
                        loadModeAssets();
                        screen = 7;
                        releaseDifficultyAssets();
                        break;
                }
                break;
            case 12:
                // Each notice needs one key to close it before any other shop key acts.
                if(buyReady == false) {
                    buyReady = true;
                    return;
                }
                if(buyDone == true) {
                    buyDone = false;
                    return;
                } 
                if(!confirmOpen) {
                    switch (action) {
                        case 1:
                            // Up and Down move the hand one row, a sixth of the height, wrapping
                            // from the first row to the third and back, and restart the help line
                            // from the right edge.
                            handSprite.posY -= screenHeight / 6;
                            scrollX = screenWidth;
                            if(handSprite.posY > (screenHeight / 2 - 20) + ((screenHeight / 6) << 1)) {
                                handSprite.posY = screenHeight / 2 - 20;
                            }
                            if(handSprite.posY < screenHeight / 2 - 20) {
                                handSprite.posY = screenHeight / 2 - 20 + ((screenHeight / 6) << 1);
                            }
                            break;
                        case 2:
                            handSprite.posY += screenHeight / 6;
                            scrollX = screenWidth;
                            if(handSprite.posY > (screenHeight / 2 - 20) + ((screenHeight / 6) << 1)) {
                                handSprite.posY = screenHeight / 2 - 20;
                            }
                            if(handSprite.posY < screenHeight / 2 - 20) {
                                handSprite.posY = screenHeight / 2 - 20 + ((screenHeight / 6) << 1);
                            }
                            break;
                        case 5:
                        case 6:
                            confirmOpen = true;
                            break;
                        case 7:
                            // leave the shop
                            buyCount = 0;
                            confirmOpen = false;
                            loadLevelAssets();
                            screen = 6;
                            shopImage = null;shopListImage = null;if(mode != 0)moneyImage = null;gmcgImage = null;handSprite = null;
                            SpriteAnimator.clearCache();
                            System.gc();
                            break;
                    }
                    return;
                }
                // purchase popup
                switch (action) {
                    // Left and Right change buyCount. While the popup is open, keys other than 3
                    // to 7 are ignored.
                    case 3:
                        if(buyCount > 0) {
                            buyCount--;
                        }
                        return;
                    case 4:
                        buyCount++;
                        return;
                    case 5:
                    case 6: 
                        // Prices per row: 1000 for clue items, 800 for smart check and 500 for
                        // reveal. Example: 3 reveal items with 2000 coins cost 1500, leaving 500.
                        // When the cost is more than coins, buyReady goes false and the popup
                        // stays open with its quantity.
                        switch((handSprite.posY - screenHeight / 2 + 20) / (screenHeight / 6)) {
                            case 0:
                                if(buyCount * 1000 <= coins) {
                                    clueItems += buyCount;
                                    coins -= buyCount * 1000;
                                    if(buyCount != 0) {
                                        buyDone = true;
                                    }
                                }else{
                                    buyReady = false;
                                }
                                break;
                            case 1:
                                if(buyCount * 800 <= coins) {
                                    smartCheckItems += buyCount;
                                    coins -= buyCount * 800;
                                    if(buyCount != 0) {
                                        buyDone = true;
                                    }
                                }else{
                                    buyReady = false;
                                }
                                break;
                            case 2:
                                if(buyCount * 500 <= coins) {
                                    revealItems += buyCount;
                                    coins -= buyCount * 500;
                                    if(buyCount != 0) {
                                        buyDone = true;
                                    }
                                }else{
                                    buyReady = false;
                                }
                                break;
                        }
                        if(!buyReady){
                            return;
                        }
                        break;
                    case 7:
                        break;
                    default:
                        return;
                }
                // A purchase or Back closes the popup and resets the quantity.
                buyCount = 0;
                confirmOpen = false;
                return;
            case 15:
                switch (action) {
                    case 1:
                    case 3:
                        // Up or Left and Down or Right step the writing style between 0 and 3.
                        if(writingStyle > 0) {
                            writingStyle--;
                        }
                        xzSprite.setFrameGroup(writingStyle);
                        break;
                    case 2:
                    case 4:
                        if(writingStyle < 3) {
                            writingStyle++;
                        }
                        xzSprite.setFrameGroup(writingStyle);
                        break;
                    // Confirm goes on to mode selection; Back returns to scene selection.
                    case 5:
                    case 6:
                        loadModeAssets();
                        screen = 7;
                        releaseStyleAssets();
                        break;
                    case 7:
                        loadSceneAssets();
                        screen = 8;
                        releaseStyleAssets();
                        break;
                }
                break;
            case 16:
                // Returns to the screen that was showing when the app was hidden, and resumes the
                // loop only for the game screen.
                if(lastScreen == 6) {
                    loopPaused = false;
                }
                screen = lastScreen;
                break;
            case 18:
                switch(action){
                    case 5:
                    case 6:
                    case 53:
                        // run performs the exit in its outer loop, which keeps running because the
                        // loop is paused on this screen.
                        exitRequested = true;
                        break;
                    case 7:
                        loadMenuAssets();
                        screen = 4;
                        logo8Image = null;
                        System.gc();
                        break;
                }
                break;
            case 19:
                switch(action){
                    case 5:
                    case 6:
                    case 53:
                        // Returning to the main menu saves progress: coins and timeLeft as two
                        // ints in record 1 of "time", then the game in record 1 of "data". A
                        // failure in either store only prints a stack trace.
                        difficultyCursor = 0;
                        try {
                            recordStore = RecordStore.openRecordStore("time", true);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                            try {
                                dataOutputStream.writeInt(coins);
                                dataOutputStream.writeInt(timeLeft);
                                byte[] byteArray = byteArrayOutputStream.toByteArray();
                                if (recordStore.getNumRecords() != 0) {
                                    recordStore.setRecord(1, byteArray, 0, byteArray.length);
                                }else {
                                    recordStore.addRecord(byteArray, 0, byteArray.length);
                                }
                                dataOutputStream.close();
                                recordStore.closeRecordStore();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (RecordStoreException e) {
                            e.printStackTrace();
                        }
                        // Layout of the 175-byte save: byte 0 is mode, 1 to 81 solution row by
                        // row, 82 to 162 board, 163 to 167 the spare bytes, 168 to 170 the item
                        // counts, then scene, difficulty, luckyBonus and writing style. Cell (8,
                        // 8) lands at 81 for solution and 162 for board.
                        byte[] saveData = new byte[175];
                        try {
                            if (mode != 2) {
                                for (int i = 0;i < 9;i++) {
                                    for (int j = 0;j < 9;j++) {
                                        saveData[i * 9 + j + 1] = solution[i][j];
                                        saveData[i * 9 + j + 81 + 1] = board[i][j];
                                    }
                                }
                                saveData[0] = mode;
                                saveData[163] = savedSpareU;
                                saveData[164] = savedSpareV;
                                saveData[165] = savedSpareW;
                                saveData[166] = savedSpareX;
                                saveData[167] = savedSpareY;
                                saveData[168] = clueItems;
                                saveData[169] = smartCheckItems;
                                saveData[170] = revealItems;
                                saveData[171] = bgIndex;
                                saveData[172] = difficulty;
                                saveData[173] = luckyBonus;
                                saveData[174] = writingStyle;
                            } else {
                                saveData[0] = mode;
                            }
                            recordStore = RecordStore.openRecordStore("data", true);
                            // setRecord(1) overwrites the first record, and addRecord creates it
                            // when the store is empty; RMS numbers the first record 1.
                            if (recordStore.getNumRecords() != 0) {
                                recordStore.setRecord(1, saveData, 0, saveData.length);
                            } else {
                                recordStore.addRecord(saveData, 0, saveData.length);
                            }
                            recordStore.closeRecordStore();
                        } catch (RecordStoreException e) {
                            e.printStackTrace();
                        }
                        recordStore = null;
                        loadMenuAssets();
                        screen = 4;
                        releasePauseMenuAssets();
                        break;
                    case 7:
                        screen = 5;
                        break;
                }
                break;
            case 20:
                switch(action){
                    case 5:
                    case 6:
                    case 53:
                        loadLogoAssets();
                        screen = 21;
                        releaseMenuAssets();
                        break;
                    // Back returns to the menu without reloading, because the exit prompt was
                    // opened without releasing the menu's images.
                    case 7:
                        screen = 4;
                        break;
                }
                break;
            case 21:
                switch (action) {
                    case 5:
                    case 6:
                    case 53:
                        exitRequested = true;
                        break;
                    case 7:
                        parentMidlet.destroyApp(true);
                        break;
                }
                break;
        }
    }

    ///
    ///Key release handler: stops text scrolling and the fast drop
    ///
    public final void keyReleased(int keyCode) {
        int action = keyToAction(keyCode);
        ScrollingText.stopScroll();
        if (screen == 6 && action == 2) {
            fallSpeed = 2;
        }
    }

    ///
    ///Lock in every correctly filled cell
    ///
    private void markCorrectCells() {
        for (int r = 0; r < 9; r++) {
            for (int cellIndex = 0; cellIndex < 9; cellIndex++) {
                // Only typed digits 1 to 9 that match the answer are locked. Adding 10 to both
                // arrays keeps them equal, so the win check still passes and the cell is drawn in
                // the fixed style.
                if ((board[r][cellIndex] == solution[r][cellIndex]) && board[r][cellIndex] <= 9 && board[r][cellIndex] > 0) {
                    solution[r][cellIndex] += 10;
                    board[r][cellIndex] += 10;
                } 
            }
        }
    }

    ///
    ///Draw a random unused digit from the pool, refilling it once empty
    ///
    private byte nextPoolDigit() {
        do {
            byte candidate = (byte) (randomInt(0, 9) + 1);
            if (digitPool[candidate - 1] != 0) {
                digitPool[candidate - 1] = 0;
                return candidate;
            }
            for (int j = 0; j < 9 && digitPool[j] == 0; j++) {
                if (j == 8) {
                    for (int k = 0; k < 9; k++) {
                        digitPool[k] = (byte) (k + 1);
                    }
                }
            }
        } while (true);
    }

    ///
    ///Pick a digit that can still go into the selected cell
    ///
    private byte candidateDigit() {
        if (board[cursorRow / cellHeight][cursorCol / cellWidth] > 9) {
            return 20;
        }
        byte[] candidates = {1,2,3,4,5,6,7,8,9};
        // The box start is the index rounded down to a multiple of 3; row 7 gives 6.
        int boxStartRow = cursorRow / cellHeight - cursorRow / cellHeight % 3;
        int boxStartCol = cursorCol / cellWidth - cursorCol / cellWidth % 3;
        for (int boxR = boxStartRow; boxR < (boxStartRow + 3); boxR++) {
            for(int boxC = boxStartCol; boxC < (boxStartCol + 3); boxC++){
                if (solution[boxR][boxC] > 9) {
                    candidates[solution[boxR][boxC] - 1 - 10] = 0;
                }
                if (board[boxR][boxC] != 0) {
                    if (board[boxR][boxC] <= 9) {
                        candidates[board[boxR][boxC] - 1] = 0;
                    } else {
                        candidates[board[boxR][boxC] - 1 - 10] = 0;
                    }
                }
            }
        }
        for (int k = 0; k < 9; k++) {
            if (solution[k][cursorCol / cellWidth] > 9) {
                candidates[solution[k][cursorCol / cellWidth] - 1 - 10] = 0;
            }
            if (board[k][cursorCol / cellWidth] != 0) {
                if (board[k][cursorCol / cellWidth] <= 9) {
                    candidates[board[k][cursorCol / cellWidth] - 1] = 0;
                } else {
                    candidates[board[k][cursorCol / cellWidth] - 1 - 10] = 0;
                }
            }
            if (solution[cursorRow / cellHeight][k] > 9) {
                candidates[solution[cursorRow / cellHeight][k] - 1 - 10] = 0;
            }
            if (board[cursorRow / cellHeight][k] != 0) {
                if (board[cursorRow / cellHeight][k] <= 9) {
                    candidates[board[cursorRow / cellHeight][k] - 1] = 0;
                } else {
                    candidates[board[cursorRow / cellHeight][k] - 1 - 10] = 0;
                }
            }
        }
        // An index left at 9 by an empty result starts again from the beginning.
        if (candidateIndex >= 9) {
            candidateIndex = 0;
        }
        while (candidateIndex < 9) {
            if (candidates[candidateIndex] != 0) {
                return candidates[candidateIndex];
            }
            candidateIndex++;
        }
        return 0;
    }

    ///
    ///Can place digit check
    ///
    private boolean canPlaceDigit(int digit) {
        if (board[cursorRow / cellHeight][cursorCol / cellWidth] > 9) {
            return false;
        }
        int blockRow = cursorRow / cellHeight - cursorRow / cellHeight % 3;
        int blockCol = cursorCol / cellWidth - cursorCol / cellWidth % 3;
        key:{
            for (int r = blockRow; r < blockRow + 3; r++) {
                for(int c = blockCol; c < blockCol + 3; c++){
                    // The cell itself is part of all three checks, so pressing the digit it
                    // already holds changes nothing, while a different digit already in the cell
                    // does not block the new one.
                    if (solution[r][c] == digit + 10 || board[r][c] == digit || board[r][c] == digit + 10) {
                        break key;
                    }
                }
            }
            for (int lineIdx = 0; lineIdx < 9; lineIdx++) {
                if (solution[lineIdx][cursorCol / cellWidth] == digit + 10 || solution[cursorRow / cellHeight][lineIdx] == digit + 10 || board[lineIdx][cursorCol / cellWidth] == digit || board[cursorRow / cellHeight][lineIdx] == digit || board[lineIdx][cursorCol / cellWidth] == digit + 10 || board[cursorRow / cellHeight][lineIdx] == digit + 10) {
                    break key;
                }
            }
            return true;
        }
        return false;
    }

    ///
    ///Find conflicting cell; returns true when there is none
    ///
    private boolean findConflict(byte[][] grid, int x, int y, int value) {
        for (int blockR = y / cellHeight - y / cellHeight % 3; blockR < y / cellHeight - y / cellHeight % 3 + 3; blockR++) {
            for(int blockC = x / cellWidth - x / cellWidth % 3; blockC < x / cellWidth - x / cellWidth % 3 + 3; blockC++){
                if (grid[blockR][blockC] == value) {
                    conflictRow = blockR;
                    conflictCol = blockC;
                    return false;
                }
            }
        }
        for (int i = 0; i < 9; i++) {
            if (grid[i][x / cellWidth] == value) {
                conflictRow = i;
                conflictCol = x / cellWidth;
                return false;
            }
            if (grid[y / cellHeight][i] == value) {
                conflictRow = y / cellHeight;
                conflictCol = i;
                return false;
            }
        }
        conflictRow =  -1;
        conflictCol =  -1;
        return true;
    }

    ///
    ///Load main menu assets
    ///
    private void loadMenuAssets() {
        if (othersBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))othersBank = new ImageBank("/others_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))othersBank = new ImageBank("/others_n97.b");
                else othersBank = new ImageBank("/others.b");
            } else if (screenWidth > 128) {
                othersBank = new ImageBank("/others_176.b");
            } else {
                othersBank = new ImageBank("/others_128.b");
            }
        }
        menuImage = othersBank.getImage("/menu.png");
        beijingImage = othersBank.getImage("/beijin.png");
        mainMenuBg = othersBank.getImage("/mainmenufontbg.png");
        othersBank = null;
        if (actBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                else actBank = new ImageBank("/act.b");
            } else if(screenWidth > 128) {
                actBank = new ImageBank("/act_176.b");
            } else {
                actBank = new ImageBank("/act_128.b");
            }
        }
        kjdhSprite = new SpriteAnimator();
        kjdhSprite.load("/kjdh.a", actBank);
        kjdhSprite.posX = screenWidth / 2;
        kjdhSprite.posY = screenHeight / 2;
        actBank = null;
    }

    ///
    ///Release main menu assets
    ///
    private void releaseMenuAssets() {
        beijingImage = null;
        menuImage = null;
        mainMenuBg = null;
        kjdhSprite = null;
        SpriteAnimator.clearCache();
        System.gc();
    }

    ///
    ///Release main menu assets but keep the background
    ///
    private void releaseMenuKeepBackground() {
        menuImage = null;
        mainMenuBg = null;
        kjdhSprite = null;
        SpriteAnimator.clearCache();
        System.gc();
    }

    ///
    ///Load scene selection assets
    ///
    private void loadSceneAssets() {
        if (othersBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))othersBank = new ImageBank("/others_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))othersBank = new ImageBank("/others_n97.b");
                else othersBank = new ImageBank("/others.b");
            } else if (screenWidth > 128) {
                othersBank = new ImageBank("/others_176.b");
            } else {
                othersBank = new ImageBank("/others_128.b");
            }
        }
        if (beijingImage == null) {
            beijingImage=othersBank.getImage("/beijin.png");
        }
        bjImage=othersBank.getImage("/bj.png");
        othersBank = null;
        if (actBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                else actBank = new ImageBank("/act.b");
            } else if (screenWidth > 128) {
                actBank = new ImageBank("/act_176.b");
            } else {
                actBank = new ImageBank("/act_128.b");
            }
        }
        bgSelectSprite = new SpriteAnimator();
        bgSelectSprite.load("/bgselect.a", actBank);
        bgSelectSprite.posX = screenWidth / 2;
        bgSelectSprite.posY = screenHeight / 2;
        actBank = null;
    }

    ///
    ///Release scene selection assets
    ///
    private void releaseSceneAssets() {
        bjImage = null;
        bgSelectSprite = null;
        SpriteAnimator.clearCache();
        System.gc();
    }

    ///
    ///Load writing style selection assets
    ///
    private void loadStyleAssets() {
        if (actBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                else actBank = new ImageBank("/act.b");
            } else if (screenWidth > 128) {
                actBank = new ImageBank("/act_176.b");
            } else {
                actBank = new ImageBank("/act_128.b");
            }
        }
        xzSprite = new SpriteAnimator();
        xzSprite.load("/xz.a", actBank);
        xzSprite.posX = screenWidth / 2;
        xzSprite.posY = screenHeight / 2;
        // The sprite starts on the group of the current writingStyle.
        xzSprite.playSequence(0, writingStyle);
        actBank = null;
    }

    ///
    ///Release writing style selection assets
    ///
    private void releaseStyleAssets() {
        xzSprite = null;
        SpriteAnimator.clearCache();
        System.gc();
    }

    ///
    ///Load game mode selection assets
    ///
    private void loadModeAssets() {
        if (screenWidth > 128) {
            if (actBank == null) {
                if (screenWidth > 176) {
                    if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                    else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                    else actBank = new ImageBank("/act.b");
                } else if (screenWidth > 128) {
                    actBank = new ImageBank("/act_176.b");
                }
            }
            moshiSprite = new SpriteAnimator();
            moshiSprite.load("/moshi.a", actBank);
            moshiSprite.posX = screenWidth / 2;
            moshiSprite.posY = screenHeight / 2;
            moshiSprite.playSequence(0, mode);
        } else {
            if (bgBank == null) {
                bgBank = new ImageBank("/bg_128.b");
            }
            if (bgImage == null) {
                bgImage = bgBank.getImage("/1.png");
            }
            bgBank = null;
            if (othersBank == null) {
                othersBank = new ImageBank("/others_128.b");
            }
            if (forwardImage == null) {
                forwardImage = othersBank.getImage("/forward.png");
            }
            othersBank = null;
        }
        actBank = null;
    }

    ///
    ///Release game mode selection assets
    ///
    private void releaseModeAssets() {
        moshiSprite = null;
        if (screenWidth == 128) {
            bgImage = null;
            forwardImage = null;
        }
        SpriteAnimator.clearCache();
        System.gc();
    }

    ///
    ///Load difficulty selection assets
    ///
    private void loadDifficultyAssets() {
        if (screenWidth > 128) {
            if (actBank == null) {
                if (screenWidth > 176) {
                    if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                    else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                    else actBank = new ImageBank("/act.b");
                } else if (screenWidth > 128) {
                    actBank = new ImageBank("/act_176.b");
                }
            }
            hardSprite = new SpriteAnimator();
            hardSprite.load("/hard.a", actBank);
            hardSprite.posX = screenWidth / 2;
            hardSprite.posY = screenHeight / 2;
            actBank = null;
        }
    }

    ///
    ///Release difficulty selection assets
    ///
    private void releaseDifficultyAssets() {
        hardSprite = null;
        SpriteAnimator.clearCache();
        System.gc();
    }

    ///
    ///Load in-game assets for the current mode, scene and writing style
    ///
    private void loadLevelAssets() {
        loopPaused = false;
        if (othersBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))othersBank = new ImageBank("/others_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))othersBank = new ImageBank("/others_n97.b");
                else othersBank = new ImageBank("/others.b");
            } else if (screenWidth > 128) {
                othersBank = new ImageBank("/others_176.b");
            } else {
                othersBank = new ImageBank("/others_128.b");
            }
        }
        if (mode == 0 && screenWidth > 128) {
            moneyImage = othersBank.getImage("/money.png");
        }
        if (mode == 1 && screenWidth > 128) {
            timerBar = othersBank.getImage("/jdt.png");
            time1Image = othersBank.getImage("/time1.png");
            time2Image = othersBank.getImage("/time2.png");
        }
        // djImage is kept between calls and loaded only when missing.
        if (mode != 2) {
            if (djImage == null) {
                djImage = othersBank.getImage("/dj.png");
            }
            if (screenWidth > 128) {
                ztImage = othersBank.getImage("/zt.png");
                zt2Image = othersBank.getImage("/zt2.png");
            }
        } else {
            clashMarkImage = othersBank.getImage("/q.png");
            lifeImage = othersBank.getImage("/x.png");
        }
        counterDigits = othersBank.getImage("/jq.png");
        othersBank = null;
        if (gameBank == null) {
            if (screenWidth > 176) {
                gameBank = new ImageBank("/game.b");
            } else if (screenWidth > 128) {
                gameBank = new ImageBank("/game_176.b");
            } else {
                gameBank = new ImageBank("/game_128.b");
            }
        }
        // Digit strips follow the writing style. writingStyle 2 loads "/num3.png" for fixed digits
        // and "/num3_3.png" for typed ones.
        fixedDigits = gameBank.getImage("/num" + (writingStyle + 1) + ".png");
        userDigits = gameBank.getImage("/num" + (writingStyle + 1) + "_" + (writingStyle + 1) + ".png");
        gameBank = null;
        if (bgBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))bgBank = new ImageBank("/bg_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))bgBank = new ImageBank("/bg_n97.b");
                else bgBank = new ImageBank("/bg.b");
            } else if (screenWidth > 128) {
                bgBank = new ImageBank("/bg_176.b");
            } else {
                bgBank = new ImageBank("/bg_128.b");
            }
        }
        sceneImage = bgBank.getImage("/" + (bgIndex + 1) + ".png");
        bgBank = null;
        if (actBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                else actBank = new ImageBank("/act.b");
            } else if(screenWidth > 128) {
                actBank = new ImageBank("/act_176.b");
            } else {
                actBank = new ImageBank("/act_128.b");
            }
        }
        // Classic and timed games get the menu, wing and writing sprites on wide screens.
        // Challenge gets only the button images for its menu key.
        if (mode != 2){
            if (screenWidth > 128) {
                gameMenu = new SpriteAnimator();
                gameMenu.load("/gamemenu.a", actBank);
                gameMenu.posX = screenWidth / 2;
                gameMenu.posY = screenHeight / 2;
                wingSprite = new SpriteAnimator();
                wingSprite.load("/wing.a", actBank);
                wingSprite.posX = screenWidth / 2;
                wingSprite.posY = screenHeight / 2;
                switch (writingStyle) {
                    case 0:
                        writeEngSprite = new SpriteAnimator();
                        writeEngSprite.load("/writeEng.a", actBank);
                        writeEngSprite.posX = screenWidth / 2;
                        writeEngSprite.posY = screenHeight / 2;
                        writeEngSprite.setPlaying(false);
                        // The sprite is parked on group 9 and not playing. showWritingSprite
                        // switches it to group digit - 1, so groups 0 to 8 hold the nine digits.
                        writeEngSprite.playSequence(0, 9);
                        break;
                    case 1:
                        writeRomSprite = new SpriteAnimator();
                        writeRomSprite.load("/writeRom.a", actBank);
                        writeRomSprite.posX = screenWidth / 2;
                        writeRomSprite.posY = screenHeight / 2;
                        writeRomSprite.setPlaying(false);
                        writeRomSprite.playSequence(0, 9);
                        break;
                    case 2:
                        writeNumSprite = new SpriteAnimator();
                        writeNumSprite.load("/writeNum.a", actBank);
                        writeNumSprite.posX = screenWidth / 2;
                        writeNumSprite.posY = screenHeight / 2;
                        writeNumSprite.setPlaying(false);
                        writeNumSprite.playSequence(0, 9);
                        break;
                    case 3:
                        writeChinSprite = new SpriteAnimator();
                        writeChinSprite.load("/writeChin.a", actBank);
                        writeChinSprite.posX = screenWidth / 2;
                        writeChinSprite.posY = screenHeight / 2;
                        writeChinSprite.setPlaying(false);
                        writeChinSprite.playSequence(0, 9);
                        break;
                }
            }
        } else {
            qdImage = actBank.getImage("/qd.png");
            zi2Image = actBank.getImage("/zi2.png");
        }
        // The loss and win sprites are created for every mode on wide screens.
        if (screenWidth > 128) {
            cgsbSprite = new SpriteAnimator();
            cgsbSprite.load("/cgsb.a", actBank);
            cgsbSprite.posX = screenWidth / 2;
            cgsbSprite.posY = screenHeight / 2;
            gxggSprite = new SpriteAnimator();
            gxggSprite.load("/gxgg.a", actBank);
            gxggSprite.posX = screenWidth / 2;
            gxggSprite.posY = screenHeight / 2;
        }
        actBank = null;
    }

    ///
    ///Release in-game assets
    ///
    private void releaseLevelAssets() {
        sceneImage = null;
        timerBar = null;
        time1Image = null;
        time2Image = null;
        djImage = null;
        ztImage = null;
        zt2Image = null;
        clashMarkImage = null;
        lifeImage = null;
        counterDigits = null;
        gameMenu = null;
        cgsbSprite = null;
        wingSprite = null;
        writeEngSprite = null;
        writeRomSprite = null;
        writeNumSprite = null;
        writeChinSprite = null;
        gxggSprite = null;
        SpriteAnimator.clearCache();
        System.gc();
    }

    ///
    ///Load in-game menu assets
    ///
    private void loadPauseMenuAssets() {
        if (actBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                else actBank = new ImageBank("/act.b");
            } else if (screenWidth > 128) {
                actBank = new ImageBank("/act_176.b");
            }
        }
        if (screenWidth > 128) {
            yxcdSprite = new SpriteAnimator();
            yxcdSprite.load("/yxcd.a", actBank);
            yxcdSprite.posX = screenWidth / 2;
            yxcdSprite.posY = screenHeight / 2;
        }
        actBank = null;
        if (othersBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))othersBank = new ImageBank("/others_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))othersBank = new ImageBank("/others_n97.b");
                else othersBank = new ImageBank("/others.b");
            } else if (screenWidth > 128) {
                othersBank = new ImageBank("/others_176.b");
            } else {
                othersBank = new ImageBank("/others_128.b");
            }
        }
        if (screenWidth > 128) {
            othersBank.getImage("/sz.png");
        } else {
            forwardImage = othersBank.getImage("/forward.png");
        }
        othersBank = null;
        if (bgBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))bgBank = new ImageBank("/bg_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))bgBank = new ImageBank("/bg_n97.b");
                else bgBank = new ImageBank("/bg.b");
            } else if (screenWidth > 128) {
                bgBank = new ImageBank("/bg_176.b");
            } else {
                bgBank = new ImageBank("/bg_128.b");
            }
        }
        // The background is 2.png on wide screens and 1.png on 128-wide ones.
        if (screenWidth > 128) {
            bgImage = bgBank.getImage("/2.png");
        } else {
            bgImage = bgBank.getImage("/1.png");
        }
        bgBank = null;
    }

    ///
    ///Release in-game menu assets
    ///
    private void releasePauseMenuAssets() {
        yxcdSprite = null;
        bgImage = null;
        forwardImage = null;
        SpriteAnimator.clearCache();
        System.gc();
    }

    ///
    ///Load help screen assets
    ///
    private void loadHelpAssets() {
        if (bgBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))bgBank = new ImageBank("/bg_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))bgBank = new ImageBank("/bg_n97.b");
                else bgBank = new ImageBank("/bg.b");
            } else if (screenWidth > 128) {
                bgBank = new ImageBank("/bg_176.b");
            } else {
                bgBank = new ImageBank("/bg_128.b");
            }
        }
        if (screenWidth > 128) {
            bgImage = bgBank.getImage("/2.png");
        } else {
            bgImage = bgBank.getImage("/1.png");
        }
        bgBank = null;
        if (actBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))actBank = new ImageBank("/act_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))actBank = new ImageBank("/act_n97.b");
                else actBank = new ImageBank("/act.b");
            } else if(screenWidth > 128) {
                actBank = new ImageBank("/act_176.b");
            } else {
                actBank = new ImageBank("/act_128.b");
            }
        }
        jiantouSprite = new SpriteAnimator();
        jiantouSprite.load("/jiantou.a", actBank);
        jiantouSprite.posX = screenWidth / 2;
        jiantouSprite.posY = screenHeight / 2;
        qdImage = actBank.getImage("/qd.png");
        zi1Image = actBank.getImage("/zi1.png");
        actBank = null;
    }

    ///
    ///Load the game channel logo
    ///
    private void loadLogoAssets() {
        if (othersBank == null) {
            if (screenWidth > 176) {
                if (DeviceInfo.deviceModel.equals("E62"))othersBank = new ImageBank("/others_e62.b");
                else if (DeviceInfo.deviceModel.equals("N97"))othersBank = new ImageBank("/others_n97.b");
                else othersBank = new ImageBank("/others.b");
            } else if (screenWidth > 128) {
                othersBank = new ImageBank("/others_176.b");
            } else {
                othersBank = new ImageBank("/others_128.b");
            }
        }
        logo8Image = othersBank.getImage("/logo8.png");
        othersBank = null;
    }

    ///
    ///Main loop: per-screen updates, game logic, timer and frame pacing
    ///
    public final void run() {
        do {
            switch(screen) {
                case 4:
                    // Once the opening animation ends, the menu sprite moves to group 1, and only
                    // then do paint and keyPressed show and drive the menu.
                    if (kjdhSprite.getFrameGroup() == 0 && kjdhSprite.isFinished()) {
                        kjdhSprite.playSequence(0, 1);
                    }
                    break;
                case 6:
                    // The won and lost sprites move from their opening set 0 to set 1 once played.
                    // On screens wider than 128, a key only acts on the result after that switch;
                    // 128-wide screens have no such sprites.
                    if (wonVisible && screenWidth > 128 && gxggSprite.getFrameGroup() == 0 && gxggSprite.isFinished()) {
                        gxggSprite.playSequence(0, 1);
                    }
                    if (lostVisible && screenWidth > 128 && cgsbSprite.getFrameGroup() == 0 && cgsbSprite.isFinished()) {
                        cgsbSprite.playSequence(0, 1);
                    }
                    break;
                case 12:
                    // animTick wraps after 10000, so the shop's modulo-4 shift keeps cycling.
                    animTick++;
                    if(animTick > 10000) {
                        animTick = 0;
                    }
                    break;
                case 14:
                    // Runs once: cuts the frame tiles that drawFrame needs from properties.png,
                    // then loads the main menu. 128-wide screens go to the menu here; wider ones
                    // wait in paint for the progress sprite to finish.
                    if(!resourcesLoaded) {
                        if (screenWidth > 176) {
                            if (DeviceInfo.deviceModel.equals("E62"))othersBank = new ImageBank("/others_e62.b");
                            else if (DeviceInfo.deviceModel.equals("N97"))othersBank = new ImageBank("/others_n97.b");
                            else othersBank = new ImageBank("/others.b");
                        } else if (screenWidth > 128) {
                            othersBank = new ImageBank("/others_176.b");
                        } else {
                            othersBank = new ImageBank("/others_128.b");
                        }
                        propertiesImage = othersBank.getImage("/properties.png");
                        // cut the frame sheet into a 3x3 grid of tiles
                        int w = propertiesImage.getWidth() / 3;
                        int h = propertiesImage.getHeight() / 3;
                        Image[] tiles;
                        if (propertiesImage == null) {
                            tiles = null;
                        } else {
                            // columns and rows come out as 3 when the sheet's sides are multiples
                            // of 3. That gives tiles 0 to 8 row by row: corners 0, 2, 6 and 8,
                            // edges 1, 3, 5 and 7, and centre 4.
                            int columns = propertiesImage.getWidth() / w;
                            int rows = propertiesImage.getHeight() / h;
                            tiles = new Image[columns * rows];
                            for (int t = 0; t < columns * rows; t++) {
                                tiles[t] = Image.createImage(propertiesImage, t % columns * w, t / columns * h, w, h, 0);
                            }
                        }
                        // This replaces the initial eight-slot array; from here on, drawFrame can
                        // index up to 8.
                        frameTiles = tiles;
                        othersBank = null;
                        SpriteAnimator.clearCache();
                        loadMenuAssets();
                        if(screenWidth == 128) {
                            screen = 4;
                        }
                        resourcesLoaded = true;
                    }
                    break;
            }

            try {
                while (!loopPaused) {
                    long iterationStart = System.currentTimeMillis();
                    if (screen == 6) {
                        if (screenWidth > 128) {
                            if(mode != 2){
                                // After the wing's group 1 finishes, the wing switches to group 2,
                                // the count of placed digits restarts, and the pending digit's
                                // writing begins. showWritingSprite held that writing back while
                                // group 1 played.
                                if(wingSprite.getFrameGroup() == 1 && wingSprite.isFinished()){
                                    wingSprite.playSequence(0, 2);
                                    numbersPlaced = 0;
                                    showWritingSprite(pendingValue);
                                }
                                // pendingTicks becomes nonzero on the first frame after a digit
                                // key, which blocks keyPressed, so the cursor cannot move before
                                // the digit is written.
                                if (pendingNumber) {
                                    pendingTicks++;
                                }
                                // When the style's writing sprite has finished on an unlocked
                                // cell, the sprite returns to group 9, pendingValue is written at
                                // the cursor and counted, and the wing goes back to group 0. While
                                // the sprite is still writing, the wing plays group 2.
                                switch(writingStyle) {
                                    case 0:
                                        if (writeEngSprite.isFinished() && (board[cursorRow / cellHeight][cursorCol / cellWidth] < 10)) {
                                            writeEngSprite.playSequence(0, 9);
                                            board[cursorRow / cellHeight][cursorCol / cellWidth] = pendingValue;
                                            ++numbersPlaced;
                                            pendingNumber = false;
                                            pendingTicks = 0;
                                            wingSprite.playSequence(0, 0);
                                        }else if(writeEngSprite.getFrameGroup() != 9 && !writeEngSprite.isFinished() && board[cursorRow / cellHeight][cursorCol / cellWidth] < 10){
                                            wingSprite.playSequence(0, 2);
                                        }
                                        break;
                                    case 1:
                                        if (writeRomSprite.isFinished() && (board[cursorRow / cellHeight][cursorCol / cellWidth] < 10)) {
                                            writeRomSprite.playSequence(0, 9);
                                            board[cursorRow / cellHeight][cursorCol / cellWidth] = pendingValue;
                                            ++numbersPlaced;
                                            pendingNumber = false;
                                            pendingTicks = 0;
                                            wingSprite.playSequence(0, 0);
                                        }else if(writeRomSprite.getFrameGroup() != 9 && !writeRomSprite.isFinished() && board[cursorRow / cellHeight][cursorCol / cellWidth] < 10){
                                            wingSprite.playSequence(0, 2);
                                        }
                                        break;
                                    case 2:
                                        if (writeNumSprite.isFinished() && (board[cursorRow / cellHeight][cursorCol / cellWidth] < 10)) {
                                            writeNumSprite.playSequence(0, 9);
                                            board[cursorRow / cellHeight][cursorCol / cellWidth] = pendingValue;
                                            ++numbersPlaced;
                                            pendingNumber = false;
                                            pendingTicks = 0;
                                            wingSprite.playSequence(0, 0);
                                        }else if(writeNumSprite.getFrameGroup() != 9 && !writeNumSprite.isFinished() && board[cursorRow / cellHeight][cursorCol / cellWidth] < 10){
                                            wingSprite.playSequence(0, 2);
                                        }
                                        break;
                                    case 3:
                                        if (writeChinSprite.isFinished() && (board[cursorRow / cellHeight][cursorCol / cellWidth] < 10)) {
                                            writeChinSprite.playSequence(0, 9);
                                            board[cursorRow / cellHeight][cursorCol / cellWidth] = pendingValue;
                                            ++numbersPlaced;
                                            pendingNumber = false;
                                            pendingTicks = 0;
                                            wingSprite.playSequence(0, 0);
                                        }else if(writeChinSprite.getFrameGroup() != 9 && !writeChinSprite.isFinished() && board[cursorRow / cellHeight][cursorCol / cellWidth] < 10){
                                            wingSprite.playSequence(0, 2);
                                        }
                                        break;
                                }
                            }
                            if (mode == 2 && clashShown) {
                                clashTicks++;
                                if (clashTicks > 30) {
                                    // Row and column come from the same position the digit landed
                                    // at, so slideX, sideOffset and fallY must not change between
                                    // the landing and this reset.
                                    challengeBoard[(fallY - boardTop) / cellHeight][(3 * cellWidth + slideX + sideOffset) / cellWidth] = 0;
                                    clashTicks = 0;
                                    conflictRow = -1;
                                    conflictCol = -1;
                                    slideX = 0;
                                    sideOffset = 0;
                                    fallY = 0;
                                    fallingDigits[2] = fallingDigits[1];
                                    fallingDigits[1] = fallingDigits[0];
                                    fallingDigits[0] = nextPoolDigit();
                                    clashShown = false;
                                }
                            }
                        } else {
                            // Narrow screens have no writing animation, so a pending digit is
                            // written on the next frame.
                            if(mode != 2) {
                                if (pendingNumber) {
                                    board[cursorRow / cellHeight][cursorCol / cellWidth] = pendingValue;
                                }
                                pendingNumber = false;
                                pendingTicks = 0;
                            }
                            if (mode == 2 && clashShown) {
                                clashTicks++;
                                if (clashTicks > 30) {
                                    challengeBoard[(fallY - boardTop) / cellHeight][(3 * cellWidth + slideX + sideOffset) / cellWidth] = 0;
                                    clashTicks = 0;
                                    conflictRow = -1;
                                    conflictCol = -1;
                                    slideX = 0;
                                    sideOffset = 0;
                                    fallY = 0;
                                    fallingDigits[2] = fallingDigits[1];
                                    fallingDigits[1] = fallingDigits[0];
                                    fallingDigits[0] = nextPoolDigit();
                                    clashShown = false;
                                }
                            }
                        }
                    }
                    try {
                        repaint();
                        // Results are checked only on the game screen and only while no win is
                        // showing. A win or loss sets loopPaused, which ends the inner loop so the
                        // outer switch can move the result sprite on.
                        if (screen == 6 && !wonVisible) {
                            check:
                            switch (mode) {
                                case 0: // classic: won once the board is full and correct
                                    for (int r = 0; r < 9; r++) {
                                        for (int c = 0; c < 9; c++) {
                                            if (board[r][c] == 0) {
                                                break check;
                                            }
                                        }
                                    }
                                    for (int r = 0;r < 9;r++) {
                                        for (int c = 0;c < 9;c++) {
                                            if (board[r][c] != solution[r][c]) {
                                                break check;
                                            }
                                        }
                                    }
                                    wonVisible = true;
                                    loopPaused = true;
                                    break;
                                case 1: // timed: as classic, lost once the time runs out
                                    // break check leaves the whole switch, so an incomplete or
                                    // wrong board skips the loss below. The loss is reached only
                                    // once timeLeft is 0 or less.
                                    if (timeLeft > 0) {
                                        for (int r = 0; r < 9; r++) {
                                            for (int c = 0; c < 9; c++) {
                                                if (board[r][c] == 0) {
                                                    break check;
                                                }
                                            }
                                        }
                                        for (int r = 0;r < 9;r++) {
                                            for (int c = 0;c < 9;c++) {
                                                if (board[r][c] != solution[r][c]) {
                                                    break check;
                                                }
                                            }
                                        }
                                        wonVisible = true;
                                        loopPaused = true;
                                        break;
                                    }
                                    lostVisible = true;
                                    loopPaused = true;
                                    break;
                                case 2: // challenge: digits fall into the board
                                    // Challenge mode advances only while no conflict is on
                                    // display. clashTicks stays nonzero from a conflicting landing
                                    // until the wrong digit is removed.
                                    if (clashTicks == 0) {
                                        // All three entries are zero at the start of a challenge
                                        // and after a loss reset; the queue is then filled from
                                        // the pool.
                                        if (fallingDigits[0] == 0 && fallingDigits[1] == 0 && fallingDigits[2] == 0) {
                                            fallingDigits[0] = nextPoolDigit();
                                            fallingDigits[1] = nextPoolDigit();
                                            fallingDigits[2] = nextPoolDigit();
                                        }
                                        // Slide-in: slideX grows by 2 per frame until the glyph is
                                        // centred in column 4. Example: 24-pixel cells and
                                        // 14-pixel glyphs give a target of 24 + 12 - 7 = 29,
                                        // reached at slideX 30, so the column is (72 + 30) / 24 =
                                        // 4.
                                        if (slideX < cellWidth + cellWidth / 2 - fixedDigits.getWidth() / 10 / 2) {
                                            slideX += 2;
                                            break;
                                        }
                                        if (slideX >= cellWidth + cellWidth / 2 - fixedDigits.getWidth() / 10 / 2 && fallY < boardTop + 8 * cellHeight) {
                                            // Until fallY passes boardTop, the digit is above the
                                            // board and falls with no checks, through the fallY
                                            // step below.
                                            if (fallY - boardTop > 0) {
                                                // The digit keeps falling while the cell directly
                                                // below it is empty. fallSpeed is 2 normally and 6
                                                // while Down is held.
                                                if (challengeBoard[(fallY - boardTop) / cellHeight + 1][(3 * cellWidth + slideX + sideOffset) / cellWidth] == 0) {
                                                    fallY += fallSpeed;
                                                    break;
                                                }
                                                // On landing, findConflict checks the digit's cell.
                                                // With no conflict the value stays in challengeBoard
                                                // and the queue shifts: the preview becomes the
                                                // falling digit, the next digit becomes the preview,
                                                // and a new pool digit becomes next.
                                                if (findConflict(challengeBoard, 3 * cellWidth + slideX + sideOffset, fallY - boardTop, fallingDigits[2])) {
                                                    challengeBoard[(fallY - boardTop) / cellHeight][(3 * cellWidth + slideX + sideOffset) / cellWidth] = fallingDigits[2];
                                                    slideX = 0;
                                                    sideOffset = 0;
                                                    fallY = 0;
                                                    fallingDigits[2] = fallingDigits[1];
                                                    fallingDigits[1] = fallingDigits[0];
                                                    fallingDigits[0] = nextPoolDigit();
                                                    break;
                                                }
                                                // A clashing value is still written so it can be
                                                // shown with its markers. clashShown starts the
                                                // 30-frame timer that removes it again.
                                                challengeBoard[(fallY - boardTop) / cellHeight][(3 * cellWidth + slideX + sideOffset) / cellWidth] = fallingDigits[2];
                                                clashShown = true;
                                                // Lives start at 3, so three conflicts bring them to
                                                // 0 and the fourth conflict ends the game.
                                                if (livesLeft > 0) {
                                                    livesLeft--;
                                                    break;
                                                }
                                                // Final score is 10 per filled cell of the challenge
                                                // grid. It is added to challengeScore and appended to the
                                                // score store.
                                                for (int r = 0;r < 9;r++) {
                                                    for (int c = 0;c < 9;c++) {
                                                        if (challengeBoard[r][c] != 0) {
                                                            challengeScore += 10;
                                                        }
                                                    }
                                                }
                                                saveScore(challengeScore);
                                                lostVisible = true;
                                                loopPaused = true;
                                                break;
                                            }
                                            fallY += fallSpeed;
                                            break;
                                        }
                                        // The bottom row is reached once fallY is 8 rows below
                                        // boardTop. Landing there follows the same rules as
                                        // landing on a digit.
                                        if (fallY >= boardTop + 8 * cellHeight) {
                                            if (findConflict(challengeBoard, 3 * cellWidth + slideX + sideOffset, fallY - boardTop, fallingDigits[2])) {
                                                challengeBoard[(fallY - boardTop) / cellHeight][(3 * cellWidth + slideX + sideOffset) / cellWidth] = fallingDigits[2];
                                                slideX = 0;
                                                sideOffset = 0;
                                                fallY = 0;
                                                fallingDigits[2] = fallingDigits[1];
                                                fallingDigits[1] = fallingDigits[0];
                                                fallingDigits[0] = nextPoolDigit();
                                                break;
                                            }
                                            challengeBoard[(fallY - boardTop) / cellHeight][(3 * cellWidth + slideX + sideOffset) / cellWidth] = fallingDigits[2];
                                            clashShown = true;
                                            if (livesLeft > 0) {
                                                livesLeft--;
                                                break;
                                            }
                                            for (int i = 0;i < 9;i++) {
                                                for (int j = 0;j < 9;j++) {
                                                    if (challengeBoard[i][j] != 0) {
                                                        challengeScore += 10;
                                                    }
                                                }
                                            }
                                            saveScore(challengeScore);
                                            lostVisible = true;
                                            loopPaused = true;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        long elapsed = System.currentTimeMillis() - iterationStart;
                        // Countdown: tickRemainder gains frameDelay minus the frame's work time,
                        // or the full frameDelay when the work took under 1 ms. Each time it
                        // reaches 1000, one second comes off timeLeft and the remainder restarts
                        // at 0. Example: with 10 ms of work it gains 40 per frame, so a second
                        // passes every 25 frames.
                        if (screen == 6 && mode == 1) {
                            if (elapsed < 1L) {
                                tickRemainder += frameDelay;
                            } else {
                                tickRemainder = (int) (tickRemainder + (frameDelay - elapsed));
                            }
                            if (tickRemainder >= 1000) {
                                timeLeft--;
                                tickRemainder = 0;
                            }
                        }
                        // globalTick wraps after 100000 to stay well inside the int range.
                        globalTick++;
                        if (globalTick > 100000) {
                            globalTick = 0;
                        }
                        // Sleeps for what is left of frameDelay, or for a full frameDelay when the
                        // frame already took that long.
                        if (elapsed < frameDelay) {
                            Thread.sleep(frameDelay - elapsed);
                        } else {
                            Thread.sleep(frameDelay);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // While paused, frames still count and repaint every frameDelay, which keeps the
                // splash, menus and overlays animating.
                globalTick++;
                if (globalTick > 100000) {
                    globalTick = 0;
                }
                repaint();
                // Exit: opens the platform page through the midlet, picking one of two addresses
                // by device model, then destroys the midlet and ends this thread.
                if(exitRequested) {
                    if(DeviceInfo.deviceModel.equals("L7") || DeviceInfo.deviceModel.equals("L6") || DeviceInfo.deviceModel.equals("E398") || DeviceInfo.deviceModel.equals("N6101") || DeviceInfo.deviceModel.equals("E258")) {
                        parentMidlet.openPlatformUrl("http://play.games.example/gamecms/go/jpgd");
                    }else {
                        parentMidlet.openPlatformUrl("http://go.games.example/gcomm1/portal/spchannel.do?url=http://play.games.example/wap/s.do?j=3channel");
                    }
                    parentMidlet.destroyApp(true);
                    parentMidlet.notifyDestroyed();
                    return;
                } else {
                    Thread.sleep(frameDelay);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (true);
    }

    ///
    ///Record store: load coins, time and the saved game
    ///
    private void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("time", true);
            if (recordStore.getNumRecords() != 0) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                try {
                    coins = dataInputStream.readInt();
                    timeLeft = dataInputStream.readInt();
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        try {
            recordStore = RecordStore.openRecordStore("data", true);
            if (recordStore.getNumRecords() != 0) {
                byte[] data = recordStore.getRecord(1);
                recordStore.closeRecordStore();
                // The challenge branch takes only the mode from the record and resumes with the
                // state already in memory.
                mode = data[0];
                if (data[0] != 2) {
                    for (int r = 0; r < 9; r++) {
                        for (int c = 0; c < 9; c++) {
                            solution[r][c] = data[r * 9 + c + 1];
                            board[r][c] = data[r * 9 + c + 81 + 1];
                        }
                    }
                    savedSpareU = data[163];
                    savedSpareV = data[164];
                    savedSpareW = data[165];
                    savedSpareX = data[166];
                    savedSpareY = data[167];
                    clueItems = data[168];
                    smartCheckItems = data[169];
                    revealItems = data[170];
                    bgIndex = data[171];
                    difficulty = data[172];
                    // A timed game resumes with its own length, as the difficulty screen sets it.
                    totalTime = (difficulty - 2) * 10 * 60;
                    luckyBonus = data[173];
                    writingStyle = data[174];
                    loadLevelAssets();
                    loopPaused = false;
                    screen = 6;
                    releaseMenuAssets();
                } else {
                    loadLevelAssets();
                    loopPaused = false;
                    screen = 6;
                    releaseMenuAssets();
                }
            } else {
                recordStore.closeRecordStore();
                // Without a saved game this starts fresh, the same way a new game does.
                startNewGame();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        recordStore = null;
    }

    /**
     * New game from the main menu: fresh progress, then scene selection, or mode selection on
     * 128-wide screens.
     */
    private void startNewGame() {
        // resetProgress gives 2000 coins and no items before the player chooses a scene or mode.
        resetProgress();
        if(screenWidth > 128) {
            loadSceneAssets();
            screen = 8;
            releaseMenuKeepBackground();
        } else {
            loadModeAssets();
            screen = 7;
            releaseMenuAssets();
        }
    }

    ///
    ///Record store: append a challenge score
    ///
    private void saveScore(int score) {
        try {
            recordStore = RecordStore.openRecordStore("score2", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(score);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(byteArray, 0, byteArray.length);
            dataOutputStream.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordStore = null;
    }

    /**
     * Starts the writing animation for digit (1 to 9) in the chosen style's sprite, at group digit
     * - 1 from frame 0. Once three digits have been written since the last reset, it plays wing
     * group 1 first and skips the writing; run starts the writing when that group finishes.
     */
    private void showWritingSprite(byte digit) {
        if(numbersPlaced >= 3 && wingSprite.getFrameGroup() != 1) {
            wingSprite.playSequence(0, 1);
        }
        if(wingSprite.getFrameGroup() != 1) {
            switch(writingStyle) {
                case 0:
                    writeEngSprite.playSequence(0, digit - 1);
                    writeEngSprite.setFrameIndex(0);
                    writeEngSprite.setPlaying(true);
                    break;
                case 1:
                    writeRomSprite.playSequence(0, digit - 1);
                    writeRomSprite.setFrameIndex(0);
                    writeRomSprite.setPlaying(true);
                    break;
                case 2:
                    writeNumSprite.playSequence(0, digit - 1);
                    writeNumSprite.setFrameIndex(0);
                    writeNumSprite.setPlaying(true);
                    break;
                case 3:
                    writeChinSprite.playSequence(0, digit - 1);
                    writeChinSprite.setFrameIndex(0);
                    writeChinSprite.setPlaying(true);
                    break;
            }
        }
    }

    ///
    ///Key code → action mapper
    ///
    private int keyToAction(int keyCode) {
        int absKey = Math.abs(keyCode);
        if (smallScreen) {
            switch (absKey) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 2;
            }
        }
        switch (absKey) {
            case 20:
                return 5;
            case 21:
                return 6;
            case 22:
                return 7;
        }
        return absKey;
    }

    /**
     * Turns off smart check for the new puzzle and asks PuzzleGenerator for level difficulty - 3,
     * which is 0 to 2 for difficulties 3 to 5. For each cell the character minus 48 is the value:
     * values above 9 are given cells and go into board, other cells leave board at 0, and solution
     * always receives the full value.
     */
    private void generatePuzzle() {
        smartCheck = false;
        puzzleString = PuzzleGenerator.generate((byte) (difficulty - 3));
        for (int i = 0;i < 9;i++) {
            for (int j = 0;j < 9;j++) {
                if ((byte) (puzzleString.charAt(i * 9 + j) - 48) > 9) {
                    board[i][j] = (byte) (puzzleString.charAt(i * 9 + j) - 48);
                } else {
                    board[i][j] = 0;
                }
                solution[i][j] = (byte) (puzzleString.charAt(i * 9 + j) - 48);
            }
        }
    }

    /**
     * Fresh progress for a new game: no items, the spare bytes zeroed, difficulty 3 and 2000
     * coins. Scene, style, luckyBonus and mode keep their current values.
     */
    private void resetProgress() {
        clueItems = 0;
        smartCheckItems = 0;
        revealItems = 0;
        savedSpareU = 0;
        savedSpareV = 0;
        savedSpareW = 0;
        savedSpareY = 0;
        savedSpareX = 0;
        difficulty = 3;
        coins = 2000;
    }

    /**
     * Draws a bordered panel from the nine tiles. It fills the inside, inset by 5 pixels, then
     * tiles the top and bottom edges across and the sides down under clips that keep them off the
     * corners, then draws the corners unclipped. The tile size is tile 0's width, used for heights
     * too. It resets the clip and leaves the colour white for the caller's text.
     */
    private static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(12276053);
        graphics.fillRect(x + 5, y + 5, w - 10, h - 10);
        int tileSize = frameTiles[0].getWidth();
        graphics.setClip(x - 3, y, w -4, h);
        // One extra tile per edge covers the remainder left by the division, and the clip cuts off
        // the overflow. Example: w 100 with 16-pixel tiles draws 7 tiles along the top.
        for (int i = 0;i < w / tileSize + 1;i++) {
            graphics.drawImage(frameTiles[1], x + tileSize * i + 4, y, 0);
            graphics.drawImage(frameTiles[7], x + tileSize * i + 4, y + h - tileSize, 0);
        }
        graphics.setClip(x, y + 3, w, h - 6);
        for (int i = 0;i < h / tileSize + 1;i++) {
            graphics.drawImage(frameTiles[3], x, y + tileSize * i, 0);
            graphics.drawImage(frameTiles[5], x + w - tileSize, y + tileSize * i, 0);
        }
        graphics.setClip(0,0,screenWidth,screenHeight);
        graphics.drawImage(frameTiles[0],x,y,0);
        graphics.drawImage(frameTiles[2],x + w - tileSize,y,0);
        graphics.drawImage(frameTiles[6],x,y + h - tileSize,0);
        graphics.drawImage(frameTiles[8],x + w - tileSize,y + h - tileSize,0);
        graphics.setColor(0xFFFFFF);
    }

    /**
     * Splits text into lines at '\n' and wherever the running width passes width; the character
     * that overflows starts the next line and counts toward its width. A '\n' is appended so the
     * last line is always flushed. A width of 0 splits only at '\n', and an empty string yields one
     * empty line. Example with 12-pixel characters and width 24: "ABCD" gives "AB" and "CD".
     */
    private static String[] wrapText(String text, int width) {
        int lineStart = 0;
        int lineWidth = 0;
        Vector lines = new Vector();
        String str = text + '\n';
        for (int i = 0;i < str.length();i++) {
            if (width != 0) {
                lineWidth += uiFont.charWidth(str.charAt(i));
            }
            if ((str.charAt(i) == '\n') || lineWidth > width) {
                lines.addElement(str.substring(lineStart, i));
                lineStart = i;
                if (str.charAt(i) == '\n') {
                    lineStart++;
                }
                // After an overflow lineStart equals i, so the new line starts with the width of
                // the overflowing character. After a '\n', lineStart is i + 1 and the width starts
                // from 0.
                lineWidth = lineStart == i ? uiFont.charWidth(str.charAt(i)) : 0;
            }
        }
        String[] strings = new String[lines.size()];
        for (int i = 0; i < lines.size();i++) {
            strings[i] = (String) lines.elementAt(i);
        }
        return strings;
    }

    /**
     * Called when the canvas is hidden. It remembers the screen, pauses the game loop and shows
     * screen 16, whose next key returns. The check stops a second call from overwriting lastScreen
     * with 16.
     */
    public final void hideNotify() {
        if (screen != 16) {
            lastScreen = screen;
            loopPaused = true;
            screen = 16;
        }
    }

    ///
    ///Non-negative random value below max, 0 when max is 0; min is not used
    ///
    public static int randomInt(int min, int max) {
        if (max != 0) {
            return Math.abs(rng.nextInt() % max);
        }
        return 0;
    }
}
