/*
 * Keeps a map of per-square piece view models in step with a game and replays each reported turn
 * as an animation before showing the resulting state. onGameChanged rebuilds the pieces from the
 * old state and chains one animator set per move. startAnimation records the target state, and
 * onAnimationEnd swaps it in, rebuilds the pieces and resumes the game. While an animator is set,
 * every piece property change is forwarded to the listener as boardChanged so the view can redraw
 * each frame. clearAnimation drops the pending end state before cancelling, so a cancelled
 * animation never applies its state.
 */
package com.midara.checkers.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.google.common.collect.ImmutableSet;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.GameState;
import com.midara.checkers.models.Location;
import com.midara.checkers.models.Move;
import com.midara.checkers.models.PieceType;
import com.midara.checkers.models.Turn;
import com.midara.checkers.models.rules.BoardSquareColors;
import com.midara.checkers.models.rules.ColorType;
import com.midara.checkers.models.rules.Ruleset;
import com.midara.checkers.util.AudioUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the transformation from Board to list of PieceViewModel's. Supports
 * animation of moves from one location to another.
 */
class BoardViewModel extends AnimatorListenerAdapter implements Game.ChangeListener, PieceViewModel.Listener {

	/**
	 * Called after the pieces are rebuilt and, while an animation runs, after any piece property
	 * changes.
	 */
	public interface Listener {
		void boardChanged();
	}

	/**
	 * Plays its sound when the animator it is attached to ends, and so do the two listeners below;
	 * onGameChanged times those ends with dummy animators. With no audio set, nothing plays.
	 */
	private class CaptureSoundAnimatorListener extends AnimatorListenerAdapter {
		@Override
		public void onAnimationEnd(Animator animation) {
			if (audioUtils != null) audioUtils.playCaptureSound();
		}
	}
	
	private class CrownedSoundAnimatorListener extends AnimatorListenerAdapter {
		@Override
		public void onAnimationEnd(Animator animation) {
			if (audioUtils != null) audioUtils.playCrownedSound();
		}
	}
	
	private class MoveSoundAnimatorListener extends AnimatorListenerAdapter {
		@Override
		public void onAnimationEnd(Animator animation) {
			if (audioUtils != null) audioUtils.playMoveSound();
		}
	}
	
	private static final long ANIM_TIME_MS = 500;
	/**
	 * With 500 ms moves, the capture sound fires at 500*2/5 = 200 ms and the move sound at
	 * 500*9/10 = 450 ms into each move; multiplying before dividing keeps the long arithmetic from
	 * truncating to zero.
	 */
	private static final long CAPTURE_SOUND_DELAY_MS = ANIM_TIME_MS*2/5;
	private static final long MOVE_SOUND_DELAY_MS = ANIM_TIME_MS*9/10;
	
	private final Listener listener;
	private AudioUtils audioUtils = null;
	/**
	 * currState is what the pieces show; endState is the state to show once animator finishes, and
	 * both animator and endState are null when nothing is animating.
	 */
	private Game game = null;
	private GameState currState = null;
	private Animator animator = null;
	private GameState endState = null;
	private final Map<Location, PieceViewModel> pieceByLocation = new HashMap<Location, PieceViewModel>();
	
	/**
	 * One instance of each sound listener is shared by every animator built, since they hold no
	 * per-animation state.
	 */
	private final MoveSoundAnimatorListener moveSound = new MoveSoundAnimatorListener();
	private final CaptureSoundAnimatorListener captureSound = new CaptureSoundAnimatorListener();
	private final CrownedSoundAnimatorListener crownedSound = new CrownedSoundAnimatorListener();

	BoardViewModel(Listener arg_listener) {
		this.listener = arg_listener;
		// Starts with an empty board and sends an initial boardChanged from within the
		// constructor.
		setGame(null);
	}

	private void clearAnimation() {
		if (animator != null) {
			// Animations can leave center pieces out of their proper locations.
			// Make sure all animations are complete and in their proper
			//	locations before starting a new one.
			endState = null;
			// Both fields are nulled before cancel because cancelling an Android animator also
			// calls onAnimationEnd, which then hits its early return instead of applying the
			// dropped state.
			Animator anim = animator;
			animator = null;
			anim.cancel();					
		}
	}

	/**
	 * Animates 0 to 0, changing nothing; it serves only as a timer whose end fires a sound
	 * listener.
	 */
	private static Animator dummyAnimator(long timeMs) {
		return ValueAnimator.ofFloat(0,0).setDuration(timeMs);
	}
	
	private void resumeGame() {
		if (game != null) game.resumePlaying();
	}
	
	private void startAnimation(Animator anim, GameState aEndState) {
		// Detaches from any previous animator so only the newest animator's end applies its state.
		if (animator != null) animator.removeListener(this);
		endState = aEndState;
		animator = anim;
		animator.addListener(this);
		animator.start();
	}
	
	/**
	 * Every rebuild discards the old view models, so scale and moving flags return to defaults and
	 * positions snap to the squares in currState; colors come from the ruleset's first-player
	 * color applied to each piece's side.
	 */
	private void syncViewModelsToCurrState() {
		pieceByLocation.clear();
		if (currState != null) {
			for(Map.Entry<Location, PieceType> entry : currState.board().piecesByLocation().entrySet()) {
				final Location location = entry.getKey();
				final PieceType piece = entry.getValue();
				final ColorType color = currState.ruleset().firstPlayerColor().getSideColor(piece.side());
				PieceViewModel pvm = new PieceViewModel(this, color, piece.isKing(), location);
				pieceByLocation.put(location, pvm);
			}
		}
		this.listener.boardChanged();
	}
	
