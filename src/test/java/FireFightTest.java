/*
 * Drives the FireFight MIDlet inside a headless MicroEmulator and checks its screens, keys, clock,
 * sounds and stored top score through its fields. Each test starts a fresh MIDlet in start and
 * sends keys through the emulator's display, and press, screen and onEventThread queue work on the
 * event thread with callSerially so it runs in order with the key events. Screen is a recording
 * Graphics that keeps the strings and images drawn, so tests can read a painted frame. Sounds are
 * checked by capturing standard output, where the Sound stub prints one hex line per clip. The
 * later tests skip the event thread and call game methods or paint directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays FireFight the way MicroEmulator runs it: the emulator starts the MIDlet without a window,
 * its own timer ticks, and keys go to the current screen with the emulator's key codes.
 */
public class FireFightTest {
    /**
     * SOFT_LEFT is -6, the same code as FullCanvas.KEY_SOFTKEY1, so the canvas gets it in
     * keyPressed like any other key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;
    /**
     * The real console is kept here so restoreConsole can put it back after start has redirected
     * System.out into output.
     */
    static final PrintStream CONSOLE = System.out;

    /**
     * Collects every line the Sound stub prints, so played can search it for a clip's hex text.
     */
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    FireFight game;

    @Before
    public void start() {
        // Autoflush makes each println land in output at once, so a check that runs right after a
        // sound sees its line.
        System.setOut(new PrintStream(output, true));
        // Record stores are kept in memory, so each run starts with no stored top score; the Top
        // Score test expects "You rescued 0" on that basis.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "FireFight"});
        // Read after Headless.main returns, so the MIDlet this test drives is the one just
        // started.
        game = (FireFight) MIDletBridge.getCurrentMIDlet();
    }

    @After
    public void restoreConsole() {
        System.setOut(CONSOLE);
    }

    // Job 1
    @Test
    public void loadingBarThenBlinkingJoystickThenFireOpensTheMenu() throws Exception {
        assertEquals(0, game.state);
        waitFor(() -> game.state == 1);
        assertTrue(played(game.sound2Data));
        // Each screen() call paints one frame on the event thread; counting the joystick image
        // over ten frames checks that it blinks.
        int shown = 0;
        for (int i = 0; i < 10; i++) {
            if (screen().images.contains(game.imgjoy)) {
                shown++;
            }
        }
        // Shown in some frames but not all: 0 would mean it never appears and 10 that it never
        // blinks.
        assertTrue(shown > 0 && shown < 10);
        press(FIRE);
        waitFor(() -> game.state == 2);
        assertEquals("[Start2play, Game2play, How2play, Sound(on), Top Score, Exit]",
                screen().text.toString());
    }

    // Job 2
    @Test
    public void menuMovesAndWrapsAround() throws Exception {
        toMenu();
        press(UP);
        // UP from the first item wraps to the sixth, Exit; the selection bar moves 15 pixels per
        // item, so item 6 sits at 60 + 5 * 15 = 135.
        assertEquals(6, game.no);
        assertEquals(135, game.selecty);
        press(DOWN);
        assertEquals(1, game.no);
        assertEquals(60, game.selecty);
        press(DOWN);
        assertEquals(2, game.no);
        assertEquals(75, game.selecty);
    }

    // Job 3
    @Test
    public void start2playShowsTheGameWithSavedTimeAndThreeHeads() throws Exception {
        play();
        Screen screen = screen();
        assertTrue(screen.text.toString(), screen.text.contains("Saved: 0"));
        assertTrue(screen.text.toString(), screen.text.contains("Time: 60"));
        assertEquals(3, screen.count(game.hd));
        // Pausing and resuming must keep the game in state 10, and over one second the clock must
        // not drop by 15 or more.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(10, game.state);
        int start = game.tme;
        Thread.sleep(1000);
        assertTrue(start - game.tme < 15);
    }

