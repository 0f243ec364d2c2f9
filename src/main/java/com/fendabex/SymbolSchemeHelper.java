/*
 * Builds static tables that map each tile code to its display symbol and score for a given basis;
 * createSymbolScheme must run before symbol or score is called.
 */
package com.fendabex;

public class SymbolSchemeHelper {
	
	private static Score[] scoreScheme;
	private static String[] symbolScheme;

	public static String symbol(int tileCode) {
		return symbolScheme[tileCode];
	}
	
	public static Score score(int tileCode) {
		return scoreScheme[tileCode];
	}
	
	public static void createSymbolScheme(int basis) {
		symbolScheme = new String[Util.STAGES];
		scoreScheme = new Score[Util.NORMAL_STAGES + Util.SPECIAL_STAGES];
		int i = 0;
		if (basis == 0) {
			symbolScheme[i] = "\u00BD";
		} else {
			symbolScheme[i] = String.valueOf(basis) + "\u00BD";
		}
		scoreScheme[i] = new Score(0);
		
		i++;
		// Code 1 scores 0, +∞ or −∞, following the sign of the basis.
		if (basis == 0) {
			scoreScheme[i] = new Score(0);
		} else if (basis > 0) {
			scoreScheme[i] = new Score((byte) 1);
		} else {
			scoreScheme[i] = new Score((byte) -1);
		}
		symbolScheme[i] = scoreScheme[i].toString(false);
		
		// From code 2 onward each score doubles the one before, so basis 3 gives 3, 6, 12. Copying
		// before adding keeps the entry already stored unchanged.
		Score score = new Score(basis);
		for (i++; i < symbolScheme.length; i++) {
			symbolScheme[i] = score.toString();
			scoreScheme[i] = score;
			score = score.copy();
			score.add(score);
		}
	}
	
}
