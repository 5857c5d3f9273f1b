/*
 * Moves and animates the player sprite as a state machine over a map of 30-pixel rows. update asks
 * GameLoop.level (isFree, hasEnd, LevelMap.blocked) which state and frame come next, and draw
 * places the image relative to LevelMap.cameraX/cameraY. Position, speed, state and frame fields
 * are static, so every instance shares one sprite's data, and GameLoop writes them directly on
 * death and respawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	static long blinkStartTime = 0;

	static int width = 0, height = 0;

	static int frameBase;

	static int frameIndex;

	static int frameCount;

	static int slide = 0;
	static int speed = 0, screenX, screenY, posX, posY;
	static int originX, originY, moves = 0;

	static int state;
	static int restY = 0;
	static int savedY = 0;
	static Image image = null;

	boolean visible = true;
	static boolean updating = false;

	public AnimatedSprite(ImageLoader iml, int x, int y, String startImg) {
		originX = x;
		originY = y;
		blinkStartTime = 0;
		posX = x;
		posY = y;
		frameBase = 2;
		frameIndex = 0;
		state = 1;
	}

	public void update() {
		updating = true;
		int nextPosY;
		boolean atEnd;
		// Computed once per update from the row holding posY (posY / 30) and reused by the walking
		// case.
		atEnd = GameLoop.level.hasEnd(posX, posY / LevelMap.ROW_HEIGHT);
		switch (state) {
		case 0: // standing
			frameIndex = 0;
			frameBase = 6;
			if (GameLoop.level.isFree(posX, posY / LevelMap.ROW_HEIGHT)) {
				savedY = posY;
				posY = posY + (posY % LevelMap.ROW_HEIGHT);
				if (speed < 0) {
					frameBase = 31;
				} else {
					frameBase = 36;
				}
				moves = 0;
				state = 2;
			} else {
				if (speed == 0)
					state = 0;
			}
			break;
		case 1: // walking
			frameCount = 3;
			// The sprite moves sideways unless the current cell has an end and posY lies between
			// two rows.
			if (!atEnd || (atEnd && (posY % LevelMap.ROW_HEIGHT == 0))) {
				posX = posX + speed;
				if (speed > 0) {
					frameBase = 3;
					frameIndex--;
				} else {
					if (speed < 0) {
						frameBase = 0;
						frameIndex--;
					} else {
						frameBase = 6;
						frameIndex = 0;
					}
				}
				// frameIndex runs 1, 0, -1, -2 and then wraps to frameCount - 2 = 1, which draw
				// turns into frames 1, 0, 1, 2 through the absolute value.
				if (frameIndex < -2)
					frameIndex = frameCount - 2;
				if (GameLoop.level.isFree(posX, posY / LevelMap.ROW_HEIGHT)) {
					if (!LevelMap.blocked) {
						savedY = posY;
						posY = posY + (posY % LevelMap.ROW_HEIGHT);
						state = 2;
						if (speed < 0) {
							frameBase = 31;
						} else {
							frameBase = 36;
						}
						moves = 0;
						state = 2;
					} else {
						posX = posX - speed;
						speed = 0;
						state = 0;
					}
				} else {
					if (speed == 0)
						state = 0;
				}
			}
			break;
		case 2: // falling
			// Falling adds 2 pixels per update, so one row takes 15 updates; posY must be even or
			// the row-boundary test below never matches.
			posY += 2;
			if (moves == 0) {
				if (speed < 0) {
					frameBase = 31;
				} else {
					frameBase = 36;
				}
				frameIndex = 0;
			} else {
				if (speed < 0) {
					frameBase = 27;
				} else {
					frameBase = 32;
				}
				frameIndex++;
				if (frameIndex > 4)
					frameIndex = 0;
			}
			if (posY % LevelMap.ROW_HEIGHT == 0) {
				savedY = 0;
				if (GameLoop.level.isFree(posX, posY / LevelMap.ROW_HEIGHT)) {
					// moves counts rows fallen; landing after at least one counted row leads to
					// the hit state, while landing at the first boundary resumes walking.
					moves++;
					state = 2;
				} else {
					state = 1;
					if (moves > 0)
						state = 5;
					speed = 0;
				}
			}
			break;
		case 3: // climbing
			frameBase = 20;
			if (slide != 0)
				frameIndex++;
			if (frameIndex > 1)
				frameIndex = 0;
			// nextPosY lies one first-image height above posY, and hasEnd is tested at its row and
			// at the two rows below it.
			nextPosY = posY - ImageLoader.images[0].getHeight();
			if (nextPosY / LevelMap.ROW_HEIGHT >= 0) {
				int phaseY = posY % LevelMap.ROW_HEIGHT;
				boolean topTestResult = GameLoop.level.hasEnd(posX, nextPosY / LevelMap.ROW_HEIGHT);
				boolean veryTopTestResult = GameLoop.level.hasEnd(posX, (nextPosY / LevelMap.ROW_HEIGHT) + 2);
				boolean topTestResult2 = GameLoop.level.hasEnd(posX, (nextPosY / LevelMap.ROW_HEIGHT) + 1);
				if (topTestResult2 && (!veryTopTestResult) && (slide > 0) && (phaseY < 10)) {
					state = 0;
				} else {
					if (topTestResult2 || (topTestResult && topTestResult2) || (veryTopTestResult && (!topTestResult2)
							&& (phaseY < ImageLoader.images[0].getHeight()) && (phaseY > 0) && (slide < 0))
							|| (veryTopTestResult && (!topTestResult2) && (slide > 0))) {
						posY = posY + slide;
						if (((slide < 0) && (phaseY == 1)) || ((slide > 0) && (phaseY == 29))) {
							state = 0;
						}
					} else {
						if (phaseY == 0) {
							if (slide > 0) {
								// At a row boundary with no matching end, sliding down enters
								// state 7 with frame 50; any other slide stands the sprite.
								state = 7;
								frameBase = 50;
								frameIndex = 0;
							} else {
								state = 0;
							}
							speed = 0;
						}
					}
				}
			}
			break;
		case 4: // jump arc, height offsets per frame
			int addonsY[] = { -5, -8, -10, 0, 0 };
			frameCount = addonsY.length;
			posX = posX + speed;
			savedY += Math.abs(speed);
			// 32 / 5 is 6 in integer division, so each 6 pixels travelled advance one frame;
			// savedY 20 gives frame 3 and height offset 0.
			frameIndex = savedY / (32 / frameCount);
			if (frameIndex >= 2) {
				posX = posX - (speed / 2);
				// From frame 2 on, half of this step is taken back and speed drops to 2 with the
				// same sign.
				speed = 2 * Math.abs(speed) / speed;
			}
			if (frameIndex < addonsY.length) {
			} else
				frameIndex = addonsY.length - 1;
			if (speed > 0) {
				frameBase = 32;
			} else {
				frameBase = 27;
			}
			// The jump ends after 32 pixels of travel, putting posY back to restY and standing.
			if (Math.abs(savedY) >= 32) {
				posY = restY;
				state = 0;
				speed = 0;
				frameIndex = 0;
				frameBase = 6;
			} else {
				posY = restY + addonsY[frameIndex];
			}
			break;
		case 5: // hit
			frameBase = 37;
			frameIndex = 0;
			state = 6;
			break;
		case 6: // dying
			frameIndex++;
			// frameIndex passes 2 after three updates; the switch to MODE_DEATH and sprite state 8
			// happens only during play, and state 8 matches no case here.
			if (frameIndex > 2) {
				System.out.println("killed");
				frameBase = 39;
				frameIndex = 0;
				if (GameLoop.state == GameConstants.MODE_PLAY) {
					GameLoop.state = GameConstants.MODE_DEATH;
					GameLoop.substate = 0;
					state = 8;
				}
			}
			break;
		case 7: // on top
			posX = posX + speed;
			if (speed == 0) {
				frameBase = 50;
				frameCount = 0;
			} else {
				if (speed > 0) {
					frameBase = 53;
					frameCount = 1;
				} else {
					frameBase = 51;
					frameCount = 1;
				}
			}
			frameIndex++;
			if (frameIndex > frameCount)
				frameIndex = 0;
			break;
		}
		updating = false;
	}

	public void draw(Graphics g, int ax, int ay) {
		try {
			screenX = posX - LevelMap.cameraX;
			screenY = posY - LevelMap.cameraY - ImageLoader.images[0].getHeight();

			// blink for 5 seconds after a restart
			if ((blinkStartTime == 0) || (System.currentTimeMillis() - blinkStartTime >= 5000)) {
				blinkStartTime = 0;
				visible = true;
			} else {

				// Toggling on each draw shows the sprite every other frame until 5000 ms have
				// passed since blinkStartTime.
				if (visible)
					visible = false;
				else
					visible = true;
			}
			if (visible) {

				if ((state == 1) && (speed != 0)) {
					// Walk frames while moving go through the runFrames table; every other
					// case indexes images directly.
					image = ImageLoader.images[ImageLoader.runFrames[frameBase + Math.abs(frameIndex)]];
					g.drawImage(image, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					image = ImageLoader.images[frameBase + Math.abs(frameIndex)];
					g.drawImage(image, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
				}
				if (image != null) {
					width = image.getWidth();
					height = image.getHeight();
				}

			}
		} catch (Exception e) {
		}
	}
}