    // Job 4
    @Test
    public void ladderTurnsFirstThenMovesByColumnAndRowUpToTheEdges() throws Exception {
        play();
        // The first LEFT only turns him to face left, drawn mirrored, and he stays at column 9,
        // which is also the left edge.
        press(LEFT);
        assertEquals(9, game.fmx);
        assertTrue(screen().mirrored.contains(game.fm));
        press(LEFT);
        assertEquals(9, game.fmx);
        press(RIGHT);
        assertEquals(9, game.fmx);
        assertFalse(screen().mirrored.contains(game.fm));
        // Columns are 45 pixels apart, from 9 to 54, 99 and 144; the last RIGHT is at the right
        // edge and leaves him at 144.
        int[] columns = {54, 99, 144, 144};
        for (int i = 0; i < columns.length; i++) {
            press(RIGHT);
            assertEquals(columns[i], game.fmx);
        }
        press(LEFT);
        press(LEFT);
        assertEquals(99, game.fmx);
        // Rows are 46 pixels apart going up from 162, so 116, 70 and 24; at the top row UP leaves
        // him at 24.
        int[] rows = {116, 70, 24, 24};
        for (int i = 0; i < rows.length; i++) {
            press(UP);
            assertEquals(rows[i], game.fmy);
        }
        press(DOWN);
        assertEquals(70, game.fmy);
    }

    // Job 5
    @Test
    public void reachingAPersonRescuesThemWithTheRescueClip() throws Exception {
        play();
        press(UP);
        waitFor(() -> game.score == 1);
        // -100 in a coordinate array marks a person or fire taken off the floor.
        assertEquals(-100, game.x1[10]);
        assertTrue(played(game.sound3Data));
    }

    // Job 6
    @Test
    public void hoseSpraysOutTheFireItFacesAndSprayingAPersonCostsAPoint() throws Exception {
        play();
        press(UP);
        // Cleared here so played below only sees clips from the spray.
        output.reset();
        press(FIRE);
        assertEquals(1, game.md);
        // With the hose out (md 1) UP does not climb, so fmy stays at 116.
        press(UP);
        assertEquals(116, game.fmy);
        press(RIGHT);
        press(FIRE);
        waitFor(() -> game.x2[9] == -100);
        assertEquals(1, game.md);
        assertTrue(played(game.sound2Data));
        // FIRE puts the hose away and UP then reaches the next person, taking the score to 2; the
        // next line sprays a person, which drops it back to 1.
        press(FIRE, UP);
        waitFor(() -> game.score == 2);
        press(UP, FIRE, RIGHT);
        waitFor(() -> game.score == 1);
    }

    // Job 7
    @Test
    public void standingInAFireFreezesHimThenCostsALifeAndSendsHimBack() throws Exception {
        play();
        press(RIGHT);
        press(UP);
        // stp 1 means he is frozen in the fire, so the RIGHT pressed next must not move him before
        // the life is taken.
        waitFor(() -> game.stp == 1);
        press(RIGHT);
        waitFor(() -> game.life == 2);
        assertEquals(9, game.fmx);
        assertEquals(162, game.fmy);
        assertTrue(played(game.sound1Data));
        assertEquals(2, screen().count(game.hd));
    }

    // Job 8
    @Test
    public void clockCountsDownAndTheFifthRescueAddsTen() throws Exception {
        play();
        int start = game.tme;
        waitFor(() -> game.tme < start - 5);
        // Set directly so the next rescue is the fifth; the clock then has to rise above its
        // starting value by more than 50, which only the bonus can do.
        game.score = 4;
        press(UP);
        waitFor(() -> game.score == 5);
        waitFor(() -> game.tme > start + 50);
    }

