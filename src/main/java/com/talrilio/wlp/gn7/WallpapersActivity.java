/*
 * Shows a three-column grid of wallpaper previews and saves the tapped wallpaper's full file to
 * shared storage. A tap stores the file name in selectedFile, then either downloads at once when
 * write permission is held or requests it. The permission callback reads selectedFile again, so
 * that field carries the choice across the request. ApplicationData performs the download and also
 * supplies the decode options for the previews.
 */
package com.talrilio.wlp.gn7;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.talrilio.lib.utils.Constants;

import java.io.File;

public class WallpapersActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to tell this request from others.
     */
    private static final int REQUEST_STORAGE = 1;
    private ApplicationData appData;
    private String[] wallpaperFiles;
    private String selectedFile;
    //-----<Previews, in the order of R.array.wallpaper_files>-----
    private int[] wallpaperPreviews = {R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appData = new ApplicationData(this);
        wallpaperFiles = getResources().getStringArray(R.array.wallpaper_files);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setAdapter(new ArrayAdapter<String>(this, 0, wallpaperFiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when the grid hands one back. The layout resource 0
                // is never inflated, because getView is fully overridden.
                ImageView preview = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                // position indexes both wallpaperFiles and wallpaperPreviews, so the two arrays
                // must have the same length.
                preview.setImageBitmap(BitmapFactory.decodeResource(getResources(), wallpaperPreviews[position], appData.getBitmapOptions()));
                return preview;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFile = wallpaperFiles[position];
                if (appData.isStoragePermissionGrantedFor(Constants.PERMISSION_WRITE_EXTERNAL)) {
                    downloadSelected();
                } else {
                    ActivityCompat.requestPermissions(WallpapersActivity.this, new String[]{Constants.PERMISSION_WRITE_EXTERNAL}, REQUEST_STORAGE);
                }
            }
        });
        setContentView(gridView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the permission instead of reading grantResults, so a denial starts no download.
        if (requestCode == REQUEST_STORAGE && appData.isStoragePermissionGrantedFor(Constants.PERMISSION_WRITE_EXTERNAL)) {
            downloadSelected();
        }
    }

    /**
     * Saves the full-size file into a folder named after the app in the public Pictures folder.
     */
    private void downloadSelected() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        // The remote file name and the saved file's name are the same string.
        appData.downloadWallpaper(selectedFile, new File(folder, selectedFile).getAbsolutePath());
    }
}
