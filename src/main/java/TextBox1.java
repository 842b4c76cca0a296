/*
 * Wraps the text at each newline and before any character that would overflow the width, then
 * draws at most rows lines starting at top, which up and down move.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A box of text wrapped to its width, scrolled a line at a time. */
class TextBox1 {
	private Font font;
	private int x, y;
	private String[] lines;
	private int rows;
	private int top;

	TextBox1(Font font, String text, int x, int y, int width, int height) {
		this.font = font;
		this.x = x;
		this.y = y;
		rows = height / font.getHeight();
		Vector v = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				v.addElement(text.substring(start, i));
				start = i + 1;
			} else if (font.substringWidth(text, start, i + 1 - start) > width) {
				v.addElement(text.substring(start, i));
				start = i;
			}
		}
		if (start < text.length()) {
			v.addElement(text.substring(start));
		}
		lines = new String[v.size()];
		v.copyInto(lines);
	}
	void up() {
		if (top > 0) {
			top--;
		}
	}
	void down() {
		// Stops once the last line is in view; if there are no more lines than rows, top stays 0.
		if (top < lines.length - rows) {
			top++;
		}
	}
	void draw(Graphics g, int color) {
		g.setFont(font);
		g.setColor(color);
		for (int i = 0; i < rows && top + i < lines.length; i++) {
			g.drawString(lines[top + i], x, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
