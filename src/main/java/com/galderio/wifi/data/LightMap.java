/*
 * Keeps a set of lights, each an id mapped to a grid position on a width × height canvas, and
 * derives groupings ("lays") of those lights. mLights is the stored state, and matrixLights is a
 * lazily built grid from cell to id. That grid serves area lookup and bounding-box trimming, is
 * kept current by putLight, and is dropped whenever positions shift or after loading. The lay
 * methods take a center from the convex hull of the points and assign each light id a band by
 * angle or by rotated y into an array indexed by id. reAllocResult then fills the gaps and
 * renumbers the bands densely.
 */
package com.galderio.wifi.data;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import com.galderio.wifi.utils.ConvexHull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LightMap implements Serializable, ObjectInputValidation {
	
	private HashMap<Short, Coordinate> mLights = new HashMap<Short, Coordinate>();
	private short mWidth, mHeight;
	
	/**
	 * Indexed [x][y]; each cell holds a light id or -1, and the field is null until first needed.
	 */
	private short[][] matrixLights;
	/**
	 * Margin, in cells, that scaleMap keeps around the lights.
	 */
	private short edgePadding = 40;

	public LightMap(int mWidth, int mHeight) {
		super();
		this.mWidth = (short)mWidth;
		this.mHeight = (short)mHeight;
	}
	
	public int amount() {
		return mLights.size();
	}
	
	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public Set<Short> getLights() {
		return mLights.keySet();
	}

	/**
	 * Returns ids in a square window centered on (x, y) that spans -r/2..r/2 in integer steps on
	 * each axis, so r = 5 and r = 4 both cover 5 × 5 cells. Cells outside the map are skipped, and
	 * a center outside the map gives an empty set.
	 */
	public Set<Short> getLights(int x, int y, int r) {
		if(x < 0 || x >= mWidth)
			return new HashSet<>();
		if(y < 0 || y >= mHeight)
			return new HashSet<>();
		
		// The lazy build is synchronized so that concurrent callers do not both allocate the grid.
		synchronized (this) {
			if(matrixLights == null)
				buidMatrixLights();
		}
		
		HashSet<Short> result = new HashSet<>();
		for(int i = -r / 2; i <= r / 2; i++) {
			for(int j = -r / 2; j <= r / 2; j++) {
				if(x + i >= 0 && x + i < mWidth
						&& y + j >= 0 && y + j < mHeight
						&& matrixLights[x + i][y + j] >= 0)
					result.add(matrixLights[x + i][y + j]);
			}
		}
		
		return result;
	}

	/**
	 * Collects the light positions, reduces them with ConvexHull.getConvexPoint and returns the
	 * point that ConvexHull computes from that reduced set.
	 */
	private PointF getCenterOfGravityPoint() {   // 计算几何图的重心
		Point []points = new Point[amount()];
		int j = 0;
		for (int i : getLights()) {
			Coordinate c = getLight((short) i);
			if (c != null) {
				points[j] = new Point(c.x, c.y);
				j++;
			}
		}

		Log.e("LightMap", "origin data numbers ：" + points.length);
        points = ConvexHull.getConvexPoint(points);
		Log.e("LightMap", "result data numbers ：" + points.length);
        return ConvexHull.getCenterOfGravityPoint(points);
	}

	public Integer[] getArcLaysLights(int laysNumber, int maxIndex) {
	//generate laysNumber count arcs
		if(laysNumber <= 2)
			return null;

		// Integer division: laysNumber 4 gives 45-degree arcs, while 7 gives 25, so those arcs
		// reach only 175.
		int divide_unit = 180 / laysNumber;

		// Indexed by light id, so every id must be below maxIndex; ids that get no arc stay null.
		Integer[] result = new Integer[maxIndex];
		Arrays.fill(result, null);

		PointF pf = getCenterOfGravityPoint();
		int originX = (int) pf.x;
		int originY = (int) pf.y;

		for(short i : getLights()) {
			Coordinate c = getLight(i);
			if(c != null) {
				double angle;
				// Screen y grows downward, so originY - c.y makes lights above the center
				// positive; the angle is in degrees within (-180, 180].
				if (c.x != originX)
					angle = Math.atan2(originY - c.y, c.x - originX) * 180 / Math.PI; // [-180, 180]
				else  {
					// Straight above counts as 90, on the center as 0 and straight below as 180.
					if (originY > c.y)
						angle = 90;
					else if (originY == c.y)
						angle = 0;
					else
						angle = 180;
				}
				// The first arc whose upper edge exceeds the angle wins. With 45-degree arcs an
				// angle of 100 lands in arc 2, and any negative angle lands in arc 0. Angles at or
				// above divide_unit × laysNumber get no arc.
				for(int j = 0; j < laysNumber; j++)
					if (angle < divide_unit * (j + 1)) {
						result[i] = j;
						break;
					}
			}
		}

		return result;
	}

	public Integer[] getParallelLineLays(float angle, int layCount, int maxIndex) {
		PointF pf = getCenterOfGravityPoint();
        float x1, y1;

        Matrix matrix = new Matrix();
        // Rotation is in degrees about the center, so bands taken by rotated y cut across the
        // lights at the given angle.
        matrix.setRotate(angle, pf.x, pf.y);

        int index = 0;
        // Holds interleaved x, y pairs in key-set order; the second loop walks the key set again
        // and reads y at i1, relying on that same order.
        float[] dst = new float[amount() * 2];
        for (int i : getLights()) {
            Coordinate coordinate = getLight((short) i);
            if (coordinate != null) {
                x1 = coordinate.x;
                y1 = coordinate.y;

                dst[index] = x1;
                index++;
                dst[index] = y1;
                index++;
            }
        }

        matrix.mapPoints(dst);

        Integer[] result = new Integer[maxIndex];
        for(int i = 0; i < maxIndex; i ++) {
            result[i] = null;
        }
        float max_y = 0;
        float min_y = getHeight();
        for(int i = 1; i < dst.length; i += 2) {
			if(dst[i] > max_y)
                max_y = dst[i];
			if(dst[i] < min_y)
                min_y = dst[i];
		}
        // Rotated y from 10 to 110 with layCount 4 gives 25, so y = 60 falls in band 2, [60, 85).
        float depth_y = (max_y - min_y) / layCount;
		Log.e("LightMap", "depth_y = " + depth_y);

        int i1 = 1;
        int CoordinateIndex = 0;
        for(int i : getLights()) {
            Coordinate coordinate = getLight((short) i);
            if (coordinate != null) {
                for (int j = 0; j < layCount; j++) {
                    // Bands are half-open, so a light exactly at max_y can match none and stay
                    // null.
                    if (dst[i1] >= min_y + j * depth_y && dst[i1] < min_y + (j + 1) * depth_y) {
                        result[i] = j;
						Log.e("LightMap", "No." + CoordinateIndex + " result[" + i + "] layouts = " + j);
                        break;
                    }
                }
				if(result[i] == null)
					Log.e("LightMap", "No." + CoordinateIndex + " result[" + i + "] no layouts");
            } else {
				Log.e("LightMap", "No." + CoordinateIndex + " coordinate is null");
			}
            i1 += 2;
            CoordinateIndex++;
        }

        return result;
	}

    /**
     * Works in place on layouts. First, every null takes a neighbour's lay: a leading run copies
     * the first non-null value, and later runs copy the value before them. Then the lays are
     * renumbered densely in ascending order. For example, [null, 2, null, 0] becomes [2, 2, 2, 0],
     * and with realLaysNumber 3 the lays 0 and 2 map to 0 and 1, giving [1, 1, 1, 0]. All-null
     * input returns null.
     */
    public static int[] reAllocResult(Integer[] layouts, int realLaysNumber) {
		int i = 0;
		while (true) {
			if (layouts[i] != null)
				i++;
			else if (i > 0) {
				int j = i;
                while(j < layouts.length && layouts[j] == null)
                	layouts[j++] = layouts[i - 1];
                i = j;
            } else {
				// 开头为空
                i = 0;
                while (i < layouts.length && layouts[i] == null)
                	i++;
                if(i >= layouts.length) {
                	return null;
                }else {
                	for(int k = 0; k < i; k++)
						layouts[k] = layouts[i];
                }
            }
            if (i >= layouts.length)
				break;
        }

        int[] layout_data = new int[layouts.length];
        int j = 0;
        // Lay values at or above realLaysNumber are never matched and stay 0 in the output.
        for (int i1 = 0; i1 < realLaysNumber; i1++) {
            boolean isIn = false;
            for (int k = 0; k < layouts.length; k++) {
                if (layouts[k] != null && layouts[k] == i1) {
                    layout_data[k] = j;
                    isIn = true;
                }
            }
            if(isIn)
                j++;
        }

        return layout_data;
    }

	/**
	 * Highest lay plus one, so [1, 1, 0] gives 2; an empty array gives 1 and null gives 0.
	 */
	public static int getRealLaysNumber(int[] layouts) {
        if(layouts == null) {
            return 0;
        }
		int result = 0, k = 0;
		for(int layout : layouts) {
			if(layout > k)
				k = layout;
		}

		result = k + 1;
		return result;
	}

	public Coordinate getLight(short id) {
		return mLights.get(id);
	}
	
	/**
	 * When the grid exists, the old cell is cleared and the new one set so lookups stay in step
	 * with mLights, and x and y must then lie inside the map. Without a grid, only the map
	 * changes, and the next build picks it up.
	 */
	public void putLight(short id, int x, int y, boolean isBack) {
		if(matrixLights != null) {
			if(mLights.containsKey(id)) {
				Coordinate c = mLights.get(id);
				if(c != null)
					matrixLights[c.x][c.y] = -1;
			}
			matrixLights[x][y] = id;
		}
		mLights.put(id, new Coordinate(x, y, isBack));
	}
	
	public void scaleMap() {
		if(mLights.size() <= 0) {
			// no lights
			Log.e("LightMap", "scaleMap mLights.size() <= 0");
			return;
		}
		if(matrixLights == null)
			buidMatrixLights();
				
		// Each scan below finds the first occupied column or row from one side; these defaults
		// stand only if no cell is occupied.
		int leftI = 0, topJ = 0, rightI = mWidth - 1, bottomJ = mHeight - 1;
		boolean findIt = false;
		for(int i = 0; i < mWidth; i++) {
			for(int j = 0; j < mHeight; j++) {
				if(matrixLights[i][j] >= 0) {
					leftI = i;
					findIt = true;
					break;
				}
			}
			if(findIt)
				break;
		}
		findIt = false;
		for(int j = 0; j < mHeight; j++) {
			for(int i = 0; i < mWidth; i++) {
				if(matrixLights[i][j] >= 0) {
					topJ = j;
					findIt = true;
					break;
				}
			}
			if(findIt)
				break;
		}
		findIt = false;
		for(int i = mWidth - 1; i >= 0; i--) {
			for(int j = 0; j < mHeight; j++) {
				if(matrixLights[i][j] >= 0) {
					rightI = i;
					findIt = true;
					break;
				}
			}
			if(findIt)
				break;
		}
		findIt = false;
		for(int j = mHeight - 1; j >= 0; j--) {
			for(int i = 0; i < mWidth; i++) {
				if(matrixLights[i][j] >= 0) {
					bottomJ = j;
					findIt = true;
					break;
				}
			}
			if(findIt)
				break;
		}
		// Trims when any side has more than edgePadding empty cells. Lights spanning x 100..199 on
		// a 500-wide map give a width of 100 + 80 = 180 and shift x by 60, so the leftmost light
		// sits at 40.
		if(leftI > edgePadding || topJ > edgePadding ||
				rightI < mWidth - edgePadding || bottomJ < mHeight - edgePadding) {
			mWidth = (short) (rightI - leftI + 1 + edgePadding * 2);
			mHeight = (short) (bottomJ - topJ + 1 + edgePadding * 2);
			leftI = leftI - edgePadding;
			topJ = topJ - edgePadding;
			for(int i: mLights.keySet()) {
				Coordinate c = mLights.get((short)i);
				if(c != null) {
					c.x = (short)(c.x - leftI);
					c.y = (short)(c.y - topJ);
				}
			}
			// Positions changed, so the grid is dropped and rebuilt on the next lookup.
			matrixLights = null;
		}
		
		return;
	}
	
	/**
	 * Every cell starts at -1, so only non-negative ids count as occupied in getLights(x, y, r)
	 * and scaleMap.
	 */
	private void buidMatrixLights() {
		matrixLights = new short[mWidth][mHeight];
		for(int j = 0; j < mHeight; j++)
			for(int i = 0; i < mWidth; i++)
				matrixLights[i][j] = -1;
		
		for(int i: mLights.keySet()) {
			Coordinate c = (Coordinate) mLights.get((short)i);
			if(c == null)
				continue;
			matrixLights[c.x][c.y] = (short)i;
		}
	}
	
	// Not write matrixLights
	private void writeObject(java.io.ObjectOutputStream s)
			throws java.io.IOException {
		// Values are written as boxed objects and read back in the same order with matching casts.
		s.writeObject(mWidth);
		s.writeObject(mHeight);
		s.writeObject(mLights);
	}
	
	// Not read matrixLights
	@SuppressWarnings("unchecked")
	private void readObject(java.io.ObjectInputStream s)
			throws java.io.IOException, ClassNotFoundException {
		mWidth = (short) s.readObject();
		mHeight = (short) s.readObject();
		mLights = (HashMap<Short, Coordinate>) s.readObject();
		// Field initializers do not run during deserialization, so edgePadding would read 0; the
		// validation callback runs after the whole object graph is read and restores it.
		s.registerValidation(this, 0);
	}
	
	@Override
	public void validateObject() {
		edgePadding = 40;
	}
	
	public void saveToFile(String fileFullName) {
		try (FileOutputStream fos = new FileOutputStream(new File(fileFullName))) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the file cannot be opened or does not hold a LightMap; the exception is
	 * only printed.
	 */
	static public LightMap loadFromFile(String fileFullName) {
		LightMap lm = null;
		try (FileInputStream fis = new FileInputStream(new File(fileFullName))) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			lm = (LightMap) ois.readObject();
			ois.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return lm;
	}
}
