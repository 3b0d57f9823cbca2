package nz.co.fenriria.agrecord.common;

import android.view.View;

/**
 * Click callback from a list row holder to its adapter; buttonId tells which action was taken.
 */
public interface IRecycleEventHandler {
    void onClickHandler(View v, Object data, Integer buttonId);
}
