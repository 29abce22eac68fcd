// Stand-in for CircleProgressView's UnitPosition (at.grabner.circleprogress, not served here).
package at.grabner.circleprogress;

public enum UnitPosition {
    TOP, BOTTOM, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM, LEFT, RIGHT
}
