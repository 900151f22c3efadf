/*
 * Builds a title-less offer dialog from dlg_purchase. The Builder collects texts, colors, an asset
 * background and one listener per button, and build inflates the layout and wires it all at once.
 * The three buttons report POSITIVE, NEUTRAL and NEGATIVE to their listeners and never dismiss the
 * dialog themselves. The close button and back both go to the close listener, also as NEGATIVE.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.snapfilters.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The offer dialog of the paid items: a title, a message, three buttons (the single item, the
 * premium bundle, the details) and a close button, over an optional background image from the
 * assets. Each button hands the click to its listener; the dialog itself buys nothing.
 */
public class PurchaseDialog extends Dialog {

    private PurchaseDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, and build calls setContentView
        // only after this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String primaryText;
        private DialogInterface.OnClickListener primaryListener;
        private String secondaryText;
        private DialogInterface.OnClickListener secondaryListener;
        private String tertiaryText;
        private DialogInterface.OnClickListener tertiaryListener;
        private DialogInterface.OnClickListener closeListener;
        private String backgroundImage;
        private String title;
        private String message;
        /**
         * Null keeps the color from the layout; only a set value overrides it.
         */
        private Integer titleColor;
        private Integer messageColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPrimaryButton(String text, DialogInterface.OnClickListener listener) {
            this.primaryText = text;
            this.primaryListener = listener;
            return this;
        }

        public Builder setSecondaryButton(String text, DialogInterface.OnClickListener listener) {
            this.secondaryText = text;
            this.secondaryListener = listener;
            return this;
        }

        public Builder setTertiaryButton(String text, DialogInterface.OnClickListener listener) {
            this.tertiaryText = text;
            this.tertiaryListener = listener;
            return this;
        }

        /** Called when the user closes the dialog with its close button or with back. */
        public Builder setOnDismissListener(DialogInterface.OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        /** Path of an image in the assets shown behind the dialog's content. */
        public Builder setBackgroundImage(String assetPath) {
            this.backgroundImage = assetPath;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public PurchaseDialog build() {
            final PurchaseDialog dialog = new PurchaseDialog(context);
            // Inflated with no parent, so the layout parameters of the root element are not
            // applied.
            View root = LayoutInflater.from(context).inflate(R.layout.dlg_purchase, null);
            dialog.setContentView(root);

            ImageView background = (ImageView) root.findViewById(R.id.purchase_bg);
            // loadAsset gives null when there is no path, the asset cannot be opened, or it does
            // not decode. The layout's own background then stays.
            Bitmap bitmap = loadAsset(backgroundImage);
            if (bitmap != null) {
                background.setImageBitmap(bitmap);
            }

            TextView titleView = (TextView) root.findViewById(R.id.purchase_title);
            titleView.setText(title);
            if (titleColor != null) {
                titleView.setTextColor(titleColor);
            }
            TextView messageView = (TextView) root.findViewById(R.id.purchase_message);
            messageView.setText(message);
            if (messageColor != null) {
                messageView.setTextColor(messageColor);
            }

            // Each button passes its own which constant, so a single listener can tell them apart.
            // The tertiary button and the close button both report BUTTON_NEGATIVE.
            bindButton(dialog, (Button) root.findViewById(R.id.purchase_primary), primaryText,
                    primaryListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) root.findViewById(R.id.purchase_secondary), secondaryText,
                    secondaryListener, DialogInterface.BUTTON_NEUTRAL);
            bindButton(dialog, (Button) root.findViewById(R.id.purchase_tertiary), tertiaryText,
                    tertiaryListener, DialogInterface.BUTTON_NEGATIVE);

            // With a close listener, that listener must dismiss the dialog itself. Without one,
            // the close button just dismisses it.
            root.findViewById(R.id.purchase_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Back cancels the dialog, and the dialog dismisses itself on cancel. The close
            // listener is only told, with the same BUTTON_NEGATIVE as the close button.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (closeListener != null) {
                        closeListener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            return dialog;
        }

        private void bindButton(final PurchaseDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A null text hides the button, so an offer can show fewer than three buttons.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click does not dismiss the dialog; the listener must do that if it should
                    // close.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }

        private Bitmap loadAsset(String assetPath) {
            if (assetPath == null) {
                return null;
            }
            InputStream in = null;
            try {
                in = context.getAssets().open(assetPath);
                // decodeStream returns null for data that is not an image, and the background then
                // stays as in the layout.
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            } finally {
                // The stream is closed both after a decode and after a failed open or read. An
                // error on close is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
