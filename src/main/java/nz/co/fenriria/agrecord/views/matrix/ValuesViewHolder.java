/*
 * Holds the views of one row in a values list and opens the row's image or file when it is tapped.
 * Type 0 rows bind a title, a value, a preview image and a view-file icon, while type 1 rows bind
 * only a header title. Both click listeners read imagePath at the moment of the tap, so whoever
 * binds the row must set it first. The preview opens the intent from IntentFactory.getViewImage.
 * The icon starts ViewFileActivity, passing the path under a key that both classes build from the
 * cache directory.
 */
package nz.co.fenriria.agrecord.views.matrix;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class ValuesViewHolder extends RecyclerView.ViewHolder {

    // Layout views
    public TextView titleText;
    public TextView valueText;
    public ImageView previewImage;
    // Configuration
    public int itemType;
    public ValuesRowModel rowData;
    /**
     * A null path makes a preview tap do nothing, and a null or empty path makes a file-icon tap
     * do nothing.
     */
    public String imagePath;

    ImageView viewFileImageView;

    public ValuesViewHolder(@NonNull View v, int type, IRecycleEventHandler clickHandler) {
        super(v);

        itemType = type;

        if (itemType == 0) {
            titleText = v.findViewById(R.id.valuesViewTitle);
            valueText = v.findViewById(R.id.valuesViewValue);
            previewImage = v.findViewById(R.id.valuesViewImage);

            // The preview is optional in the layout, so its listener is only attached when the
            // view exists.
            if (previewImage != null) {
                previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imagePath == null) return;

                        BaseActivity activity = AppData.share().getTopActivity();
                        if (activity != null) {
                            Intent intent = IntentFactory.getViewImage(imagePath);
                            if (intent != null) {
                                activity.startActivity(intent);
                            }
                        }
                    }
                });
            }

            // This view is used without a null check, so every type 0 layout must contain it.
            viewFileImageView = v.findViewById(R.id.view_file_iv);
            viewFileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imagePath == null || TextUtils.isEmpty(imagePath)) {
                        return;
                    }
                    BaseActivity activity = AppData.share().getTopActivity();
                    // With no top activity from AppData the tap is dropped and no message is
                    // shown.
                    if (activity != null) {
                        Intent intent = new Intent(activity, ViewFileActivity.class);
                        Context context = v.getContext();
                        // This string is used as the extra key, not as a location; it must match
                        // ViewFileActivity.getPathKey() or the path is not found.
                        String pathKey = context.getCacheDir().getPath() + "/images";

                        intent.putExtra(pathKey, imagePath);
                        activity.startActivity(intent);
                    }
                }
            });

        } else if (itemType == 1) {
            titleText = v.findViewById(R.id.valuesHeaderTitle);
        }
    }
}
