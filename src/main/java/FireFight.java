/*
 * Runs a firefighting game as a MIDlet in which all game data lives in FireFight's fields, and the
 * nested canvases read and write them through their fireFight reference. A FieldMover timer task
 * ticks every 100 ms. When state is 10 it repaints GameCanvas, and otherwise it calls
 * Intro.scroll1, which moves between the loading, menu and help screens and repaints.
 * GameCanvas.paint is also the game's update step: it advances the clock and the scroll between
 * the two layouts, calls Lives and Save for contact, runs the spray frames that end in Splash, and
 * hands over to Gameover through End. Gameover writes a new best score as a one-byte record with
 * HighScore, and the menu's Top Score screen reads it back with HighScoreDisplayDB. When the menu
 * starts a game after a finished one, PlayAgain first restores the starting board.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds the shared board. The nested canvases and FieldMover each get this instance in their
 * constructor and change its fields directly, so any of them can move the game forward.
 */
public class FireFight extends MIDlet{

    /**
     * Screens change only through setCurrent on this Display, with intro, gameCanvas or a fresh
     * Gameover.
     */
    Display display;
    /**
     * intro and gameCanvas are built once in the constructor and reused for the whole run.
     * gameover is replaced by a new Gameover each time End runs, so its constructor's flag changes
     * happen once per finished game.
     */
    Intro intro;
    GameCanvas gameCanvas;
    Gameover gameover;
    /**
     * mover is created on the first startApp and also marks that setup has been done. The timer
     * runs it and is cancelled in destroyApp.
     */
    FieldMover mover;
    Timer timer = new Timer();
    
    /**
     * Loaded in startApp. If a createImage call throws, the catch there skips the remaining loads
     * and those fields stay null.
     */
    public Image but,fm,tm,pp,sp1,sp2,sp3,sp4,win,b1,b2,g1,g2,
                 f1,f2,f3,hd,fr1,fr2;
    /**
     * fmx and fmy hold the fireman's cell and lev the layout (1 or 2). pos and pos1 mark layouts
     * reached after finishing level 2. bgy is the scroll offset added to sprite y, and tme is the
     * clock in ticks. cnt counts frames spent touching a fire and stp is the freeze this causes.
     * md and sp are the hose mode and spray frame. ani and fani are sprite phases, and fx, fy and
     * srt track the falling debris. no is the menu item number.
     */
    public int no,t,pos,stp,finsc,pos1,
    fmx,fmy,rt=1,lt,ang,r=2,l,md,sp,
    u,lev,rnd,ani,fani,life,cnt,bgy,tme,
    fx,fy,srt;
    /**
     * x1/y1 hold people, x2/y2 fires and wx1/wy1 window sprites, each with sixteen slots. Game
     * logic uses only slots 1, 2, 3, 4, 7 and 10 for people and windows, and slots 5, 6, 7, 9 and
     * 11 for fires. An x of -100 means rescued, put out or not in play, and paint's level checks
     * test exactly that value.
     */
    int[] x1 = {2,46,-100,134,2,46,90,-100,2,46,2,134,2,46,90,134};
    int[] y1 = {23,23,23,23,70,70,70,70,117,117,117,117,164,164,164,164};
    /**
     * Fire corners sit 1 px right of the matching person columns (3, 47, 91, 135 against 2, 46,
     * 90, 134). Their rows are 15, 55, 105 and 150.
     */
    int[] x2 = {3,47,91,135,3,47,91,135,3,47,91,135,3,47,91,135};
    int[] y2 = {15,15,15,15,55,55,55,55,105,105,105,105,150,150,150,150};
    /**
     * Starts equal to x1/y1. Init and the drawing code move windows separately from the people,
     * because rescued people go to -100 while their windows stay drawn.
     */
    int[] wx1 = {2,46,-100,134,2,46,90,-100,2,46,2,134,2,46,90,134};
    int[] wy1 = {23,23,23,23,70,70,70,70,117,117,117,117,164,164,164,164};
    private Random ran;

    public Image imgmenu,imgjoy,imggameover,imgintro,imgbg;
    
    /**
     * state selects the screen: 0 is the loading bar, 1 the joystick prompt, 2 the menu, 3 and 4
     * the help pages, 5 the top score, 6 exit and 10 play. fire is a FIRE press waiting for
     * scroll1. selectno and selecty move the menu cursor. gameStarted and gameEnded pick the first
     * menu item and whether PlayAgain runs.
     */
    int once,times,check,gameStarted,gameEnded,introcnt,
    width,height,state,score,count,introTick,selectx,selecty,
    selectno,up,down,right,left,fire;

    /**
     * 0 means audio on and 1 means off. The menu's sound item flips it, and each in-game play
     * checks it first.
     */
    int sound =0;
    
    /**
     * Record store name shared by HighScore and HighScoreDisplayDB.
     */
    final static String DBNAME   = "FireFight";
    /**
     * highscorecheck stays true until Gameover writes a new best, and PlayAgain sets it back to
     * true. highscoretext takes HighScore's return value.
     */
    public boolean highscorecheck = true;
    public boolean highscoretext = false;
    public boolean highscoretimes = false;
    
    /**
     * Each tone sequence is given as two hex strings joined into one, converted by hexToBytes when
     * the instance is built and wrapped in a tone-format Sound. Playback goes through play(1),
     * once per call.
     */
    byte[] sound1Data =  hexToBytes("024A3A59B9BD99A5C9940400172AB3305998" + "FCA4FE52FF290000");
    Sound sound1 = new Sound(sound1Data,Sound.FORMAT_TONE);
    byte[] sound2Data =  hexToBytes("024A3A59B185919195C804002328A310519828" + "CC146A0A37051B828E41646000");
    Sound sound2 = new Sound(sound2Data,Sound.FORMAT_TONE);
    byte[] sound3Data =  hexToBytes("024A3A59B9BD99A5C99404001726B2F059782C" + "94166E0B370000");
    Sound sound3 = new Sound(sound3Data,Sound.FORMAT_TONE);
    
    /**
     * Java runs the field initializers, including the three Sound objects and the arrays, before
     * this body. GameCanvas's constructor already reads the canvas size and seeds the opening game
     * values, so they are in place before startApp shows anything.
     */
    public FireFight() {
        intro = new Intro(this);
        gameCanvas = new GameCanvas(this);
        display=Display.getDisplay(this);
    }

    public void Init () {//reset positions for windows, fires, etc
 	// Runs only from GameCanvas.paint, once a scroll has pushed bgy to 140 or more. Setting bgy
 	// back to 0 ends the scroll, because paint only advances bgy while it is between 1 and 139.
 	bgy =0;
        fmy = 162; //settings based on each levels' strucure
        // A person already rescued keeps x -100 and is not brought back. The row depends on pos1:
        // the top row (23) after returning from level 2, and the bottom row (164) otherwise.
        if(x1[1]!=-100) {
            if(pos1==1) {
                x1[1] = 46;
                y1[1] = 23;
            }
            else {
                x1[1] = 46;
                y1[1] = 164;
            }
        }
        if(x1[3]!=-100) {
            if(pos1==1) {
                x1[3] = 134;
                y1[3] = 23;
            }
            else {
                x1[3] = 134;
                y1[3] = 164;
            }
        }
        // In level 1 a rescued slot stays gone. In level 2, slots 2 and 4 go to the top row
        // whether or not they were rescued before.
        if(lev==1 && x1[2]!=-100) {
            x1[2] = 90;
            y1[2] = 164;
        } 
        else if(lev==2) {
            x1[2] = 90;
            y1[2] = 23;
        }
        if(lev==1 && x1[4]!=-100) {
            x1[4] = 2;
            y1[4] = 164;
        }
        else if(lev==2) {
            x1[4] = 2;
            y1[4] = 23;
        }
        // Rows are snapped to exact grid heights. The level change in paint parks items at
        // negative y, and the scroll carries them down. For example, y1[10] = -24 with bgy at its
        // final 141 is drawn at 117, the value set here.
        y1[10] = 117;
        y1[7] = 70;
        // Fires 5, 9, 11 and 6 are put back on these cells every time Init runs, whatever their
        // state during the scroll.
        x2[5] = 3;
        y2[5] = 55;
        x2[9] = 47;
        y2[9] = 105;
        x2[11] = 135;
        y2[11] = 105;
        x2[6] = 91;
        y2[6] = 55;
        // Slots 7 and 10 and fire 7 differ by layout. Slot 7 is only tested and drawn in level 2
        // or on level 1 after level 2.
        if(lev==1) {
            x1[7] = 134;
            x1[10] = 90;
            x2[7] = 47;
            y2[7] = 55;
        }
        else if(lev==2) {
            x1[10] = 2;
            x1[7] = 46;
            x2[7] = 91;
            y2[7] = 105;
        }
        // Window sprites only; no collision test reads wx1/wy1. Each branch lays out the windows
        // for one layout, chosen by lev and pos1.
        if(lev==1 && pos1!=1) {
            wx1[1] = 2;
            wy1[1] = 164;
            wx1[3] = 90;
            wy1[3] = 164;
            wx1[2] = 134;
            wy1[2] = 23;
            wx1[7] = 134;
            wy1[7] = 70;
            wx1[10] = 90;
            wy1[10] = 117;
        }
        if(lev==1 && pos1==1) {
            wx1[1] = 2;
            wy1[1] = 164;
            wx1[3] = 134;
            wy1[3] = 23;
            wx1[2] = 134;
            wy1[2] = 70;
            wx1[4] = 90;
            wy1[4] = 164;
            wx1[7] = 46;
            wy1[7] = 23;
            wx1[10] = 90;
            wy1[10] = 117;
        }
        if(lev==2) {
            wx1[1] = 2;
            wy1[1] = 23;
            wx1[3] = 90;
            wy1[3] = 23;
            wx1[7] = 46;
            wy1[7] = 70;
            wx1[10] = 2;
            wy1[10] = 117;
            wx1[4] = 46;
            wy1[4] = 164;
            wx1[2] = 134;
            wy1[2] = 164;
        }
    }

