/*
 * Holds the game's settings and passes them between components as a Parcelable. defaultSettings
 * gives basis 2, two tiles at start, one per move, animation speed 100 and sound off. It gives
 * tile-code spawn chances of 0.9 for code 2 and 0.1 for code 3.
 */
package com.fendabex;

import android.os.Parcel;
import android.os.Parcelable;

public class GameSettings implements Parcelable {
	
	public int basis;

	public int insertAtStart;

	public int insertAfterMove;

	public int animationSpeed;

	public boolean soundOn;

	public float[] tileProbs;
	
	/**
	 * Basis may be any int; the MIN/MAX constants bound the other values.
	 */
	public static final int MIN_BASIS = Integer.MIN_VALUE,
						    MAX_BASIS = Integer.MAX_VALUE,
							MIN_INSERT = 0,
							MAX_INSERT = 1024,
							MIN_ANI_SPEED = 0,
							MAX_ANI_SPEED = 3000,
							MIN_DIM = 1,
							MAX_DIM = 32;
	
	public GameSettings() {
	}
		
	public static GameSettings defaultSettings() {
		GameSettings gs = new GameSettings();
		gs.basis = 2;
		gs.insertAtStart = 2;
		gs.insertAfterMove = 1;
		gs.animationSpeed = 100;
		gs.soundOn = false;
		gs.tileProbs = new float[Util.STAGES];
		for(int i = 0; i < gs.tileProbs.length; i++)
			gs.tileProbs[i] = 0;
		// Tile codes 2 and 3 are the only ones that can spawn by default, sharing a total
		// probability of 1.
		gs.tileProbs[2] = 0.90f;
		gs.tileProbs[3] = 0.10f;
		return gs;
	}
	
	public static final Parcelable.Creator<GameSettings> CREATOR = new Parcelable.Creator<GameSettings>() {
	    @Override
	    public GameSettings createFromParcel(Parcel in) {
	        GameSettings gs = new GameSettings();
	        gs.readFromParcel(in);
	        return gs;
	    }

	    @Override
	    public GameSettings[] newArray(int size) {
	        return new GameSettings[size];
	    }
	};

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Field order must match readFromParcel exactly, since a Parcel is read back in the order
	 * written.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {			
		out.writeInt(basis);
		out.writeInt(insertAtStart);
		out.writeInt(insertAfterMove);
		out.writeInt(animationSpeed);
		out.writeByte((byte)(soundOn ? 1 : 0));
		out.writeFloatArray(tileProbs);
	}
	
	private void readFromParcel(Parcel in) {
		 basis = in.readInt();
		 insertAtStart = in.readInt();
		 insertAfterMove = in.readInt();
		 animationSpeed = in.readInt();
		 soundOn = (in.readByte() != 0);
		 // readFloatArray fills an array of the written length, so tileProbs must have been
		 // written with Util.STAGES entries.
		 tileProbs = new float[Util.STAGES];
		 in.readFloatArray(tileProbs);
	}
}
