/*
 * Holds a score as an arbitrary-precision integer or as a signed infinity. It can add another
 * score into itself in place following infinity rules, make a copy, and render itself with an
 * optional leading plus sign.
 */
package com.fendabex;

import java.math.BigInteger;

public class Score {
	
	private static final String INFINITY_SYMBOL = "\u221E";
	
	private BigInteger value;
	private byte infinite; // -1: "minus infinity"; 0: non-infinite; +1: positive infinity
	
	private Score() {
		
	}
	
	public Score(long value) {
		this(value, (byte) 0);
	}
	
	public Score(byte infinite) {
		this(0, infinite);
	}
	
	private Score(long value, byte infinite) {
		this.value = BigInteger.valueOf(value);
		this.infinite = infinite;
	}
	
	/**
	 * Adds other into this score in place. Opposite infinities cancel to a finite zero, a finite
	 * score takes on the other's infinity, and an already infinite score stays as it is. For
	 * example, 5 plus 3 gives 8, and 5 plus +∞ gives +∞.
	 */
	public void add(Score other) {
		if ((this.infinite > 0 && other.infinite < 0) || (this.infinite < 0 && other.infinite > 0)) {
			this.value = BigInteger.ZERO;
			this.infinite = 0;
		} else if (this.infinite == 0) {
			if (other.infinite == 0) {
				this.value = this.value.add(other.value);
			} else {
				this.infinite = other.infinite;
			}
		} else {
			// do nothing; no change either way
		}
	}
	
	public boolean isZero() {
		return this.infinite == 0 && this.value == BigInteger.ZERO;
	}
	
	public Score copy() {
		Score c = new Score();
		c.value = this.value;
		c.infinite = this.infinite;
		return c;
	}
	
	public String toString() {
		return toString(false);
	}
	
	/**
	 * With prefix, finite values of zero or more and +∞ get a leading '+', so zero prints as +0;
	 * −∞ always prints with its minus sign.
	 */
	public String toString(boolean prefix) {
		String result;
		if (this.infinite == 0) {
			result = this.value.toString();
			if (prefix && this.value.compareTo(BigInteger.ZERO) != -1) {
				result = "+" + result;
			}
		} else {
			if (this.infinite > 0) {
				if (prefix) {
					result = "+" + INFINITY_SYMBOL;
				} else {
					result = INFINITY_SYMBOL;
				}
			} else {
				result = "-" + INFINITY_SYMBOL;
			}
		}
		return result;
	}
	
}
