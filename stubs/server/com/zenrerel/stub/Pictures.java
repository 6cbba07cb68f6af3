package com.zenrerel.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

/*
 * Backend stand-in: PNG pictures the server side makes itself (a service's picture in tests, an
 * order's code image). The code image is a 21×21 grid of modules drawn from the digest of its
 * text, a stand-in for a real QR code: the seller's camera scan is not done here.
 */
public class Pictures {

	/** a w×h PNG of one colour (0xAARRGGBB) */
	public static byte[] solid(int w, int h, int argb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, argb);
			}
		}
		return png(img);
	}

	/** a square code image for the text (8 px modules, white border) */
	public static byte[] code(String text) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		int n = 21, scale = 8, border = 2;
		int size = (n + 2 * border) * scale;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				img.setRGB(x, y, 0xFFFFFF);
			}
		}
		for (int my = 0; my < n; my++) {
			for (int mx = 0; mx < n; mx++) {
				int bit = my * n + mx;
				boolean dark = inCorner(mx, my, n) ? finder(mx, my, n)
						: ((digest[(bit / 8) % digest.length] >> (bit % 8)) & 1) == 1;
				if (dark) {
					for (int y = 0; y < scale; y++) {
						for (int x = 0; x < scale; x++) {
							img.setRGB((mx + border) * scale + x, (my + border) * scale + y, 0x000000);
						}
					}
				}
			}
		}
		return png(img);
	}

	/** within the three corner squares (and the light line around them) */
	private static boolean inCorner(int x, int y, int n) {
		return (x < 8 && y < 8) || (x >= n - 8 && y < 8) || (x < 8 && y >= n - 8);
	}

	/** the three corner squares */
	private static boolean finder(int x, int y, int n) {
		return corner(x, y) || corner(n - 1 - x, y) || corner(x, n - 1 - y);
	}

	private static boolean corner(int x, int y) {
		if (x > 6 || y > 6) {
			return false;
		}
		return x == 0 || y == 0 || x == 6 || y == 6 || (x >= 2 && x <= 4 && y >= 2 && y <= 4);
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
