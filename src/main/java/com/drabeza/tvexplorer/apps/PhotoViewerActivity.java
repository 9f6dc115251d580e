/*
 * Displays images from a view intent with Picasso and lets the remote step through the other
 * images in the same folder. onCreate puts the opened file first in imageUris, adds its image
 * siblings after it and shows the first entry. index points into that list and wraps in both
 * directions. Key handling moves index and then loads the image at that position.
 */
package com.drabeza.tvexplorer.apps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.drabeza.tvexplorer.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityLogger;
import unnamed.FileUtils;
import com.squareup.picasso.Picasso;

public class PhotoViewerActivity extends Activity {
    /**
     * The opened image is always at position 0; its siblings follow in listFiles order.
     */
    private ArrayList<Uri> imageUris;
    private ImageView imageView;
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        imageUris = new ArrayList<>();

        File file = getIntentFile();
        // Only a null file is rejected here: a toast is shown, the activity finishes and onCreate
        // stops.
        if (!validateFile(file)) return;

        imageUris.add(Uri.fromFile(file));
        collectSiblingImages(file);
        showImage(imageUris.get(0));
        ActivityLogger.getInstance().logPhotoOpened(file, imageUris.size());
    }


    private void initViews() {
        setContentView(R.layout.activity_photo_viewer);
        imageView = findViewById(R.id.photo_view);
    }


    private File getIntentFile() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_VIEW.equals(action) && isImageType(type)) {
            return FileUtils.getFileFromIntent(intent);
        }
        return null;
    }


    private boolean validateFile(File file) {
        if (file == null) {
            Toast.makeText(this, getString(R.string.error_could_not_load_image), Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }


    /**
     * A child is added when it is not the opened file and FileUtils classifies it as an image.
     */
    private void collectSiblingImages(File file) {
        File parent = file.getParentFile();
        // A file without a parent folder, or with an unreadable or empty one, leaves the list
        // holding just the opened image.
        if (!isNonEmptyDir(parent)) {
            return;
        }
        // Add all other images in the same folder to the list.
        for (File child : parent.listFiles()) {
            if (!child.equals(file) && FileUtils.getFileType(child) == FileUtils.FileType.IMAGE) {
                imageUris.add(Uri.fromFile(child));
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and up go back, right and down go forward; any other key goes straight to default
        // handling without reloading.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                showPreviousImage();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                showNextImage();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Reloads the view after index has moved.
        showImage(imageUris.get(index));
        return super.onKeyDown(keyCode, event);
    }


    private void showPreviousImage() {
        // Wraps around: at index 0 with five images, this moves to index 4.
        index--;
        if (index < 0) {
            index = imageUris.size() - 1;
        }
    }


    private void showNextImage() {
        // Wraps around: at index 4 with five images, this moves to 0. With a single image, index
        // stays 0.
        index++;
        if (index >= imageUris.size()) {
            index = 0;
        }
    }


    private void showImage(Uri imageUri) {
        // fit() scales the image to the view's size, and the placeholder shows while it loads.
        Picasso.with(this)
                .load(imageUri)
                .fit()
                .placeholder(R.drawable.type_image)
                .into(imageView);
    }


    private boolean isImageType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }


    private boolean isNonEmptyDir(File parent) {
        // listFiles returns null for an unreadable directory, so that is checked before the
        // length.
        return parent != null && parent.isDirectory() && parent.listFiles() != null && parent.listFiles().length > 0;
    }
}