    /**
     * Called from GameCanvas.paint when lives, time or score end the game. A new Gameover is built
     * each time, so its constructor marks the game ended before it becomes the current screen.
     */
    public void End() { 
        gameover = new Gameover(this);
        display.setCurrent(gameover);
    }
    
    /**
     * Runs on the frame the spray reaches its fourth phase. A fire is hit when the fireman stands
     * up to 50 px left of it while facing right, or up to 60 px right of it while facing left,
     * with his y 1 to 39 px below the fire's. Example: at (9,116) facing right, fire 9 at (47,105)
     * is hit because 9 < 47, 9 > -3 and 105 < 116 < 145.
     */
    public void Splash() {//resolve fire coordinates
        // first coming fire
        if ((fmx < x2[5] && fmx > x2[5]-50 && fmy > y2[5] 
        && fmy < y2[5]+40 && rt==1) || 
        (fmx>x2[5] && fmx < x2[5]+60 && fmy > y2[5] 
        && fmy < y2[5]+40 && lt==1)) {
            // Fire 5 is moved below the screen rather than to y -100. Only its x of -100 matters
            // to the level checks in paint.
            x2[5] = -100;
            y2[5] = height + 100;
        }
        // 2nd drop of fire
        if ((fmx < x2[9] && fmx > x2[9]-50 && fmy > y2[9] 
        && fmy < y2[9]+40 && rt==1) || 
        (fmx>x2[9] && fmx < x2[9]+60 && fmy > y2[9] 
        && fmy < y2[9]+40 && lt==1)) {
            x2[9] = -100;
            y2[9] = -100;
        }
        // third coming down
        if ((fmx < x2[11] && fmx > x2[11]-50 && fmy > y2[11] 
        && fmy < y2[11]+40 && rt==1) || 
        (fmx>x2[11] && fmx < x2[11]+60 && fmy > y2[11] 
        && fmy < y2[11]+40 && lt==1)) {
            x2[11] = -100;
            y2[11] = -100;
        }
        // 4th coming down
        if ((fmx < x2[7] && fmx > x2[7]-50 && fmy > y2[7] 
        && fmy < y2[7]+40 && rt==1) || 
        (fmx>x2[7] && fmx < x2[7]+60 && fmy > y2[7] 
        && fmy < y2[7]+40 && lt==1)) {
            x2[7] = -100;
            y2[7] = -100;
        }
        // A person inside the spray costs a point. The test is the same shape, with a 50 px reach
        // on both sides and a 30 px band below the person's y. There is no floor, so score can
        // drop below zero.
        if ((fmx < x1[3] && fmx>x1[3]-50 && fmy>y1[3] 
        && fmy<y1[3]+30 && rt==1) || 
        (fmx>x1[3] && fmx<x1[3]+50 && fmy>y1[3] && 
        fmy<y1[3]+30 && lt==1)) {
            score--;
        }
        if ((fmx < x1[1] && fmx>x1[1]-50 && fmy>y1[1] 
        && fmy<y1[1]+30 && rt==1) || 
        (fmx>x1[1] && fmx<x1[1]+50 && fmy>y1[1] 
        && fmy<y1[1]+30 && lt==1)) {
            score--;
        }
        if ((fmx < x1[10] && fmx>x1[10]-50 && fmy>y1[10] 
        && fmy<y1[10]+30 && rt==1) || 
        (fmx>x1[10] && fmx<x1[10]+50 && fmy>y1[10] 
        && fmy<y1[10]+30 && lt==1)) {
            score--;
        }
        if ((fmx < x1[4] && fmx>x1[4]-50 && fmy>y1[4] 
        && fmy<y1[4]+30 && rt==1) || 
        (fmx>x1[4] && fmx<x1[4]+50 && fmy>y1[4] 
        && fmy<y1[4]+30 && lt==1)) {
            score--;
        }
        // Slots 2 and 7 and fire 6 count only where they are in play: level 2, or level 1 after
        // level 2 (pos1 1).
        if(lev==2 || (lev==1&&pos1==1)){
            if ((fmx < x2[6] && fmx>x2[6]-50 && fmy>y2[6] 
            && fmy<y2[6]+40 && rt==1) || 
            (fmx>x2[6] && fmx<x2[6]+60 && fmy>y2[6] 
            && fmy<y2[6]+40 && lt==1)) {
                x2[6] = -100;
                y2[6] = -100;
            }
            if ((fmx < x1[2] && fmx>x1[2]-50 && fmy>y1[2] 
            && fmy<y1[2]+30 && rt==1) || 
            (fmx>x1[2] && fmx<x1[2]+50 && fmy>y1[2] 
            && fmy<y1[2]+30 && lt==1)) {
                score--;
            }
            if ((fmx < x1[7] && fmx>x1[7]-50 && fmy>y1[7] 
            && fmy<y1[7]+30 && rt==1) || 
            (fmx>x1[7] && fmx<x1[7]+50 && fmy>y1[7] 
            && fmy<y1[7]+30 && lt==1)) {
                score--;
            }
        }
    }
    
    public void Save() {//determine if someone has been saved
        // The contact box runs from 10 px before to 15 px after the person's x and y. With person
        // 1 at (46,23), the fireman's cell (54,24) is inside, since 36 < 54 < 61 and 13 < 24 < 38.
        // A rescue plays the rescue tone, moves the person to -100 so later frames miss it, and
        // adds a point.
        if (fmx > x1[1]-10 && fmx < x1[1]+15 && fmy > y1[1]-10 && fmy < y1[1]+15) {
            Sound();
            x1[1]=-100;
            y1[1]=-100;
            score++;
        }
        if (fmx > x1[3]-10 && fmx < x1[3]+15 && fmy > y1[3]-10 && fmy < y1[3]+15) {
            Sound();
            x1[3]=-100;
            y1[3]=-100;
            score++;
        }
        if (fmx > x1[4]-10 && fmx < x1[4]+15 && fmy > y1[4]-10 && fmy < y1[4]+15) {
            Sound();
            x1[4]=-100;
            y1[4]=-100;
            score++;
        }
        if (fmx > x1[10]-10 && fmx < x1[10]+15 && fmy > y1[10]-10 && fmy < y1[10]+15) {
            Sound();
            x1[10]=-100;
            y1[10]=-100;
            score++;
        }
        if(lev==2 || (lev==1&&pos1==1)){
            if (fmx > x1[2]-10 && fmx < x1[2]+15 && fmy > y1[2]-10 && fmy < y1[2]+15) {
                Sound();
                x1[2]=-100;
                y1[2]=-100;
                score++;
            }
            if (fmx > x1[7]-10 && fmx < x1[7]+15 && fmy > y1[7]-10 && fmy < y1[7]+15) {
                Sound();
                x1[7]=-100;
                y1[7]=-100;
                score++;
            }
        }
    }
    
