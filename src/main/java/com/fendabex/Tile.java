/*
 * Represents a grid cell by its tile code and fixed coordinates, with predicates that classify
 * codes and a rule for combining. Codes are -2 absent, -1 empty, 0 inert, 1 infinity, and 2 upward
 * for numbered stages. Equality and hashing use only the coordinates, so two tiles at one cell
 * compare equal whatever their codes. TileChange records a code change at a cell, and TileMotion
 * records a move by a delta along one axis.
 */
package com.fendabex;

public class Tile {
	
	public static final int ABSENT_CODE = -2;
	public static final int EMPTY_CODE = -1;
	public static final int INERT_CODE = 0;
	public static final int INFINITY_CODE = 1;
	
	private int tileCode;
	private int x;
	private int y;
	
	public Tile(int tileCode, int x, int y) {
		this.tileCode = tileCode;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * A tile never combines with itself, or when it is absent or empty. Any active tile may move
	 * into an empty neighbor. A non-empty neighbor must carry the same code and this tile must not
	 * be inert, so two infinity tiles combine but an absent neighbor never does.
	 */
	public boolean canCombineWith(Tile neighbor) {
		boolean combinable = true;
		if (equals(neighbor) || !isActive()) {
			combinable = false;
		} else if (!neighbor.isEmpty()) {
			if (isInert() || tileCode != neighbor.tileCode) {
				combinable = false;
			}
		}
		return combinable;
	}
	
	public int getTileCode() {
		return tileCode;
	}
	
	public void setTileCode(int tileCode) {
		this.tileCode = tileCode;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public boolean equals(Object other) {
		boolean equals = false;
		if (other instanceof Tile) {
			Tile tile = (Tile) other;
			if (tile.x == x && tile.y == y) {
				equals = true;
			}
		}
		return equals;
	}
	
	public int hashCode() {
		// Distinct for coordinates below 32, and consistent with equals because both use only x
		// and y.
		return x * 32 + y;
	}
	
	/**
	 * Codes 2 to 64 step up by one, code 65 and above becomes infinity, and codes below 2 stay
	 * unchanged.
	 */
	public int upgradeTileCode() {
		if (tileCode >= Util.NORMAL_STAGES + 1) {
			tileCode = INFINITY_CODE;
		} else if (tileCode >= 2) {
			tileCode++;
		}
		return tileCode;
	}
	
	public boolean isActive() {
		return isActive(tileCode);
	}
	
	public boolean isAbsent() {
		return isAbsent(tileCode);
	}
	
	public boolean isEmpty() {
		return isEmpty(tileCode);
	}
	
	public boolean isInert() {
		return isInert(tileCode);
	}
	
	public boolean isInfinity() {
		return isInfinity(tileCode);
	}
	
	public static boolean isActive(int tileCode) {
		return tileCode >= INERT_CODE;
	}
	
	public static boolean isAbsent(int tileCode) {
		return tileCode == ABSENT_CODE;
	}
	
	public static boolean isEmpty(int tileCode) {
		return tileCode == EMPTY_CODE;
	}
	
	public static boolean isInert(int tileCode) {
		return tileCode == INERT_CODE;
	}
	
	public static boolean isInfinity(int tileCode) {
		return tileCode == INFINITY_CODE;
	}
	
	public static class TileChange {
		
		private int x;
		private int y;
		private int oldTileCode;
		private int newTileCode;
		
		public TileChange(int newTileCode, int oldTileCode, int x, int y) {
			this.newTileCode = newTileCode;
			this.oldTileCode = oldTileCode;
			this.y = y;
			this.x = x;
		}
		
		public int getNewTileCode() {
			return newTileCode;
		}
		
		public int getOldTileCode() {
			return oldTileCode;
		}
		
		public int getX() {
			return x;
		}
		
		public int getY() {
			return y;
		}
		
	}
	
	public static class TileMotion {
		
		private int newTileCode;
		private int oldX;
		private int oldY;
		private int delta;
		private boolean vertical;
		
		public TileMotion(int newTileCode, int oldX, int oldY, int delta, boolean vertical) {
			this.newTileCode = newTileCode;
			this.oldX = oldX;
			this.oldY = oldY;
			this.delta = delta;
			this.vertical = vertical;
		}
		
		public int getNewTileCode() {
			return newTileCode;
		}
		
		public void setEmpty() {
			newTileCode = EMPTY_CODE;
		}
		
		public int getX() {
			return oldX;
		}
		
		public int getY() {
			return oldY;
		}
		
		public int getDelta() {
			return delta;
		}
		
		public boolean getVertical() {
			return vertical;
		}
		
	}
	
}
