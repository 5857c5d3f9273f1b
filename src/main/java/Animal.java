/*
 * Moves, animates, draws and collision-tests one map object whose kind is a character code. update
 * moves walking kinds one pixel and advances the frame. draw computes the screen position sx, sy
 * and picks image. checkCollision uses those values, so it does nothing until draw has marked the
 * object visible, and on contact it changes AnimatedSprite or GameLoop state by kind.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animal {
  int direction = 0;
  int walkTimer = 0;
  int bobStep = 0;
  int x, y, sx, sy;
  // indeks pierwszej grafiki animacji
  int firstImage;
  // faza animacji, liczba faz
  int frame;
  int numOfFrames;
  // Typ obiektu
  int type;
  private Image image = null;
  // Zwierze widoczne
  public boolean visible = false;

  public Animal(ImageLoader iload, int x, int y, String tab, int type) {
    this.x = x;
    this.y = y;
    this.firstImage = 0;
    // 'K' starts at sprite 44; checkCollision moves it to 45 once it is opened, which also blocks
    // a second award.
    if (type == 'K') this.firstImage = 44;
    if (type == 'W' || type == 'O') {
      this.direction = 1;
    } else {
      this.direction = -1;
    }
    this.frame = 0;
    this.type = type;
    this.bobStep = 0;
  }

  private void moveAndTurn() {
    x += direction;
    // Steps one pixel; when GameLoop.level reports the cell at x and y/30 free, the direction
    // flips for the next step.
    if (GameLoop.level.isFree(x, y/LevelMap.ROW_HEIGHT)) {
      // obrot o 180st.
      direction = -direction;
    }
  }

  public void update() {
    // Sets the last frame number and, for moving kinds, the first sprite for the current
    // direction. 'B' uses sprites 14 to 16 moving left and 17 to 19 moving right.
    switch (type) {
      case 'B':
        numOfFrames = 2;
        if (direction <= 0) {
          firstImage = 14;
        } else {
          firstImage = 17;
        }
        moveAndTurn();
        break;
      case 'L':
        numOfFrames = 1;
        if (direction <= 0) {
          firstImage = 40;
        } else {
          firstImage = 42;
        }
        moveAndTurn();
        break;
      case 'W':
        numOfFrames = 1;
        if (direction <= 0) {
          firstImage = 10;
        } else {
          firstImage = 12;
        }
        moveAndTurn();
        break;
      case 'O':
        numOfFrames = 1;
        if (direction <= 0) {
          firstImage = 46;
        } else {
          firstImage = 48;
        }
        moveAndTurn();
        break;
      case 'K':
        numOfFrames = 0;
        break;
      case 'E':
        numOfFrames = 3;
        firstImage = 55;
        break;
    }
    // 'E' animowane wstecz, reszta do przodu
    if (type != 'E') {
      frame++;

      if (frame > numOfFrames) frame = 0;
    } else {
      frame--;

      // 'E' counts down, and draw uses the absolute value: from 0 the sprites go 56, 57, 58, then
      // the reset to 2 gives 57, 56, 55, 56 and so on.
      if (Math.abs(frame) > numOfFrames) frame = numOfFrames - 1;
    }
  }

  public void checkCollision() {
    if (!visible) return;

    if (image == null) return;
    if (AnimatedSprite.image == null) return;

    int dx = image.getWidth();
    int dy = image.getHeight();

    Hitbox front = null;

    // The box uses the same anchor as draw for 'E', 'K', 'O' and the walkers. The player's box is
    // centred on AnimatedSprite.screenX, with its bottom at screenY.
    switch (type) {
      case 'E':
        front = new Hitbox(sx, sy - dy, dx, dy);
        break;
      case 'K':
        front = new Hitbox(sx, sy - dy, dx, dy);
        break;
      case 'O':
        front = new Hitbox(sx - dx / 2, sy, dx, dy);
        break;
      default:
        front = new Hitbox(sx - dx / 2, sy - dy, dx, dy);
        break;
    }
    // Czy zderzenie
    if (front.overlaps(AnimatedSprite.screenX - AnimatedSprite.width/2, AnimatedSprite.screenY - AnimatedSprite.height,AnimatedSprite.width, AnimatedSprite.height)) {
      switch (type) {
        case '1':
        case '2':
        case '3':
          break;
        case 'E':
          if (GameLoop.state == GameConstants.MODE_PLAY) {
            GameLoop.state = GameConstants.MODE_LEVEL_DONE;
          }
          break;
        case 'K':
          // otwiera skrzynie
          if (AnimatedSprite.state == 7 && firstImage == 44) {
            // Opening needs AnimatedSprite.state 7. A fresh UniqueRandom starts with lastValue 0, outside 1
            // to 15, so one draw gives a bonus of 16 to 30.
            GameLoop.score += 15 + (new UniqueRandom()).nextNonRepeating(1, 15);
            GameLoop.chestsOpened++;
            firstImage = 45;
          }
          break;
        case 'O':
          // Contact puts the player sprite into state 5 and copies this object's position to it,
          // unless blinkStartTime is nonzero or the sprite is already in state 5 or above.
          if (AnimatedSprite.blinkStartTime == 0L && AnimatedSprite.state < 5) {
            AnimatedSprite.state = 5;
            AnimatedSprite.posX = x;
            AnimatedSprite.posY = y;
          }
          break;
        default:
          // Other moving kinds do the same unless blinkStartTime is nonzero or the sprite is in
          // state 4, 5 or 6.
          if (AnimatedSprite.blinkStartTime == 0L && AnimatedSprite.state != 4 && AnimatedSprite.state != 5 && AnimatedSprite.state != 6) {
            AnimatedSprite.state = 5;
            AnimatedSprite.posX = x;
            AnimatedSprite.posY = y;
          }
          break;
      }
    }
  }

  public void draw(Graphics g, int bsx, int bsy) {
    // Rysuj animals
    try {
      sx = x - LevelMap.cameraX;
      // Removes the map offset and raises sy by the height of sprite 0. Any error while drawing is
      // swallowed.
      sy = (y - LevelMap.cameraY) - ImageLoader.images[0].getHeight();

      visible = false;

      // Objects up to 30 pixels outside the screen still count as visible, so they are drawn and
      // collision-tested.
      if (sx > -30 && sx < MainCanvas.screenWidth + 30 && sy > -30 && sy < MainCanvas.screenHeight+30) {
        visible = true;
        image = null;

        switch (type) {
          case '1':
          case '2':
          case '3':
            image = ImageLoader.images[7+type-'1'];
            g.drawImage(image, sx, sy, Graphics.BOTTOM | Graphics.LEFT);
            break;
          case 'B':
          case 'L':
          case 'W':
            image = ImageLoader.images[firstImage + frame];
            g.drawImage(image, sx, sy, Graphics.BOTTOM | Graphics.HCENTER);
            break;
          case 'E':
          case 'K':
            image = ImageLoader.images[firstImage + Math.abs(frame)];
            g.drawImage(image, sx, sy, Graphics.BOTTOM | Graphics.LEFT);
            break;
          case 'O': {
            // kolysanie w pionie
            int[] bj = {-2, -1, 0, 1, 2, 1, 0, -1};

            // 'O' adds a bob offset from bj, advancing one step per draw and wrapping after eight,
            // and is drawn top-anchored.
            sy = (y - LevelMap.cameraY) - 30 +4 + bj[bobStep];
            bobStep++;

            if (bobStep >= bj.length) bobStep = 0;

            image = ImageLoader.images[firstImage + frame];
            g.drawImage(image, sx, sy, Graphics.TOP | Graphics.HCENTER);
            break;
          }
        }
      }
    } catch (Exception e) {
    }
  }
}
