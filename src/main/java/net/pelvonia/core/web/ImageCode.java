/*
 * Draws a captcha. The constructor picks a code, paints a white background, then noise lines, then
 * the characters, and keeps both the image and the code; write streams the image as JPEG.
 */
package net.pelvonia.core.web;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import net.pelvonia.oa.mvc.utils.RandomCharAndNum;

/**
 * Captcha image. The code mixes upper- and lower-case letters and digits; the checks compare it
 * lower-cased.
 */
public class ImageCode {

	private final Random random = new Random();

	private final BufferedImage image;

	private final String code;

	/**
	 * A 4-character code with a few noise lines, whatever the type.
	 */
	public ImageCode(int width, int height, String type) {
		this(width, height, 4, 5);
	}

	public ImageCode(int width, int height, int codeCount, int lineCount) {
		code = RandomCharAndNum.getRandomCharAndNumr(codeCount, false);

		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		// Lines are drawn before the text so that the characters sit on top of them.
		for (int i = 0; i < lineCount; i++) {
			g.setColor(randomColor(120, 200));
			g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
		}
		int fontSize = height * 3 / 4;
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fontSize));
		// Splits the width into codeCount + 1 slots. With width 100, height 30 and 4 characters,
		// fontSize is 22 and step is 20, so characters start at x = 10, 30, 50, 70 on baseline y =
		// 24.
		int step = width / (codeCount + 1);
		for (int i = 0; i < codeCount; i++) {
			g.setColor(randomColor(20, 120));
			g.drawString(String.valueOf(code.charAt(i)), step / 2 + i * step, (height + fontSize) / 2 - 2);
		}
		g.dispose();
	}

	/**
	 * Each channel lies in [from, to - 1], and to must exceed from or nextInt throws. Lines use
	 * 120..199, which is lighter than the 20..119 text.
	 */
	private Color randomColor(int from, int to) {
		return new Color(from + random.nextInt(to - from), from + random.nextInt(to - from), from + random.nextInt(to - from));
	}

	public String getCode() {
		return code;
	}

	/**
	 * Writes the image as JPEG.
	 */
	public void write(OutputStream os) throws IOException {
		ImageIO.write(image, "jpeg", os);
		os.flush();
	}
}
