// Shared base of the stand-ins for screens of other products that the program only starts (the photo editors,
// the collage maker, the camera without live preview, the ad web view and the alert ad). Each shows the photo
// or the text it was given, or a fixed label, and finishes on back.
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public class StandInScreen extends Activity {

    private final String photoExtra;
    private final String textExtra;
    private final String label;

    /**
     * A screen that shows the photo whose Uri string is in the given extra.
     */
    protected StandInScreen(String photoExtra) {
        this.photoExtra = photoExtra;
        this.textExtra = null;
        this.label = null;
    }

    /**
     * A screen that shows the text of the given extra (null: none), else the label.
     */
    protected StandInScreen(String textExtra, String label) {
        this.photoExtra = null;
        this.textExtra = textExtra;
        this.label = label;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (photoExtra != null) {
            ImageView photoView = new ImageView(this);
            String imageUri = getIntent().getStringExtra(photoExtra);
            if (imageUri != null) {
                photoView.setImageURI(Uri.parse(imageUri));
            }
            setContentView(photoView);
            return;
        }
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        String text = textExtra != null ? getIntent().getStringExtra(textExtra) : null;
        textView.setText(text != null ? text : label);
        setContentView(textView);
    }
}
