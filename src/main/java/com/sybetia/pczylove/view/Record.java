/*
 * Maps a touch position along a bar of the given width to a score from 2 to 10 that rises toward
 * either end, in steps of a tenth of a quarter width.
 */
package com.sybetia.pczylove.view;

public class Record {
	/**
	 * @param position
	 * @param width
	 * @return 判断触碰的是第几个评分
	 */
	public int getDegrees(float position,float width) {
		// 2 is the default for positions between four fifths of the first quarter and the start of
		// the last quarter.
		int newPosition = 2;
		float item = width/4;
		// start of the right-hand quarter
		float right = 3*width/4;
		// E.g. width 400 gives item 100: position 5 scores 10, 45 scores 6, 200 scores 2 and 395
		// (offset 95) scores 10.
		if (position<item/10) {
			newPosition = 10;
		}else if (position<item/5) {
			newPosition = 9;
		}else if (position<item*3/10) {
			newPosition = 8;
		}else if (position<2*item/5) {
			newPosition = 7;
		}else if (position<item*5/10) {
			newPosition = 6;
		}
		else if (position<item*3/5) {
			newPosition = 5;
		}else if (position<7*item/10) {
			newPosition = 4;
		}else if (position<item*4/5) {
			newPosition = 3;
		}
		else if (!(position<9*item/10) && !(position<right)) {
			// Reached only for position >= right when width is positive; the score grows with the
			// offset into the last quarter.
			if (position-right>9*item/10) {
				newPosition = 10;
			}else if (position-right>item*4/5) {
				newPosition = 9;
			}else if (position-right>7*item/10) {
				newPosition = 8;
			}else if (position-right>item*3/5) {
				newPosition = 7;
			}else if (position-right>item*5/10) {
				newPosition = 6;
			}
			else if (position-right>2*item/5) {
				newPosition = 5;
			}else if (position-right>item*3/10) {
				newPosition = 4;
			}else if (position-right>item/5) {
				newPosition = 3;
			}else if (!(position-right>item/10)) {
				newPosition = 2;
			}
		}
		
		return newPosition;
	}
}
