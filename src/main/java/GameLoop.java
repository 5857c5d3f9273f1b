/*
 * Runs the game on its own thread: run sets up commands, three chances and level 1, then calls
 * step about every 40 ms until state becomes MODE_END. step draws into the off-screen buffer by
 * state and substate: play, death handling or level completion. Each step leaves frameReady set, so
 * the loop only repaints until frameReady is cleared again. The state fields are shared with
 * AnimatedSprite, which switches play to death.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLoop extends Thread {
	static Image buffer;
	static Graphics bufferGraphics;
	public static boolean finished;
	final static int frameMillis = 40;
	static ImageLoader imageLoader;
	static MainCanvas canvas;
	static Vector animals;
	static boolean frameReady = false;
	static int fontHeight = 8;
	static LevelMap level;
	static AnimatedSprite player;
	static int chances, levelNumber, score, chestsOpened = 0;
	UniqueRandom random = new UniqueRandom();
	static int state = GameConstants.MODE_PLAY;
	static int substate = 0;
	int idleTicks = 0;
	long lastTime;

	public GameLoop(MainCanvas mainCanvas) {
		this.canvas = mainCanvas;
		this.animals = new Vector();
		this.imageLoader = new ImageLoader();
		imageLoader.loadImages();
		this.buffer = Image.createImage(canvas.getWidth(), canvas.getHeight());
		this.bufferGraphics = buffer.getGraphics();
	}

	public void run() {
		finished = false;
		canvas.addCommand(canvas.cmdHelp);
		canvas.addCommand(canvas.cmdEndGame);
		canvas.showingScores = false;
		if (canvas.showingScores)
			canvas.addCommand(canvas.cmdHideScore);
		else
			canvas.addCommand(canvas.cmdShowScore);
		chances = 3;
		levelNumber = 1;
		score = 0;
		level = new LevelMap();
		// chestsOpened is reset only if the level file, such as "1.lvl", loads.
		if (level.load(levelNumber + ".lvl")) {
			chestsOpened = 0;
		}
		long delta;
		long loopStartTime = System.currentTimeMillis();
		state = GameConstants.MODE_PLAY;
		substate = 0;
		while (state != GameConstants.MODE_END) {
			loopStartTime = System.currentTimeMillis();
			if (!frameReady)
				step();
			else
				canvas.repaint();
			try {
				delta = System.currentTimeMillis() - loopStartTime;
				// Sleeps the rest of the 40 ms frame: a step taking 15 ms waits 25 ms, and a step
				// of 40 ms or more does not wait.
				if (delta < frameMillis) {
					synchronized (this) {
						wait(frameMillis - delta);
					}
				}
			} catch (Exception e) {
			}
		}
		canvas.gameThread = null;
		// A finished game records the score; otherwise the menu form is shown again.
		if (finished)
			canvas.recordScore();
		else
			Display.getDisplay(canvas.midlet).setCurrent(canvas.menuForm);
	}

	public synchronized void step() {
		while (frameReady)
			try {
				wait();
			} catch (Exception e) {
			}
		if (!frameReady)
			switch (state) {
			case GameConstants.MODE_PLAY: // play
				substate = 0;
				// The level is painted first, then the sprite is updated and drawn, then the
				// status, so later layers cover earlier ones.
				level.paint(bufferGraphics, player.posX, player.posY - LevelMap.ROW_HEIGHT, true);
				player.update();
				player.draw(bufferGraphics, 0, 0);
				drawStatus();
				break;
			case GameConstants.MODE_DEATH: // death: lose a chance
				switch (substate) {
				case 0:
					// Starting from 3, chances go 2, 1, 0, -1 on successive deaths, so the fourth
					// death ends the game in the default branch.
					chances--;
					level.paint(bufferGraphics, player.posX, player.posY - LevelMap.ROW_HEIGHT, true);
					player.draw(bufferGraphics, 0, 0);
					substate = 1;
					lastTime = System.currentTimeMillis();
					break;
				case 1:
					// For 2000 ms the death frame is redrawn with blinkStartTime 0, so it does not
					// blink.
					if (System.currentTimeMillis() - lastTime < 2000) {
						player.blinkStartTime = 0;
						level.paint(bufferGraphics, player.posX, player.posY - LevelMap.ROW_HEIGHT, true);
						player.draw(bufferGraphics, 0, 0);

					} else {
						// Only a sprite that had fallen (moves > 0) is sent back to its origin.
						if (player.moves > 0) {
							player.posX = player.originX;
							player.posY = player.originY;
							player.moves = 0;
							player.state = 8;
						}
						substate = 2;
					}
					break;
				default: {
					if (chances < 0) {
						finished = true;
						state = GameConstants.MODE_END;
					} else {

						showMessage("SZANSE: " + chances);
						// Starts the 5-second blink in AnimatedSprite.draw and resumes play from
						// standing.
						player.blinkStartTime = System.currentTimeMillis();
						player.state = 0;
						state = GameConstants.MODE_PLAY;
						substate = 0;
					}
					break;
				}
				}
				break;
			case GameConstants.MODE_LEVEL_DONE: // level completed, bonus is chestsOpened x100
				showMessage("GRATULACJE!");
				showMessage("Premia: " + 100 * chestsOpened);
				levelNumber++;
				// The score grows by 100 per chest opened, so 3 chests add 300.
				score += 100 * chestsOpened;
				// levelNumber has already advanced, so a failed load of the next file means the
				// last level was beaten.
				if (level.load(levelNumber + ".lvl")) {
					chestsOpened = 0;
					substate = 0;
					state = GameConstants.MODE_PLAY;
				} else {
					showMessage("ZWYCIĘSTWO!");
					finished = true;
					state = GameConstants.MODE_END;
				}
				break;
			}
		frameReady = true;
	}

	private void showMessage(String msg) {
		if (!msg.equals("")) {
			canvas.removeCommand(canvas.cmdHelp);
			canvas.removeCommand(canvas.cmdEndGame);
			if (canvas.showingScores)
				canvas.removeCommand(canvas.cmdHideScore);
			else
				canvas.removeCommand(canvas.cmdShowScore);
			Font fontc = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			fontHeight = fontc.getHeight();
			String hint = "Naciśnij klawisz";
			// halfWidth is half the message width in the buffer's current font; the box is 4 + 2 *
			// halfWidth wide and centred, so a 60-pixel message gets a 64-pixel box.
			int halfWidth = bufferGraphics.getFont().stringWidth(msg) / 2;
			bufferGraphics.setColor(GameConstants.BACKGROUND_COLOR);
			bufferGraphics.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			// message box
			bufferGraphics.setColor(0x00FFFFFF);
			bufferGraphics.fillRect((canvas.getWidth() / 2) - halfWidth - 2, (canvas.getHeight() / 2) - 16, 4 + (2 * halfWidth),
					25);
			bufferGraphics.setColor(0x00000000);
			bufferGraphics.drawRect((canvas.getWidth() / 2) - halfWidth - 2, (canvas.getHeight() / 2) - 16, 4 + (2 * halfWidth),
					25);

			bufferGraphics.drawString(msg, (canvas.getWidth() / 2) - halfWidth, canvas.getHeight() / 2 - 8, Graphics.TOP
					| Graphics.LEFT);
			bufferGraphics.drawString(hint, (canvas.getWidth() / 2) - bufferGraphics.getFont().stringWidth(hint) / 2, canvas
					.getHeight()
					- fontHeight - 1, Graphics.TOP | Graphics.LEFT);
			frameReady = true;
			canvas.repaint();
			// keyHeld is cleared and the thread then spins until it is true again, so the message
			// stays up until a key is pressed.
			canvas.keyHeld = false;
			// wait for a key press
			do {
			} while (!canvas.keyHeld);
			// Restores the commands removed above, choosing the score command by showingScores.
			canvas.addCommand(canvas.cmdHelp);
			canvas.addCommand(canvas.cmdEndGame);
			if (canvas.showingScores)
				canvas.addCommand(canvas.cmdHideScore);
			else
				canvas.addCommand(canvas.cmdShowScore);
		}
	}

	public void drawStatus() {
		if (canvas.showingScores) {
			Font fontc = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			fontHeight = fontc.getHeight();
			bufferGraphics.setColor(GameConstants.BACKGROUND_COLOR);
			String strStatus = "  Ż: " + chances + " P:" + score;
			// textWidth is the full text width; with a 176-pixel buffer and 50-pixel text
			// the box spans 58 to 114 around text centred at 87.
			int textWidth = fontc.stringWidth(strStatus);
			int xpos = buffer.getWidth() - 2;
			int ypos = buffer.getHeight() - fontHeight;
			bufferGraphics.setFont(fontc);
			bufferGraphics.fillRect((xpos - textWidth) / 2 - 4, ypos - 2, textWidth + 6, fontHeight + 1);
			bufferGraphics.setColor(0x00000000);
			bufferGraphics.drawRect((xpos - textWidth) / 2 - 4, ypos - 2, textWidth + 6, fontHeight + 1);
			bufferGraphics.drawString(strStatus, xpos / 2, ypos - 1, Graphics.TOP | Graphics.HCENTER);

		}
	}
}
