/*
 * Shows one image file at full size, chosen by an index into the path array passed in the intent,
 * with a popup menu to share or delete that file. The file path at position is the only shared
 * state, used by both shareImage and confirmDelete.
 */
package belvitra.eraserfor.developer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;

import belvitra.erasefor.developer.R;

import java.io.File;

public class ImgViewActivitys extends Activity {

    TouchImage photoView;
    Bitmap photo;
    int position;
    String[] filePaths,fileNames;
    String caption="";
    ImageView popupButton;

    /*
     * you will get position of the selected image in grid view and paths of all
     * the images.Loading the image(full size) by creating the Bitmap of respective image and setting it to the ImageView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_view);

        photoView = (TouchImage) findViewById(R.id.img_del_share);
        popupButton = (ImageView)findViewById(R.id.img_pop_up);
        Intent intent = getIntent();

        // Assumes the intent carries these extras and that position is a valid index into the path
        // array.
        position= intent.getExtras().getInt("position");
        filePaths=intent.getStringArrayExtra("filepath");
        fileNames=intent.getStringArrayExtra("filename");

        // decodeFile returns null if the file cannot be decoded, and the view is then given null.
        photo= BitmapFactory.decodeFile(filePaths[position]);

        photoView.setImageBitmap(photo);
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
    }

    /**
     * Sends the file as a JPEG stream through the system chooser, with the caption as the subject
     * and read permission granted on the URI.
     */
    private void shareImage(String caption){
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, caption);
        Uri uri= Uri.fromFile(new File(filePaths[position]));
        share.putExtra(Intent.EXTRA_STREAM,uri);
        share.setType("image/jpeg");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(share, "send"));
    }
    private void confirmDelete(){
        // The button roles are swapped: the positive button is labelled "No" and only closes the
        // dialog, while the negative one, labelled "Yes", deletes the file and closes the screen.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        File f=new File(filePaths[position]);
                        f.delete();
                        finish();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete File?").setMessage("Are you sure you want to delete the file? You will lose it permanently.").
                setPositiveButton("No", listener).setNegativeButton("Yes",listener).show().setCancelable(false);
    }
    /**
     * The menu is anchored to the popup button; items other than share and delete go to the
     * activity's default options handling.
     */
    public void showPopupMenu(){
        PopupMenu popupMenu = new PopupMenu(this,popupButton);
        popupMenu.getMenuInflater().inflate(R.menu.pop_up_menu,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==R.id.share){
                    shareImage("");
                }else if(item.getItemId()==R.id.delete){
                    confirmDelete();//image delete function will call here.
                }else{
                    return ImgViewActivitys.super.onOptionsItemSelected(item);
                }
                return true;
            }
        });
        popupMenu.show();
    }
}
