/*
 * Shows the saved pictures in a grid and opens the viewer on the one tapped. Each time the screen
 * resumes, onResume rebuilds filePaths and fileNames from the picture folder and installs a fresh
 * adapter over them. onItemClick passes the tapped position together with both arrays, which share
 * one order, so the viewer receives the whole list in grid order.
 */
package belvitra.eraserfor.developer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.image.data.ImageStorage;

import belvitra.erasefor.developer.R;

import java.io.File;
import java.util.Arrays;

/**
 * Grid of the saved pictures; a tap opens ImgViewActivitys on that picture.
 */
public class Album extends Activity implements AdapterView.OnItemClickListener {

    GridView gridView;
    String[] filePaths = new String[0], fileNames = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_album);
        gridView = (GridView) findViewById(R.id.grid_album);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Lists the folder again each time the album shows, so a picture deleted meanwhile is gone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        File[] files = ImageStorage.getFolder(this).listFiles();
        // listFiles gives null when the folder is missing or cannot be read; that case becomes an
        // empty grid.
        if (files == null) {
            files = new File[0];
        }
        // Files sort by path. save names them img_ plus a millisecond stamp, so while stamps have
        // the same number of digits this is the order they were saved in.
        Arrays.sort(files);
        filePaths = new String[files.length];
        fileNames = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            filePaths[i] = files[i].getAbsolutePath();
            fileNames[i] = files[i].getName();
        }
        gridView.setAdapter(new BaseAdapter() {
            public int getCount() {
                return filePaths.length;
            }

            public Object getItem(int position) {
                return filePaths[position];
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View item = getLayoutInflater().inflate(R.layout.scroll_layout_items, parent, false);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of each side, a sixteenth of the pixels, so a 300x300
                // picture becomes a 75x75 thumbnail.
                options.inSampleSize = 4;
                ((ImageView) item.findViewById(R.id.img_layout)).setImageBitmap(BitmapFactory.decodeFile(filePaths[position], options));
                return item;
            }
        });
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ImgViewActivitys.class);
        intent.putExtra("position", position);
        intent.putExtra("filepath", filePaths);
        intent.putExtra("filename", fileNames);
        startActivity(intent);
    }
}
