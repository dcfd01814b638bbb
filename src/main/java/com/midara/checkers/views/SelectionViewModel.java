/*
 * Acts as the human player's delegate, turning legal turns into square highlights and taps into a
 * chosen turn. yourTurn groups the legal turns by start square and stores the callback. A first
 * tap on a source fills the destination and traversed-square sets from that source's turns, and a
 * tap on a destination clears everything and passes the turn to the callback.
 * getSquareHighlightState maps these sets to one highlight per square in a fixed priority. Taps on
 * occupied squares that cannot move are counted toward a limit reported to the wrong-move
 * listener.
 */
package com.midara.checkers.views;

import app.logging.AppLogger;

import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.GameState;
import com.midara.checkers.models.HumanPlayer;
import com.midara.checkers.models.Location;
import com.midara.checkers.models.Turn;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manages data related to showing which square is selected and which squares 
 * are the legal moves from that square.
 */
public class SelectionViewModel implements HumanPlayer.Delegate {
	
	public interface Listener {
		void selectionChanged();
	}

    public interface WrongMoveListener {
        void wrongMovesLimitReached();
    }

	/** Indicates what visualization to display on a given square. */
	enum SquareHighlightState {
		NONE,
		INVALID_SELECTION,
		CAN_MOVE_FROM,
		SELECTED,
		CAN_MOVE_TO,
		CAN_TRAVERSE,
		IS_HOVERING_OVER
	}
	
	private final Listener listener;
	/**
	 * Set only between yourTurn and the turn being taken or aborted; taps and hovers are ignored
	 * while it is null.
	 */
	private Game.TurnCallback currentCallback = null;
	private Location selectedLocation = null;
	private Location invalidSelection = null;
	/**
	 * One square can start several turns, for example different jump routes.
	 */
	private final Map<Location, Set<Turn>> turnsBySource = new HashMap<Location, Set<Turn>>();
	/**
	 * Keyed by end square: if two turns from the selected source end on the same square, only the
	 * one iterated last is kept.
	 */
	private final Map<Location, Turn> turnByDestination = new HashMap<Location, Turn>();
	private final Set<Location> traversableLocations = new HashSet<Location>();
    private final Set<Location> allPieceLocations = new HashSet<Location>();
	private boolean highlightSources;
	private Location hoveredLocation = null;

    private WrongMoveListener wrongMoveListener;
    /**
     * The count is not reset by a new turn; it returns to 0 only when the listener is told, e.g.
     * on the sixth invalid tap with the default limit of 6.
     */
    private int maxInvalidSelections = 6;
    private int invalidSelectionsCount;

	SelectionViewModel(Listener arg_listener) {
		this.listener = arg_listener;
	}

    private void clearSelectedLocation() {
        this.selectedLocation = null;
        this.turnByDestination.clear();
        this.traversableLocations.clear();
        this.invalidSelection = null;
    }

	private void setSelectedLocation(Location loc) {
        // Callers check containsKey first, so this throw is reached only by a tap outside the
        // current sources.
        if (!turnsBySource.containsKey(loc))
        {
            AppLogger.log("[PAWN] That location can't be selected right now.");
            throw new UnsupportedOperationException("That location can't be selected right now.");
        }

		this.selectedLocation = loc;
		this.turnByDestination.clear();
		this.traversableLocations.clear();
		for (final Turn turn : this.turnsBySource.get(this.selectedLocation)) {
			this.turnByDestination.put(turn.endLocation(), turn);
			this.traversableLocations.addAll(turn.locationsTraversed());
		}
	}

	@Override
	public void abortTurn() {
		this.currentCallback = null;
		this.turnsBySource.clear();
		clearSelectedLocation();
		this.listener.selectionChanged();
	}
	
	void clearHoverHighlight() {
		this.hoveredLocation = null;
	}

    void clearInvalidSquareSelectedLocation() { this.invalidSelection = null; }
	
