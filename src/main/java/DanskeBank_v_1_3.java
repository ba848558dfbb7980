/*
 * A Processing sketch for a bounce game: the mouse steers a trampoline, a figure bounces off it,
 * and money images drift in from the left, top or right, each one touched adding 2 to 4 to the
 * score. draw dispatches on state (-1 intro, 0 play, 1 game over) and keyPressed moves between
 * them. Ball.movement ends play by setting state to 1 near the bottom edge. The inner classes
 * share the sketch's width, height, mouse and random.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;

public class DanskeBank_v_1_3 extends PApplet {

  ArrayList<Obstacle> obstacleList;
  Trampoline trampoline = new Trampoline(960, 540);
  Ball ball = new Ball(960, 550);
  int score = 0;
  PImage background;
  PImage Trampoline;
  PImage Mand;
  PImage Intro;
  PImage Outtro;
  int state = -1;

  public void setup() {
    background = loadImage("Background.jpg");
    // Images are scaled in setup, after settings has fixed the window size, so later draws need no
    // size arguments.
    background.resize(width, height);
    Intro = loadImage("Intro.PNG");
    Intro.resize(width, height);
    Trampoline = loadImage("Trampo.png");
    Trampoline.resize(floor(trampoline.trampWidth), floor(trampoline.trampHeight));
    Outtro = loadImage("Outtro.PNG");
    Outtro.resize(width, height);
    Mand = loadImage("Mand.png");
    Mand.resize(floor(ball.ballWidth), floor(ball.ballHeight));
    obstacleList = new ArrayList<Obstacle>();
    obstacleRestart();
  }

  public void draw() {
    if (state == -1){
      welcome();
    } else if (state == 0){
      game();
    } else if (state == 1){
      gameOver();
    }
    
  }
  
  public void game(){
    image(background, 0, 0);

    image(Trampoline, trampoline.posX, trampoline.posY);
    // CENTER mode centres the figure on posX/posY, which the collision tests assume; CORNER is
    // restored because the other images are placed by their top-left corner.
    imageMode(CENTER);
    image(Mand, ball.posX, ball.posY);
    imageMode(CORNER);

    // Adds at most one obstacle per frame until there are five.
    if (obstacleList.size() < 5) {
      obstacleList.add(new Obstacle(width, height));
    }

    trampoline.movement();
    ball.movement();

    // Two overlapping zones, each 75 px wide, cover the 150 px trampoline, tested at a point 25 px
    // below the ball centre. On a hit the sideways speed is a quarter of the offset from the
    // trampoline centre: with posX 400 the centre is 475, and a ball at 435 gets velX -10.
    if (ball.posX > trampoline.posX && ball.posX < trampoline.posX + trampoline.trampWidth - 75 && ball.posY + 25 > trampoline.posY && ball.posY + 25 < trampoline.posY + trampoline.trampHeight) {
      ball.velY = -ball.speed;
      ball.velX = -(trampoline.posX + trampoline.trampWidth/2 - ball.posX)/4;
    }

    if (ball.posX > trampoline.posX + 75 && ball.posX < trampoline.posX + trampoline.trampWidth && ball.posY + 25 > trampoline.posY && ball.posY + 25 < trampoline.posY + trampoline.trampHeight) {
      ball.velY = -ball.speed;
      ball.velX = -(trampoline.posX + trampoline.trampWidth/2 - ball.posX)/4;
    }

    textSize(30);
    fill(255);
    text(score, 25, 35);
    text("Milliarder", 80, 35);

    // Walks backwards so removing index i does not shift unvisited elements.
    for (int i = obstacleList.size() - 1; i >= 0; i--) {
      Obstacle obstacle = obstacleList.get(i);
      obstacle.display();
      obstacle.movement();

      if (ball.collideObstacle(obstacle)) {
        // floor of random(2, 5) gives 2, 3 or 4.
        score += floor(random(2, 5));
        obstacleList.remove(i);
      } else if (obstacle.isOutOfWindow()) {
        obstacleList.remove(i);
      }
    }
  }
  
  public void welcome(){
    image(Intro, 0, 0);
  }

  public void gameOver(){
    image(Outtro, 0, 0);
    textSize(18);
    text(score, 318, 50);
  }

  public void obstacleRestart() {
    obstacleList.clear();
    for (int i = 0; i < 3; i++) {
      obstacleList.add(new Obstacle(width, height));
    }
    // Replaces the ball, which also resets its speed to 3.
    ball = new Ball(width, height);
  }

  public void keyPressed(){
    if (state == -1 && key == 's'){
      state = 0;
    }
    // Restart clears the score and obstacles but leaves the trampoline where it is.
    if(state == 1 && key == 'r'){
      state = 0;
      score = 0;
      obstacleRestart();
    }
  }


  class Ball {
    float posX;
    float posY;
    float speed = 3;
    float ballHeight = 70;
    float ballWidth = 40;
    float velX;
    float velY;

    Ball(float _width, float _height) {
      posX = _width/2;
      posY = _height/2;
      velX = speed;
      velY = -speed;
    }

    public void movement() {
      if (posX + 15 > width) {
        velX = -speed;
      }
      if (posX - 15 < 0) {
        velX = speed;
      }
      // Each bounce off the top raises speed by 0.25, so later trampoline bounces are faster.
      if (posY - 25 < 0) {
        velY = speed;
        speed = speed + 0.25f;
      }

      if (posY + 50 > height) {
        state = 1;
      }
      posX = posX + velX;
      posY = posY + velY;
    }

    public boolean collideObstacle(Obstacle obstacle) {
      // Hit when the centres are closer than the obstacle radius plus 15 px.
      if (dist(posX, posY, obstacle.posX, obstacle.posY) < ((obstacle.size/2) + 15)) {
        return true;
      } else {
        return false;
      }
    }
  }

  class Obstacle {
    float posX;
    float posY;
    float size;
    float velX;
    float velY;
    boolean hasBeenInside;
    PImage Money;

    Obstacle(float _width, float _height) {
      size = random(20, 50);
      hasBeenInside = false;
      float randomPct = random(100);

      Money = loadImage("Money.png");

      // randomPct is in [0, 100): below 33 enters from the left moving right, up to 66 from the
      // top falling at 3, otherwise from the right moving left.
      if (randomPct < 33) {
        posX = -size;
        posY = random(_height/2 + _height/4);
        velX = random(2, 4);
        velY = random(-1, 1);
      } else if (randomPct <= 66) {
        posX = random(_width/2 + _height/4);
        posY = random(-size);
        velX = random(-2, 2);
        velY = 3;
      } else if (randomPct <= 100) {
        posX = _width + size;
        posY = random(_height/4 + _height/2);
        velX = random (-3);
        velY = random(-1, 1);
      }
    }

    public boolean isOutOfWindow() {
      // Obstacles spawn off-screen, so they count as gone only after having been inside once;
      // leaving through the top is not tested.
      if (posX < 0 || posX > width || posY > height) {
        if (hasBeenInside) {
          return true;
        } else {
          return false;
        }
      } else {
        hasBeenInside = true;
        return false;
      }
    }

    public void movement() {
      posX = posX + velX;
      posY = posY + velY;
    }

    public void display() {
      image(Money, posX - size/2, posY - size/2, size, size);
    }
  }



  class Trampoline {
    float posX;
    float posY;
    float size;
    float trampWidth = 150;
    float trampHeight = 50;


    Trampoline(float _width, float _height) {
      posX = _width/2;
      posY = (_height/2) + 200;
    }

    public void movement() {
      // Centres the trampoline under the mouse; posY stays fixed.
      posX = mouseX - trampWidth/2;
      if (mousePressed) {
        cursor();
      } else {
        noCursor();
      }
    }
  }
  /**
   * Window size must be set here, before setup runs.
   */
  public void settings() {
    size(960, 540);
  }
  static public void main(String[] passedArgs) {
    // Launches the sketch by class name, appending any command-line arguments.
    String[] appletArgs = new String[] { "DanskeBank_v_1_3" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
