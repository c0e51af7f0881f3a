/*
 * Asks the gallery for a photo, shrinks it to fit the screen and hands it to Edit_Activity. The
 * hand-off goes through the application object, cast to Eraser_Activity, which holds the photo in
 * originalBitmap.
 */
package belvitra.eraserfor.developer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import belvitra.erasefor.developer.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Start screen: picks a photo from the gallery and opens it for erasing.
 */
public class Main_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 1 is what onActivityResult checks to recognise this pick.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Decodes the picked photo, scaled down keeping its aspect so that it fits the screen, since the
     * erase view is exactly as large as the bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || requestCode != 1) {
            return;
        }
        Bitmap photo;
        // try-with-resources closes the stream however decoding ends. A read error is logged and
        // leaves this screen as it was.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            photo = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("Main_Activity", "could not read " + data.getData(), e);
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The outer min with 1 only ever shrinks. A 4000x3000 photo on a 1080x1920 screen gets
        // min(0.27, 0.64) = 0.27 and becomes 1080x810, while a smaller photo keeps its size.
        float scale = Math.min(1f, Math.min((float) metrics.widthPixels / photo.getWidth(),
                (float) metrics.heightPixels / photo.getHeight()));
        ((Eraser_Activity) getApplication()).originalBitmap = Bitmap.createScaledBitmap(photo,
                Math.round(photo.getWidth() * scale), Math.round(photo.getHeight() * scale), true);
        startActivity(new Intent(this, Edit_Activity.class));
    }
}
