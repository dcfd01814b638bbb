/*
 * Draws a square checkers board with its pieces and turns taps into board locations.
 * BoardViewModel supplies board size, square colours, pieces and the flip setting.
 * SelectionViewModel supplies highlight states and receives the taps. Both models report changes
 * through boardChanged and selectionChanged, which schedule a redraw. Each draw first recomputes
 * pixel sizes from the current view size, and the board-to-canvas conversions rely on those
 * values, so they are meaningful only after a draw.
 */
package com.midara.checkers.views;

import app.logging.AppLogger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.midara.checkers.R;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.HumanPlayer;
import com.midara.checkers.models.Location;
import com.midara.checkers.util.AudioUtils;

public class BoardView extends View implements BoardViewModel.Listener, SelectionViewModel.Listener {

	/**
	 * Colour of the 4-pixel lines between squares.
	 */
	private final static int BORDER_COLOR = Color.parseColor("#5d3122");

	private Paint paint = new Paint();

	private Drawable lightSquareDrawable;
	private Drawable darkSquareDrawable;
	private Drawable lightPieceDrawable;
	private Drawable darkPieceDrawable;
	private Drawable lightCrownDrawable;
	private Drawable darkCrownDrawable;
	/**
	 * Six tinted copies of one highlight drawable, one per highlight state.
	 */
	private Drawable sourceHighlight;
	private Drawable selectedHighlight;
	private Drawable destinationHighlight;
	private Drawable traversableHighlight;
	private Drawable hoveringHighlight;
	private Drawable invalidHighlight;

	private SelectionViewModel selectionViewModel;
	private BoardViewModel viewModel;
	private TouchListener touchListener;

	// Values calculated at draw-time
	private float boardWidth;
	/**
	 * squareWidth is boardWidth divided by the board size, and the x/y edges frame the board
	 * inside the view.
	 */
	private float squareWidth;
	private float squareRadius; // Center to edge, not center-to-corner
	private float pieceRadius; // Center to edge, not center-to-corner
	private float xLeft, xRight, yBottom, yTop;
	private float crownRadius;

	public interface TouchListener {
		void touched();
	}

