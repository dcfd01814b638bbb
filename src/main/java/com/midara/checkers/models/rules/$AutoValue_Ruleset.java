/*
 * Holds the nine settings of a Ruleset in final fields and gives the class value semantics over
 * them. The constructor rejects null for every reference-typed setting, and the accessors return
 * the stored values unchanged. equals, hashCode and toString each walk all nine fields. Equality
 * accepts any Ruleset and reads the other side through its accessors, so equal settings compare
 * equal and hash alike whatever the concrete class. A cached initial board kept by a subclass
 * takes no part in equality.
 */
package com.midara.checkers.models.rules;

abstract class $AutoValue_Ruleset extends Ruleset {

    private final int boardSize;
    private final KingsBehavior kingsBehavior;
    private final CaptureRemoval captureRemoval;
    private final CaptureRequirements captureRequirements;
    private final boolean menCanCaptureBackwards;
    private final PlaySquares playSquares;
    private final BoardSquareColors boardSquareColors;
    private final FirstPlayerColor firstPlayerColor;
    /**
     * Compared and hashed like every other setting, so two rulesets that differ only in this value
     * are unequal.
     */
    private final int flagResourceId;

    $AutoValue_Ruleset(
            int boardSize,
            KingsBehavior kingsBehavior,
            CaptureRemoval captureRemoval,
            CaptureRequirements captureRequirements,
            boolean menCanCaptureBackwards,
            PlaySquares playSquares,
            BoardSquareColors boardSquareColors,
            FirstPlayerColor firstPlayerColor,
            int flagResourceId) {
        // boardSize is stored without a range check; zero or negative sizes are accepted here.
        this.boardSize = boardSize;
        // Each reference argument is checked before it is assigned, so a null fails construction
        // with a message naming the parameter. equals and hashCode rely on this when they call
        // methods on these fields without null checks.
        if (kingsBehavior == null) {
            throw new NullPointerException("Null kingsBehavior");
        }
        this.kingsBehavior = kingsBehavior;
        if (captureRemoval == null) {
            throw new NullPointerException("Null captureRemoval");
        }
        this.captureRemoval = captureRemoval;
        if (captureRequirements == null) {
            throw new NullPointerException("Null captureRequirements");
        }
        this.captureRequirements = captureRequirements;
        this.menCanCaptureBackwards = menCanCaptureBackwards;
        if (playSquares == null) {
            throw new NullPointerException("Null playSquares");
        }
        this.playSquares = playSquares;
        if (boardSquareColors == null) {
            throw new NullPointerException("Null boardSquareColors");
        }
        this.boardSquareColors = boardSquareColors;
        if (firstPlayerColor == null) {
            throw new NullPointerException("Null firstPlayerColor");
        }
        this.firstPlayerColor = firstPlayerColor;
        this.flagResourceId = flagResourceId;
    }

    @Override
    public int boardSize() {
        return boardSize;
    }

    @Override
    public BoardSquareColors boardSquareColors() {
        return boardSquareColors;
    }

    @Override
    public CaptureRemoval captureRemoval() {
        return captureRemoval;
    }

    @Override
    public CaptureRequirements captureRequirements() {
        return captureRequirements;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The test is against Ruleset rather than this class, so any Ruleset implementation can
        // match. A null argument fails instanceof and falls through to false.
        if (o instanceof Ruleset) {
            Ruleset that = (Ruleset) o;
            // Primitive settings are compared with == and the enum settings with equals; the
            // fields are tested in declaration order and stop at the first mismatch.
            return (this.boardSize == that.boardSize())
                    && (this.kingsBehavior.equals(that.kingsBehavior()))
                    && (this.captureRemoval.equals(that.captureRemoval()))
                    && (this.captureRequirements.equals(that.captureRequirements()))
                    && (this.menCanCaptureBackwards == that.menCanCaptureBackwards())
                    && (this.playSquares.equals(that.playSquares()))
                    && (this.boardSquareColors.equals(that.boardSquareColors()))
                    && (this.firstPlayerColor.equals(that.firstPlayerColor()))
                    && (this.flagResourceId == that.flagResourceId());
        }
        return false;
    }

    @Override
    public FirstPlayerColor firstPlayerColor() {
        return firstPlayerColor;
    }

    @Override
    public int flagResourceId() {
        return flagResourceId;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by the prime 1000003 and XORs the field in,
        // so field order changes the result. For example, boardSize 8 gives 1000003 ^ 8 = 1000011
        // after the first step. Overflow wraps silently, which does not matter for a hash.
        int h = 1;
        h *= 1000003;
        h ^= this.boardSize;
        h *= 1000003;
        h ^= this.kingsBehavior.hashCode();
        h *= 1000003;
        h ^= this.captureRemoval.hashCode();
        h *= 1000003;
        h ^= this.captureRequirements.hashCode();
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        h ^= this.menCanCaptureBackwards ? 1231 : 1237;
        h *= 1000003;
        h ^= this.playSquares.hashCode();
        h *= 1000003;
        h ^= this.boardSquareColors.hashCode();
        h *= 1000003;
        h ^= this.firstPlayerColor.hashCode();
        h *= 1000003;
        h ^= this.flagResourceId;
        return h;
    }

    @Override
    public KingsBehavior kingsBehavior() {
        return kingsBehavior;
    }

    @Override
    public boolean menCanCaptureBackwards() {
        return menCanCaptureBackwards;
    }

    @Override
    public PlaySquares playSquares() {
        return playSquares;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, for example "Ruleset{boardSize=8,
        // kingsBehavior=NOT_FLYING, ...}".
        return "Ruleset{"
                + "boardSize=" + boardSize + ", "
                + "kingsBehavior=" + kingsBehavior + ", "
                + "captureRemoval=" + captureRemoval + ", "
                + "captureRequirements=" + captureRequirements + ", "
                + "menCanCaptureBackwards=" + menCanCaptureBackwards + ", "
                + "playSquares=" + playSquares + ", "
                + "boardSquareColors=" + boardSquareColors + ", "
                + "firstPlayerColor=" + firstPlayerColor + ", "
                + "flagResourceId=" + flagResourceId
                + "}";
    }
}