    /**
     * Called every frame, before Save. Touching a fire means being inside a box 10 px wide and 25
     * px tall from the fire's corner. Fire 5 at (3,55) catches the cell (9,70), because 3 < 9 < 13
     * and 55 < 70 < 80. Lost then freezes the fireman, so he stays inside the box and Lost runs
     * again on the following frames.
     */
    public void Lives() {
        if (fmx > x2[5] && fmx < x2[5]+10 && fmy > y2[5] && fmy < y2[5]+25) {
            Lost();
        }
        if (fmx > x2[9] && fmx < x2[9]+10 && fmy > y2[9] && fmy < y2[9]+25) {
            Lost();
        }
        if (fmx > x2[11] && fmx < x2[11]+10 && fmy > y2[11] && fmy < y2[11]+25) {
            Lost();
        }
        if (fmx > x2[7] && fmx < x2[7]+10 && fmy > y2[7] && fmy < y2[7]+25) {
            Lost();
        }
        // Fire 6 only hurts in level 2. Splash can also put it out on level 1 after level 2.
        if(lev==2 && fmx > x2[6] && fmx < x2[6]+10 && fmy > y2[6] && fmy < y2[6]+25) {
            Lost();
        }
    }

    /**
     * cnt counts calls made while touching a fire. The first call plays the hit tone, and stp 1
     * blocks the arrow keys in GameCanvas.keyPressed; FIRE still toggles the mode. When cnt
     * reaches 4, the fireman goes back to (9,162), loses a life and can move again. A hit
     * therefore lasts about four 100 ms ticks.
     */
    public void Lost () {
        cnt++;
        if(cnt==1 && sound == 0) {
            sound1.stop();
            sound2.stop();
            sound3.stop();
            sound1.play(1);
        }
        stp = 1;
        if(cnt > 3){
            stp = 0;
            fmx = 9;
            fmy = 162;
            life--;
            cnt =0;
        }
    }

    /**
     * Rescue tone. Like the other in-game plays, it stops all three sounds first so only the
     * newest tone is heard.
     */
    public void Sound() {
        if(sound == 0) {
            sound1.stop();
            sound2.stop();
            sound3.stop();
            sound3.play(1);
        }
    }
    
    /**
     * Replaces whatever is stored with score as a single byte and returns true on every path. A
     * RecordStoreException from any store call is caught here. The (byte) cast keeps the low eight
     * bits, so a score of 100 is stored as 100.
     */
    public boolean HighScore(int score){
        RecordStore rs = null;
        byte databytes[] = new byte[1];
        int num=1;
        try{
            rs = RecordStore.openRecordStore(DBNAME, true);
            try{
                databytes=rs.getRecord(num);
            }catch(InvalidRecordIDException e){
                databytes[0]=0;
            }
            rs.closeRecordStore();
            rs = null;
            // The store is deleted and created again, so the added record is the first one in an
            // empty store. RMS gives the first record ID 1, which is the ID HighScoreDisplayDB
            // reads.
            RecordStore.deleteRecordStore(DBNAME);
            rs = RecordStore.openRecordStore(DBNAME, true);
            byte[] newdata = new byte[1];
            newdata[0] = (byte)score;
            rs.addRecord(newdata,0,newdata.length);
            rs.closeRecordStore();
        } catch(RecordStoreException e){}
            return true;
    }
    
    /**
     * Returns the first byte of record 1, or 0 when there is no such record or a store call fails.
     * Opening with create set to true makes an empty store on first use. Gameover calls this on
     * each paint and the Top Score screen on each frame, so the store is reopened each time.
     */
    public byte HighScoreDisplayDB(){
        RecordStore rs = null;
        byte databytes[] = new byte[1];
        int num=1;
        try{
            rs = RecordStore.openRecordStore(DBNAME, true);
            try{
                databytes=rs.getRecord(num);
                rs.closeRecordStore();
                rs = null;
                return(databytes[0]);
            }catch(InvalidRecordIDException e){
                databytes[0]=0;
                rs.closeRecordStore();
                rs = null;
                return 0;
            }
        } catch(RecordStoreException e){
            return 0;
        }
    }
    
    /**
     * Writes back the same values as the array initializers, slot by slot, plus the starting
     * counters. Keep the two in step when moving a person, fire or window. Intro calls it on
     * entering state 10 after a finished game, before the game canvas is shown.
     */
    public void PlayAgain() {
        x1[0]=2;
        x1[1]=46;
        x1[2]=-100;
        x1[3]=134;
        x1[4]=2;
        x1[5]=46;
        x1[6]=90;
        x1[7]=-100;
        x1[8]=2;
        x1[9]=46;
        x1[10]=2;
        x1[11]=134;
        x1[12]=2;
        x1[13]=46;
        x1[14]=90;
        x1[15]=134;

        y1[0]=23;
        y1[1]=23;
        y1[2]=23;
        y1[3]=23;
        y1[4]=70;
        y1[5]=70;
        y1[6]=70;
        y1[7]=70;
        y1[8]=117;
        y1[9]=117;
        y1[10]=117;
        y1[11]=117;
        y1[12]=164;
        y1[13]=164;
        y1[14]=164;
        y1[15]=164;

        x2[0]=3;
        x2[1]=47;
        x2[2]=91;
        x2[3]=135;
        x2[4]=3;
        x2[5]=47;
        x2[6]=91;
        x2[7]=135;
        x2[8]=3;
        x2[9]=47;
        x2[10]=91;
        x2[11]=135;
        x2[12]=3;
        x2[13]=47;
        x2[14]=91;
        x2[15]=135;

        y2[0]=15;
        y2[1]=15;
        y2[2]=15;
        y2[3]=15;
        y2[4]=55;
        y2[5]=55;
        y2[6]=55;
        y2[7]=55;
        y2[8]=105;
        y2[9]=105;
        y2[10]=105;
        y2[11]=105;
        y2[12]=150;
        y2[13]=150;
        y2[14]=150;
        y2[15]=150;

        wx1[0]=2;
        wx1[1]=46;
        wx1[2]=-100;
        wx1[3]=134;
        wx1[4]=2;
        wx1[5]=46;
        wx1[6]=90;
        wx1[7]=-100;
        wx1[8]=2;
        wx1[9]=46;
        wx1[10]=2;
        wx1[11]=134;
        wx1[12]=2;
        wx1[13]=46;
        wx1[14]=90;
        wx1[15]=134;
        
        wy1[0]=23;
        wy1[1]=23;
        wy1[2]=23;
        wy1[3]=23;
        wy1[4]=70;
        wy1[5]=70;
        wy1[6]=70;
        wy1[7]=70;
        wy1[8]=117;
        wy1[9]=117;
        wy1[10]=117;
        wy1[11]=117;
        wy1[12]=164;
        wy1[13]=164;
        wy1[14]=164;
        wy1[15]=164;
        
        // highscorecheck true lets the next Gameover write one new best. Clearing pos and pos1
        // selects the first level-1 layout, and tme 600 is 60 seconds of 100 ms ticks.
        highscorecheck = true;
        highscoretext = false;
        life = 3;
        score = 0;
        lev = 1;
        stp = 0;
        pos = 0;
        pos1 = 0;
        tme = 600;
        fmx = 9;
        fmy = 162;
        md = 0;
        sp = 0;
    }
    
    public static byte[] hexToBytes(String source){// converts audio string into sound data
        int pos=0;
        source.toUpperCase();
        // Two characters make one byte, high digit first. A trailing odd character is ignored,
        // because n counts whole pairs. Letters are read as offsets from upper-case 'A', so "1F"
        // gives 1*16 + 15 = 31.
        byte[] buffer=new byte[ source.length()/2 ];
        int n=source.length()/2;
            while ( n>0 ) {
                int ivalue=0;
            if (source.charAt(pos)>='0' && source.charAt(pos)<='9')
                ivalue=16*(source.charAt(pos)-'0');
            else
                ivalue=16*(source.charAt(pos)-'A'+10);
            if (source.charAt(pos+1)>='0' && source.charAt(pos+1)<='9')
                ivalue+=(source.charAt(pos+1)-'0');
            else
                ivalue+=(source.charAt(pos+1)-'A'+10);
            // The (byte) cast keeps the low eight bits, so a pair worth 255 is stored as -1.
            buffer[pos/2]=(byte)ivalue;
            pos+=2;
            n--;
        }
        return buffer;
    }
    
