/*
 * Loads level maps and animation frame lists from text resources, loads images into allImage on
 * demand, and paints map layers and frames offset by windowX and windowY. initResource must run
 * first because it builds the act tables. loadImage() reads both actFrames and tileImage, so it
 * needs initResource and loadScene done before it. clearImage empties the images and the act marks
 * together.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map, the images and the animations. Image number n lives in allImage[8 * n], from /img/n.png.
 * /act.txt gives each animation the image numbers of its frames; /mapN.txt gives level N-1.
 */
class Scene {
	static int windowX, windowY;
	static Image[] allImage;
	static int mapWidth, mapTileWidth, mapTileHeight;
	static byte[][] attrMask;
	private static int mapRows;
	private static byte[] mapBG, mapFR;
	private static int[] tileImage;
	private static int[][] actFrames;
	private static boolean[] actLoaded;

	static void initResource() {
		// Only sizes the array and loads nothing; 333 image numbers fit at 8 slots each.
		allImage = new Image[8 * 333];
		String[] lines = readLines("/act.txt");
		actFrames = new int[lines.length][];
		actLoaded = new boolean[lines.length];
		for (int i = 0; i < lines.length; i++) {
			int[] row = readNumbers(lines[i]);
			// An act is stored under its first number, so ids must be below the line count, and a
			// repeated id overwrites. Example: "5 12 13 14" gives act 5 the frames 12, 13 and 14.
			actFrames[row[0]] = new int[row.length - 1];
			System.arraycopy(row, 1, actFrames[row[0]], 0, row.length - 1);
		}
	}
	static void clearImage() {
		for (int i = 0; i < allImage.length; i++) {
			allImage[i] = null;
		}
		for (int i = 0; i < actLoaded.length; i++) {
			actLoaded[i] = false;
		}
	}
	static void loadAct(int act) {
		// Only marks the act; its images are read by the next loadImage() call.
		actLoaded[act] = true;
	}
	static void loadScene(int level) {
		String[] lines = readLines("/map" + (level + 1) + ".txt");
		int[] head = readNumbers(lines[0]);
		mapWidth = head[0];
		mapRows = head[1];
		mapTileWidth = head[2];
		mapTileHeight = head[3];
		tileImage = readNumbers(lines[1]);
		mapBG = readLayer(lines, 2);
		mapFR = readLayer(lines, 2 + mapRows);
		attrMask = new byte[(lines.length - 2) / mapRows - 2][];
		for (int i = 0; i < attrMask.length; i++) {
			attrMask[i] = readLayer(lines, 2 + (i + 2) * mapRows);
		}
	}
	/** Rows of one layer, a character a cell: '.' is empty, else the cell's value in hex. */
	private static byte[] readLayer(String[] lines, int from) {
		byte[] layer = new byte[mapWidth * mapRows];
		for (int r = 0; r < mapRows; r++) {
			for (int c = 0; c < mapWidth; c++) {
				// Character.digit gives -1 for '.', and paintLayer draws only values above 0, so
				// '.' and '0' both leave a cell empty.
				layer[r * mapWidth + c] = (byte) Character.digit(lines[from + r].charAt(c), 16);
			}
		}
		return layer;
	}
	static void loadImage(int id) {
		if (allImage[id] == null) {
			// id / 8 picks the file, so slot 488 reads /img/61.png; a filled slot is not read
			// again until clearImage.
			allImage[id] = GCanvas.getImage("/img/" + id / 8 + ".png");
		}
	}
	static void loadImage() {
		for (int i = 0; i < actFrames.length; i++) {
			if (actLoaded[i]) {
				for (int j = 0; j < actFrames[i].length; j++) {
					loadImage(8 * actFrames[i][j]);
				}
			}
		}
		for (int i = 0; i < tileImage.length; i++) {
			loadImage(8 * tileImage[i]);
		}
	}
	static void drawImage(Graphics g, int id, int x, int y, int anchor) {
		if (allImage[id] != null) {
			g.drawImage(allImage[id], x, y, anchor);
		}
	}
	static void paintBG(Graphics g) {
		paintLayer(g, mapBG);
	}
	static void paintFR(Graphics g) {
		paintLayer(g, mapFR);
	}
	private static void paintLayer(Graphics g, byte[] layer) {
		// Only the columns that overlap the 176 pixels from windowX are drawn: windowX 100 with
		// 16-pixel tiles gives columns 6 to 17, with the last clamped to mapWidth - 1.
		int last = Math.min(mapWidth - 1, (windowX + 176) / mapTileWidth);
		for (int r = 0; r < mapRows; r++) {
			for (int c = Math.max(0, windowX / mapTileWidth); c <= last; c++) {
				int tile = layer[r * mapWidth + c];
				if (tile > 0) {
					drawImage(g, 8 * tileImage[tile - 1], c * mapTileWidth - windowX,
							r * mapTileHeight - windowY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	/** Paints a frame with its feet at world (x, y), mirrored when flip is 2; returns the next frame, 0 after the last. */
	static int paintAct(Graphics g, int act, int flip, int frame, int x, int y) {
		Image img = allImage[8 * actFrames[act][frame]];
		if (img != null) {
			// Centres the frame on x with its bottom edge on y: a 10 by 4 frame at (150, 50), with
			// windowX 100 and windowY -24, lands with its top-left corner at (45, 70).
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), flip, x - windowX - img.getWidth() / 2,
					y - windowY - img.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		return frame + 1 < actFrames[act].length ? frame + 1 : 0;
	}
	static void paintAct(Graphics g, int act, int flip, int x, int y) {
		paintAct(g, act, flip, 0, x, y);
	}
	/** The lines of a text resource, without blank lines and '#' comments. */
	private static String[] readLines(String name) {
		Vector v = new Vector();
		try {
			InputStream in = Scene.class.getResourceAsStream(name);
			StringBuffer sb = new StringBuffer();
			// Reads a byte at a time and splits on '\n'; trim removes a trailing '\r', and a last
			// line with no newline is still kept when -1 arrives.
			for (int c = in.read(); ; c = in.read()) {
				if (c == '\n' || c == -1) {
					String s = sb.toString();
					if (s.indexOf('#') >= 0) {
						s = s.substring(0, s.indexOf('#'));
					}
					if (s.trim().length() > 0) {
						v.addElement(s.trim());
					}
					sb.setLength(0);
					if (c == -1) {
						break;
					}
				} else {
					sb.append((char) c);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}
	private static int[] readNumbers(String line) {
		Vector v = new Vector();
		int start = -1;
		// Runs one index past the end so that a number ending the line is still flushed; any
		// character up to space separates numbers, so "3  10" gives 3 and 10.
		for (int i = 0; i <= line.length(); i++) {
			boolean digit = i < line.length() && line.charAt(i) > ' ';
			if (digit && start < 0) {
				start = i;
			} else if (!digit && start >= 0) {
				v.addElement(line.substring(start, i));
				start = -1;
			}
		}
		int[] n = new int[v.size()];
		for (int i = 0; i < n.length; i++) {
			n[i] = Integer.parseInt((String) v.elementAt(i));
		}
		return n;
	}
}
