// Stand-in for Firebase Storage (see FirebaseStorage): one stored file's place.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(storage, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    private File file() {
        return new File(storage.root, path);
    }

    public Task<Uri> getDownloadUrl() {
        if (!file().isFile()) {
            return Tasks.forException(new Exception("Object does not exist at location: " + path));
        }
        // Gives a local file URI, where Firebase Storage gives an https download URL.
        return Tasks.forResult(Uri.fromFile(file()));
    }

    public Task<Void> putBytes(byte[] bytes) {
        try {
            file().getParentFile().mkdirs();
            Files.write(file().toPath(), bytes);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
