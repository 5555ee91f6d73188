package com.galderio.wifi.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A grid cell stored as shorts. Ints outside the short range wrap when cast.
 */
public class Coordinate implements Serializable{
	public short x, y;
	public boolean isBack;
	
	Coordinate(int x, int y, boolean isBack) {
		this.x = (short)x;
		this.y = (short)y;
		this.isBack = isBack;
	}

	/**
	 * Each field is written as a boxed object (Short, Short, Boolean). readObject must read them
	 * back in this order and with these types.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.writeObject(x);
		s.writeObject(y);
		s.writeObject(isBack);
	}

	/**
	 * @param s
	 *            the <code>ObjectInputStream</code> from which data is read
	 * @exception IOException
	 *                if there is an I/O error while reading from the stream
	 * @exception ClassNotFoundException
	 *                if the object in the stream is not a valid class
	 */
	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		x = (short) s.readObject();
		y = (short)s.readObject();
		isBack = (boolean)s.readObject();
	}
}
