package com.draroren.minutocarreira.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers that apply Helvetica typefaces from the app's assets to TextViews, either one
 * view at a time or across a whole view hierarchy.
 */
public class FontChanger {

    /**
     * Holds view ids, not views, and is never cleared, so an id stays ignored for every later
     * hierarchy walk in the process. Views sharing an id, including View.NO_ID, are all skipped
     * once one of them has been added.
     */
    private static Set<Integer> ignoreViewList = new HashSet<>();

    public static void setCustomFont(Context context, TextView text) {
        setCustomFont(context, text, "Helvetica.ttf");
    }

    /**
     * Associa a fonte personalizada a um TextView e adiciona o TextView em uma lista
     * de ignorados para quando a função setCustomFont for chamada novamente para este ViewGroup.
     */
    public static void setCustomFont(Context context, TextView text, String fileName) {
        // A new Typeface is loaded from assets on every call. A missing asset file makes
        // createFromAsset throw.
        text.setTypeface(Typeface.createFromAsset(context.getAssets(), fileName));
        // The id is recorded so that setAllFontsToCustom leaves this view's font alone afterwards.
        ignoreViewList.add(text.getId());
    }

    public static Typeface GetCustomFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Helvetica.ttf");
    }

    /**
     * Substitui todos os TextView existentes em sua hieraquia com a fonte definida pela função setAllFontsToCustom()
     */
    public static void setCustomFont(Context context, ViewGroup rootView) {
        String defDescriptionFont = "Helvetica.ttf";
        String defTitleFont = "Helvetica-Bold.ttf";
        String defBoldFont = "Helvetica-Bold.ttf";
        String defItalicFont = "Helvetica-Oblique.ttf";

        // All four typefaces are loaded once per call and shared by every TextView in the tree.
        // The title and bold entries point to the same file.
        Typeface normalFont = Typeface.createFromAsset(context.getAssets(), defDescriptionFont);
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), defBoldFont);
        Typeface italicFont = Typeface.createFromAsset(context.getAssets(), defItalicFont);
        Typeface titleFont = Typeface.createFromAsset(context.getAssets(), defTitleFont);

        setAllFontsToCustom(normalFont, boldFont, italicFont, titleFont, rootView);
    }

    /**
     * Procura todos os TextView em sua hierarquia e define a fonte corespondente ao estilo da fonte
     * padrão do texto, sendo ele: italic, bold ou regular.
     * Caso seja encontrado um TextView com o id igual ao id da action_bar_title,
     * ela será substituida apenas com a fonte definida em titleFont.
     * Todos os TextView que estão na lista de ignorados não terão a fonte substituida.
     */
    private static void setAllFontsToCustom(Typeface normalFont, Typeface boldFont, Typeface italicFont, Typeface titleFont, View view) {
        if (view instanceof ViewGroup) {
            // Only leaf TextViews are reached. A ViewGroup is recursed into and is never itself
            // treated as a TextView.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                setAllFontsToCustom(normalFont, boldFont, italicFont, titleFont, child);
            }
        } else if (view instanceof TextView) {
            // The framework's action bar title id is looked up on every TextView visited. If it is
            // not found this is 0, which matches no view with a real id.
            final int actionBarTitleId = view.getResources().getIdentifier("action_bar_title", "id", "android");

            // Views added through the single-view setCustomFont keep the font set there.
            if (!ignoreViewList.contains(view.getId())) {
                //O id do Title pode variar dependendo do Theme
                //verifica se o elemento atual possui o mesmo id da title bar do android
                if (view.getId() == actionBarTitleId) {
                    ((TextView) view).setTypeface(titleFont);
                } else if (((TextView) view).getTypeface() != null && ((TextView) view).getTypeface().getStyle() == Typeface.BOLD) {
                    ((TextView) view).setTypeface(boldFont);
                } else if (((TextView) view).getTypeface() != null && ((TextView) view).getTypeface().getStyle() == Typeface.ITALIC) {
                    ((TextView) view).setTypeface(italicFont);
                } else {
                    ((TextView) view).setTypeface(normalFont);
                }
            }
        }
    }

    /**
     * Define o tamanho em pixels de todos os TextView da hierarquia.
     */
    public static void fontChangeSize(View view, float dimen) {
        // Like the font walk, this recurses through ViewGroups and changes only TextView leaves.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                fontChangeSize(child, dimen);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen);
        }
    }

}
