package com.draroren.minutocarreira.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.DrarorenB2cApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UiUtils {
    /**
     * A BitmapDrawable with a bitmap is returned as is, so callers get the drawable's own bitmap
     * and not a copy.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as solid colors, report -1, so they are drawn
        // into a 1x1 bitmap instead of failing in createBitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Changes the drawable's bounds to the bitmap size, and this stays set on the caller's
        // drawable after the call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Shows a customizable dialog
     *
     * @param activity        context
     * @param Title           : Title, R.string
     * @param Message         : Message, R.string
     * @param NeutralText     : Name of the neutral button, R.string. If id == 0, it will not show in the dialog.
     * @param NeutralRunnable : Action executed when the neutral button is clicked.
     */
    public static void showDialog(final Activity activity, final int Title, final int Message, final int NegativeText, final Runnable NegativeRunnable,
                                  final int PositiveText, final Runnable PositiveRunnable, final int NeutralText, final Runnable NeutralRunnable, final int Icon) {
        // Building and showing the dialog is posted to the UI thread, so any thread may call this,
        // and the dialog appears after the call returns.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DrarorenB2cAppDialogTheme);
            // Not cancelable, so back or an outside touch cannot close it; with every button id 0
            // the dialog can only be closed from code.
            builder.setMessage(Message).setCancelable(false);

            if (Title != 0)
                builder.setTitle(Html.fromHtml(activity.getString(Title)));

            if (NegativeText != 0)
                builder.setNegativeButton(NegativeText, (dialog, which) -> {
                    if (NegativeRunnable != null)
                        NegativeRunnable.run();

                    // The callback runs before dismiss, so if the runnable throws, the dialog
                    // stays open.
                    dialog.dismiss();
                });

            if (PositiveText != 0)
                builder.setPositiveButton(PositiveText, (dialog, which) ->
                {
                    if (PositiveRunnable != null)
                        PositiveRunnable.run();

                    dialog.dismiss();
                });

            if (NeutralText != 0)
                builder.setNeutralButton(NeutralText, (dialog, which) ->
                {
                    if (NeutralRunnable != null)
                        NeutralRunnable.run();

                    dialog.dismiss();
                });

            if (Icon != 0)
                builder.setIcon(Icon);

            builder.show();
        });
    }


    /**
     * Shows a customizable dialog with a neutral button
     *
     * @param activity : context
     * @param Title    : Title, R.string
     * @param Message  : Message, R.string
     * @param Neutral  : Name of the neutral button, R.string. If id == 0, it will not show in the dialog.
     * @param Icon     : Icon
     */
    public static void showDialog(final Activity activity, final int Title, final int Message, final int Neutral, final Runnable runnable, final int Icon) {
        // Passing 0 and null leaves out the negative and positive buttons.
        showDialog(activity, Title, Message, 0, null, 0, null, Neutral, runnable, Icon);
    }

    /**
     * Shows a customizable dialog with a neutral button
     *
     * @param activity : context
     * @param Title    : Title, R.string
     * @param Message  : Message, R.string
     * @param Neutral  : Name of the neutral button, R.string. If id == 0, it will not show in the dialog.
     */
    public static void showDialog(final Activity activity, final int Title, final int Message, final int Neutral, final Runnable runnable) {
        showDialog(activity, Title, Message, Neutral, runnable, 0);
    }

    /**
     * Shows a customizable dialog
     *
     * @param activity : context
     * @param Title    : Title, R.string
     * @param Message  : Message, R.string
     * @param Negative : Name of the negative button, R.string. If id == 0, it will not show in the dialog.
     * @param Positive : Name of the positive button, R.string. If id == 0, it will not show in the dialog.
     */
    public static void showDialog(final Activity activity, final int Title, final int Message, final int Negative, final Runnable NegativeRunnable,
                                  final int Positive, final Runnable PositiveRunnable) {
        showDialog(activity, Title, Message, Negative, NegativeRunnable, Positive, PositiveRunnable, 0, null, 0);
    }

    /**
     * Shows a customizable dialog
     *
     * @param activity : context
     * @param Title    : Title, R.string
     * @param Message  : Message, R.string
     * @param Negative : Name of the negative button, R.string. If id == 0, it will not show in the dialog.
     * @param Positive : Name of the positive button, R.string. If id == 0, it will not show in the dialog.
     */
    public static void showDialog(final Activity activity, final int Title, final int Message, final int Negative, final Runnable NegativeRunnable, final int Positive,
                                  final Runnable PositiveRunnable, final int Icon) {
        showDialog(activity, Title, Message, Negative, NegativeRunnable, Positive, PositiveRunnable, 0, null, Icon);
    }

    /**
     * Shows a customizable dialog with a neutral button
     *
     * @param activity    : context
     * @param Title       : Title, String
     * @param Message     : Message, String
     * @param NeutralText : Name of the neutral button, String. If null, it will not show in the dialog.
     */
    public static void showDialog(final Activity activity, final String Title, final String Message, final String NeutralText, final Runnable runnable, final int Icon) {
        // The null texts leave out the negative and positive buttons.
        showDialog(activity, Title, Message, null, null, null, null, NeutralText, runnable, Icon);
    }

    /**
     * Shows a customizable dialog with a neutral button
     *
     * @param activity    : context
     * @param Title       : Title, String
     * @param Message     : Message, String
     * @param NeutralText : Name of the neutral button, String. If null, it will not show in the dialog.
     */
    public static void showDialog(final Activity activity, final String Title, final String Message, final String NeutralText, final Runnable runnable) {
        showDialog(activity, Title, Message, NeutralText, runnable, 0);
    }

    /**
     * Shows a customizable dialog
     *
     * @param activity     : context
     * @param Title        : Title, String
     * @param Message      : Message, String
     * @param NegativeText : Name of the negative button, String. If null, it will not show in the dialog.
     * @param PositiveText : Name of the positive button, String. If null, it will not show in the dialog.
     */
    public static void showDialog(final Activity activity, final String Title, final String Message, final String NegativeText, final Runnable NegativeRunnable,
                                  final String PositiveText, final Runnable PositiveRunnable) {
        showDialog(activity, Title, Message, NegativeText, NegativeRunnable, PositiveText, PositiveRunnable, null, null, 0);
    }

    /**
     * Shows a customizable dialog
     *
     * @param activity     : context
     * @param Title        : Title, String
     * @param Message      : Message, String
     * @param NegativeText : Name of the negative button, String. If null, it will not show in the dialog.
     * @param PositiveText : Name of the positive button, String. If null, it will not show in the dialog.
     */
    public static void showDialog(final Activity activity, final String Title, final String Message, final String NegativeText, final Runnable NegativeRunnable,
                                  final String PositiveText, final Runnable PositiveRunnable, final int Icon) {
        showDialog(activity, Title, Message, NegativeText, NegativeRunnable, PositiveText, PositiveRunnable, null, null, Icon);
    }

    /**
     * Shows a customizable dialog
     *
     * @param activity        context
     * @param Title           : Title, String
     * @param Message         : Message, String
     * @param NeutralText     : Name of the neutral button, String. If null, it will not show in the dialog.
     * @param NeutralRunnable : Action executed when the neutral button is clicked.
     */
    public static void showDialog(final Activity activity, final String Title, final String Message, final String NegativeText, final Runnable NegativeRunnable,
                                  final String PositiveText, final Runnable PositiveRunnable, final String NeutralText, final Runnable NeutralRunnable, final int Icon) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DrarorenB2cAppDialogTheme);
            // Unlike the resource-id version, the title here is plain text and not HTML.
            builder.setMessage(Message).setCancelable(false);

            // An empty title is skipped, but an empty button text still adds a button with no
            // label, since the button checks below test only for null.
            if (!TextUtils.isEmpty(Title))
                builder.setTitle(Title);

            if (NegativeText != null)
                builder.setNegativeButton(NegativeText, (dialog, which) ->
                {
                    if (NegativeRunnable != null)
                        NegativeRunnable.run();

                    dialog.dismiss();
                });

            if (PositiveText != null)
                builder.setPositiveButton(PositiveText, (dialog, which) ->
                {
                    if (PositiveRunnable != null)
                        PositiveRunnable.run();

                    dialog.dismiss();
                });

            if (NeutralText != null)
                builder.setNeutralButton(NeutralText, (dialog, which) ->
                {
                    if (NeutralRunnable != null)
                        NeutralRunnable.run();

                    dialog.dismiss();
                });

            if (Icon != 0)
                builder.setIcon(Icon);

            builder.show();
        });
    }

    /**
     * Returns 0, not the placeholder, when no drawable has that name; the placeholder is only
     * returned if the lookup throws.
     */
    public static int getDrawableResource(String resourceName) {
        try {
            return DrarorenB2cApplication.getInstance().getResources()
                    .getIdentifier(resourceName , "drawable", DrarorenB2cApplication.getInstance().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return R.drawable.placeholder_sem_imagem;
        }
    }

    /**
     * Function for changing the button's color programmatically.
     *
     * @param btnColor desired background color of the button
     */
    public static void setCustomButtonShape(View button, int btnColor, int btnColorPressed, int shapeCornerRadius) {
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setCornerRadius(shapeCornerRadius);
        shapeDrawable.setColor(btnColor);

        GradientDrawable shapeDrawablePressed = new GradientDrawable();
        shapeDrawablePressed.setShape(GradientDrawable.RECTANGLE);
        shapeDrawablePressed.setCornerRadius(shapeCornerRadius);
        shapeDrawablePressed.setColor(btnColorPressed);

        // Needs the view's background to be a StateListDrawable, otherwise this throws a
        // ClassCastException. The pressed state is added first because the first matching state
        // wins, and the empty state set matches everything.
        StateListDrawable listDrawable = (StateListDrawable) button.getBackground();
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawablePressed);
        listDrawable.addState(new int[]{}, shapeDrawable);

        // The padding integers are in dp and are converted to pixels for the current screen
        // density.
        int paddingLeftRight = (int)convertDpToPixel(button.getContext().getResources().getInteger(R.integer.default_button_padding_left_right), button.getContext());
        int paddingTopBottom = (int)convertDpToPixel(button.getContext().getResources().getInteger(R.integer.default_button_padding_top_bottom), button.getContext());
        button.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
    }

    /**
     * This method converts density independent pixels to device specific pixels.
     *
     * @param dp desired dp to convert
     * @param context The context of your work
     */
    public static float convertDpToPixel(float dp, Context context) {
        // DENSITY_DEFAULT is 160 dpi, so at 480 dpi 10 dp becomes 10 * 3 = 30 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT );
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px desired px to convert
     * @param context The context of your work
     */
    public static float convertPixelsToDp(float px, Context context){
        // This is the inverse of convertDpToPixel; at 480 dpi 30 px becomes 10 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Reaches RecyclerView's private glow members through reflection. Any failure, such as a
     * renamed member, is silently ignored, leaving the default color.
     */
    public static void setEdgeColor(RecyclerView mRecyclerView, int Color) {
        try {
            String[] mNames = new String[]{"ensureTopGlow", "ensureBottomGlow", "ensureLeftGlow", "ensureRightGlow"};

            // The ensure*Glow methods create the glow objects; the fields read below may be null
            // until these are called.
            for (String Name : mNames) {
                Method mMethod = RecyclerView.class.getDeclaredMethod(Name);

                mMethod.setAccessible(true);
                mMethod.invoke(mRecyclerView);
            }

            mNames = new String[]{"mTopGlow", "mBottomGlow", "mRightGlow", "mLeftGlow"};

            for (String Name : mNames) {
                Field mField = RecyclerView.class.getDeclaredField(Name);

                mField.setAccessible(true);
                Object mObject = mField.get(mRecyclerView);

                // Each glow object wraps the platform EdgeEffect in a field named mEdgeEffect,
                // which is the one recolored.
                mField = mObject.getClass().getDeclaredField("mEdgeEffect");
                mField.setAccessible(true);

                setEdgeEffectColor((EdgeEffect) mField.get(mObject), Color);
            }
        } catch (final Exception | NoClassDefFoundError ignore) {
        }
    }

    private static void setEdgeEffectColor(EdgeEffect mEdgeEffect, int Color) {
        try {
            // From API 21 EdgeEffect has a public setColor; older versions tint the private edge
            // and glow drawables instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mEdgeEffect.setColor(Color);
            } else {
                String[] mNames = new String[]{"mEdge", "mGlow"};

                for (String Name : mNames) {
                    final Field mField = EdgeEffect.class.getDeclaredField(Name);

                    mField.setAccessible(true);
                    Drawable mDrawable = (Drawable) mField.get(mEdgeEffect);

                    mDrawable.setColorFilter(Color, PorterDuff.Mode.SRC_IN);
                    mDrawable.setCallback(null);
                }
            }
        } catch (final Exception | NoClassDefFoundError ignore) {
        }
    }

    /**
     * Recolors the cursor and selection handles through private TextView and Editor fields. If any
     * field is missing the method stops there, so only the steps before it take effect.
     */
    public static void setCursorColor(EditText editText, int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The same tinted drawable is used for both entries of the cursor array.
            Drawable[] drawables = new Drawable[]{drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);

            Class<?> currentClass = editor.getClass();
            String[] names = { "mSelectHandleLeft", "mSelectHandleRight", "mSelectHandleCenter", };
            String[] innerNames = { "mTextSelectHandleLeftRes", "mTextSelectHandleRightRes", "mTextSelectHandleRes" };
            for (int i = 0; i < names.length; i++) {
                Field selectHandler = currentClass.getDeclaredField(names[i]);
                if (!selectHandler.isAccessible())
                    selectHandler.setAccessible(true);
                Drawable selectDrawable = (Drawable) selectHandler.get(editor);
                // A handle drawable that has not been created yet is loaded from the TextView's
                // handle resource id instead.
                if (selectDrawable == null) {
                    field = TextView.class.getDeclaredField(innerNames[i]);
                    if (!field.isAccessible())
                        field.setAccessible(true);
                    int resourceId = field.getInt(editText);
                    selectDrawable = ContextCompat.getDrawable(editText.getContext(), resourceId);
                }
                if (selectDrawable != null) {
                    // mutate() keeps the color filter from changing other views that share the
                    // same drawable.
                    Drawable drawableNew = selectDrawable.mutate();
                    drawableNew.setColorFilter(color,
                            PorterDuff.Mode.SRC_IN);
                    selectHandler.set(editor, drawableNew);
                }
            }
        }
        catch (Exception ignore) {
        }
    }

    /**
     * Walks up to the root and sets clipping on every ViewGroup ancestor, not just the direct
     * parent.
     */
    public static void setAllParentsClip(View view, boolean enabled) {
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.setClipChildren(enabled);
            viewGroup.setClipToPadding(enabled);
            view = viewGroup;
        }
    }

    public static int getLightenColor(int originalColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(originalColor, hsv);
        // Moves the brightness 20% of the way toward full; for example V 0.5 becomes 1 - 0.5 * 0.8
        // = 0.6. Hue and saturation stay the same.
        hsv[2] = 1 - (1 - hsv[2]) * 0.8f;
        // Alpha is forced to 255, so any transparency in the input color is dropped.
        int lighterColor = Color.HSVToColor(0xFF, hsv);
        return lighterColor;
    }


}
