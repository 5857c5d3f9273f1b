/*
 * Runs the game on its own thread: run sets up commands, three chances and level 1, then calls
 * step about every 40 ms until state becomes MODE_END. step draws into the off-screen buffer by
 * state and substate: play, death handling or level completion. Each step leaves paused set, so
 * the loop only repaints until paused is cleared again. The state fields are shared with
 * AnimatedSprite, which switches play to death.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLoop extends Thread {
	static Image buffer;
	static Graphics bufferGraphics;
	public static boolean finished;
	final static int frameMillis = 40;
	static ImageLoader logic;
	static MainCanvas display;
	static Vector commands;
	static boolean paused = false;
	static int fontHeight = 8;
	static LevelMap level;
	static AnimatedSprite ball;
	static int chances, levelNumber, bonus, prize = 0;
	UniqueRandom tracker = new UniqueRandom();
	static int state = GameConstants.MODE_PLAY;
	static int substate = 0;
	int idleTicks = 0;
	long lastTime;

	public GameLoop(MainCanvas mainCanvas) {
		this.display = mainCanvas;
		this.commands = new Vector();
		this.logic = new ImageLoader();
		logic.loadImages();
		this.buffer = Image.createImage(display.getWidth(), display.getHeight());
		this.bufferGraphics = buffer.getGraphics();
	}

	public void run() {
		finished = false;
		display.addCommand(display.cmdHelp);
		display.addCommand(display.cmdEndGame);
		display.showingScores = false;
		if (display.showingScores)
			display.addCommand(display.cmdHideScore);
		else
			display.addCommand(display.cmdShowScore);
		chances = 3;
		levelNumber = 1;
		bonus = 0;
		level = new LevelMap();
		// prize is reset only if the level file, such as "1.lvl", loads.
		if (level.load(levelNumber + ".lvl")) {
			prize = 0;
		}
		long delta;
		long loopStartTime = System.currentTimeMillis();
		state = GameConstants.MODE_PLAY;
		substate = 0;
		new UniqueRandom();
		while (state != GameConstants.MODE_END) {
			loopStartTime = System.currentTimeMillis();
			if (!paused)
				step();
			else
				display.repaint();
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
		display.gameThread = null;
		// A finished game records the score; otherwise the menu form is shown again.
		if (finished)
			display.recordScore();
		else
			Display.getDisplay(display.midlet).setCurrent(display.menuForm);
	}

	public synchronized void step() {
		while (paused)
			try {
				wait();
			} catch (Exception e) {
			}
		if (!paused)
			switch (state) {
			case GameConstants.MODE_PLAY: // play
				substate = 0;
				// The level is painted first, then the sprite is updated and drawn, then the
				// status, so later layers cover earlier ones.
				level.paint(bufferGraphics, ball.posX, ball.posY - 30, true);
				ball.update();
				ball.draw(bufferGraphics, 0, 0);
				drawStatus();
				break;
			case GameConstants.MODE_DEATH: // death: lose a chance
				switch (substate) {
				case 0:
					// Starting from 3, chances go 2, 1, 0, -1 on successive deaths, so the fourth
					// death ends the game in the default branch.
					chances--;
					level.paint(bufferGraphics, ball.posX, ball.posY - 30, true);
					ball.draw(bufferGraphics, 0, 0);
					substate = 1;
					lastTime = System.currentTimeMillis();
					break;
				case 1:
					// For 2000 ms the death frame is redrawn with lastFlipTime 0, so it does not
					// blink.
					if (System.currentTimeMillis() - lastTime < 2000) {
						ball.lastFlipTime = 0;
						level.paint(bufferGraphics, ball.posX, ball.posY - 30, true);
						ball.draw(bufferGraphics, 0, 0);

					} else {
						// Only a sprite that had fallen (moves > 0) is sent back to its origin.
						if (ball.moves > 0) {
							ball.posX = ball.originX;
							ball.posY = ball.originY;
							ball.moves = 0;
							ball.state = 8;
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
						ball.lastFlipTime = System.currentTimeMillis();
						ball.state = 0;
						state = GameConstants.MODE_PLAY;
						substate = 0;
					}
					break;
				}
				}
				break;
			case GameConstants.MODE_LEVEL_DONE: // level completed, bonus is prize x100
				showMessage("GRATULACJE!");
				showMessage("Premia: " + 100 * prize);
				levelNumber++;
				// Bonus grows by 100 per prize, so prize 3 adds 300.
				bonus += 100 * prize;
				// levelNumber has already advanced, so a failed load of the next file means the
				// last level was beaten.
				if (level.load(levelNumber + ".lvl")) {
					prize = 0;
					substate = 0;
					state = GameConstants.MODE_PLAY;
				} else {
					showMessage("ZWYCIĘSTWO!");
					finished = true;
					state = GameConstants.MODE_END;
				}
				break;
			}
		paused = true;
	}

	private void showMessage(String msg) {
		if (!msg.equals("")) {
			display.removeCommand(display.cmdHelp);
			display.removeCommand(display.cmdEndGame);
			if (display.showingScores)
				display.removeCommand(display.cmdHideScore);
			else
				display.removeCommand(display.cmdShowScore);
			Font fontc = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			fontHeight = fontc.getHeight();
			String MESSAGE2 = "Naciśnij klawisz";
			// mcellW is half the message width in the buffer's current font; the box is 4 + 2 *
			// mcellW wide and centred, so a 60-pixel message gets a 64-pixel box.
			int mcellW = bufferGraphics.getFont().stringWidth(msg) / 2;
			bufferGraphics.setColor(GameConstants.BACKGROUND_COLOR);
			bufferGraphics.fillRect(0, 0, display.screenWidth, display.screenHeight);
			// message box
			bufferGraphics.setColor(0x00FFFFFF);
			bufferGraphics.fillRect((display.getWidth() / 2) - mcellW - 2, (display.getHeight() / 2) - 16, 4 + (2 * mcellW),
					25);
			bufferGraphics.setColor(0x00000000);
			bufferGraphics.drawRect((display.getWidth() / 2) - mcellW - 2, (display.getHeight() / 2) - 16, 4 + (2 * mcellW),
					25);

			bufferGraphics.drawString(msg, (display.getWidth() / 2) - mcellW, display.getHeight() / 2 - 8, Graphics.TOP
					| Graphics.LEFT);
			bufferGraphics.drawString(MESSAGE2, (display.getWidth() / 2) - bufferGraphics.getFont().stringWidth(MESSAGE2) / 2, display
					.getHeight()
					- fontHeight - 1, Graphics.TOP | Graphics.LEFT);
			paused = true;
			display.repaint();
			// keyHeld is cleared and the thread then spins until it is true again, so the message
			// stays up until a key is pressed.
			display.keyHeld = false;
			// wait for a key press
			do {
			} while (!display.keyHeld);
			// Restores the commands removed above, choosing the score command by showingScores.
			display.addCommand(display.cmdHelp);
			display.addCommand(display.cmdEndGame);
			if (display.showingScores)
				display.addCommand(display.cmdHideScore);
			else
				display.addCommand(display.cmdShowScore);
		}
	}

	public void drawStatus() {
		if (display.showingScores) {
			Font fontc = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			fontHeight = fontc.getHeight();
			bufferGraphics.setColor(GameConstants.BACKGROUND_COLOR);
			String strStatus = "  Ż: " + chances + " P:" + bonus;
			// halfstrLength holds the full text width; with a 176-pixel buffer and 50-pixel text
			// the box spans 58 to 114 around text centred at 87.
			int halfstrLength = fontc.stringWidth(strStatus);
			int xpos = buffer.getWidth() - 2;
			int ypos = buffer.getHeight() - fontHeight;
			bufferGraphics.setFont(fontc);
			bufferGraphics.fillRect((xpos - halfstrLength) / 2 - 4, ypos - 2, halfstrLength + 6, fontHeight + 1);
			bufferGraphics.setColor(0x00000000);
			bufferGraphics.drawRect((xpos - halfstrLength) / 2 - 4, ypos - 2, halfstrLength + 6, fontHeight + 1);
			bufferGraphics.drawString(strStatus, xpos / 2, ypos - 1, Graphics.TOP | Graphics.HCENTER);

		}
	}
}
