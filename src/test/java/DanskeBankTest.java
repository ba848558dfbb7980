/*
 * These tests launch one shared sketch once and then drive it by hand. Because animation is
 * stopped, a frame is drawn only when frame() asks for one. Key and mouse events go in through
 * postEvent, and the tests check their effect at once, before any redraw. Tests share the sketch's
 * fields, so each one first sets the state, ball or notes it relies on.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Cursor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Runs the sketch under Processing as its main does, then steps it one frame at a time (noLoop and
 * redraw) and sends keys and mouse through postEvent, the path the window's events take.
 */
class DanskeBankTest {
  /**
   * One instance serves every test and JUnit does not fix their order, so no test may rely on what
   * another left behind.
   */
  static DanskeBank_v_1_3 sketch = new DanskeBank_v_1_3();
  /**
   * Read in start before any test runs, so the intro test sees the sketch exactly as it first came
   * up.
   */
  static int firstState;
  static int firstPixel;

  @BeforeAll
  static void start() throws InterruptedException {
    PApplet.runSketch(new String[] {"DanskeBank_v_1_3"}, sketch);
    // Waiting for the second frame means setup and a first draw have both finished before the loop
    // is stopped.
    waitFor(2);
    sketch.noLoop();
    // The pause lets a frame already in progress finish before its state and pixels are read.
    Thread.sleep(100);
    firstState = sketch.state;
    firstPixel = sketch.get(900, 500);
  }

  static void waitFor(int frameCount) throws InterruptedException {
    // The loop tests frameCount, not i; i only counts 10 ms polls and fails the test after 1000 of
    // them, about ten seconds.
    for (int i = 0; sketch.frameCount < frameCount; i++) {
      assertTrue(i < 1000, "the sketch stopped drawing");
      Thread.sleep(10);
    }
  }

  static void frame() throws InterruptedException {
    // A single redraw request is expected to raise frameCount by exactly one, and waitFor blocks
    // until it does.
    int next = sketch.frameCount + 1;
    sketch.redraw();
    waitFor(next);
  }

