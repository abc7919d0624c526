/*
 * Collects image file paths from one folder into the shared static images list, walking the
 * listing from its last entry to its first. Files of 1024 bytes or less are only logged and
 * skipped. Larger files are kept when their path contains .jpg, .png or .jpeg. The list is not
 * cleared here, so each call appends to whatever earlier calls left.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public final class GalleryStore{
    /**
     * Shared for the whole process. loadImages appends to it, and the image grid's full-screen
     * preview reads it by position.
     */
    public static ArrayList<String> images = new ArrayList<>();
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    public static String appName = "PIP Camera";

    public static void loadImages(File folder) {
        File[] listFile = folder.listFiles();
        // listFiles returns null when folder is not a directory or cannot be read.
        if (listFile != null) {
            // listFiles gives no guaranteed order, so the order of images is the reverse of
            // whatever order the listing returns.
            for (int i = listFile.length - 1; i >= 0; i--) {
                String fName = listFile[i].toString();
                File file=new File(fName);
                StringBuilder sb=new StringBuilder();
                sb.append(file.length());
                sb.append("");
                StringBuilder sb4=new StringBuilder();
                sb4.append(file.length());
                sb4.append("");
                if(file.length() <= 1024) {
                    Log.i("Invalid Image", "Delete Image");
                }else {
                    // This is a case-sensitive substring test on the whole path, so a name ending
                    // in .JPG is not kept.
                    if (file.toString().contains(".jpg") || file.toString().contains(".png") || file.toString().contains(".jpeg")){
                        images.add(fName);
                    }
                }
                System.out.println(fName);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }
}
