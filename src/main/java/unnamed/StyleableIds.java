package unnamed;

/**
 * <p/>View 的 styleable
 */
public final class StyleableIds {
    /**
     * Each int constant below is a position in the int array that shares its prefix. For example,
     * CCheckBox_cb_textSize = 0 picks the first entry of CCheckBox. Reordering an array without
     * updating its constants makes those indices read a different attribute.
     */
    public static final class Styleable {
        /**
         * The CCheckBox indices 0 to 5 cover all six entries of CCheckBox exactly once.
         */
        public static final int CCheckBox_cb_rightText = 2;

        public static final int CCheckBox_cb_textColor = 1;

        public static final int CCheckBox_cb_textSize = 0;

        public static final int CCheckBox_checked = 3;

        public static final int CCheckBox_checkedBackground = 4;

        public static final int CCheckBox_uncheckedBackground = 5;

        public static final int CEmptyNoteView_btn_text = 2;

        public static final int CEmptyNoteView_src_img = 0;

        public static final int CEmptyNoteView_src_text = 1;

        public static final int CGridView_horizontal_space = 0;

        public static final int CGridView_numColumn = 2;

        public static final int CGridView_vertical_space = 1;

        public static final int CItemBar_itemContentSubText = 7;

        public static final int CItemBar_itemContentSubTextColor = 9;

        public static final int CItemBar_itemContentSubTextSize = 8;

        public static final int CItemBar_itemContentText = 4;

        public static final int CItemBar_itemContentTextColor = 6;

        public static final int CItemBar_itemContentTextSize = 5;

        public static final int CItemBar_itemShowDetail = 10;

        public static final int CItemBar_itemTitleImage = 2;

        public static final int CItemBar_itemTitleText = 3;

        public static final int CItemBar_itemTitleTextColor = 0;

        public static final int CItemBar_itemTitleTextSize = 1;

        public static final int CRadioGroup_checkedButton = 0;

        public static final int CRadioGroup_orientation = 1;

        public static final int CSliderView_item_num = 0;

        public static final int CSliderView_selected = 2;

        public static final int CSliderView_src = 1;

        public static final int CViewPagerTabTitle_scroll_bar_color = 1;

        public static final int CViewPagerTabTitle_scroll_bar_height = 0;

        public static final int CViewPagerTabTitle_scroll_bar_ratio = 2;

        public static final int CViewPagerTabTitle_title_src = 3;

        /**
         * The Chart indices run from 0 to 22, each used once, matching the 23 entries of Chart.
         */
        public static final int Chart_chartAlphaPointColor = 15;

        public static final int Chart_chartBackgroundColor = 1;

        public static final int Chart_chartBottomPadding = 5;

        public static final int Chart_chartGainColor = 9;

        public static final int Chart_chartLatitudeTextColor = 12;

        public static final int Chart_chartLatitudeTextSize = 11;

        public static final int Chart_chartLeftPadding = 6;

        public static final int Chart_chartLineWidth = 0;

        public static final int Chart_chartLongitudeLatitudeColor = 2;

        public static final int Chart_chartLossColor = 10;

        public static final int Chart_chartMinuteColor = 14;

        public static final int Chart_chartNumber = 13;

        public static final int Chart_chartPointSize = 16;

        public static final int Chart_chartPriceColor = 19;

        public static final int Chart_chartPriceHeight = 22;

        public static final int Chart_chartPriceLineColor = 20;

        public static final int Chart_chartPriceWidth = 21;

        public static final int Chart_chartRightPadding = 7;

        public static final int Chart_chartTitlePadding = 8;

        public static final int Chart_chartTopPadding = 4;

        public static final int Chart_chartVolumeSegment = 17;

        public static final int Chart_chartVolumeWidth = 18;

        public static final int Chart_chartYCloseLatitudeColor = 3;

        /**
         * The first six CheckEditText indices point at platform attributes. The seventh, minLength
         * = 6, is the only app-defined entry in that array.
         */
        public static final int CheckEditText_android_background = 3;

        public static final int CheckEditText_android_hint = 4;

        public static final int CheckEditText_android_maxLength = 5;

        public static final int CheckEditText_android_textColor = 1;

        public static final int CheckEditText_android_textColorHint = 2;

        public static final int CheckEditText_android_textSize = 0;

        public static final int CheckEditText_minLength = 6;

        public static final int CountDownView_bg = 3;

        public static final int CountDownView_line_width = 0;

        public static final int CountDownView_point_bg = 4;

        public static final int CountDownView_point_size = 1;

        public static final int CountDownView_progress_bg = 5;

        public static final int CountDownView_radius = 2;

        public static final int MaskedImage_strokeColor = 0;

        public static final int MaskedImage_strokeWidth = 1;

        /**
         * The array order here fixes the meaning of every CCheckBox_* index. Add new entries at
         * the end, or renumber the constants to match.
         */
        public static final int[] CCheckBox = new int[]{2130771984, 2130771985,
                2130771986, 2130771987, 2130771988, 2130771989};

        public static final int[] CEmptyNoteView = new int[]{2130771990, 2130771991, 2130771992};

        public static final int[] CGridView = new int[]{2130771993, 2130771994,
                2130771995};

        /**
         * CItemBar has 11 entries, and CItemBar_itemShowDetail = 10 reads the last of them. The
         * first two values do not follow on from the rest, so keep them in these positions.
         */
        public static final int[] CItemBar = new int[]{2130771974, 2130771975,
                2130771996, 2130771997, 2130771998, 2130771999,
                2130772000, 2130772001, 2130772002,
                2130772003, 2130772004};

        public static final int[] CRadioGroup = new int[]{2130772005, 2130772006};

        public static final int[] CSliderView = new int[]{2130772007, 2130772008, 2130772009};

        public static final int[] CViewPagerTabTitle = new int[]{2130772010,
                2130772011, 2130772012, 2130772013};

        /**
         * Chart_chartPriceHeight = 22 reads the last value in this 23-entry list.
         */
        public static final int[] Chart = new int[]{2130772014, 2130772015,
                2130772016, 2130772017, 2130772018,
                2130772019, 2130772020, 2130772021,
                2130772022, 2130772023, 2130772024, 2130772025,
                2130772026, 2130772027, 2130772028,
                2130772029, 2130772030, 2130772031,
                2130772032, 2130772033, 2130772034,
                2130772035, 2130772036};

        /**
         * Platform ids sit in the first six slots, in the order the CheckEditText_android_*
         * constants expect. Do not sort this array.
         */
        public static final int[] CheckEditText = new int[]{android.R.attr.textSize, android.R.attr.textColor,
                android.R.attr.textColorHint, android.R.attr.background, android.R.attr.hint,
                android.R.attr.maxLength, 2130772037};

        /**
         * The CountDownView indices 0 to 5 cover all six entries.
         */
        public static final int[] CountDownView = new int[]{2130772038, 2130772039, 2130772040,
                2130772041, 2130772042, 2130772043};

        /**
         * Attributes that can be used with a MaskedImage.
         * <p/>
         * Includes the following attributes:
         * <p/>
         * <table> <colgroup align="left" /> <colgroup align="left" /> <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td>{@link #MaskedImage_strokeColor com.renvevan.tpm:strokeColor}</td><td>指定颜色
         * </td></tr> <tr><td>{@link #MaskedImage_strokeWidth com.renvevan.tpm:strokeWidth}</td><td></td></tr> </table>
         * @see #MaskedImage_strokeColor
         * @see #MaskedImage_strokeWidth
         */
        public static final int[] MaskedImage = new int[]{2130772044, 2130772045};
    }
}
