/*
 * Starts the camera or the system picker for a result, and turns the chosen pictures into one
 * upload string. loadBitmap reads a picked uri, and encodeBitmaps compresses the bitmaps and joins
 * them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Camera and gallery requests for the photo template, and Base64 encoding of the chosen pictures.
 * Results come back to the activity's onActivityResult under the two request codes below.
 */
public class PhotoHelper {
    /**
     * Must differ from every other request code the same activity uses, or its onActivityResult
     * cannot tell the replies apart.
     */
    public static final int REQUEST_TAKE_PHOTO = 111;
    public static final int REQUEST_PICK_PICTURE = 112;

    /**
     * The camera writes the picture to path.
     */
    public static void takePhoto(Activity activity, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public static void pickPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type may be chosen, and the reply carries the picked content uri.
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_PICTURE);
    }

    /**
     * @return null when the picture cannot be read
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                // decodeStream returns null for data that is not a decodable image, so null here
                // means the picture was either unreadable or undecodable.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Each picture as JPEG in Base64, several joined with commas.
     */
    public static String encodeBitmaps(List<Bitmap> bitmaps) {
        StringBuilder sb = new StringBuilder();
        for (Bitmap bitmap : bitmaps) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality is 80 out of 100. NO_WRAP keeps each Base64 string free of line breaks, and
            // because Base64 never uses commas, the joined string splits back cleanly. An empty
            // list gives an empty string.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        return sb.toString();
    }
}
