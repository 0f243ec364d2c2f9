package com.fendabex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The main game activity. 
 */
public class MainActivity extends Activity implements View.OnClickListener {
	
	private enum SoundName {
		NOPE,
		THUD,
		LATCH,
	}
	
	/**
	 * Fling thresholds in pixels and pixels per second, the units that MotionEvent and
	 * GestureDetector report.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MIN_VELOCITY = 200;
	private static final String TEST_DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
	private static final String GAME_SETTINGS = "gameSettings";
	private static final String GAME_HISTORY = "gameHistory";
	private static final String GAME_HISTORY_INDEX = "gameHistoryIndex";
	/**
	 * Capacity handed to History, which bounds how many grid states are kept.
	 */
	private static final int UNDO_LIMIT = 64;
	
	private Grid grid;
	private GameSettings gs;
	private boolean movesAllowed;
	private History<GridState> history;
	/**
	 * True when no saved history existed at load. onLayoutComplete then starts a fresh 4x4 game.
	 */
	private boolean noHistory;
	
	private GridView2048 gridView;
	private Button undo;
	private Button redo;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	private SoundPool soundPool;
	private Map<SoundName,Integer> sounds;
	private Animation gameOverAni;
	private Animation scoreChangeAni;
	private TextView gameOver;
	private TextView scoreView;
	private TextView scoreChange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Game objects.
		grid = new Grid();
		
		// User interface.
		gridView = (GridView2048) findViewById(R.id.grid);
		undo = (Button) findViewById(R.id.undo);
		redo = (Button) findViewById(R.id.redo);
		gameOver = (TextView) findViewById(R.id.game_over);
		scoreView = (TextView) findViewById(R.id.score);
		scoreChange = (TextView) findViewById(R.id.score_change);
		
		// Sounds.
		soundPool = new SoundPool(SoundName.values().length, AudioManager.STREAM_MUSIC, 0);
		sounds = new HashMap<SoundName,Integer>();
		sounds.put(SoundName.NOPE, soundPool.load(this, R.raw.nope, 1));
		sounds.put(SoundName.THUD, soundPool.load(this, R.raw.thud, 1));
		sounds.put(SoundName.LATCH, soundPool.load(this, R.raw.latch, 1));
		
		// Ads.
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice(TEST_DEVICE_ID)
			.build();
		adView.loadAd(adRequest);
		