	SquareHighlightState getSquareHighlightState(Location location) {
		// Priority runs hover, destination, selected, source, traversed, invalid; a destination
		// thus shows as a destination even though it is also traversed.
		if (location.equals(this.hoveredLocation)) {
			return SquareHighlightState.IS_HOVERING_OVER;
		}
		if (this.turnByDestination.containsKey(location)) {
			return SquareHighlightState.CAN_MOVE_TO;
		}
		if (location.equals(this.selectedLocation)) {
			return SquareHighlightState.SELECTED;
		}
		if (this.highlightSources && this.turnsBySource.containsKey(location)) {
			return SquareHighlightState.CAN_MOVE_FROM;
		}
		if (this.traversableLocations.contains(location)) {
			return SquareHighlightState.CAN_TRAVERSE;
		}
        // The invalid marker is shown only while a piece still stands on that square.
        if (location.equals(this.invalidSelection) && this.allPieceLocations.contains(location)) {
            return SquareHighlightState.INVALID_SELECTION;
        }
		return SquareHighlightState.NONE;
	}
	
    void setAllPieceLocations(Set<Location> pieceLocations) {
        this.allPieceLocations.clear();
        this.allPieceLocations.addAll(pieceLocations);
    }

	void setHighlightSources(boolean highlightSources) {
		this.highlightSources = highlightSources;
	}
    void setInvalidSquareSelectedLocation(Location loc) { this.invalidSelection = loc; }

    public void setWrongMoveListener(WrongMoveListener listener)
    {
        this.wrongMoveListener = listener;
    }

	void squareHovered(Location location) {
		// Whatever the branch, while a turn is live the hovered location ends up as the given one.
		if (this.currentCallback == null) {
			this.hoveredLocation = null;
			return;
		}
		if (this.hoveredLocation == null) {
			this.hoveredLocation = location;
			return;
		}
		if (this.hoveredLocation == location) {
			return;
		}
		
		this.hoveredLocation = location;
	}

	void squareTapped(Location location) {
		if (this.currentCallback == null) {
			return;
		}

		// The invalid marker lasts only until the next tap.
		clearInvalidSquareSelectedLocation();
        if (this.selectedLocation == null) {
			if (this.turnsBySource.containsKey(location)) {
				setSelectedLocation(location);
			}
			else if (allPieceLocations.contains(location)) // selecting an occupied location that is not a source
			{
                setInvalidSquareSelectedLocation(location);

                ++invalidSelectionsCount;
                if (invalidSelectionsCount >= maxInvalidSelections)
                {
                    if (wrongMoveListener != null)
                    {
                        wrongMoveListener.wrongMovesLimitReached();
                        invalidSelectionsCount = 0;
                    }
                }
            }
		} else {
			if (this.turnByDestination.containsKey(location)) {
				final Turn turn = this.turnByDestination.get(location);
				// The callback is copied because abortTurn nulls it; clearing first means any
				// yourTurn call made from takeTurn lands on an already cleared model.
				final Game.TurnCallback callback = this.currentCallback;
				abortTurn();
				callback.takeTurn(turn);
				HbiStatistics.Events.getStats().pieceMoved();
			}
			else if (!this.turnsBySource.containsKey(location)) {
				// intentionally cancel the selection
                clearSelectedLocation();
			}
			else {
				// pick a different piece to move
				setSelectedLocation(location);
			}
		}
		// Listeners are told after every tap during a turn, even when nothing changed.
		this.listener.selectionChanged();
	}


	@Override
	public void yourTurn(GameState state, Game.TurnCallback callback) {
		this.currentCallback = callback;
		// Turns from a previous call are replaced, and any selection is dropped.
		this.turnsBySource.clear();
		for(final Turn turn : state.legalTurns()) {
			final Location startLoc = turn.startLocation();
			if (!this.turnsBySource.containsKey(startLoc)) {
				this.turnsBySource.put(startLoc, new HashSet<Turn>());
			}
			this.turnsBySource.get(startLoc).add(turn);
		}
        clearSelectedLocation();
		this.listener.selectionChanged();
	}

}
