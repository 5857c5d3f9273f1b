/*
 * One test a job of the game: GameMidlet runs in MicroEmulator's headless host, and each test
 * presses keys and chooses commands through the host's DisplayAccess, as a player does.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Name order runs job1 to job9 in sequence, so job8ScoreIsSaved writes the record that
 * job8ScoreRecord then reads, and job9 comes last because it closes the MIDlet that every other
 * test shares.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
  /**
   * Captured once at startup; job9 compares the current MIDlet against it to see that the game has
   * left.
   */
  static GameMidlet midlet;

  @BeforeClass
  public static void start() throws Exception {
    // The record store is held in memory, so scores last across tests in this run. The system
    // class loader lets the tests read and set the same static game fields that the MIDlet uses.
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
    // The MIDlet is looked up only after the menu is on screen, so it is fully started.
    waitFor("menu", MENU);
    midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current() {
    return display().getCurrent();
  }

  /**
   * Calls a no-argument method declared on Displayable by reflection, because getCommands is not
   * public MIDP API; here it returns the screen's commands as a Vector.
   */
  static Object hidden(Object target, String name) throws Exception {
    Method m = Displayable.class.getDeclaredMethod(name);
    m.setAccessible(true);
    return m.invoke(target);
  }

  /**
   * Joins the labels in stored order, each followed by a comma, so the menu gives
   * "Graj,Top10,Autorzy,Pomoc,Koniec,".
   */
  static String labels(Displayable d) throws Exception {
    String s = "";
    for (Object c : (Vector) hidden(d, "getCommands")) s += ((Command) c).getLabel() + ",";
    return s;
  }

  /** Chooses the command that the current screen shows under this label. */
  static void choose(String label) throws Exception {
    Displayable d = current();
    // The first command whose label matches is sent through commandAction with its own screen, as
    // a real selection would be; if none matches, the test fails and names that screen's title.
    for (Object c : (Vector) hidden(d, "getCommands")) {
      if (((Command) c).getLabel().equals(label)) {
        display().commandAction((Command) c, d);
        return;
      }
    }
    fail("no command " + label + " on " + d.getTitle());
  }

  static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
    // Polls every 5 ms for up to 30 s. The condition is checked before the deadline, so a
    // condition that turns true late still passes.
    for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(5)) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
    }
  }

  static void press(int key) {
    display().keyPressed(key);
    display().keyReleased(key);
  }

  static void frames(int n) throws InterruptedException {
    // Waits n frames plus 100 ms of slack, so that much painting and movement has happened.
    Thread.sleep(n * GameLoop.frameMillis + 100);
  }

  /** Runs with 4 or 6 until the player stands at pixel x. */
  static void walkTo(int x) throws InterruptedException {
    // The key follows the direction; when x equals posX, 4 is chosen and the wait below ends at
    // once.
    int key = x > AnimatedSprite.posX ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4;
    display().keyPressed(key);
    // Uses >= or <= instead of equality, so a step that passes x still ends the wait.
    waitFor("x " + x, () -> key == Canvas.KEY_NUM6 ? AnimatedSprite.posX >= x : AnimatedSprite.posX <= x);
    display().keyReleased(key);
    // Two frames after release let the player come to rest before the next action.
    frames(2);
  }

  /** Runs with 4 or 6 until the player reaches the exit. */
  static void runToExit(int key) throws InterruptedException {
    display().keyPressed(key);
    waitFor("exit", () -> GameLoop.state == GameConstants.MODE_LEVEL_DONE);
    display().keyReleased(key);
  }

  /** Climbs the ladder one row for each press of 8 (down) or 2 (up). */
  static void climb(int key, int rows) throws InterruptedException {
    for (int i = 0; i < rows; i++) {
      // One ladder row is 30 pixels: 8 moves down, and any other key moves up.
      int y = AnimatedSprite.posY + (key == Canvas.KEY_NUM8 ? 30 : -30);
      display().keyPressed(key);
      // Waits for the exact row and state 0, so each press starts from rest.
      waitFor("row " + y / 30, () -> AnimatedSprite.posY == y && AnimatedSprite.state == 0);
      display().keyReleased(key);
    }
  }

  /** Presses a key until the message on screen is gone and play goes on. */
  static void dismiss(BooleanSupplier after) throws InterruptedException {
    // Presses 5 about every 50 ms until the given condition holds, because one press may arrive
    // before the message can take it.
    waitFor("message dismissed", () -> {
      press(Canvas.KEY_NUM5);
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
      return after.getAsBoolean();
    });
  }

  static void play() throws Exception {
    choose("Graj");
    // Play counts as started only when level 1, the sprite image and play mode are all in place.
    waitFor("level", () -> GameLoop.level != null && GameLoop.levelNumber == 1 && AnimatedSprite.image != null
        && GameLoop.state == GameConstants.MODE_PLAY);
  }

  static void endGame() throws Exception {
    choose("Koniec");
    // Waits for the menu and for the game thread to be cleared, so the next test starts a fresh
    // game.
    waitFor("menu", () -> current() == MainCanvas.menuForm && GameLoop.canvas.gameThread == null);
  }

  /** Chooses a command and waits for the screen it leads to. */
  static void show(String label, BooleanSupplier shown) throws Exception {
    choose(label);
    waitFor(label, shown);
  }

  static BooleanSupplier titled(String title) {
    return () -> title.equals(current().getTitle());
  }

  static final BooleanSupplier MENU = () -> current() == MainCanvas.menuForm;

  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    // Reads one pixel of the off-screen buffer and masks off alpha, so it can be compared with
    // 0xRRGGBB constants.
    GameLoop.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  @After
  public void backToMenu() throws Exception {
    // If a test fails mid-game, the game is ended here so the next test starts from the menu.
    if (current() instanceof MainCanvas) endGame();
  }

  @Test
  public void job1StartShowsMenu() throws Exception {
    assertEquals("Graj,Top10,Autorzy,Pomoc,Koniec,", labels(MainCanvas.menuForm));
    assertNotNull(((ImageItem) MainCanvas.menuForm.get(0)).getImage());
  }

  @Test
  public void job2PlayPaintsLevelAndFollowsPlayer() throws Exception {
    play();
    // Takes the animal whose index the level holds at itemIndices[6][0]; three frames later its x
    // must have changed.
    Animal snake = (Animal) GameLoop.animals.elementAt(GameLoop.level.itemIndices[6][0]);
    int x = snake.x;
    frames(3);
    assertTrue("animals move", snake.x != x);
    // Checks the colour of the pixel just above the player's screen position.
    assertEquals("player drawn", 0x1E3CC8, pixel(AnimatedSprite.screenX, AnimatedSprite.screenY - 1));
    walkTo(130);
    // The camera keeps the player centred: posX 130 on a screen 176 wide gives cameraX 42.
    assertEquals(AnimatedSprite.posX - MainCanvas.screenWidth / 2, LevelMap.cameraX);
    Displayable game = current();
    // Pausing and resuming the MIDlet must keep the same game screen, not start over.
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    assertSame("resume keeps the game", game, current());
    endGame();
  }

  @Test
  public void job3ControlsRunJumpCrouchClimbAndOpenChest() throws Exception {
    play();
    int x = AnimatedSprite.posX;
    // Key 3 jumps to the right: state 4 while in the air, state 0 after landing, ending more than
    // 20 pixels to the right.
    press(Canvas.KEY_NUM3);
    waitFor("jump", () -> AnimatedSprite.state == 4);
    waitFor("landing", () -> AnimatedSprite.state == 0);
    assertTrue("jumped right", AnimatedSprite.posX > x + 20);
    walkTo(40);
    // Holding 9 keeps state 7 and still moves the player right of 40.
    display().keyPressed(Canvas.KEY_NUM9);
    frames(5);
    assertEquals(7, AnimatedSprite.state);
    assertTrue("crouch moves", AnimatedSprite.posX > 40);
    display().keyReleased(Canvas.KEY_NUM9);
    walkTo(70);
    // Holding 8 at x 70 opens the chest, which adds between 16 and 30 points.
    display().keyPressed(Canvas.KEY_NUM8);
    waitFor("chest", () -> GameLoop.chestsOpened == 1);
    display().keyReleased(Canvas.KEY_NUM8);
    assertTrue(GameLoop.score >= 16 && GameLoop.score <= 30);
    walkTo(168);
    // The player starts at posY 60, per RulesTest; two rows down reach 120 and one row up returns
    // to 90.
    climb(Canvas.KEY_NUM8, 2);
    climb(Canvas.KEY_NUM2, 1);
    assertEquals(90, AnimatedSprite.posY);
    endGame();
  }

  @Test
  public void job4ExitEndsLevelThenGameIsWon() throws Exception {
    play();
    // With two chests counted, finishing the level adds exactly 200 and resets the chest count to
    // 0.
    GameLoop.chestsOpened = 2;
    walkTo(168);
    climb(Canvas.KEY_NUM8, 2);
    int score = GameLoop.score;
    runToExit(Canvas.KEY_NUM6);
    dismiss(() -> GameLoop.levelNumber == 2 && GameLoop.state == GameConstants.MODE_PLAY);
    assertEquals(score + 200, GameLoop.score);
    assertEquals(0, GameLoop.chestsOpened);
    // On level 2 the exit lies to the left, so the run uses key 4, and finishing it leads to the
    // game-over form.
    walkTo(72);
    climb(Canvas.KEY_NUM8, 2);
    runToExit(Canvas.KEY_NUM4);
    dismiss(() -> current() instanceof Form);
    assertEquals("Koniec gry", current().getTitle());
    show("Cofnij", MENU);
  }

  @Test
  public void job5AnimalKillsAndChancesRunOut() throws Exception {
    play();
    walkTo(168);
    // Four rows down the ladder at x 168 the player meets an animal and dies.
    climb(Canvas.KEY_NUM8, 4);
    waitFor("death", () -> GameLoop.state == GameConstants.MODE_DEATH);
    dismiss(() -> GameLoop.state == GameConstants.MODE_PLAY);
    assertEquals(2, GameLoop.chances);
    assertEquals(0, AnimatedSprite.state);
    // A nonzero blinkStartTime shows that the respawn blink has begun.
    assertTrue("blinks after respawn", AnimatedSprite.blinkStartTime != 0);
    // With no chances left, the next death shows the game-over form without any dismiss.
    GameLoop.chances = 0;
    waitFor("second death", () -> GameLoop.state == GameConstants.MODE_DEATH);
    waitFor("game over", () -> current() instanceof Form);
    assertEquals("Koniec gry", current().getTitle());
    show("Cofnij", MENU);
  }

  @Test
  public void job6ScoreCommandTogglesStatusLine() throws Exception {
    play();
    // The status line is read 4 pixels above the bottom of the screen.
    int y = MainCanvas.screenHeight - 4;
    assertTrue(labels(current()).contains("Pokaz punkty"));
    assertNotEquals(GameConstants.BACKGROUND_COLOR, pixel(MainCanvas.screenWidth / 2, y));
    // Choosing "Pokaz punkty" clears the line to background, and "Ukryj punkty" draws it again;
    // each check waits three frames for a repaint.
    choose("Pokaz punkty");
    frames(3);
    assertEquals(GameConstants.BACKGROUND_COLOR, pixel(MainCanvas.screenWidth / 2 - 25, y));
    choose("Ukryj punkty");
    frames(3);
    assertNotEquals(GameConstants.BACKGROUND_COLOR, pixel(MainCanvas.screenWidth / 2 - 25, y));
    endGame();
  }

  @Test
  public void job7HelpAuthorsAndBack() throws Exception {
    show("Autorzy", titled("Autorzy"));
    show("Cofnij", MENU);
    show("Pomoc", titled("Pomoc"));
    show("Cofnij", MENU);
    play();
    show("Pomoc", titled("Pomoc"));
    // Going back from help opened during play returns to the game canvas, not to the menu.
    show("Cofnij", () -> current() instanceof MainCanvas);
    endGame();
  }

  @Test
  public void job8ScoreIsSavedListedAndKeptAfterRestart() throws Exception {
    play();
    // Forces the end of the game with a known score, so the result form shows "4100".
    GameLoop.score = 4100;
    GameLoop.finished = true;
    GameLoop.state = GameConstants.MODE_END;
    waitFor("result form", () -> current() instanceof Form);
    Form result = (Form) current();
    assertEquals("Twoj wynik:", ((StringItem) result.get(0)).getLabel());
    assertEquals("4100", ((StringItem) result.get(0)).getText());
    TextField name = (TextField) result.get(1);
    assertEquals("Twoje imie:", name.getLabel());
    name.setString("Ola");
    // Going back saves the entry; Top10 then marks the player's own line with > and <.
    show("Cofnij", MENU);
    show("Top10", titled("Top 10"));
    assertEquals("3. >Ola< .. 4100\n", ((StringItem) ((Form) current()).get(2)).getText());
    show("Cofnij", MENU);
    assertEquals(1, RecordStore.openRecordStore("mraider", false).getNumRecords());
    // a restart builds the table from the defaults and then loads the store over it
    MainCanvas canvas = GameLoop.canvas;
    // Overwrites slot 2 in memory and clears playerIndex, so only loading from the store can
    // restore Ola's 4100, and no markers appear.
    canvas.scores[2] = 4000;
    canvas.names[2] = "Gamma";
    canvas.playerIndex = -1;
    canvas.loadScores();
    show("Top10", titled("Top 10"));
    assertEquals("3. Ola .. 4100\n", ((StringItem) ((Form) current()).get(2)).getText());
    show("Cofnij", MENU);
  }

  @Test
  public void job8ScoreRecordIsLittleEndianAndATruncatedOneLoadsWhatItHolds() throws Exception {
    RecordStore rs = RecordStore.openRecordStore("mraider", false);
    byte[] record = rs.getRecord(1);
    // Each entry is a 4-byte little-endian score, then a length byte, then that many name
    // characters.
    assertArrayEquals(new byte[] {0x4C, 0x1D, 0, 0, 4, 'A', 'l', 'f', 'a'}, java.util.Arrays.copyOf(record, 9));
    // Low byte first, 0x28 0x23 gives 0x2328 = 9000 for "Zed"; the trailing 1, 2 are too short for
    // another entry.
    byte[] truncated = {0x28, 0x23, 0, 0, 3, 'Z', 'e', 'd', 1, 2};
    rs.setRecord(1, truncated, 0, truncated.length);
    rs.closeRecordStore();
    MainCanvas canvas = GameLoop.canvas;
    canvas.loadScores();
    assertEquals(9000, canvas.scores[0]);
    assertEquals("Zed", canvas.names[0]);
    // Slot 1 keeps its existing name, because the record holds only one entry.
    assertEquals("Beta", canvas.names[1]);
  }

  @Test
  public void job9ExitLeavesTheMidlet() throws Exception {
    choose("Koniec");
    // Koniec on the menu ends the MIDlet, so another MIDlet, or none, becomes current.
    waitFor("exit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
