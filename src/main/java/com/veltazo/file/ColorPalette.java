/*
 * Holds seven fixed ARGB colors and picks one by position, cycling through the list.
 */
package com.veltazo.file;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {

	public List<Integer> colors = new ArrayList<Integer>();

	public ColorPalette() {
		colors.add(0xFF9B9EA3);
		colors.add(0xFFD3D6DB);
		colors.add(0xFFF4F4F4);
		colors.add(0xFF4E5259);
		colors.add(0xFF86A1A8);
		colors.add(0xFF4D5F76);
		colors.add(0xFF70859A);
	}
	
	public int colorAt(long pos) {
		// Position wraps by list size, e.g. 10 % 7 = 3 picks the fourth color; pos must not be
		// negative, because % keeps its sign.
		int idx = (int)(pos % colors.size());	
		return colors.get(idx);
	}

}