    public void startApp() {//loading images
        // startApp runs again when the phone resumes the app after a pause. The mover is still
        // ticking then and every screen keeps its state, so only the first call sets them up.
        if(mover!=null) {
            return;
        }
        // Images are loaded from the root of the application's resources. A failure skips the rest
        // of this block.
        try {
        	imgintro = Image.createImage("/intro.png");
        	imgbg = Image.createImage("/bg.png");
        	imggameover = Image.createImage("/gameover.png");
        	imgjoy = Image.createImage("/joystick.png");
        	imgmenu = Image.createImage("/bgmenu.png");
                fm = Image.createImage("/fireman.png");
                tm = Image.createImage("/tm.png");
                pp = Image.createImage("/pipe.png");
                sp1 = Image.createImage("/sp1.png");
                sp2 = Image.createImage("/sp2.png");
                sp3 = Image.createImage("/sp3.png");
                sp4 = Image.createImage("/sp4.png");
                win = Image.createImage("/win.png");
                b1 = Image.createImage("/boy1.png");
                b2 = Image.createImage("/boy2.png");
                g1 = Image.createImage("/girl1.png");
                g2 = Image.createImage("/girl2.png");
                f1 = Image.createImage("/fire1.png");
                f2 = Image.createImage("/fire2.png");
                f3 = Image.createImage("/fire3.png");
                hd = Image.createImage("/head.png");
                fr1 = Image.createImage("/f1.png");
                fr2 = Image.createImage("/f2.png");
                but = Image.createImage("/bullet.png");
        }
        catch(Exception e){}
        // The app starts on the loading screen with the cursor on the first menu item. selecty 60
        // is the cursor's y for item 1, and each lower item adds 15.
        state = 0;
        count = 0;
        up=0;
        down=0;
        fire=0;
        sound=0;
        selectx = 10;
        selecty = 60;
        selectno = 1;
        no = 1;
        // The task runs at once and then every 100 ms. That period is the game's frame clock, so
        // every per-frame step in paint, such as the 4 px scroll or the 5 px debris fall, is per
        // 100 ms.
        mover = new FieldMover(this);
        timer.schedule(mover,0,100);
        display.setCurrent(intro);
    }

    public void pauseApp() {}
    
    /**
     * Stops the frame clock. Intro's exit state calls this before notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {
        timer.cancel();
    }

    public static class GameCanvas extends FullCanvas {//game canvas
        private final FireFight fireFight;
        /**
         * Runs inside FireFight's constructor, so width and height come from this full-screen
         * canvas, and the first game starts from these values. Later games get theirs from
         * PlayAgain.
         */
        public GameCanvas(FireFight fireFight) {
            this.fireFight=fireFight;
            fireFight.highscorecheck = true;
            fireFight.highscoretext = false;
            fireFight.width = getWidth();
            fireFight.height = getHeight();
            fireFight.x1[7] = -100;
            fireFight.score = 0;
            fireFight.fmx = 9;
            fireFight.fmy = 162;
            fireFight.lev = 1;
            fireFight.life = 3;
            fireFight.tme = 600;
        }

        /**
         * FieldMover calls this on each tick while state is 10. All frame work happens in paint.
         */
        public void scroll() {
            repaint();
        }