		// Animations.
		gameOverAni = AnimationUtils.loadAnimation(this, R.anim.game_over);
		scoreChangeAni = AnimationUtils.loadAnimation(this, R.anim.score_change);
		scoreChangeAni.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hide the score change view.
				scoreChange.setVisibility(View.INVISIBLE);
			}
		});
		
		// Interaction.
		gestureDetector = new GestureDetector(this, new GameGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		gridView.setOnClickListener(this);
		gridView.setOnTouchListener(gestureListener);
		
		// Read settings in preparation for creating the first board.
		loadGameState();
		
		final ViewTreeObserver vto = gridView.getViewTreeObserver();
		if (vto.isAlive()) {
			// Wait for it to lay itself out, so we get the correct width and height.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					onLayoutComplete();
					
					// Unregister, using the method the API level provides.
					ViewTreeObserver vto = gridView.getViewTreeObserver();
					// removeOnGlobalLayoutListener exists only from API 16. Older levels have only
					// removeGlobalOnLayoutListener.
					if (Build.VERSION.SDK_INT < 16) {
						vto.removeGlobalOnLayoutListener(this);
					} else {
						vto.removeOnGlobalLayoutListener(this);
					}
				}
			});
		} else {
			finish();
		}
	}
	
	private void onLayoutComplete() {
		// Make the settings button square, as tall as the redo button.
		View settings = findViewById(R.id.settings);
		ViewGroup.LayoutParams settingsLayout = settings.getLayoutParams();
		settingsLayout.width = settingsLayout.height = findViewById(R.id.redo).getHeight();
		settings.setLayoutParams(settingsLayout);
		
		// Uses a default 4x4 board when nothing can be restored. A restored game skips addTiles,
		// so resuming adds no tiles.
		if (noHistory || history.getCurrent() == null) {
			// No previous game, so restart.
			restart(GridState.defaultGridState(Util.DEFAULT_GRID_SIZE, Util.DEFAULT_GRID_SIZE), false);
		} else {
			// Good to restore the previous game state.
			loadGridState(history.getCurrent());
			setScore();
			checkGameOver();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Whenever we are going to background, leave the state there to restore.
		saveGameState();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}
	
	/**
	 * Writes settings and history as JSON, plus the current index, under the same three keys
	 * loadGameState reads. commit writes synchronously, before onPause returns.
	 */
	private void saveGameState() {
		ArrayList<GridState> historyList = new ArrayList<GridState>();
		int gameHistoryIndex = history.toList(historyList);
		Gson gson = new Gson();
		String gameSettings = gson.toJson(gs);
		String gameHistory = gson.toJson(historyList);
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GAME_SETTINGS, gameSettings);
		editor.putString(GAME_HISTORY, gameHistory);
		editor.putInt(GAME_HISTORY_INDEX, gameHistoryIndex);
		editor.commit();
	}
	
	private void loadGameState() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		String gameSettings = prefs.getString(GAME_SETTINGS, null);
		String gameHistory = prefs.getString(GAME_HISTORY, null);
		Gson gson = new Gson();
		
		// Settings.
		if (gameSettings == null) {
			// First run, so give the defaults.
			gs = GameSettings.defaultSettings();
		} else {
			gs = gson.fromJson(gameSettings, GameSettings.class);
		}
		
		// Game history.
		noHistory = gameHistory == null;
		if (noHistory) {
			history = new History<GridState>(UNDO_LIMIT);
		} else {
			Type type = new TypeToken<ArrayList<GridState>>(){}.getType();
			ArrayList<GridState> historyList = gson.fromJson(gameHistory, type);
			// A missing index reaches History.fromList as -1.
			history = History.fromList(historyList, prefs.getInt(GAME_HISTORY_INDEX, -1), UNDO_LIMIT);
		}
		
		// Color and symbol schemes.
		createSchemes();
		ColorSchemeHelper.colorMainActivity(this);
		
		// Setup the undo and redo buttons.
		showHideUndoRedo();
	}
	
	private boolean handleClick(float clickX, float clickY) {
		// Disable interaction if a move is in progress.
		if (!movesAllowed) {
			return false;
		}
		
		// Find tile at clicked position.
		Point gridLoc = gridView.getTileAt(clickX, clickY);
		
		if (gridLoc == null) {
			// No tile was hit.
			return false;
		}
		
		// Transfer information needed to edit it to the appropriate activity.
		Intent intent = new Intent(this, EditCellActivity.class);
		intent.putExtra(Util.EXTRA_X, gridLoc.x);
		intent.putExtra(Util.EXTRA_Y, gridLoc.y);
		intent.putExtra(Util.EXTRA_TILE_CODE, grid.getTileCode(gridLoc.x, gridLoc.y));
		intent.putExtra(Util.EXTRA_CELL_PROB, grid.getCellProb(gridLoc.x, gridLoc.y));
		startActivityForResult(intent, Util.EDIT_CELL_REQUEST_CODE);
		return true;
	}
	
	/**
	 * movesAllowed stays false from a legal move until the delayed runnable ends. Swipes, taps,
	 * undo, redo, restart and settings are all ignored meanwhile.
	 */
	private void move(final Grid.Swipe direction) {
		// Disable interaction while managing the current move.
		if (!movesAllowed) {
			return;
		}
		
		// Move the tiles.
		// This creates a list of zero or more tile moves, which we'll use in the next step.
		final List<Tile.TileMotion> motions = new LinkedList<Tile.TileMotion>();
		final Grid.MoveData moveData = grid.move(direction, motions);
		
		// Check if this was a good move.
		if (motions.size() <= 0) {
			// Bad move; nothing changed; play low buzz and let user try again.
			playSound(SoundName.NOPE);
			return;
		}
		
		// Legal move, so prevent another move until we're done.
		movesAllowed = false;
		
		// Just tell the gridView what moves should occur.
		// finishMove is called once the animation time has passed.
		for (Tile.TileMotion motion : motions) {
			gridView.moveTile(motion, gs.animationSpeed);
		}
		
		// Create a handler so we can wait a certain number of milliseconds.
		final Handler handler = new Handler();
		
		// Create a runnable to run inside the UI in a delayed manner.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Play one of two different sounds based on whether anything upgraded.
				if (moveData.noUpgrades) {
					playSound(SoundName.THUD);
				} else {
					playSound(SoundName.LATCH);
				}
				
				// Eventually we have to merge all the sliding views.
				gridView.finishMove(motions);
				
				// Add new tiles based on user preferences.
				addTiles(gs.insertAfterMove, true);
				
				// Update the score.
				changeScore(moveData.score);
				
				// Permit future moves by the user.
				movesAllowed = true;
			}	
		}, gs.animationSpeed);
	}
	
	private void playSound(SoundName soundId) {
		if (gs.soundOn) {
			soundPool.play(sounds.get(soundId), 1, 1, 1, 0, 1);
		}
	}
	
	/**
	 * fromGrid can return null. History and the undo/redo buttons are then left unchanged.
	 */
	private void saveGrid() {
		// Save the grid state.
		GridState gridState = GridState.fromGrid(grid, false);
		// We can only do if it was successful.
		if (gridState != null) {
			history.addData(gridState);
			showHideUndoRedo();
		}
	}
	
	private void reskin() {
		// Update the color and symbol schemes.
		createSchemes();
		
		// Update the colors in the UI that don't know about schemes.
		ColorSchemeHelper.colorMainActivity(this);
		
		// Tell the grid view to update the colors of the tiles on the screen.
		gridView.reskin();
	}
	
	/**
	 * addTiles saves the grid and checks for game over only when insertAtStart is above zero.
	 */
	private void restart(GridState gridState, boolean animate) {
		// Start anew.
		loadGridState(gridState);
		
		// Put any number of tiles on the grid as specified in the preferences.
		addTiles(gs.insertAtStart, animate);
		
		setScore();
	}
	
	private void loadGridState(GridState gridState) {
		grid.loadGridState(gridState);
		gridView.loadGridState(gridState);
		
		// Change in a grid state signifies an end to any previous move.
		movesAllowed = true;
	}
	
	private void addTiles(int count, boolean animate) {
		if (count > 0) {
			// Randomly place any number of the specified new shape on the grid.
			List<Tile.TileChange> tileChanges = grid.addRandomTiles(count, gs.tileProbs);
			// Update the visuals for each.
			for (Tile.TileChange tileChange : tileChanges) {
				gridView.changeTile(tileChange, animate);
			}
			// Save changes.
			saveGrid();
			// Check for game over.
			checkGameOver();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Ignore all single click events on our view.
	}
	
	public void restart(View view) {
		// Restart the game in response to the user tapping the restart button.
		if (movesAllowed) {
			restart(GridState.fromGrid(grid, true), true);
		}
	}
	
	public void undo(View view) {
		undoAndRedo(true);
	}
	
	public void redo(View view) {
		undoAndRedo(false);
	}
	
	private void undoAndRedo(boolean undo) {
		// Undo and redo are ignored while a move is animating or when history has nothing in that
		// direction.
		boolean can = undo ? history.canUndo() : history.canRedo();
		if (movesAllowed && can) {
			GridState gridState = undo ? history.undo() : history.redo();
			loadGridState(gridState);
			showHideUndoRedo();
			setScore();
			checkGameOver();
		}
	}
	
	private void showHideUndoRedo() {
		undo.setVisibility(history.canUndo() ? View.VISIBLE : View.INVISIBLE);
		redo.setVisibility(history.canRedo() ? View.VISIBLE : View.INVISIBLE);
	}
	
	private void openSettings() {
		if (movesAllowed) {
			// Transfer information needed to edit settings to the appropriate activity.
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.putExtra(Util.EXTRA_WIDTH, grid.getWidth());
			intent.putExtra(Util.EXTRA_HEIGHT, grid.getHeight());
			intent.putExtra(Util.EXTRA_CELL_PROBS, Util.arr2Dto1D(grid.getCellProbs()));
			intent.putExtra(Util.EXTRA_GS, gs);
			startActivityForResult(intent, Util.SETTINGS_REQUEST_CODE);
		}
	}
	
	public void openSettings(View view) {
		openSettings();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu opens settings and consumes the key. Every other key gets the default handling.
		boolean ret = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_MENU:
			openSettings();
			break;
		
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Get results from the settings and edit cell activities.
		if (resultCode == Activity.RESULT_OK) {
			int x, y;
			switch (requestCode) {
			case Util.SETTINGS_REQUEST_CODE: // From openSettings.
				// Get the old grid parameters.
				int oldBasis = gs.basis;
				
				// Get the new grid settings.
				int width = intent.getIntExtra(Util.EXTRA_WIDTH, Util.DEFAULT_GRID_SIZE);
				int height = intent.getIntExtra(Util.EXTRA_HEIGHT, Util.DEFAULT_GRID_SIZE);
				gs = intent.getParcelableExtra(Util.EXTRA_GS);
				
				// Were the game settings reset to defaults?
				boolean defaultsRestored = intent.getBooleanExtra(Util.EXTRA_DEFAULTS_RESTORED, false);
				
				// Did anything change?
				boolean reskin = gs.basis != oldBasis || defaultsRestored;
				boolean resize = width != grid.getWidth() || height != grid.getHeight() || defaultsRestored;
				
				// History is cleared before the restart, so the fresh board becomes the first
				// entry.
				if (defaultsRestored) {
					history.clear();
					showHideUndoRedo();
				}
				
				if (reskin) {
					reskin();
				}
				
				if (resize) {
					restart(GridState.defaultGridState(width, height), false);
				} else {
					// Save the new cell tile probabilities.
					float[][] newCellProbs = Util.arr1Dto2D(intent.getFloatArrayExtra(Util.EXTRA_CELL_PROBS), width);
					boolean cellProbChanged = false;
					// Did anything change?
					outer: for (x = 0; x < width; x++) {
						for (y = 0; y < height; y++) {
							if (newCellProbs[x][y] != grid.getCellProb(x, y)) {
								cellProbChanged = true;
								break outer;
							}
						}
					}
					// Update the cell probs.
					grid.setCellProbs(newCellProbs);
					if (cellProbChanged) {
						saveGrid();
					}
				}
				break;
				
			case Util.EDIT_CELL_REQUEST_CODE: // From handleClick.
				// Get info about the cell that the user wants to edit.
				x = intent.getIntExtra(Util.EXTRA_X, 0);
				y = intent.getIntExtra(Util.EXTRA_Y, 0);
				
				// Get the new data for this cell.
				int newTileCode = intent.getIntExtra(Util.EXTRA_TILE_CODE, 0);
				float newCellProb = intent.getFloatExtra(Util.EXTRA_CELL_PROB, 0);
				
				// Did anything change?
				boolean tileCodeChanged = newTileCode != grid.getTileCode(x, y);
				boolean cellProbChanged = newCellProb != grid.getCellProb(x, y);
				
				// A tile change and a probability change made together share one history entry.
				if (tileCodeChanged || cellProbChanged) {				
					if (tileCodeChanged) {
						// Save the new TileCode.
						Tile.TileChange tileChange = grid.changeTile(x, y, newTileCode);
						gridView.changeTile(tileChange, false);
						checkGameOver();
					}
					if (cellProbChanged) {
						// Adjust the probability.
						grid.setCellProb(x, y, newCellProb);
					}
					saveGrid();
				}
				break;
			}
		}
	}
	
	public GameSettings getGameSettings() {
		return gs;
	}
	
	class GameGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return handleClick(e.getX(), e.getY());
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			// Show a confirmation alert.
			Util.showAlert(MainActivity.this,
					getString(R.string.reset_basis_title),
					getString(R.string.reset_basis),
					getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reset the basis to 2.
							gs.basis = 2;
							reskin();
						}
					},
					getString(android.R.string.cancel),
					null
					);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velX,
				float velY) {
			
			float dx = e1.getX() - e2.getX();
			float adx = Math.abs(dx);
			float dy = e1.getY() - e2.getY();
			float ady = Math.abs(dy);

		    // Horizontal wins ties (adx >= ady). dx is start minus end, so a positive dx means the
		    // finger moved left.
		    if (Math.abs(velX) > SWIPE_MIN_VELOCITY && adx > SWIPE_MIN_DISTANCE && adx >= ady) {
		        if (dx > 0) { // Swiped right to left
		        	move(Grid.Swipe.LEFT);
		        } else { // Swiped left to right
		        	move(Grid.Swipe.RIGHT);
		        }
		    } else if (Math.abs(velY) > SWIPE_MIN_VELOCITY && ady > SWIPE_MIN_DISTANCE) {
		        if (dy > 0) { // Swiped bottom to top
		        	move(Grid.Swipe.UP);
		        } else { // Swiped top to bottom
		        	move(Grid.Swipe.DOWN);
		        }
		    } else {
		    	return false;
		    }
		    return true;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// GestureDetector delivers onFling and onSingleTapUp only when onDown returns true.
			return true;
		}
	}
	
	private void checkGameOver() {
		if (grid.isGameOver()) {
			gameOver.setVisibility(View.VISIBLE);
			gameOver.startAnimation(gameOverAni);
		} else {
			gameOver.setVisibility(View.INVISIBLE);
		}
	}
	
	private void changeScore(Score amount) {
		// A zero score change shows no popup and leaves the score text as it is.
		if (!amount.isZero()) {
			scoreChange.setText(amount.toString(true));
			scoreChange.setVisibility(View.VISIBLE);
			scoreChange.startAnimation(scoreChangeAni);
			setScore();
		}
	}
	
	private void setScore() {
		scoreView.setText(grid.getScore().toString());
	}
	
	private void createSchemes() {
		ColorSchemeHelper.createColorScheme(gs.basis);
		SymbolSchemeHelper.createSymbolScheme(gs.basis);
	}
	
}
