// Stand-in for libcycloudjni, the maker's native engine, which cannot be had here (see Engine.java and README).
package com.talririo.ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Stand-in for the TIFF decoder of libcycloudjni: the JDK's ImageIO decodes the file.
 */
@Implements(TiffDecoder.class)
public class ShadowTiffDecoder {
	private static BufferedImage sImage;

	@Implementation
	protected static int nativeTiffOpen(String path) {
		try {
			sImage = ImageIO.read(new File(path));
		} catch (Exception e) {
			sImage = null;
		}
		return sImage == null ? -1 : 0;
	}

	@Implementation
	protected static int[] nativeTiffGetBytes() {
		return sImage == null ? null : sImage.getRGB(0, 0, sImage.getWidth(), sImage.getHeight(), null, 0, sImage.getWidth());
	}

	@Implementation
	protected static int nativeTiffGetWidth() {
		return sImage == null ? 0 : sImage.getWidth();
	}

	@Implementation
	protected static int nativeTiffGetHeight() {
		return sImage == null ? 0 : sImage.getHeight();
	}

	@Implementation
	protected static void nativeTiffClose() {
		sImage = null;
	}
}
