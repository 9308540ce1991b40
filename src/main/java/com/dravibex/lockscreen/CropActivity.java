/*
 * Lets the user crop a picture to a square and saves it as a PNG in the app's cache directory. The
 * caller passes the image URI, the output file name and a node diameter as extras. onCreate
 * decodes the image against the screen size into a CropImageView. The crop button scales the
 * result to twice the diameter, writes it and finishes. The activity reports RESULT_OK only when a
 * crop is produced and written, and RESULT_CANCELED on cancel or failure.
 */
package com.dravibex.lockscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.dravibex.apps.patternlock.R;
import com.dravibex.util.AppLog;
import com.dravibex.util.DisplayUtils;
import com.dravibex.util.ImageUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropActivity extends Activity {

    /**
     * Read from the KEY_NODE_DIAMETER extra with a default of 100; the saved image's side is twice
     * its truncated integer value.
     */
    float diameter;
    private int aspectRatioX = 10;

    private int aspectRatioY = 10;
    Bitmap croppedBitmap;
    /**
     * File name inside getCacheDir() that the PNG is written to; reusing a name overwrites the
     * earlier crop.
     */
    String outputName;

    CropImageView cropView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the state of the aspect ratio being set for the image
        outState.putInt("ASPECT_RATIO_X", aspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the aspect ratio values
        aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        // getInt returns 0 for a key that was not saved, so these values are replaced even when
        // the bundle lacks them.
        aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize components of the app
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop);

        Uri source = getIntent().getParcelableExtra("KEY_SOURCE");
        outputName = getIntent().getStringExtra("KEY_OUTPUT_NAME");
        diameter = getIntent().getFloatExtra("KEY_NODE_DIAMETER", 100.0F);
        AppLog.log("SOURCE " + source.toString());
        AppLog.log("output " + outputName);
        cropView = (CropImageView) findViewById(R.id.CropImageView);

        // Scale the photo down to the screen size
        Point screenSize = DisplayUtils.getScreenSize(this);

        try {
            InputStream inputStream = getContentResolver().openInputStream(source);
            // The screen width and height are passed as the sampling target for decoding the
            // stream.
            Bitmap photoBitmap = ImageUtils.decodeSampledBitmap(inputStream, screenSize.x, screenSize.y);
            cropView.setImageBitmap(photoBitmap);
            cropView.setGuidelines(2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Cannot find the photo", Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            Toast.makeText(this, "Cannot find the photo", Toast.LENGTH_SHORT).show();
            finish();
        }

        Button rotateButton = (Button) findViewById(R.id.Button_rotate);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap rotates the displayed image a further 90 degrees.
                cropView.rotateImage(90);
            }

        });

        // The ratio is fixed at 10:10, so the crop window is always square and matches the square
        // output size set below.
        cropView.setAspectRatio(10, 10);
        cropView.setFixedAspectRatio(true);

        // Initialize the Crop Button
        Button cropButton = (Button) findViewById(R.id.Button_crop);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                croppedBitmap = cropView.getCroppedImage();
                // A null crop shows an error and finishes without calling setResult, so the caller
                // receives the activity's default RESULT_CANCELED.
                if (croppedBitmap == null) {
                    Toast.makeText(CropActivity.this, "Unknow Error", Toast.LENGTH_SHORT).show();
                } else {
                    // The cast applies before the multiply: a diameter of 37.6 becomes 37, so the
                    // output is 74 by 74 pixels; the default 100 gives 200 by 200.
                    croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, (int) diameter * 2, (int) diameter * 2, false);
                    // RESULT_OK is set before saving because saveCroppedImage switches it to
                    // RESULT_CANCELED on error; finish then runs in both branches.
                    setResult(RESULT_OK);
                    saveCroppedImage();
                }
                finish();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Overwrites any file of the same name. PNG is lossless, so the quality value 100 has no
     * effect. An error is printed and turns the result into RESULT_CANCELED.
     */
    private void saveCroppedImage() {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getCacheDir() + "/" + outputName);
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
