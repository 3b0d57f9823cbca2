/*
 * Row holder for a RecyclerView; nameText is a public slot for a header title.
 */
package nz.co.fenriria.agrecord.views.matrix;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class LevelHeaderHolder extends RecyclerView.ViewHolder {
    public TextView nameText;

    public LevelHeaderHolder(View v) {
        super(v);
    }
}