    // Job 9
    @Test
    public void clearingAFloorScrollsToTheNextOne() throws Exception {
        play();
        press(UP);
        waitFor(() -> game.x1[10] == -100);
        // The slot numbers in the spray and waitFor calls are indexes into x1 and x2 for the first
        // floor's layout.
        spray(RIGHT, 9);
        press(UP);
        waitFor(() -> game.x1[4] == -100);
        spray(RIGHT, 5);
        press(DOWN, RIGHT, RIGHT);
        spray(RIGHT, 11);
        press(UP, UP);
        // Reaching the top starts the scroll to floor 2 (bgy above 1); bgy back at 0 means the
        // scroll is done and he stands at the bottom again.
        waitFor(() -> game.lev == 2 && game.bgy > 1);
        waitFor(() -> game.bgy == 0);
        assertEquals(162, game.fmy);

        press(LEFT, LEFT);
        waitFor(() -> game.x1[1] == -100);
        press(LEFT, UP);
        waitFor(() -> game.x1[10] == -100);
        press(RIGHT);
        spray(RIGHT, 9);
        press(RIGHT);
        spray(RIGHT, 7);
        press(UP);
        waitFor(() -> game.x1[7] == -100);
        spray(RIGHT, 6);
        press(LEFT);
        spray(LEFT, 5);
        press(DOWN, RIGHT, RIGHT);
        spray(RIGHT, 11);
        press(RIGHT, DOWN);
        waitFor(() -> game.x1[3] == -100);
        press(UP, UP, UP);
        // After the second floor the test expects lev to return to 1 with pos1 set to 1, the
        // second layout, and the listed people placed again.
        waitFor(() -> game.lev == 1 && game.bgy > 1);
        waitFor(() -> game.bgy == 0);
        assertEquals(1, game.pos1);
        int[] people = {1, 2, 3, 4, 7, 10};
        for (int i = 0; i < people.length; i++) {
            assertTrue("person " + people[i], game.x1[people[i]] != -100);
        }
    }

    // Job 10
    @Test
    public void softKeyLeavesForTheMenuAndContinue2playResumes() throws Exception {
        play();
        press(RIGHT);
        // The left soft key leaves for the menu at once; the intro screen then offers
        // Continue2play, and FIRE returns to the same game with him still at column 54.
        press(SOFT_LEFT);
        assertEquals(2, game.state);
        waitFor(() -> current() == game.intro);
        assertTrue(screen().text.contains("Continue2play"));
        press(FIRE);
        waitFor(() -> current() == game.gameCanvas);
        assertEquals(54, game.fmx);
    }

    // Job 11
    @Test
    public void gameOverShowsTheRescuedStoresTheTopScoreAndPlayAgainStartsAfresh() throws Exception {
        play();
        press(UP);
        waitFor(() -> game.score == 1);
        press(RIGHT);
        waitFor(() -> game.life == 2);
        press(UP, RIGHT);
        waitFor(() -> game.life == 1);
        press(UP, RIGHT);
        waitFor(() -> current() == game.gameover);
        assertTrue(screen().text.contains("You rescued 1 people."));
        // The single rescue is stored as the top score when the game over screen paints.
        assertEquals(1, game.HighScoreDisplayDB());
        press(FIRE);
        waitFor(() -> current() == game.intro);
        assertTrue(screen().text.contains("Play Again"));
        press(FIRE);
        waitFor(() -> current() == game.gameCanvas);
        assertEquals(0, game.score);
        assertEquals(3, game.life);
        // Play Again puts the first floor's people back, with person 10 again at x1 2.
        assertEquals(2, game.x1[10]);
        // FIRE takes the hose before this game ends, so the last check, FIRE giving md 1 in the
        // new game, shows the hose state was reset.
        press(FIRE);
        onEventThread(() -> {
            // With the clock at 1 the game ends at the next frame, which the key press that
            // follows does not prevent.
            game.tme = 1;
            game.gameCanvas.keyPressed(RIGHT);
        });
        waitFor(() -> current() == game.gameover);
        press(FIRE);
        waitFor(() -> current() == game.intro);
        press(FIRE);
        waitFor(() -> current() == game.gameCanvas);
        press(FIRE);
        assertEquals(1, game.md);
    }

