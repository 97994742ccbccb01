// Stand-in for the constraint-layout library's ConstraintSet: the constraints of a ConstraintLayout's
// children by view id (mConstraints), taken from a layout with clone, changed, and put on a layout with applyTo.
package android.support.constraint;

import android.view.View;

import java.util.HashMap;

public class ConstraintSet {
    public static final int MATCH_CONSTRAINT = 0;
    public static final int WRAP_CONTENT = -2;
    public static final int PARENT_ID = 0;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;
    public static final int START = 6;
    public static final int END = 7;
    static final int UNSET = -1;

    /** One view's constraints; the ids of the views its sides are tied to, PARENT_ID for the layout. */
    public static class Constraint implements Cloneable {
        /** width, MATCH_CONSTRAINT to fill what the constraints leave */
        public int mWidth = WRAP_CONTENT;
        /** height */
        public int mHeight = WRAP_CONTENT;
        public int guideBegin = UNSET;
        public int guideEnd = UNSET;
        public float guidePercent = UNSET;
        public int visibility = View.VISIBLE;
        /** horizontalChainStyle: 0 spread, 1 spread inside, 2 packed (chains here fill by weight) */
        public int horizontalChainStyle;
        public float horizontalWeight = UNSET;
        public float verticalBias = 0.5f;
        int startToStart = UNSET;
        int startToEnd = UNSET;
        int endToStart = UNSET;
        int endToEnd = UNSET;
        int topToTop = UNSET;
        int bottomToBottom = UNSET;
        int startMargin;
        int endMargin;
        int topMargin;
        int bottomMargin;

        Constraint copy() {
            try {
                return (Constraint) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public final HashMap<Integer, Constraint> mConstraints = new HashMap<>();

    /** The constraints of the view with this id, made empty if it had none. */
    public Constraint getConstraint(int id) {
        Constraint constraint = mConstraints.get(id);
        if (constraint == null) {
            constraint = new Constraint();
            mConstraints.put(id, constraint);
        }
        return constraint;
    }

    /** Ties the end of one view to the start or end of another; the app ties no other side this way. */
    public void connect(int startId, int startSide, int endId, int endSide) {
        // startSide is ignored and only the end is tied here, unlike the library, which ties
        // whichever side is given.
        Constraint constraint = getConstraint(startId);
        constraint.endToStart = endSide == START ? endId : UNSET;
        constraint.endToEnd = endSide == END ? endId : UNSET;
    }

    /**
     * Ties a side of one view to a side of another (or of the layout) with a margin: start to start
     * or end, top to top, bottom to bottom.
     */
    public void connect(int startId, int startSide, int endId, int endSide, int margin) {
        Constraint constraint = getConstraint(startId);
        // Every side but START and TOP counts as BOTTOM here, and TOP ignores endSide; the library
        // treats each side apart.
        switch (startSide) {
            case START:
                constraint.startToStart = endSide == START ? endId : UNSET;
                constraint.startToEnd = endSide == END ? endId : UNSET;
                constraint.startMargin = margin;
                break;
            case TOP:
                constraint.topToTop = endId;
                constraint.topMargin = margin;
                break;
            default:
                constraint.bottomToBottom = endId;
                constraint.bottomMargin = margin;
        }
    }

    /** Takes the constraints of the layout's children. */
    public void clone(ConstraintLayout layout) {
        mConstraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            Constraint constraint = ((ConstraintLayout.LayoutParams) child.getLayoutParams()).constraint(child).copy();
            mConstraints.put(child.getId(), constraint);
        }
    }

    /** Puts these constraints on the layout's children that have them. */
    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            Constraint constraint = mConstraints.get(child.getId());
            if (constraint != null) {
                ((ConstraintLayout.LayoutParams) child.getLayoutParams()).set(constraint.copy());
                if (!(child instanceof Guideline)) {
                    child.setVisibility(constraint.visibility);
                }
            }
        }
        layout.requestLayout();
    }
}