	/**
	 * Reads every drawable from the view's XML attributes. highlightSquareDrawable must be set,
	 * because a missing drawable is null and its getConstantState call would throw.
	 */
	public BoardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BoardView, 0, 0);
		try {
			lightSquareDrawable = a.getDrawable(R.styleable.BoardView_lightSquareDrawable);
			darkSquareDrawable = a.getDrawable(R.styleable.BoardView_darkSquareDrawable);
			lightPieceDrawable = a.getDrawable(R.styleable.BoardView_lightPieceDrawable);
			darkPieceDrawable = a.getDrawable(R.styleable.BoardView_darkPieceDrawable);
			lightCrownDrawable = a.getDrawable(R.styleable.BoardView_lightCrownDrawable);
			darkCrownDrawable = a.getDrawable(R.styleable.BoardView_darkCrownDrawable);

			Drawable highlightSquareDrawable = a.getDrawable(R.styleable.BoardView_highlightSquareDrawable);

			// newDrawable().mutate() gives each highlight its own state, so each colour filter
			// tints only that copy. Source, selected, destination and traversable colours can be
			// themed, while hovering and invalid are fixed grey and red.
			sourceHighlight = highlightSquareDrawable.getConstantState().newDrawable().mutate();
			sourceHighlight.setColorFilter(a.getColor(R.styleable.BoardView_sourceColor, Color.YELLOW), PorterDuff.Mode.SRC_ATOP);

			selectedHighlight = highlightSquareDrawable.getConstantState().newDrawable().mutate();
			selectedHighlight.setColorFilter(a.getColor(R.styleable.BoardView_selectedColor, Color.GREEN), PorterDuff.Mode.SRC_ATOP);

			destinationHighlight = highlightSquareDrawable.getConstantState().newDrawable().mutate();
			destinationHighlight.setColorFilter(a.getColor(R.styleable.BoardView_destinationColor, Color.GREEN), PorterDuff.Mode.SRC_ATOP);

			traversableHighlight = highlightSquareDrawable.getConstantState().newDrawable().mutate();
			traversableHighlight.setColorFilter(a.getColor(R.styleable.BoardView_traversableColor, Color.BLUE), PorterDuff.Mode.SRC_ATOP);

			hoveringHighlight = highlightSquareDrawable.getConstantState().newDrawable().mutate();
			hoveringHighlight.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

			invalidHighlight = highlightSquareDrawable.getConstantState().newDrawable().mutate();
			invalidHighlight.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

		} finally {
			// The TypedArray is recycled even if reading an attribute throws.
			a.recycle();
		}
		init();
	}

	/**
	 * Creates only the view models, and reads no drawables.
	 */
	public BoardView(Context context) {
		super(context);
		init();
	}

	/**
	 * Both models take this view as their listener, so their change callbacks arrive in
	 * boardChanged and selectionChanged.
	 */
	private void init() {
		viewModel = new BoardViewModel(this);
		selectionViewModel = new SelectionViewModel(this);
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public boolean isAnimating() {
		return viewModel.isAnimating();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		calculateSizes();

		drawBoard(canvas);
		drawPieces(canvas);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square view, sized to the smaller of the available width and height
		int size = MeasureSpec.getSize(widthMeasureSpec);
		// Example: 1080 wide and 900 high measures as 900 by 900.
		int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (size > availableHeight) {
			size = availableHeight;
		}
		setMeasuredDimension(size, size);
	}

	// Calculates the sizes; called on every draw.
	private void calculateSizes() {
		int width = getWidth();
		int height = getHeight();
		// The board takes the shorter side. Example: 800 by 1000 with board size 8 gives squares
		// of 100, squareRadius 50, pieceRadius 52.75 and crownRadius about 35.4, so pieces reach
		// slightly past their square's edges.
		boardWidth = Math.min(width, height);
		squareWidth = boardWidth / viewModel.getBoardSize();
		squareRadius = squareWidth / 2f;
		pieceRadius = 1.055f * squareRadius;
		crownRadius = 0.6718750f * pieceRadius;

		// In a taller view the board sits at the left edge, centred vertically; with height 1000
		// and board 800, yBottom is 900 and yTop 100. Otherwise it is centred horizontally and
		// touches the bottom.
		if (height > width) {
			xLeft = 0;
			yBottom = boardWidth * 0.5f + height * 0.5f;
		} else {
			xLeft = width * 0.5f - boardWidth * 0.5f;
			yBottom = height;
		}
		xRight = xLeft + boardWidth;
		yTop = yBottom - boardWidth;
	}

	/**
	 * Draws every square with its highlight first, then boardSize - 1 lines each way at the inner
	 * square edges; the outer edge gets no line.
	 */
	private void drawBoard(Canvas canvas) {
		for (Location location : viewModel.getAllLocations()) {
			drawSquare(canvas, location);
		}
		paint.setColor(BORDER_COLOR);
		paint.setStrokeWidth(4f);
		int boardSize = viewModel.getBoardSize();
		for (int i = 1; i < boardSize; i++) {
			float x = xLeft + i * squareWidth;
			canvas.drawLine(x, yBottom, x, yTop, paint);
		}
		for (int i = 1; i < boardSize; i++) {
			float y = yTop + i * squareWidth;
			canvas.drawLine(xLeft, y, xRight, y, paint);
		}
	}

	private void drawPieces(Canvas canvas) {
		// Non-moving pieces first, so that the moving piece stays on top
		for (PieceViewModel piece : viewModel.getAllPieces()) {
			if (!piece.isMoving()) {
				drawPiece(canvas, piece);
			}
		}
		for (PieceViewModel piece : viewModel.getAllPieces()) {
			if (piece.isMoving()) {
				drawPiece(canvas, piece);
			}
		}
	}

	/**
	 * Bounds extend squareRadius around the square's centre, truncated to whole pixels. The square
	 * colour must be DARK or LIGHT, and highlight states not listed draw nothing over it.
	 */
	private void drawSquare(Canvas canvas, Location location) {
		float x = locationXToCanvasX(location.x());
		float y = locationYToCanvasY(location.y());
		Rect bounds = new Rect((int) (x - squareRadius), (int) (y - squareRadius), (int) (x + squareRadius), (int) (y + squareRadius));

		Drawable squareDrawable;
		switch (viewModel.getSquareColor(location)) {
			case DARK:
				squareDrawable = darkSquareDrawable;
				break;
			case LIGHT:
				squareDrawable = lightSquareDrawable;
				break;
			default:
				throw new IllegalStateException("This enum value is not handled");
		}
		squareDrawable.setBounds(bounds);
		squareDrawable.draw(canvas);

		Drawable highlightDrawable = null;
		switch (selectionViewModel.getSquareHighlightState(location)) {
			case CAN_MOVE_FROM:
				highlightDrawable = sourceHighlight;
				break;
			case SELECTED:
				highlightDrawable = selectedHighlight;
				break;
			case CAN_MOVE_TO:
				highlightDrawable = destinationHighlight;
				break;
			case CAN_TRAVERSE:
				highlightDrawable = traversableHighlight;
				break;
			case IS_HOVERING_OVER:
				highlightDrawable = hoveringHighlight;
				break;
			case INVALID_SELECTION:
				highlightDrawable = invalidHighlight;
				break;
			default:
				break;
		}

		if (highlightDrawable != null) {
			highlightDrawable.setBounds(bounds);
			highlightDrawable.draw(canvas);
		}
	}

	/**
	 * The piece and its crown share a centre and both scale with getScale; scale 1 with
	 * pieceRadius 52.75 gives bounds about 105 pixels wide. Only kings get a crown, drawn over the
	 * piece, and the local crownRadius shadows the field.
	 */
	private void drawPiece(Canvas canvas, PieceViewModel piece) {
		Drawable pieceDrawable, crownDrawable;
		switch(piece.getColor()) {
			case DARK:
				pieceDrawable = darkPieceDrawable;
				crownDrawable = darkCrownDrawable;
				break;
			case LIGHT:
				pieceDrawable = lightPieceDrawable;
				crownDrawable = lightCrownDrawable;
				break;
			default:
				throw new IllegalStateException("Piece without a side");
		}

		float x = locationXToCanvasX(piece.getX());
		float y = locationYToCanvasY(piece.getY());

		// The piece's scale sizes both the piece and its crown
		float radius = piece.getScale() * pieceRadius;
		pieceDrawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
		pieceDrawable.draw(canvas);
		if (piece.isKing()) {
			float crownRadius = piece.getScale() * this.crownRadius;
			crownDrawable.setBounds((int) (x - crownRadius), (int) (y - crownRadius), (int) (x + crownRadius), (int) (y + crownRadius));
			crownDrawable.draw(canvas);
		}
	}

	/**
	 * Returns the centre of a column. Example: xLeft 0, xRight 800, square 100 and column 2 give
	 * 250, or 550 when flipped, since columns then count from the right.
	 */
	private float locationXToCanvasX(float locationX) {
		if (viewModel.getFlipBoard()) {
			return xRight - (locationX + 0.5f) * squareWidth;
		} else {
			return xLeft + (locationX + 0.5f) * squareWidth;
		}
	}

	private float locationYToCanvasY(float locationY) {
		// Since the location x,y are from the BOTTOM left, and the canvas coordinates are from the TOP left,
		// we need to calculate the Y location by subtracting the physical bottom
		if (viewModel.getFlipBoard()) {
			// When flipped, row 0 is at the top: with yTop 100 and square 100 it centres at 150.
			// Unflipped with yBottom 900, it centres at 850.
			return yTop + (locationY + 0.5f) * squareWidth;
		} else {
			return yBottom - (locationY + 0.5f) * squareWidth;
		}
	}

	/**
	 * Inverts the two conversions above: the pixel distance from the board's origin corner is
	 * divided by squareWidth, reduced by 0.5 and rounded. Example with square 100: 250 px gives 2,
	 * 299 gives 2 and 300 gives 3. Touches outside the board give indices below 0 or at least the
	 * board size, and nothing here clamps them.
	 */
	private Location canvasXYToLocation(float canvasx, float canvasy) {
		float boardX, boardY;
		if (viewModel.getFlipBoard()) {
			boardX = xRight - canvasx;
			boardY = canvasy - yTop;
		} else {
			boardX = canvasx - xLeft;
			boardY = yBottom - canvasy;
		}
		// Square 0,0 is at the bottom left; 1,0 is one over, 0,1 is one up, etc
        // Android gives y coordinates starting from the top
		return Location.create(Math.round(boardX / squareWidth - 0.5f), Math.round(boardY / squareWidth - 0.5f));
	}

	public void setGame(Game game) {
		viewModel.setGame(game);
	}

	/**
	 * Refreshes the selection model's piece locations before redrawing. If viewModel is not yet
	 * assigned, only a redraw is posted. postInvalidate lets this be called from off the UI
	 * thread.
	 */
	@Override
	public void boardChanged() {
		if (viewModel != null) {
			selectionViewModel.setAllPieceLocations(viewModel.getAllPieceLocations());
		}
		postInvalidate();
	}

	@Override
	public void selectionChanged() {
		postInvalidate();
	}

	/**
	 * Finger down and finger up both pass the touched square to squareTapped and consume the
	 * event; returning true on down is what lets the view receive the later up. On up, hover and
	 * invalid highlights are cleared and touchListener is notified before the tap. Any other
	 * action, such as a move or cancel, returns false without a tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		Location location = canvasXYToLocation(event.getX(), event.getY());
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				selectionViewModel.clearHoverHighlight();
                selectionViewModel.clearInvalidSquareSelectedLocation();
                if (touchListener != null) {
                    touchListener.touched();
                }
                AppLogger.debug("[TOUCH] Finger up");
				break;
			default:
				return false;
		}
		selectionViewModel.squareTapped(location);
		invalidate();
		return true;
	}

	public void setHighlightSources(boolean isHighlight) {
		selectionViewModel.setHighlightSources(isHighlight);
	}

	public void setWrongMoveListener(SelectionViewModel.WrongMoveListener wrongMoveListener) {
		selectionViewModel.setWrongMoveListener(wrongMoveListener);
	}

	/**
	 * Exposes the selection model, which also receives this view's taps, as the human player's
	 * delegate.
	 */
	public HumanPlayer.Delegate getHumanPlayerDelegate() {
		return selectionViewModel;
	}

	public void setAudio(AudioUtils audio) {
		viewModel.setAudio(audio);
	}

}