    // Job 12
    @Test
    public void topScoreShowsTheStoredScoreOrZero() throws Exception {
        toMenu();
        // Four DOWNs from Start2play reach the fifth item, Top Score, which shows state 5;
        // choosing again returns to the menu in state 2.
        press(DOWN, DOWN, DOWN, DOWN);
        choose();
        assertEquals(5, game.state);
        assertTrue(screen().text.contains("You rescued 0"));
        choose();
        assertEquals(2, game.state);
        // Writes 7 straight to the store, and the Top Score screen then shows it.
        game.HighScore(7);
        choose();
        assertTrue(screen().text.contains("You rescued 7"));
    }

    // Job 13
    @Test
    public void game2playAndHow2playShowTheirTextsAndFireReturns() throws Exception {
        toMenu();
        press(DOWN);
        choose();
        assertEquals(3, game.state);
        assertTrue(screen().text.contains("Help the FireMan save lives. Keep"));
        choose();
        press(DOWN);
        choose();
        assertEquals(4, game.state);
        assertTrue(screen().text.contains("2 Modes:Hose & Ladder."));
        choose();
        assertEquals(2, game.state);
    }

    // Job 14
    @Test
    public void soundOffSilencesTheGame() throws Exception {
        toMenu();
        press(DOWN, DOWN, DOWN);
        // Each choice on the sound item flips its label; the third choice leaves sound off, and
        // three UPs go back from item 4 to Start2play.
        choose();
        assertTrue(screen().text.contains("Sound(off)"));
        choose();
        assertTrue(screen().text.contains("Sound(on)"));
        choose();
        press(UP, UP, UP);
        output.reset();
        press(FIRE);
        waitFor(() -> current() == game.gameCanvas);
        press(RIGHT, UP);
        waitFor(() -> game.life == 2);
        press(UP);
        waitFor(() -> game.score == 1);
        spray(RIGHT, 9);
        // "Sound:" starts every line the Sound stub prints, so its absence means no clip played
        // through a burn, a rescue and a spray.
        assertFalse(output.toString().contains("Sound:"));
    }

