/*
 * Base activity that calls the subclass's onPermissionGranted with the request code only when
 * every permission in a request was granted.
 */
package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract  class PrivacyActivity extends AppCompatActivity {

    public abstract  void onPermissionGranted(int requestCode);
    @Override
    public  void
    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all
        // entries are granted; for example, {0, -1} sums to -1. The length check rules out an
        // empty, cancelled result, whose sum would also be 0.
        int sum = 0;
        for (int i : grantResults) sum += i;

        // for multiple permissions
        if (grantResults.length > 0 && sum == PackageManager.PERMISSION_GRANTED) {

            onPermissionGranted(requestCode);
        }

    }
}
