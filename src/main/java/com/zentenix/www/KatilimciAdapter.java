package com.zentenix.www;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.zentenix.www.Helpers.CircleTransform;
import com.zentenix.www.models.Singleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists participants from strings shaped "name####mail". The mail part drives both the block check
 * and the profile image path.
 */
public class KatilimciAdapter extends ArrayAdapter<String> {

    private static final String TAG = "KatilimciAdapter";

    FirebaseStorage storage;
    StorageReference storageRef;

    public KatilimciAdapter(Context context, ArrayList<String> users) {
        super(context, R.layout.katilimci_item, users);
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {

        // Every item must contain "####"; an item without it makes index 1 throw
        // ArrayIndexOutOfBoundsException.
        String mail = getItem(position).split("####")[1];
        String name = getItem(position).split("####")[0];

        if (view == null)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.katilimci_item, parent, false);
        }

        TextView nameText = (TextView) view.findViewById(R.id.katilimciName);

        final ImageView katilimciImage = (ImageView) view.findViewById(R.id.imageViewKatilimci);
        // A recycled row drops the photo of the participant it showed before; a photo that
        // arrives for that participant later is not put in it.
        Picasso.get().cancelRequest(katilimciImage);
        katilimciImage.setImageResource(R.drawable.profile_image);
        katilimciImage.setTag(mail);

        //check for blocked user
        boolean isOkay = true;
        // The block list is read on every getView call, so changes to it show the next time a row
        // is drawn.
        ArrayList<String> blockedUsers = Singleton.getInstance().blockedUsers;
        if (blockedUsers!=null && !blockedUsers.isEmpty()) {
            for (int i = 0; i < blockedUsers.size(); i++) {
                // Exact, case-sensitive match against the whole mail string.
                if (blockedUsers.get(i).equals(mail)) {
                    isOkay = false;
                    break;
                }
            }
        }

        if(!isOkay) {
            // Blocked users keep their name but always get the placeholder image, and no storage
            // lookup is made for them.
            katilimciImage.setImageResource(R.drawable.profile_image);
        } else {

            String fileName = "pp_" + mail + ".png" ;
            // Create a reference to the file we want to download
            StorageReference profileRef = storageRef.child("profileImages/" + fileName);

            // The URL arrives asynchronously, after getView has already returned the row.
            profileRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    if (!mail.equals(katilimciImage.getTag())) return;
                    Picasso.get().load(uri).transform(new CircleTransform()).into(katilimciImage);
                }
            }).addOnFailureListener(new OnFailureListener() {
                // A missing image leaves the placeholder in the image view.
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle any errors
                    Log.d(TAG, "onFailure: no image");
                }
            });

        }


        // Populate the data into the template view using the data object
        nameText.setText(name);


        // Return the completed view to render on screen
        return view;
    }
}