    // Job 15
    @Test
    public void exitEndsTheMidlet() throws Exception {
        toMenu();
        // UP from Start2play wraps to Exit.
        press(UP, FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }

    @Test
    public void rescueReachesTenLeftAndFifteenRightAndSecondLayoutPeopleOnlyThere() {
        // With the person at x1 46, fmx 37 (9 to the left) and 60 (14 to the right) rescue, while
        // 36 (10 left) and 61 (15 right) do not.
        int[] reach = {36, 37, 60, 61};
        for (int i = 0; i < reach.length; i++) {
            game.x1[1] = 46;
            game.y1[1] = 23;
            game.fmx = reach[i];
            game.fmy = 24;
            game.Save();
            assertEquals("fmx " + reach[i], i == 1 || i == 2, game.x1[1] == -100);
        }
        game.x1[7] = 46;
        game.y1[7] = 70;
        game.fmx = 54;
        game.fmy = 70;
        game.Save();
        assertEquals(46, game.x1[7]);
        // Person 7 is only rescued once pos1 is 1, the second layout.
        game.pos1 = 1;
        game.Save();
        assertEquals(-100, game.x1[7]);
    }

    @Test
    public void sprayReachesOnlyTheSideHeFaces() {
        // Each row is fmx, rt, lt and the expected x2[5]: the fire at 47 goes out from 9 only when
        // facing right and from 99 only when facing left.
        int[][] cases = {{9, 1, 0, -100}, {9, 0, 1, 47}, {99, 0, 1, -100}, {99, 1, 0, 47}};
        for (int i = 0; i < cases.length; i++) {
            game.x2[5] = 47;
            game.y2[5] = 55;
            game.fmx = cases[i][0];
            game.fmy = 70;
            game.rt = cases[i][1];
            game.lt = cases[i][2];
            game.Splash();
            assertEquals("case " + i, cases[i][3], game.x2[5]);
        }
        game.fmx = 9;
        game.fmy = 24;
        game.rt = 0;
        game.lt = 1;
        game.Splash();
        assertEquals(0, game.score);
        game.rt = 1;
        game.lt = 0;
        game.Splash();
        // Spraying right from the top-left spot hits a person and takes the score from 0 to -1, so
        // it is not held at zero.
        assertEquals(-1, game.score);
    }

    @Test
    public void burnFreezesKeysForThreeFramesAndCostsALifeOnTheFourth() {
        // (54, 116) is a burning spot, so each Lost call counts one frame spent in the fire.
        game.fmx = 54;
        game.fmy = 116;
        for (int frame = 1; frame <= 3; frame++) {
            game.Lost();
            assertEquals(1, game.stp);
            assertEquals(3, game.life);
        }
        // While stp is 1 keys are ignored, so UP leaves fmy at 116.
        game.gameCanvas.keyPressed(UP);
        assertEquals(116, game.fmy);
        game.Lost();
        assertEquals(0, game.stp);
        assertEquals(2, game.life);
        assertEquals(9, game.fmx);
        assertEquals(162, game.fmy);
        String hurt = clip(game.sound1Data);
        assertTrue(played(game.sound1Data));
        // The hurt clip's first and last matches are the same, so it played exactly once.
        assertEquals(output.toString().indexOf(hurt), output.toString().lastIndexOf(hurt));
    }

    @Test
    public void debrisAfterAClimbHitsOnlyInHisColumn() {
        game.fmx = 99;
        // bgy 140 makes this paint drop debris, at fx 104, five pixels right of his column 99.
        game.bgy = 140;
        game.gameCanvas.paint(new Screen());
        assertEquals(104, game.fx);
        frames(() -> game.srt == 0);
        assertEquals(2, game.life);
        game.bgy = 140;
        game.gameCanvas.paint(new Screen());
        // He steps out to column 54 before the second debris lands, so no second life is lost.
        game.fmx = 54;
        frames(() -> game.srt == 0);
        assertEquals(2, game.life);
    }

    @Test
    public void bonusTimeIsGivenOncePerFifthRescue() {
        game.tme = 300;
        game.score = 5;
        game.gameCanvas.paint(new Screen());
        // 300 becomes 399: the 100 bonus for the fifth rescue and this frame's tick of 1 both
        // apply on one paint.
        assertEquals(399, game.tme);
        game.gameCanvas.paint(new Screen());
        assertEquals(398, game.tme);
        game.score = 6;
        game.gameCanvas.paint(new Screen());
        game.score = 10;
        game.gameCanvas.paint(new Screen());
        // From 398, score 6 gives no bonus (397), and score 10 gives 100 once more minus the tick,
        // 496.
        assertEquals(496, game.tme);
    }

    @Test
    public void gameEndsWithNoTimeOrAHundredRescues() {
        game.tme = 1;
        game.gameCanvas.paint(new Screen());
        assertEquals(1, game.gameEnded);
        game.PlayAgain();
        // Cleared by hand so the checks below start from a game that has not ended.
        game.gameEnded = 0;
        game.score = 99;
        game.gameCanvas.paint(new Screen());
        assertEquals(0, game.gameEnded);
        game.score = 100;
        game.gameCanvas.paint(new Screen());
        assertEquals(1, game.gameEnded);
    }

    @Test
    public void topScoreIsWrittenOnlyWhenHigherAndOncePerGame() {
        int[][] games = {{5, 5}, {3, 5}, {7, 7}};
        for (int i = 0; i < games.length; i++) {
            game.PlayAgain();
            game.score = games[i][0];
            // A fresh Gameover per game, because the last check shows a Gameover that has already
            // painted does not write again.
            game.gameover = new FireFight.Gameover(game);
            game.gameover.paint(new Screen());
            // 5 is stored, 3 leaves 5 in place, and 7 replaces it.
            assertEquals(games[i][1], game.HighScoreDisplayDB());
        }
        game.score = 9;
        game.gameover.paint(new Screen());
        assertEquals(7, game.HighScoreDisplayDB());
    }

    void toMenu() throws Exception {
        waitFor(() -> game.state == 1);
        press(FIRE);
        waitFor(() -> game.state == 2);
    }

    void play() throws Exception {
        toMenu();
        press(FIRE);
        waitFor(() -> current() == game.gameCanvas);
    }

    /** Presses FIRE on a menu screen and waits for the next tick to act on it. */
    void choose() throws Exception {
        press(FIRE);
        // fire returns to 0 once a tick has acted on the press, so the next key reaches the screen
        // it opened.
        waitFor(() -> game.fire == 0);
    }

    /** Takes up the hose, sprays to the side until the fire in that slot is out, and takes the ladder. */
    void spray(int side, int fire) throws Exception {
        // FIRE takes the hose and side turns him; the second FIRE below puts the hose away again.
        press(FIRE, side);
        waitFor(() -> game.x2[fire] == -100);
        press(FIRE);
    }

    /** Paints the game canvas frame by frame until done. */
    void frames(BooleanSupplier done) {
        for (int frame = 0; !done.getAsBoolean(); frame++) {
            // Stops the test after 100 frames if done never becomes true.
            assertTrue(frame < 100);
            game.gameCanvas.paint(new Screen());
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses the keys as the emulator does and waits until its event thread has handled them. */
    void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            display().keyPressed(keys[i]);
        }
        // The empty job is queued after the keys, so by the time it runs they have been handled.
        onEventThread(() -> { });
    }

    /** What the current screen paints when the emulator repaints it. */
    Screen screen() throws Exception {
        Screen screen = new Screen();
        // Painting on the event thread keeps the frame from being drawn while a key or tick is
        // changing the game.
        onEventThread(() -> display().paint(screen));
        return screen;
    }

    void onEventThread(Runnable work) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        game.display.callSerially(() -> {
            work.run();
            done.countDown();
        });
        // Fails rather than hangs when the event thread does not reach the job within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 5 ms and fails after 20 seconds.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    boolean played(byte[] tone) {
        return output.toString().contains(clip(tone));
    }