  static void key(char key) {
    // The native event is null and time and modifiers are zero; the char is passed as both key and
    // keyCode.
    sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, key));
  }

  static void mouse(int action, int x) {
    // The y stays at 300 because the tests only use x.
    sketch.postEvent(new MouseEvent(null, 0, action, 0, x, 300, PApplet.LEFT, 1));
  }

  /** A new game with the trampoline at mouseX 480 and the ball at (x, y), moving by (velX, velY). */
  static DanskeBank_v_1_3.Ball play(float x, float y, float velX, float velY) {
    sketch.state = 0;
    sketch.obstacleRestart();
    mouse(MouseEvent.MOVE, 480);
    // These fields are set after obstacleRestart so its reset position does not override them.
    var ball = sketch.ball;
    ball.posX = x;
    ball.posY = y;
    ball.velX = velX;
    ball.velY = velY;
    return ball;
  }

  static boolean whiteIn(int x0, int y0, int x1, int y1) {
    for (int x = x0; x < x1; x++) {
      for (int y = y0; y < y1; y++) {
        // The mask drops alpha, so one opaque pure-white pixel anywhere in the half-open box is
        // enough.
        if ((sketch.get(x, y) & 0xFFFFFF) == 0xFFFFFF) return true;
      }
    }
    return false;
  }

  @Test
  void startOpensTheWindowOnTheIntro() {
    Component canvas = (Component) sketch.getSurface().getNative();
    assertTrue(canvas.isShowing());
    assertEquals(960, canvas.getWidth());
    assertEquals(540, canvas.getHeight());
    assertEquals(-1, firstState);
    assertEquals(sketch.Intro.get(900, 500), firstPixel);
  }

  @Test
  void sStartsTheGameWithTheScoreAtTheTopLeft() throws InterruptedException {
    sketch.state = -1;
    // Any key other than s leaves the intro as it is.
    key('x');
    assertEquals(-1, sketch.state);
    key('s');
    assertEquals(0, sketch.state);
    frame();
    assertEquals(sketch.background.get(950, 535), sketch.get(950, 535));
    assertTrue(whiteIn(25, 10, 78, 36) && whiteIn(80, 10, 200, 36));
  }

  @Test
  void trampolineFollowsTheMouseAndTheCursorShowsOnlyWhilePressed() throws InterruptedException {
    play(480, 270, 0, 0);
    mouse(MouseEvent.MOVE, 300);
    frame();
    // Mouse x 300 gives trampoline posX 225, which is 75 to the left of the pointer.
    assertEquals(225, sketch.trampoline.posX);
    Component canvas = (Component) sketch.getSurface().getNative();
    assertEquals(Cursor.CUSTOM_CURSOR, canvas.getCursor().getType());
    mouse(MouseEvent.PRESS, 300);
    frame();
    assertEquals(Cursor.DEFAULT_CURSOR, canvas.getCursor().getType());
    // The release keeps later tests from starting with the button held down.
    mouse(MouseEvent.RELEASE, 300);
  }

  @Test
  void ballStartsAtTheCentreAndBouncesOffWallsAndCeiling() throws InterruptedException {
    sketch.state = 0;
    sketch.obstacleRestart();
    var ball = sketch.ball;
    frame();
    // One frame from (480, 270) reaches (483, 267), so the ball starts with velocity (3, -3).
    assertEquals(483, ball.posX);
    assertEquals(267, ball.posY);
    ball.posX = 950;
    frame();
    assertEquals(-3, ball.velX);
    ball.posX = 10;
    frame();
    assertEquals(3, ball.velX);
    ball.posY = 20;
    frame();
    assertEquals(3, ball.velY);
    // After the two wall bounces and the ceiling bounce, speed has risen from 3 to 3.25.
    assertEquals(3.25f, ball.speed);
  }

  @Test
  void trampolineHalvesSendTheBallUpAndToTheirSide() throws InterruptedException {
    var ball = play(430, 450, 0, 3);
    frame();
    assertTrue(ball.velY < 0 && ball.velX < 0);
    ball = play(520, 450, 0, 3);
    frame();
    assertTrue(ball.velY < 0);
    // On the right half, velX is (ballX − mouseX) / 4, so a ball at 520 gets 10.
    assertEquals((520 - 480) / 4f, ball.velX);
  }

  @Test
  void ballBesideOrAboveTheTrampolineBandKeepsFalling() throws InterruptedException {
    var ball = play(300, 450, 0, 3);
    frame();
    assertEquals(3, ball.velY);
    ball = play(430, 400, 0, 3);
    frame();
    assertEquals(3, ball.velY);
  }

  @Test
  void moneyComesThreeAtATimeThenOnePerFrameUpToFive() throws InterruptedException {
    play(480, 270, 0, 0);
    assertEquals(3, sketch.obstacleList.size());
    for (var note : sketch.obstacleList) {
      // Each new note starts outside the window: left of it, above it or right of it.
      assertTrue(note.posX < 0 || note.posY <= 0 || note.posX > 960);
    }
    frame();
    assertEquals(4, sketch.obstacleList.size());
    frame();
    frame();
    assertEquals(5, sketch.obstacleList.size());
    var note = sketch.obstacleList.get(0);
    // The note is moved inside first, because only a note that has been inside is removed when it
    // leaves.
    note.posX = 100;
    note.posY = 100;
    frame();
    note.posX = 2000;
    frame();
    assertFalse(sketch.obstacleList.contains(note));
  }

  @Test
  void noteIsOutOfWindowOnlyAfterBeingInside() {
    var note = sketch.new Obstacle(960, 540);
    note.posX = -10;
    assertFalse(note.isOutOfWindow());
    note.posX = 100;
    note.posY = 100;
    assertFalse(note.isOutOfWindow());
    note.posY = 600;
    assertTrue(note.isOutOfWindow());
  }

  @Test
  void catchingANoteRemovesItAndAddsTwoToFour() throws InterruptedException {
    var ball = play(480, 270, 0, 0);
    // The bonus varies from catch to catch, so 20 catches exercise the whole range 2 to 4.
    for (int i = 0; i < 20; i++) {
      var note = sketch.obstacleList.get(0);
      note.posX = ball.posX;
      note.posY = ball.posY;
      int before = sketch.score;
      frame();
      assertFalse(sketch.obstacleList.contains(note));
      assertTrue(sketch.score - before >= 2 && sketch.score - before <= 4);
    }
  }

  @Test
  void fallingBelowTheWindowShowsGameOverWithTheScore() throws InterruptedException {
    play(700, 495, 0, 3);
    frame();
    assertEquals(1, sketch.state);
    frame();
    assertEquals(sketch.Outtro.get(950, 535), sketch.get(950, 535));
    assertTrue(whiteIn(318, 32, 360, 51));
  }

  @Test
  void rRestartsOnlyFromGameOver() {
    sketch.state = -1;
    key('r');
    assertEquals(-1, sketch.state);
    // Speed is set to 5 here so the test can show that restart puts it back to 3.
    play(700, 100, 5, 5).speed = 5;
    sketch.state = 1;
    sketch.score = 9;
    sketch.obstacleList.clear();
    key('r');
    assertEquals(0, sketch.state);
    assertEquals(0, sketch.score);
    assertEquals(3, sketch.obstacleList.size());
    assertEquals(480, sketch.ball.posX);
    assertEquals(270, sketch.ball.posY);
    assertEquals(3, sketch.ball.speed);
  }

  @Test
  void keysDoNothingOffTheirScreen() {
    sketch.state = 1;
    key('s');
    assertEquals(1, sketch.state);
    play(480, 270, 0, 0);
    sketch.score = 9;
    key('r');
    // During play neither r nor s changes the state or the score.
    key('s');
    assertEquals(0, sketch.state);
    assertEquals(9, sketch.score);
  }
}