	ImmutableSet<Location> getAllLocations() {
		GameState state = currState;
		// With no state, falls back to the American checkers initial layout's locations.
		return (state == null ? Ruleset.AMERICAN_CHECKERS.initialState() : state.board()).locations();
	}

	Set<Location> getAllPieceLocations() {
		// Both getters return live views of the map, which change whenever the pieces are rebuilt.
		return pieceByLocation.keySet();
	}
	
	Collection<PieceViewModel> getAllPieces() {
		return pieceByLocation.values();
	}
	
	int getBoardSize() {
		// 8 is the fallback size when no state is shown.
		return currState == null ? 8 : currState.board().size();
	}

	boolean getFlipBoard() {
		return game != null ? game.getFlipBoard() : false;
	}
	
	ColorType getSquareColor(Location location) {
		final BoardSquareColors squareColors = (currState != null) ? currState.ruleset().boardSquareColors() : BoardSquareColors.NEAR_RIGHT_IS_LIGHT;
		return squareColors.getSquareColor(location);
	}
	
	public boolean isAnimating() {
		return animator != null;
	}

	@Override
	public void onAnimationEnd(Animator anim) {
		if (animator == null || endState == null) {
			return; // we have been clear()ed, so not animating anything
		}
		// The board is rebuilt while animator is still set, and the game resumes only after the
		// animation fields are cleared.
		currState = endState;
		syncViewModelsToCurrState();
		endState = null;
		animator = null;
		resumeGame();
	}
	
	@Override
	public void onGameChanged(GameState oldState, Turn turn, GameState newState) {
		clearAnimation();
		// Without a full old state, turn and new state there is nothing to animate, so the new
		// state is shown at once.
		if (oldState == null || turn == null || newState == null) {
			currState = newState;
			syncViewModelsToCurrState();
			resumeGame();
			return;
		}	
		
		// The old state is shown first so the moving piece and the pieces it captures exist to be
		// animated.
		currState = oldState;
		syncViewModelsToCurrState();
		// Animate moving the piece from its initial location through the numerous 
		//	jumps to its final location
		final PieceViewModel pvm = pieceByLocation.get(turn.startLocation());
		pvm.setMoving(true);
		List<Animator> moveAnims = new ArrayList<Animator>();
		Location loc = turn.startLocation();
		Set<Location> capturesByThisTurn = new HashSet<Location>();
		// Each move becomes one AnimatorSet whose parts all start at its beginning; the sets play
		// one after another, so a turn of three jumps lasts 3 × 500 = 1500 ms.
		for (final Move move : turn.moves()) {
			final Location newLoc = loc.plusMove(move);
			final long moveStartTime = 0;
			final AnimatorSet animJump = new AnimatorSet();
			animJump.play(pvm.locationChangeAnimator(ANIM_TIME_MS, newLoc)).after(moveStartTime);
			Animator soundTimer = dummyAnimator(MOVE_SOUND_DELAY_MS);
			soundTimer.addListener(moveSound);
			animJump.play(soundTimer).after(moveStartTime);
			// A jumping piece swells and returns to size while each newly jumped piece shrinks
			// away over the same 500 ms, with the capture sound at 200 ms.
			if (move.isCapture()) {
				animJump.play(pvm.jumpScaleAnimator(ANIM_TIME_MS)).after(moveStartTime);
				for (final Location jumpedLoc : move.jumpedLocations(loc)) {
					// A multi-jump can pass through the same location twice. Animate the capture only once in that case
					if (capturesByThisTurn.contains(jumpedLoc)) continue; 
					// Score is added once per distinct jumped location, before checking whether a
					// piece view exists there.
					HbiStatistics.Events.getStats().addScore();
					final PieceViewModel jumpedPvm = pieceByLocation.get(jumpedLoc);
					if (jumpedPvm != null) {
						animJump.play(jumpedPvm.captureScaleAnimator(ANIM_TIME_MS)).after(moveStartTime);
						soundTimer = dummyAnimator(CAPTURE_SOUND_DELAY_MS);
						soundTimer.addListener(captureSound);
						animJump.play(soundTimer).after(moveStartTime);
						capturesByThisTurn.add(jumpedLoc);
					}
				}
			}
			moveAnims.add(animJump);
			// loc follows the landing square, so after the loop it holds the turn's end location.
			loc = newLoc;
		}
		final AnimatorSet animMove = new AnimatorSet();
		animMove.playSequentially(moveAnims);
		
		// Play the crowning sound when the piece became a king
		final boolean wasKing = pvm.isKing();
		// Crowning is detected by comparing the piece's king flag in the old state with the piece
		// found at the end square in the new state; the sound plays when the whole move ends.
		final PieceType finalPiece = newState.board().piecesByLocation().get(loc);
		final boolean isNowKing =(finalPiece != null && finalPiece.isKing());
		if (!wasKing && isNowKing) {
			animMove.addListener(crownedSound);
		}
		// newState becomes currState only when this set ends, through onAnimationEnd.
		startAnimation(animMove, newState);
	}
	
	@Override
	public void pieceChanged(PieceViewModel pvm) {
		// Changes made while no animator is set, such as marking the mover before startAnimation,
		// are not forwarded.
		if (animator != null) {
			this.listener.boardChanged();
		}
	}
	
	void setAudio(AudioUtils arg_audio) {
		audioUtils = arg_audio;
	}

	/**
	 * State is updated before clearAnimation and the sync, so the rebuilt board reflects the new
	 * game. The previous game stops notifying this model.
	 */
	void setGame(Game arg_game) {
		// Detaches from the previous game before attaching to the new one.
		if (game != null) game.removeChangeListener(this);
		if (arg_game == null) {
			game = null;
			currState = null;
		} else {
			game = arg_game;
			game.addChangeListener(this);
			currState = game.state();
		}
		clearAnimation();
		syncViewModelsToCurrState();
	}

}