    static String clip(byte[] tone) {
        StringBuilder hex = new StringBuilder("tone ");
        // Builds the same text the Sound stub prints; %02X on a byte gives two uppercase digits,
        // so bytes 0x02 and -1 become "tone 02FF".
        for (int i = 0; i < tone.length; i++) {
            hex.append(String.format("%02X", tone[i]));
        }
        return hex.toString();
    }

    /** Records what is painted: the strings, and the images, with those drawn mirrored apart. */
    static class Screen extends Graphics {
        final java.util.List<String> text = new ArrayList<String>();
        final java.util.List<Image> images = new ArrayList<Image>();
        final java.util.List<Image> mirrored = new ArrayList<Image>();

        /**
         * Matches by identity, so count(game.hd) gives how many times that one head image was
         * drawn, as in the three lives on screen.
         */
        int count(Image image) {
            int n = 0;
            for (int i = 0; i < images.size(); i++) {
                n += images.get(i) == image ? 1 : 0;
            }
            return n;
        }

        public void drawString(String s, int x, int y, int anchor) {
            text.add(s);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            images.add(image);
        }

        public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x,
                int y, int anchor) {
            images.add(image);
            // DirectUtils turns a FLIP_HORIZONTAL draw into drawRegion with TRANS_MIRROR, so this
            // list holds what the game drew flipped.
            if (transform == Sprite.TRANS_MIRROR) {
                mirrored.add(image);
            }
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }
    }
}
