package nz.co.fenriria.agrecord.views.matrix;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.IntentFactory;

/**
 * Full-screen view of an image, a local file or a web address, whose path comes from the
 * launching intent.
 */
public class ImageViewActivity extends AppCompatActivity {

    public static String ARG_IMAGE_PATH = "PATH_TO_THE_IMAGE";

    ImageView       imageHolder;

    String          imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);

        imageHolder = (ImageView)findViewById(R.id.imageViewImage);

        // A restored state wins over the intent extra, which is read under a different key from
        // the one used for saving.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString(ARG_IMAGE_PATH, null);
        }
        else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                imagePath = extras.getString(IntentFactory.DATA_ID, null);
            }
        }

        updatePicture();
    }

    /**
     * Expects imagePath to be set; a null path throws when neither bundle held one. Paths starting
     * with "http" load over the network; anything else is a local file.
     */
    protected void updatePicture()
    {
        Picasso.get().load(ViewFileActivity.imageUri(imagePath)).into(imageHolder);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_IMAGE_PATH, imagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
