/*
 * Lets the user give each cell of a SetPatternView grid its own cropped image and choose one of
 * four mask shapes. Tapping a cell records its index and opens a content picker (request 10); the
 * picked URI then goes to CropActivity (request 11) with an output name of cropped_temp plus the
 * index. A successful crop is shown in that cell from the cache directory. Crops stay as cache
 * temp files until OK moves them into files/pattern as cropped plus the index and stores the
 * shape. Cancel and Back delete the temp files, and Reset also deletes the saved images.
 */
package com.dravibex.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dravibex.apps.patternlock.R;
import com.dravibex.util.StreamUtils;
import com.dravibex.internal.widget.SetPatternView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetCustomImageActivity extends Activity {

    /**
     * Row-major index of the cell whose image is being chosen, or -1 when no pick is in progress.
     * It is saved across recreation so the crop result lands in the right cell.
     */
    private int selectedCellIndex = -1;
    SetPatternView patternView;
    SharedPreferences prefs;
    /**
     * Mask shape 0 to 3, set by the shape buttons. It is loaded from SELECTED_SHAPE and written
     * back when OK is pressed.
     */
    int selectedShape = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_image_pattern);
        prefs = getApplicationContext().getSharedPreferences("SettingPreference", MODE_PRIVATE);

        selectedShape = prefs.getInt("SELECTED_SHAPE", 0);
        // the cell being picked for survives a recreation while the picker or crop screen is open
        if (savedInstanceState != null) {
            selectedCellIndex = savedInstanceState.getInt("selectedCellIndex", -1);
        }

        patternView = (SetPatternView) findViewById(R.id.pattern);

        patternView.setOnPatternListener(new SetPatternView.SetPatternListener() {
            @Override
            public void onCellSelected(int row, int col) {
                // Row-major index: if getGridLength returns 3, row 1 col 2 gives 3 * 1 + 2 = 5,
                // which later names the files cropped_temp5 and cropped5.
                selectedCellIndex = patternView.getGridLength() * row + col;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                try {
                    // Request code 10 is handled in onActivityResult. If no app can pick content,
                    // a toast is shown and the index stays set.
                    startActivityForResult(intent, 10);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SetCustomImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks every cell index (grid length squared) and removes that cell's pending
                // crop, so unsaved picks do not carry into the next visit.
                for (int i = 0; i < patternView.getGridLength() * patternView.getGridLength(); i++) {
                    File croppedFile = new File(getCacheDir(), "cropped_temp" + i);
                    if (croppedFile.exists()) {
                        croppedFile.delete();
                    }
                }
                SetCustomImageActivity.this.finish();
            }
        });

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Move the temporary cropped images into the pattern folder
                for (int i = 0; i < patternView.getGridLength() * patternView.getGridLength(); i++) {
                    File croppedFile = new File(getCacheDir(), "cropped_temp" + i);
                    File outputFile = new File(getFilesDir() + "/pattern/", "cropped" + i);
                    File destFolder = new File(getFilesDir() + "/pattern/");
                    if (!destFolder.exists()) {
                        // mkdir creates only the last folder level, which is enough because
                        // getFilesDir returns an existing directory.
                        destFolder.mkdir();
                    }
                    // Cells without a fresh crop keep whatever saved image they already had.
                    if (croppedFile.exists()) {
                        File newFile = new File(destFolder, "cropped_new" + i);
                        try {
                            StreamUtils.copy(new FileInputStream(croppedFile), new FileOutputStream(newFile));
                            // The saved image is replaced only once the copy is whole.
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                            newFile.renameTo(outputFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The temp file is deleted even if the copy failed; that cell then loses
                        // this crop but keeps its previous saved image.
                        croppedFile.delete();
                    }
                }
                // The shape is persisted here and nowhere else in this screen, so Cancel or Back
                // discard a changed shape choice.
                prefs.edit().putInt("SELECTED_SHAPE", selectedShape).commit();
                SetCustomImageActivity.this.finish();
            }
        });

        findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SetCustomImageActivity.this);
                builder.setMessage(getString(R.string.reset_message));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A confirmed reset deletes both the saved and the pending image for every
                        // cell, then clears the view's images and redraws it.
                        for (int i = 0; i < patternView.getGridLength() * patternView.getGridLength(); i++) {
                            File croppedFile = new File(getFilesDir() + "/pattern/", "cropped" + i);
                            if (croppedFile.exists()) {
                                croppedFile.delete();
                            }
                            croppedFile = new File(getCacheDir(), "cropped_temp" + i);
                            if (croppedFile.exists()) {
                                croppedFile.delete();
                            }
                        }
                        patternView.resetImages();
                        patternView.invalidate();
                    }
                });
                builder.setNegativeButton(getString(com.cmcm.adsdk.R.string.cancel), null);
                builder.show();
            }
        });

        findViewById(R.id.shap1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each shape button applies its mask index to the view at once and remembers it;
                // clicking the current shape does nothing.
                if (selectedShape != 0) {
                    patternView.setMask(0);
                    selectedShape = 0;
                }
            }
        });

        findViewById(R.id.shap2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedShape != 1) {
                    patternView.setMask(1);
                    selectedShape = 1;
                }
            }
        });

        findViewById(R.id.shap3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedShape != 2) {
                    patternView.setMask(2);
                    selectedShape = 2;
                }
            }
        });

        findViewById(R.id.shap4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedShape != 3) {
                    patternView.setMask(3);
                    selectedShape = 3;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back discards pending crops the same way Cancel does, then lets the default handling
        // finish the activity.
        for (int i = 0; i < patternView.getGridLength() * patternView.getGridLength(); i++) {
            File croppedFile = new File(getCacheDir(), "cropped_temp" + i);
            if (croppedFile != null && croppedFile.exists()) {
                croppedFile.delete();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putInt("selectedCellIndex", selectedCellIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10 is the image picker: success goes straight to cropping, and any other result
        // ends the pick.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                startCropActivity(data.getData());
            } else {
                selectedCellIndex = -1;
            }
        } else if (requestCode == 11) {
            handleCropResult(resultCode, data);
        }
    }

    private void startCropActivity(Uri originalUri) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("KEY_SOURCE", originalUri);
        // The crop screen is told which cache file name to write, tying its output to the current
        // cell; handleCropResult reads the same name back.
        intent.putExtra("KEY_OUTPUT_NAME", "cropped_temp" + selectedCellIndex);
        startActivityForResult(intent, 11);
    }

    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // The view loads the crop from its cache path; cell 5, for example, reads
            // cacheDir/cropped_temp5. The index is cleared whether or not the crop succeeded.
            patternView.setImageURI(getCacheDir() + "/cropped_temp" + selectedCellIndex, selectedCellIndex);
            selectedCellIndex = -1;
        } else {
            selectedCellIndex = -1;
        }
    }
}