        /**
         * Each repaint runs in this order: the bonus, clock and level logic, then Lives and Save,
         * then drawing of windows, people, fires, debris, the fireman with his hose and the status
         * bar, and finally the end check. Sprite phases and the clock advance inside paint, so
         * every extra repaint also moves the game on.
         */
        public void paint(Graphics g) {
            // t makes sure the bonus is granted once per visit to a multiple of five. Reaching 5
            // adds 100 ticks (10 s on the clock) and sets t. t is cleared on the next frame whose
            // score is not a multiple of five.
            if(fireFight.t==0&&fireFight.score>=5&&
            fireFight.score%5==0) { //bonus time
                fireFight.tme += 100;
                fireFight.t=1;
            }
            if(fireFight.score%5!=0) {
                fireFight.t=0;
            }
            // One tick per repaint. The clock shows tme/10 rounded up, so the first frame (599)
            // shows 60.
            fireFight.tme--;
            // Marks a game in progress so the menu offers Continue2play. Gameover's constructor
            // sets it back to 0.
            fireFight.gameStarted = 1;
            // Each level branch first advances a running scroll. bgy grows 4 px a frame from 1 (1,
            // 5, ..., 137, 141), so a scroll takes 35 frames. At 141, Init snaps the layout and
            // resets bgy to 0, and debris starts 20 px above the screen at the fireman's x plus 5.
            if(fireFight.lev==1){ 
                if (fireFight.bgy<140 && fireFight.bgy>=1) {
                    fireFight.bgy += 4;
                }
                if (fireFight.bgy>=140) {
                    fireFight.srt=1;
                    fireFight.fx = fireFight.fmx + 5;
                    fireFight.fy = -20;
                    fireFight.Init();
                }
                // Level 1 is clear when slots 4, 10, 7 and 2 are rescued, fires 5, 9 and 11 are
                // out, and the fireman is on the top row. Ladder steps of 46 from 162 give rows
                // 162, 116, 70 and 24, so fmy < 25 means row 24. The next layout is parked above
                // the screen, and bgy 1 starts the scroll that brings it down.
                if(fireFight.x1[4]==-100 && fireFight.x1[10]==-100 
                  && fireFight.x1[7]==-100 && fireFight.x1[2]==-100 
                  && fireFight.x2[5]==-100 && fireFight.x2[9]==-100 
                  && fireFight.x2[11]==-100 && fireFight.fmy<25){
                    fireFight.x1[10] = 2;
                    fireFight.y1[10] = -24;
                    fireFight.x1[7] = 46;
                    fireFight.y1[7] = -70;
                    fireFight.x1[4] = 2;
                    fireFight.y1[4] = -118;
                    fireFight.x1[2] = 90;
                    fireFight.y1[2] = -118;
                    fireFight.x2[5] = 3;
                    fireFight.y2[5] = -82;
                    fireFight.x2[9] = 47;
                    fireFight.y2[9] = -37;
                    fireFight.x2[6] = 91;
                    fireFight.y2[6] = -82;
                    fireFight.x2[11] = 91;
                    fireFight.y2[11] = -37;
                    fireFight.x2[7] = 135;
                    fireFight.y2[7] = -37;
                    fireFight.lev=2;
                    fireFight.bgy=1;
                }
            }
            else if (fireFight.lev==2) {
                // pos1 is cleared on each level-2 frame. It is 1 only on level-1 frames that
                // follow a level-2 finish.
                fireFight.pos1=0;
                if (fireFight.bgy<140 && fireFight.bgy>=1) {
                    fireFight.bgy += 4;
                }
                if (fireFight.bgy>=140) {
                    fireFight.srt=1;
                    fireFight.fx = fireFight.fmx + 5;
                    fireFight.fy = -20;
                    fireFight.Init();
                }
                // Level 2 is clear when slots 1, 3, 10 and 7 are rescued, fires 5, 9, 11 and 6 are
                // out and the fireman is on row 24. The parked positions match the fixed windows
                // that the level-1 branch draws when pos1 is 1, such as slot 10 at (90,-24).
                // Setting pos to 1 switches which windows later level-2 frames draw.
                if(fireFight.x1[1]==-100 && fireFight.x1[3]==-100 
                  && fireFight.x1[10]==-100 && fireFight.x1[7]==-100 
                  && fireFight.x2[5]==-100 && fireFight.x2[9]==-100 
                  && fireFight.x2[11]==-100 && fireFight.x2[6]==-100 
                  && fireFight.fmy<25) {
                    fireFight.x1[10] = 90;
                    fireFight.y1[10] = -24;
                    fireFight.x1[7] = 134;
                    fireFight.y1[7] = -70;
                    fireFight.x1[1] = 46;
                    fireFight.y1[1] = -118;
                    fireFight.x1[3] = 134;
                    fireFight.y1[3] = -118;
                    fireFight.x2[5] = 3;
                    fireFight.y2[5] = -82;
                    fireFight.x2[9] = 47;
                    fireFight.y2[9] = -37;
                    fireFight.x2[11] = 135;
                    fireFight.y2[11] = -37;
                    fireFight.x2[7] = 47;
                    fireFight.y2[7] = -82;
                    fireFight.lev=1;
                    fireFight.pos1=1;
                    fireFight.pos = 1;
                    fireFight.bgy = 1;
                }
            }
            
            // DirectGraphics is used for the fireman, hose and spray, which are mirrored with
            // FLIP_HORIZONTAL when he faces left.
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            // Two copies of the background are drawn 188 px apart. Adding bgy to both slides the
            // upper one into view during a scroll. Sprites below also add bgy, except the debris
            // and the status bar.
            g.drawImage(fireFight.imgbg, 0,-168 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
            g.drawImage(fireFight.imgbg, 0,20 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
            
            // Contact is tested on stored coordinates without bgy. Lives runs before Save within
            // the frame.
            fireFight.Lives();
            fireFight.Save();
            
            // Windows are drawn per layout. On level 1's first pass, two extra windows sit 140 px
            // above slots 1 and 10. While bgy grows, these slide down toward where the level-1
            // exit parks the next layout's people.
            if(fireFight.lev==1 && fireFight.pos1!=1) {
                g.drawImage(fireFight.win, fireFight.wx1[1], 
                fireFight.wy1[1] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[3], 
                fireFight.wy1[3] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[4], 
                fireFight.wy1[4] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[10], 
                fireFight.wy1[10] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, 2, -140 
                + fireFight.wy1[1] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[10], -140 
                + fireFight.wy1[10] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
            }
            // In level 2 with pos 1, the four fixed windows at (2,-24), (46,-70), (2,-118) and
            // (90,-118) are exactly where the level-1 exit parks slots 10, 7, 4 and 2. They scroll
            // in together with those people.
            if(fireFight.lev==2){
                g.drawImage(fireFight.win, fireFight.wx1[1], 
                fireFight.wy1[1] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[3], 
                fireFight.wy1[3] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[4], 
                fireFight.wy1[4] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[10], 
                fireFight.wy1[10] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[7], 
                fireFight.wy1[7] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[2], 
                fireFight.wy1[2] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                if(fireFight.pos==1){
                    g.drawImage(fireFight.win, 2, -118
                    + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                    g.drawImage(fireFight.win, 2, -24 
                    + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                    g.drawImage(fireFight.win, 90, -118 
                    + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                    g.drawImage(fireFight.win, 46, -70 
                    + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                }
                else {
                    g.drawImage(fireFight.win, 2, -140 
                    + fireFight.wy1[1] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                    g.drawImage(fireFight.win, fireFight.wx1[10], -140 
                    + fireFight.wy1[10] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                    g.drawImage(fireFight.win, 46, -70 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                    g.drawImage(fireFight.win, 90, -118 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                }
            }

            // For level 1 after level 2, the four fixed windows match where the level-2 exit parks
            // slots 10, 7, 1 and 3, for example (134,-70) for slot 7.
            if(fireFight.lev==1 && fireFight.pos1==1){
                g.drawImage(fireFight.win, 90, -24 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, 134, -70 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, 46, -118 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, 134, -118 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                
                g.drawImage(fireFight.win, fireFight.wx1[1], 
                fireFight.wy1[1] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[3], 
                fireFight.wy1[3] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[2], 
                fireFight.wy1[2] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[4], 
                fireFight.wy1[4] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[7], 
                fireFight.wy1[7] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.win, fireFight.wx1[10], 
                fireFight.wy1[10] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
            }
            
            // ani flips each frame, so each slot alternates between two images with slightly
            // different offsets. Rescued people are still drawn, but at x near -100, which is
            // off-screen. Slots 7 and 2 are drawn only where Save tests them.
            if(fireFight.ani==0) {
                g.drawImage(fireFight.g1,fireFight.x1[1]+5,
                fireFight.y1[1]+12 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.b1,fireFight.x1[3]+2,
                fireFight.y1[3]+16 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.g2,fireFight.x1[4]+3,
                fireFight.y1[4]+16 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.b2,fireFight.x1[10]+3,
                fireFight.y1[10]+12 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                if(fireFight.lev==2 || (fireFight.lev==1&&fireFight.pos1==1)){
                    g.drawImage(fireFight.g1,fireFight.x1[7]+5,
                    fireFight.y1[7]+12 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                    g.drawImage(fireFight.b1,fireFight.x1[2]+2,
                    fireFight.y1[2]+16 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                }
                fireFight.ani = 1;
            }
            else {
                g.drawImage(fireFight.g2,fireFight.x1[1]+3,
                fireFight.y1[1]+16 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.b2,fireFight.x1[3]+3,
                fireFight.y1[3]+12 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.g1,fireFight.x1[4]+5,
	        fireFight.y1[4]+12 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.b1,fireFight.x1[10]+2,
                fireFight.y1[10]+16 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                if(fireFight.lev==2 || (fireFight.lev==1&&fireFight.pos1==1)){
                    g.drawImage(fireFight.g2,fireFight.x1[7]+3,
                    fireFight.y1[7]+16 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                    g.drawImage(fireFight.b2,fireFight.x1[2]+3,
                    fireFight.y1[2]+12 + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                }
                fireFight.ani = 0;
            }
            // fani cycles 0, 1, 2, stepping each fire through three images. Fires that are out are
            // drawn off-screen at x -100. Fire 6 is drawn only in level 2, matching Lives.
            if(fireFight.fani==0){
                g.drawImage(fireFight.f1,fireFight.x2[5],
                fireFight.y2[5] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.f1,fireFight.x2[9],
                fireFight.y2[9] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.f1,fireFight.x2[11],
                fireFight.y2[11] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.f1,fireFight.x2[7],
                fireFight.y2[7] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                if(fireFight.lev==2) {
                    g.drawImage(fireFight.f1,fireFight.x2[6],
                    fireFight.y2[6] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                }
                fireFight.fani = 1;
            }
            else if (fireFight.fani==1) {
                g.drawImage(fireFight.f2,fireFight.x2[5],
                fireFight.y2[5] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.f2,fireFight.x2[9],
                fireFight.y2[9] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.f2,fireFight.x2[11],
                fireFight.y2[11] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.f2,fireFight.x2[7],
                fireFight.y2[7] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                fireFight.fani = 2;
                if(fireFight.lev==2) {
                    g.drawImage(fireFight.f2,fireFight.x2[6],
                    fireFight.y2[6]+ fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                }
            }
            else if (fireFight.fani==2) {
                g.drawImage(fireFight.f3,fireFight.x2[5],
                fireFight.y2[5] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.f3,fireFight.x2[9],
                fireFight.y2[9] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.f3,fireFight.x2[11],
                fireFight.y2[11] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.f3,fireFight.x2[7],
                fireFight.y2[7]+ fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                fireFight.fani = 0;
                if(fireFight.lev==2) {
                    g.drawImage(fireFight.f3,fireFight.x2[6],
                    fireFight.y2[6] + fireFight.bgy,Graphics.TOP|Graphics.LEFT);
                }
            }
            // While srt is 1, the debris falls 5 px a frame in screen coordinates, not shifted by
            // bgy. Starting from -20, its y alternates between odd and even, so fr2 and fr1 take
            // turns (Java's % gives -1 for -15). A hit sends it below the screen, and the height
            // check then ends the fall.
            if(fireFight.srt==1){
                fireFight.fy += 5;
                if(fireFight.fy%2==0) {
                    g.drawImage(fireFight.fr1,fireFight.fx,
                    fireFight.fy,Graphics.TOP|Graphics.LEFT);
                }
                else {
                    g.drawImage(fireFight.fr2,fireFight.fx,
                    fireFight.fy+14,Graphics.TOP|Graphics.LEFT);
                }
                // fx starts at the fireman's x plus 5, so staying in that column keeps fx inside
                // (fmx, fmx+15), and one 45 px step clears it. With fmy 162 the band opens above
                // 157, so the first hit frame is fy 160, 36 frames after the start.
                if(fireFight.fx>fireFight.fmx && fireFight.fx<fireFight.fmx+15 
                && fireFight.fy>fireFight.fmy-5 && fireFight.fy<fireFight.fmy+20) {
                    fireFight.life--;
                    fireFight.srt = 0;
                    fireFight.fy = fireFight.height+20;
                }
                if(fireFight.fy > fireFight.height) {
                    fireFight.srt = 0;
                }
            }
            if(fireFight.rt==1) { //facing right
                dg.drawImage(fireFight.fm,fireFight.fmx,fireFight.fmy + fireFight.bgy, 
                Graphics.TOP|Graphics.LEFT, 0);
                // The hose and spray appear only in hose mode (md 1). sp 1 to 4 are the spray
                // frames, one per paint, started by an arrow press. The tone plays on frame 2 and
                // Splash resolves on frame 4, about 300 ms after the press. sp then returns to 0
                // so another press can start a spray.
                if(fireFight.md==1 && fireFight.up!=1) {
                    dg.drawImage(fireFight.tm,fireFight.fmx+11, 
                    fireFight.fmy+16 + fireFight.bgy, Graphics.TOP|Graphics.LEFT, 0);
                    if(fireFight.sp==1) {
                        dg.drawImage(fireFight.sp1,fireFight.fmx+12, 
                        fireFight.fmy+16 + fireFight.bgy, Graphics.TOP|Graphics.LEFT, 
                        0);
                        fireFight.sp = 2;
                    }
                    else if (fireFight.sp==2) {
                        dg.drawImage(fireFight.sp2,fireFight.fmx+12, 
                        fireFight.fmy+11 + fireFight.bgy, Graphics.TOP|Graphics.LEFT, 
                        0);
                        if(fireFight.sound == 0){
                            fireFight.sound1.stop();
                            fireFight.sound2.stop();
                            fireFight.sound3.stop();
                            fireFight.sound2.play(1);
                        }
                        fireFight.sp = 3;
                    }
                    else if (fireFight.sp==3) {
                        dg.drawImage(fireFight.sp3,fireFight.fmx+12, 
                        fireFight.fmy+1 + fireFight.bgy, Graphics.TOP|Graphics.LEFT, 
                        0);
                        fireFight.sp = 4;
                    }
                    else if (fireFight.sp==4) {
                        fireFight.Splash();
                        dg.drawImage(fireFight.sp4,fireFight.fmx+12, 
                        fireFight.fmy-5 + fireFight.bgy, Graphics.TOP|Graphics.LEFT, 
                        0);
                        fireFight.sp = 0;
                    }
                    dg.drawImage(fireFight.pp,fireFight.fmx, fireFight.fmy+17 + fireFight.bgy, 
                    Graphics.TOP|Graphics.LEFT, 0);
                }
            }
            else if(fireFight.lt==1) {//facing left
                dg.drawImage(fireFight.fm,fireFight.fmx,fireFight.fmy + fireFight.bgy, 
                Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                // Facing left mirrors the same sprites and places them left of the fireman. The
                // spray tone comes on frame 3 here instead of 2, and Splash still runs on frame 4.
                if(fireFight.md==1 && fireFight.up!=1) {
                    dg.drawImage(fireFight.tm,fireFight.fmx-10, 
                    fireFight.fmy+16 + fireFight.bgy, Graphics.TOP|Graphics.LEFT, 
                    DirectGraphics.FLIP_HORIZONTAL);
                    if(fireFight.sp==1) {
                        dg.drawImage(fireFight.sp1,fireFight.fmx-27, 
                        fireFight.fmy+16 + fireFight.bgy, Graphics.TOP|Graphics.LEFT, 
                        DirectGraphics.FLIP_HORIZONTAL);
                        fireFight.sp = 2;
                    }
                    else if(fireFight.sp==2) {
                        dg.drawImage(fireFight.sp2,fireFight.fmx-35, 
                        fireFight.fmy+11 + fireFight.bgy, Graphics.TOP|Graphics.LEFT, 
                        DirectGraphics.FLIP_HORIZONTAL);
                        fireFight.sp = 3;
                    }
                    else if(fireFight.sp==3) {
                        dg.drawImage(fireFight.sp3,fireFight.fmx-41, 
                        fireFight.fmy+1 + fireFight.bgy,Graphics.TOP|Graphics.LEFT, 
                        DirectGraphics.FLIP_HORIZONTAL);
                        if(fireFight.sound == 0){
                            fireFight.sound1.stop();
                            fireFight.sound2.stop();
                            fireFight.sound3.stop();
                            fireFight.sound2.play(1);
                        }
                        fireFight.sp = 4;
                    }
                    else if(fireFight.sp==4) {
                        fireFight.Splash();
                        dg.drawImage(fireFight.sp4,fireFight.fmx-49, 
                        fireFight.fmy-5 + fireFight.bgy, Graphics.TOP|Graphics.LEFT, 
                        DirectGraphics.FLIP_HORIZONTAL);
                        fireFight.sp = 0;
                    }
                    dg.drawImage(fireFight.pp,fireFight.fmx+2,fireFight.fmy+18 + fireFight.bgy,  
                    Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                }
            }
            // The status bar is drawn last, so it covers any sprite in the top 18 px. One head is
            // drawn per remaining life, from x 150 leftwards.
            g.setColor(0x000000);
            g.fillRect(0,0,fireFight.width,18);
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            g.drawString("Saved: " + fireFight.score, 2,5,Graphics.TOP|Graphics.LEFT);
            g.drawString("Time: " + ((fireFight.tme+9)/10), 60,5,Graphics.TOP|Graphics.LEFT);
            if(fireFight.life==3) {
                g.drawImage(fireFight.hd, 150, 0,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.hd, 130, 0,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.hd, 110, 0,Graphics.TOP|Graphics.LEFT);
            }
            else if (fireFight.life==2) {
                g.drawImage(fireFight.hd, 150, 0,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.hd, 130, 0,Graphics.TOP|Graphics.LEFT);
            }
            else if (fireFight.life==1) {
                g.drawImage(fireFight.hd, 150, 0,Graphics.TOP|Graphics.LEFT);
            }
            // End runs on the frame a limit is reached. state stays 10, so FieldMover keeps
            // calling this canvas's repaint. A repaint request on a canvas that is not shown has
            // no effect, so the board stays as it was until the menu starts a game.
            if(fireFight.life<=0 || fireFight.tme<=0 || fireFight.score>=100) {
                fireFight.End();
            }
        }

	/**
	 * Arrow keys do nothing while stp is 1. A press toward the other side only turns the fireman,
	 * and r or l then record the facing. The next press the same way moves him 45 px in ladder
	 * mode (md 0), or starts a spray in hose mode when none is running. The opposite key clears r
	 * or l again.
	 */
	public void keyPressed (int KeyCode) {//check keys pressed
            switch(getGameAction(KeyCode)) {
                case LEFT:
                    fireFight.rt=0;
                    fireFight.r = 0;
                    if(fireFight.stp==0) {
                        if(fireFight.l==0) {
                            fireFight.lt = 1;
                            fireFight.l = 2;
                        }
                        else {
                            if(fireFight.md==0) {
                                // Columns are x 9, 54, 99 and 144. LEFT needs x > 30 and RIGHT
                                // needs x < 130, so at 9 LEFT does nothing and at 144 RIGHT does
                                // nothing.
                                if(fireFight.fmx>30) {
                                    fireFight.fmx -= 45;
                                }
                            }
                            else if (fireFight.md==1 && fireFight.sp==0) {
                                fireFight.sp = 1;
                            }
                        }
                    }
                    return;
                case RIGHT:
                    fireFight.lt=0;
                    fireFight.l=0;
                    if(fireFight.stp==0) {
                        if(fireFight.r==0) {
                            fireFight.rt = 1;
                            fireFight.r = 2;
                        }
                        else {
                            if(fireFight.md==0) {
                                if(fireFight.fmx<130) {
                                    fireFight.fmx += 45;
                                }
                            }
                            else if (fireFight.md==1 && fireFight.sp==0) {
                                fireFight.sp = 1;
                            }
                        }
                    }
                    return;
                // Rows are y 162, 116, 70 and 24. UP needs y >= 48 and DOWN y < 120, so he stops
                // at 24 and 162. Both are blocked in hose mode.
                case UP:
                    if(fireFight.stp==0 && fireFight.md==0) {
                        if(fireFight.fmy>=48) {
                            fireFight.fmy -= 46;
                        }
                    }
                    return;
                case DOWN:
                    if(fireFight.stp==0 && fireFight.md==0) {
                        if(fireFight.fmy<120) {
                            fireFight.fmy += 46;
                        }
                    }
                    return;
                // FIRE switches between the two modes, but not during a spray. Unlike the arrows,
                // it is not blocked by stp. It ends with break, so the soft-key check below also
                // runs for it; the arrow cases return first.
                case FIRE:
                    if(fireFight.sp==0) {
                        if(fireFight.md==0) {
                            fireFight.md = 1;
                        }
                        else if(fireFight.md==1) {
                            fireFight.md = 0;
                        }
                    }
                    break;
            }
            // The left soft key leaves the game for the menu. gameStarted stays 1, so the menu
            // offers to continue.
            if(KeyCode == KEY_SOFTKEY1) {
                fireFight.state = 2;
                fireFight.display.setCurrent(fireFight.intro);
            }
        }
    }

    public static class Gameover extends FullCanvas {//gameover canvas loading
        private final FireFight fireFight;
        /**
         * gameEnded 1 tells Intro to run PlayAgain before the next game. gameStarted 0 makes the
         * menu offer Play Again instead of Continue2play.
         */
        public Gameover(FireFight fireFight) {
            this.fireFight=fireFight;
            fireFight.gameEnded = 1;
            fireFight.gameStarted = 0;
            fireFight.once=0;
        }

	/**
	 * The stored best is compared with this game's score on each paint. highscorecheck lets only
	 * the first higher result be written, so later repaints do not write again. finsc is an int,
	 * so the stored byte comes back sign-extended.
	 */
	public void paint(Graphics g){
            fireFight.finsc = fireFight.HighScoreDisplayDB();
            if(fireFight.finsc<fireFight.score && fireFight.highscorecheck) {
                fireFight.highscoretext = fireFight.HighScore(fireFight.score);
                fireFight.highscorecheck = false;
            }
            g.setColor(0x000000);
            g.fillRect(0,0,fireFight.width,fireFight.height);
            g.drawImage(fireFight.imggameover, 0, 0,Graphics.TOP|Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            g.drawString("You rescued " + fireFight.score + " people.",fireFight.width/2,180,
            Graphics.TOP|Graphics.HCENTER);
	}
	
	/**
	 * FIRE and the left soft key both return to the menu. Once state is 2, FieldMover sends its
	 * ticks to Intro again.
	 */
	public void keyPressed (int KeyCode) {
            switch(getGameAction(KeyCode)) {
                case FIRE:
                    fireFight.state = 2;
                    fireFight.display.setCurrent(fireFight.intro);
                    break;
	    }
            if(KeyCode == KEY_SOFTKEY1) {
                fireFight.state = 2;
                fireFight.display.setCurrent(fireFight.intro);
            }
            repaint();
        }
    }

    /**
     * Runs on the timer's thread every 100 ms. The single state field decides which canvas gets
     * the tick: setting it to 10 starts game frames, and any other value returns ticks to the menu
     * logic.
     */
    static class FieldMover extends TimerTask {
        private final FireFight fireFight;
        FieldMover (FireFight fireFight) {
            this.fireFight=fireFight;
        }

        public void run() {
            if(fireFight.state==10) {
                fireFight.gameCanvas.scroll();
            }	
            else {
                fireFight.intro.scroll1();
            }
        } 
    }

    /**
     * One canvas for every non-game screen. paint draws what state selects, and scroll1 changes
     * state once per tick using the fire flag that keyPressed sets.
     */
    public static class Intro extends FullCanvas {
        private final FireFight fireFight;
        public Intro(FireFight fireFight){
            this.fireFight=fireFight;
        }
        public void paint (Graphics g) {
            // count drives the loading bar. The red bar is 105 px wide and the black fill grows 5
            // px a frame, so at count 21 it covers 105 px and count > 20 moves on to the joystick
            // screen.
            fireFight.count++;
            if(fireFight.state==0){ //loading screen
               g.drawImage(fireFight.imgintro, 0, 0,Graphics.TOP|Graphics.LEFT);
               fireFight.introTick++;
               g.setColor(0xFF0000);
               g.fillRect(39,162,105,8);
               g.setColor(0x000000);
               g.fillRect(39,162,fireFight.count*5,8);
               fireFight.introTick = 0;
               if(fireFight.count > 20){
                    fireFight.state = 1;
                    fireFight.count = 0;
                    fireFight.introTick=0;
                    fireFight.sound2.play(1);
               }
            }
            else if(fireFight.state==1) { //joystick screen
                g.drawImage(fireFight.imgintro, 0, 0,Graphics.TOP|Graphics.LEFT);
                g.setColor(0x000000);
                g.fillRect(39,162,105,8);
                g.setColor(0xFFFFFF);
                // introcnt runs from 1 to 11 and then restarts, and the joystick image is skipped
                // at 5 and 10, so it blinks. introTick 5 marks this screen as up, which scroll1
                // needs before FIRE leads to the menu.
                fireFight.introcnt++;
                if(fireFight.introcnt%5!=0) {
                    g.drawImage(fireFight.imgjoy,42,162, Graphics.TOP|Graphics.LEFT);
                }
                if(fireFight.introcnt>10){
                    fireFight.introcnt=0;
                }
                fireFight.introTick=5;
            }
            else if(fireFight.state==2) { //main menu
                // The cursor image sits at selecty. Item text starts at y 70 with 15 px spacing
                // and selecty starts at 60, so the cursor is 10 px above its item. The item whose
                // number equals no is drawn in 0xFFCC00.
                g.drawImage(fireFight.imgmenu, 0, 0,Graphics.TOP|Graphics.LEFT);
                g.drawImage(fireFight.but, 7, fireFight.selecty,Graphics.TOP|Graphics.LEFT);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
                // The first item reads Continue2play while a game is in progress, Play Again after
                // a finished one, and Start2play before any game.
                if(fireFight.gameEnded==1) {
                    if(fireFight.gameStarted==1){
                        if(fireFight.no==1){
                            g.setColor(0xFFCC00);
                        } else {
                            g.setColor(0x000000);
                        }
                        g.drawString("Continue2play", 50, 70,Graphics.TOP|Graphics.LEFT);
                    }
                    else {
                        if(fireFight.no==1){
                            g.setColor(0xFFCC00);
                        } else {
                            g.setColor(0x000000);
                        }
                        g.drawString("Play Again", 50, 70,Graphics.TOP|Graphics.LEFT);
                    }
                }
                if(fireFight.gameEnded!=1) {
                    if(fireFight.gameStarted==1){
                        if(fireFight.no==1){
                            g.setColor(0xFFCC00);
                        } else {
                            g.setColor(0x000000);
                        }
                        g.drawString("Continue2play", 50, 70,Graphics.TOP|Graphics.LEFT);
                    }
                    else {
                        if(fireFight.no==1){
                            g.setColor(0xFFCC00);
                        } else {
                            g.setColor(0x000000);
                        }
                        g.drawString("Start2play", 50, 70,Graphics.TOP|Graphics.LEFT);
                    }
                }
                if(fireFight.no==2){
                    g.setColor(0xFFCC00);
                    g.drawString("Game2play", 50, 85,Graphics.TOP|Graphics.LEFT);
                } else {
                    g.setColor(0x000000);
                    g.drawString("Game2play", 50, 85,Graphics.TOP|Graphics.LEFT);
                }
                if(fireFight.no==3){
                    g.setColor(0xFFCC00);
                    g.drawString("How2play", 50, 100,Graphics.TOP|Graphics.LEFT);
                } else {
                    g.setColor(0x000000);
                    g.drawString("How2play", 50, 100,Graphics.TOP|Graphics.LEFT);
                }
                if(fireFight.no==4){
                    g.setColor(0xFFCC00);
                    // The label shows the current value of sound, where 0 means on.
                    if(fireFight.sound==0){
                        g.drawString("Sound(on)", 50, 115,Graphics.TOP|Graphics.LEFT);
                    }
                    else {
                        g.drawString("Sound(off)", 50, 115,Graphics.TOP|Graphics.LEFT);
                    }
                } else {
                    g.setColor(0x000000);
                    if(fireFight.sound==0){
                        g.drawString("Sound(on)", 50, 115,Graphics.TOP|Graphics.LEFT);
                    }
                    else {
                        g.drawString("Sound(off)", 50, 115,Graphics.TOP|Graphics.LEFT);
                    }
                }
                if(fireFight.no==5){
                    g.setColor(0xFFCC00);
                    g.drawString("Top Score", 50, 130,Graphics.TOP|Graphics.LEFT);
                } else {
                    g.setColor(0x000000);
                    g.drawString("Top Score", 50, 130,Graphics.TOP|Graphics.LEFT);
                }
                if(fireFight.no==6){
                    g.setColor(0xFFCC00);
                    g.drawString("Exit", 50, 145,Graphics.TOP|Graphics.LEFT);
                } else {
                    g.setColor(0x000000);
                    g.drawString("Exit", 50, 145,Graphics.TOP|Graphics.LEFT);
                }
            }
            else if(fireFight.state==3){ //game instruction screen
                g.drawImage(fireFight.imgmenu, 0, 0,Graphics.TOP|Graphics.LEFT);
                g.setColor(0x000000);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
                g.drawString("Game2play ",fireFight.width/2,65,Graphics.TOP|Graphics.HCENTER);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
                g.drawString("Help the FireMan save lives. Keep",5,80,Graphics.TOP|Graphics.LEFT);
                g.drawString("climbing, put out the fire and",5,92,Graphics.TOP|Graphics.LEFT);
                g.drawString("rescue people as fast as you can.",5,104,Graphics.TOP|Graphics.LEFT);
                g.drawString("Watch out for the falling debris",5,116,Graphics.TOP|Graphics.LEFT);
                g.drawString("and beat the time.",5,128,Graphics.TOP|Graphics.LEFT);
            }
            else if(fireFight.state==4){ //controls
               g.drawImage(fireFight.imgmenu, 0, 0,Graphics.TOP|Graphics.LEFT);
               g.setColor(0x000000);
               g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
               g.drawString("How2play ",fireFight.width/2,65,Graphics.TOP|Graphics.HCENTER);
               g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
               g.drawString("Move Left:LEFT or 4.",5,80,Graphics.TOP|Graphics.LEFT);
               g.drawString("Move Right:RIGHT or 6.",5,92,Graphics.TOP|Graphics.LEFT);
               g.drawString("Move Up:UP or 2.",5,104,Graphics.TOP|Graphics.LEFT);
               g.drawString("Move Down:DOWN or 8.",5,116,Graphics.TOP|Graphics.LEFT);
               g.drawString("Change mode: key 5.",5,128,Graphics.TOP|Graphics.LEFT);
               g.drawString("2 Modes:Hose & Ladder.",5,140,Graphics.TOP|Graphics.LEFT);
               g.drawString("Point in direction to use.",5,152,Graphics.TOP|Graphics.LEFT);
            }
            else if (fireFight.state==5){ //high score
               g.drawImage(fireFight.imgmenu, 0, 0,Graphics.TOP|Graphics.LEFT);
               g.setColor(0x000000);
               g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
               // The store is read again on every frame this screen is painted.
               g.drawString("You rescued " + fireFight.HighScoreDisplayDB(),fireFight.width/2,70,Graphics.TOP|Graphics.HCENTER);
               g.drawString("people.",getWidth()/2,82,Graphics.TOP|Graphics.HCENTER);
            }
            else if (fireFight.state==6){ //quit
               // Exit happens inside paint, after scroll1 has set state 6 and repainted.
               fireFight.destroyApp(false);
               fireFight.notifyDestroyed();
            }
            else if (fireFight.state==10){ //levels
                // After a finished game, PlayAgain resets the board before the canvas is shown. A
                // game left with the left soft key resumes as it was.
                if(fireFight.gameEnded==1) {
                    fireFight.PlayAgain();
                    fireFight.gameEnded = 0;
                }
                // After this switch, FieldMover sees state 10 and sends its ticks to the game
                // canvas.
                fireFight.display.setCurrent(fireFight.gameCanvas);
            }
        }

        /**
         * Called by FieldMover on each tick outside play, and it ends with a repaint every time. A
         * FIRE press stays in fire until a branch that matches the current screen and menu item
         * consumes it. Going back from a sub-screen checks the same item number, which still holds
         * because UP and DOWN act only on the menu. The exit branch leaves fire set.
         */
        public void scroll1() {
            if(fireFight.fire==1 && fireFight.introTick==5) {
                fireFight.state = 2;
                fireFight.introTick=0;
                fireFight.fire=0;
            }
            else if (fireFight.fire==1 && fireFight.state==2 && 
            fireFight.no==1){ //start=level1
                fireFight.state = 10;
                fireFight.fire=0;
            }
            else if (fireFight.fire==1 && fireFight.state==2 && 
            fireFight.no==2){ //instructions
                fireFight.state = 3;
                fireFight.fire=0;
            }
            else if (fireFight.fire==1 && fireFight.state==3 && 
            fireFight.no==2){ //back from instructions
                fireFight.state = 2;
                fireFight.fire=0;
            }
            else if (fireFight.fire==1 && fireFight.state==2 && 
            fireFight.no==3){ //controls
                fireFight.state = 4;
                fireFight.fire=0;
            }
            else if (fireFight.fire==1 && fireFight.state==4 && 
            fireFight.no==3){ //back from controls
                fireFight.state = 2;
                fireFight.fire=0;
            }
            else if (fireFight.fire==1 && fireFight.state==2 && 
            fireFight.no==4 && fireFight.sound==0){ //sound on
                fireFight.sound = 1;
                fireFight.fire=0;
            }
            else if (fireFight.fire==1 && fireFight.state==2 &&
            fireFight.no==4 && fireFight.sound==1){ //sound off
                fireFight.sound=0;
                fireFight.fire=0;
            }
            else if (fireFight.fire==1 && fireFight.state==2 && 
            fireFight.no==5){ //highscores
                fireFight.state = 5;
                fireFight.fire=0;
            }
            else if (fireFight.fire==1 && fireFight.state==5 && 
            fireFight.no==5){//back from highscore
                fireFight.state = 2;
                fireFight.fire=0;
            }
            else if (fireFight.fire==1 && fireFight.state==2 && 
            fireFight.no==6){//exit
                fireFight.state = 6;
            }
            repaint();
        }

        /**
         * Only records input, and scroll1 acts on it at the next tick. UP on item 1 gives 0, which
         * wraps to 6 with selecty 60 + 5*15 = 135. DOWN on item 6 gives 7, which wraps to 1 and
         * selecty 60. A wrap also drops a pending FIRE.
         */
        public void keyPressed (int KeyCode){
            switch(getGameAction(KeyCode)) {
                case UP:
                    if(fireFight.state==2){ 
                        if(fireFight.selectno>1) {
                            fireFight.selectno--;
                            fireFight.selecty = fireFight.selecty - 15;
                        }
                        if(fireFight.selectno<=1) {
                            fireFight.selectno = 1;
                        }
                        fireFight.no=fireFight.no-1;
                        if(fireFight.no<1) {
                            fireFight.fire=0;
                            fireFight.selecty = 135;
                            fireFight.selectno = 6;
                            fireFight.no=6;
                        }
                    }
                    break;	
                case DOWN:
                    if(fireFight.state==2){  
                        if(fireFight.selectno<=5) {
                            fireFight.selectno++;
                            fireFight.selecty = fireFight.selecty + 15;
                        }
                        fireFight.no=fireFight.no+1;
                        if(fireFight.no>6) {
                            fireFight.fire=0;
                            fireFight.selecty = 60;
                            fireFight.selectno = 1;
                            fireFight.no=1;
                        }
                    }
                    break;
                case FIRE:
                    // A press while one is already pending changes nothing, so at most one FIRE
                    // waits for scroll1.
                    if(fireFight.fire==0) {
                        fireFight.fire=1;
                    }
                    break;
                default:
                    // The left soft key acts like FIRE on these screens.
                    if(KeyCode == KEY_SOFTKEY1 && fireFight.fire==0) {
                        fireFight.fire=1;
                    }
                    break;
            }
        }
    }
}
