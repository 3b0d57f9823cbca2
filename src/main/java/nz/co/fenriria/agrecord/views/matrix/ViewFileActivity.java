/*
 * Shows a file path passed in an intent: an image is loaded with Picasso into a full-screen view,
 * and any other path is handed to an external viewer before the activity closes. The path arrives
 * under a key made of the cache directory path plus "/images", which ValuesViewHolder builds the
 * same way. The progress bar stays visible while Picasso loads. A successful load hides it, and a
 * failed load shows a toast and closes the activity.
 */
package nz.co.fenriria.agrecord.views.matrix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import nz.co.fenriria.agrecord.R;

public class ViewFileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_file);
        String imagePath = getIntent().getStringExtra(getPathKey());

        // With no path nothing is loaded and the screen stays on its initial layout.
        if (imagePath == null || TextUtils.isEmpty(imagePath)) {
            return;
        }

        if (isImage(imagePath)) {
            final Uri imageUri = imageUri(imagePath);

            final ImageView photo = findViewById(R.id.photo_view);

            Picasso.get()
                    .load(imageUri)
                    .fit()
                    .centerInside()
                    .into(photo, new Callback() {
                        @Override
                        public void onSuccess() {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(ViewFileActivity.this, R.string.error_view_image, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            finish();
                        }
                    });
        } else {
            openExternalURL(imagePath);
            // Closes right after the hand-off, whether a viewer was started or the error toast was
            // shown.
            finish();
        }
    }

    static Uri imageUri(String path) {
        // A path beginning with "http" is parsed as a web URI; any other path, such as
        // "/data/x.jpg", becomes a file URI.
        return path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    static boolean isImage(String path) {
        // Trimming and lower-casing let " Photo.JPG " match. Only the ending is checked, so
        // "scan.jpeg" counts as an image and "doc.pdf" goes to an external viewer.
        path = path.trim().toLowerCase();

        return path.endsWith("jpg") || path.endsWith("png") || path.endsWith("jpeg");
    }

    private void openExternalURL(String urlString) {
        // Spaces are encoded so "my file.pdf" becomes "my%20file.pdf"; other characters are not
        // escaped. A local file goes out through the FileProvider, with read access for the viewer.
        Uri uri = urlString.startsWith("http") ? Uri.parse(urlString.replaceAll(" ", "%20"))
                : FileProvider.getUriForFile(this, ".fileprovider", new File(urlString));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // resolveActivity is null when no installed app handles the URI, and in that case the
        // toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }else {
            Toast.makeText(this, R.string.error_view_file, Toast.LENGTH_SHORT).show();
        }
    }

    private String getPathKey() {
        // Concatenating the File gives the same text as getPath, so this matches the key
        // ValuesViewHolder uses.
        return getCacheDir() + "/images";
    }
}
