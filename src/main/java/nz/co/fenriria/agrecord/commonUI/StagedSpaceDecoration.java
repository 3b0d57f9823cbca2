/*
 * Spaces RecyclerView items laid out in a fixed number of columns. getItemOffsets works out each
 * item's row and column from its layout position and the adapter's item count. Items in the first
 * row get the header space and those in the last row get the footer. The first and last columns
 * get the outer pads. Inner edges get half a divider, so two neighbours together make one full
 * gap. Sizes enter in dp through setSizes or the setters, are held as converted pixel values, and
 * getters apply the reverse conversion.
 */
package nz.co.fenriria.agrecord.commonUI;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.common.Utils;

public class StagedSpaceDecoration extends RecyclerView.ItemDecoration {

    private int columns; // Количество столбцов в таблице

    /*
    ================= spaceHeader ==================
    |      ||||     |||||      |||||     ||||      |
    |                                              |
    ======= ====== ====== ====== ====== ======= ====
    |      |     |      |      |      |       |    |
    | padl | pr  |   pl |   pr |   pl |   pr  |padr|
    |      |     |      |      |      |       |    |
    ======= ====== ====== ====== ====== ======= ====
    | spaceDivVertical spaceDivHorizontal           |
    ================ spaceFooter ==================
    */

    private int spaceHeader; // [p]
    private int spaceFooter; // [p]
    private int spacePadLeft;
    private int spacePadRight;
    private int spaceDivVertical;
    private int spaceDivHorizontal;


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The adapter must be attached before offsets are asked for, since its count decides which
        // row is last.
        int totalCount = parent.getAdapter().getItemCount();
        int itemPosition = parent.getChildLayoutPosition(view);

        // Positions 0 to columns-1 form the first row.
        if(itemPosition < columns) {
            outRect.top = spaceHeader;
        } else {
            outRect.top = spaceDivVertical / 2;
        }

        // Integer division floors to the start of a partial last row: 10 items in 3 columns gives
        // 9, so item 9 is alone in the last row.
        int lastLineFirstItem = totalCount / columns * columns;
        if (lastLineFirstItem == totalCount) {
            // A full last row starts one row back: 9 items in 3 columns gives 9 == 9, so the last
            // row starts at 6.
            lastLineFirstItem = totalCount - columns;
        }

        if(itemPosition >= lastLineFirstItem) {
            outRect.bottom = spaceFooter;
        } else {
            outRect.bottom = spaceDivVertical / 2;
        }

        // Same as position modulo columns: position 7 with 3 columns is column 1.
        int iColumn = itemPosition - (itemPosition / columns) * columns;

        if (iColumn == 0) {
            outRect.left = spacePadLeft;
        } else {
            // Halving drops a pixel on odd sizes: a 5 px divider gives 2 on each side, 4 in total.
            outRect.left = spaceDivHorizontal / 2;
        }

        // With one column, the single item is both first and last column and gets both pads.
        if (iColumn + 1 == columns) {
            outRect.right = spacePadRight;
        } else {
            outRect.right = spaceDivHorizontal / 2;
        }

    }


    /**
     * columns is used as a divisor in getItemOffsets, so it must be above zero.
     */
    public StagedSpaceDecoration(int columns) {
        super();
        this.columns = columns;
    }

    public void setSizes(int spaceHeader,
                         int spaceFooter,
                         int spacePadLeft,
                         int spacePadRight,
                         int spaceDivVertical,
                         int spaceDivHorizontal) {
        // All six sizes are given in dp and converted once here, so getItemOffsets can use them
        // directly as pixels.
        this.spaceHeader = Utils.convertDpToPixel(spaceHeader);
        this.spaceFooter = Utils.convertDpToPixel(spaceFooter);
        this.spacePadLeft = Utils.convertDpToPixel(spacePadLeft);
        this.spacePadRight = Utils.convertDpToPixel(spacePadRight);
        this.spaceDivVertical = Utils.convertDpToPixel(spaceDivVertical);
        this.spaceDivHorizontal = Utils.convertDpToPixel(spaceDivHorizontal);

    }

    public int getSpaceHeader() {
        return Utils.convertPixelsToDp(spaceHeader);
    }

    public void setSpaceHeader(int spaceHeader) {
        this.spaceHeader = Utils.convertDpToPixel(spaceHeader);
    }

    public int getSpaceFooter() {
        return Utils.convertPixelsToDp(spaceFooter);
    }

    public void setSpaceFooter(int spaceFooter) {
        this.spaceFooter = Utils.convertDpToPixel(spaceFooter);
    }

    public int getSpacePadLeft() {
        return Utils.convertPixelsToDp(spacePadLeft);
    }

    public void setSpacePadLeft(int spacePadLeft) {
        this.spacePadLeft = Utils.convertDpToPixel(spacePadLeft);
    }

    public int getSpacePadRight() {
        return Utils.convertPixelsToDp(spacePadRight);
    }

    public void setSpacePadRight(int spacePadRight) {
        this.spacePadRight = Utils.convertDpToPixel(spacePadRight);
    }

    public int getSpaceDivVertical() {
        return Utils.convertPixelsToDp(spaceDivVertical);
    }

    public void setSpaceDivVertical(int spaceDivVertical) {
        this.spaceDivVertical = Utils.convertDpToPixel(spaceDivVertical);
    }

    public int getSpaceDivHorizontal() {
        return Utils.convertPixelsToDp(spaceDivHorizontal);
    }

    public void setSpaceDivHorizontal(int spaceDivHorizontal) {
        this.spaceDivHorizontal = Utils.convertDpToPixel(spaceDivHorizontal);
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        // The new count applies from the next offset calculation, together with the item count at
        // that time.
        this.columns = columns;
    }

}
