package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    /**
     * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
     * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".</p>
     */
    public static final int cardBackgroundColor = 0x7f040084;
    /**
     * Corner radius for the card.
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     */
    public static final int cardCornerRadius = 0x7f040085;
    /**
     * Elevation for the card in dp.
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     */
    public static final int cardElevation = 0x7f040086;
    /**
     * Maximum Elevation for the card in dp.
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     */
    public static final int cardMaxElevation = 0x7f040088;
    /**
     * Prevents corners from overlapping the content
     *
     * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
     */
    public static final int cardPreventCornerOverlap = 0x7f040089;
    /**
     * Adds padding for RoundRect
     *
     * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
     */
    public static final int cardUseCompatPadding = 0x7f04008a;
    /**
     * Sets the padding between the Card's edges and the children of CardView.
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     */
    public static final int contentPadding = 0x7f0400f2;
    /**
     * Sets the padding between the Card's bottom edge and the children of CardView.
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     */
    public static final int contentPaddingBottom = 0x7f0400f3;
    /**
     * Sets the padding between the Card's left edge and the children of CardView.
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     */
    public static final int contentPaddingLeft = 0x7f0400f4;
    /**
     * Sets the padding between the Card's right edge and the children of CardView.
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     */
    public static final int contentPaddingRight = 0x7f0400f5;
    /**
     * Sets the padding between the Card's top edge and the children of CardView.
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     */
    public static final int contentPaddingTop = 0x7f0400f6;
    /**
     * An optional style to be used as the default style for CardViews on a theme.
     *
     * <p>Must be a reference to another resource, in the form
     * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute
     * in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
     */
    public static final int cardViewStyle;

    static {
      cardViewStyle = 0x7f04008b;
    }

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background;
    public static final int cardview_light_background;
    public static final int cardview_shadow_end_color;
    public static final int cardview_shadow_start_color;

    static {
      cardview_dark_background = 0x7f06003b;
      cardview_light_background = 0x7f06003c;
      cardview_shadow_end_color = 0x7f06003d;
      cardview_shadow_start_color = 0x7f06003e;
    }

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow;
    public static final int cardview_default_elevation = 0x7f070067;
    public static final int cardview_default_radius = 0x7f070068;

    static {
      cardview_compat_inset_shadow = 0x7f070066;
    }

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f130015;
    public static final int CardView;
    public static final int CardView_Dark = 0x7f1300f4;
    public static final int CardView_Light = 0x7f1300f5;

    static {
      CardView = 0x7f1300f3;
    }

    private style() {}
  }

  public static final class styleable {
    public static final int[] CardView;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     *
     * @attr name android:minWidth
     */
    public static final int CardView_android_minWidth;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     *
     * @attr name android:minHeight
     */
    public static final int CardView_android_minHeight;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
     * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".</p>
     *
     * @attr name androidx.cardview:cardBackgroundColor
     */
    public static final int CardView_cardBackgroundColor;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     *
     * @attr name androidx.cardview:cardCornerRadius
     */
    public static final int CardView_cardCornerRadius;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     *
     * @attr name androidx.cardview:cardElevation
     */
    public static final int CardView_cardElevation;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     *
     * @attr name androidx.cardview:cardMaxElevation
     */
    public static final int CardView_cardMaxElevation;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
     *
     * @attr name androidx.cardview:cardPreventCornerOverlap
     */
    public static final int CardView_cardPreventCornerOverlap;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
     *
     * @attr name androidx.cardview:cardUseCompatPadding
     */
    public static final int CardView_cardUseCompatPadding;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     *
     * @attr name androidx.cardview:contentPadding
     */
    public static final int CardView_contentPadding;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     *
     * @attr name androidx.cardview:contentPaddingBottom
     */
    public static final int CardView_contentPaddingBottom;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     *
     * @attr name androidx.cardview:contentPaddingLeft
     */
    public static final int CardView_contentPaddingLeft;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     *
     * @attr name androidx.cardview:contentPaddingRight
     */
    public static final int CardView_contentPaddingRight;
    /**
     * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
     * attribute's value can be found in the {@link #CardView} array.
     *
     *
     * <p>Must be a dimension (with units) value, which is a floating point number appended with a
     * abbreviation of the unit type, such as "<code><i>number</i>px</code>", "<code><i>number</i>dip</code>",
     * "<code><i>number</i>dp</code>", "<code><i>number</i>sp</code>", "<code><i>number</i>pt</code>",
     * "<code><i>number</i>in</code>", or "<code><i>number</i>mm</code>".</p>
     *
     * @attr name androidx.cardview:contentPaddingTop
     */
    public static final int CardView_contentPaddingTop;

    static {
      CardView = new int[] {
        0x0101013f, 0x01010140, 0x7f040084, 0x7f040085,
        0x7f040086, 0x7f040088, 0x7f040089, 0x7f04008a,
        0x7f0400f2, 0x7f0400f3, 0x7f0400f4, 0x7f0400f5,
        0x7f0400f6
      };
      CardView_android_minWidth = 0;
      CardView_android_minHeight = 1;
      CardView_cardBackgroundColor = 2;
      CardView_cardCornerRadius = 3;
      CardView_cardElevation = 4;
      CardView_cardMaxElevation = 5;
      CardView_cardPreventCornerOverlap = 6;
      CardView_cardUseCompatPadding = 7;
      CardView_contentPadding = 8;
      CardView_contentPaddingBottom = 9;
      CardView_contentPaddingLeft = 10;
      CardView_contentPaddingRight = 11;
      CardView_contentPaddingTop = 12;
    }

    private styleable() {}
  }
}
