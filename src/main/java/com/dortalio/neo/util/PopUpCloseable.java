package com.dortalio.neo.util;

/**
 * A screen that shows the working-capital balance popup; the nav bar closes it before it moves on.
 */
public interface PopUpCloseable {

	public void closeDWC();

}
